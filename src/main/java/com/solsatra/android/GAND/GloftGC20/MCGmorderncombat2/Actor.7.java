package com.solsatra.android.GAND.GloftGC20.MCGmorderncombat2;

class Actor {
    public static int elapsedTime;
    static int[][] pathPoints;
    ScriptTrack effect;
    PointNode target;
    public PointNode currentWayPoint;
    Sprite sprite;
    private Actor owner;
    int posX;
    int posY;
    int flags;
    int[] bounds;
    int velX;
    int velY;
    int[] attackBox;
    int[] tileInfo;
    int[] attrs;
    int state;
    int subState;
    int posX2;
    int posY2;
    int[] hitBox;
    int depth;
    int debugId;
    private int[][] frameTable = null;

    /**
     * Copies the waypoint chain that starts at target into frameTable, at most 10 points. Each
     * next node is looked up by the current node's delay value. Unused rows keep -1 in column 0.
     */
    private void attackPowerUp() {
        if (target != null) {

            if (frameTable == null) {
                frameTable = new int[10][2];
            }

            // Reset every x slot, so a shorter chain does not leave points from an earlier, longer
            // chain behind it.
            for (int j = 0; j < 10; j++) {
                frameTable[j][0] = -1;
            }

            currentWayPoint = target;
            int waypointHandle = currentWayPoint.height;
            int i = 0;
            while (true) { // repeat until
                frameTable[i][0] = currentWayPoint.posX;
                frameTable[i][1] = currentWayPoint.posY;

                currentWayPoint = findActorById(currentWayPoint.delay);
                if (currentWayPoint != null) {
                    // Getting back to a node with the starting node's height means the chain has
                    // looped, so copying stops there.
                    if (waypointHandle == currentWayPoint.height) {
                        break;
                    }
                } else {
                    break;
                }

                ++i;

                // frameTable has 10 rows. Without this cap, a chain of 11 or more nodes would
                // write past the array and throw.
                if (i >= 10) {
                    new StringBuffer("Max Way Point of this:").append(debugId);

                    break;
                }
            }

            // currentWayPoint is non-null only when the loop stopped on a closing or capped node.
            // That node's chain is recycled and the field cleared, so nothing keeps a reference to
            // it.
            if (currentWayPoint != null) {
                currentWayPoint.recycleChain();
                currentWayPoint = null;
            }
        }
    }

