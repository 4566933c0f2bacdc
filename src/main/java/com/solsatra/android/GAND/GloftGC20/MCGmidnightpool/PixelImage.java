/*
 * Wraps a BitmapWrapper, built either from an int pixel array with an alpha flag or empty at a
 * given size; drawPixels forwards its array, sizes and param to the wrapper's readPixels with zero
 * offsets.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmidnightpool;

import app.obrora.BitmapWrapper;

public final class PixelImage {
    public BitmapWrapper image;

    public PixelImage() {}

    PixelImage(BitmapWrapper image) {
        this.image = image;
    }

    public static PixelImage fromPixels(int[] pixels, int width, int height, boolean hasAlpha) {
        return new PixelImage(BitmapWrapper.createFromPixels(pixels, width, height, hasAlpha));
    }

    public static PixelImage createBlank(int width, int height) {
        return new PixelImage(BitmapWrapper.createEmpty(width, height));
    }

    public final void drawPixels(int[] data, int width, int height, int param) {
        image.readPixels(data, 0, width, 0, 0, height, param);
    }
}
