/*
 * Runs the bubble units of the playfield: a fixed pool of 170 objects covering the flying shot,
 * units fixed in hex slots of GameEngine entities, free-falling units, a coarse spatial grid and
 * the drawing. init puts the same objects in unitPool and activeUnits. allocate hands out
 * activeUnits[unitCount], and update swaps units flagged 0x10000 back past unitCount, which keeps
 * the live units in the first unitCount entries. Each update moves the shot in sub-steps and finds
 * what it struck through the grid. It then attaches the shot beside that unit, pops units whose
 * cooldown has reached zero, and recomputes summaries in updateStats. Positions are 16.16 fixed
 * point, pixel values are the upper 16 bits, and most state is static and shared with GameEngine.
 */
package com.solsatra.android.GAND.GloftGC20.MCGbubble;

/**
 * Each instance is one pooled bubble; objects are only created by init through the private
 * constructor, so the pool never grows past 170.
 */
public final class BaseUnit
{
    /**
     * Number of units whose pixel tile changed during the current update pass; zeroed before the
     * pass.
     */
    public static int movedCount;
    /**
     * Sprite of the rising hook released by a kind-40 unit; non-null only while the hook flies,
     * and update moves it until dropHook clears it.
     */
    static BubbleEntity hookEffect;
    /**
     * Unit found by the previous shot sub-step, so a ghost unit reflects the shot once per contact
     * rather than on every sub-step that still overlaps it.
     */
    public static BaseUnit lastTarget;
    public static SpriteSheet unitSheet;
    /**
     * Output of findHitTarget: the attached unit the probe reached.
     */
    public static BaseUnit target;
    public static SpriteSheet effectSheet;
    public static SpriteSheet iconSheet;
    public static int extraCount;
    public static int nearCount;
    public static int midCount;
    public static int farCount;
    public static int farthestCount;
    public static int nearbyCount;
    /**
     * Probe position (16.16) at which findHitTarget reported target; the ghost bounce moves the
     * shot back to it.
     */
    public static int targetX;
    /**
     * Output of computeSlotPosition, together with slotX, in 16.16.
     */
    static int slotY;
    /**
     * One bit per plain kind 0..6 that has at least one enabled unit not counting down to a pop.
     */
    public static int typeMask;
    public static int escapedCount;
    public static int lastType;
    public static boolean stageFlag;
    /**
     * Set to 0 when the shot below dangerLine moves right, otherwise 3.
     */
    public static int exitSide;
    /**
     * Per-direction row step for neighbour slots 0..5, read with dirOffsetX by computeSlotPosition
     * callers and showUnitFx.
     */
    public static byte[] dirOffsetY;
    /**
     * Maps a direction slot to the slot pointing back, so that two linked units clear each other's
     * children entries in detachNeighbours.
     */
    public static byte[] oppositeSlot;
    public static boolean shotActive;
    static int slotX;
    /**
     * Count of consecutive attaches that scheduled nothing to pop; reset by any attach that did.
     */
    public static int failStreak;
    public static int trackedCount;
    public static int shotCount;
    /**
     * Index where the update pass starts; it advances each time a unit moves, so the processing
     * order rotates from frame to frame.
     */
    public static int scanOffset;
    /**
     * Count of consecutive attaches that scheduled at least one pop (moveOk true).
     */
    public static int successStreak;
    /**
     * Set when the shot reflects off a side wall; updateStats clears it once no shot is flying,
     * and tryMerge uses it for the miss impulse.
     */
    public static boolean bounced;
    public static boolean escapeSeen;
    static int hookY;
    /**
     * Right x limit in 16.16, set by updateBounds; shots reflect past it and new slots are kept
     * inside it.
     */
    public static int rightBound;
    /**
     * Milliseconds after an attach during which attached units below bottomLimit do not trigger
     * the overflow handling; it keeps falling below zero between hits.
     */
    public static int hitCooldown;
    static int hookVelX;
    public static int highCount;
    /**
     * Smallest tileY among attached units, i.e. the highest row on screen; the hook flies until it
     * rises above it.
     */
    public static int lowestY;
    /**
     * Cycles 0..4; drawAll uses frameTick >> 1, giving icon frames 0..2.
     */
    public static int frameTick;
    /**
     * Cleared when a shot hits and set by scheduleMove, so after an attach it tells whether
     * anything was scheduled to pop.
     */
    public static boolean moveOk;
    public static boolean hitThisFrame;
    public static int leftMargin;
    /**
     * Stays true only when every attached unit sits in slot row 0.
     */
    public static boolean idle;
    /**
     * Request for a full grid rebuild at the end of the next update.
     */
    public static boolean needRebuild;
    public static int rightMargin;
    public static int leftBound;
    /**
     * Direction 0..5 from the struck unit toward the shot, set by findHitTarget and adjusted near
     * the walls before attaching.
     */
    public static int dirIndex;
    public static int targetY;
    /**
     * Pop effects started by showUnitFx that have not yet been reported finished through event 26.
     */
    public static int pendingCount;
    /**
     * Number of live units, which are the first unitCount entries of activeUnits.
     */
    public static int unitCount;
    /**
     * Hook x with 8 fractional bits; shifting left by 8 gives the 16.16 value that findHitTarget
     * expects.
     */
    static int hookX;
    /**
     * Upward hook speed in the same 8-fractional-bit units per second; it starts at 3840 and grows
     * by 2048 each second.
     */
    static int hookSpeed;
    /**
     * Milliseconds accumulated across frames; drives the two sway waves of the hook.
     */
    static int hookTime;
    public static byte[] dirOffsetX;
    /**
     * Pixel position of the shot at its last attach.
     */
    public static int hitX;
    public static int hitY;
    /**
     * Pixel position of the last unit that popped while not falling.
     */
    public static int popX;
    public static int popY;
    // Fields reset by GloftBUB2.startApp, one a line
    static int activeCount;
    static boolean hasSpecial;
    static boolean bonusActive;
    static boolean hitPending;
    static boolean extendPending;
    static int extendCounter;
    static int prevTarget;
    static int backfireTimer;
    static Object ghostData;
    static int burstX;
    static int burstY;
    static int burstWidth;
    static int burstHeight;
    static int chainCounter;
    static int healAmount;
    static int freezeTimer;
    static boolean enraged;
    static int quakeTimer;
    static int hitStreak;
    static int starCounter;
    static int starSource;
    static int lastHitIndex;
    static int toolCounter;
    static int rainTargets;
    static int tempItemCount;
    static int boundLeft;
    static int boundTop;
    static int boundRight;
    static int boundBottom;
    static int seekCount;
    static int dropCounter;
    static boolean coinDrop;
    static boolean reachedTarget;
    static int lastHitX;
    static int lastHitY;
    static Object cellHits;
    static Object cellValues;
    static Object cellTypes;
    static Object taskList;
    static int taskPriority;
    static int taskTargetX;
    static int taskTargetY;
    static int bounceCount;
    static boolean touchDown;
    static int colorIndex;
    static Object effectItem;
    static int winnerCount;
    static int iconStatus;
    static int tempValue;
    static int nextId;
    static int spawnTimer;
    /**
     * One row per direction 0..5, each holding five (column, row) offsets; a recolour bubble of
     * kinds 21..27 recolours the five cells listed for the direction it was travelling.
     */
    private static int[][] neighborOffsets = {
            {1, 0, 1, -1, 2, -1, 2, 0, 2, -2},
            {0, -1, 1, -1, 1, -2, 0, -2, 2, -2},
            {-1, 0, 0, -1, -1, -1, -2, 0, 0, -2},
            {-1, 0, -1, 1, -2, 1, -2, 0, -2, 2},
            {-1, 1, 0, 1, -1, 2, -2, 2, 0, 2},
            {0, 1, 1, 0, 1, 1, 0, 2, 2, 0}
    };
    /**
     * Count per plain kind 0..6 among active units, rebuilt by updateStats.
     */
    static int[] typeCounts = new int[7];
    /**
     * Indexed by dx + 1 and dy + 1, each in -1..1. turn(1, 0) reads turnTable[2][1] = 0, turn(-1,
     * 0) gives 3, turn(0, -1) gives 2, and (0, 0), (-1, -1) and (1, 1) give -1.
     */
    public static byte turnTable[][] = {{-1, 3, 4}, {2, -1, 5}, {1, 0, -1}};

    // the spatial grid uses 8-pixel cells
    private static int gridCols = (GameEngine.screenWidth >> 3) + 1;
    /**
     * The extra column and row leave room for a position exactly on the right or bottom edge: a
     * 240-pixel width gives 240 >> 3 = 30, plus 1 = 31 columns.
     */
    private static int gridRows = (GameEngine.screenHeight >> 3) + 1;

    /**
     * Holds at most one unit per cell, and only units attached to an entity; when two share a cell
     * the last one written wins.
     */
    static BaseUnit grid[][] = new BaseUnit[gridCols][gridRows];

    /**
     * 25 entries fit the largest block collectNearby fills, 5 x 5 cells.
     */
    static BaseUnit nearbyBuffer[] = new BaseUnit[25];
    /**
     * Indexed by each unit's fixed poolIndex, while activeUnits is reordered by allocation,
     * removal and the shuffle in loadLevel.
     */
    static BaseUnit unitPool[] = new BaseUnit[170];
    static BaseUnit activeUnits[] = new BaseUnit[170];
    static BaseUnit spareUnits[] = new BaseUnit[170];
    /**
     * showEmote, scheduleMove and startShake walk leader links up to the unit without a leader and
     * act on that one.
     */
    BaseUnit leader;
    BaseUnit follower;
    int posX, posY;
    int counterIndex;
    int auxValue;
    int tileX, tileY;
    int kind;
    int drawKind;
    /**
     * Index into GameEngine.units when attached; -1 marks the flying shot and -2 a unit moving
     * freely after deflection or blocking.
     */
    int ownerSlot;
    int slotCol, slotRow;
    /**
     * -1 when idle, a positive count of milliseconds before a pop, and 0 when the unit pops on the
     * next pass.
     */
    int cooldown;
    int baseOffsetY;
    /**
     * Bit set: 1 disabled (ghost), 8 large, 0x10000 remove from the pool, 0x40000 changed since
     * the last tile snapshot, 0x80000 falling, among others tested below.
     */
    int flags;
    int velX, velY;
    private int shakeAngle;
    private int shakeAmplitude;
    private int shakeTimer;
    private int shakeDuration;
    /**
     * ownerSlot as it was at the top of the current pass, so a popped unit can still refresh the
     * entity it belonged to.
     */
    private int prevOwner;
    /**
     * drawKind captured by showEmote; draw shows it during the first emote frames.
     */
    private int savedKind;
    /**
     * Emote countdown from 9, one step per update once emoteDelay has run out.
     */
    private int emoteFrames;
    /**
     * Travel direction 0..5 from updateFacing, -1 after a reset.
     */
    private int facing;
    private int lastVelX, lastVelY;
    private int lastTileX;
    private int emoteDelay;
    private int lastTileY;
    private short poolIndex;
    /**
     * Neighbour links by direction slot 0..5; linked units point at each other through
     * oppositeSlot.
     */
    BaseUnit children[];
    /**
     * Grid cell this unit occupies, or -1 in both when it has none.
     */
    private int cellX, cellY;

	/**
	 * Starts cellX and cellY at -1 before resetState so that the updateGridCell call inside it has
	 * no old grid cell to clear.
	 */
	private BaseUnit(short poolIndex) {
        children = new BaseUnit[6];
        cellX        = -1;
        cellY        = -1;

        this.poolIndex = poolIndex;
        resetState();
    }

