package com.solsatra.android.GAND.GloftGC20.MCGmotocross;

import app.obrora.CanvasPainter;
import app.obrora.GameCanvas;

public final class GameData extends GameCanvas implements Constants, Runnable {

    private static int lastNumber;
    public static Sprite[] sprites;
    static int clipWidth;
    static int clipHeight;
    public static int levelIndex;
    static boolean hasAlpha;
    private static boolean mirrored;
    private static int currentState;
    private static int dirtyMask;
    private static int[][] effectParams;
    static int screenId;
    private static int yOffset;
    private static short[][][] screenLayouts;
    private static short[] hudData;

    /**
     * Draws one row of a screen layout: up to row[7] entries of frameIds, starting at index frame,
     * spaced evenly between the row's start point (row[5], row[6]) and the end point from row[8],
     * row[9]. The entry at index anchor uses leftCell, rightCell and markCell. Other entries use
     * leftAltCell and rightAltCell. A negative cell index skips that record.
     */
    private static void drawSpriteRow(short[] frameIds,
                                      boolean[] visible,
                                      int frame,
                                      int anchor,
                                      int opCode,
                                      int rowIndex,
                                      int leftCell,
                                      int rightCell,
                                      int leftAltCell,
                                      int rightAltCell,
                                      int prevCell,
                                      int nextCell,
                                      int markCell,
                                      int markMode) {
        short[][] rows = screenLayouts[opCode];
        short[] row = rows[rowIndex];
        short x0 = row[5];
        short y0 = row[6];
        short count = row[7];
        int dx = row[8];
        int dy = row[9];
        short align = row[10];
        // These keep bits 1 and 8 of the alignment for X and bits 2 and 32 for Y. When both bits
        // of a pair are set, the value matches no branch below and the row stays at its start.
        int anchorX = align & 9;
        int anchorY = align & 34;
        // The span is x0 minus |dx| carried with x0's sign, so the sign of dx never matters. For
        // example, x0 = 100 with dx = 40 or dx = -40 both give spanX = 60.
        int spanX = x0 - ((x0 ^ dx) < 0 ? -dx : dx);
        int spanY = y0 - ((y0 ^ dy) < 0 ? -dy : dy);
        int offsetX = 0;
        int offsetY = 0;
        // row[7] must be at least 2, because a count of 1 divides by zero and throws
        // ArithmeticException. With spanX = 200 and count = 5, stepX is 50.
        int stepX = spanX / (count - 1);
        int stepY = spanY / (count - 1);
        if (screenId == 44) {
            stepY += yOffset;
        }
        // fewer entries than slots: align the row inside its span
        if (frameIds.length < count) {
            if (anchorX == 1) {
                // Centres the used part of the span. With spanX = 200, stepX = 50 and 3 entries,
                // the used width is 100, so offsetX = 50.
                offsetX = (spanX - (frameIds.length - 1) * stepX) / 2;
            } else if ((anchorX == 8 && spanX > 0) || (anchorX == 4 && spanX < 0)) {
                offsetX = spanX - (frameIds.length - 1) * stepX;
            }
            if (anchorY == 2) {
                offsetY = (spanY - (frameIds.length - 1) * stepY) / 2;
            } else if ((anchorY == 32 && spanY > 0) || (anchorY == 16 && spanY < 0)) {
                offsetY = spanY - (frameIds.length - 1) * stepY;
            }
        }
        int drawY = screenId == 44 ? offsetY - (yOffset << 2) : offsetY;
        int cell = 0;
        // Stops at whichever runs out first, the slots or the entries. A frame at or beyond
        // frameIds.length draws nothing.
        while (cell < count && frame < frameIds.length) {
            short[] ref = null;
            if (frame == anchor && leftCell >= 0) {
                ref = rows[leftCell];
                decodeRecord(opCode, leftCell);
            } else if (frame != anchor && leftAltCell >= 0) {
                ref = rows[leftAltCell];
                decodeRecord(opCode, leftAltCell);
            }
            if (ref != null) {
                // The row offset is added to hudData after every decodeRecord call. Each extra
                // record drawn in this iteration repeats the addition, so each one lands on the
                // same slot.
                hudData[2] += offsetX;
                hudData[3] += drawY;
                runScript(hudData);
            }
            short[] reflection;
            if (frame == anchor && rightCell >= 0) {
                reflection = rows[rightCell];
                decodeRecord(opCode, rightCell);
            } else if (frame != anchor && rightAltCell >= 0) {
                reflection = rows[rightAltCell];
                decodeRecord(opCode, rightAltCell);
            } else {
                reflection = null;
            }
            if (reflection != null) {
                hudData[2] += offsetX;
                hudData[3] += drawY;
                // The entry's own id goes into hudData[8]. For opCode 11, ids 14 and 132 override
                // hudData[7] before the visible flag is checked.
                hudData[8] = frameIds[frame];
                if (opCode == 11 && (frameIds[frame] == 14 || frameIds[frame] == 132)) {
                    hudData[7] = 34;
                } else if (visible != null && !visible[frame]) {
                    hudData[7] = 17;
                }
                runScript(hudData);
                if (mirrored && opCode == 11 && frameIds[frame] == 14) {
                    decodeRecord(opCode, 13);
                    hudData[2] += offsetX;
                    hudData[3] += drawY;
                    // The second copy for id 14 is shifted right by half of
                    // Sprite.getSpriteHeight().
                    hudData[2] += Sprite.getSpriteHeight() / 2;
                    runScript(hudData);
                }
                if (opCode == 11 && frameIds[frame] == 11) {
                    decodeRecord(opCode, frame == anchor ? 10 : 11);
                    hudData[2] += offsetX;
                    hudData[3] += drawY;
                    // For id 11 with opCode 11, lastNumber is drawn as text, using record 10 on
                    // the anchor and record 11 elsewhere.
                    setMessage(String.valueOf(lastNumber));
                    runScript(hudData);
                }
            }
            if (frame == anchor && markCell >= 0) {
                decodeRecord(opCode, markCell);
                hudData[2] += offsetX;
                hudData[3] += drawY;
                // The mark is nudged only when the right-hand record exists and its first field is
                // 5. markMode 4 moves it left and markMode 8 moves it right. The distance is half
                // or all of the sprite height, depending on bits 1, 4 and 8 of reflection[9].
                if (reflection != null && markMode != 0 && reflection[0] == 5) {
                    int spriteHeight = Sprite.getSpriteHeight();
                    int itemAlign = reflection[9] & 13;
                    if (markMode == 4) {
                        if (itemAlign == 1) {
                            hudData[2] -= spriteHeight / 2;
                        } else if (itemAlign == 8) {
                            hudData[2] -= spriteHeight;
                        }
                    } else if (markMode == 8) {
                        if (itemAlign == 1) {
                            hudData[2] += spriteHeight / 2;
                        } else if (itemAlign == 4) {
                            hudData[2] += spriteHeight;
                        }
                    }
                }
                runScript(hudData);
            }
            // The slot, the entry index and both offsets advance together, so entry frame + k is
            // drawn at offset k * step.
            frame++;
            cell++;
            offsetX += stepX;
            drawY += stepY;
        }
        // more entries than slots: draw the scroll markers
        if (frameIds.length > count) {
            if (prevCell >= 0) {
                runScript(screenLayouts[opCode][prevCell]);
            }
            if (nextCell >= 0) {
                runScript(screenLayouts[opCode][nextCell]);
            }
        }
    }

