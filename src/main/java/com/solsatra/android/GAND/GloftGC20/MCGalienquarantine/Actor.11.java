/*
 * Holds the state of the game's moving objects, plus registries and counters that all of them
 * share, and several update routines that each drive one kind of object through its state field.
 * Positions are fixed point with 8 fractional bits, so a value shifted right by 8 gives pixels,
 * and tile cells are 20 pixels wide. updateAi2 hurts the player and companion on contact, records
 * how far it sits past each screen edge, and splits off child objects along the directions set in
 * params[3]. updateChase walks toward a target Position and plays arc-shaped transitions.
 * updateBrain decides when and where living actors are put back near the player or at marker
 * positions. updateLayout slides a panel in, holds it, slides it back and removes itself.
 */
package com.solsatra.android.GAND.GloftGC20.MCGalienquarantine;

class Actor {
    Actor partner;
    int posX;
    int stepX, linkType;
    int altitude;
    int flags;
    /**
     * Per-kind slots whose meaning depends on which routine drives the actor. For example,
     * updateAi2 reads params[3] as a direction bit mask and params[4] as the contact delay, while
     * updateLayout keeps the current slide position in params[6].
     */
    int[] params;
    int layer;
    int posY;
    /**
     * Marker positions scanned by updateBrain; only the first actorCount entries are read, and the
     * array holds at most 1000.
     */
    public static Position[] actorList2 = new Position[1000];
    public static int actorCount = 0;
    /**
     * Scanned from index 0 up to, but not including, lastSlot by countAliveUnits and updateBrain;
     * null slots are skipped.
     */
    static Actor[] actorList;
    static int score;
    static int scoreCap;
    int kind;
    static int lastSlot;
    public Position target2;
    /**
     * Set to 64 each time updateBrain places an actor back in play.
     */
    static int cooldown;
    int spawnId;
    /**
     * Multiplied element by element with Inventory.activeIds in totalWeight, so that array must be
     * at least this long.
     */
    static int[] costWeights;
    public static int activeCount;
    /**
     * Shared contact-damage delay: set from params[4] after a hit in updateAi2 and counted down by
     * tickTimers. Because it is static, one hit from any such actor holds off contact damage from
     * all of them until it reaches zero.
     */
    public static int actionTimer;
    int state;
    MapLayer action;
    MapLayer animator;
    public static int srcX;
    public static int srcY;
    public static int dstX;
    public static int cameraTop;
    public static int midX;
    public static int midY;
    public static int animStep;
    public static int animSteps;
    int prevState;
    /**
     * Actor whose params steer updateBrain's refill: params[14] is the group index, params[4] the
     * active limit, params[13] the marker pick, and spawnId filters the markers. Cleared when a
     * brain reaches state 3.
     */
    static Actor focusActor;
    /**
     * Indexed by the group number held in params[14]; each row lists one group's members and may
     * contain nulls.
     */
    static Actor[][] squadGroups;
    /**
     * Compared with Game.rectsOverlap after updateRect refreshes them; updateLayout also rebuilds
     * collisionBox as a centre-based rectangle.
     */
    int[] collisionBox;
    int[] attackRect;
    /**
     * Starts with four ints and is passed through Game.allocRect before updateLayout refills it.
     */
    int[] bounds = new int[4];
    int screenX, screenY;

    //
    // --- Collision ---
    //
    private boolean checkCondition(int type, int tileX, int tileY) {
        // Type 0 only tests the terrain, while type 1 also moves the actor into state 2 at a
        // random point of the hit cell. Any other type returns false.
        switch (type) {
            case 0:
                // The non-short-circuit | evaluates both sides. The result is true on terrain 2,
                // or on terrain 12 for a kind 2 actor without flag 512.
                if ((Game.getTerrainAt(tileX, tileY) == 2) |
                    (this.kind == 2 && !hasFlag(512) && Game.getTerrainAt(tileX, tileY) == 12)) {
                    return true;
                }
                break;

            case 1:
                // Continues only when the cell is terrain 2, or an isFlyer terrain while altitude
                // is below 7680, and params[0] is not 7. Otherwise it breaks out and returns
                // false.
                if (!(Game.getTerrainAt(tileX, tileY) == 2 || (isFlyer(Game.getTerrainAt(tileX, tileY)) &&
                        this.altitude < 7680)) ||
                    this.params[0] == 7) {
                    break;
                }

                // Remembers which terrain was hit before switching to state 2.
                this.params[15] = Game.getTerrainAt(tileX, tileY);
                this.state = 2;
                // Pick a random point inside the 20-pixel cell
                if (this.params[3] == 0) {
                    // With params[3] zero only Y moves. For example, tileY 3 and a random offset
                    // of 7 give pixel 67, or 17152 in fixed point, plus the params[14] offset.
                    this.posY = ((tileY * 20 + Engine.randomInt(0, 20)) << 8) + this.params[14];
                } else if (this.params[4] == 0) {
                    this.posX = ((tileX * 20 + Engine.randomInt(0, 20)) << 8);
                } else if (this.params[3] != 0 && this.params[4] != 0) {
                    this.posX = (tileX * 20 + Engine.randomInt(0, 20)) << 8;
                    int dx = (this.posX >> 8) - (this.params[5] >> 8);
                    this.posY = this.params[6] + ((dx * this.params[4] / this.params[3]) << 8);
                }
                return true;
        }
        return false;
    }

