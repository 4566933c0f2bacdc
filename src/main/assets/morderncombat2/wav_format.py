#!/usr/bin/env python3
"""A short silent sound in the first format the game names (audio/x-wav): 8 kHz, 8-bit mono PCM."""
import struct


def silent_wav(samples=800):
    data = b'\x80' * samples
    fmt = struct.pack('<HHIIHH', 1, 1, 8000, 8000, 1, 8)
    return b'RIFF' + struct.pack('<I', 36 + len(data)) + b'WAVEfmt ' + struct.pack('<I', 16) + fmt + b'data' + struct.pack('<I', len(data)) + data
