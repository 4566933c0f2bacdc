package com.solsatra.android.GAND.GloftGC20.MCGmorderncombat2;

/**
 * An actor in the world. attrs slots depend on kind: attrs[2] is a bit field for isStunned2,
 * isImmune and isLocked3, yet a plain count in damageTarget for kinds 3, 5 and 31.
 */
class Actor {
    public static int elapsedTime;
    static int phase = 0;
    static boolean critical = false;
    Actor ally;
    public PointNode currentWayPoint;
    int depth;
    /**
     * Applies a hit to target with rules chosen by who or what the target is. The player handles
     * its own hit. The partner takes no loss from sources 0 and 2.
     */
    final void damageTarget(Actor target, int amount, int mode, int dx, int dy, int source) {
        if (target == GameWorld.player) {
            GameWorld.player.receiveHit(this, amount, mode);
            return;
        }
        if (target == GameWorld.partner) {
            int loss = (source == 2 || source == 0) ? 0 : amount;
            GameWorld.partner.attrs[5] -= loss;
            if (GameWorld.partner.attrs[5] < 0) {
                GameWorld.partner.attrs[5] = 0;
            }
            return;
        }
        if (target.kind == 1) {
            if (mode == 2) {
                // Mode 2 costs no attrs[9] and only picks a reaction. It does nothing in states
                // 12, 34 and 35.
                if (target.state != 12 && target.state != 34 && target.state != 35) {
                    if (target.isStunned2() || target.isHidden2()) {
                        if (target.attrs[9] > 0) {
                            if (target.isFacingLeft()) {
                                // attrs[26] and attrs[27] get a point one fixed-point unit off the
                                // target's own position before state 31.
                                target.attrs[26] = target.posX2 - 1;
                            } else {
                                target.attrs[26] = target.posX2 + 1;
                            }
                            target.attrs[27] = target.posY2 - 1;
                            target.setState2(31);
                        }
                    } else if (target.isSpecialState()) {
                        target.resetAi();
                    } else if (target.isDisabled2()) {
                        target.resetAi();
                    } else if (GameWorld.checkRightInput()) {
                        target.setAction(45, 1);
                        target.setState2(23);
                    } else {
                        target.setState2(24);
                    }
                }
            } else {
                // Every mode but 2 lowers attrs[9] first. Modes 1 and 4 return before the clamp
                // below, so there it can stay negative.
                target.attrs[9] -= amount;
                if (mode == 4) {
                    target.attrs[26] = posX2;
                    target.attrs[27] = posY2;
                    target.setAction(0, 1);
                    target.setState2(31);
                    return;
                }
                if (mode == 1) {
                    if (target.attrs[13] > 0) {
                        // A linked kind 12 actor whose attack rectangle overlaps the target's hit
                        // box is put in state 2. Both rectangles are refreshed first.
                        Actor other = GameWorld.findActor(target.attrs[13]);
                        if (other != null && other.kind == 12) {
                            other.updateBounds(0);
                            target.updateBounds(1);
                            if (GameWorld.intersects(other.attackRect, target.hitBox)) {
                                other.setState(2);
                            }
                        }
                    }
                    phase = 2;
                    if ((dx != 0 || dy != 0) && target.attrs[9] > 0 && !target.isBlocked2() && !target.isDisabled2() && target.state != 14 && target.state != 22 && target.frameDelay != 14) {
                        // Knockback is 10% of the push. For example, dx = 5120 gives velX = 512,
                        // two pixels per tick.
                        target.velX = (dx * 10) / 100;
                        target.velY = (dy * 10) / 100;
                        int savedX = target.posX2;
                        int savedY = target.posY2;
                        // This is a trial move only. The position is restored below, and the
                        // velocity is kept just when the probed tile passes isVehicleType and the
                        // attack rectangle stays in the play area. The pending acceleration is
                        // consumed, and animState[8] keeps the probed tile.
                        target.applyMovement();
                        if (!Actor.isVehicleType(target.getTileIndex()) || !GameWorld.contains(target.attackRect, GameWorld.playArea)) {
                            target.velX = 0;
                            target.velY = 0;
                        }
                        target.posX2 = savedX;
                        target.posY2 = savedY;
                    }
                    if (source == 3) {
                        // Source 3 adds 40 times the amount, so amount 5 gives 200. Other sources
                        // add 10 times. Both totals are capped at 1200.
                        target.attrs[25] += (amount << 2) * 10;
                        if (GameWorld.partner != null) {
                            target.faceTowards(GameWorld.partner.posX2, GameWorld.partner.posY2);
                        }
                    } else {
                        target.attrs[24] += amount * 10;
                        if (!target.isDisabled2()) {
                            target.faceTowards(GameWorld.player.posX2, GameWorld.player.posY2);
                        }
                    }
                    if (target.attrs[25] > 1200) {
                        target.attrs[25] = 1200;
                    }
                    if (target.attrs[24] > 1200) {
                        target.attrs[24] = 1200;
                        return;
                    }
                    return;
                }
                if (target.attrs[9] < 0) {
                    target.attrs[9] = 0;
                    target.resetAi();
                    return;
                }
                target.setState2(9);
                target.pickIdle();
                return;
            }
            return;
        }
        if (target.kind == 27) {
            // A hit lands only while attrs[14] <= 0. Setting it to 8 blocks further hits until it
            // falls back.
            if (target.attrs[14] <= 0) {
                GameWorld.playSound(GameCanvas.randomInRange(24, 26));
                target.attrs[14] = 8;
                target.attrs[1] -= amount;
                if (target.attrs[1] <= 0) {
                    target.attrs[1] = 0;
                    return;
                }
                return;
            }
            return;
        }
        if (target.kind == 11) {
            target.attrs[1] -= amount;
            if (target.attrs[1] < 0) {
                target.attrs[1] = 0;
                return;
            }
            return;
        }
        if (target.kind == 5) {
            if (target.attrs[4] == 1) {
                target.attrs[2] -= amount;
                if (target.attrs[2] < 0) {
                    target.attrs[2] = 0;
                    return;
                }
                return;
            }
            return;
        }
        if (target.kind == 22) {
            if (isConfused()) {
                target.attrs[8] = 1;
            }
            // Kind 22 always loses 5 whatever the amount. attrs[24] is set only when attrs[1] did
            // not go negative.
            target.attrs[1] -= 5;
            if (target.attrs[1] < 0) {
                target.attrs[1] = 0;
                return;
            } else {
                target.attrs[24] = 5;
                return;
            }
        }
        if (target.kind == 21) {
            target.attrs[1] -= amount;
            if (target.attrs[1] < 0) {
                target.attrs[1] = 0;
                return;
            }
            return;
        }
        if (target.kind == 31) {
            target.attrs[2] -= amount;
            if (target.attrs[2] < 0) {
                target.attrs[2] = 0;
            }
        } else {
            if (target.kind == 3) {
                // Kind 3 ignores amount. Each hit raises attrs[3] by one toward attrs[2], and
                // attrs[2] == -1 turns this off.
                if (target.attrs[2] == -1 || target.attrs[3] >= target.attrs[2]) {
                    return;
                }
                target.attrs[3]++;
                if (target.attrs[3] > target.attrs[2]) {
                    target.attrs[3] = target.attrs[2];
                    return;
                }
                return;
            }
        }
    }

