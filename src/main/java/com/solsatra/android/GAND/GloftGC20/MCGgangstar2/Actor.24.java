package com.solsatra.android.GAND.GloftGC20.MCGgangstar2;

/**
 * Each instance is one actor; the whole set is walked from firstActor through nextActor. The
 * static fields (mode, charge, controlledActor and others) are shared by every actor, so any
 * actor's changeState rewrites them.
 */
final class Actor {
    static int gameMode;
    public static int holdTime;
    static Actor firstActor;
    static Actor lastActor;
    static Actor cachedTarget;
    public static short[][] animTable;
    public static short[][] fatigueLimits;
    static int pendingAction2;
    static boolean comboEnabled;
    public static int[][] frameData;
    public static int blockedDirs;
    static int charge;
    static boolean paused2;

    public final void setFacing(int i) {
        // Only a real change of facing recomputes heading and the frame.
        if (stateBytes[1] != i) {
            stateBytes[1] = (byte)(i);
            // Example: stateBytes[1] = 4 gives 256 - 64 = 192, converted to fixed point.
            heading = Game.toFixed(256 - (stateBytes[1] << 4));
            if (speed > 0)
                updateSpriteScale();
            selectFrame();
        }
    }

    public final void initFromSpawn(byte byte0, int i, int j, int k, int l, int i1, int j1, int k1, int l1) {
        stateBytes[0] = byte0;
        stats[1] = (byte)(k1);
        stateBytes[14] = (byte)(k);
        posX = Game.toFixed(i);
        posY = Game.toFixed(j);
        flags = l;
        stats[0] = stats[1];
        stateBytes[2] = (byte)(l1);
        // The low two bits of flags select the spawn mode. Mode 2 marks stateBytes[16] as -1; mode
        // 3 handles it again below.
        if ((flags & 3) == 2)
            stateBytes[16] = -1;
        else
        if (stateBytes[2] >= 0)
            stateBytes[16] = 0;
        stats[7] = (short)(i1);
        stats[6] = (short)(j1);
        if ((flags & 3) == 3) {
            if (stateBytes[2] >= 0) {
                stateBytes[16] = 0;
                byte byte1 = World.spawnNodes[stateBytes[2]][0];
                byte byte2 = World.spawnNodes[stateBytes[2]][1];
                int k2;
                int l2;
                // A negative node coordinate is stored negated. It is flipped back and looked up
                // through World.mapX/mapY instead of the sprite start and end.
                if (byte1 < 0 || byte2 < 0) {
                    k2 = World.mapX(-byte2, -byte1) - posX;
                    l2 = World.mapY(-byte2, -byte1) - posY;
                } else {
                    k2 = Actor.getSpriteStart(byte2, byte1) - posX;
                    l2 = Actor.getSpriteEnd(byte2, byte1) - posY;
                }
                // Facing goes toward the dominant axis. Along x it is 8 when the node is not to
                // the right and 0 otherwise; along y it is 4 when the node is not below and 12
                // otherwise.
                if (Game.absValue(k2) > Game.absValue(l2))
                    stateBytes[15] = k2 <= 0 ? (byte)8 : 0;
                else
                    stateBytes[15] = l2 <= 0 ? (byte)4 : 12;
                int i3 = stateBytes[15] >> 2;
                int j3 = 0;
                // i3 is 0 to 3, taken from stateBytes[15] (0, 4, 8 or 12). XOR 2 swaps 0 with 2
                // and 1 with 3, so stateBytes[15] = 8 gives i3 = 2 and reads case 0.
                switch (i3 ^ 2) {
                case 0: // '\0'
                    // Each cell's record in mapData takes seven ints. Offsets 2 and 3 each pack
                    // two signed 16-bit values: the high half comes from the shift, the low half
                    // from the short cast.
                    j3 = Game.absValue(World.mapData[byte2][byte1 * 7 + 2] >> 16);
                    break;

                case 1: // '\001'
                    j3 = Game.absValue((short)World.mapData[byte2][byte1 * 7 + 2]);
                    break;

                case 2: // '\002'
                    j3 = Game.absValue(World.mapData[byte2][byte1 * 7 + 3] >> 16);
                    break;

                case 3: // '\003'
                    j3 = Game.absValue((short)World.mapData[byte2][byte1 * 7 + 3]);
                    break;
                }
                // Half the extent, kept at least 1 so placeAround never gets zero; j3 = 1 or 0
                // gives 1, and j3 = 9 gives 4.
                int k3 = j3 >> 1;
                if (k3 == 0)
                    k3 = 1;
                placeAround(byte2, byte1, i3 ^ 2, k3);
            }
            setDefaultLimits();
            animator.changeSequence(0, -1);
            updateBounds();
        } else
        if (k == 42) {
            // Codes 42 and 43 only set flags here. The checks after the branch then load sprite
            // sets 20 and 21.
            flags |= 0x20001000;
            animFrame = 0;
            stateBytes[14] = 0;
        } else
        if (k == 43) {
            flags |= 0x20000;
            animFrame = 0;
            stateBytes[14] = 0;
        } else {
            if (k < 40) {
                stateBytes[14] = World.stateBytes[k];
                animFrame = k + 1;
                if (k == 31)
                    if (World.honourStart == 4) {
                        stateBytes[14] = 4;
                        animFrame = 24;
                        flags |= 0x20;
                    } else {
                        stateBytes[14] = 0;
                        animFrame = Game.randomRange(29, 33);
                        flags |= 0x20;
                    }
                if (k == 28 || k == 29 || k == 30)
                    animFrame = 52;
                // Codes 32 to 39 use sprite set 19 with the frame shifted down by 32, so k = 35
                // gives animFrame 4.
                if (k >= 32) {
                    flags |= 0x80000000;
                    stateBytes[14] -= 1;
                    animFrame -= 32;
                    animator.setSequence(World.sprites[19]);
                    spriteSet = 19;
                    stateBytes[8] = 11;
                }
            } else
            if (k == 40)
                World.onAction(this);
            else
            if (k == 41) {
                flags |= 0x80000000;
                animator.setSequence(World.sprites[19]);
                spriteSet = 19;
                World.spawnEffect(this);
                stateBytes[8] = 11;
            }
            if (k == 0 || k == 1 || k == 27)
                flags |= 0x801000;
        }
        // 0x20000000 is tested first, so if flags carries both bits, sprite set 20 wins over 21.
        if ((flags & 0x20000000) == 0x20000000) {
            stateBytes[3] = 0;
            stateBytes[8] = 11;
            animator.setSequence(World.sprites[20]);
            spriteSet = 20;
            Actor.setAnimFrame(this, 0, stateBytes[1], -1);
        } else
        if ((flags & 0x20000) == 0x20000) {
            stateBytes[3] = 0;
            stateBytes[8] = 11;
            animator.setSequence(World.sprites[21]);
            spriteSet = 21;
            Actor.setAnimFrame(this, 0, stateBytes[1], -1);
        }
        if (byte0 != 4) {
            selectFrame();
        } else {
            typeId = 0;
            Actor.setAnimFrame(this, typeId, stateBytes[1], -1);
        }
        // The mask clears bits 5 to 7 of the tile flags before storing depth.
        depth = World.tileFlagsAt(TileMap.cellIndex(0, Game.roundFixed(posX), Game.roundFixed(posY))) & 0xffffff1f;
        Actor.markAttacker(this);
    }

