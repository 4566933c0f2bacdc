/*
 * Holds two constant tables: animTimings has 57 entries from 0 to 9, with a single 0, and
 * animLengths has 10 entries that sum to 33.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

interface AnimationTable {

    int[] animTimings = {
        2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 4, 4, 4, 4, 0, 2,
        9, 9, 9, 7, 3, 3, 2, 8, 8, 4, 4, 4, 5, 5, 5, 5,
        4, 4, 7, 3, 7, 4, 4, 4, 4, 4, 4, 4, 4, 4, 7, 6,
        4, 4, 4, 4, 4, 4, 4, 4
    };

    int[] animLengths = {
        1, 1, 2, 8, 4, 3, 3, 8, 2, 1
    };
}
