#!/usr/bin/env python3
# Writes the plainest data GameData's readers accept (all numbers as those readers take them):
#  ResInfo.bin (loadResourceInfo, loadResource): 402 records of 10 bytes: type, slot (also the
#    record's index within its type), condition, big-endian int parameter, pack, big-endian u16
#    entry. Records 3 and 156 are sprite slots 1 and 74 (the splash), the other 128 sprite slots
#    follow; the 33 layout slots are needed by condition 1, so the loading screen loads them;
#    the 35 sounds (pack /3), the track table (pack /45), the fonts, the string sections and the
#    common tables too; a race's records (types 17, 6, 8 and 12) are loaded when startRace's
#    load asks for them; every other record is type 7, which loads nothing.
#  ConditionExpr.bin (loadConditions, evalScript): a leading int, then 51 x (int size, bytes);
#    condition 1 pushes 1, every other pushes 0.
#  Packs /1 (sprites and fonts), /2 (layouts), /3 (sounds), /4 (tile layers), /5 (scripts), /6
#    (common tables), /45 (tracks) and EN (strings), as loadStream and readChunkLength read them:
#    u16 LE entry count + 1, the u32 LE file offsets of the entries and of their end, then the
#    entries, each a type byte below 127 (stored) and its bytes.
#  Sprite (Sprite.load): modules (w, h, colour), frames (module, x, y, flags), animations
#    (frame, duration, x, y), palettes of u32 LE ARGB colours; a font adds its character map.
#  Layout records (loadShortRecords, runScript): 4 LE shorts (op, -, x, y), a count byte, count
#    LE shorts (shown, w or sprite, h or palette, ...).
import math
import struct


def pack(entries):
    head = 2 + 4 * (len(entries) + 1)
    offsets, body = [], b''
    for e in entries:
        offsets.append(head + len(body))
        body += b'\0' + e
    offsets.append(head + len(body))
    return struct.pack('<H', len(offsets)) + b''.join(struct.pack('<I', o) for o in offsets) + body


def sprite(boxes, colours, anims=1, steps=1):
    """One frame of solid boxes (w, h, x, y, colour index) placed from the anchor; anims
    animations showing it, the first with steps steps (the bike's parts step by angle)."""
    data = bytes([len(boxes)]) + b''.join(bytes([w, h, c]) for w, h, x, y, c in boxes)
    data += bytes([1, len(boxes)]) + b''.join(struct.pack('<BbbB', i, x, y, 0) for i, (w, h, x, y, c) in enumerate(boxes))
    data += bytes([anims]) + b''.join(bytes([steps if a == 0 else 1]) + struct.pack('<BBbb', 0, 1, 0, 0) * (steps if a == 0 else 1)
                                       for a in range(anims))
    return data + bytes([1, len(colours)]) + b''.join(struct.pack('<I', c) for c in colours)


def record(op, x, y, *values):
    return struct.pack('<4hB', op, 0, x, y, len(values)) + b''.join(struct.pack('<h', v) for v in values)


