package com.solsatra.android.GAND.GloftGC20.MCGmorderncombat2;

import app.obrora.CanvasPainter;

/**
 * Actor covers enemies, props and trigger areas, told apart by kind. Positions are 8-bit fixed
 * point: pixel values are shifted left by 8, so 15360 is 60 pixels and 5120 is 20.
 */
class Actor {

    static int[][] statTable;
    /**
     * Lookups scan from index 0 and stop at the first null slot, so live entries must stay packed
     * at the front. Capacity is 1000.
     */
    public static PointNode[] actorQueue = new PointNode[1000];

    /**
     * Static, so the value one actor writes in shouldTarget is seen by every other actor.
     */
    static int phase = 0;
    static int chargeTimer = 15;

    PointNode target;
    Sprite sprite;
    Actor holder;

    private Actor target2;
    Sprite effectSprite;
    Sprite effect3;
    int posX;
    int posY;

    int flags;

    private int animIndex;

    int[] bounds;
    private int offsetY;
    int velX;
    int velY;
    int[] attackBox; // cell 2
    int[] attrs;
    int state;
    int frameDelay;
    int animIndex2;
    int kind;
    int posX2;
    int posY2;
    private int offsetX;
    int[] hitBox; // cell 1
    int[] attackRect; // cell 0
    int debugId;

    /**
     * A current target is replaced by the node its nextId links to. With no target, attrs[10] is
     * rerolled and state becomes 2.
     */
    private void chooseTarget(boolean selfExclude) {
        if (target != null) {
            target = findActorById(target.nextId);
        } else {
            if (!selfExclude) {
                if (!hasEscort()) {
                    int prev = attrs[10];
                    // Rerolls until the value changes, so statTable must allow more than one
                    // result or this loop never ends.
                    while (prev == attrs[10]) {
                        attrs[10] = GameCanvas.randomInRange(0, statTable.length);
                    }
                }
                state = 2;
                return;
            } else {
                if (!hasEscort()) {
                    attrs[10] = GameCanvas.randomInRange(0, statTable.length);
                    // An actor outside the safe area is moved to the origin after the reroll.
                    if (!GameWorld.intersects(bounds, GameWorld.safeBounds)) {
                        posX = 0;
                        posY = 0;
                    }
                }
                // attrs[8] holds the first node id. A negative id yields no target and takes the
                // null branch below.
                target = findActorById(attrs[8]);
            }
        }
        if (target != null) {
            if (target.kind == 5) {
                state = 2;
                chooseAction(26, -1);
            } else {
                state = 1;
            }
        } else {
            if (!hasEscort() && !GameWorld.intersects(bounds, GameWorld.safeBounds)) {
                posX = 120;
                posY = 80;
            }
            state = 2;
        }
    }

