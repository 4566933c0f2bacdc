package com.solsatra.android.GAND.GloftGC20.MCGgangstar2;

/**
 * A game character kept in a list that starts at firstActor and links through nextActor. The
 * static fields are shared by every actor. This includes the flee point, flee radius, flee slot
 * and shot count used by states 47 to 50.
 */
final class Actor {
    static Actor firstActor;
    static Actor player;
    static int thinkCount;
    public static short[] dirOffsets;
    static byte[] offsetTable;
    public static int runThreshold;
    static int escortSpeed;
    static int stalkSpeed;
    static int traceCell;
    static int stateMode;
    static int baseSpeed;
    public static int[][] routeTable;
    static boolean pursuitDisabled;
    public static int[] dirCounts = new int[3];
    public static int walkSpeed = GameLoop.toFixed(22);
    public static int spawnTotal = 0;
    public static boolean escortActive = false;
    static int[] slotCounts = new int[3];
    public static int actionState = 0;
    public static int wantedLevel = 3;
    static final int baseFleeRadius = GameLoop.toFixed(50);
    private static int closeRadius = GameLoop.toFixed(99);
    static int shotCount = 0;
    /**
     * Halved whenever no flee slot has a clear line, and reset to baseFleeRadius once a flee point
     * is reached.
     */
    static int fleeRadius = Actor.baseFleeRadius;
    /**
     * -1 until a flee slot has been found. After that, searches start from it.
     */
    static int fleeSlot = -1;
    /**
     * fleeX and fleeY both at -1 mean no flee point is chosen.
     */
    static int fleeX = -1;
    static int fleeY = -1;
    public int aggression;
    public Actor target;
    private Actor target2;
    private Actor attacker;
    public SoundPlayer animator;
    Actor nextActor;
    Actor prevActor;
    public int level;
    public int posX;
    public int posY;
    public int depth;
    public int animId;
    public int groupId;
    public int animFrame2;
    private boolean collided;
    private byte actionType;
    private byte actionSub;
    private int altPosX;
    private int altPosY;
    int spawnX;
    int spawnY;
    private int grabTimer;
    private int animTimer;
    private int failCount;
    private int lastState;
    private int animStep2;
    private int offsetX;
    private int waitElapsed;
    private int targetX2;
    private int targetY2;
    private int hitCounter;
    private int stateTimer;
    int speed = 0;
    int velX = 0;
    int velY = 0;
    int flags = 0;
    /**
     * Indices used here: [1] facing; [4] and [5] entry and area in GameState.actionTable; [6]
     * current state; [7] the state set after a grab ends, when it is 47 or more.
     */
    final byte[] stateBytes = new byte[19];
    /**
     * A stats[0] at or below 0 ends normal behaviour. [6] and [7] feed addHealth and addMoveTime.
     */
    final short[] stats = new short[10];
    int slotIndex = 0;
    private boolean alert = false;
    private boolean justStopped = false;
    public boolean dead = false;
    private int altDepth = -1;
    public int pendingAction = -1;
    public boolean actionQueued = false;
    private int cooldown4 = 0;
    private int thinkTimer = 0;
    private int idleTimer = 0;

