package com.solsatra.android.GAND.GloftGC20.MCGmotocross;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;

import java.util.Arrays;

// Sprite data written from its callers: modules are solid rectangles in one palette colour,
// frames place modules, animations step through frames, and palettes give the colours. A font
// is a Sprite whose text is drawn a frame a character, by its character map (without one, as one
// rectangle a character).
final class Sprite {
    /** Per module: width, height and palette entry. */
    int[] moduleW = new int[0];
    int[] moduleH = new int[0];
    int[] moduleColor = new int[0];
    /** Per frame: index of its first part in the part arrays, and its part count. */
    int[] frameModuleOffset = new int[0];
    int[] frameModuleCount = new int[0];
    /** Per frame part: module, offset from the anchor and flags. */
    int[] partModule = new int[0];
    int[] partX = new int[0];
    int[] partY = new int[0];
    byte[] moduleFlags = new byte[0];
    /** Per animation: index of its first step and its step count. */
    int[] animOffset = new int[0];
    int[] animLength = new int[0];
    /** Per animation step: frame, duration in ticks and offset. */
    int[] stepFrame = new int[0];
    int[] stepDuration = new int[0];
    int[] stepX = new int[0];
    int[] stepY = new int[0];
    int[][] palettes = new int[][] {{0xFFFFFFFF}};
    int paletteCount = 1;
    int paletteIndex;
    boolean hasPaletteAlpha;
    int currentMapping = -1;
    private byte[][] moduleMappings = new byte[16][];
    private byte[][] remapTables = new byte[4][];
    private short[] colorMap;
    /** A font's character map: the frame of each character code below 256, or -1. */
    private int[] charFrames;
    /** Font metrics: character width, line height, spacing between lines. */
    int charWidth = 6;
    int lineHeight = 10;
    private int lineSpacing = 2;
    int boundsInitCount = 10;
    int spreadOffset = -1;
    private int textWidth;

    /** Character range drawTextLine draws; -1 draws the whole text. */
    static int substringStart = -1;
    static int substringEnd = -1;
    static int boundsWidth = 240;
    static int boundsHeight = 320;
    static int[] colorTable;
    static int[] pixelBuffer = new int[240 * 320];
    static int[] emptyInts = new int[0];
    private static int lastHeight;

    /**
     * Layout from offset: u8 module count, then per module u8 width, u8 height, u8 palette entry;
     * u8 frame count, then per frame u8 part count and per part u8 module, s8 x, s8 y, u8 flags;
     * u8 animation count, then per animation u8 step count and per step u8 frame, u8 duration,
     * s8 x, s8 y; u8 palette count, u8 colours a palette, then the colours as u32 little-endian
     * ARGB; a font then has its character map: u8 count, then per character u8 code, u8 frame.
     */
    final void load(byte[] data, int offset) {
        int p = offset;
        int modules = data[p++] & 0xFF;
        moduleW = new int[modules];
        moduleH = new int[modules];
        moduleColor = new int[modules];
        for (int i = 0; i < modules; i++) {
            moduleW[i] = data[p++] & 0xFF;
            moduleH[i] = data[p++] & 0xFF;
            moduleColor[i] = data[p++] & 0xFF;
        }
        int frames = data[p++] & 0xFF;
        frameModuleOffset = new int[frames];
        frameModuleCount = new int[frames];
        int start = p;
        int parts = 0;
        for (int i = 0; i < frames; i++) {
            int n = data[p++] & 0xFF;
            parts += n;
            p += n * 4;
        }
        partModule = new int[parts];
        partX = new int[parts];
        partY = new int[parts];
        moduleFlags = new byte[parts];
        p = start;
        parts = 0;
        for (int i = 0; i < frames; i++) {
            int n = data[p++] & 0xFF;
            frameModuleOffset[i] = parts;
            frameModuleCount[i] = n;
            for (int j = 0; j < n; j++, parts++) {
                partModule[parts] = data[p++] & 0xFF;
                partX[parts] = data[p++];
                partY[parts] = data[p++];
                moduleFlags[parts] = data[p++];
            }
        }
        int anims = data[p++] & 0xFF;
        animOffset = new int[anims];
        animLength = new int[anims];
        start = p;
        int steps = 0;
        for (int i = 0; i < anims; i++) {
            int n = data[p++] & 0xFF;
            steps += n;
            p += n * 4;
        }
        stepFrame = new int[steps];
        stepDuration = new int[steps];
        stepX = new int[steps];
        stepY = new int[steps];
        p = start;
        steps = 0;
        for (int i = 0; i < anims; i++) {
            int n = data[p++] & 0xFF;
            animOffset[i] = steps;
            animLength[i] = n;
            for (int j = 0; j < n; j++, steps++) {
                stepFrame[steps] = data[p++] & 0xFF;
                stepDuration[steps] = data[p++] & 0xFF;
                stepX[steps] = data[p++];
                stepY[steps] = data[p++];
            }
        }
        paletteCount = data[p++] & 0xFF;
        int colors = data[p++] & 0xFF;
        palettes = new int[paletteCount][colors];
        for (int i = 0; i < paletteCount; i++) {
            for (int j = 0; j < colors; j++) {
                palettes[i][j] = GameUtil.readIntLE(data, p);
                p += 4;
            }
        }
        if (p < data.length) {
            charFrames = new int[256];
            Arrays.fill(charFrames, -1);
            for (int n = data[p++] & 0xFF; n > 0; n--, p += 2) {
                charFrames[data[p] & 0xFF] = data[p + 1] & 0xFF;
            }
        }
    }

