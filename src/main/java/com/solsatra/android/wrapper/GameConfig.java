package com.solsatra.android.wrapper;

/**
 * Static configuration of the collection. Start fills most of it; the launcher and the runtime
 * read it. (The per-game GameConfig classes in the MCG folders are other classes.)
 */
public final class GameConfig {
    /** The collection is always the multi-game build; false would send every screen back to Start. */
    public static final boolean MULTI_GAME = true;
    /** Set once the Start path has run in this process; screens reached without it go back to Start. */
    public static boolean initialized = false;

    /** Orientation mode: "sensor", "sensorLandscape" or "portrait". */
    public static String screenOrientation = "";

    public static boolean useRealDisplaySize;
    public static boolean useCanvasViewport;
    public static boolean forceCanvasViewport;

    public static boolean singleAxisAutoAlign;
    public static boolean multipleAxisAutoAlign;
    public static boolean useHardwareAccel;
    public static boolean useSoftKeys;
    public static boolean pauseOnFocusLoss;
    public static boolean fullscreenMode;
    public static boolean inputLocked;
    public static boolean hideTitleBar;
    public static boolean landscapeSensor;
    public static boolean customBrand;
    public static boolean trialMode;
    public static boolean skipUpdateCheck;
    public static boolean debugNetwork;
    public static boolean logUrl;
    public static boolean showLogo;
    public static boolean useSdk19Layout;
    public static boolean popupVisible;

    public static String brandName;
    public static String productCode;
    public static String vendorCode;
    public static String userAgent;
    public static String referrer;

    public static int buildType;
    public static int retryCount;
    public static int frameLimit;
    public static int frameSkip;
}
