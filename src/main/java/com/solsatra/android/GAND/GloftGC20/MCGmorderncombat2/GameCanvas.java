/*
 * Runs the static engine layer under a game: frame pacing and key state, reading entries from
 * resource packs (including LZMA-compressed ones and serialized arrays), string tables, 1/256-turn
 * fixed-point trigonometry and software pixel effects. run() performs one tick, sleeps toward a 62
 * ms frame period and hands itself back to ClassicControls.setCallback. drawFrame(CanvasPainter)
 * advances key counters and timing, then calls the subclass drawFrame(), drawing into the
 * offscreen image while a redraw is pending. Pack reading is stateful: loadSource reads the
 * header, openChunk seeks the one shared stream to an entry using streamPosition, and decodeChunk,
 * readObjectAt and loadResource read from that point. cosTable is filled only by loadSourceAt, so
 * it must run before cosineOf, sineOf or atan2Fixed. Effects are selected by bits in effectFlags
 * with settings in effectParams, and applyEffects either draws the result itself or returns a
 * buffer for the caller to draw.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmorderncombat2;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;
import app.obrora.ClassicControls;
import app.obrora.Screen;
import app.obrora.display.Display2;
import app.paging.Archive;
import app.paging.CursorException;

import com.solsatra.android.wrapper.AppContext;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

/**
 * Subclasses supply drawFrame(), which draws one frame into currentGraphics; every field other
 * than lastTickTime is static, so all instances share the pack reader, key arrays and effect
 * state.
 */
public abstract class GameCanvas extends app.obrora.GameCanvas implements Runnable {
    /**
     * Size of the offscreen region that tintRows and applyRowFilter process, set together with
     * regionX and regionY by setRegion.
     */
    static int regionWidth;
    static int regionHeight;
    static int reservedValue;
    /**
     * Total number of entries across all sub-files of the open pack, read from the pack header;
     * readChunkOffsets uses it to size the last sub-file's table.
     */
    private static short packEntryCount;
    /**
     * Adaptive bit probabilities for the LZMA range decoder, allocated per compressed entry by
     * decodeChunk and released when decoding ends.
     */
    private static short[] lzmaProbs;
    /**
     * Cosine values for angles 0..angle90 (0..64), filled from pack entry 0 by loadSourceAt;
     * cosineOf mirrors them over the whole turn.
     */
    private static int[] cosTable;
    private static byte[] skipBuffer;
    /**
     * Start positions of the current sub-file's entries, one more than its entry count, so entry i
     * spans chunkOffsets[i] up to chunkOffsets[i + 1]; the positions share streamPosition's scale.
     */
    private static int[] chunkOffsets;
    private static byte[] stringData;
    /**
     * Copy of keyStates taken at the start of each frame, before the counters advance, so a frame
     * can compare the old state with the new one.
     */
    static byte[] keysPrevious;
    /**
     * Per-slot key counter: positive counts frames held, negative marks a release not yet seen by
     * a frame, 0 is idle; it is null until assigned, and the key handlers do nothing while it is
     * null.
     */
    static byte[] keyStates;
    private static byte[] lzmaInput;
    /**
     * True while drawFrame is running and until run() clears it, so a second paint before the next
     * tick does nothing; it starts true, so nothing is drawn before the first run().
     */
    private static boolean isPainting;
    static int regionX;
    static int regionY;
    private static short packFileCount;
    /**
     * Lazily built table of 257 angles indexed by a tangent ratio scaled by 256, used by
     * atan2Fixed.
     */
    private static int[] atanTable;
    /**
     * While positive, drawFrame wipes key state every frame and subtracts frameDelta from it;
     * Integer.MAX_VALUE keeps keys blocked without counting down.
     */
    private static int keyBlockTimer;
    /**
     * Chooses where openStream reads: 1 opens an application resource by name, 3 wraps dataBytes
     * from dataOffset, and any other value gives a null stream.
     */
    private static int dataSource;
    private static int dataOffset;
    /**
     * Bytes consumed from stream since it was opened; openChunk compares it with chunkOffsets to
     * skip forward or reopen, so every read path has to keep it in step.
     */
    private static int streamPosition;
    /**
     * Index of the sub-file the stream currently belongs to; 0 is the file named packName, N is
     * packName followed by "." and N.
     */
    private static int currentPackFile;
    private static int fillColor;
    private static byte[] lzmaOutput;
    /**
     * First global entry index held by each sub-file of the pack; openChunk scans it to find which
     * sub-file holds a requested entry.
     */
    private static short[] packFileStarts;
    private static int[] stringOffsets;
    /**
     * 256 pixels of one color kept by fillScratch for drawTiledRect.
     */
    private static int[] fillBuffer;
    /**
     * Set by openChunk from the entry's type byte; decodeChunk, readObjectAt and loadResource use
     * it to decide whether to run the LZMA decoder.
     */
    private static boolean isCompressed;
    private static String packName;
    static String[] strings;
    private static byte[] dataBytes;
    /**
     * A negative value stops the loop: run() then releases key and text data and destroys the
     * midlet. It is set to -1 on construction, by resetRunState and whenever a frame or tick
     * throws.
     */
    static int runState;
    /**
     * Milliseconds between the last two frames, clamped to 0..1000 by drawFrame.
     */
    static int frameDelta;
    private static int totalTime;
    static int frameCount;
    static boolean isPaused;
    /**
     * Output of computeBezier; bezierY holds the matching y.
     */
    static int bezierX;
    static int bezierY;
    private static int lzmaInputLength;
    private static int lzmaInputPos;
    private static int stringCount;
    /**
     * Size of the buffer last produced by applyEffects or blendPixels, swapped when a transform
     * rotates the image.
     */
    static int effectWidth;
    static int effectHeight;
    static boolean resumed;
    /**
     * Tells the caller of applyEffects whether the returned pixels need alpha when drawn.
     */
    static boolean effectTransparent;
    /**
     * Type of the last opened pack entry, with the compression marker of 127 already subtracted.
     */
    static int entryType;
    static byte[][] textData;
    static ClassicControls display;
    static Display2 midlet;
    static long currentTime;
    private static long lzmaRange;
    private static Hashtable keyMap;
    private static Hashtable gameActionMap;
    static Random random;
    static InputStream stream;
    private static long lzmaCode;
    private static long lastFrameTime;
    static long reservedTime;
    private static Archive recordStore;
    public static CanvasPainter currentGraphics = null;
    public static CanvasPainter screenGraphics = null;
    static int screenWidth = 240;
    static int screenHeight = 320;
    /**
     * Target frame period in milliseconds for run(); 62 gives about 16 ticks per second.
     */
    private static int frameInterval = 62;
    /**
     * -1 selects paced sleeping toward frameInterval; 0 yields the thread instead, and a positive
     * value sleeps that many milliseconds on every tick.
     */
    private static int fixedSleep = -1;
    /**
     * Number of key slots that are cleared and advanced each frame; the key maps produce slots up
     * to 19.
     */
    static int keyCount = 24;
    static final int angleRange;
    private static int angleSteps;
    private static int angle90;
    static int angle180;
    private static int angle270;
    static final int angle360;
    /**
     * End points written by clipLine: [0] is the start and [1] the end, each as {x, y}.
     */
    static int[][] clipPoints;
    /**
     * Bytes counted by readUnsignedByte and readFully; readObjectAt resets it and adds it to
     * streamPosition, since those reads do not move streamPosition themselves.
     */
    private static int readCounter;
    static String textEncoding;
    private static boolean defaultFlag;
    static final boolean featureFlag;
    static boolean offscreenEnabled;
    /**
     * Bit set of active effects: flags 0..4 also set dirtyMask, and applyEffects tests 0x2000,
     * 0x1000, 0x200, 0x400, 0x20 and 0x40 in that order, applying only the first one that is set.
     */
    static int effectFlags;
    /**
     * Per-effect settings indexed by effect number, for example [13] for scale and opacity and
     * [10] for the glow band; resetEffect writes the default values.
     */
    static int[][] effectParams;
    static BitmapWrapper offscreenImage;
    static CanvasPainter offscreenGraphics;
    /**
     * Effect flags 0..4 that are currently set; while it is non-zero isRedrawPending is true and
     * frames are drawn into the offscreen image.
     */
    static int dirtyMask;
    /**
     * One-shot request set by setRedrawPending; drawFrame clears it after copying the offscreen
     * image to the screen.
     */
    static int redrawPending;
    private long lastTickTime;

    static {
        // Angles use 256 steps per turn, so angle90, angle180, angle270 and angle360 come out as
        // 64, 128, 192 and 256.
        angleRange = 256;
        angleSteps = 256;
        angle90 = degreesToFixed(90);
        angle180 = degreesToFixed(180);
        angle270 = degreesToFixed(270);
        angle360 = degreesToFixed(360);
        clipPoints = new int[2][2];
        readCounter = 0;
        textEncoding = "UTF-8";
        defaultFlag = true;
        featureFlag = true;
        offscreenEnabled = false;
        effectFlags = 0;
        effectParams = null;
        offscreenImage = null;
        offscreenGraphics = null;
        dirtyMask = 0;
        redrawPending = 0;
    }

    /**
     * isPainting starts true, so drawFrame does nothing until run() first clears it; runState
     * starts at -1.
     */
    public GameCanvas(Object midletObject, Object displayObject) {
        runState = -1;
        isPainting = true;
        midlet = (Display2) midletObject;
        display = (ClassicControls) displayObject;
        registerHost();
        gameActionMap = new Hashtable();
        keyMap = new Hashtable();
        // Key codes 48..57, 35 and 42 are the characters '0'..'9', '#' and '*'; each maps to a
        // keyStates slot, and -6 and -7 map to slots 18 and 19, which drawFrame releases right
        // after one held frame.
        keyMap.put(new Integer(48), new Integer(6));
        keyMap.put(new Integer(49), new Integer(7));
        keyMap.put(new Integer(50), new Integer(1));
        keyMap.put(new Integer(51), new Integer(9));
        keyMap.put(new Integer(52), new Integer(3));
        keyMap.put(new Integer(53), new Integer(5));
        keyMap.put(new Integer(54), new Integer(4));
        keyMap.put(new Integer(55), new Integer(13));
        keyMap.put(new Integer(56), new Integer(2));
        keyMap.put(new Integer(57), new Integer(15));
        keyMap.put(new Integer(35), new Integer(17));
        keyMap.put(new Integer(42), new Integer(16));
        keyMap.put(new Integer(-6), new Integer(18));
        keyMap.put(new Integer(-7), new Integer(19));
        // Codes -5 and -1..-4 go into gameActionMap, which mapKeyCode consults only when keyMap
        // has no entry for the code.
        gameActionMap.put(new Integer(-5), new Integer(5));
        gameActionMap.put(new Integer(-1), new Integer(1));
        gameActionMap.put(new Integer(-2), new Integer(2));
        gameActionMap.put(new Integer(-3), new Integer(3));
        gameActionMap.put(new Integer(-4), new Integer(4));
        // Both timestamps start now, so the first frameDelta and the first sleep in run() are
        // measured from construction.
        lastFrameTime = System.currentTimeMillis();
        lastTickTime = lastFrameTime;
    }

    // Opens a resource pack and reads its header (entry count and the first entry of each sub-file).
    static final void loadSource(String name) {
        // Reading a pack switches the data source to application resources.
        dataSource = 1;
        // The header is read only when the name differs from the pack already open, so repeated
        // calls for the same pack keep the stream and its position.
        if (packName == null || name == null || name.compareTo(packName) != 0) {
            resetSource();
            packName = name;
            dataBytes = null;
            dataOffset = 0;
            stream = openStream(packName);
            // Header layout, each value a little-endian short: total entry count, number of
            // sub-files, then the first entry index of each sub-file.
            packEntryCount = (short) readShort();
            packFileStarts = new short[packFileCount = (short) readShort()];
            for (int i = 0; i < packFileCount; i++) {
                packFileStarts[i] = (short) readShort();
            }
            currentPackFile = 0;
            // Sub-file 0 holds its offset table right after the header, so it is read from the
            // same stream.
            readChunkOffsets();
        }
    }

    // Range decoder: decodes one bit with the given probability slot.
    private static int decodeBit(int index) {
        // The range is split in proportion to the 11-bit probability: with probability 1024 and
        // the initial range 0xFFFFFFFF the bound is 2097151 * 1024, half the range. A code below
        // the bound decodes 0 and moves the probability toward 2048 by 1/32 of the gap (1024
        // becomes 1056); otherwise 1 is decoded and the probability drops by 1/32.
        long bound = (lzmaRange >> 11) * lzmaProbs[index];
        int bit;
        if (lzmaCode < bound) {
            lzmaRange = bound;
            lzmaProbs[index] += 2048 - lzmaProbs[index] >> 5;
            // Whenever the range falls below 2^24 it is widened by a byte and the next input byte
            // is shifted into the code, keeping 32 bits of precision.
            if (lzmaRange < 16777216L) {
                lzmaCode = lzmaCode << 8 | lzmaInput[lzmaInputPos++] & 0xff;
                lzmaRange <<= 8;
            }
            bit = 0;
        } else {
            lzmaRange -= bound;
            lzmaCode -= bound;
            lzmaProbs[index] -= lzmaProbs[index] >> 5;
            if (lzmaRange < 16777216L) {
                lzmaCode = lzmaCode << 8 | lzmaInput[lzmaInputPos++] & 0xff;
                lzmaRange <<= 8;
            }
            bit = 1;
        }
        return bit;
    }

    /**
     * Returns sine over cosine scaled by 256, or Integer.MAX_VALUE where the cosine is 0, so
     * findAngleIndex treats that angle as the steepest.
     */
    private static int tangentRatio(int angle) {
        int cos = cosineOf(angle);
        return cos == 0 ? Integer.MAX_VALUE : (sineOf(angle) << 8) / cos;
    }

    /**
     * Binary search over low..high for the angle whose tangent ratio matches ratio, assuming the
     * ratio increases across the range; the loop narrows until low and high are adjacent, then
     * returns high unless ratio lies below its tangent. With low 0 and high 64 the first probe is
     * 32.
     */
    private static int findAngleIndex(int low, int high, int ratio) {
        while (low + 1 < high) {
            int mid = low + high >> 1;
            if (ratio > tangentRatio(mid)) {
                low = mid;
                continue;
            }
            high = mid;
        }
        return ratio < tangentRatio(high) ? low : high;
    }

    /**
     * Fills buffer from index 0, looping because read may return fewer bytes than asked; an
     * exception ends the loop. Both the return value and the credit added to readCounter are the
     * requested length, not the count actually read.
     */
    private static int readFully(InputStream in, byte[] buffer, int offset, int length) {
        int pos = 0;
        int remaining = length;
        while (remaining > 0) {
            try {
                int read = in.read(buffer, pos, remaining);
                remaining -= read;
                pos += read;
                continue;
            } catch (Exception e) {}
            break;
        }
        readCounter += length;
        return length;
    }

