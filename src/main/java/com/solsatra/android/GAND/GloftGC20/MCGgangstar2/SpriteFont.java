package com.solsatra.android.GAND.GloftGC20.MCGgangstar2;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;

public final class SpriteFont {

    static int textWidth;

    static int textHeight;

    static int[] pixelBuffer;

    static int[] rotateBuffer;

    static int scratchIndex;

    static int scratchCount;

    static int boundsLeft;

    static int boundsTop;

    static int boundsRight;

    static int boundsBottom;

    static short[] wrapBuffer;

    static int textIndex = -1;

    static int textEnd = -1;

    static int measuring = 0;

    private static int[] flipModes;

    static int[] m_boundsBuffer;

    private int spaceWidth;

    private int savedColor;

    int frameCount;

    int remapIndex;

    short[][] frameTable;

    private short charModulus;

    int flags;

    short[] frameStartIndex;

    byte[] glyphIndexBytes;

    byte[] offsetXBytes;

    byte[] offsetYBytes;

    short[] pointCoords;

    short[] pointMap;

    byte[] animFlagBytes;

    short[] frameOffsets;

    short[] spareShorts;

    short[] unusedShorts;

    short[] dataOffsets;

    int lineSpacing;

    int lineHeight;

    private int ascent;

    private int descent;

    short formatCode;

    int[] palette;

    int paletteSize;

    private BitmapWrapper[][] cachedImages;

    byte[] extraBytes;

    byte[] elementIndexBytes;

    byte[] reservedBytes;

    byte[] unusedBytes;

    byte[] frameWidths;

    byte[] frameHeights;

    private short[][] charTable;

    byte[] pieceCounts;

    boolean hasAlpha;

    int[][] palettes;

    byte[] elementFlagBytes;

    short[][] remapTables;

    byte[] offsetXs;

    byte[] offsetYs;

    byte[] animFrameBytes;

    byte[] elementExtraBytes;

    byte[] pixelDataBytes;

    byte[] pieceTypes;

    int spare;

    private int currentColor;

    int paletteMask;

    int paletteShift;

    private boolean underlined = false;

    private boolean italic = false;

    SpriteFont() {}

    private int findPair(int i) {
        if (pointMap != null) for (int index = 0; index < pointMap.length; index += 2) if (pointMap[index] == i) return pointMap[index + 1];
        return -1;
    }

    static int readShorts(byte[] data, int offset, short[] values, int count) {
        for (int index = 0; index < count; index++) {
            int low = offset++;
            int high = offset++;
            values[index] = (short) ((data[low] & 255) + ((data[high] & 255) << 8));
        }
        return offset;
    }

    private void drawText(CanvasPainter painter, String text, int x, int y, int anchor, boolean restoreColor) {
        if (text != null) {
            y += ascent;
            char[] chars = null;
            boolean fromString = text != null;
            measureString(text, null);
            if ((anchor & 0x2b) != 0) {
                if ((anchor & 8) != 0) x -= textWidth; else if ((anchor & 1) != 0) x -= textWidth >> 1;
                if ((anchor & 0x20) != 0) y -= textHeight; else if ((anchor & 2) != 0) y -= textHeight >> 1;
            }
            if (restoreColor) savedColor = currentColor;
            int index = textIndex >= 0 ? textIndex : 0;
            int end = fromString ? (textEnd >= 0 ? textEnd : text.length()) : (textEnd >= 0 ? textEnd : chars.length);
            int penX = x;
            for (/**/; index < end; index++) {
                char c = fromString ? text.charAt(index) : chars[index];
                if (c == '\\') {
                    index++;
                    char code = fromString ? text.charAt(index) : chars[index];
                    if (code == '_') underlined = !underlined; else if (code == '^') italic = !italic; else setColor((code & 255) - 48);
                } else {
                    int glyph;
                    if (c > ' ') glyph = lookupGlyph(c); else if (c == ' ') {
                        if (underlined) {
                            int underline = lookupGlyph(95);
                            drawFrame(painter, underline, penX + (spaceWidth - getOffsetX(underline, 0) >> 1), y, 0);
                        }
                        penX += spaceWidth;
                        continue;
                    } else if (c == '\n') {
                        y += lineSpacing + lineHeight;
                        penX = x;
                        continue;
                    } else if (c == '\u0001') {
                        // the next character selects a palette, 255 restores the saved one
                        index++;
                        char color = fromString ? text.charAt(index) : chars[index];
                        if (color < paletteSize) currentColor = color;
                        if (color == 255) currentColor = savedColor;
                        continue;
                    } else if (c == '\u0002') {
                        // the next character is a raw frame index
                        index++;
                        glyph = fromString ? text.charAt(index) : chars[index];
                    } else continue;
                    drawFrame(painter, glyph, penX, y, 0);
                    if (underlined) {
                        int underline = lookupGlyph(95);
                        drawFrame(painter, underline, penX + (getOffsetX(glyph, 0) - getOffsetX(underline, 0) >> 1), y, 0);
                    }
                    if (italic) drawFrame(painter, glyph, ++penX, y, 0);
                    penX += getOffsetX(glyph, 0);
                }
            }
            if (restoreColor) currentColor = savedColor;
        }
    }

