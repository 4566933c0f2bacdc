package com.solsatra.android.GAND.GloftGC20.MCGmorderncombat2;

import app.obrora.CanvasPainter;

// Sprite data: frames are solid rectangles around the anchor, animations are rows of frame
// ids, and palettes give each frame its colour. A font is an AnimSet whose char map picks
// the frame of each character.
final class AnimSet {
    /** Per frame: left and top offset from the anchor, size and palette entry. */
    int[] frameX = new int[0];
    int[] frameY = new int[0];
    int[] frameW = new int[0];
    int[] frameH = new int[0];
    int[] frameColor = new int[0];
    /** Per animation: the frame id of each step. */
    int[][] rows = new int[0][];
    /** Per animation: index of its first step in offsetsX and offsetsY. */
    int[] frameStart = new int[0];
    /** Per step of every animation in turn: the offset of its frame. */
    int[] offsetsX = new int[0];
    int[] offsetsY = new int[0];
    int[][] palettes = new int[][] {{0xFFFFFFFF}};
    int paletteCount = 1;
    int palette;
    /** -1 until palettes are loaded. */
    int paletteMode = -1;
    /** -1 draws the palette colour as it is; 0..255 replaces its alpha. */
    int alpha = -1;
    int pivotY;
    int posY;
    /** Tint set by the actor that draws the set (1 stunned, 2 flying, 3 blocked, 0 none). */
    int activeMask;
    int tint;
    short[] charMap;
    private int[] params = new int[16];
    private int[] options = new int[4];
    private int[][] clips = new int[4][];

    // Bounds of what draw() covers while measuring is 1; nothing is painted then.
    static int measuring;
    static int minX;
    static int minY;
    static int maxX;
    static int maxY;
    static int viewWidth = 240;
    static int viewHeight = 320;
    static boolean hasAlpha = true;
    static int[] pixelBuffer = new int[240 * 320];
    static int[] screenPixels;
    static int[] backPixels;
    private static int[] blendBuffer = new int[0];
    private static int textWidth;
    private static int textHeight;

    /**
     * Layout from offset: u8 frame count, then per frame s8 x, s8 y, u8 width, u8 height, u8
     * palette entry; u8 animation count, then per animation u8 step count and that many u8
     * frame ids; u8 palette count, u8 colours a palette, then the colours as u32
     * little-endian ARGB. A colour with alpha 0 is made opaque, keeping the bits of colorMask.
     */
    final void load(byte[] data, int offset, int colorMask, int unused) {
        int p = offset;
        int frames = data[p++] & 0xFF;
        frameX = new int[frames];
        frameY = new int[frames];
        frameW = new int[frames];
        frameH = new int[frames];
        frameColor = new int[frames];
        for (int i = 0; i < frames; i++) {
            frameX[i] = data[p++];
            frameY[i] = data[p++];
            frameW[i] = data[p++] & 0xFF;
            frameH[i] = data[p++] & 0xFF;
            frameColor[i] = data[p++] & 0xFF;
        }
        int anims = data[p++] & 0xFF;
        rows = new int[anims][];
        for (int i = 0; i < anims; i++) {
            rows[i] = new int[data[p++] & 0xFF];
            for (int j = 0; j < rows[i].length; j++) {
                rows[i][j] = data[p++] & 0xFF;
            }
        }
        frameStart = new int[anims];
        int steps = 0;
        for (int i = 0; i < anims; i++) {
            frameStart[i] = steps;
            steps += rows[i].length;
        }
        offsetsX = new int[steps];
        offsetsY = new int[steps];
        for (int i = 0; i < anims; i++) {
            for (int j = 0; j < rows[i].length; j++) {
                offsetsX[frameStart[i] + j] = rows[i][j] < frames ? frameX[rows[i][j]] : 0;
                offsetsY[frameStart[i] + j] = rows[i][j] < frames ? frameY[rows[i][j]] : 0;
            }
        }
        paletteCount = data[p++] & 0xFF;
        int colors = data[p++] & 0xFF;
        palettes = new int[paletteCount][colors];
        for (int i = 0; i < paletteCount; i++) {
            for (int j = 0; j < colors; j++) {
                int c = GameCanvas.readIntAt(data, p);
                p += 4;
                palettes[i][j] = (c >>> 24) == 0 ? 0xFF000000 | c & colorMask : c;
            }
        }
        paletteMode = 0;
    }

