/*
 * Runs the game's application lifecycle on top of Display2: startApp() creates at most one
 * GameCanvas at a time and resumes it, destroyApp() shuts it down, and pauseApp() does nothing.
 * The game's state sits in static fields of Actor, Scene, GameCanvas and GameState, which keep
 * their values while the class stays loaded. destroyApp() and startApp() therefore work as a pair:
 * the first raises resetPending, and the second writes starting values back into those statics
 * before it builds a new canvas. After the canvas is built, a block guarded by GameCanvas.lastKey
 * sets the screen size, two byte tables and the shared Random. Every call then ends in
 * resumeIfPaused().
 */
package com.solsatra.android.GAND.GloftGC20.MCGdetectiveridley;

import app.obrora.ClassicControls;
import app.obrora.display.Display2;

import java.util.Random;

/**
 * Application entry point. startApp() builds the single GameCanvas lazily and drives it. destroyApp()
 * shuts it down and flags a reset, so the next startApp() first returns every listed static field to its
 * starting value.
 */
public class GloftARTW extends Display2 {
    /**
     * Records the object the platform creates in the static instance field, so static code can
     * reach it. Construction does nothing else; the canvas is built later, in the first
     * startApp().
     */
    public GloftARTW() {
        instance = this;
    }

    /**
     * Static fields keep their values while the class stays loaded, so a destroyApp() followed by
     * startApp() would otherwise resume with stale game state. Only destroyApp() sets this flag.
     */
    private static boolean resetPending = false;

