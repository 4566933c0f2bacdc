package com.solsatra.android.GAND.GloftGC20.MCGwildwestguns;
import java.util.Vector;

/**
 * Static cinematic state. cinematicCount selects the running cinematic in the per-cinematic tables
 * and is -1 when none runs. For each cinematic and track, trackParams holds a row whose [0] is the
 * motion opcode and [4] the step where motion stops. animFrames holds the key frame steps,
 * animSteps the command offsets per key frame, and entityGrid the track's entity.
 */
public final class World extends GLLib implements GameConfig {
    static Unit playerEntity;
    static boolean levelFlagB;
    static int pendingCount;
    static int trackedSteps;
    static boolean trackingLocked;
    public static int mode;
    public static boolean autoTargeting;
    public static int cameraX;
    public static int cameraY;
    static int currentAnim = -1;
    static Unit entityHeadC;
    private static Unit entityHeadD;
    private static Unit entityHeadE;
    public static Vector pendingSounds;
    static int cash;
    static boolean selectionEnabled;
    static boolean useDevKeys;
    static boolean hasBonusFlag;
    static String currentLabel;
    static int activeIndex;
    static boolean needsRefresh;
    static boolean fireEnabled;
    static int sequenceStep;
    static short[] animMaxFrames;
    static short[][][] trackParams;
    static Entity[][] entityGrid;
    static short[][][] animFrames;
    static int[][][][] animSteps;
    static ScriptReader animReader;
    static int[] motionDx;
    static int[] motionDy;
    static boolean[] sequenceDone;
    static int[] dialogArgs;
    static boolean sequenceStarted;
    static int stage;
    public static int offsetX;
    public static int bobPhase;
    public static int bobStep;
    static int currentLevel;
    static GameScene engine;
    public static Zone[] fonts = new Zone[2];
    static int scrollState;
    static int menuActive;
    static int dialogFlag;
    static boolean endSequenceDone;
    static int endSequenceState;
    static boolean specialFlag;
    static int pendingFocusId;
    static int focusMode;
    static int focusDuration;
    static int lastSpawnTime;
    static int focusId;
    static int unlockD;
    static int unlockArg;
    static boolean cycleFlag;
    static int inputState;
    static int electricMeter;
    static Unit rightSprite;
    static int rightX;
    static int rightY;
    static boolean levelFlagC;
    static int savedGold;
    static int labelY;
    static int currentScreen;
    static int cinematicCount;
    static boolean endRequested;
    static Banner banner;
    static int blinkCounter;
    static int[][] pathPoints2;
    static int currentLane;
    static int pendingKey;
    static boolean pendingConfirmed;
    static int pendingResult;
    static int pendingItemId;
    static EnemyUnit trackedEnemy;
    static int comboLevel;
    static int[] comboHistory;
    static int scrollBase;
    static int scrollLimit;

