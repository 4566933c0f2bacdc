package com.solsatra.android.GAND.GloftGC20.MCGmorderncombat2;

import app.obrora.ActorCell;
import app.obrora.BackBuffer;
import app.obrora.ClassicControls;

public final class Game extends GameCanvas
{
    private static BackBuffer screenBuffer;
    static BackBuffer backBuffer;
    public static CombatAi cameraController;
    static Sprite cursorSprite;
    static Sprite markerSprite;
    static Sprite arrowSprite;
    static Sprite iconSprite;
    static Sprite flashSprite;
    public static Sprite hudSprite;
    public static Sprite[] hudSprites;
    public static Sprite bannerSprite;
    public static AnimSet[] fontSets;
    static Actor targetActor;
    static Player2 player;
    public static Actor focusEntity;
    static Actor lockedActor;
    static Actor bossActor;
    public static GameState gameState;
    public static Hud hud;
    public static Actor cameraFocus;
    public static Actor holdEntity;
    public static Actor vehicleActor;
    public static Sprite muzzleSprite;
    public static Sprite explosionSprite;
    public static Sprite smokeSprite;
    public static AnimSet[] digitFonts;
    public static AnimSet[] effectSets;
    public static int viewX;
    public static int viewY;
    public static int viewFlags;
    static boolean viewLocked;
    public static int mapWidth;
    public static short[] mapTiles;
    public static int lastKey;
    public static int currentKey;
    public static byte[] mapData;
    static byte[] collisionData;
    public static int mapColumns;
    public static int mapRows;
    public static int tileWidth;
    public static int tileHeight;
    public static int levelIndex;
    public static int elapsedMs;
    public static int killCount;
    public static int bonusScore;
    public static int comboCount;
    public static int currentScreen;
    public static int menuIndex;
    public static int[] clipBounds;
    private static byte[] levelBytes;
    private static byte[] saveBytes;
    public static short[] triggerTable;
    public static int cursorIndex;
    public static int bannerOffset;
    public static int selectedIndex;
    static boolean paused;
    public static boolean stateChanged;
    public static int scoreX;
    public static int scoreY;
    static int missionTimer;
    public static boolean missionFailed;
    static int timerMinutes;
    static int timerSeconds;
    static int shakeX;
    static int shakeY;
    static int shakeTime;
    public static boolean abortRequested;
    public static boolean hudVisible;
    private static int loadStep;
    public static int loadTotal;
    static int loadProgress;
    public static String levelName;
    public static long elapsedTime;
    public static boolean pendingAction;
    public static boolean canFire;
    static int[] spawnPoints;
    public static boolean gameOver;
    public static String currentText;
    static int dialogLine;
    static int dialogPage;
    public static boolean levelCleared;
    public static int pivotY;
    static String messageText;
    public static boolean hasTargets;
    public static boolean dialogOpen2;
    static int rankTimer;
    public static boolean bannerShown;
    public static boolean reloading;
    public static boolean showStats;
    private static int weaponSlot;
    public static byte[][][] animTables;
    static int spawnX;
    static int spawnY;
    public static int offsetX;
    public static int offsetY;
    static int[] enemyX;
    static int[] enemyY;
    static int[] enemyType;
    static int[] enemyState;
    static int[] enemyTimer;
    static int[] enemyHealth;
    public static int[] saveSlots;
    private static BackBuffer loadingImage;
    public static boolean hintsEnabled;
    private static int scrollOffsetX;
    private static int scrollOffsetY;
    static ActorCell graphics;
    public static BackBuffer[] images;
    public static int soundCooldown;
    public static int cameraY;
    public static int cameraX;
    /**
     * Starts true, so the first frame is drawn.
     */
    static boolean needsRedraw = true;
    public static int actorCount = 0;
    public static boolean isFlipped = false;
    public static int selectedItem = -1;
    public static int hoverItem = -1;
    public static boolean isDragging = false;
    private static int[] menuItemsMain = {303, 106, 73, 45, 79, 80, 82};
    private static int[] menuItemsPause = {107, 108, 79, 80, 71, 84};
    private static int[] confirmItems = {34, 35};
    private static int[] optionItems = {58, 59, 60};
    private static int[] ingameItems;
    private static int[] helpItems;
    static boolean soundEnabled;
    public static byte[] resourceBuffer;
    static boolean isLoading;
    public static int menuCursor;
    private static int[] bufferSizes;
    private static int[] poolSizes;
    public static int[] rankColors;
    public static boolean showDebug;
    public static int difficulty;
    private static int[][] menuGroups;
    static int viewWidth;
    public static int viewOffset;
    public static int zoomLevel;
    public static int[][] softkeyMap;
    static int scrollIndex;
    static int menuPage;
    static int pageCount;
    static int pageOffset;
    static int[] menuOrder;
    public static boolean[] unlockedLevels;
    public static int scoreTotal;
    public static int scoreBonus;
    public static int scoreKills;
    public static boolean scoreCounted;
    public static final int[] levelGroups;
    public static boolean tutorialEnabled;
    private static int[] levelTypes;
    private static String[] levelFiles;
    private static int storyPage;
    public static int creditsY;
    public static int creditsLine;
    public static int statShots;
    public static int statHits;
    public static int[] medalX;
    public static int[] medalY;
    public static int[] medalState;
    public static int medalCount;
    public static Actor pickupActor;
    public static int ammoWarning;
    private static int pendingEventFlags;
    private static int pendingEventX;
    private static int pendingEventY;
    static int shakeAmount;
    static int shakeDuration;
    static int fadeLevel;
    static int fadeTarget;
    static int fadeSpeed;
    static int fadeColor;
    public static int hitCount;
    public static int deathCount;
    public static Actor[] slotActors;
    public static int hudAlpha2;
    public static int hudTimer;
    private static int[] achievementProgress;
    public static final int[] soundMap;
    private static int[][] weaponTable;
    public static final int[] bossLevels;
    public static final int[] checkpointLevels;
    public static final int[] cutsceneIds;
    public static int actorPoolCount;
    public static Actor[] actorPool;
    public static int bulletCount;
    public static Actor[] bullets;
    public static int effectCount;
    public static Actor[] effects;
    static boolean poolsReady;
    public static Sprite overlaySprite;
    public static int overlayId;
    static int lastSound;
    static boolean musicPlaying;
    public static boolean musicPaused;
    public static boolean cheatFastMove;
    public static boolean cheatShowRect;
    public static boolean cheatShowPhysics;
    public static boolean cheatShowWays;
    public static boolean cheatGolden;
    static String cheatInput;
    static int cheatIndex;
    static int touchX;
    static int touchY;
    static int touchId;
    static boolean touchActive;
    private static int fpsFrames;
    private static int fpsTime;
    private static int fpsLimit;
    public static int hitX;
    public static int hitY;
    public static int hitTime;
    public static int maxHealth;
    public static int regenRate;
    public static boolean regenEnabled;
    public static boolean invincible;
    public static int damageScale;
    private static int[] weaponClips;
    public static boolean weaponJammed;
    public static boolean weaponSwitching;
    public static int pageIndex;
    public static int pageMask;
    private static int[] ditherPattern;
    private static byte[] soundData;
    public static boolean vibrationEnabled;
    private static final int[] respawnTimes;
    private static boolean hasSave;
    private static int respawnTime;
    private static int frameNumber;
    private static int frameStart;
    private static int[] particleX;
    private static int[] particleY;
    private static int[] particleVx;
    private static byte[] particleKind;
    private static boolean hasBackup;
    public static int[] scoreTable;
    public static int[] timeTable;
    public static int[] killTable;
    public static byte[] recordData;
    public static int recordScore;
    public static int recordTime;
    public static int recordKills;
    public static int recordRank;
    public static String[] textLines;
    static int textLineCount;
    static int textSelection;
    static int textScroll;
    private static boolean textWrapped;
    public static int textSpeed;
    public static boolean textDone;
    static int[] popupRect;
    static int[][][] difficultyTable;
    public static int bossHealth;
    public static int bossPhase;
    public static int bossTimer;
    public static boolean bossActive;
    public static boolean bossDefeated;
    public static int sniperX;
    public static int sniperY;
    public static boolean sniperMode;
    static int[] pathNodes;
    static int[] pathBuffer;
    static int[] pathCosts;
    static int pathStart;
    static int pathEnd;
    static int[] waypoints;
    static int waypointIndex;
    static int waypointCount;
    static int grenadeCount;
    public static int[] grenadeTimers;
    public static boolean grenadeArmed;
    public static int aimX;
    public static int aimY;
    public static int aimAngle;
    public static int[] aimOffsets;
    public static int flashColor;
    public static int clipOffset;
    static int[] soundQueue;
    static int soundQueueSize;
    public static boolean soundMuted;
    private static int[] objectiveCounts;
    static String statusText;
    static boolean statusVisible;