    public final void setState(byte byte0, Actor e) {
        // Actors carrying 0x20000 ignore the requested state and always go to state 9 aimed at the
        // player. State 44 cannot be left through this method.
        if ((flags & 0x20000) == 0x20000) {
            stateBytes[6] = 9;
            target2 = World.player;
        } else
        if (stateBytes[6] == 44)
            ;
        else {
            // Actors on sprite set 19 (0x80000000) get state 7 instead of 9.
            if ((flags & 0x80000000) == 0x80000000 && byte0 == 9)
                byte0 = 7;
            // Timers and pendingAction reset only on a real change. The previous state is kept in
            // stateBytes[7].
            if (stateBytes[6] != byte0) {
                if (animator != null)
                    animator.setTransform(0);
                aiMode = 0;
                stateBytes[7] = stateBytes[6];
                stateBytes[6] = byte0;
                target2 = e;
                idleTimer = 0;
                actionTimer2 = 0;
                pendingAction = -1;
            }
            // Snapping runs even when the state did not change.
            if (stateBytes[6] == 0 && (flags & 3) != 3)
                snapToNearestNode();
        }
    }

    public final void handleAction(int i, Actor e) {
        switch (stateBytes[0]) {
        case 1: // '\001'
            applyEvent(i, e);
            break;

        case 2: // '\002'
            if (this == controlledActor) {
                // The low byte is the event code and bits 8 to 15 carry the amount; i = 0x0A06 is
                // code 6 with damage 10.
                switch (i & 0xff) {
                case 2: // '\002'
                    flags &= -9;
                    flags &= -5;
                    if (!World.previousPlayer.tryMoveTo(World.player, true));
                    break;

                case 3: // '\003'
                    e.flags |= 0x100000;
                    if (stateBytes[6] != 11)
                        setState((byte)11, e);
                    break;

                case 6: // '\006'
                    applyDamage((i >> 8) & 0xff);
                    break;

                case 7: // '\007'
                    if (this == World.player) {
                        becomeActive(posX, posY);
                        // Only the low two bits of the player's facing are kept.
                        World.player.stateBytes[1] = (byte)(World.player.stateBytes[1] & 3);
                        if (World.paused) {
                            World.player.changeState(0);
                            World.paused = false;
                        }
                        World.player.handleAction(7, e);
                    }
                    die();
                    break;

                case 9: // '\t'
                    if (!World.choiceToggle)
                        applyDamage((i >> 8) & 0xff);
                    break;

                case 10: // '\n'
                    // The first event 10 sets bit 4 and restarts facingTicks. A later one,
                    // arriving after 1500 ticks, releases through event 2 and clears 0x2000
                    // instead of setting it.
                    if (stateBytes[17] < 3) {
                        if ((flags & 4) != 4) {
                            flags |= 4;
                            World.facingTicks = 0;
                        } else
                        if (World.facingTicks >= 1500) {
                            handleAction(2, e);
                            World.player.handleAction(10, e);
                            flags &= -8193;
                            break;
                        }
                    }
                    flags |= 0x2000;
                    break;
                }
            } else
                handleEvent(i, e);
            break;

        case 3: // '\003'
            handleEvent(i, e);
            break;

        case 4: // '\004'
            performAction(i, e);
            break;
        }
    }

