package com.solsatra.android.GAND.GloftGC20.MCGgangstar2;

final class Actor {
    static int actionResult;
    public static int delayTimer;
    public static Actor[] allActors;
    static Actor firstActor;
    static Actor player;
    static int stageTimer;
    public static short[][] pathData;
    public static short[] pathIndex;
    public static byte[] pathFlags;
    public static byte[] pathSteps;
    static int missionId;
    static int missionType;
    public static int activeMask;
    public static int stageTicks;
    static int pendingAction;
    static boolean isBoarding;
    public static int actionState;
    static Actor activeUnit = null;
    public static int[] actionParams = new int[3];
    public static int aimTicks = 0;
    public static int accelY = GameLoop.toFixed(22);
    public static boolean autoAim = false;
    static int[] ammo = new int[3];
    public static boolean targetLocked = false;
    static Actor controlledActor = null;
    public static int mode = 0;
    public static int waitTicks = 0;
    public static int aimDirection = -1;
    public static int lastDirection = -1;
    static int detectRange = GameLoop.toFixed(380);
    public static byte[] eatCounts = new byte[6];
    public static byte[] stateBuffer = new byte[6];
    public Actor target;
    private Actor vehicle;
    public AnimationPlayer animator;
    Actor nextActor;
    Actor linkedActor;
    public short typeId;
    int[] bounds;
    public int level;
    public int objectId;
    public int posX;
    public int posY;
    public int depth;
    public int spriteSet;
    int prevState;
    public int hoverCol;
    public int actionTimer;
    int routeOffset;
    private boolean blocked;
    private int altPosX;
    private int altPosY;
    private int routeAxis;
    private int routeStartX;
    private int routeSlope;
    int speed = 0;
    int velX = 0;
    int velY = 0;
    int flags = 0;
    final byte[] stateBytes = new byte[19];
    final short[] stats = new short[10];
    private int bitIndex = -1;
    private int idleTimer = 0;

