package com.solsatra.android.GAND.GloftGC20.MCGmotocross;

import app.classic.control.BackBuffer;
import app.obrora.CanvasPainter;
import app.obrora.GameCanvas;

/**
 * All state is static, so every helper shares the single graphics target and font set.
 */
public final class GameData extends GameCanvas implements Constants, Runnable {

    public static Sprite[] sprites;
    private static Sprite[] fonts;
    static int scrHeight;
    public static int frameCounter2;
    public static boolean dialogOpen;
    private static int gameMode;
    private static int currentState;
    private static int itemCount2;
    public static CanvasPainter graphics = null;
    private static int cursor;
    private static int[][] cellFlags2;
    private static boolean flagB;
    private static final int[] animState;
    private static final int[] animOffset;
    private static final int[] animX;
    private static final int[] animTimer;
    private static final int[] animBank;
    private static final int[] animHeight;
    private static final int[] animBankB;
    private static final int[] animGap;
    private static final int[] animSpeed;
    private static final String[] animImages;
    private static final int[] animSpriteA;
    private static final int[] animPeriod;
    private static final int[] animTextWidth;
    static int[] levelSource;
    private static boolean flagA;
    private static boolean flagB2;
    private static String[] itemNames;
    private static int[] itemCounts;
    private static byte[] itemStates;
    private static byte[] itemTypes;
    private static int[] labelX;
    private static int[] labelRightOffset;
    private static int[] labelColor;
    private static int[] alphaArr;
    private static int[] textTimes;
    private static int[] itemValues;

    /**
     * Reads one unsigned byte followed by three two-byte values, and returns the offset just past
     * them. The offset always advances by 7, e.g. 10 becomes 17.
     */
    private static int readShortValues(byte[] data,
                                       int offset,
                                       int[] values)  {
        values[0] = (short) (data[offset] & 255);
        int offset2 = offset + 1;
        values[1] = readShortLE(data, offset2);
        offset = offset2 + 2;
        values[2] = readShortLE(data, offset);
        offset += 2;
        values[3] = readShortLE(data, offset);
        offset += 2;
        return offset;
    }

    public static final CanvasPainter getCanvas(BackBuffer image)  {
        return image.getCanvas();
    }

    static final BackBuffer createImage(int[] rgba, int offset, int stride, boolean hasAlpha)  {
        return BackBuffer.createFromPixels(rgba, offset, stride, hasAlpha);
    }

    /**
     * Both timers start at 0. Bits 1, 4 and 8 of oddOffset give the horizontal alignment and bits
     * 2, 16 and 32 the vertical alignment. A vertical offset inside cycleY is applied once here.
     */
    private static void initFrame(int index,
                                  int x, int y,
                                  int cycleX, int cycleY,
                                  int oddOffset, int evenOffset,
                                  int durationTicks,
                                  String frameBase,
                                  int frameCount,
                                  int framePeriod)  {
        animOffset[index] = 0;
        animX[index] = x;
        animTimer[index] = 0;
        animBank[index] = y;
        animBankB[index] = cycleX;
        animHeight[index] = oddOffset;
        animGap[index] = evenOffset;
        animSpeed[index] = durationTicks;
        animImages[index] = frameBase;
        animSpriteA[index] = frameCount;
        animPeriod[index] = framePeriod;
        animTextWidth[index] = setWidgetText(frameCount, frameBase);

        int dir = oddOffset & 13;
        int align = oddOffset & 50;
        if (align == 2)  {
            animBank[index] += cycleY / 2;
        } else if (align == 32)  {
            animBank[index] += cycleY;
        }

        // text that fits is aligned once, wider text is switched to left-anchored mode
        if (animTextWidth[index] <= cycleX)  {
            animState[index] = 1;
            if (dir == 1)  {
                animX[index] += cycleX / 2;
            } else if (dir == 8)  {
                animX[index] += cycleX;
            }
        } else  {
            animState[index] = 2;
            animHeight[index] = align | 4;
        }

    }

