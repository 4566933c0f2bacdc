/*
 * PLAIN STAND-IN for the lost main class of this game (its loop, states, menus, HUD, text, loading,
 * saving and input), which some files called Game. It keeps the members the folder calls and the
 * statics GloftCITY's reset list names: the byte readers and writers, the record store's
 * saveRecord and loadRecord, random numbers and the sprite loaders work (sprites are plain boxes,
 * see Sprite2); the rest keep plain values.
 * GloftCITY hands it to the display, which runs it after each frame drawn: it builds a board with
 * a few buildings through CityBoard and CityBuilding.create, steps the board and its buildings,
 * and draws them, with the game's name and its state. Fire opens the city, the pad moves the
 * camera, 0 goes back to the title, and Back ends the game through the runtime's quit dialog. In
 * the city a touch goes to the board's onPress, onDrag and onRelease. The city is saved to the
 * record store when the game pauses and loaded when it starts.
 */
package com.solsatra.android.GAND.GloftGC20.MCGlittle_big_city_mobile;

import app.obrora.CanvasPainter;
import app.obrora.ClassicControls;
import app.obrora.GameCanvas;
import app.paging.Archive;
import app.paging.CursorException;

import com.solsatra.android.wrapper.GameScreenLauncher;

import java.util.Random;
import java.util.Vector;

final class GameEngine implements Runnable
{
    static ClassicControls controls;
    static int initState = -1;
    static int screenWidth;
    static int screenHeight;
    static int bufSize = 1024;
    static byte[] bufA;
    static byte[] bufB;
    static int bufPos;
    static Random rng;

