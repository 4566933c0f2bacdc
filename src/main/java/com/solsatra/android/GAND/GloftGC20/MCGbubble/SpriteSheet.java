package com.solsatra.android.GAND.GloftGC20.MCGbubble;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;

public final class SpriteSheet
{
    short[] frameIndex, partStart;
    byte[] frameSize, partFrame, partTile, partTileAux, partTileIdx;
    private int[] primitiveColor;
    private byte[] frameMetrics8, frameExtra8;
    private short pixelFormat;
    private int paletteMask, paletteShift;
    private short frameMetrics16[], frameExtra16[];
    private int flags, primitiveCount, spaceWidth, lineSpacing;
    int lineHeight;
    private byte[] primitiveType, pixelIndices, partFlags, partSpec, cachedLevel;
    private static int[] pixelBuffer;
    private static int[] altPixelBuffer;
    private int[][] palettes;
    private short[][] paletteRemap;
    int currentPalette, scalePercent = -1;
    private boolean dirty = false, underlined = false, bold = false, hasTransparency, translucent;
    private int activePalette, colorCount, baseIndex = -1, fromIndex = -1, toIndex = -1, blendLevel = -1;
    private short charMapSize, partDx[], partDy[], partX[], partY[], anchorX[], anchorY[], srcWidth[], srcHeight[];
    private short primitiveData[], primitiveIndex[], frameStart[];
    private short charMap[][];
    private int paletteCount, dataOffsets[], ascent;
    static int textWidth, textHeight;
    private static short charPosBuffer[];
    BitmapWrapper imageCache[][];
    private static int boundsMinX, boundsMinY, boundsMaxX, boundsMaxY, textStart, textEnd, textLimit, savedPalette, measuring;
    private final static int rotationMap[] =
    {
        0,2,1,3,5,7,4,6
    }, flipXMap[] =
    {
        1,0,3,2,6,7,4,5
    }, flipYMap[] =
    {
        2,3,0,1,5,4,7,6
    }, transposeMap[] =
    {
        4,5,6,7,3,2,1,0
    };
    private static int[] tmpOffsets = new int[4];
    private static boolean cacheEnabled = true;

    SpriteSheet() {
    }

    final int getFrameAnchorX(final int n) {
        return ((this.flags & 0x400) == 0x0) ? (this.frameMetrics8[(n << 2) + 2] & 0xFF) : (this.frameMetrics16[(n << 2) + 2] & 0xFFFF);
    }

    final int getFrameAnchorY(final int n) {
        return ((this.flags & 0x400) == 0x0) ? (this.frameMetrics8[(n << 2) + 3] & 0xFF) : (this.frameMetrics16[(n << 2) + 3] & 0xFFFF);
    }

    final void drawScaledTextAlt(final CanvasPainter canvasPainter, final String s, final int n, final int n2, final int n3) {
        GameEngine.enableEffect(11);
        GameEngine.effectParams[11][1] = n3;
        this.scalePercent = (n3 * 255) / 100;
        this.drawString(canvasPainter, s, n, n2, 3, true);
        GameEngine.disableEffect(11);
        this.scalePercent = -1;
    }

    final void drawText(final CanvasPainter canvasPainter, final String s, final int n, final int n2) {
        this.drawMultiline(canvasPainter, s, n, n2, 3, s.length());
    }

    final void drawScaledText(final CanvasPainter canvasPainter, final String s, final int n, final int n2, final int n3) {
        GameEngine.enableEffect(11);
        GameEngine.effectParams[11][1] = n3;
        this.scalePercent = (n3 * 255) / 100;
        this.drawMultiline(canvasPainter, s, n, n2, 3, s.length());
        GameEngine.disableEffect(11);
        this.scalePercent = -1;
    }

    private void drawMultiline(final CanvasPainter canvasPainter, final String s, final int x, final int y, final int anchor, final int length) {
        final int[] breaks = new int[length + 2];
        int lineCount = 0;
        breaks[0] = -1;
        for (int i = 0; i < length; ++i) {
            if (s.charAt(i) == '\n') {
                breaks[++lineCount] = i;
            }
        }
        breaks[++lineCount] = length;
        final int lineStep = this.getLineSpacing() + this.getLineHeight();
        // lines are centred vertically around y
        final int top = y - ((lineCount - 1) * lineStep >> 1);
        for (int j = 0; j < lineCount; ++j) {
            SpriteSheet.textStart = breaks[j] + 1;
            SpriteSheet.textEnd = breaks[j + 1];
            this.drawString(canvasPainter, s, x, top + j * lineStep, 3, false);
        }
        SpriteSheet.textStart = -1;
        SpriteSheet.textEnd = -1;
    }

    public static int[] obtainBuffer(final int[] array) {
        int[] array2;
        if (array == null || array != SpriteSheet.pixelBuffer) {
            if (SpriteSheet.pixelBuffer == null) {
                final int[] pixelBuffer = new int[8192];
                final int[] array3 = pixelBuffer;
                SpriteSheet.pixelBuffer = pixelBuffer;
                array2 = array3;
            }
            else {
                array2 = SpriteSheet.pixelBuffer;
            }
        }
        else if (array == null || array != SpriteSheet.altPixelBuffer) {
            if (SpriteSheet.altPixelBuffer == null) {
                SpriteSheet.altPixelBuffer = new int[8192];
            }
            array2 = SpriteSheet.altPixelBuffer;
        }
        else {
            array2 = null;
        }
        return array2;
    }

    final void readPartRect(final int n, final int n2, final int n3, final int[] array) {
        this.readPartOffset(n, n2, n3, array, 0, false);
    }

    final void drawPart(final CanvasPainter canvasPainter, final int n, final int n2, final int n3, final int n4, final int n5) {
        final int n6 = this.partStart[n] + n2;
        this.drawFrame(canvasPainter, this.partTile[n6] & 0xFF, n3 + this.partDx[n6], this.partDy[n6] + n4, this.partSpec[n6] & 0xF, 0, 0);
    }

    final void readPartOffset(final int n, final int n2, final int n3, final int[] array, final int n4, final boolean b) {
        final int n5 = this.partStart[n] + n2;
        this.readPartBounds(this.partTile[n5] & 0xFF, n3, array, 0 ^ (this.partSpec[n5] & 0xF));
        if (b) {
            final int[] array2 = array;
            final int n6 = 0;
            array2[n6] += this.partDx[n5];
            final int[] array3 = array;
            final int n7 = 1;
            array3[n7] += this.partDy[n5];
        }
    }

    final void readPartBounds(final int n, final int n2, final int[] array, final int n3) {
        if (this.frameStart == null || array == null) {
            return;
        }
        final int n4 = this.frameStart[n];
        final int n5 = this.frameStart[n + 1] - n4;
        if (n5 > 0 && n2 < n5) {
            final int n6 = n4 + n2 << 2;
            if ((this.flags & 0x400) == 0x0) {
                if (this.frameExtra8 != null) {
                    array[0] = this.frameExtra8[n6];
                    array[1] = this.frameExtra8[n6 + 1];
                    array[2] = (this.frameExtra8[n6 + 2] & 0xFF);
                    array[3] = (this.frameExtra8[n6 + 3] & 0xFF);
                }
            }
            else if (this.frameExtra16 != null) {
                array[0] = this.frameExtra16[n6];
                array[1] = this.frameExtra16[n6 + 1];
                array[2] = (this.frameExtra16[n6 + 2] & 0xFFFF);
                array[3] = (this.frameExtra16[n6 + 3] & 0xFFFF);
            }
            if ((n3 & 0x1) != 0x0) {
                final int[] array2 = array;
                final int n7 = 0;
                array2[n7] = -array2[n7] - array[2];
            }
            if ((n3 & 0x2) != 0x0) {
                final int[] array3 = array;
                final int n8 = 1;
                array3[n8] = -array3[n8] - array[3];
            }
        }
        else {
            array[0] = 0;
            array[1] = 0;
            array[2] = 0;
            array[3] = 0;
        }
    }

    private final int scaledCharWidth(final int n) {
        int frameX;
        if (this.scalePercent >= 0) {
            frameX = getFrameX(n) * this.scalePercent >> 8;
        }
        else {
            frameX = getFrameX(n);
        }
        return frameX;
    }

    private final int letterSpacing() {
        return (this.scalePercent >= 0) ? ((0 * this.scalePercent) >> 8) : 0;
    }

    private final int scaledSpaceWidth() {
        return (this.scalePercent >= 0) ? ((this.spaceWidth * this.scalePercent) >> 8) : this.spaceWidth;
    }

    final int getTileIndex(final int n) {
        return this.partTileIdx[n] & 0xFF;
    }

    private int getFrameX(final int n) {
        final short n2 = this.frameIndex[n];
        return this.partX[n2];
    }