    /**
     * Scores a group of count matched bubbles: 100 each, plus 200, plus 200 for every bubble by
     * which count beats highWave, which then rises. count 4 with highWave 3 gives 400 + 200 + 200
     * = 800. Units flagged 0x8000 are scheduled by their own baseOffsetY. Five or more counts towards
     * comboCount, and reward 2 unlocks once, when comboCount hits 3 in an active level.
     */
    static final void awardCombo(int count) {
        GameEngine.addScore(count * 100, false);
        GameEngine.worldOffset += count;

        // The loop runs over every active unit, not just the matched group, so any unit carrying
        // 0x8000 is scheduled as well.
        for (int i = 0; i < unitCount; ++i) {
            BaseUnit unit = activeUnits[i];
            if ((unit.flags & 0x8000) != 0) {
                scheduleMove(unit, unit.baseOffsetY, true);
            }
        }

        GameEngine.tickCount++;

        if (count >= 5) {
            GameEngine.comboCount++;
            // The reward check only runs on the exact count of 3, so a fourth or later long combo
            // cannot trigger it again, and rewards[2] guards it further.
            if (GameEngine.isLevelActive() && GameEngine.comboCount == 3) {
                if (GameEngine.rewards[2] == 0) {
                    GameEngine.rewards[2] = 1;
                    GameEngine.unlockReward(2);
                    GameEngine.rewardPending = true;
                }
            }
        }

        GameEngine.addScore(200, false);
        if (count > GameEngine.highWave) {
            GameEngine.addScore((count - GameEngine.highWave) * 200, false);
            GameEngine.highWave = count;
        }
    }

    /**
     * Manhattan distance in 16.16 units: offsets of 3 and -4 pixels give 7 << 16.
     */
    public static final int distanceBetween(BaseUnit first, BaseUnit second) {
        int dx = second.posX - first.posX;
        int dy = second.posY - first.posY;
        if (dy < 0) {
            dy = -dy;
        }

        return (dx < 0 ? -dx : dx) + dy;
    }

    /**
     * Turns a hex slot into a 16.16 position: each column adds 19 pixels of x, each row adds 9.5
     * pixels of x and -17 of y, so column 1, row 1 gives (28.5, -17). With rotate set and a
     * spinning entity, the offset loses 8 fractional bits, is mixed with entity.y and entity.x
     * through fixedMul in the form of a 2D rotation, and gets the bits back. absolute adds the
     * entity's cursor position.
     */
    static final void computeSlotPosition(int owner, int col, int row, boolean absolute, boolean rotate) {
        EntityData entity = GameEngine.units[owner];
        slotX = 1245184 * col + 622592 * row;
        slotY = -1114112 * row + 0;
        if (rotate && entity.spin != 0) {
            slotX >>= 8;
            slotY >>= 8;
            int rotatedX = GameEngine.fixedMul(slotX, entity.y) - GameEngine.fixedMul(slotY, entity.x);
            int rotatedY = GameEngine.fixedMul(slotX, entity.x) + GameEngine.fixedMul(slotY, entity.y);
            slotX = rotatedX << 8;
            slotY = rotatedY << 8;
        }
        // Clearing the low 16 bits snaps both values to a whole pixel; for negative values in
        // two's complement this rounds toward minus infinity.
        slotX &= ~0xffff;
        slotY &= ~0xffff;
        if (absolute) {
            slotX += entity.cursorX;
            slotY = entity.cursorY + slotY;
        }
    }

    /**
     * Starts or shortens the pop countdown of the root of unit's leader chain. The walk ends with
     * no effect at the first unit in the chain with flag 4 set. A unit already counting down keeps
     * whichever delay is smaller, and stopMotion also zeroes the velocity and clears 0x80000,
     * under which update keeps adding to velY.
     */
    public static final void scheduleMove(BaseUnit unit, int delay, boolean stopMotion) {
        while ((unit.flags & 4) == 0) {
            if (unit.leader != null) {
                unit = unit.leader;
                continue;
            }
            // delay is an order number scaled by 1000 / 16 with integer division: order 1 gives 62
            // ms and order 2 gives 125 ms, so chains pop one after another.
            delay = delay * 1000 / 16;
            // Set even when the unit's cooldown stays unchanged, so a call counts as a scheduled
            // pop for the streak logic in update.
            moveOk = true;
            if ((unit.flags & 2) != 0) {
                unit.drawKind = 42;
                unit.showEmote(0);
                unit.flags &= ~2;
            }
            if (unit.cooldown < 0 || unit.cooldown > delay) {
                unit.cooldown = delay;
                if (stopMotion) {
                    unit.velX = 0;
                    unit.velY = 0;
                    unit.flags &= ~0x80000;
                }
            }
            break;
        }
    }

    /**
     * Counts the group the newly attached unit belongs to and scores it. Palette 8 uses
     * countNeighbors. Otherwise countAdjacent is used, and when more than one entity is active the
     * first enabled unit of the same kind on another entity within 38 pixels (Manhattan) adds its
     * own countAt result. Three or more lower the entity's spawnsLeft and call awardCombo; fewer
     * after a wall bounce push a kind-0 entity 6 pixels in the sign of impulseDir.
     */
    private void tryMerge(int impulseDir) {
        int matchCount = 0;

        // The grid is brought up to date first so that the counting calls see this unit in its
        // current cell.
        updateGridCell();

        if (GameEngine.currentPalette == 8) {
            matchCount = GameEngine.countNeighbors(this);
        } else {
            matchCount = GameEngine.countAdjacent(this, 1);
            if (GameEngine.countActive(false) > 1) {
                for (int i = 0; i < unitCount; ++i) {
                    BaseUnit other = activeUnits[i];
                    if (other.ownerSlot        != this.ownerSlot
                            && other.kind == this.kind
                            && !other.isDisabled()
                            && distanceBetween(this, other) < 2490368) {
                        matchCount = GameEngine.countAt(other, 1, 0, this.kind) + matchCount;
                        // Only the first qualifying unit of another entity is added; later ones
                        // are ignored.
                        break;
                    }
                }
            }
        }

        EntityData entity = GameEngine.units[ownerSlot];

        if (matchCount >= 3) {
            entity.spawnsLeft--;
            if (entity.kind == 0) {
                // 6 pixels of push whose sign depends on which side of the entity's cursor the
                // struck unit lies.
                int biasX = (((entity.cursorX - target.posX) >= 0) ? 6 : -6) << 16;
                int biasY = ((entity.cursorX - target.posX) >> 2) << 16;
                GameEngine.applyImpulse(ownerSlot, biasX, 0, biasY);
            }
            awardCombo(matchCount);
        } else if (bounced && entity.kind == 0) {
            int biasX = (impulseDir < 0 ? -6 : 6) << 16;
            GameEngine.applyImpulse(ownerSlot, biasX, 0, 0);
        }
    }

    /**
     * Applies or removes flag 0x800000 across all active units. Applying skips units already
     * carrying it, unattached units and kind 43, and stores kind in drawKind; removing sets
     * drawKind 42. silent suppresses the emote. Every unit gets 0x40000 whether or not it changed,
     * so update refreshes all tile snapshots.
     */
    public static final void setFrozen(boolean frozen, boolean silent) {
        for (int i = 0; i < unitCount; ++i) {
            BaseUnit unit = activeUnits[i];
            if (frozen) {
                if (((unit.flags & 8388608) == 0) && (unit.ownerSlot >= 0) && unit.kind != 43) {
                    unit.drawKind = unit.kind;
                    if (!silent) {
                        unit.showEmote(0);
                    }

                    unit.flags |= 8388608;
                }
            } else if ((unit.flags & 8388608) != 0) {
                unit.drawKind = 42;
                if (!silent) {
                    unit.showEmote(0);
                }

                unit.flags &= -8388609;
            }

            unit.flags |= 262144;
        }

    }

    /**
     * Plays the pop sound and spawns the pop sprites for unit: sound 20 for kinds 7..9, 24 for
     * kinds 14..27 and 15 otherwise. mode above 0 gives a 100 ms effect and anything else 200 ms.
     * A created sprite adds one to pendingCount until handlePopFinished sees its event 26, and
     * units with flag 8 also spawn six sprites at the surrounding slot offsets.
     */
    private static void showUnitFx(BaseUnit unit, int mode) {
        GameEngine.clearPending(22);
        if (unit.kind != 7 && unit.kind != 8 && unit.kind != 9) {
            if ((unit.kind >= 21 && unit.kind <= 27) || (unit.kind >= 14 && unit.kind <= 20)) {
                GameEngine.playSound(24);
            } else {
                GameEngine.playSound(15);
            }
        } else {
            GameEngine.playSound(20);
        }

        int duration;
        if (mode > 0) {
            duration = 100;
        } else {
            duration = 200;
        }

        // mode is forced only after duration is chosen, so the tutorial keeps the caller's timing
        // but changes the sprite mode.
        if (GameEngine.tutorialOn && !GameEngine.tutorialDone) {
            mode = 2;
        }

        if (BubbleEntity.createSprite(GameEngine.sprites[34], 0, unit.tileX, unit.tileY, mode, duration, 10, 1, 282) != null) {
            pendingCount++;
            // Kinds 7 and above use colour 0 for the burst.
            BubbleEntity.createAt(1, unit.kind < 7 ? unit.kind : 0, unit.tileX, unit.tileY, duration, 1);
        }

        if ((unit.flags & 8) != 0) {
            for (int slot = 0; slot < 6; ++slot) {
                // Same slot geometry as computeSlotPosition without rotation: 19 pixels per column
                // and 9.5 per row in x, and -17 per row in y.
                BubbleEntity.createSprite(GameEngine.sprites[34], 0, unit.tileX + ((dirOffsetX[slot] * 1245184 + dirOffsetY[slot] * 622592 >> 16)), unit.tileY + ((dirOffsetY[slot] * -1114112 + 0 >> 16)), mode, duration, 10, 1, 0);
            }
        }

    }

    // gathers the grid units in a size x size block of cells around the point
    private static boolean collectNearby(int x, int y, int size) {
        // posY >> 19 is the pixel row divided by 8. A size of 5 around cell column 10 spans
        // columns 8..12, because colEnd is exclusive; the block is clamped at the grid edges, and
        // the method returns true if any cell was filled.
        int row = y >> 19;
        nearbyCount = 0;
        int colStart = (x >> 19) - (size >> 1);
        int colEnd = colStart + size;
        if (colStart < 0) {
            colStart = 0;
        }
        if (colEnd >= gridCols) {
            colEnd = gridCols;
        }
        int rowStart = row - (size >> 1);
        int rowEnd = rowStart + size;
        if (rowStart < 0) {
            rowStart = 0;
        }
        if (rowEnd >= gridRows) {
            rowEnd = gridRows;
        }

        for (int col = colStart; col < colEnd; ++col) {
            for (int r = rowStart; r < rowEnd; ++r) {
                BaseUnit unit = grid[col][r];
                if (unit != null) {
                    nearbyBuffer[nearbyCount] = unit;
                    ++nearbyCount;
                }
            }
        }

        return nearbyCount > 0;
    }