    private static void paintSpriteAt(int spriteId,
                                      int frameIndex,
                                      long phase,
                                      int x,
                                      int y,
                                      int flags)  {
        drawFrameSelected(sprites[spriteId], frameIndex, phase, x, y, flags);
    }

    private static void drawStringInLayer(int spriteId,
                                          String text,
                                          int x,
                                          int y,
                                          int flags)  {
        String text2 = text;
        // dialogOpen is one-shot: token expansion applies only to the next string drawn, and the
        // flag is then cleared.
        if (dialogOpen)  {
            text2 = expandTokens(text);
            dialogOpen = false;
        }
        fonts[spriteId].drawString(graphics, text2, x, y, flags);
    }

    /**
     * Wraps text to maxWidth and draws it one line at a time. Flag 32 moves the block up so its
     * last line sits at y, and flag 2 centers the block on y.
     */
    private static void drawMultilineText(int spriteId,
                                          String text,
                                          int x,
                                          int y,
                                          int maxWidth,
                                          int flags)  {

        String wrapped2 = text;
        if (dialogOpen)  {
            wrapped2 = expandTokens(text);
            dialogOpen = false;
        }

        String wrapped = fonts[spriteId].wrapText(wrapped2, maxWidth);
        Sprite s = fonts[spriteId];
        CanvasPainter g = graphics;
        int lineCount = 0;
        int charCount = wrapped.length();
        for (int i = 0; i < charCount; i = i + 1)  {
            if (wrapped.charAt(i) == '\n')  {
                lineCount++;
            }
        }
        // marks holds -1, then each newline position, then the length. For example, "ab\ncd" gives
        // {-1, 2, 5}, so the lines are [0, 2) and [3, 5).
        int[] marks = new int[lineCount + 2];
        int markIndex = 0;
        marks[markIndex] = -1;

        for (int i = 0; i < charCount; i++)  {
            if (wrapped.charAt(i) == '\n')  {
                markIndex++;
                marks[markIndex] = i;
            }
        }

        markIndex += 1;
        marks[markIndex] = charCount;
        int fontHeight = s.getFontHeight() + s.getLineSpacing();
        if ((flags & 32) != 0)  {
            y -= (markIndex - 1) * fontHeight;
        } else if ((flags & 2) != 0)  {
            y -= ((markIndex - 1) * fontHeight) >> 1;
        }

        for (int i = 0; i < markIndex; i++)  {
            Sprite.substringStart = marks[i] + 1;
            Sprite.substringEnd = marks[i + 1];
            s.drawTextLine(g, wrapped, x, y + i * fontHeight, flags, false);
        }
        // The static range is cleared so the range of the last line does not carry over into later
        // draws.
        Sprite.substringStart = -1;
        Sprite.substringEnd = -1;

    }

    private static void drawTextAnchored(int cellId,
                                         String text,
                                         int x,
                                         int y,
                                         int width,
                                         int height,
                                         int flags)  {
        if (text != null && text.length() != 0)  {
            drawTextLayered(cellId, text, x, y, width, height, flags, 0);
        }
    }

    /**
     * The upper bits of cellId select the font and the low 4 bits the slot. For example, 0x23 is
     * font 2, slot 3. Alignment bits 1 and 8 (horizontal) and 2 and 32 (vertical) move the anchor
     * inside the box. The same flags are then passed to the font so the text anchors at that
     * point.
     */
    private static void drawTextLayered(int cellId,
                                        String text,
                                        int x,
                                        int y,
                                        int width,
                                        int height,
                                        int flags,
                                        int layer)  {
        if (fonts == null)  {
            return;
        } else if (fonts[cellId >> 4] == null || text == null)  {
            return;
        }
        int alignmentHorizontal = flags & 9;
        int alignmentVertical = flags & 34;

        if (alignmentHorizontal == 1)  {
            x += width / 2;
        } else if (alignmentHorizontal == 8)  {
            x += width;
        }

        if (alignmentVertical == 2)  {
            y += height / 2;
        } else if (alignmentVertical == 32)  {
            y += height;
        }

        int spriteId = cellId >> 4;
        int frameIndex = cellId & 15;
        setSlot(spriteId, frameIndex);
        // Layer 0 draws a single line; any other layer wraps the text to the box width.
        if (layer == 0)  {
            drawStringInLayer(spriteId, text, x, y, flags);
        } else {
            drawMultilineText(spriteId, text, x, y, width, flags);
        }

    }

