package com.solsatra.android.wrapper;

/** Names of WindowFocus.adjustFocus used by the launcher screens. */
public final class FocusHelper {
    public static boolean checkFocus(boolean hasFocus) {
        return WindowFocus.adjustFocus(hasFocus);
    }

    public static boolean isFocused(boolean hasFocus) {
        return WindowFocus.adjustFocus(hasFocus);
    }
}
