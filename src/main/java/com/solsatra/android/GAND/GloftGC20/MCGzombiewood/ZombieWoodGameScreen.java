package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

import java.lang.reflect.Array;

/**
 * Builds on AnimatedUnit, whose slots, subSprites, timers, host and position fields it uses
 * throughout. The carried units, coins, stage progress and tuning values are static, so every
 * instance shares them, while per-gun data and mode flags are instance fields.
 */
public final class ZombieWoodGameScreen extends AnimatedUnit {
    static int pressedKeys;
    static int heldKeys;
    static int brakeDistance;
    static int sightRange;
    static int gems;
    static int totalScore;
    static boolean hasBonus;
    static int viewRotation;
    static int healthBase;
    static int turnDeadzone;
    static int maxRecovery;
    /**
     * Highest streak reached so far. onKill raises it whenever streak passes it, and nothing in
     * this class lowers it again.
     */
    public static int maxCombo;
    /**
     * Counts every onKill call, including kills reported with killType -1 that grant no
     * experience.
     */
    public static int totalKills;
    /**
     * Running sum of the damage values applied in onAttachedTo. Damage that reaches onAction by
     * another path, such as the crash damage in onUpdate, is not added here.
     */
    public static int totalDamageTaken;
    /**
     * Current stage, from 0 to 19. addExperience stops raising it once stageIndex + 1 reaches 20.
     * Both onBoundsSet and a level-up set maxHitPoints to stageIndex * 10 + 100, so stage 3 gives
     * 130.
     */
    public static int stageIndex;
    /**
     * Radius reported as the fourth entry of getPosition, which the sphere overlap test in
     * onCollide reads for both actors.
     */
    public static int bodyRadius;
    public static int accelRate;
    /**
     * Speed magnitude from which a mounted collision hands this unit as attacker to the other
     * actor's unit. It is tested as speed >= threshold or speed < -threshold, so the reverse side
     * needs a speed strictly below minus the threshold.
     */
    public static int knockbackThreshold;
    /**
     * Height used for every projectile spawned on foot. For fired shots it is also added to their
     * z start value.
     */
    public static int laneOffset;
    /**
     * Distance under which an aim target of entityType 6 counts as close enough for the pickup
     * hint in handleFire and for the close action in state 0.
     */
    public static int attackRange;
    /**
     * Magnitude of every sideways nudge pushed on the second MoveController when a turn or a
     * collision is blocked.
     */
    public static int angleUnit;
    public static int turnRate;
    public static int turnLimit;
    /**
     * swayLimit and swayRate bound and pace the aim sway that weapon type 4 adds to its shots; see
     * updateSway.
     */
    public static int swayLimit;
    public static int swayRate;
    /**
     * Animation speed that getMovementSpeed returns while the slot 7 effect reports slowed. At all
     * other times GameEngine.defaultSpeed is used.
     */
    public static int alternateCredits;
    /**
     * Experience needed to leave each of the 20 stages. onHurt rebuilds it as (i + 2) * 80, giving
     * 160 for stage 0, 240 for stage 1 and 1680 for stage 19.
     */
    public static int[] stageThresholds;
    /**
     * Experience collected inside the current stage. addExperience carries the excess over a
     * threshold into the next stage instead of dropping it.
     */
    public static int stageProgress;
    public static boolean isPaused;
    public static int scoreBonus;
    /**
     * Acceleration applied while a forward or reverse drive key is held. A quarter of it is also
     * the minimum speed magnitude at which the steering keys turn.
     */
    public static int moveSpeed;
    /**
     * Top drive speed, used as the symmetric speed range set when boarding. A tenth of it scales
     * the turn build-up in stepTurn, and a quarter of it divides the impact speed into crash
     * damage in onUpdate.
     */
    public static int maxSpeed;
    /**
     * Speed a mounted unit is cut down to when attack types 7 or 16 hit it while it is going
     * faster.
     */
    public static int collisionSpeedCap;
    public static long lastTickTime;
    public static boolean soundOn;
    public static boolean vibrateOn;
    public static boolean tutorialShown;
    /**
     * Distance beyond the hitbox corners that the turn methods probe before a blocked turn may
     * nudge the unit sideways along a main heading.
     */
    public static int stepSize;
    /**
     * Speed from which running into a blocking tile while mounted deals damage through onAction.
     */
    public static int crashSpeed;
    /**
     * bobOffset shifts the slot 0 bar along x in update, and bobBase lifts it in z.
     */
    public static int bobOffset;
    public static int bobBase;
    /**
     * Totals of carried units, indexed by unit type, so every type passed in must be 0 to 5.
     * removeUnits keeps each total at zero or above and no higher than the count in its slot.
     */
    public static int[] unitCounts = new int[6];
    /**
     * Compact list of carried unit types. Row i holds {type, count} for i < slotCount, with no
     * gaps because removeUnits shifts later rows down. It has six rows, one per possible type.
     */
    public static int[][] slotTable;
    public static int slotCount;
    /**
     * Row of slotTable selected for throwing or using. nextSlot wraps it and removeUnits keeps it
     * at 0 or above; refreshSlotUi reads the row even while slotCount is zero.
     */
    public static int slotCursor;
    /**
     * coins and earnedCoins both grow in addCoins; only coins is shown on the HUD.
     */
    public static int coins;
    public static int earnedCoins;
    /**
     * Kill streak. onKill caps it at 99. A hit in onAttachedTo, the timers[7] expiry in tick and
     * onReset all set it back to zero.
     */
    public static int streak;
    /**
     * Leg animation ids that the close action in state 0 plays in turn. With a single entry,
     * cycleIndex returns to 0 after every use.
     */
    private static int[] cycleValues;
    /**
     * Gate checked in handleFire before an aimed shot. While it is false, no firing animation
     * starts and the weapon returns to rest unless the unit is busy.
     */
    public static boolean canAct;
    /**
     * Table of 18 {type, level} gun pairs. Entries of GameCore.tileIndices index into it, and
     * onHurt copies it into gunSlots.
     */
    public static int[] layoutTable;
    /**
     * Index into layoutTable of the gun last picked with cycleGun, or -1. selectGun looks for it
     * in GameCore.tileIndices to equip the same gun again.
     */
    public static int selectedLayout;
    /**
     * Shared buffer that receives weapon sprite markers. Its contents hold only until the next
     * getMarker call into it.
     */
    public static int[] scratchBuffer;
    /**
     * idleAnimIds, cruiseAnimIds and moveAnimIds share an index, the weapon type 0 to 5. They give
     * the resting animation, the animation used while in state 1 and the firing animation. Type 0
     * also alternates its firing animation with 43.
     */
    private static int[] idleAnimIds;
    private static int[] cruiseAnimIds;
    private static int[] moveAnimIds;
    /**
     * Time that key 16 must be held in state 0 before the charge in state 4 begins. It is written
     * to timers[11] on the press.
     */
    private static int pauseDelay;
    /**
     * Length of the invulnerability window stored in timers[6] after a hit or death. onLateUpdate
     * blinks the unit while it runs, and onAttachedTo ignores hits while it is positive.
     */
    public static int cooldownTicks;
    /**
     * Masks that isBlockedAt tests against collision flags. There is one per terrain layer held in
     * facing, with layers 0 and 3 sharing one, plus one for the inVehicle mode and one for the
     * dying and exit-jump states.
     */
    private static int groundCollisionMask;
    private static int rollCollisionMask;
    private static int jumpCollisionMask;
    private static int vehicleCollisionMask;
    private static int wallCollisionMask;
    /**
     * Last total passed to addUnits for type 5, so that later calls add only the increase. Each
     * throw lowers it by one while the enemy sprite is of kind 8, never below zero.
     */
    public static int lastBonus;
    /**
     * Amount that turnAccumulator must build up before a gradual turn rotates the drive heading by
     * one step. It is read from GameEngine at class initialization.
     */
    private static int lookRange;
    /**
     * Number of {type, level} pairs filled in gunSlots. It is static, so all instances share it,
     * and loadGuns resets it.
     */
    public static int gunCount;
    /**
     * Previous movement angle of the first MoveController, saved whenever a new direction starts.
     * The slide fallbacks in onCollide and onUpdate use it to choose which way to push.
     */
    private byte lastFacing;
    /**
     * Points of the current animation frame, two ints each. handleFire shifts them into world
     * coordinates.
     */
    int[] pathPoints;
    /**
     * Data of the equipped gun, filled by setLimits. [0] type, [1] level, [2] cone half-width for
     * updateTargets, [3] reload cooldown, [4] and [5] the speed and lifetime arguments of fire,
     * [6] firing animation rate, [7] clip size (0 means unlimited), [8] targeting range, [9]
     * damage, [10] armor argument, [11] [8] divided by [4] in fixed point, [12] position of the
     * gun in gunSlots.
     */
    int[] stateData;
    /**
     * Remaining shots per gun, indexed by getAmmoIndex: type * 3 + level for types 0 to 5, and
     * index 18 for the mounted gun type 40.
     */
    int[] ammoCounts;
    private boolean swayingBack;
    /**
     * Set once the struggle in state 19 runs past timers[12]. On release it selects state 20, and
     * it picks leg animation 70 in enterEscape.
     */
    private boolean rageMode;
    /**
     * Four world corners {x, z} of the mounted footprint, taken from leg marker 98 by
     * updateHitboxBounds. The turn methods use them for tile probes, and onCollide uses them as
     * segments.
     */
    private int[] hitboxCorners;
    /**
     * Four exit points {x, z} from leg marker 101, relative to the dismount position. respawnAt
     * tries them in order.
     */
    private int[] tempPoints;
    /**
     * Set by event 28 in onTick. It sends the end of states 2 and 36 to the guard pose instead of
     * neutral, and makes event 0 run handleFire once before returning to neutral.
     */
    private boolean pendingRestart = false;
    /**
     * Set by handleFire and cleared only at the start of tick while mounted, in the inVehicle mode
     * or with a pending restart. The end of tick pauses the music whenever it is false.
     */
    private boolean panelActive = false;
    /**
     * pendingExit and pendingMenu are deferred requests. tick retries them every frame while
     * tryExitLevel or startPauseMenu find a state in which they cannot start.
     */
    private boolean pendingExit = false;
    private boolean pendingMenu = false;
    private int cycleIndex = 0;
    /**
     * Set by the close action in state 0 and cleared by clearTarget. While set, the unit ignores
     * hits, getHittable returns it, getTargetId reports 11, getRange reports 20 and onPrepare
     * projects the leg shadow.
     */
    private boolean isBusy = false;
    /**
     * This unit's own copy of layoutTable. Its first gunCount pairs are the carried guns, in the
     * order addGun added them.
     */
    public int[] gunSlots = null;
    private int swayOffset = 0;
    /**
     * Frame index of the weapon sprite handled last, so that each frame fires or throws only once.
     * Setting it to -1 forces the next frame to be handled.
     */
    private byte lastFrameKey = -1;
    /**
     * Silences the reload sound of the first dropWeapon after onReset; later reloads play sound
     * 27.
     */
    private boolean firstShot = true;
    private boolean alternateFlagTwo = true;
    /**
     * Chooses between firing animations 42 and 43 for weapon type 0. It flips on every type 0
     * shot.
     */
    private boolean alternateFlag = false;
    /**
     * Allows backing up while driving. Only a tick with no drive key sets it, and braking from
     * forward speed clears it, so reversing after a stop needs the keys released first.
     */
    private boolean canReverse = false;
    /**
     * Signed turn build-up. stepTurn adds to it until it reaches lookRange, stepTurnRight
     * subtracts until it reaches -lookRange, and every real turn resets it to zero.
     */
    private int turnAccumulator = 0;
    /**
     * Counts real turns; every third one plays sound 13. handleDriveInput resets it when no drive
     * key is held.
     */
    private int turnCounter = 0;
    /**
     * True from the ladder found in state 1 until enterNeutral. While it is set, tick runs the
     * state machine for states 10 to 24, isBlockedAt uses vehicleCollisionMask, and updateHitbox
     * uses frame rectangle variant 2.
     */
    public boolean inVehicle = false;
    /**
     * Whether the inVehicle mode is in state 10, 11, 22 or 23. The value is copied only on the
     * host's frame steps.
     */
    boolean idleOnLadder = false;
    boolean wasDirty = false;

    static {
        // Array.newInstance with the dimensions {6, 2} builds an int[6][2], one {type, count} row
        // per carried unit type.
        int[] dimensions = {6, 2};
        slotTable = (int[][]) Array.newInstance(int.class, dimensions);
        slotCount = 0;
        slotCursor = 0;
        coins = 0;
        earnedCoins = 0;
        E_INIT();
        cycleValues = new int[]{34};
        canAct = true;
        layoutTable = new int[36];
        selectedLayout = -1;
        scratchBuffer = new int[20];
        idleAnimIds = new int[]{40, 44, 47, 50, 53, 56};
        cruiseAnimIds = new int[]{41, 45, 48, 51, 54, 57};
        moveAnimIds = new int[]{42, 46, 49, 52, 55, 58};
        pauseDelay = 500;
        cooldownTicks = 1200;
        groundCollisionMask = 134742662;
        rollCollisionMask = 134744708;
        jumpCollisionMask = 134750852;
        vehicleCollisionMask = 75513863;
        wallCollisionMask = 134218242;
        lastBonus = 0;
        // Read from GameEngine during class initialization, so GameEngine.sectorAngle must already
        // hold its value when this class is first loaded.
        lookRange = GameEngine.sectorAngle;
        gunCount = 0;
    }

    private static void E_INIT() {
        streak = 0;
    }

    /**
     * Only passes the board on. The slots, parts, timers and arrays used by every other method are
     * created later in onHurt.
     */
    public ZombieWoodGameScreen(Board board) {
        super(board);
    }

    /**
     * Slot 20 holds the target picked with key 32. While it is set, updateTargets aims at it
     * directly instead of searching.
     */
    private void setPrimaryTarget(Actor target) {
        EntityRef ref = (EntityRef) target;
        slots[20] = ref;
    }

    /**
     * Slot 24 holds the actor of the interaction started by enterSpecialState. isInteracting is
     * true while it is non-null, and enterNeutral clears it.
     */
    private void setSecondaryTarget(Actor target) {
        EntityRef ref = (EntityRef) target;
        slots[24] = ref;
    }

    /**
     * Tests the collision flags under rect with the mask for the current mode. The dying and
     * exit-jump states use the wall mask, states 12 and 13 report nothing blocked, the inVehicle
     * mode uses the vehicle mask, and on foot the mask follows the terrain layer in facing. A
     * facing outside 0 to 3 is never blocked.
     */
    private boolean isBlockedAt(int[] rect) {
        int flags = ((Actor) host).collisionFlagsAt(rect);
        boolean blocked;
        if (!isDying() && !isAttacking2()) {
            if (isRecovering()) {
                blocked = false;
            } else if (inVehicle) {
                blocked = (flags & vehicleCollisionMask) != 0;
            } else {
                switch (facing) {
                    case 0:
                    case 3:
                        blocked = (flags & groundCollisionMask) != 0;
                        break;
                    case 1:
                        blocked = (flags & rollCollisionMask) != 0;
                        break;
                    case 2:
                        blocked = (flags & jumpCollisionMask) != 0;
                        break;
                    default:
                        blocked = false;
                        break;
                }
            }
        } else {
            blocked = (flags & wallCollisionMask) != 0;
        }
        return blocked;
    }

    /**
     * Hands a position and terrain layer to the current LevelScene. reportPosition passes the
     * current position, and setEnemySprite passes the previous one.
     */
    private static void sendPosition(int x, int z, int layer) {
        LevelScene.current.onScreenEvent(x, z, layer);
    }

    /**
     * Searches the live rows in order and returns the count of the first row of that type, or 0
     * when the type is absent. addUnits merges by type, so there is at most one such row.
     */
    public static int getUnitCount(int unitType) {
        int count = 0;
        for (int i = 0; i < slotCount; i++) {
            if (slotTable[i][0] == unitType) {
                count = slotTable[i][1];
                break;
            }
        }
        return count;
    }

    /**
     * Adds count units of a type, merging into the row of that type or appending a new row. A
     * count of zero or less changes nothing. The type must be 0 to 5 because it indexes
     * unitCounts.
     */
    public static void addUnits(int unitType, int count, boolean notify) {
        if (count > 0) {
            // Type 5 carries a running total rather than an increment. Only the rise over
            // lastBonus is added, and it is added as type 1 without notify. With lastBonus 3, a
            // call with 5 adds 2 type 1 units; a later call with 2 adds nothing but lowers
            // lastBonus to 2.
            if (unitType == 5) {
                int previous = lastBonus;
                lastBonus = count;
                if (previous > 0) {
                    count -= previous;
                    if (count <= 0) {
                        return;
                    }
                    notify = false;
                    unitType = 1;
                } else {
                    notify = false;
                    unitType = 1;
                }
            }
            // slot ends equal to slotCount only when no row matched, and that triggers the append.
            // slotTable has six rows, so at most six distinct types fit.
            int slot;
            for (slot = 0; slot < slotCount; slot++) {
                if (slotTable[slot][0] == unitType) {
                    slotTable[slot][1] += count;
                    break;
                }
            }
            if (slot == slotCount) {
                slotTable[slotCount][0] = unitType;
                slotTable[slotCount][1] = count;
                slotCount++;
            }
            // unitCounts grows together with the slot, so the two stay equal while only addUnits
            // and removeUnits change them.
            unitCounts[unitType] += count;
            if (notify) {
                GameEngine.activeEngine.continueStage();
            }
            // Music and the HUD refresh only run once LevelScene has a player, so calls made
            // before that only fill the tables.
            if (LevelScene.player != null) {
                GameCore.instance.resumeMusic();
                refreshSlotUi();
            }
            return;
        }
    }

    /**
     * Takes amount units of a type out of its row and out of unitCounts, and tells the stage to
     * continue. A row emptied this way is removed by shifting the later rows down, and the cursor
     * moves back one step, not below 0.
     */
    private static void removeUnits(int unitType, int amount) {
        int slot = 0;
        while (slot < slotCount) {
            if (slotTable[slot][0] != unitType) {
                slot++;
                continue;
            }
            slotTable[slot][1] -= amount;
            unitCounts[unitType] -= amount;
            // The total never goes negative, even when amount is larger than what was carried.
            if (unitCounts[unitType] < 0) {
                unitCounts[unitType] = 0;
            }
            GameEngine.activeEngine.continueStage();
            // Example: rows (1,3) and (3,1) with the cursor at 1. Removing one type 3 empties row
            // 1, nothing needs shifting, slotCount becomes 1 and the cursor moves to 0.
            if (slotTable[slot][1] <= 0) {
                slotTable[slot][1] = 0;
                // close the gap left by the emptied slot
                for (; slot < slotCount - 1; slot++) {
                    slotTable[slot][0] = slotTable[slot + 1][0];
                    slotTable[slot][1] = slotTable[slot + 1][1];
                }
                slotCount--;
                if (--slotCursor < 0) {
                    slotCursor = 0;
                }
            }
            // Only the first matching row is handled. When no row matches, the loop simply ends
            // and only the refresh and clamping below run.
            break;
        }
        refreshSlotUi();
        // Second pass: no type total may exceed the count in its row. The stage is told again only
        // when a total had to be lowered.
        int clamped = 0;
        for (int i = 0; i < slotCount; i++) {
            int type = slotTable[i][0];
            int available = slotTable[i][1];
            if (unitCounts[type] > available) {
                unitCounts[type] = available;
                clamped = 1;
            }
        }
        if (clamped != 0) {
            GameEngine.activeEngine.continueStage();
        }
        // Carrying nothing pauses the music; addUnits resumes it when units arrive.
        if (slotCount <= 0) {
            GameCore.instance.pauseMusic();
        }
    }

    /**
     * Negative amounts become 0, so coins can only grow here. The HUD is then redrawn with the new
     * total.
     */
    public static void addCoins(int amount) {
        if (amount < 0) {
            amount = 0;
        }
        coins += amount;
        earnedCoins += amount;
        ((GameView) GameEngine.activeEngine.getUiLayer()).showCoins(coins);
    }

    /**
     * Steps the cursor with nextSlot until its row holds unitType. It gives up after slotCount + 1
     * steps, so a missing type cannot loop forever. Each step plays the cycle sound and refreshes
     * the HUD.
     */
    public static void selectUnitSlot(int unitType) {
        int tries = 0;
        while (slotTable[slotCursor][0] != unitType) {
            nextSlot();
            tries++;
            if (tries > slotCount) {
                break;
            }
        }
    }

    /**
     * True when angle lies within tolerance of reference on either side, measured with the
     * engine's wrapped angle difference so headings near the wrap point compare correctly.
     */
    private static boolean isClearAt(int angle, int reference, int tolerance) {
        int diff = GameEngine.mathHelper.angleDiff(angle, reference);
        return GameEngine.mathHelper.isInRange(diff, -tolerance, tolerance);
    }

