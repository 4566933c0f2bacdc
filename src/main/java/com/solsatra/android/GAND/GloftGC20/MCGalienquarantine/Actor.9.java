/*
 * Runs the per-tick behaviour of one world entity as a numbered state machine. updateState returns
 * early when tickBubble reports true. Otherwise it refreshes the target, counts down timer slots
 * in params, and may divert the actor onto a waypoint. It then runs the branch for the current
 * state, and each branch moves on only through startAction. updateEscort and updateDelivery are
 * separate trigger behaviours: they use state as a 0/1/2 stage while the player stands inside
 * bounds, and they reposition the player and the view. The static fields are shared by every
 * instance, so a write from one actor is seen by all.
 */
package com.solsatra.android.GAND.GloftGC20.MCGalienquarantine;

class Actor {
    /**
     * Added to the die roll in state 0 before Game.wrap with 9, only for actors whose spawnId is
     * below 10000.
     */
    static int initialDelay;
    /**
     * When non-null, its summonFrom is called with every actor whose spawnId is 10000 or more as
     * that actor finishes a despawn animation.
     */
    static Actor focusActor;
    /**
     * Set to 64 by any actor whose state 6 or 49 animation finishes; it is static, so the value is
     * shared by all actors.
     */
    static int fleeRadius;
    static int detectRange;
    /**
     * hasActive reports true only while this is above zero.
     */
    public static int activeCount;
    /**
     * In updateState this selects the switch branch; in updateEscort and updateDelivery the same
     * field holds a 0/1/2 stage that resets to 0 when the player leaves bounds.
     */
    int state;
    /**
     * Read by state 20 to return to the earlier state, except when that was 61 or 20 itself.
     */
    int prevState;
    /**
     * Decremented once when a despawn animation finishes, and set to 20 on landing on a cell whose
     * flag is 1.
     */
    int timer;
    /**
     * Values below 10000 get health rolled in state 0; values of 10000 or more feed
     * focusActor.summonFrom on despawn.
     */
    int spawnId;
    /**
     * Per-actor slot table read by fixed index. In updateState, slots 14, 20, 21, 24 and 36 are
     * countdowns, 34/35 hold a remembered chase point (-1 when none), 26 to 31 hold an arc and its
     * step counter, and 17 holds a waypoint id. updateEscort and updateDelivery read the same
     * slots with their own meanings.
     */
    int[] params;
    int y;
    /**
     * Together with velocityY this is the wander or flee step; the pair is zeroed to force a new
     * pick on the next tick.
     */
    int velocityX;
    int velocityY;
    int moveTimer;
    int moveStep;
    /**
     * States 41 writes screenX and screenY straight from MathUtil's interpolation result instead
     * of deriving them from x and y.
     */
    int screenX;
    int screenY;
    int screenZ;
    int kind;
    int x;
    /**
     * Passed to Game.isBlocked in the attack states right after updateRect(2).
     */
    int[] blockedTiles;
    /**
     * Reassigned from Game.findTarget at the start of every updateState tick, so branches always
     * read this tick's choice.
     */
    Actor target;
    public Waypoint targetPoint;
    AnimationPlayer animator;
    /**
     * Created when params[6] (or params[4] in updateDelivery) holds a positive effect id.
     */
    GraphicalEffect effect;
    /**
     * Looked up lazily by id in updateEscort (params[9]) and updateDelivery (params[3]); the
     * attack grab check also reads its kind and params[2].
     */
    Actor linked;
    Actor partner;
    /**
     * Current node of the chain followed in states 44, 45 and 51; null means no path is being
     * followed.
     */
    Waypoint currentWaypoint;
    /**
     * Four values tested by Game.inBounds against the player's position in updateEscort and
     * updateDelivery.
     */
    int[] bounds = new int[4];