SPRITES = [
    # 0: the splash, an orange panel with a white bar
    sprite([(200, 120, -100, -60, 0), (160, 16, -80, 20, 1)], [0xFFE07020, 0xFFFFFFFF]),
    # 1: any other sprite slot, a small grey box
    sprite([(16, 16, -8, -8, 0)], [0xFF808080]),
    # 2: a screen background, dark blue in two halves above and below the anchor
    sprite([(240, 160, 0, -128, 0), (240, 160, 0, 32, 0)], [0xFF203060]),
    # 3: a chosen item (sprite 5), yellow; 4: an item (sprite 6), grey
    sprite([(80, 40, 0, 0, 0)], [0xFFF0D020]),
    sprite([(80, 40, 0, 0, 0)], [0xFF707070]),
    # 5: the race's sky (sprite 0, the background the track draws behind its tiles), 240 x 320
    sprite([(240, 120, 0, 0, 0), (240, 200, 0, 120, 0)], [0xFF80C0F0]),
    # 6: the rider (sprite 3, by animation: riding, leaning, crashing), a red upright box
    sprite([(10, 24, -5, -24, 0)], [0xFFE02020], anims=32),
    # 7: the bike's body (92), chassis (108) and decal (112) by angle: blue, grey and white bars
    sprite([(44, 8, -22, -4, 0)], [0xFF2040E0], steps=36),
    sprite([(30, 6, -15, -3, 0)], [0xFF909090], steps=36),
    sprite([(8, 4, -4, -2, 0)], [0xFFFFFFFF], steps=36),
    # 10: a wheel (98, two animations) and its hub by angle (106, 107), black and dark grey
    sprite([(16, 16, -8, -8, 0)], [0xFF101010], anims=2),
    sprite([(6, 6, -3, -3, 0)], [0xFF505050], steps=36),
    # 12: dust (12) and the nitro flame (16, frames by angle), brown and orange
    sprite([(6, 6, -3, -3, 0)], [0xFFA08050], anims=21),
    sprite([(8, 6, -4, -3, 0)], [0xFFFF8000]),
]
# The font (entry 14, font slots 0 to 2): 5 x 7 glyphs, each a frame of one-pixel-high runs,
# white, and a character map from each character (lower case as upper case) to its frame.
GLYPHS = {
    'A': '.###. #...# #...# ##### #...# #...# #...#', 'B': '####. #...# #...# ####. #...# #...# ####.',
    'C': '.###. #...# #.... #.... #.... #...# .###.', 'D': '####. #...# #...# #...# #...# #...# ####.',
    'E': '##### #.... #.... ####. #.... #.... #####', 'F': '##### #.... #.... ####. #.... #.... #....',
    'G': '.###. #...# #.... #.### #...# #...# .####', 'H': '#...# #...# #...# ##### #...# #...# #...#',
    'I': '.###. ..#.. ..#.. ..#.. ..#.. ..#.. .###.', 'J': '..### ...#. ...#. ...#. ...#. #..#. .##..',
    'K': '#...# #..#. #.#.. ##... #.#.. #..#. #...#', 'L': '#.... #.... #.... #.... #.... #.... #####',
    'M': '#...# ##.## #.#.# #.#.# #...# #...# #...#', 'N': '#...# #...# ##..# #.#.# #..## #...# #...#',
    'O': '.###. #...# #...# #...# #...# #...# .###.', 'P': '####. #...# #...# ####. #.... #.... #....',
    'Q': '.###. #...# #...# #...# #.#.# #..#. .##.#', 'R': '####. #...# #...# ####. #.#.. #..#. #...#',
    'S': '.#### #.... #.... .###. ....# ....# ####.', 'T': '##### ..#.. ..#.. ..#.. ..#.. ..#.. ..#..',
    'U': '#...# #...# #...# #...# #...# #...# .###.', 'V': '#...# #...# #...# #...# #...# .#.#. ..#..',
    'W': '#...# #...# #...# #.#.# #.#.# #.#.# .#.#.', 'X': '#...# #...# .#.#. ..#.. .#.#. #...# #...#',
    'Y': '#...# #...# .#.#. ..#.. ..#.. ..#.. ..#..', 'Z': '##### ....# ...#. ..#.. .#... #.... #####',
    '0': '.###. #...# #..## #.#.# ##..# #...# .###.', '1': '..#.. .##.. ..#.. ..#.. ..#.. ..#.. .###.',
    '2': '.###. #...# ....# ...#. ..#.. .#... #####', '3': '##### ...#. ..#.. ...#. ....# #...# .###.',
    '4': '...#. ..##. .#.#. #..#. ##### ...#. ...#.', '5': '##### #.... ####. ....# ....# #...# .###.',
    '6': '..##. .#... #.... ####. #...# #...# .###.', '7': '##### ....# ...#. ..#.. .#... .#... .#...',
    '8': '.###. #...# #...# .###. #...# #...# .###.', '9': '.###. #...# #...# .#### ....# ...#. .##..',
    '.': '..... ..... ..... ..... ..... .##.. .##..', ',': '..... ..... ..... ..... .##.. ..#.. .#...',
    ':': '..... .##.. .##.. ..... .##.. .##.. .....', '!': '..#.. ..#.. ..#.. ..#.. ..#.. ..... ..#..',
    '?': '.###. #...# ....# ...#. ..#.. ..... ..#..', '-': '..... ..... ..... ##### ..... ..... .....',
    '/': '..... ....# ...#. ..#.. .#... #.... .....', "'": '..#.. ..#.. .#... ..... ..... ..... .....',
    '+': '..... ..#.. ..#.. ##### ..#.. ..#.. .....', '%': '##..# ##..# ...#. ..#.. .#... #..## #..##',
}


