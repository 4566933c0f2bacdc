package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

/**
 * The sound bank the load steps fill and the menus play. Written from its callers.
 */
class SoundPlayer {

    static void stopAll() {
    }

    static void play(int value) {
    }

    static void load(String text, int value) {
    }
}