    /**
     * Gives up the whole tick when tickBubble returns true, so timers, state changes and
     * grab-target updates all pause with it.
     */
    private void updateState() {
        if (!tickBubble()) {
            target = Game.findTarget(this);
            syncPosition();
            // Nearby attacks are tried only while the actor is targetable, and before any timers
            // tick.
            if (isTargetable()) {
                tryAttackNearby();
            }
            // Count down the per-tick timers
            if (params[14] > 0) {
                params[14]--;
            }
            if (params[20] > 0) {
                params[20]--;
            }
            if (params[24] > 0) {
                params[24]--;
            }
            if (params[21] > 0) {
                params[21]--;
            }
            if (params[36] > 0) {
                params[36]--;
            }
            // Once the params[20] countdown is spent, the base frame is refreshed on every tick
            // rather than once.
            if (params[20] <= 0) {
                refreshBaseFrame();
            }
            // States listed here never get pulled onto a waypoint; 38 and 39 are included so
            // travel already under way is not restarted each tick.
            if (!isAttackState() && !isStatusHeld() && state != 9 && state != 10 && state != 11 && state != 28
                    && state != 0 && state != 3 && state != 38 && state != 39 && state != 20 && state != 53
                    && state != 61) {
                // params[17] names a waypoint; only types 12 and 4 divert the actor into travel
                // state 38, while state 3's own check accepts only type 12.
                Waypoint waypoint = findInstanceById(params[17]);
                if (waypoint != null && (waypoint.type == 12 || waypoint.type == 4)) {
                    targetPoint = waypoint;
                    if (targetPoint != null) {
                        targetPoint.finishBounds();
                    }
                    startAction(38);
                }
            }
            // A held status lasts until the params[36] countdown (set to 320 at spawn) runs out;
            // then the actor is handed to Game.handleInput and killed.
            if (isStatusHeld() && state != 0 && params[36] <= 0) {
                Game.handleInput(this);
                kill();
            }
            switch (state) {
                case 0:
                    {
                        // State 0 runs on the first tick. It rolls a die, and for spawnId below
                        // 10000 it offsets the roll by initialDelay and passes it through
                        // Game.wrap with 9.
                        int sequence = Game.rollDie(this);
                        if (spawnId < 10000) {
                            sequence = Game.wrap(sequence + initialDelay, 9);
                            if (!Game.isFrozen()) {
                                // Both slots start with the same computed value; it is skipped
                                // while the game is frozen, leaving the old values in place.
                                int health = computeHealth(this, sequence, 0);
                                params[2] = health;
                                params[4] = health;
                            }
                        }
                        // The final roll is kept in params[5] whether or not health was
                        // recomputed.
                        params[5] = sequence;
                        // params[18] picks the opening action: 1 gives an idle variant, 0 gives
                        // state 2 or 48. Any other value starts nothing, so the actor stays in
                        // state 0 and rolls again next tick.
                        if (params[18] == 1) {
                            if (isLocked()) {
                                startAction(29);
                            } else if (!isStatusDone() && !isStatusHeld()) {
                                startAction(1);
                            } else {
                                // Entering the held path arms the 320-tick countdown checked near
                                // the top of each tick.
                                params[36] = 320;
                                startAction(47);
                            }
                        } else if (params[18] == 0) {
                            if (isStatusHeld()) {
                                params[36] = 320;
                                startAction(48);
                            } else {
                                startAction(2);
                            }
                        }
                        // The spawn effect is built once, because params[6] is set to -1 straight
                        // after. tickBubble is called at once so the effect is stepped this tick.
                        if (params[6] > 0) {
                            effect = new GraphicalEffect();
                            effect.load(GraphicalEffect.indexOfId(params[6]), null);
                            effect.resetDisplay();
                            params[6] = -1;
                            tickBubble();
                        }
                        break;
                    }
                // Idle states. On waking, the actor picks an approach action by lock, done or held
                // status; otherwise it has a 5% chance per tick (roll below 5 out of 0 to 99) to
                // start wandering, unless its status is done.
                case 1:
                case 29:
                case 48:
                    if (isAwake()) {
                        if (isLocked()) {
                            startAction(30);
                            break;
                        }
                        if (isStatusDone()) {
                            startAction(49);
                            break;
                        }
                        if (isStatusHeld()) {
                            startAction(64);
                            break;
                        }
                        startAction(3);
                        break;
                    }
                    if (!isStatusDone() && Game.randomRange(0, 100) < 5) {
                        if (isLocked()) {
                            startAction(26);
                            break;
                        }
                        if (isStatusHeld()) {
                            startAction(64);
                            break;
                        }
                        startAction(4);
                    }
                    break;
                case 2:
                    // State 2 forces the looping sequence from params[0] whenever the animator is
                    // showing something else, then waits to wake.
                    if (animator.sequence != params[0]) {
                        setSequence(params[0], -1);
                    }
                    if (isAwake()) {
                        if (isLocked()) {
                            startAction(30);
                            break;
                        }
                        if (isStatusDone()) {
                            startAction(49);
                            break;
                        }
                        startAction(3);
                    }
                    break;
                case 3:
                case 30:
                    if (!isStatusHeld()) {
                        snapTo(Game.player);
                    }
                    // A positive params[23] holds the actor in state 3/30 for that many ticks, one
                    // tick per call.
                    if (params[23] > 0) {
                        params[23]--;
                        break;
                    }
                    if (isLocked()) {
                        startAction(37);
                        break;
                    }
                    // Free to act means not moving, no combat key held and not busy, which leads
                    // to chase state 5; otherwise state 6 plays first and then leads into the
                    // chase.
                    if (!isStatusMoving() && !isCombatKeyHeld() && !isStatusBusy()) {
                        if (isStatusDone()) {
                            startAction(49);
                            break;
                        }
                        // A held actor only leaves when params[17] names a type 12 waypoint, going
                        // to state 39; otherwise it stays in this state.
                        if (isStatusHeld()) {
                            Waypoint waypoint = findInstanceById(params[17]);
                            if (waypoint != null && waypoint.type == 12) {
                                targetPoint = waypoint;
                                if (targetPoint != null) {
                                    targetPoint.finishBounds();
                                }
                                startAction(39);
                            }
                            break;
                        }
                        startAction(5);
                        break;
                    }
                    startAction(6);
                    break;
                case 4:
                case 26:
                case 64:
                    if (isAwake()) {
                        if (isLocked()) {
                            startAction(30);
                            break;
                        }
                        if (isStatusHeld()) {
                            startAction(65);
                            break;
                        }
                        startAction(3);
                        break;
                    }
                    // Pick a random diagonal to wander in
                    if (velocityX == 0 || velocityY == 0) {
                        // Both components get the same sign from Game.isMountedState, so the step
                        // is always diagonal; with a speed of 256 and no mount it is (-256, -256).
                        int speed = moveSpeed();
                        velocityX = (Game.isMountedState() ? 1 : -1) * speed;
                        velocityY = (Game.isMountedState() ? 1 : -1) * speed;
                    }
                    setFacing(x + velocityX, y + velocityY);
                    // A blocked step zeroes the velocity so the branch above picks a new one on
                    // the next tick.
                    if (revertIfBlocked()) {
                        velocityX = 0;
                        velocityY = 0;
                    }
                    // Each tick has a 2% chance of ending the wander and going back to an idle
                    // variant.
                    if (Game.randomRange(0, 100) < 2) {
                        if (isLocked()) {
                            startAction(29);
                            break;
                        }
                        if (isStatusHeld()) {
                            startAction(48);
                            break;
                        }
                        startAction(1);
                    }
                    break;
                case 5:
                case 37:
                case 50:
                    {
                        // With slot B empty, losing either the straight line to the target or
                        // canAttack switches to the waypoint-following states 44, 45 or 51.
                        if (isSlotBEmpty() && (!moveTowards(x, y, target.x, target.y) || !canAttack(this, target))) {
                            if (isLocked()) {
                                startAction(45);
                                break;
                            }
                            if (isStatusDone()) {
                                startAction(51);
                                break;
                            }
                            startAction(44);
                            break;
                        }
                        // Combat-key chase: if a point is stored in params[34]/[35], the actor
                        // heads for it and attacks once within 15 of it, clearing the point to -1.
                        if (isCombatKeyHeld() && moveTowards(x, y, target.x, target.y)) {
                            if (params[34] > 0 && params[35] > 0) {
                                setFacing(params[34], params[35]);
                                if (Game.pointDistance(params[34], params[35], x, y) <= 15) {
                                    params[34] = -1;
                                    params[35] = -1;
                                    startAction(7);
                                    break;
                                }
                                moveToward(params[34], params[35], moveSpeed(), 1536);
                                break;
                            }
                            snapTo(target);
                            // Within 31 of an attackable target, the attack starts at once and any
                            // stored point is cleared.
                            if (Game.distance(target, this) <= 31 && canAttack(this, target)) {
                                params[34] = -1;
                                params[35] = -1;
                                startAction(7);
                                break;
                            }
                            // When the target is within 64 on the same layer, its current position
                            // is stored instead. For example, a target at (5000, 3000) is saved,
                            // and later ticks head for that fixed spot rather than the moving
                            // target.
                            if (params[34] > 0 && params[35] > 0 || Game.distance(target, this) > 64
                                    || !sharesLayer(this, target)) {
                                moveToward(target.x, target.y, moveSpeed(), 1536);
                                break;
                            }
                            params[34] = target.x;
                            params[35] = target.y;
                            break;
                        }
                        snapTo(target);
                        // Outside the combat-key path, the attack variant is chosen by lock and
                        // done status; otherwise the actor closes in with moveSpeed for both speed
                        // arguments.
                        if (Game.distance(target, this) <= 31 && canAttack(this, target)) {
                            if (isLocked()) {
                                startAction(27);
                                break;
                            }
                            if (isStatusDone()) {
                                startAction(52);
                                break;
                            }
                            startAction(7);
                            break;
                        }
                        moveToward(target.x, target.y, moveSpeed(), moveSpeed());
                        break;
                    }
                case 6:
                case 49:
                    // Waits for the animation before chasing, and on finishing sets the shared
                    // fleeRadius to 64.
                    if (animator.isFinished()) {
                        fleeRadius = 64;
                        if (isLocked()) {
                            startAction(37);
                            break;
                        }
                        if (isStatusDone()) {
                            startAction(50);
                            break;
                        }
                        startAction(5);
                    }
                    break;
                case 7:
                case 27:
                    // Hit checks run on every tick of the attack animation: the rectangle is
                    // refreshed, then a hit needs an unblocked tile set, distance of at most 32
                    // and canAttack.
                    updateRect(2);
                    if (!Game.isBlocked(blockedTiles) && Game.distance(this, target) <= 32 && canAttack(this, target)) {
                        // A busy actor facing a player who is not reloaded only delays the player
                        // with setDelay(10) and deals no damage.
                        if (isStatusBusy() && !Game.player.isReloaded()) {
                            Game.player.setDelay(10);
                        } else {
                            int damage = attackDamage();
                            // Grab attempt: with all these conditions met and a 50% roll, the hit
                            // lands. If the player still has params[4] above zero, the actor
                            // enters hold state 21 and the player faces it and records it in
                            // grabbedBy.
                            if (isStatusIdle() && target == Game.player && Game.player.isHidden()
                                    && Game.player.isHittable(8) && Game.randomRange(0, 100) < 50 && !isSlotAEmpty()
                                    && (linked == null || linked.kind != 104 || linked.params[2] != 11)) {
                                interactWith(target, damage, 8, 0, 0, 8);
                                snapTo(Game.player);
                                if (Game.player.params[4] > 0) {
                                    startAction(21);
                                    Game.player.faceTowards(this);
                                    Game.player.setDelay(17);
                                    Game.player.grabbedBy = this;
                                }
                                break;
                            }
                            // Hitting a kind 39 target also stops sound channels 23.
                            if (target.kind == 39) {
                                Game.stopSoundChannels(23);
                            }
                            interactWith(target, damage, 8, 0, 0, 8);
                            // When the target is the player, a share of the damage from
                            // Player.percentOfTierOne comes back to this actor. If that drops its
                            // params[2] to zero or below, the tick ends before the cooldown is
                            // set.
                            int share = Player.percentOfTierOne(damage);
                            if (target == Game.player && share > 0) {
                                applyDamage(share, 17, -1);
                                if (params[2] <= 0) {
                                    break;
                                }
                            }
                        }
                        // Every successful hit check resets the params[21] cooldown from
                        // params[22]; state 8 waits for it to run out.
                        params[21] = params[22];
                    }
                    // The attack ends with its animation, going to state 8, or to 29 when the
                    // actor is locked.
                    if (animator.isFinished()) {
                        if (isLocked()) {
                            startAction(29);
                            break;
                        }
                        startAction(8);
                    }
                    break;
                case 8:
                    // Leaves the post-attack pause only after the params[21] countdown from the
                    // top of the tick reaches zero.
                    if (params[21] <= 0) {
                        startAction(1);
                    }
                    break;
                case 9:
                case 10:
                case 11:
                case 28:
                    // Reaction states play out their animation, then resume the chase (or 37 when
                    // locked).
                    if (animator.isFinished()) {
                        if (isLocked()) {
                            startAction(37);
                            break;
                        }
                        startAction(5);
                    }
                    break;
                case 12:
                    // State 12 moves on to 15 once isInRange(32) holds.
                    if (isInRange(32)) {
                        startAction(15);
                    }
                    break;
                case 13:
                case 14:
                case 15:
                case 16:
                case 31:
                case 32:
                case 34:
                case 36:
                case 54:
                case 55:
                case 57:
                case 58:
                case 62:
                case 66:
                    // Despawn states. params[15] is an ability id tried with a params[19] percent
                    // chance; for example, 30 means rolls 0 to 29 succeed. In game modes 6 and 3
                    // the try also needs checkDownInput to be false.
                    if (params[15] >= 0 && Game.randomRange(0, 100) < params[19]
                            && (Game.gameMode != 6 && Game.gameMode != 3 || !Game.checkDownInput())) {
                        // If linkTarget succeeds, params[15] is kept and the roll repeats next
                        // tick; otherwise the ability is tried in a free slot and the id is
                        // cleared, so it fires at most once.
                        if (!linkTarget(params[15], true)) {
                            int slot = pickSlot();
                            if (slot != -1) {
                                tryAbility(params[15], slot);
                            }
                            params[15] = -1;
                        }
                    } else {
                        params[15] = -1;
                    }
                    // When the animation ends, the actor is queued with Game and may feed
                    // focusActor, then moves to the linger state paired with its despawn state;
                    // states without a pairing use 19.
                    if (animator.isFinished()) {
                        Game.enqueue(this);
                        if (focusActor != null && spawnId >= 10000) {
                            focusActor.summonFrom(this);
                        }
                        timer--;
                        int nextState;
                        switch (state) {
                            case 13:
                                nextState = 17;
                                break;
                            case 14:
                                nextState = 18;
                                break;
                            case 32:
                                nextState = 33;
                                break;
                            case 34:
                                nextState = 35;
                                break;
                            case 55:
                                nextState = 56;
                                break;
                            case 57:
                                nextState = 59;
                                break;
                            case 58:
                                nextState = 60;
                                break;
                            case 62:
                                nextState = 63;
                                break;
                            case 66:
                                nextState = 67;
                                break;
                            default:
                                nextState = 19;
                                break;
                        }
                        startAction(nextState);
                    }
                    break;
                case 17:
                case 18:
                case 19:
                case 33:
                case 35:
                case 56:
                case 59:
                case 60:
                case 63:
                case 67:
                    // params[25] counts the ticks the remains stay; at zero the actor leaves the
                    // pending list and is killed, and a held actor is first passed to
                    // Game.handleInput.
                    if (--params[25] <= 0) {
                        removeFromPending(this);
                        if (isStatusHeld()) {
                            Game.handleInput(this);
                        }
                        kill();
                    }
                    break;
                case 20:
                    // State 20 lasts while flag 536870912 is set. Once it clears, the actor
                    // returns to prevState, unless that was 61 or 20, which would loop back here;
                    // then it takes an idle variant.
                    updateRidingOnPlatform();
                    updateMountAction();
                    if (!hasFlag(536870912)) {
                        if (prevState != 61 && prevState != 20) {
                            startAction(prevState);
                            break;
                        }
                        if (isLocked()) {
                            startAction(29);
                            break;
                        }
                        if (isStatusDone()) {
                            startAction(48);
                            break;
                        }
                        startAction(1);
                    }
                    break;
                case 21:
                    // The hold lasts only while the player stays in state 17. grabbedBy is set
                    // again every tick, and with slot A filled the player is pushed toward state
                    // 18.
                    if (Game.player.state != 17) {
                        startAction(1);
                        break;
                    }
                    Game.player.grabbedBy = this;
                    if (!isSlotAEmpty() && Game.player.state != 18) {
                        Game.player.setDelay(18);
                    }
                    break;
                case 22:
                    // Waits for checkDownInput together with isInRange(256) before going idle.
                    if (checkDownInput() && isInRange(256)) {
                        startAction(1);
                    }
                    break;
                case 23:
                    // Pulls other kind 1 actors toward this one. Each must be hidden from this
                    // actor, have another spawnId, be unlocked, not be in states 23 to 25 or 40 to
                    // 42, overlap it, and be neither done nor held.
                    for (int index = 0; index < Game.actorCount; index++) {
                        Actor other = Game.actors[index];
                        if (other.kind == 1 && !isVisible(other) && other.spawnId != spawnId && !other.isLocked()
                                && other.state != 23 && other.state != 24 && other.state != 25 && other.state != 41
                                && other.state != 42 && other.state != 40 && overlapsWith(other) && !other.isStatusDone()
                                && !other.isStatusHeld()) {
                            other.aimAt(this);
                        }
                    }
                    if (isInRange(256)) {
                        startAction(24);
                    }
                    break;
                case 24:
                    if (animator.isFinished()) {
                        startAction(25);
                    }
                    break;
                case 25:
                    updateRidingOnPlatform();
                    if (animator.isFinished()) {
                        startAction(1);
                    }
                    break;
                case 38:
                case 39:
                    {
                        int speed = moveSpeed();
                        // A held actor uses the waypoint's effect id and speed, shifted left by 8;
                        // for example, a speed of 3 becomes 768.
                        if (targetPoint != null) {
                            setFacing(targetPoint.pixelX, targetPoint.pixelY);
                            if (isStatusHeld()) {
                                params[6] = targetPoint.effectId;
                                speed = targetPoint.speed << 8;
                            }
                        }
                        // A return of 1 from stepTimedAction ends the trip. Clearing params[17]
                        // afterwards stops the waypoint check at the top of updateState from
                        // starting the trip again.
                        if (stepTimedAction(speed, MathUtil.tickLimit) == 1) {
                            if (isStatusDone()) {
                                startAction(48);
                            } else if (isStatusHeld()) {
                                Game.handleInput(this);
                                kill();
                            } else {
                                startAction(1);
                            }
                            if (params[6] > 0) {
                                effect = new GraphicalEffect();
                                effect.load(GraphicalEffect.indexOfId(params[6]), null);
                                effect.resetDisplay();
                                params[6] = -1;
                                tickBubble();
                            }
                            params[17] = -1;
                        }
                        break;
                    }
                case 40:
                    if (animator.isFinished()) {
                        startAction(41);
                    }
                    break;
                case 41:
                    // Steps along an arc from (params[26], params[27]) to (params[28],
                    // params[29]), with the end point also used as the control point. params[30]
                    // counts from 0 up to params[31]; for example, step 5 of 10 gives half of
                    // fixedOne.
                    if (params[30] <= params[31]) {
                        MathUtil.interpolate(Game.toScreenX(params[26]), Game.toScreenY(params[27]),
                                Game.toScreenX(params[28]), Game.toScreenY(params[29]), Game.toScreenX(params[28]),
                                Game.toScreenY(params[29]), params[30] * MathUtil.fixedOne / params[31]);
                        screenX = MathUtil.resultX;
                        screenY = MathUtil.resultY;
                        restoreOffset();
                        params[30]++;
                        break;
                    }
                    // Landing on a cell whose flag is 1 clears flag 512 and sets timer to 20
                    // before the landing animation.
                    if (Game.cellFlag(x >> 8, y >> 8) == 1) {
                        clearFlag(512);
                        timer = 20;
                    }
                    startAction(42);
                    break;
                case 42:
                    updateRidingOnPlatform();
                    if (animator.isFinished()) {
                        // Fall check: a drop of params[29] minus params[27] at or above params[38]
                        // is lethal. For example, 2000 to 6000 is a drop of 4000, which reaches a
                        // threshold of 3000; a threshold of 0 turns the check off.
                        if (params[38] != 0 && params[29] - params[27] >= params[38]) {
                            applyDamageFull(9999, 25, -1, false);
                            break;
                        }
                        startAction(25);
                    }
                    break;
                case 44:
                case 45:
                case 51:
                    // Getting back a straight line to the target on the same layer drops the path
                    // and resumes the chase.
                    if (sharesLayer(this, target) && moveTowards(x, y, target.x, target.y)) {
                        this.currentWaypoint = null;
                        if (isLocked()) {
                            startAction(37);
                            break;
                        }
                        if (isStatusDone()) {
                            startAction(50);
                            break;
                        }
                        startAction(5);
                        break;
                    }
                    if (this.currentWaypoint != null) {
                        int direction = this.currentWaypoint.moveDirection;
                        // Once the current waypoint is reached, advance along the chain toward the target
                        advance: {
                            // A node counts as reached within moveSpeed of it. moveDirection 2
                            // follows nextId and 1 follows previousId; any other value, or running
                            // off the end of the chain, clears the path.
                            if (Game.cellDistance(x - this.currentWaypoint.pixelX, y - this.currentWaypoint.pixelY) <= moveSpeed()) {
                                dropWaypoint: {
                                    if (this.currentWaypoint.moveDirection == 2) {
                                        this.currentWaypoint = findInstanceById(this.currentWaypoint.nextId);
                                        Waypoint waypoint = this.currentWaypoint;
                                        if (waypoint != null && waypoint.type != 6) {
                                            // Looks ahead along the chain. It stops at the first
                                            // node the target can reach directly, and it adopts
                                            // each node this actor can reach directly; a type 6
                                            // node skips the look-ahead.
                                            while (waypoint != null) {
                                                waypoint = findInstanceById(waypoint.nextId);
                                                if (waypoint == null) {
                                                    break dropWaypoint;
                                                }
                                                if (target.moveTowards(target.x, target.y, waypoint.pixelX, waypoint.pixelY)) {
                                                    break;
                                                }
                                                if (moveTowards(x, y, waypoint.pixelX, waypoint.pixelY)) {
                                                    this.currentWaypoint = waypoint;
                                                }
                                            }
                                        }
                                        break advance;
                                    }
                                    if (this.currentWaypoint.moveDirection == 1) {
                                        this.currentWaypoint = findInstanceById(this.currentWaypoint.previousId);
                                        Waypoint waypoint = this.currentWaypoint;
                                        if (waypoint != null && waypoint.type != 6) {
                                            while (waypoint != null) {
                                                waypoint = findInstanceById(waypoint.previousId);
                                                if (waypoint == null) {
                                                    break dropWaypoint;
                                                }
                                                if (target.moveTowards(target.x, target.y, waypoint.pixelX, waypoint.pixelY)) {
                                                    break;
                                                }
                                                if (moveTowards(x, y, waypoint.pixelX, waypoint.pixelY)) {
                                                    this.currentWaypoint = waypoint;
                                                }
                                            }
                                        }
                                        break advance;
                                    }
                                }
                                this.currentWaypoint = null;
                            }
                        }
                        if (this.currentWaypoint != null) {
                            // The travel direction is written onto the new node, a shared
                            // Waypoint, so the chain keeps its direction on the next arrival.
                            this.currentWaypoint.moveDirection = direction;
                            setFacing(this.currentWaypoint.pixelX, this.currentWaypoint.pixelY);
                            moveToward(this.currentWaypoint.pixelX, this.currentWaypoint.pixelY, moveSpeed(), moveSpeed());
                        }
                        break;
                    }
                    // With no path and no straight line to the target, the default update runs.
                    updateDefault();
                    break;
                case 47:
                    if (animator.isFinished()) {
                        startAction(48);
                    }
                    break;
                case 52:
                    if (animator.isFinished()) {
                        startAction(53);
                    }
                    break;
                case 53:
                    // Area attack on the first frame
                    if (currentFrame() == 0 && !isStatusHeld()) {
                        for (int index = 0; index < Game.nearCount; index++) {
                            Actor other = Game.nearby[index];
                            if (other != null && other != this
                                    && (hasSlot(other.kind) || other.kind == 0 || other.kind == 39 || other.kind == 11)
                                    && Game.distance(this, other) <= 60 && sharesLayer(this, other)) {
                                int damage = attackDamage();
                                if (other.kind != 0) {
                                    damage = damage * 3 / 10;
                                }
                                if (other == Game.player) {
                                    interactWith(other, damage, 16, 0, 0, -1);
                                } else if (other.kind == 39) {
                                    if (other.isHidden()) {
                                        interactWith(other, damage, 2, 0, 0, 8);
                                    }
                                } else {
                                    interactWithOption(other, damage, 2, 0, 0, 8, false);
                                }
                                Game.spawnFx(4, 4, 16);
                            }
                        }
                        // The player is tested separately from the nearby list, with the same
                        // reach of 60 and the same layer rule.
                        if (Game.distance(this, Game.player) <= 60 && sharesLayer(this, Game.player)) {
                            interactWith(Game.player, attackDamage(), 16, 0, 0, -1);
                        }
                    }
                    if (animator.isFinished()) {
                        startAction(54);
                    }
                    break;
                case 61:
                    updateMountAction();
                    break;
                case 65:
                    // Flee: a direction is picked from the player toward this actor. If that step
                    // fails, offsets 1 to 3 are tried on each side, and Game.isMountedState
                    // decides which side is tried first.
                    if (velocityX == 0 && velocityY == 0) {
                        int direction = directionOf(x - Game.player.x, y - Game.player.y);
                        if (!tryStep(direction)) {
                            for (int offset = 1; offset <= 3; offset++) {
                                int sign;
                                if (Game.isMountedState()) {
                                    sign = 1;
                                } else {
                                    sign = -1;
                                }
                                if (tryStep(direction - sign * offset) || tryStep(sign * offset + direction)) {
                                    break;
                                }
                            }
                        }
                        params[37] = params[7];
                    }
                    setFacing(x + velocityX, y + velocityY);
                    // A blocked step zeroes velocity so the next tick picks a new direction.
                    if (!canMoveTo(x + velocityX, y + velocityY)) {
                        velocityX = 0;
                        velocityY = 0;
                        break;
                    }
                    applyVelocity();
                    break;
                case 68:
                    // Falls 1024 per tick until passing params[29], then uses the same landing and
                    // fall check as states 41 and 42 before going idle.
                    velocityY = 1024;
                    y += velocityY;
                    if (y > params[29]) {
                        if (Game.cellFlag(x >> 8, y >> 8) == 1) {
                            clearFlag(512);
                            timer = 20;
                        }
                        if (params[38] != 0 && params[29] - params[27] >= params[38]) {
                            applyDamageFull(9999, 25, -1, false);
                            break;
                        }
                        startAction(29);
                    }
                    break;
                default:
                    break;
            }
            // Offer this actor as the player's grab target when it is the closest one in reach
            if (!isAttackState() && sharesLayer(this, Game.player) && isLocked() && !Game.player.isIdle()
                    && Game.player.overlapsWith(this) && Game.distance(this, Game.player) <= 30) {
                if (Game.distance(this, Game.player) < (Game.player.grabTarget != null && Game.player.grabTarget != this
                        ? Game.distance(Game.player.grabTarget, Game.player) : Integer.MAX_VALUE)) {
                    Game.player.grabTarget = this;
                }
            } else if (Game.player.grabTarget == this) {
                Game.player.grabTarget = null;
            }
            if (Game.player.grabTarget == this && Game.player.state != 49) {
                updateAimTarget();
            }
            updateTooltip();
        }
    }

