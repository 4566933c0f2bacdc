/*
 * Holds one game entity's data: its kind, a fixed-point position with 8 fractional bits, per-frame
 * step and acceleration values, a bit set in flags, a general params array, and links to a
 * partner, an owner and a target actor. Callers move it between numbered states through
 * startAction, startSubAction or setPhase; each one picks an animation or speed for that state,
 * then records the old and new state. applyDamage takes health from params[1] and sends deaths to
 * Game. kill, handleRelease and clearReferences detach the actor from Game's selected and followed
 * slots. Movement runs through applyVelocity, and terrain is sampled in 20-pixel tile cells, so
 * most members rely on the shared Game and PlayerActor statics being set up.
 */
package com.solsatra.android.GAND.GloftGC20.MCGalienquarantine;

class Actor
{
    /**
     * Counted down by tickCooldown and held at zero. isReady2 reports true once it reaches zero.
     */
    int cooldownTimer;
    
    
    /**
     * Selects the special cases in kill, activate, handleRelease, isAirborne and getSpriteSet; the
     * last uses it as an index into Game.spriteIndex.
     */
    int kind;
    /**
     * kill matches this against params[5] and spawnId of other kind-11 actors to flag the whole
     * group.
     */
    int spawnId;
    int layer;
    /**
     * Bit set read through hasFlag. kill sets 0x10000, handleRelease sets 0x20 (which makes
     * isActive2 false), activate clears 0x20, 0x10 and 0x40, and isHeld tests 0x200.
     */
    int flags;
    /**
     * Written at the end of every start method, after prevState receives the old value.
     */
    int state;
    int prevState;
    /**
     * Meaning depends on kind and index. For example, applyDamage treats params[1] as the amount a
     * hit is subtracted from, and getOwner looks up params[5].
     */
    int[] params;
    /**
     * kill and detachChild kill this actor as well. linkChild and unlinkChild toggle its flags.
     */
    Actor partner;
    /**
     * Cache filled lazily by getOwner.
     */
    Actor effect4;
    static Actor focusActor;
    /**
     * Fixed point with 8 fractional bits: posX >> 8 gives pixels, and dividing that by 20 gives
     * the tile column, e.g. 5376 >> 8 = 21 px, which falls in cell 1.
     */
    int posX;
    int posY;
    /**
     * Per-frame displacement in the same fixed-point units, added to the position by
     * applyVelocity.
     */
    int stepX;
    int stepY;

