#!/usr/bin/env python3
"""Writes the plainest data the game's loaders accept: run from this folder."""
import math
import struct
from pack_format import pack, bytes_value, shorts_value, ints_value, int_table_value, string_table
from sprite_format import sprite
from wav_format import silent_wav
from stage_format import sprite_row, stage

# Nine palettes of eight colours; actors swap in palettes 6 to 8 for their tints.
COLOURS = [0xFF3060C0, 0xFFE0A020, 0xFF40A040, 0xFFC03030, 0xFF808080, 0xFFE0E0E0, 0xFF8040C0, 0xFF20C0C0]
PALETTES = [COLOURS[i:] + COLOURS[:i] for i in range(9)]


def sheet(count=130, steps=1):
    """count animations of steps steps each; frame i is a box of its own size and colour."""
    frames = [(-12, -4 - (i % 4) * 2, 24, 8 + (i % 4) * 4, i % 8) for i in range(count)]
    return sprite(frames, [[i] * steps for i in range(count)], PALETTES)


def hud():
    """The HUD's sheets (sets 19 and 55), drawn mostly at the screen's centre, where the player
    stands. Frame i is a small light box: at its point where the HUD draws it at one (digits,
    marks, the loading bar), inside the bottom corner for the soft keys' marks, else up at the
    top left."""
    def place(i):
        if i in (4, 5, 46) or 10 <= i <= 21:
            return 0, 0
        if i == 34:
            return 0, -6
        return (-4, -6) if i in (6, 24, 25, 26, 43, 56, 57) else (-116, -128)
    return sprite([place(i) + (4, 6, 5) for i in range(255)], [[i] * 3 for i in range(255)], PALETTES)


def font():
    """Frame c - 32 for character c; the char map sends every character there."""
    frames = [(0, 0, 3 if c == 32 else 5, 7, 5) for c in range(32, 128)]
    return sprite(frames, [[i] for i in range(len(frames))], PALETTES)


def write(name, data):
    with open(name, 'wb') as f:
        f.write(data)


write('0', bytes([0]))
write('1', pack([ints_value([round(256 * math.cos(i * math.pi / 128)) for i in range(65)]), bytes_value([])]))
# Entry 1 holds the dialogue lines of level 0 (loadTexts reads entry level + 1).
write('EN', pack([string_table([str(i) for i in range(400)]), string_table([str(i) for i in range(20)])]))
write('2', pack([shorts_value([c - 32 if 32 <= c < 128 else 0 for c in range(128)]), font(), font()]))
splash = sprite([(-110, -120, 220, 240, 0), (-90, -60, 180, 30, 1), (-80, -20, 160, 40, 3)], [[0], [1], [2]], PALETTES)
menu = sprite([(0, 0, 240, 255, 2), (-100, -60, 200, 120, 4)], [[0], [1]], PALETTES)
write('5', pack([splash, menu]))
write('6', pack([sheet() for _ in range(9)]))
# Entry 4, seven ints a weapon: clip, -, reload frames, rounds a shot, reserve, -, tint. Weapon 2 is
# the rifle that the player takes up in level 0.
WEAPONS = [10] * 64
WEAPONS[14:21] = [30, 10, 10, 1, 90, 10, 0]
write('4', pack([int_table_value([[10] * 20] * 20), ints_value([10] * 10), int_table_value([[0] * 20] * 20),
                 int_table_value([[0] * 4] * 10), ints_value(WEAPONS), ints_value([0] * 8),
                 ints_value([i * 32 for i in range(8)]), bytes_value([1] * 43)]))
write('3', pack([silent_wav()] * 43))
# Each stage: the menu background (slot 1, frame 0 at the top left), then pairs of rows, a box
# of slot 0 and an empty label row, down the screen.
rows = [sprite_row(1, 0, 0, 0)]
for k in range(12):
    rows += [sprite_row(0, k, 120, 70 + 20 * k), sprite_row(0, -1, 120, 70 + 20 * k)]
write('7', pack([stage(rows)] * 11))

# Level 0, a plain walled yard. /11: the two tile sets, frame n - 1 for tile n (0 is empty).
TILES = [(0, 0, 16, 16, c) for c in range(8)]
write('11', pack([sprite(TILES, [[0]], PALETTES), sprite(TILES, [[0]], PALETTES)]))
# /9: the level's 56 sprite sets (all alike but the HUD's, 19 and 55), each action three steps
# long (a shot's action lasts past the next frame, which fires it); /10: the 8 image chunks, each
# a palette entry.
write('9', pack([hud() if i in (19, 55) else sheet(255, 3) for i in range(56)]))
write('10', pack([bytes([1 + i % 7]) for i in range(8)]))
COLS, ROWS = 30, 40  # 16-pixel tiles: a 480 x 640 level


def layer(tile_of):
    """Three chunks: u16 columns and rows, one tile byte a cell, and the (unused) flags."""
    tiles = bytes(tile_of(c, r) for r in range(ROWS) for c in range(COLS))
    return [struct.pack('<HH', COLS, ROWS), tiles, b'\0']


def edge(c, r):
    return c in (0, COLS - 1) or r in (0, ROWS - 1)


# Collision map in 20-pixel cells, each stored as its value minus one: 1 is open ground and 2 a
# wall (also what lies outside the map), so the edge cells are 1 and the rest 0.
CELLS_X, CELLS_Y = COLS * 16 // 20, ROWS * 16 // 20
walls = bytes(int(x in (0, CELLS_X - 1) or y in (0, CELLS_Y - 1)) for y in range(CELLS_Y) for x in range(CELLS_X))
# The player: record type 0, id, x, y, animation, flags, depth, health, attrs[14].
player = [0, 0, 240, 400, 0, 0, 0, 100, 0]
# Type 104, id, x, y, width, height, flags, behaviour 21 (arms the player who stands in it), 8
# unused: the rifle lies where the player starts.
rifle = [104, 1, 220, 380, 40, 40, 0, 21] + [0] * 8
# Type 1, an enemy: id, x, y, animation 0, flags 12 (drawn and moving off screen), depth, attrs
# bits 0, end offsets, ranges, health 3, no waypoint (-1), -1, no script, 0, 0, 0, no link, idle
# state 8, no drop (-1), 0, bits 0, walks in (1), 0, default burst (-1), no item. Off the view's
# left edge, it walks in toward the player and, once inside, shoots at the player in sight.
enemy = [1, 5, 60, 400, 0, 12, 0, 0, 0, 0, 0, 0, 3, -1, -1, 0, 0, 0, 0, 0, 8, -1, 0, 0, 1, 0, -1, 0]
records = b''.join(bytes([len(r)]) + b''.join(struct.pack('<h', v) for v in r) for r in (player, rifle, enemy))
# Layers 0 (the far ground, drawn only on menu-themed levels), 1 (the ground: grey walls round a
# checker of orange and green) and 2 (empty).
write('16', pack([records, bytes([0]), walls]
                 + layer(lambda c, r: 3)
                 + layer(lambda c, r: 5 if edge(c, r) else 2 + (c // 5 + r // 5) % 2)
                 + layer(lambda c, r: 0)))