    private static void drawSpriteFromFrame(long frameTime,
                                            short[] frame)  {
        String label = GameUtil.formatLapTime(frameTime);
        // The frame table holds cell id at [7], x and y at [2] and [3], width and height at [5]
        // and [6], and flags at [9]. appendTextFromTable also reads the layer at [10].
        drawTextAnchored(frame[7], label, frame[2], frame[3], frame[5], frame[6], frame[9]);
    }

    /**
     * Each channel must be in 0 to 255; a larger value spills into the bits of the next channel.
     */
    private static void setColorRgb(CanvasPainter g,
                                    int red,
                                    int green,
                                    int blue)  {
        g.setColor(((red << 16) | (green << 8)) | blue);
    }

    /**
     * Only narrows the clip to the rectangle; nothing is painted.
     */
    static final void fillRectangle(CanvasPainter g,
                                    int x,
                                    int y,
                                    int width,
                                    int height)  {
        g.intersectClip(x, y, width, height);
    }

    /**
     * Draws the four edges of the rectangle. The alpha is taken from the top byte and is the same
     * along every edge. The color is cut to 24 bits because drawGouraudLine ORs its own alpha into
     * it.
     */
    static void drawBox3d(CanvasPainter g,
                          int x,
                          int y,
                          int width,
                          int height,
                          int argb)  {
        int alpha = argb >>> 24;
        int color = argb & 16777215;
        drawGouraudLine(g, x + 1, y, (x + width), y, color, alpha, alpha);
        drawGouraudLine(g, x, y, x, (y + height), color, alpha, alpha);
        drawGouraudLine(g, x + width, (y + height), x + width, y, color, alpha, alpha);
        drawGouraudLine(g, (x + width) + 1, (y + height), x, (y + height), color, alpha, alpha);
    }

    static final void drawPolygonEdges(CanvasPainter g,
                                       int x,
                                       int y,
                                       int width,
                                       int height,
                                       int startDeg,
                                       int sweepDeg)  {
        g.fillArc(x, y, width, height, startDeg, sweepDeg);
    }

