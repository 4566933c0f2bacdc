package com.solsatra.android.GAND.GloftGC20.MCGbubble;

/**
 * rightEdgeX here is screenWidth - 24, unlike ScreenBounds' screenWidth - 20. Implementing both
 * makes the bare name ambiguous.
 */
interface EdgeLimits {

    // Limits
    final static int rightEdgeX = GameEngine.screenWidth - 24; // Right edge X position
    final static int bottomEdgeY = GameEngine.screenHeight - 40 - 10 - 70; // Bottom edge Y position
    final static int midX = rightEdgeX + 12 - 10; // Right edge X moved 2 to the right
    final static int thirdLimit = GameEngine.screenWidth * 3 / 5; // Three fifths of the screen width
}
