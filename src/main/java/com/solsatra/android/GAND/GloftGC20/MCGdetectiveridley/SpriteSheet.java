package com.solsatra.android.GAND.GloftGC20.MCGdetectiveridley;

// Sprite data: modules, frames built from modules, animations built from frames, palettes and
// indexed image data. GameCanvas.loadFrames fills these fields from a pack block; the field
// types follow what it stores in them.
final class SpriteSheet {
    /** Frame corners [x0, y0, x1, y1], filled by readFrame. */
    static int[] rectBuffer = new int[4];
    static int[] emptyInts;

    int flags;
    int extraFlags;
    /** Number of modules. */
    short frameCount;
    short[] moduleX;
    short[] moduleY;
    short[] moduleWidth;
    short[] moduleHeight;
    byte[] moduleImageIndex;
    /** Per module: 0 for an image module, else the shape type loadFrames numbers 1..9. */
    byte[] moduleTypes;
    /** Per module: the ARGB colour of a shape module. */
    int[] moduleColors;
    short[] moduleParamIndex;
    short[] moduleParams;

    byte[] frameModuleIds;
    short[] frameModuleIdsWide;
    short[] frameModuleOffsetX;
    short[] frameModuleOffsetY;
    byte[] frameModuleFlags;
    byte[] frameModuleExtra;
    byte[] frameRects;
    short[] frameRectsWide;
    short[] frameRectStart;
    byte[] frameModuleCounts;
    short[] frameModuleCountsWide;
    short[] frameFirstModule;
    byte[] frameBounds;
    short[] frameBoundsWide;

    byte[] animFrameIds;
    short[] animFrameIdsWide;
    byte[] animFrameTimes;
    short[] animFrameOffsetX;
    short[] animFrameOffsetY;
    byte[] animFrameFlags;
    byte[] animFrameCounts;
    short[] animFirstFrame;

    int paletteCount;
    int colorCount;
    int[][] palettes;
    int palette;
    boolean hasAlpha;
    boolean hasTranslucency;
    short imageFormat;
    int indexMask;
    int indexBits;
    byte[] imageData;
    int[] imageOffsets;

    /** The module types and shape colours are allocated with the first shape module. */
    void allocModuleTypes(int count) {
        if (moduleTypes == null) {
            moduleTypes = new byte[count];
            moduleColors = new int[count];
        }
    }

    int countFrames() {
        return frameFirstModule != null ? frameFirstModule.length : 0;
    }

    /** Puts the corners of frame f, the union of its modules' rectangles, into rect. */
    void readFrame(int[] rect, int f) {
        rect[0] = rect[1] = Integer.MAX_VALUE;
        rect[2] = rect[3] = Integer.MIN_VALUE;
        int first = frameFirstModule[f];
        int count = frameModuleCounts != null ? frameModuleCounts[f] & 0xff : frameModuleCountsWide[f];
        for (int k = first; k < first + count; k++) {
            int module = frameModuleIds != null ? frameModuleIds[k] & 0xff : frameModuleIdsWide[k];
            int x = frameModuleOffsetX[k];
            int y = frameModuleOffsetY[k];
            rect[0] = Math.min(rect[0], x);
            rect[1] = Math.min(rect[1], y);
            rect[2] = Math.max(rect[2], x + moduleWidth[module]);
            rect[3] = Math.max(rect[3], y + moduleHeight[module]);
        }
        if (count == 0) {
            rect[0] = rect[1] = rect[2] = rect[3] = 0;
        }
    }
}
