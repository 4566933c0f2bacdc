/*
 * Exposes ScreenSize's width and height plus Config.kind and Config.menuMode as interface
 * constants, read once when the interface initializes.
 */
package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

public interface CellBounds {
    final int kind = ScreenSize.screenWidth;
    final int menuMode = ScreenSize.screenHeight;
    final int cacheStamp = Config.kind;
    final int cellX = Config.menuMode;
}
