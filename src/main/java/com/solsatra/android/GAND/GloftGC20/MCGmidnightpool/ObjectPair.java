/*
 * Holds two untyped references, first and second, both starting as null.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmidnightpool;

public final class ObjectPair {
    Object first;
    Object second;

    public ObjectPair() {
    }
}
