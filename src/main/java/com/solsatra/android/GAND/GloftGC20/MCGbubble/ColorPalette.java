/*
 * Supplies a fixed table of fourteen int color values through COLORS, which createColors builds
 * once when the interface is initialized.
 */
package com.solsatra.android.GAND.GloftGC20.MCGbubble;

interface ColorPalette {
    public static final int[] COLORS = createColors();

    static int[] createColors() {
        int width = GameEngine.screenWidth;
        return new int[]{16711680, 65280, 255, 11747586, 16761132, 9686757, 12774137, 11056846, 14273994, 16382186,
                16750646, 16772542, 8830975, 12578303};
    }
}