    /**
     * Returns true when there is no path or its last node is reached. It advances at most one node
     * per call.
     */
    public final boolean clearReachedPath(int range) {
        if (this.currentWayPoint != null) {
            if (moveToward(this.currentWayPoint.pointX, this.currentWayPoint.pointY, range)) {
                this.currentWayPoint = this.currentWayPoint.next;
            }
            if (this.currentWayPoint != null) {
                return false;
            }
        }
        return true;
    }

    void setState2(int state) {
        // Sound 29 plays even when the actor is already in state 23.
        if (state == 23) {
            GameWorld.playSound(29);
        }
        if (this.state != state) {
            this.state = state;
        }
    }

    final int getFrameIndex() {
        return this.sprite == null || this.sprite.animData == null ? -1 : this.sprite.frameIndex;
    }

    /**
     * A negative targetId does nothing and returns false. The first call creates a kind 9 ally;
     * later calls reuse it, moving and re-animating it.
     */
    final boolean placeCompanion(int targetId, int x, int y) {
        boolean result = false;
        if (targetId >= 0) {
            if (this.ally == null) {
                short[] values = new short[16];
                values[0] = 9;
                values[1] = -1;
                values[2] = (short) x;
                values[3] = (short) y;
                values[4] = (short) targetId;
                values[7] = 50;
                values[8] = 50;
                values[9] = 0;
                values[10] = 0;
                values[11] = 0;
                values[5] = 0;
                values[6] = 100;
                values[13] = 0;
                values[14] = 0;
                values[15] = -1;
                Actor created = Actor.create(9, values);
                boolean spawned;
                if (created != null) {
                    this.ally = created;
                    this.ally.attrs[7] = 3;
                    spawned = true;
                } else {
                    spawned = false;
                }
                if (spawned) {
                    result = true;
                }
            } else if (this.ally != null) {
                this.ally.setAction(targetId, -1);
                this.ally.posX2 = x;
                this.ally.posY2 = y;
                result = true;
            }
        }
        return result;
    }

