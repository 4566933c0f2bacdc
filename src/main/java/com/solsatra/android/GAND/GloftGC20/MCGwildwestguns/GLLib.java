/*
 * Drives a fixed-rate frame loop, turns platform key codes into per-frame key states, reads packed
 * resource files in chunks, decodes string tables, and gives its subclass fixed-point trigonometry
 * and pixel drawing helpers. run() paces frames by sleeping, requests a redraw and re-registers
 * itself as the platform callback. drawFrame then snapshots the keys, measures elapsed time and
 * calls the abstract runFrame with the painter stored in graphics. Every field except
 * nextFrameTime is static, so all helpers share the same key arrays, stream position, render flags
 * and sprite parameters. initOnce must run before the first frame, and loadResource must run
 * before openEntry so the chunk tables exist.
 */
package com.solsatra.android.GAND.GloftGC20.MCGwildwestguns;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;
import app.obrora.ClassicControls;
import app.obrora.GameCanvas;
import app.obrora.Screen;

import app.obrora.display.Display2;

import com.solsatra.android.wrapper.AppContext;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

public abstract class GLLib extends GameCanvas implements Runnable {
    /**
     * Raw per-key counters written by onKeyDown and onKeyUp and advanced once per frame in
     * drawFrame. 0 means the key is up, a positive value counts the frames it has been held
     * (capped at 126), and a negative value marks a release that the next frame still has to see.
     */
    private static byte[] keyStates;
    /**
     * Highest key index whose raw counter was nonzero at the start of the last frame, or -1 when
     * no key was active.
     */
    static int lastKeyIndex;
    static long keyPressTime;
    /**
     * While positive, drawFrame wipes all key states each frame and subtracts the frame time.
     * Integer.MAX_VALUE blocks input without counting down.
     */
    private static int pauseTicks;
    /**
     * Maps platform key codes to key indices. keyToIndex checks this table before altKeyCodeMap,
     * so a code present in both resolves through this one.
     */
    private static Hashtable keyCodeMap;
    private static Hashtable altKeyCodeMap;
    static Random random;
    /**
     * Crossing point, written by lineIntersect only when it returns 1; otherwise the previous
     * values stay.
     */
    static int hitX;
    static int hitY;
    /**
     * Quarter-wave lookup that sinFixed reads at indices 0 to 64, so it must hold at least 65
     * entries before any trig call.
     */
    static int[] sineTable;
    /**
     * Built on the first atan2Fixed call; entry i holds the angle found for a coordinate ratio of
     * i/256.
     */
    private static int[] angleTable;
    private static String resourcePath;
    static InputStream dataStream;
    /**
     * Selects how openResource opens streams: 1 loads through AppContext, 3 wraps dataBuffer from
     * dataOffset, and any other value yields a null stream.
     */
    private static int dataSource;
    private static byte[] dataBuffer;
    private static int dataOffset;
    /**
     * Bytes consumed from dataStream since it was opened, header included. openEntry compares it
     * with entry offsets to decide whether to skip forward or reopen.
     */
    static int dataPos;
    static boolean paused;
    /**
     * -1 before initOnce, or after a frame or the loop has thrown; 0 once running. run() tears the
     * game down when it sees a negative value.
     */
    static int state;
    private static long currentTime;
    static boolean resumed;
    private static ClassicControls platform;
    /**
     * True while a frame executes, and from construction until run() first clears it. drawFrame
     * ignores paints during those windows, so frames never nest.
     */
    private static boolean inTick;
    static Display2 host;
    /**
     * Milliseconds between the two latest frame starts, clamped to 0..1000 so a clock jump or a
     * long stall cannot produce a huge step.
     */
    static int frameDelta;
    private static long lastTime;
    static int totalTicks;
    static int tickCount;
    static GLLib instance3;
    /**
     * Copy of keyStates taken at the start of each frame. isKeyDown, isKeyPressed and findLastKey
     * read only this copy, so input stays stable for the whole runFrame call.
     */
    static byte[] keyStatesCurrent;
    private static int screenWidth5 = 240;
    private static int screenHeight5 = 320;
    public static CanvasPainter graphics = null;
    private static CanvasPainter prevGraphics = null;
    private static CanvasPainter currentGraphics = null;
    /**
     * Target frame period run() uses when sleepMs is negative; 62 ms gives about 16 frames per
     * second.
     */
    private static int frameIntervalMs = 62;
    /**
     * Overrides pacing when non-negative: 0 yields the thread, and a positive value sleeps that
     * many milliseconds each frame.
     */
    private static int sleepMs = -1;
    private static BitmapWrapper backBuffer3 = null;
    private static CanvasPainter surface = null;
    private static boolean firstFrame = true;
    private static int lastKey = -9999;
    static int keyCount = 24;
    private static int lookupSize = 256;
    static final int fixedOne = 256;
    /**
     * Angles use 256 units per full turn, so these fields hold 64, 128, 192 and 256. sinFixed
     * relies on 256 being a power of two for its mask.
     */
    private static int angle90 = degToFixed(90);
    private static int angle180 = degToFixed(180);
    private static int angle270 = degToFixed(270);
    private static int angle360 = degToFixed(360);
    private static int tableSize = 804;
    /**
     * Counts bytes taken by readByte and readFully, so loadEntryObject can add the total to
     * dataPos after readObject bypasses readUnsignedByte.
     */
    private static int bytesRead = 0;
    static String encoding = "UTF-8";
    private static boolean ready = false;
    static final boolean enabled = true;
    private static boolean clipSet = false;
    /**
     * Bit set tested by transformImage; enableTransform sets the 2048 bit that allows scaled
     * drawing.
     */
    private static int renderFlags = 0;
    /**
     * initRenderState allocates only row 11, and the getters and setters always address that row.
     * [0] is the blend override, [1] the uniform scale percent, [2] the alpha, and [3] and [4] the
     * horizontal and vertical scale percents.
     */
    private static int[][] spriteParams = null;
    static BitmapWrapper imageBuffer = null;
    private static CanvasPainter targetGraphics = null;
    static int frameCounter = 0;
    static int lastFrame = 0;
    private static int clipWidth;
    private static int clipHeight;
    static int clipOffset;
    /**
     * Total entry count of the current resource, taken from its first header field.
     */
    private static short resourceSize;
    /**
     * Byte offsets of the current chunk's entries plus one closing offset, so entry i spans
     * entryOffsets[i] to entryOffsets[i + 1].
     */
    private static int[] entryOffsets;
    private static short chunkCount;
    /**
     * Index of the first entry held by each chunk, in ascending order as openEntry's backward
     * search expects.
     */
    private static short[] chunkOffsets;
    private static int chunkIndex;
    /**
     * First byte of the entry most recently opened. openEntry consumes it, so callers get the size
     * of the remaining bytes.
     */
    static int lastByte;
    private static boolean dirty;
    private static byte[] skipBuffer;
    static byte[][] textTable;
    static int stringCount;
    static byte[] stringData;
    /**
     * Has stringCount + 1 slots with slot 0 fixed at 0, so string i occupies stringData from
     * stringOffsets[i] to stringOffsets[i + 1].
     */
    static int[] stringOffsets;
    /**
     * When non-null, getString returns entries from here and no longer needs stringData or
     * stringOffsets.
     */
    private static String[] stringCache;
    private static int fillColor;
    private static int[] fillPixels;
    /**
     * A 32 by 32 image in the current fill color, rebuilt by setFillColor and stamped repeatedly
     * by tileRegion.
     */
    private static BitmapWrapper fillImage;
    static boolean drawHasAlpha;
    /**
     * Source dimensions, swapped by transformImage when the transform has bit 4 set.
     */
    static int srcWidth;
    static int srcHeight;
    /**
     * Timestamp run() measures frame pacing from; reset on resume so the paused span is not
     * counted.
     */
    private long nextFrameTime;

