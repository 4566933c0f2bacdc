/*
 * Holds the program's tunable settings as public static fields of a package-private final class:
 * screen size, buffer and memory sizes, frame timing, key codes, sound options and a long run of
 * feature switches for image formats, animation and text. No field is final, so each value here is
 * only a starting value that any code in the package can overwrite at run time, with no range
 * checks. Every boolean starts true except serialCallbacks.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmylifeinnewyork;

final class GameSettings2 {
    /**
     * A 240 by 320 screen is 76,800 pixels, more than pixelBufferSize (50,000), so at one entry
     * per pixel a buffer of that size holds under two thirds of a screen. ScreenSize in the other
     * package has its own 240 and 320, so changing one pair leaves the other as it is.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;

    public static boolean absoluteRgb = true;
    public static int pixelBufferSize = 50000;
    /**
     * 1024 * 1024 * 5 = 5,242,880 bytes, over a hundred times pixelBufferSize.
     */
    public static int maxTotalMemory = 1024 * 1024 * 5;

    public static boolean alphaEffects = true;
    public static boolean animControlAEnabled = true;
    /**
     * frameRate and animFps both start at 25 but are separate fields, so changing one leaves the
     * other at 25. Read as frames per second, 25 gives 1000 / 25 = 40 ms per frame.
     */
    public static int frameRate = 25;
    public static boolean animControlBEnabled = true;
    public static int pausedSleepTime = 1;
    public static boolean animSingleStep = true;
    public static boolean animSkipZeroDuration = true;
    public static boolean blendEffects = true;
    public static int wrapBufferSize = 64;
    public static boolean cacheOnlyFlagged = true;

    /**
     * leftSoftKey to rightKey hold -6, -7, -5, -1, -2, -3, -4, so each number from -1 to -7 appears
     * exactly once. Check the whole group before reusing one of them.
     */
    public static int leftSoftKey = -6;
    public static int rightSoftKey = -7;
    public static int fireKey = -5;
    public static int upKey = -1;
    public static int downKey = -2;
    public static int leftKey = -3;
    public static int rightKey = -4;
    public static boolean cacheStrings = true;
    /**
     * Read as shift counts, tileShift and angleShift of 8 each scale by 1 << 8 = 256.
     */
    public static int tileShift = 8;
    public static int angleShift = 8;

    public static boolean combineEffects = true;
    public static boolean compressedChunks = true;
    public static boolean countedKeys = true;
    public static int soundQueueSize = 32;
    /**
     * Read as a shift count, pageShift 10 gives 1 << 10 = 1,024, and pageCount 5 such pages span
     * 5,120.
     */
    public static int pageShift = 10;
    public static boolean customUtf8 = true;
    public static int pageCount = 5;
    public static boolean decodeToRgb = true;
    public static boolean drawRgbDirectly = true;
    public static boolean measureFrameTime = true;
    public static boolean pagedStrings = true;
    public static boolean repaintOnResume = true;
    public static boolean scaleEffects = true;
    public static boolean skipShapeModules = true;
    public static int soundChannels = 7;
    /**
     * 256 is a power of two, like soundQueueSize (32), fillTileSize (16) and wrapBufferSize (64).
     */
    public static int skipBufferSize = 256;
    public static boolean sleepInLoop = true;
    /**
     * splitRecords and memLow start at -1 rather than 0, so any test for a value of zero or more
     * is false for them until they are set.
     */
    public static int splitRecords = -1;
    public static int animFps = 25;

    public static boolean soundEnabled = true;
    public static int frameLimit = 155;
    /**
     * 20,000 is 40% of pixelBufferSize and under 0.4% of maxTotalMemory.
     */
    public static int minFreeMemory = 20000;
    public static int memLow = -1;
    public static boolean soundFlushEnabled = true;
    public static boolean soundPrefetchOnLoad = true;
    public static boolean soundPrefetchPreloaded = true;
    public static boolean soundPreload = true;
    public static boolean soundRewindOnPlay = true;
    public static boolean soundThreaded = true;
    public static boolean soundVolumeControl = true;
    public static boolean storeWrapState = true;
    public static boolean supportBoundsMode = true;
    public static boolean supportFormat16Colors = true;

    /**
     * 16 by 16 is 256 cells, the same as skipBufferSize.
     */
    public static int fillTileSize = 16;
    public static boolean supportFormat256Colors = true;
    public static boolean supportFormat2Colors = true;
    public static boolean supportFormat4Colors = true;
    public static boolean supportFormatAlpha256 = true;
    public static boolean supportFormatAlphaRle = true;
    public static boolean supportFormatBlockRle = true;
    public static boolean supportFormatMaskRle = true;
    public static boolean supportFormatRle = true;
    public static boolean supportMarkMode = true;
    public static boolean swapSoftKeys = true;
    public static boolean trackLastDecoded = true;
    public static boolean useAlphaShapes = true;
    public static boolean useCacheSlots = true;
    public static boolean useCharMap = true;
    public static boolean useExtendedFrameIds = true;
    public static boolean useExtendedModuleIds = true;
    public static boolean useFlipOffsets = true;
    public static boolean useFullTransforms = true;
    public static boolean useImageCache = true;
    public static boolean useModuleDataArrays = true;

    public static boolean useModuleMappings = true;
    public static boolean useModuleTypes = true;
    public static boolean usePrecomputedRects = true;
    public static boolean useRgbCache = true;
    public static boolean useRotation = true;
    public static boolean useScaling = true;
    public static boolean useShortAnimOffsets = true;
    public static boolean useShortFrameModuleCounts = true;
    public static boolean useShortFrameOffsets = true;
    public static boolean useShortModuleSizes = true;

    /**
     * Unlike wrapBufferSize and skipBufferSize, 100 is not a power of two, so masking an index
     * with 99 does not wrap it the way masking with 63 or 255 does.
     */
    public static int secondaryBufferSize = 100;
    public static boolean useTextEscapes = true;
    public static boolean flag64 = true;
    public static boolean flag65 = true;
    public static boolean flag66 = true;
    public static boolean flag67 = true;
    public static boolean flag68 = true;

    /**
     * Off: run() then loops on its own thread; on, it would hand each frame to
     * ClassicControls.setCallback, which nothing runs.
     */
    public static boolean serialCallbacks = false;
}
