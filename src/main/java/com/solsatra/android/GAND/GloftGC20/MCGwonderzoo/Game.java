/*
 * Stands in for the lost main class of this game (its loop, map, menus, economy, texts, sounds,
 * saves and resource loading), which the folder calls as Game, GameEngine and Layout. It keeps
 * the members the folder calls and the statics GloftWZMR's reset list names; the members whose
 * lost bodies no caller fixes do nothing and answer the plainest value. Its thread steps a plain
 * zoo (four pens, an Animator for each animal, a cursor), drawn as solid shapes with the game's
 * name and state. Fire opens the zoo, the pad moves the cursor, 0 goes back to the title, and
 * Back ends the game through the runtime's quit dialog. Unit's objects are not built: their
 * tables come from the lost loader.
 */
package com.solsatra.android.GAND.GloftGC20.MCGwonderzoo;

import app.obrora.CanvasPainter;
import app.obrora.ClassicControls;
import app.obrora.GameCanvas;
import app.obrora.display.Display2;

import com.solsatra.android.wrapper.GameScreenLauncher;

import java.util.Random;

/**
 * Two paths reach this class's shared statics: the canvas built in the constructor forwards each
 * frame to paint and each key to keyPressed, while run calls step on the game thread. keyPressed
 * writes gameState and the cursor, step moves the animals, and paint reads all three to draw one
 * frame. pause and resume flip the suspended flag that run checks on each pass, and shutdown drops
 * runState below 0 so that run returns at its next check.
 */
