#!/usr/bin/env python3
"""Writes `sprite`, the placeholder sprite in the format Building.parse reads (little-endian):
magic 1503, flags 0x10101 (frames, records with sequences and bounds table A, mod tables),
4 solid frames, 7 records, 340 sequences, 20 animations, 8 ARGB palettes of 8 colours, one
byte per pixel (encoding 22018). Sequence 0 is a standing figure, 1 a walking one, the rest a
marker bar; animations 2, 3, 6, 7, 8, 9, 16 and 17 walk, the others stand.
Run: python3 make_sprite.py"""
import struct

def u8(v): return struct.pack('<B', v & 0xFF)
def u16(v): return struct.pack('<H', v & 0xFFFF)

# frame: (width, height, colour index): shadow, body, head, marker
FRAMES = [(14, 4, 4), (12, 20, 1), (8, 8, 2), (14, 4, 3)]
# record: (frame, dx, dy): standing figure 0-2, marker 3, walking figure 4-6 (head bobs)
RECORDS = [(0, -7, -2), (1, -6, -22), (2, -4, -30), (3, -7, 0), (0, -7, -2), (1, -6, -23), (2, -4, -32)]
SEQUENCES = [(3, 0), (3, 4)] + [(1, 3)] * 338          # (length, first record)
MODS = [(0, 4), (1, 2), (0, 2)]                        # (sequence, duration): stand; walk 1, walk 2
WALK = {2, 3, 6, 7, 8, 9, 16, 17}
ANIMS = [(2, 1) if a in WALK else (1, 0) for a in range(20)]   # (length, first mod record)
BODY = [0xFFD03030, 0xFF3060D0, 0xFF30A040, 0xFFE08020, 0xFF8040C0, 0xFF20B0B0, 0xFFF0F0F0, 0xFFE060A0]

out = u16(1503) + struct.pack('<I', 0x1 | 0x100 | 0x10000)
out += u16(len(FRAMES)) + b''.join(u8(0) + u8(w) + u8(h) for w, h, _ in FRAMES)
out += u16(len(RECORDS)) + b''.join(u8(f) + u8(dx) + u8(dy) + u8(0) for f, dx, dy in RECORDS)
out += u16(len(SEQUENCES)) + b''.join(u16(n) + u16(s) for n, s in SEQUENCES)
out += b''.join(u8(-7) + u8(-32) + u8(14) + u8(34) for _ in SEQUENCES)      # bounds table A
out += u16(len(MODS)) + b''.join(u8(c) + u8(d) + u8(0) + u8(0) + u8(0) for c, d in MODS)
out += u16(len(ANIMS)) + b''.join(u16(n) + u16(s) for n, s in ANIMS)
out += u16(0x8888) + u8(len(BODY)) + u8(8)
for body in BODY:
    for c in [0x00FF00FF, body, 0xFFE0B090, 0xFFFFE020, 0x80000000, 0xFF000000, 0xFF000000, 0xFF000000]:
        out += struct.pack('<I', c)
out += u16(22018)
for w, h, c in FRAMES:
    out += u16(w * h) + bytes([c]) * (w * h)
open('sprite', 'wb').write(out)
