#!/usr/bin/env python3
"""Writes pack 4, the plainest pack GameCanvas.loadLevel/loadFrames accept: two entries (the
splash, sprite 135, and sprite 137), each one solid rectangle module shown by one frame."""
import struct


def sprite(color, w, h):
    b = struct.pack('<HIH', 0, 0, 1)                    # flags 0, one module
    b += struct.pack('<BIBB', 255, color, w, h)          # a filled-rectangle module
    b += struct.pack('<H', 1) + struct.pack('<BbbB', 0, -(w // 2), -(h // 2), 0)  # its frame module
    b += struct.pack('<H', 1) + struct.pack('<BH', 1, 0)  # one frame of one module
    b += struct.pack('<bbBB', -(w // 2), -(h // 2), w, h)  # the frame's bounds
    b += struct.pack('<HH', 0, 0)                        # no animation frames, no animations
    return b


def pack(entries):
    offsets = [0]
    for e in entries:
        offsets.append(offsets[-1] + len(e))
    head = struct.pack('<HHH', len(entries), 1, 0)       # entry count, one segment at 0
    head += b''.join(struct.pack('<i', o) for o in offsets)
    return head + b''.join(entries)


with open('4', 'wb') as f:
    f.write(pack([sprite(0xFFD0A040, 120, 80), sprite(0xFF4080D0, 40, 40)]))