    public final void fillScreenRect(SpriteFont spritefont, int i) {
        byte byte0;
        // Transforms 1 and 2, 4 and 5, and 6 and 7 are swapped pairwise. Only a mapped value of 2,
        // from transform 1, sets the flag passed to measureElement.
        switch (animator.transform) {
        case 0: // '\0'
            byte0 = 0;
            break;

        case 1: // '\001'
            byte0 = 2;
            break;

        case 2: // '\002'
            byte0 = 1;
            break;

        case 3: // '\003'
            byte0 = 3;
            break;

        case 4: // '\004'
            byte0 = 5;
            break;

        case 5: // '\005'
            byte0 = 4;
            break;

        case 6: // '\006'
            byte0 = 7;
            break;

        case 7: // '\007'
            byte0 = 6;
            break;

        default:
            byte0 = -1;
            break;
        }
        int flag = byte0 == 2 ? 1 : 0;
        spritefont.measureElement(bounds, animator.sequenceIndex, animator.frameIndex, Game.roundFixed(posX), Game.roundFixed(posY), flag);
        // The first two entries move down and the last two move up, so the rectangle grows by i on
        // every side.
        bounds[0] -= i;
        bounds[1] -= i;
        bounds[2] += i;
        bounds[3] += i;
    }

    public final void applyDamage(int i) {
        if (World.paused)
            return;
        boolean flag = World.missionId >= 0 && World.actionState == 41 && this == World.bossActor;
        if (flag)
            i = Game.roundFixed(World.damageScale * i);
        // stats column 7 of statTable is a percentage; i = 40 with 50 gives 20.
        int j = Game.roundFixed(Game.toFixed(i * Actor.statTable[statIndex][7]) / 100);
        // At or below 25% of max health, kind-2 actors take 30% of the damage. With max 200 the
        // threshold is 50, and 20 damage becomes 6.
        if (stats[0] <= (stats[1] * 25) / 100 && stateBytes[0] == 2)
            j = (j * 30) / 100;
        // idleTimer resets only on the hit that crosses to zero.
        if (stats[0] > 0 && stats[0] - j <= 0)
            idleTimer = 0;
        stats[0] -= j;
        if (stats[0] <= 0) {
            if (this == controlledActor)
                World.clearSelection();
            stats[0] = 0;
            // The first fatal hit sets stateBytes[12] to 0 and restarts actionTimer2. Later hits
            // add 50 per damage point.
            if (stateBytes[12] < 0) {
                stateBytes[12] = 0;
                actionTimer2 = 0;
            } else {
                actionTimer2 += j * 50;
            }
        } else
        if (stateBytes[18] < 0 && stats[0] <= (stats[1] * 45) / 100)
            stateBytes[18] = Actor.pickRetreatDir(this);
        if ((flags & 0x800) != 0 && stateBytes[2] != 0 && stateBytes[6] == 7 && stats[0] < 20)
            for (int k = 0; k < 2; k++) {
                stateBytes[0] = 3;
                handleAction(2, null);
            }

    }

