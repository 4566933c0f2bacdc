/*
 * Fixed-point helpers with 14 fractional bits, for 2D vectors held as int[2] (x at index 0, y at
 * 1) and for angles where 16384 is a full turn. The void vector methods overwrite their first
 * array in place, while makeVector and copyVector return new arrays. Products are formed in long
 * and then shifted right by FIXED_BITS, so results stay in the same scale. The angle blends take
 * the shorter arc and pass their result through wrapAngle. Lookups, square roots, vector length
 * and the random source come from FixedMath.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmidnightpool;

final class FixedMath2
{
    /**
     * ONE, FIXED_ONE and FULL_TURN all equal 1 << 14 = 16384, so a full turn has the same raw
     * value as fixed-point 1.0; HALF_TURN is 8192 and QUARTER_TURN is 4096.
     */
    static int ONE;
    static final int SHIFT_BITS;
    static final int FULL_TURN;
    static final int HALF_TURN;
    static final int QUARTER_TURN;
    public static final int FIXED_BITS;
    public static final int FIXED_ONE;
    public static final int ANGLE_UNIT;
    
    static {
        SHIFT_BITS = 14;
        ONE = 1 << FixedMath2.SHIFT_BITS;
        FULL_TURN = FixedMath2.ONE;
        HALF_TURN = FixedMath2.ONE >> 1;
        QUARTER_TURN = FixedMath2.ONE >> 2;
        short[] highBitTable = { 0, 0, 0, Short.MIN_VALUE };
        FIXED_BITS = FixedMath2.SHIFT_BITS;
        FIXED_ONE = 1 << FixedMath2.FIXED_BITS;
        // Integer division: 16384 / 100 gives 163, not 163.84.
        ANGLE_UNIT = FixedMath2.FIXED_ONE / 100;
    }
    
    public static int complementAngle(final int angle) {
        return FixedMath.lookupAngle(FixedMath.angleBase - angle);
    }
    
    static void negate(final int[] vector) {
        vector[0] = -vector[0];
        vector[1] = -vector[1];
    }

    static int[] copyVector(final int[] vector) {
        return new int[] { vector[0], vector[1] };
    }
    
    public static int normalizeAngle(final int angle) {
        return FixedMath.sqrtInt(angle);
    }
    
    static int axisValue(final int value) {
        return FixedMath.valueInRange(0, value);
    }
    
    /**
     * Adds or subtracts FULL_TURN until the magnitude is at most HALF_TURN, so results lie in
     * [-8192, 8192]. For example, 20000 becomes 3616 and -12000 becomes 4384, while exactly ±8192
     * is returned unchanged.
     */
    private static int wrapAngle(int angle) {
        int absolute;
        if (angle < 0) {
            absolute = -angle;
        }
        else {
            absolute = angle;
        }
        while (absolute > FixedMath2.HALF_TURN) {
            angle += ((angle < 0) ? -1 : 1) * -1 * FixedMath2.FULL_TURN;
            if (angle < 0) {
                absolute = -angle;
            }
            else {
                absolute = angle;
            }
        }
        return angle;
    }
    
    /**
     * Moves from one fifth of the way toward to along the shorter arc; 13107 and 3277 are about
     * 0.8 and 0.2 of 16384, and +8192 rounds. Because the blend always starts at low, the 0.8
     * weight is used when from is the high end, so this equals blendAngle with weight 3277.
     * Example: from 16000 and to 384 differ by 15616, which is more than HALF_TURN, so distance is
     * 768 taken backward; 384 - ((768·13107 + 8192) >> 14) = 384 - 614 = -230.
     */
    static int lerpAngle(final int from, final int to) {
        int low;
        if (from < to) {
            low = from;
        }
        else {
            low = to;
        }
        int high;
        if (from > to) {
            high = from;
        }
        else {
            high = to;
        }
        int distance;
        int direction;
        // A raw gap above half a turn means the short way crosses the wrap point, so the remainder
        // of the turn is used and applied in the negative direction from low.
        if (high - low > FixedMath2.HALF_TURN) {
            distance = FixedMath2.FULL_TURN - (high - low);
            direction = -1;
        }
        else {
            distance = high - low;
            direction = 1;
        }
        return wrapAngle((int)((long) distance * ((from == high) ? 13107 : 3277) + 8192L >> FixedMath2.FIXED_BITS) * direction + low);
    }
    
    /**
     * Moves about 200/1024 (≈0.195) of the remaining gap, but at least 1 unit while from and to
     * differ, so repeated calls end exactly on to. For example, 0 toward 100 gives 19 and 0 toward
     * 3 gives 1, while the flooring shift makes 0 toward -100 give -20. delta·200 is int
     * arithmetic, so |to - from| must stay under about 10.7 million.
     */
    static int stepToward(final int from, final int to) {
        final int delta = to - from;
        final int step = (delta * 20 * 10 >> 10 == 0) ? ((from != to) ? ((delta < 0) ? -1 : 1) : 0) : (delta * 20 * 10 >> 10);
        return step + from;
    }
    
    static int randomInt() {
        return FixedMath.random.nextInt();
    }
    
    static int magnitude(final int[] vector) {
        return FixedMath.magnitude(vector[0], vector[1]);
    }
    
    static void set(final int[] vector, final int x, final int y) {
        vector[0] = x;
        vector[1] = y;
    }
    
    static int[] makeVector(final int x, final int y) {
        return new int[] { x, y };
    }
    
    static int constantTwo() {
        return FixedMath.valueInRange(0, 2);
    }
    
    /**
     * Each square is shifted down separately before adding, then the sum is capped at
     * Integer.MAX_VALUE; x = 32768 (2.0) with y = 0 gives 65536 (4.0).
     */
    static int vectorLengthSquared(final int[] vector) {
        final long xSquared = vector[0] * (long)vector[0] >> FixedMath2.FIXED_BITS;
        final long sum = xSquared + (vector[1] * (long)vector[1] >> FixedMath2.FIXED_BITS);
        return (int)((sum > 2147483647L) ? 2147483647L : sum);
    }
    
    static void scale(final int[] vector, final int factor) {
        // factor is Q14, so 8192 halves the vector; the shift floors, so negative results round
        // toward negative infinity.
        vector[0] = (int)(vector[0] * (long)factor >> FixedMath2.FIXED_BITS);
        vector[1] = (int)(vector[1] * (long)factor >> FixedMath2.FIXED_BITS);
    }
    
    public static int lengthSquared(final int x, final int y) {
        return FixedMath.lengthSquared(x, y);
    }
    
    static void normalize(final int[] vector) {
        // Halve both components until each fits in 15 bits
        do {
            int absX;
            if (vector[0] < 0) {
                absX = -vector[0];
            }
            else {
                absX = vector[0];
            }
            if (absX > 32767 || ((vector[1] < 0) ? -vector[1] : vector[1]) > 32767) {
                vector[0] >>= 1;
                vector[1] >>= 1;
                continue;
            }
            break;
        } while (true);
        // inverse is 2^28 / length rounded to nearest (2^29 / length plus one, halved), so each
        // component becomes about component·16384 / length, rounded. If magnitude reports 5 for
        // (3, 4), the result is (9830, 13107).
        final int length = magnitude(vector);
        if (length != 0) {
            final int inverse = (int)(536870912L / length + 1L) >> 1;
            vector[0] = (int)(inverse * (long)vector[0] + 8192L >> 14);
            vector[1] = (int)(inverse * (long)vector[1] + 8192L >> 14);
        }
        else {
            // A zero length would make the division above fail, so the vector is set to (0, 0)
            // instead.
            vector[0] = 0;
            vector[1] = 0;
        }
    }
    
    /**
     * Shifting left 28 and then right 14 leaves component·16384 / divisor, so 16384 (1.0) divided
     * by 32768 (2.0) gives 8192. A zero divisor throws ArithmeticException.
     */
    static void divide(final int[] vector, final int divisor) {
        vector[0] = (int)(((long)vector[0] << 28) / divisor >> FixedMath2.FIXED_BITS);
        vector[1] = (int)(((long)vector[1] << 28) / divisor >> FixedMath2.FIXED_BITS);
    }
    
    static void assign(final int[] target, final int[] source) {
        target[0] = source[0];
        target[1] = source[1];
    }
    
    /**
     * Signed difference first - second, brought by wrapAngle into [-HALF_TURN, HALF_TURN]; 100
     * minus 16000 gives 484.
     */
    static int angleDifference(final int first, final int second) {
        final int wrapped = wrapAngle(first - second);
        return (wrapped > FixedMath2.HALF_TURN) ? (FixedMath2.FULL_TURN - wrapped) : wrapped;
    }
    
    static void add(final int[] target, final int[] addend) {
        target[0] += addend[0];
        target[1] += addend[1];
    }
    
    /**
     * Unlike vectorLengthSquared, this shifts once after summing, so fractional bits are not
     * dropped per term; the result is capped at Integer.MAX_VALUE.
     */
    static int squaredNorm(final int x, final int y) {
        final long sum = x * (long)x + y * (long)y >> FixedMath2.FIXED_BITS;
        return (int)((sum > 2147483647L) ? Integer.MAX_VALUE : sum);
    }
    
    /**
     * (x, y) becomes (-y, x), so (1, 0) turns into (0, 1).
     */
    static void rotate90(final int[] vector) {
        final int x = vector[0];
        vector[0] = -vector[1];
        vector[1] = x;
    }
    
    static void subtract(final int[] target, final int[] subtrahend) {
        target[0] -= subtrahend[0];
        target[1] -= subtrahend[1];
    }
    
    /**
     * Each product is shifted by FIXED_BITS and truncated before the two are added, with no
     * rounding.
     */
    static int dot(final int[] first, final int[] second) {
        return (int)(first[0] * (long)second[0] >> FixedMath2.FIXED_BITS) + (int)(first[1] * (long)second[1] >> FixedMath2.FIXED_BITS);
    }
    
    /**
     * Computes x1·y2 - y1·x2, with each term rounded to nearest by +8192 before the shift.
     */
    static int cross(final int[] first, final int[] second) {
        return (int)(first[0] * (long)second[1] + 8192L >> 14) - (int)(first[1] * (long)second[0] + 8192L >> 14);
    }
    
    /**
     * Like lerpAngle but with a Q14 weight: 0 returns from, FIXED_ONE returns to and 8192 gives
     * the midpoint of the shorter arc. The blend starts at low, so when from is the high end the
     * weight is flipped to FIXED_ONE - weight.
     */
    static int blendAngle(final int from, final int to, final int weight) {
        int low;
        if (from < to) {
            low = from;
        }
        else {
            low = to;
        }
        int high;
        if (from > to) {
            high = from;
        }
        else {
            high = to;
        }
        int distance;
        int direction;
        if (high - low > FixedMath2.HALF_TURN) {
            distance = FixedMath2.FULL_TURN - (high - low);
            direction = -1;
        }
        else {
            distance = high - low;
            direction = 1;
        }
        return wrapAngle((int)((long)((from == high) ? (FixedMath2.FIXED_ONE - weight) : weight) * distance + 8192L >> FixedMath2.FIXED_BITS) * direction + low);
    }
}