    static int writeByte(byte[] buffer, int pos, byte value) {
        buffer[pos] = value;
        return pos + 1;
    }

    /**
     * Little-endian: writeShort(buf, 0, 0x1234) stores 0x34 then 0x12 and returns 2, the next free
     * position.
     */
    static int writeShort(byte[] buffer, int pos, short value) {
        int next = pos + 1;
        buffer[pos] = (byte) value;
        buffer[next] = (byte) (value >>> 8);
        return next + 1;
    }

    public static final CanvasPainter graphicsOf(BitmapWrapper image) {
        return image.getCanvas();
    }

    static final BitmapWrapper createImageFromPixels(int[] rgb, int width, int height, boolean alpha) {
        return BitmapWrapper.createFromPixels(rgb, width, height, alpha);
    }

    // Quadratic Bezier point; t is in 1/256 units, the result goes to bezierX/bezierY.
    static void computeBezier(int x0, int y0, int x1, int y1, int x2, int y2, int t) {
        // Quadratic Bezier weights in 1/256 units: (1 - t)^2, 2(1 - t)t and t^2. At t = 128 they
        // are 16384, 2 * 16384 and 16384, so points 0, 100 and 200 give (0 + 3276800 + 3276800) /
        // 65536 = 100.
        int tt = t * t;
        int inv = 256 - t;
        int invInv = inv * inv;
        int invT = inv * t;
        bezierX = weightedSum(x0, x1, x2, invT, invInv, tt);
        bezierY = weightedSum(y0, y1, y2, invT, invInv, tt);
    }

    /**
     * Each channel must be 0..255, or it spills into the neighbouring channel.
     */
    private static void setColorRgb(CanvasPainter g, int red, int green, int blue) {
        g.setColor(red << 16 | green << 8 | blue);
    }

    /**
     * The top byte of color is the alpha used at both ends of every edge and the low 24 bits are
     * the RGB; each of the four edges is a separate drawSmoothLine call.
     */
    static void drawSmoothRect(CanvasPainter g, int x, int y, int width, int height, int color) {
        int alpha = color >>> 24;
        int rgb = color & 0xffffff;
        drawSmoothLine(g, x + 1, y, x + width, y, rgb, alpha, alpha);
        drawSmoothLine(g, x, y, x, y + height, rgb, alpha, alpha);
        drawSmoothLine(g, x + width, y + height, x + width, y, rgb, alpha, alpha);
        drawSmoothLine(g, x + width + 1, y + height, x, y + height, rgb, alpha, alpha);
    }

    // Anti-aliased line: each step draws two pixels weighted by the sub-pixel position.
    private static void drawSmoothLine(CanvasPainter g, int x1, int y1, int x2, int y2, int rgb, int alpha1, int alpha2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        // The axis with the larger extent is stepped one pixel at a time while the other
        // coordinate moves in 16.16 fixed point, so shallow and steep lines both get one pixel
        // pair per step.
        if ((dx < 0 ? -dx : dx) > (dy < 0 ? -dy : dy)) {
            int xEnd;
            // After this the loop starts at the smaller x, held in x2, and stops before xEnd; y
            // and alpha are swapped along with x so each end keeps its own values.
            if (x2 < x1) {
                xEnd = x1;
            } else {
                xEnd = x2;
                x2 = x1;
                int swapY = y2;
                y2 = y1;
                y1 = swapY;
                int swapAlpha = alpha2;
                alpha2 = alpha1;
                alpha1 = swapAlpha;
            }
            int spanX = xEnd - x2;
            int spanY = y1 - y2;
            int slope;
            if (spanX != 0) {
                // Slope in 16.16 fixed point: a rise of 5 over 10 columns gives 32768, half a
                // pixel per column. A zero span leaves the slope and alpha step at 0.
                slope = (spanY << 16) / spanX;
            } else {
                slope = 0;
            }
            int startY = (y2 << 16) + (x2 - x2) * slope + slope;
            int alphaStep;
            if (spanX != 0) {
                alphaStep = (alpha1 - alpha2 << 16) / spanX;
            } else {
                alphaStep = 0;
            }
            int[] pixels = AnimSet.getPixelBuffer((int[]) null);
            int startAlpha = alpha2 << 16;
            int x;
            // Columns left of the clip are skipped by advancing y and alpha by the skipped count,
            // and the run is cut at the clip's right edge.
            if (x2 > g.getClipX()) {
                x = x2;
            } else {
                x = g.getClipX();
            }
            int xLimit = xEnd < g.getClipX() + g.getClipWidth() ? xEnd : g.getClipX() + g.getClipWidth();
            int skipped = x - x2;
            int yPos = slope * skipped + startY;
            int alphaPos = skipped * alphaStep + startAlpha;
            int clipBottom = g.getClipY() + g.getClipHeight();
            int clipTop = g.getClipY();
            boolean drawn = false;
            for (; x < xLimit; x++) {
                int row = yPos >> 16;
                if (row >= clipTop && row < clipBottom) {
                    int frac = 0xffff & yPos;
                    // The two stacked pixels split the coverage: frac is the sub-pixel part of y,
                    // the upper pixel takes 65535 - frac and the lower takes frac, each multiplied
                    // by the current alpha so the product lands in the top byte. With frac 0 and
                    // alpha 255 the upper alpha is 254 and the lower is 0.
                    pixels[0] = (65535 - frac >> 8) * alphaPos & ~0xffffff | rgb;
                    pixels[1] = (frac >> 8) * alphaPos & ~0xffffff | rgb;
                    drawPixels(g, pixels, 0, 1, x, row, 1, 2, true);
                    yPos += slope;
                    alphaPos += alphaStep;
                    drawn = true;
                } else {
                    yPos += slope;
                    alphaPos += alphaStep;
                    // The line is monotone, so once it has been inside the clip and leaves it, no
                    // later step can come back; the loop ends early.
                    if (drawn) {
                        return;
                    }
                }
            }
        } else {
            // Same scheme with y as the major axis: one row per step and two horizontally adjacent
            // pixels sharing the coverage.
            int yEnd;
            if (y2 < y1) {
                yEnd = y1;
            } else {
                yEnd = y2;
                y2 = y1;
                int swapAlpha = alpha2;
                alpha2 = alpha1;
                alpha1 = swapAlpha;
                int swapX = x2;
                x2 = x1;
                x1 = swapX;
            }
            int spanX = x1 - x2;
            int spanY = yEnd - y2;
            int slope;
            if (spanY != 0) {
                slope = (spanX << 16) / spanY;
            } else {
                slope = 0;
            }
            int startX = (x2 << 16) + (y2 - y2) * slope + slope;
            int alphaStep;
            if (spanY != 0) {
                alphaStep = (alpha1 - alpha2 << 16) / spanY;
            } else {
                alphaStep = 0;
            }
            int startAlpha = alpha2 << 16;
            int[] pixels = AnimSet.pixelBuffer;
            int y;
            if (y2 > g.getClipY()) {
                y = y2;
            } else {
                y = g.getClipY();
            }
            int yLimit = yEnd < g.getClipY() + g.getClipHeight() ? yEnd : g.getClipY() + g.getClipHeight();
            int skipped = y - y2;
            int xPos = slope * skipped + startX;
            int alphaPos = skipped * alphaStep + startAlpha;
            int clipRight = g.getClipX() + g.getClipWidth();
            int clipLeft = g.getClipX();
            boolean drawn = false;
            for (; y < yLimit; y++) {
                int col = xPos >> 16;
                if (col >= clipLeft && col < clipRight) {
                    int frac = 0xffff & xPos;
                    pixels[0] = (65535 - frac >> 8) * alphaPos & ~0xffffff | rgb;
                    pixels[1] = (frac >> 8) * alphaPos & ~0xffffff | rgb;
                    drawPixels(g, pixels, 0, 2, col, y, 2, 1, true);
                    xPos += slope;
                    alphaPos += alphaStep;
                    drawn = true;
                } else {
                    xPos += slope;
                    alphaPos += alphaStep;
                    if (drawn) {
                        return;
                    }
                }
            }
        }
    }

    // Brightens the offscreen region by the given color, pass by pass through the buffer.
    static final void tintRows(CanvasPainter g, int color, int[] buffer) {
        // Works on the region set by setRegion; width must be positive because rowsPerPass divides
        // by it, and the region must lie inside the offscreen image.
        int x = regionX;
        int y = regionY;
        int width = regionWidth;
        int height = regionHeight;
        // Each pass reads as many rows as fit in buffer, taking one row fewer while more remain:
        // height 10 with 4 rows per pass gives passes of 3, 3 and 4 rows.
        int rowsPerPass = buffer.length / width;
        boolean done = false;
        int row = 0;
        while (!done) {
            int rows = height - row;
            if (rows > rowsPerPass) {
                rows = rowsPerPass - 1;
            } else {
                done = true;
            }
            // Reads the current rows of the offscreen image into buffer; after tinting they are
            // drawn back at the same place on g.
            drawPixels(buffer, 0, width, x, y + row, width, rows);
            int index = width * rows;
            int addRed = color >> 16 & 0xff;
            int addGreen = color >> 8 & 0xff;
            int addBlue = color & 0xff;
            while (true) {
                index--;
                if (index < 0) {
                    break;
                }
                int pixel = buffer[index];
                int red = pixel >> 16 & 0xff;
                int green = pixel >> 8 & 0xff;
                int blue = pixel & 0xff;
                // Each channel grows by add / 64 of itself and saturates at 255: an add of 32 on
                // red 100 gives 100 + 50 = 150. Every written pixel is opaque.
                int newRed = (addRed * red >> 6) + red;
                if (newRed > 255) {
                    newRed = 255;
                }
                int redBits = newRed << 16;
                int newGreen = (addGreen * green >> 6) + green;
                if (newGreen > 255) {
                    newGreen = 255;
                }
                int greenBits = newGreen << 8;
                int newBlue = (addBlue * blue >> 6) + blue;
                if (newBlue > 255) {
                    newBlue = 255;
                }
                buffer[index] = newBlue | (redBits | 0xff000000 | greenBits);
            }
            drawRgb(g, buffer, 0, width, x, y + row, width, rows, false);
            row += rows;
        }
    }

    static final void drawImageAnchored(CanvasPainter g, BitmapWrapper image, int x, int y, int anchor) {
        try {
            g.drawImage(image, x, y, 20);
        } catch (Exception e) {}
    }

    // Smears the region vertically (direction 0 downwards, 1 upwards) for a motion blur.
    static final void applyRowFilter(CanvasPainter g, int[] buffer) {
        // A null buffer draws nothing. effectParams[0][0] is the direction and effectParams[0][2]
        // >> 10 the strength, where 128 keeps the running color fully and 0 leaves pixels
        // unchanged.
        if (buffer != null) {
            int x = regionX;
            int y = regionY;
            int width = regionWidth;
            int height = regionHeight;
            int direction = effectParams[0][0];
            int strength = effectParams[0][2] >> 10;
            int rowsPerPass = buffer.length / width;
            boolean done = false;
            int carry = 0;
            // Direction 0 walks passes top to bottom and pixels in buffer order, so the trail runs
            // along each row and continues from one row's end into the next; the running color is
            // carried between passes. Height 10 with 4 rows per pass gives passes of 3, 3, 3 and 1
            // rows.
            if (direction == 0) {
                int rows = rowsPerPass - 1;
                int row = 0;
                while (!done) {
                    if (height - row < rowsPerPass) {
                        rows = height - row;
                        done = true;
                    }
                    drawPixels(buffer, 0, width, x, y + row, width, rows);
                    if (row == 0) {
                        // The region's first pixel seeds the running color, so the trail starts
                        // from the image itself rather than from black.
                        carry = buffer[0];
                    }
                    int count = width * rows;
                    int redBlue = 0xff00ff & carry;
                    int green = 0xff00 & carry;
                    for (int i = 0; i < count; i++) {
                        int pixel = buffer[i];
                        int pixelRedBlue = 0xff00ff & pixel;
                        int pixelGreen = pixel & 0xff00;
                        // Red and blue are mixed together in one int masked with 0xff00ff and
                        // green on its own; with strength 64, a running red of 200 over a pixel
                        // red of 100 gives 150.
                        redBlue = ((redBlue - pixelRedBlue) * strength >> 7) + pixelRedBlue & 0xff00ff;
                        green = ((green - pixelGreen) * strength >> 7) + pixelGreen & 0xff00;
                        buffer[i] = 0xff000000 | redBlue | green;
                    }
                    drawRgb(g, buffer, 0, width, x, y + row, width, rows, false);
                    carry = redBlue | green;
                    row += rows;
                }
            } else if (direction == 1) {
                // Direction 1 walks passes from the bottom up and pixels in reverse order,
                // shortening the last pass so it ends at row 0: height 10 with 4 rows per pass
                // covers rows 7..9, 4..6, 1..3 and then row 0.
                int row = height - (rowsPerPass - 1);
                int rows = rowsPerPass - 1;
                while (!done) {
                    if (row < 0) {
                        rows = rowsPerPass - 1 + row;
                        done = true;
                        row = 0;
                    }
                    drawPixels(buffer, 0, width, x, y + row, width, rows);
                    if (row + rows == height) {
                        // On the bottom pass the last pixel seeds the running color.
                        carry = buffer[width * rows - 1];
                    }
                    int redBlue = 0xff00ff & carry;
                    int green = 0xff00 & carry;
                    for (int i = width * rows - 1; i >= 0; i--) {
                        int pixel = buffer[i];
                        int pixelRedBlue = 0xff00ff & pixel;
                        int pixelGreen = pixel & 0xff00;
                        redBlue = ((redBlue - pixelRedBlue) * strength >> 7) + pixelRedBlue & 0xff00ff;
                        green = ((green - pixelGreen) * strength >> 7) + pixelGreen & 0xff00;
                        buffer[i] = 0xff000000 | redBlue | green;
                    }
                    drawRgb(g, buffer, 0, width, x, y + row, width, rows, false);
                    row -= rows;
                    carry = redBlue | green;
                }
            }
        }
    }

    /**
     * Draws without a transform, keeping the painter's translation.
     */
    static final void drawPixels(CanvasPainter g, int[] rgb, int offset, int scan, int x, int y, int width, int height,
            boolean alpha) {
        drawPixels(g, rgb, offset, scan, x, y, width, height, alpha, true, 0);
    }

