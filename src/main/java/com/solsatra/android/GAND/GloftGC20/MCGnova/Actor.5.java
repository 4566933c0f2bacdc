/*
 * Runs actor behaviour for three kinds of actor: the player's directional movement, a
 * multi-pattern enemy that walks, shoots, charges and grabs its target, and a simpler enemy that
 * hurts the player on contact. Both enemy handlers take an event id. Event 0 runs every update and
 * picks the next action from zone, distance and timer. Event 2 chains one animation into the next
 * through changeAction. Damage events pass through addCounter, which scales hits to the player by
 * difficulty. Every action change goes through hitTest(mode, action), and the static fields carry
 * shared input, scratch boxes and tuning tables between the methods.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

final class Actor implements GameConstants, Updatable {
    /**
     * applyFlagFive compares attackPower, keyUp, cameraY, cameraX, panelX and selectedRow against
     * the tile type it is given, together with the tile under the player.
     */
    private static int attackPower;
    private static int keyUp;
    static Actor player;
    private static int cameraY;
    private static int cameraX;
    private static int panelX;
    private static boolean autoFire;
    private static int selectedRow;
    /**
     * updateMoveInput tests these direction flags in a fixed priority: any up flag first, then any
     * down flag, then right, then left. A lower flag has no effect while a higher one is set.
     */
    private static boolean downPressed;
    private static boolean leftPressed;
    private static boolean rightPressed;
    /**
     * When true, a grab in animation 9 also pushes the target each update with moveBy2(5888, 0).
     */
    private static boolean canSwitchAction;
    private static boolean upPressed;
    private static boolean blocked;
    private static boolean upLeftPressed;
    private static boolean upRightPressed;
    private static boolean downLeftPressed;
    private static boolean downRightPressed;
    /**
     * In updateMoveInput this flag overrides all directional input unless the action is 4, 2 or 1.
     * In the enemy code it starts the throw from animation 10 and adds 14 per update to the
     * stats[1] gauge in action 1002.
     */
    private static boolean alertA;
    private static boolean actionPressed;
    /**
     * Subtracted through addCounter whenever either enemy handler gets damage event 1002, 1005 or,
     * for the simpler enemy, 1027.
     */
    private static int targetCount;
    private static int defaultLevel = 7;
    private static int startIndex = 0;
    /**
     * Scratch array passed to every scaleBounds call. applyFlagTwo reads each returned box before
     * the next scaleBounds call, so the values stay correct even if the call fills this array in
     * place.
     */
    private static int[] boxBuffer = new int[4];
    /**
     * Reused for the charge reach test: the actor's bounds widened by 60 on the side it faces,
     * rebuilt on every use.
     */
    private static int[] reachBox = new int[4];
    /**
     * When true, sideways and diagonal input also turns the actor: addFlag(1) for left moves and
     * addFlags(1) for right moves.
     */
    public static boolean autoTurn = false;
    /**
     * When true, plain left or right moves and idle use animation 468. Up and down moves still
     * assign their own animation afterwards.
     */
    private static boolean specialPose = false;
    private static int defaultSpeed = 768;
    static int difficulty;
    /**
     * Indexed by difficulty. Scale is in 1/256 steps, since addCounter multiplies and then shifts
     * right by 8, and the offset is added after scaling.
     */
    private static int[] damageScale;
    private static int[] damageOffset;
    /**
     * Set to true when the charge reaches the target (linkageType1) or when the low-health throw
     * starts (linkageType2).
     */
    private static boolean linkageType1;
    private static boolean linkageType2;
    /**
     * Hit boxes from the enemy's attacks land only while this is zero or below.
     */
    static int cooldown;
    /**
     * While true, action 111 holds. Once it is false, action 111 returns to 106.
     */
    private static boolean flags1;
    /**
     * When non-null, applyFlagSix aims at this actor's target point instead of a point 200 ahead
     * at the actor's own height.
     */
    private static Actor aimTarget;
    /**
     * speedTable and rangeTable are handed to handleAction together with 1280 by applyFlagThree
     * before its own event handling.
     */
    private static int[] speedTable;
    private static int[] rangeTable;
    /**
     * Boxes that findZoneId tests. The enemy reads the result as -1 (none), 1 (ranged attack) or 3
     * (melee attack).
     */
    private static int[] zoneBoxes;
    Actor linkedActor;
    SpriteInstance sprite;
    public int timer;
    /**
     * The enemy uses stats[0] both as an attack-pattern counter, tested modulo 3, and as the
     * charge destination X. stats[1] is the struggle gauge of action 1002. For the player,
     * stats[38] gets the time of the last damage.
     */
    int[] stats;
    int[] bounds;
    /**
     * Together with action, selects the behaviour branch. mode 0 means idle, and mode 65536 holds
     * the enemy's combat actions.
     */
    int mode;
    int action;
    public int stateTimer;
    int animFrame;
    int posX2;
    int posY2;
    int velX;
    int velY2;
    int kind;
    /**
     * Per-enemy parameters: [1] base X, [6] pattern selector, [7] and [8] range edges relative to
     * [1], [9] timer threshold before attacking, and [10] the value the health thresholds divide.
     */
    int[] stats2 = null;
    /**
     * Slots 0 and 1 hold the projectiles fired in animation 6. Events 7 and 8 treat slots 0 to 2
     * as busy while they are non-null and lack flag 4096.
     */
    Actor[] children = null;

    // Applies the directional input to the velocity and returns the animation to play.
    private int updateMoveInput(int speed) {
        // The animation numbers come in pairs. The first is used when currentStats()[1] is
        // positive and the second otherwise, for example 385/257 for right, 415/301 for up and
        // 435/323 for down.
        int leftAnim = 257;
        int poseAnim = 468;
        int anim = currentStats()[1] > 0 ? 358 : 230;
        // Pushes against the current velocity on each axis. With velX at 500 and speed 300 the x
        // part is -300, and a zero velocity gives 0 on that axis.
        moveBy(velX == 0 ? 0 : velX > 0 ? -speed : speed, velY2 == 0 ? 0 : velY2 > 0 ? -speed : speed);
        if (specialPose) {
            anim = 468;
        }
        // The alert branch skips all movement and switches to action 4 of mode 524288, except in
        // actions 4, 2 and 1.
        if (alertA && action != 4 && action != 2 && action != 1) {
            hitTest(524288, 4);
        } else if (!upPressed && !upLeftPressed && !upRightPressed) {
            if (!downPressed && !downLeftPressed && !downRightPressed) {
                if (rightPressed) {
                    if (autoTurn) {
                        addFlags(1);
                    }
                    int rightAnim = currentStats()[1] > 0 ? 385 : 257;
                    anim = !specialPose ? rightAnim : poseAnim;
                    moveBy(speed, 0);
                } else if (leftPressed) {
                    if (autoTurn) {
                        if (currentStats()[1] > 0) {
                            leftAnim = 385;
                        }
                        addFlag(1);
                    } else {
                        leftAnim = currentStats()[1] > 0 ? 400 : 279;
                    }
                    anim = !specialPose ? leftAnim : poseAnim;
                    moveBy(-speed, 0);
                } else if (actionPressed && setAction(21)) {
                    moveBy(0, 0);
                } else if (velX == 0 && velY2 == 0) {
                    moveBy(0, 0);
                    if (action != 4) {
                        hitTest(524288, 19);
                    }
                }
            } else {
                // The vertical animation is assigned after specialPose was applied, so it replaces
                // pose 468.
                anim = currentStats()[1] > 0 ? 435 : 323;
                moveBy(0, speed);
                // A diagonal makes a second moveBy call after the plain vertical one, adding the
                // sideways component.
                if (downLeftPressed) {
                    if (autoTurn) {
                        addFlag(1);
                    }
                    moveBy(-speed, speed);
                } else if (downRightPressed) {
                    if (autoTurn) {
                        addFlags(1);
                    }
                    moveBy(speed, speed);
                }
            }
        } else {
            anim = currentStats()[1] > 0 ? 415 : 301;
            moveBy(0, -speed);
            if (upLeftPressed) {
                if (autoTurn) {
                    addFlag(1);
                }
                moveBy(-speed, -speed);
            } else if (upRightPressed) {
                if (autoTurn) {
                    addFlags(1);
                }
                moveBy(speed, -speed);
            }
        }
        // 0 is never returned, because anim starts at 358 or 230 and every branch assigns another
        // animation number.
        return anim;
    }

    /**
     * Aims from the actor's centre toward aimTarget or a point 200 to the facing side, and passes
     * the offset with the step and 42 to computeAim. For example, facing left with no target gives
     * dx -200 and dy 0.
     */
    private int applyFlagSix(int step) {
        int centerX = getCenterX();
        int centerY = centerYOf(this);
        int aimX = isFacingRight() ? centerX + 200 : centerX - 200;
        int aimY;
        if (aimTarget != null) {
            aimX = targetXOf(aimTarget);
            aimY = targetYOf(aimTarget);
        } else {
            aimY = centerY;
        }
        int dx = aimX - centerX;
        int dy = aimY - centerY;
        int tempX = Game.tempX;
        return computeAim(dx, dy, step, 42);
    }

    // Checks whether the player touches the given tile type; fast moves are traced along their path.
    private static boolean applyFlagFive(int tileType) {
        boolean result = true;
        // Steps above 4864 on either axis could skip tiles, so the whole segment from the previous
        // to the current position is walked instead of testing only the end point.
        if (player.stepY > 4864 || player.stepX > 4864) {
            int[] points = traceLine(player.prevX, player.prevY, player.posX2, player.posY2);
            // points[0] holds the count, and each later entry packs x in the high 16 bits and y in
            // the low 16 bits. For example, 0x00050003 is tested as tile (5, 3).
            for (int n = 1; n <= points[0]; n++) {
                if (Game.tileAt(points[n] >> 16, points[n] & 0xffff) == tileType) {
                    return result;
                }
            }
            return false;
        }
        // For slow moves the test passes if any of the six static tile values or the tile at the
        // player's position equals the requested type.
        if (selectedRow != tileType && keyUp != tileType && cameraX != tileType && cameraY != tileType
                && panelX != tileType && attackPower != tileType
                && getColumnOffset(player.posX2, player.posY2) != tileType) {
            result = false;
        }
        return result;
    }

    // Switches to the given action within the current mode.
    private boolean setAction(int arg) {
        // Uses the current mode, so this can only change the action within the mode the actor is
        // already in.
        return hitTest(mode, arg);
    }

    /**
     * Event handler for the multi-pattern enemy. It returns true except for events 7 and 8, whose
     * result says whether the enemy is free: no live child in slots 0 to 2 and inside the screen.
     */
    private boolean applyFlagTwo(int event, int eventArg) {
        boolean result = false;
        // The enemy's opponent is the actor held in Game.currentLevel. Every distance, zone and
        // grab below refers to it.
        Actor target = Game.currentLevel;
        switch (event) {
            case -2:
            case -1:
            case 4:
                // Events -1 and -2, and event 4 with argument 32, fully reset the enemy. Every
                // event in this group clears stats[0] to -1, and -1 % 3 is -1 in Java, so neither
                // the two-shot nor the long-wait pattern is picked until the counter climbs again.
                if (event == -1 || event == -2 || event == 4 && eventArg == 32) {
                    resetState();
                    setAction(1);
                    addFlag(32768);
                    setSpeed(stats2[10]);
                }
                this.stats[0] = -1;
                break;
            case 0:
                {
                    applyGravity(true);
                    // Movement is skipped while the target is in action 27, 28, 22 or 23, the
                    // states the grab branches below force on it, so the enemy stays in place
                    // while holding it.
                    if (isSelectable() && target.action != 27 && target.action != 28 && target.action != 22 && target.action != 23) {
                        applyMove(false, true);
                    }
                    int zone = findZoneId(zoneBoxes);
                    // A vertical gap of 120 or more cancels every zone, so the enemy does not
                    // attack a target on another level of ground.
                    if (Math.abs(target.posY2 - posY2) >= 120) {
                        zone = -1;
                    }
                    setFacing(0, 1);
                    switch (mode) {
                        case 0:
                            switch (action) {
                                case 1:
                                    // From idle, the enemy enters combat action 106 once the
                                    // target is in any zone, the enemy is alive and the target is
                                    // facing it.
                                    if (zone >= 0 && isAlive() && target.isFacing(this)) {
                                        hitTest(65536, 106);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 65536:
                            switch (action) {
                                case 2:
                                    // Action 2 walks back into range: keep a distance between 50
                                    // and 200, then attack after stats2[9] timer units. For
                                    // example, with posX2 100 and the target at 400 the distance
                                    // is over 200, so velX becomes +768 toward the target.
                                    if (isOutsideRange()) {
                                        clampX();
                                        setAction(106);
                                        break;
                                    }
                                    if (distanceTo(target) > 200) {
                                        setAnim(3);
                                        velX = this.posX2 < target.posX2 ? 768 : -768;
                                        break;
                                    }
                                    if (distanceTo(target) < 50) {
                                        setAnim(4);
                                        velX = this.posX2 > target.posX2 ? 768 : -768;
                                        break;
                                    }
                                    if (timer >= stats2[9]) {
                                        setAction(109);
                                    }
                                    break;
                                case 3:
                                    clearPendingCommand();
                                    break;
                                case 105:
                                    if (sprite.layer.moduleCount(sprite.layer.frameAt(sprite.animId, sprite.frameIndex)) > 0) {
                                        int[] box = scaleBounds(boxBuffer, 0);
                                        // A box with equal left and right edges counts as no hit.
                                        // The target is knocked to the side away from this enemy's
                                        // centre: -1024 when the enemy is to the target's right.
                                        if (box[0] != box[2] && intersects(box, target.bounds) && cooldown <= 0) {
                                            target.runCommand(1006, 160, getCenterX() > target.getCenterX() ? -1024 : 1024, -4352, this);
                                        }
                                    }
                                    clearPendingCommand();
                                    break;
                                case 106:
                                    followTarget(target);
                                    if (sprite.animId == 2) {
                                        clearPendingCommand();
                                        break;
                                    }
                                    if (zone == 3) {
                                        setAction(105);
                                        break;
                                    }
                                    // Action 106 is the decision point, and stats2[6] picks the
                                    // pattern. Zone 3 always leads to a melee attack first.
                                    switch (stats2[6]) {
                                        case 0:
                                            // Pattern 0 waits 600 timer units between attacks, or
                                            // 1600 when stats[0] % 3 is 2.
                                            if (timer < (this.stats[0] % 3 == 2 ? 1600 : 600) && zone != 3) {
                                                break;
                                            }
                                            followTarget(Game.currentLevel);
                                            if (flags1) {
                                                setAction(111);
                                                break;
                                            }
                                            switch (zone) {
                                                case -1:
                                                    {
                                                        setAction(106);
                                                        break;
                                                    }
                                                case 1:
                                                    {
                                                        setAction(109);
                                                        break;
                                                    }
                                                case 3:
                                                    {
                                                        setAction(105);
                                                        break;
                                                    }
                                                default:
                                                    break;
                                            }
                                            break;
                                        case 1:
                                        case 2:
                                            {
                                                if (distanceTo(target) < 200 && distanceTo(target) > 50 && timer >= stats2[9]) {
                                                    setAction(109);
                                                    break;
                                                }
                                                // Patterns 1 and 2 hold position while posX2 stays 3
                                                // inside the range. With stats2[1] 1000, stats2[7]
                                                // -100 and stats2[8] 100 the allowed posX2 is 903 to
                                                // 1097, and outside it the enemy switches to walking
                                                // action 2.
                                                if (this.posX2 - 3 >= stats2[7] + stats2[1] && this.posX2 + 3 <= stats2[8] + stats2[1]) {
                                                    break;
                                                }
                                                setAction(2);
                                                break;
                                            }
                                        case 3:
                                            if (distanceTo(target) < 100) {
                                                setAction(109);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 109:
                                    if (sprite.animId == 6) {
                                        // The shot spawns only on frames with modules. Its
                                        // velocity gives a 56 horizontal offset and the target's
                                        // head height, shifted left by 8 and divided by 30. For
                                        // example, an offset of 56 gives 14336/30 = 477, and a dy
                                        // of 0 gives -129600/30 = -4320.
                                        if (sprite.layer.moduleCount(sprite.layer.frameAt(sprite.animId, sprite.frameIndex)) > 0) {
                                            int[] box = scaleBounds(boxBuffer, 0);
                                            int offsetX = isFacingLeft() ? -56 : 56;
                                            int dy = target.bounds[1] + 20 - midY(box);
                                            int velocityX = (offsetX << 8) / 30;
                                            int velocityY = ((dy << 8) - 129600) / 30;
                                            Actor shot = createActor(-9, this.posX2, bounds[1], 7, Integer.MIN_VALUE, Game.sprites[50]);
                                            shot.setTarget(countPoints(box), midY(box));
                                            shot.setPosition2(velocityX, velocityY);
                                            shot.moveBy(0, 288);
                                            shot.setSpeed(600);
                                            shot.addFlags2(Integer.MIN_VALUE);
                                            shot.addFlags(24576);
                                            shot.addFlag(2097152);
                                            children[0] = shot;
                                            // When stats[0] % 3 is 1, a second shot with a 156
                                            // offset goes to slot 1, so this pattern fires two
                                            // arcs of different length.
                                            if (this.stats[0] % 3 == 1) {
                                                int offsetX2 = isFacingLeft() ? -156 : 156;
                                                int dy2 = target.bounds[1] + 20 - midY(box);
                                                int velocityX2 = (offsetX2 << 8) / 30;
                                                int velocityY2 = ((dy2 << 8) - 129600) / 30;
                                                Actor shot2 = createActor(-9, this.posX2, bounds[1], 7, Integer.MIN_VALUE, Game.sprites[50]);
                                                shot2.setTarget(countPoints(box), midY(box));
                                                shot2.setPosition2(velocityX2, velocityY2);
                                                shot2.moveBy(0, 288);
                                                shot2.setSpeed(600);
                                                shot2.addFlags2(Integer.MIN_VALUE);
                                                shot2.addFlags(24576);
                                                shot2.addFlag(2097152);
                                                children[1] = shot2;
                                            }
                                            Game.playSound(37);
                                        }
                                        clearPendingCommand();
                                        break;
                                    }
                                    if (sprite.animId == 12) {
                                        if (sprite.layer.moduleCount(sprite.layer.frameAt(sprite.animId, sprite.frameIndex)) > 2) {
                                            int[] box = scaleBounds(boxBuffer, 1);
                                            // In Java + binds tighter than >>, so this is the
                                            // midpoint of box[0] and box[2]. The three shots use
                                            // boxes 1, 2 and 0 with angles 0, 128 and 896,
                                            // mirrored against Game.halfTurn when facing left.
                                            int centerX = box[0] + box[2] >> 1;
                                            int top = box[1];
                                            launchProjectile(4, 1792, centerX, box[3] + top >> 1, isFacingRight() ? 0 : Game.halfTurn);
                                            int tempX = Game.tempX;
                                            int angle = isFacingLeft() ? Game.halfTurn - 128 : 128;
                                            int[] box2 = scaleBounds(boxBuffer, 2);
                                            int centerX2 = box2[0] + box2[2] >> 1;
                                            int top2 = box2[1];
                                            launchProjectile(4, 1792, centerX2, box2[3] + top2 >> 1, angle);
                                            int tempX2 = Game.tempX;
                                            int angle2 = isFacingLeft() ? Game.halfTurn - 896 : 896;
                                            int[] box3 = scaleBounds(boxBuffer, 0);
                                            int centerX3 = box3[0] + box3[2] >> 1;
                                            int top3 = box3[1];
                                            launchProjectile(4, 1792, centerX3, box3[3] + top3 >> 1, angle2);
                                            Game.playSound(30);
                                        }
                                        clearPendingCommand();
                                        break;
                                    }
                                    if (sprite.animId == 13) {
                                        // Charge: on direct overlap the target is forced into
                                        // action 27. Otherwise reachBox extends the enemy's bounds
                                        // 60 toward its facing. For example, bounds 100..140
                                        // facing right give a reach of 100..200.
                                        if (intersects(target.bounds, bounds) && target.action != 27 && target.action != 28) {
                                            target.hitTest(65536, 27);
                                        } else {
                                            Actor.reachBox[0] = bounds[0] - (isFacingRight() ? 0 : 60);
                                            Actor.reachBox[1] = bounds[1];
                                            int[] reach = Actor.reachBox;
                                            int right = bounds[2];
                                            reach[2] = (isFacingLeft() ? 0 : 60) + right;
                                            Actor.reachBox[3] = bounds[3];
                                            if (intersects(target.bounds, Actor.reachBox)) {
                                                // The linked effect in slot 0 is reused only while
                                                // it lacks flag 4096 and already plays the same
                                                // animation. Otherwise createOwned makes a new one.
                                                // The same pattern appears in the later branches.
                                                Actor effect = getLinkedTarget(0);
                                                if (effect != null && !effect.hasFlag(4096) && effect.sprite.animId == 6) {
                                                    effect.setTarget(target.posX2, target.bounds[1] - 90);
                                                    effect.startMove();
                                                } else {
                                                    createOwned(target.posX2, target.bounds[1] - 90, 6, 0);
                                                }
                                                linkageType1 = true;
                                                if (autoFire && target.mode == 65536) {
                                                    target.setAction(28);
                                                    int centerX = getCenterX();
                                                    target.setAnchorX((isFacingRight() ? 50 : -50) + centerX);
                                                }
                                            }
                                        }
                                        // The charge stops within 7 units of the destination
                                        // stored in stats[0], snaps there and ends in action 3.
                                        if (Math.abs(this.posX2 - this.stats[0]) <= 7) {
                                            setAnchorX(this.stats[0]);
                                            setAction(3);
                                        }
                                        break;
                                    }
                                    if (sprite.animId == 9) {
                                        Actor effect = getLinkedTarget(0);
                                        if (effect != null && !effect.hasFlag(4096) && effect.sprite.animId == 12) {
                                            effect.setTarget(this.posX2, posY2 - 90);
                                            effect.startMove();
                                        } else {
                                            createOwned(this.posX2, posY2 - 90, 12, 0);
                                        }
                                        // The grab lasts until timer reaches 1700, then plays
                                        // animation 10 and returns to 106. Meanwhile the hit box
                                        // keeps the target pinned 20 units behind the enemy's
                                        // facing side.
                                        if (timer >= 1700) {
                                            changeAction(10, 106);
                                            halt();
                                        } else {
                                            int[] box = scaleBounds(boxBuffer, 0);
                                            if (box[0] != box[2] && intersects(box, target.bounds) && cooldown <= 0) {
                                                target.runCommand(1003, 160, 0, 0, this);
                                                target.setAnchorX(isFacingLeft() ? this.posX2 + 20 : this.posX2 - 20);
                                            }
                                        }
                                        if (canSwitchAction) {
                                            target.moveBy2(5888, 0);
                                        }
                                        break;
                                    }
                                    // The throw is only possible at or below a third of stats2[10]
                                    // health, for example 100 or less when stats2[10] is 300.
                                    if (sprite.animId == 10 && getHp() <= stats2[10] / 3) {
                                        if (target.canTurnAhead()) {
                                            Actor effect = getLinkedTarget(0);
                                            if (effect != null && !effect.hasFlag(4096) && effect.sprite.animId == 23) {
                                                effect.setTarget(this.posX2, posY2 - 90);
                                                effect.startMove();
                                            } else {
                                                createOwned(this.posX2, posY2 - 90, 23, 0);
                                            }
                                            linkageType2 = true;
                                            if (alertA) {
                                                target.hitTest(65536, 22);
                                                setAction(1001);
                                                // Both actors are turned to face each other, with
                                                // the target anchored one unit to the enemy's side,
                                                // and both halt so the paired animation starts
                                                // aligned.
                                                if (target.posX2 < this.posX2) {
                                                    target.addFlag(1);
                                                    target.setAnchorX(this.posX2 - 1);
                                                    addFlag(1);
                                                } else {
                                                    target.addFlags(1);
                                                    target.setAnchorX(this.posX2 + 1);
                                                    addFlags(1);
                                                }
                                                halt();
                                                target.halt();
                                            }
                                        }
                                        clearPendingCommand();
                                        break;
                                    }
                                    clearPendingCommand();
                                    break;
                                case 111:
                                    if (!flags1) {
                                        setAction(106);
                                    }
                                    break;
                                case 114:
                                    clearPendingCommand();
                                    // During state frames 13 to 25 the effect 72 is kept above the
                                    // enemy.
                                    if (stateTimer >= 13 && stateTimer <= 25) {
                                        Actor effect = getLinkedTarget(0);
                                        if (effect != null && !effect.hasFlag(4096) && effect.sprite.animId == 72) {
                                            effect.setTarget(this.posX2, posY2 - 120);
                                            effect.startMove();
                                        } else {
                                            createOwned(this.posX2, posY2 - 90, 72, 0);
                                        }
                                    }
                                    break;
                                case 1001:
                                    if (stateTimer == 7) {
                                        Game.playSound(13);
                                    }
                                    clearPendingCommand();
                                    break;
                                case 1002:
                                    {
                                        canProceed();
                                        Actor effect = getLinkedTarget(0);
                                        if (effect != null && !effect.hasFlag(4096) && effect.getFrameSet() == Game.sprites[12] && effect.sprite.animId == 72) {
                                            effect.startMove();
                                            effect.setTarget(target.posX2, target.bounds[1] - 90);
                                        } else {
                                            createOwned(target.posX2, target.bounds[1] - 90, 72, 0);
                                        }
                                        if (alertA) {
                                            // A struggle gauge: alertA adds 14, and every update
                                            // removes 2 while it is positive. With alertA set
                                            // every update the gauge goes 12, 24, 36, 48, and
                                            // exceeds 36 on the fourth update, which leads to
                                            // action 1004.
                                            this.stats[1] += 14;
                                        }
                                        if (this.stats[1] > 0) {
                                            this.stats[1] -= 2;
                                        }
                                        // The timeout is tested before the gauge, so at 6000 timer
                                        // units the hold ends in action 1003 with a hit on the
                                        // target, even if the gauge is also past 36.
                                        if (timer >= 6000) {
                                            setAction(1003);
                                            target.runCommand(1006, 160, 0, 0, this);
                                            target.setAnchorX(isFacingLeft() ? this.posX2 - 20 : this.posX2 + 20);
                                            break;
                                        }
                                        if (this.stats[1] > 36) {
                                            setAction(1004);
                                            target.hitTest(65536, 24);
                                        }
                                        break;
                                    }
                                case 1003:
                                    clearPendingCommand();
                                    break;
                                case 1004:
                                    clearPendingCommand();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
            case 2:
                // Event 2 chains each action into the next animation and action through
                // changeAction.
                switch (action) {
                    case 3:
                        halt();
                        followTarget(target);
                        changeAction(14, 106);
                        break;
                    case 105:
                        halt();
                        changeAction(5, 106);
                        // stats[0] is decremented after a melee attack and incremented when action
                        // 106 completes, which changes its value modulo 3 and so the next pattern
                        // chosen.
                        this.stats[0]--;
                        break;
                    case 106:
                        // Only when getHighBits() is 0 does the enemy send itself a notify back
                        // into 106 instead of counting a cycle and idling.
                        if (getHighBits() == 0) {
                            sendNotify(2, 65536, 106);
                            break;
                        }
                        this.stats[0]++;
                        setAnim(0);
                        halt();
                        break;
                    case 109:
                        switch (stats2[6]) {
                            case 0:
                                // Pattern 0 fires animation 6 while healthy and not on a counter
                                // value that is 2 modulo 3. Otherwise it runs 8, then 9 (faster at
                                // 1280), then 10.
                                if (getHp() > stats2[10] / 3 && this.stats[0] % 3 != 2) {
                                    changeAction(6, 106);
                                    followTarget(target);
                                    break;
                                }
                                if (sprite.animId == 9) {
                                    changeAction(10, 106);
                                    int slot = childSlot(kind, 6) + 0;
                                    if (children[slot] != null) {
                                        children[slot].resetAnimation();
                                    }
                                    halt();
                                    break;
                                }
                                if (sprite.animId == 8) {
                                    setAnim(9);
                                    velX = this.posX2 < target.posX2 ? 1280 : -1280;
                                    break;
                                }
                                changeAction(8, 109);
                                velX = this.posX2 < target.posX2 ? 768 : -768;
                                break;
                            case 1:
                                changeAction(6, 106);
                                followTarget(target);
                                halt();
                                break;
                            case 2:
                                changeAction(12, 106);
                                followTarget(target);
                                halt();
                                break;
                            case 3:
                                {
                                    followTarget(target);
                                    velX = isFacingLeft() ? -1792 : 1792;
                                    setAnim(13);
                                    int[] stats = this.stats;
                                    int targetX = target.posX2;
                                    // The charge destination is 90 past the target on the side the
                                    // enemy faces. Facing right with the target at 500 gives
                                    // stats[0] = 590.
                                    stats[0] = (isFacingLeft() ? -90 : 90) + targetX;
                                    break;
                                }
                            default:
                                break;
                        }
                        break;
                    case 114:
                        if (stats2[6] != 0) {
                            changeAction(15, 115);
                        } else {
                            changeAction(11, 115);
                        }
                        halt();
                        break;
                    case 115:
                        {
                            // Only pattern 0 recentres on its box and places the spawned actor at
                            // the enemy's centre.
                            if (stats2[6] == 0) {
                                centerOnBox(false);
                            }
                            Actor spawned = spawn(24, true);
                            if (stats2[6] == 0) {
                                spawned.setAnchorX(getCenterX());
                            }
                            resetAnimation();
                            break;
                        }
                    case 1001:
                        changeAction(16, 1002);
                        Game.playSound(17);
                        break;
                    case 1002:
                        // Clearing the gauge here is what lets the struggle in action 1002 start
                        // from zero.
                        this.stats[1] = 0;
                        setAnim(17);
                        break;
                    case 1003:
                        changeAction(19, 106);
                        break;
                    case 1004:
                        changeAction(18, 115);
                        Game.playSound(40);
                        break;
                    default:
                        break;
                }
                break;
            case 7:
            case 8:
                // Any live child in slots 0 to 2, or bounds outside the screen, makes this return
                // false.
                if (children[0] != null && !children[0].hasFlag(4096) || children[1] != null && !children[1].hasFlag(4096)
                        || children[2] != null && !children[2].hasFlag(4096) || !isInsideScreen(bounds)) {
                    return result;
                }
                return true;
            case 1002:
            case 1005:
                addCounter(-targetCount);
                if (getHp() <= 0) {
                    if (stats2[6] != 0) {
                        setAction(114);
                    }
                    break;
                }
                if (mode == 0) {
                    hitTest(65536, 106);
                }
                applyFrameFlags(4);
                break;
            case 1027:
                if (currentCellType() <= 0) {
                    // Without a positive cell type, event 1027 cuts health to the next threshold.
                    // With stats2[10] 300: 250 drops to 150, 120 drops to 100, and 90 drops to 0.
                    if (getHp() >= stats2[10] >> 1) {
                        setHp(stats2[10] >> 1);
                    } else if (getHp() >= stats2[10] / 3) {
                        setHp(stats2[10] / 3);
                    } else {
                        setHp(0);
                    }
                    if (getHp() <= 0) {
                        if (stats2[6] != 0) {
                            setAction(114);
                        }
                        break;
                    }
                    if (mode == 0) {
                        hitTest(65536, 106);
                    }
                    applyFrameFlags(4);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private boolean applyFlagThree(int id, int distanceSq, int param) {
        // handleAction runs first. When it reports the event handled, only the id 0 tile and
        // contact logic below still runs.
        boolean handled = handleAction(id, param, rangeTable, speedTable, 1280);
        boolean result;
        switch (id) {
            case 0:
                {
                    int tile = currentCellType();
                    if (isSelectable() && tile > 0) {
                        // A positive tile type applies frame flags tile-1 and chooses the
                        // alternate sprite set by parity. For example, tile 3 gives flags 2 and
                        // altIndex 1.
                        applyFrameFlags(tile - 1);
                        if (tile % 2 == 1) {
                            sprite.altIndex = 1;
                        } else {
                            sprite.altIndex = 0;
                        }
                    } else {
                        sprite.altIndex = 0;
                    }
                    applyGravity(true);
                    // Touching the player while selectable deals contact damage, except during
                    // action 112.
                    if (isSelectable() && action != 112 && intersects(bounds, player.bounds)) {
                        player.runCommand(1003, 160, 0, 0, this);
                    }
                }
            // Case 0 has no break, so after its tile and contact logic it continues into this
            // default handling.
            default:
                if (handled) {
                    result = true;
                } else {
                    handling: {
                        switch (id) {
                            case -1:
                                {
                                    resetState();
                                    setAction(1);
                                    addFlag(32768);
                                    setAction(7);
                                    setSpeed(6000);
                                    break handling;
                                }
                            case 0:
                                break;
                            case 2:
                                switch (action) {
                                    case 114:
                                        {
                                            spawn(13, true);
                                            resetAnimation();
                                            break;
                                        }
                                    default:
                                        break;
                                }
                                break;
                            case 1002:
                            case 1005:
                            case 1027:
                                addCounter(-targetCount);
                                applyFrameFlags(8);
                                if (getHp() <= 0) {
                                    setAction(114);
                                }
                                // Damage events skip clearPendingCommand below. Ids 0 and 2 reach
                                // it, while -1 and unknown ids skip it.
                                break handling;
                            default:
                                break handling;
                        }
                        clearPendingCommand();
                    }
                    result = true;
                }
                break;
            case 7:
                result = false;
                break;
            case 8:
                // 35344 is 188 squared and 100 is 10 squared, so with a squared distance this is
                // true from 10 to 188 away, outside action 6.
                result = action != 6 && distanceSq <= 35344 && distanceSq >= 100;
                break;
        }
        return result;
    }

    // Damage to the player is scaled by the difficulty tables and ignored near low health while protected.
    private void addCounter(int amount) {
        int slot = statSlot(kind, 9) + 0;
        if (this == player) {
            if (amount < 0) {
                // Protection compares the raw amount, before scaling. For example, with protection
                // and 90 health, a hit of -20 is ignored because 70 is below 80.
                if ((hasFlag(2048) || Game.invincible) && stats[slot] + amount < 80) {
                    return;
                }
                stats[38] = Game.currentTime;
                // With a scale of 300 and an offset of 0, a hit of -100 gives -30000 >> 8 = -118,
                // since the arithmetic shift rounds toward negative infinity.
                int scaled = (damageScale[difficulty] * amount >> 8) + damageOffset[difficulty];
                // A hit smaller than 640 that scaling pushes to 640 or more becomes 560 instead.
                // For example, with a scale of 512, -400 scales to -800, so -560 is applied.
                if (scaled <= -640 && amount > -640) {
                    amount = -Math.max(-amount, 560);
                } else {
                    amount = scaled;
                }
            }
            stats[slot] += amount;
        } else {
            // Other actors take the amount unscaled and unprotected, and positive amounts are
            // never scaled.
            stats[slot] += amount;
        }
    }
}