    public final void addHealth(int i) {
        if (speed > 0) {
            // This lowers speed by i, capped at 700 per call. Reaching zero picks a standing
            // frame.
            speed -= i <= 700 ? i : 700;
            if (speed <= 0) {
                speed = 0;
                if (stateBytes[0] == 3 || stateBytes[0] == 2)
                    selectFrame();
                else
                if ((Game.waypointIndex & 1) == 0)
                    Actor.setAnimFrame(this, 0, stateBytes[1], -1);
                else
                    Actor.setAnimFrame(this, 0, stateBytes[1], -1);
            }
            if (!aiming && stateBytes[0] != 4)
                updateSpriteScale();
        }
    }

    public final void addMoveTime(int i) {
        // Nothing happens while either bit 0x18 is set.
        if ((flags & 0x18) == 0) {
            int j = speed;
            if (stateBytes[0] == 1) {
                // Kind 1 holds at minSpeed until idleTimer reaches 1200. Crossing minSpeed clamps
                // to it and restarts the timer, so the rise pauses there.
                if (speed == World.minSpeed && idleTimer < 1200)
                    return;
                // Each step is capped by stats[6] and the total by stats[7], both set in
                // initFromSpawn.
                speed += i <= stats[6] ? i : stats[6];
                if (j < World.minSpeed && speed >= World.minSpeed) {
                    speed = World.minSpeed;
                    idleTimer = 0;
                } else
                if (speed > stats[7])
                    speed = stats[7];
            } else {
                speed += i <= stats[6] ? i : stats[6];
                if (speed > stats[7])
                    speed = stats[7];
            }
            if (speed != j) {
                if ((flags & 0x18) != 0) {
                    flags &= -25;
                    if (stateBytes[0] == 4 || stateBytes[0] == 1)
                        Actor.setAnimFrame(this, 0, stateBytes[1], animStep2);
                    else
                        selectFrame();
                } else
                if (j == 0 && speed > 0)
                    if (stateBytes[0] == 4 || stateBytes[0] == 1)
                        Actor.setAnimFrame(this, 167, stateBytes[1], -1);
                    else
                        selectFrame();
                if (!aiming && stateBytes[0] != 4)
                    updateSpriteScale();
            }
        }
    }

    public final void setEnergy(int i) {
        speed = i;
        turnSpeed = 0;
        updateSpriteScale();
    }

