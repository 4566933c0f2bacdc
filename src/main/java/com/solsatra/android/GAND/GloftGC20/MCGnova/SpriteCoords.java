/*
 * Holds one table of 27 ints, which divides evenly into nine groups of three.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

interface SpriteCoords {

    int[] spriteCoordData = {
        194, 34, 386, 199, 34, 395, 163, 43, 431, 216, 140, 318, 415, 33, 367, 309, 44, 463, 387, 18, 167, 181,
        59, 225, 482, 74, 772
    };
}
