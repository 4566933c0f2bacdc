/*
 * Holds four int entries, m00 to m11, each starting at 1.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmidnightpool;

final class Matrix2x2 {
    int m11 = 1;
    int m10 = 1;
    int m01 = 1;
    int m00 = 1;

    public Matrix2x2() {
    }
}
