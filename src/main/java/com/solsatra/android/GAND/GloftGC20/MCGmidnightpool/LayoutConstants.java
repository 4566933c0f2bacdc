/*
 * Derives layout sizes from GameConfig.speedFactor and three fixed values: HALF_SPAN is half the
 * gap above BASE_HALF, MID lies halfway between, and SCALED_MAX is FULL_SIZE times 15795 in Q14.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmidnightpool;

interface LayoutConstants {
    int BASE_HALF = baseHalf();
    int FULL_SIZE = GameConfig.speedFactor;
    int HALF_SPAN = (FULL_SIZE - BASE_HALF) / 2;
    int MID = BASE_HALF + HALF_SPAN;
    int QUARTER = quarter();
    int SEVEN_EIGHTHS = sevenEighths();
    int SCALED_MAX = (int) ((long) FULL_SIZE * 15795 + 8192 >> 14);

    static int baseHalf() {
        return 1048;
    }

    static int quarter() {
        return 2048;
    }

    static int sevenEighths() {
        return 14336;
    }
}