    private void updateState2() {
        // While flag 0x10 is set, only states 16 and 17 keep running. State 16 sets the flag while
        // it waits, and states 16 and 17 clear it again.
        if ((flags & 0x10) != 0 && state != 16 && state != 17) {
            return;
        }

        // While a track is active, only the death states 5, 6 and 7 go on to the state machine.
        // The other states only emit effects aimed at the player, on cells 7 and 21.
        if (GameWorld.activeTrack != null) {
            if (GameWorld.player != null && GameWorld.player.isActive3()) {
                if (sprite.cellX == 7 || sprite.cellX == 21) {
                    int angle = MathUtil.atan2Fixed(GameWorld.player.posX2 - posX2, GameWorld.player.posY2 - posY2);
                    updateBounds(2);
                    // An all-zero box means the current frame has no attach point, so no effect is
                    // spawned.
                    if (attackBox[1] != 0 || attackBox[3] != 0 || attackBox[0] != 0 || attackBox[2] != 0) {
                        GameWorld.spawnEffect(5, angle, attackBox[0], attackBox[1], depth, attackBox[0], attackBox[1], false, 0);
                    }

                    updateBounds(1);
                    if (hitBox[1] != 0 || hitBox[3] != 0 || hitBox[0] != 0 || hitBox[2] != 0) {
                        GameWorld.spawnEffect(5, angle, hitBox[0], hitBox[1], depth, hitBox[0], hitBox[1], false, 0);
                    }
                }
            }
            if (state != 5 && state != 6 && state != 7) {
                return;
            }
        }
        // Spawn cooldown. It counts down to -1 and stops there. State 2 spawns only once it is at
        // 0 or below, then sets it back to 320.
        if (attrs[22] >= 0) {
            --attrs[22];
        }

        // attrs[21] runs only while attrs[1] is positive. State 10 sets it to 80, so an awake
        // actor switches to state 11 after 80 ticks.
        if (attrs[1] > 0 && attrs[21] > 0) {
            --attrs[21];
            if (attrs[21] <= 0 && isAwake()) {
                state = 11;
            }
        }
        switch (state) {
            case 0:
                if (isAwake()) {
                    if (!this.isBlocked()) {
                        state = 12;
                    } else {
                        attrs[5] = 0;
                        state = 18;
                    }
                } else {
                    chooseTarget(true);
                }

                chooseAction(attrs[0], -1);
                GameWorld.requestState(27);
                // Sets bits 0x4 and 0x8. State 17 and state 16 later toggle 0x8 against 0x10.
                flags |= 0xc;
                break;
            case 1:
                // attrs[2] ramps up by 1 per tick from 1 to 100. Depth is forced to 10 only when
                // the ramp is off (0 or below) or finished.
                if (attrs[2] <= 0 || attrs[2] >= 100) {
                    this.depth = 10;
                } else {
                    ++attrs[2];
                }

                if (attrs[14] > 0) {
                    --attrs[14];
                }

                // attrs[14] is set to 1 after a hit. The decrement at the start of the next tick
                // consumes it, so hits can register on consecutive ticks. A non-positive attrs[1]
                // starts the death sequence instead.
                if ((attrs[14] <= 0 || isActive2()) && attackNearby()) {
                    if (attrs[1] <= 0) {
                        chooseAction(9, -1);
                        state = 5;
                        break;
                    }

                    attrs[14] = 1;
                    updateAnimation();
                }

                if (hasEscort()) {
                    if (sprite.isPlaying() || sprite.cellX != 3) {
                        chooseAction(3, -1);
                    }

                    // With an escort, moveToward takes target coordinates unscaled. Without one,
                    // moveTowardPoint below takes them shifted right by 8.
                    if (moveToward(target.posX, target.posY, attrs[9])) {
                        chooseTarget(false);
                    }
                } else {
                    if (sprite.isPlaying() || sprite.cellX != 6) {
                        chooseAction(6, -1);
                    }

                    if (posX > target.posX) {
                        setFacing(true);
                    } else {
                        setFacing(false);
                    }
                    if (moveTowardPoint(target.posX >> 8, target.posY >> 8, attrs[9] >> 8)) {
                        chooseTarget(false);
                    }
                }

                break;
            case 2: {
                if (attrs[2] <= 0 || attrs[2] >= 100) {
                    this.depth = 10;
                } else {
                    ++attrs[2];
                }

                if (isAwake() && !isActive2()) {
                    if (sprite.isPlaying() || !isProjectileType(getFrameIndex())) {
                        chooseAction(26, 1);
                    }
                } else if (attrs[2] == -1 || attrs[2] >= 100) {
                    if (hasEscort()) {
                        if (target == null) {
                            if (sprite.isPlaying() || getFrameIndex() != 3) {
                                chooseAction(3, -1);
                            }
                        } else {

                            int dx = posX2 - target.posX;
                            int dy = posY2 - target.posY;
                            if (MathUtil.absValue(dx) >= MathUtil.absValue(dy)) {
                                chooseAction(6, -1);
                            } else {
                                chooseAction(25, -1);
                            }

                            boolean faceLeft = false;
                            if (dx > 0) {
                                faceLeft = true;
                            }

                            setFacing(faceLeft);
                        }

                        // On arrival, or with no target, the actor spawns at the player's position
                        // if the cooldown allows and moves to state 8. Otherwise it holds in state
                        // 4 for 30 ticks.
                        if (target == null || moveToward(target.posX, target.posY, 2048)) {
                            chooseAction(25, -1);
                            faceTarget();
                            if (attrs[22] <= 0) {

                                attrs[22] = 320;
                                Actor spawned = GameWorld.spawnActor(GameWorld.player.posX2, GameWorld.player.posY2, 14, 6);
                                spawned.owner = this;
                                spawned.flags = 12;
                                state = 8;
                            } else {
                                attrs[5] = 30;
                                state = 4;
                            }
                        }
                    } else {
                        if (sprite.isPlaying() || getFrameIndex() != 6) {
                            chooseAction(6, -1);
                        }
                        boolean faceLeft = false;

                        // With no target, attrs[10] is used as a row index into pathPoints. State
                        // 5 later reuses attrs[10] as an arc radius.
                        if (target == null && posX > pathPoints[attrs[10]][0]
                                || target != null && posX > target.posX) {
                            faceLeft = true;
                        }

                        setFacing(faceLeft);
                        if (target == null && moveTowardPoint(pathPoints[attrs[10]][0], pathPoints[attrs[10]][1], 8)
                                || target != null && moveTowardPoint(target.posX >> 8, target.posY >> 8, 8)) {
                            faceTarget();
                            chooseAction(2, 1);
                            attrs[5] = 30;
                            state = 4;
                        }
                    }
                }

                if (attrs[14] > 0) {
                    --attrs[14];
                }

                if ((attrs[14] <= 0 || isActive2()) && attackNearby()) {
                    if (attrs[1] <= 0) {
                        chooseAction(9, -1);
                        state = 5;
                        break;
                    }

                    attrs[14] = 1;
                    updateAnimation();
                }
                break;
            }
            case 3: {
                chooseAction(7, 1);

                if (attrs[14] > 0) {
                    --attrs[14];
                }
                if ((attrs[14] <= 0 || isActive2()) && attackNearby()) {
                    if (attrs[1] <= 0) {
                        setAction(9, -1);
                        state = 5;
                        break;
                    }

                    attrs[14] = 1;
                    updateAnimation();
                }

                // attrs[3] is the sweep angle, which rises toward attrs[4]. It only advances on
                // ticks when an effect was emitted or the actor is outside the level.
                boolean emitted = false;
                updateBounds(2);
                int fxId = 5;
                if (isAwake()) {
                    fxId = 8;
                }
                if (attackBox[1] != 0 || attackBox[3] != 0 || attackBox[0] != 0 || attackBox[2] != 0) {
                    GameWorld.spawnEffect(fxId, attrs[3], attackBox[0], attackBox[1], depth, attackBox[0], attackBox[1], false, 0);
                    emitted = true;
                }
                updateBounds(1);
                if (hitBox[1] != 0 || hitBox[3] != 0 || hitBox[0] != 0 || hitBox[2] != 0) {
                    GameWorld.spawnEffect(fxId, attrs[3], hitBox[0], hitBox[1], depth, hitBox[0], hitBox[1], false, 0);
                    emitted = true;
                }

                boolean inBounds = GameWorld.intersects(bounds, GameWorld.levelBounds);
                if (emitted || !inBounds) {
                    // The sweep step is 2 with an escort and 10 without.
                    if (inBounds && attrs[3] < attrs[4]) {
                        if (hasEscort()) {
                            attrs[3] += 2;
                        } else {
                            attrs[3] += 10;
                        }
                    } else if (hasEscort()) {
                        if (attrs[8] <= 0) {
                            if (inBounds) {
                                faceTarget();
                                state = 4;
                            } else {
                                // Outside the level with the sweep done, the actor is pushed
                                // sideways and state 13 carries it back in.
                                if (posX2 < GameWorld.player.posX2) {
                                    velX = 4096;
                                } else {
                                    velX -= 4096;
                                }

                                state = 13;
                            }
                        } else {
                            chooseTarget(false);
                        }
                    } else {
                        chooseTarget(false);
                        state = 2;
                    }
                }
                break;
            }
            case 4:
                if (sprite.isPlaying()) {
                    if (isAwake()) {
                        chooseAction(25, -1);
                    } else {

                        if (this.getFrameIndex() == 4) {
                            chooseAction(5, -1);
                        } else {
                            chooseAction(3, -1);
                        }
                    }
                }

                // State 4 is a pause of attrs[5] ticks, 30 as set by its callers. After that it
                // goes back to state 3 with the counter refilled.
                --attrs[5];
                if (attrs[5] <= 0) {
                    state = 3;
                    attrs[5] = 30;
                }

                if (attrs[14] > 0) {
                    --attrs[14];
                }

                if ((attrs[14] <= 0 || isActive2()) && attackNearby()) {
                    if (attrs[1] <= 0) {
                        setAction(9, -1);
                        state = 5;
                        break;
                    } else {
                        attrs[14] = 1;
                        updateAnimation();
                    }
                }

                break;
            case 5:
                // Death sequence start. The ramp is marked finished, and the arc angle will run
                // from 192 down to below 64.
                if (attrs[2] < 100) {
                    attrs[2] = 100;
                }

                attrs[3] = 192;
                attrs[4] = 64;
                if (hasEscort()) {
                    GameWorld.spawnFlash(posX2, posY2, 0, true, true, true, true);
                } else {
                    // The arc centre is (posX, 200) and its radius is the vertical distance to y
                    // 200. For example, posY 120 gives a radius of 80.
                    attrs[11] = posX;
                    attrs[12] = 200;
                    attrs[10] = MathUtil.absValue(200 - posY);
                }

                if (isAwake()) {
                    attrs[11] = posX;
                    attrs[12] = 200;
                    attrs[10] = MathUtil.absValue(200 - posY);
                }

                // There is no break here on purpose: the first arc step runs in the same tick as
                // the setup.
                state = 6;
                depth = 100;
            case 6:
                if (hasEscort() && !isAwake()) {
                    // Escort path: the actor falls 2560 down and 1280 left per tick. The last fall
                    // is undone once tileInfo[8] reports 1.
                    posX2 -= 1280;
                    posY2 += 2560;

                    this.getTileIndex();
                    if (tileInfo[8] == 1) {
                        posY2 -= 2560;
                        depth = -6;
                        chooseAction(10, 1);
                        state = 7;
                    }
                } else {
                    // The angle step grows as the angle drops. From 192 it takes 9 steps of 4, 4
                    // of 8, 3 of 12 and 2 of 16, ending at 56 after 18 ticks.
                    if (attrs[3] < 96) {
                        attrs[3] -= 16;
                        attrs[2] += 20;
                    } else if (attrs[3] < 128) {
                        attrs[3] -= 12;
                        attrs[2] += 15;
                    } else if (attrs[3] < 160) {
                        attrs[3] -= 8;
                        attrs[2] += 10;
                    } else {
                        attrs[3] -= 4;
                        attrs[2] += 5;
                    }

                    // The sine and cosine results are scaled by 256, so the product is shifted
                    // back by 8.
                    posX = attrs[11] + (MathUtil.sineOf(attrs[3]) * attrs[10] >> 8);
                    posY = attrs[12] + (MathUtil.cosineOf(attrs[3]) * attrs[10] >> 8);
                    if (isAwake()) {
                        restoreOffset();
                    }

                    if (attrs[3] < attrs[4]) {
                        GameWorld.requestState(26);
                        chooseAction(10, 1);
                        state = 7;
                        GameWorld.reset();
                    }
                }
                break;
            case 7:
                // Animation 10 runs first, then 11, and the actor is removed after 11.
                attrs[1] = 0;
                if (sprite.isPlaying()) {
                    if (sprite.cellX == 11) {
                        flagForRemoval();
                    } else {
                        setAction(11, 1);
                    }
                }
                break;
            case 8: {

                int side = relativeSide();
                // It turns only when the side reported by relativeSide disagrees with the current
                // facing. Side 0 never turns. Frame 4 chains into frame 5 as the turn.
                if (side != 0 && (side != 1 || isFacingLeft()) && (side != 2 || !isFacingLeft())) {
                    int frameId = getFrameIndex();
                    if (side == 2) {
                        setFacing(false);
                    } else {
                        setFacing(true);
                    }

                    if (sprite.isPlaying()) {
                        if (frameId == 4) {
                            chooseAction(5, -1);
                        } else if (frameId != 5) {
                            chooseAction(4, 1);
                        }
                    }
                } else {
                    chooseAction(3, -1);
                }

                if (attrs[14] > 0) {
                    --attrs[14];
                }

                if ((attrs[14] <= 0 || isActive2()) && attackNearby()) {
                    if (attrs[1] <= 0) {
                        setAction(9, -1);
                        state = 5;
                        break;
                    }

                    attrs[14] = 1;
                    updateAnimation();
                }
                // The player's position is tracked into attrs[11] and attrs[12] for attrs[5]
                // ticks. Then attrs[17] ticks pass before state 9 starts with both counters
                // refilled.
                if (attrs[5] > 0) {
                    --attrs[5];
                    attrs[11] = GameWorld.player.posX2;
                    attrs[12] = GameWorld.player.posY2;
                } else if (attrs[17] > 0) {
                    --attrs[17];
                } else {
                    chooseAction(8, -1);
                    state = 9;
                    attrs[5] = 30;
                    attrs[17] = 20;
                }
                break;
            }
            case 9:
                if (attrs[14] > 0) {
                    --attrs[14];
                }

                if ((attrs[14] <= 0 || isActive2()) && attackNearby()) {
                    if (attrs[1] <= 0) {
                        setAction(9, -1);
                        state = 5;
                        break;
                    }

                    attrs[14] = 1;
                    updateAnimation();
                }
                // State 9 is a 45-tick cycle on attrs[16]. Ticks 0 to 5 spawn from the attach
                // points, 60 pixels lower (15360). Ticks 6 to 35 idle. Ticks 36 to 44 drop actors
                // from the top of the level within ±20 of the locked x in attrs[11].
                if (attrs[16] <= 5) {
                    chooseAction(8, -1);
                    updateBounds(2);
                    if (attackBox[1] != 0 || attackBox[3] != 0 || attackBox[0] != 0 || attackBox[2] != 0) {
                        Actor spawned = GameWorld.spawnActor(attackBox[0], attackBox[1] + 15360, 7, 39);
                        spawned.depth = depth - 1;
                        spawned.flags = 12;
                        spawned.velY = -30 << 8;
                    }

                    updateBounds(1);
                    if (hitBox[1] != 0 || hitBox[3] != 0 || hitBox[0] != 0 || hitBox[2] != 0) {
                        Actor spawned = GameWorld.spawnActor(hitBox[0], hitBox[1] + 15360, 7, 39);
                        spawned.depth = depth - 1;
                        spawned.flags = 12;
                        spawned.velY = -30 << 8;
                    }
                } else if (attrs[16] <= 35) {
                    chooseAction(2, -1);
                } else {
                    chooseAction(2, -1);
                    Actor spawned = GameWorld.spawnActor((MathUtil.randomInRange(-20, 20) << 8) + attrs[11], GameWorld.levelBounds[1] + 5 * 256, 7, 40);
                    spawned.flags = 12;
                    spawned.owner = this;
                    spawned.velY = 32 << 8;
                }
                ++attrs[16];
                if (attrs[16] >= 45) {
                    attrs[16] = 0;
                    chooseAction(3, 1);
                    if (isAwake() && attrs[8] > 0) {
                        chooseTarget(false);
                    } else {

                        chooseTarget(false);
                    }
                }
                break;
            case 10: {
                int frameIndex = getFrameIndex();
                if (sprite.isPlaying() || !isProjectileType(frameIndex)) {
                    // Frames 26 and 30 arm the attrs[21] timer, and the actor returns to state 2.
                    if (frameIndex == 26 || frameIndex == 30) {
                        attrs[21] = 80;
                        state = 2;
                        chooseAction(26, 1);
                    } else {
                        attrs[20] = 0;
                        chooseAction(26, 1);
                    }
                }

                break;
            }
            case 11:
                // Frame 31 plays once, with attrs[20] set while it plays, and then the actor
                // pauses in state 4.
                if (getFrameIndex() != 31) {
                    chooseAction(31, 1);
                    attrs[20] = 1;
                } else if (sprite.isPlaying()) {
                    faceTarget();
                    chooseAction(25, 1);
                    attrs[5] = 30;
                    state = 4;
                }
                break;
            case 12: {
                int frameIndex = getFrameIndex();
                // Frame 37 chains into frame 38 and then frame 25. Every path ends in a break, so
                // state 12 never falls into state 17.
                if (sprite.isPlaying() || frameIndex != 37 && frameIndex != 38) {
                    if (frameIndex == 37) {
                        chooseAction(38, 1);
                        break;
                    } else {
                        chooseAction(25, 1);
                        attrs[5] = 30;
                        if (attrs[8] > 0) {
                            chooseTarget(true);
                            break;
                        } else {
                            faceTarget();
                            state = 4;
                            break;
                        }
                    }
                } else {
                    break;
                }
            }
            case 17:
                // Clears 0x10 so the check at the top lets later ticks run, then falls through
                // into state 13 on purpose.
                this.flags &= -17;
                this.flags |= 8;
            case 13: {
                // 64 is the angle for straight emission. Sideways movement tilts it to 74 or 54
                // depending on the sign of velX.
                int fxAngle = 64;
                if (state == 17) {
                    this.setFacing(false);
                    velX = 0;
                } else {
                    this.setFacing(velX < 0 ? true : false);
                    if (velX > 0) {
                        fxAngle = 74;
                    } else {
                        fxAngle = 54;
                    }
                }

                if (this.isBlocked()) {
                    this.chooseAction(39, -1);
                } else {

                    this.chooseAction(36, -1);
                }

                this.updateBounds(2);
                if (attackBox[1] != 0 || attackBox[3] != 0 || attackBox[0] != 0 || attackBox[2] != 0) {
                    GameWorld.spawnEffect(5, fxAngle, attackBox[0], attackBox[1], depth, attackBox[0], attackBox[1], false, 0);
                }

                updateBounds(1);
                if (hitBox[1] != 0 || hitBox[3] != 0 || hitBox[0] != 0 || hitBox[2] != 0) {
                    GameWorld.spawnEffect(5, fxAngle, hitBox[0], hitBox[1], depth, hitBox[0], hitBox[1], false, 0);
                }

                if (state == 17) {
                    // posX slides toward 30 by 10 per tick and snaps to it once within 10. For
                    // example: 55, 45, 35, 30.
                    int offset = posX - 30;
                    if (MathUtil.absValue(offset) < 10) {
                        posX = 30;
                    } else if (offset > 0) {
                        posX -= 10;
                    } else {
                        posX += 10;
                    }

                    restoreOffset();
                } else {
                    posX2 += velX;
                    if (velX > 0) {
                        // Once the actor is 80 pixels (20480) past an edge, it waits in state 16
                        // if blocked. Otherwise it stops and retargets if attrs[8] is positive, or
                        // else it reverses into state 14.
                        if (posX2 >= GameWorld.levelBounds[2] + 20480) {
                            if (isBlocked()) {
                                attrs[5] = 40;
                                state = 16;
                            } else if (attrs[8] > 0) {
                                velX = 0;
                                chooseTarget(false);
                            } else {
                                velX = -velX;
                                state = 14;
                            }
                        }
                    } else if (posX2 <= GameWorld.levelBounds[0] - 20480) {
                        if (isBlocked()) {
                            attrs[5] = 40;
                            state = 16;
                        } else {
                            if (attrs[8] > 0) {
                                velX = 0;
                                chooseTarget(false);
                            } else {
                                velX = -velX;
                                state = 14;
                            }
                        }
                    }
                }
                break;
            }
            case 14: {
                boolean faceLeft = false;
                if (velX < 0) {
                    faceLeft = true;
                }

                this.setFacing(faceLeft);
                this.chooseAction(36, -1);
                posX2 += velX;
                // State 14 ends only once bounds are fully inside the level, not merely
                // overlapping it.
                if (GameWorld.contains(this.bounds, GameWorld.levelBounds)) {
                    this.chooseAction(25, -1);
                    velX = 0;
                    this.faceTarget();
                    state = 4;
                }
                break;
            }
            case 15:
                if (velX == 0) {
                    velX = 32 << 7;
                }

                attrs[13] = 1;
                this.setFacing(false);
                this.chooseAction(6, -1);
                posX2 += velX;
                // The actor is removed only after it is past the right edge and no longer overlaps
                // the level at all.
                if (posX2 > GameWorld.levelBounds[2] && !GameWorld.intersects(bounds, GameWorld.levelBounds)) {
                    this.flagForRemoval();
                }
                break;
            case 16:
                if (target != null) {
                    // A target is approached first at speed 2048. After that the actor waits
                    // attrs[5] ticks with 0x10 set, which keeps state 16 running through the check
                    // at the top.
                    if (moveToward(target.posX, target.posY, 8 << 8)) {
                        target = null;
                    }
                } else if (attrs[5] <= 0) {
                    // The horizontal direction is reversed. If the wait flag was set, the actor is
                    // also moved 80 pixels outside the edge it will enter from.
                    if (velX <= 0) {
                        velX = 32 << 7;
                    } else {
                        velX = -(32 << 7);
                    }
                    if ((this.flags & 0x10) != 0) {
                        this.flags &= -17;

                        this.flags |= 8;

                        if (velX > 0) {
                            posX2 = GameWorld.levelBounds[0] - 20480;
                        } else {

                            posX2 = GameWorld.levelBounds[2] + 20480;
                        }
                    }

                    state = 13;
                } else {

                    --attrs[5];
                    this.flags &= -9;
                    this.flags |= 16;
                }
                break;
            case 18:
                if (sprite.isPlaying()) {
                    setAction(getFrameIndex(), -1);
                }
                // The actor copies the player's velocity, so it moves along with the player.
                velX = GameWorld.player.velX;
                velY = GameWorld.player.velY;
                applyMovement();
                break;
            default:
                break;
        }

        // The escort path and state 7 manage their own position, so the offset is not restored for
        // them.
        if (!hasEscort() && state != 7) {
            restoreOffset();
        }

    }

}