    /**
     * Fixed point with 8 fractional bits: >> 8 gives pixels and / 20 gives a tile, so one tile is
     * 20 << 8 = 5120.
     */
    int posX2;
    int posY2;
    int kind;
    ScriptTrack effect;
    int[] animState;
    // Builds a chain of waypoints from the start towards the end point, stepping sideways around blocked tiles.
    public final boolean findPath(int startX, int startY, int endX, int endY) {
        new StringBuffer("Get a Path:").append(this.debugId);
        clearPath();
        int remaining = GameWorld.distance(startX, startY, endX, endY);
        // Under 20 apart, no path is built. clearPath has already left currentWayPoint null.
        if (remaining < 20) {
            return false;
        }
        // The head node is the start point itself, so clearReachedPath first moves back to it.
        this.currentWayPoint = new PointNode(startX, startY);
        PointNode tail = this.currentWayPoint;
        int stepX = 0;
        int stepY = 0;
        boolean leftOpen = true;
        boolean rightOpen = true;
        boolean downOpen = true;
        boolean upOpen = true;
        while (remaining >= 20 && (leftOpen || rightOpen || upOpen || downOpen)) {
            int dxLeft = endX - startX;
            int dyLeft = endY - startY;
            // Each axis steps one whole tile toward the end, or not at all once that axis is
            // within a tile. For example, dx = -12000 gives stepX = -5120, and dx = 4000 gives 0.
            // When both axes are a tile or more away, the run goes diagonally.
            if (GameCanvas.absValue(dxLeft) < 5120) {
                stepX = 0;
            } else if (dxLeft < 0) {
                stepX = -5120;
            } else if (dxLeft > 0) {
                stepX = 5120;
            }
            if (GameCanvas.absValue(dyLeft) < 5120) {
                stepY = 0;
            } else if (dyLeft < 0) {
                stepY = -5120;
            } else if (dyLeft > 0) {
                stepY = 5120;
            }
            // Both axes are within one tile, so the path counts only if at least one node was
            // appended after the head.
            if (stepX == 0 && stepY == 0) {
                return this.currentWayPoint.next != null;
            }
            boolean advanced = false;
            // Operator precedence makes this (walkable && remaining >= 20) || kind == 31, so kind
            // 31 walks straight through blocked tiles and leaves only through the break below.
            // That break is always reached, because each step closes one tile of the gap on a
            // stepping axis.
            while (isWalkable(startX + stepX, startY + stepY) && remaining >= 20 || this.kind == 31) {
                startX += stepX;
                startY += stepY;
                advanced = true;
                remaining = GameWorld.distance(startX, startY, endX, endY);
                dxLeft = endX - startX;
                dyLeft = endY - startY;
                // The run stops as soon as a stepping axis comes within a tile, so the step is
                // recomputed before the next run.
                if (stepX != 0 && GameCanvas.absValue(dxLeft) < 5120 || stepY != 0 && GameCanvas.absValue(dyLeft) < 5120) {
                    break;
                }
            }
            if (advanced) {
                appendNode(tail, startX, startY);
                if (tooManyRoutes()) {
                    return true;
                }
                // An axis has closed in, so the step direction is recomputed; otherwise the
                // straight run was blocked and the detour search follows.
                if (stepX != 0 && GameCanvas.absValue(dxLeft) < 5120) {
                    continue;
                }
                if (stepY != 0 && GameCanvas.absValue(dyLeft) < 5120) {
                    continue;
                }
            }
            // Search sideways only when the vertical step is blocked.
            leftOpen = !isWalkable(startX, startY + stepY);
            rightOpen = leftOpen;
            // The vertical step is blocked here. The preferred side is left when not heading right
            // (stepX <= 0), otherwise right. An opening on the preferred side is taken at once. An
            // opening on the other side is remembered and taken once eight probes have run.
            boolean leftFirst = leftOpen && stepX <= 0;
            int leftSteps = 0;
            int rightSteps = 0;
            boolean stop = false;
            int i = 0;
            while (remaining >= 20 && (leftOpen || rightOpen)) {
                i++;
                if (leftOpen && leftSteps == 0) {
                    if (!isWalkable(startX - i * 5120, startY)) {
                        leftOpen = false;
                    }
                    if (leftOpen && isWalkable(startX - i * 5120, startY + stepY)) {
                        if (leftFirst) {
                            stop = true;
                            rightOpen = false;
                            break;
                        }
                        leftSteps = i;
                    }
                } else if (i >= 8 && leftSteps != 0) {
                    stop = true;
                    rightOpen = false;
                    break;
                }
                if (rightOpen && rightSteps == 0) {
                    if (!isWalkable(i * 5120 + startX, startY)) {
                        rightOpen = false;
                    }
                    if (rightOpen && isWalkable(i * 5120 + startX, startY + stepY)) {
                        if (!leftFirst) {
                            stop = true;
                            leftOpen = false;
                            break;
                        }
                        rightSteps = i;
                    }
                } else if (i >= 8 && rightSteps != 0) {
                    stop = true;
                    leftOpen = false;
                    break;
                }
                // While only one side is still open, remaining is measured from that side's probed
                // tile, so a probe that nears the end point also ends the loop.
                if (leftOpen || rightOpen) {
                    if (leftOpen && !rightOpen) {
                        remaining = GameWorld.distance(startX - i * 5120, startY + stepY, endX, endY);
                    } else if (!leftOpen && rightOpen) {
                        remaining = GameWorld.distance(i * 5120 + startX, startY + stepY, endX, endY);
                    }
                }
            }
            // When no sideways opening was committed, the same search runs vertically around a
            // blocked horizontal step. leftFirst is reused here to mean up first, chosen when
            // stepY <= 0.
            if (!stop) {
                upOpen = true;
                downOpen = true;
                leftFirst = stepY <= 0;
                boolean turnFound = false;
                int upSteps = 0;
                int downSteps = 0;
                int j = 0;
                while (remaining >= 20 && (upOpen || downOpen)) {
                    j++;
                    if (upOpen && upSteps == 0) {
                        if (!isWalkable(startX, startY - j * 5120)) {
                            upOpen = false;
                        }
                        if (upOpen && isWalkable(startX + stepX, startY - j * 5120)) {
                            if (leftFirst) {
                                turnFound = true;
                                downOpen = false;
                                break;
                            } else {
                                upSteps = j;
                            }
                        }
                    } else if (j >= 8 && upSteps != 0) {
                        turnFound = true;
                        downOpen = false;
                        break;
                    }
                    if (downOpen && downSteps == 0) {
                        if (!isWalkable(startX, j * 5120 + startY)) {
                            downOpen = false;
                        }
                        if (downOpen && isWalkable(startX + stepX, j * 5120 + startY)) {
                            if (!leftFirst) {
                                turnFound = true;
                                upOpen = false;
                                break;
                            } else {
                                downSteps = j;
                            }
                        }
                    } else if (j >= 8 && downSteps != 0) {
                        turnFound = true;
                        upOpen = false;
                        break;
                    }
                    if (upOpen || downOpen) {
                        if (upOpen && !downOpen) {
                            remaining = GameWorld.distance(startX + stepX, startY - j * 5120, endX, endY);
                        } else if (!upOpen && downOpen) {
                            remaining = GameWorld.distance(startX + stepX, j * 5120 + startY, endX, endY);
                        }
                    }
                }
                // The detour climbs j - 1 tiles and then steps diagonally. For example, an opening
                // found at j = 3 appends a node two tiles up, then one tile up and stepX across.
                if (turnFound) {
                    boolean moved = false;
                    if (upOpen) {
                        if (upSteps != 0) {
                            j = upSteps;
                        }
                        while (j > 1) {
                            j--;
                            startY -= 5120;
                            moved = true;
                        }
                        if (moved) {
                            appendNode(tail, startX, startY);
                        }
                        startX += stepX;
                        startY -= 5120;
                        appendNode(tail, startX, startY);
                        if (tooManyRoutes()) {
                            return true;
                        }
                    } else if (downOpen) {
                        if (downSteps == 0) {
                            downSteps = j;
                        }
                        while (downSteps > 1) {
                            downSteps--;
                            startY += 5120;
                            moved = true;
                        }
                        if (moved) {
                            appendNode(tail, startX, startY);
                        }
                        startX += stepX;
                        startY += 5120;
                        appendNode(tail, startX, startY);
                        if (tooManyRoutes()) {
                            return true;
                        }
                    }
                }
            } else {
                boolean moved2 = false;
                if (leftOpen) {
                    if (leftSteps != 0) {
                        i = leftSteps;
                    }
                    while (i > 1) {
                        i--;
                        startX -= 5120;
                        moved2 = true;
                    }
                    if (moved2) {
                        appendNode(tail, startX, startY);
                    }
                    startX -= 5120;
                    startY += stepY;
                    appendNode(tail, startX, startY);
                    if (tooManyRoutes()) {
                        return true;
                    }
                } else if (rightOpen) {
                    if (rightSteps == 0) {
                        rightSteps = i;
                    }
                    while (rightSteps > 1) {
                        rightSteps--;
                        startX += 5120;
                        moved2 = true;
                    }
                    if (moved2) {
                        appendNode(tail, startX, startY);
                    }
                    startX += 5120;
                    startY += stepY;
                    appendNode(tail, startX, startY);
                    if (tooManyRoutes()) {
                        return true;
                    }
                }
            }
        }
        // The loop ends when every direction is closed or remaining drops below 20. The result is
        // true even if no node past the start was appended.
        return true;
    }