def font(colour):
    """Modules 0 to 4 are runs of 1 to 5 pixels; a glyph's frame places its runs, one row down."""
    data = bytes([5]) + b''.join(bytes([w, 1, 0]) for w in range(1, 6))
    frames, charmap = [], []
    for n, (ch, rows) in enumerate(GLYPHS.items()):
        runs = []
        for y, row in enumerate(rows.split()):
            x = 0
            while x < 5:
                if row[x] == '#':
                    w = len(row[x:]) - len(row[x:].lstrip('#'))
                    runs.append(struct.pack('<BbbB', w - 1, x, y + 1, 0))
                    x += w
                else:
                    x += 1
        frames.append(bytes([len(runs)]) + b''.join(runs))
        charmap += [(ord(ch), n)] + ([(ord(ch.lower()), n)] if ch.isalpha() else [])
    data += bytes([len(frames)]) + b''.join(frames) + bytes([0, 1, 1]) + struct.pack('<I', colour)
    return data + bytes([len(charmap)]) + b''.join(bytes(c) for c in charmap)


def big_text(words, colour, scale=4):
    """One animation a word, its one frame the word's glyphs at scale, centred on the anchor."""
    data = bytes([5]) + b''.join(bytes([w * scale, scale, 0]) for w in range(1, 6))
    frames = []
    for word in words:
        left = -(len(word) * 6 - 1) * scale // 2
        runs = []
        for n, ch in enumerate(word):
            for y, row in enumerate(GLYPHS[ch].split()):
                x = 0
                while x < 5:
                    if row[x] == '#':
                        w = len(row[x:]) - len(row[x:].lstrip('#'))
                        runs.append(struct.pack('<BbbB', w - 1, left + (n * 6 + x) * scale, (y - 3) * scale, 0))
                        x += w
                    else:
                        x += 1
        frames.append(bytes([len(runs)]) + b''.join(runs))
    data += bytes([len(frames)]) + b''.join(frames)
    data += bytes([len(words)]) + b''.join(bytes([1]) + struct.pack('<BBbb', n, 1, 0, 0) for n in range(len(words)))
    return data + bytes([1, 1]) + struct.pack('<I', colour)


SPRITES.append(font(0xFFFFFFFF))
SPRITES.append(font(0xFFF0D020))
# 16: the race's countdown (sprite 80, by load phase 0 to 3: 1, 2, 3, GO), large white glyphs
SPRITES.append(big_text(['1', '2', '3', 'GO'], 0xFFFFFFFF))
# 17: the HUD's gauge (sprite 54, by animation, each step one frame): 12 its dark back, 13 and
# 14 the bar (green; the game clips it to the fill), every other animation a thin white top
# edge; all 35 x 45 px from the top left, as the bar's clip is.
GAUGE = bytes([3, 35, 45, 0, 35, 45, 1, 35, 2, 2]) + bytes([3]) + b''.join(bytes([1]) + struct.pack('<BbbB', m, 0, 0, 0)
                                                                            for m in range(3))
GAUGE += bytes([17]) + b''.join(bytes([1]) + struct.pack('<BBbb', {12: 0, 13: 1, 14: 1}.get(a, 2), 1, 0, 0) for a in range(17))
SPRITES.append(GAUGE + bytes([1, 3]) + struct.pack('<3I', 0xFF303030, 0xFF20C040, 0xFFFFFFFF))
# 18: a medal (sprite 63, on the score screen), a gold box centred on the anchor
SPRITES.append(sprite([(16, 16, -8, -8, 0)], [0xFFE0B000]))
# Sprite slot -> entry above for the slots with their own art; every other slot is entry 1.
ART = {54: 17, 63: 18, 0: 5, 2: 2, 3: 6, 5: 3, 6: 4, 12: 12, 16: 13, 74: 0, 80: 16, 92: 7, 98: 10, 106: 11, 107: 11, 108: 8,
       112: 9}

