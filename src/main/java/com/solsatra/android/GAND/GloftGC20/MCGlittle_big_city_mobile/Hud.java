package com.solsatra.android.GAND.GloftGC20.MCGlittle_big_city_mobile;

import app.obrora.CanvasPainter;

class Hud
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
