package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

public final class Engine extends Camera {
    public static boolean firstRun;
    public static int tickCount;
    public static int cameraFlags;
    public static int selectedId;
    public static int scrollX;
    public static int[] quadValues;
    public static byte stateByte;
    private static int[] tempValues;
    public static int[] sizePair;
    public static int[] slotOrderRight;
    public static int[] offsetXs;
    public static int[] childColumns;
    public static int[] gridValues;
    public static int focusTarget;
    public static int menuTarget;
    public static short[] paramWide;
    public static byte[] paramBytes;
    private static int[] savedOffsetsA;
    private static int[] savedOffsetsB;
    public static int[] levelCounts;
    public static int updateCounter;
    public static boolean paused;
    public static long lastFreeMemory;
    public static int maxTicks;
    public static int[] timersA;
    public static int[] timersB;
    public static int[] timersC;
    public static int[] timersD;
    public static int previousMode;
    public static int currentMode;
    public static int nextMode;
    public static boolean modeChanged;
    public static String statusText;
    public static int lastLevel;
    public static boolean flagTp;
    public static boolean quitRequested;
    public static int specialValue;
    public static int[] ownedWidgets;
    public static int itemIndex;
    public static byte[] recordBufferA;
    public static byte[] recordBufferB;
    public static int readPos;
    public static int writePos;
    public static boolean loadingStarted;
    public static boolean loadingDone;
    public static int selectionStart;
    public static int selectionCount;
    public static int selectionEnd;
    public static Animator activeObject;
    public static boolean resumed;
    public static int comboCount;
    public static int offsetX;
    public static int offsetY;
    public static int lastTarget;
    public static boolean hudVisible;
    public static boolean mapVisible;
    public static boolean menuVisible;
    public static int menuItem;
    private static boolean keyHeld;
    private static boolean keyReleased;
    public static boolean inputLocked;
    private static int[] pendingSlots;
    private static int[] pendingStates;
    public static boolean touchActive;
    public static int[] touchStart;
    public static int[] touchEnd;
    private static int lineOffset;
    public static int inputCursor;
    public static int inputLength;
    public static int inputScroll;
    public static int inputMode;
    public static int lastKeyCode;
    public static int lastKeyIndex;
    public static int lastCharIndex;
    public static int pendingKey;
    public static int pendingChar;
    public static String inputText;
    public static long lastKeyTime;
    public static boolean inputActive;
    public static boolean inputDone;
    public static int inputCount;
    public static int[] keyCounts;
    public static int listOffset;
    public static boolean listDirty;
    public static int[] listX;
    public static int[] listY;
    private static int[][] rangeTable;
    public static int effectId;
    private static byte[] stepSizes;
    public static int columnCount;
    public static int panelWidth;
    public static int panelOffset;
    private static int maxLayers;
    private static int[][] tileShapes;
    public static int[] tileStates;
    public static boolean shapesLoaded;
    public static boolean shapesDirty;
    public static int highlightedRow;
    public static int highlightedColumn;
    public static boolean drawBackground;
    public static boolean drawForeground;
    public static int[] cameraRect;
    public static short[] menuTextIds;
    public static short[] optionTextIds;
    public static short[] helpTextIds;
    public static short[] dialogTextIds;
    public static short[] shapeTable5;
    public static short[] titleTextIds;
    public static short[] soundTextIds;
    public static short[] exitTextIds;
    public static short[] softKeyIds;
    public static short[] nameIndices;
    public static short[] confirmTextIds;
    public static short[] choiceTextIds;
    public static int choiceCount;
    public static int[] pathPoints;
    public static int[] oppositeDirections;
    public static int[][] rankTable;
    public static int[][] sideDirections;
    public static int[][] directionOrder;
    public static int[] neighborOffsets;
    public static int[] directionSteps;
    public static boolean pathEnabled;
    private static int[][] nodeData;
    private static int[][] bitmapsMove;
    private static Actor[] heldUnits;
    private static int[][] nodeBounds;
    private static int[][] nodeNeighbors;
    private static int[][] nodeCosts;
    private static int[] nodeStates;
    private static int[][] nodeRects;
    private static int[][] nodeClips;
    public static int nodeIndex;
    private static int[][] routeTable;
    private static int[][] routeCosts;
    private static int[] routeLengths;
    private static byte[] routeFlags;
    private static byte[][] routeSteps;
    private static int[][] routePoints;
    public static int routeCount;
    private static int[] routeBuffer;
    public static GameObject[] actors;
    public static byte[] actorFlags;
    public static boolean actorsLoaded;
    public static int actorCount;
    public static int actorIndex;
    public static boolean actorsDirty;
    public static int moveCount;
    public static int moveTarget;
    public static int[] listAIds;
    public static int[] listBIds;
    public static int firstSelected;
    public static int secondSelected;
    public static int questProgress;
    public static int questId;
    public static int questStage;
    public static int questTarget;
    public static int questGiver;
    public static int questReward;
    public static World world;
    public static int[] frameSizes;
    public static boolean framesLoaded;
    public static int animId;
    public static int animFrame;
    public static int animTick;
    public static int frameRate;
    public static long animStartTime;
    public static int cursorX;
    public static int cursorY;
    public static int cursorState;
    public static int itemCount;
    public static boolean itemPicked;
    public static boolean itemDropped;
    public static int itemSlot;
    public static int itemType;
    public static int itemOwner;
    private static short[][] itemTable;
    private static int[] itemResult;
    public static int coinCount;
    public static int coinBonus;
    public static int coinTotal;
    public static int coinSpent;
    public static boolean shopOpen;
    public static int shopIndex;
    public static int shopItem;
    public static int shopPrice;
    public static boolean shopDirty;
    public static int dialogId;
    public static int dialogLine;
    private static final int[] deckValues;
    public static byte[] byteTable2;
    public static int[] extraPoints;
    public static int extraCount;
    public static boolean extrasShown;
    public static int extraX;
    public static int extraY;
    public static boolean hintShown;
    public static boolean hintsEnabled;
    public static boolean tutorialEnabled;
    public static boolean vibrationEnabled;
    public static int scoreTotal;
    public static int scoreBonus;
    public static int levelC;
    public static int levelIndex;
    private static byte[][] cellTypes;
    public static int[][] cellTable;
    public static int[] scrollWindow;

