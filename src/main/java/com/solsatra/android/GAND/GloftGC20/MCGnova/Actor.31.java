/*
 * Event handlers and static helpers for game actors. Each handler takes an integer event code and
 * switches on it: codes -2 and -1 set the actor up, 0 runs its per-update logic keyed on action
 * and stateTimer, 2 reacts to the action it is currently in, and 1002 and related codes apply the
 * shared static damage value. The handlers drive each other and the static player through
 * setAction, changeAction, spawn and runCommand, reading template values from stats2 and working
 * values from stats. addRegion is separate: it groups rectangles into region nodes kept in the
 * static nodes array and widens the global extents, which must already be allocated. Shared
 * scratch such as boundsBuffer and the Game.intersectX/Y results is overwritten by every call that
 * fills it.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

// Members of this class used below and declared in its other parts:
//   Actor()
//   spawn(int, boolean), setFacing(int, int), changeAction(int, int), setPlayerRect(int, int),
//   setAnim(int), setAction(int), addCounter(int), hasFlag2(int), setSpeed(int),
//   applyFrameFlags(int), setTimer(int), addFlag(int), addFlags(int), setAnchorX(int),
//   setAnchorY(int), setBounceTime(int), getHp(), isAlive(), clearPendingCommand(), halt(),
//   resetAnimation(), isBusy2(), isFacingRight(), getCenterX(), getCenterY(),
//   getRandomDelta(int, int), getColumnOffset(int, int), applyGravity(boolean),
//   setPosition2(int, int), computeBounds(), setTarget(int, int), intersects(int[], int[]),
//   isInsideScreen(int[]), hitTest(int, int), runCommand(int, int, int, int, Actor),
//   getLeftNeighbor(), computeDistance(int, int, int, int), clamp(int, int, int),
//   computeDirection(int, int), handleCollision(int, int, int, int, int),
//   createActor(int, int, int, int, int, Level), createFromTemplate(int, int[], Level),
//   getFrameSet(), getModuleRect(int[], int), stopMoving()
final class Actor implements LayoutConstants, Updatable {

    private static int level;
    static Actor player;
    /**
     * Four global bounds: minimum left, minimum top, maximum right and maximum bottom over every
     * rectangle passed to addRegion. An entry still holding -86065491 is replaced unconditionally.
     */
    private static int[] extents;
    /**
     * Shared hit amount that the 1002-style events subtract from the receiving actor's counter.
     * handleTick ignores it when it is below 8000.
     */
    private static int damage;
    private static int tick = 7;
    private static int animPhase = 0;
    /**
     * Scratch rectangle filled by getModuleRect in getHotspotX. Each call overwrites it, so read
     * it straight after the fill.
     */
    private static int[] boundsBuffer = new int[4];
    private static int unsetMarker = -86065491;
    /**
     * Written by handleGuard from stats2[7] when a guard with flag2 bit 4 is reached.
     */
    private static int pendingDelay = 0;
    private static int angleLimit = 768;
    private static int rangeLimit = 2048;
    /**
     * Path Item found when handlePath's lift reaches its end point with the player on it.
     */
    private static Item activePath;
    /**
     * Region nodes built by addRegion. There are 64 slots, of which the first nodeCount are in
     * use.
     */
    private static Actor[] nodes;
    private static int nodeCount;
    private int posX;
    private int posY;
    SoundEngine sprite;
    public int timer;
    /**
     * General per-actor working array whose layout depends on the handler. For region nodes:
     * stats[0] is the id, stats[1] the rectangle count, slots 2 to 33 hold up to eight x,y,w,h
     * rectangles, and slots 35 to 38 hold their union.
     */
    int[] stats;
    int[] bounds;
    int flags;
    int flags2;
    int action;
    public int stateTimer;
    int frameIndex;
    int posX2;
    int posY2;
    int nextState;
    int velY;
    int velX;
    int velY2;
    int kind;
    /**
     * Template values read by the handlers. stats2[3] is the first of three consecutive animation
     * sequences in handleMenu, and stats2[6] to [8] set the start state and position in
     * handleStep.
     */
    int[] stats2 = null;
    Actor[] children = null;

    /**
     * Turret-like behaviour. Setup chooses nextState from the current sequence. In action 0 it
     * fires a timed volley aimed at the player, and only while player.flags2 is exactly 851968.
     * Damage of 8000 or more is needed to hurt it, and at zero hp it enters action 114, which
     * sprays debris every few ticks.
     */
    private boolean handleTick(int event) {
        switch (event) {
            case -2:
            case -1:
                this.setSpeed(40000);
                if (this.sprite.sequenceId >= 11 && this.sprite.sequenceId <= 12) {
                    this.nextState = 19;
                }

                if (this.sprite.sequenceId == 3 || this.sprite.sequenceId == 4) {
                    this.nextState = 21;
                    // Addition binds tighter than the shift, so 1 << 12 + 3 is 1 << 15 (32768).
                    // The same applies everywhere this expression appears.
                    this.addFlag(1 << 12 + 3);
                }

                if (this.sprite.sequenceId == 18 || this.sprite.sequenceId == 19) {
                    this.nextState = 21;
                }

                if (this.sprite.sequenceId == 14) {
                    this.nextState = 202;
                }
                break;
            case 0:
                // Any other player flags2 value skips the whole update, including the volley and
                // the debris timer, but still reports true.
                if (player.flags2 != 851968) {
                    return true;
                }

                this.setFacing(0, 1);
                switch (this.action) {
                    case 0:
                        // 5 + 10 means the volley logic runs only from stateTimer 15 on.
                        if (this.stateTimer >= 5 + 10 && this.isAlive()) {
                            int centerX = this.getCenterX();
                            int top = this.bounds[1];
                            // The result is treated as an angle measured from the actor's top
                            // centre to the player's posX2/posY2. It is wrapped by at most two
                            // subtractions of Game.rangeSpan.
                            int angle = computeDistance(centerX, top, player.posX2, player.posY2);
                            int panelX = Game.panelX;
                            if (angle > Game.rangeSpan) {
                                angle -= Game.rangeSpan;
                            }

                            // Values within 42 of rangeSpan are moved below zero, so the signed
                            // rounding below treats them as a small negative angle rather than one
                            // near the top of the range.
                            if (angle > Game.rangeSpan - 42) {
                                angle -= Game.rangeSpan;
                            }

                            // Round the aim angle to one of the 42-unit shot frames
                            int frame = clamp(((angle > 0 ? 21 : -21) + angle) / 42 + 11, 24, 36);
                            panelX = Game.panelX;
                            // baseAngle is the rounded angle rebuilt from the frame. For example,
                            // an angle of 756 gives (21 + 756) / 42 = 18, so frame 29 and
                            // baseAngle (29 - 11) * 42 = 756. An angle of -100 gives (-21 - 100) /
                            // 42 = -2 with truncation, so frame 9 before clamping.
                            int baseAngle = (frame - 11) * 42;
                            int[] direction = computeDirection(1024, baseAngle);
                            // The first shot of the cycle goes straight along baseAngle at exactly
                            // stateTimer 26.
                            if (this.stateTimer == 13 * 2) {
                                Actor shot = createActor(-2, centerX, top, frame, 0, Game.sprites[3 * 18]);
                                shot.stats[4] = 8 + 4;
                                shot.stats[5] = 86 - 6;
                                shot.stats[0] = -(28 / 2) - 3;
                                shot.stats[1] = -(28 / 2) - 3;
                                shot.stats[2] = 14 + 3;
                                shot.stats[3] = 14 + 3;
                                shot.computeBounds();
                                shot.setPosition2(direction[0], direction[1]);
                                // 100 << 1 is 200. Every shot here gets the same nextState and
                                // flags.
                                shot.nextState = 100 << 1;
                                shot.addFlags(8192);
                                shot.addFlag(256);
                            }

                            // The offsets visited are -2 and 1 only (step 3), one shot on each
                            // side of the centre line.
                            for (int offset = -2; offset <= 1; offset += 3) {
                                // Offset -2 fires only when stateTimer is exactly 52. Offset 1
                                // fires once stateTimer reaches 78 and then zeroes stateTimer. The
                                // result is a 26/52/78 cycle that restarts while the actor stays
                                // in action 0.
                                if (this.stateTimer != 13 + 13 * 3 || offset != -2) {
                                    if (this.stateTimer < 78 || offset != 1) {
                                        continue;
                                    }

                                    this.stateTimer = 0;
                                }

                                int shotFrame = frame + offset;
                                panelX = Game.panelX;
                                // The side shot's frame is the centre frame moved by the offset
                                // and kept within 24 and 36, the same limits as the centre frame.
                                int clampedFrame = clamp(shotFrame, 7 * 3 + 3, 35 + 1);
                                panelX = Game.panelX;
                                panelX = Game.panelX;
                                // The side angle moves by 42 per offset step and is limited by 512
                                // and 1021. With baseAngle 756 this gives 672 for offset -2 and
                                // 798 for offset 1.
                                int[] shotDirection = computeDirection(1 << 10, clamp(offset * 42 + baseAngle, 2 << 8, -3 + 1024));
                                Actor shot = createActor(-2, centerX, top, clampedFrame, 0, Game.sprites[3 * 18]);
                                shot.stats[4] = 6 + 6;
                                shot.stats[5] = 86 - 6;
                                // The side shots get a 17-unit box on each side. computeBounds
                                // runs only after stats 0 to 3 are filled.
                                shot.stats[0] = -17;
                                shot.stats[1] = -17;
                                shot.stats[2] = 17;
                                shot.stats[3] = 17;
                                shot.computeBounds();
                                shot.setPosition2(shotDirection[0], shotDirection[1]);
                                shot.nextState = 100 << 1;
                                shot.addFlags(8192);
                                shot.addFlag(256);
                            }
                        }
                        break;
                    case 114:
                        if (this.stateTimer >= 8 - 1) {
                            // In the debris state, three kind-13 actors are spawned every 7 ticks.
                            // Random offsets of -10..10 and -12..0 are scaled by 256 through the
                            // shift.
                            for (int i = 0; i < 3; i++) {
                                this.spawn(4 + 9, false).setPosition2(Game.randomRange(-10, 10) << 8, Game.randomRange(-12, 0) << 8);
                            }

                            this.stateTimer = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (this.action) {
                    case 114:
                        // Entering action 114 spawns one kind-13 actor and switches the animation
                        // to sequence 8.
                        this.spawn(4 + 9, true);
                        this.setAnim(12 - 4);
                        break;
                    default:
                        break;
                }
                break;
            case 327 + 675:
                // Hits below 8000 return false and leave hp and flags untouched.
                if (damage < 8000) {
                    return false;
                }

                this.addCounter(-damage);
                // A hit of 8000 or more lowers the counter and applies frame flag 8. When getHp
                // drops to 0 or below, the actor moves to the debris action.
                this.applyFrameFlags(8);
                if (this.getHp() <= 0) {
                    this.setAction(114);
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Places a template-driven actor. On setup it takes nextState from stats2[6] and its position
     * from stats2[7] and [8]. Those are shifted left by 8, because 7 + 1 is evaluated before the
     * shift. When the current level's entry in Game.levelFlags equals 2 it also sets bit 1 << 15.
     */
    private boolean handleStep(int event) {
        if (event == -1) {
            if (Game.levelFlags[Game.currentLevel2] == 1 + 1) {
                this.addFlag(1 << 12 + 3);
            }

            this.nextState = this.stats2[6];
            this.setPosition2(this.stats2[7] << 7 + 1, this.stats2[8] << 7 + 1);
        }

        // On each update, only while alive and only when the level flag equals 2, flag 2 << 6 + 1
        // is added. That is 2 << 7, or 256.
        if (event == 0 && this.isAlive() && Game.levelFlags[Game.currentLevel2] == 1 + 1) {
            if (!this.isAlive()) {
                this.addFlag(1 << 12 + 3);
            } else {
                this.addFlag(2 << 6 + 1);
            }
        }

        return true;
    }

    /**
     * Rotating sweeper. In action 0 it turns its angle stats[1] over time. In action 1 it tests a
     * segment of half-length stats[0] through its position along that angle, until the timer
     * passes 5000 or the closing sequence 38 finishes. Hits on event 1002 switch between the two
     * actions.
     */
    private boolean handleTouch(int event) {
        switch (event) {
            case -2:
            case -1: {
                int frame = this.getFrameSet().findFrameIndex(this.sprite.sequenceId, this.sprite.frameIndex);
                // stats[0] becomes half the width of the current frame, so the sweep segment spans
                // the frame's width centred on posX2/posY2.
                this.stats[0] = this.getFrameSet().frameWidth(frame) >> 1;
                this.setAction(0);
                break;
            }
            case 0:
                switch (this.action) {
                    case 0:
                        // The angle advances by the fixed-point product of 6 and Game.moveTime and
                        // is kept below Game.rangeSpan by the modulo.
                        this.stats[1] += Game.mulFixed(6, Game.moveTime);
                        this.stats[1] = this.stats[1] % Game.rangeSpan;
                        break;
                    case 1: {
                        if (this.sprite.sequenceId == 37 && this.sprite.isFinished()) {
                            this.setAnim(39);
                        }

                        // The segment runs from the point computeDirection gives for -stats[0] at
                        // angle stats[1] to the one for +stats[0], both offset from posX2/posY2.
                        int[] back = computeDirection(-this.stats[0], this.stats[1]);
                        int startX = this.posX2 + back[0];
                        int startY = this.posY2 + back[1];
                        int[] front = computeDirection(this.stats[0], this.stats[1]);
                        this.handleCollision(startX, startY, this.posX2 + front[0], this.posY2 + front[1], this.stats[1]);
                        // Once timer reaches 5000 the closing sequence 38 starts. The sequenceId
                        // check keeps it from being restarted on every later update.
                        if (this.timer >= 5000 && this.sprite.sequenceId != 33 + 5) {
                            this.changeAction(38, 0);
                        }

                        if (this.sprite.sequenceId == 38 && this.sprite.isFinished()) {
                            this.setAction(0);
                            int panelX = Game.panelX;
                            // When sequence 38 ends, the actor returns to action 0 and
                            // handleCollision is called with -1 coordinates and angle 682.
                            this.handleCollision(-1, -1, -1, -1, 682);
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 2:
                switch (this.action) {
                    case 0:
                        this.setTimer(36);
                        break;
                    case 1: {
                        // Entering action 1 plays sequence 37 (which the update swaps for 39 when
                        // it ends) and then snaps the angle. The tests run in order and the first
                        // match breaks. For example, 60 falls in 56..85 and becomes 56, and 100
                        // skips the first four ranges and becomes 170 through the 57..170 rule.
                        this.changeAction(37, 1);
                        // Snap the angle out of the ranges close to the axes
                        int angle = this.stats[1];
                        int panelX = Game.panelX;
                        if (angle >= 56) {
                            panelX = Game.panelX;
                            if (angle <= 85) {
                                panelX = Game.panelX;
                                this.stats[1] = 56;
                                break;
                            }
                        }

                        panelX = Game.panelX;
                        if (angle >= 938) {
                            panelX = Game.panelX;
                            if (angle <= 967) {
                                panelX = Game.panelX;
                                this.stats[1] = 967;
                                break;
                            }
                        }

                        panelX = Game.panelX;
                        if (angle >= 426) {
                            panelX = Game.panelX;
                            if (angle <= 455) {
                                panelX = Game.panelX;
                                this.stats[1] = 455;
                                break;
                            }
                        }

                        panelX = Game.panelX;
                        if (angle >= 568) {
                            panelX = Game.panelX;
                            if (angle <= 597) {
                                panelX = Game.panelX;
                                this.stats[1] = 568;
                                break;
                            }
                        }

                        // These wider ranges are reached only when none of the four narrow ranges
                        // above matched. Each one pushes the angle out to the far end of its
                        // range: 170, 853, 341 or 682.
                        panelX = Game.panelX;
                        if (angle > 56) {
                            panelX = Game.panelX;
                            if (angle <= 170) {
                                panelX = Game.panelX;
                                this.stats[1] = 170;
                                break;
                            }
                        }

                        panelX = Game.panelX;
                        if (angle > 853) {
                            panelX = Game.panelX;
                            if (angle < 967) {
                                panelX = Game.panelX;
                                this.stats[1] = 853;
                                break;
                            }
                        }

                        panelX = Game.panelX;
                        if (angle > 341) {
                            panelX = Game.panelX;
                            if (angle < 455) {
                                panelX = Game.panelX;
                                this.stats[1] = 341;
                                break;
                            }
                        }

                        panelX = Game.panelX;
                        if (angle > 568) {
                            panelX = Game.panelX;
                            if (angle < 682) {
                                panelX = Game.panelX;
                                this.stats[1] = 682;
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 7:
                return false;
            case 8:
                // Event 8 reports true only when this actor is on screen and is not the one
                // player.getLeftNeighbor returns.
                return this != player.getLeftNeighbor() && isInsideScreen(this.bounds);
            // The hit response depends on the angle. Within 56 of 512, of 0 or of 1024 the limit
            // is 800, otherwise 200. For example, 490 is 22 from 512 and gets 800, while 300 is at
            // least 212 from all three and gets 200.
            case 327 + 675: {
                int angle = this.stats[1];
                int panelX = Game.panelX;
                int distance = Math.abs(angle - 512);
                panelX = Game.panelX;
                int limit;
                if (distance > 56) {
                    int distanceToZero = Math.abs(this.stats[1]);
                    panelX = Game.panelX;
                    if (distanceToZero > 56) {
                        int fullAngle = this.stats[1];
                        panelX = Game.panelX;
                        int distanceToFull = Math.abs(fullAngle - 1024);
                        panelX = Game.panelX;
                        if (distanceToFull > 56) {
                            limit = 200;
                        } else {
                            limit = 800;
                        }
                    } else {
                        limit = 800;
                    }
                } else {
                    limit = 800;
                }

                // A hit in action 1 before timer reaches the limit changes nothing but the timers.
                // Otherwise action 0 moves to 1, and action 1 starts closing sequence 38 unless it
                // is already playing.
                if (this.action != 1 || this.timer >= limit) {
                    if (this.action == 0) {
                        this.setAction(1);
                    } else if (this.sprite.sequenceId != 38) {
                        this.changeAction(38, 0);
                    }
                }

                // Both timers are zeroed on every hit, including ignored ones. This resets the
                // count that the 5000 and limit checks compare against.
                this.stateTimer = 0;
                this.timer = 0;
                break;
            }
            default:
                break;
        }

        return true;
    }

    /**
     * Proximity trigger. Setup picks altIndex from flag2 (bit 2 gives 0, else bit 4 gives 2, else
     * 1). Each update measures the offset from this actor to a point one player-box height above
     * player.posY, and triggers once that measure is at most 25600, which is 100 << 8.
     */
    private boolean handleGuard(int event) {
        switch (event) {
            case -2:
            case -1:
                if (this.hasFlag2(2)) {
                    this.sprite.altIndex = 0;
                    break;
                }

                if (this.hasFlag2(4)) {
                    this.sprite.altIndex = 2;
                    break;
                }

                this.sprite.altIndex = 1;
                break;
            case 0: {
                // The player's box height is shifted by 8 to match the scale of posX/posY before
                // being subtracted.
                int height = player.bounds[3] - player.bounds[1] << 8;
                int distance = getRandomDelta(player.posX - this.posX, player.posY - this.posY - height);
                if (player != null && distance <= 25600) {
                    if (this.hasFlag2(4)) {
                        // Only actors with flag2 bit 4 publish their stats2[7] into the shared
                        // pendingDelay when triggered.
                        pendingDelay = this.stats2[7];
                    }

                    this.setBounceTime(1);
                    this.resetAnimation();
                }
                break;
            }
            default:
                break;
        }

        return true;
    }

    private void resetCounters() {
        this.velY = 0;
        this.velY2 = 0;
    }

    /**
     * Exactly at stateTimer 5 (11 >> 1) it switches to action 106 and halts. Gravity is applied on
     * every call regardless.
     */
    private boolean finishFrame() {
        if (this.stateTimer == (11 >> 1)) {
            this.setAction(106);
            this.halt();
        }

        this.applyGravity(true);
        return true;
    }

    /**
     * Scrolling hazard driven through actions 0, 1 and 2, with the three consecutive sequences
     * starting at stats2[3]. Flag2 selects its behaviour: bit 2 moves it horizontally, bit 4
     * vertically, bit 8 disables anchoring and status-flag updates, and bit 1 makes contact call
     * hitTest on the player instead of runCommand.
     */
    private boolean handleMenu(int event) {
        switch (event) {
            case -2:
            case -1:
                this.addFlag(1 << 12 + 3);
                this.setAction(0);
                this.halt();
                // Setup pushes status flags 2 and 4 into Game.currentScreen2 after hiding the
                // actor with bit 1 << 15 and resetting it to action 0.
                Game.currentScreen2.applyStatusFlag(2);
                Game.currentScreen2.applyStatusFlag(4);
                break;
            case 0:
                switch (this.action) {
                    case 1:
                        this.clearPendingCommand();
                        break;
                    case 2:
                        if (!this.hasFlag2(8)) {
                            if (this.hasFlag2(4)) {
                                // A vertical mover is held at the screen bottom plus the current
                                // layer offset while it is active.
                                this.setAnchorY(LayoutConstants.screenBottom + SoundEngine.getLayerOffset());
                            } else if (this.hasFlag2(2)) {
                                // A horizontal mover moving in the positive direction (stats[0] >
                                // 0) is stopped from drifting within 20 of the left screen edge,
                                // and one moving negatively within 20 of the right edge. Both
                                // positions are corrected by layerInfo[0][13].
                                if (this.stats[0] > 0 && this.sprite.offsetX < 20) {
                                    this.setAnchorX(SoundEngine.layerInfo[0][13] + 20);
                                } else if (this.stats[0] < 0 && this.sprite.offsetX > LayoutConstants.screenWidth - 20) {
                                    this.setAnchorX(LayoutConstants.screenWidth - 20 + SoundEngine.layerInfo[0][13]);
                                }
                            }
                        }

                        // Touching the player causes damage every update while the boxes overlap:
                        // through hitTest for flag2 bit 1, otherwise through runCommand 1021 with
                        // this actor as the source.
                        if (intersects(this.bounds, player.bounds)) {
                            if (this.hasFlag2(1)) {
                                player.hitTest(458752, 703);
                            } else {
                                player.runCommand(1021, 375, 0, 0, this);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (this.action) {
                    case 0:
                        // Entering action 0 shows the base sequence, applies this actor's flags as
                        // status flags, and zeroes Game.dragStep and stats[0], so it starts
                        // motionless.
                        this.setAnim(this.stats2[3]);
                        Game.currentScreen2.applyStatusFlag(this.flags);
                        Game.dragStep = 0;
                        this.stats[0] = 0;
                        this.halt();
                        break;
                    case 1:
                        // Action 1 plays the second sequence and is followed by action 2.
                        this.changeAction(this.stats2[3] + 1, 2);
                        break;
                    case 2:
                        if (!this.hasFlag2(8)) {
                            Game.currentScreen2.addFlags2(this.flags);
                        }

                        this.setAnim(this.stats2[3] + 2);
                        this.halt();
                        if (this.hasFlag2(2)) {
                            // Speed comes from stats[0] shifted by 8. The start anchor is the edge
                            // it moves away from: 20 inside the left edge for positive speed, 20
                            // inside the right edge otherwise.
                            this.velX = this.stats[0] << 8;
                            if (!this.hasFlag2(8)) {
                                if (this.stats[0] > 0) {
                                    this.setAnchorX(SoundEngine.layerInfo[0][13] + 20);
                                } else {
                                    this.setAnchorX(LayoutConstants.screenWidth - 20 + SoundEngine.layerInfo[0][13]);
                                }
                            }
                            break;
                        }

                        if (this.hasFlag2(4)) {
                            // A vertical mover already at or below screenBottom is pulled back to
                            // the bottom anchor before its vertical velocity is set from stats[0].
                            if (this.sprite.offsetY >= LayoutConstants.screenBottom && !this.hasFlag2(8)) {
                                this.setAnchorY(LayoutConstants.screenBottom + SoundEngine.getLayerOffset());
                            }

                            this.velY2 = this.stats[0] << 8;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Maps a screen coordinate relative to the layer origin by 256/240 and then by percent/100.
     * Shifts bind looser than subtraction, so the whole difference is shifted by 16. For example,
     * percent 50 gives step 200, and a value 240 past the origin becomes 256 * 100 / 200 = 128
     * past it. A percent of 0, or one above 10000, makes a divisor zero and throws
     * ArithmeticException. Differences beyond 32767 overflow in the shift.
     */
    private static int scalePosition(int value, int percent) {
        int step = 10000 / percent;
        int origin = SoundEngine.getLayerOffset() + LayoutConstants.screenMargin;
        return ((value - SoundEngine.getLayerOffset() - LayoutConstants.screenMargin << 8 << 8) / 240 >> 8) * 100 / step + origin;
    }

    /**
     * Picks a reference x coordinate per actor kind, falling back to the centre x for kinds not
     * listed.
     */
    private static int getHotspotX(Actor actor) {
        int x;
        switch (actor.kind) {
            case 1:
                // Kind 1 uses an edge of its box, right when isBusy2 and left otherwise. For
                // sequences 12 and up the point moves 10 units inward.
                x = actor.sprite.sequenceId < 12 ? actor.isBusy2() ? actor.bounds[2] : actor.bounds[0] : actor.isBusy2() ? actor.bounds[2] - 10 : actor.bounds[0] + 10;
                break;
            case 26:
                // Kind 26 takes a point 20 units behind its centre relative to facing. Kind 81
                // takes one 10 units inside its rear edge.
                x = actor.isFacingRight() ? actor.getCenterX() - 20 : actor.getCenterX() + 20;
                break;
            case 81:
                x = actor.isFacingRight() ? actor.bounds[0] + 10 : actor.bounds[2] - 10;
                break;
            case 83: {
                // Kind 83 uses the last module of its current frame, averaging entries 0 and 2 of
                // the rectangle getModuleRect writes into the shared boundsBuffer.
                int frame = actor.getFrameSet().findFrameIndex(actor.sprite.sequenceId, actor.sprite.frameIndex);
                int moduleCount = actor.getFrameSet().frameModuleCount(frame);
                actor.getModuleRect(boundsBuffer, moduleCount - 1);
                x = boundsBuffer[0] + boundsBuffer[2] >> 1;
                break;
            }
            default:
                x = actor.getCenterX();
                break;
        }
        return x;
    }

    public static Actor spawnFromTemplate(int type, int[] template) {
        // Passes a null Level to createFromTemplate.
        return createFromTemplate(type, template, null);
    }

    // Adds a rectangle to the region node with the same id, snapping its edges to the node's
    // existing rectangles when they lie within 10 units, and grows the node and global extents.
    static void addRegion(int[] data) {
        // The array is allocated lazily on the first call. There is no growth past 64 nodes.
        if (nodes == null) {
            nodes = new Actor[64];
        }

        int index = 0;
        Actor node;
        while (true) {
            if (index >= nodeCount) {
                node = null;
                break;
            }

            // Nodes are matched by id (data[3] against stats[0]). A new id creates a node that
            // keeps data[8], data[3] and data[0] from its first rectangle only.
            if (nodes[index].stats[0] == data[3]) {
                node = nodes[index];
                break;
            }

            index++;
        }

        if (node == null) {
            node = new Actor();
            node.stats = new int[39];
            node.children = new Actor[1];
            nodes[nodeCount++] = node;
            node.stats[34] = data[8];
            node.stats[0] = data[3];
            node.frameIndex = data[0];
        }

        node.kind = 201;
        // The first rectangle of a node also seeds the union box in slots 35 to 38 and needs no
        // snapping.
        if (node.stats[1] == 0) {
            node.stats[35] = node.stats[2] = data[1];
            node.stats[36] = node.stats[3] = data[2];
            node.stats[37] = node.stats[4] = data[6];
            node.stats[38] = node.stats[5] = data[7];
            node.stats[1]++;
        } else {
            for (int i = 0; i < node.stats[1]; i++) {
                int base = (i << 2) + 1;
                // Snapping rule for x: an edge of the new rectangle within 10 units of a stored
                // edge is moved onto it. When the left edge moves, the width is adjusted so the
                // right edge stays put. For example, stored x 100 with width 50 and new x 155 with
                // width 40 gives x 150 and width 45, so the right edge stays at 195. The caller's
                // data array is changed in place.
                if (Math.abs(node.stats[base + 1] - data[1]) <= 10) {
                    int oldX = data[1];
                    data[1] = node.stats[base + 1];
                    int oldWidth = data[6];
                    data[6] = oldX - data[1] + oldWidth;
                } else if (Math.abs(node.stats[base + 1] + node.stats[base + 3] - data[1]) <= 10) {
                    int oldX = data[1];
                    data[1] = node.stats[base + 1] + node.stats[base + 3];
                    int oldWidth = data[6];
                    data[6] = oldX - data[1] + oldWidth;
                } else if (Math.abs(node.stats[base + 1] - data[1] - data[6]) <= 10) {
                    data[6] = node.stats[base + 1] - data[1];
                } else if (Math.abs(node.stats[base + 1] + node.stats[base + 3] - data[1] - data[6]) <= 10) {
                    data[6] = node.stats[base + 1] + node.stats[base + 3] - data[1];
                }

                // The y edges are snapped the same way using the stored y and height. Every stored
                // rectangle is tried in turn, so a later one can move an edge that an earlier one
                // already snapped.
                if (Math.abs(node.stats[base + 2] - data[2]) <= 10) {
                    data[2] = node.stats[base + 2];
                } else if (Math.abs(node.stats[base + 2] + node.stats[base + 4] - data[2]) <= 10) {
                    data[2] = node.stats[base + 4] + node.stats[base + 2];
                } else if (Math.abs(node.stats[base + 2] - data[2] - data[7]) <= 10) {
                    data[7] = node.stats[base + 2] - data[2];
                } else if (Math.abs(node.stats[base + 2] + node.stats[base + 4] - data[2] - data[7]) <= 10) {
                    data[7] = node.stats[base + 4] + node.stats[base + 2] - data[2];
                }
            }

            // The snapped rectangle goes into the next four-slot group after the stored ones:
            // slots 2 to 5 for the first, 6 to 9 for the second, and so on.
            int next = (node.stats[1] << 2) + 1;
            node.stats[next + 1] = data[1];
            node.stats[next + 2] = data[2];
            node.stats[next + 3] = data[6];
            node.stats[next + 4] = data[7];
            node.stats[1]++;
            int oldLeft = node.stats[35];
            int oldTop = node.stats[36];
            node.stats[35] = Math.min(node.stats[35], data[1]);
            node.stats[36] = Math.min(node.stats[36], data[2]);
            // The union width and height come from the larger of the old right/bottom edge and the
            // new one, measured from the possibly lowered left/top.
            node.stats[37] = Math.max(oldLeft + node.stats[37], data[6] + data[1]) - node.stats[35];
            node.stats[38] = Math.max(oldTop + node.stats[38], data[7] + data[2]) - node.stats[36];
        }

        // The global extents use the snapped values and are updated for every rectangle, whether
        // or not its node is new.
        if (extents[0] == -86065491 || data[1] < extents[0]) {
            extents[0] = data[1];
        }

        if (extents[1] == -86065491 || data[2] < extents[1]) {
            extents[1] = data[2];
        }

        if (extents[2] == -86065491 || data[1] + data[6] > extents[2]) {
            extents[2] = data[1] + data[6];
        }

        if (extents[3] == -86065491 || data[2] + data[7] > extents[3]) {
            extents[3] = data[2] + data[7];
        }
    }

    /**
     * Projectile behaviour. It is removed with spawn(13) on touching the player (after runCommand
     * 1003 on the player), on reaching a getColumnOffset of 20 or more, or when hits on events
     * 1002, 1005 or 1027 bring hp to zero. Unlike handleTick, any damage amount counts.
     */
    private boolean handleShot(int event) {
        switch (event) {
            case 0:
                if (intersects(this.bounds, player.bounds)) {
                    player.runCommand(1003, 160, 0, 0, this);
                    this.addFlag(8192);
                    this.resetAnimation();
                    this.spawn(13, true);
                    break;
                }

                if (getColumnOffset(this.getCenterX(), this.getCenterY()) >= 20) {
                    this.addFlag(8192);
                    this.addFlags(2097152);
                    this.resetAnimation();
                    this.spawn(13, true);
                }
                break;
            case 1002:
            case 1005:
            case 1027:
                this.addCounter(-damage);
                if (this.getHp() <= 0) {
                    this.addFlag(8192);
                    this.addFlags(2097152);
                    this.resetAnimation();
                    this.spawn(13, true);
                    break;
                }

                // A non-lethal hit only applies frame flag 4.
                this.applyFrameFlags(4);
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Lift that carries the player between two points found by Item.findIntersection along a
     * vertical line stats2[6] long. Action 0 waits for the player to step on, action 1 pauses 10
     * ticks, action 2 moves, and action 4 holds once the player has been passed to the path at the
     * far end.
     */
    private boolean handlePath(int event) {
        switch (event) {
            case -2:
            case -1: {
                // Each findIntersection call leaves its result in Game.intersectX/Y, so the values
                // must be copied straight after each call. The call with true fills the start
                // point in stats 0 and 1, and the one with false the end point in stats 2 and 3.
                Item.findIntersection(this.posX2, this.posY2, this.posX2, this.posY2 + this.stats2[6], true);
                this.stats[0] = Game.intersectX;
                this.stats[1] = Game.intersectY;
                Item.findIntersection(this.posX2, this.posY2, this.posX2, this.posY2 + this.stats2[6], false);
                this.stats[2] = Game.intersectX;
                this.stats[3] = Game.intersectY;
                this.setTarget(this.stats[0], this.stats[1]);
                break;
            }
            case 0:
                switch (this.action) {
                    case 0:
                        if (intersects(this.bounds, player.bounds)) {
                            boolean reached = false;
                            // The player counts as boarded only after reaching the lift's x in the
                            // direction it faces. Overlapping from the far side is not enough.
                            if (player.isFacingRight()) {
                                if (this.posX2 >= player.posX2) {
                                    reached = true;
                                }
                            } else if (this.posX2 <= player.posX2) {
                                reached = true;
                            }

                            if (reached) {
                                player.setAnchorX(this.posX2);
                                if (player.action == 507) {
                                    // A player in action 507 is lifted 7 units before being halted
                                    // and switched to action 508.
                                    player.setAnchorY(player.posY2 - 7);
                                }

                                player.halt();
                                player.setAction(508);
                                this.setAction(1);
                            }
                        }
                        break;
                    case 1:
                        if (this.stateTimer >= 10) {
                            this.setAction(2);
                        }
                        break;
                    case 2: {
                        // Y grows downward here, so a start below the end (stats[1] > stats[3])
                        // means moving up. Arrival is detected by passing stats[3] in the travel
                        // direction.
                        boolean movingUp = this.stats[1] > this.stats[3];
                        if (movingUp && this.posY2 <= this.stats[3] || !movingUp && this.posY2 >= this.stats[3]) {
                            int endY = this.stats[3] - 1;
                            this.setAnchorY(endY);
                            player.setAnchorY(endY);
                            Item path = Item.findAt(player);
                            // If no Item is found at the player, the lift stays in action 2 at the
                            // end point and repeats the lookup on the next update.
                            if (path != null) {
                                activePath = path;
                                player.setTarget(Game.intersectX, Game.intersectY);
                                setPlayerRect(this.posX, this.posY);
                                player.stopMoving();
                                player.changeAction(213, 509);
                                this.setAction(4);
                            }
                            break;
                        }

                        // While moving, the player's y is pinned to the lift's y each update.
                        player.setAnchorY(this.posY2);
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 2:
                switch (this.action) {
                    case 2:
                        if (this.stats[1] > this.stats[3]) {
                            // Travel speed is a fixed 2048 per tick in the direction of the end
                            // point.
                            this.velY2 = -2048;
                            break;
                        }

                        this.velY2 = 2048;
                        break;
                    case 4:
                        this.halt();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        return true;
    }
}
