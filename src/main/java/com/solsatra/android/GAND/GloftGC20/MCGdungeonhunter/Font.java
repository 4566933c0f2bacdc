/*
 * Holds the decoded fields of a sprite sheet and answers the drawing and measuring calls with
 * fixed shapes and sizes. Each instance takes one of six colours when it is created. The frame,
 * image and module drawing calls that paint anything paint a SIZE-pixel square of that colour
 * centred on the point they are given. The text calls write through the painter's drawString, in
 * yellow while palette 12 or 13 is set and in white otherwise. Sizes come back as SIZE, LINE or
 * CHAR, and readWide is the one member that decodes raw bytes.
 */
package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;
import app.obrora.TextStyle;

/**
 * The sprite sheet the pieces also call FontSprite and SpriteBank: Engine.loadRecord parses a
 * pack entry into one. Written from its callers; the fields are those the parser fills, with the
 * types it gives them.
 */
class Font {
    // Working values decodeRow leaves for the parser to read.
    static int[] scratch = new int[4];

    int flags;
    int mode;
    short dataFormat;
    short frameCount;
    byte[] kinds;
    byte[] subKinds;
    byte[] aux;
    byte[] tags;
    int[] extra;
    short[] packedA;
    short[] packedIndex;
    byte[] ids;
    short[] idsWide;
    byte[] valsA;
    byte[] valsB;
    short[] valsWide;
    short[] counts;
    byte[] flagsA;
    byte[] extraFlags;
    byte[] blobA;
    short[] blobWide;
    byte[] cellKinds;
    short[] cellIds;
    short[] cellPrefix;
    byte[] tableA;
    short[] tableWide;
    short[] sideIds;
    byte[] sideKinds;
    byte[] sideCmd;
    short[] sideWA;
    short[] sideWB;
    byte[] sideA;
    byte[] sideB;
    byte[] sideSlot;
    byte[] tailKinds;
    short[] tailIds;
    int paletteCount;
    int[] paletteSizes;
    int[][][] palettes;
    boolean hasTransparent;
    boolean hasOpaque;
    int[] maskA;
    int[] maskShift;
    int[] rowOffsets;
    byte[] rowData;
    short[][] scripts;
    int scriptIndex;

    // The per-frame tag and extra value the parser sets for frames of special kinds, made once.
    void reserveRows(int count) {
        // The arrays are made only while tags is null, so the first count fixes both lengths. A
        // later call with a larger count keeps the old arrays, and extra is only ever made
        // together with tags.
        if (tags == null) {
            tags = new byte[count];
            extra = new int[count];
        }
    }

    // Lost members, written from their callers; plain bodies where no caller fixes what they do.
    // The sheet's art does not survive: a frame is a solid square in the sheet's own colour centred
    // on its point, and text is written, and measured, in the runtime's font.
    static final int SIZE = 16;
    /**
     * The line height that getFontHeight, getLineHeight, getHeight(), getHeight(int) and getSize3
     * report, whatever the text.
     */
    static final int LINE = 12;
    /**
     * The width getSpaceWidth reports.
     */
    static final int CHAR = 6;
    /**
     * Six RGB colours handed out in turn, one to each new sheet.
     */
    private static final int[] COLORS = {0xC04040, 0x40A040, 0x4060C0, 0xC0A030, 0xA040A0, 0x30A0A0};
    /**
     * How many sheets have been created so far, shared by all instances and advanced only by the
     * color initializer below.
     */
    private static int made;
    /**
     * Chosen once for each instance. The nth sheet created (counting from 0) takes COLORS[n % 6],
     * so the first and the seventh both get 0xC04040 and the eighth gets 0x40A040.
     */
    private final int color = COLORS[made++ % COLORS.length];

    /**
     * Centres the square by stepping back half of SIZE. A point at (100, 50) fills 16 by 16 pixels
     * from (92, 42), ending at column 107 and row 57.
     */
    private void fill(CanvasPainter painter, int x, int y) {
        // The colour is saved first and restored afterwards, so the painter leaves with the colour
        // it came in with.
        int saved = painter.getColor();
        painter.setColor(color);
        painter.fillRect(x - SIZE / 2, y - SIZE / 2, SIZE, SIZE);
        painter.setColor(saved);
    }