    public final boolean isInRange(int i, int j, int k, int l) {
        int i1 = posX - stats[2];
        int j1 = posY - stats[3];
        int k1 = i1 + stats[4];
        int l1 = j1 + stats[5];
        // Strict comparisons: boxes that only touch edges do not count. The box is the position
        // minus the stats[2], stats[3] offset, sized stats[4] by stats[5].
        return i1 < k && k1 > i && j1 < l && l1 > j;
    }

    public final boolean isVisibleTo(Actor e) {
        boolean flag = false;
        // An actor in state 2 is never reported as overlapping.
        if (e.stateBytes[6] != 2) {
            int i = posX - stats[2];
            int j = posY - stats[3];
            int k = i + stats[4];
            int l = j + stats[5];
            int i1 = e.posX - e.stats[2];
            int j1 = e.posY - e.stats[3];
            int k1 = i1 + e.stats[4];
            int l1 = j1 + e.stats[5];
            flag = i < k1 && k > i1 && j < l1 && l > j1;
        }
        return flag;
    }

    public final void changeState(int i) {
        if (i == Actor.mode)
            return;
        if (Actor.mode == 11 && i != 11 && i != 6)
            Actor.charge = 0;
        if (World.isLocked() && i == 10)
            return;
        // These resets also apply when a case below returns early without changing mode.
        animator.setTransform(0);
        attackPhase = Actor.mode;
        World.busy = false;
        World.autoPlay = true;
        World.holdTicks = 500;
        World.aimDirection = -1;
        switch (i) {
        case 0: // '\0'
            target2 = null;
            if (attackPhase == 4 || attackPhase == 5) {
                World.suspended = false;
                World.setCamera(Game.roundFixed(posX), Game.roundFixed(posY), 0, 0);
                World.focusOn(posX, posY);
                World.refresh();
            } else
            if (attackPhase == 6) {
                // Facing is rotated by 8 of 16 steps; facing 3 gives (12 + 8) & 15 = 4.
                int j = stateBytes[1] << 2;
                j = (j + 8) & 0xf;
                if (target != null && target.stats[0] > 0) {
                    World.lastCommand = 8;
                    if (!World.paused2 && !dead)
                        followTarget(j);
                    // This clears 0x2000 and 0x4, the bits event 10 sets in handleAction.
                    target.flags &= -8197;
                } else {
                    World.lastCommand = 8;
                    World.setCamera(Game.roundFixed(posX), Game.roundFixed(posY), 0, 0);
                    World.cmdState = 1;
                }
                stateBytes[1] &= 3;
                target = null;
            }
            if (World.previousPlayer == this) {
                World.player = this;
                if (stateBytes[1] >= 4)
                    stateBytes[1] = (byte)(stateBytes[1] / 4);
            }
            animFrame3 = 0;
            stateBytes[1] &= 3;
            animStep2 = -1;
            break;

        case 1: // '\001'
            break;

        case 2: // '\002'
            if (lastHealth != -1 && desiredDirX != 0 && desiredDirY == 0)
                desiredDirY = Game.absValue(desiredDirX);
            if (desiredDirX == 0 || desiredDirY == 0) {
                velX = accelX >> 1;
                velY = accelY * 3;
            } else {
                // Both axes moving at once scales velocity by the sine and cosine of fixed angle
                // 32.
                velX = Game.mulFixed(accelX >> 1, Game.sinFixed(32)) << 1;
                velY = Game.mulFixed(accelY, Game.cosFixed(32)) << 1;
            }
            // An anchor is recorded only when lastHealth is -1.
            if (lastHealth == -1) {
                anchorX = posX;
                anchorY = posY;
            }
            velX *= desiredDirX;
            velY *= desiredDirY;
            animFrame3 = baseTicks;
            animStep2 = 1;
            break;

        case 3: // '\003'
            World.setCamera(Game.roundFixed(posX), Game.roundFixed(posY), 0, 0);
            break;

        case 4: // '\004'
            World.lastCommand = 8;
            break;

        case 5: // '\005'
            if (stateBytes[3] == 0)
                return;
            animVariant = -1;
            if (attackPhase == 4)
                followTarget(0);
            break;

        case 6: // '\006'
            target = partner;
            if (target == null || target.stateBytes[0] != 2 && target.stateBytes[0] != 3)
                return;
            // Mode is set here so the actors walked below already see mode 6. It is set again at
            // the end.
            Actor.mode = 6;
            Actor.controlledActor = target;
            World.previousPlayer = World.player;
            World.player = Actor.controlledActor;
            Actor.cachedTarget = Actor.controlledActor;
            World.lastCommand = 1;
            World.focusOn(Actor.controlledActor.posX, Actor.controlledActor.posY);
            World.refresh();
            Game.resetFlags();
            World.autoPlay = false;
            World.flagB = true;
            World.holdTicks = 500;
            World.aimDirection = 1;
            World.setTime(World.level);
            if (World.missionId >= 0) {
                Actor e = Actor.firstActor;
                while (e != null)  {
                    if (e.stateBytes[6] == 3)
                        e.setState((byte)2, target);
                    e = e.nextActor;
                }
            }
            Actor.controlledActor.turnSpeed = 0;
            Actor.controlledActor.frameIndex2 = 0;
            if (!Actor.controlledActor.isFlying() && !Actor.controlledActor.isSwimming() && World.levelOrder[4] > 0 && (World.missionId == -1 || World.moveUnits == 0 || stateBytes[3] == 4))
                Actor.controlledActor.stateBytes[3] = 4;
            break;

        case 7: // '\007'
            actionType = 0;
            actionSub = 0;
            if (stateBytes[1] == 2)
                animator.setTransform(2);
            break;

        case 8: // '\b'
        case 9: // '\t'
            clearChoice();
            alert = false;
            break;

        case 10: // '\n'
            World.choiceToggle = true;
            World.showHint(stateBytes[3], 5);
            World.showHint(stateBytes[3], 4);
            World.setRect(96, 136, 100, 100);
            break;

        case 11: // '\013'
            if (attackPhase == 4 || attackPhase == 5) {
                World.lastCommand = 8;
                World.suspended = false;
                World.setCamera(Game.roundFixed(posX), Game.roundFixed(posY), 0, 0);
            }
            // Mode 11 always returns from this case, so the shared tail never runs for it.
            partner = findActorAt(Actor.attackRange);
            if (partner == null)
                return;
            Actor.mode = 11;
            Actor.charge = 0;
            Game.resetFlags();
            if ((partner.flags & 0x20) == 32) {
                if (World.tutorialStage == 0) {
                    advanceLevel();
                    return;
                }
            }
            return;

        default:
            return;
        }
        // Mode still holds the old value here, and it differs from i, so the view refreshes
        // whenever mode 10 is left.
        if (Actor.mode == 10 && Actor.mode != i)
            World.refreshView();
        // Entering mode 0 from 4 or 5 keeps the current animation frame.
        if (i != 0 || attackPhase != 4 && attackPhase != 5)
            Actor.setAnimFrame(this, animFrame3, stateBytes[1], animStep2);
        Actor.mode = i;
    }

