/*
 * Gives the app start, pause and destroy hooks on a Display2 subclass, and wipes the game's static
 * state so a destroyed app can start again as if newly launched. GameEngine, MenuSystem,
 * ItemPickup, Person, QuestManager, CityBuilding and CityBoard keep their state in static fields,
 * which outlive a single run. destroyApp releases the engine once, clears the one live engine,
 * drops initState to -1 and sets restartPending. The next startApp sees that flag and puts every
 * listed static back to its starting value. It then builds a fresh GameEngine, repeats the
 * one-time setup when initState is negative, and calls update on every start.
 */
package com.solsatra.android.GAND.GloftGC20.MCGlittle_big_city_mobile;

import app.obrora.ClassicControls;
import app.obrora.display.Display2;

import java.util.Random;
import java.util.Vector;

/**
 * Owns the single live GameEngine through a static reference, so each start, pause and destroy
 * call reaches the same engine.
 */
public class GloftCITY extends Display2 {
    /**
     * Set only by destroyApp and cleared by startApp. When it is true on entry, startApp runs the
     * full static reset before it creates an engine.
     */
    private static boolean restartPending = false;
    /**
     * The one engine created by startApp. It is null before the first start and after destroyApp,
     * and pauseApp and destroyApp do nothing to the engine while it is null.
     */
    private static GameEngine engine;
    /**
     * Stops GameEngine.release() from running twice between resets. destroyApp sets it after
     * releasing, and the reset in startApp clears it so the next destroy releases again.
     */
    public static boolean released;
    /**
     * Holds the most recently constructed object. The restart reset sets it back to null, and only
     * the constructor sets it again.
     */
    public static GloftCITY instance = null;

    /**
     * Records itself as the shared instance at construction, before any lifecycle call.
     */
    public GloftCITY() {
        instance = this;
    }