    /**
     * Draws an anti-aliased line in 16.16 fixed point. Along the major axis each step writes two
     * pixels that split the alpha by the fractional minor coordinate. argb must hold only the 24
     * color bits, because the computed alpha is ORed into the top byte. A minor-axis span of 32768
     * or more overflows the << 16.
     */
    private static void drawGouraudLine(CanvasPainter g,
                                        int x1,
                                        int y1,
                                        int x2,
                                        int y2,
                                        int argb,
                                        int a1,
                                        int a2)  {
        int dx = x2 - x1;
        int dy = y2 - y1;
        if ((dx < 0 ? -dx : dx) > (dy < 0 ? -dy : dy))  {
            int right;
            if (x2 < x1)  {
                right = x1;
            } else  {
                right = x2;
                x2 = x1;
                int swap = y2;
                y2 = y1;
                y1 = swap;
                swap = a2;
                a2 = a1;
                a1 = swap;
            }
            // x2, y2, a2 now describe the left end; y1, a1 the right end
            int dxSpan = right - x2;
            int rise = y1 - y2;
            // The start is one step in from the left end, matching the exclusive upper bound of
            // the scan loop below.
            int stepY = dxSpan != 0 ? (rise << 16) / dxSpan : 0;
            int startY = (y2 << 16) + stepY;
            int stepA = dxSpan != 0 ? ((a1 - a2) << 16) / dxSpan : 0;

            int palette[] = Sprite.getBuffer(null);

            int startA = a2 << 16;
            // The scan is clamped to the clip, and y and alpha are advanced by the number of
            // skipped columns so the clamped part stays on the same line.
            int scanX1 = x2 > g.getClipX() ? x2 : g.getClipX();
            int scanX2 = right < g.getClipX() + g.getClipWidth() ? right : g.getClipX() + g.getClipWidth();
            int sx = scanX1 - x2;
            int y = stepY * sx + startY;
            int a = sx * stepA + startA;
            int clipB = g.getClipY() + g.getClipHeight();
            int clipT = g.getClipY();
            boolean rendered = false;

            for (int x = scanX1; x < scanX2; x++)  {
                int py = y >> 16;
                if (py >= clipT && py < clipB)  {
                    int fy = y & 65535;
                    // The upper pixel gets (1 - fraction) of the alpha and the lower one gets the
                    // fraction. For example, with alpha 255 and fy = 0x4000 the upper byte is 191
                    // * 255 >> 8 = 190 and the lower byte is 64 * 255 >> 8 = 63.
                    palette[0] = ((65535 - fy) >> 8) * a & -16777216 | argb;
                    palette[1] = (fy >> 8) * a & -16777216 | argb;
                    drawRgbArray(g, palette, 0, 1, x, py, 1, 2, true);
                    y += stepY;
                    a += stepA;
                    rendered = true;
                } else  {
                    y += stepY;
                    a += stepA;
                    // The line is monotonic in y, so once it has been drawn and then leaves the
                    // clip it cannot come back, and the rest is skipped.
                    if (rendered)  {
                        return;
                    }
                }
            }

        } else   {
            int bottom;
            if (y2 < y1)  {
                bottom = y1;
            } else  {
                bottom = y2;
                y2 = y1;
                int swap = a2;
                a2 = a1;
                a1 = swap;
                swap = x2;
                x2 = x1;
                x1 = swap;
            }
            // x2, y2, a2 now describe the top end; x1, a1 the bottom end
            int dxSpan = x1 - x2;
            dy = bottom - y2;
            int stepX = dy != 0 ? (dxSpan << 16) / dy : 0;
            int startX = (x2 << 16) + stepX;
            int stepA = dy != 0 ? ((a1 - a2) << 16) / dy : 0;
            int startA = a2 << 16;

            int palette[] = Sprite.emptyInts;

            int scanY1 = y2 > g.getClipY() ? y2 : g.getClipY();
            int scanY2 = bottom < g.getClipY() + g.getClipHeight() ? bottom : g.getClipY() + g.getClipHeight();
            int sy = scanY1 - y2;
            int x = stepX * sy + startX;
            int a = sy * stepA + startA;
            int clipR = g.getClipX() + g.getClipWidth();
            int clipL = g.getClipX();
            boolean rendered = false;

            for (int y = scanY1; y < scanY2; y++)  {
                int px = x >> 16;
                if (px >= clipL && px < clipR)  {
                    int fx = x & 65535;
                    palette[0] = ((65535 - fx) >> 8) * a & -16777216 | argb;
                    palette[1] = (fx >> 8) * a & -16777216 | argb;
                    drawRgbArray(g, palette, 0, 2, px, y, 2, 1, true);
                    x += stepX;
                    a += stepA;
                    rendered = true;
                } else  {
                    x += stepX;
                    a += stepA;
                    if (rendered)  {
                        return;
                    }
                }
            }

        }

    }

    /**
     * The anchor is 20 (bits 16 and 4). Any exception is dropped, so a failed draw leaves the
     * image out and painting continues.
     */
    static final void drawImageSafe(CanvasPainter g, BackBuffer src, int x, int y)  {
        try  {
            g.drawImage(src, x, y, (1 << 4) | (1 << 2));
        } catch (Exception _e) {}

    }

