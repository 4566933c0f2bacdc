package com.solsatra.android.GAND.GloftGC20.MCGwildwestguns;

import java.util.Vector;
import app.obrora.CanvasPainter;
import app.paging.Archive;
import app.obrora.BitmapWrapper;
import java.io.InputStream;
import java.lang.reflect.Array;

public final class World extends GLLib implements GameConfig {
    static int hudPosX;
    static int hudPosY;
    static Actor focusActor;
    static Entity activeArea;
    static Route hudAnim;
    static boolean hudVisible;
    static BitmapWrapper backgroundImage;
    static Entity spawnArea;
    static BitmapWrapper foregroundImage;
    static boolean backgroundLoaded;
    static BitmapWrapper overlayImage;
    static boolean inputLocked;
    static boolean softKeysVisible;
    static BitmapWrapper splashImage;
    static int splashTimer;
    static int splashStep;
    static boolean splashDone;
    static boolean loadingDone;
    static boolean resourcesReady;
    public static EnemyUnit playerActor;
    static short[] menuItems;
    static int menuItemCount;
    static int menuSelection;
    static int menuFirstVisible;
    static int menuVisibleCount;
    static int menuPosX;
    static int menuPosY;
    public static int menuState;
    static Route menuCursorAnim;
    static Route menuArrowAnim;
    static int checkpointId;
    static int checkpointTimer;
    static Object mainLayer;
    static int[][] layerData;
    static Object[] handles;
    static String titleText;
    static String subtitleText;
    static short[] textPages;
    static int textPageIndex;
    static int textPosX;
    static int textPosY;
    static boolean textScrolling;
    public static boolean instanceCreated;
    static int frameCounter;
    public static boolean paused;
    public static boolean interrupted;
    public static int viewWidth;
    public static int viewHeight;
    public static String messageText;
    public static int messageType;
    public static boolean messageModal;
    public static int messageTimer;
    public static int messageResult;
    public static short[] messageLines;
    public static int messageLineCount;
    public static int messageScroll;
    public static int messagePosX;
    public static int messagePosY;
    static int messageWidth;
    static int messageHeight;
    static int messageColor;
    static int messageFont;
    static int[] messageOptions;
    static int dialogPosX;
    static int dialogPosY;
    static boolean dialogOpen;
    static boolean dialogClosing;
    static int dialogTimer;
    public static int dialogResult;
    static int dialogAreaWidth;
    static int dialogAreaHeight;
    static int dialogStyle;
    static boolean dialogModal;
    static int dialogSelection;
    static String dialogTitle;
    static String dialogBody;
    static int dialogBoxWidth;
    static byte[] dialogBuffer;
    public static boolean dialogSkippable;
    public static boolean dialogAnimated;
    static int dialogLineIndex;
    static int dialogLineCount;
    static int dialogCharCount;
    public static boolean debugGhostMode;
    public static boolean debugShowPhysMap;
    public static boolean debugUnlockWeapons;
    public static boolean debugSaveCheckpoint;
    public static boolean debugShowActorInfo;
    public static boolean debugGameOver;
    public static boolean debugFinalMission;
    public static boolean debugDrawFps;
    public static boolean debugShowTimeExpense;
    public static boolean debugTimeReset;
    static int[] debugKeyBuffer;
    private static long lastFrameTime;
    static long frameTime;
    static boolean fpsVisible;
    static int[] fpsSamples;
    static Object effectLayer;
    static boolean effectsEnabled;
    static boolean hudDirty;
    static int hudScore;
    static Route hudScoreAnim;
    static int hudAmmo;
    static int hudHealth;
    static int hudLives;
    static int hudWeapon;
    static int hudTimer;
    static int hudBonus;
    static Route hudHealthAnim;
    static Route hudAmmoAnim;
    static Route hudWeaponAnim;
    static String hudLabel;
    public static boolean debugShowMonkey;
    public static boolean debugInvincible;
    public static int cameraMode;
    public static Unit cameraTarget;
    public static int cameraX;
    public static int cameraY;
    static int cameraDestX;
    static int cameraDestY;
    static boolean cameraLocked;
    public static int cameraSpeedX;
    public static int cameraSpeedY;
    static boolean cameraShaking;
    public static int shakeX;
    public static int shakeY;
    public static int shakeTimer;
    public static int shakePower;
    public static int scrollMinX;
    public static int scrollMaxX;
    public static int scrollMinY;
    public static int scrollMaxY;
    public static int viewOffsetX;
    public static int viewOffsetY;
    public static Animation2 tileSprites[][];
    static boolean mapLoaded;
    static int mapId;
    static byte[] mapData;
    static boolean cinematicSkippable;
    static short[] cinematicTypes;
    static short[][][] cinematicKeys;
    static int[][][][] cinematicFrames;
    static Object cinematicLayer;
    static boolean[] trackActive;
    static int[] trackValues;
    static boolean cinematicResumed;
    static boolean cinematicOver;
    static Route hintAnim;
    static Route iconAnim;
    static int languageId;
    private static int touchX;
    private static int touchY;
    static int touchStartX;
    static int touchStartY;
    static int touchState;
    static int popupTextId;
    public static int worldWidth;
    public static int worldHeight;
    public static int tileCountX;
    public static int tileCountY;
    public static BitmapWrapper weaponImage;
    private static BitmapWrapper crosshairImage;
    public static int crosshairX;
    public static int crosshairY;
    public static int crosshairSize;
    public static int crosshairColor;
    public static int crosshairTimer;
    public static int reloadTimer;
    static boolean reloading;
    static Object screenOverlay;
    static Actor targetActor;
    static Animation2[][] enemySprites;
    static boolean[][] enemySpriteLoaded;
    static Actor[] targetActors;
    static int targetCount;
    static int shopItem;
    static int shopPage;
    static int shopCount;
    public static int shopMoney;
    static BitmapWrapper shopImage;
    static Animation2 shopFont;
    static int[] shopPrices;
    static int[][] shopStock;
    static Object[] shopPacks;
    static Animation2 menuFont;
    static int menuTitleId;
    static int menuScroll;
    static int menuScrollTarget;
    static int menuTimer;
    static Object activeHandle;
    static int handleState;
    static int shopSelection;
    public static int killCount;
    public static int bonusCount;
    static Route bonusAnim;
    static int levelWidth;
    static int levelHeight;
    public static Animation2[][] actorSprites;
    public static boolean[][] actorSpritesLoaded;
    public static Actor[] actors;
    static int actorCount;
    public static int actorLimit;
    public static Actor[] enemies;
    public static int enemyCount;
    public static Actor[] allies;
    public static int allyCount;
    public static Object[] effects;
    public static int effectListCount;
    public static Actor[] pickups;
    public static int pickupCount;
    public static Actor[] projectiles;
    public static int projectileCount;
    public static BitmapWrapper[] images;
    public static int imageCount;
    public static BitmapWrapper[] iconImages;
    public static int iconCount;
    public static Actor[] decorations;
    static int currentLevel;
    static int levelProgress;
    static int checkpointIndex;
    static boolean levelStarted;
    static Route introAnim;
    static Route popupAnim;
    static Route titleAnim;
    private static BitmapWrapper cursorImage;
    private static BitmapWrapper pointerImage;
    static BitmapWrapper loadingImage;
    private static BitmapWrapper arrowImage;
    private static BitmapWrapper frameImage;
    public static int decorationCount;
    public static Actor[] obstacles;
    public static int obstacleCount;
    public static Actor[] covers;
    public static int coverCount;
    public static Actor[] hostages;
    public static int hostageCount;
    public static Entity[] zones;
    public static int zoneCount;
    static Object profile;
    static Object mainPack;
    public static int levelTime;
    public static int levelKills;
    public static int levelShots;
    public static int levelHits;
    public static int levelHeadshots;
    public static int levelBonus;
    static int[] keyStates = new int[4];
    static int lastKey = -1;
    static int keyHoldTime = 0;
    static int musicVolume = 0;
    static int currentMusic = -1;
    static int pendingMusic = -1;
    /**
     * fonts and fontHeights are parallel with 2 entries each, so a fontIndex given to drawText
     * must be 0 or 1.
     */
    public static Animation2 fonts[] = new Animation2[2];
    static int[] fontHeights = new int[2];
    static int[] softKeys = new int[4];
    public static Vector actorQueue;
    public static Vector renderList;
    public static Vector spawnQueue;
    public static Vector removeQueue;
    public static Vector eventQueue;
    static int layerCount;
    static int selectedIndex;
    static int hoveredIndex;
    static int popupSelection;
    static int pressedIndex;
    static int selectionTimer;
    public static int targetX;
    public static int targetY;
    static int targetTimer;
    static int targetType;
    static Vector sparkList;
    static Vector smokeList;
    static Vector bloodList;
    static Vector debrisList;
    static Vector shellList;
    static Vector textList;
    static Vector scoreList;
    static Vector hitList;
    static Vector soundList;
    static Vector triggerList;
    static Vector timerList;
    static Vector messageList;
    static boolean needsRefresh;
    static Object[] weaponEffects;
    static Vector effectQueue;
    static int spawnTimer;
    static int spawnIndex;
    static boolean spawnPaused;
    static boolean spawnDone;
    static boolean spawnForced;
    static int spawnCount;
    static boolean spawnEnabled;
    public static int[] weaponIds;
    public static int[] weaponClips;
    static int selectedWeapon;
    static int previousWeapon;
    static int pendingWeapon;
    static int primaryWeapon;
    static int secondaryWeapon;
    static int specialWeapon;
    static int meleeWeapon;
    static boolean weaponReady;
    static int fireTimer;
    static int fireCount;
    static int fireRate;
    static Route fireAnim;
    static BitmapWrapper fireImage;
    static Route reloadAnim;
    static int hitActor;
    static int hitZone;
    static int hitTimer;
    static int difficultyLevel;
    public static boolean soundEnabled;
    static boolean vibrationEnabled;
    static int soundTimer;
    static boolean pendingResume;
    public static String pendingMessage;
    public static boolean firstLaunch;
    static boolean saveDirty;
    static int saveSlot;
    public static int saveSize;
    static int loadStep;
    static boolean wrapEnabled;
    static int wrapWidth;
    static int wrapLines;
    static int wrapBreak;
    static int wrapOffset;
    static Object textPack;
    private static char[] sentenceMarks;
    private static int lineSpacing;
    private static byte[] charWidths;
    static int progressMax;
    private static int[] gradientColors;
    static int gradientIndex;
    static int fadeColor;
    static boolean fading;
    static int fadeTimer;
    static boolean fadeIn;
    private static int fadeSpeed;
    static int fadeAlpha;
    static boolean flashActive;
    static boolean flashWhite;
    static int[] particleX;
    static int[] particleY;
    static byte[] particleTypes;
    static byte[] particleLife;
    static boolean particlesActive;
    static int particleLimit;
    public static int particleCount;
    static int touchedButton;
    static int releasedButton;
    static int heldButton;
    static int lastButton;
    static int focusButton;
    private static int[] vibrationDurations;
    static int hudFlashTimer;
    static int hudFlashColor;
    static int hudIcon;
    static int hudIconFrame;
    static short hudValue;
    static int[] hudSlots;
    static int hudSlotCount;
    public static int hudMode;
    static int hudOffsetX;
    static int hudOffsetY;
    static boolean debugMenuEnabled;
    static final int[][] debugKeySequences;
    static final String[] debugOptionNames;
    static int[] debugOptionValues;
    static int debugSelection;
    private static String[] profileLabels;
    static long[] profileStartTimes;
    static long[] profileDurations;
    static byte[] scratchBuffer;
    static boolean cinematicPaused;
    static boolean cinematicInputEnabled;
    static int letterboxHeight;
    static int letterboxTarget;
    static int letterboxSpeed;
    public static boolean hudEnabled;
    public static BitmapWrapper fadeImage;
    public static int fadeStep;
    public static int boxLeft;
    public static int boxTop;
    public static int boxRight;
    public static int boxBottom;
    public static int[] boxColors;
    static int pointerX;
    static int pointerY;
    static int dragStartX;
    static int dragStartY;
    static int dragX;
    static int dragY;
    static int dragTime;
    static int dragDistance;
    static String inputText;
    static String inputHint;
    private static int keyRepeatDelay;
    private static int keyRepeatRate;
    static int buttonWidth;
    static int buttonHeight;
    static int buttonX;
    static int buttonY;
    static Route buttonAnim;
    static int buttonState;
    static boolean buttonHeld;
    static int buttonTimer;
    static final int buttonSize;
    static Route buttonPressAnim;
    static int buttonBarY;
    static int menuTransition;
    private static boolean menuFirstFrame;
    static BitmapWrapper menuBackground;
    static BitmapWrapper menuFrame;
    static BitmapWrapper menuLogo;
    static BitmapWrapper menuArrow;
    static Actor menuActor;
    static Route[] effectAnims;
    static int[] effectX;
    static int[] effectY;
    static int[] effectVx;
    static int[] effectVy;
    static byte[] effectTypes;
    static int[] effectTimers;
    static boolean[] effectActive;
    public static int effectCount;
    static Route impactAnim;
    static Route muzzleAnim;
    static int lastEffect;
    static int[] weaponAmmo;
    static Object weaponPack;
    private static int[] trailPoints;
    static int trailIndex;
    static int pathIndex;
    static int[][] pathStates;
    static int pathX;
    static int pathY;
    static int pathStart;
    static int pathEnd;
    static boolean pathDone;
    static int waveId;
    static int waveTrigger;
    static int waveTimer;
    static int waveKills;
    static int waveSpawned;
    static int waveTotal;
    static Object wavePack;
    static int comboCount;
    static boolean comboActive;
    static boolean comboEnabled;
    static int comboTimer;
    private static int comboDuration;
    static int comboLevel;
    static int[] comboThresholds;
    static short[][][] levelSpawns;
    static short[][][] levelWaypoints;
    static Animation2[] levelSprites;
    static short[][] levelObjects;
    static short[][] levelTriggers;
    static Route[] levelAnims;
    static int bossId;
    static int bossState;
    static int bossPhase;
    static int bossTimer;
    static int bossHealth;
    static int bossTarget;
    static boolean bossActive;
    public static int[] statValues;
    public static boolean[] statUnlocked;
    private static int[][] timingTable;
    static final int[][] scoreRules;
    static final int achievementCount;
    static byte[] achievements;
    static int achievementIndex;
    static int achievementStep;
    private static int[][] rankTable;
    public static int rankId;
    static int bonusX;
    static int bonusY;
    static int bonusType;
    static int bonusTimer;
    static int bonusValue;
    static int bonusFrame;
    static boolean bonusVisible;
    static short[] bonusItems;
    static short bonusId;
    static int bonusTotal;

    static {
        new Vector<>(10);
        actorQueue = new Vector<>(10);
        renderList = new Vector<>(20);
        spawnQueue = new Vector<>(10);
        removeQueue = new Vector<>(10);
        eventQueue = new Vector<>(10);
        new Vector<>(10);
        layerCount = 4;
        // These indices start at -1, meaning nothing is selected, hovered or pressed yet.
        selectedIndex = -1;
        hoveredIndex = -1;
        popupSelection = -1;
        pressedIndex = -1;
        selectionTimer = 0;
        targetX = -1;
        targetY = -1;
        targetTimer = 0;
        targetType = -1;
        entitiesType21 = new Vector<>(5);
        sparkList = new Vector<>(5);
        smokeList = new Vector<>(5);
        bloodList = new Vector<>(5);
        debrisList = new Vector<>(5);
        shellList = new Vector<>(5);
        textList = new Vector<>(5);
        scoreList = new Vector<>(5);
        hitList = new Vector<>(5);
        soundList = new Vector<>(5);
        triggerList = new Vector<>(5);
        timerList = new Vector<>(5);
        messageList = new Vector<>(5);
        needsRefresh = true;
        weaponEffects = new Object[4];
        effectQueue = new Vector<>(5);
        spawnTimer = 0;
        spawnIndex = 0;
        spawnPaused = false;
        spawnDone = false;
        spawnForced = false;
        spawnCount = 0;
        spawnEnabled = true;
        // Weapon ids and clips hold 4 slots each, the same size as weaponAmmo and weaponEffects.
        weaponIds = new int[4];
        weaponClips = new int[4];
        // All weapon slots start at -1, the same value resetGame restores for the four named
        // slots.
        selectedWeapon = -1;
        previousWeapon = -1;
        pendingWeapon = -1;
        primaryWeapon = -1;
        secondaryWeapon = -1;
        specialWeapon = -1;
        meleeWeapon = -1;
        weaponReady = true;
        fireTimer = 0;
        fireCount = 0;
        fireRate = 1;
        fireAnim = null;
        fireImage = null;
        reloadAnim = null;
        hitActor = -1;
        hitZone = -1;
        hitTimer = 0;
        difficultyLevel = 0;
        soundEnabled = true;
        vibrationEnabled = true;
        soundTimer = 0;
        pendingResume = false;
        pendingMessage = null;
        firstLaunch = true;
        // 154 bytes covers every offset resetGame writes, the highest being 151.
        primaryData = new byte[154];
        saveDirty = true;
        saveSlot = -1;
        saveSize = 0;
        loadStep = 0;
        wrapEnabled = true;
        wrapWidth = 0;
        wrapLines = 0;
        wrapBreak = -1;
        wrapOffset = 0;
        textPack = null;
        sentenceMarks = new char[]{'.', '!', '?', ',', ':'};
        char[] cs = {'\uff1a', '\uff0c', '\u3002', '\uff1b', '\uff1f', '\uff01', '\uff09', '\u3001', '\uff1f', '\u201d'};
        char[] cs1 = {':', ',', '.', ';', '?', '!', ')'};
        lineSpacing = 2;
        charWidths = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 4, 2, 2, 2, 2, 3, 5, 2, 2, 2, 2, 4, 3, 3, 5, 2,
                3, 2, 3, 3, 2, 2, 3, 3, 3, 5, 4, 3, 4};
        int baseValue = GameConfig.baseValue;
        progressMax = 100;
        gradientColors = new int[240];
        gradientIndex = 0;
        // -16777216 is 0xFF000000.
        fadeColor = -16777216;
        fading = false;
        fadeTimer = 0;
        fadeIn = false;
        fadeSpeed = 4;
        fadeAlpha = 0;
        flashActive = false;
        flashWhite = false;
        // The particle arrays hold 30 slots, while particleLimit starts at 20.
        particleX = new int[30];
        particleY = new int[30];
        particleTypes = new byte[30];
        particleLife = new byte[30];
        particlesActive = false;
        particleLimit = 20;
        particleCount = 0;
        touchedButton = -1;
        releasedButton = -1;
        heldButton = -1;
        lastButton = -1;
        focusButton = -1;
        vibrationDurations = new int[]{4000, 2000};
        hudFlashTimer = 0;
        hudFlashColor = 0;
        hudIcon = -1;
        hudIconFrame = 19;
        hudValue = 0;
        hudSlots = new int[24];
        hudSlotCount = 4;
        hudMode = 0;
        hudOffsetX = 0;
        hudOffsetY = 0;
        debugMenuEnabled = true;
        debugKeySequences = new int[][]{{16, 7, 15, 13, 9}};
        debugOptionNames = new String[]{"Show me the Monkey", "Invincible", "Ghost Mode", "Show Phy Map", "Unlock Weapons",
                "Save Checkpoint", "Show BasicActor Info", "Game Over", "Goto Final Mission", "Draw FPS",
                "Show Time Expense", "Time Reset", "IGP END"};
        // There is one value per entry in debugOptionNames, and both have 13 entries.
        debugOptionValues = new int[13];
        debugSelection = 0;
        profileLabels = new String[]{"U_DRAW: ", "P_ACTORS: ", "P_STATIC: ", "P_OTHER: ", "U_OTHER: ", "U_AI: ", "U_LIST: ",
                "U_SOUND: "};
        // Start times and durations are sized to match the 8 profileLabels.
        profileStartTimes = new long[8];
        profileDurations = new long[8];
        int[] is = {2644, 1451, 1559, 373};
        // 20480 bytes is 20 KiB.
        scratchBuffer = new byte[20480];
        cinematicCount = -1;
        cinematicPaused = false;
        cinematicInputEnabled = true;
        letterboxHeight = 0;
        letterboxTarget = 0;
        letterboxSpeed = 0;
        hudEnabled = true;
        fadeImage = null;
        fadeStep = 1;
        // The default box spans 110 by 120 pixels, that is 150 - 40 by 180 - 60.
        boxLeft = 40;
        boxTop = 60;
        boxRight = 150;
        boxBottom = 180;
        boxColors = new int[4];
        pointerX = -1;
        pointerY = -1;
        dragStartX = 0;
        dragStartY = 0;
        dragX = 0;
        dragY = 0;
        dragTime = 0;
        dragDistance = 0;
        inputText = "";
        inputHint = "";
        keyRepeatDelay = 16;
        keyRepeatRate = 32;
        buttonWidth = 60;
        buttonHeight = 18;
        buttonX = 0;
        buttonY = 0;
        buttonAnim = null;
        buttonState = 0;
        buttonHeld = false;
        buttonTimer = 0;
        // buttonSize is static final, so it must be assigned exactly once, here.
        buttonSize = 64;
        buttonPressAnim = null;
        buttonBarY = 190;
        menuTransition = 0;
        menuFirstFrame = true;
        menuBackground = null;
        menuFrame = null;
        menuLogo = null;
        menuArrow = null;
        menuActor = null;
        // The effect arrays are parallel and all hold 15 slots, so an index valid in one is valid
        // in all.
        effectAnims = new Route[15];
        effectX = new int[15];
        effectY = new int[15];
        effectVx = new int[15];
        effectVy = new int[15];
        effectTypes = new byte[15];
        effectTimers = new int[15];
        effectActive = new boolean[15];
        effectCount = 0;
        impactAnim = null;
        muzzleAnim = null;
        lastEffect = -1;
        weaponAmmo = new int[4];
        weaponPack = null;
        trailPoints = new int[]{15, 150, 15, 180, 30, 220, 70, 270, 95, 255, 120, 250, 140, 240, 120, 278, 135, 196, 115, 140};
        trailIndex = -1;
        int[] is1 = {0, 1, 2};
        int[] is2 = {10, 20, 30};
        pathIndex = -1;
        pathStates = new int[][]{{0, 0, 0, -1}, {0, 0, 0, -1}};
        pathX = 0;
        pathY = 0;
        pathStart = -1;
        pathEnd = -1;
        pathDone = false;
        waveId = -1;
        waveTrigger = -1;
        waveTimer = 0;
        waveKills = 0;
        waveSpawned = 0;
        waveTotal = 0;
        wavePack = null;
        comboCount = 0;
        comboActive = false;
        comboEnabled = true;
        comboTimer = 0;
        comboDuration = 240;
        comboLevel = 0;
        // The thresholds rise strictly: 1, 3, 6, 9, 12.
        comboThresholds = new int[]{1, 3, 6, 9, 12};
        levelSpawns = null;
        levelWaypoints = null;
        levelSprites = null;
        levelObjects = null;
        levelTriggers = null;
        levelAnims = null;
        bossId = -1;
        bossState = -1;
        bossPhase = -1;
        bossTimer = -1;
        bossHealth = -1;
        bossTarget = -1;
        bossActive = false;
        statValues = new int[20];
        statUnlocked = new boolean[20];
        // The first entry of each row equals its row index, 0 to 11, and rows carry different
        // numbers of values after it.
        timingTable = new int[][]{{0}, {1}, {2, 1000, 500, 1500, 4000}, {3, 2000, 1500, 3500, 5500},
                {4, 3000, 2000, 3500, 4500}, {5, 1000, 1000, 3000, 4500}, {6, 20000}, {7, 700}, {8, 800}, {9, 200},
                {10, 400}, {11, 500}};
        scoreRules = new int[][]{{2, 25, 25, 0, 0, 10, 15}, {3, 25, 25, 2, 3, 10, 20}, {4, 10, 10, 0, 0, 5, 5},
                {5, 15, 15, 0, 0, 5, 10}};
        // This matches the length of achievements and the 16 bytes resetGame clears from offset
        // 18.
        achievementCount = 16;
        achievements = new byte[16];
        achievementIndex = 0;
        achievementStep = 1;
        // The first entry of each row equals its row index, and the middle values rise: 800, 1000,
        // 1500.
        rankTable = new int[][]{{0, 800, 1}, {1, 1000, 2}, {2, 1500, 3}};
        rankId = -1;
        bonusX = 0;
        bonusY = 0;
        bonusType = 0;
        bonusTimer = 0;
        bonusValue = 0;
        bonusFrame = 0;
        bonusVisible = false;
        bonusItems = new short[4];
        bonusId = 0;
        bonusTotal = 0;
    }

    public World(Object owner, Object display) {
        super(owner, display);
        // This is set only after the superclass constructor returns, so it stays false if that
        // constructor throws.
        instanceCreated = true;
    }

    // Text in language 14 is wrapped to 100 pixels and lifted when it spans more than one line.
    private static void drawText(int fontIndex, int textId, int x, int y, int anchor) {
        // Only language 14 goes through wrapping. Every other language draws the string as a
        // single call at y.
        if (languageId == 14) {
            String s = getString(textId);
            // lines[0] holds the line count, which is also the count passed to drawPage.
            short[] lines = wrapText(fonts[fontIndex], s, 100);
            // Example: a string wrapped to 2 lines at y = 120 is drawn from y = 115, while a
            // single line stays at 120.
            int drawY = lines[0] > 1 ? y - 5 : y;
            fonts[fontIndex].drawPage(GLLib.graphics, s, lines, x, drawY, 0, lines[0], anchor);
        } else {
            drawText(fontIndex, getString(textId), x, y, anchor);
        }
    }

    private static void toggleObject(int objectId, boolean z) {
        // An id with no match gives a negative index and the call is ignored.
        int index = findObjectIndex(objectId);
        if (index >= 0) {
            // The flag passed is 8192, which is bit 13.
            setObjectFlag(index, 8192, z);
        }
    }

    public static void playMusic(int musicId, boolean loop) {
        // A musicId of -1 plays nothing and leaves currentMusic at its last value.
        if (musicId != -1) {
            playSound(0, musicId, loop);
            currentMusic = musicId;
        }
    }

    public static void loadSequence(int cinematicId, boolean z) {
        // This is cleared before the lookup, so an unknown id still leaves cinematicResumed false.
        cinematicResumed = false;
        short[] ids = cinemticSpecialKeys;
        int index = -1;
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == cinematicId) {
                index = i;
                break;
            }
        }
        // An id not found in cinemticSpecialKeys does nothing more, and a cinematic already
        // running keeps running.
        if (index >= 0) {
            // A cinematic still running is advanced and stopped first.
            if (!isStageActive()) {
                // The running cinematic gets one more frame before it is stopped.
                sequenceStep++;
                finishSequence();
            }
            cinematicCount = index;
            // Per-track state is reallocated to this cinematic's track count, so arrays from the
            // previous cinematic are never reused.
            sequenceStep = 0;
            int length = trackDataArr[cinematicCount].length;
            motionDx = new int[length];
            motionDy = new int[length];
            trackActive = new boolean[length];
            for (int i = 0; i < length; i++) {
                short[] track = trackDataArr[cinematicCount][i];
                // A track starts active only if track[0] is nonzero and bit 0 of track[1] is set.
                // A track with track[0] of 0 never starts active, whatever its flags.
                trackActive[i] = track[0] != 0 && (track[1] & 1) != 0;
                if (track[0] == 1) {
                    // A track with track[0] of 1 switches the camera to mode 3.
                    cameraMode = 3;
                } else if (track[0] == 2) {
                    // A track with track[0] of 2 needs a non-null actor in entityGrid at the
                    // same index, or setState throws a NullPointerException.
                    ((Actor) entityGrid[cinematicCount][i]).setState(12);
                }
            }
            // Skipping needs both the caller's flag and a cinematic type above 1, so types 0 and 1
            // can never be skipped.
            cinematicSkippable = z && cinematicTypes[cinematicCount] > 1;
            if (cinematicSkippable) {
                setCinematicMode(1);
            }
            // pendingResume is consumed here, so it carries over into only one started cinematic.
            if (pendingResume) {
                pendingResume = false;
                cinematicResumed = true;
            }
        }
    }

    private static void showPopup(int textId, boolean z) {
        popupTextId = textId;
        // The dialog is opened before popupSelection is reset to GameConfig.POPUP_DEFAULT.
        openDialog(0, popupTextId, 160, 160, false);
        popupSelection = GameConfig.POPUP_DEFAULT;
        // z picks animation 0, otherwise animation 1.
        if (z) {
            popupAnim.setAnim(0, 1, true);
        } else {
            popupAnim.setAnim(1, 1, true);
        }
        popupAnim.setPosition(120, 172);
        // The global animation mode is set after the popup animation is placed at 120, 172.
        Route.setGlobalMode(0);
        // Music 5 is played without looping and becomes currentMusic, replacing whatever id was
        // recorded there.
        playMusic(5, false);
    }

    // Resets the saved progress; a full reset also clears level, money, stats and achievements.
    private static void resetGame(boolean full) {
        // Bytes 3 and 4 are set to 1 on every reset, full or partial.
        primaryData[3] = 1;
        primaryData[4] = 1;
        // A partial reset keeps level, progress, money, kill and bonus counts and achievements. It
        // still clears the checkpoint, difficulty, weapon slots, loadout and inventory below.
        if (full) {
            primaryData[7] = 1;
            currentLevel = 1;
            primaryData[9] = 0;
            levelProgress = 0;
            primaryData[14] = 0;
            GameScene.money = 0;
            primaryData[38] = 0;
            killCount = 0;
            primaryData[42] = 0;
            bonusCount = 0;
            // Achievement bytes start at offset 18, one per achievement. With 16 entries they fill
            // offsets 18 to 33, so the array length has to stay in step with this save layout.
            for (int i = 0; i < achievements.length; i++) {
                primaryData[i + 18] = 0;
                achievements[i] = 0;
            }
        }
        needsRefresh = true;
        primaryData[8] = 1;
        primaryData[11] = -1;
        checkpointIndex = -1;
        difficultyLevel = 0;
        primaryData[10] = 1;
        checkpointId = 0;
        primaryWeapon = -1;
        secondaryWeapon = -1;
        specialWeapon = -1;
        meleeWeapon = -1;
        // refreshStatus runs after the fields above are reset but before the save writes below, so
        // it sees the reset values.
        refreshStatus(false);
        writeByteRecord(13, (byte) difficultyLevel);
        // Bytes 46 to 53, eight in all, are zeroed one at a time.
        for (int i = 0; i < 8; i++) {
            writeByteRecord(i + 46, (byte) 0);
        }
        // The writes that follow use fixed offsets 56, 100, 102, 140, 142 and 151 inside the
        // 154-byte saveData. Moving any of them changes the save layout.
        writeRecord(56, new short[22]);
        // The loadout comes from DataPack.initialValue(0) and is written at offset 100, so the
        // profile and the save start from the same value.
        GameScene.lives = World.initialValue(0);
        writeShortRecord(100, (short) GameScene.lives);
        // A fresh 9 by 2 inventory replaces the old one before it is saved at offset 102.
        GameScene.savedWeaponAmmo = new short[9][2];
        writeRecord(102, GameScene.savedWeaponAmmo);
        writeShortRecord(140, (short) 0);
        writeByteRecord(142, (byte) 0);
        // These run on every reset, partial or full, and write 0 at offsets 14, 38 and 42, where a
        // full reset has also set single bytes above.
        writeIntRecord(14, 0);
        writeIntRecord(38, 0);
        writeIntRecord(42, 0);
        // Offset 151 gets -1 rather than 0.
        writeShortRecord(151, (short) -1);
    }

    static Actor bulletTemplate;
    static Unit cameraEntity;
    static short[] itemFlags;
    static int layoutWidth;
    static int visibleCount;
    static Route leftButton;
    static Route rightButton;
    static int lastStage;
    static int versionNumber;
    static Stream dataStream2;
    public static int actionMode;
    public static int actionStep;
    static int patternIndex;
    static int activeFontIndex;
    static int itemCount2;
    static int[] itemBits;
    static int slideOffset;
    static boolean fadeOutActive;
    static boolean fadeInActive;
    public static boolean flagA;
    public static boolean flagB;
    static Stream secondaryReader;
    static int fireLock;
    public static Entity[] altEntryTable;
    public static int altEntryCount;
    public static Entity[] effectList;
    public static Unit[] bodyAlts;
    public static int entryListCount;
    static int difficulty;
    static int currentMode;
    static int[] pointBuffer = new int[2];
    static int[] boundsBuffer = new int[4];
    static boolean hasMission;
    static boolean endSequenceDone;
    static int pendingFocusId;
    static int focusId;
    static int lastFocusId;
    static int unlockD;
    static int itemCount;
    public static boolean isRunning;
    static byte[] primaryData;
    static boolean loadFailed;
    public static int languageIndex;
    static int scoreValue;
    static int transitionColor;
    static boolean exitFlag;
    static byte[] secondaryData;
    public static int[] allowedIds = new int[4];
    static Animation2 fontCache[];

    // Record 1 holds the main save data; record currentLevel + 2 holds the per-level data.
    private static void loadRecords(boolean secondaryOnly) {
        if (dataStream2 == null) {
            dataStream2 = new Stream(primaryData);
        }
        if (secondaryReader == null) {
            secondaryReader = new Stream(secondaryData);
        }
        try {
            Archive rd = Archive.open("WWG", true);
            if (rd.getNumRecords() > 0) {
                new StringBuffer("rd.getNumRecords() =========: ").append(rd.getNumRecords());
                loadFailed = false;
                if (secondaryOnly) {
                    rd.getRecord(currentLevel + 2, secondaryData, 0);
                } else {
                    rd.getRecord(1, primaryData, 0);
                    loadFailed = false;
                }
            } else {
                new StringBuffer("rd.getNumRecords() =========: ").append(rd.getNumRecords());
                resetGame(true);
                rd.addRecord(primaryData, 0, primaryData.length);
            }
            Archive.closeAll();
            // The fields are parsed from primaryData after the store is closed. On a fresh store
            // they come from the reset defaults. With secondaryOnly, none of these globals change.
            if (!secondaryOnly) {
                versionNumber = readByteAt(2);
                difficulty = readByteAt(7);
                currentMode = readByteAt(9);
                currentLevel = readByteAt(11);
                itemCount = readByteAt(13);
                languageIndex = readByteAt(153);
                lastStage = readByteAt(12);
                hasMission = readByteAt(8) == 1;
                pendingFocusId = readShortAt(143);
                focusId = readShortAt(145);
                lastFocusId = readShortAt(147);
                unlockD = readShortAt(149);
                // lastFocusId, then focusId, overrides the stored level. A value of -1 means
                // unset.
                if (lastFocusId != -1) {
                    currentLevel = lastFocusId;
                } else if (focusId != -1) {
                    currentLevel = focusId;
                }
            }
        } catch (Exception e) {
            // Any failure while reading falls back to a full reset, and loadFailed stays set for
            // callers.
            loadFailed = true;
            resetGame(true);
        }
    }

    public static Vector findEntitiesIn(int[] area) {
        Vector result = new Vector(10);
        for (int i = 0; i < altEntryCount; i++) {
            if (contains(altEntryTable[i].posX, altEntryTable[i].posY, area)) result.addElement(altEntryTable[i]);
        }
        return result;
    }

    // Letterbox bars slide in (10), stay (11) and slide out (12).
    private static void drawTransition(CanvasPainter g) {
        if (needsRefresh) {
            useColor(0x66AABBAA);
            tileRegion(g, 0, 0, 240, 320);
        }
        // scoreValue drives the letterbox state here: 0 idle, 10 sliding in, 11 held, 12 sliding
        // out.
        switch (scoreValue) {
            case 0:
                slideOffset = 0;
                break;
            case 10:
                // At 4 per frame, the bar reaches its full 20 pixels in 5 frames.
                slideOffset += 4;
                if (slideOffset >= 20) {
                    slideOffset = 20;
                    scoreValue = 11;
                    if (14 != fireLock) {
                        setPendingState(-2, 5);
                    } else {
                        setPendingState(-2, -1);
                    }
                }
                break;
            case 11:
                if (slideOffset >= 20) {
                    if (14 == fireLock) {
                        setPendingState(-2, -1);
                    } else {
                        setPendingState(-2, 5);
                    }
                }
                break;
            case 12:
                slideOffset -= 4;
                if (slideOffset <= 0) {
                    slideOffset = 0;
                    scoreValue = 0;
                    setPendingState(-2, -1);
                }
                break;
        }
        switch (scoreValue) {
            case 10:
            case 12:
                g.setColor(transitionColor);
                g.fillRect(0, 320 - slideOffset, 240, slideOffset);
                break;
            case 11:
                setClipRectCurrent(0, 0, 240, 320);
                graphics.setColor(0);
                drawRectCurrent(0, 0, 240, 14);
                drawRectCurrent(0, 300, 240, 20);
                tileSprites[1][18].setFrame(0);
                int skipw = tileSprites[1][18].getFrameWidth(0);
                // Integer division: a strip at the right edge stays bare when the frame width does
                // not divide 240. A width of 32 gives 7 tiles covering 224.
                int num = 240 / skipw;
                for (int i = 0; i < num; i++) {
                    tileSprites[1][18].paintFrame(graphics, 0, i * skipw, 14, 2);
                    tileSprites[1][18].paintFrame(graphics, 0, i * skipw, 300, 0);
                }
                break;
        }
        // The fade is drawn last, so it covers the bars.
        drawFadeOut(g);
    }

    /**
     * The offsets here (shorts at 143 to 149, byte at 153) must match the ones loadRecords reads.
     * With save true, only record 1 is written.
     */
    private static void applySettings(boolean save) {
        sendMessage(143, (short)pendingFocusId);
        sendMessage(145, (short)focusId);
        sendMessage(147, (short)lastFocusId);
        sendMessage(149, (short)unlockD);
        writeByteRecord(153, (byte)languageIndex);
        if (save) saveRecords(true);
    }

    private static void drawFadeOut(CanvasPainter g) {
        if (fadeOutActive) {
            // Alpha goes in the top byte. fadeColor must carry only RGB bits, or they mix into the
            // alpha.
            useColor((fadeAlpha << 24) | fadeColor);
            tileRegion(g, 0, 0, 240, 320);
            // The fade-out ends and clears itself when alpha falls to 0.
            fadeAlpha -= FADE_ALPHA_STEP;
            if (fadeAlpha <= 0) {
                fadeAlpha = 0;
                fadeOutActive = false;
            }
        }
    }

    /**
     * Record 1 is always rewritten. Without force, the store is first padded with copies of
     * primaryData until it has level + 2 records. For example, 1 record at level 3 appends 4. Only
     * then is secondaryData written up to the reader's cursor. Any exception is dropped with no
     * flag set.
     */
    private static void saveRecords(boolean force) {
        try {
            Archive rd = Archive.open("WWG", true);
            int i = rd.getNumRecords();
            int level = currentLevel;
            rd.setRecord(1, primaryData, 0, primaryData.length);
            if (!force) {
                for (int j = i; j < level + 2; ++j) {
                    rd.addRecord(primaryData, 0, primaryData.length);
                }
                rd.setRecord(level + 2, secondaryData, 0, secondaryReader.cursor);
            }
            Archive.closeAll();
        } catch (Exception e) {
        }
    }

    static boolean isInPlayerBox(int[] bounds) {
        return intersects(bounds, allowedIds);
    }

    private static void drawFadeIn(CanvasPainter g) {
        if (fadeInActive) {
            useColor((fadeAlpha << 24) | fadeColor);
            tileRegion(g, 0, 0, 240, 320);
            // The fade-in ends at 255, and exitFlag is consumed once to mark the end sequence
            // done.
            if ((fadeAlpha += FADE_ALPHA_STEP)>= 255) {
                fadeAlpha = 255;
                fadeInActive = false;
                if (exitFlag) {
                    endSequenceDone = true;
                    exitFlag = false;
                }
            }
        }
    }

    private static void startNewGame(boolean permadeath) {
        // The state is reset before saving, so both records are written with the fresh defaults.
        resetGame(true);
        resetPlayState();
        saveRecords(false);
    }

    private static void drawGrayscale(CanvasPainter g) {
        // Nothing is drawn while lastFrame and frameCounter are both 0.
        boolean needGetRgb = lastFrame != 0 || frameCounter != 0;
        if (needGetRgb) {
            int i;
            int c;
            // A full 240 by 320 buffer (76800 ints) is allocated on every call.
            int rgb[] = new int[240 * 320];
            drawPixels(imageBuffer, rgb, 0, 240, 0, 0, 240, 320);
            for (i = 0; i < rgb.length; i++) {
                c = rgb[i];
                // Luma from 30% red, 59% green and 11% blue
                c = ((((c >> 16) & 255) * 30) + (((c >> 8) & 255) * 59) + ((c & 255) * 11) + 50) / 100;
                c &= 255;
                // The source alpha is kept. Only the colour channels become gray.
                rgb[i] = (rgb[i] & 0xFF000000) | (c << 16) | (c << 8) | (c << 0);
            }
            g.drawRgb(rgb, 0, 240, 0, 0, 240, 320, false);
        }
    }

    private static void applyAudioFlags(boolean isOff2) {
        // Both flags always take the same value. They are stored at bytes 1 and 0 of the record.
        flagB = isOff2;
        flagA = isOff2;
        writeByteRecord(1, (byte)(flagA ? 1 : 0));
        writeByteRecord(0, (byte)(flagB ? 1 : 0));
        // Turning the flags off silences channel 0 for flagB and channels 1 to 3 for flagA.
        if (!flagB) {
            Route.disableChannel(0);
        }
        if (!flagA) {
            Route.disableChannel(1);
            Route.disableChannel(2);
            Route.disableChannel(3);
        }
    }

    private static void clearScreen(CanvasPainter g) {
        // Only sets the clip and draws nothing.
        g.setClipRegion(0, 0, 240, 320);
    }

    private static void tickEffects(boolean checkBounds) {
        for (int i = effectCount - 1; i >= 0; i--) {
            Entity e = effectList[i];
            // Entities carrying flag 0x4000 are deactivated only if their type is listed or they
            // are an EnemyUnit. Either way they skip the bounds check.
            if (e.hasFlags(0x4000)) {
                boolean kill = false;
                switch (e.type) {
                    case 5:
                    case 8:
                    case 11:
                    case 23:
                    case 24:
                    case 26:
                    case 27:
                    case 32:
                    case 33:
                    case 37:
                    case 101:
                    case 1001:
                        kill = true;
                        break;
                    default:
                        kill = (e instanceof EnemyUnit);
                        break;
                }
                if (kill) {
                    effectList[i].deactivate(true);
                }
                continue;
            }
            // Only type 5 entries are checked against allowedIds, and only when checkBounds is
            // set.
            if (checkBounds && effectList[i].type == 5) {
                if (intersects(((Unit) effectList[i]).bounds, allowedIds)) {
                    applyEffect(effectList[i], 8, true);
                }
            }
        }
    }

    private static int computeCellIndex(Route node) {
        return cellIndexOf(node.posX, node.posY);
    }

    private static int insertSorted(Entity[] src, int n, Entity e) {
        // Removes e when it is present among the first n entries and returns the new count.
        // Otherwise n comes back unchanged.
        int r = indexOfEntity(src, n, e);
        return (r != -1) ? removeAt(src, n, r) : n;
    }

    private static Entity createEntity(int type, int num, int x, int y, short[] param, boolean defaultCtor) {
        Entity e;
        switch (type) {
            case 1:
            case 8:
            case 29:
            case 36:
                e = new Actor();
                break;
            case 2:
                e = new GameScene();
                break;
            case 3:
            case 9:
            case 18:
            case 20:
            case 34:
                e = new EnemyUnit();
                break;
            case 4:
            case 14:
            case 25:
                e = new SpawnManager();
                break;
            case 5:
            case 7:
            case 10:
            case 11:
            case 12:
            case 13:
            case 16:
            case 19:
            case 21:
            case 22:
            case 23:
            case 24:
            case 26:
            case 27:
            case 28:
            case 30:
            case 31:
            case 32:
            case 33:
            case 35:
            case 37:
            case 38:
            case 100:
            case 101:
            case 102:
            case 104:
            case 1001:
                // tickEffects casts type 5, spawnProjectile casts 1001 and spawnHomingShot casts
                // 101 to Unit. They rely on this mapping.
                e = new Unit();
                break;
            case 50:
                e = new Mission();
                break;
            default:
                e = new Entity();
                break;
        }
        e.type = type;
        e.key = num;
        // Positions are kept in fixed point with 8 fraction bits. For example, x 12 becomes 3072.
        e.posX = x << 8;
        e.posY = y << 8;
        e.attributes = param;
        e.flags = 0;
        // The low two bits of attributes[0] seed the flags, and some attribute indices switch on
        // further flag bits. With null param, the flags stay 0.
        if (param != null) {
            e.flags = e.attributes[0] & 3;
            if (e.hasAttribute(3)) {
                e.setFlags(8);
            }
            if (e.hasAttribute(13)) {
                e.setFlags(8192);
            }
            if (e.hasAttribute(11)) {
                e.setFlags(2097152);
            }
            if (e.hasAttribute(6)) {
                e.setFlags(134217728);
            }
            if (e.hasAttribute(9)) {
                e.setFlags(128);
            }
            if (e.hasAttribute(2)) {
                e.setFlags(4);
            }
            if (e.isFree()) {
                e.setFlags(32);
            }
        }
        return e;
    }

    public static Entity cloneEntity(Entity e) {
        if (e == null) return null;
        // The attributes are copied, so changes to the clone's array leave the source unaltered. A
        // null source gives null.
        short[] param = new short[e.attributes.length];
        System.arraycopy(e.attributes, 0, param, 0, param.length);
        Entity clone = spawnEntity(e.type, 0, 0, param);
        return clone;
    }

    /**
     * Stream layout: a type byte, then packed 2-byte id, x and y, then a count byte and that many
     * shorts. A count of 0 leaves param null.
     */
    private static Entity readEntity(Stream is) {
        int type = is.read();
        short id = (short) is.readPacked(2);
        short x = (short) is.readPacked(2);
        short y = (short) is.readPacked(2);
        short[] param = null;
        int paramCount = is.read();
        new StringBuffer("type=").append(type).append(", id=").append(id).append(", paramCount=").append(paramCount);
        if (paramCount > 0) {
            param = new short[paramCount];
            for (int i = 0; i < param.length; i++) {
                param[i] = is.readShort();
            }
        }
        return createEntity(type, id, x, y, param, false);
    }

    /**
     * Keeps the candidate with mode bit 0 in attributes[2] that lies outside isInBounds and that
     * ref.isFarther prefers. A null or empty vector gives null.
     */
    public static Entity findBestTarget(Vector v, int game, Unit ref) {
        Entity result = null;
        if (v != null) {
            for (int i = 0; i < v.size(); i++) {
                Entity e = (Entity) v.elementAt(i);
                if (
                        Entity.hasBits(e.attributes[2], EnemyUnit.modeBit(0))
                                && !isInBounds(e.posX, e.posY) && ((result == null) || ref.isFarther(e, result))
                ) result = e;
            }
        }
        return result;
    }

    /**
     * src must be sorted by ascending key over its first n entries. With n of 0 the search returns
     * null.
     */
    static Entity findEntityByKey(Entity[] src, int n, int key) {
        return binarySearchEntity(src, 0, n - 1, key);
    }

    // Starts probing at the right end and narrows the range until the midpoint stops moving.
    private static Entity binarySearchEntity(Entity[] src, int left, int right, int key) {
        int mid = right;
        while (left <= right) {
            int k = src[mid].key;
            if (k > key) right = mid;
            else if (k < key) left = mid;
            else return src[mid];
            int next = (left + right) / 2;
            if (mid == next) break;
            mid = next;
        }
        return null;
    }

    public static Actor spawnHitEffect(Actor obj) {
        Actor a = (Actor) cloneEntity(bulletTemplate);
        a.reset();
        a.applyFrame((obj instanceof EnemyUnit) ? 2 : 37, -1, false);
        a.setPosition(obj.posX, obj.posY - 10);
        a.setFlags(Integer.MIN_VALUE);
        return a;
    }

    public static Unit spawnProjectile(int type, int x, int y, int z, int minrange, int maxrange, Object owner) {
        short[] param = new short[7];
        param[4] = (short) type;
        // Only type 1 fills the z and range slots. Other types leave them 0.
        if (type == 1) {
            param[1] = (short) z;
            param[2] = (short) minrange;
            param[3] = (short) maxrange;
        }
        // Fixed-point x and y are turned back into whole units here. For example, 3072 becomes 12.
        Unit projectile = (Unit) spawnEntity(1001, x >> 8, y >> 8, param);
        projectile.owner = (Entity) owner;
        return projectile;
    }

    public static Unit spawnSimple(int type, int x, int y, int lifetime, int damage, Object owner) {
        return spawnProjectile(1, x, y, 1, lifetime, damage, owner);
    }

    public static Unit attachEntity(EnemyUnit enemy, int type) {
        // A type of -1 means no addon.
        if (type == -1) return null;
        Unit addon = getSpriteByIndex(type);
        if (addon != null) {
            addon.attachTo(enemy);
            // Addons on a GameScene get attributes[8] cleared.
            if (enemy instanceof GameScene) {
                addon.attributes[8] = 0;
            }
        }
        return addon;
    }

    public static Unit spawnAttached(Actor obj, int type) {
        Unit u = (Unit) cloneEntity(findEntityByType(33, type));
        u.setPosition(obj.posX, obj.posY + 1);
        // The addon shares the owner's layer and sits one unit lower.
        u.layer = obj.layer;
        return u;
    }

    public static Unit spawnTrailOf(Unit unit) {
        Unit u = (Unit) cloneEntity(cameraEntity);
        u.setPosition(unit.posX, unit.posY - 5);
        u.setFlags(Integer.MIN_VALUE);
        return u;
    }

    public static Unit spawnHomingShot(Unit ref, int targetX, int targetY, Unit owner) {
        short[] param = new short[6];
        param[1] = ref.attributes[11];
        int lifetime;
        // Damage is drawn between attributes[2] and [3]. Failing the attributes[9] percent roll
        // gives code 2. Passing it and then the attributes[10] roll gives code 1 and scales damage
        // by attributes[12] percent (40 at 150 gives 60). Passing only the first roll gives code
        // 0.
        param[2] = (short) GLLib.randomInRange(ref.attributes[2], ref.attributes[3]);
        int shootPercent = GLLib.randomInRange(0, 100);
        if (shootPercent < ref.attributes[9]) {
            shootPercent = GLLib.randomInRange(0, 100);
            if (shootPercent < ref.attributes[10]) {
                lifetime = 1;
                param[2] = (short) ((param[2] * ref.attributes[12]) / 100);
            }
            else lifetime = 0;
        }
        else lifetime = 2;
        param[5] = (short) lifetime;
        Unit bullet = (Unit) spawnEntity(101, ref.posX >> 8, ref.posY >> 8, param);
        bullet.owner = owner;
        bullet.targetX = targetX << 8;
        bullet.targetY = targetY << 8;
        bullet.setAnchor(bullet.targetX, bullet.targetY);
        // The start point is kept in whole units in attributes[3] and [4]. The crossing test
        // shifts it back into 8-bit fixed point.
        bullet.attributes[3] = (short) (bullet.posX >> 8);
        bullet.attributes[4] = (short) (bullet.posY >> 8);
        bullet.setMode(1);
        bullet.moveSpeed = (bullet.attributes[1] << 8);
        if (owner != null && bullet.owner != null && bullet.owner instanceof EnemyUnit) {
            EnemyUnit o = (EnemyUnit) bullet.owner;
            if (o.isReady()) {
                int startX = bullet.attributes[3] << 8;
                int startY = bullet.attributes[4] << 8;
                int playerX = o.posX;
                int playerY = o.posY;
                // When the direct line is free, retarget the shot at a body blocking the line of fire.
                if (!bullet.isBlocked(playerX, playerY, 2, Entity.tempPair, true)) {
                    // When the shot's path to the owner is free, bodies of type 13 within 5120 (20
                    // whole units at 8 fraction bits) of the owner are gathered as possible
                    // blockers. Only bodies with health above 0, or the value -1, take part.
                    Entity[] altEntries = World.bodyAlts;
                    Vector body = new Vector();
                    boundsBuffer[(0)] = boundsBuffer[(2)] = o.posX;
                    boundsBuffer[(1)] = boundsBuffer[(3)] = o.posY;
                    expandRect(boundsBuffer, 5120, 5120);
                    for (int i = 0, n = entryListCount; i < n; i++) {
                        Entity e = altEntries[i];
                        if (e.type == 13 && intersects(boundsBuffer, e.bounds)) body.addElement(e);
                    }
                    if (body.size() > 0) {
                        for (int j = 0; j < body.size(); j++) {
                            Unit bd = (Unit) body.elementAt(j);
                            if (bd != null && (bd.health > 0 || bd.health == -1)) {
                                boolean crossing;
                                int[] rectangle = bd.bounds;

                                // Works on a copy, because the steps below shift the corners
                                // relative to the shot start and must not move the body's own
                                // bounds.
                                int[] tmpBox = {rectangle[(0)], rectangle[(1)], rectangle[(2)], rectangle[(3)]};
                                rectangle = tmpBox;

                                // Quick reject: when both ends of the shot lie past the same side
                                // of the box, the line cannot cross it.
                                if (((startX < rectangle[(0)]) && (playerX < rectangle[(0)])) ||
                                        ((startX > rectangle[(2)]) && (playerX > rectangle[(2)])) ||
                                        ((startY < rectangle[(1)]) && (playerY < rectangle[(1)])) ||
                                        ((startY > rectangle[(3)]) && (playerY > rectangle[(3)]))) {
                                    crossing = false;
                                } else {
                                    rectangle[(0)] -= startX;
                                    rectangle[(1)] -= startY;
                                    rectangle[(2)] -= startX;
                                    rectangle[(3)] -= startY;

                                    int dx = playerX - startX;
                                    int dy = playerY - startY;
                                    // Cross products of the shot line with the four box corners
                                    int cross0 = -rectangle[(1)] * dx + rectangle[(0)] * dy;
                                    int cross1 = -rectangle[(3)] * dx + rectangle[(0)] * dy;
                                    int cross2 = -rectangle[(1)] * dx + rectangle[(2)] * dy;
                                    int cross3 = dx * -rectangle[(3)] + rectangle[(2)] * dy;
                                    // The line misses only if all four corners lie strictly on one
                                    // side of it. A corner exactly on the line (product 0) counts
                                    // as crossing.
                                    crossing = !(((cross0 < 0) && (cross1 < 0) && (cross2 < 0) && (cross3 < 0)) ||
                                            ((cross0 > 0) && (cross1 > 0) && (cross2 > 0) && (cross3 > 0)));
                                }

                                if (crossing) {
                                    bullet.owner = bd;
                                    System.arraycopy(bd.bounds, 0, Entity.tempRect, 0, 4);
                                    // The new target is random within the middle half of the
                                    // body's box. For example, a width of 64 gives quarterW 16, so
                                    // x falls within 16 of the center.
                                    int quarterW = (Entity.tempRect[(2)] - Entity.tempRect[(0)]) >> 2;
                                    int quarterH = (Entity.tempRect[(3)] - Entity.tempRect[(1)]) >> 2;
                                    int centerX = (Entity.tempRect[(2)] + Entity.tempRect[(0)]) >> 1;
                                    bullet.targetX = GLLib.randomInRange((-quarterW), quarterW) + centerX;
                                    bullet.targetY = ((Entity.tempRect[(3)] + Entity.tempRect[(1)]) >> 1)
                                            + GLLib.randomInRange((-quarterH), quarterH);
                                    // The first crossing body in list order takes the shot, and
                                    // the search stops there.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        bullet.parent = ref;
        if (ref.attributes[1] == 3) bullet.setFlags(8);
        return bullet;
    }

    private static void setPattern(int level, int grid, boolean overflow, short[] gridType) {
        activeFontIndex = grid;
        patternIndex = level;

        if (!overflow) {
            // The array is used as given, not copied. The pattern 0 write of 54 into itemFlags[0]
            // therefore changes the shared table for later calls too.
            itemFlags = LevelDataTables.frameGroups[patternIndex];
        } else {
            itemFlags = gridType;
        }
        itemBits = new int[itemFlags.length];
        itemCount2 = itemFlags.length;
        actionMode = 1;
        actionStep = 0;
        isRunning = true;
        selectedIndex = 0;
        switch (patternIndex) {
            case 0:
                // Pattern 0 shows at most 4 items. Longer lists get the scroll buttons below.
                visibleCount = 4 >= itemCount2 ? itemCount2 : 4;
                layoutWidth = 28;
                if(currentLevel>0) itemFlags[0]= 54;
                break;
            case 1:
                layoutWidth = 28;
                visibleCount = itemCount2;
                break;
            case 2:
                layoutWidth = 86;
                visibleCount = itemCount2;
                break;
            case 12:
                visibleCount = itemCount2;
                layoutWidth = 28;
                break;
            case 4:
                layoutWidth = 28;
                visibleCount = itemCount2;
                break;
            case 7:
                layoutWidth = 28;
                visibleCount = itemCount2;
                break;
            case 14:
                layoutWidth = 28;
                visibleCount = itemCount2;
                break;
        }
        if (visibleCount < itemCount2) {
            // The buttons are built once and reused by every later pattern.
            if (leftButton == null) {
                leftButton = new Route(fontCache[1], 0, 0);
                leftButton.setAnim(1, -1);
                rightButton = new Route(fontCache[1], 0, 0);
                rightButton.setAnim(3, -1);
            }
        }
    }
    static Unit pendingTarget;
    static boolean selectionEnabled;
    static Unit actionUnit;
    static int actionQueueSize;
    static int actionIndex;
    static boolean actionInstant;
    public static int pauseTimer;
    public static int delayTimer;
    public static Unit currentLayer;
    private static Unit menuEntityAlt;
    public static int mapWidth;
    public static int mapHeight;
    static int scaleX;
    static int scaleY;
    public static Unit[] bodies;
    public static int bodyCount;
    public static Actor[] hudElements;
    public static int hudCount;
    static GameScene engine;
    static int[] spriteBounds = new int[4];
    static Mission[] playerSlots;
    public static int[] blockedTiles = new int[4];
    public static String currentLevelName;
    private static int[] blankRow = new int[4];
    static boolean showDebug;
    static int[] debugValues;
    public static boolean autoTargeting;
    static Unit keyEntityA;
    static Unit keyEntityB;
    static Unit keyEntityC;
    static Unit keyEntityD;
    static Route[] iconSprites;
    static int[] iconX;
    static int[] iconY;
    static int[] orderTargetX;
    static int[] orderTargetY;
    static byte[] orderTypes;
    static int[] orderIcons;
    static boolean[] orderBlocked;
    static int orderCount;
    static Route cursorSpriteA;
    static Route attackMarker;

    private static void queueMoveOrder(int offset, Unit unit, Mission mission) {
        // At most 15 orders are kept. Further calls are dropped until orderCount goes back below
        // 15.
        if (orderCount >= 0 && orderCount < 15 && unit != null) {
            short orderTarget;
            short orderTypeId;
            if (mission != null) {
                orderTarget = mission.attributes[22];
                orderTypeId = mission.attributes[1];
            } else {
                orderTarget = -1;
                orderTypeId = -1;
            }
            // Type-9 units whose mission type is 0, 1 or 21 are never queued.
            if (orderTypeId != 1 && orderTypeId != 0 && orderTypeId != 21 || !(unit instanceof Unit) || unit.type != 9) {
                // skip a target type that is already queued
                for (int i = 0; i < orderCount; i++) {
                    if (orderTypes[i] == (byte) orderTarget && orderTypeId != 1 && orderTypeId != 0 && orderTypeId != 21) {
                        return;
                    }
                }
                // While a unit is active, only targets 0 and 1 are queued.
                if (hasActiveUnit() && orderTarget != 0 && orderTarget != 1) {
                    return;
                }
                int targetX = unit.posX;
                int targetY = unit.posY;
                orderTargetX[orderCount] = unit.posX;
                orderTargetY[orderCount] = unit.posY;
                orderTypes[orderCount] = (byte) orderTarget;
                // Positions are 8.8 fixed point. 30720 is 120<<8 and 34688 is 135.5<<8, so the
                // line starts from that point of the 240x320 screen.
                int originX = cameraX + 30720;
                int originY = cameraY + 34688;
                int anchorX;
                int anchorY;
                int frame;
                // find the screen edge crossed by the line from the screen centre to the target
                if (GLLib.lineIntersect(originX >> 8, originY >> 8, targetX >> 8, targetY >> 8, (cameraX >> 8) + 10, (cameraY >> 8) + 38, (cameraX >> 8) + 10,
                        (cameraY >> 8) + 320 - 36) == 1) {
                    anchorX = 1;
                    // For a negative camera the shift is applied to the magnitude, so -300 gives
                    // -1 rather than the -2 a plain >>8 gives.
                    anchorY = GLLib.hitY - (cameraY < 0 ? -(-cameraY >> 8) : cameraY >> 8);
                    orderIcons[orderCount] = 6;
                    frame = 3;
                    // Icons that land below y 220 on the left edge are moved to x 70. Those on the
                    // bottom edge left of x 78 are moved to y 225.
                    if (anchorY > 220) {
                        anchorX = 70;
                    }
                } else if (GLLib.lineIntersect(originX >> 8, originY >> 8, targetX >> 8, targetY >> 8, (cameraX >> 8) + 10, (cameraY >> 8) + 320 - 36,
                        (cameraX >> 8) + 240 - 10, (cameraY >> 8) + 320 - 36) == 1) {
                    anchorX = GLLib.hitX - (cameraX < 0 ? -(-cameraX >> 8) : cameraX >> 8);
                    anchorY = GLLib.hitY - (cameraY < 0 ? -(-cameraY >> 8) : cameraY >> 8);
                    frame = 0;
                    orderIcons[orderCount] = 33;
                    if (anchorX < 78) {
                        anchorY = 225;
                    }
                } else if (GLLib.lineIntersect(originX >> 8, originY >> 8, targetX >> 8, targetY >> 8, (cameraX >> 8) + 240 - 10, (cameraY >> 8) + 38,
                        (cameraX >> 8) + 240 - 10, (cameraY >> 8) + 320 - 36) == 1) {
                    anchorX = GLLib.hitX - (cameraX < 0 ? -(-cameraX >> 8) : cameraX >> 8) - 1;
                    anchorY = GLLib.hitY - (cameraY < 0 ? -(-cameraY >> 8) : cameraY >> 8);
                    frame = 2;
                    orderIcons[orderCount] = 10;
                } else if (GLLib.lineIntersect(originX >> 8, originY >> 8, targetX >> 8, targetY >> 8, (cameraX >> 8) + 10, (cameraY >> 8) + 38,
                        (cameraX >> 8) + 240 - 10, (cameraY >> 8) + 38) == 1) {
                    anchorX = GLLib.hitX - (cameraX < 0 ? -(-cameraX >> 8) : cameraX >> 8);
                    anchorY = GLLib.hitY - (cameraY < 0 ? -(-cameraY >> 8) : cameraY >> 8);
                    frame = 1;
                    orderIcons[orderCount] = 17;
                } else {
                    frame = -1;
                    anchorY = 0;
                    anchorX = 0;
                }
                // The frame is offset plus 0, 3, 2 or 1 for the bottom, left, right or top edge.
                // With no edge crossed the slot is still counted but has no icon sprite.
                if (frame >= 0) {
                    if (iconSprites[orderCount] == null) {
                        iconSprites[orderCount] = new Route(tileSprites[1][4], 0, 0);
                    }
                    iconSprites[orderCount].setAnim(frame + offset, -1);
                    iconSprites[orderCount].setPosition(anchorX, anchorY);
                    iconX[orderCount] = anchorX;
                    iconY[orderCount] = anchorY;
                } else {
                    iconSprites[orderCount] = null;
                }
                // A pending target without flag 8 replaces the unit for the allowedIds test, so
                // orderBlocked reflects that target.
                if (pendingTarget != null && !pendingTarget.hasFlags(8)) {
                    unit = pendingTarget;
                }
                if (unit instanceof Unit) {
                    if (!intersects(unit.computeScreenRect(Entity.tempQuad), allowedIds)) {
                        orderBlocked[orderCount] = true;
                    } else {
                        if (orderTarget != 0 && orderTarget != 1) {
                            if (attackMarker == null) {
                                attackMarker = new Route(tileSprites[1][6], 0, 0);
                            }
                            // The marker is placed at the world origin in screen coordinates.
                            attackMarker.setPosition(0 - cameraX >> 8, 0 - cameraY >> 8);
                            attackMarker.setAnim(6, -1);
                        } else {
                            if (cursorSpriteA == null) {
                                cursorSpriteA = new Route(tileSprites[1][6], 0, 0);
                            }
                            cursorSpriteA.setPosition(0 - cameraX >> 8, 0 - cameraY >> 8);
                            cursorSpriteA.setAnim(6, -1);
                        }
                        orderBlocked[orderCount] = false;
                    }
                }
                orderCount++;
                return;
            }
        }
    }

    private static void sendMessage(int key, short value) {
        // The cursor is moved to key first, so the value is written there.
        dataStream2.cursor = key;
        dataStream2.writePacked(value, 2);
    }

    private static void drawOrderIcon(CanvasPainter g, Entity entity, int iconW, int iconH, Entity aux) {
        int entityX = entity.posX / scaleX;
        int entityY = entity.posY / scaleY;
        int frameIndex = -1;

        // The four key entities are matched by identity before the cast to Unit below, so every
        // other entity passed in must be a Unit.
        if (entity == keyEntityA) {
            frameIndex = 40;
        } else if (entity == keyEntityC) {
            frameIndex = 42;
        } else if (entity == keyEntityB) {
            frameIndex = 41;
        } else if (entity == keyEntityD) {
            frameIndex = 324;
        } else {
            Mission mission = ((Unit) entity).mission;
            if (mission != null && mission.attributes[22] == 2) {
                frameIndex = tileSprites[1][4].getAnimFrame(111, 0);
                queueMoveOrder(72, (Unit) entity, mission);
            } else if (entity.type == 22) {
                frameIndex = tileSprites[1][4].getAnimFrame(108, 0);
                queueMoveOrder(123, (Unit) entity, mission);
            } else if (entity.type == 2) {
                frameIndex = 12;
            } else if (mission != null && mission.attributes[1] == 22 && entity.type == 5) {
                if (engine.target != null && entity.group != engine.target.group) {
                    frameIndex = tileSprites[1][4].getAnimFrame(110, 0);
                }
            } else if (mission != null && mission.attributes[1] == 23) {
                if (entity.type == 9) {
                    if (((EnemyUnit) entity).phase != 7 && ((EnemyUnit) entity).phase != 17) {
                        if (mission.attributes[24] == entity.group) {
                            frameIndex = tileSprites[1][4].getAnimFrame(138, 0);
                        } else {
                            frameIndex = tileSprites[1][4].getAnimFrame(110, 0);
                        }
                    }
                } else if (entity.type == 19) {
                    int routeFrame;
                    if (((Unit) entity).route != null) {
                        routeFrame = ((Unit) entity).route.animation;
                    } else {
                        routeFrame = -1;
                    }
                    // For type 19 the route's current frame wins. attributes[3] is used only when
                    // the unit has no route.
                    switch (routeFrame == -1 ? (int) entity.attributes[3] : routeFrame) {
                        case 57:
                            frameIndex = tileSprites[1][4].getAnimFrame(106, 0);
                            break;
                        case 112:
                            frameIndex = tileSprites[1][4].getAnimFrame(101, 0);
                            queueMoveOrder(119, (Unit) entity, mission);
                            break;
                        case 113:
                            frameIndex = tileSprites[1][4].getAnimFrame(102, 0);
                            queueMoveOrder(119, (Unit) entity, mission);
                            break;
                        case 114:
                            frameIndex = tileSprites[1][4].getAnimFrame(103, 0);
                            queueMoveOrder(119, (Unit) entity, mission);
                            break;
                        case 115:
                        case 116:
                        case 117:
                        case 118:
                            frameIndex = tileSprites[1][4].getAnimFrame(108, 0);
                            queueMoveOrder(123, (Unit) entity, mission);
                            break;
                        default:
                            break;
                    }
                }
            } else if (mission != null && (pendingTarget == null || pendingTarget.hasFlags(8))) {
                if (entity.type == 9) {
                    if (((EnemyUnit) entity).phase != 7 && ((EnemyUnit) entity).phase != 17) {
                        frameIndex = mission.attributes[24] == entity.group ? tileSprites[1][4].getAnimFrame(138, 0) : tileSprites[1][4].getAnimFrame(110, 0);
                        queueMoveOrder(64, (Unit) entity, mission);
                    }
                } else if (entity.type == 7) {
                    frameIndex = tileSprites[1][4].getAnimFrame(109, 0);
                    queueMoveOrder(68, (Unit) entity, mission);
                } else if (entity.type == 19) {
                    int routeFrame;
                    if (((Unit) entity).route != null) {
                        routeFrame = ((Unit) entity).route.animation;
                    } else {
                        routeFrame = -1;
                    }
                    switch (routeFrame == -1 ? (int) entity.attributes[3] : routeFrame) {
                        case 57:
                            frameIndex = tileSprites[1][4].getAnimFrame(106, 0);
                            break;
                        case 112:
                            frameIndex = tileSprites[1][4].getAnimFrame(101, 0);
                            queueMoveOrder(119, (Unit) entity, mission);
                            break;
                        case 113:
                            frameIndex = tileSprites[1][4].getAnimFrame(102, 0);
                            queueMoveOrder(119, (Unit) entity, mission);
                            break;
                        case 114:
                            frameIndex = tileSprites[1][4].getAnimFrame(103, 0);
                            queueMoveOrder(119, (Unit) entity, mission);
                            break;
                        case 115:
                        case 116:
                        case 117:
                        case 118:
                            frameIndex = tileSprites[1][4].getAnimFrame(108, 0);
                            queueMoveOrder(123, (Unit) entity, mission);
                            break;
                        default:
                            break;
                    }
                } else {
                    frameIndex = tileSprites[1][4].getAnimFrame(108, 0);
                    if (mission.attributes[1] == 19) {
                        queueMoveOrder(123, (Unit) entity, mission);
                    }
                }
            }
        }

        // Nothing is drawn when no rule picked a frame.
        if (frameIndex == -1) return;
        // The view starts 32 pixels (8192 = 32<<8) before the scaled camera and is clamped to [0,
        // (mapWidth-64)<<8]. The shift binds looser than the minus.
        int viewX = clamp(cameraX / scaleX - 8192, 0, mapWidth - 64 << 8);
        int viewY = clamp(cameraY / scaleY - 8192, 0, mapHeight - 64 << 8);
        int centerX = viewX + (iconW << 8) / 2;
        int centerY = viewY + (iconH << 8) / 2;
        int markerX;
        int markerY;
        int onEdge;
        // clamp the icon to the edge of the view crossed by the line towards the entity
        if (GLLib.lineIntersect(centerX >> 8, centerY >> 8, entityX >> 8, entityY >> 8, viewX >> 8, viewY >> 8, viewX >> 8, (viewY >> 8) + iconH - 1) == 1) {
            markerY = GLLib.hitY - (viewY >> 8);
            markerX = 1;
            onEdge = 1;
        } else if (GLLib.lineIntersect(centerX >> 8, centerY >> 8, entityX >> 8, entityY >> 8, viewX >> 8, (viewY >> 8) + iconH - 1, (viewX >> 8) + iconW,
                (viewY >> 8) + iconH - 1) == 1) {
            markerX = GLLib.hitX - (viewX >> 8);
            markerY = GLLib.hitY - (viewY >> 8);
            onEdge = 1;
        } else if (GLLib.lineIntersect(centerX >> 8, centerY >> 8, entityX >> 8, entityY >> 8, (viewX >> 8) + iconW, viewY >> 8, (viewX >> 8) + iconW,
                (viewY >> 8) + iconH - 1) == 1) {
            // Markers on the right edge are pulled 1 pixel left.
            markerX = GLLib.hitX - (viewX >> 8) - 1;
            markerY = GLLib.hitY - (viewY >> 8);
            onEdge = 1;
        } else if (GLLib.lineIntersect(centerX >> 8, centerY >> 8, entityX >> 8, entityY >> 8, viewX >> 8, viewY >> 8, (viewX >> 8) + iconW, viewY >> 8) == 1) {
            markerX = GLLib.hitX - (viewX >> 8);
            // Markers on the top edge are pushed 3 pixels down.
            markerY = GLLib.hitY - (viewY >> 8) + 3;
            onEdge = 1;
        } else {
            onEdge = 0;
            markerY = 0;
            markerX = 0;
        }
        Unit auxUnit = (Unit) aux;
        if (auxUnit != null && auxUnit.mission != null) {
            short[] auxAttributes = auxUnit.mission.attributes;
        }
        Animation2 sprite = tileSprites[1][4];
        // When no edge is crossed, the icon is drawn at the entity's own scaled position.
        if (onEdge != 0) {
            sprite.paintFrame(g, frameIndex, markerX + (viewX >> 8), markerY + (viewY >> 8), 0);
        } else {
            sprite.paintFrame(g, frameIndex, (entity.posX >> 8) / scaleX, (entity.posY >> 8) / scaleY, 0);
        }
    }

    static void drawFadedSprite(CanvasPainter g, Route route, int alpha) {
        Animation2 animation = route.sprite;
        route.update();
        int frame = route.animation;
        int frameTime = route.frame;
        animation.setFrameState(frame, frameTime, route.flags);
        Actor.computeBounds(route, spriteBounds);

        int wdth = spriteBounds[2] - spriteBounds[0];
        int hgth = spriteBounds[3] - spriteBounds[1];
        int wdthPlus4 = wdth + 4;

        if (alpha < 255) {
            int[] px = Animation2.pixelBuffer;
            BitmapWrapper temp = createFilledImage(wdth, hgth, 0);
            CanvasPainter gtemp = temp.getCanvas();
            fillRect(gtemp, 0x00FF00FF, 0, 0, wdth, hgth);
            animation.paintAnimFrame(gtemp, frame, frameTime, -spriteBounds[0], -spriteBounds[1], route.flags);

            GLLib.drawPixels(temp, px, 0, wdth, 0, 0, wdth, hgth);
            int len = px.length;
            int alphaBits = alpha << 24;
            // magenta is the transparent key colour
            for (int i = 0; i < len; i++) {
                int p = px[i] & 0xFFFFFF;
                px[i] = p == 0x00FF00FF ? 0 : p | alphaBits;
            }

            // The stride is wdth+4, so slack is 4 and halfSlack is 2. The phase starts at
            // tickCount*8 and grows by 12 per row, so the wave moves from one frame to the next.
            int phase = GLLib.tickCount << 3;
            int slack = wdthPlus4 - wdth;
            int halfSlack = slack >> 1;
            // shift each row sideways for a wobble effect
            for (int y = hgth - 1; y >= 0; y--) {
                int shift = scaleValue(halfSlack, phase) + halfSlack;
                int rowStart = y * wdthPlus4 + shift;
                System.arraycopy(px, y * wdth, px, rowStart, wdth);
                if (shift > 0) {
                    System.arraycopy(blankRow, 0, px, rowStart - shift, shift);
                }
                int rest = slack - shift;
                if (rest > 0) {
                    System.arraycopy(blankRow, 0, px, rowStart + wdth, rest);
                }
                phase += 12;
            }
            GLLib.drawPixelsClipped(g, px, 0, wdthPlus4, route.posX + spriteBounds[0], route.posY + spriteBounds[1], wdthPlus4, hgth, true);
        } else {
            BitmapWrapper temp2 = createFilledImage(wdth, hgth, 0);
            animation.paintAnimFrame(temp2.getCanvas(), frame, frameTime, -spriteBounds[0], -spriteBounds[1], route.flags);

            int startX = route.posX + spriteBounds[0];
            int startY = route.posY + spriteBounds[1];
            int phase = GLLib.tickCount << 3;
            int halfSlack = wdthPlus4 - wdth >> 1;
            // Each row is drawn through a one-pixel-high clip at its own shifted x. fillViewport
            // below puts the clip back to the full screen.
            for (int i = 0; i < hgth; i++) {
                int x = scaleValue(halfSlack, phase) + halfSlack + startX;
                g.setClipRegion(x, startY + i, wdth, 1);
                g.drawImage(temp2, x, startY, 0);
                phase += 12;
            }
            fillViewport(g);
        }
    }

    public static void selectTarget(EnemyUnit enemy, Unit unit) {
        if (selectionEnabled || Unit.focusActor != null) {
            cameraTarget = null;
            Unit candidate;
            // With no unit given, the search runs whenever autoTargeting is on. With a unit given,
            // it also needs the unit's attributes[4] to differ from 2 and the unit to have flag 8
            // or lack flag 1024. Otherwise the given unit is used as is, and a null unit with
            // autoTargeting off does nothing.
            if ((unit == null || unit.attributes[4] != 2) && autoTargeting
                    && (unit == null || unit != null && unit.attributes[4] == 2 || unit != null && (unit.hasFlags(8) || !unit.hasFlags(1024)))) {
                // The search picks the first type-5 body with flag 1024, standing in blockedTiles,
                // with attributes[4] equal to 1, no nextUnit and no flag 8.
                int i = 0;
                while (true) {
                    if (i >= bodyCount) {
                        candidate = null;
                        break;
                    }
                    Entity body = bodies[i];
                    if (body.type == 5) {
                        candidate = (Unit) body;
                        if (candidate.hasFlags(1024) && contains(candidate.posX, candidate.posY, blockedTiles) && candidate.attributes[4] == 1
                                && candidate.nextUnit == null && !candidate.hasFlags(8)) {
                            break;
                        }
                    }
                    i++;
                }
                if (candidate == null) {
                    // The fallback is looked up from engine.attributes[7] only while pendingScene
                    // is empty, then kept there. If its attributes[11] is 0 or less, a new unit
                    // from newSpriteOne(1) is used instead.
                    if (GameScene.pendingScene == null) {
                        GameScene.pendingScene = (Unit) getEntryByIndex(engine.attributes[7]);
                    }
                    if (GameScene.pendingScene != null) {
                        candidate = GameScene.pendingScene;
                        if (candidate == null || candidate.attributes[11] <= 0) {
                            candidate = newSpriteOne(1);
                        }
                        // This unit is activated and has flag 8 cleared. A unit made when no
                        // pendingScene exists is not.
                        candidate.activate();
                        applyEffect(candidate, 8, false);
                        int[] spawn = findSpawnOffset(enemy);
                        if (spawn != null) {
                            candidate.setPosition(spawn[0], spawn[1]);
                        }
                    } else {
                        candidate = newSpriteOne(1);
                    }
                }
                if (enemy instanceof GameScene) {
                    showMessage(1, 42, false);
                    spawnSimple(1, enemy.posX, enemy.posY, 4, 21, engine);
                }
            } else {
                candidate = unit;
            }
            if (candidate != null) {
                cameraTarget = candidate;
                // A candidate whose frame is outside allowedIds is moved next to the enemy, unless
                // it is the cached pendingScene.
                if (!intersects(candidate.computeScreenRect(Entity.tempQuad), allowedIds) && GameScene.pendingScene != candidate) {
                    int[] spawn = findSpawnOffset(enemy);
                    if (spawn != null) {
                        candidate.setPosition(spawn[0], spawn[1]);
                    }
                }
                // Without a focus actor the candidate walks to the enemy itself. With one, the
                // engine moves to slot 4 when the candidate sees the enemy, else to slot 5, or to
                // the focus actor when no slot is found.
                if (Unit.focusActor == null) {
                    candidate.attributes[17] = 1;
                    candidate.attributes[19] = 4;
                    candidate.setDestPoint(enemy.posX, enemy.posY);
                } else {
                    int[] slot;
                    if (candidate.canSee(enemy)) {
                        slot = candidate.findSlot(4);
                    } else {
                        slot = candidate.findSlot(5);
                    }
                    if (candidate.nextUnit != null) {
                        candidate.sendCommand(1003);
                    }
                    if (slot != null) {
                        engine.moveTo(slot[0], slot[1]);
                    } else {
                        EnemyUnit mover = engine;
                        Entity focus = Unit.focusActor;
                        if (focus != null) {
                            mover.moveTo(focus.posX, focus.posY);
                        }
                    }
                }
                if (candidate != null) {
                    candidate.pathInfo = Unit.computePath(candidate.posX, candidate.pathSeed);
                }
            }
        }
    }

    static void setEnabled(Entity entity, int mode) {
        // Only an EnemyUnit is affected. Mode 1 enables it and any other mode disables it.
        if (entity instanceof EnemyUnit) {
            boolean enable = false;
            if (mode == 1) {
                enable = true;
            }
            ((EnemyUnit) entity).setAggressive(enable);
        }
    }

    static void beginAction(Entity entity, int mode, int resumeAmount, int instantFlag) {
        // Only type-22 units start an action. actionInstant is set even when mode 1 only releases
        // sprites.
        if (entity instanceof Unit && entity.type == 22) {
            Unit firstRequestedUnit = (Unit) entity;
            actionInstant = instantFlag == 1;
            if (mode == 1) {
                releaseSprites();
            } else {
                actionUnit = firstRequestedUnit;
                actionIndex = 0;
                // A positive resumeAmount sets the queue size directly instead of counting the
                // chain.
                if (resumeAmount > 0) {
                    actionQueueSize = resumeAmount;
                } else {
                    actionQueueSize = 0;
                    // count the units of the chain
                    for (; firstRequestedUnit != null; firstRequestedUnit = firstRequestedUnit.nextUnit) {
                        actionQueueSize++;
                    }
                }
                actionUnit.sendCommand(1000);
            }
        }
    }

    static void applyEffect(Entity entity, int bitMask, boolean flagOn) {
        // A null entity is ignored.
        if (entity == null) return;
        entity.setFlag(bitMask, flagOn);
    }

    private static void resetSprite(Animation2 animation, int animIndex) {
        // A null animation or negative index does nothing. Index 0 keeps the frame delay and only
        // resets the state.
        if (animation == null || animIndex < 0) return;
        if (animIndex > 0) {
            animation.setFrameDelay(animIndex, 0);
        }
        resetFrameState(animation, 0);
    }

    private static void loadPalette(Animation2 animation, int slot, int resource) {
        if (animation == null) return;

        byte[] data = loadEntryBytes(resource);
        // A new slot is first filled with the identity mapping, so indices not listed in the data
        // keep their colour.
        if (animation.palettes[slot] == null) {
            animation.palettes[slot] = new int[animation.paletteSize];
            for (int i = 0; i < animation.paletteSize; i++) {
                animation.palettes[slot][i] = (short) i;
            }
        }

        if (data != null) {
            // pairs of little-endian 16-bit values: index, replacement
            for (int i = 0; i < data.length; i++) {
                int offset = data[i] & 0xFF;
                i++;
                offset += (data[i] & 0xFF) << 8;
                i++;
                int newIndex = data[i] & 0xFF;
                i++;
                newIndex += (data[i] & 0xFF) << 8;
                animation.palettes[slot][offset] = (short) newIndex;
            }
        }
    }

    private static void clearColorKey(Animation2 animation, int slot, int offset, int count) {
        if (animation.paletteData == null) {
            return;
        }

        int[] colors = animation.paletteData[slot];
        for (int i = 0; i < colors.length; i++) {
            // Matching entries keep their RGB but get a zero alpha byte.
            if ((colors[i] & 0xFFFFFF) == 0xA81000) {
                colors[i] &= 0xFFFFFF;
                colors[i] |= 0 << 24;
            }
        }
    }

    static void setCameraTarget(Unit unit, boolean forceFocus, int mode) {
        // A null unit goes back to the previously selected layer. The previous layer is remembered
        // only when the selection actually changes, so reselecting the same unit keeps it.
        if (unit == null) {
            currentLayer = menuEntityAlt;
            cameraLocked = forceFocus;
            pauseTimer = 0;
        } else if (unit != currentLayer) {
            menuEntityAlt = currentLayer;
            currentLayer = unit;
            cameraLocked = forceFocus;
            pauseTimer = 0;
        }

        // Falls back to engine when nothing is left to select.
        if (currentLayer == null) {
            currentLayer = engine;
        }

        // delayTimer is reset on every call, including a reselection of the same unit.
        delayTimer = 2;
        updateModeFromPlayer();
    }

    private static void stopAll(Entity[] entities, int count) {
        // count must not exceed the array length, and every entry below it must be non-null.
        for (int i = 0; i < count; i++) {
            entities[i].refresh();
        }
    }

    static void shuffleArray(Object[] array) {
        // Only the first half of the positions start a swap, each with a random index over the
        // whole array. Arrays of 0 or 1 elements are left unchanged.
        int half = array.length >> 1;
        for (int i = 0; i < half; i++) {
            int j = GLLib.randomInRange(0, array.length);
            Object temp = array[i];
            array[i] = array[j];
            array[j] = temp;
        }
    }

    static boolean isLowerThan(Entity a, Entity b) {
        // Orders by layer, then by y. Equal layer and y give false both ways.
        return (b.layer > a.layer) || ((b.layer == a.layer) && (b.posY > a.posY));
    }

    static short[] prepareText(Animation2 animation, String text, int maxWidth) {
        int len = text.length();
        StringBuffer buf = new StringBuffer(text);
        // A space followed by a special char becomes '%'. The last char is only ever checked as
        // the second of a pair.
        for (int i = 0; i + 1 < len; i++) {
            if ((buf.charAt(i) == ' ') && (isSpecialChar(buf.charAt(i + 1)))) {
                buf.setCharAt(i, '%');
            }
        }
        return animation.wrapText(buf.toString(), maxWidth, 0);
    }

    private static void setCurrentTitle(String title) {
        currentLevelName = title;
        GLLib.loadResource(title);
    }

    static void fillViewport(CanvasPainter g) {
        // Clips to the 240x320 screen at the camera's pixel position.
        g.setClipRegion(cameraX >> 8, cameraY >> 8, 240, 320);
    }

    static void refreshUnits(boolean force) {
        // Does nothing while an action queue is still running, unless forced.
        if (!force && actionUnit != null && actionIndex < actionQueueSize) return;

        Mission[] missions = playerSlots;
        for (int i = 0; i < missions.length; i++) {
            if (Mission.isActive(missions[i])) {
                Entity entity = missions[i];
                // Each active mission reactivates the entries named by its attributes 12 and 24.
                short[] indices = {entity.attributes[12], entity.attributes[24]};
                for (int j = 0; j < 2; j++) {
                    Entity linked = getEntryByIndex(indices[j]);
                    // Group 1839 stays untouched on level 0.
                    if (linked != null && (linked.group != 1839 || currentLevel != 0)) {
                        linked.setActive(true);
                        linked.resetDirty(false);
                    }
                }
            }
        }
    }

    private static void drawOptionsMenu(CanvasPainter g) {
        if (!showDebug) return;

        clearScreen(g, 0xFF000000);
        int y = 30;
        // Draws 13 rows, 20 pixels apart, from y 30, so debugOptionNames and debugValues need at least
        // 13 entries. Zero shows NO and any other value YES.
        for (int i = 0; i < 13; i++) {
            drawText(0, debugOptionNames[i], 30, y, 0);
            drawText(0, debugValues[i] == 0 ? "NO" : "YES", 190, y, 0);
            if (i == 0) {
                tileSprites[1][4].paintFrame(g, tileSprites[1][4].getAnimFrame(62, 0), 20, y + 5, 0);
            }
            y += 20;
        }
    }

    private static void renderHudElements(CanvasPainter g) {
        for (int i = 0; i < hudCount; i++) {
            Actor element = hudElements[i];
            // Each element handles its event before its motion is updated.
            element.handleEvent(g);
            element.updateMotion();
        }
    }

    private static void drawIcons(CanvasPainter g1)
    {
        // Draws 6 - hudOffset icons, so hudOffset must stay within 0..6.
        for(int i = 0; i < 6 - hudOffset; i++)
            iconSprite.paintFrame(g1, 0, iconSlots[i][0], iconSlots[i][1], 0);

    }

    private static void drawHud(CanvasPainter g1)
    {
        int i = 0;
        switch(lastEventId)
        {
        case 0: // '\0'
            runDrawScript(g1, 18);
            drawIcons(g1);
            if(isNotGameModeOne())
            {
                for(int j = 0; j < 10; j++)
                {
                    // Actor 6 is not repositioned or drawn here.
                    if(j == 6)
                        continue;
                    // iconPositions holds x, y pixel pairs, shifted into << 8 actor coordinates.
                    crowdActors[j].posX = iconPositions[j << 1] << 8;
                    crowdActors[j].posY = iconPositions[(j << 1) + 1] << 8;
                    crowdActors[j].handleEvent(g1);
                }

            }
            activeTimer.handleEvent(g1);
            // Values below 10 get a leading zero, e.g. timerValue 5 shows as "0:05".
            int k = timerValue % 100;
            fonts[0].setFrame(0);
            if(k < 10)
                fonts[0].drawString(g1, (new StringBuffer()).append(timerValue / 16).append(":").append("0").append(timerValue % 100).toString(), 44, 300, 0);
            else
                fonts[0].drawString(g1, (new StringBuffer()).append(timerValue / 16).append(":").append(timerValue % 100).toString(), 44, 300, 0);
            break;

        case 1: // '\001'
            drawIcons(g1);
            if(isNotGameModeOne())
            {
                for(; i < 10; i++)
                {
                    // Only places all ten actors, including 6, at icon position plus camera
                    // offset; nothing is drawn.
                    crowdActors[i].posX = (iconPositions[i << 1] << 8) + cameraX;
                    crowdActors[i].posY = (iconPositions[(i << 1) + 1] << 8) + cameraY;
                }

            }
            break;
        }
    }

    private static void drawScore(int value, int x, int y)
    {
        setImageMode(0, 4);
        drawText(0, (new StringBuffer()).append(getString(116)).append(formatScore(value)).toString(), 10, 2, 0);
    }

    private static void drawState(CanvasPainter g1)
    {
        switch(fireLock)
        {
        case 18: // '\022'
            g1.setClipRegion(0, 0, 240, 320);
            g1.setColor(0);
            g1.fillRect(0, 0, 240, 320);
            bonusSprite.update();
            fontCache[1].paintFrame(g1, 24, bonusSprite.posX, bonusSprite.posY, 0);
            setImageMode(1, 0);
            short aword0[] = prepareText(fonts[1], getString(selectedIndex2), 160);
            fonts[1].drawFormatted(g1, getString(selectedIndex2), aword0, 120, 100, 0, aword0[0], 17, -1);
            drawText(1, (new StringBuffer()).append(getString(107)).append(" ").append(inputState).toString(), 120, 80, 3);
            setImageMode(1, 1);
            drawText(1, (new StringBuffer()).append(getString(109)).append(" ").append(shotCount).toString(), 120, 53, 3);
            break;

        case 12: // '\f'
            drawFadeOut(g1);
            break;

        case 1: // '\001'
            // The cinematic advances only while menuActive is positive.
            if(menuActive > 0)
            {
                cinematicSprite.update();
                cinematicSprite.advance(1);
            }
            runDrawScript(g1, nextStateArg);
            break;

        case 4: // '\004'
            runDrawScript(g1, 6);
            break;

        case 5: // '\005'
            runDrawScript(g1, 8);
            break;

        case 7: // '\007'
            runDrawScript(g1, 10);
            break;

        case 20: // '\024'
            drawFadeIn(g1);
            if(!fadeInActive)
            {
                runDrawScript(g1, 23);
                // Created once and reused. Its facing depends on whether the engine mode is 7.
                if(pauseMenuSprite == null)
                    pauseMenuSprite = new Route(tileSprites[1][20], 120, 120);
                pauseMenuSprite.setPosition(120, 160);
                if(engine.mode == 7)
                    pauseMenuSprite.setAnim(0, -1);
                else
                    pauseMenuSprite.setAnim(1, -1);
                pauseMenuSprite.advance(1);
                pauseMenuSprite.update();
            }
            break;

        case 14: // '\016'
            drawHud(g1);
            break;

        case 19: // '\023'
            if(bonusSprite != null)
            {
                bonusSprite.setPosition(120, 135);
                // Bonus states 1, 4, 7 and 10 each start their own animation, only while the bonus
                // uses tileSprites[1][16].
                if(bonusSprite.sprite == tileSprites[1][16])
                    switch(bonusSprite.state)
                    {
                    case 1: // '\001'
                        playSound(1, 19, false);
                        break;

                    case 4: // '\004'
                        playSound(1, 18, false);
                        break;

                    case 7: // '\007'
                        playSound(1, 17, false);
                        break;

                    case 10: // '\n'
                        playSound(1, 20, false);
                        break;
                    }
                bonusSprite.update();
            }
            break;

        case 17: // '\021'
            // A negative path index is clamped to 0 before indexing pathPoints2.
            if(pathIndex < 0)
                pathIndex = 0;
            tileSprites[1][17].paintFrame(g1, 1, 0, 0, 0);
            Entity entity = getEntryByIndex(pathPoints2[pathIndex][2]);
            if(entity != null && (entity instanceof Unit))
            {
                fontCache[1].paintFrame(g1, 7, 239, 320, 0);
                // The marker is drawn in world coordinates, and the translate is undone after it.
                g1.translate(-(cameraX >> 8), -(cameraY >> 8));
                tileSprites[1][9].paintFrame(g1, 0, entity.posX >> 8, entity.posY >> 8, 0);
                g1.translate(cameraX >> 8, cameraY >> 8);
            }
            break;

        case 8: // '\b'
            applyTextMode(1, 4);
            if(messageKind == 1)
            {
                fonts[0].setFrame(0);
                // For example, comboLevel 3 shows "$300".
                String s2 = (new StringBuffer()).append(getString(168)).append(" $").append(formatScore(comboLevel * 100)).append(" ").append(getString(169)).toString();
                short aword1[] = prepareText(fonts[0], s2, 160);
                fonts[0].drawFormatted(g1, s2, aword1, 120, 125, 0, aword1[0], 3, -1);
            } else
            if(messageKind == 2)
            {
                fonts[0].setFrame(0);
                String s3 = getString(175);
                short aword2[] = prepareText(fonts[0], s3, 160);
                fonts[0].drawFormatted(g1, s3, aword2, 120, 125, 0, aword2[0], 3, -1);
            }
            fonts[1].updateStringSize(hudLabelA, null);
            int j = Animation2.getTextWidth();
            fonts[1].updateStringSize(hudLabelB, null);
            int k = Animation2.getTextWidth();
            int l = fontCache[1].getFrameWidth(9);
            // Marker frames flank the selected label: at y 200 for the first label and 230 for the
            // second. Each sits half the label width plus the frame width from centre; width 80
            // and frame 10 give x 70 and 170.
            int i = 30;
            if(selectedIndex == 0)
                i = 0;
            if(selectedIndex == 0)
                fonts[1].setFrame(1);
            else
                fonts[1].setFrame(0);
            fonts[1].drawString(g1, hudLabelA, 120, 200, 3);
            if(selectedIndex == 0)
                fonts[1].setFrame(0);
            else
                fonts[1].setFrame(1);
            fonts[1].drawString(g1, hudLabelB, 120, 230, 3);
            if(selectedIndex == 0)
            {
                fontCache[1].paintFrame(g1, 9, 120 - j / 2 - l, 200 + i, 0);
                fontCache[1].paintFrame(g1, 9, 120 + j / 2 + l, 200 + i, 0);
            } else
            {
                fontCache[1].paintFrame(g1, 9, 120 - k / 2 - l, 200 + i, 0);
                fontCache[1].paintFrame(g1, 9, 120 + k / 2 + l, 200 + i, 0);
            }
            break;

        case 9: // '\t'
            drawPanel(g1);
            break;

        case 11: // '\013'
            drawFadeIn(g1);
            break;

        case 2: // '\002'
        case 3: // '\003'
            // Iris wipe around a focus point, by default the 240x320 screen centre. k1 is the hole
            // radius. Rings from k1 out to k1*277/256 blacken the gap between the circle and its
            // bounding square. For example, k1 = 100 gives rings of radius 100 to 108 and corner
            // triangles with legs of 58 (100*150 >> 8).
            int i1 = 160;
            int j1 = 120;
            if(focusId2 > 0)
            {
                Entity entity1 = getEntryByIndex(focusId2);
                j1 = entity1.posX >> 8;
                i1 = entity1.posY >> 8;
                j1 -= cameraX >> 8;
                i1 -= cameraY >> 8;
            }
            int k1 = delayTimer2;
            // A negative timer counts as radius 0. The ring loops then draw at most a zero-radius
            // point, and the four rectangles alone cover the whole screen.
            if(k1 < 0)
                k1 = 0;
            int l1 = k1 * 150 >> 8;
            g1.setColor(0xff000000);
            for(int i2 = k1; i2 < (k1 * 277) >> 8; i2++)
                g1.strokeArc(j1 - i2, i1 - i2, i2 * 2, i2 * 2, 0, 360);

            // The second and third passes repeat the rings one pixel left and one pixel right,
            // filling pixels the first pass leaves between neighbouring rings.
            for(int k2 = k1; k2 <= (k1 * 277) >> 8; k2++)
                g1.strokeArc((j1 - k2) - 1, i1 - k2, k2 * 2, k2 * 2, 0, 360);

            for(int l2 = k1; l2 <= (k1 * 277) >> 8; l2++)
                g1.strokeArc((j1 - l2) + 1, i1 - l2, l2 * 2, l2 * 2, 0, 360);

            // The triangles fill the corners of the square that lie outside the outermost ring.
            g1.fillTriangle((j1 + k1) - l1, i1 - k1, j1 + k1, i1 - k1, j1 + k1, (i1 - k1) + l1);
            g1.fillTriangle((j1 + k1) - l1, i1 + k1, j1 + k1, i1 + k1, j1 + k1, (i1 + k1) - l1);
            g1.fillTriangle((j1 - k1) + l1, i1 + k1, j1 - k1, i1 + k1, j1 - k1, (i1 + k1) - l1);
            g1.fillTriangle((j1 - k1) + l1, i1 - k1, j1 - k1, i1 - k1, j1 - k1, (i1 - k1) + l1);
            // Everything outside the square of half-side k1 is filled. Each rectangle is skipped
            // when its size would be zero or negative.
            if(i1 - k1 > 0)
                g1.fillRect(0, 0, 240, i1 - k1);
            if(j1 - k1 > 0)
                g1.fillRect(0, 0, j1 - k1, 320);
            if((240 - j1) + k1 > 0)
                g1.fillRect(j1 + k1, 0, (240 - j1) + k1, 320);
            if((320 - i1) + k1 > 0)
                g1.fillRect(0, i1 + k1, 240, (320 - i1) + k1);
            break;

        default:
            break;
        }
    }

    private static void drawBanner(CanvasPainter g1)
    {
        if(bannerTimer > 0)
        {
            runDrawScript(g1, 17);
            // The first tick only creates the banner; text appears from the next tick.
            if(banner == null)
            {
                banner = new Route(fontCache[1], 0, 0);
                banner.setAnim(bannerX, -1);
                banner.setPosition(120, 145);
                bannerFrame = 0;
            } else
            {
                // Advances one frame per tick until bannerFrame reaches computeCellIndex, then
                // holds.
                if(bannerFrame < computeCellIndex(banner))
                {
                    banner.advance(1);
                    bannerFrame++;
                }
                banner.update();
                setImageMode(0, 0);
                drawText(0, getString(bannerKey), 120, 200, 1);
            }
            bannerTimer--;
            // Running out is the only place the banner clears GameScene.paused.
            if(bannerTimer == 0)
            {
                banner = null;
                GameScene.paused = false;
            }
        }
    }

    private static Object readData(int offset, int type, int dimX, int dimY)
    {
        Object obj = null;
        // Reading moves dataStream2's cursor. Types 0, 1 and 2 build byte, short and int arrays of
        // dimX. Types 3, 4 and 5 build the same as [dimX][dimY]. Any other type returns null.
        dataStream2.cursor = offset;
        switch(type)
        {
        case 1: // '\001'
            short aword0[] = new short[dimX];
            for(int l1 = 0; l1 < aword0.length; l1++)
                aword0[l1] = (short)dataStream2.readPacked(2);

            obj = aword0;
            break;

        case 5: // '\005'
            int ai2[][] = new int[dimX][dimY];
            for(int i1 = 0; i1 < ai2.length; i1++)
            {
                for(int i2 = 0; i2 < ai2[i1].length; i2++)
                    ai2[i1][i2] = dataStream2.readPacked(4);

            }

            obj = ai2;
            break;

        case 4: // '\004'
            short aword1[][] = new short[dimX][dimY];
            for(int j1 = 0; j1 < aword1.length; j1++)
            {
                for(int j2 = 0; j2 < aword1[j1].length; j2++)
                    aword1[j1][j2] = (short)dataStream2.readPacked(2);

            }

            obj = aword1;
            break;

        case 0: // '\0'
            byte abyte0[] = new byte[dimX];
            for(int k1 = 0; k1 < abyte0.length; k1++)
                abyte0[k1] = (byte)dataStream2.read();

            obj = abyte0;
            break;

        case 3: // '\003'
            byte abyte1[][] = new byte[dimX][dimY];
            for(int k2 = 0; k2 < abyte1.length; k2++)
            {
                for(int l2 = 0; l2 < abyte1[k2].length; l2++)
                    abyte1[k2][l2] = (byte)dataStream2.read();

            }

            obj = abyte1;
            break;

        case 2: // '\002'
            int ai4[] = new int[dimX];
            for(int l1 = 0; l1 < ai4.length; l1++)
                ai4[l1] = dataStream2.readPacked(4);

            obj = ai4;
            break;
        }
        return obj;
    }

    static void setTile(int layer, int row, int col, int value)
    {
        LevelDataTables.animationScripts[layer][row][col] = (short)value;
    }

    static int clearArray(Entity aentity[], int i)
    {
        // Returns 0 as the new count for the caller to store.
        for(int j = 0; j < i; j++)
            aentity[j] = null;

        return 0;
    }

    static int indexOfEntity(Entity aentity[], int i, Entity entity)
    {
        // Compares by reference; -1 when not among the first i slots.
        for(int j = 0; j < i; j++)
            if(aentity[j] == entity)
                return j;

        return -1;
    }

    public static Unit createSprite(EnemyUnit alphajumper, int i)
    {
        Unit alphaasset = null;
        // Null for i == -1 or when cloning finds nothing; otherwise the unit is attached to
        // alphajumper.
        if(i != -1)
        {
            Entity entity = cloneEntity(findEntityByType(104, i));
            if(entity != null)
            {
                alphaasset = (Unit)entity;
                alphaasset.attachTo(alphajumper);
            }
        }
        return alphaasset;
    }

    static int countSteps(int j, int i, int k)
    {
        // Counts steps until j drops to zero or below, moving j by i and lowering i by 1200 per
        // step; the count starts at 1. For example, j = 3000 and i = 0 pass 3000, 1800, -600 and
        // return 4.
        int l = 1;
        while(j > 0)
        {
            j += i;
            i += -1200;
            l++;
        }

        return l;
    }

    public static Unit spawnChild(Unit i)
    {
        Unit alphaasset = null;
        int j = 0;
        if(i != null)
        {
            // Parent type 32 gives child variant 3, type 26 gives variant 1, and others give 0.
            // All but 26 start animation 21, and variants 0 and 3 also call updateBob.
            switch(i.type)
            {
            case 32: // ' '
                j = 3;
                playSound(1, 21, false);
                break;

            case 26: // '\032'
                j = 1;
                break;

            default:
                j = 0;
                playSound(1, 21, false);
                break;
            }
            if(j == 0 || j == 3)
                updateBob();
            Entity entity = cloneEntity(findEntityByType(26, j));
            alphaasset = (Unit)entity;
            alphaasset.owner = i;
            // A type 26 parent passes its target; other parents pass their owner as the target.
            if(i.type == 26)
                alphaasset.target = i.target;
            else
                alphaasset.target = (Unit) i.owner;
            alphaasset.setPosition(i.posX, i.posY);
            // Types 27, 28 and 32 copy attributes 4 and 5 to the child.
            switch(i.type)
            {
            case 28: // '\034'
                alphaasset.attributes[4] = i.attributes[4];
                alphaasset.attributes[5] = i.attributes[5];
                break;

            case 27: // '\033'
            case 32: // ' '
                alphaasset.attributes[4] = i.attributes[4];
                alphaasset.attributes[5] = i.attributes[5];
                break;

            case 26: // '\032'
                break;
            }
        }
        return alphaasset;
    }

    public static Unit createBullet(Unit alphaasset, int i, int j, Unit alphaasset1)
    {
        short aword0[] = new short[6];
        // Only slot 2 of the spawn data is set, from the shooter's attribute 2.
        aword0[2] = (short)alphaasset.attributes[2];
        int k;
        int l;
        // Positions are << 8 fixed point; each magnitude becomes pixels, so a negative coordinate
        // maps to its positive mirror.
        if(alphaasset.posX < 0)
            k = -alphaasset.posX >> 8;
        else
            k = alphaasset.posX >> 8;
        if(alphaasset.posY < 0)
            l = -alphaasset.posY >> 8;
        else
            l = alphaasset.posY >> 8;
        Unit bullet = (Unit)spawnEntity(101, k, l, aword0);
        bullet.target = alphaasset1;
        bullet.offsetX = 0;
        bullet.offsetY = 0;
        bullet.setOffset(bullet.offsetX, bullet.offsetY);
        bullet.setMode(1);
        bullet.distance = bullet.attributes[1] << 8;
        bullet.owner = alphaasset;
        return bullet;
    }

    static void drawText(int font, String s, int x, int y, int anchor)
    {
        fonts[font].drawString(GLLib.graphics, s, x, y, anchor);
    }

    // Draws the visible part of the 20x20 tile layer; the bounds are fixed-point (<< 8) coordinates.
    static void drawTileLayer(CanvasPainter g1, int ai[])
    {
        if(tilesEnabled)
        {
            // Pixel bounds divided by the 20-pixel tile size, with both ends inclusive. For
            // example, left 45 and right 100 give columns 2 to 5.
            int i = (ai[0] >> 8) / 20;
            int j = (ai[1] >> 8) / 20;
            int k = (ai[2] >> 8) / 20;
            int l = (ai[3] >> 8) / 20;
            Animation2 zone = fontCache2[1];
            for(; j <= l; j++)
            {
                for(int i1 = i; i1 <= k; i1++)
                {
                    int frame;
                    // Cells outside the map read frame and flags 254. Frame 255, or any id above
                    // maxTileId, is not drawn.
                    if(i1 >= 0 && i1 < mapWidth && j >= 0 && j < mapHeight)
                        frame = Route.getTileFrame(1, i1, j);
                    else
                        frame = 254;
                    int flags;
                    if(i1 >= 0 && i1 < mapWidth && j >= 0 && j < mapHeight)
                        flags = Route.getTileFlags(1, i1, j);
                    else
                        flags = 254;
                    if(frame != 255 && frame <= maxTileId)
                        zone.paintFrame(g1, frame, ((flags & 1) == 0 ? 0 : 20) + i1 * 20, j * 20 + ((flags & 2) == 0 ? 0 : 20), flags);
                }

            }

        }
    }

    public static void removeEntity(Entity entity)
    {
        // Scans from entityCount - 1 down to 1, so slot 0 is never matched. The found slot takes
        // the last entity, so order is not kept, and the freed last slot is nulled.
        for(int i = entityCount; --i > 0;)
            if(allEntities[i] == entity)
            {
                allEntities[i] = allEntities[--entityCount];
                allEntities[entityCount] = null;
                rebuildEntryTable(--i);
                break;
            }

    }

    private static void setFrameIfValid(Animation2 zone, int i)
    {
        if(zone != null && i >= 0)
            zone.setFrame(i);
    }

    private static void drawInfoBox(String s, short aword0[], int i, int j, int k)
    {
        short word0 = aword0[12];
        short word1 = aword0[13];
        short word2 = aword0[14];
        // aword0[12] drives a slide in x and y. l and i1 start the box 5% of the (word1, word2)
        // distance before the base point. For j1 >= 0, j1 = 50*(400 - word0)/1000. The box then
        // moves by (1 + ... + (j1 - 1))/210 of that distance. For example, word0 = 200 gives j1 =
        // 10 and 45/210.
        int l = -(5 * word1) / 100;
        int i1 = -(5 * word2) / 100;
        int j1 = 50 * (400 - word0) / 1000;
        int k1;
        int l1;
        if(j1 >= 0)
        {
            int i2 = 0;
            int j2 = 0;
            for(int l2 = 1; l2 <= 20; l2++)
            {
                i2 += l2;
                if(l2 >= j1)
                    j2 += l2;
            }

            k1 = ((i2 - j2) * word1) / i2 + l + i;
            l1 = ((i2 - j2) * word2) / i2 + i1 + j;
        } else
        {
            // For j1 < 0 the offset shrinks from l toward the base point (i, j). It reaches that
            // point once j1 <= -6, e.g. word0 = 520.
            int k2 = 0;
            int k3 = 0;
            for(int i3 = 1; i3 <= 5; i3++)
            {
                k2 += i3;
                if(i3 >= -j1)
                    k3 += i3;
            }

            k1 = (l * k3) / k2 + i;
            l1 = (k3 * i1) / k2 + j;
        }
        int l3 = aword0[9];
        int i4 = k1 + aword0[2];
        int j4 = l1 + aword0[3];
        int k4 = aword0[5];
        int l4 = aword0[6];
        int i5 = aword0[10];
        int k5 = aword0[7];
        int l5 = aword0[8];
        int j3 = 0;
        int i6 = 0;
        // A non-zero aword0[7] selects font 1. When aword0[8] is not negative, it overrides that
        // font's frame; the previous frame is restored after drawing.
        if(k5 != 0)
            i6 = 1;
        // aword0[10] and aword0[9] choose start, centre or end alignment (0, 1, 2) within the box
        // height aword0[6] and width aword0[5]. Any other value puts that coordinate at 0.
        switch(i5)
        {
        case 0: // '\0'
            j3 = 16;
            break;

        case 1: // '\001'
            j3 = 2;
            j4 += l4 >> 1;
            break;

        case 2: // '\002'
            j3 = 32;
            j4 += l4;
            break;

        default:
            j4 = 0;
            break;
        }
        switch(l3)
        {
        case 0: // '\0'
            j3 |= 4;
            break;

        case 1: // '\001'
            j3 |= 1;
            i4 += k4 >> 1;
            break;

        case 2: // '\002'
            j3 |= 8;
            i4 += k4;
            break;

        default:
            i4 = 0;
            break;
        }
        int j5 = fonts[i6].currentFrame;
        if(l5 >= 0)
            fonts[i6].setFrame(l5);
        // With no string, the box area is filled in red instead of drawing text.
        if(s == null)
        {
            graphics.setColor(0xff0000);
            fillRectCurrent(i4, j4, k4, l4);
        } else
        {
            fonts[i6].drawString(graphics, s, i4, j4, j3);
        }
        fonts[i6].setFrame(j5);
    }

    // Quicksort of aentity[i..j]; the upper part is handled by the loop instead of a second recursion.
    private static void sortEntities(Entity aentity[], int i, int j)
    {
        int k;
        for(; i < j; i = k + 1)
        {
            // The pivot is aentity[i]. Entries that sort before it are swapped into i+1..k, then
            // the pivot moves to k. activeEntity is the swap temporary, so every call overwrites
            // it.
            k = i;
            for(int l = i + 1; l <= j; l++)
                if(sortsBefore(aentity[l], aentity[i]))
                {
                    k++;
                    activeEntity = aentity[k];
                    aentity[k] = aentity[l];
                    aentity[l] = activeEntity;
                }

            activeEntity = aentity[k];
            aentity[k] = aentity[i];
            aentity[i] = activeEntity;
            // Only the lower part recurses; the loop goes on with k+1..j.
            sortEntities(aentity, i, k - 1);
        }

    }

    private static void drawOptions(int i, int j, int k)
    {
        // Anchor bits 2 and 0x20 move the first row up by half a line or by a whole line.
        if((k & 2) != 0)
            j -= lineHeight >> 1;
        else
        if((k & 0x20) != 0)
            j -= lineHeight;
        // Shows a window of visibleCount items. It is the first page while the selection is in it,
        // the last page when the last item is selected, and otherwise the page ending at the
        // selection.
        int l = 0;
        int i1 = itemCount2;
        if(selectedIndex < visibleCount - 1)
        {
            l = 0;
            i1 = visibleCount;
        } else
        if(selectedIndex == itemCount2 - 1)
        {
            l = itemCount2 - visibleCount;
            i1 = itemCount2;
        } else
        {
            l = selectedIndex - visibleCount + 1;
            i1 = selectedIndex + 1;
        }
        for(int j1 = l; j1 < i1; j1++)
            if(selectedIndex > visibleCount - 1 && j1 == l)
            {
                if(isNotHiddenItem(0))
                {
                    int k1 = 0;
                    isNotStaticItem(0);
                    if(selectedIndex == 0)
                        k1 = 1;
                    setImageMode(activeFontIndex, k1);
                    drawText(activeFontIndex, itemFlags[0], i, j, k);
                    j += layoutWidth;
                }
                j1 = l;
            } else
            if(isNotHiddenItem(j1))
            {
                int l1 = 0;
                isNotStaticItem(j1);
                if(selectedIndex == j1)
                    l1 = 1;
                setImageMode(activeFontIndex, l1);
                drawText(activeFontIndex, itemFlags[j1], i, j, k);
                j += layoutWidth;
            }

    }

    static int projectX(int i, int j, int k)
    {
        return scaleValue(k, GLLib.degToFixed(j)) + i;
    }

    static int projectY(int i, int j, int k)
    {
        return (GLLib.cosFixed(GLLib.degToFixed(j)) * k) / 256 + i;
    }

    public static int clamp(int i, int j, int k)
    {
        // If j > k the result is k.
        return Math.min(Math.max(i, j), k);
    }

    // Wraps i into the range [j, k).
    static int wrap(int i, int j, int k)
    {
        // Requires k > j. For example, wrap(370, 0, 360) is 10 and wrap(-30, 0, 360) is 330.
        int l = k - j;
        for(; i < j; i += l) { }
        for(; i >= k; i -= l) { }
        return i;
    }

    private static void drawMessage(final int i, final int j, final int k)
    {
        if(currentText == null)
            return;
        fonts[activeIndex].setFrame(0);
        messageWidths = prepareText(fonts[activeIndex], currentText, messageWidth);
        // A backslash followed by a digit sets the font frame, e.g. '\' then '3' gives 3 (charAt -
        // 48). When scrolled, the last such escape before the first visible line's start is found,
        // so its colour carries into the shown part.
        int l = currentText.indexOf('\\');
        if(firstVisible > 0)
        {
            if(l != -1 && l < messageWidths[firstVisible * 2 - 1])
            {
                messageColor = currentText.charAt(l + 1) - 48;
                while(currentText.indexOf('\\', l + 1) != -1 && currentText.indexOf('\\', l + 1) < messageWidths[firstVisible * 2 - 1]) 
                    l = currentText.indexOf('\\', l + 1);
            }
            if(l != -1 && l <= messageWidths[firstVisible * 2 - 1])
                messageColor = currentText.charAt(l + 1) - 48;
        } else
        {
            // On the first page no colour is carried over and the font stays on frame 0.
            messageColor = -1;
        }
        if(messageColor != -1)
            fonts[activeIndex].setFrame(messageColor);
        fonts[activeIndex].drawFormatted(graphics, currentText, messageWidths, i, j, firstVisible, messageAlign, k, messageFlags);
    }
    public static Entity allEntities[];
    public static int entityCount;
    static EnemyUnit crowdActors[];
    static Animation2 iconSprite;
    static Unit activeTimer;
    static int timerValue;
    static int shotCount;
    static int inputState;
    static int delayTimer2;
    static int hudOffset;
    static String currentText;
    static short messageWidths[];
    static int messageAlign;
    static int messageFlags;
    static int messageKind;
    static int firstVisible;
    static int lineHeight;
    static int selectedIndex2;
    static int nextStateArg;
    static int menuActive;
    static int activeIndex;
    private static int focusId2;
    static String hudLabelA;
    static String hudLabelB;
    static Route cinematicSprite;
    static Entity activeEntity;
    static boolean tilesEnabled;
    static int maxTileId;
    static int bannerTimer;
    static int bannerKey;
    static int bannerX;
    static Route banner;
    static int bannerFrame;
    static Route bonusSprite;
    static int iconSlots[][];
    private static int iconPositions[];
    static int pathPoints2[][];
    static int lastEventId;
    static Route pauseMenuSprite;
    static Animation2 fontCache2[];
	static Actor activeHud;
	static boolean forceActorLoad;
	static int messageFontIndex;
	public static int loadPhase;
	public static int dialogId;
	public static String dialogText;
	public static int actionKind;
	public static boolean canResume;
	public static int dialogWidth;
	public static int lastSelectedIndex;
	public static short[] dialogLines;
	static int savedPalette;
	static int pendingStateA;
	static int pendingStateB;
	static int stageIndex;
	static byte[] fileBuffer;
	static boolean fireEnabled;
	static int[] motionDx;
	static int[] motionDy;
	private static int screenArgB;
	static int stateTimer;
	static int gameMode;
	public static int cheatInvincible;
	public static int cheatUnlockWeapons;
	static int entityBase;
	static int counterIndex = 0;
	static int[] tmpBox2 = new int[2];
	static int nextState;
	static int targetId;
	public static boolean dialogMode;
	static boolean bossFlag;
	private static char[] specialChars;
	static boolean gameOver;
	static int pendingScreen;
	// The cinematic an event queued (triggerEvent), which the level starts once none runs; not
	// the soft keys' pendingScreen.
	static int pendingCinematic = -1;
	static int pendingArg;
	static int currentScreen;
	static int lastMode;
	static short cursorIndex;
	static int[] messageTimers;
	// -1 while no cinematic runs.
	static int cinematicCount = -1;
	static boolean hasBonusFlag;
	static int menuRequest;
	static short[][][] levelDataA;
	static Route[] spriteObjects;
	private static int[][] weaponTable;
	static byte[] slotData;
	static int weaponIndex;
	private static int[][] bonusTable;

	// Computes the per-tick motion of a cinematic actor towards its next move key.
	private static void calcMotionStep(int actor, int mode, int key)
	{
		short[] keyTimes = animFrames[cinematicCount][actor];
		boolean found = false;
		for(int next = key + 1; !found && next < keyTimes.length; next++)
		{
			// key advances with next, so duration spans only the gap between the move key and the
			// key just before it, not the gap from the starting key.
			int duration = keyTimes[next] - keyTimes[key];
			int[] offsets = trackCmdPosArr[cinematicCount][actor][next];
			int n = 0;
			while(n < offsets.length)
			{
				animReader.cursor = offsets[n];
				boolean isMove;
				switch(animReader.read())
				{
				// Only these opcodes carry a target position, and the first one found in the key
				// ends the search. Other entries are skipped.
				case 11:
				case 12:
				case 21:
					isMove = true;
					break;

				default:
					isMove = false;
					break;
				}
				if(!isMove)
				{
					n++;
					continue;
				}
				int targetX = (short)animReader.readPacked(2);
				int targetY = (short)animReader.readPacked(2);
				int baseX;
				int baseY;
				switch(mode)
				{
				// Mode 1 steps relative to the camera and mode 2 relative to the actor's own
				// position. Both shift the target into the same 8-bit fixed point as the base. Any
				// other mode uses a zero base and an unshifted target.
				case 1:
					baseX = cameraX;
					baseY = cameraY;
					targetX <<= 8;
					targetY <<= 8;
					break;

				case 2:
					targetX <<= 8;
					targetY <<= 8;
					baseX = entityGrid[cinematicCount][actor].posX;
					baseY = entityGrid[cinematicCount][actor].posY;
					break;

				default:
					baseY = 0;
					baseX = 0;
					break;
				}
				motionDx[actor] = (targetX - baseX) / duration;
				motionDy[actor] = (targetY - baseY) / duration;
				found = true;
				break;
			}
			key = next;
		}

		// If no later key moves the actor, it stands still rather than keeping the previous step.
		if(!found)
		{
			motionDy[actor] = 0;
			motionDx[actor] = 0;
		}
	}

	public static Unit placeAt(int i, int j, int k)
	{
		Unit unit = getSpriteForState(i);
		if(unit != null)
			unit.setPosition(j, k);
		return unit;
	}

	private static int clampScaled(int i, int j, int k)
	{
		// i is divided by k before clamping, so k must not be zero.
		return clampToLimit(i / k, j);
	}

	public static void setGameState(int state, int argA, int argB)
	{
		fireLock = state;
		focusId2 = argA;
		screenArgB = argB;
		// The timer resets on every state change. Case 2 then overrides it to 120.
		stateTimer = 0;
		switch(fireLock)
		{
		case 0:
			GLLib.clearKeys();
			resetSession();
			nextState = 4;
			switch(counterIndex)
			{
			case 1:
				tickEffects(false);
				if(!hasLiveEntities())
					stopAll(SpawnManager.allEntities, SpawnManager.allEntityCount);
				return;

			case 2:
				beginTransition(4, -1);
				return;

			default:
				return;
			}

		case 1:
			endSequenceDone = false;
			engine.sendCommand(18);
			activeHud = null;
			if(isEngineActive())
				activeHud = engine;
			if(activeHud == null)
			{
				for(int i = 0; i < hudCount; i++)
				{
					if(hudElements[i] instanceof EnemyUnit)
					{
						EnemyUnit enemy = (EnemyUnit)hudElements[i];
						int attr;
						switch(enemy.kind)
						{
						case 3:
							attr = 11;
							break;

						case 9:
							attr = 18;
							break;

						case 34:
							attr = 10;
							break;

						default:
							attr = -1;
							break;
						}
						// Kinds without a mapped attribute compare as -1, so they match only when
						// targetId is -1. The outer loop stops at the first match.
						if((attr == -1 ? (short)-1 : enemy.attributes[attr]) == targetId)
							activeHud = enemy;
					}
					if(activeHud != null)
						break;
				}
				updateHudTarget();
			}
			loadText(0, focusId2, 190, 60, true);
			nextStateArg = isEngineActive() ? 15 : 14;
			break;

		case 2:
			stateTimer = 120;
			break;

		case 4:
		{
			Mission.checkTask(argA);
			focusId2 = 0;
		}

		// Case 4 has no break, so it also loads the screenArgB text after checking the task.
		case 5:
			loadText(0, screenArgB, 160, 160, true);
			break;

		case 7:
		{
			Unit unit = GameScene.currentScene;
			if(unit != null)
			{
				setTile(10, 4, 3, unit.occupant.getFrame());
				unit.setActive(false);
			}
			break;
		}

		case 8:
		{
			int tileA = focusId2;
			int tileB = screenArgB;
			setImageMode(1, 1);
			hudLabelA = getString(tileA);
			hudLabelB = getString(tileB);
			selectedIndex = 0;
			break;
		}

		case 10:
			((EnemyUnit)getEntryByIndex(focusId2)).triggerEvent(screenArgB, 10);
			break;

		case 11:
			showInfo(screenArgB);
			if(argA == 1)
				exitFlag = true;
			break;

		case 12:
			showHelp(screenArgB);
			break;

		case 14:
			gameMode = focusId2;
			changeSceneState(0);
			break;

		case 16:
			if(menuRequest != 0)
			{
				nextState = 21;
				selectedIndex = 0;
				visibleCount = 2;
				itemCount2 = 2;
				activeFontIndex = 1;
				lineHeight = 10;
			}
			break;

		case 17:
			// Camera coordinates are kept in 8-bit fixed point.
			cameraX = argA << 8;
			cameraY = argB << 8;
			setPendingState(-1, 2);
			break;

		case 18:
			bonusSprite = null;

			bonusSprite = new Route(fontCache[5], 0, 0);
			bonusSprite.setAnim(0, -1);
			bonusSprite.setPosition(120, 160);

			selectedIndex2 = focusId2;
			loadText(0, selectedIndex2, 160, 160, false);
			break;

		case 19:
			bonusSprite = null;

			bonusSprite = new Route(tileSprites[1][focusId2], 0, 0);
			bonusSprite.setAnim(screenArgB, -1);
			bonusSprite.setPosition(120, 160);
			break;

		case 21:
			pendingArg = -1;
			stateTimer = 0;
			setCurrentTitle("/14");
			forceActorLoad = true;
			focusId2 = 36;
			gameOver = false;
			setPendingState(-1, -1);
			break;

		default:
			break;
		}
	}

	private static BitmapWrapper createFilledImage(int width, int height, int color)
	{
		BitmapWrapper image = BitmapWrapper.createEmpty(width, height);
		CanvasPainter painter = image.getCanvas();
		painter.setColor(color);
		painter.fillRect(0, 0, width, height);
		painter.setColor(0);
		return image;
	}

    // The number of body fields after the 5 header fields of a layout record with this tag, as
    // loadLevelData reads them; records of other tags have no body.
    static int mapItemToSlot(int tag) {
        switch (tag) {
            case 208:
                return 1;
            case 201:
                return 7;
            case 202:
                return 8;
            case 203:
                return 12;
            case 204:
            case 206:
                return 10;
            case 205:
            case 207:
                return 13;
            default:
                return 0;
        }
    }

	private static int readRecord(byte data[], int i, short record[])
	{
		// A record is 8 bytes: one unsigned byte, three 2-byte values from readShortLE, and one
		// unsigned byte. The return value is the index just past the record, and record needs at
		// least 5 slots.
		record[0] = (short)(data[i] & 0xff);
		i++;
		record[1] = readLittleShort(data, i);
		i += 2;
		record[2] = readLittleShort(data, i);
		i += 2;
		record[3] = readLittleShort(data, i);
		i += 2;
		record[4] = (short)(data[i] & 0xff);
		return i + 1;
	}

	static int addUnique(Entity[] list, int count, Entity entity)
	{
		// Nothing checks capacity, so list must have room for one more entry. A duplicate leaves
		// count unchanged.
		if(indexOfEntity(list, count, entity) == -1)
		{
			list[count] = entity;
			count++;
		}
		return count;
	}

	private static void writeRecord(int i, Object obj)
	{
		// Writing starts at cursor i. Shorts take 2 bytes and ints 4, 2D arrays go row by row, and
		// null or any other type writes nothing.
		if(obj == null)
			return;
		dataStream2.cursor = i;
		int j;
		if(obj instanceof byte[])
		{
			byte bytes[] = (byte[])obj;
			for(j = 0; j < bytes.length; j++)
				dataStream2.writeByte(bytes[j]);

		} else
		if(obj instanceof short[])
		{
			short shorts[] = (short[])obj;
			for(j = 0; j < shorts.length; j++)
				dataStream2.writePacked(shorts[j], 2);

		} else
		if(obj instanceof int[])
		{
			int ints[] = (int[])obj;
			for(j = 0; j < ints.length; j++)
				dataStream2.writePacked(ints[j], 4);

		} else
		if(obj instanceof byte[][])
		{
			byte bytes2[][] = (byte[][])obj;
			for(j = 0; j < bytes2.length; j++)
			{
				for(int k = 0; k < bytes2[j].length; k++)
					dataStream2.writeByte(bytes2[j][k]);

			}

		} else
		if(obj instanceof short[][])
		{
			short shorts2[][] = (short[][])obj;
			for(j = 0; j < shorts2.length; j++)
			{
				for(int l = 0; l < shorts2[j].length; l++)
					dataStream2.writePacked(shorts2[j][l], 2);

			}

		} else
		if(obj instanceof int[][])
		{
			int ints2[][] = (int[][])obj;
			for(j = 0; j < ints2.length; j++)
			{
				for(int m = 0; m < ints2[j].length; m++)
					dataStream2.writePacked(ints2[j][m], 4);

			}

		}
	}

	static void addEffect(Entity entity)
	{
		effectCount = addUnique(effectList, effectCount, entity);
	}

	private static void cacheImages(Animation2 sprite, int palette)
	{
		if(palette >= 0)
		{
			sprite.buildCache(palette, 0, -1, -1);
		} else
		{
			for(int p = 0; p < sprite.paletteCount; p++)
				sprite.buildCache(p, 0, -1, -1);
		}
		if((sprite.flags & 0x20000000) != 0)
			sprite.imageData = null;
		sprite.imageData = null;
		sprite.moduleData = null;
		sprite.frameData = null;
		sprite.animData = null;
		sprite.paletteData = null;
	}

	public static void copyMatchingStats(Unit unit)
	{
		Unit unit1 = null;
		for(int i = 0; i < entitiesType13.size(); i++)
		{
			Unit unit2 = (Unit)entitiesType13.elementAt(i);
			// When several entries match, the last one wins.
			if(unit2.getSubtype() == unit.getSubtype() && unit2.attributes[3] == unit.attributes[3])
				unit1 = unit2;
		}

		if(unit1 != null)
		{
			// The whole attribute array is copied, so unit's array must be at least as long.
			// Health and max health then restart from attribute 5.
			System.arraycopy(unit1.attributes, 0, unit.attributes, 0, unit1.attributes.length);
			unit.health = unit.maxHealth = unit.attributes[5];
		}
	}

	private static void openDialog(String text, int kind, boolean resumable)
	{
		// Screen 20 uses font 0 and every other screen uses font 1. Text wraps at a width of 180.
		if(currentScreen != 20)
			activeFontIndex = 1;
		else
			activeFontIndex = 0;
		loadPhase = 1;
		canResume = resumable;
		dialogId = -1;
		dialogText = text;
		actionKind = kind;
		lastSelectedIndex = kind;
		dialogLines = prepareText(fonts[activeFontIndex], dialogText, 180);
		fonts[activeFontIndex].updateStringSize(dialogText, null);
		dialogWidth = Animation2.getLineHeight() * dialogLines[0];
		dialogMode = true;
	}

	private static void sortByDepth(Entity list[], int i, int j)
	{
		// Sorts the range [i, j) by ascending group, in place.
		for(int k = i; k < j - 1; k++)
		{
			for(int m = k; m < j; m++)
				if(list[k].group > list[m].group)
				{
					Entity entity = list[k];
					list[k] = list[m];
					list[m] = entity;
				}

		}

	}

	private static boolean isSpecialChar(char c)
	{
		boolean flag = false;
		for(int i = 0; i < 5; i++)
		{
			if(c != specialChars[i])
				continue;
			flag = true;
			break;
		}

		return flag;
	}

	// Picks a frame of the animation at random, weighted by each frame's duration.
	private static int pickWeightedFrame(Animation2 pAction, int i)
	{
		int result = 0;
		if(pAction != null)
		{
			int totalWeight = sumFrameWeights(pAction, i);
			// The choice follows tickCount, so the same tick always gives the same frame. With
			// frame times 2, 3 and 5, tick 13 gives target 3 and returns frame 1.
			int targetWeight = tickCount % totalWeight;
			int frameCount = pAction.getAnimFrameCount(i);
			int cumulativeWeight = 0;
			while(result < frameCount) 
			{
				cumulativeWeight += pAction.getFrameTime(i, result);
				if(cumulativeWeight >= targetWeight)
					return result;
				result++;
			}
		}
		return result;
	}

	static int removeAt(Entity[] list, int count, int index)
	{
		if(count > 0 && index < count)
		{
			// The last entry moves into the freed slot, so order is not kept. An index at or past
			// count changes nothing.
			count--;
			list[index] = list[count];
		}
		return count;
	}

	private static Entity spawnEntity(int type, int x, int y, short[] params)
	{
		Entity entity = createEntity(type, 0, x, y, params, true);
		// group follows spawn order, so sorting by group keeps entities in the order they were
		// added.
		entity.group = entityBase + SpawnManager.allEntityCount;
		SpawnManager.allEntities[SpawnManager.allEntityCount++] = entity;
		entity.flags |= 0x104000;
		if(entity instanceof Unit)
		{
			Unit unit = (Unit)entity;
			unit.resetMotion();
			unit.resetAnimation();
			unit.resetCollision();
			unit.setAnimState(0);
		}
		return entity;
	}

	private static void writeByteRecord(int i, byte value)
	{
		dataStream2.cursor = i;
		dataStream2.writeByte(value);
	}

	private static void createSpriteObject(int i, short data[])
	{
		spriteObjects[i] = new Route(fontCache[data[5]], 0, 0);
		if(data[7] >= 0)
			spriteObjects[i].setAnim(data[7], -1);
	}

	private static void drawTextAt(String s, int i, int j, int k, int l)
	{
		drawInfoBox(s, levelDataA[i][j], 0, l, -1);
	}

	static boolean hasEffect(Entity entity)
	{
		return indexOfEntity(effectList, effectCount, entity) != -1;
	}

	public static int[] findFreeSpot(Unit unit)
	{
		int offsets[][] = EnemyUnit.searchOffsets;
		calcOffsets(offsets);
		for(int k = 0; k < offsets.length; k++)
		{
			// Each search offset is scaled by 280 and then shifted into 8-bit fixed point before
			// the placement is tried.
			if(unit.tryPlace(unit.posX + (offsets[k][0] * 280 << 8), unit.posY + (offsets[k][1] * 280 << 8), 0, tmpBox2))
				return tmpBox2;
		}

		// The array returned on success is the shared tmpBox2, which the next call overwrites.
		return null;
	}

	static int sumFrameWeights(Animation2 pAction, int i)
	{
		int result = 0;
		if(pAction != null)
		{
			int frameCount = pAction.getAnimFrameCount(i);
			for(int j = 0; j < frameCount; j++)
				result += pAction.getFrameTime(i, j);

		}
		return result;
	}

	static void addBody(Entity entity)
	{
		bodyCount = addUnique(bodies, bodyCount, entity);
	}

	private static void drawPrimitiveCommand(int i, int j)
	{
		if(levelDataA[i][j] == null)
			return;
		short command[] = levelDataA[i][j];
		switch(command[0])
		{
		case 201:
		{
			short x = command[2];
			short y = command[3];
			short w = command[5];
			short h = command[6];
			int red = command[7] & 0xff;
			int green = command[8] & 0xff;
			// Command 201 stores red, green and blue in entries 7 to 9. Command 202 puts alpha
			// first, at entry 7.
			int color = command[9] & 0xff | (red << 16 | green << 8);
			GLLib.graphics.setColor(color);
			GLLib.fillRectCurrent(x, y, w, h);
			break;
		}
		case 202:
		{
			short x = command[2];
			short y = command[3];
			short w = command[5];
			short h = command[6];
			int red = command[8] & 0xff;
			int green = command[9] & 0xff;
			int blue = command[10] & 0xff;
			int alpha = command[7] & 0xff;
			int color = red << 16 | alpha << 24 | green << 8 | blue;
			// Alpha 0 draws nothing. Alpha 255 draws an opaque rectangle, and any other alpha
			// tiles a blended fill.
			if(alpha == 0)
				break;
			if(alpha != 255)
			{
				GLLib.setFillColor(color);
				GLLib.tileRegion(GLLib.graphics, x, y, w, h);
			} else
			{
				GLLib.graphics.setColor(color);
				GLLib.drawRectCurrent(x, y, w, h);
			}
			break;
		}
		case 205:
			drawSpriteFrame(command, 0, 0);
			break;

		case 206:
			drawTrack();
			break;

		case 208:
			drawTrack();
			break;

		default:
			break;
		}
	}

	private static boolean isFlagSet(int i, int j)
	{
		switch(i)
		{
		case 0:
			return Entity.hasBits(cheatInvincible, 1 << j);

		case 1:
			return Entity.hasBits(cheatUnlockWeapons, 1 << j);
		}
		return false;
	}

	public static void setFlag(int i, int j)
	{
		cheatInvincible |= 1 << j;
	}

	private static boolean isUnlockAvailable(int i, int j)
	{
		if(i == 1)
			return true;
		if(i != 0)
			return false;
		switch(j)
		{
		case 2:
		case 3:
		case 4:
		case 5:
			// slotData holds 4 bytes per slot, so items 2 to 5 read offsets 0, 4, 8 and 12. An
			// item can be upgraded while its level is below 3.
			return slotData[(j - 2) * 4] < 3;

		case 6:
			return !engine.hasItem(j);

		case 7:
		case 8:
			// Ammo-type items stay available until their amount reaches 200. An item without an
			// amount record counts as available.
			return engine.itemAmounts[j] == null || engine.getItemAmount(j) < 200;

		case 9:
		case 10:
		case 11:
			// Entries 9 to 11 refer to items 2 to 4.
			if(engine.hasItem(j - 7))
			{
				if(engine.itemAmounts[j - 7] == null)
					return true;
				int k = engine.getItemAmount(j - 7);
				if(engine.currentLevel == 5 && j - 7 == 2)
					k = engine.itemAmounts[2][0] + engine.itemAmounts[5][1];
				if(k < 200)
					return true;
			}
			return false;

		default:
			return false;
		}
	}

	private static int lookupTableValue(int i, int j)
	{
		int value = 0;
		switch(i)
		{
		case 0:
			for(int row = 0; row < 12; row++)
			{
				if(weaponTable[row][0] == j)
				{
					// The first 6 rows are priced by the slot's current level, and later rows use
					// column 1. An id with no matching row gives 0.
					value = row < 6 ? weaponTable[row][slotData[(j - 2) * 4] + 1] : weaponTable[row][1];
					break;
				}
			}
			break;

		case 1:
			for(int row = 0; row < 3; row++)
			{
				if(bonusTable[row][0] == j)
				{
					value = bonusTable[row][weaponIndex];
					break;
				}
			}
			break;

		default:
			break;
		}
		return value;
	}

	private static void clearTile(int i, int j)
	{
		tileSprites[i][j] = null;
	}

	static boolean isKeyHeldFor(int key, int millis)
	{
		// True only if the key has been down for at least millis since lastKeyTime and the game
		// isn't paused. Key -1 means no key.
		return !GameScene.isPaused() && key != -1 && GLLib.isKeyPressed(key) && System.currentTimeMillis() - GLLib.keyPressTime >= millis;
	}

	private static int scaleValue(int i, int j)
	{
		// result = i * sinFixed(j) / 256; a sinFixed value of 128 halves i.
		return (i * sinFixed(j)) / 256;
	}

	// Approximates sqrt(i * i + j * j) with shifts and adds.
	public static int approxDistance(int i, int j)
	{
		if(i < 0)
			i = -i;
		if(j < 0)
			j = -j;
		if(i >= j)
		{
			int tmp = j;
			j = i;
			i = tmp;
		}
		// The shift applies to the whole sum, so this returns (102 * min + 246 * max) >> 8 once
		// the smaller value is in i. For example, 3 and 4 give (306 + 984) >> 8 = 5.
		return (i << 1) + ((j << 8) - (j << 3) - (j << 1) + (i << 6) + (i << 5) + (i << 2)) >> 8;
	}

	/**
	 * Clamps i into [-j, j], which assumes j is not negative.
	 */
	private static int clampToLimit(int i, int j)
	{
		if(i > j)
			return j;
		if(i < -j)
			return -j;
		else
			return i;
	}

	private static void writeIntRecord(int i, int j)
	{
		dataStream2.cursor = i;
		dataStream2.writePacked(j, 4);
	}

	private static void writeShortRecord(int i, short value)
	{
		dataStream2.cursor = i;
		dataStream2.writePacked(value, 2);
	}

	static void setImageMode(int i, int j)
	{
		fonts[i].setPalette(j);
	}

	private static void setPendingState(int screen, int arg)
	{
		pendingScreen = screen;
		pendingArg = arg;
	}

	private static void processPending(int i, int j)
	{
		if(i != -1)
		{
			if(i == -2)
				fontCache[1].paintFrame(GLLib.graphics, 29, 1, 320, 0);
			else
			if(i == 0)
				fontCache[1].paintFrame(GLLib.graphics, 6, 1, 320, 0);
			else
			{
				setImageMode(1, 1);
				drawText(1, i, 3, 300, 20);
			}
		}
		if(j != -1)
			if(j == 2)
			{
				if(!bossFlag || lastMode == 7)
					fontCache[1].paintFrame(GLLib.graphics, 7, 239, 320, 0);
			} else
			if(hasBonusFlag || j != 5 || 14 != fireLock && fireEnabled)
			{
				setImageMode(1, 1);
				drawText(1, j, 237, 300, 24);
			}
	}

	private static void beginTransition(int i, int j)
	{
		pendingStateA = currentScreen;
		pendingStateB = i;
		savedPalette = j;
		// The default delay is 20, while targets 2 and 19 wait 125 and 53. The current screen is
		// saved so the transition can return to it.
		delayTimer2 = 20;
		currentMode = readByteAt(13);
		switch(pendingStateB)
		{
		case 2:
			delayTimer2 = 125;
			break;

		case 19:
			delayTimer2 = 53;
			break;
		}
		stageIndex = 0;
		setState(18);
	}

	private static void setMessageText(int i, int j)
	{
		messageFontIndex = 0;
		messageText = getString(j);
		fonts[messageFontIndex].setPalette(0);
		fonts[messageFontIndex].updateStringSize(messageText, null);
		messageTimers[cursorIndex] = 0;
	}

	static int getTileRaw(int x, int y)
	{
		// The map is stored row by row, mapWidth bytes per row. Any coordinate outside it reads as
		// 254.
		return x >= 0 && x < mapWidth && y >= 0 && y < mapHeight ? (int)fileBuffer[mapWidth * y + x] : 254;
	}

	static int getTileType(int x, int y)
	{
		// Only the low 6 bits are kept, so an off-map 254 becomes 62.
		return (byte)(getTileRaw(x, y) == 255 ? getTileRaw(x, y) : getTileRaw(x, y) & 0x3f);
	}

	public static Unit findEntityByType(int i, int j)
	{
		Vector vector = null;
		int k = 5;
		switch(i)
		{
		case 13:
			vector = entitiesType13;
			k = 3;
			break;

		case 5:
			vector = entitiesType5;
			k = 4;
			break;

		case 33:
			vector = entitiesType33;
			k = 4;
			break;

		case 104:
			vector = entitiesType104;
			k = 1;
			break;

		case 100:
			vector = entitiesType100;
			k = 1;
			break;

		case 28:
			vector = entitiesType28;
			k = 6;
			break;

		case 20:
			vector = entitiesType20;
			k = 15;
			break;

		case 26:
			vector = entitiesType26;
			k = 6;
			break;

		case 12:
			vector = entitiesType12;
			k = 11;
			break;

		case 9:
			vector = entitiesType9;
			k = 11;
			break;

		case 18:
			vector = entitiesType18;
			break;

		case 21:
			vector = entitiesType21;
			k = -1;
			break;

		case 23:
			vector = entitiesType23;
			break;
		default:
			k = -1;
			break;
		}
		if(vector != null)
		{
			for(int l = 0; l < vector.size(); l++)
			{
				Unit unit = (Unit)vector.elementAt(l);
				// k is the attribute index compared against j. When k is -1, the first element of
				// the list is returned. Types not listed return null.
				if(k == -1 || unit.attributes[k] == j)
					return unit;
			}

			return null;
		} else
		{
			return null;
		}
	}
    private static final int MESSAGE_MAX_WIDTH = 228;
    private static final int MESSAGE_FONT_HEIGHT = 18;

   	static int animTimer;
	static int introTextId;
	static int pendingY;

	static String currentLabel;
	static int[] animationDelays;

	static int scrollPos;
	static boolean textMissing;

	static boolean scrollEnabled;

	static short [] pageStringIds;
	static int lastVisible;
	public static int velocityX, velocityY;
	static boolean cameraMoving;
	static int scrollState;
	static int scrollDelay;
	static int scrollOffset3;
	private static boolean mapVisible;
	public static int bobStep;

	static Animation2 background;

	// -1 until useColor builds its colour cache.
	static int cacheIndex = -1;
	static int[][] colorCacheKeys;
	static BitmapWrapper[] colorCacheImages;

	public static int activeTarget;

	/**
	 * This is 50 whole units in the 8-bit fixed-point form that the map code undoes with >> 8.
	 */
	private static final int CAMERA_SNAP = 12800;  // 50 * 256

	private static final int BANNER_BAR_WIDTH = 0x40;

	/**
	 * Divides a coordinate by the global divisor, keeps whichever of the raw and
	 * divided values is smaller in magnitude and passes it to clampToLimit with CAMERA_SNAP.
	 */
	private static int scaleCoord(int raw, int delay) {
		// delayTimer must be non-zero here or the integer division throws ArithmeticException. The
		// smaller-magnitude pick means a divisor of 1 or a tiny raw value leaves the coordinate
		// unchanged.
		int divided = raw / delayTimer;
		return clampToLimit(Math.abs(raw) > Math.abs(divided) ? divided : raw, CAMERA_SNAP);
	}

	/** Resets camera position and movement to the given target coordinates. */
	private static void resetCamera(int x, int y) {
		// Target and velocity are reset together, so the camera stays at the new point instead of
		// drifting toward an old target.
		cameraX = targetX = x;
		cameraY = targetY = y;
		cameraMoving = false;
		velocityX = 0;
		velocityY = 0;
	}

	/** Tests whether the point lies inside the rectangle held in allowedIds. */
	static boolean isInBounds(int x, int y) {
		return contains(x, y, allowedIds);
	}
	
	private static void setOption(int option_id, int value) {
		switch (option_id) {
			case 2:
				bobStep = value;
				break;
		}
	}

	private static void setPendingAction(int cmd, int y) {
		// A zero or negative command clears the pending intro text and leaves animTimer and
		// pendingY as they were.
		if (cmd <= 0) {
			introTextId = -1;
			return;
		}
		animTimer = GameConfig.IW_STATE_SEL;
		introTextId = cmd;
		pendingY = y;
		if (cmd == 6084) {
			showPanel(1, 38, false);
		}
	}

	/**
	 * Clones the entity found for (20, 4), places it and a new sprite at (x, y)
	 * and attaches the sprite to it.
	 */
	public static EnemyUnit createMenuItem(int x, int y) {
		EnemyUnit entity = (EnemyUnit) cloneEntity(findEntityByType(20, 4));
		Unit appearance = newSpriteOne(1);
		entity.setPosition(x, y);
		appearance.setPosition(x, y);
		entity.attach(appearance);
		return entity;
	}
	
	private static int frameIndex(int animId, int mode) {
		switch (animId) {
			// Each mode owns a block of 8 frames, so mode 2 with animId 3 gives 16 + 2 = 18. An
			// unlisted animId always returns 0, whatever the mode.
			case 2: return mode << 3;
			case 1: return (mode << 3) + 1;
			case 3: return (mode << 3) + 2;
			case 12: return (mode << 3) + 3;
			case 4: return (mode << 3) + 7;
			case 6: return (mode << 3) + 4;
			case 11: return (mode << 3) + 5;
			case 10: return (mode << 3) + 6;
			default: return 0;
		}
	}
	
	/** Fill entire screen with the given color. */
	private static void clearScreen(CanvasPainter painter, int color) {
		fillRect(painter, color, 0, 0, 240, 320);
	}

	/** Load text content from string table and measure line widths for word-wrap layout. */
	private static void loadText(int mode, int strIdx, int maxWidth, int maxHeight, boolean wrap) {
		activeIndex = 0;
		Animation2 font = fonts[activeIndex];
		currentText = getString(strIdx);
		// On a missing string only textMissing changes. The layout fields from the previous text
		// stay in place.
		if (currentText == null) {
			textMissing = true;
			return;
		}
		messageWidths = prepareText(font, currentText, maxWidth);
		messageWidth = maxWidth;
		int lineH = font.getLineHeight();
		int linePitch = lineH + lineSpacing;
		firstVisible = 0;
		// messageWidths[0] is the line count. Visible lines are capped by whole line pitches, so
		// maxHeight 100 with an 18 px font and 2 px spacing gives at most 5.
		messageAlign = Math.min(messageWidths[0], maxHeight / linePitch);
		lastVisible = firstVisible + messageAlign;
		scrollEnabled = wrap;
		if (wrap) {
			initScroll();
		} else {
			messageFlags = -1;
		}
		textMissing = false;
	}

	/** Execute a draw script: iterate opcodes and dispatch to the appropriate sub-command handler. */
	private static void runDrawScript(CanvasPainter painter, int offset) {
		// A negative script offset draws nothing. Opcode 0 recurses into another script, so
		// scripts can nest.
		if (offset >= 0) {
			for (int idx = 0; idx < LevelDataTables.animationScripts[offset].length; idx++) {
				short[] opcode = LevelDataTables.animationScripts[offset][idx];
				short type = opcode[0];

				switch (type) {
					case 2:
						drawText(opcode[1], opcode[2], opcode[3], opcode[4], opcode[5]);
						break;
					case 3:
						resetDrawState();
						break;
					case 4:
						drawMessage(opcode[1], opcode[2], opcode[3]);
						break;
					case 5:
						setImageMode(opcode[1], opcode[2]);
						break;
					case 30:
						painter.setClipRegion(0, 0, 240, 320);
						break;
					case 29:
						if (currentScreen == 12) {
							// On screen 12 the clip is inset 8 px at the top and bottom, which
							// makes it 16 px shorter.
							painter.setClipRegion(opcode[1], opcode[2] + 8, opcode[3], opcode[4] - 16);
						} else {
							painter.setClipRegion(opcode[1], opcode[2], opcode[3], opcode[4]);
						}
						break;
					case 6:
						// The colour is packed from two shorts, with opcode[1] as the high 16 bits
						// and opcode[2] as the low 16 bits.
						painter.setColor((opcode[1] << 16) | (opcode[2] & 0xFFFF));
						break;
					case 8:
						useColor(((int)opcode[1] << 16) | (opcode[2] & 0xFFFF));
						break;
					case 7:
						painter.fillRect(opcode[1], opcode[2], opcode[3], opcode[4]);
						break;
					case 9:
						drawFrame(painter, opcode[1], opcode[2], opcode[3], opcode[4]);
						break;
					case 10:
						drawOptions(opcode[1], opcode[2], opcode[3]);
						break;
					case 12: {
						Animation2 zone = opcode[1] != -1 ? tileSprites[opcode[1]][opcode[2]] : fontCache[1];
						zone.paintAnimFrame(painter, opcode[3], pickWeightedFrame(zone, opcode[3]), opcode[4], opcode[5], opcode[6]);
						break;
					}
					case 11: {
						Animation2 zone;
						// Frame -1 means nothing to draw. continue moves straight on to the next
						// opcode.
						if (opcode[3] == -1) continue;
						if (opcode[1] != -1) {
							zone = tileSprites[opcode[1]][opcode[2]];
						} else {
							zone = fontCache[opcode[2]];
						}
						zone.paintFrame(painter, opcode[3], opcode[4], opcode[5], opcode[6]);
						break;
					}
					case 13:
						setScriptValue(opcode[1], opcode[2]);
						break;
					case 26:
						endFrame();
						break;
					case 17:
						fonts[0].setPalette(0);
						fonts[0].drawPage(painter, currentText, messageWidths, opcode[1], scrollPos, 0, 999, opcode[2]);
						break;
					case 0:
						runDrawScript(painter, opcode[1]);
						break;
					case 25:
						if (menuActive != -1) {
							setImageMode(1, 1);
							drawText(1, getString(menuActive), opcode[1], opcode[2], opcode[3]);
							break;
						}
						break;
					case 1:
						drawTranslated(painter, opcode[1], -opcode[2], -opcode[3]);
						break;
					case 15: {
						int x = opcode[1];
						int drawY = opcode[2];
						int yOff = 3;
						String label;
						GLLib.setClipRectCurrent(0, 35, 240, 250);
						short[] textWidths = prepareText(fonts[activeIndex], messageText, MESSAGE_MAX_WIDTH);
						// Text longer than 11 lines scrolls up 1 px per frame. With 20 lines,
						// scrollLen is 300, and the offset wraps back to 125 once it reaches -425.
						if (textWidths[0] > 11) {
							int scrollLen = textWidths[0] * 15;
							animationDelays[cursorIndex]--;
							yOff = 17;
							if (animationDelays[cursorIndex] <= -(scrollLen - 35 + 160)) {
								animationDelays[cursorIndex] = 125;
							}
						} else {
							animationDelays[cursorIndex] = 0;
						}
						// Entries 14 to 20 draw fixed icons and labels instead of messageText.
						// Entries 18 to 20 use a different icon height and a centred start
						// position.
						if (cursorIndex >= 14 && cursorIndex <= 20) {
							int iconW = tileSprites[1][4].getFrameHeight(303);
							int wrapW = iconW + 40;
							if (cursorIndex >= 18 && cursorIndex <= 20) {
								iconW = tileSprites[1][4].getFrameHeight(300);
								wrapW = iconW / 2 + 90;
							}
							switch (cursorIndex) {
								case 14: {
									tileSprites[1][4].paintFrame(painter, 303, 120, 40, 0);
									label = getString(94);
									textWidths = prepareText(fonts[activeIndex], label, MESSAGE_MAX_WIDTH);
									fonts[activeIndex].drawPage(painter, label, textWidths, x, wrapW, 0, 50, 1);
									wrapW = wrapW + textWidths[0] * MESSAGE_FONT_HEIGHT;
									label = getString(96);
									tileSprites[1][4].paintFrame(painter, 310, 120, wrapW, 0);
									textWidths = prepareText(fonts[activeIndex], label, MESSAGE_MAX_WIDTH);
									fonts[activeIndex].drawPage(painter, label, textWidths, x, wrapW + iconW, 0, 50, 1);
									break;
								}
								case 15: {
									tileSprites[1][4].paintFrame(painter, 42, 120, 40, 0);
									label = getString(90);
									textWidths = prepareText(fonts[activeIndex], label, MESSAGE_MAX_WIDTH);
									fonts[activeIndex].drawPage(painter, label, textWidths, x, wrapW, 0, 50, 1);
									wrapW = wrapW + textWidths[0] * MESSAGE_FONT_HEIGHT;
									tileSprites[1][4].paintFrame(painter, 40, 120, wrapW, 0);
									label = getString(92);
									textWidths = prepareText(fonts[activeIndex], label, MESSAGE_MAX_WIDTH);
									fonts[activeIndex].drawPage(painter, label, textWidths, x, wrapW + iconW, 0, 50, 1);
									break;
								}
								case 16: {
									tileSprites[1][4].paintFrame(painter, 41, 120, 40, 0);
									label = getString(91);
									textWidths = prepareText(fonts[activeIndex], label, MESSAGE_MAX_WIDTH);
									fonts[activeIndex].drawPage(painter, label, textWidths, x, wrapW, 0, 50, 1);
									wrapW = wrapW + textWidths[0] * MESSAGE_FONT_HEIGHT;
									tileSprites[1][4].paintFrame(painter, 324, 120, wrapW, 0);
									label = getString(93);
									textWidths = prepareText(fonts[activeIndex], label, MESSAGE_MAX_WIDTH);
									fonts[activeIndex].drawPage(painter, label, textWidths, x, wrapW + iconW, 0, 50, 1);
									break;
								}
								case 17: {
									tileSprites[1][4].paintFrame(painter, 11, 120, 40, 0);
									label = getString(97);
									textWidths = prepareText(fonts[activeIndex], label, MESSAGE_MAX_WIDTH);
									fonts[activeIndex].drawPage(painter, label, textWidths, x, wrapW, 0, 50, 1);
									wrapW = wrapW + textWidths[0] * MESSAGE_FONT_HEIGHT;
									label = getString(95);
									tileSprites[1][4].paintFrame(painter, 311, 120, wrapW, 0);
									textWidths = prepareText(fonts[activeIndex], label, MESSAGE_MAX_WIDTH);
									fonts[activeIndex].drawPage(painter, label, textWidths, x, wrapW + iconW, 0, 50, 1);
									break;
								}
								case 18: {
									tileSprites[1][4].paintFrame(painter, 312, 120, 90, 0);
									label = getString(101);
									textWidths = prepareText(fonts[activeIndex], label, MESSAGE_MAX_WIDTH);
									fonts[activeIndex].drawPage(painter, label, textWidths, x, wrapW, 0, 50, 1);
									break;
								}
								case 19: {
									tileSprites[1][4].paintFrame(painter, 321, 120, 90, 0);
									label = getString(100);
									textWidths = prepareText(fonts[activeIndex], label, MESSAGE_MAX_WIDTH);
									fonts[activeIndex].drawPage(painter, label, textWidths, x, wrapW, 0, 50, 1);
									break;
								}
								case 20: {
									tileSprites[1][4].paintFrame(painter, 320, 120, 90, 0);
									label = getString(102);
									textWidths = prepareText(fonts[activeIndex], label, MESSAGE_MAX_WIDTH);
									fonts[activeIndex].drawPage(painter, label, textWidths, x, wrapW, 0, 50, 1);
									break;
								}
							}
						} else {
							fonts[activeIndex].drawPage(painter, messageText, textWidths, x, drawY + animationDelays[cursorIndex], 0, 50, yOff);
						}
						// The clip is restored to the full 240x320 screen before the page number
						// and arrows are drawn, so they are not cut off by the text area.
						GLLib.setClipRectCurrent(0, 0, 240, 320);
						label = new StringBuffer().append(cursorIndex + 1).toString();
						fonts[activeIndex].drawString(painter, label, 120, 300, 3);
						// The arrow routes are created lazily on the first draw and then reused.
						if (leftButton == null || rightButton == null) {
							leftButton = new Route(fontCache[1], 0, 0);
							rightButton = new Route(fontCache[1], 0, 0);
						}
						leftButton.setAnim(20, -1);
						leftButton.setPosition(110, 300);
						rightButton.setAnim(19, -1);
						rightButton.setPosition(130, 300);
						leftButton.advance(1);
						leftButton.draw();
						rightButton.advance(1);
						rightButton.draw();
						break;
					}
					case 16: {
						int fontIdx = opcode[1];
						int drawX = opcode[3];
						int drawY = opcode[4];
						int drawW = opcode[5];
						String pageText = getString(pageStringIds[1 + (cursorIndex << 1)]);
						Animation2 font = fonts[fontIdx];
						Animation2 drawZone = fonts[1];
						CanvasPainter clip = GLLib.graphics;
						String result = "";
						short searchPos = 0;
						// offsets[0] is the line count and offsets[1 + 2*line] is the end of each
						// line. A '\n' is inserted at each wrap point unless the text already has
						// one there.
						short[] offsets = font.wrapText(pageText, 240, 0);
						for (int line = 0; line < offsets[0]; line++) {
							if (searchPos != 0 && (searchPos >= pageText.length() || pageText.charAt(searchPos) != '\n')) {
								result = new StringBuffer(result).append("\n").toString();
							}
							result = new StringBuffer(result).append(pageText.substring(searchPos, offsets[1 + (line << 1)])).toString();
							searchPos = offsets[1 + (line << 1)];
						}
						drawZone.drawSubstring(clip, result, drawX, drawY, drawW, 0, result.length());
						break;
					}
					case 19: {
						int vpW = opcode[1];
						int vpH = opcode[2];
						if (currentLevel != 6) {
							if (!mapVisible) {
								// cameraX is in 8-bit fixed point. For example, 25600 >> 8 = 100,
								// divided by scaleX 2 gives 50, and minus half a 60 px viewport
								// gives 20. The result is clamped so the view never leaves the
								// map.
								int scrollX = clamp((cameraX >> 8) / scaleX - (vpW >> 1), 0, mapWidth - vpW);
								int scrollY = clamp((cameraY >> 8) / scaleY - (vpH >> 1), 0, mapHeight - vpH);
								painter.setClipRegion(0, 0, vpW, vpH);
								painter.drawImage(backgroundImage, 0, 0, 0);
								// Every translate here is undone, so later opcodes see the painter
								// at its original origin.
								painter.translate(-scrollX, -scrollY);
								background.paintFrame(painter, 0, 0, 0, 0);
								painter.translate(scrollX, scrollY);
								drawOverlays(painter);
								painter.translate(-scrollX, -scrollY);
								painter.setClipRegion(scrollX, scrollY, vpW, vpH);
								if (isBlinkOn()) {
									drawMarker(painter, scrollX, scrollY, vpW, vpH);
								}
								// The clip grows 3 px on each side so the border frame drawn at
								// the viewport corner is not cut.
								painter.setClipRegion(scrollX - 3, scrollY - 3, vpW + 6, vpH + 6);
								tileSprites[1][4].paintFrame(painter, 22, scrollX, scrollY, 0);
								painter.translate(scrollX, scrollY);
							} else {
								int scrollX = clamp((cameraX >> 8) / scaleX - (vpW >> 1), 0, mapWidth - vpW);
								int scrollY = clamp((cameraY >> 8) / scaleY - (vpH >> 1), 0, mapHeight - vpH);
								painter.setClipRegion(0, 0, vpW, vpH);
								painter.drawImage(backgroundImage, 0, 0, 0);
								background.paintFrame(painter, 0, -scrollX, -scrollY, 0);
								drawOverlays(painter);
								painter.translate(-scrollX, -scrollY);
								painter.setClipRegion(scrollX, scrollY, vpW, vpH);
								if (isBlinkOn()) {
									drawMarker(painter, scrollX, scrollY, vpW, vpH);
								}
								painter.setClipRegion(scrollX - 3, scrollY - 3, vpW + 6, vpH + 6);
								tileSprites[1][4].paintFrame(painter, 22, scrollX, scrollY, 0);
								painter.translate(scrollX, scrollY);
							}
						}
						break;
					}
					case 20: {
						int msgX = opcode[1];
						int msgYA = opcode[2];
						int msgYB = opcode[3];
						int msgH = opcode[4];
						setImageMode(activeIndex, 0);
						drawText(activeIndex, hudLabelA, msgX, msgYA, msgYB);
						setImageMode(activeIndex, 0);
						drawText(activeIndex, hudLabelB, msgX, msgH + msgYA, msgYB);
						break;
					}
					case 21: {
						int scrollAmount = opcode[1];
						int scrollTimer = opcode[2];
						activeIndex = 0;
						fonts[activeIndex].updateStringSize(currentLabel, null);
						// The label pauses for 40 frames once it passes the centre. Setting
						// scrollDelay to -1 stops it from pausing again.
						if (scrollDelay > 0) {
							scrollDelay--;
							scrollDelay = scrollDelay == 0 ? -1 : scrollDelay;
							drawText(activeIndex, currentLabel, scrollOffset3, scrollAmount, scrollTimer);
						} else if (scrollOffset3 < (240 - Animation2.lastStringWidth) / 2 && scrollDelay >= 0) {
							scrollDelay = 40;
							drawText(activeIndex, currentLabel, scrollOffset3, scrollAmount, scrollTimer);
						} else if (scrollOffset3 > -Animation2.lastStringWidth) {
							// This is scrollOffset3 - 6, so the label moves 6 px left per frame.
							scrollOffset3 = ((scrollOffset3 << 8) - 1536) >> 8;
							drawText(activeIndex, currentLabel, scrollOffset3, scrollAmount, scrollTimer);
						} else {
							// Once the label has left the screen, the scroller resets. The mission
							// label is cleared only if it is the one just shown.
							scrollOffset3 = 0;
							scrollDelay = 0;
							scrollState = -1;
							if (currentLabel.equals(Mission.label)) { Mission.label = ""; }
						}
						break;
					}
					case 23: {
						Unit sprite = engine;
						int iconX = opcode[1];
						int iconY = opcode[2];
						// The bar is 64 px wide to match BANNER_BAR_WIDTH, so 30 of 60 HP fills 32
						// px. maxHealth must be non-zero.
						int fillW = (sprite.health << 6) / sprite.maxHealth;
						fillRect(GLLib.graphics, -31612, iconX, iconY, BANNER_BAR_WIDTH, 4);
						fillRect(GLLib.graphics, -6422525, iconX, iconY, fillW, 4);
						tileSprites[1][4].paintFrame(GLLib.graphics, 23, iconX, iconY, 0);
						drawMissionBanner();
						break;
					}
				}
			}
		}
	}

	private static void drawSpriteFrame(short[] commands, int xOffset, int yOffset) {
		short spriteIdx = commands[5];
		short slotIdx = commands[6];
		short atlasIdx = commands[7];
		short screenEffectFlag = commands[17];
		short activationAmount = commands[14];
		short xDirection = commands[15];
		short yDirection = commands[16];
		Animation2 zone = fontCache[spriteIdx];
		if (zone != null) {
			// For example, activationAmount 200 gives a limit of 10. The frame sums give 210 in
			// total and 165 from frame 10 up, so the x offset is -x*5/100 + 45*x/210.
			int effectXOffset = -(xDirection * 5) / 100;
			int effectYOffset = -(yDirection * 5) / 100;
			int activationFrameLimit = ((400 - activationAmount) * 50) / 1000;
			int effectXPosOffset = 0;
			int effectYPosOffset = 0;
			if (activationFrameLimit >= 0) {
				int maxValTotal = 0;
				int sumToFrameLimit = 0;
				for (int effectFrame = 1; effectFrame <= 20; effectFrame++) {
					maxValTotal += effectFrame;
					if (effectFrame >= activationFrameLimit) {
						sumToFrameLimit += effectFrame;
					}
				}
				effectXPosOffset = effectXOffset + (((maxValTotal - sumToFrameLimit) * xDirection) / maxValTotal);
				effectYPosOffset = effectYOffset + (((maxValTotal - sumToFrameLimit) * yDirection) / maxValTotal) + yOffset;
			} else {
				int maxValTotalNeg = 0;
				int sumToFrameLimitNeg = 0;
				for (int i = 1; i <= 5; i++) {
					maxValTotalNeg += i;
					if (i >= -activationFrameLimit) {
						sumToFrameLimitNeg += i;
					}
				}
				effectXPosOffset = (effectXOffset * sumToFrameLimitNeg) / maxValTotalNeg;
				effectYPosOffset = (sumToFrameLimitNeg * effectYOffset) / maxValTotalNeg + yOffset;
			}
			// The palette is saved here and restored after drawing, so a per-command palette does
			// not leak into other users of the zone.
			int defMirror = zone.currentPalette;
			if (commands[9] == 1) {
				zone.setPalette(commands[8]);
			}
			if (currentScreen == 24 && activeTarget == screenEffectFlag && atlasIdx >= 0) {
				zone.paintFrameModule(GLLib.graphics, atlasIdx, 0, effectXPosOffset + commands[2], effectYPosOffset + commands[3], 0, 0, 0);
			} else if (currentScreen != 24 && screenEffectFlag >= 0 && spriteObjects[screenEffectFlag].animation >= 0) {
				spriteObjects[screenEffectFlag].setPosition(commands[2] + effectXPosOffset, commands[3] + effectYPosOffset);
				spriteObjects[screenEffectFlag].draw();
			} else {
				zone.paintFrame(GLLib.graphics, slotIdx, commands[2] + effectXPosOffset, commands[3] + effectYPosOffset, 0);
			}
			zone.setPalette(defMirror);
		}
	}

	/** Fill a rectangle with the given color. */
	private static void fillRect(CanvasPainter painter, int color, int x, int y, int w, int h) {
		painter.setColor(color);
		painter.fillRect(x, y, w, h);
	}

	private static void drawTranslated(CanvasPainter painter, int drawId, int offsetX, int offsetY) {
		// The script runs with the origin shifted, but overlays are drawn after the shift is
		// undone, in screen space.
		painter.translate(-offsetX, -offsetY);
		runDrawScript(painter, drawId);
		painter.translate(offsetX, offsetY);
		drawOverlays(painter);
	}

	static boolean intersects(int[] a, int[] b) {
		// Boxes are {x1, y1, x2, y2} with inclusive edges, so boxes that only touch still count as
		// intersecting.
		return a[0] <= b[2] && a[2] >= b[0] && a[1] <= b[3] && a[3] >= b[1];
	}

	static boolean contains(int x, int y, int[] bounds) {
		// Both edges are inclusive, and bounds uses the same {x1, y1, x2, y2} layout as
		// intersects.
		return x >= bounds[0] && x <= bounds[2] && y >= bounds[1] && y <= bounds[3];
	}

	private static byte readByteAt(int offset) {
		// This moves the shared stream cursor, so a following plain read continues after this
		// value.
		dataStream2.cursor = offset;
		return (byte)dataStream2.read();
	}

	private static short readShortAt(int offset) {
		dataStream2.cursor = offset;
		return (short)dataStream2.readPacked(2);
	}

	private static int readIntAt(int offset) {
		dataStream2.cursor = offset;
		return dataStream2.readPacked(4);
	}

	/** Selects or creates a cached 32x32 image filled with the given color. */
	private static void useColor(int color) {
		// The cache has 4 slots. Slot [0] marks a slot as used and slot [1] holds its colour.
		if (cacheIndex == -1) {
			colorCacheImages = new BitmapWrapper[4];
			colorCacheKeys = new int[4][2];
			cacheIndex = 0;
		}
		cacheIndex = 0;
		// The scan stops at a matching colour, at an unused slot, or at the last slot. When every
		// slot is taken by another colour, the last slot is rebuilt for the new one.
		while (cacheIndex < colorCacheKeys.length && (colorCacheKeys[cacheIndex][1] != color && cacheIndex != colorCacheKeys.length - 1) && colorCacheKeys[cacheIndex][0] != 0) {
			cacheIndex++;
		}
		if (colorCacheKeys[cacheIndex][1] != color || colorCacheImages[cacheIndex] == null) {
			int idx = cacheIndex;
			// The fill is a 32x32 ARGB image created with alpha, so the colour's top byte sets
			// transparency.
			int[] pixels = new int[32 * 32];
			for (int i = 0; i < pixels.length; i++) {
				pixels[i] = color;
			}
			colorCacheImages[idx] = BitmapWrapper.createFromPixels(pixels, 32, 32, true);
			colorCacheKeys[cacheIndex][1] = color;
		}
		colorCacheKeys[cacheIndex][0] = 4;
	}

	private static int getTextOffset(int lineOffset) {
		if (lineOffset <= 0) {
			return 0;
		}
		return messageWidths[(lineOffset - 1 << 1) + 1];
	}

	static String getString(int id) {
		int normalized;
		// Ids 1000 to 1999 map to id - 1000, and ids from 2000 map to id % 1000 + 219, so 2005
		// becomes 224. A negative result returns null. A failed lookup returns "index " plus the
		// original id.
		if (id >= 1000) {
			if (id < 2000) {
				normalized = id - 1000;
			} else {
				normalized = id % 1000 + 219;
			}
		} else {
			normalized = id;
		}
		try {
			return normalized < 0 ? null : GLLib.getString(normalized);
		} catch (Exception e) {
			return new StringBuffer().append("index ").append(id).toString();
		}
	}
  static byte[] levelStatus;
  public static boolean mediaEnabled;
  static int selectionValue;
  static boolean selectionActive;
  static int initialValue;

  // Formats the number with the thousands separator of the current language.
  private static String formatScore(int number)
  {
    String separator = " ";
    
    switch (languageIndex)
    {
    case 2: 
    case 4: 
    case 6: 
    case 10: 
      // Four-digit numbers get no separator here: 1234 stays "1234", while 12345 becomes "12 345".
      separator = number < 10000 ? "" : " ";
      break;
    case 1: 
    case 3: 
    case 5: 
      separator = ".";
      break;
    case 0: 
    case 7: 
    case 8: 
    case 9: 
      separator = ",";
      break;
    case 11: 
    case 14: 
      if (number >= 10000)
      {
        separator = ".";
      }
      else
      {
        separator = "";
      }
      break;
    // These languages keep the default space separator.
    case 12: 
    case 13: 
      break;
    default: 
      return String.valueOf(number);
    }
    
    // Negative values also return here, so the grouping loop only sees non-negative input.
    if (number < 1000)
    {
      return String.valueOf(number);
    }

    String scoreText = "";
    int leftDigits = number % 1000 < 0 ? -(number % 1000) : number % 1000;
    int remaining = number / 1000;
    
    // Groups are built from the right. For 1234567 this gives "567", then ",567", then "234,567",
    // and the top group 1 is added unpadded to give "1,234,567".
    while ((leftDigits != 0) || (remaining != 0))
    {
      // Inner groups are zero-padded to three digits, so 1000 becomes "1,000".
      if (leftDigits < 10)
      {
        scoreText = "00" + (leftDigits < 0 ? -leftDigits : leftDigits) + scoreText;
      }
      else if (leftDigits < 100)
      {
        scoreText = "0" + (leftDigits < 0 ? -leftDigits : leftDigits) + scoreText;
      }
      else
      {
        scoreText = (leftDigits < 0 ? -leftDigits : leftDigits) + scoreText;
      }
      
      leftDigits = remaining % 1000;
      remaining /= 1000;
      
      if (remaining != 0)
      {
        scoreText = separator + scoreText;
      }
      else if (leftDigits != 0)
      {
        scoreText = leftDigits + separator + scoreText;
        leftDigits = 0;
      }
    }
    
    return scoreText;
  }

  // Loads or unloads the slot's resource as its status bits ask; an empty status counts as done.
  private static boolean checkSlot(int slotIndex)
  {
    if (levelStatus[slotIndex] == 0)
    {
      return true;
    }
    // Load bits are tested before unload bits, so a status with both set only loads.
    if ((levelStatus[slotIndex] & 0x5) != 0)
    {
      if (Route.hasSlot(slotIndex))
      {
        return true;
      }
      try
      {
        Route.load("/37", slotIndex);
        // Bit 0 is cleared only after a successful load. If the load throws, the status is
        // unchanged and the load is retried on the next call.
        levelStatus[slotIndex] = ((byte)(levelStatus[slotIndex] & 0xFFFFFFFE));
      } catch (Exception ex) {
        // ignored
      }
      // A load attempt always reports not done, even when it succeeds.
      return false;
    }
    else if ((levelStatus[slotIndex] & 0xA) != 0)
    {
      if (!Route.hasSlot(slotIndex))
      {
        return true;
      }
      try
      {
        Route.unload(slotIndex);
      }
      catch (Exception ex)
      {
        // ignored
      }
      // Unloading counts as done even if it throws.
      return true;
    }
    
    // A status with none of the low four bits set never reports done.
    return false;
  }

  public static void startPhaseOne(int paramInt)
  {
    dispatchPhase(1, paramInt, false);
  }

  public static void startPhaseTwo(int paramInt)
  {
    dispatchPhase(2, paramInt, false);
  }

  public static void startPhaseThree(int paramInt)
  {
    dispatchPhase(3, paramInt, false);
  }
  
  private static void refreshRoute(int paramInt)
  {
    if (mediaEnabled)
    {
      Route.stop(0);
    }
  }
  
  private static void applyState(int state)
  {
    switch (state)
    {
    case 0: 
      selectionActive = false;
      gameOver = false; break;
    case 3: 
      needsRefresh = true; break;
    case 4: 
      needsRefresh = false; break;
    case 5: 
      scoreValue = 0; break;
    case 6: 
      gameOver = true; break;
    case 1: 
      scoreValue = 10; break;
    case 2: 
      scoreValue = 12; break;
    case 7: 
      selectionActive = true;
      selectionValue = initialValue;
    }
  }

  private static void startFadeOut(int paramInt)
  {
    // Alpha is masked off because fadeAlpha holds it separately. A value of 0 picks black and
    // anything else picks white.
    fadeColor = (paramInt == 0 ? -16777216 : -1) & 0xFFFFFF;
    fadeAlpha = 255;
    fadeOutActive = true;
    endSequenceDone = false;
    exitFlag = false;
  }

  private static void startFadeIn(int paramInt)
  {
    fadeAlpha = 0;
    fadeInActive = true;
    fadeColor = (paramInt == 0 ? -16777216 : -1) & 0xFFFFFF;
  }
	static int savedScore;
	static int cash;
	static boolean pendingClear;
	static boolean hasPendingBonus;
	static boolean pendingSavePrefs;
	public static Entity mainEntity;
	public static boolean actionPending;
	public static int flashTimer;
	static boolean timingEnabled;
	public static int mode;
	static int[] menuIds;
	static boolean sequenceStarted;
	static boolean playerIdle;
	static int pendingTimer;
	public static Actor[] overlays;
	public static int overlayCount;
	static int[] counters = new int[4];
	static int updateTick = -1;
	static int turnCount = 0;
	static int animationId = -1;
	public static Vector visibleDecorations;
	public static Vector spawnedUnits;
	public static Vector nearbyEntities;
	static int animFrame;
	public static Mission[] missions;
	static int endSequenceColor;
	static boolean stageReady;
	public static int[] clipBoundsB;
	static int sequenceTimer2;
	static int score;
	static Route scriptedAnimation;
	static Unit rightSprite;
	static Route centerSprite;
	static int centerFrame;
	static int centerTimer;
	static int animationTick;
	static EnemyUnit shopTarget;
	static int blinkTimer;
	static boolean blinkActive;
	private static int sequenceBase;
	static int sequenceTimer;
	static boolean sequenceRunning;
	static boolean sequenceDone;
	static int[] starX;
	static int[] starY;
	static byte[] starSpeedY;
	static byte[] starSpeedX;
	static boolean starsInitialized;
	static int starCount;
	static long[] timings;
	static int pendingCount;
	static int pendingStage;
	public static int viewX;
	public static int viewY;
	static int bonusPopupState;
	static int bonusPopupX;
	static int bonusPopupY;
	static int bonusPopupTimer;
	private static int popupLongTime;
	static boolean counterBlink;
	static int counterFlashTimer;
	// Its value was lost; 8 frames, half a second, is chosen.
	static final int blinkPeriod = 8;
	static Route ammoIcon;
	static int minigameState;
	static EnemyUnit aimTarget;
	static int savedCameraX;
	static int savedCameraY;
	private static int hudMaxTimer;
	static int currentValue;

	/**
	 * Passes one message to the handler of the current game state.
	 * In the in-game state (19) message 1 loads, 2 updates and 3 paints.
	 */
	private static void dispatchState(int arg) {
		switch (currentScreen) {
			case 1:
				updateLoadingState(arg);
				break;
			case 2:
				updatePauseState(arg);
				break;
			case 3:
				updateGameState(arg);
				break;
			case 4:
				updateMapState(arg);
				break;
			case 5:
				updateResultState(arg);
				break;
			case 6:
				updateSelectState(arg);
				break;
			case 7:
				updateFlowControl(arg);
				break;
			case 8:
				updateMissionSetup(arg);
				break;
			case 9:
				updateOptionsScreen(arg);
				break;
			case 10:
				updateWeaponList(arg);
				break;
			case 12:
				updateCreditsScroll(arg);
				break;
			case 18:
				updateTransitionState(arg);
				break;
			case 19:
				switch (arg) {
					case 1:
						initGameplay();
						break;
					case 2: {
						if (GLLib.isKeyPressed(18) && pendingCount != -1) {
							playMusic(5, false);
							playSound(33);
						}

						if (GLLib.isKeyPressed(19) && gameMode == 5 && fireEnabled) {
							sequenceStarted = true;
							playSound(33);
						}

						if (timingEnabled) {
							// The timing array is allocated again on every frame while timing is
							// enabled.
							timings = new long[8];
						}

						EnemyUnit.hitCount = 0;
						orderCount = 0;
						sequenceDone = false;

						// The blink timer counts down to 0 and then reloads to blinkPeriod; a
						// negative value is left unchanged.
						if (blinkActive) {
							if (blinkTimer > 0) {
								blinkTimer--;
							}

							else if (blinkTimer == 0) {
								blinkTimer = blinkPeriod;
							}

						}

						if ((17 == fireLock && !fadeOutActive ? 1 : 0) != 0) {
							GLLib.lastFrame = 1;
						}

						GLLib.clipOffset += GLLib.frameDelta;
						Actor.updateAll();
						int i;

						// The loop stops at the first active, unflagged unit of type 20, so i
						// reaches bodyCount only when none exists.
						for (i = 0; i < bodyCount; ++i) {
							if (bodies[i].type == 20 && !bodies[i].hasFlags(8) && bodies[i].isActive()) {
								EnemyUnit.alarmActive = true;
								break;
							}
						}

						// The alarm is cleared only when the search above found nothing; it is
						// never cleared just because the loop was cut short.
						if (i >= bodyCount) {
							EnemyUnit.alarmActive = false;
						}

						if (pendingCinematic != -1 && isStageActive()) {
							enterScreen(pendingCinematic);
							pendingCinematic = -1;
							int camX = cameraX;
							int camY = cameraY;
							// The camera is saved so sub-state 17 can put it back when the
							// sequence is left.
							savedCameraX = camX;
							savedCameraY = camY;
							mode = 3;
						}

						// Invented link: no surviving line shows where the level stepped its
						// cinematic; it takes one step a frame, as the title steps its own.
						if (!isStageActive()) {
							runSequenceStep();
						}

						if (sequenceStarted && !isInputLocked()) {
							setGameState(0, 0, 0);
						}

						if (fireLock != 0) {
							subState:
							switch (fireLock) {
								case 1:
								case 5:
									// Animations 7 to 10 are replayed on every frame while this
									// sub-state lasts.
									if (animationId >= 7 && animationId <= 10) {
										playMusic(animationId, false);
									}

									updateFrame();
									handleTurn();

									if (isDialogDone()) {
										cinematicSprite.setAnim(-1);
										setGameState(0, 0, 0);
									}

									GLLib.clearKeys();
									break;
								case 2:
									// The timer moves 5 per frame and leaves at -40. Starting from
									// 0, it takes 8 steps, and the 9th frame returns.
									if (delayTimer2 > -40) {
										delayTimer2 -= 5;

									} else {
										setGameState(0, 0, 0);
									}
									break;
								case 3:
									// The timer rises 5 per frame up to 120; from 0 that takes 24
									// steps before the return.
									if (delayTimer2 < 120) {
										delayTimer2 += 5;

									} else {
										setGameState(0, 0, 0);
									}
									break;
								case 4:
									if (isDialogDone()) {
										if (isDirectionTapped(11)) {
											Mission.showDialog(-1, screenArgB);
											setGameState(0, 0, 0);

										} else if (focusId2 == 1 && isDirectionTapped(19)) {
											setGameState(0, 0, 0);
										}
									}

									handleTurn();
									break;
								case 7:
									if (isDialogDone()) {
										if (isDirectionTapped(11)) {
											Unit unit = GameScene.currentScene;
											unit.setAction(-2);
											Mission target = unit.mission;

											// Only missions whose params[1] is 1 or 24 are
											// reassigned to the unit.
											if (target != null && (target.attributes[1] == 1 || target.attributes[1] == 24)) {
												target.assign(unit);
											}

											setGameState(0, 0, 0);
										}
									}

									handleTurn();
									break;
								case 8:
									if (actionPending) {
										setPendingState(-2, -1);
									}

									if (isDirectionTapped(8)) {
										playSound(32);

										if (selectedIndex == 1) {
											--selectedIndex;
										}

									}

									if (isDirectionTapped(14)) {
										playSound(32);

										if (selectedIndex == 0) {
											++selectedIndex;
										}

									}

									// Only a tap of 11 confirms, or a tap of 18 while the stage is
									// not active. Key 18 is not even tested while the stage is
									// active.
									if (!isDirectionTapped(11) && (isStageActive() || !isDirectionTapped(18))) {
										break;
									}

									playSound(33);

									if (menuIds != null) {
										enterScreen(menuIds[selectedIndex]);
									}

									if (messageKind == 1 && keyEntityA != null && !keyEntityA.hasFlags(8)) {
										if (selectedIndex != 0) {
											for (int j = 0; j < playerSlots.length; ++j) {
												if (playerSlots[j] != null && playerSlots[j].attributes[1] == 25) {
													playerSlots[j].changeState(1009);

													if (keyEntityA != null) {
														keyEntityA.setFlags(8);
													}

													// This labelled break leaves the whole sub-state
													// switch, so neither setGameState nor
													// engine.changeState(18) below runs this frame.
													break subState;
												}
											}

											setGameState(0, 0, 0);

											if (keyEntityA != null) {
												keyEntityA.setFlags(8);
											}

										} else if (GameScene.gold > comboLevel * 100) {
											GameScene.gold -= comboLevel * 100;
											resetCombo();
											selectedIndex = 0;

											for (int j = 0; j < playerSlots.length; ++j) {
												if (playerSlots[j] != null) {
													playerSlots[j].changeState(1019);
												}
											}

											setGameState(12, 0, 0);

											if (keyEntityA != null) {
												keyEntityA.setFlags(8);
											}

										} else {
											showDialogId(165);
											needsRedraw = true;
											setPendingState(-1, 2);
										}

									} else if (messageKind == 2 && shopTarget != null) {
										if (selectedIndex == 0) {
											if (shopTarget.mission != null) {
												Mission mission = shopTarget.mission;

												// The mission is activated only with at least 10
												// gold; the popup shows either way.
												if (mission.attributes[1] == 9 && GameScene.gold >= 10) {
													mission.activated = true;
													mission.changeState(1015);
												}

											} else {
												GameScene.purchase();
											}

											bonusPopupTimer = popupLongTime;
											bonusPopupX = 120;
											bonusPopupY = 80;
											bonusPopupState = 5;

										} else {
											if (shopTarget.mission != null) {
												shopTarget.mission.changeState(1009);
											}

											applyEffect(shopTarget, 8, true);
										}

										// Clearing messageKind and shopTarget makes this choice
										// run only once.
										messageKind = 0;
										setGameState(12, 0, 0);
										shopTarget = null;
									}

									// This runs on every frame spent in sub-state 8 unless the
									// labelled break above skipped it.
									engine.setState(18);
									break;
								case 10:
									if (isDirectionTapped(11) || isDirectionTapped(18)) {
										// focusId2 must index an EnemyUnit here, or the cast
										// throws.
										EnemyUnit enemy = (EnemyUnit) getEntryByIndex(focusId2);
										nextStateArg = -1;
										enemy.setDestPoint(-1, -1);
										EnemyUnit.activeEnemies.removeElement(enemy);
										setGameState(0, 0, 0);
									}

									break;
								case 11:
									if (!fadeInActive) {
										setGameState(0, 0, 0);
									}
									break;
								case 12:
									if (!fadeOutActive) {
										setGameState(0, 0, 0);
									}
									break;
								case 13:
									if (mode != 6) {
										setGameState(0, 0, 0);
									}
									break;
								case 14:
									switch (minigameState) {
										case 0:
											if (reloadTimer <= 0) {
												endMinigame(1);

											} else if (timerValue-- <= 0 || hudOffset <= 0) {
												playSound(29);
												endMinigame(-1);
											}

											if (minigameState != -1) {
												moveCrosshair();
												// Unsteady aim scales the crosshair speed to 85 %,
												// since the motion step applies scalePercent only
												// below 100.
												activeTimer.scalePercent = isSteadyAim() ? 100 : 85;

												if (isDirectionTapped(11)) {
													// Rows fill from 0 as shots are used, so hudOffset
													// must stay between 1 and 6 for the row index to
													// stay inside iconSlots.
													int row = 6 - hudOffset;
													iconSlots[row][0] = activeTimer.posX >> 8;
													iconSlots[row][1] = activeTimer.posY >> 8;
													Animation2 icon = iconSprite;
													int frame = iconSprite.getAnimFrame(0, 0);
													int dx = iconSlots[row][0] - 180;
													int dy = iconSlots[row][1] - 140;
													// paint the target under the shot into a 1x1 image and read back its pixel:
													// an opaque black pixel counts as a miss
													BitmapWrapper buffer = createFilledImage(1, 1, 0);
													icon.paintFrame(buffer.getCanvas(), frame, -dx, -dy, 0);
													int[] pixels = Animation2.pixelBuffer;
													GLLib.drawPixels(buffer, pixels, 0, 1, 0, 0, 1, 1);
													int p = pixels[0];
													// A steady shot always deals 30 and any other shot
													// deals 10, or 0 on an opaque black pixel. Health
													// never drops below 0; for example, 50 falls to 20
													// and then to 0 after two steady shots.
													reloadTimer = Math.max(0, reloadTimer
														- (isSteadyAim() ? 30 : p == -16777216 ? 0 : 10));
													hudOffset--;
													playSound(36);
												}
											}

											break;
										case 1:
											endMinigame(-1);
											setGameState(0, 0, 0);
											break;
										default:
											break;
									}

									if (minigameState == -1) {
									}

									break;
								case 17:
									if (isDirectionTapped(19)) {
										playMusic(21, false);
										// Restores the camera position saved when the pending
										// screen was entered.
										cameraX = savedCameraX;
										cameraY = savedCameraY;
										endSequenceDone = true;
										setGameState(0, 0, 0);
									}

									break;
								case 18:
									++sequenceTimer2;
									scriptedAnimation.update();

									if (computeCellIndex(scriptedAnimation) == sequenceTimer2) {
										scriptedAnimation = null;
										setGameState(0, 0, 0);
										sequenceTimer2 = 0;
									}

									break;
								case 19:
									++animationTick;
									scriptedAnimation.update();

									// The animation ends on the frame the tick count equals the
									// cell index, and the counter restarts at 0.
									if (computeCellIndex(scriptedAnimation) == animationTick) {
										scriptedAnimation = null;
										setGameState(0, 0, 0);
										animationTick = 0;
									}

									break;
								case 20:
									++turnCount;

									// The sequence ends after 48 ticks while the player is in
									// state 17, and after 96 ticks otherwise.
									if (engine.state == 17 && turnCount > 48 || turnCount > 96) {
										setGameState(0, 0, 0);
										finishSequence();
									}

									if (!fadeInActive) {
										finishSequence();
									}
									break;
								case 21:
									// loading screen: one loading step per frame
									switch (delayTimer2) {
										case 33:
											showIntro();
											loadLevelAssets();
											break;
										case 34:
											showVictory();
											break;
										case 35:
											showDefeat();
											break;
										case 36:
											forceActorLoad = false;
											setGameState(0, 0, 0);
											setPendingState(-2, -1);
											break;
										default:
											if (delayTimer2 < 33) {
												int frame = delayTimer2;
												boolean flag;

												switch (frame) {
													case 1:
													case 3:
													case 10:
													case 18:
													case 19:
													case 20:
													case 21:
													case 22:
													case 23:
													case 24:
													case 25:
													case 26:
													case 27:
													case 28:
													case 29:
														flag = true;
														break;
													default:
														flag = false;
												}

												if (flag) {
													loadActorSprite(frame);
												}
											}
											break;
									}

									++delayTimer2;
									break;
								default:
									break;
							}

							// these sub-states skip the rest of the world update
							if (fireLock == 17 || fireLock == 21 || fireLock == 20) {
								break;
							}
						}

						flushPending();
						++updateTick;
						// The nearby list is rebuilt from the player's current area each frame.
						nearbyEntities.removeAllElements();

						for (i = 0; i < spawnManagerCnt; ++i) {
							Entity entity = spawnManagers[i];
							int[] bounds = entity.bounds;

							// The first time an area holds the player, it is activated together
							// with the static entities inside it that have none of the flags
							// 0x102c00. mainEntity ends up as the last area holding the player.
							if (isInPlayerBox(bounds)) {
								if ((entity.flags & 0x400) == 0) {
									entity.activate();

									for (int n = 0; n < entityCount; ++n) {
										Entity other = allEntities[n];

										if ((other.flags & 0x102c00) == 0 && contains(other.posX, other.posY, bounds)) {
											other.activate();
										}
									}
								}

								mainEntity = entity;
								// The areas are the loader's spawn managers (type 14 entities),
								// each cast back to SpawnManager here.
								SpawnManager spawner = (SpawnManager) entity;
								Vector pending = nearbyEntities;
								int[] clipB = clipBoundsB;

								if (spawner.candidates != null) {
									for (int n = 0; n < spawner.candidates.size(); ++n) {
										Entity candidate = (Entity) spawner.candidates.elementAt(n);

										if (contains(candidate.posX, candidate.posY, clipB)) {
											pending.addElement(candidate);
										}
									}
								}

							} else if ((entity.flags & 0x400) != 0) {
								entity.setActive(false);

								if (mainEntity == entity) {
									mainEntity = null;
								}

								for (int n = 0; n < effectCount; ++n) {
									Entity other = effectList[n];

									if ((other.flags & 0x10102000) == 0 && contains(other.posX, other.posY, bounds)) {
										other.setActive(false);
									}
								}
							}
						}

						// Entities that do not have exactly 0x400 among the bits 0x2c00 are
						// inserted again into the sorted effect and body lists.
						for (i = effectCount - 1; i >= 0; --i) {
							Entity entity = effectList[i];

							if ((entity.flags & 0x2c00) != 1024) {
								effectCount = insertSorted(effectList, effectCount, entity);
								bodyCount = insertSorted(bodies, bodyCount, entity);
							}
						}

						entryListCount = 0;

						for (i = 0; i < bodyCount; ++i) {
							Unit unit = bodies[i];

							// Units flagged 268435456 are always kept in bodyAlts. The others are
							// kept only when they are of a multi-update type, not in state 7, not
							// flagged 8, and inside blockedTiles.
							if (!unit.hasFlags(268435456)) {
								boolean multiUpdate;

								switch (unit.type) {
									case 100:
									case 104:
									case 22:
									case 23:
									case 24:
									case 10:
									case 19:
										multiUpdate = false;
										break;
									default:
										multiUpdate = true;
								}

								if (!multiUpdate || unit.state == 7 || unit.hasFlags(8) || !contains(unit.posX, unit.posY, blockedTiles)) {
									continue;
								}
							}

							// bodyAlts is rebuilt from scratch each frame, so it must be at least
							// as long as bodyCount.
							bodyAlts[entryListCount++] = unit;
						}

						accumulateTime(6);
						flushPending();

						if (sequenceRunning) {
							++sequenceTimer;
						}

						// sequenceDone is cleared every frame above, so while a sequence runs the
						// world moves only when the counter reaches twice sequenceBase. For
						// example, sequenceBase 3 lets one frame in six through, and the counter
						// then restarts at 0.
						if (!sequenceRunning || sequenceTimer == sequenceBase << 1 && !sequenceDone) {
							sequenceDone = true;
							sequenceTimer = 0;
						}

						if (sequenceDone && fireLock == 0) {
							updateSpawns();
						}

						if (sequenceDone && !Actor.isPaused()) {
							for (i = 0; i < effectCount; ++i) {
								Entity entity = effectList[i];

								if (!entity.hasFlags(536870912) && entity.hasFlags(1024)) {
									if (entity instanceof Unit) {
										Unit unit = (Unit) entity;

										// Units flagged 32 and mounted enemies get no motion step,
										// but their update() below still runs.
										if (!unit.hasFlags(32) && (!(unit instanceof EnemyUnit) || ((EnemyUnit) unit).mount == null)) {
											Unit.targetX = unit.posX;
											Unit.targetY = unit.posY;

											if (unit.distance != 0 || unit.distanceStep != 0) {
												unit.distance += unit.distanceStep;

												if (unit.scalePercent < 100) {
													unit.distance = unit.distance * unit.scalePercent / 100;
												}

												Unit.targetX = unit.getOffsetX(unit.distance);
												Unit.targetY = unit.getOffsetY(unit.distance);
											}

											boolean motionHandled;

											if (unit.type != 2 && (unit.type != 5 || !unit.isActive())
												&& (engine.carried == null || unit.id != engine.carried.id)) {
												motionHandled = false;
											} else {
												motionHandled = true;
											}

											if (motionHandled) {
												int targetX = Unit.targetX;
												int targetY = Unit.targetY;
												int[] hitBox =
													{ unit.bounds[0] + targetX - unit.posX, unit.bounds[1] + targetY - unit.posY, targetX + unit.bounds[2] - unit.posX, targetY
														+ unit.bounds[3] - unit.posY };
												Unit.intersectsBounds = intersects(unit.bounds, counters);
											}

											// prevMoveFlag holds last frame's intersectsBounds
											// result. When it is set, the move is cancelled if any
											// corner of the shifted box lies outside counters and
											// on a solid tile. Tiles are 20 px: a corner at 10240
											// is 10240 >> 8 = 40 px, which is tile 2.
											if (unit.distance != 0 && unit.hasFlags(16) && (!motionHandled || unit.state != 1009)) {
												// test each corner of the moved box against solid tiles (20 px each)
												if (unit.prevMoveFlag) {
													if (!contains(Unit.targetX - unit.posX + unit.bounds[0], Unit.targetY - unit.posY + unit.bounds[1], counters)
														&& unit.isTileBlocked((Unit.targetX - unit.posX + unit.bounds[0] >> 8) / 20, (Unit.targetY - unit.posY + unit.bounds[1] >> 8) / 20)
														|| !contains(Unit.targetX - unit.posX + unit.bounds[0], Unit.targetY - unit.posY + unit.bounds[3], counters)
														&& unit.isTileBlocked((Unit.targetX - unit.posX + unit.bounds[0] >> 8) / 20, (Unit.targetY - unit.posY + unit.bounds[3] >> 8) / 20)
														|| !contains(Unit.targetX - unit.posX + unit.bounds[2], Unit.targetY - unit.posY + unit.bounds[1], counters)
														&& unit.isTileBlocked((Unit.targetX - unit.posX + unit.bounds[2] >> 8) / 20, (Unit.targetY - unit.posY + unit.bounds[1] >> 8) / 20)
														|| !contains(Unit.targetX - unit.posX + unit.bounds[2], Unit.targetY - unit.posY + unit.bounds[3], counters)
														&& unit.isTileBlocked((Unit.targetX - unit.posX + unit.bounds[2] >> 8) / 20, (Unit.targetY - unit.posY + unit.bounds[3] >> 8) / 20)) {
														Unit.targetX = unit.posX;
														Unit.targetY = unit.posY;
													}

												} else if (!(unit instanceof EnemyUnit && unit.state == 1035)) {
													int blockedAxes = unit.getBlockedAxes();
													boolean flag3;
													boolean flag4;

													if ((blockedAxes & 1) != 0) {
														flag3 = true;
													} else {
														flag3 = false;
													}

													if ((blockedAxes & 2) != 0) {
														flag4 = true;
													} else {
														flag4 = false;
													}

													// Movement stops only when each axis is either
													// blocked or did not change.
													if ((flag3 || Unit.targetX == unit.posX) && (flag4 || Unit.targetY == unit.posY)) {
														unit.stopMoving();
													}

													if (flag3 || flag4) {
														if (unit.type == 5 && unit.target instanceof GameScene && unit.distance >= unit.attributes[10]
															&& !((EnemyUnit) unit.target).isInvulnerable()) {
															unit.distanceStep = 0;
															unit.distance = 0;
															unit.setAction(1013);
															playSound(27);
														}

														// Positions are fixed point with 8 fraction bits.
														// The speed is zeroed when the player lies outside
														// the view rectangle relative to the camera, and a
														// point on the edge counts as outside.
														int dx = (engine.posX >> 8) - (cameraX >> 8);
														int dy = (engine.posY >> 8) - (cameraY >> 8);

														if (!(dx > viewX && dx < viewX + viewWidth && dy > viewY
															&& dy < viewY + viewHeight)) {
															unit.distance = 0;
														}

														unit.setState(17);
													}
												}

												boolean fChoice;

												if (isStageActive()) {
													switch (unit.type) {
														case 2:
															fChoice = ((EnemyUnit) unit).mount == null;
															break;
														case 5:
															fChoice = true;
															break;
														default:
															fChoice = false;
															break;
													}
												} else {
													fChoice = false;
												}

												if (fChoice && unit.updatePath() && unit instanceof GameScene) {
													unit.stopMoving();
													unit.updatePath();
												}
											}

											if (unit.posX == Unit.targetX && unit.posY == Unit.targetY) {
												if (unit.distance != 0) {
													unit.setState(17);

													if (unit instanceof GameScene) {
														playerIdle = true;
													}
												}

											} else {
												if (motionHandled) {
													if (!(unit.type == 5 && unit.state == 1006)) {
														if (unit.isRaised(Unit.targetX, Unit.targetY)) {
															// 25600 is 100 px once shifted down by 8.
															unit.height = 25600;
														} else {
															unit.height = 0;
														}
													}

													unit.prevMoveFlag = Unit.intersectsBounds;
												}

												int floorY;

												// Targets above the floor are pushed down to it:
												// 15360 is 60 px for type 5, and 12800 is 50 px for
												// every other type.
												if (unit.type == 5) {
													floorY = 15360;
												} else {
													floorY = 12800;
												}

												if (Unit.targetY < floorY) {
													Unit.targetY = floorY;
												}

												unit.setPosition(Unit.targetX, Unit.targetY);

												if (unit instanceof GameScene) {
													playerIdle = false;
												}
											}
										}
									}

									entity.update();
								}
							}
						}

						accumulateTime(5);
						flushPending();
						SpawnManager.defaultSteps();

						if (fireLock != 1) {
							buildVisibleList();
						}

						accumulateTime(7);
						flushPending();

						for (i = 0; i < 2; ++i) {
							Route.setLayerOrigin(i, cameraX >> 8, cameraY >> 8);
							Route.clearLayer(i);
						}

						visibleDecorations.removeAllElements();
						// The copy keeps allowedIds unchanged when the box is grown by 5120, which
						// is 20 px. allowedIds needs at least four entries.
						System.arraycopy(allowedIds, 0, boundsBuffer, 0, boundsBuffer.length);
						expandRectUniform(boundsBuffer, 5120);

						for (i = 0; i < decorationCount; ++i) {
							Actor actor = decorations[i];

							if (!actor.hasFlags(8) && intersects(boundsBuffer, actor.bounds)) {
								Animation2 zone = actor.occupant.getSprite();
								int animation = actor.occupant.getAnimation();
								int frame = actor.occupant.getFrame();
								int offsetX = zone.getFrameOffsetX(animation, 0);
								int offsetY = zone.getFrameOffsetY(animation, 0);
								int transform = actor.occupant.flags;
								// Transform bit 1 mirrors the frame offset horizontally and bit 2
								// mirrors it vertically.
								int n = (transform & 1) != 0 ? -offsetX : offsetX;
								int m = (transform & 2) != 0 ? -offsetY : offsetY;
								Route.addToLayer(0, zone, actor.occupant.getPalette(), n + (actor.posX >> 8), m + (actor.posY >> 8), zone.getFrameFlags(animation, frame, actor.occupant.flags));
								visibleDecorations.addElement(actor);
							}
						}

						accumulateTime(2);
						flushPending();

						if (sequenceDone) {
							updateCamera();
						}

						accumulateTime(0);
						flushPending();

						// Spawning happens only while spawnedUnits is empty, so this path keeps at
						// most one spawned unit alive.
						if (selectionEnabled && stageReady && spawnedUnits.size() <= 0) {
							Entity entity = null;

							for (i = 0; i < nearbyEntities.size(); ++i) {
								Entity candidate = (Entity) nearbyEntities.elementAt(i);

								if (candidate.hasKind(3) && !candidate.hasFlags(8192) && !contains(candidate.posX, candidate.posY, allowedIds)) {
									entity = candidate;
									break;
								}
							}

							if (entity != null) {
								EnemyUnit enemy = (EnemyUnit) instantiate((Entity) findEntityByType(20, 2));
								Unit unit = createUnit(1);
								unit.spawnX = entity.posX;
								unit.spawnY = entity.posY;
								unit.setPosition(entity.posX, entity.posY);
								enemy.attach(unit);
								spawnedUnits.addElement(unit);
							}
						}

						if (pendingTimer > 0 && nextStateArg == 14) {
							--pendingTimer;

							if (pendingTimer == 0) {
								endTimedEvent();
							}
						}

						// Slot 2 is not checked before pending missions are cleared.
						if (pendingClear && isStageActive() && playerSlots[0] == null && playerSlots[1] == null && playerSlots[3] == null) {
							for (i = 0; i < missionQueue.size(); ++i) {
								Mission mission = (Mission) missionQueue.elementAt(i);

								if (mission.state == 6 && (mission.attributes[22] == 3 || mission.attributes[22] == 1 || mission.attributes[22] == 0)) {
									mission.state = -1;
								}
							}

							pendingClear = false;
						}

						accumulateTime(4);

						if (isStageActive()) {
							if (hasPendingBonus && engine.health > 0) {
								hasPendingBonus = false;
								saveProgress();
							}

							if (pendingSavePrefs) {
								pendingSavePrefs = false;
								savePrefs();
							}

							// Score and gold are copied only while the stage is active.
							savedScore = score;
							cash = GameScene.gold;
						}

						if (fireLock == 0 && pendingStage == -1) {
							prepareStage();
						}
						break;
					}
					case 3: {
						CanvasPainter canvas = GLLib.graphics;
						int i;

						if (fireLock == 21) {
							clearScreen(canvas, -16777216);
							fonts[1].setPalette(0);
							fonts[1].drawString(canvas, getString(14), 4, 275, 36);
							// The bar width scales delayTimer2 over 37 steps to 240 px; at step 36
							// it is 36 * 240 / 37 = 233 px.
							fillRect(canvas, -65536, 0, 280, delayTimer2 * 240 / 37, 10);
							break;
						}

						Route.drawLayer(canvas, 0);
						canvas.setClipRegion(0, 0, 240, 320);
						Entity.setCameraOffset(-(cameraX >> 8), -(cameraY >> 8));
						// Everything up to the reverse translate below is drawn in world
						// coordinates.
						canvas.translate(-(cameraX >> 8), -(cameraY >> 8));
						flushPending();
						renderHudElements(canvas);
						accumulateTime(1);
						flushPending();

						if (isSpecialLevel()) {
							for (i = 0; i < overlayCount; ++i) {
								Actor actor = overlays[i];

								switch (actor.type) {
									case 29:
										if (actor.attributes[4] == 1) {
											continue;
										}
										break;
									case 36:
										break;
									default:
										continue;
								}

								actor.handleEvent(canvas);
							}
						}

						GameScene scene = engine;

						if ((scene.state == 1015 || scene.state == 1016) && scene.lockedTarget != null) {
							tileSprites[1][4].paintFrame(canvas, 261, (scene.lockedTarget.posX >> 8) + 25, (scene.lockedTarget.posY >> 8) - 50, 0);
							canvas.setColor(16711680);
							canvas.fillRect((scene.lockedTarget.posX >> 8) + 26, (scene.lockedTarget.posY >> 8) - GameScene.moveDelay * 50 / 50 - 1, 5, GameScene.moveDelay * 50 / 50);
						}

						EnemyUnit.drawAll(canvas);

						if (centerTimer > 0) {
							if (rightSprite != null) {
								// The sprite is only created on the first frame; painting starts
								// on the next frame.
								if (centerSprite == null) {
									centerSprite = new Route(tileSprites[1][4], 0, 0);
									centerSprite.setAnim(centerFrame);

								} else {
									centerSprite.setPosition(rightSprite.animation.posX, rightSprite.animation.posY);
									centerSprite.update();
									centerSprite.draw();
								}
							}

							--centerTimer;

							if (centerTimer == 0) {
								centerSprite = null;
								rightSprite = null;
							}
						}

						// Undoes the camera translate, so the HUD below is drawn in screen
						// coordinates.
						canvas.translate(cameraX >> 8, cameraY >> 8);
						clearScreen(canvas);
						boolean starsOn;

						if (fireLock != 17) {
							switch (currentLevel) {
								case 2:
									starsOn = true;
									break;
								case 4:
									starsOn = currentMode == 1;
									break;
								default:
									starsOn = false;
							}
						} else {
							starsOn = false;
						}

						if (starsOn) {
							if (!starsInitialized) {
								// Only the first 30 stars are set up, spaced 8 px apart, so
								// starCount must not exceed 30.
								for (i = 0; i < 30; ++i) {
									starX[i] = i << 3;
									starY[i] = GLLib.randomInRange(0, 100) * 320 / 100;
									starSpeedY[i] = (byte) (GLLib.randomInRange(0, 8) + 10);
									starSpeedX[i] = (byte) (GLLib.randomInRange(0, 6) + 7);
								}

								starsInitialized = true;
							}

							for (i = 0; i < starCount; ++i) {
								starY[i] += starSpeedY[i];
								starX[i] -= starSpeedX[i];

								// The wrap keeps stars inside the 240 x 320 screen.
								while (starY[i] < 0) {
									starY[i] += 320;
								}

								while (starY[i] > 320) {
									starY[i] -= 320;
								}

								while (starX[i] > 240) {
									starX[i] -= 240;
								}

								while (starX[i] < 0) {
									starX[i] += 240;
								}

								canvas.setColor(i % 2 == 0 ? -2368549 : -3487030);
								canvas.drawLine(starX[i], starY[i], starX[i] - 7, starY[i] + 13);
							}

							if (currentLevel == 4) {
								if (flashTimer > 0) {
									// The white flash covers the screen, and the player is then
									// drawn over it in world coordinates.
									GLLib.graphics.setClipRegion(0, 0, 240, 320);
									GLLib.graphics.setColor(16777215);
									GLLib.graphics.fillRect(0, 0, 240, 320);
									GLLib.graphics.translate(-(cameraX >> 8), -(cameraY >> 8));
									engine.handleEvent(GLLib.graphics);

									if (engine.mount != null) {
										engine.mount.handleEvent(GLLib.graphics);
									}

									GLLib.graphics.translate(cameraX >> 8, cameraY >> 8);
									++flashTimer;

									if (flashTimer >= GLLib.randomInRange(3, 4)) {
										flashTimer = 0;
									}

								} else if (GLLib.randomInRange(0, 200) <= 0) {
									flashTimer = 1;
								}
							}
						}

						if (!fireEnabled && 17 != fireLock && 20 != fireLock) {
							if (currentLevel != 6) {
								int j;

								if (nextStateArg == -1 && animFrame <= 0 && fireLock != 8) {
									runDrawScript(canvas, nextState);
								}

								if (fireLock != 1) {
									runDrawScript(canvas, nextStateArg);
								}

								if (fireLock != 14) {
									if (SpawnManager.getMaxSpawnCount() != 0) {
										// The combo timer bar shows only at comboLevel 1. It
										// counts down one per painted frame unless the alarm is
										// raised, actors are paused, or the shop question is open.
										if (comboLevel > 0 && comboLevel <= 1) {
											if (!EnemyUnit.alarmActive && !Actor.isPaused()) {
												boolean ctrl;

												if (8 == fireLock && messageKind == 1) {
													ctrl = true;
												} else {
													ctrl = false;
												}

												if (!ctrl) {
													--currentValue;
												}
											}

											// Decay is triggered only on the frame the value
											// equals 0.
											if (currentValue == 0) {
												decayCombo();
											}

											tileSprites[1][4].paintFrame(canvas, 260, 143, 25, 0);

											if (currentValue > hudMaxTimer * 2 / 3) {
												canvas.setColor(16718349);

											} else if (currentValue > hudMaxTimer / 3) {
												canvas.setColor(15393549);

											} else {
												canvas.setColor(8322829);
											}

											// hudMaxTimer must not be 0. With hudMaxTimer 90 and
											// currentValue 45, the bar is 35 px wide and uses the
											// middle colour.
											canvas.fillRect(144, 26, currentValue * 70 / hudMaxTimer, 2);
										}

										tileSprites[1][4].paintFrame(canvas, 0, 130, 10, 0);

										for (j = 0; j < SpawnManager.getMaxSpawnCount(); ++j) {
											tileSprites[1][4].paintFrame(canvas, 1, j * 14 + 142, 4, 0);
										}
									}

									drawTitle(GameScene.gold, 10, 2);
									setImageMode(1, 0);
								}

								Unit unit = null;

								// Only the first filled slot other than 2 is used.
								for (j = 0; j < playerSlots.length; ++j) {
									if (j != 2 && playerSlots[j] != null) {
										Mission mission = playerSlots[j];
										if (mission.currentTarget != null && mission.currentTarget.type == 7
											&& Mission.lastTarget == null) {
											if (mission.currentTarget.attributes[2] == 13) {
												break;
											}

											Mission.lastTarget = (Unit) instantiate(mission.currentTarget);
										}

										unit = Mission.lastTarget;
										break;
									}
								}

								if (unit != null && Mission.firstMission != null) {
									if (SpawnManager.getMaxSpawnCount() != 0) {
										Mission.lastTarget.animation.moveTo(185, 48);

									} else {
										Mission.lastTarget.animation.moveTo(185, 28);
									}

									Mission.lastTarget.handleEvent(canvas);
									String text = "" + Mission.firstMission.killCount;
									text = text + "/" + Mission.firstMission.attributes[9];

									if (counterFlashTimer > 0) {
										--counterFlashTimer;
									}

									if (counterBlink) {
										int blink = counterFlashTimer / 8 % 2;
									}

									setImageMode(0, 0);

									if (SpawnManager.getMaxSpawnCount() != 0) {
										drawText(0, text, 220, 38, 1);

									} else {
										drawText(0, text, 220, 18, 1);
									}
								}

								Entity topEntity = getFirstOtherPlayer();
								if (topEntity != null && ((Unit) topEntity).mission != null && ((Unit) topEntity).mission.attributes[1] != 22
									&& ((Unit) topEntity).mission.attributes[4] > 0) {
									Mission target = ((Unit) topEntity).mission;

									if (target.state == 2) {
										if (ammoIcon == null) {
											ammoIcon = new Route(tileSprites[1][9], 0, 0);
											ammoIcon.setAnim(12);
											ammoIcon.setPosition(175, 18);
										}

										if (ammoIcon != null) {
											if (SpawnManager.getMaxSpawnCount() != 0) {
												ammoIcon.setPosition(175, 45);

											} else {
												ammoIcon.setPosition(175, 18);
											}

											ammoIcon.update();
											ammoIcon.draw();
										}

										int remaining = target.attributes[4] - target.getProgress();
										String text = new StringBuffer(" ").append(remaining).toString();

										if (SpawnManager.getMaxSpawnCount() != 0) {
											drawText(0, text, 198, 33, 1);

										} else {
											drawText(0, text, 198, 6, 1);
										}

									} else {
										// Dropping the icon makes it rebuild at its start position
										// when the mission returns to state 2.
										ammoIcon = null;
									}
								}

							} else {
								runDrawScript(canvas, 4);
								drawMissionBanner();
							}
						}

						drawBanner(canvas);

						if (8 != fireLock) {
							drawMissionBanner2();
						}

						updateTimerBanner();
						drawMessagePanel();
						drawTransition(canvas);

						if (fireLock != 0) {
							drawState(canvas);
						}

						if (endSequenceDone && 18 != fireLock) {
							GLLib.graphics.setClipRegion(0, 0, 240, 320);
							GLLib.graphics.setColor(endSequenceColor);
							GLLib.graphics.fillRect(0, 0, 240, 320);
							GLLib.graphics.translate(-(cameraX >> 8), -(cameraY >> 8));

							if (endSequenceColor != 0) {
								if (aimTarget instanceof EnemyUnit) {
									aimTarget.handleEvent(GLLib.graphics);
								}

								engine.handleEvent(GLLib.graphics);
							}

							GLLib.graphics.translate(cameraX >> 8, cameraY >> 8);
						}

						if (nextStateArg == -1 && animFrame <= 0) {
							runDrawScript(canvas, scrollState);
						}

						if (blinkActive) {
							drawGrayscale(canvas);
						}

						drawHudBars();
						drawDistanceLabels();
						accumulateTime(3);
						break;
					}
					default:
						break;
				}
				break;
			case 20:
				updateShopState(arg);
				break;
			case 21:
				updateStageIntro(arg);
				break;
			case 22:
				updateBriefing(arg);
				break;
			case 23:
				updateShopItems(arg);
				break;
			case 24:
				updateLanguageMenu(arg);
				break;
			default:
				break;
		}
	}
    /**
     * All state is static. Most handlers take a mode: 1 sets up, 2 runs one tick, 3 draws and 4
     * releases. updateMenuState instead takes a loading step number.
     */

	static int backgroundColor;
	static boolean bonusUnlocked;
	static Route bonusSprite2;
	static int currentState;
	static boolean layoutLoaded;
	static short[][] layoutA;
	static short[][] layoutB;
	static short[][][] levelDataB;
	static int stepLimit;
	static int lastState;
	static int subState;
	static int subStep;
	static int pendingTarget2;
	static int pendingSubAction;
	static Route introSprite;
	static int introStep;
	static Route mainSprite;
	static Route resultSprite;
	static int distance;
	static int scrollVelocity;
	static int scrollOffset;
	public static boolean highlightEnabled;
	static boolean transitionActive;

	private static int[] stepLimits;

	// The intro's time limit, read by the loading state; the lost value is replaced by 3 seconds
	// of play time.
	static void initIntro() {
		stepLimits = new int[] {3000};
	}

	private static void updateLoadingState(int mode) {
			switch (mode) {
				case 1:
					introStep = 0;

					setCurrentTitle("/12");
					Animation2 selector = loadImage(0);
					currentLevelName = null;
					closeChunk();

					introSprite = new Route(selector, 120, 160);

					introSprite.setAnim(0, -1);
					initIntro();
					stageIndex = 0;

					return;

				case 2:
					introSprite.advance(1);
					// Post-increment means the step that runs is the value from before this tick.
					// The first tick after entry does nothing, the second clears the caches and
					// the third loads the sprite sets.
					switch (stageIndex++) {
						case 1:
							levelDataA = new short[40][][];
							levelDataB = new short[40][][];
							for (int i = 0; i < 40; i++) {
								levelDataA[i] = null;
								levelDataB[i] = null;
							}

							fontCache = new Animation2[7];
							for (int i = 0; i < 7; i++) {
								fontCache[i] = null;
							}

							layoutA = null;
							layoutB = null;
							spriteObjects = null;
							layoutLoaded = false;

							break;

						case 2:
							loadSpriteSets();
							break;
					}

					// The tick limit is checked on every tick, whatever stageIndex has reached.
					if (totalTicks > stepLimits[0]) {
					    if(bossFlag) {
                            loadLevelData();
                            loadSpriteSets();
                            setState(24);
                        } else {
                            beginTransition(2, -1);
                        }
					}
					return;

				case 3:
					clearScreen(graphics, 0xff000000);
					introSprite.draw();

					return;

				case 4:
					introSprite = null;

					clearCache(1, 0);
					clearCache(1, 1);

					return;
			}
		}

	private static void updatePauseState(int mode) {

		switch (mode) {
			case 1:
				openDialog(9, 1, false);
				needsRedraw = true;
				actionMode = 1;
				actionStep = 0;
				setPendingState(0, -1);

				return;

			case 2:
				if (actionPending) {
					actionPending = false;
					// Confirming dialog 9 sets both flags and plays sound 33. Any other answer
					// clears both flags.
					if (dialogId == 9) {
						if (actionKind == 1) {
						    flagB = true;
                            flagA = true;
                            playSound(1, 33, false);
                            playMusic(0, false);
                        } else {
                            flagA = false;
                            flagB = false;
                        }
					}
                }
                // Every update tick moves to state 3 and clears bossFlag, whether or not a dialog
                // answer arrived.
                setState(3);
                if (bossFlag) {
                    bossFlag = false;
                }
				return;

			case 3:
				clearScreen(graphics, 0xff000000);
				return;

            default:
                return;
        }
	}

	private static void updateMenuState(int mode) {

		switch (mode) {
			case 0:
				loadLevelData();
				return;

			case 1:
				setCurrentTitle("/12");
				loadImage(4);
				loadImage(21);

				currentLevelName = null;
				closeChunk();

				return;

			case 2:
				// The table is read once and then kept across later visits.
				if (textTable == null) {

					// readUnsignedByte reads from dataStream, so the current stream is swapped for
					// the text file and put back afterwards. The format is a count byte, then for
					// each entry a length byte and that many bytes, so there are at most 255
					// entries of at most 255 bytes.
					InputStream input = dataStream;
					dataStream = openResource("/0");
					int i = readUnsignedByte();

					textTable = new byte[i][];

					for (int j = 0; j < i; j++) {
						int k = readUnsignedByte();

						textTable[j] = new byte[k];

						readBytes(textTable[j], 0, k);
					}
					// A failure to close is ignored, because the table has already been read.
					try {
						dataStream.close();
					} catch (Exception ex) {
					}
					dataStream = input;
				}
				try {
					Route.prepareSlots(46);
					Route.setSlotCapacity(100);
					return;
				} catch (Exception ex) {
					return;
				}

			case 48:
				return;
	
			case 49:
		
				loadCommonData();
		
				return;
	
			case 50:
		
				setCurrentTitle("/16");
				initTileFlags();
		
				return;
	
			case 123:
		
				initMapCache();
				currentLevelName = null;
				closeChunk();
		
				return;

			default:
				// steps 3..47 refresh the status of each level, steps 51..122 load the hero skins
				if (stageIndex >= 3 && stageIndex < 48) {
					int i = stageIndex - 3;
					// Exceptions are swallowed so that one failing level does not stop the loading
					// step. For steps 3..47, levelStatus needs at least 45 entries.
					try {
							switch (0) {
								case 0:
									// If slot i is missing, the level status becomes 1. If the
									// slot exists, the status is left unchanged.
									if(Route.hasSlot(i)) {
										break;
									}
									levelStatus[i] = 1;
									break;
								case 3:
									if(Route.hasSlot(i)) {
										levelStatus[i] = 1;
									} else {
										if ((levelStatus[i] & 5) != 0) {
											levelStatus[i] = 0;
										}
									}
									break;
								case 1:
									if(Route.hasSlot(i)) {
										if((levelStatus[i] & 4) == 4) {
											break;
										}
										levelStatus[i] = 1;
									} else {
										if ((levelStatus[i] & 5) != 0) {
											levelStatus[i] = 0;
										}
									}
									break;
								default:
									levelStatus[i] = 1;
									break;
							}
							updateLevelStatus(i);

					} catch (Exception ignored) {
					}
					return;
				}
				if (stageIndex >= 51 && stageIndex < 123) {
					setHeroSkinSprite(stageIndex - 51);
				}
				return;
		}
	}

	private static void updateGameState(int mode) {

		switch (mode) {
			case 1:
				allowedIds[1] = 0;
				allowedIds[0] = 0;
				// These are the screen size 240x320 shifted left by 8 bits, giving 61440 and
				// 81920. This is the same fixed-point scale that is undone elsewhere with >> 8.
				allowedIds[2] = 240 << 8;
				allowedIds[3] = 320 << 8;

				System.arraycopy(allowedIds, 0, blockedTiles, 0, 4);
				setTitleStep(1);

				return;

			case 2:
				switch (currentState) {
					case 0:
						playMusic(0, false);
						if (isDirectionTapped(11)) {
							setState(4);
						}
						return;

					case 1:
						setCurrentTitle("/14");
						loadImage(32);

						currentLevelName = null;
						closeChunk();

						setCurrentTitle("/28");

						loadLevelEntities();

						stopAll(allEntities, entityCount);

						loadCinematics();
						currentLevelName = null;
						closeChunk();

						setTitleStep(2);

						return;

					case 2:
						if (isStageActive()) {
							setTitleStep(3);

							return;
						}
						runSequenceStep();
						buildVisibleList();

						return;

					case 3:
						// The fade drops by 5 per tick. Starting from the 229 set in setTitleStep,
						// it reaches 0 after 46 ticks.
						fadeAlpha = fadeAlpha - 5;

						if (fadeAlpha <= 0) {
							fadeAlpha = 0;
							setTitleStep(0);
						}
						return;
				}
				return;

			case 3:
				CanvasPainter canvas = graphics;
				fontCache[0].paintFrame(canvas, 0, 0, 0, 0);
				switch (currentState) {
					case 0:
						// blink the prompt
						if ((System.currentTimeMillis() & 1024l) != 0l) {
							drawInfoBox(getString(16), levelDataA[0][1], 0, 0, -1);

						}
						return;

					case 1:
						clearScreen(canvas, 0xff000000);

						return;

					case 2:
						// fadeAlpha stays within 0..229 here, so the shift fits in the alpha byte.
						useColor((fadeAlpha << 24) | (fadeColor & 0xffffff));

						tileRegion(canvas, 0, 0, 240, 320);

						renderHudElements(canvas);

						return;

					case 3:
						useColor((fadeAlpha << 24) | (fadeColor & 0xffffff));
						tileRegion(canvas, 0, 0, 240, 320);

						return;
				}
				return;
		}
	}

	private static void setTitleStep(int mode) {
		switch (mode) {
			case 2:
				transitionActive = true;
				engine.reset();

				fadeColor = 0xff000000;

				fadeAlpha = 229;

				enterScreen(38);

				break;
		}
		// The setup for step 2 runs before currentState changes. Other steps only switch the
		// state.
		currentState = mode;

	}

	// The number of loading steps for the target: the menu data runs steps up to 123
	// (updateMenuState), a level up to 52 (runLevelStep), the other targets one step.
	static void prepareLoading() {
		switch (pendingStateB) {
			case 2:
				stepLimit = 123;
				break;
			case 19:
				stepLimit = 52;
				break;
			default:
				stepLimit = 1;
				break;
		}
	}

	private static void updateTransitionState(int state) {
		switch (state) {
			case 1:
				prepareLoading();

				// A value of -1 keeps the current level.
				if (savedPalette != -1) {
					currentLevel = savedPalette;
				}

				// 76800 ints is one full 240x320 screen. Other levels get 10240.
				Animation2.setBuffer(new int[isSpecialLevel() ? 76800 : 10240]);

				switch (currentLevel) {
					case 0:
						backgroundColor = 0x789600;
						break;
					case 1:
						backgroundColor = 0x9f4b00;
						break;
					case 2:
						backgroundColor = 0x1d9eff;
						break;
					case 4:
						backgroundColor = 0x003300;
						break;
					default:
						backgroundColor = 0;
						break;
				}

				switch (pendingStateA) {
					case 1:
						clearCache(1, 0);
						break;
					case 5:
					case 19:
					case 19 + 4:
						resetPlayerInput();
						resetGameState();
						break;
				}

				switch (pendingStateB) {
					case 19:
						fontCache[0] = null;
						break;
				}

				if (fontCache == null) {
				} else if (fontCache[2] == null) {
					setCurrentTitle("/17");
					fontCache[2] = loadImage(2);
					currentLevelName = null;
					closeChunk();
				}
				return;

			case 2:
				switch (pendingStateB) {
					case 2:
						updateMenuState(stageIndex);
						break;
					case 3:
					case 4:
						switch (stageIndex) {
							case 1:
								if (fontCache[0] == null) {
									setCurrentTitle("/17");
									fontCache[0] = loadImage(0);

									currentLevelName = null;
									closeChunk();
								}
								break;
						}
						break;
					case 19:
						runLevelStep(stageIndex);
						break;
				}

				// Once every step has run, the loading screen waits for key 11. The exception is
				// target state 2, which is entered at once.
				if (stageIndex >= stepLimit) {
					if (isDirectionTapped(11) || pendingStateB == 2) {
						setState(pendingStateB);
					}
				} else {
					stageIndex = stageIndex + 1;
				}
				// This is the progress width in pixels out of 240, so stepLimit must be above
				// zero. With stepLimit 10 and stageIndex 5 it is 120.
				setTile(0, 7, 3, stageIndex * 240 / stepLimit);
				return;

			case 3:
				CanvasPainter canvas = graphics;

				if (pendingStateB != 2) {
					clearScreen(canvas, 0x981c09);

					drawPrimitiveCommand(1, 2);
					if (stageIndex < stepLimit) {
						fonts[1].setPalette(0);
						fonts[1].drawString(canvas, getString(14), 4, 320 - fontCache[1].getFrameHeight(25), 36);
					}
					fontCache[1].paintFrame(canvas, 25, 0, 320, 0);
					fontCache[2].paintFrame(canvas, 1, 0, 320, 0);
					// progress bar: clip the filled frame to the loaded fraction
					canvas.setClipRegion(0, 0, stageIndex * 240 / stepLimit, 320);
					fontCache[2].paintFrame(canvas, 2, 0, 320, 0);
					canvas.setClipRegion(0, 0, 240, 320);
				} else {
					runDrawScript(canvas, 0);
				}
				// Completion is triggered from the draw call, and never for target 2.
				if (stageIndex >= stepLimit && pendingStateB != 2) {
					finishLoading();
				}
				return;
		}
	}

	private static void updateMapState(int mode) {

			boolean render = true;

			switch (mode) {
				case 1:
					setPattern(0, 1, false, null);
					if (mainSprite == null) {
						mainSprite = new Route(fontCache[0], 0, 0);
						resultSprite = new Route(fontCache[0], 0, 0);
						bonusSprite2 = new Route(tileSprites[1][21], 0, 0);

					}
					leftButton.setAnim(1, -1);
					rightButton.setAnim(3, -1);
					setSubState(1);
					loadLevelLayout(0, 3, 0, 2, 0, 3);
					// The first menu entry becomes item 54 when bossFlag is off and byte 11 is not
					// -1, and item 150 otherwise. Both are dispatched in sub-state 3.
					if(!bossFlag && readByteAt(11) != -1) {
						itemFlags[0] = 54;
					} else {
						itemFlags[0] = 150;
					}

					resetCounters();

					initRenderState();

					return;

				case 2:
					if (actionPending) {
						if (actionPending) {
							actionPending = false;
							actionStep = 0;
							actionMode = 1;

							// Confirming dialog 17 hides the menu and sets state -1. Confirming
							// dialog 20 resets the game and starts transition 19 with argument 0.
							if (dialogId == 17 && actionKind == 1) {
								GloftWWGU.menuVisible = true;
								state = -1;
								return;
							} else if (dialogId == 20 && actionKind == 1) {
								resetGame(true);
								beginTransition(19, 0);
							}
						}
						return;
					}

					switch (subState) {
						case 0:
							updateScrolling();
							break;
						case 1:
							if(mainSprite.isFinished()) {
								setSubState(2);
							}
							break;
						case 2:
							// ease the list toward its rest offset
							scrollVelocity = (scrollVelocity + ((-6656 - scrollOffset) * 10 / 100)) * 70 / 100;
							scrollOffset = scrollOffset + scrollVelocity;

							if (scrollVelocity == 0) {
								setSubState(0);
							}
							break;

						case 3:
							switch (subStep) {
								case 0:
									if (pendingSubAction != -1) {
										switch (pendingSubAction) {
											case 23:
												setState(10);
												break;
											case 24:
												// Items 24 and 39 open a dialog instead of acting at
												// once, and the answer is handled at the top of a
												// later tick. Item 24 asks only under the same
												// condition that makes the first entry item 54.
												if(!bossFlag && readByteAt(11) != -1) {
													openDialog(20, 0, true);
													setPendingState(0, 2);
													needsRedraw = true;
													break;
												}
												beginTransition(19, 0);
												break;
											case 26:
												setState( 17);
												break;
											case 30:
												setState(7);
												break;
											case 31:
												setState( 6);
												break;
											case 37:
												setState(12);
												break;
											case 39:
												openDialog(17, 0, true);
												setPendingState(0, 2);
												needsRedraw = true;
												break;
											case 54:
												beginTransition(19, currentLevel);
												break;
											case 150:
												beginTransition(19, 0);
												bonusUnlocked = true;
												break;
											case 151:
												setState(17);

												break;
										}
										pendingSubAction = -1;
									}
									// This assigns directly instead of calling setSubState, so the
									// sub-state 1 animation is not replayed and the pending state
									// is left as it is.
									subState = 1;
									break;
								case 1:
									if (resultSprite.isFinished()) {
										subStep = 2;
									} else if (resultSprite.progress > 2) {
										distance = distance + 45;
									}
									break;
								case 2:
									subStep = 0;
									break;
							}
							break;
					}
					return;

				case 3:
					CanvasPainter g = graphics;

					if(needsRedraw) {
					    mainSprite.draw();
                    } else {
					    Actor.placeUnit(mainSprite, 0, 0);
                    }

					switch (subState) {
						case 0:
							// The offset is held in 8.8 fixed point, and >> 8 gives pixels.
							drawItemList(80, 180, scrollOffset >> 8, 150, 10, 1);
							break;
						case 1:
							render = false;
							break;
						case 3:
							drawItemList(80, 180, scrollOffset >> 8, 150, 10, 2);
							break;
					}
					if (render) {
						g.setClipRegion(0, 30, 240, 260);
						drawItemList(80, 180, scrollOffset >> 8, 150, 10, 0);
						drawMapDecor(g);
					}


					if(subState == 0) {
					    Actor.placeUnit(leftButton, 180, 100);
                        Actor.placeUnit(rightButton, 180, 295);
                    }

					playMusic(0, false);
					return;

				case 4:

					switch(lastState) {
						case 18:
							fontCache[0] = null;
							break;
					}
					return;
			}
	}


	private static void setSubState(int ordinal) {
		switch (ordinal) {
			case 1:
				mainSprite.setAnim(3, 1, true);
				break;
			case 2:
				scrollVelocity = 0;
				distance = 0;

				// 5120 is 20 px in 8.8 fixed point. Sub-state 2 eases it toward -6656.
				scrollOffset = 5120;
				leftButton.setAnim(1, -1);
				rightButton.setAnim(3, -1);
				bonusSprite2.setAnim(0, 1, true);
				break;
			case 3:
				// A selection is accepted only from the idle list state 0. Otherwise the call
				// returns without changing subState or the pending state.
				if (subState == 0) {
					distance = 0;
					subStep = 1;
					pendingSubAction = itemFlags[selectedIndex];
					resultSprite.setAnim(2, 1, true);
					break;
				} else {
					return;
				}
		}
		// Only sub-state 0 passes 0 as the pending state. All others pass -1.
		setPendingState(ordinal == 0 ? 0 : -1, -1);

		subState = ordinal;
	}

	// The list's confirm key: on the main menu it takes the selected item (sub-state 3).
	static void clearInput() {
		setSubState(3);
	}

	// Entering the level (state 19): the lists its frames fill and read start empty, sized as the
	// loader sizes its pools; the hero is the one body and effect, no mission holds a slot, and
	// the camera follows the hero at the pace of mode 0.
	static void initGameplay() {
		nearbyEntities = new Vector();
		visibleDecorations = new Vector();
		spawnedUnits = new Vector();
		activeUnits = new Vector();
		activeObjects = new Vector();
		pendingSounds = new Vector();
		decorations = new Actor[100];
		decorationCount = 0;
		hudElements = new Actor[100];
		hudCount = 0;
		overlays = new Actor[100];
		overlayCount = 0;
		effectList = new Entity[250];
		bodies = new Unit[250];
		bodyAlts = new Unit[250];
		effectList[0] = bodies[0] = engine;
		effectCount = bodyCount = 1;
		clipBoundsB = new int[4];
		playerSlots = new Mission[4];
		hintMissions = new Mission[4];
		// Play starts as a finished intro sequence leaves it: free play (sub-state 0) with no
		// scrolling label and no mission script drawn, and the left soft key for the pause menu.
		setGameState(0, 0, 0);
		scrollState = -1;
		nextStateArg = -1;
		setPendingState(-2, -1);
		trackRange = 3840;
		trackLimit = 25;
		setCameraTarget(engine, false, 0);
		// The crosshair, which each frame's HUD updates, starts where the shooting scene puts it.
		activeTimer = getSkinSprite(5);
		activeTimer.moveTo(46080, 48640);
	}

	// The shooting scene's aim: the pad's directions move the crosshair (activeTimer) over the
	// screen, 4 px a frame at the speed scale its caller set (85 % while the aim is unsteady); the
	// fire key shoots where it stands.
	static void moveCrosshair() {
		int step = (4 << 8) * activeTimer.scalePercent / 100;
		int x = activeTimer.posX;
		int y = activeTimer.posY;
		if (isDirectionHeld(10)) {
			x -= step;
		}
		if (isDirectionHeld(12)) {
			x += step;
		}
		if (isDirectionHeld(8)) {
			y -= step;
		}
		if (isDirectionHeld(14)) {
			y += step;
		}
		activeTimer.setPosition(clamp(x, 0, 240 << 8), clamp(y, 0, 320 << 8));
	}

	private static void updateResultState(int mode) {
		switch (mode) {
			case 1:
				initResults();
				return;

			case 2:
				if (actionPending) {
					actionPending = false;
					actionStep = 0;
					actionMode = 1;
					boolean flag = false;
					if (dialogId == 17 && actionKind == 1) {
						GloftWWGU.menuVisible = true;
						state = -1;
						flag = true;
					} else if (dialogId == 57 && actionKind == 1) {
						beginTransition( 4, -1);
						flag = true;
					}
					if (flag) {
						finishAction();
						// The bonus is shown only once, and only when the engine holds at least
						// one.
						if (hasPendingBonus && engine.bonusCount > 0) {
							hasPendingBonus = false;
							showBonus();
							return;
						}
						return;
					}
					setPendingState(0, 2);
					return;
				}
				updateScrolling();
				if (isDirectionTapped(18)) {
					openResultsMenu();
				}
				if (isDirectionTapped(19)) {
					playSound(1, 31, false);

					if (pendingTarget2 == 20) {
						setState( 20);
					} else if (pendingTarget2 == 19) {
						setState( 19);
					}
				}
				return;

			case 3:
				CanvasPainter g = graphics;

				// 136 is 17 * 8. Below that alpha the fade-in is drawn instead of the results.
				if (fadeAlpha >= 17 * 8) {
					runDrawScript(g, 23);

					drawPrimitiveCommand(1, 3);
					fonts[1].setPalette(0);

					fonts[1].drawString(g, getString(51), 120, 5, 17);

					refreshSlotRow(3);

					if (Unit.collectedCount > 0) {
						tileSprites[1][4].paintFrame(g, 299, 100, 305, 0);

						String msg = new StringBuffer().append(Unit.collectedCount).append(" / ").append(Unit.totalCount).toString();

						fonts[1].drawString(g, msg, 120, 305, 6);
					}
				} else {
					drawFadeIn(g);
				}
				return;

			case 4:
				clearKeys();
				selectedIndex = 0;
				return;
		}
	}

	private static void updateSelectState(int mode) {
		switch (mode) {
			case 1:
				itemFlags = LevelDataTables.frameGroups[11];
				// Entries after the first come in pairs, so a table of length 49 gives 24 pairs.
				// The text id of pair n is at 2 + 2n.
				itemCount2 = (itemFlags.length - 1) >> 1;
				cursorIndex = 0;
				setMessageText(0, itemFlags[2 + (cursorIndex << 1)]);
				setPendingState(-1, 2);
				break;
			case 2:
				if (lastMode == 4) {
					playMusic(0, false);
				}
				if (isDirectionTapped(10) || isDirectionTapped(3)) {
					playSound(1, 32, false);
					cursorIndex = (short) (cursorIndex - 1);
					// The cursor wraps over 24 entries, not over itemCount2, so itemFlags needs at
					// least 49 entries.
					if (cursorIndex < 0) {
						cursorIndex = 24 - 1;
					}
					setMessageText(0, itemFlags[2 + (cursorIndex << 1)]);
				}
				if (isDirectionTapped(12) || isDirectionTapped(4)) {
					playSound(1, 32, false);
					cursorIndex = (short) (cursorIndex + 1);
					if (cursorIndex >= 24) {
						cursorIndex = 0;
					}
					setMessageText(0, itemFlags[2 + (cursorIndex << 1)]);
				}
				if (isDirectionTapped(19)) {
					playSound(1, 31, false);

					if (lastMode == 4) {
						setState(4);
					} else {
						setState(5);
					}
				}
				return;
			case 3:
				CanvasPainter g = graphics;

				runDrawScript(g, 23);
				runDrawScript(g, 5);
				return;
		}
	}

	/**
	 * The cache row comes from currentLevelName: "/14" is row 0, "/12" row 1, "/16" row 2, and any
	 * other name is not cached. Callers set the title before loading and clear it afterwards.
	 */
	private static Animation2 loadImage(int index) {
		int i = -1;

		if ("/14".equals(currentLevelName)) {
			i = 0;
		} else if ("/12".equals(currentLevelName)) {
			i = 1;
		} else if ("/16".equals(currentLevelName)) {
			i = 2;
		}

		Animation2 img = isValidState(i) ? tileSprites[i][index] : null;

		// These entries of row 1 are never taken from the cache and are reloaded on every call.
		if (i == 1 && (index == 8 || index == 16 || index == 20 || index == 31)) {
			img = null;
		}

		if (img == null) {
			img = new Animation2();
		} else {
			// A cached image is returned as it is unless forceActorLoad is set. In that case it is
			// reloaded into the same Zone object.
			if (!forceActorLoad) {
				return img;
			}
		}
		byte[] d = loadEntryBytes(index);

		if (index < 0) {
			img = null;
		} else {
			img.load(d, 0);

			switch (i) {
				case -1:
					"/39".equals(currentLevelName);
					break;

				case 0:
					// frame 9 is drawn at half opacity
					if (index == 9) {
						boolean hasTransparency = img.hasTransparency;
						boolean hasAlpha = img.hasAlpha;
						int count = img.palettes[0].length;
						if (hasAlpha) {

							for (int pos = count - 1; pos >= 0; pos--) {
								// This scales alpha by 127/256, roughly halving it: 255 becomes
								// 126.
								int off = (((img.palettes[0][pos] >>> 24) * (128 - 1)) >> 8) & 0xff;
								img.palettes[0][pos] = (off << 24) | (img.palettes[0][pos] & 0xffffff);
							}

						} else if (hasTransparency) {
							for (int pos = count - 1; pos >= 0; pos--) {
								// Magenta colour-key entries and fully transparent entries keep
								// their alpha. Every other entry gets alpha 127.
								if ((img.palettes[0][pos] & 0xffffff) == 0xff00ff || (img.palettes[0][pos] >> 24) == 0) {
								} else {
									img.palettes[0][pos] = (img.palettes[0][pos] & 0xffffff) | (((128) - 1) << 24);
								}
							}

						} else {
							for (int pos = count - 1; pos >= 0; pos--) {
								img.palettes[0][pos] = (img.palettes[0][pos] & 0xffffff) | (((128) - 1) << 24);
							}
						}
					}
					if (index == 12) {
						if (highlightEnabled) {
							clearColorKey(img, 0, 0xa81000, 0);
							clearColorKey(img, 1, 0xa81000, 0);
						}
					}
					break;

				case 1:
					switch (index) {
						case 7:
							if (highlightEnabled) {
								clearColorKey(img, 0, 0xa81000, 0);
							}
							break;

						case 10:
							img.prepareModule(0);
							break;

						case 15: {
							int[] data = Animation2.pixelBuffer;
							int[] original = img.palettes[0];

							System.arraycopy(original, 0, data, 0, original.length);

							// shiftPalette changes palette 0, so the original is copied aside and
							// restored after each shift. Each of the three shifts therefore starts
							// from the unshifted colours. Zone.tempBuffer must be at least as long
							// as palette 0.
							for (int s = 1; s <= 3; s++) {
								img.shiftPalette(0, s);
								img.savePalette(0, s);
								System.arraycopy(data, 0, img.palettes[0], 0, original.length);
							}

							break;
						}
						case 18:
							img.prepareModule(0);
							img.prepareModule(1);
							break;

						case 19:
							img.prepareModule(0);
							resetSprite(img, 0);
							break;

						case 21:
							img.prepareModule(0);
							break;
					}
					break;

				case 2:
					if (index == 68) {
						if (highlightEnabled) {
							clearColorKey(img, 0, 0xa81000, 0);
						}
					}
					break;
			}
			resetFrameState(img, -1);

			if (isValidState(i)) {
				tileSprites[i][index] = img;
			}
		}
		return img;

	}

	private static void loadResourcePack(int type) {

		String p = "";
		switch (type) {
			case 0:
				p = "/2";
				break;
			case 1:

				p = "/4";
				break;
			case 2:
				p = "/3";
				break;
			case 3:

				p = "/5";
				break;
			case 4:

				p = "/10";
				break;
			case 6:
				p = "/7";
				break;
			case 10:

				p = "/9";
				break;
			case 11:

				p = "/8";
				break;
			case 12:
				p = "/6";
				break;
		}

		// The string cache is cleared before the new pack's strings are read from chunk 0.
		clearStringCache();
		loadResource(p);
		openEntry(0);

		loadStringTable(dataStream);
		closeChunk();
		cacheStrings();
	}
    private static int actorFlip;
    public static boolean buyFailed;
    static boolean pendingReset;
    static boolean stateChangePending;
    static int[] pathPoints;
    static Route menuSprite;
    public static boolean[][] activeFlags;
    public static Actor[] solidEntities;
    public static int solidEntityCount;
    public static Entity[] doorEntities;
    public static int doorEntityCount;
    static Route menuPanel;
    public static int mapOffsetX;
    public static int mapOffsetY;
    public static int screenWidth;
    public static int screenHeight;
    static int currentAnim = -1;
    public static boolean bonusActive;
    static boolean cursorVisible;
    static int[] targetBox = new int[4];
    public static int currentPage;
    static int menuCursor;
    static int scrollBase;
    static int scrollLimit;
    static int scrollSpeed;
    static int scrollOffset4;
    static boolean pickupFlag;

    static boolean isActionHeld(int key) {
        return isReadyAfterDelay(GLLib.lastKeyIndex, key);
    }

    /**
     * Tests bit 0x2000 of the item's bits.
     */
    private static boolean isNotStaticItem(int itemIndex) {
        return (itemBits[itemIndex] & 8192) == 0;
    }

    /**
     * Tests bit 0x8 of the item's bits.
     */
    private static boolean isNotHiddenItem(int itemIndex) {
        return (itemBits[itemIndex] & 8) == 0;
    }

    /**
     * Returns the first match among the first itemCount2 entries, or -1 if there is none.
     */
    private static int indexOfItemId(int itemId) {
        for (int i = 0; i < itemCount2; i++) {
            if (itemId != itemFlags[i])
                continue;
            return i;
        }
        return -1;
    }

    /**
     * Each of keys 8, 10, 11, 12 and 14 has a second code, so either one counts as held or tapped.
     * Any other key maps to itself.
     */
    private static int mapKeyToDirection(int key) {
        switch (key) {
            case 8:
                return 1;
            case 10:
                return 3;
            case 11:
                return 5;
            case 12:
                return 4;
            case 14:
                return 2;
        }
        return key;
    }

    static boolean isDirectionHeld(int key) {
        return GLLib.isKeyDown(key) || GLLib.isKeyDown(mapKeyToDirection(key));
    }

    static boolean isDirectionTapped(int key) {
        return GLLib.isKeyPressed(key) || GLLib.isKeyPressed(mapKeyToDirection(key));
    }

    static void setState(int newState) {
        new StringBuffer().append("@h -----------------------state: ").append(newState);
        // Does nothing if the requested state is already the current screen. Otherwise the change
        // is queued through lastState and stateChangePending.
        if (currentScreen != newState) {
            lastState = newState;
            stateChangePending = true;
        }
    }

    static void enterPlayState(int state) {
        resetPlayerInput();
        // Progress is reset only when not already in state 20, because setGameState below makes
        // fireLock 20 on every call.
        if (fireLock != 20) {
            turnCount = 0;
            setPendingState(-2, -1);
            resetProgress(0);
        }
        counterIndex = 1;
        releaseSprites();
        setGameState(20, 0, 0);
        startPlay();
    }


    private static void runLevelStep(int step) {
        switch (step) {
            case 1: {
                String path = "";
                switch (languageIndex) {
                    case 0:
                        path = "/2";
                        break;
                    case 1:
                        path = "/4";
                        break;
                    case 2:
                        path = "/3";
                        break;
                    case 3:
                        path = "/5";
                        break;
                    case 4:
                        path = "/10";
                        break;
                    case 6:
                        path = "/7";
                        break;
                    case 10:
                        path = "/9";
                        break;
                    case 11:
                        path = "/8";
                        break;
                    case 12:
                        path = "/6";
                        break;
                }

                // append the level's own string table to the common one
                int levelChunk = currentLevel + 1;
                clearStringCache();
                loadResource(path);
                openEntry(0);
                dataPos += loadStringTable(dataStream);
                int baseCount = stringCount;
                int[] baseOffsets = stringOffsets;
                byte[] baseData = stringData;
                clearStringCache();
                openEntry(levelChunk);
                dataPos += loadStringTable(dataStream);
                int levelCount = stringCount;
                int[] levelOffsets = stringOffsets;
                byte[] levelData = stringData;

                // Entry 0 of the level offsets is skipped because it marks the same seam as the
                // base table's last offset. Every other level offset is shifted by the base data
                // length. Example: base offsets [0,5,9,14] and level offsets [0,4,7] become level
                // [0,18,21], merged [0,5,9,14,18,21], data length 21.
                int j = 1;
                while (j < levelCount + 1) {
                    levelOffsets[j] += baseOffsets[baseCount];
                    ++j;
                }
                clearStringCache();
                closeChunk();
                stringCount = baseCount + levelCount;
                // This copy assumes each offsets array holds count + 1 entries. The merged size
                // and the start of the level part depend on that.
                stringOffsets = new int[stringCount + 1];
                System.arraycopy(baseOffsets, 0, stringOffsets, 0, baseOffsets.length);
                System.arraycopy(levelOffsets, 1, stringOffsets, baseOffsets.length, levelOffsets.length - 1);
                stringData = new byte[stringOffsets[stringCount]];
                System.arraycopy(baseData, 0, stringData, 0, baseData.length);
                System.arraycopy(levelData, 0, stringData, baseData.length, levelData.length);

                cacheStrings();
                return;
            }
            case 2:
                try {
                    reloadStrings();
                } catch (Exception ex) {
                }
                return;
            case 3:
                loadLevelEntities();
                return;
            case 4: {
                setCurrentTitle("/12");
                boolean[] actA1 = activeFlags[1];
                int i = 0;
                while (i < actA1.length) {
                    // Interface flags 0..3 start off and all later ones start on. Flag 15 then
                    // follows isSpecialLevel(), so this array needs at least 16 entries.
                    actA1[i] = i > 3;
                    ++i;
                }
                actA1[15] = isSpecialLevel();
                return;
            }
            case 6:
                currentLevelName = null;
                closeChunk();
                return;
            case 7:
                loadMapLayers();
                return;
            case 8: {
                Route.setViewport(240, 320, 20, 20);
                cameraX = cameraY = 0;

                setCurrentTitle(LevelDataTables.pathSuffixesA[currentLevel]);
                for (int layer = 0; layer < 2; ++layer) {
                    // Layer 0 reads chunks 0, 1 and 2, and layer 1 reads chunks 3, 4 and 5. Chunk
                    // 7 is read separately below.
                    int chunk = layer * 3;
                    byte[] tileData = loadEntryBytes(chunk + 1);
                    // On special levels only, layer 0 tile bytes of -1 are rewritten to -13 before
                    // the frame is built.
                    if (layer == 0 && isSpecialLevel()) {
                        int i = 0;
                        while (i < tileData.length) {
                            if (tileData[i] == -1) {
                                tileData[i] = -13;
                            }
                            ++i;
                        }
                    }
                    byte[] archive = loadEntryBytes(chunk);
                    byte[] extraData = loadEntryBytes(chunk + 2);
                    Route.buildFrame(layer, archive, tileData, extraData, levelSprites[layer], 0, 16, 0, 0);
                }

                fileBuffer = loadEntryBytes(7);
                currentLevelName = null;
                closeChunk();
                if (fileBuffer != null) {
                    int i = 0;
                    while (i < fileBuffer.length) {
                        // Each byte is repacked by moving its high part up one bit and keeping the
                        // low five bits. Example: 69 gives high 2 and low 5, and 2<<6|5 = 133 is
                        // stored as byte -123. For negative bytes, / and % truncate toward zero,
                        // so -1 stays -1.
                        int high = fileBuffer[i] / 32;
                        int low = fileBuffer[i] % 32;
                        fileBuffer[i] = (byte) (high << 6 | low);
                        ++i;
                    }
                }
                mapOffsetY = mapOffsetX = 0;
                screenWidth = Route.frameWidth(0);
                screenHeight = Route.frameHeight(0);
                // Map size in cells uses the same cell size of 20 that was passed to setViewport.
                // Example: a frame 480 wide gives 24 cells.
                mapWidth = screenWidth / 20;
                mapHeight = screenHeight / 20;
                if (isSpecialLevel()) {
                    tilesEnabled = true;
                    maxTileId = 24;
                } else {
                    tilesEnabled = false;
                    maxTileId = 255;
                }
                return;
            }
            case 9:
                setCurrentTitle(LevelDataTables.pathSuffixesB[currentLevel]);
                loadCinematics();
                return;
            case 10:
                activeFlags[0][9] = true;
                setCurrentTitle("/14");
                return;
            case 44:
                currentLevelName = null;
                closeChunk();
                applyLevelLayers();
                setCurrentTitle("/15");
                loadPalette(tileSprites[0][12], 0, 0);
                loadPalette(tileSprites[0][2], 0, 1);
                loadPalette(tileSprites[0][2], 1, 2);
                loadPalette(tileSprites[0][2], 2, 3);
                currentLevelName = null;
                closeChunk();
                return;
            case 45:
                setCurrentTitle(LevelDataTables.pathSuffixesB[currentLevel]);
                indexLevelEntities();
                currentLevelName = null;
                closeChunk();
                return;
            case 46:
                setCurrentTitle("/39");
                // The colour is forced opaque by replacing the top byte with 0xff. Example:
                // 0x12345678 becomes 0xff345678.
                backgroundImage = createFilledImage(64, 64, 0xff000000 | backgroundColor & 0xffffff);
                try {
                    background = loadImage(currentLevel);
                } catch (Exception exception) {
                }
                // Level extent is the offset plus the size of frame 0 of the loaded background.
                levelWidth = background.getOffsetX(0) + background.getFrameWidth(0);
                levelHeight = background.getOffsetY(0) + background.getFrameHeight(0);
                scaleY = 20;
                scaleX = 20;
                currentLevelName = null;
                closeChunk();
                return;
            case 47:
                setCurrentTitle("/16");
                initTileFlags();
                return;
            case 49:
                initMapCache();
                currentLevelName = null;
                closeChunk();
                return;
            case 50:
                stopAll(allEntities, entityCount);
                stopAll(doorEntities, doorEntityCount);
                stopAll(solidEntities, solidEntityCount);
                // This guard stops the sort from being called with the range 0..-1 when there are
                // no solid entities.
                if (solidEntityCount > 0) {
                    sortEntities(solidEntities, 0, solidEntityCount - 1);
                }
                return;
            case 51:
                Unit.hudMarkerAnim = new Route(tileSprites[1][6], 0, 0);
                Unit.hudMarkerAnim.setAnim(1, -1);
                Unit.hudPointerAnim = new Route(tileSprites[1][6], 0, 0);
                Unit.hudPointerAnim.setAnim(28, -1);
                Unit.actorOverlayAnim = new Route(tileSprites[0][13], 0, 0);
                Unit.actorEffectAnim = new Route(tileSprites[0][19], 0, 0);
                if (tileSprites[0][19] != null) {
                    Unit.actorEffectAnim = new Route(tileSprites[0][19], 0, 0);
                    if (Unit.actorEffectAnim != null) {
                        Unit.actorEffectAnim.setAnim(0, -1);
                    }
                }
                cinematicSprite = new Route(tileSprites[1][4], 0, 0);
                menuPanel = new Route(tileSprites[1][8], 0, 0);
                EnemyUnit.hitEffectAnim = new Route(tileSprites[1][19], 0, 0);
                setCurrentTitle("/41");
                EnemyUnit.routeTable = (int[]) GLLib.loadEntryObject(0);
                EnemyUnit.routeOffsets = (int[]) GLLib.loadEntryObject(1);
                currentLevelName = null;
                closeChunk();
                return;
            case 52: {
                SpawnManager.allEntities = new Entity[60];
                SpawnManager.allEntityCount = 0;
                counterIndex = 0;
                pendingReset = false;
                int d = engine.weaponIndex;

                int j = 0;
                // This makes nine steps, each advancing d by one through wrap, starting after the
                // current weapon. Every owned weapon it reaches is refilled.
                while (j < 9) {
                    int next = j + 1;
                    d = wrap(d + 1, 0, 9);
                    if (engine.hasWeapon(d)) {
                        engine.refillWeapon(d);
                    }
                    j = next;
                }
                if (bossFlag) {
                    resetHudState();
                } else {
                    initHud();
                }
                // Levels 2 and 4 hide the cursor, and every other level shows it.
                switch (currentLevel) {
                    case 2:
                    case 4:
                        cursorVisible = false;
                        break;
                    default:
                        cursorVisible = true;
                }
                if (keyEntityD != null) {
                    keyEntityD.reset();
                }
                return;
            }
            // These ranges test stageIndex, not step. Stages 11..43 load actor sprite 0..32, stage
            // 48 loads all 72 hero skins, and stage 5 loads the interface sprites.
            default:
                if (stageIndex >= 11 && stageIndex < 44) {
                    loadActorSprite(stageIndex - 11);
                } else if (stageIndex >= 48 && stageIndex < 49) {
                    int i = 0;
                    while (i < 72) {
                        setHeroSkinSprite(i);
                        ++i;
                    }
                } else if (stageIndex >= 5 && stageIndex < 6) {
                    // interface sprites
                    for (int i = 0; i < 22; ++i) {
                        boolean[] flags = activeFlags[1];
                        new StringBuffer("INTERFACE_SPRITES: ").append(i);
                        if (flags[i]) {
                            // With a non-zero language, these slots are loaded from archive "/18"
                            // through frameIndex. The current archive name is saved first and
                            // restored afterwards, so later loads keep using it.
                            if (languageIndex != 0 && (i == 8 || i == 16 || i == 20 || i == 31)) {
                                String name = currentLevelName;
                                setCurrentTitle("/18");
                                if (i == 8) {
                                    tileSprites[1][i] = loadImage(frameIndex(languageIndex, 4));
                                }
                                if (i == 20) {
                                    tileSprites[1][i] = loadImage(frameIndex(languageIndex, 3));
                                }
                                if (i == 16) {
                                    tileSprites[1][i] = loadImage(frameIndex(languageIndex, 2));
                                }
                                if (i == 31) {
                                    tileSprites[1][i] = loadImage(frameIndex(languageIndex, 1));
                                }
                                currentLevelName = null;
                                closeChunk();
                                setCurrentTitle(name);
                            } else {
                                tileSprites[1][i] = loadImage(i);
                            }
                        } else {
                            // Slots whose flag is off are cleared, so a sprite from an earlier
                            // level is not kept.
                            tileSprites[1][i] = null;
                        }
                    }
                }
        }
    }

    private static void loadActorSprite(int actorIndex) {
        boolean[] flags = activeFlags[0];
        new StringBuffer("ACTOR_SPRITES: ").append(actorIndex);
        // A sprite loads only when its flag is set and it is either missing or forceActorLoad is
        // on. actorFlip is set before loadImage: -1 for the listed indices, 3 for all others.
        if (flags[actorIndex]) {
            if (forceActorLoad || tileSprites[0][actorIndex] == null) {
                switch (actorIndex) {
                    case 1:
                    case 3:
                    case 17:
                    case 20:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 28:
                    case 29:
                    case 31:
                        actorFlip = -1;
                        break;
                    default:
                        actorFlip = 3;
                }
                tileSprites[0][actorIndex] = loadImage(actorIndex);
            }
        }
    }


    /**
     * The parameter shadows the field, hence World.dialogId. The text is wrapped to width 180
     * before it is handed to the font, and the width comes from the first entry of dialogLines
     * times the unit width.
     */
    private static void showDialogId(int dialogId) {
        activeFontIndex = 1;
        loadPhase = 0;
        World.dialogId = dialogId;
        dialogText = getString(dialogId);
        dialogLines = prepareText(fonts[activeFontIndex], dialogText, 180);
        fonts[activeFontIndex].updateStringSize(dialogText, null);
        dialogWidth = Animation2.getLineHeight() * dialogLines[0];
        bonusActive = true;
        actionKind = 2; // dialog kind
    }


    /**
     * Event -1 tears down the minigame and event 0 sets it up. lastEventId is recorded after
     * either, so the setup only runs on the first event or after teardown has cleared iconSprite.
     */
    static void changeSceneState(int event) {
        switch (event) {
            case -1:
                activeTimer.destroy(true);
                activeTimer = null;
                iconSprite = null;
                nextState = 4;
                endMinigame();
                for (int i = 0; i < playerSlots.length; ++i) {
                    // Only slots whose data[1] is 18 take part. If reloadTimer has run out, the
                    // slot's actor finishes its task and command 1007 is sent. Otherwise the
                    // engine finishes its task and 1009 is sent.
                    if (playerSlots[i] == null || playerSlots[i].attributes[1] != 18) continue;
                    Mission mission = playerSlots[i];
                    if (reloadTimer <= 0) {
                        Unit unit = Mission.findTaskActor(mission.attributes[24]);
                        if (unit instanceof EnemyUnit) {
                            unit.finishTask();
                        }
                        mission.sendCommand(1007);
                        continue;
                    }
                    engine.finishTask();
                    mission.sendCommand(1009);
                }
                // The crowd teardown expects crowdActors to hold ten actors whenever this check
                // passes.
                if (isNotGameModeOne()) {
                    for (int i = 0; i < 10; ++i) {
                        crowdActors[i].setBehavior(-2);
                    }
                    crowdActors = null;
                }
                break;
            case 0:
                if (lastEventId == -1 || iconSprite == null) {
                    for (int i = 0; i < playerSlots.length; ++i) {
                        if (playerSlots[i] == null || playerSlots[i].attributes[1] != 18) continue;
                        // If several slots match, the last one decides playerActor.
                        playerActor = (EnemyUnit) getEntryByIndex(playerSlots[i].attributes[24]);
                    }
                    iconSprite = tileSprites[1][9];
                    int frame = iconSprite.getAnimFrame(0, 0);
                    iconSprite.getFrameRect(targetBox, frame, 170, 140, 3);
                    // The hit box is grown by 10 on each axis, and then its width and height are
                    // cut by 35.
                    World.expandRect(targetBox, 10, 10);
                    targetBox[2] -= 35;
                    targetBox[3] -= 35;
                    pathPoints = iconSprite.frameFor(frame);
                    timerValue = GameConfig.viewportHeight;
                    hudOffset = 6;
                    reloadTimer = 100;
                    activeTimer = getSkinSprite(5);
                    activeTimer.moveTo(46080, 48640);
                    iconSlots = new int[6][2];
                    short param = -1;
                    if (playerActor != null) {
                        int index;
                        // Which data entry supplies the spawn parameter depends on the actor type.
                        // It is only applied when it is not -1.
                        switch (playerActor.type) {
                            case 9:
                                index = 18;
                                break;
                            case 34:
                                index = 10;
                                break;
                            default:
                                index = 11;
                                break;
                        }
                        param = playerActor.attributes[index];
                    }
                    if (param != -1) {
                        setSpawnParam(18, 13, 2, param);
                    }
                    setSpawnParam(18, 8, 1, 125);
                    setSpawnParam(18, 8, 3, 80);
                    setSpawnParam(18, 11, 3, 2);
                    SpawnManager.destroyByType(18);
                    startMinigame();
                    nextState = 18;
                }
                if (fireLock == 14 && isNotGameModeOne()) {
                    crowdActors = new EnemyUnit[10];
                    for (int i = 0; i < 10; ++i) {
                        // Results 5 and 2 are both turned into type 1, so type 1 comes up more
                        // often than the others.
                        int type = GLLib.randomInRange(0, 5);
                        if (type == 5) {
                            type = 1;
                        }
                        if (type == 2) {
                            type = 1;
                        }
                        crowdActors[i] = (EnemyUnit) SpawnManager.createEntityOfType(type);
                        // The first three crowd actors face 0, the next five face 270, and the
                        // last two face 180.
                        if (i < 3) {
                            crowdActors[i].facing = 0;
                        } else if (i < 8) {
                            crowdActors[i].facing = 270;
                        } else {
                            crowdActors[i].facing = 180;
                        }
                        crowdActors[i].activate();
                        applyEffect(crowdActors[i], 536870912, true);
                        applyEffect(crowdActors[i], 8, false);
                    }
                }
                break;
        }
        lastEventId = event;
    }

    // The scene's setup ends by starting its round: the scene's switch runs case 0 (aim and fire)
    // until the round ends.
    static void startMinigame() {
        minigameState = 0;
    }

    // The round ends: won (1) once the target's health is gone, and the scene's case 1 then ends it
    // as lost ones end at once (-1, when the time or the shots run out): the aim stops, the scene
    // is torn down (which tells the mission slots, from the target's health, which it was) and
    // free play goes on.
    static void endMinigame(int result) {
        minigameState = result;
        if (result == -1) {
            changeSceneState(-1);
            setGameState(0, 0, 0);
        }
    }

    // Called by the teardown once the scene's crosshair is gone: free play gets its own crosshair
    // back, as initGameplay gives it, for each frame's HUD updates it.
    static void endMinigame() {
        activeTimer = getSkinSprite(5);
        activeTimer.moveTo(46080, 48640);
    }

    /**
     * Returns -1 when no direction is held. Key 10 wins over 12, and 8 wins over 14; each pair
     * combines into a diagonal. Any of keys 7, 9, 13 or 15 overrides the result, checked in that
     * order.
     */
    static int findAimAngle(int eventType) {
        int ith;
        ith = -1;
        if (isDirectionHeld(10)) {
            ith = 180;
        } else if (isDirectionHeld(12)) {
            ith = 0;
        }
        if (isDirectionHeld(8)) {
            if (ith == 180) {
                ith = 225;
            } else if (ith == 0) {
                ith = 315;
            } else {
                ith = 270;
            }
        } else if (isDirectionHeld(14)) {
            if (ith == 180) {
                ith = 135;
            } else if (ith == 0) {
                ith = 45;
            } else {
                ith = 90;
            }
        }
        if (isDirectionHeld(7)) {
            ith = 225;
        } else if (isDirectionHeld(9)) {
            ith = 315;
        } else if (isDirectionHeld(13)) {
            ith = 135;
        } else if (isDirectionHeld(15)) {
            ith = 45;
        }
        return ith;
    }

    private static void updateShopState(int event) {
        switch (event) {
            case 1:
                setPendingState(-2, 2);
                resetSlots();
                menuScroll = 0;
                menuCursor = 0;
                if (currentPage == 1) {
                    if (menuSprite == null) {
                        menuSprite = new Route(tileSprites[0][2], 120, 240);
                    }
                    menuSprite.setAnim(16, -1);
                    menuSprite.setPosition(120, 240);
                }
                break;
            case 2: // keys handling
                refreshAnimation(currentAnim, false);
                // A pending action is a confirmed purchase. It is handled on its own frame and
                // returns before any key input is read.
                if (actionPending) {
                    actionPending = false;
                    actionStep = 0;
                    actionMode = 1;
                    if (actionKind == 1) {
                        int slot = findVisibleSlot();
                        // Slot 0 on page 0 cannot be bought. Gold is reduced and cash mirrors the
                        // new total.
                        if (slot > 0 || currentPage != 0) {
                            cash = GameScene.gold -= lookupTableValue(currentPage, slot);
                            if (currentPage == 0) {
                                if (slot < 6) {
                                    engine.upgradeWeapon(slot);
                                } else {
                                    switch (slot) {
                                        case 6: {
                                            engine.attributes[engine.flagsIndex()] |= 1 << slot;
                                            if (engine.ammo[slot] == null) {
                                                engine.ammo[slot] = new short[2];
                                                engine.ammo[slot][0] = 0;
                                                engine.ammo[slot][1] = 0;
                                            }
                                            short[] array = engine.ammo[slot];
                                            array[0] = (short) (array[0] + 15);
                                            array = engine.ammo[slot];
                                            // Stock is capped at 200 minus entry 1. Example: entry
                                            // 0 at 190 plus 15 is 205, and with entry 1 at 5 the
                                            // cap is 195, so 195 is stored.
                                            array[0] = (short) Math.min(200 - engine.ammo[slot][1], engine.ammo[slot][0]);
                                            break;
                                        }
                                        case 8:
                                        case 7: {
                                            engine.attributes[engine.flagsIndex()] |= 1 << slot;
                                            if (engine.ammo[slot] == null) {
                                                engine.ammo[slot] = new short[2];
                                                engine.ammo[slot][0] = 0;
                                                engine.ammo[slot][1] = 0;
                                            }
                                            short[] array = engine.ammo[slot];
                                            array[0] = (short) (array[0] + 10);
                                            array = engine.ammo[slot];
                                            array[0] = (short) Math.min(200 - engine.ammo[slot][1], engine.ammo[slot][0]);
                                            break;
                                        }
                                        case 11:
                                        case 10:
                                        case 9: {
                                            // Slots 9..11 add ammo to slots 2..4. The exception is
                                            // slot 9 while weapon 5 is selected, which adds to
                                            // slot 5.
                                            int ammoSlot = slot - 7;
                                            if (engine.weaponIndex == 5 && slot == 9) {
                                                ammoSlot = 5;
                                            }
                                            if (engine.ammo[ammoSlot] == null) {
                                                engine.ammo[ammoSlot] = new short[2];
                                                engine.ammo[ammoSlot][0] = 0;
                                                engine.ammo[ammoSlot][1] = 0;
                                            }
                                            engine.addAmmo(ammoSlot, 20);
                                            break;
                                        }
                                    }
                                }
                            } else if (currentPage == 1) {
                                pickupFlag = true;
                                Entity entity = getEntryByIndex(Entity.savedGroup);
                                if (entity != null) {
                                    enterScreen(entity.attributes[6] + slot);
                                }
                            }
                            // If the bought entry no longer counts as set, the cursor and scroll
                            // go back to the top when the cursor is past the last unlocked entry.
                            // This loop body runs at most once.
                            if (!isFlagSet(currentPage, slot)) {
                                while (menuCursor >= countUnlocked(currentPage) && menuCursor > 0) {
                                    menuCursor = 0;
                                    menuScroll = 0;
                                }
                            }
                        }
                        // Changes are committed and saved after every confirmed action of kind 1,
                        // even when the slot check above failed.
                        commitShopChanges();
                        saveRecords(true);
                        if (currentPage == 1) {
                            setState(19);
                        }
                    }
                    return;
                }
                setPendingState(-2, 2);
                // Tapping key 18 always returns here, whether or not a screen is pending, so the
                // rest of the input is skipped this frame.
                if (isDirectionTapped(18)) {
                    if (pendingScreen != -1) {
                        setState(5);
                    }
                    return;
                } else if (isDirectionTapped(19)) {
                    playSound(1, 31, false);
                    setState(19);
                }
                if (isDirectionTapped(11)) {
                    playSound(1, 33, false);
                    int slot = findVisibleSlot();
                    if (slot <= 0 && currentPage == 0) {
                        break;
                    }
                    // Only locked slots 4 and 5 show an explanation. Every refusal still sets
                    // buyFailed.
                    if (!isSlotUnlocked(currentPage, slot)) {
                        switch (slot) {
                            case 4:
                                showDialogId(213);
                                break;
                            case 5:
                                showDialogId(214);
                                break;
                        }
                        buyFailed = true;
                        setPendingState(0, -1);
                    } else if (GameScene.gold < lookupTableValue(currentPage, slot)) {
                        showDialogId(165);
                        setPendingState(0, -1);
                        buyFailed = true;
                    } else {
                        if (currentPage == 1) {
                            // On page 1, the entry at the cursor is refused when it matches
                            // pendingScene.data[20], for values 0, 1 and 2.
                            if (GameScene.pendingScene != null && GameScene.pendingScene.attributes[20] == 0 && menuCursor == 0) {
                                showDialogId(210);
                                setPendingState(0, 2);
                                buyFailed = true;
                                break;
                            }
                            if (GameScene.pendingScene != null && GameScene.pendingScene.attributes[20] == 1 && menuCursor == 1) {
                                showDialogId(210);
                                setPendingState(0, 2);
                                buyFailed = true;
                                break;
                            }
                            if (GameScene.pendingScene != null && GameScene.pendingScene.attributes[20] == 2 && menuCursor == 2) {
                                showDialogId(210);
                                setPendingState(0, 2);
                                buyFailed = true;
                                break;
                            }
                        }
                        // The confirmation text uses string 152 for a weapon the player already
                        // owns on page 0, and 153 otherwise.
                        String string = (engine.hasWeapon(findVisibleSlot()) && currentPage == 0 && slot < 6)
                                ? new StringBuffer().append(getString(152)).append(" ").append(getString(154)).append(" ")
                                .append(getString(116)).append(formatScore(lookupTableValue(currentPage,
                                        findVisibleSlot()))).append("?").toString()
                                : new StringBuffer().append(getString(153)).append(" ").append(getString(154)).append(" ")
                                .append(getString(116)).append(formatScore(lookupTableValue(currentPage,
                                        findVisibleSlot()))).append("?").toString();
                        openDialog(string, 0, true);
                        buyFailed = true;
                        setPendingState(0, 2);
                    }
                }
                if (isDirectionTapped(8) || isDirectionTapped(1)) {
                    playSound(1, 32, false);
                    // Moving up past the top wraps to the last unlocked entry, with four rows
                    // visible. Example: 6 unlocked entries give scroll 2 and cursor 5.
                    if (--menuCursor < menuScroll) {
                        --menuScroll;
                    }
                    if (menuScroll < 0) {
                        menuScroll = countUnlocked(currentPage) - 4;
                        if (menuScroll < 0) {
                            menuScroll = 0;
                        }
                        menuCursor = countUnlocked(currentPage) - 1;
                    }
                    resetSlots();
                } else if (isDirectionTapped(14) || isDirectionTapped(2)) {
                    playSound(1, 32, false);
                    // Moving down past the last entry wraps to the top, and the list scrolls once
                    // the cursor leaves the four visible rows.
                    if (++menuCursor >= countUnlocked(currentPage)) {
                        menuScroll = 0;
                        menuCursor = 0;
                    }
                    if (menuCursor >= menuScroll + 4) {
                        ++menuScroll;
                    }
                    resetSlots();
                }
                break;
            case 3: // render
                runDrawScript(GLLib.graphics, 23);
                switch (currentPage) {
                    case 0:
                        drawShopList(5, 0);
                        drawShopDetails();
                        break;
                    case 1:
                        refreshSlotRow(6);
                        // Scrolling stops after a resume. The offset wraps to 0 after 190, which
                        // matches the clip width.
                        if (GLLib.resumed) {
                            scrollSpeed = 0;
                        }
                        scrollOffset4 += scrollSpeed;
                        if (scrollOffset4 > 190) {
                            scrollOffset4 = 0;
                        }
                        Route.setBackdrop(0, scrollBase + scrollOffset4, scrollLimit);
                        Route.resetScroll(0);
                        // Drawing is shifted into the 190 by 112 panel and then shifted back.
                        GLLib.graphics.translate(30, 158);
                        GLLib.graphics.setClipRegion(0, 0, 190, 112);
                        Route.draw(GLLib.graphics, 0);
                        GLLib.graphics.translate(-30, -158);
                        clearScreen(GLLib.graphics);
                        forceRedraw();

                        drawShopFooter();
                        break;
                }
                drawTitle(GameScene.gold, 10, 2);
                break;
            case 4:
                // Leaving the menu commits and saves the shop state.
                commitShopChanges();
                saveRecords(true);
                break;
        }
    }
    /**
     * In each screen handler, step 1 sets up, step 2 handles input on each update, and step 3 draws;
     * step 0 does nothing.
     */

    static Animation2[][]       heroSkinSprites;
    static boolean[][]          heroSkinEnabled;
    public static int           frameCount;
    static boolean              initialized;
    static long[]               timeAccum;
    private static long         lastTickTime;
    static int                  menuOrigin;
    static int                  scrollRange;
    static int                  cacheLimitA;
    static int                  cacheLimitB;
    private static Unit       entityHeadB;
    public static Entity[]      boxEntities;
    public static int           boxEntityCount;
    public static Entity[]      spawnerEntities;
    public static int           spawnerEntityCount;
    public static boolean       missionResumable;
    static short[]              shopItemIds;
    static int                  itemCost;
    static int[][]              stageTable;
    private static Unit       blankSprite;

    private static void updateStageIntro(final int step)
    {
        switch (step)
        {
            case 0:
                break;
            case 1:
                setPattern(12, 1, false, null);
                setLevelLayout(12, 3, 0, 2, 0, 3);
                // Stages on another level get bit 16384. Selection starts at the first stage on
                // the current level, or at -1 if none match.
                int firstAvailable = -1;
                for (int i = 0; i < stageTable.length; i++)
                {
                    if (stageTable[i][3] == currentLevel)
                    {
                        toggleObject(LevelDataTables.frameGroups[12][i], false);
                        if (firstAvailable == -1)
                        {
                            firstAvailable = i;
                        }
                    }
                    else
                    {
                        itemFlags[i] |= 16384;
                    }
                }

                selectedIndex = firstAvailable;
                resetCounters();
                setPendingState(0, 2);
                break;
            case 2:
                updateScrolling();
                if (isDirectionTapped(18) && pendingScreen == 0)
                {
                    paintCount();
                }
                if (isDirectionTapped(19) && pendingArg == 2)
                {
                    setState(5);
                }
                break;
            case 3:
                CanvasPainter g3 = GLLib.graphics;
                drawLayer(g3, 23);
                drawPrimitiveCommand(1, 1);
                refreshSlotRow(3);
                break;
        }
    }

    // Option ids 201-208 have their own values; any other id gives 0.
    private static int getOptionIcon(int optionId)
    {
        // Ids 204 and 206 keep this initial value of 10.
        int icon = 10;
        switch (optionId)
        {
            case 201:
                icon = 7;
                break;
            case 202:
                icon = 8;
                break;
            case 203:
                icon = 12;
                break;
            case 204:
            case 206:
                break;
            case 205:
                icon = 13;
                break;
            case 207:
                icon = 13;
                break;
            case 208:
                icon = 1;
                break;
            default:
                icon = 0;
                break;
        }
        return icon;
    }

    private static void refreshSlotRow(int row)
    {
        for (int i = 0; i < levelDataA[row].length; i++)
        {
            drawPrimitiveCommand(row, i);
        }
    }

    /**
     * Kind 0 counts the unlocked entries among the first 12, kind 1 is always 3, and any other
     * kind gives 0.
     */
    private static int countEntries(int kind)
    {
        int count = 0;
        switch (kind)
        {
            case 0:
                for (int i = 0; i < 12; i++)
                {
                    if (isEntryUnlocked(kind, i))
                    {
                        count++;
                    }
                }
                break;
            case 1:
                count = 3;
                break;
            default:
                break;
        }
        return count;
    }

    private static void updateBriefing(final int step)
    {
        switch (step)
        {
            case 0:
                break;
            case 1:
                setPattern(13, 1, false, null);
                setPendingState(-1, 2);
                setLevelLayout(13, 3, 0, 2, 0, 3);
                resetCounters();
                break;
            case 2:
                if (isDirectionTapped(19) && pendingArg == 2)
                {
                    playSound(1, 31, false);
                    setState(5);
                }
                break;
            case 3:
                CanvasPainter g3 = GLLib.graphics;
                drawLayer(g3, 23);
                drawPrimitiveCommand(1, 3);
                fonts[1].setFrame(0);
                fonts[1].drawString(g3, getString(52), 120, 120, 3);
                fonts[0].setFrame(0);
                // Line widths are recomputed on every draw from the current string.
                messageWidths = prepareText(fonts[0], getString(introTextId), 140);
                fonts[0].drawFormatted(g3, getString(introTextId), messageWidths, 120, 150, 0, 100, 17, 100);
                break;
        }
    }

    private static void updateShopItems(final int step)
    {
        switch (step)
        {
            case 0:
                break;
            case 1:
                resumeLoad();
                break;
            case 2:
                if (actionPending)
                {
                    actionPending = false;
                    actionStep = 0;
                    actionMode = 1;
                    switch (actionKind)
                    {
                        case 1:
                            int level = currentLevel;
                            // These item-to-level pairs must stay the same as the price table in
                            // step 3, or the charge will not match the destination. An id not
                            // listed keeps the current level.
                            switch (shopItemIds[selectedIndex])
                            {
                                case 138:
                                    level = 0;
                                    break;
                                case 139:
                                    level = 1;
                                    break;
                                case 140:
                                    level = 2;
                                    break;
                                case 142:
                                    level = 4;
                                    break;
                            }
                            beginTransition(19, level);
                            // Gold is deducted before the save, so the saved record already holds
                            // the new balance.
                            GameScene.gold -= itemCost;
                            cash = GameScene.gold;
                            notifyModeChanged();
                            saveRecords(true);
                            break;
                    }
                    setPendingState(0, 2);
                }
                else
                {
                    updateScrolling();
                    if (isDirectionTapped(19))
                    {
                        playSound(1, 31, false);
                        setState(19);
                    }
                }
                break;
            case 3:
                CanvasPainter g = GLLib.graphics;
                g.setColor(0x0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0x0);
                g.fillRect(0, 0, 240, 320);
                fontCache[1].paintFrame(g, 33, 0, 0, 0);
                fonts[0].setFrame(0);
                short[] bString = fonts[0].wrapText(getString(209), 200, 320);
                fonts[0].drawPage(g, getString(209), bString, 120, 140, 0, 10, 3);
                for (int i = 0; i < shopItemIds.length; i++)
                {
                    // An id of 0 ends the list; the entries after it are never drawn.
                    if (shopItemIds[i] == 0)
                    {
                        break;
                    }
                    if (selectedIndex == i)
                    {
                        fonts[0].updateStringSize(getString(shopItemIds[i]), null);
                        fontCache[1].setFrame(9);
                        Animation2.dragIndex();
                        fonts[0].setFrame(1);
                    }
                    else
                    {
                        fonts[0].setFrame(0);
                    }
                    int color = 100;
                    // Price is 100 per level of distance between currentLevel and the item's level
                    // (138→0, 139→1, 140→2, 142→4). For example, currentLevel 3 and item 139 give
                    // 100 * |3 - 1| = 200.
                    switch (shopItemIds[i])
                    {
                        case 138:
                            color = 100 * currentLevel;
                            break;
                        // Unknown ids show 100. The itemCost written here is replaced by the line
                        // below whenever this row is selected.
                        default:
                            itemCost = 100;
                            break;
                        case 139:
                            color = 100 * Math.abs(currentLevel - 1);
                            break;
                        case 140:
                            color = 100 * Math.abs(currentLevel - 2);
                            break;
                        case 142:
                            color = 100 * Math.abs(currentLevel - 4);
                            break;
                    }
                    if (selectedIndex == i)
                    {
                        itemCost = color;
                    }
                    fonts[0].drawString(g, getString(shopItemIds[i]), 85, 190 + i * 40, 3);
                    fonts[0].drawString(g, getString(116) + formatScore(color), 185, 190 + i * 40, 3);
                }
                break;
        }
    }

    private static void updateFlowControl(final int step)
    {
        switch (step)
        {
            case 0:
                break;
            case 1:
                // menuOrigin is updated only when coming from mode 4 or 5. From any other mode,
                // the previous origin is kept.
                if (lastMode == 4 || lastMode == 5)
                {
                    menuOrigin = lastMode;
                }
                if (menuOrigin == 4)
                {
                    setPattern(2, 1, false, null);
                }
                else
                {
                    setPattern(3, 1, false, null);
                }
                setPendingState(0, 2);
                setLevelLayout(2, 4, 2, 2, 0, 3);
                resetCounters();
                if (menuOrigin == 4)
                {
                    // When item 0 is unavailable, it is flagged and the selection starts on item
                    // 1.
                    if (bossFlag || readByteAt(11) == -1)
                    {
                        itemFlags[0] |= 16384;
                        selectedIndex = 1;
                    }
                    else
                    {
                        itemFlags[0] &= ~16384;
                    }
                }
                break;
            case 2:
                setPendingState(0, 2);
                if (actionPending)
                {
                    actionPending = false;
                    actionStep = 0;
                    actionMode = 1;
                    // Confirming dialog 49 replaces it with string 50 and clears dialogId. Because
                    // of that, a second confirm does not take this branch again.
                    if (dialogId == 49 && actionKind == 1)
                    {
                        prepareDialog(true);
                        String bStr = getString(50);
                        activeFontIndex = 1;
                        loadPhase = 0;
                        dialogId = -1;
                        dialogText = bStr;
                        dialogLines = prepareText(fonts[activeFontIndex], dialogText, 180);
                        fonts[activeFontIndex].updateStringSize(dialogText, null);
                        dialogWidth = Animation2.getLineHeight() * dialogLines[0];
                        bonusActive = true;
                        actionKind = 2;
                        needsRedraw = true;
                        itemFlags[0] |= 16384;
                        selectedIndex = 1;
                    }
                    setPendingState(0, -1);
                }
                else
                {
                    if (lastMode == 4)
                    {
                        setAnimation(0, false);
                    }
                    updateScrolling();
                    if (isDirectionTapped(19))
                    {
                        playSound(1, 31, false);
                        // Back returns to the screen this menu was opened from.
                        if (menuOrigin == 4)
                        {
                            setState(4);
                        }
                        else
                        {
                            setState(5);
                        }
                    }
                }
                break;
            case 3:
                CanvasPainter g3 = GLLib.graphics;
                if (menuOrigin == 4)
                {
                    drawPrimitiveCommand(0, 0);
                }
                else
                {
                    drawLayer(g3, 23);
                }
                refreshSlotRow(4);
                drawTextAt(getString(30), 4, 1, 0, 0);
                break;
        }
    }

    private static void updateLanguageMenu(final int step)
    {
        switch (step)
        {
            case 0:
                break;
            case 1:
                // This maps a language to its grid slot and is the inverse of languageToSlot. For
                // example, language 2 is slot 1 and language 12 is slot 4. Unlisted languages
                // start at slot 0.
                int initSlot = 1;
                switch (languageIndex) {
                    case 0:
                        initSlot = 0;
                    break;
                    case 1:
                        initSlot = 2;
                    break;
                    case 2:
                    break;
                    case 3:
                        initSlot = 3;
                    break;
                    case 4:
                        initSlot = 8;
                    break;
                    case 6:
                        initSlot = 5;
                    break;
                    case 10:
                        initSlot = 7;
                    break;
                    case 11:
                        initSlot = 6;
                    break;
                    case 12:
                        initSlot = 4;
                    break;
                    default:
                        initSlot = 0;
                    break;
                }
                activeTarget = initSlot;
                setPendingState(0, 2);
                resetCounters();
                break;
            case 2:
                // Going back is allowed only when this menu was opened from state 7.
                if (isDirectionTapped(19) && lastMode == 7)
                {
                    playSound(1, 31, false);
                    setState(7);
                }
                if (actionPending)
                {
                    setPendingState(-2, -1);
                }
                // The slots form a 3x3 grid from 0 to 8. Up and down move by 3, and left and right
                // move by 1, crossing row ends. For example, left from slot 3 goes to 2.
                if (isDirectionTapped(8))
                {
                    playSound(1, 32, false);
                    if (activeTarget > 2)
                    {
                        activeTarget = activeTarget - 3;
                    }
                }
                if (isDirectionTapped(10))
                {
                    playSound(1, 32, false);
                    if (activeTarget > 0)
                    {
                        activeTarget = activeTarget - 1;
                    }
                }
                if (isDirectionTapped(12))
                {
                    playSound(1, 32, false);
                    if (activeTarget < 8)
                    {
                        activeTarget = activeTarget + 1;
                    }
                }
                if (isDirectionTapped(14))
                {
                    playSound(1, 32, false);
                    if (activeTarget < 6)
                    {
                        activeTarget = activeTarget + 3;
                    }
                }
                if (isDirectionTapped(11) || isDirectionTapped(18) || GLLib.isKeyPressed(5))
                {
                    StringBuffer bStr = new StringBuffer("@s_gameLanguage vo ko -----------").append(languageIndex);
                    playSound(1, 33, false);
                    // Resources, settings and sprites are reloaded only when the chosen language
                    // differs from the current one.
                    if (languageIndex != languageToSlot(activeTarget))
                    {
                        languageIndex = languageToSlot(activeTarget);
                        loadResourcePack(languageIndex);
                        bStr = new StringBuffer("@s_gameLanguage-----------").append(languageIndex);
                        bossFlag = false;
                        applySettings(true);
                        loadSpriteSets();
                    }
                    if (lastMode == 7)
                    {
                        setState(7);
                    }
                    else
                    {
                        beginTransition(2, -1);
                    }
                }
                break;
            case 3:
                refreshSlotRow(7);
                if (lastMode == 7)
                {
                    drawTextAt(getString(217), 7, 1, 0, 0);
                }
                break;
        }
    }

    /**
     * This maps a grid slot to a language index. Slot 0 and any unlisted slot give language 0.
     */
    private static int languageToSlot(int slot)
    {
        int language = 0;
        switch (slot)
        {
            case 1:
                language = 2;
                break;
            case 2:
                language = 1;
                break;
            case 3:
                language = 3;
                break;
            case 4:
                language = 12;
                break;
            case 5:
                language = 6;
                break;
            case 6:
                language = 11;
                break;
            case 7:
                language = 10;
                break;
            case 8:
                language = 4;
                break;
            default:
                break;
        }
        return language;
    }

    private static void updateMissionSetup(final int step)
    {
        switch (step)
        {
            case 0:
                break;
            case 1:
                setPattern(5, 1, false, null);
                setPendingState(-1, 2);
                setLevelLayout(5, 4, 2, 2, 0, 3);
                if (missionResumable)
                {
                    selectedIndex = 1;
                }
                resetCounters();
                break;
            case 2:
                updateScrolling();
                if (isDirectionTapped(19))
                {
                    playSound(1, 31, false);
                    setState(7);
                }
                break;
            case 3:
                refreshSlotRow(4);
                drawTextAt(getString(10), 4, 1, 0, 0);
                break;
        }
    }

    private static void updateOptionsScreen(final int step)
    {
        switch (step)
        {
            case 0:
                break;
            case 1:
                setPattern(6, 1, false, null);
                setPendingState(0, 2);
                setLevelLayout(6, 4, 2, 2, 0, 3);
                if (hasMission)
                {
                    selectedIndex = 1;
                }
                resetCounters();
                break;
            case 2:
                updateScrolling();
                if (isDirectionTapped(19))
                {
                    playSound(1, 31, false);
                    setState(7);
                }
                break;
            case 3:
                CanvasPainter g3 = GLLib.graphics;
                if ( menuOrigin == 4 )
                {
                    drawPrimitiveCommand( 0, 0 );
                }
                else
                {
                    drawLayer( g3, 23 );
                }
                refreshSlotRow(4);
                drawTextAt(getString(34), 4, 1, 0, 0);
                break;
        }
    }

    private static void updateWeaponList(final int step)
    {
        switch (step)
        {
            case 0:
                break;
            case 1:
                setPattern(7, 1, false, null);
                setPendingState(0, 2);
                setLevelLayout(7, 3, 0, 2, 0, 3);
                resetCounters();
                // Item ids 138 to 144: bit 8 is cleared on each one in the list. Each setItemBit
                // call also resets selectedIndex.
                for (int i = 0; i < 7; i++)
                {
                    int itemIdx = indexOfItemId(i + 138);
                    if (itemIdx >= 0)
                    {
                        setItemBit(itemIdx, 8, true);
                    }
                    toggleObject(i + 138, true);
                }
                break;
            case 2:
                setAnimation(0, false);
                updateScrolling();
                if (isDirectionTapped(19))
                {
                    playSound(1, 31, false);
                    setState(4);
                }
                break;
            case 3:
                drawPrimitiveCommand(0, 0);
                drawPrimitiveCommand(1, 1);
                refreshSlotRow(3);
                break;
        }
    }

    // Scrolling text screen; '%' tokens in the text are replaced by the app version.
    private static void updateCreditsScroll(final int step)
    {
        switch (step)
        {
            case 0:
                break;
            case 1:
                currentText = getString(110);
                String[] strArr = new String[]{
                    GLLib.host.getAppProperty("MIDlet-Version")
                };
                if (currentText.indexOf('%') >= 0)
                {
                    String bStr = "";
                    int i = 0;
                    int j;
                    // A token spans three characters starting at '%'. Its third character, a
                    // digit, picks the replacement from strArr, and copying resumes after the
                    // token. The scan stops when '%' is the last character.
                    for (j = 0;
                            (j = currentText.indexOf('%', j)) >= 0
                            && j != currentText.length() - 1;)
                    {
                        char c = currentText.charAt(j + 2);
                        if (c >= '0' && c <= '9')
                        {
                            bStr = new StringBuffer().append(bStr)
                                    .append(currentText.substring(i, j)).toString();
                            bStr = new StringBuffer().append(bStr).append(strArr[c - 48]).toString();
                            i = j + 3;
                            j = i;
                        }
                        else
                        {
                            j++;
                        }
                    }
                    bStr = new StringBuffer().append(bStr).append(currentText.substring(i))
                            .toString();
                    currentText = bStr;
                }
                if (hasBonusFlag)
                {
                    setPendingState(-1, 5);
                }
                else
                {
                    setPendingState(-1, 2);
                }
                fonts[activeIndex = 0].updateStringSize(currentText, null);
                scrollRange = Animation2.getLineHeight();
                scrollPos = 320;
                messageWidths = prepareText(fonts[activeIndex], currentText, 200);
                if (hasBonusFlag)
                {
                    clearCachedFrame();
                    clearScreenState();
                }
                break;
            case 2:
                setAnimation(0, false);
                if (isDirectionTapped(19))
                {
                    playSound(1, 31, false);
                    setState(4);
                }
                // Despite its name, this is the scroll speed in pixels per update: 3 by default, 1
                // or 5 while the checked directions are held.
                int creditsYPos = 3;
                if (isReadyAfterDelay(8, 0) || isReadyAfterDelay(1, 0))
                {
                    creditsYPos = 1;
                }
                else if (isReadyAfterDelay(14, 0) || isReadyAfterDelay(2, 0))
                {
                    creditsYPos = 5;
                }
                // Once the text has scrolled past -scrollRange, it starts again from 320, the
                // bottom of the 240x320 screen.
                if (scrollPos > -scrollRange)
                {
                    scrollPos -= creditsYPos;
                }
                else
                {
                    scrollPos = 320;
                }
                break;
            case 3:
                CanvasPainter g = GLLib.graphics;
                drawLayer(g, 23);
                drawLayer(g, 9);
                break;
        }
    }

    /**
     * lastTickTime advances only while timing is enabled. The first tick after enabling therefore
     * also counts the time since the last enabled tick.
     */
    private static void accumulateTime(int slot)
    {
        if (timingEnabled)
        {
            long i = System.currentTimeMillis();
            timeAccum[slot] += i - lastTickTime;
            lastTickTime = i;
        }
    }

    /**
     * The first call only marks the screen as initialized. Later calls also reset the animation
     * frame and timer before loading.
     */
    public static void enterScreen(int screen)
    {
        if (!initialized)
        {
            initialized = true;
        }
        else
        {
            animFrame = 0;
            animTimer = 0;
        }
        loadSequence(screen, true);
    }

    /**
     * Returns a clone of the template for the state, or null when no template is found. State 12
     * returns a new sprite linked to the enemy's entry attributes[15] when that entry exists.
     */
    public static Unit getSpriteForState(int state)
    {
        Unit base = null;
        switch (state)
        {
            case 1:
                base = findEntityByType(9, 0);
                break;
            case 2:
                base = blankSprite;
                break;
            case 5:
                base = findEntityByType(20, 0);
                break;
            case 7:
                base = findEntityByType(5, 1);
                break;
            case 9:
                base = entityHeadB;
                break;
            case 10:
                base = findEntityByType(23, 0);
                break;
            case 12:
                EnemyUnit enemy = (EnemyUnit) cloneEntity(findEntityByType(9, 8));
                Unit eTemp = newSpriteOne(1);
                enemy.setSprite(eTemp);
                if( getEntryByIndex( enemy.attributes[15] ) != null )
                    eTemp.linkEntity( getEntryByIndex(enemy.attributes[15]), 25, 0, 0, 0 );
                return eTemp;
            case 13:
                base = findEntityByType(9, 1);
                break;
            case 14:
                base = findEntityByType(20, 3);
                break;
            case 16:
                base = findEntityByType(9, 10);
            default:
                break;
        }
        return base != null ? (Unit)cloneEntity(base) : null;
    }

    /**
     * Ids 1, 5, 7 and 10 map to the same types that getSpriteForState looks up for those states.
     * Unknown ids give -1.
     */
    public static int getStateForId(int id)
    {
        switch (id)
        {
            case 1:
            case 12:
                return 9;
            case 2:
                return 11;
            case 5:
                return 20;
            case 7:
                return 5;
            case 9:
                return 24;
            case 10:
                return 23;
            default:
                break;
        }
        return -1;
    }

    public static Unit getSkinSprite(int skin)
    {
        return (Unit)cloneEntity(findEntityByType(12, skin));
    }

    public static Unit newSpriteOne(int unused)
    {
        return (Unit) cloneEntity((Entity) findEntityByType(5, 1));
    }

    public static Unit getSpriteByIndex(int index)
    {
        return (Unit) cloneEntity((Entity) findEntityByType(100, index));
    }

    /**
     * Zero and negative indexes return null. The search window is derived from entityBase. For
     * example, with entityCount 10 and a last group of 59, entityBase is 50, and index 55 searches
     * positions 4..9, where position 5 holds group 55 when groups are consecutive.
     */
    public static Entity getEntryByIndex(int index)
    {
        if (index <= 0)
        {
            return null;
        }
        int hiIdx = Math.min(entityCount - 1, index);
        return binarySearchEntity(allEntities,
                Math.max(0, index - entityBase - 1), hiIdx, index);
    }

    /**
     * Only -1 and 2 are invalid.
     */
    private static boolean isValidState(int state)
    {
        switch (state)
        {
            case -1:
            case 2:
                return false;
            default:
                break;
        }
        return true;
    }

    public static Entity getAltEntry(int type)
    {
        return findEntityByKey(altEntryTable, altEntryCount, type);
    }

    /**
     * Linear scan over the first entryListCount entries; the first match wins, and null is
     * returned if none match.
     */
    public static Entity findEntryByKey(int key)
    {
        Unit[] entries = bodyAlts;
        int count = entryListCount;
        for (int i = 0; i < count; i++)
        {
            Unit ent = entries[i];
            if (ent.group == key)
            {
                return ent;
            }
        }
        return null;
    }

    public static Entity getSpriteFromListA(int key)
    {
        return findEntityByKey(spawnerEntities, spawnerEntityCount, key);
    }

    public static Entity getSpriteFromListB(int key)
    {
        return findEntityByKey(boxEntities, boxEntityCount, key);
    }

    /**
     * entityBase is taken from the group of the last entry after sorting, so entityCount must be
     * at least 1. getEntryByIndex depends on this value to narrow its search.
     */
    private static void rebuildEntryTable(int start)
    {
        sortByDepth(allEntities, start, entityCount);
        entityBase = allEntities[entityCount - 1].group - entityCount + 1;
    }

    /**
     * The flag is cleared by comparing against the old mode, so this check must run before mode is
     * reassigned below.
     */
    static void setRenderMode(int newMode)
    {
        if (newMode == 5)
        {
            engine.setFlags(0x20000000);
        }
        else if (mode == 5)
        {
            engine.clearFlags(0x20000000);
        }
        // When a return screen is pending, it takes over and mode is forced to 1 whatever newMode
        // was. The flag is cleared even if newMode was 5.
        if (currentLayer == engine && engine.returnScreen != null)
        {
            currentLayer = (engine.returnScreen);
            mode = 1;
            engine.clearFlags(0x20000000);
        }
        else
        {
            mode = newMode;
        }
        switch (mode)
        {
            case 1:
                cacheLimitA = cacheLimitB = 64000;
                break;
            case 4:
            case 5:
                pauseTimer = 0;
                delayTimer = 100;
                break;
            default:
                cacheLimitA = cacheLimitB = 64000;
                break;
        }
        // These run after the switch for every mode, so they override anything the switch set.
        delayTimer = 2;
        frameCount = 0;
    }

    /**
     * skin is a flat index across the jagged array in row-major order. For example, with row
     * lengths 3 and 2, skin 4 is [1][1]. Enabled slots load image skin+1 only once. Disabled slots
     * are set to null. An index past the last slot changes nothing.
     */
    private static void setHeroSkinSprite(int skin)
    {
        StringBuffer bStr = new StringBuffer("HERO_SKIN_SPRITES: ").append(skin);
        for (int i = 0, j = 0; i < heroSkinSprites.length; i++)
        {
            for (int k = 0; k < heroSkinSprites[i].length; k++)
            {
                if (j == skin)
                {
                    if (heroSkinEnabled[i][k])
                    {
                        if (heroSkinSprites[i][k] == null)
                        {
                            heroSkinSprites[i][k] = loadImage(skin + 1);
                        }
                        return;
                    }
                    heroSkinSprites[i][k] = null;
                    return;
                }
                j++;
            }
        }
    }

    private static void touchEntry(int type)
    {
        getEntryByIndex(type);
    }

    /**
     * Only missions in state -1, 1 or 6 are queued, and states 1 and 6 are reset to -1 first. The
     * contains check keeps the entity flagging and the pending-bonus flag from repeating for a
     * mission that is already queued.
     */
    private static void unlockItem(int taskId)
    {
        Mission mission = Mission.getTaskById(taskId);
        if (mission != null && mission.meetsRequirements())
        {
            if (mission.state == -1 || mission.state == 1 || mission.state == 6)
            {
                if (mission.state == 6 || mission.state == 1)
                {
                    mission.state = -1;
                }
                if (!missionQueue.contains(mission))
                {
                    missionQueue.addElement(mission);
                    Entity entity = getEntryByIndex(mission.attributes[5]);
                    if (entity != null)
                    {
                        entity.setFlags(0x10000000);
                        entity.resetDirty(false);
                    }
                    hasPendingBonus = true;
                }
            }
        }
    }

    /**
     * The state change and notification happen only when the mode actually changes.
     */
    private static void setCurrentMode(int newMode)
    {
        if (newMode != currentMode)
        {
            currentMode = newMode;
            setGameState(21, 0, 0);
            notifyModeChanged2();
        }
    }

    private static void openDialog(int id, int style, boolean stayOpen)
    {
        openDialog(getString(id), style, stayOpen);
        dialogId = id;
    }

    /**
     * rect is left, top, right, bottom. Each side moves outward, so the width grows by 2*dx;
     * negative values shrink it.
     */
    static void expandRect(int[] rect, int dx, int dy)
    {
        rect[0] -= dx;
        rect[1] -= dy;
        rect[2] += dx;
        rect[3] += dy;
    }

    /**
     * A true clear argument removes the bit and false sets it. Every call also resets
     * selectedIndex to the first item that is not hidden or static. If every item fails, the clamp
     * leaves it on the last item.
     */
    private static void setItemBit(int index, int bit, boolean clear)
    {
        if (clear)
        {
            itemBits[index] &= ~bit;
        }
        else
        {
            itemBits[index] |= bit;
        }
        selectedIndex = 0;
        for (int i = 0; i < itemCount2; i++)
        {
            // This tests selectedIndex rather than i, so it skips only the leading run of
            // unselectable items. It stops advancing at the first selectable one.
            if (!isNotHiddenItem(selectedIndex)
                    || !isNotStaticItem(selectedIndex))
            {
                selectedIndex++;
            }
        }
        selectedIndex = clamp(selectedIndex, 0, itemCount2 - 1);
    }

    // Writes the low bits into every 20-pixel tile the fixed-point (8.8) rect covers,
    // keeping the tile's top two bits.
    static void fillTiles(int[] rect, int bit, int mask)
    {
        // Coordinates are 8.8 fixed point, so >> 8 gives pixels and /20 gives the tile. For
        // example, rect[0] = 5120 is pixel 20, which is tile 1. Both ends are inclusive.
        int x1 = (rect[0] >> 8) / 20;
        int y1 = (rect[1] >> 8) / 20;
        int x2 = (rect[2] >> 8) / 20;
        int y2 = (rect[3] >> 8) / 20;
        for (int y = y1; y <= y2; y++)
        {
            for (int x = x1; x <= x2; x++)
            {
                int idx = getTileRaw(x, y);
                // A raw 255 is kept whole, so its top bits stay 11.
                if (idx != 255)
                {
                    idx = (idx & 255) >> 6;
                }
                byte val = (byte) ((byte) idx << 6 | bit);
                // Tiles outside the map are computed but not written.
                if (x >= 0 && x < mapWidth && y >= 0 && y < mapHeight)
                {
                    fileBuffer[x + y * mapWidth] = (byte) val;
                }
            }
        }
    }
    // Game logic: option and save handling, menu actions, sound and music control,
    // result tallies and level flow.

    static int levelStartScore;
    static int savedMoney;
    static boolean standardLevel;
    static boolean progressFlag;
    static int optionSlot12;
    static int optionSlot2;
    static short[] tallyLimits;
    static int tallyStep;
    static int tallyPrevious;
    public static boolean dialogActive;
    static int menuId;
    static boolean inputHeld;
    static boolean inputFlag;
    static int tallyValue;
    static int tallyDisplayed;
    static int tallyTarget;
    static boolean tallyAnimated;
    static int tallyFrame;
    public static boolean musicEnabled;
    static int cooldownA;
    static int cooldownB;
    static int cooldownC;
    private static long pauseTime;
    static boolean loadingInProgress;
    static int elapsedFrames;
    static short[][][] mapLayers;
    static Entity[][] mapEntities;
    static short[][][] mapCollision;
    static int[][][][] mapZones;
    static Stream mapStream;
    static int[] mapColumns;
    static int[] mapRows;
    static boolean skipUpdate;
    static boolean catchUpPending;
    static int sceneType;
    public static int highScore;
    public static int playTime;
    static short[] shopItemNames;
    public static Entity[] scriptObjects;
    public static int scriptObjectCount;
    public static Unit[] units;
    public static int unitCount;
    public static int deadCount;
    static int optionSlot7;
    static int optionSlot9;
    /**
     * -1 means no track is recorded, so updateMusic treats any track it picks as a change.
     */

    static int savedMusic = -1;
    public static Vector activeUnits;
    static int tallyPage;
    static int idleTimer;
    static int tallySelection;
    static Entity[] markedObjects;
    static Vector activeObjects;
    static boolean overlayPending;
    static int pendingAction;
    static int respawnEntityId;
    static int levelScore;
    public static String loadingText;
    static boolean levelEnding;
    private static byte[] soundPriorities;
    static int previousState;
    static int pauseOrigin;
    static int catchUpFrames;
    static int catchUpIndex;
    static int skipThreshold;
    static int challengeReward;
    static int[][] challenges;
    static int challengeIndex;
    static int promptId;
    static boolean promptAccepted;
    static int promptObjectId;
    static int unlockCount;
    static byte[] unlocks;
    static int itemPrice;

    // Channel 0 is music; effects move to the next free channel while one is busy.
    // A sound effect plays once on channel 1; channel 0 carries the music.
    static void playSound(int soundId) {
        playSound(1, soundId, false);
    }

    private static void playSound(int channel, int soundId, boolean loop) {
        int repeat = 1;
        new StringBuffer("Debug play SOUND_ID ").append(soundId);
        // Sounds 31, 32 and 33 play only with menu sounds on. Effects need soundEnabled, and
        // channel 0 needs musicEnabled.
        if ((!GloftWWGU.touchLocked || soundId != 32 && soundId != 33 && soundId != 31) && (soundEnabled || channel <= 0) && (musicEnabled || channel != 0)) {
            // Every effect starts on channel 1 and falls through to 2, then 3, while a channel's
            // cooldown is above 0. With all three busy the sound is dropped.
            if (channel != 0) {
                channel = 1;
            }
            if (channel == 1 && cooldownA > 0) {
                channel = 2;
            }
            if (channel == 2 && cooldownB > 0) {
                channel = 3;
            }
            if (channel != 3 || cooldownC <= 0) {
                switch (channel) {
                    case 1:
                        cooldownA = 5;
                        break;
                    case 2:
                        cooldownB = 5;
                        break;
                    case 3:
                        cooldownC = 5;
                        break;
                    default:
                        break;
                }
                // A loop passes 0 as the repeat count, otherwise 1. soundId must be a valid index
                // into soundPriorities.
                Route.play(channel, soundId, loop ? 0 : repeat, 100, soundPriorities[soundId]);
            }
        }
    }

    private static void onMenuSelect() {
        boolean enabled = true;
        switch (menuId) {
            case 0:
                closeMenu(3);
                break;
            case 1:
                {
                    int selection = World.menuSelection;
                    switch (menuItems[selection]) {
                        case 22:
                            showConfirm(57, 0, true);
                            dialogActive = true;
                            setSoftKeys(0, 2);
                            break;
                        case 30:
                            setState(7);
                            break;
                        case 31:
                            setState(6);
                            break;
                        case 39:
                            showConfirm(17, 0, true);
                            dialogActive = true;
                            setSoftKeys(0, 2);
                            break;
                        case 52:
                            setState(22);
                            break;
                        case 55:
                            if (pauseOrigin == 20) {
                                setState(20);
                                break;
                            }
                            if (pauseOrigin == 19) {
                                setState(19);
                            }
                            break;
                        case 59:
                            setState(21);
                            break;
                        default:
                            break;
                    }
                    break;
                }
            case 2:
            case 3:
                {
                    int selection = World.menuSelection;
                    switch (menuItems[selection]) {
                        case 10:
                            soundEnabled = !soundEnabled;
                            playSound(1, 33, false);
                            break;
                        case 11:
                            if (musicEnabled) {
                                enabled = false;
                            }
                            musicEnabled = enabled;
                            if (!enabled) {
                                Route.stop(0);
                                break;
                            }
                            if (previousState == 4) {
                                Route.resume(0);
                                break;
                            }
                            switch (currentLevel) {
                                case 0:
                                    playMusic(13, false);
                                    break;
                                case 1:
                                    playMusic(12, false);
                                    break;
                                default:
                                    playMusic(14, false);
                                    break;
                            }
                            // Leaves currentMusic at -1 so the next updateMusic pass does not
                            // match it to its chosen track.
                            currentMusic = -1;
                            break;
                        case 34:
                            setState(9);
                            break;
                        case 48:
                            showConfirm(49, 0, true);
                            setSoftKeys(0, 2);
                            dialogActive = true;
                            break;
                        case 217:
                            setState(24);
                            break;
                        default:
                            break;
                    }
                    break;
                }
            case 4:
                if (World.menuSelection == 1) {
                    applyChoice(true);
                } else {
                    applyChoice(false);
                }
                switchMenu(3, -1);
                break;
            case 5:
                {
                    int selection = World.menuSelection;
                    switch (menuItems[selection]) {
                        case 12:
                            soundEnabled = true;
                            playSound(1, 33, false);
                            break;
                        case 13:
                            Route.pause(0);
                            soundEnabled = false;
                            break;
                        default:
                            break;
                    }
                    setState(7);
                    break;
                }
            case 6:
                {
                    int selection = World.menuSelection;
                    switch (menuItems[selection]) {
                        case 35:
                            vibrationEnabled = true;
                            break;
                        case 36:
                            vibrationEnabled = false;
                            break;
                        default:
                            break;
                    }
                    // The vibration choice is written to the save file immediately.
                    saveOptions();
                    saveRecords(true);
                    setState(7);
                    break;
                }
            case 7:
                {
                    int selection = World.menuSelection;
                    // level entries follow the menu text ids from 138 on
                    currentLevel = menuItems[selection] - 138;
                    switchMenu(19, -1);
                    break;
                }
            case 12:
                {
                    int selected = challengeIndex = World.menuSelection;
                    // Column 0 of the chosen challenge row is its reward.
                    challengeReward = challenges[selected][0];
                    setState(19);
                    break;
                }
            case 14:
                // The purchase prompt only appears when the player can afford the item.
                if (GameScene.money < itemPrice) {
                    showMessage(165);
                    setSoftKeys(0, -1);
                    dialogActive = true;
                    break;
                }
                showDialog(new StringBuffer().append(getString(215)).append(" ").append(getString(shopItemNames[World.menuSelection])).append("?").toString(), 0,
                        true);
                setSoftKeys(0, 2);
                dialogActive = true;
                break;
            default:
                break;
        }
    }

    static int getHeldKeys() {
        int keys = 0;
        if (isKeyDown(14)) {
            keys = 4;
        }
        // Key 10 wins over key 12 when both are held.
        if (isKeyDown(10)) {
            keys |= 0x10;
        } else if (isKeyDown(12)) {
            keys |= 1;
        }
        return keys;
    }

    static boolean isActiveKeyPressed() {
        return isKeyPressed(GLLib.lastKeyIndex);
    }

    static void resetInputTime() {
        GLLib.keyPressTime = System.currentTimeMillis();
    }

    /**
     * Each value is cast to a byte, so anything outside -128 to 127 wraps.
     */
    private static void saveOptions() {
        writeByteRecord(2, (byte) optionSlot2);
        writeByteRecord(7, (byte) optionSlot7);
        writeByteRecord(9, (byte) optionSlot9);
        writeByteRecord(11, (byte) currentLevel);
        writeByteRecord(12, (byte) optionSlot12);
        writeByteRecord(8, (byte) (vibrationEnabled ? 1 : 0));
        writeByteRecord(153, (byte) languageIndex);
    }

    private static void saveAll() {
        saveOptions();
        saveProgress();
        saveRecords(true);
    }

    static void saveProgress() {
        int flagOn = 1;
        int index = 0;
        // Nothing is written without a player.
        if (World.engine != null) {
            if (GameScene.companion == null) {
                GameScene.companion = (Unit) getEntryByIndex(World.engine.attributes[7]);
            }
            if (GameScene.companion != null) {
                // Param 17 is stored as 0 and restored at once, so the live companion keeps its
                // state. loadGame sets it back to 2 when the player is mounted on the companion.
                short state = GameScene.companion.attributes[17];
                GameScene.companion.attributes[17] = 0;
                writeRecord(56, GameScene.companion.attributes);
                GameScene.companion.attributes[17] = state;
            }
            GameScene.lives = World.engine.attributes[5];
            writeShortRecord(100, (short) GameScene.lives);
            // Created as 9 by 2 so a save always holds an ammo table, and loadGame can copy 2
            // values per row.
            if (World.engine.weaponAmmo == null) {
                EnemyUnit player = World.engine;
                int[] dimensions = {9, 2};
                player.weaponAmmo = (short[][]) Array.newInstance(short.class, dimensions);
            }
            writeRecord(102, World.engine.weaponAmmo);
            writeByteRecord(142, (byte) (standardLevel ? 1 : 0));
            writeShortRecord(140, (short) (!progressFlag ? 0 : flagOn));
            writeIntRecord(14, savedMoney);
            writeIntRecord(38, highScore);
            writeIntRecord(42, playTime);
            writeShortRecord(151, (short) EnemyUnit.killCount);
            // Unlock i goes to key 18 plus i, for example unlock 3 to key 21.
            for (; index < unlockCount; index++) {
                writeByteRecord(index + 18, unlocks[index]);
            }
        }
    }

    static void updateTally() {
        if (!tallyDone) {
            if (tallyAnimated) {
                if (tallyDisplayed < tallyTarget) {
                    // The count advances 30/16 per frame, for example 15 after 8 frames, capped at
                    // the target.
                    tallyDisplayed = Math.min(tallyTarget, ++tallyFrame * 30 / 16);
                }
                if (isKeyPressed(11)) {
                    playSound(1, 32, false);
                    // the first press finishes the count, the next one moves on
                    if (tallyDisplayed < tallyTarget) {
                        tallyDisplayed = tallyTarget;
                    } else {
                        advanceTally();
                    }
                }
            } else if (isKeyPressed(11)) {
                advanceTally();
            }
        }
    }

    private static void advanceTally() {
        short limit = tallyLimits[0];
        // Steps by tallyStep, capped at tallyLimits[0]. For example value 90, step 25, limit 100
        // gives 100, and the next press sets tallyDone.
        if (tallyValue >= limit) {
            tallyDone = true;
        } else {
            tallyPrevious = tallyValue;
            tallyValue = Math.min(tallyValue + tallyStep, limit);
            if (tallyAnimated) {
                resetTallyAnimation();
            }
        }
    }

    private static void resetTallyAnimation() {
        tallyDisplayed = 0;
        tallyFrame = 0;
        // Only the newly added width animates, for example widths 60 and 40 give a target of 20.
        tallyTarget = progressWidth(tallyValue) - progressWidth(tallyPrevious);
    }

    static boolean isTallyDone() {
        return tallyDone;
    }

    static void resetTally() {
        tallyPage = -1;
        // advanceTally reads tallyLimits[0], so it must be set again before the tally is next
        // advanced.
        tallyLimits = null;
        tallySelection = -1;
    }

    public static void stopAllSounds() {
        Route.stop(0);
        Route.stop(1);
        Route.stop(2);
        Route.stop(3);
    }

    // Picks the track for the current situation and fades between tracks.
    private static void updateMusic() {
        if (19 == currentScreen && sceneType != 21) {
            int track;
            if (engine.mount != null) {
                track = 1;
            } else if (activeUnits.size() > 0 && ((Unit) activeUnits.elementAt(activeUnits.size() - 1)).type == 9) {
                // A random 2 or 3 is picked once. Keeping it while either is playing stops the
                // music flipping every frame.
                if (currentMusic != 2 && currentMusic != 3) {
                    track = Math.abs(GLLib.random.nextInt() % 2) + 2;
                } else {
                    track = currentMusic;
                }
            } else {
                switch (currentLevel) {
                    case 0:
                        track = 13;
                        break;
                    case 1:
                        track = 12;
                        break;
                    default:
                        track = 14;
                        break;
                }
            }
            try {
                // Fade in by 10 every other frame while the wanted track plays. From 0 this
                // reaches 100 in 20 frames, and only stops at exactly 100.
                if (musicVolume != 100 && currentMusic == track && GLLib.frameCounter % 2 == 0) {
                    musicVolume += 10;
                    Route.setVolume(0, musicVolume);
                }
                if (currentMusic != track || !Route.isPlaying(0)) {
                    if (Route.isPlaying(0)) {
                        // Tracks 4 and 5 are never faded out. A change waits until they stop
                        // playing.
                        if (currentMusic != 4 && currentMusic != 5) {
                            // Fade out by 10 every other frame. The new track starts once the
                            // volume reaches 0, 20 frames from 100.
                            if (GLLib.frameCounter % 2 == 0) {
                                musicVolume -= 10;
                                Route.setVolume(0, musicVolume);
                            }
                            if (musicVolume <= 0) {
                                playMusic(track, false);
                            }
                        }
                    } else {
                        musicVolume = 100;
                        playMusic(track, false);
                    }
                }
            } catch (Exception e) {}
        }
    }

    private static void clearInputFlags() {
        inputFlag = false;
        inputHeld = false;
        overlayPending = false;
    }

    private static void drawBlinkingPrompt() {
        // Bit 0x200 of the millisecond clock flips every 512 ms, giving the blink.
        if ((System.currentTimeMillis() & 0x200L) != 0L) {
            setFont(1, 1);
            drawText(1, 16, 120, 270, 3);
        }
    }

    // initOnce's one call before the first state runs: the first state's loading already reads
    // the sprite caches, the fonts, the strings and the sine table that these two set up.
    static void clearLayouts() {
        loadPackTables();
        initGame();
    }

    private static void loadPackTables() {
        try {
            GLLib.loadResource("/1");
            GLLib.sineTable = (int[]) GLLib.loadEntryObject(0);
            GLLib.loadEntryObject(1);
            GLLib.closeChunk();
        } catch (Exception e) {}
    }

    private static void openPauseMenu() {
        if (previousState == 20) {
            pauseOrigin = 20;
        } else if (previousState == 19) {
            pauseOrigin = 19;
            // The track is remembered for closePauseMenu and cleared, so music is picked again
            // afterwards.
            savedMusic = currentMusic;
            currentMusic = -1;
        }
        Route.pause(0);
        openMenuList(1, 1, false, null);
        setSoftKeys(0, 2);
        int hasChallenge;
        search: {
            // The challenge entry stays enabled only on a finished level that has a challenge row
            // whose column 3 equals the current level.
            if (isLevelFinished()) {
                for (int row = 0; row < challenges.length; row++) {
                    if (challenges[row][3] == currentLevel) {
                        hasChallenge = 1;
                        break search;
                    }
                }
            }
            hasChallenge = 0;
        }
        // 0x4000 marks a menu entry as disabled
        if (hasChallenge == 0) {
            for (int item = 0; item < menuItems.length; item++) {
                if (menuItems[item] == 59) {
                    menuItems[item] |= 0x4000;
                }
            }
        } else {
            for (int item = 0; item < menuItems.length; item++) {
                if (menuItems[item] == 16443) {
                    menuItems[item] &= ~0x4000;
                }
            }
        }
        // With no bonus the entry with id 52 is disabled.
        if (bonusCount <= 0) {
            for (int item = 0; item < menuItems.length; item++) {
                if (menuItems[item] == 52) {
                    menuItems[item] |= 0x4000;
                }
            }
        } else {
            for (int item = 0; item < menuItems.length; item++) {
                if (menuItems[item] == 16436) {
                    menuItems[item] &= ~0x4000;
                }
            }
        }
        setMenuLayout(1, 3, 0, 2, 0, 3);
        refreshMenu();
        openOverlay(0);
        if (previousState == 20 && dialogActive) {
            dialogActive = false;
        }
    }

    private static void closePauseMenu() {
        switch (previousState) {
            case 5:
                currentMusic = savedMusic;
                restoreView(0);
                playMusic(currentMusic, false);
                if (17 == sceneType) {
                    resetCamera(0, 0, 0);
                }
                break;
            case 18:
                {
                    boolean standard;
                    switch (currentLevel) {
                        // Levels 5, 6 and 7 are the only ones marked as not standard.
                        case 5:
                        case 6:
                        case 7:
                            standard = false;
                            break;
                        default:
                            standard = true;
                            break;
                    }
                    standardLevel = standard;
                    levelEnding = false;
                    pendingAction = -1;
                    if (respawnEntityId != -1) {
                        Entity target = getEntryByIndex(respawnEntityId);
                        if (target != null) {
                            (engine.mount == null ? engine : engine.mount).moveTo(target.posX, target.posY);
                        }
                        respawnEntityId = -1;
                    }
                    resetLevelState();
                    updateCamera();
                    GameScene.inCutscene = false;
                    tallyDone = true;
                    idleTimer = 0;
                    break;
                }
            default:
                break;
        }
        pauseTimer = 0;
        skipUpdate = false;
        setSoftKeys(-2, -1);
        // With a pending challenge reward the overlay stays open and overlayPending is set
        // instead.
        if (challengeReward <= 0) {
            closeOverlay(0);
        } else {
            overlayPending = true;
        }
    }

    private static void markPauseTime() {
        pauseTime = System.currentTimeMillis();
    }

    private static boolean loadGame() {
        boolean loaded = false;
        short[] companionParams = (short[]) readData(56, 1, 22, 0);
        // A saved companion with param 2 at 0 is ignored. Values are copied only onto a companion
        // whose param 11 is above 0.
        if (companionParams != null && companionParams[2] != 0) {
            if (GameScene.companion == null) {
                GameScene.companion = (Unit) getEntryByIndex(World.engine.attributes[7]);
            }
            if (GameScene.companion != null && GameScene.companion.attributes[11] > 0) {
                System.arraycopy(companionParams, 0, GameScene.companion.attributes, 0, companionParams.length);
                if (World.engine != null && World.engine.mount == GameScene.companion) {
                    GameScene.companion.attributes[17] = 2;
                }
            }
        }
        GameScene.lives = readShortAt(100);
        GameScene.savedWeaponAmmo = (short[][]) readData(102, 4, 9, 2);
        standardLevel = readByteAt(142) == 1;
        progressFlag = readShortAt(140) == 1;
        GameScene.money = savedMoney = readIntAt(14);
        highScore = readIntAt(38);
        playTime = readIntAt(42);
        EnemyUnit.killCount = readShortAt(151);
        for (int index = 0; index < unlockCount; index++) {
            unlocks[index] = readByteAt(index + 18);
        }
        GameScene player = World.engine;
        player.attributes[5] = (short) GameScene.lives;
        if (player.weaponAmmo == null) {
            int[] dimensions = {9, 2};
            player.weaponAmmo = (short[][]) Array.newInstance(short.class, dimensions);
        }
        for (int row = 0; row < player.weaponAmmo.length; row++) {
            System.arraycopy(GameScene.savedWeaponAmmo[row], 0, player.weaponAmmo[row], 0, 2);
        }
        // Full level state is rebuilt only when saveGame has marked this level, at key 46 plus the
        // level, for example key 48 for level 2. Otherwise the level score starts at 0 and the
        // method returns false.
        if (readByteAt(currentLevel + 46) != 1) {
            levelScore = 0;
            levelStartScore = 0;
        } else if (!loadingInProgress) {
            // Set before any reading so a nested call does nothing, and so saveGame is skipped
            // while the level is rebuilt. It is cleared once the camera is placed.
            loadingInProgress = true;
            try {
                loadRecords(true);
            } catch (Exception e) {}
            initLevel(true);
            prepareLevel();
            enemyCount = 0;
            World.unitCount = 0;
            deadCount = 0;
            pickupCount = 0;
            activeUnits.removeAllElements();
            activeObjects.removeAllElements();
            for (int index = 0; index < bodyCount; index++) {
                bodies[index].setActive(false);
            }
            World.secondaryReader.cursor = 0;
            Stream reader = World.secondaryReader;
            // These reads mirror saveGame's writes one for one, two bytes each. Values above 32767
            // were cut to 16 bits on the way out.
            Unit.nextId = (short) reader.readPacked(2);
            Unit.spawnedTotal = (short) reader.readPacked(2);
            bonusCount = (short) reader.readPacked(2);
            levelScore = levelStartScore = (short) reader.readPacked(2);
            scriptObjectCount = (short) reader.readPacked(2);
            Stream entityReader = World.secondaryReader;
            short savedEntities = (short) entityReader.readPacked(2);
            for (int index = 0; index < savedEntities; index++) {
                Entity entity = getEntryByIndex((short) entityReader.readPacked(2));
                if (entity != null) {
                    entity.readState(entityReader);
                }
            }
            short savedObjects = (short) entityReader.readPacked(2);
            for (int index = 0; index < savedObjects; index++) {
                Entity object = getEntryByIndex((short) entityReader.readPacked(2));
                if (object != null) {
                    object.readState(entityReader);
                }
            }
            Stream activeReader = World.secondaryReader;
            activeObjects.removeAllElements();
            short activeTotal = (short) activeReader.readPacked(2);
            for (int index = 0; index < activeTotal; index++) {
                addActiveObject((short) activeReader.readPacked(2));
            }
            Stream markedReader = World.secondaryReader;
            int triggered = 0;
            // All four slot ids are always read, to stay in step with the four written. Only the
            // first found object whose param 22 is not 2 gets trigger 1001.
            for (int slot = 0; slot < 4; slot++) {
                markedObjects[slot] = null;
                Entity object = getEntryByIndex((short) markedReader.readPacked(2));
                if (triggered == 0 && object != null && object.attributes[22] != 2) {
                    object.sendCommand(1001);
                    triggered = 1;
                }
            }
            // In state 18 the state and checkpoint are left unchanged.
            if (currentScreen != 18) {
                setState(19);
                setCheckpoint(readByteAt(13));
            }
            Unit[] unitList = World.units;
            int total = World.unitCount;
            int[] playerCell = World.engine.cell;
            for (int index = 0; index < total; index++) {
                Unit unit = unitList[index];
                // After loading, the player follows any type 5 unit in its own cell.
                if (unit != World.engine && unit.type == 5 && isSameCell(playerCell, unit.cell)) {
                    World.engine.follow(unit);
                }
            }
            loadingInProgress = false;
            updateCamera();
            loaded = true;
        }
        return loaded;
    }

    /**
     * Each record is written in the order loadGame reads it back: five header values, persistent
     * entities as a count then id and data pairs, script objects the same way, active object ids,
     * then four marked slots. Changing one side without the other misreads every later record.
     */
    private static void saveGame() {
        if (!loadingInProgress) {
            saveOptions();
            saveProgress();
            World.secondaryReader.cursor = 0;
            Stream writer = World.secondaryReader;
            writer.writePacked((short) Unit.nextId, 2);
            writer.writePacked((short) Unit.spawnedTotal, 2);
            writer.writePacked((short) bonusCount, 2);
            writer.writePacked((short) levelStartScore, 2);
            writer.writePacked((short) scriptObjectCount, 2);
            Stream entityWriter = World.secondaryReader;
            // Counted first because the count must come before the entries it describes.
            int persistent = 0;
            for (int index = 0; index < entityCount; index++) {
                if (allEntities[index].isPersistent()) {
                    persistent++;
                }
            }
            entityWriter.writePacked((short) persistent, 2);
            for (int index = 0; index < entityCount; index++) {
                Entity entity = allEntities[index];
                if (entity.isPersistent()) {
                    entityWriter.writePacked((short) entity.id, 2);
                    entity.writeState(entityWriter);
                }
            }
            entityWriter.writePacked((short) scriptObjectCount, 2);
            for (int index = 0; index < scriptObjectCount; index++) {
                Entity object = scriptObjects[index];
                entityWriter.writePacked((short) object.id, 2);
                object.writeState(entityWriter);
            }
            Stream activeWriter = World.secondaryReader;
            int size = activeObjects.size();
            activeWriter.writePacked((short) size, 2);
            for (int index = 0; index < size; index++) {
                activeWriter.writePacked((short) ((Entity) activeObjects.elementAt(index)).id, 2);
            }
            Stream markedWriter = World.secondaryReader;
            for (int slot = 0; slot < 4; slot++) {
                // An empty slot is written as -1, which Entity.find then has to return null
                // for on load.
                markedWriter.writePacked((short) (markedObjects[slot] != null ? markedObjects[slot].id : -1), 2);
            }
            // Marks this level's state as saved so the next loadGame restores it, for example key
            // 47 for level 1.
            writeByteRecord(currentLevel + 46, (byte) 1);
            writeByteRecord(13, (byte) checkpointId);
            saveRecords(false);
        }
    }

    private static void loadMapLayers() {
        int[] spriteIds = LevelDataTables.paletteIndices[currentLevel];
        loadResource("/38");
        if (levelSprites == null) {
            // Room is made for 3 sprites but only the first 2 are loaded here. An existing sprite
            // keeps its object and only gets new image data.
            levelSprites = new Animation2[3];
        }
        for (int index = 0; index < 2; index++) {
            if (levelSprites[index] == null) {
                levelSprites[index] = loadImage(spriteIds[index]);
            } else {
                levelSprites[index].load(GLLib.loadEntryBytes(spriteIds[index]), 0);
            }
            Animation2 sprite = levelSprites[index];
            switch (currentLevel) {
                case 4:
                    // Level 4 uses palette 1 at checkpoint 1.
                    setSpritePalette(sprite, checkpointId == 1 ? 1 : 0);
                    break;
                default:
                    setSpritePalette(sprite, 0);
                    break;
            }
        }
        loadingText = null;
        GLLib.closeChunk();
    }

    static void releaseSounds() {
        // Only channels 0 and 1 are released.
        for (int channel = 0; channel < 2; channel++) {
            Route.release(channel);
        }
    }

    private static void clearMap() {
        mapId = -1;
        mapData = null;
        mapLayers = null;
        mapEntities = null;
        mapCollision = null;
        mapZones = null;
        mapStream = null;
        mapColumns = null;
        mapRows = null;
    }

    private static void updateGame() {
        if (!isLevelFinished()) {
            if (skipUpdate) {
                skipFrame();
            } else if (catchUpPending && skipThreshold <= elapsedFrames) {
                catchUpPending = false;
                catchUpIndex = 0;
                // Pre-incrementing runs catchUpFrames minus 1 updates. For example 4 gives 3
                // calls, and no regular update is run that frame.
                while (++catchUpIndex < catchUpFrames) {
                    updateFrame();
                }
                catchUpPending = false;
            } else {
                updateFrame();
            }
        }
        if (promptId != -1 && !promptAccepted) {
            int key;
            switch (promptId) {
                // Prompt 32 waits for key 11. Every other prompt waits for key 0.
                case 32:
                    key = 11;
                    break;
                default:
                    key = 0;
                    break;
            }
            if (isKeyPressed(key)) {
                promptAccepted = true;
                promptId = -1;
                onPromptConfirmed();
                Entity object = null;
                if (promptObjectId != -1) {
                    object = getEntryByIndex(promptObjectId);
                }
                if (promptAccepted && object != null) {
                    object.sendCommand(1007);
                }
            }
        }
        // Cleared every call, so one skipUpdate skips only a single frame.
        skipUpdate = false;
    }

    private static void initGame() {
        tileSprites = new Animation2[3][];
        activeFlags = new boolean[3][];
        for (int group = 0; group < tileSprites.length; group++) {
            int size;
            // Cache group sizes are fixed at 33, 22 and 2, and activeFlags mirrors them.
            switch (group) {
                case 0:
                    size = 33;
                    break;
                case 1:
                    size = 22;
                    break;
                case 2:
                    size = 2;
                    break;
                default:
                    size = 0;
                    break;
            }
            tileSprites[group] = new Animation2[size];
            activeFlags[group] = new boolean[size];
        }
        soundPriorities = new byte[46];
        GLLib.encoding = "UTF-8";
        // The save is read before setLanguage so the stored language index applies. A failed read
        // leaves the defaults.
        try {
            loadRecords(false);
        } catch (Exception e) {}
        new StringBuffer("s_gameLanguage Init Game ===: ").append(languageIndex);
        loadResourcePack(languageIndex);
        loadResource("/11");
        fonts[0] = loadImage(0);
        fonts[1] = loadImage(1);
        fonts[0].setFrame(0);
        // Both fonts share the one character map.
        short[] charMap = (short[]) GLLib.loadEntryObject(3);
        fonts[0].setCharMap(charMap);
        fonts[1].setCharMap(charMap);
        loadingText = null;
        GLLib.closeChunk();
    }

    private static void finishLoading() {
        loadingText = null;
        GLLib.closeChunk();
    }
	static int currentLevelIndex;
	static Entity targetEntity;
	static Actor activeActor;
	static Route levelTextRoute;
	static Unit unitType19;
	static Actor actorType8;
	static Unit unitType37;
	static Unit pendingActor;
	static Unit elements;
	static int waypointsCnt;
	static int waypointEntitiesCnt;
	public static Entity cinematicEntity;
	static Animation2[] loadedSprites;
	static byte[] levelPackData;
	static short[] cinemticSpecialKeys;
	static short[] cinemticTotalKeyFrames;
	static short[][][] trackDataArr;
	static Entity[][] entityGrid;
	static short[][][] animFrames;
	static int[][][][] trackCmdPosArr;
	static Stream animReader;
	static Route levelTitle;
	static Route missionText;
	static int bannerTextId;
	public static Unit trackedUnit;
	private static Unit attackTarger;
	static Object layers;
	static Entity entityType106;
	static Entity[] entitiesType107;
	static int entitiesType107Cnt;
	public static Actor[] dynamicEntities;
	public static int dynamicEntityCount;
	public static Entity[] entryEntities;
	public static int entryEntityCnt;
	public static int altEntryTableCnt;
	public static int missionCnt;
	public static Entity[] triggers;
	public static int triggerCnt;
	public static Entity[] entityPool;
	public static int entityPoolCnt;
	public static Unit[] unitPool;
	public static int unitPoolCnt;
	public static Unit[] unitBuffer;
	public static SpawnManager[] spawnManagers;
	static int gameTick;
	static Route levelNameTitle;
	static Route messageCursor;
	private static Unit unitType11;
	private static Unit unitType24;
	static Unit unitType102;
	private static Unit unitType27;
	private static Unit unitType32;
	public static int spawnManagerCnt;
	public static Entity[] switches;
	public static int switchCnt;
	public static Entity[] switchLayers;
	public static int switchLayerCount;
	public static Entity[] activeSwitches;
	public static int activeSwitchCnt;
	public static Actor[] actorPool;
	public static int actorPoolCnt;
    // game engine

	public static Animation2[] poolFonts = new Animation2[2]; // image array for font
	public static Vector bombList;
	public static Vector pendingEntities;
	public static Vector effectVector;
	public static Vector pickupList;
	public static Vector dropList;
	static int levelTimer;
	static Vector entitiesType5 = new Vector();
	static Vector entitiesType100 = new Vector();
	static Vector entitiesType13 = new Vector();
	static Vector entitiesType18 = new Vector();
	static Vector entitiesType21 = new Vector();
	static Vector entitiesType23 = new Vector();
	static Vector entitiesType20 = new Vector();
	static Vector entitiesType12 = new Vector();
	static Vector entitiesType9 = new Vector();
	static Vector entitiesType28 = new Vector();
	static Vector entitiesType33 = new Vector();
	static Vector entitiesType104 = new Vector();
	static Vector entitiesType26 = new Vector();
	static Mission[] hintMissions;
	static Vector itemListdata;
	static int bannerDelay;
	static int pendingTaskId;
	static int pendingTaskTick;
	static Route menuIcon;
	static Unit hudUnit;
	static boolean levelLoaded;
	static int trackProcessTime;
	public static Unit targetUnit;
	static String bannerText;
	static int waterLevel;
	static int blinkCounter;
	static Unit checkPoints;
	static Unit goodGuys;
	static Unit raportFlag;
	static Entity cinematicTrigger;
	static Route subtitlePanel;
	static Route subtitleCursor;
	static int bannerState;

	/**
	 * Files chunk 0 entities into per-type lists. For the single-slot types, the last entity of
	 * that type read wins.
	 */
	private static void loadLevelEntities()
	{
		setCurrentTitle("/19");
		// Clearing first stops entries from a previous level staying in the lists.
		clearEntityLists();
		// This is reallocated here rather than cleared in clearEntityLists. More than 20 type 107
		// entities overflow it.
		entitiesType107 = new Entity[20];
		entitiesType107Cnt = 0;

		byte[] buf = GLLib.loadEntryBytes(0);
		currentLevelName = null;
		GLLib.closeChunk();

		Stream bufferReader = new Stream(buf, false);
		while (!bufferReader.finished())
		{
			Entity entity = readEntity(bufferReader);
			switch (entity.type)
			{
				case 5:
					entitiesType5.addElement(entity);
					continue;
				case 8:
					actorType8 = (Actor) entity;
					continue;
				case 9:
					entitiesType9.addElement(entity);
					continue;
				case 11:
					unitType11 = (Unit) entity;
					continue;
				case 12:
					entitiesType12.addElement(entity);
					continue;
				case 13:
					entitiesType13.addElement(entity);
					continue;
				case 18:
					entitiesType18.addElement(entity);
					continue;
				case 19:
					unitType19 = (Unit) entity;
					continue;
				case 20:
					entitiesType20.addElement(entity);
					continue;
				case 21:
					entitiesType21.addElement(entity);
					continue;
				case 23:
					entitiesType23.addElement(entity);
					continue;
				case 24:
					unitType24 = (Unit) entity;
					continue;
				case 26:
					entitiesType26.addElement(entity);
					continue;
				case 27:
					unitType27 = (Unit) entity;
					continue;
				case 28:
					entitiesType28.addElement(entity);
					continue;
				case 32:
					unitType32 = (Unit) entity;
					continue;
				case 33:
					entitiesType33.addElement(entity);
					continue;
				case 37:
					unitType37 = (Unit) entity;
					continue;
				case 100:
					entitiesType100.addElement(entity);
					continue;
				case 102:
					unitType102 = (Unit) entity;
					continue;
				case 104:
					entitiesType104.addElement(entity);
					continue;
				case 106:
					entityType106 = entity;
					continue;
				case 107:
					entitiesType107[entitiesType107Cnt++] = entity;
					continue;
				default:
					continue;
			}
		}
	}

	private static void indexLevelEntities()
	{
		// These capacities are fixed. A level with more entries of one kind than its array holds
		// throws ArrayIndexOutOfBoundsException.
		spawnManagers = new SpawnManager[100];
		spawnManagerCnt = 0;
		actorPool = new Actor[100];
		actorPoolCnt = 0;
		entityPool = new Entity[400];
		entityPoolCnt = 0;
		unitPool = new Unit[250];
		unitPoolCnt = 0;
		unitBuffer = new Unit[250];
		entryEntities = new Entity[50];
		entryEntityCnt = 0;
		allEntities = new Entity[2000];
		entityCount = 0;
		dynamicEntities = new Actor[3200];
		dynamicEntityCount = 0;
		missions = new Mission[200];
		missionCnt = 0;
		triggers = new Entity[20];
		triggerCnt = 0;
		altEntryTable = new Entity[500];
		altEntryTableCnt = 0;
		switches = new Entity[50];
		switchCnt = 0;
		switchLayers = new Entity[10];
		switchLayerCount = 0;
		activeSwitches = new Entity[50];
		activeSwitchCnt = 0;

		// Subtype flags from the previous level are cleared before the new level marks its own.
		boolean[] flags = activeFlags[0];
		for (int i = 0; i < flags.length; i++)
		{
			flags[i] = false;
		}

		byte[] buf = GLLib.loadEntryBytes(0);
		currentLevelName = null;
		GLLib.closeChunk();

		Stream bufferReader = new Stream(buf, false);
		while (!bufferReader.finished())
		{
			Entity entity = readEntity(bufferReader);
			switch (entity.type)
			{
				case 4:
					entryEntities[entryEntityCnt++] = entity;
					break;
				case 14:
					// Spawn managers fall through, so they are also filed as entities or dynamic
					// entities.
					spawnManagers[spawnManagerCnt++] = (SpawnManager) entity;
					// falls through
				default:
					if (entity instanceof Actor)
					{
						Actor unit = (Actor) entity;
						// The subtype indexes activeFlags[0], so it must be below that array's
						// length. Category 2 actors never set a flag.
						if (unit.getCategory() != 2 && unit.getSubtype() >= 0)
						{
							flags[unit.getSubtype()] = true;
						}
						// Free actors go only to dynamicEntities. The continue also skips the type
						// 19 and type 6 checks below.
						if (unit.isFree())
						{
							dynamicEntities[dynamicEntityCount++] = unit;
							continue;
						}
					}
					allEntities[entityCount++] = entity;
					break;
				case 15:
					altEntryTable[altEntryTableCnt++] = entity;
					break;
				case 50:
					entity.init();
					missions[missionCnt++] = (Mission) entity;
					break;
				case 103:
					triggers[triggerCnt++] = entity;
					if (entity.attributes[1] == 1) {}
					break;
				case 108:
					switches[switchCnt++] = entity;
					if (entity.attributes[0] == 4)
					{
						activeSwitches[activeSwitchCnt++] = entity;
					}
					break;
				case 109:
					switchLayers[switchLayerCount++] = entity;
					break;
			}

			// Type 19 entities also pass through default above, so they are indexed as well as
			// kept under their role.
			if (entity.type == 19)
			{
				switch (entity.attributes[5])
				{
					case 1:
						checkPoints = (Unit) entity;
						continue;
					case 2:
						goodGuys = (Unit) entity;
						continue;
					case 3:
						raportFlag = (Unit) entity;
						continue;
					case 4:
						activeEntity = (Unit) entity;
						activeEntity.setFlags(268435456);
						continue;
					default:
						continue;
				}
			}
			if (entity.type == 6)
			{
				switch (entity.attributes[7])
				{
					case 7:
						cinematicTrigger = entity;
						continue;
					default:
						continue;
				}
			}
		}
		// Sorting is skipped for empty tables.
		if (missionCnt > 0)
		{
			sortByDepth(missions, 0, missionCnt);
		}
		if (altEntryTableCnt > 0)
		{
			sortByDepth(altEntryTable, 0, altEntryTableCnt);
		}
		if (switchCnt > 0)
		{
			sortByDepth(switches, 0, switchCnt);
		}
		if (switchLayerCount > 0)
		{
			sortByDepth(switchLayers, 0, switchLayerCount);
		}
		restoreCashedLevels(0);
	}

	/**
	 * Parses chunk 1 into per-cinematic, per-track and per-key-frame tables. The stream is read
	 * strictly in order, so every count read here sizes the loop that follows it.
	 */
	private static void loadCinematics()
	{
		byte[] cinemaInfo = GLLib.loadEntryBytes(1);
		trackProcessTime = -1;
		animReader = new Stream(cinemaInfo, false);
		int cinemaCount = animReader.read();

		cinemticSpecialKeys = new short[cinemaCount];
		cinemticTotalKeyFrames = new short[cinemaCount];
		// Invented: no surviving reader fills the skip types loadSequence reads; all are 0 (none
		// can be skipped).
		cinematicTypes = new short[cinemaCount];
		trackDataArr = new short[cinemaCount][][];
		animFrames = new short[cinemaCount][][];
		trackCmdPosArr = new int[cinemaCount][][][];
		entityGrid = new Entity[cinemaCount][];
		new StringBuffer("nCinematics = ").append(cinemaCount);

		for (int i = 0; i < cinemaCount; i++)
		{
			cinemticSpecialKeys[i] = animReader.readShort();
			int[] dimensions = new int[2];
			int trackCount = animReader.read();
			dimensions[0] = trackCount;
			dimensions[1] = 5;
			short totalKeyFrames = animReader.readShort();
			// Each track gets five shorts: 0 is the track type, 1 the next byte, 2 an entry index
			// (type 2 only), 3 a short value (type 3 only) and 4 the latest key frame time.
			trackDataArr[i] = (short[][]) Array.newInstance(short.class, dimensions);
			animFrames[i] = new short[trackCount][];
			trackCmdPosArr[i] = new int[trackCount][][];
			entityGrid[i] = new Entity[trackCount];
			new StringBuffer("cinematic: ").append(cinemticSpecialKeys[i]).append(", nTracks = ").append(trackCount)
					.append(", nTotalKeyFrames = ").append(totalKeyFrames);

			for (int ii = 0; ii < trackCount; ii++)
			{
				trackDataArr[i][ii][0] = (short) animReader.read();
				trackDataArr[i][ii][1] = (short) animReader.read();
				switch (trackDataArr[i][ii][0])
				{
					case 2:
						trackDataArr[i][ii][2] = animReader.readShort();
						// The entity reference for type 2 tracks is resolved once here and kept in
						// entityGrid.
						entityGrid[i][ii] = getEntryByIndex(trackDataArr[i][ii][2]);
						break;
					case 3:
						trackDataArr[i][ii][3] = animReader.readShort();
						break;
					default:
						break;
				}
				short keyFrameCount = animReader.readShort();
				animFrames[i][ii] = new short[keyFrameCount];
				trackCmdPosArr[i][ii] = new int[keyFrameCount][];
				new StringBuffer("track: ").append(ii).append(", type = ").append(trackDataArr[i][ii][0])
						.append(", nKeyFrames = ").append(keyFrameCount);

				for (int iii = 0; iii < keyFrameCount; iii++)
				{
					short keyFrameTime = animReader.readShort();
					animFrames[i][ii][iii] = keyFrameTime;
					// slot 4 keeps the track's last key frame time
					if (keyFrameTime > trackDataArr[i][ii][4])
					{
						trackDataArr[i][ii][4] = keyFrameTime;
					}
					int cmdCount = animReader.read();
					trackCmdPosArr[i][ii][iii] = new int[cmdCount];
					new StringBuffer("keyFrame: ").append(iii).append(", keyFrameTime = ").append(keyFrameTime)
							.append(", nCmds = ").append(cmdCount);

					for (int e = 0; e < cmdCount; e++)
					{
						// Stores where each command starts so it can be re-read from the stream
						// later. Only the opcode is read here; its parameters are skipped.
						trackCmdPosArr[i][ii][iii][e] = animReader.cursor;
						int command = animReader.read();
						// size in bytes of the parameters that follow the command
						int paramSize;
						// Each size must match the bytes the command really has in the pack. A
						// wrong size desyncs every read after it, and commands not listed are
						// taken to have no parameters.
						switch (command)
						{
							case 11:
							case 12:
							case 21:
							case 23:
							case 24:
							case 31:
							case 34:
							case 38:
							case 41:
							case 43:
							case 44:
							case 212:
								paramSize = 4;
								break;
							case 13:
							case 101:
							case 120:
								paramSize = 5;
								break;
							case 22:
							case 32:
							case 37:
							case 42:
								paramSize = 2;
								break;
							case 35:
							case 39:
								paramSize = 6;
								break;
							case 36:
								paramSize = 8;
								break;
							case 102:
							case 112:
							case 134:
							case 135:
							case 201:
								paramSize = 5;
								break;
							case 103:
							case 104:
							case 105:
							case 106:
							case 107:
							case 111:
							case 121:
							case 128:
							case 139:
							case 210:
							case 214:
								paramSize = 3;
								break;
							case 108:
								paramSize = 8;
								break;
							case 109:
							case 110:
							case 124:
							case 125:
							case 129:
							case 133:
							case 137:
							case 143:
							case 202:
							case 204:
							case 205:
							case 207:
							case 209:
							case 211:
								paramSize = 2;
								break;
							case 122:
							case 132:
							case 141:
							case 142:
							case 144:
							case 146:
							case 148:
							case 149:
							case 150:
							case 152:
							case 153:
							case 154:
							case 200:
							case 203:
							case 206:
							case 208:
							case 213:
							case 216:
							case 217:
								paramSize = 1;
								break;
							case 123:
							case 130:
							case 136:
							case 140:
							case 147:
								paramSize = 4;
								break;
							default:
								paramSize = 0;
								break;
						}
						animReader.skip(paramSize);
						new StringBuffer().append(e).append(": command = ").append(command).append(", cmdParamSize = ")
								.append(paramSize);
					}
				}
				// A cinematic's length is its longest track. Tracks ending at 40, 120 and 75 give
				// 120.
				if (trackDataArr[i][ii][4] > cinemticTotalKeyFrames[i])
				{
					cinemticTotalKeyFrames[i] = trackDataArr[i][ii][4];
				}
			}
		}
	}

	static void placeMenuCursor(int posX, int posY, boolean type)
	{
		// true selects subtitlePanel, false selects subtitleCursor. A missing route is ignored.
		if (type)
		{
			if (subtitlePanel != null)
			{
				subtitlePanel.setPosition(posX, posY);
				subtitlePanel.update();
				subtitlePanel.setState(1);
			}
		} else if (subtitleCursor != null)
		{
			subtitleCursor.setPosition(posX, posY);
			subtitleCursor.update();
			subtitleCursor.setState(1);
		}
	}

	private static void drawMissionBanner()
	{
		// The banner is drawn only when fireLock is not 8, a sequence exists, and sequenceIndex is
		// neither 0 nor 1.
		if (8 != fireLock && engine.sequence != null
				&& (engine.sequence == null || engine.sequenceIndex != 0 && 1 != engine.sequenceIndex))
		{
			// Sequence steps 7 and 8 show the value against 200 instead of the mission banner.
			if (8 != engine.sequenceIndex && 7 != engine.sequenceIndex)
			{
				String strig2 = formatScore(engine.getValue());
				poolFonts[0].setAlignment(0);
				drawText(0, strig2, 235, 315, 40);

				if (missionText == null)
				{
					missionText = new Route(tileSprites[1][4], 0, 0);
					missionText.setAnim(93, -1);
				}

				short v1 = engine.sequence[engine.sequenceIndex][1];
				// A new frame is picked only once the current animation is done or at progress 1.
				if (missionText.isFinished() || missionText.getProgress() == 1)
				{
					switch (v1)
					{
						case 8:
							missionText.setAnim(129, -1);
							break;
						case 10:
							missionText.setAnim(128, -1);
							break;
						case 12:
							missionText.setAnim(127, -1);
							break;
						default:
							break;
					}

					if (v1 > 0 && v1 <= 6)
					{
						// Values 1 to 6 map to frames 88 to 93; 3 gives frame 90.
						missionText.setAnim(v1 + 88 - 1, -1);
					}

					missionText.setPosition(175, 307);
				}

				missionText.setState(1);

				// A step value of 0 at progress 1 is held still rather than updated.
				if (v1 != 0 || missionText.getProgress() != 1)
				{
					missionText.update();
				}
			} else
			{
				String str3 = formatScore(engine.getValue()) + " / " + formatScore(200);
				poolFonts[0].setAlignment(0);
				drawText(0, str3, 200, 303, 1);
			}
		}
	}

	private static void updateTimerBanner()
	{
		if (bannerTimer > 0 && bannerDelay <= 0)
		{
			if (menuPanel.animation == 0)
			{
				playMusic(5, false);
			}
			menuPanel.update();
			menuPanel.setState(1);
			setImageMode(0, 0);

			// The text appears only after the banner has run for a few ticks, once bannerTimer
			// drops below ammoCapacity - 21.
			if (bannerTimer < GameConfig.ammoCapacity - 21)
			{
				short[] coinsPos2 = prepareText(poolFonts[0], getString(bannerTextId), 240);
				poolFonts[0].drawFormatted(GLLib.graphics, getString(bannerTextId), coinsPos2, 120, 245, 0, coinsPos2[0], 1, -1);
			}

			// When the banner ends, the bonus count-up starts with a snapshot of
			// Mission.levelTimer.
			if (--bannerTimer <= 0)
			{
				hudTimer = GameConfig.reloadTicks;
				levelTimer = Mission.levelTimer;
				menuPanel.setAnim(-1, -1);
			}

			if (!Mission.subtitleStr.equals(""))
			{
				drawText(0, Mission.subtitleStr, 120, waterLevel, 1);
			}
		}

		// This is true only on the first tick of the count-up, so the panel is shown once.
		if (hudTimer == GameConfig.reloadTicks)
		{
			showPanel(1, 35, false);
		}

		if (hudTimer > 0
				&& (levelTimer / GameConfig.reloadTicks != 0 || levelTimer % GameConfig.reloadTicks != 0))
		{
			if (levelTimer != 0)
			{
				poolFonts[1].setAlignment(0);
				poolFonts[1].drawString(GLLib.graphics,
						"+ " + getString(116) + formatScore(levelTimer),
						120, waterLevel, 3);
			}

			// The bonus text rises 4 pixels per tick and stops at 160. It restarts at 190 once the
			// bonus is shown.
			waterLevel = Math.max(waterLevel -= 4, 160);

			// moves the remaining bonus into the gold counter
			if (Mission.levelTimer % GameConfig.reloadTicks != 0)
			{
				GameScene.gold++;
				Mission.levelTimer--;
			}

			// Over the reloadTicks ticks of hudTimer this hands out exactly the starting bonus.
			// With reloadTicks 10 and a bonus of 37, the first 7 ticks add 1 each, and all 10
			// ticks add 3, giving 37 in total.
			GameScene.gold += Mission.levelTimer / GameConfig.reloadTicks;

			if (--hudTimer == 0)
			{
				Mission.levelTimer = 0;
			}
		} else
		{
			levelTimer = 0;
			hudTimer = 0;
			waterLevel = 190;
		}
	}

	private static void drawMessagePanel()
	{
		if (messageTimer <= 0 || bannerTimer > 0)
		{
			Entity hint = null;
			// Only the first non-null hint is used.
			for (int i = 0; i < hintMissions.length; i++)
			{
				if (hintMissions[i] != null)
				{
					hint = hintMissions[i];
					break;
				}
			}
			if (hint != null)
			{
				// the hint shows only while its unit is far enough away
				boolean inRange = false;
				// The hint needs a positive attributes[26], and its unit must be farther than
				// attributes[26] * 20 - 200. A value of 15 gives 100. The distance is shifted
				// right by 8 before the compare.
				if (hint.attributes[26] > 0)
				{
					Unit unit = Mission.findActorById(hint.attributes[24]);
					if (unit != null && Entity.distanceBetween(engine, unit) >> 8 > hint.attributes[26] * 20 - 200)
					{
						inRange = true;
					}
				}
				if (!inRange)
				{
					return;
				}
				if (isHintEnabled())
				{
					String v5 = getString(216);
					short[] v14 = prepareText(poolFonts[1], v5, 230);
					poolFonts[1].updateStringSize(v5, null);
					int v16 = (v14[0] - 1) * 240 + v14[v14[0] * 2];
					int lineHeight = poolFonts[1].getLineHeight() + poolFonts[1].getDescent();
					// Rounds the text width up to whole 240-pixel lines. A width of 500 gives 3
					// lines, plus 5 pixels of padding.
					int v11 = ((v16 - 1) / 240 + 1) * lineHeight + 5;
					useColor(-1269552865);
					drawFrame(GLLib.graphics, 0, 65, 240, v11);
					GLLib.graphics.setColor(16761683);
					GLLib.graphics.fillRect(0, 64, 240, 1);
					GLLib.graphics.fillRect(0, v11 + 65, 240, 1);
					setImageMode(1, 0);
					poolFonts[1].drawPage(GLLib.graphics, v5, v14, 120,
							v11 / 2 + 65 + poolFonts[1].getDescent() / 2, 0, 999, 3);
				}
			}
			return;
		}

		messageTimer--;

		String v12 = getString(introTextId);

		// With no text for introTextId, the message ends at once.
		if (v12 == null)
		{
			messageTimer = 0;
		} else
		{
			short[] v15 = prepareText(poolFonts[1], v12, 230);
			poolFonts[1].updateStringSize(v12, null);

			int fullLinesWidth = (v15[0] - 1) * 240;
			int v17 = v15[v15[0] * 2] + fullLinesWidth;
			int lineHeight = poolFonts[1].getLineHeight() + poolFonts[1].getDescent();
			int v4;
			// An icon frame is added after the text, and its width counts toward the wrapped
			// width.
			if (pendingY != -1)
			{
				int v1 = tileSprites[1][4].getAnimFrame(pendingY, 0);
				v4 = tileSprites[1][4].getFrameWidth(v1);
				v17 += v4;
			} else
			{
				v4 = 0;
			}

			int v8 = ((v17 - 1) / 240 + 1) * lineHeight + 5;
			useColor(-1269552865);
			drawFrame(GLLib.graphics, 0, 65, 240, v8);
			GLLib.graphics.setColor(16761683);
			GLLib.graphics.fillRect(0, 64, 240, 1);
			GLLib.graphics.fillRect(0, v8 + 65, 240, 1);
			setImageMode(1, 0);

			if (v8 / lineHeight > 1)
			{
				poolFonts[1].drawPage(GLLib.graphics, v12, v15, 120,
						v8 / 2 + 65 + poolFonts[1].getDescent() / 2, 0, 999, 3);
			} else
			{
				// On one line the text shifts left by half the icon width to make room for it.
				poolFonts[1].drawPage(GLLib.graphics, v12, v15, 120 - v4 / 2,
						v8 / 2 + 65 + poolFonts[1].getDescent() / 2, 0, 999, 3);
			}

			if (messageCursor == null)
			{
				messageCursor = new Route(tileSprites[1][4], 120, v8 / 2 + 65);
			}

			if (pendingY != -1)
			{
				messageCursor.setAnim(pendingY, -1);

				// On several lines the icon goes on the last line; on one line it goes after the
				// centered text.
				if (v8 / lineHeight > 1)
				{
					messageCursor.setPosition((v17 + v4) % 240, v8 + 65 - lineHeight / 2);
				} else
				{
					messageCursor.setPosition(v17 / 2 + 120 - v4 + 2, v8 / 2 + 65);
				}

				messageCursor.setState(1);
				messageCursor.update();
			}
		}
	}

	private static void resetHudState()
	{
		counterIndex = 0;
		lastFocusId = -1;
		inputState = 0;
		currentLevelIndex = 0;
		setGameState(0, 0, 0);
		resetFlags();
		resetCamera();
	}

	private static void resetGameState()
	{
		Mission.levelTimer = 0;
		EnemyUnit.resetUnits();
		gameOver = false;
		targetUnit = null;
		fireEnabled = false;
		levelLoaded = true;
		Unit.idCounter = 0;
		Unit.serialCounter = 0;
		scoreValue = 0;
		Unit.unitHead = null;
		GameScene.focusTarget = null;
		fireLock = 0;
		checkPoints = null;
		background = null;
		EnemyUnit.activeCount = 0;
		comboLevel = 0;
		SpawnManager.activeSpawnCount = 0;
		pendingActor = null;
		hudUnit = null;
		activeActor = null;
		subtitlePanel = null;
		subtitleCursor = null;
		missionText = null;
		bannerText = null;
		levelTitle = null;
		missionText = null;
		messageCursor = null;
		levelNameTitle = null;
		elements = null;
		Mission.primaryDoneCount = 0;
		Mission.busy = false;
		Mission.lastTarget = null;
		Mission.firstMission = null;
		introTextId = -1;
		lastEventId = -1;
		bannerState = -1;
		hudTimer = -1;
		inputState = 0;
		counters[3] = 0;
		counters[2] = 0;
		counters[1] = 0;
		counters[0] = 0;

		// These vectors must already exist; they are emptied, not replaced.
		bombList.removeAllElements();
		pendingEntities.removeAllElements();
		dropList.removeAllElements();
		pickupList.removeAllElements();
		effectVector.removeAllElements();
		itemListdata.removeAllElements();
		clearEntityLists();

		SpawnManager.spawnHead = null;
		allEntities = null;
		dynamicEntities = null;
		entryEntities = null;
		altEntryTable = null;
		missions = null;
		triggers = null;
		spawnManagers = null;
		switches = null;
		switchLayers = null;
		activeSwitches = null;
		cinematicEntity = null;
		attackTarger = null;
		actorPool = null;
		entityPool = null;
		unitPool = null;
		unitBuffer = null;
		actorType8 = null;
		unitType37 = null;
		attackTarger = null;
		trackedUnit = null;
		menuPanel = null;
		menuIcon = null;
		menuFrame = null;
		levelTextRoute = null;
		engine = null;
		goodGuys = null;
		raportFlag = null;
		cinematicTrigger = null;
		activeEntity = null;
		// This clears only the first four slots, so hintMissions needs at least 4 entries.
		if (hintMissions != null)
		{
			for (int i = 0; i < 4; i++)
			{
				hintMissions[i] = null;
			}
		}
		targetEntity = null;
		EnemyUnit.releaseUnits();
		EnemyUnit.unitList = null;
		GameScene.focusTarget = null;
		resetLists();

		// loadedSprites must hold at least 2 entries.
		for (int i = 0; i < 2; i++)
		{
			loadedSprites[i] = null;
			Route.reset(i);
		}
		loadedSprites = null;
		levelPackData = null;
		if (tileSprites != null)
		{
			// Cache slot 2 of group 0 is kept across levels; every other slot is cleared.
			for (int v4 = 0; v4 < tileSprites[0].length; v4++)
			{
				switch (v4)
				{
					case 2:
						break;
					default:
						clearCache(0, v4);
						break;
				}
			}
		}
		// poolGroup is read here without a null check.
		Animation2[] v3 = tileSprites[2];
		layers = null;
		v3[0] = null;
	}

	private static void clearEntityLists()
	{
		entitiesType5.removeAllElements();
		entitiesType13.removeAllElements();
		entitiesType100.removeAllElements();
		entitiesType104.removeAllElements();
		entitiesType21.removeAllElements();
		entitiesType18.removeAllElements();
		entitiesType23.removeAllElements();
		entitiesType20.removeAllElements();
		entitiesType12.removeAllElements();
		entitiesType9.removeAllElements();
		entitiesType28.removeAllElements();
		entitiesType26.removeAllElements();
		entitiesType33.removeAllElements();
		unitType11 = null;
		unitType24 = null;
		unitType102 = null;
		unitType32 = null;
		unitType27 = null;
		unitType19 = null;
		resetLists();
	}

	static void releaseSprites()
	{
		// Walks the nextUnit chain from elements and deactivates each unit before the chain head
		// is dropped.
		for (Unit p = elements; p != null; p = p.nextUnit)
		{
			p.setFlags(8);
			p.deactivate(false);
		}
		waypointEntitiesCnt = 0;
		waypointsCnt = 0;
		pendingActor = null;
		elements = null;
	}

	private static void releaseFocusTarget()
	{
		// The && binds first. The task runs at once when no tick is set, or on the tick that was
		// set.
		if (pendingTaskId != -1 && pendingTaskTick == -1 || pendingTaskTick == gameTick)
		{
			Mission.activateTask(-1, pendingTaskId);
			pendingTaskId = -1;
			pendingTaskTick = -1;
		}
	}

	private static void resumePlayerControl()
	{
		GameScene.cutsceneActive = false;
		Mission.busy = false;
		engine.setPlayerControl(true);
		engine.activeScript = null;
	}

	private static boolean isBlinkOn()
	{
		// The counter is tested before it is decremented. While it is positive, the result is on
		// for remainders 9 to 15 of each 16 ticks; 25 gives 9, which is on. At 0 or below it stays
		// on.
		return blinkCounter <= 0 || blinkCounter-- % 16 > 8;
	}
    static boolean running;
    public static int scriptCount;
    public static Mission[] scripts;
    static int counterB;
    static int counterA;
    public static int scrollOffset2;
    static int hoverIndex;
    public static int slotScores[];
    public static boolean slotActive[];
    private static int savedValue;
    static int levelRow;
    static int levelCol;
    static boolean pendingFlag;
    static int[] comboHistory;

    private static boolean hasActiveUnit() {
        boolean flag = false;
        for (int j = 0; j < World.scriptCount; j++) {
            Mission scriptsObj = World.scripts[j];
            // Only scripts whose attribute 22 is 0, 1 or 3 count. The result is true if any of
            // them has state 1.
            if (!(scriptsObj.attributes[22] == 1 || scriptsObj.attributes[22] == 3 || scriptsObj.attributes[22] == 0)) {
                continue;
            }
            if (scriptsObj.state == 1) {
                flag = true;
                break;
            }
        }

        return flag;
    }

    static Entity getFirstOtherPlayer() {
        // Slot 2 is skipped because getSecondPlayer reads it. The result may still be null if the
        // first filled slot has no target.
        for (int j = 0; j < World.playerSlots.length; j++) {
            if (World.playerSlots[j] != null && j != 2) {
                return World.playerSlots[j].currentTarget;
            }
        }

        return null;
    }

    static Entity getSecondPlayer() {
        return World.playerSlots[2] == null ? null : World.playerSlots[2].currentTarget;
    }

    private static void drawDistanceLabels() {
        int j = 0;
        int k = 0;
        int dist2 = 0;
        // The loop stops at the first missing sprite, so later orders are never drawn.
        for (int i = 0; i < World.orderCount && World.iconSprites[i] != null; i++) {
            if (World.orderBlocked[i]) {
                World.iconSprites[i].advance(1);
                World.iconSprites[i].update();
                // The sprite still animates, but its label is hidden while slot 0 has attribute 1
                // set to 1 or any unit is active.
                if (World.playerSlots[0] != null && World.playerSlots[0].attributes[1] == 1 || hasActiveUnit()) {
                    continue;
                }
                Route icon = World.iconSprites[i];
                int x = World.iconX[i];
                int y = World.iconY[i];
                j = World.orderTargetX[i];
                k = World.orderTargetY[i];
                int l = World.orderIcons[i];
                // The halved distance is in 8-bit fixed point. After the shift, dist2 counts
                // tenths of a metre. For example, 123 is shown as "12.3 m".
                int dist = World.approxDistance(j - World.engine.posX, k - World.engine.posY) / 2;
                dist2 = dist >> 8;
                if (icon != null) {
                    Animation2 zone = icon.sprite;
                    int j2 = zone.getAnimFrame(icon.posX, icon.posY);
                    int frameWidthBelow = zone.getFrameWidth(j2) + 4;
                    int frameHeightBelow = zone.getFrameHeight(j2) + 4;
                    World.fonts[0].setAlignment(0);
                    String s;
                    // Anything past 500 tenths (50.0 m) shows string 190 instead of a number.
                    if (dist2 > 500) {
                        s = World.getString(190);
                    } else {
                        s = World.formatScore(dist2 / 10) + "." + World.formatScore(dist2 % 10) + " m";
                    }
                    World.fonts[0].updateStringSize(s, null);
                    int w = Animation2.getTextWidth() + 2;
                    int clampedX = 0;
                    // Bits in the order's icon value pick the side: 4 is right, 8 is left, 0x10 is
                    // below and anything else is above. Below and above keep the text centre
                    // within [w/2, 240 - w/2].
                    if ((l & 4) != 0) {
                        World.fonts[0].drawString(GLLib.graphics, s, (x + frameHeightBelow), y, l);
                    } else if ((l & 8) != 0) {
                        World.fonts[0].drawString(GLLib.graphics, s, (x - frameHeightBelow), y, l);
                    } else if ((l & 0x10) != 0) {
                        clampedX = Math.min(Math.max(x, w / 2), 240 - w / 2);
                        World.fonts[0].drawString(GLLib.graphics, s, (clampedX < w / 2) ? 240 - w / 2 : (clampedX > 240 - w / 2) ? w / 2 : clampedX, y + frameWidthBelow, l);
                    } else {
                        clampedX = Math.min(Math.max(x, w / 2), 240 - w / 2);
                        World.fonts[0].drawString(GLLib.graphics, s, clampedX, y - frameWidthBelow, l);
                    }
                }
            }
        }
    }

    private static void drawHudBars() {
        // This scales the timer by 80/100. The two tiles always add up to 205. For example, a
        // timer of 50 gives 40, so the tiles get 165 and 40.
        int i = World.reloadTimer * 80 / 100;
        World.setTile(18, 8, 1, 205 - i);
        World.setTile(18, 8, 3, i);
        World.setTile(18, 11, 3, 8 - World.hudOffset);
        World.activeTimer.update();
    }

    private static boolean isSteadyAim() {
        boolean aflag = false;
        for (int i = 0; i < World.pathPoints.length - 1; i += 2) {
            // The addition binds before the shift, so each stored point is offset by (180, 140)
            // and then moved into 8-bit fixed point. Points are read as (x, y) pairs, so an odd
            // trailing value is ignored and an empty array gives false.
            if (!World.activeTimer.isWithinRange((World.pathPoints[i]) + 180 << 8, (World.pathPoints[i + 1]) + 140 << 8, 1)) {
                continue;
            }
            aflag = true;
            break;
        }

        return aflag;
    }

    private static boolean isNotGameModeOne() {
        return World.gameMode != 1;
    }

    static void resetCombo() {
        World.comboLevel = 0;
        EnemyUnit.comboCount = 0;
        SpawnManager.activeSpawnCount = 0;
        // Clearing the counts before destroying type 20 leaves nothing counted for the removed
        // spawns. Flag 8 on the key entity is also set by decayCombo.
        SpawnManager.destroyByType(20);
        if (World.keyEntityA != null) {
            World.keyEntityA.setFlags(8);
        }
    }

    static void decayCombo() {
        if (World.comboLevel > 0) {
            World.comboLevel--;
            // comboHistory is indexed by the new level (0..4), so it needs at least 5 entries. At
            // level 0, resetCombo below sets the count back to 0 anyway.
            EnemyUnit.comboCount = World.comboHistory[World.comboLevel] - 1;
            // Level 1 restores the saved value, matching what advanceCombo does at level 1.
            if (World.comboLevel <= 1 && World.comboLevel > 0) {
                World.currentValue = World.savedValue;
            }
            if (World.comboLevel == 0) {
                resetCombo();
            }
            if (World.keyEntityA != null) {
                World.keyEntityA.setFlags(8);
            }
        }
    }

    static void advanceCombo() {
        // Combo bands: count 1 is level 1, 2-3 is level 2, 4-6 is level 3, 7-9 is level 4 and
        // 10-12 is level 5. A call at count 12 raises it to 13 and leaves level 5. After that,
        // calls do nothing.
        if (EnemyUnit.comboCount <= 12 && World.running) {
            // pendingFlag fires the state change only on the first step of a combo run.
            if (World.pendingFlag) {
                World.pendingFlag = false;
                World.setGameState(1, 189, 0);
            }
            EnemyUnit.comboCount++;
            if (EnemyUnit.comboCount == 1) {
                World.comboLevel = 1;
            } else if (EnemyUnit.comboCount > 1 && EnemyUnit.comboCount <= 3) {
                World.comboLevel = 2;
            } else if (EnemyUnit.comboCount > 3 && EnemyUnit.comboCount <= 6) {
                World.comboLevel = 3;
            } else if (EnemyUnit.comboCount > 6 && EnemyUnit.comboCount <= 9) {
                World.comboLevel = 4;
            } else if (EnemyUnit.comboCount > 9 && EnemyUnit.comboCount <= 12) {
                World.comboLevel = 5;
            }
            if (World.comboLevel <= 1) {
                World.currentValue = World.savedValue;
            }
        }
    }

    private static void loadLevelData() {
        World.setCurrentTitle("/40");
        for (int i = 0; i < 8; i++) {
            byte abyte0[] = GLLib.loadEntryBytes(i);
            int j = 0;
            int k = 0;
            int l = 0;
            // count the records: each is an 8-byte header followed by a body whose size depends on its tag
            do {
                if (k >= abyte0.length) {
                    break;
                }
                l++;
                int j1 = abyte0[k] & 0xff;
                switch (j1) {
                    case 208: // '\320'
                        k += 9;
                        break;

                    case 201: // 'É'
                        k += 17;
                        break;

                    case 202: // 'Ê'
                        k += 18;
                        break;

                    case 203: // 'Ë'
                        k += 22;
                        break;

                    case 204: // 'Ì'
                        k += 23;
                        break;

                    case 205: // 'Í'
                        k += 26;
                        break;

                    case 206: // 'Î'
                        k += 20;
                        break;

                    case 207: // 'Ï'
                        k += 21;
                        break;

                    default:
                        k += 8;
                        break;
                }
            } while (true);
            World.levelDataB[i] = new short[l][];
            World.levelDataA[i] = new short[l][];
            for (int k1 = 0; k1 < l; k1++) {
                int l1 = abyte0[j] & 0xff;
                // Each record array holds mapItemToSlot(tag) + 5 shorts. The body fields start at
                // index 5, after what readRecord fills.
                int i2 = World.mapItemToSlot(l1) + 5;
                World.levelDataB[i][k1] = new short[i2];
                switch (l1) {
                    case 208: // '\320'
                        short aword0[] = World.levelDataB[i][k1];
                        j = World.readRecord(abyte0, j, aword0);
                        aword0[5] = (short) (abyte0[j++] & 0xff);
                        break;

                    case 201: // 'É'
                        short aword1[] = World.levelDataB[i][k1];
                        j = World.readRecord(abyte0, j, aword1);
                        aword1[5] = GLLib.readLittleShort(abyte0, j);
                        j += 2;
                        aword1[6] = GLLib.readLittleShort(abyte0, j);
                        j += 2;
                        aword1[7] = (short) (abyte0[j++] & 0xff);
                        aword1[8] = (short) (abyte0[j++] & 0xff);
                        aword1[9] = (short) (abyte0[j++] & 0xff);
                        aword1[10] = (short) (abyte0[j++] & 0xff);
                        aword1[11] = (short) (abyte0[j++] & 0xff);
                        break;

                    case 202: // 'Ê'
                        short aword2[] = World.levelDataB[i][k1];
                        j = World.readRecord(abyte0, j, aword2);
                        aword2[5] = GLLib.readLittleShort(abyte0, j);
                        j += 2;
                        aword2[6] = GLLib.readLittleShort(abyte0, j);
                        j += 2;
                        aword2[7] = (short) (abyte0[j++] & 0xff);
                        aword2[8] = (short) (abyte0[j++] & 0xff);
                        aword2[9] = (short) (abyte0[j++] & 0xff);
                        aword2[10] = (short) (abyte0[j++] & 0xff);
                        aword2[11] = (short) (abyte0[j++] & 0xff);
                        aword2[12] = (short) (abyte0[j++] & 0xff);
                        break;

                    case 203: // 'Ë'
                        short aword3[] = World.levelDataB[i][k1];
                        j = World.readRecord(abyte0, j, aword3);
                        aword3[5] = GLLib.readLittleShort(abyte0, j);
                        j += 2;
                        aword3[6] = GLLib.readLittleShort(abyte0, j);
                        j += 2;
                        aword3[7] = (short) (abyte0[j++] & 0xff);
                        aword3[8] = (short) (abyte0[j++] & 0xff);
                        aword3[9] = (short) (abyte0[j++] & 0xff);
                        aword3[10] = (short) (abyte0[j++] & 0xff);
                        aword3[11] = (short) (abyte0[j++] & 0xff);
                        aword3[12] = (short) (abyte0[j++] & 0xff);
                        aword3[13] = (short) (abyte0[j++] & 0xff);
                        aword3[14] = (short) (abyte0[j++] & 0xff);
                        aword3[15] = (short) (abyte0[j++] & 0xff);
                        aword3[16] = (short) (abyte0[j++] & 0xff);
                        break;

                    case 204: // 'Ì'
                        short aword4[] = World.levelDataB[i][k1];
                        j = World.readRecord(abyte0, j, aword4);
                        aword4[5] = GLLib.readLittleShort(abyte0, j);
                        j += 2;
                        aword4[6] = GLLib.readLittleShort(abyte0, j);
                        j += 2;
                        aword4[7] = (short) (abyte0[j++] & 0xff);
                        aword4[8] = (short) (abyte0[j++] & 0xff);
                        aword4[9] = (short) (abyte0[j++] & 0xff);
                        aword4[10] = (short) (abyte0[j++] & 0xff);
                        aword4[11] = (short) (abyte0[j++] & 0xff);
                        aword4[12] = GLLib.readLittleShort(abyte0, j);
                        j += 2;
                        aword4[13] = GLLib.readLittleShort(abyte0, j);
                        j += 2;
                        aword4[14] = GLLib.readLittleShort(abyte0, j);
                        j += 2;
                        break;

                    case 205: // 'Í'
                        short aword5[] = World.levelDataB[i][k1];
                        j = World.readRecord(abyte0, j, aword5);
                        aword5[5] = (short) (abyte0[j++] & 0xff);
                        aword5[6] = (short) (abyte0[j++] & 0xff);
                        aword5[7] = (short) (abyte0[j++] & 0xff);
                        aword5[8] = (short) (abyte0[j++] & 0xff);
                        aword5[9] = (short) (abyte0[j++] & 0xff);
                        aword5[10] = (short) (abyte0[j++] & 0xff);
                        aword5[11] = (short) (abyte0[j++] & 0xff);
                        aword5[12] = (short) (abyte0[j++] & 0xff);
                        aword5[13] = GLLib.readLittleShort(abyte0, j);
                        j += 2;
                        aword5[14] = GLLib.readLittleShort(abyte0, j);
                        j += 2;
                        aword5[15] = GLLib.readLittleShort(abyte0, j);
                        j += 2;
                        aword5[16] = GLLib.readLittleShort(abyte0, j);
                        j += 2;
                        aword5[17] = GLLib.readLittleShort(abyte0, j);
                        j += 2;
                        break;

                    case 206: // 'Î'
                        short aword6[] = World.levelDataB[i][k1];
                        j = World.readRecord(abyte0, j, aword6);
                        aword6[5] = (short) (abyte0[j++] & 0xff);
                        aword6[6] = GLLib.readLittleShort(abyte0, j);
                        j += 2;
                        aword6[7] = GLLib.readLittleShort(abyte0, j);
                        j += 2;
                        aword6[8] = (short) (abyte0[j++] & 0xff);
                        aword6[9] = (short) (abyte0[j++] & 0xff);
                        aword6[10] = (short) (abyte0[j++] & 0xff);
                        aword6[11] = (short) (abyte0[j++] & 0xff);
                        aword6[12] = (short) (abyte0[j++] & 0xff);
                        aword6[13] = (short) (abyte0[j++] & 0xff);
                        aword6[14] = (short) (abyte0[j++] & 0xff);
                        break;

                    case 207: // 'Ï'
                        short aword7[] = World.levelDataB[i][k1];
                        j = World.readRecord(abyte0, j, aword7);
                        // Unlike the other tags, these bytes are not masked, so they keep their
                        // sign (-128..127 instead of 0..255).
                        aword7[5] = (short) abyte0[j++];
                        aword7[6] = (short) abyte0[j++];
                        aword7[7] = (short) abyte0[j++];
                        aword7[8] = (short) abyte0[j++];
                        aword7[9] = (short) abyte0[j++];
                        aword7[10] = (short) abyte0[j++];
                        aword7[11] = (short) abyte0[j++];
                        aword7[12] = (short) abyte0[j++];
                        aword7[13] = (short) abyte0[j++];
                        aword7[14] = (short) abyte0[j++];
                        aword7[15] = (short) abyte0[j++];
                        aword7[16] = (short) abyte0[j++];
                        aword7[17] = (short) abyte0[j++];
                        break;

                    default:
                        // Any other tag is its 8-byte header alone, as the count above steps it.
                        j = World.readRecord(abyte0, j, World.levelDataB[i][k1]);
                        break;
                }
            }

            // levelDataA gets its own arrays holding the same values, so a write to one table does
            // not show in the other.
            for (int j2 = World.levelDataB[i].length - 1; j2 >= 0; j2--) {
                int k2 = World.mapItemToSlot(World.levelDataB[i][j2][0]) + 5;
                World.levelDataA[i][j2] = new short[k2];
                for (int k3 = k2 - 1; k3 >= 0; k3--) {
                    World.levelDataA[i][j2][k3] = World.levelDataB[i][j2][k3];
                }
            }
        }

        GLLib.closeChunk();
    }

    private static void loadSpriteSets() {
        World.setCurrentTitle("/17");
        for (int i = 0; i < 7; i++) {
            // Indices 3 and 4 stay unloaded. Only index 1 is replaced from set "/18" when the
            // language is not 0.
            if (i != 3 && i != 4) {
                World.fontCache[i] = World.loadImage(i);
            }
        }

        GLLib.closeChunk();
        if (World.languageIndex != 0) {
            World.setCurrentTitle("/18");
            World.fontCache[1] = World.loadImage(World.frameIndex(World.languageIndex, 0));
            GLLib.closeChunk();
        }
    }

    private static void resetSlots() {
        // Both slot arrays must hold at least 20 entries.
        for (int j = 0; j < 20; j++) {
            World.slotScores[j] = 0;
            World.slotActive[j] = true;
        }
    }

    private static void resetCounters() {
        World.counterA = 0;
        World.counterB = 0;
    }

    private static void updateScrolling() {
        int previousOffset = World.scrollOffset2;
        short word4 = 1;
        if (World.hoverIndex < 0) {
            // highest key index that is currently down, or -1
            int i = GLLib.keyCount;
            // Scans down from the top key index and stops at the first key whose state is
            // negative. If none is, i ends at -1.
            while (--i >= 0) {
                if (GLLib.keyStatesCurrent[i] < 0) {
                    break;
                }
            }
            // Keys 1 or 8 move the selection up and keys 2 or 14 move it down, both wrapping
            // around. At least one item must lack bit 0x4000, or the skip loops never finish.
            if (i == word4 || i == 8) {
                World.playSound(1, 32, false);
                do {
                    World.selectedIndex--;
                    if (World.selectedIndex < World.scrollOffset2) {
                        World.scrollOffset2--;
                    }
                    if (World.selectedIndex < 0) {
                        World.selectedIndex = World.itemCount2 - 1;
                        // Wrapping to the last item shows the final page. For example, 10 items
                        // with 4 visible gives an offset of 6.
                        World.scrollOffset2 = Math.max(0, World.itemCount2 - World.visibleCount);
                    }
                } while ((World.itemFlags[World.selectedIndex] & 0x4000) == 16384);
                World.bonusActive = true;
            }
            if (i == 2 || i == 14) {
                World.playSound(1, 32, false);
                do {
                    World.selectedIndex++;
                    if (World.selectedIndex > (World.scrollOffset2 + World.visibleCount) - 1) {
                        World.scrollOffset2++;
                    }
                    if (World.selectedIndex == World.itemCount2) {
                        World.selectedIndex = 0;
                        World.scrollOffset2 = 0;
                    }
                } while ((World.itemFlags[World.selectedIndex] & 0x4000) == 16384);
                World.bonusActive = true;
            }
        }
        short aword0[] = World.itemFlags;
        int j1 = World.itemCount2;
        int k1 = 0;
        int l1 = World.visibleCount;
        int i2 = 0;
        int j2 = World.scrollOffset2;
        for (int k2 = 0; k2 < Math.min(j1, l1); k2++) {
            // spriteObjects is laid out in blocks of itemCount2 entries. Block 0 holds normal
            // items, block 1 the entry equal to the scroll offset and block 2 items with bit
            // 0x4000. drawTrack also uses blocks 3-5.
            int l2 = (k2 + i2) % j1;
            int i3 = 0;
            if (j2 == l2) {
                i3 = l2 + j1;
            } else if ((aword0[l2] & 0x4000) == 16384) {
                i3 = (j1 << 1) + l2;
            } else {
                i3 = l2 + k1;
            }
            if (World.spriteObjects[i3] != null) {
                // Sprites are rebuilt only for the old and new offset entries, and only when the
                // offset changed this frame.
                if (previousOffset != j2 && (l2 == previousOffset || l2 == j2)) {
                    World.createSpriteObject(i3, World.layoutA[i3]);
                }
                World.spriteObjects[i3].advance(GLLib.frameDelta);
            }
        }

        if (GLLib.isKeyPressed(11) || GLLib.isKeyPressed(18) || GLLib.isKeyPressed(5)) {
            World.clearInput();
            // On screen 7, confirm is withheld for item 10, and for item 11 while flagB is false.
            if (World.currentScreen != 7 || World.itemFlags[World.selectedIndex] != 10 && (World.itemFlags[World.selectedIndex] != 11 || World.flagB)) {
                World.playSound(1, 33, false);
            }
        }
    }

    private static void drawTrack() {
        short aword0[] = World.itemFlags;
        int i = World.levelRow;
        int j = World.levelCol;
        int k = World.selectedIndex;
        int l = World.itemCount2;
        int i1 = 0;
        int j1 = World.scrollOffset2;
        int k1 = World.visibleCount;
        short word3 = World.levelDataA[i][j][9];
        short word4 = World.levelDataA[i][j][10];
        for (int l1 = 0; l1 < Math.min(l, k1); l1++) {
            int i2 = (j1 + l1) % l;
            // Rows move up by one row height (fields 9 + 10) per scrolled item. For example, 20 +
            // 4 at offset 2 gives -48.
            int j2 = -((word3 + word4) * j1);
            int k2 = 0;
            int l2 = 0;
            if (k == i2) {
                k2 = i2 + l;
                l2 = (l << 2) + i2;
            } else if ((aword0[i2] & 0x4000) == 16384) {
                k2 = i2 + (l << 1);
                l2 = i2 + l * 5;
            } else {
                k2 = i2 + i1;
                l2 = i2 + l * 3;
            }
            if (k == i2) {
                World.drawSpriteFrame(World.layoutA[k2], 0, j2);
            }
            if (World.hoverIndex != i2) {
                // The top four bits are flags (0x4000 marks a skipped item), so clearing them
                // leaves the string id.
                int i3 = ~0xf000 & aword0[i2];
                String s = World.getString(i3).toUpperCase();
                // Items 10 and 11 get string 12 or 13 appended, depending on flagA or flagB.
                if (i3 == 10) {
                    if (World.flagA) {
                        s = s + ": " + World.getString(12);
                    } else {
                        s = s + ": " + World.getString(13);
                    }
                }
                if (i3 == 11) {
                    if (World.flagB) {
                        s = s + ": " + World.getString(12);
                    } else {
                        s = s + ": " + World.getString(13);
                    }
                }
                World.drawInfoBox(s, World.layoutA[l2], 0, j2, -1);
            }
        }

        // Arrows appear only when the list is longer than the visible count. They are centred at x
        // 120 and placed 10 px above the top and 10 px below the bottom of the box (fields 3 and
        // 7).
        if (l > k1) {
            leftButton.setAnim(1, -1);
            leftButton.setPosition(120, World.levelDataA[i][j][3] - 10);
            leftButton.advance(1);
            leftButton.update();
            rightButton.setPosition(120, (World.levelDataA[i][j][3] + World.levelDataA[i][j][7]) + 10);
            rightButton.setAnim(3, -1);
            rightButton.advance(1);
            rightButton.update();
        }
    }
    /**
     * Static cinematic state. cinematicCount selects the running cinematic in the per-cinematic tables
     * and is -1 when none runs. For each cinematic and track, trackDataArr holds a row whose [0] is the
     * motion opcode and [4] the step where motion stops. animFrames holds the key frame steps,
     * trackCmdPosArr the command offsets per key frame, and entityGrid the track's entity.
     */

    static Unit playerEntity;
    static boolean levelFlagB;
    static int trackedSteps;
    static boolean trackingLocked;
    static Unit entityHeadC;
    private static Unit entityHeadD;
    private static Unit entityHeadE;
    public static Vector pendingSounds;
    static boolean useDevKeys;
    static int sequenceStep;
    static int[] dialogArgs;
    static int stage;
    public static int offsetX;
    public static int bobPhase;
    static int dialogFlag;
    static int endSequenceState;
    static boolean specialFlag;
    static int focusMode;
    static int focusDuration;
    static int lastSpawnTime;
    static int unlockArg;
    static boolean cycleFlag;
    static int electricMeter;
    static int rightX;
    static int rightY;
    static boolean levelFlagC;
    static int savedGold;
    static int labelY;
    static boolean endRequested;
    static int currentLane;
    static int pendingKey;
    static boolean pendingConfirmed;
    static int pendingResult;
    static int pendingItemId;
    static EnemyUnit trackedEnemy;

    /**
     * Runs one step of the current cinematic. For each track it executes the commands of the key
     * frame at sequenceStep if there is one, and otherwise applies that track's pending motion. It
     * then advances the step and finishes the cinematic once it is over.
     */
    private static void runSequenceStep() {
        for (int track = 0; track < trackDataArr[cinematicCount].length; ++track) {
            short opCode = trackDataArr[cinematicCount][track][0];
            short[] keyFrames = animFrames[cinematicCount][track];
            int keyFrame = keyFrames.length - 1;
            int left = 0;
            int right = keyFrame;
            // binary search for the key frame on the current step, -1 if there is none
            while (true) {
                if (left <= right) {
                    short currentFrame = keyFrames[keyFrame];
                    // Each track's key frames must be sorted by ascending step. left and right
                    // move onto the probe itself, not past it, so the search ends when the
                    // midpoint stops changing. For frames {0,5,10} and step 7 the probe goes 2,
                    // then 1, stays at 1, and the result is -1.
                    if (currentFrame > sequenceStep) {
                        right = keyFrame;
                    } else {
                        if (currentFrame >= sequenceStep) break;
                        left = keyFrame;
                    }
                    int midIndex = (left + right) / 2;
                    if (keyFrame != midIndex) {
                        keyFrame = midIndex;
                        continue;
                    }
                }
                keyFrame = -1;
                break;
            }
            if (keyFrame >= 0) {
                new StringBuffer("Cinematic_RunKeyFrame: track = ").append(track).append(", keyFrame = ").append(keyFrame);
                int[] stepCommands = trackCmdPosArr[cinematicCount][track][keyFrame];
                for (int i = 0; i < stepCommands.length; ++i) {
                    // Each entry in stepCommands is an offset into the reader's buffer, pointing
                    // at the command byte. The cursor is reset for every command, so each case
                    // must read its operands in their encoded order.
                    animReader.cursor = stepCommands[i];
                    int command = animReader.read();
                    new StringBuffer("Cinematic_ExecCommand: ").append((String)null);
                    switch (command) {
                        case 11: {
                            // Positions are kept in fixed point with 8 fractional bits, so an
                            // operand of 100 becomes 25600. Command 12 is the same move with both
                            // coordinates offset by 120, and it leaves mode unchanged.
                            cameraX = (animReader.readShort() << 8);
                            cameraY = (animReader.readShort() << 8);
                            mode = 3;
                            break;
                        }
                        case 12: {
                            // Subtraction binds tighter than shift, so this is (v - 120) << 8. An
                            // operand of 200 gives 80 << 8 = 20480.
                            cameraX = (animReader.readShort() - 120 << 8);
                            cameraY = (animReader.readShort() - 120 << 8);
                            break;
                        }
                        case 13: {
                            Entity anEntity = entityGrid[cinematicCount][animReader.read()];
                            if (anEntity instanceof Unit) {
                                setCameraTarget((Unit)anEntity, false, 0);
                                setRenderMode(6);
                            }
                            animReader.skip(4);
                            break;
                        }
                        case 21: {
                            if (trackedEnemy != null && !trackingLocked && trackedEnemy == entityGrid[cinematicCount][track]) {
                                World.trackedSteps += 1;
                                entityGrid[cinematicCount][track].setPosition((animReader.readShort() << 8) + offsetX + trackedSteps * 0, (animReader.readShort() << 8) + bobPhase + trackedSteps * 0);
                                break;
                            }
                            // offsetX and bobPhase shift every entity positioned by the cinematic;
                            // finishSequence zeroes both.
                            entityGrid[cinematicCount][track].setPosition((animReader.readShort() << 8) + offsetX, (animReader.readShort() << 8) + bobPhase);
                            break;
                        }
                        case 22: {
                            Entity aniEntity = entityGrid[cinematicCount][track];
                            short animFrame = animReader.readShort();
                            if (aniEntity instanceof Actor) {
                                Actor actor = (Actor)aniEntity;
                                actor.applyFrame(animFrame, -1, false);
                                actor.onCreated();
                            }
                            break;
                        }
                        case 23: {
                            int flags = animReader.readInt();
                            if (entityGrid[cinematicCount][track] instanceof Unit) {
                                Unit anEntity = (Unit)entityGrid[cinematicCount][track];
                                // Operand bit 23 applies effect 8, bit 0 sets entity flag 1, and
                                // bit 4 sets flag 2. When bit 0 or bit 4 is set, the unit's
                                // occupant must be non-null, because its slotId is read to refresh
                                // the slot. Command 24 mirrors this and clears instead of setting.
                                if ((flags & 8388608) != 0) {
                                    applyEffect(anEntity, 8, true);
                                }
                                if ((flags & 1) != 0) {
                                    anEntity.setFlags(1);
                                    anEntity.refreshSlot(anEntity.occupant.slotId);
                                }
                                if ((flags & 16) != 0) {
                                    anEntity.setFlags(2);
                                    anEntity.refreshSlot(anEntity.occupant.slotId);
                                }
                            }
                            break;
                        }
                        case 24: {
                            int flags = animReader.readInt();
                            if (entityGrid[cinematicCount][track] instanceof Unit) {
                                Unit anEntity = (Unit)entityGrid[cinematicCount][track];
                                if ((flags & 8388608) != 0) {
                                    applyEffect(anEntity, 8, false);
                                }
                                if ((flags & 1) != 0) {
                                    anEntity.clearFlags(1);
                                    anEntity.refreshSlot(anEntity.occupant.slotId);
                                }
                                if ((flags & 16) != 0) {
                                    anEntity.clearFlags(2);
                                    anEntity.refreshSlot(anEntity.occupant.slotId);
                                }
                            }
                            break;
                        }
                        case 31: {
                            animReader.skip(4);
                            break;
                        }
                        case 32: {
                            animReader.skip(2);
                            break;
                        }
                        case 102: {
                            short taskId = animReader.readShort();
                            menuActive = animReader.readShort();
                            dialogFlag = animReader.read();
                            // A dialogFlag of 0 is stored as menuActive -1.
                            if (dialogFlag == 0) {
                                menuActive = -1;
                            }
                            setGameState(1, taskId, 0);
                            new StringBuffer("[PAUSE_DIALOG] ").append(taskId);
                            // playTrack calls are skipped while sequenceStarted is set.
                            if (sequenceStarted) break;
                            if (currentAnim >= 7 && currentAnim <= 10) {
                                playMusic(currentAnim, false);
                                break;
                            }
                            if (animFrames[cinematicCount][0].length <= 1) break;
                            // tickCount % 2 + 7 picks 7 or 8 by tick parity, so tick 13 gives 8,
                            // for a non-negative tick count. This runs only when currentAnim is
                            // outside 7..10 and track 0 of the cinematic has more than one key
                            // frame.
                            playMusic(GLLib.tickCount % 2 + 7, false);
                            break;
                        }
                        case 111: {
                            short index = animReader.readShort();
                            int value = animReader.read();
                            Entity anEntity = getEntryByIndex(index);
                            if (anEntity instanceof EnemyUnit && anEntity.type == 9) {
                                anEntity.attributes[11] = (short)value;
                            }
                            break;
                        }
                        case 109: {
                            String message = getString(animReader.readShort());
                            setImageMode(1, 1);
                            currentLabel = message;
                            activeIndex = 1;
                            World.fonts[activeIndex].updateStringSize(message, null);
                            // The label starts 240 below Zone.baseY. fonts has two entries and
                            // index 1 is used here.
                            labelY = Animation2.baseY + 240;
                            scrollState = 12;
                            break;
                        }
                        case 112: {
                            short index = animReader.readShort();
                            int actionType = animReader.read();
                            int param1 = animReader.read();
                            int param2 = animReader.read();
                            Entity target = getEntryByIndex(index);
                            beginAction(target, actionType, param1, param2);
                            break;
                        }
                        case 105: {
                            int behavior = animReader.read();
                            short duration = animReader.readShort();
                            Mission.startTimer(behavior, duration);
                            break;
                        }
                        case 34: {
                            short param = animReader.readShort();
                            animReader.readShort();
                            touchEntry(param);
                            break;
                        }
                        case 35: {
                            short param = animReader.readShort();
                            animReader.readShort();
                            animReader.readShort();
                            touchEntry(param);
                            break;
                        }
                        case 36: {
                            short param = animReader.readShort();
                            animReader.readShort();
                            animReader.readShort();
                            animReader.readShort();
                            touchEntry(param);
                            break;
                        }
                        case 37: {
                            setOption(animReader.readShort(), 0);
                            break;
                        }
                        case 38: {
                            // Java evaluates arguments left to right, so the first short is the
                            // index and the second the value, as encoded. The reads inside the
                            // setPosition and scheduleMove calls rely on the same order.
                            setOption(animReader.readShort(), animReader.readShort());
                            break;
                        }
                        case 39: {
                            short index = animReader.readShort();
                            short value = animReader.readShort();
                            animReader.readShort();
                            setOption(index, value);
                            break;
                        }
                        case 41: {
                            animReader.skip(4);
                            break;
                        }
                        case 42: {
                            animReader.skip(2);
                            break;
                        }
                        case 43: {
                            animReader.skip(4);
                            break;
                        }
                        case 44: {
                            animReader.skip(4);
                            break;
                        }
                        case 104: {
                            short missionId = animReader.readShort();
                            animReader.read();
                            unlockItem(missionId);
                            break;
                        }
                        case 106: {
                            short speed = animReader.readShort();
                            int maxDist = animReader.read();
                            applyLayer(speed, 8, maxDist == 1);
                            break;
                        }
                        case 130: {
                            focusMode = animReader.read();
                            pendingFocusId = animReader.read();
                            focusDuration = animReader.readShort();
                            GameScene.paused = true;
                            break;
                        }
                        case 107: {
                            short speed = animReader.readShort();
                            int maxDist = animReader.read();
                            applyLayer(speed, 8192, maxDist == 1);
                            break;
                        }
                        case 108: {
                            // A new two-element array is made for each command. The first and
                            // third operands go to setGameState; the second and fourth are kept
                            // here.
                            dialogArgs = null;
                            dialogArgs = new int[2];
                            int type = animReader.readShort();
                            dialogArgs[0] = animReader.readShort();
                            int subtype = animReader.readShort();
                            dialogArgs[1] = animReader.readShort();
                            setGameState(8, type, subtype);
                            break;
                        }
                        case 110: {
                            short menuId = animReader.readShort();
                            showMenuScreen(menuId, true);
                            break;
                        }
                        case 120: {
                            int index = animReader.read();
                            animReader.readShort();
                            animReader.readShort();
                            triggerEvent(index);
                            break;
                        }
                        case 121: {
                            boolean success = animReader.read() == 1;
                            endSequenceDone = success;
                            endSequenceState = animReader.readShort();
                            // Operand 0 stays 0, 1 is stored as -1, and any other value is kept as
                            // read.
                            switch (endSequenceState) {
                                case 0: {
                                    endSequenceState = 0;
                                    break;
                                }
                                case 1: {
                                    endSequenceState = -1;
                                }
                            }
                            break;
                        }
                        case 101: {
                            int subtype = animReader.read();
                            int duration = animReader.readShort();
                            int state = animReader.readShort();
                            setGameState(subtype, duration, state);
                            break;
                        }
                        case 103: {
                            lastSpawnTime = animReader.readShort();
                            // The byte cast turns an operand of 255 into -1, the "no focus" value
                            // that finishSequence tests and command 151 sets.
                            focusId = (byte)animReader.read();
                            break;
                        }
                        case 135: {
                            pendingKey = animReader.readShort();
                            pendingItemId = animReader.readShort();
                            animReader.read();
                            pendingConfirmed = false;
                            break;
                        }
                        case 136: {
                            pendingResult = animReader.readShort();
                            animReader.readShort();
                            Mission mission = Mission.getTaskById(pendingItemId);
                            pendingKey = -1;
                            if (pendingConfirmed) {
                                // resetSequence runs before enterScreen, so the new screen starts
                                // with no cinematic active. A confirmed choice sends 1007 to the
                                // mission and a declined one sends 1009. A null mission only skips
                                // that command.
                                resetSequence();
                                if (pendingResult != 0) {
                                    enterScreen(pendingResult);
                                }
                                if (mission != null) {
                                    mission.sendCommand(1007);
                                }
                            } else {
                                resetSequence();
                                if (mission != null) {
                                    mission.sendCommand(1009);
                                }
                            }
                            // Only command 135 clears this flag, so a second 136 with no 135 in
                            // between takes the confirmed branch.
                            pendingConfirmed = true;
                            break;
                        }
                        case 137: {
                            animReader.read();
                            animReader.read();
                            releaseHeldSprites();
                            engine.sendCommand(1002);
                            break;
                        }
                        case 201: {
                            EnemyUnit.scheduleMove(entityGrid[cinematicCount][track], animReader.readShort(), animReader.read(), animReader.readShort());
                            break;
                        }
                        case 202: {
                            if (!(entityGrid[cinematicCount][track] instanceof Unit)) break;
                            ((Unit)entityGrid[cinematicCount][track]).setBehavior(animReader.readShort());
                            break;
                        }
                        case 200: {
                            Object aniEntity = entityGrid[cinematicCount][track];
                            int value = animReader.read();
                            if (aniEntity instanceof EnemyUnit) {
                                ((EnemyUnit)aniEntity).setMode(value, true);
                            }
                            break;
                        }
                        case 203: {
                            if (!(entityGrid[cinematicCount][track] instanceof Unit)) break;
                            ((Unit)entityGrid[cinematicCount][track]).setStance(animReader.read());
                            break;
                        }
                        case 204: {
                            Object aniEntity = entityGrid[cinematicCount][track];
                            short index = animReader.readShort();
                            if (aniEntity instanceof EnemyUnit) {
                                // The cast throws if the entry exists but is not a Unit. Only a
                                // type 5 unit is attached.
                                Unit anEntity = (Unit)getEntryByIndex(index);
                                if (anEntity != null && anEntity.type == 5) {
                                    ((EnemyUnit)aniEntity).attachUnit(anEntity);
                                }
                            }
                            break;
                        }
                        case 205: {
                            Object aniEntity = entityGrid[cinematicCount][track];
                            short value = animReader.readShort();
                            if (aniEntity instanceof Unit) {
                                ((Unit)aniEntity).rankValue = value;
                            }
                            break;
                        }
                        case 206: {
                            byte index = (byte)animReader.read();
                            Object aniEntity = entityGrid[cinematicCount][track];
                            if (aniEntity instanceof EnemyUnit) {
                                ((EnemyUnit)aniEntity).setGroup(index);
                            }
                            break;
                        }
                        case 207: {
                            Entity aniEntity = entityGrid[cinematicCount][track];
                            short missionId = animReader.readShort();
                            if (aniEntity instanceof Unit) {
                                Mission mission = Mission.getTaskById(missionId);
                                if (Mission.isActive(mission)) {
                                    mission.addToTaskList(pendingSounds, aniEntity);
                                }
                            }
                            break;
                        }
                        case 208: {
                            setEnabled(entityGrid[cinematicCount][track], animReader.read());
                            break;
                        }
                        case 210: {
                            short index = animReader.readShort();
                            animReader.read();
                            trackingLocked = true;
                            getEntryByIndex(index);
                            // The cast throws if the track's entity is not an EnemyUnit. A null
                            // entry leaves trackedEnemy unchanged, although trackingLocked is
                            // already set.
                            EnemyUnit enemy = (EnemyUnit)entityGrid[cinematicCount][track];
                            if (enemy == null) break;
                            trackedEnemy = enemy;
                            break;
                        }
                        case 209: {
                            int index = animReader.read();
                            if (index >= 0) {
                                // Java uses only the low 5 bits of an int shift count, so an index
                                // of 33 gives 1 << 1 = 2, the same as index 1.
                                applyEffect(entityGrid[cinematicCount][track], 1 << index, animReader.read() == 1);
                            }
                            break;
                        }
                        case 211: {
                            Entity aniEntity = entityGrid[cinematicCount][track];
                            short value = animReader.readShort();
                            if (aniEntity instanceof Unit && aniEntity.type == 5) {
                                ((Unit)aniEntity).attributes[11] = value;
                            }
                            break;
                        }
                        case 212: {
                            rightSprite = (Unit)entityGrid[cinematicCount][track];
                            rightX = animReader.readShort();
                            rightY = animReader.readShort();
                            break;
                        }
                        case 213: {
                            Entity anEntity = entityGrid[cinematicCount][track];
                            switch (animReader.read()) {
                                case -1: {
                                    Actor.stopFade(anEntity.group);
                                    anEntity.clearFlags(134217728);
                                    break;
                                }
                                case 0: {
                                    Actor.stopFade(anEntity.group);
                                    anEntity.setFlags(134217728);
                                    break;
                                }
                                case 1: {
                                    Actor.startFade(anEntity.group, 1);
                                    break;
                                }
                                case 2: {
                                    Actor.startFade(anEntity.group, 2);
                                }
                            }
                            break;
                        }
                        case 214: {
                            Object aniEntity = entityGrid[cinematicCount][track];
                            short targetIdx = animReader.readShort();
                            int action = animReader.read();
                            if (aniEntity instanceof EnemyUnit) {
                                EnemyUnit enemy = (EnemyUnit)aniEntity;
                                Object target = getEntryByIndex(targetIdx);
                                if (target instanceof EnemyUnit) {
                                    EnemyUnit squadEnemy = (EnemyUnit)target;
                                    // Action 1 releases any previous partner with link state 0
                                    // before linking the new one with state 1050 and mode 1. Any
                                    // other action unlinks both sides and sets mode 2. Nothing
                                    // happens unless both ends are EnemyUnits.
                                    if (action == 1) {
                                        if (enemy.linkedUnit != null) {
                                            enemy.linkedUnit.setLinkState(0);
                                        }
                                        enemy.linkedUnit = squadEnemy;
                                        enemy.linkedUnit.setLinkState(1050);
                                        enemy.setLinkMode(1);
                                        break;
                                    }
                                    enemy.setLinkState(0);
                                    if (enemy.linkedUnit != null) {
                                        enemy.linkedUnit.setLinkState(0);
                                    }
                                    enemy.linkedUnit = null;
                                    enemy.setLinkMode(2);
                                }
                            }
                            break;
                        }
                        case 215: {
                            Entity aniEntity = entityGrid[cinematicCount][track];
                            if (aniEntity instanceof EnemyUnit) {
                                ((EnemyUnit)aniEntity).refresh();
                            }
                            break;
                        }
                        case 216: {
                            GameScene.wasHit = animReader.read() == 1;
                            break;
                        }
                        case 217: {
                            Mission.busy = animReader.read() != 0;
                            break;
                        }
                        case 218: {
                            Entity aniEntity = entityGrid[cinematicCount][track];
                            if (aniEntity instanceof Unit) {
                                ((Unit)aniEntity).resetPose();
                                break;
                            }
                            break;
                        }
                        case 125: {
                            int param1 = animReader.read();
                            if (sequenceStarted) break;
                            // Values below 15 go to playTrack, and 15 and above go to channel 1.
                            // The second operand is read only when sequenceStarted is clear.
                            if (param1 < 15) {
                                playMusic(param1, animReader.read() == 1);
                                break;
                            }
                            playSound(1, param1, animReader.read() == 1);
                            break;
                        }
                        case 150: {
                            boolean reset = animReader.read() == 1;
                            // Operand 1 stashes the current gold and zeroes it; any other operand
                            // adds the stash back. With 40 stashed and 10 earned in the meantime,
                            // gold becomes 50. A second stash before a restore overwrites
                            // savedGold with the zeroed gold.
                            if (reset) {
                                savedGold = GameScene.gold;
                                GameScene.gold = 0;
                                break;
                            }
                            GameScene.gold += savedGold;
                            savedGold = 0;
                            cash = GameScene.gold;
                            updateGoldDisplay();
                            break;
                        }
                        case 139: {
                            short tutorialId = animReader.readShort();
                            setPendingAction(tutorialId, animReader.buffer[animReader.cursor++]);
                            break;
                        }
                        case 129: {
                            animReader.readShort();
                            break;
                        }
                        case 126: {
                            World.hasBonusFlag = true;
                            break;
                        }
                        case 142: {
                            useDevKeys = animReader.read() == 1;
                            break;
                        }
                        case 149: {
                            bobStep = animReader.read();
                            break;
                        }
                        case 140: {
                            if (!sequenceStarted) {
                                playMusic(4, false);
                            }
                            setGameState(18, animReader.readShort(), 0);
                            // Item 2 is topped up to 15 only if the engine already holds it. A
                            // count of 9 gets 6 added; a count of 15 or more is left alone.
                            if (engine.hasItem(2) && engine.getItemCount(2) < 15) {
                                engine.addItem(2, 15 - engine.getItemCount(2));
                            }
                            if (animReader.read() == 1) {
                                inputState += 1;
                            }
                            electricMeter = animReader.read();
                            break;
                        }
                        case 131: {
                            changeSceneState(0);
                            break;
                        }
                        case 141: {
                            int colorId = animReader.read();
                            setCurrentMode(colorId);
                            break;
                        }
                        case 132: {
                            int stageId = animReader.read();
                            setGameState(14, stageId, 0);
                            playMusic(3, false);
                            break;
                        }
                        case 133: {
                            blinkCounter = animReader.readShort();
                            break;
                        }
                        case 152: {
                            World.specialFlag = animReader.read() == 1;
                            break;
                        }
                        case 153: {
                            autoTargeting = animReader.read() == 1;
                            break;
                        }
                        case 147: {
                            scrollBase = animReader.readShort();
                            scrollLimit = animReader.readShort();
                            break;
                        }
                        case 148: {
                            World.selectionEnabled = animReader.read() == 1;
                            break;
                        }
                        case 154: {
                            // The operand adds to inputState rather than replacing it.
                            inputState = animReader.read() + inputState;
                            break;
                        }
                        case 128: {
                            // Same byte cast as command 103: an operand of 255 becomes -1, which
                            // finishSequence reads as no pending unlock, so no transition starts.
                            unlockD = (byte)animReader.read();
                            unlockArg = animReader.readShort();
                            setPendingAction(0, 0);
                            break;
                        }
                        case 127: {
                            // Each run flips the value, so an even number of these commands leaves
                            // it unchanged. Commands 145 and 138 toggle the same way.
                            GameScene.paused = !GameScene.paused;
                            break;
                        }
                        case 134: {
                            currentLane = animReader.read();
                            // currentLane must be a valid index into pathPoints2. Column 1 of the
                            // lane is left untouched, and pendingCount mirrors column 0.
                            pathPoints2[currentLane][0] = animReader.readShort();
                            pathPoints2[currentLane][2] = animReader.readShort();
                            pathPoints2[currentLane][3] = currentLevel;
                            pendingCount = pathPoints2[currentLane][0];
                            break;
                        }
                        case 145: {
                            World.levelFlagB = !World.levelFlagB;
                            break;
                        }
                        case 138: {
                            World.cycleFlag = !World.cycleFlag;
                            break;
                        }
                        case 122: {
                            boolean success = animReader.read() == 1;
                            GameScene.loaded = success;
                            if (!success) break;
                            // A successful load also sets a delay of 90.
                            GameScene.loadDelay = 90;
                            break;
                        }
                        case 123: {
                            short entityIdx = animReader.readShort();
                            // The cast throws if the entry is not an EnemyUnit. A null entry skips
                            // the cooldown reset, but setGameState still runs.
                            EnemyUnit enemy = (EnemyUnit)getEntryByIndex(entityIdx);
                            if (enemy != null) {
                                enemy.cooldown = 0;
                            }
                            // This local shadows the static field mode. The value only goes to
                            // setGameState, and World.mode stays as it was.
                            int mode = animReader.readShort();
                            setGameState(10, entityIdx, mode);
                            break;
                        }
                        case 144: {
                            comboLevel = animReader.read();
                            if (comboLevel == 0) {
                                EnemyUnit.comboIndex = 0;
                                break;
                            }
                            // comboHistory is read at comboLevel - 1, so comboLevel must not
                            // exceed comboHistory.length. A level of 3 with comboHistory[2] = 5
                            // gives comboIndex 4.
                            EnemyUnit.comboIndex = comboHistory[comboLevel - 1] - 1;
                            break;
                        }
                        case 151: {
                            // With focusId and unlockD at -1, finishSequence on screen 19 releases
                            // the focus target and clears unlockArg instead of starting a
                            // transition.
                            endRequested = true;
                            lastSpawnTime = -1;
                            focusId = -1;
                            unlockD = -1;
                            unlockArg = -1;
                            applySettings(true);
                            setState(12);
                            break;
                        }
                        case 146: {
                            World.levelFlagC = animReader.read() == 1;
                            break;
                        }
                        case 143: {
                            showMenuScreen(animReader.readShort(), false);
                        }
                    }
                }
                // After a key frame's commands run, calcMotionStep sets up the per-step motion for
                // a track whose trackActive entry is set. The branch below then applies that
                // motion on each step that has no key frame.
                if (trackActive[track]) {
                    calcMotionStep(track, opCode, keyFrame);
                }
            } else if (trackActive[track] && sequenceStep < trackDataArr[cinematicCount][track][4]) {
                switch (opCode) {
                    case 1: {
                        cameraX += motionDx[track];
                        cameraY += motionDy[track];
                        break;
                    }
                    case 2: {
                        Entity aniEntity = entityGrid[cinematicCount][track];
                        aniEntity.setPosition(aniEntity.posX + motionDx[track], aniEntity.posY + motionDy[track]);
                        // The motion is passed on to the occupant only for an Actor with flag 64
                        // that has an occupant.
                        if (!(aniEntity instanceof Actor) || !aniEntity.hasFlags(64)) break;
                        Actor actor = (Actor)aniEntity;
                        if (actor.occupant == null) break;
                        actor.occupant.setState(1);
                        break;
                    }
                }
            }
            // A command can end the cinematic partway through this loop: command 136 calls
            // resetSequence, which runs finishSequence and sets cinematicCount to -1. Returning
            // here stops the next track from indexing the tables with -1, and it also skips the
            // step increment below.
            if (cinematicCount != -1) continue;
            return;
        }
        // The step advances once, after all tracks have run, so every track sees the same step
        // value.
        ++sequenceStep;
        if (isStageActive()) {
            finishSequence();
        }
    }

    private static void finishSequence() {
        // This loop indexes the tables with cinematicCount, so it must run before cinematicCount
        // is set to -1 below. Opcode 2 tracks get command 13. Opcode 1 tracks hand the selection
        // back to engine with render mode 5, where command 13 had set mode 6.
        for (int i = 0; i < trackDataArr[cinematicCount].length; ++i) {
            switch (trackDataArr[cinematicCount][i][0]) {
                case 2: {
                    entityGrid[cinematicCount][i].sendCommand(13);
                    break;
                }
                case 1: {
                    setCameraTarget(engine, false, 0);
                    setRenderMode(5);
                }
            }
        }
        cinematicCount = -1;
        // Event 2 fires once, and the flag is cleared so a later sequence does not fire it again
        // unless it is re-armed.
        if (fireEnabled) {
            triggerEvent(2);
            fireEnabled = false;
        }
        if (needsRefresh) {
            needsRefresh = false;
            refreshUnits(false);
        }
        // This pairs with command 130: a focus id above 0 clears the banner and lifts the pause.
        if (pendingFocusId > 0) {
            banner = null;
            GameScene.paused = false;
            pendingFocusId = 0;
        }
        // Offsets and enemy tracking belong to one cinematic and are cleared here, so the next one
        // starts from zero.
        offsetX = bobPhase = 0;
        trackingLocked = false;
        trackedEnemy = null;
        trackedSteps = 0;
        // Focus and unlock handling applies only on screen 19. If an unlock is pending, the
        // transition starts and unlockD is cleared while unlockArg stays set. Otherwise the focus
        // target is released and unlockArg is cleared.
        if (currentScreen != 19) {
            return;
        }
        if (focusId != -1 || unlockD != -1) {
            applySettings(true);
        }
        if (unlockD == -1) {
            releaseFocusTarget();
        }
        if (unlockD != -1) {
            beginTransition(19, unlockD);
            unlockD = -1;
        } else {
            unlockArg = -1;
        }
    }

    // True while no cinematic runs: the level then starts a queued one, saves and confirms.
    public static boolean isStageActive() {
        // The comparison is strict, so the step equal to cinemticTotalKeyFrames still runs. This also
        // reports over when no cinematic is active.
        if (cinematicCount < 0 || sequenceStep > cinemticTotalKeyFrames[cinematicCount]) {
            return true;
        }
        return false;
    }

    private static boolean lockEngine() {
        // While stage is one of these values, runUntilDone stops after the current step. Both
        // runUntilDone and resetSequence then skip the return to game state 0 and the control and
        // HUD restore.
        if (stage == 8 || stage == 14 || stage == 21 || stage == 17) {
            return true;
        }
        return false;
    }

    /**
     * Runs all remaining steps at once. If a step enters a locking stage, it stops early, leaving
     * sequenceStarted set and the controls not restored.
     */
    public static void runUntilDone() {
        while (!World.isStageActive()) {
            World.runSequenceStep();
            if (!World.lockEngine()) continue;
            return;
        }
        sequenceStarted = false;
        EnemyUnit.resetAll();
        if (World.lockEngine()) {
            return;
        }
        setGameState(0, 0, 0);
        scrollState = -1;
        restoreControls();
        restoreHud();
    }

    /**
     * Ends the cinematic at once. Unlike runUntilDone, it leaves sequenceStarted as it is.
     */
    private static void resetSequence() {
        finishSequence();
        EnemyUnit.resetAll();
        if (World.lockEngine()) {
            return;
        }
        setGameState(0, 0, 0);
        scrollState = -1;
        restoreControls();
        restoreHud();
    }

    public static Unit getHeadD() {
        return (Unit)cloneEntity(entityHeadD);
    }

    public static Unit getHeadE() {
        return (Unit)cloneEntity(entityHeadE);
    }

    public static Unit getPlayer() {
        return (Unit)cloneEntity(playerEntity);
    }

    public static Unit getHeadC() {
        return (Unit)cloneEntity(entityHeadC);
    }
    /**
     * All state is static. Camera positions are 8.8 fixed point for a 240 by 320 pixel view.
     */

    static int trackRange;
    static int trackLimit;
    static boolean followingTarget;
    public static int minCameraX;
    public static int maxCameraX;
    public static int minCameraY;
    public static int maxCameraY;
    static Route hudTextA;
    public static int dirX;
    public static int dirY;
    public static int dirXCount;
    public static int dirYCount;
    static int aimHoldCount;
    static boolean pendingEntry;
    static SwitchLayer levelData;
    static Entity levelData2;
    static boolean[][] heroSkinVisible;
    static int pendingIndex = -1;
    public static int[] clipBounds;
    public static int followState;
    static int scorePopupState;
    static int scorePopupX;
    static int scorePopupY;
    static int scorePopupTimer;
    static String bonusPopupText;
    static String scorePopupText;
    private static int popupHoldTime;
    static int bonusPopupRectWidth;
    static int bonusPopupRectHeight;
    static int bonusPopupBaseY;
    static int scorePopupBaseY;

    public static boolean isWorldReady() {
        return engine.isReady();
    }

    /**
     * Rebuilds hudElements from scratch on each call. Flag 8 always hides and flag 32768 always
     * shows. Otherwise an actor needs an occupant, bounds overlapping blockedTiles and a screen
     * rect overlapping allowedIds. hudElements must hold at least entityCount entries.
     */
    private static void buildVisibleList() {
        hudCount = 0;
        int i = 0;

        while (i < entityCount) {
            boolean flag = (allEntities[i] instanceof Actor);

            if (flag) {
                Actor newActor = (Actor) allEntities[i];

                if (newActor.hasFlags(8)) {
                    flag = false;
                } else if (newActor.hasFlags(32768)) {
                    flag = true;
                } else if (newActor.occupant != null && intersects(newActor.bounds, blockedTiles) && intersects(newActor.computeScreenRect(Entity.tempQuad), allowedIds)) {
                    // Flag 131072 hides an otherwise visible actor unless needsRefresh is set.
                    flag = (!needsRefresh && (newActor.hasFlags(131072))) ? false : true;
                } else {
                    flag = false;
                }
            }

            if (flag) {
                Actor newActor = (Actor) allEntities[i];
                hudElements[hudCount++] = newActor;
                if ((newActor instanceof Unit)) {
                    Unit u = (Unit) newActor;
                    // For units with flag 1073741824 (bit 30), an enemy with a mount is set
                    // inactive and all others active.
                    if (u.hasFlags(1073741824)) {
                        u.setActive(!((u instanceof EnemyUnit) && ((EnemyUnit) u).mountUnit != null));
                    }
                }
            }
            i++;
        }
        // Sorting covers only the entries filled on this call; with none, the bounds passed are 0
        // and -1.
        sortEntities(hudElements, 0, hudCount - 1);
    }

    /**
     * Walks the effect list from the end and handles only type 5 entries; the cast assumes every
     * type 5 entry is a Unit. Units whose parent is an EnemyUnit are left alone. Flag 16384
     * finishes the effect; otherwise an effect whose bounds overlap the view rect gets applyEffect
     * with 8 and true.
     */
    private static void releaseHeldSprites() {
        for (int i = effectCount - 1; i >= 0; i--) {
            Entity newEntity = effectList[i];
            switch (newEntity.type) {
                case 5:
                    Unit entry = (Unit) newEntity;
                    if (!(entry.parentUnit instanceof EnemyUnit)) {
                        if (newEntity.hasFlags(16384)) {
                            effectList[i].deactivate(true);
                            continue;
                        }
                        if (intersects(((Unit) effectList[i]).bounds, allowedIds)) {
                            applyEffect(effectList[i], 8, true);
                            continue;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Modes 3 and 5 are never changed here. An EnemyUnit picks the mode by kind: 1002 gives 9, the
     * listed paired kinds give 2 with a partner and 8 without, and other kinds give 0. A false
     * frameCacheB overrides this with 6. Any other layer gives 1 for type 5, else 0.
     */
    static void updateModeFromPlayer() {
        int j = 0;

        if (mode != 3 && mode != 5) {
            int k;
            if (currentLayer.type == 5) {
                k = 1;
            } else {
                k = 0;
            }

            if (currentLayer instanceof EnemyUnit) {
                EnemyUnit u = (EnemyUnit) currentLayer;
                switch (u.kind) {
                    case 1002:
                        j = 9;
                        break;
                    case 1004:
                    case 1005:
                    case 1006:
                    case 1014:
                    case 1015:
                    case 1016:
                        j = u.partnerUnit != null ? 2 : 8;
                        break;
                    default:
                        break;
                }
                if (!frameCacheB()) {
                    j = 6;
                }
            } else {
                j = k;
            }

            setRenderMode(j);
        }
    }

    // Alternates a small vertical camera offset every other frame.
    private static void updateBob() {
        // With bobStep 2, successive calls add -512, 0, +512 and 0 (-2 px, 0, +2 px, 0), so over
        // four calls the shake adds no drift.
        if (bobStep != 0) {
            if (bobPhase == 0) {
                bobStep = -bobStep;
                bobPhase = bobStep << 8;
            } else {
                bobPhase = 0;
            }

            cameraY += bobPhase;
        }
    }

    /**
     * Camera limits are in 8.8; screenWidth 480 gives maxCameraX = 235 << 8. cameraLocked makes
     * modes 0 and 1 snap to the target instead of easing. The call ends with updateMode, so the
     * view rects match the clamped position.
     */
    private static void resetCamera() {
        bobStep = 0;
        cameraLocked = true;
        mode = 0;
        trackRange = 3840;
        int m = screenWidth - 240 - 5;
        int n = screenHeight - 320 - 5;
        minCameraX = 0;
        minCameraY = 0;
        maxCameraX = m << 8;
        maxCameraY = n << 8;
        cameraX = clamp(cameraX, minCameraX, maxCameraX);
        cameraY = clamp(cameraY, minCameraY, maxCameraY);
        updateMode();
    }

    private static void updateCamera() {
        int k = 0;
        int l = 0;

        // While pauseTimer runs, velocity is not recomputed, so the last velocity keeps being
        // added below. When the pause ends, 100 calls of followState 1 follow.
        if (pauseTimer > 0) {
            pauseTimer--;

            if (pauseTimer <= 0) {
                delayTimer = 100;
                followState = 1;
            } else {
                followState = 0;
            }

        } else {
            k = targetX - cameraX;
            l = targetY - cameraY;

            switch (mode) {
                case 5:
                case 6:
                case 7:
                    // Modes 5 to 7 close 30% of the remaining gap per call. A 1000-unit gap moves
                    // the camera 300, then 210, and so on.
                    int j = 30;
                    velocityX = k * j / 100;
                    velocityY = l * j / 100;
                    break;
                default:
                    if (followState == 1) {
                        velocityX = scaleCoord(k, 50 << 8);
                        velocityY = scaleCoord(l, 50 << 8);
                    } else if (followState == 0) {
                        velocityX = clampScaled(k, trackRange, trackLimit);
                        velocityY = clampScaled(l, trackRange, trackLimit);
                    }
                    break;
            }
        }

        // Callers reset delayTimer to 2 on every call, so it drops only to 1 here and does not
        // expire. Once they stop resetting it, it reaches zero, which zeroes velocity and starts a
        // 30-call pause.
        if (delayTimer > 0) {
            delayTimer--;
            if (delayTimer <= 0) {
                velocityY = 0;
                velocityX = 0;
                pauseTimer = 30;
            }
        }

        cameraX += velocityX;
        cameraY += velocityY;
        int m = currentLayer.posX;
        int n = currentLayer.posY;

        // Keep the followed unit inside the view margins (values in 8.8 fixed point).
        if (cameraX > m - 10240) {
            cameraX = m - 10240;
        } else if ((cameraX + 61440) < (m + 10240)) {
            cameraX = (m + 10240) - 61440;
        }

        if (cameraY > n - 15360) {
            cameraY = n - 15360;
        } else if ((cameraY + 81920) < (n + 7680)) {
            cameraY = (n + 7680) - 81920;
        }

    }

    /**
     * Animation states 20 and 21 of slot 1, or a pending entry while nothing is mounted, hold the
     * camera. pauseTimer is cleared and delayTimer is kept at 2, so the delay does not expire.
     */
    private static boolean canFollow() {
        boolean flag = true;

        if (engine.getAnimState(1) == 20 || engine.getAnimState(1) == 21 || (pendingEntry && engine.mountUnit == null)) {
            pauseTimer = 0;
            delayTimer = 2;
            flag = false;
        }

        return flag;
    }

    private static void updateMode() {
        switch (mode) {
            case 0: {
                // A mounted engine switches to mode 1 and returns at once, skipping the map clamp,
                // the rect rebuild and frameCount for this call.
                if (engine.mountUnit != null) {
                    setRenderMode(1);
                    return;
                }
                trackRange = 3840;
                trackLimit = 25;
                final boolean flag2 = currentLayer.distance != 0;
                boolean flag;
                if (mode != 3 && mode != 6 && mode != 7) {
                    if (currentLayer.distance != 0) {
                        // The look-ahead starts only after the unit has moved on five calls in a
                        // row. Any call at zero speed resets the count.
                        flag = ++aimHoldCount >= 5;
                    } else {
                        aimHoldCount = 0;
                        flag = false;
                    }
                } else {
                    flag = true;
                }

                // canFollow has side effects and, with &&, runs only when the left side holds. It
                // may run twice in one call, setting the same values both times.
                if (flag && canFollow()) {
                    followingTarget = true;
                    pauseTimer = 0;
                    delayTimer = 2;
                    followState = 0;
                } else if (flag2 && canFollow()) {
                    pauseTimer = 30;
                    cameraX += dirX * engine.distance;
                    cameraY += dirY * engine.distance;
                    followState = 0;
                } else {
                    followingTarget = false;
                }

                updateTarget();

                if (cameraLocked) {
                    resetCamera(targetX, targetY);
                } else {
                    updateCamera();
                    updateBob();
                }
                break;
            }
            case 1:
                // Without a mount, mode 0 is restored directly and the call returns early, as in
                // case 0.
                if (engine.mountUnit == null) {
                    mode = 0;
                    return;
                }
                {
                    boolean flag = false;

                    trackLimit = 15;
                    trackRange = 50 << 8;
                    flag = engine.mountUnit.distance != 0;
                    // Speed is in 8.8, so the look-ahead needs at least 6 px per call (1536).
                    // Below that, the camera is pushed by the mount's own speed, which is zero
                    // when the mount stands still.
                    if (flag && engine.mountUnit.distance >> 8 >= 6 && canFollow()) {
                        followingTarget = true;
                        pauseTimer = 0;
                        delayTimer = 2;
                        followState = 0;
                    } else if (engine.mountUnit.distance >> 8 < 6 && canFollow()) {
                        followingTarget = false;
                        cameraX += dirX * engine.mountUnit.distance;
                        cameraY += dirY * engine.mountUnit.distance;
                        pauseTimer = 0;
                        delayTimer = 2;
                        followState = 0;
                    } else {
                        followingTarget = false;
                    }

                    updateTarget();

                    if (cameraLocked) {
                        resetCamera(targetX, targetY);
                    } else {
                        updateCamera();
                        updateBob();
                    }
                }
                break;
            case 2:
                pauseTimer = 0;
                trackRange = 12800;
                trackLimit = 15;
                delayTimer = 2;
                followState = 0;
                updateTarget();
                updateCamera();
                break;
            case 4:
                delayTimer = 2;
                updateCamera();
                // When the unit has stopped but the camera is still moving, the mode is kept until
                // the camera settles.
                if (!(currentLayer.distance == 0 && (velocityX != 0 || velocityY != 0))) {
                    updateModeFromPlayer();
                }
                break;
            case 5:
                pauseTimer = 10;
                setRenderMode(0);
                break;
            case 6:
            case 7:
                if (fireLock != 1) {
                    pauseTimer = 0;
                    delayTimer = 2;
                    updateTarget();
                    updateCamera();
                    if (mode == 6) {
                        // colDetect gets the remaining gap in whole pixels. A result of 50 or less
                        // switches to mode 7, and target and camera then run a second time in this
                        // call.
                        int i = colDetect(((targetX - cameraX) >> 8), ((targetY - cameraY) >> 8));
                        boolean flag1 = i <= 50;

                        if (flag1) {
                            setRenderMode(7);
                            updateTarget();
                            updateCamera();
                        }
                    }
                }
                break;
            case 8:
                pauseTimer = 0;
                delayTimer = 2;
                followState = 0;
                updateTarget();
                updateCamera();
                // Changes to mode 9 once the camera origin is within 3 px of the map origin on
                // both axes.
                if (cameraX >> 8 < 3 && cameraY >> 8 < 3) {
                    setRenderMode(9);
                }
                break;
            case 9:
                // Mode 9 waits until the unit moves again.
                if (currentLayer.distance != 0) {
                    updateModeFromPlayer();
                }
                break;
            case 10:
                cameraX += dirX * engine.distance;
                cameraY += dirY * engine.distance;
                break;
            default:
                break;
        }
        // Map limits are applied after the follow margins in updateCamera, so at the map edge the
        // limits win. The early returns in cases 0 and 1 skip this clamp, the rect rebuild and the
        // frame count.
        cameraX = clamp(cameraX, minCameraX, maxCameraX);
        cameraY = clamp(cameraY, minCameraY, maxCameraY);
        allowedIds[0] = cameraX;
        allowedIds[1] = cameraY;
        // Right and bottom are inclusive edges. 61184 and 81664 are 239 and 319 px in 8.8, so the
        // view spans exactly 240 by 320 pixels.
        allowedIds[2] = cameraX + 61184;
        allowedIds[3] = cameraY + 81664;
        // All three rects start as copies of the view rect set just above, so this order matters.
        // blockedTiles is then passed to expandRect with 120 px (30720) per axis, and clipBounds
        // with 240 px (61440).
        System.arraycopy(allowedIds, 0, blockedTiles, 0, 4);
        expandRect(blockedTiles, 30720, 30720);
        System.arraycopy(allowedIds, 0, clipBounds, 0, 4);
        expandRect(clipBounds, 61440, 61440);
        frameCount++;
    }

    private static void updateTarget() {

        if (currentLayer != null) {
            switch (mode) {
                case 0:
                case 1:
                case 5: {
                    int x = cacheLimitA;
                    int y = cacheLimitB;
                    int m = GLLib.degToFixed(currentLayer.angle);
                    int l1 = GLLib.sinFixed(m);
                    // Only the sign of the sine and cosine is kept, so after this case dirX and
                    // dirY are -1, 0 or 1.
                    l1 = l1 == 0 ? 0 : l1 < 0 ? -1 : 1;

                    int l2;
                    if (l1 == dirX) {
                        // dirXCount and dirYCount add frameDelta while the sign stays the same,
                        // and restart at zero when it changes.
                        if ((dirXCount += GLLib.frameDelta) > 2) {
                            l2 = 2;
                        } else {
                            l2 = 3;
                        }
                    } else {
                        dirXCount = 0;
                        dirX = l1;
                        l2 = 3;
                    }
                    int k2 = GLLib.cosFixed(m);
                    k2 = k2 == 0 ? 0 : k2 < 0 ? -1 : 1;
                    if (k2 == dirY) {
                        if ((dirYCount += GLLib.frameDelta) > 2) {
                            l2 &= ~2;
                        }
                    } else {
                        dirYCount = 0;
                        dirY = k2;
                    }
                    if (engine.attachedUnit != null) {
                        x -= 15360;
                        y -= 5120;
                    } else if (Math.abs(dirX) == 1 && Math.abs(dirY) == 1) {
                        x = 58880;
                        y = 58880;
                    }
                    // An axis with no heading gets no look-ahead.
                    x = dirX == 0 ? 0 : x;
                    y = dirY == 0 ? 0 : y;
                    if (followingTarget) {
                        targetX = currentLayer.getOffsetX(x);
                        targetY = currentLayer.getOffsetY(y);
                    } else {
                        targetX = currentLayer.posX;
                        targetY = currentLayer.posY;
                    }
                    break;
                }
                case 2:
                case 8:
                    // The target is the midpoint of engine and partner; >> 1 halves the sum, so x
                    // = 1000 and 3000 give 2000. Without a partner, or while mounted, the target
                    // is the unit's offset point for 25600 (100 px).
                    if (!(engine.mountUnit != null || engine == null || engine.partnerUnit == null)) {
                        targetX = (engine.posX + engine.partnerUnit.posX) >> 1;
                        targetY = (engine.posY + engine.partnerUnit.posY) >> 1;
                    } else {
                        targetX = currentLayer.getOffsetX(25600);
                        targetY = currentLayer.getOffsetY(25600);
                    }
                    break;
                case 6:
                case 7:
                    targetX = currentLayer.posX;
                    targetY = currentLayer.posY;
                    break;
                default:
                    break;
            }
            // Subtracting half the 240 by 320 view (120 and 160 px in 8.8) turns the followed
            // point into a camera origin that centers it. A unit at (500, 600) px gives a target
            // of (380, 440) px.
            targetX -= 30720;
            targetY -= 40960;
        }
    }

    /**
     * Arrays are allocated only once, as 19 rows sized by the first 19 entries of
     * levelData2.attributes, so that array needs at least 19 values. Visibility is recomputed on
     * every call from currentLevel.
     */
    private static void initTileFlags() {
        if (heroSkinSprites == null) {
            short[] attr = levelData2.attributes;
            heroSkinSprites = new Animation2[19][];
            heroSkinVisible = new boolean[19][];
            for (int y = 0; y < 19; ++y) {
                final short tileX;
                tileX = attr[y];
                heroSkinSprites[y] = new Animation2[tileX];
                heroSkinVisible[y] = new boolean[tileX];
            }
        }

        // Every sixth entry from the tenth on is shown only on levels 1 and 4.
        int index = 0;
        // index runs across all rows, so positions are counted in flattened order. With rows of 8,
        // the tenth entry is row 1, column 1.
        for (int j = 0; j < heroSkinVisible.length; ++j) {
            for (int i = 0; i < heroSkinVisible[j].length; ++i) {
                switch (index + 1) {
                    case 10:
                    case 16:
                    case 22:
                    case 28:
                    case 34:
                    case 40:
                    case 46:
                    case 52:
                    case 58:
                        heroSkinVisible[j][i] = currentLevel == 1 || currentLevel == 4;
                        break;
                    default:
                        heroSkinVisible[j][i] = true;
                        break;
                }
                index++;
            }
        }
    }

    /**
     * Uses heroSkinSprites as its layers, so initTileFlags must run first. Level data is read from
     * chunk 0 only once.
     */
    private static void initMapCache() {
        if (levelData == null) {
            levelData = new SwitchLayer();
            levelData.load(GLLib.loadEntryBytes(0), 0);
        }
        levelData.layers = heroSkinSprites;
        levelData.layerCount = levelData.layers.length;
        levelData.layerIndex = new int[levelData.layerCount];
        levelData.layerFlags = new int[levelData.layerCount];
        levelData.layerOffsets = new int[levelData.layerCount + 1];
        int[] offsets = levelData.layerOffsets;
        byte lastGroup = -1;
        int i = 0;

        // layerOffsets[g] becomes the first index of group g among kind 0 modules, and the extra
        // last slot holds moduleCount, so group g spans offsets[g] to offsets[g + 1]. Group
        // numbers must lie from 0 to layerCount - 1. A group split into two runs keeps the later
        // start, and a group with no modules keeps 0.
        while (i < levelData.getFrameCount()) {
            if (levelData.frameKind(i) == 0 && lastGroup != levelData.frameLayers[i]) {
                lastGroup = levelData.frameLayers[i];
                if (offsets != null) {
                    offsets[lastGroup] = i;
                }
            }
            ++i;
        }

        if (offsets != null) {
            offsets[offsets.length - 1] = levelData.getFrameCount();
        }
        tileSprites[2][0] = levelData;
    }

    /**
     * State 6 shows the text starting at y 220 and rising toward y 80 while the timer runs down
     * from popupLongTime.
     */
    static void setupScorePopup() {
        scorePopupState = 6;
        scorePopupTimer = popupLongTime;
        scorePopupX = 120;
        scorePopupY = 80;

        scorePopupBaseY = 220;
        scorePopupText = new StringBuffer("+").append(getString(116)).append(formatScore(Mission.bonusCash)).toString();
    }

    /**
     * Pending bonusCash is moved into cash at once and cleared. The popup starts in slide-in state
     * 1. The panel is the icon frame's width plus 35 px by its height plus 4 px, and the score
     * popup uses these sizes too.
     */
    static void setupBonusPopup() {
        if (Mission.bonusCash > 0) {
            GameScene.cash += Mission.bonusCash;
            Mission.bonusCash = 0;
        }
        bonusPopupState = 1;
        bonusPopupTimer = popupHoldTime;
        bonusPopupX = 0;
        bonusPopupY = 0;
        if (hudTextA == null) {
            hudTextA = new Route(tileSprites[1][4], 0, 0);
        }
        int frame = GameScene.currentScene.occupant.getFrame();
        bonusPopupRectWidth = tileSprites[1][4].getFrameWidth(frame) + 35;
        bonusPopupRectHeight = tileSprites[1][4].getFrameHeight(frame) + 4;
        hudTextA.setAnim(GameScene.currentScene.occupant.animation, -1);

        if (GameScene.currentScene.type == 33) {
            bonusPopupText = new StringBuffer("+ ").append(GameScene.currentScene.attributes[5]).toString();
        }

        // For type 35, attributes[4] value 7 switches to a collectCount / total counter with
        // popupLongTime and state 4. Values 0 to 4 show "+ 10", 5 and 6 show "+ 1", and other
        // values keep the previous text.
        if (GameScene.currentScene.type == 35) {
            switch (GameScene.currentScene.attributes[4]) {
                case 7:
                    bonusPopupTimer = popupLongTime;
                    Unit.collectTotal = GameScene.currentScene.attributes[5];
                    bonusPopupText = new StringBuffer().append(Unit.collectCount).append(" / ").append(GameScene.currentScene.attributes[5]).toString();
                    bonusPopupX = 120;
                    bonusPopupY = 80;
                    bonusPopupState = 4;
                    bonusPopupBaseY = 220;
                    break;
                case 2:
                case 3:
                case 4:
                case 0:
                case 1:
                    bonusPopupText = "+ 10";
                    break;
                case 5:
                case 6:
                    bonusPopupText = "+ 1";
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * One step per call. State 1 slides the panel in 4 px, 2 holds, 3 slides it out 4 px, 4 and 6
     * count down while moving amounts into cash, and 5 only counts down. Any other state returns
     * before drawing.
     */
    private static void updateScorePopup() {
        fonts[0].setPalette(0);
        switch (scorePopupState) {
            default:
                return;

            case 6:
                scorePopupTimer--;
                if (scorePopupTimer < 0) {
                    scorePopupState = 0;
                    break;
                }
                // Rising lasts while the timer is above three fifths of popupLongTime in integer
                // math. For 50 that is 30, so the first 20 calls move the text up 1 px each.
                if (scorePopupTimer > popupLongTime / 5 * 3) {
                    if (scorePopupBaseY > scorePopupY) {
                        scorePopupBaseY -= 1;
                    }
                }
                // For a nonzero popupLongTime, this is true exactly when the amount is nonzero, so
                // one unit moves into cash per call.
                if ((Mission.bonusCash % popupLongTime) != 0 || (Mission.bonusCash / popupLongTime != 0)) {
                    GameScene.cash++;
                    Mission.bonusCash--;
                }
                GameScene.cash += Mission.bonusCash / popupLongTime;
                break;
            case 5:
                scorePopupTimer--;
                if (scorePopupTimer < 0) {
                    scorePopupState = 0;
                }
                break;
            case 4:
                scorePopupTimer--;
                if (scorePopupTimer < 0) {
                    scorePopupState = 0;
                    GameScene.pendingCash = 0;
                    break;
                }
                if (scorePopupTimer > popupLongTime / 5 * 3) {
                    if (scorePopupBaseY > scorePopupY) {
                        scorePopupBaseY -= 1;
                    }
                }
                if ((GameScene.pendingCash % popupLongTime) != 0 || GameScene.pendingCash / popupLongTime != 0) {
                    GameScene.cash++;
                    GameScene.pendingCash--;
                }
                GameScene.cash += GameScene.pendingCash / popupLongTime;
                tileSprites[1][4].paintFrame(GLLib.graphics, 299, 120, 60, 0);
                break;
            case 1:
                if (scorePopupX < bonusPopupRectWidth) {
                    scorePopupX += 4;
                } else {
                    scorePopupState++;
                    scorePopupX = bonusPopupRectWidth;
                }
                break;
            case 2:
                // Post-decrement means a timer of 2 advances on the fourth call, after timer + 2
                // calls.
                if (scorePopupTimer-- < 0) {
                    scorePopupState++;
                    scorePopupTimer = popupHoldTime;
                }
                break;
            case 3:
                if (scorePopupX > 0) {
                    scorePopupX -= 4;
                } else {
                    scorePopupState = 0;
                    scorePopupX = 0;
                }
                break;
        }

        if (scorePopupState != 0) {
            GLLib.graphics.setColor(0xe47c30);
            if (scorePopupState == 4) {
                fonts[0].drawString(GLLib.graphics, scorePopupText, scorePopupX, scorePopupY, 1);
                fonts[0].drawString(GLLib.graphics, "+ $100", scorePopupX, scorePopupBaseY, 1);
            } else if (scorePopupState == 6) {
                fonts[0].drawString(GLLib.graphics, scorePopupText, scorePopupX, scorePopupBaseY, 1);
            } else if (scorePopupState == 5) {
                fonts[0].drawString(GLLib.graphics, "- $10", scorePopupX, scorePopupY, 1);
            } else {
                graphics.fillRect(0, 180, scorePopupX, bonusPopupRectHeight);
                final int j = scorePopupX - 2;
                final int k = bonusPopupRectHeight / 2 + 180;
                final int anchor = 10;

                fonts[0].drawString(graphics, scorePopupText, j, k, anchor);

                // The icon moves with the panel edge and reaches x = 0 once the panel is fully
                // out.
                hudTextA.setPosition(scorePopupX - bonusPopupRectWidth, (bonusPopupRectHeight / 2 + 180));
                hudTextA.advance(1);
                hudTextA.draw();
            }
        }
    }

    /**
     * Same states and timings as updateScorePopup, driven by the bonus fields.
     */
    private static void updateBonusPopup() {
        fonts[0].setPalette(0);
        switch (bonusPopupState) {
            default:
                return;

            case 6:
                bonusPopupTimer--;
                if (bonusPopupTimer < 0) {
                    bonusPopupState = 0;
                    break;
                }
                if (bonusPopupTimer > popupLongTime / 5 * 3) {
                    if (bonusPopupBaseY > bonusPopupY) {
                        bonusPopupBaseY -= 1;
                    }
                }
                if ((Mission.bonusCash % popupLongTime) != 0 || (Mission.bonusCash / popupLongTime != 0)) {
                    GameScene.cash++;
                    Mission.bonusCash--;
                }
                GameScene.cash += Mission.bonusCash / popupLongTime;
                break;
            case 5:
                bonusPopupTimer--;
                if (bonusPopupTimer < 0) {
                    bonusPopupState = 0;
                }
                break;
            case 4:
                bonusPopupTimer--;
                if (bonusPopupTimer < 0) {
                    bonusPopupState = 0;
                    GameScene.pendingCash = 0;
                    break;
                }
                if (bonusPopupTimer > popupLongTime / 5 * 3) {
                    if (bonusPopupBaseY > bonusPopupY) {
                        bonusPopupBaseY -= 1;
                    }
                }
                if ((GameScene.pendingCash % popupLongTime) != 0 || GameScene.pendingCash / popupLongTime != 0) {
                    GameScene.cash++;
                    GameScene.pendingCash--;
                }
                GameScene.cash += GameScene.pendingCash / popupLongTime;
                tileSprites[1][4].paintFrame(GLLib.graphics, 299, 120, 60, 0);
                break;
            case 1:
                if (bonusPopupX < bonusPopupRectWidth) {
                    bonusPopupX += 4;
                } else {
                    bonusPopupState++;
                    bonusPopupX = bonusPopupRectWidth;
                }
                break;
            case 2:
                if (bonusPopupTimer-- < 0) {
                    bonusPopupState++;
                    bonusPopupTimer = popupHoldTime;
                }
                break;
            case 3:
                if (bonusPopupX > 0) {
                    bonusPopupX -= 4;
                } else {
                    bonusPopupState = 0;
                    bonusPopupX = 0;
                }
                break;
        }

        if (bonusPopupState != 0) {
            GLLib.graphics.setColor(0xe47c30);
            if (bonusPopupState == 4) {
                fonts[0].drawString(GLLib.graphics, bonusPopupText, bonusPopupX, bonusPopupY, 1);
                fonts[0].drawString(GLLib.graphics, "+ $100", bonusPopupX, bonusPopupBaseY, 1);
            } else if (bonusPopupState == 6) {
                fonts[0].drawString(GLLib.graphics, bonusPopupText, bonusPopupX, bonusPopupBaseY, 1);
            } else if (bonusPopupState == 5) {
                fonts[0].drawString(GLLib.graphics, "- $10", bonusPopupX, bonusPopupY, 1);
            } else {
                graphics.fillRect(0, 180, bonusPopupX, bonusPopupRectHeight);
                final int k = bonusPopupX - 2;
                final int l = bonusPopupRectHeight / 2 + 180;
                final int anchor = 10;

                fonts[0].drawString(graphics, bonusPopupText, k, l, anchor);

                hudTextA.setPosition(bonusPopupX - bonusPopupRectWidth, (bonusPopupRectHeight / 2 + 180));
                hudTextA.advance(1);
                hudTextA.draw();
            }
        }
    }

    static void applyLayer(int index, int baseColorIndex, boolean unlocked) {

        applyEffect(getEntryByIndex(index), baseColorIndex, unlocked);
    }

    /**
     * Level 4 changes frames only when currentMode is 1. Levels 3, 5, 6 and 7 reach the default
     * branch and get the special-level frames.
     */
    private static void applyLevelLayers() {

        switch (currentLevel) {
            case 0:
            case 1:
                resetSprite(tileSprites[0][23], 0);
                resetSprite(tileSprites[0][19], 0);
                resetSprite(tileSprites[0][29], 0);
                resetSprite(tileSprites[0][21], 0);
                resetSprite(tileSprites[0][24], 0);
                break;
            case 2:
                setFrameIfValid(tileSprites[0][26], 2);
                break;

            case 4:
                if (currentMode == 1) {
                    setFrameIfValid(tileSprites[0][17], 1);
                    setFrameIfValid(tileSprites[0][10], 1);
                    setFrameIfValid(tileSprites[0][1], 2);
                    setFrameIfValid(tileSprites[0][19], 2);
                    setFrameIfValid(tileSprites[0][20], 1);
                    setFrameIfValid(tileSprites[0][23], 2);

                    setFrameIfValid(tileSprites[0][25], 1);
                    setFrameIfValid(tileSprites[0][3], 3);
                    setFrameIfValid(tileSprites[0][29], 1);
                    setFrameIfValid(tileSprites[0][26], 1);
                    setFrameIfValid(tileSprites[0][21], 2);
                    setFrameIfValid(tileSprites[0][27], 1);
                    setFrameIfValid(tileSprites[0][28], 1);
                    setFrameIfValid(tileSprites[0][18], 1);
                    setFrameIfValid(tileSprites[0][24], 1);
                    setFrameIfValid(tileSprites[0][22], 1);
                }
                break;
            default:
                if (isSpecialLevel()) {
                    setFrameIfValid(tileSprites[0][19], 1);
                    setFrameIfValid(tileSprites[0][23], 1);
                }
                break;
        }
    }

    private static boolean isSpecialLevel() {
        return currentLevel == 5 || currentLevel == 7 || currentLevel == 3 || currentLevel == 6;
    }

    private static void loadLevelData2() {
        setFlag(0, 8);
        setFlag(0, 7);
        setFlag(0, 6);
        setFlag(0, 3);
        setFlag(0, 2);
        setFlag(0, 9);

        setFlag(0, 10);

        setFlag(0, 11);

        cheatUnlockWeapons = 7;
        switch (currentLevel) {
            case 0:
                setFlag(0, 3);
                break;
            case 2:
                setFlag(0, 4);
                setFlag(0, 3);
                break;
            default:
                break;
        }

        // Remember the attributes of every slot that is still empty.
        for (int i = 2; i < 6; i++) {
            // Each of slots 2 to 5 owns four bytes from (i - 2) * 4, so slotData needs 16.
            // Attributes are stored only while the first byte is zero or less, and each is
            // truncated to a byte.
            if (slotData[(i - 2) * 4] <= 0) {
                Entity e = getSpriteByIndex(i);
                if (e != null) {
                    slotData[(i - 2) * 4 + 1] = (byte) e.attributes[2];
                    slotData[(i - 2) * 4 + 2] = (byte) e.attributes[5];
                    slotData[(i - 2) * 4 + 3] = (byte) e.attributes[9];
                }
            }
        }

        // When the previous mode was 5, the saved pendingIndex is restored as currentAnim before
        // applyAnim(0).
        if (lastMode == 5) {
            currentAnim = pendingIndex;
            applyAnim(0);
        }
    }

    /**
     * Maps menuCursor to the index of the matching unlocked item, counting only unlocked ones.
     * Page 1 has 3 items and other pages 12. With 2, 5 and 9 unlocked, cursor 1 gives 5; a cursor
     * past the last unlocked item gives 0.
     */
    private static int findVisibleSlot() {
        final int MAX_PHOTOS = 12;
        final int cache = currentPage == 1 ? 3 : MAX_PHOTOS;
        int order = -1;
        for (int i = 0; i < cache; i++) {
            if (isUnlockAvailable(currentPage, i)) {
                order++;
                if (order == menuCursor) {
                    return i;
                }
            }
        }
        return 0;
    }
    static int keyEntityATimer;
    static int layerSource;
    static int layerStart;
    static int layerRows;
    static short[] shopIdsTemp;

    private static void drawResultPanel() {
        drawTextAt(getString(193), 5, 1, 0, 0);
        drawTextAt(getString(194), 5, 2, 0, 0);
        int jb = levelDataA[5][3][3] + levelDataA[5][3][6];
        int y_desc = levelDataA[5][5][3] - levelDataA[5][3][3];
        // Scroll arrows appear only when more than four entries are unlocked, since four rows are
        // shown at a time.
        if (countUnlocked(currentPage) > 4) {
            if (leftButton == null) {
                leftButton = new Route(fontCache[1], 0, 0);
                rightButton = new Route(fontCache[1], 0, 0);
            }
            leftButton.setAnim(1, -1);
            rightButton.setAnim(3, -1);
            leftButton.setPosition(200, 86);
            rightButton.setPosition(200, 214);
            leftButton.advance(1);
            leftButton.draw();
            rightButton.advance(1);
            rightButton.draw();
        }
        int idx = -1;
        for (int i = 0; i < 12; i++) {
            if (isUnlockAvailable(currentPage, i)) {
                idx++;
                // idx counts only available entries, and only the four from menuScroll onward are
                // drawn.
                if (idx >= menuScroll) {
                    if (idx >= menuScroll + 4) {
                        break;
                    }
                    if (idx == menuCursor) {
                        fonts[0].setPalette(1);
                    } else {
                        fonts[0].setPalette(0);
                    }
                    // Entries 0-8 use icon frames 112-120, and entries 9-11 use frames 54, 61 and
                    // 68.
                    if (i < 9) {
                        int iw = tileSprites[1][4].getFrameWidth(i + 112);
                        if (i == 7) {
                            tileSprites[1][4].paintFrame(GLLib.graphics, i + 112, iw / 2 + 54 - 6, (idx - menuScroll) * y_desc + jb, 0);
                        } else {
                            tileSprites[1][4].paintFrame(GLLib.graphics, i + 112, iw / 2 + 54, (idx - menuScroll) * y_desc + jb, 0);
                        }
                        drawTextAt(getString(i + 177), 5, 3, 0, (idx - menuScroll) * y_desc); // title
                        if (i > 6) {
                            fonts[0].drawString(GLLib.graphics, "X 10", 54, (idx - menuScroll) * y_desc + jb - levelDataA[5][3][6] / 2, 6);
                        }
                    } else {
                        int iw = tileSprites[1][4].getFrameWidth((i - 9) * 7 + 54);
                        int ih = tileSprites[1][4].getFrameHeight((i - 9) * 7 + 54);
                        tileSprites[1][4].paintFrame(GLLib.graphics, (i - 9) * 7 + 54, 54 - iw / 2 - 15, (idx - menuScroll) * y_desc + jb - ih, 0);
                        fonts[0].drawString(GLLib.graphics, "X 20", 54, (idx - menuScroll) * y_desc + jb - levelDataA[5][3][6] / 2, 6);
                        drawTextAt(getString(158), 5, 3, 0, (idx - menuScroll) * y_desc); // title
                    }
                    // Entries below 6 whose flag is not set show string 45 in place of a rank.
                    drawTextAt(!isFlagSet(0, i) && i < 6 ? getString(45) : (getString(116) + formatScore(lookupTableValue(currentPage, i))), 5, 4, 0,
                        (idx - menuScroll) * y_desc);
                    // desc
                    short iby = levelDataA[5][9][3];
                    short ibx = levelDataA[5][9][2];
                    int dif = levelDataA[5][10][3] - iby;
                    if (idx == menuCursor) {
                        if (i < 9) {
                            int iw = tileSprites[1][4].getFrameWidth(i + 112);
                            int ih = tileSprites[1][4].getFrameHeight(i + 112);
                            tileSprites[1][4].paintFrame(GLLib.graphics, i + 112, iw / 2 + 54, ih / 2 + 264, 0);
                            fonts[0].setPalette(0);
                            for (int y = 0; y < 3; y++) {
                                drawTextAt(getString(y + 155), 5, 7, 0, dif * y);
                                int ibw = tileSprites[1][4].getFrameWidth(94);
                                tileSprites[1][4].paintFrame(GLLib.graphics, 94, ibx, iby + y * dif, 0);
                                // the clip width shows the filled part of each stat bar
                                if (i == 6) {
                                    if (y == 1) {
                                        GLLib.graphics.setClipRegion(ibx, 0, ibw * 12 / 16, 320);
                                    }
                                } else if (i < 6) {
                                    if (slotData[(i - 2) * 4] > 0) {
                                        fonts[0].drawString(GLLib.graphics, getString(212) + " " + slotData[(i - 2) * 4], 54, ih / 2 + 264, 1);
                                    }
                                    if (y == 1) {
                                        // Bars are clipped to their filled share of the bar width.
                                        // Row 1 values are out of 16 and the others out of 100, so
                                        // a row-1 value of 8 on a 64-pixel bar shows 32 pixels.
                                        GLLib.graphics.setClipRegion(ibx, 0, slotData[(i - 2) * 4 + y + 1] * ibw / 16, 320);
                                    } else {
                                        GLLib.graphics.setClipRegion(ibx, 0, slotData[(i - 2) * 4 + y + 1] * ibw / 100, 320);
                                    }
                                } else {
                                    switch (i) {
                                    case 7:
                                        if (y == 1) {
                                            GLLib.graphics.setClipRegion(ibx, 0, ibw * 4 / 16, 320);
                                        } else if (y == 2) {
                                            GLLib.graphics.setClipRegion(ibx, 0, ibw * 75 / 100, 320);
                                        } else {
                                            GLLib.graphics.setClipRegion(ibx, 0, ibw * 120 / 120, 320);
                                        }
                                        break;
                                    case 8:
                                        if (y == 1) {
                                            GLLib.graphics.setClipRegion(ibx, 0, ibw * 3 / 16, 320);
                                        } else if (y == 2) {
                                            GLLib.graphics.setClipRegion(ibx, 0, ibw * 55 / 100, 320);
                                        } else {
                                            GLLib.graphics.setClipRegion(ibx, 0, ibw * 40 / 120, 320);
                                        }
                                        break;
                                    default:
                                        break;
                                    }
                                }
                                tileSprites[1][4].paintFrame(GLLib.graphics, 95, ibx, iby + y * dif, 0);
                                // Resets the clip to 240x320 so the next bar and later drawing are
                                // not cut off.
                                GLLib.graphics.setClipRegion(0, 0, 240, 320);
                            }
                        } else {
                            int ih = tileSprites[1][4].getFrameHeight((i - 9) * 7 + 54);
                            tileSprites[1][4].paintFrame(GLLib.graphics, (i - 9) * 7 + 54, 60, 264 - ih / 2, 0);
                            tileSprites[1][4].paintFrame(GLLib.graphics, 336, 120, 262, 0);
                            switch (i) {
                            case 9:
                                tileSprites[1][4].paintFrame(GLLib.graphics, 114, 180, tileSprites[1][4].getFrameHeight(114) / 2 + 264, 0);
                                tileSprites[1][4].paintFrame(GLLib.graphics, 117, 210, tileSprites[1][4].getFrameHeight(117) / 2 + 264, 0);
                                break;
                            case 10:
                                tileSprites[1][4].paintFrame(GLLib.graphics, 115, 200, tileSprites[1][4].getFrameHeight(115) / 2 + 266, 0);
                                break;
                            case 11:
                                tileSprites[1][4].paintFrame(GLLib.graphics, 116, 205, tileSprites[1][4].getFrameHeight(116) / 2 + 268, 0);
                                break;
                            default:
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    private static void drawShopRows() {
        int row = -1;
        for (int i2 = 0; i2 < 3; i2++) {
            if (isUnlockAvailable(currentPage, i2)) {
                row++;
                if (row >= menuScroll) {
                    if (row >= menuScroll + 4) {
                        break;
                    }
                    // The highlighted entry also picks the preview animation, its palette and
                    // scrollSpeed (4, 6 or 8).
                    if (row == menuCursor) {
                        int tw = levelDataA[6][3][2] - fontCache[1].getFrameWidth(9) / 2;
                        int th = levelDataA[6][row * 2 + 3][3] + levelDataA[6][3][6] / 2;
                        fontCache[1].paintFrame(GLLib.graphics, 9, tw - 2, th, 0);
                        fonts[0].updateStringSize(getString(i2 + 159), null);
                        int b1 = Animation2.getTextWidth();
                        fontCache[1].paintFrame(GLLib.graphics, 9, b1 + tw + fontCache[1].getFrameWidth(9), th, 0);
                        fonts[0].setPalette(1);
                        if (i2 == 0) {
                            menuSprite.setAnim(24, -1);
                            menuSprite.sprite.setPalette(0);
                            scrollSpeed = 4;
                        } else if (i2 == 1) {
                            menuSprite.setAnim(16, -1);
                            menuSprite.sprite.setPalette(1);
                            scrollSpeed = 6;
                        } else {
                            menuSprite.setAnim(8, -1);
                            menuSprite.sprite.setPalette(2);
                            scrollSpeed = 8;
                        }
                        tileSprites[1][4].paintFrame(GLLib.graphics, i2 + 97, levelDataA[6][0][2], levelDataA[6][0][3], 0);
                    } else {
                        fonts[0].setPalette(0);
                    }
                    // Each listed entry takes two layout rows, name then rank, so entry n uses
                    // rows 2n+3 and 2n+4.
                    drawTextAt(getString(i2 + 159), 6, row * 2 + 3, 0, 0);
                    drawTextAt(getString(116) + formatScore(bonusTable[i2][1]), 6, row * 2 + 4, 0, 0);
                }
            }
        }

        // No entries were listed, so the preview is kept out of view.
        if (row < 0) {
            menuSprite.setPosition(-100, -100); // nothing listed: move the sprite off screen
        }

        // While resumed, the preview does not advance but is still drawn.
        if (!GLLib.resumed) {
            menuSprite.advance(1);
        }
        menuSprite.draw();
    }

    private static void updateCameraSprite() {
        if (activeHud != null) {
            cinematicSprite.setAnim(1, -1);
            int svDelta = activeHud instanceof EnemyUnit && ((EnemyUnit) activeHud).overheadMarker != null ? -3840 : 0;
            // Positions are 8-bit fixed point. The shift applies to the whole sum because >> binds
            // looser than + and -, so posX 25600 with cameraX 12800 lands at screen x 50. The
            // -3840 lifts the sprite by 15 pixels when an overhead marker is present.
            cinematicSprite.setPosition(activeHud.posX - cameraX >> 8, svDelta + activeHud.posY - cameraY >> 8);
        }
    }

    private static boolean isMenuActive() {
        // Returns true only for these six codes.
        switch (menuActive) {
        case 2010:
        case 3006:
        case 4009:
        case 5000:
        case 6010:
        case 7010:
            return true;
        default:
            return false;
        }
    }

    static boolean hasAvailableLevel() {
        // Any occupied player slot rules out an available level.
        for (int playerManagedAlly = 0; playerManagedAlly < playerSlots.length; ++playerManagedAlly)
            if (playerSlots[playerManagedAlly] != null)
                return false;

        // Only when both path heads are zero does it look for a level 0-4, other than 3 and the
        // current one, whose byte at i+46 is 1.
        if (pathPoints2[0][0] == 0 && pathPoints2[1][0] == 0) {
            for (int i = 0; i < 5; i++) {
                if (i != 3 && readByteAt(i + 46) == 1 && i != currentLevel) {
                    return true;
                }
            }
            return false;
        }

        return false;
    }

    private static void refreshShopList() {
        shopCount = 0;
        // Only the first four ids of group 14 are considered, so shopIdsTemp needs room for four.
        System.arraycopy(LevelDataTables.frameGroups[14], 0, shopIdsTemp, 0, 4);
        short offset = LevelDataTables.frameGroups[14][0];
        for (int si = 0; si < shopIdsTemp.length; si++) {
            // An id maps to its byte by its distance from the group's first id, so ids 300-303
            // read bytes 46-49. Rejected entries are zeroed so the second pass skips them, which
            // means an id of 0 is always dropped.
            if (readByteAt(shopIdsTemp[si] + 46 - offset) == 1 && shopIdsTemp[si] - offset != currentLevel) {
                shopCount++;
            } else {
                shopIdsTemp[si] = 0;
            }
        }

        // Allocated after counting so shopItemIds holds exactly the kept ids, in their original
        // order.
        shopItemIds = new short[shopCount];
        shopCount = 0;
        for (int si2 = 0; si2 < shopIdsTemp.length; si2++) {
            if (shopIdsTemp[si2] != 0) {
                shopItemIds[shopCount++] = shopIdsTemp[si2];
            }
        }

        setPattern(14, 0, true, shopItemIds);
        setPendingState(0, 2);
        loadLevelLayout(14, 3, 0, 2, 0, 3);
        resetCounters();
    }

    private static void drawItemList(int x, int spacing, int yPos, int startIdx, int layout, int pass) {
        int lim = itemCount2;
        int first;
        // Keeps a window of visibleCount rows around the selection. With visibleCount 5 and 10
        // items, selection 7 draws items 3-7 and selection 9 (the last) draws items 5-9.
        if (selectedIndex < visibleCount - 1) {
            lim = visibleCount;
            first = 0;
        } else if (selectedIndex == itemCount2 - 1) {
            first = itemCount2 - visibleCount;
        } else {
            first = selectedIndex - visibleCount + 1;
            lim = selectedIndex + 1;
        }

        for (int i = first; i < lim; i++) {
            int itemX = projectX(80, yPos, 150);
            int itemY = projectY(180, yPos, 150);
            if (isNotHiddenItem(i)) {
                switch (pass) {
                case 0: {
                    // item names
                    isNotStaticItem(i);
                    int flags;
                    if (selectedIndex == i) {
                        flags = 1;
                        itemX += distance;
                    } else {
                        flags = itemFlags[i] != 26 && itemFlags[i] != 151 ? 0 : 4;
                    }
                    setImageMode(activeFontIndex, flags);
                    drawText(activeFontIndex, itemFlags[i], itemX, itemY, 10);
                    break;
                }
                case 1:
                    // description marker of the selected item
                    if (selectedIndex == i) {
                        fonts[activeFontIndex].updateStringSize(getString(itemFlags[i]), null);
                        Actor.placeUnit(bonusSprite2, itemX - (Animation2.lastStringWidth >> 1), itemY);
                    }
                    break;
                case 2:
                    if (selectedIndex == i) {
                        Actor.placeUnit(resultSprite, 120, itemY);
                    }
                    break;
                default:
                    break;
                }
            }
            // The position advances for hidden items too, so a hidden item leaves a 16-pixel gap.
            yPos += 16;
        }
    }

    private static void loadLevelLayout(int groupId, int page, int sub, int category, int state, int mode) {
        // Does nothing unless the layout entry starts with 206.
        if (levelDataB[page][sub][0] == 206) {
            layoutLoaded = false;
            levelRow = page;
            levelCol = sub;
            layerSource = 2;
            layerStart = 0;
            layerRows = 3;
            short[] cached2 = levelDataA[page][sub];
            layoutB = new short[layerRows][];
            for (int i = 0; i < layerRows; i++)
                layoutB[i] = levelDataA[layerSource][layerStart + i];

            int spriteCount = itemFlags.length * 3;
            int cnt = itemFlags.length * 3 + spriteCount;
            spriteObjects = new Route[spriteCount];
            layoutA = new short[cnt][];

            visibleCount = cached2[8];
            scrollOffset2 = 0;
            selectedIndex = 0;
            if (itemCount2 < 0)
                selectedIndex = 0;
            if (selectedIndex > visibleCount - 1)
                scrollOffset2 = selectedIndex - (visibleCount - 1);

            hoverIndex = -1;

            short gslx = cached2[2];
            short gsly = cached2[3];
            short sw = cached2[6];
            short sh = cached2[7];
            short gw = cached2[9];
            short spacing = cached2[10];
            int totalHeight = 0;
            for (int i = 0; i < itemCount2; i++) {
                totalHeight += gw + spacing;
            }
            // This is the height of the stacked rows without a trailing gap: 4 rows of 20 with
            // spacing 4 give 92. With no items it comes out as -spacing.
            totalHeight -= spacing;

            // horizontal alignment: 0 => left, 1 => center, 2 => right
            int startX;
            switch (cached2[11]) {
            case 0:
                startX = gslx;
                break;
            case 1:
                startX = sw / 2 + gslx;
                break;
            case 2:
                startX = gslx + sw;
                break;
            // Any other alignment value puts the column at x 0; the vertical case below does the
            // same for y.
            default:
                startX = 0;
                break;
            }

            // vertical alignment: 0 => top, 1 => middle, 2 => bottom
            int startY;
            switch (cached2[12]) {
            case 0:
                startY = gsly;
                break;
            case 1:
                startY = sh / 2 + gsly - totalHeight / 2;
                break;
            case 2:
                startY = gsly + sh - totalHeight;
                break;
            default:
                startY = 0;
                break;
            }

            for (int i = 0; i < itemCount2; i++) {
                int length = layoutB.length;
                for (int j = 0; j < length; j++) {
                    // checkbox entry of the row
                    int ab = itemCount2 * j + i;
                    // This is the vertical centre of row i.
                    int base4 = (gw + spacing) * i + startY + gw / 2;
                    short[] row = layoutB[j];
                    int adlen = mapItemToSlot(205);

                    // bglayouts is written up to index 17, so mapItemToSlot(205) must return at
                    // least 13.
                    short[] bglayouts = new short[adlen + 5];
                    bglayouts[0] = 205;
                    bglayouts[1] = (short) levelRow;
                    bglayouts[2] = (short) startX;
                    bglayouts[3] = (short) base4;
                    bglayouts[4] = (short) adlen;
                    bglayouts[5] = row[5];
                    bglayouts[6] = -1;
                    bglayouts[7] = row[6];
                    bglayouts[8] = row[9];
                    bglayouts[9] = 1;
                    bglayouts[10] = 1;
                    bglayouts[17] = (short) ab;

                    layoutA[itemCount2 * j + i] = bglayouts;
                    createSpriteObject(itemCount2 * j + i, bglayouts);

                    // button entry of the row
                    short[] bgPrent = levelDataA[levelRow][levelCol];
                    int count = mapItemToSlot(204);

                    // slotLayout is written up to index 10, so mapItemToSlot(204) must return at
                    // least 6.
                    short[] slotLayout = new short[count + 5];
                    slotLayout[0] = 204;
                    slotLayout[1] = (short) levelRow;
                    slotLayout[2] = gslx;
                    slotLayout[3] = (short) ((gw + spacing) * i + startY);
                    slotLayout[4] = (short) count;
                    slotLayout[5] = bgPrent[6];
                    slotLayout[6] = bgPrent[9];
                    slotLayout[7] = row[13];
                    slotLayout[8] = row[14];
                    slotLayout[9] = bgPrent[13];
                    slotLayout[10] = bgPrent[14];

                    // Button entries fill the second half of layoutA. With three layout rows,
                    // index itemCount2*(j+3)+i reaches 6*itemCount2-1, so itemCount2 must not
                    // exceed itemFlags.length or this runs past the itemFlags.length*6 slots.
                    layoutA[itemCount2 * (j + length) + i] = slotLayout;
                }
            }
        }
    }

    private static void drawTiledBackground(CanvasPainter canvas, int originX, int originY, int maxX, int maxY) {
        // Negative sizes draw nothing and leave the cache counters untouched.
        if (maxX >= 0 && maxY >= 0) {
            // Each call ages every cache entry by one, stopping at zero.
            for (int i = 0; i < colorCacheKeys.length; i++) {
                if (colorCacheKeys[i][0] > 0) {
                    colorCacheKeys[i][0]--;
                }
            }

            canvas.setClipRegion(originX, originY, maxX, maxY);
            int cxm;
            int cy = originY;

            // One extra tile covers a partial tile at the edge: width 100 gives 4 tiles (128
            // pixels), trimmed by the clip to 100.
            int tilesX = maxX / 32 + 1;
            int tilesY = maxY / 32 + 1;

            for (int r = 0; r < tilesY; r++, cy += 32) {
                cxm = originX;
                for (int c = 0; c < tilesX; c++, cxm += 32) {
                    canvas.drawImage(colorCacheImages[cacheIndex], cxm, cy, 20);
                }
            }

            clearScreen(canvas);
        }
    }

    static void expandRectUniform(int[] src, int x) {
        // Grows the rectangle by the same amount on both axes.
        expandRect(src, x, x);
    }

    // Draws a line of sprite frames between two points given in 8-bit fixed point
    static void drawSpriteAlong(CanvasPainter canvas, int fx, int fy, int bx, int by) {
        int wx = bx - fx;
        int wy = by - fy;
        int spriteId = 38;
        // The vertical piece is used only when the line is steeper than 45 degrees; an exact
        // diagonal uses the horizontal one.
        if (Math.abs(wy) > Math.abs(wx)) {
            spriteId = 39;
        }
        Animation2 sprite = tileSprites[1][4];

        // The frame count is the longer axis in pixels divided by the frame size, plus one, so
        // there is always at least one step and the division below never divides by zero. 100
        // pixels across with a 10-pixel frame gives 11 frames spaced 2327 units (about 9 pixels)
        // apart.
        int steps = Math.max(Math.abs(wx >> 8) / sprite.getFrameWidth(spriteId),
                Math.abs(wy >> 8) / sprite.getFrameHeight(spriteId)) + 1;

        int dx = wx / steps;
        int dy = wy / steps;
        for (int i = 1; i <= steps; i++) {
            // Each frame is painted before advancing, so the last one sits one step short of the
            // end point.
            sprite.paintFrame(canvas, spriteId, fx >> 8, fy >> 8, 0);
            fx += dx;
            fy += dy;
        }
    }

    // draw orders icons
    private static void drawActorsLayer(CanvasPainter canvas, int i, int order, int iglx, int igly) {
        Entity playerManagedAlly = getFirstOtherPlayer();

        // keyEntityA is drawn only while its timer is positive.
        if (keyEntityATimer > 0 && keyEntityA != null && !keyEntityA.hasFlags(8)) {
            drawOrderIcon(canvas, keyEntityA, iglx, igly, playerManagedAlly);
        }
        // While the timer runs, flag 8 is cleared once the bounds no longer meet allowedIds, so
        // the icon shows again on a later call.
        if (keyEntityA != null && keyEntityA.hasFlags(8) && !intersects(keyEntityA.bounds, allowedIds) && keyEntityATimer > 0) {
            keyEntityA.clearFlags(8);
        }

        if (keyEntityB != null && !keyEntityB.hasFlags(8)) {
            drawOrderIcon(canvas, keyEntityB, iglx, igly, playerManagedAlly);
        }

        if (keyEntityC != null && !keyEntityC.hasFlags(8)) {
            drawOrderIcon(canvas, keyEntityC, iglx, igly, playerManagedAlly);
        }

        if (keyEntityD != null && !keyEntityD.hasFlags(8)) {
            drawOrderIcon(canvas, keyEntityD, iglx, igly, playerManagedAlly);
        }

        for (int i2 = 0; i2 < pendingSounds.size(); i2++) {
            Entity actor = (Entity) pendingSounds.elementAt(i2);
            // The key entities also pass this test, so one that is in pendingSounds is drawn a
            // second time.
            if (actor.hasFlags(65536) && !actor.hasFlags(8) && (((Unit) actor).linkedEntity != null || actor.type != 3 && actor.type != 19)
                    || actor == keyEntityA || actor == keyEntityB || actor == keyEntityC || actor == keyEntityD) {
                drawOrderIcon(canvas, actor, iglx, igly, playerManagedAlly);
            }
        }

        // engine is always drawn last, on top of the other icons.
        drawOrderIcon(canvas, engine, iglx, igly, playerManagedAlly);
    }

    @Override
    public final void initOnce() {
        // Base setup runs before the keys are mapped and the first state is set.
        super.initOnce();

        GLLib.mapKey(false, 50, 8);
        GLLib.mapKey(false, 52, 10);
        GLLib.mapKey(false, 54, 12);
        GLLib.mapKey(false, 56, 14);
        GLLib.mapKey(false, 53, 11);

        // -1 records that no state or mode has been seen yet.
        lastState = -1;
        lastMode = -1;

        setState(1);
        clearLayouts();
    }

    public static boolean needsRedraw;
    public static int idleTime;



    @Override
    public final void runFrame()
    {
        if (stateChangePending)
        {
            // The queued state becomes current and the old current is kept in lastMode; pending
            // values are cleared before runPhase(1) so they don't fire in the new state.
            int l3 = lastState;
            stateChangePending = false;
            lastMode = currentScreen;
            currentScreen = l3;
            lastState = -1;
            pendingScreen = -1;
            pendingArg = -1;
            dispatchState(1);
        }
        if (needsRedraw)
        {
            if (currentScreen == 4)
            {
                playMusic(0, false);
            }
            if (GLLib.resumed)
            {
                if (currentScreen == 2)
                {
                    actionKind = 1;
                }
                else
                {
                    actionKind = 0;
                }
            }
            /* highest key index currently in state 1, or -1 if none */
            int l4;
            int i = -1;
            for (l4 = GLLib.keyCount - 1; l4 >= 0; l4--)
            {
                if (GLLib.keyStatesCurrent[l4] == 1)
                {
                    i = l4;
                    break;
                }
            }

            if (loadPhase == 1 && (i == 2 || i == 14 || i == 1 || i == 8))
            {
                // Only on a two-option dialog do these keys flip the selection between 0 and 1.
                actionKind = (actionKind + 1) % 2;
                bonusActive = true;
                playSound(1, 32, false);
            }
            // && binds tighter than ||, so the pendingScreen check applies only to key 18; keys 5
            // and 11 always dismiss.
            if (i == 5 || i == 11 || i == 18 && pendingScreen != -1)
            {
                pendingScreen = -1;
                pendingAction = 3;
                actionPending = true;

                if (actionKind == 0)
                {
                    playSound(1, 31, false);
                }
                else if (currentScreen == 20 && loadPhase == 1)
                {
                    playSound(1, 35, false);
                }
                else
                {
                    playSound(1, 33, false);
                }
            }
            // Auto-dismiss once fully open (300) and idle for more than 2000 frameDelta units.
            if (loadPhase == 0 && currentScreen != 20 && actionStep == 0x12c && idleTime > 2000)
            {
                pendingAction = 3;
                actionPending = true;
            }
            if (canResume && i == 19 && pendingArg != -1)
            {
                pendingArg = -1;
                actionKind = lastSelectedIndex;
                actionPending = true;
                pendingAction = 3;
                actionKind = 2;
                playSound(1, 31, false);
            }
            // A pending action starts the closing animation only when none is running.
            if (pendingAction != 0 && actionMode == 0)
            {
                actionMode = -1;
            }
            idleTime += GLLib.frameDelta;
            // Opening: grows to 300, then stops and restarts the idle timer.
            if (actionMode > 0)
            {
                actionStep += GLLib.frameDelta;
                bonusActive = true;
                if (actionStep > 0x12c)
                {
                    actionStep = 0x12c;
                    actionMode = 0;
                    idleTime = 0;
                }
            }
            else if (actionMode < 0)
            {
                // Closing: at 0, action 2 reopens the dialog and action 3 hides it.
                actionStep -= GLLib.frameDelta;
                bonusActive = true;
                if (actionStep <= 0)
                {
                    actionStep = 0;
                    actionMode = 0;
                    if (pendingAction == 2)
                    {
                        needsRedraw = true;
                        actionMode = 1;
                    }
                    else if (pendingAction == 3)
                    {
                        needsRedraw = false;
                        actionMode = 1;
                    }
                    pendingAction = 0;
                }
            }
            // Keys are cleared so the press that dismissed the dialog doesn't reach the underlying
            // phase.
            if (!needsRedraw)
            {
                GLLib.clearKeys();
                dispatchState(2);
            }
        }
        else
        {
            dispatchState(2);
        }
        if (needsRedraw)
        {
            // Repaint only when flagged or resumed; bonusActive is reset below, so a still dialog
            // isn't redrawn every frame.
            if (bonusActive || GLLib.resumed)
            {
                dispatchState(3);
                // actionStep runs from 0 to 300, so the clip width scales from 0 to the full 240;
                // at actionStep 150 the width is 120 and x is 60, centred.
                int cutSceneW = actionStep * 240 / 300;

                int cutSceneX = (240 - cutSceneW) >> 1;
                GLLib.setClipRectCurrent(cutSceneX, 0, cutSceneW, 320);
                int l1 = 160;
                int l2 = 26;
                int l3 = 4;

                if (currentScreen == 20 || (currentScreen == 23 && loadPhase == 0))
                {
                    l1 = 265;
                    l2 = 20;
                    l3 = 8;
                    dialogLines = prepareText(fonts[activeFontIndex], dialogText, 200);
                    fonts[activeFontIndex].updateStringSize(dialogText, null);
                    dialogWidth = Animation2.getLineHeight() * dialogLines[0];
                }
                // Box height is the text height plus l3 padding above and below, centred on y 160;
                // with text 60 and l3 4 it is 68, top at 126.
                int j1 = dialogWidth + (l3 << 1);
                if (loadPhase == 0)
                {
                    if (currentScreen == 20 || currentScreen == 23)
                    {
                        fontCache[1].paintFrame(GLLib.graphics, 0x14, 0, 0, 0);
                        fonts[activeFontIndex].drawPage(GLLib.graphics, dialogText, dialogLines, 120, l1, 0, dialogLines[0], 3);

                    }
                    else
                    {
                        GLLib.setFillColor(0x800000FF);
                        GLLib.tileRegion(GLLib.graphics, 20, 160 - (j1 >> 1), 200, j1);
                        GLLib.graphics.setColor(-1);
                        GLLib.fillRectCurrent(20, 160 - (j1 >> 1), 200, j1);
                        dialogLines = prepareText(fonts[activeFontIndex], dialogText, 180);
                        fonts[activeFontIndex].drawPage(GLLib.graphics, dialogText, dialogLines, 120, l1, 0, dialogLines[0], 3);
                    }
                }
                else if (loadPhase == 1)
                {
                    // Two option rows of l2+2 each are added; with l2 26 that is 56 more.
                    j1 += (l2 + 2) << 1;
                    int k1 = l1 - (j1 >> 1);
                    if (currentScreen != 20)
                    {
                        activeFontIndex = 1;
                        fonts[activeFontIndex].setPalette(0);
                    }
                    else
                    {
                        activeFontIndex = 0;
                        fonts[activeFontIndex].setPalette(0);
                    }
                    dialogLines = prepareText(fonts[activeFontIndex], dialogText, 180);
                    if (currentScreen == 20)
                    {
                        fontCache[1].paintFrame(GLLib.graphics, 0x14, 0, 0, 0);
                    }
                    else
                    {
                        drawBackground(1, 0);
                    }
                    k1 += l3 + (dialogWidth >> 1);
                    fonts[activeFontIndex].drawPage(GLLib.graphics, dialogText, dialogLines, 120, k1, 0, dialogLines[0], 3);
                    k1 += (dialogWidth >> 1) + l3 + (l2 + 2 >> 1);
                    fonts[activeFontIndex].updateStringSize(getString(6), null);
                    Animation2.getLineHeight();
                    /* marker behind the selected option */
                    fontCache[1].paintFrame(GLLib.graphics, 0x1e, 120, k1 + (actionKind != 1 ? l2 + 2 : 0), 0);
                    fonts[1].setPalette(actionKind != 1 ? 0 : 1);
                    fonts[1].drawString(GLLib.graphics, getString(6), 120, k1, 3);
                    k1 += l2 + 2;
                    fonts[1].setPalette(actionKind != 0 ? 0 : 1);
                    fonts[1].drawString(GLLib.graphics, getString(7), 120, k1, 3);
                }
                bonusActive = false;
            }
        }
        else
        {
            dispatchState(3);
        }
        processPending(pendingScreen, pendingArg);
        // Counters drop every frame with no lower bound.
        cooldownA--;
        cooldownB--;
        cooldownC--;
        Route.updateSounds();
        if (stateChangePending)
        {
            dispatchState(4);
        }
        // After a resume on screens 19 or 20 with no dialog showing, go to state 5.
        if (GLLib.resumed && (19 == currentScreen || 20 == currentScreen) && !needsRedraw)
        {
            setState(5);
        }
    }



    @Override
    protected final void onPause()
    {
        try
        {
            // Any exception here is ignored; currentAnim is reset when animation 0 isn't playing,
            // so onLeave won't restart it.
            if (!Route.isPlaying(0))
            {
                currentAnim = -1;
            }
        }
        catch (Exception _ex)
        {}
        super.onPause();
        Route.pauseAll();
        // Screen 2 defaults the selection to 1, others to 0.
        if (currentScreen == 2)
        {
            actionKind = 1;
        }
        else
        {
            actionKind = 0;
        }

        GLLib.clearKeys();
    }

    @Override
    protected final void onResume()
    {
        super.onResume();

        // Forces the dialog to repaint on the next frame.
        bonusActive = true;

        // The animation is restarted except on screens 19 and 20 when no dialog is showing.
        if (19 != currentScreen && 20 != currentScreen || needsRedraw)
        {
            playMusic(currentAnim, false);
        }
        GLLib.clearKeys();
    }

    // Statics that GloftWWGU resets when the game starts again.
    static int[] slotCounts;
    static int slotCursor;
    static int slotDelay;
    static int slotMode;
    static boolean slotLocked;
    static int slotOwner;
    static int slotStep;
    static Object slotCache;
    static int focusIndex;
    static int focusTarget;
    static Animation2[] zoneList;
    static Object zoneCache;
    static Object zoneRef;
    static int[] pairBuffer;
    static int spriteX;
    static int spriteY;
    static Object spriteRef;
    static int lastCount;
    static Object routeRef;
    static int routeCount;
    static Object routeCache;
    static int routeIndex;
    static Object pathRef;
    static int pathCount;
    static Object pathCache;
    static Object pointRef;
    static int pointCount;
    static Object pointCache;
    static int pointIndex;
    static Object actorRef;
    static Object actorCache;
    static int actorIndex;
    static Vector pendingEvents;
    static Object eventRef;
    static int eventCount;
    static Object soundRef;
    static int soundCount;
    static Object soundCache;
    static int soundIndex;
    static Object musicRef;
    static int musicIndex;
    static Vector spawnList;
    static Object hitRef;
    static int hitCount;
    static int hitIndex;
    static int timeLeft;
    static int maxLives;
    static int livesLeft;
    static int weaponSlot;
    static int weaponTarget;
    static int aimIndex;
    static int recoilValue;
    static Object cursorRef;
    static Object panelRef;
    static Vector hudItems;
    static Vector hudLabels;
    static Vector hudIcons;
    static Vector hudBars;
    static Vector hudTexts;
    static Vector hudButtons;
    static Vector hudFrames;
    static Vector hudMarks;
    static Vector hudTimers;
    static Vector hudPopups;
    static Vector hudFlashes;
    static Vector hudTips;
    static Vector hudOverlays;
    static Object menuRef;
    static Object menuCache;
    static Object menuRoot;
    static boolean menuEnabled;
    static Vector missionQueue = new Vector(5);
    static boolean missionDone;
    static Object missionRef;
    static int missionIndex;
    static boolean bossDead;
    static boolean bossWaiting;
    static boolean bossEnraged;
    static boolean bossVisible;
    static boolean bossFinal;
    static int[] bossDamage;
    static int[] bossArmor;
    static Object bossRef;
    static int bossWave;
    static boolean gameWon;
    static boolean gamePaused;
    static Object levelRef;
    static int levelIndex;
    static int levelNext;
    static int levelPrev;
    static int levelStart;
    static int levelEnd;
    static int checkpoint;
    static int respawnPoint;
    static boolean canSave;
    static int saveCount;
    static int saveVersion;
    static int loadCount;
    static int loadSlot;
    static Object loadData;
    static Object saveBuffer;
    static int lastSaveIndex;
    static int lastLoadIndex;
    static int dirtyCount;
    static int dirtyMark;
    static Object dirtyFlags;
    static Object settingsRef;
    static Object optionsRef;
    static boolean soundOn;
    static boolean musicOn;
    static boolean vibrateOn;
    static int volume;
    static boolean langLoaded;
    static boolean fontLoaded;
    static boolean fontReady;
    static Object fontRef;
    static boolean imageReady;
    static boolean imageLoaded;
    static int imageIndex;
    static Object imageCache;
    static int textureIndex;
    static boolean textureReady;
    static int textureCount;
    static int textureSlot;
    static Object textureRef;
    static int frameIndex;
    static boolean frameReady;
    static int frameDelay;
    static int frameTotal;
    static int frameSkip;
    static int frameBase;
    static int frameOffset;
    static Object spriteSheet;
    static Object spriteMap;
    static int tickDelay;
    static int tickTotal;
    static int tickBase;
    static int tickOffset;
    static int tickLimit;
    static int tickRate;
    static Object mapRef;
    static Object mapCache;
    static Object tileRef;
    static Object tileCache;
    static Object tileSheet;
    static int tileIndex;
    static int tileCount;
    static Object entityRef;
    static Object entityCache;
    static Entity[] entityList;
    static int scrollX;
    static int scrollY;
    static int cameraZ;
    static int cameraDelay;
    static int cameraRate;
    static boolean shakeEnabled;
    static Object shakeRef;
    static Object flashRef;
    static int flashCount;
    static int flashIndex;
    static int flashTarget;
    static int flashPhase;
    static Object flashData;
    static Object textRef;
    static boolean textVisible;
    static boolean textDone;
    static int textX;
    static int textY;
    static int textTimer;
    static int textSpeed;
    static int textPos;
    static int textColor;
    static int textWidth;
    static int textHeight;
    static boolean textBold;
    static boolean textItalic;
    static int textAlign;
    static boolean textWrap;
    static int textLines;
    static boolean textCenter;
    static int textIndex;
    static boolean hudFlash;
    static int[] unitX;
    static int[] unitY;
    static byte[] unitState;
    static byte[] unitKind;
    static boolean unitDead;
    static int unitHealth;
    static int unitLevel;
    static int unitXp;
    static int unitTarget;
    static int unitGoal;
    static int unitLast;
    static int unitNext;
    static int unitPrev;
    static boolean unitSpawned;
    static Object unitRef;
    static int unitDelay;
    static int unitTime;
    static int unitSpeed;
    static int unitRange;
    static int unitPower;
    static int unitArmor;
    static int unitBonus;
    static int unitMult;
    static int unitFocus;
    static Object unitCache;
    static Object unitRoster;
    static int ammoMax;
    static int ammoCount;
    static int[] ammoSlots;
    static Object ammoRef;
    static int reloadMax;
    static int reloadCount;
    static int reloadTime;
    static int reloadDelay;
    static boolean soundFlag1;
    static boolean soundFlag2;
    static boolean soundFlag3;
    static boolean soundFlag4;
    static boolean soundFlag5;
    static boolean soundFlag6;
    static boolean soundFlag7;
    static boolean soundFlag8;
    static boolean soundFlag9;
    static boolean soundFlag10;
    static boolean soundFlag11;
    static boolean soundFlag12;
    static boolean soundFlag13;
    static int[] linkCounts;
    static int[] labelWidths;
    static int labelIndex;
    static long[] timeStamps;
    static long[] timeDeltas;
    static long totalTime;
    static boolean timeRunning;
    static int[] palette;
    static byte[] buffer;
    static Object bufferRef;
    static boolean bufferReady;
    static Object bufferCache;
    static boolean streamOpen;
    static int streamPos;
    static Object streamRef;
    static int streamId;
    static boolean streamDone;
    static int streamBytes;
    static Object mediaRef1;
    static Object mediaRef2;
    static Object mediaRef3;
    static Object mediaRef4;
    static Object mediaRef5;
    static Object mediaRef6;
    static Object mediaRef7;
    static Object mediaRef8;
    static Object mediaRef9;
    static Object mediaRef10;
    static boolean mediaReady;
    static Object mediaCache;
    static boolean mediaLoop;
    static boolean mediaPaused;
    static int mediaVolume;
    static int mediaPan;
    static int mediaPlaying;
    static boolean mediaActive;
    static Object mediaList;
    static int mediaCount;
    static int mediaIndex;
    static int mediaTimer;
    static int mediaStart;
    static int mediaEnd;
    static int mediaRepeat;
    static int mediaFade;
    static boolean mediaMuted;
    static int gridX;
    static int gridY;
    static int gridWidth;
    static int gridHeight;
    static int gridLeft;
    static int gridRight;
    static int gridTop;
    static int gridBottom;
    static int gridCell;
    static int gridRow;
    static int gridCol;
    static int gridMin;
    static int gridMax;
    static int gridMark;
    static boolean gridDirty;
    static int scoreBonus;
    static int scoreMulti;
    static int scoreLast;
    static int scoreBest;
    static int scoreTotal;
    static int scoreDelta;
    static int[] scoreBreakdown;
    static int comboBonus;
    static int comboStreak;
    static int comboMax;
    static int comboLast;
    static int comboFlag;
    static Object comboRef;
    static Object comboCache;
    static Object comboList;
    static Object comboItems;
    static Object comboSlots;
    static int ratingValue;
    static int ratingIndex;
    static int ratingLast;
    static int ratingCount;
    static int ratingTotal;
    static int ratingBonus;
    static int ratingMulti;
    static int ratingDelta;
    static int ratingBase;
    static Object ratingRef;
    static int titleWidth;
    static int titleGap;
    static int titleAlpha;
    static int titleTimer;
    static Object titleRef;
    static int titleIndex;
    static boolean titleDone;
    static int infoSlot;
    static Object infoRef;
    static Object infoList;
    static int infoWidth;
    static int infoTimer;
    static int infoX;
    static int infoY;
    static int infoCount;
    static int infoFlag;
    static Object infoCache;
    static int infoLeft;
    static int infoRight;
    static int infoTop;
    static int infoBottom;
    static int infoStep;
    static Object infoItems;
    static int infoLength;
    static Object briefingText;
    static Object briefingList;
    static Object briefingRef;
    static Object briefingCache;
    static Object briefingItems;
    static Route[] routes;
    static int[] routeStartX;
    static int[] routeStartY;
    static int[] routeEndX;
    static int[] routeEndY;
    static byte[] routeKind;
    static int[] routeSpeed;
    static boolean[] routeActive;
    static int routeTotal;
    static Object spawnRef;
    static Object spawnCache;
    static int spawnTarget;
    static int spawnDelay;
    static int spawnRate;
    static int spawnTotal;
    static Object spawnSlots;
    static int[] spawnPoints;
    static Object spawnPoolRef;
    static Object spawnPoolCache;
    static Object spawnPoolList;
    static Object spawnPoolItems;
    static Object spawnPoolData;
    static int spawnPoolIndex;
    static int spawnPoolTarget;
    static int boundsMin;
    static int boundsMax;
    static int boundsIndex;
    static int boundsTarget;
    static boolean boundsLocked;
    static int boundsStartX;
    static int boundsStartY;
    static int cursorX;
    static int cursorY;
    static int cursorZ;
    static int cursorDelay;
    static Object cursorList;
    static int cursorCount;
    static boolean cursorActive;
    static int cursorTimer;
    static int cursorHint;
    static int[] stepDelays;
    static Object stepRef;
    static Object stepCache;
    static Object stepList;
    static Object stepItems;
    static Object stepData;
    static Object stepRoster;
    static int stepCount;
    static int stepIndex;
    static int stepTarget;
    static int stepLast;
    static int stepNext;
    static int stepPrev;
    static int stepFocus;
    static int stepGoal;
    static boolean stepDone;
    static int[] stepTimes;
    static boolean[] stepFlags;
    static byte[] stepBuffer;
    static int stepPos;
    static int stepScale;
    static int stepStart;
    static int stepEnd;
    static int stepRate;
    static int stepBase;
    static int stepOffset;
    static int stepTotal;
    static int stepMode;
    static int stepKind;
    static boolean stepReady;
    static Object stepSheet;
    static short[] stepShorts;
    static Object stepMap;
    static int stepCounter;
    static int stepSpare;
    static int stepBufferSize;
    static int[][] linkTable;
    static String[] labelTable;
    static int[][] spawnPoolBounds;

    // State the callers of this class read and write under these names.
    static Unit activeCheckpoint;
    static int activeMenu;
    static int activeSpeech;
    static Unit activeSwitch;
    static boolean aimLocked;
    static Entity[] animTables;
    static int animTicks;
    static int audioFlags;
    static int blockerCount;
    static Unit[] blockers;
    static int bonusPhase;
    static boolean bonusTimerActive;
    static Unit bossUnit;
    static int[] checkpointArea;
    static java.util.Vector checkpoints = new java.util.Vector();
    static int[] controlBounds;
    static int controlMode;
    static Unit controlledUnit;
    static Unit controller;
    static int currentArea;
    static int cutsceneId;
    static Unit dialogSpeaker;
    static int dialogState;
    static int dragSpot;
    static Animation2 enemySprite;
    static boolean firstMountPending;
    static java.util.Vector gangMembers;
    static Unit grabUnit;
    static boolean hasCommander;
    static boolean hasSupport;
    static int hidingSpotCount;
    static Entity[] hidingSpots;
    static boolean hitFlash;
    static int hitFlashDefault;
    static int hitFlashValue;
    static int laneCount;
    static int laneIndex;
    static boolean laneLooping;
    static Unit lastCheckpoint;
    static int lastCommand;
    static Unit leaderUnit;
    static int level;
    static boolean levelLocked;
    static Unit lockedTarget;
    static int maxSpawnCount;
    static boolean missionStarted;
    static int now;
    static Orientation orientation = new Orientation();
    static int pathLength;
    static boolean pointerHeld;
    static int pointerId;
    static int recordCount;
    static int[][] records;
    static int[] rectArea;
    static int[] removalRect;
    static boolean rewardDirty;
    static int rewardTotal;
    static boolean siegeStarted;
    static Route sightSprite;
    static Entity spawnParent;
    static boolean tallyDone;
    static int targetMode;
    static boolean trackEnemies;
    static boolean triggerFlag;
    static int[] triggerRect;
    static int tutorialStep;
    static int uiMode;
    static int[][] upgradeTable;
    static boolean useAltAim;
    static int[] viewRect;
    static int[] weaponUpgrades;
    static Animation2[][] zoneTable;

    // Lost with the rest of the class and written from their calls: each keeps the signature its
    // callers use and returns a neutral value, as no surviving code fixes more of what it did.
    static void addActiveObject(int p0) {}
    static boolean aimReady(int p0) { return false; }
    static void applyAnim(int p0) {}
    static void applyChoice(boolean p0) {}
    static void applyFlag(int p0, int p1, boolean p2) {}
    static void applyTextMode(int p0, int p1) {}
    static boolean areAreasLinked(int p0, int p1) { return false; }
    static void assignOrder(Unit p0, int p1, int p2, Unit p3) {}
    static void buildPath(Entity p0, int p1, int p2, int p3) {}
    static void calcOffsets(int[][] p0) {}
    static boolean canRelease() { return false; }
    static boolean canSpawnNow() { return false; }
    static boolean canTriggerEvent() { return false; }
    static int cellIndexOf(int p0, int p1) { return 0; }
    static void clearCache(int p0, int p1) {}
    static void clearCachedFrame() {}
    static void clearLockedTarget() {}
    static void clearScreenState() {}
    static void clearSelection() {}
    static void closeDialog() {}
    static void closeMenu(int p0) {}
    static void closeOverlay(int p0) {}
    static int colDetect(int p0, int p1) { return 0; }
    static Vector collectCandidates(int[] p0) { return null; }
    static void commitShopChanges() {}
    static int compact(Entity[] p0, int p1) { return 0; }
    static int computeJumpSpeed(int p0, int p1, int p2) { return 0; }
    static void consumeInput() {}
    static boolean consumeStamina(int p0) { return false; }
    static int countUnlocked(int p0) { return 0; }
    static Unit createGun(EnemyUnit p0, int p1) { return null; }
    static Unit createIndicator(EnemyUnit p0) { return null; }
    static Unit createMarker(int p0) { return null; }
    static Unit createMeleeWeapon(EnemyUnit p0, int p1) { return null; }
    static Unit createPrimaryThrowable() { return null; }
    static Unit createRopeWeapon() { return null; }
    static Unit createSecondaryThrowable() { return null; }
    static Unit createSupport(int p0) { return null; }
    static Unit createUnit(int p0) { return null; }
    static void despawn(EnemyUnit p0, int p1, boolean p2) {}
    static void dispatchPhase(int p0, int p1, boolean p2) {}
    static void drawBackground(int p0, int p1) {}
    static void drawBeam(CanvasPainter p0, int p1, int p2, int p3, int p4) {}
    static void drawLayer(CanvasPainter p0, int p1) {}
    static void drawMapDecor(CanvasPainter p0) {}
    static void drawMarker(CanvasPainter p0, int p1, int p2, int p3, int p4) {}
    static void drawMissionBanner2() {}
    static void drawOverlays(CanvasPainter p0) {}
    static void drawPanel(CanvasPainter p0) {}
    static void drawShopDetails() {}
    static void drawShopFooter() {}
    static void drawShopList(int p0, int p1) {}
    static void drawTitle(int p0, int p1, int p2) {}
    static void dropLoot(Actor p0, int p1) {}
    static void endFrame() {}
    static void endLevel(int p0) {}
    static void endTimedEvent() {}
    static int[] findEscapePoint(EnemyUnit p0) { return null; }
    static Entity findNearest(Vector p0, int p1, GameScene p2) { return null; }
    static int findObjectIndex(int p0) { return 0; }
    static int[] findSpawnOffset(EnemyUnit p0) { return null; }
    static void finishAction() {}
    static void finishDraw(CanvasPainter p0, int[] p1) {}
    static void finishLanes(boolean p0) {}
    static Entity firstUnit() { return null; }
    static void flushPending() {}
    static void forceRedraw() {}
    static boolean frameCacheB() { return false; }
    static int getAnimationData(Animation2 p0, int p1) { return 0; }
    static Entity getScript(int p0) { return null; }
    static Entity getScriptStep(int p0) { return null; }
    static Entity getWaypoint(int p0) { return null; }
    static Entity getWeaponInfo(int p0) { return null; }
    static void handleTurn() {}
    static boolean hasLiveEntities() { return false; }
    static void initHud() {}
    static void initLevel(boolean p0) {}
    static void initResults() {}
    static void initScroll() {}
    static boolean inputActive() { return false; }
    static EnemyUnit instantiate(Entity p0) { return null; }
    static boolean isActiveArea(int p0) { return false; }
    static boolean isBlocked(int p0, int p1) { return false; }
    static boolean isCombatEnabled() { return false; }
    static boolean isDialogDone() { return false; }
    static boolean isEngineActive() { return false; }
    static boolean isEntryUnlocked(int p0, int p1) { return false; }
    static boolean isHintEnabled() { return false; }
    static boolean isInArea(int p0, int p1, int p2) { return false; }
    static boolean isInputLocked() { return false; }
    static boolean isLayoutReady() { return false; }
    static boolean isLevelFinished() { return false; }
    static boolean isOccludedBy(Actor p0, Actor p1) { return false; }
    static boolean isPlaying() { return false; }
    static boolean isPointBlocked(int p0, int p1) { return false; }
    static boolean isReadyAfterDelay(int p0, int p1) { return false; }
    static boolean isRegistered(Entity p0) { return false; }
    static boolean isSameCell(int[] p0, int[] p1) { return false; }
    static boolean isSlotUnlocked(int p0, int p1) { return false; }
    // Invented: the flag Mission.setSoundEnabled turns off while a mission holds a slot is lost
    // (setFlag is a plain body), so mission spawners count it as on; they wait for empty slots.
    static boolean isSpawningEnabled() { return true; }
    static boolean isTouchMode() { return false; }
    static void issueOrder(Unit p0, int p1, int p2, Unit p3) {}
    // The common entities were read here: levelData2, read by the next loading step as one count
    // per hero skin row, and the player, which the title screen resets. Without the lost data
    // every row is empty and the player has default attributes.
    static void loadCommonData() {
        if (levelData2 == null) {
            levelData2 = new Entity();
            levelData2.attributes = new short[19];
        }
        if (engine == null) {
            engine = (GameScene) createEntity(2, 0, 0, 0, new short[32], false);
        }
    }
    static void loadLevelAssets() {}
    static void markArea(int[] p0, int p1, int p2) {}
    static void moveHeroTile(int p0, int p1, boolean p2) {}
    static void notifyEntity(Unit p0, int p1) {}
    static void notifyModeChanged() {}
    static void notifyModeChanged2() {}
    static void onPlayerDeath() {}
    static void onPlayerKill() {}
    static void onPromptConfirmed() {}
    static void openMenuList(int p0, int p1, boolean p2, Object p3) {}
    static void openOverlay(int p0) {}
    static void openResultsMenu() {}
    static void paintCount() {}
    static void playSplash() {}
    static void postMessage(int p0, int p1, int p2, int p3, int p4, Object p5) {}
    static void prepareDialog(boolean p0) {}
    static void prepareLevel() {}
    static void prepareStage() {}
    static int progressWidth(int p0) { return 0; }
    static void queueAction(int p0) {}
    static void queueScene(int p0, int p1, int p2) {}
    static int readInput() { return 0; }
    static void rebuildUi() {}
    static void refresh() {}
    static void refreshAnimation(int p0, boolean p1) {}
    static void refreshGroup() {}
    static void refreshMenu() {}
    static void refreshStatus(boolean p0) {}
    // Written from activate, its caller: an entity woken in the level joins effectList, whose
    // active entries each level frame updates. Units are left out, as before: what lists them
    // (registerUnit, registerScene) is lost, initGameplay lists the hero, and a listed unit would
    // run its lost routines each frame. The list is made when the level starts, after the loader
    // woke the hero.
    static void register(Entity p0) {
        if (effectList != null && !(p0 instanceof Unit) && indexOfEntity(effectList, effectCount, p0) == -1) {
            effectList[effectCount++] = p0;
        }
    }
    static void registerEntity(Unit p0) {}
    static void registerScene(GameScene p0, boolean p1, int p2) {}
    static Actor registerUnit(Entity p0) { return null; }
    static void reloadStrings() {}
    static void resetClip(CanvasPainter p0) {}
    static void resetDrawState() {}
    static void resetFlags() {}
    static void resetFrameState(Animation2 p0, int p1) {}
    static void resetLevelState() {}
    static void resetLists() {}
    static void resetPlayState() {}
    static void resetPlayerInput() {}
    static void resetProgress(int p0) {}
    static void resetSession() {}
    static void restoreCashedLevels(int group) {
        // The level's list has just flagged the actor sprites it uses, after the sprite steps
        // ran: the flagged ones not yet cached load now from the actor archive.
        setCurrentTitle("/14");
        for (int i = 0; i < activeFlags[group].length; i++) {
            loadActorSprite(i);
        }
        currentLevelName = null;
        closeChunk();
    }
    static void restoreControls() {}
    static void restoreHud() {}
    static void restoreView(int p0) {}
    static void resumeLoad() {}
    static void rewardPlayer() {}
    static void savePrefs() {}
    static Entity secondUnit() { return null; }
    static void sendTaskEvent(int p0, int p1, int p2) {}
    static void setAnimation(int p0, boolean p1) {}
    static void setCheckpoint(int p0) {}
    static void setCinematicMode(int p0) {}
    static void setCollisionArea(int[] p0, int p1, int p2) {}
    static void setFlagAll(int p0, int p1, boolean p2) {}
    static void setFont(int p0, int p1) {}
    static void setLevelLayout(int p0, int p1, int p2, int p3, int p4, int p5) {}
    static void setMenuLayout(int p0, int p1, int p2, int p3, int p4, int p5) {}
    static void setMode(int p0, boolean p1) {}
    static void setObjectFlag(int p0, int p1, boolean p2) {}
    static void setScriptValue(int p0, int p1) {}
    static void setSoftKeys(int p0, int p1) {}
    static void setSpawnParam(int p0, int p1, int p2, int p3) {}
    static void setSpritePalette(Animation2 p0, int p1) {}
    static void setSwitch(int p0, boolean p1) {}
    static void setTextColor(int p0, int p1) {}
    static void showBonus() {}
    static void showConfirm(int p0, int p1, boolean p2) {}
    static void showDefeat() {}
    static int showDialog(String p0, int p1, boolean p2) { return 0; }
    static void showEnterPrompt(EnemyUnit p0, Unit p1) {}
    static void showHelp(int p0) {}
    static void showHint(int p0) {}
    static void showInfo(int p0) {}
    static void showIntro() {}
    static void showMenuScreen(int p0, boolean p1) {}
    static void showMessage(int p0) {}
    static void showMessage(int p0, int p1, boolean p2) {}
    static void showMessage(int p0, int p1, int p2, int p3) {}
    static void showMountTutorial() {}
    static void showPanel(int p0, int p1, boolean p2) {}
    static void showVictory() {}
    static void showWeaponUnlock(int p0, int p1) {}
    static void shuffle(int[][] p0) {}
    static void skipFrame() {}
    static boolean sortsBefore(Entity p0, Entity p1) { return false; }
    static void spawnEffect(int p0, int p1, int p2, int p3, int p4, EnemyUnit p5) {}
    static int spawnEffect(int p0, int p1, int p2, int p3, int p4, int p5, Object p6) { return 0; }
    static EnemyUnit spawnEnemyAt(int p0, int p1) { return null; }
    static void spawnLoot(int p0) {}
    static Unit spawnOverlay() { return null; }
    static Unit spawnUnitAt(int p0, int p1, int p2) { return null; }
    static void startLane(Unit p0, int p1, int p2, int p3) {}
    static void startPlay() {}
    static void stopCamera() {}
    static void switchMenu(int p0, int p1) {}
    static Entity takeFromPool(Unit p0) { return null; }
    static int toGroup(int p0) { return 0; }
    // Invented from its callers (a mission's events after they move the camera to it, a boss
    // phase, cinematic command 120): the event is a cinematic's key, queued for the level frame.
    static void triggerEvent(int p0) { pendingCinematic = p0; }
    static void unregister(Entity p0) {}
    static void unregister(Entity p0, int p1) {}
    static void updateDialog() {}
    static void updateFrame() {}
    static void updateGoldDisplay() {}
    static void updateHud() {}
    static void updateHudTarget() {}
    static void updateLevelStatus(int p0) {}
    static void updateSpawns() {}
    static short[] wrapText(Animation2 p0, String p1, int p2) { return null; }
    static int initialValue(int p0) { return 0; }
    static void openDialog(int p0, int p1, int p2) {}
    static void openDialog(int p0, int p1, int p2, int p3, boolean p4) {}
    static void drawFrame(CanvasPainter p0, int p1, int p2, int p3, int p4) {}
    static void setFlag(int p0, int p1, boolean p2) {}
    static void resetCamera(int p0, int p1, int p2) {}
    static Vector missionUnits = new Vector();
}
