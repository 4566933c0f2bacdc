package com.solsatra.android.GAND.GloftGC20;

import android.content.Context;
import android.content.SharedPreferences;

import com.solsatra.android.wrapper.AppContext;
import com.solsatra.sdk.tracking.GameManager;

/**
 * Per-game session counts and play time, and the launch event. The screens call onPause/onResume;
 * setLifecycleSuppressed is called before every in-app startActivity, so the pause that follows
 * is a move between screens, not the app leaving. A game's play time runs from its launch to the
 * next resume of a launcher screen.
 */
public final class SessionTracker {
    /** Set while the app is in the background or closed; BackgroundMonitorTask then skips its checks. */
    public static boolean trackingStopped = false;
    /** The tracking instance, or null when tracking is off. */
    public static Object analytics = null;

    private static final String PREFS = "com.solsatra.android.GAND.GloftGC20.sessions";
    private static boolean suppressed = false;
    private static int launchedGame = -1;
    private static long launchTime = 0L;
    private static Thread monitor = null;

    public static void initAnalytics() {
        analytics = GameManager.getInstance();
        trackingStopped = false;
    }

    /** Starts the background monitor once per process. */
    public static void startTracking() {
        if (monitor == null) {
            monitor = new Thread(new BackgroundMonitorTask());
            monitor.start();
        }
    }

    public static void setLifecycleSuppressed() {
        suppressed = true;
    }

    public static void onPause() {
        trackingStopped = !suppressed;
        suppressed = false;
    }

    /** Back on a launcher screen: the time since the last game launch is added to that game. */
    public static void onResume() {
        trackingStopped = false;
        if (launchedGame >= 0) {
            saveTotalTime(launchedGame, getTotalTime(launchedGame) + (System.currentTimeMillis() - launchTime));
            launchedGame = -1;
        }
    }

    public static void onDestroy() {
        trackingStopped = true;
    }

    public static long getTotalTime(int game) {
        return prefs().getLong("total_time_" + game, 0L);
    }

    public static int getSessionId(int game) {
        return prefs().getInt("session_" + game, 0);
    }

    public static void saveSessionId(int game, int session) {
        prefs().edit().putInt("session_" + game, session).apply();
    }

    public static void saveTotalTime(int game, long totalTime) {
        prefs().edit().putLong("total_time_" + game, totalTime).apply();
    }

    /** Remembers the launch for the play time and sends the launch event. */
    public static void trackLaunchGame(int game, int session, long totalTime, int eventId) {
        launchedGame = game;
        launchTime = System.currentTimeMillis();
        if (GameManager.getInstance() != null) {
            GameManager.dispatchStrings(eventId, new String[] { "INT:" + game, "INT:" + session, "LONG:" + totalTime });
        }
    }

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