    // Palettes 12 and 13 mark the chosen line of a menu.
    private void write(CanvasPainter painter, String text, int x, int y, int anchor) {
        // Uses the same save and restore as fill, so the caller's colour survives the text.
        int saved = painter.getColor();
        // palette holds whatever setPalette or setSecondaryValue stored last.
        painter.setColor(palette == 12 || palette == 13 ? 0xFFE040 : 0xFFFFFF);
        // The anchor is passed straight to the painter, so its meaning is the painter's.
        painter.drawString(text, x, y, anchor);
        painter.setColor(saved);
    }

    int previousPalette;
    int[] frameModuleCounts;
    int styleFlags;
    int[][][] alphaCache;
    int slotCount;
    BitmapWrapper[][][] imageCache;
    int lastIndex;
    int[][] cacheSlots;
    static boolean defaultFlags;
    int ascent;
    int currentPalette;
    static int boundsMinX;
    static int boundsMinY;
    static int boundsMaxX;
    static int boundsMaxY;
    static int measureMode;
    int playerX;
    int[] variants;
    int palette;
    int[] frameFlags;
    int[] animFirstFrame;
    static boolean buildCaches;
    int lineGap;
    static int[] transformBuffer;
    int animation;
    byte[] moduleSlots;
    Font[] slotFonts;
    byte[] slotPalettes;
    short[] slotOffsets;

    short[] layoutText(String text, int value) {
        // Returns one line spanning the whole text: "Hello" gives {1, 5}. A null text throws
        // NullPointerException at length().
        return new short[] {1, (short) text.length()};
    }

    /**
     * Only the first two ints place the text, and value5 is its anchor; the short array and the
     * middle ints are not read.
     */
    void drawText(CanvasPainter painter, String text, short[] values, int value, int value2, int value3, int value4, int value5) {
        write(painter, text, value, value2, value5);
    }

    /**
     * When five ints follow the painter, the third and fourth are the square's centre.
     */
    void paintFrame(CanvasPainter painter, int value, int value2, int value3, int value4, int value5) {
        fill(painter, value3, value4);
    }

    void setPalette(int value) {
        // write reads this value when it picks the text colour.
        palette = value;
    }

    int getFontHeight() {
        return LINE;
    }

    int getLineSpacing() {
        return 0;
    }

    int getSpaceWidth() {
        return CHAR;
    }

    int getFrameWidth(int value) {
        // This matches the square that the draw calls paint, for any frame.
        return SIZE;
    }

    int getFrameModule(int value, int value2) {
        return 0;
    }

    void getFrameRect(int[] values, int value, int value2, int value3) {
    }

    void drawString(CanvasPainter painter, String text, int value, int value2, int value3, boolean flag) {
        // Here value3 is the anchor.
        write(painter, text, value, value2, value3);
    }

    int glyphCount() {
        return 0;
    }

    int countFor(int value) {
        return 0;
    }

    void measureInto(int[] values, int value, int value2) {
    }

    void measureLine(int[] values, int value, int value2, int value3) {
    }

    int getValue(int value, int value2) {
        return 0;
    }

    int[] buildPixels(int value, int value2, int value3) {
        // Returns null, so a caller cannot index the result.
        return null;
    }

    int widthOf(int value) {
        return SIZE;
    }

    int heightOf(int value) {
        return SIZE;
    }

    void drawTo(CanvasPainter painter, int value, int value2, int value3, int value4, int value5) {
        fill(painter, value3, value4);
    }

    void setVariant(int value) {
    }

    short[] wrapText(String text, int value) {
        // Gives the same single line as layoutText, whatever width value asks for; the text is
        // never split.
        return new short[] {1, (short) text.length()};
    }

    int getPadding() {
        return 0;
    }

    int getSpacing() {
        return 0;
    }

    void drawFrame(CanvasPainter painter, int value, int value2, int value3, int value4, int value5) {
        fill(painter, value3, value4);
    }

