#!/usr/bin/env python3
"""Writes sound0.wav: a tenth of a second of silence (8 kHz, mono, 8-bit PCM)."""
import wave

w = wave.open('sound0.wav', 'wb')
w.setnchannels(1)
w.setsampwidth(1)
w.setframerate(8000)
w.writeframes(b'\x80' * 800)
w.close()
