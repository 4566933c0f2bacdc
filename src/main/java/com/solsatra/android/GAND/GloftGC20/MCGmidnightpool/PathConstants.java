package com.solsatra.android.GAND.GloftGC20.MCGmidnightpool;

interface PathConstants {
    /**
     * These bounds are in Q14: 4358144 is 266.0 and -6553600 is -400.0.
     */
    int X_HIGH = 4358144;
    int X_LOW = -6553600;
    int Y_HIGH = 4358144;
    int Y_LOW = -6553600;
    int SCALE_LOW = -6553600;
    /** The six pocket points (x, y, z in Q14) that tableSize builds; set before TABLE_SIZE. */
    int[][] POCKETS = new int[6][];
    int TABLE_SIZE = tableSize();

    static int tableSize() {
        int[][] basePoints = new int[][]{
                new int[]{1451069, -1353051, -1754626},
                new int[]{7173632, -1292635, -1754626},
                new int[]{1206333, -6621614, -1754626},
                new int[]{7590912, -6646701, -1754626},
                new int[]{1541181, -11834880, -1754626},
                new int[]{7256576, -11769344, -1754626}
        };
        int[][] offsetTable = new int[][]{
                new int[]{-6437, 0, 6358},
                new int[]{-6437, 0, -6679},
                new int[]{-6437, 0, 3763},
                new int[]{-6437, 0, -3860},
                new int[]{-6437, 0, 1502},
                new int[]{-6437, 0, -1834}
        };
        System.arraycopy(basePoints, 0, POCKETS, 0, basePoints.length);
        // offsetTable is never read; the result is always 2457600, which is 150.0 in Q14.
        return 2457600;
    }
}