    /** Rectangles are drawn directly, so a palette needs no image cache. */
    final void buildCache(int pal, int unused, int width, int height) {
    }

    final void setPalette(int pal) {
        if (pal >= 0 && pal < paletteCount) {
            palette = pal;
        }
    }

    final void setPaletteColor(int pal, int color) {
        if (pal < paletteCount) {
            for (int i = 0; i < palettes[pal].length; i++) {
                palettes[pal][i] = 0xFF000000 | color;
            }
        }
    }

    final void setPaletteCopy(int pal, int from) {
        if (pal < paletteCount && from >= 0 && from < paletteCount) {
            palettes[pal] = (int[]) palettes[from].clone();
        }
    }

    final void setPaletteAlpha(int pal, int a) {
        for (int i = 0; i < palettes[pal].length; i++) {
            palettes[pal][i] = (a & 0xFF) << 24 | palettes[pal][i] & 0xFFFFFF;
        }
    }

    final void setParam(int index, int value) {
        params[index] = value;
    }

    final void setOption(int index, int value) {
        options[index] = value;
    }

    final void setPivotY(int y) {
        pivotY = y;
    }

    final void setData(short[] map) {
        charMap = map;
    }

    /** Replaces the palette entry of a frame with the first byte of data. */
    final void setData(int frame, byte[] data) {
        if (frame >= 0 && frame < frameColor.length && data != null && data.length > 0) {
            frameColor[frame] = data[0] & 0xFF;
        }
    }

    final void setClip(int pal, int x, int width, int height) {
        clips[pal & 3] = new int[] {x, width, height};
    }

    /** Rectangles are drawn directly, so the settings need no rebuilt cache. */
    final void commit() {
    }

    /**
     * Collision boxes of a frame: its one rectangle is the body box (cell 0), the hit box (cell 1)
     * that tile and zone tests read, and the attack box (cell 2) whose corner is the fire point.
     */
    final int cellCount(int frame) {
        return frame >= 0 && frame < frameW.length ? 3 : 0;
    }

    final void release() {
        frameX = frameY = frameW = frameH = frameColor = new int[0];
        rows = new int[0][];
    }

    final int getFrameCount(int anim) {
        return anim >= 0 && anim < rows.length ? rows[anim].length : 0;
    }

    /** Frame id of a step of an animation; -1 when there is none. */
    final int getFrameIndex(int anim, int step) {
        return step >= 0 && step < getFrameCount(anim) ? rows[anim][step] : -1;
    }

    final int getFrameWidth(int frame) {
        return frame >= 0 && frame < frameW.length ? frameW[frame] : 0;
    }

    final int getFrameHeight(int frame) {
        return frame >= 0 && frame < frameH.length ? frameH[frame] : 0;
    }

    final int getFrameWidth(int anim, int step) {
        return getFrameWidth(getFrameIndex(anim, step));
    }

    final int getFrameHeight(int anim, int step) {
        return getFrameHeight(getFrameIndex(anim, step));
    }

    final int getFrameX(int anim, int step) {
        int f = getFrameIndex(anim, step);
        return f >= 0 ? frameX[f] : 0;
    }

    final int getFrameY(int anim, int step) {
        int f = getFrameIndex(anim, step);
        return f >= 0 ? frameY[f] : 0;
    }

    /** Each frame is one module of the same number. */
    final int getFrameModule(int anim, int step) {
        return getFrameIndex(anim, step);
    }

    final int getModuleWidth(int module) {
        return getFrameWidth(module);
    }

    final int getModuleHeight(int module) {
        return getFrameHeight(module);
    }

    final int getModuleX(int module) {
        return module >= 0 && module < frameX.length ? frameX[module] : 0;
    }

    final int getModuleY(int module) {
        return module >= 0 && module < frameY.length ? frameY[module] : 0;
    }

    private int colorOf(int frame) {
        int[] pal = palettes[palette];
        int c = pal.length == 0 ? 0xFFFFFFFF : pal[frameColor[frame] % pal.length];
        return alpha >= 0 ? (alpha & 0xFF) << 24 | c & 0xFFFFFF : c;
    }

