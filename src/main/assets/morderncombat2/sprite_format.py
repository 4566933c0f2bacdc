#!/usr/bin/env python3
"""Sprite entries as AnimSet.load reads them: u8 frame count, per frame s8 x, s8 y, u8 width,
u8 height, u8 palette entry; u8 animation count, per animation u8 step count and the u8 frame
ids; u8 palette count, u8 colours a palette, the colours as u32 little-endian ARGB."""
import struct


def sprite(frames, anims, palettes):
    out = bytes([len(frames)])
    for x, y, w, h, c in frames:
        out += struct.pack('<bbBBB', x, y, w, h, c)
    out += bytes([len(anims)])
    for steps in anims:
        out += bytes([len(steps)]) + bytes(steps)
    out += bytes([len(palettes), len(palettes[0])])
    for pal in palettes:
        out += b''.join(struct.pack('<I', c) for c in pal)
    return out
