/*
 * Shares nine fixed int offsets as an interface constant table.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmidnightpool;

interface IndexTable {
    int[] OFFSETS = {20, 6, 36, 17, 3, 33, 24, 10, 40};
}
