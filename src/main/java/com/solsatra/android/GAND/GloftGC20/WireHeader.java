/*
 * Holds the two values that buildHeader packs as fieldNumber << 3 | (wireType - 1).
 */
package com.solsatra.android.GAND.GloftGC20;

final class WireHeader {
    public int fieldNumber = 0; // field number
    public int wireType = 0;

    public WireHeader() {}
}
