/*
 * Runs per-tick behaviour for several actor kinds, all sharing static key flags, the static
 * player, and the pool array. updateMode steps a three-action cycle (600 to 602) using tile probes
 * beside the bounds. handleEvent5 runs a multi-phase opponent from event types: 0 is the per-tick
 * step, 2 picks an animation or next action for the current action, 1 accumulates stats[5], and
 * 1002/1005/1027 apply damage. updateMissile steers the cursor actor in children[2] and fires
 * clones at the nearest target. The remaining helpers spawn debris, keep a three-entry history in
 * stats, and write the player's state into Game.resourceState at fixed byte offsets.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

final class Actor implements Drawable2, Updatable {
    /**
     * The single player actor, read by most behaviours here; resetToFullTurn and saveState
     * dereference it without a null check, so it must be set before either runs.
     */
    static Actor player;
    /**
     * The direction and key flags are only read in this code. updateMode and updateMissile test
     * them each tick to choose moves.
     */
    private static boolean downPressed;
    private static boolean leftPressed;
    private static boolean rightPressed;
    private static boolean keyState;
    private static boolean upPressed;
    /**
     * Either alert flag pulls action 600 straight into 602. alertB alone starts a shot in action
     * 800.
     */
    private static boolean alertA;
    private static boolean alertB;
    /**
     * Amount taken from the counter on damage events 1002 and 1005; event 1027 applies a quarter
     * of it.
     */
    private static int damage;
    /**
     * Holds 200 slots. updateMissile stops scanning at the first null, so live actors must sit
     * packed at the front.
     */
    private static Actor[] pool = new Actor[200];
    private static int level = 7;
    /**
     * Reusable buffer for getHitRect, so the aim code in action 9 allocates nothing per shot; its
     * contents are only valid until the next call.
     */
    private static int[] scratchRect2 = new int[4];
    private static int fixedOne = 2048;
    private static int flags4;
    /**
     * Aim reference for action 600; it is used only when it is non-null and selectable.
     */
    private static Actor target2;
    private static Actor lastTarget;
    /**
     * Factor applied to the negated aim angle in action 9, so it can flip the direction of the
     * shot.
     */
    private static int aimSign;
    private int posX;
    private int posY;
    Sprite sprite;
    public int timer;
    /**
     * Per-actor slots with fixed meanings: 0 is a phase counter read as stats[0] % 3, 4 and 5 are
     * counters, 15 to 29 are the history, and 40, 41 and 43 are read by the player code.
     */
    int[] stats;
    /**
     * A four-int rectangle. Indices 0 and 2 are the horizontal edges probed beside the actor, and
     * 1 is the vertical edge used for probes and cursor limits.
     */
    int[] bounds;
    int action;
    public int stateTimer;
    int frameIndex;
    int posX2;
    int posY2;
    int nextState;
    int index;
    int velX;
    int velY2;
    int flags3;
    int kind;
    /**
     * Sentinel value; action 600 aims at target2 only while lastX still holds it.
     */
    int lastX = -86065491;
    /**
     * Template values: [3] is the start animation, [2] is the base Y, and [1] plus [9] or [10]
     * give the horizontal clamp range in action 6.
     */
    int[] stats2 = null;
    /**
     * Slot 0 holds the spawned companion or projectile. Slot 2 holds the aiming cursor used by
     * updateMissile.
     */
    Actor[] children = null;

    /**
     * Per-tick logic for actions 600 to 602. Each case may switch the action; a break ends the
     * step for that tick.
     */
    private void updateMode() {
        switch (this.action) {
            case 600: {
                // dx is measured between the two centres, but dy uses frameOf(player) rather than
                // this actor's centre as the vertical reference. computeTileOffset turns the pair
                // into the animation index.
                if (Game.gameMode == 19 && this.lastX == -86065491 &&
                        target2 != null && target2.isSelectable()) {
                    int iDX = getCenterX(target2) - getCenterX();
                    int iDY = getCenterY(target2) - frameOf(player);
                    int tick = Game.tick;
                    setAnim(computeTileOffset(iDX, iDY, 169, 42));
                }
                // The alert check comes before the key checks, so an alert always wins over
                // movement on the same tick.
                if (alertA || alertB) {
                    setAction(602);
                    break;
                }

                // The probe point is 41 units outside the bounds: past bounds[0] when
                // isFacingRight is true, otherwise past bounds[2], one unit above bounds[1]. For
                // example, with bounds[0] = 200 the probe is at x = 159, and tile id 24 there
                // starts action 601.
                if (rightPressed) {
                    addFlags(1);
                    int x3;
                    if (isFacingRight()) {
                        x3 = (this.bounds[0] - 40) - 1;
                    } else {
                        x3 = this.bounds[2] + 40 + 1;
                    }
                    if (getTileAt(x3, this.bounds[1] - 1) == 24) {
                        setAction(601);
                    }
                } else if (leftPressed) {
                    addFlag(1);
                    int x3;
                    if (isFacingRight()) {
                        x3 = (this.bounds[0] - 40) - 1;
                    } else {
                        x3 = this.bounds[2] + 40 + 1;
                    }
                    if (getTileAt(x3, this.bounds[1] - 1) == 24) {
                        setAction(601);
                    }
                } else if (keyState) {
                    hitTest(131072, 204);
                }
                break;
            }
            case 601: {
                // The decision to carry on is made only once the current sequence has finished, so
                // each step plays out in full.
                if (this.sprite.isFinished()) {
                    // The step continues if right is held and areaInRange passes, or if left is
                    // held while facing right. In every other case it falls back to 600.
                    if ((rightPressed && areaInRange()) ||
                            (leftPressed && isFacingRight())) {
                        int x3;
                        if (isFacingRight()) {
                            x3 = (this.bounds[0] - 40) - 1;
                        } else {
                            x3 = this.bounds[2] + 40 + 1;
                        }
                        if (getTileAt(x3, this.bounds[1] - 1) == 24) {
                            resetMotion(false);
                            // Sequences 151 and 152 alternate, because each step picks whichever
                            // one is not already playing.
                            if (this.sprite.sequenceId == 151) {
                                changeAction(152, 600);
                            } else {
                                changeAction(151, 600);
                            }
                        } else {
                            setAction(600);
                        }
                    } else {
                        setAction(600);
                    }
                }
                // This check runs every tick, finished or not, and probes just one unit beyond the
                // facing edge.
                int x3;
                if (isFacingRight()) {
                    x3 = this.bounds[0] - 1;
                } else {
                    x3 = this.bounds[2] + 1;
                }
                if (getTileAt(x3, this.bounds[1] - 1) != 24) {
                    halt();
                    // Snap to the 20-pixel tile grid on the side being faced
                    int x;
                    if (isFacingRight()) {
                        // Both formulas use truncating division. Facing right with bounds[0] = 213
                        // gives (212 + 20) / 20 * 20 = 220. Facing left with bounds[2] = 247 gives
                        // (228 / 20) * 20 + 20 = 240. Negative coordinates truncate toward zero
                        // and would round differently.
                        x = (this.bounds[0] - 1 + 20) / 20 * 20;
                    } else {
                        x = (((this.bounds[2] + 1) - 20) / 20) * 20 + 20;
                    }
                    alignToTile(x, isFacingRight() ?
                            this.bounds[0] - 1 :
                            this.bounds[2] + 1);
                }
                break;
            }
            case 602: {
                // Slot 1 is reset when stats[40] is zero or when more than getDelay(0) steps have
                // passed since the step count stored in stats[43].
                if (this.stats[40] == 0 || Game.stepCount - this.stats[43] > getDelay(0)) {
                    resetSlot(1, 161);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Dispatches on event type; the phase, stats[0] % 3, selects one of three variants for each
     * action. value is read only for type 1 in action 1. Type 7 is the only path that returns
     * false; every other path returns true.
     */
    private boolean handleEvent5(int type, int value) {
        switch (type) {
            // Start events set the initial animation from stats2[3] with next action 1, and zero
            // the phase counter so the fight begins in phase 0.
            case -2:
            case -1:
                addFlag(32768);
                changeAction(this.stats2[3], 1);
                this.stats[0] = 0;
                setSpeed(15000);
                break;
            case 0:
                // Type 0 is the per-tick step; the actor claims Game focus on every tick it runs.
                setPhase(0, 1);
                Game.setFocus(this);
                switch (this.action) {
                    case 0:
                        stepPhysics();
                        // In phase 2, action 0 waits for a live kind-83 child in action 1 with a
                        // non-negative timer, then moves to 7. The early break skips
                        // clearPendingCommand.
                        if (this.stats[0] % 3 == 2) {
                            if (this.children[0] != null && !this.children[0].hasFlag(4096) &&
                                    this.children[0].kind == 83 && this.children[0].action == 1 &&
                                    this.children[0].timer >= 0) {
                                setAction(7);
                            }
                            addFlag(1024);
                            break;
                        }
                        if (this.stats[0] % 3 == 1 && this.stateTimer <= 3) {
                            updateFacing(true);
                        }
                        clearPendingCommand();
                        break;
                    case 1:
                        // In phase 0 the actor chases the player and hits on contact. Time carries
                        // over through stats[5]: with stats[5] = 600, action 3 starts when timer
                        // reaches 400.
                        switch (this.stats[0] % 3) {
                            case 0:
                                followTarget(player);
                                approachTarget(false, true);
                                if (intersects(this.bounds, player.bounds)) {
                                    player.runCommand(1003, 240, 0, 0, this);
                                }
                                if (this.stats[5] + this.timer >= 1000) {
                                    setAction(3);
                                }
                                break;
                            case 1:
                                updateFacing(true);
                                // Bit 30 of flags2 marks that children[0] has been spawned, and
                                // the child is dereferenced without a null check. The bit and the
                                // child are therefore always set together at timer 1000. While the
                                // bit is set, this actor steps the child's physics and damages the
                                // player once the child's stateTimer passes 15.
                                if (hasFlag2(1073741824)) {
                                    if (!this.children[0].hasFlag(4096)) {
                                        if (intersects(this.children[0].bounds, player.bounds) &&
                                                this.children[0].stateTimer > 15) {
                                            player.runCommand(1003, 240, 0, 0, this.children[0]);
                                        }
                                        this.children[0].stepPhysics();
                                    }
                                } else if (this.timer >= 1000) {
                                    addFlags2(1073741824);
                                    this.children[0] = createActor(-4, player.posX2, this.posY2, 48, 0,
                                            Game.sprites[60]);
                                }
                                // At timer 4000 the actor moves to action 5 and passes the same
                                // bit to applyStatusFlag.
                                if (this.timer >= 4000) {
                                    setAction(5);
                                    applyStatusFlag(1073741824);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        updateFacing(true);
                        switch (this.stats[0] % 3) {
                            case 0:
                                clearPendingCommand();
                                break;
                            default:
                                break;
                        }
                        break;
                    case 4:
                        // The threshold is the same as in action 1, so the time carried in
                        // stats[5] also ends action 4.
                        if (this.stats[0] % 3 == 0 && this.stats[5] + this.timer >= 1000) {
                            setAction(3);
                        }
                        clearPendingCommand();
                        break;
                    case 5:
                        clearPendingCommand();
                        break;
                    case 6:
                        // Pairs with Game.setRange(12, 8, true) made when action 6 starts under
                        // type 2, then returns to action 0.
                        if (this.timer >= 1000) {
                            Game.setRange(0, 0, false);
                            setAction(0);
                            break;
                        }
                        addFlag(1024);
                        stepPhysics();
                        break;
                    case 7:
                    case 10:
                        // Actions 7 to 10 copy the kind-83 child's hp through setLastAction and go
                        // to the end action 13 once getHp() drops to zero or below.
                        if (this.children[0] != null && this.children[0].kind == 83) {
                            setLastAction(this.children[0].getHp());
                            if (getHp() <= 0) {
                                setAction(13);
                            }
                        }
                        clearPendingCommand();
                        break;
                    case 8:
                        if (this.children[0] != null && this.children[0].kind == 83) {
                            setLastAction(this.children[0].getHp());
                            if (getHp() <= 0) {
                                setAction(13);
                            }
                        }
                        followTarget(player);
                        if (this.timer >= 2000) {
                            setAction(9);
                        }
                        break;
                    case 9:
                        if (this.children[0] != null && this.children[0].kind == 83) {
                            setLastAction(this.children[0].getHp());
                            if (getHp() <= 0) {
                                setAction(13);
                            }
                        }
                        followTarget(player);
                        // The shot fires on the first frame with more than one module, then action
                        // 10 starts, so each entry fires exactly once.
                        if (this.sprite.data.getModuleCount(
                                this.sprite.data.getFrameId(this.sprite.sequenceId, this.sprite.frameIndex)) > 1) {
                            int[] rect = getHitRect(scratchRect2, 1);
                            // The addition binds tighter than the shift, so this is (rect[0] +
                            // rect[2]) >> 1; for example, 100 and 140 give 120.
                            int centerX = rect[0] + rect[2] >> 1;
                            int top = rect[1];
                            int centerY = rect[3] + top >> 1;
                            int dx = player.getCenterX() - centerX;
                            int dy = player.getCenterY() - centerY;
                            int tick = Game.tick;
                            int angle = (0 - computeTileOffset(dx, dy, 0, 85)) * aimSign + 0;
                            // When facing right the angle is mirrored through Game.fullAngle: a
                            // positive angle a becomes fullAngle - a, and a negative one becomes
                            // -fullAngle - a.
                            if (isFacingRight()) {
                                if (angle >= 0) {
                                    angle = Game.fullAngle - angle;
                                } else {
                                    angle = -Game.fullAngle - angle;
                                }
                            }
                            spawnUnit(11, 3072, centerX, centerY, angle);
                            setAction(10);
                        }
                        clearPendingCommand();
                        break;
                    case 11: {
                        // The actor holds until the child is gone or flagged 4096. It then
                        // restarts at phase 0 and returns to action 6 at base height stats2[2].
                        if (this.children[0] != null && !this.children[0].hasFlag(4096)) {
                            addFlag(1024);
                            break;
                        }
                        this.stats[0] = 0;
                        wrapFrame();
                        setAnchorY(this.stats2[2]);
                        setAction(6);
                        break;
                    }
                    case 13:
                        // In phases 0 and 1, fadeOut runs until the sprite finishes. In phase 2
                        // the actor waits for the child to go. Both paths then drop focus and
                        // destroy this actor.
                        if (this.stats[0] % 3 != 2) {
                            if (!this.sprite.isFinished()) {
                                fadeOut();
                                break;
                            }
                        } else if (this.children[0] != null && !this.children[0].hasFlag(4096)) {
                            break;
                        }
                        Game.setFocus(null);
                        destroy();
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (this.action) {
                    // Phases 0 and 1 set the action's animation and chain to action 1. Phase 2
                    // replaces a missing or spent kind-83 child, sets its flags, places it at this
                    // actor's x, and passes this actor's hp to its setSpeed.
                    case 0: {
                        switch (this.stats[0] % 3) {
                            case 0:
                                Game.playSound(47);
                                changeAction(0, 1);
                                break;
                            case 1:
                                Game.playSound(47);
                                changeAction(8, 1);
                                break;
                            case 2:
                                if (this.children[0] == null ||
                                        this.children[0].hasFlag(4096) ||
                                        this.children[0].kind != 83) {
                                    this.children[0] =
                                            createFromTemplate(83, this.stats2, null);
                                    Actor child = this.children[0];
                                    child.addFlag(32768);
                                    child.addFlag(2097152);
                                    child.addFlags2(Integer.MIN_VALUE);
                                    child.addFlags(32);
                                    child.changeAction(18, 1);
                                    child.setAnchorX(this.posX2);
                                    child.setSpeed(getHp());
                                }
                                break;
                        }
                        followTarget(player);
                        break;
                    }
                    case 1: {
                        switch (this.stats[0] % 3) {
                            case 0:
                                setAnim(1);
                                break;
                            case 1:
                                setAnim(9);
                                break;
                        }
                        break;
                    }
                    case 3: {
                        // stats[4] counts entries into action 3 since action 5 last zeroed it. Odd
                        // counts chain to 1 and even counts chain to 5, so the second entry leads
                        // to action 5.
                        switch (this.stats[0] % 3) {
                            case 0: {
                                this.stats[4]++;
                                if (this.stats[4] % 2 == 0) {
                                    changeAction(17, 5);
                                    break;
                                } else {
                                    changeAction(17, 1);
                                    break;
                                }
                            }
                            case 1:
                                setAnim(9);
                                break;
                        }
                        break;
                    }
                    case 4:
                        changeAction(2, 1);
                        break;
                    case 5: {
                        // After the phase-specific change, stats[0] is incremented, so the next
                        // cycle runs the next phase: 0, then 1, then 2, then back to 0.
                        switch (this.stats[0] % 3) {
                            case 0:
                                this.stats[4] = 0;
                                changeAction(3, 6);
                                break;
                            case 1:
                                changeAction(10, 6);
                                break;
                        }
                        int[] iArr = this.stats;
                        iArr[0] = iArr[0] + 1;
                        wrapFrame();
                        break;
                    }
                    case 6: {
                        // The actor tracks the player's x, held within stats2[1] + stats2[9] and
                        // stats2[1] + stats2[10]. For example, with 1000, -200 and 300 a player at
                        // 1500 pins it at 1300. The clamp compares posX2 after the first
                        // setAnchorX call.
                        addFlag(1024);
                        Game.setRange(12, 8, true);
                        setAnim(this.stats2[3]);
                        setAnchorX(player.posX2);
                        if (this.posX2 >= this.stats2[1] + this.stats2[10]) {
                            setAnchorX(this.stats2[1] + this.stats2[10]);
                            break;
                        } else if (this.posX2 <= this.stats2[1] + this.stats2[9]) {
                            setAnchorX(this.stats2[1] + this.stats2[9]);
                            break;
                        }
                        break;
                    }
                    case 7: {
                        // The actor is placed 160 units from the child on the player's side, and
                        // 300 above the base height.
                        Game.playSound(47);
                        int x = this.children[0].posX2;
                        if (this.children[0].posX2 < player.posX2) {
                            x += 160;
                        } else {
                            x += -160;
                        }
                        setAnchorX(x);
                        changeAction(20, 8);
                        setAnchorY(this.stats2[2] - 300);
                        followTarget(player);
                        break;
                    }
                    case 8:
                        setAnim(21);
                        break;
                    case 9:
                        changeAction(22, 10);
                        break;
                    case 10:
                        changeAction(28, 11);
                        break;
                    case 11: {
                        // Action 11 copies the child's hp and sends the child to action 5.
                        Actor actor6 = this.children[0];
                        setLastAction(actor6.getHp());
                        actor6.setAction(5);
                        break;
                    }
                    case 13: {
                        runCommand(91, 0, 0, 0, this);
                        if (this.stats[0] % 3 != 2) {
                            changeAction(47, 14);
                            break;
                        } else {
                            setAnim(21);
                            break;
                        }
                    }
                }

                return true;
            case 1:
                switch (this.action) {
                    case 1:
                        // stats[5] adds the timer only when action 1 ends with value 4, so the
                        // chase time accumulates across repeated entries. Action 3 resets it.
                        if (value == 4) {
                            int[] iArr2 = this.stats;
                            iArr2[5] = iArr2[5] + this.timer;
                            break;
                        }
                        break;
                    case 3:
                        this.stats[5] = 0;
                        break;
                    case 4:
                        if (this.stats[0] % 3 == 0) {
                            int[] iArr3 = this.stats;
                            iArr3[5] = iArr3[5] + this.timer;
                            break;
                        }

                        break;
                }

                return true;
            case 7:
                return false;
            case 8:
                return true;
            case 1002:
            case 1005:
            case 1027:
                // Damage is ignored in action 3 and counts only in actions 8 and 1.
                if (this.action == 3) {
                    return true;
                }
                if (this.action == 8 || this.action == 1) {
                    if (type == 1027) {
                        int iTick = getCurrentValue();
                        if (iTick <= 0) {
                            // The quarter uses truncating division: damage 10 removes 2. It
                            // applies only while getCurrentValue() is at or below zero.
                            addCounter((-damage) / 4);
                        }
                    } else {
                        addCounter(-damage);
                    }
                    applyFrameFlags(8);
                    // 69 * 216 / 15000 is 0, so any hp below 70 counts as defeated and starts
                    // action 13. A surviving hit moves to action 4 only in phase 0.
                    if (getHp() > 0 && (getHp() * 216) / 15000 > 0) {
                        if (this.stats[0] % 3 == 0) {
                            setAction(4);
                            break;
                        }
                    } else {
                        setAction(13);
                    }
                }

                return true;
            default:
                return true;
        }
        return true;
    }

    /**
     * In actions 800 and 801 the cursor in children[2] moves with the keys and is kept inside a
     * margin of the view. It is pulled toward the nearest target. Action 800 fires on alertB, and
     * action 801 fires a led shot.
     */
    private void updateMissile() {
        Actor actor7 = this.children[2];
        int x2 = getCenterX();
        int y3 = this.bounds[1];
        Actor actor8 = null;
        boolean z12 = this.action == 800 || this.action == 801;
        if (z12) {
            actor7.move();
            if (rightPressed) {
                // Each key moves the cursor by 2560, which is 10 << 8, matching the << 8 scaling
                // passed to canMoveTo elsewhere.
                actor7.setPosition(actor7.posX + 2560, actor7.posY);
            }
            if (leftPressed) {
                actor7.setPosition(actor7.posX - 2560, actor7.posY);
            }
            if (downPressed) {
                actor7.setPosition(actor7.posX, actor7.posY + 2560);
            }
            if (upPressed) {
                actor7.setPosition(actor7.posX, actor7.posY - 2560);
            }
            // The limits are 30 inside the horizontal view span starting at Game.idleFrames, 60
            // below Game.requestTotal, and one above bounds[1] - 10.
            if (actor7.posX2 < Game.idleFrames + 30) {
                actor7.setAnchorX(Game.idleFrames + 30);
            }
            if (actor7.posY2 < Game.requestTotal + 60) {
                actor7.setAnchorY(Game.requestTotal + 60);
            }
            if (actor7.posX2 > (Game.idleFrames + Drawable2.screenWidth) - 30) {
                actor7.setAnchorX((Game.idleFrames + Drawable2.screenWidth) - 30);
            }
            if (actor7.posY2 >= this.bounds[1] - 10) {
                actor7.setAnchorY((this.bounds[1] - 10) - 1);
            }
            int i9 = Integer.MAX_VALUE;

            // Pick the nearest selectable target within reach of the cursor
            for (int i5 = 0; i5 < pool.length; i5++) {
                Actor actor9 = pool[i5];
                if (actor9 == null) {
                    break;
                }

                // A candidate must have attribute 13 and be selectable and alive. Kind -12 gets 20
                // off its distance, so its reach is effectively 40 rather than 20. Ties keep the
                // first actor found because the comparison is strict.
                if (actor9.hasAttribute(13) && actor9.isSelectable() && actor9.isAlive()) {
                    int rX = Game.idleFrames + actor9.computeScreenX();
                    int rY = Game.requestTotal +
                            actor9.getHeightAt(actor9.bounds[1] + 15 - actor9.posY2);
                    int iDist = distance(rX - actor7.posX2, rY - actor7.posY2);
                    if (actor9.kind == -12) {
                        iDist -= 20;
                    }
                    if (iDist <= 20 && iDist < i9) {
                        actor8 = actor9;
                        i9 = iDist;
                    }
                }
            }

            // The cursor is pulled toward the chosen target. Animation 20 shows while the offset
            // cursor lies inside the target's bounds; otherwise it shows 19, which is also used
            // when no target is found.
            if (actor8 != null) {
                actor7.canMoveTo(
                        (Game.idleFrames + actor8.computeScreenX()) << 8,
                        (Game.requestTotal + actor8.getHeightAt(actor8.bounds[1] + 15 -
                                actor8.posY2)) << 8, 1536, 256);
                if (containsPoint(offsetX(actor7.posX2, actor8.getCurrentValueShifted()),
                        offsetY(actor7.posY2, actor8.getCurrentValueShifted()), actor8.bounds)) {
                    actor7.setAnim(20);
                } else {
                    actor7.setAnim(19);
                }
            } else {
                actor7.halt();
                actor7.setAnim(19);
            }
        }

        switch (this.action) {
            case 800:
                if (alertB) {
                    setAction(801);
                    // The shot sequence sits 5 below the aim sequence, and action 801 adds the 5
                    // back when it finishes. For example, aim 226 gives shot 221, which returns to
                    // 226.
                    changeAction((distanceTo(actor7, x2, y3) + 219) - 224, 800);
                    cloneActor(actor7, x2, y3,
                            actor8 != null ? actor8.getCurrentValueShifted() : 200);
                    break;
                } else {
                    setAnim(distanceTo(actor7, x2, y3));
                    break;
                }
            case 801:
                actor7.halt();
                if (this.stateTimer == 2) {
                    Actor actor10 = cloneActor(actor7, x2, y3,
                            actor8 != null ? actor8.getCurrentValueShifted() : 200);
                    if (actor8 != null && actor8.kind == -12) {
                        // Lead the shot to where the moving target will be on arrival
                        int nextValue = actor8.getNextValue();
                        int travel = actor8.getProgress() - 25600;
                        int step = nextValue - 2560;
                        // This is a ceiling division for positive values: travel 51200 with step
                        // 7680 gives 6 remainder 5120, so 7 steps. The target's velocity over
                        // those steps sets the aim point, and the clone gets a velocity that
                        // covers the gap in that travel. A travel of zero leaves the velocity at
                        // 0.
                        int steps = (travel / step) + (travel % step != 0 ? 1 : 0);
                        int aimX = actor8.posX2 + ((steps * actor8.velX) >> 8);
                        int aimY = actor8.posY2 + ((steps * actor8.velY2) >> 8);
                        actor10.setPosition2(travel != 0 ? (((aimX - x2) * 2560) << 8) / travel : 0,
                                travel != 0 ? (((aimY - y3) * 2560) << 8) / travel :
                                        0);
                        actor10.action = actor8.frameIndex;
                    }
                }

                if (this.sprite.isFinished()) {
                    clearPendingCommand();
                    setAnim((this.sprite.sequenceId - 219) + 224);
                    break;
                }

                break;
            default:
                break;
        }

    }

    private void resetState() {
        // Spawns 8 kind -8 pieces at this actor's centre with random velocities of up to 20 by 12
        // units (scaled << 8) and preset stats, each chaining to action -1.
        for (int i3 = 0; i3 < 8; i3++) {
            Actor actor5 = createActor(-8, getCenterX(), getCenterY(), 13, 0, Game.sprites[20]);
            actor5.stats[4] = -8;
            actor5.stats[5] = 400;
            actor5.stats[7] = 3;
            actor5.setPosition2(
                    Game.randomRange(-20, 20) << 8,
                    Game.randomRange(-12, 12) << 8);
            actor5.changeAction(actor5.sprite.sequenceId, -1);
            actor5.nextState = 200;
        }
    }

    private void drawSprite() {
        if (this.sprite != null) {
            // Screen position is taken from layer 0's entry 13 and the layer offset, then
            // overwritten on the shared sprite before each draw.
            int i7 = this.posX2 - Sprite.layerInfo[0][13];
            int i9 = this.posY2 - Sprite.getLayerOffset();
            Sprite sprite = this.sprite;
            sprite.x = i7;
            sprite.y = i9;
            this.sprite.draw();
        }
    }

    private void refreshBounds() {
        // Actors without bounds skip computeBounds.
        if (this.bounds != null) {
            computeBounds();
        }
    }

    private void clearMoveState() {
        this.index = 0;
        this.velX = 0;
    }

    private static void resetToFullTurn() {
        // Decrements player stats[41]. Once it reaches zero or below, command 1034 runs on every
        // call, because the count keeps falling.
        int[] iArr = player.stats;
        iArr[41] = iArr[41] - 1;
        if (player.stats[41] <= 0) {
            player.runCommand(1034, -1, -1, -1, player);
        }
    }

    private void updateTargeting() {
        // Bit 2 is read before it is passed to applyStatusFlag, so value is its state from the
        // previous tick. Bit 1 records which edge was last handled, so each rising or falling
        // change is acted on once.
        boolean value = hasFlag2(2);
        applyStatusFlag(2);
        Actor actor = this.children[0];
        switch (this.action) {
            case 0:
                if (value && !hasFlag2(1)) {
                    if (actor.hasAttribute(13)) {
                        changeAction(15, 1);
                    } else if (actor.kind != 1) {
                        changeAction(0, 1);
                    }
                    addFlags2(1);
                } else if (!value && hasFlag2(1)) {
                    changeAction(5, 1);
                    applyStatusFlag(1);
                    if (lastTarget != null) {
                        setTarget(lastTarget.posX2, lastTarget.posY2);
                    }
                }
                // Action 0 plays the intro; when it finishes, the next sequence id plays and the
                // actor moves to action 1.
                if (this.sprite.isFinished()) {
                    setAnim(this.sprite.sequenceId + 1);
                    setAction(1);
                }
                // Actors with attribute 13 are tracked at their projected point 10 below
                // bounds[1], and other actors at their centre. Calling move then halt gives a
                // single step per tick.
                if (actor.hasAttribute(13)) {
                    canMoveTo(
                            (Game.idleFrames + actor.computeScreenX()) << 8,
                            (Game.requestTotal +
                                    actor.getHeightAt(actor.bounds[1] + 10 - actor.posY2)) <<
                                    8, 10240, 5120);
                } else {
                    canMoveTo(getCenterX(actor) << 8, getCenterY(actor) << 8, 10240,
                            5120);
                }
                move();
                halt();
                break;
            case 1:
                if (value && !hasFlag2(1)) {
                    if (actor.hasAttribute(13)) {
                        setAnim(16);
                    } else if (actor.kind != 1) {
                        setAnim(1);
                    }
                    addFlags2(1);
                    if (lastTarget != null) {
                        setTarget(lastTarget.posX2, lastTarget.posY2);
                    }
                } else if (!value && hasFlag2(1)) {
                    setAnim(6);
                    applyStatusFlag(1);
                }
                if (actor.hasAttribute(13)) {
                    canMoveTo(
                            (Game.idleFrames + actor.computeScreenX()) << 8,
                            (Game.requestTotal +
                                    actor.getHeightAt(actor.bounds[1] + 10 - actor.posY2)) <<
                                    8, 10240, 5120);
                } else {
                    canMoveTo(getCenterX(actor) << 8, getCenterY(actor) << 8, 10240,
                            5120);
                }
                move();
                halt();
                break;
            default:
                break;
        }
    }

    // Shifts the position/animation history by one five-slot entry and records the current state
    private void pushHistory() {
        // Counting down copies entry 20-24 into 25-29 before 15-19 is copied into 20-24; counting
        // up would overwrite an entry before it is moved. The oldest entry is dropped, so stats
        // needs at least 30 slots.
        for (int level2 = 2; level2 > 0; level2--) {
            int base = 15 + (level2 * 5);
            for (int i4 = base; i4 < base + 5; i4++) {
                this.stats[i4] = this.stats[i4 - 5];
            }
        }
        this.stats[15] = this.posX2;
        this.stats[16] = this.posY2;
        this.stats[17] = this.sprite.sequenceId;
        this.stats[18] = this.sprite.frameIndex;
        this.stats[19] = this.flags3;
    }

    private static void saveState() {
        // stats[0] to [58] become 4-byte little-endian ints at byte offsets 0 to 232. The
        // following fields use fixed offsets (248 is skipped), so any reader must use the same
        // layout. Casts truncate coinCount and the counters to short or byte.
        for (int i3 = 0; i3 < 59; i3++) {
            Game.writeIntLE(Game.resourceState, (i3 << 2) + 0, player.stats[i3]);
        }
        Game.writeIntLE(Game.resourceState, 236, player.flags3);
        Game.writeIntLE(Game.resourceState, 240, player.cameraOffset);
        Game.writeIntLE(Game.resourceState, 244, flags4);
        Game.writeIntLE(Game.resourceState, 252, Game.countX2);
        Game.writeShort(Game.resourceState, 256, (short) Game.coinCount);
        Game.writeByte(Game.resourceState, 258, (byte) Game.countY);

        // A missing Game.entityHelper is stored as -1.
        Game.writeShort(Game.resourceState, 259,
                (short) (Game.entityHelper == null ? -1 : Game.entityHelper.frameIndex));

        Game.writeByte(Game.resourceState, 261,
                (byte) Game.frameCounter);
    }

    private void resetLayout() {
        // Passes true for all three flags and 0 to reset.
        reset(true, true, true, 0);
    }
}