    final void setModuleMapping(int index, byte[] mapping) {
        moduleMappings[index] = mapping;
    }

    final void setRemapTable(int index, byte[] table) {
        remapTables[index] = table;
    }

    final void setColorMap(short[] map) {
        colorMap = map;
    }

    /** Rectangles are drawn directly, so no image cache is built. */
    final void buildCache(int palette, int unused, int last) {
    }

    final void buildRgbCache(int palette) {
    }

    final void prepareCache() {
    }

    final void finishPalette(int palette) {
    }

    final void rebuildCache() {
    }

    final void invalidateRange(int palette, int first, int last) {
    }

    /** The rectangles stay; only the mappings go. */
    final void freeData() {
        moduleMappings = new byte[16][];
    }

    final void setPalette(int palette) {
        if (palette >= 0 && palette < paletteCount) {
            paletteIndex = palette;
        }
    }

    final void selectPalette(short palette) {
        setPalette(palette);
    }

    final int getFrameCount(int anim) {
        return anim >= 0 && anim < animLength.length ? animLength[anim] : 0;
    }

    final int getAnimLength(int anim) {
        return getFrameCount(anim);
    }

    final int getAnimFrame(int anim, int step) {
        return anim < animLength.length && step < animLength[anim] ? stepFrame[animOffset[anim] + step] : 0;
    }

    final int getFrameDuration(int anim, int step) {
        return anim < animLength.length && step < animLength[anim] ? stepDuration[animOffset[anim] + step] : 1;
    }

    final int getModuleCount(int frame) {
        return frame < frameModuleCount.length ? frameModuleCount[frame] : 0;
    }

    final int getFrameModule(int frame, int part) {
        return partModule[frameModuleOffset[frame] + part];
    }

    final int getModuleX(int frame, int part) {
        return partX[frameModuleOffset[frame] + part];
    }

    final int getModuleY(int frame, int part) {
        return partY[frameModuleOffset[frame] + part];
    }

    final int getModuleWidth(int module) {
        return module < moduleW.length ? moduleW[module] : 0;
    }

    final int getModuleHeight(int module) {
        return module < moduleH.length ? moduleH[module] : 0;
    }

    /** Writes left, top, right and bottom of the frame at (x, y) into out[0..3]. */
    final void getFrameBounds(int[] out, int frame, int x, int y) {
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        for (int m = 0; m < getModuleCount(frame); m++) {
            int i = frameModuleOffset[frame] + m;
            left = Math.min(left, partX[i]);
            top = Math.min(top, partY[i]);
            right = Math.max(right, partX[i] + getModuleWidth(partModule[i]));
            bottom = Math.max(bottom, partY[i] + getModuleHeight(partModule[i]));
        }
        out[0] = x + left;
        out[1] = y + top;
        out[2] = x + right;
        out[3] = y + bottom;
    }

