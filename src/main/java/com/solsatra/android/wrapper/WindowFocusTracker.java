package com.solsatra.android.wrapper;

/** Name of WindowFocus.adjustFocus used by the menu screens. */
public final class WindowFocusTracker {
    public static boolean onFocusChanged(boolean hasFocus) {
        return WindowFocus.adjustFocus(hasFocus);
    }
}
