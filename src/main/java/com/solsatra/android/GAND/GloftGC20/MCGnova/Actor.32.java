/*
 * Defines a game actor whose behaviour depends on its kind, with one private handler per behaviour
 * that takes an integer event code. In these handlers, codes -1 and -2 set the actor up from its
 * stats2 data. Code 0 runs once per frame and switches on the action state, code 2 picks the next
 * animation or action for that state, codes 7 and 8 answer yes/no queries, and codes of 1000 and
 * above react to hits and other signals. Static fields hold state that every actor shares, such as
 * player, damage, anchorEntity, speedCap and two scratch rectangles. updateAllActors walks the
 * chain that starts at activeLists[1] and marks actors with flag 1024.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

final class Actor implements Drawable2, Updatable {
    private static int viewWidth;
    static Actor player;
    private static boolean alertA;
    /**
     * One value for all actors, subtracted from an actor's counter by the hit cases of
     * handleCommandA, C and E.
     */
    private static int damage;
    /**
     * Set from speedTable[mode] when a handleCommandB actor starts, and compared with stateTimer
     * before that actor fires.
     */
    private static int speedCap;
    /**
     * Three list heads; updateAllActors starts at index 1 and follows each actor's target field to
     * the next one.
     */
    static Actor[] activeLists = new Actor[3];
    private static int level = 7;
    private static int nextId = 0;
    private static int globalCounter = 0;
    /**
     * A shared 4-int buffer that scaleBounds fills in handleCommandE; its contents last only until
     * the next call that writes to it.
     */
    private static int[] scratchRect2 = new int[4];
    /**
     * A shared buffer like scratchRect2, filled by scaleBounds in getTargetY; its centre is read
     * right after the call.
     */
    private static int[] scratchRect = new int[4];
    public static boolean bossActive = false;
    private static int screenHeight4 = 768;
    static int mode;
    /**
     * The sign picks the aim height in getTargetY: zero or more aims 14 below the top of the
     * bounds, negative aims 14 above the bottom.
     */
    private static int verticalDir;
    /**
     * handleCommandC reads the sign of this actor's velX to choose which way a hit pushes the
     * actor.
     */
    private static Actor anchorEntity;
    private static int[] speedTable;
    /**
     * Also serves as the link to the next actor in the chain that updateAllActors walks.
     */
    Actor target;
    Actor partner;
    SoundEngine sprite;
    public int timer;
    int prevX;
    int prevY;
    int[] stats;
    int[] bounds;
    int flags2;
    int action;
    public int stateTimer;
    int spawnId;
    int posX2;
    int posY2;
    int nextState;
    int velX;
    int velY;
    int velZ;
    int kind;
    /**
     * Per-instance data; createWithData stores the caller's array here by reference, so changes
     * show through both references.
     */
    int[] stats2 = null;
    /**
     * Linked actors. handleCommandA uses slots 0 to 2 as spawn templates and slot 3 for the actor
     * it spawned last; other handlers pick a slot with getPackedByte.
     */
    Actor[] aux = null;

    /**
     * Runs a spawner. Setup resolves up to three templates and counts them in stats[1], and
     * stats[0] counts spawns made. In action 0, per frame, the spawner waits for either a timer
     * (stats2[10] == 0) or the end of its previous spawn (stats2[10] == 1). It then enters action
     * 3, which copies the next template once the animation ends. stats2[6] above zero caps the
     * number of spawns. Events 7 and 8 return a query result, and every other event returns true.
     */
    private boolean handleCommandA(int eventCode) {
        boolean result = false;
        switch (eventCode) {
            // -1 only adds flag 32768 and then runs the same setup as -2.
            case -1:
                addFlag(32768);
                // falls through
            case -2:
                this.stats[1] = 0;
                this.stats[0] = 0;
                this.aux[3] = null;
                this.nextState = 199;
                // Each nonzero template id adds one to stats[1]. With all three set, stats[1] is 3
                // and spawns cycle through aux[0], aux[1], aux[2], aux[0], and so on.
                if (this.stats2[7] != 0) {
                    this.aux[0] = findByType(this.stats2[7], false);
                    this.stats[1]++;
                }
                if (this.stats2[8] != 0) {
                    this.aux[1] = findByType(this.stats2[8], false);
                    this.stats[1]++;
                }
                if (this.stats2[9] != 0) {
                    this.aux[2] = findByType(this.stats2[9], false);
                    this.stats[1]++;
                }
                setAnim(this.stats2[3]);
                // The speed from stats2[13] is applied only when the animation variant stats2[3]
                // is nonzero.
                if (this.stats2[3] != 0) {
                    setSpeed(this.stats2[13]);
                }
                break;
            case 0:
                // While flag2 4 is set, the frame only adds flag 1024 and skips the whole state
                // machine.
                if (hasFlag2(4)) {
                    addFlag(1024);
                    break;
                }
                setFacing(0, 1);
                switch (this.action) {
                    case 0:
                        // This only adds flag 1024 and does not stop the step; the spawn cap and
                        // wait checks below still run.
                        if (this.stats2[3] == 0 || this.sprite.sequenceId == 6 || this.stats2[3] == 11) {
                            addFlag(1024);
                        }
                        // The cap applies only when stats2[6] is positive. For example, with a cap
                        // of 3 the spawner stays idle in action 0 after stats[0] reaches 3, and a
                        // cap of 0 means no limit.
                        if (this.stats2[6] > 0 && this.stats[0] >= this.stats2[6]) {
                            break;
                        }
                        switch (this.stats2[10]) {
                            case 0:
                                // Timer mode: once timer reaches stats2[12], sequences 0, 7 and 11
                                // go straight to the spawning action 3 and others go through
                                // action 1 first.
                                if (this.timer >= this.stats2[12]) {
                                    if (this.sprite.sequenceId != 0 && this.sprite.sequenceId != 7 && this.sprite.sequenceId != 11) {
                                        setAction(1);
                                    } else {
                                        setAction(3);
                                    }
                                }
                                break;
                            case 1:
                                {
                                    // Wait while the previously spawned actor is still in play.
                                    if (this.aux[3] != null && !this.aux[3].hasFlag(4096) && (this.aux[3].kind != 7 || this.aux[3].hasFlag(256)
                                            || this.aux[3].hasFlag(32768) && isDead(this.aux[3])
                                            || (!this.aux[3].hasFlag(32768) || Game.partner == null) && this.aux[3].isInView())) {
                                        break;
                                    }
                                    // Unlike the timer mode, this test looks at stats2[3] == 11
                                    // rather than at sequence 11.
                                    if (this.sprite.sequenceId != 0 && this.sprite.sequenceId != 7 && this.stats2[3] != 11) {
                                        setAction(1);
                                        break;
                                    }
                                    setAction(3);
                                    break;
                                }
                            default:
                                break;
                        }
                        break;
                    case 1:
                    case 2:
                    case 4:
                        clearPendingCommand();
                        break;
                    case 3:
                        if (this.sprite.isFinished()) {
                            // Picks the template slot in round-robin order. For example, stats[0]
                            // = 4 and stats[1] = 3 give slot 1.
                            int slot = this.stats[0] % this.stats[1];
                            if (this.aux[slot] != null) {
                                this.aux[3] = createFromTemplate(this.aux[slot].kind, this.aux[slot].stats2, null);
                                // With stats2[11] zero the copy appears at the spawner's
                                // posX2/posY2; otherwise it keeps the position from its template.
                                if (this.stats2[11] == 0) {
                                    this.aux[3].setPosition(this.posX2, this.posY2);
                                }
                                this.aux[3].addFlags(32);
                                this.aux[3].initMotion(-1, 0, 0);
                                this.aux[3].addFlag(2097152);
                                // With flag2 4 unset but flag2 2 set, the position is set again
                                // after initMotion. A nonzero stats2[11] then uses the copy's own
                                // stats2[1] and stats2[2].
                                if (hasFlag2(2)) {
                                    if (this.stats2[11] == 0) {
                                        this.aux[3].setPosition(this.posX2, this.posY2);
                                    } else {
                                        this.aux[3].setPosition(this.aux[3].stats2[1], this.aux[3].stats2[2]);
                                    }
                                }
                                // Counts only when a template existed, so the cap checks at action
                                // 0 and in event 2 see actual spawns.
                                this.stats[0]++;
                            }
                        }
                        // Runs every frame in action 3, whether or not a spawn happened this
                        // frame.
                        clearPendingCommand();
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                if (!hasFlag2(4)) {
                    switch (this.action) {
                        case 0:
                            // Once the cap is reached, variants other than 1 reset their animation
                            // instead of choosing the next idle animation.
                            if (this.stats2[3] != 1 && this.stats2[6] > 0 && this.stats[0] >= this.stats2[6]) {
                                resetAnimation();
                                break;
                            }
                            if (this.sprite.sequenceId == 5) {
                                setAnim(1);
                                break;
                            }
                            if (this.stats2[3] == 6 && getLowWord() == 3) {
                                setAnim(7);
                                break;
                            }
                            setAnim(10);
                            break;
                        case 1:
                            if (this.stats2[3] == 1) {
                                changeAction(2, 2);
                                break;
                            }
                            changeAction(6, 3);
                            break;
                        case 2:
                            changeAction(3, 3);
                            break;
                        case 3:
                            if (this.stats2[3] != 0 && this.stats2[3] != 11) {
                                if (this.stats2[3] == 1) {
                                    changeAction(4, 4);
                                    break;
                                }
                                // The last allowed spawn leads to action 4 instead of back to 0.
                                // For example, with a cap of 3 this happens when stats[0] is 2.
                                if (this.stats2[6] > 0 && this.stats[0] == this.stats2[6] - 1) {
                                    changeAction(8, 4);
                                    break;
                                }
                                changeAction(8, 0);
                                break;
                            }
                            changeAction(this.stats2[3], 0);
                            break;
                        case 4:
                            if (this.stats2[3] == 6) {
                                changeAction(9, 0);
                                break;
                            }
                            changeAction(5, 0);
                            break;
                        default:
                            break;
                    }
                }
                break;
            // Event 7 always answers false. Event 8 is true only for variant 1 while its bounds
            // are inside the screen.
            case 7:
                return result;
            case 8:
                if (this.stats2[3] == 1 && isInsideScreen(this.bounds)) {
                    result = true;
                }
                return result;
            case 1002:
            case 1005:
            case 1017:
            case 1027:
                // Only variant 1 takes damage. When its hp drops to 0 or below it resets, spawns
                // effect 1 and calls Game.setRange(12, 8, false); otherwise it applies frame flags
                // 4.
                if (this.stats2[3] == 1) {
                    addCounter(-damage);
                    if (getHp() <= 0) {
                        resetAnimation();
                        spawn(1, true);
                        Game.setRange(12, 8, false);
                        break;
                    }
                    applyFrameFlags(4);
                }
                break;
            case 1029:
                triggerEffect(4);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Runs a shooter. Setup chooses action 106 (stationary) when stats2[7] is 0, or action 110
     * (patrolling) otherwise, and it copies the wait length from speedTable[mode] into speedCap.
     * Action 106 waits long enough and for the player to be close, then moves to action 109, which
     * launches a projectile at the player's centre. Actions 110 and 115 keep posX2 inside
     * stats2[1] to stats2[1] + stats2[7]. Hit 1001 leads to action 112, or to 115 when hp runs
     * out.
     */
    private boolean handleCommandB(int eventCode) {
        boolean result = false;
        switch (eventCode) {
            case -2:
            case -1:
                addFlag(32768);
                // Flag2 128 chooses the other animation set; the same flag picks 104/105/91/68
                // over 77/78/33/26 elsewhere in this handler.
                setAnim(hasFlag2(128) ? 104 : 77);
                this.nextState = 11;
                storeMoveY(51200);
                storeFlag(0);
                if (this.stats2[7] == 0) {
                    setAction(106);
                } else {
                    setAction(110);
                }
                setSpeed(this.stats2[6]);
                this.sprite.altIndex = this.stats2[8];
                // speedCap is a single static value, so the actor set up most recently decides the
                // wait for every shooter.
                speedCap = speedTable[mode];
                break;
            case 0:
                setFacing(this.stats2[8], 4);
                switch (this.action) {
                    case 106:
                        // Firing needs all three tests to pass. For example, with speedCap 60 and
                        // flag2 256 the actor waits 120 frames, and the player must also be within
                        // 140 units horizontally of the computed screen point.
                        if (this.stateTimer >= (hasFlag2(256) ? speedCap << 1 : speedCap)
                                && Math.abs(player.posX2 - (Game.idleFrames + computeScreenX())) <= 140
                                && isOverlapping(computeScreenX() + Game.idleFrames, getHeightAt(0) + Game.requestTotal)) {
                            setAction(109);
                        }
                        break;
                    case 109:
                        {
                            int playerCenterX = player.getCenterX();
                            int playerCenterY = player.getCenterY();
                            // With flag 16 the aim point is taken once, on the first frame.
                            if (this.stateTimer == 1 && hasFlag2(16)) {
                                this.stats[0] = playerCenterX;
                                this.stats[1] = playerCenterY;
                            }
                            // Once the animation has finished, flag2 16 makes the shot use the
                            // stored aim point instead of the player's current centre.
                            if (this.sprite.isFinished() && hasFlag2(16)) {
                                playerCenterX = this.stats[0];
                                playerCenterY = this.stats[1];
                            }
                            // Fires only on the first frame with flag2 16, or on the frame the
                            // animation finishes; on other frames it waits.
                            if (!this.sprite.isFinished() && (this.stateTimer != 1 || !hasFlag2(16))) {
                                break;
                            }
                            int originX = getCenterX();
                            int originY = this.bounds[1] + 12;
                            if (!hasFlag2(1024)) {
                                Actor orb = createActor(-12, originX, originY, 0, 0, Game.sprites[42]);
                                orb.setAnim(17);
                                orb.stats[4] = -12;
                                orb.stats[5] = 160;
                                orb.storeFlag(-1536);
                                // The divisor is 25600 minus the current value. Each velocity
                                // component is (delta * -1536) << 8 divided by it, and a zero
                                // divisor gives 0 so no division happens. For example, a delta of
                                // 100 with a divisor of 25600 gives -1536.
                                int diff = 25600 - getCurrentValue();
                                int dy = playerCenterY - originY;
                                orb.setPosition2(diff != 0 ? ((playerCenterX - originX) * -1536 << 8) / diff : 0, diff != 0 ? (dy * -1536 << 8) / diff : 0);
                                orb.storeMoveY(getCurrentValue());
                                orb.nextState = 200;
                                // The orb and the star differ in sprite, animation, speed factor
                                // (-1536 or -512), stats[5] (160 or 320) and hitTest argument (1
                                // or 2); only the star also gets flags 8192 and 256.
                                orb.hitTest(1, 0);
                                break;
                            }
                            Actor star = createActor(-12, originX, originY, 0, 0, Game.sprites[9]);
                            star.setAnim(29);
                            star.stats[4] = -12;
                            star.stats[5] = 320;
                            star.storeFlag(-512);
                            int diff = 25600 - getCurrentValue();
                            int dy = playerCenterY - originY;
                            star.setPosition2(diff != 0 ? ((playerCenterX - originX) * -512 << 8) / diff : 0, diff != 0 ? (dy * -512 << 8) / diff : 0);
                            star.storeMoveY(getCurrentValue());
                            star.nextState = 200;
                            star.hitTest(2, 0);
                            star.addFlags(8192);
                            star.addFlag(256);
                            break;
                        }
                    case 110:
                    case 115:
                        // Leaving the patrol range halts the actor. Action 115 snaps back to
                        // prevX/prevY, and action 110 returns to the stationary action 106.
                        if (!inRange(this.posX2, this.stats2[1], this.stats2[1] + this.stats2[7])) {
                            halt();
                            if (this.action == 115) {
                                setPosition(this.prevX, this.prevY);
                            }
                            if (this.action == 110) {
                                setAction(106);
                            }
                        }
                        break;
                    default:
                        break;
                }
                clearPendingCommand();
                break;
            case 2:
                switch (this.action) {
                    case 106:
                        setAnim(hasFlag2(128) ? 104 : 77);
                        break;
                    case 109:
                        changeAction(hasFlag2(128) ? 105 : 78, 106);
                        break;
                    case 110:
                        // A patrol with a positive width adds flag 1 with addFlags; otherwise
                        // addFlag is used.
                        if (this.stats2[7] > 0) {
                            addFlags(1);
                        } else {
                            addFlag(1);
                        }
                        setAnim(hasFlag2(128) ? 91 : 33);
                        // Flag2 128 moves 1792 per step instead of 1024.
                        moveBy2(hasFlag2(128) ? 1792 : 1024, 0);
                        break;
                    case 112:
                        changeAction(24, 106);
                        break;
                    case 115:
                        changeAction(hasFlag2(128) ? 68 : 26, 116);
                        // The effect is placed with the same Game.idleFrames and Game.requestTotal
                        // offsets that the firing test adds to the screen position.
                        spawn(25, true).setPosition(Game.idleFrames + computeScreenX(), Game.requestTotal + getHeightAt(getCenterY() - this.posY2));
                        break;
                    case 116:
                        resetAnimation();
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                return result;
            case 8:
                return isOverlapping(computeScreenX() + Game.idleFrames, getHeightAt(0) + Game.requestTotal);
            case 1001:
                // Passes hp minus 200 to setLastAction. The reaction that follows is skipped
                // entirely while flags2 equals 112.
                setLastAction(getHp() - 200);
                if (this.flags2 != 112) {
                    applyFrameFlags(6);
                    if (getHp() <= 0) {
                        setAction(115);
                        break;
                    }
                    // A hit during patrol keeps action 110; any other action changes to the hit
                    // action 112.
                    if (this.action != 110) {
                        setAction(112);
                    }
                }
                break;
            case 1022:
                {
                    setAction(1);
                    break;
                }
            // Restores the starting action the same way setup chooses it, based on stats2[7].
            case 1029:
                {
                    if (this.stats2[7] == 0) {
                        setAction(106);
                        break;
                    }
                    setAction(110);
                    break;
                }
            default:
                break;
        }
        return true;
    }

    /**
     * Moves value toward or away from a base point by percent. The base is
     * SoundEngine.metrics[0][13] plus Drawable2.baseOffset. For example, base 100, value 140 and
     * percent 50 give 50 * 40 / 100 + 100 = 120.
     */
    private static int scaleFromBase(int value, int percent) {
        // percent * 100 / 100 equals percent as long as percent * 100 fits in an int.
        int scale = percent * 100 / 100;
        int base = SoundEngine.metrics[0][13] + Drawable2.baseOffset;
        return scale * (value - base) / 100 + base;
    }

    /**
     * Returns the y coordinate to aim at on the given actor. Kinds -9, 43, 45 and 68 use the
     * centre, kind 1 snaps to a 20-unit grid, and kind 83 uses a frame-dependent rectangle. Other
     * kinds use a point near the top or the bottom.
     */
    private static int getTargetY(Actor actor) {
        int y;
        switch (actor.kind) {
            case -9:
            case 43:
            case 45:
            case 68:
                y = actor.getCenterY();
                break;
            case 1:
                // Adds 20 when isHighTier is false, then rounds down to a multiple of 20 and adds
                // the player's frame offset. For example, bounds[3] = 47 that is not high tier
                // gives 67 / 20 * 20 = 60.
                y = (isHighTier(actor.posX2, actor.bounds[3]) ? actor.bounds[3] : actor.bounds[3] + 20) / 20 * 20 + (frameOf(player) - player.bounds[3]);
                break;
            case 83:
                {
                    // The animation set maps the current sequence and frame to an index, which
                    // gives the value passed to scaleBounds as count - 1. The result is the middle
                    // of scratchRect's top and bottom.
                    int frame = actor.getAnimSet().getCenterYOf(actor.sprite.sequenceId, actor.sprite.frameIndex);
                    int count = actor.getAnimSet().getOffsetY(frame);
                    actor.scaleBounds(scratchRect, count - 1);
                    y = scratchRect[1] + scratchRect[3] >> 1;
                    break;
                }
            default:
                // When player.flags2 is 524288 the centre is used regardless of verticalDir.
                y = player.flags2 == 524288 ? actor.getCenterY() : verticalDir >= 0 ? actor.bounds[1] + 14 : actor.bounds[3] - 14;
                break;
        }
        return y;
    }

    /**
     * Kinds 18 and 20 take spawnId from data[0] and keep data as stats2. Other kinds ignore data,
     * and every kind goes through applyRecoil(actor, 2).
     */
    public static Actor createWithData(int kind, int[] data) {
        Actor actor = new Actor();
        switch (kind) {
            case 18:
            case 20:
                actor.spawnId = data[0];
                actor.stats2 = data;
                break;
            default:
                break;
        }
        applyRecoil(actor, 2);
        return actor;
    }

    private void clearBounds(int[] rect) {
        // Passes one fixed marker value for both arguments.
        setBounds(rect, -86065491, -86065491);
    }

    // Walks a quarter ellipse; points[0] receives the count, each entry packs x << 16 | y.
    private static int[] buildEllipseArc(int radiusX, int radiusY, int[] points) {
        // Starts at the top of the arc, at x 0 and y -radiusY, and at each step takes a step down,
        // left or diagonal, whichever keeps |ry²x² + rx²y² - rx²ry²| smallest.
        int y = -radiusY;
        int lastY = -1;
        int index = 1;
        int x = 0;
        while (true) {
            int px = x + radiusX;
            int py = y + radiusY;
            int next;
            // Stores only the first point reached on each new row, so a step that only moves left
            // adds nothing. points needs room for radiusY + 2 entries.
            if (lastY != py) {
                next = index + 1;
                points[index] = Math.abs(px) << 16 | Math.abs(py);
            } else {
                py = lastY;
                next = index;
            }
            // The squared radii are multiplied together, so these terms stay within int only while
            // radiusX * radiusY stays under about 46340.
            int errDown = Math.abs(radiusY * radiusY * x * x + radiusX * radiusX * (y + 1) * (y + 1) - radiusY * radiusY * radiusX * radiusX);
            int errDiagonal = Math.abs(radiusY * radiusY * (x - 1) * (x - 1) + radiusX * radiusX * (y + 1) * (y + 1) - radiusY * radiusY * radiusX * radiusX);
            int errLeft = Math.abs(radiusY * radiusY * (x - 1) * (x - 1) + radiusX * radiusX * y * y - radiusY * radiusY * radiusX * radiusX);
            if (errDiagonal <= errDown) {
                if (errDiagonal > errLeft) {
                    x--;
                } else {
                    y++;
                    x--;
                }
            } else if (errDown <= errLeft) {
                y++;
            } else {
                x--;
            }
            // Stops after the walk passes x = -radiusX or y = 0. For example, radiusX = radiusY =
            // 1 records (1,0) and (0,1) and sets points[0] to 2.
            if (x < -radiusX || y > 0) {
                next--;
                points[0] = next;
                return points;
            }
            index = next;
            lastY = py;
        }
    }

    /**
     * Runs a walker that moves toward its target and knocks the player back on contact. While
     * sprite sequence 10 is shown, it ignores every event and returns true. Hits push it sideways
     * by 1280, and that push fades by 256 per frame. When hp runs out, action 1 takes over, and at
     * the end of its animation it spawns effect 13.
     */
    private boolean handleCommandC(int eventCode) {
        boolean result;
        if (this.sprite.sequenceId == 10) {
            result = true;
        } else {
            switch (eventCode) {
                case -1:
                    // Only -1 draws a random value from Game.randomRange(-16, 17) into stats[0];
                    // -2 keeps what is already there.
                    this.stats[0] = Game.randomRange(-16, 17);
                    // falls through
                case -2:
                    if (this.sprite.sequenceId == 7 || this.sprite.sequenceId == 8) {
                        this.nextState = 49;
                    }
                    // The target slot in aux comes from getPackedByte on kind; the same slot
                    // lookup appears in handleCommandF.
                    this.aux[getPackedByte(this.kind, 5)] = findByType(this.stats2[6], false);
                    setAnim(this.stats2[3]);
                    addFlag(32768);
                    // The speed depends on the variant. For example, stats2[3] = 4 gives (4 % 3 +
                    // 1) * 200 = 400.
                    setSpeed((this.stats2[3] % 3 + 1) * 200);
                    if (this.sprite.sequenceId == 7 || this.sprite.sequenceId == 8 || this.sprite.sequenceId == 15) {
                        setAction(2);
                    }
                    break;
                case 0:
                    {
                        moveTowardTarget(false);
                        // Let the horizontal push fade out.
                        if (this.velX > 0) {
                            // For example, a push of 1280 fades to 0 after five frames; the clamps
                            // stop the value from crossing zero.
                            this.velX -= 256;
                            if (this.velX < 0) {
                                this.velX = 0;
                            }
                        } else if (this.velX < 0) {
                            this.velX += 256;
                            if (this.velX > 0) {
                                this.velX = 0;
                            }
                        }
                        switch (this.action) {
                            case 0:
                                // Sequences divisible by 3 neither touch the player nor move.
                                // Without flag2 2, one contact also ends the walk by switching to
                                // action 1.
                                if (intersects(this.bounds, player.bounds) && this.sprite.sequenceId % 3 != 0) {
                                    if (hasFlag2(2)) {
                                        player.runCommand(1015, 160, -2048, -4352, this);
                                    } else {
                                        player.runCommand(1015, 160, -2048, -4352, this);
                                        setAction(1);
                                    }
                                }
                                if (!isBusy() && this.sprite.sequenceId % 3 != 0) {
                                    applyMove(false, true);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                case 2:
                    switch (this.action) {
                        case 0:
                            setAnim(this.stats2[3]);
                            setSpeed((this.stats2[3] % 3 + 1) * 200);
                            break;
                        case 1:
                            {
                                spawn(13, true);
                                setAnim(6);
                                break;
                            }
                        default:
                            break;
                    }
                    break;
                case 7:
                    return false;
                case 8:
                    // Sequence 15 always answers false; otherwise the answer is true only while
                    // walking in action 0 with the bounds on screen.
                    return this.sprite.sequenceId == 15 ? false : this.action == 0 && isInsideScreen(this.bounds);
                case 1002:
                case 1005:
                case 1027:
                    // Sequence 15 ignores hits and returns false without taking damage.
                    if (this.sprite.sequenceId == 15) {
                        return false;
                    }
                    addCounter(-damage);
                    // The push always points away from anchorEntity's direction of travel,
                    // whatever the hp.
                    if (anchorEntity.velX < 0) {
                        this.velX = -1280;
                    } else {
                        this.velX = 1280;
                    }
                    if (getHp() <= 0) {
                        setAction(1);
                    }
                    break;
                default:
                    break;
            }
            result = true;
        }
        return result;
    }

    /**
     * Sets up a simple actor and then only clears its pending command each frame. The starting
     * hitTest arguments come from the sprite sequence: 43, 48 to 49, 50 to 51, or otherwise
     * stats2[6] as nextState. Every event returns true.
     */
    private boolean handleCommandD(int eventCode) {
        switch (eventCode) {
            case -2:
            case -1:
                if (this.sprite.sequenceId == 43) {
                    this.nextState = 11;
                    hitTest(0, 0);
                    break;
                }
                if (this.sprite.sequenceId >= 48 && this.sprite.sequenceId <= 49) {
                    hitTest(131072, 0);
                    break;
                }
                if (this.sprite.sequenceId >= 50 && this.sprite.sequenceId <= 51) {
                    hitTest(196608, 0);
                    break;
                }
                this.nextState = this.stats2[6];
                break;
            case 0:
                clearPendingCommand();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Marks actors in the activeLists[1] chain with flag 1024 based on their flags, their
     * visibility and whether they are alive.
     */
    static void updateAllActors() {
        Actor next;
        for (Actor current = activeLists[1]; current != null; current = next) {
            // The successor is read before current is changed, so the walk continues from the link
            // as it was at the start of the step.
            next = current.target;
            if (!current.hasFlag(32) && !current.hasFlag(4096)) {
                // Still relevant means flag 256, or flag 32768 together with isDead, or being in
                // view when flag 32768 is unset or Game.partner is null.
                boolean stillRelevant = current.hasFlag(256)
                        || current.hasFlag(32768) && isDead(current)
                        || (!current.hasFlag(32768) || Game.partner == null) && current.isInView();
                if (stillRelevant) {
                    // A relevant actor is marked only when it is no longer alive and lacks flag
                    // 512; in game modes 19 and 27 its volume is also updated.
                    if (!current.hasFlag(512) && !current.isAlive()) {
                        current.addFlag(1024);
                        if (Game.gameMode == 19 || Game.gameMode == 27) {
                            updateVolume(current);
                        }
                    }
                } else if (!current.hasFlag(512)) {
                    current.addFlag(1024);
                }
            } else {
                current.addFlag(1024);
            }
        }
    }

    /**
     * Runs a shooter that fires on a frame marked by its animation data and, while alive, creates
     * an owned actor above Game.currentLevel. Event -1 (but not -2) and event 4 set the speed and
     * drop it to the floor. Action 0 waits until timer reaches stats2[7], then action 1 fires and
     * returns to 0 when its animation ends. Hits lead to action 115 once hp runs out.
     */
    private boolean handleCommandE(int eventCode) {
        boolean result = false;
        Actor focus = Game.currentLevel;
        switch (eventCode) {
            case -1:
            case 4:
                setSpeed(this.stats2[6]);
                dropToFloor();
                break;
            case 0:
                {
                    setFacing(0, 0);
                    Actor child = getLinkedTarget(0);
                    switch (this.action) {
                        case 0:
                            if (this.timer >= this.stats2[7]) {
                                setAction(1);
                            }
                            // A linked child showing sequence 6 is started while the child's own
                            // timer is below 1000.
                            if (child != null && !child.hasFlag(4096) && child.sprite.sequenceId == 6 && child.timer < 1000 && isAlive()) {
                                child.startMove();
                            }
                            break;
                        case 1:
                            {
                                // The shot fires only on frames whose offset from the layer is
                                // positive.
                                if (this.sprite.layer.getOffsetY(this.sprite.layer.getCenterYOf(this.sprite.sequenceId, this.sprite.frameIndex)) > 0) {
                                    int[] rect = scaleBounds(scratchRect2, 0);
                                    // Fires from the middle of the scaled bounds. For example, a
                                    // top of 100 and a bottom of 140 give y 120; the direction
                                    // comes from isFacingRight.
                                    int hitX = rect[0] + rect[2] >> 1;
                                    int top = rect[1];
                                    createShot(7, 2560, hitX, rect[3] + top >> 1, isFacingRight() ? Game.centerValue : 0);
                                    if (isAlive()) {
                                        createOwned(focus.posX2, focus.bounds[1] - 40, 6, 0);
                                    }
                                }
                                clearPendingCommand();
                                Actor child2 = getLinkedTarget(0);
                                // Here it is this actor's timer, not the child's, that must be
                                // below 1000.
                                if (child2 != null && !child2.hasFlag(4096) && child2.sprite.sequenceId == 6 && this.timer < 1000 && isAlive()) {
                                    child2.startMove();
                                }
                                break;
                            }
                        default:
                            break;
                    }
                    break;
                }
            case 2:
                switch (this.action) {
                    case 0:
                        setAnim(0);
                        break;
                    case 1:
                        changeAction(1, 0);
                        break;
                    case 115:
                        setAnim(2);
                        setBounceTime(30);
                        break;
                    default:
                        break;
                }
                break;
            // Both queries answer true unless the actor is in the dying action 115.
            case 7:
            case 8:
                if (this.action != 115) {
                    result = true;
                }
                return result;
            case 1002:
            case 1005:
            case 1017:
            case 1027:
                addCounter(-damage);
                // Damage is always subtracted, but only a living actor reacts; at zero hp it
                // spawns effect 13 and enters action 115.
                if (this.action != 115) {
                    if (getHp() <= 0) {
                        spawn(13, true);
                        setAction(115);
                        break;
                    }
                    applyFrameFlags(4);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Runs a mover that travels until it touches the actor in its aux target slot. Setup returns
     * at once. Events 0 and 2 both reach the action switch at the end, but every other event
     * returns before it. Action 0 moves and checks for contact, and action 4 keeps moving until
     * its animation ends. At that point event 2 unlinks the actor from its target and from the
     * player, and resets the animation.
     */
    private boolean handleCommandF(int eventCode) {
        switch (eventCode) {
            case -2:
            case -1:
                this.nextState = 302;
                setAnim(this.stats2[3]);
                addFlag(32768);
                // The horizontal speed is stats2[8] in 8.8 fixed point. For example, 3 gives 768.
                this.velX = this.stats2[8] << 8;
                this.aux[getPackedByte(this.kind, 5)] = findByType(this.stats2[6], false);
                return true;
            case 0:
                break;
            case 2:
                switch (this.action) {
                    case 0:
                        setAnim(this.stats2[3]);
                        break;
                    case 4:
                        this.aux[getPackedByte(this.kind, 4)] = null;
                        // The player's slot is cleared only when the player's left neighbour is
                        // this actor.
                        if (player.getLeftNeighbor() == this) {
                            player.aux[getPackedByte(player.kind, 3)] = null;
                        }
                        changeAction(64, 0);
                        addFlags2(1073741824);
                        break;
                    default:
                        break;
                }
                break;
            default:
                return true;
        }
        switch (this.action) {
            case 0:
                // Actors carrying flag 2097152, which handleCommandA sets on its spawns, only call
                // addFlags(2097152) and add flag 24576 here and do not move.
                if (hasFlag(2097152)) {
                    addFlags(2097152);
                    addFlag(24576);
                    break;
                }
                initTable();
                startMove();
                if (this.aux[getPackedByte(this.kind, 5)] != null && intersects(this.bounds, this.aux[getPackedByte(this.kind, 5)].bounds)) {
                    setAction(4);
                }
                break;
            case 4:
                startMove();
                clearPendingCommand();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Runs a trap around the player. Setup sets nextState 201, or 200 for sequences 10 to 13, and
     * sequence 5 starts in action 1. Action 1 waits for the player to touch it, and action 2 draws
     * a marker until the player leaves. Action 3 then holds the player at posX2 in action 510 and
     * starts a linked child. It also repeats a marker effect until alertA is set. When action 4
     * ends, the player is hit only if it is still in action 510.
     */
    private boolean handleCommandG(int eventCode) {
        switch (eventCode) {
            case -2:
            case -1:
                this.nextState = 201;
                if (this.sprite.sequenceId == 5) {
                    setAction(1);
                }
                switch (this.sprite.sequenceId) {
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        this.nextState = 200;
                        return true;
                    default:
                        return true;
                }
            case 0:
                switch (this.action) {
                    case 1:
                        {
                            // Either touch counts: overlapping bounds, or the player's position
                            // lying inside these bounds.
                            if (!intersects(this.bounds, player.bounds) && !containsPoint(player.posX2, player.posY2, this.bounds)) {
                                break;
                            }
                            setAction(2);
                            drawMarker();
                            break;
                        }
                    case 2:
                        drawMarker();
                        if (!intersects(this.bounds, player.bounds) && !containsPoint(player.posX2, player.posY2, this.bounds)) {
                            setAction(3);
                            setAnim(6);
                            player.setAnchorX(this.posX2);
                            player.setAction(510);
                            createActor(-4, player.posX2, player.posY2, 1, 0, Game.sprites[31]).nextState = 401;
                            setAction(3);
                        }
                        break;
                    case 3:
                        // After 10 frames in action 3, a linked child that lacks flag 4096 is
                        // started; otherwise an owned actor is created 30 above the player.
                        if (this.stateTimer > 10) {
                            Actor child = getLinkedTarget(0);
                            if (child != null && !child.hasFlag(4096)) {
                                child.startMove();
                            } else {
                                createOwned(player.posX2, player.bounds[1] - 30, 9, 0);
                            }
                        }
                        if (this.stateTimer > 10 && alertA) {
                            setAction(4);
                            player.aimCamera(0);
                            break;
                        }
                        drawMarker();
                        // Creates the marker effect every 13 frames. For example, it appears at
                        // stateTimer 13 and 26 until alertA ends action 3.
                        if (this.stateTimer % 13 == 0) {
                            createActor(-4, player.posX2, player.posY2, 1, 0, Game.sprites[31]).nextState = 401;
                        }
                        break;
                    default:
                        break;
                }
                clearPendingCommand();
                break;
            case 2:
                switch (this.action) {
                    case 4:
                        {
                            // The player is hit only if it is still in the held action 510.
                            if (player.action == 510) {
                                Game.playSound(42);
                                player.hitTest(327680, 501);
                                player.resetSpeedLimit();
                                player.resetCounter();
                            }
                            setAction(5);
                            return true;
                        }
                    default:
                        return true;
                }
            default:
                break;
        }
        return true;
    }

    /**
     * Runs a pickup that only reacts to event 0. On touching the player it sends command 1026 when
     * flags2 is 0, or 1033 otherwise, and plays sound 14. It resets unless flag 8192 is set, and
     * the actor found by findActorAt(-6, ...) gets hitTest with the position packed as (posX2 <<
     * 16) + posY2. An untouched pickup with flag 8192 keeps moving.
     */
    private boolean handleCommandH(int eventCode) {
        switch (eventCode) {
            case 0:
                addFlag(32768);
                this.nextState = 199;
                switch (this.flags2) {
                    case 0:
                        if (intersects(this.bounds, player.bounds)) {
                            player.runCommand(1026, -1, -1, -1, this);
                            Game.playSound(14);
                            if (!hasFlag(8192)) {
                                resetAnimation();
                            }
                            findActorAt(-6, this.posX2, this.posY2).hitTest(12, (this.posX2 << 16) + this.posY2);
                            return true;
                        }
                        if (hasFlag(8192)) {
                            startMove();
                        }
                        return true;
                    default:
                        // The touch is ignored on the first frame. For example, sequence 7 in
                        // action 0 sends command 1033 with arguments 3 and 20, because action 0 is
                        // replaced by 20.
                        if (intersects(this.bounds, player.bounds) && this.stateTimer != 1) {
                            player.runCommand(1033, this.sprite.sequenceId - 5 + 1, this.action == 0 ? 20 : this.action, 0, this);
                            Game.playSound(14);
                            if (!hasFlag(8192)) {
                                resetAnimation();
                            }
                            // For example, a position of 100, 50 packs to 100 * 65536 + 50 =
                            // 6553650.
                            findActorAt(-6, this.posX2, this.posY2).hitTest(17, (this.posX2 << 16) + this.posY2);
                            return true;
                        }
                        if (hasFlag(8192)) {
                            startMove();
                        }
                        return true;
                }
            default:
                break;
        }
        return true;
    }
}
