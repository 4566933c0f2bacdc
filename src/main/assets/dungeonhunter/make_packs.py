#!/usr/bin/env python3
"""Writes packs 0 to 27, the plainest packs Camera.openPack and the engine's readers accept: a u16
entry count, count + 1 u32 offsets counted from the end of that table, then the entries, all
little-endian. Every entry is 32 zero bytes: read as a sprite (Engine.loadRecord) it is one with no
flags, modules, frames or animations; read as a table every count in it is 0. 256 entries cover
every sprite slot an id's low byte can name."""
import struct

ENTRIES = 256
ENTRY = bytes(32)

for number in range(28):
    offsets = [i * len(ENTRY) for i in range(ENTRIES + 1)]
    with open(str(number), 'wb') as f:
        f.write(struct.pack('<H', ENTRIES) + b''.join(struct.pack('<I', o) for o in offsets) + ENTRY * ENTRIES)