    private int lookupGlyph(int charCode) {
        int iHashIndex = charCode % charModulus;
        int iChCodeIndex;
        if (charTable[iHashIndex][0] == charCode) iChCodeIndex = charTable[iHashIndex][1]; else {
            int iIndex = 2;
            int iCount = charTable[iHashIndex].length;
            while (iIndex < iCount && charTable[iHashIndex][iIndex] != charCode) iIndex += 2;
            if (iIndex < iCount) iChCodeIndex = charTable[iHashIndex][iIndex + 1]; else iChCodeIndex = 1;
        }
        return iChCodeIndex;
    }

    private int[] decodePixels(int iGraphix) {
        int[] rgbaPixels = null;
        if (dataOffsets != null && pixelDataBytes != null) {
            byte[] image = pixelDataBytes;
            int iDataOffset = getDataOffset(iGraphix);
            int iGraphixMaxX = getFrameHeightIndex(iGraphix);
            int iGraphixMaxY = getFrameHeight(iGraphix);
            int iPixelCounter = 0;
            int iPixelCount = iGraphixMaxX * iGraphixMaxY;
            if (pixelBuffer == null) pixelBuffer = new int[4096];
            if (palettes != null) {
                int[] iColorPalette = palettes[currentColor];
                if (formatCode == 25840) {
                    // each byte holds a color index and, above it, the run length minus one
                    while (iPixelCounter < iPixelCount) {
                        int iRunIndex = image[iDataOffset++] & 255;
                        int color = iColorPalette[paletteMask & iRunIndex];
                        for (int nLength = iRunIndex >> paletteShift; nLength-- >= 0; ) pixelBuffer[iPixelCounter++] = color;
                    }
                } else if (formatCode == 10225) {
                    // a byte above 127 starts a run of the following color, others are single pixels
                    while (iPixelCounter < iPixelCount) {
                        int iRunIndex = image[iDataOffset++] & 255;
                        if (iRunIndex > 127) {
                            int color = iColorPalette[image[iDataOffset++] & 255];
                            for (int nLength = iRunIndex - 128; nLength-- > 0; ) pixelBuffer[iPixelCounter++] = color;
                        } else pixelBuffer[iPixelCounter++] = iColorPalette[iRunIndex];
                    }
                } else if (formatCode == 22258) {
                    // a byte above 127 starts a span of literal pixels, others a run of one color
                    while (iPixelCounter < iPixelCount) {
                        int nRuns = image[iDataOffset++] & 255;
                        if (nRuns > 127) {
                            for (nRuns -= 128; nRuns-- > 0; ) pixelBuffer[iPixelCounter++] = iColorPalette[image[iDataOffset++] & 255];
                        } else {
                            int color = iColorPalette[image[iDataOffset++] & 255];
                            while (nRuns-- > 0) pixelBuffer[iPixelCounter++] = color;
                        }
                    }
                } else if (formatCode == 5632) while (iPixelCounter < iPixelCount) {
                    byte b = image[iDataOffset++];
                    pixelBuffer[iPixelCounter++] = iColorPalette[b >> 4 & 15];
                    pixelBuffer[iPixelCounter++] = iColorPalette[b & 15];
                } else if (formatCode == 1024) while (iPixelCounter < iPixelCount) {
                    byte b = image[iDataOffset++];
                    pixelBuffer[iPixelCounter++] = iColorPalette[b >> 6 & 3];
                    pixelBuffer[iPixelCounter++] = iColorPalette[b >> 4 & 3];
                    pixelBuffer[iPixelCounter++] = iColorPalette[b >> 2 & 3];
                    pixelBuffer[iPixelCounter++] = iColorPalette[b & 3];
                } else if (formatCode == 512) while (iPixelCounter < iPixelCount) {
                    byte b = image[iDataOffset++];
                    pixelBuffer[iPixelCounter++] = iColorPalette[b >> 7 & 1];
                    pixelBuffer[iPixelCounter++] = iColorPalette[b >> 6 & 1];
                    pixelBuffer[iPixelCounter++] = iColorPalette[b >> 5 & 1];
                    pixelBuffer[iPixelCounter++] = iColorPalette[b >> 4 & 1];
                    pixelBuffer[iPixelCounter++] = iColorPalette[b >> 3 & 1];
                    pixelBuffer[iPixelCounter++] = iColorPalette[b >> 2 & 1];
                    pixelBuffer[iPixelCounter++] = iColorPalette[b >> 1 & 1];
                    pixelBuffer[iPixelCounter++] = iColorPalette[b & 1];
                }
            }
            rgbaPixels = pixelBuffer;
        }
        return rgbaPixels;
    }