    static {
        int[] colorMasks = {65280, 16711680};
        firstRun = true;
        tickCount = 0;
        cameraFlags = 268435456;
        selectedId = -1;
        scrollX = 0;
        quadValues = new int[4];
        stateByte = 0;
        tempValues = new int[8];
        sizePair = new int[2];
        slotOrderRight = new int[]{4, 5, 6, 7};
        offsetXs = new int[]{3, 2, 1, 0};
        childColumns = new int[]{1, 2, 3, 4};
        gridValues = new int[9];
        focusTarget = -1;
        menuTarget = -1;
        paramWide = null;
        paramBytes = null;
        savedOffsetsA = new int[]{0, 0, 0, 0};
        savedOffsetsB = new int[]{0, 0, 0, 0};
        levelCounts = new int[6];
        updateCounter = 0;
        paused = false;
        lastFreeMemory = -1L;
        maxTicks = 5000;
        timersA = new int[8];
        timersB = new int[8];
        timersC = new int[8];
        timersD = new int[8];
        // A value of -1 in the three mode fields means no mode has been set yet.
        previousMode = -1;
        currentMode = -1;
        nextMode = -1;
        modeChanged = false;
        statusText = new String();
        lastLevel = -1;
        flagTp = false;
        quitRequested = false;
        specialValue = 2;
        ownedWidgets = new int[]{18, 145, 15, 177, 13, 209};
        itemIndex = -1;
        recordBufferA = new byte[200];
        recordBufferB = new byte[200];
        readPos = 0;
        writePos = 0;
        loadingStarted = false;
        loadingDone = false;
        selectionStart = -1;
        selectionCount = 0;
        selectionEnd = -1;
        activeObject = null;
        resumed = false;
        comboCount = 0;
        offsetX = 0;
        offsetY = 0;
        lastTarget = -1;
        hudVisible = false;
        mapVisible = false;
        menuVisible = false;
        menuItem = 0;
        keyHeld = false;
        keyReleased = false;
        inputLocked = false;
        pendingSlots = new int[4];
        pendingStates = new int[4];
        touchActive = false;
        touchStart = new int[2];
        touchEnd = new int[2];
        lineOffset = 0;
        inputCursor = 0;
        inputLength = 0;
        inputScroll = 0;
        inputMode = 0;
        lastKeyCode = -1;
        // Keypad letter layout and digit-only layout
        char[][] keypadChars = {{'1'}, {'A', 'B', 'C', '2'}, {'D', 'E', 'F', '3'}, {'G', 'H', 'I', '4'}, {'J', 'K', 'L', '5'},
                {'M', 'N', 'O', '6'}, {'P', 'Q', 'R', 'S', '7'}, {'T', 'U', 'V', '8'}, {'W', 'X', 'Y', 'Z', '9'},
                new char[0], {'0'}, {' '}};
        char[][] keypadDigits = {{'1'}, {'2'}, {'3'}, {'4'}, {'5'}, {'6'}, {'7'}, {'8'}, {'9'}, new char[0], {'0'}, new char[0]};
        lastKeyIndex = -1;
        lastCharIndex = -1;
        pendingKey = -1;
        pendingChar = -1;
        inputText = "";
        lastKeyTime = 0L;
        inputActive = false;
        inputDone = false;
        inputCount = 0;
        keyCounts = new int[11];
        listOffset = 0;
        listDirty = false;
        listX = new int[3];
        listY = new int[3];
        rangeTable = new int[][]{{2, 56}, {14, 16}, {13, 1}};
        effectId = -1;
        stepSizes = new byte[]{12, 20, 8, 8, 8, 8, 8, 0, 16, 8, 8, 8, 8, 8, 4, 4, 0, 4, 4, 4, 8, 4, 4, 8, 4, 4, 4, 8, 4, 8, 8,
                4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 8, 4, 4, 8, 8, 4, 0, 8, 8, 8, 8, 4, 0, 4, 0, 4, 4, 8, 8, 4, 8, 4, 4, 4,
                16, 0};
        columnCount = 12;
        panelWidth = 137;
        panelOffset = 0;
        maxLayers = 3;
        // Quarter sine wave in 16384 fixed point, one entry per degree
        int[] sineTable = {0, 286, 572, 857, 1143, 1428, 1713, 1997, 2280, 2563, 2845, 3126, 3406, 3686, 3964, 4240, 4516,
                4790, 5063, 5334, 5604, 5872, 6138, 6402, 6664, 6924, 7182, 7438, 7692, 7943, 8192, 8438, 8682, 8923,
                9162, 9397, 9630, 9860, 10087, 10311, 10531, 10749, 10963, 11174, 11381, 11585, 11786, 11982, 12176,
                12365, 12551, 12733, 12911, 13085, 13255, 13421, 13583, 13741, 13894, 14044, 14189, 14330, 14466, 14598,
                14726, 14849, 14968, 15082, 15191, 15296, 15396, 15491, 15582, 15668, 15749, 15826, 15897, 15964, 16026,
                16083, 16135, 16182, 16225, 16262, 16294, 16322, 16344, 16362, 16374, 16382, 16384};
        tileShapes = new int[][]{{15, 13, 7, 9, 16}, {10, 10, 12, 12, 16}, {6, 6, 6, 8, 16}, {7, 7, 7, 9, 16}, {9, 9, 9, 7, 16},
                {13, 13, 15, 15, 16}, {6, 12, 10, 10, 16}, {7, 7, 7, 7, 16}, {13, 10, 12, 15, 16}, {15, 15, 15, 15, 16},
                {6, 10, 12, 12, 16}, {9, 7, 15, 13, 16}, {7, 9, 13, 15, 16}, {9, 9, 9, 9, 16}, {9, 15, 9, 15, 16},
                {7, 7, 15, 15, 16}, {15, 13, 9, 7, 16}, {15, 15, 9, 9, 16}, {15, 9, 9, 9, 16}, {15, 15, 15, 9, 16},
                {6, 6, 6, 6, 16}};
        // One state per tileShapes row, 21 in all.
        tileStates = new int[21];
        shapesLoaded = false;
        shapesDirty = false;
        highlightedRow = -1;
        highlightedColumn = -1;
        drawBackground = true;
        drawForeground = true;
        cameraRect = new int[4];
        menuTextIds = new short[]{1256, 1026, 1025, 1028, 1029, 1030};
        optionTextIds = new short[]{2, 1130, 3, 1028, 1029, 1024};
        helpTextIds = new short[]{51, 25, 50, 25};
        dialogTextIds = new short[]{195, 1107, 52, 25, 199, 1079};
        shapeTable5 = new short[]{200, 201, 202, 204, 205, 207, 203, 208, 206, 209, 210};
        titleTextIds = new short[]{25};
        soundTextIds = new short[]{11, 13};
        exitTextIds = new short[]{14};
        softKeyIds = new short[]{-9, -10, -11, -12};
        nameIndices = new short[]{1083, 1084, 1085};
        confirmTextIds = new short[]{11, 13};
        choiceTextIds = new short[9];
        choiceCount = 0;
        pathPoints = null;
        // Directions pair up as 0 and 1, 2 and 3, 4 and 7, 5 and 6, matching reversed steps in
        // directionSteps: 4 is (-1, 0) and 7 is (1, 0). Looking a direction up twice gives it
        // back.
        oppositeDirections = new int[]{1, 0, 3, 2, 7, 6, 5, 4};
        rankTable = new int[][]{{2, 3}, {3, 2}, {1, 0}, {0, 1}, {6, 5}, {4, 7}, {7, 4}, {5, 6}};
        sideDirections = new int[][]{{6, 7}, {5, 4}, {7, 5}, {4, 6}, {6, 5}, {4, 7}, {7, 4}, {5, 6}};
        // Each row orders four directions. Rows 0 to 3 list directions 4 to 7, and rows 4 to 7
        // list directions 0 to 3.
        directionOrder = new int[][]{{4, 5, 6, 7}, {7, 6, 5, 4}, {6, 4, 7, 5}, {5, 7, 4, 6}, {2, 0, 1, 3}, {0, 3, 2, 1},
                {1, 2, 3, 0}, {3, 1, 0, 2}};
        // Eight x/y offset pairs: the first four lie on one axis and the last four are diagonal.
        // Horizontal distances are twice the vertical ones, 44 against 22 and 22 against 11.
        neighborOffsets = new int[]{0, -22, 0, 22, -44, 0, 44, 0, -22, -11, 22, -11, -22, 11, 22, 11};
        int[][] turnPairs = {{3, 2}, {2, 3}, {0, 1}, {1, 0}, {5, 6}, {7, 4}, {4, 7}, {6, 5}};
        // x/y step per direction
        directionSteps = new int[]{-1, -1, 1, 1, -1, 1, 1, -1, -1, 0, 0, -1, 0, 1, 1, 0};
        pathEnabled = true;
        // Each node table has 32 rows, with room for 16 neighbors and 16 costs per node.
        nodeData = new int[32][6];
        bitmapsMove = new int[32][7];
        heldUnits = new Actor[32];
        nodeBounds = new int[32][4];
        nodeNeighbors = new int[32][16];
        nodeCosts = new int[32][16];
        nodeStates = new int[32];
        nodeRects = new int[32][4];
        nodeClips = new int[32][4];
        nodeIndex = -1;
        routeTable = null;
        routeCosts = null;
        routeLengths = null;
        routeFlags = null;
        routeSteps = null;
        routePoints = null;
        routeCount = 0;
        routeBuffer = new int[16];
        actors = null;
        actorFlags = null;
        actorsLoaded = false;
        actorCount = 0;
        actorIndex = -1;
        actorsDirty = false;
        moveCount = 0;
        moveTarget = -1;
        listAIds = new int[74];
        listBIds = new int[74];
        firstSelected = -1;
        secondSelected = -1;
        questProgress = 0;
        questId = -1;
        questStage = 0;
        questTarget = -1;
        int[] resetTargets = {-1, -1, -1};
        questGiver = -1;
        questReward = -1;
        world = null;
        frameSizes = new int[12];
        framesLoaded = false;
        animId = -1;
        animFrame = 0;
        animTick = 0;
        frameRate = 10;
        animStartTime = 0L;
        cursorX = -1;
        cursorY = -2;
        cursorState = 0;
        itemCount = 0;
        itemPicked = false;
        itemDropped = false;
        itemSlot = -2;
        itemType = -1;
        itemOwner = -1;
        itemTable = null;
        itemResult = new int[1];
        coinCount = 0;
        coinBonus = 0;
        coinTotal = 0;
        coinSpent = 0;
        shopOpen = false;
        shopIndex = 0;
        shopItem = -1;
        shopPrice = -1;
        shopDirty = false;
        dialogId = -1;
        dialogLine = -1;
        deckValues = new int[]{1, 1, 1, 1, 1, -13, 1, 1, 1, 1, 1, 1, 1, 1, 0, -17, 1, 1, 1, 1, 1, -19, -14, 0, 0, -18, 1, 1, 1,
                -21, -16, 1, 0, 0, 1, 1, -23, 1, 1, 0, 0, -7, 0, -6, -9, 0, 0, 0, 0, 0, 0, 0, 1, 1, -10, 1, -22, 1, 0,
                -4, 0, -3, -1, -11, 1, 0, 1, -20, -5, 1, -12, -15, 1, -8, 1, 1, 1, 1, 1, 1, 1};
        byteTable2 = new byte[81];
        extraPoints = new int[90];
        extraCount = 0;
        extrasShown = false;
        extraX = 0;
        extraY = 0;
        hintShown = false;
        hintsEnabled = true;
        tutorialEnabled = true;
        vibrationEnabled = true;
        scoreTotal = 0;
        scoreBonus = 0;
        levelC = 18;
        levelIndex = 0;
        cellTypes = null;
        cellTable = null;
        cellLinks = null;
        cellWeights = null;
        scrollWindow = new int[4];
        soundPlaying = false;
        musicPlaying = false;
        soundId = 0;
        soundPaused = false;
        soundQueue = new short[640];
        soundNames = new String[2];
        soundData = new int[2][];
        spriteFrames = null;
        spriteModules = null;
        sprites = null;
        spriteOffsets = null;
        spriteSizes = null;
        animators = null;
        animatorPool = new Animator[8];
        animatorIndex = -1;
        fadeActive = false;
        fadeColor = -1;
        fadeStep = 0;
        fadeTarget = -1;
        fadeStart = -1;
        fadeEnd = -1;
        fadeX = -1;
        fadeY = -1;
        shaking = false;
        flashing = false;
        shakeTime = 0;
        shakeOffsets = new int[4];
        flashColors = new int[4];
        bytesA = new byte[4];
        effectX = -1;
        effectY = -1;
        effectActive = false;
        effectLooping = false;
        effectFrame = 0;
        waitingInput = false;
        delayFrames = -1000;
        delayActive = false;
        pendingEvent = -1;
    }