    // steps back along the movement vector to find the attached unit that was struck
    private static boolean findHitTarget(int x, int y, int dx, int dy) {
        // The first unit that yields a hit wins; later candidates are skipped through !hit.
        boolean hit = false;

        collectNearby(x, y, 5);

        for (int j = 0; j < nearbyCount; ++j) {
            BaseUnit unit = nearbyBuffer[j];
            // Only attached units that are not already counting down can be hit.
            if (!hit && unit.ownerSlot >= 0 && unit.cooldown < 0) {
                int distX = unit.tileX - (x >> 16);
                if ((distX < 0 ? -distX : distX) <= 21) {
                    int distY = unit.tileY - (y >> 16);
                    // A cheap 21-pixel box test comes first, then the true circle test of 18
                    // pixels, since 18 * 18 = 324.
                    if ((distY < 0 ? -distY : distY) <= 21 && distX * distX + distY * distY < 324) {
                        // Walks as many steps as the larger pixel component of the move: a move of
                        // (4, -2) pixels takes 4 steps of (1, -0.5) pixels, starting one full move
                        // back from (x, y).
                        int steps = (dx < 0 ? -dx : dx) >> 16;
                        int stepsY = (dy < 0 ? -dy : dy) >> 16;
                        if (steps <= stepsY) {
                            steps = stepsY;
                        }

                        int probeX = x - dx;
                        int probeY = y - dy;
                        int stepX = dx / steps;
                        int stepY = dy / steps;

                        while (steps > 0) {
                            int pixelX = probeX >> 16;
                            int pixelY = probeY >> 16;
                            int offsetX = unit.tileX - pixelX;
                            int offsetY = unit.tileY - pixelY;
                            if (offsetX * offsetX + offsetY * offsetY < 324) {
                                EntityData entity = GameEngine.units[unit.ownerSlot];
                                // Angles run over 1024 units per turn, since negative results are
                                // wrapped by adding 1024.
                                int angle = GameEngine.atan2Deg(pixelY - unit.tileY, pixelX - unit.tileX);
                                if (entity.spin != 0) {
                                    // Subtracts the entity's spin, converted to the same units, so
                                    // the direction is measured in the entity's own slot frame.
                                    angle -= (GameEngine.toPixels(entity.spin) << 10) / 360;
                                    if (angle < 0) {
                                        angle += 1024;
                                    }
                                }

                                // Adding 85, half of a 170-unit sector, centres the six sectors:
                                // angle 100 gives 185 / 170 = 1, and angle 1020 gives 1105 / 170 =
                                // 6, which % 6 wraps to 0.
                                angle += 85;
                                dirIndex = angle / 170 % 6;
                                // On a kind-0 entity, a hit from directions 4 or 5 on a unit with
                                // slotRow >= 0 is refused unless the entity is input-locked with
                                // lockTimer 0; the probe then keeps stepping toward (x, y).
                                if (entity.kind != 0 || entity.lockTimer == 0 && entity.inputLocked || unit.slotRow < 0 || dirIndex != 4 && dirIndex != 5) {
                                    target = unit;
                                    hit = true;
                                    targetX = probeX;
                                    targetY = probeY;
                                    break;
                                }
                            }

                            probeX += stepX;
                            probeY += stepY;
                            steps--;
                        }
                    }
                }
            }
        }

        return hit;
    }

    /**
     * Recomputes frame summaries over the active units: counts and the availability mask for plain
     * kinds, and how many attached units fall in each depth band set by GameEngine's row limits.
     * It also records the highest tile row, whether any attached unit reaches within 9 pixels of
     * bottomLimit, and whether a shot is flying.
     */
    public static final void updateStats() {
        idle = true;

        for (int i = 0; i < 7; ++i) {
            typeCounts[i] = 0;
        }

        shotActive = false;
        typeMask = 0;
        highCount = 0;
        farthestCount = 0;
        farCount = 0;
        midCount = 0;
        nearCount = 0;
        int previousTracked = trackedCount;
        trackedCount = 0;
        lowestY = GameEngine.screenHeight;

        boolean nearBottom = false;

        for (int i = 0; i < unitCount; ++i) {
            BaseUnit unit = activeUnits[i];
            if (unit.kind < 7) {
                typeCounts[unit.kind]++;
                if (!unit.isDisabled() && unit.cooldown < 0) {
                    typeMask |= 1 << unit.kind;
                }
            }

            // trackedCount counts units that are not the flying shot and not idle, i.e. units
            // counting down or about to pop.
            if (unit.ownerSlot != -1 && unit.cooldown != -1) {
                ++trackedCount;
            }

            if (unit.ownerSlot >= 0) {
                if (unit.slotRow != 0) {
                    idle = false;
                }

                // Bands use the unit's y plus 9 pixels (589824 is 9 << 16), compared with rowNear,
                // rowMid and rowFar in that order.
                int depth = unit.posY + 589824;
                if (depth < GameEngine.rowNear) {
                    ++nearCount;
                } else if (depth < GameEngine.rowMid) {
                    ++midCount;
                } else if (depth < GameEngine.rowFar) {
                    ++farCount;
                } else {
                    ++farthestCount;
                }

                if (depth > GameEngine.rowHigh) {
                    ++highCount;
                }

                if (unit.tileY + 9 > GameEngine.bottomLimit) {
                    nearBottom = true;
                }

                if (unit.tileY < lowestY) {
                    lowestY = unit.tileY;
                }
            }

            if (unit.ownerSlot == -1) {
                shotActive = true;
                if (GameEngine.gameState        == 2) {
                    stageFlag = true;
                }
            }
        }

        GameEngine.warnBottom = nearBottom;
        if (!shotActive) {
            bounced = false;
        }

        // Event 31 is cleared once, on the frame the last tracked countdown finishes.
        if (previousTracked > 0 && trackedCount == 0) {
            GameEngine.clearPending(31);
        }
    }

