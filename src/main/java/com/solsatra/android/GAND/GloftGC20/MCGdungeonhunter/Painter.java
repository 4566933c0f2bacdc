package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

/**
 * The overlay the map screen draws its route on. Written from its callers.
 */
class Painter {

    void resize(int value, int value2, byte[] data, int value3) {
    }

    int draw(int value, int value2, int value3, int value4, int value5, int value6, int value7, int value8, int value9) {
        return 0;
    }

    void handleDrag(int value, int value2, int value3, int value4, int value5) {
    }
}