    /**
     * Sets flag 16 on every call, and stage 0 clears it again. Stage 0 waits for Game flags 16416,
     * consumes them and moves to stage 1; leaving bounds or an invalid pair resets the stage to 0.
     */
    private void updateEscort() {
        addFlags(16);
        if (Game.inBounds(Game.player.x, Game.player.y, bounds) && Game.player.isPairValid()) {
            // partner (from params[2]) and linked (from params[9]) are looked up once and then
            // kept.
            if (params[2] > 0 && partner == null) {
                partner = Game.findById(params[2]);
            }
            if (linked == null) {
                linked = Game.findById(params[9]);
            }
            if (state == 0) {
                clearFlag(16);
                if (Game.hasFlags(16416)) {
                    Game.clearFlags(16416);
                    state = 1;
                    Game.player.computeTarget(params[7]);
                    // The player delay is 75 when not idle and 53 when idle.
                    if (!Game.player.isIdle()) {
                        Game.player.setDelay(75);
                    } else {
                        Game.player.setDelay(53);
                    }
                }
            } else if (state == 1) {
                // Drives the partner through params[3], then params[4] played once, then params[5]
                // looping; stage 1 waits until the partner shows params[5].
                if (partner != null && partner.currentSequence() != params[5]) {
                    if (partner.currentSequence() == params[3]) {
                        partner.setSequence(params[4], 1);
                    } else if (partner.currentSequence() == params[4] && partner.animator.isFinished()) {
                        partner.setSequence(params[5], -1);
                    }
                } else if (Game.player.isOnStage(params[6]) && Game.player.animator.isFinished() || params[6] < 0) {
                    Game.setMode(4);
                    state = 2;
                } else {
                    Game.player.queueAnimation(params[6], 1);
                }
            } else if (state == 2 && Game.isReady()) {
                Game.player.computeTarget(params[8]);
                Game.player.moveDir = params[8];
                // The player is placed at linked's anchor 3 and the view is set from the player
                // position shifted down by 8 with the -120 and -160 offsets.
                Game.player.x = linked.anchorX(3);
                Game.player.y = linked.anchorY(3);
                Game.setView((Game.player.x >> 8) - 120, (Game.player.y >> 8) - 160);
                Game.viewX = -120;
                Game.viewY = -160;
                // A non-null selection is cleared and the map reloaded from Game.mapData.
                if (Game.selected != null) {
                    Game.selected = null;
                    Game.loadMap(Game.mapData);
                }
                Game.setScrollMode(4);
            }
        } else {
            state = 0;
        }
    }