    /** The module's pixels in its colour, row by row; buffer is reused when big enough. */
    final int[] decodeImage(int module, int unused, int[] buffer) {
        int n = getModuleWidth(module) * getModuleHeight(module);
        if (buffer == null || buffer.length < n) {
            buffer = new int[n];
        }
        int c = module >= 0 && module < frameColor.length ? colorOf(module) : 0;
        for (int i = 0; i < n; i++) {
            buffer[i] = c;
        }
        return buffer;
    }

    /** Draws frame id at x, y; flags bit 0 mirrors horizontally, bit 1 vertically. */
    final void drawFrame(CanvasPainter g, int frame, int x, int y, int flags) {
        if (frame < 0 || frame >= frameW.length) {
            return;
        }
        int left = (flags & 1) != 0 ? x - frameX[frame] - frameW[frame] : x + frameX[frame];
        int top = (flags & 2) != 0 ? y - frameY[frame] - frameH[frame] : y + frameY[frame] - pivotY;
        if (measuring == 1) {
            minX = Math.min(minX, left);
            minY = Math.min(minY, top);
            maxX = Math.max(maxX, left + frameW[frame]);
            maxY = Math.max(maxY, top + frameH[frame]);
            return;
        }
        if (g == null) {
            return;
        }
        int c = colorOf(frame);
        if ((c >>> 24) == 0xFF) {
            g.setColor(c & 0xFFFFFF);
        } else {
            g.setColorArgb(c);
        }
        g.fillRect(left, top, frameW[frame], frameH[frame]);
    }

    final void draw(CanvasPainter g, int anim, int step, int x, int y, int flags) {
        drawFrame(g, getFrameIndex(anim, step), x, y, flags);
    }

    /** A layer tile: the frame's colour over one whole cell. */
    final void drawTile(CanvasPainter g, int frame, int x, int y, int size) {
        if (frame >= 0 && frame < frameW.length) {
            g.setColor(colorOf(frame) & 0xFFFFFF);
            g.fillRect(x, y, size, size);
        }
    }

    // ---- text ---------------------------------------------------------------------------

    final int getCharFrame(char ch) {
        return charMap != null && ch < charMap.length ? charMap[ch] : 0;
    }

    final int getSpaceWidth() {
        return getFrameWidth(getCharFrame('0')) / 2 + 1;
    }

    final int getLineSpacing() {
        return 1;
    }

    final int getLineHeight() {
        return getFrameHeight(getCharFrame('0'));
    }

    private int charWidth(char ch) {
        return ch == ' ' ? getSpaceWidth() : getFrameWidth(getCharFrame(ch)) + 1;
    }

    private int lineWidth(String text, int from, int to) {
        int w = 0;
        for (int i = from; i < to; i++) {
            w += charWidth(text.charAt(i));
        }
        return w;
    }

    private static int nextStart(String text, int end) {
        return end < text.length() && (text.charAt(end) == '\n' || text.charAt(end) == ' ') ? end + 1 : end;
    }

    /**
     * Line breaks for the width: [0] is the line count, [1..count] the end offset of each line.
     * A '\n' always ends a line; otherwise a line ends at the last space that fits.
     */
    final short[] wrapText(String text, int width) {
        short[] ends = new short[text.length() + 2];
        int count = 0;
        int start = 0;
        while (start < text.length()) {
            int end = start;
            int lastSpace = -1;
            int w = 0;
            while (end < text.length() && text.charAt(end) != '\n') {
                w += charWidth(text.charAt(end));
                if (w > width && end > start) {
                    break;
                }
                if (text.charAt(end) == ' ') {
                    lastSpace = end;
                }
                end++;
            }
            if (end < text.length() && text.charAt(end) != '\n' && lastSpace > start) {
                end = lastSpace;
            }
            ends[++count] = (short) end;
            start = end < text.length() && (text.charAt(end) == '\n' || text.charAt(end) == ' ') ? end + 1 : end;
        }
        ends[0] = (short) count;
        short[] result = new short[count + 1];
        System.arraycopy(ends, 0, result, 0, count + 1);
        return result;
    }

    /** The text with a '\n' at each break wrapText finds for the width. */
    final String wrapString(String text, int width) {
        short[] ends = wrapText(text, width);
        StringBuffer sb = new StringBuffer();
        int start = 0;
        for (int i = 1; i <= ends[0]; i++) {
            if (i > 1) {
                sb.append('\n');
            }
            sb.append(text.substring(start, ends[i]));
            start = nextStart(text, ends[i]);
        }
        return sb.toString();
    }

