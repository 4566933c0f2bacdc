package com.solsatra.android.wrapper;

/**
 * Focus filter for onWindowFocusChanged: takes the raw focus flag and returns the focus the
 * caller acts on. FocusHelper and WindowFocusTracker are other names for this routine.
 */
public final class WindowFocus {
    public static boolean adjustFocus(boolean hasFocus) {
        return hasFocus;
    }
}
