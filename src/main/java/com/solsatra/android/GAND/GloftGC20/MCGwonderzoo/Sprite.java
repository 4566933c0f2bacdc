package com.solsatra.android.GAND.GloftGC20.MCGwonderzoo;

import app.obrora.CanvasPainter;

public final class Sprite {
    private static short[] wrapBuffer;
    private static Sprite[][] cacheOwners;
    private static int savedPalette;
    private static int textHeight;
    static int[] pixelBuffer;
    private static int[] spareBuffer;
    private static int maxY;
    static int maxLineWidth;
    private static int minX;
    private static int minY;
    private static int maxX;
    private static int[] cacheCursor;
    private static int[][] cacheKeys;
    private static int[] cacheCapacity;
    static int screenWidth = 240;
    static int screenHeight = 320;
    static int drawFlags = 0;
    private static int[] rotationMap = {0, 2, 1, 3, 5, 7, 4, 6};
    static int[] flipHorizontalMap = {1, 0, 3, 2, 6, 7, 4, 5};
    static int[] flipVerticalMap = {2, 3, 0, 1, 5, 4, 7, 6};
    static int[] flipDiagonalMap = {4, 5, 6, 7, 3, 2, 1, 0};
    static int[] scratchCoords = new int[4];
    static boolean enabled = true;
    private static int textStart = -1;
    private static int textEnd = -1;
    private static int wrapLimit = -1;
    private static int measuring = 0;
    private int[][][] palettes;
    SpriteBatchHolder[][] imageCache;
    private short[][] remapTables;
    private short compressionFormat;
    private short[] originYs;
    int frameCount;
    int paletteCount;
    private byte[] rectBytes;
    private byte[] extraBytes;
    private byte[] regionIndexBytes;
    short[] frameWidths;
    short[] frameHeights;
    private byte[] cellFlagBytes;
    private short[] pointData;
    private byte[] cellPaletteBytes;
    private short[] pointIndexTable;
    private byte[] cellTypeBytes;
    private short[] cellStartIndex;
    private short[] rectShorts;
    byte[] cellFrameBytes;
    private short indexModulus;
    private int[] codeMasks;
    private int[] codeShifts;
    private int remapIndex;
    private int formatFlags;
    int currentPalette;
    private int renderFlags;
    private int[] cellColors;
    private byte[] frameDurations;
    private short[] extraShorts;
    private short[] cellPrefixSums;
    byte[] cellOffsetsTmp;
    byte[] cellXBytes;
    byte[] cellYBytes;
    private byte[] pixelData;
    private short[] originXs;
    private short[] offsetXs;
    private byte[] drawTypes;
    private short[] offsetYs;
    short[] cellOffsets;
    private byte[] frameSelectors;
    private short[][] sequenceTable;
    private int[] paletteOffsets;
    private int[][][] intCaches;
    private int[] paletteSizes;
    private int baseX;
    private boolean hasAlpha;
    private boolean hasSemiAlpha;
    private byte[] regionCountBytes;
    int baseLineHeight;
    private int lineGap;
    private int spaceWidth;
    private int reservedIndex = -1;
    private int cacheSlot = -1;
    private boolean underlined = false;
    private boolean boldFlag = false;
    int scalePercent = -1;

    private int getRegionIndex(int index) {
        return this.regionIndexBytes[index] & 255;
    }

    private static int getSegmentX(short[] segments, int line) {
        return segments[line * 3 + 1];
    }

    private static int getSegmentY(short[] segments, int line) {
        return segments[line * 3 + 2];
    }

    private static int getSegmentSize(short[] segments, int line) {
        return segments[line * 3 + 3];
    }

    private void drawStringLine(CanvasPainter canvas, String text, int x, int y, int anchor, boolean restorePalette) {
        if (text != null) {
            int lineY;
            if (this.scalePercent >= 0) {
                lineY = y + (this.baseX * this.scalePercent >> 8);
            } else {
                lineY = y + this.baseX;
            }
            boolean fromString = text != null;
            this.measureText(text, null);
            if ((anchor & 0x2b) != 0) {
                if ((anchor & 8) != 0) {
                    x -= maxLineWidth;
                } else if ((anchor & 1) != 0) {
                    x -= maxLineWidth >> 1;
                }
                if ((anchor & 0x20) != 0) {
                    lineY -= textHeight;
                } else if ((anchor & 2) != 0) {
                    lineY -= textHeight >> 1;
                }
            }
            if (restorePalette) {
                savedPalette = this.currentPalette;
            }
            int index;
            if (textStart >= 0) {
                index = textStart;
            } else {
                index = 0;
            }
            int end;
            if (fromString) {
                if (textEnd >= 0) {
                    end = textEnd;
                } else {
                    end = text.length();
                }
            } else if (textEnd >= 0) {
                end = textEnd;
            } else {
                end = ((Object[]) null).length;
            }
            int limit = wrapLimit >= 0 && end > wrapLimit ? wrapLimit : end;
            int penX = x;
            for (; index < limit; index++) {
                char ch;
                if (fromString) {
                    ch = text.charAt(index);
                } else {
                    ch = ((char[]) null)[index];
                }
                if (ch == '\\') {
                    index++;
                    char code;
                    if (fromString) {
                        code = text.charAt(index);
                    } else {
                        code = ((char[]) null)[index];
                    }
                    if (code == '_') {
                        this.underlined = !this.underlined;
                    } else if (code == '^') {
                        this.boldFlag = !this.boldFlag;
                    } else {
                        this.setPalette((code & 0xff) - 48);
                    }
                } else {
                    int glyph;
                    if (ch > ' ') {
                        glyph = this.getCharGlyph(ch);
                    } else {
                        if (ch == ' ') {
                            if (this.underlined) {
                                int underlineGlyph = this.getCharGlyph(95);
                                this.drawCell(canvas, underlineGlyph, penX + (this.getSpaceWidth() - this.getCharWidth(underlineGlyph) >> 1), lineY, 0);
                            }
                            penX += this.getSpaceWidth();
                            continue;
                        }
                        if (ch == '\n') {
                            lineY += this.getLineGap() + this.getLineHeight();
                            penX = x;
                            continue;
                        }
                        if (ch == '\u0001') {
                            index++;
                            char code;
                            if (fromString) {
                                code = text.charAt(index);
                            } else {
                                code = ((char[]) null)[index];
                            }
                            if (code < this.paletteCount) {
                                this.setPalette(code);
                            }
                            if (code == '\u00ff') {
                                this.currentPalette = savedPalette;
                            }
                            continue;
                        }
                        if (ch != '\u0002') {
                            continue;
                        }
                        // \u0002 is followed by a raw glyph index
                        index++;
                        if (fromString) {
                            glyph = text.charAt(index);
                        } else {
                            glyph = ((char[]) null)[index];
                        }
                    }
                    this.drawCell(canvas, glyph, penX, lineY, 0);
                    if (this.underlined) {
                        int underlineGlyph = this.getCharGlyph(95);
                        this.drawCell(canvas, underlineGlyph, penX + (this.getCharWidth(glyph) - this.getCharWidth(underlineGlyph) >> 1), lineY, 0);
                    }
                    if (this.boldFlag) {
                        penX++;
                        this.drawCell(canvas, glyph, penX, lineY, 0);
                    }
                    penX += this.getCharWidth(glyph) + this.getSpacing();
                }
            }
            if (restorePalette) {
                this.currentPalette = savedPalette;
            }
        }
    }

    static int[] allocScratch(int[] pixels) {
        int[] result;
        if (pixels != null && pixels == pixelBuffer) {
            if (pixels != null && pixels == spareBuffer) {
                result = null;
            } else {
                if (spareBuffer == null) {
                    spareBuffer = new int[5500];
                }
                result = spareBuffer;
            }
        } else {
            if (pixelBuffer == null) {
                pixelBuffer = new int[5500];
            }
            result = pixelBuffer;
        }
        return result;
    }

    private int getCellFlags(int index) {
        return this.cellFlagBytes[index] & 255;
    }

    private int getPaletteOffset(int index) {
        return this.paletteOffsets != null ? this.paletteOffsets[index] : -1;
    }

    private int getCharGlyph(int ch) {
        short glyph = 0;
        if (this.sequenceTable != null) {
            int key = ch % this.indexModulus;
            if (this.sequenceTable[key][0] == ch) {
                glyph = this.sequenceTable[key][1];
            } else {
                int i = 2;
                int max = this.sequenceTable[key].length;
                while (i < max && this.sequenceTable[key][i] != ch) {
                    i += 2;
                }
                if (i >= max) {
                    glyph = 1;
                } else {
                    glyph = this.sequenceTable[key][i + 1];
                }
            }
        }
        return glyph;
    }

    private final int getCharWidth(int glyph) {
        return this.scalePercent >= 0 ? this.getCellOffsetX(glyph, 0) * this.scalePercent >> 8 : this.getCellOffsetX(glyph, 0);
    }

    private int findPointIndex(int key) {
        if (this.pointIndexTable != null) {
            for (int j = 0; j < this.pointIndexTable.length; j += 2) {
                if (this.pointIndexTable[j] == key) {
                    return this.pointIndexTable[j + 1];
                }
            }
        }
        return -1;
    }

