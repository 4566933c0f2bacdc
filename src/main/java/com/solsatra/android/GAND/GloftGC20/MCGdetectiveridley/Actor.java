package com.solsatra.android.GAND.GloftGC20.MCGdetectiveridley;

// The actor pool and drawing state that GloftARTW's reset clears; written from that reset list
// (one field each, typed by the value it is given).
final class Actor {
    static Actor[] pool;
    static int selectedIndex;
    static int count;
    static Object frames;
    static int frameIndex;
    static boolean active;
    static int posX;
    static int posY;
    static int velX;
    static int velY;
    static int width;
    static int height;
    static int timer;
    static boolean flipped;
    static int delay;
    static int state;
    static Object images;
    static int[] slotX;
    static int[] slotY;
    static int[] slotState;
    static Object palette;
    static Object moduleData;
    static Object frameData;
    static int clipX;
    static int clipY;
    static int clipWidth;
    static int clipHeight;
    static Object owner;
}