    static int getTextWidth() {
        return textWidth;
    }

    static int getTextHeight() {
        return textHeight;
    }

    final String wrapText(String text) {
        String result = "";
        short[] lines = wrapLines(text, 212);
        short start = 0;
        for (int line = 0; line < lines[0]; line++) {
            if (start != 0 && text.charAt(start) != '\n') result = new StringBuffer().append(result).append("\n").toString();
            result = new StringBuffer().append(result).append(text.substring(start, lines[(line << 1) + 1])).toString();
            start = lines[(line << 1) + 1];
        }
        return result;
    }

    final void measure(String text) {
        measureString(text, null);
    }

    final int getGlyphIndex(int iChar) {
        return glyphIndexBytes[iChar] & 255;
    }

    final void setRemap(int iRemap, byte[] remapData) {
        if (remapTables[iRemap] == null) {
            remapTables[iRemap] = new short[frameCount];
            for (int index = 0; index < frameCount; index++) remapTables[iRemap][index] = (short) index;
        }
        if (remapData != null) {
            int offset = 0;
            while (offset < remapData.length) {
                int j = remapData[offset++] & 255;
                int j2 = (remapData[offset++] & 255) << 8;
                int iFrameIndex = j + j2;
                j = remapData[offset++] & 255;
                j2 = (remapData[offset++] & 255) << 8;
                int iRemapIndex = j + j2;
                remapTables[iRemap][iFrameIndex] = (short) iRemapIndex;
            }
        }
    }

    final void drawFrame(CanvasPainter painter, int frame, int x, int y, int iFlags) {
        drawFrameElements(painter, frame, x, y, iFlags, 0, 0);
    }

    final void drawFrameAt(CanvasPainter painter, int anim, int animFrame, int x, int y, int iFlags) {
        drawElementAt(painter, anim, animFrame, x, y, iFlags);
    }

    final void drawFrameElements(CanvasPainter painter, int frame, int x, int y, int iFlags, int offsetX, int offsetY) {
        int count = pieceCounts[frame] & 255;
        for (int j = 0; j < count; j++) {
            int index = frameOffsets[frame] + j;
            int elementFlags = elementFlagBytes[index] & 255;
            int element = elementIndexBytes[index] & 255 | (elementFlags & 192) << 2;
            int px;
            int py;
            if ((elementFlags & 16) != 0) {
                if ((iFlags & 1) != 0) px = x - offsetXs[index]; else px = offsetXs[index] + x;
                if ((iFlags & 2) != 0) py = y - offsetYs[index]; else py = y + offsetYs[index];
            } else {
                if ((iFlags & 1) != 0) px = x - (offsetXs[index] + getFrameHeightIndex(element)); else px = offsetXs[index] + x;
                if ((iFlags & 2) != 0) py = y - (offsetYs[index] + getFrameHeight(element)); else py = y + offsetYs[index];
            }
            // flag 16 marks a nested frame instead of a module
            if ((elementFlags & 16) != 0) drawFrameElements(painter, element, px, py, iFlags ^ elementFlags & 15, offsetX, offsetY); else drawElement(painter, element, px, py, iFlags ^ elementFlags & 15);
        }
    }