    // Fields reset by GloftCITY.startApp, one a line
    static boolean gameOver;
    static int score;
    static boolean soundOn;
    static boolean debugMode;
    static Object saveBuffer;
    static int selectedSlot;
    static Object tempText;
    static boolean showHud;
    static Object cacheA;
    static Object cacheB;
    static int[][] gridA;
    static int[][] gridB;
    static boolean paintDirty;
    static int cameraX;
    static int cameraY;
    static int shakeX;
    static int shakeY;
    static int money = 10000;
    static long startTime;
    static int level;
    static int frameTimeMs;
    static int tick;
    static int lastTick;
    static boolean isPaused;
    static boolean isLoading;
    static boolean isSaving;
    static Object pendingSave;
    static int mode;
    static boolean isTutorial;
    static int mouseX;
    static int mouseY;
    static boolean touchDown;
    static boolean touchMoved;
    static int viewX;
    static int viewY;
    static int viewW;
    static int viewH;
    static int viewScale;
    static int dragX;
    static int hoverX;
    static int hoverY;
    static int selX;
    static int selY;
    static int zoom;
    static int anchorX;
    static int anchorY;
    static long lastInputTime;
    static int pageIndex;
    static int tabIndex;
    static Object dialogState;
    static Object soundCache;
    static Object tileMap;
    static Object tileFlags;
    static int[][] tileTable;
    static Object tileNames;
    static Object tileIcons;
    static boolean musicOn;
    static long lastSaveTime;
    static long lastLoadTime;
    static long lastAdTime;
    static int scrollX;
    static int scrollY;
    static boolean showMenu;
    static boolean showShop;
    static boolean showQuests;
    static int seed;
    static int lastHit;
    static boolean isDirty;
    static int coinsEarned;
    static int totalCoins;
    static long lastBonusTime;
    static int bonusCount;
    static long lastSpawnClock;
    static int spawnCount;
    static long lastAnimTime;
    static boolean hasPending;
    static int pendingX;
    static int pendingY;
    static int pendingId;
    static Object uiLayout;
    static int fadeLevel;
    static long fadeStart;
    static int menuRow;
    static int menuCol;
    static int menuSelected;
    static int menuHover;
    static boolean hasAlert;
    static boolean wasClicked;
    static int activeBuildingId;
    static int panelBase;
    static int panelX;
    static int panelY;
    static int btnW;
    static int btnH;
    static int padX;
    static int padY;
    static int rowH;
    static int iconX;
    static int iconY;
    static int textX;
    static int textY;
    static int goalCoins;
    static int goalType;
    static int goalAmount;
    static int goalProgress;
    static int goalId;
    static StringBuffer logBuffer;
    static boolean isRunning;
    static long nextTick;
    static long nextSpawn;
    static boolean isMuted;
    static boolean inMenu;
    static boolean[] flagsBool;
    static byte[] flagsByte;
    static long[] flagsLong;
    static int lastPick;
    static long lastPickTime;
    static int dropCount;
    static int dropTotal;
    static boolean isBusy;
    static Object busyTask;
    static int queueLen;
    static boolean hasQueued;
    static boolean hasRetry;
    static Sprite2[] sprites;
    static short[] spriteIds;
    static String[] spriteNames;
    static short[] spriteSizes;
    static Vector[] spriteGroups;
    static Object groupTable;
    static boolean useFastPath;
    static boolean flagOne;
    static boolean flagTwo;
    static boolean flagThree;
    static boolean flagFour;
    static int focusId;
    static int[] frameA;
    static int[] frameB;
    static int[] frameC;
    static int[] frameD;
    static boolean skipFrame;
    static int maxLives;
    static int lives;
    static Object lastMessage;
    static long messageTime;
    static boolean hasMessage;
    static boolean hasFade;
    static int gridX;
    static int gridY;
    static int gridZ;
    static int gridSel;
    static Object gridData;
    static int slotA;
    static int slotB;
    static Object slotData;
    static Object slotInfo;
    static Object textBox;
    static Object textCache;
    static Object bgImage;
    static Object fgImage;
    static int barX;
    static int barY;
    static int barW;
    static long barStart;
    static int hudX;
    static int hudY;
    static int hudW;
    static int hudH;
    static int hudPad;
    static int hudGap;
    static int hudRow;
    static Object hudSprite;
    static Object hudIcon;
    static Object hudLabel;
    static Object hudBg;
    static int cursorX;
    static int cursorY;
    static int cursorW;
    static int cursorH;
    static boolean cursorVisible;
    static int clickX;
    static int clickY;
    static boolean isCapturing;
    static Object captureBuffer;
    static int speed;
    static int speedTicks;
    static Object speedTable;
    static Object stateStack;
    static int[] stackA;
    static int[] stackB;
    static int[] stackC;
    static int[] stackD;
    static int[] stackE;
    static long[] stackTimes;
    static int stackTop;
    static int stackBase;
    static int stackLock;
    static int stackMark;
    static long timeA;
    static long timeB;
    static long timeC;
    static Object timeline;
    static int timelineIndex;
    static int[][] rangeA;
    static int[][] rangeB;
    static int[][] rangeC;
    static int[] ids;
    static long[] idTimes;
    static boolean idsDirty;
    static int idA;
    static int idB;
    static long idTime;
    static int idCursor;
    static int idFlag;
    static int idLimit;
    static int[] idValues;
    static boolean idReady;
    static int targetA;
    static int targetB;
    static int targetC;
    static int targetD;
    static Object targetListA;
    static Object targetListB;
    static int targetE;
    static int targetF;
    static Object pathA;
    static Object pathB;
    static int pathIndex;
    static boolean pathDone;
    static int pathLen;
    static int pathStep;
    static int pathSlot;
    static int pathFlag;
    static SceneActor[] objects;
    static SceneActor[] objectsSmall;
    static SceneActor[] objectsAlt;
    static int[] quad;
    static boolean isLoaded;
    static Object layerA;
    static Object layerB;
    static Object layerC;
    static Object layerD;
    static Object layerE;
    static Object layerF;
    static Object layerG;
    static int inputX;
    static int inputY;
    static long inputTimeA;
    static long inputTimeB;
    static long inputTimeC;
    static boolean inputHeld;
    static Object inputBuf;
    static int inputCount;
    static Object inputMap;
    static Object inputQueue;
    static int subA;
    static int subB;
    static int subC;
    static int subD;
    static int subE;
    static int subF;
    static int subG;
    static int subH;
    static int subI;
    static boolean subReady;
    static int[][] tileRules;
    static boolean ruleFlagA;
    static boolean ruleFlagB;
    static boolean ruleFlagC;
    static Object ruleData;
    static int keyA;
    static boolean keyFlag;
    static int[] keys;
    static boolean keysDirty;
    static Object modeA;
    static Object modeB;
    static boolean modeFlag;
    static int counterA;
    static int counterB;
    static int counterC;
    static int counterD;
    static long counterTime;
    static int counterE;
    static int counterF;
    static boolean counterFlag;
    static int[] triple;
    static int tripleIndex;
    static int tripleCount;
    static Object tripleData;
    static int rateA;
    static int rateBase;
    static boolean rateFlag;
    static Object dataA;
    static Object dataB;
    static Object dataC;
    static Object dataD;
    static Object dataE;
    static Object dataF;
    static int zoneA;
    static int zoneB;
    static int zoneC;
    static int zoneD;
    static int zoneE;
    static int zoneF;
    static int zoneG;
    static byte[] bytesA;
    static boolean[] flagsA;
    static byte[] bytesB;
    static byte[] bytesC;
    static byte[] bytesD;
    static byte[][] byteTable;
    static int[] intsA;
    static int[] intsB;
    static int indexA;
    static int indexB;
    static int indexC;
    static byte[][] byteRows;
    static Object byteBlob;
    static int lastIndexA;
    static boolean flagJ;
    static boolean flagK;
    static boolean flagL;
    static int lastIndexB;
    static boolean flagM;
    static boolean flagN;
    static boolean flagO;
    static boolean flagP;
    static boolean flagQ;
    static boolean flagR;
    static int[][] table4;
    static boolean flagS;
    static int tempA;
    static int tempB;
    static int tempC;
    static String label;
    static int labelIndex;
    static int labelId;
    static int[] lengths;
    static int panelW;
    static int[][] dataRows;

