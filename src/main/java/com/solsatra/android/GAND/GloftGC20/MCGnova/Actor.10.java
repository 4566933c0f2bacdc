/*
 * Actor is a pooled, dynamic game entity whose per-kind behaviour is driven by integer event
 * codes, with many static fields acting as gameplay state shared by every instance. raiseEvent
 * folds global event bits into eventFlags and, unless eventMask blocks them, immediately adjusts
 * the player's orientation, speed and animation. updateState (shooting enemy), updateAttack2
 * (projectile) and handleEvent3 (trigger zone) switch on the event code: -1 initialises, 0 runs
 * one tick, 2 sets up a newly entered action, and the 1000-range codes deliver hits or triggers.
 * Pool scans stop at the first null slot, so live actors must fill the pool from index 0. Drawing
 * helpers turn world positions into screen positions by subtracting SoundEngine.layerInfo[0][13]
 * and SoundEngine.getLayerOffset().
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

/**
 * Dynamic game entity: player characters, enemies, projectiles, collectibles,
 * etc. Live instances are kept in a shared pool; many static fields coordinate
 * global gameplay state.
 */
final class Actor implements LayoutConstants, Updatable {
    private static int angleScale;
    private static int angleRange;
    /**
     * Player actor read and changed by raiseEvent and by the enemy, projectile and trigger
     * handlers.
     */
    static Actor player;
    /** Per kind, how many rare pickups a drop may contain. */
    public static byte[] byteFrames;
    /** Value that came with the last event (damage, speed, ...). */
    private static int eventParam;
    private static int storedVelX;
    private static int storedVelY;
    /**
     * Fixed pool of 200 slots, scanned from index 0 up to the first null entry, so a gap hides
     * every actor stored after it.
     */
    private static Actor[] pool = new Actor[200];
    private static int defaultDepth = 7;
    private static int effectSprite = 13;
    private static int shadowOffset = 6;
    private static int defaultPalette = -1;
    private static int originX = 0;
    private static int originY = 0;
    /**
     * Scratch rectangle handed to scaleBounds by several handlers, so it is shared by all
     * instances and not reentrant.
     */
    private static int[] scratchRect2 = new int[4];
    /**
     * shootBurst fades a frame only when its width times height is below this array's length of
     * 4096; larger frames are drawn unfaded.
     */
    private static int[] buffer4096 = new int[4096];
    /**
     * Holds the same literal that fillRect compares its arguments against to mean "not given".
     */
    private static int unsetValue = -86065491;
    private static int lowThreshold = 768;
    private static int highThreshold = 2048;
    /**
     * Set by raiseEvent on event bit 4: 256 while the player is busy in an action outside the
     * listed idle ones, 128 otherwise.
     */
    private static int impactLevel;
    /**
     * When true, the shooting enemy moves to action 111 and waits there until this turns false
     * again.
     */
    private static boolean ammoEmpty;
    /**
     * Signed speed derived from the last bit-2 event; its sign also mirrors the angle of shots
     * fired by fireShot.
     */
    private static int direction;
    /**
     * Set by event bit 0x200; in updateAttack2 it quarters projectile displacement, but only when
     * slowed is not also set.
     */
    private static boolean dimmed;
    /**
     * Set by event bit 0x80; in updateAttack2 it halves projectile displacement and takes
     * precedence over dimmed.
     */
    private static boolean slowed;
    /**
     * 256 minus 32 per counted hit, floored at 64: hitCount 3 gives 160, hitCount 6 or more gives
     * 64.
     */
    private static int hitScale;
    private static int hitCount;
    /**
     * Accumulates every raised event bit, including bits that eventMask suppresses.
     */
    private static int eventFlags;
    /**
     * Bits set here stop raiseEvent's immediate player effects for those events, but not the bit-8
     * and bit-4 handling.
     */
    private static int eventMask;
    /**
     * When null, fireShot fires at angle 0 and turnToTarget leaves the requested angle unchanged.
     */
    private static Actor targetEnemy;
    /**
     * Multiplied by the shooting enemy's sequence offset from 220 to get the shot angle.
     */
    private static int aimScale;
    /**
     * Zone table passed to findZoneId during the shooting enemy's tick.
     */
    private static int[] zoneTable;
    private static int[][] layerTable;
    Actor target;
    /**
     * Animation state: the handlers read sequenceId, frameIndex, altIndex (palette, -1 for none),
     * blendMode and layer from it.
     */
    SoundEngine sprite;
    public int timer;
    int prevX;
    int prevY;
    int[] stats;
    /**
     * Rectangle whose indices 0 and 2 are the horizontal edges and 1 and 3 the vertical edges, as
     * the midpoint computations and anchor flips use them.
     */
    int[] bounds;
    int flags;
    /**
     * Mode word: large values such as 65536 select an enemy's behaviour branch, while projectiles
     * use 0 for player shots and 1 or 2 for enemy shots.
     */
    int flags2;
    /**
     * Primary FSM mode token.
     */
    int action;
    /**
     * How long the actor has been parked in the current state.
     */
    public int stateTimer;
    int frameIndex;
    int posX2;
    int posY2;
    /**
     * Counter copied down a chain: an explosion starts at 200, and each trail piece of a type-2
     * shot gets one less than its parent.
     */
    int nextState;
    /**
     * velX and velY2 form the velocity; 2816 and 2560 are the horizontal speeds used for leaps and
     * knockback.
     */
    int velX;
    int velY2;
    int posZ;
    int kind;
    /**
     * Optional attack data; null means "no extra table entry".
     */
    int[] stats2 = null;
    Actor[] touchList = null;