    public static void tickTimers() {
        // Counts both shared timers down by one per call, never below zero.
        if (activeCount > 0) {
            activeCount--;
        }
        if (actionTimer > 0) {
            actionTimer--;
        }
    }

    //
    // --- Higher-level logic ---
    //
    private void updateAi2() {
        // Does nothing while isVisible() or tickBubble() reports true.
        if (isVisible() || tickBubble()) {
            return;
        }
        // Here params[2] is a plain countdown that stops at zero.
        if (this.params[2] > 0) {
            this.params[2]--;
        }
        if (actionTimer <= 0) {
            // Both actors' rectangles are refreshed, with arguments 0 and 1, right before the
            // overlap test compares this.collisionBox with the player's attackRect.
            updateRect(0);
            Game.player.updateRect(1);
            if (canAttack(this, Game.player) && Game.rectsOverlap(this.collisionBox, Game.player.attackRect)) {
                interactWith(Game.player, 300, 21, 0, 0, -1);
                // Because actionTimer is static, this blocks further contact damage from every
                // actor for params[4] ticks.
                actionTimer = this.params[4];
            }
        }

        // The companion is tested only on frames that are a multiple of pageSize * 2, for example
        // every 8th frame when pageSize is 4. This check uses no timer.
        if (Game.companion != null && Engine.frameCount % (Settings.pageSize << 1) == 0) {
            updateRect(0);
            Game.companion.updateRect(1);
            if (canAttack(this, Game.companion) && Game.rectsOverlap(this.collisionBox, Game.companion.attackRect)) {
                Game.companion.takeDamage(300, 21, -1);
            }
        }
        // The overflow checks below read screenX and screenY after this call.
        saveOffset();

        int result = -1;
        // Each single direction value (1 bottom, 16 top, 4 left, 64 right) measures how far the
        // actor sits past that edge of a 240 by 320 screen, but only while it is inside the screen
        // on the other axis. A mask with several bits matches no case and leaves result at -1.
        if (this.params[3] > 0) {
            switch (this.params[3]) {
                case 1:
                    if (this.screenX >= 0 && this.screenX <= 240) {
                        result = this.screenY - 320;
                        // Zero means unset, so each overflow field keeps the smallest value
                        // reported so far. For example, screenY 350 gives 30.
                        if (Game.overflowBottom == 0 || Game.overflowBottom > result) {
                            Game.overflowBottom = result;
                        }
                    }
                    break;
                case 16:
                    if (this.screenX >= 0 && this.screenX <= 240) {
                        result = 0 - this.screenY;
                        if (Game.overflowTop == 0 || Game.overflowTop > result) {
                            Game.overflowTop = result;
                        }
                    }
                    break;
                case 4:
                    if (this.screenY >= 0 && this.screenY <= 320) {
                        result = 0 - this.screenX;
                        if (Game.overflowLeft == 0 || Game.overflowLeft > result) {
                            Game.overflowLeft = result;
                        }
                    }
                    break;
                case 64:
                    if (this.screenY >= 0 && this.screenY <= 320) {
                        result = this.screenX - 240;
                        if (Game.overflowRight == 0 || Game.overflowRight > result) {
                            Game.overflowRight = result;
                        }
                    }
                    break;
            }
        }
        // Only a positive distance, meaning the actor is really past the edge, touches the mask.
        // When the mask is zero or hasBit reports the bit, the mask is replaced by this one bit;
        // otherwise the bit is added.
        if (result > 0) {
            if (Game.overflowMask == 0 || hasBit(Game.overflowMask, this.params[3])) {
                Game.overflowMask = this.params[3];
            } else {
                Game.overflowMask |= this.params[3];
            }
        }

        switch (this.state) {
            case 0:
                // A spawnId other than -1 seeds both params[5] and params[6]; params[6] is later
                // handed to the first child.
                if (this.spawnId != -1) {
                    this.params[5] = this.spawnId;
                    this.params[6] = this.spawnId;
                }
                chooseAction(4);
                break;

            case 4:
                // Splitting happens only when not carrying, at least one direction bit remains,
                // and hasActive() is false.
                if (!isCarrying() && this.params[3] > 0 && !hasActive()) {
                    Actor spawned = null;
                    int dir = 0;
                    // Walks the bits of params[3] from the lowest up. Each handled bit is cleared,
                    // so the loop stops once no higher bit is left. Only bits 0, 2, 4 and 6
                    // (values 1, 4, 16, 64) have placement rules.
                    for (int i = 0; this.params[3] >> i != 0; i++) {
                        if (((this.params[3] >> i) & 1) != 0) {
                            int newDir = 0;
                            int spawnX = 0;
                            int spawnY = 0;
                            switch (i) {
                                case 0:
                                    // Probes the zone 42 pixels away (10752 >> 8). If
                                    // isNotDefeated accepts it, the child appears 28 pixels away
                                    // (7168 >> 8) with the same direction value as the bit.
                                    // Otherwise it is snapped with snapY and gets direction 0.
                                    if (isNotDefeated(Game.getZoneAt(this.posX >> 8, (this.posY - 10752) >> 8))) {
                                        spawnX = this.posX;
                                        spawnY = this.posY - 7168;
                                        newDir = 1;
                                        break;
                                    }
                                    spawnX = this.posX;
                                    spawnY = snapY(0);
                                    newDir = 0;
                                    break;
                                case 2:
                                    // Sideways the probe reaches 57 pixels (14592 >> 8) and the
                                    // child appears 38 pixels (9728 >> 8) away.
                                    if (isNotDefeated(Game.getZoneAt((this.posX + 14592) >> 8, this.posY >> 8))) {
                                        spawnX = this.posX + 9728;
                                        spawnY = this.posY;
                                        newDir = 4;
                                        break;
                                    }
                                    spawnX = snapX(2);
                                    spawnY = this.posY;
                                    newDir = 0;
                                    break;
                                case 4:
                                    if (isNotDefeated(Game.getZoneAt(this.posX >> 8, (this.posY + 10752) >> 8))) {
                                        spawnX = this.posX;
                                        spawnY = this.posY + 7168;
                                        newDir = 16;
                                        break;
                                    }
                                    spawnX = this.posX;
                                    spawnY = snapY(4);
                                    newDir = 0;
                                    break;
                                case 6:
                                    if (isNotDefeated(Game.getZoneAt((this.posX - 14592) >> 8, this.posY >> 8))) {
                                        spawnX = this.posX - 9728;
                                        spawnY = this.posY;
                                        newDir = 64;
                                        break;
                                    }
                                    spawnX = snapX(6);
                                    spawnY = this.posY;
                                    newDir = 0;
                                    break;
                            }

                            dir = newDir;
                            // The child is created as type 11 at pixel coordinates. It inherits
                            // params[0], flags, layer, params[1], params[4], params[5] and
                            // params[7], plus the chosen direction.
                            spawned = createObject(11, new short[] {
                                         (short) 11, (short) -1, (short) Engine.fixedToInt(spawnX), (short) Engine.fixedToInt(spawnY),
                                         (short) this.params[0], (short) this.flags, (short) this.layer,
                                         (short) this.params[1], (short) dir, (short) this.params[4],
                                         (short) this.params[5], (short) this.params[7]});
                            if (spawned != null) {
                                // params[6] passes to the first child created and is then set to
                                // -1 here, so any later child inherits -1.
                                spawned.params[6] = this.params[6];
                                this.params[6] = -1;
                                // A direction 0 child was snapped to an edge, so it starts in
                                // action 1 and this actor's layer rises. A moving child starts in
                                // action 2 with params[2] drawn from params[1] - 2 to params[1] +
                                // 1.
                                if (dir == 0) {
                                    this.layer++;
                                    spawned.chooseAction(1);
                                } else {
                                    spawned.chooseAction(2);
                                    spawned.params[2] = Game.randomRange(spawned.params[1] - 2, spawned.params[1] + 1);
                                }
                            }

                            // The bit is cleared even when createObject returns null, so each
                            // direction is tried only once.
                            this.params[3] &= ~(1 << i);
                            if (this.params[3] == 0) {
                                clearFlag(4);
                            }
                        }
                    }

                    // spawned holds only the last iteration's child. If that child exists and
                    // fewer than 199 objects were spawned, this actor also moves on to action 1.
                    if (spawned != null && Game.spawnedCount < 199) {
                        this.layer++;
                        chooseAction(1);
                    }
                }
                break;

            case 2:
                // Returns to the splitting state once carrying ends.
                if (!isCarrying()) {
                    chooseAction(4);
                }
                break;

            case 3:
                // Waits in state 3 until hasActive() turns false.
                if (!hasActive()) {
                    chooseAction(1);
                }
                break;
        }
    }

