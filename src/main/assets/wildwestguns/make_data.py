#!/usr/bin/env python3
"""Writes the plainest data files the game's readers accept, in this folder.

Formats, all little-endian, as GLLib and Animation2 read them:
- pack: u16 entry count, u16 chunk count (1), u16 first entry of the chunk (0), then (count + 1)
  u32 offsets counted from the start of the file; each entry starts with one byte that the reader
  takes aside.
- string table (a pack entry): u32 count, count u32 end offsets, then the UTF-8 bytes.
- typed array (a pack entry): header byte (element type in bits 0-2: 1 short, 2 int; bit 3: u16
  length; high nibble: stored width 1 short, 2 int), the length, then the values.
- sprite (a pack entry): see Animation2: palettes, frames (solid rectangles), animations.
- /1: entry 0 the table GLLib.sinFixed folds every angle onto, 65 values for 0 to 90 degrees in
  256ths; its signs per quadrant (+ - - +) and its callers (a facing cone is sinFixed(d) >=
  sinFixed(half angle)) read it as cosines, so it holds cos, 256 at 0; entry 1 a zero.
- /19: entry 0 the entity records (none), entry 1 a u8 cinematic count (0).
- /40: layout records (see World.readRecord and loadLevelData): u8 tag, three u16, u8, then the
  tag's body.
- /0: u8 count, then per entry u8 length and the bytes.
Sounds are a tenth of a second of silence (8 kHz, mono, 8-bit WAV)."""
import io
import math
import struct
import wave


def pack(entries):
    head = struct.pack('<HHH', len(entries), 1, 0)
    offsets, pos = [], len(head) + 4 * (len(entries) + 1)
    for e in entries:
        offsets.append(pos)
        pos += 1 + len(e)
    offsets.append(pos)
    return head + b''.join(struct.pack('<I', o) for o in offsets) + b''.join(b'\0' + e for e in entries)


def strings(texts):
    data = [t.encode('utf-8') for t in texts]
    ends, end = [], 0
    for d in data:
        end += len(d)
        ends.append(end)
    return struct.pack('<I', len(data)) + b''.join(struct.pack('<I', e) for e in ends) + b''.join(data)


def int_array(values):
    return bytes([0x2A]) + struct.pack('<H', len(values)) + b''.join(struct.pack('<i', v) for v in values)


def short_array(values):
    return bytes([0x19]) + struct.pack('<H', len(values)) + b''.join(struct.pack('<h', v) for v in values)


def sprite(colours, frames, anims, more=()):
    """colours: ARGB list (the first palette; more: further palettes of as many colours); frames:
    (w, h, x, y, colour index); anims: frame lists."""
    d = bytes([1 + len(more), len(colours)]) + b''.join(struct.pack('<I', c) for p in (colours,) + tuple(more) for c in p)
    d += struct.pack('<H', len(frames))
    for w, h, x, y, c in frames:
        d += struct.pack('<BBbbBBB', w, h, x, y, c, 1, 0)
    d += struct.pack('<H', len(anims))
    for a in anims:
        d += bytes([len(a)]) + b''.join(struct.pack('<HBbbB', f, 10, 0, 0, 0) for f in a)
    return d


COLOURS = [0xFFC03020, 0xFF2060E0, 0xFF30A040, 0xFFE0C020, 0xFFFFFFFF, 0xFF202020]
# Ten frames in six colours and sizes, ten animations of two frames each.
PLAIN = sprite(COLOURS, [(16 + 4 * (i % 4), 16 + 4 * (i % 3), -8, -8, i % 6) for i in range(10)],
               [[i, (i + 1) % 10] for i in range(10)])
# A font: one 7 x 12 box per character code from 32 to 127 (Animation2 writes the character in
# it); the map gives frame c - 32. Palette 0 is white, 1 (a selected item) yellow, 4 grey.
FONT = sprite([0xFFFFFFFF], [(7, 12, 0, 0, 0)] * 96, [[0]],
              [[0xFFFFE040], [0xFFFFFFFF], [0xFFFFFFFF], [0xFFA0A0A0]])
CHARMAP = short_array([c - 32 if c >= 32 else 0 for c in range(128)])

out = {}
out['0'] = bytes([1, 3]) + b'1.0'
out['1'] = pack([int_array([int(round(math.cos(math.radians(a * 90 / 64)) * 256)) for a in range(65)]),
                 int_array([0])])
