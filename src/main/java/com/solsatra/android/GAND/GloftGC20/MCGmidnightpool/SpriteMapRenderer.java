package com.solsatra.android.GAND.GloftGC20.MCGmidnightpool;

import app.obrora.CanvasPainter;

import java.lang.reflect.Array;

public final class SpriteMapRenderer {
    private static short[] wrapBuffer;
    private static int savedFrameIndex;
    public static int maxLineWidth;
    public static int totalTextHeight;
    private static int[] pixelBuffer;
    private static int boundsBottom;
    private static int boundsLeft;
    private static int boundsTop;
    private static int boundsRight;
    private static int[] rotationMap = {0, 2, 1, 3, 5, 7, 4, 6};
    private static final int[] flipXMap = {1, 0, 3, 2, 6, 7, 4, 5};
    private static final int[] flipYMap = {2, 3, 0, 1, 5, 4, 7, 6};
    private static final int[] rotateMap = {4, 5, 6, 7, 3, 2, 1, 0};
    static int[] scratchBounds = new int[4];
    private static boolean standardMode = true;
    private static char escapeChar = '|';
    private static int clipStart = -1;
    private static int clipEnd = -1;
    private static int clipLimit = -1;
    private static int measuring = 0;
    private short[] offsetYWide;
    short[] cellFrameStart;
    private short[] cellOffsetXWide;
    int[][][] frameCache;
    private short[] cellOffsetYWide;
    PixelImage[][] imageCache;
    private int leading;
    private int spaceWidth;
    private boolean hasAlpha;
    private short[][] shortsA;
    private short compressionType;
    private int originY;
    public short[] frameHeights;
    private byte[] frameAttrB;
    private int[] blockLimits;
    private byte[] subCellCounts;
    private byte[] frameRects;
    private short[] frameFlagsAWide;
    private short[] frameAttrBWide;
    private byte[] extraData;
    private short[] shapeCoords;
    private byte[] cellFrame;
    private short[] shapeIndexMap;
    private byte[] cellFlags;
    private short[] cellCountWide;
    private short[] cellStart;
    private byte[] offsetX;
    private boolean hasTransparency;
    private short charCount;
    private int[] codeMask;
    private int[] codeShift;
    private int[] dataStart;
    private int frameCount;
    private int paletteIndex;
    private int flags;
    private int blockCount;
    int renderFlags;
    private int[] colorTable;
    private byte[] offsetY;
    private short[] frameRectsWide;
    private short[] extraDataWide;
    private byte[] cellAlpha;
    private byte[] cellTileIndex;
    byte[] cellFrameIndex;
    private byte[] cellLayer;
    public short[] frameWidths;
    private byte[] cellOffsetX;
    private short[] cumulativeOffsets;
    private byte[] cellOffsetY;
    private short[] cellFrameWide;
    private short[] offsetXWide;
    private byte[] cellTransform;
    private byte[] pixelData;
    private byte[] frameType;
    private short[][] charTable;
    private byte[] frameFont;
    int[] blockSize;
    public int lineHeight;
    private int[][][] paletteCache;
    public int charSpacing;
    int[] currentPalette;
    private byte[] frameFlagsA;
    private int drawDepth = 0;
    private byte blockTotal = 1;
    int hitX = -1;
    int hitY = -1;
    int hitZ = -1;
    int hitW = -1;
    private boolean underlined = false;
    private boolean italic = false;
    private int scale = -1;

    private int getDataStart(int frame) {
        return dataStart != null ? dataStart[frame] : -1;
    }

    // Escapes: "\_" toggles underline, "\^" toggles the one pixel offset redraw, "\<digit>" picks a palette
    private void drawText(CanvasPainter painter, String text, int x, int y, int anchor, boolean restorePalette) {
        int isString;
        if (text != null) {
            isString = 1;
        } else {
            isString = 0;
        }
        if (text != null) {
            int lineY;
            if (scale >= 0) {
                lineY = (originY * scale >> 8) + y;
            } else {
                lineY = originY + y;
            }
            measureText(text);
            if ((anchor & 0x2b) != 0) {
                if ((anchor & 8) != 0) {
                    x -= maxLineWidth;
                } else if ((anchor & 1) != 0) {
                    x -= maxLineWidth >> 1;
                }
                if ((anchor & 0x20) != 0) {
                    lineY -= totalTextHeight;
                } else if ((anchor & 2) != 0) {
                    lineY -= totalTextHeight >> 1;
                }
            }
            if (restorePalette) {
                savedFrameIndex = currentPalette[0];
            }
            int start;
            if (clipStart >= 0) {
                start = clipStart;
            } else {
                start = 0;
            }
            int end;
            if (isString != 0) {
                if (clipEnd >= 0) {
                    end = clipEnd;
                } else {
                    end = text.length();
                }
            } else if (clipEnd >= 0) {
                end = clipEnd;
            } else {
                end = ((Object[]) null).length;
            }
            if (clipLimit >= 0 && end > clipLimit) {
                end = clipLimit;
            }
            if (end > start) {
                int penX = x;
                for (; start < end; start++) {
                    char c;
                    if (isString != 0) {
                        c = text.charAt(start);
                    } else {
                        c = ((char[]) null)[start];
                    }
                    int frame;
                    if (c == '\\') {
                        start++;
                        char code;
                        if (isString != 0) {
                            code = text.charAt(start);
                        } else {
                            code = ((char[]) null)[start];
                        }
                        if (code == '_') {
                            underlined = !underlined;
                        } else if (code == '^') {
                            italic = !italic;
                        } else {
                            setPalette((code & 0xff) - 48);
                        }
                        if (code != '\\') {
                            continue;
                        }
                        frame = getCharIndex(code);
                    } else {
                        if (c == escapeChar) {
                            continue;
                        }
                        if (c > ' ') {
                            frame = getCharIndex(c);
                        } else {
                            if (c == ' ') {
                                if (underlined) {
                                    int underscore = getCharIndex(95);
                                    drawCells(painter, underscore, penX + (getSpaceWidth() - getCharWidth(underscore) >> 1), lineY, 0);
                                }
                                penX += getSpaceWidth();
                                continue;
                            }
                            if (c == '\n') {
                                lineY += getLineSpacing() + getLeading();
                                penX = x;
                                continue;
                            }
                            if (c == '\u0001') {
                                start++;
                                char code;
                                if (isString != 0) {
                                    code = text.charAt(start);
                                } else {
                                    code = ((char[]) null)[start];
                                }
                                if (code < blockCount) {
                                    setPalette(code);
                                }
                                if (code == '\u00ff') {
                                    currentPalette[0] = savedFrameIndex;
                                }
                                continue;
                            }
                            if (c != '\u0002') {
                                continue;
                            }
                            start++;
                            if (isString != 0) {
                                frame = text.charAt(start);
                            } else {
                                frame = ((char[]) null)[start];
                            }
                        }
                    }
                    drawCells(painter, frame, penX, lineY, 0);
                    if (underlined) {
                        int underscore = getCharIndex(95);
                        drawCells(painter, underscore, penX + (getCharWidth(frame) - getCharWidth(underscore) >> 1), lineY, 0);
                    }
                    if (italic) {
                        penX++;
                        drawCells(painter, frame, penX, lineY, 0);
                    }
                    penX += getCharWidth(frame) + getCharSpacing();
                }
                if (restorePalette) {
                    currentPalette[0] = savedFrameIndex;
                }
            }
        }
    }

    private int getCellFlags(int cell) {
        return cellFlags[cell] & 0xff;
    }

    private int getFrameFont(int frame) {
        return frameFont == null ? 0 : (int) frameFont[frame];
    }

    private int getCharIndex(int ch) {
        short result = 0;
        if (charTable == null) {
            FixedMath.reportError();
        } else {
            int bucket = ch % charCount;
            if (charTable[bucket][0] == ch) {
                result = charTable[bucket][1];
            } else {
                int j = 2;
                int length = charTable[bucket].length;
                for (; j < length && charTable[bucket][j] != ch; j += 2) {}
                if (j >= length) {
                    result = 1;
                } else {
                    result = charTable[bucket][j + 1];
                }
            }
        }
        return result;
    }

    private final int getCharWidth(int frame) {
        return scale >= 0 ? getOffsetXAt(frame, 0) * scale >> 8 : getOffsetXAt(frame, 0);
    }

    private int findShapeOffset(int frame) {
        if (shapeIndexMap != null) {
            for (int i = 0; i < shapeIndexMap.length; i += 2) {
                if (shapeIndexMap[i] == frame) {
                    return shapeIndexMap[i + 1];
                }
            }
        }
        return -1;
    }

    private int getCellCount(int anim) {
        return (flags & 0x800) != 0 ? (int) cellCountWide[anim] : subCellCounts[anim] & 0xff;
    }

    private int getOffsetX(int cell) {
        return (flags & 0x400) != 0 ? (int) offsetXWide[cell] : (int) offsetX[cell];
    }

    private int getOffsetY(int cell) {
        return (flags & 0x400) != 0 ? (int) offsetYWide[cell] : (int) offsetY[cell];
    }

    private int getCellFrame(int cell) {
        return (flags & 0x100000) != 0 ? cellFrameWide[cell] & 0xffff : cellFrame[cell] & 0xff;
    }

    private void allocateFrameData(int count) {
        if (frameType == null) {
            frameType = new byte[count];
            for (int i = 0; i < count; i++) {
                frameType[i] = 0;
            }
        }
        if (colorTable == null) {
            colorTable = new int[count];
        }
    }

