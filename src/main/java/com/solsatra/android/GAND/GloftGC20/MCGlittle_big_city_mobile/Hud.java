package com.solsatra.android.GAND.GloftGC20.MCGlittle_big_city_mobile;

import app.obrora.CanvasPainter;

/**
 * Stands in for the lost HUD class: only the members the folder calls; it draws nothing of its own.
 */
final class Hud
{
    static int[] counterA;
    static int[] counterB;
    static int[] drawOffsets;
    static int[] frameDelays;
    static int[] frameSpeeds;
    static int pendingTarget;

    static int releaseSprite(int value) {
        return 0;
    }

    static int requestSprite(int value) {
        return 0;
    }

    static int drawIcon(CanvasPainter graphics, int value, int alpha, int value2) {
        return 0;
    }
}
