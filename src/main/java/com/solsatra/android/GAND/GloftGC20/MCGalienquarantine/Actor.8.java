/*
 * Runs the per-frame behaviour of in-world actors: pickups, scripted event objects, hazards, and
 * the movement and path choices of moving actors. Every actor carries one generic int array,
 * params, whose slots mean different things in each routine; in updateEvent params[0] selects the
 * event type and getOwnerY() selects the phase within it. The routines read and write shared
 * GameEngine state (the player, the object, enemy and hitbox lists, prompt fields) and this
 * class's static counters fallingCount and eventFlag. Path choice scans the static node table
 * actorList2, uses moveTowards as its reachability test, and stores the chosen node in
 * currentWaypoint.
 */
package com.solsatra.android.GAND.GloftGC20.MCGalienquarantine;

class Actor {
    /**
     * Node table shared by all actors; only the first actorCount slots are scanned, and any slot
     * may be null and is skipped.
     */
    public static Position[] actorList2 = new Position[1000];
    public static int actorCount = 0;
    static int cursorY;
    /**
     * Decremented when a falling piece in updateEvent reaches the end of its countdown, and
     * clamped so it never goes below zero.
     */
    static int fallingCount;
    /**
     * Set to 1 while event type 35 runs phases 7 to 9, and reset to 0 when phase 10 fires its
     * attack.
     */
    static int eventFlag;
    static Actor[] actors;
    int state;
    int[] params;
    int[] bodyRect;
    int layer;
    int posY;
    int anchorX;
    int anchorY;
    int offsetY;
    int screenX;
    int screenY;
    int screenDepth;
    int[] attackRect;
    int kind;
    int posX;
    int[] rangeRect;
    Actor target;
    Sprite animator;
    Actor target3;
    Actor heldActor;
    Position currentWaypoint;
    /**
     * Four-int rectangle used with pointInRect and rectsOverlap for pickup range, on-screen checks
     * and proximity checks.
     */
    int[] bounds = new int[4];
    /**
     * The value -1 lets a type-53 event that the player is not holding restart its sequence and
     * remove itself on the same frame.
     */
    private int pendingAnimFix = -1;
    /**
     * Used only by updateHazard, where it holds the current step (0 to 3) of the timed wait,
     * start, loop and end cycle.
     */
    private int flags = 0;

    /**
     * Flag 16 is set while the check runs and cleared when the player is not in position.
     * collected stays 1 only when the give routine chosen by params[6] returns true, and only then
     * does removal happen.
     */
    private void updatePickup() {
        int collected = 1;
        setFlag(16);
        // All three must hold: the actors touch, the player can pick up, and the player's origin
        // lies inside this actor's bounds.
        if (isTouching(this, GameEngine.player) && GameEngine.player.canPickUp()
                && GameEngine.pointInRect(GameEngine.player.posX, GameEngine.player.posY, bounds)) {
            // pickupBusy is set before the give call and cleared only by a successful give, so a
            // failed give leaves it set.
            GameEngine.pickupBusy = true;
            GameEngine.player.stopMoving();
            GameEngine.player.setAction(2);
            // params[8] is an optional player animation, and -1 skips it.
            if (this.params[8] != -1) {
                GameEngine.player.playAnimation(this.params[8], -1);
            }
            // params[5] is a bit index turned into a mask; for example, params[5] = 3 passes mask
            // 8 to maskToItem.
            int item = GameEngine.maskToItem(1 << this.params[5]);
            switch (this.params[6]) {
                case 0:
                    if (GameEngine.giveItem(item)) {
                        GameEngine.pickupBusy = false;
                        // Only the first successful type-0 pickup clears the player's target and
                        // prompt and shows tutorial 8; itemHintShown keeps it from showing again.
                        if (!GameEngine.itemHintShown) {
                            GameEngine.player.clearTarget();
                            GameEngine.activePrompt = null;
                            GameEngine.promptVisible = false;
                            GameEngine.promptIndex = -1;
                            GameEngine.itemHintShown = true;
                            GameEngine.showTutorial(8);
                        }
                        break;
                    }
                    collected = 0;
                    break;
                case 1:
                    if (GameEngine.giveWeapon(item)) {
                        GameEngine.pickupBusy = false;
                        break;
                    }
                    collected = 0;
                    break;
                // Type 2 also clears the active prompt, and further down it is the only type that
                // plays no pickup sound.
                case 2:
                    if (GameEngine.giveSpecial(item)) {
                        GameEngine.pickupBusy = false;
                        GameEngine.activePrompt = null;
                        GameEngine.promptVisible = false;
                        GameEngine.promptIndex = -1;
                        break;
                    }
                    collected = 0;
                    break;
                case 3:
                    if (GameEngine.giveItem(item)) {
                        GameEngine.pickupBusy = false;
                        break;
                    }
                    collected = 0;
                    break;
                // Any params[6] outside 0 to 3 never collects, so the actor stays in the world.
                default:
                    collected = 0;
                    break;
            }
        } else {
            clearFlag(16);
            collected = 0;
        }
        if (collected != 0) {
            // A positive params[7] is passed to checkPathTo before the actor is removed.
            if (this.params[7] > 0) {
                checkPathTo(this.params[7], false);
            }
            kill();
            if (this.params[6] != 2) {
                GameEngine.playPickupSound();
            }
        }
    }

