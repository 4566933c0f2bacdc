/*
 * Drives one game loop, run by a NativeBridge on its own thread, through the app lifecycle
 * callbacks startApp, pauseApp and destroyApp. startApp builds a bridge only when none is held. If
 * destroyApp ran earlier, it first restores a long list of static fields across the game's
 * classes. It then starts a thread only while NativeBridge.startState is negative, and ends every
 * call by resuming the loop. pauseApp forwards to the bridge's pauseLoop when one exists, and
 * destroyApp marks the statics for reset, sets startState to -1 and drops the bridge, so the next
 * startApp rebuilds, resets and restarts.
 */
package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

import app.obrora.display.Display2;
import app.obrora.ClassicControls;
import java.lang.reflect.Array;
import java.util.Random;

/**
 * Hosts one game loop that is shared through static fields. After destroyApp, the next startApp
 * restores every static listed below before a new loop starts, so a relaunch in the same process
 * begins from first-launch values.
 */
public class GloftZOMM extends Display2 {
    /**
     * This is static so it outlives the instance. Null means the next startApp must build a new
     * bridge.
     */
    private static NativeBridge gameThread;
    /**
     * Only destroyApp sets this, and the next startApp that performs the reset clears it.
     */
    private static boolean needsReset = false;

    public static boolean keepRunning = false;
    /**
     * Set by each constructor call, so it refers to the most recently built GloftZOMM; nothing in
     * this class clears it, and destroyApp leaves it in place.
     */
    public static GloftZOMM instance;

    public GloftZOMM() {
        instance = this;
    }

    /**
     * Returns a new GameEngine on every call, typed as Actor; no instance is cached here.
     */
    public static Actor createEngine() {
        return new GameEngine();
    }

    /**
     * Sets five Config fields to fixed values. The reset calls it twice, first and again near the
     * end; the Config assignments between the two calls touch only valueA through valueK, so both
     * calls leave these five fields with the same values.
     */
    private static void initConstants()
    {
        Config.tileSize = 16;
        Config.tileCount = 4;
        Config.margin = 12;
        Config.threshold = 50;
        Config.limit = 90;
    }

