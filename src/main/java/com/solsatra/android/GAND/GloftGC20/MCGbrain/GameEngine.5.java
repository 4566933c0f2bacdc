package com.solsatra.android.GAND.GloftGC20.MCGbrain;

import app.obrora.CanvasPainter;
import app.obrora.GameCanvas;

public final class GameEngine extends GameCanvas implements android.support.v4.content.d, Runnable {

    // ==================== Fields ====================
    private static int accuracy;
    private static int bestSerie;
    private static int difficultyLevel;
    private static int[] comments;
    private static int[][] hitGridB;
    private static boolean soundEnabled;
    public static String[] labels;
    public static boolean textPending;
    private static int clipStart;
    public static int[] pixelBuffer2;
    /**
     * Sprite sheets
     */
    public static SpriteSheetRenderer[] sprites;
    private static int[] bufferJ;
    public static long startTimeMillis;
    public static int gameMode3;

    /**
     * Sub-mode within the current game mode
     */
    public static int subMode;
    public static int textWidth;
    public static int lineHeight;
    public static int glyphOffsetX;
    public static int drawY;
    public static int rawLineWidth;

    /**
     * Next state to transition to
     */
    public static int nextState;

    public static int commandArg;
    private static int categoryIndex;
    private static int winCount2;
    private static int lossCount;
    static CanvasPainter canvas = null;
    public static int elemOffset;
    private static int[] emptyIntListS;
    private static byte[] emptyByteListA;
    private static boolean musicEnabled;
    private static int[] emptyIntListAu;
    private static int[] emptyIntListAv;
    private static int[] fontWidthTable;
    private static boolean collecting;
    private static boolean asciiMode;
    private static int bufferScale;
    public static int[] pixelBuffer;
    private static int clipEnd;
    private static byte[] saveData;

    /**
     * spriteColFor always returns this value + 1 and spriteFrameFor this value + 2, for every
     * input including the default. Keep the three tables in step.
     */
    private static int spriteRowFor(int hr) {
        byte i = 2;
        if (hr == 2) {
            i = 17;
        } else if (hr == 1) {
            i = 12;
        } else if (hr == 3) {
            i = 22;
        } else if (hr == 4) {
            i = 17;
        } else if (hr == 5) {
            i = 7;
        } else if (hr == 10) {
            i = 12;
        } else if (hr == 12) {
            i = 2;
        } else if (hr == 11) {
            i = 22;
        } else if (hr == 6) {
            i = 7;
        }
        return i;
    }

    /**
     * Computes fixed*scale/50, rounded half up. For example, 8*10 = 80 gives 1 rem 30, so the
     * result is 2, while 7*10 = 70 gives 1 rem 20, so it stays 1. Java truncates toward zero, so a
     * negative product leaves a negative remainder and is never rounded.
     */
    private static int scaleRound(int fixed, int scale) {
        int raw = fixed * scale;
        int result = raw / 50;
        if (raw - result * 50 >= 25) {
            result++;
        }
        return result;
    }

    /**
     * Play a sound effect.
     */
    public static void playSound(int id) {
        // Muted sound skips everything, including the check below.
        if (!soundEnabled) return;
        // Ids 19 and 24 only play while GloftBRC3.enabled is set. Every other id plays whenever
        // sound is on.
        if ((GloftBRC3.enabled || (id != 19 && id != 24))) {
            startWorker(id, 1);
            new StringBuffer("Sound_________________ssssssssss ").append(id);
        }
    }

    private static void drawVersionInfo(int anim, int col) {
        drawStatus(false, anim, 0);
        onPieceTouch(0);
        // A negative col shows averageScore() in place of col.
        if (col < 0) {
            measureText(replaceFirst(labels[1502], "[V]", averageScore() + ""), 70, 4, 4128);
        } else
            measureText(replaceFirst(labels[1502], "[V]", col + ""), 70, 4, 4128);
    }