    /**
     * Stage 0 runs once on entry: the player is delayed with 75, the mode is set and the optional
     * effect from params[4] starts. Stage 1 then moves the player once Game.isReady holds, and
     * leaving bounds resets to stage 0.
     */
    private void updateDelivery() {
        if (Game.inBounds(Game.player.x, Game.player.y, bounds)) {
            if (state == 0) {
                Game.player.setDelay(75);
                Game.setMode(4);
                state = 1;
                if (params[4] > 0) {
                    effect = new GraphicalEffect();
                    effect.load(GraphicalEffect.indexOfId(params[4]), null);
                    effect.resetDisplay();
                    tickBubble();
                }
            } else if (state == 1 && Game.isReady()) {
                // The destination is resolved once from params[2] and kept in targetPoint.
                if (targetPoint == null) {
                    targetPoint = findInstanceById(params[2]);
                }
                Game.player.targetPoint = targetPoint;
                Game.player.setDelay(76);
                Game.player.x = targetPoint.pixelX;
                Game.player.y = targetPoint.pixelY;
                // Tile 12 under the new position sets player flag 512 with timer 70; any other
                // tile clears the flag and uses 20.
                if (Game.player.getTileIndex() == 12) {
                    Game.player.addFlags(512);
                    Game.player.timer = 70;
                } else {
                    Game.player.clearFlag(512);
                    Game.player.timer = 20;
                }
                Game.setView((targetPoint.pixelX >> 8) - 120, (targetPoint.pixelY >> 8) - 160);
                Game.viewX = -120;
                Game.viewY = -160;
                if (params[3] != -1 && linked == null) {
                    linked = Game.findById(params[3]);
                }
                // With a linked actor, it is refreshed, then the view is restored to the saved
                // position between two clearPending calls.
                if (linked != null) {
                    if (Game.selected != null) {
                        Game.selected = null;
                        Game.loadMap(Game.mapData);
                    }
                    linked.refresh(false);
                    Game.clearPending();
                    Game.setView(Game.savedViewX, Game.savedViewY);
                    Game.clearPending();
                }
                if (Game.selected != null) {
                    Game.selected = null;
                    Game.loadMap(Game.mapData);
                }
                Game.setScrollMode(4);
                Game.needsRedraw = true;
            }
        } else {
            state = 0;
        }
    }

    /**
     * True only while activeCount is above zero.
     */
    private static boolean hasActive() {
        return activeCount > 0;
    }

    /**
     * True when params[2] is positive.
     */
    private boolean isCarrying() {
        return params[2] > 0;
    }

    /**
     * True when params[3] is exactly zero.
     */
    private boolean isUnarmed() {
        return params[3] == 0;
    }
}
