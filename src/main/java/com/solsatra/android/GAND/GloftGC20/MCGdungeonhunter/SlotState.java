package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

/**
 * The save slot being shown. Written from its callers.
 */
class SlotState {
    static byte[] activeData;
    static int[] activeInfo;
}