    /**
     * Rewrites only the alpha byte of every pixel in sprites[58]. maskPixels must have at least as
     * many rows and columns as that sprite.
     */
    private static void applyAlphaMask(byte[][] maskPixels,
                                       int opacity) {
        opacity = opacity < 0 ? 0 : (opacity > 255 ? 255 : opacity);
        Sprite mask = sprites[58];
        for (int i = 0; i < mask.rowCount; i++) {
            int[] row = mask.pixelRows[i];
            for (int j = 0; j < row.length; j++) {
                // Keeps RGB and sets alpha to mask * opacity / 256. For example, mask 255 with
                // opacity 128 gives alpha 127.
                row[j] = row[j] & 16777215 | (maskPixels[i][j] & 255) * opacity
                        >> 8 << 24;
            }
        }
    }

    /**
     * Returns the pixels the caller should draw, or null when there is nothing left to draw.
     * clipWidth, clipHeight and hasAlpha are set as side outputs describing the returned buffer.
     */
    static final int[] applyEffects(CanvasPainter canvasPainter,
                                    int[] pixels,
                                    int x,
                                    int y,
                                    int width,
                                    int height,
                                    int flags,
                                    boolean useAlpha,
                                    boolean invert) {
        int[] workPixels;
        GameData.hasAlpha = useAlpha;
        GameData.clipWidth = width;
        GameData.clipHeight = height;
        // 22016 covers bits 512, 1024, 4096 and 16384. Those effects work on a buffer already
        // transformed by flags. Bit 4 swaps width and height first, so later loops see the
        // transformed size.
        if ((dirtyMask & 22016) != 0) {
            if ((flags & 4) != 0) {
                GameData.clipWidth = height;
                GameData.clipHeight = width;
                width = GameData.clipWidth;
                height = GameData.clipHeight;
            }
            workPixels = Sprite.transformPixels(pixels, width, height, flags);
        } else {
            workPixels = pixels;
        }
        // From here on, the effect loops read workPixels and write into pixels.
        pixels = Sprite.cloneBuffer(workPixels);
        if ((dirtyMask & 8192) != 0) {
            // scaled drawing, rendered in horizontal bands
            invert = resolveFlag(invert, effectParams[13][0]);
            int scaleX = getBarValue();
            int scaleY = getOtherBarValue();
            int alpha = effectParams[13][2];
            // Without bit 4, mirroring (bit 1) is moved out of flags and applied while sampling.
            // Only the remaining flags go through transformPixels.
            int noMirror = flags & -2;
            int mirror;
            if ((flags & 4) != 0) {
                mirror = 0;
            } else {
                mirror = flags;
                flags = noMirror;
            }
            if (flags != 0) {
                if ((flags & 4) != 0) {
                    GameData.clipWidth = height;
                    GameData.clipHeight = width;
                    width = GameData.clipWidth;
                    height = GameData.clipHeight;
                }
                workPixels = Sprite.transformPixels(workPixels, width, height, flags);
                pixels = Sprite.cloneBuffer(workPixels);
            }
            // Ceiling of width * scaleX / 100. With width 10 and scale 33, 330 / 100 = 3 with a
            // remainder, so scaledW = 4.
            int scaledW = width * scaleX / 100 + (width * scaleX % 100 != 0 ? 1 : 0);
            int scaledH = height * scaleY / 100 + (height * scaleY % 100 != 0 ? 1 : 0);
            if (scaledW > 0 && scaledH > 0) {
                // Steps are 8.8 fixed point. With width 30 and scaledW 45, stepX = 7680 / 45 =
                // 170, which is about 0.66 source pixels per output pixel.
                int stepX = (width << 8) / scaledW;
                int stepY = (height << 8) / scaledH;
                int boundsW = Sprite.boundsWidth;
                int boundsH = Sprite.boundsHeight;
                draw: {
                    int startX;
                    int visibleW;
                    // Clips against the left and top edges by skipping startX columns and startY
                    // rows of output. The draw is abandoned if nothing remains.
                    if (x < 0) {
                        visibleW = scaledW + x;
                        if (visibleW <= 0) {
                            break draw;
                        }
                        startX = -x;
                        x = 0;
                    } else {
                        startX = 0;
                        visibleW = scaledW;
                    }
                    int startY;
                    if (y < 0) {
                        scaledH += y;
                        if (scaledH <= 0) {
                            break draw;
                        }
                        startY = -y;
                        y = 0;
                    } else {
                        startY = 0;
                    }
                    int endX;
                    if (x + visibleW > boundsW) {
                        visibleW = boundsW - x;
                        if (visibleW <= 0) {
                            break draw;
                        }
                        endX = startX + visibleW;
                    } else {
                        endX = scaledW;
                    }
                    // The assignment runs only when the image passes the bottom bound. It trims
                    // scaledH and abandons the draw if no rows remain.
                    if (y + scaledH <= boundsH || (scaledH = boundsH - y) > 0) {
                        // The scratch buffer holds bandRows full output rows, so output is drawn
                        // in bands of that height. If not even one row fits, nothing is drawn.
                        int bandRows = pixels.length / visibleW;
                        if (bandRows > 0) {
                            // A negative alpha means the copy is opaque and is filled bottom-up,
                            // right to left. The partial band is drawn first. For example, scaledH
                            // = 10 with bandRows = 4 gives bands of 2, 4 and 4 rows.
                            if (alpha < 0) {
                                // filled from the bottom band upwards
                                int bandSize = bandRows * visibleW;
                                int srcX;
                                if ((mirror & 1) != 0) {
                                    // This path walks columns backwards, so the unmirrored case
                                    // needs the negated step and the mirrored case keeps it
                                    // positive.
                                    srcX = (scaledW - endX) * stepX;
                                } else {
                                    srcX = (endX - 1) * stepX;
                                    stepX = -stepX;
                                }
                                int rowsLeft = scaledH - scaledH / bandRows * bandRows;
                                if (rowsLeft == 0) {
                                    rowsLeft = bandRows;
                                }
                                int bandY = y + scaledH - rowsLeft;
                                // Starts one row past the bottom, because srcY is decremented
                                // before each row is read.
                                int srcY = (scaledH + startY) * stepY;
                                int dst = rowsLeft * visibleW;
                                int bandHeight = rowsLeft;
                                while (--scaledH >= 0) {
                                    srcY -= stepY;
                                    int src = ((srcY >> 8) * width << 8) + srcX;
                                    int col = endX;
                                    while (--col >= startX) {
                                        dst--;
                                        pixels[dst] = workPixels[src >> 8];
                                        src += stepX;
                                    }
                                    rowsLeft--;
                                    if (rowsLeft == 0) {
                                        drawRgbArrayStub(canvasPainter, pixels, visibleW, x, bandY,
                                                visibleW, bandHeight, useAlpha);
                                        bandY -= bandRows;
                                        rowsLeft = bandRows;
                                        bandHeight = bandRows;
                                        dst = bandSize;
                                    }
                                }
                            } else {
                                int srcX;
                                if ((mirror & 1) != 0) {
                                    srcX = (scaledW - startX - 1) * stepX;
                                    stepX = -stepX;
                                } else {
                                    srcX = startX * stepX;
                                }
                                int rowsLeft;
                                // There are three sampling modes. The first applies a fixed alpha
                                // to every pixel. The second applies a fixed alpha but clears
                                // magenta key pixels. The third scales each source alpha by alpha
                                // / 256.
                                if (!invert && !useAlpha) {
                                    int alphaBits = (alpha & 255) << 24;
                                    int srcY = startY * stepY;
                                    int dst = 0;
                                    rowsLeft = bandRows;
                                    for (int row = 0; row < scaledH; row++) {
                                        int srcRow = (srcY >> 8) * width;
                                        int col = 0;
                                        int src = srcX;
                                        while (col < visibleW) {
                                            pixels[dst] = workPixels[srcRow + (src >> 8)] & 16777215 | alphaBits;
                                            col++;
                                            src += stepX;
                                            dst++;
                                        }
                                        if (--rowsLeft == 0) {
                                            drawRgbArrayStub(canvasPainter, pixels, visibleW, x, y,
                                                    visibleW, bandRows, true);
                                            y += bandRows;
                                            dst = 0;
                                            rowsLeft = bandRows;
                                        }
                                        srcY += stepY;
                                    }
                                } else if (!invert && useAlpha) {
                                    int alphaBits = (alpha & 255) << 24;
                                    rowsLeft = bandRows;
                                    int srcY = startY * stepY;
                                    int dst = 0;
                                    for (int row = 0; row < scaledH; row++) {
                                        int srcRow = (srcY >> 8) * width;
                                        int src = srcX;
                                        int col = 0;
                                        while (col < visibleW) {
                                            int color = 16777215 & workPixels[(src >> 8) + srcRow];
                                            // magenta is the transparent key colour
                                            if (color != 16711935) {
                                                pixels[dst++] = color | alphaBits;
                                            } else {
                                                pixels[dst++] = 0;
                                            }
                                            col++;
                                            src += stepX;
                                        }
                                        rowsLeft--;
                                        if (rowsLeft == 0) {
                                            drawRgbArrayStub(canvasPainter, pixels, visibleW, x, y,
                                                    visibleW, bandRows, true);
                                            y += bandRows;
                                            dst = 0;
                                            rowsLeft = bandRows;
                                        }
                                        srcY += stepY;
                                    }
                                } else {
                                    int srcY = startY * stepY;
                                    int dst = 0;
                                    rowsLeft = bandRows;
                                    for (int row = 0; row < scaledH; row++) {
                                        int srcRow = (srcY >> 8) * width;
                                        int col = 0;
                                        int src = srcX;
                                        while (col < visibleW) {
                                            int index = srcRow + (src >> 8);
                                            // With alpha 255 the result is (a * 255) >> 8, so a
                                            // full 255 source becomes 254.
                                            int alphaBits = ((workPixels[index] >>> 24) * alpha >> 8 & 255) << 24;
                                            pixels[dst] = workPixels[index] & 16777215 | alphaBits;
                                            col++;
                                            src += stepX;
                                            dst++;
                                        }
                                        if (--rowsLeft == 0) {
                                            drawRgbArrayStub(canvasPainter, pixels, visibleW, x, y,
                                                    visibleW, bandRows, true);
                                            y += bandRows;
                                            dst = 0;
                                            rowsLeft = bandRows;
                                        }
                                        srcY += stepY;
                                    }
                                }
                                // Flushes the last partial band. rowsLeft equals bandRows only
                                // when the final band was already drawn.
                                if (rowsLeft != bandRows) {
                                    drawRgbArrayStub(canvasPainter, pixels, visibleW, x, y,
                                            visibleW, bandRows - rowsLeft, true);
                                }
                            }
                        }
                    }
                }
                // This path has already drawn its output, so it returns null.
                pixels = null;
            } else {
                pixels = null;
            }
        } else if ((dirtyMask & 4096) != 0) {
            invert = resolveFlag(invert, effectParams[12][0]);
            int count = width * height;
            int opacity = effectParams[12][1];
            // Clamped to 0..255. Only the low byte is used as the alpha.
            if (opacity < 0) {
                opacity = 0;
            } else if (opacity > 255) {
                opacity = 255;
            }
            int alpha = opacity & 255;
            if (invert) {
                while (count > 0) {
                    count--;
                    int srcAlpha = workPixels[count] >>> 24;
                    // Fully transparent pixels stay 0 instead of picking up the new alpha.
                    if (srcAlpha != 0) {
                        pixels[count] = (srcAlpha * alpha >> 8 & 255) << 24 | workPixels[count] & 16777215;
                    } else {
                        pixels[count] = 0;
                    }
                }
            } else if (useAlpha) {
                int alphaBits = alpha << 24;
                while (count > 0) {
                    count--;
                    if ((workPixels[count] & -16777216) != 0) {
                        pixels[count] = workPixels[count] & 16777215 | alphaBits;
                    } else {
                        pixels[count] = 0;
                    }
                }
            } else {
                int alphaBits = alpha << 24;
                while (count > 0) {
                    count--;
                    pixels[count] = workPixels[count] & 16777215 | alphaBits;
                }
            }
            GameData.hasAlpha = true;
        } else if ((dirtyMask & 512) != 0) {
            // grey out using the red channel
            invert = resolveFlag(invert, effectParams[9][0]);
            int count = width * height;
            int amount = effectParams[9][2];
            int alpha = effectParams[9][1];
            if (alpha < 0) {
                // A negative alpha keeps each pixel's alpha and red bits and pulls green and blue
                // toward red. amount <= 0 gives full grey. amount >= 255 leaves the source as is
                // and returns workPixels itself.
                if (amount <= 0) {
                    while (count != 0) {
                        count--;
                        int color = workPixels[count];
                        int red = color >> 16 & 255;
                        pixels[count] = color & -65536 | red << 8 | red;
                    }
                } else if (amount < 255) {
                    while (count != 0) {
                        count--;
                        int color = workPixels[count];
                        int red = color >> 16 & 255;
                        pixels[count] = -65536 & color;
                        // Blends from red toward the original channel by amount / 256. For
                        // example, green 200, red 100 and amount 128 give 150.
                        pixels[count] = ((((color >> 8 & 255) - red) * amount >> 8) + red & 255) << 8 | pixels[count];
                        pixels[count] = (((color & 255) - red) * amount >> 8) + red & 255 | pixels[count];
                    }
                } else {
                    pixels = workPixels;
                }
            } else {
                GameData.hasAlpha = true;
                if (invert) {
                    while (count != 0) {
                        count--;
                        int red = workPixels[count] >> 16 & 255;
                        pixels[count] = red | (((workPixels[count] >>> 24) * alpha >> 8 & 255) << 24
                                | red << 16 | red << 8);
                    }
                } else if (useAlpha) {
                    int alphaBits = alpha << 24;
                    while (count != 0) {
                        count--;
                        int color = workPixels[count];
                        // Pixels whose red and blue bits are both full are cleared to transparent.
                        if ((16711935 & color) != 16711935) {
                            int red = color >> 16 & 255;
                            pixels[count] = red | (red << 16 | alphaBits | red << 8);
                        } else {
                            pixels[count] = 0;
                        }
                    }
                } else {
                    int alphaBits = alpha << 24;
                    while (count != 0) {
                        count--;
                        int red = workPixels[count] >> 16 & 255;
                        pixels[count] = red | (red << 16 | alphaBits | red << 8);
                    }
                }
            }
        } else if ((dirtyMask & 1024) != 0) {
            // vertical glow band over the opaque pixels
            invert = resolveFlag(invert, effectParams[10][0]);
            int bandX = effectParams[10][1];
            int bandWidth = effectParams[10][2];
            int color = effectParams[10][3] & 16777215;
            int shift = effectParams[10][5];
            // maxAlpha is the peak glow, 2^shift - 1. A shift of 8 gives 255.
            int maxAlpha = (1 << shift) - 1;
            int index = 0;
            // When [10][4] is nonzero, bandX is read as a screen position of the band's centre and
            // turned into a column inside this image.
            if (effectParams[10][4] != 0) {
                bandX = bandX - x - (bandWidth >> 1);
            }
            // The source is drawn here first. The returned buffer holds only the glow overlay in
            // one colour.
            drawRgbArrayStub(canvasPainter, workPixels, width, x, y, width, height, true);
            if (!invert) {
                for (int row = 0; row < height; row++) {
                    for (int col = 0; col < width; col++) {
                        int glow = 0;
                        if (col > bandX && col < bandX + bandWidth && (workPixels[index] & -16777216) != 0) {
                            int distance = col - ((bandWidth >> 1) + bandX);
                            // The glow falls off linearly from the band's centre. For example,
                            // with bandWidth 20, shift 8 and distance 5: 255 - 1279 / 10 = 128.
                            glow = maxAlpha - (((distance < 0 ? -distance : distance) << shift) - 1) / (bandWidth >> 1);
                        }
                        pixels[index] = (glow & 255) << 24 | color;
                        index++;
                    }
                }
            } else {
                for (int row = 0; row < height; row++) {
                    for (int col = 0; col < width; col++) {
                        int glow = 0;
                        if (col > bandX && col < bandX + bandWidth && (workPixels[index] & -16777216) != 0) {
                            int distance = col - ((bandWidth >> 1) + bandX);
                            // In this variant, distance 5 gives 255 - 1280 / 10 = 127, which is
                            // then scaled by the source alpha. bandWidth must be at least 2, or
                            // the division by bandWidth >> 1 throws.
                            glow = maxAlpha - ((distance < 0 ? -distance : distance) << shift) / (bandWidth >> 1);
                        }
                        pixels[index] = (glow * (workPixels[index] >>> 24) >> 8 & 255) << 24 | color;
                        index++;
                    }
                }
            }
            GameData.hasAlpha = true;
        } else if ((dirtyMask & 32) != 0) {
            // Bits 32 and 64 hand off to blitRegion. dirtyMask & 480 (bits 32, 64, 128, 256)
            // selects which blend passes run.
            pixels = blitRegion(canvasPainter, workPixels, pixels, x, y, width, height,
                    flags, dirtyMask & 480, effectParams[5][0], 0, true);
        } else if ((dirtyMask & 64) != 0) {
            pixels = blitRegion(canvasPainter, workPixels, pixels, x, y, width, height,
                    flags, dirtyMask & 480, effectParams[6][0], 0, true);
        } else if ((dirtyMask & 128) == 0 && (dirtyMask & 256) == 0 && (dirtyMask & 16384) != 0) {
            // paint every opaque pixel with one colour
            int count = width * height;
            int tint = effectParams[14][0];
            while (count > 0) {
                count--;
                if ((workPixels[count] & -16777216) != 0) {
                    pixels[count] = tint;
                } else {
                    pixels[count] = workPixels[count];
                }
            }
            // A tint without a full alpha byte makes the output translucent.
            if ((-16777216 & tint) != -16777216) {
                GameData.hasAlpha = true;
            }
        } else {
            // No effect bit is set, so there is nothing extra to draw.
            pixels = null;
        }
        return pixels;
    }

