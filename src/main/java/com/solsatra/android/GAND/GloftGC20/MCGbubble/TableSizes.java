package com.solsatra.android.GAND.GloftGC20.MCGbubble;

/**
 * tableLength is GameWorld.tables[11].length minus two, read once at initialisation.
 */
interface TableSizes {

    // Table sizes
    final static int tableLength = (GameWorld.tables[11].length) - 2; // Table length
}