    /**
     * Grabs the hero when the hero's point enters attackRect. Carries the hero while this actor
     * moves, and stops on the node whose id is in attrs[5].
     */
    private void updateHold() {
        updateBounds(0);
        // Only a hero with no holder can be taken, so two actors never hold the hero at once.
        if (GameWorld.pointInRect(GameWorld.hero.posX2, GameWorld.hero.posY2, attackRect) && GameWorld.hero.holder == null) {
            chargeTimer = 15;
            GameWorld.hero.holder = this;
            GameWorld.hero.state = 34;
            GameWorld.hero.setAction(0, -1);
            GameWorld.setHudMode(3);
            GameWorld.hero.velX = 0;
            GameWorld.hero.velY = 0;
        } else if (!GameWorld.pointInRect(GameWorld.hero.posX2, GameWorld.hero.posY2, attackRect) && GameWorld.hero.holder == this) {
            GameWorld.hero.holder = null;
        }
        if (GameWorld.hero.holder != null && GameWorld.hero.holder == this && velY == 0) {
            if (!GameWorld.pointInRect(GameWorld.hero.posX2, GameWorld.hero.posY2, attackRect)) {
                // Centres the hero in the rect. For example, x 1000..3000 gives 2000.
                GameWorld.hero.posX2 = (attackRect[0] + attackRect[2]) >> 1;
                GameWorld.hero.posY2 = (attackRect[1] + attackRect[3]) >> 1;
            }
            if (GameWorld.menuState == 6) {
                GameWorld.hero.posY2 = (attackRect[1] + attackRect[3]) >> 1;
            }
        }
        if (velY != 0) {
            attrs[3] = 1;
            attrs[4] = 1;
            // Stops when the stop node is less than one step away, then snaps to it so the next
            // step cannot overshoot. Only ids above 0 count as a stop node.
            if (attrs[5] > 0 && GameCanvas.absValue(findActorById(attrs[5]).pointY - posY2) < GameCanvas.absValue(velY)) {
                GameWorld.playSound(31);
                GameWorld.hero.velX = GameWorld.hero.velY = 0;
                velX = velY = 0;
                posY2 = findActorById(attrs[5]).pointY;
                flags |= 32;
                if (GameWorld.hero.holder != null && GameWorld.hero.holder == this) {
                    GameWorld.hero.holder = null;
                }
                // The hero is released before its state resets, so it is no longer tied to this
                // actor.
                GameWorld.hero.setState2(1);
            }
        }
        applyMovement();
    }

    /**
     * Matches on the node's height field. A negative id returns null without scanning, and no
     * match also returns null.
     */
    public static PointNode findActorById(int id) {
        if (id >= 0) {
            for (int i = 0; i < actorQueue.length && actorQueue[i] != null; i++) {
                if (actorQueue[i].height == id) {
                    return actorQueue[i];
                }
            }
        } else {
            return null;
        }
        return null;
    }

    private void onDefeat(boolean instakill) {
        // Companions are detached before the defeat effect and action start.
        deactivateCompanion();
        releaseCompanion();
        if (instakill) {
            GameWorld.spawnEffect(posX2, posY2, -1, false, false, false, 14);
            attachTo(GameWorld.hero, 100, 2, 0, 0, 2);
        } else {
            GameWorld.spawnEffect(posX2, posY2, -1, false, false, false, 15);
        }
        setAction(98, 1);
        velX = velY = 0;
        setState2(23);
    }

    private void seekTarget(boolean inMotion) {
        boolean onGround = isGrounded();
        if (!inMotion && onGround) {
            if (target2 != null) {
                moveToward2(target2.posX2, target2.posY2, 1280);
            }
        } else {
            if (onGround) {
                target = findNearestActor(0, false);
            } else {
                target = null;
            }
            if (target == null) {
                if (!isFlying2() && !isBlocked2()) {
                    setAction(advanceTextWidth(7, angleToTarget()), -1);
                }
                setState2(1);
            } else {
                // Claims the node for this actor. findNearestActor then skips it for any actor
                // with a different debugId.
                target.cachedIndex = debugId;
                if (moveToward2(target.pointX, target.pointY, 1280)) {
                    if (isBlocked2()) {
                        setAction(advanceTextWidth(133, angleToTarget()), 1);
                    } else {
                        setAction(advanceTextWidth(7, angleToTarget()), 1);
                    }
                    setState2(3);
                    attrs[22] = 1;
                }
            }
        }
    }

