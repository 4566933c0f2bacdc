package com.solsatra.android.GAND.GloftGC20.MCGbrain;

/**
 * Screen scaling for the 240x320 layout; the game draws at that size, so a length stays as it is.
 */
final class ScreenUtil {
    static int scale(int length) {
        return length;
    }
}