    private int getSrcWidth(final int n) {
        return this.srcWidth[n] & 0xFFFF;
    }

    private int getSrcHeight(final int n) {
        return this.srcHeight[n] & 0xFFFF;
    }

    private int findPrimitive(final int n) {
        int n2 = -1;
        if (this.primitiveIndex != null) {
            for (int i = 0; i < this.primitiveIndex.length; i += 2) {
                if (this.primitiveIndex[i] == n) {
                    n2 = this.primitiveIndex[i + 1];
                    break;
                }
            }
        }
        return n2;
    }

    private int findFrame(final int n) {
        int n2 = 1;
        final int n3 = n % this.charMapSize;
        if (this.charMap[n3][0] == n) {
            n2 = this.charMap[n3][1];
        }
        else {
            int i;
            for (i = 2; i < this.charMap[n3].length && this.charMap[n3][i] != n; i += 2) {}
            if (i < this.charMap[n3].length) {
                n2 = this.charMap[n3][i + 1];
            }
        }
        return n2;
    }

    final void measureSpriteBounds(final int[] array, final int n) {
        boundsMinX = Integer.MAX_VALUE;
        boundsMinY = Integer.MAX_VALUE;
        boundsMaxX = Integer.MIN_VALUE;
        boundsMaxY = Integer.MIN_VALUE;
        measuring = 1;
        this.drawPart(null, n, 0, 0, 0, 0);
        measuring = 0;
        array[0] = boundsMinX;
        array[1] = boundsMinY;
        array[2] = boundsMaxX;
        array[3] = boundsMaxY;
    }

    private void measureBounds(final int[] array, final int n) {
        boundsMinX = Integer.MAX_VALUE;
        boundsMinY = Integer.MAX_VALUE;
        boundsMaxX = Integer.MIN_VALUE;
        boundsMaxY = Integer.MIN_VALUE;
        measuring = 1;
        this.drawFrame(null, n, 0, 0, 0, 0, 0);
        measuring = 0;
        array[0] = boundsMinX;
        array[1] = boundsMinY;
        array[2] = boundsMaxX;
        array[3] = boundsMaxY;
    }

    final void drawWrappedText(final CanvasPainter canvasPainter, final String s, final short[] array, final int n, int n2, int n3, final int n4, final int n5) {
        final short n6 = array[0];
        this.getLineHeight();
        if (n3 == -1) {
            n3 = n6;
        }
        if (n3 > n6) {
            n3 = n6;
        }
        final int n7 = this.getLineSpacing() + this.getLineHeight();
        if ((n4 & 0x20) != 0x0) {
            n2 -= (n3 - 1) * n7;
        }
        else if ((n4 & 0x2) != 0x0) {
            n2 -= (n3 - 1) * n7 >> 1;
        }
        savedPalette = this.currentPalette;
        final boolean bold = this.bold;
        final boolean underlined = this.underlined;
        if (n5 >= 0) {
            SpriteSheet.textLimit = 0;
            SpriteSheet.textLimit = 0 + n5;
        }
        int n8 = 0;
        for (int i = 0; i < n6 && n8 <= n3 - 1; ++i, ++n8) {
            SpriteSheet.textStart = ((i > 0) ? array[(i - 1) * 3 + 1] : 0);
            SpriteSheet.textEnd = array[i * 3 + 1];
            if (SpriteSheet.textStart < s.length() && s.charAt(SpriteSheet.textStart) == '\n') {
                ++SpriteSheet.textStart;
            }
            int n9 = n2 + n8 * n7;
            int n10;
            if ((n4 & 0x2B) != 0x0) {
                if (this.scalePercent >= 0) {
                    n10 = ((n4 & 0x8) != 0x0) ? (n - (array[(i + 1) * 3 - 1] * this.scalePercent >> 8)) : (((n4 & 0x1) != 0x0) ? (n - (array[(i + 1) * 3 - 1] * this.scalePercent >> 9)) : n);
                }
                else {
                    n10 = ((n4 & 0x8) != 0x0) ? (n - array[(i + 1) * 3 - 1]) : (((n4 & 0x1) != 0x0) ? (n - (array[(i + 1) * 3 - 1] >> 1)) : n);
                }
                n9 = ((n4 & 0x20) != 0x0) ? (n9 - this.getLineHeight()) : (((n4 & 0x2) != 0x0) ? (n9 - (this.getLineHeight() >> 1)) : n9);
            }
            else {
                n10 = n;
            }
            final short n12 = array[(i + 1) * 3];
            this.bold = ((n12 & 0x1000) != 0x0);
            this.underlined = ((n12 & 0x2000) != 0x0);
            this.setPalette(n12 & 0xFFF);
            this.drawString(canvasPainter, s, n10, n9, 0, false);
        }
        SpriteSheet.textStart = -1;
        SpriteSheet.textEnd = -1;
        SpriteSheet.textLimit = -1;
        this.currentPalette = savedPalette;
        this.bold = bold;
        this.underlined = underlined;
    }

    final void measureText(final String s, final char[] array) {
		if (s!=null) {
			textWidth=0;
			textHeight=getLineHeight();
			boolean m;
			if(s!=null) {
				m=true;
			}
			else {
				m=false;
			}
			int n=(SpriteSheet.textStart>=0)?SpriteSheet.textStart:0;
			int lengthK;
			if(m) {
				lengthK=(SpriteSheet.textEnd>=0)?SpriteSheet.textEnd:s.length();
			}
			else {
				lengthK=(SpriteSheet.textEnd>=0)?SpriteSheet.textEnd:array.length;
			}
			int lengthW;
			char f;
			int a = 0;
			for (boolean bold = this.bold; n < lengthK; ++n) {
				if(m) {
					f=s.charAt(n);
				}
				else {
					f=array[n];
				}
				if (f == '\\') {
					++n;
					char z;
					if(m) {
						z=s.charAt(n);
					}
					else {
						z=array[n];
					}
					if (z == '^') {
						bold = !bold;
					}
				}
				else {
					if(f>' ') {
						lengthW=findFrame(f);
					}
					else if(f==' ') {
						a+=scaledSpaceWidth();
						continue;
					}
					else if(f=='\n'){
						if(a>textWidth) {
							textWidth=a;
						}
						textHeight+=(getLineSpacing()+getLineHeight());
						a=0;
						continue;
					}
					else if(f==1){
						n++;
						continue;
					}
					else if(f!=2){
						continue;
					}
					else {
						n++;
						lengthW=m?s.charAt(n):array[n];
					}
					a+=scaledCharWidth(lengthW);
					if (bold) {
						++a;
					}
				}
			}
			if (a > textWidth) {
				textWidth = a;
			}
			if (textWidth > 0) {
				textWidth -= letterSpacing();
			}
		}
	}

    final void loadCharMap(final short[] array) {
        this.charMapSize = array[0];
        this.charMap = new short[this.charMapSize][];
        int n = 1;
        for (int i = 0; i < this.charMapSize; ++i) {
            this.charMap[i] = new short[2];
            this.charMap[i][0] = array[n++];
            this.charMap[i][1] = array[n++];
        }
        // the remaining entries append extra (char, frame) pairs to a bucket
        while (n < array.length) {
            final short bucket = array[n++];
            final short count = array[n++];
            final short[] entries = new short[(count << 1) + 2];
            entries[0] = this.charMap[bucket][0];
            entries[1] = this.charMap[bucket][1];
            for (int j = 0; j < count; ++j) {
                entries[(j << 1) + 2] = array[n++];
                entries[(j << 1) + 3] = array[n++];
            }
            this.charMap[bucket] = entries;
        }
        this.ascent = -this.getMetric(0);
        this.lineHeight = this.getMetric(1) + this.ascent;
        this.computeLineSpacing();
        this.spaceWidth = this.getFrameX(this.findFrame(32));
    }