    Engine(Object host, Object surface) {
        super(host, surface);
        startTime = System.currentTimeMillis();
        setMode(1);
        statusValues = new short[4];
        gameState = 1;
        outputBuffer = new StringBuffer("");
        initGame();
        // Key codes to game actions
        Camera.mapKey(48, 6);
        Camera.mapKey(49, 7);
        Camera.mapKey(50, 8);
        Camera.mapKey(51, 9);
        Camera.mapKey(52, 10);
        Camera.mapKey(53, 11);
        Camera.mapKey(54, 12);
        Camera.mapKey(55, 13);
        Camera.mapKey(56, 14);
        // '*' and '#' follow the digit keys '0' to '8', which take actions 6 to 14. Code 57, the
        // '9' key, gets no action here.
        Camera.mapKey(42, 16);
        Camera.mapKey(35, 17);
        Camera.mapKey(-1, 1);
        Camera.mapKey(-2, 2);
        Camera.mapKey(-3, 3);
        Camera.mapKey(-4, 4);
        Camera.mapKey(-5, 5);
        Camera.mapKey(-6, 19);
        Camera.mapKey(-7, 18);
    }

    /**
     * Bounds value to the range min to max, so clamp(15, 0, 10) is 10 and clamp(-3, 0, 10) is 0.
     * If min exceeds max, any value at or above min yields max, and anything below yields min.
     */
    static int clamp(int value, int min, int max) {
        if (value >= min) {
            if (value > max) {
                min = max;
            } else {
                min = value;
            }
        }
        return min;
    }