    final void drawLines(CanvasPainter painter, String text, short[] lines, int x, int y, int firstLine, int lineCount, int anchor) {
        short totalLines = lines[0];
        int rowHeight = lineHeight;
        if (lineCount == -1) lineCount = totalLines;
        if (firstLine + lineCount > totalLines) lineCount = totalLines - firstLine;
        int step = lineSpacing + rowHeight;
        if ((anchor & 32) != 0) y -= (lineCount - 1) * step; else if ((anchor & 2) != 0) y -= (lineCount - 1) * step >> 1;
        savedColor = currentColor;
        int line = 0;
        while (firstLine < totalLines && line <= lineCount - 1) {
            int lineX = 0;
            textIndex = firstLine > 0 ? lines[((firstLine - 1) << 1) + 1] : 0;
            textEnd = lines[(firstLine << 1) + 1];
            if (textIndex < text.length() && text.charAt(textIndex) == '\n') textIndex++;
            int lineY = y + line * step;
            if ((anchor & 43) != 0) {
                if ((anchor & 8) != 0) lineX = x - lines[(firstLine + 1) << 1]; else if ((anchor & 1) != 0) lineX = x - (lines[(firstLine + 1) << 1] >> 1); else lineX = x;
                if ((anchor & 32) != 0) lineY -= lineHeight; else if ((anchor & 2) != 0) lineY -= lineHeight >> 1;
            } else lineX = x;
            drawText(painter, text, lineX, lineY, 0, false);
            firstLine++;
            line++;
        }
        textIndex = -1;
        textEnd = -1;
        currentColor = savedColor;
    }

    void measureString(String text, char[] chars) {
        if (text != null) {
            textWidth = 0;
            textHeight = lineHeight;
            boolean fromString = text != null;
            int index = textIndex >= 0 ? textIndex : 0;
            int end = fromString ? (textEnd >= 0 ? textEnd : text.length()) : (textEnd >= 0 ? textEnd : chars.length);
            int lineWidth = 0;
            boolean bold = italic;
            for (/**/; index < end; index++) {
                char c = fromString ? text.charAt(index) : chars[index];
                if (c == '\\') {
                    index++;
                    char code = fromString ? text.charAt(index) : chars[index];
                    if (code == '^') bold = !bold;
                } else {
                    int glyph;
                    if (c > ' ') glyph = lookupGlyph(c); else if (c == ' ') {
                        lineWidth += spaceWidth;
                        continue;
                    } else if (c == '\n') {
                        if (lineWidth > textWidth) textWidth = lineWidth;
                        textHeight += lineSpacing + lineHeight;
                        lineWidth = 0;
                        continue;
                    } else if (c == '\u0001') {
                        index++;
                        continue;
                    } else if (c == '\u0002') {
                        index++;
                        glyph = fromString ? text.charAt(index) : chars[index];
                    } else continue;
                    lineWidth += getOffsetX(glyph, 0);
                    if (bold) lineWidth++;
                }
            }
            if (lineWidth > textWidth) textWidth = lineWidth;
            if (textWidth > 0) {}
        }
    }

    final void getBounds(int[] bounds, int frame, int x, int y, int iFlags) {
        measureFrame(bounds, frame, x, y, iFlags);
    }

    final void loadCharTable(short[] data) {
        charModulus = data[0];
        charTable = new short[charModulus][];
        int i = 1;
        int bucket = 0;
        for (/**/; bucket < charModulus; bucket++) {
            charTable[bucket] = new short[2];
            charTable[bucket][0] = data[i++];
            charTable[bucket][1] = data[i++];
        }
        // the rest holds the extra entries of colliding buckets
        while (i < data.length) {
            int hashIndex = data[i++];
            int count = data[i++];
            short[] newData = new short[2 + (count << 1)];
            newData[0] = charTable[hashIndex][0];
            newData[1] = charTable[hashIndex][1];
            for (int j = 0; j < count; j++) {
                newData[2 + (j << 1)] = data[i++];
                newData[2 + (j << 1) + 1] = data[i++];
            }
            charTable[hashIndex] = newData;
        }
        ascent = -getOffsetY(0, 0);
        descent = getOffsetY(0, 1);
        lineSpacing = getOffsetY(0, 2) - getOffsetY(0, 1);
        lineHeight = ascent + descent;
        spaceWidth = getOffsetX(lookupGlyph(32), 0);
    }

