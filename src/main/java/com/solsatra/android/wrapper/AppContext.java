package com.solsatra.android.wrapper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import app.obrora.ClassicControls;
import app.obrora.display.Display2;

import com.solsatra.android.GAND.GloftGC20.GameSessionManager;
import com.solsatra.android.GAND.GloftGC20.Prefs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

/**
 * Static app facade: the current activity, preferences, locale, device ids, game assets, links
 * and haptic feedback. The link getters and input hooks that share a routine call it.
 */
public final class AppContext {
    private static final String APP_PREFS = "com.solsatra.android.GAND.GloftGC20";
    /** Links opened in the browser; the host is a placeholder. */
    private static final String WEB_BASE = "https://store.example/";
    private static final String[] SERVER_LANGUAGES = { "en", "fr", "it", "de", "es", "pt", "th", "tr", "ru", "le", "ar", "vi", "pl", "in" };
    private static final int TAP_VIBRATION_MS = 50;

    private static Activity activity = null;
    private static String mcgResponse = null;
    private static String onlineResponse = null;
    private static String marketingSite = null;

    /** Assets sub-folder of the running game, e.g. "nova/"; set by GameScreenLauncher.launchGame. */
    public static String gameDataDir = "";
    public static boolean vibrationEnabled = false;
    public static boolean ignoreFocusGain = false;
    public static boolean enabled = false;
    public static Object pendingData = null;
    public static int launchCount, crashCount, errorCount, pendingRequests, lastErrorCode;

    // ---- current activity ----

    public static void setActivity(Activity a) {
        activity = a;
        if (a != null)
            Prefs.setContext(a.getApplicationContext());
    }

    public static Activity getActivity() {
        return activity;
    }

    public static Context getContext() {
        return activity;
    }

    public static View getRootLayout() {
        return activity.findViewById(android.R.id.content);
    }

    public static String getPackageName() {
        return activity.getPackageName();
    }

    public static int getOrientation() {
        return activity.getRequestedOrientation();
    }

    // ---- game assets ----

    /**
     * Resolves a MIDP resource path ("/ResInfo.bin" or "ResInfo.bin") to
     * assets/&lt;gameDataDir&gt;ResInfo.bin. Returns null when there is no such asset.
     */
    public static InputStream getResourceAsStream(String path) {
        if (path.startsWith("/"))
            path = path.substring(1);
        try {
            return activity.getAssets().open(gameDataDir + path);
        } catch (IOException e) {
            return null;
        }
    }

    /** The whole asset at a MIDP resource path (as getResourceAsStream), or null when it can't be read. */
    public static byte[] readResource(String path) {
        InputStream in = getResourceAsStream(path);
        if (in == null)
            return null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0;)
                out.write(buffer, 0, n);
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    public static String getAppProperty(String key) {
        return Display2.getAppProperty(activity, key);
    }

    private static String getPropertyOrEmpty(String key) {
        String value = getAppProperty(key);
        return value == null ? "" : value;
    }

    public static String getDownloadCode() {
        return getPropertyOrEmpty("download.code");
    }

    public static String getInjectedSerialKey() {
        return getPropertyOrEmpty("injectedserialkey");
    }

    public static String getInjectedIgp() {
        return getPropertyOrEmpty("injectedigp");
    }

    // ---- preferences (written through the shell's Prefs) ----