    /**
     * Advances every unit by GameEngine.frameTime milliseconds. The order is: frozen and wake
     * events, returning removed units to the pool, refreshing grid cells of changed units, and one
     * pass from scanOffset that moves the shot, places attached units and runs pop countdowns and
     * emotes. Statistics, entities, effects, the HUD, the hook and the wave advance follow.
     * Removal happens at the start of the next update, so a unit popped this frame is still drawn
     * once more.
     */
    public static final void update() {
        frameTick = ++frameTick % 5;
        if (GameEngine.hasEvent(44)) {
            setFrozen(true, false);
        }
        if (GameEngine.hasEvent(45)) {
            setFrozen(false, false);
        }
        // Event 24 clears flag 1 on every disabled unit, lowering its entity's ghostCount, and
        // schedules every kind-12 unit to pop at once, whether or not it was disabled.
        if (GameEngine.hasEvent(24)) {
            boolean woke = false;
            for (int i = 0; i < unitCount; i++) {
                BaseUnit unit = activeUnits[i];
                if ((unit.flags & 1) != 0) {
                    unit.showEmote(0);
                    unit.flags &= ~1;
                    woke = true;
                    if (unit.ownerSlot >= 0) {
                        GameEngine.units[unit.ownerSlot].ghostCount--;
                    }
                }
                if (unit.kind == 12) {
                    scheduleMove(unit, 0, false);
                }
            }
            if (woke) {
                GameEngine.playSound(16);
            }
        }
        GameEngine.preUpdate();

        // return finished units to the free part of the pool
        for (int i = 0; i < unitCount; i++) {
            BaseUnit unit = activeUnits[i];
            if ((unit.flags & 0x10000) != 0) {
                short index = unit.poolIndex;
                BaseUnit removed;
                if (index == -1) {
                    removed = null;
                } else {
                    removed = unitPool[index];
                }
                // unitCount is decremented first so that activeUnits[unitCount] is the last live
                // entry. With five live units and a removal at index 1, the entry at index 4 moves
                // to index 1, the removed unit goes to index 4, and i-- re-examines index 1.
                unitCount--;
                if (removed.kind == 12) {
                    GameEngine.clearPending(24);
                }
                // The unit is unlinked and detached before resetState so its neighbours lose their
                // back-links to it.
                GameEngine.unlinkUnit(removed);
                GameEngine.releaseUnit(removed);
                removed.detachNeighbours();
                int slot;
                for (slot = 0; activeUnits[slot] != removed; slot++) {}
                activeUnits[slot] = activeUnits[unitCount];
                activeUnits[unitCount] = removed;
                removed.resetState();
                i--;
            }
        }

        // Units marked changed get a new tile snapshot and, outside palette 8, a grid update;
        // palette 8 rebuilds the whole grid instead, since updateGridCell only moves a unit when
        // its own cell changes.
        for (int i = 0; i < unitCount; i++) {
            BaseUnit unit = activeUnits[i];
            if ((unit.flags & 0x40000) != 0) {
                unit.flags &= ~0x40000;
                unit.lastTileX = unit.tileX;
                unit.lastTileY = unit.tileY;
                if (GameEngine.currentPalette != 8) {
                    unit.updateGridCell();
                }
            }
        }
        if (GameEngine.currentPalette == 8) {
            rebuildGrid();
        }

        hitThisFrame = false;
        movedCount = 0;
        if (unitCount > 0) {
            // Keeps the rotating start in range after removals; with no units the pass below does
            // not run.
            scanOffset %= unitCount;
        }
        int start = scanOffset;
        units:
        for (int i = 0; i < unitCount; i++) {
            BaseUnit unit = activeUnits[(i + start) % unitCount];
            unit.prevOwner = unit.ownerSlot;
            // The shot or a free unit more than 19 pixels outside the screen is marked for
            // removal; an escaping shot other than kind 28 also counts in escapedCount.
            if ((unit.ownerSlot == -2 || unit.ownerSlot == -1)
                    && (unit.tileX < -19 || unit.tileX > GameEngine.screenWidth + 19 || unit.tileY < -19 || unit.tileY > GameEngine.screenHeight + 19)) {
                unit.flags |= 0x10000;
                if (unit.ownerSlot == -1 && unit.kind != 28) {
                    escapedCount++;
                    escapeSeen = true;
                }
            }

            if (unit.ownerSlot == -1) {
                // the flying shot moves in sub-steps so collisions are not skipped
                unit.flags |= 0x20000;
                unit.flags |= 0x40000;
                lastType = unit.kind;
                if ((unit.flags & 0x80000) != 0) {
                    // While falling, velY grows by 13369344 * frameTime / 1000 in 16.16 units; at
                    // a frameTime of 50 that is 668467 per frame.
                    unit.velY += 13369344 * GameEngine.frameTime / 1000;
                }
                // This works out to frameTime / 10 sub-steps: 50 ms gives 20000 / 1000 / 4 = 5,
                // and anything below 10 ms gives 0, which is raised to 1.
                int substeps = GameEngine.frameTime * 400 / 1000 / 4;
                if (substeps <= 0) {
                    substeps = 1;
                }
                // The velocity is per second in 16.16 units, so dividing by 1000 before
                // multiplying by frameTime gives this frame's move and keeps the product small.
                int moveX = unit.velX / 1000 * GameEngine.frameTime;
                int moveY = unit.velY / 1000 * GameEngine.frameTime;
                int stepX = moveX / substeps;
                int stepY = moveY / substeps;
                for (int step = 0; step < substeps; step++) {
                    unit.posX += stepX;
                    unit.posY += stepY;
                    boolean hitWall = false;
                    if (unit.posX < leftBound) {
                        // Mirrors the overshoot: a shot 3 pixels past leftBound ends 3 pixels
                        // inside it. stepX and moveX are negated too, so the remaining sub-steps
                        // and the spark angle follow the new direction.
                        unit.posX += (leftBound - unit.posX) * 2;
                        stepX = -stepX;
                        moveX = -moveX;
                        unit.velX = -unit.velX;
                        unit.updateFacing();
                        hitWall = true;
                        bounced = true;
                    } else if (unit.posX > rightBound) {
                        unit.posX -= (unit.posX - rightBound) * 2;
                        stepX = -stepX;
                        moveX = -moveX;
                        unit.velX = -unit.velX;
                        unit.updateFacing();
                        hitWall = true;
                        bounced = true;
                    }
                    if (hitWall) {
                        // Flag 0x1000000 stays on the shot so GameEngine.bounceCount rises only
                        // once per shot, however many walls it hits.
                        if ((unit.flags & 0x1000000) == 0) {
                            GameEngine.bounceCount++;
                            unit.flags |= 0x1000000;
                        }
                        GameEngine.playSound(17);
                    }
                    // Palettes 2 and 3 skip the sparks. The velocity has already been reflected,
                    // so a shot now moving left struck the right wall.
                    if (hitWall && GameEngine.currentPalette != 2 && GameEngine.currentPalette != 3) {
                        int wallX;
                        if (unit.velX < 0) {
                            wallX = GameEngine.screenWidth - rightMargin;
                        } else {
                            wallX = leftMargin;
                        }
                        BubbleEntity.createSprite(effectSheet, 0, wallX, unit.tileY, 0, 0, 10, 1);
                        // The second spark is placed 15 pixels from the wall point, in a direction
                        // derived from the vertical velocity and the reversed horizontal move.
                        int angle = GameEngine.atan2Deg(unit.velY, -moveX);
                        int offsetX = GameEngine.sinFixed(angle + 256);
                        int offsetY = GameEngine.sinFixed(angle + 256 + 256);
                        int sparkY = unit.tileY + (offsetY * -15 >> 16);
                        BubbleEntity.createSprite(effectSheet, 0, wallX + (offsetX * 15 >> 16), sparkY, 1, 0, 10, 1);
                    }
                    // Collisions are only tested while the shot's y is below the top of the
                    // screen.
                    if (unit.posY > 0) {
                        boolean found = findHitTarget(unit.posX, unit.posY, stepX, stepY);
                        if (!found) {
                            lastTarget = null;
                        }
                        if (found) {
                            // Kind 28 never attaches; it falls through to the branch below, which
                            // pops each non-ghost unit it touches and lets the shot fly on.
                            if (unit.kind != 28) {
                                hitThisFrame = true;
                                BaseUnit hitUnit = target;
                                int owner = target.ownerSlot;
                                GameEngine.clearPending(21);
                                shotCount++;
                                GameEngine.shotHit = true;
                                hitX = unit.tileX;
                                hitY = unit.tileY;
                                moveOk = false;
                                // Plain bubbles hold off the overflow check for 500 ms after
                                // attaching and other kinds for 1250 ms.
                                hitCooldown = unit.isPlainBubble() ? 500 : 1250;
                                unit.lastVelX = unit.velX;
                                unit.lastVelY = unit.velY;
                                // Entities of kinds 7, 5 and 15 never take the shot as a slot
                                // unit: they absorb it, deflect it or drop it. Every other owner
                                // gets it attached, and then the neighbours react.
                                attach: {
                                    if (owner >= 0) {
                                        EntityData entity = GameEngine.units[owner];
                                        if (hitUnit != null) {
                                            // A kind-7 entity accepts the shot only when it has
                                            // charges, its timer has reached threshold, its
                                            // cooldown has run out, and the shot's facing suits
                                            // the entity's side. A shot of the gate's kind is
                                            // consumed, unlocking both parts; any other kind is
                                            // consumed too but starts a 1000 ms cooldown. A shot
                                            // that is not accepted is pushed away from the cursor
                                            // with four times its offset as velocity and falls.
                                            if (entity.kind == 7) {
                                                int side = entity.side;
                                                int gateKind = BubbleEntity.getFrameIndex(entity.parts[1]);
                                                unit.ownerSlot = -2;
                                                // A shot already marked for removal is only detached
                                                // here.
                                                if ((unit.flags & 0x10000) == 0) {
                                                    if (entity.charges > 0 && entity.timer >= entity.threshold && entity.cooldown <= 0
                                                            && (side != 0 || unit.facing == 4 || unit.facing == 5)
                                                            && (side != 1 || unit.facing == 5 || unit.facing == 0)
                                                            && (side != 2 || unit.facing == 4 || unit.facing == 3)) {
                                                        if (unit.kind == gateKind && entity.cooldown <= 0) {
                                                            entity.timer = 0;
                                                            unit.flags |= 0x10000;
                                                            BubbleEntity.setLocked(entity.parts[0], false);
                                                            BubbleEntity.setLocked(entity.parts[1], false);
                                                            GameEngine.playSound(26);
                                                        } else {
                                                            entity.cooldown = 1000;
                                                            unit.flags |= 0x10000;
                                                            int anim = entity.side == 1 ? 8 : 17;
                                                            BubbleEntity.moveTo(entity.body, anim, 20);
                                                        }
                                                    } else {
                                                        unit.velX = unit.posX - entity.cursorX << 2;
                                                        unit.velY = unit.posY - entity.cursorY << 2;
                                                        unit.flags |= 0x80000;
                                                    }
                                                }
                                                break attach;
                                            }
                                            if (entity.kind == 5) {
                                                unit.ownerSlot = -2;
                                                // An empty store (negative, but not -2) takes the
                                                // shot's kind and consumes it; otherwise the shot is
                                                // thrown off like at a kind-7 entity.
                                                if (entity.storedKind < 0 && entity.storedKind != -2) {
                                                    entity.timer = 0;
                                                    entity.storedKind = unit.kind;
                                                    unit.flags |= 0x10000;
                                                    GameEngine.playSound(26);
                                                    break attach;
                                                }
                                                unit.velX = unit.posX - entity.cursorX << 2;
                                                unit.velY = unit.posY - entity.cursorY << 2;
                                                unit.flags |= 0x80000;
                                                break attach;
                                            }
                                            if (entity.kind == 15) {
                                                unit.ownerSlot = -2;
                                                // A kind-15 entity drops the shot: a quarter of its
                                                // horizontal speed is kept and a fixed downward
                                                // speed is set.
                                                unit.velX >>= 2;
                                                unit.velY = 4980736;
                                                unit.flags |= 0x80000;
                                                break attach;
                                            }
                                            // Computes where the new slot beside the struck unit
                                            // would lie, in screen coordinates.
                                            computeSlotPosition(target.ownerSlot, target.slotCol + dirOffsetX[dirIndex], target.slotRow + dirOffsetY[dirIndex], true, true);
                                            // keep the new slot inside the walls
                                            if (slotX < leftBound) {
                                                // Past the left wall the direction turns one slot:
                                                // back by one ((dirIndex + 5) % 6) when the shot is
                                                // level with or below the struck unit, forward by
                                                // one when above, and only into an empty slot.
                                                // Direction 3 with a lower shot becomes 2.
                                                if (unit.posY >= target.posY) {
                                                    if (target.children[(dirIndex + 5) % 6] == null) {
                                                        dirIndex = (dirIndex + 5) % 6;
                                                    }
                                                } else if (target.children[(dirIndex + 1) % 6] == null) {
                                                    dirIndex = (dirIndex + 1) % 6;
                                                }
                                            }
                                            if (slotX > rightBound) {
                                                if (unit.posY >= target.posY) {
                                                    if (target.children[(dirIndex + 1) % 6] == null) {
                                                        dirIndex = (dirIndex + 1) % 6;
                                                    }
                                                } else if (target.children[(dirIndex + 5) % 6] == null) {
                                                    dirIndex = (dirIndex + 5) % 6;
                                                }
                                            }
                                            GameEngine.attachToUnit(unit, hitUnit, dirIndex);
                                        } else {
                                            GameEngine.attachToEntity(unit, owner, 0, 0);
                                        }
                                        // The grid is updated before neighbours are inspected so
                                        // the new unit is found by the counting calls in tryMerge.
                                        unit.updateGridCell();
                                        int sumX = 0;
                                        int sumY = 0;
                                        int neighbourCount = 0;
                                        boolean hookReleased = false;
                                        // Each neighbour of the new unit shakes, may complete the
                                        // current quest type and wakes from flag 2; it then reacts
                                        // by its kind.
                                        for (int slot = 0; slot < 6; slot++) {
                                            BaseUnit neighbour = unit.children[slot];
                                            if (neighbour != null) {
                                                sumX += neighbour.posX;
                                                sumY += neighbour.posY;
                                                neighbourCount++;
                                                if (!neighbour.isDisabled()) {
                                                    neighbour.startShake(slot, false);
                                                }
                                                if ((neighbour.flags & 0x20) != 0 && GameEngine.questType == 0) {
                                                    GameEngine.questDone[0] = true;
                                                }
                                                if ((neighbour.flags & 0x40) != 0 && GameEngine.questType == 1) {
                                                    GameEngine.questDone[1] = true;
                                                }
                                                if ((neighbour.flags & 0x80) != 0 && GameEngine.questType == 2) {
                                                    GameEngine.questDone[2] = true;
                                                }
                                                if ((neighbour.flags & 2) != 0) {
                                                    neighbour.drawKind = 42;
                                                    neighbour.showEmote(0);
                                                    neighbour.flags &= ~2;
                                                }
                                                // Kinds 7, 8, 9, 37, 38 and 21..27 are bombs and
                                                // specials: touching them schedules them to pop with
                                                // the shot's velocity, through the else branch
                                                // below. The other kinds are handled one by one
                                                // here.
                                                if (neighbour.kind != 7 && neighbour.kind != 9 && neighbour.kind != 8 && neighbour.kind != 37 && neighbour.kind != 38
                                                        && (neighbour.kind < 21 || neighbour.kind > 27)) {
                                                    // A trigger of kind 14..20 pops every enabled unit
                                                    // of plain kind (its kind - 14) on the same entity,
                                                    // staggered by order 0, 1, 2, and then pops itself.
                                                    if (neighbour.kind >= 14 && neighbour.kind <= 20) {
                                                        int order = 0;
                                                        int matchKind = neighbour.kind - 14;
                                                        for (int m = 0; m < entity.unitCount; m++) {
                                                            BaseUnit member = entity.children[m];
                                                            if (member.kind == matchKind && !member.isDisabled()) {
                                                                scheduleMove(member, order, true);
                                                                order++;
                                                            }
                                                        }
                                                        scheduleMove(neighbour, 0, false);
                                                    } else if (neighbour.kind == 10) {
                                                        if (unit.isPlainBubble()) {
                                                            neighbour.kind = unit.kind;
                                                            if ((neighbour.flags & 0x4000) != 0) {
                                                                neighbour.flags = unit.flags & ~0x408000;
                                                                neighbour.flags |= 0x4000;
                                                            } else {
                                                                neighbour.flags = unit.flags & ~0x408000;
                                                            }
                                                            neighbour.flags |= 0x40000;
                                                            neighbour.showEmote(0);
                                                            GameEngine.playSound(16);
                                                        }
                                                    } else if (neighbour.kind == 13) {
                                                        // Kind 13 turns into kind 40 unless it is disabled;
                                                        // touching a kind-40 unit later releases the hook.
                                                        if ((neighbour.flags & 1) == 0) {
                                                            neighbour.kind = 40;
                                                        }
                                                    } else if (neighbour.kind == 40) {
                                                        int startX = neighbour.tileX;
                                                        int startY = neighbour.tileY;
                                                        // The hook starts at the neighbour's tile with speed
                                                        // 3840; the neighbour becomes kind 39, which draw
                                                        // skips, and is popped.
                                                        hookEffect = BubbleEntity.createSprite(unitSheet, 0, startX, startY, 35, 500, 30, 1, 0);
                                                        if (hookEffect != null) {
                                                            BubbleEntity.setNextAnim(hookEffect, 34, 20);
                                                        }
                                                        hookX = startX << 8;
                                                        hookY = startY << 8;
                                                        hookVelX = 0;
                                                        hookSpeed = 3840;
                                                        GameEngine.clearPending(40);
                                                        neighbour.kind = 39;
                                                        GameEngine.popUnit(neighbour);
                                                        hookReleased = true;
                                                    } else if (neighbour.kind == 12 && !neighbour.isDisabled()) {
                                                        scheduleMove(neighbour, 0, false);
                                                    } else if (neighbour.kind == 36) {
                                                        // Touching a kind-36 unit advances its counter
                                                        // through counterIndex.
                                                        GameEngine.triggerCounter(neighbour.counterIndex);
                                                    } else if (neighbour.kind >= 29 && neighbour.kind <= 35 && unit.kind != 7 && unit.kind != 9
                                                            && unit.kind != 8) {
                                                        // Items 29..35 are collected, given the direction
                                                        // back toward the shot, unless the shot itself is a
                                                        // bomb of kind 7..9.
                                                        GameEngine.collectItem(neighbour, oppositeSlot[slot]);
                                                        scheduleMove(neighbour, 0, false);
                                                    }
                                                } else if (!neighbour.isDisabled()) {
                                                    neighbour.lastVelX = unit.lastVelX;
                                                    neighbour.lastVelY = unit.lastVelY;
                                                    scheduleMove(neighbour, 0, false);
                                                }
                                            }
                                        }
                                        // The rest of the attach logic runs only when the new unit
                                        // has at least one neighbour; the entity is pushed from
                                        // the neighbours' average position with the shot's
                                        // velocity.
                                        if (neighbourCount != 0) {
                                            GameEngine.pushEntity(owner, sumX / neighbourCount, sumY / neighbourCount, unit.lastVelX, unit.lastVelY);
                                            if (unit.isPlainBubble()) {
                                                unit.tryMerge(unit.lastVelX);
                                            } else if (unit.kind == 10) {
                                                // a wildcard takes the colour of the neighbour closest to its facing
                                                BaseUnit best = null;
                                                // 6 means no candidate yet. Slot distance is
                                                // circular over six slots: facing 0 against slot 5
                                                // gives |0 - 5| = 5, folded to 6 - 5 = 1.
                                                int bestDistance = 6;
                                                for (int slot = 0; slot < 6; slot++) {
                                                    BaseUnit neighbour = unit.children[slot];
                                                    if (neighbour != null && (neighbour.isPlainBubble() || neighbour.leader != null && neighbour.leader.isPlainBubble())) {
                                                        int distance = Math.abs(unit.facing - slot);
                                                        if (distance > 3) {
                                                            distance = 6 - distance;
                                                        }
                                                        if (bestDistance == 6 || distance < bestDistance) {
                                                            best = neighbour;
                                                            bestDistance = distance;
                                                        }
                                                    }
                                                }
                                                // A follower stands for its leader, so the wildcard
                                                // copies the leader's kind and flags.
                                                if (best != null && best.leader != null) {
                                                    best = best.leader;
                                                }
                                                if (best != null) {
                                                    unit.kind = best.kind;
                                                    // ~0x408008 drops flags 0x400000, 0x8000 and 8 from
                                                    // the copied set.
                                                    unit.flags = best.flags & ~0x408008;
                                                    unit.flags |= 0x40000;
                                                    unit.showEmote(0);
                                                    GameEngine.playSound(16);
                                                    unit.tryMerge(unit.lastVelX);
                                                }
                                            }
                                            // Bomb and special shots of kinds 7, 8, 9, 37 and 38
                                            // pop at once. Recolour shots of kinds 21..27 first
                                            // turn every plain or wildcard neighbour into kind
                                            // (kind - 21) and then pop; other kinds stay attached.
                                            if (unit.kind != 7 && unit.kind != 9 && unit.kind != 8 && unit.kind != 37 && unit.kind != 38) {
                                                if (unit.kind >= 21 && unit.kind <= 27) {
                                                    int newKind = unit.kind - 21;
                                                    for (int slot = 0; slot < 6; slot++) {
                                                        BaseUnit neighbour = unit.children[slot];
                                                        if (neighbour != null && (neighbour.isPlainBubble() || neighbour.kind == 10)) {
                                                            neighbour.kind = newKind;
                                                            neighbour.showEmote(0);
                                                        }
                                                    }
                                                    scheduleMove(unit, 0, true);
                                                }
                                            } else {
                                                scheduleMove(unit, 0, true);
                                            }
                                            // moveOk was cleared at the hit, so it is true here
                                            // only if this attach scheduled a pop.
                                            if (moveOk) {
                                                successStreak++;
                                                failStreak = 0;
                                            } else {
                                                successStreak = 0;
                                                failStreak++;
                                            }
                                            // The shot shakes away from the unit it struck.
                                            unit.startShake(oppositeSlot[dirIndex], true);
                                            if (hookReleased) {
                                                GameEngine.refreshEntity(owner);
                                            }
                                            if (!moveOk) {
                                                GameEngine.playSound(16);
                                            } else {
                                                GameEngine.playSound(15);
                                            }
                                        }
                                    }
                                }
                                // Skips the shot's remaining sub-steps and this frame's countdown
                                // and emote handling for it.
                                lastTarget = target;
                                continue units;
                            }
                            // Without attaching, a ghost reflects the shot, and any other touched
                            // unit is scheduled to pop.
                            if ((target.flags & 1) != 0) {
                                // A reflection happens only on the first sub-step of a contact,
                                // while target differs from the previous sub-step's target.
                                if (target != lastTarget) {
                                    // bounce off a ghost unit
                                    unit.posX = targetX;
                                    unit.posY = targetY;
                                    int toTarget = GameEngine.vectorAngle(target.posX - unit.posX >> 16, target.posY - unit.posY >> 16);
                                    int heading = GameEngine.vectorAngle(unit.velX >> 16, unit.velY >> 16);
                                    int difference = GameEngine.angleDiff(heading, toTarget);
                                    // Mirrors the heading about the direction toward the ghost:
                                    // heading + half turn - 2 * difference. The speed is then
                                    // rebuilt from shotSpeed.
                                    int reflected = heading + GameEngine.halfTurn - (difference << 1);
                                    unit.velX = GameEngine.sinAngle(reflected) * GameEngine.shotSpeed << 8;
                                    unit.velY = GameEngine.sinAngle(GameEngine.quarterTurn - reflected) * GameEngine.shotSpeed << 8;
                                    moveX = unit.velX / 1000 * GameEngine.frameTime;
                                    int newMoveY = unit.velY / 1000 * GameEngine.frameTime;
                                    stepX = moveX / substeps;
                                    stepY = newMoveY / substeps;
                                    unit.updateFacing();
                                }
                            } else {
                                scheduleMove(target, 0, false);
                            }
                            lastTarget = target;
                        } else if (GameEngine.checkGoalHit(unit.posX, unit.posY)) {
                            if (unit.kind != 28) {
                                // Kind 28 passes the goal without popping; other shots are
                                // scheduled to pop there.
                                scheduleMove(unit, 0, true);
                            }
                            GameEngine.spawnGoalEffect(GameEngine.goalX, GameEngine.goalY, unit.kind);
                        } else if (GameEngine.isBlocked(unit.posX, unit.posY)) {
                            // A blocked shot stops, becomes a free unit that falls, and leaves the
                            // sub-step loop.
                            unit.velX = 0;
                            unit.velY = 0;
                            unit.flags |= 0x80000;
                            unit.ownerSlot = -2;
                            continue units;
                        }
                    }
                    // The tile is synced on every sub-step so the hazard and pickup checks see the
                    // new pixel.
                    unit.syncTile();
                    if (GameEngine.gameState == 3) {
                        GameEngine.checkSpecialHit(unit);
                        GameEngine.checkSpecialCollect(unit);
                    } else if (GameEngine.currentPalette == 4) {
                        GameEngine.checkModeUnit(unit);
                    }
                    GameEngine.updateUnitHazards(unit);
                    GameEngine.updateUnitPickups(unit);
                    // Leaves the sub-steps once the shot is no longer the flying shot or has a
                    // countdown running.
                    if (unit.ownerSlot != -1 || unit.cooldown >= 0) {
                        break;
                    }
                }
                if (unit.tileY > GameEngine.dangerLine) {
                    exitSide = unit.velX > 0 ? 0 : 3;
                }
            } else {
                if ((unit.flags & 0x10000) != 0) {
                    continue;
                }
                // Attached units follow their entity's slot each frame, and free units move with
                // their velocity and fall while 0x80000 is set.
                if (unit.ownerSlot >= 0) {
                    unit.placeInSlot();
                } else {
                    unit.posX += unit.velX / 1000 * GameEngine.frameTime;
                    unit.posY += unit.velY / 1000 * GameEngine.frameTime;
                    if ((unit.flags & 0x80000) != 0) {
                        unit.velY += 13369344 * GameEngine.frameTime / 1000;
                    }
                }
                unit.syncTile();
                // An attached unit below bottomLimit counts as overflow only outside the tutorial,
                // when its entity is not kind 15 and hitCooldown has run out; game state and
                // palette choose the outcome.
                if (!GameEngine.tutorialOn && unit.ownerSlot >= 0 && GameEngine.units[unit.ownerSlot].kind != 15 && hitCooldown <= 0 && unit.tileY > GameEngine.bottomLimit) {
                    if (GameEngine.gameState == 3) {
                        GameEngine.clearPending(51);
                    } else if (GameEngine.currentPalette == 6) {
                        GameEngine.onUnitOverflow(unit);
                    } else if (GameEngine.gameState != 2) {
                        GameEngine.clearPending(51);
                    } else {
                        GameEngine.handleStageOverflow();
                    }
                }
                // Compares against the tile stored at the last 0x40000 refresh; a moved unit is
                // marked changed and advances scanOffset, rotating the next frame's start.
                int movedX = unit.lastTileX - unit.tileX;
                int movedY = unit.lastTileY - unit.tileY;
                if (movedX != 0 || movedY != 0) {
                    movedCount++;
                    scanOffset++;
                    unit.flags |= 0x20000;
                    unit.flags |= 0x40000;
                }
            }

            // The countdown clamps at 0, and the pop happens on the pass that starts at 0: 62 ms
            // at 50 ms per frame becomes 12, then 0, and the unit pops on the third frame.
            if (unit.cooldown > 0) {
                unit.cooldown -= GameEngine.frameTime;
                if (unit.cooldown < 0) {
                    unit.cooldown = 0;
                }
            } else if (unit.cooldown == 0) {
                // Falling units do not move the recorded pop position.
                if ((unit.flags & 0x80000) == 0) {
                    popX = unit.tileX;
                    popY = unit.tileY;
                }
                boolean popped;
                switch (unit.kind) {
                    // A kind-7 bomb schedules every enabled neighbour with order 1, 2, and so on,
                    // giving each a velocity along its offset from the bomb, then pops with a 300
                    // ms shake.
                    case 7:
                        {
                            int order = 1;
                            for (int slot = 0; slot < 6; slot++) {
                                BaseUnit neighbour = unit.children[slot];
                                if (neighbour != null && !neighbour.isDisabled()) {
                                    neighbour.lastVelX = neighbour.posX - unit.posX;
                                    neighbour.lastVelY = neighbour.posY - unit.posY;
                                    scheduleMove(neighbour, order, true);
                                    order++;
                                    GameEngine.markBlasted(neighbour);
                                }
                            }
                            GameEngine.popUnit(unit);
                            showUnitFx(unit, 1);
                            GameEngine.shakeScreen(300);
                            GameEngine.bombCount++;
                            popped = true;
                            break;
                        }
                    case 8:
                    case 9:
                        {
                            int shakeTime = 300;
                            if (unit.ownerSlot >= 0) {
                                // blast along a line in both directions
                                int dir = unit.kind == 9 ? 3 : 5;
                                int order = 1;
                                int longest = 0;
                                // Kind 9 walks directions 3 then 0, kind 8 walks 5 then 2, each
                                // stopping at a disabled unit. longest keeps the larger end order:
                                // a first chain of 3 ends at order 4 and a second of 1 at 2, so
                                // longest is 4 and the shake lasts 4 * 50 + 300 = 500 ms.
                                for (int pass = 0; pass < 2; pass++) {
                                    for (BaseUnit neighbour = unit.children[dir]; neighbour != null && (neighbour.flags & 1) == 0; neighbour = neighbour.children[dir]) {
                                        neighbour.lastVelX = neighbour.posX - unit.posX;
                                        neighbour.lastVelY = neighbour.posY - unit.posY;
                                        scheduleMove(neighbour, order, true);
                                        GameEngine.markBlasted(neighbour);
                                        order++;
                                    }
                                    if (order <= longest) {
                                        order = longest;
                                    }
                                    dir = unit.kind == 9 ? 0 : 2;
                                    longest = order;
                                    order = 1;
                                }
                                shakeTime = longest * 50 + 300;
                            }
                            GameEngine.popUnit(unit);
                            showUnitFx(unit, 1);
                            GameEngine.shakeScreen(shakeTime);
                            GameEngine.bombCount++;
                            popped = true;
                            break;
                        }
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                        if (unit.ownerSlot >= 0) {
                            // The spray direction comes from the velocity saved when the unit
                            // attached: the angle is split into six sectors, with a result of 6
                            // folded back to 0, and the five cells for that sector are recoloured.
                            int dirX = unit.lastVelX >> 16;
                            int dirY = unit.lastVelY >> 16;
                            int newKind = unit.kind - 21;
                            int dir = GameEngine.vectorAngle(dirX, dirY) * 6 / GameEngine.fullTurn;
                            if (dir == 6) {
                                dir = 0;
                            }
                            boolean recoloured = false;
                            for (int k = 0; k < 5; k++) {
                                int col = unit.slotCol + neighborOffsets[dir][k << 1];
                                int row = unit.slotRow + neighborOffsets[dir][(k << 1) + 1];
                                BaseUnit neighbour = GameEngine.unitAt(unit.ownerSlot, col, row);
                                if (neighbour != null && (neighbour.isPlainBubble() || neighbour.kind == 10)) {
                                    neighbour.kind = newKind;
                                    neighbour.showEmote(0);
                                    recoloured = true;
                                }
                            }
                            if (recoloured) {
                                GameEngine.playSound(16);
                            }
                        }
                        GameEngine.popUnit(unit);
                        showUnitFx(unit, 0);
                        popped = true;
                        break;
                    case 37:
                    case 38:
                        // 37 and 38 explode only outside an unfinished tutorial and when specialId
                        // is set; they pop either way.
                        if ((!GameEngine.tutorialOn || GameEngine.tutorialDone) && GameEngine.specialId >= 0) {
                            GameEngine.playSound(19);
                            GameEngine.explodeAt(unit.tileX, unit.tileY, false);
                        }
                        GameEngine.popUnit(unit);
                        showUnitFx(unit, 1);
                        popped = true;
                        break;
                    default:
                        // A disabled attached unit does not pop outside game state 3; its cooldown
                        // goes back to -1 below, so it has to be scheduled again.
                        if ((unit.flags & 1) != 0 && unit.ownerSlot >= 0 && GameEngine.gameState != 3) {
                            popped = false;
                            break;
                        }
                        // A large unit also pops its attached neighbours.
                        if ((unit.flags & 8) != 0) {
                            for (int slot = 0; slot < 6; slot++) {
                                BaseUnit neighbour = unit.children[slot];
                                if (neighbour != null && neighbour.ownerSlot >= 0) {
                                    GameEngine.popUnit(neighbour);
                                }
                            }
                        }
                        GameEngine.popUnit(unit);
                        showUnitFx(unit, 0);
                        popped = true;
                        break;
                }
                // Popped units are only marked here and are returned to the pool at the start of
                // the next update.
                if (popped) {
                    unit.flags |= 0x10000;
                    if (unit.prevOwner >= 0) {
                        GameEngine.refreshEntity(unit.prevOwner);
                        EntityData entity = GameEngine.units[unit.prevOwner];
                        if (entity.kind == 2) {
                            // The six cells around slot (0, 0): columns and rows -1..1, excluding
                            // (0, 0), (1, 1) and (-1, -1). Popping one sets the kind-2 entity's
                            // timer and cooldown to timings[7].
                            if (unit.slotCol >= -1 && unit.slotCol <= 1 && unit.slotRow >= -1 && unit.slotRow <= 1 && unit.slotCol != unit.slotRow) {
                                entity.timer = entity.cooldown = GameEngine.timings[7];
                            }
                        } else if (entity.kind == 3) {
                            entity.timer = 0;
                        }
                    }
                    GameEngine.onUnitPopped(unit);
                } else {
                    unit.cooldown = -1;
                }
            }

            // The emote waits emoteDelay updates, then loses one frame per update; each step marks
            // the unit changed, and a redraw is requested while frames remain.
            if (unit.emoteFrames > 0) {
                if (unit.emoteDelay-- <= 0) {
                    unit.emoteFrames--;
                    unit.flags |= 0x40000;
                }
                if (unit.emoteFrames > 0) {
                    GameEngine.needsRedraw = true;
                }
            }
        }

        updateStats();
        GameEngine.updateEntities();
        GameEngine.updateEffects();
        GameEngine.updateHud();
        // The hook rises at hookSpeed, accelerating by 2048 per second. While it has not passed 9
        // pixels above lowestY it is steered; once above, it is dropped.
        hookTime += GameEngine.frameTime;
        if (hookEffect != null) {
            hookY -= hookSpeed * GameEngine.frameTime / 1000;
            hookSpeed += GameEngine.frameTime * 2048 / 1000;
            if (GameEngine.toPixels(hookY) >= lowestY - 9) {
                // Keys 10 or 3 push the hook left and 12 or 4 push it right, at 12800 per second;
                // with neither held, hookVelX decays toward 0 at the same rate without crossing
                // it.
                if (!GameEngine.isKeyDown(10) && !GameEngine.isKeyDown(3)) {
                    if (!GameEngine.isKeyDown(12) && !GameEngine.isKeyDown(4)) {
                        if (hookVelX > 0) {
                            if ((hookVelX -= GameEngine.frameTime * 12800 / 1000) < 0) {
                                hookVelX = 0;
                            }
                        } else if (hookVelX < 0 && (hookVelX += GameEngine.frameTime * 12800 / 1000) > 0) {
                            hookVelX = 0;
                        }
                    } else {
                        hookVelX += GameEngine.frameTime * 12800 / 1000;
                    }
                } else {
                    hookVelX -= GameEngine.frameTime * 12800 / 1000;
                }
                // two overlapping waves make the drift sway
                int slowPhase = hookTime * GameEngine.fullTurn / 4000 % GameEngine.fullTurn;
                // The slow wave has a 4000 ms period and an amplitude of 8, the fast one a 1200 ms
                // period and an amplitude of 12, both scaling sinAngle.
                int slowSway = GameEngine.sinAngle(GameEngine.quarterTurn - slowPhase) << 3;
                int fastPhase = hookTime * GameEngine.fullTurn / 1200 % GameEngine.fullTurn;
                int drift = slowSway + GameEngine.sinAngle(GameEngine.quarterTurn - fastPhase) * 12;
                hookX = drift * GameEngine.frameTime / 1000 + hookX;
                // Steering speed is capped at ±10240 before it is applied.
                if (hookVelX > 10240) {
                    hookVelX = 10240;
                } else if (hookVelX < -10240) {
                    hookVelX = -10240;
                }
                // leftBound and rightBound are 16.16, so >> 8 converts them to the hook's
                // 8-fractional-bit x; reaching a wall stops sideways motion.
                if ((hookX += hookVelX * GameEngine.frameTime / 1000) < leftBound >> 8) {
                    hookX = leftBound >> 8;
                    hookVelX = 0;
                } else if (hookX > rightBound >> 8) {
                    hookX = rightBound >> 8;
                    hookVelX = 0;
                }
                BubbleEntity.setPosition(hookEffect, GameEngine.toPixels(hookX), GameEngine.toPixels(hookY));
                // The probe runs in 16.16 with the hook's velocity as the step, the upward speed
                // negated. A normal unit is popped and its entity refreshed, and the hook flies
                // on; a ghost ends the hook.
                if (findHitTarget(hookX << 8, hookY << 8, hookVelX << 8, -hookSpeed << 8)) {
                    if ((target.flags & 1) == 0) {
                        int owner = target.ownerSlot;
                        GameEngine.popUnit(target);
                        GameEngine.refreshEntity(owner);
                    } else {
                        dropHook();
                    }
                }
            } else {
                dropHook();
            }
        }
        // On palettes 0 and 8 in game state 1, once no entity is active and nothing animates, the
        // next wave loads; after the last wave, pending 50 is cleared instead.
        if ((GameEngine.currentPalette == 0 || GameEngine.currentPalette == 8) && GameEngine.gameState == 1 && GameEngine.countActive(false) == 0 && !GameEngine.isAnimating() && !GameEngine.tutorialOn) {
            if (++GameEngine.currentWave >= GameEngine.waveCount) {
                GameEngine.clearPending(50);
            } else {
                GameEngine.nextWave();
            }
        }
        hitCooldown -= GameEngine.frameTime;
        // A rebuild requested during the frame runs last, after every position has changed.
        if (needRebuild) {
            rebuildGrid();
            needRebuild = false;
        }
    }