    int getFrameHeightIndex(int iIndex) {
        return frameWidths[iIndex] & 255;
    }

    int getDataOffset(int iDataOffset) {
        return dataOffsets[iDataOffset] & '\uffff';
    }

    final int getPieceCount(int i) {
        return pieceCounts[i] & 255;
    }

    final int getFrameHeight(int i) {
        return frameHeights[i] & 255;
    }

    final int getWidth(int i) {
        measureFrame(m_boundsBuffer, i, 0, 0, 0);
        return m_boundsBuffer[2] - m_boundsBuffer[0];
    }

    final int getHeight(int i) {
        measureFrame(m_boundsBuffer, i, 0, 0, 0);
        return m_boundsBuffer[3] - m_boundsBuffer[1];
    }

    final void setColor(int iColor) {
        if (iColor < paletteSize) currentColor = iColor;
    }

    final void cacheImage(int iColor) {
        if (cachedImages == null) cachedImages = new BitmapWrapper[paletteSize][];

        if (frameCount == 0) return;
        int lastFrame = frameCount - 1;

        if ((flags & 0x01000000) == 0) return;
        if (cachedImages[iColor] == null) cachedImages[iColor] = new BitmapWrapper[frameCount];

        int previousColor = currentColor;
        currentColor = iColor;

        for (int frameIndex = 0; frameIndex <= lastFrame; frameIndex++) {
            if (pieceTypes[frameIndex] != 0) continue;

            int frameWidth = getFrameHeightIndex(frameIndex);
            int frameHeight = getFrameHeight(frameIndex);

            if (frameWidth <= 0 || frameHeight <= 0) continue;

            int pixels[] = decodePixels(frameIndex);
            if (pixels == null) continue;

            boolean transparent = false;
            int pixelCount = frameWidth * frameHeight;
            for (int i = 0; i < pixelCount; i++) {
                if ((pixels[i] & 0xFF000000) != 0xFF000000) {
                    transparent = true;
                    break;
                }
            }

            cachedImages[iColor][frameIndex] = BitmapWrapper.createFromPixels(pixels, frameWidth, frameHeight, transparent);
        }

        currentColor = previousColor;
    }

    final int[] getPoints(int frame) {
        int[] points = null;
        int numElements = getPieceCount(frame);

        int pointCount = 0;
        for (int i = 0; i < numElements; ++i) {
            int elementCombo = ((frameOffsets[frame] + i));
            int elementFlags = ((elementFlagBytes[elementCombo]) & 0xFF);
            int elementType = ((elementIndexBytes[elementCombo]) & 0xFF);

            if ((elementFlags & 16) == 0 && pieceTypes[elementType] == 5) ++pointCount;
        }

        if (pointCount > 0) {
            points = new int[pointCount << 1];
            int pointIndex = 0;

            for (int i = 0; i < numElements; ++i) {
                int elementCombo = ((frameOffsets[frame] + i));
                int elementFlags = ((elementFlagBytes[elementCombo]) & 0xFF);
                int elementType = ((elementIndexBytes[elementCombo]) & 0xFF);

                if ((elementFlags & 16) == 0 && pieceTypes[elementType] == 5) {
                    points[pointIndex] = getOffsetX(frame, i);
                    points[pointIndex + 1] = getOffsetY(frame, i);
                    pointIndex += 2;
                }
            }
        }

        return points;
    }

    final void applyAlpha(int iPalettes) {
        // the last palette carries the alpha values in its red channel
        int iPaletteIndex = paletteSize - 1;
        hasAlpha = true;

        for (int iPaletteColor = 0; iPaletteColor < palettes[iPalettes].length; iPaletteColor++) {
            int colorValue = palettes[iPalettes][iPaletteColor];
            if ((colorValue & 0x00FFFFFF) != 0x00FF00FF && (colorValue >> 24) != 0) {
                palettes[iPalettes][iPaletteColor] &= 0x00FFFFFF;
                palettes[iPalettes][iPaletteColor] |= (palettes[iPaletteIndex][iPaletteColor] & 0x00FF0000) << 8;
            }
        }
    }

