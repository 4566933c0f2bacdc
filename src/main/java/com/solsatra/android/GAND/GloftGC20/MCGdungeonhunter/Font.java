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

    short[] layoutText(String a, int b) {
        return null;
    }

    void drawText(CanvasPainter a, String b, short[] c, int d, int e, int f, int g, int h) {
    }

    void paintFrame(CanvasPainter a, int b, int c, int d, int e, int f) {
    }

    void setPalette(int a) {
    }
    int previousPalette;

    int getFontHeight() {
        return 0;
    }

    int getLineSpacing() {
        return 0;
    }

    int getSpaceWidth() {
        return 0;
    }

    int getFrameWidth(int a) {
        return 0;
    }
    int[] frameModuleCounts;

    int getFrameModule(int a, int b) {
        return 0;
    }

    void getFrameRect(int[] a, int b, int c, int d) {
    }

    void drawString(CanvasPainter a, String b, int c, int d, int e, boolean f) {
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
        return 0;
    }

    int heightOf(int a) {
        return 0;
    }
    static boolean defaultFlags;

    void drawTo(CanvasPainter a, int b, int c, int d, int e, int f) {
    }
    int ascent;

    void setVariant(int a) {
    }

    short[] wrapText(String a, int b) {
        return null;
    }

    int getPadding() {
        return 0;
    }

    int getSpacing() {
        return 0;
    }

    void drawFrame(CanvasPainter a, int b, int c, int d, int e, int f) {
    }

    void setSecondaryValue(int a) {
    }

    int getLineHeight() {
        return 0;
    }

    int getLineGap() {
        return 0;
    }
    int currentPalette;

    void drawFrameAt(CanvasPainter a, int b, int c, int d, int e) {
    }

    void dequeueEvent() {
    }

    int getAnimFrameCount(int a) {
        return 0;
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
    }

    void drawFrame(CanvasPainter a, int b, int c, int d, int e) {
    }

    int getDefaultPalette() {
        return 0;
    }

    int getFrameHeight(int a) {
        return 0;
    }

    void paintFrame(CanvasPainter a, int b, int c, int d, int e, int f, int g) {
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
        return 0;
    }

    int getAnimationLength(int a) {
        return 0;
    }

    int getAnimationFrameTime(int a, int b) {
        return 0;
    }

    void getFrameRect(int[] a, int b, int c) {
    }

    void getAnimationFrameRect(int[] a, int b, int c, int d) {
    }

    int getFrameCount() {
        return 0;
    }

    int getPalette() {
        return 0;
    }

    void paint(CanvasPainter a, int b, int c, int d, int e, int f, int g) {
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
    }

    static int readWide(byte[] a, int b, short[] c, int d, boolean e) {
        return 0;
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
    }

    void drawPart(CanvasPainter a, int b, int c, int d, int e, int f) {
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
        return 0;
    }

    void selectFrame(int a, int b) {
    }
    static int[] transformBuffer;
    int animation;

    void setText(String a, Object b) {
    }

    int getSize3() {
        return 0;
    }

    int getWidth(int a) {
        return 0;
    }

    int getHeight(int a) {
        return 0;
    }

    void draw(CanvasPainter a, int b, int c, int d, int e) {
    }

    void drawAnim(CanvasPainter a, int b, int c, int d, int e, int f) {
    }

    void setPalette(int[] a, short b, int c, int d) {
    }

    void drawIcon(CanvasPainter a, int b, int c, int d, int e, int f) {
    }

    void loadModules(short[] a) {
    }

    int getModuleWidth(int a) {
        return 0;
    }

    int getModuleHeight(int a) {
        return 0;
    }

    void drawModule(CanvasPainter a, int b, int c, int d, int e) {
    }

    void paintFrameOffset(CanvasPainter a, int b, int c, int d, int e, int f, int g) {
    }

    int getAnimLength(int a) {
        return 0;
    }

    int getFrameIndex(int a, int b) {
        return 0;
    }

    void drawFrame(CanvasPainter a, int b, int c, int d, int e, int f, int g) {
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
        return 0;
    }

    void paintString(CanvasPainter a, String b, int c, int d, int e, boolean f) {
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
        return 0;
    }
}