    void updateCharge(int i) {
        if (i > 0) {
            if ((blockedDirs & 4) == 4)
                return;
            // stateBytes[17] is the speed level. 0 becomes 1 when accelerating and -1 when
            // slowing, and j = level + 1 indexes animTable and fatigueLimits, whose used entries
            // must be nonzero divisors.
            if (stateBytes[17] == 0)
                stateBytes[17] = 1;
            int j = stateBytes[17] + 1;
            int k = 0;
            int i1 = 0;
            if (j > 1) {
                // This is the per-frame gain between adjacent thresholds. Thresholds 40 and 100,
                // frameDelta 50 and a limit of 30 give (60 * 50) / 30 = 100.
                k = ((Actor.animTable[statIndex][j] - Actor.animTable[statIndex][j - 1]) * Game.frameDelta) / Actor.fatigueLimits[statIndex][j];
                i1 = 0;
            } else {
                i1 = ((0 - Actor.animTable[statIndex][j]) * Game.frameDelta) / -Actor.fatigueLimits[statIndex][j];
                k = 0;
            }
            if (stateBytes[17] == -1) {
                speed += Game.roundFixed(i1 * World.topHint);
                if (speed >= Actor.animTable[statIndex][j + 1]) {
                    speed = Actor.animTable[statIndex][j + 1];
                    stateBytes[17] = 0;
                }
            } else {
                speed += Game.roundFixed(k * World.bottomHint);
                if (speed >= Actor.animTable[statIndex][j])
                     {
                    // Reaching the threshold steps up a level while the level is below 5 and
                    // comboEnabled is set; otherwise speed is clamped.
                    if (stateBytes[17] < 5 && Actor.comboEnabled)
                        stateBytes[17]++;
                    else
                        speed = Actor.animTable[statIndex][j];
                }
                World.playEvent(1, 28, true);
            }
        } else {
            if ((blockedDirs & 8) == 8)
                return;
            int k1 = speed;
            if (stateBytes[17] == 0)
                stateBytes[17] = -1;
            int l1 = stateBytes[17] + 1;
            int j1 = 0;
            int i2 = 0;
            if (l1 > 1) {
                j1 = ((Actor.animTable[statIndex][l1] - Actor.animTable[statIndex][l1 - 1]) * Game.frameDelta) / Actor.fatigueLimits[statIndex][l1];
                i2 = 0;
            } else {
                j1 = 0;
                i2 = ((0 - Actor.animTable[statIndex][l1]) * Game.frameDelta) / Actor.fatigueLimits[statIndex][l1];
            }
            if (stateBytes[17] == -1 || stateBytes[17] == 0 && speed == 0) {
                speed += Game.roundFixed(i2 * World.bottomHint);
                if (speed <= Actor.animTable[statIndex][0])
                    speed = Actor.animTable[statIndex][0];
                stateBytes[17] = -1;
            } else {
                // In gameMode 2 the controlled actor slows twice as fast.
                if (Actor.gameMode == 2 && Actor.controlledActor == this)
                    speed -= Game.roundFixed(j1 * World.topHint) * 2;
                else
                    speed -= Game.roundFixed(j1 * World.topHint);
                if (speed < 0)
                    speed = 0;
                // Falling to the lower threshold steps the level down.
                if (l1 > 0 && speed <= Actor.animTable[statIndex][l1 - 1]) {
                    speed = Actor.animTable[statIndex][l1 - 1];
                    stateBytes[17]--;
                }
                // justStopped is set only when speed falls from positive to zero.
                if (k1 > 0 && speed <= 0)
                    justStopped = true;
            }
        }
    }

