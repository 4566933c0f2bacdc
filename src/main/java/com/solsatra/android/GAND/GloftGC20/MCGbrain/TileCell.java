/*
 * Plain data holder with four package-visible fields and no methods.
 */
package com.solsatra.android.GAND.GloftGC20.MCGbrain;

public final class TileCell {
    int columnIndex;
    boolean isOpen;
    char symbol;
    int value;
}