    private int[] decodeFrame(int frame) {
        if (this.paletteOffsets != null && this.pixelData != null) {
            byte selector;
            if (this.frameSelectors == null) {
                selector = 0;
            } else {
                selector = this.frameSelectors[frame];
            }
            byte[] data = this.pixelData;
            int offset = this.getPaletteOffset(frame);
            int width = this.getFrameWidth(frame);
            int height = this.getFrameHeight(frame);
            int count = 0;
            int total = width * height;
            if (Sprite.pixelBuffer == null) {
                Sprite.pixelBuffer = new int[5500];
            }
            int paletteIndex = this.currentPalette;
            int[] palette = paletteIndex >= 0 && paletteIndex < this.paletteCount && this.palettes != null && paletteIndex < this.palettes[selector].length ? this.palettes[selector][paletteIndex] : null;
            boolean success;
            if (palette == null) {
                success = false;
            } else {
                if (this.compressionFormat == 25840) {
                    // packed run: low bits index the palette, high bits give the repeat count
                    while (count < total) {
                        int b = data[offset++] & 255;
                        int color = palette[this.codeMasks[selector] & b];
                        int run = b >> this.codeShifts[selector];
                        while (run-- >= 0) {
                            Sprite.pixelBuffer[count] = color;
                            count++;
                        }
                    }
                } else if (this.compressionFormat == 10225) {
                    while (count < total) {
                        int b = data[offset++] & 255;
                        if (b > 127) {
                            int color = palette[data[offset++] & 255];
                            int run = b - 128;
                            while (run-- > 0) {
                                Sprite.pixelBuffer[count] = color;
                                count++;
                            }
                            continue;
                        }
                        Sprite.pixelBuffer[count] = palette[b];
                        count++;
                    }
                } else if (this.compressionFormat == 22258) {
                    int src = offset - 1;
                    int dst = -1;
                    int last = total - 1;
                    while (dst < last) {
                        src++;
                        int run = data[src];
                        if (run < 0) {
                            run += 128;
                            do {
                                dst++;
                                src++;
                                Sprite.pixelBuffer[dst] = palette[data[src] & 255];
                            } while (--run > 0);
                            continue;
                        }
                        src++;
                        int color = palette[data[src] & 255];
                        do {
                            dst++;
                            Sprite.pixelBuffer[dst] = color;
                        } while (--run > 0);
                    }
                } else if (this.compressionFormat == 5632) {
                    int bytes = ((total & 1) == 0 ? 0 : 2) + total >> 1;
                    while (--bytes >= 0) {
                        byte b = data[offset];
                        Sprite.pixelBuffer[count++] = palette[b >> 4 & 15];
                        Sprite.pixelBuffer[count++] = palette[b & 15];
                        offset++;
                    }
                } else if (this.compressionFormat == 1024) {
                    int bytes = ((total & 3) == 0 ? 0 : 4) + total >> 2;
                    while (--bytes >= 0) {
                        byte b = data[offset++];
                        Sprite.pixelBuffer[count++] = palette[b >> 6 & 3];
                        Sprite.pixelBuffer[count++] = palette[b >> 4 & 3];
                        Sprite.pixelBuffer[count++] = palette[b >> 2 & 3];
                        Sprite.pixelBuffer[count++] = palette[b & 3];
                    }
                } else if (this.compressionFormat == 512) {
                    int bytes = ((total & 7) == 0 ? 0 : 8) + total >> 3;
                    while (--bytes >= 0) {
                        byte b = data[offset++];
                        Sprite.pixelBuffer[count++] = palette[b >> 7 & 1];
                        Sprite.pixelBuffer[count++] = palette[b >> 6 & 1];
                        Sprite.pixelBuffer[count++] = palette[b >> 5 & 1];
                        Sprite.pixelBuffer[count++] = palette[b >> 4 & 1];
                        Sprite.pixelBuffer[count++] = palette[b >> 3 & 1];
                        Sprite.pixelBuffer[count++] = palette[b >> 2 & 1];
                        Sprite.pixelBuffer[count++] = palette[b >> 1 & 1];
                        Sprite.pixelBuffer[count++] = palette[b & 1];
                    }
                } else if (this.compressionFormat == 22018) {
                    while (--total >= 0) {
                        Sprite.pixelBuffer[count] = palette[data[offset] & 255];
                        count++;
                        offset++;
                    }
                } else if (this.compressionFormat == -23978) {
                    while (count < total) {
                        int b = data[offset++] & 255;
                        if (b > 127) {
                            b -= 128;
                            while (b-- > 0) {
                                Sprite.pixelBuffer[count] = palette[data[offset] & 255];
                                count++;
                                offset++;
                            }
                        } else {
                            int color = palette[data[offset++] & 255];
                            while (b-- > 0) {
                                Sprite.pixelBuffer[count] = color;
                                count++;
                            }
                        }
                    }
                    // a second pass applies the per-pixel alpha channel
                    int pixel = 0;
                    while (pixel < total) {
                        int alpha = data[offset++] & 255;
                        if (alpha == 254) {
                            int alphaCount = data[offset++] & 255;
                            int value = data[offset++] & 255;
                            while (alphaCount-- > 0) {
                                Sprite.pixelBuffer[pixel] = value << 24 | Sprite.pixelBuffer[pixel] & 16777215;
                                pixel++;
                            }
                            continue;
                        }
                        Sprite.pixelBuffer[pixel] = alpha << 24 | Sprite.pixelBuffer[pixel] & 16777215;
                        pixel++;
                    }
                }
                success = true;
            }
            if (success) {
                return Sprite.pixelBuffer;
            }
        }
        return null;
    }

    private void ensureCellBuffers(int len) {
        if (this.drawTypes == null) {
            this.drawTypes = new byte[len];
            for (int i = 0; i < len; i++) {
                this.drawTypes[i] = 0;
            }
        }
        if (this.cellColors == null) {
            this.cellColors = new int[len];
        }
    }

    private final void cacheFrame(int frame, Object value) {
        if (this.cacheSlot >= 0 && ((this.renderFlags & 1) != 0 ? this.intCaches[this.currentPalette][frame] == null : this.imageCache[this.currentPalette][frame] == null)) {
            int idx = cacheCursor[this.cacheSlot];
            int oldKey = cacheKeys[this.cacheSlot][idx];
            int oldPal = oldKey >> 24;
            int oldIdx = oldKey & 16777215;
            if (oldKey >= 0) {
                Sprite oldSprite = cacheOwners[this.cacheSlot][idx];
                if (oldSprite != null) {
                    if ((this.renderFlags & 1) != 0) {
                        oldSprite.intCaches[oldPal][oldIdx] = null;
                    } else {
                        oldSprite.imageCache[oldPal][oldIdx] = null;
                    }
                }
            }
            int key = (frame & 16777215) + (this.currentPalette << 24);
            cacheKeys[this.cacheSlot][idx] = key;
            cacheOwners[this.cacheSlot][idx] = this;
            cacheCursor[this.cacheSlot] = (cacheCursor[this.cacheSlot] + 1) % cacheCapacity[this.cacheSlot];
            if ((this.renderFlags & 1) != 0) {
                if (this.intCaches[this.currentPalette][frame] == null || this.intCaches[this.currentPalette][frame].length != 0) {
                    this.intCaches[this.currentPalette][frame] = new int[0];
                }
                System.arraycopy((int[]) value, 0, this.intCaches[this.currentPalette][frame], 0, 0);
            } else {
                this.imageCache[this.currentPalette][frame] = (SpriteBatchHolder) value;
            }
        }
    }

    static final int[] transformPixels(int[] src, int width, int height, int flag) {
        int srcPos = 0;
        if ((flag & 7) != 0) {
            int[] dst = Sprite.allocScratch(src);
            switch (flag & 7) {
                case 1: {
                    int out = width * height;
                    int in = (height - 1) * width;
                    while (--height >= 0) {
                        int col = width;
                        while (--col >= 0) {
                            out--;
                            dst[out] = src[in];
                            in++;
                        }
                        in -= width << 1;
                    }
                    break;
                }
                case 2: {
                    int out = (height - 1) * width;
                    while (--height >= 0) {
                        System.arraycopy(src, srcPos, dst, out, width);
                        out -= width;
                        srcPos += width;
                    }
                    break;
                }
                case 3: {
                    int in = width * height - 1;
                    int out = 0;
                    while (in >= 0) {
                        dst[out] = src[in];
                        in--;
                        out++;
                    }
                    break;
                }
                case 4: {
                    int out = width * height;
                    int row = height;
                    while (--row >= 0) {
                        int col = width;
                        int in = row;
                        while (--col >= 0) {
                            out--;
                            dst[out] = src[in];
                            in += height;
                        }
                    }
                    break;
                }
                case 5: {
                    int out = width * height;
                    int row = height;
                    while (--row >= 0) {
                        int in = height - 1 - row;
                        int col = width;
                        while (--col >= 0) {
                            out--;
                            dst[out] = src[in];
                            in += height;
                        }
                    }
                    break;
                }
                case 6: {
                    int out = width * height;
                    int in = out - 1;
                    int row = height;
                    while (--row >= 0) {
                        int next = in - 1;
                        int col = width;
                        while (--col >= 0) {
                            out--;
                            dst[out] = src[in];
                            in -= height;
                        }
                        in = next;
                    }
                    break;
                }
                case 7: {
                    int out = width * height;
                    int in = out - height;
                    int row = height;
                    while (--row >= 0) {
                        int next = in + 1;
                        int col = width;
                        while (--col >= 0) {
                            out--;
                            dst[out] = src[in];
                            in -= height;
                        }
                        in = next;
                    }
                    break;
                }
                default:
                    break;
            }
            src = dst;
        }
        return src;
    }

    private int getSpacing() {
        return this.scalePercent >= 0 ? this.scalePercent * 0 >> 8 : 0;
    }

    static final boolean isLargeFlagSet() {
        return (Sprite.drawFlags & 1048576) != 0;
    }

    static final void setDrawFlags(int type, boolean large) {
        Sprite.drawFlags = (Sprite.drawFlags |= 16777216) | type & 65535;
        if (large) {
            Sprite.drawFlags |= 1048576;
        }
    }

