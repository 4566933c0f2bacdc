#!/usr/bin/env python3
# Writes the plainest data GameData's readers accept (all numbers as those readers take them):
#  ResInfo.bin (loadResourceInfo, loadResource): 402 records of 10 bytes: type, slot (also the
#    record's index within its type), condition, big-endian int parameter, pack, big-endian u16
#    entry. Records 3 and 156 are sprite slots 1 and 74 (the splash), the other 128 sprite slots
#    follow; the 33 layout slots are needed by condition 1, so the loading screen loads them;
#    the 35 sounds (pack /3) and the track table (pack /45) too; every other record is type 7,
#    which loads nothing.
#  ConditionExpr.bin (loadConditions, evalScript): a leading int, then 51 x (int size, bytes);
#    condition 1 pushes 1, every other pushes 0.
#  Packs /1 (sprites) and /2 (layouts), as loadStream and readChunkLength read them: u16 LE
#    entry count + 1, the u32 LE file offsets of the entries and of their end, then the entries,
#    each a type byte below 127 (stored) and its bytes.
#  Sprite (Sprite.load): modules (w, h, colour), frames (module, x, y, flags), animations
#    (frame, duration, x, y), palettes of u32 LE ARGB colours.
#  Layout records (loadShortRecords, runScript): 4 LE shorts (op, -, x, y), a count byte, count
#    LE shorts (shown, w or sprite, h or palette, ...).
import struct


def pack(entries):
    head = 2 + 4 * (len(entries) + 1)
    offsets, body = [], b''
    for e in entries:
        offsets.append(head + len(body))
        body += b'\0' + e
    offsets.append(head + len(body))
    return struct.pack('<H', len(offsets)) + b''.join(struct.pack('<I', o) for o in offsets) + body


def sprite(boxes, colours):
    """One frame of solid boxes (w, h, x, y, colour index) centred on the anchor, one animation."""
    data = bytes([len(boxes)]) + b''.join(bytes([w, h, c]) for w, h, x, y, c in boxes)
    data += bytes([1, len(boxes)]) + b''.join(struct.pack('<BbbB', i, x, y, 0) for i, (w, h, x, y, c) in enumerate(boxes))
    data += bytes([1, 1]) + struct.pack('<BBbb', 0, 1, 0, 0)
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
    # 3: a chosen item, yellow; 4: an item, grey
    sprite([(80, 40, 0, 0, 0)], [0xFFF0D020]),
    sprite([(80, 40, 0, 0, 0)], [0xFF707070]),
]

LAYOUTS = [b''] * 33
# Screen 1 (layout 0): the background, then a row of two items (row 2) drawn from rows 3 (the
# item under the cursor) and 4 (the other), and row 5 framing the chosen one.
LAYOUTS[0] = b''.join([
    record(6, 0, 128, 1, 2, 0, 0, -1, 0),
    record(0, 0, 0, 0),
    record(0, 0, 0, 0, 120, 0, 2, 0, 0, 0),
    record(6, 20, 140, 0, 3, 0, 0, -1, 0),
    record(6, 20, 140, 0, 4, 0, 0, -1, 0),
    record(1, 16, 136, 0, 88, 48, 0, 255, 255, 255, 0),
])
# Screen 2 (layout 21): the background and one yellow panel.
LAYOUTS[21] = record(6, 0, 128, 1, 2, 0, 0, -1, 0) + record(6, 80, 200, 1, 3, 0, 0, -1, 0)
# The main menu (layout 11): the background, then a column of four of the five items (row 2)
# drawn from rows 4 (the item under the cursor, framed by row 3) and 6 (the others); rows 8 and
# 9 mark that the list scrolls; rows 5, 7, 10 and 11 draw nothing.
LAYOUTS[11] = b''.join([
    record(6, 0, 128, 1, 2, 0, 0, -1, 0),
    record(0, 0, 0, 0),
    record(0, 0, 0, 0, 0, 150, 4, 0, 0, 0),
    record(1, 76, 76, 0, 88, 48, 0, 255, 255, 255, 0),
    record(6, 80, 80, 0, 3, 0, 0, -1, 0),
    record(0, 0, 0, 0),
    record(6, 80, 80, 0, 4, 0, 0, -1, 0),
    record(0, 0, 0, 0),
    record(6, 120, 290, 0, 1, 0, 0, -1, 0),
    record(6, 120, 60, 0, 1, 0, 0, -1, 0),
    record(0, 0, 0, 0),
    record(0, 0, 0, 0),
])
# The loading screen (layout 10): row 18 is the bar's frame, widened with the progress.
LAYOUTS[10] = record(0, 0, 0, 0) * 18 + record(1, 0, 290, 0, 240, 10, 0, 240, 112, 32, 0)

records = [None] * 402
records[3] = (1, 1, 1, 0, 1, 1)
records[156] = (1, 74, 0, 0, 1, 0)
free = [i for i in range(402) if records[i] is None]
for slot in [s for s in range(130) if s not in (1, 74)]:
    records[free.pop(0)] = (1, slot, 1 if slot <= 4 else 0, 0, 1, 1 if slot > 4 else slot)
for slot in range(33):
    records[free.pop(0)] = (3, slot, 1, 0, 2, slot)
# Sounds 0..34: volume 8 (bits 24-27), played once (bit 16), channel kind 0 (bits 8-15), which
# plays only while the music flag is on.
for slot in range(35):
    records[free.pop(0)] = (21, slot, 1, 0x08010000, 3, slot)
# The track table (type 16, read from pack /45 while loading): the last needed record.
records[free.pop()] = (16, 0, 1, 0, 255, 0)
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
# Pack /45: for each of the 26 tracks one track header command (228, six header bytes, 22 LE
# shorts), all fields 0: no points needed, camera on its own place.
with open('45', 'wb') as out:
    out.write(pack([bytes([228]) + bytes(6) + bytes(44)] * 26))
# Pack /3: a short silent sound (8 kHz, 8-bit mono PCM wav) for each of the 35 sound slots.
silence = b'\x80' * 80
wav = b'RIFF' + struct.pack('<I', 36 + len(silence)) + b'WAVEfmt ' + struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8)
with open('3', 'wb') as out:
    out.write(pack([wav + b'data' + struct.pack('<I', len(silence)) + silence] * 35))
