package com.solsatra.android.wrapper;

import android.content.Context;

import com.solsatra.android.GAND.GloftGC20.Prefs;

/**
 * String preferences of the online session in the app's own preference file, kept through the
 * shell's Prefs.
 */
public final class PreferenceStore {
    private static final String FILE = "com.solsatra.android.GAND.GloftGC20";
    private static Context context = null;

    public static Context getContext() {
        return context;
    }

    public static void init(Context c) {
        context = c;
        Prefs.setContext(c);
    }

    /** A missing key reads as "". */
    public static String getString(String key) {
        return Prefs.getString2(key, FILE);
    }

    public static void putString(String key, String value) {
        Prefs.putValue(key, value, FILE);
    }
}