    static final void drawRgbArray(CanvasPainter g,
                                   int[] rgba,
                                   int offset,
                                   int scanlength,
                                   int x,
                                   int y,
                                   int width,
                                   int height,
                                   boolean processAlpha)  {
        drawRgbArrayEx(g, rgba, 0, scanlength, x, y, width, height, processAlpha, true, 0);
    }

    static final void drawRgbArrayTransformed(CanvasPainter g,
                                              int[] rgba,
                                              int offset,
                                              int scanlength,
                                              int x,
                                              int y,
                                              int width,
                                              int height,
                                              boolean processAlpha,
                                              int transform)  {
        int[] pixels;
        int drawHeight;
        int drawScan;
        // after this block "height" holds the width that is drawn
        if (transform != 0)  {
            if ((transform & 4) != 0)  {
                drawScan = height;
            } else  {
                drawScan = scanlength;
                scanlength = height;
                height = width;
                width = 0;
            }
            pixels = Sprite.transformPixels(rgba, height, scanlength, transform);
            if ((transform & 4) != 0)  {
                drawHeight = width;
            } else  {
                drawHeight = scanlength;
            }
        } else  {
            drawHeight = height;
            height = width;
            drawScan = scanlength;
            pixels = rgba;
        }
        // The translation is taken out and added into the coordinates, so the draw position does
        // not change. It is restored afterwards so later calls see the same translation.
        int tmpTx = g.getTranslateX();
        int tmpTy = g.getTranslateY();
        g.translate(-tmpTx, -tmpTy);
        g.drawRgb(pixels, offset, drawScan, x + tmpTx, y + tmpTy, height, drawHeight, processAlpha);
        g.translate(tmpTx, tmpTy);
    }

    static final void drawRgbArrayEx(CanvasPainter g,
                                     int[] rgba,
                                     int offset,
                                     int scanlength,
                                     int x,
                                     int y,
                                     int width,
                                     int height,
                                     boolean processAlpha,
                                     boolean wrapY,
                                     int transform)  {
        drawRgbArrayTransformed(g, rgba, offset, scanlength, x, y, width, height, processAlpha, transform);
    }

    public static final void drawRgbImage(BackBuffer lockable,
                                          int[] pixels,
                                          int offset,
                                          int scanlength,
                                          int x,
                                          int y,
                                          int width,
                                          int height)  {
        // Reads the width by height block at the buffer's top-left corner into pixels, starting at
        // index 0.
        lockable.readPixels(pixels, 0, scanlength, 0, 0, width, height);
    }

    /**
     * The low byte of each entry in the last palette row becomes the alpha of the entry in the
     * same column of every other row. The last row must be at least as long as each other row.
     */
    private static void applyAlphaRows(Sprite sprite) {
        int alphaRow = sprite.kind - 1;
        for (int r = 0; r < sprite.kind - 1; r++) {
            for (int c = 0; c < sprite.palettes[r].length; c++) {
                int alpha = (sprite.palettes[alphaRow][c] & 255) << 24;
                sprite.palettes[r][c] = (sprite.palettes[r][c] & 0xFFFFFF) | alpha;
            }
        }
    }

    /**
     * Picks the frame whose time window contains phase modulo the total duration. For example,
     * with durations 3, 5, 2 and phase 27, time is 7, which selects frame 1 (window 3 to 8). A
     * total duration of 0 throws ArithmeticException. If no window matches, the index passed on
     * equals the frame count.
     */
    private static void drawFrameSelected(Sprite sprite,
                                          int paletteIndex,
                                          long frameIndex,
                                          int x,
                                          int y,
                                          int flags)  {
        int frame = 0;
        if (sprite != null)  {
            int time = (int) (frameIndex % getAnimDuration(sprite, paletteIndex));
            int duration = 0;
            int currentFrameDuration;
            for (frame = 0; frame < (sprite.getFrameCount(paletteIndex) & 255); frame++)  {
                currentFrameDuration = sprite.getFrameDuration(paletteIndex, frame);

                if (time >= duration && time < duration + currentFrameDuration)  {
                    break;
                }

                duration += currentFrameDuration;
            }

            sprite.paintFrame(graphics, paletteIndex, frame, x, y, flags);
        }
    }

