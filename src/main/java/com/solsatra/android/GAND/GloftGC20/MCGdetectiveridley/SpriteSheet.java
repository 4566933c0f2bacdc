package com.solsatra.android.GAND.GloftGC20.MCGdetectiveridley;

// Sprite data: modules, frames built from modules, animations built from frames, palettes and
// indexed image data. GameCanvas.loadFrames fills these fields from a pack block; the field
// types follow what it stores in them.
final class SpriteSheet {
    /** Frame corners [x0, y0, x1, y1], filled by readFrame. */
    static int[] rectBuffer = new int[4];
    static int[] emptyInts;

    int flags;
    int extraFlags;
    /** Number of modules. */
    short frameCount;
    short[] moduleX;
    short[] moduleY;
    short[] moduleWidth;
    short[] moduleHeight;
    byte[] moduleImageIndex;
    /** Per module: 0 for an image module, else the shape type loadFrames numbers 1..9. */
    byte[] moduleTypes;
    /** Per module: the ARGB colour of a shape module. */
    int[] moduleColors;
    short[] moduleParamIndex;
    short[] moduleParams;

    byte[] frameModuleIds;
    short[] frameModuleIdsWide;
    short[] frameModuleOffsetX;
    short[] frameModuleOffsetY;
    byte[] frameModuleFlags;
    byte[] frameModuleExtra;
    byte[] frameRects;
    short[] frameRectsWide;
    short[] frameRectStart;
    byte[] frameModuleCounts;
    short[] frameModuleCountsWide;
    short[] frameFirstModule;
    byte[] frameBounds;
    short[] frameBoundsWide;

    byte[] animFrameIds;
    short[] animFrameIdsWide;
    byte[] animFrameTimes;
    short[] animFrameOffsetX;
    short[] animFrameOffsetY;
    byte[] animFrameFlags;
    byte[] animFrameCounts;
    short[] animFirstFrame;

    int paletteCount;
    int colorCount;
    int[][] palettes;
    int palette;
    boolean hasAlpha;
    boolean hasTranslucency;
    short imageFormat;
    int indexMask;
    int indexBits;
    byte[] imageData;
    int[] imageOffsets;

    /** The module types and shape colours are allocated with the first shape module. */
    void allocModuleTypes(int count) {
        if (moduleTypes == null) {
            moduleTypes = new byte[count];
            moduleColors = new int[count];
        }
    }

    int countFrames() {
        return frameFirstModule != null ? frameFirstModule.length : 0;
    }

    /** Puts the corners of frame f, the union of its modules' rectangles, into rect. */
    void readFrame(int[] rect, int f) {
        rect[0] = rect[1] = Integer.MAX_VALUE;
        rect[2] = rect[3] = Integer.MIN_VALUE;
        int first = frameFirstModule[f];
        int count = frameModuleCounts != null ? frameModuleCounts[f] & 0xff : frameModuleCountsWide[f];
        for (int k = first; k < first + count; k++) {
            int module = frameModuleIds != null ? frameModuleIds[k] & 0xff : frameModuleIdsWide[k];
            int x = frameModuleOffsetX[k];
            int y = frameModuleOffsetY[k];
            rect[0] = Math.min(rect[0], x);
            rect[1] = Math.min(rect[1], y);
            rect[2] = Math.max(rect[2], x + moduleWidth[module]);
            rect[3] = Math.max(rect[3], y + moduleHeight[module]);
        }
        if (count == 0) {
            rect[0] = rect[1] = rect[2] = rect[3] = 0;
        }
    }

    /** Line table of the last wrapText: [line count, end of line 0, width of line 0, ...]. */
    static short[] lineTable = new short[1000];
    /** Per character code: the frame that draws it (set by setFrames). */
    short[] charMap;
    int charSpacing;
    int lineSpacing;
    int letterSpacing;
    int lineGap;
    int jumpTo;

    void setPalette(int palette) {
        this.palette = palette;
    }

    void setFrames(short[] charMap) {
        this.charMap = charMap;
    }

    void resetSpacing() {
        letterSpacing = 0;
    }

    int getLineSpacing() {
        return lineSpacing;
    }

