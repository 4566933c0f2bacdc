package com.solsatra.keyboard;

/**
 * The on-screen text input the name screen opens. Written from its callers; no input method
 * survives, so it never runs and its text stays empty.
 */
public class SoftKeyboard {

    public static void showInput(int value, int value2) {
    }

    public static String getText() {
        return "";
    }

    public static boolean isRunning() {
        return false;
    }

    public static void hide() {
    }

    public static void clearText() {
    }
}
