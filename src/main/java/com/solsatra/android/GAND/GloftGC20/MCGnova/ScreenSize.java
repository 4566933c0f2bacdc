/*
 * Holds the mutable screen size, 240 by 320, that LayoutConstants copies when it is initialized.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

final class ScreenSize {
    public static int screenWidth = 240;
    public static int screenHeight = 320;
}
