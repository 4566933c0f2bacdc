/*
 * Exposes ScreenSize's width and height as kind and menuMode, read once at interface
 * initialization.
 */
package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

public interface ScreenBounds {
    final int kind = ScreenSize.screenWidth;
    final int menuMode = ScreenSize.screenHeight;
}