    /**
     * Leaves state at -1 so initOnce performs setup, and inTick true so drawFrame skips until
     * run() clears it. The view is registered before the key tables are filled; until keyCodeMap
     * exists, keyToIndex returns index 0. Codes 48 to 57, 35, 42, -6 and -7 go to the primary
     * table and -1 to -5 to the alternate one. -6 and -7 map to indices 18 and 19, which drawFrame
     * reports for one frame only.
     */
    public GLLib(Object canvas, Object controls) {
        this.instance3 = this;
        this.state = -1;
        this.inTick = true;
        this.host = (Display2) canvas;
        this.platform = (ClassicControls) controls;
        registerListener();
        this.altKeyCodeMap = new Hashtable();
        this.keyCodeMap = new Hashtable();
        this.keyCodeMap.put(new Integer(48), new Integer(6));
        this.keyCodeMap.put(new Integer(49), new Integer(7));
        this.keyCodeMap.put(new Integer(50), new Integer(1));
        this.keyCodeMap.put(new Integer(51), new Integer(9));
        this.keyCodeMap.put(new Integer(52), new Integer(3));
        this.keyCodeMap.put(new Integer(53), new Integer(5));
        this.keyCodeMap.put(new Integer(54), new Integer(4));
        this.keyCodeMap.put(new Integer(55), new Integer(13));
        this.keyCodeMap.put(new Integer(56), new Integer(2));
        this.keyCodeMap.put(new Integer(57), new Integer(15));
        this.keyCodeMap.put(new Integer(35), new Integer(17));
        this.keyCodeMap.put(new Integer(42), new Integer(16));
        this.keyCodeMap.put(new Integer(-6), new Integer(18));
        this.keyCodeMap.put(new Integer(-7), new Integer(19));
        this.altKeyCodeMap.put(new Integer(-5), new Integer(5));
        this.altKeyCodeMap.put(new Integer(-1), new Integer(1));
        this.altKeyCodeMap.put(new Integer(-2), new Integer(2));
        this.altKeyCodeMap.put(new Integer(-3), new Integer(3));
        this.altKeyCodeMap.put(new Integer(-4), new Integer(4));
        // Starting both clocks here makes the first frameDelta measure from construction rather
        // than from zero.
        this.lastTime = System.currentTimeMillis();
        this.nextFrameTime = this.lastTime;
    }

    static final void setClipRect(CanvasPainter painter, int x, int y, int w, int h) {
        painter.setClipRegion(x, y, w, h);
    }

    static final void intersectClip(CanvasPainter painter, int x, int y, int w, int h) {
        painter.intersectClip(x, y, w, h);
    }

    /**
     * Little-endian: data {52, 18} gives 18 << 8 | 52 = 4660. The result is cast to short, so a
     * high byte of 128 or more gives a negative value.
     */
    static short readLittleShort(byte[] data, int offset) {
        int low = data[offset] & 0xff;
        return (short) ((data[offset + 1] & 0xff) << 8 | low);
    }

    static final void drawRectOutline(CanvasPainter painter, int x, int y, int w, int h) {
        painter.drawRectOutline(x, y, w, h);
    }

    /**
     * Fills the rectangle with fillImage tiles, so setFillColor must have run first. The rectangle
     * is first cut down to the painter's clip. Example: clip 0,0,240,320 and rectangle 10,20,50,40
     * give a 50 by 40 region with tiles at x 10 and 42 and y 20 and 52, the overhang cut off by
     * the temporary clip. An empty intersection draws nothing and leaves the clip untouched.
     */
    public static void tileRegion(CanvasPainter painter, int dstX, int dstY, int w, int h) {
        int clipX = painter.getClipX();
        int clipY = painter.getClipY();
        int clipW = painter.getClipWidth();
        int clipH = painter.getClipHeight();
        int startX = clipX;
        if (dstX > startX) {
            startX = dstX;
        }
        int startY = clipY;
        if (dstY > startY) {
            startY = dstY;
        }
        int xEnd = clipX + clipW;
        if (dstX + w < xEnd) {
            xEnd = dstX + w;
        }
        int yEnd = clipY + clipH;
        if (dstY + h < yEnd) {
            yEnd = dstY + h;
        }
        int regionW = xEnd - startX;
        int regionH = yEnd - startY;
        if (regionW > 0 && regionH > 0) {
            setClipRect(painter, startX, startY, regionW, regionH);
            for (int tx = startX; tx < startX + regionW; tx += 32) {
                for (int ty = startY; ty < startY + regionH; ty += 32) {
                    drawImageAt(painter, fillImage, tx, ty, 20);
                }
            }
            // Restores the caller's clip so later drawing is not limited to the tiled region.
            setClipRect(painter, clipX, clipY, clipW, clipH);
        }
    }

    /**
     * Transform bit 4 swaps width and height and makes the row stride equal to the new width.
     * Animation2.transformPixels then produces the array to draw; transform 0 draws the input as
     * it is.
     */
    static final void drawTransformed(CanvasPainter painter, int[] pixels, int pixelOffset, int stride, int x, int y, int w, int h, boolean hasAlpha, boolean useFilter, int transform, int opacity, boolean mirror) {
        int[] transformed;
        int drawW;
        int drawH;
        if (transform != 0) {
            if ((transform & 4) != 0) {
                stride = h;
                drawW = h;
                drawH = w;
            } else {
                drawW = w;
                drawH = h;
            }
            transformed = Animation2.transformPixels(pixels, drawW, drawH, transform);
        } else {
            transformed = pixels;
            drawW = w;
            drawH = h;
        }
        // The translation is removed for drawRgb and added into the coordinates instead, so the
        // net position is unchanged. It is restored afterwards so later calls see the original
        // origin.
        int tx = painter.getTranslateX();
        int ty = painter.getTranslateY();
        painter.translate(-tx, -ty);
        painter.drawRgb(transformed, pixelOffset, stride, x + tx, y + ty, drawW, drawH, hasAlpha);
        painter.translate(tx, ty);
    }

    /**
     * Switches to resource streams and, only for a path different from the one loaded, reads the
     * header. The header holds the entry count, the chunk count and each chunk's first entry
     * index, all little-endian 16-bit, followed by chunk 0's offset table. Example: count 10 with
     * chunk starts 0 and 6 puts entries 0 to 5 in the base file and 6 to 9 in the file named path
     * + ".1". Passing the same path again keeps the open stream and tables.
     */
    static final void loadResource(String path) {
        dataSource = 1;
        if (resourcePath == null || path == null || path.compareTo(resourcePath) != 0) {
            // Closing first resets dataPos to 0, so it counts from the start of the new stream.
            closeChunk();
            resourcePath = path;
            dataBuffer = null;
            dataOffset = 0;
            dataStream = openResource(resourcePath);
            resourceSize = (short) readUnsignedShort();
            chunkOffsets = new short[chunkCount = (short) readUnsignedShort()];
            for (int i = 0; i < chunkCount; i++) {
                chunkOffsets[i] = (short) readUnsignedShort();
            }
            chunkIndex = 0;
            loadChunkTable();
        }
    }

    /**
     * Returns null for a data source other than 1 or 3.
     */
    static InputStream openResource(String path) {
        InputStream stream = null;
        if (dataSource == 3) {
            stream = new ByteArrayInputStream(dataBuffer, dataOffset, dataBuffer.length - dataOffset);
        } else if (dataSource == 1) {
            "".getClass();
            stream = AppContext.getResourceAsStream(path);
        }
        return stream;
    }

    /**
     * Works on graphics, which drawFrame sets to the frame's painter. Calls made outside a frame
     * use the painter of the last frame.
     */
    static final void setClipRectCurrent(int x, int y, int w, int h) {
        setClipRect(graphics, x, y, w, h);
    }

    static final void intersectClipCurrent(int x, int y, int w, int h) {
        intersectClip(graphics, x, y, w, h);
    }

    static final void drawRectCurrent(int x, int y, int w, int h) {
        drawRectOutline(graphics, x, y, w, h);
    }

    /**
     * Returns the clip X origin of the painter. heightOf, offsetXOf and offsetYOf below return the
     * clip Y, width and height in the same way.
     */
    static final int widthOf(CanvasPainter painter) {
        return painter.getClipX();
    }

    static final void fillRectCurrent(int x, int y, int w, int h) {
        graphics.fillRect(x, y, w, h);
    }

    static final int heightOf(CanvasPainter painter) {
        return painter.getClipY();
    }

    static final int offsetXOf(CanvasPainter painter) {
        return painter.getClipWidth();
    }

    static final int offsetYOf(CanvasPainter painter) {
        return painter.getClipHeight();
    }

