package com.solsatra.android.GAND.GloftGC20.MCGwildwestguns;

/**
 * The aim points a category-2 enemy is drawn with; Unit sets both before drawing it.
 */
final class Orientation {
    int[] aimsX;
    int[] aimsY;
}