    /**
     * Draws large units (flag 8) first, then plain kinds below 7, then all other kinds, so later
     * groups overlap earlier ones. Quest icons come last, over units whose quest flag matches
     * questType, and only in game state 2 with questActive nonzero, since the first test already
     * requires state 2.
     */
    public static final void drawAll() {
        GameEngine.beginDraw();
        for (int i = 0; i < unitCount; i++) {
            BaseUnit unit = activeUnits[i];
            if ((unit.flags & 8) != 0) {
                unit.draw();
            }
        }
        for (int i = 0; i < unitCount; i++) {
            BaseUnit unit = activeUnits[i];
            if ((unit.flags & 8) == 0 && unit.kind < 7) {
                unit.draw();
            }
        }
        for (int i = 0; i < unitCount; i++) {
            BaseUnit unit = activeUnits[i];
            if ((unit.flags & 8) == 0 && unit.kind >= 7) {
                unit.draw();
            }
        }
        if (GameEngine.gameState == 2 && (GameEngine.gameState != 2 || GameEngine.questActive != 0)) {
            for (int i = 0; i < unitCount; i++) {
                BaseUnit unit = activeUnits[i];
                if (unit.kind != 39 && ((unit.flags & 0x20) != 0 && GameEngine.questType == 0 || (unit.flags & 0x40) != 0 && GameEngine.questType == 1
                        || (unit.flags & 0x80) != 0 && GameEngine.questType == 2)) {
                    int x = unit.tileX;
                    int y = unit.tileY;
                    iconSheet.drawPart(GameEngine.graphics, 2, frameTick >> 1, x, y, 0);
                }
            }
        }
    }

