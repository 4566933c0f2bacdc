/*
 * Runs a game canvas from static state: a frame loop, key input, resource and string loading,
 * saved records and pixel effects. run() requests a repaint and calls updateLogic each pass, then
 * waits out the rest of the frame delay; drawFrame latches the key state, measures frame time and
 * calls the subclass's renderFrame with the painter stored in the static graphics field. All
 * resource reads share one input stream: openResource reads a chunk table, seekChunk moves to an
 * entry while bytesRead tracks the position, and readChunk, readObjectChunk and loadChunkIndex
 * read the entry, unpacking LZMA data in memory. Strings come from one table or from pages,
 * optionally decoded in advance, and nearly every field is static, so all instances share them.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmylifeinnewyork;

import app.obrora.display.Display2;
import app.paging.Archive;
import app.paging.CursorException;
import app.obrora.ClassicControls;
import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;
import app.obrora.GameCanvas;
import app.obrora.Screen;

import com.solsatra.android.wrapper.AppContext;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

public abstract class Updatable extends GameCanvas implements Runnable {

    /**
     * Width of the pixels transformImage hands back; it swaps with drawHeight when the transform's
     * 0x4 bit turns the image, and becomes the blended width after a blend.
     */
    static int drawWidth;

    static int drawHeight;

    static int cursorX;

    static int cursorY;

    /**
     * Flag byte of the last entry seekChunk opened, with 127 subtracted when that byte marked the
     * entry as compressed.
     */
    static int currentFlag;

    /**
     * Per page, the number of strings it holds, capped by loadChunkIndex at 1 << pageShift.
     */
    static int[] stringCounts;

    static int frameCount;

    /**
     * Set by onFocusLost and cleared by resetTimers; while it is true drawFrame draws nothing and
     * run only sleeps or yields.
     */
    static boolean paused;

    /**
     * Set to true on resume and back to false after each pass of the running loop.
     */
    static boolean frameReady;

    /**
     * Alpha-processing flag that transformImage leaves for its caller: the processAlpha argument
     * by default, true after the alpha effect, false after a blend.
     */
    static boolean mirrored;

    /**
     * Milliseconds between the last two frames, clamped to 0..1000; drawFrame updates it only when
     * measureFrameTime is on.
     */
    static int frameDelta;

    /**
     * Chooses how openStream opens a name; openResource is the one place in this class that sets
     * it, and it sets 1.
     */
    private static int streamMode;

    /**
     * True when the entry seekChunk last positioned at had a flag byte of 127 or more and
     * compressed chunks are enabled.
     */
    private static boolean compressed;

    /**
     * Total entry count over all chunk files of the open resource; readChunkOffsets uses it to
     * size the table of the last chunk.
     */
    private static short headerValue;

    /**
     * LZMA probability model of 11-bit values; it exists only while readChunk decompresses and is
     * dropped afterwards.
     */
    private static short[] probabilities;

    /**
     * The loop in run continues while this is 0 or more; stopLoop and any exception in renderFrame
     * set it to -1.
     */
    static int runState;

    /**
     * Permutation of record indices that quickSort rearranges; record k's key is sortKeys[k *
     * stride].
     */
    static int[] sortIndex;

    /**
     * Per-action counters written by the key callbacks: 0 when up, positive while held (the number
     * of frames held), negative for the frame after release.
     */
    static byte[] keyCounts;

    static int[] bounds;

    /**
     * Scratch area that skipBytes allocates on its first buffered skip and then keeps.
     */
    private static byte[] skipBuffer;

    /**
     * Compressed entry bytes plus one spare byte, read by decodeBit through lzPos during
     * decompression.
     */
    private static byte[] lzInput;

    private static byte[] lzOutput;

    /**
     * UTF-8 bytes of the unpaged string table; stringOffsets indexes into it.
     */
    private static byte[] stringBytes;

    /**
     * Guards drawFrame against running twice at once; it is also true from construction until run
     * clears it, so frames before the loop starts are skipped.
     */
    private static boolean running;

    /**
     * Distance between consecutive keys in sortKeys, so one array can hold several ints per
     * record.
     */
    static int stride;

    private static int stringCount;

    /**
     * Number of chunk files the open resource is split into, read from its header.
     */
    private static short chunkCount;

    /**
     * Maps a resource entry to the page number its string table was loaded into; -1 means no page
     * is loaded for that entry.
     */
    private static int[] chunkIndex;

    /**
     * Square of fillTileSize by fillTileSize pixels, all set to fillColor, that paintLayer stamps
     * across an area.
     */
    private static int[] tileBuffer;

    static int[] sortKeys;

    /**
     * Running sum of frameDelta, updated only when frame time is measured.
     */
    private static int frameMillis;

    /**
     * Bit masks of actions pressed, released and held, latched from the *Now masks at the start of
     * each frame and read by the isKey methods.
     */
    static int pressedLast;

    static int releasedLast;

    static int heldLast;

    /**
     * Masks that the key callbacks build between frames; drawFrame copies them into the *Last
     * masks and clears the pressed and released ones.
     */
    private static int heldNow;

    private static int pressedNow;

    private static int releasedNow;

    /**
     * While positive, drawFrame clears all keys each frame and, if frame time is measured, counts
     * it down by frameDelta; Integer.MAX_VALUE holds it indefinitely.
     */
    static int timerMs;

    private static int fillColor;

    /**
     * First entry id stored in each chunk file; seekChunk searches it to pick the file that holds
     * an entry.
     */
    private static short[] chunkOffsets;

    /**
     * Absolute byte positions in the current chunk file of each entry, plus one more giving the
     * end of the last entry.
     */
    private static int[] offsets;

    /**
     * Start of each unpaged string in stringBytes; entry i + 1 is where string i ends, and entry 0
     * stays 0.
     */
    private static int[] stringOffsets;

    /**
     * Per page, string start offsets into that page's bytes, laid out like stringOffsets.
     */
    private static int[][] chunkStringOffsets;

    /**
     * Base name of the open resource; setting it to null makes openResource reopen and reread the
     * header.
     */
    private static String currentName;

    static long lastFrameTime;

    /**
     * Decoded unpaged strings when cacheStrings is on; once set, getString reads from it instead
     * of the raw bytes.
     */
    private static String[] strings;

    /**
     * Snapshot of keyCounts taken at the start of each frame; this is what the isKey methods read
     * in counted mode.
     */
    static byte[] keyStates;

    /**
     * Entries loaded by loadTextTable, each a raw UTF-8 byte array that getText decodes on
     * request.
     */
    private static byte[][] textData;

    static ClassicControls listener;

    static Display2 host;

    // Set by GloftNYLF on the first launch
    static int primarySetting;

    static int secondarySetting;

    static byte[] primaryBuffer;

    static byte[] secondaryBuffer;

    static int bufferSize;

    /**
     * Time of the previous measured frame, from which drawFrame derives frameDelta.
     */
    private static long lastTime;

    /**
     * Key-code to action map that keyToIndex checks first and mapKey changes; keyMap is consulted
     * only for codes missing here.
     */
    private static Hashtable altKeyMap;

    private static Hashtable keyMap;

    static Random random;

    /**
     * The single stream that readByte, readInto and skipBytes read and that seekChunk positions.
     */
    private static InputStream input;

    /**
     * Range-decoder state of the LZMA decoder, shared by decodeBit and the direct-bit loop in
     * readChunk.
     */
    private static long rangeValue;

    private static long codeValue;

    static long elapsed;

    /**
     * Per page, the raw string bytes loaded from a resource; dropped once prepareStrings decodes
     * them.
     */
    private static byte[][] chunkBytes;

    /**
     * Per page, decoded strings; getString uses them in place of chunkBytes when present.
     */
    private static String[][] chunkStrings;

    private static Archive recordStore;

    /**
     * Bytes consumed from input since it was opened; closeStream resets it, and seekChunk compares
     * it with entry offsets to decide whether to skip forward or reopen.
     */
    private static int bytesRead;

    /**
     * Index of the chunk file the offsets table and input currently belong to.
     */
    private static int currentChunk;

    private static int lzLength;

    private static int lzPos;

    /**
     * Painter for the frame in progress, stored by drawFrame before renderFrame; helpers that take
     * no painter argument draw through it.
     */
    public static CanvasPainter graphics = null;

    static int frameLimit;

    static int memLow;

    /**
     * Milliseconds each loop pass should take.
     */
    private static int frameDelay;

    /**
     * Length of the key arrays that resetKeys and drawFrame walk.
     */
    static int keyCountMax;

    /**
     * One whole unit in the fixed-point format with tileShift fractional bits.
     */
    static final int tileSize;

    /**
     * Number of angle units in a full turn; the angle constants below are fractions of it.
     */
    private static int scaleBase;

    static int angle90;

    static int angle180;

    static int angle270;

    static int angle360;

    /**
     * Bytes counted by readUnsigned and readFully, which read streams other than through
     * bytesRead; readObjectChunk adds it to bytesRead.
     */
    private static int bytesCounter;

    /**
     * Charset getString passes to the String constructor; with customUtf8 on and this set to
     * UTF-8, decodeUtf8 is used instead.
     */
    static String encoding;

    /**
     * Language codes that getLangCode returns for language ids 0 to 14.
     */
    private static String langCodeA;

    private static String langGerman;

    private static String langFrench;

    private static String langItalian;

    private static String langSpanish;

    private static String langBrazil;

    private static String langPortugal;

    private static String langJapanese;

    private static String langChinese;

    private static String langKorean;

    private static String langRussian;

    private static String langTurkish;

    private static String langPolish;

    private static String langCzech;

    private static String langDutch;

    /**
     * True when any of the blend, alpha or scale effect kinds is enabled in GameSettings2.
     */
    static final boolean hasFeature;

    /**
     * Bit set of active effect flags; setFlag sets bits, clearFlags clears bits 5 to 8 and 10 to
     * 12, and transformImage chooses its effect from them.
     */
    private static int activeFlags;

    // The scale (flag 11) and alpha (flag 10) effects' parameters: alpha mode, scale or alpha,
    // alpha of the scaled pixels, x scale, y scale; 0, 100 and -1 leave the drawing unchanged.
    private static int[] effectParams = {0, 100, -1, 100, 100};

    /**
     * Flags 0 to 4 that setFlag has ever set; clearFlags leaves this alone.
     */
    private static int usedEffects;

    private long frameStart;

    static {
        // Values derived once from GameSettings2 when the class loads.
        frameLimit = GameSettings2.frameLimit;
        memLow = GameSettings2.memLow;
        // For example, a frame rate of 20 gives a frame delay of 50 ms.
        frameDelay = 1000 / GameSettings2.frameRate;
        keyCountMax = 24;
        // With a tileShift of 8, for instance, tileSize is 256, which is 1.0 in that fixed-point
        // format.
        tileSize = 1 << GameSettings2.tileShift;
        scaleBase = 1 << GameSettings2.angleShift;
        // Each angle is that share of scaleBase; with a scaleBase of 1024, angle90 is 1024 * 90 /
        // 360 = 256.
        angle90 = scale(90);
        angle180 = scale(180);
        angle270 = scale(270);
        angle360 = scale(360);
        bytesCounter = 0;
        encoding = "UTF-8";
        langCodeA = "EN";
        langGerman = "DE";
        langFrench = "FR";
        langItalian = "IT";
        langSpanish = "ES";
        langBrazil = "BR";
        langPortugal = "PT";
        langJapanese = "JP";
        langChinese = "CN";
        langKorean = "KR";
        langRussian = "RU";
        langTurkish = "TR";
        langPolish = "PL";
        langCzech = "CZ";
        langDutch = "NL";
        hasFeature = GameSettings2.blendEffects || GameSettings2.alphaEffects || GameSettings2.scaleEffects;
        activeFlags = 0;
        usedEffects = 0;
    }

    /////////////////////////////////////////////////////////////////////////////
    //
    // Initialization
    //
    public Updatable(Object host, Object mHost) {
        // run's loop proceeds only while runState is 0 or more, so starting at -1 leaves the game
        // stopped until runState is raised.
        runState = -1;
        // Keeps drawFrame from drawing until run clears this flag at the start of its loop.
        running = true;
        this.host = (Display2) host;
        listener = (ClassicControls) mHost;
        // Registers this canvas as the controls' game view if it is not already.
        notifyListener();

        // Init default key maps
        keyMap = new Hashtable();
        altKeyMap = new Hashtable();

        // Codes 48 to 57, 35 and 42 are the character codes of '0' to '9', '#' and '*'; digits 2,
        // 8, 4, 6 and 5 give actions 1 to 5, the same actions keyMap gives to the up, down, left,
        // right and fire keys.
        altKeyMap.put(new Integer(48), new Integer(6));
        altKeyMap.put(new Integer(49), new Integer(7));
        altKeyMap.put(new Integer(50), new Integer(1));
        altKeyMap.put(new Integer(51), new Integer(9));
        altKeyMap.put(new Integer(52), new Integer(3));
        altKeyMap.put(new Integer(53), new Integer(5));
        altKeyMap.put(new Integer(54), new Integer(4));
        altKeyMap.put(new Integer(55), new Integer(13));
        altKeyMap.put(new Integer(56), new Integer(2));
        altKeyMap.put(new Integer(57), new Integer(15));
        altKeyMap.put(new Integer(35), new Integer(17));
        altKeyMap.put(new Integer(42), new Integer(16));
        // The soft keys get actions 18 and 19, swapped when swapSoftKeys is set; in counted mode
        // drawFrame makes actions of 18 and up report pressed for one frame only.
        if (GameSettings2.swapSoftKeys) {
            altKeyMap.put(new Integer(GameSettings2.leftSoftKey), new Integer(18));
            altKeyMap.put(new Integer(GameSettings2.rightSoftKey), new Integer(19));
        } else {
            altKeyMap.put(new Integer(GameSettings2.leftSoftKey), new Integer(19));
            altKeyMap.put(new Integer(GameSettings2.rightSoftKey), new Integer(18));
        }


        // keyToIndex consults this map only when altKeyMap has no entry, so a code present in both
        // maps takes the altKeyMap action.
        keyMap.put(new Integer(GameSettings2.fireKey), new Integer(5));
        keyMap.put(new Integer(GameSettings2.upKey), new Integer(1));
        keyMap.put(new Integer(GameSettings2.downKey), new Integer(2));
        keyMap.put(new Integer(GameSettings2.leftKey), new Integer(3));
        keyMap.put(new Integer(GameSettings2.rightKey), new Integer(4));

        // Init time
        frameStart = lastTime = System.currentTimeMillis();
    }


    /////////////////////////////////////////////////////////////////////////////
    //
    // Byte skipping
    //
    private static void skipBytes(int count) {
        // A count of 0 reads and counts nothing.
        if (count != 0) {
            // The unbuffered path runs when no skip buffer size is configured or in stream mode 3;
            // otherwise bytes are read and thrown away.
            if (!(GameSettings2.skipBufferSize != 0 && streamMode != 3)) {
                // bytesRead grows by the full count before skipping; if skip throws, the method
                // returns with the counter already advanced.
                bytesRead += count;

                while (count > 0) {
                    try {
                        int lastCount = count;
                        // skip may pass over fewer bytes than asked, so the loop repeats with
                        // whatever remains.
                        count = (int) (lastCount - input.skip(lastCount));
                    } catch (Exception discardMe) {
                        return;
                    }
                }
            } else {
                if (skipBuffer == null)
                    skipBuffer = new byte[GameSettings2.skipBufferSize];

                // Reads in buffer-sized pieces, and readInto keeps bytesRead up to date; with a
                // size of 512, skipping 1300 reads 512, 512 and then 276 bytes.
                while (count > GameSettings2.skipBufferSize) {
                    readInto(skipBuffer, GameSettings2.skipBufferSize);
                    count -= GameSettings2.skipBufferSize;
                }

                if (count > 0)
                    readInto(skipBuffer, count);
            }
        }
    }


    final static void openResource(String stream) {
        // Sets the mode before anything else, so openStream below and the chunk reopens in
        // seekChunk load from the application's resources.
        streamMode = 1;

        // Opening the name already open keeps the current stream and its position; seekChunk sets
        // currentName to null when it needs a real reopen.
        if (!(currentName == null || stream == null || stream.compareTo(currentName) != 0)) {
            return;
        }

        closeStream();
        currentName = stream;
        input = openStream(stream);

        // Header layout, each value a little-endian 16-bit number: total entry count, chunk file
        // count, then the first entry id of each chunk file.
        headerValue = (short) readShort();
        chunkCount = (short) readShort();
        chunkOffsets = new short[chunkCount];
        for (int i = 0; i < chunkCount; i++)
            chunkOffsets[i] = (short) readShort();

        // The entry offset table of chunk 0 follows the header directly, so it is read while the
        // stream sits there.
        currentChunk = 0;
        readChunkOffsets();
    }


    private static int scale(int value) {
        // Converts degrees to angle units; with a scaleBase of 1024, 45 degrees becomes 128.
        return scaleBase * value / 360;
    }


    private static InputStream openStream(String name) {
        InputStream result;

        // Mode 1 loads the named resource through AppContext; any mode other than 1 and 3 yields
        // null, and readByte then returns 0 because the read throws.
        if (streamMode == 3) {
            result = new ByteArrayInputStream(null, 0, 0);
        } else if (streamMode == 1) {
            result = AppContext.getResourceAsStream(name);
        } else {
            result = null;
        }

        return result;
    }


    static void loadTextTable(String resource) {
        // The table loads once; later calls do nothing until run clears textData at shutdown.
        if (textData != null)
            return;

        // The read helpers use the shared input field, so it is swapped out and put back after the
        // table is read.
        InputStream backup = input;
        input = openStream(resource);

        // A count byte, then each entry as a length byte followed by that many bytes, which limits
        // it to 255 entries of at most 255 bytes.
        int count = readByte();
        textData = new byte[count][];

        for (int i = 0; i < count; i++) {
            int length = readByte();
            textData[i] = new byte[length];
            readInto(textData[i], length);
        }

        try {
            input.close();
        } catch (Exception e) {
        }
        input = backup;
    }


    /**
     * Like readInto but for any stream, counting into bytesCounter instead of bytesRead; it
     * returns the requested length even when an exception ended the read early.
     */
    private static int readFully(InputStream stream, byte[] buffer, int length) {
        int offset = 0;
        int remaining = length;

        while (remaining > 0) {
            try {
                int count = stream.read(buffer, offset, remaining);
                remaining -= count;
                offset += count;
            } catch (Exception e) {
                break;
            }
        }

        bytesCounter += length;
        return length;
    }


    static int writeByte(byte[] buffer, int position, byte value) {
        buffer[position++] = value;
        return position;
    }


    static int writeShort(byte[] buffer, int position, short value) {
        // Writes little-endian and returns the next free position; 0x1234 at position 4 writes
        // 0x34 and 0x12 and returns 6.
        buffer[position++] = (byte) value;
        buffer[position++] = (byte) (value >>> 8);
        return position;
    }


    final static BitmapWrapper wrapPixels(int[] pixels, int width, int height, boolean flag) {
        return BitmapWrapper.createFromPixels(pixels, width, height, flag);
    }

    // Replaces each "%sN" (N = 0..9) with args[N]
    public static String formatString(String input, String[] args) {
        int start = 0;
        String output = "";

        // Input without a '%' is returned as it is; otherwise output is rebuilt piece by piece and
        // replaces it at the end.
        if (input.indexOf('%') >= 0) {
            int searchFrom = 0;

            do {
                int index = input.indexOf('%', searchFrom);
                // When no '%' remains, or the last one is the final character, the rest of the
                // input from start is appended and the loop stops.
                if (index >= 0 && index != input.length() - 1) {
                    if (input.charAt(index + 1) == 's') {
                        int argIndex;
                        // A "%s" at the very end has no digit, so argIndex becomes -1 and the text
                        // is kept literally.
                        if (index + 2 < input.length())
                            argIndex = input.charAt(index + 2) - '0';
                        else
                            argIndex = -1;

                        // For "Score %s0 of %s1" with {"5", "9"} the result is "Score 5 of 9"; a
                        // '%' not followed by 's' and a digit, as in "100%", is kept.
                        if (argIndex >= 0 && argIndex <= 9) {
                            output = new StringBuffer().append(output).append(input.substring(start, index)).toString();
                            output = new StringBuffer().append(output).append(args[argIndex]).toString();
                            // The three characters of the "%sN" marker are skipped, and copying
                            // resumes after them.
                            start = index + 3;
                            searchFrom = start;
                        } else {
                            searchFrom = index + 1;
                        }
                    } else {
                        searchFrom = index + 1;
                    }
                } else {
                    output = new StringBuffer().append(output).append(input.substring(start)).toString();
                    searchFrom = -1;
                }
            } while (searchFrom >= 0);


            input = output;
        }

        return input;
    }


    final static void drawRect(CanvasPainter graphics, int posX, int posY, int width, int height) {
        // Replaces the clip with this rectangle; paintLayer uses it to narrow the clip and to
        // restore it again.
        graphics.setClipRegion(posX, posY, width, height);
    }


    static void drawFrame(CanvasPainter graphics, int posX, int posY, int width, int height, int color) {
        // The top byte of color is the alpha applied along all four edges; 0x80FF0000 draws red
        // edges at alpha 128.
        int alpha = color >>> 24;
        color &= 0xffffff;

        // Each edge is an anti-aliased line with the same alpha at both ends, so the box has an
        // even alpha.
        drawLineGradient(graphics, posX + 1, posY, posX + width, posY, color, alpha, alpha);
        drawLineGradient(graphics, posX, posY, posX, posY + height, color, alpha, alpha);
        drawLineGradient(graphics, posX + width, posY + height, posX + width, posY, color, alpha, alpha);
        drawLineGradient(graphics, posX + width + 1, posY + height, posX, posY + height, color, alpha, alpha);
    }

    final static void drawRectEx(CanvasPainter graphics, int posX, int posY, int width, int height, int param1, int param2) {
        graphics.strokeRoundRect(posX, posY, width, height, param1, param2);
    }


    final static void drawPixels(CanvasPainter graphics, int[] pixels, int srcX, int param1, int param2, int param3, int param4, int pivotX, boolean flip, boolean tone, int pivotY) {
        // The arguments go on as offset 0, scan length param1, x param2, y param3, width param4,
        // height pivotX, alpha flag flip and transform pivotY.
        drawImageTransformed(graphics, pixels, 0, param1, param2, param3, param4, pivotX, flip, pivotY);
    }


    final static void drawPixelsSimple(CanvasPainter graphics, int[] pixels, int param1, int param2, int param3, int param4, int srcX, boolean flip) {
        // Draws with no transform; in order the arguments are pixels, scan length, x, y, width,
        // height and the alpha flag.
        drawPixels(graphics, pixels, 0, param1, param2, param3, param4, srcX, flip, true, 0);
    }


    static void copyArray(Object source, int srcIndex, Object destination, int dstIndex, int length) {
        System.arraycopy(source, srcIndex, destination, dstIndex, length);
    }


    static void sendData(String id, byte[] buffer, int offset, int length) {
        try {
            // Keeps one record per store: record 1 is overwritten when the store has records,
            // otherwise the data is added as the first record.
            openRecordStore(id);

            if (recordStore.getNumRecords() > 0)
                recordStore.setRecord(1, buffer, offset, length);
            else
                recordStore.addRecord(buffer, offset, length);
        } catch (CursorException ex) {
        }

        // Closes the store even when opening or writing threw, since the exception is swallowed
        // above.
        closeRecordStore();
    }


    /////////////////////////////////////////////////////////////////////////////
    //
    // Blend modes
    //
    private static final void blendAdd(int[] src, int srcY, int srcW, int srcXB, int[] dst, int dstStartX, int dstXB, int dstEndX, int y, int dstY) {
        // src is read in transformed order: srcY is the row offset, srcXB the row step, srcW the
        // column start and dstY the column step, while dst is written in plain order; dstStartX
        // counts rows up to dstEndX by dstXB, and y is the last column index.
        int dstYB = 0;

        for (; dstStartX != dstEndX; dstStartX += dstXB) {
            int x = y;
            int index = srcY + srcW;

            // Counts down from the last column index, so each row handles y + 1 pixels.
            for (; x >= 0; x--) {
                int _dst = dst[dstYB];
                int _src = src[index];

                // Each channel is added and clamped; red 0xC0 plus red 0x80 gives 0x140, which
                // becomes 0xFF.
                int r = (_dst & 0x00ff0000) + (_src & 0x00ff0000);
                if (r > 0xff0000)
                    r = 0xff0000;

                int _srcG = _dst & 0x0000ff00;
                int _dstG = _src & 0x0000ff00;
                int g = _srcG + _dstG;
                if (g > 0xff00)
                    g = 0xff00;

                int _srcB = _dst & 0x000000ff;
                int _dstB = _src & 0x000000ff;
                int b = _srcB + _dstB;
                if (b > 0xff)
                    b = 0xff;

                // Blended pixels are made fully opaque.
                dst[dstYB] = (r | g | b) | 0xff000000;
                dstYB++;
                index += dstY;
            }

            srcY += srcXB;
        }
    }

    // Applies the active scale, alpha or blend effect to the pixels; returns the pixels to draw, or null when they were already drawn
    final static int[] transformImage(CanvasPainter graphics, int[] pixels, int x, int y, int width, int height, int transform, boolean processAlpha, boolean blendAlpha) {
        // Defaults for the caller: draw the result at the given size with processAlpha; the
        // branches below change them when they produce other pixels.
        mirrored = processAlpha;
        drawWidth = width;
        drawHeight = height;

        // Bits 7, 8, 10, 11 and 12 need the transform applied to the pixels first, because the
        // effects below read them in plain row order.
        if ((activeFlags & 0x1d80) != 0) {
            // Transform bit 0x4 turns the image a quarter turn, so width and height swap before
            // the pixels are rearranged.
            if ((transform & 0x4) != 0) {
                drawWidth = height;
                drawHeight = width;
                width = drawWidth;
                height = drawHeight;
            }
            pixels = Animation2.transformPixels(pixels, width, height, transform);
        }

        // Output area for every effect; its length limits how many scaled rows fit per draw.
        int[] buffer = Animation2.getBuffer(pixels);

        if ((activeFlags & 0x800) != 0) {
            if (GameSettings2.scaleEffects) {
                // applyAlphaMode lets effect mode 1 or 2 force off or on the use of each pixel's
                // own alpha.
                boolean keepAlpha = applyAlphaMode(blendAlpha, effectParams[0]);
                // Scale 100 on both axes with alpha -1 means no change, and the pixels go back to
                // the caller to draw.
                if (getScaleX() == 100 && getScaleY() == 100 && effectParams[2] == -1)
                    return pixels;

                int scaleX = getScaleX();
                int scaleY = getScaleY();
                int alpha = effectParams[2];
                int length = pixels.length;
                int out = 0;
                // Scaled sizes round up; width 7 at 50 percent gives 3 + 1 = 4 columns.
                int scaledWidth = width * scaleX / 100 + (scaleX * width % 100 != 0 ? 1 : 0);
                int scaledHeight = height * scaleY / 100 + (height * scaleY % 100 != 0 ? 1 : 0);

                if (scaledWidth > 0 && scaledHeight > 0) {
                    // Number of whole scaled rows the shared buffer holds; the image is drawn in
                    // blocks of that many rows.
                    int rowsPerBlock = buffer.length / scaledWidth;
                    // If not even one scaled row fits, nothing is drawn and null is returned.
                    if (rowsPerBlock > 0) {
                        // Source step per output pixel in fixed point; with width 10 scaled to 15,
                        // stepX is two thirds of a pixel.
                        int stepX = scaleRatio(width << GameSettings2.tileShift, scaledWidth << GameSettings2.tileShift);
                        int stepY = scaleRatio(height << GameSettings2.tileShift, scaledHeight << GameSettings2.tileShift);

                        // Negative alpha means plain scaling; the buffer is filled backwards from
                        // the bottom-right corner.
                        if (alpha < 0) {
                            // Fill the buffer from the last row upwards and draw it block by block
                            int blockSize = rowsPerBlock * scaledWidth;
                            int lastColumn = (scaledWidth - 1) * stepX;
                            // The first block drawn is the remainder at the bottom, so the later
                            // blocks are all full; 10 rows in blocks of 4 draw rows 8-9, then 4-7,
                            // then 0-3.
                            int blockRows = scaledHeight - scaledHeight / rowsPerBlock * rowsPerBlock;
                            if (blockRows == 0)
                                blockRows = rowsPerBlock;

                            int blockY = y + scaledHeight - blockRows;
                            int rowsLeft = blockRows;
                            // srcY starts one step below the last row, and each row steps it back
                            // before use.
                            int srcY = scaledHeight * stepY;
                            int outIndex = blockRows * scaledWidth;

                            while (true) {
                                scaledHeight--;
                                // Returns null once every row is drawn, which happens right after
                                // the top block is drawn.
                                if (scaledHeight < 0)
                                    return null;

                                srcY -= stepY;
                                // Source index in fixed point, starting at the last column of the
                                // source row.
                                int srcX = ((srcY >> GameSettings2.tileShift) * width << GameSettings2.tileShift) + lastColumn;
                                int column = scaledWidth;
                                while (--column >= 0) {
                                    outIndex--;
                                    buffer[outIndex] = pixels[srcX >> GameSettings2.tileShift];
                                    srcX -= stepX;
                                }

                                rowsLeft--;
                                // A full block is drawn at blockY with processAlpha, then the next
                                // block above starts at the end of the buffer again.
                                if (rowsLeft == 0) {
                                    drawPixelsRaw(graphics, buffer, scaledWidth, x, blockY, scaledWidth, blockRows, processAlpha);
                                    blockY -= rowsPerBlock;
                                    blockRows = rowsPerBlock;
                                    rowsLeft = rowsPerBlock;
                                    outIndex = blockSize;
                                }
                            }
                        }

                        // With alpha of 0 or more, rows are built top-down in three ways and drawn
                        // with alpha processing in blocks of rowsPerBlock rows.
                        int rowsLeft = rowsPerBlock;
                        // Without per-pixel alpha and without processAlpha, every pixel gets the
                        // same alpha.
                        if (!keepAlpha && !processAlpha) {
                            int alphaBits = alpha << 24;
                            int srcY = 0;
                            for (int row = 0; row < scaledHeight; row++) {
                                int rowStart = (srcY >> GameSettings2.tileShift) * width;
                                int srcX = 0;
                                for (int column = 0; column < scaledWidth; column++) {
                                    int index = rowStart + (srcX >> GameSettings2.tileShift);
                                    // Source indexes past the end of the pixel array give
                                    // transparent pixels instead of failing.
                                    if (index < length)
                                        buffer[out++] = pixels[index] & 0xffffff | alphaBits;
                                    else
                                        buffer[out++] = 0;
                                    srcX += stepX;
                                }

                                rowsLeft--;
                                if (rowsLeft == 0) {
                                    drawPixelsRaw(graphics, buffer, scaledWidth, x, y, scaledWidth, rowsPerBlock, true);
                                    y += rowsPerBlock;
                                    out = 0;
                                    rowsLeft = rowsPerBlock;
                                }
                                srcY += stepY;
                            }
                        } else if (!keepAlpha && processAlpha) {
                            // With processAlpha, the color-key pixels become fully transparent and
                            // the rest get the effect alpha.
                            int alphaBits = alpha << 24;
                            int srcY = 0;
                            for (int row = 0; row < scaledHeight; row++) {
                                int rowStart = (srcY >> GameSettings2.tileShift) * width;
                                int srcX = 0;
                                for (int column = 0; column < scaledWidth; column++) {
                                    int index = (srcX >> GameSettings2.tileShift) + rowStart;
                                    if (index < length) {
                                        int rgb = 0xffffff & pixels[index];
                                        // Magenta is the transparent color key
                                        if (rgb != 0xff00ff)
                                            buffer[out++] = rgb | alphaBits;
                                        else
                                            buffer[out++] = 0;
                                    } else {
                                        buffer[out++] = 0;
                                    }
                                    srcX += stepX;
                                }

                                rowsLeft--;
                                if (rowsLeft == 0) {
                                    drawPixelsRaw(graphics, buffer, scaledWidth, x, y, scaledWidth, rowsPerBlock, true);
                                    y += rowsPerBlock;
                                    out = 0;
                                    rowsLeft = rowsPerBlock;
                                }
                                srcY += stepY;
                            }
                        } else {
                            // With per-pixel alpha kept, each pixel's alpha is scaled by the
                            // effect alpha: 255 at alpha 128 gives 255 * 128 >> 8 = 127.
                            int srcY = 0;
                            for (int row = 0; row < scaledHeight; row++) {
                                int rowStart = (srcY >> GameSettings2.tileShift) * width;
                                int srcX = 0;
                                for (int column = 0; column < scaledWidth; column++) {
                                    int index = rowStart + (srcX >> GameSettings2.tileShift);
                                    if (index < length) {
                                        int alphaBits = ((pixels[index] >>> 24) * alpha >> 8 & 0xff) << 24;
                                        buffer[out++] = pixels[index] & 0xffffff | alphaBits;
                                    } else {
                                        buffer[out++] = 0;
                                    }
                                    srcX += stepX;
                                }

                                rowsLeft--;
                                if (rowsLeft == 0) {
                                    drawPixelsRaw(graphics, buffer, scaledWidth, x, y, scaledWidth, rowsPerBlock, true);
                                    y += rowsPerBlock;
                                    out = 0;
                                    rowsLeft = rowsPerBlock;
                                }
                                srcY += stepY;
                            }
                        }

                        // Draws the rows that did not fill a whole block, at the y the last full
                        // block left.
                        if (rowsLeft != rowsPerBlock)
                            drawPixelsRaw(graphics, buffer, scaledWidth, x, y, scaledWidth, rowsPerBlock - rowsLeft, true);
                    }
                }
                // Null tells the caller the scaled image has already been drawn.
                return null;
            }
        } else if ((activeFlags & 0x400) != 0) {
            if (GameSettings2.alphaEffects) {
                boolean keepAlpha = applyAlphaMode(blendAlpha, effectParams[0]);
                int count = width * height;
                // Alpha comes from effectParams[1], the same entry the scale uses, clamped to
                // 0..255.
                int alpha = effectParams[1];
                if (alpha < 0)
                    alpha = 0;
                else if (alpha > 255)
                    alpha = 255;

                int alphaByte = alpha & 0xff;
                // Keeping alpha scales each pixel's own alpha; processAlpha clears the color key;
                // otherwise every pixel gets the effect alpha.
                if (keepAlpha) {
                    while (count > 0) {
                        count--;
                        buffer[count] = ((pixels[count] >>> 24) * alphaByte >> 8 & 0xff) << 24 | pixels[count] & 0xffffff;
                    }
                } else if (processAlpha) {
                    int alphaBits = alphaByte << 24;
                    while (count > 0) {
                        count--;
                        if ((pixels[count] & 0xffffff) != 0xff00ff)
                            buffer[count] = pixels[count] & 0xffffff | alphaBits;
                        else
                            buffer[count] = 0;
                    }
                } else {
                    int alphaBits = alphaByte << 24;
                    while (count > 0) {
                        count--;
                        buffer[count] = pixels[count] & 0xffffff | alphaBits;
                    }
                }

                // The returned buffer carries real alpha, so the caller must draw it with alpha
                // processing.
                mirrored = true;
                return buffer;
            }
        } else if ((activeFlags & 0x80) == 0 && (activeFlags & 0x100) == 0 && (activeFlags & 0x60) != 0 && GameSettings2.blendEffects) {
            boolean additive = (activeFlags & 0x20) != 0;
            boolean multiply = (activeFlags & 0x40) != 0;
            int skipX = 0;
            int skipY = 0;
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipW = graphics.getClipWidth();
            int clipH = graphics.getClipHeight();

            // outWidth and height are the on-screen size after the quarter-turn swap.
            int outWidth;
            if ((transform & 0x4) != 0) {
                outWidth = height;
                height = width;
            } else {
                outWidth = width;
            }

            int visibleHeight;
            // visibleWidth and visibleHeight trim the image to the clip; skipX and skipY give how
            // much lies left of or above it.
            if (y + height > clipH + clipY)
                visibleHeight = clipH + clipY - y;
            else
                visibleHeight = height;

            int visibleWidth;
            if (x + outWidth > clipW + clipX)
                visibleWidth = clipW + clipX - x;
            else
                visibleWidth = outWidth;

            if (x < clipX) {
                skipX = clipX - x;
                visibleWidth = outWidth - skipX;
            }

            if (y < clipY) {
                skipY = clipY - y;
                visibleHeight = height - skipY;
            }

            // Nothing is blended when the image lies fully outside the clip; the incoming pixels
            // are returned then.
            if (outWidth > 0 && visibleWidth > 0 && height > 0 && visibleHeight > 0) {
                // Rows arrive in the buffer packed at visibleWidth and are spread to outWidth-wide
                // rows at (skipX, skipY); going from the last row up keeps a row from being
                // overwritten before it moves.
                if (visibleWidth != outWidth || visibleHeight != height) {
                    visibleHeight--;
                    for (; visibleHeight >= 0; visibleHeight--)
                        System.arraycopy(buffer, visibleHeight * visibleWidth, buffer, (visibleHeight + skipY) * outWidth + skipX, visibleWidth);
                }

                // For a turned image, rows of the output walk down source columns; transform bit
                // 0x1 reverses the row order and bit 0x2 reverses the column direction.
                if ((transform & 0x4) != 0) {
                    int start = 0;
                    int step = 1;
                    int end;
                    if ((transform & 0x1) != 0) {
                        start = height - 1;
                        end = -1;
                        step = -1;
                    } else {
                        end = height;
                    }

                    int lastColumn = outWidth - 1;
                    int columnStep = -height;
                    int srcStart = (outWidth - 1) * height;
                    // columnStep of plus or minus height moves one source column per output pixel;
                    // starting at the last column walks them right to left.
                    if ((transform & 0x2) != 0) {
                        srcStart = 0;
                        columnStep = height;
                    }

                    if (additive)
                        blendAdd(pixels, start, srcStart, step, buffer, start, step, end, lastColumn, columnStep);
                    if (multiply)
                        blendMultiply(pixels, start, srcStart, step, buffer, start, step, end, lastColumn, columnStep);
                } else {
                    int start = 0;
                    int step = 1;
                    int end;
                    // Without a turn, bit 0x2 flips vertically by walking source rows from the
                    // bottom, and bit 0x1 flips horizontally by walking columns backwards.
                    if ((transform & 0x2) != 0) {
                        start = height - 1;
                        end = -1;
                        step = -1;
                    } else {
                        end = height;
                    }

                    int lastColumn = outWidth - 1;
                    int columnStep = 1;
                    int srcStart = 0;
                    if ((transform & 0x1) != 0) {
                        columnStep = -1;
                        srcStart = outWidth - 1;
                    }

                    // Row step and start in pixels; with width 20 and a vertical flip, rows start
                    // at 19 * 20 and step by -20.
                    int rowStep = step * width;
                    int rowOffset = start * width;
                    if (additive)
                        blendAdd(pixels, rowOffset, srcStart, rowStep, buffer, start, step, end, lastColumn, columnStep);
                    if (multiply)
                        blendMultiply(pixels, rowOffset, srcStart, rowStep, buffer, start, step, end, lastColumn, columnStep);
                }

                // The buffer now holds opaque blended pixels at the on-screen size, so the caller
                // draws it without alpha processing.
                drawWidth = outWidth;
                drawHeight = height;
                mirrored = false;
                pixels = buffer;
            }
            return pixels;
        }

        return null;
    }

    public static boolean isKeyHeld(int action) {
        boolean pressed = true;
        // Counted mode reads the per-frame snapshot, where any positive count means held; the
        // other mode tests the action's bit in the latched mask.
        if (GameSettings2.countedKeys) {
            pressed = false;
            if (keyStates[action] > 0)
                pressed = true;
        } else {
            pressed = true;
            if ((heldLast & (1 << action)) == 0)
                pressed = false;
        }

        return pressed;
    }


    public static boolean isKeyPressed(int action) {
        boolean pressed = true;
        if (GameSettings2.countedKeys) {
            pressed = false;
            // A count of exactly 1 occurs only on the first frame of a press, since drawFrame
            // raises the count each later frame.
            if (keyStates[action] == 1)
                pressed = true;
        } else {
            pressed = true;
            if ((pressedLast & (1 << action)) == 0)
                pressed = false;
        }

        return pressed;
    }

    public static boolean isKeyReleased(int action) {
        boolean released = true;
        if (GameSettings2.countedKeys) {
            released = false;
            // In counted mode a negative count marks the frame after release.
            if (keyStates[action] >= 0) {
                // do nothing
            } else
                released = true;
        } else {
            released = true;
            if ((releasedLast & (1 << action)) == 0)
                released = false;
        }

        return released;
    }

    static final boolean isFlagSet(int flagId) {
        return (activeFlags & (1 << flagId)) != 0;
    }

    static void loadLevel(String dataFile) {
        // In paged mode only the page loaded from entry 0 is released, and other pages stay
        // loaded; otherwise the whole string table is cleared.
        if (GameSettings2.pagedStrings)
            releaseChunk(0);
        else
            clearCache();

        openResource(dataFile);
        // Entry 0 of the level data holds its string table.
        seekChunk(0);

        if (GameSettings2.pagedStrings) {
            // The first paged load allocates the page tables; -1 marks entries with no page
            // loaded.
            if (chunkIndex == null) {
                chunkIndex = new int[GameSettings2.pageCount];
                for (int i = 0; i < GameSettings2.pageCount; i++)
                    chunkIndex[i] = -1;

                chunkBytes = new byte[GameSettings2.pageCount][];
                chunkStringOffsets = new int[GameSettings2.pageCount][];
                stringCounts = new int[GameSettings2.pageCount];
                if (GameSettings2.cacheStrings)
                    chunkStrings = new String[GameSettings2.pageCount][];
            }

            // A compressed entry is unpacked in memory first and its string table read from that
            // copy.
            if (GameSettings2.compressedChunks && compressed) {
                byte[] buffer = readChunk(0);
                ByteArrayInputStream stream = new ByteArrayInputStream(buffer);
                // loadChunkIndex returns the page number named in the data, recorded as entry 0's
                // page.
                chunkIndex[0] = loadChunkIndex(stream);
            } else {
                chunkIndex[0] = loadChunkIndex(input);
            }

            // The stream is closed before strings are decoded; the next openResource or seekChunk
            // reopens it.
            closeStream();
            // Decodes the page's strings into the cache and drops its raw bytes.
            if (GameSettings2.cacheStrings)
                prepareStrings(chunkIndex[0]);
        } else {
            if (GameSettings2.compressedChunks && compressed) {
                byte[] buffer = readChunk(0);
                loadChunkIndex(new ByteArrayInputStream(buffer));
            } else {
                loadChunkIndex(input);
            }
            closeStream();

            if (GameSettings2.cacheStrings)
                loadStrings();
        }
    }

    private static void openRecordStore(String name) throws CursorException {
        recordStore = Archive.open(name, true);
    }


    private static int seekChunk(int chunkId) {
        int targetChunk;
        // Finds the last chunk file whose first entry id is at most chunkId; with first ids {0,
        // 40, 90}, id 55 falls in chunk 1.
        for (targetChunk = chunkCount - 1; targetChunk >= 0 && chunkOffsets[targetChunk] > chunkId; targetChunk--) {
        }

        // Moving to another chunk file closes the stream; chunk 0 reopens through openResource,
        // with currentName cleared so its same-name early return is bypassed, and other chunks
        // open name.N, such as "level.2", and read their own offset table.
        if (currentChunk != targetChunk) {
            currentChunk = targetChunk;
            closeStream();

            if (currentChunk == 0) {
                String name = currentName;
                currentName = null;
                openResource(name);
            } else {
                input = openStream(new StringBuffer().append(currentName).append(".").append(currentChunk).toString());
                readChunkOffsets();
            }
        } else if (input == null) {
            if (currentChunk == 0) {
                String name = currentName;
                currentName = null;
                openResource(name);
            } else {
                input = openStream(new StringBuffer().append(currentName).append(".").append(currentChunk).toString());
            }
        }

        // Turns the global id into an index within this chunk's offset table.
        chunkId -= chunkOffsets[currentChunk];

        int offset = offsets[chunkId];
        // Entry size is the distance to the next entry's offset; the table's extra last value
        // gives the final entry its end.
        int size = offsets[chunkId + 1] - offset;

        if (bytesRead == offset) {
            // do nothing
        } else {
            // Streams only move forward: when already past the entry, the file reopens and, with
            // bytesRead reset to 0, the full offset is skipped; at bytesRead 120 an entry at 200
            // skips 80, one at 100 reopens and skips 100.
            if (bytesRead > offset) {
                closeStream();
                if (currentChunk == 0) {
                    input = openStream(currentName);
                } else {
                    input = openStream(new StringBuffer().append(currentName).append(".").append(currentChunk).toString());
                }
            } else {
                offset -= bytesRead;
            }

            skipBytes(offset);
        }

        compressed = false;

        // A non-empty entry starts with a flag byte; an empty one reads nothing and stays marked
        // uncompressed.
        if (size > 0) {
            currentFlag = readByte() & 255;

            if (GameSettings2.compressedChunks) {
                // Flags of 127 or more mark compressed data; 130 gives flag 3 with compression.
                if (currentFlag >= 127) {
                    currentFlag -= 127;
                    compressed = true;
                }
            }

            // The returned size excludes the flag byte just read.
            size--;
        }

        return size;
    }

    static byte[] readRecordBytes(String recordId) {
        // Split data is stored in stores named id + "0", id + "1" and so on, ending at the first
        // store with no records.
        if (GameSettings2.splitRecords > 0) {
            int totalLength = 0;
            int recordCount = 0;
            boolean allFound = false;

            // First pass adds up the size of record 1 of each store; an exception stops the count
            // at the stores found so far.
            while (!allFound) {
                try {
                    openRecordStore(new StringBuffer().append(recordId).append(recordCount).toString());
                    if (recordStore.getNumRecords() > 0) {
                        totalLength += recordStore.getRecordSize(1);
                        recordCount++;
                    } else {
                        allFound = true;
                    }
                    closeRecordStore();
                } catch (Exception ex) {
                    break;
                }
            }

            // Second pass joins the records in order; stores of 100 and 40 bytes before an empty
            // third give one 140-byte array.
            if (totalLength > 0) {
                byte[] data = new byte[totalLength];
                int offset = 0;

                for (int i = 0; i < recordCount; i++) {
                    byte[] current = readRecord(new StringBuffer().append(recordId).append(i).toString());
                    System.arraycopy(current, 0, data, offset, current.length);
                    offset += current.length;
                }

                return data;
            } else {
                return null;
            }
        } else
            return readRecord(recordId);
    }


    private static int decodeBit(int probIndex) {
        int result;

        // Standard LZMA range decoding: bound splits the range by an 11-bit probability of a 0
        // bit.
        long bound = (rangeValue >> 11) * (long) probabilities[probIndex];

        // Below the bound the bit is 0, and its probability moves 1/32 of the way toward 2048, so
        // 1024 becomes 1056.
        if (codeValue < bound) {
            rangeValue = bound;
            probabilities[probIndex] += (2048 - probabilities[probIndex]) >> 5;

            // When the range falls below 2^24, one more input byte shifts in to keep precision.
            if (rangeValue < 1 << 24) {
                codeValue = (codeValue << 8) | (lzInput[lzPos++] & 0xFF);
                rangeValue <<= 8;
            }

            result = 0;
        } else {
            // At or above the bound the bit is 1, and its probability shrinks by 1/32.
            rangeValue -= bound;
            codeValue -= bound;
            probabilities[probIndex] -= (probabilities[probIndex] >> 5);

            if (rangeValue < 1 << 24) {
                codeValue = (codeValue << 8) | (lzInput[lzPos++] & 0xFF);
                rangeValue <<= 8;
            }

            result = 1;
        }

        return result;
    }


    /////////////////////////////////////////////////////////////////////////////
    //
    // Unit conversions
    //
    final static int toFixed(int value) {
        // With a tileShift of 8, for instance, 3 becomes 768.
        return value << GameSettings2.tileShift;
    }


    /////////////////////////////////////////////////////////////////////////////
    //
    // Random numbers
    //
    static int randomRange(int min, int max) {
        if (max != min) {
            int value = random.nextInt();
            // Result lies in [min, max): randomRange(5, 8) returns 5, 6 or 7 and never 8; equal
            // bounds return min.
            min += (value < 0 ? -value : value) % (max - min);
        }
        return min;
    }

    private static byte[] readRecord(String recordId) {
        byte[] data = null;

        try {
            openRecordStore(recordId);
            if (recordStore.getNumRecords() > 0)
                data = recordStore.getRecord(1);
        } catch (CursorException ex) {
        }

        closeRecordStore();

        return data;
    }


    final static int toCenterOffset(int value) {
        // The shift binds after the addition, so half a unit is added and the value rounds to the
        // nearest whole; with a shift of 8, 384 (1.5) becomes 2.
        return (tileSize >> 1) + value >> GameSettings2.tileShift;
    }


    final static int absValue(int value) {
        return Math.abs(value);
    }


    private static void releaseChunk(int chunkId) {
        if (!GameSettings2.pagedStrings)
            return;

        if (chunkIndex == null)
            return;

        // chunkIndex maps the resource entry to its page, and -1 means there is nothing to
        // release.
        int cachedIndex = chunkIndex[chunkId];
        if (cachedIndex == -1)
            return;

        // Cached strings go first, then the raw bytes and offsets, and finally the entry is marked
        // as having no page.
        if (GameSettings2.cacheStrings && chunkStrings[cachedIndex] != null) {
            for (int i = 0; i < stringCounts[cachedIndex]; i++)
                chunkStrings[cachedIndex][i] = null;

            chunkStrings[cachedIndex] = null;
        }

        chunkStringOffsets[cachedIndex] = null;
        chunkBytes[cachedIndex] = null;
        stringCounts[cachedIndex] = 0;
        chunkIndex[chunkId] = -1;
    }


    public static void mapKey(int physicalKey, int action) {
        Integer keyCode = new Integer(physicalKey);
        // Only the alternate map changes, which keyToIndex consults first, so a mapping here
        // overrides the default keyMap action for that code.
        Hashtable inputMap = altKeyMap;

        if (inputMap.get(keyCode) != null)
            inputMap.remove(keyCode);

        inputMap.put(keyCode, new Integer(action));
    }

    static int scaleRatio(int value, int total) {
        // Rounded fixed-point ratio value / total with tileShift fraction bits; with a shift of 8,
        // 10 units over 20 gives (2560 << 9) / 5120 + 1 = 257, halved to 128, which is 0.5.
        return (int) ((((long) value << GameSettings2.tileShift) << 1) / total + 1) >> 1;
    }


    private static void prepareStrings(int chunkId) {
        if (!GameSettings2.pagedStrings)
            return;

        // A page with no strings keeps its data as it is.
        if (stringCounts[chunkId] == 0)
            return;

        String[] strings = new String[stringCounts[chunkId]];
        // First global string id of the page; with a pageShift of 8, page 3 starts at id 768.
        int offset = chunkId << GameSettings2.pageShift;

        // getString must still find chunkStrings for this page null here so it decodes from the
        // raw bytes, which is why the array is stored only after the loop.
        for (int i = 0; i < stringCounts[chunkId]; i++)
            strings[i] = getString(offset + i);

        chunkStrings[chunkId] = strings;
        // From here on, getString reads this page only from the cache.
        chunkStringOffsets[chunkId] = null;
        chunkBytes[chunkId] = null;
    }


    static int integerIsqrt(long value) {
        // Sets one result bit per pass from 2^15 down; temp is (2r + s) * s, which is (r + s)^2 -
        // r^2, subtracted when it fits, so the result is the floor square root of values below
        // 2^32; 10 gives 3.
        long result = 0;
        long step = 1 << 15;
        long bits = 15;

        do {
            long temp = (result << 1) + step << (int) bits--;
            if (value >= temp) {
                result += step;
                value -= temp;
            }

            step >>= 1;
        } while (step > 0);

        return (int) result;
    }

    public static void drawGradient(int x, int y, int width, int height, int topColor, int bottomColor, int direction) {
        int startR = topColor >> 16 & 255;
        int startG = topColor >> 8 & 255;
        int startB = topColor & 255;

        int colorDeltaR = (bottomColor >> 16 & 255) - startR;
        int colorDeltaG = (bottomColor >> 8 & 255) - startG;
        int colorDeltaB = (bottomColor & 255) - startB;

        int right = x + width - 1;
        int bottom = y + height - 1;
        // Channels are in 16.16 fixed point so the small per-line steps add up without loss.
        int currentR = startR << 16;
        int currentG = startG << 16;
        int currentB = startB << 16;

        // Direction 4 draws columns from the right edge leftwards starting at topColor, 8 from the
        // left edge, 16 rows from the bottom up and 32 from the top down; any other value draws
        // nothing.
        if (direction == 4) {
            // The span is one less than the pixel count, at least 1, so the last line reaches
            // bottomColor; 5 columns from black to 0xFF0000 get red values 0, 63, 127, 191 and
            // 255.
            int range = Math.max(1, right - x);
            int stepR = (colorDeltaR << 16) / range;
            int stepG = (colorDeltaG << 16) / range;
            int stepB = (colorDeltaB << 16) / range;
            while (right >= x) {
                // Draws through the static graphics field, so it is meant for calls made while a
                // frame is being drawn.
                setRgb(currentR >> 16, currentG >> 16, currentB >> 16);
                drawLineRaw(right, y, right, bottom);
                right--;
                currentR += stepR;
                currentG += stepG;
                currentB += stepB;
            }
        } else if (direction == 8) {
            int range = Math.max(1, right - x);
            int stepR = (colorDeltaR << 16) / range;
            int stepG = (colorDeltaG << 16) / range;
            int stepB = (colorDeltaB << 16) / range;
            while (x <= right) {
                setRgb(currentR >> 16, currentG >> 16, currentB >> 16);
                drawLineRaw(x, y, x, bottom);
                x++;
                currentR += stepR;
                currentG += stepG;
                currentB += stepB;
            }
        } else if (direction == 16) {
            int range = Math.max(1, bottom - y);
            int stepR = (colorDeltaR << 16) / range;
            int stepG = (colorDeltaG << 16) / range;
            int stepB = (colorDeltaB << 16) / range;
            while (bottom >= y) {
                setRgb(currentR >> 16, currentG >> 16, currentB >> 16);
                drawLineRaw(x, bottom, right, bottom);
                bottom--;
                currentR += stepR;
                currentG += stepG;
                currentB += stepB;
            }
        } else if (direction == 32) {
            int range = Math.max(1, bottom - y);
            int stepR = (colorDeltaR << 16) / range;
            int stepG = (colorDeltaG << 16) / range;
            int stepB = (colorDeltaB << 16) / range;
            while (y <= bottom) {
                setRgb(currentR >> 16, currentG >> 16, currentB >> 16);
                drawLineRaw(x, y, right, y);
                y++;
                currentR += stepR;
                currentG += stepG;
                currentB += stepB;
            }
        }
    }

    final static void drawLine(CanvasPainter graphics, int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    // Anti-aliased line whose alpha fades from colorEnd to colorStart
    private static void drawLineGradient(CanvasPainter graphics, int x1, int y1, int x2, int y2, int colorMask, int colorStart, int colorEnd) {
        int diffX = x2 - x1;
        int diffY = y2 - y1;

        // The longer axis decides the walk, so each step moves one pixel along it and covers two
        // pixels across it.
        if ((diffX < 0 ? -diffX : diffX) > (diffY < 0 ? -diffY : diffY)) {
            int currentX;
            // The walk starts at the smaller x; when point 1 is on the left its y and alpha trade
            // places with point 2's, so each end keeps its own alpha.
            if (x2 < x1) {
                currentX = x2;
            } else {
                currentX = x1;
                x1 = x2;
                int swap = y2;
                y2 = y1;
                y1 = swap;
                swap = colorStart;
                colorStart = colorEnd;
                colorEnd = swap;
            }

            int length = x1 - currentX;
            int rise = y1 - y2;
            int stepY;
            // Slope in 16.16 fixed point; a rise of 3 over 12 steps gives 0.25 per step.
            if (length != 0)
                stepY = (rise << 16) / length;
            else
                stepY = 0;

            int posY = (y2 << 16) + stepY;
            // Alpha also moves in 16.16 fixed point from colorEnd toward colorStart.
            int colorStep = length != 0 ? (colorStart - colorEnd << 16) / length : 0;

            int[] colorBuffer = Animation2.getTempBuffer(null);
            int color = colorEnd << 16;
            while (currentX < x1) {
                int fraction = 0xffff & posY;
                // The pixel gets alpha weighted by 1 minus the fraction of the position and the
                // one below by the fraction; weight 128 at alpha 255 gives alpha 127.
                colorBuffer[0] = (0xffff - fraction >> 8) * color & ~0xffffff | colorMask;
                colorBuffer[1] = (fraction >> 8) * color & ~0xffffff | colorMask;

                // The two weighted pixels are drawn as a 1-wide, 2-tall column at the integer part
                // of y.
                drawPixelsSimple(graphics, colorBuffer, 1, currentX, posY >> 16, 1, 2, true);
                currentX++;
                color += colorStep;
                posY += stepY;
            }
        } else {
            int currentY;
            if (y2 < y1) {
                currentY = y2;
            } else {
                currentY = y1;
                y1 = y2;
                int swap = colorStart;
                colorStart = colorEnd;
                colorEnd = swap;
                swap = x2;
                x2 = x1;
                x1 = swap;
            }

            int run = x1 - x2;
            int length = y1 - currentY;
            int stepX;
            if (length != 0)
                stepX = (run << 16) / length;
            else
                stepX = 0;

            int posX = (x2 << 16) + stepX;
            int colorStep = length != 0 ? (colorStart - colorEnd << 16) / length : 0;
            int color = colorEnd << 16;

            // The steep case spreads coverage over two horizontal neighbours instead, drawn as a
            // 2-wide, 1-tall row.
            int[] colorBuffer = Animation2.pixelBuffer;
            while (currentY < y1) {
                int fraction = 0xffff & posX;
                colorBuffer[0] = (0xffff - fraction >> 8) * color & ~0xffffff | colorMask;
                colorBuffer[1] = (fraction >> 8) * color & ~0xffffff | colorMask;

                drawPixelsSimple(graphics, colorBuffer, 2, posX >> 16, currentY, 2, 1, true);
                currentY++;
                color += colorStep;
                posX += stepX;
            }
        }
    }


    final static void drawImageTransformed(CanvasPainter graphics, int[] original, int offset, int scanLength, int x, int y, int width, int height, boolean processAlpha, int transform) {
        int[] pixels;
        int drawnWidth;
        int drawnHeight;

        // A transform rearranges the pixels first; for a quarter turn the sizes swap and the scan
        // length becomes the new width.
        if (transform != 0) {
            if ((transform & 0x4) != 0) {
                scanLength = height;
                drawnWidth = height;
                drawnHeight = width;
            } else {
                drawnWidth = width;
                drawnHeight = height;
            }
            pixels = Animation2.transformPixels(original, drawnWidth, drawnHeight, transform);
        } else {
            drawnWidth = width;
            drawnHeight = height;
            pixels = original;
        }

        // With absoluteRgb, the translation is removed and the point shifted by it, so drawRgb
        // gets absolute coordinates; the translation is restored afterwards.
        if (GameSettings2.absoluteRgb) {
            int originX = graphics.getTranslateX();
            int originY = graphics.getTranslateY();

            graphics.translate(-originX, -originY);
            graphics.drawRgb(pixels, offset, scanLength, x + originX, y + originY, drawnWidth, drawnHeight, processAlpha);
            graphics.translate(originX, originY);
        } else
            graphics.drawRgb(pixels, offset, scanLength, x, y, drawnWidth, drawnHeight, processAlpha);
    }


    private static final void drawPixelsRaw(CanvasPainter graphics, int[] pixels, int param1, int param2, int param3, int param4, int param5, boolean param6) {
        // Forwards as pixels, scan length, x, y, width, height and alpha flag.
        drawPixelsSimple(graphics, pixels, param1, param2, param3, param4, param5, param6);
    }

    private static final void blendMultiply(int[] src, int srcY, int srcW, int srcXB, int[] dst, int dstStartX, int dstXB, int dstEndX, int y, int dstY) {
        int dstYB = 0;

        for (; dstStartX != dstEndX; dstStartX += dstXB) {
            int x = y;
            int index = srcY + srcW;

            for (; x >= 0; x--) {
                int _dst = dst[dstYB];
                int _src = src[index];

                // Each channel becomes d + d * s / 64, clamped to 255; d 100 with s 64 gives 200,
                // and with s 128 it gives 300, clamped to 255.
                int blend = _dst >> 16 & 255;
                int r = _src >> 16 & 255;
                r = blend * r >> 6;
                r += blend;
                if (r > 255)
                    r = 255;

                blend = _dst >> 8 & 255;
                int g = _src >> 8 & 255;
                g = blend * g >> 6;
                g += blend;
                if (g > 255)
                    g = 255;

                blend = _dst & 255;
                int b = _src & 255;
                b = blend * b >> 6;
                b += blend;
                if (b > 255)
                    b = 255;

                // Results are opaque, as in blendAdd.
                dst[dstYB] = b | (g << 8) | (r << 16) | 0xff000000;
                dstYB++;
                index += dstY;
            }

            srcY += srcXB;
        }
    }


    private static final boolean applyAlphaMode(boolean flag, int mode) {
        // Mode 1 forces false, mode 2 forces true, and any other mode returns the flag unchanged.
        if (mode == 1)
            flag = false;
        else if (mode == 2)
            flag = true;

        return flag;
    }


    /**
     * Reads a width x height block from source into the shared buffer with scan length width,
     * then runs it through transformImage.
     */
    final static int[] drawBo(CanvasPainter graphics, BitmapWrapper source, int x, int y, int width, int height, int transform, boolean processAlpha, boolean blendAlpha) {
        // The temporary buffer must hold width * height pixels, read with a scan length equal to
        // width.
        int[] pixels = Animation2.getTempBuffer(null);
        source.readPixels(pixels, 0, width, 0, 0, width, height);
        return transformImage(graphics, pixels, x, y, width, height, transform, processAlpha, blendAlpha);
    }

    final static void setColor(int color) {
        graphics.setColor(color);
    }

    private static void readChunkOffsets() {
        int count;

        // Entry count of this chunk; with headerValue 120 and a last chunk starting at id 90, it
        // has 30 entries and 31 offsets.
        if (currentChunk == chunkCount - 1)
            count = headerValue - chunkOffsets[currentChunk];
        else
            count = chunkOffsets[currentChunk + 1] - chunkOffsets[currentChunk];

        offsets = new int[count + 1];

        for (int i = 0; i < count + 1; i++) {
            // Each offset is a little-endian 32-bit value.
            offsets[i] = (readByte() & 255) | ((readByte() & 255) << 8) | ((readByte() & 255) << 16) | ((readByte() & 255) << 24);
        }
    }

    public static void setFillColor(int color) {
        // Refilling is skipped only when the color is unchanged and the tile already exists, so
        // the first call fills even for color 0.
        if (color == fillColor && tileBuffer != null)
            return;

        fillColor = color;

        if (tileBuffer == null)
            tileBuffer = new int[GameSettings2.fillTileSize * GameSettings2.fillTileSize];

        for (int i = GameSettings2.fillTileSize * GameSettings2.fillTileSize; i > 0;)
            tileBuffer[--i] = color;
    }


    private static int readByte() {
        int result = 0;

        try {
            // Returns 0..255, or -1 at the end of the stream; a read that throws returns 0, and
            // bytesRead is counted either way.
            result = input.read();
        } catch (Exception ex) {
        }

        bytesRead++;
        return result;
    }


    final static void setFlag(int flagId) {
        // Unless combineEffects is on, setting any of flags 0 to 6 or 9 first clears all of them,
        // so one of that group stays active; setting flag 6 after 5 leaves only 6.
        if (!GameSettings2.combineEffects && ((1 << flagId) & 639) != 0)
            activeFlags &= ~639;

        activeFlags |= (1 << flagId);

        // Flags 0 to 4 are also recorded in usedEffects, which clearFlags does not touch.
        if (((1 << flagId) & 31) != 0)
            usedEffects |= (1 << flagId);
    }

    final static void applyParams(int scale) {
        // One value for alpha or uniform scale and both axis scales, so getScaleX and getScaleY
        // return it whatever the axis entries held.
        effectParams[1] = scale;
        effectParams[3] = scale;
        effectParams[4] = scale;
    }


    private static Object readObject(InputStream stream) {
        int _type;
        int _itemCount;
        int _dataSize;
        int _index;
        Object data;

        try {
            // Header byte: high nibble is the type, bit 3 selects a 16-bit item count over an
            // 8-bit one, and the low 3 bits give the data size; 0x12 is type 1 with an 8-bit count
            // holding 16-bit values in an int array.
            _index = readUnsigned(stream);

            _type = _index >> 4;
            _dataSize = _index & 0x07;

            if ((_index & 0x08) != 0) {
                _itemCount = readShortStream(stream);
            } else {
                _itemCount = readUnsigned(stream);
            }

            switch (_dataSize) {
                case 0:
                    byte[] byteArray = new byte[_itemCount];
                    for (_index = 0; _index < _itemCount; _index++) {
                        byteArray[_index] = (byte) readUnsigned(stream);
                    }

                    data = byteArray;
                    break;

                case 1:
                    short[] shortArray = new short[_itemCount];
                    if (_type == 0) {
                        for (_index = 0; _index < _itemCount; _index++) {
                            // Type 0 stores the values as signed bytes, widened here.
                            shortArray[_index] = (byte) readUnsigned(stream);
                        }
                    } else {
                        for (_index = 0; _index < _itemCount; _index++) {
                            shortArray[_index] = (short) readShortStream(stream);
                        }
                    }

                    data = shortArray;
                    break;

                case 2:
                    int[] intArray = new int[_itemCount];
                    // Int arrays hold signed bytes for type 0, signed 16-bit values for type 1 and
                    // 32-bit values otherwise.
                    if (_type == 0) {
                        for (_index = 0; _index < _itemCount; _index++) {
                            intArray[_index] = (byte) readUnsigned(stream);
                        }
                    } else if (_type == 1) {
                        for (_index = 0; _index < _itemCount; _index++) {
                            intArray[_index] = (short) readShortStream(stream);
                        }
                    } else {
                        for (_index = 0; _index < _itemCount; _index++) {
                            intArray[_index] = readInt(stream);
                        }
                    }

                    data = intArray;
                    break;

                default:
                    // Sizes of 3 and more are arrays of arrays; the low two bits give the element
                    // kind (0 byte, 1 short, else int), and type 2 makes it two-dimensional, any
                    // other type three-dimensional.
                    switch (_dataSize & 0x03) {
                        case 0:
                            if (_type == 2) {
                                data = new byte[_itemCount][];
                            } else {
                                data = new byte[_itemCount][][];
                            }
                            break;

                        case 1:
                            if (_type == 2) {
                                data = new short[_itemCount][];
                            } else {
                                data = new short[_itemCount][][];
                            }
                            break;

                        default:
                            if (_type == 2) {
                                data = new int[_itemCount][];
                            } else {
                                data = new int[_itemCount][][];
                            }
                            break;
                    }

                    // Each element is itself a full object with its own header, read recursively.
                    for (_index = 0; _index < _itemCount; _index++) {
                        ((Object[]) data)[_index] = readObject(stream);
                    }
                    break;
            }
        } catch (Exception ex) {
            // Any exception, including a mismatched element type, makes the whole object null.
            data = null;
        }

        return data;
    }


    /////////////////////////////////////////////////////////////////////////////
    //
    // Text
    //
    private static String decodeUtf8(byte[] data, int offset, int length) {
        // The char array is sized to the byte count, which is enough since every char takes at
        // least one byte.
        char[] chars = new char[length];
        int _index = offset;
        int limit = offset + length;
        int charIndex = 0;

        while (_index < limit) {
            if ((data[_index] & 0x80) == 0) {
                chars[charIndex++] = (char) data[_index++];
                continue;
            }

            // A three-byte sequence needs two continuation bytes before the limit.
            if ((data[_index] & 0xe0) == 0xe0 && _index + 2 < limit && (data[_index + 1] & 0xc0) == 0x80 && (data[_index + 2] & 0xc0) == 0x80) {
                chars[charIndex++] = (char) ((data[_index] & 0x0f) << 12 | (data[_index + 1] & 0x3f) << 6 | (data[_index + 2] & 0x3f));
                _index += 3;
                continue;
            }

            // Any other malformed or truncated sequence returns an empty string instead of a
            // partial one.
            if ((data[_index] & 0xc0) != 0xc0 || _index + 1 >= limit || (data[_index + 1] & 0xc0) != 0x80) {
                return "";
            }

            // Two-byte sequence; 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
            chars[charIndex++] = (char) ((data[_index] & 0x1f) << 6 | (data[_index + 1] & 0x3f));
            _index += 2;
        }

        return new String(chars, 0, charIndex);
    }


    final static void fillBox(CanvasPainter graphics, int posX, int posY, int width, int height) {
        graphics.fillRect(posX, posY, width, height);
    }

    // Reads a chunk, unpacking it in memory when it is LZMA-compressed
    static byte[] readChunk(int chunkId) {
        // seekChunk sets length and the compressed flag for this entry.
        int length = seekChunk(chunkId);
        byte[] decompressed;

        if (GameSettings2.compressedChunks && compressed) {
            decompressed = null;

            try {
                InputStream stream = input;
                if (GameSettings2.compressedChunks) {
                    // The array is one byte longer than the data; that spare byte is filled so the
                    // range decoder can shift in a byte past the end.
                    byte[] compressedData = new byte[length + 1];
                    readFully(stream, compressedData, length);

                    int decompressedSize = 0;
                    // The unpacked size is the little-endian value in bytes 5 to 8 of the 13-byte
                    // LZMA header.
                    for (int i = 0; i < 4; i++)
                        decompressedSize = ((compressedData[i + 5] & 0xFF) << (i << 3)) + decompressedSize;

                    // The properties byte packs the position bits, literal position bits and
                    // literal context bits; 93 gives 2, 0 and 3.
                    int properties = compressedData[0] & 0xFF;
                    int numPosBits = properties / 45;
                    int remainder = properties % 45;
                    int numLiteralPosBits = remainder / 9;
                    int numLiteralContextBits = remainder % 9;

                    lzOutput = new byte[decompressedSize];
                    // 1846 model entries are followed by 768 literal entries per context; with 3
                    // context bits and 0 position bits that makes 1846 + 6144 = 7990.
                    probabilities = new short[(768 << numLiteralContextBits + numLiteralPosBits) + 1846];
                    int size = (768 << numLiteralContextBits + numLiteralPosBits) + 1846;
                    short[] dat = probabilities;

                    int state = 0;
                    int rep0 = 1;
                    int rep1 = 1;
                    int rep2 = 1;
                    int rep3 = 1;
                    int posStateMask = (1 << numPosBits) - 1;
                    int literalPosMask = (1 << numLiteralPosBits) - 1;

                    // Every probability starts at 1024, even odds on the 11-bit scale.
                    for (int i = 0; i < size; i++)
                        dat[i] = 1024;

                    int inSize = compressedData.length;
                    lzInput = compressedData;
                    lzLength = inSize;
                    // Compressed data starts after the 13-byte header, and its first five bytes
                    // prime the code value.
                    lzPos = 13;
                    codeValue = 0L;
                    rangeValue = 0xFFFFFFFFL;

                    // init
                    compressedData[lzLength - 1] = -1;
                    for (int i = 0; i < 5; i++)
                        codeValue = (codeValue << 8) | (lzInput[lzPos++] & 0xFF);

                    int offset = 0;
                    int prevByte = 0;
                    boolean afterMatch = false;

                    // decode
                    while (offset < decompressedSize) {
                        // posState selects the model by the low bits of the output position.
                        int posState = offset & posStateMask;

                        // is-match bit, indexed by state * 16 + posState; 0 means a literal byte
                        // follows.
                        if (decodeBit((state << 4) + posState) == 0) {
                            // Literal model chosen by the top context bits of the previous byte
                            // and the low position bits, 768 entries each.
                            int litProbIndex = (((prevByte & 0xFF) >> 8 - numLiteralContextBits) + ((offset & literalPosMask) << numLiteralContextBits)) * 768 + 1846;
                            // Standard LZMA state update after a literal.
                            state = state < 4 ? 0 : state < 10 ? state - 3 : state - 6;

                            int val = 1;
                            // Right after a match, literals are coded against the byte rep0 back;
                            // once a decoded bit differs from that byte, the rest decode plainly.
                            if (afterMatch) {
                                byte matchByte = lzOutput[offset - rep0];

                                do {
                                    int matchBit = matchByte >> 7 & 1;
                                    matchByte <<= 1;

                                    int decodedBit = decodeBit((matchBit + 1 << 8) + litProbIndex + val);
                                    val = val << 1 | decodedBit;

                                    if (matchBit != decodedBit) {
                                        while (val < 256) {
                                            val = decodeBit(val + litProbIndex) | val << 1;
                                        }
                                        break;
                                    }
                                } while (val < 256);

                                afterMatch = false;
                            } else {
                                do {
                                    val = decodeBit(val + litProbIndex) | val << 1;
                                } while (val < 256);
                            }

                            prevByte = val & 0xFF;
                            lzOutput[offset] = (byte) prevByte;
                            offset++;
                            continue;
                        }

                        int pendingRep;
                        int len;
                        // Model offsets follow the LZMA layout: 192 is-rep, 204, 216 and 228
                        // choose which recent distance, 240 the one-byte short rep.
                        if (decodeBit(state + 192) == 1) {
                            if (decodeBit(state + 204) == 0) {
                                if (decodeBit((state << 4) + 240 + posState) == 0) {
                                    // A short rep copies one byte from rep0 back and changes no
                                    // distances.
                                    state = state < 7 ? 9 : 11;
                                    prevByte = lzOutput[offset - rep0] & 0xFF;
                                    lzOutput[offset] = (byte) prevByte;
                                    offset++;
                                    afterMatch = true;
                                    continue;
                                }

                                // pendingRep becomes rep1 after the copy and rep1's value moves to
                                // rep2 then, so each case ends with the LZMA rotation; a rep2
                                // match leaves rep0 = old rep2, rep1 = old rep0, rep2 = old rep1.
                                pendingRep = rep1;
                                rep1 = rep2;
                            } else {
                                if (decodeBit(state + 216) != 0) {
                                    if (decodeBit(state + 228) == 0) {
                                        int swap = rep3;
                                        rep3 = rep2;
                                        rep2 = swap;
                                    }

                                    int temp = rep2;
                                    rep2 = rep1;
                                    rep1 = rep3;
                                    rep3 = temp;
                                }

                                pendingRep = rep0;
                                rep0 = rep1;
                                rep1 = rep2;
                            }

                            // Rep matches use the length model at 1332 and new matches the one at
                            // 818; the values are lengths minus 2.
                            len = decodeLength(1332, posState);
                            state = state < 7 ? 8 : 11;
                        } else {
                            state = state < 7 ? 7 : 10;
                            len = decodeLength(818, posState);

                            // Distance slot from the 6-bit model at 432, chosen by the length with
                            // 3 and up sharing one model; slots below 4 are the distance.
                            int distance = decodeBits(((len < 4 ? len : 3) << 6) + 432, 6);
                            if (distance >= 4) {
                                // Slot 9, for example, has 3 extra bits on a base of 3 << 3 = 24,
                                // covering 24 to 31.
                                int numDirectBits = (distance >> 1) - 1;
                                int base = (distance & 1 | 2) << numDirectBits;

                                if (distance < 14) {
                                    // Slots below 14 read the extra bits in reverse order from the
                                    // model at 688.
                                    distance = decodeBitsLen(base + 688 - distance - 1, numDirectBits) + base;
                                } else {
                                    // Larger slots read all but the last four extra bits straight
                                    // from the range, halving it per bit, then four reversed align
                                    // bits from 802.
                                    long rd = rangeValue;
                                    long cd = codeValue;
                                    int direct = 0;

                                    for (int localLen = numDirectBits - 4; localLen > 0; localLen--) {
                                        rd >>= 1;
                                        direct <<= 1;

                                        if (cd >= rd) {
                                            cd -= rd;
                                            direct |= 1;
                                        }

                                        if (rd < 16777216L) {
                                            rd <<= 8;
                                            cd = (cd << 8) | (lzInput[lzPos++] & 0xFF);
                                        }
                                    }

                                    rangeValue = rd;
                                    codeValue = cd;
                                    distance = (direct << 4) + base + decodeBitsLen(802, 4);
                                }
                            }

                            // Distances are kept one higher so offset - rep0 addresses the source
                            // byte directly.
                            distance++;
                            pendingRep = rep0;
                            rep0 = distance;
                            rep3 = rep2;
                        }

                        // Decoded lengths start at 2, the shortest LZMA match.
                        len += 2;

                        int next;
                        while (true) {
                            prevByte = lzOutput[offset - rep0] & 0xFF;
                            next = offset + 1;
                            lzOutput[offset] = (byte) prevByte;
                            // Copies byte by byte so an overlapping match repeats bytes it has
                            // just written, and stops at the unpacked size.
                            if (--len <= 0 || next >= decompressedSize)
                                break;
                            offset = next;
                        }

                        offset = next;
                        rep2 = rep1;
                        rep1 = pendingRep;
                        afterMatch = true;
                    }

                    probabilities = null;
                    lzInput = null;
                }

                // readFully counts into bytesCounter, so the compressed bytes are added to
                // bytesRead here to keep the stream position right.
                bytesRead += length;
                decompressed = lzOutput;
                // The static reference is cleared so only the returned array holds the data; an
                // exception above leaves the result null.
                lzOutput = null;
            } catch (Exception ex) {
            }
        } else {
            // Uncompressed entries are read as they are; length already excludes the flag byte.
            decompressed = new byte[length];
            readInto(decompressed, decompressed.length);
        }

        return decompressed;
    }

    final static Object readObjectChunk(int chunkId) {
        seekChunk(chunkId);
        // readUnsigned counts into bytesCounter, so it starts from zero for this object.
        bytesCounter = 0;

        Object result;
        if (GameSettings2.compressedChunks && compressed) {
            byte[] buffer = readChunk(chunkId);
            // A compressed entry is unpacked first, which seeks the entry again.
            return readObject(new ByteArrayInputStream(buffer));
        } else {
            result = readObject(input);
            // Bytes read through readUnsigned are added to bytesRead so later seeks know the
            // position.
            bytesRead += bytesCounter;
            return result;
        }
    }

    static String getText(int id) {
        // Ids past the table give an empty string, as does a failed decode.
        if (id >= textData.length) {
            return "";
        } else {
            String result = "";

            try {
                result = new String(textData[id], "UTF-8");
            } catch (Exception e) {
            }

            return result;
        }
    }


    static String getLangCode(int languageId) {
        String result = null;

        // Ids 0 to 14 map to two-letter codes; any other id gives null.
        switch (languageId) {
            case 0:
                result = langCodeA;
                break;
            case 1:
                result = langGerman;
                break;
            case 2:
                result = langFrench;
                break;
            case 3:
                result = langItalian;
                break;
            case 4:
                result = langSpanish;
                break;
            case 5:
                result = langBrazil;
                break;
            case 6:
                result = langPortugal;
                break;
            case 7:
                result = langJapanese;
                break;
            case 8:
                result = langChinese;
                break;
            case 9:
                result = langKorean;
                break;
            case 10:
                result = langRussian;
                break;
            case 11:
                result = langTurkish;
                break;
            case 12:
                result = langPolish;
                break;
            case 13:
                result = langCzech;
                break;
            case 14:
                result = langDutch;
                break;
        }

        return result;
    }


    static String getString(int id) {
        String result;

        if (GameSettings2.pagedStrings) {
            // Paged ids split into page and position; with a pageShift of 8, id 0x305 is string 5
            // of page 3.
            int chunkId = id >> GameSettings2.pageShift;
            int offset = id & ((1 << GameSettings2.pageShift) - 1);

            // The decoded cache is used when present; otherwise the string is decoded from the
            // page's raw bytes.
            if (GameSettings2.cacheStrings && chunkStrings != null && chunkStrings[chunkId] != null) {
                result = chunkStrings[chunkId][offset];
            } else {
                result = null;

                try {
                    int length = chunkStringOffsets[chunkId][offset + 1] - chunkStringOffsets[chunkId][offset];
                    // Zero-length strings and any failure, such as a page not loaded, give null.
                    result = length == 0 ? null : (GameSettings2.customUtf8 ? (!encoding.equals("UTF-8") ? new String(chunkBytes[chunkId], chunkStringOffsets[chunkId][offset], length, encoding) : decodeUtf8(chunkBytes[chunkId], chunkStringOffsets[chunkId][offset], length)) : new String(chunkBytes[chunkId], chunkStringOffsets[chunkId][offset], length, encoding));
                } catch (Exception e) {
                }
            }
        } else {
            if (GameSettings2.cacheStrings && strings != null) {
                result = strings[id];
            } else {
                result = null;

                try {
                    // The unpaged table works the same way: length is the gap to the next offset,
                    // and zero length gives null.
                    int length = stringOffsets[id + 1] - stringOffsets[id];
                    result = length == 0 ? null : (GameSettings2.customUtf8 ? (!encoding.equals("UTF-8") ? new String(stringBytes, stringOffsets[id], length, encoding) : decodeUtf8(stringBytes, stringOffsets[id], length)) : new String(stringBytes, stringOffsets[id], length, encoding));
                } catch (Exception e) {
                }
            }
        }

        return result;
    }


    protected static final void stopLoop() {
        runState = -1;
    }


    public static void resetKeys() {
        if (GameSettings2.countedKeys) {
            // In counted mode nothing is reset until the key arrays exist.
            if (keyStates == null || keyCounts == null)
                return;

            for (int i = 0; i < keyCountMax; i++) {
                keyStates[i] = 0;
                keyCounts[i] = 0;
            }
        } else {
            // Bit-mask mode clears both the latched and the pending masks, so no press carries
            // into the next frame.
            pressedLast = releasedLast = heldLast = heldNow = pressedNow = releasedNow = 0;
        }
    }

    final static void setTimer() {
        // 200 ms during which drawFrame clears the keys each frame.
        timerMs = 200;
    }


    final static void resetChunk() {
        closeStream();
    }

    static void clearCache() {
        if (!GameSettings2.pagedStrings) {
            if (strings != null) {
                // The unpaged table drops its strings, offsets and bytes; paged mode releases each
                // page tied to entries 0 through pageCount - 1.
                for (int i = 0; i < stringCount; i++)
                    strings[i] = null;

                strings = null;
            }

            stringOffsets = null;
            stringBytes = null;
            stringCount = 0;
        } else {
            for (int i = 0; i < GameSettings2.pageCount; i++)
                releaseChunk(i);
        }
    }

    final static void clearFlags() {
        // Clears bits 5 to 8 and 10 to 12; bit 9 and bits 0 to 4 stay set.
        activeFlags &= ~7648;
    }

    private static int readShort() {
        // Little-endian: low byte first.
        int result = readByte() & 255 | (readByte() & 255) << 8;
        return result;
    }


    final static void closeStream() {
        // The stream is closed and forgotten, and the position count restarts at 0 for whatever
        // opens next.
        if (input != null) {
            try {
                input.close();
            } catch (Exception e) {
            }

            input = null;
        }

        bytesRead = 0;
    }

    private static void loadStrings() {
        // Paged mode decodes every page; unpaged decoding builds a local array first, because
        // getString would read the strings field if it were already set.
        if (GameSettings2.pagedStrings) {
            for (int i = 0; i < GameSettings2.pageCount; i++)
                prepareStrings(i);
        } else {
            String[] _strings = new String[stringCount];
            for (int i = 0; i < stringCount; i++)
                _strings[i] = getString(i);

            strings = _strings;
            // With the decoded array stored, getString no longer needs the raw offsets and bytes.
            stringOffsets = null;
            stringBytes = null;
        }
    }

    private static byte keyToIndex(int keyCode) {
        Integer key = new Integer(keyCode);
        byte result;

        // Before the maps exist, and for unmapped codes, the action is 0, so stray keys land on
        // action 0 and not another.
        if (altKeyMap == null) {
            result = 0;
        } else {
            Integer value = (Integer) altKeyMap.get(key);

            if (value != null) {
                result = value.byteValue();
            } else {
                value = (Integer) keyMap.get(key);
                result = value != null ? value.byteValue() : (byte) 0;
            }
        }

        return result;
    }


    private static void closeRecordStore() {
        // Closing uses Archive.closeAll, which shuts every open store, not just this one.
        if (recordStore != null) {
            Archive.closeAll();
            recordStore = null;
        }
    }


    private static int readUnsigned(InputStream stream) throws IOException {
        // Counts only real bytes; -1 at the end of the stream is returned without counting.
        int result = stream.read();
        if (result >= 0)
            bytesCounter++;

        return result;
    }

    private void notifyListener() {
        // Registers this canvas with the controls unless it is already their game view.
        if (!(listener == null || ClassicControls.getGameView() == this))
            listener.setGameView((Screen) this);
    }

    final static byte[] readBytesChunk(int chunkId) {
        return readChunk(chunkId);
    }


    private static int decodeBits(int offset, int bitCount) {
        // Bit-tree decode, most significant bit first; for 3 bits the tree index runs 1 to 15 and
        // the result minus 8 gives 0..7.
        int result = 1;

        for (int i = bitCount; i > 0; i--)
            result = decodeBit(result + offset) + (result << 1);

        return result - (1 << bitCount);
    }

    private static int readShortStream(InputStream stream) throws IOException {
        int result = readUnsigned(stream) & 255 | (readUnsigned(stream) & 255) << 8;
        return result;
    }

    final static void fillArc(int posX, int posY, int width, int height, int startAngle, int arcSize) {
        graphics.fillArc(posX, posY, width, height, startAngle, arcSize);
    }

    public static void paintLayer(CanvasPainter graphics, int startX, int startY, int width, int height) {
        // The area is cut to the current clip and the clip narrowed to it, so tiles that overhang
        // the edge are trimmed.
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipW = graphics.getClipWidth();
        int clipH = graphics.getClipHeight();

        int x = startX > clipX ? startX : clipX;
        int y = startY > clipY ? startY : clipY;
        int right = startX + width < clipX + clipW ? startX + width : clipX + clipW;
        int bottom = startY + height < clipY + clipH ? startY + height : clipY + clipH;

        width = right - x;
        height = bottom - y;

        if (width > 0 && height > 0) {
            drawRect(graphics, x, y, width, height);

            // An area smaller than one tile is drawn in one call with a scan length equal to its
            // width, since every tile pixel has the same color.
            if (width * height < GameSettings2.fillTileSize * GameSettings2.fillTileSize) {
                drawPixelsSimple(graphics, tileBuffer, width, x, y, width, height, true);
            } else {
                right = width + x;
                bottom = height + y;

                // Larger areas are covered by whole tiles stepping across and down from the
                // corner.
                for (int curX = x; curX < right; curX += GameSettings2.fillTileSize) {
                    for (int curY = y; curY < bottom; curY += GameSettings2.fillTileSize)
                        drawPixelsSimple(graphics, tileBuffer, GameSettings2.fillTileSize, curX, curY, GameSettings2.fillTileSize, GameSettings2.fillTileSize, true);
                }
            }

            // Puts back the clip that was in effect on entry.
            drawRect(graphics, clipX, clipY, clipW, clipH);
        }
    }

    final static void drawImage(BitmapWrapper buffer) {
        CanvasPainter g = graphics;

        try {
            // A failed draw is ignored.
            g.drawImage(buffer, 0, 0, 20);
        } catch (Exception e) {
            return;
        }
    }

    final static boolean intersects(int[] a, int x1, int y1, int x2, int y2) {
        // a holds left, top, right and bottom, all inclusive; {0, 0, 10, 10} meets (10, 5)-(20, 8)
        // because the edges touch.
        return (a[2] >= x1 && a[0] <= x2 && a[3] >= y1 && a[1] <= y2);
    }


    final static int getFlags() {
        // Returns the bits 5 to 8 and 10 to 12 that clearFlags would clear.
        return activeFlags & 0x1DE0;
    }


    final static int getScaleX() {
        // effectParams[1] of 100 means no uniform scale, so the axis entry applies; with
        // setIntAt(3, 200) and [1] at 100, x scales to 200 percent.
        int scale = effectParams[1];
        return scale == 100 ? effectParams[3] : scale;
    }


    final static int getScaleY() {
        int scale = effectParams[1];
        return scale == 100 ? effectParams[4] : scale;
    }

    private static int decodeLength(int offset, int posState) {
        // Length decode: a first choice bit picks 0-7, a second picks 8-15, and otherwise 8 bits
        // give 16-271; the low and middle trees depend on posState.
        if (decodeBit(offset) == 0) {
            return decodeBits(offset + 2 + (posState << 3), 3);
        } else if (decodeBit(offset + 1) == 0) {
            return decodeBits(offset + 2 + (1 << 7) + (posState << 3), 3) + 8;
        } else {
            return decodeBits(offset + 2 + (1 << 8), 8) + 16;
        }
    }


    private static int readInt(InputStream stream) throws IOException {
        return readUnsigned(stream) & 255 | (readUnsigned(stream) & 255) << 8 | (readUnsigned(stream) & 255) << 16 | (readUnsigned(stream) & 255) << 24;
    }


    static int writeInt(byte[] buffer, int position, int value) {
        // Little-endian, returning the next free position.
        buffer[position++] = (byte) value;
        buffer[position++] = (byte) (value >>> 8);
        buffer[position++] = (byte) (value >>> 16);
        buffer[position++] = (byte) (value >> 24);
        return position;
    }

    static short readShortAt(byte[] buffer, int index) {
        // Little-endian signed 16-bit; bytes 0xFF 0xFF read as -1.
        int result = buffer[index] & 255;
        result = (buffer[index + 1] & 255) << 8 | result;

        return (short) result;
    }


    final static void drawArc(int posX, int posY, int width, int height, int startAngle, int arcSize) {
        graphics.strokeArc(posX, posY, width, height, startAngle, arcSize);
    }


    private static int decodeBitsLen(int offset, int bitCount) {
        // Reverse bit-tree decode: the first bit decoded becomes the least significant bit of
        // output.
        int result = 1;
        int bitValue;
        int output = 0;

        for (int i = 0; i < bitCount; i++) {
            bitValue = decodeBit(offset + result);
            result = (result << 1) + bitValue;
            output |= bitValue << i;
        }

        return output;
    }


    /////////////////////////////////////////////////////////////////////////////
    //
    // Resource management
    //
    private static int loadChunkIndex(InputStream stream) {
        int _j = 1;
        int result;

        // Paged layout: a page-number byte, a string count capped at the page size, end offsets of
        // each string, then the string bytes.
        if (GameSettings2.pagedStrings) {
            result = 0;
            try {
                result = readUnsigned(stream);
                stringCounts[result] = readInt(stream);

                if (stringCounts[result] > (1 << GameSettings2.pageShift))
                    stringCounts[result] = 1 << GameSettings2.pageShift;

                // Entry 0 of the offsets stays 0, so string 0 starts at the page's first byte.
                chunkStringOffsets[result] = new int[stringCounts[result] + 1];
                for (; _j < stringCounts[result] + 1; _j++) {
                    chunkStringOffsets[result][_j] = readInt(stream);
                }

                // The last end offset is the total byte count of the page.
                chunkBytes[result] = new byte[chunkStringOffsets[result][stringCounts[result]]];

                readFully(stream, chunkBytes[result], chunkBytes[result].length);
            } catch (Exception e) {
            }
        } else {
            try {
                // Unpaged layout: a string count, end offsets, then the bytes; with lengths 2, 0
                // and 5 the offsets are {0, 2, 2, 7} and string 1 reads as null.
                stringCount = readInt(stream);
                stringOffsets = new int[stringCount + 1];

                for (int i = 1; i < stringCount + 1; i++) {
                    stringOffsets[i] = readInt(stream);
                }

                stringBytes = new byte[stringOffsets[stringCount]];
                readFully(stream, stringBytes, stringBytes.length);
            } catch (Exception e) {
            }

            // Returns the table's size, its bytes plus 4 bytes per offset.
            result = stringBytes.length + ((stringCount + 1) << 2);
        }

        return result;
    }


    static int readIntAt(byte[] buffer, int index) {
        // Little-endian 32-bit read from a byte array.
        int result = buffer[index++] & 255;
        result |= (buffer[index++] & 255) << 8;
        result |= (buffer[index++] & 255) << 16;
        return result | (buffer[index++] & 255) << 24;
    }


    static String formatNumber(int number, int mode, String separator) {
        // Numbers below 1000, negative ones included, are printed plainly.
        if (number >= 1000) {
            // Modes 0, 7, 8 and 9 use commas and 1, 3 and 5 use periods; modes 2, 4, 6 and 10 drop
            // the separator below 10000, and modes 11 and 14 do so too but use a period from
            // 10000; 12, 13 and other such modes keep the separator passed in.
            switch (mode) {
                default:
                    return new StringBuffer().append(number).toString();
                case 0:
                case 7:
                    separator = ",";
                    break;
                case 8:
                case 9:
                    separator = ",";
                    break;
                case 1:
                case 3:
                    separator = ".";
                    break;
                case 2:
                case 4:
                case 6:
                    if (number < 10000)
                        separator = "";
                    break;
                case 10:
                    if (number < 10000)
                        separator = "";
                    break;
                case 5:
                    separator = ".";
                    break;
                case 11:
                    if (number < 10000)
                        separator = "";
                    else
                        separator = ".";
                    break;
                case 12:
                case 13:
                    break;
                case 14:
                    if (number < 10000)
                        separator = "";
                    else
                        separator = ".";
                    break;
            }

            // Groups of three digits are built from the right and zero-padded; 1234567 in mode 0
            // gives "567", ",567", "234,567" and then "1,234,567".
            String result = "";
            int remaining;
            if (number % 1000 < 0)
                remaining = -(number % 1000);
            else
                remaining = number % 1000;

            number /= 1000;
            while (remaining != 0 || number != 0) {
                if (remaining < 10) {
                    StringBuffer temp = new StringBuffer().append("00");
                    if (remaining < 0)
                        remaining = -remaining;
                    result = new StringBuffer().append(temp.append(remaining).toString()).append(result).toString();
                } else if (remaining < 100) {
                    StringBuffer temp = new StringBuffer().append("0");
                    if (remaining < 0)
                        remaining = -remaining;
                    result = new StringBuffer().append(temp.append(remaining).toString()).append(result).toString();
                } else {
                    StringBuffer temp = new StringBuffer();
                    if (remaining < 0)
                        remaining = -remaining;
                    result = new StringBuffer().append(temp.append(remaining).toString()).append(result).toString();
                }

                remaining = number % 1000;
                number /= 1000;

                // The separator goes before a group only when more groups follow; a final leading
                // group is written without padding, so 1005 gives "1,005".
                if (number != 0) {
                    result = new StringBuffer().append(separator).append(result).toString();
                    continue;
                } else if (remaining != 0) {
                    result = new StringBuffer().append(remaining).append(separator).append(result).toString();
                    remaining = 0;
                }
            }
            return result;
        } else {
            return new StringBuffer().append(number).toString();
        }
    }


    /////////////////////////////////////////////////////////////////////////////
    //
    // Graphics context
    //
    final static int getClipX(CanvasPainter graphics) {
        return graphics.getClipX();
    }

    final static int getClipY(CanvasPainter graphics) {
        return graphics.getClipY();
    }

    private static int readInto(byte[] buffer, int length) {
        // Same loop as readFully but on the shared input, counting into bytesRead instead.
        int offset = 0;
        int remaining = length;

        while (remaining > 0) {
            try {
                int count = input.read(buffer, offset, remaining);
                remaining -= count;
                offset += count;
            } catch (Exception e) {
                break;
            }
        }

        bytesRead += length;
        return length;
    }


    final static void drawBox(int posX, int posY, int width, int height) {
        drawRect(graphics, posX, posY, width, height);
    }

    static void loadChunkAt(String chunkId, int offset) {
        // Works only in paged mode once loadLevel has allocated the page tables.
        if (!GameSettings2.pagedStrings)
            return;

        if (chunkIndex == null)
            return;

        if (chunkBytes == null)
            return;

        // Opening the name already open keeps the stream, and seekChunk then moves it to the
        // entry.
        openResource(chunkId);
        seekChunk(offset);

        if (GameSettings2.compressedChunks && compressed) {
            byte[] buffer = readChunk(offset);
            ByteArrayInputStream stream = new ByteArrayInputStream(buffer);
            // The entry id indexes chunkIndex, which has pageCount slots, so ids must stay below
            // pageCount.
            chunkIndex[offset] = loadChunkIndex(stream);
        } else {
            chunkIndex[offset] = loadChunkIndex(input);
        }

        closeStream();
        if (GameSettings2.cacheStrings)
            prepareStrings(chunkIndex[offset]);
    }


    final static void drawImg(int posX, int posY, int width, int height) {
        fillBox(graphics, posX, posY, width, height);
    }


    public static final String formatOne(String input, String value) {
        return formatString(input, new String[]{value});
    }

    final static int getClipW(CanvasPainter graphics) {
        return graphics.getClipWidth();
    }

    private static void drawLineRaw(int x1, int y1, int x2, int y2) {
        drawLine(graphics, x1, y1, x2, y2);
    }


    final static int getClipH(CanvasPainter graphics) {
        return graphics.getClipHeight();
    }

    private static void setRgb(int r, int g, int b) {
        // Forces full alpha on the color.
        graphics.setColor(-16777216 | (r << 16) | (g << 8) | b);
    }


    static void quickSort(int left, int right) {
        // Sorts sortIndex[left..right] ascending by sortKeys[index * stride]; left must not exceed
        // right.
        int i = left;
        int j = right;

        // The pivot index comes from the left end, leaving a hole that is filled alternately from
        // the right and the left.
        int pivotIdx = sortIndex[left];
        int pivot = sortKeys[pivotIdx * stride];

        while (i < j) {
            while (sortKeys[sortIndex[j] * stride] >= pivot && i < j)
                j--;

            if (i != j) {
                sortIndex[i++] = sortIndex[j];
            }

            while (sortKeys[sortIndex[i] * stride] <= pivot && i < j)
                i++;

            if (i != j) {
                sortIndex[j--] = sortIndex[i];
            }
        }

        // The pivot goes where the scans met; everything before it has key at most the pivot and
        // everything after at least.
        sortIndex[i] = pivotIdx;

        if (left < i - 1) {
            quickSort(left, i - 1);
        }

        if (right > i) {
            quickSort(i + 1, right);
        }
    }


    final static boolean isNotNull(CanvasPainter obj) {
        return obj != null;
    }

    final static long now() {
        return System.currentTimeMillis();
    }


    final static int getFieldX() {
        int value = effectParams[1];
        return value;
    }


    final static void fillRectRaw(int posX, int posY, int width, int height) {
        graphics.drawRectOutline(posX, posY, width, height);
    }

    static void fillDoubling(int[] array) {
        // Zeroes the whole array by doubling the zeroed prefix; length 6 copies 1 element to 1, 2
        // to 2 and 2 to 4.
        int length = array.length;
        if (length > 0)
            array[0] = 0;

        for (int i = 1; i < length; i += i)
            System.arraycopy(array, 0, array, i, length - i >= i ? i : length - i);
    }


    final static void setIntAt(int index, int value) {
        effectParams[index] = value;
    }


    @Override
    protected final void onTouchUp(int x, int y) {
    }

    @Override
    protected final void onTouchDown(int x, int y) {
    }

    @Override
    protected final void onTouchMove(int x, int y) {
    }


    /**
     * Counted mode raises a key from 0 to 1 only; further down events while the count is positive,
     * such as key repeats, change nothing.
     */
    @Override
    protected final void onKeyDown(int keyCode) {
        if (GameSettings2.countedKeys) {
            byte keyValue = keyToIndex(keyCode);

            if (keyCounts == null)
                return;

            if (keyCounts[keyValue] > 0)
                return;

            // A key pressed again in the frame after release starts over from 0.
            if (keyCounts[keyValue] < 0)
                keyCounts[keyValue] = 0;

            if (keyCounts[keyValue] >= 126)
                return;

            keyCounts[keyValue] = (byte) (keyCounts[keyValue] + 1);
        } else {
            // Bit-mask mode marks the action as pressed this frame and held until its up event.
            int index = 1 << keyToIndex(keyCode);
            pressedNow |= index;

            heldNow = index | heldNow;
        }
    }

    @Override
    protected final void onKeyUp(int keyCode) {
        if (GameSettings2.countedKeys) {
            byte keyValue = keyToIndex(keyCode);

            if (keyCounts == null)
                return;

            // Only held keys are released; a count of 5 becomes -5, which drawFrame shows as
            // released for one frame.
            if (keyCounts[keyValue] <= 0)
                return;

            keyCounts[keyValue] = (byte) (-keyCounts[keyValue]);
        } else {
            int index = 1 << keyToIndex(keyCode);
            releasedNow |= index;

            // Clears held while leaving the released bit for the next frame.
            heldNow = (~index) & heldNow;
        }
    }

    public void updateLogic() {
    }


    protected final void resetTimers() {
        // Acts only when leaving a pause.
        if (paused) {
            // Resetting the times keeps the pause out of the next frameDelta and the frame wait.
            frameStart = lastTime = lastFrameTime = System.currentTimeMillis();
            paused = false;
            notifyListener();
            frameReady = true;

            // Repaints when no frame is being drawn.
            if (GameSettings2.repaintOnResume && !running)
                invalidateView();

            // Keys held or released during the pause are discarded.
            resetKeys();
        }
    }

    abstract void renderFrame();


    /////////////////////////////////////////////////////////////////////////////
    //
    // Lifecycle
    //
    @Override
    public void onFocusLost() {
        // Pauses once and flushes pending sound commands; repeated focus loss does nothing more.
        if (!paused) {
            paused = true;
            SoundManager.flushCommands();
        }
    }

    @Override
    public void onFocusGained() {
        resetTimers();
    }


    /////////////////////////////////////////////////////////////////////////////
    //
    // Frame rendering
    //
    @Override
    public final void drawFrame(CanvasPainter graphics) {
        // Draws only when not paused and not already inside a frame.
        if (!paused && !running) {
            running = true;

            if (GameSettings2.countedKeys) {
                for (int i = 0; i < keyCountMax; i++) {
                    // The snapshot the isKey methods read this frame is taken before the counters
                    // advance.
                    keyStates[i] = keyCounts[i];

                    if (keyCounts[i] != 0) {
                        // A release is shown for one frame and then cleared.
                        if (keyCounts[i] < 0) {
                            keyCounts[i] = 0;
                        } else if (keyCounts[i] < 126) {
                            // Held counts rise each frame up to 126, so a count of 1 appears only
                            // on the first frame of a press.
                            keyCounts[i]++;

                            // Actions 18 and up are negated after their first frame, so they
                            // report a release on the next frame even while held.
                            if (i >= 18)
                                keyCounts[i] = (byte) -keyCounts[i];
                        }
                    }
                }
            } else {
                // The masks built since the last frame become this frame's state, and new presses
                // and releases start over.
                pressedLast = pressedNow;
                releasedLast = releasedNow;
                heldLast = heldNow;

                pressedNow = releasedNow = 0;
            }

            // While the timer runs, keys are cleared each frame; it counts down by the previous
            // frame's delta.
            if (timerMs > 0) {
                if (GameSettings2.measureFrameTime && timerMs != Integer.MAX_VALUE)
                    timerMs -= frameDelta;

                resetKeys();
            }

            lastFrameTime = now();

            if (GameSettings2.measureFrameTime) {
                // Clamped to 0..1000 ms so a clock jump or long stall cannot produce a huge step.
                frameDelta = (int) (lastFrameTime - lastTime);

                if (frameDelta < 0)
                    frameDelta = 0;

                if (frameDelta > 1000)
                    frameDelta = 1000;

                lastTime = lastFrameTime;
                frameMillis += frameDelta;
            }

            frameCount++;

            try {
                // The painter is stored where the painter-less helpers find it during renderFrame.
                this.graphics = graphics;

                renderFrame();
            } catch (Exception e) {
                // An exception in the frame stops the loop in run.
                runState = -1;
            }

            if (GameSettings2.minFreeMemory > 0 && GameSettings2.maxTotalMemory > 0) {
                if (Runtime.getRuntime().totalMemory() > GameSettings2.maxTotalMemory && Runtime.getRuntime().freeMemory() < GameSettings2.minFreeMemory) {
                }
            } else if ((GameSettings2.maxTotalMemory <= 0 || Runtime.getRuntime().totalMemory() <= GameSettings2.maxTotalMemory) && GameSettings2.minFreeMemory > 0) {
                Runtime.getRuntime().freeMemory();
            }

            // Allows the next frame to be drawn.
            running = false;
        }
    }


    /////////////////////////////////////////////////////////////////////////////
    //
    // Main game loop
    //
    @Override
    public void run() {
        try {
            // In serial mode this registration is skipped here.
            if (!GameSettings2.serialCallbacks) {
                notifyListener();
            }

            // Lets drawFrame start drawing.
            running = false;

            while (runState >= 0) {
                if (!paused) {
                    // The repaint request comes before the logic update of the same pass.
                    invalidateView();

                    updateLogic();

                    frameReady = false;

                    long currentTime = System.currentTimeMillis();
                    // Keeps frameStart from lying in the future if the clock moved back.
                    frameStart = Math.min(frameStart, currentTime);

                    if (GameSettings2.sleepInLoop) {
                        // Sleeps the rest of the frame delay, at least 1 ms; with a delay of 50
                        // and 12 ms used, it sleeps 38.
                        Thread.sleep(Math.max(1L, frameDelay - (currentTime - frameStart)));
                    } else {
                        // Without sleeping, the loop yields until the frame delay has passed.
                        while (currentTime - frameStart < frameDelay) {
                            Thread.yield();
                            currentTime = now();
                            frameStart = Math.min(frameStart, currentTime);
                        }
                    }

                    // The next frame is timed from the end of this wait.
                    frameStart = now();
                } else {
                    frameStart = Math.min(frameStart, now());

                    if (GameSettings2.sleepInLoop) {
                        Thread.sleep(GameSettings2.pausedSleepTime);
                    } else {
                        Thread.yield();
                    }
                }

                // In serial mode each frame is scheduled as a callback
                if (GameSettings2.serialCallbacks) {
                    // Serial mode does one pass per call and schedules the next; the cleanup below
                    // runs only when a call finds runState below 0 or an exception ends the loop.
                    ClassicControls.setCallback((Runnable) this);
                    return;
                }
            }
        } catch (Exception e) {
            runState = -1;
        }

        // Shutdown releases the key arrays and text table, then tells the host the app is
        // finished.
        if (GameSettings2.countedKeys) {
            keyStates = null;
            keyCounts = null;
        }

        textData = null;

        host.notifyDestroyed();
    }

}
