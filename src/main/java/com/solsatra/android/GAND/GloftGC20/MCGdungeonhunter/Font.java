package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;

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
        if (tags == null) {
            tags = new byte[count];
            extra = new int[count];
        }
    }

    // Lost members, written from their callers; plain bodies where no caller fixes what they do.
    // The sheet's art does not survive: a frame is a solid square in the sheet's own colour, and
    // text is written in the runtime's font.
    static final int SIZE = 16;
    static final int LINE = 12;
    static final int CHAR = 6;
    private static final int[] COLORS = {0xC04040, 0x40A040, 0x4060C0, 0xC0A030, 0xA040A0, 0x30A0A0};
    private static int made;
    private final int color = COLORS[made++ % COLORS.length];

    private void fill(CanvasPainter painter, int x, int y) {
        int saved = painter.getColor();
        painter.setColor(color);
        painter.fillRect(x, y, SIZE, SIZE);
        painter.setColor(saved);
    }

    // Palettes 12 and 13 mark the chosen line of a menu.
    private void write(CanvasPainter painter, String text, int x, int y, int anchor) {
        int saved = painter.getColor();
        painter.setColor(palette == 12 || palette == 13 ? 0xFFE040 : 0xFFFFFF);
        painter.drawString(text, x, y, anchor);
        painter.setColor(saved);
    }


    short[] layoutText(String a, int b) {
        return new short[] {1, (short) a.length()};
    }

    void drawText(CanvasPainter a, String b, short[] c, int d, int e, int f, int g, int h) {
        write(a, b, d, e, h);
    }

    void paintFrame(CanvasPainter a, int b, int c, int d, int e, int f) {
        fill(a, d, e);
    }

    void setPalette(int a) {
        palette = a;
    }
    int previousPalette;

    int getFontHeight() {
        return LINE;
    }

    int getLineSpacing() {
        return 0;
    }

    int getSpaceWidth() {
        return CHAR;
    }

    int getFrameWidth(int a) {
        return SIZE;
    }
    int[] frameModuleCounts;

    int getFrameModule(int a, int b) {
        return 0;
    }

    void getFrameRect(int[] a, int b, int c, int d) {
    }

    void drawString(CanvasPainter a, String b, int c, int d, int e, boolean f) {
        write(a, b, c, d, e);
    }

    int glyphCount() {
        return 0;
    }

    int countFor(int a) {
        return 0;
    }

    void measureInto(int[] a, int b, int c) {
    }

    void measureLine(int[] a, int b, int c, int d) {
    }

    int getValue(int a, int b) {
        return 0;
    }
    int styleFlags;
    int[][][] alphaCache;
    int slotCount;

    int[] buildPixels(int a, int b, int c) {
        return null;
    }
    BitmapWrapper[][][] imageCache;
    int lastIndex;
    int[][] cacheSlots;

    int widthOf(int a) {
        return SIZE;
    }

    int heightOf(int a) {
        return SIZE;
    }
    static boolean defaultFlags;

    void drawTo(CanvasPainter a, int b, int c, int d, int e, int f) {
        fill(a, d, e);
    }
    int ascent;

    void setVariant(int a) {
    }

    short[] wrapText(String a, int b) {
        return new short[] {1, (short) a.length()};
    }

    int getPadding() {
        return 0;
    }

    int getSpacing() {
        return 0;
    }

    void drawFrame(CanvasPainter a, int b, int c, int d, int e, int f) {
        fill(a, d, e);
    }

    void setSecondaryValue(int a) {
    }

    int getLineHeight() {
        return LINE;
    }

    int getLineGap() {
        return 0;
    }
    int currentPalette;

    void drawFrameAt(CanvasPainter a, int b, int c, int d, int e) {
        fill(a, c, d);
    }

    void dequeueEvent() {
    }

    int getAnimFrameCount(int a) {
        return 1;
    }

    int getAnimFrame(int a, int b) {
        return 0;
    }

    int getFrameModuleCount(int a) {
        return 0;
    }
    static int boundsMinX;
    static int boundsMinY;
    static int boundsMaxX;
    static int boundsMaxY;
    static int measureMode;

    void paintFrameModule(CanvasPainter a, int b, int c, int d, int e, int f, int g, int h) {
    }

    void drawImage(CanvasPainter a, int b, int c, int d, int e, int f) {
        fill(a, d, e);
    }

    void drawFrame(CanvasPainter a, int b, int c, int d, int e) {
        fill(a, c, d);
    }

    int getDefaultPalette() {
        return 0;
    }

    int getFrameHeight(int a) {
        return SIZE;
    }

    void paintFrame(CanvasPainter a, int b, int c, int d, int e, int f, int g) {
        fill(a, c, d);
    }

    int getModuleCount(int a) {
        return 0;
    }

    int getModuleX(int a, int b) {
        return 0;
    }

    int getModuleY(int a, int b) {
        return 0;
    }

    int getHeight() {
        return LINE;
    }

    int getAnimationLength(int a) {
        return 1;
    }

    int getAnimationFrameTime(int a, int b) {
        return 0;
    }

    void getFrameRect(int[] a, int b, int c) {
    }

    void getAnimationFrameRect(int[] a, int b, int c, int d) {
    }

    int getFrameCount() {
        return 1;
    }

    int getPalette() {
        return 0;
    }

    void paint(CanvasPainter a, int b, int c, int d, int e, int f, int g) {
        fill(a, c, d);
    }
    int playerX;
    int[] variants;

    void remapFrame(int a, int b, int c, int d) {
    }

    void buildCache() {
    }

    int getFrameValue(int a) {
        return 0;
    }
    int palette;

    void paintFrame(CanvasPainter a, int b, int c, int d, int e) {
        fill(a, c, d);
    }

    // count little-endian shorts from data at offset into values; returns the offset after them.
    static int readWide(byte[] data, int offset, short[] values, int count, boolean signed) {
        for (int i = 0; i < count; i++) {
            values[i] = (short) (data[offset++] & 0xFF | (data[offset++] & 0xFF) << 8);
        }
        return offset;
    }

    int[] paletteAt(int a, int b) {
        return null;
    }

    int offsetOf(int a) {
        return 0;
    }

    int rowCount() {
        return 0;
    }

    void decodeRow(int[] a, int b, int c, int d, int e) {
    }

    void setBounds(int a, int b, int c, int d) {
    }

    void flush() {
    }
    int[] frameFlags;
    int[] animFirstFrame;

    int getAnimFrameX(int a, int b) {
        return 0;
    }

    int getAnimFrameY(int a, int b) {
        return 0;
    }

    static void beginBatchLoad() {
    }
    static boolean buildCaches;

    void finishLoading() {
    }

    static void endBatchLoad() {
    }

    void setFrame(int a) {
    }

    void draw(CanvasPainter a, int b, int c, int d, int e, int f) {
        fill(a, d, e);
    }

    void drawPart(CanvasPainter a, int b, int c, int d, int e, int f) {
        fill(a, d, e);
    }
    int lineGap;

    void setColor(int a) {
    }

    void resetLineGap() {
    }

    int currentModule() {
        return 0;
    }

    void loadFrames(int a, int b, int c, int d) {
    }

    int moduleCount() {
        return 0;
    }

    BitmapWrapper moduleImage(int a, int b) {
        return null;
    }

    void freeModule(int a, int b) {
    }

    int frameCount(int a) {
        return 1;
    }

    void selectFrame(int a, int b) {
    }
    static int[] transformBuffer;
    int animation;

    void setText(String a, Object b) {
        Camera.lastTextWidth = a.length() * CHAR;
    }

    int getSize3() {
        return LINE;
    }

    int getWidth(int a) {
        return SIZE;
    }

    int getHeight(int a) {
        return LINE;
    }

    void draw(CanvasPainter a, int b, int c, int d, int e) {
        fill(a, c, d);
    }

    void drawAnim(CanvasPainter a, int b, int c, int d, int e, int f) {
        fill(a, d, e);
    }

    void setPalette(int[] a, short b, int c, int d) {
    }

    void drawIcon(CanvasPainter a, int b, int c, int d, int e, int f) {
        fill(a, d, e);
    }

    void loadModules(short[] a) {
    }

    int getModuleWidth(int a) {
        return SIZE;
    }

    int getModuleHeight(int a) {
        return SIZE;
    }

    void drawModule(CanvasPainter a, int b, int c, int d, int e) {
        fill(a, c, d);
    }

    void paintFrameOffset(CanvasPainter a, int b, int c, int d, int e, int f, int g) {
        fill(a, c, d);
    }

    int getAnimLength(int a) {
        return 1;
    }

    int getAnimLength(int a, int b) {
        return 1;
    }

    int getFrameIndex(int a, int b) {
        return 0;
    }

    void drawFrame(CanvasPainter a, int b, int c, int d, int e, int f, int g) {
        fill(a, c, d);
    }
    byte[] moduleSlots;

    int getModuleCount() {
        return 0;
    }
    Font[] slotFonts;
    byte[] slotPalettes;
    short[] slotOffsets;

    void setRect(int[] a, int b, int c, int d, int e) {
    }

    void cacheModules(int a, int b, int c, int d) {
    }

    int getAnimFrameOffset(int a, int b) {
        return 0;
    }

    void drawWrapped(CanvasPainter a, String b, short[] c, int d, int e, int f, int g, int h) {
        write(a, b, d, e, 0);
    }

    int getModuleType(int a) {
        return 0;
    }

    void resetPalette(int a, int b) {
    }

    void cacheFrame(byte a, int b, int c) {
    }

    void setAnimation(int a, int b) {
    }

    int paintAnimFrame(CanvasPainter a, int b, int c, int d, int e, int f) {
        fill(a, d, e);
        return 0;
    }

    void paintString(CanvasPainter a, String b, int c, int d, int e, boolean f) {
        write(a, b, c, d, e);
    }

    int getFrameOffsetX(int a, int b) {
        return 0;
    }

    int getFrame(int a, int b) {
        return 0;
    }

    int getCharModule(int a) {
        return 0;
    }

    int getFrameModuleY(int a, int b) {
        return 0;
    }

    int lookup(int a, int b) {
        return 0;
    }

    void setPalette(int a, int b) {
    }

    int getModuleWidth(int a, int b) {
        return SIZE;
    }

    int[] lookupRows(int a) {
        return null;
    }
}