LAYOUTS = [b''] * 33
# Screen 1 (layout 0): the background, then a row of the two answers (row 2) drawn as texts
# from rows 3 (the answer under the cursor, yellow font 2) and 4 (the other, white font 1), and
# row 5 underlining the chosen one.
LAYOUTS[0] = b''.join([
    record(6, 0, 128, 1, 2, 0, 0, -1, 0),
    record(0, 0, 0, 0),
    record(0, 0, 0, 0, 120, 0, 2, 0, 0, 0),
    record(5, 60, 160, 0, 0, 0, 32, 0, 3, 0),
    record(5, 60, 160, 0, 0, 0, 16, 0, 3, 0),
    record(1, 36, 170, 0, 48, 3, 0, 255, 255, 255, 0),
])
# Screen 2 (layout 21): the background and one yellow panel.
LAYOUTS[21] = record(6, 0, 128, 1, 2, 0, 0, -1, 0) + record(6, 80, 200, 1, 5, 0, 0, -1, 0)
# The main menu (layout 11): the background, then a column of four of the five items (row 2),
# each a box with its text: rows 3 and 4 for the item under the cursor (yellow box), 5 and 6 for
# the others (grey box), row 7 underlining the chosen one; rows 8 and 9 mark that the list
# scrolls; rows 10 and 11 draw nothing.
LAYOUTS[11] = b''.join([
    record(6, 0, 128, 1, 2, 0, 0, -1, 0),
    record(0, 0, 0, 0),
    record(0, 0, 0, 0, 0, 150, 4, 0, 0, 0),
    record(6, 80, 80, 0, 5, 0, 0, -1, 0),
    record(5, 120, 100, 0, 0, 0, 16, 0, 3, 0),
    record(6, 80, 80, 0, 6, 0, 0, -1, 0),
    record(5, 120, 100, 0, 0, 0, 16, 0, 3, 0),
    record(1, 80, 123, 0, 80, 3, 0, 255, 255, 255, 0),
    record(6, 120, 290, 0, 1, 0, 0, -1, 0),
    record(6, 120, 60, 0, 1, 0, 0, -1, 0),
    record(0, 0, 0, 0),
    record(0, 0, 0, 0),
])
# The loading screen (layout 10): row 18 is the bar's frame, widened with the progress. Before a
# race it draws all 23 rows: row 0 the background, row 2 the header text (font 1; the game puts
# its text id in value 4), row 6 the mode's name (moved by the game to centre it), row 22 last.
LAYOUTS[10] = b''.join([
    record(6, 0, 128, 1, 2, 0, 0, -1, 0),
    record(0, 0, 0, 0),
    record(5, 120, 100, 1, 0, 0, 16, 0, 1, 0),
    record(0, 0, 0, 0) * 3,
    record(5, 40, 140, 0, 0, 0, 16, 1042, 0, 0),
    record(0, 0, 0, 0) * 11,
    record(1, 0, 290, 0, 240, 10, 0, 240, 112, 32, 0),
    record(0, 0, 0, 0) * 4,
])