    /**
     * With transform 0 the pixels are drawn as given. Otherwise AnimSet.transformPixels rearranges
     * them first; with bit 4 set, the drawn width and height are swapped and the old height
     * becomes the row stride.
     */
    static final void drawPixels(CanvasPainter g, int[] rgb, int offset, int scan, int x, int y, int width, int height,
            boolean alpha, boolean keepClip, int transform) {
        int[] pixels;
        int drawHeight;
        int drawScan;
        if (transform != 0) {
            if ((transform & 4) != 0) {
                drawScan = height;
            } else {
                drawScan = scan;
                scan = height;
                height = width;
                width = 0;
            }
            pixels = AnimSet.transformPixels(rgb, height, scan, transform);
            if ((transform & 4) != 0) {
                drawHeight = width;
            } else {
                drawHeight = scan;
            }
        } else {
            drawHeight = height;
            height = width;
            drawScan = scan;
            pixels = rgb;
        }
        // The translation is taken off for the call and added to x and y by hand, then restored,
        // so the pixels land where they would under the translation and the painter ends with its
        // translation unchanged.
        int translateX = g.getTranslateX();
        int translateY = g.getTranslateY();
        g.translate(-translateX, -translateY);
        g.drawRgb(pixels, offset, drawScan, x + translateX, y + translateY, height, drawHeight, alpha);
        g.translate(translateX, translateY);
    }

    public static final void getImageRgb(BitmapWrapper image, int[] rgb, int offset, int scan, int x, int y, int width,
            int height) {
        image.readPixels(rgb, offset, scan, x, y, width, height);
    }