    private void draw2(CanvasPainter g) {
        int[] tempPal = null;
        int[] tempPal2 = null;
        if (attrs[16] == 1) {
            sprite.animSet.tint = Player2.unitStats[GameWorld.hero.unitType * 7 + 6];
        }
        // Swap in a flash palette for the first two rows while it is drawn
        if (Player2.hintShown && Player2.hintTimer-- > 0 && Player2.hintTimer % 3 != 0) {
            tempPal = sprite.animSet.paletteRows[0];
            tempPal2 = sprite.animSet.paletteRows[0];
            sprite.animSet.paletteRows[0] = sprite.animSet.paletteRows[4];
            sprite.animSet.paletteRows[1] = sprite.animSet.paletteRows[4];
        } else if (attrs[16] == 2 && !GameWorld.paused) {
            tempPal = sprite.animSet.paletteRows[0];
            tempPal2 = sprite.animSet.paletteRows[0];
            sprite.animSet.paletteRows[0] = sprite.animSet.paletteRows[7];
            sprite.animSet.paletteRows[1] = sprite.animSet.paletteRows[7];
        }
        // The hint ends once the timer drops below zero.
        if (Player2.hintTimer < 0) {
            Player2.hintShown = false;
        }
        // The hold animation is drawn before or after this actor depending on the hero's frame,
        // which sets which one appears on top.
        if (GameWorld.hero.getFrameIndex() != 132 && GameWorld.hero.getFrameIndex() != 141) {
            applyHoldAnim();
        }
        if (effect3 != null) {
            effect3.update(GameCanvas.frameTime);
            if (effect3.isDone()) {
                effect3 = null;
            } else {
                effect3.advance();
            }
        }
        if (GameWorld.hero.timer > 0 && phase == 0) {
            GameWorld.drawActor(g, this, -2, -2, -1073741824);
            GameWorld.drawActor(g, this, 0, -1, -2);
        } else {
            if (attrs[14] > 0 && attrs[14] != 100) {
                sprite.forcedFrame = attrs[14];
            }
            sprite.animSet.setFrame(animIndex);
            sprite.setPosition(posX, posY);
            sprite.advance();
            sprite.forcedFrame = -1;
        }
        if (tempPal != null) {
            sprite.animSet.paletteRows[0] = tempPal;
        }
        if (tempPal2 != null) {
            sprite.animSet.paletteRows[1] = tempPal2;
        }
        if (state == 17) {
            if (effectSprite != null && effectSprite.animSet == GameWorld.animSets[8]) {
                int last = effectSprite.getFrameCount() - 1;
                int unitMaxHp = Player2.unitStats[GameWorld.hero.unitType * 7 + 2];
                // Picks a frame in proportion to the missing amount. With 10 frames (last 9), max
                // 100 and attrs[13] 40, this gives 9*60/100 = 5. unitMaxHp must not be zero.
                int frame = last * (unitMaxHp - attrs[13]) / unitMaxHp;
                effectSprite.animSet.draw(g, 31, frame, posX, posY, 0);
            }
        } else {
            if (effectSprite != null && effectSprite.animSet == GameWorld.animSets[8] && effectSprite.animId == 31) {
                effectSprite = null;
            }
            if (effectSprite != null && effectSprite.animSet != GameWorld.animSets[14] && state != 17) {
                effectSprite.setPosition(posX, posY);
                effectSprite.advance();
            }
        }
        if (GameWorld.hero.getFrameIndex() == 132 || GameWorld.hero.getFrameIndex() == 141) {
            applyHoldAnim();
        }
        Sprite hintSprite = GameWorld.hero.playerSprite;
        Player2 hero = GameWorld.hero;
        if (hero.state == 47 || hero.state == 48 || hero.state == 51 || hero.state == 53 || hero.state == 58 || hero.state == 59 || GameWorld.activeEffect != null && Config2.hasHint) {
            if (hero.state == 53 || hero.state == 58 || hero.state == 59 || GameWorld.activeEffect != null && Config2.hasHint) {
                hero.updateBounds(2);
                // The aim start is only taken from attackBox when all four coordinates are
                // nonzero, so an empty box keeps the previous aim.
                if (hero.attackBox[1] != 0 && hero.attackBox[3] != 0 && hero.attackBox[0] != 0 && hero.attackBox[2] != 0) {
                    hero.aimX1 = hero.attackBox[0];
                    hero.aimY1 = hero.attackBox[1];
                }
            }

            int ax = GameWorld.toScreenX(hero.aimX1);
            int ay = GameWorld.toScreenY(hero.aimY1);
            int bx = GameWorld.toScreenX(hero.aimX2);
            int by2 = GameWorld.toScreenY(hero.aimY2);
            g.setColor(0x484206);
            g.drawLine(ax, ay, bx, by2);
        }
    }

