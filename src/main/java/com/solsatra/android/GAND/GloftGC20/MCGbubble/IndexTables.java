/*
 * Holds three fixed pairs of integer indices, shared as interface constants.
 */
package com.solsatra.android.GAND.GloftGC20.MCGbubble;

interface IndexTables {
    public static final int[] firstSlots = new int[]{7, 9};
    public static final int[] secondSlots = new int[]{6, 8};
    public static final int[] thirdSlots = new int[]{10, 11};
}