    @Override
    public final void startApp() {
        // On a first launch this is false, so the whole reset block is skipped and the statics
        // keep their declared initial values.
        if (restartPending) {
            // Clearing the flag first means a second startApp without a destroy in between, for
            // example a resume after pauseApp, does not reset the game again.
            restartPending = false;

            // Reset all static state left over from the previous run
            try {
                // Every assignment is in one try block whose catch ignores the exception. If any
                // statement throws, the statements after it do not run and startApp goes on to the
                // engine check as though the reset had finished.
                GameEngine.gameOver = false;
                GameEngine.score = 0;
                GameEngine.soundOn = false;
                GameEngine.debugMode = false;
                GameEngine.saveBuffer = null;
                GameEngine.selectedSlot = -1;
                // Setting the field to null only when it is not null ends the same way as a plain
                // assignment, since the field is null afterward either way. The same applies to
                // every guarded nulling below.
                if (GameEngine.tempText != null) {
                    GameEngine.tempText = null;
                }

                GameEngine.showHud = false;
                if (GameEngine.cacheA != null) {
                    GameEngine.cacheA = null;
                }

                if (GameEngine.cacheB != null) {
                    GameEngine.cacheB = null;
                }

                // Fresh zero-filled 4x4 arrays take the place of whatever the previous run left,
                // so no old cell values carry over.
                GameEngine.gridA = new int[4][4];
                GameEngine.gridB = new int[4][4];
                GameEngine.paintDirty = false;
                GameEngine.cameraX = 0;
                GameEngine.cameraY = 0;
                GameEngine.shakeX = 0;
                GameEngine.shakeY = 0;
                // Money is set to 10000 instead of zero, so a restarted game starts with the same
                // balance every time.
                GameEngine.money = 10000;
                GameEngine.startTime = 0L;
                GameEngine.level = 0;
                GameEngine.frameTimeMs = 0;
                GameEngine.tick = 0;
                GameEngine.lastTick = 0;
                GameEngine.isPaused = false;
                GameEngine.isLoading = false;
                GameEngine.isSaving = false;
                if (GameEngine.pendingSave != null) {
                    GameEngine.pendingSave = null;
                }

                GameEngine.mode = 0;
                GameEngine.isTutorial = false;
                GameEngine.mouseX = 0;
                GameEngine.mouseY = 0;
                GameEngine.touchDown = false;
                GameEngine.touchMoved = false;
                GameEngine.viewX = 0;
                GameEngine.viewY = 0;
                GameEngine.viewW = 0;
                GameEngine.viewH = 0;
                GameEngine.viewScale = 0;
                GameEngine.dragX = 0;
                GameEngine.hoverX = 0;
                GameEngine.hoverY = 0;
                GameEngine.selX = 0;
                GameEngine.selY = 0;
                GameEngine.zoom = 0;
                GameEngine.anchorX = 0;
                GameEngine.anchorY = 0;
                GameEngine.lastInputTime = -1L;
                GameEngine.pageIndex = 0;
                GameEngine.tabIndex = 0;
                if (GameEngine.dialogState != null) {
                    GameEngine.dialogState = null;
                }

                if (GameEngine.soundCache != null) {
                    GameEngine.soundCache = null;
                }

                GameEngine.tileMap = null;
                GameEngine.tileFlags = null;
                // Allocated as 8 rows of 50 zeros here. The loop at the end of the reset then sets
                // every cell to -1, so that loop must run after this allocation.
                GameEngine.tileTable = new int[8][50];
                if (GameEngine.tileNames != null) {
                    GameEngine.tileNames = null;
                }

                if (GameEngine.tileIcons != null) {
                    GameEngine.tileIcons = null;
                }

                GameEngine.musicOn = true;
                GameEngine.lastSaveTime = 0L;
                GameEngine.lastLoadTime = 0L;
                GameEngine.lastAdTime = 0L;
                GameEngine.scrollX = 0;
                GameEngine.scrollY = 0;
                GameEngine.showMenu = false;
                GameEngine.showShop = false;
                GameEngine.showQuests = false;
                // The seed goes back to the same fixed constant on every restart, so anything that
                // reads this field sees the same starting value each run. The rng object created
                // during engine setup is a separate field.
                GameEngine.seed = 1999844147;
                GameEngine.lastHit = -1;
                GameEngine.isDirty = false;
                GameEngine.coinsEarned = 0;
                GameEngine.totalCoins = 0;
                GameEngine.lastBonusTime = 0L;
                GameEngine.bonusCount = 0;
                GameEngine.lastSpawnClock = 0L;
                GameEngine.spawnCount = 0;
                GameEngine.lastAnimTime = 0L;
                GameEngine.hasPending = false;
                GameEngine.pendingX = 0;
                GameEngine.pendingY = 0;
                GameEngine.pendingId = -1;
                if (GameEngine.uiLayout != null) {
                    GameEngine.uiLayout = null;
                }

                GameEngine.fadeLevel = 0;
                GameEngine.fadeStart = 0L;
                GameEngine.menuRow = 0;
                GameEngine.menuCol = 0;
                GameEngine.menuSelected = -1;
                GameEngine.menuHover = -1;
                GameEngine.hasAlert = false;
                GameEngine.wasClicked = false;
                GameEngine.activeBuildingId = -1;
                // panelBase must be set before panelY copies it two lines down. With 213 here,
                // panelY also becomes 213.
                GameEngine.panelBase = 213;
                // panelW is not reset anywhere in this block, so panelX takes whatever value
                // panelW holds at this moment.
                GameEngine.panelX = GameEngine.panelW;
                GameEngine.panelY = GameEngine.panelBase;
                GameEngine.btnW = 45;
                GameEngine.btnH = 45;
                GameEngine.padX = 8;
                GameEngine.padY = 16;
                GameEngine.rowH = 26;
                GameEngine.iconX = 0;
                GameEngine.iconY = 0;
                GameEngine.textX = 0;
                GameEngine.textY = 0;
                GameEngine.goalCoins = 1200;
                GameEngine.goalType = 0;
                GameEngine.goalAmount = 5000;
                GameEngine.goalProgress = 0;
                GameEngine.goalId = -1;
                // A new empty buffer, so text appended during the previous run is gone.
                GameEngine.logBuffer = new StringBuffer();
                GameEngine.isRunning = true;
                GameEngine.nextTick = 0L;
                GameEngine.nextSpawn = 0L;
                GameEngine.isMuted = false;
                GameEngine.inMenu = false;
                GameEngine.flagsBool = new boolean[3];
                GameEngine.flagsByte = new byte[3];
                GameEngine.flagsLong = new long[3];
                GameEngine.lastPick = -1;
                GameEngine.lastPickTime = -1L;
                GameEngine.dropCount = 0;
                GameEngine.dropTotal = 0;
                GameEngine.isBusy = false;
                GameEngine.busyTask = null;
                GameEngine.queueLen = 0;
                GameEngine.hasQueued = false;
                GameEngine.hasRetry = false;
                // spriteIds, spriteNames and spriteSizes below are also given 296 slots, so any
                // index valid in one of the four arrays is valid in all of them. Each slot starts
                // as null or zero.
                GameEngine.sprites = new Sprite2[296];
                GameEngine.spriteIds = new short[296];
                GameEngine.spriteNames = new String[296];
                GameEngine.spriteSizes = new short[296];
                // The 29 Vector slots are all null after this. The code that uses a slot has to
                // create its Vector before adding to it.
                GameEngine.spriteGroups = new Vector[29];
                GameEngine.groupTable = null;
                GameEngine.useFastPath = true;
                GameEngine.flagOne = false;
                GameEngine.flagTwo = false;
                GameEngine.flagThree = false;
                GameEngine.flagFour = false;
                GameEngine.focusId = -1;
                // The four frame arrays share a length of 300, so an index below 300 is in range
                // for each one.
                GameEngine.frameA = new int[300];
                GameEngine.frameB = new int[300];
                GameEngine.frameC = new int[300];
                GameEngine.frameD = new int[300];
                GameEngine.skipFrame = false;
                GameEngine.maxLives = 3;
                GameEngine.lives = 0;
                if (GameEngine.lastMessage != null) {
                    GameEngine.lastMessage = null;
                }

                GameEngine.messageTime = 0L;
                GameEngine.hasMessage = false;
                GameEngine.hasFade = false;
                GameEngine.gridX = 0;
                GameEngine.gridY = 0;
                GameEngine.gridZ = 0;
                GameEngine.gridSel = -1;
                if (GameEngine.gridData != null) {
                    GameEngine.gridData = null;
                }

                GameEngine.slotA = 0;
                GameEngine.slotB = 0;
                if (GameEngine.slotData != null) {
                    GameEngine.slotData = null;
                }

                if (GameEngine.slotInfo != null) {
                    GameEngine.slotInfo = null;
                }

                GameEngine.textBox = null;
                GameEngine.textCache = null;
                GameEngine.bgImage = null;
                GameEngine.fgImage = null;
                GameEngine.barX = 0;
                GameEngine.barY = 0;
                GameEngine.barW = 0;
                GameEngine.barStart = 0L;
                GameEngine.hudX = 0;
                GameEngine.hudY = 0;
                GameEngine.hudW = 0;
                GameEngine.hudH = 0;
                GameEngine.hudPad = 0;
                GameEngine.hudGap = 0;
                GameEngine.hudRow = 0;
                if (GameEngine.hudSprite != null) {
                    GameEngine.hudSprite = null;
                }

                if (GameEngine.hudIcon != null) {
                    GameEngine.hudIcon = null;
                }

                if (GameEngine.hudLabel != null) {
                    GameEngine.hudLabel = null;
                }

                if (GameEngine.hudBg != null) {
                    GameEngine.hudBg = null;
                }

                GameEngine.cursorX = 0;
                GameEngine.cursorY = 0;
                GameEngine.cursorW = 0;
                GameEngine.cursorH = 0;
                GameEngine.cursorVisible = false;
                GameEngine.clickX = 0;
                GameEngine.clickY = 0;
                GameEngine.isCapturing = false;
                if (GameEngine.captureBuffer != null) {
                    GameEngine.captureBuffer = null;
                }

                GameEngine.speed = 2;
                GameEngine.speedTicks = 0;
                GameEngine.speedTable = null;
                if (GameEngine.stateStack != null) {
                    GameEngine.stateStack = null;
                }

                // The five stack arrays and stackTimes all hold 20 entries. stackTop and stackBase
                // start at 0, and stackLock and stackMark start at -1.
                GameEngine.stackA = new int[20];
                GameEngine.stackB = new int[20];
                GameEngine.stackC = new int[20];
                GameEngine.stackD = new int[20];
                GameEngine.stackE = new int[20];
                GameEngine.stackTimes = new long[20];
                GameEngine.stackTop = 0;
                GameEngine.stackBase = 0;
                GameEngine.stackLock = -1;
                GameEngine.stackMark = -1;
                GameEngine.timeA = 0L;
                GameEngine.timeB = 0L;
                GameEngine.timeC = 0L;
                if (GameEngine.timeline != null) {
                    GameEngine.timeline = null;
                }

                GameEngine.timelineIndex = 0;
                // rangeA, rangeB and rangeC are each 5 rows of 2 ints, matching the five entries
                // in ids, idTimes and idValues.
                GameEngine.rangeA = new int[5][2];
                GameEngine.rangeB = new int[5][2];
                GameEngine.rangeC = new int[5][2];
                GameEngine.ids = new int[5];
                GameEngine.idTimes = new long[5];
                GameEngine.idsDirty = false;
                GameEngine.idA = 0;
                GameEngine.idB = 0;
                GameEngine.idTime = 0L;
                GameEngine.idCursor = 0;
                GameEngine.idFlag = 0;
                GameEngine.idLimit = 0;
                GameEngine.idValues = new int[5];
                GameEngine.idReady = false;
                GameEngine.targetA = -1;
                GameEngine.targetB = -1;
                GameEngine.targetC = 0;
                GameEngine.targetD = -1;
                if (GameEngine.targetListA != null) {
                    GameEngine.targetListA = null;
                }

                if (GameEngine.targetListB != null) {
                    GameEngine.targetListB = null;
                }

                GameEngine.targetE = -1;
                GameEngine.targetF = -1;
                GameEngine.pathA = null;
                GameEngine.pathB = null;
                GameEngine.pathIndex = 0;
                GameEngine.pathDone = false;
                GameEngine.pathLen = 26;
                GameEngine.pathStep = 0;
                GameEngine.pathSlot = 0;
                GameEngine.pathFlag = 0;
                // objects and objectsAlt each get 1200 null slots and objectsSmall gets 500, so no
                // actor from the previous run stays reachable through these arrays.
                GameEngine.objects = new SceneActor[1200];
                GameEngine.objectsSmall = new SceneActor[500];
                GameEngine.objectsAlt = new SceneActor[1200];
                GameEngine.quad = new int[4];
                GameEngine.isLoaded = false;
                if (GameEngine.layerA != null) {
                    GameEngine.layerA = null;
                }

                if (GameEngine.layerB != null) {
                    GameEngine.layerB = null;
                }

                if (GameEngine.layerC != null) {
                    GameEngine.layerC = null;
                }

                if (GameEngine.layerD != null) {
                    GameEngine.layerD = null;
                }

                if (GameEngine.layerE != null) {
                    GameEngine.layerE = null;
                }

                if (GameEngine.layerF != null) {
                    GameEngine.layerF = null;
                }

                if (GameEngine.layerG != null) {
                    GameEngine.layerG = null;
                }

                GameEngine.inputX = 0;
                GameEngine.inputY = -1;
                GameEngine.inputTimeA = 0L;
                GameEngine.inputTimeB = 0L;
                GameEngine.inputTimeC = -1L;
                GameEngine.inputHeld = false;
                if (GameEngine.inputBuf != null) {
                    GameEngine.inputBuf = null;
                }

                GameEngine.inputCount = 0;
                if (GameEngine.inputMap != null) {
                    GameEngine.inputMap = null;
                }

                if (GameEngine.inputQueue != null) {
                    GameEngine.inputQueue = null;
                }

                GameEngine.subA = 0;
                GameEngine.subB = 0;
                GameEngine.subC = 0;
                GameEngine.subD = 0;
                GameEngine.subE = 0;
                GameEngine.subF = 0;
                GameEngine.subG = 0;
                GameEngine.subH = 0;
                GameEngine.subI = 0;
                GameEngine.subReady = false;
                // Rebuilt as a new literal on each reset: 39 rows of two values each. Any change
                // made to the old array during the previous run does not survive.
                GameEngine.tileRules = new int[][]{
                        {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 15}, {0, 15}, {0, 15}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {1, 2}, {3, 2}, {3, 2}, {3, 2}, {1, 2}, {2, 2}, {3, 3}, {3, 2}, {3, 2}, {3, 2}, {2, 0}, {1, 2}, {1, 2}, {2, 2}, {3, 2}, {3, 2}, {3, 2}, {3, 2}, {3, 2}, {3, 2}, {3, 2}, {3, 2}, {3, 3}, {1, 2}, {2, 0}, {2, 2}, {2, 1}, {3, 2}
                };
                GameEngine.ruleFlagA = false;
                GameEngine.ruleFlagB = false;
                GameEngine.ruleFlagC = false;
                if (GameEngine.ruleData != null) {
                    GameEngine.ruleData = null;
                }

                GameEngine.keyA = -1;
                GameEngine.keyFlag = false;
                // All five key slots start at -1, the same start value used for keyA.
                GameEngine.keys = new int[]{-1, -1, -1, -1, -1};
                GameEngine.keysDirty = false;
                GameEngine.modeA = null;
                GameEngine.modeB = null;
                GameEngine.modeFlag = false;
                GameEngine.counterA = 0;
                GameEngine.counterB = 0;
                GameEngine.counterC = 0;
                GameEngine.counterD = 0;
                GameEngine.counterTime = 0L;
                GameEngine.counterE = 0;
                GameEngine.counterF = 0;
                GameEngine.counterFlag = false;
                GameEngine.triple = new int[3];
                GameEngine.tripleIndex = -1;
                GameEngine.tripleCount = 0;
                GameEngine.tripleData = null;
                GameEngine.rateA = 0;
                GameEngine.rateBase = 100;
                GameEngine.rateFlag = false;
                GameEngine.dataA = null;
                GameEngine.dataB = null;
                GameEngine.dataC = null;
                GameEngine.dataD = null;
                GameEngine.dataE = null;
                GameEngine.dataF = null;
                GameEngine.zoneA = 0;
                GameEngine.zoneB = 0;
                GameEngine.zoneC = 0;
                GameEngine.zoneD = 0;
                GameEngine.zoneE = 0;
                GameEngine.zoneF = 0;
                GameEngine.zoneG = 0;
                GameEngine.bytesA = new byte[16];
                GameEngine.flagsA = new boolean[16];
                GameEngine.bytesB = new byte[16];
                GameEngine.bytesC = new byte[16];
                GameEngine.bytesD = new byte[16];
                GameEngine.byteTable = new byte[16][5];
                GameEngine.intsA = new int[16];
                GameEngine.intsB = new int[16];
                GameEngine.indexA = 0;
                GameEngine.indexB = 0;
                GameEngine.indexC = 0;
                // 99 rows of 3 zero bytes each, all allocated now, so no row is null.
                GameEngine.byteRows = new byte[99][3];
                GameEngine.byteBlob = null;
                GameEngine.lastIndexA = -1;
                GameEngine.flagJ = false;
                GameEngine.flagK = false;
                GameEngine.flagL = false;
                GameEngine.lastIndexB = -1;
                GameEngine.flagM = false;
                GameEngine.flagN = false;
                GameEngine.flagO = false;
                GameEngine.flagP = false;
                GameEngine.flagQ = false;
                GameEngine.flagR = false;
                GameEngine.table4 = new int[19][4];
                GameEngine.flagS = false;
                GameEngine.tempA = 0;
                GameEngine.tempB = 0;
                GameEngine.tempC = 0;
                GameEngine.label = "";
                GameEngine.labelIndex = 0;
                GameEngine.labelId = -1;
                // dataRows is not reset here and keeps its value from the previous run. Its first
                // row must exist, or this line throws, the catch swallows the exception, and every
                // reset after this point is skipped.
                GameEngine.lengths = new int[GameEngine.dataRows[0].length];
                // Clearing engine makes sure the check after the reset block builds a new
                // GameEngine and does not reuse an old one.
                if (engine != null) {
                    engine = null;
                }


                if (instance != null) {
                    instance = null;
                }

                restartPending = false;
                // Cleared so that the next destroyApp calls GameEngine.release() for the engine
                // created by this start.
                released = false;
                MenuSystem.menuRefA = null;
                MenuSystem.menuRefB = null;
                MenuSystem.menuRefC = null;
                MenuSystem.menuRefD = null;
                MenuSystem.menuRefE = null;
                // menuRect, like bounds further down, is a fresh 4-int array filled with zeros.
                MenuSystem.menuRect = new int[4];
                MenuSystem.menuOpen = false;
                MenuSystem.menuEnabled = true;
                MenuSystem.menuVisible = false;
                MenuSystem.offsetA = 0;
                MenuSystem.offsetB = 0;
                MenuSystem.offsetC = 0;
                MenuSystem.offsetD = 0;
                MenuSystem.offsetE = 0;
                MenuSystem.offsetF = 0;
                MenuSystem.offsetG = 0;
                MenuSystem.offsetH = 0;
                MenuSystem.offsetI = 0;
                if (MenuSystem.cacheA != null) {
                    MenuSystem.cacheA = null;
                }

                if (MenuSystem.cacheB != null) {
                    MenuSystem.cacheB = null;
                }

                MenuSystem.stateIndex = 0;
                if (MenuSystem.cacheC != null) {
                    MenuSystem.cacheC = null;
                }

                if (MenuSystem.cacheD != null) {
                    MenuSystem.cacheD = null;
                }

                if (MenuSystem.cacheE != null) {
                    MenuSystem.cacheE = null;
                }

                MenuSystem.selectedIndex = -1;
                MenuSystem.itemCount = 0;
                MenuSystem.previousIndex = -1;
                MenuSystem.isScrolling = false;
                MenuSystem.firstDraw = true;
                MenuSystem.focusIndex = -1;
                MenuSystem.modeIndex = -1;
                MenuSystem.scrollOffset = 0;
                MenuSystem.scrollPos = 0;
                MenuSystem.hoverIndex = -1;
                MenuSystem.timer = 0;
                MenuSystem.itemFlags = new boolean[16];
                MenuSystem.isDirty = false;
                MenuSystem.areaX = 0;
                MenuSystem.areaY = 0;
                MenuSystem.areaW = 0;
                MenuSystem.areaId = -1;
                MenuSystem.areaData = null;
                MenuSystem.pressX = -1;
                MenuSystem.pressY = -1;
                MenuSystem.isPressed = false;
                MenuSystem.shortsA = new short[15];
                MenuSystem.shortsB = new short[15];
                MenuSystem.shortsC = new short[18];
                MenuSystem.shortsD = new short[25];
                MenuSystem.lastAction = -1;
                MenuSystem.flagA = false;
                MenuSystem.flagB = true;
                MenuSystem.flagC = false;
                MenuSystem.pageIndex = 0;
                MenuSystem.pageTarget = -1;
                MenuSystem.pageCount = 0;
                MenuSystem.pairTable = new int[15][2];
                MenuSystem.animFrame = 0;
                MenuSystem.animData = null;
                // The eight entries are a permutation of 0 to 7, with each value appearing once. A
                // value looked up here can therefore index any eight-entry table without going out
                // of range.
                MenuSystem.orderMap = new int[]{5, 0, 1, 2, 3, 7, 6, 4};
                // Eleven groups of entries, each entry nine shorts long. Groups 5 and 7 are empty
                // arrays, not null, so code can read their length without a null check and will
                // find zero entries.
                MenuSystem.layouts = new short[][][]{{{-10, 0, 124, 18, 1, 2, 0, 0, 8206}, {30, 0, 124, 18, 1, 2, 1, 0, -1}, {5, 15, 124, 14, 1, 2, 0, 0, 8205}, {5, 41, 124, 28, 1, 5, 0, 0, 8207}}, {{19, 0, 124, 18, 1, 2, 0, 0, 8208}, {49, 0, 124, 18, 1, 2, 1, 0, -1}, {19, 15, 124, 18, 1, 2, 0, 0, 8209}, {49, 15, 124, 18, 1, 2, 1, 0, -1}, {19, 30, 124, 18, 1, 2, 0, 0, 8210}, {49, 30, 124, 18, 1, 2, 1, 0, -1}, {19, 48, 124, 14, 1, 2, 0, 0, 8205}}, {{19, 0, 124, 18, 1, 2, 0, 0, 8212}, {59, 0, 124, 18, 1, 2, 1, 0, -1}, {19, 15, 124, 18, 1, 2, 0, 0, 8211}, {59, 15, 124, 18, 1, 2, 1, 0, -1}, {19, 30, 124, 14, 1, 2, 0, 0, 8205}}, {{19, 0, 124, 18, 1, 2, 0, 0, 8213}, {49, 0, 124, 18, 1, 2, 1, 0, -1}, {19, 15, 124, 18, 1, 2, 0, 0, 8211}, {49, 15, 124, 18, 1, 2, 1, 0, -1}, {19, 45, 124, 14, 1, 2, 0, 0, 8205}}, {{20, 20, 100, 18, 1, 2, 0, 0, -1}}, new short[0][], {{19, 5, 124, 18, 1, 2, 0, 0, 8211}, {49, 6, 124, 18, 1, 2, 1, 0, -1}, {19, 24, 124, 14, 1, 2, 0, 0, 8205}}, new short[0][], {{19, 5, 124, 18, 1, 2, 0, 0, 8215}, {45, 6, 124, 18, 1, 2, 1, 0, -1}, {11, 24, 124, 28, 1, 2, 0, 0, 8216}, {11, 61, 124, 28, 1, 5, 0, 0, 8223}}, {{5, 75, 97, 15, 1, 5, 1, 0, 8222}}, {{0, 25, 125, 50, 1, 5, 0, 0, -1}, {0, 50, 125, 50, 1, 3, 0, 0, 8224}}};
                // Has the same nine-value shape as each entry in layouts.
                MenuSystem.defaultLayout = new short[]{18, 2, 36, 11, 1, 2, 1, 1, -1};
                // Nine groups of three-value entries. Groups 4, 5 and 7 are empty arrays, not
                // null.
                MenuSystem.iconLayouts = new short[][][]{{{51, -5, 22}}, {{-5, -5, 21}, {-5, 10, 22}, {-5, 25, 23}}, {{-5, -5, 23}, {-5, 10, 23}}, {{-5, -5, 21}, {-5, 10, 23}}, new short[0][], new short[0][], {{-5, 0, 25}}, new short[0][], {{-5, 0, 24}}};
                MenuSystem.iconIds = new short[]{11, 3, 22};
                if (MenuSystem.bufferA != null) {
                    MenuSystem.bufferA = null;
                }

                if (MenuSystem.bufferB != null) {
                    MenuSystem.bufferB = null;
                }

                MenuSystem.isBusy = false;
                MenuSystem.startTime = 0L;
                MenuSystem.lastTime = 0L;
                MenuSystem.counter = 0;
                MenuSystem.lastCounter = -1;
                // All six slots start at -1, and slotsReady starts as false.
                MenuSystem.slots = new int[]{-1, -1, -1, -1, -1, -1};
                MenuSystem.slotsReady = false;
                // sprites, spriteX and spriteY all hold 20 entries. spriteLimit is set to 5, below
                // that capacity.
                MenuSystem.sprites = new Sprite[20];
                MenuSystem.spriteX = new int[20];
                MenuSystem.spriteY = new int[20];
                MenuSystem.spriteLimit = 5;
                MenuSystem.spriteCount = 0;
                MenuSystem.spriteCursor = 0;
                MenuSystem.spriteSelected = -1;
                // entryA through entryH, entryTexts and entryFlags all get 40 slots, and
                // entryCount and entryTotal start at 0.
                MenuSystem.entryA = new int[40];
                MenuSystem.entryB = new int[40];
                MenuSystem.entryTexts = new String[40];
                MenuSystem.entryC = new int[40];
                MenuSystem.entryD = new int[40];
                MenuSystem.entryE = new int[40];
                MenuSystem.entryF = new int[40];
                MenuSystem.entryG = new int[40];
                MenuSystem.entryH = new int[40];
                MenuSystem.entryFlags = new boolean[40];
                MenuSystem.entryCount = 0;
                MenuSystem.entryTotal = 0;
                MenuSystem.entriesDirty = false;
                MenuSystem.bounds = new int[4];
                MenuSystem.markA = -1;
                MenuSystem.markB = -1;
                MenuSystem.markC = -1;
                MenuSystem.markD = -1;
                MenuSystem.optionA = false;
                MenuSystem.optionB = false;
                MenuSystem.optionC = false;
                MenuSystem.optionD = false;
                MenuSystem.optionE = false;
                MenuSystem.resultCode = 0;
                MenuSystem.resultData = null;
                MenuSystem.resultIndex = -1;
                MenuSystem.confirmPending = false;
                MenuSystem.confirmDone = false;
                MenuSystem.dialogStep = 0;
                MenuSystem.dialogA = -1;
                MenuSystem.dialogB = -1;
                MenuSystem.dialogC = -1;
                // After the item arrays are dropped, the counters and group bases go back to 0 and
                // trackedItemId goes back to -1.
                if (ItemPickup.items != null) {
                    ItemPickup.items = null;
                }

                ItemPickup.nextSlot = 0;
                if (ItemPickup.itemTable != null) {
                    ItemPickup.itemTable = null;
                }

                if (ItemPickup.itemCounts != null) {
                    ItemPickup.itemCounts = null;
                }

                ItemPickup.firstGroupBase = 0;
                ItemPickup.secondGroupBase = 0;
                ItemPickup.thirdGroupBase = 0;
                ItemPickup.activeItem = null;
                ItemPickup.activePending = false;
                ItemPickup.trackedItemId = -1;
                ItemPickup.lastUseTick = 0L;
                // A new two-int array, so any row and column left in it by the previous run are
                // cleared.
                ItemPickup.rowColResult = new int[2];
                // The person array is dropped and personCount goes to 0, so the count and the
                // array start out in agreement.
                if (Person.persons != null) {
                    Person.persons = null;
                }

                Person.personCount = 0;
                Person.lastSpawnTime = 0L;
                Person.maxPersons = 0;
                Person.altSet = false;
                // The quest arrays are dropped and their counters go back to 0. The two UI step
                // arrays get three zeroed entries each.
                if (QuestManager.m_questInfo != null) {
                    QuestManager.m_questInfo = null;
                }

                QuestManager.m_questList_cnt = 0;
                QuestManager.m_last_target_id = 0;
                if (QuestManager.m_unlockList != null) {
                    QuestManager.m_unlockList = null;
                }

                if (QuestManager.m_pendingList != null) {
                    QuestManager.m_pendingList = null;
                }

                if (QuestManager.m_preclearList != null) {
                    QuestManager.m_preclearList = null;
                }

                QuestManager.m_pendingCount = 0;
                QuestManager.allQuestCompleted = false;
                QuestManager.UI_STEP_SPRITEID = new int[3];
                QuestManager.UI_STEP_SPRITEFRAME = new int[3];
                CityBuilding.lowMemoryCount = 0;
                // charIndexMap and savedCityData both have 16 slots. Each row of savedCityData is
                // null until a row array is assigned to it.
                CityBoard.charIndexMap = new byte[16];
                CityBoard.savedCityData = new byte[16][];
                // This must be set before the next two lines, because both arrays take their size
                // from it: 11 entries each.
                CityBoard.buildingSlotCount = 11;
                CityBoard.savedBuildingCount = 0;
                CityBoard.savedBuildingTypes = new int[CityBoard.buildingSlotCount];
                CityBoard.savedBuildingFlags = new byte[CityBoard.buildingSlotCount];
                CityBoard.frameCounter = 0;
                if (CityBoard.groundSprites != null) {
                    CityBoard.groundSprites = null;
                }

                if (CityBoard.paletteTable != null) {
                    CityBoard.paletteTable = null;
                }

                if (CityBoard.wallSprites != null) {
                    CityBoard.wallSprites = null;
                }

                if (CityBoard.roofSprites != null) {
                    CityBoard.roofSprites = null;
                }

                // These are plain statics, not constants, because they are assigned here. They are
                // restored so a change made during the previous run does not carry over.
                CityBoard.DEFAULT_GROUP = 2;
                CityBoard.HIGHLIGHT_STATE = 1;
                CityBoard.SELECT_STATE = 2;
                CityBoard.blocked = false;
                CityBoard.scale = 2;
                if (CityBoard.verticalIndexes != null) {
                    CityBoard.verticalIndexes = null;
                }

                if (CityBoard.dataTable != null) {
                    CityBoard.dataTable = null;
                }

                // A new zero-filled 4x4 byte grid, the same shape as gridA and gridB above.
                CityBoard.extensionGrid = new byte[4][4];
                CityBoard.tipShown = false;
                CityBoard.flagUnused = false;
                // The limit of 16 matches the length of occupiedIds on the next line, so an index
                // below this limit stays in range.
                CityBoard.maxOccupiedSlots = 16;
                CityBoard.occupiedIds = new int[16];
                CityBoard.unlockFlag = false;

                // Walks all 8 rows and 50 columns allocated earlier and sets every cell to -1,
                // replacing the zeros that new int[8][50] produced.
                for (int row = 0; row < 8; ++row) {
                    for (int col = 0; col < 50; ++col) {
                        GameEngine.tileTable[row][col] = -1;
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // True on a first launch and after any destroyApp, which clears engine. A plain resume
        // after pauseApp keeps the existing engine and goes straight to update.
        if (engine == null) {
            // The shared controls object is stored before the engine is constructed, and the same
            // getInstance call supplies the engine's constructor argument.
            GameEngine.controls = ClassicControls.getInstance(this);
            // engine and newEngine refer to the same object. The local name is used later to
            // register the callback.
            GameEngine newEngine = engine = new GameEngine(this, ClassicControls.getInstance(this));
            // A negative init state means the one-time setup has not run yet
            if (GameEngine.initState < 0) {
                // The screen size and the buffers are set only inside this one-time setup. After a
                // reset that does not lower initState, the values already in place stay as they
                // are.
                GameEngine.screenWidth = 240;
                GameEngine.screenHeight = 320;
                // Both buffers take their length from the current bufSize and start filled with
                // zeros, with the write position at 0.
                GameEngine.bufA = new byte[GameEngine.bufSize];
                GameEngine.bufB = new byte[GameEngine.bufSize];
                GameEngine.bufPos = 0;
                // The generator is seeded from the current clock, so each launch gets a different
                // sequence. An existing Random is reseeded instead of being replaced.
                long now = System.currentTimeMillis();
                if (GameEngine.rng == null) {
                    GameEngine.rng = new Random(now);
                } else {
                    GameEngine.rng.setSeed(now);
                }

                // Setting initState to 0 keeps later starts from repeating this setup until
                // destroyApp sets it back to -1.
                GameEngine.initState = 0;
                if (GameEngine.controls != null) {
                    // The new engine is registered for control callbacks only when the controls
                    // object was obtained.
                    ClassicControls.setCallback(newEngine);
                }
            }
        }

        // Runs on every start, whether the engine was just created or kept from an earlier start.
        engine.update();
    }

    @Override
    public final void pauseApp() {
        if (engine != null) {
            // pause is static, so the check on engine only skips it when no engine exists, such as
            // before the first start or after a destroy.
            GameEngine.pause();
        }

    }

    @Override
    public final void destroyApp() {
        // Set before anything else in this method, so even when no engine exists the next startApp
        // runs the full static reset.
        restartPending = true;
        if (engine != null) {
            if (!released) {
                // release runs at most once per run. The reset in startApp clears released so the
                // next run can release again.
                GameEngine.release();
                released = true;
            }

            // Dropping initState below zero makes the next engine creation repeat the one-time
            // setup: screen size, buffers, random seed and callback registration.
            GameEngine.initState = -1;
            engine = null;
        }

        // Called whether or not an engine existed, so the destroy is always reported to the host.
        notifyDestroyed();
    }
}
