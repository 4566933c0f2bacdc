/*
 * Runs the per-tick behaviour of one game object, and its role decides which routine drives it.
 * updateAi runs an enemy state machine held in state and nextState, draw paints a clipped tiled or
 * parallax layer, updateSpawner creates actors from time to time through spawnActor, and
 * fireTrigger links to a target picked from a table row. Per-object numbers live in the vars
 * array, and the same index means different things under each routine. Timers in vars count down
 * once per updateAi call, before the state switch reads them, so all durations are in ticks.
 */
package com.solsatra.android.GAND.GloftGC20.MCGalienquarantine;

class Actor {
    /**
     * Added to an actor's base level in state 0 for actors whose uid is below 10000, before the
     * level is passed through Game.capValue with 9.
     */
    static int initialDelay;
    /**
     * When non-null, a dying actor with uid 10000 or more calls summonFrom on it as its death
     * animation ends.
     */
    static Actor focusActor;
    /**
     * Shared trail buffer of five entries of four ints each (x, y, getOwnerY, sprite frame), at
     * indices 0 to 19; the entry at 16..19 is the newest. Because it is static, every actor writes
     * into the same buffer.
     */
    public static int[] attackAnimTable;
    int state;
    /**
     * Resumed by states 3 and 7 when they end, except that pending states 5 and 6 are replaced by
     * idle.
     */
    int nextState;
    /**
     * Generic numeric slots. updateAi treats 1 and 2 as current and maximum health, 3 as level, 12
     * as the general cooldown, and 15, 16 and 17 as the lunge, grab and jump cooldowns. draw and
     * updateSpawner give indices 1 to 8 other meanings.
     */
    int[] vars;
    int[] bodyBox;
    int cursorX;
    int uid;
    int posY;
    /**
     * Per-tick motion that states 5 and 11 use as their heading; it is zeroed when a step is
     * blocked.
     */
    int moveDx;
    int moveDy;
    int auxValue;
    /**
     * Overwritten directly by the jump curve in state 19 and used as the origin in draw.
     */
    int screenX;
    int screenY;
    int depth;
    int type;
    int posX;
    /**
     * Filled by updateRect(2) in the attack states; an empty box, as reported by Game.isEmptyBox,
     * means no hit this frame.
     */
    int[] attackBox;
    /**
     * Chosen again at the start of every updateAi tick, either by the id in vars[32] or as the
     * nearest target.
     */
    Actor target;
    /**
     * Effect the actor travels to in state 21; its xOffset supplies a script id and its y2 the
     * speed.
     */
    public Effect pickup;
    /**
     * Subtracted from every y position passed to the animation in draw.
     */
    private int zOffset;
    /**
     * Written by the hit-flash countdown and copied into anim.overrideSet before each draw call.
     */
    private int paletteOverride;
    AnimPlayer anim;
    ScriptRunner script;
    /**
     * Last actor created by updateSpawner; while it is set and not flagged 65536, the spawn
     * countdown does not run.
     */
    Actor spawned;
    /**
     * Its pixelX and pixelY serve as the destination in state 2 and as the heading in states 4 and
     * 18; state 1 clears it before chasing.
     */
    Effect moveTarget;
    /**
     * Four ints tested with Game.isInside against Game.viewRect in draw mode 2; during a hold
     * updateAi also reads the player's midpoint and element 1 of it.
     */
    int[] activeRoute = new int[4];

    // Shifts the trail buffer by one entry and appends the current position.
    private void pushTrail() {
        // Moves entries 1..4 into slots 0..3 and drops the oldest, so after five calls the buffer
        // holds the last five positions in order.
        for (int i = 0; i < 4; i++) {
            Actor.attackAnimTable[i << 2] = Actor.attackAnimTable[(i + 1) * 4];
            Actor.attackAnimTable[(i << 2) + 1] = Actor.attackAnimTable[((i + 1) * 4) + 1];
            Actor.attackAnimTable[(i << 2) + 2] = Actor.attackAnimTable[((i + 1) * 4) + 2];
            Actor.attackAnimTable[(i << 2) + 3] = Actor.attackAnimTable[((i + 1) * 4) + 3];
        }
        Actor.attackAnimTable[16] = this.posX;
        Actor.attackAnimTable[17] = this.posY;
        Actor.attackAnimTable[18] = this.getOwnerY();
        Actor.attackAnimTable[19] = this.getSpriteFrame();
    }

    /**
     * Collapses all five trail entries onto the current position; states 5 and 11 use it when a
     * step is blocked, so the trail no longer reaches back along the aborted path.
     */
    private void fillTrail() {
        for (int i = 0; i < 5; i++) {
            Actor.attackAnimTable[i << 2] = this.posX;
            Actor.attackAnimTable[(i << 2) + 1] = this.posY;
            Actor.attackAnimTable[(i << 2) + 2] = this.getOwnerY();
            Actor.attackAnimTable[(i << 2) + 3] = this.getSpriteFrame();
        }
    }