    // Counts how many steps can be taken from (x, y) in the given direction, up to maxSteps
    static int countFreeSteps(int x, int y, int direction, int maxSteps) {
        // direction indexes x/y pairs in directionSteps, so it must be 0 to 7. Direction 2 gives a
        // step of (-1, 1).
        int stepIndex = direction << 1;
        int dx = directionSteps[stepIndex];
        int dy = directionSteps[stepIndex + 1];
        int steps;
        for (steps = 0; steps < maxSteps; steps++) {
            // Each step tests the cell at (x+dx, y+dy) and the cell at (x, y+dy). The first one
            // isOpenOrDone rejects ends the count before that step is taken.
            for (int corner = 0; corner < 2; corner++) {
                if (!isOpenOrDone(x + ((corner & 1) == 0 ? dx : 0), ((corner & 2) == 0 ? dy : 0) + y)) {
                    return steps;
                }
            }
            x += dx;
            y += dy;
        }
        // maxSteps is returned only if every tested cell passed. A maxSteps of zero or less
        // returns 0 without testing any cell.
        return steps;
    }

    /**
     * Stores exactly 74 bytes at offset 587 of saveData, the same window readSaveBlock reads. data
     * must hold at least 74 bytes.
     */
    private static void writeSaveBlock(byte[] data) {
        System.arraycopy(data, 0, saveData, 587, 74);
    }

