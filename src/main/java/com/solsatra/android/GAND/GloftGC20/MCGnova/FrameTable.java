/*
 * Holds one table of 11 ints from 0 to 10, in which 2, 4, 6 and 10 each appear twice.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

interface FrameTable {

    int[] frameIndices = {
        6, 2, 4, 0, 5, 6, 8, 10, 2, 10, 4
    };
}