    static final boolean hasDrawFlags() {
        return Sprite.drawFlags != 0;
    }

    private int getCellIndexOffset(int cell, int index) {
        return this.cellStartIndex[cell] + index;
    }

    static void initCache() {
        Sprite.cacheKeys = new int[2][];
        Sprite.cacheOwners = new Sprite[2][];
        Sprite.cacheCursor = new int[2];
        Sprite.cacheCapacity = new int[2];
    }

    static void resetCache() {
        Sprite.cacheKeys[0] = null;
        Sprite.cacheOwners[0] = null;
        Sprite.cacheCursor[0] = 0;
        Sprite.cacheCapacity[0] = 0;
    }

    static final int[] getScratch(int[] pixels) {
        return Sprite.allocScratch(pixels);
    }

    static void initCacheSlot(int slot) {
        Sprite.cacheCapacity[slot] = 150;
        Sprite.cacheKeys[slot] = new int[150];
        Sprite.cacheOwners[slot] = new Sprite[150];
        for (int i = 0; i < Sprite.cacheKeys[slot].length; i++) {
            Sprite.cacheKeys[slot][i] = -1;
        }
    }

    static void init() {
    }

    final int getCellType(int index) {
        return this.cellTypeBytes[index] & 255;
    }

    final void drawCell(CanvasPainter canvas, int index, int x, int y, int flags) {
        if (Sprite.drawFlags != 0 && Sprite.measuring == 0) {
            Game.addEffect(Sprite.drawFlags & 65535, this, index, x, y, flags, (Sprite.drawFlags & 1048576) != 0);
        } else {
            this.drawCells(canvas, index, x, y, flags);
        }
    }

    final void drawCellTransformed(CanvasPainter canvas, int index, int subIndex, int x, int y, int flags) {
        int tmp = this.cellFrameBytes[this.cellOffsets[index] + subIndex] & 255;
        int xOff = this.cellOffsetsTmp[this.cellOffsets[index] + subIndex];
        int yOff = this.cellXBytes[this.cellOffsets[index] + subIndex];
        int tmpFlags = this.cellYBytes[this.cellOffsets[index] + subIndex] & 15;
        if ((flags & 1) != 0) {
            tmpFlags = tmpFlags & -8 | flipHorizontalMap[tmpFlags & 7];
            xOff = -xOff;
        }
        if ((flags & 2) != 0) {
            tmpFlags = tmpFlags & -8 | flipVerticalMap[tmpFlags & 7];
            yOff = -yOff;
        }
        if ((flags & 4) != 0) {
            tmpFlags = tmpFlags & -8 | flipDiagonalMap[tmpFlags & 7];
            int tmpOff = xOff;
            xOff = -yOff;
            yOff = tmpOff;
        }
        if (Game.hasFeature(13) && !Game.isScaleDisabled()) {
            int scaleX = Game.getScaleX();
            int scaleY = Game.getScaleY();
            xOff = xOff * scaleX / 100;
            yOff = yOff * scaleY / 100;
        }
        this.drawCell(canvas, tmp, x + xOff, y + yOff, tmpFlags);
    }