    /** Records a global event and applies its immediate effects to the player. */
    private static void raiseEvent(int event) {
        // Recorded before the mask test, so masked events still show up in eventFlags.
        eventFlags |= event;
        if ((eventMask & event) == 0) {
            Actor current = Actor.player;
            if ((event & 0x80) != 0) {
                slowed = true;
            }
            if ((event & 0x200) != 0) {
                dimmed = true;
            }
            // Bit 1 switches the player to animation 7 when sequence 10 is showing, or to
            // animation 3 only when the player is idle in action 0.
            if ((event & 1) != 0) {
                if (current.sprite.sequenceId == 10) {
                    current.setAnim(7);
                } else if (current.action == 0) {
                    current.setAnim(3);
                }
            }
            // Bit 2: a negative eventParam flips the player onto flag 2, anchored one pixel above
            // bounds[1]; a non-negative one flips back, anchored one pixel below bounds[3]. The
            // hasFlag check prevents re-anchoring when already in that orientation.
            if ((event & 2) != 0) {
                if (eventParam < 0) {
                    if (!current.hasFlag(2)) {
                        current.setAnchorY(current.bounds[1] - 1);
                        current.addFlag(2);
                        current.refreshAnimation();
                    }
                } else if (current.hasFlag(2)) {
                    current.setAnchorY(current.bounds[3] + 1);
                    current.removeFlag(2);
                    current.refreshAnimation();
                }
                int speed;
                // Magnitudes up to 32 count as whole units shifted by 8 (5 gives 1280); larger
                // values count as hundredths (150 gives 38400/100 = 384, and -40 gives -102
                // because of truncation toward zero).
                if (Math.abs(eventParam) <= 32) {
                    speed = eventParam << 8;
                } else {
                    speed = (eventParam << 8) / 100;
                }
                direction = speed;
                // Zero speed counts as forward.
                if (speed < 0) {
                    Game.setBackward();
                } else {
                    Game.setForward();
                }
                // In mode 131072 the new speed goes straight into the player's velocity; otherwise
                // a player in action 4 is dropped back to action 0.
                if (current.flags2 == 131072) {
                    current.applyVelocity(0, direction);
                } else if (current.action == 4) {
                    current.setAction(0);
                }
            }
        }
        // Uses else-if, so an event carrying both bit 8 and bit 4 only updates the hit scale.
        if ((event & 8) != 0) {
            if (Actor.player.action == 501 || Actor.player.action == 507) {
                hitCount++;
            }
            hitScale = Math.max(256 - (hitCount << 5), 64);
        } else if ((event & 4) != 0) {
            if (Actor.player.flags2 != 327680 && Actor.player.action != 1 && Actor.player.action != 0
                    && Actor.player.action != 10 && Actor.player.action != 11 && Actor.player.action != 12) {
                impactLevel = 256;
            } else {
                impactLevel = 128;
            }
        }
    }

    /** Turns the given angle toward the current target when it is close enough. */
    private void turnToTarget(int angle) {
        // The default aim point lies 200 pixels to the side chosen by isBusy2, at the actor's own
        // base height; it is replaced by the target's centre when targetEnemy is set.
        int x = getX();
        int baseY = getBaseY(this);
        int aimX = isBusy2() ? x + 200 : x - 200;
        // The player syncs its position before x and base Y are used as the aim origin.
        if (this == player) {
            syncPosition(true);
        }
        int aimY;
        if (targetEnemy != null) {
            aimX = getCenterX(targetEnemy);
            aimY = getCenterY(targetEnemy);
        } else {
            aimY = baseY;
        }
        if (targetEnemy != null) {
            int panel = Game.panelX;
            int aimed = getDirection(aimX - x, aimY - baseY, angle, 42);
            // Snaps only when the computed direction is within 4 of the requested angle: a request
            // of 10 becomes 13 if aimed is 13, but stays 10 if aimed is 20.
            if (Math.abs(aimed - angle) <= 4) {
                angle = aimed;
            }
        }
        storeMoveY(angle);
    }

    private static Actor createBasic(int type, int x, int y) {
        // Creates the actor with zero extra parameters and a null sprite argument.
        return createActor(type, x, y, 0, 0, null);
    }

    private void clearFlags(int mask) {
        flags &= ~mask;
    }

