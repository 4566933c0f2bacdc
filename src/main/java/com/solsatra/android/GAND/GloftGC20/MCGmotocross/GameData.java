package com.solsatra.android.GAND.GloftGC20.MCGmotocross;

import app.obrora.bm;
import app.obrora.bn;
import app.obrora.o;

import com.solsatra.android.wrapper.AppContext;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * Game-wide state lives in static fields, so a second instance shares and overwrites it. The
 * constructor wires the display and listener, builds the key maps, loads the shared tables once
 * and starts the game thread.
 */
public final class GameData extends a.a.b.c implements Constants, Runnable {
    private static int eventCode;
    private static short[] textOffsets;
    private static boolean[] trackUnlocked;
    private static boolean[] trackCompleted;
    private static byte[][] packData;
    private static byte[][] frameData;
    private static boolean[] bikeUnlocked;
    private static byte[][] paletteData;
    private static int loadStep;
    private static String currentStreamName;
    private static int loadTotal;
    private static String[] menuLabels;
    private static int keyCode;
    private static int keyRepeat;
    private static int keyHeld;
    private static long pauseStart;
    private static long pauseTotal;
    private static int frameCount;
    private static long raceStart;
    private static long lapStart;
    private static long lastTime;
    private static InputStream bufferStream;
    private static String[] playerNames;
    private static String[] trackNames;
    static GloftMOTR midlet;
    public static Sprite[] sprites;
    private static byte[][][] spriteData;
    private static Sprite[] fonts;
    static GameObject camera;
    static GameObject playerBike;
    private static Sprite[] iconCaches;
    static int viewWidth;
    static int viewHeight;
    private static int viewTop;
    private static short currentTextId;
    public static int gameMode;
    private static byte[] dataBuffer;
    private static byte[] saveData;
    public static boolean hasBlood;
    static int language;
    private static int menuSelection;
    private static short menuTitle;
    public static int[] playerStats;
    static int trackIndex;
    static int bikeIndex;
    public static int riderIndex;
    public static int lapCount;
    public static int racePosition;
    static int opponentCount;
    public static int raceTime;
    public static int bestTime;
    public static int bestLapTime;
    private static int scrollX;
    private static int scrollY;
    private static int scrollSpeed;
    private static byte[] trackData;
    private static byte[] tileFlags;
    private static byte[] tileTypes;
    private static short[] tileIds;
    private static short[] blockIds;
    private static short[] blockOffsets;
    public static int money;
    private static int moneyShown;
    public static boolean soundEnabled;
    private static int camX;
    private static int camY;
    private static int camTargetX;
    private static int camTargetY;
    private static int camSpeed;
    private static int groundY;
    private static int horizonY;
    private static int trickId;
    static boolean trickActive;
    private static int trickTimer;
    private static int trickScore;
    private static int comboCount;
    private static int comboTimer;
    private static int comboScore;
    public static boolean vibrationEnabled;
    private static int bonusTimer;
    static boolean raceStarted;
    private static int countdown;
    private static int countdownTimer;
    private static int finishTimer;
    private static int finishRank;
    private static int messageTimer;
    private static int messageId;
    private static int crashTimer;
    private static int popupTimer;
    private static String popupText;
    static long totalPlayTime;
    private static boolean pendingCommand;
    private static boolean repaintAll;
    private static boolean repaintHud;
    private static String statusText;
    private static int speed;
    private static boolean accelerating;
    private static int throttle;
    private static int brake;
    private static int lean;
    private static int wheelAngle;
    private static int suspension;
    private static int bikeX;
    private static int bikeY;
    private static int bikeVelX;
    private static int bikeVelY;
    private static int bikeAngle;
    private static int bikeSpin;
    private static int airTime;
    private static boolean inAir;
    private static int landingTimer;
    private static int landingQuality;
    private static int jumpHeight;
    private static int boostTimer;
    private static int boostLevel;
    private static String resultText;
    private static boolean resultShown;
    private static int[] lapTimes;
    private static String timeText;
    private static boolean newRecord;
    private static int menuScroll;
    private static int menuItemCount;
    private static int menuFirstVisible;
    private static int menuAnim;
    private static boolean menuLocked;
    private static boolean loadingDone;
    private static int[] menuStack;
    private static boolean keyLeft;
    private static boolean keyRight;
    private static boolean keyUp;
    private static boolean keyDown;
    private static boolean keyFire;
    private static boolean keyAnyPressed;
    private static int[] keyTimes;
    private static boolean keysLocked;
    public static byte difficulty;
    private static byte controlScheme;
    private static boolean tutorialShown;
    private static int opponentTimer;
    private static int opponentSpeed;
    private static int opponentGap;
    private static int lapProgress;
    private static int checkpointIndex;
    private static int checkpointCount;
    private static int trackLength;
    private static int trackProgress;
    private static int minimapX;
    private static int minimapY;
    private static int resultPage;
    private static boolean modeChanged;
    private static int resultTimer;
    private static boolean prevTouchActive;
    private static int touchX;
    private static boolean hudVisible;
    private static int touchY;
    private static int[] scoreTable;
    private static int[] timeTable;
    private static int[] rankTable;
    private static int unlockedCount;
    private static int selectedBike;
    private static boolean garageOpen;
    private static int garageCursor;
    private static int upgradeCursor;
    private static int upgradeLevel;
    private static int shopCursor;
    private static int shopItemCount;
    private static int loadingProgress;
    private static int fadeLevel;
    private static int fadeTarget;
    private static int[] commandBuffer;
    private static int[] cachedValues;
    private static int stateTimer;
    private static int gameState;
    private static int nextState;
    private static int previousState;
    private static int subState;
    private static int menuState;
    private static int menuTimer;
    private static int frameTimer;
    private static int[] bgLayerX;
    private static int[] bgLayerY;
    private static boolean bgScrolling;
    private static int[] sparkX;
    private static int[] sparkY;
    private static boolean inTick;
    private static int dustTimer;
    private static int dustX;
    private static int dustY;
    private static int shakeTimer;
    private static int shakeAmount;
    private static int flashTimer;
    private static int fadeTick;
    private static int fadeAlpha;
    private static int fadeMax;
    private static int textLineCount;
    private static int focusedId;
    private static int textIndex;
    private static int textScroll;
    private static int textPage;
    private static int hudBase;
    private static int arrowTimer;
    private static int arrowFrame;
    private static int blinkTimer;
    private static int activeSlot;
    private static int titleTimer;
    private static byte[][] conditionData;
    private static int soundTimer;
    private static int soundId;
    private static int musicId;
    private static int musicTimer;
    private static int volume;
    private static int volumeStep;
    private static int[][] tileMap;
    private static int[][] collisionMap;
    private static int[][] decorMap;
    private static int mapRows;
    private static String versionText;
    private static int dialogX;
    private static int dialogY;
    private static int loadPhase2;
    private static int loadCursor;
    private static int loadLength;
    private static int loadOffset;
    private static int loadFlags;
    private static int activeAmount;
    private static int softKeyLeft;
    private static int softKeyRight;
    private static int pendingLevel;
    private static int fpsCounter;
    private static int fpsValue;
    private static int heapValue;
    private static String banner;
    private static o listenerHub;
    private static a.a.d.f display;
    static long frameStart;
    public static long frameDuration;
    private static int distance;
    private static Hashtable primaryLookup;
    private static Hashtable secondaryLookup;
    private static Random random;
    private static InputStream currentStream;
    private static long loadStart;
    private static long loadTime;
    private static String[][] textSections;
    private static a.a.e.c mediaPlayer;
    private static long lastKeyTime;
    private static long idleStart;
    private static long idleTime;
    private static int commandType;
    private static int currentLevel;
    private static int levelCount;
    public static bn splashImage = null;
    private static int displayWidth = 240;
    private static int displayHeight = 320;
    private static int softKeyHeight = 40;
    private static int lastKey = -1;
    private static int tileSize = 24;
    private static int mapWidth = 256;
    private static int mapHeight = 256;
    /**
     * These initializers run in textual order before the static block. So the scaled angles exist
     * before minLeanAngle and maxLeanAngle use scaleAngle there.
     */
    static final int angle90 = scaleAngle(90);
    private static int angle180 = scaleAngle(180);
    private static int angle270 = scaleAngle(270);
    private static int angle360 = scaleAngle(360);
    private static int touchState = 0;
    private static String charset = "UTF-8";
    static final boolean dirty;
    private static int dirtyMask;
    private static int[][] effectParams;
    private static int inputMaskExtra;
    private static int lastMenuId;
    static int screenId;
    private static int[] slotValues;
    private static int cursor;
    private static int[][] trailPoints;
    private static int[][] particles;
    private static boolean musicEnabled;
    private static boolean sfxEnabled;
    private static short[] menuTextIds;
    private static short[] yesNoTextIds;
    private static short[] menuSpriteIds;
    private static int[][] statPresets;
    private static byte[][][] upgradeBonuses;
    private static int[] sortedIndices;
    private static short[] bikeFrameIds;
    private static short[] bikeNameIds;
    private static short[][] bikePartIds;
    private static byte[] bikeLevels;
    private static int[] raceResults;
    private static int resultCount;
    private static int[] finishOrder;
    private static int[] trackStartIndices;
    private static int[] trackNameIds;
    private static int[][] trackLayoutIds;
    private static byte[] trackRanks;
    private static final int[] racerX;
    private static final int[] racerY;
    private static final int[] racerSpeed;
    private static final int[] racerLap;
    private static final int[] racerCheckpoint;
    private static final int[] racerState;
    private static final int[] racerTimer;
    private static final int[] racerFrame;
    private static final int[] racerScore;
    private static final String[] racerNames;
    private static final int[] racerBike;
    private static final int[] racerSkill;
    private static final int[] racerRank;
    static int selectedRacer;
    static int[] riderSpriteIds;
    private static int[] riderColors;
    private static final bm smallFont;
    private static int lastSoundId;
    private static short[] optionValues;
    private static short[] optionTextIds;
    private static short[] pauseMenuIds;
    private static short[] confirmTextIds;
    private static boolean[] toggleStates;
    private static int tiltOffset;
    public static boolean demoMode;
    private static int minLeanAngle;
    private static int maxLeanAngle;
    private static int leanAngleRange;
    private static int objectState;
    private static int lastObjectValue;
    private static byte[] racerFlags;
    private static int maxMenuItems;
    private static short[] helpTextIds;
    private static int highlightRow;
    private static int highlightCol;
    private static int[] racerTargetX;
    private static int[] racerTargetY;
    private static int stepSmall;
    private static int stepLarge;
    private static int stepDelay;
    private static String[] debugLabels;
    private static int[] keyOrder;
    public static final int[] soundIds;
    public static boolean paused;
    private static boolean showHud;
    private static boolean showMinimap;
    private static int maxObjects;
    private static GameObject[] objectPool;
    private static int[] objectTypes;
    private static String inputText;
    private static boolean firstRun;
    private static int soundVolume;
    private static short[] tipTextIds;
    public static int[] pixelBuffer;
    private static String[] stringCache;
    private static String[] textTable;
    private static int lineSpacing;
    private static short[][] resIndex;
    private static int[] charWidths;
    private static boolean textReady;
    private static int textScrollX;
    private static int textScrollY;
    private static int[] upgradePrices;
    private static int[][] partPrices;
    private static int[][] partStats;
    private static boolean shopOpen;
    private static byte[] saveBuffer;
    private static byte[][][] trackRecords;
    private static byte[][] cellFlags;
    private static int selectedTrack;
    private static boolean recordBeaten;
    private static boolean lapRecordBeaten;
    private static byte[][][] ghostData;
    private static int[] ghostLengths;
    private static int cheatIndex;
    private static long[] timestamps;
    private static String[] entryNames;
    private static int[] entryScores;
    private static byte[] entryTracks;
    private static byte[] entryBikes;
    private static int[] entryTimes;
    private static int[] entryLaps;
    private static int[] entryDates;
    private static int[] entryRanks;
    private static int[] entryPoints;
    private static int[] entryFlags;
    private static Object[] entryTables;
    private static String[] dialogLines;
    private static short[][][] screenLayouts;
    private static short[] hudData;
    private static int[] commandArgs;
    private static int dialogTimer;
    private static int dialogStep;
    private static short[] okCancelTextIds;
    private long lastFrameTime;

