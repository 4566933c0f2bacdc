package com.solsatra.android.GAND.GloftGC20.MCGlittle_big_city_mobile;

import app.obrora.CanvasPainter;

class Sprite
{

    int animIndex;
    int animation;
    int blend;
    int drawX;
    int drawY;
    int frame;
    int frameIndex;
    int kind;
    static int[][] layouts;
    int offsetY;
    int pendingAnimation;
    Sprite2 renderer;
    Sprite2 spriteSheet;
    int turnIndex;
    int x;
    int y;
    static void drawAnimFrame(Sprite2 arg0, int arg1, int arg2, int arg3, int arg4) {}
    static void drawAnimFrameBlended(Sprite2 arg0, int arg1, int arg2, int arg3, int arg4) {}
    int frameCount() { return 0; }
    int getCurrentFrame() { return 0; }
    int getFirstWidth() { return 0; }
    boolean isFinished() { return false; }
    void paint() {}
    void render() {}
    void setAnimation(int arg0, int arg1) {}
    static void setOrigin(int arg0, int arg1) {}

    void update(long arg0) {}
}