final class Game implements Runnable
{
    // The statics GloftWZMR's reset list names, one a line, typed by the values it gives them
    static boolean stopped;
    static boolean enabled;
    static boolean aborted;
    static Object levelData;
    static Object spriteSheet;
    static Object fontImage;
    static Object backgroundImage;
    static Object menuImages;
    static int currentIndex;
    static Object soundPlayer;
    static boolean flushing;
    static int frameIndex;
    static int noIndex;
    static int pendingIndex;
    static int accumulated;
    static boolean redrawAll;
    static boolean redrawPending;
    static int repeatsLeft;
    static int[] soundIds;
    static int overlayB;
    static int overlayA;
    static int ticksPerUnit;
    static boolean overlayVisible;
    static boolean overlayLocked;
    static int altIndex;
    static int channelCount;
    static int currentSound;
    static int slotCount;
    static int nextSound;
    static int soundVolume;
    static int loopMode;
    static int soundDelay;
    static boolean soundMuted;
    static boolean musicPaused;
    static boolean vibrationOn;
    static boolean keyLocked;
    /**
     * Holds STATE_TITLE or STATE_ZOO in this class's code: the constructor sets the title, one of
     * the three fire codes on the title switches to the zoo, and key 48 in the zoo switches back.
     * step moves animals only in the zoo, and paint draws the title text and returns early unless
     * the state is the zoo.
     */
    static int gameState;
    static Object titleImage;
    static Object logoImage;
    static Object splashImage;
    static Object loadingImage;
    static Object menuBackground;
    static Object pointerImage;
    static StringBuffer textBuffer;
    static Object currentText;
    static String errorMessage;
    static int loadDelay;
    static int lastFrameTime;
    static int pauseTime;
    static int elapsedTime;
    static long startTime;
    static int[][][] frameTables;
    static Object stringTable;
    static int textHeight;
    static int scrollX;
    static int scrollY;
    static int scrollDx;
    static int scrollDy;
    static int scrollSpeed;
    static Object pendingData;
    static Object mapLayer;
    static int mapWidth;
    static int selectedItem;
    static Object itemNames;
    static Object itemIcons;
    static Object currentIds;
    static Object mapTiles;
    static Object positions;
    static Object tileFlags;
    static Object tileImages;
    static Object collisionMap;
    static int mapHeight;
    static int tileSize;
    static Object layerData;
    static int layerCount;
    static int visibleColumns;
    static int[] states;
    static int visibleRows;
    static int[] levels;
    static int levelCount;
    static int[] loopCounts;
    static int currentLevel;
    static int lastLevel;
    static int menuSelection;
    static int menuHover;
    static boolean menuOpen;
    static int menuScroll;
    static boolean menuChanged;
    static Unit[] units;
    static Object unitSprites;
    static Object unitAnims;
    static Object unitShadows;
    static Object unitFrames;
    static Object unitEffects;
    static Object queueData;
    static Object effectPool;
    static Object effectData;
    static Object queueHeads;
    static int effectCount;
    static Object particleData;
    static Object particleSprites;
    static Object selectedUnit;
    static int selectedIndex;
    static Object hudImages;
    static Object hudLabels;
    static int hudX;
    static int hudY;
    static int hudOffset;
    static int hudTimer;
    static boolean hudVisible;
    static Object iconSprite;
    static Object buttonSprite;
    static Object arrowSprite;
    static Object frameSprite;
    static Object numberSprite;
    static Object starSprite;
    static int zoomLevel;
    static int money;
    static int displayedMoney;
    static boolean moneyChanged;
    static int visitors;
    static int displayedVisitors;
    static boolean visitorsChanged;
    static int happiness;
    static boolean happinessChanged;
    static boolean dayChanged;
    static int day;
    static boolean timeRunning;
    static int timeOfDay;
    static int dayTimer;
    static boolean weatherChanged;
    static int weather;
    static int[] speedSteps;
    static boolean fastForward;
    static int gameSpeed;
    static int speedIndex;
    static Object pathNodes;
    static int[][] pathGrid;
    static int pathStart;
    static int pathEnd;
    static int pathLength;
    static int pathStep;
    static int pathCost;
    /**
     * Cursor column in tiles, kept by keyPressed within 0 to mapColumns - 1, that is 0 to 9. paint
     * draws its frame at left + cursorX * TILE, so column 9 with left 40 puts the frame at x 256
     * to 280.
     */
    static int cursorX;
    /**
     * Cursor row in tiles, kept by keyPressed within 0 to mapRows - 1, that is 0 to 10. The map is
     * drawn from y 0 with no offset, so row 10 puts the frame at y 240 to 264.
     */
    static int cursorY;
    static int cursorMode;
    static int[] cursorBounds;
    static Object cursorImages;
    static int dragX;
    static int[] dragRect;
    static int dragY;
    static boolean dragging;
    static int dragTimer;
    static Object dragSprite;
    static Object dropSprite;
    static boolean placing;
    static Object placedObject;
    static int placeX;
    static int placeY;
    static boolean placeValid;
    static int placeCost;
    static int buildType;
    static int buildRotation;
    static boolean buildMode;
    static SpriteBatchHolder buildPreview;
    static int buildTarget;
    static int[] buildArea;
    static int buildCount;
    static int demolishCount;
    static int objectCount;
    static boolean[] objectUnlocked;
    static boolean[] objectNew;
    static int[] objectPrices;
    static int[] objectCounts;
    static int[] objectLevels;
    static int selectedObject;
    static boolean shopOpen;
    static boolean shopChanged;
    static int[] shopTabs;
    static Object shopSprite;
    static int shopScroll;
    static Unit[] shopUnits;
    static int shopPage;
    static int[] entryX;
    static int[] entryY;
    static String[] entryText;
    static int[] entryType;
    static int[] entryTimer;
    static int[] entryColor;
    static int[] entryValue;
    static Animator[] entryAnims;
    static int[] entryState;
    static Object entryFont;
    static int entryCount;
    static int entryFirst;
    static boolean entriesChanged;
    static int messageTimer;
    static int messageDuration;
    static int messageSpeed;
    static int messageOffset;
    static int maxAnimals;
    static Object animalTemplate;
    static int animalCount;
    static int maxVisitors;
    static int maxStaff;
    static int staffCount;
    static boolean[] staffActive;
    static int[] staffX;
    static int[] staffY;
    static int[] staffType;
    static int[] staffState;
    static int[] staffTarget;
    static int[] staffTimer;
    static int[] staffSalary;
    static int payday;
    static int minScrollX;
    static int maxScrollX;
    static int maxScrollY;
    static int worldWidth;
    static int worldHeight;
    static int worldDepth;
    static int gridSize;
    static Object groundTiles;
    static Object groundFlags;
    static Object fenceTiles;
    static Object fenceFlags;
    static Object fenceImages;
    static int fenceCount;
    static Object pathTiles;
    static Object pathFlags;
    static Object pathImages;
    static Object decorTiles;
    static Object decorImages;
    static int decorCount;
    static Object enclosureData;
    static Object enclosureFlags;
    static Object enclosureImages;
    static Object enclosureSprite;
    static Object enclosureNames;
    static int enclosureCount;
    static boolean enclosureOpen;
    static boolean enclosureChanged;
    static boolean enclosureFull;
    static SpriteBatchHolder enclosurePreview;
    static int[] enclosureRect;
    static int enclosureSelected;
    static int enclosureHover;
    static int enclosureTarget;
    static int feedTimer;
    static int cleanTimer;
    static int breedTimer;
    static Object feedSprites;
    static Object bowlSprite;
    static Object feedFlags;
    static boolean feeding;
    static boolean cleaning;
    static boolean breeding;
    static boolean babyBorn;
    static Object babyData;
    static int babyCount;
    static int babyTimer;
    static int babyType;
    static int[] questGoals;
    static int questId;
    static int questProgress;
    static int questTarget;
    static int questReward;
    static int questTimer;
    static int[] questValues;
    static int[] questOrder;
    static boolean[] questDone;
    static int[] questBonuses;
    static int questState;
    static int questCount;
    static int questPage;
    static int questScroll;
    static Object questTexts;
    static boolean questChanged;
    static Object questSprite;
    static int tutorialStep;
    static Unit[] tutorialUnits;
    static int tutorialPage;
    static boolean tutorialActive;
    static Animator[] animations;
    static int animationCount;
    static int animationFrame;
    static boolean animationsLoaded;
    static boolean animationsPaused;
    static boolean showGrid;
    static int gridX;
    static int gridY;
    static int gridWidth;
    static int gridHeight;
    static boolean gridChanged;
    static Object gridSprite;
    static Object gridColors;
    static int popupType;
    static int popupTimer;
    static int popupSpeed;
    static boolean popupVisible;
    static int popupX;
    static Object popupUnit;
    static Object popupSprite;
    static int popupY;
    static boolean popupClosing;
    static int popupWidth;
    static int popupHeight;
    static Object popupLines;
    static boolean popupAnimated;
    static int popupScroll;
    static boolean scrolling;
    static int scrollPos;
    static int[] clipRect;
    static int lineHeight;
    static int charWidth;
    static Object textSprite;
    static int textX;
    static int textY;
    static int textWidth;
    static int[] linesStart;
    static int[] linesEnd;
    static int lineCount;
    static int pageIndex;
    static int pageCount;
    static int pageTimer;
    static int pageOffset;
    static int dialogType;
    static Object dialogImages;
    static Object dialogIcons;
    static Object dialogOptions;
    static Object dialogSprite;
    static int dialogX;
    static int dialogY;
    static int dialogWidth;
    static int dialogHeight;
    static int dialogSelection;
    static Object dialogValues;
    static int infoType;
    static int infoIndex;
    static int infoX;
    static int infoY;
    static Unit[] infoUnits;
    static int infoTimer;
    static int infoScroll;
    static Object infoImages;
    static boolean infoVisible;
    static Object infoValues;
    static int statsPage;
    static int statsSelection;
    static int statsScroll;
    static Object statsImages;
    static int chartSelection;
    static int chartScroll;
    static int[] screenRect;
    static int chartMax;
    static int chartStep;
    static int chartX;
    static int chartY;
    static int chartWidth;
    static int chartHeight;
    static int softkeyState;
    static boolean softkeysVisible;
    static int softkeyWidth;
    static int softkeyHeight;
    static int softkeyMargin;
    static int keyPressed;
    static int keyReleased;
    static int keyRepeat;
    static int keyTimer;
    static short touchX;
    static short touchY;
    static int touchStartX;
    static int touchStartY;
    static int touchDx;
    static int touchDy;
    static int touchTime;
    static int touchState;
    static int touchCount;
    static int lastTouchX;
    static int lastTouchY;
    static int lastTouchTime;
    static Object touchZones;
    static Object touchFlags;
    static Object recordStore;
    static int saveSlot;
    static String[] saveNames;
    static boolean saveEnabled;
    static boolean[] saveExists;
    static int[] achievementValues;
    static boolean[] achievementUnlocked;
    static boolean musicEnabled;
    static boolean effectsEnabled;
    static byte[] saveBuffer;
    static int[] saveInts;
    static byte[] optionsBuffer;
    static int loadedSlot;
    static boolean[] optionFlags;
    static int optionIndex;
    static int optionScroll;
    static boolean optionsChanged;
    static boolean shutdownDone;
    static byte[] settingsBytes;
    static Object settingsData;
    static int language;
    static int languageCount;
    static boolean languageChosen;
    static boolean languageLoaded;
    static long saveTime;
    static long loadTime;
    static Object timeText;
    static int playTime;
    static int[][] undoStack;
    static int[][] undoIndices;
    static int undoCount;
    static int redoCount;
    static int historyIndex;
    static int historyCount;
    static int historyTimer;
    static int statVisitors;
    static int statIncome;
    static int statExpenses;
    static int statAnimals;
    static int statBabies;
    static int statDays;
    static int sliderValue;
    static int sliderStep;
    static int sliderMin;
    static int sliderMax;
    static int sliderX;
    static int sliderY;
    static int nameLength;
    static Object nameChars;
    static Object zooName;
    static Object playerName;
    static Object nameInput;
    static Object nameCursor;
    static int nameIndex;
    static Object keyboardSprite;
    static int keyboardWidth;
    static int keyboardRow;
    static int keyboardRows;
    static int[] keyboardRect;
    static Object keyboardKeys;
    static int keyboardColumn;
    static int keyboardMode;
    static int[] awardX;
    static int[] awardY;
    static String[] awardTexts;
    static int[] awardTypes;
    static int[] awardTimers;
    static int[] awardValues;
    static int awardCount;
    static int awardIndex;
    static int packCount;
    static byte[][] packData;
    static byte[][] packIndex;
    static byte[][] packNames;
    static int[] packSizes;
    static int loadStep;
    static int loadProgress;
    static boolean loading;
    static boolean loadingVisible;
    static boolean loadFinished;
    static int loadTimer;
    static int loadTarget;
    static int transitionType;
    static int transitionTimer;
    static int transitionStep;
    static int fadeLevel;
    static int fadeTarget;
    static int fadeSpeed;
    static int[] specialAnimals;
    static boolean eventActive;
    static int eventType;
    static int eventTimer;
    static int eventX;
    static int eventY;
    static int eventTarget;
    static int eventValue;
    static int eventCount;
    static int eventDelay;
    static int historyLength;
    static int[] historyVisitors;
    static int[] historyIncome;
    static int[] historyExpenses;
    static int salesTotal;
    static int ticketsSold;
    static int foodSold;
    static int giftsSold;
    static int donations;
    static int bestDay;
    static boolean rankChanged;
    static boolean rankVisible;
    static boolean rankUp;
    static boolean rankDown;
    static int[] rankThresholds;
    static boolean bonusActive;
    static int bonusType;
    static Object bonusData;
    static int bonusTarget;
    static boolean bonusShown;
    static int bonusIndex;
    static boolean hintsEnabled;
    static int hintIndex;
    static int hintTimer;
    static boolean hintVisible;
    static int hintX;
    static boolean hintBlink;
    static boolean hintLocked;
    static int hintY;
    static int hintWidth;
    static int hintHeight;
    static int hintArrow;
    static int hintTarget;
    static boolean hintDone;
    static int hintStep;
    static int hintCount;
    static Object hintTexts;
    static int menuIndex;
    static int menuCount;
    static int menuTimer;
    static int menuOffset;
    static int menuDepth;
    static int menuParent;
    static int menuReturn;
    static boolean menuLocked;
    static boolean menuAnimating;
    static int menuX;
    static int menuY;
    static int menuWidth;
    static boolean confirmOpen;
    static int confirmType;
    static int confirmChoice;
    static int confirmTimer;
    static boolean warningShown;
    static int warningType;
    static int warningTimer;
    static boolean alertShown;
    static int alertType;
    static boolean alertBlink;
    static boolean alertSound;
    static boolean autoSave;
    static boolean autoPaused;
    static boolean interrupted;
    static int interruptTime;
    static int resumeState;
    static int resumeTimer;
    static boolean resumed;
    static boolean firstFrame;
    static Object cachedImages;
    static int achievementCount;
    static int[][] packTable;