    final void drawString(final CanvasPainter canvasPainter, final String s, int n, int textHeight, final int n2, final boolean b) {
        if (s != null) {
            final char[] chars = null;
            if (this.scalePercent >= 0) {
                textHeight += (this.ascent * this.scalePercent >> 8);
            }
            else {
                textHeight += this.ascent;
            }
            final boolean b2 = s != null;
            this.measureText(s, null);
            if ((n2 & 0x2B) != 0x0) {
                if ((n2 & 0x8) != 0x0) {
                    n -= SpriteSheet.textWidth;
                }
                else if ((n2 & 0x1) != 0x0) {
                    n -= SpriteSheet.textWidth >> 1;
                }
                if ((n2 & 0x20) != 0x0) {
                    textHeight -= SpriteSheet.textHeight;
                }
                else if ((n2 & 0x2) != 0x0) {
                    textHeight -= SpriteSheet.textHeight >> 1;
                }
            }
            if (b) {
                savedPalette = this.currentPalette;
            }
            final int n3 = (SpriteSheet.textStart >= 0) ? SpriteSheet.textStart : 0;
            final int n4 = b2 ? ((SpriteSheet.textEnd >= 0) ? SpriteSheet.textEnd : s.length()) : ((SpriteSheet.textEnd >= 0) ? SpriteSheet.textEnd : chars.length);
            final int n5 = (SpriteSheet.textLimit >= 0 && n4 > SpriteSheet.textLimit) ? SpriteSheet.textLimit : n4;
            int n6 = n;
            int n7 = n3;
            while (n7 < n5) {
                char c;
                if (b2) {
                    c = s.charAt(n7);
                }
                else {
                    c = chars[n7];
                }
                if (c == '\\') {
                    ++n7;
                    char c2;
                    if (b2) {
                        c2 = s.charAt(n7);
                    }
                    else {
                        c2 = chars[n7];
                    }
                    if (c2 == '_') {
                        this.underlined = !this.underlined;
                    }
                    else if (c2 == '^') {
                        this.bold = !this.bold;
                    }
                    else {
                        this.setPalette((c2 & 0xFF) - 48);
                    }
                }
                else {
                    int n8;
                    if (c > ' ') {
                        n8 = this.findFrame(c);
                    }
                    else if (c == ' ') {
                        if (this.underlined) {
                            int n9 = this.findFrame(95);
                            this.drawFrame(canvasPainter, n9, n6 + (this.scaledSpaceWidth() - this.scaledCharWidth(n9) >> 1), textHeight, 0, 0, 0);
                        }
                        n6 += this.scaledSpaceWidth();
                        ++n7;
                        continue;
                    }
                    else if (c == '\n') {
                        textHeight += this.getLineSpacing() + this.getLineHeight();
                        n6 = n;
                        ++n7;
                        continue;
                    }
                    else if (c == '\u0001') {
                        ++n7;
                        char c3;
                        if (b2) {
                            c3 = s.charAt(n7);
                        }
                        else {
                            c3 = chars[n7];
                        }
                        if (c3 < this.paletteCount) {
                            this.setPalette(c3);
                        }
                        if (c3 == '\u00ff') {
                            this.currentPalette = savedPalette;
                        }
                        ++n7;
                        continue;
                    }
                    else if (c == '\u0002') {
                        ++n7;
                        if (b2) {
                            n8 = s.charAt(n7);
                        }
                        else {
                            n8 = chars[n7];
                        }
                    }
                    else {
                        ++n7;
                        continue;
                    }
                    this.drawFrame(canvasPainter, n8, n6, textHeight, 0, 0, 0);
                    if (this.underlined) {
                        int n10 = this.findFrame(95);
                        this.drawFrame(canvasPainter, n10, n6 + (this.scaledCharWidth(n8) - this.scaledCharWidth(n10) >> 1), textHeight, 0, 0, 0);
                    }
                    if (this.bold) {
                        this.drawFrame(canvasPainter, n8, ++n6, textHeight, 0, 0, 0);
                    }
                    n6 += this.scaledCharWidth(n8) + this.letterSpacing();
                }
                ++n7;
            }
            if (b) {
                this.currentPalette = savedPalette;
            }
        }
    }

    // Returns {lineCount, (end, width, style) per line}; style packs palette, bold and underline.
    final short[] computeLineBreaks(final String s, final int maxWidth) {
        if (SpriteSheet.charPosBuffer == null) {
            SpriteSheet.charPosBuffer = new short[750];
        }
        final int length = s.length();
        short lineWidth = 0;
        short pos = 1;
        int lastSpace = 0;
        boolean spaceBold = this.bold;
        boolean spaceUnderlined = this.underlined;
        int spacePalette = this.currentPalette;
        boolean hasSpace = false;
        short widthSinceSpace = 0;
        boolean curBold = this.bold;
        boolean curUnderlined = this.underlined;
        int curPalette = this.currentPalette;
        int lineStyle = curPalette & 0xFFF | (curBold ? 4096 : 0) | (curUnderlined ? 8192 : 0);
        for (int i = 0; i < length; i++) {
            final char c = s.charAt(i);
            if (c == ' ') {
                lineWidth = (short) (this.scaledSpaceWidth() + lineWidth);
                short end = (short) i;
                if (lineWidth > maxWidth) {
                    int k = end;
                    while (k >= 0 && s.charAt(k) == ' ') {
                        k--;
                        lineWidth -= this.scaledSpaceWidth();
                    }
                    for (; end < length && s.charAt(end) == ' '; end++) {}
                    i = (short) (end - 1);
                    SpriteSheet.charPosBuffer[pos++] = (short) (i + 1);
                    SpriteSheet.charPosBuffer[pos++] = lineWidth;
                    SpriteSheet.charPosBuffer[pos++] = (short) lineStyle;
                    lineStyle = (curUnderlined ? 8192 : 0) | (curPalette & 0xFFF | (curBold ? 4096 : 0));
                    spaceBold = curBold;
                    lastSpace = i;
                    lineWidth = 0;
                    spacePalette = curPalette;
                    hasSpace = false;
                    widthSinceSpace = 0;
                    spaceUnderlined = curUnderlined;
                }
                else {
                    widthSinceSpace = 0;
                    lastSpace = end;
                    spacePalette = curPalette;
                    spaceBold = curBold;
                    spaceUnderlined = curUnderlined;
                    hasSpace = true;
                }
            }
            else if (c == '\\') {
                i++;
                final char c2 = s.charAt(i);
                if (c2 == '^') {
                    curBold = !curBold;
                }
                else if (c2 == '_') {
                    curUnderlined = !curUnderlined;
                }
                else {
                    final int palette = (c2 & 0xFF) - 48;
                    if (palette < this.paletteCount) {
                        curPalette = palette;
                    }
                }
            }
            else if (c == '\n') {
                SpriteSheet.charPosBuffer[pos++] = (short) i;
                SpriteSheet.charPosBuffer[pos++] = lineWidth;
                SpriteSheet.charPosBuffer[pos++] = (short) lineStyle;
                lineStyle = (curUnderlined ? 8192 : 0) | (curPalette & 0xFFF | (curBold ? 4096 : 0));
                lineWidth = 0;
                widthSinceSpace = 0;
            }
            else {
                int frame;
                if (c < ' ') {
                    if (c == '\u0001') {
                        i++;
                        continue;
                    }
                    if (c != '\u0002') {
                        continue;
                    }
                    i++;
                    frame = s.charAt(i);
                }
                else {
                    frame = this.findFrame(c);
                }
                if (frame >= (this.frameSize == null ? 0 : this.frameSize.length)) {
                    frame = 0;
                }
                int charWidth = this.scaledCharWidth(frame) + this.letterSpacing();
                if (curBold) {
                    charWidth++;
                }
                widthSinceSpace += charWidth;
                lineWidth = (short) (charWidth + lineWidth);
                if (lineWidth > maxWidth && hasSpace) {
                    // break at the last space and restart after it
                    int k = lastSpace;
                    while (k >= 0 && s.charAt(k) == ' ') {
                        k--;
                        lineWidth -= this.scaledSpaceWidth();
                    }
                    SpriteSheet.charPosBuffer[pos++] = (short) (lastSpace + 1);
                    SpriteSheet.charPosBuffer[pos++] = (short) (lineWidth - widthSinceSpace);
                    SpriteSheet.charPosBuffer[pos++] = (short) lineStyle;
                    lineStyle = (spaceUnderlined ? 8192 : 0) | (spacePalette & 0xFFF | (spaceBold ? 4096 : 0));
                    hasSpace = false;
                    lineWidth = 0;
                    i = lastSpace;
                    curUnderlined = spaceUnderlined;
                    curBold = spaceBold;
                    curPalette = spacePalette;
                }
            }
        }
        SpriteSheet.charPosBuffer[pos++] = (short) length;
        SpriteSheet.charPosBuffer[pos++] = lineWidth;
        SpriteSheet.charPosBuffer[pos++] = (short) lineStyle;
        SpriteSheet.charPosBuffer[0] = (short) (pos / 3);
        return SpriteSheet.charPosBuffer;
    }

    final String wrapString(final String s, final int maxWidth) {
        String result = "";
        final short[] breaks = this.computeLineBreaks(s, maxWidth);
        short start = 0;
        for (int i = 0; i < breaks[0]; i++) {
            if (start != 0 && (start >= s.length() || s.charAt(start) != '\n')) {
                result = result + "\n";
            }
            result = result + s.substring(start, breaks[i * 3 + 1]);
            start = breaks[i * 3 + 1];
        }
        return result;
    }

