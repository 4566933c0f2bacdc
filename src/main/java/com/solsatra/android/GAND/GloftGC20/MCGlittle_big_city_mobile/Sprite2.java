package com.solsatra.android.GAND.GloftGC20.MCGlittle_big_city_mobile;

import app.obrora.CanvasPainter;

/**
 * Stands in for the lost sheet class (frames, modules, animations, palettes, fonts): every frame
 * is one plain solid box of the sheet's size and colour, drawn where the callers ask, and every
 * animation shows that one frame. It keeps the members the folder calls.
 */
class Sprite2
{
    int width;
    int height;
    int color;
    // Per animation, its first entry in animFrameFlags; one frame each
    int[] animFrameOffsets = new int[64];
    int[] animFrameFlags = new int[1];
    int frameFlags;
    int palette;

    Sprite2() {
    }

    Sprite2(final int width, final int height, final int color) {
        this.width = width;
        this.height = height;
        this.color = color;
    }

    int getAnimFrame(final int anim, final int frame) {
        return 0;
    }

    int getAnimFrameX(final int anim, final int frame) {
        return 0;
    }

    int getAnimFrameY(final int anim, final int frame) {
        return 0;
    }

    int getOffsetX(final int anim, final int frame) {
        return 0;
    }

    int getOffsetY(final int anim, final int frame) {
        return 0;
    }

    int frameWidth(final int frame) {
        return this.width;
    }

    int getFrameHeight(final int frame) {
        return this.height;
    }

    int getRectCount(final int frame) {
        return 1;
    }

    /**
     * The frame's touch rect as x, y, width and height.
     */
    void getRect(final int frame, final int index, final int[] rect) {
        rect[0] = 0;
        rect[1] = 0;
        rect[2] = this.width;
        rect[3] = this.height;
    }

    /**
     * The frame's box at x, y as left, top, right and bottom.
     */
    void getFrameBounds(final int[] bounds, final int frame, final int x, final int y, final int flags, final boolean flag) {
        bounds[0] = x;
        bounds[1] = y;
        bounds[2] = x + this.width;
        bounds[3] = y + this.height;
    }

    void getFrameRect(final int[] rect, final int module, final int x, final int y) {
        getFrameBounds(rect, 0, x, y, 0, false);
    }

    void setPalette(final int palette) {
        this.palette = palette;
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

    /**
     * A font sheet draws text in its colour.
     */
    void drawString(final CanvasPainter g, final String text, final int x, final int y, final int anchor) {
        g.setColor(this.color);
        g.drawString(text, x, y, anchor);
    }
}