    private boolean updateAi2Check() {
        // Compares by reference with the sprite set in slot 23.
        return getSpriteSet() == Game.spriteSets[23];
    }

    private void updateChase() {
        int target;

        if (isVisible() || tickBubble()) {
            return;
        }
        switch (this.state) {
            case 0:
                // Resolves the target from the id in params[5]. Without one the actor idles in
                // sub-action 1, and state 1 waits until target2 is non-null.
                this.target2 = findInstanceById(this.params[5]);
                if (this.target2 != null) {
                    this.target2.syncFlagsToSprite();
                    this.params[3] = 768;
                    startSubAction(5);
                } else {
                    startSubAction(1);
                }
                break;

            case 1:
                if (this.target2 != null) {
                    startSubAction(5);
                }
                break;

            case 3:
                // Returns to the state saved in prevState when the animation ends.
                if (this.animator.isFinished()) {
                    startSubAction(this.prevState);
                }
                break;

            case 4:
            case 5:
                // Tile 12 sets flag 512 with layer 70, and tile 1 clears it with layer 20; other
                // tiles keep the current values.
                int tileAtFeet = updateTileIndex();
                if (tileAtFeet == 12) {
                    addFlags(512);
                    this.layer = 70;
                } else if (tileAtFeet == 1) {
                    clearFlag(512);
                    this.layer = 20;
                }

                // The distance used is the magnitude of target2.aimX when a target exists, else
                // params[3]. A value of 768 or less selects sub-action 4 and more selects 5, and
                // this choice is made again on every update.
                target = this.params[3];
                if (this.target2 != null) {
                    target = Engine.magnitude(this.target2.aimX);
                }
                if (target <= 768) {
                    startSubAction(4);
                } else {
                    startSubAction(5);
                }

                // The status from stepTimedAction is kept in params[6]. Status 1 ends the walk in
                // sub-action 1, and 2 or 4 copy a linkType other than -1 into params[2] and
                // advance the move. Any other value restarts the sub-action when the scaled
                // distance to the target changes.
                int status = stepTimedAction(target, Engine.frameDelta);
                this.params[6] = status;
                if (status == 1) {
                    startSubAction(1);
                    break;
                } else if (status == 2 || status == 4) {
                    if (this.target2.linkType != -1) {
                        int otherThingID = this.target2.linkType;
                        this.params[2] = otherThingID;
                        advanceMove(this.target2.stepY, -1, 0);
                    }
                    break;
                } else {
                    int value = scaledDistance(this.target2.pixelX - this.posX, this.target2.pixelY - this.posY);
                    if (this.params[2] != value) {
                        this.params[2] = value;
                        startSubAction(this.state);
                    }
                }
                break;

            case 6:
            case 9:
            case 12:
                // Each of states 6, 9 and 12 waits for its animation, then enters the arc state
                // that follows it: 7, 10 or 13.
                if (this.animator.isFinished()) {
                    startSubAction(this.state + 1);
                }
                break;

            case 7:
            case 10:
            case 13:
                // Moves along the curve from (srcX, srcY) to (dstX, cameraTop) with (midX, midY)
                // as third point, all converted to screen space. The parameter is animStep /
                // animSteps scaled by Engine.curveScale, so with animSteps 8, step 4 passes half
                // of curveScale. Because of the <= test, animSteps + 1 positions are visited.
                if (animStep <= animSteps) {
                    Engine.interpolate(
                        Game.toScreenX(srcX), Game.toScreenY(srcY), Game.toScreenX(dstX), Game.toScreenY(cameraTop),
                        Game.toScreenX(midX), Game.toScreenY(midY),
                        (animStep * Engine.curveScale) / animSteps);
                    this.screenX = Engine.curveX;
                    this.screenY = Engine.curveY;
                    // Screen coordinates are written first, and syncFromScreen() carries them back
                    // to the actor.
                    syncFromScreen();
                    animStep++;
                } else {
                    // At the end of the arc, state 7 sets flag 512 with layer 70, state 10 clears
                    // it with layer 20, and state 13 keeps both.
                    if (this.state == 7) {
                        addFlags(512);
                        this.layer = 70;
                    } else if (this.state == 10) {
                        clearFlag(512);
                        this.layer = 20;
                    }

                    startSubAction(this.state + 1);
                }
                break;

            case 8:
            case 11:
            case 14:
                if (this.animator.isFinished()) {
                    // After the landing animation the actor idles, and the target is looked up
                    // again using the current target's kind as the id. This may leave target2
                    // null.
                    startSubAction(1);
                    if (this.target2 != null) {
                        this.target2 = findInstanceById(this.target2.kind);
                        if (this.target2 != null) {
                            this.target2.syncFlagsToSprite();
                        }
                    }
                }
                break;

            case 15:
                if (this.animator.isFinished()) {
                    // Reports the end of the final animation to Game.
                    Game.onTransitionFinished();
                }
                break;
        }
    }

