#!/usr/bin/env python3
"""Writes level0.bin, the plainest level LevelScene.parseRecords accepts: one record of type 5
(the player) at grid cell (7, 10). A record is little-endian 16-bit words: type, a word not read,
cell x, cell z, the count of words that follow (none here)."""
import struct

open('level0.bin', 'wb').write(struct.pack('<5h', 5, 0, 7, 10, 0))
