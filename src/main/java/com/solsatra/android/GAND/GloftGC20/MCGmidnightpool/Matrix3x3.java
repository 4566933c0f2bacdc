/*
 * Holds the nine int entries of a 3×3 matrix, named mRC by row and column, and prints them row by
 * row.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmidnightpool;

final class Matrix3x3 {
    public int m00;
    public int m01;
    public int m02;
    public int m10;
    public int m11;
    public int m12;
    public int m20;
    public int m21;
    public int m22;

    public Matrix3x3(int m00, int m01, int m02, int m10, int m11,
            int m12, int m20, int m21, int m22) {
        this.m00 = m00;
        this.m01 = m01;
        this.m02 = m02;
        this.m10 = m10;
        this.m11 = m11;
        this.m12 = m12;
        this.m20 = m20;
        this.m21 = m21;
        this.m22 = m22;
    }

    /**
     * Each entry goes through FixedMath.formatFixed with 10 as its second argument. Entries in a
     * row are separated by spaces, each row is bracketed, and rows are separated by newlines with
     * no trailing newline.
     */
    @Override
    public final String toString() {
        return new StringBuffer("[").append(FixedMath.formatFixed(this.m00, 10)).append(" ")
                .append(FixedMath.formatFixed(this.m01, 10)).append(" ")
                .append(FixedMath.formatFixed(this.m02, 10)).append("]\n[")
                .append(FixedMath.formatFixed(this.m10, 10)).append(" ")
                .append(FixedMath.formatFixed(this.m11, 10)).append(" ")
                .append(FixedMath.formatFixed(this.m12, 10)).append("]\n[")
                .append(FixedMath.formatFixed(this.m20, 10)).append(" ")
                .append(FixedMath.formatFixed(this.m21, 10)).append(" ")
                .append(FixedMath.formatFixed(this.m22, 10)).append("]").toString();
    }
}