    // The members the folder calls
    static int screenWidth;
    static int screenHeight;
    static int baseDamping;
    static int currentCollisionFlag;
    static int convertedX;
    static int convertedY;
    static Sprite[] partSources;
    static int credits;
    static Unit pendingUnit;
    static Sprite[] sprites;
    static Unit focusedUnit;
    static int stateValue;
    static int pendingCount;
    static int resultState;
    static int[][][] layoutData;
    static int frameTime;
    /**
     * step returns before touching any animal while this is null, and nothing in this class
     * assigns it, so the animals neither move nor advance their animations until a generator is
     * stored here.
     */
    static Random random;
    static Unit draggedUnit;
    /**
     * paint stores each frame's painter here before drawing, so between frames it holds the
     * painter of the most recent frame.
     */
    static CanvasPainter graphics;
    static int energy;
    static boolean ready;
    static boolean doubleScale;
    static int levelIndex;
    static int[][][] levelMap;
    static int cellOriginX;
    static int cellOriginY;
    static int posX;
    static int gameMode;
    static CanvasPainter clipState;
    static int inputState;
    static int keyLeft;
    static int keyRight;
    static int keyFire;
    static int pendingX;
    static int pendingY;
    static boolean paused;
    static Object activePopup;
    static Unit scriptedUnit;
    static boolean showFlags;
    static int currentMap;
    static boolean refreshPending;
    static int currentMenu;
    static int numberFormat;
    static String[] textArgs;
    static int[] menuButtons;
    static boolean[] slotStates;
    static int[][] layerParams;
    static int currentTime;
    static Sprite font;
    static int worldFlags;
    static int resultX;
    static int resultY;
    static int[][] animTable;
    static int[][] slotTable;
    static int mode;
    static int[][][] regionTable;
    static int locateX;
    static int locateY;
    static int[] boundsScratch;
    static Unit focusUnit;
    static int lives;
    static int nextScene;
    static int[] stage;
    static int[][] worldSize;
    static int cursorIndex;
    static int cursorTarget;
    static CanvasPainter buffer;
    static Unit activeUnit;
    static int clock;
    static int keyState;
    /**
     * Milliseconds between this step and the one before, set by step; it is 0 on the first step
     * after the constructor because stepTime starts at 0. The cast to int holds gaps of up to
     * about 24 days.
     */
    static int frameDelta;
    static int rewardValue;
    static int rewardKind;
    static Animator firstRewardIcon;
    static Animator secondRewardIcon;
    static Animator thirdRewardIcon;
    static int[][][] hudLayout;
    static Animator firstRewardBurst;
    static Animator secondRewardBurst;
    static Animator thirdRewardBurst;
    static int baseOffset;
    static int resultCellX;
    static int resultCellY;
    static int[] timings;
    static int emptySlot;
    static int statusCode;
    /**
     * Counts every call of step, on the title as well as in the zoo, because step increments it
     * before checking the state.
     */
    static int frameCounter;
    static int timeStep;
    static int animCounter;
    static int[] sequences;
    static boolean inputBlocked;
    static int holdCounter;
    static int repeatCounter;
    static boolean touchActive;
    static boolean altControls;
    static int cursorCol;
    static int cursorRow;
    static int[][] mapHeights;
    static int[][] mapSizes;
    /**
     * Left edge of the view in map x; toScreenX subtracts it, so raising it moves everything drawn
     * through toScreenX to the left.
     */
    static int cameraX;
    /**
     * Top edge of the view in map y; toScreenY subtracts it, so raising it moves everything drawn
     * through toScreenY up.
     */
    static int cameraY;
    static int selectedKind;
    static int outX;
    static int outY;
    static int outTileX;
    static int outTileY;
    static int gameTime;
    static boolean[] flags;
    static int mainSprite;
    static short[][][] frameRects;
    static int[][] alphaTable;
    static int rotationOffset;
    static int transformMask;
    static boolean resultFlag;
    static int resultW;
    static int resultH;
    static int turnSteps;
    /**
     * Below 0 the next start sets the screen, the buffers and the random generator and starts the
     * game thread; GloftWZMR sets 0 once it has, and its destroy sets -1 again.
     */
    static volatile int runState = -1;
    static byte[] workBuffer;
    static int bufferSize;
    static byte[] backBuffer;
    static int bufferPos;