    final void drawFrame(final CanvasPainter canvasPainter, final int n, final int n2, final int n3, final int n4, final int n5, final int n6)
    {
        for (int frameSize = this.frameSize[n] & 0xFF, i = 0; i < frameSize; ++i)
        {
            final int n7 = this.frameIndex[n] + i;
            int n8 = this.partFlags[n7] & 0xFF;
            final int n9 = this.partFrame[n7] & 0xFF;
            int n10 = this.activePalette >= 0 ? this.paletteRemap[this.activePalette][n9] : n9;
            int srcWidth = this.getSrcWidth(n10);
            int srcHeight = this.getSrcHeight(n10);
            int n11 = this.partX[n7];
            int n12 = this.partY[n7];
            if ((n8 & 0x4) == 0x0)
            {
                final int n13 = srcHeight;
                srcHeight = srcWidth;
                srcWidth = n13;
            }
            if ((n4 & 0x1) != 0x0)
            {
                n8 = ((n8 & 0xFFFFFFF8) | SpriteSheet.flipXMap[n8 & 0x7]);
                n11 = -n11 - srcHeight;
            }
            if ((n4 & 0x2) != 0x0)
            {
                n8 = ((n8 & 0xFFFFFFF8) | SpriteSheet.flipYMap[n8 & 0x7]);
                n12 = -n12 - srcWidth;
            }
            int n19;
            if ((n4 & 0x4) != 0x0)
            {
                n8 = ((n8 & 0xFFFFFFF8) | SpriteSheet.transposeMap[n8 & 0x7]);
                n19 = -n12 - srcWidth;
            }
            else
            {
                n19 = n11;
                n11 = n12;
            }
            if (GameEngine.isEffectEnabled(11))
            {
                final int n20 = GameEngine.effectParams[11][1];
                n19 = n19 * n20 / 100;
                n11 = n11 * n20 / 100;
            }
            final int n21 = n19 + n2;
            final int n22 = n3 + n11;
            final int n23 = n8 & 0xF;
            n10 = ((this.activePalette >= 0) ? this.paletteRemap[this.activePalette][n9] : n9);
            final int srcWidth2 = this.getSrcWidth(n10);
            final int srcHeight2 = this.getSrcHeight(n10);
            int n24, n25;
            if ((n23 & 0x4) != 0x0)
            {
                n24 = srcHeight2;
                n25 = srcWidth2;
            }
            else
            {
                n24 = srcWidth2;
                n25 = srcHeight2;
            }
            if (this.primitiveType[n10] != 0 && canvasPainter != null)
            {
                canvasPainter.setColor(this.primitiveColor[n10]);
                switch (this.primitiveType[n10])
                {
                    case 1:
                        canvasPainter.drawRectOutline(n21, n22, n24, n25);
                        break;
                    case 2:
                        if ((this.primitiveColor[n10] & 0xFF000000) != 0xFF000000 && (this.primitiveColor[n10] & 0xFF000000) != 0)
                        {
                            GameEngine.setBlendColor(this.primitiveColor[n10]);
                            GameEngine.fillBlendedRect(canvasPainter, n21, n22, n24, n25);
                            break;
                        }
                        canvasPainter.fillRect(n21, n22, n24, n25);
                        break;
                    case 3:
                    case 4:
                        {
                            final int primitive = this.findPrimitive(n10);
                            if (primitive != -1)
                            {
                                final short n26 = this.primitiveData[primitive];
                                final short n27 = this.primitiveData[primitive + 1];
                                if (this.primitiveType[n10] == 3)
                                {
                                    canvasPainter.strokeArc(n21, n22, this.getSrcWidth(n10), this.getSrcHeight(n10), n26, n27);
                                    break;
                                }
                                canvasPainter.fillArc(n21, n22, this.getSrcWidth(n10), this.getSrcHeight(n10), n26, n27);
                            }
                            break;
                        }
                    case 6:
                    case 7:
                        {
                            final int primitive2 = this.findPrimitive(n10);
                            if (primitive2 != -1)
                            {
                                final short n26 = this.primitiveData[primitive2];
                                final short n27 = this.primitiveData[primitive2 + 1];
                                final short n28 = this.primitiveData[primitive2 + 2];
                                final short n29 = this.primitiveData[primitive2 + 3];
                                if (this.primitiveType[n10] == 6)
                                {
                                    canvasPainter.drawLine(n21, n22, n21 + n26, n22 + n27);
                                    canvasPainter.drawLine(n21 + n26, n22 + n27, n21 + n28, n22 + n29);
                                    canvasPainter.drawLine(n21, n22, n21 + n28, n22 + n29);
                                    break;
                                }
                                canvasPainter.fillTriangle(n21, n22, n21 + n26, n22 + n27, n21 + n28, n22 + n29);
                            }
                            break;
                        }
                    default:
                        break;
                }

            }
            else if (measuring == 1)
            {
                if (n21 < SpriteSheet.boundsMinX)
                {
                    SpriteSheet.boundsMinX = n21;
                }
                if (n22 < SpriteSheet.boundsMinY)
                {
                    SpriteSheet.boundsMinY = n22;
                }
                if (n21 + n24 > SpriteSheet.boundsMaxX)
                {
                    SpriteSheet.boundsMaxX = n21 + n24;
                }
                if (n22 + n25 > SpriteSheet.boundsMaxY)
                {
                    SpriteSheet.boundsMaxY = n22 + n25;
                }
            }
            else
            {
                if (this.currentPalette == this.toIndex && this.cachedLevel != null && this.cachedLevel[n10] != (byte)this.blendLevel)
                {
                    final boolean cacheEnabled = SpriteSheet.cacheEnabled;
                    SpriteSheet.cacheEnabled = false;
                    this.cacheImages(this.currentPalette, n10, n10);
                    SpriteSheet.cacheEnabled = cacheEnabled;
                    this.cachedLevel[n10] = (byte)this.blendLevel;
                }
                if (n24 > 0 && n25 > 0)
                {
                    if (canvasPainter != null)
                    {
                        final int clipX = canvasPainter.getClipX();
                        final int clipY = canvasPainter.getClipY();
                        final int clipWidth = canvasPainter.getClipWidth();
                        final int clipHeight = canvasPainter.getClipHeight();
                        if (GameEngine.isEffectEnabled(11))
                        {
                            final int n30 = GameEngine.effectParams[11][1];
                            final int n31 = n24 * n30 / 100;
                            final int n32 = n30 * n25 / 100;
                            if (n31 + n21 < clipX || n32 + n22 < clipY || n21 >= clipX + clipWidth || n22 >= clipY + clipHeight)
                            {
                                continue;
                            }
                        }
                        else if (n21 + n24 < clipX || n22 + n25 < clipY || n21 >= clipX + clipWidth || n22 >= clipY + clipHeight)
                        {
                            continue;
                        }
                    }
                    BitmapWrapper bitmapWrapper = null;
                    if ((this.flags & 0x1000008) != 0x0 && (this.flags & 0x1000008) != 0x0)
                    {
                        if (this.imageCache != null && this.imageCache[this.currentPalette] != null)
                        {
                            bitmapWrapper = this.imageCache[this.currentPalette][n10];
                        }
                        boolean hasTransparency = this.hasTransparency;
                        if (bitmapWrapper == null)
                        {
                            int[] pixels = this.decodePixels(n10);
                            if (pixels != null)
                            {
                                if ((GameEngine.effectFlags & 0xDE0) != 0x0)
                                {
                                    pixels = GameEngine.applyPixelEffects(canvasPainter, pixels, n21, n22, srcWidth2, srcHeight2, n23, hasTransparency, this.translucent);
                                    if (pixels == null)
                                    {
                                        continue;
                                    }
                                    hasTransparency = GameEngine.effectHasAlpha;
                                    n24 = GameEngine.effectWidth;
                                    n25 = GameEngine.effectHeight;
                                }
                                else if (n23 != 0)
                                {
                                    pixels = transformPixels(pixels, n24, n25, n23);
                                }
                                GameEngine.drawRgb(canvasPainter, pixels, n24, n21, n22, n24, n25, hasTransparency);
                            }
                        }
                        else if ((GameEngine.effectFlags & 0xDE0) != 0x0)
                        {
                            final int[] b2 = GameEngine.applyImageEffects(canvasPainter, bitmapWrapper, n21, n22, srcWidth2, srcHeight2, n23, hasTransparency, this.translucent);
                            if (b2 != null)
                            {
                                final boolean sp2 = GameEngine.effectHasAlpha;
                                final int bj = GameEngine.effectWidth;
                                GameEngine.drawRgb(canvasPainter, b2, bj, n21, n22, bj, GameEngine.effectHeight, sp2);
                            }
                        }
                        else
                        {
                            final int intWidth = bitmapWrapper.getWidth();
                            final int intHeight = bitmapWrapper.getHeight();
                            if (bitmapWrapper != null)
                            {
                                if (SpriteSheet.rotationMap[n23 & 0x7] == 0)
                                {
                                    canvasPainter.drawImage(bitmapWrapper, n21, n22, 0);
                                }
                                else
                                {
                                    canvasPainter.drawTransformedImage(bitmapWrapper, 0, 0, intWidth, intHeight, SpriteSheet.rotationMap[n23 & 0x7], n21, n22, 0);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    static int[] transformPixels(int[] pixels, final int width, int height, final int transform) {
        int n2 = 0;
        if ((transform & 0x7) != 0x0) {
            final int[] target = obtainBuffer(pixels);
            switch (transform & 0x7) {
                case 1: {
                    int k = width * height;
                    int n3 = (height - 1) * width;
                    while (--height >= 0) {
                        int n4 = width;
                        while (--n4 >= 0) {
                            target[--k] = pixels[n3];
                            ++n3;
                        }
                        n3 -= width << 1;
                    }
                    break;
                }
                case 2: {
                    int l = (height - 1) * width;
                    while (--height >= 0) {
                        System.arraycopy(pixels, n2, target, l, width);
                        l -= width;
                        n2 += width;
                    }
                    break;
                }
                case 3: {
                    int i2 = width * height - 1;
                    int n4 = 0;
                    while (i2 >= 0) {
                        target[n4] = pixels[i2];
                        --i2;
                        ++n4;
                    }
                    break;
                }
                case 4: {
                    int i2 = width * height;
                    int n5 = height;
                    while (--n5 >= 0) {
                        int n6 = width;
                        int n7 = n5;
                        while (--n6 >= 0) {
                            target[--i2] = pixels[n7];
                            n7 += height;
                        }
                    }
                    break;
                }
                case 5: {
                    int i2 = width * height;
                    int n5 = height;
                    while (--n5 >= 0) {
                        int n7 = height - 1 - n5;
                        int n6 = width;
                        while (--n6 >= 0) {
                            target[--i2] = pixels[n7];
                            n7 += height;
                        }
                    }
                    break;
                }
                case 6: {
                    int i2 = width * height;
                    int n7 = i2 - 1;
                    int n5 = height;
                    while (--n5 >= 0) {
                        final int next = n7 - 1;
                        int n6 = width;
                        while (--n6 >= 0) {
                            target[--i2] = pixels[n7];
                            n7 -= height;
                        }
                        n7 = next;
                    }
                    break;
                }
                case 7: {
                    int i2 = width * height;
                    int n7 = i2 - height;
                    int n5 = height;
                    while (--n5 >= 0) {
                        final int next = n7 + 1;
                        int n6 = width;
                        while (--n6 >= 0) {
                            target[--i2] = pixels[n7];
                            n7 -= height;
                        }
                        n7 = next;
                    }
                    break;
                }
                default:
                    break;
            }
            pixels = target;
        }
        return pixels;
    }

    private int[] decodePixels(final int n) {
        int[] array = null;
        int n2 = 0;
        if (this.dataOffsets != null && this.pixelIndices != null) {
            final byte[] pixelIndices = this.pixelIndices;
            int n3 = this.dataOffsets[n];
            int n4 = this.getSrcWidth(n) * this.getSrcHeight(n);
            if (SpriteSheet.pixelBuffer == null) {
                SpriteSheet.pixelBuffer = new int[8192];
            }
            if (this.palettes != null) {
                final int[] array2 = this.palettes[this.currentPalette];
                if (this.pixelFormat == 25840) {
                    // palette index in the low bits, run length in the high bits
                    while (n2 < n4) {
                        final int n5 = n3 + 1;
                        final int n6 = pixelIndices[n3] & 0xFF;
                        final int n7 = array2[this.paletteMask & n6];
                        int n8 = n6 >> this.paletteShift;
                        n3 = n5;
                        while (n8 >= 0) {
                            SpriteSheet.pixelBuffer[n2++] = n7;
                            --n8;
                        }
                    }
                }
                else if (this.pixelFormat == 10225) {
                    while (n2 < n4) {
                        final int n9 = n3 + 1;
                        int n10 = pixelIndices[n3] & 0xFF;
                        if (n10 > 127) {
                            n10 -= 128;
                            final int n11 = array2[pixelIndices[n9] & 0xFF];
                            n3 = n9 + 1;
                            while (n10 > 0) {
                                SpriteSheet.pixelBuffer[n2++] = n11;
                                --n10;
                            }
                        }
                        else {
                            SpriteSheet.pixelBuffer[n2++] = array2[n10];
                            n3 = n9;
                        }
                    }
                }
                else if (this.pixelFormat == 22258) {
                    while (n2 < n4) {
                        final int n12 = n3 + 1;
                        int n13 = pixelIndices[n3] & 0xFF;
                        if (n13 > 127) {
                            n13 -= 128;
                            n3 = n12;
                            while (n13 > 0) {
                                SpriteSheet.pixelBuffer[n2++] = array2[pixelIndices[n3] & 0xFF];
                                ++n3;
                                --n13;
                            }
                        }
                        else {
                            final int n14 = array2[pixelIndices[n12] & 0xFF];
                            n3 = n12 + 1;
                            while (n13 > 0) {
                                SpriteSheet.pixelBuffer[n2++] = n14;
                                --n13;
                            }
                        }
                    }
                }
                else if (this.pixelFormat == 5632) {
                    int n18 = n4 + (((n4 & 0x1) == 0x0) ? 0 : 2) >> 1;
                    while (--n18 >= 0) {
                        final byte n19 = pixelIndices[n3];
                        SpriteSheet.pixelBuffer[n2++] = array2[n19 >> 4 & 0xF];
                        SpriteSheet.pixelBuffer[n2++] = array2[n19 & 0xF];
                        ++n3;
                    }
                }
                else if (this.pixelFormat == 1024) {
                    final int n23 = n4 + ((((n4 & 0x3) == 0x0) ? false : true) ? 4 : 0) >> 2;
                    int n24 = n3;
                    int n25 = n2;
                    int n26 = n23;
                    while (--n26 >= 0) {
                        final int n27 = pixelIndices[n24++];
                        final int[] pixelBuffer3 = SpriteSheet.pixelBuffer;
                        final int n28 = n25;
                        n25++;
                        pixelBuffer3[n28] = array2[n27 >> 6 & 0x3];
                        final int[] pixelBuffer4 = SpriteSheet.pixelBuffer;
                        final int n29 = n25;
                        n25++;
                        pixelBuffer4[n29] = array2[n27 >> 4 & 0x3];
                        final int[] pixelBuffer5 = SpriteSheet.pixelBuffer;
                        final int n30 = n25;
                        n25++;
                        pixelBuffer5[n30] = array2[n27 >> 2 & 0x3];
                        final int[] pixelBuffer6 = SpriteSheet.pixelBuffer;
                        final int n31 = n25;
                        n25++;
                        pixelBuffer6[n31] = array2[n27 & 0x3];
                    }
                }
                else if (this.pixelFormat == 512) {
                    final int n32 = n4 + ((((n4 & 0x7) == 0x0) ? false : true) ? 8 : 0) >> 3;
                    int n33 = n3;
                    int n34 = n2;
                    int n35 = n32;
                    while (--n35 >= 0) {
                        final int n36 = pixelIndices[n33++];
                        final int[] pixelBuffer7 = SpriteSheet.pixelBuffer;
                        final int n37 = n34;
                        n34++;
                        pixelBuffer7[n37] = array2[n36 >> 7 & 0x1];
                        final int[] pixelBuffer8 = SpriteSheet.pixelBuffer;
                        final int n38 = n34;
                        n34++;
                        pixelBuffer8[n38] = array2[n36 >> 6 & 0x1];
                        final int[] pixelBuffer9 = SpriteSheet.pixelBuffer;
                        final int n39 = n34;
                        n34++;
                        pixelBuffer9[n39] = array2[n36 >> 5 & 0x1];
                        final int[] pixelBuffer10 = SpriteSheet.pixelBuffer;
                        final int n40 = n34;
                        n34++;
                        pixelBuffer10[n40] = array2[n36 >> 4 & 0x1];
                        final int[] pixelBuffer11 = SpriteSheet.pixelBuffer;
                        final int n41 = n34;
                        n34++;
                        pixelBuffer11[n41] = array2[n36 >> 3 & 0x1];
                        final int[] pixelBuffer12 = SpriteSheet.pixelBuffer;
                        final int n42 = n34;
                        n34++;
                        pixelBuffer12[n42] = array2[n36 >> 2 & 0x1];
                        final int[] pixelBuffer13 = SpriteSheet.pixelBuffer;
                        final int n43 = n34;
                        n34++;
                        pixelBuffer13[n43] = array2[n36 >> 1 & 0x1];
                        final int[] pixelBuffer14 = SpriteSheet.pixelBuffer;
                        final int n44 = n34;
                        n34++;
                        pixelBuffer14[n44] = array2[n36 & 0x1];
                    }
                }
                else if (this.pixelFormat == 22018) {
                    int n45 = n3;
                    int n46 = n2;
                    int n47 = n4;
                    while (--n47 >= 0) {
                        final int n48 = pixelIndices[n45] & 0xFF;
                        final int n49 = n46;
                        ++n46;
                        SpriteSheet.pixelBuffer[n49] = array2[n48];
                        ++n45;
                    }
                }
                else if (this.pixelFormat == -23978) {
                    // colour runs first, then a separate pass of alpha runs
                    int n56 = 0;
                    while (n56 < n4) {
                        final int n50 = n3 + 1;
                        int n51 = pixelIndices[n3] & 0xFF;
                        if (n51 > 127) {
                            n51 -= 128;
                            n3 = n50;
                            while (n51 > 0) {
                                SpriteSheet.pixelBuffer[n56++] = array2[pixelIndices[n3] & 0xFF];
                                ++n3;
                                --n51;
                            }
                        }
                        else {
                            final int n52 = array2[pixelIndices[n50] & 0xFF];
                            n3 = n50 + 1;
                            while (n51 > 0) {
                                SpriteSheet.pixelBuffer[n56++] = n52;
                                --n51;
                            }
                        }
                    }
                    while (n2 < n4) {
                        final int n53 = n3 + 1;
                        int n54 = pixelIndices[n3] & 0xFF;
                        if (n54 == 254) {
                            n54 = (pixelIndices[n53] & 0xFF);
                            final int n55 = pixelIndices[n53 + 1] & 0xFF;
                            n3 = n53 + 2;
                            while (n54 > 0) {
                                SpriteSheet.pixelBuffer[n2] = (n55 << 24 | (SpriteSheet.pixelBuffer[n2] & 0xFFFFFF));
                                ++n2;
                                --n54;
                            }
                        }
                        else {
                            SpriteSheet.pixelBuffer[n2] = (n54 << 24 | (SpriteSheet.pixelBuffer[n2] & 0xFFFFFF));
                            ++n2;
                            n3 = n53;
                        }
                    }
                }
            }
            array = SpriteSheet.pixelBuffer;
        }
        return array;
    }

    final int addPalette() {
        this.dirty = false;
        this.baseIndex = 0;
        this.fromIndex = 1;
        this.palettes[this.paletteCount] = new int[this.colorCount];
        ++this.paletteCount;
        if (this.imageCache != null) {
            final BitmapWrapper[][] imageCache = this.imageCache;
            this.imageCache = new BitmapWrapper[this.paletteCount][];
            for (int i = 0; i < this.paletteCount - 1; ++i) {
                this.imageCache[i] = imageCache[i];
            }
        }
        this.toIndex = this.paletteCount - 1;
        this.setBlendLevel(0);
        this.cachedLevel = new byte[this.primitiveCount];
        return this.toIndex;
    }

    final int getLineHeight() {
        return (this.scalePercent >= 0) ? ((this.lineHeight * this.scalePercent) >> 8) : this.lineHeight;
    }

    final void load(final byte[] array) {
        if (array != null) {
            try {
                this.flags = ((array[2] & 0xFF) + ((array[3] & 0xFF) << 8) + ((array[4] & 0xFF) << 16) + ((array[5] & 0xFF) << 24));
                int n2 = 8;
                this.primitiveCount = (short)((array[6] & 0xFF) + ((array[7] & 0xFF) << 8));
                if (this.primitiveCount > 0) {
                    if ((this.flags & 0x20) != 0x0) {
                        this.anchorX = new short[this.primitiveCount];
                        this.anchorY = new short[this.primitiveCount];
                    }
                    this.srcWidth = new short[this.primitiveCount];
                    this.srcHeight = new short[this.primitiveCount];
                    this.primitiveType = new byte[this.primitiveCount];
                    this.primitiveColor = new int[this.primitiveCount];
                    int n4 = 0;
                    int n3 = 0;
                    int n5 = 0;
                    short[][] shapeData = null;
                    int n8 = 0;
                    int n7 = 0;
                    for (int i = 0; i < this.primitiveCount; ++i) {
                        int n6 = 0;
                        int n10;
                        if ((array[n2] & 0xFF) == 0x0) {
                            this.primitiveType[i] = 0;
                            n3 = 1;
                            n4 = 0;
                            n10 = 0;
                            ++n2;
                            n5 = 1;
                        }
                        else if ((array[n2] & 0xFF) == 255) {
                            this.primitiveType[i] = 1;
                            n3 = 0;
                            n4 = 1;
                            n10 = 0;
                            ++n2;
                            n5 = 1;
                        }
                        else if ((array[n2] & 0xFF) == 254) {
                            this.primitiveType[i] = 2;
                            n3 = 0;
                            n4 = 1;
                            n10 = 0;
                            ++n2;
                            n5 = 1;
                        }
                        else if ((array[n2] & 0xFF) == 253) {
                            this.primitiveType[i] = 5;
                            n3 = 0;
                            n4 = 0;
                            n10 = 0;
                            ++n2;
                            n5 = 1;
                        }
                        else if ((array[n2] & 0xFF) == 252) {
                            this.primitiveType[i] = 3;
                            n6 = 1;
                            n3 = 0;
                            n4 = 1;
                            n10 = 0;
                            ++n2;
                            n5 = 1;
                        }
                        else if ((array[n2] & 0xFF) == 251) {
                            this.primitiveType[i] = 4;
                            n6 = 1;
                            n3 = 0;
                            n4 = 1;
                            n10 = 0;
                            ++n2;
                            n5 = 1;
                        }
                        else if ((array[n2] & 0xFF) == 250) {
                            this.primitiveType[i] = 6;
                            n3 = 0;
                            n4 = 1;
                            n10 = 1;
                            ++n2;
                            n5 = 0;
                        }
                        else if ((array[n2] & 0xFF) == 249) {
                            this.primitiveType[i] = 7;
                            n3 = 0;
                            n4 = 1;
                            n10 = 1;
                            ++n2;
                            n5 = 0;
                        }
                        else {
                            n10 = 0;
                        }
                        if (n4 != 0) {
                            this.primitiveColor[i] = ((array[n2++] & 0xFF) + ((array[n2++] & 0xFF) << 8) + ((array[n2++] & 0xFF) << 16) + ((array[n2++] & 0xFF) << 24));
                        }
                        if (n3 != 0 && (this.flags & 0x20) != 0x0) {
                            this.anchorX[i] = (short)((array[n2++] & 0xFF) + ((array[n2++] & 0xFF) << 8));
                            this.anchorY[i] = (short)((array[n2++] & 0xFF) + ((array[n2++] & 0xFF) << 8));
                        }
                        if (n5 != 0) {
                            if ((this.flags & 0x10) == 0x0) {
                                this.srcWidth[i] = (short)(array[n2++] & 0xFF);
                                this.srcHeight[i] = (short)(array[n2++] & 0xFF);
                            }
                            else {
                                this.srcWidth[i] = (short)((array[n2++] & 0xFF) + ((array[n2++] & 0xFF) << 8));
                                this.srcHeight[i] = (short)((array[n2++] & 0xFF) + ((array[n2++] & 0xFF) << 8));
                            }
                        }
                        if (n6 != 0) {
                            if (shapeData == null) {
                                shapeData = new short[this.primitiveCount][];
                            }
                            final short[] arcData = new short[2];
                            arcData[0] = (short)((array[n2++] & 0xFF) + ((array[n2++] & 0xFF) << 8));
                            arcData[1] = (short)((array[n2++] & 0xFF) + ((array[n2++] & 0xFF) << 8));
                            shapeData[i] = arcData;
                            ++n7;
                            n8 += 2;
                        }
                        if (n10 != 0) {
                            if (shapeData == null) {
                                shapeData = new short[this.primitiveCount][];
                            }
                            final short[] triangleData = new short[4];
                            triangleData[0] = (short)((array[n2++] & 0xFF) + ((array[n2++] & 0xFF) << 8));
                            triangleData[1] = (short)((array[n2++] & 0xFF) + ((array[n2++] & 0xFF) << 8));
                            triangleData[2] = (short)((array[n2++] & 0xFF) + ((array[n2++] & 0xFF) << 8));
                            triangleData[3] = (short)((array[n2++] & 0xFF) + ((array[n2++] & 0xFF) << 8));
                            shapeData[i] = triangleData;
                            ++n7;
                            n8 += 4;
                        }
                    }
                    if (n7 > 0) {
                        this.primitiveData = new short[n8];
                        this.primitiveIndex = new short[n7 << 1];
                        int n11 = 0;
                        short n12 = 0;
                        for (int j = 0; j < this.primitiveCount; ++j) {
                            int n13;
                            if (this.primitiveType[j] == 3 || this.primitiveType[j] == 4) {
                                n13 = 2;
                            }
                            else if (this.primitiveType[j] == 6 || this.primitiveType[j] == 7) {
                                n13 = 4;
                            }
                            else {
                                n13 = -1;
                            }
                            if (n13 > 0) {
                                this.primitiveIndex[n11 << 1] = (short)j;
                                this.primitiveIndex[(n11 << 1) + 1] = n12;
                                for (int k = 0; k < n13; ++k) {
                                    this.primitiveData[n12++] = shapeData[j][k];
                                }
                                shapeData[j] = null;
                                ++n11;
                            }
                        }
                    }
                }
                final short n23 = (short)((array[n2++] & 0xFF) + ((array[n2++] & 0xFF) << 8));
                if (n23 > 0) {
                    this.partFrame = new byte[n23];
                    this.partX = new short[n23];
                    this.partY = new short[n23];
                    this.partFlags = new byte[n23];
                    for (int n24 = 0; n24 < n23; ++n24) {
                        this.partFrame[n24] = array[n2++];
                        if ((this.flags & 0x400) == 0x0) {
                            this.partX[n24] = array[n2++];
                            this.partY[n24] = array[n2++];
                        }
                        else {
                            this.partX[n24] = (short)((array[n2++] & 0xFF) + ((array[n2++] & 0xFF) << 8));
                            this.partY[n24] = (short)((array[n2++] & 0xFF) + ((array[n2++] & 0xFF) << 8));
                        }
                        this.partFlags[n24] = array[n2++];
                    }
                }
                if ((this.flags & 0x8000) != 0x0) {
                    final short n14 = (short)((array[n2++] & 0xFF) + ((array[n2++] & 0xFF) << 8));
                    if ((this.flags & 0x400) == 0x0) {
                        this.frameExtra8 = new byte[n14 << 2];
                        System.arraycopy(array, n2, this.frameExtra8, 0, n14 << 2);
                        n2 += (n14 << 2);
                    }
                    else {
                        this.frameExtra16 = new short[n14 << 2];
                        for (int n15 = 0; n15 < n14 << 2; ++n15) {
                            this.frameExtra16[n15] = (short)((array[n2++] & 0xFF) + ((array[n2++] & 0xFF) << 8));
                        }
                    }
                }
                final short n16 = (short)((array[n2++] & 0xFF) + ((array[n2++] & 0xFF) << 8));
                if (n16 > 0) {
                    this.frameSize = new byte[n16];
                    this.frameIndex = new short[n16];
                    if ((this.flags & 0x8000) != 0x0) {
                        this.frameStart = new short[n16 + 1];
                    }
                    short n17 = 0;
                    for (int n19 = 0; n19 < n16; ++n19) {
                        this.frameSize[n19] = array[n2];
                        n2 += 2;
                        this.frameIndex[n19] = (short)((array[n2++] & 0xFF) + ((array[n2++] & 0xFF) << 8));
                        if ((this.flags & 0x8000) != 0x0) {
                            this.frameStart[n19] = n17;
                            n17 += array[n2++];
                        }
                    }
                    if ((this.flags & 0x8000) != 0x0) {
                        this.frameStart[this.frameStart.length - 1] = n17;
                    }
                    if ((this.flags & 0x1000) == 0x0) {
                        final int n18 = n16 << 2;
                        if ((this.flags & 0x400) == 0x0) {
                            this.frameMetrics8 = new byte[n18];
                            for (int n20 = 0; n20 < n18; ++n20) {
                                this.frameMetrics8[n20] = array[n2++];
                            }
                        }
                        else {
                            this.frameMetrics16 = new short[n18];
                            for (int n20 = 0; n20 < n18; ++n20) {
                                this.frameMetrics16[n20] = (short)((array[n2++] & 0xFF) + ((array[n2++] & 0xFF) << 8));
                            }
                        }
                    }
                }
                final short n21 = (short)((array[n2++] & 0xFF) + ((array[n2++] & 0xFF) << 8));
                if (n21 > 0) {
                    this.partTile = new byte[n21];
                    this.partTileAux = new byte[n21];
                    this.partDx = new short[n21];
                    this.partDy = new short[n21];
                    this.partSpec = new byte[n21];
                    for (int n19 = 0; n19 < n21; ++n19) {
                        this.partTile[n19] = array[n2++];
                        this.partTileAux[n19] = array[n2++];
                        if ((this.flags & 0x40000) == 0x0) {
                            this.partDx[n19] = array[n2++];
                            this.partDy[n19] = array[n2++];
                        }
                        else {
                            this.partDx[n19] = (short)((array[n2++] & 0xFF) + ((array[n2++] & 0xFF) << 8));
                            this.partDy[n19] = (short)((array[n2++] & 0xFF) + ((array[n2++] & 0xFF) << 8));
                        }
                        this.partSpec[n19] = array[n2++];
                    }
                }
                final short n22 = (short)((array[n2++] & 0xFF) + ((array[n2++] & 0xFF) << 8));
                if (n22 > 0) {
                    this.partTileIdx = new byte[n22];
                    this.partStart = new short[n22];
                    for (int n19 = 0; n19 < n22; ++n19) {
                        this.partTileIdx[n19] = array[n2];
                        n2 += 2;
                        this.partStart[n19] = (short)((array[n2++] & 0xFF) + ((array[n2++] & 0xFF) << 8));
                    }
                }
                if (this.primitiveCount > 0) {
                    if ((this.flags & 0x1000000) != 0x0 && n2 < array.length) {
                        final short n25 = (short)((array[n2++] & 0xFF) + ((array[n2++] & 0xFF) << 8));
                        this.paletteCount = (array[n2++] & 0xFF);
                        this.colorCount = (array[n2++] & 0xFF);
                        if (this.colorCount == 0) {
                            this.colorCount = 256;
                        }
                        if (this.palettes == null) {
                            this.palettes = new int[16][];
                        }
                        for (int n26 = 0; n26 < this.paletteCount; ++n26) {
                            this.palettes[n26] = new int[this.colorCount];
                            if (n25 == -30584) {
                                for (int l = 0; l < this.colorCount; ++l) {
                                    final int color = ((array[n2++] & 0xFF) + ((array[n2++] & 0xFF) << 8) + ((array[n2++] & 0xFF) << 16) + ((array[n2++] & 0xFF) << 24));
                                    if ((0xFF000000 & color) != 0xFF000000) {
                                        this.hasTransparency = true;
                                        if ((0xFF000000 & color) != 0x0) {
                                            this.translucent = true;
                                        }
                                    }
                                    this.palettes[n26][l] = color;
                                }
                            }
                            else if (n25 == 17476) {
                                for (int n27 = 0; n27 < this.colorCount; ++n27) {
                                    final short n28 = (short)((array[n2++] & 0xFF) + ((array[n2++] & 0xFF) << 8));
                                    if ((0xF000 & n28) != 61440) {
                                        this.hasTransparency = true;
                                        if ((0xF000 & n28) != 0x0) {
                                            this.translucent = true;
                                        }
                                    }
                                    this.palettes[n26][n27] = ((0xF000 & n28) << 16 | (0xF000 & n28) << 12 | (n28 & 0xF00) << 12 | (n28 & 0xF00) << 8 | (n28 & 0xF0) << 8 | (n28 & 0xF0) << 4 | (n28 & 0xF) << 4 | (n28 & 0xF));
                                }
                            }
                            else if (n25 == 21781) {
                                for (int n29 = 0; n29 < this.colorCount; ++n29) {
                                    final short n30 = (short)((array[n2++] & 0xFF) + ((array[n2++] & 0xFF) << 8));
                                    int n31 = -16777216;
                                    if ((0x8000 & n30) != 32768) {
                                        n31 = 0;
                                        this.hasTransparency = true;
                                    }
                                    int a = n31 | (n30 & 0x7C00) << 9 | (n30 & 0x3E0) << 6 | (n30 & 0x1F) << 3;
                                    if (a == 16253176) {
                                        a = 16711935;
                                    }
                                    this.palettes[n26][n29] = a;
                                }
                            }
                            else if (n25 == 25861) {
                                for (int n32 = 0; n32 < this.colorCount; ++n32) {
                                    final short n33 = (short)((array[n2++] & 0xFF) + ((array[n2++] & 0xFF) << 8));
                                    int n34 = -16777216;
                                    if ((0xFFFF & n33) == 63519) {
                                        n34 = 0;
                                        this.hasTransparency = true;
                                    }
                                    int b = n34 | (0xF800 & n33) << 8 | (n33 & 0x7E0) << 5 | (n33 & 0x1F) << 3;
                                    if (b == 16253176) {
                                        b = 16711935;
                                    }
                                    this.palettes[n26][n32] = b;
                                }
                            }
                        }
                        this.pixelFormat = (short)((array[n2++] & 0xFF) + ((array[n2++] & 0xFF) << 8));
                        if (this.pixelFormat == -23978) {
                            this.hasTransparency = true;
                            this.translucent = true;
                        }
                        if (this.pixelFormat == 25840 || this.pixelFormat == -22976) {
                            int a2 = this.colorCount - 1;
                            this.paletteMask = 1;
                            this.paletteShift = 0;
                            while (a2 != 0) {
                                a2 >>= 1;
                                this.paletteMask <<= 1;
                                ++this.paletteShift;
                            }
                            --this.paletteMask;
                        }
                        if (this.primitiveCount > 0) {
                            this.dataOffsets = new int[this.primitiveCount];
                            int n35 = 0;
                            // first pass only sums the sizes to place each block
                            int scan = n2;
                            for (int b2 = 0; b2 < this.primitiveCount; ++b2) {
                                int n37;
                                if ((this.flags & 0x80) != 0x0) {
                                    n37 = ((array[scan++] & 0xFF) + ((array[scan++] & 0xFF) << 8) + ((array[scan++] & 0xFF) << 16) + ((array[scan++] & 0xFF) << 24));
                                }
                                else {
                                    n37 = (short)((array[scan++] & 0xFF) + ((array[scan++] & 0xFF) << 8));
                                }
                                this.dataOffsets[b2] = n35;
                                n35 += n37;
                                scan += n37;
                            }
                            this.pixelIndices = new byte[n35];
                            for (int n38 = 0; n38 < this.primitiveCount; ++n38) {
                                int n39;
                                if ((this.flags & 0x80) != 0x0) {
                                    n39 = ((array[n2++] & 0xFF) + ((array[n2++] & 0xFF) << 8) + ((array[n2++] & 0xFF) << 16) + ((array[n2++] & 0xFF) << 24));
                                }
                                else {
                                    n39 = (short)((array[n2++] & 0xFF) + ((array[n2++] & 0xFF) << 8));
                                }
                                System.arraycopy(array, n2, this.pixelIndices, this.dataOffsets[n38], n39);
                                n2 += n39;
                            }
                        }
                    }
                    this.paletteRemap = new short[16][];
                    this.activePalette = -1;
                    if ((this.flags & 0x1000) != 0x0 && this.frameSize != null) {
                        int n40 = 0;
                        final int length = this.frameSize.length;
                        if ((this.flags & 0x400) == 0x0) {
                            this.frameMetrics8 = new byte[length << 2];
                            for (int n41 = 0; n41 < length; ++n41) {
                                this.measureBounds(SpriteSheet.tmpOffsets, n41);
                                this.frameMetrics8[n40++] = (byte)SpriteSheet.tmpOffsets[0];
                                this.frameMetrics8[n40++] = (byte)SpriteSheet.tmpOffsets[1];
                                this.frameMetrics8[n40++] = (byte)(SpriteSheet.tmpOffsets[2] - SpriteSheet.tmpOffsets[0]);
                                this.frameMetrics8[n40++] = (byte)(SpriteSheet.tmpOffsets[3] - SpriteSheet.tmpOffsets[1]);
                            }
                        }
                        else {
                            this.frameMetrics16 = new short[length << 2];
                            for (int n41 = 0; n41 < length; ++n41) {
                                this.measureBounds(SpriteSheet.tmpOffsets, n41);
                                this.frameMetrics16[n40++] = (short)SpriteSheet.tmpOffsets[0];
                                this.frameMetrics16[n40++] = (short)SpriteSheet.tmpOffsets[1];
                                this.frameMetrics16[n40++] = (short)(SpriteSheet.tmpOffsets[2] - SpriteSheet.tmpOffsets[0]);
                                this.frameMetrics16[n40++] = (short)(SpriteSheet.tmpOffsets[3] - SpriteSheet.tmpOffsets[1]);
                            }
                        }
                    }
                }
            }
            catch (Exception ex) {}
        }
    }

    final void setPalette(final int currentPalette) {
        if (currentPalette < this.paletteCount && currentPalette >= 0) {
            this.currentPalette = currentPalette;
        }
    }

    int getMetric(final int n) {
        final int n2 = this.frameIndex[0] + n;
        return this.partY[n2];
    }

    final void cacheImages(final int n, int i, int n2) {
        if (this.imageCache == null) {
            this.imageCache = new BitmapWrapper[this.paletteCount][];
        }
        if (this.primitiveCount != 0) {
            if (n2 == -1) {
                n2 = this.primitiveCount - 1;
            }
            if ((this.flags & 0x1000008) != 0x0) {
                if (this.imageCache[n] == null) {
                    this.imageCache[n] = new BitmapWrapper[this.primitiveCount];
                }
                final int currentPalette = this.currentPalette;
                this.currentPalette = n;
                while (i <= n2) {
                    if (this.primitiveType[i] == 0) {
                        final int srcWidth = this.getSrcWidth(i);
                        final int srcHeight = this.getSrcHeight(i);
                        final int n3 = srcWidth * srcHeight;
                        if (srcWidth > 0 && srcHeight > 0) {
                            final int[] pixels = this.decodePixels(i);
                            if (pixels != null) {
                                boolean b = false;
                                for (int j = 0; j < n3; ++j) {
                                    if ((pixels[j] & 0xFF000000) != 0xFF000000) {
                                        b = true;
                                        break;
                                    }
                                }
                                this.imageCache[n][i] = GameEngine.createImage(pixels, srcWidth, srcHeight, b);
                            }
                        }
                    }
                    ++i;
                }
                this.currentPalette = currentPalette;
            }
        }
    }

    final void setBlendLevel(int n) {
        if (n < 0) {
            n = 0;
        }
        else if (n > 255) {
            n = 255;
        }
        if (n != this.blendLevel) {
            final int baseIndex = this.baseIndex;
            final int fromIndex = this.fromIndex;
            final int toIndex = this.toIndex;
            final int[] array = this.palettes[baseIndex];
            final int[] array2 = this.palettes[toIndex];
            final int[] array3 = this.palettes[fromIndex];
            for (int i = 0; i < this.colorCount; ++i) {
                if ((array[i] & 0xFFFFFF) == 0xFF00FF) {
                    array2[i] = 16711935;
                }
                else {
                    final int n2 = array[i] & 0xFF;
                    array2[i] = n2 + (((array3[i] & 0xFF) - n2) * n >> 8);
                    final int n3 = array[i] >> 8 & 0xFF;
                    array2[i] = n3 + (((array3[i] >> 8 & 0xFF) - n3) * n >> 8) << 8 | array2[i];
                    final int n4 = array[i] >> 16 & 0xFF;
                    array2[i] = n4 + (((array3[i] >> 16 & 0xFF) - n4) * n >> 8) << 16 | array2[i];
                    final int n5 = array[i] >>> 24;
                    array2[i] = n5 + (((array3[i] >>> 24) - n5) * n >> 8) << 24 | array2[i];
                }
            }
            this.blendLevel = n;
        }
    }

    final void releaseBuffers() {
        this.pixelIndices = null;
        this.palettes = null;
        this.dataOffsets = null;
    }

    final void computeLineSpacing() {
        lineSpacing = getMetric(2) - getMetric(1);
    }

    final int getLineSpacing() {
        return (scalePercent >= 0) ? ((lineSpacing * scalePercent) >> 8) : lineSpacing;
    }

    static {
        final byte[] pngSignature = {-119, 80, 78, 71, 13, 10, 26, 10};
        final byte[] pngIhdrTag = {73, 72, 68, 82};
        final byte[] pngPlteTag = {80, 76, 84, 69};
        final byte[] pngTrnsTag = {116, 82, 78, 83};
        final byte[] pngIdatTag = {73, 68, 65, 84};
        final byte[] pngIendTag = {73, 69, 78, 68};
        final byte[] pngIhdrContentRgb = {8, 6, 0, 0, 0};
        final byte[] pngIhdrContentIndexed = {8, 3, 0, 0, 0};
        final byte[] pngIendChunk = {0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
        final byte[] pngZlibStoreHeader = {120, -100, 1};
        SpriteSheet.textStart = -1;
        SpriteSheet.textEnd = -1;
        SpriteSheet.textLimit = -1;
        measuring = 0;
    }
}
