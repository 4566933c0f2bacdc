#!/usr/bin/env python3
"""Stage scripts as StageController.loadStage reads them. Only sprite rows (opcode 0xCD) are
written: an 8-byte header (u8 opcode, s16 id, s16 x, s16 y, u8 flags), then u8 sprite slot, s8
frame, u8 second frame, five u8 values and five s16 values, the last the animation state
(-1 for none). A negative frame and state draw nothing."""
import struct


def sprite_row(slot, frame, x, y, state=-1):
    return (struct.pack('<BhhhB', 0xCD, 0, x, y, 0) + struct.pack('<BbB', slot, frame, 0) + bytes(5)
            + struct.pack('<hhhhh', 400, 0, 0, 0, state))


def stage(rows):
    return b''.join(rows)
