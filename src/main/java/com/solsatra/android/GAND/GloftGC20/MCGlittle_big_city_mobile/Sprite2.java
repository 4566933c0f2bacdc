package com.solsatra.android.GAND.GloftGC20.MCGlittle_big_city_mobile;

import app.obrora.CanvasPainter;

class Sprite2
{

    int[] animFrameFlags;
    int[] animFrameOffsets;
    int frameFlags;
    int getAnimFrame(int arg0, int arg1) { return 0; }
    int getAnimFrameX(int arg0, int arg1) { return 0; }
    int getAnimFrameY(int arg0, int arg1) { return 0; }
    int getFrameHeight(int arg0) { return 0; }
    void getRect(int arg0, int arg1, int[] arg2) {}
    int getRectCount(int arg0) { return 0; }

    int palette;
    void drawString(CanvasPainter arg0, String arg1, int arg2, int arg3, int arg4) {}
    void getFrameBounds(int[] arg0, int arg1, int arg2, int arg3, int arg4, boolean arg5) {}
    void getFrameRect(int[] arg0, int arg1, int arg2, int arg3) {}
    int getOffsetX(int arg0, int arg1) { return 0; }
    int getOffsetY(int arg0, int arg1) { return 0; }
    void paintFrame(CanvasPainter arg0, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6) {}
    void paintFrameAlpha(CanvasPainter arg0, int arg1, int arg2, int arg3, int arg4, int arg5) {}
    void setPalette(int arg0) {}
    int frameWidth(int arg0) { return 0; }
}
