package com.solsatra.android.GAND.GloftGC20.MCGwildwestguns;

import app.obrora.CanvasPainter;

/**
 * A sprite: palettes, frames and animations, loaded from one pack entry; a sprite with a
 * character map is a font whose glyphs are its frames.
 *
 * The entry, all numbers little-endian: u8 palette count, u8 colours per palette, then each
 * colour as u32 ARGB; u16 frame count, then per frame u8 width, u8 height, s8 offset x, s8 offset
 * y, u8 colour index, u8 kind, u8 layer; u16 animation count, then per animation u8 entry count
 * and per entry u16 frame, u8 time in milliseconds / 10, s8 x, s8 y, u8 flags. A frame is a
 * solid rectangle in its colour; an alpha of 0 draws nothing. A font's text is written with the
 * runtime's font in its glyphs' colours.
 */
class Animation2 {
    static final int ALIGN_LEFT = 0;

    // Set by paintFrame while measureMode is 1, which draws nothing.
    static int boundsMinX;
    static int boundsMinY;
    static int boundsMaxX;
    static int boundsMaxY;
    static int measureMode;
    static int[] pixelBuffer;
    static int screenWidth = 240;
    static int screenHeight = 320;
    static int baseY;
    // Widest line and height of the last text measured by updateStringSize.
    static int lastStringWidth;
    static int lastLineHeight;

    int[][] palettes;
    int[][] paletteData;
    int paletteCount;
    int paletteSize;
    int currentPalette;
    int altPalette;
    int palette;
    int flags;
    boolean hasAlpha;
    boolean hasTransparency;
    byte[] imageData;
    byte[] moduleData;
    byte[] frameData;
    byte[] animData;

    byte[] frameWidths;
    byte[] frameHeights;
    byte[] frameX;
    byte[] frameY;
    byte[] frameColors;
    byte[] frameKinds;
    byte[] frameLayers;
    // Start of each frame's parts; every frame here has one part.
    short[] frameOffsets;

    // Entries of animation a are frameBytes[a] .. frameBytes[a + 1] - 1.
    short[] frameBytes;
    short[] animations;
    short[] entryFrames;
    int[] entryTimes;
    byte[] entryX;
    byte[] entryY;
    byte[] entryFlags;

    short[] charMap;
    int currentFrame;
    int alignment;
    int alpha = 255;
    int group;

    final void load(byte[] data, int offset) {
        imageData = data;
        int p = offset;
        paletteCount = data[p++] & 0xFF;
        paletteSize = data[p++] & 0xFF;
        paletteData = new int[paletteCount][paletteSize];
        for (int i = 0; i < paletteCount; i++) {
            for (int c = 0; c < paletteSize; c++) {
                int argb = readInt(data, p);
                p += 4;
                paletteData[i][c] = argb;
                int a = argb >>> 24;
                if (a == 0) {
                    hasTransparency = true;
                } else if (a != 255) {
                    hasAlpha = true;
                }
            }
        }
        palettes = new int[Math.max(paletteCount, 4)][];
        System.arraycopy(paletteData, 0, palettes, 0, paletteCount);
        int frames = GLLib.readLittleShort(data, p);
        p += 2;
        frameWidths = new byte[frames];
        frameHeights = new byte[frames];
        frameX = new byte[frames];
        frameY = new byte[frames];
        frameColors = new byte[frames];
        frameKinds = new byte[frames];
        frameLayers = new byte[frames];
        frameOffsets = new short[frames + 1];
        for (int f = 0; f < frames; f++) {
            frameWidths[f] = data[p++];
            frameHeights[f] = data[p++];
            frameX[f] = data[p++];
            frameY[f] = data[p++];
            frameColors[f] = data[p++];
            frameKinds[f] = data[p++];
            frameLayers[f] = data[p++];
            frameOffsets[f + 1] = (short) (f + 1);
        }
        int anims = GLLib.readLittleShort(data, p);
        p += 2;
        animations = new short[anims];
        frameBytes = new short[anims + 1];
        int start = p;
        int total = 0;
        for (int a = 0; a < anims; a++) {
            int n = data[p] & 0xFF;
            p += 1 + n * 6;
            total += n;
        }
        entryFrames = new short[total];
        entryTimes = new int[total];
        entryX = new byte[total];
        entryY = new byte[total];
        entryFlags = new byte[total];
        p = start;
        int e = 0;
        for (int a = 0; a < anims; a++) {
            int n = data[p++] & 0xFF;
            animations[a] = (short) n;
            frameBytes[a] = (short) e;
            for (int i = 0; i < n; i++, e++) {
                entryFrames[e] = GLLib.readLittleShort(data, p);
                entryTimes[e] = (data[p + 2] & 0xFF) * 10;
                entryX[e] = data[p + 3];
                entryY[e] = data[p + 4];
                entryFlags[e] = data[p + 5];
                p += 6;
            }
        }
        frameBytes[anims] = (short) e;
    }