    static final int STATE_TITLE = 0;
    static final int STATE_CITY = 1;

    /**
     * Colours of the placeholders, picked by sprite id: grass, roads, houses, shops, factories,
     * decorations and others.
     */
    private static final int[] colors = {0x60A040, 0x808080, 0xE0A040, 0x4080E0, 0xC04040, 0xE0E040, 0xA060C0, 0x40C0C0};

    private final GameCanvas canvas;

    /**
     * The stand-in's own state: title (0) or city (1); the city board it builds and its buildings.
     */
    static int currentState;
    static CityBoard board;
    private static long lastFrameTime;

    GameEngine(final GloftCITY midlet, final ClassicControls aControls) {
        currentState = STATE_TITLE;
        lastFrameTime = 0L;
        buildCity();
        this.canvas = new GameCanvas() {
            public void drawFrame(final CanvasPainter g) {
                paint(g);
            }

            protected void onKeyDown(final int keyCode) {
                keyPressed(keyCode);
            }

            // In the city a touch goes to the board, at its screen point
            protected void onTouchDown(final int x, final int y) {
                touchX = x;
                touchY = y;
                if (currentState == STATE_CITY) {
                    board.onPress(x, y);
                }
            }

            protected void onTouchMove(final int x, final int y) {
                touchX = x;
                touchY = y;
                if (currentState == STATE_CITY) {
                    board.onDrag(x, y);
                }
            }

            protected void onTouchUp(final int x, final int y) {
                if (currentState == STATE_CITY) {
                    board.onRelease(x, y);
                }
            }
        };
        aControls.setGameView(this.canvas);
    }

    /**
     * The player's city (id 10000) on a board of 10 by 10 tiles with an empty map. The city saved
     * in the record store is loaded through CityBoard.loadCity; without one, a few buildings are
     * made by CityBoard and CityBuilding.create as a level's records would make them: category
     * code and {subtype, frame}. Each of the five types gets one plain attribute row (the table
     * that holds them is lost): column 4 its code, 15 its coins, 18 its production time in
     * seconds, 22 the coins a category 0 building's production costs to start, 24 its size in
     * tiles and 25 its build steps; no upgrade bonus and no cash price.
     */
    private static void buildCity() {
        currentTime = (int) System.currentTimeMillis();
        Sprite.layouts = new int[][] {{0, 0, 10, 10}};
        mapWidth = 10;
        mapData = new byte[100];
        objects = new SceneActor[1200];
        objectCount = 0;
        CityBoard.verticalIndexes = new int[400][];
        final int[][] places = {{2, 0, 168, 156}, {4, 1, 144, 192}, {5, 2, 96, 192}, {6, 3, 120, 228}, {3, 4, 48, 240}};
        for (int i = 0; i < places.length; ++i) {
            final int[] row = new int[40];
            row[4] = (places[i][0] - 2) * 100 + places[i][1];
            row[15] = 10;
            row[18] = 2;
            row[22] = 50;
            row[24] = 1;
            row[25] = 1;
            CityBoard.verticalIndexes[(places[i][0] - 2) * 50 + places[i][1]] = row;
        }
        CityBoard.levelInfo = new LevelInfo();
        CityBoard.levelInfo.bonusTable = new int[5][4];
        CityBoard.lotFrames = loadSpriteSheet(0);
        CityBoard.constructionFrames = loadSpriteSheet(6);
        CityBoard.smallRoadFrames = loadSpriteSheet(1);
        board = new CityBoard(10000, false);
        board.drawOrder = new CityBuilding[maxBuildings];
        primaryMap = board;
        CityBoard.loadBuildings(currentSlot);
        if (loadRecord(10000 + "buildingsave" + currentSlot) != null) {
            board.loadCity(10000, currentSlot);
            return;
        }
        for (int i = 0; i < places.length; ++i) {
            final CityBuilding building = CityBuilding.create(board, places[i][2], places[i][3], places[i][0], new int[] {places[i][1], 0}, false);
            building.setMode(6);
            addBuilding(building, true);
        }
    }