    static {
        dirty = true;
        dirtyMask = 0;
        effectParams = null;
        inputMaskExtra = 0;
        lastMenuId = -1;
        screenId = -1;
        slotValues = new int[8];
        cursor = -1;
        int[] trailDims = {128, 2};
        // Same shape as new int[128][2]: every row is allocated, giving 128 points of two ints
        // each.
        trailPoints = (int[][]) Array.newInstance(int.class, trailDims);
        int[] particleDims = {16, 2};
        particles = (int[][]) Array.newInstance(int.class, particleDims);
        musicEnabled = true;
        sfxEnabled = true;
        menuTextIds = new short[]{1047, 1049, 1055, 1058, 1134, 1057};
        yesNoTextIds = new short[]{1060, 1061};
        menuSpriteIds = new short[]{16, 17, 18, 19, 20};
        // Each of the six rows is one arrangement of two 20s and two 30s. Every row sums to 100,
        // e.g. 20+30+20+30.
        statPresets = new int[][]{{20, 20, 30, 30}, {20, 30, 20, 30}, {20, 30, 30, 20}, {30, 30, 20, 20}, {30, 20, 30, 20},
                {30, 20, 20, 30}};
        // Indexed [row][level][stat], four levels per row. Level 0 always adds nothing, and row 1
        // adds nothing at any level. This matches partPrices, where level 0 and all of row 1 cost
        // 0.
        upgradeBonuses = new byte[][][]{{{0, 0, 0, 0}, {8, 5, 0, 0}, {16, 10, 0, 0}, {24, 15, 0, 0}},
                {{0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}},
                {{0, 0, 0, 0}, {5, 8, 0, 0}, {10, 16, 0, 0}, {15, 24, 0, 0}},
                {{0, 0, 0, 0}, {5, 5, 0, 0}, {10, 10, 0, 0}, {15, 15, 0, 0}},
                {{0, 0, 0, 0}, {5, 0, 5, 0}, {10, 0, 10, 0}, {15, 0, 15, 0}}};
        sortedIndices = null;
        // The five-entry arrays here are parallel and indexed the same way. bikeLevels must keep
        // the same length of 5.
        bikeFrameIds = new short[]{9, 17, 15, 11, 13};
        bikeNameIds = new short[]{1072, 1075, 1074, 1073, 1076};
        bikePartIds = new short[][]{{34, 35, 36, 37}, {46, 47, 48, 49}, {42, 43, 44, 45}, {38, 39, 40, 41}, {50, 51, 52, 53}};
        bikeLevels = new byte[5];
        raceResults = new int[14];
        resultCount = 0;
        finishOrder = new int[8];
        // Start indices step by 2 (0, 2, 4, 6, 8) for five tracks. They run parallel to
        // trackNameIds, the four-entry rows of trackLayoutIds, and trackRanks.
        trackStartIndices = new int[]{0, 2, 4, 6, 8};
        trackNameIds = new int[]{1079, 1080, 1081, 1082, 1083};
        trackLayoutIds = new int[][]{{58, 59, 60, 61}, {62, 63, 64, 65}, {66, 67, 68, 69}, {70, 71, 72, 73}, {74, 75, 76, 77}};
        trackRanks = new byte[5];
        // All racer arrays hold 8 slots indexed by racer. finishOrder, racerFlags and the
        // racerTarget arrays use the same size, so resize them together.
        racerX = new int[8];
        racerY = new int[8];
        racerSpeed = new int[8];
        racerLap = new int[8];
        racerCheckpoint = new int[8];
        racerState = new int[8];
        racerTimer = new int[8];
        racerFrame = new int[8];
        racerScore = new int[8];
        racerNames = new String[8];
        racerBike = new int[8];
        racerSkill = new int[8];
        racerRank = new int[8];
        selectedRacer = -1;
        // Parallel to riderColors, one entry per rider index 0..4.
        riderSpriteIds = new int[]{89, 87, 91, 88, 90};
        riderColors = new int[]{4, 2, 6, 3, 5};
        smallFont = bm.bY(0, 0, 8);
        lastSoundId = -1;
        optionValues = new short[5];
        optionTextIds = new short[]{1085, 1096, 1087, 1097, 2049, 2050, 2136, 2137, 2138, 2139};
        pauseMenuIds = new short[]{1047, 1049, 1055, 1058};
        confirmTextIds = new short[]{1060, 1061};
        toggleStates = new boolean[]{true, false};
        tiltOffset = 0;
        demoMode = false;
        minLeanAngle = scaleAngle(-130);
        maxLeanAngle = scaleAngle(50);
        leanAngleRange = maxLeanAngle - minLeanAngle;
        objectState = GameObject.defaultState;
        lastObjectValue = Integer.MIN_VALUE;
        racerFlags = new byte[8];
        maxMenuItems = 6;
        helpTextIds = new short[]{2071, 2072, 2073, 1062, 1053, 2074, 2076, 1063};
        highlightRow = -1;
        highlightCol = -1;
        racerTargetX = new int[8];
        racerTargetY = new int[8];
        stepSmall = 1;
        stepLarge = 2;
        stepDelay = 20;
        debugLabels = new String[]{"HEAP", "FPS", "LOADING"};
        // Every value here is an action code produced by primaryLookup or secondaryLookup.
        keyOrder = new int[]{5, 1, 2, 3, 4, 7, 9, 13, 15, 6};
        soundIds = new int[]{32, 31, 26, 13, 23, 9};
        paused = false;
        showHud = true;
        showMinimap = true;
        maxObjects = 32;
        // Sized with a literal 32 while objectTypes uses maxObjects. Change both together, or
        // indexes will diverge.
        objectPool = new GameObject[32];
        objectTypes = new int[maxObjects];
        inputText = "";
        firstRun = true;
        soundVolume = 4;
        tipTextIds = new short[]{1135, 1136, 1137, 1138, 1139, 1140, 1141, 1142, 1143, 1144};
        // one int per pixel of the 240x320 screen
        pixelBuffer = new int[76800];
        stringCache = new String[64];
        textTable = new String[256];
        lineSpacing = 1;
        resIndex = new short[27][];
        charWidths = new int[256];
        textReady = false;
        textScrollX = 0;
        textScrollY = 0;
        // Six prices; the first entry is 0.
        upgradePrices = new int[]{0, 5500, 6200, 7000, 7500, 8900};
        partPrices = new int[][]{{0, 1000, 1500, 2500}, {0, 0, 0, 0}, {0, 3000, 3500, 4100}, {0, 2000, 3500, 5000},
                {0, 1500, 2000, 2500}};
        partStats = new int[][]{{0, 900, 1000, 1250}, {0, 600, 850, 1060}, {0, 300, 420, 500}, {0, 280, 400, 550},
                {0, 500, 650, 1000}};
        shopOpen = false;
        saveBuffer = new byte[64];
        // Same as new byte[6][5][2], fully allocated. cellFlags is likewise byte[5][2], and
        // isFlagSet only reads column 0.
        int[] recordDims = {6, 5, 2};
        trackRecords = (byte[][][]) Array.newInstance(byte.class, recordDims);
        int[] flagDims = {5, 2};
        cellFlags = (byte[][]) Array.newInstance(byte.class, flagDims);
        selectedTrack = -1;
        recordBeaten = false;
        lapRecordBeaten = false;
        ghostData = new byte[3][][];
        ghostLengths = new int[3];
        int[] cheatHashes = {2134982977, 2134982977, 1598112065, 1598112065, 2134982977, 2133535531, 2134982977, 2134982977,
                2134982977, 2134982977, 2134982977};
        String[] cheatCodes = {"*#*#", "*#4466", "*2288*", "*8822*", "*17*17", "*#*377"};
        cheatIndex = -1;
        timestamps = new long[10];
        entryNames = new String[16];
        entryScores = new int[16];
        entryTracks = new byte[16];
        entryBikes = new byte[16];
        entryTimes = new int[16];
        entryLaps = new int[16];
        entryDates = new int[16];
        entryRanks = new int[16];
        entryPoints = new int[16];
        entryFlags = new int[16];
        // The ten arrays here are columns of one 16-entry table. Index i across all of them forms
        // one entry, so their lengths must stay equal.
        entryTables = new Object[]{entryNames, entryScores, entryTracks, entryBikes, entryTimes, entryLaps, entryDates,
                entryRanks, entryPoints, entryFlags};
        dialogLines = new String[4];
        screenLayouts = new short[33][][];
        hudData = new short[17];
        commandArgs = new int[4];
        dialogTimer = 0;
        dialogStep = 0;
        okCancelTextIds = new short[]{1027, 1026};
        int[] delayTable = {200, 250, 100, 150, 100, 200};
    }

