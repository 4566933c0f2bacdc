package com.solsatra.sdk.tracking;

/**
 * Stand-in for the outside analytics/tracking SDK (event dispatch by numeric id). The SDK is not
 * available; events are accepted and dropped. One class serves every import name the app used for
 * it.
 */
public class GameManager {
    private static GameManager instance = new GameManager();

    public static GameManager getInstance() {
        return instance;
    }

    public static void dispatchStrings(int eventId, String[] values) {
    }

    public static void dispatchObjects(int eventId, Object[] values) {
    }

    public static void setUserId(String userId) {
    }

    public static int getState() {
        return 0;
    }
}