    final void getBounds(int[] out, int anim, int step, int x, int y) {
        int i = anim < animLength.length && step < animLength[anim] ? animOffset[anim] + step : -1;
        if (i < 0) {
            out[0] = out[2] = x;
            out[1] = out[3] = y;
            return;
        }
        getFrameBounds(out, stepFrame[i], x + stepX[i], y + stepY[i]);
    }

    final void measure(int[] out, int anim, int step, int x, int y) {
        getBounds(out, anim, step, x, y);
    }

    final int getFrameX(int frame) {
        int[] box = new int[4];
        getFrameBounds(box, frame, 0, 0);
        return box[0];
    }

    final int getFrameY(int frame) {
        int[] box = new int[4];
        getFrameBounds(box, frame, 0, 0);
        return box[1];
    }

    final int getFrameWidth(int frame) {
        int[] box = new int[4];
        getFrameBounds(box, frame, 0, 0);
        return box[2] - box[0];
    }

    final int getFrameHeight(int frame) {
        int[] box = new int[4];
        getFrameBounds(box, frame, 0, 0);
        return box[3] - box[1];
    }

    /** The frame's rectangles as ARGB pixels, row by row over its bounds. */
    final int[] getFramePixels(int frame, int palette) {
        int[] box = new int[4];
        getFrameBounds(box, frame, 0, 0);
        int w = box[2] - box[0];
        int h = box[3] - box[1];
        int[] out = new int[w * h];
        int[] colors = palettes[palette < paletteCount ? palette : 0];
        for (int m = 0; m < getModuleCount(frame); m++) {
            int i = frameModuleOffset[frame] + m;
            int module = partModule[i];
            int color = colors[moduleColor[module] % colors.length];
            for (int row = 0; row < getModuleHeight(module); row++) {
                for (int col = 0; col < getModuleWidth(module); col++) {
                    out[(partY[i] - box[1] + row) * w + partX[i] - box[0] + col] = color;
                }
            }
        }
        return out;
    }

    final BitmapWrapper getFrameImage(int frame, int palette) {
        return null;
    }

    final int[] decodeFramePixels(int frame, int palette, int[] buffer) {
        return getFramePixels(frame, palette);
    }

    final void drawModule(CanvasPainter g, int module, int rotation, int x, int y, int flags) {
        if (module >= moduleW.length) {
            return;
        }
        int[] colors = palettes[paletteIndex < paletteCount ? paletteIndex : 0];
        g.setColor(colors[moduleColor[module] % colors.length]);
        g.fillRect(x, y, moduleW[module], moduleH[module]);
    }

    /** Bit 0 of flags mirrors the frame left to right around the anchor. */
    final void drawFrame(CanvasPainter g, int frame, int x, int y, int flags) {
        if (frame < 0 || frame >= frameModuleCount.length) {
            return;
        }
        for (int m = 0; m < frameModuleCount[frame]; m++) {
            int i = frameModuleOffset[frame] + m;
            int module = partModule[i];
            int px = (flags & 1) != 0 ? x - partX[i] - getModuleWidth(module) : x + partX[i];
            drawModule(g, module, 0, px, y + partY[i], flags);
        }
        lastHeight = getFrameHeight(frame);
    }

    final void paintFrame(CanvasPainter g, int frame, int x, int y, int flags) {
        drawFrame(g, frame, x, y, flags);
    }

    final void draw(CanvasPainter g, int frame, int x, int y, int flags) {
        drawFrame(g, frame, x, y, flags);
    }

    final void drawAnimFrame(CanvasPainter g, int anim, int step, int x, int y, int flags) {
        if (anim < 0 || anim >= animLength.length || step >= animLength[anim]) {
            return;
        }
        int i = animOffset[anim] + step;
        int dx = (flags & 1) != 0 ? -stepX[i] : stepX[i];
        drawFrame(g, stepFrame[i], x + dx, y + stepY[i], flags);
    }

    final void paintFrame(CanvasPainter g, int anim, int step, int x, int y, int flags) {
        drawAnimFrame(g, anim, step, x, y, flags);
    }

    final void paint(CanvasPainter g, int anim, int step, int x, int y, int flags) {
        drawAnimFrame(g, anim, step, x, y, flags);
    }

