/*
 * One set of sprite data: modules (rectangles), frames built of modules, animations built of
 * frames, and the collision boxes of each frame. Its loader went with the lost main class; the
 * arrays below have the layout the surviving readers in Actor and SoundEngine use: rows of an
 * animation start at animFrameOffsets[anim], each row names its frame in narrowIndex (widened
 * with attrs bits 6 and 7) or in wideIndex when flags has 0x200000, keeps its flip bits in the low
 * four bits of attrs and its duration in frameDurations; the modules of frame f are probs[f] to
 * probs[f + 1] - 1 with their module in cellTypes, flip bits in cellFlags and place in cellX and
 * cellY; the boxes of frame f are offsets[f] to offsets[f + 1] - 1, four values each, in
 * wideBoxes when flags has 0x400 and in narrowBoxes otherwise. Modules are drawn as solid
 * rectangles in the colour of the current palette.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;

final class Level {

    static int[] emptyInts = new int[0];
    static int[] sharedPixels;
    static Object sharedCache;

    int flags;

    // Modules.
    byte[] typeTable = new byte[0];
    short[] moduleWidths = new short[0];
    short[] moduleHeights = new short[0];

    // Frames.
    short[] probs = {0};
    byte[] cellTypes = new byte[0];
    byte[] cellFlags = new byte[0];
    short[] cellX = new short[0];
    short[] cellY = new short[0];
    short[] offsets = {0};
    short[] wideBoxes;
    byte[] narrowBoxes = new byte[0];

    // Animations.
    short[] animFrameOffsets = {0};
    byte[] narrowIndex = new byte[0];
    short[] wideIndex;
    byte[] attrs = new byte[0];
    byte[] frameDurations = new byte[0];

    /** Palette in use; the colour table has one row a palette. */
    int palette;
    int[][] colors = {{0xc04040, 0x40c040, 0x4040c0, 0xc0c040}};
    private int blendMode;
    private int blendAlpha = 255;

    int getAnimLength(int anim) {
        return animFrameOffsets[anim + 1] - animFrameOffsets[anim];
    }

    /** The frame shown by row frame of animation anim. */
    int getFrameId(int anim, int frame) {
        int row = animFrameOffsets[anim] + frame;
        if ((flags & 0x200000) != 0) {
            return wideIndex[row];
        }
        return narrowIndex[row] & 0xff | (attrs[row] & 0xc0) << 2;
    }

    int getModuleCount(int frame) {
        return probs[frame + 1] - probs[frame];
    }

    /** Number of collision boxes of a frame. */
    int rectCount(int frame) {
        return offsets[frame + 1] - offsets[frame];
    }

    int cellXOf(int frame, int i) {
        return cellX[probs[frame] + i];
    }

    int cellYOf(int frame, int i) {
        return cellY[probs[frame] + i];
    }

    /** Left edge of the rectangle that holds every module of a frame. */
    int frameOffsetX(int frame) {
        int left = 0;
        for (int i = probs[frame]; i < probs[frame + 1]; i++) {
            left = i == probs[frame] ? cellX[i] : Math.min(left, cellX[i]);
        }
        return left;
    }

    int frameOffsetY(int frame) {
        int top = 0;
        for (int i = probs[frame]; i < probs[frame + 1]; i++) {
            top = i == probs[frame] ? cellY[i] : Math.min(top, cellY[i]);
        }
        return top;
    }

    int frameWidth(int frame) {
        int right = 0;
        for (int i = probs[frame]; i < probs[frame + 1]; i++) {
            int edge = cellX[i] + moduleWidths[cellTypes[i] & 0xff];
            right = i == probs[frame] ? edge : Math.max(right, edge);
        }
        return right - frameOffsetX(frame);
    }

    int frameHeight(int frame) {
        int bottom = 0;
        for (int i = probs[frame]; i < probs[frame + 1]; i++) {
            int edge = cellY[i] + moduleHeights[cellTypes[i] & 0xff];
            bottom = i == probs[frame] ? edge : Math.max(bottom, edge);
        }
        return bottom - frameOffsetY(frame);
    }

    /** Left edge of the frame on row frame of animation anim. */
    int offsetX(int anim, int frame) {
        return frameOffsetX(getFrameId(anim, frame));
    }

    int offsetY(int anim, int frame) {
        return frameOffsetY(getFrameId(anim, frame));
    }

    int getModuleSize(int module) {
        return moduleWidths[module] * moduleHeights[module];
    }

    /**
     * Copies box number box of the frame on row frame of animation anim, in the frame's own
     * coordinates, mirrored by the row's flip bits XOR flip. A missing box gives zeros.
     */
    void copyBox(int[] out, int anim, int frame, int flip) {
        int id = getFrameId(anim, frame);
        int row = animFrameOffsets[anim] + frame;
        flip ^= attrs[row] & 0xf;
        if (id >= offsets.length - 1 || rectCount(id) <= 0) {
            out[0] = out[1] = out[2] = out[3] = 0;
            return;
        }
        int at = offsets[id] << 2;
        if ((flags & 0x400) != 0) {
            out[0] = wideBoxes[at];
            out[1] = wideBoxes[at + 1];
            out[2] = wideBoxes[at + 2] & 0xffff;
            out[3] = wideBoxes[at + 3] & 0xffff;
        } else {
            out[0] = narrowBoxes[at];
            out[1] = narrowBoxes[at + 1];
            out[2] = narrowBoxes[at + 2] & 0xff;
            out[3] = narrowBoxes[at + 3] & 0xff;
        }
        if ((flip & 1) != 0) {
            out[0] = -out[0] - out[2];
        }
        if ((flip & 2) != 0) {
            out[1] = -out[1] - out[3];
        }
    }

    void setPalette(int palette) {
        this.palette = palette;
    }

    int getPalette() {
        return palette;
    }

    void setBlend(int mode, int alpha) {
        blendMode = mode;
        blendAlpha = alpha;
    }

    /** Draws the frame on row frame of animation anim at (x, y), mirrored by flip. */
    void paintAnimFrame(CanvasPainter g, int anim, int frame, int x, int y, int flip) {
        int row = animFrameOffsets[anim] + frame;
        paintFrame(g, getFrameId(anim, frame), x, y, flip ^ attrs[row] & 0xf);
    }

    /** Draws every module of a frame as a solid rectangle; bit 1 of flip mirrors X, bit 2 Y. */
    void paintFrame(CanvasPainter g, int frame, int x, int y, int flip) {
        for (int i = probs[frame]; i < probs[frame + 1]; i++) {
            int module = cellTypes[i] & 0xff;
            int w = moduleWidths[module];
            int h = moduleHeights[module];
            int mx = (flip & 1) != 0 ? -cellX[i] - w : cellX[i];
            int my = (flip & 2) != 0 ? -cellY[i] - h : cellY[i];
            drawModule(g, module, x + mx, y + my, 0, 0, 0);
        }
    }

    void paintFrameTransformed(CanvasPainter g, int frame, int x, int y, int flip, int unusedA,
            int unusedB) {
        paintFrame(g, frame, x, y, flip);
    }

    void drawModule(CanvasPainter g, int module, int x, int y, int flip, int unusedA, int unusedB) {
        int[] row = colors[palette < colors.length && palette >= 0 ? palette : 0];
        g.setColor(row[module % row.length]);
        g.fillRect(x, y, moduleWidths[module], moduleHeights[module]);
    }

    /**
     * Lays out text number id for a text box; the strings are lost, so it lays out none and
     * ActorDef.lastResult is 0.
     */
    void prepare(int id, Object box) {
        ActorDef.lastResult = 0;
    }

    /** Text goes out in the painter's own font. */
    void drawString(CanvasPainter g, String text, int x, int y, int anchor) {
        g.setColor(0xffffff);
        g.drawString(text, x, y, anchor);
    }

    /** Module flags of a frame: none are kept. */
    int getFrameFlags(int frame) {
        return 0;
    }

    int cellValue(int frame) {
        return getModuleCount(frame);
    }

    int tileCenter(int frame) {
        return frameOffsetX(frame) + (frameWidth(frame) >> 1);
    }

    /** Frames of an animation shown per whole step: one a tick. */
    int fixedToInt(int anim) {
        return getAnimLength(anim);
    }

    /** Line starts of text broken to width; with the strings lost, one line. */
    short[] measureText(String text, int width) {
        return new short[] {0, (short) text.length()};
    }

    void drawScrollText(CanvasPainter g, String text, short[] lines, int x, int y, int a, int b,
            int c, int d) {
        drawString(g, text, x, y, 20);
    }

    void show(String text, Object box) {
    }

    /** Renders as plain rectangles: no module images are kept. */
    int getRenderMode() {
        return 0;
    }

    BitmapWrapper getBitmap(int module) {
        return null;
    }
}