    /**
     * The carousel's name of the game being played.
     */
    private static String gameName() {
        return GameScreenLauncher.gameNames[GameScreenLauncher.currentGame];
    }

    /**
     * GloftCITY calls it on every start: a frame is asked for, after which the display runs the
     * engine again.
     */
    void update() {
        this.canvas.postInvalidate();
    }

    /**
     * GloftCITY's pause hook: the city and the stored buildings go to the record store.
     */
    static void pause() {
        board.saveCity(currentSlot);
        CityBoard.saveBuildings(currentSlot);
    }

    /**
     * GloftCITY's destroy hook: the board lets its buildings go.
     */
    static void release() {
        board.dispose();
    }

    /**
     * One step, run by the display after each frame drawn: the clock moves on and the board
     * updates its buildings, then the next frame is asked for.
     */
    @Override
    public final void run() {
        final long now = System.currentTimeMillis();
        frameDelta = (lastFrameTime == 0L) ? 0 : now - lastFrameTime;
        lastFrameTime = now;
        frameTime = now;
        currentTime = (int) now;
        systemTimerMS = (int) now;
        if (currentState == STATE_CITY) {
            board.update();
        }
        this.canvas.postInvalidate();
    }

    /**
     * State 0 is the title: fire opens the city. In the city (state 1) the pad moves the camera a
     * tile, and 0 goes back to the title.
     */
    private void keyPressed(final int keyCode) {
        final boolean fire = keyCode == 53 || keyCode == 23 || keyCode == 66;
        if (currentState == STATE_TITLE) {
            if (fire) {
                currentState = STATE_CITY;
            }
            return;
        }
        if (keyCode == 52 || keyCode == 21) {
            cameraX -= 24;
        } else if (keyCode == 54 || keyCode == 22) {
            cameraX += 24;
        } else if (keyCode == 50 || keyCode == 19) {
            cameraY -= 24;
        } else if (keyCode == 56 || keyCode == 20) {
            cameraY += 24;
        } else if (keyCode == 48) {
            currentState = STATE_TITLE;
        }
        cursorIndex = cameraX;
        scrollY = cameraY;
        Sprite.setOrigin(cameraX, cameraY);
    }

    private void paint(final CanvasPainter g) {
        graphics = g;
        final int w = this.canvas.getWidth();
        final int h = this.canvas.getHeight();
        g.setColor(0x204020);
        g.fillRect(0, 0, w, h);
        g.setColor(0xFFFFFF);
        if (currentState == STATE_TITLE) {
            g.drawString(gameName(), w / 2, h / 2 - 24, 17);
            g.drawString("state 0: title, press 5", w / 2, h / 2, 17);
            return;
        }
        // The buildings added to the engine, then the board's own markers
        for (int i = 0; i < objectCount; ++i) {
            objects[i].draw();
        }
        board.draw(g);
        g.setColor(0xFFFFFF);
        g.drawString(gameName(), w / 2, 24, 17);
        g.drawString("state 1: city, camera at " + cameraX + "," + cameraY, w / 2, 48, 17);
        g.drawString("coins " + money, w / 2, 72, 17);
    }