    /**
     * Order matters here. Both references are set before notifyListener. The key maps and effect
     * slots exist before startLevel and handleState, and the thread starts only after that state
     * is ready.
     */
    GameData(Object owner, Object screen) {
        pendingLevel = -1;
        inTick = true;
        display = (a.a.d.f) owner;
        listenerHub = (o) screen;
        notifyListener();
        secondaryLookup = new Hashtable();
        // key codes mapped to game actions
        primaryLookup = new Hashtable();
        // 48..57 are the key codes of '0'..'9', 35 is '#' and 42 is '*'.
        primaryLookup.put(new Integer(48), new Integer(6));
        primaryLookup.put(new Integer(49), new Integer(7));
        primaryLookup.put(new Integer(50), new Integer(1));
        primaryLookup.put(new Integer(51), new Integer(9));
        primaryLookup.put(new Integer(52), new Integer(3));
        primaryLookup.put(new Integer(53), new Integer(5));
        primaryLookup.put(new Integer(54), new Integer(4));
        primaryLookup.put(new Integer(55), new Integer(13));
        primaryLookup.put(new Integer(56), new Integer(2));
        primaryLookup.put(new Integer(57), new Integer(15));
        primaryLookup.put(new Integer(35), new Integer(17));
        primaryLookup.put(new Integer(42), new Integer(16));
        primaryLookup.put(new Integer(-6), new Integer(18));
        primaryLookup.put(new Integer(-7), new Integer(19));
        // Codes -1..-5 give actions 1..5, the same actions as digits 2, 8, 4, 6 and 5 in
        // primaryLookup. Direction keys and the keypad therefore act alike.
        secondaryLookup.put(new Integer(-5), new Integer(5));
        secondaryLookup.put(new Integer(-1), new Integer(1));
        secondaryLookup.put(new Integer(-2), new Integer(2));
        secondaryLookup.put(new Integer(-3), new Integer(3));
        secondaryLookup.put(new Integer(-4), new Integer(4));
        // Both timers start at the same instant, so the first frame delta counts from
        // construction.
        lastTime = System.currentTimeMillis();
        this.lastFrameTime = lastTime;
        sprites = new Sprite[130];
        fonts = new Sprite[3];
        iconCaches = new Sprite[8];
        commandBuffer = new int[4];
        cachedValues = new int[51];
        // The tables are static and loaded only while still null, so later instances reuse them.
        // Any exception is dropped, and the field that failed stays null.
        try {
            if (dataBuffer == null) {
                loadResInfo();
            }
            if (conditionData == null) {
                loadConditionExpr();
            }
        } catch (Exception ex) {
        }
        dirtyMask = 0;
        distance = 0;
        // Only slots 0, 1, 5, 6 and 9..14 get arrays, each sized before resetSlot touches it.
        // Slots 2, 3, 4, 7, 8 and 15 stay null.
        effectParams = new int[16][];
        effectParams[0] = new int[5];
        resetSlot(0);
        effectParams[1] = new int[6];
        resetSlot(1);
        effectParams[9] = new int[3];
        resetSlot(9);
        effectParams[10] = new int[6];
        resetSlot(10);
        effectParams[11] = new int[20];
        resetSlot(11);
        effectParams[12] = new int[2];
        resetSlot(12);
        effectParams[13] = new int[5];
        resetSlot(13);
        effectParams[14] = new int[1];
        resetSlot(14);
        effectParams[5] = new int[1];
        resetSlot(5);
        effectParams[6] = new int[1];
        resetSlot(6);
        inputMaskExtra = 0;
        // Queues level 40 so that the following handleState has a pending command to act on.
        startLevel(40);
        handleState();
        startGameThread();
        // Blood is on only when the property exists and trims to exactly "1". A missing value, "0"
        // or "yes" leaves it off.
        String bloodSetting = midlet.getProperty("HAS-BLOOD");
        hasBlood = false;
        if (bloodSetting != null && bloodSetting.trim().equals("1")) {
            hasBlood = true;
        }

    }