    static int randomInt(final int a, final int b) {
        return 0;
    }

    static void convertCoords(final int a, final int b) {
    }

    /**
     * The little-endian short at offset b of a.
     */
    static short readShort(final byte[] a, final int b) {
        // The low byte is masked with 255 so that its sign bit does not spread into the high bits;
        // the high byte is left signed, shifted 8 and the cast keeps 16 bits, so the result's sign
        // comes from a[b + 1]. Example: bytes 0x34, 0x12 give 0x1234, which is 4660, and 0xFF,
        // 0xFF give -256 | 255, which is -1. Both a[b] and a[b + 1] must exist, or the array
        // access throws.
        return (short) ((a[b] & 255) | (a[b + 1] << 8));
    }

    /**
     * The little-endian int at offset b of a.
     */
    static int readInt(final byte[] a, final int b) {
        // The three lower bytes are masked to 0 to 255 each; the top byte needs no mask because
        // shifting it by 24 pushes its sign bit into bit 31 and drops all higher bits. Example:
        // 0x78, 0x56, 0x34, 0x12 give 0x12345678, and 0, 0, 0, 0x80 give Integer.MIN_VALUE.
        // Offsets b to b + 3 must lie inside a.
        return (a[b] & 255) | ((a[b + 1] & 255) << 8) | ((a[b + 2] & 255) << 16) | (a[b + 3] << 24);
    }

    static void trackEvent(final int a, final int b, final int c, final int d) {
    }

    static void debugLog() {
    }

    static void closeMenu() {
    }

    static void openUnitInfo(final Unit a) {
    }

    static void openUnitAction(final Unit a) {
    }

    static String getText(final int a) {
        return null;
    }

    static void openUnitDialog(final Unit a) {
    }

    static void openStore(final int a) {
    }

    static void openScreen(final int a, final boolean b, final boolean c) {
    }

    static void openOptions() {
    }

    static boolean isBusy() {
        return false;
    }

    static boolean isTileFree(final int a, final int b) {
        return false;
    }

    static void hideOverlay() {
    }

    static void prepareLayout(final int a) {
    }

    static void initLayout(final int a) {
    }

    static void resetInput() {
    }

    static String formatTime(final int a, final boolean b) {
        return null;
    }

    static void setLayoutText(final int a, final int b, final String c) {
    }

    static boolean isWaiting() {
        return false;
    }

    static void playSound(final int a, final boolean b) {
    }

    static void saveState(final boolean a) {
    }

    static void getElementBounds(final int[] a, final int b, final int c) {
    }

    static int randomRange(final int a, final int b) {
        return 0;
    }

    static void addCurrency(final int a, final int b) {
    }

    static void showResult(final int a) {
    }

    static void showDialog(final int a, final String b, final int c, final boolean d) {
    }

    static void setLayoutFrame(final int a, final int b, final int c) {
    }

    static void selectButton(final int a) {
    }

    static void setLayoutVisible(final int a, final int b, final boolean c) {
    }

    static void setLayoutEnabled(final int a, final int b, final boolean c) {
    }

    static boolean isTouchDown() {
        return false;
    }

    static int getTouchAction() {
        return 0;
    }

    static int fromFixed(final int a) {
        return 0;
    }

    static boolean pointInRect(final int a, final int b, final int c, final int d, final short e, final short f) {
        return false;
    }

    static void addScore(final int a, final int b) {
    }

    /**
     * Map x to screen x: the camera's left edge is screen 0.
     */
    static int toScreenX(final int a) {
        // Example: with cameraX 100, map x 130 becomes screen x 30, and map x 90 becomes -10,
        // which lies left of the screen.
        return a - cameraX;
    }

    /**
     * Map y to screen y: the camera's top edge is screen 0.
     */
    static int toScreenY(final int a) {
        // Example: with cameraY 50, map y 50 becomes screen y 0, the top row of the screen, and
        // anything above the camera comes out negative.
        return a - cameraY;
    }

    static void onFinished() {
    }

    static void showMessage(final int a, final boolean b) {
    }

    static void showMessage(final int a, final String b) {
    }

    static void setMode(final int a) {
    }

    static void setValue(final int a, final int b) {
    }

    static void drawTile(final int a, final int b, final int c, final int d, final int e) {
    }

    static boolean isScreenActive() {
        return false;
    }

    static int getAttackRange() {
        return 0;
    }

    static int getScreenHeight() {
        return 0;
    }

    static void setCursor(final int a, final int b) {
    }

    static void markDirty() {
    }

    static void updateView() {
    }

    static int readOffsetY(final int a) {
        return 0;
    }

    static void setAttr(final int a, final int b, final int c, final int d) {
    }

    static void setText(final int a, final int b, final String c) {
    }

    static void beginClip() {
    }

    static void endClip() {
    }

    static boolean intersects(final int[] a, final int[] b) {
        return false;
    }

    static boolean containsPoint(final int a, final int b, final int c, final int d, final int e, final int f) {
        return false;
    }

    static boolean isDirtyEnabled() {
        return false;
    }

    static void flushRect(final int a, final int b, final int c, final int d) {
    }

    static byte pollAction() {
        return 0;
    }

    static void setInput(final int a) {
    }

    static void resetAction(final int a) {
    }

    static byte pollFireAction() {
        return 0;
    }

    static void setPhase(final int a) {
    }

    static void onIdle() {
    }

    static void showMessage(final int a, final String b, final int c, final boolean d) {
    }

    static boolean isScripted() {
        return false;
    }

    static void drawAnimatorAt(final Animator a, final int b, final int c) {
    }

    static void beginDraw() {
    }

    static void drawAnimator(final Animator a) {
    }

    static void endDraw() {
    }

    static void setOption(final int a, final boolean b) {
    }

    static boolean isFlagSet(final int a) {
        return false;
    }

    static void setMenuItemVisible(final int a, final int b, final boolean c) {
    }

