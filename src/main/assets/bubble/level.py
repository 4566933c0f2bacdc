#!/usr/bin/env python3
"""Writes level.bin, a plain level for BaseUnit.loadLevel (little-endian): one cluster at the
middle of the screen, wave 0, type 0, holding one bubble of each of the 7 colours in a row."""
import struct

out = bytearray(struct.pack('<b', 1))                          # entity count
out += struct.pack('<hhbbbbbhb', 500, 400, 0, 0, 0, 0, 0, 0, 0)  # x, y (thousandths), wave, type, setup
out += struct.pack('<i', 7)                                    # bubble count
for kind in range(7):
    out += struct.pack('<bbbi', kind - 3, 0, kind, 0)          # col, row, kind, flags
open(__file__.replace('level.py', 'level.bin'), 'wb').write(out)