    final void drawElement(CanvasPainter painter, int module, int x, int y, int iFlags) {
        if (remapIndex >= 0) module = remapTables[remapIndex][module];

        if (pieceTypes[module] != 0 && painter != null) {
            painter.setColor(palette[module]);
            switch (pieceTypes[module]) {
                case 1 :
                    painter.drawRectOutline(x, y, getFrameHeightIndex(module), getFrameHeight(module));
                break;
                case 2 :
                    painter.fillRect(x, y, getFrameHeightIndex(module), getFrameHeight(module));
                break;
                case 3 :
                case 4 : {
                    int pair = findPair(module);
                    if (pair != -1) {
                        short startAngle = pointCoords[pair];
                        short arcAngle = pointCoords[pair + 1];
                        if (pieceTypes[module] == 3) painter.strokeArc(x, y, getFrameHeightIndex(module), getFrameHeight(module), startAngle, arcAngle);
                        else painter.fillArc(x, y, getFrameHeightIndex(module), getFrameHeight(module), startAngle, arcAngle);
                    }
                }
                break;
                case 6 :
                case 7 : {
                    int pair = findPair(module);
                    if (pair != -1) {
                        int x1 = pointCoords[pair];
                        int y1 = pointCoords[pair + 1];
                        int x2 = pointCoords[pair + 2];
                        int y2 = pointCoords[pair + 3];
                        if (pieceTypes[module] == 6) {
                            painter.drawLine(x, y, x + x1, y + y1);
                            painter.drawLine(x + x1, y + y1, x + x2, y + y2);
                            painter.drawLine(x, y, x + x2, y + y2);
                        } else painter.fillTriangle(x, y, x + x1, y + y1, x + x2, y + y2);
                    }
                }
                break;
                default :
                break;
            }
        } else {
            int width = getFrameHeightIndex(module);
            int height = getFrameHeight(module);

            if (measuring == 1) {
                if (x < boundsLeft) boundsLeft = x;
                if (y < boundsTop) boundsTop = y;

                if ((x + width) > boundsRight) boundsRight = (x + width);
                if ((y + height) > boundsBottom) boundsBottom = (y + height);
            } else if (width > 0 && height > 0) {
                if (painter != null) {
                    int clipX = painter.getClipX();
                    int clipY = painter.getClipY();
                    int clipWidth = painter.getClipWidth();
                    int clipHeight = painter.getClipHeight();
                    // flag 4 rotates by 90 degrees
                    if ((iFlags & 4) != 0) {
                        int swap = width;
                        width = height;
                        height = swap;
                    }

                    if (x + width < clipX || y + height < clipY || x >= clipX + clipWidth || y >= clipY + clipHeight) return;
                }

                BitmapWrapper image = null;
                if ((flags & 0x01000000) != 0 && (flags & 0x01000000) != 0) {
                    if (cachedImages != null && cachedImages[currentColor] != null) image = cachedImages[currentColor][module];

                    if (image == null) {
                        int[] pixels = decodePixels(module);

                        if (pixels != null) {
                            if ((iFlags & 7) != 0) {
                                if (rotateBuffer == null) rotateBuffer = new int[4096];
                                int k = 0;

                                switch (iFlags & 7) {
                                    case 1 :
                                        for (int row = 0; row < height; row++) {
                                            int source = width * (row + 1);

                                            for (int col = 0; col < width; col++)
                                                rotateBuffer[k++] = pixels[--source];
                                        }
                                    break;
                                    case 2 :
                                        for (int row = 0; row < height; row++) {
                                            int source = width * (height - row - 1);
                                            System.arraycopy(pixels, source, rotateBuffer, k, width);
                                            k += width;
                                        }
                                    break;
                                    case 3 :
                                        for (int row = 0; row < height; row++) {
                                            int source = width * (height - row);

                                            for (int col = 0; col < width; col++)
                                                rotateBuffer[k++] = pixels[--source];
                                        }
                                    break;
                                    case 4 :
                                        for (int row = 0; row < height; row++) {
                                            for (int col = 0; col < width; col++)
                                                rotateBuffer[k++] = pixels[(width - 1 - col) * height + row];
                                        }
                                    break;
                                    case 5 :
                                        for (int row = 0; row < height; row++) {
                                            for (int col = 0; col < width; col++)
                                                rotateBuffer[k++] = pixels[(width - 1 - col) * height + (height - 1 - row)];
                                        }
                                    break;
                                    case 6 :
                                        for (int row = 0; row < height; row++) {
                                            for (int col = 0; col < width; col++)
                                                rotateBuffer[k++] = pixels[col * height + row];
                                        }
                                    break;
                                    case 7 :
                                        for (int row = 0; row < height; row++) {
                                            for (int col = 0; col < width; col++)
                                                rotateBuffer[k++] = pixels[col * height + (height - 1 - row)];
                                        }
                                    break;
                                    default :
                                    break;
                                }
                                pixels = rotateBuffer;
                            }
                            painter.drawRgb(pixels, 0, width, x, y, width, height, hasAlpha);
                        }
                    } else {
                        int imageWidth = image.getWidth();
                        int imageHeight = image.getHeight();
                        boolean present = (image != null);
                        if (present) {
                            if (flipModes[iFlags & 7] == 0) painter.drawImage(image, x, y, 0);
                            else painter.drawTransformedImage(image, 0, 0, imageWidth, imageHeight, flipModes[iFlags & 7], x, y, 0);
                        }
                    }
                }
            }
        }
    }

