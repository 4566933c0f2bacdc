#!/usr/bin/env python3
"""Writes the plainest packs GameCanvas.loadLevel/loadFrames/readObjectAt/loadString accept:
  4              the splash (entry 0, sprite 135) and sprite 137 (entry 1: the panels the loader's
                 step 35 makes, animations 0 to 5, each a block of its own colour)
  1              the loader's step 37 reads entries 0 and 1 and keeps neither: two empty byte arrays
  2              fonts 139, 140, 141 (entries 0, 1, 2: a block for each character, a gap for a
                 space) and their frame table (entry 3: a short[] from character code to frame)
  MULTIPACK_EN   the title art, sprite 136 (entry 0), and the menus' background, sprite 138 (entry 1:
                 a 240x255 block around the centre, as far as a module's byte offsets reach)
  6              the sprites the splash and the loading screen take (entries 0, 1, 74, 114 and
                 124 for language 0) and those the case scene draws: 0 (200 frames: the block, then
                 small grey marks for the scene's buttons; 40 animations), 30 (the camera marker)
                 and 40 (the player, type 55); the loader's step 140 loads every entry that step
                 40 requests, under its own number, and the others are empty
  7              the first case's sprites (steps 2 and 41): entry 0, sprite 144 (layer 3's sheet),
                 and entry 1, sprite 142 (levelSpriteIds[0]: the tiles, module 0 floor, 1 wall)
  8              the first case's level (step 42), 13 blocks: 0 the entities (one record: the
                 player, type 55), 1 the cinematics (none), 2-4, 5-7, 8-10 layers 0, 1, 2 (the
                 size as two shorts, a short tile id per cell, 65535 for none, an attribute byte
                 per cell), 11-12 layer 3 (size, tiles): one 12x16 room of floor walled round
  EN             the language's texts: groups 0, 1 and 2 (entries and slots 0, 1, 2; group 0 read by the
                 splash, 1 and 2 by the loader's step 30) of 2048 texts, each its own number
Every sprite is made of solid rectangle modules; a colour of alpha 0 draws nothing."""
import struct


def sprite(modules, frames, anims=()):
    """modules: (colour, w, h); frames: lists of (module, x, y), each frame anchored at its centre;
    anims: the frame each animation shows, one animation frame each."""
    b = struct.pack('<HIH', 0, 0, len(modules))        # flags 0, the module count
    for color, w, h in modules:
        b += struct.pack('<BIBB', 255, color, w, h)     # a filled-rectangle module
    parts = [p for f in frames for p in f]
    b += struct.pack('<H', len(parts))
    b += b''.join(struct.pack('<BbbB', m, x, y, 0) for m, x, y in parts)  # the frame modules
    b += struct.pack('<H', len(frames))
    first = 0
    for f in frames:
        b += struct.pack('<BH', len(f), first)          # a frame: its module count and first one
        first += len(f)
    for f in frames:                                    # the frames' bounds
        x0 = min(x for m, x, y in f)
        y0 = min(y for m, x, y in f)
        x1 = max(x + modules[m][1] for m, x, y in f)
        y1 = max(y + modules[m][2] for m, x, y in f)
        b += struct.pack('<bbBB', x0, y0, x1 - x0, y1 - y0)
    b += struct.pack('<H', len(anims))                   # the animation frames: frame, time, x, y, flags
    b += b''.join(struct.pack('<BBbbB', f, 1, 0, 0, 0) for f in anims)
    b += struct.pack('<H', len(anims))                   # the animations: one frame each
    b += b''.join(struct.pack('<BH', 1, i) for i in range(len(anims)))
    return b