    // The low byte of event selects the event; higher bytes carry its amount.
    private void applyEvent(int event, Actor source) {
        // Event 9 reads its amount with >>> and the others with >>, but the & 0xff mask makes both
        // give bits 8 to 15.
        switch (event & 0xff) {
            case 4:
                updateCounters();
                if (Board.inventory[getHealthFrac(stateBytes[3])] <= 0 && stateBytes[3] != 0
                        && (Board.missionId < 0 || Board.missionTarget == 0 || Board.missionType != 41 && Board.missionType != 1 && Board.missionType != 59 || stateBytes[3] != Board.missionTarget - 1)
                        && (Board.missionId < 0 || Board.missionType != 27 && Board.missionType != 58)) {
                    // Only slots 8 and 9 go on to onSpecialRemoved; every other slot stops after
                    // nextSlot.
                    nextSlot();
                    if (stateBytes[3] != 8 && stateBytes[3] != 9) {
                        break;
                    }
                    onSpecialRemoved();
                }
                break;
            case 6:
            case 13:
                {
                    // A case 6 hit is ignored entirely while mode is 5 and actionTimer is 15.
                    if ((event & 0xff) == 6 && mode == 5 && actionTimer == 15) {
                        break;
                    }
                    // A case 13 hit drops back to state 0 unless mode is 0, 2, 3 or 11.
                    if (mode != 0 && mode != 3 && mode != 2 && (event & 0xff) == 13 && mode != 11) {
                        changeState(0);
                    }
                    int damage = event >> 8 & 0xff;
                    // Case 6 amounts are scaled before armor is applied; case 13 amounts reach
                    // health as given.
                    if ((event & 0xff) == 6) {
                        damage = GameLoop.roundFixed(damage * 140);
                    }
                    // armor absorbs damage first
                    if ((event & 0xff) == 6 && Board.armor > 0) {
                        // Only the part beyond the armor reaches health: armor 10 and damage 25
                        // leaves 15 for stats[0].
                        if ((Board.armor -= damage) < 0) {
                            damage = -Board.armor;
                        } else {
                            damage = 0;
                        }
                    }
                    stats[0] -= damage;
                    if ((event & 0xff) == 13) {
                        setAnimFrame(this, 28, stateBytes[1], 1);
                        idleTimer = 0;
                    }
                    if (Board.questItem == stateBytes[8]) {
                        handleAction(12, source);
                    }
                    // Health is clamped at 0 before the death action runs, so stats[0] never stays
                    // negative.
                    if (stats[0] <= 0) {
                        stats[0] = 0;
                        setAnimFrame(this, 29, stateBytes[1], -1);
                        handleAction(7, source);
                        break;
                    }
                    if ((event & 0xff) == 13) {
                        setAnimFrame(this, 28, stateBytes[1], 1);
                    }
                    // Only mode 0 actors with a positive slot other than 8 or 9 turn on an enemy
                    // source and chase it.
                    if (mode == 0 && stateBytes[3] > 0 && stateBytes[3] != 9 && stateBytes[3] != 8 && Board.isEnemy(source) && getStateIcon(this) != 167) {
                        this.target = source;
                        moveTowardsActor(this.target);
                        changeState(5);
                    }
                    Board.spawnEffect(posX, posY, 2, 0, 0, -1);
                    break;
                }
            case 7:
                // The gameOver guard makes this death sequence run once, however many fatal hits
                // arrive.
                if (!Board.gameOver) {
                    Board.hoverCol = -1;
                    Board.hoverRow = -1;
                    Board.resetControls();
                    if (mode == 11) {
                        clearAttackTarget();
                    }
                    Board.gameOver = true;
                    Board.selectedItem = -1;
                    Board.setMessage(-1, -1);
                    Board.messageText = "";
                    Board.messageTimer = -1;
                    speed = 0;
                    flags = 1;
                    stats[0] = 0;
                    Board.comboCount = 0;
                    updateSpriteScale();
                    setAnimFrame(this, 29, stateBytes[1], -1);
                    // With no source, the camera focus is left as it was.
                    if (source != null) {
                        Board.focusActor = source;
                    }
                    Board.scrollSpeed = 0;
                    Board.setCameraTarget(GameLoop.roundFixed(posX), GameLoop.roundFixed(posY), 0, 0);
                    Board.cmdState = 1;
                    Board.showScreen(0, 12, true);
                }
                break;
            case 9:
                stats[0] -= event >>> 8 & 0xff;
                if (mode != 0 && mode != 6) {
                    changeState(0);
                    setAnimFrame(this, 29, stateBytes[1], -1);
                }
                if (stats[0] <= 0) {
                    stats[0] = 0;
                    // A fatal event 9 quarters the facing byte before the death frame is chosen.
                    stateBytes[1] /= 4;
                    setAnimFrame(this, 29, stateBytes[1], -1);
                    handleAction(7, source);
                }
                break;
            case 10:
                Board.resetControls();
                Board.hoverCol = -1;
                Board.hoverRow = -1;
                Board.playerCaught = true;
                Board.setMessage(-1, -1);
                Board.messageText = "";
                Board.messageTimer = -1;
                speed = 0;
                flags = 1;
                flags |= 0x400;
                Board.scrollSpeed = 0;
                Board.setCameraTarget(GameLoop.roundFixed(posX), GameLoop.roundFixed(posY), 0, 0);
                Board.cmdState = 1;
                Board.refreshHud = true;
                pendingAction = 0;
                setAnimFrame(this, 29, stateBytes[1], -1);
                Board.showScreen(0, 8, true);
                break;
            case 11:
                if (mode == 11) {
                    clearAttackTarget();
                }
                steerToward(source);
                stateBytes[1] /= 4;
                // 2569 is 10 << 8 | 9, so this applies event 9 with an amount of 10.
                applyEvent(2569, source);
                // The impact effect needs flag 0x400 still clear, so only the first such hit
                // spawns it, and only above a speed that falls as Board.attackSpeed rises.
                if ((flags & 0x400) == 0 && GameLoop.absValue(source.velX) + GameLoop.absValue(source.velY) > GameLoop.toFixed(2000 / Board.attackSpeed)) {
                    int signX = posX - source.posX < 0 ? -1 : 1;
                    int offsetX = GameLoop.toFixed(8) * signX;
                    int offsetY = (posY - source.posY < 0 ? -1 : 1) * GameLoop.toFixed(8);
                    byte facing = stateBytes[1];
                    Board.spawnEffect(posX + offsetX, posY + offsetY, 2, 0, 0, facing);
                }
                speed = 0;
                // Keeps only bit 0x100 of the old flags before setting 2 and 0x400.
                flags = flags & 0x100 | 2;
                flags |= 0x400;
                Board.targetActor = null;
                Board.targetLocked = false;
                setAnimFrame(this, 29, (byte) (stateBytes[1] & 3), -1);
                break;
            case 12:
                {
                    // Nothing is dropped when there is neither a held item (stateBytes[8]) nor a
                    // positive slot (stateBytes[3]).
                    if (stateBytes[8] < 0 && stateBytes[3] <= 0) {
                        break;
                    }
                    // spawn the dropped item where this actor stands
                    Board.spawnParams[11] = 0;
                    Board.spawnParams[0] = 7;
                    Board.spawnParams[2] = GameLoop.roundFixed(posX);
                    Board.spawnParams[3] = GameLoop.roundFixed(posY);
                    Board.spawnParams[10] = -1;
                    Board.spawnParams[4] = 0;
                    Board.spawnParams[5] = 0;
                    Actor drop = createActor(Board.spawnParams);
                    drop.flags = 0;
                    drop.stats[9] = 1;
                    // A positive slot wins over the held item as the dropped type.
                    drop.typeId = stateBytes[3] > 0 ? (short) stateBytes[3] : (short) stateBytes[8];
                    drop.posY += GameLoop.toFixed(20);
                    // The downward nudge is kept only when the cell under this actor has the same
                    // level as its depth.
                    if ((Board.getCellInfo(GameEngine.cellIndex(0, GameLoop.roundFixed(posX), GameLoop.roundFixed(posY))) & ~0xe0) != depth) {
                        drop.posY -= GameLoop.toFixed(20);
                    }
                    drop.velX = 0;
                    drop.velY = 0;
                    drop.speed = 0;
                    drop.stateBytes[1] = 0;
                    drop.selectFrame();
                    if (Board.questItem == stateBytes[8]) {
                        drop.flags |= 0x800;
                        Board.trackActor(drop);
                    }
                    // Clearing the held item means a later drop falls back to stateBytes[3] or
                    // stops.
                    stateBytes[8] = -1;
                    break;
                }
            case 15:
                // The first call arms flag 4 and restarts Board.waitTicks; later calls fire action
                // 10 once it reaches 1500 ticks.
                if ((flags & 4) != 4) {
                    flags |= 4;
                    Board.waitTicks = 0;
                } else if (Board.waitTicks >= 1500) {
                    handleAction(10, source);
                    flags &= ~0x2000;
                    break;
                }
                // 0x2000 stays set while the wait is running and is cleared when action 10 fires.
                flags |= 0x2000;
                break;
            default:
                break;
        }
    }