    final void drawElementAt(CanvasPainter brush, int iAnim, int iAnimFrame, int x0, int y0, int iFlags) {
        int elementOffset = frameStartIndex[iAnim] + iAnimFrame;
        int iElement = animFrameBytes[elementOffset] & 0xFF;
        iElement |= (animFlagBytes[elementOffset] & 0xC0) << 2;
        int x1;
        if ((iFlags & 1) != 0) x1 = offsetXBytes[elementOffset]; else x1 = (0 - offsetXBytes[elementOffset]);
        int y1;
        if ((iFlags & 2) != 0) y1 = offsetYBytes[elementOffset]; else y1 = (0 - offsetYBytes[elementOffset]);

        drawFrameElements(brush, iElement, x0 - x1, y0 - y1, iFlags ^ (animFlagBytes[elementOffset] & 15), x1, y1);
    }

    final void measureElement(int[] bounds, int iAnim, int iAnimFrame, int x, int y, int iFlags) {
        boundsLeft = Integer.MAX_VALUE;
        boundsTop = Integer.MAX_VALUE;
        boundsRight = Integer.MIN_VALUE;
        boundsBottom = Integer.MIN_VALUE;

        measuring = 1;
        drawFrameAt(null, iAnim, iAnimFrame, x, y, iFlags);
        measuring = 0;

        bounds[0] = boundsLeft;
        bounds[1] = boundsTop;
        bounds[2] = boundsRight;
        bounds[3] = boundsBottom;
    }

    final int getElementCount() {
        int nElements = pieceCounts == null ? 0 : pieceCounts.length;
        return nElements;
    }

    final void measureFrame(int[] bounds, int frame, int x, int y, int iFlags) {
        boundsLeft = Integer.MAX_VALUE;
        boundsTop = Integer.MAX_VALUE;
        boundsRight = Integer.MIN_VALUE;
        boundsBottom = Integer.MIN_VALUE;

        measuring = 1;
        drawFrame(null, frame, x, y, iFlags);
        measuring = 0;

        bounds[0] = boundsLeft;
        bounds[1] = boundsTop;
        bounds[2] = boundsRight;
        bounds[3] = boundsBottom;
    }

