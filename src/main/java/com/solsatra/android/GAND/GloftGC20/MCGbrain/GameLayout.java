/*
 * Holds screen layout numbers as public static fields: single coordinates and gaps, plus tables of
 * values. Fields built through FixedMath.toFixed are computed while this class initialises, so
 * each holds 4096 times the written number. The non-final ints can be reassigned by other code,
 * and the final arrays keep their identity while their elements stay writable.
 */
package com.solsatra.android.GAND.GloftGC20.MCGbrain;

public final class GameLayout {
    public static int leftMargin = 65;
    public static int topMargin = 40;
    public static int rowOneY = 82;
    public static int rowTwoY = 102;
    public static int bottomRowY = 192;
    public static int footerY = 212;
    /**
     * Two rows of values 32 apart: five in the first, four in the second.
     */
    public static final int[][] buttonRows = {new int[]{56, 88, 120, 152, 184}, new int[]{160, 192, 224, 256}};
    public static int smallGap = 10;
    public static int mediumGap = 35;
    public static int largeGap = 20;
    public static int tinyGap = 5;
    /**
     * 100 and 120 in 12-bit fixed point: 409600 and 491520.
     */
    public static final int fixedWidth100 = FixedMath.toFixed(100);
    public static final int fixedHeight120 = FixedMath.toFixed(120);
    /**
     * Seven values rising by 20 from 150.
     */
    public static final int[] levelSpacings = {150, 170, 190, 210, 230, 250, 270};
    /**
     * Rows hold 4, 6 and 8 values, every second one being 255 or 278.
     */
    public static final int[][] layoutPositionsA = new int[][]{new int[]{60, 255, 180, 255}, new int[]{40, 255, 120, 255, 200, 255}, new int[]{60, 255, 180, 255, 60, 278, 180, 278}};
    public static final int[] layoutWidths = new int[]{127, 127, 140, 127, 112};
    /**
     * Rows hold 4, 8, 12 and 16 values, every second one being 120, 45 or 125.
     */
    public static final int[][] layoutPositionsB = new int[][]{new int[]{60, 120, 128, 120}, new int[]{5, 120, 60, 120, 130, 120, 185, 120}, new int[]{5, 45, 60, 45, 5, 125, 130, 45, 185, 45, 130, 125}, new int[]{5, 45, 60, 45, 5, 125, 60, 125, 130, 45, 185, 45, 130, 125, 185, 125}};
    /**
     * Rows hold 4, 6 and 8 values, every second one 245.
     */
    public static final int[][] layoutPositionsC = new int[][]{new int[]{70, 245, 134, 245}, new int[]{46, 245, 101, 245, 158, 245}, new int[]{33, 245, 79, 245, 125, 245, 171, 245}};
    public static int maxY = 210;
    /**
     * Eight values 24 apart, from 42 to 210.
     */
    public static final int[] stepOffsets = {42, 66, 90, 114, 138, 162, 186, 210};
    public static int itemHeight = 60;
    public static int itemPadding = 10;
    public static int edgeInset = 5;
    /**
     * Five values 30 apart, from 60 to 180.
     */
    public static final int[] columnOffsets = {60, 90, 120, 150, 180};
    public static int row1Top = 85;
    public static int row2Top = 60;
    public static int row3Top = 35;
    public static int rowStep = 22;
    public static int columnWidth = 18;
    public static int columnGap = 14;
    public static int buttonWidth = 45;
    public static int screenBottom = 200;
    public static int maxLives = 3;
    public static int spawnInterval = 39;
    public static int tableTop = 215;
    public static int startCount = 7;
    public static int pointsPerStep = 100;
    public static int mazeRows = 275;
    public static int mazeColumns = 30;
    /**
     * Row lengths run from 2 to 6 values, one more per row.
     */
    public static final int[][] levelLayoutsA = new int[][]{new int[]{90, 150}, new int[]{70, 120, 170}, new int[]{45, 95, 145, 195}, new int[]{40, 80, 120, 160, 200}, new int[]{30, 66, 102, 138, 174, 210}};
    public static final int[][] levelLayoutsB = new int[][]{new int[]{70, 80, 150}, new int[]{60, 80, 160}, new int[]{45, 80, 180}};
    /**
     * Eight fixed-point values, each the written number times 4096: 90 becomes 368640.
     */
    public static final int[] fixedSizes = new int[]{FixedMath.toFixed(90), FixedMath.toFixed(185), FixedMath.toFixed(150), FixedMath.toFixed(185), FixedMath.toFixed(120), FixedMath.toFixed(200), FixedMath.toFixed(120), FixedMath.toFixed(170)};
    public static final int[][] levelLayoutsC = new int[][]{new int[]{70, 170}, new int[]{110, 185}};
    public static int titleY = 20;
    public static int headerY = 60;
    public static int panelTopMargin = 12;
    public static int panelBottomMargin = 40;
    public static int nameY = 90;
    public static int arrowGapX = 10;
    public static int arrowY = 90;
    public static int textX = 20;
    public static int firstLabelY = 115;
    public static int firstTextY = 133;
    public static int secondLabelY = 185;
    public static int secondTextY = 203;
    public static int textWidth = 200;
    public static int counterY = 290;
    public static int listTop = 70;
    public static int spacingShort = 40;
    public static int spacingMedium = 30;
    public static int lineSmall = 20;
    public static int lineLarge = 24;
    public static int oddWordTitleY = 40;
    public static int highlightHeight = 20;
    public static int hintY = 270;
    public static int hintPadding = 4;
    public static int hintHeight = 24;
    public static int scrambleTitleY = 40;
    public static int markerOffset = -20;
    public static int arrowMargin = 8;
    /**
     * Twelve values that rise by 4 up to 36; the last four break that order.
     */
    public static final int[] timingTable = new int[]{8, 12, 16, 20, 24, 28, 32, 36, 39, 38, 41, 40};

    static {
        int[][] columnLayouts = {{90, 150}, {75, 120, 165}, {56, 98, 142, 184}};
        int[][] gridLayouts = {{60, 120, 128, 120}, {30, 120, 98, 120, 166, 120}, {15, 120, 70, 120, 125, 120, 180, 120},
                {15, 60, 70, 60, 125, 60, 180, 60, 15, 140}, {30, 60, 98, 60, 166, 60, 30, 140, 98, 140, 166, 140},
                {15, 60, 70, 60, 125, 60, 180, 60, 15, 140, 70, 140, 125, 140},
                {15, 60, 70, 60, 125, 60, 180, 60, 15, 140, 70, 140, 125, 140, 180, 140}};
    }
}