    private static int readInt(byte[] data, int p) {
        return (data[p] & 0xFF) | (data[p + 1] & 0xFF) << 8 | (data[p + 2] & 0xFF) << 16 | (data[p + 3] & 0xFF) << 24;
    }

    // ---- Frames and animations

    final int getFrameCount() {
        return frameWidths == null ? 0 : frameWidths.length;
    }

    final int getFrameWidth(int frame) {
        return frameWidths[frame] & 0xFF;
    }

    final int getFrameHeight(int frame) {
        return frameHeights[frame] & 0xFF;
    }

    final int getOffsetX(int frame) {
        return frameX[frame];
    }

    final int getOffsetY(int frame) {
        return frameY[frame];
    }

    // Kind 0 frames stand for another animation's frame (SwitchLayer draws them).
    final int frameKind(int frame) {
        return frameKinds[frame];
    }

    final int getAnimFrameCount(int anim) {
        return animations[anim];
    }

    final int getAnimFrame(int anim, int entry) {
        return entryFrames[frameBytes[anim] + entry];
    }

    final int getFrameTime(int anim, int entry) {
        return entryTimes[frameBytes[anim] + entry];
    }

    final int getFrameOffsetX(int anim, int entry) {
        return entryX[frameBytes[anim] + entry];
    }

    final int getFrameOffsetY(int anim, int entry) {
        return entryY[frameBytes[anim] + entry];
    }

    // The entry's flip flags, turned by the player's transform.
    final int getFrameFlags(int anim, int entry, int transform) {
        return (entryFlags[frameBytes[anim] + entry] ^ transform) & 3;
    }

    final void setFrameDelay(int anim, int delay) {
        for (int e = frameBytes[anim]; e < frameBytes[anim + 1]; e++) {
            entryTimes[e] = delay;
        }
    }

    // A frame's points as x, y pairs (the shooting scene's steady-aim spots); this format has
    // none.
    final int[] frameFor(int frame) {
        return new int[0];
    }

    // Left, top, right, bottom of an animation entry, or with sizes instead of right and bottom.
    final void getFrameRect(int anim, int entry, int unused, int[] rect, int transform, boolean withSize) {
        int frame = getAnimFrame(anim, entry);
        int flip = getFrameFlags(anim, entry, transform);
        int w = getFrameWidth(frame);
        int h = getFrameHeight(frame);
        int x = getFrameOffsetX(anim, entry) + ((flip & 1) != 0 ? -frameX[frame] - w : frameX[frame]);
        int y = getFrameOffsetY(anim, entry) + ((flip & 2) != 0 ? -frameY[frame] - h : frameY[frame]);
        rect[0] = x;
        rect[1] = y;
        rect[2] = withSize ? w : x + w;
        rect[3] = withSize ? h : y + h;
    }

    // The rectangle a frame covers when drawn at x, y with an anchor.
    final void getFrameRect(int[] rect, int frame, int x, int y, int anchor) {
        int w = getFrameWidth(frame);
        int h = getFrameHeight(frame);
        x += frameX[frame] - anchorX(anchor, w);
        y += frameY[frame] - anchorY(anchor, h);
        rect[0] = x;
        rect[1] = y;
        rect[2] = w;
        rect[3] = h;
    }

    private static int anchorX(int anchor, int w) {
        return (anchor & 1) != 0 ? w >> 1 : (anchor & 8) != 0 ? w : 0;
    }

    private static int anchorY(int anchor, int h) {
        return (anchor & 2) != 0 ? h >> 1 : (anchor & 32) != 0 ? h : 0;
    }

    // ---- Palettes

    final void setPalette(int index) {
        currentPalette = index;
    }

    final void setAlpha(int value) {
        alpha = value;
    }

    final void setFlags(int value) {
        flags = value;
    }

    // Rotates the colours of a palette by steps entries.
    final void shiftPalette(int index, int steps) {
        int[] colors = palettes[index];
        int n = colors.length;
        if (n == 0) {
            return;
        }
        int[] shifted = new int[n];
        for (int i = 0; i < n; i++) {
            shifted[(i + steps) % n] = colors[i];
        }
        System.arraycopy(shifted, 0, colors, 0, n);
    }