    final boolean isInLaneWith(Actor other) {
        if (other == null) {
            return false;
        }
        boolean facingLeft = (this.flags & 1) != 0;
        boolean targetLeft = (this.posX2 - other.posX2) > 0;
        boolean close = GameCanvas.absValue(this.posX2 - other.posX2) < 5120;
        // True within one tile horizontally, or when other lies on the side this actor faces. Bit
        // 0 of flags means facing left.
        if (close || (facingLeft && targetLeft) || (!facingLeft && !targetLeft)) {
            return true;
        }
        return false;
    }

    final boolean isAirborne() {
        return (this.flags & 65536) != 0 || this.kind == 2;
    }

    final int getTileIndex() {
        int tileX = (this.posX2 >> 8) / 20;
        int tileY = (this.posY2 >> 8) / 20;
        // animState is allocated on first use with 13 slots shared with updateTileIndices. Slot 8
        // caches the centre tile.
        if (this.animState == null) {
            this.animState = new int[13];
        }
        this.animState[8] = GameWorld.tileAt(tileX, tileY);
        return this.animState[8];
    }

    final boolean isFacingLeft() {
        return (this.flags & 1) != 0;
    }

    final void switchLane() {
        if (this.posY2 <= GameWorld.player.posY2) {
            // The shift is 3840, which is 15 pixels, away from the player, moving up on a tie. The
            // position is kept even when the new tile fails the check.
            this.posY2 -= 3840;
        } else {
            this.posY2 += 3840;
        }
        if (!Actor.isVehicleType(getTileIndex())) {
            resetAi();
            this.attrs[20] = 30;
            this.attrs[29] = 30;
        }
    }