    //
    // --- Score helpers ---
    //

    public static void resetScore() {
        // Score starts at zero with a cap of 10000.
        score = 0;
        scoreCap = 10000;
    }

    private static int countAliveUnits() {
        // Counts non-null entries of actorList below lastSlot that isDead rejects.
        int alive = 0;
        for (int i = 0; i < lastSlot; i++) {
            Actor actor = actorList[i];
            if (actor != null && !isDead(actor)) {
                alive++;
            }
        }
        return alive;
    }

    private static int totalWeight() {
        int total = 0;
        // Weighted sum of each cost times the matching entry of Inventory.activeIds. For example,
        // weights {2, 5} with ids {3, 1} give 11.
        for (int i = 0; i < costWeights.length; i++) {
            total += costWeights[i] * Inventory.activeIds[i];
        }
        return total;
    }

    private boolean isLeader() {
        // An actor counts as a leader when params[15] is 2 or more.
        return this.params[15] >= 2;
    }

    //
    // --- Main state machine dispatch ---
    //

    private void updateBrain() {
        // State 0 builds the formation and moves to 2. State 1 is a timed wait, state 2 watches
        // and refills the field, and state 3 ends the brain.
        switch (this.state) {
            case 0:
                // Builds the formation around this actor, switches to state 2 and fires the event
                // in params[12].
                buildFormation(this);
                resetDefaults(2);
                Game.triggerEvent(this.params[12]);
                break;

            case 1:
                // params[5] counts down. On reaching zero it reloads from params[6], params[0]
                // grows by params[1], and the state goes back to 0. For example, params[6] 30
                // gives one step every 30 updates.
                this.params[5]--;
                if (this.params[5] <= 0) {
                    this.params[5] = this.params[6];
                    this.params[0] = this.params[0] + this.params[1];
                    resetDefaults(0);
                }
                break;

            case 2: {
                // When no actor below lastSlot is alive, the brain ends in state 3 if params[2] is
                // 0 or less, and otherwise waits in state 1.
                boolean allDestroyed = true;
                for (int i = 0; i < lastSlot; i++) {
                    Actor a = actorList[i];
                    if (a != null && !isDead(a)) {
                        allDestroyed = false;
                        break;
                    }
                }

                if (allDestroyed) {
                    if (this.params[2] <= 0) {
                        resetDefaults(3);
                    } else {
                        resetDefaults(1);
                    }
                    break;
                }

                // For a leader, the group index is read from focusActor.params[14], while the
                // delay in params[16] and the group advance in params[14] belong to this actor.
                if (isLeader()) {
                    boolean groupDead = true;
                    int groupId = focusActor.params[14];

                    for (int i = 0; i < squadGroups[groupId].length; i++) {
                        Actor a = squadGroups[groupId][i];
                        if (a != null && !isDead(a)) {
                            groupDead = false;
                            break;
                        }
                    }

                    // When that group is all dead, params[16] delays the advance: updates return
                    // early while it stays 0 or more. Then params[14] moves to the next group,
                    // capped at the last one, and the delay resets to 32.
                    if (groupDead) {
                        this.params[16]--;
                        if (this.params[16] >= 0) {
                            return;
                        }
                        this.params[14]++;
                        if (this.params[14] >= squadGroups.length) {
                            this.params[14] = squadGroups.length - 1;
                        }
                        this.params[16] = 32;
                    }
                }

                // Periodic respawn check
                if (Engine.frameCount % 5 == 0) {
                    boolean canRespawn = false;
                    // This local shadows the static activeCount, so the counter handled by
                    // tickTimers is untouched. It counts living special-kind actors that are not
                    // visible, have spawnId 10000 or more, and are not kind 1 with a held status.
                    int activeCount = 0;
                    for (int i = 0; i < Game.actorTotal; i++) {
                        Actor a = Game.actors[i];
                        if (isSpecialKind(a.kind) && !isDead(a)) {
                            if (! (a.kind == 1 && a.isStatusHeld()) &&
                                !a.isVisible() && a.spawnId >= 10000) {
                                activeCount++;
                            }
                        }
                    }

                    // The limit is focusActor.params[4], or for a leader that value clamped by the
                    // number of living group members. For example, 3 living members and params[4]
                    // 5 allow 3, so 2 counted actors permit one more.
                    if (focusActor.isLeader()) {
                        int groupId = focusActor.params[14];
                        int counter = 0;
                        for (int i = 0; i < squadGroups[groupId].length; i++) {
                            Actor a = squadGroups[groupId][i];
                            if (a != null && !isDead(a)) {
                                counter++;
                            }
                        }
                        if (activeCount < Game.clamp(counter, 0, focusActor.params[4])) {
                            canRespawn = true;
                        }
                    } else if (activeCount < focusActor.params[4]) {
                        canRespawn = true;
                    }

                    if (canRespawn) {
                        // The target is the first living actor, taken from the focus group or from
                        // actorList, that isActive2 rejects.
                        Actor respawnTarget = null;
                        if (focusActor.isLeader()) {
                            int groupIdx = focusActor.params[14];
                            for (int i = 0; i < squadGroups[groupIdx].length; i++) {
                                Actor a = squadGroups[groupIdx][i];
                                if (a != null && !isDead(a) && !a.isActive2()) {
                                    respawnTarget = a;
                                    break;
                                }
                            }
                        } else {
                            for (int i = 0; i < lastSlot; i++) {
                                Actor a = actorList[i];
                                if (a != null && !isDead(a) && !a.isActive2()) {
                                    respawnTarget = a;
                                    break;
                                }
                            }
                        }

                        if (respawnTarget != null) {
                            // A kind 1 target with a done status is placed around the player when
                            // the player is not invulnerable. Every other target goes to a marker.
                            if (respawnTarget.kind == 1 && respawnTarget.isStatusDone() && !Game.player.isInvulnerable()) {
                                boolean isFirstMove = false;
                                Actor pe = Game.player;
                                if (pe != null) {
                                    // The ring search runs only when the player's zone is neither
                                    // 2 nor 0.
                                    int pTile = Game.getZoneAt(pe.posX >> 8, pe.posY >> 8);
                                    if (pTile != 2 && pTile != 0) {
                                        if (respawnTarget.isStatusDone()) {
                                            // Try the eight cells around the player, starting from a random one
                                            int startIdx = Game.randomRange(0, 7);
                                            // Each cell lies 40 pixels (10240 >> 8) away on each
                                            // axis, in the order up, up-right, right, down-right,
                                            // down, down-left, left, up-left. dirIdx wraps from 7
                                            // to 0, so each of the eight cells is tried at most
                                            // once.
                                            int spotY = 0;
                                            int spotX = 0;
                                            int dirIdx = startIdx;
                                            do {
                                                switch (dirIdx) {
                                                    case 0:
                                                        spotX = pe.posX;
                                                        spotY = pe.posY - 10240;
                                                        break;
                                                    case 1:
                                                        spotX = pe.posX + 10240;
                                                        spotY = pe.posY - 10240;
                                                        break;
                                                    case 2:
                                                        spotX = pe.posX + 10240;
                                                        spotY = pe.posY;
                                                        break;
                                                    case 3:
                                                        spotX = pe.posX + 10240;
                                                        spotY = pe.posY + 10240;
                                                        break;
                                                    case 4:
                                                        spotX = pe.posX;
                                                        spotY = pe.posY + 10240;
                                                        break;
                                                    case 5:
                                                        spotX = pe.posX - 10240;
                                                        spotY = pe.posY + 10240;
                                                        break;
                                                    case 6:
                                                        spotX = pe.posX - 10240;
                                                        spotY = pe.posY;
                                                        break;
                                                    case 7:
                                                        spotX = pe.posX - 10240;
                                                        spotY = pe.posY - 10240;
                                                        break;
                                                }
                                                // A cell is accepted only if its zone matches the
                                                // player's zone.
                                                if (pTile == Game.getZoneAt(spotX >> 8, spotY >> 8)) {
                                                    respawnTarget.posX = spotX;
                                                    respawnTarget.posY = spotY;
                                                    break;
                                                }
                                                // A rejected cell leaves the position at (0, 0),
                                                // which the test below treats as no cell found.
                                                respawnTarget.posX = 0;
                                                respawnTarget.posY = 0;
                                                dirIdx++;
                                                if (dirIdx > 7) {
                                                    dirIdx = 0;
                                                }
                                            } while (dirIdx != startIdx);
                                        }

                                        // The actor takes the player's layer and, if the player
                                        // has it, flag 512.
                                        if (respawnTarget.posX != 0 || respawnTarget.posY != 0) {
                                            respawnTarget.layer = pe.layer;
                                            if (pe.hasFlag(512)) {
                                                respawnTarget.addFlags(512);
                                            }
                                            isFirstMove = true;
                                        }
                                    }
                                }

                                // Without a free cell, or when the player's zone is 0 or 2, the
                                // actor is placed exactly on the player.
                                if (!isFirstMove) {
                                    respawnTarget.layer = Game.player.layer;
                                    respawnTarget.posX = Game.player.posX;
                                    respawnTarget.posY = Game.player.posY;
                                    if (Game.player.hasFlag(512)) {
                                        respawnTarget.addFlags(512);
                                    }
                                }

                                respawnTarget.updateStatus();
                                // The shared cooldown is set after every placement.
                                cooldown = 64;
                            } else {
                                Actor pe = Game.player;
                                // Markers are Positions with width 3 whose flags equal
                                // focusActor's spawnId; matching ones are collected as candidates.
                                Game.clearCandidates(actorCount);

                                for (int i = 0; i < actorCount; i++) {
                                    Position pt = actorList2[i];
                                    if (pt != null && pt.width == 3 && pt.flags == focusActor.spawnId) {
                                        // A limit 0 marker is taken when it has no script id
                                        // (startX 0 or less) and checkBits rejects its pixel
                                        // position, or when it has a script id and the target is
                                        // kind 1 without a done status. A kind 22 target also
                                        // takes limit 1 markers that have a script id. The two
                                        // rules need different limit values, so no marker is added
                                        // twice.
                                        if ((respawnTarget.kind == 1 && !respawnTarget.isStatusDone() ||
                                               pt.startX <= 0) &&
                                            (pt.startX > 0 || !checkBits(pt.pixelX, pt.pixelY)) &&
                                            pt.limit == 0) {
                                            Game.addCandidate(pt);
                                        }

                                        if (respawnTarget.kind == 22 && pt.limit == 1 && pt.startX > 0) {
                                            Game.addCandidate(pt);
                                        }
                                    }
                                }

                                int markCount = Game.candidateCount();
                                // Exchange sort that orders the candidates by increasing distance
                                // from the player.
                                for (int i = 0; i < markCount - 1; i++) {
                                    for (int j = i + 1; j < markCount; j++) {
                                        Position a = (Position) Game.candidates[i];
                                        Position b = (Position) Game.candidates[j];
                                        if (Game.distance(a.pixelX, a.pixelY, pe.posX, pe.posY) >
                                            Game.distance(b.pixelX, b.pixelY, pe.posX, pe.posY)) {
                                            Game.swapCandidates(i, j);
                                        }
                                    }
                                }

                                // focusActor.params[13] picks the n-th nearest candidate after
                                // clamping to the candidate count. A null result skips placement.
                                int pickIdx = Game.clamp(focusActor.params[13], 0, Game.candidateCount());
                                Game.candidateIndex = pickIdx;
                                Position marker = (Position) Game.currentCandidate();

                                if (marker != null) {
                                    // A marker with a script id (startX above 0) is used for kind
                                    // 1 or 22 only when that script can be pointed at this actor.
                                    if (marker.startX > 0 &&
                                        (respawnTarget.kind == 1 || respawnTarget.kind == 22)) {
                                        int newId = marker.startX;
                                        int actorId = respawnTarget.spawnId;
                                        boolean done = false;
                                        int scriptIdx = ScriptRunner.indexOfId(newId);

                                        if (scriptIdx >= 0) {
                                            byte[][] script = Game.scripts[scriptIdx];
                                            // Only the first row whose first byte is 2 is
                                            // examined; its bytes 2 and 3 hold an actor id, low
                                            // byte first. When that actor is missing or has no
                                            // route, the id is replaced with this actor's spawnId;
                                            // for example, 300 is written as 44 and 1.
                                            for (int rowIdx = 0; rowIdx < script.length; rowIdx++) {
                                                byte[] row = script[rowIdx];
                                                if (row[0] == 2) {
                                                    Actor ref = Game.findActor((row[2] & 0xff) + ((row[3] & 0xff) << 8));
                                                    if (ref == null || !ref.hasRoute()) {
                                                        row[2] = (byte) actorId;
                                                        row[3] = (byte) (actorId >> 8);
                                                        done = true;
                                                    }
                                                    break;
                                                }
                                            }
                                        }

                                        // If the script was not claimed, the actor stays where it
                                        // is and cooldown is not set. Otherwise the script id is
                                        // kept in params[6] for kind 1 or params[10] for kind 22.
                                        if (done) {
                                            respawnTarget.posX = marker.pixelX;
                                            respawnTarget.posY = marker.pixelY;
                                            if (respawnTarget.kind == 1) {
                                                respawnTarget.params[6] = newId;
                                            } else {
                                                respawnTarget.params[10] = newId;
                                            }
                                            respawnTarget.updateStatus();
                                            cooldown = 64;
                                        }
                                    } else {
                                        // A plain marker places the actor at once; landing on tile
                                        // 12 also sets flag 512 and layer 70.
                                        respawnTarget.posX = marker.pixelX;
                                        respawnTarget.posY = marker.pixelY;
                                        int tileId = respawnTarget.updateTileIndex();
                                        if (tileId == 12) {
                                            respawnTarget.addFlags(512);
                                            respawnTarget.layer = 70;
                                        }
                                        respawnTarget.updateStatus();
                                        cooldown = 64;
                                    }

                                    // When the placed actor reports isActive2, setFlagValue stores
                                    // its owner's spawnId. If Game is over capacity, it stores -1
                                    // instead and counts a rejected spawn.
                                    if (respawnTarget.isActive2()) {
                                        Actor result = Game.findOwner(respawnTarget);
                                        if (result != null) {
                                            if (Game.isOverCapacity()) {
                                                Game.rejectedSpawns++;
                                                setFlagValue(respawnTarget, -1);
                                            } else {
                                                setFlagValue(respawnTarget, result.spawnId);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            }

            case 3:
                // Links params[8] when it is 0 or more, then clears focusActor and removes this
                // brain.
                if (this.params[8] >= 0) {
                    linkTarget(this.params[8], false);
                }
                focusActor = null;
                kill();
                break;
        }
    }

    private void updateLayout() {
        // States run 0 setup, 1 enter, 2 hold, 3 leave, 4 remove. params[0] picks the style: 2
        // grows params[7] in place, 0 slides in from the left edge, and 1 from the right edge of
        // the 240-pixel-wide screen.
        switch (this.state) {
            case 0:
                // Style 2 needs only the first frame's position from the action's tile map.
                if (this.params[0] == 2) {
                    this.params[6] = 0;
                    this.params[7] = 0;
                    this.bounds = Game.allocRect(this.bounds);
                    TileMap mapData = this.action.sequence;
                    int frameRef = mapData.frameAt(this.action.sequenceIndex, 0);
                    this.bounds[0] = mapData.frameX(frameRef);
                    this.bounds[1] = mapData.frameY(frameRef);
                } else {
                    int[] rect = new int[4];
                    this.animator.sequence.getRect(this.animator.sequenceIndex, 0, 0, rect, 0);

                    // Style 0 starts at minus the width and stops at 0; style 1 starts at 240 and
                    // stops at 240 minus the width. For example, width 60 gives -60 to 0, or 240
                    // to 180. params[6] holds the current position and starts at params[2].
                    if (this.params[0] == 0) {
                        this.params[2] = -rect[2];
                        this.params[4] = 0;
                    } else if (this.params[0] == 1) {
                        this.params[2] = 240;
                        this.params[4] = 240 - rect[2];
                    }

                    this.params[6] = this.params[2];
                    this.params[7] = 240;
                    this.bounds = Game.allocRect(this.bounds);
                    this.animator.sequence.getRect(this.animator.sequenceIndex, 0, 1, this.bounds, 0);
                    // The rectangles are converted from corner to centre, so x 10 with width 40
                    // becomes 30.
                    this.bounds[0] += this.bounds[2] >> 1;
                    this.bounds[1] += this.bounds[3] >> 1;
                    this.collisionBox = Game.allocRect(this.collisionBox);
                    this.animator.sequence.getRect(this.animator.sequenceIndex, 0, 2, this.collisionBox, 0);
                    this.collisionBox[0] += this.collisionBox[2] >> 1;
                    this.collisionBox[1] += this.collisionBox[3] >> 1;
                }
                setMode(1);
                break;

            case 1:
                if (this.params[0] == 2) {
                    // Style 2 grows by 3 per update and, starting from 0, ends after 14 updates
                    // (42 is the first value of 40 or more), skipping the hold state.
                    this.params[7] += 3;
                    if (this.params[7] >= 40) {
                        setMode(4);
                    }
                } else {
                    // Moves by params[1] and clamps at params[4] once passed; style 1 stops only
                    // when params[6] falls below params[4]. For example, style 0 with start -60
                    // and step 8 reaches 4 on the 8th update, which is clamped to 0.
                    this.params[6] += this.params[1];
                    if ((this.params[6] > this.params[4] && this.params[0] == 0) ||
                        (this.params[6] < this.params[4] && this.params[0] == 1)) {
                        this.params[6] = this.params[4];
                        setMode(2);
                    }
                }
                break;

            case 2:
                // params[9] is the hold time, counted down by Engine.frameDelta.
                this.params[9] -= Engine.frameDelta;
                if (this.params[9] <= 0) {
                    setMode(3);
                }
                break;

            case 3:
                // Slides back by params[1] until it reaches the start position params[2], then
                // moves to removal.
                this.params[6] -= this.params[1];
                if ((this.params[6] <= this.params[2] && this.params[0] == 0) ||
                    (this.params[6] >= this.params[2] && this.params[0] == 1)) {
                    this.params[6] = this.params[2];
                    setMode(4);
                }
                break;

            case 4:
                // Removes the actor and clears Game.currentPopup.
                kill();
                Game.currentPopup = null;
                break;
        }
    }
}