    final short[] wrapLines(String text, int maxWidth) {
        if (wrapBuffer == null) wrapBuffer = new short[100];
        int length = text.length();

        short iLineWidth = 0;
        short iBufferIndex = 1;
        int iLastSpace = 0;
        boolean bHasBreak = false;
        short iWordWidth = 0;
        boolean bObliqueStyle = italic;
        for (int iCharIndex = 0; iCharIndex < length; iCharIndex++) {
            char cChar = text.charAt(iCharIndex);
            if (cChar == ' ') {
                iLineWidth = (short) (spaceWidth + iLineWidth);
                iLastSpace = (short) iCharIndex;
                if (iLineWidth > maxWidth) {
                    for (int iBack = iLastSpace; iBack >= 0 && text.charAt(iBack) == ' '; iBack--) iLineWidth -= spaceWidth;
                    while (iLastSpace < length && text.charAt(iLastSpace) == ' ') iLastSpace = (short) (iLastSpace + 1);
                    iCharIndex = (short) (iLastSpace - 1);
                    wrapBuffer[iBufferIndex++] = (short) (iCharIndex + 1);
                    wrapBuffer[iBufferIndex++] = iLineWidth;
                    iLineWidth = 0;
                    iLastSpace = iCharIndex;
                    iWordWidth = 0;
                    bHasBreak = false;
                } else {
                    bHasBreak = true;
                    iWordWidth = 0;
                }
            } else if (cChar == '\\') {
                iCharIndex++;
                if (text.charAt(iCharIndex) == '^') bObliqueStyle = !bObliqueStyle;
            } else if (cChar == '\n') {
                wrapBuffer[iBufferIndex++] = (short) iCharIndex;
                wrapBuffer[iBufferIndex++] = iLineWidth;
                iLineWidth = 0;
                iWordWidth = 0;
            } else {
                int iChar;
                if (cChar < ' ') {
                    if (cChar == '\001') {
                        iCharIndex++;
                        continue;
                    }
                    if (cChar == '\002') {
                        iCharIndex++;
                        iChar = text.charAt(iCharIndex);
                    } else continue;
                } else iChar = lookupGlyph(cChar);
                if (iChar >= getElementCount()) iChar = 0;

                int iCharWidth = getOffsetX(iChar, 0);
                if (bObliqueStyle) iCharWidth++;
                iWordWidth += iCharWidth;
                iLineWidth += iCharWidth;
                if (iLineWidth > maxWidth && bHasBreak) {
                    // break at the last space and carry the current word to the next line
                    for (int iBack = iLastSpace; iBack >= 0 && text.charAt(iBack) == ' '; iBack--) iLineWidth -= spaceWidth;
                    wrapBuffer[iBufferIndex++] = (short) (iLastSpace + 1);
                    wrapBuffer[iBufferIndex++] = (short) (iLineWidth - iWordWidth);
                    iLineWidth = 0;
                    iCharIndex = iLastSpace;
                    bHasBreak = false;
                }
            }
        }
        if (iLineWidth != 0) {
            wrapBuffer[iBufferIndex++] = (short) length;
            wrapBuffer[iBufferIndex++] = iLineWidth;
        }
        wrapBuffer[0] = (short) (iBufferIndex / 2);
        return wrapBuffer;
    }

    final void drawString(CanvasPainter painter, String text, int x, int y, int anchor) {
        drawText(painter, text, x, y, anchor, true);
    }

    final int getExtra(int iFrameIndex, int iBaseIndex) {
        return elementExtraBytes[frameStartIndex[iFrameIndex] + iBaseIndex] & 255;
    }

    final int getOffsetX(int iAnimFrame, int iSubFrame) {
        iSubFrame = frameOffsets[iAnimFrame] + iSubFrame;
        return offsetXs[iSubFrame];
    }

    final int getOffsetY(int iAnimFrame, int iSubFrame) {
        iSubFrame = frameOffsets[iAnimFrame] + iSubFrame;
        return offsetYs[iSubFrame];
    }

    final int getElementFlags(int iFrameIndex, int iBaseIndex) {
        iBaseIndex = frameStartIndex[iFrameIndex] + iBaseIndex;
        int iElement = (animFrameBytes[iBaseIndex] & 255);
        iElement |= ((animFlagBytes[iBaseIndex] & 192) << 2);
        return iElement;
    }

    final int getSWidth() {
        return getOffsetX(lookupGlyph(83), 0);
    }

    static {
        byte[] pngSignature = { -119, 80, 78, 71, 13, 10, 26, 10 };
        byte[] ihdrTag = { 73, 72, 68, 82 };
        byte[] plteTag = { 80, 76, 84, 69 };
        byte[] trnsTag = { 116, 82, 78, 83 };
        byte[] idatTag = { 73, 68, 65, 84 };
        byte[] iendTag = { 73, 69, 78, 68 };
        byte[] ihdrTrueColorAlpha = { 8, 6, 0, 0, 0 };
        byte[] ihdrIndexed = { 8, 3, 0, 0, 0 };
        byte[] iendChunk = { 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };
        byte[] zlibHeader = { 120, -100, 1 };
        flipModes = new int[] { 0, 2, 1, 3, 5, 7, 4, 6 };
        m_boundsBuffer = new int[4];
    }
}