    public static int idleTicks = 0;
    public static int accelX = Game.toFixed(26);
    public static int accelY = Game.toFixed(22);
    public static boolean autoAim = false;
    static int[] ammo = new int[3];
    static Actor controlledActor = null;
    public static int mode = 0;
    public static int attackPhase = -1;
    public static int facing = 0;
    public static boolean canPush = false;
    public static int aimDirection = -1;
    public static int difficulty = 3;
    static final int attackRange = Game.toFixed(128);
    public int level;
    public Actor target;
    private Actor target2;
    public Animator animator;
    Actor nextActor;
    Actor cellPrev;
    Actor partner;
    public short typeId;
    int[] bounds;
    public int animFrame;
    public int posX;
    public int posY;
    public int depth;
    public int spriteSet;
    public int animVariant;
    boolean hitPending;
    boolean drawn;
    public int frameIndex2;
    private boolean aiming;
    private boolean blocked2;
    private byte actionType;
    private byte actionSub;
    private int desiredDirX;
    private int desiredDirY;
    private int animFrame3;
    private int animStep2;
    private int baseTicks;
    private int lastHealth;
    private int anchorX;
    private int anchorY;
    private int aiMode;
    int speed = 0;
    int velX = 0;
    int velY = 0;
    int flags = 0;
    final byte stateBytes[] = new byte[19];
    final short stats[] = new short[10];
    int heading = 0;
    private boolean alert = false;
    int statIndex = 3;
    int turnSpeed = 0;
    private boolean justStopped = false;
    public boolean dead = false;
    public int pendingAction = -1;
    private int idleTimer = 0;
    private int actionTimer2 = 0;

}
