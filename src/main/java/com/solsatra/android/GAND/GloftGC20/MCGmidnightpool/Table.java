package com.solsatra.android.GAND.GloftGC20.MCGmidnightpool;

/** The table centre, in Q14 world units; the stand-in GameState sets it with the table. */
final class Table {
    static int centerX;
    static int centerY;
}
