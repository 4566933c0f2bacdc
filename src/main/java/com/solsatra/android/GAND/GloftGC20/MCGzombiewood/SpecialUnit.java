/*
 * Declares six operations plus four constants copied from ScreenSize's width and height. Actor
 * supplies no-op bodies for activate, deactivate, onRefresh and rebuild, but not for apply or
 * toggle.
 */
package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

public interface SpecialUnit {
    final int kind = ScreenSize.screenWidth;
    final int menuMode = ScreenSize.screenHeight;
    final int cacheStamp = ScreenSize.screenWidth;
    final int cellX = ScreenSize.screenHeight;

    public void apply(boolean flag, int a, int b);

    void activate();

    void deactivate();

    void toggle();

    void onRefresh();

    void rebuild();
}