    static final boolean isNotNull(CanvasPainter painter) {
        return painter != null;
    }

    /**
     * Reads until len bytes have arrived, then adds len to bytesRead and returns len. An exception
     * ends the loop early, but the full len is still counted.
     */
    private static int readFully(InputStream in, byte[] buf, int off, int len) {
        int totalRead = 0;
        int remaining = len;
        try {
            while (remaining > 0) {
                int n = in.read(buf, totalRead, remaining);
                remaining -= n;
                totalRead += n;
            }
        } catch (Exception e) {
        }
        bytesRead += len;
        return len;
    }

    /**
     * Exceptions from drawImage are swallowed, so a failed draw leaves the canvas as it was.
     */
    static final void drawImageAt(CanvasPainter painter, BitmapWrapper image, int x, int y, int anchor) {
        try {
            painter.drawImage(image, x, y, 20);
        } catch (Exception e) {
        }
    }

    public static final void drawPixels(BitmapWrapper image, int[] buf, int offx, int offy, int x, int y, int w, int h) {
        image.readPixels(buf, offx, offy, x, y, w, h);
    }

    /**
     * The XOR of two values is non-negative exactly when their sign bits match, with zero counting
     * as positive. lineIntersect uses this to pick the rounding direction.
     */
    private static boolean sameSign(long a, long b) {
        return (a ^ b) >= 0;
    }

