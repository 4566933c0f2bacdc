package com.solsatra.android.GAND.GloftGC20.MCGbubble;

/**
 * emptyInts and emptyIntsAlt are separate arrays, so == between them is false.
 */
interface EmptyTables {

    // Empty tables
    final static int[] emptyInts = {}; // Empty integer table

    final static int[] fourThree = {4, 3}; 
    final static int[] twoOne = {2, 1}; 

    final static int[] emptyIntsAlt = {}; // Empty integer table

    final static int[] zeroArray = {0};
}