    static CityBuilding activeShop;
    static int animFrame;
    static int animTimer;
    static int cash;
    static boolean compactLayout;
    static int currentSlot;
    static int currentTime;
    static int cursorIndex;
    static int difficulty;
    static int[][] effectParams = new int[16][3];
    static Sprite2[] fonts;
    static long frameDelta;
    static long frameTime;
    static boolean friendMode;
    static CanvasPainter graphics;
    static boolean halfScale;
    static int headerHeight;
    static boolean helpMode;
    static boolean highRes;
    static int[][] layerParams;
    static boolean limitEnabled;
    static boolean loading;
    static boolean lowDetail;
    static long m_curPopupID;
    static long m_idleTime;
    static byte[] mapData;
    static int mapHeight;
    static int mapMode;
    static int mapWidth;
    static int maxBuildings = 16;
    static int objectCount;
    static int playerLevel;
    static int population;
    static int priceStyle;
    static CityBoard primaryMap;
    static boolean redrawOnStateChange;
    static int screenId;
    static int screenProfile;
    static CityBoard secondaryMap;
    static int shopType;
    static boolean skipRedraw;
    static int[][] spriteCache;
    static int state;
    static int systemTimerMS;
    static int timeOption;
    static int touchPrevX;
    static int touchPrevY;
    static int touchStartX;
    static int touchStartY;
    static int touchX;
    static int touchY;
    static boolean tutorialActive;
    static int tutorialStep;
    static boolean visitMode;
    static boolean zoomedIn;

    /**
     * A building made from a level or a save joins the engine's objects, where the board finds
     * touched buildings and the stand-in draws them; with flag its images are loaded.
     */
    static void addBuilding(final CityBuilding bldg, final boolean flag) {
        objects[objectCount++] = bldg;
        if (flag) {
            bldg.loadImages();
        }
    }

    static void addCoins(final int value, final CityBuilding building) {
        money += value;
    }

    static void addExperience(final int value, final CityBuilding building) {
    }

    static void addGems(final int value, final CityBuilding building) {
    }

    static void addResource(final int value, final CityBuilding building) {
    }

    static void addStat(final int value, final int value2) {
    }

    static void advanceTutorial(final int value) {
    }

    static void applyExtensions() {
    }

    static void beginLayer(final int value) {
    }

    static boolean canAfford(final int buildingCode) {
        return false;
    }

    static boolean canCollect(final int buildingId) {
        return false;
    }

    // Sprites and sheets by id: plain solid boxes, sized and coloured by the id
    static Sprite createAnimation(final int id, final int cacheMode) {
        return loadSprite(id);
    }
    static void disableFlag(final int value) {
    }

    static void drawLine(final CanvasPainter canvas, final int value, final int sy, final int value2, final int value3) {
    }

    static void drawSpriteFrame(final Sprite2 sheet, final int frameId, final int posX, final int posY) {
        Sprite.drawAnimFrame(sheet, frameId, posX, posY, 0);
    }

    static void endLayer(final int value, final boolean flag) {
    }

    static void focusOn(final int value, final int value2) {
    }

    static int freeAnimation(final Sprite parent) {
        return 0;
    }

    /**
     * The divisor CityBuilding turns its attribute seconds into ms with.
     */
    static int getFirstWidth() {
        return 1;
    }
    static int getFramesId(final Sprite2 sheet) {
        return 0;
    }

    static int[] getRewards(final boolean flag, final int value) {
        return null;
    }

    static int getSpriteId(final int group, final int subtype) {
        return group * 10 + subtype;
    }
    static String getString(final int value) {
        return null;
    }

    static String getText(final int value) {
        return null;
    }

    static int getTutorialStep() {
        return 0;
    }

    static int giveBonus(final int slot) {
        return 0;
    }

    static int giveCoins(final int slot, final boolean flag) {
        return 0;
    }

    static int giveEnergy(final int slot) {
        return 0;
    }

    static int giveExperience(final int slot) {
        return 0;
    }

    static int givePopulation(final int slot) {
        return 0;
    }

    static void incrementCounter(final int value, final int value2) {
    }

    static boolean isCityScreen() {
        return currentState == STATE_CITY;
    }

    static boolean isEditScreen() {
        return false;
    }

    static boolean isFramesCached(final int spriteId) {
        return false;
    }

    static Sprite loadAnimatedSprite(final int id, final int cacheMode) {
        return loadSprite(id);
    }
    static Sprite2 loadFrames(final int id, final int cacheMode) {
        return loadSpriteSheet(id);
    }

    /**
     * The bytes saveRecord stored under name: record 1 of the record store of that name, or null
     * when there is none.
     */
    static byte[] loadRecord(final String name) {
        try {
            return Archive.open(name, false).getRecord(1);
        } catch (final CursorException e) {
            return null;
        }
    }

    static Sprite loadSprite(final int id) {
        final Sprite sprite = new Sprite();
        sprite.spriteSheet = loadSpriteSheet(id);
        return sprite;
    }
    static Sprite2 loadSpriteSheet(final int id) {
        return new Sprite2(48, 24, colors[id % colors.length]);
    }
    static void notifyBuilt(final CityBuilding building) {
    }