    static {
        int[] softkeyIds = {6, 7};
        ingameItems = new int[]{29, 98, 57, 97, 9};
        helpItems = new int[]{13, 14, 17, 15, 16, 18, 20, 22, 21};
        int[] digitFrames = {46, 47, 48, 49, 50, 51, 52, 53, 54, 55, -2147483592};
        soundEnabled = true;
        resourceBuffer = null;
        isLoading = false;
        menuCursor = 0;
        bufferSizes = new int[]{4, 256, 128, 256, 8, 8};
        poolSizes = new int[]{64, 4, 16, 16, 4};
        rankColors = new int[]{0, 3394611, 3342336, 16711680, 16750848, 16776960, 10027263, 16711884, 255, 255, 255, 255};
        showDebug = false;
        difficulty = 2;
        menuGroups = new int[][]{{0, 1, 2}, {3, 4, 5, 6}, {7, 8, 9, 10}};
        viewWidth = 240;
        viewOffset = 0;
        zoomLevel = 1;
        softkeyMap = new int[][]{{4, 2}, {5, 3}};
        scrollIndex = 0;
        menuPage = 0;
        pageCount = 1;
        pageOffset = 0;
        menuOrder = new int[]{0, 1, 3, 2, 4, 5, 6, 7, 8, 9, 10, 11};
        // Twelve entries, and only the first starts unlocked.
        unlockedLevels = new boolean[]{true, false, false, false, false, false, false, false, false, false, false, false};
        scoreTotal = 0;
        scoreBonus = 0;
        scoreKills = 0;
        scoreCounted = false;
        // levelGroups, levelTypes and objectiveCounts hold 11 entries each, as do the inner rows
        // of difficultyTable. Adding an entry to one without the others leaves them with different
        // lengths.
        levelGroups = new int[]{0, 0, 0, 1, 3, 1, 2, 4, 4, 4, 3};
        tutorialEnabled = true;
        levelTypes = new int[]{3, 3, 3, 3, 0, 0, 0, 1, 1, 1, 0};
        // Holds 22 strings, twice the 11-entry count of the tables above.
        levelFiles = new String[]{"/11", "/16", "/11", "/17", "/11", "/18", "/15", "/19", "/13", "/20", "/15", "/21", "/14",
                "/22", "/12", "/23", "/12", "/24", "/12", "/25", "/13", "/26"};
        storyPage = 1;
        creditsY = 0;
        creditsLine = 0;
        statShots = 0;
        statHits = 0;
        medalX = new int[4];
        medalY = new int[4];
        medalState = new int[4];
        medalCount = 11;
        pickupActor = null;
        ammoWarning = 10;
        pendingEventFlags = 0;
        pendingEventX = 0;
        pendingEventY = 0;
        shakeAmount = 0;
        shakeDuration = 0;
        fadeLevel = 0;
        fadeTarget = 0;
        fadeSpeed = 0;
        fadeColor = 0;
        hitCount = 0;
        deathCount = 0;
        slotActors = new Actor[30];
        hudAlpha2 = 0;
        hudTimer = 0;
        achievementProgress = new int[56];
        soundMap = new int[]{0, 1, -1, -1, -1, 4, 5, 6, 0, 8, -1, 9, 12, 13, 15, 16, -1, 13, -1, -1, 14, 31, 27, 30, 33, 8,
                41, 42, 43, 48, -1, 32};
        // The third column runs 0 to 7 and equals the row index.
        weaponTable = new int[][]{{0, 0, 0}, {0, 1, 1}, {0, 2, 2}, {0, 3, 3}, {1, 0, 4}, {1, 1, 5}, {1, 2, 6}, {1, 3, 7}};
        bossLevels = new int[]{2};
        checkpointLevels = new int[]{3, 10, 7, 18, 54, 22, 28, 35, 40, 45, 46, 49, 51};
        cutsceneIds = new int[]{25, 32, 39, 29, 44};
        actorPoolCount = 0;
        // Pool capacities are 1500 actors, 200 bullets and 450 effects, and each count starts at
        // 0.
        actorPool = new Actor[1500];
        bulletCount = 0;
        bullets = new Actor[200];
        effectCount = 0;
        effects = new Actor[450];
        poolsReady = false;
        overlaySprite = null;
        overlayId = -1;
        lastSound = -1;
        musicPlaying = false;
        musicPaused = false;
        int[] cheatCombos = {1028, 4112, 8256, 2304};
        int[] cheatKeys = {262144, 2, 128, 8, 4112, 32, 512, 1028, 2304, 8256};
        String[] cheatNames = {"Fast Move", "Show Rect", "Show Phy", "Show Ways", "Golden", "no used", "no used",
                "unlock level", "Level Complete", "Level Failed"};
        cheatFastMove = false;
        cheatShowRect = false;
        cheatShowPhysics = false;
        cheatShowWays = false;
        cheatGolden = false;
        cheatInput = null;
        cheatIndex = 0;
        touchX = -1;
        touchY = -1;
        touchId = -1;
        touchActive = false;
        fpsFrames = 0;
        fpsTime = 0;
        fpsLimit = 60;
        hitX = 0;
        hitY = 0;
        hitTime = 0;
        maxHealth = 100;
        regenRate = 50;
        regenEnabled = true;
        invincible = false;
        damageScale = 1;
        weaponClips = new int[]{6, 6, 9, 2, 4, 4, 4, 4, 4, 2, 4, 6, 4, 6, 2, 7, 2};
        weaponJammed = false;
        weaponSwitching = false;
        pageIndex = 0;
        pageMask = 0;
        ditherPattern = new int[]{572662306, 1145324612, -2004318072, -1431655766, -572662307, -572662307, -2004318072, 1145324612};
        soundData = null;
        vibrationEnabled = true;
        respawnTimes = new int[]{480, 720, 960};
        hasSave = true;
        // Must stay after respawnTimes is assigned, because static initialisers run in textual
        // order.
        respawnTime = respawnTimes[0];
        frameNumber = 0;
        frameStart = 0;
        particleX = new int[120];
        particleY = new int[120];
        particleVx = new int[120];
        particleKind = new byte[120];
        hasBackup = false;
        int[] maskValues = {-1027423550, -1229539658, -2021161081};
        scoreTable = null;
        timeTable = null;
        killTable = null;
        recordData = null;
        recordScore = 0;
        recordTime = 0;
        recordKills = 0;
        recordRank = 0;
        (new int[1])[0] = 1;
        textLines = null;
        textLineCount = 0;
        textSelection = -1;
        textScroll = 0;
        textWrapped = false;
        textSpeed = 1;
        textDone = false;
        popupRect = new int[4];
        difficultyTable = new int[][][]{{{330, 300, 330, 210, 330, 0, 330, 300, 210, 210, 330}, {8, 8, 8, 0, 8, 0, 8, 8, 0, 0, 8},
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {3, 3, 3, 0, 3, 0, 3, 3, 0, 0, 3}},
                {{420, 420, 420, 240, 420, 0, 420, 390, 240, 240, 420}, {6, 6, 6, 0, 6, 0, 6, 6, 0, 0, 6},
                {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2}, {1, 1, 1, 0, 1, 0, 1, 1, 0, 0, 1}}};
        bossHealth = 100;
        bossPhase = 0;
        bossTimer = 0;
        bossActive = false;
        bossDefeated = false;
        sniperX = 0;
        sniperY = 0;
        sniperMode = false;
        pathNodes = null;
        pathBuffer = new int[1024];
        pathCosts = null;
        pathStart = 0;
        pathEnd = 0;
        waypoints = null;
        waypointIndex = 0;
        waypointCount = 0;
        grenadeCount = 3;
        grenadeTimers = new int[3];
        grenadeArmed = false;
        aimX = 0;
        aimY = 0;
        aimAngle = 0;
        aimOffsets = new int[]{-30, 0, 30};
        flashColor = 16777215;
        clipOffset = 0;
        String[] mimeTypes = {"audio/x-wav", "audio/midi", "audio/amr"};
        byte[] formatBytes = {82, 77, 35};
        soundQueue = new int[2];
        soundQueueSize = 0;
        soundMuted = false;
        objectiveCounts = new int[]{1, 1, 1, 3, 5, 3, 4, 2, 2, 2, 2};
        statusText = null;
        statusVisible = false;
    }

