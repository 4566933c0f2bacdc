package com.solsatra.android.GAND.GloftGC20.MCGmorderncombat2;

class Actor {
    public static int sharedCounter = 0;
    static int phase = 0;
    private static int[] fastFrames = {40, 40, 39, 39, 40, 40, 40};
    private static int[] FRAME_IDS = {44, 44, 43, 43, 44, 44, 44};
    private static int[] chargeFrames = {25, 27, 27, 30, 32, 32, 34};
    Sprite sprite;
    Sprite effect3;
    int posX;
    int posY;
    int[] attrs;
    int[] bounds;
    int[] hitBox;
    int[] attackRect;
    int[] attackBox;
    Sprite effectSprite;
    Sprite overlaySprite;
    Actor holder;
    Actor linkedActor;
    SpeechBubble effect2;
    int posX2;
    int posY2;
    int velX;
    int velY;
    int kind;
    int depth;
    int state;
    int flags;
    int frameDelay;
    int animIndex2;
    int pendingAction = -1;
    private Actor owner;
    private Actor target2;

    private boolean isFlying() {
        switch (getFrameIndex()) {
            case 4:
            case 5:
            case 15:
            case 16:
            case 24:
            case 60:
            case 61:
            case 140:
            case 142:
                return true;
            default:
                return false;
        }
    }

    private boolean isStunned() {
        return (this.attrs[2] & 64) != 0;
    }

    private boolean tryAttackPlayer() {
        // Distances are in the same fixed-point units as posX2, which other code shifts right by 8
        // for pixels. 12800 and 5120 are 50 and 20 pixels.
        if (MathUtil.absValue(this.posX2 - GameWorld.player.posX2) > 12800 || MathUtil.absValue(this.posY2 - GameWorld.player.posY2) > 5120) {
            return false;
        }
        clearPath();
        if (GameWorld.player.posX2 <= this.posX2) {
            this.attrs[9] = 8256;
            // The companion is placed 20480 units (80 pixels) above this actor.
            placeCompanion(98, this.posX2, this.posY2 - 20480);
            activateCompanion();
        } else {
            this.attrs[9] = 4112;
            placeCompanion(100, this.posX2, this.posY2 - 20480);
            activateCompanion();
        }
        GameWorld.clearSelection();
        this.attrs[8] = -1;
        setDirection(23, 1);
        this.state = 6;
        return true;
    }

    private boolean isHidden2() {
        return (this.attrs[2] & 2048) != 0;
    }

    private void beginRetreat() {
        deactivateCompanion();
        setDirection(20, 1);
        GameWorld.shakeCamera(2, 2, 16);
        damageTarget(GameWorld.player, rewardFor(13), 7, 0, 0, 1);
        if (this.posX2 < GameWorld.player.posX2) {
            GameWorld.player.velX = 5120;
            GameWorld.player.setFacing(true);
        } else {
            GameWorld.player.velX = -5120;
            GameWorld.player.setFacing(false);
        }
        this.state = 9;
    }

    private boolean isLocked2() {
        return (this.attrs[4] & 4) != 0;
    }

    private boolean isSelected() {
        return this.attrs[17] == 1;
    }