    /**
     * Adds a counted message to a queue of at most 16. A message equal to the last one (same
     * label, type and value, both counts positive, state not 2) only raises that entry's count.
     */
    private static void appendText(String label, byte type, int value, int count)  {
        // Outside mode 3 the type is forced to 0, so it never stops otherwise equal messages from
        // merging.
        if (gameMode != 3) {
            type = 0;
        }

        int index = itemCount2 - 1;
        if (index >= 0 && itemStates[index] != 2 && count > 0 && itemCounts[index] > 0
                && itemTypes[index] == type && itemValues[index] == value && itemNames[index].equals(label)) {
            itemCounts[index]++;
            if (itemStates[index] == 1) {
                textTimes[index] = 25;
            }

            // The width is measured with the count appended directly, e.g. label "x" with count 2
            // is measured as "x2".
            labelRightOffset[index] = setWidgetText(1, label + itemCounts[index]);
        } else {
            // This blocks until updateParticles frees a slot; the arrays have room for 16 entries.
            while (itemCount2 == 16) {
                updateParticles();
            }

            itemNames[itemCount2] = label;
            itemCounts[itemCount2] = count;
            itemStates[itemCount2] = 0;
            itemTypes[itemCount2] = type;
            textTimes[itemCount2] = 14;
            itemValues[itemCount2] = value;
            labelX[itemCount2] = 238;
            labelRightOffset[itemCount2] = setWidgetText(1, count > 0 ? (label + count) : label);
            labelColor[itemCount2] = 105;
            alphaArr[itemCount2] = 0;
            // A new entry waits for the previous entry's remaining time while that one is still in
            // state 0, so queued messages show one after another.
            if (index >= 0 && itemStates[index] == 0) {
                textTimes[itemCount2] += textTimes[index];
            }

            itemCount2++;
        }

    }

    private static void appendTextFromTable(String text,
                                            short[] frame)  {
        drawTextLayered(frame[7], text, frame[2], frame[3], frame[5], frame[6], frame[9], frame[10]);
    }

    /**
     * Per-channel saturating add. For example, 0xC0 + 0x80 is clamped to 0xFF. The alpha is the
     * low byte of colorBits. The inner loop runs rows + 1 times, and the source index moves by
     * cols per pixel.
     */
    private static final void blendAdd(int[] src,
                                       int srcOffset,
                                       int srcX,
                                       int srcAdvanceY,
                                       int[] dst,
                                       int dstOffset,
                                       int dstAdvanceY,
                                       int dstEndOffset,
                                       int rows,
                                       int cols,
                                       int colorBits)  {

        int dstIndex = 0;
        colorBits = (colorBits & (255)) << 24;

        for (int i = dstOffset; i != dstEndOffset; i += dstAdvanceY)
        {
          for (int j = rows, index = srcOffset + srcX; j >= 0; --j, ++dstIndex, index += cols)
          {
            int pixel = src[index];
            int dstPixel = dst[dstIndex];
            int colorB = (0xFF0000 & dstPixel) + (0xFF0000 & pixel);
            colorB = ((colorB > 0xFF0000) ? 0xFF0000 : colorB);
            int colorG = (0xFF00 & pixel) + (0xFF00 & dstPixel);
            colorG = ((colorG > 0x00FF00) ? 0x00FF00 : colorG);
            int colorR = (0xFF & pixel) + (0xFF & dstPixel);
            colorR = ((colorR > 0x0000FF) ? 0x0000FF : colorR);
            dst[dstIndex] = ((colorB | colorG) | colorR) | colorBits;
          }
          srcOffset += srcAdvanceY;
        }

    }

