/*
 * Static helper over SharedPreferences. setContext must be called before putValue or getString2,
 * and both open the private preference file named by configID.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.content.Context;
import android.content.SharedPreferences;

public final class Prefs {
    private static Context context = null;

    public static void putValue(String key, Object value, String configID) {
        SharedPreferences pref = context.getSharedPreferences(configID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Only String, Integer, Boolean and Long values are stored; for any other type the editor
        // stays empty and commit writes nothing new.
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        }

        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public static void setContext(Context cValue) {
        context = cValue;
    }

    public static String getString2(String key, String configID) {
        SharedPreferences pref = context.getSharedPreferences(configID, Context.MODE_PRIVATE);
        // A missing key returns the empty string.
        return pref.getString(key, "");
    }
}
