package com.solsatra.keyboard;

/**
 * The on-screen text input the name screen opens. Written from its callers.
 */
public class SoftKeyboard {

    public static void showInput(int a, int b) {
    }

    public static String getText() {
        return null;
    }

    public static boolean isRunning() {
        return false;
    }

    public static void hide() {
    }

    public static void clearText() {
    }
}