    /**
     * Consumes every queued event 26, one finished pop effect each; when the last outstanding
     * effect finishes, moveOk is cleared.
     */
    public static final void handlePopFinished() {
        while (GameEngine.hasEvent(26)) {
            if (pendingCount == 1) {
                moveOk = false;
            }
            pendingCount--;
        }
    }

    /**
     * Resets every pooled object, not just the live ones, and empties the live count; the order of
     * activeUnits is left as it is, and the grid and hook are cleared.
     */
    public static final void resetAll() {
        for (short i = 0; i < 170; i++) {
            unitPool[i].resetState();
        }
        unitCount = 0;
        GameEngine.resetEntities();
        clearGrid();
        if (hookEffect != null) {
            BubbleEntity.release(hookEffect);
        }
        hookEffect = null;
    }

    /**
     * posX and posY of -65536000 are -1000 pixels, far off-screen. updateGridCell runs after the
     * position is set but before ownerSlot is reset, so any old grid entry is dropped either way.
     * flags ends as 0x40000 alone, so the next update takes a fresh tile snapshot.
     */
    private void resetState() {
        posX = -65536000;
        posY = -65536000;
        velX = 0;
        velY = 0;
        facing = -1;
        tileX = 0;
        tileY = 0;
        lastTileX = 0;
        lastTileY = 0;
        shakeTimer = 0;
        updateGridCell();
        kind = 0;
        drawKind = 0;
        ownerSlot = -1;
        slotCol = 0;
        slotRow = 0;
        cooldown = -1;
        emoteFrames = 0;
        emoteDelay = 0;
        counterIndex = -1;
        leader = null;
        flags = 0;
        flags |= 0x40000;
        for (int i = 0; i < 6; i++) {
            children[i] = null;
        }
    }