    Game(Object host, Object display)
    {
        // These fields are static, so each construction resets them for every user of the class.
        super(host, display);
        currentKey = 1;
        lastKey = -1;
        cursorIndex = -1;
        stateChanged = false;
        abortRequested = true;
        bannerOffset = 0;
        elapsedMs = 0;
    }

    /**
     * Hints 19, 20 and 21 reach playSound only while hintsEnabled is set. Every other hint id is
     * always passed on, so notifyHint(20, 1) does nothing when hints are off, but notifyHint(12,
     * 1) still plays.
     */
    private static void notifyHint(int hint, int value)
    {
        if(hint == 19 || hint == 20 || hint == 21)
        {
            if(hintsEnabled)
            {
                playSound(hint, value);
                return;
            }
        } else
        {
            playSound(hint, value);
            return;
        }
    }

    private static void sendCommand(int id, int param)
    {
        // Argument layout: [0] repeats the id, [1] is -1, [2] and [3] stay 0, and [4] carries
        // param. The same id also picks the kind passed to Actor.create.
        short[] args = new short[5];
        args[0] = (short)id;
        args[1] = -1;
        args[4] = (short)param;
        Actor.create(id, args);
    }

    public static void showStage(int page)
    {
        // Covers the whole 240 x 320 area starting from the origin.
        initScene(page, 0, 100, 0, 0, 240, 320);
    }