    private boolean overlapsRect(int[] r, int idx) {
        // Tests r against a 40-pixel square that ends at this actor's x and extends down from its
        // y.
        return GameWorld.rectsOverlap(r[0], r[1], r[2], r[3], posX2 - 10240, posY2, posX2, posY2 + 10240);
    }

    private void drawStatus(CanvasPainter g) {
        int clipY;
        switch (state) {
            // Falls through to case 5 and draws the same way.
            case 0: {
            }
            case 5: {
                sprite.setPosition(120, 106);
                sprite.advance();
                break;
            }
            case 1: {
                // A clip band of height attrs[1] centred on y 106. For example, attrs[1] 40 gives
                // clipY 86.
                clipY = 106 - (attrs[1] >> 1);
                g.setClipRegion(23, clipY, 194, attrs[1]);
                sprite.setPosition(120, 106);
                sprite.advance();
                sprite.animSet.draw(g, 1, 0, 120, 106, 0);
                // Restores the full 240x320 clip so later drawing is not cut.
                g.setClipRegion(0, 0, 240, 320);
                break;
            }
            case 2: {
                clipY = 106 - (attrs[1] >> 1);
                g.setClipRegion(23, clipY, 194, attrs[1]);
                sprite.setPosition(120, 106);
                sprite.advance();
                drawFrame(g, 2);
                sprite.animSet.draw(g, 1, 0, 120, 106, 0);
                g.setClipRegion(0, 0, 240, 320);
                break;
            }
            // Falls through to case 4. The extra frame 3 is only drawn in state 4.
            case 3: {
            }
            case 4: {
                sprite.setPosition(120, 106);
                sprite.advance();
                g.setClipRegion(35, 59, 170, 94);
                if (state == 4 && attrs[10] > 10) {
                    drawFrame(g, 3);
                }
                drawFrame(g, 2);
                attrs[9] += 6;
                // Scrolls 6 pixels per call and wraps after 20 calls, so textY runs from 46 to
                // 160.
                if (attrs[9] >= 120) {
                    attrs[9] = 0;
                }
                int textY = attrs[9] + 106 - 60;
                GameWorld.animSets[23].draw(g, 0, 0, 121, textY, 0);
                g.setClipRegion(0, 0, 240, 320);
                drawFrame(g, 1);
                break;
            }
        }
    }

    /**
     * For the listed actions, the hero's bearing selects a variant. Bearings 149..234 use
     * action-1, 21..106 use action+1, and any other bearing uses the action itself.
     */
    private void setDirection(int action, int direction) {
        switch (action) {
            case 1:
            case 4:
            case 7:
            case 10:
            case 13:
            case 16:
            case 25: {
                int angle = GameCanvas.atan2Fixed(GameWorld.hero.posX2 - posX2, GameWorld.hero.posY2 - posY2);
                if (angle >= 149 && angle <= 234) {
                    setAction(action - 1, direction);
                } else if (angle >= 21 && angle <= 106) {
                    setAction(action + 1, direction);
                } else {
                    setAction(action, direction);
                }
                break;
            }
            default: {
                setAction(action, direction);
                break;
            }
        }
    }

    private void drawBounds(CanvasPainter g) {
        if (attrs[0] == 0) {
            g.setColor(0x484206);
            g.drawLine(GameWorld.toScreenX(attrs[2]), GameWorld.toScreenY(attrs[3]), GameWorld.toScreenX(attrs[4]), GameWorld.toScreenY(attrs[5]));
        }
    }

    public static boolean isWalkable(int x, int y) {
        // Drops the 8 fractional bits before the tile lookup.
        return isVehicleType(GameWorld.tileAt(x >> 8, y >> 8));
    }