    /**
     * Unlisted values of n change no animation but are still stored as the new state. Several
     * cases set params[25] to 80 before choosing a speed, and case 33 sets it to 0.
     */
    public final void startAction(final int n) {
        switch (n) {
            case 4: {
                this.setSpeed(4, -1);
                break;
            }
            case 17: {
                this.params[25] = 80;
                this.setSpeed(163, -1);
                this.refreshBaseFrame();
                break;
            }
            case 18: {
                this.params[25] = 80;
                this.setSpeed(173, -1);
                this.refreshBaseFrame();
                break;
            }
            case 35: {
                this.params[25] = 80;
                this.setSpeed(183, -1);
                this.refreshBaseFrame();
                break;
            }
            case 13: {
                this.setSpeed(158, 1);
                this.refreshBaseFrame();
                break;
            }
            case 14: {
                this.setSpeed(168, 1);
                this.refreshBaseFrame();
                break;
            }
            case 1:
            case 3: {
                this.setSpeed(0, -1);
                break;
            }
            case 5: {
                this.params[34] = -1;
                this.params[35] = -1;
                this.setSpeed(29, -1);
                break;
            }
            case 49: {
                this.snapTo(this.target);
                this.setSpeed(313, 1);
                break;
            }
            case 50: {
                this.params[34] = -1;
                this.params[35] = -1;
                this.setSpeed(318, -1);
                break;
            }
            case 51:
            case 64: {
                this.setSpeed(318, -1);
                break;
            }
            case 52: {
                this.setSpeed(323, 1);
                break;
            }
            case 2: {
                // A negative params[0] skips the sequence change, but state 2 is still recorded
                // below.
                if (this.params[0] >= 0) {
                    this.setSequence(this.params[0], -1);
                    break;
                }
                break;
            }
            case 6: {
                this.snapTo(this.target);
                this.setSpeed(9, 1);
                break;
            }
            case 7: {
                this.setSpeed(119, 1);
                break;
            }
            case 8: {
                this.setSpeed(0, 1);
                break;
            }
            case 9: {
                this.snapTo(this.target);
                this.setSpeed(14, 1);
                break;
            }
            case 10: {
                this.setSpeed(135, 1);
                break;
            }
            case 11: {
                this.setSpeed(195, 1);
                break;
            }
            case 12: {
                // Aims straight at the player. The sin and cos of the angle are shifted left by 9
                // before toFixed, so the step length does not depend on distance; only its
                // direction follows the two positions.
                final int af = MathUtil.angle(Game.player.posX - this.posX, Game.player.posY - this.posY);
                this.stepX = MathUtil.toFixed(MathUtil.cos(af) << 9);
                this.stepY = MathUtil.toFixed(MathUtil.sin(af) << 9);
                this.setSpeed(4, -1);
                this.refreshBaseFrame();
                break;
            }
            case 15: {
                this.setSpeed(39, 1);
                this.params[2] = 0;
                this.refreshBaseFrame();
                break;
            }
            case 16: {
                this.setSpeed(101, 1);
                this.params[2] = 0;
                this.refreshBaseFrame();
                break;
            }
            case 19: {
                this.params[25] = 80;
                break;
            }
            case 20: {
                // Refills params[20] from the player's maximum, sets bit 0x20000000 and zeroes all
                // motion before switching animMode.
                this.params[20] = PlayerActor.getMaxHealth();
                this.addFlags(536870912);
                this.clearVelocity();
                this.animMode = 2;
                break;
            }
            case 21: {
                this.params[24] = 16;
                this.setSpeed(24, -1);
                break;
            }
            case 22:
            case 23: {
                this.setSpeed(34, 1);
                break;
            }
            case 24: {
                this.setSpeed(89, 1);
                break;
            }
            case 25: {
                this.setSpeed(49, 1);
                break;
            }
            case 26: {
                this.setSpeed(59, -1);
                break;
            }
            case 27: {
                this.setSpeed(64, 1);
                break;
            }
            case 28: {
                this.snapTo(this.target);
                this.setSpeed(69, 1);
                break;
            }
            case 29: {
                this.setSpeed(54, 1);
                break;
            }
            case 30: {
                this.setSpeed(54, -1);
                break;
            }
            case 31:
            case 32: {
                this.setSpeed(74, 1);
                this.params[2] = 0;
                this.refreshBaseFrame();
                break;
            }
            case 33: {
                this.params[25] = 0;
                this.params[2] = 0;
                this.refreshBaseFrame();
                break;
            }
            case 34: {
                this.setSpeed(178, 1);
                this.refreshBaseFrame();
                break;
            }
            case 36: {
                this.setSpeed(96, 1);
                this.params[2] = 0;
                this.refreshBaseFrame();
                break;
            }
            case 37: {
                this.setSpeed(129, -1);
                break;
            }
            case 38: {
                this.setSpeed(29, -1);
                break;
            }
            case 39: {
                this.setSpeed(318, -1);
                break;
            }
            case 40: {
                this.currentWaypoint = null;
                this.setSequence(113, 1);
                this.refreshBaseFrame();
                break;
            }
            case 41: {
                this.setSequence(114, -1);
                this.target2 = null;
                break;
            }
            case 42: {
                this.setSequence(115, 1);
                break;
            }
            case 43: {
                this.setSequence(124, -1);
                break;
            }
            case 44: {
                this.setSpeed(29, -1);
                break;
            }
            case 45: {
                this.setSpeed(129, -1);
                break;
            }
            case 47: {
                this.setSpeed(303, 1);
                break;
            }
            case 48: {
                this.setSpeed(308, -1);
                break;
            }
            case 53: {
                this.params[2] = 0;
                this.setSpeed(328, 1);
                this.refreshBaseFrame();
                Game.playSound(31);
                break;
            }
            case 55: {
                this.params[2] = 0;
                this.setSequence(193, 1);
                this.refreshBaseFrame();
                break;
            }
            case 54: {
                this.params[2] = 0;
                this.params[25] = 80;
                this.setSpeed(333, 1);
                this.refreshBaseFrame();
                break;
            }
            case 56: {
                this.params[2] = 0;
                this.params[25] = 80;
                this.setSequence(194, 1);
                this.refreshBaseFrame();
                break;
            }
            case 57: {
                this.setSpeed(200, 1);
                this.refreshBaseFrame();
                break;
            }
            case 58: {
                this.setSpeed(210, 1);
                this.refreshBaseFrame();
                break;
            }
            case 59: {
                this.params[25] = 80;
                this.setSpeed(205, -1);
                this.refreshBaseFrame();
                break;
            }
            case 60: {
                this.params[25] = 80;
                this.setSpeed(215, -1);
                this.refreshBaseFrame();
                break;
            }
            case 61: {
                // Rebases the current sequence by the direction in params[7] and turns that
                // direction four steps round a cycle of eight. With sequenceIndex 100, params[7] =
                // 2 gives 98 and a move count of 6; params[7] = 6 gives 100 - 8 + 6 = 98 and a
                // move count of 2.
                final int sequenceIndex = this.animator.sequenceIndex;
                int n2;
                if (this.params[7] >= 5) {
                    n2 = sequenceIndex - 8 + this.params[7];
                }
                else {
                    n2 = sequenceIndex - this.params[7];
                }
                this.setMoveCount((this.params[7] + 4) % 8);
                this.setSpeed(n2, -1);
                break;
            }
            case 62: {
                this.setSpeed(220, 1);
                this.refreshBaseFrame();
                break;
            }
            case 63: {
                this.params[25] = 80;
                this.setSpeed(225, -1);
                this.refreshBaseFrame();
                break;
            }
            case 65: {
                // Steps away from the player on each axis at computeSpeed. For example, posX 500
                // against a player at 300 gives +speed. Equal coordinates take the -1 sign.
                final int computeSpeed = this.computeSpeed();
                this.params[37] = -1;
                this.stepX = ((this.posX > Game.player.posX) ? 1 : -1) * computeSpeed;
                this.stepY = ((this.posY > Game.player.posY) ? 1 : -1) * computeSpeed;
                this.setSpeed(318, -1);
                break;
            }
            case 66: {
                this.setSequence(352, 1);
                this.refreshBaseFrame();
                break;
            }
            case 67: {
                this.params[25] = 0;
                this.setSequence(352, -1);
                this.refreshBaseFrame();
                break;
            }
            case 68: {
                this.currentWaypoint = null;
                this.setSequence(59, -1);
                this.refreshBaseFrame();
                break;
            }
        }
        // Stored after the switch, so repeating the current n leaves prevState equal to state.
        this.prevState = this.state;
        this.state = n;
    }

