package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

import app.obrora.CanvasPainter;

/**
 * The view offsets of the map. Written from its callers.
 */
class World {
    static int[] directionOffsets;

    static int getScrollX() {
        return 0;
    }

    static int getScrollY() {
        return 0;
    }

    static void setTranslation(CanvasPainter a, int b, int c, int d) {
    }
}