    // vibrates at most once per 200 ms
    public static void throttleFrame(int i)
    {
        // Nothing happens unless gameOver is set. Moving pendingTime 200 past lastResumeTime
        // blocks later calls until lastResumeTime passes it again.
        if(gameOver)
            try
            {
                if(pendingTime < lastResumeTime)
                {
                    ClassicControls.vibrate(300);
                    pendingTime = lastResumeTime + 200L;
                    return;
                }
            }
            catch(Exception ignored) { }
    }

    public static int decodeBit(int bitIndex)
    {
        // Drops the 8 fractional bits. For example, 1280 gives 5, and with a view origin of 2 the
        // result is 3.
        int frameType = bitIndex >> 8;
        int s = Sprite.getViewOrigin(1);
        return frameType - s;
    }

    // builds the palette caches for every bit set in flags
    private static AnimSet buildSprite(int type, int flags, int posMode, int posValue)
    {
        // flags must be non-negative. An arithmetic right shift of a negative value never reaches
        // zero, and Java masks the shift count, so the loop would never end.
        AnimSet sprite = new AnimSet();
        sprite.load(decodeChunk(type), 0, 0xFFFFFF, 1);
        for (int i = 0; (flags >> i) != 0; i++) {
            if ((flags >> i & 0x1) != 0) {
                // posMode 0 leaves the palette as loaded. Modes 1 to 3 change palette i before its
                // cache is built.
                if (posMode != 0) {
                    if (posMode == 1) sprite.setPaletteColor(i, posValue);
                    else if (posMode == 2) sprite.setPaletteCopy(i, sprite.cursorY - 1);
                    else if (posMode == 3) sprite.setPaletteCopy(i, posValue);
                }
                sprite.buildCache(i, 0, -1, -1);
            }
        }
        return sprite;
    }

