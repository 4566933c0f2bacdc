#!/usr/bin/env python3
# Writes pack 3: eight placeholder sprite sheets in the format SpriteSheetRenderer.loadData
# reads, one solid colour each, so the sheets tell apart on screen. A sheet holds one 24x16
# tile, 128 entries that each draw that tile centred, and 128 one-frame animations (frame
# duration 1) that each show the entry of the same number, and 16 palettes (shades of the
# colour) for the palette numbers the code selects. Header flag 0x01000000: palettes
# follow (format 0x8888, ARGB ints) and the pixels use format 10225 (runs of 128 + n, then the
# palette index). The pack layout is the one make_packs.py writes.
import struct

from make_packs import pack

W, H, COUNT, PALETTES = 24, 16, 128, 16
COLOURS = [0xFFE04040, 0xFF40C040, 0xFF4060E0, 0xFFE0D040, 0xFF40D0D0, 0xFFD040D0, 0xFFF09030, 0xFFB0B0B0]


def sheet(colour):
    data = struct.pack('<HIH', 0, 0x01000000, 1)
    data += struct.pack('<BB', W, H)
    data += struct.pack('<H', COUNT) + struct.pack('<BhhB', 0, -W // 2, -H // 2, 0) * COUNT
    data += struct.pack('<H', COUNT) + b''.join(struct.pack('<BBH', 1, 0, i) for i in range(COUNT))
    data += struct.pack('<bbBB', -W // 2, -H // 2, W, H) * COUNT
    data += struct.pack('<H', COUNT) + b''.join(struct.pack('<BBbbB', i, 1, 0, 0, 0) for i in range(COUNT))
    data += struct.pack('<H', COUNT) + b''.join(struct.pack('<BBH', 1, 0, i) for i in range(COUNT))
    data += struct.pack('<HBB', 0x8888, PALETTES, 2)
    data += b''.join(struct.pack('<II', 0, colour ^ (p * 0x081008)) for p in range(PALETTES))
    pixels = b''
    left = W * H
    while left > 0:
        run = min(left, 127)
        pixels += struct.pack('BB', 128 + run, 1)
        left -= run
    data += struct.pack('<H', 10225) + struct.pack('<H', len(pixels)) + pixels
    return data


pack('3', [sheet(c) for c in COLOURS])
