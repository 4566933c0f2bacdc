#!/usr/bin/env python3
"""Writes packs 0 to 27, the plainest packs Camera.openPack and the engine's readers accept: a u16
entry count, count + 1 u32 offsets counted from the end of that table, then the entries, all
little-endian. Every entry is 32 zero bytes: read as a sprite (Engine.loadRecord) it is one with no
flags, modules, frames or animations; read as a table every count in it is 0. 256 entries cover
every sprite slot an id's low byte can name.

The font packs (3, and 16 and 17 for the two languages that have their own) differ in entries 2 and
3, which Engine.loadSprites reads: entry 2 is an int count (little-endian) and count records of five
big-endian shorts (Engine.readShort), the record's font slot at +1 and the entry holding its sprite
at +2; here font 0 is entry 0 and font 1 entry 1. Entry 3 is the modules array Camera.readArray
reads: element size 2 and length 0.

Pack 4 holds the game's tables, which the boot's table step (Engine.handleState9, command 26) reads
entry by entry, each a run of tables that start with a little-endian int count. Its entries are 64
zero bytes, every count 0 (entry 11, whose reader takes 16 bytes from offset 8 and 16 shorts from
offset 28, fits in them), but for two: entry 0 (parseChunk0) holds one button slot (5 shorts, the
last its sprite: 37, where loadSprite caches sprite 549, the soft keys' sheet) and three equipment
slots (4 shorts each) that play (state 10) reads, and entry 5 one coordinate list of
no points, the first list that the step sizes its scratch buffer by.

Pack 9 holds the rooms' records, which the boot's command 16 reads until each entry ends: its
entries are empty, no records."""
import struct

ENTRIES = 256
ENTRY = bytes(32)
FONT_HEADER = struct.pack('<i', 2) + struct.pack('>5h', 0, 0, 0, 0, 0) + struct.pack('>5h', 0, 1, 1, 0, 0)
FONT_MODULES = struct.pack('<BI', 2, 0)

TABLE = bytes(64)
# buttonSlots, bannerTable, equipSlots, menuSlots, queueHead
TABLES_0 = (struct.pack("<i", 1) + struct.pack("<5h", 0, 0, 0, 0, 37) + struct.pack('<i', 0) + struct.pack('<i', 3) + bytes(24)
            + struct.pack('<i', 0) + struct.pack('<i', 0))
# coordinate lists, then eight empty tables
TABLES_5 = struct.pack('<ii', 1, 0) + bytes(32)

for number in range(28):
    entries = [ENTRY] * ENTRIES
    if number == 9:
        entries = [b''] * ENTRIES
    if number == 4:
        entries = [TABLE] * ENTRIES
        entries[0] = TABLES_0
        entries[5] = TABLES_5
    if number in (3, 16, 17):
        entries[2] = FONT_HEADER
        entries[3] = FONT_MODULES
    offsets = [0]
    for entry in entries:
        offsets.append(offsets[-1] + len(entry))
    with open(str(number), 'wb') as f:
        f.write(struct.pack('<H', ENTRIES) + b''.join(struct.pack('<I', o) for o in offsets) + b''.join(entries))
