package com.solsatra.android.GAND.GloftGC20.MCGbubble;

/**
 * Halving comes first, so an odd height drops the half: 321 gives 160 << 8 = 40960.
 */
interface CenterOffsets {

    // Offsets
    final static int centerShift = (GameEngine.screenHeight / 2) << 8; // Half the screen height shifted left by 8
}