    /**
     * Draw the loading progress screen.
     */
    private static void drawLoadingProgress(int yOff, int color) {
        // Separator lines
        canvas.setColor(13684944);
        canvas.drawLine(0, yOff + 38, 240, yOff + 38);
        canvas.drawLine(0, yOff + 127, 240, yOff + 127);
        canvas.setColor(6034836);
        canvas.drawLine(0, yOff + 39, 240, yOff + 39);
        canvas.drawLine(0, yOff + 128, 240, yOff + 128);

        // Background strip
        drawImageStrip(bufferJ, 0, yOff + 40, 240, 87);
        // Rows are revealed by time since startTimeMillis, each value about 300 ms after its
        // label. The title and the wins/total count (for example 3 wins, 2 losses gives "3/5")
        // appear at 1 s.
        if (System.currentTimeMillis() - startTimeMillis >= 1000L) {
            measureText(labels[1431], 5, yOff + 48, color + 4096);

            measureText(new StringBuffer().append(winCount2).append("/").append(lossCount + winCount2).toString(), 180, yOff + 48, color + 4128);

        }

        // Separator line
        if (System.currentTimeMillis() - startTimeMillis >= 1400L) {
            canvas.setColor(16777215);

            canvas.drawLine(26, yOff + 69, 214, yOff + 69);


        }

        sprites[107].setFrame(color);

        // Stat rows (populated incrementally)
        if (System.currentTimeMillis() - startTimeMillis >= 1600L) {
            drawSprite(107, 13, 120, yOff + 78);
            measureText(labels[507], 26, (yOff + 78) - 3, (color));

            measureText(replaceFirst(labels[1502], "[V]", accuracy + ""), 180, (yOff + 78) - 3, (color + 32));
        }
        if (System.currentTimeMillis() - startTimeMillis >= 2200L) {
            drawSprite(107, 13, 120, yOff + 93);
            measureText(labels[1432], 26, (yOff + 93) - 3, (color));
            measureText(bestSerie + "", 180, (yOff + 93) - 3, (color + 32));

        }
        if (System.currentTimeMillis() - startTimeMillis >= 2800L) {
            drawSprite(107, 13, 120, yOff + 108);
            measureText(labels[1433], 26, (yOff + 108) - 3, (color));
            // Only levels 0, 1 and 2 have a label. Any other value shows "-".
            if (difficultyLevel == 2) {
                measureText(labels[1417], 180, (yOff + 108) - 3, (color + 32));
            } else if (difficultyLevel == 1) {
                measureText(labels[50], 180, (yOff + 108) - 3, (color + 32));

            } else if (difficultyLevel == 0) {
                measureText(labels[1418], 180, (yOff + 108) - 3, (color + 32));

            } else {
                measureText("-", 180, (yOff + 108) - 3, (color + 32));

            }

        }

        // Stat values
        if (System.currentTimeMillis() - startTimeMillis >= 1300L) {
            // comments[k] selects the row's text through emptyIntListS and its colour through
            // emptyByteListA. A colour of -1 keeps the caller's colour.
            int shaderMode = (emptyByteListA[comments[0]] != -1) ? (int) emptyByteListA[comments[0]] : color;
            measureText(labels[emptyIntListS[comments[0]]], 186, yOff + 49, (shaderMode));
        }

        if (System.currentTimeMillis() - startTimeMillis >= 1900L) {
            int shaderMode = (emptyByteListA[comments[1]] != -1) ? (int) emptyByteListA[comments[1]] : color;
            measureText(labels[emptyIntListS[comments[1]]], 186, (yOff + 78) - 3, (shaderMode));
        }
        if (System.currentTimeMillis() - startTimeMillis >= 2500L) {
            int shaderMode = (emptyByteListA[comments[2]] != -1) ? (int) emptyByteListA[comments[2]] : color;
            measureText(labels[emptyIntListS[comments[2]]], 186, (yOff + 93) - 3, (shaderMode));
        }
        if (System.currentTimeMillis() - startTimeMillis >= 3100L) {
            int shaderMode = (emptyByteListA[comments[3]] != -1) ? (int) emptyByteListA[comments[3]] : color;
            measureText(labels[emptyIntListS[comments[3]]], 186, (yOff + 108) - 3, (shaderMode));
        }
    }

    private static int spriteColFor(int hr) {
        byte col = 3;
        if (hr == 2)
            col = 18;
        else
        if (hr == 1)
            col = 13;
        else
        if (hr == 3)
            col = 23;
        else
        if (hr == 4)
            col = 18;
        else
        if (hr == 5)
            col = 8;
        else
        if (hr == 10)
            col = 13;
        else
        if (hr == 12)
            col = 3;
        else
        if (hr == 11)
            col = 23;
        else
        if (hr == 6)
            col = 8;
        return col;
    }

