/*
 * Reads and writes integers in a byte array through one shared cursor, which every read, write and
 * skip advances. Multi-byte values are big-endian by default, or little-endian when the second
 * constructor is given false. Callers check finished, since reading past the end throws
 * ArrayIndexOutOfBoundsException.
 */
package com.solsatra.android.GAND.GloftGC20.MCGwildwestguns;

final class Stream {

    byte[] buffer;
    int cursor;
    private boolean bigEndian;

    public Stream(byte[] data) {
        this(data, true);
    }

    public Stream(byte[] data, boolean flag) {
        buffer = data;
        cursor = 0;
        bigEndian = flag;
    }

    public final void writeByte(byte b) {
        buffer[cursor++] = b;
    }

    // Writes the lowest 'count' bytes of v, most significant first when bigEndian is set.
    public final void writePacked(int v, int count) {
        // For writePacked(0x1234, 2) in big-endian order, i=1 shifts by 8 and writes 0x12, then
        // i=0 writes 0x34; little-endian order reverses the shifts and writes 0x34 first.
        for (int i = count; i-- > 0;) {
            writeByte((byte) (v >> ((bigEndian ? i : ((count - 1) - i)) << 3)));
        }
    }

    public final boolean finished() {
        return buffer == null || cursor >= buffer.length;
    }

    // Reads 'bytes' unsigned bytes into one int, honouring the byte order.
    public final int readPacked(int bytes) {
        int result = 0;

        for (int i = bytes; i-- > 0;) {
            // read masks each byte to 0..255, so sign appears only through readShort's cast, or
            // through readPacked(4) when the top byte has its high bit set.
            result |= read() << ((bigEndian ? i : ((bytes - 1) - i)) << 3);
        }

        return result;
    }

    public final int read() {
        return buffer[cursor++] & 0xFF;
    }

    public final int readInt() {
        return readPacked(4);
    }

    public final short readShort() {
        return (short) readPacked(2);
    }

    public final void skip(int i) {
        cursor += i;
    }
}