    /**
     * Each case chooses one of two moves depending on isAtHome, then records the state just as
     * startAction does.
     */
    public final void startSubAction(final int n) {
        switch (n) {
            case 1:
            case 2: {
                if (this.isAtHome()) {
                    this.advanceMove(0, -1, 0);
                    break;
                }
                this.advanceMove(3, -1, 0);
                break;
            }
            case 3: {
                if (this.isAtHome()) {
                    this.advanceMove(42, 1, 0);
                    break;
                }
                this.advanceMove(88, 1, 0);
                // The sound plays only on the move used away from home.
                Game.playSound(21);
                break;
            }
            case 4: {
                if (this.isAtHome()) {
                    this.advanceMove(15, -1, 0);
                    break;
                }
                this.advanceMove(43, -1, 0);
                break;
            }
            case 5: {
                if (this.isAtHome()) {
                    this.advanceMove(10, -1, 0);
                    break;
                }
                this.advanceMove(58, -1, 0);
                break;
            }
            case 6:
            case 9:
            case 12: {
                if (this.isAtHome()) {
                    this.advanceMove(52, 1, 1);
                    break;
                }
                // 265 + 200 = 465. Cases 7, 10 and 13 use 468 and cases 8, 11 and 14 use 471,
                // keeping the away moves three ids apart like the home moves 52, 55 and 58.
                this.advanceMove(265 + 200, 1, 1);
                break;
            }
            case 7: {
                if (this.isAtHome()) {
                    this.advanceMove(55, 1, 1);
                }
                else {
                    this.advanceMove(268 + 200, 1, 1);
                }
                // Cases 7, 10 and 13 share the same move and differ only in the argument passed
                // here (6, 7 and 8).
                this.computeTarget(6);
                break;
            }
            case 8:
            case 11:
            case 14: {
                if (this.isAtHome()) {
                    this.advanceMove(58, 1, 1);
                    break;
                }
                this.advanceMove(271 + 200, 1, 1);
                break;
            }
            case 10: {
                if (this.isAtHome()) {
                    this.advanceMove(55, 1, 1);
                }
                else {
                    this.advanceMove(268 + 200, 1, 1);
                }
                this.computeTarget(7);
                break;
            }
            case 13: {
                if (this.isAtHome()) {
                    this.advanceMove(55, 1, 1);
                }
                else {
                    this.advanceMove(268 + 200, 1, 1);
                }
                this.computeTarget(8);
                break;
            }
            case 15: {
                if (this.isAtHome()) {
                    this.advanceMove(47, 1, 0);
                    break;
                }
                this.advanceMove(158, 1, 0);
                break;
            }
        }
        this.prevState = this.state;
        this.state = n;
    }
    