    /**
     * Channels below 128 are multiplied and scaled by 2 (>> 7); the rest are screened. Mode 0
     * chooses the branch by the source channel, other modes by the destination channel. For
     * example, 64 and 200 give 64 * 200 >> 7 = 100, while 200 and 100 give 255 - (55 * 155 >> 7) =
     * 189. Only the low 8 bits of colorBits remain in the alpha.
     */
    private static final void blendMultiply(int[] src,
                                            int srcOffset,
                                            int srcX,
                                            int srcAdvanceY,
                                            int[] dst,
                                            int dstOffset,
                                            int dstAdvanceY,
                                            int dstEndOffset,
                                            int width,
                                            int height,
                                            int colorBits,
                                            int mode)  {

        int dstIndex = 0;

        if (mode == 0)  {
            for (int i = dstOffset; i != dstEndOffset; i += dstAdvanceY)
            {
                for (int j = width, index = srcOffset + srcX; j >= 0; --j, ++dstIndex, index += height)
                {
                    int dstPixel = dst[dstIndex];
                    int srcPixel = src[index];

                    int dstR = (dstPixel >> 16) & 255;
                    int dstG = (dstPixel >> 8) & 255;
                    int dstB = dstPixel & 255;
                    int srcR = (srcPixel >> 16) & 255;
                    int srcG = (srcPixel >> 8) & 255;
                    int srcB = srcPixel & 255;

                    int resultR = srcR < 128 ? (srcR * dstR >> 7) : (255 - ((255 - srcR) * (255 - dstR) >> 7));
                    int resultG = srcG < 128 ? (srcG * dstG >> 7) : (255 - ((255 - srcG) * (255 - dstG) >> 7));
                    int resultB = srcB < 128 ? (srcB * dstB >> 7) : (255 - ((255 - srcB) * (255 - dstB) >> 7));

                    dst[dstIndex] = resultB | (resultG << 8) | (resultR << 16) | (colorBits << 24);
                }
                srcOffset += srcAdvanceY;
            }
        }
        else
        {
            for (int i = dstOffset; i != dstEndOffset; i += dstAdvanceY)
            {
                for (int j = width, index = srcOffset + srcX; j >= 0; --j, ++dstIndex, index += height)
                {
                    int srcPixel = src[index];
                    int dstPixel = dst[dstIndex];

                    int srcR = (srcPixel >> 16) & 255;
                    int srcG = (srcPixel >> 8) & 255;
                    int srcB = srcPixel & 255;
                    int dstR = (dstPixel >> 16) & 255;
                    int dstG = (dstPixel >> 8) & 255;
                    int dstB = dstPixel & 255;

                    int resultR = dstR < 128 ? (dstR * srcR >> 7) : (255 - ((255 - dstR) * (255 - srcR) >> 7));
                    int resultG = dstG < 128 ? (dstG * srcG >> 7) : (255 - ((255 - dstG) * (255 - srcG) >> 7));
                    int resultB = dstB < 128 ? (dstB * srcB >> 7) : (255 - ((255 - dstB) * (255 - srcB) >> 7));

                    dst[dstIndex] = resultB | (resultG << 8) | (resultR << 16) | (colorBits << 24);
                }
                srcOffset += srcAdvanceY;
            }
        }

    }