    /**
     * True for event type 35 in phases 4, 5 and 6, which are the phases that call
     * updateRidingOnPlatform before phase 7 starts.
     */
    private boolean isInHoverStage() {
        return this.params[0] == 35 && (getOwnerY() == 4 || getOwnerY() == 5 || getOwnerY() == 6);
    }

    /**
     * True for event type 35 in phases 8, 9 and 10, the last steps before the final attackAt.
     */
    private boolean isInLeaveStage() {
        return this.params[0] == 35 && (getOwnerY() == 8 || getOwnerY() == 9 || getOwnerY() == 10);
    }

    // 依事件類型 (params[0]) 更新
    private void updateEvent() {
        switch (this.params[0]) {
            case 1:
                switch (this.params[1]) {
                    case 81:
                    case 82:
                    case 83:
                    case 84:
                        {
                            // params[2] counts steps. For 12 steps the position follows a curve
                            // through tiles (p4,p5), (p6,p7) and (p8,p9), with the curve parameter
                            // at step*curveScale/12, so step 6 sits halfway along.
                            if (++this.params[2] <= 12) {
                                MathUtil.bezier(GameEngine.tileToPixelX(this.params[4]), GameEngine.tileToPixelY(this.params[5]),
                                        GameEngine.tileToPixelX(this.params[6]), GameEngine.tileToPixelY(this.params[7]),
                                        GameEngine.tileToPixelX(this.params[8]), GameEngine.tileToPixelY(this.params[9]),
                                        this.params[2] * MathUtil.curveScale / 12);
                                screenX = MathUtil.curveX;
                                screenY = MathUtil.curveY;
                                applyScreenPosition();
                                break;
                            }
                            // On landing, 81 maps to 85, 82 to 87, 83 to 86 and 84 to 88. The
                            // landed piece is drawn two layers lower, and params[2] becomes an
                            // 80-frame countdown used by cases 85 to 88.
                            int next;
                            switch (this.params[1]) {
                                case 81:
                                    next = 85;
                                    break;
                                case 82:
                                    next = 87;
                                    break;
                                case 83:
                                    next = 86;
                                    break;
                                case 84:
                                    next = 88;
                                    break;
                                default:
                                    next = -1;
                                    break;
                            }
                            this.params[1] = next;
                            setSequence(this.params[1], -1);
                            layer -= 2;
                            this.params[2] = 80;
                            break;
                        }
                    case 85:
                    case 86:
                    case 87:
                    case 88:
                        // The actor is removed once the 80-frame countdown reaches zero.
                        if (--this.params[2] <= 0) {
                            kill();
                        }
                        break;
                    case 342:
                    case 343:
                    case 344:
                    case 345:
                        {
                            // For 12 steps params[3] grows by 10 per step, and the step size is
                            // one twelfth of the distance from (p4,p5) to (p8,p9), passed to
                            // isInRangeOf.
                            if (++this.params[2] <= 12) {
                                this.params[3] += 10;
                                int step = GameEngine.distance(this.params[4], this.params[5], this.params[8], this.params[9]) / 12;
                                isInRangeOf(this.params[8], this.params[9], MathUtil.toStep(step));
                                break;
                            }
                            // The landing picks one of two random variants per source sequence,
                            // starts a 24-frame countdown and shakes the screen.
                            int next;
                            switch (this.params[1]) {
                                case 342:
                                    next = GameEngine.randomBetween(346, 347);
                                    break;
                                case 343:
                                case 344:
                                    next = GameEngine.randomBetween(348, 349);
                                    break;
                                case 345:
                                    next = GameEngine.randomBetween(350, 351);
                                    break;
                                default:
                                    next = -1;
                                    break;
                            }
                            this.params[1] = next;
                            setSequence(this.params[1], -1);
                            this.params[2] = 24;
                            GameEngine.startShake(2, 4, 16);
                            break;
                        }
                    case 346:
                    case 347:
                    case 348:
                    case 349:
                    case 350:
                    case 351:
                        // From 24 down to 16 the piece only waits. Below that, each frame closes
                        // 1/params[2] of the gap to y = 480; for example, screenY 200 with
                        // params[2] = 10 gives 280/10 + 200 = 228.
                        this.params[2]--;
                        if (this.params[2] < 16) {
                            if (this.params[2] <= 0) {
                                kill();
                                // The count is clamped so that extra removals never drive it
                                // negative.
                                if (--Actor.fallingCount < 0) {
                                    Actor.fallingCount = 0;
                                }
                            } else {
                                syncScreenPosition();
                                screenY = (480 - screenY) / this.params[2] + screenY;
                                applyScreenPosition();
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 10:
                // Sequence 16 sticks to the player's anchor while the player is carrying, then
                // hands over to sequence 21 with a countdown of 16.
                if (animator.currentSequence == 16) {
                    if (GameEngine.player.carrying) {
                        posX = GameEngine.player.posX + GameEngine.player.anchorX;
                        posY = GameEngine.player.posY + GameEngine.player.anchorY + 1;
                    }
                    if (animator.isFinished()) {
                        animator.setAnimation(21, -1);
                        this.params[2] = 16;
                    }
                    return;
                }
                if (animator.currentSequence == 21) {
                    if (GameEngine.player.carrying) {
                        posX = GameEngine.player.posX + GameEngine.player.anchorX;
                        posY = GameEngine.player.posY + GameEngine.player.anchorY + 1;
                    } else {
                        kill();
                    }
                    // The decrement comes after the test, so a countdown of 16 is read as 16, 15
                    // and so on down to -1, and the actor is removed on the eighteenth frame in
                    // sequence 21.
                    if (this.params[2]-- < 0) {
                        kill();
                        GameEngine.player.carrying = false;
                    }
                    return;
                }
                // Sequence 37 plays through, then sequence 38 lingers on a 48-frame countdown and
                // clears the player's target3 if it points here.
                if (animator.currentSequence == 37) {
                    if (animator.isFinished()) {
                        animator.setAnimation(38, -1);
                        this.params[2] = 48;
                    }
                    return;
                }
                if (animator.currentSequence == 38) {
                    if (this.params[2]-- < 0) {
                        kill();
                        if (GameEngine.player.target3 == this) {
                            GameEngine.player.target3 = null;
                        }
                    }
                    return;
                }
                // Any other sequence stays while it is still animating and its bounds overlap the
                // view; otherwise it is removed and released from the player's target3.
                if (!animator.isFinished() && GameEngine.rectsOverlap(bounds, GameEngine.viewRect)) {
                    return;
                }
                kill();
                if (GameEngine.player.target3 == this) {
                    GameEngine.player.target3 = null;
                }
                return;
            case 11:
                // In phase 1, every frame of overlap with the player's body costs the player 20.
                // The actor is removed as soon as its bounds leave the view.
                switch (getOwnerY()) {
                    case 1:
                        updateRect(0);
                        GameEngine.player.updateRect(1);
                        if (!GameEngine.isEmptyRect(attackRect) && GameEngine.rectsOverlap(attackRect, GameEngine.player.bodyRect)) {
                            GameEngine.player.hurt(null, 20, 0);
                        }
                        break;
                    default:
                        break;
                }
                if (!GameEngine.rectsOverlap(bounds, GameEngine.viewRect)) {
                    kill();
                }
                break;
            case 13:
                if (getOwnerY() == 0) {
                    applyDamage(0, 12, 6);
                }
                break;
            case 28:
                switch (getOwnerY()) {
                    case 0:
                    case 3:
                        {
                            // Phase 0 scales its amount from the player's difficulty and phase 3
                            // uses a fixed 350. When the power-up bit test passes, the amount
                            // grows by powerUpPercent; for example, 350 at 20 percent gives
                            // 350*120/100 = 420.
                            int amount = 350;
                            if (getOwnerY() == 0) {
                                int difficulty = GameEngine.player.getDifficulty();
                                amount = Player.scaleDamage(difficulty);
                            }
                            applyDamage(Player.hasPowerUp() && hasBit(this.params[11], 4)
                                    ? amount * (Player.powerUpPercent + 100) / 100 : amount, 2, this.params[11]);
                            break;
                        }
                    default:
                        break;
                }
                break;
            case 35:
                // The phase advances before it is read, so the switch sees this frame's phase.
                advancePhase();
                switch (getOwnerY()) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        {
                            // Phases 0 to 3 each fire one projectile. Phases 0 and 1 take their
                            // amount from scaled stats 25 and 26, phase 2 uses 700, and phase 3
                            // uses 50 of type 3 with the enabled flag off.
                            int type;
                            int amount;
                            boolean enabled;
                            if (getOwnerY() == 0) {
                                int stat = GameEngine.statValue(25);
                                amount = Player.scaleDamage(stat);
                                type = 2;
                                enabled = true;
                            } else if (getOwnerY() == 1) {
                                int stat = GameEngine.statValue(26);
                                amount = Player.scaleDamage(stat);
                                type = 2;
                                enabled = true;
                            } else if (getOwnerY() == 3) {
                                amount = 50;
                                type = 3;
                                enabled = false;
                            } else {
                                type = 2;
                                amount = 700;
                                enabled = true;
                            }
                            fireProjectile(amount, type, 7, enabled);
                            break;
                        }
                    case 4:
                        {
                            updateRidingOnPlatform();
                            // Any enemy of enemy kind that is not visible, touches this actor and
                            // is within 60 switches it to phase 5.
                            for (int i = 0; i < GameEngine.enemyCount; i++) {
                                Actor enemy = GameEngine.enemies[i];
                                if (isEnemyKind(enemy.kind) && !isVisible(enemy) && isTouching(enemy, this)
                                        && GameEngine.actorDistance(this, enemy) <= 60) {
                                    setSequence(5, 1);
                                }
                            }
                            int limit = GameEngine.statMax(25);
                            // The player collects it by touching it within 40 while params[24] is
                            // below statMax(25). The effect always spawns, but the actor is
                            // removed only if giveItem(1) succeeds.
                            if (isTouching(this, GameEngine.player) && GameEngine.player.params[24] < limit
                                    && GameEngine.actorDistance(this, GameEngine.player) <= 40) {
                                spawnEffectAt(111, GameEngine.player.posX + GameEngine.player.anchorX,
                                        GameEngine.player.bounds[1] + GameEngine.player.anchorY);
                                if (GameEngine.giveItem(1)) {
                                    GameEngine.playPickupSound();
                                    GameEngine.player.changeState(1);
                                    GameEngine.player.resetGrab(-1);
                                    kill();
                                }
                            }
                            break;
                        }
                    case 5:
                        // Phase 5 plays once, then moves to phase 6 two layers higher; phase 6
                        // plays once, then attacks in mode 0 and removes the actor.
                        updateRidingOnPlatform();
                        if (animator.isFinished()) {
                            setSequence(6, 1);
                            layer += 2;
                        }
                        break;
                    case 6:
                        updateRidingOnPlatform();
                        if (animator.isFinished()) {
                            attackAt(posX, posY, 0);
                            kill();
                        }
                        break;
                    case 7:
                        // Same curve motion as event type 1, but over 8 steps, so the parameter
                        // moves in eighths of curveScale.
                        if (++this.params[2] <= 8) {
                            MathUtil.bezier(GameEngine.tileToPixelX(this.params[4]), GameEngine.tileToPixelY(this.params[5]),
                                    GameEngine.tileToPixelX(this.params[6]), GameEngine.tileToPixelY(this.params[7]),
                                    GameEngine.tileToPixelX(this.params[8]), GameEngine.tileToPixelY(this.params[9]),
                                    this.params[2] * MathUtil.curveScale / 8);
                            screenX = MathUtil.curveX;
                            screenY = MathUtil.curveY;
                            applyScreenPosition();
                            break;
                        }
                        // After the curve the actor drops one layer into phase 8. Flag 512 is
                        // cleared and the layer is pinned to 70 only when the animation frame
                        // reads 12.
                        setSequence(8, 1);
                        layer--;
                        if (getAnimFrame() == 12) {
                            clearFlag(512);
                            layer = 70;
                        }
                        eventFlag = 1;
                        break;
                    case 8:
                        // Phases 8, 9 and 10 each advance when their animation ends; 8 also plays
                        // sound 14, and 10 attacks in mode 1 and resets eventFlag.
                        updateRidingOnPlatform();
                        if (animator.isFinished()) {
                            setSequence(9, 1);
                            eventFlag = 1;
                            GameEngine.playSound(14);
                        }
                        break;
                    case 9:
                        updateRidingOnPlatform();
                        if (animator.isFinished()) {
                            setSequence(10, 1);
                            eventFlag = 1;
                        }
                        break;
                    case 10:
                        updateRidingOnPlatform();
                        if (animator.isFinished()) {
                            attackAt(posX, posY, 1);
                            kill();
                            eventFlag = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 49:
                // Only phase 67 is active: sound 17 plays on sprite frame 12, and the player takes
                // 250 on every frame that attackRect overlaps the body.
                if (getOwnerY() == 67) {
                    if (getSpriteFrame() == 12) {
                        GameEngine.playSound(17);
                    }
                    updateRect(0);
                    if (GameEngine.rectsOverlap(attackRect, GameEngine.player.bodyRect)) {
                        dealDamage(GameEngine.player, 250, 17, 0, 0, -1);
                    }
                }
                break;
            case 53:
                // Active in phases 0 to 14 and 38 to 67. All three rectangles are refreshed, and
                // objects are scanned only when none of them is empty.
                if (getOwnerY() >= 0 && getOwnerY() <= 14 || getOwnerY() >= 38 && getOwnerY() <= 67) {
                    updateRect(0);
                    updateRect(1);
                    updateRect(2);
                    if (!GameEngine.isEmptyRect(attackRect) && !GameEngine.isEmptyRect(bodyRect) && !GameEngine.isEmptyRect(rangeRect)) {
                        for (int i = 0; i < GameEngine.objectCount; i++) {
                            Actor other = GameEngine.objects[i];
                            // Objects go to the damage branch only when they are neither visible
                            // nor allied and are an enemy kind, a shielded kind 12, a stunned kind
                            // 39, kind 19 with params[0] 14 in phase 2 or 12, or kind 11.
                            if (!isEnemyKind(other.kind) && (other.kind != 12 || !other.isShielded()) && (other.kind != 39 || !other.isStunned())
                                    && (other.kind != 19 || other.params[0] != 14 || other.getOwnerY() != 2 && other.getOwnerY() != 12) && other.kind != 11
                                    || isVisible(other) || isAllied(this, other)) {
                                // In the other branch only kind-6 objects in state 1 are affected,
                                // and they are destroyed when any of the three rectangles overlaps
                                // them or they are within 120.
                                if (other.kind == 6 && other.state == 1
                                        && (GameEngine.rectsOverlap(attackRect, other.bounds) || GameEngine.rectsOverlap(bodyRect, other.bounds)
                                        || GameEngine.rectsOverlap(rangeRect, other.bounds) || GameEngine.actorDistance(this, other) <= 120)) {
                                    other.destroy();
                                }
                            } else {
                                other.updateRect(0);
                                if (GameEngine.rectsOverlap(attackRect, other.attackRect) || GameEngine.rectsOverlap(bodyRect, other.attackRect)
                                        || GameEngine.rectsOverlap(rangeRect, other.attackRect)) {
                                    // The offset from this actor to the target is passed along
                                    // with the damage.
                                    dealDamage(other, baseDamage(0), 1, other.posX - posX, other.posY - posY, -1);
                                }
                            }
                        }
                    }
                    // When the player is not holding this actor, the sequence restarts at the same
                    // sprite frame so the picture stays put, and the actor is removed.
                    if (GameEngine.player.heldActor != this && pendingAnimFix == -1) {
                        int frame = getSpriteFrame();
                        restartSequence(getOwnerY(), 1);
                        animator.setFrame(frame);
                        kill();
                        break;
                    }
                    // A held actor is released and removed once the player leaves states 37, 39,
                    // 40 and 41.
                    if (GameEngine.player.heldActor == this && GameEngine.player.state != 39 && GameEngine.player.state != 40
                            && GameEngine.player.state != 41 && GameEngine.player.state != 37) {
                        GameEngine.player.heldActor = null;
                        int frame = getSpriteFrame();
                        restartSequence(getOwnerY(), 1);
                        animator.setFrame(frame);
                        kill();
                    }
                }
                break;
            default:
                break;
        }
        if (animator == null || animator.isFinished()) {
            // Type 35 phases 0 and 1 also reset the player's grab before removal.
            if (this.params[0] == 35 && (getOwnerY() == 0 || getOwnerY() == 1)) {
                GameEngine.player.resetGrab(-1);
            }
            kill();
        }
    }

    /**
     * Bitwise OR of the two masks; for example, 0x4 with 0x10 gives 0x14.
     */
    static int combineFlags(int flags, int bits) {
        return flags | bits;
    }

    /**
     * Tile 2 always yields -1. On other tiles, mode 0 survives only on tile 12, mode 1 becomes 0
     * on tile 12, mode 2 becomes -1 on tile 12, and every other case returns mode unchanged.
     */
    private static int resolveTileMode(int x, int y, int mode) {
        if (GameEngine.tileAt(x, y) == 2) {
            mode = -1;
        } else if (mode == 0 && GameEngine.tileAt(x, y) != 12) {
            mode = -1;
        } else if (mode == 1 && GameEngine.tileAt(x, y) == 12) {
            mode = 0;
        } else if (mode == 2 && GameEngine.tileAt(x, y) == 12) {
            mode = -1;
        }
        return mode;
    }

    /**
     * A null actor is ignored, so the facing stays as it was.
     */
    private void faceActor(Actor other) {
        if (other != null) {
            lookAt(other.posX, other.posY);
        }
    }

    /**
     * State 0 is the active state, state 1 runs until its animation ends, and state 2 comes after
     * removal. Bits of params[4] switch the separate behaviours on.
     */
    private void updateHazard() {
        switch (this.state) {
            case 0:
                this.advancePhase();
                // While frozen, the first live hitbox inside attackRect deals damage and is set to
                // state 2 so it cannot hit again; the break limits the check to one hit per frame.
                if (this.isFrozen()) {
                    this.updateRect(0);
                    for (int i = 0; i < GameEngine.hitboxCount; i++) {
                        Actor a1 = GameEngine.hitboxes[i];
                        // For hitbox types outside the listed set the hit needs isHidden(); for
                        // the listed types it needs isInvulnerable().
                        if (a1 != null && a1.state != 2
                                && (a1.params[0] != 8 && a1.params[0] != 9
                                && a1.params[0] != 11
                                && a1.params[0] != 28
                                && a1.params[0] != 20
                                && a1.params[0] != 21
                                && a1.params[0] != 22
                                && a1.params[0] != 23
                                && a1.params[0] != 16
                                && a1.params[0] != 7
                                && a1.params[0] != 29 ? this.isHidden()
                                : this.isInvulnerable())
                                && GameEngine.actorInRect(a1, this.attackRect)) {
                            // Base damage is scaled by the hitbox's params[22] as a percentage;
                            // for example, 200 at 50 gives 100.
                            this.applyHit(this, baseDamage(a1.params[0]) * a1.params[22] / 100,
                                    a1.params[3], a1.params[4], a1.params[0], a1.params[23]);
                            a1.state = 2;
                            break;
                        }
                    }
                }
                // With bit 0x4000 set, a finished animation in stealth, alarm or lockdown mode
                // while on screen re-enters state 0.
                if (this.animator.isFinished() && (GameEngine.isStealthMode() || GameEngine.isAlarmMode() || GameEngine.isLockdown())
                        && GameEngine.isInView(this) && (this.params[4] & 0x4000) != 0) {
                    this.changeState(0);
                }
                // Bit 1 enables alerts. With bit 0x4000 as well, params[15] and params[16] time
                // the wait, params[12], params[13] and params[14] are the start, loop and end
                // sequences, params[17] and params[18] time the loop, and params[1] is the idle
                // sequence.
                if ((this.params[4] & 1) != 0) {
                    if ((this.params[4] & 0x4000) != 0) {
                        // flags 循環: 等待 → 開始 → 持續 → 結束
                        switch (this.flags) {
                            case 0:
                                this.params[15]--;
                                if (this.params[15] < 0) {
                                    this.setSequence(this.params[12], 1);
                                    this.flags = 1;
                                }
                                break;
                            case 1:
                                if (this.animator.isFinished()) {
                                    this.setSequence(this.params[13], -1);
                                    this.flags = 2;
                                    if (this.params[0] == 53) {
                                        this.layer += 10;
                                    }
                                    this.params[17] = this.params[18];
                                }
                                break;
                            case 2:
                                this.params[17]--;
                                if (this.params[17] < 0) {
                                    this.setSequence(this.params[14], 1);
                                    this.flags = 3;
                                }
                                // Type 53 sends alert 1 during the loop; every other type sends
                                // 14.
                                this.alertNeighbors(this.params[0] == 53 ? 1 : 14);
                                break;
                            case 3:
                                if (this.animator.isFinished()) {
                                    this.setSequence(this.params[1], -1);
                                    if (this.params[0] == 53) {
                                        this.layer -= 10;
                                    }
                                    this.flags = 0;
                                    this.params[15] = this.params[16];
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        this.alertNeighbors(14);
                    }
                }
                // When params[6] drops to zero or below the hazard enters state 1, and the sprite
                // in table slot 14 also attacks in mode 2.
                if (this.params[6] <= 0) {
                    this.changeState(1);
                    if (this.animator.spriteData == GameEngine.spriteTable[14]) {
                        this.attackAt(this.posX, this.posY, 2);
                    }
                }
                // Bit 0x40 makes the hazard the player's target3 while the player's origin lies
                // inside attackRect; bit 0x1000 does the same for kind-1 objects.
                if ((this.params[4] & 0x40) != 0) {
                    this.updateRect(0);
                    if (GameEngine.pointInRect(GameEngine.player.posX, GameEngine.player.posY, this.attackRect)) {
                        GameEngine.player.target3 = this;
                    }
                }
                if ((this.params[4] & 0x1000) != 0) {
                    this.updateRect(0);
                    for (int i = 0; i < GameEngine.objectCount; i++) {
                        Actor other = GameEngine.objects[i];
                        if (other != null && other.kind == 1 && GameEngine.pointInRect(other.posX, other.posY, this.attackRect)) {
                            other.target3 = this;
                        }
                    }
                }
                this.resetView();
                break;
            case 1:
                // Bits 2 and 4 of params[4] send alert 13 in states 1 and 2. State 1 leaves the
                // engine's list when its animation ends.
                if ((this.params[4] & 2) != 0) {
                    this.alertNeighbors(13);
                }
                if (this.animator.isFinished()) {
                    this.changeState(2);
                    GameEngine.removeActor(this);
                }
                break;
            case 2:
                if ((this.params[4] & 4) != 0) {
                    this.alertNeighbors(13);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Picks a base speed by state (512 by default) and halves it only while target3 is still
     * valid. Kind 12 stays valid in state 2 within 100, kind 104 never halves, and other kinds
     * stay valid while this actor's origin is inside their attackRect and they are not visible. A
     * target that fails its test is cleared. For example, state 50 with a valid kind-12 target
     * gives 1280 >> 1 = 640.
     */
    private int getMoveSpeed() {
        int halve = 1;
        int amount = 512;
        if (this.state == 23) {
            amount = 2048;
        } else if (this.state == 38 || this.state == 5 || this.state == 39 || this.state == 44) {
            if (this.isPhaseTwo()) {
                amount = 1536;
            } else if (this.isStatusMoving()) {
                amount = 768;
            }
        } else if (this.state == 26 || this.state == 37 || this.state == 45) {
            // States 26, 37 and 45 slow to 256 unless params[8] is 2.
            if (this.params[8] != 2) {
                amount = 256;
            }
        } else if (this.state == 50 || this.state == 51) {
            amount = 1280;
        } else if (this.state == 65) {
            amount = 1024;
        }
        if (this.target3 != null) {
            if (this.target3.kind == 12) {
                if (this.target3.state != 2 || GameEngine.actorDistance(this, this.target3) > 100) {
                    this.target3 = null;
                    halve = 0;
                }
            } else if (this.target3.kind != 104) {
                this.target3.updateRect(0);
                if (!GameEngine.pointInRect(this.posX, this.posY, this.target3.attackRect) || isVisible(this.target3)) {
                    this.target3 = null;
                    halve = 0;
                }
            } else {
                halve = 0;
            }
        } else {
            halve = 0;
        }
        if (halve != 0) {
            return amount >> 1;
        }
        return amount;
    }

    /**
     * Takes the scaled stat from params[5] and halves it in the listed level type and mode pairs;
     * for example, 300 becomes 150.
     */
    private int getDamage() {
        int amount = scaledStat(this, this.params[5], 1);
        if (GameEngine.levelType == 0 && (GameEngine.isDarkMode() || GameEngine.isStealthMode() || GameEngine.isStealthMode())
                || GameEngine.levelType == 1 && (GameEngine.isEscapeMode() || GameEngine.isTimedMode())) {
            amount >>= 1;
        }
        return amount;
    }

    /**
     * A positive params[14] or a counter leads to engaging unless the actor is held; in coop or
     * boss fights the counter path also needs checkBits. The last branch reads the target's
     * position, so target must be non-null when that branch is reached.
     */
    private boolean shouldEngage() {
        boolean retval = false;
        Actor actor = this.target;
        boolean bl = ((this.params[14]) > 0);
        if (bl && !this.isStatusHeld()) {
            retval = true;
        } else if (this.hasCounter() && !this.isStatusHeld()) {
            retval = GameEngine.isCoopMode() || GameEngine.isBossFight() ?
                    this.checkBits(this.posX, this.posY) :
                    true;
        } else if (this.checkBits(this.posX, this.posY) && !this.hasLineOfSight(this.posX, this.posY, actor.posX, actor.posY, 0)) {
            retval = true;
        }
        return retval;
    }

    private boolean hasCharge() {
        return this.params[24] > 0;
    }

    /** 目標附近是否有可到達的路徑點 */
    private boolean hasReachableWaypoint() {
        // Only the listed level types can return true. A state-2 node counts when moveTowards, run
        // from the target's position, says it can be reached.
        if (GameEngine.levelType == 0 || GameEngine.levelType == 6 || GameEngine.levelType == 7
                || GameEngine.levelType == 2 || GameEngine.levelType == 4
                || GameEngine.levelType == 5 || GameEngine.levelType == 10
                || GameEngine.levelType == 8) {
            for (int i = 0; i < actorCount; i++) {
                Position waypoint = actorList2[i];
                if (waypoint == null || waypoint.state != 2
                        || !this.target.moveTowards(this.target.posX, this.target.posY, waypoint.pixelX, waypoint.pixelY))
                    continue;
                return true;
            }
            return false;
        }
        return false;
    }

    private boolean isPhaseTwo() {
        return !this.isLocked() && this.params[8] == 2;
    }

    /**
     * params[2] is current health, params[4] is maximum health and params[19] is the last
     * threshold passed. Each call records at most one threshold (75, 50, 25 or 0 percent) and
     * returns 0 to 3, or -1. For example, with a maximum of 400 and health 150, successive calls
     * return 0 and then 1.
     */
    private int k_hp_ratio() {
        int result = 0;
        int cur_hp = this.params[2];
        if (cur_hp < this.params[4] * 3 / 4 && this.params[19] > 75) {
            this.params[19] = 75;
        } else if (cur_hp < this.params[4] * 2 / 4 && this.params[19] > 50) {
            this.params[19] = 50;
            result = 1;
        } else if (cur_hp < this.params[4] / 4 && this.params[19] > 25) {
            this.params[19] = 25;
            result = 2;
        } else if (cur_hp <= 0 && this.params[19] > 0) {
            this.params[19] = 0;
            result = 3;
        } else {
            result = -1;
        }
        return result;
    }

    /** 選擇通往目標的路徑點 */
    private void findWaypoint() {
        int DistanceToMark = 0;
        Position endMarkTmp = null;

        // First pass: a state-6 node reachable from the target links through kind or posX to a
        // node id. If this actor can reach the linked node, it is taken with offsetY 1 (kind link)
        // or 2 (posX link).
        for (int i = 0; i < actorCount; i++) {
            Position pos = actorList2[i];
            if (pos != null && pos.state == 6
                    && this.target.moveTowards(this.target.posX, this.target.posY, pos.pixelX, pos.pixelY)) {
                if (pos.kind != -1) {
                    Position tmpPos = findInstanceById(pos.kind);
                    if (this.moveTowards(this.posX, this.posY, tmpPos.pixelX, tmpPos.pixelY)) {
                        tmpPos.offsetY = 1;
                        this.currentWaypoint = tmpPos;
                        return;
                    }
                } else if (pos.posX != -1) {
                    Position tmpPos = findInstanceById(pos.posX);
                    if (this.moveTowards(this.posX, this.posY, tmpPos.pixelX, tmpPos.pixelY)) {
                        tmpPos.offsetY = 2;
                        this.currentWaypoint = tmpPos;
                        return;
                    }
                }
            }
        }
        // Second pass: keeps the state-2 node (state 5 in level type 6 stealth) that the target
        // can reach and that lies nearest to the target. A distance of 0 means none has been
        // chosen yet.
        int DistanceToMarkEnd = 0;
        for (int i = 0; i < actorCount; i++) {
            Position pos = actorList2[i];
            if (pos == null) {
                continue;
            }
            if (GameEngine.levelType == 6 && GameEngine.isStealthMode()) {
                if (pos.state != 5) continue;
            } else if (pos.state != 2) continue;
            if (!this.target.moveTowards(this.target.posX, this.target.posY,
                    pos.pixelX, pos.pixelY)) continue;
            if (DistanceToMarkEnd == 0) {
                DistanceToMarkEnd = GameEngine.distance(this.target.posX, this.target.posY,
                        pos.pixelX, pos.pixelY);
                endMarkTmp = pos;
            } else {
                int calc = GameEngine.distance(this.target.posX, this.target.posY,
                        pos.pixelX, pos.pixelY);
                if (calc >= DistanceToMarkEnd) continue;
                DistanceToMarkEnd = calc;
                endMarkTmp = pos;
            }
        }
        if (endMarkTmp != null) {
            // The chosen node is marked -1. Its kind links and its posX links are then followed
            // separately, summing hop lengths until a node reachable from this actor turns up; a
            // chain that runs out scores -1.
            endMarkTmp.offsetY = -1;
            int DistanceMarkToPoint = 0;
            Position markTmp = endMarkTmp;
            while (!this.moveTowards(this.posX, this.posY, markTmp.pixelX, markTmp.pixelY)) {
                int lastX = markTmp.pixelX;
                int lastY = markTmp.pixelY;
                markTmp = findInstanceById(markTmp.kind);
                if (markTmp == null) {
                    DistanceMarkToPoint = -1;
                    break;
                }
                DistanceMarkToPoint += GameEngine.distance(lastX, lastY, markTmp.pixelX, markTmp.pixelY);
            }
            while (!this.moveTowards(this.posX, this.posY, endMarkTmp.pixelX, endMarkTmp.pixelY)) {
                int lastX = endMarkTmp.pixelX;
                int lastY = endMarkTmp.pixelY;
                endMarkTmp = findInstanceById(endMarkTmp.posX);
                if (endMarkTmp == null) {
                    DistanceToMark = -1;
                    break;
                }
                DistanceToMark += GameEngine.distance(lastX, lastY, endMarkTmp.pixelX, endMarkTmp.pixelY);
            }
            // The shorter chain wins and a tie goes to the kind chain with offsetY 1. For example,
            // kind 300 against posX 200 picks the posX endpoint with offsetY 2; when both chains
            // fail, currentWaypoint is null.
            if (DistanceMarkToPoint == -1 && DistanceToMark == -1) {
                this.currentWaypoint = null;
            } else if (DistanceMarkToPoint != -1 && DistanceToMark == -1) {
                markTmp.offsetY = 1;
                this.currentWaypoint = markTmp;
            } else if (DistanceMarkToPoint == -1 && DistanceToMark != -1 || DistanceMarkToPoint > DistanceToMark) {
                endMarkTmp.offsetY = 2;
                this.currentWaypoint = endMarkTmp;
            } else {
                markTmp.offsetY = 1;
                this.currentWaypoint = markTmp;
            }
        }
    }
}