    /**
     * Cases 1, 3 and 4 also call drawBounds with getOwnerY; case 2 does not. Cases 2 and 4 pass 1
     * to setSequence and play sound 15, while cases 1 and 3 pass -1.
     */
    public final void setPhase(final int n) {
        switch (n) {
            case 1: {
                this.setSequence(0, -1);
                this.drawBounds(this.getOwnerY());
                break;
            }
            case 3: {
                this.setSequence(3, -1);
                this.drawBounds(this.getOwnerY());
                break;
            }
            case 2: {
                this.setSequence(1, 1);
                Game.playSound(15);
                break;
            }
            case 4: {
                this.setSequence(2, 1);
                this.drawBounds(this.getOwnerY());
                Game.playSound(15);
                break;
            }
        }
        this.prevState = this.state;
        this.state = n;
    }

    // Applies a hit of the given amount from the given source kind; some sources are ignored
    // depending on the battle state, and source 12 takes its amount from the player instead.
    void applyDamage(int amount, final int source, final boolean killFlag) {
        // Gate on the hit. Source 12 is ignored while isBattleIdle holds. Source 23 needs either
        // no battle mode or state 21 or 22. Every other source needs isCombatReady.
        if ((source != 12 || !isBattleIdle()) && (source == 23 ? !isBattleMode() || this.state == 22 || this.state == 21 : this.isCombatReady())) {
            // Sources outside this list consult the shared pathNodes table at the active actor's
            // params[0]; a null table reads as -1 and takes the else branch.
            if (source != 17 && source != 19 && source != 18 && source != 1 && source != 2 && source != 3 && source != 4 && source != 24 && source != 12) {
                final int[] nodes = Actor.pathNodes;
                if ((nodes != null ? nodes[Game.activeActor.params[0]] : -1) == 0) {
                    if (this.isCombatReady() && this.state != 3 && this.state != 7) {
                        this.setState4(7);
                        // state is read again after setState4(7), so params[15] is set only if
                        // that call leaves the actor in state 5 or 6.
                        if (this.state == 5 || this.state == 6) {
                            this.params[15] = 192;
                        }
                    }
                }
                else if (this.state == 5 || this.state == 6) {
                    // In states 5 and 6 such a hit is dropped completely: no health change and no
                    // slot animation.
                    return;
                }
            }
            else if (source == 12) {
                // Source 12 discards the amount argument and uses the player's pending damage
                // instead; zero or less returns before anything changes.
                this.startIdleAction();
                amount = PlayerActor.getPendingDamage();
                if (amount <= 0) {
                    return;
                }
            }
            // The new value goes to setDelay rather than being written to params[1] here. For
            // example, params[1] = 30 and amount 12 give 18 and the actor survives; an amount of
            // 30 gives 0, which takes the death branch because only values above zero survive.
            final int health = this.params[1] - amount;
            this.setDelay(health);
            if (health > 0) {
                if (source == 23) {
                    if (isBattleMode()) {
                        this.setState4(22);
                        this.params[34] = 3;
                    }
                }
                else if (source == 20 && this.state != 0 && this.state != 3 && this.state != 4 && this.state != 5
                        && this.state != 6 && this.state != 7 && this.state != 10 && this.state != 11 && this.state != 12
                        && this.state != 13 && this.state != 14 && this.state != 16 && this.state != 17 && this.state != 15
                        && this.state != 19 && this.state != 20 && this.state != 18 && this.state != 21 && this.state != 22) {
                    this.setState4(15);
                }
                // Throttled to every 16th frame
                if (this.hasSlotMatch(3) && (source == 23 || source == 4) && MathUtil.frameCount % 16 == 0) {
                    Game.playSound(16);
                }
            }
            else {
                // Game is notified before setState4(16), so the checks below still see the state
                // the actor died in.
                Game.onActorDeath(this, killFlag);
                if (this.state == 13) {
                    // Dying in state 13 resets the player with params[5], sets the player's delay
                    // and applies this actor's move to the player.
                    Game.player.resetDefaults(this.params[5]);
                    Game.player.setDelay(131);
                    this.applyMoveToPlayer();
                }
                else if (this.state == 3) {
                    this.animMode = this.params[6];
                }
                this.setState4(16);
                if (this.hasSlotMatch(3)) {
                    Game.playSound(28);
                }
            }
            // The slot animation is picked by source whether or not the hit was fatal.
            if (source == 1) {
                this.assignSlotAnimation(3);
            }
            else if (source == 23) {
                this.assignSlotAnimation(2);
            }
            else {
                this.assignSlotAnimation(0);
            }
        }
    }

    
    /**
     * Shared table indexed by the active actor's params[0]; it may be null, which applyDamage
     * handles.
     */
    static int[] pathNodes;
    private int animMode;
    MapLayer actionA;
    int attackRect[];

