package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

/**
 * The overlay the map screen draws its route on. Written from its callers.
 */
class Painter {

    void resize(int a, int b, byte[] c, int d) {
    }

    int draw(int a, int b, int c, int d, int e, int f, int g, int h, int i) {
        return 0;
    }

    void handleDrag(int a, int b, int c, int d, int e) {
    }
}