    private void updateAi() {
        // Death starts only once. States 9 and 10 are the dying and removal states, so re-entering
        // would restart the death animation every frame.
        if (this.attrs[2] <= 0 && this.state != 10 && this.state != 9) {
            this.attrs[10] = 0;
            this.state = 9;
            setAction(5, 1);
            // A linked kind 6 actor gets back its stored action from attrs[0]. Bit 1 of its
            // attrs[11] is copied into its flags.
            if (this.linkedActor != null && this.linkedActor.kind == 6) {
                this.linkedActor.state = 0;
                this.linkedActor.setAction(this.linkedActor.attrs[0], -1);
                this.linkedActor.flags |= this.linkedActor.attrs[11] & 1;
            }
            this.linkedActor = null;
        }
        // frameDelay is reused below to store the state to resume when the attack animation ends
        // (line 257).
        int currentState = this.state;
        // States 6 and 8 are already attacking, and a positive attrs[10] blocks new attacks, so a
        // heavy attack cannot be retriggered.
        boolean skipAttack = currentState == 6 || currentState == 8 || this.attrs[10] > 0;
        if (!skipAttack && attackNearby()) {
            setAction(this.state == 4 || this.state == 5 ? 38 : 4, 1);
            this.frameDelay = this.state;
            // Medium attacks move forward in state 6 and light ones stand in state 8. Heavy ones
            // stay in the current state and set attrs[10] to 5.
            if (isMediumType(this.frameDelay)) {
                this.state = 6;
            } else if (isHeavyType(this.frameDelay)) {
                this.attrs[10] = 5;
            } else {
                this.state = 8;
            }
        }
        switch (this.state) {
            case 1:
                Actor actor = this.target2;
                if (actor == null) {
                    actor = GameWorld.player;
                    this.target2 = actor;
                }
                // bounds[0] and bounds[2] are the left and right edges. The actor keeps walking
                // until it overlaps the target horizontally.
                if (this.bounds[0] > actor.bounds[2] || this.bounds[2] < actor.bounds[0]) {
                    if (this.sprite.isActive2()) {
                        setAction(19, 1);
                    }
                    break;
                }
                setAction(21, 1);
                this.state = 2;
                this.velX = 0;
                break;
            case 2:
                if (this.sprite.isActive2()) {
                    this.state = 3;
                    this.velX = 0;
                    setAction(20, 1);
                }
                updateBounds(2);
                // An all-zero attack box means the current frame has no active hit, so nothing is
                // fired.
                if (!(this.attackBox[1] == 0 && this.attackBox[3] == 0 && this.attackBox[0] == 0 && this.attackBox[2] == 0)) {
                    // Aims 35840 above the stored target point (attrs[5], attrs[6]). Line 191
                    // places the marker at the same spot in pixels: (attrs[6] - 35840) >> 8 equals
                    // (attrs[6] >> 8) - 140.
                    GameWorld.spawnEmitter(10, MathUtil.atan2Fixed(this.attrs[5] - this.posX2, (this.attrs[6] - 35840) - this.posY2), this.attackBox[0], this.attackBox[1], this.depth, this.posX2, this.posY2, false);
                    this.effectSprite = null;
                    if (this.effect3 == null) {
                        this.effect3 = new Sprite(GameWorld.spriteSets[11], this.posX, this.posY);
                    }
                    this.effect3.play(14, 1);
                }
                break;
            case 3:
                if (this.effect2 == null) {
                    if (this.effect2 != null) {
                        this.effect2.release();
                        this.effect2 = null;
                    }
                    this.effect2 = new SpeechBubble();
                    this.effect2.open(this, GameWorld.effectSets[5], false, 5, 5, 0);
                }
                if (this.sprite.isActive2()) {
                    if (this.effect2 != null) {
                        this.effect2.release();
                        this.effect2 = null;
                    }
                    this.state = 1;
                    this.sprite.play(19, 1);
                    // Stores the target point once, when the cycle restarts, so the shot on line
                    // 157 aims where the player was, not where the player is now.
                    this.attrs[5] = GameWorld.player.posX2;
                    this.attrs[6] = this.posY2;
                    if (this.attrs[5] > this.posX2) {
                        setFacing(false);
                        this.velX = 768;
                    } else if (this.attrs[5] < this.posX2) {
                        setFacing(true);
                        this.velX = -768;
                    }
                    if (this.effectSprite == null) {
                        this.effectSprite = new Sprite(GameWorld.spriteSets[14], (this.attrs[5] >> 8) - Sprite.offsetX(1), ((this.attrs[6] - 35840) >> 8) - Sprite.offsetY(1));
                        this.effectSprite.play(18, -1);
                    }
                }
                break;
            case 4:
                int roll;
                if (this.target2 == null) {
                    this.target2 = GameWorld.player;
                }
                if (this.overlaySprite == null) {
                    this.overlaySprite = new Sprite(GameWorld.spriteSets[41], this.posX, this.posY);
                    this.overlaySprite.play(1, -1);
                    if (isFacingLeft()) {
                        this.overlaySprite.drawFlags |= 1;
                    }
                }
                // Restarts the loop animation whenever it has ended or is on a frame count other
                // than 24.
                if (this.sprite.isActive2() || this.sprite.tickCount != 24) {
                    setAction(24, -1);
                }
                // Near the zone edges the speed is forced toward the middle. Elsewhere a random
                // roll picks fast, slow or medium.
                if (this.bounds[2] <= GameWorld.zoneBounds[0]) {
                    this.velX = 4864;
                } else if (this.bounds[2] >= GameWorld.zoneBounds[2]) {
                    this.velX = 2304;
                } else {
                    roll = MathUtil.randomInRange(0, 10);
                    if (roll > 8) {
                        this.velX = 4864;
                    } else if (roll < 2) {
                        this.velX = 2304;
                    } else {
                        this.velX = 3584;
                    }
                }
                this.posX2 += this.velX;
                // attrs[3] counts frames in state 4. At 30 it resets and fires a charge aimed by
                // the same sector table as line 298.
                if (this.attrs[3] <= 30) {
                    this.attrs[3] = this.attrs[3] + 1;
                    if (this.attrs[3] >= 30) {
                        this.attrs[3] = 0;
                        this.state = 5;
                        setAction(chargeFrames[(MathUtil.fixedToDegrees(MathUtil.atan2Fixed(this.target2.posX2 - this.posX2, this.target2.posY2 - this.posY2)) + 15) / 30], 5);
                    }
                }
                break;
            case 5:
                if (this.sprite.isActive2()) {
                    this.state = 4;
                    setAction(24, -1);
                }
                // Moves faster while its left edge is under 120 screen pixels, so it catches up
                // when it falls behind on screen.
                if (GameWorld.toScreenX(this.bounds[0]) < 120) {
                    this.velX = 4096;
                } else {
                    this.velX = 3584;
                }
                this.posX2 += this.velX;
                updateBounds(2);
                if (!(this.attackBox[1] == 0 && this.attackBox[3] == 0 && this.attackBox[0] == 0 && this.attackBox[2] == 0)) {
                    GameWorld.spawnProjectile(1, MathUtil.atan2Fixed(this.target2.posX2 - this.posX2, this.target2.posY2 - this.posY2), this.attackBox[0], this.attackBox[1], this.depth, this.posX2, this.posY2, false, this.velX);
                }
                break;
            case 6:
                this.velX = 3584;
                // No break: state 6 moves forward and then shares state 8's end-of-animation
                // handling.
                this.posX2 += this.velX;
            case 8:
                if (this.sprite.isActive2()) {
                    // frameDelay is -1 when no state was saved. In that case only actors with lock
                    // bit 4 resume charging in state 4.
                    if (this.frameDelay >= 0) {
                        setState2(this.frameDelay);
                    } else if (isLocked2()) {
                        this.state = 4;
                    }
                }
                break;
            case 7:
                clearActive();
                if (this.linkedActor == null) {
                    this.linkedActor = GameWorld.findActor(this.attrs[7]);
                    // Seeds the alternating animation phases used on lines 301-324.
                    this.attrs[8] = 30;
                    this.attrs[9] = 40;
                }
                if (this.target2 == null) {
                    boolean playerAlive;
                    if (canAttackAt(this.posX2, this.posY2) && !lineOfSight(this.posX2, this.posY2, GameWorld.player.posX2, GameWorld.player.posY2, 0)) {
                        playerAlive = true;
                    } else {
                        playerAlive = false;
                    }
                    boolean enemyAlive;
                    if (GameWorld.enemy == null) {
                        enemyAlive = false;
                    } else if (canHitOpponent(this.posX2, this.posY2) && !lineOfSight(this.posX2, this.posY2, GameWorld.enemy.posX2, GameWorld.enemy.posY2, 0)) {
                        enemyAlive = true;
                    } else {
                        enemyAlive = false;
                    }
                    if (playerAlive && GameWorld.playerVisible && enemyAlive && GameWorld.enemyVisible) {
                        if (GameWorld.gameDistance(GameWorld.enemy, this) < GameWorld.gameDistance(GameWorld.player, this)) {
                            this.target2 = GameWorld.player;
                        } else {
                            this.target2 = GameWorld.enemy;
                        }
                    } else if (playerAlive && GameWorld.playerVisible) {
                        this.target2 = GameWorld.player;
                    } else if (enemyAlive && GameWorld.enemyVisible) {
                        this.target2 = GameWorld.enemy;
                    }
                }
                int moveAngle = angleToTarget();
                // Maps degrees to one of seven 30-degree sectors, rounding to the nearest sector.
                // For example, 100 degrees gives (100 + 15) / 30 = 3. The three tables have seven
                // entries, so the angle must stay below 195 degrees. Line 231 relies on the same
                // limit.
                int dirIdx = (MathUtil.fixedToDegrees(moveAngle) + 15) / 30;
                if (this.target2 != null) {
                    faceTowards(this.target2.posX2, this.target2.posY2);
                    // attrs[8] and attrs[9] alternate two phases. For 30 frames it uses fastFrames
                    // while attrs[8] counts down. Then it uses FRAME_IDS for 40 frames while
                    // attrs[9] counts down, and both reset to 30 and 40.
                    if (this.attrs[8] <= 0) {
                        setAction(FRAME_IDS[dirIdx], -1);
                    } else {
                        setAction(fastFrames[dirIdx], -1);
                    }
                    this.linkedActor.target2 = this.target2;
                    if (this.linkedActor != null && this.linkedActor.kind == 6) {
                        this.linkedActor.state = 1;
                        this.linkedActor.faceTowards(this.target2.posX2, this.target2.posY2);
                        if (this.attrs[8] <= 0) {
                            this.linkedActor.setAction(advanceTextWidth(0, moveAngle), -1);
                        } else {
                            this.linkedActor.setAction(advanceTextWidth(7, moveAngle), -1);
                        }
                    }
                    if (this.attrs[8] <= 0) {
                        this.attrs[9] = this.attrs[9] - 1;
                        if (this.attrs[9] <= 0) {
                            this.attrs[8] = 30;
                            this.attrs[9] = 40;
                        }
                        break;
                    }
                    this.attrs[8] = this.attrs[8] - 1;
                }
                break;
            case 9:
                if (this.sprite.isActive2()) {
                    this.state = 10;
                    setAction(6, -1);
                }
                break;
            case 10:
                this.depth = 0;
                // With pendingAction at -1 the actor is removed at once, without waiting for the
                // death animation.
                if (this.pendingAction == -1 || this.sprite.isActive2()) {
                    flagForRemoval();
                }
                break;
            default:
                break;
        }
        // Move along with whatever the player is standing on
        if (isRidingState(this.state)) {
            GameWorld.requestUpdate(4);
            if (GameWorld.player.holder != null) {
                this.attrs[6] += GameWorld.player.holder.velY;
                this.posY2 += GameWorld.player.holder.velY;
                this.posX2 += this.velX;
            }
        }
    }

