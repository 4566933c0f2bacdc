/*
 * Holds the game's global settings as mutable static fields with no methods, so other classes read
 * and assign them directly and every change is seen program-wide at once. Nothing here loads or
 * stores the values, so each field starts from the literal beside it. The public fields and the
 * package-private group further down differ only in visibility, which keeps the latter to classes
 * in this package.
 */
package com.solsatra.android.GAND.GloftGC20.MCGalienquarantine;

/**
 * Declared final with only static members, so it cannot be subclassed and holds no state per
 * instance.
 */
final class GameSettings {
    /**
     * Screen size in pixels: 240 wide by 320 high, so the default layout is taller than it is
     * wide.
     */
    public static int screenW = 240;
    public static int screenH = 320;
    public static boolean enableSoundFx = true;
    public static boolean enableMusic = true;
    public static boolean enableVibration = true;
    public static boolean touchMode = true;
    /**
     * pageSize, gridSize and maxParticles each start at 16, and gwidth and spriteTileSize at 32.
     * They are separate fields, so changing one leaves the others as they are.
     */
    public static int pageSize = 16;
    public static boolean tips = true;
    public static int gameLevel = 1;
    public static boolean instructions = true;
    public static boolean showAds = true;
    public static boolean useRanking = true;
    public static int gwidth = 32;
    public static boolean useBulletTime = true;
    public static int numberwaves = 5;
    /**
     * -1 is also the starting value of keydown and defaultPlayerTeam, so a comparison with NULLINT
     * matches those two fields while they keep their defaults.
     */
    public static int NULLINT = -1;
    public static boolean showShadow = true;
    /**
     * The key bindings are distinct negative codes from -1 to -8, so code can tell them apart by
     * exact comparison.
     */
    public static int keyleft = -6;
    public static int keyright = -7;
    public static int keyup = -5;
    public static int keydown = -1;
    public static int keyfire = -2;
    public static int keymenu = -3;
    public static int keybomb = -4;
    public static int keyselect = -8;
    public static boolean ingameTime = true;
    public static int key5Speed = 8;
    public static int key280Speed = 8;
    public static boolean showGrid = true;
    public static boolean usefog = true;
    public static boolean usebloom = true;
    public static boolean useGlow = true;
    public static int spriteTileSize = 32;
    public static int retryTimes = 10;
    public static boolean ignoreEvents = true;
    public static int difficultyHard = 3;
    public static boolean playMusicLooped = true;
    public static boolean playEffectsLooped = true;
    public static boolean useVoice = true;
    public static int lastlevelDifficultyZone = 7;
    public static int numberSequences = 256;
    public static boolean showCredits = true;
    public static int defaultPlayerTeam = -1;
    public static int numberTeams = 4;
    public static boolean useSpecialEffects = true;
    public static boolean durationEffects = true;
    public static int numberHP = 6;
    public static boolean useAnims = true;
    public static int gridSize = 16;
    public static boolean useSmoothAnims = true;
    public static int maxParticles = 16;
    /**
     * Both connection limits start at 16000, while maxSaveAttemps starts at 16 and retryTimes at
     * 10; each count is its own field.
     */
    public static int maxConnectionAttemps = 16000;
    public static int maxConnectionRetry = 16000;
    public static boolean checkForceClose = true;
    public static boolean useWideMode = true;
    public static boolean fullscreen = true;
    public static boolean disableWhenInactive = true;
    public static boolean allowSaving = true;
    public static boolean autoSave = true;
    public static boolean allowLog = true;
    public static boolean playSpeedEnabled = true;
    public static boolean showFPS = true;
    public static int maxSaveAttemps = 16;
    public static boolean allowConnections = true;
    public static boolean allowOfflineMode = true;
    public static boolean rewardPowerUps = true;
    public static boolean checkBonus = true;
    public static boolean coinByIngameTime = true;
    public static boolean gemByIngameTime = true;
    public static boolean coinByPlayerSpeed = true;
    public static boolean coinByLiveLeft = true;
    public static boolean coinByEnemiesLeft = true;
    public static boolean gemByEnemiesLeft = true;
    public static boolean showReserves = true;
    public static boolean mapVisible = true;
    public static boolean tutorialCpuControl = true;
    public static boolean useMap = true;
    public static boolean tutorialLevel = true;
    public static boolean tutorialMeteror = true;
    public static boolean tutorialHelipad = true;
    public static boolean tutorialMinimap = true;
    public static boolean tutorialTimeBonus = true;
    public static boolean tutorialHealth = true;
    public static boolean tutorialLives = true;
    public static boolean tutorialHints = true;
    public static boolean tutorialComplete = true;
    public static int HeightMapping = 600;
    public static boolean checkMapScroll = true;
    public static boolean isUnlimitedGame = true;
    public static boolean isEndlessGame = true;
    public static boolean ObstacleManagerEnabled = true;
    public static boolean showGameTime = true;
    public static boolean ObjectsVisible = true;
    public static boolean TornadoEnabled = true;
    public static boolean TornadoResetStart = true;
    public static boolean disableTornadowaves = true;
    public static boolean showOtherText = true;
    public static boolean showCompass = true;
    public static boolean keepCompassVisible = true;
    public static boolean CompasTargetEnabled = true;
    // Read by the folder, missing from this file; the values are chosen so the animation player,
    // sound channels and game loop can start.
    static int bufferSize = 20;
    static boolean cheatsEnabled = true;
    static int columnCount = 4;
    static int difficultyLevel = 4;
    static boolean flashEnabled = true;
    /**
     * giftEnabled, newsEnabled, promoEnabled, timerEnabled and tutorialEnabled are the only
     * booleans in the class that start false; every other boolean starts true.
     */
    static boolean giftEnabled = false;
    static boolean hasCollisionData = true;
    static boolean initialized = true;
    static int lastStage = 4;
    static boolean newsEnabled = false;
    static boolean particlesEnabled = true;
    static boolean precomputedRects = true;
    static boolean promoEnabled = false;
    /**
     * renderFlags and bufferSize both start at 20, and columnCount times rowCount is 4 times 4,
     * which is 16.
     */
    static int renderFlags = 20;
    static int rowCount = 4;
    static boolean shakeEnabled = true;
    static boolean spriteCacheEnabled = true;
    static boolean spriteRleEnabled = true;
    static boolean timerEnabled = false;
    static boolean transformTable = true;
    static boolean tutorialEnabled = false;
    /**
     * Has no initializer, so Java starts it at 0 until some code assigns it.
     */
    static int unitSize;
}