    /**
     * A negative action does nothing. Otherwise resIndex[slot] must already hold an array long
     * enough for action.
     */
    private static void callSlot(int slot, int action) {
        if (action >= 0) {
            markLoaded(resIndex[slot][action]);
        }

    }

    /**
     * Reads the whole resource into screenLayouts[layoutIndex], one short array per record.
     * hudData is 17 shorts long, so a record's count may be at most 13.
     */
    private static void loadShortRecords(int resourceId, int layoutIndex) {
        Vector vector = new Vector(10);

        GameUtil.setBuffer(loadLevelBytes(resourceId));

        // each record: 4 header shorts, a count byte, then that many shorts
        while (!GameUtil.isBufferEnd()) {
            for (int m = 0; m < 4; ++m) {
                hudData[m] = (short) GameUtil.readShortLEBuf();
            }

            int count = GameUtil.readByteBuf();

            for (int m = 0; m < count; ++m) {
                hudData[m + 4] = (short) GameUtil.readShortLEBuf();
            }

            // Each stored record is trimmed to 4 + count shorts, so records differ in length.
            // hudData is only scratch and is reused for the next record.
            vector.addElement(GameUtil.resizeShorts(hudData, 4 + count));
        }

        // An empty resource leaves a zero-length array rather than null.
        screenLayouts[layoutIndex] = new short[vector.size()][];
        vector.copyInto(screenLayouts[layoutIndex]);
        vector.removeAllElements();
    }