    /**
     * Returns true only when it changed state. States 43 and 44 save the current frame in
     * animIndex2 and the state in frameDelay so they can be resumed later.
     */
    private boolean tryEngage(boolean passiveOnly) {
        // attrs[9] must be positive, the hero must not be in states 31 to 33, and this actor must
        // overlap the safe area.
        if (attrs[9] <= 0) { return false; }
        boolean heroActive;
        switch (GameWorld.hero.state) {
            case 31:
            case 32:
            case 33:
                heroActive = true; break;
            default:
                heroActive = false; break;
        }
        if (heroActive || !GameWorld.intersects(bounds, GameWorld.safeBounds)) { return false; }

        if (isStunned() && attrs[36] <= 0 && passiveOnly && target2 != null
                && GameWorld.distance(posX2, posY2, target2.posX2, target2.posY2) >= 60) {
            animIndex2 = getFrameIndex();
            frameDelay = state;
            faceTowards(target2.posX2, target2.posY2);

            if (isActive()) {
                setAction(24, 1);
            } else {
                setAction(23, 1);
            }
            state = 43;
            return true;
        }

        if (isFlying2() && attrs[37] <= 0 && passiveOnly && target2 != null
                && GameWorld.distance(posX2, posY2, target2.posX2, target2.posY2) >= 80) {
            animIndex2 = getFrameIndex();
            frameDelay = state;
            faceTowards(target2.posX2, target2.posY2);

            int a = GameCanvas.atan2Fixed(target2.posX2 - posX2, target2.posY2 - posY2);
            if (a >= 138 && a <= 245) {
                setAction(112, 1);
            } else if (a >= 10 && a <= 117) {
                setAction(114, 1);
            } else {
                setAction(113, 1);
            }
            state = 44;
            return true;
        }

        if (!passiveOnly && isImmune()) {
            state = 15;
            return true;
        }
        return false;
    }

    /**
     * Candidates must match the kind, be unclaimed (-1) or claimed by this debugId, and pass
     * shouldTarget unless bypassRange is set.
     */
    public PointNode findNearestActor(int skill2, boolean bypassRange) {
        PointNode center = new PointNode(posX2, posY2);
        int closest = -1;
        int index = -1;
        for (int i = 0; i < actorQueue.length && actorQueue[i] != null; i++) {
            if (actorQueue[i].kind == skill2
                    && (actorQueue[i].cachedIndex == -1 || actorQueue[i].cachedIndex == debugId)
                    && (bypassRange || shouldTarget(actorQueue[i].pointX, actorQueue[i].pointY))) {

                int r = distance(actorQueue[i], center);
                if (closest == -1) {
                    closest = r;
                    index = i;
                }
                // A strict comparison, so ties keep the earliest queue entry.
                if (closest > r) {
                    closest = r;
                    index = i;
                }
            }
        }

        // Out of range means more than 15360, which is 60 pixels. bypassRange skips this limit
        // too.
        if (index != -1 && (bypassRange || closest <= 15360)) {
            return actorQueue[index];
        } else {
            return null;
        }
    }

    /**
     * Also picks target2 between hero and rival and may set phase to 2. When attrs[9] <= 0 or
     * state is 54, nothing changes and the result is false.
     */
    public boolean shouldTarget(int actorX, int actorY) {
        boolean targetable = true;

        if (attrs[9] > 0 && state != 54) {
            boolean canAttackHero = (attrs[31] & 4) == 0 && canAttackAt(actorX, actorY) && !lineOfSight(actorX, actorY, GameWorld.hero.posX2, GameWorld.hero.posY2, 0);
            boolean canAttackRival = canHitOpponent(actorX, actorY) && !lineOfSight(actorX, actorY, GameWorld.rival.posX2, GameWorld.rival.posY2, 0);

            if (canAttackHero && canAttackRival) {
                if (GameWorld.distance(posX2, posY2, GameWorld.rival.posX2, GameWorld.rival.posY2) < GameWorld.distance(posX2, posY2, GameWorld.hero.posX2, GameWorld.hero.posY2)) {
                    target2 = GameWorld.rival;
                } else {
                    target2 = GameWorld.hero;
                }
                phase = 2;
            } else if (canAttackHero) {
                target2 = GameWorld.hero;
                phase = 2;
                if (!GameWorld.autoAttack) {
                    targetable = false;
                }

            } else if (canAttackRival) {
                target2 = GameWorld.rival;
                phase = 2;
                if (!GameWorld.autoSwitch && !GameWorld.hero.isMoving()) {
                    targetable = false;
                }

            } else if (GameWorld.rival == null) {
                target2 = GameWorld.hero;
                if (!GameWorld.autoAttack || phase == 0) {
                    targetable = false;
                }
            } else if (GameWorld.hero.isMoving() || (attrs[31] & 4) != 0 || attrs[24] < attrs[25]) {
                if (phase != 0) {
                    target2 = GameWorld.rival;
                } else {
                    target2 = null;
                    targetable = false;
                }

            } else if (GameWorld.autoAttack && phase != 0) {
                target2 = GameWorld.hero;
            } else {
                target2 = null;
                targetable = false;
            }
        } else {
            targetable = false;
        }

        return targetable;
    }