    private boolean active;
    public Position target2;
    
    int screenX,screenY;
    private int baseY;
    private int animFrame2;
    int aimX;
    int linkType;
    /**
     * Thirteen tile samples. updateNeighbors fills them all; updateTileIndex refreshes only index
     * 8, the actor's own cell, which isOnSpecialTerrain reads.
     */
    int[] keyBindings = new int[13];
    /**
     * Incremented by the first idle kind-20 actor that activate handles; later ones get
     * setStateEffect(9) instead.
     */
    public static int activeCount2 =0;
    /**
     * Shared timer written by activate. Kind 100 sets it only when it is not already positive;
     * kind 104 overwrites it.
     */
    public static int attackTimer=0;
    MapLayer animator;
    Actor target;

    TextScroller effect2;
    ScriptRunner effect3;

    Position currentWaypoint;
    
    /**
     * Zeroes both the x step and the x acceleration held in aimX.
     */
    public final void clearVelX() {
        this.stepX = 0;
        this.aimX = 0;
    }
    
    /**
     * Zeroes the y step and linkType, which applyVelocity uses as the y acceleration.
     */
    public final void clearVelY() {
        this.stepY = 0;
        this.linkType = 0;
    }

        public final void clearVelocity() {
        this.stepX = 0;
        this.stepY = 0;
        this.aimX = 0;
        this.linkType = 0;
    }
    
    /**
     * Acceleration is folded into the step first, then the step into the position, and the
     * acceleration is then cleared, so it must be re-applied each frame. With time scaling both
     * additions are divided by Game.timeDivisor: a stepX of 512 with divisor 2 moves 256 units,
     * one pixel, while a step of 1 moves nothing because of integer division.
     */
    final void applyVelocity() {
        if (Game.timeScaled) {
            this.stepX += this.aimX / Game.timeDivisor;
            this.stepY += this.linkType / Game.timeDivisor;
            this.posX += this.stepX / Game.timeDivisor;
            this.posY += this.stepY / Game.timeDivisor;
        }
        else {
            this.stepX += this.aimX;
            this.stepY += this.linkType;
            this.posX += this.stepX;
            this.posY += this.stepY;
        }
        this.aimX = 0;
        this.linkType = 0;
    }

    /**
     * Flags this actor with 0x10000 and raises Game.actorsRemoved, gives up selection (restoring
     * the previous mode) and follow, and releases the player's anchor for kind 104 with params[2]
     * of 7. Kind 11 flags its group, and the partner is killed in turn.
     */
    final void kill() {
        this.flags |= 0x10000;
        Game.actorsRemoved = true;
        if (Game.selectedActor != null&& Game.selectedActor == this) {
            Game.selectedActor = null;
            Game.setMode(Game.previousMode);
        }
        if (Game.followedActor != null&& Game.followedActor == this) {
            PlayerActor.computeOffset();
        }
        if (this.kind == 104 && this.params[2] == 7) {
            Game.player.anchor = null;
        }
        if (this.kind == 11) {
            final int spawnId = this.spawnId;
            // Group members get the bit directly rather than through kill, so their own partners
            // and Game references are left alone. The loop also matches this actor, which is
            // already flagged.
            for (int i = 0; i < Game.actorCount; ++i) {
                final Actor actor = Game.actors[i];
                if (actor != null&& actor.kind == 11 && (actor.params[5] == spawnId || actor.spawnId == spawnId))
                {
                    actor.flags |= 0x10000;
                }
            }
        }
        if (this.partner != null) {
            this.partner.kill();
            this.partner = null;
        }
    }
    
    /**
     * Drops Game's selection and follow links and releases the animation and effect objects;
     * effect2 is reset before its reference is cleared. No removal flag is set.
     */
    final void clearReferences() {
        if (Game.followedActor != null&& Game.followedActor == this) {
            PlayerActor.computeOffset();
        }
        if (Game.selectedActor != null&& Game.selectedActor == this) {
            Game.selectedActor = null;
            Game.setMode(Game.previousMode);
        }
        this.animator = null;
        this.actionA = null;
        this.effect3 = null;
        if (this.effect2 != null) {
            this.effect2.reset();
            this.effect2 = null;
        }
    }
    
    final boolean isActive2() {
        return !this.hasFlag(32);
    }
    
    final boolean isVisible() {
        return this.hasFlag(16);
    }