    /**
     * Runs one step of the current cinematic. For each track it executes the commands of the key
     * frame at sequenceStep if there is one, and otherwise applies that track's pending motion. It
     * then advances the step and finishes the cinematic once it is over.
     */
    private static void runSequenceStep() {
        for (int track = 0; track < trackParams[cinematicCount].length; ++track) {
            short opCode = trackParams[cinematicCount][track][0];
            short[] keyFrames = animFrames[cinematicCount][track];
            int keyFrame = keyFrames.length - 1;
            int left = 0;
            int right = keyFrame;
            // binary search for the key frame on the current step, -1 if there is none
            while (true) {
                if (left <= right) {
                    short currentFrame = keyFrames[keyFrame];
                    // Each track's key frames must be sorted by ascending step. left and right
                    // move onto the probe itself, not past it, so the search ends when the
                    // midpoint stops changing. For frames {0,5,10} and step 7 the probe goes 2,
                    // then 1, stays at 1, and the result is -1.
                    if (currentFrame > sequenceStep) {
                        right = keyFrame;
                    } else {
                        if (currentFrame >= sequenceStep) break;
                        left = keyFrame;
                    }
                    int midIndex = (left + right) / 2;
                    if (keyFrame != midIndex) {
                        keyFrame = midIndex;
                        continue;
                    }
                }
                keyFrame = -1;
                break;
            }
            if (keyFrame >= 0) {
                new StringBuffer("Cinematic_RunKeyFrame: track = ").append(track).append(", keyFrame = ").append(keyFrame);
                int[] stepCommands = animSteps[cinematicCount][track][keyFrame];
                for (int i = 0; i < stepCommands.length; ++i) {
                    // Each entry in stepCommands is an offset into the reader's buffer, pointing
                    // at the command byte. The cursor is reset for every command, so each case
                    // must read its operands in their encoded order.
                    animReader.cursor = stepCommands[i];
                    int command = animReader.read();
                    new StringBuffer("Cinematic_ExecCommand: ").append((String)null);
                    switch (command) {
                        case 11: {
                            // Positions are kept in fixed point with 8 fractional bits, so an
                            // operand of 100 becomes 25600. Command 12 is the same move with both
                            // coordinates offset by 120, and it leaves mode unchanged.
                            cameraX = (animReader.readShort() << 8);
                            cameraY = (animReader.readShort() << 8);
                            mode = 3;
                            break;
                        }
                        case 12: {
                            // Subtraction binds tighter than shift, so this is (v - 120) << 8. An
                            // operand of 200 gives 80 << 8 = 20480.
                            cameraX = (animReader.readShort() - 120 << 8);
                            cameraY = (animReader.readShort() - 120 << 8);
                            break;
                        }
                        case 13: {
                            Entity anEntity = entityGrid[cinematicCount][animReader.read()];
                            if (anEntity instanceof Unit) {
                                setSelection((Unit)anEntity, false, 0);
                                setRenderMode(6);
                            }
                            animReader.skip(4);
                            break;
                        }
                        case 21: {
                            if (trackedEnemy != null && !trackingLocked && trackedEnemy == entityGrid[cinematicCount][track]) {
                                World.trackedSteps += 1;
                                entityGrid[cinematicCount][track].setPosition((animReader.readShort() << 8) + offsetX + trackedSteps * 0, (animReader.readShort() << 8) + bobPhase + trackedSteps * 0);
                                break;
                            }
                            // offsetX and bobPhase shift every entity positioned by the cinematic;
                            // finishSequence zeroes both.
                            entityGrid[cinematicCount][track].setPosition((animReader.readShort() << 8) + offsetX, (animReader.readShort() << 8) + bobPhase);
                            break;
                        }
                        case 22: {
                            Entity aniEntity = entityGrid[cinematicCount][track];
                            short animFrame = animReader.readShort();
                            if (aniEntity instanceof Actor) {
                                Actor actor = (Actor)aniEntity;
                                actor.applyFrame(animFrame, -1, false);
                                actor.onCreated();
                            }
                            break;
                        }
                        case 23: {
                            int flags = animReader.readInt();
                            if (entityGrid[cinematicCount][track] instanceof Unit) {
                                Unit anEntity = (Unit)entityGrid[cinematicCount][track];
                                // Operand bit 23 applies effect 8, bit 0 sets entity flag 1, and
                                // bit 4 sets flag 2. When bit 0 or bit 4 is set, the unit's
                                // occupant must be non-null, because its slotId is read to refresh
                                // the slot. Command 24 mirrors this and clears instead of setting.
                                if ((flags & 8388608) != 0) {
                                    applyEffect(anEntity, 8, true);
                                }
                                if ((flags & 1) != 0) {
                                    anEntity.setFlags(1);
                                    anEntity.refreshSlot(anEntity.occupant.slotId);
                                }
                                if ((flags & 16) != 0) {
                                    anEntity.setFlags(2);
                                    anEntity.refreshSlot(anEntity.occupant.slotId);
                                }
                            }
                            break;
                        }
                        case 24: {
                            int flags = animReader.readInt();
                            if (entityGrid[cinematicCount][track] instanceof Unit) {
                                Unit anEntity = (Unit)entityGrid[cinematicCount][track];
                                if ((flags & 8388608) != 0) {
                                    applyEffect(anEntity, 8, false);
                                }
                                if ((flags & 1) != 0) {
                                    anEntity.clearFlags(1);
                                    anEntity.refreshSlot(anEntity.occupant.slotId);
                                }
                                if ((flags & 16) != 0) {
                                    anEntity.clearFlags(2);
                                    anEntity.refreshSlot(anEntity.occupant.slotId);
                                }
                            }
                            break;
                        }
                        case 31: {
                            animReader.skip(4);
                            break;
                        }
                        case 32: {
                            animReader.skip(2);
                            break;
                        }
                        case 102: {
                            short taskId = animReader.readShort();
                            menuActive = animReader.readShort();
                            dialogFlag = animReader.read();
                            // A dialogFlag of 0 is stored as menuActive -1.
                            if (dialogFlag == 0) {
                                menuActive = -1;
                            }
                            setGameState(1, taskId, 0);
                            new StringBuffer("[PAUSE_DIALOG] ").append(taskId);
                            // playTrack calls are skipped while sequenceStarted is set.
                            if (sequenceStarted) break;
                            if (currentAnim >= 7 && currentAnim <= 10) {
                                playTrack(currentAnim, false);
                                break;
                            }
                            if (animFrames[cinematicCount][0].length <= 1) break;
                            // tickCount % 2 + 7 picks 7 or 8 by tick parity, so tick 13 gives 8,
                            // for a non-negative tick count. This runs only when currentAnim is
                            // outside 7..10 and track 0 of the cinematic has more than one key
                            // frame.
                            playTrack(GLLib.tickCount % 2 + 7, false);
                            break;
                        }
                        case 111: {
                            short index = animReader.readShort();
                            int value = animReader.read();
                            Entity anEntity = getEntryByIndex(index);
                            if (anEntity instanceof EnemyUnit && anEntity.type == 9) {
                                anEntity.attributes[11] = (short)value;
                            }
                            break;
                        }
                        case 109: {
                            String message = getString(animReader.readShort());
                            setImageMode(1, 1);
                            currentLabel = message;
                            activeIndex = 1;
                            World.fonts[activeIndex].setText(message);
                            // The label starts 240 below Zone.baseY. fonts has two entries and
                            // index 1 is used here.
                            labelY = Zone.baseY + 240;
                            scrollState = 12;
                            break;
                        }
                        case 112: {
                            short index = animReader.readShort();
                            int actionType = animReader.read();
                            int param1 = animReader.read();
                            int param2 = animReader.read();
                            Entity target = getEntryByIndex(index);
                            beginAction(target, actionType, param1, param2);
                            break;
                        }
                        case 105: {
                            int behavior = animReader.read();
                            short duration = animReader.readShort();
                            Mission.startTimer(behavior, duration);
                            break;
                        }
                        case 34: {
                            short param = animReader.readShort();
                            animReader.readShort();
                            touchEntry(param);
                            break;
                        }
                        case 35: {
                            short param = animReader.readShort();
                            animReader.readShort();
                            animReader.readShort();
                            touchEntry(param);
                            break;
                        }
                        case 36: {
                            short param = animReader.readShort();
                            animReader.readShort();
                            animReader.readShort();
                            animReader.readShort();
                            touchEntry(param);
                            break;
                        }
                        case 37: {
                            setOption(animReader.readShort(), 0);
                            break;
                        }
                        case 38: {
                            // Java evaluates arguments left to right, so the first short is the
                            // index and the second the value, as encoded. The reads inside the
                            // setPosition and scheduleMove calls rely on the same order.
                            setOption(animReader.readShort(), animReader.readShort());
                            break;
                        }
                        case 39: {
                            short index = animReader.readShort();
                            short value = animReader.readShort();
                            animReader.readShort();
                            setOption(index, value);
                            break;
                        }
                        case 41: {
                            animReader.skip(4);
                            break;
                        }
                        case 42: {
                            animReader.skip(2);
                            break;
                        }
                        case 43: {
                            animReader.skip(4);
                            break;
                        }
                        case 44: {
                            animReader.skip(4);
                            break;
                        }
                        case 104: {
                            short missionId = animReader.readShort();
                            animReader.read();
                            unlockItem(missionId);
                            break;
                        }
                        case 106: {
                            short speed = animReader.readShort();
                            int maxDist = animReader.read();
                            applyLayer(speed, 8, maxDist == 1);
                            break;
                        }
                        case 130: {
                            focusMode = animReader.read();
                            pendingFocusId = animReader.read();
                            focusDuration = animReader.readShort();
                            GameScene.paused = true;
                            break;
                        }
                        case 107: {
                            short speed = animReader.readShort();
                            int maxDist = animReader.read();
                            applyLayer(speed, 8192, maxDist == 1);
                            break;
                        }
                        case 108: {
                            // A new two-element array is made for each command. The first and
                            // third operands go to setGameState; the second and fourth are kept
                            // here.
                            dialogArgs = null;
                            dialogArgs = new int[2];
                            int type = animReader.readShort();
                            dialogArgs[0] = animReader.readShort();
                            int subtype = animReader.readShort();
                            dialogArgs[1] = animReader.readShort();
                            setGameState(8, type, subtype);
                            break;
                        }
                        case 110: {
                            short menuId = animReader.readShort();
                            showMenuScreen(menuId, true);
                            break;
                        }
                        case 120: {
                            int index = animReader.read();
                            animReader.readShort();
                            animReader.readShort();
                            triggerEvent(index);
                            break;
                        }
                        case 121: {
                            boolean success = animReader.read() == 1;
                            endSequenceDone = success;
                            endSequenceState = animReader.readShort();
                            // Operand 0 stays 0, 1 is stored as -1, and any other value is kept as
                            // read.
                            switch (endSequenceState) {
                                case 0: {
                                    endSequenceState = 0;
                                    break;
                                }
                                case 1: {
                                    endSequenceState = -1;
                                }
                            }
                            break;
                        }
                        case 101: {
                            int subtype = animReader.read();
                            int duration = animReader.readShort();
                            int state = animReader.readShort();
                            setGameState(subtype, duration, state);
                            break;
                        }
                        case 103: {
                            lastSpawnTime = animReader.readShort();
                            // The byte cast turns an operand of 255 into -1, the "no focus" value
                            // that finishSequence tests and command 151 sets.
                            focusId = (byte)animReader.read();
                            break;
                        }
                        case 135: {
                            pendingKey = animReader.readShort();
                            pendingItemId = animReader.readShort();
                            animReader.read();
                            pendingConfirmed = false;
                            break;
                        }
                        case 136: {
                            pendingResult = animReader.readShort();
                            animReader.readShort();
                            Mission mission = Mission.getTaskById(pendingItemId);
                            pendingKey = -1;
                            if (pendingConfirmed) {
                                // resetSequence runs before enterScreen, so the new screen starts
                                // with no cinematic active. A confirmed choice sends 1007 to the
                                // mission and a declined one sends 1009. A null mission only skips
                                // that command.
                                resetSequence();
                                if (pendingResult != 0) {
                                    enterScreen(pendingResult);
                                }
                                if (mission != null) {
                                    mission.sendCommand(1007);
                                }
                            } else {
                                resetSequence();
                                if (mission != null) {
                                    mission.sendCommand(1009);
                                }
                            }
                            // Only command 135 clears this flag, so a second 136 with no 135 in
                            // between takes the confirmed branch.
                            pendingConfirmed = true;
                            break;
                        }
                        case 137: {
                            animReader.read();
                            animReader.read();
                            releaseHeldSprites();
                            engine.sendCommand(1002);
                            break;
                        }
                        case 201: {
                            EnemyUnit.scheduleMove(entityGrid[cinematicCount][track], animReader.readShort(), animReader.read(), animReader.readShort());
                            break;
                        }
                        case 202: {
                            if (!(entityGrid[cinematicCount][track] instanceof Unit)) break;
                            ((Unit)entityGrid[cinematicCount][track]).setBehavior(animReader.readShort());
                            break;
                        }
                        case 200: {
                            Object aniEntity = entityGrid[cinematicCount][track];
                            int value = animReader.read();
                            if (aniEntity instanceof EnemyUnit) {
                                ((EnemyUnit)aniEntity).setMode(value, true);
                            }
                            break;
                        }
                        case 203: {
                            if (!(entityGrid[cinematicCount][track] instanceof Unit)) break;
                            ((Unit)entityGrid[cinematicCount][track]).setStance(animReader.read());
                            break;
                        }
                        case 204: {
                            Object aniEntity = entityGrid[cinematicCount][track];
                            short index = animReader.readShort();
                            if (aniEntity instanceof EnemyUnit) {
                                // The cast throws if the entry exists but is not a Unit. Only a
                                // type 5 unit is attached.
                                Unit anEntity = (Unit)getEntryByIndex(index);
                                if (anEntity != null && anEntity.type == 5) {
                                    ((EnemyUnit)aniEntity).attachUnit(anEntity);
                                }
                            }
                            break;
                        }
                        case 205: {
                            Object aniEntity = entityGrid[cinematicCount][track];
                            short value = animReader.readShort();
                            if (aniEntity instanceof Unit) {
                                ((Unit)aniEntity).rankValue = value;
                            }
                            break;
                        }
                        case 206: {
                            byte index = (byte)animReader.read();
                            Object aniEntity = entityGrid[cinematicCount][track];
                            if (aniEntity instanceof EnemyUnit) {
                                ((EnemyUnit)aniEntity).setGroup(index);
                            }
                            break;
                        }
                        case 207: {
                            Entity aniEntity = entityGrid[cinematicCount][track];
                            short missionId = animReader.readShort();
                            if (aniEntity instanceof Unit) {
                                Mission mission = Mission.getTaskById(missionId);
                                if (Mission.isActive(mission)) {
                                    mission.addToTaskList(pendingSounds, aniEntity);
                                }
                            }
                            break;
                        }
                        case 208: {
                            setEnabled(entityGrid[cinematicCount][track], animReader.read());
                            break;
                        }
                        case 210: {
                            short index = animReader.readShort();
                            animReader.read();
                            trackingLocked = true;
                            getEntryByIndex(index);
                            // The cast throws if the track's entity is not an EnemyUnit. A null
                            // entry leaves trackedEnemy unchanged, although trackingLocked is
                            // already set.
                            EnemyUnit enemy = (EnemyUnit)entityGrid[cinematicCount][track];
                            if (enemy == null) break;
                            trackedEnemy = enemy;
                            break;
                        }
                        case 209: {
                            int index = animReader.read();
                            if (index >= 0) {
                                // Java uses only the low 5 bits of an int shift count, so an index
                                // of 33 gives 1 << 1 = 2, the same as index 1.
                                applyEffect(entityGrid[cinematicCount][track], 1 << index, animReader.read() == 1);
                            }
                            break;
                        }
                        case 211: {
                            Entity aniEntity = entityGrid[cinematicCount][track];
                            short value = animReader.readShort();
                            if (aniEntity instanceof Unit && aniEntity.type == 5) {
                                ((Unit)aniEntity).attributes[11] = value;
                            }
                            break;
                        }
                        case 212: {
                            rightSprite = (Unit)entityGrid[cinematicCount][track];
                            rightX = animReader.readShort();
                            rightY = animReader.readShort();
                            break;
                        }
                        case 213: {
                            Entity anEntity = entityGrid[cinematicCount][track];
                            switch (animReader.read()) {
                                case -1: {
                                    Actor.stopFade(anEntity.group);
                                    anEntity.clearFlags(134217728);
                                    break;
                                }
                                case 0: {
                                    Actor.stopFade(anEntity.group);
                                    anEntity.setFlags(134217728);
                                    break;
                                }
                                case 1: {
                                    Actor.startFade(anEntity.group, 1);
                                    break;
                                }
                                case 2: {
                                    Actor.startFade(anEntity.group, 2);
                                }
                            }
                            break;
                        }
                        case 214: {
                            Object aniEntity = entityGrid[cinematicCount][track];
                            short targetIdx = animReader.readShort();
                            int action = animReader.read();
                            if (aniEntity instanceof EnemyUnit) {
                                EnemyUnit enemy = (EnemyUnit)aniEntity;
                                Object target = getEntryByIndex(targetIdx);
                                if (target instanceof EnemyUnit) {
                                    EnemyUnit squadEnemy = (EnemyUnit)target;
                                    // Action 1 releases any previous partner with link state 0
                                    // before linking the new one with state 1050 and mode 1. Any
                                    // other action unlinks both sides and sets mode 2. Nothing
                                    // happens unless both ends are EnemyUnits.
                                    if (action == 1) {
                                        if (enemy.linkedUnit != null) {
                                            enemy.linkedUnit.setLinkState(0);
                                        }
                                        enemy.linkedUnit = squadEnemy;
                                        enemy.linkedUnit.setLinkState(1050);
                                        enemy.setLinkMode(1);
                                        break;
                                    }
                                    enemy.setLinkState(0);
                                    if (enemy.linkedUnit != null) {
                                        enemy.linkedUnit.setLinkState(0);
                                    }
                                    enemy.linkedUnit = null;
                                    enemy.setLinkMode(2);
                                }
                            }
                            break;
                        }
                        case 215: {
                            Entity aniEntity = entityGrid[cinematicCount][track];
                            if (aniEntity instanceof EnemyUnit) {
                                ((EnemyUnit)aniEntity).refresh();
                            }
                            break;
                        }
                        case 216: {
                            GameScene.wasHit = animReader.read() == 1;
                            break;
                        }
                        case 217: {
                            Mission.busy = animReader.read() != 0;
                            break;
                        }
                        case 218: {
                            Entity aniEntity = entityGrid[cinematicCount][track];
                            if (aniEntity instanceof Unit) {
                                ((Unit)aniEntity).resetPose();
                                break;
                            }
                            break;
                        }
                        case 125: {
                            int param1 = animReader.read();
                            if (sequenceStarted) break;
                            // Values below 15 go to playTrack, and 15 and above go to channel 1.
                            // The second operand is read only when sequenceStarted is clear.
                            if (param1 < 15) {
                                playTrack(param1, animReader.read() == 1);
                                break;
                            }
                            playTrackOnChannel(1, param1, animReader.read() == 1);
                            break;
                        }
                        case 150: {
                            boolean reset = animReader.read() == 1;
                            // Operand 1 stashes the current gold and zeroes it; any other operand
                            // adds the stash back. With 40 stashed and 10 earned in the meantime,
                            // gold becomes 50. A second stash before a restore overwrites
                            // savedGold with the zeroed gold.
                            if (reset) {
                                savedGold = GameScene.gold;
                                GameScene.gold = 0;
                                break;
                            }
                            GameScene.gold += savedGold;
                            savedGold = 0;
                            cash = GameScene.gold;
                            updateGoldDisplay();
                            break;
                        }
                        case 139: {
                            short tutorialId = animReader.readShort();
                            setPendingAction(tutorialId, animReader.buffer[animReader.cursor++]);
                            break;
                        }
                        case 129: {
                            animReader.readShort();
                            break;
                        }
                        case 126: {
                            World.hasBonusFlag = true;
                            break;
                        }
                        case 142: {
                            useDevKeys = animReader.read() == 1;
                            break;
                        }
                        case 149: {
                            bobStep = animReader.read();
                            break;
                        }
                        case 140: {
                            if (!sequenceStarted) {
                                playTrack(4, false);
                            }
                            setGameState(18, animReader.readShort(), 0);
                            // Item 2 is topped up to 15 only if the engine already holds it. A
                            // count of 9 gets 6 added; a count of 15 or more is left alone.
                            if (engine.hasItem(2) && engine.getItemCount(2) < 15) {
                                engine.addItem(2, 15 - engine.getItemCount(2));
                            }
                            if (animReader.read() == 1) {
                                inputState += 1;
                            }
                            electricMeter = animReader.read();
                            break;
                        }
                        case 131: {
                            changeSceneState(0);
                            break;
                        }
                        case 141: {
                            int colorId = animReader.read();
                            setCurrentMode(colorId);
                            break;
                        }
                        case 132: {
                            int stageId = animReader.read();
                            setGameState(14, stageId, 0);
                            playTrack(3, false);
                            break;
                        }
                        case 133: {
                            blinkCounter = animReader.readShort();
                            break;
                        }
                        case 152: {
                            World.specialFlag = animReader.read() == 1;
                            break;
                        }
                        case 153: {
                            autoTargeting = animReader.read() == 1;
                            break;
                        }
                        case 147: {
                            scrollBase = animReader.readShort();
                            scrollLimit = animReader.readShort();
                            break;
                        }
                        case 148: {
                            World.selectionEnabled = animReader.read() == 1;
                            break;
                        }
                        case 154: {
                            // The operand adds to inputState rather than replacing it.
                            inputState = animReader.read() + inputState;
                            break;
                        }
                        case 128: {
                            // Same byte cast as command 103: an operand of 255 becomes -1, which
                            // finishSequence reads as no pending unlock, so no transition starts.
                            unlockD = (byte)animReader.read();
                            unlockArg = animReader.readShort();
                            setPendingAction(0, 0);
                            break;
                        }
                        case 127: {
                            // Each run flips the value, so an even number of these commands leaves
                            // it unchanged. Commands 145 and 138 toggle the same way.
                            GameScene.paused = !GameScene.paused;
                            break;
                        }
                        case 134: {
                            currentLane = animReader.read();
                            // currentLane must be a valid index into pathPoints2. Column 1 of the
                            // lane is left untouched, and pendingCount mirrors column 0.
                            pathPoints2[currentLane][0] = animReader.readShort();
                            pathPoints2[currentLane][2] = animReader.readShort();
                            pathPoints2[currentLane][3] = currentLevel;
                            pendingCount = pathPoints2[currentLane][0];
                            break;
                        }
                        case 145: {
                            World.levelFlagB = !World.levelFlagB;
                            break;
                        }
                        case 138: {
                            World.cycleFlag = !World.cycleFlag;
                            break;
                        }
                        case 122: {
                            boolean success = animReader.read() == 1;
                            GameScene.loaded = success;
                            if (!success) break;
                            // A successful load also sets a delay of 90.
                            GameScene.loadDelay = 90;
                            break;
                        }
                        case 123: {
                            short entityIdx = animReader.readShort();
                            // The cast throws if the entry is not an EnemyUnit. A null entry skips
                            // the cooldown reset, but setGameState still runs.
                            EnemyUnit enemy = (EnemyUnit)getEntryByIndex(entityIdx);
                            if (enemy != null) {
                                enemy.cooldown = 0;
                            }
                            // This local shadows the static field mode. The value only goes to
                            // setGameState, and World.mode stays as it was.
                            int mode = animReader.readShort();
                            setGameState(10, entityIdx, mode);
                            break;
                        }
                        case 144: {
                            comboLevel = animReader.read();
                            if (comboLevel == 0) {
                                EnemyUnit.comboIndex = 0;
                                break;
                            }
                            // comboHistory is read at comboLevel - 1, so comboLevel must not
                            // exceed comboHistory.length. A level of 3 with comboHistory[2] = 5
                            // gives comboIndex 4.
                            EnemyUnit.comboIndex = comboHistory[comboLevel - 1] - 1;
                            break;
                        }
                        case 151: {
                            // With focusId and unlockD at -1, finishSequence on screen 19 releases
                            // the focus target and clears unlockArg instead of starting a
                            // transition.
                            endRequested = true;
                            lastSpawnTime = -1;
                            focusId = -1;
                            unlockD = -1;
                            unlockArg = -1;
                            applySettings(true);
                            setState(12);
                            break;
                        }
                        case 146: {
                            World.levelFlagC = animReader.read() == 1;
                            break;
                        }
                        case 143: {
                            showMenuScreen(animReader.readShort(), false);
                        }
                    }
                }
                // After a key frame's commands run, calcMotionStep sets up the per-step motion for
                // a track whose sequenceDone entry is set. The branch below then applies that
                // motion on each step that has no key frame.
                if (sequenceDone[track]) {
                    calcMotionStep(track, opCode, keyFrame);
                }
            } else if (sequenceDone[track] && sequenceStep < trackParams[cinematicCount][track][4]) {
                switch (opCode) {
                    case 1: {
                        cameraX += motionDx[track];
                        cameraY += motionDy[track];
                        break;
                    }
                    case 2: {
                        Entity aniEntity = entityGrid[cinematicCount][track];
                        aniEntity.setPosition(aniEntity.posX + motionDx[track], aniEntity.posY + motionDy[track]);
                        // The motion is passed on to the occupant only for an Actor with flag 64
                        // that has an occupant.
                        if (!(aniEntity instanceof Actor) || !aniEntity.hasFlags(64)) break;
                        Actor actor = (Actor)aniEntity;
                        if (actor.occupant == null) break;
                        actor.occupant.setMotion(1);
                        break;
                    }
                }
            }
            // A command can end the cinematic partway through this loop: command 136 calls
            // resetSequence, which runs finishSequence and sets cinematicCount to -1. Returning
            // here stops the next track from indexing the tables with -1, and it also skips the
            // step increment below.
            if (cinematicCount != -1) continue;
            return;
        }
        // The step advances once, after all tracks have run, so every track sees the same step
        // value.
        ++sequenceStep;
        if (isSequenceOver()) {
            finishSequence();
        }
    }

