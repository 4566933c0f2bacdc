#!/usr/bin/env python3
# Writes "data", the plainest pack GameLoop reads (openSection/seekFrame): u16 LE entry count,
# u16 LE chunk count (1), u16 LE first entry of the chunk (0), then count+1 u32 LE offsets from
# the start of the file. The first byte of each entry is set aside by the reader.
# Entry 0: a typed array (header 0x24: nested, byte[] elements) of length 0, the text table.
# Entry 1: sound type 0, then 0.1 s of silence as an 8 kHz 8-bit mono WAV.
import os
import struct

def wav(samples):
    data = b'\x80' * samples
    return (b'RIFF' + struct.pack('<I', 36 + len(data)) + b'WAVEfmt '
            + struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8) + b'data' + struct.pack('<I', len(data)) + data)

entries = [b'\x00' + bytes([0x24, 0]), b'\x00' + wav(800)]
header = 2 + 2 + 2 + 4 * (len(entries) + 1)
offsets = [header]
for e in entries:
    offsets.append(offsets[-1] + len(e))
out = struct.pack('<HHH', len(entries), 1, 0) + b''.join(struct.pack('<I', o) for o in offsets) + b''.join(entries)
with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data'), 'wb') as f:
    f.write(out)