    /**
     * Loads sprite id into cache and applies the palette flags. An entry that is already cached is
     * reused unchanged unless mId is -1; in that case the flags are applied to it again without
     * reloading.
     */
    private static void loadCache(Sprite[] cache,
                                  int mId,
                                  int id,
                                  int flags,
                                  int paletteIndex)  {
        if (cache[id] != null && mId != -1)  {
            return;
        }
        Sprite sprite;
        if (cache[id] == null) {
            sprite = new Sprite();
            byte[] data = loadLevelBytes(mId);
            if (data == null || data.length <= 0) {
                return;
            }
            int offset;
            String name = "";

            // the data may end with a "WithModuleMapping" marker
            for (offset = 1; offset <= 17; offset++) {
                name = new StringBuffer().append((char) data[data.length - offset]).append(name).toString();
            }

            boolean hasModuleMapping = false;
            if ("WithModuleMapping".equals(name)) {
                // When the marker is present, the 4 bytes just before it give the offset of the
                // mapping table. The table is a 2-byte count followed by entries, each a 2-byte
                // length and that many bytes.
                offset = GameUtil.readIntLE(data, data.length - 17 - 4);
                hasModuleMapping = true;
            }

            sprite.load(data, 0);
            if (!hasModuleMapping) {
                sprite.setModuleMapping(0, null);
                sprite.currentMapping = -1;
            } else {
                int count2 = GameUtil.readShortLE(data, offset);
                offset += 2;

                for (int i = 0; i < count2; i++) {
                    int length = GameUtil.readShortLE(data, offset);
                    offset += 2;
                    byte[] buffer = new byte[length];
                    System.arraycopy(data, offset, buffer, 0, length);
                    offset += length;
                    sprite.setModuleMapping(i, buffer);
                }
            }

            cache[id] = sprite;
        } else {
            sprite = cache[id];
        }

        // Bit 1 << 21: the last palette row supplies alpha for the other rows. That row is then
        // skipped when caches are built.
        boolean isEmissive = (flags & 2097152) != 0;
        if (isEmissive) {
            applyAlphaRows(sprite);
            sprite.hasPaletteAlpha = true;
        }

        int paletteMode = flags & 15;
        // Bits 4 to 19 select palettes, where palette i is selected by 16 << i. For example, 0x30
        // selects palettes 0 and 1. Mode 7 or an empty mask selects every palette.
        int paletteMask = flags & 1048560;
        boolean processMultipleExtent = paletteMode == 7 | paletteMask == 0;
        // Nothing below runs if uploadPalette reports true or flags is 0.
        if (!uploadPalette(sprite, paletteIndex) && flags != 0) {
            if (paletteMode == 1 || paletteMode == 5 || paletteMode == 2 || paletteMode == 3 || paletteMode == 7) {
                int count = sprite.kind;

                for (int i = 0; i < count; i++) {
                    if (!isEmissive || i != count - 1) {
                        if (processMultipleExtent || (16 << i & paletteMask) != 0) {
                            if (paletteMode == 1 || paletteMode == 7) {
                                sprite.buildCache(i, 0, -1);
                            }

                            if (paletteMode == 5) {
                                sprite.prepareCache();
                                sprite.buildRgbCache(i);
                            }

                            if (paletteMode == 2) {
                                sprite.buildRgbCache(i);
                            }

                            if (paletteMode == 3) {
                                sprite.prepareCache();
                                sprite.buildCache(i, 0, -1);
                            }

                            sprite.finishPalette(i);
                        }
                    }
                }
            }

            // Mode 4 or bit 1 << 20 keeps the sprite data. Modes 6 and 7 keep the palettes array
            // across freeData.
            if (paletteMode != 4 && (flags & 1048576) == 0) {
                boolean remapPalettes = paletteMode == 6 | paletteMode == 7;
                if (remapPalettes) {
                    int[][] palettes = sprite.palettes;
                    sprite.freeData();
                    sprite.palettes = palettes;
                } else {
                    sprite.freeData();
                }
            }

        }
    }

    /**
     * Each pair of ids is collapsed to the member chosen by its flag, whichever member was stored.
     */
    private static void remapFlags(short[] data) {
        for (int i = 0; i < data.length; i++) {
            switch (data[i]) {
                case 1048:
                case 1047:
                    data[i] = flagB2 ? (short) 1047 : (short) 1048;
                    break;

                case 1050:
                case 1049:
                    data[i] = flagA ? (short) 1049 : (short) 1050;
                    break;

                case 1055:
                case 1056:
                    data[i] = flagB ? (short) 1055 : (short) 1056;
                    break;
            }
        }
    }

    private static void initElement(short[] element, int v0, int v1, int v2, int v3, int v4, int v5, int v6,
                                    int v7, int v8, int v9, int v10, int v11) {
        initElementWithData(element, null, v0, v1, v2, v3, v4, v5, v6, v7, v8, v9, v10, v11);
    }

}