    /** Event handler of the shooting enemy; returns false to suppress the generic handling. */
    private boolean updateState(int event, int param, int nextAction) {
        int attackAction = 106;
        boolean shouldRunGeneric = true;
        switch (event) {
            case -1:
            case 4:
                {
                    // Initialisation sets action 1, speed from stats2[10] and palette from
                    // stats2[9], clears the shot counter stats[0], and locks the actor.
                    if (event != -1 && (event != 4 || param != 32)) {
                        break;
                    }
                    setAction(1);
                    setSpeed(stats2[10]);
                    sprite.altIndex = stats2[9];
                    stats[0] = 0;
                    setLocked(true);
                    break;
                }
            case 0:
                {
                    // A positive cell type under the actor applies frame flags for type minus one,
                    // except in action 112.
                    if (action != 112 && getCurrentCellType() > 0) {
                        applyFrameFlags(getCurrentCellType() - 1);
                    }
                    // Movement order matters: walk, halt if a turn is ahead, apply gravity, then
                    // commit the move only while selectable.
                    moveAlongGround();
                    if (canTurnAhead()) {
                        halt();
                    }
                    applyGravity(true);
                    if (isSelectable()) {
                        applyMove(false, true);
                    }
                    int zone = findZoneId(zoneTable);
                    // A player 120 or more pixels above or below counts as outside every zone.
                    if (Math.abs(player.posY2 - posY2) >= 120) {
                        zone = -1;
                    }
                    // When the player in action 16 overlaps an enemy on a plain cell and hitTest
                    // accepts, the enemy only faces the player and skips the rest of the tick.
                    if (player.action == 16 && intersects(bounds, player.scaleBounds(scratchRect2, 0))
                            && getCurrentCellType() <= 0 && hitTest(65536, 118)) {
                        followTarget(player);
                        break;
                    }
                    switch (flags2) {
                        case 0:
                            switch (action) {
                                case 1:
                                    // In mode 0 a live enemy without flag2 bit 2 reacts through
                                    // hitTest(65536, 106) once the player is in a zone and facing
                                    // it.
                                    if (zone >= 0 && isAlive() && player.isFacing(this) && !hasFlag2(2)) {
                                        hitTest(65536, 106);
                                    }
                                    break;
                                case 119:
                                    if (canTurnAhead()) {
                                        setAction(flags2 == 0 ? 1 : 106);
                                    }
                                    break;
                                case 120:
                                    if (canTurnAhead()) {
                                        setAction(flags2 == 0 ? 1 : attackAction);
                                    }
                                    break;
                                default:
                                    clearPendingCommand();
                                    break;
                            }
                            break;
                        case 65536:
                            switch (action) {
                                case 6:
                                    if (canTurnAhead()) {
                                        setAction(flags2 == 0 ? 1 : attackAction);
                                    }
                                    break;
                                case 106:
                                    followTarget(player);
                                    followTarget(Game.currentLevel);
                                    if (ammoEmpty) {
                                        setAction(111);
                                        break;
                                    }
                                    // stats[0] holds accumulated firing time; reaching the
                                    // stats2[13] budget sends the enemy into action 6, whose setup
                                    // resets the counter and makes it leap.
                                    if (stats[0] >= stats2[13]) {
                                        setAction(6);
                                    }
                                    // After 7 ticks in action 106 within zone 1, the enemy starts
                                    // shooting.
                                    if (zone == 1 && stateTimer >= 7) {
                                        setAction(109);
                                    }
                                    break;
                                case 109:
                                    followTarget(player);
                                    // Fires when the animation ends, or on tick 1 if flag2 bit 16
                                    // is set, giving an early shot.
                                    if (sprite.isFinished() || stateTimer == 1 && hasFlag2(16)) {
                                        int[] box = scaleBounds(scratchRect2, 0);
                                        int shotX = box[0] + box[2] >> 1;
                                        int top = box[1];
                                        int shotY = box[3] + top >> 1;
                                        // The sequence picked on entering action 109 encodes the
                                        // aim, so its offset from 220 times aimScale gives the
                                        // angle: sequence 222 with aimScale 10 gives -20. Facing
                                        // right mirrors it to selectedRow - angle, or to
                                        // -selectedRow - angle when negative.
                                        int aimAngle = (220 - sprite.sequenceId) * aimScale + 0;
                                        if (isFacingRight()) {
                                            if (aimAngle >= 0) {
                                                aimAngle = Game.selectedRow - aimAngle;
                                            } else {
                                                aimAngle = -Game.selectedRow - aimAngle;
                                            }
                                        }
                                        // Flag2 bit 32 overrides the aim with a purely horizontal
                                        // shot.
                                        int finalAngle = hasFlag2(32) ? isFacingRight() ? Game.selectedRow : 0 : aimAngle;
                                        // Shot type 3 fires kind 8 horizontally; otherwise kind 0
                                        // uses the computed angle. Both travel at speed 2560.
                                        Actor createdShot = stats2[6] == 3
                                                ? createShot(8, 2560, shotX, shotY, isFacingRight() ? Game.selectedRow : 0)
                                                : createShot(0, 2560, shotX, shotY, finalAngle);
                                        // Right-facing horizontal shots get flag 1 on the
                                        // projectile.
                                        if ((hasFlag2(32) || stats2[6] == 3) && isFacingRight()) {
                                            createdShot.addFlag(1);
                                        }
                                        // Only a shot fired at the end of the animation adds timer
                                        // to the firing budget, so the early flag-16 shot is free.
                                        if (sprite.isFinished()) {
                                            stats[0] += timer;
                                        }
                                    }
                                    clearPendingCommand();
                                    break;
                                case 111:
                                    if (!ammoEmpty) {
                                        setAction(106);
                                    }
                                    break;
                                case 113:
                                    if (stateTimer >= 3) {
                                        if (getHp() <= 0) {
                                            setAction(115);
                                        } else if (flags2 == 0) {
                                            hitTest(65536, 106);
                                        }
                                    }
                                    break;
                                case 118:
                                    // Action 118 lasts 5 ticks under gravity and then returns to
                                    // action 106.
                                    if (stateTimer == 5) {
                                        setAction(106);
                                    }
                                    applyGravity(true);
                                    break;
                                case 119:
                                    if (canTurnAhead()) {
                                        setAction(flags2 == 0 ? 1 : attackAction);
                                    }
                                    break;
                                case 120:
                                    if (canTurnAhead()) {
                                        setAction(flags2 == 0 ? 1 : attackAction);
                                    }
                                    break;
                                default:
                                    clearPendingCommand();
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
            case 1:
                // Returning false keeps the enemy in hit reaction 113 unless the requested next
                // action is death 115.
                if (action == 113 && nextAction != 115) {
                    shouldRunGeneric = false;
                }
                break;
            case 2:
                switch (action) {
                    case 6:
                        // Leap setup: horizontal speed 2816 toward the isBusy2 side, upward speed
                        // 6400, animation 215, and the firing budget cleared.
                        velX = isBusy2() ? 2816 : -2816;
                        velY2 = -6400;
                        setAnim(215);
                        stats[0] = 0;
                        break;
                    case 106:
                        setAnim(216);
                        if (getHighBits() == 65536) {
                            halt();
                        }
                        break;
                    case 109:
                        {
                            // Picks the shooting sequence from the offset to the player; the
                            // shooting tick later turns it back into an angle using 220 minus
                            // sequenceId.
                            int deltaX = player.getX() - getX();
                            int deltaY = player.getY() - getY();
                            int panel = Game.panelX;
                            changeAction(getDirection(deltaX, deltaY, 220, 85), 106);
                            break;
                        }
                    case 113:
                        // Restores the velocity kept in the static storedVelX and storedVelY
                        // fields, which all actors share.
                        velX = storedVelX;
                        velY2 = storedVelY;
                        break;
                    case 114:
                        // Death runs in steps: 114 plays animation 25 and sound 23 and then goes
                        // to 115; 115 plays animation 68, spawns effect 13 and optionally a
                        // marker, and then goes to 116.
                        changeAction(25, 115);
                        Game.playSound(23);
                        break;
                    case 115:
                        {
                            changeAction(68, 116);
                            spawn(13, true);
                            if (hasFlag2(8)) {
                                spawnMarker(0, 0);
                            }
                            break;
                        }
                    case 116:
                        resetAnimation();
                        break;
                    case 118:
                        // Above 200 hp the hit goes through setLastAction(200), otherwise through
                        // addCounter(-200). The enemy then dies or is knocked back at 2560 away
                        // from the player's side.
                        if (getHp() > 200) {
                            setLastAction(200);
                        } else {
                            addCounter(-200);
                        }
                        applyFrameFlags(8);
                        if (getHp() <= 0) {
                            setAction(114);
                            break;
                        }
                        setAnim(76);
                        if (player.posX2 < posX2) {
                            velX = 2560;
                            break;
                        }
                        velX = -2560;
                        break;
                    case 119:
                        // Actions 119 and 120 flip the enemy to the top or the bottom edge, set or
                        // clear flag 2 to match, and move with storeMoveY(43).
                        setAnchorY(bounds[1]);
                        addFlag(2);
                        storeMoveY(43);
                        break;
                    case 120:
                        setAnchorY(bounds[3]);
                        removeFlag(2);
                        storeMoveY(43);
                        break;
                    default:
                        break;
                }
                break;
            case 11:
                if (!isInView()) {
                    setLocked(true);
                    break;
                }
                // Once in view, the target is placed at the right edge of the view, 20 pixels
                // below its top, and the enemy runs at 2816.
                setTarget(SoundEngine.layerInfo[0][13] + LayoutConstants.screenWidth, SoundEngine.getLayerOffset() + 20);
                followTarget(player);
                velX = isBusy2() ? 2816 : -2816;
                break;
            case 1002:
            case 1005:
            case 1027:
                // eventParam carries the damage amount; survivors react through hitTest(65536,
                // 106) only when in mode 0.
                addCounter(-eventParam);
                if (getHp() <= 0) {
                    setAction(115);
                    break;
                }
                if (flags2 == 0) {
                    hitTest(65536, 106);
                }
                break;
            case 1017:
                {
                    addCounter(-eventParam);
                    hitTest(65536, 113);
                    break;
                }
            default:
                break;
        }
        return shouldRunGeneric;
    }

    /**
     * Moves a projectile along its depth axis and resolves hits against
     * pooled targets or the player.
     */
    private void updateAttack2(int event) {
        moveLoop: switch (event) {
            case 0:
                {
                    // Depth advances by speed times frame time, scaled so 66 is one step; the time
                    // is halved when slowed or quartered when dimmed, and then capped at 264.
                    // Times within 16 of 66 snap to exactly 66, so a frameDelta of 70 moves one
                    // step, while 400 is capped to four steps.
                    int depth = getCurrentValue();
                    int displacement = Game.frameDelta;
                    if (slowed) {
                        displacement >>= 1;
                    } else if (dimmed) {
                        displacement >>= 2;
                    }
                    if (displacement > 264) {
                        displacement = 264;
                    } else if (Math.abs(displacement - 66) <= 16) {
                        displacement = 66;
                    }
                    setCurrentValue(displacement * getNextValue() / 66 + depth);
                    switch (flags2) {
                        case 0:
                            {
                                Actor victim = null;
                                boolean hit = false;
                                // the scan stops at the first empty pool slot
                                for (int index = 0; index < pool.length && pool[index] != null; index++) {
                                    Actor candidate = pool[index];
                                    if (candidate.hasAttribute(13) && candidate.isSelectable() && candidate.isAlive()) {
                                        if (candidate.kind == -12) {
                                            // For kind -12, a hit needs a matching lane (action
                                            // equals the target's frameIndex) and the shot's
                                            // projected depth, value plus speed>>8, to be past the
                                            // target's. Moving forward (speed 0 or more) needs
                                            // greater-or-equal, and moving backward needs less.
                                            hit = action == candidate.frameIndex
                                                    && getCurrentValue() + (getNextValue() >> 8) >= candidate.getCurrentValue() + (candidate.getNextValue() >> 8)
                                                    == getNextValue() >= 0;
                                        } else if ((intersects(bounds, candidate.bounds) || containsPoint(prevX, prevY, candidate.bounds))
                                                && getCurrentValue() >= candidate.getCurrentValue() == getNextValue() >= 0) {
                                            hit = true;
                                        }
                                        if (hit) {
                                            victim = candidate;
                                            break;
                                        }
                                    }
                                }
                                if (hit) {
                                    // The victim receives command 1001 carrying the shot damage
                                    // stats[5]. The effect is then placed in screen space from the
                                    // camera plus the depth-based height.
                                    victim.runCommand(1001, stats[5], 0, 0, this);
                                    Actor effect = offsetActor(victim, getCenterX(victim), getCenterY(victim));
                                    if (victim.kind == -12) {
                                        int screenX = Game.cameraX + victim.computeScreenX();
                                        int cameraY = Game.cameraY2;
                                        effect.setTarget(screenX, victim.getHeightAt(victim.getY() - victim.posY2) + cameraY);
                                    } else {
                                        effect.setTarget(Game.cameraX + computeScreenX(), Game.cameraY2 + getHeightAt(getY() - posY2));
                                    }
                                    if (action != 0) {
                                        spawn(13, true).setTarget(Game.cameraX + computeScreenX(), Game.cameraY2 + getHeightAt(getY() - posY2));
                                    }
                                    // A hit stops the shot and marks it with 4096; breaking out of
                                    // moveLoop skips startMove.
                                    halt();
                                    addFlag(4096);
                                    break moveLoop;
                                }
                                break;
                            }
                        case 1:
                        case 2:
                            {
                                // In player mode 589824, enemy shots can first strike the kind-58
                                // actor within depth 23040 to 29440, which is 90 to 115 after >>8.
                                if (player.flags2 == 589824) {
                                    Actor boss = null;
                                    // the scan stops at the first empty pool slot
                                    for (int index = 0; index < pool.length && pool[index] != null; index++) {
                                        if (pool[index].kind == 58) {
                                            boss = pool[index];
                                            break;
                                        }
                                    }
                                    if ((getCurrentValue() <= 29440 && getCurrentValue() >= 23040) & intersects(bounds, boss.bounds)
                                            && boss.checkHit(1003, stats[5], 0)) {
                                        halt();
                                        addFlag(4096);
                                        if (flags2 == 2) {
                                            spawn(13, false).setTarget(Game.cameraX + computeScreenX(), Game.cameraY2 + getHeightAt(0));
                                        }
                                        break moveLoop;
                                    }
                                }
                                boolean hitPlayer;
                                // The player can only be hit within depth 20480 to 25600, which is
                                // 80 to 100 after >>8.
                                if (getCurrentValue() <= 25600 && getCurrentValue() >= 20480) {
                                    hitPlayer = true;
                                } else {
                                    hitPlayer = false;
                                }
                                if (hitPlayer) {
                                    hitPlayer = intersects(bounds, player.bounds);
                                }
                                if (hitPlayer) {
                                    player.runCommand(1003, stats[5], 0, 0, this);
                                    if (flags2 == 2) {
                                        spawn(13, false).setTarget(Game.cameraX + computeScreenX(), Game.cameraY2 + getHeightAt(0));
                                    }
                                    halt();
                                    addFlag(4096);
                                    // Type-2 shots are not stopped by the break here, so they
                                    // still reach the trail and range checks after hitting the
                                    // player.
                                    if (flags2 != 2) {
                                        break moveLoop;
                                    }
                                }
                                if (flags2 == 2 && !hitPlayer && stateTimer > 3) {
                                    // After 3 ticks, a type-2 shot that missed leaves a kind -4
                                    // trail piece whose nextState is one less than its own.
                                    createActor(-4, Game.cameraX + computeScreenX(), Game.cameraY2 + getHeightAt(0), 30, 0, Game.sprites[9]).nextState = nextState - 1;
                                }
                                if (flags2 == 2) {
                                    // Type-2 shots never call startMove: they are retired with
                                    // flags 8192 and 4096 once outside depth 12 to 400 or when
                                    // flagged 1024.
                                    if (!hasFlag(1024) && getCurrentValue() >> 8 <= 400 && getCurrentValue() >> 8 >= 12) {
                                        break moveLoop;
                                    }
                                    addFlag(8192);
                                    addFlag(4096);
                                    break moveLoop;
                                }
                                break;
                            }
                        default:
                            break;
                    }
                    // All other shots keep moving only while their depth, after >>8, stays within
                    // 12 to 500 and flag 1024 is absent.
                    if (!hasFlag(1024) && getCurrentValue() >> 8 <= 500 && getCurrentValue() >> 8 >= 12) {
                        startMove();
                    }
                    break;
                }
            case 1001:
                // Command 1001 retires the shot with the same flags as running out of range.
                addFlag(8192);
                addFlag(4096);
                break;
            default:
                break;
        }
    }

    /**
     * Trigger zone: starts a level when its condition is met.
     */
    private boolean handleEvent3(int event) {
        if (event == 1004) {
            // Flag2 bits configure the level start: bit 1 requests a refresh first, bits 2 and 4
            // pass through, and bit 8 is inverted. The level comes from key stats2[9].
            boolean withFlag2 = hasFlag2(2);
            if (hasFlag2(1)) {
                Game.requestRefresh();
            }
            boolean withFlag4 = hasFlag2(4);
            boolean withoutFlag8 = !hasFlag2(8);
            Game.startLevel(Game.indexOfKey(stats2[9]), withFlag2, withFlag4, withoutFlag8);
            // With flag2 bit 16 the zone enters action 2 and waits until the linked actor leaves;
            // otherwise its animation is reset.
            if (hasFlag2(16)) {
                setAction(2);
            } else {
                resetAnimation();
            }
        } else if (event == -1) {
            // Links only once: the actor of type stats2[8], or the current level when that entry
            // is 0 or less.
            if (touchList[0] == null) {
                if (stats2[8] > 0) {
                    touchList[0] = findByType(stats2[8], false);
                } else {
                    touchList[0] = Game.currentLevel;
                }
            }
            if (stats2[3] == 1) {
                addFlag(32768);
            }
        } else if (event == 0) {
            // With flag2 bit 64, the check is skipped when player.stats[38] equals the previous
            // step count.
            if (hasFlag2(64) && player.stats[38] == Game.stepCount - 1) {
                resetAnimation();
            } else {
                Actor linked = touchList[0];
                switch (action) {
                    case 0:
                        {
                            boolean triggered;
                            // stats2[3] picks the trigger: 0 is overlap with the linked actor, 1
                            // is a clear path tested every 5 ticks, 2 is overlap plus switch
                            // stats2[10], and 5 is overlap with Game.bounds. Any other value never
                            // triggers.
                            switch (stats2[3]) {
                                case 0:
                                    triggered = intersects(linked.bounds, bounds);
                                    break;
                                case 1:
                                    if (stateTimer >= 5) {
                                        triggered = isPathClear(linked);
                                        stateTimer = 0;
                                        break;
                                    }
                                    triggered = false;
                                    break;
                                case 2:
                                    triggered = intersects(linked.bounds, bounds) && checkSwitch(stats2[10], true);
                                    break;
                                case 5:
                                    triggered = intersects(Game.bounds, bounds);
                                    break;
                                default:
                                    triggered = false;
                                    break;
                            }
                            // Nothing fires while the player is in mode 458752. With flag2 bit 32
                            // and a player unable to turn ahead, the zone waits in action 1 and
                            // fires once the player can.
                            if (triggered & player.flags2 != 458752) {
                                if (!(hasFlag2(32) && !player.canTurnAhead())) {
                                    runCommand(1004, 0, 0, 0, this);
                                    break;
                                }
                                setAction(1);
                            }
                            break;
                        }
                    case 1:
                        if (player.canTurnAhead() && player.flags2 != 458752) {
                            runCommand(1004, 0, 0, 0, this);
                        }
                        break;
                    case 2:
                        if (!intersects(linked.bounds, bounds)) {
                            setAction(0);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // Always reports that generic handling should run.
        return true;
    }

    /**
     * Draws the current frame, using the sprite's palette when one is set.
     */
    private void updateHud(int frameOffset) {
        int screenX = posX2 - SoundEngine.layerInfo[0][13];
        int screenY = posY2 - SoundEngine.getLayerOffset();
        // The palette mode is switched only for this draw and then restored, so other users of the
        // sheet keep their mode.
        if (sprite.altIndex != -1) {
            int savedMode = getSpriteSheet().mode;
            getSpriteSheet().setMode(sprite.altIndex);
            getSpriteSheet().drawFrame(Game.graphics, sprite.sequenceId + frameOffset, sprite.frameIndex, screenX, screenY, sprite.blendMode);
            getSpriteSheet().setMode(savedMode);
        } else {
            getSpriteSheet().drawFrame(Game.graphics, sprite.sequenceId + frameOffset, sprite.frameIndex, screenX, screenY, sprite.blendMode);
        }
    }

    /**
     * Spawns a projectile for the shooting animation.
     */
    private void fireShot(int frame) {
        boolean shootRight = true;
        if (this == player) {
            syncPosition(true);
        }
        // Fires only when the current frame has at least one module.
        if (sprite.layer.getModuleCount(sprite.layer.getFrameIndex(sprite.sequenceId, sprite.frameIndex)) > 0) {
            int[] box = scaleBounds(scratchRect2, 0);
            int shotX = box[0] + box[2] >> 1;
            int top = box[1];
            int shotY = box[3] + top >> 1;
            int step = frame - sprite.sequenceId;
            int panel = Game.panelX;
            // Each sequence step from the base frame is 42 units of angle. Frame sequenceId+2
            // gives 84, or -84 while direction is negative; shooting left mirrors this to
            // selectedRow - angle before taking it modulo Game.moveState.
            int angle = step * 42;
            if (direction < 0) {
                angle = -angle;
            }
            if (shotX < getX()) {
                shootRight = false;
            }
            if (targetEnemy == null) {
                angle = 0;
            }
            int finalAngle = (!shootRight ? Game.selectedRow - angle : angle) % Game.moveState;
            Actor shot = spawnAt(shotX, shotY, finalAngle, 0);
            int panelAgain = Game.panelX;
            shot.setMotion(6, finalAngle, 42);
            Game.playSound(13);
            shot.canMoveTo(false);
        }
    }

    /**
     * Draws the fading steps of a defeat and afterwards hands out its reward.
     */
    private void shootBurst(int frameOffset) {
        // The stats slot chosen by getDistance counts the remaining fade steps. Counts 4, 3, 2, 1
        // draw fade steps 0 to 3, each call decrementing, and 0 hands out the reward.
        int slot = getDistance(kind, 14) + 0;
        int remaining = stats[slot];
        int elapsed = 4 - remaining;
        if (remaining > 0 && elapsed < 4) {
            int frame = getSpriteSheet().getFrameIndex(sprite.sequenceId + frameOffset, sprite.frameIndex);
            int width = getSpriteSheet().getFrameWidth(frame);
            if (getSpriteSheet().getFrameHeight(frame) * width < buffer4096.length) {
                if (sprite.altIndex != -1) {
                    int savedMode = getSpriteSheet().mode;
                    getSpriteSheet().setMode(sprite.altIndex);
                    drawFaded(sprite.sequenceId + frameOffset, sprite.frameIndex, elapsed);
                    getSpriteSheet().setMode(savedMode);
                } else {
                    drawFaded(sprite.sequenceId + frameOffset, sprite.frameIndex, elapsed);
                }
            } else {
                updateHud(frameOffset);
            }
            remaining--;
            setStateValue(remaining);
        } else {
            int reward = getHp2();
            // Rewards other than 0 and 100 call Game.hasActive. Positive rewards set mark 11 and
            // store the amount in cameraData[11][1].
            if (reward != 100 && reward != 0) {
                Game.hasActive();
            }
            if (reward > 0) {
                Game.markFlag(11);
                Game.cameraData[11][1] = reward;
            }
            updateHud(frameOffset);
            Game.clearTileFlag(11);
        }
    }

    /**
     * Drops a number of coins around the actor, some of them rare.
     */
    private void setBounceTime(int count) {
        if (hasFlag(8388608)) {
            // Flag 8388608 quarters the count, so 10 becomes 2.
            count >>= 2;
        }
        // Incremented once per drop, not once per coin.
        Game.coinCount++;
        boolean canDropRare = !(kind == 11 && (stats2[6] == 2 || stats2[6] == 8));
        int rareDropped = 0;
        for (int index = 0; index < count; index++) {
            // Each try spawns a coin when randomRange(0, 100) is below 70; kind 70 always spawns.
            boolean spawnCoin = Game.randomRange(0, 100) < 70;
            if (kind == 70) {
                spawnCoin = true;
            }
            if (spawnCoin) {
                Actor coin = createActor(32, posX2, posY2, 0, 0, Game.sprites[25]);
                coin.stats[0] = 125;
                coin.stats[1] = 76800;
                coin.stats[2] = 100;
                coin.stats[3] = Game.randomRange(-10, 10);
                coin.stats[4] = Game.randomRange(-10, 10);
                coin.posX2 = getX();
                coin.posY2 = getY();
                coin.addFlags2(2);
                int anim = Game.randomRange(0, 3);
                if (kind == 70) {
                    anim = 6;
                }
                coin.setAnim(anim);
                int roll = Game.randomRange(0, 100);
                // The rare chance is a quarter of the player's missing share of getParam3. With
                // getParam3 100 and hp 20 that is 80>>2 = 20, so rolls below 20 qualify, up to
                // byteFrames[kind] rare coins per drop.
                if (kind >= 0 && kind != 70 && roll < (player.getParam3() - player.getHp()) * 100 / player.getParam3() >> 2
                        && rareDropped < byteFrames[kind] && canDropRare) {
                    coin.sprite.altIndex = 0;
                    rareDropped++;
                } else if (kind == 70) {
                    if (hasFlag2(2)) {
                        coin.sprite.altIndex = 0;
                    } else if (hasFlag2(4)) {
                        coin.sprite.altIndex = 2;
                    } else {
                        coin.sprite.altIndex = 1;
                    }
                } else {
                    coin.sprite.altIndex = 1;
                }
                coin.addFlag(32768);
            }
        }
    }

    /**
     * Picks the attack action for the given command.
     */
    private void dispatchAction(int command) {
        followTarget(Game.currentLevel);
        if (ammoEmpty) {
            setAction(111);
        } else {
            // Commands other than -1, 1 and 3 leave the action unchanged.
            switch (command) {
                case -1:
                    {
                        setAction(106);
                        break;
                    }
                case 1:
                    {
                        setAction(109);
                        break;
                    }
                case 3:
                    {
                        setAction(105);
                        break;
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Limits the velocity to the given length.
     */
    private void stepToward(int maxSpeed) {
        // Velocities at or under the limit are left untouched; longer ones are rescaled by
        // getDirection2 and stored with setPosition2.
        if (getLength(velX, velY2) > maxSpeed) {
            int[] velocity = getDirection2(maxSpeed, 0, 0, velX, velY2);
            setPosition2(velocity[0], velocity[1]);
        }
    }

    /**
     * Horizontal midpoint of a rectangle.
     */
    private static int countPoints(int[] rect) {
        // The shift binds after the addition, so the sum is halved: edges 10 and 30 give 20.
        return rect[0] + rect[2] >> 1;
    }

    /**
     * Spawns an explosion actor moving with the given velocity.
     */
    private static void spawnExplosion(int param, int x, int y, int moveX, int moveY) {
        Game.playSound(21);
        // Plays sound 21 and creates a kind -8 actor on sprite 54 with preset stats, the given
        // velocity and nextState 200.
        Actor explosion = createActor(-8, x, y, param, 0, Game.sprites[54]);
        explosion.stats[4] = -8;
        explosion.stats[5] = 8000;
        explosion.stats[7] = 2;
        explosion.setPosition2(moveX, moveY);
        explosion.nextState = 200;
    }

    /**
     * Draws one frame of an animation at a world position; a frame of -1
     * follows the global step counter.
     */
    private static void spawnBurst(int spriteId, int animation, int x, int y, int drawFlags, int frame) {
        int frameCount = Game.sprites[spriteId].getFrameCount(animation);
        // The zero check avoids a modulo by zero. With stepCount 17 and 5 frames, a frame of -1
        // draws frame 2.
        if (frameCount != 0) {
            int frameNumber = frame == -1 ? Game.stepCount % frameCount : frame % frameCount;
            Game.sprites[spriteId].drawFrame(Game.graphics, animation, frameNumber, x - SoundEngine.layerInfo[0][13], y - SoundEngine.getLayerOffset(), drawFlags);
        }
    }

    /**
     * Orients the actor toward a target.
     */
    private void followTarget(Actor other) {
        if (!other.isFacing(this)) {
            // Acts only when the other actor is not facing this one, and then sets the enabled
            // state to the opposite of flag 1.
            setEnabled(!hasFlag(1));
        }
    }

    /**
     * Moves the camera toward the given actor.
     */
    private void focusCamera(Actor focus, int duration) {
        // The current level is handled by aimCamera. Any other focus needs Game.player to be set,
        // or nothing moves.
        if (focus == Game.currentLevel) {
            aimCamera(duration);
        } else if (Game.player != null) {
            if (focus == Game.currentLevel) {
                posX2 = focus.posX2 - (focus.hasFlag(1) ? LayoutConstants.screenWidth * 3 / 4 : LayoutConstants.screenWidth / 4);
            } else {
                posX2 = focus.posX2 - LayoutConstants.screenWidth * 3 / 4;
            }
            // The view origin is placed three quarters of a screen to the left of and above the
            // focus.
            posY2 = focus.posY2 - LayoutConstants.screenHeight * 3 / 4;
            int step;
            // Game.action remembers the last focus x. While the focus keeps moving, the easing
            // step grows by one per call up to 28 (Game.flags2 5 gives 6); a still focus uses 10.
            if (Game.action != focus.posX2) {
                if (Game.flags2 < 28) {
                    step = Game.flags2 + 1;
                    Game.flags2 = step;
                } else {
                    step = 28;
                }
            } else {
                step = 10;
            }
            int easing = focus.velX == 0 && focus == Game.currentLevel ? 0 : step;
            Game.action = focus.posX2;
            Game.setFrame(posX2, posY2, easing, duration, 0);
        }
    }

    /**
     * Applies the first entry of a (state, next, flags) table that matches the
     * current action.
     */
    private void fillRect(int[] frames, int stateFrame, int flags) {
        // Scans (action, next, flags) triples and applies only the first one whose action matches.
        for (int i5 = 0; i5 < frames.length / 3; ++i5) {
            if (this.action != frames[i5 * 3]) continue;
            // If either argument is absent: a present flags value uses changeAction, otherwise
            // only setAnim runs. If both are present, sendNotify is called.
            if (stateFrame == -86065491 || flags == -86065491) {
                if (flags != -86065491) {
                    this.changeAction(frames[i5 * 3 + 1], flags);
                } else {
                    this.setAnim(frames[i5 * 3 + 1]);
                }
            } else {
                this.sendNotify(frames[i5 * 3 + 1], stateFrame, flags);
            }
            // A clear bit 0 in the triple's flags halts the actor. For example, {5, 12, 0} in
            // action 5 with both arguments absent calls setAnim(12) and then halts.
            if ((frames[i5 * 3 + 2] & 1) == 0) {
                this.halt();
            }
            break;
        }
    }
}
