/*
 * Keeps a state table in arrays declared as interface constants. The array references are final,
 * but their elements can still be written, and every implementer shares the same objects.
 * stateNext and stateMask have 92 entries each, matching stateCount, so an index that is valid for
 * one is valid for the other. stateCount is computed once by initStateCount when the interface is
 * initialized.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

interface StateMachineTable {

    int stateCount = initStateCount();

    static int initStateCount() {
        return 92;
    }

    /**
     * Each entry is -1 or a value from 0 to 65, so every non-negative entry is a valid index into
     * the 92-entry arrays.
     */
    short[] stateNext = {
        0, 2,     -1, -1,    -1, 3,      26, 34,    -1, 4,
        -1, 1,    12, 6,     7, -1,      41, -1,    -1, -1,
        -1, 11,   15, 14,    18, 19,     1, 21,     12, 22,
        24, 23,   25, 26,    20, 21,     1, 1,      27, 12,
        27, 27,   26, 28,    29, 32,     33, -1,    35, -1,
        37, 36,   38, 36,    39, 1,      43, -1,    44, 45,
        40, 35,   33, 1,     47, 48,     49, 26,    26, 53,
        25, 50,   52, 54,    55, 56,     -1, 0,     58, 57,
        59, 59,   27, 60,    61, 63,     64, 65,    -1, -1,
        -1, -1
    };

    /**
     * The masks take only the values 16, 48, 62, 80, 112, 126 and 128. 128 is a bit of its own,
     * and every other value contains bit 16; for example, 62 & 16 = 16 and 80 & 16 = 16.
     */
    short[] stateMask = {
        128, 126,   16, 16,    128, 128,   62, 62,    128, 16,
        128, 62,    16, 62,    62, 128,    128, 16,   128, 62,
        128, 80,    128, 128,  112, 128,   62, 62,    80, 62,
        62, 48,     128, 62,   128, 62,    128, 62,   62, 128,
        112, 62,    62, 62,    126, 62,    62, 16,    126, 128,
        128, 128,   128, 128,  128, 128,   62, 128,   128, 62,
        128, 128,   128, 62,   16, 62,     128, 128,  62, 62,
        128, 62,    128, 16,   62, 128,    128, 16,   128, 16,
        62, 128,    62, 62,    128, 62,    80, 128,   128, 128,
        128, 128
    };

    /**
     * Has 174 entries, three times 58 and the same length as baseOffsets, with values from -14 to
     * 84.
     */
    int[] stateActions = {
        2, 0,   1, 3,      0, 1,      5, 0,      1, 8,
        1, 1,   0, 59,     7, 10,     0, 2,      12, 0,
        2, 1,   0, 1,      13, 3,     1, 9,      4, 8,
        14, 7,  1, 29,     4, 0,      31, 20,    5, 30,
        5, 0,   32, 5,     0, 36,     2, 0,      38, 7,
        1, -10, 7, 0,      33, 10,    0, 43,     0, 2,
        42, 10, 0, 27,     0, 1,      45, 4,     0, 46,
        1, 0,   7, 4,      2, 53,     4, 0,      54, 2,
        4, -12, 8, 0,      -3, 0,     1, -8,     8, 0,
        57, 0,  1, 56,     13, 4,     17, 0,     0, 49,
        1, 0,   63, 20,    0, 68,     3, 0,      66, 10,
        0, 69,  9, 0,      71, 2,     3, 59,     2, 1,
        61, 8,  0, 72,     2, 0,      62, 7,     0, -13,
        6, 0,   44, 1,     0, 55,     2, 0,      -2, 8,
        0, -11, 8, 0,      78, 11,    3, -14,    6, 1,
        80, 1,  3, 81,     9, 1,      83, 6,     1, 84,
        2, 0,   82, 4,     1, 48,     3, 0,      77, 5,
        0, 74,  1, 0
    };

    /**
     * Has 16 rows of different lengths, indexed 0 to 15 like groupMembers. Rows 0, 1 and 8 are
     * empty, so reading their element 0 throws ArrayIndexOutOfBoundsException.
     */
    int[][] stateArgs = {
        {},  {},

        { 11, 1, 26, 27, 29, -9, 30, 35, 36, 37, 45, 46, 7, 5,
          54, 55, 56, 59, 61, 62, 63, 65, 66, 69, 71, 68, -14,
          80, 81, 83, -12 },

        { 0 },

        { 6, 16, 13, 7, 64, 67, 68, 74, 75 },

        { 6, 46, 9, 73 },

        { 13, 9, -11, 40, 57, 58, 56, 51, 71, 59, 75, 65, 84, 82, 38 },

        { 13, 9, 56, 75, 84 },

        {},
        { 0, 11, 26, 27, 29, -9, 30, 35, 36, 37, 43, 45, 46, 7,
          54, 56, 55, 59, 63, 65, 66, 71, 62, 78, -14, 58, 80, 81, 83, 85, 24 },

        { 0, 17, 63, 78, -14, -8, 70, -2 },

        { 11, 27, 29, -9, 35, 36, 37, 43, 45, 5,
          54, 56, 59, 55, 63, 65, 66, 71, 83, 73, 24 },

        { 36, 0, 11, 64 },

        { 55, -12 },

        { 11, 36, 37, 63 },

        { -14, 61, 70, 48, 82, 63, -2, 87, 12 }
    };

    /**
     * Has 30 entries, the same length as groupSizes. Each entry is from 0 to 3, half of them are
     * 0, and they sum to 24.
     */
    int[] stateArgCounts = {
        1, 2,  0, 2,   0, 2,   0, 1,   0, 1,
        0, 1,  0, 1,   0, 1,   2, 0,   2, 0,
        2, 0,  1, 0,   3, 0,   2, 0,   0, 0
    };

    /*
     * Tables buildOffsetTables reads whose contents are lost: 58 (state, x base, y base) triples,
     * the member states of groups 1 to 15, and an (x, y) size per group. Left empty, every state
     * gets base 0 and no group.
     */
    int[] baseOffsets = new int[174];
    /**
     * new int[16][0] creates 16 separate empty rows rather than null ones, so a row's length reads
     * as 0 and does not throw NullPointerException.
     */
    int[][] groupMembers = new int[16][0];
    int[] groupSizes = new int[30];
}