    private void releaseReferences() {
        // -5 is ~4, so only bit value 4 is cleared. Every other flag is kept.
        this.flags |= 32;
        if (this.kind == 100 && this.attrs[0] == 6) {
            this.flags &= -5;
        }
        if (GameWorld.heldActor != null && GameWorld.heldActor == this) {
            GameWorld.heldActor = null;
            GameWorld.setHolder(GameWorld.cameraRect);
        }
        // Releasing the locked actor restores the full view rectangle. attrs[0] values 0 and 1
        // then clear the left and right camera edge respectively.
        if (GameWorld.lockedActor != null && GameWorld.lockedActor == this) {
            GameWorld.lockedActor = null;
            Config2.viewBounds[0] = 0;
            Config2.viewBounds[1] = 0;
            Config2.viewBounds[2] = GameWorld.edgeOffsets[2];
            Config2.viewBounds[3] = GameWorld.edgeOffsets[3];
            if (this.attrs[0] == 0) {
                GameWorld.cameraRect[0] = 0;
            } else if (this.attrs[0] == 1) {
                GameWorld.cameraRect[2] = 0;
            }
        }
    }

    private boolean isDisabled() {
        return (this.attrs[2] & 1024) != 0;
    }

    private void updateBehavior() {
        int index = 0;
        int pose;
        // Types 1, 9 and 36 return before the removal check at the end, so they are never removed
        // by this method.
        switch (this.attrs[0]) {
            case 1:
            case 9:
            case 36:
                return;
            case 7: {
                // Type 63 finishes its path in 3 frames. The other thrown types take 8.
                int steps = 8;
                if (this.attrs[1] == 63) {
                    steps = 3;
                }
                switch (this.attrs[1]) {
                    case 2:
                        if (this.sprite.textOffset == 8) {
                            GameWorld.showMessage(30);
                        }
                        alertNearby(100, 2, true);
                        if (this.sprite.isActive2()) {
                            flagForRemoval();
                        }
                        break;
                    case 5:
                    case 9:
                    case 10:
                        setAction(this.attrs[1], -1);
                        alertNearby(20, 1, true);
                        if (!GameWorld.rectsOverlap(this.bounds, GameWorld.zoneBounds)) {
                            flagForRemoval();
                        }
                        return;
                    case 11:
                        alertNearby(100, 4, true);
                        break;
                    case 16:
                    case 17:
                    case 32:
                    case 36:
                    case 63:
                        // The flight is done once the counter passes steps. Type 63 is removed at
                        // once, while the other types switch to their impact animation (16→18,
                        // 17→19, 32→33, 36→37).
                        if (this.attrs[2] > steps) {
                            if (this.attrs[1] == 63) {
                                GameWorld.spawnEffect(this.posX2, this.posY2, -1, false, false, false, 14);
                                flagForRemoval();
                                return;
                            }
                            if (this.attrs[1] == 17) {
                                this.attrs[1] = 19;
                                setAction(19, 1);
                            } else if (this.attrs[1] == 16) {
                                this.attrs[1] = 18;
                                setAction(18, 1);
                            } else if (this.attrs[1] == 32) {
                                this.attrs[1] = 33;
                                setAction(33, 1);
                            } else if (this.attrs[1] == 36) {
                                this.attrs[1] = 37;
                                setAction(37, 1);
                            }
                            return;
                        }
                        // Progress runs 0..256 across steps frames. With steps = 8 and attrs[2] =
                        // 4 it is (4 << 8) / 8 = 128. The final frame reaches 256 before line 420
                        // ends the flight.
                        MathUtil.projectPoint(GameWorld.toScreenX(this.attrs[4]), GameWorld.toScreenY(this.attrs[5]), GameWorld.toScreenX(this.attrs[6]), GameWorld.toScreenY(this.attrs[7]), GameWorld.toScreenX(this.attrs[8]), GameWorld.toScreenY(this.attrs[9]), (this.attrs[2] << 8) / steps);
                        this.posX = MathUtil.projectedX;
                        this.posY = MathUtil.projectedY;
                        saveOffset();
                        this.attrs[2] = this.attrs[2] + 1;
                        if (this.attrs[1] == 17) {
                            // index starts at 0 from the declaration above. Only one case runs per
                            // call, so case 33 also starts at 0.
                            for (; index < GameWorld.actorTotal; index++) {
                                if (GameWorld.actors[index].kind == 1 && GameWorld.actors[index].isHidden2() && GameWorld.rectsOverlap(this.bounds, GameWorld.actors[index].bounds)) {
                                    this.attrs[1] = 19;
                                    setAction(19, 1);
                                    return;
                                }
                            }
                            return;
                        }
                        return;
                    case 18:
                    case 19:
                        if (this.sprite.isActive2()) {
                            GameWorld.spawnEffect(this.posX2, this.posY2, -1, false, false, false, 15);
                            flagForRemoval();
                            deactivateCompanion();
                            return;
                        }
                        // Pickup happens only when the player is touching it and is neither linked
                        // to an actor nor held.
                        if (GameWorld.rectsOverlap(GameWorld.player.hitBox, this.bounds) && GameWorld.player.linkedActor == null && GameWorld.player.holder == null) {
                            if (placeCompanion(125, GameWorld.player.posX2, GameWorld.player.posY2)) {
                                activateCompanion();
                            }
                            if (GameWorld.hasFlag(262144)) {
                                GameWorld.player.setState2(40);
                                flagForRemoval();
                                deactivateCompanion();
                                return;
                            }
                        }
                        for (int i = 0; i < GameWorld.actorTotal; i++) {
                            if (GameWorld.actors[i].kind == 19 && GameWorld.actors[i].attrs[0] == 25 && GameWorld.actors[i].attrs[1] == 0 && GameWorld.rectsOverlap(GameWorld.actors[i].bounds, this.bounds)) {
                                GameWorld.actors[i].flagForRemoval();
                                Actor actor2 = GameWorld.spawnActor(this.posX2, this.posY2, 7, 11);
                                if (actor2 != null) {
                                    actor2.flags = GameWorld.player.flags & 3;
                                    GameWorld.refresh();
                                    GameWorld.shakeCamera(10, 10, 16);
                                }
                            }
                        }
                        return;
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                        // Shift the stored trail points back by one slot
                        int cnt = 4;
                        // Slots run from high to low so each triple is copied before it is
                        // overwritten. Triples 22-24 take 19-21, and so on down to 13-15, which
                        // take 10-12. The first value of each triple is an age that grows by one
                        // per shift and stops at 22.
                        while (cnt != 0) {
                            this.attrs[(cnt * 3) + 10] = this.attrs[((cnt * 3) + 10) - 3];
                            this.attrs[(cnt * 3) + 10]++;
                            if (this.attrs[(cnt * 3) + 10] >= 22) {
                                this.attrs[(cnt * 3) + 10] = 22;
                            }
                            this.attrs[((cnt * 3) + 10) + 1] = this.attrs[(((cnt * 3) + 10) - 3) + 1];
                            this.attrs[((cnt * 3) + 10) + 2] = this.attrs[(((cnt * 3) + 10) - 3) + 2];
                            cnt--;
                        }
                        if (this.attrs[2] <= 20 && !GameWorld.rectsOverlap(GameWorld.player.attackRect, this.bounds)) {
                            // A negative attrs[2] is a pre-flight delay. It rises by 2 per frame,
                            // but velocity is cleared only when the first increment lands exactly
                            // on 0. For example, -3 goes to -1, then 0 (stop) and 1. Starting at
                            // -4 it goes -2, then -1, then 0 without stopping.
                            if (this.attrs[2] < 0) {
                                applyMovement();
                                this.attrs[2] = this.attrs[2] + 1;
                                if (this.attrs[2] == 0) {
                                    this.velX = 0;
                                    this.velY = 0;
                                }
                                this.attrs[2] = this.attrs[2] + 1;
                                return;
                            }
                            // Progress is attrs[2] out of 20, scaled to 0..256. For example,
                            // attrs[2] = 10 gives (10 << 8) / 20 = 128, the midpoint of the curve.
                            MathUtil.projectPoint(GameWorld.toScreenX(this.attrs[4]), GameWorld.toScreenY(this.attrs[5]), GameWorld.toScreenX(this.attrs[6]), GameWorld.toScreenY(this.attrs[7]), GameWorld.toScreenX(this.attrs[8]), GameWorld.toScreenY(this.attrs[9]), (this.attrs[2] << 8) / 20);
                            this.posX = MathUtil.projectedX;
                            this.posY = MathUtil.projectedY;
                            saveOffset();
                            // Refills the newest trail triple (slots 10-12) with a fixed 20 and
                            // the current position. The shift above has already moved the old
                            // values down.
                            this.attrs[10] = 20;
                            this.attrs[11] = this.posX2;
                            this.attrs[12] = this.posY2;
                            // velX counts frames here, not speed. After three frames, velY grows
                            // by one per frame up to 4, and it is never below 1, so the projectile
                            // always advances and speeds up.
                            this.velX++;
                            if (this.velX > 3) {
                                this.velY++;
                                if (this.velY >= 4) {
                                    this.velY = 4;
                                }
                            }
                            if (this.velY <= 0) {
                                this.velY = 1;
                            }
                            this.attrs[2] += this.velY;
                            // In the first half of the path it faces along start to control point.
                            // After that it faces the end point from its current position.
                            if (this.attrs[2] <= 10) {
                                this.sprite.play(facingFromAngle(MathUtil.atan2Fixed(this.attrs[6] - this.attrs[4], this.attrs[7] - this.attrs[5])) + 23, -1);
                                return;
                            } else {
                                this.sprite.play(facingFromAngle(MathUtil.atan2Fixed(this.attrs[8] - this.posX2, this.attrs[9] - this.posY2)) + 23, -1);
                                return;
                            }
                        } else {
                            GameWorld.spawnEffect(this.posX2, this.posY2, -1, false, false, false, 14);
                            flagForRemoval();
                            return;
                        }
                    case 33:
                        if (this.sprite.isActive2()) {
                            GameWorld.spawnBurst(this.posX2, this.posY2, 0, true, true, true, false);
                            // phase is global, so a single hit sets it for every actor.
                            for (; index < GameWorld.actorTotal; index++) {
                                Actor actor = GameWorld.actors[index];
                                if (actor.kind == 1 && !isInactive(actor)) {
                                    actor.animIndex2 = actor.getFrameIndex();
                                    actor.frameDelay = actor.state;
                                    phase = 2;
                                    actor.setAction(125, 1);
                                    actor.setState2(48);
                                }
                                flagForRemoval();
                            }
                        }
                        return;
                    case 35:
                    case 50:
                        break;
                    case 37:
                        if (this.sprite.isActive2()) {
                            GameWorld.spawnEffect(this.posX2, this.posY2, -1, false, true, false, 38);
                            flagForRemoval();
                        }
                        return;
                    case 39:
                        if (this.owner != null && this.owner.kind == 22) {
                            saveOffset();
                        }
                        break;
                    case 40:
                        if (this.owner != null) {
                            if (!(this.owner.kind != 7 || this.owner.owner == null || (this.owner.owner.flags & 32768) != 0 || !this.owner.owner.isConfused())) {
                                saveOffset();
                            }
                            applyMovement();
                            applyGravity();
                            if (this.owner.kind == 11) {
                                // For a kind 11 owner, attrs[12] acts as the ground height. The
                                // drop keeps falling until it reaches it.
                                if (this.posY2 < this.owner.attrs[12]) {
                                    return;
                                }
                                this.posY2 = this.owner.attrs[12];
                                GameWorld.spawnEffect(this.posX2, this.owner.attrs[12], -1, false, false, false, 12);
                            } else if (this.posY2 >= this.owner.posY2) {
                                this.posY2 = this.owner.posY2;
                                Actor actor;
                                int px = this.posX2;
                                int py = this.posY2;
                                // Positions are shifted right by 8 to pixels and stored as shorts,
                                // so pixel values beyond the short range wrap.
                                short[] args = new short[9];
                                args[0] = (short) 19;
                                args[1] = (short) -1;
                                args[2] = (short) (px >> 8);
                                args[3] = (short) (py >> 8);
                                args[5] = (short) 1;
                                args[4] = (short) 34;
                                args[6] = (short) 0;
                                args[7] = (short) 0;
                                actor = create(19, args);
                                if (actor != null) {
                                    actor.state = 0;
                                    actor.setAction(1, 1);
                                }
                                if (this.owner != null && this.owner.owner != null && this.owner.owner.isConfused()) {
                                    GameWorld.spawnEffect(this.owner.posX2, this.owner.posY2, -1, false, false, false, 52);
                                } else {
                                    GameWorld.spawnEffect(this.owner.posX2, this.owner.posY2, -1, false, false, false, 41);
                                }
                                // Landing writes -2 into the owner's attrs[2]. The kind 14 handler
                                // on line 738 reads any value below -1 as "drop released", so this
                                // one store is what removes the launcher.
                                this.owner.attrs[2] = -2;
                            } else {
                                return;
                            }
                        }
                        flagForRemoval();
                        return;
                    case 41:
                    case 52:
                        updateBounds(0);
                        if (this.attackRect[0] != this.attackRect[2]) {
                            for (int i = 0; i < GameWorld.actorTotal; i++) {
                                if (GameWorld.actors[i].kind != 5 || GameWorld.actors[i].attrs[4] != 1) {
                                    GameWorld.actors[i].updateBounds(1);
                                    if (GameWorld.rectsOverlap(this.attackRect, GameWorld.actors[i].hitBox)) {
                                        damageTarget(GameWorld.actors[i], 100, 2, 0, 0, 2);
                                    }
                                } else {
                                    pose = GameWorld.actors[i].getFrameIndex();
                                    if (pose != 3 && (pose == 1 || pose == 2 || pose == 6) && GameWorld.rectsOverlap(this.attackRect, GameWorld.actors[i].bounds)) {
                                        GameWorld.actors[i].setAction(3, -1);
                                    }
                                }
                            }
                        }
                        break;
                    case 43:
                        MathUtil.projectPoint(this.attrs[4], this.attrs[5], this.attrs[6], this.attrs[7], this.attrs[8], this.attrs[9], (this.attrs[2] << 8) / 8);
                        this.posX = MathUtil.projectedX;
                        this.posY = MathUtil.projectedY;
                        saveOffset();
                        this.attrs[2] = this.attrs[2] + 1;
                        if (this.attrs[2] > 8) {
                            GameWorld.spawnEffect(this.posX2, this.posY2, -1, false, true, false, 49);
                            flagForRemoval();
                        }
                        return;
                    case 45:
                    case 47:
                        return;
                    case 46:
                        this.posX = this.attrs[4];
                        saveOffset();
                        applyMovement();
                        if (this.attrs[2] >= 0) {
                            // This is a post-increment, so the old value is compared. The switch
                            // to 48 happens on the ninth frame.
                            if (this.attrs[2]++ >= 8) {
                                this.attrs[1] = 48;
                                setAction(48, 1);
                            }
                        } else {
                            // A negative attrs[2] marks the return leg (set on line 683). The
                            // anchor x drifts left 8 pixels per frame.
                            this.attrs[4] = this.attrs[4] - 8;
                        }
                        if (GameWorld.rectsOverlap(this.bounds, GameWorld.player.hitBox)) {
                            GameWorld.spawnEffect(this.posX2, this.posY2, -1, false, true, false, 49);
                            flagForRemoval();
                            return;
                        } else if (this.posX2 < GameWorld.zoneBounds[0] || this.posY2 > GameWorld.zoneBounds[3]) {
                            flagForRemoval();
                            return;
                        } else {
                            return;
                        }
                    case 48:
                        this.posX = this.attrs[4];
                        this.attrs[4] = this.attrs[4] - 4;
                        saveOffset();
                        if (this.sprite.isActive2()) {
                            this.attrs[2] = -1;
                            this.attrs[1] = 46;
                            setAction(46, 1);
                            this.depth = GameWorld.player.depth;
                            // The speed is halved each time it re-enters type 46.
                            this.velY >>= 1;
                        }
                        return;
                    case 49:
                        this.velX = 0;
                        this.velY = 0;
                        updateBounds(0);
                        if (this.attackRect[0] != this.attackRect[2] && GameWorld.rectsOverlap(this.attackRect, GameWorld.player.hitBox)) {
                            damageTarget(GameWorld.player, 20, 2, 0, 0, 2);
                            Config2.playEffect(5);
                        }
                        break;
                    case 56:
                        // getAnimStep must not return 0 here because it is the divisor. For
                        // example, a step of 5 gives pose 10 and adds 255 / 10 = 25 per frame,
                        // capped at 255.
                        pose = this.sprite.getAnimStep() << 1;
                        GameWorld.readCount += 255 / pose;
                        if (GameWorld.readCount >= 255) {
                            GameWorld.readCount = 255;
                        }
                        if (this.sprite.isActive2()) {
                            flagForRemoval();
                        }
                        break;
                    default:
                        alertNearby(100, 2, true);
                        break;
                }
                break;
            }
            case 11:
                if (!GameWorld.rectsOverlap(this.bounds, GameWorld.zoneBounds)) {
                    flagForRemoval();
                }
                break;
            case 14:
                switch (this.attrs[1]) {
                    case 6:
                        return;
                    case 22:
                    case 23:
                        if (!(this.owner == null || (this.owner.flags & 32768) != 0 || !this.owner.isConfused())) {
                            saveOffset();
                        }
                        setAction(this.attrs[1], -1);
                        if (this.attrs[2] == 0) {
                            this.attrs[2] = -1;
                            // The spawned type 40 keeps this actor as its owner. The owner link is
                            // the only way it can report back on line 616, so the assignment must
                            // stay.
                            Actor actor = GameWorld.spawnActor(this.posX2, this.posY2 - 81920, 7, 40);
                            actor.depth = this.depth - 1;
                            actor.flags = 4;
                            actor.velX = this.velX;
                            actor.velY = 7680;
                            actor.owner = this;
                        } else if (this.attrs[2] < -1) {
                            if (this.owner != null) {
                                // The slot cleared in the owner is attrs[1] - 2. Type 22 clears
                                // owner.attrs[20] and type 23 clears owner.attrs[21]. Line 750
                                // uses the same index.
                                this.owner.attrs[(this.attrs[1] + 21) - 23] = 0;
                            }
                            flagForRemoval();
                        } else if (this.attrs[2] > 0) {
                            this.attrs[2] = this.attrs[2] - 1;
                        }
                        if (this.owner == null) {
                            flagForRemoval();
                            return;
                        } else if (this.owner.kind == 22 && !this.owner.isConfused() && !GameWorld.rectsOverlap(this.bounds, GameWorld.zoneBounds)) {
                            this.owner.attrs[(this.attrs[1] + 21) - 23] = 0;
                            flagForRemoval();
                            return;
                        } else {
                            return;
                        }
                    default:
                        break;
                }
                break;
            case 47:
                if (getFrameIndex() == 0) {
                    if (this.holder != null) {
                        this.holder.updateBounds(0);
                        // Follows the centre of the holder's attack rectangle. For example, edges
                        // 100 and 300 give 200.
                        this.posX2 = (this.holder.attackRect[0] + this.holder.attackRect[2]) >> 1;
                        this.posY2 = (this.holder.attackRect[1] + this.holder.attackRect[3]) >> 1;
                    }
                    break;
                }
                applyMovement();
                break;
            default:
                break;
        }
        // Every case that returns early skips this check. Those actors are never removed here,
        // even when their sprite is null or finished.
        if (this.sprite == null || this.sprite.isActive2()) {
            flagForRemoval();
        }
    }
}