    private static SharedPreferences prefs(String file) {
        return activity.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /** A missing or empty value gives def. */
    public static String getPreference(String key, String def, String file) {
        String value = Prefs.getString2(key, file);
        return value.length() == 0 ? def : value;
    }

    public static boolean getPrefBoolean(String key, boolean def, String file) {
        return prefs(file).getBoolean(key, def);
    }

    public static int getIntPreference(String key, int def, String file) {
        return prefs(file).getInt(key, def);
    }

    public static int getIntPreference(String key, int def) {
        return getIntPreference(key, def, activity.getPackageName());
    }

    /** value is a String, Integer, Boolean or Long. */
    public static void savePreference(String key, Object value, String file) {
        Prefs.putValue(key, value, file);
    }

    public static void putIntPreference(String key, int value) {
        savePreference(key, Integer.valueOf(value), activity.getPackageName());
    }

    /** The list is kept as a JSON array of strings. */
    public static ArrayList loadList(String key, ArrayList def, String file) {
        String saved = getPreference(key, "", file);
        if (saved.length() == 0)
            return def;
        ArrayList list = new ArrayList();
        try {
            JSONArray array = new JSONArray(saved);
            for (int i = 0; i < array.length(); i++)
                list.add(array.getString(i));
        } catch (Exception e) {
            return def;
        }
        return list;
    }

    public static void saveList(String key, ArrayList list, String file) {
        savePreference(key, new JSONArray(list).toString(), file);
    }

    public static boolean listContains(ArrayList list, String item) {
        return list != null && list.contains(item);
    }

    public static boolean fileExists(String name) {
        return activity.getFileStreamPath(name).exists();
    }

    public static void deleteFile(String name) {
        activity.deleteFile(name);
    }

    // ---- server values ----

    public static void saveMcgResponse(String json) {
        mcgResponse = json;
    }

    public static void saveOnlineResponse(String json) {
        onlineResponse = json;
    }

    /** A key of the last MCG server reply (e.g. "launch"), or null. */
    public static String getValue(String key) {
        if (mcgResponse == null)
            return null;
        try {
            return new JSONObject(mcgResponse).optString(key, null);
        } catch (Exception e) {
            return null;
        }
    }

    public static void setMarketingSite(String url) {
        marketingSite = url;
    }

    public static boolean isValidDatacenter(String datacenter) {
        return datacenter != null && datacenter.length() > 0;
    }

    /** Called when an HTTP request has finished and released its connection. */
    public static void clearSession() {
    }

    // ---- language and locale ----

    /** Sets the app language and keeps it as save_game_language (read by MenuLanguageActivity). */
    public static void setLanguage(String code) {
        savePreference("save_game_language", code, APP_PREFS);
    }

    /** The saved app language, or "" while none is saved or no activity has started yet. */
    public static String getLanguage() {
        if (activity == null)
            return "";
        return getPreference("save_game_language", "", APP_PREFS);
    }

    /** Index of the language in the server's language list, -1 if unknown. */
    public static int getLanguageId(String code) {
        for (int i = 0; i < SERVER_LANGUAGES.length; i++) {
            if (SERVER_LANGUAGES[i].equals(code))
                return i;
        }
        return -1;
    }

    public static String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getSimCountry() {
        String iso = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
        return iso == null ? "" : iso;
    }

    public static String getUserCountry() {
        return activity.getResources().getConfiguration().locale.getCountry();
    }

    // ---- device ids ----

    public static String getAndroidId() {
        String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getSerial() {
        return Build.UNKNOWN.equals(Build.SERIAL) ? "" : Build.SERIAL;
    }

    /** A random id made once per install and kept in the app's preferences. */
    public static String getInstallId() {
        String id = getPreference("install_id", "", APP_PREFS);
        if (id.length() == 0) {
            id = UUID.randomUUID().toString();
            savePreference("install_id", id, APP_PREFS);
        }
        return id;
    }

    /** A UUID derived from the Android id and the model. */
    public static String getDefaultUuid() {
        return UUID.nameUUIDFromBytes((getAndroidId() + Build.MODEL).getBytes()).toString();
    }

    /** From Android 10 apps may not read non-resettable device identifiers. */
    public static boolean isIdentifierRestricted() {
        return Build.VERSION.SDK_INT >= 29;
    }

    public static int getAnonIdVersion() {
        return 2;
    }

    // ---- network ----

    public static boolean isNetworkAvailable() {
        return GameSessionManager.isNetworkAvailable();
    }

    /** The update download (UpdateStarter) checks the connection under this name. */
    public static boolean isOnUiThread() {
        return isNetworkAvailable();
    }

    public static boolean isWifiAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    // ---- links (opened in the browser; callers append "&lg=<lang>" to the support link) ----

    /** Privacy policy. */
    public static String getFirstUrl(String lang) {
        return WEB_BASE + "legal/privacy?lang=" + lang;
    }

    public static String getProductUrl(String lang) {
        return getFirstUrl(lang);
    }

    /** Terms of use. */
    public static String getSecondUrl(String lang) {
        return WEB_BASE + "legal/terms?lang=" + lang;
    }

    public static String getForumUrl(String lang) {
        return getSecondUrl(lang);
    }

    /** Licence agreement (EULA). */
    public static String getHelpUrl(String lang) {
        return WEB_BASE + "legal/eula?lang=" + lang;
    }

    /** Customer care. The ban popup turns its "SUPPORT" into "BANNED". */
    public static String getSupportUrl() {
        return WEB_BASE + "support/?ctg=SUPPORT&game=" + GameConfig.productCode;
    }

    public static String getWebsiteUrl() {
        return getSupportUrl();
    }

    // ---- haptics and input ----

    /** A short tap vibration when vibration is on. */
    public static void vibrate() {
        if (vibrationEnabled)
            forceVibrate();
    }

    public static void onButtonPressed() {
        vibrate();
    }

    public static void onTouchDown() {
        vibrate();
    }

    public static void onUserInput() {
        vibrate();
    }

    public static void forceVibrate() {
        ClassicControls.vibrate(TAP_VIBRATION_MS);
    }

    // ---- dialogs ----

    public static void showQuitDialog() {
        ClassicControls.showQuitDialog();
    }

    public static boolean isQuitDialogShowing() {
        Dialog dialog = ClassicControls.quitDialog;
        return dialog != null && dialog.isShowing();
    }

    /** "Yes" in the in-game quit dialog: the game activity finishes. */
    public static void onDialogCancel() {
        activity.finish();
    }

    /** The in-game browser finished loading a page. */
    public static void onLoadingDialogDismissed() {
    }

    // ---- licence (stays in force) ----

    /** false: the normal launcher path runs; no licence is granted here. */
    public static boolean checkLicense(Activity a, String key) {
        return false;
    }

    /** Decodes nothing: no key comes out. */
    public static String resolveKey(String code) {
        return null;
    }
}