    public static Actor createEffect(int x, int y, int effectType, int data)
    {
        // Type 7 effects queue hint 30 unless data is 2, 16 or 17.
        if(effectType == 7 && data != 2 && data != 16 && data != 17)
            notifyHint(30, 1);
        // Positions come in with 8 fractional bits and are stored as whole pixels in shorts, so x
        // = 12800 becomes 50.
        return Actor.create(7, new short[] {
            7, -1, (short)(x >> 8), (short)(y >> 8), (short)effectType, (short)data, 0
        });
    }

    public static int findAngleIndex(int current, int min, int max)
    {
        // Clamps current into [min, max]. If min is greater than max, max wins.
        return Math.min(Math.max(current, min), max);
    }

    public static Actor spawnAttack(int type, int direction, int x, int y, int speed, int w, int h, boolean trail, int lifetime)
    {
        // This switch only chooses a sound hint. Types without a case, such as 6 and 9, spawn
        // silently.
        switch (type) {
        default:
            break;
        case 0:
        case 1:
        case 3:

            if (type == 0 && player.activeRoute[16] == 2) notifyHint(9, 1);
            else if (player.optionCount == 0) notifyHint(32, 1);
            else notifyHint(36, 1);
            break;
        case 2:
        case 5:
        case 8:
        case 14:

            notifyHint(12, 1);
            break;
        case 10:
            notifyHint(42, 1);
            break;
        case 11:
            notifyHint(33, 1);
        }

        int angle = direction;
        // Adds aim spread. Flag set 16416 gives ±2 for any type and takes priority over the wider
        // ±6 spread of type 2.
        if (hasFlagB(16416)) {
            angle += randomInRange(-2, 2);
        }
        else if (type == 2) {
            angle += randomInRange(-6, 6);
        }

        // The sine is scaled by 32 here and shifted right by 8 when stored, so the stored velocity
        // is one eighth of the sine value. For example, 256 stores 32.
        int deltaX = sineOf(angle) * 32;
        int deltaY = cosineOf(angle) * 32;
        // lifetime is added in the same fixed-point units before the shift, so a lifetime of 256
        // adds 1 to the stored x velocity.
        deltaX += lifetime;

        // This range is the default. Both rolls happen on every call, even when neither override
        // below applies.
        int maxDelta = randomInRange(10240, 12800);
        int random = randomInRange(0, 100);

        if ((type == 0) || (type == 2)) {
            // When the player's current entity has boundsInitCount 5120, about 70 in 100 shots of
            // types 0 and 2 get the shorter range.
            if ((player.currentEntity != null) && (player.currentEntity.boundsInitCount == 5120)) maxDelta = random < 70 ? randomInRange(5120, 10240) : randomInRange(10240, 12800);
        }
        else if ((type == 1) || (type == 5) || (type == 9) || (type == 8) || (type == 14)) {
            // For these types, the check uses the player's own boundsInitCount, and about 90 in
            // 100 shots get the shorter range.
            if (player.boundsInitCount == 5120) maxDelta = random < 90 ? randomInRange(7680, 10240) : randomInRange(10240, 12800);
        }

        int vx = 1;
        int vy = 1;
        // Type 2 alternates the trail event's sign with the parity of enableShadows: even gives
        // -3, odd gives 3.
        if (type == 2) {
            if (enableShadows % 2 == 0) {
                vx = -3;
                vy = -3;
            }
            else {
                vx = 3;
                vy = 3;
            }
        }

        if (trail) setPendingEvent(vx, vy, 2);

        // Layout: type, -1, x and y in pixels, x and y velocity, maximum travel, speed + 1, and
        // the raw direction. maxDelta is at most 12800, which fits in a short.
        short[] dataBuf = {
                (short)type, -1, (short)(x >> 8), (short)(y >> 8), (short)(deltaX >> 8), 
                (short)(deltaY >> 8), (short)maxDelta, (short)(speed + 1), (short)direction };

        // Type 9 moves at a quarter of the normal velocity, so a sine of 256 stores 8 instead of
        // 32.
        if (type == 9) {
            dataBuf[4] = (short)(deltaX >> 8 >> 2);
            dataBuf[5] = (short)(deltaY >> 8 >> 2);
        }

        Actor p = Actor.create(2, dataBuf);
        // When create returns null, nothing else is configured and null goes back to the caller.
        if (p != null) {
            p.attrs[8] = w;
            p.attrs[9] = h;
            p.attrs[10] = w;
            p.attrs[11] = h;
            // Attrs 8 to 11 hold the size twice. Attr 12 is the top edge measured from posY2.
            p.attrs[12] = (p.posY2 - h);
            if (player.optionCount == 0) p.attrs[18] = 15;
            else {
                p.attrs[18] = 12;
            }
            // Called only after the attrs above are set, so the saved offset reflects them.
            p.saveOffset();
            if (type == 6)
                p.effectSprite = new Sprite(digitFonts[24], p.posX, p.posY);
            else if (type == 9) {
                p.effectSprite = new Sprite(digitFonts[18], p.posX, p.posY);
                p.effectSprite.setAnimation(2, -1);
            }
            else {
                p.effectSprite = new Sprite(digitFonts[21], p.posX, p.posY);
            }
        }

        return p;
    }

