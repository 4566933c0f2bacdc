package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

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
}