    /**
     * Keeps a single record per store name, and loadBytes reads that record back as record 1.
     */
    static void saveRecord(String name, byte[] data, int offset, int length) {
        try {
            openRecordStore(name);
            // When the store has records, record 1 is overwritten; otherwise the data is added.
            // The store is closed after any CursorException failure as well.
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, data, 0, length);
            } else {
                recordStore.addRecord(data, 0, length);
            }
        } catch (CursorException e) {}
        closeRecordStore();
    }

    // Reads pixels of the offscreen image.
    static final void drawPixels(int[] rgb, int offset, int scan, int x, int y, int width, int height) {
        getImageRgb(offscreenImage, rgb, 0, scan, x, y, width, height);
    }

    // Additive blend of src onto dst, saturating each channel.
    private static final void blendAdd(int[] src, int srcBase, int srcCol, int srcRowStep, int[] dst, int row,
            int rowStep, int rowEnd, int lastCol, int colStep, int alpha) {
        // All four blenders share this walk: dst is written in plain order from index 0, lastCol +
        // 1 values per row, while src starts at srcBase + srcCol, moves colStep per column and
        // srcRowStep per row. row only counts from its start to rowEnd by rowStep, and negative
        // steps read src mirrored or rotated into an upright dst.
        int dstIndex = 0;
        int alphaBits = (alpha & 0xff) << 24;
        for (; row != rowEnd; row += rowStep) {
            int col = lastCol;
            int srcIndex = srcBase + srcCol;
            while (col >= 0) {
                int s = src[srcIndex];
                int d = dst[dstIndex];
                // Channels are added in place and each is capped at its full value, so red 0xC0
                // plus 0x80 gives 0x140 and is kept at 0xFF; the given alpha replaces the result's
                // alpha.
                int red = (0xff0000 & d) + (0xff0000 & s);
                int redBits = red > 16711680 ? 16711680 : red;
                int green = (0xff00 & s) + (0xff00 & d);
                int greenBits = green > 65280 ? 65280 : green;
                int blue = (s & 0xff) + (d & 0xff);
                if (blue > 255) {
                    blue = 255;
                }
                dst[dstIndex] = blue | (greenBits | (redBits | alphaBits));
                col--;
                dstIndex++;
                srcIndex += colStep;
            }
            srcBase += srcRowStep;
        }
    }

    // Overlay blend; mode 0 uses dst as the base layer, otherwise src.
    private static final void blendOverlay(int[] src, int srcBase, int srcCol, int srcRowStep, int[] dst, int row,
            int rowStep, int rowEnd, int lastCol, int colStep, int alpha, int mode) {
        int dstIndex = 0;
        // The layer called top decides per channel: below 128 the result is top * base / 128,
        // otherwise 255 minus (255 - top) * (255 - base) / 128. Top 64 over base 200 gives 100,
        // and top 192 over base 100 gives 255 - 76 = 179.
        if (mode == 0) {
            for (; row != rowEnd; row += rowStep) {
                int col = lastCol;
                int srcIndex = srcBase + srcCol;
                while (col >= 0) {
                    int base = dst[dstIndex];
                    int top = src[srcIndex];
                    int baseRed = base >> 16 & 0xff;
                    int baseGreen = base >> 8 & 0xff;
                    int baseBlue = base & 0xff;
                    int topRed = top >> 16 & 0xff;
                    int topGreen = top >> 8 & 0xff;
                    int topBlue = top & 0xff;
                    dst[dstIndex] = (topBlue < 128 ? topBlue * baseBlue >> 7
                            : 255 - ((255 - topBlue) * (255 - baseBlue) >> 7))
                            | ((topGreen < 128 ? topGreen * baseGreen >> 7
                                    : 255 - ((255 - topGreen) * (255 - baseGreen) >> 7)) << 8
                                    | ((topRed < 128 ? topRed * baseRed >> 7
                                            : 255 - ((255 - topRed) * (255 - baseRed) >> 7)) << 16 | alpha << 24));
                    col--;
                    dstIndex++;
                    srcIndex += colStep;
                }
                srcBase += srcRowStep;
            }
        } else {
            // With a non-zero mode, dst is the top layer and src the base.
            for (; row != rowEnd; row += rowStep) {
                int col = lastCol;
                int srcIndex = srcBase + srcCol;
                while (col >= 0) {
                    int base = src[srcIndex];
                    int top = dst[dstIndex];
                    int baseRed = base >> 16 & 0xff;
                    int baseGreen = base >> 8 & 0xff;
                    int baseBlue = base & 0xff;
                    int topRed = top >> 16 & 0xff;
                    int topGreen = top >> 8 & 0xff;
                    int topBlue = top & 0xff;
                    dst[dstIndex] = (topBlue < 128 ? topBlue * baseBlue >> 7
                            : 255 - ((255 - topBlue) * (255 - baseBlue) >> 7))
                            | ((topGreen < 128 ? topGreen * baseGreen >> 7
                                    : 255 - ((255 - topGreen) * (255 - baseGreen) >> 7)) << 8
                                    | ((topRed < 128 ? topRed * baseRed >> 7
                                            : 255 - ((255 - topRed) * (255 - baseRed) >> 7)) << 16 | alpha << 24));
                    col--;
                    dstIndex++;
                    srcIndex += colStep;
                }
                srcBase += srcRowStep;
            }
        }
    }

    // Applies the effect selected in effectFlags (scale, alpha, grayscale, glow band or blend modes).
    // Returns the processed pixels, or null when they were drawn directly or no effect applies.
    static final int[] applyEffects(CanvasPainter g, int[] rgb, int x, int y, int width, int height, int transform,
            boolean transparent, boolean alphaMode) {
        // Out-values for the caller: effectWidth, effectHeight and effectTransparent describe the
        // size and alpha handling of the returned buffer.
        effectTransparent = transparent;
        effectWidth = width;
        effectHeight = height;
        int[] pixels;
        // For the alpha, gray and band paths (bits in 0x5600) the transform is applied up front,
        // and bit 4 swaps width and height; the scale path (0x2000) is outside that mask and
        // handles its own flips.
        if ((effectFlags & 0x5600) != 0) {
            if ((transform & 4) != 0) {
                effectWidth = height;
                effectHeight = width;
                width = effectWidth;
                height = effectHeight;
            }
            pixels = AnimSet.transformPixels(rgb, width, height, transform);
        } else {
            pixels = rgb;
        }
        // buffer is AnimSet's shared blend scratch area; the returned array may be that buffer,
        // pixels itself or null.
        int[] buffer = AnimSet.getBlendBuffer(pixels);
        // Scale path: it draws the resampled image itself in row passes and returns null.
        if ((effectFlags & 0x2000) != 0) {
            boolean useAlpha = resolveFlag(alphaMode, effectParams[13][0]);
            int scaleX = getScaleX();
            int scaleY = getScaleY();
            int opacity = effectParams[13][2];
            int outIndex = 0;
            // Every transform bit except 1 is applied here; bit 1, a horizontal mirror, is done by
            // reversing the sampling direction below.
            int flip = transform & ~1;
            if (flip != 0) {
                if ((flip & 4) != 0) {
                    effectWidth = height;
                    effectHeight = width;
                    width = effectWidth;
                    height = effectHeight;
                }
                pixels = AnimSet.transformPixels(pixels, width, height, flip);
                buffer = AnimSet.getBlendBuffer(pixels);
            }
            // Scaled sizes round up: width 7 at 50 percent is 3.5 and gives 4, width 30 at 150
            // percent gives 45.
            int scaledW = width * scaleX / 100 + (width * scaleX % 100 != 0 ? 1 : 0);
            int scaledH = height * scaleY / 100 + (height * scaleY % 100 != 0 ? 1 : 0);
            if (scaledW > 0 && scaledH > 0) {
                // Source step per output pixel in 8.8 fixed point: 30 columns spread over 45 gives
                // 7680 / 45 = 170, about 0.66 of a source pixel.
                int stepX = (width << 8) / scaledW;
                int stepY = (height << 8) / scaledH;
                int viewWidth = AnimSet.viewWidth;
                int viewHeight = AnimSet.viewHeight;
                // The block clips the output against the left and top edges and against
                // AnimSet.viewWidth and viewHeight; skipX and skipY count hidden output columns
                // and rows, and breaking out draws nothing.
                clip: {
                    int skipX;
                    int visibleW;
                    if (x < 0) {
                        visibleW = scaledW + x;
                        if (visibleW <= 0) {
                            break clip;
                        }
                        skipX = -x;
                        x = 0;
                    } else {
                        skipX = 0;
                        visibleW = scaledW;
                    }
                    int skipY;
                    if (y < 0) {
                        scaledH += y;
                        if (scaledH <= 0) {
                            break clip;
                        }
                        skipY = -y;
                        y = 0;
                    } else {
                        skipY = 0;
                    }
                    int endX;
                    if (x + visibleW > viewWidth) {
                        visibleW = viewWidth - x;
                        if (visibleW <= 0) {
                            break clip;
                        }
                        endX = skipX + visibleW;
                    } else {
                        endX = scaledW;
                    }
                    if (y + scaledH <= viewHeight || (scaledH = viewHeight - y) > 0) {
                        int rowsPerPass = buffer.length / visibleW;
                        if (rowsPerPass > 0) {
                            // A negative opacity, such as the reset value -1, copies pixels
                            // unchanged; buffer is filled from its end so the bottom rows are
                            // drawn first.
                            if (opacity < 0) {
                                int passSize = rowsPerPass * visibleW;
                                int srcX0;
                                if ((transform & 1) != 0) {
                                    srcX0 = (scaledW - endX) * stepX;
                                } else {
                                    srcX0 = (endX - 1) * stepX;
                                    stepX = -stepX;
                                }
                                // The first, bottom pass takes the leftover rows: scaledH 10 with
                                // 4 rows per pass draws 2 rows at y + 8, then 4 rows at y + 4 and
                                // 4 rows at y.
                                int rows = scaledH - scaledH / rowsPerPass * rowsPerPass;
                                if (rows == 0) {
                                    rows = rowsPerPass;
                                }
                                int drawY = y + scaledH - rows;
                                int srcY = (scaledH + skipY) * stepY;
                                int rowsLeft = rows;
                                int dstIndex = rows * visibleW;
                                // Each output row is filled right to left by decrementing
                                // dstIndex; with bit 1 set the source is read forward from the
                                // left, otherwise backward from the right, which decides whether
                                // the row appears mirrored.
                                while (--scaledH >= 0) {
                                    srcY -= stepY;
                                    int src = ((srcY >> 8) * width << 8) + srcX0;
                                    int col = endX;
                                    while (true) {
                                        col--;
                                        if (col < skipX) {
                                            break;
                                        }
                                        dstIndex--;
                                        buffer[dstIndex] = pixels[src >> 8];
                                        src += stepX;
                                    }
                                    rowsLeft--;
                                    if (rowsLeft == 0) {
                                        drawRgb(g, buffer, 0, visibleW, x, drawY, visibleW, rows, transparent);
                                        drawY -= rowsPerPass;
                                        rows = rowsPerPass;
                                        rowsLeft = rowsPerPass;
                                        dstIndex = passSize;
                                    }
                                }
                            } else {
                                int srcX0;
                                if ((transform & 1) != 0) {
                                    srcX0 = (scaledW - skipX - 1) * stepX;
                                    stepX = -stepX;
                                } else {
                                    srcX0 = skipX * stepX;
                                }
                                int rowsLeft;
                                // Opaque source: every pixel takes the opacity byte as its alpha.
                                if (!useAlpha && !transparent) {
                                    int alphaBits = (opacity & 0xff) << 24;
                                    int srcY = skipY * stepY;
                                    rowsLeft = rowsPerPass;
                                    for (int row = 0; row < scaledH; row++) {
                                        int rowStart = (srcY >> 8) * width;
                                        int src = srcX0;
                                        int col = 0;
                                        while (col < visibleW) {
                                            buffer[outIndex] = pixels[rowStart + (src >> 8)] & 0xffffff | alphaBits;
                                            src += stepX;
                                            col++;
                                            outIndex++;
                                        }
                                        if (--rowsLeft == 0) {
                                            drawRgb(g, buffer, 0, visibleW, x, y, visibleW, rowsPerPass, true);
                                            y += rowsPerPass;
                                            outIndex = 0;
                                            rowsLeft = rowsPerPass;
                                        }
                                        srcY += stepY;
                                    }
                                } else if (!useAlpha && transparent) {
                                    int alphaBits = (opacity & 0xff) << 24;
                                    int srcY = skipY * stepY;
                                    int index = 0;
                                    rowsLeft = rowsPerPass;
                                    for (int row = 0; row < scaledH; row++) {
                                        int rowStart = (srcY >> 8) * width;
                                        int col = 0;
                                        int src = srcX0;
                                        while (col < visibleW) {
                                            int color = 0xffffff & pixels[(src >> 8) + rowStart];
                                            if (color != 16711935) {
                                                buffer[index++] = color | alphaBits;
                                            } else {
                                                buffer[index++] = 0;
                                            }
                                            src += stepX;
                                            col++;
                                        }
                                        rowsLeft--;
                                        if (rowsLeft == 0) {
                                            drawRgb(g, buffer, 0, visibleW, x, y, visibleW, rowsPerPass, true);
                                            y += rowsPerPass;
                                            index = 0;
                                            rowsLeft = rowsPerPass;
                                        }
                                        srcY += stepY;
                                    }
                                } else {
                                    int srcY = skipY * stepY;
                                    rowsLeft = rowsPerPass;
                                    for (int row = 0; row < scaledH; row++) {
                                        int rowStart = (srcY >> 8) * width;
                                        int src = srcX0;
                                        int col = 0;
                                        while (col < visibleW) {
                                            int pixelIndex = rowStart + (src >> 8);
                                            int alphaBits = ((pixels[pixelIndex] >>> 24) * opacity >> 8 & 0xff & 0xff) << 24;
                                            buffer[outIndex] = pixels[pixelIndex] & 0xffffff | alphaBits;
                                            src += stepX;
                                            col++;
                                            outIndex++;
                                        }
                                        if (--rowsLeft == 0) {
                                            drawRgb(g, buffer, 0, visibleW, x, y, visibleW, rowsPerPass, true);
                                            y += rowsPerPass;
                                            outIndex = 0;
                                            rowsLeft = rowsPerPass;
                                        }
                                        srcY += stepY;
                                    }
                                }
                                // Rows still held in buffer after the last full pass are drawn
                                // here.
                                if (rowsLeft != rowsPerPass) {
                                    drawRgb(g, buffer, 0, visibleW, x, y, visibleW, rowsPerPass - rowsLeft, true);
                                }
                            }
                        }
                    }
                }
                buffer = null;
            } else {
                buffer = null;
            }
        } else if ((effectFlags & 0x1000) != 0) {
            // Alpha path: effectParams[12][1] is clamped to 0..255 and written into every pixel;
            // with useAlpha it scales the pixel's own alpha instead, so 255 at 128 gives 127. The
            // result always counts as transparent.
            boolean useAlpha = resolveFlag(alphaMode, effectParams[12][0]);
            int count = width * height;
            int alpha = effectParams[12][1];
            if (alpha < 0) {
                alpha = 0;
            } else if (alpha > 255) {
                alpha = 255;
            }
            int alphaByte = alpha & 0xff;
            if (useAlpha) {
                while (count > 0) {
                    count--;
                    buffer[count] = ((pixels[count] >>> 24) * alphaByte >> 8 & 0xff) << 24 | pixels[count] & 0xffffff;
                }
            } else if (transparent) {
                int alphaBits = alphaByte << 24;
                while (count > 0) {
                    count--;
                    if ((pixels[count] & 0xffffff) != 16711935) {
                        buffer[count] = pixels[count] & 0xffffff | alphaBits;
                        continue;
                    }
                    buffer[count] = 0;
                }
            } else {
                int alphaBits = alphaByte << 24;
                while (count > 0) {
                    count--;
                    buffer[count] = pixels[count] & 0xffffff | alphaBits;
                }
            }
            effectTransparent = true;
        } else if ((effectFlags & 0x200) != 0) {
            // Gray path: green and blue are derived from red. While effectParams[9][1] is
            // negative, effectParams[9][2] sets how much of the original green and blue survives:
            // 0 or less replaces them by red, 255 or more returns the pixels untouched, and 128
            // turns green 100 beside red 200 into 150.
            boolean useAlpha = resolveFlag(alphaMode, effectParams[9][0]);
            int count = width * height;
            int amount = effectParams[9][2];
            int alpha = effectParams[9][1];
            if (alpha < 0) {
                if (amount <= 0) {
                    while (count != 0) {
                        count--;
                        int pixel = pixels[count];
                        int red = pixel >> 16 & 0xff & 0xff;
                        buffer[count] = pixel & ~0xffff | red << 8 | red;
                    }
                } else if (amount < 255) {
                    while (count != 0) {
                        count--;
                        int pixel = pixels[count];
                        int red = pixel >> 16 & 0xff & 0xff;
                        buffer[count] = ~0xffff & pixel;
                        buffer[count] = ((((pixel >> 8 & 0xff & 0xff) - red) * amount >> 8) + red & 0xff) << 8 | buffer[count];
                        buffer[count] = (((pixel & 0xff) - red) * amount >> 8) + red & 0xff | buffer[count];
                    }
                } else {
                    buffer = pixels;
                }
            } else {
                effectTransparent = true;
                if (useAlpha) {
                    while (count != 0) {
                        count--;
                        int red = pixels[count] >> 16 & 0xff & 0xff;
                        buffer[count] = red | (((pixels[count] >>> 24) * alpha >> 8 & 0xff) << 24 | red << 16 | red << 8);
                    }
                } else if (transparent) {
                    int alphaBits = alpha << 24;
                    while (count != 0) {
                        count--;
                        int pixel = pixels[count];
                        if ((0xff00ff & pixel) != 16711935) {
                            int red = pixel >> 16 & 0xff & 0xff;
                            buffer[count] = red | (red << 16 | alphaBits | red << 8);
                            continue;
                        }
                        buffer[count] = 0;
                    }
                } else {
                    int alphaBits = alpha << 24;
                    while (count != 0) {
                        count--;
                        int red = pixels[count] >> 16 & 0xff & 0xff;
                        buffer[count] = red | (red << 16 | alphaBits | red << 8);
                    }
                }
            }
        } else if ((effectFlags & 0x400) != 0) {
            // Band path: the image is drawn first, then buffer receives a strip of bandColor to be
            // drawn on top, only over source pixels with a non-zero alpha byte. In
            // effectParams[10], [1] is the band's left edge, [2] its width, [3] its color, [4]
            // says whether [1] is an absolute centre, and [5] is the alpha precision in bits.
            boolean useAlpha = resolveFlag(alphaMode, effectParams[10][0]);
            int bandX = effectParams[10][1];
            int bandWidth = effectParams[10][2];
            int bandColor = effectParams[10][3] & 0xffffff;
            int shift = effectParams[10][5];
            int maxAlpha = (1 << shift) - 1;
            // A non-zero flag turns an absolute centre into a left edge local to x: centre 100, x
            // 40 and width 40 give 100 - 40 - 20 = 40.
            if (effectParams[10][4] != 0) {
                bandX = bandX - x - (bandWidth >> 1);
            }
            drawRgb(g, pixels, 0, width, x, y, width, height, true);
            if (!useAlpha) {
                int index = 0;
                for (int row = 0; row < height; row++) {
                    int col = 0;
                    while (col < width) {
                        int bandAlpha = 0;
                        if (col > bandX && col < bandX + bandWidth && (pixels[index] & ~0xffffff) != 0) {
                            // Alpha falls off linearly from the band centre: with width 40 and
                            // shift 8, a column 10 from the centre gets 255 - 2559 / 20 = 128 and
                            // the centre itself 255. Only columns strictly inside the band pass,
                            // so a width of 1 selects none and the division by half the width is
                            // not reached.
                            bandAlpha = maxAlpha - (((col - ((bandWidth >> 1) + bandX) < 0 ? -(col - ((bandWidth >> 1) + bandX))
                                    : col - ((bandWidth >> 1) + bandX)) << shift) - 1) / (bandWidth >> 1);
                        }
                        buffer[index] = (bandAlpha & 0xff) << 24 | bandColor;
                        col++;
                        index++;
                    }
                }
            } else {
                int index = 0;
                for (int row = 0; row < height; row++) {
                    int col = 0;
                    while (col < width) {
                        int bandAlpha = 0;
                        if (col > bandX && col < bandX + bandWidth && (pixels[index] & ~0xffffff) != 0) {
                            bandAlpha = maxAlpha - ((col - ((bandWidth >> 1) + bandX) < 0 ? -(col - ((bandWidth >> 1) + bandX))
                                    : col - ((bandWidth >> 1) + bandX)) << shift) / (bandWidth >> 1);
                        }
                        // With useAlpha the band alpha is also scaled by the source pixel's alpha.
                        buffer[index] = (bandAlpha * (pixels[index] >>> 24) >> 8 & 0xff) << 24 | bandColor;
                        col++;
                        index++;
                    }
                }
            }
            effectTransparent = true;
        } else if ((effectFlags & 0x20) != 0) {
            // Blend paths: the mode bits 0x20..0x100 of effectFlags go to blendPixels together
            // with the alpha in effectParams[5][0] or [6][0].
            buffer = blendPixels(g, pixels, buffer, x, y, width, height, transform, effectFlags & 0x1e0,
                    effectParams[5][0], 0, true);
        } else if ((effectFlags & 0x40) != 0) {
            buffer = blendPixels(g, pixels, buffer, x, y, width, height, transform, effectFlags & 0x1e0,
                    effectParams[6][0], 0, true);
        } else {
            buffer = null;
        }
        return buffer;
    }

    // Blends src with the background read from the offscreen image, using the modes in bits 0x20..0x100.
    static final int[] blendPixels(CanvasPainter g, int[] src, int[] dst, int x, int y, int width, int height, int transform,
            int modes, int alpha, int extra, boolean readBackground) {
        // Works out the part of the transformed size that lies inside the clip; offsetX and
        // offsetY count the columns and rows cut off at the left and top.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int outHeight;
        int outWidth;
        if ((transform & 4) != 0) {
            outHeight = width;
            outWidth = height;
        } else {
            outHeight = height;
            outWidth = width;
        }
        int visibleH;
        if (y + outHeight > clipHeight + clipY) {
            visibleH = clipHeight + clipY - y;
        } else {
            visibleH = outHeight;
        }
        int visibleW;
        if (x + outWidth > clipWidth + clipX) {
            visibleW = clipWidth + clipX - x;
        } else {
            visibleW = outWidth;
        }
        int offsetX;
        if (x < clipX) {
            offsetX = clipX - x;
            visibleW -= offsetX;
            x = clipX - x + x;
        } else {
            offsetX = 0;
        }
        int offsetY;
        if (y < clipY) {
            offsetY = clipY - y;
            visibleH -= offsetY;
            y += clipY - y;
        } else {
            offsetY = 0;
        }
        if (outWidth > 0 && visibleW > 0 && outHeight > 0 && visibleH > 0) {
            // The background under the visible part is read from the offscreen image into dst,
            // packed at visibleW values per row.
            if (readBackground) {
                drawPixels(dst, 0, visibleW, x, y, visibleW, visibleH);
            }
            // When clipped, the packed rows are spread out to the full outWidth stride at their
            // offsets; rows move from last to first because each target lies at or after its
            // source, so no row is overwritten before it is copied.
            if (visibleW != outWidth || visibleH != outHeight) {
                for (int row = visibleH - 1; row >= 0; row--) {
                    System.arraycopy(dst, row * visibleW, dst, (row + offsetY) * outWidth + offsetX, visibleW);
                }
            }
            // With bit 4 the source is walked column-wise: one dst row steps through src by
            // outHeight, bit 1 reverses the row order and bit 2 the column direction.
            if ((transform & 4) != 0) {
                int row = 0;
                int rowStep = 1;
                int rowEnd;
                if ((transform & 1) != 0) {
                    row = outHeight - 1;
                    rowEnd = -1;
                    rowStep = -1;
                } else {
                    rowEnd = outHeight;
                }
                int lastCol = outWidth - 1;
                int colStep = -outHeight;
                int colStart = (outWidth - 1) * outHeight;
                if ((transform & 2) != 0) {
                    colStart = 0;
                    colStep = outHeight;
                }
                // Each selected mode runs on dst in turn, so several set bits stack in the order
                // add, lighten, overlay, dodge.
                if ((modes & 0x20) != 0) {
                    blendAdd(src, row, colStart, rowStep, dst, row, rowStep, rowEnd, lastCol, colStep, alpha);
                }
                if ((modes & 0x40) != 0) {
                    blendLighten(src, row, colStart, rowStep, dst, row, rowStep, rowEnd, lastCol, colStep, alpha);
                }
                if ((modes & 0x80) != 0) {
                    blendOverlay(src, row, colStart, rowStep, dst, row, rowStep, rowEnd, lastCol, colStep, alpha, 0);
                }
                if ((modes & 0x100) != 0) {
                    blendColorDodge(src, row, colStart, rowStep, dst, row, rowStep, rowEnd, lastCol, colStep, alpha);
                }
            } else {
                // Without bit 4, rows of src are width apart; bit 2 walks rows bottom-up and bit 1
                // walks columns right to left.
                int row = 0;
                int rowStep = 1;
                int rowEnd;
                if ((transform & 2) != 0) {
                    row = outHeight - 1;
                    rowEnd = -1;
                    rowStep = -1;
                } else {
                    rowEnd = outHeight;
                }
                int lastCol = outWidth - 1;
                int colStep = 1;
                int colStart = 0;
                if ((transform & 1) != 0) {
                    colStep = -1;
                    colStart = outWidth - 1;
                }
                int srcRowStep = rowStep * width;
                int srcRowStart = row * width;
                if ((modes & 0x20) != 0) {
                    blendAdd(src, srcRowStart, colStart, srcRowStep, dst, row, rowStep, rowEnd, lastCol, colStep, alpha);
                }
                if ((modes & 0x40) != 0) {
                    blendLighten(src, srcRowStart, colStart, srcRowStep, dst, row, rowStep, rowEnd, lastCol, colStep,
                            alpha);
                }
                if ((modes & 0x80) != 0) {
                    blendOverlay(src, srcRowStart, colStart, srcRowStep, dst, row, rowStep, rowEnd, lastCol, colStep,
                            alpha, 0);
                }
                if ((modes & 0x100) != 0) {
                    blendColorDodge(src, srcRowStart, colStart, srcRowStep, dst, row, rowStep, rowEnd, lastCol,
                            colStep, alpha);
                }
            }
            // dst is returned and the effect sizes set only when something was visible; otherwise
            // src comes back unchanged.
            effectWidth = outWidth;
            effectHeight = outHeight;
            effectTransparent = alpha < 255;
            src = dst;
        }
        return src;
    }

    /**
     * Sine as the cosine of the complementary angle: sineOf(0) reads cosineOf(64), which is
     * cosTable[64].
     */
    static final int sineOf(int angle) {
        return cosineOf(angle90 - angle);
    }

    // Cosine from the quarter-wave table; angles are in 1/256 turns, results in 1/256 units.
    static int cosineOf(int angle) {
        // The absolute angle is wrapped with 255 & angle, which works because cosine is even and
        // angle360 is a power of two; -300 becomes 300 and then 44. Each quarter is then mirrored
        // onto the table: 100 reads -cosTable[28], 200 reads -cosTable[72 - 64]... that is
        // -cosTable[72]? No: 200 lies in 128..192, so it reads -cosTable[72].
        int absAngle = angle < 0 ? -angle : angle;
        int index = angle360 - 1 & absAngle;
        int value;
        if (index <= angle90) {
            value = cosTable[index];
        } else if (index < angle180) {
            int mirrored = angle180 - index;
            value = -cosTable[mirrored];
        } else if (index <= angle270) {
            int mirrored = index - angle180;
            value = -cosTable[mirrored];
        } else {
            int mirrored = angle360 - index;
            value = cosTable[mirrored];
        }
        return value;
    }

    /**
     * Writes the default settings for one effect slot; slots without a case keep their values.
     */
    static final void resetEffect(int effect) {
        switch (effect) {
            case 0:
                effectParams[0][4] = 250;
                break;
            case 1:
                effectParams[1][3] = 250;
                break;
            case 5:
                effectParams[5][0] = 255;
                break;
            case 6:
                effectParams[6][0] = 255;
                break;
            case 9:
                effectParams[9][1] = -1;
                effectParams[9][0] = -1;
                effectParams[9][2] = 0;
                break;
            case 10:
                effectParams[10][1] = 0;
                effectParams[10][2] = 40;
                effectParams[10][3] = 16777215;
                effectParams[10][4] = 0;
                effectParams[10][5] = 8;
                effectParams[10][0] = -1;
                break;
            case 12:
                effectParams[12][1] = 255;
                effectParams[12][0] = -1;
                break;
            case 13:
                effectParams[13][1] = 100;
                effectParams[13][2] = -1;
                effectParams[13][0] = -1;
                effectParams[13][3] = 100;
                effectParams[13][4] = 100;
                break;
            default:
                break;
        }
    }

    static final boolean isFlagSet(int flag) {
        return (effectFlags & 1 << flag) != 0;
    }

    static final void setFlag(int flag) {
        // Flags 0..4 also enter dirtyMask, which routes frames through the offscreen image until
        // they are cleared.
        effectFlags |= 1 << flag;
        if ((1 << flag & 0x1f) != 0) {
            dirtyMask |= 1 << flag;
        }
    }

    static final void clearFlag(int flag) {
        // Flag 0 is not cleared while effectParams[0][3] is other than 3: a value below 2 is
        // raised to 2 and the bit stays set. Only at 3, or for any other flag, is the bit removed,
        // and bits 0..4 also leave dirtyMask.
        if (flag == 0 && effectParams[0][3] != 3) {
            if (effectParams[0][3] < 2) {
                effectParams[0][3] = 2;
            }
        } else {
            effectFlags &= ~(1 << flag);
            if ((1 << flag & 0x1f) != 0) {
                dirtyMask &= ~(1 << flag);
            }
        }
    }

    /**
     * Setting all three slots to the same percent makes getScaleX and getScaleY agree; at 100 both
     * read slots 3 and 4, which are then 100 as well.
     */
    static final void setEffectScale(int percent) {
        setEffectParam(13, 1, percent);
        setEffectParam(13, 3, percent);
        setEffectParam(13, 4, percent);
    }

    static final int absValue(int value) {
        return Math.abs(value);
    }

    // Positions the stream at the given pack entry, switching sub-files as needed; returns the entry size.
    static int openChunk(int index) {
        int file;
        // Scans from the last sub-file down to the first whose start is at or below index: starts
        // {0, 50, 120} and index 75 select sub-file 1 and local entry 25.
        for (file = packFileCount - 1; file >= 0 && packFileStarts[file] > index; file--) {}
        if (currentPackFile != file) {
            currentPackFile = file;
            resetSource();
            // Sub-file 0 is reopened through loadSource, with packName cleared so the header is
            // read again; later sub-files are named packName.N and begin with their own offset
            // table.
            if (currentPackFile == 0) {
                String name = packName;
                packName = null;
                loadSource(name);
            } else {
                stream = openStream(new StringBuffer().append(packName).append(".").append(currentPackFile).toString());
                readChunkOffsets();
            }
        } else if (stream == null) {
            // Same sub-file with a closed stream: it is reopened, and for sub-files other than 0
            // the offset table already held is kept.
            if (currentPackFile == 0) {
                String name = packName;
                packName = null;
                loadSource(name);
            } else {
                stream = openStream(new StringBuffer().append(packName).append(".").append(currentPackFile).toString());
            }
        }
        int localIndex = index - packFileStarts[currentPackFile];
        int offset = chunkOffsets[localIndex];
        int size = chunkOffsets[localIndex + 1] - chunkOffsets[localIndex];
        // Seeking only moves forward: if the stream is already past the entry it is reopened and
        // the full offset skipped from the start, otherwise only the gap is skipped.
        if (streamPosition != offset) {
            if (streamPosition > offset) {
                closeStream();
                if (currentPackFile == 0) {
                    stream = openStream(packName);
                } else {
                    stream = openStream(new StringBuffer().append(packName).append(".").append(currentPackFile).toString());
                }
            } else {
                offset -= streamPosition;
            }
            skipBytes(offset);
        }
        isCompressed = false;
        if (size > 0) {
            // The entry's first byte is its type, and 127 or more marks compressed data, so 130
            // gives entryType 3 with isCompressed true. That byte is taken off the returned size;
            // an empty entry has no type byte and returns 0.
            if ((entryType = readByte() & 0xff) >= 127) {
                entryType -= 127;
                isCompressed = true;
            }
            size--;
        }
        return size;
    }

    static final int colorKeyValue(int color) {
        return CanvasPainter.identity(16711935);
    }

    private static void openRecordStore(String name) throws CursorException {
        recordStore = Archive.open(name, true);
    }

    /**
     * Bit tree read least significant bit first: bits 1, 0, 1 give 1 + 0 + 4 = 5, while the tree
     * index still grows from the top as in decodeBits.
     */
    private static int decodeReverseBits(int base, int numBits) {
        int index = 1;
        int result = 0;
        for (int i = 0; i < numBits; i++) {
            int bit = decodeBit(base + index);
            index = (index << 1) + bit;
            result |= bit << i;
        }
        return result;
    }

    /**
     * Keeps alpha and red and copies red into green and blue, as the gray path does per pixel:
     * 0xFF804020 becomes 0xFF808080.
     */
    static final int replicateRed(int color) {
        int red = color >> 16 & 0xff & 0xff;
        return red | (~0xffff & color | red << 8);
    }

    /**
     * Rounds an 8.8 fixed-point value to the nearest whole number: 383 gives 1 and 384 gives 2.
     */
    static final int roundFixed(int value) {
        return value + 128 >> 8;
    }

    /**
     * Returns record 1 of the named store, or null when the store is empty or cannot be opened;
     * the store is closed in every case.
     */
    static byte[] loadBytes(String name) {
        byte[] data = null;
        try {
            openRecordStore(name);
            if (recordStore.getNumRecords() > 0) {
                data = recordStore.getRecord(1);
            }
        } catch (CursorException e) {}
        closeRecordStore();
        return data;
    }

    /**
     * 45 degrees gives 11520 / 360 = 32; fixedToDegrees turns 32 back into 45, with truncation for
     * values between steps.
     */
    static final int degreesToFixed(int degrees) {
        return (degrees << 8) / 360;
    }

    static final int fixedToDegrees(int angle) {
        return angle * 360 >> 8;
    }

    /**
     * dataSource 3 reads dataBytes from dataOffset to its end; dataSource 1 asks AppContext for
     * the named resource.
     */
    static InputStream openStream(String name) {
        InputStream in = null;
        if (dataSource == 3) {
            in = new ByteArrayInputStream(dataBytes, dataOffset, dataBytes.length - dataOffset);
        } else if (dataSource != 2 && dataSource == 1) {
            in = AppContext.getResourceAsStream(name);
        }
        return in;
    }

    /**
     * Holds 256 pixels, enough for one 16 by 16 tile in drawTiledRect; the buffer is refilled only
     * on first use or when the color changes.
     */
    public static void fillScratch(int color) {
        int i = 256;
        if (color != fillColor || fillBuffer == null) {
            fillColor = color;
            if (fillBuffer == null) {
                fillBuffer = new int[256];
            }
            while (i > 0) {
                i--;
                fillBuffer[i] = color;
            }
        }
    }

    /**
     * The weights are products of two 1/256 values, so dividing by 65536 brings the sum back to
     * pixels.
     */
    private static final int weightedSum(int p0, int p1, int p2, int midWeight, int startWeight, int endWeight) {
        return (p0 * startWeight + p1 * 2 * midWeight + p2 * endWeight) / 65536;
    }

    // Clips the line through (x1, y1)-(x2, y2) to the rectangle; end points go to clipPoints.
    // Returns 0 when outside, 2 for a single point, 4 for a segment.
    static int clipLine(int x1, int y1, int x2, int y2, int left, int top, int width, int height) {
        int right = left + width;
        int bottom = top + height;
        int startX;
        int startY;
        int endX;
        int endY;
        // A vertical line is clipped to the full height at its x, or rejected if that x lies
        // outside.
        if (x1 - x2 == 0) {
            if (x2 < left || x2 > right) {
                return 0;
            }
            startY = top;
            startX = x2;
            endX = x2;
            endY = bottom;
        } else {
            // The slope is in 8.8 fixed point: from (10, 5) to (0, 0) it is 128, and the intercept
            // is 0. Against a 20 by 20 rectangle at the origin the left edge gives y 0 and the
            // right edge y 10, so the result is (0, 0)-(20, 10) and 4 is returned.
            int slope = divRound(y1 - y2, x1 - x2);
            if (slope == 0) {
                if (y2 < top || y2 > bottom) {
                    return 0;
                }
                endY = y2;
                endX = right;
                startX = left;
                startY = y2;
            } else {
                int intercept = -mulFixed(slope, x2) + y2;
                startY = mulFixed(slope, left) + intercept;
                if (startY >= top && startY <= bottom) {
                    startX = left;
                } else {
                    // When the left edge misses, the line enters through the top or bottom edge
                    // instead, and x is found there; an entry point outside the sides means no
                    // intersection.
                    if (startY < top) {
                        startY = top;
                    } else {
                        startY = bottom;
                    }
                    startX = divRound(intercept - startY, -slope);
                    if (startX < left || startX > right) {
                        return 0;
                    }
                }
                int rightY = mulFixed(slope, right) + intercept;
                if (rightY >= top && rightY <= bottom) {
                    endY = rightY;
                    endX = right;
                } else {
                    int edge = top;
                    if (rightY >= top) {
                        edge = bottom;
                    }
                    endX = divRound(intercept - edge, -slope);
                    if (endX < left || endX > right) {
                        return 0;
                    }
                    endY = edge;
                }
            }
        }
        clipPoints[0][0] = startX;
        clipPoints[0][1] = startY;
        clipPoints[1][0] = endX;
        clipPoints[1][1] = endY;
        return startX == endX && startY == endY ? 2 : 4;
    }

    /**
     * Reads length bytes into buffer from index 0 and advances streamPosition by length; like
     * readFully it reports the requested length.
     */
    static int readChunk(byte[] buffer, int offset, int length) {
        int pos = 0;
        int remaining = length;
        while (remaining > 0) {
            try {
                int read = stream.read(buffer, pos, remaining);
                remaining -= read;
                pos += read;
                continue;
            } catch (Exception e) {}
            break;
        }
        streamPosition += length;
        return length;
    }

    static final void setEffectParam(int effect, int param, int value) {
        effectParams[effect][param] = value;
    }

    static final void applyBlend(CanvasPainter g, int x, int y, int width, int height) {
        g.intersectClip(x, y, width, height);
    }

    // Fills a rectangle with a color gradient; direction 4/8 runs horizontally, 16/32 vertically.
    public static void drawGradientLine(CanvasPainter g, int x, int y, int width, int height, int fromColor, int toColor,
            int direction) {
        // Channels move in 16.16 fixed point: red 0 to 255 over a width of 256 has a span of 255
        // and a step of 65536, one level per line. width (or height, for 16 and 32) must be at
        // least 2, since the span divides each step.
        int red = fromColor >> 16 & 0xff;
        int green = fromColor >> 8 & 0xff;
        int blue = fromColor & 0xff;
        int redDelta = (toColor >> 16 & 0xff) - red;
        int greenDelta = (toColor >> 8 & 0xff) - green;
        int blueDelta = (toColor & 0xff) - blue;
        int right = x + width - 1;
        int bottom = y + height - 1;
        int redPos = red << 16;
        int greenPos = green << 16;
        int bluePos = blue << 16;
        // 4 starts the fromColor at the right edge and moves left, 8 starts at the left, 16 starts
        // at the bottom and moves up, 32 starts at the top; any other value draws nothing.
        if (direction == 4) {
            int span = right - x;
            int redStep = (redDelta << 16) / span;
            int greenStep = (greenDelta << 16) / span;
            int blueStep = (blueDelta << 16) / span;
            for (; right >= x; right--) {
                setColorRgb(g, redPos >> 16, greenPos >> 16, bluePos >> 16);
                drawLine(g, right, y, right, bottom);
                redPos += redStep;
                greenPos += greenStep;
                bluePos += blueStep;
            }
        } else if (direction == 8) {
            int span = right - x;
            int redStep = (redDelta << 16) / span;
            int greenStep = (greenDelta << 16) / span;
            int blueStep = (blueDelta << 16) / span;
            for (; x <= right; x++) {
                setColorRgb(g, redPos >> 16, greenPos >> 16, bluePos >> 16);
                drawLine(g, x, y, x, bottom);
                redPos += redStep;
                greenPos += greenStep;
                bluePos += blueStep;
            }
        } else if (direction == 16) {
            int span = bottom - y;
            int redStep = (redDelta << 16) / span;
            int greenStep = (greenDelta << 16) / span;
            int blueStep = (blueDelta << 16) / span;
            for (; bottom >= y; bottom--) {
                setColorRgb(g, redPos >> 16, greenPos >> 16, bluePos >> 16);
                drawLine(g, x, bottom, right, bottom);
                redPos += redStep;
                greenPos += greenStep;
                bluePos += blueStep;
            }
        } else if (direction == 32) {
            int span = bottom - y;
            int redStep = (redDelta << 16) / span;
            int greenStep = (greenDelta << 16) / span;
            int blueStep = (blueDelta << 16) / span;
            for (; y <= bottom; y++) {
                setColorRgb(g, redPos >> 16, greenPos >> 16, bluePos >> 16);
                drawLine(g, x, y, right, y);
                redPos += redStep;
                greenPos += greenStep;
                bluePos += blueStep;
            }
        }
    }

    static final void drawRgb(CanvasPainter g, int[] rgb, int offset, int scan, int x, int y, int width, int height,
            boolean alpha) {
        drawPixels(g, rgb, 0, scan, x, y, width, height, alpha);
    }

    static void loadSourceAt(String name, int offset, int length) {
        // Entry 0 becomes cosTable, which cosineOf, sineOf and atan2Fixed rely on, so this must
        // run before them; entry 1 is read through readObjectAt as well before the stream is
        // closed.
        loadSource(name);
        cosTable = (int[]) readObjectAt(0);
        readObjectAt(1);
        resetSource();
    }

    // Brightens dst by src (each channel scaled by 1 + src/64), saturating.
    private static final void blendLighten(int[] src, int srcBase, int srcCol, int srcRowStep, int[] dst, int row,
            int rowStep, int rowEnd, int lastCol, int colStep, int alpha) {
        // Each dst channel grows by src / 64 of itself and saturates: src 32 on dst 100 gives 150.
        // The given alpha replaces the result's alpha.
        int dstIndex = 0;
        int alphaBits = (alpha & 0xff) << 24;
        for (; row != rowEnd; row += rowStep) {
            int col = lastCol;
            int srcIndex = srcBase + srcCol;
            while (col >= 0) {
                int s = src[srcIndex];
                int d = dst[dstIndex];
                int dstRed = d >> 16 & 0xff;
                int dstGreen = d >> 8 & 0xff;
                int dstBlue = d & 0xff;
                int red = dstRed + ((s >> 16 & 0xff) * dstRed >> 6);
                int redClamped = red > 255 ? 255 : red;
                int green = ((s >> 8 & 0xff) * dstGreen >> 6) + dstGreen;
                int greenClamped = green > 255 ? 255 : green;
                int blue = ((s & 0xff) * dstBlue >> 6) + dstBlue;
                if (blue > 255) {
                    blue = 255;
                }
                dst[dstIndex] = blue | (greenClamped << 8 | (redClamped << 16 | alphaBits));
                col--;
                dstIndex++;
                srcIndex += colStep;
            }
            srcBase += srcRowStep;
        }
    }

    /**
     * Mode 1 forces false and 2 forces true; any other value, such as the reset value -1, keeps
     * the caller's choice.
     */
    private static final boolean resolveFlag(boolean value, int mode) {
        if (mode == 1) {
            value = false;
        } else if (mode == 2) {
            value = true;
        }
        return value;
    }

    static final int[] applyImageEffects(CanvasPainter g, BitmapWrapper image, int x, int y, int width, int height, int transform,
            boolean transparent, boolean alphaMode) {
        // Copies the image into AnimSet's shared pixel buffer, which must hold width * height
        // values, then runs applyEffects on the copy.
        int[] pixels = AnimSet.getPixelBuffer((int[]) null);
        getImageRgb(image, pixels, 0, width, 0, 0, width, height);
        return applyEffects(g, pixels, x, y, width, height, transform, transparent, alphaMode);
    }

    private static void skipBytes(int count) {
        if (count != 0) {
            // Byte-array sources skip directly and advance streamPosition up front; a failing skip
            // stops early.
            if (dataSource == 3) {
                streamPosition += count;
                while (count > 0) {
                    long requested = count;
                    try {
                        count = (int) (requested - stream.skip(count));
                    } catch (Exception e) {
                        return;
                    }
                }
                return;
            }
            // Other sources are read through a 256-byte scratch buffer, so readChunk keeps
            // streamPosition in step: 600 bytes are read as 256, 256 and 88.
            if (skipBuffer == null) {
                skipBuffer = new byte[256];
            }
            for (; count > 256; count -= 256) {
                readChunk(skipBuffer, 0, 256);
            }
            if (count > 0) {
                readChunk(skipBuffer, 0, count);
            }
        }
    }

    static final void setColor(int color) {
        currentGraphics.setColor(color);
    }

    // Reads a serialized array: header byte (element size, array type, 16-bit length flag), length, data.
    private static Object readSerialized(InputStream in) {
        int i = 0;
        Object result;
        try {
            // Header byte: bits 4..7 are the element size, bit 3 chooses a 16-bit length over an
            // 8-bit one, bits 0..2 the array type. 0x2A gives element size 2, a 16-bit length and
            // an int array read with 32-bit values.
            int header = readUnsignedByte(in);
            int elementSize = header >> 4;
            int type = header & 7;
            int length;
            if ((header & 8) != 0) {
                length = readUnsignedShort(in);
            } else {
                length = readUnsignedByte(in);
            }
            switch (type) {
                case 0:
                    {
                        byte[] bytes = new byte[length];
                        result = bytes;
                        for (; i < length; i++) {
                            bytes[i] = (byte) readUnsignedByte(in);
                        }
                        break;
                    }
                case 1:
                    {
                        short[] shorts = new short[length];
                        result = shorts;
                        // Element size 0 stores each byte sign-extended; int arrays with element
                        // size 1 hold sign-extended 16-bit values.
                        if (elementSize == 0) {
                            for (; i < length; i++) {
                                shorts[i] = (byte) readUnsignedByte(in);
                            }
                            break;
                        }
                        for (; i < length; i++) {
                            shorts[i] = (short) readUnsignedShort(in);
                        }
                        break;
                    }
                case 2:
                    {
                        int[] ints = new int[length];
                        result = ints;
                        if (elementSize == 0) {
                            for (; i < length; i++) {
                                ints[i] = (byte) readUnsignedByte(in);
                            }
                            break;
                        }
                        if (elementSize == 1) {
                            for (; i < length; i++) {
                                ints[i] = (short) readUnsignedShort(in);
                            }
                            break;
                        }
                        for (; i < length; i++) {
                            ints[i] = readIntStream(in);
                        }
                        break;
                    }
                default:
                    {
                        // Types 3..7 are arrays of arrays: the low two bits choose byte, short or
                        // int rows, element size 2 gives two dimensions and any other size three,
                        // and each element is read recursively with its own header.
                        Object[] array;
                        switch (type & 3) {
                            case 0:
                                if (elementSize == 2) {
                                    array = new byte[length][];
                                    result = array;
                                    break;
                                }
                                array = new byte[length][][];
                                result = array;
                                break;
                            case 1:
                                if (elementSize == 2) {
                                    array = new short[length][];
                                    result = array;
                                    break;
                                }
                                array = new short[length][][];
                                result = array;
                                break;
                            default:
                                if (elementSize == 2) {
                                    array = new int[length][];
                                    result = array;
                                    break;
                                }
                                array = new int[length][][];
                                result = array;
                                break;
                        }
                        for (; i < length; i++) {
                            array[i] = readSerialized(in);
                        }
                        break;
                    }
            }
        } catch (Exception e) {
            // Any exception, including one inside a nested element, makes the whole result null.
            result = null;
        }
        return result;
    }

    /**
     * Decodes one-, two- and three-byte UTF-8 sequences into chars; any other lead byte or a
     * truncated or malformed sequence makes the whole string empty. Bytes 0xC3 0xA9 give (3 << 6)
     * | 0x29 = 0xE9.
     */
    private static String decodeUtf8(byte[] data, int offset, int length) {
        char[] chars = new char[length];
        int end = offset + length;
        int count = 0;
        String result;
        while (offset < end) {
            if ((data[offset] & 0x80) == 0) {
                chars[count] = (char) data[offset];
                offset++;
                count++;
                continue;
            }
            if ((data[offset] & 0xe0) == 224 && offset + 2 < end && (data[offset + 1] & 0xc0) == 128
                    && (data[offset + 2] & 0xc0) == 128) {
                chars[count] = (char) ((data[offset] & 0xf) << 12 | (data[offset + 1] & 0x3f) << 6
                        | data[offset + 2] & 0x3f);
                offset += 3;
                count++;
                continue;
            }
            if ((data[offset] & 0xc0) != 192 || offset + 1 >= end || (data[offset + 1] & 0xc0) != 128) {
                result = "";
                return result;
            }
            chars[count] = (char) ((data[offset] & 0x1f) << 6 | data[offset + 1] & 0x3f);
            offset += 2;
            count++;
        }
        result = new String(chars, 0, count);
        return result;
    }

    static final void fillRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        currentGraphics.fillRoundRect(x, y, width, height, 20, 15);
    }

    // Draws a fixed 240x80 color ramp at the given x, column block by column block.
    public static void drawBackdrop(int x, int y, int width, int height, int color1, int color2, int style) {
        // Builds an 80-row ramp once in AnimSet's pixel buffer and draws it in blocks of columns
        // at row 240, as many columns per block as the buffer holds, up to 240.
        int remaining = 240;
        int[] pixels = AnimSet.getPixelBuffer((int[]) null);
        int columns;
        if (240 < pixels.length / 80) {
            columns = 240;
        } else {
            columns = pixels.length / 80;
        }
        int color = 0;
        int redAcc = 0;
        int blueAcc = 0;
        int index = 0;
        int alphaAcc = 0;
        int greenAcc = 0;
        for (int row = 0; row < 80; row++) {
            int n = columns;
            while (--n >= 0) {
                pixels[index] = color;
                index++;
            }
            // Four accumulators step once per row and each row takes the color from the previous
            // step, so row 0 is 0 and row 79 uses 79 steps: alpha 211540 * 79 >> 16 = 255, red 20,
            // green 68 and blue 92.
            alphaAcc += 211540;
            redAcc += 16591;
            greenAcc += 56410;
            blueAcc += 76320;
            color = blueAcc >> 16 & 0xff | (alphaAcc << 8 & ~0xffffff | 0xff0000 & redAcc | greenAcc >> 8 & 0xff00);
        }
        for (; remaining > 0; remaining -= columns) {
            drawPixels(currentGraphics, pixels, 0, columns, x, 240, columns < remaining ? columns : remaining, 80, true);
            x += columns;
        }
    }

    /**
     * Creates the shared generator on first use and reseeds it afterwards, so equal seeds give
     * equal sequences; randomInRange needs this to have run.
     */
    static final void seedRandom(long seed) {
        if (random == null) {
            random = new Random(seed);
        } else {
            random.setSeed(seed);
        }
    }

    static final void setClip(CanvasPainter g, int x, int y, int width, int height) {
        g.setClipRegion(x, y, width, height);
    }

    static final void drawRectBorder(CanvasPainter g, int x, int y, int width, int height, int arcWidth, int arcHeight) {
        g.fillArc(x, y, width, height, arcWidth, arcHeight);
    }

    // Color dodge of dst by src.
    private static final void blendColorDodge(int[] src, int srcBase, int srcCol, int srcRowStep, int[] dst, int row,
            int rowStep, int rowEnd, int lastCol, int colStep, int alpha) {
        // Each channel becomes dst * 256 / (255 - src), capped at 255, and a src of 255 gives 255
        // directly; dst 50 with src 155 gives 128, dst 100 with src 155 gives 256, kept at 255.
        int dstIndex = 0;
        for (; row != rowEnd; row += rowStep) {
            int col = lastCol;
            int srcIndex = srcBase + srcCol;
            while (col >= 0) {
                int d = dst[dstIndex];
                int s = src[srcIndex];
                int dstRed = d >> 16 & 0xff;
                int dstGreen = d >> 8 & 0xff;
                int dstBlue = d & 0xff;
                int srcRed = s >> 16 & 0xff;
                int srcGreen = s >> 8 & 0xff;
                int srcBlue = s & 0xff;
                int red;
                if (srcRed == 255) {
                    red = 255;
                } else {
                    int value = (dstRed << 8) / (255 - srcRed);
                    red = value > 255 ? 255 : value;
                }
                int green;
                if (srcGreen == 255) {
                    green = 255;
                } else {
                    int value = (dstGreen << 8) / (255 - srcGreen);
                    green = value > 255 ? 255 : value;
                }
                int blue;
                if (srcBlue == 255) {
                    blue = 255;
                } else {
                    blue = (dstBlue << 8) / (255 - srcBlue);
                    if (blue > 255) {
                        blue = 255;
                    }
                }
                dst[dstIndex] = blue | (green << 8 | (red << 16 | alpha << 24));
                col--;
                dstIndex++;
                srcIndex += colStep;
            }
            srcBase += srcRowStep;
        }
    }

    // Reads a pack entry; compressed entries are LZMA-decoded.
    static byte[] decodeChunk(int index) {
        // openChunk leaves the stream just after the type byte, and size excludes it.
        int size = openChunk(index);
        byte[] result;
        if (isCompressed) {
            result = null;
            try {
                InputStream in = stream;
                // One spare byte is allocated past the payload; it is set to 0xff below so the
                // range decoder still has a byte to fetch at the very end.
                byte[] input = new byte[size + 1];
                readFully(in, input, 0, size);
                int outSize = 0;
                // Bytes 5..8 of the header give the unpacked size, low byte first.
                for (int i = 0; i < 4; i++) {
                    outSize = ((input[i + 5] & 0xff) << (i << 3)) + outSize;
                }
                // The properties byte packs three LZMA parameters as (posBits * 5 +
                // literalPosBits) * 9 + literalContextBits: 93 gives posBits 2, literalPosBits 0,
                // literalContextBits 3 and 768 << 3 + 1846 = 7990 probability slots.
                int props = input[0] & 0xff;
                int posBits = props / 45;
                int rest = props % 45;
                int literalPosBits = rest / 9;
                int literalContextBits = rest % 9;
                int probCount = (768 << literalContextBits + literalPosBits) + 1846;
                lzmaOutput = new byte[outSize];
                lzmaProbs = new short[probCount];
                int probLimit = (768 << literalContextBits + literalPosBits) + 1846;
                short[] probs = lzmaProbs;
                int state = 0;
                int rep0 = 1;
                int rep1 = 1;
                int rep2 = 1;
                int rep3 = 1;
                int posMask = (1 << posBits) - 1;
                int literalPosMask = (1 << literalPosBits) - 1;
                if (probCount << 1 >= probLimit << 1) {
                    for (int i = 0; i < probLimit; i++) {
                        probs[i] = 1024;
                    }
                    int length = input.length;
                    lzmaInput = input;
                    lzmaInputLength = length;
                    // Decoding starts after the 13-byte header (properties, dictionary size,
                    // unpacked size), and the first five bytes load the code.
                    lzmaInputPos = 13;
                    lzmaCode = 0L;
                    lzmaRange = 4294967295L;
                    input[lzmaInputLength - 1] = -1;
                    for (int i = 0; i < 5; i++) {
                        lzmaCode = lzmaCode << 8 | lzmaInput[lzmaInputPos++] & 0xff;
                    }
                    int pos = 0;
                    int prevByte = 0;
                    int afterMatch = 0;
                    while (pos < outSize) {
                        int posState = pos & posMask;
                        // The first bit for each position, selected by state and the low position
                        // bits, chooses between a literal byte and a match.
                        if (decodeBit((state << 4) + 0 + posState) == 0) {
                            // Literal probabilities come in blocks of 768, chosen by the top
                            // literalContextBits bits of the previous byte and the low
                            // literalPosBits bits of the position.
                            int literalBase = (((prevByte & 0xff) >> 8 - literalContextBits)
                                    + ((pos & literalPosMask) << literalContextBits)) * 768 + 1846;
                            state = state < 4 ? 0 : state < 10 ? state - 3 : state - 6;
                            // Right after a match the literal is decoded against the byte at
                            // distance rep0: while the decoded bits agree with it, a separate
                            // probability set is used, and from the first difference on plain
                            // decoding takes over.
                            if (afterMatch != 0) {
                                byte matchByte = lzmaOutput[pos - rep0];
                                int symbol = 1;
                                do {
                                    int matchBit = matchByte >> 7 & 1;
                                    matchByte <<= 1;
                                    int bit = decodeBit((matchBit + 1 << 8) + literalBase + symbol);
                                    symbol = symbol << 1 | bit;
                                    if (matchBit != bit) {
                                        for (; symbol < 256; symbol = decodeBit(symbol + literalBase) | symbol << 1) {}
                                        break;
                                    }
                                } while (symbol < 256);
                                prevByte = symbol & 0xff;
                                afterMatch = 0;
                            } else {
                                int symbol = 1;
                                do {
                                    int shifted = symbol << 1;
                                    symbol = decodeBit(symbol + literalBase) | shifted;
                                } while (symbol < 256);
                                prevByte = symbol & 0xff;
                            }
                            lzmaOutput[pos] = (byte) prevByte;
                            pos++;
                            continue;
                        }
                        int prevRep;
                        int matchLength;
                        // The bit at state + 192 chooses a repeated distance (1) or a new one (0).
                        if (decodeBit(state + 192) == 1) {
                            if (decodeBit(state + 204) == 0) {
                                // This case copies one byte from distance rep0 and stays in the
                                // match state.
                                if (decodeBit((state << 4) + 240 + posState) == 0) {
                                    state = state < 7 ? 9 : 11;
                                    prevByte = lzmaOutput[pos - rep0] & 0xff;
                                    lzmaOutput[pos] = (byte) prevByte;
                                    pos++;
                                    afterMatch = 1;
                                    continue;
                                }
                                prevRep = rep1;
                                rep1 = rep2;
                            } else {
                                // Choosing rep1, rep2 or rep3 moves that distance to rep0 and
                                // shifts the ones before it down; the assignments after the copy
                                // loop finish the rotation.
                                if (decodeBit(state + 216) != 0) {
                                    if (decodeBit(state + 228) == 0) {
                                        int swap = rep3;
                                        rep3 = rep2;
                                        rep2 = swap;
                                    }
                                    int swap = rep2;
                                    rep2 = rep1;
                                    rep1 = rep3;
                                    rep3 = swap;
                                }
                                prevRep = rep0;
                                rep0 = rep1;
                                rep1 = rep2;
                            }
                            matchLength = decodeLength(1332, posState);
                            state = state < 7 ? 8 : 11;
                        } else {
                            state = state < 7 ? 7 : 10;
                            matchLength = decodeLength(818, posState);
                            // The distance slot is a 6-bit symbol, with the tree chosen by the
                            // match length capped at 3. Slots 0..3 are the distance itself; higher
                            // slots carry (slot >> 1) - 1 extra bits after a leading 1 and the
                            // slot's low bit.
                            int distance = decodeBits(((matchLength < 4 ? matchLength : 3) << 6) + 432, 6);
                            if (distance >= 4) {
                                int numDirectBits = (distance >> 1) - 1;
                                int base = (distance & 1 | 2) << numDirectBits;
                                if (distance < 14) {
                                    distance = decodeReverseBits(base + 688 - distance - 1, numDirectBits) + base;
                                } else {
                                    long range = lzmaRange;
                                    long code = lzmaCode;
                                    int direct = 0;
                                    // Above slot 13, all but the last four extra bits are direct
                                    // bits with no probability, taken by halving the range; the
                                    // last four come from a reverse bit tree.
                                    for (int i = numDirectBits - 4; i > 0; i--) {
                                        range >>= 1;
                                        direct <<= 1;
                                        if (code >= range) {
                                            code -= range;
                                            direct |= 1;
                                        }
                                        if (range < 16777216L) {
                                            range <<= 8;
                                            code = code << 8 | lzmaInput[lzmaInputPos++] & 0xff;
                                        }
                                    }
                                    lzmaRange = range;
                                    lzmaCode = code;
                                    distance = (direct << 4) + base + decodeReverseBits(802, 4);
                                }
                            }
                            // Distances are stored minus one, so 0 means copying the byte just
                            // written.
                            distance++;
                            prevRep = rep0;
                            rep0 = distance;
                            rep3 = rep2;
                        }
                        // Lengths start at 2, so decodeLength's 0..271 becomes 2..273.
                        matchLength += 2;
                        int next;
                        while (true) {
                            // Bytes are copied one at a time so a match may overlap its own
                            // output, as when rep0 is 1 repeats one byte; the copy stops at the
                            // end of the output.
                            prevByte = lzmaOutput[pos - rep0] & 0xff;
                            next = pos + 1;
                            lzmaOutput[pos] = (byte) prevByte;
                            if (--matchLength <= 0 || next >= outSize) {
                                break;
                            }
                            pos = next;
                        }
                        pos = next;
                        rep2 = rep1;
                        rep1 = prevRep;
                        afterMatch = 1;
                    }
                }
                lzmaProbs = null;
                lzmaInput = null;
                // readFully does not move streamPosition, so it is advanced by the payload size
                // here to keep later seeks right.
                streamPosition += size;
                result = lzmaOutput;
                lzmaOutput = null;
            } catch (Exception e) {}
        } else {
            result = new byte[size];
            // An uncompressed entry is read straight into an array of exactly its size.
            readChunk(result, 0, result.length);
        }
        return result;
    }

    static final Object readObjectAt(int index) {
        // readCounter is reset after openChunk so it counts only the bytes readSerialized
        // consumes, which are then added to streamPosition.
        openChunk(index);
        readCounter = 0;
        Object result;
        if (isCompressed) {
            // decodeChunk opens the entry again, reopening the stream because it is already past
            // the entry's start.
            byte[] data = decodeChunk(index);
            result = readSerialized(new ByteArrayInputStream(data));
        } else {
            result = readSerialized(stream);
            streamPosition += readCounter;
        }
        return result;
    }

    static String getLocalizedString(int index) {
        String text;
        // textData must be set, since its length is read first; an index past the end, or a
        // negative one (caught inside the try), gives an empty string.
        if (index >= textData.length) {
            text = "";
        } else {
            text = "";
            try {
                text = new String(textData[index], "UTF-8");
            } catch (Exception e) {}
        }
        return text;
    }

    static String getLanguageCode(int language) {
        String code;
        switch (language) {
            // Two-letter codes for indices 0..14; any other index gives null.
            case 0:
                code = "EN";
                break;
            case 1:
                code = "DE";
                break;
            case 2:
                code = "FR";
                break;
            case 3:
                code = "IT";
                break;
            case 4:
                code = "ES";
                break;
            case 5:
                code = "BR";
                break;
            case 6:
                code = "PT";
                break;
            case 7:
                code = "JP";
                break;
            case 8:
                code = "CN";
                break;
            case 9:
                code = "KR";
                break;
            case 10:
                code = "RU";
                break;
            case 11:
                code = "TR";
                break;
            case 12:
                code = "PL";
                break;
            case 13:
                code = "CZ";
                break;
            case 14:
                code = "NL";
                break;
            default:
                code = null;
                break;
        }
        return code;
    }

    static String getStringAt(int index) {
        String text;
        // Reads the cached array once cacheStrings has run; before that it decodes from
        // stringData, giving null for an empty entry or on any failure. UTF-8 goes through
        // decodeUtf8, other encodings through the String constructor.
        if (strings != null) {
            text = strings[index];
        } else {
            text = null;
            try {
                int length = stringOffsets[index + 1] - stringOffsets[index];
                text = length == 0 ? null
                        : !textEncoding.equals("UTF-8")
                                ? new String(stringData, stringOffsets[index], length, textEncoding)
                                : decodeUtf8(stringData, stringOffsets[index], length);
            } catch (Exception e) {}
        }
        return text;
    }

    static final int getDrawFlagsMask() {
        // 0xf7e0 covers flags 5..10 and 12..15 and leaves out 0..4 and 11; clearEffectFlags clears
        // the same set.
        return effectFlags & 0xf7e0;
    }

    static int readInt() {
        // Little-endian; Java evaluates the operands left to right, so the first byte read is the
        // lowest.
        return readByte() & 0xff | (readByte() & 0xff) << 8 | ((readByte() & 0xff) << 16 | (readByte() & 0xff) << 24);
    }

    /**
     * Returns -1 at the end of the stream and 0 after an exception, and advances streamPosition in
     * both cases.
     */
    static int readByte() {
        int value = 0;
        try {
            value = stream.read();
        } catch (Exception e) {}
        streamPosition++;
        return value;
    }

    private static int readShort() {
        return readByte() & 0xff | (readByte() & 0xff) << 8;
    }

    static final boolean isRedrawPending() {
        // True while a one-shot redraw is requested or any of effect flags 0..4 is set.
        return redrawPending != 0 || dirtyMask != 0;
    }

    private static void clearKeyState() {
        if (keysPrevious != null && keyStates != null) {
            for (int i = 0; i < keyCount; i++) {
                keysPrevious[i] = 0;
                keyStates[i] = 0;
            }
        }
    }

    /**
     * Closes the stream and zeroes streamPosition; for byte-array sources the array is also
     * dropped, so a later open needs new data.
     */
    static final void resetSource() {
        closeStream();
        if (dataSource == 3) {
            dataBytes = null;
        }
    }

    private static byte mapKeyCode(int keyCode) {
        Integer key = new Integer(keyCode);
        byte mapped;
        // Unmapped keys and a missing keyMap give 0, so slot 0 collects every key without a
        // mapping.
        if (keyMap == null) {
            mapped = 0;
        } else {
            Integer value = (Integer) keyMap.get(key);
            if (value != null) {
                mapped = value.byteValue();
            } else {
                Integer action = (Integer) gameActionMap.get(key);
                mapped = action != null ? action.byteValue() : (byte) 0;
            }
        }
        return mapped;
    }

    private static void cacheStrings() {
        // Decodes every string once and then drops the offsets and raw bytes.
        String[] cache = new String[stringCount];
        for (int i = 0; i < stringCount; i++) {
            cache[i] = getStringAt(i);
        }
        // The array is assigned only after the loop, because getStringAt decodes from stringData
        // only while strings is null.
        strings = cache;
        stringOffsets = null;
        stringData = null;
    }

    private static void readChunkOffsets() {
        int count;
        // The last sub-file's entry count comes from the pack total; the others come from the next
        // sub-file's start. Starts {0, 50} with 80 entries give 50 and 30.
        if (currentPackFile == packFileCount - 1) {
            count = packEntryCount - packFileStarts[currentPackFile];
        } else {
            count = packFileStarts[currentPackFile + 1] - packFileStarts[currentPackFile];
        }
        chunkOffsets = new int[count + 1];
        for (int i = 0; i < count + 1; i++) {
            chunkOffsets[i] = readInt();
        }
    }

    /**
     * streamPosition is zeroed even when no stream was open, matching the next open.
     */
    private static final void closeStream() {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {}
            stream = null;
        }
        streamPosition = 0;
    }

    /**
     * Closes through Archive.closeAll and forgets the store, so a second call does nothing until
     * it is reopened.
     */
    private static void closeRecordStore() {
        if (recordStore != null) {
            Archive.closeAll();
            recordStore = null;
        }
    }

    /**
     * -1 at end of input is returned unchanged and not counted.
     */
    private static int readUnsignedByte(InputStream in) throws IOException {
        int value = in.read();
        if (value >= 0) {
            readCounter++;
        }
        return value;
    }

    // Fills the clipped rectangle with the fill buffer in 16x16 tiles.
    public static void drawTiledRect(CanvasPainter g, int x, int y, int width, int height) {
        // Intersects the rectangle with the current clip, draws inside it and then restores the
        // clip; fillScratch must have run so fillBuffer holds the color.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int left;
        if (x > clipX) {
            left = x;
        } else {
            left = clipX;
        }
        int top;
        if (y > clipY) {
            top = y;
        } else {
            top = clipY;
        }
        int visibleW = (x + width < clipX + clipWidth ? x + width : clipX + clipWidth) - left;
        int visibleH = (y + height < clipY + clipHeight ? y + height : clipY + clipHeight) - top;
        if (visibleW > 0 && visibleH > 0) {
            setClip(g, left, top, visibleW, visibleH);
            // An area under 256 pixels fits in fillBuffer and is drawn in one call with its own
            // width as the stride; larger areas are covered by 16 by 16 tiles, and the narrowed
            // clip cuts the tiles that overhang.
            if (visibleW * visibleH < 256) {
                drawPixels(g, fillBuffer, 0, visibleW, left, top, visibleW, visibleH, true);
            } else {
                int right = visibleW + left;
                int bottom = visibleH + top;
                for (; left < right; left += 16) {
                    for (int tileY = top; tileY < bottom; tileY += 16) {
                        drawPixels(g, fillBuffer, 0, 16, left, tileY, 16, 16, true);
                    }
                }
            }
            setClip(g, clipX, clipY, clipWidth, clipHeight);
        }
    }

    static final byte[] readChunkBytes(int index) {
        return decodeChunk(index);
    }

    public static final BitmapWrapper newImage(int width, int height) {
        return BitmapWrapper.createEmpty(width, height);
    }

    /**
     * A uniform percent in effectParams[13][1] wins unless it is 100, in which case the per-axis
     * value in [13][3] is used; getScaleY reads [13][4] the same way.
     */
    static final int getScaleX() {
        int scale = effectParams[13][1];
        return scale == 100 ? effectParams[13][3] : scale;
    }

    static final void setRedrawPending() {
        redrawPending = 1;
    }

    static final void clearDirtyMask() {
        dirtyMask = 0;
    }

    static final void clearDrawFlags() {
        effectFlags = 0;
    }

    static final void clearEffectFlags() {
        effectFlags &= ~0xf7e0;
    }

    /**
     * Bit tree read most significant bit first: the symbol starts at 1 and doubles per bit, and
     * the leading 1 is removed at the end, so bits 1, 0, 1 give 1, 3, 6, 13 and then 13 - 8 = 5.
     */
    private static int decodeBits(int base, int numBits) {
        int symbol = 1;
        for (int i = numBits; i > 0; i--) {
            symbol = decodeBit(symbol + base) + (symbol << 1);
        }
        return symbol - (1 << numBits);
    }

    private static int readUnsignedShort(InputStream in) throws IOException {
        return readUnsignedByte(in) & 0xff | (readUnsignedByte(in) & 0xff) << 8;
    }

    static final void drawRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        currentGraphics.strokeRoundRect(x, y, width, height, 20, 15);
    }

    static final void drawLine(CanvasPainter g, int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    static final void drawRegion(CanvasPainter g, int x, int y, int width, int height, int startAngle, int arcAngle) {
        g.strokeArc(x, y, width, height, startAngle, arcAngle);
    }

    static final int getScaleY() {
        int scale = effectParams[13][1];
        return scale == 100 ? effectParams[13][4] : scale;
    }

    protected static void suspend() {
        // Sprite.onPause runs only on the first suspend after running, since isPaused guards it
        // until resume.
        if (!isPaused) {
            isPaused = true;
            Sprite.onPause();
        }
    }

    /**
     * A first choice bit picks 3-bit lengths 0..7 per posState, a second picks 3-bit lengths 8..15
     * per posState, and otherwise an 8-bit tree gives 16..271.
     */
    private static int decodeLength(int base, int posState) {
        return decodeBit(base) == 0 ? decodeBits(base + 2 + (posState << 3), 3)
                : decodeBit(base + 1) == 0 ? decodeBits(base + 130 + (posState << 3), 3) + 8
                        : decodeBits(base + 258, 8) + 16;
    }

    private static int readIntStream(InputStream in) throws IOException {
        return readUnsignedByte(in) & 0xff | (readUnsignedByte(in) & 0xff) << 8
                | ((readUnsignedByte(in) & 0xff) << 16 | (readUnsignedByte(in) & 0xff) << 24);
    }

    /**
     * Little-endian: writeInt(buf, 0, 0x11223344) stores 0x44, 0x33, 0x22, 0x11 and returns 4.
     */
    static int writeInt(byte[] buffer, int pos, int value) {
        int p1 = pos + 1;
        buffer[pos] = (byte) value;
        int p2 = p1 + 1;
        buffer[p1] = (byte) (value >>> 8);
        int p3 = p2 + 1;
        buffer[p2] = (byte) (value >>> 16);
        buffer[p3] = (byte) (value >>> 24);
        return p3 + 1;
    }

    /**
     * Little-endian: bytes 0x34, 0x12 give 0x1234.
     */
    static short readShortAt(byte[] buffer, int pos) {
        int low = buffer[pos] & 0xff;
        return (short) ((buffer[pos + 1] & 0xff) << 8 | low);
    }

    static final void drawTexture(CanvasPainter g, int x1, int y1, int x2, int y2, int x3, int y3) {
        g.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    /**
     * Sets this canvas as the game view unless it already is; it runs on construction and again on
     * resume.
     */
    private void registerHost() {
        if (display != null && ClassicControls.getGameView() != this) {
            display.setGameView((Screen) this);
        }
    }

    protected static final void resetRunState() {
        runState = -1;
    }

    /**
     * The result lies in min..max - 1 when they differ: min 5 and max 10 give 5 plus a value 0..4.
     * Equal bounds return that value without drawing a random number.
     */
    static int randomInRange(int min, int max) {
        if (max != min) {
            int value = random.nextInt();
            max = min + (value < 0 ? -value : value) % (max - min);
        }
        return max;
    }

    /**
     * Table layout, all little-endian ints: string count, the end offset of each string (the first
     * start is 0), then the string bytes. The return value is the table size in bytes: 3 strings
     * and 40 bytes of data give 40 + 16 = 56.
     */
    private static int readStringTable(InputStream in) {
        try {
            stringOffsets = new int[(stringCount = readIntStream(in)) + 1];
            for (int i = 1; i < stringCount + 1; i++) {
                stringOffsets[i] = readIntStream(in);
            }
            stringData = new byte[stringOffsets[stringCount]];
            readFully(in, stringData, 0, stringData.length);
        } catch (Exception e) {}
        return stringData.length + (stringCount + 1 << 2);
    }

    /**
     * Little-endian 32-bit read, the same byte order as writeInt.
     */
    static int readIntAt(byte[] buffer, int pos) {
        int p1 = pos + 1;
        int low = buffer[pos] & 0xff;
        int p2 = p1 + 1;
        return (buffer[p1] & 0xff) << 8 | low | (buffer[p2] & 0xff) << 16 | (buffer[p2 + 1] & 0xff) << 24;
    }

    static final void drawAt(CanvasPainter g, int x, int y, int width, int height) {
        g.fillRect(x, y, width, height);
    }

    static final int getClipX(CanvasPainter g) {
        return g.getClipX();
    }

    // Angle of the vector (x, y) in 1/256 turns.
    static int atan2Fixed(int x, int y) {
        int angle = 0;
        // The table is built on first use from tangent ratios, so cosTable must already be loaded;
        // slot i holds the angle whose tangent is i / 256.
        if (atanTable == null) {
            atanTable = new int[257];
            for (int i = 0; i < 257; i++) {
                atanTable[i] = i > 0 ? findAngleIndex(0, angle90, (i << 8) / 256)
                        : i == 0 ? 0 : findAngleIndex(angle270, angle360, (i << 8) / 256);
            }
        }
        // The vector is folded into the first octant by dividing the smaller component by the
        // larger, giving a ratio 0..256, and the table angle is then mirrored into its octant. For
        // x -5, y 3 the ratio is 153 and the angle is 128 - atanTable[153]. (0, 0) gives 0.
        if (x == 0) {
            if (y > 0) {
                angle = angle90;
            } else if (y != 0) {
                angle = angle270;
            }
        } else if (x > 0) {
            if (y >= 0) {
                if (x >= y) {
                    int ratio = (y << 8) / x;
                    angle = atanTable[ratio];
                } else {
                    int ratio = (x << 8) / y;
                    angle = angle90 - atanTable[ratio];
                }
            } else {
                int negY = -y;
                if (x >= negY) {
                    int ratio = (negY << 8) / x;
                    angle = angle360 - atanTable[ratio];
                } else {
                    int ratio = (x << 8) / negY;
                    angle = angle270 + atanTable[ratio];
                }
            }
        } else {
            int negX = -x;
            if (y >= 0) {
                if (negX >= y) {
                    int ratio = (y << 8) / negX;
                    angle = angle180 - atanTable[ratio];
                } else {
                    int ratio = (negX << 8) / y;
                    angle = angle90 + atanTable[ratio];
                }
            } else {
                int negY = -y;
                if (negX >= negY) {
                    int ratio = (negY << 8) / negX;
                    angle = angle180 + atanTable[ratio];
                } else {
                    int ratio = (negX << 8) / negY;
                    angle = angle270 - atanTable[ratio];
                }
            }
        }
        return angle;
    }

    static final void drawLineOnScreen(int x1, int y1, int x2, int y2) {
        drawLine(currentGraphics, x1, y1, x2, y2);
    }

    static final void drawDot(CanvasPainter g, int x, int y, int width, int height) {
        g.drawRectOutline(x, y, width, height);
    }

    private static int divRound(int numerator, int denominator) {
        // Division rounded to the nearest value and scaled by 256: -5 over -10 gives (256 + 1) >>
        // 1 = 128, which is 0.5 in 8.8 fixed point.
        return (int) (((long) numerator << 8 << 1) / denominator + 1L) >> 1;
    }

    static final int getClipY(CanvasPainter g) {
        return g.getClipY();
    }

    static final void drawAtScreen(int x, int y, int width, int height) {
        drawAt(currentGraphics, x, y, width, height);
    }

    static void loadResource(String name, int language) {
        // Old strings are released before loading, and pack entry 0 is read as the string table,
        // through the LZMA decoder when compressed; afterwards the stream is closed and every
        // string is decoded into the cache.
        if (strings != null) {
            for (int i = 0; i < stringCount; i++) {
                strings[i] = null;
            }
            strings = null;
        }
        stringOffsets = null;
        stringData = null;
        stringCount = 0;
        loadSource(name);
        openChunk(0);
        if (isCompressed) {
            byte[] data = decodeChunk(0);
            readStringTable(new ByteArrayInputStream(data));
        } else {
            readStringTable(stream);
        }
        resetSource();
        cacheStrings();
    }

    static final int maxOf(int a, int b) {
        return Math.max(a, b);
    }

    static final void drawDotOnScreen(int x, int y, int width, int height) {
        drawDot(currentGraphics, x, y, width, height);
    }

    static final int minOf(int a, int b) {
        return Math.min(a, b);
    }

    static final int getClipWidth(CanvasPainter g) {
        return g.getClipWidth();
    }

    private static int mulFixed(int value, int factor) {
        // Multiplies by an 8.8 fixed-point factor with rounding: 10 times 128 gives (1280 + 128)
        // >> 8 = 5.
        return (int) ((long) value * factor + 128L >> 8);
    }

    static final void setClipOnScreen(int x, int y, int width, int height) {
        setClip(currentGraphics, x, y, width, height);
    }

    static final int getClipHeight(CanvasPainter g) {
        return g.getClipHeight();
    }

    static final int getEffectParam(int effect, int param) {
        return effectParams[effect][param];
    }

    public static final CanvasPainter getScreenGraphics() {
        return screenGraphics;
    }

    static final BitmapWrapper getOffscreenImage() {
        return offscreenImage;
    }

    static final void drawTextureOnScreen(int x1, int y1, int x2, int y2, int x3, int y3) {
        drawTexture(currentGraphics, x1, y1, x2, y2, x3, y3);
    }

    static final boolean isValid(CanvasPainter g) {
        return g != null;
    }

    static final void setRegion(int x, int y, int width, int height) {
        // Region read by tintRows and applyRowFilter.
        regionX = x;
        regionY = y;
        regionWidth = width;
        regionHeight = height;
    }

    static byte byteAt(byte[] buffer, int pos) {
        return buffer[pos];
    }

    @Override
    protected final void onTouchDown(int x, int y) {}

    @Override
    protected final void onTouchUp(int x, int y) {}

    @Override
    protected final void onTouchMove(int x, int y) {}

    @Override
    protected void onKeyDown(int keyCode) {
        // A press counts only when the slot is idle or released: a released slot is reset and then
        // set to 1, while a slot already held keeps counting so repeats do not restart it.
        byte key = mapKeyCode(keyCode);
        if (keyStates != null && keyStates[key] <= 0) {
            if (keyStates[key] < 0) {
                keyStates[key] = 0;
            }
            if (keyStates[key] < 126) {
                keyStates[key]++;
            }
        }
    }

    @Override
    protected void onKeyUp(int keyCode) {
        // A release flips the hold count negative, so the next frame still sees the slot as
        // changed before drawFrame sets it to 0.
        byte key = mapKeyCode(keyCode);
        if (keyStates != null && keyStates[key] > 0) {
            keyStates[key] = (byte) -keyStates[key];
        }
    }

    public void onTick() {}

    abstract void drawFrame();

    protected final void resume() {
        if (isPaused) {
            // All timestamps move to now, so the first frame after a pause does not count the
            // pause in frameDelta or shorten the next sleep.
            long now = System.currentTimeMillis();
            currentTime = now;
            lastFrameTime = now;
            lastTickTime = now;
            isPaused = false;
            registerHost();
            resumed = true;
            // Asks for a repaint only when no frame is in progress, and clears keys so presses
            // made during the pause are dropped.
            if (!isPainting) {
                invalidateView();
            }
            clearKeyState();
        }
    }

    @Override
    public void onFocusLost() {
        suspend();
    }

    @Override
    public void onFocusGained() {
        resume();
    }

    @Override
    public final void drawFrame(CanvasPainter graphics) {
        // Frames run only while not paused and not already painting; run() clears isPainting, so
        // each tick allows at most one frame.
        screenGraphics = graphics;
        if (!isPaused && !isPainting) {
            isPainting = true;
            // Key state: positive counts frames held, negative marks a release.
            for (int i = 0; i < keyCount; i++) {
                // keysPrevious keeps the state before this frame; a release is then seen for one
                // frame and becomes idle, and held keys count up to 126.
                keysPrevious[i] = keyStates[i];
                if (keyStates[i] != 0) {
                    if (keyStates[i] < 0) {
                        keyStates[i] = 0;
                    } else if (keyStates[i] < 126) {
                        keyStates[i]++;
                        // Slots 18 and above are flipped negative right after counting, so a held
                        // key there reports one press and then a release.
                        if (i >= 18) {
                            keyStates[i] = (byte) -keyStates[i];
                        }
                    }
                }
            }
            if (keyBlockTimer > 0) {
                if (keyBlockTimer != Integer.MAX_VALUE) {
                    // Uses the previous frame's delta, since frameDelta is recomputed just below.
                    keyBlockTimer -= frameDelta;
                }
                clearKeyState();
            }
            // A clock that goes backwards gives 0, and gaps over a second are capped at 1000, so
            // game steps scaled by frameDelta stay bounded.
            if ((frameDelta = (int) ((currentTime = System.currentTimeMillis()) - lastFrameTime)) < 0) {
                frameDelta = 0;
            }
            if (frameDelta > 1000) {
                frameDelta = 1000;
            }
            lastFrameTime = currentTime;
            totalTime += frameDelta;
            frameCount++;
            try {
                // While a redraw is pending the subclass draws into the offscreen image, which is
                // then copied to the screen in one call.
                if (isRedrawPending()) {
                    currentGraphics = offscreenGraphics;
                } else {
                    currentGraphics = graphics;
                }
                drawFrame();
                if (offscreenEnabled) {
                    // A non-zero effectParams[1][4] skips the copy for one frame and is cleared
                    // every frame; redrawPending is cleared either way, while dirtyMask keeps
                    // later frames offscreen.
                    int skipBlit = effectParams[1][4] != 0 ? 1 : 0;
                    effectParams[1][4] = 0;
                    if (isRedrawPending()) {
                        if (skipBlit == 0) {
                            currentGraphics = graphics;
                            drawImageAnchored(graphics, offscreenImage, 0, 0, 20);
                        }
                        redrawPending = 0;
                    }
                }
            } catch (Exception e) {
                // Any exception from the frame stops the loop, because run() then takes the
                // shutdown path.
                runState = -1;
            }
            isPainting = false;
            screenGraphics = null;
        }
    }

    @Override
    public void run() {
        try {
            // Clearing isPainting lets drawFrame paint again after this tick.
            isPainting = false;
            if (runState >= 0) {
                if (!isPaused) {
                    invalidateView();
                    onTick();
                    resumed = false;
                    long now = System.currentTimeMillis();
                    lastTickTime = Math.min(lastTickTime, now);
                    if (fixedSleep >= 0) {
                        if (fixedSleep == 0) {
                            Thread.yield();
                        } else {
                            Thread.sleep(fixedSleep);
                        }
                    } else {
                        // Sleeps the rest of the frame period since the previous tick, at least 1
                        // ms: a tick starting 20 ms after the last one sleeps 42 ms. lastTickTime
                        // is first capped at now so a clock change cannot lengthen the wait.
                        Thread.sleep(Math.max(1L, frameInterval - (now - lastTickTime)));
                    }
                    lastTickTime = System.currentTimeMillis();
                } else {
                    lastTickTime = Math.min(lastTickTime, System.currentTimeMillis());
                    Thread.sleep(1L);
                }
                // Each run() does one tick and then hands itself back to setCallback, so the loop
                // continues only while runState stays non-negative.
                ClassicControls.setCallback(this);
                return;
            }
        } catch (Exception e) {
            runState = -1;
        }
        // Reached when runState is negative or a tick threw. Key arrays and text are released
        // before midlet.notifyDestroyed() is called.
        keysPrevious = null;
        keyStates = null;
        textData = null;
        midlet.notifyDestroyed();
    }

    // Fields its callers read and write, declared from their uses.
    static byte[][] localizedStrings;
    static boolean frameReady;
}