    final void paintBlended(CanvasPainter g, int anim, int step, int x, int y, int flags) {
        drawAnimFrame(g, anim, step, x, y, flags);
    }

    final int getWidth() {
        return charWidth;
    }

    final int getHeight() {
        return lineHeight;
    }

    final int getLineHeight() {
        return lineHeight;
    }

    final int getFontHeight() {
        return lineHeight;
    }

    final int getMaskedKeys() {
        return lineHeight;
    }

    final int findLastFlaggedCell() {
        return 0;
    }

    final int getLineSpacing() {
        return lineSpacing;
    }

    final void setLineSpacing(int spacing) {
        lineSpacing = spacing;
    }

    /** Measures text; getTrailing then gives its width. */
    final void setText(String text, int[] range) {
        textWidth = text == null ? 0 : text.length() * charWidth;
    }

    final int getAdvance() {
        return 0;
    }

    final int getTrailing() {
        return textWidth;
    }

    final void clearWrap() {
    }

    /** Breaks text with '\n' so no line is wider than width. */
    final String layoutText(String text, int width) {
        int perLine = Math.max(1, width / charWidth);
        StringBuffer out = new StringBuffer();
        int column = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                column = 0;
            } else if (column == perLine) {
                out.append('\n');
                column = 0;
            }
            out.append(c);
            if (c != '\n') {
                column++;
            }
        }
        return out.toString();
    }

    final void layoutText(String text, int[] range) {
        setText(text, range);
    }

    /** Element 0 is the number of lines text takes at width. */
    final int[] wrapText(String text, int width) {
        String laid = layoutText(text, width);
        int lines = 1;
        for (int i = 0; i < laid.length(); i++) {
            if (laid.charAt(i) == '\n') {
                lines++;
            }
        }
        return new int[] {lines};
    }

    /** Flags 8 and 1 anchor the text at its right end and centre; 2 and 32 at its middle and bottom. */
    final void drawTextLine(CanvasPainter g, String text, int x, int y, int flags, boolean unused) {
        int start = substringStart >= 0 ? substringStart : 0;
        int end = substringEnd >= 0 ? Math.min(substringEnd, text.length()) : text.length();
        int width = (end - start) * charWidth;
        if ((flags & 8) != 0) {
            x -= width;
        } else if ((flags & 1) != 0) {
            x -= width >> 1;
        }
        if ((flags & 32) != 0) {
            y -= lineHeight;
        } else if ((flags & 2) != 0) {
            y -= lineHeight >> 1;
        }
        int[] colors = palettes[paletteIndex < paletteCount ? paletteIndex : 0];
        g.setColor(colors[0]);
        for (int i = start; i < end; i++) {
            char c = text.charAt(i);
            if (charFrames != null) {
                if (c < 256 && charFrames[c] >= 0) {
                    drawFrame(g, charFrames[c], x + (i - start) * charWidth, y, 0);
                }
            } else if (c != ' ') {
                g.fillRect(x + (i - start) * charWidth, y + 2, charWidth - 1, lineHeight - 3);
            }
        }
    }

    final void drawString(CanvasPainter g, String text, int x, int y, int flags) {
        drawTextLine(g, text, x, y, flags, false);
    }

    static final int getSpacing() {
        return 1;
    }

    /** Height of the frame drawn last. */
    static final int getSpriteHeight() {
        return lastHeight;
    }

    static final int[] getBuffer(int[] buffer) {
        return buffer != null ? buffer : pixelBuffer;
    }

    static final int[] allocateBuffer(int[] buffer) {
        return getBuffer(buffer);
    }

    static final int[] cloneBuffer(int[] buffer) {
        int[] copy = new int[buffer.length];
        System.arraycopy(buffer, 0, copy, 0, buffer.length);
        return copy;
    }

    /** Bit 1 mirrors each row, bit 2 mirrors the rows, bit 4 swaps rows and columns. */
    static final int[] transformPixels(int[] pixels, int width, int height, int flags) {
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int sx = (flags & 1) != 0 ? width - 1 - x : x;
                int sy = (flags & 2) != 0 ? height - 1 - y : y;
                int v = pixels[sy * width + sx];
                if ((flags & 4) != 0) {
                    out[x * height + y] = v;
                } else {
                    out[y * width + x] = v;
                }
            }
        }
        return out;
    }
}