    // Places the rider beside the given vehicle, trying the other side when the first is blocked.
    private boolean tryExitVehicle(Actor ride, boolean flipped) {
        // Returns true only when the exit actually happened; on a blocked exit positions may
        // already have moved.
        boolean done = false;
        if (!Board.inputLocked) {
            // A rider with stateBytes[0] of 1 cannot leave a moving ride; actionResult 2 reports
            // that.
            if (stateBytes[0] == 1 && ride.speed > 0) {
                actionResult = 2;
                Board.showScreen(1, 21, true);
            } else {
                actionResult = 0;
                if (ride == Board.player && stateBytes[0] == 1) {
                    // With no focus actor the player simply stops boarding, and nothing is
                    // repositioned.
                    if (Board.focusActor == null) {
                        isBoarding = false;
                        done = true;
                    } else {
                        Board.focusActor.altPosX = controlledActor.posX;
                        Board.focusActor.altPosY = controlledActor.posY;
                        Board.focusActor.bitIndex = controlledActor.bitIndex;
                        Board.focusActor.depth = controlledActor.depth;
                        Board.focusActor.routeAxis = controlledActor.routeAxis;
                        Sprite sprite = controlledActor.animator.sprite;
                        // The player path always measures frame 0 of the current animation, while
                        // riders use the current frame.
                        int[] rect = sprite.getFrameRect(sprite.getFrameId(controlledActor.animator.animIndex, 0));
                        if (rect != null) {
                            short frame = sprite.animStart[controlledActor.animator.animIndex];
                            byte offsetX = sprite.frameOffsetX[frame];
                            byte offsetY = sprite.frameOffsetY[frame];
                            rect[0] += offsetX;
                            rect[1] += offsetY;
                            rect[2] = offsetX + rect[2];
                            rect[3] += offsetY;
                            // A horizontally mirrored frame negates the x edges and swaps which
                            // side is tried first.
                            if ((sprite.frameFlags[frame] & 1) == 1) {
                                rect[0] = -rect[0];
                                rect[2] = -rect[2];
                                if (!flipped) {
                                    flipped = true;
                                } else {
                                    flipped = false;
                                }
                            }
                            if (!flipped) {
                                Board.focusActor.posX = controlledActor.posX + GameLoop.toFixed(rect[0]);
                                Board.focusActor.posY = controlledActor.posY + GameLoop.toFixed(rect[1]);
                            } else {
                                Board.focusActor.posX = controlledActor.posX + GameLoop.toFixed(rect[2]);
                                Board.focusActor.posY = controlledActor.posY + GameLoop.toFixed(rect[3]);
                            }
                            // Mode is 0 while the exit spot is tested and is set back to 6 whether
                            // or not the exit succeeds.
                            mode = 0;
                            markAttacker(Board.focusActor);
                            Board.focusActor.depth = Board.player.depth;
                            Actor hit = resolveCollision(Board.focusActor, Actor.firstActor, true, true);
                            // A spot is rejected if moveActor reports a block or something other
                            // than the player is hit there; then the opposite side is tried.
                            if (moveActor(Board.focusActor, true) || hit != null && hit != Board.player) {
                                if (flipped) {
                                    Board.focusActor.posX = controlledActor.posX + GameLoop.toFixed(rect[0]);
                                    Board.focusActor.posY = controlledActor.posY + GameLoop.toFixed(rect[1]);
                                } else {
                                    Board.focusActor.posX = controlledActor.posX + GameLoop.toFixed(rect[2]);
                                    Board.focusActor.posY = controlledActor.posY + GameLoop.toFixed(rect[3]);
                                }
                                markAttacker(Board.focusActor);
                                Actor hitOther = resolveCollision(Board.focusActor, Actor.firstActor, true, true);
                                if (moveActor(Board.focusActor, true) || hitOther != null && hitOther != Board.player) {
                                    // Both sides blocked: the player stays aboard and false is
                                    // returned.
                                    mode = 6;
                                    return done;
                                }
                            }
                            mode = 6;
                            Board.focusActor.changeState(0);
                            Board.player.depth = controlledActor.depth;
                            Board.player.animator.setPosition(GameLoop.roundFixed(Board.player.posX) - GameEngine.getCameraX(), GameLoop.roundFixed(Board.player.posY) - GameEngine.getCameraY());
                            // During a mission, passengers flagged 0x1000 in this vehicle leave
                            // with the player.
                            if (Board.missionId >= 0) {
                                for (Actor actor = Actor.firstActor; actor != null; actor = actor.nextActor) {
                                    if (actor.stateBytes[6] == 2 && actor.vehicle == controlledActor && (actor.flags & 0x1000) == 4096) {
                                        actor.tryExitVehicle(controlledActor, false);
                                        actor.setState((byte) 3, Board.player);
                                    }
                                }
                            }
                            // The vehicle is stopped and unlinked before controlledActor is
                            // cleared, since the steps above read it.
                            controlledActor.flags &= ~0x600000;
                            controlledActor.speed = controlledActor.velX = controlledActor.velY = 0;
                            controlledActor.updateSpriteScale();
                            controlledActor = null;
                            Board.focusActor = null;
                            target = null;
                            Board.refreshHud = true;
                            Board.cooldown = 500;
                            Board.selectedTarget = -1;
                            Board.resetCamera();
                            isBoarding = false;
                            done = true;
                        }
                    }
                } else {
                    Sprite sprite = ride.animator.sprite;
                    int[] rect = sprite.getFrameRect(sprite.getFrameId(ride.animator.animIndex, ride.animator.frameIndex));
                    if (rect != null) {
                        short frame = sprite.animStart[ride.animator.animIndex];
                        byte offsetX = sprite.frameOffsetX[frame];
                        byte offsetY = sprite.frameOffsetY[frame];
                        rect[0] += offsetX;
                        rect[1] += offsetY;
                        rect[2] = offsetX + rect[2];
                        rect[3] += offsetY;
                        if ((sprite.frameFlags[frame] & 1) == 1) {
                            rect[0] = -rect[0];
                            rect[2] = -rect[2];
                            flipped = !flipped;
                        }
                        if (!flipped) {
                            posX = ride.posX + GameLoop.toFixed(rect[0]);
                            this.posY = ride.posY + GameLoop.toFixed(rect[1]);
                        } else {
                            posX = ride.posX + GameLoop.toFixed(rect[2]);
                            this.posY = ride.posY + GameLoop.toFixed(rect[3]);
                        }
                        int cellInfo = Board.getCellInfo(GameEngine.cellIndex(0, GameLoop.roundFixed(posX), GameLoop.roundFixed(this.posY)));
                        // A cell with bit 0x40 counts as the ride's own level; otherwise its low
                        // bits give the level, and a level above the ride blocks that side.
                        if (((cellInfo & 0x40) != 0 ? ride.depth : cellInfo & ~0xe0) > ride.depth) {
                            if (flipped) {
                                posX = ride.posX + GameLoop.toFixed(rect[0]);
                                this.posY = ride.posY + GameLoop.toFixed(rect[1]);
                            } else {
                                posX = ride.posX + GameLoop.toFixed(rect[2]);
                                this.posY = ride.posY + GameLoop.toFixed(rect[3]);
                            }
                            int otherCellInfo = Board.getCellInfo(GameEngine.cellIndex(0, GameLoop.roundFixed(posX), GameLoop.roundFixed(this.posY)));
                            if (((otherCellInfo & 0x40) != 0 ? ride.depth : otherCellInfo & ~0xe0) > ride.depth) {
                                // Both sides too high: no exit, though posX and posY keep the last
                                // tried spot.
                                return done;
                            }
                        }
                        animator.setPosition(GameLoop.roundFixed(posX), GameLoop.roundFixed(this.posY));
                        depth = ride.depth;
                        target = null;
                        // Walking speed comes from stats[7] once out of the ride.
                        speed = stats[7];
                        isBoarding = false;
                        done = true;
                    }
                }
            }
        }
        return done;
    }