    /** Frames are drawn from their modules: a shape module in its colour, an image module in
     * colour 1 of the current palette, each as a filled rectangle. Bit 0 of flags mirrors
     * horizontally and bit 1 vertically around the frame's anchor. */
    void drawFrame(app.obrora.CanvasPainter g, int frame, int x, int y, int flags) {
        if (frameFirstModule == null || frame < 0 || frame >= frameFirstModule.length) {
            return;
        }
        int first = frameFirstModule[frame];
        int count = frameModuleCounts != null ? frameModuleCounts[frame] & 0xff : frameModuleCountsWide[frame];
        for (int k = first; k < first + count; k++) {
            int module = frameModuleIds != null ? frameModuleIds[k] & 0xff : frameModuleIdsWide[k];
            int mx = (flags & 1) != 0 ? -frameModuleOffsetX[k] - moduleWidth[module] : frameModuleOffsetX[k];
            int my = (flags & 2) != 0 ? -frameModuleOffsetY[k] - moduleHeight[module] : frameModuleOffsetY[k];
            drawTile(g, module, x + mx, y + my, flags);
        }
    }

    /** Draws module tile with its top-left corner at x, y. */
    void drawTile(app.obrora.CanvasPainter g, int tile, int x, int y, int flags) {
        g.setColorArgb(moduleColor(tile));
        g.fillRect(x, y, moduleWidth[tile], moduleHeight[tile]);
    }

    private int moduleColor(int module) {
        if (moduleTypes != null && moduleTypes[module] != 0) {
            return moduleColors[module];
        }
        if (palettes != null && palettes[palette] != null && palettes[palette].length > 1) {
            return palettes[palette][1];
        }
        return paletteColors[palette] != 0 ? paletteColors[palette] : 0xFFFFFFFF;
    }

    /** Colour 1 of each palette prepared by applyFlag; it stays when the palettes are dropped. */
    int[] paletteColors = new int[16];

    /** Prepares palette p for drawing (loadFrames calls it before it may drop the palettes). */
    void applyFlag(int p, int first, int last) {
        if (palettes != null && palettes[p] != null && palettes[p].length > 1) {
            paletteColors[p] = palettes[p][1];
        }
    }

    /** Draws step frame of animation anim, moved by that step's offset. */
    void drawAnimFrame(app.obrora.CanvasPainter g, int anim, int frame, int x, int y, int flags) {
        int step = animFirstFrame[anim] + frame;
        int id = animFrameIds != null ? animFrameIds[step] & 0xff : animFrameIdsWide[step];
        int dx = (flags & 1) != 0 ? -animFrameOffsetX[step] : animFrameOffsetX[step];
        int dy = (flags & 2) != 0 ? -animFrameOffsetY[step] : animFrameOffsetY[step];
        drawFrame(g, id, x + dx, y + dy, flags ^ (animFrameFlags[step] & 3));
    }

    int getFrameCount(int anim) {
        return animFrameCounts[anim] & 0xff;
    }

    int getFrameWidth(int frame) {
        readFrame(rectBuffer, frame);
        return rectBuffer[2] - rectBuffer[0];
    }

    int getFrameHeight(int frame) {
        readFrame(rectBuffer, frame);
        return rectBuffer[3] - rectBuffer[1];
    }

    int getFrameOffsetX(int frame) {
        readFrame(rectBuffer, frame);
        return rectBuffer[0];
    }

    int getFrameOffsetY(int frame) {
        readFrame(rectBuffer, frame);
        return rectBuffer[1];
    }

    /** Height of one text line: the tallest character frame. */
    int getLineHeight() {
        int height = 0;
        for (int f = countFrames() - 1; f >= 0; f--) {
            height = Math.max(height, getFrameHeight(f));
        }
        return height;
    }

    private int charWidth(char c) {
        int frame = charMap != null && c < charMap.length ? charMap[c] : -1;
        return frame >= 0 && frame < countFrames() ? getFrameWidth(frame) + charSpacing : lineSpacing;
    }

    int textWidth(String s, int start, int end) {
        int width = 0;
        for (int i = start; i < end; i++) {
            width += charWidth(s.charAt(i));
        }
        return width;
    }