    static void loadLevel(final int a, final boolean b, final boolean c, final int d) {
    }

    static void setFlag(final int a, final boolean b, final boolean c) {
    }

    static void refreshAll() {
    }

    static String getCoopName(final int a) {
        return null;
    }

    static void setMenuItemProperty(final int a, final int b, final int c, final int d) {
    }

    static String formatCount(final int a, final boolean b) {
        return null;
    }

    static int setMenuText(final int a, final int b, final String c) {
        return 0;
    }

    static boolean isUnlocked(final int a, final int b) {
        return false;
    }

    static void setMenuItemEnabled(final int a, final int b, final boolean c) {
    }

    static String getCageName(final int a) {
        return null;
    }

    static String getStableName(final int a) {
        return null;
    }

    static String getFieldName(final int a) {
        return null;
    }

    static int getEnergy() {
        return 0;
    }

    static int getMaxEnergy() {
        return 0;
    }

    static String getHouseName(final int a) {
        return null;
    }

    static void beginLayer(final int a) {
    }

    static void endLayer(final int a) {
    }

    static void drawCaption(final String a, final int b, final int c) {
    }

    static void clearSelection() {
    }

    static void selectTarget(final int a) {
    }

    static void commitSelection() {
    }

    static int randomScaled(final int a) {
        return 0;
    }

    static int tileToWorld(final int a, final int b, final int c) {
        return 0;
    }

    static int getFirstWidth() {
        return 0;
    }

    static void invalidate() {
    }

    static void drawPart(final Animator a) {
    }

    static void pushState() {
    }

    static void popState() {
    }

    static int[] getPartBounds(final Animator a, final int b, final int c) {
        return null;
    }

    static void pushSlot(final int a) {
    }

    static void popSlot(final int a) {
    }

    static void loadRegion(final int[] a, final int b, final int c) {
    }

    static void setRegionFlag(final int a, final int b, final int c) {
    }

    static void setRegionPos(final int a, final int b, final int c, final int d) {
    }

    static void locate(final int a, final int b, final int c) {
    }

    static void setFlag(final int a, final boolean b) {
    }

    static void clearSlot(final int a) {
    }

    static void setSlotRange(final int a, final int b, final int c, final int d) {
    }

    static void setActionFlag(final int a, final int b, final boolean c) {
    }

    static void setSlotFlag(final int a, final int b, final boolean c) {
    }

    static void setActionEnabled(final int a, final int b, final boolean c) {
    }

    static void setActionState(final int a, final int b, final boolean c) {
    }

    static String getString(final int a) {
        return null;
    }

    static boolean tryPay(final int a, final int b) {
        return false;
    }

    static void logAction(final int a, final int b, final int c, final int d) {
    }

    static void openDialog(final int a, final String b, final int c, final boolean d) {
    }

    static void clearAll2() {
    }

    static boolean checkUpInput() {
        return false;
    }

    static int random(final int a, final int b) {
        return 0;
    }

    static void setAuxValue(final int a) {
    }

    static void setFlag(final int a, final int b) {
    }

    static int[] getBounds(final Animator a, final int b, final int c) {
        return null;
    }

    static int[] getBounds(final Animator a) {
        return null;
    }

    static void addResource(final int a, final int b, final boolean c) {
    }

    static void applyBonusReward() {
    }

    static int scaled(final int a, final int b) {
        return 0;
    }

    static void applyEffect(final Unit a, final int b) {
    }

    static void removeUnit(final Unit a) {
    }

    static void queueUnit(final Unit a) {
    }

    static void endTurn() {
    }

    static void flushQueue() {
    }

    static int playEffect(final int a, final boolean b) {
        return 0;
    }

    static void releaseTimer(final int a) {
    }

    static void notifyEvent(final int a, final int b, final int c, final int d) {
    }

    static void refreshPanel(final int a) {
    }

    static boolean isAreaFree(final int a, final int b, final int c, final int d) {
        return false;
    }

    static boolean isAreaBuildable(final int a, final int b, final int c, final int d) {
        return false;
    }

    static boolean isPaused() {
        return false;
    }

    static int getPressedKey() {
        return 0;
    }

    static int getHeldKey() {
        return 0;
    }

    static void focusOn(final int a, final int b) {
    }

    static boolean isKeyDown(final int a) {
        return false;
    }

    static boolean isZoomedOut() {
        return false;
    }

    static void markArea(final int a, final int b, final int c, final int d, final int e, final int f) {
    }

    static void registerKind(final int a, final int b) {
    }

    static void charge(final int a, final int b) {
    }

    static void recordBuild(final int a, final int b) {
    }

    static void refresh() {
    }

    static void releaseHandle(final int a) {
    }

    static void updateMenu() {
    }

    static void setInputMode(final int a) {
    }

    static int getSequenceLength(final int a) {
        return 0;
    }

    static int readOffsetX(final int a) {
        return 0;
    }

    static void tileToPixel(final int a, final int b, final int c) {
    }

    static void pixelToTile(final int a, final int b, final int c) {
    }

    static int kindAt(final int a, final int b) {
        return 0;
    }

    static void beginAlloc() {
    }

    static byte[] allocBytes(final int a) {
        return null;
    }

    /**
     * Writes c little-endian at offset b of a; returns the offset after it.
     */
    static int writeShort(final byte[] a, final int b, final short c) {
        // The cast to byte keeps bits 0 to 7 of c; for c 0x1234 this stores 0x34 at a[b].
        a[b] = (byte) c;
        // The arithmetic shift brings bits 8 to 15 down and the cast keeps them, so for c 0x1234
        // this stores 0x12 at a[b + 1]; readShort on the same offset gives c back.
        a[b + 1] = (byte) (c >> 8);
        // Returning the next offset lets callers chain writes, as writeInt does with its two
        // halves.
        return b + 2;
    }

    static void endAlloc() {
    }

    static void openResource(final String a) {
    }

    static Object loadData(final int a) {
        return null;
    }

    static int[][] unpackTable(final int[][] a) {
        return null;
    }

    static void closeResource() {
    }

    /**
     * Writes c little-endian at offset b of a; returns the offset after it.
     */
    static int writeInt(final byte[] a, final int b, final int c) {
        // The low 16 bits go first at offset b, which keeps the whole int little-endian:
        // 0x12345678 is written as 0x78, 0x56 here.
        writeShort(a, b, (short) c);
        // The shift by 16 brings the high half down, 0x1234 in the example, written as 0x34, 0x12
        // at b + 2; the result is b + 4, the offset after the int, and readInt at b rebuilds c.
        return writeShort(a, b + 2, (short) (c >> 16));
    }

    static void changeState(final int a, final int b, final boolean c) {
    }

    static void loadMenu(final int a, final boolean b, final boolean c) {
    }

