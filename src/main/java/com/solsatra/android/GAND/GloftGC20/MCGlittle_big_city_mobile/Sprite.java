package com.solsatra.android.GAND.GloftGC20.MCGlittle_big_city_mobile;

import app.obrora.CanvasPainter;

/**
 * Stands in for the lost animated sprite class: it draws its renderer's plain box where it was
 * placed, and its origin is the camera that setOrigin sets.
 */
class Sprite
{
    private static int originX;
    private static int originY;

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
    static void drawAnimFrame(final Sprite2 sheet, final int frame, final int x, final int y, final int flags) {
        sheet.paintFrame(GameEngine.graphics, frame, x - originX, y - originY, flags, 0, 0);
    }
    static void drawAnimFrameBlended(final Sprite2 sheet, final int frame, final int x, final int y, final int flags) {
        sheet.paintFrameAlpha(GameEngine.graphics, frame, x - originX, y - originY, flags, GameEngine.effectParams[13][1]);
    }
    int frameCount() {
        return 0;
    }

    int getCurrentFrame() {
        return 0;
    }

    int getFirstWidth() {
        return 0;
    }

    boolean isFinished() {
        return true;
    }
    void paint() {
    }

    void render() {
        this.renderer.paintFrame(GameEngine.graphics, this.frame, this.kind, this.offsetY, 0, 0, 0);
    }
    void setAnimation(final int value, final int value2) {
    }

    static void setOrigin(final int x, final int y) {
        originX = x;
        originY = y;
    }

    void update(final long animTimer) {
    }
}
