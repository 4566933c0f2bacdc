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
    static int releaseSprite(int arg0) { return 0; }
    static int requestSprite(int arg0) { return 0; }

    static int drawIcon(CanvasPainter arg0, int arg1, int arg2, int arg3) { return 0; }
}
