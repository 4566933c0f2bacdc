package com.solsatra.android.GAND.GloftGC20.MCGmorderncombat2;

/**
 * Each update routine reads the attrs slots in its own way. attrs[2] is a bit mask for the flag
 * tests below, but a length and a divisor in the sweep and extend code.
 */
class Actor {
    Sprite effectSprite;

    Sprite sprite;

    int[] bounds;
    int[] attrs;
    int[] attackRect;
    int[] attackBox;
    int alphaLevel;
    int debugId;
    int flags;
    int initialDelay;
    int kind;
    int posX2;
    int posY2;
    int state;
    int velX;
    int velY;

    private boolean isInvincible() {
        return (this.attrs[2] & 32768) != 0;
    }

    private boolean isActive() {
        return this.attrs[22] == 1;
    }

    private boolean isGrounded() {
        return (this.attrs[2] & 2) != 0;
    }

    private boolean isFlying2() {
        return (this.attrs[2] & 256) != 0;
    }

    private boolean isBoss() {
        return this.attrs[19] == 14;
    }

    /**
     * Per-tick update for a sweeping marker. Animations 4 and 5 freeze it. Animation 3 plays once
     * and then hands over to looping animation 4.
     */
    private void updateChase2() {
        this.flags = 65548;
        int animIdx = this.sprite.animIndex;
        if (animIdx == 4) {
            return;
        }
        if (animIdx == 5) {
            return;
        }
        if (this.sprite.animIndex == 3) {
            if (this.sprite.isFinished()) {
                this.sprite.setAnim(4, -1);
                return;
            }
            return;
        } else if (this.attrs[8] <= 0) {
            StringBuffer stringBuffer = new StringBuffer("The Radius is ");
            stringBuffer.append(this.attrs[8]);
            return;
        } else {
            // A found target ends the sweep. The marker sprite is dropped and the actor moves to
            // state 3.
            if (findTargetFor(this, 0, true)) {
                this.sprite.setAnim(3, 1);
                this.effectSprite = null;
                GameWorld.spawnEffect(this.posX2, this.posY2, -1, false, true, false, 1);
                setState(3);
                return;
            }
            // attrs[6] is the pause at each end of the sweep. It is reloaded from attrs[1]
            // whenever the angle reaches a limit.
            if (this.attrs[6] > 0) {
                this.attrs[6] = this.attrs[6] - 1;
            } else {
                if (this.attrs[7] == 0) {
                    // Sweep the angle back and forth between attrs[12] and attrs[13]
                    if (this.attrs[5] == 0) {
                        // attrs[11] 1 shrinks attrs[8] on the outward pass and grows it on the
                        // return pass. Mode 2 does the opposite, and any other value leaves it
                        // fixed.
                        if (this.attrs[11] == 1) {
                            this.attrs[8] = this.attrs[8] - this.attrs[9];
                        } else if (this.attrs[11] == 2) {
                            this.attrs[8] = this.attrs[8] + this.attrs[9];
                        }
                        this.attrs[4] = this.attrs[4] + 1;
                        if (this.attrs[4] >= this.attrs[13]) {
                            this.attrs[4] = this.attrs[13];
                            this.attrs[6] = this.attrs[1];
                            this.attrs[5] = 1;
                        }
                    } else {
                        if (this.attrs[11] == 1) {
                            this.attrs[8] = this.attrs[8] + this.attrs[9];
                        } else if (this.attrs[11] == 2) {
                            this.attrs[8] = this.attrs[8] - this.attrs[9];
                        }
                        this.attrs[4] = this.attrs[4] - 1;
                        if (this.attrs[4] <= this.attrs[12]) {
                            this.attrs[4] = this.attrs[12];
                            this.attrs[6] = this.attrs[1];
                            this.attrs[5] = 0;
                        }
                    }
                } else {
                    // Lock-on holds only while the player is not frozen, within attrs[2] + 40 and
                    // inside the angle window [attrs[12], attrs[13]].
                    int absX = MathUtil.atan2Fixed(GameWorld.player.posX2 - this.posX2, GameWorld.player.posY2 - this.posY2);
                    int distance = GameWorld.distance(GameWorld.player.posX2, GameWorld.player.posY2, this.posX2, this.posY2);
                    int i = this.attrs[2] + 40;
                    if (!GameWorld.player.frozen && distance <= i && absX >= this.attrs[12] && absX <= this.attrs[13]) {
                        this.attrs[4] = absX;
                        // attrs[21] counts down while the player stays in range. It changes state
                        // only in mode 4, so mode 4 entered with attrs[21] = 1 fires on the next
                        // in-range tick.
                        this.attrs[21] = this.attrs[21] - 1;
                        if (this.attrs[21] <= 0 && this.attrs[7] == 4) {
                            setState(1);
                            this.attrs[21] = 1;
                        }
                    } else if (this.attrs[7] != 1) {
                        this.attrs[7] = 0;
                        this.attrs[21] = 0;
                    }
                    // attrs[8] is 8.8 fixed point. For example, 5120 >> 8 gives a radius of 20.
                    int radius = this.attrs[8] >> 8;
                    int offsetX = MathUtil.sineOf(this.attrs[4]) * radius;
                    int offsetY = radius * MathUtil.cosineOf(this.attrs[4]);
                    int targetX = offsetX + this.posX2;
                    int targetY = offsetY + this.posY2;
                    if (this.attackRect == null) {
                        this.attackRect = new int[4];
                    }
                    GameWorld.fillBounds(this.attackRect);
                    // attrs[10] is attrs[8] as a percentage of attrs[2] << 8. With attrs[8] = 2560
                    // and attrs[2] = 20, it is 12800 >> 8 = 50, so the half-width is 5120 and the
                    // half-height 1920. attrs[2] must not be zero here.
                    this.attrs[10] = (100 * this.attrs[8]) / this.attrs[2];
                    this.attrs[10] = this.attrs[10] >> 8;
                    this.attackRect[0] = targetX - ((10240 * this.attrs[10]) / 100);
                    this.attackRect[2] = ((10240 * this.attrs[10]) / 100) + targetX;
                    this.attackRect[1] = targetY - ((3840 * this.attrs[10]) / 100);
                    this.attackRect[3] = ((3840 * this.attrs[10]) / 100) + targetY;
                    // Modes 1 and 2 drop the marker by min(half of attrs[2] << 8, (attrs[2] << 8)
                    // - attrs[8]). For example, attrs[2] = 20 and attrs[8] = 3840 give 1280.
                    if (this.attrs[11] == 1 || this.attrs[11] == 2) {
                        int b2 = this.attrs[2] << 8;
                        int halfCircumference = b2 >> 1;
                        int safe = b2 - this.attrs[8];
                        if (safe > halfCircumference) {
                            targetY += halfCircumference;
                        } else {
                            targetY += safe;
                        }
                    }
                    // effectSprite is not created on this path. It must already exist from the
                    // sweep path below.
                    this.effectSprite.setPosition(GameWorld.toScreenX(targetX), GameWorld.toScreenY(targetY));
                    // Returning here skips tickSpawn, advanceTimers and the hit test, which run
                    // only while sweeping.
                    return;
                }
            }
            // The marker sprite is created lazily and reused every tick. The found-target branch
            // clears it.
            if (this.effectSprite == null) {
                this.effectSprite = new Sprite(this.sprite.frameSet, this.initialDelay, this.alphaLevel);
                this.effectSprite.setAnim(5, -1);
            }
            int dist = (this.attrs[8] >> 8) * MathUtil.cosineOf(this.attrs[4]);
            int newX = ((this.attrs[8] >> 8) * MathUtil.sineOf(this.attrs[4])) + this.posX2;
            int newY = dist + this.posY2;
            if (this.attrs[11] == 1 || this.attrs[11] == 2) {
                int b2 = this.attrs[2] << 8;
                int halfCircumference = b2 >> 1;
                int safe = b2 - this.attrs[8];
                if (safe > halfCircumference) {
                    newY += halfCircumference;
                } else {
                    newY += safe;
                }
            }
            this.effectSprite.setPosition(GameWorld.toScreenX(newX), GameWorld.toScreenY(newY));
            if (this.attackRect == null) {
                this.attackRect = new int[4];
            }
            GameWorld.fillBounds(this.attackRect);
            this.attrs[10] = (100 * this.attrs[8]) / this.attrs[2];
            this.attrs[10] = this.attrs[10] >> 8;
            this.attackRect[0] = newX - ((10240 * this.attrs[10]) / 100);
            this.attackRect[2] = ((10240 * this.attrs[10]) / 100) + newX;
            this.attackRect[1] = newY - ((3840 * this.attrs[10]) / 100);
            this.attackRect[3] = ((3840 * this.attrs[10]) / 100) + newY;
            tickSpawn();
            advanceTimers();
            // A touch switches the marker into tracking mode 4 with attrs[21] = 1, so the state
            // change happens one tick later if the player is still in range.
            if (!GameWorld.player.frozen && this.attrs[7] != 4 && GameWorld.boundsOverlap(this.attackRect, GameWorld.player.hitBox)) {
                this.attrs[7] = 4;
                this.attrs[21] = 1;
            }
        }
    }