def block(color, w, h):
    return sprite([(color, w, h)], [[(0, -(w // 2), -(h // 2))]])


def font(color):
    # frame 0: a 5x9 block and a clear column after it; frame 1: a clear 4x9 gap
    return sprite([(color, 5, 9), (0, 1, 9), (0, 4, 9)], [[(0, 0, 0), (1, 5, 0)], [(2, 0, 0)]])


def frame_table():
    table = [0] * 256
    table[32] = 1                                        # the space takes the gap
    return struct.pack('<BH', 0x19, len(table)) + b''.join(struct.pack('<H', f) for f in table)


def texts(slot, count):
    data = [str((slot << 11) + i).encode('utf-8') for i in range(count)]
    b = struct.pack('<Bi', slot, count)
    end = 0
    for d in data:
        end += len(d)
        b += struct.pack('<i', end)                      # offsets 1..count; offset 0 is 0
    return b + b''.join(data)


def pack(name, entries):
    offsets = [0]
    for e in entries:
        offsets.append(offsets[-1] + len(e))
    head = struct.pack('<HHH', len(entries), 1, 0)       # entry count, one segment at 0
    head += b''.join(struct.pack('<i', o) for o in offsets)
    with open(name, 'wb') as f:
        f.write(head + b''.join(entries))


def sheet(color, w, h, anims, marks=0):
    """one block, frame 0 at its centre; marks more frames of a small grey square; each animation
    shows frame 0, or the first mark when there are marks"""
    frames = [[(0, -(w // 2), -(h // 2))]] + [[(1, -4, -4)]] * marks
    return sprite([(color, w, h), (0xFF909090, 8, 8)], frames, [1 if marks else 0] * anims)


W, H = 12, 16                                            # the room, in 20-pixel tiles


def layer(cell):
    dims = struct.pack('<hh', W, H)
    tiles = b''.join(struct.pack('<H', cell(x, y)) for y in range(H) for x in range(W))
    return dims, tiles, bytes(W * H)


def room(x, y):
    return 1 if x in (0, W - 1) or y in (0, H - 1) else 0


def player():
    fields = [0] * 20
    fields[0], fields[1], fields[2], fields[3] = 55, 1, 120, 200   # type, id, x, y (pixels)
    fields[12] = -1                                                # no trigger area
    return struct.pack('<b', len(fields)) + b''.join(struct.pack('<h', f) for f in fields)


def panels(colors):
    """one 40x40 block per colour, each its own frame and animation"""
    return sprite([(c, 40, 40) for c in colors], [[(m, -20, -20)] for m in range(len(colors))],
                  range(len(colors)))


def value():
    return struct.pack('<BB', 0, 0)                      # readValue: a byte[] of length 0


pack('4', [block(0xFFD0A040, 120, 80),
           panels([0xFF4080D0, 0xFF40D080, 0xFFD04080, 0xFF80D040, 0xFF8040D0, 0xFFD08040])])
pack('1', [value(), value()])
pack('2', [font(0xFF202020), font(0xFF204080), font(0xFF000000), frame_table()])
pack('MULTIPACK_EN', [block(0xFF803030, 200, 120),
                      sprite([(0xFF283850, 240, 128), (0xFF283850, 240, 127)], [[(0, -120, -128), (1, -120, 0)]])])
six = [b''] * 125
six[0] = sheet(0xFF30A030, 60, 30, 40, 199)
six[30] = sheet(0xFFE0E0E0, 10, 10, 4)
six[40] = sheet(0xFF2050C0, 16, 32, 8)
six[1] = block(0xFFA03080, 60, 30)
six[74] = block(0xFF30A0A0, 30, 30)
six[114] = block(0xFFA0A030, 100, 40)
six[124] = block(0xFF505050, 200, 240)
pack('6', six)
pack('7', [block(0xFF000000, 20, 20),
           sprite([(0xFFB09060, 20, 20), (0xFF503020, 20, 20)], [[(0, 0, 0)], [(1, 0, 0)]])])
floor = layer(room)
empty = layer(lambda x, y: 65535)
pack('8', [player(), b'\x00'] + list(floor) + list(empty) + list(empty) + list(floor[:2]))
pack('EN', [texts(0, 2048), texts(1, 2048), texts(2, 2048)])