    private int[] decodeFramePixels(int frame) {
        int pos = 0;
        boolean decoded = false;
        if (dataStart != null && pixelData != null) {
            int block = getFrameFont(frame);
            byte[] src = pixelData;
            int offset = getDataStart(frame);
            int count = (frameWidths[frame] & 0xffff) * (frameHeights[frame] & 0xffff);
            if (pixelBuffer == null) {
                pixelBuffer = new int[10000];
            }
            int[] palette = null;
            if ((flags & 0x4000) != 0 && (renderFlags & 0x10) == 0) {
                palette = (int[]) getFramePalette(block, currentPalette[0]);
            }
            if (palette == null) {
                palette = (int[]) getFramePalette(block, currentPalette[block]);
            }
            if (palette != null) {
                if (compressionType == 25840) {
                    // palette index in the low bits, run length in the high bits
                    while (pos < count) {
                        int value = src[offset++] & 0xff;
                        int color = palette[codeMask[block] & value];
                        int run = value >> codeShift[block];
                        while (run-- >= 0) {
                            pixelBuffer[pos] = color;
                            pos++;
                        }
                    }
                } else if (compressionType == 10225) {
                    while (pos < count) {
                        int value = src[offset++] & 0xff;
                        if (value > 127) {
                            int color = palette[src[offset++] & 0xff];
                            int run = value - 128;
                            while (run-- > 0) {
                                pixelBuffer[pos] = color;
                                pos++;
                            }
                            continue;
                        }
                        pixelBuffer[pos] = palette[value];
                        pos++;
                    }
                } else if (compressionType == 22258) {
                    int readPos = offset - 1;
                    int writePos = -1;
                    int last = count - 1;
                    if (last >= 0) {
                        do {
                            readPos++;
                            int run = src[readPos];
                            if (run < 0) {
                                run += 128;
                                do {
                                    writePos++;
                                    readPos++;
                                    pixelBuffer[writePos] = palette[src[readPos] & 0xff];
                                } while (--run > 0);
                            } else {
                                readPos++;
                                int color = palette[src[readPos] & 0xff];
                                do {
                                    writePos++;
                                    pixelBuffer[writePos] = color;
                                } while (--run > 0);
                            }
                        } while (writePos < last);
                    }
                } else if (compressionType == 5632) {
                    int bytes = ((count & 1) == 0 ? 0 : 2) + count >> 1;
                    while (--bytes >= 0) {
                        byte b = src[offset];
                        pixelBuffer[pos++] = palette[b >> 4 & 0xf];
                        pixelBuffer[pos++] = palette[b & 0xf];
                        offset++;
                    }
                } else if (compressionType == 1024) {
                    int bytes = ((count & 3) == 0 ? 0 : 4) + count >> 2;
                    while (--bytes >= 0) {
                        byte b = src[offset++];
                        pixelBuffer[pos++] = palette[b >> 6 & 3];
                        pixelBuffer[pos++] = palette[b >> 4 & 3];
                        pixelBuffer[pos++] = palette[b >> 2 & 3];
                        pixelBuffer[pos++] = palette[b & 3];
                    }
                } else if (compressionType == 512) {
                    int bytes = ((count & 7) == 0 ? 0 : 8) + count >> 3;
                    while (--bytes >= 0) {
                        byte b = src[offset++];
                        pixelBuffer[pos++] = palette[b >> 7 & 1];
                        pixelBuffer[pos++] = palette[b >> 6 & 1];
                        pixelBuffer[pos++] = palette[b >> 5 & 1];
                        pixelBuffer[pos++] = palette[b >> 4 & 1];
                        pixelBuffer[pos++] = palette[b >> 3 & 1];
                        pixelBuffer[pos++] = palette[b >> 2 & 1];
                        pixelBuffer[pos++] = palette[b >> 1 & 1];
                        pixelBuffer[pos++] = palette[b & 1];
                    }
                } else if (compressionType == 22018) {
                    while (--count >= 0) {
                        pixelBuffer[pos] = palette[src[offset] & 0xff];
                        pos++;
                        offset++;
                    }
                } else if (compressionType == -23198) {
                    // alpha byte followed by palette index
                    while (--count >= 0) {
                        int alpha = (src[offset++] & 0xff) << 24;
                        pixelBuffer[pos] = palette[src[offset++] & 0xff] & 0xffffff | alpha;
                        pos++;
                    }
                } else if (compressionType == -23978) {
                    // run-length colors first, then run-length alpha values
                    int colorPos = 0;
                    while (colorPos < count) {
                        int value = src[offset++] & 0xff;
                        if (value > 127) {
                            value -= 128;
                            while (value-- > 0) {
                                pixelBuffer[colorPos] = palette[src[offset] & 0xff];
                                colorPos++;
                                offset++;
                            }
                        } else {
                            int color = palette[src[offset++] & 0xff];
                            while (value-- > 0) {
                                pixelBuffer[colorPos] = color;
                                colorPos++;
                            }
                        }
                    }
                    while (pos < count) {
                        int value = src[offset++] & 0xff;
                        if (value == 254) {
                            int run = src[offset++] & 0xff;
                            int alpha = src[offset++] & 0xff;
                            while (run-- > 0) {
                                pixelBuffer[pos] = alpha << 24 | pixelBuffer[pos] & 0xffffff;
                                pos++;
                            }
                            continue;
                        }
                        pixelBuffer[pos] = value << 24 | pixelBuffer[pos] & 0xffffff;
                        pos++;
                    }
                }
                decoded = true;
            }
            if (decoded) {
                return pixelBuffer;
            }
        }
        return null;
    }