    /**
     * vars[12] is set to 16 after attacks and counted down in updateAi, so this turns true 16
     * ticks later.
     */
    private boolean isCooldownOver() {
        return this.vars[12] <= 0;
    }

    /**
     * Picks the movement speed from the current state and caches it in vars[9]. The values use the
     * same scale as state 21's pickup.y2 << 8: 1536 is 6 << 8, the lunge 4352 is 17 << 8 and the
     * charge 4864 is 19 << 8, about three times walking speed. States without a case get 0.
     */
    private int computeSpeed() {
        switch (this.state) {
            case 2: {
                this.vars[9] = 1536;
                break;
            }
            case 5: {
                this.vars[9] = 4352;
                break;
            }
            case 11: {
                this.vars[9] = 4864;
                break;
            }
            case 21: {
                this.vars[9] = 1536;
                break;
            }
            default: {
                this.vars[9] = 0;
                break;
            }
        }
        return this.vars[9];
    }

    /**
     * Damage comes from the level that state 0 stores in vars[3], using scaledStat mode 1, while
     * health uses mode 0.
     */
    private int getAttackDamage() {
        return Actor.scaledStat(this, this.vars[3], 1);
    }

    /**
     * True only when Game.hitCount equals 5 and Game.isLevelDone reports false; isSpecialLevel
     * drops the second test.
     */
    private static boolean isSpecialLevelActive() {
        return Game.hitCount == 5 && !Game.isLevelDone();
    }

    private static boolean isSpecialLevel() {
        return Game.hitCount == 5;
    }