    /**
     * Copies into the shared hudData scratch, which the next copy or load overwrites.
     */
    private static void copyLayoutRecord(int layoutIndex, int recordIndex) {
        GameUtil.copyShorts(screenLayouts[layoutIndex][recordIndex], hudData);
    }

    /**
     * Clears commandArgs[3] but leaves commandArgs[2] as it was.
     */
    private static void setPosition(int x, int y) {
        commandArgs[0] = x;
        commandArgs[1] = y;
        commandArgs[3] = 0;
    }

    /**
     * 1027 is the first entry of okCancelTextIds.
     */
    private static void showMessage(int slot, int amount) {
        setActivePlayer(slot, amount, 1027);
    }

    /**
     * Loads only once, while frameData is null. readByteFromStream reads from bufferStream, so the
     * previous stream is saved and put back afterwards. The table count and each length are one
     * byte each.
     */
    private static void loadByteTables(String name) {
        if (frameData == null) {
            InputStream old = bufferStream;
            bufferStream = openResource(name);
            int count = readByteFromStream();
            frameData = new byte[count][];

            for (int m = 0; m < count; ++m) {
                int len = readByteFromStream();
                frameData[m] = new byte[len];
                readFully(frameData[m], len);
            }

            // A failed close is ignored; the tables are already read.
            try {
                bufferStream.close();
            } catch (Exception ex) {
            }

            bufferStream = old;
        }
    }