    static void notifyCleared(final CityBuilding building) {
    }

    static void notifyCollected(final CityBuilding building) {
    }

    static void openPack(final String name) {
    }

    static void payFor(final int buildingId) {
    }

    static void playSound(final int value) {
    }

    static void playSound(final int value, final int value2) {
    }

    static void postEvent(final int value, final int value2) {
    }

    static void prepareEffect(final int value) {
    }

    /**
     * A random int from min up to but not including max.
     */
    static int random(final int min, final int max) {
        return min + (rng.nextInt() & 0x7FFFFFFF) % (max - min);
    }
    // Readers and writers of the save and table bytes, big-endian; each writer returns the offset
    // after what it wrote.
    static byte readByte(final byte[] data, final int offset) {
        return data[offset];
    }

    static int readInt(final byte[] data, final int offset) {
        return (readShort(data, offset) & 0xFFFF) << 16 | readShort(data, offset + 2) & 0xFFFF;
    }
    static byte[] readPackEntry(final int index) {
        return null;
    }

    static short readShort(final byte[] data, final int offset) {
        return (short) ((data[offset] & 0xFF) << 8 | data[offset + 1] & 0xFF);
    }
    static void registerBuilding(final CityBuilding selectedBuilding) {
    }

    static void releaseFrames(final Sprite2 sheet) {
    }

    static void releaseSprite(final Sprite sprite) {
    }

    static int remainingUses() {
        return 0;
    }

    static void resetFlag(final int value) {
    }

    static void runDialog(final int value, final Object value2) {
    }

    static void runScript(final int value, final Object value2) {
    }

    /**
     * Stores data as record 1 of the record store of that name and returns its id, or -1 when the
     * store refuses it.
     */
    static int saveRecord(final String name, final byte[] data) {
        try {
            final Archive store = Archive.open(name, true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
                return 1;
            }
            return store.addRecord(data, 0, data.length);
        } catch (final CursorException e) {
            return -1;
        }
    }

    static void scrollBy(final int sx, final int shiftY) {
    }

    static void sellBuilding(final CityBuilding selectedBuilding) {
    }

    static void setAlpha(final int value) {
    }

    static void setEffectEnabled(final int value, final boolean flag) {
    }

    static void setFlag(final int value, final boolean flag) {
    }

    static void setLayerAlpha(final int value) {
    }

    static void setMode(final int value, final boolean flag) {
    }

    static void showActionIcon(final int value, final int value2) {
    }

    static void showActionMenu(final int value, final int value2, final boolean flag) {
    }

    /**
     * The stand-in keeps no energy, so every spend succeeds.
     */
    static boolean spendEnergy(final int cost) {
        return true;
    }

    static void storeBuilding(final CityBuilding selectedBuilding) {
    }

    static void unloadSprite(final int i) {
    }

    static void updateLayout() {
    }

    static void updateView() {
    }

    static int writeByte(final byte[] data, final int offset, final byte value) {
        data[offset] = value;
        return offset + 1;
    }

    static int writeInt(final byte[] data, final int offset, final int value) {
        return writeShort(data, writeShort(data, offset, (short) (value >> 16)), (short) value);
    }
    static int writeShort(final byte[] data, final int offset, final short value) {
        data[offset] = (byte) (value >> 8);
        data[offset + 1] = (byte) value;
        return offset + 2;
    }

    static void addCash(final int value, final CityBuilding building) {
        cash += value;
    }

    static int completeTask(final int pendingTarget) {
        return 0;
    }

    static String formatAmount(final int value, final int priceStyle) {
        return null;
    }

    static String formatText(final String text, final String[] parts) {
        return null;
    }

    static int freeWorkers(final int selectedWorker) {
        return 0;
    }

    static int getItemCount(final int energyItemId) {
        return 0;
    }

    static void onLevelChanged(final CityBuilding bldg, final int level, final int numericLevel) {
    }

    static void refreshArea(final Sprite2 constructionFrames, final int frame, final int posX, final int posY) {
    }

    /**
     * Spends cash, which premium buildings pay (addCash), when there is enough; refuses otherwise.
     */
    static boolean spendCash(final int value) {
        if (cash < value) {
            return false;
        }
        cash -= value;
        return true;
    }

    /**
     * Spends the player's coins (money) when there are enough; refuses otherwise.
     */
    static boolean spendCoins(final int value) {
        if (money < value) {
            return false;
        }
        money -= value;
        return true;
    }

    static void useItem(final int energyItemId, final int action) {
    }
}
