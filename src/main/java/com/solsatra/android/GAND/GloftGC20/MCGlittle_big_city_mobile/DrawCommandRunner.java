package com.solsatra.android.GAND.GloftGC20.MCGlittle_big_city_mobile;

/**
 * Stands in for the lost UI class (menus, shop, dialogs, messages): only the members the folder
 * calls; it opens and shows nothing of its own.
 */
final class DrawCommandRunner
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

    static String buildingName(int buildingId) {
        return null;
    }

    static void clampScroll() {
    }

    static int getItemIndex(int target) {
        return 0;
    }

    static void isUnlocked(int value, int value2) {
    }

    static void openMenu(int value, int value2) {
    }

    static void releaseLevel(int value) {
    }

    static void releaseSprite(int value) {
    }

    static void showDialog(int value, int value2) {
    }

    static void showIcon(int spriteIdx) {
    }

    static void showMessage(int value, String text) {
    }

    static void showTextMessage(int value, int value2) {
    }
}