    private static void finishSequence() {
        // This loop indexes the tables with cinematicCount, so it must run before cinematicCount
        // is set to -1 below. Opcode 2 tracks get command 13. Opcode 1 tracks hand the selection
        // back to engine with render mode 5, where command 13 had set mode 6.
        for (int i = 0; i < trackParams[cinematicCount].length; ++i) {
            switch (trackParams[cinematicCount][i][0]) {
                case 2: {
                    entityGrid[cinematicCount][i].sendCommand(13);
                    break;
                }
                case 1: {
                    setSelection(engine, false, 0);
                    setRenderMode(5);
                }
            }
        }
        cinematicCount = -1;
        // Event 2 fires once, and the flag is cleared so a later sequence does not fire it again
        // unless it is re-armed.
        if (fireEnabled) {
            triggerEvent(2);
            fireEnabled = false;
        }
        if (needsRefresh) {
            needsRefresh = false;
            refreshUnits(false);
        }
        // This pairs with command 130: a focus id above 0 clears the banner and lifts the pause.
        if (pendingFocusId > 0) {
            banner = null;
            GameScene.paused = false;
            pendingFocusId = 0;
        }
        // Offsets and enemy tracking belong to one cinematic and are cleared here, so the next one
        // starts from zero.
        offsetX = bobPhase = 0;
        trackingLocked = false;
        trackedEnemy = null;
        trackedSteps = 0;
        // Focus and unlock handling applies only on screen 19. If an unlock is pending, the
        // transition starts and unlockD is cleared while unlockArg stays set. Otherwise the focus
        // target is released and unlockArg is cleared.
        if (currentScreen != 19) {
            return;
        }
        if (focusId != -1 || unlockD != -1) {
            applySettings(true);
        }
        if (unlockD == -1) {
            releaseFocusTarget();
        }
        if (unlockD != -1) {
            beginTransition(19, unlockD);
            unlockD = -1;
        } else {
            unlockArg = -1;
        }
    }

