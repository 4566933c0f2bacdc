/*
 * Connects the Display2 lifecycle hooks to one GameWorld engine kept in a static field. startApp
 * builds the engine when none exists. If a destroy came first, it puts back the static fields of
 * Actor, ScriptTrack, SpeechBubble, GameWorld, Config2, CombatAi and StageController before
 * building. It then sets up the GameCanvas screen size, key buffers and random seed while the
 * canvas run state is negative, and finally resumes the engine. pauseApp only suspends GameCanvas.
 * destroyApp shuts GameWorld down, raises resetRequested and drops the engine, so the next
 * startApp rebuilds everything from the reset values.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmorderncombat2;

import app.obrora.display.Display2;
import app.obrora.BitmapWrapper;
import app.obrora.ClassicControls;

/**
 * Holds no per-instance game state of its own. Everything it touches lives in static fields here
 * or in the game classes, so state outlives the object unless destroyApp and the next startApp
 * reset it.
 */
public class GloftSAN2 extends Display2
{
    /**
     * Set to true only by destroyApp and cleared by startApp just before the reset block runs, so
     * each destroy triggers at most one reset.
     */
    private static boolean resetRequested = false;
    /**
     * Overwritten by every construction, so with more than one instance it refers to the most
     * recently created one.
     */
    public static GloftSAN2 instance;
    public static boolean active;
    /**
     * Non-null from the first startApp until destroyApp clears it. Its null state is the sole test
     * startApp uses to choose between rebuilding and only resuming.
     */
    private static GameWorld engine;

    /**
     * Publishes the new object through the static instance field before any lifecycle hook runs.
     */
    public GloftSAN2()
    {
        instance = this;
    }