    /**
     * Acts only while bit 0x20 is set, clearing bits 0x20, 0x10 and 0x40 before applying the
     * kind-specific setup.
     */
    final void activate() {
        if (!this.isActive2()) {
            this.clearFlag(32);
            this.clearFlag(16);
            this.clearFlag(64);
            if (this.kind == 20 && this.isIdle()) {
                if (activeCount2 != 0) {
                    this.setStateEffect(9);
                }
                else {
                    activeCount2++;
                }
            }
            if (this.kind == 101) {
                this.addFlags(4);
            }
            if (this.kind == 100 && this.params[0] == 6) {
                this.addFlags(4);
                if (attackTimer <= 0) {
                    attackTimer = 90000;
                }
            }
            else if (this.kind == 104 && this.params[2] == 27) {
                this.addFlags(8);
                this.addFlags(4);
                // For example, params[9] = 45 gives 45000, replacing any running value.
                attackTimer = this.params[9] * 1000;
            }
        }
    }
    
    /**
     * Kind-20 actors update their linked actor and params[5] by state. Every other kind gets bit
     * 0x20 set, undoing activate, and has its Game selection, follow and anchor links dropped.
     */
    final void handleRelease() {
        if (this.kind == 20) {
            if (this.isIdle()) {
                // The link may be missing; each use below checks for null.
                final Actor linked = findByLinkId(this.params[6]);
                if (this.state == 1) {
                    this.setStateEffect(7);
                    if (linked != null) {
                        linked.params[5] = 2;
                    }
                }
                else if (this.state == 2 || this.state == 3) {
                    if (linked != null) {
                        linked.setStateEffect(7);
                    }
                    this.params[5] = 2;
                }
            }
            else if (this.isSideOne() == true|| this.isSideThree() == true) {
                this.params[5] = 3;
                if (this.state == 11) {
                    this.setStateEffect(7);
                }
                else if (this.state == 10 || this.state != 12) {
                    if (this.state == 12) {
                        this.kill();
                    }
                }
            }
        }
        else {
            this.flags |= 0x20;
            // Clears bit 4, mirroring the bit activate sets for this same kind and params[0]
            // value.
            if (this.kind == 100 && this.params[0] == 6) {
                final Actor actor = this;
                actor.flags &= 0xFFFFFFFB;
            }
            if (Game.selectedActor != null&& Game.selectedActor == this) {
                Game.selectedActor = null;
                Game.setMode(Game.previousMode);
            }
            if (Game.followedActor != null&& Game.followedActor == this) {
                PlayerActor.computeOffset();
            }
            if (this.kind == 104 && this.params[2] == 7) {
                Game.player.anchor = null;
            }
        }
    }
    
    /**
     * Stores the position as whole pixels relative to the current scroll, so restoreOffset can
     * place the actor at the same screen spot after the scroll moves. For example, posX 25600 (100
     * px) with scroll 40 gives screenX 60.
     */
    final void saveOffset() {
        this.screenX = (this.posX >> 8) - MapLayer.getScrollX();
        this.screenY = (this.posY >> 8) - MapLayer.getScrollY();
        this.baseY = this.animFrame2 >> 8;
    }
    
    final void restoreOffset() {
        // The sum is shifted, because + binds tighter than <<. Continuing the example, a scroll of
        // 50 gives (60 + 50) << 8 = 28160; sub-pixel fractions are lost on the round trip.
        this.posX = this.screenX + MapLayer.getScrollX() << 8;
        this.posY = this.screenY + MapLayer.getScrollY() << 8;
        this.animFrame2 = this.baseY << 8;
    }
    
    final int getTypeId() {
        return this.layer;
    }
    
    /**
     * updateRect(1) runs first so attackRect is current. Entries 1 and 3 are the rect's y edges
     * and 0 and 2 its x edges, all converted to 20-pixel cells.
     */
    public final void updateNeighbors() {
        this.updateRect(1);
        final int n = (this.posX >> 8) / 20;
        final int n2 = (this.posY >> 8) / 20;
        final int n3 = (this.attackRect[1] >> 8) / 20;
        final int n4 = (this.attackRect[3] >> 8) / 20;
        final int n5 = (this.attackRect[0] >> 8) / 20;
        final int n6 = (this.attackRect[2] >> 8) / 20;
        // Indexes 0 to 3 are the edge midpoints, 4 to 7 the rect corners, 8 the actor's own cell,
        // and 9 to 12 the cells above, left, right and below it.
        this.keyBindings[1] = Game.getTile(n, n3);
        this.keyBindings[3] = Game.getTile(n, n4);
        this.keyBindings[0] = Game.getTile(n5, n2);
        this.keyBindings[2] = Game.getTile(n6, n2);
        this.keyBindings[4] = Game.getTile(n5, n3);
        this.keyBindings[5] = Game.getTile(n6, n3);
        this.keyBindings[6] = Game.getTile(n5, n4);
        this.keyBindings[7] = Game.getTile(n6, n4);
        this.keyBindings[8] = Game.getTile(n, n2);
        this.keyBindings[10] = Game.getTile(n - 1, n2);
        this.keyBindings[11] = Game.getTile(n + 1, n2);
        this.keyBindings[9] = Game.getTile(n, n2 - 1);
        this.keyBindings[12] = Game.getTile(n, n2 + 1);
    }
    
