package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

import app.obrora.CanvasPainter;

/**
 * The view offsets of the map. Written from its callers: the map does not scroll on its own, and
 * setTranslation moves a painter's origin to the given point.
 */
class World {
    static int getScrollX() {
        return 0;
    }

    static int getScrollY() {
        return 0;
    }

    static void setTranslation(CanvasPainter painter, int x, int y, int layer) {
        painter.translate(x - painter.getTranslateX(), y - painter.getTranslateY());
    }
}
