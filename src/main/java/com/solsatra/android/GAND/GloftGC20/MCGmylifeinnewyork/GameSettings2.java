package com.solsatra.android.GAND.GloftGC20.MCGmylifeinnewyork;

/**
 * Every field here is static and not final, so any class may reassign it at run time. The values
 * below are only the starting state set when the class loads.
 */
final class GameSettings2 {
    public static int screenWidth = 240;
    public static int screenHeight = 320;

    public static boolean flag1 = true;
    public static int maxCacheBytes = 50000;
    /**
     * 1024 * 1024 * 5 = 5,242,880 bytes, over a hundred times maxCacheBytes.
     */
    public static int maxFileBytes = 1024 * 1024 * 5;

    public static boolean flag2 = true;
    public static boolean flag3 = true;
    public static int frameRate = 25;
    public static boolean flag4 = true;
    public static int value1 = 1;
    public static boolean flag5 = true;
    public static boolean flag6 = true;
    public static boolean flag7 = true;
    public static int bufferSize = 64;
    public static boolean flag8 = true;

    /**
     * value2 to value8 hold -6, -7, -5, -1, -2, -3, -4, so each number from -1 to -7 appears
     * exactly once. Check the whole group before reusing one of them.
     */
    public static int value2 = -6;
    public static int value3 = -7;
    public static int value4 = -5;
    public static int value5 = -1;
    public static int value6 = -2;
    public static int value7 = -3;
    public static int value8 = -4;
    public static boolean flag9 = true;
    public static int value9 = 8;
    public static int value10 = 8;

    public static boolean flag10 = true;
    public static boolean flag11 = true;
    public static boolean flag12 = true;
    public static int value11 = 32;
    public static int value12 = 10;
    public static boolean flag13 = true;
    public static int value13 = 5;
    public static boolean flag14 = true;
    public static boolean flag15 = true;
    public static boolean flag16 = true;
    public static boolean flag17 = true;
    public static boolean flag18 = true;
    public static boolean flag19 = true;
    public static boolean flag20 = true;
    public static int value14 = 7;
    /**
     * 256 is a power of two, like value11 (32), value21 (16) and bufferSize (64).
     */
    public static int value15 = 256;
    public static boolean flag21 = true;
    public static int value16 = -1;
    public static int value17 = 25;

    public static boolean flag22 = true;
    public static int value18 = 155;
    public static int value19 = 20000;
    public static int value20 = -1;
    public static boolean flag23 = true;
    public static boolean flag24 = true;
    public static boolean flag25 = true;
    public static boolean flag26 = true;
    public static boolean flag27 = true;
    public static boolean flag28 = true;
    public static boolean flag29 = true;
    public static boolean flag30 = true;
    public static boolean flag31 = true;
    public static boolean flag32 = true;

    public static int value21 = 16;
    public static boolean flag33 = true;
    public static boolean flag34 = true;
    public static boolean flag35 = true;
    public static boolean flag36 = true;
    public static boolean flag37 = true;
    public static boolean flag38 = true;
    public static boolean flag39 = true;
    public static boolean flag40 = true;
    public static boolean flag41 = true;
    public static boolean flag42 = true;
    public static boolean flag43 = true;
    public static boolean flag44 = true;
    public static boolean flag45 = true;
    public static boolean flag46 = true;
    public static boolean flag47 = true;
    public static boolean flag48 = true;
    public static boolean flag49 = true;
    public static boolean flag50 = true;
    public static boolean flag51 = true;
    public static boolean flag52 = true;

    public static boolean flag53 = true;
    public static boolean flag54 = true;
    public static boolean flag55 = true;
    public static boolean flag56 = true;
    public static boolean flag57 = true;
    public static boolean flag58 = true;
    public static boolean flag59 = true;
    public static boolean flag60 = true;
    public static boolean flag61 = true;
    public static boolean flag62 = true;

    public static int maxEntries = 100;
    public static boolean flag63 = true;
    public static boolean flag64 = true;
    public static boolean flag65 = true;
    public static boolean flag66 = true;
    public static boolean flag67 = true;
    public static boolean flag68 = true;
}