# The career menu (layout 13), laid out as the main menu: the background, the list (row 6) of
# four of its five items, rows 7 and 8 the item under the cursor, 9 and 10 the others, rows 11
# and 12 the marks that the list scrolls.
LAYOUTS[13] = b''.join([record(6, 0, 128, 1, 2, 0, 0, -1, 0)] + [record(0, 0, 0, 0)] * 5 + [
    record(0, 0, 0, 0, 0, 150, 4, 0, 0, 0),
    record(6, 80, 80, 0, 5, 0, 0, -1, 0),
    record(5, 120, 100, 0, 0, 0, 16, 0, 3, 0),
    record(6, 80, 80, 0, 6, 0, 0, -1, 0),
    record(5, 120, 100, 0, 0, 0, 16, 0, 3, 0),
    record(6, 120, 60, 0, 1, 0, 0, -1, 0),
    record(6, 120, 290, 0, 1, 0, 0, -1, 0),
])
# Rows of 13 values (the race reads each field), blank where nothing draws. The race's HUD
# (layout 5): row 4 a black panel, row 5 a yellow mark on it and row 6 the counter's text (font
# 1, white); for the mode-1 race (a race against the clock) row 9 a black panel behind the time,
# row 10 the time (white) and row 16 the time of the best medal still in reach (yellow); rows 24
# and 26 the gauge (its panel, and sprite 54 at the bar's place; the game draws the dial's needle
# and picks the gauge's animations).
BLANK = record(0, 0, 0, 0, *([0] * 12))
LAYOUTS[5] = b''.join([BLANK * 4, record(1, 4, 4, 1, 64, 20, 0, 0, 0, 0, 0, 0, 0, 0),
                       record(1, 8, 9, 1, 10, 10, 0, 240, 208, 32, 0, 0, 0, 0),
                       record(0, 24, 7, 1, 0, 0, 16, -1, 0, 0, 0, 0, 0, 0), BLANK * 2,
                       record(1, 60, 4, 0, 64, 34, 0, 0, 0, 0, 0, 0, 0, 0),
                       record(0, 200, 8, 0, 0, 0, 16, 0, 24, 0, 0, 0, 0, 0), BLANK * 5,
                       record(0, 200, 24, 0, 0, 0, 32, 24, 0, 0, 0, 0, 0, 0), BLANK * 7,
                       record(1, 28, 0, 0, 42, 50, 0, 64, 64, 64, 0, 0, 0, 0), BLANK,
                       record(6, 31, 1, 0, 54, 0, 12, 0, 0, 0, 0, 0, 0, 0), BLANK * 13])
# The end banner (layout 6): rows 2 and 3 a dark band (value 7, the alpha of a fade, is
# ignored: value 11 is 0, so the band is a plain fill, as the blended fill's tables are lost), row
# 4 the result's text (the game puts its id in value 4 and slides it in from the right), row 10
# the blinking prompt once a key may go on.
LAYOUTS[6] = b''.join([BLANK * 2, record(1, 0, 130, 0, 240, 20, 192, 0, 0, 0, 0, 0, 0, 0),
                       record(1, 0, 150, 0, 240, 20, 192, 0, 0, 0, 0, 0, 0, 0),
                       record(5, 120, 150, 0, 0, 0, 16, 0, 3, 0, 0, 0, 0, 0), BLANK * 5,
                       record(19, 120, 250, 0, 0, 0, 16, 1035, 3, 0, 0, 0, 0, 0), BLANK * 29])

# The result and failed screens (layout 7, drawMenuItems): the background, row 2 the result's
# text (the game puts its id in value 4), row 3 a panel that slides in from the right behind the
# message (row 8, drawn by the game in the panel's box), row 10 the header banner, row 13 the
# blinking prompt.
LAYOUTS[7] = b''.join([record(6, 0, 128, 1, 2, 0, 0, -1, 0), record(0, 0, 0, 0, 0),
                       record(5, 120, 50, 1, 0, 0, 32, 0, 3, 0),
                       record(1, 5, 80, 0, 230, 90, 0, 255, 255, 255, 0, 0), record(0, 0, 0, 0, 0) * 9,
                       record(19, 120, 250, 0, 0, 0, 16, 1035, 3, 0), record(0, 0, 0, 0, 0)])
# The score screen (layout 1): the background, row 6 the blinking prompt while the tally runs or
# unlocks wait, row 7 the medals (drawn by the game), rows 15 to 28 the seven parts of the score,
# each a grey mark (shown by itself) and its value (white, right-aligned), row 29 the total
# (yellow).
SCORE_ROWS = []
for part in range(7):
    SCORE_ROWS += [record(1, 30, 110 + 18 * part, 1, 10, 10, 0, 160, 160, 160, 0, 0),
                   record(0, 210, 108 + 18 * part, 0, 0, 0, 16, 0, 24, 0)]