    /**
     * Keeps the text 4 px inside the 240-wide screen. For width 100 at x = 10, centerX 12 is too
     * far left and becomes 54. At x = 220, centerX 222 is too far right and becomes 186. The right
     * clamp runs last, so it wins for text wider than 232.
     */
    private static void drawCenteredText(int textId, int x, int y) {
        String text = getString(textId);
        setSlot(1, 0);
        int halfWidth = setWidgetText(1, text) / 2;
        int centerX = x + 2;
        if (centerX - halfWidth - 4 < 0) {
            centerX = halfWidth + 4;
        }

        if (centerX + halfWidth + 4 > 240) {
            centerX = 240 - halfWidth - 4;
        }

        drawStringInLayer(1, text, centerX, y + 2, 3);
    }

    private static void setSlot(int font, int palette) {
        fonts[font].setPalette(palette);
    }

    /**
     * Only column 0 of the row is tested. For a byte, bit must be 0..7.
     */
    private static boolean isFlagSet(int row, int bit) {
        return (cellFlags[row][0] & 1 << bit) != 0;
    }

    /**
     * Wraps the text to width 138 and restarts at the first line. The HUD stays hidden when a
     * touch was active. focusedId keeps the id as passed, not the remapped one.
     */
    public static void showTextById(int textId) {
        wrapText(0, getString(remapKey(textId)), 138);
        textIndex = 0;
        prepareTextLines();
        hudVisible = true;
        hudBase = 0;
        if (prevTouchActive) {
            hudVisible = false;
        }

        focusedId = textId;
        modeChanged = false;
    }

