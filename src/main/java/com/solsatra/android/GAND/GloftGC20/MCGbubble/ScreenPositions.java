package com.solsatra.android.GAND.GloftGC20.MCGbubble;

/**
 * centerX sits 24 pixels right of mid-screen, so a 240-wide screen gives 144.
 */
interface ScreenPositions {

    // Position variables
    static final int initialValue = 33280;
    static final int baseY = GameEngine.screenHeight - 52; // Base Y position
    static final int centerX = (GameEngine.screenWidth >> 1) + 24; // Center X position
}
