#!/usr/bin/env python3
# Writes ResInfo.bin: 231 load commands of 9 bytes each, read by GameEngine.executeOp and
# loadStep: kind, slot, condition group, a big-endian int argument, pack number, pack entry.
# The plainest set: command 0 loads the string table (pack 1, offsets in pack 2), command 1
# the sine tables (pack 85), commands 2..133 the sprite slots 0..131 from the eight placeholder
# sheets of pack 3, command 134 the result screen's thresholds (kind 7, slot 22, pack 4 entry 0),
# command 135 the rotating walls' blocks (kind 11, pack 4 entry 1); every other command is
# kind 3, which loads nothing.
import struct

records = [struct.pack('>BBBiBB', 1, 0, 0, 0, 1, 0), struct.pack('>BBBiBB', 2, 0, 0, 0, 85, 0)]
records += [struct.pack('>BBBiBB', 0, slot, 0, 0, 3, slot % 8) for slot in range(132)]
records += [struct.pack('>BBBiBB', 7, 22, 0, 0, 4, 0), struct.pack('>BBBiBB', 11, 0, 0, 0, 4, 1)]
records += [struct.pack('>BBBiBB', 3, 0, 0, 0, 0, 0)] * (231 - len(records))
with open('ResInfo.bin', 'wb') as out:
    out.write(b''.join(records))