    // The palette of the text drawn next, as its callers pick it per row.
    void setSecondaryValue(int value) {
        setPalette(value);
    }

    int getLineHeight() {
        return LINE;
    }

    int getLineGap() {
        return 0;
    }

    void drawFrameAt(CanvasPainter painter, int value, int value2, int value3, int value4) {
        // When four ints follow the painter, the second and third are the centre, unlike the
        // five-int calls.
        fill(painter, value2, value3);
    }

    void dequeueEvent() {
    }

    int getAnimFrameCount(int value) {
        // Returns 1, so a caller that loops over the frames sees exactly one.
        return 1;
    }

    int getAnimFrame(int value, int value2) {
        return 0;
    }

    int getFrameModuleCount(int value) {
        return 0;
    }

    void paintFrameModule(CanvasPainter painter, int value, int value2, int value3, int value4, int value5, int value6, int value7) {
    }

    void drawImage(CanvasPainter painter, int value, int value2, int value3, int value4, int value5) {
        fill(painter, value3, value4);
    }

    void drawFrame(CanvasPainter painter, int value, int value2, int value3, int value4) {
        fill(painter, value2, value3);
    }

    int getDefaultPalette() {
        return 0;
    }

    int getFrameHeight(int value) {
        return SIZE;
    }

    void paintFrame(CanvasPainter painter, int value, int value2, int value3, int value4, int value5, int value6) {
        // The six-int forms also centre the square on the second and third ints.
        fill(painter, value2, value3);
    }

    int getModuleCount(int value) {
        return 0;
    }

    int getModuleX(int value, int value2) {
        return 0;
    }

    int getModuleY(int value, int value2) {
        return 0;
    }

    int getHeight() {
        return LINE;
    }

    int getAnimationLength(int value) {
        return 1;
    }

    int getAnimationFrameTime(int value, int value2) {
        return 0;
    }

    void getFrameRect(int[] values, int value, int value2) {
    }

    void getAnimationFrameRect(int[] values, int value, int value2, int value3) {
    }

    int getFrameCount() {
        return 1;
    }

    int getPalette() {
        return 0;
    }

    void paint(CanvasPainter painter, int value, int value2, int value3, int value4, int value5, int value6) {
        fill(painter, value2, value3);
    }

    void remapFrame(int value, int value2, int value3, int value4) {
    }

    void buildCache() {
    }

    int getFrameValue(int value) {
        return 0;
    }

    void paintFrame(CanvasPainter painter, int value, int value2, int value3, int value4) {
        fill(painter, value2, value3);
    }

    // count little-endian shorts from data at offset into values; returns the offset after them.
    static int readWide(byte[] data, int offset, short[] values, int count, boolean signed) {
        // Reads the low byte first: 0x34 then 0x12 gives 0x1234 (4660). Masking each byte with
        // 0xFF stops sign extension, and the cast to short turns sums above 32767 negative, so
        // 0xFF, 0xFF gives -1. values needs at least count slots and data at least offset + 2 *
        // count bytes; otherwise ArrayIndexOutOfBoundsException is thrown.
        for (int i = 0; i < count; i++) {
            values[i] = (short) (data[offset++] & 0xFF | (data[offset++] & 0xFF) << 8);
        }
        // The offset has moved two bytes per value, and the caller goes on parsing from here.
        return offset;
    }

    int[] paletteAt(int value, int value2) {
        return null;
    }

    int offsetOf(int value) {
        return 0;
    }

    int rowCount() {
        return 0;
    }

    void decodeRow(int[] values, int value, int value2, int value3, int value4) {
    }

    void setBounds(int value, int value2, int value3, int value4) {
    }

    void flush() {
    }

    int getAnimFrameX(int value, int value2) {
        return 0;
    }

    int getAnimFrameY(int value, int value2) {
        return 0;
    }

    static void beginBatchLoad() {
    }

    void finishLoading() {
    }

    static void endBatchLoad() {
    }

    void setFrame(int value) {
    }