    public static final int[] transformPixels(int[] src, int width, int height, int transform) {
        int srcPos = 0;
        if ((transform & 7) != 0) {
            int[] dst = getTransformBuffer(src, width, height);
            switch (transform & 7) {
                case 1: {
                    int dstPos = width * height;
                    int rowPos = (height - 1) * width;
                    while (--height >= 0) {
                        int col = width;
                        while (--col >= 0) {
                            dstPos--;
                            dst[dstPos] = src[rowPos];
                            rowPos++;
                        }
                        rowPos -= width << 1;
                    }
                    break;
                }
                case 2: {
                    int dstPos = (height - 1) * width;
                    while (--height >= 0) {
                        System.arraycopy(src, srcPos, dst, dstPos, width);
                        dstPos -= width;
                        srcPos += width;
                    }
                    break;
                }
                case 3: {
                    int from = width * height - 1;
                    int to = 0;
                    while (from >= 0) {
                        dst[to] = src[from];
                        from--;
                        to++;
                    }
                    break;
                }
                case 4: {
                    int dstPos = width * height;
                    int row = height;
                    while (--row >= 0) {
                        int col = width;
                        int from = row;
                        while (--col >= 0) {
                            dstPos--;
                            dst[dstPos] = src[from];
                            from += height;
                        }
                    }
                    break;
                }
                case 5: {
                    int dstPos = width * height;
                    int row = height;
                    while (--row >= 0) {
                        int from = height - 1 - row;
                        int col = width;
                        while (--col >= 0) {
                            dstPos--;
                            dst[dstPos] = src[from];
                            from += height;
                        }
                    }
                    break;
                }
                case 6: {
                    int dstPos = width * height;
                    int from = dstPos - 1;
                    int row = height;
                    while (--row >= 0) {
                        int next = from - 1;
                        int col = width;
                        while (--col >= 0) {
                            dstPos--;
                            dst[dstPos] = src[from];
                            from -= height;
                        }
                        from = next;
                    }
                    break;
                }
                case 7: {
                    int dstPos = width * height;
                    int from = dstPos - height;
                    int row = height;
                    while (--row >= 0) {
                        int next = from + 1;
                        int col = width;
                        while (--col >= 0) {
                            dstPos--;
                            dst[dstPos] = src[from];
                            from -= height;
                        }
                        from = next;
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

    private int getSpaceWidth() {
        return scale >= 0 ? spaceWidth * scale >> 8 : spaceWidth;
    }

    static void resetEscapeChar() {
        escapeChar = '|';
    }

    private void measureFrameBounds(int[] out, int anim) {
        boundsLeft = Integer.MAX_VALUE;
        boundsTop = Integer.MAX_VALUE;
        boundsRight = Integer.MIN_VALUE;
        boundsBottom = Integer.MIN_VALUE;
        measuring = 1;
        drawCells(null, anim, 0, 0, 0);
        measuring = 0;
        out[0] = boundsLeft;
        out[1] = boundsTop;
        out[2] = boundsRight;
        out[3] = boundsBottom;
    }

    private int getFrameIndexAt(int anim, int index) {
        return getCellFrame(getCellIndex(anim, index));
    }

    private int getCellFlagsAt(int anim, int index) {
        return getCellFlags(getCellIndex(anim, index));
    }

    private int getCellIndex(int anim, int index) {
        return cellStart[anim] + index & 0xffff;
    }

    private int getOffsetYAt(int anim, int index) {
        return getOffsetY(cellStart[anim] + index);
    }

    public static final int[] getTransformBuffer(int[] src, int width, int height) {
        int[] buffer = getPixelBuffer();
        return buffer == src ? new int[width * height] : buffer;
    }

    private int getOffsetXAt(int anim, int index) {
        return getOffsetX(cellStart[anim] + index);
    }

    public static int[] getScratchBounds() {
        return scratchBounds;
    }

    public static int[] getPixelBuffer() {
        if (pixelBuffer == null) {
            pixelBuffer = new int[10000];
        }
        return pixelBuffer;
    }

    private void setFrameTypeBits(int type, int frame) {
        frameType[frame] &= 0x80;
        frameType[frame] += type & 0x7f;
    }

    public final int getCellTileIndex(int i) {
        return cellTileIndex[i] & 0xff;
    }

    public final void drawCells(CanvasPainter painter, int anim, int x, int y, int transform) {
        drawDepth++;
        int count = getCellCount(anim);
        if (count > 0) {
            for (int k = 0; k < count; k++) {
                int cell = getCellIndex(anim, k);
                int attr = getCellFlags(cell);
                int target = getCellFrame(cell);
                if ((flags & 0x4000) != 0 && (renderFlags & 0x10) == 0) {
                    currentPalette[0] = cellAlpha[cell] & 0xff;
                }
                int w = 0;
                int h = 0;
                int remapped;
                if ((attr & 0x10) == 0 && paletteIndex >= 0) {
                    remapped = shortsA[paletteIndex][target] & 0xffff;
                } else {
                    remapped = target;
                }
                if ((attr & 0x10) == 0) {
                    w = 0xffff & frameWidths[remapped];
                    h = frameHeights[remapped] & 0xffff;
                }
                int offX = getOffsetX(cell) + 0;
                int offY = getOffsetY(cell) + 0;
                int spanY;
                int spanX;
                if ((attr & 4) != 0) {
                    spanY = w;
                    spanX = h;
                } else {
                    spanY = h;
                    spanX = w;
                }
                if ((transform & 1) != 0) {
                    attr = attr & ~7 | flipXMap[attr & 7];
                    offX = -offX - spanX;
                }
                if ((transform & 2) != 0) {
                    attr = attr & ~7 | flipYMap[attr & 7];
                    offY = -offY - spanY;
                }
                if ((transform & 4) != 0) {
                    attr = attr & ~7 | rotateMap[attr & 7];
                    if ((FixedMath.effectFlags & 0x40000) == 0 || FixedMath.effectParams[18][6] % FixedMath.angleStep == 0) {
                        int t = offX;
                        offX = -offY - spanY;
                        offY = t;
                    }
                }
                if ((FixedMath.effectFlags & 0x40000) != 0 && measuring != 1) {
                    if (FixedMath.effectParams[18][6] % FixedMath.angleStep != 0) {
                        FixedMath.effectParams[18][7] = -offX;
                        FixedMath.effectParams[18][8] = -offY;
                    }
                    if (FixedMath.effectParams[18][5] == 0) {
                        int scaleX = FixedMath.effectParams[18][1];
                        if (scaleX == 100) {
                            scaleX = FixedMath.effectParams[18][3];
                        }
                        int scaleY = FixedMath.effectParams[18][1];
                        if (scaleY == 100) {
                            scaleY = FixedMath.effectParams[18][4];
                        }
                        offX = offX * scaleX / 100;
                        offY = offY * scaleY / 100;
                    }
                }
                int drawX = offX + x;
                int drawY = offY + y;
                if ((attr & 0x10) != 0) {
                    drawCells(painter, remapped, drawX, drawY, attr & 0xf);
                } else {
                    scratchBounds[0] = w;
                    scratchBounds[1] = h;
                    drawFrame(painter, target, drawX, drawY, attr & 0xf, scratchBounds);
                }
            }
        }
        drawDepth--;
    }

    public final void drawCell(CanvasPainter painter, int anim, int index, int x, int y, int transform) {
        int module = cellFrameStart[anim] + index;
        int frame = cellFrameIndex[module] & 0xff;
        short ox;
        if ((flags & 0x40000) != 0) {
            ox = cellOffsetXWide[module];
        } else {
            ox = cellOffsetX[module];
        }
        short oy;
        if ((flags & 0x40000) != 0) {
            oy = cellOffsetYWide[module];
        } else {
            oy = cellOffsetY[module];
        }
        int attr = cellTransform[module] & 0xf;
        int dx;
        if ((transform & 1) != 0) {
            attr = flipXMap[attr & 7] | attr & ~7;
            dx = -ox;
        } else {
            dx = ox;
        }
        int dy;
        if ((transform & 2) != 0) {
            attr = flipYMap[attr & 7] | attr & ~7;
            dy = -oy;
        } else {
            dy = oy;
        }
        if ((transform & 4) != 0) {
            attr = rotateMap[attr & 7] | attr & ~7;
            if ((FixedMath.effectFlags & 0x40000) == 0 || FixedMath.effectParams[18][6] % FixedMath.angleStep == 0) {
                int t = dx;
                dx = -dy;
                dy = t;
            }
        }
        if ((FixedMath.effectFlags & 0x40000) != 0 && FixedMath.effectParams[18][5] == 0) {
            int percentX = FixedMath.effectParams[18][1];
            int scaleX = percentX == 100 ? FixedMath.effectParams[18][3] : percentX;
            int percentY = FixedMath.effectParams[18][1];
            int scaleY = percentY == 100 ? FixedMath.effectParams[18][4] : percentY;
            dx = scaleX * dx / 100;
            dy = dy * scaleY / 100;
        }
        drawCells(painter, frame, dx + x, y + dy, attr);
    }

    void drawFrame(CanvasPainter painter, int frame, int x, int y, int transform, int[] size) {
        if (paletteIndex >= 0) {
            frame = shortsA[paletteIndex][frame] & 0xffff;
        }
        if ((FixedMath.effectFlags & 0x40000) != 0 && FixedMath.effectParams[18][5] != 0) {
            int percentX = FixedMath.effectParams[18][1];
            int scaleX = percentX == 100 ? FixedMath.effectParams[18][3] : percentX;
            int percentY = FixedMath.effectParams[18][1];
            int scaleY = percentY == 100 ? FixedMath.effectParams[18][4] : percentY;
            x = scaleX * x / 100;
            y = y * scaleY / 100;
        }
        int frameWidth = size[0];
        int frameHeight = size[1];
        int height;
        int width;
        if ((transform & 4) != 0) {
            height = frameWidth;
            width = frameHeight;
        } else {
            height = frameHeight;
            width = frameWidth;
        }
        if ((frameType != null ? frameType[frame] & 0x7f : 0) != 0 && painter != null) {
            if ((FixedMath.effectFlags & 0x40000) != 0) {
                int percentX = FixedMath.effectParams[18][1];
                int scaleX = percentX == 100 ? FixedMath.effectParams[18][3] : percentX;
                int percentY = FixedMath.effectParams[18][1];
                int scaleY = percentY == 100 ? FixedMath.effectParams[18][4] : percentY;
                width = width * scaleX / 100;
                height = height * scaleY / 100;
            }
            int color;
            if ((FixedMath.effectFlags & 0x200) != 0) {
                color = FixedMath.filterColor(colorTable[frame]);
            } else if ((FixedMath.effectFlags & 0x4000) != 0) {
                color = FixedMath.effectParams[14][0];
            } else if ((frameType != null ? frameType[frame] & 0x7f : 0) != 0 && colorTable != null) {
                color = colorTable[frame];
            } else {
                color = 0;
            }
            painter.setColor(color);
            switch (frameType != null ? frameType[frame] & 0x7f : 0) {
                case 1:
                    width--;
                    height--;
                    if ((FixedMath.effectFlags & 0x1000) != 0) {
                        FixedMath.drawBlendedRect(painter, x, y, width, height, FixedMath.effectParams[12][1] << 24 | color & 0xffffff);
                        break;
                    }
                    FixedMath.drawRect(painter, x, y, width, height);
                    break;
                case 2:
                    if ((~0xffffff & color) != -16777216 && (~0xffffff & color) != 0) {
                        FixedMath.setBlendColor(color);
                        FixedMath.fillBlendedRect(painter, x, y, width, height);
                        break;
                    }
                    if ((FixedMath.effectFlags & 0x1000) != 0) {
                        FixedMath.setBlendColor(color | FixedMath.effectParams[12][1] << 24);
                        FixedMath.fillBlendedRect(painter, x, y, width, height);
                        break;
                    }
                    FixedMath.fillRect(painter, x, y, width, height);
                    break;
                case 3:
                case 4: {
                    int shape = findShapeOffset(frame);
                    if (shape != -1) {
                        int startAngle = shapeCoords[shape];
                        int arcAngle = shapeCoords[shape + 1];
                        if ((transform & 1) != 0) {
                            startAngle = 90 - startAngle;
                        }
                        if ((transform & 2) != 0) {
                            startAngle = -startAngle;
                            arcAngle = -arcAngle;
                        }
                        if ((transform & 4) != 0) {
                            startAngle -= 90;
                        }
                        if ((frameType != null ? frameType[frame] & 0x7f : 0) == 3) {
                            FixedMath.drawArc(painter, x, y, width, height, startAngle, arcAngle);
                            break;
                        }
                        FixedMath.fillArc(painter, x, y, width, height, startAngle, arcAngle);
                    }
                    break;
                }
                case 6:
                case 7: {
                    int shape = findShapeOffset(frame);
                    if (shape != -1) {
                        short startX = shapeCoords[shape];
                        int startY = shapeCoords[shape + 1];
                        short endX = shapeCoords[shape + 2];
                        int endY = shapeCoords[shape + 3];
                        int scaledStartX;
                        int scaledEndX;
                        if ((FixedMath.effectFlags & 0x40000) != 0) {
                            int scaleX = FixedMath.effectParams[18][1];
                            if (scaleX == 100) {
                                scaleX = FixedMath.effectParams[18][3];
                            }
                            int scaleY = FixedMath.effectParams[18][1];
                            if (scaleY == 100) {
                                scaleY = FixedMath.effectParams[18][4];
                            }
                            scaledStartX = startX * scaleX / 100;
                            startY = startY * scaleY / 100;
                            scaledEndX = scaleX * endX / 100;
                            endY = scaleY * endY / 100;
                        } else {
                            scaledEndX = endX;
                            scaledStartX = startX;
                        }
                        int baseX;
                        if ((transform & 1) != 0) {
                            scaledStartX = -scaledStartX;
                            scaledEndX = -scaledEndX;
                            baseX = x + (Math.abs(scaledStartX) > Math.abs(scaledEndX) ? Math.abs(scaledStartX) : Math.abs(scaledEndX));
                        } else {
                            baseX = x;
                        }
                        int flippedY;
                        if ((transform & 2) != 0) {
                            startY = -startY;
                            endY = -endY;
                            flippedY = y + (Math.abs(startY) > Math.abs(endY) ? Math.abs(startY) : Math.abs(endY));
                        } else {
                            flippedY = y;
                        }
                        int baseY;
                        int pointX1;
                        int pointY1;
                        int pointX2;
                        int pointY2;
                        if ((transform & 4) != 0) {
                            int extent = Math.abs(startY) > Math.abs(endY) ? Math.abs(startY) : Math.abs(endY);
                            baseY = y + (baseX - x);
                            pointX2 = -endY;
                            baseX = x - (flippedY - y) + extent;
                            pointX1 = -startY;
                            pointY1 = scaledStartX;
                            pointY2 = scaledEndX;
                        } else {
                            pointX2 = scaledEndX;
                            baseY = flippedY;
                            pointX1 = scaledStartX;
                            pointY2 = endY;
                            pointY1 = startY;
                        }
                        if ((frameType != null ? frameType[frame] & 0x7f : 0) == 6) {
                            FixedMath.drawLine(painter, baseX, baseY, baseX + pointX1, baseY + pointY1);
                            FixedMath.drawLine(painter, pointX1 + baseX, pointY1 + baseY, baseX + pointX2, baseY + pointY2);
                            FixedMath.drawLine(painter, baseX, baseY, pointX2 + baseX, baseY + pointY2);
                            break;
                        }
                        FixedMath.fillTriangle(painter, baseX, baseY, pointX1 + baseX, pointY1 + baseY, baseX + pointX2, pointY2 + baseY);
                    }
                    break;
                }
                case 8: {
                    int right = x + width;
                    int bottom = y + height;
                    if ((transform & 1) == 0) {
                        int t = right;
                        right = x;
                        x = t;
                    }
                    if ((transform & 2) == 0) {
                        int t = bottom;
                        bottom = y;
                        y = t;
                    }
                    if ((transform & 4) == 0) {
                        int t = x;
                        x = right;
                        right = t;
                    }
                    FixedMath.drawLine(painter, x, bottom, right, y);
                    break;
                }
                case 9: {
                    int shape = findShapeOffset(frame);
                    if (shape != -1) {
                        int gradientColor = shapeCoords[shape] & 0xffff | shapeCoords[shape + 1] << 16 & ~0xffff;
                        if ((FixedMath.effectFlags & 0x200) != 0) {
                            gradientColor = FixedMath.filterColor(gradientColor);
                        } else if ((FixedMath.effectFlags & 0x4000) != 0) {
                            gradientColor = FixedMath.effectParams[14][0];
                        }
                        short direction = shapeCoords[shape + 2];
                        int colorB;
                        if ((transform & 1) != 0 && direction < 2) {
                            colorB = gradientColor;
                        } else {
                            colorB = color;
                            color = gradientColor;
                        }
                        int colorA;
                        if ((transform & 2) != 0 && direction > 1) {
                            colorA = color;
                        } else {
                            colorA = colorB;
                            colorB = color;
                        }
                        int mode;
                        if (direction == 0) {
                            mode = 4;
                        } else if (direction == 1) {
                            mode = 8;
                        } else if (direction == 2) {
                            mode = 16;
                        } else {
                            mode = 32;
                        }
                        if ((transform & 4) != 0) {
                            if (mode == 4) {
                                mode = 16;
                            } else if (mode == 8) {
                                mode = 32;
                            } else if (mode == 16) {
                                mode = 8;
                            } else if (mode == 32) {
                                mode = 4;
                            }
                        }
                        if (colorA >>> 24 == 255 && colorB >>> 24 == 255) {
                            FixedMath.fillOpaqueGradient(painter, x, y, width, height, colorA, colorB, mode);
                            break;
                        }
                        FixedMath.fillGradient(painter, x, y, width, height, colorA, colorB, mode);
                    }
                    break;
                }
                default:
                    break;
            }
        } else {
            if ((FixedMath.effectFlags & 0x40000) != 0 && FixedMath.effectParams[18][6] % FixedMath.angleStep != 0) {
                int angle = FixedMath.effectParams[18][6];
                if ((transform & 4) != 0) {
                    transform &= ~4;
                    int step = FixedMath.angleStep;
                    angle += 4096;
                }
                FixedMath.rotatedSize(FixedMath.sin(FixedMath.quarterTurn - angle), FixedMath.sin(angle), width, height, scratchBounds);
                int rotatedWidth = scratchBounds[0];
                int rotatedHeight = scratchBounds[1];
                int pivotX = FixedMath.effectParams[18][7];
                int pivotY = FixedMath.effectParams[18][8];
                int percent1 = FixedMath.effectParams[18][1];
                int scaledPivotX = (percent1 == 100 ? FixedMath.effectParams[18][3] : percent1) * pivotX / 100;
                int percent2 = FixedMath.effectParams[18][1];
                int scaledPivotY = (percent2 == 100 ? FixedMath.effectParams[18][4] : percent2) * pivotY / 100;
                int percent3 = FixedMath.effectParams[18][1];
                width = width * (percent3 == 100 ? FixedMath.effectParams[18][3] : percent3) / 100;
                int percent4 = FixedMath.effectParams[18][1];
                height = height * (percent4 == 100 ? FixedMath.effectParams[18][4] : percent4) / 100;
                int percent5 = FixedMath.effectParams[18][1];
                int scaledRotatedWidth = (percent5 == 100 ? FixedMath.effectParams[18][3] : percent5) * rotatedWidth / 100;
                int percent6 = FixedMath.effectParams[18][1];
                int scaledRotatedHeight = (percent6 == 100 ? FixedMath.effectParams[18][4] : percent6) * rotatedHeight / 100;
                FixedMath.rotatePoint(FixedMath.sin(FixedMath.quarterTurn - angle), FixedMath.sin(angle), (width >> 1) - scaledPivotX, (height >> 1) - scaledPivotY, scratchBounds);
                x += scratchBounds[0] - scaledRotatedWidth / 2 + scaledPivotX;
                y += scratchBounds[1] - scaledRotatedHeight / 2 + scaledPivotY;
            }
            if (measuring == 1) {
                if ((FixedMath.effectFlags & 0x40000) != 0) {
                    int percentX = FixedMath.effectParams[18][1];
                    int scaleX = percentX == 100 ? FixedMath.effectParams[18][3] : percentX;
                    int percentY = FixedMath.effectParams[18][1];
                    int scaleY = percentY == 100 ? FixedMath.effectParams[18][4] : percentY;
                    width = width * scaleX / 100;
                    height = height * scaleY / 100;
                }
                if ((frameType != null ? frameType[frame] & 0x7f : 0) == 5) {
                    x -= width >> 1;
                    y -= height >> 1;
                }
                if (x < boundsLeft) {
                    boundsLeft = x;
                }
                if (y < boundsTop) {
                    boundsTop = y;
                }
                if (x + width > boundsRight) {
                    boundsRight = width + x;
                }
                if (y + height > boundsBottom) {
                    boundsBottom = height + y;
                }
            } else if ((frameType != null ? frameType[frame] & 0x7f : 0) == 0 && width > 0 && height > 0) {
                if (painter != null) {
                    int clipX = FixedMath.getClipX(painter);
                    int clipY = FixedMath.getClipY(painter);
                    int clipWidth = FixedMath.getClipWidth(painter);
                    int clipHeight = FixedMath.getClipHeight(painter);
                    int testY;
                    int testX;
                    if ((FixedMath.effectFlags & 0x40000) != 0) {
                        int scaleX = FixedMath.effectParams[18][1];
                        if (scaleX == 100) {
                            scaleX = FixedMath.effectParams[18][3];
                        }
                        int percentY = FixedMath.effectParams[18][1];
                        int scaleY = percentY == 100 ? FixedMath.effectParams[18][4] : percentY;
                        width = width * scaleX / 100;
                        height = height * scaleY / 100;
                        if (FixedMath.effectParams[18][5] != 0) {
                            testX = x * scaleX / 100;
                            testY = y * scaleY / 100;
                        } else {
                            testY = y;
                            testX = x;
                        }
                        int angle = FixedMath.effectParams[18][6];
                        if (angle % FixedMath.angleStep != 0) {
                            FixedMath.rotatedSize(FixedMath.sin(FixedMath.quarterTurn - angle), FixedMath.sin(angle), width, height, scratchBounds);
                            width = scratchBounds[0];
                            height = scratchBounds[1];
                        }
                    } else {
                        testY = y;
                        testX = x;
                    }
                    if (!(width + testX >= clipX && height + testY >= clipY && testX < clipX + clipWidth && testY < clipY + clipHeight)) {
                        return;
                    }
                }
                int[] pixels = null;
                PixelImage image = null;
                if ((flags & 0x1000008) != 0) {
                    if (imageCache != null && imageCache[currentPalette[0]] != null) {
                        image = imageCache[currentPalette[0]][frame];
                    }
                    if (frameCache != null && frameCache[currentPalette[0]] != null) {
                        pixels = frameCache[currentPalette[0]][frame];
                    }
                    boolean transparent = hasTransparency;
                    if ((renderFlags & 1) != 0) {
                        if (pixels == null) {
                            pixels = decodeFramePixels(frame);
                        }
                        boolean active = FixedMath.effectsActive;
                        if ((FixedMath.effectFlags & 0xcd7e0) != 0) {
                            pixels = FixedMath.applyEffects(painter, pixels, x, y, frameWidth, frameHeight, transform, transparent, hasAlpha, true);
                            if (pixels == null) {
                                return;
                            }
                            transparent = FixedMath.resultTransparent;
                            transform = 0;
                            x = FixedMath.resultX;
                            y = FixedMath.resultY;
                            frameWidth = FixedMath.resultWidth;
                            frameHeight = FixedMath.resultHeight;
                        }
                        if (pixels != null) {
                            FixedMath.drawPixelsRaw(painter, pixels, frameWidth, x, y, frameWidth, frameHeight, transparent, transform);
                        }
                    } else if (image == null) {
                        if (pixels == null) {
                            pixels = decodeFramePixels(frame);
                        }
                        if (pixels != null) {
                            int drawn = 0;
                            boolean active = FixedMath.effectsActive;
                            if ((FixedMath.effectFlags & 0xcd7e0) != 0) {
                                pixels = FixedMath.applyEffects(painter, pixels, x, y, frameWidth, frameHeight, transform, transparent, hasAlpha, true);
                                if (pixels == null) {
                                    return;
                                }
                                transparent = FixedMath.resultTransparent;
                                x = FixedMath.resultX;
                                y = FixedMath.resultY;
                                frameWidth = FixedMath.resultWidth;
                                frameHeight = FixedMath.resultHeight;
                                FixedMath.drawPixelsRaw(painter, pixels, frameWidth, x, y, frameWidth, frameHeight, transparent, 0);
                                drawn = 1;
                                transform = 0;
                            }
                            if (drawn == 0) {
                                FixedMath.drawPixels(painter, pixels, frameWidth, x, y, frameWidth, frameHeight, transparent, transform);
                            }
                        }
                    } else {
                        boolean active = FixedMath.effectsActive;
                        if ((FixedMath.effectFlags & 0xcd7e0) != 0) {
                            boolean alpha = hasAlpha;
                            int[] buffer = getPixelBuffer();
                            FixedMath.getImagePixels(image, buffer, frameWidth, frameWidth, frameHeight);
                            int[] result = FixedMath.applyEffects(painter, buffer, x, y, frameWidth, frameHeight, transform, transparent, alpha, true);
                            if (result != null) {
                                boolean resultTransparent = FixedMath.resultTransparent;
                                int resultX = FixedMath.resultX;
                                int resultY = FixedMath.resultY;
                                int resultWidth = FixedMath.resultWidth;
                                FixedMath.drawPixels(painter, result, resultWidth, resultX, resultY, resultWidth, FixedMath.resultHeight, resultTransparent, 0);
                            }
                        } else if (image != null) {
                            if (rotationMap[transform & 7] == 0) {
                                FixedMath.drawImage(painter, image, x, y);
                            } else {
                                FixedMath.drawImageTransformed(painter, image, frameWidth, frameHeight, rotationMap[transform & 7], x, y);
                            }
                        }
                    }
                }
            }
        }
    }

    public final void loadCharTable(short[] table) {
        charCount = table[0];
        charTable = new short[charCount][];
        int pos = 1;
        for (int k = 0; k < charCount; k++) {
            charTable[k] = new short[2];
            charTable[k][0] = table[pos++];
            charTable[k][1] = table[pos++];
        }
        // additional entries for buckets with collisions
        while (pos < table.length) {
            short bucket = table[pos++];
            short extra = table[pos++];
            short[] entry = new short[(extra << 1) + 2];
            entry[0] = charTable[bucket][0];
            entry[1] = charTable[bucket][1];
            for (int k = 0; k < extra; k++) {
                entry[(k << 1) + 2] = table[pos++];
                entry[(k << 1) + 3] = table[pos++];
            }
            charTable[bucket] = entry;
        }
        originY = -getOffsetYAt(0, 0);
        leading = getOffsetYAt(0, 1) + originY;
        computeLineHeight();
        spaceWidth = getOffsetXAt(getCharIndex(32), 0);
    }

    public final void measureText(String text) {
        if (text != null) {
            maxLineWidth = 0;
            totalTextHeight = getLeading();
            int isString;
            if (text != null) {
                isString = 1;
            } else {
                isString = 0;
            }
            int pos;
            if (clipStart >= 0) {
                pos = clipStart;
            } else {
                pos = 0;
            }
            int end = isString != 0 ? clipEnd >= 0 ? clipEnd : text.length() : clipEnd >= 0 ? clipEnd : ((Object[]) null).length;
            boolean italic = this.italic;
            int lineWidth = 0;
            for (; pos < end; pos++) {
                char c;
                if (isString != 0) {
                    c = text.charAt(pos);
                } else {
                    c = ((char[]) null)[pos];
                }
                int frame;
                if (c == '\\') {
                    pos++;
                    char code;
                    if (isString != 0) {
                        code = text.charAt(pos);
                    } else {
                        code = ((char[]) null)[pos];
                    }
                    if (code == '^') {
                        if (!italic) {
                            italic = true;
                        } else {
                            italic = false;
                        }
                    }
                    if (code != '\\') {
                        continue;
                    }
                    frame = getCharIndex(c);
                } else if (c == escapeChar) {
                    continue;
                } else if (c <= ' ') {
                    if (c == ' ') {
                        lineWidth = getSpaceWidth() + lineWidth;
                        continue;
                    }
                    if (c == '\n') {
                        if (lineWidth > maxLineWidth) {
                            maxLineWidth = lineWidth;
                        }
                        totalTextHeight += getLineSpacing() + getLeading();
                        lineWidth = 0;
                        continue;
                    }
                    if (c == '\u0001') {
                        pos++;
                        continue;
                    }
                    if (c != '\u0002') {
                        continue;
                    }
                    pos++;
                    frame = isString != 0 ? (int) text.charAt(pos) : (int) ((char[]) null)[pos];
                } else {
                    frame = getCharIndex(c);
                }
                lineWidth = getCharWidth(frame) + getCharSpacing() + lineWidth;
                if (italic) {
                    lineWidth++;
                }
            }
            if (lineWidth > maxLineWidth) {
                maxLineWidth = lineWidth;
            }
            if (maxLineWidth > 0) {
                maxLineWidth -= getCharSpacing();
            }
        }
    }

    public final int getFrameRectX(int anim) {
        return (flags & 0x400) == 0 && (renderFlags & 4) == 0 ? frameRects[(anim << 2) + 2] & 0xff : frameRectsWide[(anim << 2) + 2] & 0xffff;
    }

    public final int getFrameRectY(int anim) {
        return (flags & 0x400) == 0 && (renderFlags & 4) == 0 ? frameRects[(anim << 2) + 3] & 0xff : frameRectsWide[(anim << 2) + 3] & 0xffff;
    }

    public final void setPalette(int palette) {
        byte total = blockTotal;
        for (int i = 0; i < total; i++) {
            if (palette < blockLimits[i] && palette >= 0) {
                currentPalette[i] = palette;
            }
        }
    }

    public final void cachePalette(int palette) {
        if ((renderFlags & 1) != 0) {
            if (frameCache == null) {
                frameCache = new int[blockCount][][];
            }
            if (frameCache[palette] == null) {
                frameCache[palette] = new int[frameCount][];
            }
        } else {
            if (imageCache == null) {
                imageCache = new PixelImage[blockCount][];
            }
            if (imageCache[palette] == null) {
                imageCache[palette] = new PixelImage[frameCount];
            }
        }
        if (frameCount != 0) {
            int last = frameCount - 1;
            if ((flags & 0x1000008) != 0) {
                for (int k = 0; k <= last; k++) {
                    int block = getFrameFont(k);
                    if (palette < ((flags & 0x40000000) != 0 ? blockLimits[block] : blockCount)) {
                        int previous = currentPalette[block];
                        currentPalette[block] = palette;
                        if ((frameType != null ? frameType[k] & 0x7f : 0) == 0) {
                            int width = frameWidths[k] & 0xffff;
                            int height = frameHeights[k] & 0xffff;
                            if (width > 0 && height > 0) {
                                int[] pixels = decodeFramePixels(k);
                                if (pixels != null) {
                                    boolean active = FixedMath.effectsActive;
                                    if ((FixedMath.effectFlags & 0xcd7e0) != 0) {
                                        pixels = FixedMath.applyEffects(null, pixels, 0, 0, width, height, 0, hasTransparency, hasAlpha, false);
                                        width = FixedMath.resultWidth;
                                        height = FixedMath.resultHeight;
                                    }
                                    int total = width * height;
                                    if ((renderFlags & 1) == 0) {
                                        boolean translucent = false;
                                        for (int p = 0; p < total; p++) {
                                            if ((pixels[p] & ~0xffffff) != -16777216) {
                                                translucent = true;
                                                break;
                                            }
                                        }
                                        imageCache[palette][k] = PixelImage.fromPixels(pixels, width, height, translucent);
                                    } else {
                                        if (frameCache[palette][k] == null || frameCache[palette][k].length != total) {
                                            frameCache[palette][k] = new int[total];
                                        }
                                        System.arraycopy(pixels, 0, frameCache[palette][k], 0, total);
                                    }
                                    currentPalette[block] = previous;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // lines comes from wrapText: a count followed by five entries per line (start, length, width, height, style)
    public final void drawTextLines(CanvasPainter painter, String text, short[] lines, int x, int y, int count, int anchor) {
        short total = lines[0];
        if (count == -1) {
            count = total;
        }
        if (count > total) {
            count = total;
        }
        int height = lines[4];
        for (int k = 1; k < count; k++) {
            height += lines[k * 5 + 4] + getLineSpacing();
        }
        if ((anchor & 0x20) != 0) {
            y -= height;
        } else if ((anchor & 2) != 0) {
            y -= height >> 1;
        }
        savedFrameIndex = currentPalette[0];
        boolean italic = this.italic;
        boolean underlined = this.underlined;
        int clipY = FixedMath.getClipY(painter);
        int clipBottom = FixedMath.getClipHeight(painter) + clipY;
        int top = clipY - height;
        int bottom = clipBottom + height;
        for (int k = 0; k < count; k++) {
            clipEnd = (clipStart = lines[k * 5 + 1]) + lines[k * 5 + 2];
            if (clipStart < text.length() && text.charAt(clipStart) == '\n') {
                clipStart++;
            }
            y += k == 0 ? lines[k * 5 + 4] - leading : getLineSpacing() + lines[k * 5 + 4];
            if (y >= top) {
                if (y > bottom) {
                    break;
                }
                int lineX;
                if ((anchor & 0x2b) != 0) {
                    if (scale >= 0) {
                        if ((anchor & 8) != 0) {
                            lineX = x - (lines[k * 5 + 3] * scale >> 8);
                        } else if ((anchor & 1) != 0) {
                            lineX = x - (lines[k * 5 + 3] * scale >> 9);
                        } else {
                            lineX = x;
                        }
                    } else if ((anchor & 8) != 0) {
                        lineX = x - lines[k * 5 + 3];
                    } else if ((anchor & 1) != 0) {
                        lineX = x - (lines[k * 5 + 3] >> 1);
                    } else {
                        lineX = x;
                    }
                } else {
                    lineX = x;
                }
                short style = lines[k * 5 + 5];
                this.italic = (style & 0x1000) != 0;
                this.underlined = (style & 0x2000) != 0;
                setPalette(style & 0xfff);
                drawText(painter, text, lineX, y, 0, false);
            }
        }
        clipStart = -1;
        clipEnd = -1;
        clipLimit = -1;
        currentPalette[0] = savedFrameIndex;
        this.italic = italic;
        this.underlined = underlined;
    }

    public final void releaseData() {
        paletteCache = null;
        codeMask = null;
        codeShift = null;
        pixelData = null;
        dataStart = null;
    }

    public final int getLineSpacing() {
        return scale >= 0 ? lineHeight * scale >> 8 : lineHeight;
    }

    public final void loadFromBytes(byte[] data) {
        if (data != null) {
            try {
                flags = (data[2] & 0xff) + ((data[3] & 0xff) << 8) + ((data[4] & 0xff) << 16) + ((data[5] & 0xff) << 24);
                int low = data[6] & 0xff;
                int pos = 8;
                frameCount = low + ((data[7] & 0xff) << 8);
                if (frameCount > 0) {
                    if ((flags & 0x20) != 0) {
                        frameFlagsAWide = new short[frameCount];
                        frameAttrBWide = new short[frameCount];
                    } else if ((flags & 2) != 0) {
                        frameFlagsA = new byte[frameCount];
                        frameAttrB = new byte[frameCount];
                    }
                    frameWidths = new short[frameCount];
                    frameHeights = new short[frameCount];
                    if ((flags & 4) != 0) {
                        frameFont = new byte[frameCount];
                    }
                    int readColor = 0;
                    int readAttrs = 0;
                    int readSize = 0;
                    short[][] shapes = null;
                    int shapeTotal = 0;
                    int shapeCount = 0;
                    pos = 8;
                    for (int k = 0; k < frameCount; k++) {
                        int readGradient;
                        int readArc;
                        int readLines;
                        if ((data[pos] & 0xff) == 0) {
                            pos++;
                            if ((flags & 4) != 0) {
                                frameFont[k] = data[pos];
                                pos++;
                            }
                            readSize = 1;
                            readAttrs = 1;
                            readGradient = 0;
                            readArc = 0;
                            readLines = 0;
                            readColor = 0;
                        } else if ((data[pos] & 0xff) == 255) {
                            allocateFrameData(frameCount);
                            setFrameTypeBits(1, k);
                            readSize = 1;
                            readAttrs = 0;
                            readGradient = 0;
                            pos++;
                            readArc = 0;
                            readLines = 0;
                            readColor = 1;
                        } else if ((data[pos] & 0xff) == 254) {
                            allocateFrameData(frameCount);
                            setFrameTypeBits(2, k);
                            readSize = 1;
                            readAttrs = 0;
                            readGradient = 0;
                            pos++;
                            readArc = 0;
                            readLines = 0;
                            readColor = 1;
                        } else if ((data[pos] & 0xff) == 253) {
                            allocateFrameData(frameCount);
                            frameType[k] = 5;
                            readSize = 1;
                            readAttrs = 0;
                            readGradient = 0;
                            pos++;
                            readArc = 0;
                            readLines = 0;
                            readColor = 0;
                        } else if ((data[pos] & 0xff) == 252) {
                            allocateFrameData(frameCount);
                            setFrameTypeBits(3, k);
                            readSize = 1;
                            readAttrs = 0;
                            readGradient = 0;
                            pos++;
                            readArc = 1;
                            readLines = 0;
                            readColor = 1;
                        } else if ((data[pos] & 0xff) == 251) {
                            allocateFrameData(frameCount);
                            setFrameTypeBits(4, k);
                            readSize = 1;
                            readAttrs = 0;
                            readGradient = 0;
                            pos++;
                            readArc = 1;
                            readLines = 0;
                            readColor = 1;
                        } else if ((data[pos] & 0xff) == 250) {
                            allocateFrameData(frameCount);
                            setFrameTypeBits(6, k);
                            readSize = 0;
                            readAttrs = 0;
                            readGradient = 0;
                            pos++;
                            readArc = 0;
                            readLines = 1;
                            readColor = 1;
                        } else if ((data[pos] & 0xff) == 249) {
                            allocateFrameData(frameCount);
                            setFrameTypeBits(7, k);
                            readSize = 0;
                            readAttrs = 0;
                            readGradient = 0;
                            pos++;
                            readArc = 0;
                            readLines = 1;
                            readColor = 1;
                        } else if ((data[pos] & 0xff) == 248) {
                            allocateFrameData(frameCount);
                            setFrameTypeBits(8, k);
                            readSize = 1;
                            readAttrs = 0;
                            readGradient = 0;
                            pos++;
                            readArc = 0;
                            readLines = 0;
                            readColor = 1;
                        } else if ((data[pos] & 0xff) == 247) {
                            allocateFrameData(frameCount);
                            frameType[k] = 9;
                            readSize = 1;
                            readAttrs = 0;
                            readGradient = 1;
                            pos++;
                            readArc = 0;
                            readLines = 0;
                            readColor = 1;
                        } else {
                            readLines = 0;
                            readArc = 0;
                            readGradient = 0;
                        }
                        if (frameType != null && (frameType[k] & 0xfe) >> 7 == 1) {
                            readColor = 0;
                        }
                        if (readColor != 0) {
                            colorTable[k] = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8) + ((data[pos++] & 0xff) << 16) + ((data[pos++] & 0xff) << 24);
                        }
                        if (readGradient != 0) {
                            if (shapes == null) {
                                shapes = new short[frameCount][];
                            }
                            short[] shape = new short[3];
                            int value = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8) + ((data[pos++] & 0xff) << 16) + ((data[pos++] & 0xff) << 24);
                            shape[0] = (short) value;
                            shape[1] = (short) (value >> 16);
                            shape[2] = (short) data[pos++];
                            shapes[k] = shape;
                            shapeCount++;
                            shapeTotal += 3;
                        }
                        if (readAttrs != 0) {
                            if ((flags & 0x20) != 0) {
                                frameFlagsAWide[k] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                                frameAttrBWide[k] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                            } else if ((flags & 2) != 0) {
                                frameFlagsA[k] = data[pos++];
                                frameAttrB[k] = data[pos++];
                            }
                        }
                        if (readSize != 0) {
                            if ((flags & 0x10) == 0) {
                                frameWidths[k] = (short) (data[pos++] & 0xff);
                                frameHeights[k] = (short) (data[pos++] & 0xff);
                            } else {
                                frameWidths[k] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                                frameHeights[k] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                            }
                        }
                        if (readArc != 0) {
                            if (shapes == null) {
                                shapes = new short[frameCount][];
                            }
                            short[] shape = new short[2];
                            shape[0] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                            shape[1] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                            shapes[k] = shape;
                            shapeCount++;
                            shapeTotal += 2;
                        }
                        if (readLines != 0) {
                            if (shapes == null) {
                                shapes = new short[frameCount][];
                            }
                            short[] shape = new short[4];
                            shape[0] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                            shape[1] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                            shape[2] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                            shape[3] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                            shapes[k] = shape;
                            shapeCount++;
                            shapeTotal += 4;
                        }
                    }
                    if (shapeCount > 0) {
                        shapeCoords = new short[shapeTotal];
                        shapeIndexMap = new short[shapeCount << 1];
                        int entry = 0;
                        short coord = 0;
                        for (short k = 0; k < frameCount; k++) {
                            int size;
                            if ((frameType != null ? frameType[k] & 0x7f : 0) != 3 && (frameType != null ? frameType[k] & 0x7f : 0) != 4) {
                                if ((frameType != null ? frameType[k] & 0x7f : 0) != 6 && (frameType != null ? frameType[k] & 0x7f : 0) != 7) {
                                    if (frameType[k] == 9) {
                                        size = 3;
                                    } else {
                                        size = -1;
                                    }
                                } else {
                                    size = 4;
                                }
                            } else {
                                size = 2;
                            }
                            if (size > 0) {
                                shapeIndexMap[entry << 1] = k;
                                shapeIndexMap[(entry << 1) + 1] = coord;
                                for (int c = 0; c < size; c++) {
                                    shapeCoords[coord] = shapes[k][c];
                                    coord++;
                                }
                                shapes[k] = null;
                                entry++;
                            }
                        }
                    }
                }
                int cellTotal = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8);
                if (cellTotal > 0) {
                    if ((flags & 0x100000) != 0) {
                        cellFrameWide = new short[cellTotal];
                    } else {
                        cellFrame = new byte[cellTotal];
                    }
                    if ((flags & 0x400) != 0) {
                        offsetXWide = new short[cellTotal];
                        offsetYWide = new short[cellTotal];
                    } else {
                        offsetX = new byte[cellTotal];
                        offsetY = new byte[cellTotal];
                    }
                    cellFlags = new byte[cellTotal];
                    if ((flags & 0x4000) != 0) {
                        cellAlpha = new byte[cellTotal];
                    }
                    for (int k = 0; k < cellTotal; k++) {
                        if ((flags & 0x100000) != 0) {
                            cellFrameWide[k] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                        } else {
                            cellFrame[k] = data[pos++];
                        }
                        if ((flags & 0x400) != 0) {
                            if ((flags & 0x400) != 0) {
                                offsetXWide[k] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                                offsetYWide[k] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                            } else {
                                offsetXWide[k] = (short) data[pos++];
                                offsetYWide[k] = (short) data[pos++];
                            }
                        } else {
                            offsetX[k] = data[pos++];
                            offsetY[k] = data[pos++];
                        }
                        if ((flags & 0x4000) != 0) {
                            cellAlpha[k] = data[pos++];
                        }
                        cellFlags[k] = data[pos++];
                    }
                }
                if ((flags & 0x8000) != 0) {
                    int extraTotal = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8);
                    if ((flags & 0x400) == 0) {
                        extraData = new byte[extraTotal << 2];
                        System.arraycopy(data, pos, extraData, 0, extraTotal << 2);
                        pos = (extraTotal << 2) + pos;
                    } else {
                        extraDataWide = new short[extraTotal << 2];
                        short[] wide = extraDataWide;
                        int size = extraTotal << 2;
                        int k = 0;
                        while (k < size) {
                            wide[k] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                            k++;
                        }
                    }
                }
                int animTotal = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8);
                if (animTotal > 0) {
                    if ((flags & 0x800) != 0) {
                        cellCountWide = new short[animTotal];
                    } else {
                        subCellCounts = new byte[animTotal];
                    }
                    cellStart = new short[animTotal];
                    if ((flags & 0x8000) != 0) {
                        cumulativeOffsets = new short[animTotal + 1];
                    }
                    short runningOffset = 0;
                    for (int k = 0; k < animTotal; k++) {
                        if ((flags & 0x800) != 0) {
                            cellCountWide[k] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                        } else {
                            subCellCounts[k] = data[pos++];
                        }
                        cellStart[k] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                        if ((flags & 0x8000) != 0 && (flags & 0x8000) != 0) {
                            cumulativeOffsets[k] = runningOffset;
                            runningOffset += data[pos++];
                        }
                    }
                    if ((flags & 0x8000) != 0) {
                        cumulativeOffsets[cumulativeOffsets.length - 1] = runningOffset;
                    }
                    if ((flags & 0x1000) == 0) {
                        int size = animTotal << 2;
                        if ((flags & 0x400) == 0) {
                            frameRects = new byte[size];
                            int k = 0;
                            while (k < size) {
                                frameRects[k] = data[pos];
                                k++;
                                pos++;
                            }
                        } else {
                            frameRectsWide = new short[size];
                            int k = 0;
                            while (k < size) {
                                frameRectsWide[k] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                                k++;
                            }
                        }
                    }
                }
                int moduleTotal = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8);
                if (moduleTotal > 0) {
                    cellFrameIndex = new byte[moduleTotal];
                    cellLayer = new byte[moduleTotal];
                    if ((flags & 0x40000) != 0) {
                        cellOffsetXWide = new short[moduleTotal];
                        cellOffsetYWide = new short[moduleTotal];
                    } else {
                        cellOffsetX = new byte[moduleTotal];
                        cellOffsetY = new byte[moduleTotal];
                    }
                    cellTransform = new byte[moduleTotal];
                    for (int k = 0; k < moduleTotal; k++) {
                        cellFrameIndex[k] = data[pos++];
                        cellLayer[k] = data[pos++];
                        if ((flags & 0x40000) != 0) {
                            cellOffsetXWide[k] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                            cellOffsetYWide[k] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                        } else {
                            cellOffsetX[k] = data[pos++];
                            cellOffsetY[k] = data[pos++];
                        }
                        cellTransform[k] = data[pos++];
                    }
                }
                int sequenceTotal = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8);
                if (sequenceTotal > 0) {
                    cellTileIndex = new byte[sequenceTotal];
                    cellFrameStart = new short[sequenceTotal];
                    for (int k = 0; k < sequenceTotal; k++) {
                        cellTileIndex[k] = data[pos++];
                        cellFrameStart[k] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                    }
                }
                if (frameCount > 0) {
                    if ((flags & 0x1000000) != 0 && (flags & 0x1000000) != 0 && pos < data.length) {
                        short format = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                        byte blocks;
                        if ((flags & 0x40000000) != 0) {
                            blocks = blockTotal = data[pos++];
                        } else {
                            blocks = 1;
                        }
                        blockLimits = new int[blocks];
                        if (blockSize == null) {
                            blockSize = new int[blocks];
                        }
                        for (int b = 0; b < blocks; b++) {
                            int limit = data[pos++] & 0xff;
                            blockLimits[b] = limit;
                            if (blockCount < limit) {
                                blockCount = limit;
                            }
                            int colors = data[pos++] & 0xff;
                            if (colors == 0) {
                                colors = 256;
                            }
                            blockSize[b] = colors;
                            if (paletteCache == null) {
                                int[] dims = {blocks, 25};
                                paletteCache = (int[][][]) Array.newInstance(int[].class, dims);
                            }
                            for (int p = 0; p < ((flags & 0x40000000) != 0 ? blockLimits[b] : blockCount); p++) {
                                paletteCache[b][p] = new int[colors];
                                int[] palette = paletteCache[b][p];
                                if (format == -30584) {
                                    // ARGB 8888
                                    for (int c = 0; c < colors; c++) {
                                        int argb = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8) + ((data[pos++] & 0xff) << 16) + ((data[pos++] & 0xff) << 24);
                                        if ((~0xffffff & argb) != -16777216) {
                                            hasTransparency = true;
                                            if ((~0xffffff & argb) != 0) {
                                                hasAlpha = true;
                                            }
                                        }
                                        palette[c] = argb;
                                    }
                                } else if (format == 17476) {
                                    // ARGB 4444
                                    for (int c = 0; c < colors; c++) {
                                        short v = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                                        if ((0xf000 & v) != 61440) {
                                            hasTransparency = true;
                                            if ((0xf000 & v) != 0) {
                                                hasAlpha = true;
                                            }
                                        }
                                        palette[c] = v & 0xf | ((0xf000 & v) << 16 | (0xf000 & v) << 12
                                                | (v & 0xf00) << 12 | (v & 0xf00) << 8 | (v & 0xf0) << 8
                                                | (v & 0xf0) << 4 | (v & 0xf) << 4);
                                    }
                                } else if (format == 21781) {
                                    // ARGB 1555
                                    for (int c = 0; c < colors; c++) {
                                        short v = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                                        int alpha = -16777216;
                                        if ((0x8000 & v) != 32768) {
                                            alpha = 0;
                                            hasTransparency = true;
                                        }
                                        int color = alpha | (v & 0x7c00) << 9 | (v & 0x3e0) << 6 | (v & 0x1f) << 3;
                                        if (color == 16253176) {
                                            color = 16711935;
                                        }
                                        palette[c] = color;
                                    }
                                } else if (format == 25861) {
                                    // RGB 565, magenta marks transparent
                                    for (int c = 0; c < colors; c++) {
                                        short v = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                                        int alpha = -16777216;
                                        if ((0xffff & v) == 63519) {
                                            alpha = 0;
                                            hasTransparency = true;
                                        }
                                        int color = alpha | (0xf800 & v) << 8 | (v & 0x7e0) << 5 | (v & 0x1f) << 3;
                                        if (color == 16253176) {
                                            color = 16711935;
                                        }
                                        palette[c] = color;
                                    }
                                } else if (format == -30712) {
                                    // RGB 888, magenta marks transparent
                                    hasAlpha = false;
                                    for (int c = 0; c < colors; c++) {
                                        int rgb = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8) + ((data[pos++] & 0xff) << 16);
                                        if (rgb == 16711935) {
                                            hasTransparency = true;
                                        } else {
                                            rgb |= 0xff000000;
                                        }
                                        palette[c] = rgb;
                                    }
                                }
                            }
                        }
                        compressionType = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                        if (compressionType == -23978 || compressionType == -23198) {
                            hasTransparency = true;
                            hasAlpha = true;
                        }
                        if (compressionType == 25840 || compressionType == -22976) {
                            if (codeMask == null) {
                                codeMask = new int[blocks];
                                codeShift = new int[blocks];
                            }
                            for (int b = 0; b < blocks; b++) {
                                int bits = blockSize[b] - 1;
                                codeMask[b] = 1;
                                codeShift[b] = 0;
                                while (bits != 0) {
                                    bits >>= 1;
                                    codeMask[b] <<= 1;
                                    codeShift[b]++;
                                }
                                codeMask[b]--;
                            }
                        }
                        if (frameCount > 0) {
                            dataStart = new int[frameCount];
                            int offset = 0;
                            int scan = pos;
                            for (int k = 0; k < frameCount; k++) {
                                int length;
                                if ((flags & 0x80) != 0) {
                                    length = (data[scan++] & 0xff) + ((data[scan++] & 0xff) << 8) + ((data[scan++] & 0xff) << 16) + ((data[scan++] & 0xff) << 24);
                                } else {
                                    length = (data[scan++] & 0xff) + ((data[scan++] & 0xff) << 8);
                                }
                                dataStart[k] = offset;
                                offset += length;
                                scan += length;
                            }
                            pixelData = new byte[offset];
                            for (int k = 0; k < frameCount; k++) {
                                int length;
                                if ((flags & 0x80) != 0) {
                                    length = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8) + ((data[pos++] & 0xff) << 16) + ((data[pos++] & 0xff) << 24);
                                } else {
                                    length = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8);
                                }
                                System.arraycopy(data, pos, pixelData, getDataStart(k), length);
                                pos += length;
                            }
                        }
                    }
                    if (currentPalette == null) {
                        currentPalette = new int[blockLimits.length];
                    }
                    paletteIndex = -1;
                    shortsA = new short[16][];
                    if ((flags & 0x1000) != 0) {
                        int boundsCount;
                        if ((flags & 0x800) != 0) {
                            if (cellCountWide == null) {
                                boundsCount = 0;
                            } else {
                                boundsCount = cellCountWide.length;
                            }
                        } else if (subCellCounts == null) {
                            boundsCount = 0;
                        } else {
                            boundsCount = subCellCounts.length;
                        }
                        if (boundsCount > 0) {
                            int out = 0;
                            if ((flags & 0x400) == 0 && (renderFlags & 4) == 0) {
                                frameRects = new byte[boundsCount << 2];
                                for (int k = 0; k < boundsCount; k++) {
                                    measureFrameBounds(scratchBounds, k);
                                    frameRects[out++] = (byte) scratchBounds[0];
                                    frameRects[out++] = (byte) scratchBounds[1];
                                    frameRects[out++] = (byte) (scratchBounds[2] - scratchBounds[0]);
                                    frameRects[out++] = (byte) (scratchBounds[3] - scratchBounds[1]);
                                }
                            } else {
                                frameRectsWide = new short[boundsCount << 2];
                                for (int k = 0; k < boundsCount; k++) {
                                    measureFrameBounds(scratchBounds, k);
                                    frameRectsWide[out++] = (short) scratchBounds[0];
                                    frameRectsWide[out++] = (short) scratchBounds[1];
                                    frameRectsWide[out++] = (short) (scratchBounds[2] - scratchBounds[0]);
                                    frameRectsWide[out++] = (short) (scratchBounds[3] - scratchBounds[1]);
                                }
                            }
                        }
                    } else if ((renderFlags & 4) != 0) {
                        renderFlags &= ~4;
                    }
                }
            } catch (Exception ignored) {}
        }
    }

    public final int getCharSpacing() {
        return scale >= 0 ? charSpacing * scale >> 8 : charSpacing;
    }

    public final int getLeading() {
        return scale >= 0 ? leading * scale >> 8 : leading;
    }

    public final void enableAltRendering() {
        renderFlags |= 1;
    }

    public final void computeLineHeight() {
        lineHeight = getOffsetYAt(0, 2) - getOffsetYAt(0, 1);
    }

    public final void clearCache() {
        int i = 0;
        if ((renderFlags & 1) != 0) {
            if (frameCache != null) {
                for (int j = 0; j < frameCache.length; j++) {
                    if (frameCache[j] != null) {
                        for (int k = 0; k < frameCache[j].length; k++) {
                            frameCache[j][k] = null;
                        }
                        frameCache[j] = null;
                    }
                }
                frameCache = null;
            }
        } else if (imageCache != null) {
            for (; i < imageCache.length; i++) {
                imageCache[i] = null;
            }
            imageCache = null;
        }
    }

    public final void release() {
        int i = 0;
        frameAttrBWide = null;
        frameFlagsAWide = null;
        frameWidths = null;
        frameHeights = null;
        cellFrameWide = null;
        cellFrame = null;
        cellCountWide = null;
        subCellCounts = null;
        cellFrameIndex = null;
        cellTileIndex = null;
        cellStart = null;
        frameRects = null;
        frameRectsWide = null;
        extraData = null;
        extraDataWide = null;
        cumulativeOffsets = null;
        cellFrameStart = null;
        if (shortsA != null) {
            for (int j = 0; j < shortsA.length; j++) {
                shortsA[j] = null;
            }
            shortsA = null;
        }
        if (paletteCache != null) {
            for (; i < paletteCache.length; i++) {
                paletteCache[i] = null;
            }
            paletteCache = null;
        }
        clearCache();
    }

    public final void drawTextAt(CanvasPainter painter, String text, int x, int y, int anchor) {
        drawText(painter, text, x, y, anchor, true);
    }

    // Returns a count followed by five entries per line: start, length, width, height, style bits
    public final short[] wrapText(String text, int maxWidth) {
        if (wrapBuffer == null) {
            wrapBuffer = new short[1300];
        }
        int length = text.length();
        short lineWidth = 0;
        short lineStart = 0;
        short out = 1;
        int height = this.leading;
        int mark = 0;
        boolean breakItalic = this.italic;
        boolean breakUnderlined = this.underlined;
        int breakPalette = currentPalette[0];
        int hasBreak = 0;
        short wordWidth = 0;
        boolean italic = this.italic;
        boolean underlined = this.underlined;
        int palette = currentPalette[0];
        int style = palette & 0xfff | (italic ? 4096 : 0) | (underlined ? 8192 : 0);
        int pos = 0;
        while (pos < length) {
            char c = text.charAt(pos);
            int charWidth = getCharWidth(getCharIndex(c));
            getCharIndex(c);
            int lineLead = getLeading();
            if (height >= lineLead) {
                lineLead = height;
            }
            int nextMark;
            scan: {
                if (c != ' ' && c != escapeChar) {
                    if (c == '\\') {
                        int escPos = pos + 1;
                        char code = text.charAt(escPos);
                        if (code == '^') {
                            italic = !italic;
                            height = lineLead;
                            nextMark = mark;
                            mark = escPos;
                        } else if (code == '_') {
                            underlined = !underlined;
                            height = lineLead;
                            nextMark = mark;
                            mark = escPos;
                        } else {
                            int selected = (code & 0xff) - 48;
                            if (selected >= blockCount) {
                                selected = palette;
                            }
                            palette = selected;
                            height = lineLead;
                            nextMark = mark;
                            mark = escPos;
                        }
                    } else if (c == '\n') {
                        wrapBuffer[out++] = lineStart;
                        wrapBuffer[out++] = (short) (pos - lineStart);
                        wrapBuffer[out++] = lineWidth;
                        wrapBuffer[out++] = (short) lineLead;
                        height = this.leading;
                        wrapBuffer[out++] = (short) style;
                        style = (underlined ? 8192 : 0) | (palette & 0xfff | (italic ? 4096 : 0));
                        lineStart = (short) (pos + 1);
                        lineWidth = 0;
                        nextMark = mark;
                        mark = pos;
                        hasBreak = 0;
                    } else {
                        if (c < ' ') {
                            if (c == '\u0001' || c != '\u0002') {
                                nextMark = mark;
                                mark = pos;
                                height = lineLead;
                                break scan;
                            }
                            c = text.charAt(pos);
                        }
                        int advance;
                        if (c == ' ') {
                            advance = getSpaceWidth();
                        } else {
                            advance = getCharSpacing() + charWidth;
                        }
                        if (italic) {
                            advance++;
                        }
                        wordWidth = (short) ((short) advance + wordWidth);
                        lineWidth = (short) ((short) advance + lineWidth);
                        if (lineWidth > maxWidth) {
                            int noBreak;
                            if (hasBreak == 0) {
                                noBreak = 1;
                            } else {
                                noBreak = 0;
                            }
                            int extra = 0;
                            short width;
                            if (noBreak != 0) {
                                // no space seen on this line: break inside the word
                                width = (short) (lineWidth - (short) advance);
                                nextMark = 0;
                                mark = pos - 1;
                                wordWidth = 0;
                                extra = 1;
                            } else {
                                width = (short) (lineWidth - (short) getSpaceWidth());
                                nextMark = mark;
                            }
                            wrapBuffer[out++] = lineStart;
                            wrapBuffer[out++] = (short) (extra + (mark - lineStart));
                            wrapBuffer[out++] = (short) (width - wordWidth);
                            wrapBuffer[out++] = (short) lineLead;
                            if (noBreak != 0) {
                                wordWidth = 0;
                            } else {
                                palette = breakPalette;
                                underlined = breakUnderlined;
                                italic = breakItalic;
                            }
                            wrapBuffer[out++] = (short) style;
                            style = (underlined ? 8192 : 0) | (palette & 0xfff | (italic ? 4096 : 0));
                            lineStart = (short) (mark + 1);
                            height = this.leading;
                            lineWidth = 0;
                            breakUnderlined = underlined;
                            breakItalic = italic;
                            hasBreak = 0;
                            breakPalette = palette;
                        } else {
                            nextMark = mark;
                            mark = pos;
                            height = lineLead;
                        }
                    }
                } else {
                    if (c == ' ') {
                        lineWidth = (short) ((short) getSpaceWidth() + lineWidth);
                    }
                    short spacePos = (short) pos;
                    wordWidth = 0;
                    if (lineWidth > maxWidth) {
                        if (text.charAt(spacePos) == ' ') {
                            lineWidth -= (short) getSpaceWidth();
                        }
                        wrapBuffer[out++] = lineStart;
                        wrapBuffer[out++] = (short) (spacePos - lineStart);
                        wrapBuffer[out++] = lineWidth;
                        wrapBuffer[out++] = (short) lineLead;
                        wrapBuffer[out++] = (short) style;
                        style = (underlined ? 8192 : 0) | (palette & 0xfff | (italic ? 4096 : 0));
                        lineStart = (short) ((short) (spacePos - lineStart + 1) + lineStart);
                        height = this.leading;
                        lineWidth = 0;
                        breakUnderlined = underlined;
                        breakItalic = italic;
                        breakPalette = palette;
                        nextMark = spacePos;
                        hasBreak = 0;
                        mark = pos;
                    } else {
                        breakPalette = palette;
                        breakUnderlined = underlined;
                        breakItalic = italic;
                        nextMark = spacePos;
                        hasBreak = 1;
                        mark = pos;
                        height = lineLead;
                    }
                }
            }
            mark++;
            pos = mark;
            mark = nextMark;
        }
        wrapBuffer[out++] = lineStart;
        wrapBuffer[out++] = (short) (text.length() - lineStart);
        wrapBuffer[out++] = lineWidth;
        wrapBuffer[out++] = (short) height;
        wrapBuffer[out] = (short) style;
        wrapBuffer[0] = (short) ((short) (out + 1) / 5);
        return wrapBuffer;
    }

    public final int getCellLayer(int anim, int index) {
        return cellLayer[cellFrameStart[anim] + index] & 0xff;
    }

    public final int[] getHitBoxes(int anim) {
        int count = getCellCount(anim);
        int found = 0;
        for (int k = 0; k < count; k++) {
            int frame = getFrameIndexAt(anim, k);
            if ((getCellFlagsAt(anim, k) & 0x10) == 0 && (frameType != null ? frameType[frame] & 0x7f : 0) == 5) {
                found++;
            }
        }
        int[] result;
        if (found > 0) {
            result = new int[found << 1];
            int cells = getCellCount(anim);
            int out = 0;
            for (int k = 0; k < cells; k++) {
                int frame = getFrameIndexAt(anim, k);
                if ((getCellFlagsAt(anim, k) & 0x10) == 0 && (frameType != null ? frameType[frame] & 0x7f : 0) == 5) {
                    result[out] = getOffsetXAt(anim, k);
                    result[out + 1] = getOffsetYAt(anim, k);
                    out += 2;
                }
            }
        } else {
            result = null;
        }
        return result;
    }

    Object getFramePalette(int block, int palette) {
        return palette >= 0 && palette < ((flags & 0x40000000) != 0 ? blockLimits[block] : blockCount) && paletteCache != null && palette < paletteCache[block].length ? paletteCache[block][palette]
                : null;
    }
}
