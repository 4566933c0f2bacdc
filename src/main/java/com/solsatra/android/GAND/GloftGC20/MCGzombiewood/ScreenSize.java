/*
 * Holds mutable global screen dimensions, 240 wide by 320 high by default.
 */
package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

final class ScreenSize {
    /* Group: Screen Size */
    public static int screenWidth = 240;
    public static int screenHeight = 320;
}
