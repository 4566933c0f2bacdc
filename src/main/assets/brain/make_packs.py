#!/usr/bin/env python3
# Writes the packs named by ResInfo.bin, in the format FixedMath.openResource reads: a
# big-endian 16-bit entry count, one big-endian 32-bit start offset per entry and the end
# offset (all counted from the end of this header), then the entries.
#   1  entry 0: the string table, UTF-8 strings each followed by one separator byte; here each
#      string is its own number.
#   2  entry 0: little-endian 16-bit string count, then the start offset of every string after
#      the first.
#   85 entries 0..2: 256 little-endian ints, 512 little-endian 16-bit sine values (4096 = 1.0,
#      512 steps a turn), 128 little-endian ints; the two int tables are zero.
#   4  entry 0: the result screen's per-game time thresholds (resources[22]) in readObject's
#      form: 0x26 and a count byte for an int[][], then per game 0x12, a count byte and
#      little-endian 16-bit values (fast and slow, each at level 0 and at level 100, then the
#      same for the trials).
#      entry 1: the rotating walls' blocks (blockData): a count byte, then per block a length
#      byte, columns, rows, one byte per cell ('+' both walls, '-' the top one, '|' the left
#      one, '.' none), and the start and target column and row. Twelve open 8x8 boxes, the
#      start in the bottom right cell and the target in the bottom left.
import math
import struct


def pack(name, entries):
    header = struct.pack('>H', len(entries))
    offset = 0
    for entry in entries:
        header += struct.pack('>I', offset)
        offset += len(entry)
    header += struct.pack('>I', offset)
    with open(name, 'wb') as out:
        out.write(header + b''.join(entries))


if __name__ == '__main__':
    COUNT = 1600
    text = b''
    starts = []
    for i in range(COUNT):
        starts.append(len(text))
        text += str(i).encode('utf-8') + b'\0'
    pack('1', [text])
    pack('2', [struct.pack('<H', COUNT) + b''.join(struct.pack('<H', s) for s in starts[1:])])
    sine = b''.join(struct.pack('<h', round(4096 * math.sin(2 * math.pi * i / 512))) for i in range(512))
    pack('85', [b'\0' * 1024, sine, b'\0' * 512])
    times = bytes([0x26, 35]) + (bytes([0x12, 8]) + struct.pack('<8h', 3000, 6000, 2000, 5000, 3000, 6000, 2000, 5000)) * 35
    block = bytes([8, 8]) + b'.' * 64 + bytes([7, 7, 0, 7])
    pack('4', [times, bytes([12]) + (bytes([len(block)]) + block) * 12])