    void draw(CanvasPainter painter, int value, int value2, int value3, int value4, int value5) {
        fill(painter, value3, value4);
    }

    void drawPart(CanvasPainter painter, int value, int value2, int value3, int value4, int value5) {
        fill(painter, value3, value4);
    }

    void setColor(int value) {
    }

    void resetLineGap() {
    }

    int currentModule() {
        return 0;
    }

    void loadFrames(int value, int value2, int value3, int value4) {
    }

    int moduleCount() {
        return 0;
    }

    BitmapWrapper moduleImage(int value, int value2) {
        return null;
    }

    void freeModule(int value, int value2) {
    }

    int frameCount(int value) {
        return 1;
    }

    void selectFrame(int value, int value2) {
    }

    void setText(String text, Object object) {
        // Measures the text with the runtime's shared text style and leaves the width in
        // Camera.lastTextWidth for the caller to read afterwards; nothing is drawn.
        Camera.lastTextWidth = TextStyle.getInstance().measureWidth(text);
    }

    int getSize3() {
        return LINE;
    }

    int getWidth(int value) {
        return SIZE;
    }

    int getHeight(int value) {
        return LINE;
    }

    void draw(CanvasPainter painter, int value, int value2, int value3, int value4) {
        fill(painter, value2, value3);
    }

    void drawAnim(CanvasPainter painter, int value, int value2, int value3, int value4, int value5) {
        fill(painter, value3, value4);
    }

    void setPalette(int[] values, short value, int value2, int value3) {
    }

    void drawIcon(CanvasPainter painter, int value, int value2, int value3, int value4, int value5) {
        fill(painter, value3, value4);
    }

    void loadModules(short[] values) {
    }

    int getModuleWidth(int value) {
        return SIZE;
    }

    int getModuleHeight(int value) {
        return SIZE;
    }

    void drawModule(CanvasPainter painter, int value, int value2, int value3, int value4) {
        fill(painter, value2, value3);
    }

    void paintFrameOffset(CanvasPainter painter, int value, int value2, int value3, int value4, int value5, int value6) {
        fill(painter, value2, value3);
    }

    int getAnimLength(int value) {
        return 1;
    }

    int getAnimLength(int value, int value2) {
        return 1;
    }

    int getFrameIndex(int value, int value2) {
        return 0;
    }

    void drawFrame(CanvasPainter painter, int value, int value2, int value3, int value4, int value5, int value6) {
        fill(painter, value2, value3);
    }

    int getModuleCount() {
        return 0;
    }

    void setRect(int[] values, int value, int value2, int value3, int value4) {
    }

    void cacheModules(int value, int value2, int value3, int value4) {
    }

    int getAnimFrameOffset(int value, int value2) {
        return 0;
    }

    void drawWrapped(CanvasPainter painter, String text, short[] values, int value, int value2, int value3, int value4, int value5) {
        // Always anchored at 0, and the short array is not read, so the text is drawn as one line
        // at value, value2.
        write(painter, text, value, value2, 0);
    }

    int getModuleType(int value) {
        return 0;
    }

    void resetPalette(int value, int value2) {
    }

    void cacheFrame(byte value, int value2, int value3) {
    }

    void setAnimation(int value, int value2) {
    }

    int paintAnimFrame(CanvasPainter painter, int value, int value2, int value3, int value4, int value5) {
        // Paints the square first and then reports 0, whatever the arguments are.
        fill(painter, value3, value4);
        return 0;
    }

    void paintString(CanvasPainter painter, String text, int value, int value2, int value3, boolean flag) {
        write(painter, text, value, value2, value3);
    }

    int getFrameOffsetX(int value, int value2) {
        return 0;
    }

    int getFrame(int value, int value2) {
        return 0;
    }

    int getCharModule(int value) {
        return 0;
    }

    int getFrameModuleY(int value, int value2) {
        return 0;
    }

    int lookup(int value, int value2) {
        return 0;
    }

    void setPalette(int value, int value2) {
    }

    int getModuleWidth(int value, int value2) {
        return SIZE;
    }

    int[] lookupRows(int value) {
        return null;
    }
}