    // Scales the pixels by the sprite parameters and draws them in horizontal slices
    static final int[] transformImage(CanvasPainter painter, int[] pixels, int x, int y, int w, int h, int transform, boolean hasAlpha, boolean blendAlpha) {
        // Always returns null; drawing happens through drawSlice. Nothing is drawn unless
        // enableTransform has set bit 2048 in renderFlags.
        drawHasAlpha = hasAlpha;
        srcWidth = w;
        srcHeight = h;
        // When any bit of this mask is set, the pixels are transformed up front. Bit 4 of
        // transform swaps width and height first, so the later row arithmetic uses the rotated
        // size.
        if ((renderFlags & 5504) != 0) {
            if ((transform & 4) != 0) {
                srcWidth = h;
                srcHeight = w;
                w = srcWidth;
                h = srcHeight;
            }
            pixels = Animation2.transformPixels(pixels, w, h, transform);
        }
        // Animation2 supplies the scratch buffer that rows are written into; its length fixes how
        // many output rows fit before a flush.
        int[] scaledPixels = Animation2.getRowBuffer(pixels, w, h);
        if ((renderFlags & 2048) != 0) {
            // spriteParams[11][0] forces blending off with 1 or on with 2. Its initial -1 leaves
            // the caller's blendAlpha in effect.
            boolean blend = resolveFlag(blendAlpha, spriteParams[11][0]);
            int scaleX = getClipWidth();
            int scaleY = getClipHeight();
            int alpha = spriteParams[11][2];
            int bufIdx = 0;
            // Bit 0 is cleared here because horizontal mirroring is done below by walking the
            // source backwards, not by transforming pixels.
            int flipTransform = transform & -2;
            if (flipTransform != 0) {
                if ((flipTransform & 4) != 0) {
                    srcWidth = h;
                    srcHeight = w;
                    w = srcWidth;
                    h = srcHeight;
                }
                pixels = Animation2.transformPixels(pixels, w, h, flipTransform);
                scaledPixels = Animation2.getRowBuffer(pixels, w, h);
            }
            // The scaled size is rounded up. w 10 at 150 percent gives exactly 1500/100 = 15,
            // while w 10 at 33 percent gives 3 plus 1 for the remainder, so 4.
            int destW = w * scaleX / 100 + (scaleX * w % 100 != 0 ? 1 : 0);
            int destH = h * scaleY / 100 + (h * scaleY % 100 != 0 ? 1 : 0);
            if (destW > 0 && destH > 0) {
                // Source steps are 8.8 fixed point: w 10 over destW 15 gives 2560/15 = 170, about
                // 0.66 source pixels per output pixel.
                int stepX = (w << 8) / destW;
                int stepY = (h << 8) / destH;
                int screenW = Animation2.screenWidth;
                int screenH = Animation2.screenHeight;
                int clipX;
                int visibleW;
                // Clips to Animation2's screen. A negative x skips -x output columns through
                // clipX, and an axis with no visible pixels left returns without drawing. Example:
                // x -5 with destW 15 leaves visibleW 10, clipX 5 and x 0.
                if (x < 0) {
                    visibleW = destW + x;
                    if (visibleW <= 0) {
                        return null;
                    }
                    clipX = -x;
                    x = 0;
                } else {
                    clipX = 0;
                    visibleW = destW;
                }
                int clipY;
                if (y < 0) {
                    destH += y;
                    if (destH <= 0) {
                        return null;
                    }
                    clipY = -y;
                    y = 0;
                } else {
                    clipY = 0;
                }
                int endX;
                if (x + visibleW > screenW) {
                    visibleW = screenW - x;
                    if (visibleW <= 0) {
                        return null;
                    }
                    endX = clipX + visibleW;
                } else {
                    endX = destW;
                }
                if (y + destH > screenH) {
                    destH = screenH - y;
                    if (destH <= 0) {
                        return null;
                    }
                }
                // Number of whole output rows the scratch buffer holds; zero means not even one
                // row fits, and nothing is drawn.
                int maxRowsPerChunk = scaledPixels.length / visibleW;
                if (maxRowsPerChunk > 0) {
                    // A negative alpha, the initialised default, selects this path. It fills the
                    // buffer from the end and draws chunks from the bottom of the sprite upward.
                    if (alpha < 0) {
                        int chunkSize = maxRowsPerChunk * visibleW;
                        int startXPos;
                        // Without bit 0, sampling starts at the rightmost visible column and moves
                        // left as the buffer fills backwards. With bit 0 it starts from the
                        // mirrored position and moves right, which flips the image.
                        if ((transform & 1) != 0) {
                            startXPos = (destW - endX) * stepX;
                        } else {
                            startXPos = (endX - 1) * stepX;
                            stepX = -stepX;
                        }
                        // The partial chunk goes at the bottom so every later chunk is full. destH
                        // 10 with 4 rows per chunk draws 2 rows at y + 8, then 4 at y + 4, then 4
                        // at y. The loop returns when destH runs out, right after the last flush.
                        int rowsAccum = destH - destH / maxRowsPerChunk * maxRowsPerChunk;
                        if (rowsAccum == 0) {
                            rowsAccum = maxRowsPerChunk;
                        }
                        int outRow = y + destH - rowsAccum;
                        int srcAccum = (destH + clipY) * stepY;
                        int rowsSinceFlush = rowsAccum;
                        int bufIdx2 = rowsAccum * visibleW;
                        while (true) {
                            destH--;
                            if (destH < 0) {
                                return null;
                            }
                            srcAccum -= stepY;
                            // The row index comes from the 8.8 vertical accumulator, is scaled by
                            // w and is shifted back into 8.8, so one accumulator addresses the
                            // whole pixel array.
                            int curX = ((srcAccum >> 8) * w << 8) + startXPos;
                            int col = endX;
                            while (true) {
                                col--;
                                if (col < clipX) {
                                    break;
                                }
                                bufIdx2--;
                                scaledPixels[bufIdx2] = pixels[curX >> 8];
                                curX += stepX;
                            }
                            rowsAccum--;
                            if (rowsAccum == 0) {
                                drawSlice(painter, scaledPixels, 0, visibleW, x, outRow, visibleW, rowsSinceFlush, hasAlpha);
                                outRow -= maxRowsPerChunk;
                                rowsAccum = maxRowsPerChunk;
                                rowsSinceFlush = maxRowsPerChunk;
                                bufIdx2 = chunkSize;
                            }
                        }
                    }
                    int xStart;
                    // With bit 0, sampling starts at the mirrored column and steps backwards
                    // through the source row.
                    if ((transform & 1) != 0) {
                        xStart = (destW - clipX - 1) * stepX;
                        stepX = -stepX;
                    } else {
                        xStart = clipX * stepX;
                    }
                    int remaining;
                    // Three fill modes follow. Opaque rows get the sprite alpha forced onto every
                    // pixel. Color-keyed rows turn RGB 16711935 into a fully transparent 0.
                    // Blended rows scale each pixel's own alpha by the sprite alpha.
                    if (!blend && !hasAlpha) {
                        // The low 8 bits of alpha become the top byte, and 16777215 keeps only the
                        // 24 RGB bits of the source.
                        int opaqueAlpha = (alpha & 255) << 24;
                        int yCur = clipY * stepY;
                        remaining = maxRowsPerChunk;
                        for (int row = 0; row < destH; row++) {
                            int rowAccum = (yCur >> 8) * w;
                            int col = 0;
                            int curX = xStart;
                            while (col < visibleW) {
                                scaledPixels[bufIdx] = pixels[rowAccum + (curX >> 8)] & 16777215 | opaqueAlpha;
                                col++;
                                curX += stepX;
                                bufIdx++;
                            }
                            if (--remaining == 0) {
                                drawSlice(painter, scaledPixels, 0, visibleW, x, y, visibleW, maxRowsPerChunk, true);
                                y += maxRowsPerChunk;
                                bufIdx = 0;
                                remaining = maxRowsPerChunk;
                            }
                            yCur += stepY;
                        }
                    } else if (!blend && hasAlpha) {
                        int opaqueAlpha = (alpha & 255) << 24;
                        int yCur = clipY * stepY;
                        remaining = maxRowsPerChunk;
                        for (int row = 0; row < destH; row++) {
                            int rowAccum = (yCur >> 8) * w;
                            int curX = xStart;
                            int col = 0;
                            while (col < visibleW) {
                                int srcColor = 16777215 & pixels[(curX >> 8) + rowAccum];
                                if (srcColor != 16711935) {
                                    scaledPixels[bufIdx] = srcColor | opaqueAlpha;
                                } else {
                                    scaledPixels[bufIdx] = 0;
                                }
                                col++;
                                curX += stepX;
                                bufIdx++;
                            }
                            remaining--;
                            if (remaining == 0) {
                                drawSlice(painter, scaledPixels, 0, visibleW, x, y, visibleW, maxRowsPerChunk, true);
                                y += maxRowsPerChunk;
                                bufIdx = 0;
                                remaining = maxRowsPerChunk;
                            }
                            yCur += stepY;
                        }
                    } else {
                        int yCur = clipY * stepY;
                        remaining = maxRowsPerChunk;
                        for (int row = 0; row < destH; row++) {
                            int rowAccum = (yCur >> 8) * w;
                            int col = 0;
                            int curX = xStart;
                            while (col < visibleW) {
                                int idx = rowAccum + (curX >> 8);
                                // Source alpha 255 with sprite alpha 128 gives 255 * 128 >> 8 =
                                // 127.
                                int alphaMask = ((pixels[idx] >>> 24) * alpha >> 8 & 255) << 24;
                                scaledPixels[bufIdx] = pixels[idx] & 16777215 | alphaMask;
                                col++;
                                curX += stepX;
                                bufIdx++;
                            }
                            if (--remaining == 0) {
                                drawSlice(painter, scaledPixels, 0, visibleW, x, y, visibleW, maxRowsPerChunk, true);
                                y += maxRowsPerChunk;
                                bufIdx = 0;
                                remaining = maxRowsPerChunk;
                            }
                            yCur += stepY;
                        }
                    }
                    // Flushes the rows left in the buffer after the last full chunk;
                    // maxRowsPerChunk - remaining is how many were written.
                    if (remaining != maxRowsPerChunk) {
                        drawSlice(painter, scaledPixels, 0, visibleW, x, y, visibleW, maxRowsPerChunk - remaining, true);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Converts degrees to 256 units per turn: 90 gives 23040/360 = 64. Fractions are truncated, so
     * 1 degree gives 0.
     */
    static final int degToFixed(int deg) {
        return (deg << 8) / 360;
    }

    /**
     * Inverse of degToFixed: 64 gives 23040 >> 8 = 90.
     */
    static final int fixedToDeg(int fixedDeg) {
        return (fixedDeg * 360) >> 8;
    }

    /**
     * Computed as the sine of the complementary angle, 64 units minus the angle.
     */
    static final int cosFixed(int angle) {
        return sinFixed(angle90 - angle);
    }

    /**
     * Binary search over [lo, hi] that moves lo up while the target is above tanFixed(mid). It
     * then returns lo when the target is below tanFixed(hi), and hi otherwise.
     */
    private static int searchAngle(int lo, int hi, int tanTarget) {
        while (lo + 1 < hi) {
            int mid = (lo + hi) >> 1;
            if (tanTarget > tanFixed(mid)) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        return tanTarget < tanFixed(hi) ? lo : hi;
    }

    /**
     * Returns cosFixed * 256 / sinFixed, or Integer.MAX_VALUE where sinFixed is 0 so no division
     * by zero happens.
     */
    private static int tanFixed(int angle) {
        int sinVal = sinFixed(angle);
        return sinVal == 0 ? Integer.MAX_VALUE : (cosFixed(angle) << 8) / sinVal;
    }

    /**
     * Returns the angle of the vector (x, y) in 256 units per turn. The smaller coordinate
     * magnitude is divided by the larger to index angleTable (0 to 256), and the octant decides
     * how that angle is offset from 0, 64, 128, 192 or 256. Example: x 10, y 5 reads
     * angleTable[128]; x 10, y 20 gives 64 - angleTable[128]. The zero vector gives 0.
     */
    static int atan2Fixed(int x, int y) {
        if (angleTable == null) {
            angleTable = new int[257];
            // One search per ratio from 1 to 256, each within the first quadrant of 0 to 64 units.
            for (int i = 0; i < 257; i++) {
                if (i > 0) {
                    angleTable[i] = searchAngle(0, angle90, (i << 8) / 256);
                } else if (i == 0) {
                    angleTable[i] = 0;
                } else {
                    angleTable[i] = searchAngle(angle270, angle360, (i << 8) / 256);
                }
            }
        }
        int result = 0;
        // With x 0 there is no ratio: the angle is 64 above the axis, 192 below it, and 0 at the
        // origin.
        if (x == 0) {
            if (y > 0) {
                result = angle90;
            } else if (y != 0) {
                result = angle270;
            }
        } else if (x > 0) {
            if (y >= 0) {
                if (x >= y) {
                    result = angleTable[(y << 8) / x];
                } else {
                    result = angle90 - angleTable[(x << 8) / y];
                }
            } else if (x >= (-y)) {
                result = angle360 - angleTable[((-y) << 8) / x];
            } else {
                result = angle270 + angleTable[(x << 8) / (-y)];
            }
        } else if (y >= 0) {
            if ((-x) >= y) {
                result = angle180 - angleTable[(y << 8) / (-x)];
            } else {
                result = angle90 + angleTable[((-x) << 8) / y];
            }
        } else if ((-x) >= (-y)) {
            result = angle180 + angleTable[((-y) << 8) / (-x)];
        } else {
            result = angle270 - angleTable[((-x) << 8) / (-y)];
        }
        return result;
    }

    /**
     * Takes the magnitude of the angle, wraps it to 0..255 with the mask and folds it into
     * sineTable's 0..64 range by quadrant. The result is negated for angles above 64 and up to
     * 192. Example: 300 wraps to 44 and returns sineTable[44].
     */
    static int sinFixed(int angle) {
        int absAngle = angle < 0 ? -angle : angle;
        int angleInRange = absAngle & (angle360 - 1);
        if (angleInRange <= angle90) {
            return sineTable[angleInRange];
        }
        if (angleInRange < angle180) {
            return -sineTable[angle180 - angleInRange];
        }
        if (angleInRange <= angle270) {
            return -sineTable[angleInRange - angle180];
        }
        return sineTable[angle360 - angleInRange];
    }

    /**
     * Builds an opaque ARGB color; each channel must be 0 to 255 or it spills into its neighbour.
     */
    private static void setRgb(int r, int g, int b) {
        graphics.setColor(-16777216 | (r << 16) | (g << 8) | b);
    }

    static final void setSpriteParam(int group, int param, int value) {
        spriteParams[11][param] = value;
    }

    static final int getSpriteParam(int group, int param) {
        return spriteParams[11][param];
    }

    /**
     * Reads one serialized array. The header's low 3 bits choose the type, bit 3 selects a 16-bit
     * length instead of an 8-bit one, and the high nibble gives the stored width of each value.
     * Example: header 18 has width 1, type 2 and an 8-bit length, so it reads an int array filled
     * from sign-extended shorts. Any exception returns null for the whole object.
     */
    private static Object readObject(InputStream in) {
        Object result;
        try {
            int header = readByte(in);
            int sizeType = header >> 4;
            int elemType = header & 7;
            int length;
            if ((header & 8) != 0) {
                length = readShort(in);
            } else {
                length = readByte(in);
            }
            switch (elemType) {
                case 0:
                    result = new byte[length];
                    for (int i = 0; i < length; i++) {
                        ((byte[]) result)[i] = (byte) readByte(in);
                    }
                    break;
                case 1:
                    result = new short[length];
                    if (sizeType == 0) {
                        for (int i = 0; i < length; i++) {
                            ((short[]) result)[i] = (byte) readByte(in);
                        }
                    } else {
                        for (int i = 0; i < length; i++) {
                            ((short[]) result)[i] = (short) readShort(in);
                        }
                    }
                    break;
                case 2:
                    result = new int[length];
                    if (sizeType == 0) {
                        for (int i = 0; i < length; i++) {
                            ((int[]) result)[i] = (byte) readByte(in);
                        }
                    } else if (sizeType == 1) {
                        for (int i = 0; i < length; i++) {
                            ((int[]) result)[i] = (short) readShort(in);
                        }
                    } else {
                        for (int i = 0; i < length; i++) {
                            ((int[]) result)[i] = readInt(in);
                        }
                    }
                    break;
                // Types 3 and above are nested. type & 3 picks byte, short or int leaves, width 2
                // makes a two-dimensional array and other widths a three-dimensional one. Each
                // element is read recursively with its own header.
                default:
                    Object[] arr = null;
                    switch (elemType & 3) {
                        case 0:
                            if (sizeType == 2) {
                                arr = new byte[length][];
                            } else {
                                arr = new byte[length][][];
                            }
                            break;
                        case 1:
                            if (sizeType == 2) {
                                arr = new short[length][];
                            } else {
                                arr = new short[length][][];
                            }
                            break;
                        default:
                            if (sizeType == 2) {
                                arr = new int[length][];
                            } else {
                                arr = new int[length][][];
                            }
                            break;
                    }
                    for (int i = 0; i < length; i++) {
                        arr[i] = readObject(in);
                    }
                    result = arr;
                    break;
            }
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    // Returns 1 and stores the crossing point in hitX/hitY, 0 if the segments miss, -1 if they are parallel
    static int lineIntersect(int ax, int ay, int bx, int by, int cx, int cy, int dx, int dy) {
        // Bounding boxes are rejected first, one axis at a time. The first segment's x range is
        // ordered by swapping bx with ax and then compared against the second segment's range. The
        // bx and by overwrites serve only these tests, because the deltas were taken before them.
        long abx = bx - ax;
        long cdx = cx - dx;
        int minX;
        if (abx < 0) {
            minX = bx;
            bx = ax;
        } else {
            minX = ax;
        }
        if (cdx > 0) {
            if (bx < dx || cx < minX) {
                return 0;
            }
        } else if (bx < cx || dx < minX) {
            return 0;
        }
        long aby = by - ay;
        long cdy = cy - dy;
        int minY;
        if (aby < 0) {
            minY = by;
            by = ay;
        } else {
            minY = ay;
        }
        if (cdy > 0) {
            if (by < dy || cy < minY) {
                return 0;
            }
        } else if (by < cy || dy < minY) {
            return 0;
        }
        // u and v are the parameter numerators on each segment, scaled by denom. Both must lie
        // between 0 and denom, taking denom's sign into account, for the segments to touch.
        long acx = ax - cx;
        long acy = ay - cy;
        long u = cdy * acx - cdx * acy;
        long denom = cdx * aby - cdy * abx;
        if (denom > 0) {
            if (u < 0 || u > denom) {
                return 0;
            }
        } else if (u > 0 || u < denom) {
            return 0;
        }
        long v = abx * acy - acx * aby;
        if (denom > 0) {
            if (v < 0 || v > denom) {
                return 0;
            }
        } else if (v > 0 || v < denom) {
            return 0;
        }
        // Reached with denom 0 only when u and v are also 0, which happens for collinear segments
        // whose boxes overlap.
        if (denom == 0) {
            return -1;
        }
        // Rounded division: half of denom is added with the numerator's sign. Example: abx 10, u
        // 2, denom 3 gives (20 + 1) / 3 = 7, so hitX = ax + 7 where the exact value is 6.67.
        long xNum = abx * u;
        long xRound = sameSign(xNum, denom) ? denom >> 1 : -denom >> 1;
        hitX = (int) ((xRound + xNum) / denom + ax);
        long yNum = u * aby;
        long yRound = sameSign(yNum, denom) ? denom >> 1 : -denom >> 1;
        hitY = (int) ((yRound + yNum) / denom + ay);
        return 1;
    }

    static final void drawPixelsClipped(CanvasPainter painter, int[] pixels, int offset, int stride, int x, int y, int w, int h, boolean hasAlpha) {
        drawPixelsFull(painter, pixels, offset, stride, x, y, w, h, hasAlpha, true, 0);
    }

    /**
     * Replaces any existing mapping for sourceCode in the chosen table.
     */
    public static void mapKey(boolean isAltKey, int sourceCode, int targetCode) {
        Integer key = new Integer(sourceCode);
        Hashtable map = isAltKey ? altKeyCodeMap : keyCodeMap;
        if (((Integer) map.get(key)) != null) {
            map.remove(key);
        }
        map.put(key, new Integer(targetCode));
    }

    /**
     * Reads the image's pixels into Animation2's shared buffer with stride w, then scales and
     * draws them. The buffer must hold at least w * h ints.
     */
    static final int[] drawImageTransformed(CanvasPainter painter, BitmapWrapper image, int x, int y, int w, int h, int transform, boolean hasAlpha, boolean blendAlpha) {
        int[] pixels = Animation2.getPixelBuffer(null);
        drawPixels(image, pixels, 0, w, 0, 0, w, h);
        return transformImage(painter, pixels, x, y, w, h, transform, hasAlpha, blendAlpha);
    }

    static final BitmapWrapper createImage(int[] pixels, int w, int h, boolean hasAlpha) {
        return BitmapWrapper.createFromPixels(pixels, w, h, hasAlpha);
    }

    /**
     * Slices always come from the start of the scratch buffer, because transformImage refills it
     * from index 0 after each flush.
     */
    private static final void drawSlice(CanvasPainter painter, int[] pixels, int offset, int stride, int x, int y, int w, int h, boolean hasAlpha) {
        drawPixelsClipped(painter, pixels, 0, stride, x, y, w, h, hasAlpha);
    }

    static final void drawPixelsFull(CanvasPainter painter, int[] pixels, int pixelOffset, int stride, int x, int y, int w, int h, boolean hasAlpha, boolean useFilter, int anchor) {
        drawTransformed(painter, pixels, pixelOffset, stride, x, y, w, h, hasAlpha, useFilter, anchor, -1, true);
    }

    /**
     * 1 forces false, 2 forces true, and any other value keeps defaultVal.
     */
    private static final boolean resolveFlag(boolean defaultVal, int flagValue) {
        if (flagValue == 1) {
            return false;
        }
        return flagValue == 2 ? true : defaultVal;
    }

    /**
     * When max > min the result lies in [min, max): min 3, max 7 gives 3 + r % 4, so 3 to 6. Equal
     * bounds return that value without drawing a random number.
     */
    static int randomInRange(int min, int max) {
        if (max != min) {
            int r = random.nextInt();
            if (r < 0) {
                r = -r;
            }
            max = min + (r % (max - min));
        }
        return max;
    }

    /**
     * Counts only bytes actually read; at end of stream it returns -1 without counting.
     */
    private static int readByte(InputStream in) throws IOException {
        int value = in.read();
        if (value >= 0) {
            bytesRead++;
        }
        return value;
    }

    /**
     * Two bytes, low byte first.
     */
    private static int readShort(InputStream in) throws IOException {
        return (readByte(in) & 255) | ((readByte(in) & 255) << 8);
    }

    /**
     * Fills the rectangle with a gradient from colorA to colorB drawn as one-pixel lines, with
     * channels in 16.16 fixed point. Mode 4 draws columns right to left, 8 left to right, 16 rows
     * bottom to top and 32 top to bottom; other modes draw nothing. Example: w 5 with red 0 to 200
     * in mode 8 steps by 50, giving 0, 50, 100, 150 and 200. The step divides by the span minus
     * one, so that value must not be zero.
     */
    public static void drawLine(int x, int y, int w, int h, int colorA, int colorB, int mode) {
        int rA = (colorA >> 16) & 255;
        int gA = (colorA >> 8) & 255;
        int bA = colorA & 255;
        int dr = ((colorB >> 16) & 255) - rA;
        int dg = ((colorB >> 8) & 255) - gA;
        int db = (colorB & 255) - bA;
        int right = x + w - 1;
        int bottom = y + h - 1;
        int pr = rA << 16;
        int pg = gA << 16;
        int pb = bA << 16;
        if (mode == 4) {
            int step = right - x;
            int stepR = (dr << 16) / step;
            int stepG = (dg << 16) / step;
            int stepB = (db << 16) / step;
            for (; right >= x; right--) {
                setRgb(pr >> 16, pg >> 16, pb >> 16);
                graphics.drawLine(right, y, right, bottom);
                pr += stepR;
                pg += stepG;
                pb += stepB;
            }
        } else if (mode == 8) {
            int step = right - x;
            int stepR = (dr << 16) / step;
            int stepG = (dg << 16) / step;
            int stepB = (db << 16) / step;
            for (; x <= right; x++) {
                setRgb(pr >> 16, pg >> 16, pb >> 16);
                graphics.drawLine(x, y, x, bottom);
                pr += stepR;
                pg += stepG;
                pb += stepB;
            }
        } else if (mode == 16) {
            int step = bottom - y;
            int stepR = (dr << 16) / step;
            int stepG = (dg << 16) / step;
            int stepB = (db << 16) / step;
            for (; bottom >= y; bottom--) {
                setRgb(pr >> 16, pg >> 16, pb >> 16);
                graphics.drawLine(x, bottom, right, bottom);
                pr += stepR;
                pg += stepG;
                pb += stepB;
            }
        } else if (mode == 32) {
            int step = bottom - y;
            int stepR = (dr << 16) / step;
            int stepG = (dg << 16) / step;
            int stepB = (db << 16) / step;
            for (; y <= bottom; y++) {
                setRgb(pr >> 16, pg >> 16, pb >> 16);
                graphics.drawLine(x, y, right, y);
                pr += stepR;
                pg += stepG;
                pb += stepB;
            }
        }
    }

    /**
     * String i spans offsets i and i + 1. While uncached, an empty span gives null, UTF-8 goes
     * through decodeUtf8 and other encodings through the String constructor. A failed decode or a
     * bad index also gives null.
     */
    static String getString(int index) {
        String result;
        if (stringCache != null) {
            result = stringCache[index];
        } else {
            result = null;
            try {
                int len = stringOffsets[index + 1] - stringOffsets[index];
                if (len == 0) {
                    result = null;
                } else if (encoding.equals("UTF-8")) {
                    result = decodeUtf8(stringData, stringOffsets[index], len);
                } else {
                    result = new String(stringData, stringOffsets[index], len, encoding);
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Little-endian 32-bit value, low byte first.
     */
    private static int readInt(InputStream in) throws IOException {
        return (readByte(in) & 255) | ((readByte(in) & 255) << 8) | ((readByte(in) & 255) << 16) | ((readByte(in) & 255) << 24);
    }

    /**
     * Layout: a 32-bit count, then count end offsets (start offset 0 is implied in slot 0), then
     * the text bytes, whose total is the last offset. Returns the memory taken: the data length
     * plus 4 bytes per offset slot, so count 3 adds 16.
     */
    static int loadStringTable(InputStream in) {
        try {
            stringOffsets = new int[(stringCount = readInt(in)) + 1];
            for (int i = 1; i < stringCount + 1; i++) {
                stringOffsets[i] = readInt(in);
            }
            stringData = new byte[stringOffsets[stringCount]];
            readFully(in, stringData, 0, stringData.length);
        } catch (Exception e) {
        }
        return stringData.length + ((stringCount + 1) << 2);
    }

    /**
     * Codes found in neither table, and any code while keyCodeMap is unset, map to index 0.
     */
    private static byte keyToIndex(int keyCode) {
        Integer key = new Integer(keyCode);
        Hashtable map = keyCodeMap;
        if (map == null) {
            return 0;
        }
        Integer mapped = (Integer) map.get(key);
        if (mapped != null) {
            return mapped.byteValue();
        }
        mapped = (Integer) altKeyCodeMap.get(key);
        if (mapped != null) {
            return mapped.byteValue();
        }
        return 0;
    }

    public static boolean isKeyDown(int keyIndex) {
        return keyStatesCurrent[keyIndex] > 0;
    }

    /**
     * True only during the first frame of a press, while the snapshot still holds 1.
     */
    public static boolean isKeyPressed(int keyIndex) {
        return keyStatesCurrent[keyIndex] == 1;
    }

    static final int absInt(int value) {
        return value < 0 ? -value : value;
    }

    // Positions the data stream at the given entry and returns the entry size
    static int openEntry(int index) {
        // Walks back to the last chunk whose first entry index is not above index; with starts 0
        // and 6, index 7 selects chunk 1.
        int chunk;
        for (chunk = chunkCount - 1; chunk >= 0 && chunkOffsets[chunk] > index; chunk--) {
        }
        if (chunkIndex != chunk) {
            chunkIndex = chunk;
            closeChunk();
            // Chunk 0's offset table follows the file header, so it is reloaded through
            // loadResource with resourcePath cleared to force the header to be reread. Other
            // chunks start directly with their table.
            if (chunkIndex == 0) {
                String path = resourcePath;
                resourcePath = null;
                loadResource(path);
            } else {
                dataStream = openResource(new StringBuffer().append(resourcePath).append(".").append(chunkIndex).toString());
                loadChunkTable();
            }
        } else if (dataStream == null) {
            if (chunkIndex == 0) {
                String path = resourcePath;
                resourcePath = null;
                loadResource(path);
            } else {
                dataStream = openResource(new StringBuffer().append(resourcePath).append(".").append(chunkIndex).toString());
            }
        }
        int entry = index - chunkOffsets[chunkIndex];
        int offset = entryOffsets[entry];
        int size = entryOffsets[entry + 1] - entryOffsets[entry];
        // Streams only move forward. A target behind dataPos means reopening from the start and
        // skipping the absolute offset; otherwise only the gap is skipped. Example: dataPos 40 and
        // offset 100 skip 60 bytes.
        if (dataPos != offset) {
            if (dataPos > offset) {
                closeStream();
                if (chunkIndex == 0) {
                    dataStream = openResource(resourcePath);
                } else {
                    dataStream = openResource(new StringBuffer().append(resourcePath).append(".").append(chunkIndex).toString());
                }
            } else {
                offset -= dataPos;
            }
            skipBytes(offset);
        }
        dirty = false;
        // The entry's first byte goes to lastByte, so the size returned excludes it: offsets 20
        // and 30 give size 10, lastByte is read, and 9 is returned.
        if (size > 0) {
            lastByte = readUnsignedByte() & 255;
            size--;
        }
        return size;
    }

    /**
     * Allocates room for the rest of the entry after its first byte and reads it fully.
     */
    static final byte[] loadEntryBytes(int index) {
        byte[] data = new byte[openEntry(index)];
        readBytes(data, 0, data.length);
        return data;
    }

    /**
     * A byte-array source advances dataPos up front and uses skip. Other sources read through a
     * 256-byte scratch buffer, so readBytes keeps dataPos in step. Example: 600 bytes are read as
     * 256, 256 and 88.
     */
    private static void skipBytes(int count) {
        if (count != 0) {
            if (dataSource == 3) {
                dataPos += count;
                while (count > 0) {
                    long remaining = count;
                    try {
                        count = (int) (remaining - dataStream.skip(count));
                    } catch (Exception e) {
                        return;
                    }
                }
                return;
            }
            if (skipBuffer == null) {
                skipBuffer = new byte[256];
            }
            for (; count > 256; count -= 256) {
                readBytes(skipBuffer, 0, 256);
            }
            if (count > 0) {
                readBytes(skipBuffer, 0, count);
            }
        }
    }

    /**
     * readObject reads dataStream directly, so bytesRead is zeroed before and added to dataPos
     * after, keeping the position right for the next openEntry.
     */
    static final Object loadEntryObject(int index) {
        openEntry(index);
        bytesRead = 0;
        Object result = readObject(dataStream);
        dataPos += bytesRead;
        return result;
    }

    /**
     * Indices past the table give an empty string, as does a decoding failure.
     */
    static String getTextAt(int index) {
        int byteCount = textTable.length;
        if (index >= byteCount) {
            return "";
        }
        String result = "";
        try {
            result = new String(textTable[index], "UTF-8");
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Rebuilds only when the color changes or no image exists yet. The 1024 pixels (32 by 32) are
     * written into Animation2.pixelBuffer when it exists, overwriting its start, or into a new
     * array otherwise.
     */
    public static void setFillColor(int color) {
        if (color != fillColor || fillImage == null) {
            fillColor = color;
            fillPixels = Animation2.pixelBuffer;
            if (fillPixels == null) {
                fillPixels = new int[1024];
            }
            for (int i = 1024; i > 0;) {
                fillPixels[--i] = color;
            }
            fillImage = createImage(fillPixels, 32, 32, true);
        }
    }

    /**
     * Sets the bit that transformImage requires before it draws anything.
     */
    static final void enableTransform(int param) {
        renderFlags |= 2048;
    }

    /**
     * bit is a position: testRenderFlag(11) checks the 2048 bit.
     */
    static final boolean testRenderFlag(int bit) {
        return (renderFlags & (1 << bit)) != 0;
    }

    /**
     * Gives the uniform scale and both axis scales the same value; 100 makes getClipWidth and
     * getClipHeight return 100.
     */
    static final void resetTransforms(int param) {
        setSpriteParam(11, 1, param);
        setSpriteParam(11, 3, param);
        setSpriteParam(11, 4, param);
    }

    /**
     * Same contract as readFully, but on dataStream: dataPos always advances by len, and len is
     * returned even when an exception ends the reads early.
     */
    static int readBytes(byte[] buf, int off, int len) {
        int totalRead = 0;
        int remaining = len;
        try {
            while (remaining > 0) {
                int n = dataStream.read(buf, totalRead, remaining);
                remaining -= n;
                totalRead += n;
            }
        } catch (Exception e) {
        }
        dataPos += len;
        return len;
    }

    public static final BitmapWrapper createBitmap(byte[] data, int offset, int length) {
        return BitmapWrapper.decodeBytes(data, 0, length);
    }

    /**
     * Decodes one-, two- and three-byte UTF-8 sequences; a byte that starts no valid sequence
     * turns the whole result into an empty string. chars is sized by the byte count, which every
     * decoded string fits. Example: bytes 195 and 169 give (3 << 6) | 41 = 233.
     */
    private static String decodeUtf8(byte[] data, int offset, int length) {
        char[] chars = new char[length];
        int pos = 0;
        int end = offset + length;
        while (offset < end) {
            if ((data[offset] & 128) == 0) {
                chars[pos] = (char) data[offset];
                offset++;
                pos++;
            } else if ((data[offset] & 224) == 224
                    && offset + 2 < end
                    && (data[offset + 1] & 192) == 128
                    && (data[offset + 2] & 192) == 128) {
                chars[pos] = (char) (((data[offset] & 15) << 12) | ((data[offset + 1] & 63) << 6) | (data[offset + 2] & 63));
                offset += 3;
                pos++;
            } else {
                if ((data[offset] & 192) != 192 || offset + 1 >= end || (data[offset + 1] & 192) != 128) {
                    return "";
                }
                chars[pos] = (char) (((data[offset] & 31) << 6) | (data[offset + 1] & 63));
                offset += 2;
                pos++;
            }
        }
        return new String(chars, 0, pos);
    }

    static final void drawPolygon(int x, int y, int w, int h, int startAngle, int arcAngle) {
        graphics.fillArc(x, y, w, h, startAngle, arcAngle);
    }

    /**
     * Attaches this canvas as the platform's game view only when it is not already the current
     * one.
     */
    private void registerListener() {
        if (platform != null && ClassicControls.getGameView() != this) {
            platform.setGameView((Screen) this);
        }
    }

    /**
     * Makes the next initOnce repeat setup, and makes run() shut the game down if it sees this
     * state first.
     */
    protected static final void resetState() {
        state = -1;
    }

    /**
     * Clears both the raw counters and the frame snapshot, so neither a held key nor a pending
     * release survives. Does nothing before initOnce allocates the arrays.
     */
    public static void clearKeys() {
        if (keyStatesCurrent != null && keyStates != null) {
            for (int i = 0; i < keyCount; i++) {
                keyStatesCurrent[i] = 0;
                keyStates[i] = 0;
            }
        }
    }

    /**
     * Highest index of a key held in the current snapshot, or -1 if none.
     */
    public static int findLastKey() {
        for (int i = keyCount; --i >= 0;) {
            if (keyStatesCurrent[i] > 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The current chunk's entry count is the gap to the next chunk's start, or to resourceSize for
     * the last chunk. One more 32-bit little-endian offset than there are entries is read, to
     * close the final span.
     */
    private static void loadChunkTable() {
        int size;
        if (chunkIndex == chunkCount - 1) {
            size = resourceSize - chunkOffsets[chunkIndex];
        } else {
            size = chunkOffsets[chunkIndex + 1] - chunkOffsets[chunkIndex];
        }
        entryOffsets = new int[size + 1];
        for (int i = 0; i < size + 1; i++) {
            entryOffsets[i] = (readUnsignedByte() & 255)
                    | ((readUnsignedByte() & 255) << 8)
                    | ((readUnsignedByte() & 255) << 16)
                    | ((readUnsignedByte() & 255) << 24);
        }
    }

    /**
     * For a byte-array source the buffer is dropped as well.
     */
    static final void closeChunk() {
        closeStream();
        if (dataSource == 3) {
            dataBuffer = null;
        }
    }

    /**
     * dataPos is reset even when no stream was open, so positions always count from the next
     * opened stream.
     */
    private static final void closeStream() {
        if (dataStream != null) {
            try {
                dataStream.close();
            } catch (Exception e) {
            }
            dataStream = null;
        }
        dataPos = 0;
    }

    /**
     * Returns -1 at end of stream, or 0 after an exception, and counts the byte either way.
     */
    static int readUnsignedByte() {
        int value = 0;
        try {
            value = dataStream.read();
        } catch (Exception e) {
        }
        dataPos++;
        return value;
    }

    private static int readUnsignedShort() {
        return (readUnsignedByte() & 255) | ((readUnsignedByte() & 255) << 8);
    }

    static final int getScreenWidth() {
        return screenWidth5;
    }

    static final int getScreenHeight() {
        return screenHeight5;
    }

    /**
     * getString is called for every index before stringCache is assigned, because getString would
     * otherwise read the still-empty cache. The raw arrays are dropped afterwards.
     */
    static void cacheStrings() {
        String[] cache = new String[stringCount];
        for (int i = 0; i < stringCount; i++) {
            cache[i] = getString(i);
        }
        stringCache = cache;
        stringOffsets = null;
        stringData = null;
    }

    /**
     * Also resets stringCount, so a later cacheStrings builds an empty cache until a new table is
     * loaded.
     */
    static void clearStringCache() {
        if (stringCache != null) {
            for (int i = 0; i < stringCount; i++) {
                stringCache[i] = null;
            }
            stringCache = null;
        }
        stringOffsets = null;
        stringData = null;
        stringCount = 0;
    }

    /**
     * Resets the render flags, sets all scales to 100 percent, leaves blending to the caller (-1)
     * and sets alpha to -1, which selects transformImage's backward-filled path. Must run before
     * any sprite parameter access, since spriteParams is null until then.
     */
    static final void initRenderState() {
        renderFlags = 0;
        clipOffset = 0;
        clipWidth = screenWidth5;
        clipHeight = screenHeight5;
        spriteParams = new int[14][];
        spriteParams[11] = new int[5];
        switch (11) {
            case 11:
                spriteParams[11][1] = 100;
                spriteParams[11][2] = -1;
                spriteParams[11][0] = -1;
                spriteParams[11][3] = 100;
                spriteParams[11][4] = 100;
                break;
            default:
                break;
        }
        frameCounter = 0;
        clipSet = true;
    }

    /**
     * 15840 and -15841 are bitwise complements, so clearRenderFlags clears exactly the bits
     * reported here.
     */
    static final int getRenderFlagsMasked() {
        return renderFlags & 15840;
    }

    static final void clearRenderFlags() {
        renderFlags &= -15841;
    }

    /**
     * A uniform scale other than 100 applies to both axes; otherwise the per-axis value is used.
     * Example: [1] 100 with [3] 150 returns 150, while [1] 50 returns 50.
     */
    static final int getClipWidth() {
        int w = getSpriteParam(11, 1);
        if (w == 100) {
            w = getSpriteParam(11, 3);
        }
        return w;
    }

    static final int getClipHeight() {
        int h = getSpriteParam(11, 1);
        if (h == 100) {
            h = getSpriteParam(11, 4);
        }
        return h;
    }

    static final void drawTextured(int vx, int vy, int bx, int by, int u, int v) {
        graphics.strokeArc(vx, vy, bx, by, u, v);
    }

    static final void drawTexturedAlt(int x1, int y1, int x2, int y2, int x3, int y3) {
        graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    static final void drawCircle(CanvasPainter painter, int x, int y, int w, int h) {
        painter.intersectClip(x, y, w, h);
    }

    /**
     * Touch input is ignored.
     */
    @Override
    protected final void onTouchUp(int touchX, int touchY) {
    }

    @Override
    protected final void onTouchDown(int touchX, int touchY) {
    }

    @Override
    protected final void onTouchMove(int touchX, int touchY) {
    }

    /**
     * Runs its setup only while state is negative. It fixes the screen at 240 by 320, allocates
     * both key arrays, reseeds the random generator from the clock and schedules run() through the
     * platform callback. drawFrame indexes the key arrays, so this must come before the first
     * frame.
     */
    protected void initOnce() {
        if (state < 0) {
            screenWidth5 = 240;
            screenHeight5 = 320;
            keyStatesCurrent = new byte[keyCount];
            keyStates = new byte[keyCount];
            long now = System.currentTimeMillis();
            if (random == null) {
                random = new Random(now);
            } else {
                random.setSeed(now);
            }
            state = 0;
            if (platform != null) {
                ClassicControls.setCallback((Runnable) this);
            }
        }
    }

    @Override
    protected final void onKeyDown(int keyCode) {
        // Starts only a key not already counted as held. A pending release (negative) is reset to
        // 0 and then counted to 1, so a quick re-press still shows as a fresh press.
        byte keyIndex = keyToIndex(keyCode);
        if (keyStates != null && keyStates[keyIndex] <= 0) {
            if (keyStates[keyIndex] < 0) {
                keyStates[keyIndex] = 0;
            }
            if (keyStates[keyIndex] < 126) {
                keyStates[keyIndex]++;
            }
        }
    }

    @Override
    protected final void onKeyUp(int keyCode) {
        byte keyIndex = keyToIndex(keyCode);
        // Negating keeps how long the key was held while marking the release for the next frame.
        if (keyStates != null && keyStates[keyIndex] > 0) {
            keyStates[keyIndex] = (byte) (-keyStates[keyIndex]);
        }
    }

    @Override
    public final void onFocusLost() {
        onPause();
    }

    @Override
    public final void onFocusGained() {
        onResume();
    }

    /**
     * Skips the frame while paused, while another frame is running, or before run() has first
     * cleared inTick. The steps run in order: snapshot the keys, advance the counters, apply
     * pauseTicks with the previous frame's delta, measure the new delta, then call runFrame with
     * graphics set to the painter.
     */
    @Override
    public final void drawFrame(CanvasPainter painter) {
        currentGraphics = painter;
        if (!paused && !inTick) {
            inTick = true;
            lastKeyIndex = -1;
            for (int i = 0; i < keyCount; i++) {
                keyStatesCurrent[i] = keyStates[i];
                if (keyStates[i] != 0) {
                    lastKeyIndex = i;
                    // A release becomes 0, and a held key counts up to 126 so the byte cannot
                    // overflow. keyPressTime records the frame time when the count was 1. Indices
                    // 18 and above are negated right after counting, so they read as pressed for
                    // one frame even when held.
                    if (keyStates[i] < 0) {
                        keyStates[i] = 0;
                    } else if (keyStates[i] < 126) {
                        if (keyStates[i] == 1) {
                            keyPressTime = currentTime;
                        }
                        keyStates[i]++;
                        if (i >= 18) {
                            keyStates[i] = (byte) (-keyStates[i]);
                        }
                    }
                }
            }
            if (pauseTicks > 0) {
                if (pauseTicks != Integer.MAX_VALUE) {
                    pauseTicks -= frameDelta;
                }
                clearKeys();
            }
            long now = System.currentTimeMillis();
            currentTime = now;
            frameDelta = (int) (now - lastTime);
            if (frameDelta < 0) {
                frameDelta = 0;
            }
            if (frameDelta > 1000) {
                frameDelta = 1000;
            }
            lastTime = currentTime;
            totalTicks += frameDelta;
            tickCount++;
            try {
                prevGraphics = painter;
                graphics = painter;
                runFrame();
            } catch (Exception e) {
                state = -1;
            }
            inTick = false;
            currentGraphics = null;
        }
    }

    abstract void runFrame();

    /**
     * Calls Route.pauseGame once per pause, however many times focus is lost.
     */
    @Override
    protected void onPause() {
        if (!paused) {
            paused = true;
            Route.pauseGame();
        }
    }

    /**
     * Both clocks restart at now, so the paused span does not become one large frameDelta. Keys
     * are cleared so presses made before or during the pause are dropped. A redraw is requested
     * only when no frame is in progress.
     */
    @Override
    protected void onResume() {
        if (paused) {
            long now = System.currentTimeMillis();
            currentTime = now;
            lastTime = now;
            this.nextFrameTime = now;
            paused = false;
            registerListener();
            resumed = true;
            if (!inTick) {
                invalidateView();
            }
            clearKeys();
        }
    }

    /**
     * One scheduling step of the loop: it clears inTick so the next drawFrame may run, requests a
     * redraw, sleeps to pace frames and re-registers itself as the platform callback. While paused
     * it only sleeps 1 ms and re-registers. A negative state or an exception ends the loop,
     * releases the key and text arrays and calls host.notifyDestroyed.
     */
    @Override
    public void run() {
        try {
            inTick = false;
            if (state >= 0) {
                if (!paused) {
                    invalidateView();
                    resumed = false;
                    long now = System.currentTimeMillis();
                    // nextFrameTime is never left ahead of now, so the pause computed below never
                    // exceeds frameIntervalMs.
                    this.nextFrameTime = Math.min(this.nextFrameTime, now);
                    if (sleepMs >= 0) {
                        if (sleepMs == 0) {
                            Thread.yield();
                        } else {
                            Thread.sleep(sleepMs);
                        }
                    } else {
                        // Example: 20 ms since nextFrameTime with a 62 ms interval sleeps 42 ms;
                        // an overrun still sleeps at least 1 ms.
                        Thread.sleep(Math.max(1L, frameIntervalMs - (now - this.nextFrameTime)));
                    }
                    this.nextFrameTime = System.currentTimeMillis();
                } else {
                    this.nextFrameTime = Math.min(this.nextFrameTime, System.currentTimeMillis());
                    Thread.sleep(1L);
                }
                ClassicControls.setCallback((Runnable) this);
                return;
            }
        } catch (Exception e) {
            state = -1;
        }
        keyStatesCurrent = null;
        keyStates = null;
        textTable = null;
        host.notifyDestroyed();
    }

    // State the callers of this class read and write under these names.
    static int frameTime;

    // Lost with the rest of the class and written from their calls: each keeps the signature its
    // callers use and returns a neutral value, as no surviving code fixes more of what it did.
    static int normalizeAngle(int p0) { return 0; }
}