    /**
     * Rotates the 16-step drive heading in colIndex by one step: down for positive speed, up for
     * zero or negative speed. It then re-probes the rotated footprint. It returns true only when
     * the new heading is kept. A blocked probe restores the old heading, then either nudges the
     * unit sideways or, off the four main headings, moves it back to its previous position.
     */
    private boolean stepTurn(int speed, boolean gradual) {
        boolean turned = false;
        int direction = this.colIndex;
        // A gradual turn first builds turnAccumulator by |speed / (maxSpeed / 10)| + 1 per call
        // and only rotates once it reaches lookRange. With maxSpeed 100 and speed 50, each call
        // adds 6, so with a lookRange of 30 five calls build up and the sixth turns.
        if (turnAccumulator < lookRange && gradual) {
            turnAccumulator += GameEngine.mathHelper.abs(speed / (maxSpeed / 10)) + 1;
        } else {
            // Non-gradual calls from the collision code turn at once. Every third real turn plays
            // sound 13, and the build-up resets.
            turnCounter++;
            if (turnCounter > 2) {
                turnCounter = 0;
                GameEngine.activeEngine.playSound(13);
            }
            turnAccumulator = 0;
            if (speed > 0) {
                // Positive speed steps the heading down, wrapping from 0 to 15.
                if (--direction < 0) {
                    direction = 15;
                }
                this.colIndex = (byte) direction;
                Actor legs = getLegSprite();
                // The leg animation switches to the new heading before updateHitboxBounds, because
                // the corners come from that sprite's marker for the current frame.
                legs.beginMoveDefault(131, true, direction);
                updateHitboxBounds();
                int frontTile = ((Actor) host).tileAt(hitboxCorners[0], hitboxCorners[1]);
                int sideTile = ((Actor) host).tileAt(hitboxCorners[4], hitboxCorners[5]);
                // Corner 0 leads in this turn direction and corner 2 is the side check. A non-zero
                // tile at the leading corner undoes the turn and re-reads the corners for the
                // restored heading.
                if (frontTile != 0) {
                    int restored = (direction + 1) % 16;
                    this.colIndex = (byte) restored;
                    legs.beginMoveDefault(131, true, restored);
                    updateHitboxBounds();
                    // On the four main headings the unit is nudged when both front corners are
                    // clear one stepSize further out. Heading 0 pushes along 6, 4 along 0, 8 along
                    // 2 and 12 along 4. Any other heading moves back to the previous position
                    // instead.
                    switch (restored) {
                        case 0:
                            {
                                int aheadA = ((Actor) host).tileAt(hitboxCorners[0], hitboxCorners[1] - stepSize);
                                int aheadB = ((Actor) host).tileAt(hitboxCorners[2], hitboxCorners[3] - stepSize);
                                if (aheadA == 0 && aheadB == 0) {
                                    subSprites[1].push(6, angleUnit);
                                }
                                break;
                            }
                        case 4:
                            {
                                int aheadA = ((Actor) host).tileAt(hitboxCorners[0] + stepSize, hitboxCorners[1]);
                                int aheadB = ((Actor) host).tileAt(hitboxCorners[2] + stepSize, hitboxCorners[3]);
                                if (aheadA == 0 && aheadB == 0) {
                                    subSprites[1].push(0, angleUnit);
                                }
                                break;
                            }
                        case 8:
                            {
                                int aheadA = ((Actor) host).tileAt(hitboxCorners[0], hitboxCorners[1] + stepSize);
                                int aheadB = ((Actor) host).tileAt(hitboxCorners[2], hitboxCorners[3] + stepSize);
                                if (aheadA == 0 && aheadB == 0) {
                                    subSprites[1].push(2, angleUnit);
                                }
                                break;
                            }
                        case 12:
                            {
                                int aheadA = ((Actor) host).tileAt(hitboxCorners[0] - stepSize, hitboxCorners[1]);
                                int aheadB = ((Actor) host).tileAt(hitboxCorners[2] - stepSize, hitboxCorners[3]);
                                if (aheadA == 0 && aheadB == 0) {
                                    subSprites[1].push(4, angleUnit);
                                }
                                break;
                            }
                        default:
                            teleportTo(prevX, prevY, prevZ);
                            break;
                    }
                } else if (sideTile != 0) {
                    int restored = (direction + 1) % 16;
                    this.colIndex = (byte) restored;
                    switch (restored) {
                        case 0:
                        case 13:
                        case 14:
                        case 15:
                            subSprites[1].push(6, angleUnit);
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            subSprites[1].push(0, angleUnit);
                            break;
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                            subSprites[1].push(2, angleUnit);
                            break;
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                            subSprites[1].push(4, angleUnit);
                            break;
                        default:
                            break;
                    }
                    legs.beginMoveDefault(131, true, restored);
                    updateHitboxBounds();
                    turned = false;
                } else {
                    turned = true;
                }
            } else {
                // Zero or negative speed turns the other way, stepping the heading up with a wrap
                // from 15 to 0. It probes corner 1 as the leading corner and corner 3 as the side.
                Actor legs = getLegSprite();
                direction++;
                int next = direction % 16;
                this.colIndex = (byte) next;
                legs.beginMoveDefault(131, true, next);
                updateHitboxBounds();
                int frontTile = ((Actor) host).tileAt(hitboxCorners[2], hitboxCorners[3]);
                int sideTile = ((Actor) host).tileAt(hitboxCorners[6], hitboxCorners[7]);
                if (frontTile != 0) {
                    int restored = next - 1;
                    if (restored < 0) {
                        restored = 15;
                    }
                    this.colIndex = (byte) restored;
                    legs.beginMoveDefault(131, true, restored);
                    updateHitboxBounds();
                    switch (restored) {
                        case 0:
                            {
                                int aheadA = ((Actor) host).tileAt(hitboxCorners[0], hitboxCorners[1] - stepSize);
                                int aheadB = ((Actor) host).tileAt(hitboxCorners[2], hitboxCorners[3] - stepSize);
                                if (aheadA == 0 && aheadB == 0) {
                                    subSprites[1].push(6, angleUnit);
                                }
                                break;
                            }
                        case 4:
                            {
                                int aheadA = ((Actor) host).tileAt(hitboxCorners[0] + stepSize, hitboxCorners[1]);
                                int aheadB = ((Actor) host).tileAt(hitboxCorners[2] + stepSize, hitboxCorners[3]);
                                if (aheadA == 0 && aheadB == 0) {
                                    subSprites[1].push(0, angleUnit);
                                }
                                break;
                            }
                        case 8:
                            {
                                int aheadA = ((Actor) host).tileAt(hitboxCorners[0], hitboxCorners[1] + stepSize);
                                int aheadB = ((Actor) host).tileAt(hitboxCorners[2], hitboxCorners[3] + stepSize);
                                if (aheadA == 0 && aheadB == 0) {
                                    subSprites[1].push(2, angleUnit);
                                }
                                break;
                            }
                        case 12:
                            {
                                int aheadA = ((Actor) host).tileAt(hitboxCorners[0] - stepSize, hitboxCorners[1]);
                                int aheadB = ((Actor) host).tileAt(hitboxCorners[2] - stepSize, hitboxCorners[3]);
                                if (aheadA == 0 && aheadB == 0) {
                                    subSprites[1].push(4, angleUnit);
                                }
                                break;
                            }
                        default:
                            teleportTo(prevX, prevY, prevZ);
                            break;
                    }
                } else if (sideTile != 0) {
                    int restored = next - 1;
                    if (restored < 0) {
                        restored = 15;
                    }
                    this.colIndex = (byte) restored;
                    switch (restored) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            subSprites[1].push(6, angleUnit);
                            break;
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            subSprites[1].push(0, angleUnit);
                            break;
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                            subSprites[1].push(2, angleUnit);
                            break;
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                            subSprites[1].push(4, angleUnit);
                            break;
                        default:
                            break;
                    }
                    legs.beginMoveDefault(131, true, restored);
                    updateHitboxBounds();
                } else {
                    turned = true;
                }
            }
        }
        return turned;
    }

    /**
     * State 1 is the moving-on-foot state set by startAttack. The weapon uses its cruise animation
     * while in it.
     */
    private boolean isAlternateMode() {
        return stateId == 1;
    }

    /**
     * A critical hit happens when the random value is 5 or lower. It shows the popup at the weapon
     * sprite's screen position and reports true to the fire call.
     */
    private boolean rollCrit() {
        boolean critical = false;
        Actor weapon = getWeaponSprite();
        if (GameEngine.mathHelper.randomInRange(0, 100) <= 5) {
            GameView view = (GameView) GameEngine.activeEngine.getUiLayer();
            Actor sprite = (Actor) weapon;
            view.showCritical(sprite.getScreenX(), sprite.getScreenY());
            critical = true;
        }
        return critical;
    }

    /**
     * True when slot 19 holds an aim target whose own isLocked is true. The gun fires only at such
     * a target.
     */
    private boolean hasTargetInRange() {
        Actor target = getSlot();
        return target != null && ((Actor) target).isLocked();
    }

    /**
     * Returns 16 for tiles 1, 2, 15 and 23 and 0 for every other tile. onUpdate treats a non-zero
     * result at a footprint corner as a tile the mounted unit may not enter.
     */
    private static int mapAttackFlag(int tile) {
        int flag;
        switch (tile) {
            case 1:
            case 2:
            case 15:
            case 23:
                flag = 16;
                break;
            default:
                flag = 0;
                break;
        }
        return flag;
    }

    /**
     * Returns the raw collision flags. Callers compare them with exact values: 32 in state 17 and
     * 1 in respawnAt.
     */
    private int countHitsAt(int[] rect) {
        return ((Actor) host).collisionFlagsAt(rect);
    }

    /**
     * States 15 to 17 make up the jump out of the inVehicle mode that state 11 starts.
     */
    private boolean isAttacking2() {
        return stateId == 15 || stateId == 16 || stateId == 17;
    }

    /**
     * Starts one step on foot in one of eight directions. The legs play animation 21 when a live
     * target is aimed more than GameEngine.aimTolerance away from the step direction, and
     * animation 20 otherwise, facing the weapon's direction in both cases. The first controller is
     * then pushed for the length of that frame.
     */
    private void fireAt(int direction) {
        int moveAngle = GameEngine.octantAngle * direction;
        Actor weapon = getWeaponSprite();
        Actor legs = getLegSprite();
        int aimDirection = weapon.getDirection();
        if (hasTargetInRange()) {
            int aimAngle = GameEngine.octantAngle * aimDirection;
            int diff = GameEngine.mathHelper.angleDiff(aimAngle, moveAngle);
            if (!GameEngine.mathHelper.isInRange(diff, -GameEngine.aimTolerance, GameEngine.aimTolerance)) {
                legs.playAnimation(21, true, aimDirection, getMovementSpeed());
            } else {
                legs.playAnimation(20, true, aimDirection, getMovementSpeed());
            }
        } else {
            legs.playAnimation(20, true, aimDirection, getMovementSpeed());
        }
        // Frame entry 4 is shifted into 10-bit fixed point before scaleTime adjusts it by the
        // current animation speed. The result is the push length.
        int duration = legs.getCurrentFrame()[4] << 10;
        int speed = GameEngine.mathHelper.scaleTime(duration, getMovementSpeed());
        subSprites[0].push(direction, speed);
    }

    /**
     * Enters state 1. lastFacing keeps the old movement angle only when a different direction
     * starts. A getAngle of -1 means no movement and is never stored.
     */
    private void startAttack(int direction) {
        int current = subSprites[0].getAngle();
        if (current != direction && current != -1) {
            lastFacing = (byte) current;
        }
        stateId = 1;
        fireAt(direction);
    }

    /**
     * Puts the mounted unit into state 9, the moving drive state, and unlocks it. Unlike
     * startAttack it pushes nothing, because state 9 relaunches the controller from its speed
     * every tick.
     */
    private void startRetreat(int direction) {
        super.setLocked(false);
        int current = subSprites[0].getAngle();
        if (current != direction && current != -1) {
            lastFacing = (byte) current;
        }
        stateId = 9;
    }

    public static void clearStaticHook() {}

    /**
     * While mounted, the value goes to the boarded actor, so damage and healing apply to it and
     * this unit's own hit points stay as they are. The HUD is refreshed in both cases.
     */
    public void setHealth(int health) {
        Actor vehicle = getPendingSprite();
        if (vehicle != null) {
            vehicle.setHitPoints(health);
        } else {
            setHitPoints(health);
        }
        refreshHud();
    }

    /**
     * Empties the carried list by zeroing the counts and slotCount. The type values stay in the
     * rows, and unitCounts is left unchanged.
     */
    public static void resetSlots() {
        slotCursor = 0;
        for (int i = 0; i < slotCount; i++) {
            slotTable[i][1] = 0;
        }
        slotCount = 0;
        lastBonus = 0;
    }

    /**
     * States in which a hit does not switch to the hit reaction in state 2 and in which onCollide
     * skips the sphere push-back. They are the drop sequence, states 12 and 13, the exit jump and
     * state 32 of the interaction.
     */
    private boolean isBusyState() {
        return isDying() || isRecovering() || isAttacking2() || (stateId == 32 ? 1 : 0) != 0;
    }

    /**
     * Shows the type and count of the cursor's row. The count comes from getUnitCount, which reads
     * the first row of that type.
     */
    public static void refreshSlotUi() {
        int count = getUnitCount(slotTable[slotCursor][0]);
        GameCore.instance.showSlotType(slotTable[slotCursor][0]);
        GameCore.instance.showSlotCount(count);
    }

    /**
     * States 25 to 27 are the drop sequence entered from state 1 when the bounds touch one of the
     * flags 8, 0x10, 0x40 or 0x20. It ends back in neutral.
     */
    private boolean isDying() {
        return stateId == 26 || stateId == 25 || stateId == 27;
    }

    /**
     * States 12 and 13 come after a ladder is found in state 1. isBlockedAt reports nothing
     * blocked during them, and onCollide does no sliding.
     */
    private boolean isRecovering() {
        return stateId == 12 || stateId == 13;
    }

    /**
     * A step inside the inVehicle mode: state 11 with leg animation 60, facing and pushing in the
     * given direction for one frame's length.
     */
    private void startSkill(int direction) {
        stateId = 11;
        int current = subSprites[0].getAngle();
        if (current != direction && current != -1) {
            lastFacing = (byte) current;
        }
        Actor legs = getLegSprite();
        setSpriteRow(direction);
        legs.playAnimation(60, true, direction, getMovementSpeed());
        int duration = legs.getCurrentFrame()[4] << 10;
        int speed = GameEngine.mathHelper.scaleTime(duration, getMovementSpeed());
        subSprites[0].push(direction, speed);
    }

    public static int getMaxLevel() {
        return 10;
    }

    public static int getStreak() {
        return streak;
    }

    /**
     * Moves swayOffset by a time-scaled step towards -swayLimit or +swayLimit, and flips direction
     * once the limit is passed. The offset therefore oscillates and can overshoot by up to one
     * step. With a limit of 10 and a step of 4 it runs 0, -4, -8, -12, then -8, -4 and so on.
     */
    private void updateSway() {
        boolean toggle = true;
        int step = GameEngine.mathHelper.scaleByTime(swayRate, host.timer);
        if (swayingBack) {
            swayOffset = step + swayOffset;
            if (swayOffset > swayLimit) {
                swayingBack = swayingBack ? false : toggle;
            }
        } else {
            swayOffset -= step;
            if (swayOffset < -swayLimit) {
                swayingBack = swayingBack ? false : toggle;
            }
        }
    }

    /**
     * Guns with a clip size of 0 have unlimited shots and are skipped. Otherwise one shot is
     * taken, and an empty clip starts the reload through dropWeapon before the HUD shows the
     * count.
     */
    private void consumeAmmo() {
        if (stateData[7] > 0) {
            int ammoIndex = getAmmoIndex();
            ammoCounts[ammoIndex]--;
            if (ammoCounts[ammoIndex] <= 0) {
                dropWeapon();
            }
            GameCore.instance.showAmmo(ammoCounts[ammoIndex]);
        }
    }

    /**
     * Starts a reload unless the gun is type 5 or slot 5 is already running. The weapon goes back
     * to its resting or cruise animation, and slot 5 counts down stateData[3]. handleFire refills
     * the clip through resetAmmo once that slot's animation is done.
     */
    private void dropWeapon() {
        if (stateData[0] != 5) {
            SubPart weaponRing = (SubPart) getSlot(5);
            if (!weaponRing.isActive()) {
                int cooldown = stateData[3];
                if (!firstShot) {
                    GameEngine.activeEngine.playSound(27);
                } else {
                    firstShot = false;
                }
                int weaponType = stateData[0];
                Actor weapon = getWeaponSprite();
                if (isAlternateMode()) {
                    weapon.playAnimation(cruiseAnimIds[weaponType], true, rowIndex, getMovementSpeed());
                } else {
                    weapon.playAnimation(idleAnimIds[weaponType], true, rowIndex, getMovementSpeed());
                }
                weaponRing.startCooldown(cooldown);
            }
        }
    }

    /**
     * Runs the weapon on foot for one tick. It finishes reloads, plays out a throw of a carried
     * unit, starts a throw or use with key 256, and otherwise aims and fires the gun once for each
     * new weapon frame that carries marker 0. States 0, 1 and 27 call it, and so does onTick; it
     * reads slot 19 after updateTargets has filled it.
     */
    private void handleFire() {
        panelActive = true;
        if (slotCount > 0) {
            GameCore.instance.resumeMusic();
        }
        SubPart weaponRing = (SubPart) getSlot(5);
        // A reload counts as done when slot 5 is active and its animation has ended. Only then is
        // the clip refilled.
        if (weaponRing.isActive() && ((Actor) weaponRing).isAnimDone()) {
            resetAmmo();
        }
        Actor weapon = getWeaponSprite();
        int throwing;
        // A throw is detected by the weapon sprite currently playing the frame data of animation
        // 31, which the key 256 branch below starts.
        if (weapon.getCurrentFrame() == AnimatedUnit.frameTable[31]) {
            throwing = 1;
        } else {
            throwing = 0;
        }
        if (throwing != 0) {
            int frame = ((Actor) weapon).getFrameIndex();
            // Each frame of the throw is handled once. Frames without marker 0 spawn nothing, so
            // only the frames that carry it release a unit.
            if (lastFrameKey != frame) {
                lastFrameKey = (byte) frame;
                // Types 0, 1, 3, 4 and 5 are thrown. Type 2 is used directly in the key 256 branch
                // and starts no throw.
                switch (slotTable[slotCursor][0]) {
                    case 0:
                    case 1:
                    case 3:
                    case 4:
                    case 5:
                        {
                            int unitType = slotTable[slotCursor][0];
                            int[] marker = ZombieWoodGameScreen.scratchBuffer;
                            ((Actor) getWeaponSprite()).getMarker(0, marker);
                            // -19870226 marks a frame without this marker
                            if (marker[0] != -19870226) {
                                GameEngine.activeEngine.playSound(32);
                                Actor unit = ((Actor) this.host).spawnProjectile();
                                Actor legs = getLegSprite();
                                int[] offset = GameEngine.mathHelper.getBuffer(0);
                                ((Actor) legs).getMarker(2, offset);
                                int offsetX = offset[0];
                                int offsetZ = offset[1];
                                int spawnX = this.posX + offsetX;
                                int spawnZ = offsetZ + this.posZ;
                                byte direction = this.rowIndex;
                                ((Actor) unit).setTerrainLayer(facing);
                                // Facing rows 1 to 3 put the thrown unit on layer 6; every other
                                // row puts it on layer 5.
                                if (direction > 0 && direction <= 3) {
                                    unit.teleportTo(spawnX, laneOffset, spawnZ);
                                    unit.setLayerIndex(6);
                                } else {
                                    unit.teleportTo(spawnX, laneOffset, spawnZ);
                                    unit.setLayerIndex(5);
                                }
                                unit.launchUnit(GameEngine.mathHelper.indexToAngle(this.rowIndex), unitType);
                                // While the enemy sprite is of kind 8, each throw also lowers
                                // lastBonus by one, never below zero.
                                if (getEnemySprite() != null && getEnemySprite().getKind() == 8 && --lastBonus < 0) {
                                    lastBonus = 0;
                                }
                                // One unit is spent per spawned throw. That may empty the row and
                                // move the cursor before the next frame.
                                removeUnits(slotTable[slotCursor][0], 1);
                                ((SubPart) getSlot(2)).setMode(2);
                            }
                            break;
                        }
                    default:
                        break;
                }
            }
            if (((Actor) weapon).isAnimDone()) {
                resetAnimation();
            }
        }
        // Key 256 acts only when no throw is running and the selected row has units. throwing is
        // then set so that the gun does not fire in the same tick.
        if (throwing == 0 && GameEngine.isKeyDown(256)) {
            if (getUnitCount(slotTable[slotCursor][0]) > 0) {
                switch (slotTable[slotCursor][0]) {
                    case 2:
                        // Type 2 is used on the spot. healPercent(100) restores full health and
                        // one unit is spent, but only while health is below the maximum.
                        if (hitPoints < maxHitPoints) {
                            GameEngine.activeEngine.playSound(44);
                            healPercent(100);
                            removeUnits(slotTable[slotCursor][0], 1);
                        }
                        break;
                    default:
                        getWeaponSprite().playAnimation(31, false, this.rowIndex, getMovementSpeed());
                        break;
                }
            }
            throwing = 1;
        }
        if (throwing == 0) {
            GameEngine.isKeyDown(16);
            // The current frame's points are moved into world coordinates in pathPoints, two ints
            // per point, x then z.
            GameEngine.activeEngine.getFramePoints(1, 2, 0, 1, pathPoints);
            int x = this.posX;
            int z = this.posZ;
            for (int i = 0; i < pathPoints.length >> 1; i++) {
                pathPoints[i << 1] = pathPoints[i << 1] + x;
                pathPoints[(i << 1) + 1] = pathPoints[(i << 1) + 1] + z;
            }
            // updateTargets fills slot 19 here, and the hasTargetInRange check below reads that
            // slot.
            updateTargets();
            Actor nearby = getSlot();
            if (nearby == null) {
                if (isAlternateMode()) {
                    faceAngle(getAimRange());
                }
            } else {
                lookAt((Actor) nearby);
            }
            if (hasTargetInRange()) {
                Actor weaponSprite = getWeaponSprite();
                int ammoIndex = getAmmoIndex();
                int canFire;
                // An empty clip on a gun with a clip size starts the reload instead of firing.
                // Otherwise canAct decides whether a shot may start.
                if (stateData[7] > 0 && ammoCounts[ammoIndex] <= 0) {
                    dropWeapon();
                    canFire = 0;
                } else if (canAct) {
                    canFire = 1;
                } else {
                    canFire = 0;
                }
                if (canFire != 0 && !isBusy) {
                    int weaponType = stateData[0];
                    int animId;
                    // Weapon type 0 alternates its firing animation between 42 and 43 from shot to
                    // shot; other types use moveAnimIds.
                    if (weaponType == 0) {
                        animId = alternateFlag ? 42 : 43;
                    } else {
                        animId = moveAnimIds[weaponType];
                    }
                    Actor sprite = getWeaponSprite();
                    // A change of firing animation resets lastFrameKey so that the first frame of
                    // the new one is handled.
                    if (sprite.getAnimationId() != animId) {
                        lastFrameKey = -1;
                    }
                    Actor spriteActor = (Actor) sprite;
                    // The firing animation restarts when it has ended or when another is playing.
                    // Its frame duration is scaled by the gun's rate in stateData[6], so a higher
                    // or lower rate changes how fast frames carrying marker 0 arrive.
                    if (spriteActor.isAnimDone() || sprite.getAnimationId() != animId) {
                        sprite.beginMoveDefault(0, false, this.rowIndex);
                        sprite.playAnimation(animId, false, this.rowIndex, getMovementSpeed());
                        int frameDuration = spriteActor.getFrameDuration();
                        int rate = stateData[6];
                        spriteActor.setFrameDuration(GameEngine.mathHelper.scaleTime(frameDuration, rate));
                    }
                    int frame = ((Actor) weaponSprite).getFrameIndex();
                    // Only a new frame index fires. Returning here also skips the pickup check at
                    // the end of this method for this tick.
                    if (lastFrameKey == frame) {
                        return;
                    }
                    lastFrameKey = (byte) frame;
                    int[] marker = ZombieWoodGameScreen.scratchBuffer;
                    ((Actor) weaponSprite).getMarker(0, marker);
                    // Every gun type below starts its shots at the legs' marker 2 plus the
                    // weapon's marker 0 offset, at height laneOffset, and calls setMode(2) on slot
                    // 2 after spawning.
                    if (marker[0] != -19870226) {
                        switch (stateData[0]) {
                            // Type 0 fires one shot aimed straight at the target, with a crit
                            // roll. getSlot() is read without a null check here, relying on
                            // hasTargetInRange having passed above.
                            case 0:
                                {
                                    int type = stateData[0];
                                    int level = stateData[1];
                                    int damage = stateData[9];
                                    int armor = stateData[10];
                                    int bonus = stateData[11];
                                    alternateFlag = !alternateFlag;
                                    Actor projectile = ((Actor) this.host).spawnProjectile();
                                    Actor legs = getLegSprite();
                                    int[] offset = GameEngine.mathHelper.getBuffer(0);
                                    ((Actor) legs).getMarker(2, offset);
                                    int offsetX = offset[0];
                                    int offsetZ = offset[1];
                                    int startX = offsetX + (marker[0] + this.posX);
                                    int startZ = offsetZ + (marker[1] + this.posZ);
                                    projectile.teleportTo(startX, laneOffset, startZ + laneOffset);
                                    alternateFlagTwo = !alternateFlagTwo;
                                    Actor target = (Actor) getSlot();
                                    projectile.fire(GameEngine.mathHelper.atan2(target.getX() - projectile.getX(), target.getZ() - projectile.getZ()), type, level, rollCrit(), stateData[4], bonus,
                                            stateData[5], armor, damage, facing);
                                    ((SubPart) getSlot(2)).setMode(2);
                                    consumeAmmo();
                                    break;
                                }
                            // Type 1 fires a fan of pellets spread evenly across getSpread around
                            // the facing, all sharing one crit roll. Angles are kept in 10-bit
                            // fixed point, and + 512 >> 10 rounds the whole sum because + binds
                            // tighter than >>. With a spread of 30 and 4 pellets, step is 10240,
                            // so the pellets leave at -15, -5, +5 and +15 around the facing angle.
                            // pellets - 1 is the divisor, so getRangedReload must give at least 2.
                            case 1:
                                {
                                    int type = stateData[0];
                                    int level = stateData[1];
                                    int damage = stateData[9];
                                    int armor = stateData[10];
                                    int bonus = stateData[11];
                                    Board board = this.host;
                                    int speed = stateData[4];
                                    int lifetime = stateData[5];
                                    Actor legs = getLegSprite();
                                    int[] offset = GameEngine.mathHelper.getBuffer(0);
                                    ((Actor) legs).getMarker(2, offset);
                                    int offsetX = offset[0];
                                    int offsetZ = offset[1];
                                    int startX = marker[0] + this.posX + offsetX;
                                    int startZ = marker[1] + this.posZ + offsetZ;
                                    boolean critical = rollCrit();
                                    Actor spawner = (Actor) board;
                                    int spread = ZombieWoodUnit.getSpread(type, level) << 10;
                                    int pellets = ZombieWoodUnit.getRangedReload(stateData[1]);
                                    int step = spread / (pellets - 1);
                                    int baseAngle = (GameEngine.mathHelper.indexToAngle(this.rowIndex) << 10) - (spread >> 1);
                                    for (int i = 0; i < pellets; i++) {
                                        Actor pellet = spawner.spawnProjectile();
                                        ((Actor) pellet).teleportTo(startX, laneOffset, laneOffset + startZ);
                                        pellet.fire(i * step + baseAngle + 512 >> 10, type, level, critical, speed, bonus, lifetime, armor, damage, facing);
                                    }
                                    ((SubPart) getSlot(2)).setMode(2);
                                    consumeAmmo();
                                    break;
                                }
                            // Types 2 and 40 aim at the target with a random deviation of -5 to 5,
                            // clamped to plus or minus sectorAngle. Boarding equips type 40.
                            // Without a target nothing is fired, but ammo is still used.
                            case 2:
                            case 40:
                                {
                                    int type = stateData[0];
                                    int level = stateData[1];
                                    int damage = stateData[9];
                                    int armor = stateData[10];
                                    int bonus = stateData[11];
                                    Actor projectile = ((Actor) this.host).spawnProjectile();
                                    Actor legs = getLegSprite();
                                    int[] offset = GameEngine.mathHelper.getBuffer(0);
                                    ((Actor) legs).getMarker(2, offset);
                                    int offsetX = offset[0];
                                    int offsetZ = offset[1];
                                    int startX = marker[0] + this.posX + offsetX;
                                    int startZ = offsetZ + (marker[1] + this.posZ);
                                    Actor shot = (Actor) projectile;
                                    shot.teleportTo(startX, laneOffset, startZ + laneOffset);
                                    Actor target = (Actor) getSlot();
                                    if (target != null) {
                                        int jitter = GameEngine.mathHelper.randomInRange(-5, 5);
                                        int deviation = GameEngine.mathHelper.clampInt(jitter, -GameEngine.sectorAngle, GameEngine.sectorAngle);
                                        projectile.fire(GameEngine.mathHelper.atan2(target.getX() - shot.getX(), target.getZ() - shot.getZ()) + deviation, type, level, rollCrit(),
                                                stateData[4], bonus, stateData[5], armor, damage, facing);
                                    }
                                    ((SubPart) getSlot(2)).setMode(2);
                                    consumeAmmo();
                                    break;
                                }
                            // Type 3 fans getTankReload shots like type 1 when there is more than
                            // one, and otherwise fires a single shot straight along the facing.
                            // None of these shots rolls a crit.
                            case 3:
                                {
                                    int type = stateData[0];
                                    int level = stateData[1];
                                    int damage = stateData[9];
                                    int armor = stateData[10];
                                    int bonus = stateData[11];
                                    Actor spawner = (Actor) this.host;
                                    int rockets = ZombieWoodUnit.getTankReload(stateData[1]);
                                    Actor legs = getLegSprite();
                                    int[] offset = GameEngine.mathHelper.getBuffer(0);
                                    ((Actor) legs).getMarker(2, offset);
                                    int offsetX = offset[0];
                                    int offsetZ = offset[1];
                                    int startX = marker[0] + this.posX + offsetX;
                                    int startZ = marker[1] + this.posZ + offsetZ;
                                    int speed = stateData[4];
                                    int lifetime = stateData[5];
                                    if (rockets > 1) {
                                        int spread = ZombieWoodUnit.getSpread(type, level) << 10;
                                        int step = spread / (rockets - 1);
                                        int baseAngle = (GameEngine.mathHelper.indexToAngle(this.rowIndex) << 10) - (spread >> 1);
                                        for (int i = 0; i < rockets; i++) {
                                            Actor rocket = spawner.spawnProjectile();
                                            ((Actor) rocket).teleportTo(startX, laneOffset, laneOffset + startZ);
                                            rocket.fire(i * step + baseAngle + 512 >> 10, type, level, false, speed, bonus, lifetime, armor, damage, facing);
                                        }
                                    } else {
                                        Actor rocket = spawner.spawnProjectile();
                                        ((Actor) rocket).teleportTo(startX, laneOffset, laneOffset + startZ);
                                        rocket.fire(GameEngine.mathHelper.indexToAngle(this.rowIndex), type, level, false, speed, bonus, lifetime, armor, damage, facing);
                                    }
                                    ((SubPart) getSlot(2)).setMode(2);
                                    consumeAmmo();
                                    break;
                                }
                            // Type 4 aims at the target plus swayOffset, which advances once per
                            // shot, so consecutive shots wander back and forth between the sway
                            // limits.
                            case 4:
                                {
                                    int type = stateData[0];
                                    int level = stateData[1];
                                    int damage = stateData[9];
                                    int armor = stateData[10];
                                    int bonus = stateData[11];
                                    Actor projectile = ((Actor) this.host).spawnProjectile();
                                    Actor legs = getLegSprite();
                                    int[] offset = GameEngine.mathHelper.getBuffer(0);
                                    ((Actor) legs).getMarker(2, offset);
                                    int offsetX = offset[0];
                                    int offsetZ = offset[1];
                                    int startX = marker[0] + this.posX + offsetX;
                                    int startZ = offsetZ + (marker[1] + this.posZ);
                                    Actor shot = (Actor) projectile;
                                    shot.teleportTo(startX, laneOffset, startZ + laneOffset);
                                    Actor target = (Actor) getSlot();
                                    updateSway();
                                    if (target != null) {
                                        int angle = GameEngine.mathHelper.atan2(target.getX() - shot.getX(), target.getZ() - shot.getZ());
                                        int speed = stateData[4];
                                        int lifetime = stateData[5];
                                        projectile.fire(angle + swayOffset, type, level, false, speed, bonus, lifetime, armor, damage, facing);
                                    }
                                    ((SubPart) getSlot(2)).setMode(2);
                                    consumeAmmo();
                                    break;
                                }
                            // Type 5 fires an aimed shot without a crit roll. Its clip is lowered
                            // here directly at index 15 + level rather than through consumeAmmo,
                            // so reaching zero starts no reload; dropWeapon also skips type 5.
                            case 5:
                                {
                                    int type = stateData[0];
                                    int level = stateData[1];
                                    int damage = stateData[9];
                                    int armor = stateData[10];
                                    int bonus = stateData[11];
                                    Actor projectile = ((Actor) this.host).spawnProjectile();
                                    Actor legs = getLegSprite();
                                    int[] offset = GameEngine.mathHelper.getBuffer(0);
                                    ((Actor) legs).getMarker(2, offset);
                                    int offsetX = offset[0];
                                    int offsetZ = offset[1];
                                    int startX = marker[0] + this.posX + offsetX;
                                    int startZ = offsetZ + (marker[1] + this.posZ);
                                    Actor shot = (Actor) projectile;
                                    shot.teleportTo(startX, laneOffset, startZ + laneOffset);
                                    Actor target = (Actor) getSlot();
                                    updateSway();
                                    if (target != null) {
                                        projectile.fire(GameEngine.mathHelper.atan2(target.getX() - shot.getX(), target.getZ() - shot.getZ()), type, level, false, stateData[4],
                                                bonus, stateData[5], armor, damage, facing);
                                    }
                                    ((SubPart) getSlot(2)).setMode(2);
                                    int ammoIndexForType = stateData[0] * 3 + stateData[1];
                                    ammoCounts[ammoIndexForType]--;
                                    GameCore.instance.showAmmo(ammoCounts[ammoIndexForType]);
                                    break;
                                }
                            default:
                                break;
                        }
                    }
                } else if (!isBusy) {
                    resetAnimation();
                }
            } else {
                // With no live target the weapon always returns to its resting animation.
                resetAnimation();
            }
            // The pickup hint shows while an entityType 6 target is within attackRange,
            // isTargetable accepts it and no reload runs. Any other target clears the hint, which
            // also ends isBusy.
            Actor target = getSlot();
            if (target != null) {
                if (GameEngine.mathHelper.distance(this.posX - ((Actor) target).getX(), this.posZ - ((Actor) target).getZ()) < attackRange && ((EntityRef) target).entityType == 6) {
                    if (isTargetable((Actor) target) && !((SubPart) getSlot(5)).isActive()) {
                        ((GameView) GameEngine.activeEngine.getUiLayer()).showPickupHint();
                    }
                } else {
                    clearTarget();
                }
            }
        }
    }

    /**
     * Returns the weapon to its resting animation, cruise in state 1 and idle otherwise. While the
     * firing animation for the type is still playing and not finished, that animation is set again
     * instead. lastFrameKey is reset in both cases. Type 0's alternate animation 43 does not match
     * moveAnimIds and goes straight to the resting branch.
     */
    private void resetAnimation() {
        int weaponType = stateData[0];
        Actor weapon = getWeaponSprite();
        if (weapon.getAnimationId() == moveAnimIds[weaponType]) {
            if (((Actor) weapon).isAnimDone()) {
                if (isAlternateMode()) {
                    weapon.playAnimation(cruiseAnimIds[weaponType], true, rowIndex, getMovementSpeed());
                } else {
                    weapon.playAnimation(idleAnimIds[weaponType], true, rowIndex, getMovementSpeed());
                }
            } else {
                weapon.playAnimation(moveAnimIds[weaponType], false, rowIndex, getMovementSpeed());
            }
            lastFrameKey = -1;
        } else if (isAlternateMode()) {
            weapon.playAnimation(cruiseAnimIds[weaponType], true, rowIndex, getMovementSpeed());
        } else {
            weapon.playAnimation(idleAnimIds[weaponType], true, rowIndex, getMovementSpeed());
        }
    }

    /**
     * Hides the pickup hint and ends the busy close action. setAimTarget calls it for every null
     * target.
     */
    private void clearTarget() {
        ((GameView) GameEngine.activeEngine.getUiLayer()).hidePickupHint();
        isBusy = false;
    }

    /**
     * A moving step from the guard pose: state 29 with the step from fireAt, facing the step
     * direction, and weapon animation 33. State 29 keeps calling it while a direction is held and
     * returns to the guard pose when none is.
     */
    private void startReload(int direction) {
        super.setLocked(false);
        int current = subSprites[0].getAngle();
        if (current != direction && current != -1) {
            lastFacing = (byte) current;
        }
        stateId = 29;
        fireAt(direction);
        setSpriteRow(direction);
        getWeaponSprite().playAnimation(33, true, rowIndex, getMovementSpeed());
    }

    /**
     * Clears slot 5, abandoning any reload that dropWeapon started. The clip count stays as it was
     * until a later dropWeapon or resetAmmo.
     */
    private void clearSpawns() {
        ((SubPart) getSlot(5)).clear();
    }

    /**
     * Rebuilds bounds as {minX, minZ, maxX, maxZ} in world space. On foot it uses frame rectangle
     * variant 1, or variant 2 in the inVehicle mode, offset by the position. Mounted, it uses the
     * rotated footprint.
     */
    private void updateHitbox() {
        if (!isMounted()) {
            if (!inVehicle) {
                GameEngine.activeEngine.getFrameRect(1, 2, 2, 1, bounds);
            } else {
                GameEngine.activeEngine.getFrameRect(1, 2, 2, 2, bounds);
            }
            int x = this.posX;
            int z = this.posZ;
            bounds[0] = bounds[0] + x;
            bounds[1] = bounds[1] + z;
            bounds[2] = x + bounds[2];
            bounds[3] = bounds[3] + z;
        } else {
            updateHitboxBounds();
        }
    }

    /**
     * Sets timers[11] to the sentinel so the charge check in state 0 stays off until key 16 is
     * pressed again, and resets the charge ring in slot 6.
     */
    private void markReady() {
        timers[11] = -19870226;
        ((SubPart) getSlot(6)).reset();
    }

    /**
     * State 3 plays leg animation 1, and tick calls gameOver once it ends. timers[6] is set first
     * so onAttachedTo ignores further hits meanwhile. The reload and the pickup hint are cleared.
     */
    private void enterDeath() {
        clearSpawns();
        clearTarget();
        int cooldown = ZombieWoodGameScreen.cooldownTicks;
        timers[6] = cooldown;
        stateId = 3;
        onVisibilityChanged();
        Actor weapon = getWeaponSprite();
        Actor legs = getLegSprite();
        weapon.beginMoveDefault(0, false, 0);
        legs.beginMoveDefault(1, false, rowIndex);
    }

    /**
     * Moves the cursor to the next row with a wrap to 0, playing sound 27 and refreshing the HUD.
     * It does nothing when no units are carried.
     */
    private static void nextSlot() {
        if (slotCount > 0) {
            GameEngine.activeEngine.playSound(27);
            if (++slotCursor >= slotCount) {
                slotCursor = 0;
            }
            refreshSlotUi();
        }
    }

    /**
     * Reads the drive keys for the mounted unit, one action per tick in the priority 4, 8, 1, 2.
     * Bits 4 and 8 steer, 1 accelerates forward and 2 brakes or reverses. Key 32 dismounts through
     * respawnAt and skips the rest.
     */
    private void handleDriveInput() {
        if (GameEngine.isKeyDown(32)) {
            respawnAt();
        } else {
            int pressed = GameEngine.pressedKeys;
            int held = GameEngine.heldKeys;
            int speed = subSprites[0].speed;
            if ((held & 4) != 0) {
                // Steering needs a speed of at least a quarter of moveSpeed in either direction.
                // With a moveSpeed of 400 that is 100 forward or -100 in reverse, so a stopped
                // unit cannot turn on the spot.
                if (speed >= moveSpeed >> 2 || speed <= -moveSpeed >> 2) {
                    stepTurn(speed, true);
                }
            } else if ((held & 8) != 0) {
                if (speed >= moveSpeed >> 2 || speed <= -moveSpeed >> 2) {
                    GameEngine.activeEngine.playSound(13);
                    stepTurnRight(speed, true);
                }
            } else if ((held & 1) != 0) {
                // Sound 13 plays while accelerating against reverse motion, and sound 29 while
                // speeding up below maxSpeed.
                if (speed < 0) {
                    GameEngine.activeEngine.playSound(13);
                } else if (speed < maxSpeed) {
                    GameEngine.activeEngine.playSound(29);
                }
                subSprites[0].acceleration = moveSpeed;
            } else if ((held & 2) != 0) {
                // Bit 2 while still rolling forward brakes and forbids reversing. Reversing is
                // allowed again only after a tick with no drive key, which sets canReverse; until
                // then bit 2 holds the unit at speed 0.
                if (speed > 0) {
                    GameEngine.activeEngine.playSound(13);
                    canReverse = false;
                    subSprites[0].acceleration = -moveSpeed;
                } else if (canReverse) {
                    subSprites[0].acceleration = -moveSpeed;
                    if (speed > -maxSpeed) {
                        GameEngine.activeEngine.playSound(29);
                    }
                } else {
                    subSprites[0].acceleration = 0;
                    subSprites[0].speed = 0;
                }
            } else {
                // With no drive key, the turn build-up and the sound counter reset and the unit
                // coasts with zero acceleration.
                turnCounter = 0;
                canReverse = true;
                turnAccumulator = 0;
                subSprites[0].acceleration = 0;
            }
        }
    }

    /**
     * Resting state 10 of the inVehicle mode, with leg animation 59. The unit is unlocked so it
     * can act again.
     */
    private void enterIdle() {
        onVisibilityChanged();
        stateId = 10;
        super.setLocked(false);
        Actor weapon = getWeaponSprite();
        Actor legs = getLegSprite();
        weapon.beginMoveDefault(0, false, rowIndex);
        legs.beginMoveDefault(59, true, rowIndex);
    }

    /**
     * State 22 follows the struggle. It uses leg animation 70 after rage and 59 otherwise, and
     * tells the struggle effect in slot 8 to finish. tick returns to state 10 when that effect
     * ends or, without rage, on any key.
     */
    private void enterEscape() {
        Actor weapon = getWeaponSprite();
        Actor legs = getLegSprite();
        stateId = 22;
        weapon.beginMoveDefault(0, false, rowIndex);
        if (rageMode) {
            legs.beginMoveDefault(70, true, rowIndex);
        } else {
            legs.beginMoveDefault(59, true, rowIndex);
        }
        ((SubPart) getSlot(8)).finish();
    }

    /**
     * State 24 plays leg animation 72 once, and tick calls gameOver when it ends.
     */
    private void enterSprint() {
        Actor weapon = getWeaponSprite();
        Actor legs = getLegSprite();
        onVisibilityChanged();
        stateId = 24;
        weapon.beginMoveDefault(0, false, rowIndex);
        legs.beginMoveDefault(72, false, rowIndex);
    }

    /**
     * Starts the level-exit transition: state 39 with timers[14] at 1000. States 37 and 38 defer
     * it through pendingExit, which tick retries every frame. States 36 and 39 drop the request
     * without setting the flag. The on-foot idle pose is set, enemies are paused, and
     * updateAttackTimer finishes once the timer has run out.
     */
    private void tryExitLevel() {
        if (stateId != 38 && stateId != 37) {
            if (!isTransitioning()) {
                pendingExit = false;
                timers[14] = 1000;
                stateId = 39;
                GameEngine.activeEngine.playEffect(5);
                GameEngine.activeEngine.setEffectPending(-1);
                onVisibilityChanged();
                if (!isMounted() && !inVehicle) {
                    Actor weapon = getWeaponSprite();
                    int weaponType = stateData[0];
                    weapon.playAnimation(idleAnimIds[weaponType], true, rowIndex, getMovementSpeed());
                    getLegSprite().playAnimation(22, true, rowIndex, getMovementSpeed());
                }
                LevelScene scene = (LevelScene) (Actor) this.host;
                scene.pauseEnemies();
                scene.refreshScene();
            }
        } else {
            pendingExit = true;
        }
    }

    private void setTurnSpeed(int speed) {
        subSprites[0].speed = speed;
    }

    /**
     * State 16 of the exit jump: sound 21, leg animation 65 and a push in the given direction for
     * one frame's length. State 11 calls it with the found side doubled into an eight-way
     * direction.
     */
    private void enterAim(int direction) {
        GameEngine.activeEngine.playSound(21);
        Actor weapon = getWeaponSprite();
        Actor legs = getLegSprite();
        stateId = 16;
        weapon.beginMoveDefault(0, false, rowIndex);
        legs.beginMoveDefault(65, false, rowIndex);
        int duration = legs.getCurrentFrame()[4] << 10;
        int speed = GameEngine.mathHelper.scaleTime(duration, getMovementSpeed());
        subSprites[0].push(direction, speed);
    }

    /**
     * Picks the gun to hold when not mounted. If selectedLayout appears in GameCore.tileIndices (a
     * list that ends at -1), its position there is used; otherwise count - 1, the last gun added,
     * is used. The chosen index addresses a {type, level} pair in gunSlots and is stored in
     * stateData[12]. With no match, count must be at least 1.
     */
    private void selectGun(int count) {
        if (!isMounted()) {
            int fallback = count - 1;
            int index;
            // Breaking out of the labelled block skips the fallback, so index keeps the position
            // found in the list.
            found: {
                if (selectedLayout != -1) {
                    for (index = 0; index < GameCore.tileIndices.length; index++) {
                        short gun = GameCore.tileIndices[index];
                        if (gun == selectedLayout) {
                            break found;
                        }
                        if (gun == -1) {
                            break;
                        }
                    }
                }
                index = fallback;
            }
            setLimits(gunSlots[index << 1], gunSlots[(index << 1) + 1]);
            stateData[12] = index;
        }
    }

    /**
     * Hides the slow effect in slot 7. tick calls this when the timers[8] window that attack type
     * 9 opened has run out.
     */
    private void resetHud() {
        ((SubPart) getSlot(7)).hide();
    }

    /**
     * Resting state 0 on foot, where most other sequences end. It leaves the inVehicle mode,
     * clears the busy and restart flags, starts a reload if the clip is empty, returns to layer 5,
     * ends any interaction by clearing slot 24, arms markReady and hides the ladder rings.
     */
    private void enterNeutral() {
        onVisibilityChanged();
        idleOnLadder = false;
        inVehicle = false;
        isBusy = false;
        pendingRestart = false;
        int ammoIndex = getAmmoIndex();
        int capacity = stateData[7];
        if (ammoCounts[ammoIndex] <= 0 && capacity > 0) {
            dropWeapon();
        }
        setLayerIndex(5);
        Actor target = getSlot();
        if (hasTargetInRange()) {
            lookAt((Actor) target);
        }
        super.setLocked(false);
        Actor weapon = getWeaponSprite();
        // Animation id 0 is the blank set by onReset and by the death and other sequences, so only
        // then does the idle animation for the gun start here.
        if (weapon.getAnimationId() == 0) {
            int weaponType = stateData[0];
            weapon.playAnimation(idleAnimIds[weaponType], true, rowIndex, getMovementSpeed());
        }
        weapon.resetFrame();
        Actor legs = getLegSprite();
        legs.playAnimation(22, true, rowIndex, getMovementSpeed());
        legs.resetFrame();
        onVisibilityChanged();
        stateId = 0;
        setSecondaryTarget(null);
        markReady();
        SubPart aimRing = (SubPart) getSlot(10);
        SubPart hpRing = (SubPart) getSlot(11);
        aimRing.hide();
        hpRing.hide();
    }

    /**
     * Stopped drive state 8, showing leg animation 130 at the drive heading.
     */
    private void enterWalk() {
        super.setLocked(false);
        getLegSprite().beginMoveDefault(130, true, colIndex);
        onVisibilityChanged();
        stateId = 8;
    }

    /**
     * Chooses the aim target in slot 19. A target picked with key 32 in slot 20 wins. Otherwise it
     * takes the nearest live enemy within stateData[8] inside the cone around the first
     * controller's direction. If there is none, it falls back to the nearest one inside the cone
     * around the facing row; both cones have half-width stateData[2]. A choice that is not alive
     * or not visible is cleared again.
     */
    private void updateTargets() {
        EntityRef node = host.slots[11];
        int hint = Integer.MAX_VALUE;
        for (; node != null; node = node.getLinkNext(11)) {
            hint = ((Actor) node).minDistance(hint);
        }
        Actor autoTarget = getAutoTarget();
        // The auto target in slot 21 is dropped and the host highlight cleared as soon as
        // canSeeTarget fails for it.
        if (autoTarget != null && !canSeeTarget((Actor) autoTarget)) {
            setTarget(null);
            ((Actor) host).clearHighlight();
        } else if (GameEngine.isKeyDown(32)) {
            if (getTargetSprite() == null && autoTarget != null) {
                if (!autoTarget.isBoardable()) {
                    setPrimaryTarget(autoTarget);
                    lookAt((Actor) autoTarget);
                }
            } else {
                setPrimaryTarget((Actor) null);
            }
        }
        Actor primary = getTargetSprite();
        if (primary == null) {
            int range = stateData[8];
            int cone = stateData[2];
            EntityRef enemyNode = host.slots[4];
            int facingAngle = GameEngine.mathHelper.indexToAngle(rowIndex);
            int aimDirection = getAimRange();
            Actor closestInFacing = null;
            Actor closestInAim = null;
            int closestDistance = range;
            // pick the closest enemy inside the aim cone, falling back to the facing cone
            while (enemyNode != null) {
                Actor enemy = (Actor) enemyNode;
                int nextRange;
                // Only enemies whose isLocked is true and whose getPrevUnit is not null count. The
                // others keep the previous choice and leave range unchanged.
                if (((Actor) enemy).isLocked() && ((Actor) enemy).getPrevUnit() != null) {
                    int dx = ((Actor) enemy).getX() - posX;
                    int dz = ((Actor) enemy).getZ() - posZ;
                    nextRange = GameEngine.mathHelper.distance(dx, dz);
                    // range shrinks to the distance of each accepted aim-cone enemy, so later
                    // enemies must be nearer to replace it. A rejected enemy keeps the previous
                    // choice because enemy is set back to closestInAim. closestDistance does the
                    // same for the facing cone.
                    if (nextRange < closestDistance || nextRange < range) {
                        int angle = GameEngine.mathHelper.atan2(dx, dz);
                        if (nextRange < closestDistance && isClearAt(angle, facingAngle, cone)) {
                            closestInFacing = enemy;
                            closestDistance = nextRange;
                        }
                        if (nextRange >= range || !isClearAt(angle, aimDirection, cone)) {
                            nextRange = range;
                            enemy = closestInAim;
                        }
                    } else {
                        nextRange = range;
                        enemy = closestInAim;
                    }
                } else {
                    nextRange = range;
                    enemy = closestInAim;
                }
                enemyNode = enemyNode.getLinkNext(4);
                closestInAim = enemy;
                range = nextRange;
            }
            if (closestInAim == null) {
                if (closestInFacing != null) {
                    closestInAim = closestInFacing;
                } else {
                    closestInAim = null;
                }
            }
            setAimTarget(closestInAim);
            if (!hasTargetInRange() || !canSeeTarget((Actor) closestInAim)) {
                setAimTarget(null);
            }
        } else {
            setAimTarget(primary);
        }
    }

    /**
     * Ends transition states 38 and 39 once timers[14] is no longer positive. Mounted or in the
     * inVehicle mode, the unit goes straight back to the drive or climb rest state and reports to
     * the scene. On foot, it locks the unit and plays its own animation 174, moving 39 to 36 and
     * 38 to 37 for readStateTimer to finish.
     */
    private void updateAttackTimer() {
        int remaining = timers[14];
        Actor enemy = getEnemySprite();
        if (remaining <= 0) {
            if (isMounted()) {
                switch (stateId) {
                    case 38:
                        if (enemy != null) {
                            enemy.dismiss();
                        }
                        enterWalk();
                        break;
                    case 39:
                        enterWalk();
                        GameCore.instance.closeOverlay();
                        break;
                    default:
                        break;
                }
                LevelScene.current.onStateFinished();
            } else if (inVehicle) {
                switch (stateId) {
                    case 38:
                        if (enemy != null) {
                            enemy.dismiss();
                        }
                        enterIdle();
                        break;
                    case 39:
                        enterIdle();
                        GameCore.instance.closeOverlay();
                        break;
                    default:
                        break;
                }
                LevelScene.current.onStateFinished();
            } else {
                super.setLocked(true);
                clearSpawns();
                setSpriteRow(2);
                playOwnAnimation(174, false, GameEngine.defaultSpeed);
                if (stateId == 39) {
                    GameCore.instance.closeOverlay();
                    stateId = 36;
                } else {
                    stateId = 37;
                }
            }
        }
    }

    /**
     * Refills the current clip to the gun's size, shows the count and clears slot 5, which
     * completes the reload.
     */
    private void resetAmmo() {
        int ammoIndex = getAmmoIndex();
        ammoCounts[ammoIndex] = stateData[7];
        GameCore.instance.showAmmo(ammoCounts[ammoIndex]);
        clearSpawns();
    }

    /**
     * Rebuilds the mounted footprint from leg marker 98, which gives four {x, z} corners relative
     * to the unit at the heading in colIndex. bounds is then set to their box widened by one on
     * each side. Corners (-4,-8), (4,-8), (4,8) and (-4,8) at (100, 200) give bounds {95, 191,
     * 105, 209}.
     */
    private void updateHitboxBounds() {
        Actor legs = getLegSprite();
        byte direction = this.colIndex;
        ((Actor) legs).getMarker(98, hitboxCorners);
        int x = this.posX;
        int z = this.posZ;
        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxZ = Integer.MIN_VALUE;
        // the marker's corner order flips when facing backwards
        if (direction >= 5 && direction <= 11) {
            // XOR swaps exchange corner 0 with corner 3 and corner 1 with corner 2. They work here
            // only because each pair uses two different indices.
            hitboxCorners[0] ^= hitboxCorners[6];
            hitboxCorners[6] ^= hitboxCorners[0];
            hitboxCorners[0] ^= hitboxCorners[6];
            hitboxCorners[1] ^= hitboxCorners[7];
            hitboxCorners[7] ^= hitboxCorners[1];
            hitboxCorners[1] ^= hitboxCorners[7];
            hitboxCorners[2] ^= hitboxCorners[4];
            hitboxCorners[4] ^= hitboxCorners[2];
            hitboxCorners[2] ^= hitboxCorners[4];
            hitboxCorners[3] ^= hitboxCorners[5];
            hitboxCorners[5] ^= hitboxCorners[3];
            hitboxCorners[3] ^= hitboxCorners[5];
        }
        for (int i = 0; i < hitboxCorners.length >> 1; i++) {
            hitboxCorners[i << 1] = hitboxCorners[i << 1] + x;
            hitboxCorners[(i << 1) + 1] = hitboxCorners[(i << 1) + 1] + z;
            if (hitboxCorners[i << 1] < minX) {
                minX = hitboxCorners[i << 1];
            }
            if (hitboxCorners[i << 1] > maxX) {
                maxX = hitboxCorners[i << 1];
            }
            if (hitboxCorners[(i << 1) + 1] < minZ) {
                minZ = hitboxCorners[(i << 1) + 1];
            }
            if (hitboxCorners[(i << 1) + 1] > maxZ) {
                maxZ = hitboxCorners[(i << 1) + 1];
            }
        }
        minX--;
        this.bounds[0] = minX;
        minZ--;
        this.bounds[1] = minZ;
        maxX++;
        this.bounds[2] = maxX;
        maxZ++;
        this.bounds[3] = maxZ;
    }

    /**
     * Finishes on-foot transitions once the unit's own animation ends. State 36 goes to the guard
     * pose when pendingRestart is set, and to neutral otherwise. State 37 also dismisses the enemy
     * sprite. The scene is told whenever the animation has ended, whatever the state.
     */
    private void readStateTimer() {
        Actor enemy = getEnemySprite();
        if (isAnimDone()) {
            switch (stateId) {
                case 36:
                    {
                        if (pendingRestart) {
                            enterGuard();
                            break;
                        }
                        enterNeutral();
                        int weaponType = stateData[0];
                        getWeaponSprite().playAnimation(idleAnimIds[weaponType], true, rowIndex, getMovementSpeed());
                        break;
                    }
                case 37:
                    {
                        if (enemy != null) {
                            enemy.dismiss();
                        }
                        int weaponType = stateData[0];
                        getWeaponSprite().playAnimation(idleAnimIds[weaponType], true, rowIndex, getMovementSpeed());
                        enterNeutral();
                        break;
                    }
                default:
                    break;
            }
            LevelScene.current.onStateFinished();
        }
    }

    /**
     * Guard pose, state 28: idle legs and weapon animation 32. Moving from here goes through
     * startReload.
     */
    private void enterGuard() {
        super.setLocked(false);
        Actor weapon = getWeaponSprite();
        getLegSprite().playAnimation(22, true, rowIndex, getMovementSpeed());
        weapon.playAnimation(32, true, rowIndex, getMovementSpeed());
        onVisibilityChanged();
        stateId = 28;
    }

    /**
     * Turns held key bits into an eight-way direction, or -1. Bits 0x1000, 0x400, 0x2000 and 0x800
     * take precedence and give 3, 5, 1 and 7. Otherwise bits 4 and 8 combine with 1 and 2. For
     * example, 4 alone gives 4, 4 with 1 gives 5, 8 with 2 gives 1 and 2 alone gives 2, while 4
     * with 2 keeps the starting 3.
     */
    private static int readDirection() {
        int direction = 3;
        int held = GameEngine.heldKeys;
        if ((held & 0x1000) == 0) {
            if ((held & 0x400) != 0) {
                direction = 5;
            } else if ((held & 0x2000) != 0) {
                direction = 1;
            } else if ((held & 0x800) != 0) {
                direction = 7;
            } else if ((held & 4) != 0) {
                if ((held & 1) != 0) {
                    direction = 5;
                } else if ((held & 2) == 0) {
                    direction = 4;
                }
            } else {
                direction = (held & 8) != 0 ? (held & 1) != 0 ? 7 : (held & 2) != 0 ? 1 : 0
                        : (held & 1) != 0 ? 6 : (held & 2) != 0 ? 2 : -1;
            }
        }
        return direction;
    }

    /**
     * Mirror of stepTurn. Positive speed steps the heading up and zero or negative speed steps it
     * down. While gradual, it subtracts from turnAccumulator down to -lookRange. It probes corners
     * 3 and 1, or 2 and 0, and nudges in the opposite directions when a turn is blocked.
     */
    private boolean stepTurnRight(int speed, boolean gradual) {
        boolean turned = false;
        int direction = this.colIndex;
        if (turnAccumulator > -lookRange && gradual) {
            turnAccumulator -= GameEngine.mathHelper.abs(speed / (maxSpeed / 10)) + 1;
        } else {
            turnCounter++;
            if (turnCounter > 2) {
                turnCounter = 0;
                GameEngine.activeEngine.playSound(13);
            }
            turnAccumulator = 0;
            if (speed > 0) {
                Actor legs = getLegSprite();
                direction++;
                int next = direction % 16;
                this.colIndex = (byte) next;
                legs.beginMoveDefault(131, true, next);
                updateHitboxBounds();
                int frontTile = ((Actor) host).tileAt(hitboxCorners[6], hitboxCorners[7]);
                int sideTile = ((Actor) host).tileAt(hitboxCorners[2], hitboxCorners[3]);
                if (frontTile != 0) {
                    int restored = next - 1;
                    if (restored < 0) {
                        restored = 15;
                    }
                    this.colIndex = (byte) restored;
                    legs.beginMoveDefault(131, true, restored);
                    updateHitboxBounds();
                    // The nudges here run the other way round from stepTurn. For example, heading
                    // 0 pushes along 2 when both corners 3 and 2 are clear one stepSize further.
                    switch (restored) {
                        case 0:
                            {
                                int aheadA = ((Actor) host).tileAt(hitboxCorners[6], hitboxCorners[7] + stepSize);
                                int aheadB = ((Actor) host).tileAt(hitboxCorners[4], hitboxCorners[5] + stepSize);
                                if (aheadA == 0 && aheadB == 0) {
                                    subSprites[1].push(2, angleUnit);
                                }
                                break;
                            }
                        case 4:
                            {
                                int aheadA = ((Actor) host).tileAt(hitboxCorners[6] - stepSize, hitboxCorners[7]);
                                int aheadB = ((Actor) host).tileAt(hitboxCorners[4] - stepSize, hitboxCorners[5]);
                                if (aheadA == 0 && aheadB == 0) {
                                    subSprites[1].push(4, angleUnit);
                                }
                                break;
                            }
                        case 8:
                            {
                                int aheadA = ((Actor) host).tileAt(hitboxCorners[6], hitboxCorners[7] - stepSize);
                                int aheadB = ((Actor) host).tileAt(hitboxCorners[4], hitboxCorners[5] - stepSize);
                                if (aheadA == 0 && aheadB == 0) {
                                    subSprites[1].push(6, angleUnit);
                                }
                                break;
                            }
                        case 12:
                            {
                                int aheadA = ((Actor) host).tileAt(hitboxCorners[6] + stepSize, hitboxCorners[7]);
                                int aheadB = ((Actor) host).tileAt(hitboxCorners[4] + stepSize, hitboxCorners[5]);
                                if (aheadA == 0 && aheadB == 0) {
                                    subSprites[1].push(0, angleUnit);
                                }
                                break;
                            }
                        default:
                            teleportTo(prevX, prevY, prevZ);
                            break;
                    }
                } else if (sideTile != 0) {
                    int restored = next - 1;
                    if (restored < 0) {
                        restored = 15;
                    }
                    this.colIndex = (byte) restored;
                    // Side-push quadrants: headings 0 to 3 push along 2, 4 to 7 along 4, 8 to 11
                    // along 6 and 12 to 15 along 0.
                    switch (restored) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            subSprites[1].push(2, angleUnit);
                            break;
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            subSprites[1].push(4, angleUnit);
                            break;
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                            subSprites[1].push(6, angleUnit);
                            break;
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                            subSprites[1].push(0, angleUnit);
                            break;
                        default:
                            break;
                    }
                    legs.beginMoveDefault(131, true, restored);
                    updateHitboxBounds();
                    turned = false;
                } else {
                    turned = true;
                }
            } else {
                Actor legs = getLegSprite();
                if (--direction < 0) {
                    direction = 15;
                }
                this.colIndex = (byte) direction;
                legs.beginMoveDefault(131, true, direction);
                updateHitboxBounds();
                int frontTile = ((Actor) host).tileAt(hitboxCorners[4], hitboxCorners[5]);
                int sideTile = ((Actor) host).tileAt(hitboxCorners[0], hitboxCorners[1]);
                if (frontTile != 0) {
                    int restored = (direction + 1) % 16;
                    this.colIndex = (byte) restored;
                    legs.beginMoveDefault(131, true, restored);
                    updateHitboxBounds();
                    switch (restored) {
                        case 0:
                            {
                                int aheadA = ((Actor) host).tileAt(hitboxCorners[6], hitboxCorners[7] + stepSize);
                                int aheadB = ((Actor) host).tileAt(hitboxCorners[4], hitboxCorners[5] + stepSize);
                                if (aheadA == 0 && aheadB == 0) {
                                    subSprites[1].push(2, angleUnit);
                                }
                                break;
                            }
                        case 4:
                            {
                                int aheadA = ((Actor) host).tileAt(hitboxCorners[6] - stepSize, hitboxCorners[7]);
                                int aheadB = ((Actor) host).tileAt(hitboxCorners[4] - stepSize, hitboxCorners[5]);
                                if (aheadA == 0 && aheadB == 0) {
                                    subSprites[1].push(4, angleUnit);
                                }
                                break;
                            }
                        case 8:
                            {
                                int aheadA = ((Actor) host).tileAt(hitboxCorners[6], hitboxCorners[7] - stepSize);
                                int aheadB = ((Actor) host).tileAt(hitboxCorners[4], hitboxCorners[5] - stepSize);
                                if (aheadA == 0 && aheadB == 0) {
                                    subSprites[1].push(6, angleUnit);
                                }
                                break;
                            }
                        case 12:
                            {
                                int aheadA = ((Actor) host).tileAt(hitboxCorners[6] + stepSize, hitboxCorners[7]);
                                int aheadB = ((Actor) host).tileAt(hitboxCorners[4] + stepSize, hitboxCorners[5]);
                                if (aheadA == 0 && aheadB == 0) {
                                    subSprites[1].push(0, angleUnit);
                                }
                                break;
                            }
                        default:
                            teleportTo(prevX, prevY, prevZ);
                            break;
                    }
                } else if (sideTile != 0) {
                    int restored = (direction + 1) % 16;
                    this.colIndex = (byte) restored;
                    switch (restored) {
                        case 0:
                        case 13:
                        case 14:
                        case 15:
                            subSprites[1].push(2, angleUnit);
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            subSprites[1].push(4, angleUnit);
                            break;
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                            subSprites[1].push(6, angleUnit);
                            break;
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                            subSprites[1].push(0, angleUnit);
                            break;
                        default:
                            break;
                    }
                    legs.beginMoveDefault(131, true, restored);
                    updateHitboxBounds();
                } else {
                    turned = true;
                }
            }
        }
        return turned;
    }

    private Actor getWeaponSprite() {
        return (Actor) getSlot(17);
    }

    private Actor getLegSprite() {
        return (Actor) getSlot(18);
    }

    private Actor getTargetSprite() {
        return (Actor) getSlot(20);
    }

    /**
     * Animation speed for every playAnimation call. It is alternateCredits while the slot 7 effect
     * reports slowed, which attack type 9 starts, and the engine default otherwise.
     */
    private int getMovementSpeed() {
        return ((SubPart) getSlot(7)).isSlowed() ? alternateCredits : GameEngine.defaultSpeed;
    }

    public void clearCache() {}

    /**
     * Health as used by the HUD, by isLocked and by damage. While mounted it is the boarded
     * actor's, otherwise this unit's; getMaxHealth follows the same rule.
     */
    public int getHealth() {
        Actor vehicle = getPendingSprite();
        return vehicle != null ? vehicle.getHitPoints() : (int) hitPoints;
    }

    public int getMaxHealth() {
        Actor vehicle = getPendingSprite();
        return vehicle != null ? vehicle.getMaxHitPoints() : (int) maxHitPoints;
    }

    private Actor getSecondaryTarget() {
        return (Actor) getSlot(24);
    }

    /**
     * Returns the direction of the first MoveController, not a distance. updateTargets and the
     * ladder and exit searches use it as the aim direction.
     */
    private int getAimRange() {
        return subSprites[0].direction;
    }

    /**
     * True when target is closer than stateData[8] and isPathClear passes with the mask for the
     * current facing. A facing outside 0 to 3 uses mask 0.
     */
    private boolean canSeeTarget(Actor target) {
        int result = 0;
        if (ZombieUnit.distanceBetween(target, this) < stateData[8]) {
            switch (facing) {
                case 0:
                    result = 134217730;
                    break;
                case 1:
                    result = 134219776;
                    break;
                case 2:
                    result = 134225920;
                    break;
                case 3:
                    result = 134218240;
                    break;
                default:
                    break;
            }
            result = isPathClear(target, result) ? 1 : 0;
        }
        return result != 0;
    }

    /**
     * Stores the auto target in slot 21. Clearing it also clears the key 32 pick in slot 20.
     */
    public final void setTarget(Actor target) {
        if (target == null) {
            setPrimaryTarget((Actor) null);
        }
        EntityRef ref = (EntityRef) target;
        slots[21] = ref;
    }

    /**
     * Applies other's attack to this unit when this unit can be hit now (getPrevUnit), canInteract
     * accepts other's attack type, and this unit's top shape overlaps other's push bounds.
     */
    public final void tryPush(Actor other) {
        Actor self = getPrevUnit();
        if (self != null && other != null && self.canInteract(other) && GameEngine.mathHelper.rectsOverlap(self.getTopShape(), other.getPushBounds())) {
            self.onAttachedTo(other);
        }
    }

    /**
     * Appends a {type, level} pair unless that exact pair is already carried. When the current gun
     * slot holds -1, as loadGuns leaves it, the first carried gun is equipped.
     */
    public final void addGun(int type, int level) {
        for (int i = 0; i < gunCount; i++) {
            if (gunSlots[i << 1] == type && gunSlots[(i << 1) + 1] == level) {
                Actor engine = GameEngine.activeEngine;
                new StringBuffer("Add gun:the gun already exist! ").append(type);
                engine.clearNotice();
                return;
            }
        }
        if (gunCount >= gunSlots.length >> 1) {
            GameEngine.activeEngine.clearNotice();
        }
        gunSlots[gunCount << 1] = type;
        gunSlots[(gunCount << 1) + 1] = level;
        gunCount++;
        int current = getCurrentGunIndex();
        if (gunSlots[current << 1] == -1) {
            setLimits(gunSlots[0], gunSlots[1]);
        }
    }

    /**
     * Calls the base method only when the row actually changes, so callers can set the row every
     * tick.
     */
    @Override
    public final void setSpriteRow(int direction) {
        if (rowIndex != direction) {
            super.setSpriteRow(direction);
        }
    }

    /**
     * Starts the interaction with target: state 30 with leg animation 73, then tick's interaction
     * branch runs states 31, 32 and 33. time is stored in timers[15], and state 31 waits for it to
     * run out. The reload and the pickup hint are cleared first.
     */
    public final void enterSpecialState(int time, Actor target) {
        GameEngine.activeEngine.playSound(14);
        Actor weapon = getWeaponSprite();
        Actor legs = getLegSprite();
        clearTarget();
        clearSpawns();
        onVisibilityChanged();
        stateId = 30;
        timers[15] = time;
        setSecondaryTarget(target);
        weapon.beginMoveDefault(0, false, rowIndex);
        legs.beginMoveDefault(73, false, rowIndex);
    }

    /**
     * Counts a kill. It forwards the kill to the enemy sprite, raises the streak (at most 99) and
     * maxCombo, grants the victim's experience unless killType is -1, and restarts the 1500 streak
     * window in timers[7] after which tick resets the streak.
     */
    public final void onKill(Actor killed, int killType) {
        Actor enemy = getEnemySprite();
        Actor victim = (Actor) killed;
        if (enemy != null) {
            enemy.notifyKill(victim, killType);
        }
        totalKills++;
        if (++streak > 99) {
            streak = 99;
        }
        if (killType != -1) {
            addExperience(killed.getExperienceValue(), true);
        }
        if (streak > maxCombo) {
            maxCombo = streak;
        }
        timers[7] = 1500;
        ((GameView) GameEngine.activeEngine.getUiLayer()).showStreak(streak);
    }

    @Override
    public final void onDamage(int damage) {
        ((SubPart) getSlot(15)).showDamage(damage);
    }

    /**
     * Applies damage through setHealth, so a mounted unit's boarded actor takes it. Once isLocked
     * reports no health left, a mounted unit dismounts and the game ends at once, while on foot
     * the death state starts. Damage is ignored during transitions 36 to 39.
     */
    @Override
    public final void onAction(int damage) {
        if (!isTransitioning()) {
            setHealth(getHealth() - damage);
            if (!isLocked()) {
                if (isMounted()) {
                    respawnAt();
                    GameCore.instance.gameOver();
                } else {
                    GameEngine.activeEngine.playSound(43);
                    enterDeath();
                }
            }
        }
    }

    /**
     * Every position change rebuilds bounds, so the collision code can test bounds right after
     * calling setPosition.
     */
    @Override
    public final void setPosition(int x, int y, int z) {
        super.setPosition(x, y, z);
        updateHitbox();
    }

    @Override
    public final void setDirection(int direction) {
        setSpriteRow(direction);
    }

    /**
     * Handles event numbers 0, 28 and 29. Event 0 returns to neutral, firing once first if a
     * restart was pending. Event 28 enters the guard pose and marks a pending restart. Event 29
     * starts the guard step towards direction 0.
     */
    @Override
    public final void onTick(int event) {
        switch (event) {
            case 0:
                if (pendingRestart) {
                    pendingRestart = false;
                    handleFire();
                }
                enterNeutral();
                break;
            case 28:
                pendingRestart = true;
                enterGuard();
                break;
            case 29:
                startReload(0);
                break;
            default:
                break;
        }
    }

    /**
     * Stores delay in timers[11], the same timer that state 0 tests for the charge and that
     * getCooldown returns.
     */
    @Override
    public final void onMove(int delay) {
        timers[11] = delay;
    }

    /**
     * Adds percent of this unit's maxHitPoints, capped at that maximum. With a maximum of 120, 25
     * percent adds 30, so 100 health becomes 120 rather than 130.
     */
    public final void healPercent(int percent) {
        int amount = this.maxHitPoints * percent / 100;
        int health = getHealth();
        short max = this.maxHitPoints;
        setHealth((short) GameEngine.mathHelper.minOf(amount + health, max));
        refreshHud();
    }

    @Override
    public final void onDeactivateHook() {}

    @Override
    public final int getCooldown() {
        return timers[11];
    }

    /**
     * Refreshes the collision shapes: shapeBounds from frame rectangle variant 0 in world space,
     * then bounds through updateHitbox. While busy, the legs' shadow is projected into
     * cacheRegion, the rectangle that getPushBounds returns on foot. respawnAt calls this after
     * each move to test the new spot.
     */
    @Override
    protected final void onPrepare() {
        GameEngine.activeEngine.getFrameRect(1, 2, 2, 0, shapeBounds);
        int x = this.posX;
        int z = this.posZ;
        shapeBounds[0] = shapeBounds[0] + x;
        shapeBounds[1] = shapeBounds[1] + z;
        shapeBounds[2] = x + shapeBounds[2];
        shapeBounds[3] = shapeBounds[3] + z;
        updateHitbox();
        if (isBusy) {
            Actor legs = getLegSprite();
            legs.projectShadow(0, cacheRegion, legs.getX(), legs.getZ() - legs.getY());
        }
    }

    /**
     * Registers this unit in the host board's lists 0 and 3.
     */
    @Override
    public final void onActivate() {
        Board board = this.host;
        board.add(this, 0);
        board.add(this, 3);
    }

    /**
     * Draws the unit and its attached parts in a fixed order. While the hit timer runs, drawing is
     * skipped whenever bit 0x80 of the timer is set, so the unit blinks in periods of 128 timer
     * units: with 1200 left it is hidden, with 1100 left it is drawn. When needsSync is set,
     * syncState replaces the sprite drawing.
     */
    @Override
    public final void onLateUpdate() {
        int flash = timers[6];
        // blink while invulnerable after a hit
        if (flash <= 0 || (flash & 0x80) == 0) {
            SubPart aimRing = (SubPart) getSlot(10);
            SubPart counter = (SubPart) getSlot(13);
            counter.draw();
            aimRing.draw();
            SubPart panel = (SubPart) getSlot(1);
            SubPart healthBar = (SubPart) getSlot(2);
            SubPart armorBar = (SubPart) getSlot(0);
            SubPart slowEffect = (SubPart) getSlot(7);
            SubPart struggleEffect = (SubPart) getSlot(8);
            SubPart landingEffect = (SubPart) getSlot(9);
            SubPart hpRing = (SubPart) getSlot(11);
            SubPart rageEffect = (SubPart) getSlot(12);
            SubPart interactEffect = (SubPart) getSlot(14);
            armorBar.draw();
            healthBar.draw();
            if (needsSync) {
                syncState();
            } else {
                if (inVehicle) {
                    Actor legs = getLegSprite();
                    beginOverlay();
                    legs.drawOverlay();
                }
                Actor weapon = getWeaponSprite();
                getLegSprite().drawSprite();
                weapon.drawSprite();
                panel.draw();
                hpRing.draw();
                slowEffect.draw();
                struggleEffect.draw();
                landingEffect.draw();
                rageEffect.draw();
                interactEffect.draw();
                counter.hide();
            }
        }
    }

    /**
     * Read as the attack type by canInteract and onAttachedTo: 11 while busy, -1 otherwise.
     */
    @Override
    public final int getTargetId() {
        return isBusy ? 11 : -1;
    }

    @Override
    public final int getCost() {
        return isMounted() ? 0 : 1;
    }

    /**
     * Damage this unit deals when passed as attacker to onAttachedTo, where the victim reads
     * getRange: 20 while busy, 100 otherwise.
     */
    @Override
    public final int getRange() {
        return isBusy ? 20 : 100;
    }

    /**
     * Equips the gun {type, level} and recomputes stateData only when it differs from the current
     * one. onReset sets both to -1 first, so the next call always recomputes.
     */
    void setLimits(int type, int level) {
        if (stateData[0] != type || stateData[1] != level) {
            stateData[0] = type;
            stateData[1] = level;
            int cone = ZombieWoodUnit.getBuildTime(type, level);
            stateData[2] = GameEngine.mathHelper.degreesToAngle(cone);
            int reload = ZombieWoodUnit.getRange(type, level);
            // The frame count of animation set (1, 2, 0) divided by the value from getRange gives
            // the reload cooldown. A value of 0 leaves stateData[3] as it was.
            int frames = GameEngine.activeEngine.getFrameCount(1, 2, 0);
            if (reload != 0) {
                stateData[3] = GameEngine.mathHelper.divide(frames, reload);
            }
            stateData[4] = ZombieWoodUnit.getSpeed(type, level);
            stateData[6] = ZombieWoodUnit.getCost(type, level);
            stateData[7] = ZombieWoodUnit.getHealth(type, level);
            stateData[8] = ZombieWoodUnit.getMoveSpeed(type, level);
            stateData[5] = ZombieWoodUnit.getSightRange(type, level);
            stateData[9] = ZombieWoodUnit.getDamage(type, level);
            // Computed after [8] and [4] are set, because it divides one by the other.
            stateData[11] = GameEngine.mathHelper.divFixed(stateData[8], stateData[4]);
            stateData[10] = ZombieWoodUnit.getArmor(type, level);
            // Switching guns cancels a running reload and immediately starts one if the new gun's
            // clip is empty. The HUD then shows the new gun and its clip.
            clearSpawns();
            int ammoIndex = getAmmoIndex();
            if (stateData[7] > 0 && ammoCounts[ammoIndex] <= 0) {
                dropWeapon();
            }
            GameView hud = GameCore.instance;
            hud.showGun(type, level);
            hud.showAmmo(ammoCounts[ammoIndex]);
            Actor weapon = getWeaponSprite();
            Actor legs = getLegSprite();
            // The level also picks the skin of the unit, the weapon and the legs.
            setSkin(level);
            ((Actor) weapon).setSkin(level);
            ((Actor) legs).setSkin(level);
        }
    }

    /**
     * Reports the first MoveController's angle.
     */
    @Override
    public final int getPriority() {
        return subSprites[0].getAngle();
    }

    @Override
    public final void onSpawn() {
        ((SubPart) getSlot(1)).setHealthValue(5);
    }

    /**
     * Reports the 16-step drive heading. Boarding copies the vehicle's value into colIndex the
     * same way.
     */
    @Override
    public final int getLayer() {
        return colIndex;
    }

    @Override
    public final boolean isInvulnerable() {
        return true;
    }

    /**
     * Restores the unit for a fresh run. It resets the streak, blanks the animations, returns to
     * neutral, clears the hit timer and the targets, refreshes the HUD and refills the clip. It
     * then dismounts without the dismount sequence, restores full health, re-equips a gun and
     * refills every clip.
     */
    @Override
    public final void onReset() {
        super.onReset();
        streak = 0;
        getWeaponSprite().playAnimation(0, true, rowIndex, getMovementSpeed());
        getLegSprite().playAnimation(0, true, rowIndex, getMovementSpeed());
        enterNeutral();
        timers[6] = 0;
        setAimTarget(null);
        setPrimaryTarget((Actor) null);
        setTarget(null);
        GameView view = (GameView) GameEngine.activeEngine.getUiLayer();
        view.showStage(stageIndex);
        view.showCoins(coins);
        view.showStreak(streak);
        view.showProgress(stageProgress, stageThresholds[stageIndex]);
        resetAmmo();
        resetHud();
        removeUnits(5, getUnitCount(5));
        if (isMounted()) {
            // Slot 22 is cleared directly, leaving the boarded actor where it is, and the hidden
            // on-foot sprites are shown again.
            slots[22] = null;
            Actor weapon = getWeaponSprite();
            getLegSprite().showSprite();
            weapon.showSprite();
        }
        ((SubPart) getSlot(2)).setMode(0);
        // Runs after slot 22 is cleared, so it restores this unit's own health rather than the
        // vehicle's.
        setHealth(getMaxHealth());
        firstShot = true;
        // Setting type and level to -1 makes the setLimits call in selectGun recompute all gun
        // data.
        stateData[1] = -1;
        stateData[0] = -1;
        // A gun whose clip is still empty starts its reload here, silent since firstShot is set.
        selectGun(gunCount);
        // i / 3 and i % 3 invert getAmmoIndex for indices 0 to 17, so each clip starts full at its
        // gun's size.
        for (int i = 0; i < ammoCounts.length; i++) {
            int type = i / 3;
            int level = i % 3;
            ammoCounts[i] = ZombieWoodUnit.getHealth(type, level);
        }
        refreshSlotUi();
        setPriority(99);
        GameCore.hudReady = true;
    }

    /**
     * Per-frame control for kind 5. Deferred exit and menu requests are retried and the streak and
     * slow timers are checked. Then one control mode runs: mounted, inVehicle, interaction or on
     * foot. The labelled block lets boarding skip the on-foot state switch in the tick it happens.
     */
    @Override
    public final void tick() {
        super.tick();
        switch (kind) {
            case 5:
                {
                    if (inVehicle || pendingRestart || isMounted()) {
                        panelActive = false;
                    }
                    if (pendingExit) {
                        tryExitLevel();
                    }
                    if (pendingMenu) {
                        startPauseMenu();
                    }
                    int streakTimer = timers[7];
                    int slowTimer = timers[8];
                    // A negative timers[7] means the 1500 streak window from onKill has run out.
                    if (streakTimer < 0) {
                        streak = 0;
                        GameCore.instance.resetStreak();
                    }
                    if (slowTimer < 0) {
                        resetHud();
                    }
                    control: {
                        // Mounted, the turret turns one row at a time towards the aim target, or
                        // towards the drive heading when there is none. It fires once per weapon
                        // frame that carries marker 100.
                        if (isMounted()) {
                            updateTargets();
                            Actor weapon = getWeaponSprite();
                            if (hasTargetInRange()) {
                                Actor target = getSlot();
                                byte col = this.colIndex;
                                int aimed;
                                if (target == null) {
                                    setSpriteRow(col >> 1);
                                    aimed = 0;
                                } else {
                                    Actor targetActor = (Actor) target;
                                    int dx = targetActor.getX() - posX;
                                    int dz = targetActor.getZ() - posZ;
                                    int angle = GameEngine.mathHelper.atan2(dx, dz);
                                    // The angle is folded into 0 to fullCircle, then rounded to
                                    // one of eight rows of 32 angle units by adding sectorAngle
                                    // and shifting right by 5. For instance, a folded angle plus
                                    // sectorAngle of 70 gives row 2.
                                    if (angle > GameEngine.fullCircle) {
                                        angle -= GameEngine.fullCircle;
                                    }
                                    int normalized = angle < 0 ? angle + GameEngine.fullCircle : angle;
                                    Actor math = GameEngine.mathHelper;
                                    int wanted = normalized + GameEngine.sectorAngle >> 5;
                                    if (wanted >= 8) {
                                        wanted -= 8;
                                    } else if (wanted < 0) {
                                        wanted += 8;
                                    }
                                    byte row = this.rowIndex;
                                    if (wanted == this.rowIndex) {
                                        aimed = 1;
                                    } else {
                                        // timers[10] limits turning to one row per 50 timer units,
                                        // so the turret sweeps rather than snapping.
                                        if (timers[10] <= 0) {
                                            timers[10] = 50;
                                            int next;
                                            // turn one step along the shorter way round
                                            if (wanted > row) {
                                                // Example: row 1 and wanted row 7 differ by 6, more
                                                // than half of 8, so the turret steps to 0 and then
                                                // wraps to 7.
                                                if (wanted - row > 4) {
                                                    next = row - 1;
                                                    if (next < 0) {
                                                        next += 8;
                                                    }
                                                } else {
                                                    next = row + 1;
                                                    if (next >= 8) {
                                                        next -= 8;
                                                    }
                                                }
                                            } else if (row - wanted > 4) {
                                                next = row + 1;
                                                if (next >= 8) {
                                                    next -= 8;
                                                }
                                            } else {
                                                next = row - 1;
                                                if (next < 0) {
                                                    next += 8;
                                                }
                                            }
                                            setSpriteRow(next);
                                        }
                                        aimed = 0;
                                    }
                                }
                                if (aimed != 0) {
                                    // Aimed, animation 133 fires. The shot starts from marker 100
                                    // plus leg marker 99, and always uses type 2, level 0 and
                                    // speed 819200, with this gun's damage, armor and bonus
                                    // values.
                                    weapon.beginMoveDefault(133, true, this.rowIndex);
                                    int frame = ((Actor) weapon).getFrameIndex();
                                    if (lastFrameKey != frame) {
                                        lastFrameKey = (byte) frame;
                                        int[] marker = ZombieWoodGameScreen.scratchBuffer;
                                        ((Actor) weapon).getMarker(100, marker);
                                        if (marker[0] != -19870226) {
                                            int damage = stateData[9];
                                            int armor = stateData[10];
                                            int bonus = stateData[11];
                                            Actor projectile = ((Actor) this.host).spawnProjectile();
                                            Actor legs = getLegSprite();
                                            int[] offset = GameEngine.mathHelper.getBuffer(0);
                                            ((Actor) legs).getMarker(99, offset);
                                            int offsetX = offset[0];
                                            int offsetZ = offset[1];
                                            int startX = marker[0] + posX + offsetX;
                                            int startZ = marker[1] + posZ + offsetZ;
                                            Actor shot = (Actor) projectile;
                                            shot.teleportTo(startX, 40960, startZ + 40960);
                                            Actor aimTarget = (Actor) getSlot();
                                            if (aimTarget != null) {
                                                GameEngine.mathHelper.randomInRange(-5, 5);
                                                Actor mathHelper = GameEngine.mathHelper;
                                                int spreadMin = GameEngine.sectorAngle;
                                                int spreadMax = GameEngine.sectorAngle;
                                                boolean critical = rollCrit();
                                                projectile.fire(GameEngine.mathHelper.atan2(aimTarget.getX() - shot.getX(), aimTarget.getZ() - shot.getZ()), 2, 0, critical,
                                                        819200, bonus, stateData[5], armor, damage, facing);
                                            }
                                        }
                                    }
                                } else {
                                    weapon.beginMoveDefault(132, true, this.rowIndex);
                                }
                            } else {
                                // With no live target, the turret returns towards colIndex / 2,
                                // because rows count eight directions while the drive heading
                                // counts sixteen.
                                int wanted = this.colIndex >> 1;
                                if (wanted != this.rowIndex && timers[10] <= 0) {
                                    timers[10] = 50;
                                    byte row = this.rowIndex;
                                    int next;
                                    if (wanted > row) {
                                        if (wanted - row > 4) {
                                            next = row - 1;
                                            if (next < 0) {
                                                next += 8;
                                            }
                                        } else {
                                            next = row + 1;
                                            if (next >= 8) {
                                                next -= 8;
                                            }
                                        }
                                    } else if (row - wanted > 4) {
                                        next = row + 1;
                                        if (next >= 8) {
                                            next -= 8;
                                        }
                                    } else {
                                        next = row - 1;
                                        if (next < 0) {
                                            next += 8;
                                        }
                                    }
                                    setSpriteRow(next);
                                }
                                weapon.beginMoveDefault(132, true, this.rowIndex);
                            }
                            switch (stateId) {
                                case 8:
                                    {
                                        // State 8 (stopped): any acceleration from the keys
                                        // switches to state 9; otherwise the legs keep the stopped
                                        // pose at the heading.
                                        byte col = this.colIndex;
                                        handleDriveInput();
                                        int acceleration = subSprites[0].acceleration;
                                        if (acceleration > 0) {
                                            startRetreat(col);
                                            break;
                                        }
                                        if (acceleration < 0) {
                                            startRetreat(col);
                                            break;
                                        }
                                        getLegSprite().beginMoveDefault(130, true, col);
                                        break;
                                    }
                                // State 9 (moving): each tick the controller is relaunched along
                                // heading * sectorAngle at its current speed. Once speed and
                                // acceleration are both zero, the unit returns to state 8. Input
                                // is read after the launch, so key changes take effect on the next
                                // tick.
                                case 9:
                                    {
                                        byte col = this.colIndex;
                                        int speed = subSprites[0].speed;
                                        int acceleration = subSprites[0].acceleration;
                                        Actor legs = getLegSprite();
                                        if (acceleration <= 0 && speed <= 0) {
                                            if (speed == 0 && acceleration == 0) {
                                                enterWalk();
                                            } else if (speed < 0 || acceleration < 0) {
                                                legs.beginMoveDefault(131, true, col);
                                                subSprites[0].launch(col * GameEngine.sectorAngle, speed);
                                            }
                                        } else {
                                            legs.beginMoveDefault(131, true, col);
                                            subSprites[0].launch(col * GameEngine.sectorAngle, speed);
                                        }
                                        handleDriveInput();
                                        break;
                                    }
                                case 36:
                                case 37:
                                    readStateTimer();
                                    break;
                                case 38:
                                case 39:
                                    updateAttackTimer();
                                    break;
                                default:
                                    break;
                            }
                        } else if (inVehicle) {
                            switch (stateId) {
                                // State 10: a direction starts a step in state 11. Key 16 starts
                                // the rage effect and state 18.
                                case 10:
                                    {
                                        int direction = readDirection();
                                        if (direction != -1) {
                                            startSkill(direction);
                                            break;
                                        }
                                        if (GameEngine.isKeyDown(16)) {
                                            GameEngine.activeEngine.playSound(21);
                                            Actor weapon = getWeaponSprite();
                                            Actor legs = getLegSprite();
                                            onVisibilityChanged();
                                            stateId = 18;
                                            weapon.beginMoveDefault(0, false, this.rowIndex);
                                            legs.beginMoveDefault(67, false, this.rowIndex);
                                            ((SubPart) getSlot(12)).play();
                                        }
                                        break;
                                    }
                                // State 11: the step continues while a direction is held. Each
                                // tick, the space next to the bounds is checked in the aim
                                // direction, and a clear side starts the exit jump.
                                case 11:
                                    {
                                        int direction = readDirection();
                                        if (direction == -1) {
                                            enterIdle();
                                        } else {
                                            startSkill(direction);
                                        }
                                        int aim = getAimRange();
                                        int aimDirection = GameEngine.mathHelper.directionOf(aim);
                                        int[] rect = this.bounds;
                                        int left = rect[0];
                                        int right = rect[2];
                                        int top = rect[1];
                                        int bottom = rect[3];
                                        int[] probe = GameEngine.mathHelper.getBuffer(0);
                                        Actor scene = (Actor) this.host;
                                        int exitSide;
                                        // look for free space next to the ladder in the aimed direction
                                        search: {
                                            if (aimDirection == 6 || aimDirection == 7 || aimDirection == 5) {
                                                // Each probe is a strip one to three cells beyond
                                                // that edge of the bounds. A diagonal tests both of
                                                // its sides, in the order exitSide 3, 1, 0, 2.
                                                GameEngine.mathHelper.setRect(probe, left, top - TileGrid.cellSize * 3, right, top - TileGrid.cellSize * 1);
                                                if ((scene.collisionFlagsAt(probe) & 0xfb7ffffe) == 0) {
                                                    exitSide = 3;
                                                    break search;
                                                }
                                            }
                                            if (aimDirection == 2 || aimDirection == 1 || aimDirection == 3) {
                                                GameEngine.mathHelper.setRect(probe, left, TileGrid.cellSize + bottom, right, TileGrid.cellSize * 3 + bottom);
                                                if ((scene.collisionFlagsAt(probe) & 0xfb7ffffe) == 0) {
                                                    exitSide = 1;
                                                    break search;
                                                }
                                            }
                                            if (aimDirection == 0 || aimDirection == 7 || aimDirection == 1) {
                                                GameEngine.mathHelper.setRect(probe, right + TileGrid.cellSize, top, right + TileGrid.cellSize * 3, bottom);
                                                if ((scene.collisionFlagsAt(probe) & 0xfb7ffffe) == 0) {
                                                    exitSide = 0;
                                                    break search;
                                                }
                                            }
                                            if (aimDirection == 4 || aimDirection == 5 || aimDirection == 3) {
                                                GameEngine.mathHelper.setRect(probe, left - TileGrid.cellSize * 3, top, left - TileGrid.cellSize * 1, bottom);
                                                if ((scene.collisionFlagsAt(probe) & 0xfb7ffffe) == 0) {
                                                    exitSide = 2;
                                                } else {
                                                    exitSide = -1;
                                                }
                                            } else {
                                                exitSide = -1;
                                            }
                                        }
                                        if (exitSide != -1) {
                                            onVisibilityChanged();
                                            stateId = 15;
                                            climbDir = (byte) exitSide;
                                            getLegSprite().setClimbDirection(exitSide);
                                            ((SubPart) getSlot(9)).dropAt(posX, posY, posZ);
                                            enterAim(exitSide << 1);
                                        }
                                        break;
                                    }
                                // State 12: after the entry animation, state 13 pushes the unit
                                // towards climbDir for one frame's length, scaled by 180/150 on
                                // sides 0 and 2, so 1000 becomes 1200.
                                case 12:
                                    if (((Actor) getLegSprite()).isAnimDone()) {
                                        GameEngine.activeEngine.playSound(20);
                                        Actor weapon = getWeaponSprite();
                                        Actor legs = getLegSprite();
                                        stateId = 13;
                                        weapon.beginMoveDefault(0, false, this.rowIndex);
                                        legs.beginMoveDefault(62, false, this.rowIndex);
                                        int duration = legs.getCurrentFrame()[4] << 10;
                                        int speed = GameEngine.mathHelper.scaleTime(duration, getMovementSpeed());
                                        int adjusted = climbDir == 2 || climbDir == 0 ? speed * 180 / 150 : speed;
                                        subSprites[0].push(climbDir << 1, adjusted);
                                    }
                                    break;
                                // State 13 moves on to 14, dropping the landing effect in slot 9
                                // at the current position.
                                case 13:
                                    if (((Actor) getLegSprite()).isAnimDone()) {
                                        SubPart landing = (SubPart) getSlot(9);
                                        GameEngine.activeEngine.playSound(21);
                                        onVisibilityChanged();
                                        stateId = 14;
                                        Actor weapon = getWeaponSprite();
                                        Actor legs = getLegSprite();
                                        weapon.beginMoveDefault(0, false, this.rowIndex);
                                        legs.beginMoveDefault(63, false, this.rowIndex);
                                        landing.dropAt(posX, posY, posZ);
                                    }
                                    break;
                                // State 14 ends when the landing effect's animation ends, not the
                                // legs' animation.
                                case 14:
                                    if (((Actor) (SubPart) getSlot(9)).isAnimDone()) {
                                        enterIdle();
                                    }
                                    break;
                                case 15:
                                    if (((Actor) getLegSprite()).isAnimDone()) {
                                        enterAim(subSprites[0].getAngle());
                                    }
                                    break;
                                case 16:
                                    if (((Actor) getLegSprite()).isAnimDone()) {
                                        Actor weapon = getWeaponSprite();
                                        Actor legs = getLegSprite();
                                        onVisibilityChanged();
                                        stateId = 17;
                                        weapon.beginMoveDefault(0, false, this.rowIndex);
                                        legs.beginMoveDefault(66, false, this.rowIndex);
                                    }
                                    break;
                                // State 17: after the jump, flags of exactly 32 under the bounds
                                // keep the unit in the inVehicle mode. Anything else returns to
                                // neutral on foot, which clears inVehicle.
                                case 17:
                                    if (((Actor) getLegSprite()).isAnimDone()) {
                                        if (countHitsAt(this.bounds) == 32) {
                                            enterIdle();
                                            break;
                                        }
                                        enterNeutral();
                                    }
                                    break;
                                // State 18 moves on to 19 when the rage effect's animation ends,
                                // opening a 3000 window in timers[12] and starting the struggle
                                // effect.
                                case 18:
                                    if (((Actor) (SubPart) getSlot(12)).isAnimDone()) {
                                        SubPart struggle = (SubPart) getSlot(8);
                                        stateId = 19;
                                        timers[12] = 3000;
                                        rageMode = false;
                                        Actor weapon = getWeaponSprite();
                                        Actor legs = getLegSprite();
                                        weapon.beginMoveDefault(0, false, this.rowIndex);
                                        legs.beginMoveDefault(68, true, this.rowIndex);
                                        ((SubPart) getSlot(12)).stop();
                                        struggle.startEffect();
                                    }
                                    break;
                                // State 19: releasing key 16 ends the struggle, through state 20
                                // if rage set in. Holding past timers[12] turns rage on and costs
                                // 5 health each time timers[13] runs out, after which timers[13]
                                // is reset to 1000. When that leaves no health, state 24 ends the
                                // game.
                                case 19:
                                    if (!GameEngine.isKeyHeld(16)) {
                                        GameEngine.activeEngine.playSound(21);
                                        if (rageMode) {
                                            stateId = 20;
                                            setSpriteRow(2);
                                            Actor weapon = getWeaponSprite();
                                            Actor legs = getLegSprite();
                                            weapon.beginMoveDefault(0, false, this.rowIndex);
                                            legs.beginMoveDefault(69, false, this.rowIndex);
                                            ((SubPart) getSlot(12)).play();
                                            break;
                                        }
                                        enterEscape();
                                        break;
                                    }
                                    if (timers[12] < 0) {
                                        if (timers[13] < 0) {
                                            setHealth(getHealth() - 5);
                                            timers[13] = 1000;
                                        }
                                        if (!rageMode) {
                                            rageMode = true;
                                            ((SubPart) getSlot(8)).intensify();
                                        }
                                        if (!isLocked()) {
                                            enterSprint();
                                        }
                                    }
                                    break;
                                case 20:
                                    if (((Actor) (SubPart) getSlot(12)).isAnimDone()) {
                                        enterEscape();
                                    }
                                    break;
                                // State 22 stays until the struggle effect ends or, without rage,
                                // until any key is pressed.
                                case 22:
                                    if (!((Actor) (SubPart) getSlot(8)).isAnimDone() && (rageMode || !GameEngine.isAnyKeyDown())) {
                                        break;
                                    }
                                    enterIdle();
                                    break;
                                case 23:
                                    if (((Actor) getLegSprite()).isAnimDone()) {
                                        enterIdle();
                                    }
                                    break;
                                case 24:
                                    if (((Actor) getLegSprite()).isAnimDone()) {
                                        GameCore.instance.gameOver();
                                    }
                                    break;
                                case 36:
                                case 37:
                                    readStateTimer();
                                    break;
                                case 38:
                                case 39:
                                    updateAttackTimer();
                                    break;
                                default:
                                    break;
                            }
                            // Ring and effect visibility follows the state. The aim and HP rings
                            // show in states 10, 11, 22 and 23, the landing effect in 14 and 16,
                            // the rage effect in 18 to 20, and the struggle effect in 19, 20 and
                            // 22.
                            SubPart aimRing = (SubPart) getSlot(10);
                            SubPart hpRing = (SubPart) getSlot(11);
                            boolean onLadderIdle;
                            if (stateId != 10 && stateId != 11 && stateId != 23 && stateId != 22) {
                                onLadderIdle = false;
                            } else {
                                onLadderIdle = true;
                            }
                            if (onLadderIdle) {
                                aimRing.show();
                                hpRing.show();
                            } else {
                                aimRing.hide();
                                hpRing.hide();
                            }
                            int landingShown = stateId != 14 && stateId != 16 ? 0 : 1;
                            SubPart landing = (SubPart) getSlot(9);
                            if (landingShown != 0) {
                                landing.show();
                            } else {
                                landing.hide();
                            }
                            SubPart rage = (SubPart) getSlot(12);
                            if ((stateId != 18 && stateId != 19 && stateId != 20 ? 0 : 1) != 0) {
                                rage.show();
                            } else {
                                rage.hide();
                            }
                            SubPart struggle = (SubPart) getSlot(8);
                            if ((stateId != 19 && stateId != 20 && stateId != 22 ? 0 : 1) != 0) {
                                struggle.show();
                            } else {
                                struggle.hide();
                            }
                            if (((Actor) this.host).isFrameStep()) {
                                idleOnLadder = onLadderIdle;
                            }
                        } else if (isInteracting()) {
                            switch (stateId) {
                                // State 30: when its animation ends, the unit enters state 31,
                                // hides the slot 2 bar and passes the target's hittable to its own
                                // onAttachedTo. State 31 is not among the shielded states there.
                                case 30:
                                    if (((Actor) getLegSprite()).isAnimDone()) {
                                        Actor self = getPrevUnit();
                                        if (self != null) {
                                            Actor legs = getLegSprite();
                                            stateId = 31;
                                            legs.beginMoveDefault(0, false, this.rowIndex);
                                            ((SubPart) getSlot(2)).hide();
                                            self.onAttachedTo(getSecondaryTarget().getHittable());
                                        }
                                    }
                                    break;
                                // State 31: once timers[15] runs out, the target's interact side 0
                                // to 3 becomes direction 0, 2, 4 or 6, and the unit jumps off that
                                // way with leg animation 74.
                                case 31:
                                    if (timers[15] < 0) {
                                        stateId = 32;
                                        int side = getSecondaryTarget().getInteractDirection();
                                        int direction = 0;
                                        switch (side) {
                                            case 0:
                                                direction = 0;
                                                break;
                                            case 1:
                                                direction = 2;
                                                break;
                                            case 2:
                                                direction = 4;
                                                break;
                                            case 3:
                                                direction = 6;
                                                break;
                                            default:
                                                break;
                                        }
                                        setSpriteRow(direction);
                                        Actor weapon = getWeaponSprite();
                                        Actor legs = getLegSprite();
                                        legs.setClimbDirection(side);
                                        weapon.beginMoveDefault(0, false, this.rowIndex);
                                        legs.beginMoveDefault(74, false, this.rowIndex);
                                        int duration = legs.getCurrentFrame()[4] << 10;
                                        int speed = GameEngine.mathHelper.scaleTime(duration, getMovementSpeed());
                                        subSprites[0].push(direction, speed);
                                        ((SubPart) getSlot(14)).spawnAt(posX, posY, posZ);
                                        ((SubPart) getSlot(2)).show();
                                    }
                                    break;
                                case 32:
                                    if (((Actor) getLegSprite()).isAnimDone()) {
                                        onVisibilityChanged();
                                        stateId = 33;
                                        Actor weapon = getWeaponSprite();
                                        Actor legs = getLegSprite();
                                        weapon.beginMoveDefault(0, false, this.rowIndex);
                                        legs.beginMoveDefault(75, false, this.rowIndex);
                                        ((SubPart) getSlot(14)).hide();
                                    }
                                    break;
                                case 33:
                                    if (((Actor) getLegSprite()).isAnimDone()) {
                                        enterNeutral();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // On foot, key 32 boards a boardable auto target when this unit is
                            // alive; otherwise key 512 cycles the carried-unit slot.
                            Actor autoTarget = getAutoTarget();
                            if (GameEngine.isKeyDown(32)) {
                                if (autoTarget != null && autoTarget.isBoardable()) {
                                    Actor vehicle = (Actor) autoTarget;
                                    if (isLocked()) {
                                        GameEngine.activeEngine.playSound(18);
                                        // Boarding: the vehicle goes into slot 22 and the gun
                                        // becomes type 40 level 0. The on-foot sprites are hidden,
                                        // the unit moves onto the vehicle and takes its heading,
                                        // and the drive controller starts from rest limited to
                                        // plus or minus maxSpeed.
                                        EntityRef ref = (EntityRef) vehicle;
                                        slots[22] = ref;
                                        clearTarget();
                                        setLimits(40, 0);
                                        Actor weapon = getWeaponSprite();
                                        getLegSprite().hideSprite();
                                        weapon.hideSprite();
                                        Actor seat = (Actor) vehicle;
                                        teleportTo(seat.getX(), seat.getY(), seat.getZ());
                                        seat.onBoarded();
                                        setPrimaryTarget((Actor) null);
                                        LevelScene scene = (LevelScene) (Actor) this.host;
                                        scene.clearHighlight();
                                        this.colIndex = (byte) vehicle.getLayer();
                                        enterWalk();
                                        ((SubPart) getSlot(2)).hide();
                                        int limit = ZombieWoodGameScreen.maxSpeed;
                                        subSprites[0].setSpeedRange(-limit, limit);
                                        subSprites[0].speed = 0;
                                        subSprites[0].acceleration = 0;
                                        if (getEnemySprite() == null) {
                                            LevelScene.current.playMusic(scene.vehicleTrack);
                                        }
                                        refreshHud();
                                    }
                                    // Skips the on-foot state switch for this tick, even when
                                    // boarding did not happen because the unit is not alive.
                                    break control;
                                }
                            } else if (GameEngine.isKeyDown(512)) {
                                nextSlot();
                            }
                            switch (stateId) {
                                // State 0 (neutral): pressing key 16 arms the charge timer with
                                // pauseDelay, and holding the key until the timer goes negative
                                // starts the charge in state 4. The sentinel from markReady is
                                // excluded, so a charge only follows a fresh press.
                                case 0:
                                    {
                                        if (GameEngine.isKeyDown(16) && !isBusy) {
                                            int delay = ZombieWoodGameScreen.pauseDelay;
                                            timers[11] = delay;
                                        }
                                        if (GameEngine.isKeyHeld(16) && !isBusy) {
                                            int charge = timers[11];
                                            if (charge < 0 && charge != -19870226) {
                                                stateId = 4;
                                                onVisibilityChanged();
                                                Actor weapon = getWeaponSprite();
                                                Actor legs = getLegSprite();
                                                weapon.beginMoveDefault(0, true, this.rowIndex);
                                                legs.beginMoveDefault(2, true, this.rowIndex);
                                                SubPart chargeRing = (SubPart) getSlot(6);
                                                clearSpawns();
                                                chargeRing.start();
                                                break;
                                            }
                                        }
                                        // Key 64 cycles to the next carried gun.
                                        if (GameEngine.isKeyDown(64)) {
                                            cycleGun();
                                        }
                                        int direction = readDirection();
                                        if (direction != -1) {
                                            startAttack(direction);
                                            break;
                                        }
                                        Actor target = getSlot();
                                        if (target != null && GameEngine.mathHelper.distance(posX - ((Actor) target).getX(), posZ - ((Actor) target).getZ()) < attackRange
                                                && ((EntityRef) target).entityType == 6 && isTargetable((Actor) target) && !((SubPart) getSlot(5)).isActive() && GameEngine.isKeyDown(16)
                                                && !isBusy) {
                                            Actor weapon = getWeaponSprite();
                                            Actor legs = getLegSprite();
                                            isBusy = true;
                                            weapon.beginMoveDefault(0, false, this.rowIndex);
                                            // A close action within timers[9] of the previous one
                                            // continues the animation cycle; otherwise the cycle
                                            // restarts and opens a 1000 window.
                                            if (timers[9] > 0) {
                                                int animId = cycleValues[cycleIndex++];
                                                if (cycleIndex >= cycleValues.length) {
                                                    cycleIndex = 0;
                                                }
                                                legs.playAnimation(animId, false, this.rowIndex, getMovementSpeed());
                                            } else {
                                                cycleIndex = 0;
                                                int animId = cycleValues[cycleIndex++];
                                                if (cycleIndex >= cycleValues.length) {
                                                    cycleIndex = 0;
                                                }
                                                timers[9] = 1000;
                                                legs.playAnimation(animId, false, this.rowIndex, getMovementSpeed());
                                            }
                                            onVisibilityChanged();
                                            stateId = 34;
                                            break;
                                        }
                                        // Without a move or a close action, the gun logic runs and
                                        // the legs idle facing the weapon's direction.
                                        handleFire();
                                        Actor weapon = getWeaponSprite();
                                        getLegSprite().beginMoveDefault(22, true, weapon.getDirection());
                                        break;
                                    }
                                // State 1 (moving): standing on flag 8, 0x10, 0x40 or 0x20 starts
                                // the drop sequence towards edge 2, 0, 1 or 3, in that priority.
                                case 1:
                                    {
                                        int[] rect = this.bounds;
                                        int flags = ((Actor) this.host).collisionFlagsAt(rect);
                                        int edge = -1;
                                        if ((flags & 8) != 0) {
                                            edge = 2;
                                        } else if ((flags & 0x10) != 0) {
                                            edge = 0;
                                        } else if ((flags & 0x40) != 0) {
                                            edge = 1;
                                        } else if ((flags & 0x20) != 0) {
                                            edge = 3;
                                        }
                                        if (edge != -1) {
                                            clearTarget();
                                            setSpriteRow(edge << 1);
                                            climbDir = (byte) edge;
                                            Actor weapon = getWeaponSprite();
                                            Actor legs = getLegSprite();
                                            legs.setClimbDirection(edge);
                                            stateId = 25;
                                            weapon.beginMoveDefault(0, false, 0);
                                            legs.beginMoveDefault(5, false, climbDir);
                                            onVisibilityChanged();
                                            clearSpawns();
                                            break;
                                        }
                                        int aim = getAimRange();
                                        int aimDirection = GameEngine.mathHelper.directionOf(aim);
                                        int[] box = this.bounds;
                                        int left = box[0];
                                        int right = box[2];
                                        int top = box[1];
                                        int bottom = box[3];
                                        int[] probe = GameEngine.mathHelper.getBuffer(0);
                                        Actor scene = (Actor) this.host;
                                        int ladderSide;
                                        // look for a ladder next to the player in the aimed direction
                                        search: {
                                            if (aimDirection == 6 || aimDirection == 7 || aimDirection == 5) {
                                                GameEngine.mathHelper.setRect(probe, left, top - TileGrid.cellSize * 3, right, top - TileGrid.cellSize * 1);
                                                // Unlike the exit search in state 11, the probe here
                                                // must report exactly 524288, not merely lack other
                                                // flags.
                                                if (scene.collisionFlagsAt(probe) == 524288) {
                                                    ladderSide = 3;
                                                    break search;
                                                }
                                            }
                                            if (aimDirection == 2 || aimDirection == 1 || aimDirection == 3) {
                                                GameEngine.mathHelper.setRect(probe, left, TileGrid.cellSize + bottom, right, TileGrid.cellSize * 3 + bottom);
                                                if (scene.collisionFlagsAt(probe) == 524288) {
                                                    ladderSide = 1;
                                                    break search;
                                                }
                                            }
                                            if (aimDirection == 0 || aimDirection == 7 || aimDirection == 1) {
                                                GameEngine.mathHelper.setRect(probe, right + TileGrid.cellSize, top, right + TileGrid.cellSize * 3, bottom);
                                                if (scene.collisionFlagsAt(probe) == 524288) {
                                                    ladderSide = 0;
                                                    break search;
                                                }
                                            }
                                            if (aimDirection == 4 || aimDirection == 5 || aimDirection == 3) {
                                                GameEngine.mathHelper.setRect(probe, left - TileGrid.cellSize * 3, top, left - TileGrid.cellSize * 1, bottom);
                                                if (scene.collisionFlagsAt(probe) == 524288) {
                                                    ladderSide = 2;
                                                } else {
                                                    ladderSide = -1;
                                                }
                                            } else {
                                                ladderSide = -1;
                                            }
                                        }
                                        // A found ladder side starts the inVehicle mode in state
                                        // 12 with leg animation 61, dropping targets, the
                                        // highlight and any reload.
                                        if (ladderSide != -1) {
                                            clearTarget();
                                            ((Actor) this.host).clearHighlight();
                                            clearSpawns();
                                            inVehicle = true;
                                            climbDir = (byte) ladderSide;
                                            Actor weapon = getWeaponSprite();
                                            Actor legs = getLegSprite();
                                            legs.setClimbDirection(ladderSide);
                                            weapon.beginMoveDefault(0, false, this.rowIndex);
                                            legs.beginMoveDefault(61, false, this.rowIndex);
                                            onVisibilityChanged();
                                            stateId = 12;
                                            break;
                                        }
                                        if (GameEngine.isKeyDown(64)) {
                                            cycleGun();
                                        }
                                        // Firing continues while moving. Releasing all directions
                                        // returns to neutral.
                                        handleFire();
                                        int direction = readDirection();
                                        if (direction == -1) {
                                            enterNeutral();
                                            break;
                                        }
                                        startAttack(direction);
                                        break;
                                    }
                                // State 2 (the hit reaction set by onAttachedTo): the unit may
                                // still move and aim. When the weapon's hit animation ends, it
                                // returns to the guard pose or to neutral.
                                case 2:
                                    {
                                        Actor weapon = getWeaponSprite();
                                        Actor legs = getLegSprite();
                                        if (((Actor) weapon).isAnimDone()) {
                                            if (pendingRestart) {
                                                enterGuard();
                                                break;
                                            }
                                            enterNeutral();
                                            break;
                                        }
                                        int direction = readDirection();
                                        if (direction != -1) {
                                            fireAt(direction);
                                            break;
                                        }
                                        if (hasTargetInRange()) {
                                            lookAt((Actor) getSlot());
                                        }
                                        super.setLocked(false);
                                        legs.beginMoveDefault(22, true, this.rowIndex);
                                        onVisibilityChanged();
                                        break;
                                    }
                                case 3:
                                    if (((Actor) getLegSprite()).isAnimDone()) {
                                        GameCore.instance.gameOver();
                                    }
                                    break;
                                // State 4 (charging): releasing key 16 cancels. When the charge
                                // ring's animation ends, state 5 waits with the ring discharged.
                                case 4:
                                    if (!GameEngine.isKeyHeld(16)) {
                                        enterNeutral();
                                        break;
                                    }
                                    if (((Actor) (SubPart) getSlot(6)).isAnimDone()) {
                                        stateId = 5;
                                        onVisibilityChanged();
                                        Actor weapon = getWeaponSprite();
                                        Actor legs = getLegSprite();
                                        weapon.beginMoveDefault(0, false, this.rowIndex);
                                        legs.beginMoveDefault(0, false, this.rowIndex);
                                        legs.beginMoveDefault(3, false, this.rowIndex);
                                        ((SubPart) getSlot(6)).discharge();
                                    }
                                    break;
                                // State 5 waits for confirmation, then state 6 plays leg animation
                                // 3, and markReady resets the charge timer and ring.
                                case 5:
                                    if (GameEngine.isConfirmPressed()) {
                                        stateId = 6;
                                        onVisibilityChanged();
                                        Actor weapon = getWeaponSprite();
                                        Actor legs = getLegSprite();
                                        weapon.beginMoveDefault(0, false, this.rowIndex);
                                        legs.beginMoveDefault(3, false, this.rowIndex);
                                        markReady();
                                    }
                                    break;
                                // State 6 moves on to 7. At the end of its animation, a projectile
                                // is spawned at the unit's own position on its terrain layer and
                                // exploded at once.
                                case 6:
                                    if (((Actor) getLegSprite()).isAnimDone()) {
                                        stateId = 7;
                                        onVisibilityChanged();
                                        Actor weapon = getWeaponSprite();
                                        Actor legs = getLegSprite();
                                        weapon.beginMoveDefault(0, false, this.rowIndex);
                                        legs.beginMoveDefault(4, false, this.rowIndex);
                                        Actor blast = ((Actor) this.host).spawnProjectile();
                                        blast.teleportTo(posX, posY, posZ);
                                        ((Actor) blast).setTerrainLayer(facing);
                                        blast.explode();
                                    }
                                    break;
                                case 7:
                                    if (((Actor) getLegSprite()).isAnimDone()) {
                                        enterNeutral();
                                    }
                                    break;
                                // State 25 moves on to 26. After the drop start, the unit moves on
                                // layer 6 along its facing row for the length of leg animation 6's
                                // current frame.
                                case 25:
                                    {
                                        Actor legs = getLegSprite();
                                        if (((Actor) legs).isAnimDone()) {
                                            GameEngine.activeEngine.playSound(20);
                                            legs.beginMoveDefault(6, false, climbDir);
                                            int duration = legs.getCurrentFrame()[4] << 10;
                                            setLayerIndex(6);
                                            subSprites[0].push(this.rowIndex, duration);
                                            stateId = 26;
                                        }
                                        break;
                                    }
                                // State 26 continues while any of the listed flags lies under the
                                // bounds, and lands in state 27 once none does.
                                case 26:
                                    {
                                        int flags = ((Actor) this.host).collisionFlagsAt(this.bounds);
                                        int landed = 1;
                                        if ((flags & 8) != 0) {
                                            landed = 0;
                                        } else if ((flags & 0x10) != 0) {
                                            landed = 0;
                                        } else if ((flags & 0x40) != 0) {
                                            landed = 0;
                                        } else if ((flags & 0x20) != 0) {
                                            landed = 0;
                                        } else if ((flags & 4) != 0) {
                                            landed = 0;
                                        } else if ((flags & 0x80) != 0) {
                                            landed = 0;
                                        } else if ((flags & 2) != 0) {
                                            landed = 0;
                                        } else if ((flags & 0x80000) != 0) {
                                            landed = 0;
                                        }
                                        if (landed != 0) {
                                            getLegSprite().beginMoveDefault(7, false, climbDir);
                                            onVisibilityChanged();
                                            stateId = 27;
                                        }
                                        break;
                                    }
                                // State 27: after landing, the gun logic runs once and the unit
                                // returns to neutral on layer 5.
                                case 27:
                                    if (((Actor) getLegSprite()).isAnimDone()) {
                                        handleFire();
                                        enterNeutral();
                                        setLayerIndex(5);
                                    }
                                    break;
                                case 28:
                                    {
                                        int direction = readDirection();
                                        if (direction != -1) {
                                            startReload(direction);
                                        }
                                        break;
                                    }
                                case 29:
                                    {
                                        int direction = readDirection();
                                        if (direction == -1) {
                                            enterGuard();
                                            break;
                                        }
                                        startReload(direction);
                                        break;
                                    }
                                // State 34 ends the close action when its leg animation ends.
                                case 34:
                                    if (((Actor) getLegSprite()).isAnimDone()) {
                                        enterNeutral();
                                    }
                                    break;
                                case 36:
                                case 37:
                                    readStateTimer();
                                    break;
                                case 38:
                                case 39:
                                    updateAttackTimer();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    // Music pauses whenever panelActive is still false after the mode logic.
                    if (!panelActive) {
                        GameCore.instance.pauseMusic();
                    }
                    break;
                }
            default:
                break;
        }
    }

    @Override
    public final void release() {
        super.release();
        setFocusTarget((Actor) null);
    }

    public final boolean isInteracting() {
        return getSecondaryTarget() != null;
    }

    /**
     * Starts transition state 38 with timers[14] at 1000, first dismounting a mounted unit. States
     * 36 and 39 defer it through pendingMenu. States 37 and 38 count as transitions and drop it.
     */
    public final void startPauseMenu() {
        if (stateId != 39 && stateId != 36) {
            if (isMounted()) {
                respawnAt();
            }
            if (!isTransitioning()) {
                pendingMenu = false;
                timers[14] = 1000;
                onVisibilityChanged();
                if (!isMounted() && !inVehicle) {
                    Actor weapon = getWeaponSprite();
                    int weaponType = stateData[0];
                    weapon.playAnimation(idleAnimIds[weaponType], true, rowIndex, getMovementSpeed());
                    getLegSprite().playAnimation(22, true, rowIndex, getMovementSpeed());
                }
                LevelScene scene = (LevelScene) (Actor) this.host;
                scene.pauseEnemies();
                scene.refreshScene();
                stateId = 38;
            }
        } else {
            pendingMenu = true;
        }
    }

    /**
     * Builds the unit: 25 slots, the base class children, team 1, and kind 5 so that tick runs. It
     * places its parts in slots: shadow 4, weapon 17, legs 18, reload timer 5, charge ring 6,
     * damage text 15 and effects 7 to 14. It also creates 16 timers and the per-unit arrays,
     * copies layoutTable into gunSlots and loads the carried guns, so it must run before any other
     * method here.
     */
    @Override
    public final void onHurt() {
        allocSlots(25);
        createChildren();
        super.onHurt();
        setTeam(1);
        Actor scene = (Actor) this.host;
        setSpriteRow(0);
        kind = 5;
        SubPart shadow = (SubPart) scene.createActor(3);
        shadow.initShadow();
        slots[4] = (EntityRef) shadow;
        ((Board) scene).add((EntityRef) shadow, 0);
        Actor weapon = (Actor) scene.createActor(4);
        Actor legs = (Actor) scene.createActor(4);
        weapon.showSprite();
        legs.showSprite();
        slots[17] = (EntityRef) weapon;
        slots[18] = (EntityRef) legs;
        SubPart weaponRing = (SubPart) scene.createActor(3);
        weaponRing.initWeaponRing();
        slots[5] = (EntityRef) weaponRing;
        SubPart chargeRing = (SubPart) scene.createActor(3);
        chargeRing.initChargeRing();
        slots[6] = (EntityRef) chargeRing;
        SubPart damageText = (SubPart) scene.createActor(3);
        damageText.initDamageText();
        slots[15] = (EntityRef) damageText;
        SubPart slowEffect = (SubPart) scene.createActor(3);
        slowEffect.initSlowEffect();
        slots[7] = (EntityRef) slowEffect;
        SubPart struggleEffect = (SubPart) scene.createActor(3);
        struggleEffect.initStruggleEffect();
        slots[8] = (EntityRef) struggleEffect;
        SubPart landingEffect = (SubPart) scene.createActor(3);
        landingEffect.initLandingEffect();
        slots[9] = (EntityRef) landingEffect;
        SubPart aimRing = (SubPart) scene.createActor(3);
        aimRing.initAimRing();
        slots[10] = (EntityRef) aimRing;
        SubPart hpRing = (SubPart) scene.createActor(3);
        hpRing.initHpRing();
        slots[11] = (EntityRef) hpRing;
        SubPart counter = (SubPart) scene.createActor(3);
        counter.initCounter();
        slots[13] = (EntityRef) counter;
        SubPart rageEffect = (SubPart) scene.createActor(3);
        rageEffect.initRageEffect();
        slots[12] = (EntityRef) rageEffect;
        SubPart interactEffect = (SubPart) scene.createActor(3);
        interactEffect.initInteractEffect();
        slots[14] = (EntityRef) interactEffect;
        // stageThresholds is static, so every call rebuilds the shared table with the same values.
        stageThresholds = new int[20];
        for (int i = 0; i < stageThresholds.length; i++) {
            stageThresholds[i] = (i + 2) * 80;
        }
        allocTimers(16);
        stateData = new int[13];
        // 19 clips: six gun types with three levels each, plus index 18 for type 40.
        ammoCounts = new int[19];
        gunSlots = new int[layoutTable.length];
        System.arraycopy(layoutTable, 0, gunSlots, 0, layoutTable.length);
        cacheRegion = new int[4];
        pathPoints = new int[16];
        hitboxCorners = new int[8];
        tempPoints = new int[8];
        positionData = new int[4];
        facing = 0;
        loadGuns();
    }

    /**
     * Drops the enemy sprite, sends the current position and terrain layer to the scene, and
     * closes an open prompt.
     */
    public final void reportPosition() {
        setEnemySprite(null);
        sendPosition(posX, posZ, facing);
        if (GameCore.instance.hasPrompt()) {
            GameCore.instance.closePrompt();
        }
    }

    /**
     * Dismounts. The vehicle is placed at the unit's position and heading, and the unit steps out
     * to exit point 0 from leg marker 101 and is released from slot 22. If that spot's flags are
     * not exactly 1, points 0 to 3 are tried in turn, keeping the last one even if none fits. The
     * on-foot state, the unlimited speed range, the gun, the music and the HUD are then restored.
     */
    public final void respawnAt() {
        GameEngine.activeEngine.playSound(18);
        Actor vehicle = getPendingSprite();
        int x = this.posX;
        int y = this.posY;
        int z = this.posZ;
        vehicle.placeAt(x, y, z, colIndex);
        Actor weapon = getWeaponSprite();
        Actor legs = getLegSprite();
        ((Actor) legs).getMarker(101, tempPoints);
        int exitX = tempPoints[0] + x;
        int exitZ = tempPoints[1] + z;
        legs.showSprite();
        weapon.showSprite();
        teleportTo(exitX, y, exitZ);
        detach();
        slots[22] = null;
        // onPrepare refreshes bounds at the new spot before countHitsAt tests it.
        onPrepare();
        // try each exit point until one is free
        for (int i = 0; i < 4 && countHitsAt(bounds) != 1; i++) {
            teleportTo(tempPoints[i << 1] + x, y, tempPoints[(i << 1) + 1] + z);
            onPrepare();
        }
        enterNeutral();
        subSprites[0].speed = 0;
        subSprites[0].acceleration = 0;
        subSprites[0].setSpeedRange(Integer.MIN_VALUE, Integer.MAX_VALUE);
        ((SubPart) getSlot(2)).show();
        int current = getCurrentGunIndex();
        // Re-equips the gun held before boarding, replacing type 40.
        setLimits(gunSlots[current << 1], gunSlots[(current << 1) + 1]);
        resetAnimation();
        LevelScene scene = (LevelScene) (Actor) this.host;
        LevelScene.current.playMusic(scene.normalTrack);
        refreshHud();
        selectGun(gunCount);
    }

    /**
     * Rebuilds the carried guns from GameCore.tileIndices, a list of layoutTable indices that ends
     * at -1. Marking the current slot -1 makes the first addGun equip that gun. A gun is selected
     * at the end only once a player exists.
     */
    public final void loadGuns() {
        int i = 0;
        int current = getCurrentGunIndex();
        gunSlots[current] = -1;
        gunCount = 0;
        for (; i < GameCore.tileIndices.length; i++) {
            short gun = GameCore.tileIndices[i];
            if (gun == -1) {
                break;
            }
            addGun(layoutTable[gun << 1], layoutTable[(gun << 1) + 1]);
        }
        if (LevelScene.player != null) {
            selectGun(gunCount);
        }
    }

    /**
     * Adds experience while alive and below the last stage. Going strictly over the threshold
     * carries the excess over. When allowed, it also raises the stage, sets maxHitPoints for the
     * new stage and starts the exit transition; otherwise pendingExit is set without a stage
     * change. At most one stage is gained per call. Example: stage 0 with 150, gaining 30, gives
     * 180 > 160, leaving 20 in stage 1 with 110 maximum health.
     */
    public final void addExperience(int amount, boolean allowLevelUp) {
        if (isLocked() && stageIndex + 1 < 20) {
            if ((stageProgress += amount) > stageThresholds[stageIndex]) {
                stageProgress -= stageThresholds[stageIndex];
                if (allowLevelUp) {
                    if (isLocked() && stageIndex + 1 != 20) {
                        stageIndex++;
                        maxHitPoints = (short) (stageIndex * 10 + 100);
                        tryExitLevel();
                        GameEngine.activeEngine.continueStage();
                    }
                } else {
                    pendingExit = true;
                }
            }
            GameView hud = GameCore.instance;
            // Reached only in the call that enters stage 19, which then shows a full bar; later
            // calls fail the guard above.
            if (stageIndex + 1 == 20) {
                hud.showProgress(100, 100);
            } else {
                hud.showProgress(stageProgress, stageThresholds[stageIndex]);
            }
        }
    }

    /**
     * Playing one of this unit's own animations also locks the unit and resets the skin to 0.
     */
    @Override
    public final void startAnimation(int animId, boolean loop, int speed) {
        super.startAnimation(animId, loop, speed);
        super.setLocked(true);
        setSkin(0);
    }

    /**
     * Fills rect with the sentinel that this class uses for "no value".
     */
    @Override
    public final void resetBounds(int[] rect) {
        rect[0] = -19870226;
        rect[1] = -19870226;
        rect[2] = -19870226;
        rect[3] = -19870226;
    }

    /**
     * States 36 to 39 are the level exit and menu transitions. Damage, deferred requests, enemy
     * following and getPrevUnit check for them.
     */
    public final boolean isTransitioning() {
        return stateId == 38 || stateId == 39 || stateId == 36 || stateId == 37;
    }

    /**
     * Initial setup from level data: tile (1, 2), active and alive, terrain layer 0, a layer index
     * from entry 8 of the base bounds, and full health for the current stage, for example 120 at
     * stage 2.
     */
    @Override
    public final void onBoundsSet() {
        short[] params = super.bounds;
        setTile(1, 2);
        super.setLocked(true);
        active = true;
        facing = 0;
        setLayerIndex(params[8] + 0);
        short health = (short) (stageIndex * 10 + 100);
        maxHitPoints = (short) health;
        setHitPoints(health);
        applyDefaults();
    }

    /**
     * Mounted exactly when slot 22 holds a boarded actor. Health, damage, drawing and collisions
     * all branch on this.
     */
    public final boolean isMounted() {
        return getPendingSprite() != null;
    }

    @Override
    public final boolean isRiding() {
        return isMounted();
    }

    @Override
    public final int getSpeed() {
        return subSprites[0].speed;
    }

    /**
     * Shows getHealth over getMaxHealth, which are the vehicle's values while mounted.
     */
    void refreshHud() {
        int health = getHealth();
        int maxHealth = getMaxHealth();
        ((GameView) GameEngine.activeEngine.getUiLayer()).showHealth(health, maxHealth);
    }

    /**
     * Equips the next carried gun with a wrap to 0. It records the gun's index in layoutTable in
     * selectedLayout, searching all 18 pairs and leaving -1 when none match, so that selectGun can
     * find it again later.
     */
    void cycleGun() {
        int i = 0;
        int next = stateData[12] + 1;
        GameEngine.activeEngine.playSound(27);
        if (next >= gunCount) {
            next = 0;
        }
        stateData[12] = next;
        int type = gunSlots[next << 1];
        int level = gunSlots[(next << 1) + 1];
        setLimits(type, level);
        selectedLayout = -1;
        for (; i < 18; i++) {
            if (type == layoutTable[i << 1] && level == layoutTable[(i << 1) + 1]) {
                selectedLayout = i;
                break;
            }
        }
        GameEngine.activeEngine.onGunChanged();
    }

    /**
     * Stores the aim target in slot 19. A null target also hides the pickup hint and ends isBusy
     * through clearTarget.
     */
    public final void setAimTarget(Actor target) {
        if (target == null) {
            clearTarget();
        }
        EntityRef ref = (EntityRef) target;
        slots[19] = ref;
    }

    @Override
    public final void setLocked(boolean locked) {
        super.setLocked(locked);
    }

    /**
     * Returns the reused positionData array {x, y, z, bodyRadius}. Callers must read it before the
     * next call overwrites it.
     */
    @Override
    public final int[] getPosition() {
        positionData[0] = posX;
        positionData[1] = posY;
        positionData[2] = posZ;
        positionData[3] = bodyRadius;
        return positionData;
    }

    public final void setFocusTarget(Actor target) {
        EntityRef ref = (EntityRef) target;
        slots[23] = ref;
    }

    @Override
    public final int[] getTopShape() {
        return bounds;
    }

    /**
     * Stores the enemy sprite in slot 16. A new one is attached, the previous position is sent to
     * the scene and the scene is notified; null just clears the slot.
     */
    public final void setEnemySprite(Actor enemy) {
        if (enemy != null) {
            enemy.attach();
            Actor scene = (Actor) this.host;
            sendPosition(prevX, prevZ, facing);
            scene.onEnemyAttached();
        }
        EntityRef ref = (EntityRef) enemy;
        slots[16] = ref;
    }

    @Override
    public final int[] getHitBounds() {
        return bounds;
    }

    /**
     * Mounted, this is the footprint bounds; on foot it is cacheRegion, which onPrepare fills with
     * the legs' shadow only while busy.
     */
    @Override
    public final int[] getPushBounds() {
        return isMounted() ? bounds : cacheRegion;
    }

    /**
     * Applies a hit from attacker while this unit is alive. Attack type 16 on tile 20 and any hit
     * while busy are ignored. Mounted units going faster than collisionSpeedCap are slowed by
     * attack types 7 and 16 even while invulnerable.
     */
    @Override
    public final void onAttachedTo(Actor attacker) {
        if (isLocked()) {
            int attackType = attacker.getTargetId();
            if ((attackType != 16 || tileAt(posX, posZ) != 20) && !isBusy) {
                if (isMounted() && (attackType == 7 || attackType == 16) && getSpeed() > collisionSpeedCap) {
                    setTurnSpeed(collisionSpeedCap);
                }
                // timers[6] above zero is the invulnerability window after a previous hit; no
                // damage is taken inside it.
                if (timers[6] <= 0) {
                    int shielded;
                    // The climb, exit jump, rage start and interaction states listed here take no
                    // damage.
                    switch (stateId) {
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 30:
                        case 32:
                        case 33:
                            shielded = 1;
                            break;
                        default:
                            shielded = 0;
                            break;
                    }
                    if (shielded == 0) {
                        streak = 0;
                        ((GameView) GameEngine.activeEngine.getUiLayer()).resetStreak();
                        // Damage is the attacker's getRange value. The hit also resets the streak
                        // and restarts the invulnerability window.
                        int damage = attacker.getRange();
                        GameEngine.activeEngine.playSound(23);
                        onAction(damage);
                        totalDamageTaken = damage + totalDamageTaken;
                        int cooldown = ZombieWoodGameScreen.cooldownTicks;
                        timers[6] = cooldown;
                        // Attack type 9 also opens the 1500 slow window in timers[8] and triggers
                        // the slot 7 effect.
                        if (attackType == 9) {
                            timers[8] = 1500;
                            ((SubPart) getSlot(7)).trigger();
                        }
                        // After the damage: mounted without health ends the game. In the inVehicle
                        // mode, the unit goes to state 24 or to the hit reaction in state 23.
                        // During an interaction, only death ends the game. On foot, death starts
                        // state 3, and otherwise state 2 plays weapon animation 30 unless a busy
                        // state is running.
                        if (isMounted()) {
                            if (!isLocked()) {
                                GameCore.instance.gameOver();
                            } else {
                                int resetCooldown = ZombieWoodGameScreen.cooldownTicks;
                                timers[6] = resetCooldown;
                            }
                        } else if (inVehicle) {
                            if (!isLocked()) {
                                enterSprint();
                            } else {
                                Actor legs = getLegSprite();
                                onVisibilityChanged();
                                int resetCooldown = ZombieWoodGameScreen.cooldownTicks;
                                timers[6] = resetCooldown;
                                stateId = 23;
                                legs.beginMoveDefault(71, false, rowIndex);
                            }
                        } else if (isInteracting()) {
                            if (!isLocked()) {
                                GameCore.instance.gameOver();
                            }
                        } else if (!isLocked()) {
                            enterDeath();
                        } else if (!isBusyState()) {
                            stateId = 2;
                            onVisibilityChanged();
                            getWeaponSprite().beginMoveDefault(30, false, rowIndex);
                            markReady();
                        }
                    }
                }
            }
        }
    }

    /**
     * Attack types 0, 2, 5, 7, 9, 10 and 16 can hit this unit; tryPush checks this before applying
     * an attack.
     */
    @Override
    public final boolean canInteract(Actor attacker) {
        int attackType = attacker.getTargetId();
        return attackType == 0 || attackType == 2 || attackType == 5 || attackType == 7 || attackType == 16 || attackType == 9 || attackType == 10;
    }

    /**
     * Undoes this tick's move when another actor blocks this unit.
     */
    @Override
    public final void onBlocked(Actor blocker) {
        setPosition(prevX, prevY, prevZ);
    }

    /**
     * Resolves contact with other. Mounted, the footprint edges are tested against other's hit
     * bounds. On foot, the unit only reacts to others that are solid and not riding.
     */
    @Override
    public final void onCollide(Actor other) {
        int touching = 1;
        short myKind = kind;
        if (isMounted()) {
            // Mounted: an invulnerable other is tested only while the hit timer is not running.
            if (timers[6] <= 0 || !other.isInvulnerable()) {
                int[] otherBounds = other.getHitBounds();
                if (other.isInvulnerable()) {
                    int[] segment = GameEngine.mathHelper.getBuffer(0);
                    int[] hit = GameEngine.mathHelper.getBuffer(1);
                    int edge = 0;
                    // Tests edges 0-1, 1-2 and 2-3 by copying four ints starting at corner edge,
                    // stopping at the first hit. It then tests the closing edge 3-0, and clears
                    // touching only when that last test also misses.
                    while (true) {
                        if (edge >= 3) {
                            segment[0] = hitboxCorners[6];
                            segment[1] = hitboxCorners[7];
                            segment[2] = hitboxCorners[0];
                            segment[3] = hitboxCorners[1];
                            GameEngine.mathHelper.intersectSegments(segment, otherBounds, hit);
                            if (hit[0] == -19870226) {
                                touching = 0;
                            }
                            break;
                        }
                        System.arraycopy(hitboxCorners, edge << 1, segment, 0, 4);
                        GameEngine.mathHelper.intersectSegments(segment, otherBounds, hit);
                        if (hit[0] != -19870226) {
                            break;
                        }
                        edge++;
                    }
                    if (touching != 0) {
                        // A fast impact hands this unit as attacker to other's unit, and other is
                        // then blocked by the vehicle.
                        int speed = getSpeed();
                        if (speed >= knockbackThreshold || speed < -knockbackThreshold) {
                            Actor driver = ((Actor) other).getPrevUnit();
                            if (driver != null && this != null) {
                                driver.onAttachedTo(this);
                            }
                        }
                        Actor vehicle = getPendingSprite();
                        ((Actor) other).onBlocked(vehicle);
                    }
                    return;
                }
                int[] segment = GameEngine.mathHelper.getBuffer(0);
                int[] hit = GameEngine.mathHelper.getBuffer(1);
                segment[0] = hitboxCorners[0];
                segment[1] = hitboxCorners[1];
                segment[2] = hitboxCorners[2];
                segment[3] = hitboxCorners[3];
                GameEngine.mathHelper.intersectSegments(segment, otherBounds, hit);
                // bit 4: front edge, 8: back edge, 1: left side, 2: right side
                int sides;
                if (hit[0] != -19870226) {
                    sides = 4;
                } else {
                    sides = 0;
                }
                segment[0] = hitboxCorners[6];
                segment[1] = hitboxCorners[7];
                segment[2] = hitboxCorners[4];
                segment[3] = hitboxCorners[5];
                GameEngine.mathHelper.intersectSegments(segment, otherBounds, hit);
                if (hit[0] != -19870226) {
                    sides |= 8;
                }
                segment[0] = hitboxCorners[6];
                segment[1] = hitboxCorners[7];
                segment[2] = hitboxCorners[0];
                segment[3] = hitboxCorners[1];
                GameEngine.mathHelper.intersectSegments(segment, otherBounds, hit);
                if (hit[0] != -19870226) {
                    sides |= 1;
                }
                segment[0] = hitboxCorners[2];
                segment[1] = hitboxCorners[3];
                segment[2] = hitboxCorners[4];
                segment[3] = hitboxCorners[5];
                GameEngine.mathHelper.intersectSegments(segment, otherBounds, hit);
                if (hit[0] != -19870226) {
                    sides |= 2;
                }
                // For any touched side, a fast impact hits other's unit. A side contact in the
                // direction of travel halves the speed and undoes the move, pushing back at twice
                // the speed.
                if (sides != 0) {
                    int speed = getSpeed();
                    if (speed >= knockbackThreshold || speed < -knockbackThreshold) {
                        Actor driver = ((Actor) other).getPrevUnit();
                        if (driver != null && this != null) {
                            driver.onAttachedTo(this);
                        }
                    }
                    if ((sides & 1) != 0 && getSpeed() > 0 || (sides & 2) != 0 && getSpeed() < 0) {
                        setTurnSpeed(getSpeed() >> 1);
                    }
                    if ((sides & 1) != 0 && getSpeed() > 0 || (sides & 2) != 0 && getSpeed() < 0) {
                        setPosition(this.prevX, this.prevY, prevZ);
                        subSprites[1].push(this.colIndex, -getSpeed() << 1);
                    }
                    // A front and side contact tries stepTurnRight, and a back and side contact
                    // tries stepTurn. Only if that turn fails, or when there is no such pair, is
                    // the unit pushed away from the touched front or back by the quadrant of its
                    // heading.
                    if ((sides & 1) != 0 && (sides & 4) != 0 || (sides & 2) != 0 && (sides & 4) != 0 ? !stepTurnRight(getSpeed(), false)
                            : ((sides & 1) == 0 || (sides & 8) == 0) && ((sides & 2) == 0 || (sides & 8) == 0) || !stepTurn(getSpeed(), false)) {
                        byte direction = this.colIndex;
                        int impulse = ZombieWoodGameScreen.angleUnit;
                        // Front and back both touched: the move is undone and the unit is pushed
                        // back along its heading at twice its speed.
                        if ((sides & 4) != 0 && (sides & 8) != 0) {
                            setPosition(this.prevX, this.prevY, prevZ);
                            subSprites[1].push(this.colIndex, -getSpeed() << 1);
                        } else if ((sides & 4) != 0) {
                            switch (direction) {
                                case 0:
                                case 1:
                                case 2:
                                case 15:
                                    subSprites[1].push(2, impulse);
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                    subSprites[1].push(4, impulse);
                                    break;
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                    subSprites[1].push(6, impulse);
                                    break;
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                    subSprites[1].push(0, impulse);
                                    break;
                                default:
                                    break;
                            }
                        } else if ((sides & 8) != 0) {
                            switch (direction) {
                                case 0:
                                case 1:
                                case 2:
                                case 15:
                                    subSprites[1].push(6, impulse);
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                    subSprites[1].push(0, impulse);
                                    break;
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                    subSprites[1].push(2, impulse);
                                    break;
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                    subSprites[1].push(4, impulse);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        } else if (!other.ignoresKind(myKind) && !other.isPassable() && !other.isRiding()) {
            // Invulnerable other: the x move is undone only when this unit moved closer to other's
            // previous position and their spheres overlap, and z too if they still overlap. This
            // is skipped while busy or blinking.
            if (other.isInvulnerable()) {
                if (!isBusyState() && timers[6] <= 0) {
                    int oldX = this.prevX;
                    int oldY = this.prevY;
                    int oldZ = prevZ;
                    int x = this.posX;
                    int z = this.posZ;
                    Actor otherActor = (Actor) other;
                    int otherPrevX = otherActor.getPrevX();
                    int otherPrevZ = otherActor.getPrevZ();
                    if (GameEngine.mathHelper.distance(x - otherPrevX, z - otherPrevZ) <= GameEngine.mathHelper.distance(oldX - otherPrevX, oldZ - otherPrevZ)
                            && GameEngine.mathHelper.spheresOverlap(getPosition(), other.getPosition())) {
                        setPosition(oldX, oldY, z);
                        if (GameEngine.mathHelper.spheresOverlap(getPosition(), other.getPosition())) {
                            setPosition(oldX, oldY, oldZ);
                        }
                    }
                }
            } else if (!isRecovering()) {
                int x = this.posX;
                int z = this.posZ;
                int oldX = this.prevX;
                int oldY = this.prevY;
                int oldZ = prevZ;
                int[] myBounds = this.bounds;
                int[] otherBounds = other.getHitBounds();
                int sliding;
                if (subSprites[1].speed != 0) {
                    sliding = 1;
                } else {
                    sliding = 0;
                }
                if (x == oldX && z != oldZ && sliding == 0) {
                    int speed = subSprites[0].speed;
                    if (lastFacing != 0 && lastFacing != 7 && lastFacing != 1) {
                        subSprites[1].push(4, speed >> 1);
                    } else {
                        subSprites[1].push(0, speed >> 1);
                    }
                    setPosition(oldX, oldY, oldZ);
                } else if (z == oldZ && x != oldX && sliding == 0) {
                    int speed = subSprites[0].speed;
                    if (lastFacing != 6 && lastFacing != 7 && lastFacing != 5) {
                        if (otherBounds[3] - z <= z - otherBounds[1]) {
                            subSprites[1].push(2, speed >> 1);
                        }
                    } else {
                        subSprites[1].push(6, speed >> 1);
                    }
                    setPosition(oldX, oldY, oldZ);
                } else if (x != oldX && z != oldZ || sliding != 0) {
                    setPosition(x, oldY, oldZ);
                    if (GameEngine.mathHelper.rectsOverlap(myBounds, otherBounds)) {
                        setPosition(oldX, oldY, z);
                        if (GameEngine.mathHelper.rectsOverlap(myBounds, otherBounds)) {
                            setPosition(oldX, oldY, oldZ);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onPause() {}

    /**
     * Resumes in the inVehicle rest state or in neutral; with a pending restart the state is left
     * as it is.
     */
    @Override
    public final void show() {
        super.show();
        if (inVehicle) {
            enterIdle();
        } else if (!pendingRestart) {
            enterNeutral();
        }
        GameEngine.clearCursor();
    }

    /**
     * Hides and unlocks the unit, refills the clip, hides the slow effect, resets the charge timer
     * and tells the host.
     */
    @Override
    public final void hide() {
        super.hide();
        setVisible(false);
        super.setLocked(false);
        resetAmmo();
        resetHud();
        markReady();
        ((Actor) host).onPlayerHidden();
    }

    @Override
    public final Actor asActor() {
        return this;
    }

    @Override
    public final boolean isEnemy() {
        return false;
    }

    public final Actor getAutoTarget() {
        return (Actor) getSlot(21);
    }

    @Override
    public final void rebuild() {
        super.rebuild();
        LevelScene.current.onRebuilt();
    }

    @Override
    public final MoveController[] createSubSprites() {
        needsUpdate = true;
        return new MoveController[]{new MoveController(this), new MoveController(this)};
    }

    /**
     * This unit counts as hittable only while mounted or busy.
     */
    @Override
    public final Actor getHittable() {
        return !isMounted() && !isBusy ? null : this;
    }

    /**
     * Returns this unit as the one that can be hit now, or null. It returns this only when
     * needsSync is set and timers[6] is negative, and never in state 19, in states 6 and 7, or
     * during a transition.
     */
    @Override
    public final Actor getPrevUnit() {
        ZombieWoodGameScreen self = this;
        if (stateId != 19 && !isTransitioning()) {
            if (isTransitioning()) {
                self = null;
            } else {
                int flash = timers[6];
                if (!needsSync || flash >= 0 || stateId == 6 || stateId == 7) {
                    self = null;
                }
            }
        } else {
            self = null;
        }
        return self;
    }

    /**
     * Resolves movement for the frame after the base update. The push controller is stopped; then,
     * with needsSync set, the mounted footprint or the on-foot bounds are tested against terrain,
     * and the move is undone or redirected. Height and shadow follow the final position.
     */
    @Override
    public final void onUpdate() {
        super.onUpdate();
        subSprites[1].stop();
        if (needsSync) {
            if (isMounted()) {
                int frontLeftX = hitboxCorners[0];
                int frontLeftZ = hitboxCorners[1];
                int frontRightX = hitboxCorners[2];
                int frontRightZ = hitboxCorners[3];
                int backRightX = hitboxCorners[4];
                int backRightZ = hitboxCorners[5];
                int backLeftX = hitboxCorners[6];
                int backLeftZ = hitboxCorners[7];
                int x = this.posX;
                int z = this.posZ;
                int oldX = this.prevX;
                int oldY = this.prevY;
                int oldZ = prevZ;
                Actor scene = (Actor) this.host;
                int frontLeft = mapAttackFlag(scene.tileAt(frontLeftX, frontLeftZ));
                int frontRight = mapAttackFlag(scene.tileAt(frontRightX, frontRightZ));
                int backRight = mapAttackFlag(scene.tileAt(backRightX, backRightZ));
                int backLeft = mapAttackFlag(scene.tileAt(backLeftX, backLeftZ));
                int speed = getSpeed();
                byte direction = this.colIndex;
                // Diagonal move: corners 0 and 3 both blocked going forward, or 1 and 2 both
                // blocked in reverse, throw the unit back at twice its speed. A blocked leading
                // corner turns away with stepTurnRight, and a blocked trailing one with stepTurn.
                if (x != oldX && z != oldZ) {
                    if (speed > 0 && frontLeft != 0 && backLeft != 0 || speed < 0 && frontRight != 0 && backRight != 0) {
                        subSprites[1].launch(GameEngine.sectorAngle * direction, -speed << 1);
                        setHeight(((Actor) this.host).heightAt(this.posX, this.posZ));
                        ((SubPart) getSlot(4)).moveTo(this.posX, this.posY, this.posZ);
                        return;
                    }
                    if (speed > 0 && frontLeft != 0 || speed < 0 && frontRight != 0) {
                        stepTurnRight(speed, false);
                    } else {
                        if ((speed >= 0 || backRight == 0) && (speed <= 0 || backLeft == 0)) {
                            setHeight(((Actor) this.host).heightAt(this.posX, this.posZ));
                            ((SubPart) getSlot(4)).moveTo(this.posX, this.posY, this.posZ);
                            return;
                        }
                        stepTurn(speed, false);
                    }
                } else {
                    // Straight move: any blocked corner on the travel side undoes the move and
                    // tries turning one way, then the other.
                    if ((speed <= 0 || frontLeft == 0 && backLeft == 0) && (speed >= 0 || frontRight == 0 && backRight == 0)) {
                        setHeight(((Actor) this.host).heightAt(this.posX, this.posZ));
                        ((SubPart) getSlot(4)).moveTo(this.posX, this.posY, this.posZ);
                        return;
                    }
                    teleportTo(oldX, oldY, oldZ);
                    if (!stepTurn(speed, false)) {
                        stepTurnRight(speed, false);
                    }
                }
                // Only reached after a blocked move. Crash damage is the speed divided by a
                // quarter of maxSpeed, so with a maxSpeed of 400 a speed of 250 deals 2. The speed
                // is then halved.
                int impactSpeed = getSpeed();
                if (impactSpeed >= crashSpeed) {
                    onAction(impactSpeed / (maxSpeed >> 2) + 1 - 1);
                }
                setTurnSpeed(getSpeed() >> 1);
            } else {
                collide: {
                    // On foot and alive, the terrain layer in facing follows the tile under the
                    // position. Tile 8 moves to layer 3, and from layer 3, tiles 0, 10 and 12 lead
                    // to layers 0, 1 and 2.
                    if (isLocked()) {
                        int x = this.posX;
                        int z = this.posZ;
                        int tile = ((Actor) this.host).tileAt(x, z);
                        if (facing == 3) {
                            switch (tile) {
                                case 0:
                                    facing = 0;
                                    setLayerIndex(5);
                                    break;
                                case 10:
                                    facing = 1;
                                    setLayerIndex(5);
                                    break;
                                case 12:
                                    facing = 2;
                                    setLayerIndex(5);
                                    break;
                                default:
                                    break;
                            }
                        } else if (tile == 8) {
                            facing = 3;
                        }
                        Actor math = GameEngine.mathHelper;
                        // The move is kept only when the new bounds are free and so is the box
                        // spanned by the old and new positions, so the path between the two
                        // positions is checked as well as the end point.
                        if (!isBlockedAt(bounds)) {
                            int[] sweep = GameEngine.mathHelper.getBuffer(3);
                            int sweepX = this.posX;
                            int sweepZ = this.posZ;
                            int sweepOldX = this.prevX;
                            int sweepOldZ = prevZ;
                            if (sweepX > sweepOldX) {
                                sweep[0] = sweepOldX;
                                sweep[2] = sweepX;
                            } else {
                                sweep[0] = sweepX;
                                sweep[2] = sweepOldX;
                            }
                            if (sweepZ > sweepOldZ) {
                                sweep[1] = sweepOldZ;
                                sweep[3] = sweepZ;
                            } else {
                                sweep[1] = sweepZ;
                                sweep[3] = sweepOldZ;
                            }
                            if (!isBlockedAt(sweep)) {
                                break collide;
                            }
                        }
                        int oldX = this.prevX;
                        int oldY = this.prevY;
                        int oldZ = prevZ;
                        // Otherwise a diagonal move keeps x, then z, then neither, and a straight
                        // move is undone with a sideways push of half the speed chosen from
                        // lastFacing.
                        if (x != oldX && z != oldZ) {
                            setPosition(x, oldY, oldZ);
                            if (isBlockedAt(bounds)) {
                                setPosition(oldX, oldY, z);
                                if (isBlockedAt(bounds)) {
                                    setPosition(oldX, oldY, oldZ);
                                }
                            }
                        } else if (x != oldX && z == oldZ) {
                            int speed = subSprites[0].speed;
                            if (lastFacing != 6 && lastFacing != 7 && lastFacing != 5) {
                                subSprites[1].push(2, speed >> 1);
                            } else {
                                subSprites[1].push(6, speed >> 1);
                            }
                            setPosition(oldX, oldY, oldZ);
                        } else if (x == oldX && z != oldZ) {
                            int speed = subSprites[0].speed;
                            if (lastFacing != 4 && lastFacing != 5 && lastFacing != 3) {
                                subSprites[1].push(0, speed >> 1);
                            } else {
                                subSprites[1].push(4, speed >> 1);
                            }
                            setPosition(oldX, oldY, oldZ);
                        }
                    }
                }
                int[] limits = ((Actor) this.host).getView().getLimits();
                int[] rect = getBoundsRect();
                // keep the player inside the camera limits
                if (limits[0] != -19870226 && !GameEngine.mathHelper.isLeftOf(rect, limits)) {
                    int x = this.posX;
                    int y = this.posY;
                    int z = this.posZ;
                    // Each axis is clamped so that the rectangle from getBoundsRect lies inside
                    // the camera limits.
                    setPosition(GameEngine.mathHelper.clampInt(x, limits[0] + x - rect[0], limits[2] + x - rect[2]), y,
                            GameEngine.mathHelper.clampInt(z, limits[1] + z - rect[1], limits[3] + z - rect[3]));
                }
            }
        }
        setHeight(((Actor) this.host).heightAt(this.posX, this.posZ));
        ((SubPart) getSlot(4)).moveTo(this.posX, this.posY, this.posZ);
    }

    /**
     * Moves to the position saved in the scene unless it holds the sentinel, taking the saved
     * terrain layer and layer index 5.
     */
    @Override
    public final void restorePosition() {
        super.restorePosition();
        Actor scene = LevelScene.current;
        int savedX = scene.getSavedX();
        int savedZ = scene.getSavedZ();
        int savedLayer = scene.getSavedLayer();
        if (savedX != -19870226 && savedZ != -19870226) {
            teleportTo(savedX, 0, savedZ);
            facing = (byte) savedLayer;
            setLayerIndex(5);
        }
    }

    /**
     * Places the drawn parts. The legs go at the position, and the weapon at the legs' marker 99
     * when mounted or marker 2 on foot, with its y lowered by the marker's second value. The
     * attached effects follow the position, and the slot 0 bar is offset by bobOffset and bobBase.
     * The enemy sprite follows only while visible and not in a transition.
     */
    @Override
    public final void update() {
        updateDisplay();
        int x = this.posX;
        int y = this.posY;
        int z = this.posZ;
        Actor weapon = getWeaponSprite();
        Actor legs = getLegSprite();
        legs.setDrawPosition(x, y, z);
        int[] offset = GameEngine.mathHelper.getBuffer(0);
        if (isMounted()) {
            ((Actor) legs).getMarker(99, offset);
        } else {
            ((Actor) legs).getMarker(2, offset);
        }
        weapon.setDrawPosition(offset[0] + x, y - offset[1], z);
        Actor enemy = getEnemySprite();
        if (enemy != null && !isTransitioning() && isVisible()) {
            enemy.followOwner();
        }
        int armorZ = z - bobBase;
        ((SubPart) getSlot(15)).moveTo(x, y, z - GameEngine.defaultSpeed);
        SubPart weaponRing = (SubPart) getSlot(5);
        SubPart chargeRing = (SubPart) getSlot(6);
        SubPart slowEffect = (SubPart) getSlot(7);
        SubPart struggleEffect = (SubPart) getSlot(8);
        SubPart landingEffect = (SubPart) getSlot(9);
        SubPart aimRing = (SubPart) getSlot(10);
        SubPart hpRing = (SubPart) getSlot(11);
        SubPart rageEffect = (SubPart) getSlot(12);
        SubPart counter = (SubPart) getSlot(13);
        SubPart interactEffect = (SubPart) getSlot(14);
        weaponRing.moveTo(x, y, z);
        chargeRing.moveTo(x, y, z);
        slowEffect.moveTo(x, y, z);
        struggleEffect.moveTo(x, y, z);
        landingEffect.follow();
        aimRing.moveTo(x, y, z);
        hpRing.moveTo(x, y, z);
        counter.moveTo(x, y, z);
        rageEffect.moveTo(x, y, z);
        interactEffect.follow();
        counter.hide();
        SubPart panel = (SubPart) getSlot(1);
        SubPart healthBar = (SubPart) getSlot(2);
        SubPart armorBar = (SubPart) getSlot(0);
        healthBar.moveTo(x, y, z);
        armorBar.moveTo(bobOffset + x, this.posY, armorZ);
        panel.moveTo(x, y, z);
    }

    /**
     * A negative stored index reads as 0, so gunSlots is never indexed below its start here.
     */
    int getCurrentGunIndex() {
        int index = stateData[12];
        return index < 0 ? 0 : index;
    }

    /**
     * Type 40 uses clip 18; other types use type * 3 + level, so type 4 level 2 uses 14. Levels
     * are expected to be 0 to 2.
     */
    int getAmmoIndex() {
        int type = stateData[0];
        int level = stateData[1];
        return type == 40 ? 18 : type * 3 + level;
    }

    public final Actor getPendingSprite() {
        return (Actor) getSlot(22);
    }

    public final Actor getEnemySprite() {
        return (Actor) getSlot(16);
    }

    public final Actor getFocusTarget() {
        return (Actor) getSlot(23);
    }

    public final int getCurrentSpeed() {
        return subSprites[0].speed;
    }

    /**
     * Alive check used throughout: active and health above zero, where the health is the boarded
     * actor's while mounted.
     */
    @Override
    public final boolean isLocked() {
        return active && getHealth() > 0;
    }

    public final Actor getSlot() {
        return (Actor) getSlot(19);
    }

    boolean isInGunMode() {
        return false;
    }

    void addHealth(short a) {
    }

    Actor getVehicleSprite() {
        return null;
    }

    int getFacingOffset() {
        return 0;
    }

    Actor getCompanion() {
        return null;
    }

    void reportKill(Actor a, int b) {
    }

    Actor getFollower() {
        return null;
    }

    void setFollower(Actor a) {
    }

    void track(SpawnerActor a) {
    }

    void setHoverTarget(Actor a) {
    }


    void faceAngle(int a) {
    }

    void lookAt(Actor a) {
    }

    boolean isTargetable(Actor a) {
        return false;
    }

    void playOwnAnimation(int a, boolean b, int c) {
    }

    void beginOverlay() {
    }

    void setTeam(int a) {
    }

    void applyDefaults() {
    }


    int[] getBoundsRect() {
        return null;
    }

    Actor getExtraSprite() {
        return null;
    }

    int[] getHitBox() {
        return null;
    }

    void setHoverTarget(ZombieWoodLevel a) {
    }

    void clearHoverTarget() {
    }

    boolean detectable;

    boolean isPathLit;

    /**
     * State number that tick dispatches on: 0 to 7, 25 to 29 and 34 on foot, 8 and 9 mounted, 10
     * to 24 in the inVehicle mode, 30 to 33 during an interaction, and 36 to 39 for transitions.
     */
    int stateId;

    /**
     * tick runs its control logic only when this is 5, as onHurt sets it.
     */
    short kind;

    /**
     * Side 0 to 3 used by the climb and drop sequences; it is doubled to get the matching
     * eight-way direction.
     */
    int climbDir;

    int[] positionData;

    /**
     * {minX, minZ, maxX, maxZ} in world space, rebuilt by updateHitbox and updateHitboxBounds and
     * returned as the top shape and hit bounds.
     */
    int[] bounds = new int[4];


    boolean wasMoving;

    int defaultX;

    int defaultZ;
}