    static void setMenuItemState(final int a, final boolean b, final boolean c, final int d) {
    }

    static int getSelectedSlot() {
        return 0;
    }

    static int getSlotItem(final int a) {
        return 0;
    }

    static int getItemTextId(final int a, final int b) {
        return 0;
    }

    static void setItemEnabled(final int a, final int b, final boolean c) {
    }

    static void setItemVisible(final int a, final int b, final boolean c) {
    }

    static void setItemText(final int a, final int b, final String c) {
    }

    static void selectMenuItem(final int a) {
    }

    static int getAnimIndex(final int a) {
        return 0;
    }

    static void setMenuPosition(final int a, final int b) {
    }

    static void postEvent(final int a, final int b, final int c, final int d) {
    }

    static void addEffect(final int a, final Sprite b, final int c, final int d, final int e, final int f, final boolean g) {
    }

    static boolean hasFeature(final int a) {
        return false;
    }

    static boolean isScaleDisabled() {
        return false;
    }

    static int getScaleX() {
        return 0;
    }

    static int getScaleY() {
        return 0;
    }

    static int mapColor(final int a) {
        return 0;
    }

    static void drawPoint(final CanvasPainter a, final int b, final int c, final int d, final int e) {
    }

    static void setFillColor(final int a) {
    }

    static void fillEllipse(final CanvasPainter a, final int b, final int c, final int d, final int e) {
    }

    static void drawEllipse(final CanvasPainter a, final int b, final int c, final int d, final int e) {
    }

    static void fillArc(final CanvasPainter a, final int b, final int c, final int d, final int e, final int f, final int g) {
    }

    static void drawArc(final CanvasPainter a, final int b, final int c, final int d, final int e, final int f, final int g) {
    }

    static void drawLine(final CanvasPainter a, final int b, final int c, final int d, final int e) {
    }

    static void fillTriangle(final CanvasPainter a, final int b, final int c, final int d, final int e, final int f, final int g) {
    }

    static void drawGradientOpaque(final CanvasPainter a, final int b, final int c, final int d, final int e, final int f, final int g, final int h) {
    }

    static void drawGradient(final CanvasPainter a, final int b, final int c, final int d, final int e, final int f, final int g, final int h) {
    }

    static int getAngle() {
        return 0;
    }

    static int getAngleAlt() {
        return 0;
    }

    static int lookupAngle(final int a) {
        return 0;
    }

    static int getPivotX() {
        return 0;
    }

    static int getPivotY() {
        return 0;
    }

    static void rotatePivot(final int a, final int b, final int c, final int[] d) {
    }

    static boolean isClipped(final CanvasPainter a) {
        return false;
    }

    static int getClipX(final CanvasPainter a) {
        return 0;
    }

    static int getClipY(final CanvasPainter a) {
        return 0;
    }

    static int getClipW(final CanvasPainter a) {
        return 0;
    }

    static int getClipH(final CanvasPainter a) {
        return 0;
    }

    static int[] applyPixelEffects(final CanvasPainter a, final int[] b, final int c, final int d, final int e, final int f, final int g, final boolean h, final boolean i, final boolean j) {
        return null;
    }

    static void drawPixels(final CanvasPainter a, final int[] b, final int c, final int d, final int e, final int f, final int g, final int h, final boolean i, final int j) {
    }


    static void drawHolder(final CanvasPainter a, final SpriteBatchHolder b, final int c, final int d, final int e) {
    }

    static void drawHolderRotated(final CanvasPainter a, final SpriteBatchHolder b, final int c, final int d, final int e, final int f, final int g) {
    }

    static int[] applyHolderEffects(final CanvasPainter a, final SpriteBatchHolder b, final int c, final int d, final int e, final int f, final int g, final boolean h, final boolean i) {
        return null;
    }


    static void adjustX(final int a) {
    }

    static void adjustY(final int a) {
    }


    static String formatText(final String a, final int b, final int c) {
        return null;
    }

    static int setLayoutValue(final int a, final int b, final int c, final int d) {
        return 0;
    }

    static String formatAmount(final int a, final int b) {
        return null;
    }

    static int toLocalX(final int a) {
        return 0;
    }

    static int toLocalY(final int a) {
        return 0;
    }

    static void setClip(final int a, final int b, final int c, final int d, final int e) {
    }

    static boolean hasKey(final int a) {
        return false;
    }

    static boolean isPointInside(final int a, final int b) {
        return false;
    }

    static void drawSpriteFrame(final Sprite a, final int b, final int c, final int d) {
    }

    static String formatGrouped(final int a, final int b, final String c) {
        return null;
    }

    static String fillTemplate(final String a, final String[] b, final char c) {
        return null;
    }

    static void drawSpriteAt(final Sprite a, final int b, final int c, final int d) {
    }

    static int clipX(final CanvasPainter a) {
        return 0;
    }

    static int clipY(final CanvasPainter a) {
        return 0;
    }

    static int clipWidth(final CanvasPainter a) {
        return 0;
    }

    static int clipHeight(final CanvasPainter a) {
        return 0;
    }

    static void setClip(final CanvasPainter a, final int b, final int c, final int d, final int e) {
    }

    static void fillFrameInfo(final Sprite a, final int b, final int[] c, final int d, final int e, final int f, final boolean g) {
    }

    static int pickIndex(final int a, final int b) {
        return 0;
    }

    static String formatMessage(final String a, final int b, final int c, final int d, final int e) {
        return null;
    }

    static void showHint(final int a, final String b) {
    }

    static void showFloatingText(final String a, final int b, final int c, final int d, final int e, final int f, final Sprite g, final int h) {
    }

    static int modSpan(final int a, final int b) {
        return 0;
    }

    static void placeAt(final int a, final int b, final int c) {
    }

    static void placeOnGrid(final int a, final int b, final int c, final int d, final int e) {
    }

    static int getFramePoints(final int a, final int b, final int[] c, final int d, final int e, final int f, final boolean g) {
        return 0;
    }

    static int amountOf(final int a, final int b) {
        return 0;
    }

    static int priceOf(final int a, final int b) {
        return 0;
    }

    static void addObject(final int a, final int b, final int c, final int d) {
    }

    static int getAnchorPoints(final Sprite a, final int b, final int[] c, final int d, final int e, final int f, final boolean g) {
        return 0;
    }

    static void setTileValue(final int a, final int b, final int c, final int d) {
    }

    static void setAnimation(final int a, final int b, final int c) {
    }

    static void fillEllipseAlpha(final CanvasPainter a, final int b, final int c, final int d, final int e, final int f) {
    }

    static void rotatePoint(final int a, final int b, final int c, final int d, final int[] e) {
    }

    static void setSlotValue(final int a, final int b, final int c) {
    }

    static int wrapIndex(final int a) {
        return 0;
    }