LAYOUTS[1] = b''.join([record(6, 0, 128, 1, 2, 0, 0, -1, 0)] + [record(0, 0, 0, 0, 0)] * 5 + [
    record(19, 120, 290, 0, 0, 0, 16, 1035, 3, 0)] + [record(0, 0, 0, 0, 0)] * 8 + SCORE_ROWS + [
    record(0, 210, 244, 0, 0, 0, 32, 0, 24, 0)])
# The trophy screen (layout 30, state 11): the background and a yellow panel (the trophies'
# names and art are lost).
LAYOUTS[30] = record(6, 0, 128, 1, 2, 0, 0, -1, 0) + record(6, 80, 120, 1, 5, 0, 0, -1, 0)

records = [None] * 402
records[3] = (1, 1, 1, 0, 1, 1)
records[156] = (1, 74, 0, 0, 1, 0)
free = [i for i in range(402) if records[i] is None]
for slot in [s for s in range(130) if s not in (1, 74)]:
    records[free.pop(0)] = (1, slot, 1 if slot <= 4 or slot in ART else 0, 0, 1, ART.get(slot, 1))
for slot in range(33):
    records[free.pop(0)] = (3, slot, 1, 0, 2, slot)
# Sounds 0..34: volume 8 (bits 24-27), played once (bit 16), channel kind 0 (bits 8-15), which
# plays only while the music flag is on.
for slot in range(35):
    records[free.pop(0)] = (21, slot, 1, 0x08010000, 3, slot)
# The track table (type 16, read from pack /45 while loading): the last needed record.
records[free.pop()] = (16, 0, 1, 0, 255, 0)
# What a race asks for (startRace's load, by type and slot, none needed before), in the order
# it loads them: the layers' tile sprites (type 17, pack /1), the track's objects (type 6, pack
# /45 entry = track), its tile layers (type 8, slot track * 5, pack /4) and its scripts (type
# 12, pack /5).
for slot in range(8):
    records[free.pop(0)] = (17, slot, 0, 0, 1, 1)
for slot in range(26):
    records[free.pop(0)] = (6, slot, 0, 0, 45, slot)
for slot in range(126):
    records[free.pop(0)] = (8, slot, 0, 0, 4, 0)
for slot in range(26):
    records[free.pop(0)] = (12, slot, 0, 0, 5, 0)
# The fonts (type 2, slots 0 to 2: white, white, yellow) and the string sections 0 and 1 (type 4,
# from the pack of the language's code, EN), needed from the first load on.
for slot in range(3):
    records[free.pop(0)] = (2, slot, 1, 0, 1, 14 if slot < 2 else 15)
for section in range(2):
    records[free.pop(0)] = (4, section, 1, 0, 255, section)
# The common tables (type 5, pack /6), needed from the first load on.
records[free.pop(0)] = (5, 0, 1, 0, 6, 0)
for n, i in enumerate(free):
    records[i] = (7, n, 0, 0, 255, 0)
with open('ResInfo.bin', 'wb') as out:
    out.write(b''.join(struct.pack('>BBBiBH', *r) for r in records))

conditions = [struct.pack('>Bi', 2, 1 if i == 1 else 0) for i in range(51)]
with open('ConditionExpr.bin', 'wb') as out:
    out.write(struct.pack('>i', 0) + b''.join(struct.pack('>i', len(c)) + c for c in conditions))

with open('1', 'wb') as out:
    out.write(pack(SPRITES))
with open('2', 'wb') as out:
    out.write(pack(LAYOUTS))
# Pack /45: each of the 26 tracks is a list of level commands (a code, LE shorts id, x and y,
# then the code's own bytes, as loadLevelData(byte[]) reads them): the track header (228, 21 LE
# shorts for fields 0-7, one skipped, 9-15, 18 and 20-23: mode 1, a race against the clock whose
# medals (three, two, one) go to a finish within fields 1 to 3 (30, 60, 90 s; field 4, 120 s, is
# the last limit the loading screen lists), no points needed; the bike's
# limits, fields 9 to 11 and 14 (applyConfig: 14 * 256 / 20 is the most a body moves a step, 6 px,
# and 11 * 256 that with a boost); camera on the bike (15 = 0); no music (18 = -1)), the player's
# bike (232, id 1) standing on the floor, and the finish line (209, id 3: height and width).
def command(code, id, x, y, body):
    return struct.pack('<Bhhh', code, id, x, y) + body


