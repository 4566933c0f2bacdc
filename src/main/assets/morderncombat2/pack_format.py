#!/usr/bin/env python3
"""Pack files as GameCanvas.loadSource reads them, and the values stored in their entries.

Pack: u16 entry count, u16 sub-file count (1), u16 first entry of the sub-file (0), then
count + 1 u32 offsets from the start of the file, then the entries. An entry starts with a
type byte below 127 (stored, not compressed); an empty entry has no bytes at all.
Typed values (readSerialized): a header byte (element size << 4 | 8 for a u16 length | type),
the length, then the elements; types 0, 1, 2 are byte, short and int arrays, type 6 with
element size 2 an array of int arrays. String table (readStringTable): u32 count, count u32
end offsets, then the UTF-8 bytes. All numbers little-endian."""
import struct


def pack(entries):
    head = struct.pack('<HHH', len(entries), 1, 0)
    offsets, pos, body = [], len(head) + 4 * (len(entries) + 1), b''
    for e in entries:
        e = b'' if e is None else b'\0' + e
        offsets.append(pos)
        body += e
        pos += len(e)
    offsets.append(pos)
    return head + b''.join(struct.pack('<I', o) for o in offsets) + body


def _head(size, kind, n):
    return bytes([size << 4 | kind]) + bytes([n]) if n < 256 else bytes([size << 4 | 8 | kind]) + struct.pack('<H', n)


def bytes_value(values):
    return _head(0, 0, len(values)) + bytes(v & 0xFF for v in values)


def shorts_value(values):
    return _head(1, 1, len(values)) + b''.join(struct.pack('<h', v) for v in values)


def ints_value(values):
    return _head(4, 2, len(values)) + b''.join(struct.pack('<i', v) for v in values)


def int_table_value(rows):
    return _head(2, 6, len(rows)) + b''.join(ints_value(r) for r in rows)


def string_table(texts):
    data = [t.encode('utf-8') for t in texts]
    ends, end = [], 0
    for d in data:
        end += len(d)
        ends.append(end)
    return struct.pack('<I', len(data)) + b''.join(struct.pack('<I', e) for e in ends) + b''.join(data)