    /**
     * The title: step returns early without moving animals, and paint shows only the game's name
     * and the prompt.
     */
    static final int STATE_TITLE = 0;
    /**
     * The zoo: step moves the animals, paint draws the map, the pens, the animals and the cursor,
     * and keyPressed moves the cursor.
     */
    static final int STATE_ZOO = 1;

    /**
     * Colours of the placeholders: background, grass, path, pen, animals (one each), cursor and
     * text.
     */
    private static final int[] colors = {0x203040, 0x3C8C3C, 0xC8B478, 0x785028, 0xE08020, 0xF0F0F0, 0x8060C0, 0x40A0E0, 0xFFE000, 0xFFFFFF};
    /**
     * Side of one map tile in pixels; the map is 10 by 11 tiles, so 240 by 264 pixels, and pen
     * coordinates in tiles are multiplied by it in step and paint.
     */
    private static final int TILE = 24;
    /**
     * Map width in tiles; keyPressed keeps cursorX below it and paint uses it for the map's width
     * and for centring the map on the screen.
     */
    private static final int mapColumns = 10;
    /**
     * Map height in tiles; keyPressed keeps cursorY below it and paint uses it for the map's
     * height and the length of the vertical path.
     */
    private static final int mapRows = 11;

    /**
     * The pens: column, row, width and height in tiles; animal i lives in pen i.
     */
    private static final int[][] pens = {{1, 1, 3, 3}, {6, 1, 3, 3}, {1, 6, 3, 3}, {6, 6, 3, 3}};
    /**
     * The animals, one an Animator each, standing at its posX and posY in pixels from the map's
     * corner.
     */
    private static Animator[] animals;
    /**
     * keyPressed stores every key code here first, before any state check, so keys that change
     * nothing are recorded too.
     */
    private static int lastKey;
    /**
     * Time of the previous step in milliseconds; 0 means no step has run yet, and step then
     * reports a frameDelta of 0 instead of the whole time since 1970.
     */
    private static long stepTime;

    /**
     * The view handed to the display; it forwards frames to paint and keys to keyPressed, and run
     * and resume ask it to redraw.
     */
    private final GameCanvas canvas;
    /**
     * Volatile because pause and resume write it from outside the game thread while run reads it
     * on each pass; Java's volatile makes each write visible to that loop.
     */
    private volatile boolean suspended;

    /**
     * Builds the whole starting state before handing the canvas to the display, so the first frame
     * or key already finds the title state, the cursor and all animals in place.
     */
    Game(final Display2 midlet, final ClassicControls display) {
        gameState = STATE_TITLE;
        // Column 4, row 5 puts the cursor on the horizontal path that paint draws along row 5,
        // just left of the vertical path in column 5.
        cursorX = 4;
        cursorY = 5;
        // One animal for each pen, so paint and step can index animals and pens with the same i.
        animals = new Animator[pens.length];
        for (int i = 0; i < pens.length; ++i) {
            // Centre of the pen in pixels: doubling the corner before adding the width keeps the
            // half tile when the width is odd. Example: pen 0, {1, 1, 3, 3}, gives (2 + 3) * 24 /
            // 2 = 60 for both x and y, and pen 3, {6, 6, 3, 3}, gives (12 + 3) * 24 / 2 = 180. The
            // sprite is null.
            animals[i] = new Animator(null, (pens[i][0] * 2 + pens[i][2]) * TILE / 2, (pens[i][1] * 2 + pens[i][3]) * TILE / 2);
            // Animation 0 with loops -1: advance tests loops > 0 before it asks the sprite
            // anything, so with -1 it only adds the elapsed time and never reaches the null
            // sprite, and isFinished stays false.
            animals[i].setAnimation(0, -1);
        }
        // Resets the previous step time so the first step after construction reports a frameDelta
        // of 0.
        stepTime = 0L;
        // The anonymous canvas is the only link from the display to paint and keyPressed; both are
        // static or private and reached from nowhere else in this class.
        this.canvas = new GameCanvas() {
            public void drawFrame(final CanvasPainter g) {
                paint(g);
            }

            protected void onKeyDown(final int keyCode) {
                keyPressed(keyCode);
            }
        };
        // Until this call the display does not have the canvas, which is why all fields above are
        // set first.
        display.setGameView(this.canvas);
    }

    /**
     * The game thread: while runState is not below 0 it steps the zoo and asks for a frame, about
     * 25 times a second.
     */
    public void run() {
        // runState is volatile, so a shutdown from another thread is seen at the next check, and
        // the loop ends within one sleep plus one step.
        while (runState >= 0) {
            // While suspended the loop neither steps nor redraws but still sleeps and checks
            // runState, so a shutdown during a pause still ends the thread.
            if (!this.suspended) {
                step();
                // Asked after step so that the frame shows the positions just computed.
                this.canvas.invalidateView();
            }
            try {
                // The sleep comes on top of the time step takes, so passes are at least 40 ms
                // apart; frameDelta measures the real gap, not 40.
                Thread.sleep(40L);
            } catch (InterruptedException e) {
                // An interrupt ends the thread at once but leaves runState as it was.
                return;
            }
        }
    }

    /**
     * One step: the time gone, and in the zoo each animal takes a random step inside its pen.
     */
    private static void step() {
        // Wall-clock time, so frameDelta follows the real gap between steps and not the nominal 40
        // ms.
        final long now = System.currentTimeMillis();
        // Example: steps at 1000 and 1043 ms give 43; on the very first step stepTime is 0, so the
        // delta is 0.
        frameDelta = (stepTime == 0L) ? 0 : (int) (now - stepTime);
        // Stored before the state check below, so time spent on the title is not counted in the
        // first zoo step: entering the zoo yields a delta of about one pass, not the whole stay on
        // the title.
        stepTime = now;
        ++frameCounter;
        // On the title, or while random is null, the animals keep both their positions and their
        // animation time.
        if (gameState != STATE_ZOO || random == null) {
            return;
        }
        // Same index into pens and animals, relying on the constructor building exactly one animal
        // per pen.
        for (int i = 0; i < animals.length; ++i) {
            final int[] pen = pens[i];
            final Animator animal = animals[i];
            // With the loop count of -1 set in the constructor this only adds frameDelta to the
            // animal's time.
            animal.advance(frameDelta);
            // nextInt(5) - 2 gives a step from -2 to 2 pixels, then min and max clamp x into the
            // pen less 6 pixels on each side. Example for pen 0: 1 * 24 + 6 = 30 to 4 * 24 - 6 =
            // 90, so an animal at 89 that draws +2 stays at 90. The margin of 6 equals the radius
            // of the dot paint draws.
            animal.posX = Math.max(pen[0] * TILE + 6, Math.min((pen[0] + pen[2]) * TILE - 6, animal.posX + random.nextInt(5) - 2));
            // The same walk and clamp for y: pen 0 allows 30 to 90 and pen 2, starting at row 6,
            // allows 150 to 210.
            animal.posY = Math.max(pen[1] * TILE + 6, Math.min((pen[1] + pen[3]) * TILE - 6, animal.posY + random.nextInt(5) - 2));
        }
    }