    /**
     * Lazily allocates the box for cellIndex 0..3. Animated kinds read it from the current frame,
     * and the other listed kinds compute it from attrs.
     */
    final void updateBounds(int cellIndex) {
        switch (cellIndex) {
            case 0: {
                if (attackRect == null) {
                    attackRect = new int[4];
                }
                break;
            }
            case 1: {
                if (hitBox == null) {
                    hitBox = new int[4];
                }
                break;
            }
            case 2: {
                if (attackBox == null) {
                    attackBox = new int[4];
                }
                break;
            }
            case 3: {
                if (this.bounds == null) {
                    this.bounds = new int[4];
                }
                break;
            }
        }
        if (sprite != null && sprite.animSet != null && kind != 9 && kind != 10) {
            if (getFrameIndex() >= 0 && getClampedStep() >= 0) {
                int fs = sprite.animSet.frameStart[getFrameIndex()] + getClampedStep();
                offsetX = sprite.animSet.offsetsX[fs] << 8;
                // Flag bits 1 and 2 mirror the frame offsets on x and y.
                if ((flags & 1) != 0) {
                    offsetX = -offsetX;
                }
                offsetY = sprite.animSet.offsetsY[fs] << 8;
                if ((flags & 2) != 0) {
                    offsetY = -offsetY;
                }
            }
            int frame = getFrameIndex();
            int step = getAnimStep();
            int maxStep = getAnimLength() - 1;
            switch (cellIndex) {
                case 0: {
                    GameWorld.resetBounds(attackRect);
                    break;
                }
                case 1: {
                    GameWorld.resetBounds(hitBox);
                    break;
                }
                case 2: {
                    GameWorld.resetBounds(attackBox);
                    break;
                }
                case 3: {
                    GameWorld.resetBounds(this.bounds);
                    break;
                }
                // Other cell indices leave the offsets updated but fill no box.
                default: {
                    return;
                }
            }
            // An out-of-range step returns with the box left in its reset state.
            if (frame >= 0 && step >= 0 && step <= maxStep) {
                int cellStart = sprite.animSet.findCell(frame, step);
                switch (cellIndex) {
                    case 0: {
                        if (cellIndex == 4) {
                            attackRect[0] = posX2;
                            attackRect[1] = posY2;
                            attackRect[2] = posX2 + (attrs[2] << 8);
                            attackRect[3] = posY2 + (attrs[3] << 8);
                        } else if (sprite.animSet.cellCount(cellStart) > 0) {
                            fillFrameCoords(frame, step, 0, attackRect, flags & 7);
                        }
                        break;
                    }
                    case 1: {
                        if (sprite.animSet.cellCount(cellStart) > 1) {
                            fillFrameCoords(frame, step, 1, hitBox, flags & 7);
                        }
                        break;
                    }
                    case 2: {
                        if (kind == 6 && state == 3 && sprite.animSet.cellCount(cellStart) > 0) {
                            fillFrameCoords(frame, step, 2, attackBox, flags & 7);
                        } else if (sprite.animSet.cellCount(cellStart) > 2) {
                            fillFrameCoords(frame, step, 2, attackBox, flags & 7);
                        }
                        break;
                    }
                    case 3: {
                        if (kind == 0 && (GameWorld.hero.pendingOrder || GameWorld.hero.state == 38)) {
                            int heroCX = GameWorld.cameraX + 120;
                            int heroCY = GameWorld.cameraY + 160;
                            // Shift binds looser than minus, so this is (heroCX - 20) << 8. The
                            // result is a 40-pixel square at the screen centre of a 240x320 view.
                            bounds[0] = heroCX - 20 << 8;
                            bounds[1] = heroCY - 20 << 8;
                            bounds[2] = heroCX + 20 << 8;
                            bounds[3] = heroCY + 20 << 8;
                        } else {
                            // Measure the frame's extent by drawing it without a target
                            AnimSet animSet2 = sprite.animSet;
                            int[] tmpBounds = bounds;
                            int saveFlip = flags & 1;
                            // The shared AnimSet extents start inverted so the measuring draw can
                            // only shrink them. They are read back before any other draw can
                            // overwrite them.
                            AnimSet.minX = Integer.MAX_VALUE;
                            AnimSet.minY = Integer.MAX_VALUE;
                            AnimSet.maxX = Integer.MIN_VALUE;
                            AnimSet.maxY = Integer.MIN_VALUE;
                            // Measuring must be cleared right after this draw, or later draws
                            // would keep measuring.
                            AnimSet.measuring = 1;
                            animSet2.draw(null, frame, step, 0, 0, saveFlip);
                            AnimSet.measuring = 0;
                            tmpBounds[0] = AnimSet.minX;
                            tmpBounds[1] = AnimSet.minY;
                            tmpBounds[2] = AnimSet.maxX;
                            tmpBounds[3] = AnimSet.maxY;
                            // The extents are in pixels relative to the origin. They are offset by
                            // the pixel position, then shifted back to fixed point.
                            bounds[0] += posX2 >> 8;
                            bounds[1] += posY2 >> 8;
                            bounds[2] += posX2 >> 8;
                            bounds[3] += posY2 >> 8;
                            bounds[0] <<= 8;
                            bounds[1] <<= 8;
                            bounds[2] <<= 8;
                            bounds[3] <<= 8;
                        }
                        break;
                    }
                }
            } else {
                return;
            }
        } else if (kind == 100) {
            if (this.bounds == null) {
                this.bounds = new int[4];
            }
            GameWorld.resetBounds(this.bounds);
            bounds[0] = posX2;
            bounds[1] = posY2;
            bounds[2] = posX2 + (attrs[1] << 8);
            bounds[3] = posY2 + (attrs[2] << 8);
        } else if (kind == 104 || kind == 105) {
            if (this.bounds == null) {
                this.bounds = new int[4];
            }
            GameWorld.resetBounds(this.bounds);
            bounds[0] = posX2;
            bounds[1] = posY2;
            bounds[2] = posX2 + (attrs[0] << 8);
            bounds[3] = posY2 + (attrs[1] << 8);
            if (kind == 104 && attrs[2] == 2) {
                if (attackRect == null) {
                    attackRect = new int[4];
                }
                GameWorld.resetBounds(attackRect);
                if (hitBox == null) {
                    hitBox = new int[4];
                }
                GameWorld.resetBounds(hitBox);
                // attrs[3] 1 puts 20-pixel corner squares bottom-left and top-right. Otherwise
                // they go top-left and bottom-right.
                if (attrs[3] == 1) {
                    attackRect[0] = bounds[0];
                    attackRect[1] = bounds[3] - 5120;
                    attackRect[2] = bounds[0] + 5120;
                    attackRect[3] = bounds[3];

                    hitBox[0] = bounds[2] - 5120;
                    hitBox[1] = bounds[1];
                    hitBox[2] = bounds[2];
                    hitBox[3] = bounds[1] + 5120;
                } else {
                    attackRect[0] = bounds[0];
                    attackRect[1] = bounds[1];
                    attackRect[2] = bounds[0] + 5120;
                    attackRect[3] = bounds[1] + 5120;

                    hitBox[0] = bounds[2] - 5120;
                    hitBox[1] = bounds[3] - 5120;
                    hitBox[2] = bounds[2];
                    hitBox[3] = bounds[3];
                }
            }
        } else if (kind == 103) {
            if (this.bounds == null) {
                this.bounds = new int[4];
            }
            GameWorld.resetBounds(this.bounds);
            bounds[0] = posX2;
            bounds[1] = posY2;
            bounds[2] = posX2 + (attrs[2] << 8);
            bounds[3] = posY2 + (attrs[3] << 8);
        } else if (kind == 9) {
            if (this.bounds == null) {
                this.bounds = new int[4];
            }
            GameWorld.resetBounds(this.bounds);
            bounds[0] = posX2 + (attrs[8] << 8);
            bounds[1] = posY2 + (attrs[9] << 8);
            bounds[2] = bounds[0] + (attrs[1] << 8);
            bounds[3] = bounds[1] + (attrs[2] << 8);
        } else if (kind == 10) {
            if (this.bounds == null) {
                this.bounds = new int[4];
            }
            GameWorld.resetBounds(this.bounds);
            bounds[0] = posX2;
            bounds[1] = posY2;
            bounds[2] = posX2 + (attrs[1] << 8);
            bounds[3] = posY2 + (attrs[2] << 8);
        } else if (kind == 2) {
            // Only attrs[0] 2 gets a 20-pixel square. Other values keep the previous bounds.
            if (attrs[0] == 2) {
                if (this.bounds == null) {
                    this.bounds = new int[4];
                }
                GameWorld.resetBounds(this.bounds);
                this.bounds[0] = posX2 - 2560;
                this.bounds[1] = posY2 - 2560;
                this.bounds[2] = posX2 + 2560;
                this.bounds[3] = posY2 + 2560;
            }
        } else if (kind == 106) {
            if (this.bounds == null) {
                this.bounds = new int[4];
            }
            GameWorld.resetBounds(this.bounds);
            // A box 40 pixels wide and 320 tall, centred on the position.
            this.bounds[0] = posX2 - 5120;
            this.bounds[1] = posY2 - 40960;
            this.bounds[2] = posX2 + 5120;
            this.bounds[3] = posY2 + 40960;
        } else if (kind == 107) {
            if (this.bounds == null) {
                this.bounds = new int[4];
            }
            GameWorld.resetBounds(this.bounds);
            this.bounds[0] = posX2;
            this.bounds[1] = posY2;
            this.bounds[2] = posX2 + (this.attrs[1] << 8);
            this.bounds[3] = posY2 + (this.attrs[2] << 8);
        }
    }

    /**
     * Faces both actors the same way. Angles strictly between 64 and 192 face one side.
     */
    public final void alignWith(Actor other, int angle) {
        int pos = 0;
        int turn = GameCanvas.fullTurn;
        if (angle > 64 && angle < 192) {
            setFacing(true);
            other.setFacing(true);
        } else {
            setFacing(false);
            other.setFacing(false);
        }
        // Map the angle to one of the directional action sectors
        if (angle >= 192 && angle <= turn) {
            pos = (angle + 10 - 192) / 21;
        } else if (angle >= 128 && angle <= 192) {
            pos = (192 - (angle - 10)) / 21;
        } else if (angle >= 0 && angle <= 64) {
            pos = (angle + 10 + 64) / 21;
        } else if (angle >= 64 && angle <= 128) {
            pos = (192 - (angle - 10)) / 21;
        }
        // attrs[3] 1 moves the result to the action set that starts at 7.
        setAction((attrs[3] == 1 ? 7 : 0) + pos, -1);
    }
}