    // bounds[4] and bounds[5] hold the width and height of the box
    private void computeAnimBounds(int anim, int frame) {
        if (anim >= 0) {
            animator.sprite.getAnimBounds(bounds, anim, frame, GameLoop.roundFixed(posX), GameLoop.roundFixed(posY), 0);
            bounds[4] = bounds[2] - bounds[0];
            bounds[5] = bounds[3] - bounds[1];
            bounds[0] = GameLoop.toFixed(bounds[0]);
            bounds[1] = GameLoop.toFixed(bounds[1]);
            bounds[4] = GameLoop.toFixed(bounds[4]);
            bounds[5] = GameLoop.toFixed(bounds[5]);
            bounds[2] = GameLoop.toFixed(bounds[2]);
            bounds[3] = GameLoop.toFixed(bounds[3]);
        }
    }

    static void releaseAll() {
        // Targets are cleared and every actor released before the list head is dropped, because
        // the walk starts from firstActor.
        clearTargets();
        for (Actor actor = Actor.firstActor; actor != null; actor = actor.nextActor) {
            actor.release();
        }
        activeUnit = null;
        Board.mapData = null;
        Board.mapCells = null;
        if (allActors != null) {
            allActors = null;
        }
        Actor.firstActor = null;
        player = null;
    }

