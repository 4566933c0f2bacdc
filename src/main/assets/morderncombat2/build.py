#!/usr/bin/env python3
"""Writes the plainest data the game's loaders accept: run from this folder."""
import math
from pack_format import pack, bytes_value, shorts_value, ints_value, int_table_value, string_table
from sprite_format import sprite
from wav_format import silent_wav
from stage_format import sprite_row, stage

# Nine palettes of eight colours; actors swap in palettes 6 to 8 for their tints.
COLOURS = [0xFF3060C0, 0xFFE0A020, 0xFF40A040, 0xFFC03030, 0xFF808080, 0xFFE0E0E0, 0xFF8040C0, 0xFF20C0C0]
PALETTES = [COLOURS[i:] + COLOURS[:i] for i in range(9)]


def sheet(count=130):
    """count animations of one step each; frame i is a box of its own size and colour."""
    frames = [(-12, -4 - (i % 4) * 2, 24, 8 + (i % 4) * 4, i % 8) for i in range(count)]
    return sprite(frames, [[i] for i in range(count)], PALETTES)


def font():
    """Frame c - 32 for character c; the char map sends every character there."""
    frames = [(0, 0, 3 if c == 32 else 5, 7, 5) for c in range(32, 128)]
    return sprite(frames, [[i] for i in range(len(frames))], PALETTES)


def write(name, data):
    with open(name, 'wb') as f:
        f.write(data)


write('0', bytes([0]))
write('1', pack([ints_value([round(256 * math.cos(i * math.pi / 128)) for i in range(65)]), bytes_value([])]))
write('EN', pack([string_table([str(i) for i in range(400)])]))
write('2', pack([shorts_value([c - 32 if 32 <= c < 128 else 0 for c in range(128)]), font(), font()]))
splash = sprite([(-110, -120, 220, 240, 0), (-90, -60, 180, 30, 1), (-80, -20, 160, 40, 3)], [[0], [1], [2]], PALETTES)
menu = sprite([(0, 0, 240, 255, 2), (-100, -60, 200, 120, 4)], [[0], [1]], PALETTES)
write('5', pack([splash, menu]))
write('6', pack([sheet() for _ in range(9)]))
write('4', pack([int_table_value([[10] * 20] * 20), ints_value([10] * 10), int_table_value([[0] * 20] * 20),
                 int_table_value([[0] * 4] * 10), ints_value([10] * 64), ints_value([0] * 8),
                 ints_value([i * 32 for i in range(8)]), bytes_value([1] * 43)]))
write('3', pack([silent_wav()] * 43))
# Each stage: the menu background (slot 1, frame 0 at the top left), then pairs of rows, a box
# of slot 0 and an empty label row, down the screen.
rows = [sprite_row(1, 0, 0, 0)]
for k in range(12):
    rows += [sprite_row(0, k, 120, 70 + 20 * k), sprite_row(0, -1, 120, 70 + 20 * k)]
write('7', pack([stage(rows)] * 11))
