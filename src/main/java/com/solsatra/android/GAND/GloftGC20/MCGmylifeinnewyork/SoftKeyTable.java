/*
 * Declares shared code tables as interface fields, so each is public static final. The four Copy
 * fields refer to the same array objects as keyPairA to keyPairD, and initialized is set by
 * calling initialize once when the interface is initialized.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmylifeinnewyork;

interface SoftKeyTable {

    int[] keyPairA = {1, 8};
    int[] keyPairB = {2, 14};
    int[] keyPairC = {3, 10};
    int[] keyPairD = {4, 12};
    int[] keyPairE = {5, 11};
    int[] keyPairACopy = keyPairA;
    int[] keyPairBCopy = keyPairB;
    int[] keyPairCCopy = keyPairC;
    int[] keyPairDCopy = keyPairD;
    /**
     * Holds the pairs of keyPairA to keyPairD, followed by 7, 9 and 13, 15 rather than the values
     * of keyPairE.
     */
    int[] allKeyCodes = {
        1, 8,
        2, 14,
        3, 10,
        4, 12,
        7, 9,
        13, 15
    };
    int[] keyPairExtra = {5, 11, 18};

    boolean initialized = initialize();

    static boolean initialize() {
        // The arrays are built but never used
        int[] primaryKeys = {6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
        int[] secondaryKeys = {6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 5, 3, 4, 1, 2, 16, 17, 18, 19};
        return true;
    }
}