common = strings([str(i) for i in range(300)])
level = strings([str(i) for i in range(20)])
for p in range(2, 11):
    out[str(p)] = pack([common] + [level] * 8)
out['11'] = pack([FONT, FONT, b'', CHARMAP])
# /17 entry 0 is the title's and the main menu's sprite; the menu plays its animation 3 as its
# background, drawn each frame before the items: here one dark brown box over the list's area.
MENU = sprite(COLOURS + [0xFF402818], [(16 + 4 * (i % 4), 16 + 4 * (i % 3), -8, -8, i % 6) for i in range(10)]
              + [(240, 255, 0, 35, 6)], [[i, (i + 1) % 10] for i in range(3)] + [[10]] + [[i, (i + 1) % 10] for i in range(4, 10)])
# /17 entry 1 is the interface sheet that the loading screen (frame 25), the soft keys (6, 7, 29)
# and the dialogs (30, 33) draw: 40 frames in the same colours and sizes.
UI = sprite(COLOURS, [(16 + 4 * (i % 4), 16 + 4 * (i % 3), -8, -8, i % 6) for i in range(40)],
            [[i, (i + 1) % 10] for i in range(10)])
# /12 holds the interface sprites (World.tileSprites[1]); the HUD's draw scripts play animations
# up to 41 of them (LevelDataTables.animationScripts, the shooting scene's script 18 animation 12
# of sprite 9): 48 animations over the same ten frames.
HUD = sprite(COLOURS, [(16 + 4 * (i % 4), 16 + 4 * (i % 3), -8, -8, i % 6) for i in range(10)],
             [[i % 10, (i + 1) % 10] for i in range(48)])
for p in (12, 14, 15, 16, 17, 18, 28, 38, 39):
    out[str(p)] = pack([MENU, UI] + [PLAIN] * 128 if p == 17 else [HUD if p == 12 else PLAIN] * 130)
# /41: the enemies' route table and its offsets (runLevelStep step 51), two int arrays; no
# surviving code reads them.
out['41'] = pack([int_array([0]), int_array([0])])
# /40: eight layout tables of 40 records. A record starts as World.readRecord reads it: u8 tag,
# three shorts ([1], then x [2] and y [3]), u8 [4]; then its body as World.loadLevelData reads the
# tag. Tag 204 (a text box, as drawInfoBox reads it): width [5] and height [6], font [7], frame [8],
# horizontal and vertical alignment [9], [10] (1 centres), [11], then the slide [12]-[14] (400 in
# [12] means none): x 20, y 260, 200 x 40, centred. Table 3 record 0 is a tag-206 list box (as
# World.loadLevelLayout reads it): [5], width [6] and height [7], visible rows [8], row height [9],
# spacing [10], alignment [11], [12], the text's alignment [13], [14]; table 2 records 0-2 are
# its tag-205 rows: sprite set [5], animation [6], [7]-[12], then shorts [13] font and [14] frame,
# [15]-[17].
def header(tag, x, y):
    return struct.pack('<BhhhB', tag, 0, x, y, 0)


