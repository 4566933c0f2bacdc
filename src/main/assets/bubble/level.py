#!/usr/bin/env python3
"""Writes level.bin, a plain level for BaseUnit.loadLevel (little-endian): one cluster at the
middle of the screen, wave 0, type 0, holding two red bubbles (colour 0) side by side, so that a
third red one pops the three and empties the board."""
import struct

out = bytearray(struct.pack('<b', 1))                          # entity count
out += struct.pack('<hhbbbbbhb', 500, 400, 0, 0, 0, 0, 0, 0, 0)  # x, y (thousandths), wave, type, setup
out += struct.pack('<i', 2)                                    # bubble count
for col in range(2):
    out += struct.pack('<bbbi', col - 1, 0, 0, 0)              # col, row, kind, flags
open(__file__.replace('level.py', 'level.bin'), 'wb').write(out)
