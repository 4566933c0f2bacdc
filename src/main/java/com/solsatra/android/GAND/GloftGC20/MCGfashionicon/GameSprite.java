/*
 * A sprite sheet as MapEntity and GameState use it; the lost sheets and their reader are gone, so
 * a frame is a solid rectangle placed from the point it is drawn at, in the colour its palette
 * gives it. An animation is a row of frame numbers, each shown for frameTime milliseconds.
 */
package com.solsatra.android.GAND.GloftGC20.MCGfashionicon;

import app.obrora.CanvasPainter;

final class GameSprite
{
    /**
     * Milliseconds each frame of an animation shows.
     */
    static final int frameTime = 150;

    /**
     * The palette in use, which paintFrame reads.
     */
    int paletteIndex;

    // {x, y, width, height} of each frame, from the point drawn at
    private int[][] frames;
    // One colour per frame in each palette
    private int[][] palettes;
    private int[][] anims;

    GameSprite(final int[][] aFrames, final int[][] aPalettes, final int[][] aAnims) {
        this.frames = aFrames;
        this.palettes = aPalettes;
        this.anims = aAnims;
    }

    /**
     * A negative palette keeps the one in use.
     */
    void setPalette(final int palette) {
        if (palette >= 0) {
            this.paletteIndex = palette;
        }
    }

    int getFrameWidth(final int frame) {
        return this.frames[frame][2];
    }

    int getFrameHeight(final int frame) {
        return this.frames[frame][3];
    }

    int getAnimFrameCount(final int anim) {
        return this.anims[anim].length;
    }

    /**
     * Draws the frame at x, y; the stand-in's frames are not flipped, so flags and the last two
     * arguments are unused.
     */
    void paintFrame(final CanvasPainter g, final int frame, final int x, final int y, final int flags, final int unusedA, final int unusedB) {
        final int[] rect = this.frames[frame];
        g.setColor(this.palettes[this.paletteIndex % this.palettes.length][frame]);
        g.fillRect(x + rect[0], y + rect[1], rect[2], rect[3]);
    }

    void paintAnimFrame(final CanvasPainter g, final int anim, final int animFrame, final int x, final int y) {
        this.paintFrame(g, this.anims[anim][animFrame], x, y, 0, 0, 0);
    }

    /**
     * Puts the frame's box at x, y as [left, top, right, bottom] into bounds.
     */
    void getFrameBounds(final int[] bounds, final int frame, final int x, final int y, final int flags) {
        final int[] rect = this.frames[frame];
        bounds[0] = x + rect[0];
        bounds[1] = y + rect[1];
        bounds[2] = x + rect[0] + rect[2];
        bounds[3] = y + rect[1] + rect[3];
    }

    /**
     * The stand-in's frames have nothing beyond their box, so this is getFrameBounds.
     */
    void getFrameBoundsEx(final int[] bounds, final int frame, final int x, final int y, final int flags, final boolean extended) {
        this.getFrameBounds(bounds, frame, x, y, flags);
    }

    void getAnimBounds(final int[] bounds, final int anim, final int animFrame, final int x, final int y, final int flags) {
        this.getFrameBounds(bounds, this.anims[anim][animFrame], x, y, flags);
    }

    void getAnimBoundsEx(final int[] bounds, final int anim, final int animFrame, final int x, final int y, final int flags) {
        this.getAnimBounds(bounds, anim, animFrame, x, y, flags);
    }
}
