#!/usr/bin/env python3
# Writes ConditionExpr.bin (471 bytes), read by GameEngine.loadStep: per group a list of
# terms (bit index, big-endian 32-bit mask) that must all hold; 0xFE closes a group and sets its
# flag, 0xFF moves to the next group. Here all 68 groups have no terms, so every group holds;
# the rest is 0xFF padding.
data = b'\xfe' + b'\xff\xfe' * 67
with open('ConditionExpr.bin', 'wb') as out:
    out.write(data + b'\xff' * (471 - len(data)))
