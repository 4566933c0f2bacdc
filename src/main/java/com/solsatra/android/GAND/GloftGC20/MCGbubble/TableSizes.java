package com.solsatra.android.GAND.GloftGC20.MCGbubble;

/**
 * tableLength is GameEngine.tables[11].length minus two, read once at initialisation.
 */
interface TableSizes {

    // Table sizes
    final static int tableLength = (GameEngine.tables[11].length) - 2; // Table length
}
