package com.solsatra.android.GAND.GloftGC20.MCGlittle_big_city_mobile;

import app.obrora.CanvasPainter;

class DrawCommandRunner
{

    static boolean animating;
    static int dialogType;
    static int energyItemId;
    static boolean isFrame1stRendering;
    static int lastEventTime;
    static int listCursor;
    static int listOffset;
    static boolean listScrolling;
    static boolean m_hadUserAction;
    static int m_scrollY;
    static int pendingAction;
    static int selectedWorker;
    static boolean shopMode;
    static String buildingName(int arg0) { return null; }
    static void clampScroll() {}
    static int getItemIndex(int arg0) { return 0; }
    static void isUnlocked(int arg0, int arg1) {}
    static void openMenu(int arg0, int arg1) {}
    static void releaseLevel(int arg0) {}
    static void releaseSprite(int arg0) {}
    static void showDialog(int arg0, int arg1) {}
    static void showIcon(int arg0) {}
    static void showMessage(int arg0, String arg1) {}
    static void showTextMessage(int arg0, int arg1) {}
}
