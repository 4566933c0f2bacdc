package com.solsatra.android.GAND.GloftGC20.MCGbubble;

/**
 * Values are fixed when the interface is initialised. Later changes to GameEngine's screen size do
 * not reach them.
 */
interface ScreenBounds {

    // Bounds
    final static int rightEdgeX = GameEngine.screenWidth - 20; // Right edge X position
    final static int lowerBoundary = GameEngine.screenHeight - 60; // Lower boundary Y position
    final static int lowerBoundaryTwenty = GameEngine.screenHeight - 20; // Y position 20 above the bottom
    /**
     * Always 10, since screenWidth - (screenWidth - 20) is 20, then >> 1.
     */
    final static int halfWidthOffset = GameEngine.screenWidth - rightEdgeX >> 1; // Half of the right margin
    /**
     * Always 40, and shortBoundaryHeight below is always 10.
     */
    final static int boundaryHeight = lowerBoundaryTwenty - lowerBoundary; // Boundary height
    final static int shortBoundaryHeight = lowerBoundaryTwenty - lowerBoundary - 10 - 20; // Short boundary height
    final static int rightBound = GameEngine.screenWidth - 20; // X position of the right bound
    final static int bottomBound = GameEngine.screenHeight - 20; // Y position of the bottom bound
    final static int innerRightBound = rightBound - 20; // Inner right bound X position
    final static int innerBottomBound = bottomBound - 20; // Inner bottom bound Y position

    final static int narrowRightBound = GameEngine.screenWidth - 30;
    final static int halfHeight = GameEngine.screenHeight >> 1;
    /**
     * Always 15, whatever the width.
     */
    final static int narrowHalfWidth = GameEngine.screenWidth - narrowRightBound >> 1;

    final static int bottomLimit = GameEngine.screenHeight - 20; // Bottom limit Y position
    final static int lowerLimit = GameEngine.screenHeight - 50; // Lower limit Y position

}