    final void flagForRemoval() {
        // This only marks the actor; the removal itself happens wherever GameWorld.removalPending
        // is handled.
        this.flags |= 32768;
        GameWorld.removalPending = true;
    }

    final void release() {
        // The camera goes back to the full screen. attrs[0] values 0 and 1 clear target slots 0
        // and 2; any other value leaves the slots alone.
        if (GameWorld.cameraTarget != null && GameWorld.cameraTarget == this) {
            GameWorld.cameraTarget = null;
            Player2.viewBounds[0] = 0;
            Player2.viewBounds[1] = 0;
            Player2.viewBounds[2] = GameWorld.screenRect[2];
            Player2.viewBounds[3] = GameWorld.screenRect[3];
            if (this.attrs[0] == 0) {
                GameWorld.targetSlots[0] = 0;
            } else if (this.attrs[0] == 1) {
                GameWorld.targetSlots[2] = 0;
            }
        }
        if (GameWorld.lockedTarget != null && GameWorld.lockedTarget == this) {
            GameWorld.lockedTarget = null;
            GameWorld.refreshTargets(GameWorld.targetSlots);
        }
        this.sprite = null;
        this.effectSprite = null;
        this.effect = null;
        // effect2 is released before being dropped; the other references are just cleared.
        if (this.effect2 != null) {
            this.effect2.release();
            this.effect2 = null;
        }
    }

