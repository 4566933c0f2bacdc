/*
 * Per-actor state-machine handlers. Each takes an event code and then switches on the actor's
 * current `action` (and sometimes `actionGroup`) to change animations, movement, shots and death.
 * Event 0 runs the checks that compare `timer` against per-type thresholds read from `stats2`.
 * Event 2 picks the follow-up action or animation for the current action. Events -1 and -2, and in
 * two handlers event 4 with delta 32, reset the actor. Events 1002, 1005 and 1027 subtract the
 * shared static `damage`. Every handler returns true whichever path it takes.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

// Event handlers of the Actor class; its remaining members are declared in the other parts of the class.
final class Actor implements Drawable2, Updatable {
    /**
     * Shared reference read by every handler, for example its `action`, position, bounds and
     * `children`, so it must be set before any handler runs.
     */
    static Actor player;
    Actor target;

    SoundEngine sprite;
    public int timer;
    public int stateTimer;
    int actionGroup;
    int action;
    int frameIndex;
    int nextState;
    int kind;
    int posX2, posY2;
    int velX;
    /**
     * `stats2` starts null and the handlers index it up to [10], so it must be assigned before
     * they run. `onLoop` writes `stats[0]` to `stats[4]`, so `stats` needs at least five slots.
     */
    int[] stats, stats2 = null;
    int flags3;
    int[] bounds;
    Actor[] children = null;
    /**
     * Set only through `setActionPending` when the player meets the trigger condition in
     * `onInteract`.
     */
    private static boolean actionPending;
    /**
     * If either this or `firePressed` is true while `onInteract` finds the player inside the
     * bounds, the launch sequence starts.
     */
    private static boolean autoFire;
    private static boolean firePressed;
    /**
     * Stays at 768 between calls. `onStateEvent` raises it to 1536 only for one `moveAlongGround`
     * call.
     */
    private static int direction;
    /**
     * Subtracted through `addCounter` by the hit events 1002, 1005 and 1027 in two of the
     * handlers.
     */
    private static int damage;
    /**
     * `onLoop` switches between actions 1 and 3 depending on whether this is null.
     */
    private static Actor target2;
    private static int screenHeight4 = 768;
    private static int animPhase = 0;
    /**
     * Shared buffer filled by `scaleBounds`. Each call overwrites it, so the centre must be read
     * before the next call, as the shot code does.
     */
    private static int[] scratchRect2 = new int[4];

    private static void setActionPending() {
        actionPending = true;
    }

    /**
     * Handler for an actor that pursues the player, fires three shots per qualifying frame and,
     * depending on `stats2[6]`, enters a death sequence.
     */
    private boolean onEvent2(int event, int delta) {
        switch (event) {
            case -2:
            case -1:
            case 4:
                // Events -2 and -1 always reset the actor. Event 4 resets it only when delta is
                // 32; any other delta leaves the actor untouched.
                if (event == 4 && delta != 32) {
                    break;
                }
                dropToFloor();
                setAction(1);
                // Flag 32768 is added here, but `onKeyAction`'s otherwise identical reset leaves
                // it out.
                addFlag(32768);
                setSpeed(stats2[10]);
                break;
            case 0:
                applyGravity(true);
                // Movement is skipped while the actor is not selectable or the player's action is
                // 27 or 28. Gravity and facing still apply.
                if (isSelectable() && player.action != 27 && player.action != 28) {
                    applyMove(false, true);
                }
                setFacing(0, 1);
                switch (actionGroup) {
                    case 65536:
                        switch (action) {
                            case 106:
                                followTarget(player);
                                // The switch to the firing action 109 waits until the bounds are
                                // on screen and `timer` has reached `stats2[9]`.
                                if (isInsideScreen(bounds) && timer >= stats2[9]) {
                                    setAction(109);
                                }
                                break;
                            case 109:
                                // Shots fire only on frames with more than two modules. On each
                                // such frame one shot comes from each of boxes 1, 2 and 0.
                                if (sprite.layer.getModuleCount(sprite.layer.getFrameId(sprite.sequenceId, sprite.frameIndex)) > 2) {
                                    int[] fb = scaleBounds(scratchRect2, 1);
                                    // `+` binds tighter than `>>`, so this is the box centre. For
                                    // example, fb = {100, 40, 140, 80} gives sx = 120, sy = 60.
                                    int sx = fb[0] + fb[2] >> 1;
                                    int sy = fb[1] + fb[3] >> 1;
                                    int off1 = GameWorld.originX;
                                    // Facing right uses `centerValue - 896`, otherwise plain 896,
                                    // so the value mirrors with the facing.
                                    off1 = isFacingRight() ? GameWorld.centerValue - 896 : 896;

                                    // `112 << 4` is 1792, the same for all three shots.
                                    createShot(4, 112 << 4, sx, sy, off1);

                                    int off2 = GameWorld.originX;
                                    off2 = isFacingRight() ? GameWorld.centerValue - 924 : 924;
                                    fb = scaleBounds(scratchRect2, 2);
                                    sx = fb[0] + fb[2] >> 1;
                                    sy = fb[1] + fb[3] >> 1;

                                    createShot(4, 112 << 4, sx, sy, off2);

                                    off1 = GameWorld.originX;
                                    off1 = isFacingRight() ? GameWorld.centerValue - 867 : 867;
                                    fb = scaleBounds(scratchRect2, 0);
                                    sx = fb[0] + fb[2] >> 1;
                                    sy = fb[1] + fb[3] >> 1;
                                    createShot(4, 112 << 4, sx, sy, off1);
                                    GameWorld.playSound(30);
                                }
                                // The pending command is cleared on every call while in action 109
                                // or 114.
                                clearPendingCommand();
                                break;
                            case 114:
                                clearPendingCommand();
                                break;
                        }
                        break;
                    case 0:
                        if (action == 1) {
                            // Switches to group 65536, action 106, only while alive and while the
                            // player faces this actor.
                            if (isAlive() && player.isFacing(this)) hitTest(65536, 106);
                        }
                        break;
                }
                break;
            case 2:
                switch (action) {
                    case 106:
                        setAnim(0);
                        halt();
                        break;
                    case 109:
                        // When firing ends, the actor goes back to pursuit action 106, turns
                        // toward the player again and stops.
                        changeAction(12, 106);
                        followTarget(player);
                        halt();
                        break;
                    case 114:
                        changeAction(15, 115);
                        halt();
                        GameWorld.playSound(40);
                        break;
                    case 115:
                        spawn(24, true);
                        resetAnimation();
                        break;
                }
                break;
            case 1002:
            case 1005:
            case 1027:
                addCounter(-damage);
                // A survivor in group 0 is pushed into pursuit. A killed actor enters action 114
                // only when `stats2[6]` is nonzero; otherwise it keeps its current action.
                if (getHp() > 0) {
                    if (actionGroup == 0) hitTest(65536, 106);
                    applyFrameFlags(4);
                } else if (stats2[6] != 0) setAction(114);

                break;
        }
        return true;
    }

    /**
     * Handler whose behaviour branches on `stats2[3]`. Value 3 selects a variant that keeps moving
     * after contact and ends through action 3 rather than 6.
     */
    private boolean onStateEvent(int event) {
        // The level object is held as an `Actor`. Its bounds and `children` serve as the contact
        // partner.
        Actor cur = GameWorld.currentLevel;
        Actor self = this;
        int posY;
        switch (event) {
            case 0:
                switch (action) {
                    case 0:
                        if (timer >= stats2[6]) setAction(1);
                        addFlag(1024);
                        break;

                    case 6:
                        // Action 6 falls through to clear the pending command only for variant 3
                        // or once `timer` reaches `stats2[8]`; otherwise it breaks early.
                        if (stats2[3] != 3 && timer < stats2[8] ) break;
                    case 5:
                    case 3:
                        clearPendingCommand();
                        break;
                    case 1:
                        // Flags2 bit 0x80000000 makes the spawn happen once, 60 ticks before
                        // `stats2[7]`. With `stats2[7]` = 200 the actor spawns at timer 140, and
                        // the command clears from 200.
                        if (!hasFlag2(0x80000000) && timer >= stats2[7] - 60) {
                            Actor tp = createActor(-4, posX2, posY2, self.stats2[3] == 3 ? 13 : 12, 0, GameWorld.sprites[47]);
                            // The spawned actor's `nextState` is one below this one's.
                            tp.nextState = self.nextState - 1;
                            addFlags2(0x80000000);
                            break;
                        } else if (timer >= stats2[7]) clearPendingCommand();
                        break;

                    case 2:
                        // On overlap, command 1003 with 80 goes to the level object. Non-variant-3
                        // actors then stop and switch to action 6.
                        if (intersects(bounds, cur.bounds)) {
                            cur.runCommand(1003, 80, 0, 0, this);
                            if (stats2[3] != 3) {
                                halt();
                                setAction(6);
                                break;
                            }
                        }

                        if (self.stats2[3] == 3) {

                            direction = 1536;
                            moveAlongGround();
                            direction = 768;
                            // Movement stops once `canTurnAhead` is true or `posY2` is more than
                            // 40 below `getFrameValue()`. Variant 3 goes to action 3, the others
                            // to action 6.
                            if (canTurnAhead() || self.posY2 > getFrameValue() + 40) {
                                applyGravity(true);
                                halt();
                                setAction(3);
                                break;
                            }
                            break;
                        }
                        if (canTurnAhead() || self.posY2 > getFrameValue() + 40) {
                            applyGravity(true);
                            halt();
                            setAction(6);
                            break;
                        }
                        moveAlongGround();

                        break;
                    case 4:
                        resetLayout();
                        if (timer >= stats2[8]) setAction(5);
                        break;
                }
                break;
            case -2:
            case -1:
                addFlag(32768);

                // Loads the frame box for animation `stats2[3] + 1` into `bounds`. The next four
                // lines shift it from local to world coordinates.
                readFrameBox(getFrameSet(), bounds, stats2[3] + 1, 0, -1, self.flags3 & 7);
                bounds[0] += self.posX2;
                bounds[1] += self.posY2;
                bounds[2] += self.posX2;
                bounds[3] += self.posY2;

                // scan down in 20-unit steps below the box for the first blocked tile
                int centerX = bounds[0] + bounds[2] >> 1;
                // If no blocked tile is found, the scan stops at the first 20-unit step at or past
                // `GameWorld.stepResult`.
                posY = bounds[3] + 1;
                while (posY < GameWorld.stepResult) {
                    if (isBlockedTile(getColumnOffset(centerX, posY))) {
                        break;
                    }
                    posY += 20;
                }
                // Rounds the hit down to a multiple of 20 and places the box bottom one unit above
                // it. For example, posY 187, bounds[3] 150 and posY2 130 give 180 + 130 - 150 - 1
                // = 159, which puts the bottom at 179.
                storeMoveX(posY / 20 * 20 + self.posY2 - bounds[3] - 1);
                setAction(0);
                break;
            case 2:
                switch (action) {
                    case 1:
                        // After action 1, the target comes from `stats2[1]` and `stats2[2]`, and
                        // animation `stats2[3]` leads into action 2.
                        setTarget(stats2[1], stats2[2]);

                        changeAction(stats2[3], 2);
                        applyStatusFlag(Integer.MIN_VALUE);
                        break;
                    case 2:
                        setAnim(stats2[3] + 1);
                        break;
                    case 3:
                        changeAction(5, 4);
                        setAnchorY(getFrameValue());
                        break;
                    case 4:
                        setAnim(6);
                        break;
                    case 5:
                        changeAction(7, 6);
                        break;
                    case 6:
                        // A variant-3 actor that is the level's left neighbour clears the cross
                        // links in both its own and the level's `children` slots.
                        if (stats2[3] == 3 && cur.getLeftNeighbor() == self) {
                            children[getPackedByte(kind, 4)] = null;
                            cur.children[getPackedByte(cur.kind, 3)] = null;
                        }
                        // Pulls `posY2` back up to `getFrameValue()` when it has dropped below it.
                        if (self.posY2 > getFrameValue()) setAnchorY(getFrameValue());
                        changeAction(2, 1);
                        break;
                }
                break;
        }
        return true;
    }

    /**
     * Same reset, movement and hit structure as `onEvent2`, but with no shooting. Death always
     * leads to action 114, and chasing uses action 2.
     */
    private boolean onKeyAction(int event, int delta) {
        switch (event) {
            case -2:
            case -1:
            case 4:
                if (event == 4 && delta != 32) {
                    break;
                }
                dropToFloor();
                setAction(1);
                setSpeed(stats2[10]);
                break;
            case 0:
                applyGravity(true);
                if (isSelectable() && player.action != 27 && player.action != 28) {
                    applyMove(false, true);
                }
                setFacing(0, 1);
                switch (actionGroup) {
                    case 65536:
                        switch (action) {
                            case 114:
                                clearPendingCommand();
                                break;
                        }
                        break;
                    case 0:
                        if (action == 1) {
                            if (isAlive() && player.isFacing(this)) hitTest(65536, 2);
                        }
                        break;
                }
                break;
            case 2:
                switch (action) {
                    case 2:
                        setAnim(0x14);
                        followTarget(player);
                        // Horizontal speed is 0x500 (1280) when `isBusy2()` is true, and -1280
                        // otherwise.
                        int i0 = isBusy2() ? 0x500 : -0x500;
                        velX = i0;
                        break;
                    case 114:
                        changeAction(15, 115);
                        break;
                    case 115:
                        spawn(24, true);
                        resetAnimation();
                        break;
                }
                break;
            case 1002:
            case 1005:
            case 1027:
                addCounter(-damage);
                if (getHp() > 0) {
                    applyFrameFlags(4);
                } else {
                    setAction(114);
                }
                break;
        }
        return true;
    }

    /**
     * Handler that ties this actor to the player's actions 25 and 207 and drives linked target 1.
     */
    private boolean onInteract(int event) {
        switch (event) {
            case 0:
                switch (action) {
                    case 1:
                        if (player.action == 25) {
                            canProceed();
                            // In this branch, linked target 1 is moved only when it exists.
                            if(getLinkedTarget(1)!=null) getLinkedTarget(1).startMove();
                        } else if (player.action == 207) {
                            resolveContact(false, false, false, 0);
                            canProceed();
                            setAction(2);
                            player.hitTest(131072, 207);
                            player.setAnim(608);
                            getLinkedTarget(1).setTarget(player.posX2, player.posY2);
                            getLinkedTarget(1).startMove();
                            getLinkedTarget(1).setAnim(27);

                        } else {
                            setAction(0);
                            // Any other player action returns this actor to idle and clears the
                            // player's child slot selected by `getPackedByte(player.kind, 3)`.
                            player.children[getPackedByte(player.kind, 3)] = null;
                        }
                        break;
                    case 0:
                        resetLayout();
                        // The trigger needs the player's position inside `bounds`, flags2 bit 16
                        // and player group 0x10000.
                        if (containsPoint(player.posX2, player.posY2, bounds) && player.hasFlag2(16) && player.actionGroup == 0x10000) {
                            Actor thePawn = getLinkedTarget(0);
                            // Reuses linked pawn 0 when it exists, lacks flag 4096 and is on
                            // sequence 12. Otherwise a new owned actor is created 30 above the top
                            // of the player's box.
                            if(thePawn!=null && !thePawn.hasFlag(4096) && thePawn.sprite.sequenceId==12) thePawn.startMove();
                            else createOwned(posX2, player.bounds[1] - 30, 6, 0);
                            setActionPending();
                            // Launching is allowed only when the player's action is 0 or 1.
                            if (player.action != 0 && player.action != 1) {
                                break;
                            }
                            if (autoFire || firePressed) {
                                player.hitTest(65536, 25);
                                player.halt();
                                player.changeAction(607, 207);
                                createProjectile(player.posX2, player.posY2, 9, 26, 1);
                                setAction(1);
                            }
                        }
                        break;
                    case 2:
                    case 3:
                        if (player.action == 207) {
                            getLinkedTarget(1).setTarget(player.posX2, player.posY2);
                            getLinkedTarget(1).startMove();
                            getLinkedTarget(1).setAnim(27);
                        }
                        break;
                }
                // Runs for every action on event 0, after the action switch.
                clearPendingCommand();
                break;
            case 2:
                switch (action) {
                    case 2:
                        GameWorld.playSound(22);
                        changeAction(1, 3);
                        break;
                    case 3:
                        setAnim(2);
                        break;
                }
                break;
        }
        return true;
    }

    /**
     * Handler for actors that, when flags2 bit 0x2 is set, wander around an anchor and fire while
     * `target2` is set. Unflagged actors instead follow a three-step sequence on event 2.
     */
    private boolean onLoop(int event) {
        switch (event) {
            case 0:
                // The anchor in `stats[2]` and `stats[3]` sits 50 up and left of the position and
                // is set lazily. A stored 0 counts as unset and is recomputed.
                if (hasFlag2(0x2)) {
                    if (stats[2] == 0) {
                        stats[2] = posX2 - 50;
                    }
                    if (stats[3] == 0) {
                        stats[3] = posY2 - 50;
                    }
                    // Each time `canMove` toward the point in `stats[0]` and `stats[1]` (shifted
                    // left by 8) returns true, `stats[4]` counts up. At 25 it resets and a new
                    // point is drawn within `randomRange(0, 100)` of the anchor.
                    if (canMove((stats[0]) << 8, (stats[1]) << 8, 512)) {
                        stats[4]++;
                        if (stats[4] >= 25) {
                            stats[4] = 0;
                            stats[0] = stats[2] + GameWorld.randomRange(0, 100);
                            stats[1] = stats[3] + GameWorld.randomRange(0, 100);
                        }
                    }
                    switch (action) {
                        case 1:
                            if (target2 != null) {
                                removeFlag(0xfa);
                                setAction(3);
                            }
                            break;
                        case 3:
                            if (target2 == null) {
                                setAction(1);
                            } else if (timer <= 1000) {
                                if (stateTimer >= sprite.getFrameCount()) {
                                    stateTimer = 0;
                                    removeFlag(0xed);
                                    fireShot(0xed);
                                }
                            } else if (timer - 1000 > 1000) {
                                timer = 0;
                            } else if (stateTimer >= sprite.getFrameCount()) {
                                stateTimer = 0;
                                removeFlag(0xfa);
                            }
                            break;
                    }
                }
                clearPendingCommand();
                break;
            case -1:
                // Reset loads `nextState` from `stats2[7]` and the sprite's `altIndex` from
                // `stats2[6]`.
                nextState = stats2[7];
                sprite.altIndex = stats2[6];
                if (hasFlag2(0x2)) {
                    setAction(1);
                }
                break;
            case 5:
            case 6:
                // Unlike the lazy setup, events 5 and 6 always re-anchor at the current position
                // and pick a new point.
                int off = 50;
                stats[2] = posX2 - off;
                stats[3] = posY2 - off;
                int rndOff = 100;
                stats[0] = stats[2] + GameWorld.randomRange(0, rndOff);
                stats[1] = stats[3] + GameWorld.randomRange(0, rndOff);
                break;
            case 2:
                if (hasFlag2(0x2)) {
                    switch (action) {
                        case 1:
                            if (stats[2] == 0) {
                                stats[2] = posX2 - 50;
                            }
                            if (stats[3] == 0) {
                                stats[3] = posY2 - 50;
                            }
                            setAnim(0xfa);
                            break;
                        case 2:
                            resetAnimation();
                            break;
                    }
                    if (stats[2] == 0) {
                        stats[2] = posX2 - 50;
                    }
                    if (stats[3] == 0) {
                        stats[3] = posY2 - 50;
                    }
                    stats[0] = stats[2] + GameWorld.randomRange(0, 100);
                    stats[1] = stats[3] + GameWorld.randomRange(0, 100);
                    // This break leaves the event switch, so flagged actors never reach the 114 to
                    // 116 chain below.
                    break;
                }
                switch (action) {
                    case 114:
                        changeAction(25, 115);
                        break;
                    case 115:
                        // Action 115 moves to 116 and spawns with argument 13. Action 116 then
                        // only resets the animation.
                        changeAction(68, 116);
                        spawn(13, true);
                        break;
                    case 116:
                        resetAnimation();
                        break;
                }
                break;
        }
        return true;
    }
}