    public static void showPage(int type, int page, int direction, boolean showCover, boolean flash, boolean drawing, int lifetime2)
    {
        // lifetime2 goes through hudAlpha2, which selects the effect data below. The fixed flags
        // mean no clear and no type 6 effect, and the effect comes from the hudAlpha2 branch.
        hudAlpha2 = lifetime2;
        showPageWithFx(type, page, -1, false, flash, false, true);
    }

    public static void showPageWithFx(int i, int j, int k, boolean flag, boolean flag1, boolean flag2, boolean flag3)
    {
        // Hint 22 plays for hudAlpha2 == 2, and hint 26 plays for everything else, including
        // negatives.
        if(hudAlpha2 == 2)
            notifyHint(22, 1);
        else
            notifyHint(26, 1);
        // In this path the vibration and the type 6 effect come before any type 7 effect.
        if(flag2)
        {
            throttleFrame(300);
            createEffect(i, j, 6, 0);
        }
        if(flag2)
        {
            if(flag3)
                createEffect(i, j, 7, 0);
        } else
        if(hudAlpha2 >= 0)
        {
            Actor p2;
            if(hudAlpha2 == 38)
            {
                // Data 38 is not 2, 16 or 17, so createEffect also queues hint 30. The same
                // applies to most values in the branches below.
                p2 = createEffect(i, j, 7, hudAlpha2);
                p2.depth = 10;
            } else
            if(hudAlpha2 != 41 && hudAlpha2 == 56)
            {
                p2 = createEffect(i, j, 7, hudAlpha2);
                clipOffset = 0;
                p2.flags |= 0x10000;
                setPendingEvent(10, 10, 65535);
            } else
            {
                p2 = createEffect(i, j, 7, hudAlpha2);
                p2.depth = player.depth;
            }
            // hudTimer is used by one effect only: it is copied and then reset to 0.
            if(p2 != null && hudTimer > 0)
            {
                p2.attrs[3] = hudTimer;
                hudTimer = 0;
            }
        }
        showStage(k);
        // The screen is cleared only when no page index was given.
        if(flag && k < 0)
        {
            pageMask = -1;
            clearScreen();
        }
        if(flag1)
            setPendingEvent(2, 4, 16);
    }

