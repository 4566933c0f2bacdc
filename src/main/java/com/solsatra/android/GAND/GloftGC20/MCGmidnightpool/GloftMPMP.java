/*
 * Runs the game's lifecycle on top of Display2, with all coordination through static fields. A
 * first startApp, or one after destroyApp, builds a worker Thread and a GameState and sets up
 * FixedMath when its initState is negative; every startApp then calls tick once. After destroyApp,
 * that same startApp first writes fixed values into the statics of GameState and Unit, before
 * anything is rebuilt. The worker holds the gameThread monitor and waits on it. It runs
 * GameState.processFrame once per wake-up for as long as it is still the thread stored in
 * gameThread. destroyApp ends it by clearing that field and notifying under the same monitor.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmidnightpool;

import app.obrora.ClassicControls;
import app.obrora.display.Display2;

import java.util.Random;

/**
 * Entry class of the game. Almost all game data lives in static fields of GameState, Unit and
 * FixedMath, so it outlives any one instance of this class. startApp starts or resumes the game and
 * advances it by one tick, destroyApp marks it stopped, and run is the body of the worker thread.
 */
public class GloftMPMP extends Display2
        implements Runnable {
    /**
     * The worker loop in run keeps going only while this field holds the worker itself, so setting
     * it to null or to a newer Thread retires the old worker at its next wake-up. It is also the
     * monitor object for the wait in run and the notify in destroyApp. Being public, it can also
     * be read or written from outside this class.
     */
    public static Thread gameThread;
    /**
     * Null on the first startApp call and after every destroyApp. startApp takes null to mean the game must be built
     * again.
     */
    private static GameState gameState;
    /**
     * Set by destroyApp and consumed once by startApp. Because it starts false, the very first startApp skips the
     * static reset.
     */
    private static boolean stopRequested = false;

    /**
     * Called repeatedly. If no GameState exists it rebuilds one, first resetting all statics if destroyApp
     * ran before, then starts a worker thread. Every call ends with one tick.
     */
    @Override
    protected final void startApp() {
        // Trace: the first call sees null with stopRequested false, so it builds without the
        // reset. For startApp, destroyApp, startApp, the second startApp sees null with
        // stopRequested true and runs the reset first. Repeated startApp calls with no destroyApp
        // between them find a GameState and only tick it. If a GameState constructor threw on an
        // earlier call, the field is still null, so this branch runs again and starts another
        // worker.
        if (gameState == null) {
            // After a destroy, every static of the game is put back to its initial value
            if (stopRequested) {
                // Cleared before the reset body, so the reset runs at most once per destroyApp. It is not
                // retried even if it throws partway.
                stopRequested = false;
                // Statics keep their values for as long as the classes stay loaded. Any field
                // added to GameState or Unit with a start value needs a matching line here, or a
                // restart after destroyApp inherits the previous session's value.
                try {
                    // The assignments go class by class: GameState fields, then this class's
                    // gameState and gameThread, then Unit fields. All of them complete before the
                    // new worker and the new GameState are created below, so the GameState
                    // constructor runs after these values are in place and not against the
                    // previous session's.
                    GameState.stopped = false;
                    // Among the boolean fields this block sets, only enabled, inputEnabled,
                    // cachedB and aiEnabled are set to true; every other boolean here gets false.
                    GameState.enabled = true;
                    GameState.posX = 0;
                    GameState.posY = 0;
                    // A new zero-filled array of 30 entries, so the previous session's array
                    // object is not reused for this field.
                    GameState.soundIds = new int[30];
                    // 0xffffffff as an int literal has all 32 bits set, which in two's complement
                    // is -1. Each of the ten entries becomes -1, and -1 is also what every other
                    // 0xffffffff assignment in this block stores, such as currentIndex and
                    // frameIndex below.
                    GameState.currentIds = new int[]{0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff};
                    GameState.currentIndex = 0xffffffff;
                    GameState.frameIndex = 0xffffffff;
                    GameState.noIndex = 0xffffffff;
                    GameState.pendingIndex = 0xffffffff;
                    GameState.accumulated = 0;
                    GameState.repeatsLeft = 0;
                    GameState.paused = false;
                    GameState.flushing = false;
                    GameState.rebuilding = false;
                    GameState.overlayB = 0;
                    GameState.dirty = false;
                    GameState.overlayA = 0;
                    GameState.ticksPerUnit = 0;
                    GameState.altIndex = 0;
                    GameState.channelCount = 0;
                    GameState.ready = false;
                    GameState.active = false;
                    GameState.delay = 0;
                    GameState.slotCount = 0;
                    // Both bounds get the same value, -1, rather than the 0 that most int fields
                    // in this block receive.
                    GameState.minIndex = 0xffffffff;
                    GameState.maxIndex = 0xffffffff;
                    // Whether or not the test passes, positions ends up null; every guarded
                    // assignment of null in this block works the same way.
                    if (GameState.positions != null)
                        GameState.positions = null;
                    GameState.lastIndex = 0;
                    GameState.radiusA = 0;
                    GameState.radiusB = 0;
                    GameState.slowed = false;
                    GameState.pinned = false;
                    GameState.flagPending = false;
                    GameState.locked = false;
                    GameState.radiusC = 0;
                    GameState.hitFlags = 0;
                    GameState.seedTime = 0L;
                    // Assigned null with no test, with the same result as the guarded null
                    // assignments around it.
                    GameState.levelData = null;
                    if (GameState.mapBytes != null)
                        GameState.mapBytes = null;
                    if (GameState.mapSprites != null)
                        GameState.mapSprites = null;
                    if (GameState.states != null)
                        GameState.states = null;
                    if (GameState.levels != null)
                        GameState.levels = null;
                    if (GameState.loopCounts != null)
                        GameState.loopCounts = null;
                    GameState.sectorMask = 0;
                    GameState.activeMask = 0;
                    GameState.candidateCount = 0;
                    GameState.resetCounter = 0;
                    GameState.velX = 0;
                    GameState.velY = 0;
                    GameState.scrolling = false;
                    GameState.ticketList = null;
                    GameState.menuBuffer = null;
                    if (GameState.tileMap != null)
                        GameState.tileMap = null;
                    GameState.spawnQueue = null;
                    GameState.waypoints = null;
                    GameState.slotItems = null;
                    // Fifty slots, each a null AnimationPlayer reference; no player objects are
                    // created here.
                    GameState.itemActors = new AnimationPlayer[50];
                    GameState.turnRate = 0;
                    GameState.scoreA = 0;
                    GameState.scoreB = 0;
                    // Cursor, hover, press, release and drag indexes all start at -1 together,
                    // while offsetX and depth next to them start at 0.
                    GameState.cursorIndex = 0xffffffff;
                    GameState.lastCursor = 0xffffffff;
                    GameState.hoverIndex = 0xffffffff;
                    GameState.pressIndex = 0xffffffff;
                    GameState.releaseIndex = 0xffffffff;
                    GameState.dragIndex = 0xffffffff;
                    GameState.offsetX = 0;
                    GameState.depth = 0;
                    GameState.paused2 = false;
                    if (GameState.bgImage != null)
                        GameState.bgImage = null;
                    if (GameState.fgImage != null)
                        GameState.fgImage = null;
                    if (GameState.hudImage != null)
                        GameState.hudImage = null;
                    if (GameState.iconImage != null)
                        GameState.iconImage = null;
                    if (GameState.fontData != null)
                        GameState.fontData = null;
                    if (GameState.frameTable != null)
                        GameState.frameTable = null;
                    if (GameState.spriteSheet != null)
                        GameState.spriteSheet = null;
                    if (GameState.soundTable != null)
                        GameState.soundTable = null;
                    if (GameState.textBuffer != null)
                        GameState.textBuffer = null;
                    if (GameState.menuTable != null)
                        GameState.menuTable = null;
                    if (GameState.mapTable != null)
                        GameState.mapTable = null;
                    if (GameState.hudTable != null)
                        GameState.hudTable = null;
                    if (GameState.animTable != null)
                        GameState.animTable = null;
                    if (GameState.effectTable != null)
                        GameState.effectTable = null;
                    if (GameState.shakeTable != null)
                        GameState.shakeTable = null;
                    if (GameState.cameraTable != null)
                        GameState.cameraTable = null;
                    if (GameState.shopTable != null)
                        GameState.shopTable = null;
                    if (GameState.zoneTable != null)
                        GameState.zoneTable = null;
                    if (GameState.eventTable != null)
                        GameState.eventTable = null;
                    if (GameState.tickets != null)
                        GameState.tickets = null;
                    if (GameState.bonusTable != null)
                        GameState.bonusTable = null;
                    if (GameState.rankTable != null)
                        GameState.rankTable = null;
                    if (GameState.dropTable != null)
                        GameState.dropTable = null;
                    if (GameState.currentAnim != null)
                        GameState.currentAnim = null;
                    GameState.menuIndex = 0xffffffff;
                    GameState.menuOffset = 0;
                    if (GameState.chatBuffer != null)
                        GameState.chatBuffer = null;
                    GameState.lives = 0;
                    GameState.coins = 0;
                    GameState.stars = 0;
                    GameState.comboCount = 0;
                    GameState.hasCombo = false;
                    GameState.shakeTime = 0;
                    GameState.muted = false;
                    GameState.vibrateOn = false;
                    GameState.soundOn = false;
                    // Three zero-filled byte arrays of 28, 7 and 56 bytes, newly allocated, so no
                    // bytes from the previous session survive in these fields.
                    GameState.saveA = new byte[28];
                    GameState.saveB = new byte[7];
                    GameState.saveC = new byte[56];
                    if (GameState.pendingData != null)
                        GameState.pendingData = null;
                    if (GameState.replayData != null)
                        GameState.replayData = null;
                    GameState.bestScore = 0;
                    GameState.level = 0;
                    GameState.progress = 0;
                    GameState.showHelp = false;
                    // Same pattern with sizes 115, 44 and 6; every byte starts at 0.
                    GameState.configA = new byte[115];
                    GameState.configB = new byte[44];
                    GameState.configC = new byte[6];
                    GameState.loaded = false;
                    GameState.inputEnabled = true;
                    GameState.bossAlive = false;
                    GameState.timerRunning = false;
                    GameState.stage = 0;
                    GameState.stageBonus = 0;
                    GameState.playerName = "";
                    GameState.lastMessage = "";
                    GameState.hintCount = 0;
                    GameState.failCount = 0;
                    GameState.scrollOffset = 0;
                    // viewWidth becomes 159, and viewHeight and baseY both become 51; these are
                    // among the few int fields here that go to neither 0 nor -1.
                    GameState.viewWidth = 159;
                    GameState.viewHeight = 51;
                    GameState.baseY = 51;
                    GameState.offsetYBase = 0;
                    GameState.startX = 0;
                    GameState.startY = 0;
                    GameState.targetX = 0;
                    GameState.targetY = 0;
                    GameState.speedBase = 0;
                    GameState.wobble = 0;
                    GameState.xTrail = 0;
                    GameState.yTrail = 0;
                    GameState.xSpeed = 0;
                    GameState.ySpeed = 0;
                    GameState.xAccel = 0;
                    GameState.yAccel = 0;
                    GameState.xOrigin = 0;
                    GameState.yOrigin = 0;
                    GameState.mapX = 0;
                    GameState.mapY = 0;
                    GameState.mapZ = 0;
                    // maxHealth is set to 100, while health itself is 0 after the reset.
                    GameState.maxHealth = 100;
                    GameState.health = 0;
                    GameState.energy = 0;
                    GameState.mana = 0;
                    GameState.gold = 0;
                    GameState.xp = 0;
                    GameState.xpNext = 0;
                    GameState.kills = 0;
                    GameState.deaths = 0;
                    GameState.ammo = 0;
                    GameState.reload = 0;
                    GameState.cooldown = 0;
                    GameState.spawning = false;
                    GameState.spawnCount = 0;
                    // queueData gets 65 zero entries and queueHeads 39, and queueTail, queueLen
                    // and queueSeq all return to 0 with them.
                    GameState.queueData = new int[65];
                    GameState.queueHeads = new int[39];
                    GameState.queueTail = 0;
                    GameState.queueLen = 0;
                    GameState.queueSeq = 0;
                    // Three fixed non-zero values: 1000, 10000 and 600.
                    GameState.timeoutA = 1000;
                    GameState.timeoutB = 10000;
                    GameState.timeoutC = 600;
                    GameState.hostile = false;
                    GameState.rowCount = 0;
                    GameState.colCount = 0;
                    GameState.focusIndex = 0;
                    GameState.focusRow = 0;
                    GameState.focusCol = 0;
                    // Elements of a new boolean array default to false, so both entries of flags
                    // are false, and both counters in queueCounts are 0.
                    GameState.flags = new boolean[2];
                    GameState.queueCounts = new int[2];
                    GameState.selectedSlot = 0;
                    GameState.built = false;
                    GameState.dirtyUi = false;
                    GameState.redraw = false;
                    if (GameState.groupList != null)
                        GameState.groupList = null;
                    if (GameState.groupMeta != null)
                        GameState.groupMeta = null;
                    GameState.cachedA = false;
                    GameState.cachedB = true;
                    GameState.cacheCount = 0;
                    GameState.cacheIndex = 0;
                    GameState.hasCache = false;
                    GameState.cacheStep = 0;
                    // Sixteen zero entries, while pendingTarget next to it gets -1.
                    GameState.pendingCommand = new int[16];
                    GameState.pendingTarget = 0xffffffff;
                    GameState.rangeMin = 0;
                    GameState.rangeMax = 0;
                    GameState.rangeStep = 0;
                    if (GameState.labelA != null)
                        GameState.labelA = null;
                    if (GameState.labelB != null)
                        GameState.labelB = null;
                    if (GameState.labelC != null)
                        GameState.labelC = null;
                    if (GameState.labelD != null)
                        GameState.labelD = null;
                    if (GameState.labelE != null)
                        GameState.labelE = null;
                    GameState.timerA = 0;
                    GameState.timerB = 0;
                    GameState.timerC = 0;
                    GameState.timerD = 0;
                    GameState.timerE = 0;
                    GameState.timerF = 0;
                    GameState.timerG = 0;
                    GameState.timerH = 0;
                    GameState.resetPending = false;
                    GameState.lockInput = false;
                    GameState.comboTimer = 0;
                    GameState.wasDown = false;
                    GameState.lastTime = 0L;
                    GameState.pressCount = 0;
                    GameState.releaseCount = 0;
                    GameState.holdCount = 0;
                    GameState.holdTime = 0;
                    if (GameState.bufferA != null)
                        GameState.bufferA = null;
                    if (GameState.bufferB != null)
                        GameState.bufferB = null;
                    GameState.scrolled = false;
                    GameState.ringIndex = 0;
                    if (GameState.ringBuffer != null)
                        GameState.ringBuffer = null;
                    if (GameState.ringA != null)
                        GameState.ringA = null;
                    if (GameState.ringB != null)
                        GameState.ringB = null;
                    if (GameState.ringC != null)
                        GameState.ringC = null;
                    if (GameState.ringD != null)
                        GameState.ringD = null;
                    GameState.dropCount = 0;
                    GameState.dropTime = 0;
                    GameState.dropLimit = 0;
                    GameState.dropOffset = 0;
                    GameState.rollA = 0;
                    GameState.rollB = 0;
                    GameState.rollC = 0;
                    GameState.rollD = 0;
                    GameState.rollE = 0;
                    GameState.rollF = 0;
                    GameState.rollG = 0;
                    GameState.rollH = 0;
                    GameState.rollI = 0;
                    GameState.rollJ = 0;
                    GameState.rollK = 0;
                    GameState.rollL = 0;
                    GameState.rollM = 0;
                    GameState.rollN = 0;
                    GameState.elapsedMillis = 0L;
                    GameState.elapsedSeconds = 0;
                    GameState.startMillis = 0L;
                    GameState.frameCount = 0;
                    GameState.frameStep = 0;
                    GameState.animFrame = 0;
                    GameState.animTimer = 0;
                    GameState.animSpeed = 0;
                    GameState.animLoop = 0;
                    GameState.tweenStart = 0;
                    GameState.tweenEnd = 0;
                    GameState.tweenStep = 0;
                    GameState.tweenTime = 0;
                    GameState.fadeLevel = 0;
                    GameState.fadeStep = 0;
                    GameState.blinkTimer = 0;
                    GameState.blinkCount = 0;
                    GameState.popupX = 0;
                    GameState.popupY = 0;
                    GameState.popupWidth = 0;
                    GameState.popupHeight = 0;
                    GameState.popupTimer = 0;
                    GameState.pauseStart = 0L;
                    GameState.pauseTotal = 0L;
                    GameState.idleSince = 0L;
                    GameState.hintX = 0;
                    GameState.hintY = 0;
                    GameState.hintTimer = 0;
                    GameState.roundStart = 0L;
                    GameState.roundEnd = 0L;
                    GameState.lastInputTime = 0L;
                    // Two-element arrays indexed 0 and 1, all zero; sideTurns below has the same
                    // shape.
                    GameState.sidePoints = new int[2];
                    GameState.sideFouls = new int[2];
                    GameState.gameOver = false;
                    GameState.turnStartTime = 0L;
                    // Fixed values that go with power: maxPower 15 above minPower 10, then
                    // powerRange 550, powerBarX 94 and powerDelay 4 below.
                    GameState.maxPower = 15;
                    GameState.minPower = 10;
                    GameState.powerRange = 550;
                    GameState.powerBarX = 94;
                    GameState.powerLevel = 0;
                    GameState.powerStep = 0;
                    GameState.powerDelay = 4;
                    GameState.matchTimeLimit = 240000;
                    GameState.matchTimer = 0;
                    GameState.matchRound = 0;
                    GameState.matchResult = 0;
                    GameState.matchStarted = false;
                    GameState.sideTurns = new int[2];
                    GameState.turnIndex = 0;
                    GameState.turnCount = 0;
                    GameState.turnEnded = false;
                    GameState.foulCalled = false;
                    GameState.ballInHand = false;
                    if (GameState.groupSlots != null)
                        GameState.groupSlots = null;
                    GameState.pottedCount = 0;
                    GameState.pottedMask = 0;
                    GameState.pottedLast = 0;
                    // A two-level array: 200 inner arrays are created at once, each holding two
                    // null Unit references, 400 slots in all. pairCount and the other pair
                    // counters return to 0 alongside it.
                    GameState.candidatePairs = new Unit[200][2];
                    GameState.pairCount = 0;
                    GameState.pairIndex = 0;
                    GameState.pairStep = 0;
                    GameState.pairFirst = 0;
                    GameState.pairSecond = 0;
                    if (GameState.nextInList != null)
                        GameState.nextInList = null;
                    if (GameState.twin != null)
                        GameState.twin = null;
                    // A one-element array holding 0. A new array object replaces the old one; the
                    // old element is not merely zeroed.
                    GameState.contactHolder = new int[1];
                    if (GameState.contactList != null)
                        GameState.contactList = null;
                    if (GameState.contactTimes != null)
                        GameState.contactTimes = null;
                    // unitsA, unitsB and anchors each get 100 null slots. This anchors is
                    // GameState's own field; Unit.anchors further down is a separate field of Unit
                    // and gets 12 slots.
                    GameState.unitsA = new Unit[100];
                    GameState.unitsB = new Unit[100];
                    GameState.anchors = new Unit[100];
                    if (GameState.collisionBuffer != null)
                        GameState.collisionBuffer = null;
                    if (GameState.collisionResult != null)
                        GameState.collisionResult = null;
                    GameState.collisionCount = 0;
                    GameState.collisionIndex = 0;
                    GameState.collided = false;
                    if (GameState.cushionTable != null)
                        GameState.cushionTable = null;
                    GameState.cushionCount = 0;
                    if (GameState.spriteBalls != null)
                        GameState.spriteBalls = null;
                    if (GameState.spriteCue != null)
                        GameState.spriteCue = null;
                    if (GameState.spriteTable != null)
                        GameState.spriteTable = null;
                    if (GameState.spritePockets != null)
                        GameState.spritePockets = null;
                    if (GameState.spriteShadow != null)
                        GameState.spriteShadow = null;
                    if (GameState.spriteHud != null)
                        GameState.spriteHud = null;
                    if (GameState.spriteFont != null)
                        GameState.spriteFont = null;
                    if (GameState.spriteIcons != null)
                        GameState.spriteIcons = null;
                    GameState.aimX = 0;
                    GameState.aimY = 0;
                    GameState.aimAngle = 0;
                    GameState.aimLength = 0;
                    GameState.aiming = false;
                    GameState.aimLocked = false;
                    // A new array of 300 zero entries.
                    GameState.trajectory = new int[300];
                    GameState.spinX = 0;
                    GameState.spinY = 0;
                    GameState.spinPower = 0;
                    GameState.spinStep = 0;
                    // guideLength 20, guideWidth 160, guideMargin 35 and guideSpacing 70 are set
                    // as fixed values.
                    GameState.guideLength = 20;
                    GameState.guideWidth = 160;
                    GameState.guideMargin = 35;
                    GameState.guideSpacing = 70;
                    // Only the outer array is created: new int[2][] holds two null rows, unlike
                    // new int[16][2] for ballPositions, which allocates every row. Reading
                    // pathLists[0].length right after the reset throws NullPointerException until
                    // a row is assigned.
                    GameState.pathLists = new int[2][];
                    // 0x80000000 is Integer.MIN_VALUE, -2147483648, the smallest int, so every
                    // other int compares greater than it.
                    GameState.bestDistance = 0x80000000;
                    if (GameState.pathBuffer != null)
                        GameState.pathBuffer = null;
                    if (GameState.pathPoints != null)
                        GameState.pathPoints = null;
                    GameState.pathLength = 0;
                    if (GameState.pathCache != null)
                        GameState.pathCache = null;
                    GameState.pathCount = 0;
                    GameState.pathValid = false;
                    GameState.pathBlocked = false;
                    GameState.aiLevel = 0;
                    GameState.aiThinking = false;
                    GameState.aiReady = false;
                    GameState.aiShooting = false;
                    GameState.aiSafety = false;
                    GameState.aiBreak = false;
                    GameState.aiPlaced = false;
                    GameState.aiRetry = false;
                    GameState.aiDone = false;
                    GameState.aiTimer = 0;
                    // aiEnabled goes back to true while all the other ai flags around it go to
                    // false.
                    GameState.aiEnabled = true;
                    GameState.aiTarget = 0xffffffff;
                    GameState.aiPocket = 0;
                    GameState.aiScore = 0;
                    // aiTimeLimit is set to 90000; shotTimeout further down gets 30000.
                    GameState.aiTimeLimit = 90000;
                    GameState.aiAngle = 0;
                    GameState.aiPower = 0;
                    GameState.aiUseSpin = false;
                    // aiSearchSteps and aiAngleSteps are both 60.
                    GameState.aiSearchSteps = 60;
                    GameState.aiAngleSteps = 60;
                    GameState.aiAttempt = 0;
                    // aiPowerLow and aiPowerHigh get the same value, 1250, which also appears as
                    // the second entry of powerThresholds further down.
                    GameState.aiPowerLow = 1250;
                    GameState.aiPowerHigh = 1250;
                    // The three difficulty constants are 1, 2 and 3 in that order, and difficulty
                    // itself is set to 0, which equals none of them.
                    GameState.difficultyEasy = 1;
                    GameState.difficultyNormal = 2;
                    GameState.difficultyHard = 3;
                    GameState.difficulty = 0;
                    GameState.practiceMode = false;
                    // selectedTable is -1, while tableData is null and tableIndex is 0.
                    GameState.selectedTable = 0xffffffff;
                    GameState.tableData = null;
                    GameState.tableIndex = 0;
                    GameState.shotTimeout = 30000;
                    GameState.shotTimerOn = false;
                    GameState.shotTimer = 0;
                    GameState.shotCount = 0;
                    GameState.shotStartTime = 0L;
                    GameState.shotEndTime = 0L;
                    GameState.replaying = false;
                    GameState.replayStart = 0L;
                    GameState.replayEnd = 0L;
                    GameState.replayFrame = 0;
                    GameState.replaySpeed = 4;
                    // A new four-element array holding 0, 0, 278 and 157; clipEnabled right after
                    // it is false.
                    GameState.clipRect = new int[]{0, 0, 278, 157};
                    GameState.clipEnabled = false;
                    GameState.dragStart = new int[2];
                    GameState.dragX = 0;
                    GameState.dragY = 0;
                    if (GameState.touchBuffer != null)
                        GameState.touchBuffer = null;
                    if (GameState.touchPoints != null)
                        GameState.touchPoints = null;
                    GameState.touchX = 0;
                    GameState.touchY = 0;
                    GameState.touchStartX = 0;
                    GameState.touchStartY = 0;
                    GameState.touchDeltaX = 0;
                    GameState.touchDeltaY = 0;
                    GameState.touchTime = 0;
                    GameState.touchState = 0;
                    GameState.releaseX = 0;
                    GameState.releaseY = 0;
                    GameState.touching = false;
                    GameState.touchMoved = false;
                    GameState.tapCount = 0;
                    GameState.longPressDelay = 4000;
                    GameState.pressTimer = 0;
                    GameState.longPressed = false;
                    GameState.sliderValue = 0;
                    GameState.sliderMin = 0;
                    GameState.sliderMax = 0;
                    GameState.sliderX = 0;
                    GameState.sliderY = 0;
                    GameState.sliderWidth = 0;
                    GameState.sliderActive = false;
                    if (GameState.popupText != null)
                        GameState.popupText = null;
                    if (GameState.popupLines != null)
                        GameState.popupLines = null;
                    GameState.showPower = false;
                    GameState.showSpin = false;
                    GameState.showGuide = false;
                    GameState.showPocketHint = false;
                    GameState.showScore = false;
                    GameState.showTimer = false;
                    GameState.showFoul = false;
                    GameState.showTurn = false;
                    GameState.showReplay = false;
                    GameState.showMenu = false;
                    GameState.showPause = false;
                    GameState.showHelpOverlay = false;
                    GameState.showTutorial = false;
                    GameState.showMessage = false;
                    GameState.showResult = false;
                    GameState.showCredits = false;
                    GameState.showOptions = false;
                    GameState.showConfirm = false;
                    GameState.showLoading = false;
                    GameState.showTable = false;
                    GameState.showBalls = false;
                    GameState.showCue = false;
                    GameState.messageTimer = 0;
                    GameState.messageQueue = new int[16];
                    GameState.messageCount = 0;
                    GameState.messageIndex = 0;
                    GameState.soundLoaded = false;
                    GameState.musicLoaded = false;
                    GameState.musicPlaying = false;
                    GameState.soundPlaying = false;
                    GameState.vibrating = false;
                    GameState.backlightOn = false;
                    GameState.keyRepeat = false;
                    GameState.softKeysSwapped = false;
                    GameState.fullScreen = false;
                    GameState.lowMemory = false;
                    GameState.interrupted = false;
                    GameState.resumed = false;
                    GameState.originX = 0;
                    GameState.cameraY = 0;
                    GameState.cameraTargetX = 0;
                    GameState.cameraTargetY = 0;
                    GameState.cameraSpeed = 0;
                    GameState.cameraZoom = 0;
                    GameState.cameraMin = new int[2];
                    GameState.cameraMax = new int[2];
                    GameState.cameraShake = new int[2];
                    GameState.scrollX = 0;
                    GameState.scrollY = 0;
                    GameState.scrollTargetX = 0;
                    GameState.scrollTargetY = 0;
                    GameState.scrollSpeed = 0;
                    GameState.scrollLimitX = 0;
                    GameState.scrollLimitY = 0;
                    GameState.scrollTimer = 0;
                    GameState.rackOrigin = new int[2];
                    GameState.rackSpacing = new int[2];
                    GameState.cueBallStart = new int[2];
                    GameState.cueBallSpot = new int[2];
                    // Sixteen rows of two ints, all zero, 32 values in all.
                    GameState.ballPositions = new int[16][2];
                    GameState.ballCount = 0;
                    GameState.ballsLeft = 0;
                    // Two rows of sixteen zeros. pottedByPlayer and pocketHistory below use the
                    // same two-row layout with 8 and 16 columns.
                    GameState.playerBalls = new int[2][16];
                    GameState.groupCounts = new int[2];
                    GameState.railBounds = new int[4];
                    GameState.eventLog = new int[50];
                    GameState.eventCount = 0;
                    GameState.eventPending = false;
                    // Both entries start at -1 rather than 0; dialogChoices further down uses the
                    // same two-entry -1 layout.
                    GameState.lastPocketed = new int[]{0xffffffff, 0xffffffff};
                    GameState.firstContacts = new Unit[2];
                    GameState.firstContactIndex = 0;
                    GameState.firstContactMade = false;
                    GameState.foulTypes = new int[7];
                    GameState.foulCount = 0;
                    GameState.foulPending = false;
                    GameState.ruleFlags = new int[11];
                    GameState.rulesLoaded = false;
                    GameState.ruleSet = 0;
                    GameState.scratch = false;
                    GameState.breakCount = 0;
                    GameState.breakPower = 0;
                    GameState.breakResult = 0;
                    GameState.pottedByPlayer = new int[2][8];
                    GameState.pottedTotals = new int[2];
                    GameState.pocketHistory = new int[2][16];
                    GameState.streaks = new int[2];
                    GameState.statsTotals = new int[]{0, 0, 0};
                    GameState.statsLoaded = false;
                    if (GameState.statsBuffer != null)
                        GameState.statsBuffer = null;
                    GameState.statsDirty = false;
                    GameState.statsSaved = false;
                    GameState.statsSlot = 0xffffffff;
                    GameState.statsShown = false;
                    GameState.statsPage = 0;
                    GameState.statsRow = 0;
                    GameState.statsScroll = 0;
                    // Sixteen rows of five zeros, 80 values, with leaderboardCount back at 0.
                    GameState.leaderboard = new int[16][5];
                    GameState.leaderboardCount = 0;
                    if (GameState.leaderboardNames != null)
                        GameState.leaderboardNames = null;
                    // Five rows of two zeros.
                    GameState.menuRanges = new int[5][2];
                    // 200 rows of five null Object slots, 1000 in all; no row is left null,
                    // because this two-dimension form allocates every row.
                    GameState.eventSlots = new Object[200][5];
                    GameState.eventSlotCount = 0;
                    if (GameState.textCache != null)
                        GameState.textCache = null;
                    if (GameState.textWidths != null)
                        GameState.textWidths = null;
                    GameState.lineHeight = 12;
                    if (GameState.stringTable != null)
                        GameState.stringTable = null;
                    if (GameState.stringOffsets != null)
                        GameState.stringOffsets = null;
                    // Five RouteSegment arrays of 14, 60, 30, 60 and 20 slots, each slot null.
                    // Each array has its count, and some also an index and a step, set back to 0
                    // next to it.
                    GameState.routesA = new RouteSegment[14];
                    GameState.routeCountA = 0;
                    GameState.routesB = new RouteSegment[60];
                    GameState.routeCountB = 0;
                    GameState.routeIndexB = 0;
                    GameState.routesC = new RouteSegment[30];
                    GameState.routeCountC = 0;
                    GameState.routesD = new RouteSegment[60];
                    GameState.routeCountD = 0;
                    GameState.routeIndexD = 0;
                    GameState.routeStepD = 0;
                    GameState.routesE = new RouteSegment[20];
                    GameState.routeCountE = 0;
                    GameState.routeIndexE = 0;
                    GameState.routeStepE = 0;
                    if (GameState.routeCache != null)
                        GameState.routeCache = null;
                    GameState.routeTotal = 0;
                    GameState.routeSelected = 0;
                    GameState.routeReady = false;
                    GameState.routeTimer = 0;
                    GameState.routeDelay = 0;
                    GameState.routeDone = false;
                    GameState.routeOrder = new int[20];
                    GameState.routeResult = new int[1];
                    GameState.menuSelection = 0;
                    GameState.menuOpen = false;
                    GameState.menuAnimating = false;
                    GameState.menuAnim = 0;
                    GameState.menuLocked = false;
                    GameState.menuTimer = 0;
                    GameState.menuClosing = false;
                    GameState.menuScroll = 0;
                    GameState.menuFirst = 0;
                    GameState.menuLast = 0;
                    GameState.menuItemCount = 0;
                    GameState.menuItemHeight = 0;
                    GameState.menuDirty = false;
                    if (GameState.menuSprite != null)
                        GameState.menuSprite = null;
                    if (GameState.menuSpriteFrames != null)
                        GameState.menuSpriteFrames = null;
                    GameState.menuFrame = 0;
                    if (GameState.titleSprite != null)
                        GameState.titleSprite = null;
                    if (GameState.titleSpriteFrames != null)
                        GameState.titleSpriteFrames = null;
                    GameState.optionValues = new int[8];
                    // Eight null String slots; the option int arrays around it hold eight zeros
                    // each.
                    GameState.optionLabels = new String[8];
                    GameState.optionMin = new int[8];
                    GameState.optionMax = new int[8];
                    GameState.optionStep = new int[8];
                    GameState.optionCount = 0;
                    GameState.optionIndex = 0;
                    GameState.optionTop = 0;
                    GameState.optionX = 0;
                    GameState.optionY = 0;
                    GameState.optionChanged = 0xffffffff;
                    GameState.optionsOpen = false;
                    GameState.optionsDirty = false;
                    GameState.optionsSaved = false;
                    if (GameState.dialogImage != null)
                        GameState.dialogImage = null;
                    if (GameState.dialogText != null)
                        GameState.dialogText = null;
                    if (GameState.dialogLines != null)
                        GameState.dialogLines = null;
                    if (GameState.dialogButtons != null)
                        GameState.dialogButtons = null;
                    if (GameState.dialogIcon != null)
                        GameState.dialogIcon = null;
                    // Two entries of -1.
                    GameState.dialogChoices = new int[]{0xffffffff, 0xffffffff};
                    if (GameState.fontImage != null)
                        GameState.fontImage = null;
                    // Eighteen null Unit slots.
                    GameState.extraUnits = new Unit[18];
                    if (GameState.glyphWidths != null)
                        GameState.glyphWidths = null;
                    if (GameState.textLines != null)
                        GameState.textLines = null;
                    if (GameState.textColors != null)
                        GameState.textColors = null;
                    GameState.highlightIndex = 0xffffffff;
                    GameState.highlightX = 0;
                    GameState.highlightY = 0;
                    GameState.highlightTimer = 0;
                    GameState.scoreDisplay = 0;
                    GameState.scoreTarget = 0;
                    GameState.scoreX = 0;
                    GameState.scoreY = 0;
                    GameState.scoreTimer = 0;
                    GameState.scoreChanged = false;
                    GameState.bonusValue = 0;
                    GameState.bonusTimer = 0;
                    GameState.bonusShown = false;
                    GameState.comboValue = 0;
                    GameState.comboDisplay = 0;
                    GameState.rankValue = 0;
                    GameState.rankIndex = 0;
                    GameState.rankTimer = 0;
                    GameState.rankChanged = false;
                    GameState.levelValue = 0;
                    GameState.levelTarget = 0;
                    GameState.unlockedLevel = 0xffffffff;
                    GameState.unlockTimer = 0;
                    GameState.unlockShown = false;
                    GameState.achievementIndex = 0;
                    GameState.achievementShown = false;
                    GameState.achievementPending = false;
                    GameState.achievementsLoaded = false;
                    GameState.achievementsDirty = false;
                    GameState.trophyCount = 0;
                    GameState.trophyIndex = 0;
                    GameState.trophyTimer = 0;
                    GameState.trophyX = 0;
                    GameState.trophyY = 0;
                    // Three rows of seven zeros.
                    GameState.trophyData = new int[3][7];
                    GameState.trophyShown = false;
                    GameState.trophyPending = false;
                    GameState.trophyUnlocked = false;
                    GameState.trophySaved = false;
                    GameState.trophyAnimating = false;
                    GameState.statIndex = 0;
                    GameState.statValue = 0;
                    GameState.shotsTaken = 0;
                    GameState.shotsPotted = 0;
                    GameState.shotsMissed = 0;
                    GameState.foulsCommitted = 0;
                    GameState.framesWon = 0;
                    GameState.framesLost = 0;
                    GameState.breaksMade = 0;
                    GameState.longestRun = 0;
                    GameState.currentRun = 0;
                    GameState.totalPoints = 0;
                    GameState.bestBreak = 0;
                    GameState.safetyShots = 0;
                    GameState.jumpShots = 0;
                    GameState.bankShots = 0;
                    GameState.comboShots = 0;
                    GameState.cleanSweeps = 0;
                    GameState.timePlayed = 0;
                    GameState.gamesPlayed = 0;
                    GameState.careerWins = 0;
                    GameState.careerLosses = 0;
                    GameState.careerPoints = 0;
                    GameState.dailyStats = new int[7];
                    GameState.ballFlags = new int[16];
                    GameState.ballStates = new int[16];
                    GameState.ballTimers = new int[16];
                    GameState.ballOwners = new int[16];
                    GameState.ballOrder = new int[16];
                    if (GameState.ballImages != null)
                        GameState.ballImages = null;
                    GameState.cueX = 0;
                    GameState.cueY = 0;
                    GameState.cueAngle = 0;
                    GameState.cueDistance = 0;
                    GameState.cuePower = 0;
                    GameState.cueSpin = 0;
                    GameState.cueFrame = 0;
                    GameState.cueTimer = 0;
                    GameState.cueOffset = 0;
                    GameState.cueState = 0;
                    GameState.cueVisible = false;
                    GameState.cueLocked = false;
                    GameState.cueMoving = false;
                    GameState.tipX = 0;
                    GameState.tipY = 0;
                    GameState.tipOffsetX = 0;
                    GameState.tipOffsetY = 0;
                    GameState.tipState = 0;
                    GameState.tipVisible = false;
                    if (GameState.shadowImage != null)
                        GameState.shadowImage = null;
                    if (GameState.shadowFrames != null)
                        GameState.shadowFrames = null;
                    if (GameState.shadowOffsets != null)
                        GameState.shadowOffsets = null;
                    GameState.pocketAnimFrame = 0;
                    GameState.pocketAnimTimer = 0;
                    // pocketAnimIndex starts at -1, while the frame, timer and count beside it
                    // start at 0.
                    GameState.pocketAnimIndex = 0xffffffff;
                    GameState.pocketAnimCount = 0;
                    GameState.pocketAnimOn = false;
                    GameState.pocketAnimDone = false;
                    GameState.pocketSoundPlayed = false;
                    GameState.feedbackDelay = 500;
                    GameState.feedbackTimer = 0;
                    GameState.feedbackType = 0;
                    GameState.feedbackShown = false;
                    GameState.feedbackPending = false;
                    GameState.feedbackBlink = false;
                    GameState.buttonRects = new int[3][4];
                    GameState.buttonStates = new int[3][4];
                    GameState.buttonPressed = 0;
                    if (GameState.tableImage != null)
                        GameState.tableImage = null;
                    if (GameState.clothImage != null)
                        GameState.clothImage = null;
                    if (GameState.railImage != null)
                        GameState.railImage = null;
                    if (GameState.pocketImage != null)
                        GameState.pocketImage = null;
                    if (GameState.ballImage != null)
                        GameState.ballImage = null;
                    if (GameState.cueImage != null)
                        GameState.cueImage = null;
                    if (GameState.guideImage != null)
                        GameState.guideImage = null;
                    if (GameState.powerImage != null)
                        GameState.powerImage = null;
                    if (GameState.spinImage != null)
                        GameState.spinImage = null;
                    if (GameState.hudBackground != null)
                        GameState.hudBackground = null;
                    if (GameState.menuBackground != null)
                        GameState.menuBackground = null;
                    if (GameState.titleBackground != null)
                        GameState.titleBackground = null;
                    if (GameState.arrowImage != null)
                        GameState.arrowImage = null;
                    if (GameState.cursorImage != null)
                        GameState.cursorImage = null;
                    // Sixty rows of fourteen ints, 840 zeros.
                    GameState.animationFrames = new int[60][14];
                    // Thirteen zeros written out as a literal; the result has the same contents as
                    // new int[13].
                    GameState.soundVolumes = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                    if (GameState.soundClips != null)
                        GameState.soundClips = null;
                    if (GameState.musicClips != null)
                        GameState.musicClips = null;
                    if (GameState.soundNames != null)
                        GameState.soundNames = null;
                    if (GameState.musicNames != null)
                        GameState.musicNames = null;
                    if (GameState.soundQueue != null)
                        GameState.soundQueue = null;
                    if (GameState.musicQueue != null)
                        GameState.musicQueue = null;
                    GameState.softKeyIds = new int[4];
                    GameState.softKeyState = 0;
                    GameState.keyCodes = new int[3];
                    GameState.keysLocked = false;
                    // A new five-element array with the literal values shown. The previous
                    // session's array object is dropped, so any writes made to it do not carry
                    // over.
                    GameState.keyMap = new int[]{319, 318, 321, 320, 904};
                    GameState.keyPressed = 0;
                    GameState.keyReleased = 0;
                    GameState.keyHeld = 0;
                    GameState.keyRepeatTimer = 0;
                    GameState.lastKey = 0;
                    GameState.keyCount = 0;
                    GameState.keyDelay = 0;
                    GameState.keyTimer = 0;
                    GameState.keyFrame = 0;
                    GameState.keyDown = false;
                    GameState.keyUp = false;
                    GameState.keyFire = false;
                    GameState.keyState = 0;
                    GameState.keyBlocked = false;
                    GameState.inputMode = 0;
                    GameState.inputHistory = new int[15];
                    GameState.inputBytes = new byte[8];
                    GameState.inputMap = new int[43];
                    GameState.inputIndex = 0;
                    GameState.inputTimer = 0;
                    // inputStep is set to 1, unlike the zeroed counters around it.
                    GameState.inputStep = 1;
                    GameState.inputCount = 0;
                    GameState.inputDirty = false;
                    GameState.inputFlushed = false;
                    GameState.pointerX = 0;
                    GameState.pointerY = 0;
                    GameState.pointerDown = false;
                    GameState.pointerDragged = false;
                    GameState.pointerReleased = false;
                    GameState.pointerStartX = 0;
                    GameState.pointerStartY = 0;
                    GameState.pointerMoved = false;
                    GameState.swipeX = 0;
                    GameState.swipeY = 0;
                    GameState.swipeDirection = 0xffffffff;
                    // Five values in non-decreasing order, with 2500 appearing twice; powerMin 200
                    // and powerMax 400 follow as separate fixed values.
                    GameState.powerThresholds = new int[]{750, 1250, 2500, 2500, 4000};
                    GameState.powerValue = 0;
                    GameState.powerIndex = 0;
                    GameState.powerMin = 200;
                    GameState.powerMax = 400;
                    GameState.powerCharging = false;
                    GameState.powerReleased = false;
                    GameState.powerFull = false;
                    GameState.powerTimer = 0;
                    // transitionLength is set to 201.
                    GameState.transitionLength = 201;
                    GameState.transitionActive = false;
                    GameState.transitionIn = false;
                    GameState.transitionOut = false;
                    GameState.transitionDone = false;
                    GameState.screenChanged = false;
                    GameState.screenLoaded = false;
                    GameState.screenPainted = false;
                    GameState.screenCleared = false;
                    GameState.screenLocked = false;
                    // backgroundAlpha and foregroundAlpha both become 255.
                    GameState.backgroundAlpha = 255;
                    GameState.foregroundAlpha = 255;
                    GameState.nextScreen = 0xffffffff;
                    if (GameState.screenBuffer != null)
                        GameState.screenBuffer = null;
                    GameState.screenSize = new int[2];
                    if (GameState.screenImage != null)
                        GameState.screenImage = null;
                    if (GameState.screenGraphics != null)
                        GameState.screenGraphics = null;
                    // loadingTotal becomes 100 while loadingStep returns to 0.
                    GameState.loadingTotal = 100;
                    GameState.loadingStep = 0;
                    GameState.loadingDone = false;
                    if (GameState.loadingImage != null)
                        GameState.loadingImage = null;
                    if (GameState.loadingFrames != null)
                        GameState.loadingFrames = null;
                    if (GameState.loadingText != null)
                        GameState.loadingText = null;
                    GameState.loadingX = 0;
                    GameState.loadingY = 0;
                    if (GameState.loadingData != null)
                        GameState.loadingData = null;
                    GameState.loadingStarted = false;
                    GameState.loadingFailed = false;
                    GameState.savedScreen = 0;
                    GameState.savedState = 0;
                    GameState.saveTime = 0L;
                    // This branch only runs when gameState was null at the test above, so it is
                    // still null here and this statement leaves it unchanged.
                    if (gameState != null)
                        gameState = null;
                    // The reset runs before the new Thread is assigned below, so clearing
                    // gameThread here only drops the old reference. If this moved after that
                    // assignment, it would drop the reference to the worker just started, and that
                    // worker's loop test would fail at its first wake-up.
                    if (gameThread != null)
                        gameThread = null;
                    // Unit.hitFlags is a field of Unit, apart from GameState.hitFlags cleared
                    // earlier; each class's copy is set on its own line.
                    Unit.hitFlags = 0;
                    if (Unit.collisionA != null)
                        Unit.collisionA = null;
                    if (Unit.collisionB != null)
                        Unit.collisionB = null;
                    if (Unit.firstTypeOne != null)
                        Unit.firstTypeOne = null;
                    if (Unit.lastTypeOne != null)
                        Unit.lastTypeOne = null;
                    if (Unit.firstTypeEight != null)
                        Unit.firstTypeEight = null;
                    if (Unit.firstTypeSixteen != null)
                        Unit.firstTypeSixteen = null;
                    if (Unit.firstTypeTwo != null)
                        Unit.firstTypeTwo = null;
                    // Unit.cursor and Unit.decoy receive new Unit objects built with 128 and 256,
                    // so the Unit constructor runs inside this try. If it throws, the remaining
                    // Unit assignments below are skipped.
                    Unit.cursor = new Unit(128);
                    Unit.decoy = new Unit(256);
                    if (Unit.firstTypeOneKilo != null)
                        Unit.firstTypeOneKilo = null;
                    if (Unit.firstTypeEightKilo != null)
                        Unit.firstTypeEightKilo = null;
                    // Twenty-four null slots for slots and twelve for Unit.anchors.
                    Unit.slots = new Unit[24];
                    // Zero-length arrays rather than null: reading their length gives 0, and a
                    // loop over them runs no times.
                    Unit.reserved = new Unit[0];
                    Unit.spawnList = new Unit[0];
                    Unit.anchors = new Unit[12];
                    // These Unit fields share names with GameState fields cleared earlier, such as
                    // sectorMask, activeMask and flagPending, but they are separate statics and
                    // each is set here in its own right.
                    Unit.sectorMask = 0;
                    // candidateTimes gets seven zeros and candidatePairs seven rows of two null
                    // Unit references, a smaller layout than GameState.candidatePairs with its 200
                    // rows.
                    Unit.candidateTimes = new int[7];
                    Unit.candidatePairs = new Unit[7][2];
                    Unit.activeMask = 0;
                    Unit.candidateCount = 0;
                    Unit.resetCounter = 0;
                    Unit.flagPending = false;
                } catch (Exception exception) {
                    // Catches any Exception thrown by an assignment or a constructor in the reset.
                    // Fields assigned before the throw keep their new values and those after it
                    // keep the previous session's. Control then goes on to build the worker and
                    // the GameState as usual.
                    StringBuffer stringbuffer = new StringBuffer("#-------------Exception reset : ");
                    stringbuffer.append(exception);
                }
            }
            // Each build creates a new Thread whose body is this instance's run. A worker from an
            // earlier session that is still waiting no longer matches gameThread, so it leaves its
            // loop the next time it wakes.
            gameThread = new Thread(this);
            // The worker is started before the GameState exists. Its first action in run is to
            // wait, so it does not call processFrame until something notifies it.
            gameThread.start();
            // gameState is non-null from here on, so later startApp calls skip this whole branch until
            // destroyApp clears it again.
            gameState = new GameState(this, ClassicControls.getInstance(this));
            // destroyApp sets initState to -1 whenever it tears down a live game, so this block runs again
            // after such a stop. Setting initState to 0 below keeps it to once per start.
            if (FixedMath.initState < 0) {
                // The screen size is set to 240 by 320 each time this gate opens.
                FixedMath.screenWidth = 240;
                FixedMath.screenHeight = 320;
                // Two buffers of FixedMath.bufferSize bytes each, sized from that field as it
                // stands at this moment. They are newly allocated and zero-filled, replacing any
                // buffers from a previous session.
                FixedMath.frontBuffer = new byte[FixedMath.bufferSize];
                FixedMath.backBuffer = new byte[FixedMath.bufferSize];
                // The frame counter starts again from 0 on each setup.
                FixedMath.frameCounter = 0;
                // Two setups within the same millisecond get the same seed, and java.util.Random
                // then yields the same sequence from both.
                long l = System.currentTimeMillis();
                // An existing Random object is reseeded rather than replaced, so the same object
                // stays in FixedMath.random across restarts.
                if (FixedMath.random == null)
                    FixedMath.random = new Random(l);
                else
                    FixedMath.random.setSeed(l);
                // Marks FixedMath as set up, which closes the initState < 0 gate until the next
                // destroyApp.
                FixedMath.initState = 0;
                // Registration happens only when FixedMath.displayCallback is already non-null at
                // this point. The cast to Runnable is checked at run time against the new
                // GameState.
                if (FixedMath.displayCallback != null)
                    ClassicControls.setCallback((Runnable) gameState);
            }
        }
        // Runs on every startApp call, for a newly built or an existing GameState. Inside the branch
        // gameState has just been assigned, so it is not null here unless the constructor threw.
        gameState.tick();
    }

    /**
     * Pausing only calls FixedMath.reset. It leaves gameState, gameThread and stopRequested
     * untouched, so the next startApp finds the existing GameState, skips the build branch and
     * just ticks it.
     */
    @Override
    protected final void pauseApp() {
        FixedMath.reset();
    }

    /**
     * Marks the game stopped. It clears gameThread and notifies the worker so that it ends. The next startApp sees
     * gameState as null and, because of stopRequested, resets every static before rebuilding.
     */
    @Override
    protected final void destroyApp() {
        // Set even when there is no live game, so the next startApp still performs the full reset.
        stopRequested = true;
        // Copied to a local first because the field is set to null inside the block. The lock and
        // the notify must use the same object, and synchronizing on a null reference would throw
        // NullPointerException.
        Thread thread = gameThread;
        if (thread != null) {
            // notify, like wait, needs the monitor to be held. The worker holds this monitor
            // throughout run except while inside wait, so if it is in processFrame, destroyApp
            // blocks here until that frame ends and the worker is waiting again.
            synchronized (thread) {
                // Cleared while the lock is held, so when the worker wakes and takes the monitor
                // back it is certain to see null: it skips processFrame and its loop test fails.
                gameThread = null;
                // notify wakes one thread waiting on this monitor; in this file the only thread
                // that waits on it is the worker in run.
                thread.notify();
            }
        }
        // Trace for destroyApp called twice in a row: the first call sets initState to -1 and
        // clears gameState. The second finds gameState null and leaves initState at -1, so
        // FixedMath setup stays open for the next build.
        if (gameState != null) {
            // Only done when a game existed. It reopens the FixedMath setup in the next startApp.
            FixedMath.initState = -1;
            // Clearing this makes the next startApp take its build branch, and because
            // stopRequested was set above, that branch also runs the reset.
            gameState = null;
        }
    }

    /**
     * Each wake-up from wait runs at most one GameState.processFrame, and always on this worker
     * thread. Java allows wait to return without a notify; such a spurious wake-up with gameThread
     * still set runs a frame just as a notified one does.
     */
    @Override
    public final void run() {
        // wait() needs the caller to hold the monitor of the object it waits on, or it throws
        // IllegalMonitorStateException. The monitor is taken on the Thread object current at
        // entry, which is this worker, because startApp assigns gameThread before calling start.
        synchronized (gameThread) {
            // An identity comparison against the field's current value: the loop ends once
            // gameThread is null or refers to a different Thread. The test runs while the monitor
            // is held, so it cannot interleave with the locked update in destroyApp.
            for (; Thread.currentThread() == gameThread; ) {
                // An interrupt ends the wait with InterruptedException, which is swallowed. That
                // wake-up runs no frame, and the loop test then decides, so an interrupt alone
                // does not stop a worker that is still current.
                try {
                    // wait releases the monitor while blocked and takes it back before returning,
                    // and that is what lets destroyApp enter its synchronized block. It is called
                    // on the field, which the loop test has just found to be this worker.
                    gameThread.wait();
                    // The static reset in startApp sets gameThread to null. A wake-up during that window
                    // must not run a frame, and the loop check that follows then ends this worker.
                    if (gameThread != null)
                        GameState.processFrame();
                } catch (InterruptedException interruptedexception) {
                }
            }
        }
    }
}
