package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

/**
 * The draw-list manager the load steps set up. Written from its callers; nothing they call
 * fixes what it draws, so its steps are plain bodies.
 */
class Display {

    static void init(int value, int value2) {
    }

    static void reset() {
    }

    static void prepare() {
    }

    static void start() {
    }
}