    /**
     * Row r is drawn in slot (r + rows) % 3, 58 px apart from x = 62. With rows = 1, rows 0, 1 and
     * 2 land at 120, 178 and 62. Java % keeps the sign, so rows must not be negative.
     */
    private static void drawRows(int y, int rows) {
        for (int r = 0; r < 3; ++r) {
            int[] items = hitGridB[r];
            drawIcons(((r + rows) % 3)
                    * 58 + 62, y, items, false);
        }
    }

    private static void drawPanel2(int y, int arg1) {
        drawBox(y, 0, arg1, 25, 234, 140, 54, 0, 3);
    }

    private static int spriteFrameFor(int hr) {
        byte frame = 4;
        if (hr == 2)
            frame = 19;
        else if (hr == 1)
            frame = 14;
        else if (hr == 3)
            frame = 24;
        else if (hr == 4)
            frame = 19;
        else if (hr == 5)
            frame = 9;
        else if (hr == 10)
            frame = 14;
        else if (hr == 12)
            frame = 4;
        else if (hr == 11)
            frame = 24;
        else if (hr == 6)
            frame = 9;
        return frame;
    }

    /**
     * Flag layout: bits 0-2 are the mode and bit 3 set means only palettes whose bit 4+i is set.
     * Bit 12 clear means the whole tile range; otherwise the range is bits 13-20 (first) to 21-28
     * (last). Bit 23 is the alpha mask, bit 24 is shared alpha, and bit 22 keeps the source data.
     */
    private static void setSpriteState(int idx, int flags) {
        int lo;
        int hi;

        // Sprites 93 and 94 use fixed flags in these modes
        if (idx == 93 || idx == 94) {
            if (((GameEngine.gameMode3 == 2 || (GameEngine.gameMode3 == 1 && GameEngine.subMode == 1)) || (GameEngine.gameMode3 == 3 || (GameEngine.gameMode3 == 1 && GameEngine.subMode == 2))) && GameEngine.categoryIndex != 5) {
                // 0x29 is mode 1 with the palette mask on and only bit 5 set. That caches palette
                // 1 alone, over all tiles.
                flags = 0x29; // Override flags for specific sprites
            }
        }

        // The low bits select the mode, bits 13 and 21 hold the tile range
        SpriteSheetRenderer[] engine = sprites;
        int mode = flags & 7;
        int e4 = (flags & 8) == 0 ? 1 : 0;
        int e5 = (flags & 4096) == 0 ? 1 : 0;
        lo = flags >> 13 & 255;
        hi = flags >> 21 & 255;

        // Caches are cleared before every mode so a sprite switched away from mode 4 or 1 keeps no
        // stale state. Mode 0 returns with them cleared and its source data left in place.
        engine[idx].cacheEnabled = false;
        engine[idx].imageCache = null;

        if (mode == 4) {
            // Mode 4 only turns caching on. It skips range, alpha and the source-data release
            // below.
            engine[idx].cacheEnabled = true;
        } else {
            if (mode == 0) {
                return; // No caching needed
            }

            if (e5 != 0) {
                lo = 0;
                hi = -1;
            }

            boolean doubleSpace = (flags & 8388608) == 8388608;
            engine[idx].hasAlphaMask = doubleSpace;
            engine[idx].sharedAlpha = (flags & 16777216) == 16777216;


            if (mode == 2) {
                engine[idx].prepareTiles(lo, hi);
                if (doubleSpace) {
                    engine[idx].remapIndices();
                }
            }

            if (mode == 3) {
                SpriteSheetRenderer sprite = engine[idx];
                // The whole sheet is prepared, but only tiles lo..hi are rendered. With hi = -1
                // the range runs to the last tile part.
                sprite.prepareTiles(0, -1);
                if (doubleSpace) {
                    sprite.remapIndices();
                }

                SpriteSheetRenderer e = engine[idx];
                if (e.tileCount != 0) {
                    int first = lo;
                    int last = hi;
                    if (hi == -1) {
                        last = e.tilePartCount.length - 1;
                    }

                    for (int i = first; i <= last; ++i) {
                        SpriteSheetRenderer engine2 = e;
                        if (engine2.hasAlphaMask) {
                            engine2.renderTileMask(i, false);
                            engine2.renderTileMask(i, true);
                        } else {
                            engine2.renderTileIndices(i, false);
                        }
                    }
                }

                // Indices are dropped once rendered, so mode 3 must run its rendering before this
                // line.
                engine[idx].tileIndices = null;
            }

            if (mode == 1) {
                for (int i = 0; i < engine[idx].paletteCount; ++i) {
                    // When bit 3 is clear (e4 != 0), every palette is cached. Otherwise palette i
                    // needs bit 4+i, and unselected palettes lose any cached images.
                    if (e4 != 0 || ((flags & 16 << i) != 0)) {
                        engine[idx].cacheImages(i, lo, hi, -1);
                        engine[idx].setFrame(i);
                    } else if (engine[idx].imageCache != null) {
                        engine[idx].imageCache[i] = null;
                    }
                }
            }

            if (mode == 5) {
                engine[idx].prepareTiles(lo, hi);
                if (doubleSpace) {
                    engine[idx].remapIndices();
                }

                for (int pal = 0; pal < engine[idx].paletteCount; ++pal) {
                    if (e4 != 0 || ((flags & 16 << pal) != 0)) {
                        engine[idx].setFrame(pal);
                        SpriteSheetRenderer e2 = engine[idx];
                        if (e2.tileCount == 0) {
                            continue;
                        }

                        // The per-palette ARGB cache is allocated lazily. Existing entries for
                        // other palettes survive a new call.
                        if (e2.argbCache == null) {
                            e2.argbCache = new int[e2.paletteCount][][];
                        }

                        if (e2.argbCache[pal] == null) {
                            e2.argbCache[pal] = new int[e2.tileCount][];
                        }

                        int first = lo;
                        int last = hi;
                        if (hi < 0) {
                            // Any negative hi means up to the last tile.
                            last = e2.tileCount - 1;
                        }

                        for (int i = first; i <= last; ++i) {
                            e2.preparePalette(pal, e2.alphaLevel);
                            e2.argbCache[pal][i] = e2.getTilePixels(i, true, false, false);
                        }
                    } else if (engine[idx].argbCache != null) {
                        engine[idx].argbCache[pal] = null;
                    }
                }

                engine[idx].tileIndices = null;
            }

            // When bit 22 is clear, packed pixels and offsets are released after caching. Palettes
            // are released too, but only in mode 1.
            boolean shouldUnloadImage = (flags & 4194304) == 4194304;
            if (!shouldUnloadImage) {
                SpriteSheetRenderer e = engine[idx];
                boolean keepPalettes = mode != 1;
                e.packedPixels = null;
                if (!keepPalettes) {
                    e.palettes = null;
                }
                e.packedOffsets = null;
                Thread.yield();
            }
        }
    }