    /**
     * Reads the cached own-cell sample, so updateNeighbors or updateTileIndex must have run this
     * frame. Which four tile ids count depends on bit 0x200.
     */
    final boolean isOnSpecialTerrain() {
        boolean b = false;
        final int n = this.keyBindings[8];
        if ((this.flags & 0x200) == 0x0) {
            if (n == 5 || n == 6 || n == 7 || n == 4) {
                b = true;
            }
        }
        else if (n == 18 || n == 19 || n == 20 || n == 21) {
            b = true;
        }
        return b;
    }
    
    final boolean isAirborne() {
        return (this.flags & 0x800) != 0x0 || this.kind == 2 || this.kind == 108 || this.kind == 31;
    }
    
    public final boolean isBuilding() {
        return Game.unitCategories[this.params[0]] == 55;
    }
    
    public final boolean isPlayerSide() {
        return this.params[0] == 0;
    }
    
    final int getSpriteFrame() {
        // Returns -1 when there is no animator or no sequence on it; getSpriteSize returns 0 in
        // the same case.
        return (this.animator == null || this.animator.sequence == null) ? -1 : this.animator.frameIndex;
    }
    
    final int getSpriteSize() {
        return (this.animator == null || this.animator.sequence == null) ? 0 : this.animator.getFrameCount();
    }
    
    /**
     * Adds getFrameTime for each frame. With no animator the size is 0, so the loop never touches
     * a possibly null sprite set and the result is 0.
     */
    final int sumFrameCost() {
        final int ownerY = this.getOwnerY();
        final int spriteSize = this.getSpriteSize();
        final TileMap spriteSet = this.getSpriteSet();
        int n = 0;
        for (int i = 0; i < spriteSize; ++i) {
            n+=spriteSet.getFrameTime(ownerY, i);
        }
        return n;
    }
    
    final int getDisplayType() {
        // Only layer 95 is redirected: kind 0 reads params[39], kind 27 params[35] and kind 8
        // params[20]. Any other kind keeps 95.
        return (this.layer != 95) ? this.layer : ((this.kind == 0) ? this.params[39] : ((this.kind == 27) ? this.params[35] : ((this.kind == 8) ? this.params[20] : this.layer)));
    }
    
    /**
     * Refreshes only the own-cell sample, leaving the other twelve entries as they were.
     */
    final int updateTileIndex() {
        final int n = (this.posX >> 8) / 20;
        final int n2 = (this.posY >> 8) / 20;
        this.keyBindings[8] = Game.getTile(n, n2);
        return this.keyBindings[8];
    }
    
    public final void tickCooldown() {
        // Clamped so the timer is never negative after a call.
        if(--this.cooldownTimer<=0)
        	this.cooldownTimer = 0;
    }
    
    public final void markHidden() {
        // Sets bit 0x20000 and marks the actor active.
        this.addFlags(131072);
        this.active = true;
    }
    
    public final boolean isHeld() {
        return this.hasFlag(512);
    }
    
    public final boolean isFree(){
    	return !this.hasFlag(1024) && !this.hasFlag(512);
    }
    
    final boolean isAnimationDone() {
        return this.animator.isFinished();
    }

    public final boolean isReady2() {
        return this.cooldownTimer <= 0;
    }

    /**
     * Prefers the animator's current sequence, then the default for this kind; returns null when
     * the kind's index is negative.
     */
    final TileMap getSpriteSet() {
        TileMap tileMap = null;
        if (this.animator != null) {
            tileMap = this.animator.sequence;
        }
        else if (Game.spriteIndex[this.kind] >= 0) {
            tileMap = Game.sprites[Game.spriteIndex[this.kind]];
        }
        return tileMap;
    }
    
    final boolean hasRoute() {
        return this.effect3 != null;
    }
    