    /** Sets getTextWidth and getTextHeight to the widest line and the height of all lines. */
    final void measureText(String text, short[] lines) {
        if (lines == null) {
            lines = wrapText(text, Integer.MAX_VALUE);
        }
        textWidth = 0;
        int start = 0;
        for (int i = 1; i <= lines[0]; i++) {
            textWidth = Math.max(textWidth, lineWidth(text, start, lines[i]));
            start = nextStart(text, lines[i]);
        }
        textHeight = lines[0] * (getLineHeight() + getLineSpacing());
    }

    static int getTextWidth() {
        return textWidth;
    }

    static int getTextHeight() {
        return textHeight;
    }

    private void drawLine(CanvasPainter g, String text, int from, int to, int x, int y, int anchor) {
        int w = lineWidth(text, from, to);
        if ((anchor & 1) != 0) {
            x -= w / 2;
        } else if ((anchor & 8) != 0) {
            x -= w;
        }
        int h = getLineHeight();
        if ((anchor & 2) != 0) {
            y -= h / 2;
        } else if ((anchor & 32) != 0) {
            y -= h;
        }
        for (int i = from; i < to; i++) {
            char ch = text.charAt(i);
            if (ch != ' ') {
                drawFrame(g, getCharFrame(ch), x - frameX(getCharFrame(ch)), y - frameY(getCharFrame(ch)) + pivotY, 0);
            }
            x += charWidth(ch);
        }
    }

    private int frameX(int frame) {
        return frame >= 0 && frame < frameX.length ? frameX[frame] : 0;
    }

    private int frameY(int frame) {
        return frame >= 0 && frame < frameY.length ? frameY[frame] : 0;
    }

    /** One line at x, y with a MIDP anchor (1 centre, 8 right, 2 middle, 32 bottom). */
    final void drawString(CanvasPainter g, String text, int x, int y, int anchor) {
        drawLine(g, text, 0, text.length(), x, y, anchor);
    }

    /** The plain font draws the same with or without the caller's flag. */
    final void drawString(CanvasPainter g, String text, int x, int y, int anchor, boolean flag) {
        drawString(g, text, x, y, anchor);
    }

    /** Lines first .. first + count - 1 of a wrapText layout, the block anchored at x, y. */
    final void drawText(CanvasPainter g, String text, short[] lines, int x, int y, int first, int count, int anchor) {
        int lineStep = getLineHeight() + getLineSpacing();
        int last = Math.min(lines[0], first + count);
        int total = (last - first) * lineStep;
        if ((anchor & 2) != 0) {
            y -= total / 2;
        } else if ((anchor & 32) != 0) {
            y -= total;
        }
        int start = 0;
        for (int i = 1; i <= last; i++) {
            if (i > first) {
                drawLine(g, text, start, lines[i], x, y, anchor & ~(2 | 32) | 16);
                y += lineStep;
            }
            start = nextStart(text, lines[i]);
        }
    }

    // ---- pixel helpers for GameCanvas ---------------------------------------------------------

    /** The shared scratch buffer; a given array is returned as it is. */
    static int[] getPixelBuffer(int[] buffer) {
        return buffer != null ? buffer : pixelBuffer;
    }

    /** A scratch buffer at least as long as pixels. */
    static int[] getBlendBuffer(int[] pixels) {
        if (blendBuffer.length < pixels.length) {
            blendBuffer = new int[pixels.length];
        }
        return blendBuffer;
    }

    /**
     * Pixels of a width x height image turned by transform: bit 0 mirrors horizontally, bit 1
     * vertically, bit 2 swaps rows and columns.
     */
    static int[] transformPixels(int[] rgb, int width, int height, int transform) {
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int sx = (transform & 1) != 0 ? width - 1 - x : x;
                int sy = (transform & 2) != 0 ? height - 1 - y : y;
                int to = (transform & 4) != 0 ? x * height + y : y * width + x;
                out[to] = rgb[sy * width + sx];
            }
        }
        return out;
    }

    /** A white screen-sized buffer for the flash effect. */
    static int[] createFlashSet(int[] buffer) {
        int[] pixels = getPixelBuffer(buffer);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFFFFFFFF;
        }
        return pixels;
    }

    /** Drops the pixels kept for a one-off render. */
    static void flushState() {
        blendBuffer = new int[0];
    }
}
