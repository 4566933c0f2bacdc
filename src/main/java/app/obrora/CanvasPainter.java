/*
 * Draws shapes, text and images with integer coordinates onto an Android Canvas, using one shared
 * Paint. configurePaint resets that Paint's style and anti-aliasing on each draw, and the current
 * color is also kept apart as 24-bit RGB. Clip and translation are tracked in fields next to the
 * canvas. setClipRegion keeps a single canvas save for the clip and replaces it on each call,
 * while translate unwinds to that save, moves the origin and reapplies the clip. Anchor arguments
 * are bit flags: 1 centres horizontally, 8 aligns right, 2 centres vertically, and 32 aligns the
 * bottom, or the baseline for text.
 */
package app.obrora;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;

public final class CanvasPainter {
    /**
     * The no-argument constructor leaves this null, so it must be assigned before anything is
     * drawn.
     */
    public Canvas canvas;
    private Paint paint;
    private int clipWidth;
    private int clipHeight;
    private int clipX;
    private int clipY;
    private RectF rectScratch;
    private Path pathScratch;
    /**
     * Holds RGB only; the alpha that actually draws lives in paint.
     */
    private int color;
    private TextStyle paintConfig;
    /**
     * -1 means no clip save has been made yet, and every restore is guarded by a check that it is
     * above 0.
     */
    private int savedClipCount = -1;
    private int translateX = 0;
    private int translateY = 0;

    public CanvasPainter() {
        init();
    }

    public CanvasPainter(Canvas c) {
        canvas = c;
        clipWidth = c.getWidth();
        clipHeight = c.getHeight();
        c.getWidth();
        c.getHeight();
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setDither(false);
        paint.setStrokeWidth(1.0f);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paintConfig = TextStyle.getInstance();
        rectScratch = new RectF();
        pathScratch = new Path();
    }

    /**
     * Style 1 gives STROKE and any other value gives FILL. Only style and anti-aliasing change
     * here, so the color, text settings and text alignment set earlier on the shared paint carry
     * into every draw.
     */
    private Paint configurePaint(int style) {
        Paint p = paint;
        p.setAntiAlias(true);
        p.setStyle(style == 1 ? Paint.Style.STROKE : Paint.Style.FILL);
        return p;
    }

    public static int identity(int x) { return x; }

    /**
     * Canvas measures angles clockwise from 3 o'clock, so the start is mirrored and the sweep
     * negated to run counter-clockwise. For example, start 90 and sweep 90 give 270 and -90, which
     * covers the top-left quadrant. useCenter set to true fills a pie slice; strokeArc passes
     * false and draws only the curve.
     */
    public final void fillArc(int x, int y, int w, int h, int start, int sweep) {
        Paint p = configurePaint(0);
        RectF r = new RectF(x, y, x + w, y + h);
        canvas.drawArc(r, 360 - start, -sweep, true, p);
    }

    public final void strokeArc(int x, int y, int w, int h, int a, int b) {
        Paint p = configurePaint(1);
        RectF r = new RectF(x, y, x + w, y + h);
        canvas.drawArc(r, 360 - a, -b, false, p);
    }