    // Keeps a copy of palette index as palette slot.
    final void savePalette(int index, int slot) {
        if (slot >= palettes.length) {
            int[][] grown = new int[slot + 1][];
            System.arraycopy(palettes, 0, grown, 0, palettes.length);
            palettes = grown;
        }
        palettes[slot] = (int[]) palettes[index].clone();
        paletteCount = Math.max(paletteCount, slot + 1);
    }

    // Frames are drawn straight from the palettes; there is no image to build.
    final void buildCache(int palette, int from, int to, int flags) {
    }

    final void prepareModule(int module) {
    }

    final void setFrameState(int anim, int entry, int transform) {
    }

    // ---- Drawing

    void paintFrame(CanvasPainter g, int frame, int x, int y, int transform) {
        if (frame < 0 || frame >= getFrameCount()) {
            return;
        }
        if (frameKinds[frame] == 0) {
            // Only a SwitchLayer knows which frame stands here.
            return;
        }
        int w = getFrameWidth(frame);
        int h = getFrameHeight(frame);
        int left = x + ((transform & 1) != 0 ? -frameX[frame] - w : frameX[frame]);
        int top = y + ((transform & 2) != 0 ? -frameY[frame] - h : frameY[frame]);
        if (measureMode == 1) {
            boundsMinX = Math.min(boundsMinX, left);
            boundsMinY = Math.min(boundsMinY, top);
            boundsMaxX = Math.max(boundsMaxX, left + w);
            boundsMaxY = Math.max(boundsMaxY, top + h);
            return;
        }
        int color = paletteColors()[frameColors[frame] & 0xFF];
        int a = (color >>> 24) * alpha / 255;
        if (a == 0 || w == 0 || h == 0) {
            return;
        }
        if (a == 255) {
            g.setColor(color & 0xFFFFFF);
            g.fillRect(left, top, w, h);
        } else {
            int[] row = new int[w];
            java.util.Arrays.fill(row, (a << 24) | (color & 0xFFFFFF));
            for (int i = 0; i < h; i++) {
                g.drawRgb(row, 0, w, left, top + i, w, 1, true);
            }
        }
    }

    final void paintAnimFrame(CanvasPainter g, int anim, int entry, int x, int y, int transform) {
        if (anim < 0 || anim >= animations.length || entry < 0 || entry >= animations[anim]) {
            return;
        }
        int e = frameBytes[anim] + entry;
        int dx = (transform & 1) != 0 ? -entryX[e] : entryX[e];
        int dy = (transform & 2) != 0 ? -entryY[e] : entryY[e];
        paintFrame(g, entryFrames[e], x + dx, y + dy, (entryFlags[e] ^ transform) & 3);
    }

    // In this format a module is a frame.
    final void paintFrameModule(CanvasPainter g, int module, int unused, int x, int y, int transform, int unusedA, int unusedB) {
        paintFrame(g, module, x, y, transform);
    }

    // Attach point index of a frame turned into out; this format has no attach points.
    final int[] transform(int frame, int[] out, int unused, int index) {
        return null;
    }

    // ---- Text: each character is the frame that the character map gives for it.

    final void setCharMap(short[] map) {
        charMap = map;
    }

    final void setFrame(int frame) {
        currentFrame = frame;
    }

    final void setAlignment(int value) {
        alignment = value;
    }

    private int glyph(char c) {
        if (charMap == null || c >= charMap.length) {
            return -1;
        }
        int f = charMap[c];
        return f < getFrameCount() ? f : -1;
    }

    private int charWidth(char c) {
        int f = glyph(c);
        // A character without a frame takes the width of a space.
        return (f < 0 ? 4 : getFrameWidth(f)) + 1;
    }

    final int lineHeight() {
        int f = glyph('A');
        return f < 0 ? 10 : getFrameHeight(f) + 2;
    }

    static int getLineHeight() {
        return lastLineHeight;
    }

    static int getTextWidth() {
        return lastStringWidth;
    }

    final int getDescent() {
        return 0;
    }

    final int stringWidth(String s, int start, int end) {
        int w = 0;
        for (int i = start; i < end; i++) {
            w += charWidth(s.charAt(i));
        }
        return w;
    }

    // Measures text split as lines gives (null: one line per '\n'); sets lastStringWidth to the
    // widest line and lastLineHeight.
    final void updateStringSize(String s, short[] lines) {
        if (lines == null) {
            lines = wrapText(s, Integer.MAX_VALUE, 0);
        }
        int widest = 0;
        for (int i = 0; i < lines[0]; i++) {
            widest = Math.max(widest, stringWidth(s, lineStart(s, lines, i), lines[i + 1]));
        }
        lastStringWidth = widest;
        lastLineHeight = lineHeight();
    }