    /**
     * fadeMax is half the text width plus 120, half the screen width. For example, a width of 80
     * gives 160.
     */
    public static void showText(String text) {
        banner = text;
        fadeTick = 0;
        fadeAlpha = 0;
        fadeMax = setWidgetText(2, banner) / 2 + 120;
    }

    /**
     * Only queues the level: commandType is reset and pendingCommand is left for the game loop to
     * pick up.
     */
    public static void startLevel(int level) {
        commandType = 0;
        currentLevel = level;
        pendingCommand = true;
        updateFlagY();
    }

    /**
     * Reopens when there is no stream, the name is null or the name differs. The same name with an
     * open stream does nothing.
     */
    private static void loadResource(String name) {
        if (currentStream == null || name == null || name.compareTo(currentStreamName) != 0) {
            loadPhase2 = 1;
            loadStream(name, 0);
        }

    }

    /**
     * Runs the record's script only when its fifth short is non-zero, and reports whether it ran.
     */
    private static boolean processRecord(int layoutIndex, int recordIndex) {
        short[] record = screenLayouts[layoutIndex][recordIndex];
        boolean ran;
        if (record[4] == 0) {
            ran = false;
        } else {
            runScript(record);
            ran = true;
        }

        return ran;
    }

    /**
     * Linear search that returns the first match, or -1 when blockIds holds no such value.
     */
    public static int indexOfValue(int value) {
        int index = 0;

        while (true) {
            if (index < blockIds.length) {
                if (blockIds[index] != value) {
                    ++index;
                    continue;
                }
            } else {
                index = -1;
            }

            return index;
        }
    }