    final boolean isSpecialState() {
        return this.attrs[19] == 25;
    }

    final int getAnimStep() {
        return this.sprite == null || this.sprite.animData == null ? -1 : this.sprite.animStep;
    }

    final int getAnimLength() {
        return this.sprite == null || this.sprite.animData == null ? 0 : this.sprite.getFirstHeight();
    }

    final int getClampedStep() {
        // With no animation this returns -1. Otherwise the step is clamped to length - 1, which is
        // also -1 when the length is 0.
        int animStep = getAnimStep();
        if (animStep >= getAnimLength()) {
            animStep = getAnimLength() - 1;
        }
        return animStep;
    }

    final void syncFlipFlag() {
        if (this.sprite == null) {
            return;
        }
        if ((this.flags & 1) != 0) {
            this.sprite.drawFlags |= 1;
        } else if ((this.flags & 1) == 0) {
            // -2 is ~1, clearing only bit 0, so the sprite mirrors the actor's facing bit.
            this.sprite.drawFlags &= -2;
        }
    }

    final boolean isInTileRange() {
        // animState must already exist; getTileIndex or updateTileIndices creates it.
        int tile = this.animState[8];
        return tile == 5 || tile == 6 || tile == 7 || tile == 4;
    }

    final void applyMovement() {
        // Integer division truncates, so small values vanish under scaled time. For example, velX
        // 1 with divisor 2 does not move.
        if (GameWorld.scaledTime) {
            this.velX += this.accelX / GameWorld.timeDivisor;
            this.velY += this.accelY / GameWorld.timeDivisor;
            this.posX2 += this.velX / GameWorld.timeDivisor;
            this.posY2 += this.velY / GameWorld.timeDivisor;
        } else {
            this.velX += this.accelX;
            this.velY += this.accelY;
            this.posX2 += this.velX;
            this.posY2 += this.velY;
        }
        // Acceleration lasts one call and must be reapplied each tick.
        this.accelX = 0;
        this.accelY = 0;
    }

    final boolean isStunned2() {
        return (this.attrs[2] & 4096) != 0;
    }

    final void updateFlags() {
        // Active actors keep their flags untouched. Otherwise bits 16 and 32 are cleared before
        // kind-based bits are set.
        if (isActive3()) {
            return;
        }
        this.flags &= -33;
        this.flags &= -17;
        if (this.kind == 101 || this.kind == 20 || this.kind == 25 || this.kind == 30 || (this.kind == 104 && this.attrs[2] == 11) || (this.kind == 5 && this.attrs[5] == 3)) {
            this.flags |= 4;
        }
        if (this.kind == 20 || this.kind == 25) {
            this.flags |= 8;
        }
        if (this.kind == 100 && this.attrs[0] == 6) {
            this.flags |= 4;
            // The timer starts at 90000 only when it is not already running.
            if (elapsedTime <= 0) {
                elapsedTime = 90000;
            }
        }
    }

    int posY;
    /**
     * This is the inverse of restoreOffset, but the 8 fractional bits are lost. For example, posX2
     * = 1300 restores to 1280 when the offset is unchanged.
     */
    final void saveOffset() {
        this.posX = (this.posX2 >> 8) - Sprite.offsetX(1);
        this.posY = (this.posY2 >> 8) - Sprite.offsetY(1);
    }

