package com.solsatra.android.GAND.GloftGC20.MCGnova;

/** Music of each level, by level number: sound 0 for all, the list itself is lost. */
final class LevelData {

    static int[] musicIds = new int[16];
}