    /**
     * Repeated calls with no destroyApp() in between build no second canvas, because the engine
     * null check stops them. A call that follows destroyApp() runs three steps in this order: the
     * reset of statics, then construction of the canvas, then the guarded one-time setup. The
     * reset must come first, because the GameCanvas constructor runs against whatever the static
     * fields hold at that moment.
     */
    @Override
    protected final void startApp() {
        // engine is null on the first startApp() and after every destroyApp(). In every other
        // case startApp() only forwards to engine.resumeIfPaused().
        if (engine == null) {
            // The very first startApp() skips the reset and uses the field initializers as
            // written. The reset runs only after a destroyApp().
            if (resetPending) {
                // The flag is cleared before any assignment, so the reset runs at most once for
                // each destroyApp(). That holds even when an assignment part way through throws.
                resetPending = false;
                // Any exception ends the reset at the line that threw. Fields further down keep
                // their values from the last run, and the catch does not rethrow, so startApp()
                // still goes on to build the canvas.
                try {
                    // The pool is rebuilt with five entries. The slotX, slotY and slotState arrays
                    // below are also rebuilt with five entries each, so all four keep the same
                    // length after a reset.
                    Actor.pool = new Actor[5];
                    // The index starts at -1 rather than 0, a value that lies outside the indices
                    // of the five-entry pool.
                    Actor.selectedIndex = -1;
                    Actor.count = 0;
                    // References to loaded data, such as frames, images, palette and module and
                    // frame data, are set to null rather than emptied. Code that uses them has to
                    // load them again after a reset.
                    Actor.frames = null;
                    Actor.frameIndex = 0;
                    Actor.active = false;
                    Actor.posX = 0;
                    Actor.posY = 0;
                    Actor.velX = 0;
                    Actor.velY = 0;
                    Actor.width = 0;
                    Actor.height = 0;
                    Actor.timer = 0;
                    Actor.flipped = false;
                    Actor.delay = 0;
                    Actor.state = 0;
                    Actor.images = null;
                    // New arrays of zeros replace the old ones, so values stored by the previous
                    // run do not carry over.
                    Actor.slotX = new int[5];
                    Actor.slotY = new int[5];
                    Actor.slotState = new int[5];
                    Actor.palette = null;
                    Actor.moduleData = null;
                    Actor.frameData = null;
                    Actor.clipX = 0;
                    Actor.clipY = 0;
                    Actor.clipWidth = 0;
                    Actor.clipHeight = 0;
                    Actor.owner = null;
                    // The Scene actors get new Actor instances rather than null. Code that reads
                    // hero, partner, cursor or marker right after a reset therefore finds an
                    // object, with the Actor statics above already back at their starting values.
                    Scene.hero = new Actor();
                    Scene.partner = new Actor();
                    Scene.cursor = new Actor();
                    Scene.marker = new Actor();
                    Scene.mode = 0;
                    Scene.subMode = 0;
                    Scene.step = 0;
                    Scene.tick = 0;
                    Scene.elapsed = 0;
                    Scene.paused = false;
                    Scene.background = null;
                    Scene.loaded = false;
                    Scene.scrollX = 0;
                    Scene.scrollY = 0;
                    Scene.tileMap = null;
                    Scene.tileImages = null;
                    Scene.layerData = null;
                    Scene.objectData = null;
                    Scene.triggerData = null;
                    Scene.textData = null;
                    Scene.dialogData = null;
                    Scene.pathData = null;
                    Scene.viewX = 0;
                    Scene.viewY = 0;
                    Scene.viewWidth = 0;
                    Scene.viewHeight = 0;
                    Scene.targetX = 0;
                    Scene.targetY = 0;
                    Scene.overlay = null;
                    Scene.dialogOpen = false;
                    Scene.dialogIndex = 0;
                    Scene.choices = null;
                    Scene.choiceCount = 0;
                    Scene.choiceIndex = 0;
                    Scene.choiceOffset = 0;
                    Scene.message = null;
                    Scene.messageLength = 0;
                    Scene.fading = false;
                    Scene.fadeIn = false;
                    Scene.caption = null;
                    // pointer is rebuilt as a new Actor in the same way as the four actors above.
                    // Unlike caption and overlay around it, it is not left null.
                    Scene.pointer = new Actor();
                    Scene.fadeLevel = 0;
                    Scene.fadeStep = 0;
                    Scene.shakeTimer = 0;
                    Scene.shakeAmount = 0;
                    Scene.frameCounter = 0;
                    Scene.gridState = 0;
                    // Both the grid here and gridTarget below are rebuilt as new 4 by 4 arrays of
                    // zeros.
                    Scene.grid = new int[4][4];
                    Scene.gridMoves = 0;
                    Scene.gridCursor = 0;
                    Scene.gridTimer = 0;
                    byte[] gridLayout = Scene.gridLayout;
                    Scene.gridTarget = new int[4][4];
                    Scene.selectedRow = 0;
                    Scene.selectedColumn = 0;
                    // heldItem goes back to -1 rather than 0, the same starting value that
                    // puzzleSelection gets below.
                    Scene.heldItem = -1;
                    Scene.itemCount = 0;
                    Scene.itemScroll = 0;
                    Scene.itemNames = null;
                    Scene.itemActors = null;
                    Scene.itemIds = null;
                    Scene.itemIcons = null;
                    Scene.clueCount = 0;
                    Scene.clueIndex = 0;
                    Scene.clueScroll = 0;
                    Scene.clueSlots = new int[4];
                    Scene.puzzleState = 0;
                    byte[] puzzleLayout = Scene.puzzleLayout;
                    // The piece table is rebuilt as six rows of four zeros.
                    Scene.puzzlePieces = new int[6][4];
                    Scene.puzzleMoves = 0;
                    Scene.puzzleSelection = -1;
                    Scene.hintTimer = 0;
                    Scene.hintCount = 0;
                    // GameCanvas statics come next. Most return to zero, false or null. A few get
                    // other starting values: the key fields start at -1, several display flags
                    // start at true, and the menu tables are built again in full.
                    GameCanvas.runState = 0;
                    GameCanvas.nextState = 0;
                    GameCanvas.stateTimer = 0;
                    GameCanvas.paused = false;
                    GameCanvas.loading = false;
                    GameCanvas.loadStep = 0;
                    GameCanvas.menuIndex = 0;
                    GameCanvas.fontImage = null;
                    GameCanvas.menuImage = null;
                    GameCanvas.titleImage = null;
                    GameCanvas.logoImage = null;
                    GameCanvas.frameImage = null;
                    GameCanvas.arrowImage = null;
                    GameCanvas.iconImage = null;
                    GameCanvas.buttonImage = null;
                    GameCanvas.panelImage = null;
                    GameCanvas.portraitImage = null;
                    GameCanvas.backgroundImage = null;
                    GameCanvas.overlayImage = null;
                    GameCanvas.cursorImage = null;
                    GameCanvas.softkeyImage = null;
                    // Both key fields start at -1 rather than 0, so no key counts as pressed or
                    // released right after a reset.
                    GameCanvas.pressedKey = -1;
                    GameCanvas.releasedKey = -1;
                    GameCanvas.keyHeld = false;
                    GameCanvas.keyBuffer = null;
                    GameCanvas.pointerX = 0;
                    GameCanvas.pointerY = 0;
                    GameCanvas.dragX = 0;
                    GameCanvas.dragY = 0;
                    GameCanvas.pointerDown = false;
                    GameCanvas.pointerReleased = false;
                    GameCanvas.dragging = false;
                    GameCanvas.menuScroll = 0;
                    GameCanvas.menuCount = 0;
                    GameCanvas.menuTimer = 0;
                    GameCanvas.strings = null;
                    // The slot table goes with the texts, so that loadString builds both again.
                    GameCanvas.paletteB = null;
                    GameCanvas.stringOffsets = null;
                    GameCanvas.textData = null;
                    // menuItems and progress are replaced by new arrays of nine and twenty zeros,
                    // which drops any menu choices or progress from the last run.
                    GameCanvas.menuItems = new int[9];
                    GameCanvas.saveData = null;
                    GameCanvas.progress = new int[20];
                    GameCanvas.chapter = 0;
                    GameCanvas.scene = 0;
                    GameCanvas.score = 0;
                    GameCanvas.bestScore = 0;
                    GameCanvas.hintCount = 0;
                    GameCanvas.clueCount = 0;
                    GameCanvas.itemCount = 0;
                    GameCanvas.soundEnabled = false;
                    GameCanvas.vibrationEnabled = false;
                    GameCanvas.volume = 0;
                    GameCanvas.language = 0;
                    GameCanvas.textBuffer = null;
                    GameCanvas.textLength = 0;
                    GameCanvas.textScrolling = false;
                    GameCanvas.textOffset = 0;
                    // The line-break table is rebuilt at its fixed size as a new zeroed array, not
                    // cleared in place.
                    GameCanvas.lineBreaks = new int[1750];
                    GameCanvas.dialogVisible = false;
                    GameCanvas.dialogWaiting = false;
                    GameCanvas.dialogSkipped = false;
                    GameCanvas.dialogLines = null;
                    GameCanvas.dialogLine = 0;
                    GameCanvas.popupVisible = false;
                    GameCanvas.confirmVisible = false;
                    GameCanvas.popupX = 0;
                    GameCanvas.popupY = 0;
                    GameCanvas.popupWidth = 0;
                    GameCanvas.popupClosing = false;
                    GameCanvas.popupHeight = 0;
                    GameCanvas.popupTimer = 0;
                    GameCanvas.transitionActive = false;
                    GameCanvas.transitionStep = 0;
                    GameCanvas.showLeftSoftkey = false;
                    GameCanvas.showRightSoftkey = false;
                    GameCanvas.showArrows = false;
                    GameCanvas.showHint = false;
                    // showHud is one of the few flags reset to true. hudVisible, softkeysVisible
                    // and soundPromptPending further down are also reset to true, so the reset
                    // restores these as shown or pending, not off.
                    GameCanvas.showHud = true;
                    GameCanvas.showMap = false;
                    GameCanvas.showNotebook = false;
                    GameCanvas.notebookPage = 0;
                    GameCanvas.notebookEntries = null;
                    GameCanvas.notebookIndex = 0;
                    GameCanvas.notebookCount = 0;
                    GameCanvas.timerRunning = false;
                    GameCanvas.timerStart = 0L;
                    GameCanvas.timerSeconds = 0;
                    GameCanvas.timerLimit = 0;
                    GameCanvas.sprites = null;
                    GameCanvas.spriteCount = 0;
                    // The layouts are rebuilt as seven rows of byte ids, with 13, 13, 16, 14, 13,
                    // 17 and 8 entries. Rows two and three share their first seven ids, and rows
                    // five and six share their first eight.
                    GameCanvas.menuLayouts = new byte[][]{
                            {67, 31, 5, 6, 8, 9, 10, 11, 45, 47, 48, 49, 44},
                            {107, 50, 34, 51, 52, 53, 54, 12, 13, 14, 15, 8, 45},
                            {107, 50, 34, 51, 52, 53, 54, 108, 12, 13, 14, 15, 8, 16, 5, 45},
                            {65, 35, 55, 56, 57, 34, 5, 7, 18, 19, 20, 21, 22, 44},
                            {38, 36, 59, 60, 61, 62, 63, 64, 113, 5, 24, 23, 49},
                            {38, 36, 59, 60, 61, 62, 63, 64, 112, 111, 24, 23, 26, 11, 25, 6, 49},
                            {38, 37, 66, 39, 62, 26, 27, 28}
                    };
                    // Holds seven entries, the same count as the rows of menuLayouts above. The
                    // two tables must keep the same length if a row is added or removed.
                    GameCanvas.menuLayoutTypes = new byte[]{1, 2, 2, 3, 4, 4, 5};
                    GameCanvas.shakeX = 0;
                    GameCanvas.shakeY = 0;
                    GameCanvas.shakeTimer = 0;
                    GameCanvas.shakePower = 0;
                    GameCanvas.flashActive = false;
                    GameCanvas.soundData = null;
                    GameCanvas.soundIds = null;
                    GameCanvas.musicData = null;
                    GameCanvas.musicIds = null;
                    GameCanvas.soundPlayers = null;
                    GameCanvas.musicPlaying = false;
                    GameCanvas.musicLooping = false;
                    GameCanvas.soundPlaying = false;
                    GameCanvas.soundQueued = false;
                    GameCanvas.currentMusic = 0;
                    GameCanvas.musicPending = false;
                    GameCanvas.pendingMusic = 0;
                    GameCanvas.currentSound = 0;
                    GameCanvas.pendingSound = 0;
                    GameCanvas.soundTimer = 0;
                    GameCanvas.saveRequested = false;
                    GameCanvas.saveSlot = 0;
                    GameCanvas.tutorialShown = false;
                    GameCanvas.introSeen = false;
                    GameCanvas.endingSeen = false;
                    GameCanvas.chapterUnlocked = false;
                    GameCanvas.bonusUnlocked = false;
                    GameCanvas.galleryUnlocked = false;
                    GameCanvas.extrasUnlocked = false;
                    GameCanvas.rankShown = false;
                    GameCanvas.resultShown = false;
                    GameCanvas.creditsShown = false;
                    GameCanvas.confirmExit = false;
                    GameCanvas.confirmRestart = false;
                    GameCanvas.confirmNewGame = false;
                    GameCanvas.confirmSave = false;
                    GameCanvas.continueAvailable = false;
                    GameCanvas.gameCompleted = false;
                    GameCanvas.dialogClosed = false;
                    GameCanvas.helpOpen = false;
                    GameCanvas.optionsOpen = false;
                    GameCanvas.aboutOpen = false;
                    GameCanvas.pauseMenuOpen = false;
                    GameCanvas.inGameMenuOpen = false;
                    GameCanvas.interruptPending = false;
                    // The sound prompt is reset to pending, so it is shown again in a run that
                    // begins after a destroyApp().
                    GameCanvas.soundPromptPending = true;
                    GameCanvas.pendingMessage = null;
                    GameCanvas.messageVisible = false;
                    GameCanvas.messageTimer = 0;
                    GameCanvas.messageX = 0;
                    GameCanvas.messageY = 0;
                    GameCanvas.messageWidth = 0;
                    GameCanvas.messageHeight = 0;
                    GameCanvas.hudVisible = true;
                    GameCanvas.hudTimer = 0;
                    GameCanvas.hudOffset = 0;
                    GameCanvas.arrowBlink = false;
                    GameCanvas.cursorBlink = false;
                    GameCanvas.softkeysVisible = true;
                    GameCanvas.blinkTimer = 0;
                    GameCanvas.animFrames = null;
                    GameCanvas.animIndex = 0;
                    GameCanvas.animTimer = 0;
                    GameCanvas.animCount = 0;
                    GameCanvas.scrollUp = false;
                    GameCanvas.scrollDown = false;
                    // Both centre fields are set to 120, not 0, unlike most other fields in this
                    // list.
                    GameCanvas.centerX = 120;
                    GameCanvas.centerY = 120;
                    GameCanvas.loadingText = null;
                    GameCanvas.frameStartTime = 0L;
                    GameCanvas.frameTimes = null;
                    GameCanvas.frameDelta = 0;
                    GameCanvas.frameCount = 0;
                    GameCanvas.fps = 0;
                    GameCanvas.scrollOffset = 0;
                    GameCanvas.scrollTarget = 0;
                    GameCanvas.scrollSpeed = 0;
                    GameCanvas.scrollingText = false;
                    GameCanvas.keyRepeat = 0;
                    GameCanvas.keyLocked = false;
                    GameCanvas.buffer = null;
                    GameCanvas.bufferGraphics = null;
                    GameCanvas.screenImage = null;
                    GameCanvas.screenGraphics = null;
                    GameCanvas.titleText = null;
                    // keyCode, repeatTimer and keyStates are cleared together, so no key state
                    // from the last run is seen as held.
                    GameCanvas.keyCode = 0;
                    GameCanvas.repeatTimer = 0;
                    GameCanvas.keyStates = null;
                    GameCanvas.interrupted = false;
                    GameCanvas.pauseTime = 0L;
                    GameCanvas.resumed = false;
                    // GameState statics come last. Beyond zeros, nulls and flags, they include
                    // many fixed sizes and positions written in hex, and several values built from
                    // other fields. Those built values only come out right because of the order in
                    // which the fields are set.
                    GameState.state = 0;
                    GameState.nextState = 0;
                    GameState.stateTimer = 0;
                    GameState.step = 0;
                    GameState.subStep = 0;
                    GameState.cursorX = 0;
                    GameState.cursorY = 0;
                    GameState.paused = false;
                    GameState.completed = false;
                    GameState.failed = false;
                    GameState.skipped = false;
                    GameState.score = 0;
                    GameState.moves = 0;
                    GameState.timeLeft = 0;
                    GameState.images = null;
                    GameState.sprites = null;
                    GameState.frame = 0;
                    GameState.frameTimer = 0;
                    GameState.actors = null;
                    GameState.boardImage = null;
                    GameState.pieceImage = null;
                    GameState.cursorImage = null;
                    GameState.backgroundImage = null;
                    GameState.frameImage = null;
                    GameState.iconImage = null;
                    GameState.buttonImage = null;
                    GameState.arrowImage = null;
                    GameState.panelImage = null;
                    GameState.digitImage = null;
                    GameState.effectImage = null;
                    GameState.highlightImage = null;
                    GameState.shadowImage = null;
                    GameState.markImage = null;
                    GameState.overlayImage = null;
                    GameState.started = false;
                    GameState.ready = false;
                    GameState.won = false;
                    GameState.lost = false;
                    GameState.showHint = false;
                    GameState.showHelp = false;
                    GameState.showTimer = false;
                    GameState.showScore = false;
                    GameState.inputLocked = false;
                    GameState.animating = false;
                    GameState.selecting = false;
                    GameState.dragging = false;
                    GameState.hintCount = 0;
                    // cells is rebuilt with 0x23, that is 35, zeroed entries, and tileValues below
                    // with 0x64, that is 100.
                    GameState.cells = new int[0x23];
                    GameState.leftPressed = false;
                    GameState.rightPressed = false;
                    GameState.upPressed = false;
                    GameState.downPressed = false;
                    GameState.firePressed = false;
                    GameState.backPressed = false;
                    GameState.inputDelay = 0;
                    GameState.texts = null;
                    GameState.textLines = null;
                    GameState.textWidths = null;
                    // firstRun goes back to true, not false, so a run that begins after a reset
                    // again counts as the first one.
                    GameState.firstRun = true;
                    GameState.boardX = 0;
                    GameState.boardY = 0;
                    GameState.boardWidth = 0;
                    GameState.boardHeight = 0;
                    GameState.cellWidth = 0;
                    GameState.cellHeight = 0;
                    GameState.rows = 0;
                    GameState.columns = 0;
                    GameState.selectedCell = 0;
                    GameState.targetCell = 0;
                    GameState.tileValues = new int[0x64];
                    GameState.tileCount = 0;
                    GameState.shuffled = false;
                    GameState.shuffleCount = 0;
                    // The meter values in decimal are: X and Y 130, width 110, max 429, limit 550
                    // and speed 50. meterValue and meterDirection go back to 0.
                    GameState.meterX = 0x82;
                    GameState.meterY = 0x82;
                    GameState.meterWidth = 0x6e;
                    GameState.meterMax = 0x1ad;
                    GameState.meterLimit = 0x226;
                    GameState.meterValue = 0;
                    GameState.meterSpeed = 0x32;
                    GameState.meterDirection = 0;
                    // lives starts at 3 and maxAttempts at 2, and attempt starts at 0.
                    GameState.lives = 3;
                    GameState.meterStopped = false;
                    GameState.meterVisible = true;
                    GameState.attempt = 0;
                    GameState.maxAttempts = 2;
                    GameState.roundTimer = 0;
                    GameState.roundStart = 0L;
                    GameState.roundIndex = 0;
                    GameState.roundData = null;
                    GameState.roundScore = 0;
                    GameState.roundTotal = 0;
                    GameState.resultImage = null;
                    GameState.rankImage = null;
                    GameState.resultShown = false;
                    GameState.rankShown = false;
                    GameState.retryOffered = false;
                    GameState.exitRequested = false;
                    int[][] xFrames = Drawable2.frameTable;
                    // frameX and frameY are each rebuilt with 66 zeroed entries.
                    GameState.frameX = new int[66];
                    int[][] yFrames = Drawable2.frameTable;
                    GameState.frameY = new int[66];
                    GameState.zoomActive = false;
                    GameState.zoomLevel = 0;
                    GameState.zoomTimer = 0;
                    GameState.panLeft = false;
                    GameState.panRight = false;
                    GameState.panUp = false;
                    GameState.panDown = false;
                    GameState.panSpeed = 0;
                    GameState.lensActive = false;
                    GameState.lensVisible = true;
                    GameState.lensX = 0;
                    GameState.lensY = 0;
                    GameState.lensRadius = 0;
                    GameState.lensImage = null;
                    GameState.sceneImage = null;
                    GameState.spotCount = 0;
                    GameState.spotFound = 0;
                    GameState.spotMissed = false;
                    GameState.spotX = 0;
                    GameState.spotY = 0;
                    GameState.spotRadius = 0;
                    GameState.spotTimer = 0;
                    GameState.missTimer = 0;
                    GameState.missX = 0;
                    GameState.missY = 0;
                    GameState.missCount = 0;
                    GameState.spotAllFound = false;
                    GameState.dialX = 0;
                    GameState.dialY = 0;
                    GameState.dialAngle = 0;
                    GameState.dialTarget = 0;
                    GameState.dialSpeed = 0;
                    GameState.dialTurns = 0;
                    GameState.dialCode = null;
                    GameState.dialInput = null;
                    GameState.lockStep = 0;
                    GameState.lockTimer = 0;
                    GameState.lockX = 0;
                    GameState.lockY = 0;
                    GameState.lockAngle = 0;
                    GameState.lockPin = 0;
                    GameState.lockTension = 0;
                    // lockPinCount starts at 2, while the other lock fields around it start at 0.
                    GameState.lockPinCount = 2;
                    GameState.pourLevel = 0;
                    GameState.pourTarget = 0;
                    GameState.pourSpeed = 0;
                    GameState.pourTimer = 0;
                    GameState.pourX = 0;
                    GameState.pourY = 0;
                    GameState.pourWidth = 0;
                    GameState.pourHeight = 0;
                    GameState.pouring = false;
                    GameState.overflowed = false;
                    GameState.scaleLeft = 0;
                    GameState.scaleRight = 0;
                    GameState.scaleTilt = 0;
                    GameState.scaleBalanced = false;
                    GameState.weightIndex = 0;
                    GameState.weightX = 0;
                    GameState.weightY = 0;
                    GameState.weightHeld = 0;
                    GameState.weightCount = 0;
                    GameState.weightTotal = 0;
                    GameState.weightDropped = false;
                    GameState.wireIndex = 0;
                    GameState.wireCount = 0;
                    GameState.wireCut = false;
                    GameState.wireX = 0;
                    GameState.wireY = 0;
                    GameState.wireLength = 0;
                    GameState.wireColor = 0;
                    GameState.wireTimer = 0;
                    GameState.sparkActive = false;
                    GameState.sparkX = 0;
                    GameState.sparkY = 0;
                    GameState.sparkTimer = 0;
                    GameState.safeOpen = false;
                    GameState.safeImage = null;
                    GameState.safeDigit = 0;
                    GameState.safeSelection = -1;
                    GameState.safeLocked = false;
                    // Five pairs. In decimal they are (141, 122), (141, 200), (101, 161), (181,
                    // 161) and (141, 239). The third and fourth pairs sit 40 on either side of 141
                    // at the same second value of 161.
                    GameState.optionPoints = new int[][]{
                            {0x8d, 0x7a},
                            {0x8d, 0xc8},
                            {0x65, 0xa1},
                            {0xb5, 0xa1},
                            {0x8d, 0xef}
                    };
                    GameState.optionIndex = 0;
                    GameState.optionSelected = -1;
                    GameState.optionConfirmed = false;
                    GameState.optionHover = -1;
                    // slotItems gets nine entries of -1 and slotStates nine entries of 0, so the
                    // two arrays stay the same length.
                    GameState.slotItems = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1};
                    GameState.slotStates = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
                    GameState.slotIndex = 0;
                    GameState.slotScroll = 0;
                    // In decimal: area X and Y are 80, size 50, spacing 110, delay 700 and
                    // duration 300.
                    GameState.slotAreaX = 0x50;
                    GameState.slotAreaY = 0x50;
                    GameState.slotSize = 0x32;
                    GameState.slotSpacing = 0x6e;
                    GameState.slotDelay = 0x2bc;
                    GameState.slotDuration = 0x12c;
                    // The three reels each get an offset and a speed of 0. The constants that
                    // follow in decimal are: height 40, max speed 100, acceleration 5, stop delay
                    // 120, top 102, bottom 260 and left 84.
                    GameState.reelOffsets = new int[]{0, 0, 0};
                    GameState.reelSpeeds = new int[]{0, 0, 0};
                    GameState.reelHeight = 0x28;
                    GameState.reelMaxSpeed = 0x64;
                    GameState.reelAccel = 5;
                    GameState.reelStopDelay = 0x78;
                    GameState.reelTop = 0x66;
                    GameState.reelBottom = 0x104;
                    GameState.reelLeft = 0x54;
                    // In decimal: trayX 50, trayY 170, trayCenterY 134 and trayBottom 205. The
                    // shelf fields further down take the same four values.
                    GameState.trayX = 0x32;
                    GameState.trayY = 0xaa;
                    GameState.trayCenterY = 0x86;
                    GameState.trayBottom = 0xcd;
                    GameState.trayItem = -1;
                    // dragX and dragY copy trayX and trayY, so they must come after those two
                    // lines. Moved above them, they would copy the values left from the last run.
                    // Here they become 50 and 170.
                    GameState.dragX = GameState.trayX;
                    GameState.dragTimer = 0;
                    GameState.dragY = GameState.trayY;
                    // In decimal: gaugeX 10, gaugeY 76, width 12 and step 10. gaugeValues below
                    // gets three zeroed entries.
                    GameState.gaugeX = 10;
                    GameState.gaugeY = 0x4c;
                    GameState.gaugeWidth = 0xc;
                    GameState.gaugeStep = 10;
                    GameState.gaugeFull = false;
                    GameState.gaugeEmpty = false;
                    GameState.gaugeBlink = false;
                    GameState.gaugeVisible = true;
                    GameState.gaugeValues = new int[3];
                    GameState.gaugeIndex = 0;
                    GameState.gaugeTimer = 0;
                    GameState.fingerprintActive = false;
                    GameState.fingerprintImage = null;
                    GameState.printX = 0;
                    GameState.printY = 0;
                    GameState.printWidth = 0;
                    GameState.printHeight = 0;
                    GameState.brushX = 0;
                    GameState.brushY = 0;
                    GameState.brushSize = 0;
                    GameState.brushTimer = 0;
                    GameState.dustLevel = 0;
                    GameState.dustTimer = 0;
                    GameState.revealed = 0;
                    GameState.revealTotal = 0;
                    GameState.revealStep = 0;
                    GameState.revealTimer = 0;
                    GameState.matchIndex = 0;
                    GameState.matchCount = 0;
                    GameState.matchTimer = 0;
                    GameState.printImages = null;
                    GameState.compareIndex = 0;
                    GameState.compareX = 0;
                    GameState.compareY = 0;
                    GameState.compareTimer = 0;
                    GameState.compareImages = null;
                    GameState.compareResult = 0;
                    GameState.compareDone = false;
                    // Both picks start at -1, so no card counts as chosen when a round begins.
                    GameState.firstPick = -1;
                    GameState.secondPick = -1;
                    GameState.pickTimer = 0;
                    GameState.pairsFound = 0;
                    GameState.pairsTotal = 0;
                    GameState.flipTimer = 0;
                    GameState.flipIndex = 0;
                    GameState.flipStep = 0;
                    GameState.flipDelay = 0;
                    GameState.flipBack = false;
                    GameState.cardImages = null;
                    GameState.cardX = 0;
                    GameState.cardY = 0;
                    GameState.cardWidth = 0;
                    GameState.cardHeight = 0;
                    GameState.cardSpacing = 0;
                    GameState.cardRows = 0;
                    GameState.cardColumns = 0;
                    GameState.footprintImages = null;
                    GameState.footprintData = null;
                    GameState.footprintPath = null;
                    GameState.trackIndex = 0;
                    GameState.trackLength = 0;
                    GameState.trackTimer = 0;
                    GameState.mapImages = null;
                    GameState.mapData = null;
                    GameState.mapMarks = null;
                    GameState.mapX = 0;
                    GameState.mapY = 0;
                    // markX and markY are each rebuilt as six zeros, so the two arrays stay the
                    // same length.
                    GameState.markX = new int[]{0, 0, 0, 0, 0, 0};
                    GameState.markY = new int[]{0, 0, 0, 0, 0, 0};
                    // In decimal: listX 18, listY 49, width 114 and height 190, with three
                    // columns. The selection and hover fields start at -1.
                    GameState.listX = 0x12;
                    GameState.listY = 0x31;
                    GameState.listColumns = 3;
                    GameState.listWidth = 0x72;
                    GameState.listHeight = 0xbe;
                    GameState.listSelection = -1;
                    GameState.listHover = -1;
                    GameState.answerX = 0x32;
                    GameState.answerY = 0xaa;
                    GameState.answerShown = false;
                    GameState.answerCorrect = false;
                    GameState.answerIndex = 0;
                    // A ragged grid with rows of 4, 5 and 7 zeros. answerSlots on the next line
                    // has three entries, one for each row of this grid.
                    GameState.answerGrid = new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0}};
                    GameState.answerSlots = new int[]{0, 0, 0};
                    // The question index and answer start at -1 rather than 0, so neither matches
                    // index 0.
                    GameState.questionIndex = -1;
                    GameState.questionAnswer = -1;
                    GameState.questionShown = false;
                    GameState.questionAnswered = false;
                    GameState.questionTimedOut = false;
                    GameState.questionTimer = 0;
                    GameState.questionCount = 0;
                    GameState.correctCount = 0;
                    // bubbleX is 35, bubbleY 5 and bubbleWidth 115 in decimal.
                    GameState.bubbleX = 0x23;
                    GameState.bubbleY = 5;
                    GameState.bubbleWidth = 0x73;
                    GameState.shelfX = 0x32;
                    GameState.shelfY = 0xaa;
                    GameState.shelfCenterY = 0x86;
                    GameState.shelfBottom = 0xcd;
                    GameState.shelfItem = -1;
                    GameState.shelfHover = -1;
                    // carryX and carryY copy shelfX and shelfY, so they must follow those two
                    // lines. The result is 50 and 170.
                    GameState.carryX = GameState.shelfX;
                    GameState.carryY = GameState.shelfY;
                    // In decimal: dropX 80, dropY 90 and width 140. dropLimit is given in decimal
                    // as 520.
                    GameState.dropX = 0x50;
                    GameState.dropY = 0x5a;
                    GameState.dropWidth = 0x8c;
                    GameState.dropLimit = 520;
                    GameState.dropItem = -1;
                    // Both touch values start at -1 rather than 0.
                    GameState.touchX = -1;
                    GameState.touchY = -1;
                    // panelX is 240 and panelY 245 in decimal.
                    GameState.panelX = 0xf0;
                    GameState.panelY = 0xf5;
                    GameState.panelIndex = 0;
                    // tokenX and tokenY get six zeros each, and tokenStates gets eleven.
                    GameState.tokenX = new int[]{0, 0, 0, 0, 0, 0};
                    GameState.tokenY = new int[]{0, 0, 0, 0, 0, 0};
                    GameState.tokenCount = 0;
                    GameState.tokenStates = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                    GameState.mazeState = 0;
                    GameState.mazeSelection = -1;
                    GameState.mazeSteps = 0;
                    GameState.mazeTimer = 0;
                    // mazeCells has 0x19, that is 25, entries. The maze origin is (140, 160) in
                    // decimal, and each cell is 30 by 30.
                    GameState.mazeCells = new int[0x19];
                    GameState.mazeX = 0x8c;
                    GameState.mazeY = 0xa0;
                    GameState.mazeCellWidth = 0x1e;
                    GameState.mazeCellHeight = 0x1e;
                    GameState.mazeExit = -1;
                    // Read together by index, the two arrays give eight steps. The first four are
                    // (-1, 0), (1, 0), (0, -1) and (0, 1), one unit along a single axis. The last
                    // four are (-1, -1), (1, 1), (-1, 1) and (1, -1), one unit along both axes.
                    // The two arrays must keep the same length and order.
                    GameState.neighborDx = new int[]{-1, 1, 0, 0, -1, 1, -1, 1};
                    GameState.neighborDy = new int[]{0, 0, -1, 1, -1, 1, 1, -1};
                    // The player restarts at row 1, column 1. The previous position is set to -1,
                    // -1, which differs from every real row and column.
                    GameState.playerRow = 1;
                    GameState.playerColumn = 1;
                    GameState.previousRow = -1;
                    GameState.previousColumn = -1;
                    GameState.moveTimer = 0;
                    GameState.moveCount = 0;
                    // pipeCells has 0x31, that is 49, entries. pipeRotations and pipeFlow have
                    // 0x2a, that is 42, each.
                    GameState.pipeCells = new int[0x31];
                    GameState.pipeRotations = new int[0x2a];
                    GameState.pipeFlow = new int[0x2a];
                    GameState.pipeLevel = 0;
                    GameState.pipeTimer = 0;
                    GameState.pipeFlags = new int[]{0, 0, 0, 0};
                    // Read together, the four steps are (0, -1), (-1, 0), (1, 0) and (0, 1), so
                    // each index moves one unit along exactly one axis.
                    GameState.pipeDx = new int[]{0, -1, 1, 0};
                    GameState.pipeDy = new int[]{-1, 0, 0, 1};
                    // pipeStarts and pipeEnds each hold six values, read in pairs taken from index
                    // pipeLevel shifted left by one.
                    GameState.pipeStarts = new int[]{3, 0, 0, 3, 2, 3};
                    GameState.pipeEnds = new int[]{3, 6, 4, 3, 6, 3};
                    // This needs both pipeStarts and the reset of pipeLevel above it. With
                    // pipeLevel at 0, the X index is 0 << 1 = 0, which gives pipeStartX = 3. The Y
                    // index is 1, which gives pipeStartY = 0. Moving these two lines above those
                    // assignments would read stale values or the old array.
                    GameState.pipeStartX = GameState.pipeStarts[GameState.pipeLevel << 1];
                    GameState.pipeStartY = GameState.pipeStarts[(GameState.pipeLevel << 1) + 1];
                    // pipeOrder gets six entries of -1, and both pipeSelection and pipeLast start
                    // at -1.
                    GameState.pipeOrder = new int[]{-1, -1, -1, -1, -1, -1};
                    GameState.pipeFilled = 0;
                    GameState.pipeFlowTimer = 0;
                    GameState.pipeSelection = -1;
                    GameState.pipeLast = -1;
                    // Six rows of cell ids, with 17, 8, 8, 17, 8 and 8 entries. The rows differ in
                    // length, so code that reads a row must use that row's own length.
                    GameState.pipeSolutions = new int[][]{
                            {3, 4, 5, 0x13, 0x1a, 0x21, 0x20, 0x1f, 0x18, 0x11, 0x10, 15, 0x16, 0x1d, 0x2b, 0x2c, 0x2d},
                            {0x15, 14, 7, 9, 10, 11, 0x12, 0x19},
                            {0x17, 0x1e, 0x25, 0x26, 0x27, 0x29, 0x22, 0x1b},
                            {3, 2, 1, 15, 0x16, 0x1d, 30, 0x1f, 0x18, 0x11, 0x12, 0x13, 0x1a, 0x21, 0x2f, 0x2e, 0x2d},
                            {0x15, 0x1c, 0x23, 0x25, 0x26, 0x27, 0x20, 0x19},
                            {0x17, 0x10, 9, 10, 11, 13, 20, 0x1b}
                    };
                    // Three trails of 300 ints each. trailLengths and trailColors each have one
                    // entry for each trail.
                    GameState.trailPoints = new int[3][300];
                    GameState.trailLengths = new int[3];
                    GameState.trailColors = new int[3];
                    GameState.trailDrawing = false;
                    GameState.trailClosed = false;
                    GameState.drawX = 0;
                    GameState.drawY = 0;
                    GameState.lastDrawX = 0;
                    GameState.lastDrawY = 0;
                    GameState.drawTimer = 0;
                    GameState.shapeIndex = 0;
                    GameState.shapeCount = 0;
                    GameState.shapeScore = 0;
                    GameState.shapeX = 0;
                    GameState.shapeY = 0;
                    GameState.shapeSize = 0;
                    GameState.shapeMatched = false;
                    GameState.shapeData = null;
                    GameState.shapeImages = null;
                    GameState.shapeOutlines = null;
                    GameState.tileState = 0;
                    // tiles has 0x19, that is 25, entries. In decimal the area is at (100, 140)
                    // with size 160 by 240, the image is at (150, 20), tileSize is 40, and each
                    // tile is 30 by 30.
                    GameState.tiles = new int[0x19];
                    GameState.tileAreaX = 100;
                    GameState.tileAreaY = 0x8c;
                    GameState.tileAreaWidth = 0xa0;
                    GameState.tileAreaHeight = 0xf0;
                    GameState.tileImageX = 150;
                    GameState.tileImageY = 20;
                    GameState.tileSize = 0x28;
                    GameState.tileWidth = 0x1e;
                    GameState.tileHeight = 0x1e;
                    GameState.tileFlags = new int[]{0, 0, 0, 0};
                    // These are the same four steps as pipeDx and pipeDy in a different order:
                    // (-1, 0), (1, 0), (0, -1), (0, 1).
                    GameState.tileDx = new int[]{-1, 1, 0, 0};
                    GameState.tileDy = new int[]{0, 0, -1, 1};
                    // tileEmpty holds two values of 2. tileOrder and tileGoal are each five
                    // entries, 0, 0, 0, 0, 2, so the two start out equal.
                    GameState.tileEmpty = new int[]{2, 2};
                    GameState.tileOrder = new int[]{0, 0, 0, 0, 2};
                    GameState.tileGoal = new int[]{0, 0, 0, 0, 2};
                    GameState.tileMoves = 0;
                    GameState.tileTimer = 0;
                    GameState.tileGridSize = 4;
                    GameState.tileShuffle = 0;
                    // blocks has 0x10, that is 16, entries. The area, image, size and step values
                    // that follow repeat the tile values above one for one, so changing one set
                    // leaves the other as it was.
                    GameState.blocks = new int[0x10];
                    GameState.blockAreaX = 100;
                    GameState.blockAreaY = 0x8c;
                    GameState.blockAreaWidth = 0xa0;
                    GameState.blockAreaHeight = 0xf0;
                    GameState.blockImageX = 150;
                    GameState.blockImageY = 20;
                    GameState.blockSize = 0x28;
                    GameState.blockWidth = 0x1e;
                    GameState.blockHeight = 0x1e;
                    GameState.blockFlags = new int[]{0, 0, 0, 0};
                    GameState.blockDx = new int[]{-1, 1, 0, 0};
                    GameState.blockDy = new int[]{0, 0, -1, 1};
                    // blockStart and blockGoal both start as four zeros, and blockSolved starts as
                    // false.
                    GameState.blockStart = new int[]{0, 0, 0, 0};
                    GameState.blockGoal = new int[]{0, 0, 0, 0};
                    GameState.blockMoves = 0;
                    GameState.blockTimer = 0;
                    GameState.blockGridSize = 4;
                    GameState.blockSolved = false;
                    GameState.endingStep = 0;
                    GameState.endingTimer = 0;
                    GameState.endingX = 0;
                    GameState.endingY = 0;
                    GameState.endingShown = false;
                    GameState.endingSkipped = false;
                    GameState.reportIndex = 0;
                    GameState.reportImage = null;
                    GameState.reportX = 0;
                    GameState.reportY = 0;
                    GameState.reportWidth = 0;
                    GameState.reportHeight = 0;
                    GameState.reportScroll = 0;
                    GameState.reportLines = 0;
                    GameState.reportText = null;
                    // The suspect selection and hover start at -1, and verdict starts at 0.
                    GameState.suspectSelection = -1;
                    GameState.suspectHover = -1;
                    GameState.suspectImages = null;
                    GameState.suspectNames = null;
                    GameState.suspectIndex = 0;
                    GameState.suspectCount = 0;
                    GameState.suspectTimer = 0;
                    GameState.verdict = 0;
                    GameState.verdictTimer = 0;
                    // engine and instance end the reset as null. The canvas built right after the
                    // try block becomes the new engine. resetPending stays false, so the next
                    // startApp() does no reset unless destroyApp() runs again.
                    engine = null;
                    instance = null;
                    resetPending = false;
                    engine = null;
                    instance = null;
                } catch (Exception exception) {
                    new StringBuffer("#-------------Exception reset : ").append(exception);
                }
            }
            // This line is reached when no canvas exists, either with or without a reset just
            // done. The canvas gets this application object and the controls instance returned for
            // it.
            engine = new GameCanvas(this, ClassicControls.getInstance(this));
            // A negative lastKey marks setup as not yet done, and setting it to 0 at the end of
            // the block marks it done. The reset above does not set lastKey, so this block runs
            // again only if lastKey becomes negative again.
            if (GameCanvas.lastKey < 0) {
                // The screen size is fixed at 240 by 320 here, inside the guarded block.
                GameCanvas.screenWidth2 = 240;
                GameCanvas.screenHeight2 = 320;
                // Both tables get tableSize bytes, all zero, so the two always have the same
                // length.
                GameCanvas.countTable = new byte[GameCanvas.tableSize];
                GameCanvas.mapBytes = new byte[GameCanvas.tableSize];
                // An existing Random is seeded again rather than replaced, so any code holding a
                // reference to GameCanvas.rng keeps that same object. Either way, the seed is the
                // current time in milliseconds.
                long l = System.currentTimeMillis();
                if (GameCanvas.rng == null) {
                    GameCanvas.rng = new Random(l);
                } else {
                    GameCanvas.rng.setSeed(l);
                }
                GameCanvas.lastKey = 0;
                // The canvas is registered as the controls callback only when displayHost is not
                // null. Otherwise no callback is set in this block.
                if (GameCanvas.displayHost != null) {
                    ClassicControls.setCallback(engine);
                }
            }
        }
        // This runs on every startApp(), including the one that just created the engine.
        engine.resumeIfPaused();
    }

    /**
     * The reverse of startApp(). It marks the statics for a reset and releases the canvas. It
     * builds nothing itself; the next startApp() does all the rebuilding.
     */
    @Override
    protected final void destroyApp() {
        // The flag is set before shutdown and even when no engine exists. Any later startApp()
        // therefore resets, even if shutdown() throws.
        resetPending = true;
        if (engine != null) {
            // The static shutdown runs while engine still refers to the canvas. engine is then
            // cleared so the next startApp() builds a new one.
            GameCanvas.shutdown();
            engine = null;
        }
    }

    /**
     * Pausing does nothing here. State is rebuilt only through destroyApp() and startApp().
     */
    @Override
    protected final void pauseApp() {
    }

    /**
     * Set by the constructor and cleared by the reset in startApp(). No other line shown here
     * reads it.
     */
    private static GloftARTW instance;
    /**
     * The one live canvas. A null value is what tells startApp() to reset if needed and build a
     * new canvas. destroyApp() and the reset are the places that set it to null.
     */
    private static GameCanvas engine;
}