    // Places the player one row beside this actor, depending on the grab direction.
    private void placePlayerBeside() {
        // Values 0, 1 and 7 put the player one row below (posY + 1) and values 2 to 6 one row
        // above. Any other value leaves the player where it is; for the listed values X is set to
        // this actor's X.
        switch (this.vars[5]) {
            case 0:
            case 1:
            case 7: {
                Game.player.posY = this.posY + 1;
                Game.player.posX = this.posX;
                break;
            }
            case 2:
            case 3:
            case 4:
            case 5:
            case 6: {
                Game.player.posY = this.posY - 1;
                Game.player.posX = this.posX;
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Runs one AI tick in a fixed order. A pending bubble ends the tick early; otherwise the child
     * link is released, a target is chosen and a nearby attack is tried. All timers then count
     * down, the hit-flash, pickup and grab checks may switch state, the state switch runs, and
     * updateTooltip ends the tick.
     */
    private void updateAi() {
        if (this.tickBubble()) {
            return;
        }
        this.unlinkChild();
        // When Game.hitCount is 5, the target is looked up by the id in vars[32], falling back to
        // the player when no actor has that id.
        if (Game.hitCount == 5) {
            this.target = Game.findActor(this.vars[32]);
            if (this.target == null) {
                this.target = Game.player;
            }
        } else {
            this.target = Game.nearestTarget(this);
        }
        this.tryAttackNearby();
        // Each timer stops at zero, so a value of N expires after N ticks. vars[20] ends state 3
        // and vars[34] ends state 22.
        if (this.vars[12] > 0) {
            --this.vars[12];
        }
        if (this.vars[14] > 0) {
            --this.vars[14];
        }
        if (this.vars[15] > 0) {
            --this.vars[15];
        }
        if (this.vars[16] > 0) {
            --this.vars[16];
        }
        if (this.vars[20] > 0) {
            --this.vars[20];
        }
        if (this.vars[17] > 0) {
            --this.vars[17];
        }
        if (this.vars[34] > 0) {
            --this.vars[34];
        }
        // Hit flash countdown
        if (this.vars[29] >= 0) {
            --this.vars[29];
            if (this.vars[29] < 0) {
                this.paletteOverride = this.vars[6];
            } else if (this.vars[29] < 3) {
                this.paletteOverride = 2;
            } else {
                this.paletteOverride = 1;
            }
        }
        // The pickup search is skipped in states 0, 3, 7, 15, 16, 17, 21 and 22, so an actor
        // already heading for a pickup or in its death states is not redirected.
        boolean flag = this.state != 3 && this.state != 16 && this.state != 17 && this.state != 0 && this.state != 15 && this.state != 21 && this.state != 22 && this.state != 7;
        if (flag) {
            // Only a pickup whose state is 1 redirects the actor; finishBounds is called on it
            // before state 21 starts moving toward it.
            Effect found = Actor.findPickup(this.vars[33]);
            if (found != null && found.state == 1) {
                this.pickup = found;
                if (this.pickup != null) {
                    this.pickup.finishBounds();
                }
                this.setState(21);
            }
        }
        // The grab (state 10) starts only when the player is the live, unshielded target, the grab
        // cooldown vars[16] has expired and this actor is at or below a third of its maximum
        // health. For example, with vars[2] = 90 it needs vars[1] <= 30. States 10 to 14 are the
        // grab itself, so a grab cannot restart midway.
        if (this.vars[16] <= 0
                && this.target == Game.player
                && Actor.canAttack(this, this.target)
                && Game.player.vars[4] > 0
                && !Game.player.isShielded()
                && this.vars[1] <= this.vars[2] / 3
                && !Actor.isBusy(this)
                && this.state != 16
                && this.state != 17
                && this.state != 0
                && this.state != 3
                && this.state != 18
                && this.state != 19
                && this.state != 20
                && this.state != 7
                && (this.state < 10 || this.state > 14)) {
            this.setState(10);
        }
        switch (this.state) {
            case 0: {
                // Initialisation runs once. It sets the level and, unless stats are fixed, fills
                // current and maximum health with the same scaled value.
                int level = Game.baseLevel(this);
                if (this.uid < 10000) {
                    level = Game.capValue(level + Actor.initialDelay, 9);
                    if (!Game.isFixedStats()) {
                        int stat = Actor.scaledStat(this, level, 0);
                        this.vars[1] = stat;
                        this.vars[2] = stat;
                    }
                }
                this.vars[3] = level;
                // A positive vars[4] here is a script id; setting it to -1 afterwards makes the
                // script start only once.
                if (this.vars[4] > 0) {
                    this.script = new ScriptRunner();
                    this.script.start(ScriptRunner.lookup(this.vars[4]), null);
                    this.script.reset();
                    this.vars[4] = -1;
                }
                this.setState(1);
                break;
            }
            case 1: {
                // The player's vars[4] is the value state 13 compares against damage; while it is
                // 0 or less the actor stays idle. vars[31] = 70 resets the percent chance that
                // state 6 uses to chain lunges.
                if (this.isCooldownOver() && Game.player.vars[4] > 0) {
                    this.moveTarget = null;
                    this.vars[31] = 70;
                    this.setState(2);
                }
                break;
            }
            case 2: {
                // Without a moveTarget the actor chases the target directly. If the player is in
                // state 127, neither branch runs and the actor drops back to idle.
                if (this.moveTarget == null && Game.player.state != 127) {
                    this.markTileOf(this.target);
                    boolean moved = this.moveTo(this.target.posX, this.target.posY, this.computeSpeed());
                    // The checks run in priority order. Within 60 the actor only faces the target;
                    // otherwise a lunge at a distance of 100..140 may start, or a jump at 80..160
                    // if health is at most two thirds of maximum. A failed move then forces a jump
                    // whenever the jump cooldown allows, overriding the earlier choice.
                    if (Game.distance(this.target, this) <= 60) {
                        this.faceTowards(this.target.posX, this.target.posY);
                    } else if (this.vars[15] <= 0 && this.target == Game.player && Actor.canAttack(this, this.target) && !Game.player.isShielded() && Game.inRange(Game.distance(this.target, this), 100, 140)) {
                        this.setState(4);
                    } else if (this.vars[17] <= 0 && this.target == Game.player && !Game.player.isShielded() && Game.player.state != 24 && Game.player.vars[4] > 0 && this.vars[1] <= this.vars[2] * 2 / 3 && Game.inRange(Game.distance(this.target, this), 80, 160)) {
                        this.setState(18);
                    }
                    if (!moved && this.vars[17] <= 0) {
                        this.setState(18);
                    }
                    break;
                }
                // With a moveTarget the actor walks to it. Closer than 35 it attacks in state 8
                // when canAttack allows; otherwise it jumps if the jump cooldown is over.
                if (this.moveTarget != null) {
                    this.setHeading(this.moveTarget.pixelX, this.moveTarget.pixelY);
                    boolean moved = this.moveTo(this.moveTarget.pixelX, this.moveTarget.pixelY, this.computeSpeed());
                    int dist = Game.distanceBetween(this.moveTarget.pixelX, this.moveTarget.pixelY, this.posX, this.posY);
                    if (!moved && this.vars[17] <= 0) {
                        this.setState(18);
                        break;
                    }
                    if (dist < 35) {
                        if (Actor.canAttack(this, this.target)) {
                            this.setState(8);
                            break;
                        }
                        if (this.vars[17] <= 0) {
                            this.setState(18);
                        }
                    }
                    break;
                }
                this.setState(1);
                break;
            }
            case 3: {
                // Waits for vars[20] to reach zero, then resumes nextState. A pending lunge (5, 6)
                // or state 7 resumes as idle instead, and the lunge case also sets the 192-tick
                // lunge cooldown.
                if (this.vars[20] <= 0) {
                    this.refreshBaseFrame();
                    if (this.nextState == 5 || this.nextState == 6) {
                        this.setState(1);
                        this.vars[15] = 192;
                        break;
                    }
                    if (this.nextState == 7) {
                        this.setState(1);
                        break;
                    }
                    this.setState(this.nextState);
                }
                break;
            }
            case 4: {
                // Lunge windup: the heading toward moveTarget is fixed when the animation ends,
                // and state 5 then follows moveDx and moveDy.
                if (this.anim.isFinished() && this.target != null && this.target == Game.player) {
                    this.faceTowards(this.target.posX, this.target.posY);
                    this.setHeading(this.moveTarget.pixelX, this.moveTarget.pixelY);
                    this.setState(5);
                }
                break;
            }
            case 5: {
                // Records the current position in the trail, then keeps heading along
                // moveDx/moveDy. A blocked step ends the lunge: the trail collapses, movement is
                // zeroed and the 192-tick lunge cooldown starts.
                this.pushTrail();
                this.setHeading(this.posX + this.moveDx, this.posY + this.moveDy);
                if (this.revertIfBlocked()) {
                    this.fillTrail();
                    this.moveDx = 0;
                    this.moveDy = 0;
                    this.setState(1);
                    this.vars[15] = 192;
                    break;
                }
                // Without a moveTarget the lunge ends after a single tick; with one it ends within
                // 35 of that target's pixel position.
                if (this.moveTarget != null) {
                    if (Game.distanceBetween(this.moveTarget.pixelX, this.moveTarget.pixelY, this.posX, this.posY) <= 35) {
                        this.setState(6);
                    }
                    break;
                }
                this.setState(6);
                break;
            }
            case 6: {
                // After the animation and the 16-tick cooldown, vars[30] = 1 lets the actor chain
                // another lunge with a chance of vars[31] percent. Each chain lowers the chance by
                // 30: 70, then 40, then 10, then -20, so at most three lunges are chained after
                // state 1 resets it.
                if (this.anim.isFinished()) {
                    if (this.isCooldownOver()) {
                        if (this.vars[30] == 1 && this.vars[31] > 0 && MathUtil.randomRange(1, 100) <= this.vars[31]) {
                            this.vars[31] = this.vars[31] - 30;
                            this.setState(4);
                            this.setHeading(this.target.posX, this.target.posY);
                            break;
                        }
                        this.setState(1);
                    }
                    break;
                }
                // While the animation plays, any frame with a non-empty attack box restarts the
                // 16-tick cooldown and the 192-tick lunge cooldown. Damage is dealt only if the
                // target is within 70 and reachable, and a hit clears vars[30], which stops
                // further chaining.
                this.updateRect(2);
                if (!Game.isEmptyBox(this.attackBox)) {
                    if (Game.distance(this, this.target) <= 70 && Actor.canReach(this, this.target)) {
                        this.interactWith(this.target, this.getAttackDamage(), 16, 0, 0, 8);
                        this.vars[30] = 0;
                    }
                    this.vars[12] = 16;
                    this.vars[15] = 192;
                }
                break;
            }
            case 7: {
                if (this.anim.isFinished()) {
                    // Like state 3 but without a timer: the animation end decides, and pending
                    // lunge states become idle.
                    if (this.nextState != 5 && this.nextState != 6) {
                        this.setState(this.nextState);
                        break;
                    }
                    this.setState(1);
                }
                break;
            }
            case 8: {
                this.updateRect(2);
                // Melee strike: damage needs a non-empty attack box, a distance of at most 35 and
                // canAttack. The player is hit only while isExposed; other targets only when they
                // are not busy.
                if (!Game.isEmptyBox(this.attackBox) && Game.distance(this, this.target) <= 35 && Actor.canAttack(this, this.target)) {
                    if (this.target.type == 39) {
                        Game.playSound(23);
                    }
                    if (this.target == Game.player && Game.player.isExposed() || this.target != Game.player && !Actor.isBusy(this.target)) {
                        int damage = this.getAttackDamage();
                        this.interactWith(this.target, damage, 8, 0, 0, 8);
                        // Player.percentOfTierOne turns the damage into the percent passed to
                        // useSkill. If vars[1] is then 0 or less, the tick ends before the
                        // animation check, so state 9 is not entered on this tick.
                        int percent = Player.percentOfTierOne(damage);
                        if (this.target == Game.player && percent > 0) {
                            this.useSkill(percent, -1, true);
                            if (this.vars[1] <= 0) {
                                break;
                            }
                        }
                    }
                }
                // The 16-tick cooldown starts only when the animation finishes, and state 9 then
                // waits it out.
                if (this.anim.isFinished()) {
                    this.vars[12] = 16;
                    this.setState(9);
                }
                break;
            }
            case 9: {
                if (this.isCooldownOver()) {
                    this.setState(1);
                }
                break;
            }
            case 10: {
                // Grab windup: the conditions are checked again at the animation end, because the
                // player may have become shielded or died meanwhile.
                if (this.anim.isFinished()) {
                    if (this.target != null && this.target == Game.player && Actor.canAttack(this, this.target) && Game.player.vars[4] > 0 && !Game.player.isShielded()) {
                        this.setState(11);
                        break;
                    }
                    this.setState(1);
                }
                break;
            }
            case 11: {
                // Charge: the move vector is recomputed toward the target's current position every
                // tick, so the actor homes in. A wall cancels the charge and starts the 240-tick
                // grab cooldown.
                this.markTileOf(this.target);
                this.computeMoveVector(this.target.posX, this.target.posY);
                this.pushTrail();
                this.setHeading(this.posX + this.moveDx, this.posY + this.moveDy);
                if (this.revertIfBlocked()) {
                    this.fillTrail();
                    this.moveDx = 0;
                    this.moveDy = 0;
                    this.setState(1);
                    this.vars[16] = 240;
                    break;
                }
                // On contact the player is moved onto this actor and then shifted one row by
                // placePlayerBeside. The player then gets resetDefaults with the grab direction
                // vars[5] and setDelay(127). If grabbing is no longer allowed, the actor falls to
                // state 6 instead. In both cases the player's velocity is cleared.
                if (this.overlapsWith(Game.player) && Actor.canReach(this, this.target)) {
                    if (this.target != null && this.target == Game.player && Game.player.vars[4] > 0 && Actor.canAttack(this, this.target) && !Game.player.isShielded()) {
                        Game.player.posX = this.posX;
                        Game.player.posY = this.posY;
                        this.placePlayerBeside();
                        this.setState(12);
                        Game.player.resetDefaults(this.vars[5]);
                        Game.player.setDelay(127);
                    } else {
                        this.setState(6);
                    }
                    Game.player.clearVelocity();
                }
                break;
            }
            case 12: {
                // After the grab animation the hold lasts vars[19] = 80 ticks, and the player gets
                // setDelay(128) for that phase.
                if (this.anim.isFinished()) {
                    this.setState(13);
                    this.vars[19] = 80;
                    Game.player.resetDefaults(this.vars[5]);
                    Game.player.setDelay(128);
                }
                break;
            }
            case 13: {
                // A player whose vars[4] has already reached zero ends the hold at once through
                // state 14.
                if (Game.player.vars[4] <= 0) {
                    ((Actor) Game.player).assignSlotAnimation(0);
                    this.setState(14);
                    break;
                }
                // vars[18] counts escape presses; key 16416 is cleared after it is counted.
                --this.vars[19];
                // The player breaks free by pressing the key four times
                if (this.vars[19] > 0 && this.vars[18] < 4) {
                    // While the hold runs, tryApplyStep is called with 127 and values from the
                    // player's activeRoute; it links a child only when spawnCompanion succeeds.
                    this.tryApplyStep(127, Actor.midpoint(Game.player.activeRoute), Game.player.activeRoute[1]);
                    if (Game.isKeyPressed(16416)) {
                        ++this.vars[18];
                        Game.clearKey(16416);
                        Game.playSound(23);
                    }
                }
                // On escape the player is released with setDelay(131) and placed beside the actor.
                // Both the attack and grab cooldowns restart and the press counter is reset.
                if (this.vars[18] >= 4) {
                    Game.player.resetDefaults(this.vars[5]);
                    Game.player.setDelay(131);
                    this.placePlayerBeside();
                    this.setState(1);
                    this.vars[12] = 16;
                    this.vars[16] = 240;
                    this.vars[18] = 0;
                    break;
                }
                // On timeout, a hit that would bring the player's vars[4] to zero or below takes
                // the finishing path (setDelay(130), state 14) without calling interactWith. A
                // smaller hit is dealt and the player is released with setDelay(131). For example,
                // damage 12 against 12 finishes the player; against 13 it is dealt.
                if (this.vars[19] <= 0) {
                    int damage = this.getAttackDamage();
                    Game.player.resetDefaults(this.vars[5]);
                    if (Game.player.vars[4] <= damage) {
                        Game.player.setDelay(130);
                        ((Actor) Game.player).assignSlotAnimation(0);
                        this.setState(14);
                    } else {
                        this.interactWith(this.target, damage, 8, 0, 0, 8);
                        Game.player.setDelay(131);
                        this.setState(1);
                        this.vars[12] = 16;
                    }
                    this.placePlayerBeside();
                    this.vars[16] = 240;
                }
                break;
            }
            case 14: {
                // States 14 and 15 only wait for their animation; 15 also marks the target's tile
                // before returning to idle.
                if (this.anim.isFinished()) {
                    this.setState(1);
                }
                break;
            }
            case 15: {
                if (this.anim.isFinished()) {
                    this.markTileOf(this.target);
                    this.setState(1);
                }
                break;
            }
            case 16: {
                // The link in vars[11] is retried every tick until linkTarget succeeds, then
                // cleared to -1 so it happens once.
                if (this.vars[11] >= 0 && this.linkTarget(this.vars[11], true)) {
                    this.vars[11] = -1;
                }
                // At the animation end the kill is reported, and focusActor may summon from actors
                // with uid 10000 or more. cursorX drops by one, then state 17 counts vars[13] down
                // before the actor is removed and killed.
                if (this.anim.isFinished()) {
                    Game.onActorKilled(this);
                    if (Actor.focusActor != null && this.uid >= 10000) {
                        Actor.focusActor.summonFrom(this);
                    }
                    --this.cursorX;
                    this.setState(17);
                }
                break;
            }
            case 17: {
                if (--this.vars[13] <= 0) {
                    Actor.removeActor(this);
                    this.kill();
                }
                break;
            }
            case 18: {
                // Jump windup: takes the target's cursorX and copies its flag 512 on or off so
                // both match before the jump.
                if (this.anim.isFinished()) {
                    this.cursorX = this.target.cursorX;
                    if (this.target.hasFlag(512)) {
                        this.addFlags(512);
                    } else {
                        this.clearFlag(512);
                    }
                    this.setHeading(this.moveTarget.pixelX, this.moveTarget.pixelY);
                    this.setState(19);
                }
                break;
            }
            case 19: {
                // Jump along a curve through three control points
                if (this.vars[27] <= this.vars[28]) {
                    MathUtil.interpolate(Game.toPixelX(this.vars[21]), Game.toPixelY(this.vars[22]), Game.toPixelX(this.vars[23]), Game.toPixelY(this.vars[24]), Game.toPixelX(this.vars[25]), Game.toPixelY(this.vars[26]), this.vars[27] * MathUtil.interpScale / this.vars[28]);
                    this.screenX = MathUtil.resultX;
                    this.screenY = MathUtil.resultY;
                    this.restoreOffset();
                    ++this.vars[27];
                    break;
                }
                this.setState(20);
                break;
            }
            case 20: {
                // Landing strike: unlike the lunge, a hit needs the attack and body boxes to
                // intersect. Any active frame restarts the 16-tick cooldown and the 192-tick jump
                // cooldown.
                if (this.anim.isFinished()) {
                    if (this.isCooldownOver()) {
                        this.setState(1);
                    }
                    break;
                }
                this.updateRect(2);
                if (!Game.isEmptyBox(this.attackBox) && this.target != null && !Game.isEmptyBox(this.target.bodyBox)) {
                    if (Game.boxesIntersect(this.attackBox, this.target.bodyBox)) {
                        this.interactWith(this.target, this.getAttackDamage(), 16, 0, 0, 8);
                    }
                    this.vars[12] = 16;
                    this.vars[17] = 192;
                }
                break;
            }
            case 21: {
                // Speed defaults to 1536 from computeSpeed. A pickup overrides it with y2 << 8 and
                // supplies the script id in vars[4] through xOffset.
                int speed = this.computeSpeed();
                if (this.pickup != null) {
                    this.setHeading(this.pickup.pixelX, this.pickup.pixelY);
                    this.vars[4] = this.pickup.xOffset;
                    speed = this.pickup.y2 << 8;
                }
                // A return of 1 from stepTowards counts as arrival: the pickup's script starts
                // once and vars[33], the id findPickup searches for, is set to -1. A fresh nearest
                // target is then chosen.
                if (this.stepTowards(speed, MathUtil.frameTime) == 1) {
                    if (this.vars[4] > 0) {
                        this.script = new ScriptRunner();
                        this.script.start(ScriptRunner.lookup(this.vars[4]), null);
                        this.script.reset();
                        this.vars[4] = -1;
                        this.tickBubble();
                    }
                    this.vars[33] = -1;
                    this.setState(1);
                    this.target = Game.nearestTarget(this);
                }
                break;
            }
            case 22: {
                // Waits for vars[34] to count down, then enters state 21 as if a pickup had just
                // been found.
                boolean ready = this.vars[34] <= 0;
                if (ready) {
                    if (this.pickup != null) {
                        this.pickup.finishBounds();
                    }
                    this.setState(21);
                }
                break;
            }
            default: {
                break;
            }
        }
        // updateTooltip runs on every tick that tickBubble did not cut short.
        this.updateTooltip();
    }

    /**
     * Paints using the first frame of the current sequence. vars[2]/vars[3] offset the screen
     * position, vars[4]/vars[5] give the area's width and height, vars[6] picks the mode, and
     * vars[7]/vars[8] hold a scroll offset kept between calls.
     */
    private void draw() {
        if (this.anim == null) {
            return;
        }
        int tileW = this.anim.sequence.frameWidth(this.anim.sequence.frameOf(this.anim.sequenceIndex, 0));
        int tileH = this.anim.sequence.frameHeight(this.anim.sequence.frameOf(this.anim.sequenceIndex, 0));
        // One extra tile covers the remainder of the division. For example, an area 100 wide with
        // 32-wide frames gives 100 / 32 + 1 = 4 columns.
        int tilesX = this.vars[4] / tileW + 1;
        int tilesY = this.vars[5] / tileH + 1;
        int originX = this.screenX + this.vars[2];
        int originY = this.screenY + this.vars[3];
        int clipW = this.vars[4];
        int clipH = this.vars[5];
        int clipX = originX;
        // The clip is trimmed to the 240 by 320 screen: an origin at x = -10 with width 100
        // becomes a clip that starts at 0 and is 90 wide.
        if (clipX < 0) {
            clipW += clipX;
            clipX = 0;
        }
        if (clipX + clipW > 240) {
            clipW = 240 - clipX;
        }
        int clipY = originY;
        if (clipY < 0) {
            clipH += clipY;
            clipY = 0;
        }
        if (clipY + clipH > 320) {
            clipH = 320 - clipY;
        }
        MathUtil.setClip(clipX, clipY, clipW, clipH);
        switch (this.vars[6]) {
            case 0: {
                // Tiled layer scrolling at half the camera speed
                if (Game.menuState2 != Game.scrollX || Game.scrollY != Game.wallOffset) {
                    this.vars[7] = this.vars[7] + (Game.scrollX - Game.menuState2) / 2;
                    this.vars[7] = this.vars[7] % tileW;
                    this.vars[8] = this.vars[8] + (Game.wallOffset - Game.scrollY) / 2;
                    this.vars[8] = this.vars[8] % tileH;
                }
                int startX = originX + this.vars[7];
                int startY = originY + this.vars[8];
                for (int i = -1; i <= tilesX; ++i) {
                    for (int j = -1; j <= tilesY; ++j) {
                        this.anim.overrideSet = this.paletteOverride;
                        this.anim.setPosition(i * tileW + startX, j * tileH + startY - this.zOffset);
                        this.anim.draw();
                    }
                }
                break;
            }
            case 1: {
                // Mode 1 tiles the area from index 0 without scrolling.
                for (int i = 0; i < tilesX; ++i) {
                    for (int j = 0; j < tilesY; ++j) {
                        this.anim.overrideSet = this.paletteOverride;
                        this.anim.setPosition(i * tileW + originX, j * tileH + originY - this.zOffset);
                        this.anim.draw();
                    }
                }
                break;
            }
            case 2: {
                // Mode 2 moves a single frame. The offset accumulates the full difference between
                // Game.scrollX and Game.menuState2 (and between Game.wallOffset and Game.scrollY),
                // is clamped to half the area each way, and is drawn at half. With width 100,
                // vars[7] clamps at 50 and the frame shifts 25. It updates only while activeRoute
                // is inside Game.viewRect or the offset is already non-zero.
                if ((Game.isInside(this.activeRoute, Game.viewRect) || this.vars[7] != 0 || this.vars[8] != 0) && (Game.menuState2 != Game.scrollX || Game.scrollY != Game.wallOffset)) {
                    this.vars[7] += Game.scrollX - Game.menuState2;
                    this.vars[8] += Game.wallOffset - Game.scrollY;
                    if (this.vars[7] >= this.vars[4] / 2) {
                        this.vars[7] = this.vars[4] / 2;
                    } else if (this.vars[7] <= (-this.vars[4]) / 2) {
                        this.vars[7] = (-this.vars[4]) / 2;
                    }
                    if (this.vars[8] >= this.vars[5] / 2) {
                        this.vars[8] = this.vars[5] / 2;
                    } else if (this.vars[8] <= (-this.vars[5]) / 2) {
                        this.vars[8] = (-this.vars[5]) / 2;
                    }
                }
                int drawX = this.screenX + this.vars[7] / 2;
                int drawY = this.screenY + this.vars[8] / 2;
                this.anim.overrideSet = this.paletteOverride;
                this.anim.setPosition(drawX, drawY - this.zOffset);
                this.anim.draw();
                break;
            }
            case 3: {
                // Mode 3 only calls pushPosition; other values draw nothing.
                this.pushPosition();
                break;
            }
            default: {
                break;
            }
        }
        // The full-screen clip is restored so later drawing is not cut to this area.
        MathUtil.setClip(0, 0, 240, 320);
    }

    /**
     * Upper bound on the pool size, since updateSpawner adds at most spawnWeight(i) entries for
     * each of the ten kinds.
     */
    private static int totalSpawnWeight() {
        int total = 0;
        for (int i = 0; i < 10; ++i) {
            total += Actor.spawnWeight(i);
        }
        return total;
    }

    private void updateSpawner() {
        // Nothing happens while the spawner is visible or while tickBubble holds it.
        if (this.isVisible() || this.tickBubble()) {
            return;
        }
        // vars[4] is the countdown and runs only while no spawned actor is alive. A spawned actor
        // flagged 65536 is forgotten so the countdown can run again.
        if (this.spawned == null && this.vars[4] > 0) {
            --this.vars[4];
        }
        if (this.spawned != null && this.spawned.hasFlag(65536)) {
            this.spawned = null;
        }
        boolean ready = this.spawned == null && this.vars[4] <= 0;
        if (ready) {
            // vars[2] is a percent chance: with 30, randomInt(0, 100) must come out below 30.
            // vars[1] is a bitmask of enabled kinds; for example, 9 enables kinds 0 and 3.
            if (Game.randomInt(0, 100) < this.vars[2]) {
                // Fill a weighted pool with the enabled spawn kinds and pick one
                Game.resetCandidates(Actor.totalSpawnWeight());
                for (int i = 0; i < 10; ++i) {
                    // Each enabled and allowed kind is added as many times as its weight, so a
                    // kind with weight 3 is three times as likely as one with weight 1.
                    if (Actor.hasBit(this.vars[1], 1 << i) && Actor.isSpawnAllowed(i)) {
                        int weight = Actor.spawnWeight(i);
                        for (int j = 0; j < weight; ++j) {
                            Game.addCandidate(new Integer(i));
                        }
                    }
                }
                if (Game.candidateCount() > 0) {
                    // The pick is mapped to an actor type. spawnActor may return null when limits
                    // block it, which leaves spawned null. Flag 512 and cursorX 70 pass on to the
                    // new actor.
                    int spawnType = Actor.spawnTypeFor((Integer) Game.pickCandidate());
                    this.spawned = Actor.spawnActor(this.posX, this.posY, spawnType);
                    if (this.spawned != null && this.hasFlag(512)) {
                        this.spawned.addFlags(512);
                        this.spawned.cursorX = 70;
                    }
                }
            }
            // The countdown reloads from vars[3] after every ready check, whether the roll failed,
            // no kind was eligible or the spawn was blocked.
            this.vars[4] = this.vars[3];
        }
    }

    /**
     * Looks up Game.triggerId in the seven-entry row of GameTables.data for Game.hitCount and
     * links to the vars slot of the matching column. For example, hitCount 2 scans indices 14 to
     * 20, and a match at 16 links vars[2]. With no match linkTarget gets -1, and the actor is
     * killed in every case.
     */
    private void fireTrigger() {
        int linkId = -1;
        for (int i = 0; i < 7; ++i) {
            if (Game.triggerId == GameTables.data[Game.hitCount * 7 + i]) {
                linkId = this.vars[i];
                break;
            }
        }
        this.linkTarget(linkId, false);
        this.kill();
    }

    /**
     * Passes dx and dy to MathUtil.atan2 in that order and reduces the angle to one of eight
     * directions through toDirection8.
     */
    public static int angleToDirection(int dx, int dy) {
        return Actor.toDirection8(MathUtil.atan2(dx, dy));
    }

    private void tryApplyStep(int id, int v2, int direction) {
        if (this.spawnCompanion(id, v2, direction)) {
            this.linkChild();
        }
    }

    /**
     * Creates a type-15 actor of the given kind at a pixel position, or returns null when blocked.
     * Limited mode blocks kinds 4, 24, 32 and 51; otherwise a blocked basic spawn blocks kind 0.
     * Kind 0 is also refused once two type-15 actors already have vars[0] equal to 0.
     */
    private static Actor spawnActor(int x, int y, int kind) {
        boolean flag = true;
        if (Game.isSpawnLimited()) {
            switch (kind) {
                case 4:
                case 24:
                case 32:
                case 51: {
                    flag = false;
                    break;
                }
                default: {
                    break;
                }
            }
        } else if (Game.isBasicSpawnBlocked() && kind == 0) {
            flag = false;
        }
        // At most two actors of kind 0 at a time
        if (flag && kind == 0) {
            int count = 0;
            for (int i = 0; i < Game.actorCount; ++i) {
                Actor npc = Game.actors[i];
                if (npc.type == 15 && npc.vars[0] == kind) {
                    ++count;
                    if (kind == 0 && count >= 2) {
                        flag = false;
                        break;
                    }
                }
            }
        }
        if (!flag) {
            return null;
        }
        // The record holds, by index, type 15, -1, the position in map units, the kind, 0, 20 and
        // a frame from mapTypeToFrame; it is handed to createObject.
        short[] data = new short[8];
        data[0] = 15;
        data[1] = -1;
        data[2] = (short) MathUtil.toMapUnits(x);
        data[3] = (short) MathUtil.toMapUnits(y);
        data[4] = (short) kind;
        data[7] = (short) Actor.mapTypeToFrame(kind);
        data[5] = 0;
        data[6] = 20;
        Actor obj = Actor.createObject(15, data);
        // Tagged spawns get flag 4. Subtype 12 gets flag 512 and cursorX 70, the same pair
        // updateSpawner copies from a flagged spawner.
        if (Game.isSpawnTagged()) {
            obj.addFlags(4);
        }
        if (obj.getSubtype() == 12) {
            obj.addFlags(512);
            obj.cursorX = 70;
        }
        return obj;
    }
}