header = struct.pack('<21h', *([1, 30, 60, 90, 120] + [0] * 4 + [10, 12, 8, 0, 0, 120, 0, -1] + [0] * 4))
track = command(228, 0, 0, 0, header) + command(232, 1, 60, 195, bytes(3)) + command(209, 3, 180, 150, struct.pack('<hh', 60, 20))
with open('45', 'wb') as out:
    out.write(pack([track] * 26))
# Pack /4: the tile layers of a track (loadModel: u8 columns, u8 rows, a cell byte each), entries
# 0 to 2 for layer 1 and 3 to 4 for layer 3. Layer 1 is 13 x 13 tiles of 20 px (the level's 256
# px square): row 10 is tile 1, a floor 5 px below the tile's top, between walls of tile 25 in
# columns 0 and 11 (rows 8 to 10) that keep the bike inside the view; the rest is empty (0).
cells = [[0] * 13 for _ in range(13)]
cells[10] = [1] * 13
for row in (8, 9, 10):
    cells[row][0] = cells[row][11] = 25
floor = bytes([13, 13]) + bytes(sum(cells, []))
with open('4', 'wb') as out:
    out.write(pack([floor, b'', b'', bytes([0, 0]), b'']))
# Pack /5: a track's scripts (loadScripts): a count of 0.
with open('5', 'wb') as out:
    out.write(pack([bytes([0])]))
# Pack EN: string sections 0 and 1 (loadChunk: u8 section, LE int count, the LE int end offset
# of each string, then the UTF-8 bytes; text id = section * 1024 + index). Only the texts the
# menus, the sound question, the race's loading screen and its end screens show, labelled here
# from what each item does (the career menu's item 18 opens a lost screen: it has none), and the
# score screen's number formats (1131 zero, 1132 a number, 1133 a negative one; $0 stands for the
# number); every other id is empty.
TEXTS = {10: 'PLAY', 11: 'SETUP', 16: 'BIKES', 17: 'PARTS', 19: 'RESET', 20: 'NEXT', 1026: 'YES', 1027: 'NO',
         1035: 'PRESS 5', 1036: 'RACE', 1053: 'MODES', 1054: 'ABOUT', 1062: 'OPTIONS', 1064: 'FINISHED',
         1065: 'FAILED', 1131: '0', 1132: '$0', 1133: '-$0'}


def section(n, count):
    ends, body = [], b''
    for i in range(count):
        body += TEXTS.get(n * 1024 + i, '').encode('utf-8')
        ends.append(len(body))
    return struct.pack('<Bi', n, count) + b''.join(struct.pack('<i', e) for e in ends) + body


with open('EN', 'wb') as out:
    out.write(pack([section(0, 130), section(1, 110)]))
# Pack /6: the common tables as readTaggedValue reads them (a head byte: type in bits 0-2, bit 3
# a 16-bit size, element width in bits 4-7; a size; the elements): entry 0 the quarter-turn
# cosine table sineFixed looks up (65 LE shorts, 256 = 1, for 0 to 64 of a 256-step turn),
# entry 1 an empty byte array.
cosines = [round(256 * math.cos(math.pi / 2 * i / 64)) for i in range(65)]
with open('6', 'wb') as out:
    out.write(pack([bytes([0x12, 65]) + struct.pack('<65h', *cosines), bytes([0, 0])]))
# Pack /3: a short silent sound (8 kHz, 8-bit mono PCM wav) for each of the 35 sound slots.
silence = b'\x80' * 80
wav = b'RIFF' + struct.pack('<I', 36 + len(silence)) + b'WAVEfmt ' + struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8)
with open('3', 'wb') as out:
    out.write(pack([wav + b'data' + struct.pack('<I', len(silence)) + silence] * 35))