BOX = header(204, 20, 260) + struct.pack('<hh', 200, 40) + bytes([0, 0, 1, 1, 0]) + struct.pack('<hhh', 400, 0, 0)
LIST = header(206, 20, 100) + bytes([0]) + struct.pack('<hh', 200, 120) + bytes([4, 20, 4, 1, 1, 1, 1])
ROW = header(205, 0, 0) + bytes(8) + struct.pack('<hhhhh', 0, 0, 0, 0, 0)
tables = [[BOX] * 40 for _ in range(8)]
tables[3][0] = LIST
tables[2][0:3] = [ROW] * 3
out['40'] = pack([b''.join(t) for t in tables])
# /19: the common entities (entry 0) and cinematics (entry 1: a count byte, none). An entity
# record (World.readEntity): u8 type, u16 id, x, y, u8 count, then count shorts, its attributes.
# The one entity is the crosshair's template, type 12 with skin 5 in attribute 11
# (World.getSkinSprite); spawned, it plays (Unit.resetAnimation) interface ([1] 1) sprite 4 ([2])
# animation 3 ([3]), a yellow box. /20 holds level 0's entities and cinematics (below): the first
# entity is the hero, type 2 (Unit.refreshBox makes it World.engine), at x 120, y 200 (pixels), with 32
# attributes as the common hero has: [2] 1 takes actor sprite 12 (Actor.getSubtype), [4] its
# health, 100.
CROSSHAIR = struct.pack('<BHHHB', 12, 0, 0, 0, 12) + struct.pack('<12h', *([0, 1, 4, 3] + [0] * 7 + [5]))
out['19'] = pack([CROSSHAIR, b'\0'])
HERO = struct.pack('<BHHHB', 2, 1, 120, 200, 32) + struct.pack('<32h', *([0, 0, 1, 2, 100] + [0] * 27))
# After the hero, the level's path into the shooting scene. An area (type 14, a SpawnManager) over
# the whole 480 x 640 map ([1] width, [2] height, in pixels): the level frame wakes it and the
# entities inside it once it meets the view. Among them a mission spawner (type 51, Entity.update):
# with every mission slot empty and its box in view it starts, once ([5] 1), the first mission of
# its list ([6]-[14]) that meets its requirements: mission 4. The mission (type 50): kind 18 ([1],
# the duel that World.changeSceneState takes), slot 0 ([22]), no prerequisite ([6] -1), level 0 and
# up ([21] 0, [7] 0), no actors ([5], [12], [13], [24] -1); its start event ([17]) is cinematic 7.
AREA = struct.pack('<BHHHB', 14, 2, 0, 0, 16) + struct.pack('<16h', *([0, 480, 640] + [0] * 13))
SPAWNER = struct.pack('<BHHHB', 51, 3, 10, 10, 15) + struct.pack('<15h', *([0, 480, 640, 0, 0, 1, 4] + [-1] * 8))
DUEL = [0, 18, 0, 0, 0, -1, -1, 0, 0, 0, 0, 0, -1, -1, 0, 0, 0, 7, 0, 0, 0, 0, 0, 0, -1] + [0] * 5
MISSION = struct.pack('<BHHHB', 50, 4, 0, 0, 30) + struct.pack('<30h', *DUEL)
# /20 entry 1, the level's cinematics (World.loadCinematics): u8 count; each u16 key, u8 track
# count, u16 last step; each track u8 type (0: no actor), u8 flags, u16 key frame count; each key
# frame u16 step, u8 command count, the commands. Cinematic 7 (the duel's start) holds the view
# for 100 steps and ends with 132, which enters the shooting scene (stage 1); at step 0, 103 (spawn
# time 0, focus 255) and 128 (unlock 255, argument -1) leave no focus and no unlock (-1), so its end
# on the level releases the focus target instead of starting a transition.
DUEL_START = (struct.pack('<BHBH', 1, 7, 1, 100) + struct.pack('<BBH', 0, 0, 2)
              + struct.pack('<HB', 0, 2) + struct.pack('<BhB', 103, 0, 255) + struct.pack('<BBh', 128, 255, -1)
              + struct.pack('<HB', 100, 1) + struct.pack('<BB', 132, 1))
out['20'] = pack([HERO + AREA + SPAWNER + MISSION, DUEL_START])
# /29: level 0's map, 24 x 32 cells of 20 px (World.runLevelStep step 8, Route.buildFrame): for
# each of its two layers a header (u16 columns, u16 rows), a tile byte per cell (a frame of the
# layer's sprite, /38; -1 is empty) and a flag byte per cell; entry 6 unused; entry 7 one
# collision byte per cell (0, open ground). Layer 0 is a checkerboard of two frames, layer 1 empty.
COLS, ROWS = 24, 32
SIZE = struct.pack('<HH', COLS, ROWS)
GROUND = bytes((r + c) % 2 for r in range(ROWS) for c in range(COLS))
out['29'] = pack([SIZE, GROUND, bytes(COLS * ROWS), SIZE, b'\xff' * (COLS * ROWS), bytes(COLS * ROWS), b'',
                  bytes(COLS * ROWS)])
buf = io.BytesIO()
w = wave.open(buf, 'wb')
w.setnchannels(1)
w.setsampwidth(1)
w.setframerate(8000)
w.writeframes(b'\x80' * 800)
w.close()
out['37'] = pack([buf.getvalue()] * 46)
for name, data in out.items():
    open(name, 'wb').write(data)