    /** Breaks s at spaces and newlines into lines no wider than width; fills lineTable. */
    short[] wrapText(String s, int width) {
        int lines = 0;
        int start = 0;
        int length = s.length();
        while (start < length && (lines << 1) + 2 < lineTable.length) {
            int end = start;
            int lastBreak = -1;
            while (end < length && s.charAt(end) != '\n') {
                if (s.charAt(end) == ' ') {
                    lastBreak = end;
                }
                if (textWidth(s, start, end + 1) > width && lastBreak > start) {
                    end = lastBreak;
                    break;
                }
                end++;
            }
            lineTable[(lines << 1) + 1] = (short) end;
            lineTable[(lines << 1) + 2] = (short) textWidth(s, start, end);
            lines++;
            start = end < length ? end + 1 : end;
        }
        lineTable[0] = (short) lines;
        return lineTable;
    }

    /** Draws s on one line; anchor bits 1 and 8 centre and right-align, 2 and 32 centre and
     * bottom-align vertically. */
    void drawText(app.obrora.CanvasPainter g, String s, int x, int y, int anchor) {
        drawLine(g, s, 0, s.length(), x, y, anchor);
    }

    private void drawLine(app.obrora.CanvasPainter g, String s, int start, int end, int x, int y, int anchor) {
        int width = textWidth(s, start, end);
        if ((anchor & 1) != 0) {
            x -= width >> 1;
        } else if ((anchor & 8) != 0) {
            x -= width;
        }
        int height = getLineHeight();
        if ((anchor & 2) != 0) {
            y -= height >> 1;
        } else if ((anchor & 32) != 0) {
            y -= height;
        }
        for (int i = start; i < end; i++) {
            char c = s.charAt(i);
            int frame = charMap != null && c < charMap.length ? charMap[c] : -1;
            if (frame >= 0 && frame < countFrames()) {
                readFrame(rectBuffer, frame);
                drawFrame(g, frame, x - rectBuffer[0], y - rectBuffer[1], 0);
            }
            x += charWidth(c);
        }
    }

    /** Draws at most maxLines lines of s as wrapText broke them, the block anchored at x, y. */
    void drawWrappedText(app.obrora.CanvasPainter g, String s, short[] lines, int x, int y, int maxLines, int anchor) {
        drawWrappedTextRange(g, s, lines, x, y, 0, maxLines, anchor, 1000);
    }

    /** Draws lines first..first+count-1 of s, and of them only the first maxChars characters. */
    void drawWrappedTextRange(app.obrora.CanvasPainter g, String s, short[] lines, int x, int y, int first, int count,
            int anchor, int maxChars) {
        int last = Math.min(lines[0], first + count);
        int step = getLineHeight() + lineSpacing;
        if ((anchor & 2) != 0) {
            y -= (last - first) * step >> 1;
            anchor &= ~2;
        }
        int limit = (first > 0 ? lines[((first - 1) << 1) + 1] : 0) + maxChars;
        for (int line = first; line < last; line++) {
            int start = line > 0 ? lines[((line - 1) << 1) + 1] + 1 : 0;
            int end = Math.min(lines[(line << 1) + 1], limit);
            if (start < end) {
                drawLine(g, s, start, Math.min(end, s.length()), x, y, anchor);
            }
            y += step;
        }
    }

    // Lost members: plain bodies written from their callers.
    void remove() { }
    void getFrameRect(int arg0, int arg1, int[] arg2, int arg3) { }
    void readRect(int arg0, int[] arg1) { }
    void setVariant(int arg0) { }
    int getDrawMode() { return 0; }
    int homeX;
    void setHomeX(int arg0) { }
    static int[] obtainBuffer(int[] arg0) { return null; }
    void clearEvents() { }
    void setFrame(int arg0) { }
    void release() { }
    void setText(java.lang.String arg0) { }
    static int[] transformPixels(int[] arg0, int arg1, int arg2, int arg3) { return null; }
    void setText(java.lang.String arg0, Object arg1) { }
    static int getFirstHeight() { return 0; }
    static int getLastHeight() { return 0; }
}
