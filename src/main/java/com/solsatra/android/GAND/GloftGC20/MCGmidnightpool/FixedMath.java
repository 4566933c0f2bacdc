package com.solsatra.android.GAND.GloftGC20.MCGmidnightpool;

import android.content.Intent;
import android.net.Uri;

import app.obrora.CanvasPainter;
import app.obrora.display.Display2;

import java.util.Random;

/**
 * Engine state and the math and drawing helpers the folder calls (also called Game). Values are
 * fixed point with 14 fraction bits; angles have 16384 steps per turn, as in FixedMath2.
 */
final class FixedMath {
    static final int HALF_PI = 4096;
    /** The quarter turn the callers subtract from to turn a cosine into a sine. */
    static final int HALF_TURN = HALF_PI;
    static int quarterTurn = HALF_PI;
    static int angleBase = HALF_PI;
    /** Rotations by whole multiples of this need no resampling. */
    static int angleStep = HALF_PI;

    // Engine state, set by GloftMPMP.startApp
    static int initState = -1;
    static int screenWidth = 240;
    static int screenHeight = 320;
    static int bufferSize = 240 * 320;
    static byte[] frontBuffer;
    static byte[] backBuffer;
    static int frameCounter;
    static Random random = new Random();
    static Object displayCallback;
    static Display2 resources;
    static boolean running;
    /** Milliseconds of the last frame. */
    static int baseSpeed = 40;
    static int screenScale = 100;
    static int rotationMode;

    // Drawing effects: one bit of effectFlags and one row of effectParams per effect id
    static CanvasPainter graphics;
    static CanvasPainter clipBuffer;
    static int effectFlags;
    static int[][] effectParams = new int[20][9];
    static boolean effectsActive;
    private static int blendColor;
    static int resultX;
    static int resultY;
    static int resultWidth;
    static int resultHeight;
    static boolean resultTransparent;

    /** The game is paused: the one-second ticker and the frames stop until GameState.tick. */
    static void reset() {
        running = false;
        GameState.paused = true;
    }

    /** One tick of the one-second ticker: counts seconds of play. */
    static void secondTick() {
        frameCounter++;
    }

    static void reportError() {
        StringBuffer stringbuffer = new StringBuffer("#--------Error: no character table");
        stringbuffer.append(frameCounter);
    }