    final void drawFrameIntoBounds(CanvasPainter canvas, int id, int x, int y, int flags, int boundW, int boundH) {
        scratchCoords[0] = boundW;
        scratchCoords[1] = boundH;
        int[] cell = scratchCoords;
        if (this.remapIndex >= 0) {
            id = this.remapTables[this.remapIndex][id];
        }
        if (Game.hasFeature(13) && Game.isScaleDisabled()) {
            int scaleX = Game.getScaleX();
            int scaleY = Game.getScaleY();
            x = scaleX * x / 100;
            y = y * scaleY / 100;
        }
        int w = cell[0];
        int h = cell[1];
        int baseW;
        int baseH;
        if ((flags & 4) != 0) {
            baseH = w;
            baseW = h;
        } else {
            baseH = h;
            baseW = w;
        }
        if (this.getDrawType(id) != 0 && canvas != null) {
            int color;
            if (Game.hasFeature(9)) {
                color = Game.mapColor(this.cellColors[id]);
            } else {
                color = this.cellColors[id];
            }
            canvas.setColor(color);
            switch (this.drawTypes[id]) {
                case 1:
                    baseW--;
                    baseH--;
                    if (Game.hasFeature(12)) {
                        Game.fillEllipseAlpha(canvas, x, y, baseW, baseH, Game.alphaTable[12][1] << 24 | color & 16777215);
                        break;
                    }
                    Game.drawPoint(canvas, x, y, baseW, baseH);
                    break;
                case 2:
                    if ((color & -16777216) != -16777216 && (color & -16777216) != 0) {
                        Game.setFillColor(color);
                        Game.fillEllipse(canvas, x, y, baseW, baseH);
                        break;
                    }
                    if (Game.hasFeature(12)) {
                        Game.setFillColor(color | Game.alphaTable[12][1] << 24);
                        Game.fillEllipse(canvas, x, y, baseW, baseH);
                        break;
                    }
                    Game.drawEllipse(canvas, x, y, baseW, baseH);
                    break;
                case 3:
                case 4: {
                    int pointIndex = this.findPointIndex(id);
                    if (pointIndex != -1) {
                        int a1 = this.pointData[pointIndex];
                        int a2 = this.pointData[pointIndex + 1];
                        if ((flags & 1) != 0) {
                            a1 = 90 - a1;
                        }
                        if ((flags & 2) != 0) {
                            a1 = -a1;
                            a2 = -a2;
                        }
                        if ((flags & 4) != 0) {
                            a1 -= 90;
                        }
                        if (this.drawTypes[id] == 3) {
                            Game.fillArc(canvas, x, y, baseW, baseH, a1, a2);
                            break;
                        }
                        Game.drawArc(canvas, x, y, baseW, baseH, a1, a2);
                    }
                    break;
                }
                case 6:
                case 7: {
                    int pointIndex = this.findPointIndex(id);
                    if (pointIndex != -1) {
                        int x1 = this.pointData[pointIndex];
                        int y1 = this.pointData[pointIndex + 1];
                        int x2 = this.pointData[pointIndex + 2];
                        int y2 = this.pointData[pointIndex + 3];
                        int originX;
                        if ((flags & 1) != 0) {
                            x1 = -x1;
                            x2 = -x2;
                            originX = x + (Math.abs(x1) > Math.abs(x2) ? Math.abs(x1) : Math.abs(x2));
                        } else {
                            originX = x;
                        }
                        int originY;
                        if ((flags & 2) != 0) {
                            y1 = -y1;
                            y2 = -y2;
                            originY = y + (Math.abs(y1) > Math.abs(y2) ? Math.abs(y1) : Math.abs(y2));
                        } else {
                            originY = y;
                        }
                        int baseY;
                        int dx1;
                        int dy1;
                        int dx2;
                        int dy2;
                        if ((flags & 4) != 0) {
                            int span = Math.abs(y1) > Math.abs(y2) ? Math.abs(y1) : Math.abs(y2);
                            baseY = y + (originX - x);
                            dx2 = -y2;
                            originX = x - (originY - y) + span;
                            dx1 = -y1;
                            dy1 = x1;
                            dy2 = x2;
                        } else {
                            dx2 = x2;
                            baseY = originY;
                            dx1 = x1;
                            dy2 = y2;
                            dy1 = y1;
                        }
                        if (this.drawTypes[id] == 6) {
                            Game.drawLine(canvas, originX, baseY, originX + dx1, baseY + dy1);
                            Game.drawLine(canvas, dx1 + originX, dy1 + baseY, originX + dx2, baseY + dy2);
                            Game.drawLine(canvas, originX, baseY, dx2 + originX, baseY + dy2);
                            break;
                        }
                        Game.fillTriangle(canvas, originX, baseY, dx1 + originX, dy1 + baseY, originX + dx2, dy2 + baseY);
                    }
                    break;
                }
                case 8: {
                    int xx = x + baseW;
                    int yy = y + baseH;
                    if ((flags & 1) != 0) {
                        int tmp = xx;
                        xx = x;
                        x = tmp;
                    }
                    if ((flags & 2) == 0) {
                        int tmp = yy;
                        yy = y;
                        y = tmp;
                    }
                    if ((flags & 4) == 0) {
                        int tmp = x;
                        x = xx;
                        xx = tmp;
                    }
                    Game.drawLine(canvas, xx, yy, x, y);
                    break;
                }
                case 9: {
                    int pointIndex = this.findPointIndex(id);
                    if (pointIndex != -1) {
                        int color1 = this.pointData[pointIndex] & 65535 | this.pointData[pointIndex + 1] << 16 & -65536;
                        if (Game.hasFeature(9)) {
                            color1 = Game.mapColor(color1);
                        }
                        short dir = this.pointData[pointIndex + 2];
                        int endColor;
                        if ((flags & 1) != 0 && dir < 2) {
                            endColor = color1;
                        } else {
                            endColor = color;
                            color = color1;
                        }
                        int startColor;
                        if ((flags & 2) != 0 && dir > 1) {
                            startColor = color;
                        } else {
                            startColor = endColor;
                            endColor = color;
                        }
                        int direction;
                        if (dir == 0) {
                            direction = 4;
                        } else if (dir == 1) {
                            direction = 8;
                        } else if (dir == 2) {
                            direction = 16;
                        } else {
                            direction = 32;
                        }
                        if ((flags & 4) != 0) {
                            if (direction == 4) {
                                direction = 16;
                            } else if (direction == 8) {
                                direction = 32;
                            } else if (direction == 16) {
                                direction = 8;
                            } else if (direction == 32) {
                                direction = 4;
                            }
                        }
                        if (startColor >>> 24 == 255 && endColor >>> 24 == 255) {
                            Game.drawGradientOpaque(canvas, x, y, baseW, baseH, startColor, endColor, direction);
                            break;
                        }
                        Game.drawGradient(canvas, x, y, baseW, baseH, startColor, endColor, direction);
                    }
                    break;
                }
                default:
                    break;
            }
        } else {
            if (Game.hasFeature(13) && Game.getAngle() % 360 != 0) {
                int angle;
                if (Game.hasFeature(13)) {
                    angle = Game.getAngle();
                } else {
                    angle = Game.getAngleAlt();
                }
                if ((flags & 4) != 0) {
                    flags &= -5;
                    angle += 64;
                }
                Game.rotatePoint(Game.lookupAngle(Game.rotationOffset - angle), Game.lookupAngle(angle), baseW, baseH, scratchCoords);
                int transW = scratchCoords[0];
                int transH = scratchCoords[1];
                int px = Game.getPivotX();
                int py = Game.getPivotY();
                if (Game.hasFeature(13)) {
                    px = px * Game.getScaleX() / 100;
                    py = py * Game.getScaleY() / 100;
                    baseW = baseW * Game.getScaleX() / 100;
                    baseH = Game.getScaleY() * baseH / 100;
                    transW = Game.getScaleX() * transW / 100;
                    transH = Game.getScaleY() * transH / 100;
                }
                Game.rotatePivot(angle, (baseW >> 1) - px, (baseH >> 1) - py, scratchCoords);
                x += scratchCoords[0] - transW / 2 + px;
                y += scratchCoords[1] - transH / 2 + py;
            }
            if (Sprite.measuring == 1) {
                if (this.getDrawType(id) == 5) {
                    x -= baseW >> 1;
                    y -= baseH >> 1;
                }
                if (x < Sprite.minX) {
                    Sprite.minX = x;
                }
                if (y < Sprite.minY) {
                    Sprite.minY = y;
                }
                if (x + baseW > Sprite.maxX) {
                    Sprite.maxX = x + baseW;
                }
                if (y + baseH > Sprite.maxY) {
                    Sprite.maxY = baseH + y;
                }
            } else if (baseW > 0 && baseH > 0) {
                if (Game.isClipped(canvas)) {
                    int cx = Game.getClipX(canvas);
                    int cy = Game.getClipY(canvas);
                    int cw = Game.getClipW(canvas);
                    int ch = Game.getClipH(canvas);
                    boolean visible;
                    cull: {
                        int scaledW;
                        int scaledH;
                        if (Game.hasFeature(13)) {
                            int scaleX = Game.getScaleX();
                            int scaleY = Game.getScaleY();
                            scaledW = scaleX * baseW / 100;
                            scaledH = baseH * scaleY / 100;
                        } else {
                            if (Game.hasFeature(15)) {
                                visible = true;
                                break cull;
                            }
                            scaledH = baseH;
                            scaledW = baseW;
                        }
                        visible = !(scaledW + x < cx || scaledH + y < cy || x >= cx + cw || y >= cy + ch);
                    }
                    if (!visible) {
                        return;
                    }
                }
                int[] pixelBuf = null;
                SpriteBatchHolder holder = null;
                if ((this.formatFlags & 16777224) != 0) {
                    if (this.imageCache != null && this.imageCache[this.currentPalette] != null) {
                        holder = this.imageCache[this.currentPalette][id];
                    }
                    if (this.intCaches != null && this.intCaches[this.currentPalette] != null) {
                        pixelBuf = this.intCaches[this.currentPalette][id];
                    }
                    boolean useAlpha = this.hasAlpha;
                    if ((this.renderFlags & 1) != 0) {
                        if (pixelBuf == null) {
                            pixelBuf = this.decodeFrame(id);
                        }
                        if ((Game.transformMask & 1046496) != 0) {
                            pixelBuf = Game.applyPixelEffects(canvas, pixelBuf, x, y, w, h, flags, useAlpha, this.hasSemiAlpha, true);
                            if (pixelBuf == null) {
                                return;
                            }
                            useAlpha = Game.resultFlag;
                            flags = 0;
                            x = Game.resultX;
                            y = Game.resultY;
                            w = Game.resultW;
                            h = Game.resultH;
                        }
                        if (pixelBuf != null) {
                            Game.drawPixels(canvas, pixelBuf, 0, w, x, y, w, h, useAlpha, flags);
                        }
                    } else {
                        if (holder == null) {
                            if (pixelBuf == null) {
                                pixelBuf = this.decodeFrame(id);
                            }
                            if (pixelBuf == null) {
                                return;
                            }
                            if ((Game.transformMask & 1046496) != 0) {
                                if ((Game.transformMask & 1046496) != 0) {
                                    int[] effectPixels = Game.applyPixelEffects(canvas, pixelBuf, x, y, w, h, flags, useAlpha, this.hasSemiAlpha, true);
                                    if (effectPixels != null) {
                                        boolean flag = Game.resultFlag;
                                        int ox = Game.resultX;
                                        int oy = Game.resultY;
                                        int dw = Game.resultW;
                                        Game.drawPixels(canvas, effectPixels, 0, dw, ox, oy, dw, Game.resultH, flag, 0);
                                    }
                                    return;
                                }
                                if (this.cacheSlot >= 0) {
                                    if (this.imageCache == null) {
                                        this.imageCache = new SpriteBatchHolder[this.paletteCount][];
                                        for (int pi = 0; pi < this.paletteCount; pi++) {
                                            this.imageCache[pi] = new SpriteBatchHolder[this.frameCount];
                                        }
                                    }
                                    SpriteBatchHolder newHolder;
                                    if ((flags & 4) != 0) {
                                        newHolder = SpriteBatchHolder.fromBuffer(pixelBuf, baseH, baseW, this.hasAlpha);
                                    } else {
                                        newHolder = SpriteBatchHolder.fromBuffer(pixelBuf, baseW, baseH, this.hasAlpha);
                                    }
                                    this.cacheFrame(id, newHolder);
                                    if (newHolder != null) {
                                        if (rotationMap[flags & 7] == 0) {
                                            Game.drawHolder(canvas, newHolder, x, y, 20);
                                            return;
                                        }
                                        if ((flags & 4) != 0) {
                                            Game.drawHolderRotated(canvas, newHolder, baseH, baseW, rotationMap[flags & 7], x, y);
                                            return;
                                        }
                                        Game.drawHolderRotated(canvas, newHolder, baseW, baseH, rotationMap[flags & 7], x, y);
                                    }
                                    return;
                                }
                                Game.drawPixels(canvas, pixelBuf, 0, w, x, y, w, h, useAlpha, flags);
                                return;
                            }
                            if ((flags & 4) != 0) {
                                holder = SpriteBatchHolder.fromBuffer(pixelBuf, baseH, baseW, this.hasAlpha);
                            } else {
                                holder = SpriteBatchHolder.fromBuffer(pixelBuf, baseW, baseH, this.hasAlpha);
                            }
                        }
                        if ((Game.transformMask & 1046496) != 0) {
                            int[] tmp = Game.applyHolderEffects(canvas, holder, x, y, w, h, flags, useAlpha, this.hasSemiAlpha);
                            if (tmp != null) {
                                boolean flag = Game.resultFlag;
                                int ox = Game.resultX;
                                int oy = Game.resultY;
                                int dw = Game.resultW;
                                Game.drawPixels(canvas, tmp, 0, dw, ox, oy, dw, Game.resultH, flag, 0);
                            }
                        } else {
                            this.cacheFrame(id, holder);
                            if (holder != null) {
                                if (rotationMap[flags & 7] == 0) {
                                    Game.drawHolder(canvas, holder, x, y, 20);
                                } else {
                                    Game.drawHolderRotated(canvas, holder, w, h, rotationMap[flags & 7], x, y);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    final void drawCellsGroup(CanvasPainter canvas, String text, short[] segments, int x, int y, int anchor, boolean unused) {
        short lineCount = segments[0];
        int totalHeight = getSegmentSize(segments, 0);
        for (int i = 1; i < lineCount; i++) {
            totalHeight += getSegmentSize(segments, i) + this.getLineGap();
        }
        if ((anchor & 0x20) != 0) {
            y -= totalHeight;
        } else if ((anchor & 2) != 0) {
            y -= totalHeight >> 1;
        }
        savedPalette = this.currentPalette;
        int clipTop = Game.getClipY(canvas);
        int clipBottom = Game.getClipH(canvas) + clipTop;
        int minLineY = clipTop - totalHeight;
        int maxLineY = clipBottom + totalHeight;
        int line = 0;
        for (int counter = 0; line < lineCount && counter <= lineCount - 1; counter++, line++) {
            textStart = line > 0 ? getSegmentX(segments, line - 1) : 0;
            textEnd = getSegmentX(segments, line);
            if (textStart < text.length() && text.charAt(textStart) == '\n') {
                textStart++;
            }
            y += line == 0 ? getSegmentSize(segments, line) - this.baseLineHeight : this.getLineGap() + getSegmentSize(segments, line);
            if (y >= minLineY) {
                if (y > maxLineY) {
                    break;
                }
                int lineX;
                if ((anchor & 0x2b) != 0) {
                    if (this.scalePercent >= 0) {
                        if ((anchor & 8) != 0) {
                            lineX = x - (getSegmentY(segments, line) * this.scalePercent >> 8);
                        } else if ((anchor & 1) != 0) {
                            lineX = x - (getSegmentY(segments, line) * this.scalePercent >> 9);
                        } else {
                            lineX = x;
                        }
                    } else if ((anchor & 8) != 0) {
                        lineX = x - getSegmentY(segments, line);
                    } else if ((anchor & 1) != 0) {
                        lineX = x - (getSegmentY(segments, line) >> 1);
                    } else {
                        lineX = x;
                    }
                } else {
                    lineX = x;
                }
                this.drawStringLine(canvas, text, lineX, y, 0, false);
            }
        }
        textStart = -1;
        textEnd = -1;
        wrapLimit = -1;
        this.currentPalette = savedPalette;
    }

    final void measureText(String text, char[] chars) {
        if (text != null) {
            maxLineWidth = 0;
            textHeight = this.getLineHeight();
            boolean fromString = text != null;
            int index;
            if (textStart >= 0) {
                index = textStart;
            } else {
                index = 0;
            }
            int end = fromString ? (textEnd >= 0 ? textEnd : text.length()) : (textEnd >= 0 ? textEnd : chars.length);
            boolean bold = this.boldFlag;
            int lineWidth = 0;
            for (; index < end; index++) {
                char ch;
                if (fromString) {
                    ch = text.charAt(index);
                } else {
                    ch = chars[index];
                }
                if (ch == '\\') {
                    index++;
                    if ((fromString ? text.charAt(index) : chars[index]) == '^') {
                        bold = !bold;
                    }
                } else {
                    int glyph;
                    if (ch > ' ') {
                        glyph = this.getCharGlyph(ch);
                    } else {
                        if (ch == ' ') {
                            lineWidth = this.getSpaceWidth() + lineWidth;
                            continue;
                        }
                        if (ch == ' ') {
                            lineWidth = this.getSpaceWidth() + lineWidth;
                            continue;
                        }
                        if (ch == '\n') {
                            if (lineWidth > maxLineWidth) {
                                maxLineWidth = lineWidth;
                            }
                            textHeight += this.getLineGap() + this.getLineHeight();
                            lineWidth = 0;
                            continue;
                        }
                        if (ch == '\u0001') {
                            index++;
                            continue;
                        }
                        if (ch != '\u0002') {
                            continue;
                        }
                        index++;
                        glyph = fromString ? (int) text.charAt(index) : (int) chars[index];
                    }
                    lineWidth = this.getCharWidth(glyph) + this.getSpacing() + lineWidth;
                    if (bold) {
                        lineWidth++;
                    }
                }
            }
            if (lineWidth > maxLineWidth) {
                maxLineWidth = lineWidth;
            }
            if (maxLineWidth > 0) {
                maxLineWidth -= this.getSpacing();
            }
        }
    }

    void computeBounds(int[] out, int frame, int x, int y, int flip, boolean expand) {
        if (!expand) {
            int rectX = this.getRectX(frame);
            int rectY = this.getRectY(frame);
            int rectW = this.getRectWidth(frame);
            int rectH = this.getRectHeight(frame);
            if ((flip & 1) != 0) {
                rectX = -rectX - rectW;
            }
            if ((flip & 2) != 0) {
                rectY = -rectY - rectH;
            }
            int left;
            int top;
            int width;
            int height;
            if ((flip & 4) != 0) {
                height = rectW;
                left = -rectY - rectH;
                top = rectX;
                width = rectH;
            } else {
                left = rectX;
                top = rectY;
                height = rectH;
                width = rectW;
            }
            Sprite.minX = left + x;
            Sprite.minY = y + top;
            Sprite.maxX = width + Sprite.minX;
            Sprite.maxY = Sprite.minY + height;
        } else {
            Sprite.minX = Integer.MAX_VALUE;
            Sprite.minY = Integer.MAX_VALUE;
            Sprite.maxX = Integer.MIN_VALUE;
            Sprite.maxY = Integer.MIN_VALUE;
            Sprite.measuring = 1;
            this.drawCell(null, frame, x, y, flip);
            Sprite.measuring = 0;
        }
        out[0] = Sprite.minX;
        out[1] = Sprite.minY;
        out[2] = Sprite.maxX;
        out[3] = Sprite.maxY;
    }

    final void loadSequences(short[] data) {
        this.indexModulus = data[0];
        this.sequenceTable = new short[this.indexModulus][];
        int pos = 1;
        for (int i = 0; i < this.indexModulus; i++) {
            this.sequenceTable[i] = new short[2];
            this.sequenceTable[i][0] = data[pos++];
            this.sequenceTable[i][1] = data[pos++];
        }
        // remaining entries chain extra code/glyph pairs onto their hash bucket
        while (pos < data.length) {
            short key = data[pos++];
            short count = data[pos++];
            short[] seq = new short[(count << 1) + 2];
            seq[0] = this.sequenceTable[key][0];
            seq[1] = this.sequenceTable[key][1];
            for (int j = 0; j < count; j++) {
                seq[(j << 1) + 2] = data[pos++];
                seq[(j << 1) + 3] = data[pos++];
            }
            this.sequenceTable[key] = seq;
        }
        this.baseX = -this.getCellOffsetY(0, 0);
        this.baseLineHeight = this.getCellOffsetY(0, 1) + this.baseX;
        this.lineGap = this.getCellOffsetY(0, 2) - this.getCellOffsetY(0, 1);
        this.spaceWidth = this.getCellOffsetX(this.getCharGlyph(32), 0);
    }

    final int getRectX(int index) {
        return (this.formatFlags & 0x400) != 0 || (this.renderFlags & 4) != 0 ? this.rectShorts[index << 2] : this.rectBytes[index << 2];
    }

    final int getRectY(int index) {
        return (this.formatFlags & 0x400) != 0 || (this.renderFlags & 4) != 0 ? this.rectShorts[(index << 2) + 1] : this.rectBytes[(index << 2) + 1];
    }

    final int getRegionCount(int index) {
        return this.regionCountBytes[index] & 255;
    }

    final int getDrawType(int index) {
        return this.drawTypes != null ? this.drawTypes[index] : 0;
    }

    final int getFrameWidth(int index) {
        return this.frameWidths[index] & 65535;
    }

    final int getFrameHeight(int index) {
        return this.frameHeights[index] & 65535;
    }

    final int getRectWidth(int index) {
        return (this.formatFlags & 0x400) == 0 && (this.renderFlags & 4) == 0 ? this.rectBytes[(index << 2) + 2] & 255 : this.rectShorts[(index << 2) + 2] & 65535;
    }

    final int getRectHeight(int index) {
        return (this.formatFlags & 0x400) == 0 && (this.renderFlags & 4) == 0 ? this.rectBytes[(index << 2) + 3] & 255 : this.rectShorts[(index << 2) + 3] & 65535;
    }

    final void prepareFrames(int palette) {
        if ((this.renderFlags & 1) != 0) {
            if (this.intCaches == null) {
                this.intCaches = new int[this.paletteCount][][];
            }
            if (this.intCaches[palette] == null) {
                this.intCaches[palette] = new int[this.frameCount][];
            }
        } else {
            if (this.imageCache == null) {
                this.imageCache = new SpriteBatchHolder[this.paletteCount][];
            }
            if (this.imageCache[palette] == null) {
                this.imageCache[palette] = new SpriteBatchHolder[this.frameCount];
            }
        }
        if (this.frameCount != 0) {
            int last = this.frameCount - 1;
            if ((this.formatFlags & 16777224) != 0) {
                int previousPalette = this.currentPalette;
                this.currentPalette = palette;
                for (int frame = 0; frame <= last; frame++) {
                    if (this.getDrawType(frame) == 0) {
                        int w = this.getFrameWidth(frame);
                        int h = this.getFrameHeight(frame);
                        if (w > 0 && h > 0) {
                            int[] buf = this.decodeFrame(frame);
                            if (buf != null) {
                                if ((Game.transformMask & 1046496) != 0) {
                                    buf = Game.applyPixelEffects(null, buf, 0, 0, w, h, 0, this.hasAlpha, this.hasSemiAlpha, false);
                                    w = Game.resultW;
                                    h = Game.resultH;
                                }
                                int n = w * h;
                                if ((this.renderFlags & 1) == 0) {
                                    int i = 0;
                                    boolean alpha;
                                    while (true) {
                                        if (i >= n) {
                                            alpha = false;
                                            break;
                                        }
                                        if ((buf[i] & -16777216) != -16777216) {
                                            alpha = true;
                                            break;
                                        }
                                        i++;
                                    }
                                    this.imageCache[palette][frame] = SpriteBatchHolder.fromBuffer(buf, w, h, alpha);
                                    continue;
                                }
                                if (this.intCaches[palette][frame] == null || this.intCaches[palette][frame].length != n) {
                                    this.intCaches[palette][frame] = new int[n];
                                }
                                System.arraycopy(buf, 0, this.intCaches[palette][frame], 0, n);
                            }
                        }
                    }
                }
                this.currentPalette = previousPalette;
            }
        }
    }

    final void setPalette(int palette) {
        if (palette < this.paletteCount && palette >= 0) {
            this.currentPalette = palette;
        }
    }

    final void setCacheSlot(int slot) {
        int i = 0;
        this.cacheSlot = slot;
        if ((this.renderFlags & 1) != 0) {
            if (this.intCaches == null) {
                this.intCaches = new int[this.paletteCount][][];
                for (; i < this.paletteCount; i++) {
                    this.intCaches[i] = new int[this.frameCount][];
                }
            }
        } else if (this.imageCache == null) {
            this.imageCache = new SpriteBatchHolder[this.paletteCount][];
            for (; i < this.paletteCount; i++) {
                this.imageCache[i] = new SpriteBatchHolder[this.frameCount];
            }
        }
    }

    final void drawCells(CanvasPainter canvas, int index, int x, int y, int flags) {
        int segments = this.getRegionCount(index);
        if (segments > 0) {
            for (int i = 0; i < segments; i++) {
                int cell = this.getCellIndexOffset(index, i);
                int flip = this.getCellFlags(cell);
                int fi = this.getRegionIndex(cell);
                if ((this.formatFlags & 0x4000) != 0 && (this.renderFlags & 0x10) == 0) {
                    this.currentPalette = this.cellPaletteBytes[cell] & 255;
                }
                int segW = 0;
                int segH = 0;
                int mappedFrame;
                if ((flip & 0x10) == 0 && this.remapIndex >= 0) {
                    mappedFrame = this.remapTables[this.remapIndex][fi];
                } else {
                    mappedFrame = fi;
                }
                if ((flip & 0x10) == 0) {
                    segW = this.getFrameWidth(mappedFrame);
                    segH = this.getFrameHeight(mappedFrame);
                }
                int xx = this.offsetXs[cell] + 0;
                int yy = this.offsetYs[cell] + 0;
                int spanX;
                int spanY;
                if ((flip & 4) != 0) {
                    spanY = segW;
                    spanX = segH;
                } else {
                    spanY = segH;
                    spanX = segW;
                }
                if ((flags & 1) != 0) {
                    flip = flip & -8 | flipHorizontalMap[flip & 7];
                    xx = -xx - spanX;
                }
                if ((flags & 2) != 0) {
                    flip = flip & -8 | flipVerticalMap[flip & 7];
                    yy = -yy - spanY;
                }
                int dx;
                int dy;
                if ((flags & 4) != 0) {
                    flip = flip & -8 | flipDiagonalMap[flip & 7];
                    dx = -yy - spanY;
                    dy = xx;
                } else {
                    dx = xx;
                    dy = yy;
                }
                if (Game.hasFeature(13) && Sprite.measuring != 1 && !Game.isScaleDisabled()) {
                    int scaleX = Game.getScaleX();
                    int scaleY = Game.getScaleY();
                    if (Game.getAngle() % Game.turnSteps != 0) {
                        Game.adjustX(-dx);
                        Game.adjustY(-dy);
                    }
                    dx = dx * scaleX / 100;
                    dy = dy * scaleY / 100;
                }
                int px = x + dx;
                int py = y + dy;
                if ((flip & 0x10) != 0) {
                    this.drawCell(canvas, mappedFrame, px, py, flip & 0xF);
                } else {
                    this.drawFrameIntoBounds(canvas, fi, px, py, flip & 0xF, segW, segH);
                }
            }
        }
    }

    final short[] wrapText(String text, int maxW, boolean unused) {
        if (wrapBuffer == null) {
            wrapBuffer = new short[100];
        }
        int length = text.length();
        short lineWidth = 0;
        short writeIndex = 1;
        int lineHeight = this.baseLineHeight;
        int lastBreak = 0;
        boolean boldAtBreak = this.boldFlag;
        boolean hasBreak = false;
        short wordWidth = 0;
        boolean bold = this.boldFlag;
        for (int pos = 0; pos < length; pos++) {
            char ch = text.charAt(pos);
            int charWidth = this.getCharWidth(this.getCharGlyph(ch));
            int height = this.getLineHeight();
            if (lineHeight >= height) {
                height = lineHeight;
            }
            if (ch == ' ') {
                lineWidth = (short) ((short) this.getSpaceWidth() + lineWidth);
                lastBreak = (short) pos;
                hasBreak = true;
                wordWidth = 0;
                if (lineWidth > maxW) {
                    hasBreak = false;
                    for (int back = lastBreak; back >= 0 && text.charAt(back) == ' '; back--) {
                        lineWidth -= (short) this.getSpaceWidth();
                    }
                    for (; lastBreak < length && text.charAt(lastBreak) == ' '; lastBreak = (short) (lastBreak + 1)) {
                    }
                    pos = (short) (lastBreak - 1);
                    wrapBuffer[writeIndex++] = (short) (pos + 1);
                    wrapBuffer[writeIndex++] = lineWidth;
                    wrapBuffer[writeIndex++] = (short) height;
                    lineHeight = this.baseLineHeight;
                    lineWidth = 0;
                    boldAtBreak = bold;
                    lastBreak = pos;
                } else {
                    lineHeight = height;
                    boldAtBreak = bold;
                }
            } else if (ch == '\\') {
                pos++;
                if (text.charAt(pos) == '^') {
                    if (!bold) {
                        bold = true;
                    } else {
                        bold = false;
                    }
                }
                lineHeight = height;
            } else if (ch == '\n') {
                wrapBuffer[writeIndex++] = (short) pos;
                wrapBuffer[writeIndex++] = lineWidth;
                wrapBuffer[writeIndex++] = (short) height;
                lineWidth = 0;
                wordWidth = 0;
                lineHeight = this.baseLineHeight;
                lastBreak = (short) pos;
            } else {
                measure: {
                    if (ch < ' ') {
                        if (ch == '\u0001') {
                            pos++;
                            lineHeight = height;
                            continue;
                        }
                        if (ch != '\u0002') {
                            break measure;
                        }
                        pos++;
                    }
                    int advance = this.getSpacing() + charWidth;
                    if (bold) {
                        advance++;
                    }
                    wordWidth += (short) advance;
                    lineWidth += (short) advance;
                    if (lineWidth > maxW) {
                        boolean noBreak = !hasBreak;
                        if (noBreak) {
                            lineWidth -= (short) advance;
                            pos--;
                            pos = (short) pos;
                        } else {
                            pos = lastBreak;
                        }
                        for (int back = pos; back >= 0 && (text.charAt(back) == ' ' || text.charAt(back) == '\n'); back--) {
                            lineWidth -= (short) this.getSpaceWidth();
                        }
                        if (noBreak) {
                            wordWidth = 0;
                        } else {
                            bold = boldAtBreak;
                        }
                        if (text.charAt(pos) != '\n') {
                            wrapBuffer[writeIndex++] = (short) (pos + 1);
                            wrapBuffer[writeIndex++] = (short) (lineWidth - wordWidth);
                            wrapBuffer[writeIndex++] = (short) height;
                        }
                        lineHeight = this.baseLineHeight;
                        lineWidth = 0;
                        boldAtBreak = bold;
                        hasBreak = false;
                        lastBreak = pos;
                        continue;
                    }
                }
                lineHeight = height;
            }
        }
        wrapBuffer[writeIndex++] = (short) length;
        wrapBuffer[writeIndex++] = lineWidth;
        wrapBuffer[writeIndex++] = (short) lineHeight;
        // entry 0 holds the number of (end, width, height) triples
        wrapBuffer[0] = (short) (writeIndex / 3);
        return wrapBuffer;
    }

    final int getCellCount() {
        return this.cellTypeBytes == null ? 0 : this.cellTypeBytes.length;
    }

    final void load(byte[] data) {
        if (data != null) {
            try {
                this.formatFlags = (data[2] & 255) + ((data[3] & 255) << 8) + ((data[4] & 255) << 16) + ((data[5] & 255) << 24);
                int pos = 8;
                this.frameCount = (short) ((data[6] & 255) + ((data[7] & 255) << 8));
                if (this.frameCount > 0) {
                    if ((this.formatFlags & 0x20) != 0) {
                        this.originXs = new short[this.frameCount];
                        this.originYs = new short[this.frameCount];
                    }
                    this.frameWidths = new short[this.frameCount];
                    this.frameHeights = new short[this.frameCount];
                    if ((this.formatFlags & 4) != 0) {
                        this.frameSelectors = new byte[this.frameCount];
                    }
                    boolean hasColor = false;
                    boolean hasOrigin = false;
                    boolean hasSize = false;
                    short[][] vertexTable = null;
                    int totalVertices = 0;
                    int extraEntries = 0;
                    for (int f = 0; f < this.frameCount; f++) {
                        boolean hasArc;
                        boolean hasGradient;
                        boolean hasTriangle;
                        if ((data[pos] & 255) == 0) {
                            pos++;
                            if ((this.formatFlags & 4) != 0) {
                                this.frameSelectors[f] = data[pos];
                                pos++;
                            }
                            hasOrigin = true;
                            hasTriangle = false;
                            hasGradient = false;
                            hasColor = false;
                            hasSize = true;
                            hasArc = false;
                        } else if ((data[pos] & 255) == 255) {
                            this.ensureCellBuffers(this.frameCount);
                            this.drawTypes[f] = 1;
                            hasColor = true;
                            hasSize = true;
                            hasArc = false;
                            hasGradient = false;
                            pos++;
                            hasOrigin = false;
                            hasTriangle = false;
                        } else if ((data[pos] & 255) == 254) {
                            this.ensureCellBuffers(this.frameCount);
                            this.drawTypes[f] = 2;
                            hasColor = true;
                            hasSize = true;
                            hasArc = false;
                            hasGradient = false;
                            pos++;
                            hasOrigin = false;
                            hasTriangle = false;
                        } else if ((data[pos] & 255) == 253) {
                            this.ensureCellBuffers(this.frameCount);
                            this.drawTypes[f] = 5;
                            hasColor = false;
                            hasSize = true;
                            hasArc = false;
                            hasGradient = false;
                            pos++;
                            hasOrigin = false;
                            hasTriangle = false;
                        } else if ((data[pos] & 255) == 252) {
                            this.ensureCellBuffers(this.frameCount);
                            this.drawTypes[f] = 3;
                            hasArc = true;
                            hasColor = true;
                            hasSize = true;
                            hasGradient = false;
                            pos++;
                            hasOrigin = false;
                            hasTriangle = false;
                        } else if ((data[pos] & 255) == 251) {
                            this.ensureCellBuffers(this.frameCount);
                            this.drawTypes[f] = 4;
                            hasArc = true;
                            hasColor = true;
                            hasSize = true;
                            hasGradient = false;
                            pos++;
                            hasOrigin = false;
                            hasTriangle = false;
                        } else if ((data[pos] & 255) == 250) {
                            this.ensureCellBuffers(this.frameCount);
                            this.drawTypes[f] = 6;
                            hasColor = true;
                            hasSize = false;
                            hasArc = false;
                            hasGradient = false;
                            pos++;
                            hasOrigin = false;
                            hasTriangle = true;
                        } else if ((data[pos] & 255) == 249) {
                            this.ensureCellBuffers(this.frameCount);
                            this.drawTypes[f] = 7;
                            hasColor = true;
                            hasSize = false;
                            hasArc = false;
                            hasGradient = false;
                            pos++;
                            hasOrigin = false;
                            hasTriangle = true;
                        } else if ((data[pos] & 255) == 248) {
                            this.ensureCellBuffers(this.frameCount);
                            this.drawTypes[f] = 8;
                            hasColor = true;
                            hasSize = true;
                            hasArc = false;
                            hasGradient = false;
                            pos++;
                            hasOrigin = false;
                            hasTriangle = false;
                        } else if ((data[pos] & 255) == 247) {
                            this.ensureCellBuffers(this.frameCount);
                            this.drawTypes[f] = 9;
                            hasColor = true;
                            hasSize = true;
                            hasArc = false;
                            hasGradient = true;
                            pos++;
                            hasOrigin = false;
                            hasTriangle = false;
                        } else {
                            hasTriangle = false;
                            hasGradient = false;
                            hasArc = false;
                        }
                        if (hasColor) {
                            this.cellColors[f] = (data[pos++] & 255) + ((data[pos++] & 255) << 8) + ((data[pos++] & 255) << 16) + ((data[pos++] & 255) << 24);
                        }
                        if (hasGradient) {
                            if (vertexTable == null) {
                                vertexTable = new short[this.frameCount][];
                            }
                            short[] vertices = new short[3];
                            int packed = (data[pos++] & 255) + ((data[pos++] & 255) << 8) + ((data[pos++] & 255) << 16) + ((data[pos++] & 255) << 24);
                            vertices[0] = (short) packed;
                            vertices[1] = (short) (packed >> 16);
                            vertices[2] = (short) data[pos++];
                            vertexTable[f] = vertices;
                            extraEntries++;
                            totalVertices += 3;
                        }
                        if (hasOrigin && (this.formatFlags & 0x20) != 0) {
                            this.originXs[f] = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
                            this.originYs[f] = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
                        }
                        if (hasSize) {
                            if ((this.formatFlags & 0x10) == 0) {
                                this.frameWidths[f] = (short) (data[pos++] & 255);
                                this.frameHeights[f] = (short) (data[pos++] & 255);
                            } else {
                                this.frameWidths[f] = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
                                this.frameHeights[f] = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
                            }
                        }
                        if (hasArc) {
                            if (vertexTable == null) {
                                vertexTable = new short[this.frameCount][];
                            }
                            short[] extra = new short[2];
                            extra[0] = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
                            extra[1] = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
                            vertexTable[f] = extra;
                            extraEntries++;
                            totalVertices += 2;
                        }
                        if (hasTriangle) {
                            if (vertexTable == null) {
                                vertexTable = new short[this.frameCount][];
                            }
                            short[] quad = new short[4];
                            quad[0] = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
                            quad[1] = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
                            quad[2] = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
                            quad[3] = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
                            vertexTable[f] = quad;
                            extraEntries++;
                            totalVertices += 4;
                        }
                    }
                    if (extraEntries > 0) {
                        this.pointData = new short[totalVertices];
                        this.pointIndexTable = new short[extraEntries << 1];
                        int idx = 0;
                        int targetValue = 0;
                        for (short i = 0; i < this.frameCount; i++) {
                            int vertexCount;
                            if (this.drawTypes[i] != 3 && this.drawTypes[i] != 4) {
                                if (this.drawTypes[i] != 6 && this.drawTypes[i] != 7) {
                                    if (this.drawTypes[i] == 9) {
                                        vertexCount = 3;
                                    } else {
                                        vertexCount = -1;
                                    }
                                } else {
                                    vertexCount = 4;
                                }
                            } else {
                                vertexCount = 2;
                            }
                            if (vertexCount > 0) {
                                this.pointIndexTable[idx << 1] = i;
                                this.pointIndexTable[(idx << 1) + 1] = (short) targetValue;
                                for (int j = 0; j < vertexCount; j++) {
                                    this.pointData[targetValue] = vertexTable[i][j];
                                    targetValue++;
                                    targetValue = (short) targetValue;
                                }
                                vertexTable[i] = null;
                                idx++;
                            }
                        }
                    }
                }
                short count = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
                if (count > 0) {
                    this.regionIndexBytes = new byte[count];
                    this.offsetXs = new short[count];
                    this.offsetYs = new short[count];
                    this.cellFlagBytes = new byte[count];
                    if ((this.formatFlags & 0x4000) != 0) {
                        this.cellPaletteBytes = new byte[count];
                    }
                    for (int m = 0; m < count; m++) {
                        this.regionIndexBytes[m] = data[pos++];
                        if ((this.formatFlags & 0x400) != 0) {
                            this.offsetXs[m] = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
                            this.offsetYs[m] = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
                        } else {
                            this.offsetXs[m] = (short) data[pos++];
                            this.offsetYs[m] = (short) data[pos++];
                        }
                        if ((this.formatFlags & 0x4000) != 0) {
                            this.cellPaletteBytes[m] = data[pos++];
                        }
                        this.cellFlagBytes[m] = data[pos++];
                    }
                }
                if ((this.formatFlags & 0x8000) != 0) {
                    short extraCount = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
                    if ((this.formatFlags & 0x400) == 0) {
                        this.extraBytes = new byte[extraCount << 2];
                        System.arraycopy(data, pos, this.extraBytes, 0, extraCount << 2);
                        pos = (extraCount << 2) + pos;
                    } else {
                        this.extraShorts = new short[extraCount << 2];
                        int extraSize = extraCount << 2;
                        for (int idx = 0; idx < extraSize; idx++) {
                            this.extraShorts[idx] = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
                        }
                    }
                }
                short regionTotal = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
                if (regionTotal > 0) {
                    this.regionCountBytes = new byte[regionTotal];
                    this.cellStartIndex = new short[regionTotal];
                    if ((this.formatFlags & 0x8000) != 0) {
                        this.cellPrefixSums = new short[regionTotal + 1];
                    }
                    short pending = 0;
                    for (int s = 0; s < regionTotal; s++) {
                        this.regionCountBytes[s] = data[pos++];
                        this.cellStartIndex[s] = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
                        if ((this.formatFlags & 0x8000) != 0 && (this.formatFlags & 0x8000) != 0) {
                            this.cellPrefixSums[s] = pending;
                            pending += data[pos++];
                        }
                    }
                    if ((this.formatFlags & 0x8000) != 0) {
                        this.cellPrefixSums[this.cellPrefixSums.length - 1] = pending;
                    }
                    if ((this.formatFlags & 0x1000) == 0) {
                        int rectSize = regionTotal << 2;
                        if ((this.formatFlags & 0x400) == 0) {
                            this.rectBytes = new byte[rectSize];
                            for (int idx = 0; idx < rectSize; idx++) {
                                this.rectBytes[idx] = data[pos++];
                            }
                        } else {
                            this.rectShorts = new short[rectSize];
                            for (int idx = 0; idx < rectSize; idx++) {
                                this.rectShorts[idx] = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
                            }
                        }
                    }
                }
                short cellCount = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
                if (cellCount > 0) {
                    this.cellFrameBytes = new byte[cellCount];
                    this.frameDurations = new byte[cellCount];
                    this.cellOffsetsTmp = new byte[cellCount];
                    this.cellXBytes = new byte[cellCount];
                    this.cellYBytes = new byte[cellCount];
                    for (int idx = 0; idx < cellCount; idx++) {
                        this.cellFrameBytes[idx] = data[pos++];
                        this.frameDurations[idx] = data[pos++];
                        this.cellOffsetsTmp[idx] = data[pos++];
                        this.cellXBytes[idx] = data[pos++];
                        this.cellYBytes[idx] = data[pos++];
                    }
                }
                short sequenceCount = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
                if (sequenceCount > 0) {
                    this.cellTypeBytes = new byte[sequenceCount];
                    this.cellOffsets = new short[sequenceCount];
                    for (int idx = 0; idx < sequenceCount; idx++) {
                        this.cellTypeBytes[idx] = data[pos++];
                        this.cellOffsets[idx] = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
                    }
                }
                if (this.frameCount > 0) {
                    if ((this.formatFlags & 0x1000000) != 0 && (this.formatFlags & 0x1000000) != 0 && pos < data.length) {
                        short paletteFormat = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
                        byte numSets;
                        if ((this.formatFlags & 0x40000000) != 0) {
                            numSets = data[pos++];
                        } else {
                            numSets = 1;
                        }
                        if (this.paletteSizes == null) {
                            this.paletteSizes = new int[numSets];
                        }
                        for (int set = 0; set < numSets; set++) {
                            this.paletteCount = data[pos++] & 255;
                            int setSize = data[pos++] & 255;
                            if (setSize == 0) {
                                setSize = 256;
                            }
                            this.paletteSizes[set] = setSize;
                            if (this.palettes == null) {
                                this.palettes = new int[numSets][26][];
                            }
                            for (int palIdx = 0; palIdx < this.paletteCount; palIdx++) {
                                this.palettes[set][palIdx] = new int[setSize];
                                int[] pal = this.palettes[set][palIdx];
                                if (paletteFormat == -30584) {
                                    for (int ci = 0; ci < setSize; ci++) {
                                        int c = (data[pos++] & 255) + ((data[pos++] & 255) << 8) + ((data[pos++] & 255) << 16) + ((data[pos++] & 255) << 24);
                                        if ((c & -16777216) != -16777216) {
                                            this.hasAlpha = true;
                                            if ((c & -16777216) != 0) {
                                                this.hasSemiAlpha = true;
                                            }
                                        }
                                        pal[ci] = c;
                                    }
                                } else if (paletteFormat == 17476) {
                                    for (int ci = 0; ci < setSize; ci++) {
                                        short s = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
                                        if ((61440 & s) != 61440) {
                                            this.hasAlpha = true;
                                            if ((61440 & s) != 0) {
                                                this.hasSemiAlpha = true;
                                            }
                                        }
                                        pal[ci] = s & 15 | ((61440 & s) << 16 | (61440 & s) << 12
                                                | (s & 3840) << 12 | (s & 3840) << 8 | (s & 240) << 8
                                                | (s & 240) << 4 | (s & 15) << 4);
                                    }
                                } else if (paletteFormat == 21781) {
                                    for (int ci = 0; ci < setSize; ci++) {
                                        short s = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
                                        int alpha = -16777216;
                                        if ((32768 & s) != 32768) {
                                            alpha = 0;
                                            this.hasAlpha = true;
                                        }
                                        int c = alpha | (s & 31744) << 9 | (s & 992) << 6 | (s & 31) << 3;
                                        if (c == 16253176) {
                                            c = 16711935;
                                        }
                                        pal[ci] = c;
                                    }
                                } else if (paletteFormat == 25861) {
                                    for (int ci = 0; ci < setSize; ci++) {
                                        short s = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
                                        int alpha = -16777216;
                                        if ((0xFFFF & s) == 63519) {
                                            alpha = 0;
                                            this.hasAlpha = true;
                                        }
                                        int c = alpha | (63488 & s) << 8 | (s & 2016) << 5 | (s & 31) << 3;
                                        if (c == 16253176) {
                                            c = 16711935;
                                        }
                                        pal[ci] = c;
                                    }
                                }
                            }
                        }
                        this.compressionFormat = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
                        if (this.compressionFormat == -23978) {
                            this.hasAlpha = true;
                            this.hasSemiAlpha = true;
                        }
                        if (this.compressionFormat == 25840 || this.compressionFormat == -22976) {
                            if (this.codeMasks == null) {
                                this.codeMasks = new int[numSets];
                                this.codeShifts = new int[numSets];
                            }
                            for (int s = 0; s < numSets; s++) {
                                int v = this.paletteSizes[s] - 1;
                                this.codeMasks[s] = 1;
                                this.codeShifts[s] = 0;
                                while (v != 0) {
                                    v >>= 1;
                                    this.codeMasks[s] <<= 1;
                                    this.codeShifts[s]++;
                                }
                                this.codeMasks[s]--;
                            }
                        }
                        if (this.frameCount > 0) {
                            this.paletteOffsets = new int[this.frameCount];
                            int curOffset = 0;
                            int scan = pos;
                            for (int m = 0; m < this.frameCount; m++) {
                                int size;
                                if ((this.formatFlags & 0x80) != 0) {
                                    size = (data[scan++] & 255) + ((data[scan++] & 255) << 8) + ((data[scan++] & 255) << 16) + ((data[scan++] & 255) << 24);
                                } else {
                                    size = (short) ((data[scan++] & 255) + ((data[scan++] & 255) << 8));
                                }
                                this.paletteOffsets[m] = curOffset;
                                curOffset += size;
                                scan += size;
                            }
                            this.pixelData = new byte[curOffset];
                            for (int m = 0; m < this.frameCount; m++) {
                                int size;
                                if ((this.formatFlags & 0x80) != 0) {
                                    size = (data[pos++] & 255) + ((data[pos++] & 255) << 8) + ((data[pos++] & 255) << 16) + ((data[pos++] & 255) << 24);
                                } else {
                                    size = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
                                }
                                System.arraycopy(data, pos, this.pixelData, this.getPaletteOffset(m), size);
                                pos += size;
                            }
                        }
                    }
                    this.remapIndex = -1;
                    this.remapTables = new short[16][];
                    if ((this.formatFlags & 0x1000) != 0) {
                        int bufferSize = this.getRegionTotal();
                        if (bufferSize > 0) {
                            int out = 0;
                            if ((this.formatFlags & 0x400) == 0 && (this.renderFlags & 4) == 0) {
                                this.rectBytes = new byte[bufferSize << 2];
                                for (int i = 0; i < bufferSize; i++) {
                                    this.getFrameBounds(scratchCoords, i, 0, 0);
                                    this.rectBytes[out++] = (byte) scratchCoords[0];
                                    this.rectBytes[out++] = (byte) scratchCoords[1];
                                    this.rectBytes[out++] = (byte) (scratchCoords[2] - scratchCoords[0]);
                                    this.rectBytes[out++] = (byte) (scratchCoords[3] - scratchCoords[1]);
                                }
                            } else {
                                this.rectShorts = new short[bufferSize << 2];
                                for (int i = 0; i < bufferSize; i++) {
                                    this.getFrameBounds(scratchCoords, i, 0, 0);
                                    this.rectShorts[out++] = (short) scratchCoords[0];
                                    this.rectShorts[out++] = (short) scratchCoords[1];
                                    this.rectShorts[out++] = (short) (scratchCoords[2] - scratchCoords[0]);
                                    this.rectShorts[out++] = (short) (scratchCoords[3] - scratchCoords[1]);
                                }
                            }
                        }
                    } else if ((this.renderFlags & 4) != 0) {
                        this.renderFlags &= -5;
                    }
                }
            } catch (Exception e) {
                // truncated or malformed data leaves the sprite partly loaded
            }
        }
    }

    final int getLineHeight() {
        return this.scalePercent >= 0 ? this.baseLineHeight * this.scalePercent >> 8 : this.baseLineHeight;
    }

    final int getRegionTotal() {
        return this.regionCountBytes == null ? 0 : this.regionCountBytes.length;
    }

    final int getLineGap() {
        return this.scalePercent >= 0 ? this.lineGap * this.scalePercent >> 8 : this.lineGap;
    }

    final int getPalette() {
        return this.currentPalette;
    }

    final int getSpaceWidth() {
        return this.scalePercent >= 0 ? this.spaceWidth * this.scalePercent >> 8 : this.spaceWidth;
    }

    final void drawString(CanvasPainter canvas, String text, int x, int y, int flags) {
        this.drawStringLine(canvas, text, x, y, flags, true);
    }

    final void measureBounds(int[] out, int index, int frame, int x, int y) {
        minX = Integer.MAX_VALUE;
        minY = Integer.MAX_VALUE;
        maxX = Integer.MIN_VALUE;
        maxY = Integer.MIN_VALUE;
        measuring = 1;
        this.drawCellTransformed(null, index, frame, x, y, 0);
        measuring = 0;
        out[0] = minX;
        out[1] = minY;
        out[2] = maxX;
        out[3] = maxY;
    }

    final int getFrameDuration(int index, int frame) {
        return this.frameDurations[this.cellOffsets[index] + frame] & 255;
    }

    final int getRegionIndexAt(int cell, int index) {
        return this.getRegionIndex(this.getCellIndexOffset(cell, index));
    }

    final void getFrameBounds(int[] out, int index, int x, int y) {
        this.computeBounds(out, index, x, y, 0, true);
    }

    final void releaseData() {
        this.palettes = null;
        this.pixelData = null;
        this.paletteOffsets = null;
    }

    final int getCellOffsetY(int cell, int index) {
        int off = this.cellStartIndex[cell] + index;
        return this.offsetYs[off];
    }

    int getCellFlagsAt(int cell, int index) {
        return this.getCellFlags(this.getCellIndexOffset(cell, index));
    }

    final void getFrameBoundsNoFlip(int[] out, int index, int x, int y) {
        this.computeBounds(out, index, x, y, 0, false);
    }

    final void enableIntCache() {
        this.renderFlags |= 1;
    }

    final void drawRegion(CanvasPainter canvas, int index, int x, int y) {
        if ((this.formatFlags & 0x400) == 0 && (this.renderFlags & 4) == 0) {
            Sprite.scratchCoords[0] = this.rectBytes[index << 2];
            Sprite.scratchCoords[1] = this.rectBytes[(index << 2) + 1];
            Sprite.scratchCoords[2] = (this.rectBytes[(index << 2) + 2] & 255) + Sprite.scratchCoords[0];
            Sprite.scratchCoords[3] = (this.rectBytes[(index << 2) + 3] & 255) + Sprite.scratchCoords[1];
        } else {
            Sprite.scratchCoords[0] = this.rectShorts[index << 2];
            Sprite.scratchCoords[1] = this.rectShorts[(index << 2) + 1];
            Sprite.scratchCoords[2] = (this.rectShorts[(index << 2) + 2] & 65535) + Sprite.scratchCoords[0];
            Sprite.scratchCoords[3] = (this.rectShorts[(index << 2) + 3] & 65535) + Sprite.scratchCoords[1];
        }
        this.drawCell(canvas, index, x, y, 0);
    }

    int getCellOffsetX(int cell, int index) {
        int off = this.cellStartIndex[cell] + index;
        return this.offsetXs[off];
    }
}