    public final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        // The scratch path is reset and reused, and the fill closes the open three-point contour
        // on its own.
        Path tmp = pathScratch;
        tmp.reset();
        tmp.moveTo(x1, y1);
        tmp.lineTo(x2, y2);
        tmp.lineTo(x3, y3);
        canvas.drawPath(tmp, configurePaint(0));
    }

    public final void fillRoundRect(int x, int y, int w, int h, int r, int g) {
        RectF rc = rectScratch;
        // The half-pixel offset lines the edges up with pixel centres. The arc sizes are halved
        // into radii, so r of 10 gives a corner radius of 5.
        rc.set(x + 0.5f, y + 0.5f, x + w + 0.5f, y + h + 0.5f);
        canvas.drawRoundRect(rc, r * 0.5f, g * 0.5f, configurePaint(0));
    }

    public final void strokeRoundRect(int x, int y, int w, int h, int r, int g) {
        RectF rc = rectScratch;
        rc.set(x + 0.5f, y + 0.5f, x + w + 0.5f, y + h + 0.5f);
        canvas.drawRoundRect(rc, r * 0.5f, g * 0.5f, configurePaint(1));
    }

    public final TextStyle getPaintConfig() { return paintConfig; }
    public final int getTranslateX() { return translateX; }
    public final int getTranslateY() { return translateY; }
    public final int getClipHeight() { return clipHeight; }
    public final int getClipWidth() { return clipWidth; }
    public final int getClipX() { return clipX; }
    public final int getClipY() { return clipY; }

    public final void setPaintConfig(TextStyle ps) {
        // A null argument falls back to the shared TextStyle instance, which then applies itself
        // to the shared paint.
        if (ps == null) ps = TextStyle.getInstance();
        paintConfig = ps;
        ps.applyStyle(paint);
    }

    public final void drawImage(BitmapWrapper img, int x, int y, int anchor) {
        Paint p = configurePaint(0);
        // Each set flag shifts the bitmap's full size. For example, w 20 with anchor 1 gives x
        // minus 10. If both 8 and 1 are set, both shifts apply.
        int w = img.width, h = img.height;
        if ((anchor & 8) != 0) x -= w;
        if ((anchor & 32) != 0) y -= h;
        if ((anchor & 2) != 0) y -= h >> 1;
        if ((anchor & 1) != 0) x -= w >> 1;
        canvas.drawBitmap(img.mBitmap, x, y, p);
    }

    public final void drawRgb(int[] rgb, int srcX, int scanlen, int x, int y, int w, int h, boolean alpha) {
        Paint p = configurePaint(0);
        // When the row stride is smaller in magnitude than the width, the method returns without
        // drawing anything.
        if (Math.abs(scanlen) < w) {
            new StringBuilder("DRAWRGB ERROR: ").append(srcX).append(" ").append(scanlen).append(" ").append(x).append(" ")
                    .append(y).append(" ").append(w).append(" ").append(h).append(" ").append(alpha);
            return;
        }
        canvas.drawBitmap(rgb, srcX, scanlen, x, y, w, h, alpha, p);
    }

    public final void drawLine(int x1, int y1, int x2, int y2) {
        // A zero-length line becomes a 1x1 fill.
        if (x1 == x2 && y1 == y2) {
            fillRect(x1, y1, 1, 1);
        } else {
            Paint p = configurePaint(1);
            // After this swap, the line is always drawn from the endpoint with the smaller y. For
            // example, (0,10)-(5,0) is drawn from (5,0). The half-pixel offset centres the 1-pixel
            // stroke on pixels.
            if (y1 <= y2) {
                int t;
                t = y1; y1 = y2; y2 = t;
                t = x1; x1 = x2; x2 = t;
            }
            canvas.drawLine(x2 + 0.5f, y2 + 0.5f, x1 + 0.5f, y1 + 0.5f, p);
        }
    }

    public final void drawRectOutline(int x, int y, int w, int h) {
        // The first test is true if either size is negative, and the second only if both are zero.
        // The stroked rectangle covers w+1 by h+1 pixels, because its edges sit on the centres of
        // pixels x through x+w.
        if ((w | h) < 0) return;
        if ((w | h) == 0) fillRect(x, y, 1, 1);
        else if (w == 0) drawLine(x, y, x, y + h);
        else if (h == 0) drawLine(x, y, x + w, y);
        else canvas.drawRect(x + 0.5f, y + 0.5f, x + w + 0.5f, y + h + 0.5f, configurePaint(1));
    }

    public final void fillRect(int x, int y, int w, int h) {
        // There is no half-pixel offset here, so exactly w by h pixels are filled.
        canvas.drawRect(x, y, x + w, y + h, configurePaint(0));
    }

    public final void setClipRegion(int x, int y, int w, int h) {
        try {
            // A negative origin trims the size. For example, x -5 with w 20 gives x 0 and w 15.
            if (x < 0) { w += x; x = 0; }
            if (y < 0) { h += y; y = 0; }
            clipX = x;
            clipY = y;
            clipWidth = w;
            clipHeight = h;
            try {
                // Restoring the previous clip save before saving again makes each clip replace the
                // last one instead of nesting. Any transform made after that save is discarded
                // too.
                if (savedClipCount > 0) canvas.restoreToCount(savedClipCount);
            } catch (Exception e) {}
            savedClipCount = canvas.save();
            // Below API 26 the clip replaces the canvas clip. From 26 on, it intersects with
            // whatever clip the restored state already holds. Exceptions are swallowed after the
            // fields have already been updated.
            if (Build.VERSION.SDK_INT < 26) {
                canvas.clipRect(clipX, clipY, clipX + clipWidth, clipY + clipHeight, Region.Op.REPLACE);
            } else {
                canvas.clipRect(clipX, clipY, clipX + clipWidth, clipY + clipHeight);
            }
        } catch (Exception e) { e.getMessage(); }
    }

    public final void intersectClip(int x, int y, int w, int h) {
        // A negative width or height collapses the clip to empty.
        if ((w | h) < 0) { w = 0; h = 0; }
        // This clip is pushed on the current state, so a later setClipRegion that restores its
        // clip save drops it. The fields are read back from the clip bounds in the canvas's
        // current coordinates.
        canvas.clipRect(x, y, x + w, y + h);
        clipX = canvas.getClipBounds().left;
        clipY = canvas.getClipBounds().top;
        clipWidth = canvas.getClipBounds().right - clipX;
        clipHeight = canvas.getClipBounds().bottom - clipY;
    }

    private static boolean useRotationPath = true;

    public final void drawTransformedImage(BitmapWrapper img, int sx, int sy, int w, int h, int mode, int dx, int dy, int anchor) {
        if (w <= 0 || h <= 0) return;
        if (useRotationPath) {
            if (mode != 0) canvas.save();
            // For modes above 3 the drawn footprint is h wide and w tall, so the anchor uses the
            // swapped sizes.
            if (mode <= 3) {
                if ((anchor & 1) != 0) dx -= w >> 1;
                else if ((anchor & 8) != 0) dx -= w;
                if ((anchor & 2) != 0) dy -= h >> 1;
                else if ((anchor & 32) != 0) dy -= h;
            } else {
                // modes above 3 swap width and height
                if ((anchor & 1) != 0) dx -= h >> 1;
                else if ((anchor & 8) != 0) dx -= h;
                if ((anchor & 2) != 0) dy -= w >> 1;
                else if ((anchor & 32) != 0) dy -= w;
            }
            // Each transform pivots about a point of the anchored box, and dx and dy are moved so
            // the bitmap lands back inside it. For mode 2, mirroring about x = dx+w maps a drawing
            // at dx+w..dx+2w onto dx..dx+w. Mode 1 mirrors vertically, 3 turns 180 degrees, and 4
            // to 7 are quarter turns, with 4 and 7 also mirrored.
            if (mode == 1) { canvas.scale(1, -1, dx, dy + h); dy += h; }
            else if (mode == 2) { canvas.scale(-1, 1, dx + w, dy); dx += w; }
            else if (mode == 3) { canvas.rotate(180, dx + w, dy + h); dy += h; dx += w; }
            else if (mode == 6) { canvas.rotate(-90, dx, dy + w); dy += w; }
            else if (mode == 5) { canvas.rotate(90, dx + h, dy); dx += h; }
            else if (mode == 7) { canvas.rotate(90, dx + h, dy + w); canvas.scale(-1, 1, dx + h, dy + w); dx += h; dy += w; }
            else if (mode == 4) { canvas.rotate(-90, dx, dy); canvas.scale(-1, 1, dx, dy); }
            // No paint is passed on this path, so the current color and alpha have no effect on
            // the image.
            if (w == img.width && h == img.height) {
                canvas.drawBitmap(img.mBitmap, dx, dy, null);
            } else {
                canvas.save();
                // In transformed space, clipping to w by h at (dx, dy) and drawing at (dx-sx,
                // dy-sy) shows only the source region that starts at (sx, sy).
                canvas.clipRect(dx, dy, dx + w, dy + h, Region.Op.INTERSECT);
                canvas.drawBitmap(img.mBitmap, dx - sx, dy - sy, null);
                canvas.restore();
            }
            if (mode != 0) canvas.restore();
        } else {
            int adjX = dx, adjY = dy;
            if ((anchor & 8) != 0) adjX = dx - w;
            if ((anchor & 32) != 0) adjY = dy - h;
            if ((anchor & 2) != 0) adjY -= h >> 1;
            if ((anchor & 1) != 0) adjX -= w >> 1;
            if (mode != 0) canvas.save();
            Paint paint = configurePaint(0);
            int[] rgbBuf = null;
            boolean flipped = false;
            canvas.save();
            if (mode == 2 || mode == 1 || mode == 4 || mode == 7) {
                // mirror the pixels horizontally; the originals are put back after drawing
                flipped = true;
                rgbBuf = new int[w * h];
                // Only the top-left w by h block of the bitmap is read, mirrored row by row and
                // written back.
                img.mBitmap.getPixels(rgbBuf, 0, w, 0, 0, w, h);
                // setPixels needs a mutable bitmap, so an immutable one is replaced by a blank w
                // by h bitmap with the same config. The wrapper keeps this replacement, and the
                // saved pixels are written into it after drawing.
                if (!img.mBitmap.isMutable()) img.mBitmap = Bitmap.createBitmap(w, h, img.mBitmap.getConfig());
                int[] flipBuf = new int[rgbBuf.length];
                for (int row = 0; row < h; row++)
                    for (int col = 0; col < w; col++)
                        flipBuf[row * w + col] = rgbBuf[row * w + w - col - 1];
                img.mBitmap.setPixels(flipBuf, 0, w, 0, 0, w, h);
            }
            Rect src, dst;
            if (mode == 0) { src = new Rect(sx, sy, sx + w, sy + h); dst = new Rect(adjX, adjY, adjX + w, adjY + h); }
            else if (mode == 1) { src = new Rect(w - w - sx, sy, w - w - sx + w, sy + h); dst = new Rect(adjX - w, adjY + h, adjX + w - w, adjY + h + h); canvas.rotate(180, adjX, adjY + h); }
            else if (mode == 2) { src = new Rect(w - w - sx, sy, w - w - sx + w, sy + h); dst = new Rect(adjX, adjY, adjX + w, adjY + h); }
            else if (mode == 3) { src = new Rect(sx, sy, sx + w, sy + h); dst = new Rect(adjX - w, adjY + h, adjX, adjY + h + h); canvas.rotate(180, adjX, adjY + h); }
            else if (mode == 4) { src = new Rect(w - w - sx, sy, w - w - sx + w, sy + h); dst = new Rect(adjX - w, adjY, adjX + w - w, adjY + h); canvas.rotate(-90, adjX, adjY); }
            else if (mode == 5) { src = new Rect(sx, sy, sx + w, sy + h); dst = new Rect(adjX - h, adjY, adjX + w - h, adjY + h); canvas.rotate(90, adjX, adjY + h); }
            else if (mode == 6) { src = new Rect(sx, sy, sx + w, sy + h); dst = new Rect(adjX - w, adjY, adjX + w - w, adjY + h); canvas.rotate(-90, adjX, adjY); }
            else if (mode == 7) { src = new Rect(w - w - sx, sy, w - w - sx + w, sy + h); dst = new Rect(adjX - h, adjY, adjX + w - h, adjY + h); canvas.rotate(90, adjX, adjY + h); }
            else { src = new Rect(sx, sy, sx + w, sy + h); dst = new Rect(adjX, adjY, adjX + w, adjY + h); }
            canvas.drawBitmap(img.mBitmap, src, dst, paint);
            if (flipped) img.mBitmap.setPixels(rgbBuf, 0, w, 0, 0, w, h);
            canvas.restore();
        }
    }

    public final void setColorRgb(int r, int g, int b) {
        // Rejects any component outside 0..255. For example, g 256 gives 1 after the shift, and r
        // -1 keeps its sign bit, so both throw. The paint is always made opaque.
        if (((r | g | b) >> 8) != 0) throw new IllegalArgumentException();
        color = r << 16 | g << 8 | b;
        paint.setColor(0xFF000000 | color);
    }

    public final void drawString(String text, int x, int y, int anchor) {
        int len = text.length();
        // With no vertical flag the default is top (16), and with no horizontal flag the default
        // is left (4).
        if ((anchor & 16) == 0 && (anchor & 32) == 0 && (anchor & 2) == 0) anchor |= 16;
        if ((anchor & 4) == 0 && (anchor & 1) == 0 && (anchor & 8) == 0) anchor |= 4;
        if ((anchor & 4) != 0) paint.setTextAlign(Paint.Align.LEFT);
        else if ((anchor & 8) != 0) paint.setTextAlign(Paint.Align.RIGHT);
        else if ((anchor & 1) != 0) paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so with ascent -12 and y 0, top puts the baseline at 12 and vertical
        // centre puts it at 6. Flag 32 leaves y as the baseline.
        if ((anchor & 16) != 0) y = (int)(y - paint.ascent());
        else if ((anchor & 2) != 0) { float s = paint.ascent(); y = (int)(y - s / 2.0f); }
        canvas.drawText(text, 0, len, x, y, configurePaint(0));
    }

    public final int getColor() { return color; }

    public final void setColor(int c) {
        // The alpha byte is dropped and the paint is forced opaque.
        color = c & 0xFFFFFF;
        paint.setColor(0xFF000000 | color);
    }

    /**
     * Keeps the alpha of c, so later shapes are drawn translucent; getColor still gives the RGB
     * part.
     */
    public final void setColorArgb(int c) {
        color = c & 0xFFFFFF;
        paint.setColor(c);
    }

    public final void translate(int dx, int dy) {
        boolean clipped = false;
        try {
            // This unwinds to the clip save even when the offset is zero, so the translation
            // lands under it and outlives later clip changes.
            clipped = savedClipCount > 0 && canvas.getSaveCount() > savedClipCount;
            if (clipped) canvas.restoreToCount(savedClipCount);
        } catch (Exception e) {}
        if ((dx | dy) != 0) {
            translateX += dx;
            translateY += dy;
            canvas.translate(dx, dy);
        }
        // The clip is put back where it was on the canvas, in the new origin's coordinates.
        if (clipped) {
            // The clip stays in place on screen: a clip at x 10 with dx 4 becomes x 6 in the new
            // coordinates.
            clipX -= dx;
            clipY -= dy;
            savedClipCount = canvas.save();
            // The clip gets a fresh save made after the translation, so a later setClipRegion
            // restore keeps the offset.
            canvas.clipRect(clipX, clipY, clipX + clipWidth, clipY + clipHeight,
                    Build.VERSION.SDK_INT < 26 ? Region.Op.REPLACE : Region.Op.INTERSECT);
        }
    }
}
