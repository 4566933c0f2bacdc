/*
 * Computes screen layout values as interface constants. They are evaluated once, in declaration
 * order, when the interface is initialized, so each can use the ones above it. The screen size is
 * copied from ScreenSize at that moment, and later writes to ScreenSize move none of these values.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

public interface LayoutConstants {

    int layoutCode = initLayoutCode();

    static int initLayoutCode() {
        return 66;
    }

    // Screen dimension constants derived from ScreenSize
    int screenWidth = ScreenSize.screenWidth;
    int screenHeight = ScreenSize.screenHeight;
    /**
     * Shifting right by one halves the size: 240 >> 1 = 120 and 320 >> 1 = 160, and an odd size
     * rounds down.
     */
    int halfWidth = screenWidth >> 1;
    int halfHeight = screenHeight >> 1;

    /**
     * 120 and 240 equal halfWidth and screenWidth at the default size, but as literals they do not
     * follow a change to ScreenSize.
     */
    int[] layoutFlags = { 120, 240, -86065491 };
    int[] order = { 3, 2, 1 };

    int gapSize = initGapSize();

    static int initGapSize() {
        return 4;
    }

    int rowHeight = initRowHeight();

    static int initRowHeight() {
        return 8;
    }

    int slotIndex = initSlotIndex();

    static int initSlotIndex() {
        return 1;
    }

    int centerX = halfWidth;

    int[] buttonCoords = {
        140, 130, 140, 90, 30, 90, 30, 280, 140, 280, 140, 180
    };

    /**
     * At a height of 320, bottomRowY and footerY are both 280, statusY is 315 and topY is 60.
     */
    int bottomRowY = screenHeight - 40;
    int footerY = screenHeight - 40;

    int widthRef = screenWidth;
    int heightRef = screenHeight;
    int viewWidth = widthRef;
    int viewHeight = heightRef;
    int viewHalfWidth = viewWidth >> 1;
    int viewHalfHeight = viewHeight >> 1;
    int statusY = screenHeight - 5;

    /**
     * The map is a grid of 20-pixel tiles.
     */
    int tileWidth = 20;
    int tileHeight = 20;
    int topY = screenHeight - 260;

    /*
     * Values the pieces read whose definitions are lost: the screen edges they name, no margins,
     * and empty tables.
     */
    int DEFAULT_MAX_X = screenWidth;
    int VIEW_MARGIN_X = 0;
    int VIEW_MARGIN_Y = 0;
    int screenBottom = screenHeight;
    int bottomMargin = screenHeight;
    int groundOffset = screenHeight;
    int screenMargin = 0;
    int baseOffset = 0;
    int textMarginX = 0;
    int COLUMN_TYPE = 0;
    int[][] TILE_GROUPS = new int[16][0];
    int[] levelStartValues = new int[16];
    int[] regenDelays = new int[16];
}
