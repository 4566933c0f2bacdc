/*
 * Wraps one BitmapWrapper, built either from a pixel array or as an empty image of a given size,
 * and passes pixel reads and canvas requests through to it.
 */
package com.solsatra.android.GAND.GloftGC20.MCGwonderzoo;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;

public final class SpriteBatchHolder {

    /**
     * Cleared by GloftWZMR's reset list.
     */
    static boolean initialized;

    BitmapWrapper renderer;

    /**
     * Leaves renderer null; drawSprite and getSurface both dereference it, so renderer must be set
     * before either is called.
     */
    public SpriteBatchHolder() {
    }

    private SpriteBatchHolder(BitmapWrapper renderer) {
        this.renderer = renderer;
    }

    public static SpriteBatchHolder fromBuffer(int[] buffer, int width, int height, boolean hasAlpha) {
        return new SpriteBatchHolder(BitmapWrapper.createFromPixels(buffer, width, height, hasAlpha));
    }

    public static SpriteBatchHolder fromSize(int width, int height) {
        return new SpriteBatchHolder(BitmapWrapper.createEmpty(width, height));
    }

    /**
     * Passes every argument unchanged and in the same order to readPixels, with height before
     * width.
     */
    public final void drawSprite(int[] target, int targetStride, int targetX, int sourceX, int sourceY, int height, int width) {
        renderer.readPixels(target, targetStride, targetX, sourceX, sourceY, height, width);
    }

    public final CanvasPainter getSurface() {
        return renderer.getCanvas();
    }

}