    /**
     * The reset, the bridge construction and the thread start happen in that order, so the new
     * bridge and its thread begin from the restored statics rather than from values left by the
     * previous run.
     */
    @Override
    protected final void startApp() {
        // A loop is built only when none exists. Otherwise startApp just resumes the current one.
        if (gameThread == null) {
            // On the very first launch needsReset is still false, so the statics keep their
            // declared initial values and no reset runs.
            if (needsReset) {
                // The flag is cleared before the try, so if an assignment throws, the fields after
                // it keep their old values and no later startApp attempts the reset again.
                needsReset = false;
                // Restore all static game state to its initial values before a fresh start.
                try {
                    initConstants();
                    // Most fields return to zero, but several below go back to -1, 240, 320, 1200,
                    // 5000, -9999 or Integer.MAX_VALUE, so each keeps its own starting value and
                    // zeroing them all would change those starts.
                    AnimatedUnit.mapTileW = 0;
                    AnimatedUnit.mapTileH = 0;
                    AnimatedUnit.frameOriginY = 0;
                    AnimatedUnit.frameSpacing = 0;
                    AnimatedUnit.frameW = 0;
                    AnimatedUnit.frameH = 0;
                    AnimatedUnit.frameOriginX = 0;
                    if (AnimatedUnit.frameTable != null) {
                        AnimatedUnit.frameTable = null;
                    }
                    AnimatedUnit.attackRadiusY = 0;
                    AnimatedUnit.attackRadiusX = 0;

                    // Arrays are replaced with new ones rather than cleared in place, so the new
                    // run starts with zero-filled storage while any reference to an old array held
                    // elsewhere keeps the old contents.
                    Sprite.regionCache = new int[256];
                    Sprite.finished = false;
                    Sprite.looping = false;
                    Sprite.originX = 0;
                    Sprite.originY = 0;
                    Sprite.offsetY = 0;
                    Sprite.offsetX = 0;
                    Sprite.baseX = 0;
                    // anchorX, anchorY, lastIndex, lastTick and lastState return to -1 rather than
                    // 0.
                    Sprite.anchorX = -1;
                    Sprite.anchorY = -1;
                    Sprite.lastIndex = -1;
                    Sprite.lastTick = -1;
                    Sprite.lastState = -1;
                    Sprite.pixelData = null;
                    // maxSize and limit go back to 240 and 320, the same pair that startApp later
                    // assigns to NativeBridge.screenWidth and screenHeight.
                    Sprite.maxSize = 240;
                    Sprite.limit = 320;
                    Sprite.dirty = false;
                    Sprite.stepX = 0;
                    Sprite.stepY = 0;
                    Sprite.velocity = 0;
                    Sprite.accel = 0;
                    Sprite.slots = new int[4];
                    Sprite.visible = true;
                    Sprite.flipped = false;

                    ZombieWoodUnit.moveOffset = 0;
                    ZombieWoodUnit.moveDuration = 0;
                    ZombieWoodUnit.restOffset = 0;
                    ZombieWoodUnit.restDuration = 0;
                    ZombieWoodUnit.arriveDistance = 0;
                    ZombieWoodUnit.jumpOffset = 0;
                    ZombieWoodUnit.chaseRange = 0;
                    ZombieWoodUnit.spareLimit = 0;
                    ZombieWoodUnit.startOffset = 0;
                    ZombieWoodUnit.attackRange = 0;
                    // Rebuilt from the literal on each reset: six flags, with only index 4 false.
                    ZombieWoodUnit.passableFlags = new boolean[]{true, true, true, true, false, true};
                    // new short[5][] makes five null rows, so every row of these six tables must
                    // be assigned before it is indexed.
                    ZombieWoodUnit.siegeStats = new short[5][];
                    ZombieWoodUnit.rangedStats = new short[5][];
                    ZombieWoodUnit.tankStats = new short[5][];
                    ZombieWoodUnit.fastStats = new short[5][];
                    ZombieWoodUnit.meleeStats = new short[5][];
                    ZombieWoodUnit.bossStats = new short[5][];

                    // The reset never touches startState. destroyApp has already set it to -1, and
                    // that value decides below whether a thread starts.
                    NativeBridge.stateA = 0;
                    // NativeBridge statics are reset in two groups, here and at the end of the
                    // block; screenWidth, screenHeight and random are in neither and are set after
                    // the bridge is built, only when a thread is started.
                    NativeBridge.running = false;
                    NativeBridge.paused = false;
                    // widthA and widthB restart at 100, not zero.
                    NativeBridge.widthA = 100;
                    NativeBridge.widthB = 100;
                    NativeBridge.bufferRef = null;
                    GameEngine.commandList = null;
                    SpawnerActor.spawnCount = 0;
                    SpawnerActor.spawnDelay = 0;
                    SpawnerActor.spawnLimit = 0;
                    SpawnerActor.spawnX = 0;
                    SpawnerActor.spawnY = 0;
                    SpawnerActor.spawnRate = 0;
                    SpawnerActor.burstCount = 0;
                    SpawnerActor.burstDelay = 0;
                    SpawnerActor.spawnRadius = 0;
                    SpawnerActor.cooldownMax = 0;
                    SpawnerActor.tickA = 0;
                    SpawnerActor.tickB = 0;
                    SpawnerActor.tickC = 0;
                    SpawnerActor.tickD = 0;
                    SpawnerActor.activeCount = 0;
                    SpawnerActor.maxActive = 0;
                    // These three references are set to null rather than given new objects.
                    SpawnerActor.unitTypes = null;
                    SpawnerActor.typeA = null;
                    SpawnerActor.typeB = null;
                    SpawnerActor.scoreA = 0;
                    SpawnerActor.scoreB = 0;
                    SpawnerActor.scoreC = 0;
                    SpawnerActor.scoreD = 0;
                    // GameFlags.enabled is restored to true, not false.
                    GameFlags.enabled = true;
                    ZombieWoodGameScreen.alternateCredits = 0;
                    ZombieWoodGameScreen.pressedKeys = 0;
                    ZombieWoodGameScreen.heldKeys = 0;
                    ZombieWoodGameScreen.swayLimit = 0;
                    ZombieWoodGameScreen.swayRate = 0;
                    ZombieWoodGameScreen.brakeDistance = 0;
                    ZombieWoodGameScreen.knockbackThreshold = 0;
                    ZombieWoodGameScreen.laneOffset = 0;
                    ZombieWoodGameScreen.attackRange = 0;
                    ZombieWoodGameScreen.angleUnit = 0;
                    ZombieWoodGameScreen.stepSize = 0;
                    ZombieWoodGameScreen.sightRange = 0;
                    ZombieWoodGameScreen.bobOffset = 0;
                    ZombieWoodGameScreen.bobBase = 0;
                    // New arrays: six zeros for unitCounts, and six zeroed two-element rows for
                    // slotTable.
                    ZombieWoodGameScreen.unitCounts = new int[6];
                    ZombieWoodGameScreen.slotTable = new int[6][2];
                    ZombieWoodGameScreen.slotCount = 0;
                    ZombieWoodGameScreen.slotCursor = 0;
                    ZombieWoodGameScreen.coins = 0;
                    ZombieWoodGameScreen.gems = 0;
                    ZombieWoodGameScreen.earnedCoins = 0;
                    ZombieWoodGameScreen.streak = 0;
                    ZombieWoodGameScreen.maxCombo = 0;
                    ZombieWoodGameScreen.totalKills = 0;
                    ZombieWoodGameScreen.totalScore = 0;
                    ZombieWoodGameScreen.stageIndex = 0;
                    ZombieWoodGameScreen.stageProgress = 0;
                    if (ZombieWoodGameScreen.stageThresholds != null) {
                        ZombieWoodGameScreen.stageThresholds = null;
                    }
                    ZombieWoodGameScreen.canAct = true;
                    ZombieWoodGameScreen.isPaused = false;
                    ZombieWoodGameScreen.layoutTable = new int[36];
                    // selectedLayout restarts at -1, while layoutTable is a new 36-entry array of
                    // zeros.
                    ZombieWoodGameScreen.selectedLayout = -1;
                    ZombieWoodGameScreen.soundOn = false;
                    ZombieWoodGameScreen.scratchBuffer = new int[20];
                    // lastTickTime is a long and resets to 0L; cooldownTicks starts at 1200 rather
                    // than zero.
                    ZombieWoodGameScreen.lastTickTime = 0L;
                    ZombieWoodGameScreen.cooldownTicks = 1200;
                    ZombieWoodGameScreen.vibrateOn = false;
                    ZombieWoodGameScreen.hasBonus = false;
                    ZombieWoodGameScreen.viewRotation = 0;
                    ZombieWoodGameScreen.healthBase = 0;
                    ZombieWoodGameScreen.lastBonus = 0;
                    ZombieWoodGameScreen.turnDeadzone = 0;
                    ZombieWoodGameScreen.moveSpeed = 0;
                    ZombieWoodGameScreen.maxRecovery = 0;
                    ZombieWoodGameScreen.gunCount = 0;
                    ZombieWoodLevelScreen.statA = 0;
                    ZombieWoodLevelScreen.statB = 0;
                    ZombieWoodLevelScreen.levelParams = new int[3];
                    ZombieWoodLevel.started = false;
                    Config.valueA = 0;
                    Config.valueB = 0;
                    Config.valueC = 0;
                    Config.valueD = 0;
                    Config.valueE = 0;
                    Config.valueF = 0;
                    Config.valueG = 0;
                    Config.valueH = 0;
                    Config.valueI = 0;
                    Config.valueJ = 0;
                    Config.valueK = 0;
                    LayerFactory.layerIndex = 0;
                    Sprite2.cellX = 0;
                    Sprite2.cellY = 0;
                    Sprite2.stepA = 0;
                    Sprite2.stepB = 0;
                    Sprite2.sizeA = 0;
                    Sprite2.sizeB = 0;
                    Sprite2.sizeC = 0;
                    Sprite2.sizeD = 0;
                    Sprite2.sizeE = 0;
                    Sprite2.sizeF = 0;
                    Sprite2.sizeG = 0;
                    if (GameEngine.sprites != null) {
                        GameEngine.sprites = null;
                    }
                    if (GameEngine.gameState != null) {
                        GameEngine.gameState = null;
                    }
                    // Fixed tables such as spriteDescriptors and stageCounts are built from
                    // literals each time, so any change made to them during play does not carry
                    // into the next launch.
                    GameEngine.spriteDescriptors = new int[]{1, 15, 2, 15, 3, 15, 4, 15};
                    GameEngine.spriteDrawCount = 0;
                    GameEngine.shapeDrawCount = 0;
                    // thresholdLow is 80, thresholdHigh 180 and margin 12; margin matches the
                    // Config.margin value that initConstants sets.
                    GameEngine.thresholdLow = 80;
                    GameEngine.thresholdHigh = 180;
                    GameEngine.margin = 12;
                    // transitionType goes back to -1 while the other transition fields return to
                    // 0.
                    GameEngine.transitionType = -1;
                    GameEngine.transitionPos = 0;
                    GameEngine.transitionLen = 0;
                    GameEngine.transitionExtra = 0;
                    GameEngine.stageCounts = new int[]{0, 24, 25, 26, 22, 16};
                    GameCore.cellW = 0;
                    GameCore.cellH = 0;
                    GameCore.tileX = 0;
                    GameCore.tileY = 0;
                    GameCore.frameCount = 0;
                    GameCore.lastFrame = 0;
                    GameCore.lastTick = 0;
                    GameCore.stepCounter = 0;
                    GameCore.maxSteps = 0;
                    GameCore.healthA = 0;
                    GameCore.healthB = 0;
                    GameCore.speedA = 0;
                    GameCore.speedB = 0;
                    GameCore.timerA = 0;
                    GameCore.timerB = 0;
                    GameCore.isActive = false;
                    GameCore.scoreA = 0;
                    GameCore.scoreB = 0;
                    GameCore.rangeA = 0;
                    GameCore.rangeB = 0;
                    GameCore.rangeC = 0;
                    GameCore.rangeD = 0;
                    GameCore.countA = 0;
                    GameCore.countB = 0;
                    GameCore.coinsPerLevel = 0;
                    GameCore.gemsTotal = 0;
                    GameCore.coinsTotal = 0;
                    GameCore.streakCount = 0;
                    GameCore.cursorX = 0;
                    GameCore.cursorY = 0;
                    GameCore.cursorZ = 0;
                    GameCore.prevX = 0;
                    GameCore.prevY = 0;
                    GameCore.prevZ = 0;
                    GameCore.tickA = 0;
                    GameCore.tickB = 0;
                    GameCore.tickC = 0;
                    GameCore.tickD = 0;
                    GameCore.progress = 0;
                    GameCore.layoutIndex = 0;
                    GameCore.cooldown = 0;
                    GameCore.rotation = 0;
                    GameCore.energyA = 0;
                    GameCore.energyB = 0;
                    GameCore.deadzone = 0;
                    GameCore.moveRate = 0;
                    GameCore.recovery = 0;
                    GameCore.ammoCount = 0;
                    GameCore.shotIndex = 0;
                    // swayPhase here, and targetIdx, armTarget, effectTarget and spawnA through
                    // spawnC below, return to -1 rather than 0.
                    GameCore.swayPhase = -1;
                    GameCore.pauseTicks = 0;
                    GameCore.maskGround = 0;
                    GameCore.maskRoll = 0;
                    // spriteSlots, entitySlots and effectSlots get new arrays of 9, 19 and 2
                    // entries, each entry null until filled.
                    GameCore.spriteSlots = new Sprite2[9];
                    GameCore.targetIdx = -1;
                    GameCore.maskVehicle = 0;
                    GameCore.maskWall = 0;
                    // minDist and maxDist both restart at Integer.MAX_VALUE.
                    GameCore.minDist = Integer.MAX_VALUE;
                    GameCore.lookA = 0;
                    GameCore.lookB = 0;
                    GameCore.lookC = 0;
                    GameCore.lookD = 0;
                    GameCore.lookE = 0;
                    GameCore.lookF = 0;
                    GameCore.lookG = 0;
                    GameCore.lookH = 0;
                    GameCore.maxDist = Integer.MAX_VALUE;
                    GameCore.dirtyFlag = false;
                    GameCore.entitySlots = new Sprite2[19];
                    GameCore.armTarget = -1;
                    GameCore.armCount = 0;
                    GameCore.countsA = new int[4];
                    GameCore.countsB = new int[4];
                    GameCore.effectSlots = new Sprite2[2];
                    GameCore.effectTarget = -1;
                    GameCore.effectA = 0;
                    GameCore.effectB = 0;
                    GameCore.effectC = 0;
                    GameCore.effectD = 0;
                    GameCore.effectE = 0;
                    GameCore.effectF = 0;
                    GameCore.effectG = 0;
                    // extraItemTable has one row and sideItemTable two, each of 11 shorts, rebuilt
                    // from the literals.
                    GameCore.extraItemTable = new short[][]{{216, 219, 7, 0, 0, 10, 235, 0, 0, 0, 7}};
                    GameCore.sideItemTable = new short[][]{{216, 219, 0, 0, 0, 60, 235, 0, 0, 0, 7}, {218, 220, 4, 0, 0, 130, 236, 0, 0, 0, 7}};
                    GameCore.spawnCount = 0;
                    // tabCount restarts at 4, not 0.
                    GameCore.tabCount = 4;
                    GameCore.spawnA = -1;
                    GameCore.spawnB = -1;
                    GameCore.spawnC = -1;
                    GameCore.soundEnabled = false;
                    GameCore.loadCount = 0;
                    GameCore.loaded = false;
                    GameCore.loadStep = 0;
                    GameCore.busy = false;
                    GameCore.flagG = false;
                    GameCore.flagA = false;
                    GameCore.flagB = false;
                    GameCore.flagC = false;
                    GameCore.flagD = false;
                    GameCore.flagE = false;
                    GameCore.flagF = false;
                    ZombieAI.chaseRange = 0;
                    ZombieAI.attackRange = 0;
                    ZombieAI.sightRange = 0;
                    LevelScene.tileWidth = 0;
                    LevelScene.tileHeight = 0;
                    LevelScene.defaultSpeed = 0;
                    LevelScene.hitRadius = 0;
                    LevelScene.triggerRadius = 0;
                    LevelScene.minDistance = 0;
                    // The LevelScene timer fields are longs and reset to 0L.
                    LevelScene.lastTickMillis = 0L;
                    LevelScene.statTimerA = 0L;
                    LevelScene.statTimerB = 0L;
                    LevelScene.statTimerC = 0L;
                    LevelScene.loadStartMillis = 0L;
                    if (LevelScene.player != null) {
                        LevelScene.player = null;
                    }
                    MapObject.maxLeftBound = 0;
                    MapObject.inflateX = 0;
                    MapObject.inflateY = 0;
                    MapObject.sizeThreshold = 0;
                    MapObject.halfWidth = 0;
                    MapObject.halfHeight = 0;
                    MapObject.halfWidthSmall = 0;
                    MapObject.halfHeightSmall = 0;
                    MapObject.spawnCounter = 0;
                    MapObject.attackRangeSq = 0;
                    // extentLimit restarts at Integer.MAX_VALUE while the other MapObject fields
                    // go to zero.
                    MapObject.extentLimit = Integer.MAX_VALUE;

                    // Second call to initConstants; it writes the same five values as the call at
                    // the start of the block.
                    initConstants();

                    GameUnit.muzzleOffset = 0;
                    GameUnit.defaultHealth = 0;
                    GameUnit.maxDistance = 0;
                    GameUnit.offsetY = 0;
                    GameUnit.projectileSpeed = 0;
                    GameUnit.moveSpeed = 0;
                    GameUnit.startFrame = 0;
                    GameUnit.gaugeWidth = 0;
                    GameUnit.gaugeColor = 0;
                    GameUnit.stepHeight = 0;
                    GameUnit.marginX = 0;
                    GameUnit.labelOffset = 0;
                    GameUnit.approachDistance = 0;
                    GameUnit.detectRange = 0;
                    GameUnit.attackRange = 0;
                    // baseDamage, maxHealth and reloadTime restart at 5000; the other GameUnit
                    // fields restart at zero.
                    GameUnit.baseDamage = 5000;
                    GameUnit.maxHealth = 5000;
                    GameUnit.reloadTime = 5000;

                    NativeBridge.bufferA = null;
                    NativeBridge.bufferB = null;
                    // startX and rateH restart at -9999; the other NativeBridge fields in this
                    // group go to zero or null.
                    NativeBridge.startX = -9999;
                    NativeBridge.startY = 0;
                    NativeBridge.startZ = 0;
                    NativeBridge.rateA = 0;
                    NativeBridge.lastMillis = 0L;
                    NativeBridge.rateB = 0;
                    NativeBridge.rateC = 0;
                    NativeBridge.rateD = 0;
                    NativeBridge.rateE = 0;
                    NativeBridge.rateF = 0;
                    NativeBridge.rateG = 0;
                    NativeBridge.rateH = -9999;
                } catch (Exception ex) {
                    new StringBuffer("#--------Exception reset: ").append(ex);
                }
            }
            // The new bridge gets this instance and the ClassicControls instance for it. It is
            // kept in the static field so that pauseApp, destroyApp and later startApp calls reach
            // it.
            gameThread = new NativeBridge(this, ClassicControls.getInstance(this));
            // After destroyApp, startState is -1, so this branch runs for the bridge built just
            // above.
            if (NativeBridge.startState < 0) {
                // The screen size is fixed at 240 by 320 here, before the thread starts.
                NativeBridge.screenWidth = 240;
                NativeBridge.screenHeight = 320;
                // The seed is the current time in milliseconds. An existing Random is reseeded
                // instead of replaced, so any code holding that object sees the new seed.
                long seed = System.currentTimeMillis();
                if (NativeBridge.random == null) {
                    NativeBridge.random = new Random(seed);
                } else {
                    NativeBridge.random.setSeed(seed);
                }
                // Setting this to 0 before the thread starts means the check above fails until
                // destroyApp sets it negative again, so only one thread is started per bridge.
                NativeBridge.startState = 0;
                (new Thread(gameThread)).start();
            }
        }
        // Runs on every startApp, both after a new bridge and thread are created and when an
        // existing bridge is only being resumed.
        gameThread.resumeLoop();
    }

    /**
     * Does nothing when no bridge is held, as after destroyApp. Any exception from pauseLoop is
     * caught and dropped, so pausing never throws out of this method.
     */
    @Override
    protected final void pauseApp() {
        try {
            if (gameThread != null) {
                gameThread.pauseLoop();
            }
        } catch (Exception _ex) {
        }
    }

    /**
     * Calls nothing on the bridge itself; it only changes the static state that startApp checks,
     * so the next start builds a new bridge and thread.
     */
    @Override
    protected final void destroyApp() {
        // This is set even when no bridge exists, so the next startApp that builds one resets all
        // statics first.
        needsReset = true;
        // With no bridge held, only needsReset changes, and startState keeps its value.
        if (gameThread != null) {
            NativeBridge bridge = NativeBridge.activeBridge;
            // A negative start state lets the next resume start a new loop thread.
            NativeBridge.startState = -1;
            // With this field null, the next startApp builds a new bridge. Because startState is
            // now -1, it also starts a thread for that bridge.
            gameThread = null;
        }
    }
}
