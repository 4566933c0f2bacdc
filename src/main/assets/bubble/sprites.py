#!/usr/bin/env python3
"""Writes sprites.bin, the plainest sheet SpriteSheet.load accepts that the units can draw: 64
frames, frame i one filled 16x16 circle (module i) centred on the point, bubble colours for frames
0..6 and 47..53, grey for the rest; 8 animations of 10 steps each, step k showing frame k."""
import struct

COLOURS = [0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0xFF00FF, 0x00FFFF, 0xFF8000]
N = 64
out = bytearray(b'\0\0') + struct.pack('<IH', 0, N)            # flags 0, module count
for i in range(N):
    colour = COLOURS[i % 47] if i % 47 < 7 else 0x808080
    out += struct.pack('<BIBBhh', 0xFB, 0xFF000000 | colour, 16, 16, 0, 360)   # filled arc
out += struct.pack('<H', N)                                    # frame modules
for i in range(N):
    out += struct.pack('<BbbB', i, -8, -8, 0)
out += struct.pack('<H', N)                                    # frames
for i in range(N):
    out += struct.pack('<BBH', 1, 0, i)
for i in range(N):
    out += struct.pack('<bbBB', -8, -8, 16, 16)                # frame rects
out += struct.pack('<H', 80)                                   # animation steps
for a in range(8):
    for k in range(10):
        out += struct.pack('<BBbbB', k, 2, 0, 0, 0)
out += struct.pack('<H', 8)                                    # animations
for a in range(8):
    out += struct.pack('<BBH', 10, 0, a * 10)
open(__file__.replace('sprites.py', 'sprites.bin'), 'wb').write(out)
