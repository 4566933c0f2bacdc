package com.solsatra.freemium;

/**
 * Stand-in for the outside cross-promotion ("more games") store UI. The store is not available,
 * so it never opens: the orientation is kept, nothing is shown.
 */
public class FreemiumController {
    static int orientation;

    public static void setOrientation(int value) {
        orientation = value;
    }

    public static boolean isRunning() {
        return false;
    }

    public static void dismiss() {
    }
}