    private static int spriteWidthFor(int arg0) {
        byte width = 1;
        if (arg0 == 2) {
            width = 3;
        } else if (arg0 == 1) {
            width = 5;
        } else if (arg0 == 3) {
            width = 7;
        } else if (arg0 == 4) {
            width = 9;
        } else if (arg0 == 5) {
            width = 11;
        } else if (arg0 == 10) {
            width = 15;
        } else if (arg0 == 12) {
            width = 13;
        } else if (arg0 == 11) {
            width = 17;
        } else if (arg0 == 6) {
            width = 19;
        }
        return width;
    }

    private static void setHeaderByte(int index, int value) {
        // Writes two bytes big-endian at 317 + 2*index. For example, index 3 fills bytes 323 and
        // 324.
        GameUtils.writeShortBE(saveData, (index << 1) + 317, value);
    }

    private static void playMusicTrack(int songId) {
        if (!musicEnabled) return;
        GloftBRC3.pluginHost.vibrate(songId);
    }

    public static void setScrollOffset(int offset) {
        // Only records the request as state 2 with its argument. Nothing scrolls until the next
        // state is applied.
        nextState = 2;
        commandArg = offset;
    }

    /**
     * Draws (when collecting) the text wrapped to the given width and returns the number of lines.
     */
    private static int drawWrappedText(String text, int screenX, int screenY, int anchor, int textWidth) {
        if (text == null) {
            return 0;
        }
        int textLen = text.length();
        int lineStart = 0;
        int pos = 0;
        int maxWidth = 0;
        int fontSel = anchor & 61440;
        int colorIdx = anchor & 15;
        int lineH = fontWidthTable[fontSel >> 12];
        lineHeight = 0;
        boolean withColor = bufferScale != 4096;
        int align = anchor & 240;
        int sprI = emptyIntListAv[fontSel >> 12];
        int lineCount = 0;
        int startX = 0;
        int lineIdx = 0;

        for (; lineStart < textLen; lineStart = pos) {
            int lineW = 0;
            int nextPos = pos + 1;
            int fitW = 0;
            // '^' and '$' end a line, '|' starts a two-character colour code
            while (true) {
                if (pos < textLen) {
                    char ch = text.charAt(pos);
                    if (ch == '^') {
                        ++pos;
                        fitW = lineW;
                        break;
                    }
                    if (ch == '|') {
                        pos += 2;
                        continue;
                    }
                    if (ch == '$') {
                        ++pos;
                        fitW = lineW;
                        break;
                    }

                    int charW;
                    if (ch >= '!' && ch <= 'z') {
                        charW = sprites[sprI].getRectWidth(ch - 33) + sprites[sprI].partData[(sprites[sprI].tilePartStart[ch - 33] << 2) + 1];
                    } else if (ch >= 161 && ch <= 1071) {
                        charW = sprites[sprI].getRectWidth(lookupCode(ch));
                    } else if (ch == '{') {
                        charW = sprites[sprI].getRectWidth(97);
                    } else if (lineW == 0)
                        charW = 0;
                    else
                        charW = 6;

                    lineW += ((ch == ' ') ? 0 : emptyIntListAu[fontSel >> 12]) + charW;

                    // A line still fits when only the trailing letter spacing, or a trailing 6 px
                    // space, runs past the width.
                    if (lineW <= textWidth || (ch == ' ' || lineW - emptyIntListAu[fontSel >> 12] <= textWidth) && (ch != ' ' || lineW - 6 <= textWidth)) {
                        // Remember the last place where the line may be broken
                        if (ch == ' ') {
                            // A space before '!' or ':' is no break point, so that punctuation
                            // never starts a new line. The space's 6 px is left out of the fitted
                            // width.
                            char nextCh = (pos + 1 < textLen) ? text.charAt(pos + 1) : (char) 0;
                            if (nextCh != '!' && nextCh != ':') {
                                fitW = lineW - 6;
                                nextPos = pos;
                            }
                        } else if (ch == '.') {
                            fitW = lineW;
                            nextPos = pos;
                        } else if (ch == '!') {
                            fitW = lineW;
                            nextPos = pos;
                        } else if (ch == ':') {
                            fitW = lineW;
                            nextPos = pos;
                        }
                        ++pos;
                        continue;
                    }
                    // When no break point was seen, the line is cut just after the character that
                    // overflowed.
                    if (pos > 0) {
                        ++pos;
                    }
                    // Resume right after the last break point, so the rest of the word moves to
                    // the next line.
                    if (fitW > 0) {
                        pos = nextPos + 1;
                        break;
                    }
                }
                fitW = lineW;
                break;
            }

            maxWidth = maxWidth < fitW ? fitW : maxWidth;

            if (withColor) {
                textPending = true;
                rawLineWidth = fitW;
                fitW = GameUtils.fixedCeil(fitW * bufferScale);
                int segPos = 0;
                // Clears 7680 entries, enough for a 240-px-wide, 32-row line, before each line is
                // rendered into the buffer.
                while (segPos < 7680) {
                    pixelBuffer[segPos] = 0;
                    ++segPos;
                }
            }

            if (collecting) {
                if (align == 32) {
                    startX = screenX - fitW;
                } else if (align == 16) {
                    startX = screenX - fitW / 2;
                } else {
                    startX = screenX;
                }
                drawY = screenY;

                int cursorX = startX;
                for (int pos2 = lineStart; pos2 < pos; ++pos2) {
                    char ch = text.charAt(pos2);

                    if (ch == '^') {
                        break;
                    }
                    if (ch == '|') {
                        // After '|' the next character is the colour. 'A' means 10 and a digit
                        // means its value. In ASCII mode the colour is kept and the code character
                        // is still skipped.
                        colorIdx = !asciiMode ? (text.charAt(pos2 + 1) == 'A' ? 10 : text.charAt(pos2 + 1) - 48) : colorIdx;
                        ++pos2;
                    } else if (ch == '$') {
                        ++pos2;
                    } else {
                        int charCode;

                        if (ch < 128) {
                            if (ch == '`') {
                                charCode = 1;
                            } else if (ch >= '!' && ch <= 'z') {
                                charCode = ch - 33;
                            } else {
                                if (ch != '{') {
                                    cursorX += pos2 != lineStart ? 6 : 0;
                                    continue;
                                }
                                charCode = 97;
                            }
                        } else {
                            if (ch < 161 || ch > 1071) {
                                cursorX += pos2 != lineStart ? 6 : emptyIntListAu[fontSel >> 12];
                                continue;
                            }
                            charCode = lookupCode(ch);
                        }
                        // Lines more than one line height above the top or below 320 are neither
                        // drawn nor advanced.
                        if (screenY >= -lineH && screenY <= lineH + 320) {
                            // Lines outside clipStart..clipEnd still advance the cursor, so
                            // clipped text keeps its layout.
                            if (lineIdx >= clipStart && lineIdx <= clipEnd) {
                                sprites[sprI].setFrame(colorIdx);
                                glyphOffsetX = cursorX - startX;
                                sprites[sprI].drawTile(canvas, charCode, cursorX, screenY, 0);
                            }
                            // Tiles 0..89 are '!'..'z'. These add their part x offset to the
                            // advance, as in the measuring pass.
                            if (charCode >= 0 && charCode <= 89) {
                                cursorX += sprites[sprI].getRectWidth(charCode) + emptyIntListAu[fontSel >> 12] + sprites[sprI].partData[(sprites[sprI].tilePartStart[charCode] << 2) + 1];
                            } else {
                                cursorX += sprites[sprI].getRectWidth(charCode) + emptyIntListAu[fontSel >> 12];
                            }
                        }
                    }
                }
            }

            if (withColor) {
                // Scale the rendered line by bufferScale and draw it
                int ratio = GameUtils.divFixed(4096, bufferScale);
                int scaledW = GameUtils.fixedCeil(rawLineWidth * bufferScale);
                int scaledH = GameUtils.fixedCeil(bufferScale * 32);
                int[] rowPixels = pixelBuffer2;


                for (int row = 0; row < scaledH; ++row) {
                    int srcRow = (row * ratio) >> 12;
                    for (int col = 0; col < scaledW; ++col) {
                        rowPixels[row * scaledW + col] = pixelBuffer[(col * ratio >> 12) + rawLineWidth * srcRow];
                    }
                }

                int dstW = GameUtils.fixedCeil(rawLineWidth * bufferScale);
                int dstH = GameUtils.fixedCeil(bufferScale * 32);
                // The line is raised by 6 scaled pixels, so taller glyphs keep their baseline.
                int offY = GameUtils.fixedCeil(bufferScale * 6);

                canvas.drawRgb(pixelBuffer2, 0, dstW, startX, screenY - offY, dstW, dstH, true);

                textPending = false;
                // The scale resets after the first line. withColor was fixed before the loop, so
                // later lines still pass through the buffer, at 1.0.
                bufferScale = 4096;
            }

            screenY += lineH;
            ++lineIdx;
            lineHeight += lineH;
            ++lineCount;
        }

        GameEngine.textWidth = maxWidth;
        // Colour is reset to frame 0 so the next text starts in the default colour.
        sprites[sprI].setFrame(0);
        return lineCount;
    }

    private static int writeVertexRecord(int[] vertexData, int idx, int x, boolean alternate) {
        // Records are 6 ints wide, and slot 3 is left untouched. For example, idx 3 writes 74 (210
        // if alternate) at 19 and 148 at 20. The next index is returned so calls can chain.
        int k = idx * 6;
        vertexData[k] = x;
        vertexData[k + 1] = alternate ? (idx % 2 == 0 ? 168 : 210) : (idx % 2 == 0 ? 32 : 74);
        vertexData[k + 2] = (idx / 2) * 38 + 110;
        vertexData[k + 4] = 4;
        vertexData[k + 5] = -1;
        return idx + 1;
    }

}