    public static boolean isSequenceOver() {
        // The comparison is strict, so the step equal to animMaxFrames still runs. This also
        // reports over when no cinematic is active.
        if (cinematicCount < 0 || sequenceStep > animMaxFrames[cinematicCount]) {
            return true;
        }
        return false;
    }

    private static boolean lockEngine() {
        // While stage is one of these values, runUntilDone stops after the current step. Both
        // runUntilDone and resetSequence then skip the return to game state 0 and the control and
        // HUD restore.
        if (stage == 8 || stage == 14 || stage == 21 || stage == 17) {
            return true;
        }
        return false;
    }

    /**
     * Runs all remaining steps at once. If a step enters a locking stage, it stops early, leaving
     * sequenceStarted set and the controls not restored.
     */
    public static void runUntilDone() {
        while (!World.isSequenceOver()) {
            World.runSequenceStep();
            if (!World.lockEngine()) continue;
            return;
        }
        sequenceStarted = false;
        EnemyUnit.resetAll();
        if (World.lockEngine()) {
            return;
        }
        setGameState(0, 0, 0);
        scrollState = -1;
        restoreControls();
        restoreHud();
    }

    /**
     * Ends the cinematic at once. Unlike runUntilDone, it leaves sequenceStarted as it is.
     */
    private static void resetSequence() {
        finishSequence();
        EnemyUnit.resetAll();
        if (World.lockEngine()) {
            return;
        }
        setGameState(0, 0, 0);
        scrollState = -1;
        restoreControls();
        restoreHud();
    }

    public static Unit getHeadD() {
        return (Unit)cloneEntity(entityHeadD);
    }

    public static Unit getHeadE() {
        return (Unit)cloneEntity(entityHeadE);
    }

    public static Unit getPlayer() {
        return (Unit)cloneEntity(playerEntity);
    }

    public static Unit getHeadC() {
        return (Unit)cloneEntity(entityHeadC);
    }
}