    /**
     * Runs once per frame for this actor and picks one behaviour from stateBytes[6], the flag bits
     * and the timers. Any exception inside ends this actor's update for the frame and has no other
     * effect. Fields changed before the throw keep their new values.
     */
    private void updateBehavior() {
        try {
            // State 44 always forces actionQueued, so it is always handled in the queued branch.
            if (stateBytes[6] == 44) {
                actionQueued = true;
            }
            // With stateBytes[2] set and icon 28 shown, the actor only restarts animation 0 once
            // the current one ends. Nothing else runs this frame.
            if (stateBytes[2] >= 0 && getStateIcon(this) == 28) {
                if (animator.isFinished()) {
                    setAnimFrame(this, 0, stateBytes[1], -1);
                }
            } else {
                // level is loaded from GameState.lastKey before tryFireAction. A successful fire
                // ends the frame.
                if ((stateBytes[6] == 0 || stateBytes[6] == 13) && (flags & 0x20) == 32) {
                    level = GameState.lastKey;
                    if (tryFireAction()) {
                        return;
                    }
                }
                // A non-positive stats[0] skips every other behaviour.
                if (stats[0] <= 0) {
                    handleCollision();
                } else if (cooldown4 <= 0) {
                    if (stateBytes[6] == 18 && isTargetValid()) {
                        enterCooldown();
                    } else if (actionState == 7 && GameState.player.actionType == 4 && this == GameState.player.target2) {
                        speed = 0;
                        updateSpriteScale();
                        moveToPoint(GameState.player.posX, GameState.player.posY);
                        setAnimFrame(this, 0, stateBytes[1], -1);
                    } else if (!GameState.isActive(this) && groupId == -1 && GameState.pendingAction == -1) {
                        release();
                    } else if ((flags & 0x40000000) != 0) {
                        setAnimFrame(this, 29, stateBytes[1], animStep2);
                        if (stateBytes[2] >= 0) {
                            updateScript();
                        }
                    } else if ((flags & 0x400) != 0 && stateBytes[6] != 16) {
                        // Flag 0x400 holds the actor until thinkTimer passes 1000. A dead actor
                        // then sends event 7, releasing its target first in state 15. A living one
                        // only clears the flag.
                        if (thinkTimer > 1000 || stats[0] <= 0) {
                            if (stats[0] <= 0) {
                                if (stateBytes[6] == 15) {
                                    GameState.releaseTarget(target);
                                }
                                handleEvent(7, null);
                            } else {
                                flags &= ~0x400;
                            }
                        }
                    } else if (stateBytes[6] == 19) {
                        if (speed != 0) {
                            updateMovement(true);
                        }
                        updateAi();
                    } else if (stateBytes[2] >= 0) {
                        updateScript();
                    } else if (actionQueued) {
                        setTargetActor(this);
                        // Once the target is valid, every actor in the list is switched to its own
                        // pendingAction against the player, and each pendingAction is then set to
                        // -1. Actors whose pendingAction is already -1 are passed that value too.
                        if (pendingAction != -1 && isTargetValid()) {
                            for (Actor actor = Actor.firstActor; actor != null; actor = actor.nextActor) {
                                actor.setState((byte) actor.pendingAction, GameState.player);
                                actor.pendingAction = -1;
                            }
                        } else if (stateBytes[6] == 0 && ((flags & 0x20) != 32 || (flags & 0x20) == 32 && !tryFireAction())) {
                            if (!canSeePlayer()) {
                                // spawnCounter drops only for actors with animFrame2 == -1 and
                                // never goes below 0.
                                if (animFrame2 == -1 && --GameState.spawnCounter < 0) {
                                    GameState.spawnCounter = 0;
                                }
                                release();
                            } else {
                                updateMovement(false);
                                if (!dead) {
                                    // Facing is masked to 0..3. A speed above
                                    // GameState.heightOffset picks animation 167, any lower
                                    // positive speed 166, and standing still 0.
                                    if (speed > GameState.heightOffset) {
                                        setAnimFrame(this, 167, (byte) (stateBytes[1] & 3), -1);
                                    } else if (speed > 0) {
                                        setAnimFrame(this, 166, (byte) (stateBytes[1] & 3), -1);
                                    } else {
                                        setAnimFrame(this, 0, (byte) (stateBytes[1] & 3), -1);
                                    }
                                }
                                // Decisions below run only once thinkTimer reaches 200. The early
                                // returns that follow leave thinkTimer unreset, so the actor
                                // decides again on the next frame instead of waiting another 200.
                                if (thinkTimer >= 200) {
                                    flags &= ~0x40;
                                    if (stateBytes[6] != 44) {
                                        if (GameState.actionTable == null) {
                                            return;
                                        }
                                        // Fight and encounter rolls run only on even frame counts,
                                        // which halves how often they are tried.
                                        if (GameState.isActive(this) && (GameLoop.frameCount & 1) == 0) {
                                            int pickedFight;
                                            // Any of flag bits 31, 29 or 17 skips the search for
                                            // another actor to fight. The same three bits block
                                            // the encounter check below.
                                            if ((flags & 0x80000000) != Integer.MIN_VALUE && (flags & 0x20000000) != 536870912
                                                    && (flags & 0x20000) != 131072) {
                                                Actor other = Actor.firstActor;
                                                while (true) {
                                                    if (other == null) {
                                                        pickedFight = 0;
                                                        break;
                                                    }
                                                    if (other.stateBytes[0] == 4 && other != this && other != GameState.player
                                                            && ((flags & 0x20) != 32 || (other.flags & 0x20) != 32)
                                                            && (other.flags & 0x800) == 0) {
                                                        // chance is doubled when the partner is in state 9
                                                        // or at 26 or above. The later chance < 2 test then
                                                        // passes only for roll 0 (1 << 1 is 2), where
                                                        // normally rolls 0 and 1 both pass.
                                                        int chance = GameLoop.randomRange(0, 100);
                                                        if (other.stateBytes[6] == 9 || other.stateBytes[6] >= 26) {
                                                            chance <<= 1;
                                                        }
                                                        if (distanceTo(other.posX, other.posY) < GameLoop.toFixed(70) && chance < 2) {
                                                            // The first actor in list order that passes both
                                                            // tests becomes the opponent, and the scan stops
                                                            // there.
                                                            setState((byte) 9, other);
                                                            pickedFight = 1;
                                                            break;
                                                        }
                                                        other = other.nextActor;
                                                    } else {
                                                        other = other.nextActor;
                                                    }
                                                }
                                            } else {
                                                pickedFight = 0;
                                            }
                                            // tryAttack runs only when no fight was picked.
                                            if (pickedFight != 0 || tryAttack()) {
                                                return;
                                            }
                                            int startedEncounter;
                                            encounterCheck: {
                                                if ((flags & 0x80000000) != Integer.MIN_VALUE
                                                        && (flags & 0x20000000) != 536870912 && (flags & 0x20000) != 131072) {
                                                    busyCheck: {
                                                        // animTimer must have counted down to 0 first. A
                                                        // finished state 22 leaves it at 8000.
                                                        if (animTimer <= 0) {
                                                            // Only one encounter (state 22) at a time
                                                            for (Actor other = Actor.firstActor; other != null; other = other.nextActor) {
                                                                if (other.stateBytes[6] == 22) {
                                                                    break busyCheck;
                                                                }
                                                            }
                                                            // An encounter starts only within toFixed(70) of the
                                                            // player and on a roll below 5. animTimer is reset
                                                            // to 0 because state 21 counts it upward to its 2500
                                                            // limit.
                                                            if (distanceTo(GameState.player.posX, GameState.player.posY) < GameLoop.toFixed(70) && GameLoop.randomRange(0, 100) < 5) {
                                                                setState((byte) 21, GameState.player);
                                                                speed = 0;
                                                                updateSpriteScale();
                                                                animTimer = 0;
                                                                startedEncounter = 1;
                                                                break encounterCheck;
                                                            }
                                                        }
                                                    }
                                                    startedEncounter = 0;
                                                } else {
                                                    startedEncounter = 0;
                                                }
                                            }
                                            if (startedEncounter != 0) {
                                                return;
                                            }
                                        }
                                    }
                                    if (animTimer > 0) {
                                        animTimer -= GameLoop.frameDelta;
                                    }
                                    // While offsetX is positive the wandering actor stands still.
                                    // offsetX counts down by frameDelta, and the method returns
                                    // until it runs out.
                                    if (offsetX > 0) {
                                        // velX and velY are kept unchanged across addHealth, so
                                        // chooseWanderDirection sees the velocity from before this
                                        // step.
                                        int savedVelX = this.velX;
                                        int savedVelY = this.velY;
                                        addHealth(stats[6]);
                                        this.velX = savedVelX;
                                        this.velY = savedVelY;
                                        chooseWanderDirection();
                                        if (offsetX > 0) {
                                            offsetX -= GameLoop.frameDelta;
                                        }
                                        setAnimFrame(this, 0, stateBytes[1], animStep2);
                                        if (offsetX > 0) {
                                            return;
                                        }
                                        offsetX = 0;
                                        setAnimFrame(this, 0, stateBytes[1], -1);
                                    } else {
                                        // idleTimer grows only on frames without a pause.
                                        idleTimer += GameLoop.frameDelta;
                                    }
                                    // After more than 100000 units of idleTimer, a roll below 15
                                    // starts a pause.
                                    if (idleTimer > 100000 && GameLoop.randomRange(0, 100) < 15) {
                                        // A roll of 2 gives a pause of 400 units, a roll of 30
                                        // gives 6000.
                                        offsetX = GameLoop.randomRange(2, 60) * 200;
                                        idleTimer = 0;
                                        speed = 0;
                                        updateSpriteScale();
                                        setAnimFrame(this, 0, stateBytes[1], -1);
                                    } else {
                                        if (speed > 0) {
                                            byte oldFacing = stateBytes[1];
                                            chooseWanderDirection();
                                            if (oldFacing != stateBytes[1] && speed > 0) {
                                                setAnimFrame(this, 167, stateBytes[1], -1);
                                            }
                                        }
                                        // On leaving its bounds the actor picks its next waypoint.
                                        // stateBytes[5] selects the area row of actionTable and
                                        // stateBytes[4] the entry. Each entry takes 5 shorts: x at
                                        // offset 0, y at offset 1 and an exit mask at offset 4.
                                        if (isOutOfBounds()) {
                                            byte area = stateBytes[5];
                                            // A missing area row, or an entry past the row's end,
                                            // makes the actor stand still and drops actionQueued,
                                            // so it leaves this branch.
                                            if (GameState.actionTable.length <= area || GameState.actionTable[area] == null) {
                                                setAnimFrame(this, 0, stateBytes[1], animStep2);
                                                actionQueued = false;
                                                return;
                                            }
                                            if (area < 0 || area >= GameState.actionTable.length || stateBytes[4] < 0
                                                    || stateBytes[4] * 5 + 4 >= GameState.actionTable[area].length) {
                                                setAnimFrame(this, 0, stateBytes[1], animStep2);
                                                actionQueued = false;
                                                return;
                                            }
                                            // Pick an exit of the current entry, preferring not to turn back
                                            int exits = GameState.actionTable[area][stateBytes[4] * 5 + 4] & 0xff;
                                            int fallbackDir = -1;
                                            int dir = 0;
                                            // Each open exit is taken on a roll above 50 unless it
                                            // is the reverse of the current facing, (facing + 2) &
                                            // 3; facing 1 has reverse 3. Exits passed over are
                                            // remembered, so if none is taken dir ends as the last
                                            // open exit seen, which may be the reverse, or -1 when
                                            // the mask is empty.
                                            while (true) {
                                                if (dir >= 4) {
                                                    dir = fallbackDir;
                                                    break;
                                                }
                                                if ((exits >> dir & 1) == 1) {
                                                    if (GameLoop.randomRange(0, 100) > 50 && dir != (stateBytes[1] + 2 & 3)) {
                                                        break;
                                                    }
                                                    fallbackDir = dir;
                                                }
                                                dir++;
                                            }
                                            byte entry = tableDirection(area, stateBytes[4], dir);
                                            byte nextCell;
                                            int nextArea;
                                            if (entry == -1) {
                                                // No exit here: look for the nearest entry in the neighbouring cell
                                                byte entryIdx = stateBytes[4];
                                                byte facing = stateBytes[1];
                                                // Cell steps for facings 0..3: next column, previous
                                                // row, previous column, next row.
                                                int[] steps = {1, -TileMap.mapCols, -1, TileMap.mapCols};
                                                short entryX = GameState.actionTable[area][entryIdx * 5];
                                                short entryY = GameState.actionTable[area][entryIdx * 5 + 1];
                                                int curCell = TileMap.getCellIndex(this.posX, posY);
                                                int adjCell = curCell + steps[facing];
                                                // offX and offY are the signs of the facing's
                                                // dirSigns pair times one cell stride. They are
                                                // subtracted from the entry position before
                                                // measuring offsets to the neighbouring cell's
                                                // entries.
                                                int offX = (GameState.dirSigns[facing << 2 << 1] > 0 ? 1 : GameState.dirSigns[facing << 2 << 1] == 0 ? 0 : -1)
                                                        * TileMap.colStride;
                                                int offY = (GameState.dirSigns[(facing << 2 << 1) + 1] > 0 ? 1
                                                        : GameState.dirSigns[(facing << 2 << 1) + 1] == 0 ? 0 : -1) * TileMap.rowStride;
                                                short link;
                                                // For even (horizontal) facings the neighbour must
                                                // lie on the same row, so stepping off a row's end
                                                // does not wrap onto the next row. With 10 columns,
                                                // cell 19 facing 0 gives 20, which sits on row 2
                                                // instead of row 1 and is rejected. The index must
                                                // also stay inside the map.
                                                if (((facing & 1) == 1 || curCell / TileMap.mapCols == adjCell / TileMap.mapCols) && adjCell >= 0
                                                        && adjCell < TileMap.cellCount) {
                                                    int adjArea = TileMap.cellMap[adjCell] & 0x1f;
                                                    if (GameState.actionTable[adjArea] != null) {
                                                        int bestIdx = -1;
                                                        // A neighbour entry qualifies only if dx and dy have
                                                        // the same signs as the facing and its Manhattan
                                                        // distance is below 75. The nearest qualifying entry
                                                        // wins.
                                                        int bestDist = 75;
                                                        int idx = 0;
                                                        while (idx < GameState.actionTable[adjArea].length) {
                                                            int dx = GameState.actionTable[adjArea][idx] - (entryX - offX);
                                                            int dy = GameState.actionTable[adjArea][idx + 1] - (entryY - offY);
                                                            int dist;
                                                            if ((dx > 0 ? 1 : dx == 0 ? 0 : -1) == (GameState.dirSigns[facing << 2 << 1]
                                                                    > 0 ? 1 : GameState.dirSigns[facing << 2 << 1] == 0 ? 0 : -1) && (dy
                                                                    > 0 ? 1 : dy == 0 ? 0 : -1) == (GameState.dirSigns[(facing << 2 << 1)
                                                                    + 1] > 0 ? 1
                                                                    : GameState.dirSigns[(facing << 2 << 1) + 1] == 0 ? 0 : -1)
                                                                    && (dist = GameLoop.absValue(dx) + GameLoop.absValue(dy)) < bestDist) {
                                                                bestIdx = idx;
                                                            } else {
                                                                dist = bestDist;
                                                            }
                                                            idx += 5;
                                                            bestDist = dist;
                                                        }
                                                        if (bestIdx >= 0) {
                                                            // The link packs the entry number (bestIdx / 5) in
                                                            // the low byte and the cell index above it. bestIdx
                                                            // 15 in cell 20 gives 3 | 20 << 8 = 5123. Both parts
                                                            // are read back as bytes.
                                                            link = (short) (bestIdx / 5 & 0xff | adjCell << 8);
                                                        } else {
                                                            link = -1;
                                                        }
                                                    } else {
                                                        link = -1;
                                                    }
                                                } else {
                                                    link = -1;
                                                }
                                                if (link != -1) {
                                                    nextCell = (byte) (link >>> 8);
                                                    entry = (byte) link;
                                                    nextArea = TileMap.cellMap[nextCell] & 0x1f;
                                                } else {
                                                    if (entry == -1) {
                                                        // Without a link the actor pauses for a random
                                                        // multiple of 500 units (500 for a roll of 1) and
                                                        // tries again later.
                                                        offsetX = GameLoop.randomRange(1, 30) * 500;
                                                        speed = 0;
                                                        updateSpriteScale();
                                                        return;
                                                    }
                                                    nextCell = -1;
                                                    nextArea = area;
                                                }
                                            } else {
                                                nextCell = -1;
                                                nextArea = area;
                                            }
                                            if (nextCell == -1) {
                                                // A waypoint in the same cell goes through jumpTo.
                                                // One in another cell is placed here from the
                                                // entry's frame position plus that cell's column and
                                                // row offset.
                                                jumpTo(nextArea, entry);
                                            } else {
                                                spawnX = getFrameX(nextArea, entry) + GameLoop.toFixed(TileMap.getColumnOffset(nextCell));
                                                spawnY = getFrameY(nextArea, entry) + GameLoop.toFixed(TileMap.getRowOffset(nextCell));
                                                // Up to toFixed(16) of random jitter on each axis
                                                // spreads actors heading for the same entry.
                                                spawnX += GameLoop.randomRange(-GameLoop.toFixed(16), GameLoop.toFixed(16));
                                                spawnY += GameLoop.randomRange(-GameLoop.toFixed(16), GameLoop.toFixed(16));
                                                // Storing the new entry and area makes the next
                                                // bounds check read exits from the new waypoint.
                                                stateBytes[4] = (byte) entry;
                                                stateBytes[5] = (byte) nextArea;
                                                moveToPoint(spawnX, spawnY);
                                                setAnimFrame(this, 166, stateBytes[1], -1);
                                            }
                                            // Turning back, or having no open exit, while staying
                                            // in the same cell also starts a pause and restarts
                                            // thinkTimer.
                                            if ((dir == -1 || dir == (stateBytes[1] + 2 & 3)) && nextCell == -1) {
                                                offsetX = GameLoop.randomRange(1, 30) * 500;
                                                thinkTimer = 0;
                                                speed = 0;
                                                updateSpriteScale();
                                            }
                                        }
                                        // Velocity again survives addMoveTime unchanged before the
                                        // direction is chosen.
                                        int savedVelX = this.velX;
                                        int savedVelY = this.velY;
                                        addMoveTime(stats[7]);
                                        this.velX = savedVelX;
                                        this.velY = savedVelY;
                                        chooseWanderDirection();
                                        thinkTimer = 0;
                                    }
                                }
                            }
                        } else if (stateBytes[6] != 43) {
                            if (!canSeePlayer()) {
                                release();
                                // Unlike the wander case above, every release here lowers
                                // spawnCounter, still clamped at 0.
                                if (--GameState.spawnCounter < 0) {
                                    GameState.spawnCounter = 0;
                                }
                            } else if (stateBytes[6] == 2) {
                                // State 2 copies the target's position and depth every frame, not
                                // only on think frames.
                                if (target2 != null) {
                                    this.posX = target2.posX;
                                    posY = target2.posY;
                                    depth = target2.depth;
                                }
                            } else if (stateBytes[6] == 16) {
                                speed = 0;
                                updateSpriteScale();
                                startRecoil2();
                                // grabTimer falls by a quarter of frameDelta; a frameDelta of 40
                                // takes 10 off.
                                grabTimer -= GameLoop.frameDelta / 4;
                                if (target2 == GameState.player && getStateIcon(this) == 160 && animator.currentFrame > 0) {
                                    // The speed ratio is divided before multiplying, so it
                                    // truncates: runSpeed 5 over walkSpeed 2 moves 2 frames' worth
                                    // of frameDelta, not 2.5.
                                    int drag = GameState.runSpeed / GameState.walkSpeed * GameLoop.frameDelta;
                                    // The position before the drag is kept in altPosX, altPosY and
                                    // altDepth. Only posX moves, by the x part of the target's
                                    // facing entry in dirOffsets, which holds eight values per
                                    // facing.
                                    altPosX = this.posX;
                                    altPosY = posY;
                                    altDepth = depth;
                                    int oldX = this.posX;
                                    this.posX = GameLoop.roundFixed(drag * dirOffsets[target2.stateBytes[1] << 2 << 1]) + oldX;
                                    snapToGround(this);
                                    moveActor(this, true);
                                    target2.onDragged();
                                }
                                // While animation 161 is not shown and 160 has not finished, the
                                // grab goes on and ends when grabTimer runs out. Otherwise flag
                                // 0x400 is set and the actor holds position.
                                if (getStateIcon(this) != 161 && (getStateIcon(this) != 160 || !animator.isFinished())) {
                                    if ((flags & 0x400) == 1024) {
                                        setAnimFrame(this, 29, stateBytes[1], -1);
                                    }
                                    if (grabTimer <= 0) {
                                        flags &= ~0x400;
                                        setAnimFrame(this, 0, stateBytes[1], -1);
                                        grabTimer = 0;
                                        // A player left in action 5 by the grab is returned to
                                        // action 0, sub-action 0.
                                        if (target2 == GameState.player && target2.actionSub == 5) {
                                            target2.actionType = 0;
                                            target2.actionSub = 0;
                                        }
                                        // A stateBytes[7] below 47 falls back to state 46. Values
                                        // of 47 and above are set as stored.
                                        if (stateBytes[7] < 47) {
                                            setState((byte) 46, target2);
                                        } else {
                                            setState(stateBytes[7], target2);
                                        }
                                        grabTimer = 0;
                                    }
                                } else {
                                    flags |= 0x400;
                                    setAnimFrame(this, 29, stateBytes[1], -1);
                                    holdPosition();
                                }
                            } else {
                                // States 21, 22 and 45 count animTimer upward themselves, so it is
                                // not counted down for them here.
                                if (stateBytes[6] != 22 && stateBytes[6] != 21 && stateBytes[6] != 45) {
                                    animTimer -= GameLoop.frameDelta;
                                }
                                // Without a target, states other than 7, 16 and 17 drop to idle.
                                // States 47 and above act on GameState.player and need no target2.
                                if (target2 == null && stateBytes[6] != 7 && stateBytes[6] != 16 && stateBytes[6] != 17 && stateBytes[6] < 47) {
                                    setState((byte) 0, null);
                                    flags &= ~0x800000;
                                } else {
                                    if (speed != 0) {
                                        updateMovement(true);
                                    }
                                    if (stateBytes[6] != 44 && stateBytes[6] != 23 && !dead) {
                                        if (speed > GameState.heightOffset) {
                                            setAnimFrame(this, 167, stateBytes[1], -1);
                                        } else if (speed > 0) {
                                            setAnimFrame(this, 166, stateBytes[1], -1);
                                        }
                                    }
                                    // Flag bits 0x18 are cleared on every frame between thinks.
                                    if (thinkTimer < 200) {
                                        flags &= ~0x18;
                                    } else {
                                        thinkCount++;
                                        if (target2 != null) {
                                            // A target that is the player's vehicle, or an actor
                                            // with stateBytes[0] == 4 that the player is driving
                                            // and targeting, is replaced by the player.
                                            if (target2 == GameState.playerVehicle) {
                                                target2 = GameState.player;
                                            } else if (target2.stateBytes[0] == 4 && GameState.playerDriving && GameState.player.target == target2) {
                                                target2 = GameState.player;
                                            }
                                            refreshTarget();
                                        }
                                        // Here offsetX is a wait length compared against
                                        // waitElapsed. Returning while the wait lasts skips the
                                        // thinkTimer reset at the end of this block.
                                        waitElapsed += thinkTimer;
                                        if (offsetX > 0) {
                                            addHealth(stats[6]);
                                            if (waitElapsed < offsetX) {
                                                return;
                                            }
                                            offsetX = 0;
                                            waitElapsed = 0;
                                            flags &= ~0x200;
                                        }
                                        stateSwitch: {
                                            switch (stateBytes[6]) {
                                                case 2:
                                                    if (target2.stateBytes[0] != 3 && target2.stateBytes[0] != 2) {
                                                        handleEvent(2, null);
                                                        setState((byte) 0, null);
                                                        break;
                                                    }
                                                    this.posX = target2.posX;
                                                    posY = target2.posY;
                                                    break;
                                                case 3:
                                                    {
                                                        target2 = GameState.player;
                                                        int distSq = distanceSqTo(target2);
                                                        // 1024 is 32 squared, so the actor stops closer than
                                                        // 32. A distance of exactly 0 counts as far and
                                                        // keeps it moving.
                                                        if (distSq > 0 && distSq < 1024) {
                                                            if (speed >= 0) {
                                                                addHealth(speed);
                                                                setAnimFrame(this, 0, stateBytes[1], -1);
                                                            }
                                                        } else {
                                                            addMoveTime(stats[6]);
                                                            if (speed <= GameState.runSpeed) {
                                                                setAnimFrame(this, 166, stateBytes[1], -1);
                                                            } else {
                                                                setAnimFrame(this, 167, stateBytes[1], -1);
                                                            }
                                                        }
                                                        spawnX = target2.posX;
                                                        spawnY = target2.posY;
                                                        chooseWanderDirection();
                                                        break;
                                                    }
                                                case 7:
                                                    updateFleeing();
                                                    break;
                                                case 8:
                                                    // With stateBytes[3] at or below 0 the actor
                                                    // switches to state 7 instead of shooting.
                                                    if (stateBytes[3] <= 0) {
                                                        setState((byte) 7, target2);
                                                        return;
                                                    }
                                                    trackTarget();
                                                    // 10000 is 100 squared. Out of that range the actor
                                                    // gives up unless flag 0x800 is set.
                                                    if (distanceSqTo(target2) <= 10000) {
                                                        shootAtTarget();
                                                        break;
                                                    }
                                                    if ((flags & 0x800) == 0) {
                                                        setState((byte) 0, null);
                                                        return;
                                                    }
                                                    break;
                                                case 9:
                                                    // With flag bit 17 the actor chases the player on
                                                    // foot. In reach it stops and calls handleCollision.
                                                    // Otherwise addMoveTime(448) raises speed, capped at
                                                    // GameState.chaseSpeedCap.
                                                    if ((flags & 0x20000) == 131072) {
                                                        target2 = GameState.player;
                                                        if (isInReach(this, target2, false)) {
                                                            speed = 0;
                                                            setAnimFrame(this, 0, stateBytes[1], -1);
                                                            handleCollision();
                                                        } else {
                                                            hitCounter = 0;
                                                            int maxChase = GameState.chaseSpeedCap;
                                                            addMoveTime(448);
                                                            if (speed > GameState.chaseSpeedCap) {
                                                                speed = GameState.chaseSpeedCap;
                                                            }
                                                            setAnimFrame(this, 166, stateBytes[1], -1);
                                                        }
                                                        spawnX = GameState.player.posX;
                                                        spawnY = GameState.player.posY;
                                                        chooseWanderDirection();
                                                        return;
                                                    }
                                                    if ((flags & 0x20) == 0 || GameState.lastKey > 3 && GameState.wantedLevel != 0 || GameState.wantedLevel == 4) {
                                                        if (stateBytes[3] <= 0 && (flags & 0x20) == 0) {
                                                            if ((flags & 0x800) != 0 && level > 0) {
                                                                startAttack(target2, 40, 1);
                                                                return;
                                                            }
                                                            // In missions 41 and 1, an actor with flag 0x800
                                                            // never flees here. Otherwise it flees when
                                                            // aggression is below a 0..100 roll; aggression 30
                                                            // flees on rolls above 30.
                                                            if ((GameState.missionId != 41 && GameState.missionId != 1 || (flags & 0x800) == 0)
                                                                    && aggression < GameLoop.randomRange(0, 100)) {
                                                                setState((byte) 7, target2);
                                                                return;
                                                            }
                                                            startAttack(target2, 40, 1);
                                                            return;
                                                        }
                                                        if ((flags & 0x20) == 0 || stateBytes[3] > 0) {
                                                            startAttack(target2, 26, 1);
                                                            break;
                                                        }
                                                    }
                                                    if (target2.stats[0] > 0 && ((flags & 0x20) == 0 || GameState.lastKey != 0 && !GameState.cutsceneActive)) {
                                                        int distSq = distanceSqTo(target2);
                                                        // Squared thresholds: 2500 is 50, 3600 is 60 and
                                                        // 6400 is 80. Beyond 50, or with a dead target, the
                                                        // actor follows; within 60 it may also shoot; beyond
                                                        // 80 it runs.
                                                        if ((target2.flags & 3) != 3 && GameState.lastKey > 3 && GameState.wantedLevel != 0 || distSq > 2500
                                                                || target2.stats[0] <= 0) {
                                                            spawnX = target2.posX;
                                                            spawnY = target2.posY;
                                                            chooseWanderDirection();
                                                            if (!GameState.stealthMode && (target2.flags & 3) < 3 && (flags & 0x20) == 0
                                                                    && GameState.lastKey > 2 && distSq <= 3600) {
                                                                addHealth(stats[6]);
                                                                shootAtTarget();
                                                                return;
                                                            }
                                                            if (distSq > 6400) {
                                                                if (speed != GameState.runSpeed) {
                                                                    speed = GameState.runSpeed;
                                                                }
                                                                break;
                                                            }
                                                            addMoveTime(GameState.walkSpeed);
                                                            break;
                                                        }
                                                        addHealth(stats[6]);
                                                        if (!GameState.stealthMode && (flags & 0x20) != 0 && GameLoop.absValue(depth - target2.depth) < 2
                                                                && hasLineOfSight(GameLoop.roundFixed(target2.posX), GameLoop.roundFixed(target2.posY)) && !isBusy(this)) {
                                                            target2 = GameState.player;
                                                            if ((target2.flags & 3) == 3) {
                                                                target2.handleEvent(10, this);
                                                                return;
                                                            }
                                                            target2.handleEvent(15, this);
                                                        }
                                                        return;
                                                    }
                                                    // Losing the target ends the chase, and any alarm is
                                                    // stopped before going idle.
                                                    if (GameState.alarmOn) {
                                                        GameState.stopAlarm();
                                                    }
                                                    setState((byte) 0, null);
                                                    resetChase();
                                                    return;
                                                case 15:
                                                    if (target2.stats[0] > 0 && ((flags & 0x20) == 0 || GameState.lastKey != 0 && !GameState.cutsceneActive)) {
                                                        int distSq = distanceSqTo(target2);
                                                        trackTarget();
                                                        if (distSq > 6400) {
                                                            if (speed != GameState.runSpeed) {
                                                                speed = GameState.runSpeed;
                                                                updateSpriteScale();
                                                                setAnimFrame(this, 167, stateBytes[1], -1);
                                                            }
                                                            break;
                                                        }
                                                        addMoveTime(GameState.walkSpeed);
                                                        updateSpriteScale();
                                                        setAnimFrame(this, 167, stateBytes[1], -1);
                                                        break;
                                                    }
                                                    setState((byte) 9, GameState.player);
                                                    return;
                                                case 17:
                                                    if ((flags & 0x800) == 0 && tryAttack()) {
                                                        return;
                                                    }
                                                    speed = 0;
                                                    updateSpriteScale();
                                                    setAnimFrame(this, 0, stateBytes[1], -1);
                                                    break;
                                                case 21:
                                                    if (!GameState.isActive(this)) {
                                                        moveToPoint(spawnX, spawnY);
                                                        setState((byte) 0, null);
                                                        return;
                                                    }
                                                    if (!tryAttack()) {
                                                        speed = 0;
                                                        updateSpriteScale();
                                                        moveToPoint(target2.posX, target2.posY);
                                                        animTimer += GameLoop.frameDelta;
                                                        // The standoff ends when the player moves
                                                        // toFixed(70) away or after 2500 units of animTimer.
                                                        // The actor then returns to its spawn point.
                                                        if (distanceTo(target2.posX, target2.posY) >= GameLoop.toFixed(70) || animTimer >= 2500) {
                                                            moveToPoint(spawnX, spawnY);
                                                            setState((byte) 0, null);
                                                        }
                                                        setAnimFrame(this, 0, stateBytes[1], -1);
                                                        break;
                                                    }
                                                    return;
                                                case 22:
                                                    if (!GameState.isActive(this)) {
                                                        moveToPoint(target2.spawnX, target2.spawnY);
                                                        setState((byte) 0, null);
                                                        if (target2 != null) {
                                                            target2.setState((byte) 0, null);
                                                            target2.moveToPoint(target2.spawnX, target2.spawnY);
                                                        }
                                                        return;
                                                    }
                                                    if (!tryAttack()) {
                                                        if (target2 != null && (target2.stats[0] <= 0 || target2.stateBytes[0] == 6)) {
                                                            setState((byte) 7, null);
                                                            return;
                                                        }
                                                        if (target2.stateBytes[6] != stateBytes[6]) {
                                                            setState((byte) 0, null);
                                                        }
                                                        speed = 0;
                                                        updateSpriteScale();
                                                        if (target2 != null) {
                                                            stateBytes[1] = (byte) (directionTo(target2.posX, target2.posY) / 4);
                                                            setAnimFrame(this, 0, stateBytes[1], -1);
                                                        }
                                                        // After 7 rounds the encounter ends for both sides.
                                                        // Both get animTimer 8000, which must count down to
                                                        // 0 before the encounter check above starts another.
                                                        if (failCount >= 7) {
                                                            if (target2 != null && GameState.player != target2) {
                                                                target2.moveToPoint(target2.spawnX, target2.spawnY);
                                                                target2.setState((byte) 0, null);
                                                                target2.animTimer = 8000;
                                                            }
                                                            moveToPoint(spawnX, spawnY);
                                                            setState((byte) 0, null);
                                                            animTimer = 8000;
                                                            return;
                                                        }
                                                        animTimer += GameLoop.frameDelta;
                                                        // animTimer cycles between -500 and 500. Reaching
                                                        // 500 arms collided and counts a round. The first
                                                        // frame after it climbs back past 0 calls strike
                                                        // once, so each 1000 units give one strike and one
                                                        // round.
                                                        if (animTimer > 0) {
                                                            if (collided) {
                                                                strike();
                                                                collided = false;
                                                            }
                                                            if (animTimer >= 500) {
                                                                animTimer = -500;
                                                                collided = true;
                                                                failCount++;
                                                            }
                                                        }
                                                        break;
                                                    }
                                                    return;
                                                case 23:
                                                    // The passing check applies only when the previous
                                                    // state was 22 or 23.
                                                    if (lastState == 23 || lastState == 22) {
                                                        int goalX = this.targetX2;
                                                        int goalY = this.targetY2;
                                                        int passed;
                                                        // Facing values group in fours: 0..3 moves +x, 4..7
                                                        // moves -y, 8..11 moves -x, 12..15 moves +y. Once
                                                        // the actor passes targetX2 or targetY2 on that axis
                                                        // it stops. Any other value never counts as passed.
                                                        switch (stateBytes[1] & ~3) {
                                                            case 0:
                                                                if (this.posX > goalX) {
                                                                    passed = 1;
                                                                    break;
                                                                }
                                                                passed = 0;
                                                                break;
                                                            case 4:
                                                                if (posY < goalY) {
                                                                    passed = 1;
                                                                    break;
                                                                }
                                                                passed = 0;
                                                                break;
                                                            case 8:
                                                                if (this.posX < goalX) {
                                                                    passed = 1;
                                                                    break;
                                                                }
                                                                passed = 0;
                                                                break;
                                                            case 12:
                                                                if (posY > goalY) {
                                                                    passed = 1;
                                                                    break;
                                                                }
                                                                passed = 0;
                                                                break;
                                                            default:
                                                                passed = 0;
                                                                break;
                                                        }
                                                        if (passed != 0) {
                                                            speed = 0;
                                                            updateSpriteScale();
                                                        }
                                                    }
                                                    if (animator.isFinished()) {
                                                        if (target2 == GameState.player) {
                                                            setState((byte) 45, target2);
                                                            GameState.animator.playEffect(3, 1);
                                                            break;
                                                        }
                                                        setState((byte) 0, null);
                                                    }
                                                    break;
                                                case 24:
                                                    if (target2 != null && target2.stats[0] > 0) {
                                                        if (target2.stateBytes[0] != 3 && target2 != GameState.player) {
                                                            runToward(target2.posX, target2.posY);
                                                            if ((flags & 0x200000) == 2097152 && attacker == null) {
                                                                int cellIdx = GameLoop.roundFixed(this.posX) / TileMap.rowStride
                                                                        + GameLoop.roundFixed(posY) / TileMap.colStride * TileMap.mapCols;
                                                                if (GameState.pathNodes[cellIdx] != null) {
                                                                    int nodeCount = GameState.pathNodes[cellIdx].length / 7;
                                                                    int lane = GameLoop.randomRange(0, 4);
                                                                    // bestDist starts at 0x0FFFFFFF, so the first node
                                                                    // at a positive distance is taken. A node at
                                                                    // distance 0 is never chosen.
                                                                    int bestDist = 268435455;
                                                                    int bestNode = -1;
                                                                    int node = 0;
                                                                    while (node < nodeCount) {
                                                                        int dist = distanceSqToPoint(nodeCoord(cellIdx, node), nodeCoord(cellIdx, node));
                                                                        if (dist < bestDist && dist > 0) {
                                                                            bestNode = node;
                                                                        } else {
                                                                            dist = bestDist;
                                                                        }
                                                                        node++;
                                                                        bestDist = dist;
                                                                    }
                                                                    // target2.stateBytes[0] becomes 3 and this actor
                                                                    // enters state 2, which rides on the target's
                                                                    // position every frame.
                                                                    target2.stateBytes[0] = 3;
                                                                    setState((byte) 2, target2);
                                                                    target2.followPath(cellIdx, bestNode, lane, 0);
                                                                    target2.stateBytes[15] = (byte) directionTo(nodeCoord(cellIdx, bestNode), nodeCoord(cellIdx, bestNode));
                                                                    target2.setState((byte) 13, null);
                                                                    target2.speed = 2050;
                                                                    target2.updateSpriteScale();
                                                                    break;
                                                                }
                                                                setState((byte) 0, null);
                                                            }
                                                            break;
                                                        }
                                                        setState((byte) 0, null);
                                                        return;
                                                    }
                                                    setState((byte) 0, null);
                                                    return;
                                                case 42:
                                                    {
                                                        // The escort ends within toFixed(16) of the target
                                                        // or after 4000 units of idleTimer, moving on to
                                                        // state 43.
                                                        if (distanceToActor(target2) <= GameLoop.toFixed(16) || idleTimer >= 4000) {
                                                            setAnimFrame(this, 0, stateBytes[1], -1);
                                                            setState((byte) 43, null);
                                                        }
                                                        int escort = GameState.escortSpeed;
                                                        speed = 896;
                                                        chooseWanderDirection();
                                                        break;
                                                    }
                                                case 44:
                                                    {
                                                        target2 = GameState.player;
                                                        int inRange;
                                                        // Beyond toFixed(320) the actor only faces the
                                                        // player and stands.
                                                        if (distanceToActor(target2) < GameLoop.toFixed(320)) {
                                                            inRange = 1;
                                                        } else {
                                                            inRange = 0;
                                                        }
                                                        stateBytes[1] = (byte) (directionTo(target2.posX, target2.posY) >> 2 & 3);
                                                        if (!isInReach(this, target2, false) && inRange != 0) {
                                                            hitCounter = 0;
                                                            int maxStalk = GameState.stalkSpeed;
                                                            addMoveTime(192);
                                                            if (speed > GameState.stalkSpeed) {
                                                                speed = GameState.stalkSpeed;
                                                            }
                                                            setAnimFrame(this, 166, stateBytes[1], -1);
                                                        } else {
                                                            if (inRange != 0) {
                                                                // The event code carries the hit number from bit 8
                                                                // up and 6 in the low bits: the first hit sends (1
                                                                // << 8) | 6 = 262, the second 518. hitCounter
                                                                // restarts at 0 whenever the actor has to move
                                                                // closer again.
                                                                target2.handleEvent(hitCounter++ + 1 << 8 | 6, this);
                                                                if (target2.stateBytes[0] == 1) {
                                                                    GameState.spawnParticles(this.posX, posY, 2, 0, 0, GameLoop.randomRange(0, 4));
                                                                } else {
                                                                    GameState.spawnEffect(this.posX, posY - GameLoop.toFixed(32), 4);
                                                                }
                                                            }
                                                            speed = 0;
                                                            setAnimFrame(this, 0, stateBytes[1], -1);
                                                        }
                                                        updateSpriteScale();
                                                        break;
                                                    }
                                                case 45:
                                                    target2 = GameState.player;
                                                    stateBytes[1] = (byte) (directionTo(target2.posX, target2.posY) >> 2 & 3);
                                                    setAnimFrame(this, 0, stateBytes[1], -1);
                                                    speed = 0;
                                                    updateSpriteScale();
                                                    animTimer += GameLoop.frameDelta;
                                                    if (animTimer < 250 && GameState.isActive(this)) {
                                                        break;
                                                    }
                                                    setState((byte) 0, null);
                                                    animTimer = 0;
                                                    break;
                                                case 46:
                                                    // The decision interval shrinks with level: level 0
                                                    // waits 1000 units, level 3 waits 250.
                                                    if (idleTimer >= 1000 / (level + 1)) {
                                                        idleTimer = 0;
                                                        if ((flags & 0x20) == 32) {
                                                            setState((byte) 9, GameState.player);
                                                            break;
                                                        }
                                                        // Without flag bit 31, the actor attacks when
                                                        // aggression reaches a 10..100 roll or flag 0x800 is
                                                        // set; otherwise it flees. stateBytes[3] == 0 picks
                                                        // attack 40, anything else 26.
                                                        if ((flags & 0x80000000) != Integer.MIN_VALUE
                                                                && (aggression >= GameLoop.randomRange(10, 100) || (flags & 0x800) == 2048)) {
                                                            if (stateBytes[3] == 0) {
                                                                startAttack(GameState.player, 40, 1);
                                                                break;
                                                            }
                                                            startAttack(GameState.player, 26, 1);
                                                            break;
                                                        }
                                                        setState((byte) 7, GameState.player);
                                                    }
                                                    break;
                                                case 47:
                                                    // The flee point is shared by all actors through
                                                    // statics. Clearing it makes state 48 search for a
                                                    // new one.
                                                    Actor.fleeY = -1;
                                                    Actor.fleeX = -1;
                                                    setState((byte) 48, GameState.player);
                                                    break;
                                                case 48:
                                                    {
                                                        // Pick a reachable point at one of the offsets around the player
                                                        if (Actor.fleeX == -1 && Actor.fleeY == -1) {
                                                            // The search starts at a random slot, or at the slot
                                                            // left by the last success. offsetTable holds (dx,
                                                            // dy) pairs, so it has length / 2 slots, each scaled
                                                            // by fleeRadius.
                                                            int startSlot = GameLoop.randomRange(0, offsetTable.length / 2);
                                                            if (fleeSlot != -1) {
                                                                startSlot = fleeSlot;
                                                            }
                                                            int slot = startSlot;
                                                            int clear;
                                                            do {
                                                                Actor.fleeX = GameState.player.posX + offsetTable[slot << 1] * fleeRadius;
                                                                Actor.fleeY = GameState.player.posY + offsetTable[(slot << 1) + 1] * fleeRadius;
                                                                slot++;
                                                                if (slot >= offsetTable.length / 2) {
                                                                    slot = 0;
                                                                }
                                                                int goalX = Actor.fleeX;
                                                                int goalY = Actor.fleeY;
                                                                // A line of cells is traced from the actor to the
                                                                // candidate. It is blocked where a cell's height,
                                                                // with bits 0xe0 masked off, rises more than 1 above
                                                                // the actor's depth.
                                                                int stride = TileMap.layerState[0][2] * TileMap.mapCols;
                                                                beginTrace(TileMap.getColumnClamped(GameLoop.roundFixed(this.posX), stride), TileMap.getRowClamped(GameLoop.roundFixed(posY)),
                                                                        TileMap.getColumnClamped(GameLoop.roundFixed(goalX), stride), TileMap.getRowClamped(GameLoop.roundFixed(goalY)), stride);
                                                                while (true) {
                                                                    if (!traceStep()) {
                                                                        clear = 1;
                                                                        break;
                                                                    }
                                                                    if ((GameState.tileHeightAt(traceCell) & ~0xe0) - depth > 1) {
                                                                        clear = 0;
                                                                        break;
                                                                    }
                                                                }
                                                            } while (clear == 0 && startSlot != slot);
                                                            // After every slot fails, fleeRadius is halved and
                                                            // the search is retried on the next think. The
                                                            // radius is restored once a flee point is reached.
                                                            if (startSlot == slot) {
                                                                Actor.fleeX = -1;
                                                                Actor.fleeY = -1;
                                                                fleeRadius /= 2;
                                                                break;
                                                            }
                                                            fleeSlot = slot;
                                                            break;
                                                        }
                                                        if (fleeSlot != -1) {
                                                            Actor.fleeX = GameState.player.posX + offsetTable[fleeSlot << 1] * fleeRadius;
                                                            Actor.fleeY = GameState.player.posY + offsetTable[(fleeSlot << 1) + 1] * fleeRadius;
                                                        }
                                                        int fleeDist = vectorLength(Actor.fleeX - this.posX, Actor.fleeY - posY);
                                                        int playerDist = vectorLength(GameState.player.posX - this.posX, GameState.player.posY - posY);
                                                        // The actor runs until within toFixed(32) of the
                                                        // point or until stateTimer reaches 4000. It then
                                                        // shoots from there (state 49) if the player is
                                                        // closer than closeRadius, and goes to state 50
                                                        // otherwise.
                                                        if (fleeDist > GameLoop.toFixed(32) && stateTimer < 4000) {
                                                            runToward(Actor.fleeX, Actor.fleeY);
                                                            break;
                                                        }
                                                        stateTimer = 0;
                                                        fleeRadius = baseFleeRadius;
                                                        if (closeRadius <= playerDist) {
                                                            setState((byte) 50, GameState.player);
                                                            break;
                                                        }
                                                        setState((byte) 49, GameState.player);
                                                        break;
                                                    }
                                                case 49:
                                                    speed = 0;
                                                    updateSpriteScale();
                                                    moveToPoint(GameState.player.posX, GameState.player.posY);
                                                    shootAtTarget();
                                                    // After 1500 units of shooting the shared flee point
                                                    // is cleared, so a new position is chosen.
                                                    if (stateTimer >= 1500) {
                                                        Actor.fleeX = -1;
                                                        Actor.fleeY = -1;
                                                        stateTimer = 0;
                                                        setState((byte) 48, GameState.player);
                                                    }
                                                    break;
                                                case 50:
                                                    speed = 0;
                                                    updateSpriteScale();
                                                    moveToPoint(GameState.player.posX, GameState.player.posY);
                                                    setAnimFrame(this, 0, stateBytes[1], -1);
                                                    // Every 800 units the actor steers toward the player
                                                    // and counts a shot in the shared shotCount. After 3
                                                    // shots, or once the player comes within
                                                    // closeRadius, it moves again through state 48.
                                                    if (stateTimer >= 800) {
                                                        stateTimer = 0;
                                                        if (shotCount >= 3) {
                                                            Actor.fleeX = -1;
                                                            Actor.fleeY = -1;
                                                            shotCount = 0;
                                                            stateTimer = 0;
                                                            setState((byte) 48, GameState.player);
                                                            break;
                                                        }
                                                        if (closeRadius > vectorLength(GameState.player.posX - this.posX, GameState.player.posY - posY)) {
                                                            Actor.fleeX = -1;
                                                            Actor.fleeY = -1;
                                                            shotCount = 0;
                                                            stateTimer = 0;
                                                            setState((byte) 48, GameState.player);
                                                            break;
                                                        }
                                                        GameState.steerTo(GameState.player.posX - this.posX, GameState.player.posY - posY, this);
                                                        shotCount++;
                                                    }
                                                    break;
                                                default:
                                                    // Other states keep updateAi running while the
                                                    // target lives and its stateBytes[0] is not 6.
                                                    // Otherwise the actor goes idle, and the check after
                                                    // the switch is skipped.
                                                    if (target2.stateBytes[0] != 6 && target2.stats[0] > 0) {
                                                        updateAi();
                                                        break;
                                                    }
                                                    setState((byte) 0, null);
                                                    break stateSwitch;
                                            }
                                            // After any handled state, a dead target or one with
                                            // stateBytes[0] == 6 sends the actor to idle.
                                            if (target2 != null && (target2.stats[0] <= 0 || target2.stateBytes[0] == 6)) {
                                                setState((byte) 0, null);
                                            }
                                        }
                                        // thinkTimer restarts only after a complete think. Every
                                        // return inside the switch leaves it running, so the next
                                        // frame thinks again.
                                        thinkTimer = 0;
                                    }
                                }
                            }
                        }
                    } else {
                        // A positive cooldown4 replaces all other behaviour with startRecoil2.
                        startRecoil2();
                    }
                }
            }
        } catch (Exception e) {}
    }
}
