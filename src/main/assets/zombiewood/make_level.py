#!/usr/bin/env python3
"""Writes level0.bin, the plainest level LevelScene.parseRecords accepts. A record is little-endian
16-bit words: type, a word not read, x, z (in map units, one a pixel), the count of words that
follow, then those words. The file holds, in this order:
- animation records (type 35: base frame, animation id, flags, speed in percent, step length,
  a word not read, reach, a word not read) for every animation id 1-149, so each unit finds a row
  for any animation it plays;
- gun stats records (types 43-48, levels 0-2, the levels whose ammo the player refills: 21 words,
  word 9 the level, the others 1; gun 43 level 0, the player's first gun, shoots: word 10 the
  shot's speed and 11 its range in pixels, 13 the ammo (0, none used), 15 the damage a shot does,
  17 the aim cone in degrees, 18 the time a shot's end keeps);
- a zombie kind's records: its frame table (type 15: kind, then nine frame ids) and its state
  parameters (type 39: kind, group 0, then the parameters);
- the player (type 5, words 5-16 zero) in the middle of GameCore's 480 x 640 map, and two
  zombies (type 6, the kind in word 7 of the record) near it;
- a spawner (map object type 52: word 5 the column of its animation tables, 0, and word 6 the
  facing the player must share, the player's 0) right of the player, past the screen's edge, the
  way the player faces and aims, that sends zombies of kind 1."""
import struct


def record(kind, x, z, words):
    return struct.pack('<5h', kind, 0, x, z, len(words)) + struct.pack('<%dh' % len(words), *words)


data = b''
for anim in range(1, 150):
    data += record(35, 0, 0, [0, anim, 0, 100, 64, 0, 32, 0])
for kind in range(43, 49):
    for level in range(3):
        stats = [1] * 21
        stats[9] = level
        if kind == 43 and level == 0:
            stats[10], stats[11], stats[13], stats[15], stats[17], stats[18] = 240, 120, 0, 1, 45, 500
        data += record(kind, 0, 0, stats)
SPAWNER_KIND = 1
data += record(15, 0, 0, [SPAWNER_KIND] + [1] * 9)
# Parameter 6 is the reach in pixels (SpawnerActor.canEngage shifts it by 10, as map units are):
# 16, a frame box's width, so a zombie whose box touches the player's is in reach.
params = [SPAWNER_KIND, 0] + [1] * 9
params[6] = 16
data += record(39, 0, 0, params)
data += record(5, 240, 320, [0] * 12)
for x, z in ((190, 290), (300, 360)):
    # words 6-16 of the record: steps 0, kind, sync on, active, ..., hit points -1 (the kind's),
    # facing 0
    spawner = [0] * 12
    spawner[7 - 5] = SPAWNER_KIND
    spawner[8 - 5] = 1
    spawner[9 - 5] = 1
    spawner[15 - 5] = -1
    data += record(6, x, z, spawner)
data += record(52, 370, 320, [0, 0])
open('level0.bin', 'wb').write(data)