    /**
     * Blends source into pixels over the part of the image inside the canvas clip. bit 4 of flags
     * swaps the drawn width and height. Bits 1 and 2 choose the walk direction. Returns pixels on
     * success and the untouched source when nothing is visible.
     */
    private static int[] blitRegion(CanvasPainter canvasPainter,
                                    int[] source,
                                    int[] pixels,
                                    int x,
                                    int y,
                                    int width,
                                    int height,
                                    int flags,
                                    int opMask,
                                    int p4,
                                    int p5,
                                    boolean useAlpha) {
        int srcX = 0;
        int srcY = 0;
        int clipX = canvasPainter.getClipX();
        int clipY = canvasPainter.getClipY();
        int clipW = canvasPainter.getClipWidth();
        int clipH = canvasPainter.getClipHeight();
        int drawW;
        int drawH;
        if ((flags & 4) != 0) {
            drawW = height;
            drawH = width;
        } else {
            drawW = width;
            drawH = height;
        }
        int visibleH = y + drawH > clipH + clipY ? clipH + clipY - y : drawH;
        int visibleW = x + drawW > clipW + clipX ? clipW + clipX - x : drawW;
        if (x < clipX) {
            srcX = clipX - x;
            visibleW -= srcX;
        }
        if (y < clipY) {
            srcY = clipY - y;
            visibleH -= srcY;
        }
        if (drawW > 0 && visibleW > 0 && drawH > 0 && visibleH > 0) {
            // spread the clipped rows back to their full-width positions
            if (visibleW != drawW || visibleH != drawH) {
                // Rows are spread from the last one backwards. Each row's target lies at or after
                // its packed position, so copying from the end never overwrites a row before it is
                // moved.
                for (int row = visibleH - 1; row >= 0; row--) {
                    System.arraycopy(pixels, row * visibleW, pixels, (row + srcY) * drawW + srcX,
                            visibleW);
                }
            }
            if ((flags & 4) != 0) {
                int start = 0;
                int step = 1;
                int end;
                if ((flags & 1) != 0) {
                    start = drawH - 1;
                    end = -1;
                    step = -1;
                } else {
                    end = drawH;
                }
                int last = drawW - 1;
                int stride = -drawH;
                // With bit 4, each destination row is walked down a column. The stride is negated
                // unless bit 2 is set.
                int base = (drawW - 1) * drawH;
                if ((flags & 2) != 0) {
                    base = 0;
                    stride = drawH;
                }
                if ((opMask & 32) != 0) {
                    blendAdd(source, start, base, step, pixels, start, step, end, last, stride, p4);
                }
                if ((opMask & 64) != 0) {
                    blendPixelRow(source, start, base, step, pixels, start, step, end, last, stride, p4);
                }
                if ((opMask & 128) != 0) {
                    blendMultiply(source, start, base, step, pixels, start, step, end, last, stride, p4, 0);
                }
                if ((opMask & 256) != 0) {
                    blendPixels(source, start, base, step, pixels, start, step, end, last, stride, p4);
                }
            } else {
                int start = 0;
                int step = 1;
                int end;
                if ((flags & 2) != 0) {
                    start = drawH - 1;
                    end = -1;
                    step = -1;
                } else {
                    end = drawH;
                }
                int last = drawW - 1;
                int stride = 1;
                int base = 0;
                if ((flags & 1) != 0) {
                    stride = -1;
                    base = drawW - 1;
                }
                // Without bit 4, the source row index advances by a whole row of width pixels per
                // step.
                int rowStep = step * width;
                int rowStart = start * width;
                if ((opMask & 32) != 0) {
                    blendAdd(source, rowStart, base, rowStep, pixels, start, step, end, last, stride, p4);
                }
                if ((opMask & 64) != 0) {
                    blendPixelRow(source, rowStart, base, rowStep, pixels, start, step, end, last, stride, p4);
                }
                if ((opMask & 128) != 0) {
                    blendMultiply(source, rowStart, base, rowStep, pixels, start, step, end, last, stride, p4, 0);
                }
                if ((opMask & 256) != 0) {
                    blendPixels(source, rowStart, base, rowStep, pixels, start, step, end, last, stride, p4);
                }
            }
            clipWidth = drawW;
            clipHeight = drawH;
            // The result is translucent whenever p4 is below 255.
            hasAlpha = p4 < 255;
            source = pixels;
        }
        return source;
    }

    /**
     * Keys start at 100: key 100 reads entry 0. A key below 100 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static int lookupEntry(int key) {
        return lookupTable[key - 100];
    }
}