    /**
     * Draws one unit unless it is marked for removal or is kind 39. The frame starts from kind and
     * is replaced in order by the counter state for kind 36, the ghost frame 41, emote frames and
     * the large-unit offsets, and it is recorded in drawKind. Overlays follow for items 29..35,
     * locked slots and the emote icon.
     */
    private void draw() {
        if ((flags & 0x10000) == 0 && this.kind != 39) {
            int x = this.tileX;
            int y = this.tileY;
            if (shakeTimer > 0) {
                // The phase runs from 0 to 768 over shakeDuration draws: with a duration of 8, a
                // timer of 4 gives (8 - 4) * 768 / 8 = 384.
                int phase = (shakeDuration - shakeTimer) * 768 / shakeDuration;
                int wave = GameEngine.sinFixed(phase);
                // Past phase 256 the wave is halved and raised by 32768; the offset is scaled by
                // shakeAmplitude and laid along shakeAngle.
                int offset = (phase > 256 ? wave / 2 + 32768 : wave) * shakeAmplitude >> 16;
                int sin = GameEngine.sinFixed(shakeAngle);
                x += GameEngine.sinFixed(shakeAngle + 256) * offset >> 16;
                y += offset * sin >> 16;
                // The timer counts draws, not milliseconds, so the shake lasts shakeDuration
                // frames.
                shakeTimer--;
            }
            int frame = this.kind;
            if (this.kind == 36) {
                int state = GameEngine.counterStates[counterIndex];
                if (state == 1) {
                    frame = 45;
                } else if (state >= 2) {
                    frame = 46;
                }
            }
            if ((flags & 1) != 0) {
                frame = 41;
            }
            // In the last four emote frames, frozen units and units with flag 2 show frame 42; in
            // frames 5..9, enabled units show the kind saved when the emote started.
            if (emoteFrames < 5) {
                if ((flags & 0x800000) != 0 || (flags & 2) != 0) {
                    frame = 42;
                }
            } else if (!isDisabled()) {
                frame = savedKind;
            }
            // Large units use frames shifted by 47 for plain kinds and frame 54 in place of 42.
            if ((flags & 8) != 0) {
                if (frame < 7) {
                    frame += 47;
                } else if (frame == 42) {
                    frame = 54;
                }
            }
            unitSheet.drawFrame(GameEngine.graphics, frame, x, y, 0, 0, 0);
            if (frame >= 29 && frame <= 35) {
                SpriteSheet itemSheet = GameEngine.sprites[48];
                // Items 29..35 draw one overlay frame, with the palette chosen by item index 0..6.
                itemSheet.setPalette(frame - 29);
                itemSheet.drawFrame(GameEngine.graphics, 5, x, y, 0, 0, 0);
            }
            drawKind = frame;
            if (ownerSlot >= 0) {
                EntityData entity = GameEngine.units[ownerSlot];
                if (entity.kind == 0 && entity.inputLocked && ((flags & 0x4000) != 0 || (flags & 0x10) != 0)) {
                    unitSheet.drawFrame(GameEngine.graphics, 62, x, y, 0, 0, 0);
                }
            }
            if (emoteFrames > 0 && emoteDelay <= 0) {
                iconSheet.drawPart(GameEngine.graphics, (flags & 8) != 0 ? 4 : 0, emoteFrames, x, y, 0);
            }
            // Clears the changed-since-draw bit that update sets on moving units.
            flags &= ~0x20000;
        }
    }

    /**
     * Shifts the 16.16 position down to whole pixels, rounding toward minus infinity for negative
     * values.
     */
    private void syncTile() {
        tileX = posX >> 16;
        tileY = posY >> 16;
    }

    private static void clearGrid() {
        for (int row = 0; row < gridRows; row++) {
            for (int col = 0; col < gridCols; col++) {
                grid[col][row] = null;
            }
        }
    }

    /**
     * Unlike updateGridCell, this re-enters every attached unit even when its cell has not
     * changed; the later unit in activeUnits wins a shared cell, and units out of range or
     * unattached get cell -1.
     */
    private static void rebuildGrid() {
        clearGrid();
        for (int i = 0; i < unitCount; i++) {
            BaseUnit unit = activeUnits[i];
            if (unit != null) {
                if (unit.ownerSlot >= 0) {
                    unit.cellX = unit.posX >> 19;
                    unit.cellY = unit.posY >> 19;
                    if (unit.cellX >= 0 && unit.cellX < grid.length && unit.cellY >= 0 && unit.cellY < grid[0].length) {
                        grid[unit.cellX][unit.cellY] = unit;
                    } else {
                        unit.cellY = -1;
                        unit.cellX = -1;
                    }
                } else {
                    unit.cellY = -1;
                    unit.cellX = -1;
                }
            }
        }
    }

    /**
     * Hands the hook sprite over to sprite 23, animation 4, and clears the hook state and pending
     * 41.
     */
    private static void dropHook() {
        BubbleEntity.attachSprite(hookEffect, GameEngine.sprites[23], 4);
        hookEffect = null;
        GameEngine.hookState = 0;
        GameEngine.clearPending(41);
    }

    public static final boolean hasPendingEffects() {
        return pendingCount > 0;
    }

    /**
     * Creates pool objects only where unitPool is still null, so repeated calls keep the existing
     * objects and their activeUnits order; it then resets counters and loads the three sprite
     * sheets.
     */
    public static final void init() {
        unitCount = 0;
        for (short i = 0; i < 170; i++) {
            if (unitPool[i] == null) {
                BaseUnit unit = new BaseUnit(i);
                unitPool[i] = unit;
                activeUnits[i] = unit;
            }
        }
        pendingCount = 0;
        GameEngine.initEntities();
        shotActive = false;
        hitCooldown = 0;
        escapedCount = 0;
        successStreak = 0;
        failStreak = 0;
        shotCount = 0;
        lastType = -1;
        clearGrid();
        GameEngine.initWorld();
        unitSheet = GameEngine.sprites[24];
        effectSheet = GameEngine.sprites[37];
        iconSheet = GameEngine.sprites[38];
    }

    /**
     * Drops the sprite sheet references; the pooled objects are kept.
     */
    public static final void release() {
        pendingCount = 0;
        GameEngine.releaseWorld();
        unitSheet = null;
        effectSheet = null;
        iconSheet = null;
    }

    /**
     * Each margin is the wall width plus 9 pixels, converted to 16.16: a 240-pixel screen with an
     * 8-pixel right wall gives rightMargin 17 and rightBound 223 << 16.
     */
    public static final void updateBounds() {
        leftMargin = GameEngine.leftWallWidth + 9;
        rightMargin = GameEngine.rightWallWidth + 9;
        leftBound = leftMargin << 16;
        rightBound = GameEngine.screenWidth - rightMargin << 16;
    }

    /**
     * Removes flag 0x8000 from every live unit, so awardCombo no longer schedules them.
     */
    public static final void clearSinkingFlags() {
        for (int i = 0; i < unitCount; i++) {
            activeUnits[i].flags &= ~0x8000;
        }
    }

    // reads the level data only to note which features it uses
    public static final void scanLevelFeatures(byte[] data) {
        // The record layout has to match loadLevel: per entity two shorts, five bytes, a short, a
        // byte and a bubble count; each bubble is three bytes and an int. Any exception ends the
        // scan silently, keeping the flags set so far.
        try {
            byte entityCount = GameEngine.readByte(data);
            for (int entity = 0; entity < entityCount; entity++) {
                GameEngine.readShort(data);
                GameEngine.readShort(data);
                GameEngine.readByte(data);
                byte type = GameEngine.readByte(data);
                GameEngine.readByte(data);
                GameEngine.readByte(data);
                GameEngine.readByte(data);
                GameEngine.readShort(data);
                GameEngine.readByte(data);
                switch (type) {
                    case 1:
                    case 6:
                    case 9:
                    case 11:
                        GameEngine.featureFlags[0] = true;
                        break;
                    case 2:
                        GameEngine.featureFlags[1] = true;
                        GameEngine.featureFlags[2] = true;
                        break;
                    case 3:
                        GameEngine.featureFlags[3] = true;
                        break;
                    case 5:
                        GameEngine.featureFlags[6] = true;
                        break;
                    case 7:
                        GameEngine.featureFlags[4] = true;
                        GameEngine.featureFlags[5] = true;
                        break;
                    default:
                        break;
                }
                int bubbleCount = GameEngine.readInt(data);
                for (int b = 0; b < bubbleCount; b++) {
                    GameEngine.readByte(data);
                    GameEngine.readByte(data);
                    GameEngine.readByte(data);
                    GameEngine.readInt(data);
                }
            }
        } catch (Exception e) {}
    }

    /**
     * dx and dy must each be -1, 0 or 1; anything else falls outside the 3 x 3 table.
     */
    public static final int turn(int dx, int dy) {
        return turnTable[dx + 1][dy + 1];
    }

    /**
     * Starts a shake on the root of the leader chain, except on palettes 2 and 3. The angle falls
     * within the 170-unit sector of slot, turned by the entity's spin. A strong shake picks an
     * amplitude in the range 3..6 and a weak one 6..12; the duration is a range of 6..8 draws.
     */
    private void startShake(int slot, boolean strong) {
        BaseUnit unit = this;
        int minAmplitude = 3;
        while (GameEngine.currentPalette != 2 && GameEngine.currentPalette != 3) {
            if (unit.leader != null) {
                unit = unit.leader;
                continue;
            }
            unit.shakeAngle = slot * 170 - 85 + GameEngine.random(170);
            if (unit.ownerSlot >= 0) {
                int spin = GameEngine.units[unit.ownerSlot].spin;
                if (spin != 0) {
                    int angle = unit.shakeAngle;
                    unit.shakeAngle = (GameEngine.toPixels(spin) << 10) / 360 + angle;
                }
            }
            int maxAmplitude = 12;
            if (strong) {
                maxAmplitude = 6;
            } else {
                minAmplitude = 6;
            }
            unit.shakeAmplitude = GameEngine.randomRange(minAmplitude, maxAmplitude);
            unit.shakeDuration = unit.shakeTimer = GameEngine.randomRange(6, 8);
            break;
        }
    }

