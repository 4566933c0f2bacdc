/*
 * Provides 12-bit fixed-point arithmetic, in which 4096 stands for 1.0, along with 2D vector
 * helpers, table-based sine and cosine, byte packing, two random generators and a reader for an
 * indexed resource file. Resource reading starts with openResource, which parses the header.
 * seekEntry and then readEntry or loadTables pull entries, with bytesRead tracking the stream
 * position past the header, and closeResource releases the stream. loadTables must follow
 * openResource and fills sinTable, which sinFixed, cosFixed and rotateVector read. A second cursor
 * parses an in-memory array: setData, then nextByte and the readShort/readInt helpers.
 */
package com.solsatra.android.GAND.GloftGC20.MCGbrain;

import com.solsatra.android.wrapper.AppContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public final class FixedMath {
    /**
     * Filled by loadTables with 128 little-endian ints from resource entry 2.
     */
    private static int[] smallTable;
    /**
     * Fraction bits: a fixed value is the real value times 2^12.
     */
    private static final int FIXED_SHIFT = 12;
    private static final int FIXED_POINT = 4096;
    /**
     * Filled by loadTables with 256 little-endian ints from resource entry 0.
     */
    private static int[] largeTable;
    /**
     * In-memory byte source for nextByte; setData replaces it and rewinds readPos.
     */
    private static byte[] dataBuffer = null;
    private static int readPos = 0;
    private static int streamOffset = 0;
    /**
     * Stream of the resource named by resourceName, null when none is open.
     */
    private static InputStream resourceStream = null;
    /**
     * Bytes consumed from resourceStream since the header ended, the same base entryOffsets use.
     */
    private static int bytesRead = 0;
    /**
     * openResource compares this by reference, so only the same String object counts as already
     * open.
     */
    private static String resourceName = null;
    private static int entryCount = 0;
    /**
     * Start of each entry, relative to the first byte after the header.
     */
    private static int[] entryOffsets = null;
    /**
     * Entry lengths, each the gap to the next offset; the last uses the end offset stored after
     * the table.
     */
    private static int[] entrySizes = null;
    /**
     * 256-byte scratch buffer for skipping in seekEntry, created on first need.
     */
    private static byte[] copyBuffer = null;
    private static Random random = new Random();
    /**
     * State of randomRange's generator. It starts at 0, so the sequence begins the same way each
     * time the class loads.
     */
    private static long randomSeed;
    /**
     * 512 entries from resource entry 1, indexed modulo 512 by tableLookup; null until loadTables
     * runs.
     */
    static short[] sinTable = null;

    static {
        int[] origin = {0, 0, 4096};
    }

    /**
     * Rounds to a whole number away from zero: 4097 gives 2, -4097 gives -2, and an exact 8192
     * gives 2.
     */
    public static int fixedCeil(int fixed) {
        return fixed > 0 ? (fixed + FIXED_POINT - 1) >> FIXED_SHIFT : fixed < 0 ? -(((-fixed) + FIXED_POINT - 1) >> FIXED_SHIFT) : 0;
    }

    /**
     * Uses x·cos − y·sin and x·sin + y·cos, taking the sine as sinFixed does. Products are formed
     * in long so two 4096-scaled values cannot overflow int, and longToFixedInt then removes one
     * 4096 factor, truncating toward zero.
     */
    public static void rotateVector(int x, int y, int angle, int[] result) {
        int sinVal = tableLookup(roundFixed(angle));
        int cosVal = cosFixed(angle);
        result[0] = longToFixedInt(((long) x * cosVal) - ((long) y * sinVal));
        result[1] = longToFixedInt(((long) x * sinVal) + ((long) y * cosVal));
    }

    /**
     * Packs val big-endian into the fixed slots buf[681..688], most significant byte at 681, so
     * buf needs at least 689 bytes; readLongBE reads the same slots.
     */
    public static void writeLongBE(byte[] buf, long val) {
        buf[688] = (byte) ((int) (255 & val));
        buf[687] = (byte) ((int) ((val >> 8) & 255));
        buf[686] = (byte) ((int) ((val >> 16) & 255));
        buf[685] = (byte) ((int) ((val >> 24) & 255));
        buf[684] = (byte) ((int) ((val >> 32) & 255));
        buf[683] = (byte) ((int) ((val >> 40) & 255));
        buf[682] = (byte) ((int) ((val >> 48) & 255));
        buf[681] = (byte) ((int) ((val >> 56) & 255));
    }

    /**
     * Writes b minus a, the vector from a to b.
     */
    public static void subtractVectors(int[] a, int[] b, int[] result) {
        result[0] = b[0] - a[0];
        result[1] = b[1] - a[1];
    }

    /**
     * Inclusive overlap test: boxes that only touch edges count as overlapping, provided each
     * box's first corner holds its smaller coordinates.
     */
    public static final boolean rectsOverlap(int ax1, int ay1, int ax2, int ay2, int bx1, int by1, int bx2, int by2) {
        return ay2 >= by1 && ay1 <= by2 && ax2 >= bx1 && ax1 <= bx2;
    }

    public static boolean moveTowards(int[] pos, int speed, int[] target) {
        int[] dir = new int[]{target[0] - pos[0], target[1] - pos[1]};
        // Scales the direction to a length of about 4096. A zero difference stays zero, so a
        // position already on target does not move and the method returns true.
        normalizeVector(dir);
        dir[0] = mulFixed(dir[0], speed);
        dir[1] = mulFixed(dir[1], speed);
        int absX = Math.abs(dir[0]);
        // Each axis steps by its own component size and is clamped at the target, so neither
        // overshoots. With pos (0,0), target (12288,16384) and speed 4096, one call moves pos to
        // (2457,3276) and returns false.
        pos[0] = approachValue(pos[0], absX, target[0]);
        int absY = Math.abs(dir[1]);
        pos[1] = approachValue(pos[1], absY, target[1]);
        return pos[0] == target[0] && pos[1] == target[1];
    }

    /**
     * Rounds half away from zero to a whole number: 6144 (1.5) gives 2, -6144 gives -2, and 2047
     * gives 0.
     */
    private static int roundFixed(int fixed) {
        return fixed > 0 ? (fixed + 2048) >> FIXED_SHIFT : fixed < 0 ? -((-(fixed - 2048)) >> FIXED_SHIFT) : 0;
    }

    /**
     * Masking with 511 wraps any index into 0..511, negatives included: -1 gives 511 and 513 gives
     * 1.
     */
    private static int tableLookup(int index) {
        return sinTable[index & 511];
    }

    public static boolean openResource(String name) throws IOException {
        // Only the identical String object skips reopening; seekEntry clears resourceName to force
        // a reopen of the same name.
        if (name == resourceName) {
            return true;
        }
        if (resourceStream != null) {
            resourceStream.close();
            resourceStream = null;
            GameEngine.freeMemory();
        }
        resourceName = name;
        resourceStream = AppContext.getResourceAsStream(name);
        bytesRead = 0;
        if (resourceStream == null) {
            return false;
        }
        // Header layout: a 2-byte big-endian entry count, that many 4-byte big-endian start
        // offsets, then one more 4-byte end offset for the last entry.
        int dataLen = readStreamByte();
        byte b = (byte) readStreamByte();
        entryCount = ((dataLen & 255) << 8) | (b & 255);
        streamOffset += 2;
        entryOffsets = new int[entryCount];
        entrySizes = new int[entryCount];
        for (int i = 0; i < entryCount; i++) {
            entryOffsets[i] = readIntBE();
            // Each new offset completes the size of the previous entry.
            if (i > 0) {
                entrySizes[i - 1] = entryOffsets[i] - entryOffsets[i - 1];
            }
        }
        streamOffset += entryCount * 4;
        // The trailing end offset sizes the last entry, so the file must hold at least one entry
        // for this index to exist.
        entrySizes[entryCount - 1] = readIntBE() - entryOffsets[entryCount - 1];
        streamOffset += 4;
        // Resets the counter so positions count from the end of the header, matching entryOffsets.
        bytesRead = 0;
        GameEngine.freeMemory();
        return true;
    }

    /**
     * Scales by 4096 on the magnitude so negatives mirror positives: 3 gives 12288 and -3 gives
     * -12288.
     */
    public static int toFixed(int val) {
        return val > 0 ? val << FIXED_SHIFT : val < 0 ? -((-val) << FIXED_SHIFT) : 0;
    }

    public static int fromFixed(int fixed) {
        // Drops the fraction toward zero, the inverse of toFixed: -12288 gives -3.
        return fixed > 0 ? fixed >> FIXED_SHIFT : fixed < 0 ? -((-fixed) >> FIXED_SHIFT) : 0;
    }

    static int divide(int a, int b) {
        return a / b;
    }

    static int noop(int code) {
        return 0;
    }

    /**
     * Reads the same table 128 steps from the sine index, a quarter of its 512 entries, through
     * cos(a) = sin(quarter − a).
     */
    static int cosFixed(int angle) {
        return tableLookup(128 - roundFixed(angle));
    }

    /**
     * The angle is a fixed-point count of table steps (4096 is one step), rounded to the nearest
     * step.
     */
    static int sinFixed(int angle) {
        return tableLookup(roundFixed(angle));
    }

    /**
     * Drops 12 fraction bits from a long, truncating toward zero instead of rounding down: -6000
     * gives -1 where a plain shift gives -2.
     */
    public static int longToFixedInt(long fixed) {
        return fixed > 0 ? (int) (fixed >> FIXED_SHIFT) : fixed < 0 ? (int) (-((-fixed) >> FIXED_SHIFT)) : 0;
    }

    private static void seekEntry(int index) throws IOException {
        int skip = entryOffsets[index];
        // The stream is already past the entry start, so it is reopened from the beginning.
        // resourceName is cleared first so openResource does not return early; bytesRead is then 0
        // and skip stays the full offset.
        if (bytesRead > skip) {
            String saved = resourceName;
            resourceName = null;
            openResource(saved);
        } else {
            // Otherwise only the gap is skipped: offset 600 after 100 bytes skips 500, as one
            // 256-byte chunk and a 244-byte tail.
            skip -= bytesRead;
        }
        if (skip != 0) {
            if (copyBuffer == null) {
                copyBuffer = new byte[256];
            }
            while (skip > 256) {
                resourceStream.read(copyBuffer, 0, 256);
                bytesRead += 256;
                skip -= 256;
            }
            if (skip > 0) {
                resourceStream.read(copyBuffer, 0, skip);
                bytesRead += skip;
            }
        }
    }

    /**
     * Returns the next byte sign-extended (-128..127) and advances readPos, so callers mask with
     * 255 for unsigned values. setData must run first, and reading past the end throws.
     */
    public static int nextByte() {
        byte[] buf = dataBuffer;
        int pos = readPos;
        readPos = pos + 1;
        return buf[pos];
    }

    public static void setVector(int[] vec, int x, int y) {
        vec[0] = x;
        vec[1] = y;
    }

    /**
     * Fills the label's [I] with the whole part and [D] with two digits of hundredths. For
     * non-negative input, 6246 gives 1 and 2150 × 100 / 4096 = 52, so "1" and "52".
     */
    public static String formatFixed(int fixed) {
        int whole = fixed / FIXED_POINT;
        int frac = ((fixed % FIXED_POINT) * 100) / FIXED_POINT;
        // Pads one-digit hundredths, so 4300 prints its fraction as "04" rather than "4".
        String prefix = frac < 10 ? "0" : "";
        return GameEngine.replaceFirst(GameEngine.replaceFirst(GameEngine.labels[1491], "[I]", new StringBuffer().append(whole).toString()), "[D]", new StringBuffer().append(prefix).append(frac).toString());
    }

    /**
     * Returns null for an index outside 0..entryCount-1. Otherwise it positions with seekEntry,
     * and bytesRead advances by the count the read reports.
     */
    static byte[] readEntry(int index) throws IOException {
        byte[] res = null;
        if (index >= 0 && index < entryCount) {
            seekEntry(index);
            res = new byte[entrySizes[index]];
            bytesRead += resourceStream.read(res);
        }
        return res;
    }

    /**
     * Four stream bytes, most significant first.
     */
    private static int readIntBE() throws IOException {
        int a = (readStreamByte() & 255) << 24;
        int b = (readStreamByte() & 255) << 16;
        int c = (readStreamByte() & 255) << 8;
        return a | b | c | (255 & readStreamByte());
    }

    public static int readShortBE() {
        // Operands are evaluated left to right, so the first byte is the high one: bytes 01 02
        // give 258.
        return ((nextByte() & 255) << 8) + (nextByte() & 255);
    }

    public static int readShortLE() {
        // The first byte is the low one: bytes 01 02 give 513.
        return (nextByte() & 255) + ((nextByte() & 255) << 8);
    }

    /**
     * Four bytes from the in-memory cursor, least significant first.
     */
    public static int readIntLEBytes() {
        int lo = nextByte() & 255;
        int m1 = (nextByte() & 255) << 8;
        int m2 = (nextByte() & 255) << 16;
        return ((nextByte() & 255) << 24) + m2 + m1 + lo;
    }

    /**
     * Four stream bytes, least significant first.
     */
    private static int readIntLE() throws IOException {
        int a = readStreamByte() & 255;
        int b = (readStreamByte() & 255) << 8;
        int c = (readStreamByte() & 255) << 16;
        return (readStreamByte() << 24) | a | b | c;
    }

    /**
     * Returns 0..255, or -1 at the end of the stream; only real bytes advance bytesRead.
     */
    private static int readStreamByte() throws IOException {
        int ret = resourceStream.read();
        if (ret >= 0) {
            bytesRead++;
        }
        return ret;
    }

    /**
     * Does nothing unless a resource name is set; then it clears the stream, the name and both
     * index arrays.
     */
    static void closeResource() throws IOException {
        if (resourceName != null) {
            if (resourceStream != null) {
                resourceStream.close();
                resourceStream = null;
            }
            resourceName = null;
            entryOffsets = null;
            entrySizes = null;
            GameEngine.freeMemory();
        }
    }

    /**
     * Keeps data by reference and starts the cursor at offset 0.
     */
    public static void setData(byte[] data) {
        dataBuffer = data;
        readPos = 0;
    }

    /**
     * Stores val big-endian in four bytes from offset; readIntAt reverses it.
     */
    public static void writeIntBE(byte[] buf, int offset, int val) {
        buf[offset + 3] = (byte) ((int) (255 & val));
        buf[offset + 2] = (byte) ((int) ((val >> 8) & 255));
        buf[offset + 1] = (byte) ((int) ((val >> 16) & 255));
        buf[offset] = (byte) ((int) ((val >> 24) & 255));
    }

    /**
     * Reversed bounds are swapped without a temporary, so their order does not matter: min 5, max
     * 2 becomes max 7, min 2, max 5. The test is inclusive.
     */
    static boolean inRange(int val, int min, int max) {
        if (min > max) {
            max = min + max;
            min = max - min;
            max -= min;
        }
        return val >= min && val <= max;
    }

    public static int randomRange(int min, int max) {
        // Reversed bounds collapse to max, and the result is then always max.
        if (min > max) {
            min = max;
        }
        // linear congruential step
        randomSeed = ((59050 * randomSeed) + 177148) % 14348907;
        // From seed 0 the first call sets it to 177148, and for 1..6 that gives 177148 % 6 = 4,
        // plus 1 is 5. The seed stays below 14348907, so the long product cannot overflow and the
        // int stays non-negative.
        return ((int) randomSeed % ((max - min) + 1)) + min;
    }

    /**
     * Stores the low 16 bits of val big-endian at offset and offset+1.
     */
    public static void writeShortBE(byte[] buf, int offset, int val) {
        buf[offset + 1] = (byte) ((int) (255 & val));
        buf[offset] = (byte) ((int) (val >> 8));
    }

    public static void normalizeVector(int[] vec) {
        int len;
        // Axis-aligned vectors skip the root, since the length is the absolute value of the other
        // component.
        if (vec[0] == 0) {
            len = Math.abs(vec[1]);
        } else if (vec[1] == 0) {
            len = Math.abs(vec[0]);
        } else {
            // integer square root of the squared length
            long val = (vec[0] * ((long) vec[0])) + (vec[1] * ((long) vec[1]));
            long root = 0;
            // Bit-by-bit root starting at 2^62, the highest even power of two a positive long
            // holds, so root ends as the floor of the square root. Summing the squares in long
            // keeps int-range components from overflowing.
            long bit = 4611686018427387904L;
            while (bit > 0) {
                if (val >= bit + root) {
                    val -= bit + root;
                    root = (root >> 1) + bit;
                } else {
                    root >>= 1;
                }
                bit >>= 2;
            }
            len = (int) root;
        }
        // divFixed scales each component to a length of about 4096: (3,4), of length 5, becomes
        // (2457,3276).
        if (len != 0) {
            vec[0] = divFixed(vec[0], len);
            vec[1] = divFixed(vec[1], len);
            return;
        }
        vec[0] = 0;
        vec[1] = 0;
    }

    public static void subtractInPlace(int[] a, int[] b) {
        a[0] = a[0] - b[0];
        a[1] = a[1] - b[1];
    }

    /**
     * Inclusive random value from java.util.Random; equal bounds return min without drawing.
     */
    static int randomBetween(int min, int max) {
        if (max != min) {
            int r = random.nextInt();
            min = min + ((r < 0 ? -r : r) % ((max - min) + 1));
        }
        return min;
    }

    /**
     * Multiplies in long, then drops one 4096 factor with an arithmetic shift: 6144 (1.5) times
     * 8192 (2.0) gives 12288 (3.0).
     */
    public static int mulFixed(int a, int b) {
        return (int) (((long) a * (long) b) >> FIXED_SHIFT);
    }

    public static int min4(int val, int a, int b, int c) {
        return Math.min(Math.min(a, b), Math.min(c, val));
    }

    /**
     * Unsigned 16-bit big-endian value, 0..65535.
     */
    public static int readShortAt(byte[] buf, int offset) {
        return ((buf[offset] & 255) << 8) | (buf[offset + 1] & 255);
    }

    /**
     * Rebuilds the long from buf[681..688], most significant byte at 681, reversing writeLongBE.
     */
    public static long readLongBE(byte[] buf) {
        long b0 = (255 & ((long) buf[681])) << 56;
        long b1 = (255 & ((long) buf[682])) << 48;
        long b2 = (255 & ((long) buf[683])) << 40;
        long b3 = (255 & ((long) buf[684])) << 32;
        long b4 = (255 & ((long) buf[685])) << 24;
        long b5 = (255 & ((long) buf[686])) << 16;
        long b6 = (255 & ((long) buf[687])) << 8;
        return (255 & ((long) buf[688])) | b6 | b5 | b4 | b3 | b2 | b1 | b0;
    }

    static void loadTables() throws IOException {
        int i;
        // Entries are read in the order 1, 2, 0. Seeking back to entry 0 reopens the stream when
        // bytesRead has already passed its offset.
        seekEntry(1);
        sinTable = new short[512];
        for (i = 0; i < 512; i++) {
            // Each value is two stream bytes, little-endian, kept as a signed 16-bit short.
            sinTable[i] = (short) ((readStreamByte() & 255) | ((readStreamByte() & 255) << 8));
        }
        seekEntry(2);
        smallTable = new int[128];
        for (i = 0; i < 128; i++) {
            smallTable[i] = readIntLE();
        }
        seekEntry(0);
        largeTable = new int[256];
        for (i = 0; i < 256; i++) {
            largeTable[i] = readIntLE();
        }
        new Random(System.currentTimeMillis());
    }

    /**
     * Shifts a up 12 bits before dividing so the quotient keeps the 4096 scale: 3 over 5 gives
     * 12288 / 5 = 2457, about 0.6. A b of 0 throws ArithmeticException.
     */
    public static int divFixed(int a, int b) {
        return (int) ((((long) a) << FIXED_SHIFT) / ((long) b));
    }

    /**
     * Signed 32-bit big-endian value, reversing writeIntBE.
     */
    public static int readIntAt(byte[] buf, int offset) {
        return ((buf[offset] & 255) << 24) | ((buf[offset + 1] & 255) << 16) | ((buf[offset + 2] & 255) << 8) | (buf[offset + 3] & 255);
    }

    public static int max4(int val, int a, int b, int c) {
        return Math.max(Math.max(a, b), Math.max(c, val));
    }

    /**
     * Moves current toward max by the magnitude of target without passing it: current 10, target
     * 4, max 12 reaches 14 and is clamped to 12. At max, current is returned unchanged.
     */
    static int approachValue(int current, int target, int max) {
        if (current != max) {
            boolean rising = current < max;
            int step = Math.abs(target);
            if (!rising) {
                step = -step;
            }
            current += step;
            if (rising && current >= max) {
                current = max;
            }
            if (!rising && current <= max) {
                current = max;
            }
        }
        return current;
    }
}
