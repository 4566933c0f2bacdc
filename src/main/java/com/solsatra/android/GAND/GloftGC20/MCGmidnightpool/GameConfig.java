/*
 * Holds the game's shared constants as interface fields, which are implicitly public static final
 * and set in source order when the interface is first initialized. Many values are fixed-point
 * numbers built as n << FixedMath2.FIXED_BITS (n × 16384), and others are plain ints. Several
 * fields come from static init methods that each return one fixed value. initLevelTimers also
 * fills ballColors as a side effect, which ties those two fields to their order.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmidnightpool;

interface GameConfig
{
    /**
     * Each row holds four ints; the two rows differ only in the first value, and singleButtonRect
     * repeats the first row.
     */
    public static final int[][] buttonRects       = {{202, 301, 103, 54},
                                                     {445, 301, 103, 54}};
    public static final int[][] singleButtonRect  = {{202, 301, 103, 54}};
    public static final int[][] centerButtonRect  = {{315, 301, 103, 54}};
    /**
     * initAltButtonRects returns a single row, {345, 314, 103, 54}.
     */
    public static final int[][] altButtonRects    = initAltButtonRects();
    /** The sixteen ball colours that initLevelTimers builds: 0 the cue ball, 8 the black. */
    public static final int[] ballColors          = new int[16];
    /**
     * Must stay below ballColors: initializers run in source order and initLevelTimers copies into
     * ballColors, so placed above it the array would still be null and arraycopy would throw
     * NullPointerException. The field itself receives {48, 1, 3600}.
     */
    public static final int[] levelTimers         = initLevelTimers();
    /**
     * Six entries, {250, 4500, 20000, 10, 20, 150000}; bonusValues below also has six, from 100 up
     * to 65000.
     */
    public static final int[] scoreValues         = initScoreValues();
    public static final int[] bonusValues         = initBonusValues();
    /**
     * 0x78000 is 491520, which is 30 << FIXED_BITS and the same value as selectorSize.
     */
    public static final int mapLimit              = initMapLimit();
    /**
     * 0x140000 is 1310720, or 80 << FIXED_BITS.
     */
    public static final int stageLimit            = 0x140000;
    public static final int bufferSize            = 294920;
    /**
     * With FIXED_BITS at 14, n << FIXED_BITS equals n × 16384: 29 gives 475136, and bgSize's 300
     * gives 4915200.
     */
    public static final int frameSize             = 29 << FixedMath2.FIXED_BITS;
    public static final int unitScale             = 1 << FixedMath2.FIXED_BITS;
    public static final int bgSize                = 300 << FixedMath2.FIXED_BITS;
    public static final int gridUnit              = 1 << FixedMath2.FIXED_BITS;
    public static final int trackSize             = 350 << FixedMath2.FIXED_BITS;
    /**
     * 7372800 equals 450 << FIXED_BITS.
     */
    public static final int stripSize             = 7372800;
    public static final int spriteSize            = 17 << FixedMath2.FIXED_BITS;
    public static final int screenBuffer          = 289 << FixedMath2.FIXED_BITS;
    /**
     * Half of spriteSize (278528) is 139264, or 8.5 × 16384; halfScreen is a quarter of
     * screenBuffer, 1183744, or 72.25 × 16384.
     */
    public static final int firstPerson           = spriteSize >> 1;
    public static final int halfScreen            = screenBuffer >> 2;
    /** Power below this share of the gauge (10.0 of 100.0) counts as none. */
    public static final int powerOffset           = 10 << FixedMath2.FIXED_BITS;
    /** How fast the power gauge moves, per second. */
    public static final int gaugeSpeed            = 64 << FixedMath2.FIXED_BITS;
    public static final int hudWidth              = 15360;
    public static final int hudGap                = 8192;
    public static final int hudOffset             = 4915;
    /**
     * 65536 is 4 << FIXED_BITS, and hudGap's 8192 is half of FixedMath2.FIXED_ONE.
     */
    public static final int hudScale              = 65536;
    /**
     * Same value as spriteSize, 278528.
     */
    public static final int spriteScale           = spriteSize;
    public static final int[] pointValues         = initPointValues();
    /**
     * Eleven entries.
     */
    public static final int[] itemCosts           = {20, 5, 10, 10, 5, 10, 10, 5,
                                                     5, 20, 10};
    /**
     * initCacheSize returns 72 << FIXED_BITS, which is 1179648.
     */
    public static final int cacheSize             = initCacheSize();
    /**
     * 24576 is 1.5 × 16384.
     */
    public static final int fadeTime              = 24576;
    public static final int menuSize              = 12 << FixedMath2.FIXED_BITS;
    public static final int maxLives              = 15;
    /**
     * Plain ints with no shift: initCursorX returns 136 and initCursorY returns 364.
     */
    public static final int cursorX               = initCursorX();
    public static final int cursorY               = initCursorY();
    /**
     * 26214 is 16384 × 1.6, rounded down.
     */
    public static final int speedFactor           = 26214;
    public static final int jumpPower             = 1 << FixedMath2.FIXED_BITS;
    public static final int wallHeight            = 12 << FixedMath2.FIXED_BITS;
    /**
     * 32768 is 2 << FIXED_BITS.
     */
    public static final int doubleUnit            = 32768;
    /**
     * lobbySize, worldSize and offsetAmount equal 28, 784 and 10 shifted left by FIXED_BITS.
     */
    public static final int lobbySize             = 458752;
    public static final int worldSize             = 12845056;
    public static final int offsetAmount          = 163840;
    /**
     * initWaveSize returns 2015232, which is 123 << FIXED_BITS.
     */
    public static final int waveSize              = initWaveSize();
    /**
     * menuOffset, fallSpeed, stepSize and dropHeight equal 408, 127, 677 and 541 shifted left by
     * FIXED_BITS.
     */
    public static final int menuOffset            = 6684672;
    public static final int fallSpeed             = 2080768;
    public static final int stepSize              = 11091968;
    public static final int dropHeight            = 8863744;
    public static final int popupSize             = 26 << FixedMath2.FIXED_BITS;
    /**
     * Plain int; hitRadius below is derived from it.
     */
    public static final int levelCount            = 285;
    /**
     * pauseX and resultX are both 265.5 × 16384; pauseY is 402 << FIXED_BITS and resultY is -263
     * << FIXED_BITS.
     */
    public static final int pauseX                = 4349952;
    public static final int pauseY                = 6586368;
    public static final int resultX               = 4349952;
    public static final int resultY               = -4308992;
    /**
     * (285 >> 1) + 123 + 1 = 142 + 124 = 266, so changing levelCount changes this value too.
     */
    public static final int hitRadius             = (levelCount >> 1) + 123 + 1;
    public static final int hitLimit              = 541;
    public static final int hitDelay              = 12 << FixedMath2.FIXED_BITS;
    /**
     * 144 << FIXED_BITS is 2359296.
     */
    public static final int packetSize            = 144 << FixedMath2.FIXED_BITS;
    /**
     * edgeIndices and edgeOffsets each hold eight entries.
     */
    public static final int[] edgeIndices         = {0, 2, 6, 8, 9, 11, 15, 17};
    public static final int[] edgeOffsets         = {1, 1, 5, 5, 4, 4, 0, 0};
    /**
     * 2457600 is 150 << FIXED_BITS.
     */
    public static final int msgSize               = 2457600;
    /**
     * initBannerX returns 2490368, which is 152 << FIXED_BITS; initBannerY returns the plain value
     * 20726.
     */
    public static final int bannerX               = initBannerX();
    /**
     * 1024 is FIXED_ONE >> 4; fadeTime / fadeStep is 24576 / 1024 = 24.
     */
    public static final int fadeStep              = 1024;
    public static final int bannerY               = initBannerY();
    public static final int scrollSpeed           = 21982;
    public static final int scrollLimit           = 21533;
    public static final int selectorPos           = 22838;
    /**
     * 491520 is 30 << FIXED_BITS, equal to mapLimit.
     */
    public static final int selectorSize          = 491520;
    /**
     * 0x2000 is 8192, and flashDuration is half of that.
     */
    public static final int flashRate             = 0x2000;
    public static final int flashDuration         = 4096;
    /**
     * frameCounts, frameDelays and animSpeeds each hold seven entries; frameDelays is {0, 1, 5,
     * 10, 20, 30, 40} and every animSpeeds entry is 5.
     */
    public static final int[] frameCounts         = {2, 2, 2, 3, 3, 3, 3};
    public static final int[] frameDelays         = initFrameDelays();
    /**
     * Eight short entries.
     */
    public static final short[] inputMap          = {2, 0, 0, 2, 1, 3, 2, 4};
    public static final int fontSize              = initFontSize();
    /**
     * 3277 is the same value lerpAngle uses as its smaller weight, about 0.2 × 16384.
     */
    public static final int iconScale             = 3277;
    public static final int[] animSpeeds          = initAnimSpeeds();
    /**
     * 5461 is 16384 / 3, rounded down.
     */
    public static final int tickOffset            = 5461;
    /**
     * Interface fields are static final even without those keywords, so initTables runs once
     * during interface initialization and this field is always true.
     */
    boolean tablesReady                           = initTables();

    static int[][] initAltButtonRects()
    {
        (new int[1][])[0] = new int[] {338, 317, 103, 54};
        return new int[][] {{345, 314, 103, 54}};
    }

    static int[] initLevelTimers()
    {
        int[] timeSteps = {30, 60};
        int[] mixedColors = {16777198, 16578820, 290559, 16515598, 13238782, 16678401, 3858213, 13271623,
                             2829099, 16578820, 290559, 16515598, 13238782, 16678401, 3858213, 13271623};
        // Copies all sixteen entries; ballColors has length 16, so a longer source array would
        // throw IndexOutOfBoundsException.
        System.arraycopy(mixedColors, 0, ballColors, 0, mixedColors.length);
        int[] twoToneColors = {16777198, 16578820, 16578820, 16578820, 16578820, 16578820, 16578820, 16578820,
                               2829099, 16515598, 16515598, 16515598, 16515598, 16515598, 16515598, 16515598};
        int[] paleColors = {16777198, 16711386, 13033215, 16690095, 15841791, 16766894, 12448949, 15983574,
                            16777198, 16711386, 13033215, 16690095, 15841791, 16766894, 12448949, 15983574};
        int[] deepColors = {16777198, 4079106, 6716, 5243141, 3473474, 4727808, 731142, 3153166,
                            16777198, 4079106, 6716, 5243141, 3473474, 4727808, 731142, 3153166};
        int[] paleTwoToneColors = {16777198, 16711386, 16711386, 16711386, 16711386, 16711386, 16711386, 16711386,
                                   2829099, 16690095, 16690095, 16690095, 16690095, 16690095, 16690095, 16690095};
        int[] deepTwoToneColors = {16777198, 4079106, 4079106, 4079106, 4079106, 4079106, 4079106, 4079106,
                                   263172, 5243141, 5243141, 5243141, 5243141, 5243141, 5243141, 5243141};
        return new int[] {48, 1, 3600};
    }

    static int[] initScoreValues()
    {
        int[][] firstColumnSteps = {{0, 0, 0}, {1, 0, 0}, {2, 0, 0}, {3, 0, 0}, {6, 0, 0}, {8, 0, 0}, {4, 0, 0}};
        int[][] secondColumnSteps = {{0, 0, 0}, {0, 1, 0}, {0, 2, 0}, {0, 3, 0}, {0, 6, 0}, {0, 8, 0}, {0, 4, 0}};
        int[][] thirdColumnSteps = {{0, 0, 0}, {0, 0, 1}, {0, 0, 2}, {0, 0, 3}, {0, 0, 6}, {0, 0, 8}, {0, 0, 4}};
        int[][] firstColumnOrdered = {{0, 0, 0}, {1, 0, 0}, {2, 0, 0}, {3, 0, 0}, {4, 0, 0}, {6, 0, 0}, {8, 0, 0}};
        int[][] secondColumnOrdered = {{0, 0, 0}, {0, 1, 0}, {0, 2, 0}, {0, 3, 0}, {0, 4, 0}, {0, 6, 0}, {0, 8, 0}};
        int[][] thirdColumnOrdered = {{0, 0, 0}, {0, 0, 1}, {0, 0, 2}, {0, 0, 3}, {0, 0, 4}, {0, 0, 6}, {0, 0, 8}};
        return new int[] {250, 4500, 20000, 10, 20, 150000};
    }

    static int[] initBonusValues()
    {
        int[] baseCosts = {100, 2000, 12500, 5, 10, 65000};
        int[] repeatedCosts = {100, 2000, 12500, 5, 10, 65000};
        int[] tierRanks = {1, 2, 3, 3, 4, 10};
        int[] leftSteps = {0, 5, 10, 0, 5, 15};
        int[] middleSteps = {0, 5, 10, 0, 5, 15};
        int[] rightSteps = {0, 5, 10, 0, 5, 15};
        int[] emptyFlags = {0, 0, 0, 0, 0, 0};
        int[] leftFlags = {0, 0, 0, 1, 1, 0};
        int[] middleFlags = {0, 0, 0, 1, 1, 0};
        int[] rightFlags = {0, 0, 0, 1, 1, 0};
        int[] fullFlags = {1, 1, 1, 1, 1, 1};
        int[] tierLimits = {250, 3000, 12500, 35000, 80000, 150000};
        return new int[] {100, 1000, 3000, 12500, 35000, 65000};
    }

    static int initMapLimit()
    {
        int[] tierPrices = {100, 1000, 3000, 12500, 35000, 65000};
        int[] tierRewards = {750, 1250, 2500, 2500, 4000, 5000};
        int[] leftRamp = {0, 4, 8, 12, 16, 20};
        int[] middleRamp = {0, 4, 8, 12, 16, 20};
        int[] rightRamp = {0, 4, 8, 12, 16, 20};
        int[] leftZeros = {0, 0, 0, 0, 0, 0};
        int[] middleZeros = {0, 0, 0, 0, 0, 0};
        int[] rightZeros = {0, 0, 0, 0, 0, 0};
        int[] extraZeros = {0, 0, 0, 0, 0, 0};
        int[] spareZeros = {0, 0, 0, 0, 0, 0};
        return 0x78000;
    }

    static int[] initPointValues()
    {
        int[] stageCosts = {3725, 3725, 3725, 3725, 3725, 3725, 3725, 3725, 3725, 3725, 3725, 3725,
                            4825, 4825, 4825, 4825, 4825, 4825, 4825, 4825, 4825, 4825, 4825, 4825,
                            4825, 4825, 4825, 4825, 10250, 10250, 10250, 10250, 10250, 10250, 10250,
                            10250, 10250, 10250, 10250, 10250, 32800, 32800, 32800, 32800, 32800};
        int[] pairZero = {0, 10};
        int[] pairOne = {1, 20};
        int[] pairTwo = {2, 50};
        int[] pairThree = {3, 50};
        int[] pairFour = {4, 50};
        int[] pairFive = {5, 75};
        return new int[] {6, 300, 300, 200, 200, 200, 400, 100};
    }

    static int initCacheSize()
    {
        int[] stepCosts = {20, 20, 50, 50, 50, 100, 50};
        int[] levelThresholds = {0, 440, 920, 1150, 2020, 2660, 3350, 4120, 4950, 5870, 6870, 7970, 9180,
                                 10420, 11870, 13460, 15210, 17120, 19220, 21520, 24050, 26810, 29850,
                                 33170, 36820, 40820, 45210, 50020, 55290, 61080, 67420, 74370, 81990,
                                 90350, 99510, 109560, 120580, 132660, 145900, 160430, 176350, 193810,
                                 212960, 233950, 256970, 282200, 309880, 340220, 373490, 409970, 409970};
        return 72 << FixedMath2.FIXED_BITS;
    }

    static int initCursorX()
    {
        int scale = FixedMath.screenScale;
        return 136;
    }

    static int initCursorY()
    {
        int scale = FixedMath.screenScale;
        return 364;
    }

    static int initWaveSize()
    {
        int[] range = {0, 330};
        return 2015232;
    }

    static int initBannerX()
    {
        int[] origin = {86, 90};
        int[] offset = {190, 0};
        return 2490368;
    }

    static int initBannerY()
    {
        int[] anchor = {69, 166};
        return 20726;
    }

    static int[] initFrameDelays()
    {
        int[] delaySteps = {0, 2, 4, 8, 16, 24, 30};
        return new int[] {0, 1, 5, 10, 20, 30, 40};
    }

    static int initFontSize()
    {
        short[] inputCodes = {20, 2, 46, 44, 21, 45, 47, 49};
        return 16;
    }

    static int[] initAnimSpeeds()
    {
        int[] orderTable = {10, 10, 4, 2, 3, 1, 8, 5, 0, 7, 6, 9, 14};
        return new int[] {5, 5, 5, 5, 5, 5, 5};
    }
    
    static boolean initTables()
    {
        short[] sbox0 = {48, 40, 3, 51, 52, 53, 54, 48};
        short[] sbox1 = {0, 0, 0, 0, 0, 0, 0, 0};
        int[][][] itab = {{{Short.MIN_VALUE, 0}, {0, 0}},
                          {{Short.MIN_VALUE, 0}, {0, 0}},
                          {{Short.MIN_VALUE, 0}, {0, 0}},
                          {{Short.MIN_VALUE, 0}, {0, 0}},
                          {{0, 0}, {0, 0}},
                          {{0, 0}, {0, 0}},
                          {{0, 0}, {0, 0}},
                          {{0, 0}, {0, 0}}};
        return true;
    }
}