    final void restoreOffset() {
        this.posX2 = (this.posX + Sprite.offsetX(1)) << 8;
        this.posY2 = (this.posY + Sprite.offsetY(1)) << 8;
    }

    public final void updateTileIndices() {
        // Bounds are refreshed first, so the hitBox corners match the current position.
        updateBounds(1);
        int tileX = (this.posX2 >> 8) / 20;
        int tileY = (this.posY2 >> 8) / 20;
        int tileY1 = (this.hitBox[1] >> 8) / 20;
        int tileY3 = (this.hitBox[3] >> 8) / 20;
        int tileX0 = (this.hitBox[0] >> 8) / 20;
        int tileX2 = (this.hitBox[2] >> 8) / 20;
        if (this.animState == null) {
            this.animState = new int[13];
        }
        // Slots 0 to 7 sample the hitBox corners and edge midpoints, slot 8 the centre tile, and
        // slots 9 to 12 the neighbours above, left, right and below.
        this.animState[1] = GameWorld.tileAt(tileX, tileY1);
        this.animState[4] = GameWorld.tileAt(tileX0, tileY1);
        this.animState[5] = GameWorld.tileAt(tileX2, tileY1);
        this.animState[6] = GameWorld.tileAt(tileX0, tileY3);
        this.animState[7] = GameWorld.tileAt(tileX2, tileY3);
        this.animState[3] = GameWorld.tileAt(tileX, tileY3);
        this.animState[0] = GameWorld.tileAt(tileX0, tileY);
        this.animState[2] = GameWorld.tileAt(tileX2, tileY);
        this.animState[8] = GameWorld.tileAt(tileX, tileY);
        this.animState[10] = GameWorld.tileAt(tileX - 1, tileY);
        this.animState[11] = GameWorld.tileAt(tileX + 1, tileY);
        this.animState[9] = GameWorld.tileAt(tileX, tileY - 1);
        this.animState[12] = GameWorld.tileAt(tileX, tileY + 1);
    }

    Sprite sprite;
    final void beginSpecial() {
        setAction(93, 1);
        setState2(37);
    }

    final void releaseCompanion() {
        if (this.ally != null) {
            // Dropping the reference makes the next placeCompanion create a new ally.
            this.ally.flagForRemoval();
            this.ally = null;
        }
    }

    final void activateCompanion() {
        if (this.ally != null) {
            // This sets bits 4 and 8 and clears 16; deactivateCompanion does the exact reverse.
            this.ally.flags &= -17;
            this.ally.flags |= 8;
            this.ally.flags |= 4;
        }
    }

    public final boolean isRooted() {
        return this.attrs[17] == 2;
    }

    final void deactivateCompanion() {
        if (this.ally != null) {
            this.ally.flags |= 16;
            this.ally.flags &= -9;
            this.ally.flags &= -5;
        }
    }

    public final void clearPath() {
        if (this.currentWayPoint != null && this.currentWayPoint.next != null) {
            // Nodes after the head are recycled; the head itself is only dropped.
            this.currentWayPoint.next.recycleChain();
        }
        this.currentWayPoint = null;
    }

    public final boolean isConfused() {
        return this.attrs[17] == 3;
    }

    public final void assignAttacker(Actor attacker) {
        GameWorld.player.holder = attacker;
        GameWorld.player.setState2(41);
        // 3584 is 14 pixels per tick, pushing the player the way this actor faces.
        GameWorld.player.velX = 3584;
        if (isFacingLeft()) {
            GameWorld.player.velX = -3584;
            GameWorld.player.setFacing(true);
        } else {
            GameWorld.player.setFacing(false);
        }
        GameWorld.player.velY = 0;
        GameWorld.startShake(10);
        // state is written directly, bypassing setState2.
        attacker.state = 1;
    }

    final boolean isImmune() {
        return (this.attrs[2] & 512) != 0;
    }

    final boolean isLocked3() {
        return (this.attrs[2] & 32) != 0;
    }

