/*
 * Holds build-wide settings as mutable public static fields: screen size, key codes, feature
 * switches and size limits. None are final, so any class can change them while the app runs.
 * GloftDH3M.startApp reads screenWidth, screenHeight and useFrameBuffers only on first start, when
 * Camera.initState is negative, and copies them into Camera. Changes made after that point are not
 * copied again by startApp.
 */
package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

/**
 * Package-private and final, so only classes in this package can see these settings, and no class
 * can extend this one.
 */
final class DisplayConfig {
   /**
    * Starting screen size in pixels. On first start, GloftDH3M copies both values into Camera
    * before the engine thread starts.
    */
   public static int screenWidth = 240;
   public static int screenHeight = 320;
   public static boolean useFastBlit = true;
   public static boolean useDoubleBuffer = true;
   public static boolean useAlphaBlend = true;
   public static boolean useVsync = true;
   public static int colorDepth = 24;
   public static boolean useTextureFilter = true;
   public static int frameInterval = 1;
   public static boolean useSmoothScaling = true;
   public static boolean useSoundMixer = true;
   public static int maxSoundChannels = 16;
   /**
    * Shares the value -1 with invalidHandle and invalidId.
    */
   public static int defaultLayerIndex = -1;
   public static boolean useCompressedTextures = true;
   /**
    * The eight key fields hold distinct negative values, so no two of them compare equal.
    */
   public static int KEY_SOFT_LEFT = -6;
   public static int KEY_SOFT_RIGHT = -7;
   public static int KEY_FIRE = -5;
   public static int KEY_UP = -1;
   public static int KEY_DOWN = -2;
   public static int KEY_LEFT = -3;
   public static int KEY_RIGHT = -4;
   public static int KEY_CLEAR = -8;
   /**
    * When true, first start allocates Camera.primaryBuffer and Camera.secondaryBuffer, each
    * Camera.bufferSize bytes long. When false, startApp leaves both buffers as Camera already has
    * them.
    */
   public static boolean useFrameBuffers = true;
   public static int tileSize = 8;
   public static int maxRetries = 10;
   public static boolean useTouchInput = true;
   public static boolean useKeyRepeat = true;
   public static boolean useAutoPause = true;
   public static int spriteCacheSize = 32;
   public static int soundPoolSize = 10;
   public static boolean useMultiThreading = true;
   public static int animationStepCount = 3;
   public static boolean useBackgroundMusic = true;
   public static boolean useVibration = true;
   public static boolean useNetworkSync = true;
   public static boolean useLowMemoryMode = true;
   public static boolean useDebugOverlay = true;
   public static boolean useLocalization = true;
   public static boolean useAntiAliasing = true;
   public static boolean useCameraShake = true;
   public static int mipmapLevels = 7;
   public static int textureSize = 256;
   public static boolean useParticles = true;
   public static int invalidHandle = -1;
   public static int pathCacheSize = 16;
   public static boolean useShadows = true;
   public static int maxPlayers = 6;
   public static boolean useReplays = true;
   public static boolean useSaveSlots = true;
   public static int targetFps = 25;
   public static int updateRate = 30;
   /**
    * 20000 milliseconds is 20 seconds.
    */
   public static int networkTimeoutMs = 20000;
   public static int invalidId = -1;
   public static boolean useCloudSave = true;
   public static boolean useAchievements = true;
   public static boolean useLeaderboards = true;
   public static boolean useInAppPurchase = true;
   public static boolean useAds = true;
   public static boolean useRumble = true;
   public static boolean useGyroscope = true;
   public static boolean useCompass = true;
   public static boolean useAccelerometer = true;
   public static boolean useMicrophone = true;
   public static int vertexBatchSize = 16;
   public static boolean useCameraPreview = true;
   public static boolean useStereoAudio = true;
   public static boolean useHighResAssets = true;
   public static boolean useOfflineMode = true;
   public static boolean useTutorial = true;
   public static boolean useSubtitles = true;
   public static boolean useColorBlindMode = true;
   public static boolean useLargeText = true;
   public static boolean useControllerSupport = true;
   public static boolean useKeyboardSupport = true;
   public static boolean useMouseSupport = true;
   public static boolean useWidescreen = true;
   public static boolean usePortrait = true;
   public static boolean useLandscape = true;
   public static boolean useFullscreen = true;
   public static boolean useBorderless = true;
   public static boolean useHapticFeedback = true;
   public static boolean useSplashScreen = true;
   public static boolean useCredits = true;
   public static boolean useRatingPrompt = true;
   public static boolean useShareButton = true;
   public static boolean useSocialLogin = true;
   public static boolean useEventLog = true;
   public static boolean useCrashHandler = true;
   public static boolean useBenchmark = true;
   public static boolean useProfiler = true;
   public static boolean useTrace = true;
   public static boolean useStrictMode = true;
   public static boolean useDevMenu = true;
   public static int layoutWidthDp = 420;
   public static boolean useCachedLayouts = true;
   public static boolean useGlowEffects = true;
   public static boolean useWeatherEffects = true;
   public static boolean useDayNightCycle = true;
   public static boolean useFogEffect = true;
   public static boolean useReflections = true;
   /**
    * 3600 seconds is one hour.
    */
   public static int sessionTimeoutSec = 3600;
   public static boolean useMotionBlur = true;
   public static boolean useBloom = true;
   public static boolean useSSAO = true;
   public static boolean useLensFlare = true;
   public static boolean useDepthOfField = true;
   public static boolean useSkyBox = true;
   public static boolean useTerrainDetail = true;
   public static boolean useFoliage = true;
   public static boolean useWaterRipples = true;
   public static boolean useDynamicShadows = true;
   public static boolean useSafeArea = true;
   /**
    * 500 milliseconds is half a second.
    */
   public static int notificationDelayMs = 500;
   public static int reconnectAttempts = 5;
   public static int highlightColor = 65280;
   // Switches the sprite, pack and record readers test; all off for the plainest data.
   public static boolean useAlphaPalette = false;
   public static boolean useWidePalette = false;
   public static boolean useScripts = false;
   public static boolean layeredSprites = false;
   public static boolean useShortFrameData = false;
   public static boolean inMemoryPacks = false;
   /**
    * Kept at zero, next to the switches above that are off.
    */
   public static int maxRecordSize = 0;
}