    /**
     * Every call ends in engine.resume(). The reset block and the GameCanvas setup only run when
     * the engine has to be rebuilt, and the statics are reset before the GameWorld constructor
     * runs, so the constructor sees the initial values.
     */
    @Override
    protected void startApp()
    {
        // Null on the very first resume and after destroyApp. In both cases a new engine is built,
        // and any other resume only calls resume() on the existing one.
        if (engine == null)
        {
            // After a destroy, static game state is put back to its initial values before a new engine is built
            if (resetRequested)
            {
                resetRequested = false;
                // The whole reset sits in one try block. Assignments that already ran stay in
                // effect if a later one throws.
                try
                {
                    // A fresh 1000-slot queue replaces the old one. Any other holder of the
                    // previous array keeps its old contents, since only the field is reassigned.
                    Actor.actorQueue = new PointNode[1000];
                    Actor.actorCount = 0;
                    Actor.activeCount = 0;
                    Actor.activeUnits = new short[200];
                    Actor.lastCommand = 0;
                    Actor.lastAction = -1;
                    // Checking for null first does not change the result: the field ends up null
                    // either way. The same pattern repeats for the sprite and cache fields below.
                    if (Actor.pathPoints != null)
                    {
                        Actor.pathPoints = null;
                    }
                    Actor.phase = 0;
                    if (Actor.pathX != null)
                    {
                        Actor.pathX = null;
                    }
                    Actor.elapsedTime = 0;
                    Actor.critical = false;
                    // Unlike the surrounding counters, chargeTimer restarts at 15, not 0.
                    Actor.chargeTimer = 15;
                    ScriptTrack.cameraFollowActor = false;
                    ScriptTrack.cameraFollowOther = false;
                    SpeechBubble.arrowSprite = null;
                    SpeechBubble.markerSprite = null;
                    SpeechBubble.pointerSprite = null;
                    // The bubble layout values are put back to 220 and 37, not cleared to zero.
                    SpeechBubble.bubbleWidth = 220;
                    SpeechBubble.screenOffsetY = 37;
                    // Not every flag returns to false. This one, plus wasPlaying, musicEnabled,
                    // hintsEnabled, firstRun and Config2.alive/visible, are reset to true.
                    GameWorld.ready = true;
                    if (GameWorld.titleSprite != null)
                    {
                        GameWorld.titleSprite = null;
                    }
                    if (GameWorld.backgroundSprite != null)
                    {
                        GameWorld.backgroundSprite = null;
                    }
                    if (GameWorld.logoSprite != null)
                    {
                        GameWorld.logoSprite = null;
                    }
                    GameWorld.waitingInput = false;
                    GameWorld.sceneLoaded = false;
                    if (GameWorld.menuSprite != null)
                    {
                        GameWorld.menuSprite = null;
                    }
                    if (GameWorld.fontSprite != null)
                    {
                        GameWorld.fontSprite = null;
                    }
                    if (GameWorld.smallFontSprite != null)
                    {
                        GameWorld.smallFontSprite = null;
                    }
                    if (GameWorld.buttonSprite != null)
                    {
                        GameWorld.buttonSprite = null;
                    }
                    if (GameWorld.cursorSprite != null)
                    {
                        GameWorld.cursorSprite = null;
                    }
                    if (GameWorld.frameSprite != null)
                    {
                        GameWorld.frameSprite = null;
                    }
                    if (GameWorld.loadingSprite != null)
                    {
                        GameWorld.loadingSprite = null;
                    }
                    GameWorld.gameMode = 0;
                    // Counters and modes go back to 0 and flags to false, except where a field is
                    // set to a value of its own, such as stepCount and idleFrames below.
                    GameWorld.tickCount = 0;
                    GameWorld.lastKey = 0;
                    GameWorld.inputLocked = false;
                    GameWorld.finishedStage = false;
                    GameWorld.inputMode = 0;
                    GameWorld.stepResult = 0;
                    GameWorld.topHint = 0;
                    GameWorld.busy = false;
                    GameWorld.bottomHint = 0;
                    GameWorld.actionTimer = 0;
                    GameWorld.saveSlot = 0;
                    GameWorld.stepSub = 0;
                    GameWorld.suspended = false;
                    GameWorld.pendingReturn = false;
                    // stepCount and idleFrames start at -1, not 0. Code reading them after a
                    // restart sees the same values as on a first launch only because of these
                    // lines.
                    GameWorld.stepCount = -1;
                    GameWorld.idleFrames = -1;
                    GameWorld.pendingConfirm = false;
                    GameWorld.requestTotal = 0;
                    GameWorld.currentWorld = 0;
                    GameWorld.cursorIndex = 0;
                    GameWorld.hasHeader = false;
                    GameWorld.pendingCard = false;
                    GameWorld.pageOffset = 0;
                    GameWorld.cursorX = 0;
                    if (GameWorld.saveName != null)
                    {
                        GameWorld.saveName = null;
                    }
                    GameWorld.cursorY = 0;
                    GameWorld.hasSave = false;
                    GameWorld.spawnDelta = 0;
                    // wasPlaying is one of the flags returned to true, while the nearby
                    // soundEnabled and resumeFlag are returned to false.
                    GameWorld.wasPlaying = true;
                    GameWorld.resourceState = null;
                    GameWorld.soundEnabled = false;
                    GameWorld.resumeFlag = false;
                    GameWorld.visibleCount = 0;
                    GameWorld.menuIndex = 0;
                    GameWorld.selectedIndex = 0;
                    // Rebuilt as a new 12-entry array, so any changes made to the previous array
                    // during play are not carried over.
                    GameWorld.rankColors = new int[]
                    {
                        0, 3394611, 3342336, 16711680, 16750848, 16776960, 10027263, 16711884, 255, 255, 255, 255
                    };
                    GameWorld.selected = 0;
                    GameWorld.hudHidden = false;
                    GameWorld.menuLocked = false;
                    // difficulty restarts at 2, not 0, and maxTime below restarts at 240.
                    GameWorld.difficulty = 2;
                    GameWorld.lastTime = 0;
                    GameWorld.frameCounter = 0;
                    GameWorld.cmdState = 0;
                    GameWorld.lastCommand = 0;
                    GameWorld.maxTime = 240;
                    GameWorld.elapsedFrames = 0;
                    GameWorld.startMode = 1;
                    // Two rows of two ints. For example, softkeyMap[1][0] is 5 and
                    // softkeyMap[0][1] is 2.
                    GameWorld.softkeyMap = new int[][]
                    {
                        {
                            4, 2
                        },
                        {
                            5, 3
                        }
                    };
                    GameWorld.tickCarry = 0;
                    GameWorld.cursorStep = 0;
                    GameWorld.timeScale = 1;
                    if (GameWorld.currentDialog != null)
                    {
                        GameWorld.currentDialog = null;
                    }
                    if (GameWorld.graphics != null)
                    {
                        GameWorld.graphics = null;
                    }
                    GameWorld.bonusLevel = 0;
                    // Identity order for all 12 entries except positions 2 and 3, which are
                    // swapped. menuOrder[2] is 3 and menuOrder[3] is 2.
                    GameWorld.menuOrder = new int[]
                    {
                        0, 1, 3, 2, 4, 5, 6, 7, 8, 9, 10, 11
                    };
                    // Twelve entries with only index 0 true, so after a restart only the first
                    // entry counts as unlocked.
                    GameWorld.unlockedLevels = new boolean[]
                    {
                        true, false, false, false, false, false, false, false, false, false, false, false
                    };
                    GameWorld.lastShot = 0;
                    GameWorld.debugOverlay = false;
                    BitmapWrapper[] backBuffers = GameWorld.backBuffers;
                    if (GameWorld.spriteList != null)
                    {
                        GameWorld.spriteList = null;
                    }
                    if (GameWorld.iconSprite != null)
                    {
                        GameWorld.iconSprite = null;
                    }
                    if (GameWorld.coinSprite != null)
                    {
                        GameWorld.coinSprite = null;
                    }
                    if (GameWorld.bulletSprite != null)
                    {
                        GameWorld.bulletSprite = null;
                    }
                    if (GameWorld.tileSprite != null)
                    {
                        GameWorld.tileSprite = null;
                    }
                    if (GameWorld.hudSprite2 != null)
                    {
                        GameWorld.hudSprite2 = null;
                    }
                    if (GameWorld.saveLabel != null)
                    {
                        GameWorld.saveLabel = null;
                    }
                    GameWorld.entryCount = 0;
                    GameWorld.frameStamp = 0L;
                    if (GameWorld.componentFlags != null)
                    {
                        GameWorld.componentFlags = null;
                    }
                    GameWorld.hintShown = false;
                    GameWorld.baseLevel = 0;
                    GameWorld.currentLevel = 0;
                    GameWorld.menuState3 = 0;
                    GameWorld.tutorialShown = false;
                    if (GameWorld.levelFiles != null)
                    {
                        GameWorld.levelFiles = null;
                    }
                    if (GameWorld.levelIcons != null)
                    {
                        GameWorld.levelIcons = null;
                    }
                    GameWorld.musicEnabled = true;
                    GameWorld.bgIndex = 0;
                    GameWorld.bgOffset = 0;
                    GameWorld.scrollStep = 0;
                    GameWorld.scrollX = 0;
                    // cameraLocks, viewRect and counters each become fresh 4-element arrays of
                    // zeros.
                    GameWorld.cameraLocks = new int[4];
                    GameWorld.viewRect = new int[4];
                    GameWorld.counters = new int[4];
                    GameWorld.scrollY = 11;
                    GameWorld.bossSprite = null;
                    // lives restarts at 10 while combo and the timers restart at 0.
                    GameWorld.lives = 10;
                    GameWorld.combo = 0;
                    GameWorld.comboTimer = 0;
                    GameWorld.shakeX = 0;
                    GameWorld.phase = 0;
                    GameWorld.shakeY = 0;
                    GameWorld.flashTimer = 0;
                    GameWorld.scoreDelta = 0;
                    GameWorld.lastScore = 0;
                    // A new empty array of 30 slots. Actors referenced by the previous array
                    // become reachable only through any other references still held.
                    GameWorld.pickups = new Actor[30];
                    GameWorld.progressBase = 0;
                    GameWorld.effectCount = 0;
                    GameWorld.effectIndex = 0;
                    // Capacities: 30 kind-2 units, 1500 units, 200 drawn and 450 updated actors.
                    // Writing past these lengths throws ArrayIndexOutOfBoundsException.
                    GameWorld.activeUnits = new Actor[1500];
                    GameWorld.projectileCount = 0;
                    GameWorld.activeCount = 0;
                    // effectPool and actors get fresh arrays of 200 and 450 null slots, and their
                    // counters are zeroed alongside.
                    GameWorld.effectPool = new Actor[200];
                    GameWorld.trailCount = 0;
                    GameWorld.actors = new Actor[450];
                    GameWorld.particlesActive = false;
                    GameWorld.pendingCardRef = null;
                    // lastSlotIndex and lastCardIndex use -1 for no selection, paired with
                    // slotSelected and cardSelected set to false.
                    GameWorld.lastSlotIndex = -1;
                    GameWorld.lastCardIndex = -1;
                    GameWorld.slotSelected = false;
                    GameWorld.cardSelected = false;
                    GameWorld.hitCount = 0;
                    GameWorld.missCount = 0;
                    GameWorld.shotCount = 0;
                    GameWorld.reloadTimer = 0;
                    GameWorld.spawnTimer = 0;
                    GameWorld.bossTimer = 0;
                    GameWorld.stunTimer = 0;
                    GameWorld.dropTimer = 0;
                    int[] flagsA = new int[]
                    {
                        2, 8, 128, 512
                    };
                    int[] flagsB = new int[]
                    {
                        262144, 2, 4, 8, 16, 32, 64, 128, 256, 512
                    };
                    String[] labels = new String[]
                    {
                        "Fast Move", "Show Rect", "Show Phy", "Show Ways", "Golden", "no used", "no used", "unlock level", "Level Complete", "Level Failed"
                    };
                    GameWorld.needRedraw = false;
                    GameWorld.spritePending = false;
                    GameWorld.spriteReady = false;
                    GameWorld.paused = false;
                    GameWorld.demoMode = false;
                    GameWorld.basePath = null;
                    GameWorld.wave = 0;
                    // prevMode, previousMode and worldOffset restart at -1, not 0.
                    GameWorld.prevMode = -1;
                    GameWorld.previousMode = -1;
                    GameWorld.worldOffset = -1;
                    GameWorld.cheatsEnabled = false;
                    GameWorld.languageIndex = 0;
                    GameWorld.menuState2 = 0;
                    GameWorld.cameraMode = 0;
                    // animFrame restarts at 100 and animSpeed at 50.
                    GameWorld.animFrame = 100;
                    GameWorld.animSpeed = 50;
                    GameWorld.hintsEnabled = true;
                    GameWorld.levelStarted = false;
                    // pageCount restarts at 1, not 0.
                    GameWorld.pageCount = 1;
                    if (GameWorld.scripts != null)
                    {
                        GameWorld.scripts = null;
                    }
                    if (GameWorld.probs != null)
                    {
                        GameWorld.probs = null;
                    }
                    if (GameWorld.effectList != null)
                    {
                        GameWorld.effectList = null;
                    }
                    GameWorld.currentChunk = 0;
                    GameWorld.chunkLoaded = false;
                    GameWorld.inventoryOpen = false;
                    GameWorld.scaledHeight = 0;
                    GameWorld.fieldPosition = 0;
                    GameWorld.fieldCount = 0;
                    GameWorld.fieldDirty = false;
                    GameWorld.scoreSaved = false;
                    GameWorld.fieldOffset = 0;
                    GameWorld.firstRun = true;
                    GameWorld.textBuf1 = null;
                    GameWorld.textBuf2 = null;
                    GameWorld.textBuf3 = null;
                    GameWorld.pendingData = null;
                    GameWorld.scrollOffsetA = 0;
                    GameWorld.scrollOffsetB = 0;
                    GameWorld.scrollPosition = 0;
                    GameWorld.scrollDirection = 0;
                    GameWorld.scrollBuffer = null;
                    if (GameWorld.subSprite1 != null)
                    {
                        GameWorld.subSprite1 = null;
                    }
                    if (GameWorld.subSprite2 != null)
                    {
                        GameWorld.subSprite2 = null;
                    }
                    GameWorld.selectedRow = 0;
                    GameWorld.selectedCol = 0;
                    if (GameWorld.rowSprite1 != null)
                    {
                        GameWorld.rowSprite1 = null;
                    }
                    if (GameWorld.rowSprite2 != null)
                    {
                        GameWorld.rowSprite2 = null;
                    }
                    if (GameWorld.cacheA != null)
                    {
                        GameWorld.cacheA = null;
                    }
                    if (GameWorld.cacheB != null)
                    {
                        GameWorld.cacheB = null;
                    }
                    if (GameWorld.cacheC != null)
                    {
                        GameWorld.cacheC = null;
                    }
                    if (GameWorld.cacheD != null)
                    {
                        GameWorld.cacheD = null;
                    }
                    if (GameWorld.cacheE != null)
                    {
                        GameWorld.cacheE = null;
                    }
                    if (GameWorld.cacheF != null)
                    {
                        GameWorld.cacheF = null;
                    }
                    if (GameWorld.iconSprite2 != null)
                    {
                        GameWorld.iconSprite2 = null;
                    }
                    if (GameWorld.charsetName != null)
                    {
                        GameWorld.charsetName = null;
                    }
                    GameWorld.bgAlpha = 0;
                    GameWorld.offsetX = 0;
                    GameWorld.prevIndex = -1;
                    GameWorld.offsetY = 0;
                    GameWorld.offsetZ = 0;
                    GameWorld.offsetW = 0;
                    // GameWorld.screenWidth restarts at 1 and GameWorld.screenHeight further down
                    // at 100. These are separate fields from the 240 by 320 written to GameCanvas
                    // after the engine is built.
                    GameWorld.screenWidth = 1;
                    GameWorld.overlayVisible = false;
                    if (GameWorld.lineBuffer != null)
                    {
                        GameWorld.lineBuffer = null;
                    }
                    GameWorld.palette = new int[4];
                    // Shape is 2 by 4 by 11. For example, difficultyTable[1][0][3] is 240 and
                    // difficultyTable[0][1][0] is 8. In the first slice the third row is all
                    // zeros, and in the second slice it is all twos.
                    GameWorld.difficultyTable = new int[][][]
                    {
                        {
                            {
                                330, 300, 330, 210, 330, 0, 330, 300, 210, 210, 330
                            },
                            {
                                8, 8, 8, 0, 8, 0, 8, 8, 0, 0, 8
                            },
                            {
                                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
                            },
                            {
                                3, 3, 3, 0, 3, 0, 3, 3, 0, 0, 3
                            }
                        }, {
                            {
                                420, 420, 420, 240, 420, 0, 420, 390, 240, 240, 420
                            },
                            {
                                6, 6, 6, 0, 6, 0, 6, 6, 0, 0, 6
                            },
                            {
                                2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2
                            },
                            {
                                1, 1, 1, 0, 1, 0, 1, 1, 0, 0, 1
                            }
                        }
                    };
                    if (GameWorld.gridSprite != null)
                    {
                        GameWorld.gridSprite = null;
                    }
                    GameWorld.screenHeight = 100;
                    GameWorld.zoom = 0;
                    GameWorld.zoomTarget = 0;
                    GameWorld.zooming = false;
                    if (GameWorld.worldSpriteId != null)
                    {
                        GameWorld.worldSpriteId = null;
                    }
                    GameWorld.mapVisible = false;
                    GameWorld.camX = 0;
                    GameWorld.camY = 0;
                    GameWorld.cameraLocked = false;
                    GameWorld.textureList = null;
                    // A fresh 1024-entry int buffer, so contents left from the previous session
                    // are discarded.
                    GameWorld.colorBuf = new int[1024];
                    GameWorld.defaultSteps = null;
                    GameWorld.mapX = 0;
                    GameWorld.mapY = 0;
                    GameWorld.tileData = null;
                    GameWorld.gridDepth = 0;
                    GameWorld.halfWidth = 0;
                    // gridSize restarts at 3 while the other grid fields restart at 0.
                    GameWorld.gridSize = 3;
                    GameWorld.rgbTriplet = new int[3];
                    GameWorld.dialogOpen = false;
                    if (GameWorld.dialogSprite != null)
                    {
                        GameWorld.dialogSprite = null;
                    }
                    GameWorld.loadStage = 0;
                    GameWorld.loadSub = 0;
                    GameWorld.readTotal = 0;
                    // Three entries, symmetric around zero: -30, 0 and 30.
                    GameWorld.aimOffsets = new int[]
                    {
                        -30, 0, 30
                    };
                    GameWorld.chunkIndex = 0xffffff;
                    GameWorld.readCount = 0;
                    if (GameWorld.spriteState != null)
                    {
                        GameWorld.spriteState = null;
                    }
                    // packIdsA gets a new 2-element array, while packIds is cleared to null.
                    GameWorld.packIdsA = new int[2];
                    GameWorld.sharedCount = 0;
                    GameWorld.popupOpen = false;
                    if (GameWorld.packIds != null)
                    {
                        GameWorld.packIds = null;
                    }
                    GameWorld.localeEnglish = null;
                    GameWorld.loadFailed = false;
                    // Config2, CombatAi and StageController statics are reset last. A throw
                    // anywhere above leaves all three with their values from before the destroy.
                    Config2.weaponSlots = new int[4];
                    // moveSpeed restarts at 8, and alive and visible go back to true.
                    Config2.moveSpeed = 8;
                    Config2.direction = 0;
                    if (Config2.targetList != null)
                    {
                        Config2.targetList = null;
                    }
                    Config2.score = 0;
                    Config2.kills = 0;
                    Config2.alive = true;
                    Config2.phase = 0;
                    Config2.firing = false;
                    Config2.weaponIndex = 0;
                    Config2.visible = true;
                    Config2.reloading = false;
                    Config2.currentTarget = null;
                    Config2.frameIndex = 0;
                    CombatAi.engaged = false;
                    if (CombatAi.targets != null)
                    {
                        CombatAi.targets = null;
                    }
                    if (CombatAi.waypoints != null)
                    {
                        CombatAi.waypoints = null;
                    }
                    if (CombatAi.patrolPath != null)
                    {
                        CombatAi.patrolPath = null;
                    }
                    // currentStage restarts at -1, while the stage arrays are rebuilt with 8 and
                    // 20 zeroed slots.
                    StageController.currentStage = -1;
                    StageController.stageFlags = new int[8];
                    StageController.objectives = new int[20];
                    StageController.objectiveCount = 0;
                    StageController.timer = 0;
                    StageController.progress = 0;
                    StageController.bonus = 0;
                }
                catch (Exception e)
                {
                    (new StringBuffer("---------------------")).append
                    (e);
                }

            }
            // Built once per rebuild, whether this is the first start or the first start after a
            // destroy. It receives this object and the ClassicControls instance obtained for it.
            engine = new GameWorld(this, ClassicControls.getInstance(this));
            // Runs only while runState is negative. It sets runState to 0 at the end, so a later
            // rebuild skips this block unless runState is made negative again first.
            if (GameCanvas.runState < 0)
            {
                // The canvas size is fixed at 240 by 320 here rather than measured.
                GameCanvas.screenWidth = 240;
                GameCanvas.screenHeight = 320;
                // Both key buffers are created together with keyCount entries, so the previous and
                // current key states start equal and all zero.
                GameCanvas.keysPrevious = new byte[GameCanvas.keyCount];
                GameCanvas.keyStates = new byte[GameCanvas.keyCount];
                // Seeding from the wall clock gives a different random sequence on each launch.
                GameCanvas.seedRandom(System.currentTimeMillis());
                GameCanvas.runState = 0;
                // The engine is registered as the ClassicControls callback only when
                // GameCanvas.display is already set. Otherwise no callback is registered here.
                if (GameCanvas.display != null)
                {
                    ClassicControls.setCallback(engine);
                }
            }
        }
        // Called on the rebuild path and on every plain resume alike. A freshly built engine is
        // resumed right away.
        engine.resume();
    }

    /**
     * Leaves the engine field set, so the next startApp only resumes instead of rebuilding.
     */
    @Override
    protected void pauseApp()
    {
        // Pause only suspends the canvas. The engine and all static state stay in memory for the
        // next startApp.
        GameCanvas.suspend();
    }

    /**
     * Safe to call whether or not startApp has run. The reset flag is raised in both cases.
     */
    @Override
    protected void destroyApp()
    {
        // Shutdown comes first, while the engine reference is still set. The flag below then makes
        // the next startApp reset statics before rebuilding.
        GameWorld.shutdown();
        // Raised before the null check, so even a destroy with no engine built makes the next
        // startApp run the full static reset.
        resetRequested = true;
        if (engine != null)
        {
            // The run state is reset only when an engine was actually built. Clearing engine then
            // makes the next startApp take the rebuild path.
            GameCanvas.resetRunState();
            // With engine null, the next startApp takes the rebuild path and constructs a new
            // GameWorld.
            engine = null;
        }
    }
}