    /** Hands url to the browser. */
    static void openUrl(String url) {
        if (url != null && resources != null) {
            resources.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    // Math

    static int sin(int angle) {
        return (int) Math.round(Math.sin(angle * Math.PI / 8192.0) * 16384.0);
    }

    static int cosine(int angle) {
        return (int) Math.round(Math.cos(angle * Math.PI / 8192.0) * 16384.0);
    }

    /** The angle of the point (x, y) (sine and cosine given), in [0, 16384). */
    static int angleOf(int sine, int cosine) {
        return lookupAngle((int) Math.round(Math.atan2(sine, cosine) * 8192.0 / Math.PI));
    }

    static int lookupAngle(int angle) {
        return angle & 16383;
    }

    /** Square root of a fixed-point value, in fixed point. */
    static int sqrtInt(int value) {
        return value <= 0 ? 0 : (int) Math.sqrt((double) value * 16384.0);
    }

    static long sqrtLong(long value) {
        return value <= 0 ? 0 : (long) Math.sqrt((double) value * 16384.0);
    }

    static int hypot(int x, int y) {
        return (int) Math.sqrt((double) x * x + (double) y * y);
    }

    static int distance(int dx, int dy) {
        return hypot(dx, dy);
    }

    static int magnitude(int x, int y) {
        return hypot(x, y);
    }

    static int lengthSquared(int x, int y) {
        long sum = (x * (long) x >> 14) + (y * (long) y >> 14);
        return (int) Math.min(sum, Integer.MAX_VALUE);
    }

    /** A random int in [min, max). */
    static int valueInRange(int min, int max) {
        return max <= min ? min : min + (random.nextInt() >>> 1) % (max - min);
    }

    /** A fixed-point value as text, in the given radix, with four fraction digits. */
    static String formatFixed(int value, int radix) {
        StringBuffer text = new StringBuffer(value < 0 ? "-" : "");
        long v = Math.abs((long) value);
        text.append(Long.toString(v >> 14, radix)).append('.');
        long fraction = v & 16383;
        for (int i = 0; i < 4; i++) {
            fraction *= radix;
            text.append(Character.forDigit((int) (fraction >> 14), radix));
            fraction &= 16383;
        }
        return text.toString();
    }

    /** Width and height of a w by h box turned by the angle of (cos, sin), into out[0], out[1]. */
    static void rotatedSize(int cos, int sin, int w, int h, int[] out) {
        int ac = Math.abs(cos);
        int as = Math.abs(sin);
        out[0] = (int) ((long) w * ac + (long) h * as + 8192L >> 14);
        out[1] = (int) ((long) w * as + (long) h * ac + 8192L >> 14);
    }

    /** The point (x, y) turned by the angle of (cos, sin), into out[0], out[1]. */
    static void rotatePoint(int cos, int sin, int x, int y, int[] out) {
        out[0] = (int) ((long) x * cos - (long) y * sin + 8192L >> 14);
        out[1] = (int) ((long) x * sin + (long) y * cos + 8192L >> 14);
    }

    // Drawing

    static void enableEffect(int id, boolean keep) {
        effectFlags |= 1 << id;
        effectsActive = true;
    }

    /** Runs the enabled effects on pixels; none changes them here. The result fields say where they go. */
    static int[] applyEffects(CanvasPainter g, int[] pixels, int x, int y, int w, int h, int transform,
            boolean transparent, boolean alpha, boolean draw) {
        resultX = x;
        resultY = y;
        resultWidth = w;
        resultHeight = h;
        resultTransparent = transparent;
        return pixels;
    }

    static int filterColor(int color) {
        return color;
    }

    static void setBlendColor(int argb) {
        blendColor = argb;
    }

    static void setClip(CanvasPainter g, int x, int y, int w, int h) {
        g.setClipRegion(x, y, w, h);
    }

    static int getClipX(CanvasPainter g) {
        return g.getClipX();
    }

    static int getClipY(CanvasPainter g) {
        return g.getClipY();
    }

    static int getClipWidth(CanvasPainter g) {
        return g.getClipWidth();
    }

    static int getClipHeight(CanvasPainter g) {
        return g.getClipHeight();
    }

    static void drawImage(CanvasPainter g, PixelImage image, int x, int y) {
        g.drawImage(image.image, x, y, 20);
    }

    static void drawImageTransformed(CanvasPainter g, PixelImage image, int w, int h, int transform, int x, int y) {
        g.drawTransformedImage(image.image, 0, 0, w, h, transform, x, y, 20);
    }

    static void getImagePixels(PixelImage image, int[] buffer, int scan, int w, int h) {
        image.image.readPixels(buffer, 0, scan, 0, 0, w, h);
    }

    static void drawPixels(CanvasPainter g, int[] pixels, int scan, int x, int y, int w, int h, boolean alpha, int transform) {
        g.drawRgb(pixels, 0, scan, x, y, w, h, alpha);
    }

    static void drawPixelsRaw(CanvasPainter g, int[] pixels, int scan, int x, int y, int w, int h, boolean alpha, int transform) {
        drawPixels(g, pixels, scan, x, y, w, h, alpha, transform);
    }

    /** Draws pixels; with none given it draws nothing. */
    static void blitPixels(CanvasPainter g, int[] pixels, int scan, int x, int y, int w, int h, boolean alpha, int transform) {
        if (g != null && pixels != null) {
            drawPixels(g, pixels, scan, x, y, w, h, alpha, transform);
        }
    }

    static void drawLine(CanvasPainter g, int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    static void drawRect(CanvasPainter g, int x, int y, int w, int h) {
        g.drawRectOutline(x, y, w, h);
    }

    static void fillRect(CanvasPainter g, int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    static void fillArc(CanvasPainter g, int x, int y, int w, int h, int start, int sweep) {
        g.fillArc(x, y, w, h, start, sweep);
    }

    static void drawArc(CanvasPainter g, int x, int y, int w, int h, int start, int sweep) {
        g.strokeArc(x, y, w, h, start, sweep);
    }

    static void fillTriangle(CanvasPainter g, int x1, int y1, int x2, int y2, int x3, int y3) {
        g.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    static void fillBlendedRect(CanvasPainter g, int x, int y, int w, int h) {
        drawBlendedRect(g, x, y, w, h, blendColor);
    }

    static void drawBlendedRect(CanvasPainter g, int x, int y, int w, int h, int argb) {
        int color = g.getColor();
        g.setColorArgb(argb);
        g.fillRect(x, y, w, h);
        g.setColor(color);
    }

    /** Fills a box from colorA to colorB, top to bottom (mode 0) or left to right. */
    static void fillGradient(CanvasPainter g, int x, int y, int w, int h, int colorA, int colorB, int mode) {
        int steps = mode == 0 ? h : w;
        for (int i = 0; i < steps; i++) {
            int c = 0;
            for (int shift = 0; shift < 32; shift += 8) {
                int a = colorA >>> shift & 0xff;
                int b = colorB >>> shift & 0xff;
                c |= (a + (b - a) * i / Math.max(steps - 1, 1)) << shift;
            }
            g.setColorArgb(c);
            if (mode == 0) {
                g.fillRect(x, y + i, w, 1);
            } else {
                g.fillRect(x + i, y, 1, h);
            }
        }
    }

    static void fillOpaqueGradient(CanvasPainter g, int x, int y, int w, int h, int colorA, int colorB, int mode) {
        fillGradient(g, x, y, w, h, colorA | 0xff000000, colorB | 0xff000000, mode);
    }
}