    /**
     * State 0 is the title: fire opens the zoo. In the zoo (state 1) the pad moves the cursor a
     * tile, and 0 goes back to the title.
     */
    private static void keyPressed(final int keyCode) {
        // Recorded before the state test, so it also holds keys that are ignored below.
        lastKey = keyCode;
        if (gameState == STATE_TITLE) {
            // Any of these three codes leaves the title; the zoo is entered with the cursor and
            // animals as they were last left.
            if (keyCode == 53 || keyCode == 23 || keyCode == 66) {
                gameState = STATE_ZOO;
            }
            // On the title every key other than the three above does nothing, so the pad cannot
            // move the cursor while it is hidden.
            return;
        }
        // Each direction accepts two codes, so either of two key sets moves the cursor; a left
        // step from column 0 stays at 0.
        if (keyCode == 52 || keyCode == 21) {
            cursorX = Math.max(0, cursorX - 1);
        } else if (keyCode == 54 || keyCode == 22) {
            // Min keeps the cursor on the last column: from column 9 a right step stays at 9.
            cursorX = Math.min(mapColumns - 1, cursorX + 1);
        } else if (keyCode == 50 || keyCode == 19) {
            // Max keeps row 0 as the top: an up step from row 0 stays there.
            cursorY = Math.max(0, cursorY - 1);
        } else if (keyCode == 56 || keyCode == 20) {
            // Min keeps the cursor on row 10, the last row of the 11.
            cursorY = Math.min(mapRows - 1, cursorY + 1);
        } else if (keyCode == 48) {
            // Going back to the title keeps the cursor and animal positions, and step stops moving
            // animals until the zoo is entered again.
            gameState = STATE_TITLE;
        }
    }

    private void paint(final CanvasPainter g) {
        // Kept in the shared static so the current painter is available outside this call.
        graphics = g;
        final int w = this.canvas.getWidth();
        final int h = this.canvas.getHeight();
        // The whole canvas is cleared each frame, so nothing from the previous frame survives and
        // every element is drawn again.
        g.setColor(colors[0]);
        g.fillRect(0, 0, w, h);
        // The name comes from the launcher's table at its current game index and is drawn in both
        // states.
        final String name = GameScreenLauncher.gameNames[GameScreenLauncher.currentGame];
        if (gameState == STATE_TITLE) {
            g.setColor(colors[9]);
            // Centred on w / 2, the name sits 24 pixels above the middle line and the prompt on
            // it.
            g.drawString(name, w / 2, h / 2 - 24, 17);
            g.drawString("state 0: title, press 5", w / 2, h / 2, 17);
            return;
        }
        // Centres the 240-pixel map horizontally: a 320-pixel screen gives left 40, and a screen
        // narrower than 240 gives a negative left, so the map is cut on both sides. The map always
        // starts at y 0, so no vertical offset is applied.
        final int left = (w - mapColumns * TILE) / 2;
        g.setColor(colors[1]);
        g.fillRect(left, 0, mapColumns * TILE, mapRows * TILE);
        g.setColor(colors[2]);
        // Path along tile row 5, the row between the upper pens, which end at row 3, and the lower
        // pens, which start at row 6.
        g.fillRect(left, 5 * TILE, mapColumns * TILE, TILE);
        // Path down tile column 5, between the left pens in columns 1 to 3 and the right pens in
        // columns 6 to 8; it crosses the row 5 path at column 5.
        g.fillRect(left + 5 * TILE, 0, TILE, mapRows * TILE);
        for (int i = 0; i < pens.length; ++i) {
            final int[] pen = pens[i];
            g.setColor(colors[3]);
            // Four 3-pixel strips, top, bottom, left and right, drawn inside the pen's outline.
            // Example: pen 0 with left 40 covers x 64 to 136 and y 24 to 96.
            g.fillRect(left + pen[0] * TILE, pen[1] * TILE, pen[2] * TILE, 3);
            g.fillRect(left + pen[0] * TILE, (pen[1] + pen[3]) * TILE - 3, pen[2] * TILE, 3);
            g.fillRect(left + pen[0] * TILE, pen[1] * TILE, 3, pen[3] * TILE);
            g.fillRect(left + (pen[0] + pen[2]) * TILE - 3, pen[1] * TILE, 3, pen[3] * TILE);
            // Animal i takes colour 4 + i, so the four pens use indexes 4 to 7; with more pens the
            // index would reach the cursor and text colours at 8 and 9, and 10 lies past the end
            // of colors.
            g.setColor(colors[4 + i]);
            // A full 360-degree arc of 12 pixels is a filled dot centred on the animal's position;
            // x is shifted by left like the map, and y needs no shift because the map starts at 0.
            g.fillArc(left + animals[i].posX - 6, animals[i].posY - 6, 12, 12, 0, 360);
        }
        // Drawn after the pens and animals, so the 2-pixel cursor frame lies on top of anything in
        // its tile.
        g.setColor(colors[8]);
        g.fillRect(left + cursorX * TILE, cursorY * TILE, TILE, 2);
        g.fillRect(left + cursorX * TILE, (cursorY + 1) * TILE - 2, TILE, 2);
        g.fillRect(left + cursorX * TILE, cursorY * TILE, 2, TILE);
        g.fillRect(left + (cursorX + 1) * TILE - 2, cursorY * TILE, 2, TILE);
        g.setColor(colors[9]);
        // The two text lines sit 48 and 24 pixels above the bottom; on a screen shorter than about
        // 312 pixels they fall on the 264-pixel map.
        g.drawString(name, w / 2, h - 48, 17);
        g.drawString("state 1: zoo, cursor at " + cursorX + "," + cursorY, w / 2, h - 24, 17);
    }

    /**
     * GloftWZMR's pause: the thread stops stepping and drawing until resume.
     */
    void pause() {
        // Only the flag changes; run keeps looping, sleeping and checking runState while paused.
        this.suspended = true;
    }

    /**
     * GloftWZMR calls it on every start: the thread steps and draws again.
     */
    void resume() {
        // Cleared before the redraw request so the next pass of run steps and draws again.
        this.suspended = false;
        // Requests a frame right away instead of waiting for the next pass of run.
        this.canvas.invalidateView();
    }

    /**
     * GloftWZMR's destroy, once: the game thread ends.
     */
    static void shutdown() {
        // The thread is not interrupted: run sees the new value after its current sleep and
        // returns.
        runState = -1;
    }
}