    private static InputStream openResource(String name) {
        InputStream stream;
        // Phase 1 opens the named resource, and phase 2 yields null.
        if (loadPhase2 == 3) {
            stream = new ByteArrayInputStream((byte[]) null, 0, ((byte[]) null).length);
        } else if (loadPhase2 == 2) {
            stream = null;
        } else {
            stream = null;
            if (loadPhase2 == 1) {
                "".getClass();
                stream = AppContext.getResourceAsStream(name);
            }
        }

        return stream;
    }

    /**
     * Several codes share a type, e.g. 201 and 202 both give 12. Any code not listed, such as 206
     * or 208, gives 0.
     */
    private static int mapCodeToType(int code) {
        int type = 0;
        switch (code) {
            case 201:
                type = 12;
                break;
            case 202:
                type = 12;
                break;
            case 203:
                type = 10;
                break;
            case 204:
                type = 14;
                break;
            case 205:
                type = 17;
                break;
            case 207:
                type = 11;
                break;
            case 209:
            case 210:
                type = 4;
                break;
            case 225:
            case 234:
            case 237:
            case 239:
                type = 10;
                break;
            case 228:
                type = 42;
                break;
            case 230:
            case 232:
            case 238:
                type = 3;
                break;
            case 233:
                type = 18;
                break;
            case 235:
                type = 14;
                break;
            case 236:
                type = 2;
                break;
            case 240:
                type = 17;
                break;
            case 241:
                type = 5;
                break;
            default:
                type = 0;
                break;
        }

        return type;
    }

    /**
     * The frame count is masked to 0..255, so a count stored as a negative byte still loops the
     * right number of times.
     */
    private static int sumCounts(Sprite sprite, int anim) {
        int total = 0;

        for (int frame = 0; frame < (sprite.getFrameCount(anim) & 255); ++frame) {
            total += sprite.getFrameDuration(anim, frame);
        }

        return total;
    }

    /**
     * Errors become -1, the same value as end of stream, so the caller cannot tell the two apart.
     */
    private static int readInto(InputStream stream, byte[] buffer, int offset, int length) {
        int read = -1;

        try {
            read = stream.read(buffer, offset, length);
        } catch (Exception ex) {
        }

        return read;
    }
}