    /**
     * Returns true while the actor stands on a non-vehicle tile and is being walked left. Returns
     * false when locked, pinned or after the separation pass.
     */
    private boolean stepPathing() {
        boolean dx;
        if (isLocked() || isPinned()) {
            return false;
        }
        this.velX = 0;
        this.velY = 0;
        // 3584 is 14 whole units in 8.8 fixed point.
        if (!isVehicleType(getTileIndex())) {
            this.posX2 = this.posX2 - 3584;
            if (this.posX2 <= GameWorld.borderX[0]) {
                // At the left border the actor jumps 100 units toward the player's row. It then
                // steps back 10 units at a time until a vehicle tile is found or it is back at its
                // starting row.
                if (this.posY2 < GameWorld.player.posY2) {
                    int lastY = this.posY2;
                    this.posY2 = this.posY2 + 25600;
                    while (true) {
                        if (isVehicleType(getTileIndex())) {
                            break;
                        }
                        this.posY2 = this.posY2 - 2560;
                        if (this.posY2 <= lastY) {
                            break;
                        }
                    }
                    this.posX2 = this.posX2 - 14336;
                    this.attrs[29] = 30;
                    this.attrs[20] = 30;
                    this.attrs[41] = 50;
                    this.flags |= 4;
                    this.flags |= 8;
                    setState2(62);
                } else {
                    int lastY = this.posY2;
                    this.posY2 = this.posY2 - 25600;
                    while (true) {
                        if (isVehicleType(getTileIndex())) {
                            break;
                        }
                        this.posY2 = this.posY2 + 2560;
                        if (this.posY2 >= lastY) {
                            break;
                        }
                    }
                    this.posX2 = this.posX2 - 14336;
                    this.attrs[29] = 30;
                    this.attrs[20] = 30;
                    this.attrs[41] = 50;
                    this.flags |= 4;
                    this.flags |= 8;
                    setState2(62);
                }
            }
            if (this.sprite.isFinished()) {
                setAction(161, 1);
            }
            return true;
        }
        // Separation pass. It only considers kind 0 actors, or kind 1 actors that report
        // isDisabled2. Equal debugId values are treated as the same actor and skipped.
        for (int i = 0; i < GameWorld.actorCount; i++) {
            Actor actor = GameWorld.actors[i];
            if (actor.kind == 0) {
                dx = true;
            } else {
                dx = false;
            }
            if (this.debugId != actor.debugId && (dx || (actor.kind == 1 && actor.isDisabled2()))) {
                // When two kind 0 actors are both in state 56, the other one is forced into state
                // 55 with fresh timers.
                if (this.state == 56 && dx && actor.state == 56) {
                    actor.attrs[29] = 30;
                    actor.attrs[20] = 30;
                    actor.attrs[41] = 70;
                    actor.setState2(55);
                }
                int absX = MathUtil.absValue(this.posX2 - actor.posX2) >> 8;
                int absY = MathUtil.absValue(this.posY2 - actor.posY2) >> 8;
                // Push overlapping actors apart vertically
                if (absX < 40 && absY < 10) {
                    // Against a kind 0 neighbour this actor moves 10 units. Otherwise the
                    // neighbour is moved instead.
                    if (dx) {
                        if (this.posY2 < GameWorld.actors[i].posY2) {
                            this.posY2 = this.posY2 - 2560;
                        } else {
                            this.posY2 = this.posY2 + 2560;
                        }
                    } else if (actor.posY2 < this.posY2) {
                        actor.posY2 = actor.posY2 - 2560;
                    } else {
                        actor.posY2 = actor.posY2 + 2560;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Handles at most one enemy per call. The first overlapping enemy returns the result, and the
     * remaining ones wait for a later call.
     */
    private boolean attackNearby() {
        // bounds must be refreshed before the point and rectangle tests below.
        updateBounds(0);
        for (int i = 0; i < GameWorld.enemyCount; i++) {
            Actor actor = GameWorld.enemies[i];
            if (actor != null && actor.state != 2 && actor.attrs[0] != 1 && actor.attrs[0] != 8 && actor.attrs[0] != 9 && actor.attrs[0] != 10 && actor.attrs[0] != 12 && actor.attrs[0] != 5) {
                // For type 2, rectangle overlap alone sets state 2. A hit needs the point
                // (attrs[15], attrs[16]) to lie inside this actor's bounds.
                if (actor.attrs[0] == 2) {
                    if (GameWorld.boundsOverlap(actor.bounds, this.attackRect)) {
                        actor.state = 2;
                    }
                    if (GameWorld.overlapsPoint(actor.attrs[15], actor.attrs[16], this.bounds)) {
                        if (this.kind != 11 || !isAwake() || !isActive2() || actor.attrs[0] == 7) {
                            if (actor.attrs[0] != 7) {
                                // For kind 27, a hit lands only in state 4 or from the correct
                                // side. Otherwise the enemy is pulled onto this actor with
                                // attrs[17] = 1 and false is returned.
                                if (this.kind != 22 && this.kind == 27) {
                                    int currentX = this.posX2 >> 8;
                                    if (this.state == 4 || (actor.attrs[1] < currentX && !isFacingLeft())) {
                                        damageTarget(this, rewardFor(actor.attrs[0]), 1, actor.attrs[3], actor.attrs[4], actor.attrs[0]);
                                        return true;
                                    }
                                    if (actor.attrs[1] <= currentX || !isFacingLeft()) {
                                        actor.posX2 = this.posX2;
                                        actor.posY2 = this.posY2;
                                        actor.attrs[17] = 1;
                                        return false;
                                    }
                                }
                                damageTarget(this, rewardFor(actor.attrs[0]), 1, actor.attrs[3], actor.attrs[4], actor.attrs[0]);
                            }
                        } else {
                            // Converts the enemy to type 7 at a random offset of up to 20 units,
                            // with a new sprite and a restarted action. Type 7 is never damaged by
                            // this routine.
                            actor.state = 3;
                            actor.attrs[0] = 7;
                            actor.posX2 = this.posX2 + (MathUtil.randomInRange(-20, 20) << 8);
                            actor.posY2 = this.posY2 + (MathUtil.randomInRange(-20, 20) << 8);
                            actor.saveOffset();
                            actor.sprite = new Sprite(GameWorld.spriteTable[26], actor.initialDelay, actor.alphaLevel);
                            actor.setAction(0, 1);
                        }
                        return true;
                    }
                } else if (GameWorld.overlapsActor(actor, this.attackRect)) {
                    if (this.kind != 11 || !isAwake() || !isActive2() || actor.attrs[0] == 7) {
                        if (actor.attrs[0] != 7) {
                            if (this.kind != 22 && this.kind == 27) {
                                int currentX = this.posX2 >> 8;
                                if (this.state == 4 || (actor.attrs[1] < currentX && !isFacingLeft())) {
                                    damageTarget(this, rewardFor(actor.attrs[0]), 1, actor.attrs[3], actor.attrs[4], actor.attrs[0]);
                                } else if (actor.attrs[1] <= currentX || !isFacingLeft()) {
                                    actor.posX2 = this.posX2;
                                    actor.posY2 = this.posY2;
                                    actor.attrs[17] = 1;
                                    actor.state = 2;
                                    return false;
                                } else {
                                    damageTarget(this, rewardFor(actor.attrs[0]), 1, actor.attrs[3], actor.attrs[4], actor.attrs[0]);
                                }
                            } else {
                                damageTarget(this, rewardFor(actor.attrs[0]), 1, actor.attrs[3], actor.attrs[4], actor.attrs[0]);
                            }
                            actor.state = 2;
                        }
                    } else {
                        actor.state = 3;
                        actor.attrs[0] = 7;
                        actor.posX2 = this.posX2 + (MathUtil.randomInRange(-20, 20) << 8);
                        actor.posY2 = this.posY2 + (MathUtil.randomInRange(-20, 20) << 8);
                        actor.saveOffset();
                        actor.sprite = new Sprite(GameWorld.spriteTable[26], actor.initialDelay, actor.alphaLevel);
                        actor.setAction(0, 1);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private boolean needsRedraw() {
        // Also true whenever attrs[5] differs from attrs[14], regardless of menu state.
        return GameWorld.menuState == 1 || GameWorld.menuState == 6 || GameWorld.menuState == 2 || this.attrs[5] != this.attrs[14];
    }

    /**
     * attrs[3] is the current extent, from 0 to attrs[2], moved 8 per tick. attrs[7] = 1 only when
     * at rest. attrs[4] = 1 means player-driven.
     */
    private void updateSelectable() {
        updateBounds(0);
        if (this.attrs[4] == 1) {
            if (this.attrs[7] != 1) {
                deactivateCompanion();
            } else if (GameWorld.boundsOverlap(this.attackRect, GameWorld.player.attackRect)) {
                if (GameWorld.player.linkedActor == null || GameWorld.player.linkedActor.kind == 13) {
                    GameWorld.player.linkedActor = this;
                    GameWorld.player.selectable = false;
                    placeCompanion(15, this.posX2, this.posY2);
                    activateCompanion();
                    if (GameWorld.isKeyHeld(16416)) {
                        if (this.state == 1) {
                            this.state = 2;
                        } else {
                            this.state = 1;
                        }
                    }
                }
            } else if (GameWorld.player.linkedActor == null || GameWorld.player.linkedActor == this) {
                GameWorld.player.linkedActor = null;
                GameWorld.player.selectable = true;
                if (this.state == 0) {
                    placeCompanion(35, this.posX2, this.posY2);
                    activateCompanion();
                } else {
                    deactivateCompanion();
                }
            }
        }
        if (this.attackBox == null) {
            this.attackBox = new int[4];
        }
        GameWorld.fillBounds(this.attackBox);
        // Example with attrs[3] = 0: the offset is 31 << 8 = 7936, so the box spans posX2 + 5376
        // to posX2 + 13056.
        if (this.attrs[1] == 0) {
            int b2 = (this.attrs[3] + 15 + 16) << 8;
            this.attackBox[0] = (this.posX2 + b2) - 2560;
            this.attackBox[2] = this.posX2 + b2 + 5120;
            this.attackBox[1] = this.posY2 - 3840;
            this.attackBox[3] = this.posY2 - 512;
        } else {
            int dist = (this.attrs[3] + 10) * MathUtil.cosineOf(32);
            int newY = (this.attrs[3] + 10) * MathUtil.sineOf(32);
            this.attackBox[0] = (this.posX2 + dist) - 2560;
            this.attackBox[2] = this.posX2 + dist + 5120;
            this.attackBox[1] = (this.posY2 + newY) - 3840;
            this.attackBox[3] = this.posY2 + newY + 512;
        }
        switch (this.state) {
            // State 0 is one-shot setup. It then jumps to the start state in attrs[6] and marks
            // the actor as at rest.
            case 0:
                if (this.attrs[1] != 0) {
                    if (this.effectSprite == null) {
                        this.effectSprite = new Sprite(this.sprite.frameSet, this.initialDelay, this.alphaLevel);
                        this.effectSprite.setAnim(3, -1);
                    }
                } else if (this.effectSprite == null) {
                    this.effectSprite = new Sprite(this.sprite.frameSet, this.initialDelay, this.alphaLevel);
                    this.effectSprite.setAnim(2, -1);
                }
                this.flags |= 8;
                this.state = this.attrs[6];
                this.attrs[7] = 1;
                break;
            case 1:
                // Retract clamps at 0. For example, an extent of 5 becomes -3 and then 0.
                if (this.attrs[3] <= 0) {
                    this.attrs[7] = 1;
                    break;
                }
                this.attrs[7] = 0;
                this.attrs[3] = this.attrs[3] - 8;
                if (this.attrs[3] < 0) {
                    this.attrs[3] = 0;
                }
                break;
            case 2:
                if (this.attrs[3] >= this.attrs[2]) {
                    this.attrs[7] = 1;
                    break;
                }
                this.attrs[7] = 0;
                this.attrs[3] = this.attrs[3] + 8;
                if (this.attrs[3] > this.attrs[2]) {
                    this.attrs[3] = this.attrs[2];
                }
                break;
            default:
                break;
        }
        // Automatic mode: hold when fully extended, then reverse direction
        if (this.attrs[4] == 0) {
            if (this.attrs[3] == this.attrs[2]) {
                // The hold lasts attrs[9] + 1 ticks. With attrs[9] = 3, the fourth tick at full
                // extent starts the retract. attrs[8] is also reset on every mid-travel tick.
                this.attrs[8] = this.attrs[8] + 1;
                if (this.attrs[8] <= this.attrs[9]) {
                    return;
                }
                this.state = 1;
            } else if (this.attrs[3] == 0) {
                this.state = 2;
            }
            this.attrs[8] = 0;
        }
    }

    private void faceTarget() {
        // The aim window is the angle to the player plus or minus 6 with an escort, and plus or
        // minus 10 without one.
        int dir = MathUtil.atan2Fixed(GameWorld.player.posX2 - this.posX2, GameWorld.player.posY2 - this.posY2);
        if (hasEscort()) {
            this.attrs[3] = dir - 6;
            this.attrs[4] = dir + 6;
            return;
        }
        this.attrs[3] = dir - 10;
        this.attrs[4] = dir + 10;
    }

    private void updateAi2() {
        // A removal flagged here does not stop the switch below from running this tick.
        if (GameWorld.player.state == 28 && (this.attrs[1] == 0 || this.attrs[1] == 4) && GameWorld.boundsOverlap(this.bounds, GameWorld.player.bounds)) {
            flagForRemoval();
        }
        switch (this.state) {
            case 0:
                setAction(4, -1);
                if (GameWorld.player.focusActor != null && GameWorld.player.focusActor == this) {
                    this.state = 1;
                    return;
                }
                return;
            case 1:
                setAction(this.attrs[0], -1);
                if (GameWorld.player.focusActor == null || (GameWorld.player.focusActor != null && GameWorld.player.focusActor != this)) {
                    this.state = 0;
                }
                return;
            case 2: {
                int buttonMask = 0;
                if (GameWorld.boundsOverlap(this.bounds, GameWorld.player.hitBox)) {
                    // Interaction requires facing the matching side: facing left for attrs[0] 0,
                    // facing right for attrs[0] 1.
                    if (this.attrs[0] == 0) {
                        if (GameWorld.player.isFacingLeft()) {
                            buttonMask = 0 | 4112;
                        }
                    } else if (this.attrs[0] == 1 && !GameWorld.player.isFacingLeft()) {
                        buttonMask = 0 | 8256;
                    }
                }
                if (buttonMask != 0 && GameWorld.isPressed(buttonMask)) {
                    GameWorld.player.setFacing(false);
                    deactivateCompanion();
                    GameWorld.player.setState2(52);
                    GameWorld.player.pickupX = this.posX2;
                    GameWorld.player.pickupY = this.posY2;
                    GameWorld.player.posX2 = this.posX2;
                    GameWorld.player.posY2 = this.posY2;
                    GameWorld.player.pickupTimer = 0;
                }
                // Only attrs[1] 3 is consumed after use. Other values stay in place.
                if (GameWorld.player.state == 53 && GameWorld.boundsOverlap(this.bounds, GameWorld.player.bounds) && GameWorld.isPressed(1028)) {
                    GameWorld.player.updateLogic();
                    if (this.attrs[1] == 3) {
                        flagForRemoval();
                        return;
                    }
                    return;
                }
                return;
            }
            default:
                return;
        }
    }

    private boolean isHidden3() {
        return (this.attrs[2] & 8192) != 0;
    }

    private boolean isBlocked2() {
        return (this.attrs[2] & 4) != 0;
    }

    private void setDying() {
        // The guard makes this idempotent. attrs[2] loses 50 only on the first call.
        if (this.state != 12) {
            this.state = 12;
            this.attrs[7] = 0;
            this.attrs[2] = this.attrs[2] - 50;
            this.effectSprite = null;
            deactivateCompanion();
        }
    }
}