    /**
     * Searches frames first to last, inclusive, of the given animation for one whose column 3
     * equals tag. Returns -1 when animation is -1, when first is past last, or when nothing
     * matches.
     */
    static int findFrame(int animation, int first, int last, int tag) {
        int notFound = -1;
        if (animation != -1) {
            for (; first <= last; first++) {
                if (frameTable[animation][first][3] == tag) {
                    return first;
                }
            }
            return notFound;
        }
        return notFound;
    }

    static void releaseSlot(int slot, int index) {
        // A zero flag hands the entry to unlinkSlot. Otherwise the entry is only marked with 65535
        // as a free reference.
        if (entityFlags[slot][0] == 0) {
            unlinkSlot(slot, index);
        } else {
            // The count drops only while the entry is still in use, so releasing the same index
            // twice leaves slotCounts unchanged the second time.
            if (slotRefs[slot][index] != 65535) {
                slotCounts[slot]--;
            }
            slotRefs[slot][index] = 65535;
        }
    }

    /**
     * Mirror of writeSaveBlock: fills the first 74 bytes of data from offset 587 of saveData.
     */
    private static void readSaveBlock(byte[] data) {
        System.arraycopy(saveData, 587, data, 0, 74);
    }

    // Places a node and its children, growing the bounds kept in slotInfo
    private static void layoutNode(int node, int direction, int x, int y) {
        // Recursion ends at a -1 child link. The heroStats links must form a tree, because a cycle
        // would recurse until the stack overflows.
        if (node != -1) {
            int template = heroStats[node][0];
            // Template columns 0 to 7 hold four x/y pairs, one per side, and the entry direction
            // picks the pair that anchors the node, so direction must be 0 to 3.
            int anchor = direction << 1;
            int baseX = x - layoutTemplates[template][anchor];
            int baseY = y - layoutTemplates[template][anchor + 1];
            // The node is shifted by a World.directionOffsets pair picked through offsetXs and
            // slotOrderRight. For direction 0 that is offsetXs[0] = 3 and slotOrderRight[3] = 7,
            // so the pair at indices 14 and 15.
            int opposite = offsetXs[direction];
            int offsetIndex = slotOrderRight[opposite] << 1;
            int nodeX = World.directionOffsets[offsetIndex] + baseX;
            int nodeY = baseY + World.directionOffsets[offsetIndex + 1];
            // Each placed node takes the next entryTable row, which stores its id, position and
            // own row index. boundsCount is never reset here, so the caller must clear it before a
            // fresh layout.
            entryTable[boundsCount][4] = node;
            entryTable[boundsCount][5] = nodeX;
            entryTable[boundsCount][6] = nodeY;
            entryTable[boundsCount][8] = boundsCount;
            boundsCount++;
            // slotInfo[0] sums template column 8 over every placed node. slotInfo[1] == -1 marks
            // an empty bounds box, and the first node sets the origin and size from columns 9 to
            // 12.
            slotInfo[0] += layoutTemplates[template][8];
            int boxX = layoutTemplates[template][9] + nodeX;
            int boxY = layoutTemplates[template][10] + nodeY;
            if (slotInfo[1] == -1) {
                slotInfo[1] = boxX;
                slotInfo[2] = boxY;
                slotInfo[3] = layoutTemplates[template][11];
                slotInfo[4] = layoutTemplates[template][12];
            } else {
                setOrigin(slotInfo[1], slotInfo[2]);
                int relX = toOriginX(boxX, boxY);
                int relY = toOriginY(boxX, boxY);
                int right = layoutTemplates[template][11] + relX;
                int bottom = layoutTemplates[template][12] + relY;
                // When the new box starts left of or above the current origin, the origin moves
                // back by that amount and the extent grows by the same amount, so the far edges
                // stay put. A positive coordinate on the other axis is zeroed first so that axis
                // does not move.
                if (relX < 0 || relY < 0) {
                    if (relX > 0) {
                        relX = 0;
                    }
                    if (relY > 0) {
                        relY = 0;
                    }
                    slotInfo[1] = fromOriginX(relX, relY);
                    slotInfo[2] = fromOriginY(relX, relY);
                    slotInfo[3] -= relX;
                    slotInfo[4] -= relY;
                }
                // Width and height only grow, to cover the far edge of the new box.
                if (right > slotInfo[3]) {
                    slotInfo[3] = right;
                }
                if (bottom > slotInfo[4]) {
                    slotInfo[4] = bottom;
                }
            }
            int templateIndex = 0;
            // Children come from heroStats columns 1 to 4, in childColumns order, and enter in the
            // reversed side order of offsetXs, so side 0 passes direction 3. Each child is
            // anchored at the node position plus the template pair for that side.
            for (int side = 0; side < 4; side++) {
                int childDirection = offsetXs[side];
                int childX = layoutTemplates[template][templateIndex];
                int childY = layoutTemplates[template][templateIndex + 1];
                int column = childColumns[side];
                int child = heroStats[node][column];
                templateIndex += 2;
                layoutNode(child, childDirection, childX + nodeX, childY + nodeY);
            }
        }
    }

    /**
     * Expects a 4-byte entry count followed by four 4-byte values per entry, so two entries need 4
     * + 2 × 16 = 36 bytes. slotTable is replaced outright, and a negative count throws
     * NegativeArraySizeException.
     */
    private static void readOffsetTable(byte[] data) {
        int entryCount = readInt(data, 0);
        int offset = 4;

        slotTable = new int[entryCount][];

        for (int i = 0; i < entryCount; ++i) {
            slotTable[i] = new int[4];

            for (int j = 0; j < 4; ++j) {
                slotTable[i][j] = readInt(data, offset);
                offset += 4;
            }
        }
    }
}