    final void syncFlagsToSprite() {
        if (this.animator != null) {
            // Copies bit 0 of flags into bit 0 of the animator's extraFlags, setting or clearing
            // it.
            if ((this.flags & 0x1) != 0x0) {
                final MapLayer animator = this.animator;
                animator.extraFlags |= 0x1;
            }
            else if ((this.flags & 0x1) == 0x0) {
                final MapLayer animator2 = this.animator;
                animator2.extraFlags &= 0xFFFFFFFE;
            }
        }
    }
    
    // Walks the tile line between the two actors; true as soon as a cell check on it fails.
    public final boolean hasClearPath(final Actor focus, final Actor focusActor) {
        int n = (focus.posX >> 8) / 20;
        int n2 = (focus.posY >> 8) / 20;
        final int n3 = (focusActor.posX >> 8) / 20;
        final int n4 = (focusActor.posY >> 8) / 20;
        final boolean hasFlag = focus.hasFlag(512);
        final boolean hasFlag2 = focusActor.hasFlag(512);
        // Starting value passed to checkCell, which returns the value for the next cell: 4 if
        // focus has bit 0x200, else 1 if the other actor has it, else 2.
        int n5 = hasFlag ? 4 : (hasFlag2 ? 1 : 2);
        int n6 = n3 - n;
        int n7 = n4 - n2;
        int n8;
        if (n6 < 0) {
            n8 = -1;
            n6 = -n6;
        }
        else {
            n8 = 1;
        }
        int n9;
        if (n7 < 0) {
            n9 = -1;
            n7 = -n7;
        }
        else {
            n9 = 1;
        }
        // Steps one cell at a time along the longer axis, carrying an error term that starts at
        // half that length. From (0,0) to (4,2) it checks (0,0), (1,0), (2,1) and (3,1). The end
        // cell itself is never checked, and two actors in the same cell return false at once.
        if (n6 > n7) {
            for (int n10 = n6 >> 1; n != n3; n += n8) {
                n5 = checkCell(n, n2, n5);
                if (n5 < 0) {
                    return true;
                }
                n10 += n7;
                if (n10 > n6) {
                    n2 += n9;
                    n10 -= n6;
                }
            }
        }
        else {
            for (int n11 = n7 >> 1; n2 != n4; n2 += n9) {
                n5 = checkCell(n, n2, n5);
                if (n5 < 0) {
                    return true;
                }
                n11 += n6;
                if (n11 > n7) {
                    n += n8;
                    n11 -= n7;
                }
            }
        }
        return false;
    }
    
    public final boolean isTier0() {
        return this.params[6] == 0;
    }
    
    public final boolean isTier1() {
        return this.params[6] == 1;
    }
    
    public final boolean isTier2() {
        return this.params[6] == 2;
    }
    
    public final boolean canBeTargeted() {
        // Also requires bits 0x20 and 0x40 clear, no route, not a special kind, and a state other
        // than 0.
        return !this.hasRoute() && this.isActive2() && !this.hasFlag(64) && !this.isSpecialKind() && this.state != 0;
    }
    
    public final boolean isFriendly() {
        return this.params[0] == 0;
    }
    
    public final Actor getOwner() {
        // A null lookup is not cached, so later calls retry Game.findActor.
        if (this.effect4 == null) {
            this.effect4 = Game.findActor(this.params[5]);
        }
        return this.effect4;
    }
    
    public final boolean isDocked() {
        return this.params[2] == 11;
    }
    
    /**
     * Same partner teardown as the end of kill, without flagging this actor.
     */
    final void detachChild() {
        if (this.partner != null) {
            this.partner.kill();
            this.partner = null;
        }
    }
    
    final void linkChild() {
        if (this.partner != null) {
            final Actor partner = this.partner;
            // Clears the partner's bit 0x10, sets 0x8 and 0x4, and copies this actor's bit 0x400
            // to it; unlinkChild reverses the first three but leaves 0x400 alone.
            partner.flags &= 0xFFFFFFEF;
            final Actor partner2 = this.partner;
            partner2.flags |= 0x8;
            final Actor partner3 = this.partner;
            partner3.flags |= 0x4;
            if (this.hasFlag(1024)) {
                this.partner.addFlags(1024);
            }
            else {
                this.partner.clearFlag(1024);
            }
        }
    }
    
    final void unlinkChild() {
        if (this.partner != null) {
            final Actor partner = this.partner;
            partner.flags |= 0x10;
            final Actor partner2 = this.partner;
            partner2.flags &= 0xFFFFFFF7;
            final Actor partner3 = this.partner;
            partner3.flags &= 0xFFFFFFFB;
        }
    }
}
