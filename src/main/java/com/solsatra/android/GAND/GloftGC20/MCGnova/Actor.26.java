/*
 * Runs the per-tick behaviour of game objects held in a shared static pool of up to 200 actors,
 * each carrying position, a [left, top, right, bottom] box, a stats array and sprite animation
 * state. updateMovement drives a hostile projectile whose kind is chosen by stats[4] and damages
 * the static player or anchor through runCommand. updateInteractions drives a player attack whose
 * kind is chosen by stats[7]: it scans the pool for the first eligible target, resolves a hit and
 * spawns effect actors. The static scratch arrays are reused by many methods, so data left in them
 * is valid only until the next call that writes the same buffer. player must be set and byteTable
 * loaded before these methods run.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

final class Actor
        implements LayoutConstants, StateMachineTable {
    /**
     * Per-kind attribute table read by getTypeValue, 16 signed bytes per kind, indexed as (kind <<
     * 4) + attribute - 1.
     */
    private static byte[] byteTable;

    /**
     * Pool scans stop at the first null slot, so live actors are expected to be packed at the
     * front.
     */
    private static Actor[] pool = new Actor[200];
    static Actor player;
    private static int level;
    private static int tick;
    private static int frameLimit = 7;
    private static int animPhase = 13;
    private static int[] scratch = new int[4];
    /**
     * Shared by updateMovement, updateInteractions, handleCommand and crossesRect; any of them
     * overwrites what another left here.
     */
    private static int[] scratchRect2 = new int[4];
    private static int[] boundsBuffer = new int[4];

    private static int viewWidth = -86065491;
    private static int lastTickA;
    private static int angleCycle = -86065491;
    private static int attackPower = 0;

    public static boolean autoTarget = false;
    public static boolean paused2 = false;
    public static int screenWidth4 = 1280;
    private static int screenHeight4 = 768;
    private static int fixedOne = 2048;
    private static boolean ammoEmpty;
    private static Item activePath;
    private static int direction;
    /**
     * Secondary victim for hostile projectiles, tried only when the player was not hit and anchor
     * lacks flag 32.
     */
    private static Actor anchor;
    /**
     * Compared in updateMovement against box coordinates shifted left by 8, so these hold 8-bit
     * fixed-point values while posX2/posY2 are plain pixels.
     */
    private int posX;
    private int posY;
    SoundEngine sprite;
    int[] bounds;
    int flags2;
    int action;
    int index;
    int kind;
    int prevX;
    int prevY;
    /**
     * Compared against the same constant in updateInteractions to tell whether a tracking point
     * has been set.
     */
    int lastX = -86065491;
    int posX2;
    int posY2;
    /**
     * stats[4] selects the projectile type in updateMovement, stats[7] the attack type in
     * updateInteractions, and stats[5] is the amount passed with the damage commands.
     */
    int[] stats;
    int[] stats2 = null;
    Actor[] children = null;
    int nextState;
    public int stateTimer;
    int frameIndex;
    int flags3;
    int velX;
    int velY;
    int velY2;
    private int offsetX;
    private int offsetY;


    /**
     * Each early return ends this tick's processing; reaching a hit sets flag 4096 on this actor.
     */
    private void updateMovement() {
        int[] is;
        // In player state 524288 the third position is pinned to 0 or screenWidth4 on either axis,
        // chosen by paused2 and autoTarget; type 10 is exempt.
        if (player.flags2 == 524288 && stats[4] != 10) {
            if (!paused2) {
                if (autoTarget) setPosition3(0, screenWidth4);
                else setPosition3(screenWidth4, 0);
            } else setPosition3(0, 0);
        }
        // Type 8 with sprite kind 114 tracks the player every tick, re-reads its current frame box
        // into stats and recomputes bounds, and switches to animation 113 once isReady reports
        // true.
        if (stats[4] == 8 && sprite.kind == 114) {
            followTarget(player);
            setTarget(prevX, prevY);
            if (isReady()) setAnim(113);
            int j = sprite.kind;
            int frameIdx = sprite.frameIndex;
            readFrameBox(getFrameSet(), stats, j, frameIdx, -1, 0);
            computeBounds();
        }
        // ammoEmpty is static, so it stops the rest of the update for every projectile at once.
        if (ammoEmpty) return;
        // Type 12 leaves an effect actor (nextState 401) every tick and, once no longer alive,
        // sets flag 8192 and resets its animation instead of moving.
        if (stats[4] == 12) {
            createActor(-4, posX2, posY2, 37, 0, GameWorld.sprites[54]).nextState = 401;
            if (!isAlive()) {
                addFlag(8192);
                resetAnimation();
                return;
            }
        }
        // Type 2 in action 114 stays for ten ticks with a fixed 60 by 80 box around posX2/posY2,
        // then sets flag 4096. Example: posX2 = 100, posY2 = 50 gives the box 70..130 by 10..90,
        // and touching it sends the player command 1003 with 80.
        if (stats[4] == 2 && action == 114) {
            if (stateTimer < 10) {
                stateTimer++;
                is = scratchRect2;
                is[0] = posX2 - 30;
                is[2] = posX2 + 30;
                is[1] = posY2 - 40;
                is[3] = posY2 + 40;
                startMove();
                if (intersects(is, player.bounds))
                    player.runCommand(1003, 80, 0, 0, this);
            } else addFlag(4096);
            return;
        }
        {
            // Type 4 passes through obstacles and type 12 skips this block, including startMove.
            // On an obstacle, type 2 stops and enters the action 114 phase above, type 13 spawns
            // and stops, and other types just return this tick without flag 4096.
            boolean bool = hitsObstacle(false);
            if (stats[4] == 4) bool = false;
            if (stats[4] != 12) {
                if (bool) {
                    if (stats[4] == 2 && action != 114) {
                        halt();
                        startMove();
                        setAction(114);
                        stateTimer = 0;
                        return;
                    }
                    if (stats[4] == 13) spawn(13, true);
                    return;
                }
                if (!hasFlag(1024)) startMove();
            }
            boolean bool2;
            // shrink the player's box for the hit test
            player.bounds[3] -= 10;
            player.bounds[0] += 3;
            player.bounds[2] -= 3;
            if (intersects(bounds, player.bounds)) {
                // For type 9 the coarse overlap is not enough: modules 1 to count-1 of the current
                // frame are scaled into scratchRect2 and tested one by one, and module 0 is
                // skipped.
                if (stats[4] == 9) {
                    int j = sprite.layer.getFrameOffset(sprite.kind, sprite.frameIndex);
                    int k = sprite.layer.getModuleCount(j);
                    bool2 = false;
                    for (int m = 1; m < k; m++) {
                        bool2 = intersects(scaleRect(scratchRect2, sprite.kind, sprite.frameIndex, m), player.bounds);
                        if (bool2) break;
                    }
                } else bool2 = true;
                if (bool2) {
                    player.bounds[3] += 10;
                    player.bounds[0] -= 3;
                    player.bounds[2] += 3;
                }
            } else if (stats[4] == 6) {
                int m = (player.bounds[3] - player.bounds[1]) << 8;
                int f = getRandomDelta(player.posX - posX, player.posY - posY - m);
                int n = (player.bounds[0] + (player.bounds[2] - player.bounds[0]) / 2) << 8;
                velX = f == 0 ? 0 : (n - posX) * 1280 / f;
                velY2 = f == 0 ? 0 : ((player.bounds[3] << 8) - m - posY) * 1280 / f;
                bool2 = stateTimer >= 30;
            } else if (stats[4] != 9) {
                is = getRectOf(player);
                if (is != null) {
                    setTarget(is[0], is[1]);
                    bool2 = true;
                } else bool2 = false;
            } else bool2 = false;
            Actor target = player;
            boolean bool3 = false;
            if (!bool2) if (anchor != null)
                if (!anchor.hasFlag(32))
                    if ((is = getRectOf(anchor)) != null) {
                        setTarget(is[0], is[1]);
                        target = anchor;
                        bool3 = true;
                    }
            if (bool2 || bool3)
                switch (stats[4]) {
                    // Types 9 and 10 explode and expire only when they struck the player while the
                    // player is in state 851968; every other type always spawns the sprites[10]
                    // effect, halts and sets 4096.
                    default:
                        target.runCommand(1003, stats[5], 0, 0, this);
                        if (((target == player) && (player.flags2 == 851968) &&
                                (stats[4] == 9 || stats[4] == 10)) ||
                                ((stats[4] != 9) && (stats[4] != 10))) {
                            Actor e = createActor(-4, getCenterX(),
                                    getCenterY(), 0, 0,
                                    GameWorld.sprites[10]);
                            e.sendNotify(0, 0, 0);
                            e.nextState = 401;
                            halt();
                            addFlag(4096);
                        }
                        return;
                    case 2:
                        // Type 2 always knocks back the player, even when the hit was on the
                        // anchor: 1024 horizontal, signed by travel direction, and -2176 vertical.
                        player.runCommand(1006, stats[5], velX < 0
                                ? -1024 : 1024, -2176, this);
                        spawn(13, true);
                        halt();
                        addFlag(4096);
                        return;
                    case 12:
                        target.runCommand(1003, stats[5], 0, 0, this);
                        halt();
                        addFlag(8192);
                        addFlag(4096);
                        spawn(13, false);
                        return;
                    case 13:
                        target.runCommand(1003, stats[5], 0, 0, this);
                        spawn(13, false);
                        // Unlike the other cases this uses addFlags rather than addFlag, and the
                        // projectile keeps moving.
                        addFlags(256);
                        addFlag(4096);
                        return;
                    case 8:
                        // Type 8 sends command 1028 instead of 1003.
                        target.runCommand(1028, stats[5], 0, 0, this);
                        halt();
                        addFlag(4096);
                        return;
                    case 5:
                    case 6: {
                        // Damage is applied only on real box overlap; reaching this case from the
                        // steering branch only spawns the impact effect.
                        if (intersects(bounds, player.bounds))
                            player.runCommand(1003, stats[5], 0, 0, this);
                        Actor e = createActor(-4, posX2, posY2, 11, 0, GameWorld.sprites[49]);
                        e.nextState = 401;
                        is = getHitBox();
                        if (is == null) is = bounds;
                        // Addition binds tighter than the shift, so this is the midpoint; left 10
                        // and right 30 give 20.
                        int cx = is[0] + is[2] >> 1;
                        int cy = is[1] + is[3] >> 1;
                        e.setTarget(cx, cy);
                        GameWorld.playSound(22);
                        halt();
                        addFlag(4096);
                        return;
                    }
                }
        }
    }

    private static boolean canMoveTo(int i, int i2) {
        // A point is blocked only when entityHelper exists and its bounds contain the point.
        return (GameWorld.entityHelper == null) || !containsPoint(i, i2, GameWorld.entityHelper.bounds);
    }

    /**
     * Fans seven spark actors out from the centre with magnitude 2560 and angle steps of 170. The
     * seventh gets animation 13 and is halted, and each is set up as a type 6 attack with amount
     * 400 and nextState 200.
     */
    private void spawnSparks() {
        for (int i = 0; i < 7; i++) {
            Actor e = createActor(-8, getCenterX(), getCenterY(),
                    45, 0, GameWorld.sprites
                            [20]);
            e.stats[4] = -8;
            e.stats[5] = 400;
            e.stats[7] = 6;
            int j = GameWorld.panelX;
            int[] js = computeDirection(2560, i * 170);
            e.setPosition2(js[0], js[1]);
            if (i == 6) {
                e.setAnim(13);
                e.halt();
            }
            e.setDirectionTo(e.sprite.kind, -1);
            e.nextState = 200;
        }
    }

    /**
     * A hit on the first eligible actor ends the pool scan, so at most one target is struck per
     * tick.
     */
    private void updateInteractions() {
        if ((player.flags2 == 524288)) {
            if (!paused2) {
                if (autoTarget) setPosition3(0, screenWidth4);
                else setPosition3(screenWidth4, 0);
            } else setPosition3(0, 0);
        }
        // Type 7 while animating follows the player: the tracked point is shifted by the player's
        // movement since the previous position, except when stateTimer is 1.
        if (stats[7] == 7)
            if ((lastX != -86065491) && (!sprite.isFinished())) {
                int tx = prevX + (stateTimer != 1 ?
                        player.posX2 - player.prevX : 0);
                int mK = prevY + (stateTimer != 1 ?
                        player.posY2 - player.prevY : 0);
                setTarget(tx, mK);
            }
        nextState = player.nextState + 1;
        int[] is;
        boolean bool = false;
        int targetX = posX2;
        int targetY = posY2;
        // Starts as stats[5]; type 4 may halve it below.
        int j = stats[5];
        Actor target = null;
        for (int m = 0; m < pool.length; m++) {
            Actor e = pool[m];
            if (e == null) break;
            // Kind 43 and kinds 86, 41 and 84 always qualify. Kind 54 needs stats2[3] == 1, kind
            // 61 needs stats2[6] != 2, kind 7 with stats2[3] of 9 or 14 needs action 0, kind 24
            // needs player state 851968, projectiles need type 12, and kind 55 never qualifies.
            // Other kinds ask canInteract, and all must also be selectable.
            if ((e.kind == 43 ? true : e.kind == 54 ? e.stats2[3] == 1 : e.kind == 61 ? (e.stats2[6] != 2) : (e.kind == 7) && ((e.stats2[3] == 9) || (e.stats2[3] == 14)) ? (e.action == 0) : e.kind != 24 ? (e.kind == -2) && (e.stats[4] == 12) ? true : (e.kind == 55) ? false : e.kind == 86 || e.kind == 41 || e.kind ==
                    84 || e.canInteract() : player.flags2 == 851968) && e.isSelectable()) {
                // Dead targets, and those already flagged 1024, get flag 1024 so the check is
                // skipped from then on.
                if (!e.hasFlag(1024) && e.isAlive()) {
                    switch (stats[7]) {
                        // Type 1 is a swept test against kind 68 only: the path from posX2/posY2
                        // back by offsetX/offsetY (shifted right by 8) is checked against a
                        // segment of half-length stats[0] + 10 at angle stats[1], then a 32-wide
                        // segment turned by halfLimit.
                        case 1:
                            if (e.kind == 68) {
                                int[] h1c1 = computeDirection(-e.stats[0] - 10, e.stats[1]);
                                int h1c1x = e.posX2 + h1c1[0];
                                int h1c1y = e.posY2 + h1c1[1];
                                int[] h1c2 = computeDirection(e.stats[0] + 10, e.stats[1]);
                                int h1c2x = e.posX2 + h1c2[0];
                                int h1c2y = e.posY2 + h1c2[1];
                                bool = GameWorld.segmentsIntersect(h1c1x, h1c1y, h1c2x, h1c2y,
                                        posX2, posY2,
                                        posX2 - (offsetX >> 8),
                                        posY2 - (offsetY >> 8)) != 0;
                                if (!bool) {
                                    int[] h2c1 = computeDirection(-16, e.stats[1] + GameWorld.halfLimit);
                                    int h2c1x = e.posX2 + h2c1[0];
                                    int h2c1y = e.posY2 + h2c1[1];
                                    int[] h2c2 = computeDirection(16, e.stats[1] + GameWorld.halfLimit);
                                    int h2c2x = e.posX2 + h2c2[0];
                                    int h2c2y = e.posY2 + h2c2[1];
                                    bool = GameWorld.segmentsIntersect(h2c1x, h2c1y, h2c2x, h2c2y, posX2, posY2, posX2 - (offsetX >> 8), posY2 - (offsetY >> 8)) != 0;
                                }
                            }
                            break;
                        case 4:
                        case 7:
                            // Types 4 and 7 refine the box hit by module, as updateMovement does
                            // for type 9. Example: with 8 modules, a match on module 5, 6 or 7
                            // makes a type 4 amount of 40 become 20.
                            bool = intersects(bounds, e.bounds);
                            if (bool) {
                                int h = sprite.layer.getFrameOffset(sprite.kind, sprite.frameIndex);
                                int t = sprite.layer.getModuleCount(h);
                                bool = false;
                                for (int g = 1; g < t; g++) {
                                    bool = intersects(scaleRect(scratchRect2, sprite.kind, sprite.frameIndex, g), e.bounds);
                                    if (bool) {
                                        // hits on the last three modules deal half damage
                                        if (stats[7] == 4 && g >= t - 3) j >>= 1;
                                        break;
                                    }
                                }
                            }
                            break;
                        default:
                            // Kind 83 is tested with the scaled box of its last module. Kind 84
                            // takes its horizontal span from stats[0] and stats[1] relative to
                            // posX2, and on a hit aims 10 pixels inside the edge it was entered
                            // from.
                            if (e.kind == 68) continue;
                            if (e.kind == 83) {
                                int h = e.sprite.kind;
                                int i1 = e.sprite.frameIndex;
                                int h1 = e.getFrameSet().getFrameOffset(h, i1);
                                int t = e.getFrameSet().getModuleCount(h1);
                                e.scaleBounds(boundsBuffer, t - 1);
                                if (intersects(boundsBuffer, bounds))
                                    bool = true;
                            } else if (e.kind == 84) {
                                boundsBuffer[0] =
                                        e.stats[0] + e.posX2;
                                boundsBuffer[2] =
                                        e.stats[1] + e.posX2;
                                boundsBuffer[1] = e.bounds[1];
                                boundsBuffer[3] = e.bounds[3];
                                if (intersects(boundsBuffer, bounds)) {
                                    bool = true;
                                    targetX =
                                            velX > 0 ?
                                                    boundsBuffer[0] + 10 :
                                                    boundsBuffer[2] - 10;
                                }
                            } else if (intersects(bounds, e.bounds)) {
                                bool = true;
                            } else if (stateTimer != 0) {
                                is = getRectOf(e);
                                if (is != null) {
                                    targetX = is[0];
                                    targetY = is[1];
                                    bool = true;
                                    target = e;
                                }
                            }
                            break;
                    }
                    if (bool) {
                        // When buildBuffer reports 1 first, the getRandomDelta values from
                        // prevX/prevY to the buffer point and to the target's near edge are
                        // compared. The edge is on X when moving mostly horizontally, otherwise on
                        // Y. A larger edge value hands the buffer to processEvent and skips the
                        // target.
                        int[] bs = buildBuffer(true);
                        if (bs[0] == 1)
                            if ((e.kind != 7) || (e.hasFlag2(2))) {
                                int ctX = bs[1];
                                int ctY = bs[2];
                                int curD = getRandomDelta(
                                        ctX - prevX, ctY -
                                                prevY);
                                boolean bool3 = getCenterX() <=
                                        e.getCenterX();
                                boolean bool4 = getCenterY() <=
                                        e.getCenterY();
                                if (Math.abs(velX) > Math.abs(velY2)) {
                                    targetX = bool3 ?
                                            e.bounds[2] :
                                            e.bounds[0];
                                } else {
                                    if (bool4) targetY = e.bounds[1];
                                    else targetY = e.bounds[3];
                                }
                                if (getRandomDelta(
                                        targetX - prevX, targetY -
                                                prevY) > curD) {
                                    processEvent(bs);
                                    return;
                                }
                            }
                        // The contact X is first clamped into the target's horizontal span.
                        // Example: moving right with bounds[2] = 120, target centre 100 and span
                        // 80..140, state 524288 gives min(120, 100) = 100, which the clamp keeps.
                        int clX = player.flags2 == 524288 ?
                                (velX > 0 ? Math.min(bounds[2], e.getCenterX()) :
                                        Math.max(bounds[0], e.getCenterX())) : targetX;
                        targetX = clamp(clX, e.bounds[0], e.bounds[2]);
                        if (stats[7] == 0) setTarget(targetX, targetY);
                        target = e;
                        break;
                    }
                } else e.addFlag(1024);
            }
        }
        boolean bool5;
        // bool5 records whether hitting an obstacle should stop this attack when nothing was
        // struck.
        switch (stats[7]) {
            case 1:
                if (!bool)
                    createActor(-4, posX2, posY2, 63, 0,
                            GameWorld.sprites[26]).nextState =
                            401;
                bool5 = true;
                break;
            case 2:
                createActor(-4, posX2, posY2, 37, 0,
                        GameWorld.sprites[54]).nextState =
                        401;
                if (target != null)
                    if (target.kind == -2)
                        if (target.stats[4] == 12) {
                            target.addFlag(8192);
                            target.spawn(13, false);
                            target.resetAnimation();
                        }
                bool5 = true;
                break;
            case 6:
            case 3:
                // Types 3 and 6 run while animating; a hit after frame 5 is discarded.
                if (!sprite.isFinished()) {
                    startMove();
                    if (sprite.frameIndex > 5)
                        bool = false;
                } else resetAnimation();
                bool5 = false;
                break;
            case 4:
                // Outside player states 196608 and 720896, type 4 copies the player's motion and
                // facing.
                if (player.flags2 == 196608);
                else if (player.flags2 == 720896);
                else {
                    setPosition2(player.velX, player.velY2);
                    moveBy(player.index, player.velY);
                    if (isFacingRight() && player.isBusy2())
                        setAnchorX(posX2 +
                                -((posX2 - player.posX2) << 1));
                    else if (isBusy2() && player.isFacingRight())
                        setAnchorX(posX2 +
                                -((posX2 - player.posX2) << 1));
                    setActive(player.isFacingRight());
                }
                if (!sprite.isFinished()) startMove();
                else resetAnimation();
                bool5 = false;
                break;
            case 7:
                bool5 = false;
                // Example: sprite kind 55 sets a timer of 35.
                if (lastX != -86065491) if (sprite.isFinished()) setTimer(32 + sprite.kind - 52);
                break;
            default:
                bool5 = true;
                break;
        }
        if (bool) {
            boolean bool6 =
                    (stats[7] == 6) || (stats[7] == 5) || (stats[7] == 3);
            boolean bool7 = (stats[7] == 4) || (stats[7] == 7) || bool6;
            // Types 3, 5 and 6 never damage a target that has attribute 11 and a positive cell
            // type. Types 4 and 7 damage it only when the frame stored in its attribute 11 slot
            // differs from this frameIndex, so each frame lands once.
            if ((!bool7) || (!target.hasAttribute(11)) ||
                    (target.currentCellType() <= 0) ||
                    (!bool6) && target.stats[getTypeValue(target.kind,
                            11) + 1] != frameIndex) {
                boolean hit = target.runCommand(1002, j, 0, 0, this);
                if (target.hasAttribute(11)) {
                    if (hit) {
                        if (target.currentCellType() == 0) target.applyFrameFlags(8);
                        // A successful hit records this frameIndex in that slot, which the check
                        // above reads on later ticks.
                        target.stats[getTypeValue(target.kind, 11) +
                                1] =
                                frameIndex;
                    }
                }
            }
            // Types 1, 3, 4, 6 and 7 survive a hit and keep going. The others fall through to halt
            // and flag 4096, after their own follow-up effect.
            switch (stats[7]) {
                case 6:
                case 3:
                case 1:
                case 4:
                    return;
                case 2:
                    resetState();
                    GameWorld.setRange(12, 6, false);
                    break;
                case 5:
                    spawnSparks();
                    break;
                case 7:
                    startMove();
                    return;
                default: {
                    Actor offAttackerTarget = offsetActor(target, posX2, posY2);
                    if (stats[7] != 1) offAttackerTarget.sprite.posX2 = 1;
                    break;
                }
            }
            halt();
            addFlag(4096);
            return;
        }
        // With no hit, movement continues unless this is a bool5 type that has struck an obstacle,
        // or flag 1024 is set.
        if ((!bool5) || (!hitsObstacle(true))) {
            if (!hasFlag(1024)) startMove();
        }
    }

    public static int getTypeValue(int i1, int i2) {
        // Negative kinds are stored after the positive ones: -2 maps to 93 and -8 to 99, and -15
        // or lower maps past 105 and reads as 0.
        if (i1 < 0) i1 = -i1 + 92 - 1;
        // Attributes are 1-based; kind 3 with attribute 13 reads entry 48 + 12 = 60. The cast
        // keeps the byte signed.
        return i1 < 106 ? (int) byteTable[(i1 << 4) + i2 - 1] : 0;
    }

    /**
     * p2 is negated, and negated back when direction is negative, before atan2Index; a purely
     * vertical vector is set to halfLimit or lowerBound directly. p5 picks a half of the angle
     * range and only switches when the angle is p4/2 past the boundary. The result is p3 plus or
     * minus the angle divided by p4, rounded half away from zero: p4 = 10 and a = 14 give 1, and a
     * = -14 gives -1.
     */
    private static int computeAngle(int p1, int p2, int p3, int p4, boolean p5) {
        int v12 = 0;
        p2 = -p2;
        if (direction < 0) p2 = -p2;
        int a = atan2Index(p1, p2);
        if (p1 == 0) a = p2 >= 0 ? GameWorld.halfLimit : GameWorld.lowerBound;
        if (p5) {
            if ((a >= GameWorld.halfLimit + (p4 >> 1)) & (a < GameWorld.lowerBound - (p4 >> 1))) p5 = false;
        } else if (!((a > GameWorld.halfLimit - (p4 >> 1)) & (a <= GameWorld.lowerBound + (p4 >> 1)))) p5 = true;
        if (p5) {
            if (a > GameWorld.halfLimit) a -= GameWorld.rangeSpan;
            v12 = p3 + ((a + (a > 0 ? p4 >> 1 : -p4 >> 1)) / p4);
        } else {
            a -= GameWorld.centerValue;
            v12 = p3 - (((a + (a > 0 ? p4 >> 1 : -p4 >> 1)) / p4));
        }
        return v12;
    }

    /**
     * Gap between the facing edges of the two boxes, or 0 for null. Example: boxes 0..10 and
     * 30..50 give 20; overlapping boxes give the overlap width.
     */
    private int distanceTo(Actor e1) {
        int i = 0;
        if (e1 != null) {
            boolean right1 = e1.getCenterX() > getCenterX();
            i = Math.abs(right1
                    ? e1.bounds[0] - bounds[2] : bounds[0] - e1.bounds[2]);
        }
        return i;
    }

    /**
     * Uses e1.stats[5] and e1.stats[6] as the spawn position and stores the new actor in
     * e1.children[0], so children must already be allocated.
     */
    private static Actor chooseTarget(Actor e1, int i2) {
        Actor e2 = createActor(i2, e1.stats[5], e1.stats[6], 13, 0, GameWorld.sprites[9]);
        e2.nextState = 50;
        e1.children[0] = e2;
        return e2;
    }

    private void handleCommand(int arg23, boolean arg24) {
        halt();
        if (arg24) {
            // Actions 2 and 110 fall back to 1 unless stats2[6] is 1.
            if ((stats2[6] != 1) && ((arg23 == 2) || (arg23 == 110)))
                arg23 = 1;
            if (!ammoEmpty) {
                {
                    if (arg23 == 3) setAction(105);
                    else {
                        if (arg23 == 2) {
                            // The ground one pixel ahead is checked first; if isOutsideRange
                            // reports it out, action 109 is used instead of the push.
                            if (!isOutsideRange(isFacingRight() ? posX2 + 1 : posX2 -
                                    1)) {
                                setAction(107);
                                int[] v0 = scaleBounds(scratchRect2, 0);
                                // Force of 2560 applied at the midpoint of module 0's box,
                                // directed by centerValue when facing right, otherwise 0.
                                applyForce(0, 2560, v0[0] + v0[2] >> 1, v0[1] +
                                        v0[3] >> 1, isFacingRight() ?
                                        GameWorld.centerValue : 0);
                            } else setAction(109);
                        } else {
                            if (arg23 == 1) {
                                // Action 106 follows only directly after 107 or 110; otherwise
                                // 109.
                                int oldAction = getLowWord();
                                if ((oldAction != 110) && (oldAction != 107))
                                    setAction(109);
                                else setAction(106);
                            } else {
                                if (arg23 == 0)
                                    if (!isOutsideRange(isFacingRight() ? posX2 - 1 : posX2 + 1)) {
                                        setAction(110);
                                        int[] v0 = scaleBounds(scratchRect2, 0);
                                        applyForce(0, 2560, v0[0] + v0[2] >> 1, v0[1] + v0[3] >> 1,
                                                isFacingRight() ? GameWorld.centerValue : 0);
                                    } else setAction(109);
                            }
                        }
                    }
                }
            } else setAction(111);
        } else if (arg23 < 0) hitTest(0, 1);
        else followTarget(player);
    }

    /**
     * Swaps corners in place so [0] <= [2] and [1] <= [3]; {10, 5, 2, 1} becomes {2, 1, 10, 5}.
     */
    static void normalizeRect(int[] arg6) {
        if (arg6[0] > arg6[2]) {
            int i = arg6[0];
            arg6[0] = arg6[2];
            arg6[2] = i;
        }
        if (arg6[1] > arg6[3]) {
            int i = arg6[1];
            arg6[1] = arg6[3];
            arg6[3] = i;
        }
    }

    /**
     * Tests segment (p1, p2)-(p3, p4) against the left, right, top and bottom edges of p5 in turn,
     * stopping at the first segmentsIntersect result of 1. The segment is copied into
     * scratchRect2, overwriting it.
     */
    private static boolean crossesRect(int p1, int p2, int p3, int p4, int[] p5) {
        Actor.scratchRect2[0] = p1;
        Actor.scratchRect2[1] = p2;
        Actor.scratchRect2[2] = p3;
        Actor.scratchRect2[3] = p4;
        boolean v0 = true;
        if (GameWorld.segmentsIntersect(Actor.scratchRect2[0], Actor.scratchRect2[1], Actor.scratchRect2[2],
                Actor.scratchRect2[3], p5[0], p5[1], p5[0], p5[3]) != 1)
            if (GameWorld.segmentsIntersect(Actor.scratchRect2[0], Actor.scratchRect2[1], Actor.scratchRect2[2],
                    Actor.scratchRect2[3], p5[2], p5[1], p5[2], p5[3]) != 1) if (GameWorld.segmentsIntersect(Actor.
                    scratchRect2[0], Actor.scratchRect2[1], Actor.scratchRect2[2], Actor.scratchRect2[3], p5[0], p5[1],
                    p5[2], p5[1]) != 1) if (GameWorld.segmentsIntersect(Actor.scratchRect2[0], Actor.scratchRect2[1],
                    Actor.scratchRect2[2], Actor.scratchRect2[3], p5[0], p5[3], p5[2], p5[3]) != 1) v0 = false;
        return v0;
    }

    private void drawTimerBar() {
        drawSprite();
        // In action 1002 a 20 by 40 gauge is drawn beside the player: to its right when the player
        // is left of the scroll offset plus halfWidth, otherwise to its left.
        if (action == 1002) {
            int x, y, width = 20, height;
            if (player.posX2 < SoundEngine.layerInfo[0][13] + halfWidth)
                x = player.bounds[2] + 20 - SoundEngine.layerInfo[0][13];
            else x = player.bounds[0] - 60 - SoundEngine.layerInfo[0][13];
            y = player.bounds[1] - SoundEngine.getLayerOffset();
            // The fill rises from the bottom; stats[1] = 36 fills all 40 pixels and 18 fills 20.
            height = stats[1] * 40 / 36;
            GameWorld.graphics.setColor(0xff0000);
            GameWorld.graphics.fillRect(x, y + 40 - height, width, height);
            GameWorld.graphics.setColor(0);
            GameWorld.graphics.drawRectOutline(x, y, width, 40);
        }
    }

    private int getCurrentValue() {
        // Attribute 13 of this kind gives the stats slot; getNextValue reads the slot after it.
        int j = getTypeValue(kind, 13) + 0;
        return stats[j];
    }

    private int getCurrentValueShifted() {
        int j = getTypeValue(kind, 13) + 0;
        // Drops 8 fractional bits: 1280 becomes 5.
        return stats[j] >> 8;
    }

    private boolean drawHighlight() {
        switch (action) {
            // Action 1 reveals the item bit by bit: computeEnd finds the point stateTimer * 10
            // (fixed point) along its path, and only the span between path start and that point,
            // 10 pixels tall, is drawn.
            case 1: {
                int z = Item.get(stats[0]).activePath.lastX;
                int A = Item.get(stats[0]).activePath.kind;
                int[] B = Actor.scratch;
                Item.setMask(65535);
                Item.get(stats[0]).computeEnd(z << 8, A << 8, stateTimer * 10 << 8, B);
                int m = z - GameWorld.idleFrames;
                int n = A - GameWorld.requestTotal;
                int j = (B[0] >> 8) -
                        GameWorld.idleFrames;
                int k = (B[1] >> 8) -
                        GameWorld.requestTotal;
                // The X ends are ordered, Y is capped at the path start and both are clamped at 0
                // before building the clip.
                if (j < m) {
                    int swap = m;
                    m = j;
                    j = swap;
                }
                if (k >= n) k = n;
                if (m < 0) m = 0;
                if (k < 0) k = 0;
                j += 10;
                GameWorld.graphics.setClipRegion(m, k, j, k + 10);
                Item.get(stats[0]).draw(GameWorld.graphics, GameWorld.
                        idleFrames, GameWorld.
                        requestTotal);
                // Restores the full-screen clip so later drawing is not limited.
                GameWorld.graphics.setClipRegion(0,
                        0,
                        screenWidth,
                        screenHeight);
                // Advancing here makes the revealed length grow by 10 on every draw.
                stateTimer++;
                break;
            }
            default:
                Item.get(stats[0]).draw(GameWorld.graphics, GameWorld.
                        idleFrames, GameWorld.
                        requestTotal);
                break;
        }
        return true;
    }

    private boolean canFly() {
        int i;
        // True only when canTurnAhead holds and the player is in state 65536, standing still on
        // both velX and velY2, and not in action 1.
        if ((!canTurnAhead()) || (player.flags2 != 65536) ||
                (player.velX != 0) ||
                (player.velY2 != 0) || (player.action == 1)) i = 0;
        else i = 1;
        return i != 0;
    }

    private int getNextValue() {
        int i = getTypeValue(kind, 13) + 1;
        return stats[i];
    }

    private void drawSprite2() {
        int[] v2 = Actor.scratch;
        // buildSpriteFrame fills scratch with the X and Y offsets, width and height; the width
        // doubles as the scanline length, and the view offsets idleFrames and requestTotal are
        // subtracted from the world position.
        int[] v7 = buildSpriteFrame(stats[0], v2);
        GameWorld.drawPixels(GameWorld.graphics, v7, 0, v2[2], posX2 -
                GameWorld.idleFrames + v2[0], posY2 -
                GameWorld.requestTotal + v2[1], v2[2], v2[3], true, true, 0);
    }

}
