/*
 * Runs the per-update behaviour of game actors as state machines keyed on the action code, with
 * all actors sharing static input flags, a static pool and a static track reference. updateMount
 * steps states 400-407 (ground movement, a timed scripted move, aiming a mounted child through a
 * turn accumulator, and airborne phases), then pulls the child toward its aim point through
 * collision resolution. onEvent2 lets a flagged actor find the nearest live pool entry and fire a
 * projectile at it with random spread. updateTrack moves an actor along the shared activePath
 * chain in states 500-512, scaling speed by pulseScale, handling junctions, detaching into air
 * states and reattaching when a track is found.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

final class Actor implements LayoutConstants, Updatable {

    // ---- Statics ----
    private static int attackPower;
    private static int viewWidth;
    /**
     * The single player actor; updateMount's 405 state steers toward its stats[7]/stats[8], and
     * updateTrack spawns at its position and relocates it when the track gate fails.
     */
    static Actor player;
    private static int cameraX;
    private static int cameraY;
    /**
     * The held-input booleans below are static, so every actor reads the same key state on a given
     * update; the methods here only read them.
     */
    private static boolean blocked;
    private static int tick;
    private static boolean leftHeld;
    private static boolean rightHeld;
    private static boolean upHeld;
    private static boolean altLeftHeld;
    private static boolean altRightHeld;
    private static boolean blockedAlt;
    private static boolean actionHeld;
    private static boolean rotateLeftHeld;
    private static boolean rotateRightHeld;
    private static boolean autoFire;
    /**
     * Fixed 200-slot registry; onEvent2 stops scanning at the first null, so live actors must be
     * packed from index 0 with no gaps.
     */
    private static Actor[] pool = new Actor[200];
    /**
     * Shared out-buffer for Item.advance: [0] and [1] receive the new position and [2] an outcome
     * code (1 junction, 2 end-of-ride). Being static, its contents are only valid until the next
     * advance call by any actor.
     */
    private static int[] scratch = new int[4];
    /**
     * Static buffer handed to Item.offsetAt, which returns the offset pair read right after the
     * call.
     */
    private static int[] counterB = new int[4];
    private static int lastTickA = -86065491;
    private static int angleCycle = -86065491;
    public static boolean alerted = false;
    public static boolean triggered = false;
    /**
     * The one track segment being ridden; static, so shared by every actor running updateTrack. A
     * null here while riding sends the actor to relocate.
     */
    private static Item activePath;
    /**
     * Speed scale in 1/256 units applied to stats[30]; at exactly 256 the multiply is skipped and
     * the raw speed is used.
     */
    private static int pulseScale;
    /**
     * Cleared whenever pulseScale reaches its 256 ceiling.
     */
    private static int pan;
    /**
     * Bit 8 freezes the pulseScale ramp in updateTrack.
     */
    private static int flags4;

    // ---- Instance ----
    private int posX, posY;
    Sprite sprite;
    int prevX, prevY;
    /**
     * Slot array whose meaning depends on the state: in the code here [0] is an aim turn
     * accumulator, [2]/[3] an aim point, [5]-[10] a scripted move, [30]/[31] track speed and its
     * per-update change, and [32]/[33] the track position handed to Item calls.
     */
    int[] stats;
    int[] bounds;
    /**
     * Current state code; the switches below dispatch on it and change it through setAction.
     */
    int action;
    /**
     * Compared with tick thresholds (2, 16, 24) to time states and shots; onEvent2 resets it
     * itself after firing.
     */
    public int stateTimer;
    int posX2, posY2;
    int nextState;
    int accelY, velX, velY;
    int kind;
    /**
     * Stays null unless assigned; updateMount reads children[0] at once, so it must be set before
     * that method runs.
     */
    Actor[] children = null;

    // Drives states 400-407 and keeps the mounted child (children[0]) aimed and attached
    private void updateMount() {
        // Cases 404 and 405 dereference mount directly; only the attach step at the end tests it
        // for null.
        Actor mount = children[0];
        switch (action) {
            case 400:
                // Losing the ground from idle drops straight into the airborne state 406.
                if (!isGrounded()) {
                    setAction(406);
                    break;
                }
                // rightHeld is tested before leftHeld, so with both held the right branch wins.
                if (rightHeld) {
                    addFlags(1);
                    setAction(401);
                    break;
                }
                if (leftHeld) {
                    addFlag(1);
                    setAction(401);
                }
                break;
            case 401: {
                if (!isGrounded()) {
                    setAction(406);
                    break;
                }
                if (rightHeld) {
                    addFlags(1);
                    // Acceleration of 256 toward a cap of 2816, which is eleven steps of 256; at
                    // the cap velocity is pinned and acceleration zeroed.
                    if (velX < 2816) {
                        setAcceleration(256, 0);
                        break;
                    }
                    setVelocity(2816, 0);
                    setAcceleration(0, 0);
                    break;
                }
                if (leftHeld) {
                    addFlag(1);
                    if (velX > -2816) {
                        setAcceleration(-256, 0);
                        break;
                    }
                    setVelocity(2816, 0);
                    setAcceleration(0, 0);
                    break;
                }
                // With no direction held, a speed of more than 512 against the facing is pushed
                // back at 256 per step; once within that band acceleration stops and the state
                // returns to idle 400.
                if (isFacingRight() && velX < -512) {
                    setAcceleration(256, 0);
                    break;
                }
                if (isFacingLeft() && velX > 512) {
                    setAcceleration(-256, 0);
                    break;
                }
                setAcceleration(0, 0);
                setAction(400);
                break;
            }
            case 402: {
                int handled;
                // stats[10] == 1 marks an active scripted move from (stats[5], stats[6]) to
                // (stats[7], stats[8]). An axis counts as passed when current-minus-target has the
                // same sign as target-minus-start: start 0, target 100, posX2 120 gives 20 >= 0
                // and 100 >= 0, so passed. On pass, zero movement or stateTimer above 16, it snaps
                // to the target and enters the state stored in stats[9].
                if (stats[10] == 1) {
                    boolean movingX = stats[5] != stats[7];
                    boolean movingY = stats[6] != stats[8];
                    boolean stopped = !movingX && !movingY;
                    boolean passedX = movingX && (posX2 - stats[7] >= 0) == (stats[7] - stats[5] >= 0);
                    boolean passedY = movingY && (posY2 - stats[8] >= 0) == (stats[8] - stats[6] >= 0);
                    if (stopped || passedX || passedY || stateTimer > 16) {
                        setTarget(stats[7], stats[8]);
                        setAction(stats[9]);
                        stats[10] = 0;
                    }
                    handled = 1;
                    break;
                }
                handled = 0;
                break;
            }
            case 403:
                // Releasing both directions in 403 moves to 404, and the code below then runs in
                // the same update for either state.
                if (!rightHeld && !leftHeld) {
                    setAction(404);
                }
                // falls through
            case 404:
                // Status bit 4096 on the mount ends aiming and returns to idle.
                if (children[0].hasStatus(4096)) {
                    setAction(400);
                } else {
                    // Turn speed grows with how long the aim has been held
                    int step;
                    // Worked values: stats[0] = 10 gives (10 >> 1) + 1 = 6; stats[0] = -20 gives
                    // 20 + 10 + 1 = 31, stored as -31 because the accumulator is negative; 30
                    // gives 61.
                    if (Math.abs(stats[0]) <= 6) {
                        step = (Math.abs(stats[0]) >> 2) + 1;
                    } else if (Math.abs(stats[0]) <= 12) {
                        step = (Math.abs(stats[0]) >> 1) + 1;
                    } else if (Math.abs(stats[0]) <= 18) {
                        step = Math.abs(stats[0]) + 1;
                    } else if (Math.abs(stats[0]) <= 24) {
                        step = Math.abs(stats[0]) + (Math.abs(stats[0]) >> 1) + 1;
                    } else {
                        step = (Math.abs(stats[0]) << 1) + 1;
                    }
                    if (stats[0] < 0) {
                        mount.stats[6] = -step;
                    } else if (stats[0] == 0) {
                        mount.stats[6] = 0;
                    } else {
                        mount.stats[6] = step;
                    }
                    // Only with no rotate key and a zero accumulator can a direction press in 404
                    // leave for 405; in 403 nothing happens here.
                    if (!rotateLeftHeld && !rotateRightHeld && Math.abs(stats[0]) == 0) {
                        if (action == 404) {
                            stats[0] = 0;
                            if (rightHeld) {
                                addFlags(1);
                                setAction(405);
                            } else if (leftHeld) {
                                addFlag(1);
                                setAction(405);
                            }
                        }
                    } else {
                        // Holding both rotate keys leaves the accumulator unchanged and, if it is
                        // zero, stops the turn.
                        if (rotateLeftHeld && rotateRightHeld) {
                            if (stats[0] == 0) {
                                mount.stats[6] = 0;
                            }
                        } else if (rotateLeftHeld) {
                            // Starting a turn, or reversing one, moves the accumulator by 6;
                            // continuing in the same direction moves it by 1, so turn speed builds
                            // gradually.
                            stats[0] -= mount.stats[6] >= 0 ? 6 : 1;
                        } else if (rotateRightHeld) {
                            stats[0] += mount.stats[6] <= 0 ? 6 : 1;
                        } else if (Math.abs(stats[0]) > 3) {
                            if (stats[0] > 0) {
                                stats[0] -= 3;
                            } else {
                                stats[0] += 3;
                            }
                        } else {
                            stats[0] = 0;
                        }
                        // The angle in mount.stats[5] is kept between GameWorld.panelX and
                        // GameWorld.pathLength; the test uses the angle before this step is added,
                        // and a blocked step zeroes both accumulator and step.
                        if (mount.stats[5] < GameWorld.panelX && mount.stats[6] < 0
                            || mount.stats[5] > GameWorld.pathLength && mount.stats[6] > 0) {
                            stats[0] = 0;
                            mount.stats[6] = 0;
                        } else {
                            mount.stats[5] += mount.stats[6];
                        }
                        // The aim point sits 320 units from the mount's position at the angle in
                        // mount.stats[5].
                        int[] offset = polarOffset(320, mount.stats[5]);
                        mount.stats[2] = mount.posX2 + offset[0];
                        mount.stats[3] = mount.posY2 + offset[1];
                    }
                }
                break;
            case 405:
                if (mount.hasStatus(4096)) {
                    setAction(401);
                    break;
                }
                // While a direction opposite to the facing is held, the move toward the player is
                // skipped for this update.
                if (rightHeld && isFacingLeft() || leftHeld && isFacingRight()) {
                    break;
                }
                moveToward(player.stats[7], player.stats[8]);
                break;
            case 406:
                if (isGrounded()) {
                    // A landing faster than 1280 after more than two ticks enters 407, but is sent
                    // straight back to 400 when the next velocity velY + accelY would not be
                    // negative.
                    if (velY > 1280 && stateTimer > 2) {
                        setAction(407);
                        if (velY + accelY >= 0) {
                            setAction(400);
                        }
                        break;
                    }
                    setAction(400);
                    break;
                }
                if (rightHeld) {
                    addFlags(1);
                    // Both left and right pass a positive speed of at least 1024 while keeping
                    // velY.
                    setVelocity(Math.max(Math.abs(velX), 1024), velY);
                    break;
                }
                if (leftHeld) {
                    addFlag(1);
                    setVelocity(Math.max(Math.abs(velX), 1024), velY);
                }
                break;
            case 407:
                // 407 lasts only while velY is negative, returning to 406 at the top of the arc.
                if (velY >= 0) {
                    setAction(406);
                    break;
                }
                if (rightHeld) {
                    addFlags(1);
                    setVelocity(Math.max(Math.abs(velX), 1024), velY);
                    break;
                }
                if (leftHeld) {
                    addFlag(1);
                    setVelocity(Math.max(Math.abs(velX), 1024), velY);
                }
                break;
            default:
                break;
        }
        // After the state step a free mount is re-attached: its target becomes this actor's centre
        // and its desired position starts as the aim point.
        if (mount != null && !mount.hasStatus(4096)) {
            mount.setTarget(getCenterX(), getCenterY());
            mount.stats[0] = mount.stats[2];
            mount.stats[1] = mount.stats[3];
            if (mount.hasFlag2(8)) {
                // Flag2 bit 8 makes the mount travel gradually: the step length is stateTimer *
                // 50, so at stateTimer 4 it covers 200 units toward the aim point.
                int[] step = stepToward(mount.stateTimer * 50, mount.posX2, mount.posY2, mount.stats[2], mount.stats[3]);
                // Snap to the aim point once the remaining distance is small enough
                if (distance(step[0], step[1]) - distance(mount.posX2 - mount.stats[2], mount.posY2 - mount.stats[3]) >= -55) {
                    step[0] = mount.stats[2] - mount.posX2;
                    step[1] = mount.stats[3] - mount.posY2;
                    mount.clearFlag2(8);
                }
                mount.stats[0] = step[0] + mount.posX2;
                mount.stats[1] = step[1] + mount.posY2;
            }
            // Collision resolution may replace the desired position; a null result keeps the
            // unobstructed one.
            int[] resolved = mount.resolveCollision(mount.posX2, mount.posY2, mount.stats[0], mount.stats[1]);
            if (resolved != null) {
                mount.stats[0] = resolved[0];
                mount.stats[1] = resolved[1];
            }
        }
    }

    /**
     * Acts only when flag2 bit 1 is set and only on event 0; it always returns true, whatever
     * happened.
     */
    private boolean onEvent2(int event) {
        if (hasFlag2(1)) {
            switch (event) {
                case 0:
                    // Within 40 of the view's left edge the actor is pushed forward at 3520;
                    // within 120 of the right edge its movement is cleared instead.
                    if (bounds[0] - GameWorld.xOffset <= 40) {
                        velX = 3520;
                    } else if (GameWorld.xOffset + LayoutConstants.screenWidth - bounds[2] <= 120) {
                        clearMoveState();
                    }
                    if (isDead(this)) {
                        GameWorld.processBoss = true;
                    }

                    switch (action) {
                        case 0:
                            // In action 0 a shot is attempted each time stateTimer reaches 24.
                            if (this.stateTimer >= 24) {
                                Actor minDist = null;
                                int minDistSq = Integer.MAX_VALUE;
                                // Candidates must pass keepAlive, initPalette and checkAlive;
                                // distance is taken from posX2/posY2 to the candidate's centre,
                                // and the strict comparison keeps the earliest pool entry on ties.
                                for (int i = 0; i < Actor.pool.length; i++) {
                                    Actor a = Actor.pool[i];
                                    if (a == null) break;
                                    if (a.keepAlive()) {
                                        if (a.initPalette() && a.checkAlive()) {
                                            int ax = Actor.getCenterX(a);
                                            int ay = Actor.getCenterY(a);
                                            int distSq = distance(ax - posX2, ay - posY2);
                                            if (distSq < minDistSq) {
                                                minDistSq = distSq;
                                                minDist = a;
                                            }
                                        }
                                    }
                                }

                                if (minDist != null) {
                                    int centerX = getCenterX();
                                    int centerY = getCenterY();
                                    // The result is used as an aim angle from this actor's centre
                                    // to the target's centre.
                                    int dir = computeDistance(centerX, centerY,
                                        getCenterX(minDist), getCenterY(minDist));
                                    int floor = GameWorld.minAngle;
                                    int floor2 = GameWorld.minAngle;
                                    // The aim gets random spread from randomRange(-45, 45).
                                    dir = dir + GameWorld.randomRange(-45, 45);
                                    int floor3 = GameWorld.minAngle;
                                    // The angle is reduced by pathLength once if above it, and
                                    // again if within 42 of it, so angles close to a full turn
                                    // become small negatives.
                                    if (dir > GameWorld.pathLength) {
                                        dir -= GameWorld.pathLength;
                                    }
                                    if (dir > GameWorld.pathLength - 42) {
                                        dir -= GameWorld.pathLength;
                                    }
                                    // Round the angle to one of the 42-degree aim frames
                                    int frame = ((dir > 0 ? 21 : -21) + dir) / 42 + 11;
                                    // Example: dir 100 gives (21 + 100) / 42 = 2, so frame 13; dir
                                    // -30 gives (-21 - 30) / 42 = -1 by truncation, so frame 10,
                                    // clamped up to 11. When randomRange(0, 3) returns 0 the frame
                                    // is nudged by randomRange(-1, 2) before clamping to 11..23.
                                    frame = clamp(GameWorld.randomRange(0, 3) == 0 ? frame + GameWorld.randomRange(-1, 2) : frame, 11, 23);
                                    int floor4 = GameWorld.minAngle;

                                    // The projectile velocity has length 4096 at the frame's own
                                    // angle, (frame - 11) * 42, so frame 13 fires at 84.
                                    int[] offset = polarOffset(4096, (frame - 11) * 42);
                                    createProjectile(frame, centerX, centerY, offset[0], offset[1]);
                                    this.stateTimer = 0;
                                } else {
                                    // With no target the timer restarts at 18 rather than 0, so
                                    // the next attempt needs less of the 24-tick wait.
                                    this.stateTimer = 18;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * Runs only while stats[34] is below 3 and the gauge is at least 80; otherwise the static
     * player, not this actor, is relocated.
     */
    private void updateTrack() {
        boolean reverseSwitched = false;
        // forwardSwitched is cleared only when the 501 outcome code matches neither switch case,
        // and that is what enables the input checks there.
        boolean forwardSwitched = true;
        if (this.stats[34] < 3 && getGauge() >= 80) {
            // Outside states 501 and 507 the scale climbs by 32 toward 170, and any value at or
            // above 170 is pulled to 170 (160 becomes 192, then 170). In 501 and 507 it climbs by
            // 20 per call up to 256, e.g. 250 becomes 270 and is clamped to 256.
            if ((Actor.flags4 & 8) == 0) {
                if (Actor.pulseScale < 256) {
                    if (this.action != 501 && this.action != 507) {
                        if (Actor.pulseScale < 170) {
                            Actor.pulseScale += 32;
                        } else {
                            Actor.pulseScale = 170;
                        }
                    } else {
                        Actor.pulseScale += 20;
                    }
                }
                if (Actor.pulseScale >= 256) {
                    Actor.pulseScale = 256;
                    Actor.pan = 0;
                }
            }

            // Speed changes by stats[31] each call; once it is falling and at or below 5120, the
            // speed limit and counter are reset.
            this.stats[30] += this.stats[31];
            if (this.stats[30] <= 5120 && this.stats[31] < 0) {
                resetSpeedLimit();
                resetCounter();
            }

            switch (this.action) {
                case 500:
                    // State 500 waits for autoFire and a path whose id test passes with 20 or -20
                    // before riding in 501.
                    if (Actor.autoFire) {
                        if (activePath != null && activePath.id(20)) {
                            addFlags(1);
                            setAction(501);
                            break;
                        }
                        if (activePath != null && activePath.id(-20)) {
                            addFlag(1);
                            setAction(501);
                        }
                    }
                    break;
                case 501: {
                    int[] buffer = scratch;
                    Item startPath = activePath;
                    if (activePath != null) {
                        Item previousPath = activePath;
                        // Effective distance is stats[30] * pulseScale >> 8: a speed of 6144 at
                        // scale 170 gives 1044480 >> 8 = 4080.
                        activePath = activePath.advance(this.stats[32], this.stats[33],
                            pulseScale == 256 ? this.stats[30] : this.stats[30] * pulseScale >> 8, buffer);
                        setPosition(buffer[0], buffer[1]);
                        if (activePath != null) {
                            setPosition(this.posX, this.posY);
                        }
                        setPlayerRect(buffer[0], buffer[1]);
                        updateSlope(activePath);
                        if (activePath != null && !activePath.isLocked()) {
                            // Dropping the low 8 bits of the track position gives the point where
                            // the path angle is sampled.
                            int angle = activePath.angleAt(this.stats[32] >> 8, this.stats[33] >> 8);
                            // Within 10 of GameWorld.rowCount the position is shifted back by the
                            // negated offsetAt result, scaled up by 8 bits.
                            if (angle >= GameWorld.rowCount - 10 && angle <= GameWorld.rowCount + 10) {
                                int[] offset = activePath.offsetAt(counterB, this.posX2, this.posY2);
                                setPosition(buffer[0] + (-offset[0] << 8), (-offset[1] << 8) + buffer[1]);
                            }
                        }
                        // Moving onto a different path that is a junction is treated the same as
                        // outcome 1.
                        if (previousPath != activePath && activePath != null && activePath.isJunction()) {
                            buffer[2] = 1;
                        }
                        // Outcome 1 switches to reverse riding in 507, 2 ends the ride in 500, and
                        // any other value keeps riding and checks input.
                        switch (buffer[2]) {
                            case 1:
                                setAction(507);
                                updateSlope(activePath);
                                setAnim(sprite.kind + 194 - 181);
                                break;
                            case 2:
                                setAction(500);
                                break;
                            default:
                                forwardSwitched = false;
                                break;
                        }
                        if (!forwardSwitched) {
                            // Running off the end of the path leaves activePath null and relocates
                            // the actor.
                            if (activePath == null) {
                                relocate(458752, 705);
                                break;
                            }
                            // If blocked, blockedAlt or actionHeld is held, the input checks are
                            // skipped and the code below tries to detach into 502.
                            if (!blocked && !blockedAlt && !actionHeld) {
                                // With no up or alt key held, or on a locked path, riding simply
                                // continues.
                                if (!upHeld && !altLeftHeld && !altRightHeld || activePath.isLocked()) {
                                    break;
                                }
                                int angle = activePath.angleAt(this.posX2, this.posY2);
                                int absAngle = Math.abs(angle);
                                int floor = GameWorld.minAngle;
                                // Any break out of this label lands on setAction(511); the plain
                                // break inside leaves the switch and keeps riding. For example,
                                // with up held and an angle of 10, absAngle is under 28 so the
                                // block is skipped and 511 is entered.
                                slide: {
                                    if (absAngle >= 28 || !upHeld) {
                                        if (angle - GameWorld.rowCount > 0) {
                                            int diff = angle - GameWorld.rowCount;
                                            int floor2 = GameWorld.minAngle;
                                            if (diff <= 28 && altRightHeld) {
                                                break slide;
                                            }
                                        }
                                        if (angle - GameWorld.rowCount <= 0) {
                                            int diff = angle - GameWorld.rowCount;
                                            int floor2 = GameWorld.minAngle;
                                            if (diff > -28 && altLeftHeld) {
                                                break slide;
                                            }
                                        }
                                        if (angle - GameWorld.lowerBound >= 0) {
                                            int diff = angle - GameWorld.lowerBound;
                                            int floor2 = GameWorld.minAngle;
                                            if (diff <= 28 && altRightHeld) {
                                                break slide;
                                            }
                                        }
                                        if (angle - GameWorld.lowerBound < 0) {
                                            int diff = angle - GameWorld.lowerBound;
                                            int floor2 = GameWorld.minAngle;
                                            if (diff > -28 && altLeftHeld) {
                                                break slide;
                                            }
                                        }
                                        int offCenter = Math.abs(angle - GameWorld.panelX);
                                        int floor2 = GameWorld.minAngle;
                                        if (offCenter >= 28 || !upHeld) {
                                            break;
                                        }
                                    }
                                }
                                setAction(511);
                                break;
                            }
                            // The path slot is released only if setAction accepts the move to 502,
                            // and it uses the path held at the start of this update.
                            if (setAction(502)) {
                                Item.release(startPath, this.stats[32], this.stats[33]);
                            }
                        }
                        break;
                    }
                    relocate(458752, 705);
                    break;
                }
                case 502:
                case 503:
                case 504:
                case 505:
                case 506: {
                    // 503 turns into 506 once vertical velocity is no longer negative.
                    if (this.action == 503 && this.velY >= 0) {
                        setAction(506);
                        break;
                    }
                    // For the first two ticks of 502 no track is searched, so the actor cannot
                    // reattach just after leaving one.
                    if (this.action == 502 && this.stateTimer <= 2) {
                        break;
                    }
                    Item track = Item.findTrack(this);
                    if (track != null) {
                        activePath = track;
                        relocate(327680, 501);
                        // The travel left past the contact point becomes a share of speed: speed
                        // 10, baseSpeed 4 and stats[30] 5000 give (10 - 4) * 5000 / 10 = 3000
                        // advanced along the new track. The speed > 0 test keeps the division from
                        // dividing by zero.
                        int speed = distance(this.prevX - this.posX2, this.prevY - this.posY2);
                        int baseSpeed = distance(this.prevX - GameWorld.contactX, this.prevY - GameWorld.contactY);
                        if (speed - baseSpeed > 1 && speed > 0) {
                            setTarget(GameWorld.contactX, GameWorld.contactY);
                            setPlayerRect(this.posX, this.posY);
                            int adjusted = (speed - baseSpeed) * this.stats[30] / speed;
                            int[] buffer = scratch;
                            activePath = activePath.advance(this.stats[32], this.stats[33], adjusted, buffer);
                            setPosition(buffer[0], buffer[1]);
                        } else {
                            setTarget(GameWorld.contactX, GameWorld.contactY);
                            setPlayerRect(this.posX, this.posY);
                        }
                        updateSlope(activePath);
                        // After attaching, an actor of kind -4 is spawned at the player's position
                        // with nextState 401.
                        Item.attach(activePath, this.stats[32], this.stats[33]);
                        createActor(-4, player.posX2, player.posY2, 60, 0, GameWorld.sprites[20]).nextState = 401;
                        break;
                    }
                    // Falling faster than 7936 without finding a track draws a marker and
                    // relocates the actor.
                    if (this.velY > 7936) {
                        drawMarker();
                        relocate(458752, 705);
                    }
                    break;
                }
                // Reverse riding mirrors 501 but adds the offset with a positive sign, and only
                // outside the 10-unit window around rowCount or on a locked path.
                case 507: {
                    int[] buffer = scratch;
                    Item startPath = activePath;
                    if (activePath != null) {
                        activePath = activePath.advance(this.stats[32], this.stats[33],
                            pulseScale == 256 ? this.stats[30] : this.stats[30] * pulseScale >> 8, buffer);
                        setPosition(buffer[0], buffer[1]);
                        setPlayerRect(buffer[0], buffer[1]);
                        updateSlope(activePath);
                        setAnim(sprite.kind + 194 - 181);
                        if (activePath != null) {
                            int angle = activePath.angleAt(this.stats[32] >> 8, this.stats[33] >> 8);
                            if (angle < GameWorld.rowCount - 10 || angle > GameWorld.rowCount + 10 || activePath.isLocked()) {
                                int[] offset = activePath.offsetAt(counterB, this.posX2, this.posY2);
                                setPosition(buffer[0] + (offset[0] << 8), (offset[1] << 8) + buffer[1]);
                            }
                        }
                        // A junction reached here sends the ride back to forward state 501.
                        if (startPath != activePath && activePath != null && activePath.isJunction()) {
                            buffer[2] = 1;
                        }
                        switch (buffer[2]) {
                            case 1:
                                setAction(501);
                                reverseSwitched = true;
                                break;
                            case 2:
                                setAction(500);
                                reverseSwitched = true;
                                break;
                            default:
                                break;
                        }
                        if (!reverseSwitched) {
                            if (activePath == null) {
                                relocate(458752, 705);
                                break;
                            }
                            // The reverse checks mirror the forward ones: blocked stands in for
                            // upHeld, and the alt keys swap roles, leading to 512.
                            if (!blocked && !altLeftHeld && !altRightHeld || activePath.isLocked()) {
                                break;
                            }
                            int angle = activePath.angleAt(this.posX2, this.posY2);
                            int absAngle = Math.abs(angle);
                            int floor = GameWorld.minAngle;
                            slideBack: {
                                if (absAngle >= 28 || !blocked) {
                                    if (angle - GameWorld.rowCount > 0) {
                                        int diff = angle - GameWorld.rowCount;
                                        int floor2 = GameWorld.minAngle;
                                        if (diff <= 28 && altLeftHeld) {
                                            break slideBack;
                                        }
                                    }
                                    if (angle - GameWorld.rowCount <= 0) {
                                        int diff = angle - GameWorld.rowCount;
                                        int floor2 = GameWorld.minAngle;
                                        if (diff > -28 && altRightHeld) {
                                            break slideBack;
                                        }
                                    }
                                    if (angle - GameWorld.lowerBound >= 0) {
                                        int diff = angle - GameWorld.lowerBound;
                                        int floor2 = GameWorld.minAngle;
                                        if (diff <= 28 && altLeftHeld) {
                                            break slideBack;
                                        }
                                    }
                                    if (angle - GameWorld.lowerBound < 0) {
                                        int diff = angle - GameWorld.lowerBound;
                                        int floor2 = GameWorld.minAngle;
                                        if (diff > -28 && altRightHeld) {
                                            break slideBack;
                                        }
                                    }
                                    int offCenter = Math.abs(angle - GameWorld.panelX);
                                    int floor2 = GameWorld.minAngle;
                                    if (offCenter >= 28 || !blocked) {
                                        break;
                                    }
                                }
                            }
                            setAction(512);
                        }
                        break;
                    }
                    relocate(458752, 705);
                    break;
                }
                case 509:
                    // Same start test as 500 but without the autoFire requirement.
                    if (activePath != null && activePath.id(20)) {
                        addFlags(1);
                        setAction(501);
                        break;
                    }
                    if (activePath != null && activePath.id(-20)) {
                        addFlag(1);
                        setAction(501);
                    }
                    break;
                case 511: {
                    // In 511 the actor keeps advancing with no slope update and no outcome
                    // handling; in this method it leaves only through relocation when the path
                    // ends.
                    if (activePath != null) {
                        int[] buffer = scratch;
                        activePath = activePath.advance(this.stats[32], this.stats[33],
                            pulseScale == 256 ? this.stats[30] : this.stats[30] * pulseScale >> 8, buffer);
                        setPosition(buffer[0], buffer[1]);
                        if (activePath != null && !activePath.isLocked()) {
                            int angle = activePath.angleAt(this.stats[32] >> 8, this.stats[33] >> 8);
                            if (angle >= GameWorld.rowCount - 10 && angle <= GameWorld.rowCount + 10) {
                                int[] offset = activePath.offsetAt(counterB, this.posX2, this.posY2);
                                setPosition(buffer[0] + (-offset[0] << 8), (-offset[1] << 8) + buffer[1]);
                            }
                        }
                        if (activePath != null) {
                            setPosition(this.posX, this.posY);
                        }
                        setPlayerRect(buffer[0], buffer[1]);
                        break;
                    }
                    relocate(458752, 705);
                    break;
                }
                case 512: {
                    // Reverse counterpart of 511: the offset is applied unless the angle lies
                    // within 10 of rowCount on an unlocked path.
                    if (activePath != null) {
                        int[] buffer = scratch;
                        activePath = activePath.advance(this.stats[32], this.stats[33],
                            pulseScale == 256 ? this.stats[30] : this.stats[30] * pulseScale >> 8, buffer);
                        setPosition(buffer[0], buffer[1]);
                        setPlayerRect(buffer[0], buffer[1]);
                        if (activePath != null) {
                            int angle = activePath.angleAt(this.stats[32] >> 8, this.stats[33] >> 8);
                            if (angle >= GameWorld.rowCount - 10 && angle <= GameWorld.rowCount + 10 && !activePath.isLocked()) {
                                break;
                            }
                            int[] offset = activePath.offsetAt(counterB, this.posX2, this.posY2);
                            setPosition(buffer[0] + (offset[0] << 8), (offset[1] << 8) + buffer[1]);
                        }
                        break;
                    }
                    relocate(458752, 705);
                    break;
                }
                default:
                    break;
            }
        } else {
            // The static player is relocated here, even when another actor is running this method.
            player.relocate(458752, 704);
        }
    }
}