    /**
     * Reads the same records as scanLevelFeatures and builds the current wave. Entity positions
     * are scaled from 0..1000 to the screen, waveCount is raised to one past the highest wave
     * seen, and entities of types 7 and 5 count as gates. Only bubbles of currentWave are
     * allocated; the others' bytes are read and skipped. An exception ends loading silently, and
     * placement, statistics and shuffling still run on what was loaded.
     */
    public static final void loadLevel(byte[] data) {
        int i = 1;
        int shuffleIndex = 0;
        try {
            // Intro emotes play only after the first wave and outside game state 2.
            int animate = GameEngine.currentWave <= 0 ? 0 : i;
            int playIntro = GameEngine.gameState == 2 ? 0 : animate;
            byte entityCount = (byte) (GameEngine.entityCount = GameEngine.readByte(data));
            GameEngine.totalBubbles = 0;
            GameEngine.loadedBubbles = 0;
            int gateCount = 0;
            for (int ent = 0; ent < entityCount; ent++) {
                short x = GameEngine.readShort(data);
                short y = GameEngine.readShort(data);
                // The stored coordinates are per-mille of the screen: x 500 on a 240-pixel screen
                // gives pixel 120, shifted to 16.16.
                GameEngine.setEntityPosition(ent, x * GameEngine.screenWidth / 1000 << 16, y * GameEngine.screenHeight / 1000 << 16);
                byte wave = GameEngine.readByte(data);
                byte type = GameEngine.readByte(data);
                GameEngine.setupEntity(ent, type, GameEngine.readByte(data), GameEngine.readByte(data), GameEngine.readByte(data), GameEngine.readShort(data), GameEngine.readByte(data));
                gateCount = type != 7 && type != 5 ? gateCount : gateCount + 1;
                if (wave >= GameEngine.waveCount) {
                    GameEngine.waveCount = wave + 1;
                }
                int bubbleCount = GameEngine.readInt(data);
                GameEngine.totalBubbles += bubbleCount;
                for (int b = 0; b < bubbleCount; b++) {
                    if (wave == GameEngine.currentWave) {
                        GameEngine.loadedBubbles++;
                        BaseUnit unit = allocate();
                        byte col = GameEngine.readByte(data);
                        byte row = GameEngine.readByte(data);
                        unit.kind = GameEngine.readByte(data);
                        unit.flags |= GameEngine.readInt(data);
                        // A special bubble whose special is not unlocked is loaded as placeholder
                        // kind 37 or 38.
                        if ((unit.flags & 0x800) != 0) {
                            if (!GameEngine.isUnlocked(GameEngine.specialId)) {
                                unit.kind = 37;
                            }
                        } else if ((unit.flags & 0x1000) != 0 && !GameEngine.isUnlocked(GameEngine.specialId)) {
                            unit.kind = 38;
                        }
                        // Any bubble carrying a quest flag makes that quest incomplete again.
                        if ((unit.flags & 0x20) != 0) {
                            GameEngine.questDone[0] = false;
                        }
                        if ((unit.flags & 0x40) != 0) {
                            GameEngine.questDone[1] = false;
                        }
                        if ((unit.flags & 0x80) != 0) {
                            GameEngine.questDone[2] = false;
                        }
                        if (unit.kind == 36) {
                            GameEngine.registerCounter(unit);
                        }
                        GameEngine.attachToEntity(unit, ent, col, row);
                        // Marks units placed from level data; the flag copies in update strip this
                        // bit.
                        unit.flags |= 0x400000;
                        // The initial tile snapshot keeps the first update from counting the unit
                        // as moved.
                        unit.snapToTile();
                        unit.updateGridCell();
                        if (playIntro != 0) {
                            unit.drawKind = 39;
                            // Each bubble's emote waits b updates, so the wave appears one bubble
                            // per frame.
                            unit.showEmote(b);
                        }
                    } else {
                        GameEngine.readByte(data);
                        GameEngine.readByte(data);
                        GameEngine.readByte(data);
                        GameEngine.readInt(data);
                    }
                }
                GameEngine.finishEntity(ent);
                EntityData entity = GameEngine.units[ent];
                entity.initialUnitCount = entity.unitCount;
                entity.poppedCount = 0;
                entity.spawnsLeft = 0;
            }
            if (gateCount > 0) {
                GameEngine.setGateCount(gateCount);
            }
        } catch (Exception e) {}
        for (int j = 0; j < unitCount; j++) {
            activeUnits[j].placeInSlot();
        }
        updateStats();
        // The depth bands from updateStats are zeroed again, while typeCounts, typeMask and the
        // other results keep their values.
        highCount = 0;
        farthestCount = 0;
        farCount = 0;
        midCount = 0;
        nearCount = 0;
        // Each index is swapped with a random one, mixing the order that update and drawAll use.
        for (; shuffleIndex < unitCount; shuffleIndex++) {
            int other = GameEngine.random(unitCount - 1);
            BaseUnit unit = activeUnits[shuffleIndex];
            activeUnits[shuffleIndex] = activeUnits[other];
            activeUnits[other] = unit;
        }
    }

    /**
     * Manhattan distance between two points in whatever units are passed.
     */
    public static final int manhattanDistance(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        return (dy < 0 ? -dy : dy) + (dx < 0 ? -dx : dx);
    }

    /**
     * Looks for any grid unit in a 4 x 4 block of cells whose Manhattan distance to (x, y), in
     * 16.16, is at most range pixels; range 9 allows 589824.
     */
    public static final boolean isNearUnit(int x, int y, int range) {
        boolean near = false;
        if (collectNearby(x, y, 4)) {
            for (int i = 0; i < nearbyCount; i++) {
                BaseUnit unit = nearbyBuffer[i];
                int dx = x - unit.posX;
                int dy = y - unit.posY;
                if (dx < 0) {
                    dx = -dx;
                }
                if (dy < 0) {
                    dy = -dy;
                }
                if (dy + dx <= range << 16) {
                    return true;
                }
            }
            return near;
        }
        return near;
    }

    /**
     * Returns null once all 170 units are live. Otherwise it takes the entry just past the live
     * ones, which removal has already reset, and marks it with 0x2000.
     */
    public static final BaseUnit allocate() {
        BaseUnit unit;
        if (unitCount >= 170) {
            unit = null;
        } else {
            unit = activeUnits[unitCount];
            escapeSeen = false;
            unitCount++;
            unit.flags |= 0x2000;
        }
        return unit;
    }

    /**
     * Starts the 9-frame emote on the root of the leader chain, saving the current drawKind for
     * draw to show; delay is counted in updates.
     */
    final void showEmote(int delay) {
        BaseUnit root;
        for (root = this; root.leader != null; root = root.leader) {}
        root.emoteDelay = delay;
        root.savedKind = root.drawKind;
        root.emoteFrames = 9;
        GameEngine.needsRedraw = true;
    }

    /**
     * True when the tile lies within the rectangle grown by 9 pixels on each side.
     */
    final boolean isInRect(int x, int y, int width, int height) {
        return tileX >= x - 9 && tileX <= x + width + 9 && tileY >= y - 9 && tileY <= y + height + 9;
    }

    /**
     * Syncs the tile and makes it the new snapshot, so the next update does not count it as moved.
     */
    final void snapToTile() {
        syncTile();
        lastTileX = tileX;
        lastTileY = tileY;
        flags |= 0x40000;
    }

    /**
     * Moves this unit between grid cells when its cell has changed. An unattached unit first
     * clears and forgets its cell. A position at or below zero on either axis has no cell. The old
     * cell is cleared, and the unit is stored only if attached and inside the grid; otherwise both
     * cell values become -1.
     */
    final void updateGridCell() {
        int newCellX = -1;
        if (ownerSlot < 0) {
            int oldX = this.cellX;
            int oldY = this.cellY;
            if (oldX >= 0 && oldY >= 0) {
                grid[oldX][oldY] = null;
            }
            this.cellX = -1;
            this.cellY = -1;
        }
        int oldX = this.cellX;
        int oldY = this.cellY;
        int cellCol;
        int cellRow;
        if (posX > 0 && posY > 0) {
            cellCol = posX >> 19;
            cellRow = posY >> 19;
        } else {
            cellRow = -1;
            cellCol = -1;
        }
        if (oldX != cellCol || oldY != cellRow) {
            if (oldX >= 0) {
                grid[oldX][oldY] = null;
            }
            if (ownerSlot >= 0 && cellCol >= 0 && cellCol < gridCols && cellRow >= 0 && cellRow < gridRows) {
                grid[cellCol][cellRow] = this;
                newCellX = cellCol;
            } else {
                cellRow = -1;
            }
            this.cellX = newCellX;
            this.cellY = cellRow;
        }
    }

    /**
     * Snaps an attached unit to its rotated slot position for this frame; unattached units are
     * left where they are.
     */
    final void placeInSlot() {
        if (ownerSlot >= 0) {
            computeSlotPosition(ownerSlot, slotCol, slotRow, true, true);
            posX = slotX;
            posY = slotY;
            syncTile();
        }
    }

    /**
     * Breaks both directions of each neighbour link, using oppositeSlot for the neighbour's side.
     */
    final void detachNeighbours() {
        for (int i = 0; i < 6; i++) {
            BaseUnit neighbour = children[i];
            if (neighbour != null) {
                children[i] = null;
                neighbour.children[oppositeSlot[i]] = null;
            }
        }
    }

    /**
     * Kinds below 7 that are not disabled.
     */
    final boolean isPlainBubble() {
        return kind < 7 && !isDisabled();
    }

    /**
     * Picks one of six directions from the velocity. Moving up gives 4 or diagonal 5, and moving
     * down gives 2 or diagonal 1. Dominant rightward motion gives 0, and weaker rightward motion
     * the diagonal; dominant leftward motion gives 3, and weaker leftward motion keeps 4 or 2. No
     * horizontal motion chooses at random between the vertical and the diagonal.
     */
    final void updateFacing() {
        int absVelY = Math.abs(velY);
        int dir = velY < 0 ? 4 : 2;
        int diagonal = velY < 0 ? 5 : 1;
        if (velX < 0) {
            if (-velX > absVelY) {
                dir = 3;
            }
        } else if (velX > 0) {
            if (velX > absVelY) {
                dir = 0;
            } else {
                dir = diagonal;
            }
        } else if (GameEngine.random(2) != 0) {
            dir = diagonal;
        }
        facing = dir;
    }

    /**
     * Checks whether the slot next to this unit in direction slot could hold a new bubble. The
     * unit must be attached to an entity other than kinds 7 and 5, and the slot must lie between
     * topLimit and bottomLimit, at or below the entity's cursor and inside the side bounds. On
     * kind-14 entities the row must also be nonzero with no unit within 9 pixels.
     */
    final boolean canAttachAt(int slot) {
        boolean allowed = false;
        if (ownerSlot >= 0) {
            EntityData entity = GameEngine.units[ownerSlot];
            if (entity.kind != 7 && entity.kind != 5) {
                int col = slotCol + dirOffsetX[slot];
                int row = slotRow + dirOffsetY[slot];
                computeSlotPosition(ownerSlot, col, row, true, true);
                int x = slotX;
                int y = slotY;
                if ((entity.kind != 14 || row != 0 && !isNearUnit(x, y, 9)) && y <= GameEngine.bottomLimit << 16 && y >= GameEngine.topLimit << 16 && y >= entity.cursorY
                        && x >= leftBound && x <= rightBound) {
                    allowed = true;
                }
            }
        }
        return allowed;
    }

    /**
     * Flag 1 marks a disabled (ghost) unit: it is drawn with frame 41, can reflect shots and is
     * skipped by scheduling.
     */
    final boolean isDisabled() {
        return (flags & 1) != 0;
    }

    /**
     * Takes pixel coordinates and stores them as 16.16; tileX and tileY are not updated until
     * syncTile runs.
     */
    final void setPosition(int x, int y) {
        posX = x << 16;
        posY = y << 16;
    }
}
