#!/usr/bin/env python3
"""Writes sprite0.bin, the plainest sprite file SpriteRenderer.parseFrameData accepts: two filled
rectangles (red, blue), one sequence each, one animation of two frames of 5 ticks, and the
palette section (one layer, one RGB565 colour, 8-bit pixels, no pixel bytes), which the renderer
needs for its layer flags. Little-endian throughout."""
import struct

def u16(*v): return b''.join(struct.pack('<H', x) for x in v)

d = b'\0\0' + struct.pack('<I', 1)                   # 2 bytes not read; header flags: element table
d += u16(2)                                          # elements: 0xFE filled rect, colour, w, h
for colour in (0xC03020, 0x2060E0):
    d += b'\xfe' + struct.pack('<I', colour) + bytes([32, 48])
d += u16(2) + b'\0' + u16(0, 0) + b'\0' + b'\1' + u16(0, 0) + b'\0'   # parts: element, x, y, high
d += u16(2) + b'\1' + u16(0) + b'\1' + u16(1)        # sequences: part count, first part
d += u16(2) + b'\0\5' + u16(0, 0) + b'\0' + b'\1\5' + u16(0, 0) + b'\0'  # frames: seq, ticks, dx, dy, flags
d += u16(1) + b'\2' + u16(0)                         # animations: frame count, first frame
d += u16(0x6505) + b'\1\1' + u16(0) + u16(22018) + u16(0, 0)  # RGB565, 1 layer, 1 colour; 8-bit; sizes
open('sprite0.bin', 'wb').write(d)