    private static void drawSnowfall(ActorCell g, int i, int j)
    {
        frameNumber++;
        hasSave = true;
        // Positions are seeded once, guarded by hasBackup. Only the first 50 of the 120 particle
        // slots are used.
        if(!hasBackup)
        {
            for(int k = 0; k < 50; k++)
            {
                // In Java, % keeps the sign of nextInt(), so starting x lies in -239..239 and
                // starting y in -319..319.
                particleX[k] = random.nextInt() % 240;
                particleY[k] = random.nextInt() % 320;
                particleVx[k] = randomInRange(5, 15);
                particleKind[k] = 0;
            }

            hasBackup = true;
        }
        g.setColor(0xaaaaaaaa);
        for(int l = 0; l < 50; l++)
        {
            // Particles move up by j each frame and wrap by one screen height of 320.
            particleY[l] -= j;
            if(particleY[l] < 0)
                particleY[l] += 320;
            else
            if(particleY[l] > 320)
                particleY[l] -= 320;
            // Each particle's phase counts from 0 to its own limit of 5 to 15, then restarts. That
            // keeps the byte below 17.
            particleKind[l]++;
            if(particleKind[l] > particleVx[l])
                particleKind[l] = 0;
            // Arm length of the cross is phase / 5. For example, a limit of 12 gives arms of 0, 1
            // and 2.
            int i1 = particleKind[l] / 5;
            g.drawLine(particleX[l] - i1, particleY[l], particleX[l] + i1, particleY[l]);
            g.drawLine(particleX[l], particleY[l] - i1, particleX[l], particleY[l] + i1);
        }

    }

    public static void drawProgressBar(ActorCell g, int i, int j, int k, int l)
    {
        g.setColor(255);
        // k must be non-zero, because integer division by zero throws. The bar is 70 wide and
        // centred on i. For example, l = 3 and k = 4 fill 52 pixels. l greater than k overruns the
        // outline.
        g.fillRect(i - 35, j, (l * 70) / k, 10);
        g.setColor(0xffffff);
        g.drawRectOutline(i - 35, j, 70, 10);
    }
}
