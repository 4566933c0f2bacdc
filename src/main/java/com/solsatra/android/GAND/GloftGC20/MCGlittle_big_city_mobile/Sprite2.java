package com.solsatra.android.GAND.GloftGC20.MCGlittle_big_city_mobile;

import app.obrora.CanvasPainter;

/**
 * Stands in for the lost sheet class (frames, modules, palettes, fonts): every frame is one plain
 * solid box of the sheet's size and colour, drawn where the callers ask.
 */
class Sprite2
{
    int width;
    int height;
    int color;

    Sprite2() {
    }

    Sprite2(final int width, final int height, final int color) {
        this.width = width;
        this.height = height;
        this.color = color;
    }

    int[] animFrameFlags;
    int[] animFrameOffsets;
    int frameFlags;
    int getAnimFrame(final int anim, final int frame) {
        return 0;
    }

    int getAnimFrameX(final int anim, final int frame) {
        return 0;
    }

    int getAnimFrameY(final int anim, final int frame) {
        return 0;
    }

    int getFrameHeight(final int frame) {
        return this.height;
    }
    void getRect(final int value, final int index, final int[] rect) {
    }

    int getRectCount(final int value) {
        return 0;
    }

    int palette;
    void drawString(final CanvasPainter g, final String text, final int x, final int y, final int anchor) {
        g.setColor(this.color);
        g.drawString(text, x, y, anchor);
    }
    void getFrameBounds(final int[] bounds, final int frameId, final int value, final int value2, final int frameFlags, final boolean flag) {
    }

    void getFrameRect(final int[] rect, final int module, final int drawX, final int drawY) {
    }

    int getOffsetX(final int animation, final int frame) {
        return 0;
    }

    int getOffsetY(final int animation, final int frame) {
        return 0;
    }

    void paintFrame(final CanvasPainter g, final int frame, final int x, final int y, final int flags, final int dx, final int dy) {
        g.setColor(this.color);
        g.fillRect(x, y, this.width, this.height);
        g.setColor(0);
        g.drawRectOutline(x, y, this.width - 1, this.height - 1);
    }
    void paintFrameAlpha(final CanvasPainter g, final int frame, final int x, final int y, final int flags, final int alpha) {
        paintFrame(g, frame, x, y, flags, 0, 0);
    }
    void setPalette(final int value) {
    }

    int frameWidth(final int frame) {
        return this.width;
    }
}