    final void prepareCharge() {
        if (this.attrs[9] > 0 && !isDisabled2()) {
            if (GameWorld.player.velX > 0) {
                // The target point is 240 pixels (61440) on the side opposite to the player's
                // horizontal motion.
                this.attrs[26] = this.posX2 - 61440;
            } else {
                this.attrs[26] = this.posX2 + 61440;
            }
            this.attrs[27] = GameWorld.player.bounds[3];
            // This actor matches the player's speed only when at or above the player's bounds[3]
            // line.
            if (this.posY2 <= this.attrs[27]) {
                this.velX = GameWorld.player.velX;
            } else {
                this.velX = 0;
            }
            setState2(50);
        }
    }

    final void resetAi() {
        this.attrs[9] = 0;
        this.holder = null;
        // A state-14 actor refreshes the flags of its attrs[13] actor before its own reset.
        if (this.state == 14 && this.attrs[13] > 0) {
            Actor other = GameWorld.findActor(this.attrs[13]);
            if (other != null) {
                other.updateFlags();
            }
        }
        if (isDisabled2()) {
            // Hidden and outside the play area, attrs[9] is restored to 50 and the method returns.
            // Like the disabled path below, this skips the linked-actor reset at the end.
            if (isHidden4() && !GameWorld.contains(this.bounds, GameWorld.playArea)) {
                this.attrs[9] = 50;
                return;
            }
            this.velX = 0;
            this.velY = 0;
            GameWorld.spawnEffect(this.posX2, this.posY2, -1, false, false, false, 50);
            setAction(167, 1);
            // overlaySprite must be set whenever a disabled actor is reset.
            this.overlaySprite.setAnimation(11, -1);
            setState2(12);
            return;
        }
        switch (this.attrs[19]) {
            case 25:
                onDefeat(false);
                break;
            case 34:
                this.attrs[9] = 0;
                setAction(101, 1);
                setState2(40);
                break;
            case 39:
                setAction(45, 1);
                setState2(23);
                break;
            default:
                // Without critical, a roll above 15 takes the first branch unless
                // Player2.attackReady, so actions 115 and 126 occur only when attackReady is true.
                // Rolls of 15 or less give 88.
                int roll = GameCanvas.randomInRange(0, 100);
                if (isHidden2() || isStunned2()) {
                    this.depth = 20;
                    setAction(145, 1);
                } else {
                    if (critical || (roll > 15 && !Player2.attackReady)) {
                        if (GameWorld.player.stance == 3) {
                            setAction(178, 1);
                        } else {
                            if (critical) {
                                GameWorld.bonusTimer = 15;
                            }
                            setAction(123, 1);
                            GameWorld.eventTimers[9] = 120;
                            GameWorld.eventValues[9] = 12;
                            GameWorld.eventTypes[9] = 14;
                            GameWorld.eventCounts[9]++;
                            GameWorld.eventSteps[9] = 5;
                            GameWorld.statCounters[1]++;
                            GameWorld.player.attrs[19]++;
                            GameWorld.playSound(40);
                        }
                    } else if (roll > 33 && roll <= 66) {
                        setAction(115, 1);
                    } else if (roll > 66 && roll <= 100) {
                        setAction(126, 1);
                    } else {
                        setAction(88, 1);
                    }
                }
                setState2(12);
                if (!isLocked3()) {
                    updateOverlay(this);
                }
                break;
        }
        if (this.linkedActor == null) {
            this.linkedActor = GameWorld.findActor(this.attrs[18]);
        }
        // Only a kind 6 linked actor is restarted. Bit 0 from its attrs[11] can set its facing
        // flag but never clear it.
        if (this.linkedActor != null && this.linkedActor.kind == 6) {
            this.linkedActor.state = 0;
            this.linkedActor.setAction(this.linkedActor.attrs[0], -1);
            this.linkedActor.flags |= this.linkedActor.attrs[11] & 1;
        }
        this.linkedActor = null;
    }

    int debugId;
    int[] bounds;
    int velX;
    int velY;
    int accelX;
    int accelY;
    Actor holder;
    int[] hitBox;
    Sprite overlaySprite;
    int[] attrs;
    Actor linkedActor;
    int[] attackRect;
    Sprite effectSprite;
    SpeechBubble effect2;
    int frameDelay;
    int posX;
    int flags;
    int state;
}