    public static void clearFlag(int flag) {
        // flag must be 0 to 31 to address a bit of the int mask.
        activeMask &= ~(1 << flag);
    }

    /**
     * Lower stages are ignored; a higher stage also resets the stage timer and score, and the same
     * stage only resets its counts and ticks.
     */
    public static void advanceStage(int stage) {
        if (stage >= Board.stage) {
            if (Board.stage < stage) {
                Board.stageTimer = 0;
            }
            if (stage > Board.stage) {
                Board.stageScore = 0;
            }
            byte[] counts = Actor.eatCounts;
            // stage indexes six-entry arrays, so it must be 0 to 5.
            stateBuffer[stage] = 0;
            counts[stage] = 0;
            Board.stage = stage;
            stageTicks = 0;
        }
    }

    /**
     * Same box layout as computeAnimBounds, but taken from a single frame of
     * Board.sprites[spriteSet].
     */
    private void transformFrame(int frame) {
        Board.sprites[spriteSet].getFrameBounds(bounds, frame, GameLoop.roundFixed(posX), GameLoop.roundFixed(posY), 0);
        bounds[4] = bounds[2] - bounds[0];
        bounds[5] = bounds[3] - bounds[1];
        bounds[0] = GameLoop.toFixed(bounds[0]);
        bounds[1] = GameLoop.toFixed(bounds[1]);
        bounds[4] = GameLoop.toFixed(bounds[4]);
        bounds[5] = GameLoop.toFixed(bounds[5]);
        bounds[2] = GameLoop.toFixed(bounds[2]);
        bounds[3] = GameLoop.toFixed(bounds[3]);
    }

