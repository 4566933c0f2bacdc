/*
 * Wraps an Android Bitmap and records its width and height once, at construction. Static factories
 * build a wrapper by cropping another one, by decoding an asset stream or a byte range, from an
 * ARGB int array, or as a blank bitmap. getCanvas hands out a single CanvasPainter per wrapper and
 * reuses it on every call. Each call first rolls that canvas back to the save made by the call
 * before.
 */
package app.obrora;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.solsatra.android.wrapper.AppContext;

import java.io.IOException;
import java.io.InputStream;

public final class BitmapWrapper {
    /**
     * This field is public and not final. CanvasPainter.drawTransformedImage can swap in a new
     * bitmap, while width and height keep the values from construction.
     */
    public Bitmap mBitmap;
    public final int width;
    public final int height;
    private CanvasPainter canvasHolder;
    private int savedCanvasCount;
    /**
     * Read only when a bitmap is created, so changing it leaves existing wrappers as they are.
     */
    public static boolean useRgb565 = false;
    private static boolean defaultFlag = false;

    private BitmapWrapper(Bitmap b) {
        mBitmap = b;
        width = b.getWidth();
        height = b.getHeight();
    }

    public static BitmapWrapper crop(BitmapWrapper src, int x, int y, int w, int h) {
        Bitmap cropped = Bitmap.createBitmap(src.mBitmap, x, y, w, h, null, false);
        return new BitmapWrapper(cropped);
    }

    public static BitmapWrapper loadAsset(String path) {
        // The stream is closed in finally even when decoding throws. A decode that returns null
        // makes the constructor's getWidth call throw a NullPointerException.
        InputStream s = AppContext.getResourceAsStream(path);
        try {
            Bitmap b = BitmapFactory.decodeStream(s);
            return new BitmapWrapper(b);
        } finally {
            if (s != null) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public final boolean equals(Object o) {
        return super.equals(o);
    }

    /**
     * With useRgb565 off, the config is ARGB_8888 whether or not hasAlpha is set. With it on,
     * hasAlpha picks ARGB_4444 over RGB_565.
     */
    public static BitmapWrapper createFromPixels(int[] rgb, int w, int h, boolean hasAlpha) {
        Bitmap.Config cfg = Bitmap.Config.ARGB_8888;
        if (useRgb565) {
            cfg = Bitmap.Config.RGB_565;
            if (hasAlpha) cfg = Bitmap.Config.ARGB_4444;
        }
        Bitmap b = Bitmap.createBitmap(rgb, w, h, cfg);
        return new BitmapWrapper(b);
    }

    public static BitmapWrapper createEmpty(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, useRgb565 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888);
        return new BitmapWrapper(b);
    }

    /**
     * Needs a mutable bitmap, such as one from createEmpty. On a fresh canvas, save() returns 1;
     * the next call does restoreToCount(1) and then saves again, which drops any clip or transform
     * pushed in between. The painter's own clip and translation fields are not reset by this.
     */
    public final CanvasPainter getCanvas() {
        if (!mBitmap.isMutable()) throw new IllegalStateException();
        if (canvasHolder == null) {
            canvasHolder = new CanvasPainter(new Canvas(mBitmap));
        } else if (savedCanvasCount > 0) {
            canvasHolder.canvas.restoreToCount(savedCanvasCount);
        }
        savedCanvasCount = canvasHolder.canvas.save();
        return canvasHolder;
    }

    public static BitmapWrapper decodeBytes(byte[] data, int offset, int len) {
        Bitmap b = BitmapFactory.decodeByteArray(data, offset, len);
        return new BitmapWrapper(b);
    }

    public final int getHeight() { return height; }
    public final int getWidth() { return width; }

    public final void readPixels(int[] rgb, int offset, int scanlen, int x, int y, int w, int h) {
        mBitmap.getPixels(rgb, offset, scanlen, x, y, w, h);
    }
}