    // Breaks text into lines no wider than width, at spaces or '\n'. The result holds the line
    // count, then the end of each line.
    final short[] wrapText(String s, int width, int start) {
        short[] ends = new short[s.length() + 2];
        int count = 0;
        int lineStart = start;
        int lastSpace = -1;
        int w = 0;
        for (int i = start; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\n') {
                ends[++count] = (short) i;
                lineStart = i + 1;
                lastSpace = -1;
                w = 0;
                continue;
            }
            if (c == ' ') {
                lastSpace = i;
            }
            w += charWidth(c);
            if (w > width && lastSpace > lineStart) {
                ends[++count] = (short) lastSpace;
                lineStart = lastSpace + 1;
                lastSpace = -1;
                w = stringWidth(s, lineStart, i + 1);
            }
        }
        ends[++count] = (short) s.length();
        ends[0] = (short) count;
        short[] result = new short[count + 1];
        System.arraycopy(ends, 0, result, 0, count + 1);
        return result;
    }

    private static int lineStart(String s, short[] lines, int line) {
        if (line == 0) {
            return 0;
        }
        int p = lines[line];
        return p < s.length() && (s.charAt(p) == ' ' || s.charAt(p) == '\n') ? p + 1 : p;
    }

    // No text (the shooting scene's draw script writes text -1, which getString gives as null)
    // draws nothing.
    final void drawString(CanvasPainter g, String s, int x, int y, int anchor) {
        if (s != null) {
            drawSubstring(g, s, x, y, anchor, 0, s.length());
        }
    }

    final void drawSubstring(CanvasPainter g, String s, int x, int y, int anchor, int start, int end) {
        int w = stringWidth(s, start, end);
        x -= anchorX(anchor, w);
        y -= anchorY(anchor, lineHeight());
        int[] colors = paletteColors();
        for (int i = start; i < end; i++) {
            char c = s.charAt(i);
            int f = glyph(c);
            if (f >= 0) {
                // A glyph frame is a plain box: the character is written in its colour with the
                // runtime's font, centred in the box.
                g.setColor(colors[frameColors[f] & 0xFF]);
                g.drawString(String.valueOf(c), x + frameX[f] + (getFrameWidth(f) >> 1), y + frameY[f], 17);
            }
            x += charWidth(c);
        }
    }

    // The current palette's colours, or palette 0's where the current one is not loaded.
    private int[] paletteColors() {
        return palettes[currentPalette < palettes.length && palettes[currentPalette] != null ? currentPalette : 0];
    }

    // Draws count lines from firstLine, one under the other.
    final void drawPage(CanvasPainter g, String s, short[] lines, int x, int y, int firstLine, int count, int anchor) {
        drawFormatted(g, s, lines, x, y, firstLine, count, anchor, -1);
    }

    // As drawPage, showing only the first shown characters (-1 for all).
    final void drawFormatted(CanvasPainter g, String s, short[] lines, int x, int y, int firstLine, int count, int anchor, int shown) {
        int h = lineHeight();
        int last = Math.min(lines[0], firstLine + count);
        if ((anchor & 2) != 0) {
            y -= (last - firstLine) * h / 2;
            anchor &= ~2;
        }
        for (int i = firstLine; i < last; i++) {
            int start = lineStart(s, lines, i);
            int end = lines[i + 1];
            if (shown >= 0 && end > shown) {
                end = shown;
            }
            if (end > start) {
                drawSubstring(g, s, x, y, anchor, start, end);
            }
            y += h;
        }
    }

    // ---- Pixel helpers

    static void setBuffer(int[] buffer) {
        pixelBuffer = buffer;
    }

    static int[] getPixelBuffer(Object unused) {
        if (pixelBuffer == null) {
            pixelBuffer = new int[10240];
        }
        return pixelBuffer;
    }

    // A buffer for w * h pixels holding a copy of them.
    static int[] getRowBuffer(int[] pixels, int w, int h) {
        int[] rows = new int[w * h];
        System.arraycopy(pixels, 0, rows, 0, Math.min(rows.length, pixels.length));
        return rows;
    }

    // Turns pixels into an image w wide and h high: bit 2 swaps rows and columns (the source is
    // h wide), bit 0 mirrors horizontally and bit 1 vertically.
    static int[] transformPixels(int[] pixels, int w, int h, int transform) {
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int sx = (transform & 1) != 0 ? w - 1 - x : x;
                int sy = (transform & 2) != 0 ? h - 1 - y : y;
                out[y * w + x] = (transform & 4) != 0 ? pixels[sx * h + sy] : pixels[sy * w + sx];
            }
        }
        return out;
    }

    // Lost with the rest of the class and written from their calls: each keeps the signature its
    // callers use and returns a neutral value, as no surviving code fixes more of what it did.
    static void dragIndex() {}
}