    public static void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        GameLoop.drawLineRect(x1, y1, x2, y2);
        GameLoop.drawLineRect(x3, y3, x2, y2);
        GameLoop.drawLineRect(x1, y1, x3, y3);
    }

    // Sets up a straight route between two boxes; speed changes when the route goes up or down.
    private void initRoute(int startX, int startY, int startWidth, int startHeight, int endX, int endY, int endWidth, int endHeight) {
        this.routeStartX = startX;
        routeOffset = 0;
        // A vertical route gets slope 0 instead of dividing by zero.
        if (endX - startX == 0) {
            routeSlope = 0;
        } else {
            // routeSlope is the fixed-point rise per pixel of x.
            routeSlope = GameLoop.toFixed(endY - startY) / (endX - startX);
        }
        // Levels are read at the centre of each box.
        int startCell = GameEngine.cellIndex(0, startWidth / 2 + startX, startHeight / 2 + startY);
        int endCell = GameEngine.cellIndex(0, endWidth / 2 + endX, endHeight / 2 + endY);
        // Going from a higher level to a lower one speeds up by a third (30 becomes 40); equal or
        // rising levels slow down by a third (30 becomes 20). Integer division leaves speeds below
        // 3 unchanged.
        if ((Board.getCellInfo(startCell) & ~0xe0) > (Board.getCellInfo(endCell) & ~0xe0)) {
            speed += speed / 3;
        } else {
            speed -= speed / 3;
        }
        // routeStartX is kept in pixels, so it is converted to fixed point before being compared
        // with posX.
        routeOffset = GameLoop.roundFixed((posX - GameLoop.toFixed(this.routeStartX)) * routeSlope);
    }
}
