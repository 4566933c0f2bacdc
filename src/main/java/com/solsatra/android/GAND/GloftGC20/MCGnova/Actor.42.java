/*
 * Runs every in-game entity through one entry point, handleEvent. It first advances the actor's
 * frame and time counters at the current rate, then dispatches on kind to a per-kind handler; kind
 * 0, the player, is handled inline. Events are small codes: 0 is the per-frame tick, -1 sets the
 * player up, -2 restores it from Game.saveData and then runs the same setup, 1 reports a collision
 * and 2 a signal. The player tick is a two-level state machine on state and subState that reads
 * static input flags and the nearest-target fields, then clears its one-frame flags and retires
 * expired effect bits before handing the actor to Game.world. The static fields hold input,
 * one-frame flags, the time rate and effect bitmasks that every actor sees alike.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

final class Actor implements LayoutConstants, StateMachineTable {
    private static int viewAngle;
    static Actor player;
    private static Actor contactActor;
    private static int headTile;
    private static int groundTile;
    /**
     * Key flags here are only read in this code, never set. Fire is always tested as firePressed
     * or fireHeld, so either a fresh press or a held key counts. Up is tested as upPressed,
     * upLeftPressed or upRightPressed together, so the diagonals count as up wherever up is
     * checked.
     */
    private static boolean upPressed;
    private static boolean leftPressed;
    private static boolean rightPressed;
    private static boolean downHeld;
    private static boolean downPressed;
    private static boolean extendedSave;
    private static int previousTile;
    private static boolean leftKeyDown;
    private static boolean rightKeyDown;
    private static boolean upLeftPressed;
    private static boolean upRightPressed;
    private static boolean leftDown;
    private static boolean rightDown;
    private static boolean downLeftPressed;
    private static boolean downRightPressed;
    private static boolean firePressed;
    private static boolean fireHeld;
    private static boolean specialPressed;
    private static boolean leftHeld;
    private static boolean rightHeld;
    /**
     * When the ledge push in the ground check runs and ledgeKind equals 57 with a nonzero
     * ledgeSpeed, the push speed becomes random(ledgeSpeed) instead of the fixed 2816.
     */
    private static int ledgeKind;
    private static int ledgeSpeed;
    private static int zoneIndex = 13;
    private static int levelIndex = 2;
    private static int areaIndex = 6;
    /**
     * handleEvent resets this to -1 at the start of every call, before any dispatch.
     */
    private static int pendingCommand = -1;
    private static int commandParam = 0;
    private static int frameTime = 0;
    /**
     * Static scratch array of four ints handed to getBounds in player substate 21; its values are
     * copied into locals at once.
     */
    private static int[] boundsBuffer = new int[4];
    public static int currentLevel = 0;
    private static int speedUnit = 2048;
    private static int tileSize = 20;
    static int levelId;
    static int[] levelResults;
    /**
     * One-frame flags: the player tick clears nearEdge, frameContact, attackBlocked, skipUpdate,
     * frameTrigger and movementLocked after the state update, and skipGroundCheck right after the
     * ground check. A value set for them therefore lasts at most one player tick.
     */
    private static boolean nearEdge;
    private static boolean frameContact;
    private static boolean attackBlocked;
    private static boolean frameTrigger;
    private static boolean skipUpdate;
    private static boolean movementLocked;
    private static boolean skipGroundCheck;
    /**
     * Counted down by one on each player tick while positive, so this code stops it at 0.
     */
    static int cooldownTimer;
    /**
     * Latches a fire press. It is ORed with firePressed every tick and cleared only when substate
     * 4 counts a combo shot, so a tap between shots is not lost.
     */
    private static boolean fireQueued;
    /**
     * The sign selects the probe direction throughout: at zero or above, foot probes use bounds[3]
     * and step in +y; below zero they mirror to bounds[1] and step in -y. Expiry of effect bit 2
     * calls setGravity(768).
     */
    private static int gravity;
    /**
     * Slow-tick modes for the per-actor counters: halfRate advances stateFrames and stateTime on
     * even frames, quarterRate on every fourth frame. halfRate wins when both are set, and
     * timeScale is ignored while either is set.
     */
    private static boolean quarterRate;
    private static boolean halfRate;
    /**
     * Per-tick rate in 256ths: 256 advances the counters every frame, smaller values every 256 /
     * timeScale frames. It also stretches the trail origin in state 327680.
     */
    private static int timeScale;
    private static int timeScaleTimer;
    /**
     * Effect bits raised during the current tick. The tick copies them to previousEffects and
     * zeroes them, so a bit that is not raised again on the next tick counts as expired and its
     * side effect is undone.
     */
    private static int activeEffects;
    private static int previousEffects;
    private static Actor nearestEnemy;
    private static Actor secondaryTarget;
    public static byte[] saveData;
    private static int[][] gridData;
    Actor companion;
    AnimPlayer anim;
    /**
     * stateTime sums Game.frameTime and stateFrames counts ticks, both only on ticks the time rate
     * lets through. Substate checks use either one, such as stateTime > 250 or stateFrames >= 15.
     */
    public int stateTime;
    int prevX;
    int prevY;
    /**
     * Per-actor integer slots. For the player, slots 0 to 58 are saved and restored as one block.
     * Among them, vars[43] is the frame stamp the fire delays subtract from, vars[46] counts combo
     * shots, vars[48] counts quarter-rate ticks, and vars[55] with vars[56] give the slide scan
     * start and row.
     */
    int[] vars;
    /**
     * Edge box as used here: [0] left, [1] top, [2] right, [3] bottom. Probes add or subtract 1 to
     * reach the tile just outside an edge, and refreshBounds runs after every player tick.
     */
    int[] bounds;
    int storedScore;
    /**
     * State codes here are all multiples of 65536, from 65536 to 851968, and subState values are
     * local to each state. setState sets both at once, while setSubState changes only the second
     * and returns a boolean that callers test.
     */
    int state;
    int subState;
    public int stateFrames;
    int frame;
    int posX;
    int posY;
    /**
     * Kinds 9 and 22 set this to 201 from their pose, before or instead of running a handler.
     */
    int pendingAction;
    int accelX;
    int accelY;
    int velX;
    int velY;
    int storedLives;
    private int slideDir;
    int kind;
    /**
     * Holds -86065491 when no follow-up animation is queued, and every check here compares against
     * that value. playAnimation packs a queued animation and frame into it.
     */
    int nextAnim = -86065491;
    int[] params = null;
    Actor[] children = null;

    /**
     * Returns true when the event was handled. On the tick the counters advance first, so every
     * kind handler sees stateFrames and stateTime already updated for this frame.
     */
    public final boolean handleEvent(int event, int arg1, int arg2) {
        pendingCommand = -1;
        // Per-frame tick: advance the state counters at the current time rate.
        if (event == 0) {
            if (!halfRate && !quarterRate) {
                if (timeScale != 256) {
                    // A zero rate is raised to 1 so the division below has a divisor. That yields
                    // an interval of 256 frames, the slowest step this path allows.
                    if (timeScale == 0) {
                        timeScale = 1;
                    }
                    // Example: timeScale 64 gives an interval of 4, so the counters move only on
                    // frames whose counter is a multiple of 4. Integer division means timeScale
                    // 100 gives an interval of 2, the same as 128.
                    int interval = 256 / timeScale;
                    if (Game.frameCounter % interval == 0) {
                        stateFrames++;
                        stateTime += Game.frameTime;
                    }
                } else {
                    stateFrames++;
                    stateTime += Game.frameTime;
                }
            } else if (halfRate) {
                if ((Game.frameCounter & 1) == 0) {
                    stateFrames++;
                    stateTime += Game.frameTime;
                }
            } else if (quarterRate && (Game.frameCounter & 3) == 0) {
                stateFrames++;
                stateTime += Game.frameTime;
            }
        }
        // Dispatch by actor kind.
        switch (kind) {
            case -14:
                return handleKindMinus14(event, arg1);
            case -13:
                return handleKindMinus13(event);
            case -12:
                handleKindMinus12(event);
                return true;
            case -9:
                // Several kinds pick a handler variant from an option bit or a params entry before
                // delegating. The variant test runs on every event, not only on setup.
                return hasOption(Integer.MIN_VALUE) ? handleKindMinus9Option(event) : handleKindMinus9(event, null, -1);
            case -8:
                if (event != 0) {
                    return true;
                }
                handleKindMinus8();
                break;
            case -7:
                return handleKindMinus7(event);
            case -6:
                return handleKindMinus6(event);
            case -5:
                if (event != 0) {
                    return true;
                }
                break;
            case -4:
                if (event != 0) {
                    return true;
                }
                // Kind -4 runs its handler only while its animation is still playing. It then
                // leaves the switch like the other negative kinds, so handleEvent returns false
                // for it on the tick.
                if (!this.anim.isDone()) {
                    handleKindMinus4();
                }
                break;
            case -3:
                if (event != 0) {
                    return true;
                }
                handleKindMinus3();
                break;
            case -2:
                if (event != 0) {
                    return true;
                }
                handleKindMinus2();
                break;
            case -1:
                if (event != 0) {
                    return true;
                }
                handleKindMinus1();
                break;
            case 0:
                // The player.
                switch (event) {
                    case -2:
                        {
                            // Restore the player from the saved game, then fall through to the setup.
                            state = 0;
                            subState = 0;
                            resetState(Integer.MIN_VALUE);
                            Game.pendingCommand = 8;
                            Game.commandParam = 0;
                            // Children and every vars slot are cleared before loading. Slots from
                            // 59 on keep the zero set here, because the load loop fills only slots
                            // 0 to 58.
                            for (int index = 0; index < children.length; index++) {
                                children[index] = null;
                            }
                            for (int index = 0; index < vars.length; index++) {
                                vars[index] = 0;
                            }
                            // Each slot is a 4-byte int at offset index * 4, so vars[0] comes from
                            // offset 0 and vars[58] from 232; the fields after them begin at 236.
                            for (int index = 0; index < 59; index++) {
                                Actor.player.vars[index] = Game.readInt(Game.saveData, (index << 2) + 0);
                            }
                            // Rest of the layout: ints at 236, 240, 244 and 252 and a short at
                            // 256. With extendedSave there is also a byte at 258 and another at
                            // 261, and the short at 259 is read in every case.
                            Actor.player.storedLives = Game.readInt(Game.saveData, 236);
                            Actor.player.storedScore = Game.readInt(Game.saveData, 240);
                            activeEffects = Game.readInt(Game.saveData, 244);
                            Game.levelIndex = Game.readInt(Game.saveData, 252);
                            Game.areaIndex = Game.readShort(Game.saveData, 256);
                            if (Game.extendedSave) {
                                Game.slideDir = Game.readByte(Game.saveData, 258);
                                Game.zoneIndex = Game.readByte(Game.saveData, 261);
                            }
                            // The companion is stored as a short id and resolved through
                            // findActorById, so it points to whichever actor carries that id in
                            // the loaded level.
                            Game.savedCompanion = findActorById(Game.readShort(Game.saveData, 259));
                            // Levels whose Game.levelModes entry is 2 restore into state 524288,
                            // the one that runs move and updateRide. All others restore into
                            // 65536, subState 0.
                            if (Game.levelModes[Game.levelNumber] == 2) {
                                setState(524288, 0);
                            } else {
                                setState(65536, 0);
                            }
                            // Physics are reset after the state is set, and vars 36, 37 and 43 are
                            // zeroed, so the fire-delay stamp vars[43] does not carry over from
                            // the save.
                            resetPhysics();
                            vars[36] = 0;
                            vars[37] = 0;
                            vars[43] = 0;
                        }
                    case -1:
                        // Shared setup for -1 and for the fall-through from -2. The player is
                        // added to Game.world with argument 3, and both maximum and current energy
                        // are set to 640, the same cap that regeneration uses.
                        Game.world.addActor(this, 3);
                        setMaxEnergy(640);
                        setEnergy(640);
                        // Only a fresh start (-1) takes vars[35] from levelStartValues; a restore
                        // keeps the value loaded from the save.
                        if (event == -1) {
                            vars[35] = LayoutConstants.levelStartValues[levelId];
                        }
                        activeEffects = 0;
                        clearFlag(2);
                        break;
                    case 0:
                        // The latch runs before anything else in the tick, so a press seen on this
                        // frame is available to substate 4 further down.
                        fireQueued |= firePressed;
                        // While quarterRate is on, triggerEffect(512) is called on the first 151
                        // ticks only, because vars[48] is compared before it increments (0 through
                        // 150 pass). The expiry block below sets vars[48] back to 0 when bit 0x200
                        // disappears.
                        if (quarterRate && vars[48]++ <= 150) {
                            triggerEffect(512);
                        }
                        // Both targets start every tick as null. The aiming code below tests
                        // nearestEnemy for null before use, so with no target the pose is left as
                        // it is.
                        nearestEnemy = null;
                        secondaryTarget = null;
                        // The ground check is skipped for one tick when skipGroundCheck is set. It
                        // is always skipped in state 327680, and in state 458752 unless vertical
                        // speed is zero.
                        if (!skipGroundCheck && state != 327680 && (state != 458752 || velY == 0)) {
                            checkGround(true);
                            // Only tile 25, or a climbable ground tile when ability 32 is held,
                            // goes further. Without ability 32, tile 25 just triggers effect 16.
                            if (groundTile == 25 || hasAbility(32) && isClimbable(groundTile)) {
                                if (hasAbility(32)) {
                                    // Three probes decide climbing: the ground tile, and the tiles
                                    // 10 px to either side at bounds[3] + 1 - 10. Only when none
                                    // of them is climbable does this branch handle braking, tile
                                    // 25 and the edge flag.
                                    if (!isClimbable(groundTile) && !isClimbable(tileAt(this.posX + 10, bounds[3] + 1 - 10))
                                            && !isClimbable(tileAt(this.posX - 10, bounds[3] + 1 - 10))) {
                                        // Braking applies only at exactly speed 2816 with no
                                        // horizontal acceleration, and only when the tile 4 px
                                        // above the bottom on the trailing side is climbable. The
                                        // trailing side is x - 10 when moving right and x + 10
                                        // when moving left.
                                        if (Math.abs(this.velX) == 2816 && this.accelX == 0
                                                && isClimbable(tileAt(this.velX > 0 ? this.posX - 10 : this.posX + 10, bounds[3] - 4))) {
                                            brakeAtEdge();
                                        }
                                        if (groundTile == 25) {
                                            triggerEffect(16);
                                        }
                                        // nearEdge marks a blocking tile at the far end of the 20
                                        // px reach in the direction being pressed. For example, a
                                        // tile at x + 19 that blocks rightward while right is held
                                        // sets it.
                                        if (blocksRight(tileAt(this.posX + 20 - 1, bounds[3] - 1)) && rightPressed
                                                || blocksLeft(tileAt(this.posX - 20 + 1, bounds[3] - 1)) && leftPressed) {
                                            nearEdge = true;
                                        }
                                    } else {
                                        Actor.player.setStatus(268435456);
                                        // Picks the climbable tile. The ground tile wins, then the
                                        // left probe; the right probe is taken whenever the left
                                        // one is not climbable, even if the right one is not
                                        // climbable either.
                                        int tile = tileAt(this.posX - 10, bounds[3] + 1 - 10);
                                        int otherTile = tileAt(this.posX + 10, bounds[3] + 1 - 10);
                                        if (isClimbable(groundTile)) {
                                            tile = groundTile;
                                        } else if (!isClimbable(tile)) {
                                            tile = otherTile;
                                        }
                                        // previousTile is overwritten again at the end of the tick
                                        // with groundTile, so this value only serves code later in
                                        // the same tick, such as the snap in substate 1.
                                        previousTile = tile;
                                        nearEdge = true;
                                        if (subState == 1) {
                                            setSubState(0);
                                        }
                                        // The push runs only on the ground in state 65536 and
                                        // moves away from the side the tile blocks. A tile that
                                        // blocks rightward turns the player left at -2816; one
                                        // that blocks leftward turns it right at +2816.
                                        if (isOnGround() && state == 65536) {
                                            int pushSpeed = 2816;
                                            if (ledgeKind == 57 && ledgeSpeed != 0) {
                                                pushSpeed = random(ledgeSpeed);
                                            }
                                            // Pressing the diagonal up key against the facing
                                            // direction calls releaseLedge before the push is
                                            // applied.
                                            if (upLeftPressed && facingRight() || upRightPressed && facingLeft()) {
                                                releaseLedge();
                                            }
                                            if (blocksRight(tile)) {
                                                faceLeft();
                                                setVelocity(-pushSpeed, 0);
                                            } else if (blocksLeft(tile)) {
                                                faceRight();
                                                setVelocity(pushSpeed, 0);
                                            }
                                        }
                                    }
                                } else if (groundTile == 25) {
                                    triggerEffect(16);
                                }
                            }
                        }
                        // Touch type 2 sends the player to state 458752 with subState 704 when it
                        // is in state 327680, and with 701 otherwise; type 3 uses 703. Type 2 is
                        // tested first, so it wins when both apply.
                        if (isTouching(2)) {
                            if (Actor.player.state == 327680) {
                                setState(458752, 704);
                            } else {
                                Actor.player.setState(458752, 701);
                            }
                        } else if (isTouching(3)) {
                            Actor.player.setState(458752, 703);
                        }
                        // Cleared here rather than with the other one-frame flags, so a skip
                        // request affects exactly one ground check.
                        skipGroundCheck = false;
                        // With skipUpdate set the whole state update is skipped for this tick, but
                        // the end-of-tick bookkeeping below still runs.
                        if (!skipUpdate) {
                            contactActor = null;
                            // Regenerate energy after the level's delay.
                            if (LayoutConstants.regenDelays[levelId] != -86065491
                                    && Game.frameCounter - vars[38] > LayoutConstants.regenDelays[levelId]
                                    && Actor.player.state != 327680
                                    && Actor.player.state != 458752 && getEnergy() < 640) {
                                // Energy rises by one per tick and lands exactly on 640: 638
                                // becomes 639, and at 639 setEnergy(640) is used instead. With a
                                // delay of 90 and vars[38] at 1000, regeneration starts on frame
                                // 1091.
                                if (getEnergy() + 1 < 640) {
                                    addEnergy(1);
                                } else {
                                    setEnergy(640);
                                }
                            }
                            // Nested switches here have two exits. break stateSwitch skips the
                            // rest of the state. A plain break in the 65536 substate switch falls
                            // to the shared tail after it, and in 458752 it falls to updateDeath.
                            stateSwitch: switch (state) {
                                case 65536:
                                    {
                                        // Substates 10 to 12 position themselves with the edge
                                        // scan and fall logic below, so the generic move is
                                        // skipped for them.
                                        if (subState < 10 || subState > 12) {
                                            move(true);
                                        }
                                        switch (subState) {
                                            case 0:
                                            case 5:
                                            case 19:
                                                break;
                                            case 1:
                                                {
                                                    // With ability 16, a rightward speed of 4224 or more
                                                    // is clamped to 4224 and horizontal acceleration is
                                                    // removed; the vertical part stays as it is.
                                                    if (hasAbility(16) && this.velX >= 4224) {
                                                        setVelocityX(4224);
                                                        setAcceleration(0, accelY);
                                                    }
                                                    // setSubState(21) only counts when it returns true.
                                                    // If the special cannot start, the normal input
                                                    // handling below still runs on the same tick.
                                                    if (!specialPressed || !setSubState(21)) {
                                                        if (upPressed || upLeftPressed || upRightPressed) {
                                                            setState(131072, 200);
                                                            break stateSwitch;
                                                        }
                                                        // Without fire, down crouches into substate 10.
                                                        // Letting go of the facing direction ends the walk
                                                        // in 206 when ability 16 is held and |velX| exceeds
                                                        // 341, otherwise in 19.
                                                        if (!firePressed && !fireHeld) {
                                                            if (downPressed) {
                                                                setSubState(10);
                                                            } else if ((!rightPressed || !facingRight()) && (!leftPressed || !facingLeft())) {
                                                                if (hasAbility(16) && Math.abs(this.velX) > 341) {
                                                                    setState(65536, 206);
                                                                } else {
                                                                    setState(65536, 19);
                                                                }
                                                            }
                                                        } else {
                                                            int targetInReach = nearestEnemy != null && nearestEnemy.isKind(13) ? 1 : 0;
                                                            if (canSpecialAttack()) {
                                                                setSubState(16);
                                                            } else if (targetInReach != 0) {
                                                                if (canInterrupt()) {
                                                                    setSubState(17);
                                                                }
                                                            } else if (rightPressed && facingRight() || leftPressed && facingLeft()) {
                                                                setStatus(536870912);
                                                                // Shots while walking are rate limited: one fires
                                                                // only when at least delayFor(3) frames have passed
                                                                // since vars[43] and attackBlocked is clear. The
                                                                // frame from pickFrame(78) is kept in vars[2].
                                                                if (Game.frameCounter - vars[43] >= delayFor(3) && !attackBlocked) {
                                                                    int shotFrame = pickFrame(78);
                                                                    vars[2] = shotFrame;
                                                                    spawnProjectile(0, 78, shotFrame, 0, 12);
                                                                }
                                                            } else if (vars[40] != 0 && Game.frameCounter - vars[43] <= delayFor(0)) {
                                                                setState(65536, 0);
                                                            } else {
                                                                setState(65536, 4);
                                                            }
                                                            // vars[1] counts every tick on which fire was
                                                            // handled in this substate, whether or not a shot
                                                            // was spawned.
                                                            vars[1]++;
                                                        }
                                                    }
                                                    // Ability 1 shows pose 7 while moving against the
                                                    // facing direction and pose 10 otherwise. setPose is
                                                    // called only when the pose differs.
                                                    if (hasAbility(1) && subState == 1) {
                                                        int aimPose;
                                                        if (getMoveDir()[0] > 0 && facingLeft() || getMoveDir()[0] < 0 && facingRight()) {
                                                            aimPose = 7;
                                                        } else {
                                                            aimPose = 10;
                                                        }
                                                        if (aimPose != getPose()) {
                                                            setPose(aimPose);
                                                        }
                                                    }
                                                    // Off the ground with no platform: if the tile left
                                                    // behind is solid, the player is snapped back to the
                                                    // row snapToTile gives for one tile past the bottom
                                                    // edge, or past the top edge under negative gravity.
                                                    // Only if that still leaves it airborne does it
                                                    // switch to state 131072 subState 204.
                                                    if (!isOnGround() && getPlatform() == null) {
                                                        if (isSolid(previousTile)) {
                                                            if (gravity >= 0) {
                                                                setY(snapToTile(bounds[3] + 20 - 1));
                                                            } else {
                                                                setY(snapToTile(bounds[1] - 20 + 1) + 20);
                                                            }
                                                        }
                                                        if (!isOnGround()) {
                                                            setState(131072, 204);
                                                        }
                                                        break stateSwitch;
                                                    }
                                                    updateSprite();
                                                    break stateSwitch;
                                                }
                                            case 4:
                                                if (!isOnGround() && getPlatform() == null) {
                                                    setState(131072, 204);
                                                    break stateSwitch;
                                                }
                                                // Stopping rule: with no acceleration, or with speed
                                                // above 341, and the facing direction not held, halt
                                                // only when speed and acceleration share a sign,
                                                // meaning the player is not already braking.
                                                // Otherwise halt at once.
                                                if ((this.accelX == 0 || Math.abs(this.velX) > 341) && (facingLeft() ? !leftHeld : !rightHeld)) {
                                                    int velocity = this.velX;
                                                    int acceleration = this.accelX;
                                                    if ((velocity >= 0 && acceleration >= 0 || velocity <= 0 && acceleration <= 0 ? 1 : 0) != 0) {
                                                        setAcceleration(0, accelY);
                                                        halt();
                                                    }
                                                } else {
                                                    setAcceleration(0, accelY);
                                                    halt();
                                                }
                                                if (downPressed) {
                                                    if (setSubState(10)) {
                                                        break stateSwitch;
                                                    }
                                                } else {
                                                    if (upPressed || upLeftPressed || upRightPressed) {
                                                        if (setState(131072, 200)) {}
                                                        break stateSwitch;
                                                    }
                                                    if (!rightPressed && !rightKeyDown) {
                                                        if (!leftPressed && !leftKeyDown) {
                                                            if (nearestEnemy != null && nearestEnemy.isKind(13)) {
                                                                setState(65536, 17);
                                                                break stateSwitch;
                                                            }
                                                        } else {
                                                            faceLeft();
                                                            if (setState(65536, 1)) {
                                                                break stateSwitch;
                                                            }
                                                        }
                                                    } else {
                                                        faceRight();
                                                        if (setState(65536, 1)) {
                                                            break stateSwitch;
                                                        }
                                                    }
                                                }
                                                // Combo firing applies only while vars[40] is 0.
                                                // Counting goes on while fire is queued or held, or
                                                // while vars[46] is still below 3.
                                                if (vars[40] == 0) {
                                                    int comboAllowed;
                                                    if (vars[46] < 3) {
                                                        comboAllowed = 1;
                                                    } else {
                                                        comboAllowed = 0;
                                                    }
                                                    int fireRequested;
                                                    if (!fireQueued && !fireHeld) {
                                                        fireRequested = 0;
                                                    } else {
                                                        fireRequested = 1;
                                                    }
                                                    if (nearestEnemy != null && nearestEnemy.isAlive()) {
                                                        if (nearestEnemy.isKind(13)) {
                                                            setPose(28);
                                                        } else {
                                                            int dx = targetX(nearestEnemy) - sourceX(this);
                                                            int dy = targetY(nearestEnemy) - sourceY(Actor.player);
                                                            int angle = Game.viewAngle;
                                                            // The aim index comes from angleIndex with base 52.
                                                            // When it is below 52 and the target's bottom row
                                                            // matches the player's by snapToTile, 40 is added,
                                                            // so index 50 becomes 90 for a target standing level
                                                            // with the player.
                                                            int aim = angleIndex(dx, dy, 52, 42);
                                                            applyPose(aim < 52 && (nearestEnemy != null
                                                                    && snapToTile(nearestEnemy.bounds[3] + 1) == snapToTile(bounds[3] + 1) ? 1 : 0) != 0
                                                                    ? aim + 40 : aim, -86065491);
                                                        }
                                                    }
                                                    spawnProjectile(0, 52, getPose(), this.anim.frame, 12);
                                                    // Example: with fire released and vars[46] at 3, the
                                                    // player returns to subState 0. With fire held, each
                                                    // tick on which stateFrames has reached 2 clears
                                                    // fireQueued, restarts stateFrames and raises
                                                    // vars[46], giving one counted shot every two ticks.
                                                    if (fireRequested == 0 && comboAllowed == 0 || stateFrames < 2) {
                                                        if (fireRequested == 0 && comboAllowed == 0) {
                                                            setSubState(0);
                                                        }
                                                    } else {
                                                        fireQueued = false;
                                                        stateFrames = 0;
                                                        vars[46]++;
                                                    }
                                                }
                                                break stateSwitch;
                                            case 6:
                                                updateAttack();
                                                break stateSwitch;
                                            case 8:
                                                // Leaves once stateTime exceeds 250. stateTime is in
                                                // the same units as Game.frameTime and advances only
                                                // on rate-permitted ticks, so slow rates stretch
                                                // this wait.
                                                if (stateTime > 250) {
                                                    setState(65536, 0);
                                                }
                                                break stateSwitch;
                                            case 10:
                                            case 11:
                                            case 12:
                                                {
                                                    // Substate 11 probes the tile at the player's x at
                                                    // bounds[3] + 1 - 60, mirrored to bounds[1] - 1 + 60
                                                    // under negative gravity. After more than 3 frames,
                                                    // a non-solid tile there moves it to substate 12.
                                                    if (subState == 11) {
                                                        int probeY = gravity >= 0 ? bounds[3] + 1 - 60 : bounds[1] - 1 + 60;
                                                        int tile = tileAt(this.posX, probeY);
                                                        if (stateFrames > 3 && !isSolid(tile)) {
                                                            setSubState(12);
                                                        }
                                                    }
                                                    int edgeFound;
                                                    // edgeFound starts true when the ground tile itself
                                                    // blocks the facing side.
                                                    if (facingLeft() && blocksLeft(groundTile) || facingRight() && blocksRight(groundTile)) {
                                                        edgeFound = 1;
                                                    } else {
                                                        edgeFound = 0;
                                                    }
                                                    int startX = this.posX;
                                                    int rowY;
                                                    if (gravity >= 0) {
                                                        rowY = this.posY - 10;
                                                    } else {
                                                        rowY = this.posY + 10;
                                                    }
                                                    int scanX;
                                                    // Look for a blocking tile ahead along the row.
                                                    scan: {
                                                        // Example: facing left with posX 100 and bounds[0]
                                                        // 80, the scan checks x 100 and 80, then stops at 60
                                                        // because 60 <= 79. If nothing blocks, scanX returns
                                                        // to posX, so the alignment below uses the player's
                                                        // own column.
                                                        if (facingLeft()) {
                                                            scanX = this.posX;
                                                            while (true) {
                                                                if (scanX <= bounds[0] - 1) {
                                                                    scanX = startX;
                                                                    break;
                                                                }
                                                                if (blocksLeft(tileAt(scanX, rowY))) {
                                                                    edgeFound = 1;
                                                                    break;
                                                                }
                                                                scanX -= 20;
                                                            }
                                                        } else {
                                                            if (facingRight()) {
                                                                for (scanX = this.posX; scanX < bounds[2] + 1; scanX += 20) {
                                                                    if (blocksRight(tileAt(scanX, rowY))) {
                                                                        edgeFound = 1;
                                                                        break scan;
                                                                    }
                                                                }
                                                            }
                                                            scanX = startX;
                                                        }
                                                    }
                                                    // With no edge ahead and no vertical speed, slideDir
                                                    // picks a second scan that starts at vars[55] and
                                                    // runs along row vars[56] in 20 px steps toward the
                                                    // matching edge. The first tile numbered 20 or more
                                                    // aligns that edge against the tile's near side.
                                                    if (edgeFound == 0 && velY == 0) {
                                                        if (slideDir > 0) {
                                                            for (int column = vars[55]; column <= snapToTile(bounds[2]); column += 20) {
                                                                if (tileAt(column, vars[56]) >= 20) {
                                                                    alignEdge(snapToTile(column) - 1, bounds[2]);
                                                                    break;
                                                                }
                                                            }
                                                        } else if (slideDir < 0) {
                                                            for (int column = vars[55]; column >= snapToTile(bounds[0]); column -= 20) {
                                                                if (tileAt(column, vars[56]) >= 20) {
                                                                    alignEdge(snapToTile(column) + 20, bounds[0]);
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // Facing right aligns bounds[2] to the left side of
                                                    // the blocking column. Facing left aligns bounds[0]
                                                    // to its right side, 20 px further on.
                                                    if (edgeFound != 0) {
                                                        halt();
                                                        alignEdge(facingRight() ? snapToTile(scanX) : snapToTile(scanX) + 20, facingRight() ? bounds[2] : bounds[0]);
                                                        break stateSwitch;
                                                    }
                                                    // A platform takes over all vertical handling. If
                                                    // airborne with nothing solid 20 px past the edge in
                                                    // the gravity direction, the player drops into
                                                    // 131072 subState 204 with a quarter of its speed
                                                    // (4096 becomes 1024 via >> 2). With solid ground
                                                    // just beyond, it is pulled toward it at 2048
                                                    // instead.
                                                    if (getPlatform() == null) {
                                                        if (!isOnGround()) {
                                                            if (!isSolidAt(this.posX, gravity >= 0 ? bounds[3] + 20 : bounds[1] - 20)) {
                                                                setVelocityX(this.velX >> 2);
                                                                setState(131072, 204);
                                                            } else {
                                                                setVelocityY(gravity >= 0 ? 2048 : -2048);
                                                            }
                                                        } else if (velY > 0 && !isClimbable(groundTile)) {
                                                            // Landing snaps to the tile row just past the edge
                                                            // and calls land only while velY is positive and the
                                                            // ground tile is not climbable.
                                                            setY(snapToTile(gravity >= 0 ? bounds[3] + 1 : bounds[1] - 1));
                                                            land();
                                                        }
                                                    }
                                                    break stateSwitch;
                                                }
                                            case 17:
                                                {
                                                    // Substate 17, reached when the nearest target is
                                                    // kind 13, holds the player until down, up or a
                                                    // direction arrives. Sideways moves also need
                                                    // canInterrupt to return true.
                                                    if (downPressed) {
                                                        setSubState(10);
                                                        break stateSwitch;
                                                    }
                                                    if (!upPressed && !upLeftPressed && !upRightPressed) {
                                                        if (rightPressed && canInterrupt()) {
                                                            faceRight();
                                                            setState(65536, 1);
                                                            break stateSwitch;
                                                        }
                                                        if (leftPressed && canInterrupt()) {
                                                            faceLeft();
                                                            setState(65536, 1);
                                                        }
                                                        break stateSwitch;
                                                    }
                                                    setState(131072, 200);
                                                    break stateSwitch;
                                                }
                                            case 21:
                                                // Once the special animation has finished, a kind -6
                                                // effect actor is spawned at the centre of the
                                                // player's box, with its own AnimPlayer from
                                                // Game.sprites[20] at pose 59.
                                                if (isAnimationFinished()) {
                                                    int[] box = Actor.player.getBounds(boundsBuffer, 0);
                                                    // Addition binds tighter than the shift, so this is
                                                    // (left + right) / 2: a box from 40 to 80 gives 60,
                                                    // and top 60 with bottom 100 gives 80.
                                                    int centerX = box[0] + box[2] >> 1;
                                                    int top = box[1];
                                                    int centerY = box[3] + top >> 1;
                                                    Game.playSound(36);
                                                    Actor effect = spawnEffect(-6, centerX, centerY);
                                                    effect.setState(18, 16);
                                                    effect.anim = new AnimPlayer(Game.sprites[20], centerX, centerY);
                                                    effect.applyPose(59, -1);
                                                }
                                                break stateSwitch;
                                            case 22:
                                            case 24:
                                                {
                                                    advanceAction();
                                                    refreshBounds();
                                                    break stateSwitch;
                                                }
                                            case 23:
                                                {
                                                    advanceAction();
                                                    break stateSwitch;
                                                }
                                            case 27:
                                            case 28:
                                                {
                                                    updateAttack();
                                                    advanceAction();
                                                    break stateSwitch;
                                                }
                                            case 33:
                                                {
                                                    // Substate 33 waits only while the player is
                                                    // braking, with speed and acceleration of opposite
                                                    // signs and speed not yet zero. For example, velX
                                                    // 1000 with accelX -272 stays, while velX 0 returns
                                                    // to substate 0.
                                                    int velocity = this.velX;
                                                    int acceleration = this.accelX;
                                                    if ((velocity >= 0 && acceleration >= 0 || velocity <= 0 && acceleration <= 0 ? 1 : 0) == 0
                                                            && this.velX != 0) {
                                                        break stateSwitch;
                                                    }
                                                    setSubState(0);
                                                    break stateSwitch;
                                                }
                                            case 206:
                                                // Skid with ability 16: if facing and travel
                                                // disagree, brake at 272 against the motion. The
                                                // skid lasts while speed exceeds 341, the facing key
                                                // is not held and the player is still braking; after
                                                // that, acceleration and speed are cleared, the pose
                                                // is reset and subState 0 is set. Without ability 16
                                                // nothing happens here.
                                                if (hasAbility(16)) {
                                                    if (facingRight() != this.velX > 0) {
                                                        setAcceleration(this.velX > 0 ? -272 : 272, accelY);
                                                    }
                                                    if (nextAnim != -86065491 && isAnimationFinished()) {
                                                        playQueued(0);
                                                    }
                                                    if (Math.abs(this.velX) > 341 && (facingLeft() ? !leftHeld : !rightHeld)) {
                                                        int velocity = this.velX;
                                                        int acceleration = this.accelX;
                                                        if ((velocity >= 0 && acceleration >= 0 || velocity <= 0 && acceleration <= 0 ? 1 : 0) == 0) {
                                                            break;
                                                        }
                                                    }
                                                    setAcceleration(0, accelY);
                                                    halt();
                                                    setPose(-1);
                                                    setSubState(0);
                                                }
                                                break;
                                            default:
                                                break stateSwitch;
                                        }
                                        // Shared tail, reached from subStates 0, 5, 19 and 206;
                                        // every other substate leaves through break stateSwitch.
                                        Actor platform = getPlatform();
                                        if (!isOnGround() && platform == null) {
                                            setState(131072, 204);
                                            break;
                                        }
                                        // Idle auto-aim runs only in subState 0, when Game.lastKey
                                        // is 19, nothing is queued in nextAnim, the target is
                                        // alive and ability 1 is absent. A kind 13 target always
                                        // gets pose 28.
                                        if (subState == 0 && Game.lastKey == 19 && nextAnim == -86065491 && nearestEnemy != null && nearestEnemy.isAlive()
                                                && !hasAbility(1)) {
                                            if (nearestEnemy.isKind(13)) {
                                                setPose(28);
                                            } else {
                                                int dx = targetX(nearestEnemy) - sourceX(this);
                                                int dy = targetY(nearestEnemy) - sourceY(Actor.player);
                                                int angle = Game.viewAngle;
                                                // Poses here use base 65. A level target below 65
                                                // gets 33 added, indices 59 to 64 go through
                                                // remapAim, and with vars[40] at 1 the index is
                                                // rebuilt from aimSector in steps of 3, so sector 67
                                                // becomes (67 - 65) * 3 + 65 = 71.
                                                int aim = angleIndex(dx, dy, 65, 42);
                                                if (aim < 65 && (nearestEnemy != null && snapToTile(nearestEnemy.bounds[3] + 1) == snapToTile(bounds[3] + 1) ? 1
                                                        : 0) != 0) {
                                                    aim += 33;
                                                }
                                                if (aim >= 59 && aim <= 64) {
                                                    aim = remapAim(aim);
                                                }
                                                if (vars[40] == 1) {
                                                    int dx2 = targetX(nearestEnemy) - sourceX(this);
                                                    int dy2 = targetY(nearestEnemy) - sourceY(Actor.player);
                                                    int angle2 = Game.viewAngle;
                                                    aim = (aimSector(dx2, dy2, 65, 128, facingRight()) - 65) * 3 + 65;
                                                }
                                                setPose(aim);
                                            }
                                        }
                                        if (specialPressed && setSubState(21)) {
                                            break;
                                        }
                                        // Movement has priority when fire is up, or when the
                                        // vars[40] delay is still running (no more than
                                        // delayFor(0) frames since vars[43]). Right and left both
                                        // go to 65536 subState 1 with no faceLeft or faceRight
                                        // call here. Down crouches only on the tick it is pressed,
                                        // not while downHeld is set.
                                        if (!firePressed && !fireHeld || vars[40] != 0 && Game.frameCounter - vars[43] <= delayFor(0)) {
                                            if (!upPressed && !upLeftPressed && !upRightPressed) {
                                                if (rightPressed) {
                                                    setState(65536, 1);
                                                    break;
                                                }
                                                if (leftPressed) {
                                                    setState(65536, 1);
                                                    break;
                                                }
                                                if (!downHeld && downPressed) {
                                                    setSubState(10);
                                                }
                                                break;
                                            }
                                            setState(131072, 200);
                                            break;
                                        }
                                        // With fire: a special attack if canSpecialAttack allows
                                        // it, then subState 17 for a kind 13 target, otherwise the
                                        // firing stance, 65536 subState 4.
                                        int targetInReach = nearestEnemy != null && nearestEnemy.isKind(13) ? 1 : 0;
                                        if (canSpecialAttack()) {
                                            setSubState(16);
                                            break;
                                        }
                                        if (targetInReach != 0) {
                                            setSubState(17);
                                            break;
                                        }
                                        setState(65536, 4);
                                        break;
                                    }
                                case 131072:
                                    // updateJump may change state, so the air control and firing
                                    // below run only if the player is still in 131072.
                                    move(true);
                                    updateJump();
                                    if (state == 131072) {
                                        // Air steering is skipped while movementLocked is set or
                                        // in subStates 208 and 209. From rest a direction starts
                                        // at ±2048; pressing against the facing direction adds
                                        // ±4096, so -2048 becomes 2048 and 3000 becomes -1096.
                                        if (!movementLocked && (subState < 208 || subState > 209)) {
                                            if (!rightDown && !rightPressed) {
                                                if (leftDown || leftPressed) {
                                                    if (this.velX == 0) {
                                                        setVelocityX(-2048);
                                                    } else if (facingRight()) {
                                                        setVelocityX(this.velX - 4096);
                                                    }
                                                    faceLeft();
                                                }
                                            } else {
                                                if (this.velX == 0) {
                                                    setVelocityX(2048);
                                                } else if (facingLeft()) {
                                                    setVelocityX(this.velX + 4096);
                                                }
                                                faceRight();
                                            }
                                            // Held fire shoots when the fire timer is 0, vars[45]
                                            // is 0 and the vars[40] delay has passed. The timer
                                            // then counts up and wraps to 0 at delayFor(3), so
                                            // with delayFor(3) = 6 a held button can fire every
                                            // sixth tick. Releasing fire resets the timer to 0.
                                            if (fireHeld && !attackBlocked) {
                                                if (vars[3] != -86065491) {
                                                    setStatus(536870912);
                                                }
                                                if (getFireTimer() == 0 && vars[45] == 0 && (vars[40] == 0 || Game.frameCounter - vars[43] > delayFor(0))) {
                                                    int shotFrame = pickFrame(657);
                                                    vars[3] = shotFrame;
                                                    setStatus(536870912);
                                                    Actor shot = spawnProjectile(0, 657, shotFrame, 0, 12);
                                                    if (vars[40] == 1 && shot != null) {
                                                        int shotPose = shot.getPose();
                                                        // When vars[40] is 1, the stored frame follows the
                                                        // spawned shot's pose: pose 40 gives (41 - 40) * 3 +
                                                        // 657 = 660.
                                                        vars[3] = (41 - shotPose) * 3 + 657;
                                                    }
                                                }
                                                setFireTimer(getFireTimer() + 1);
                                                if (getFireTimer() >= delayFor(3)) {
                                                    setFireTimer(0);
                                                }
                                            } else {
                                                setFireTimer(0);
                                            }
                                        }
                                        // Speed is capped at 7680 in +y only; speed in the other
                                        // direction is not limited here.
                                        if (velY > 7680) {
                                            setVelocityY(7680);
                                        }
                                        updateSprite();
                                        // Touching a wall while moving sideways switches to state
                                        // 720896 subState 1004.
                                        if (touchingWall() && this.velX != 0) {
                                            setState(720896, 1004);
                                        }
                                    }
                                    break;
                                case 196608:
                                    {
                                        switch (subState) {
                                            // State 196608: substate 302 calls move(false) and
                                            // aims at the target with pose base 127. Any fire
                                            // input moves to 305, which shoots through shoot(1,
                                            // 114) once the vars[40] delay allows.
                                            case 302:
                                                {
                                                    updateAttack();
                                                    move(false);
                                                    if (nearestEnemy != null && nearestEnemy.isAlive()) {
                                                        int dx = targetX(nearestEnemy) - sourceX(this);
                                                        int dy = targetY(nearestEnemy) - sourceY(Actor.player);
                                                        int angle = Game.viewAngle;
                                                        setPose(angleIndex(dx, dy, 127, 42));
                                                    }
                                                    if (!firePressed && !fireHeld) {
                                                        break;
                                                    }
                                                    setSubState(305);
                                                    break;
                                                }
                                            case 305:
                                                updateAttack();
                                                move(false);
                                                if (vars[40] != 0 && Game.frameCounter - vars[43] <= delayFor(0)) {
                                                    break;
                                                }
                                                shoot(1, 114);
                                                break;
                                            default:
                                                break;
                                        }
                                        // After either substate, tile 24 at the head, or 10 px
                                        // above the top edge, moves the player to state 393216
                                        // subState 600, the state that runs updateSwim.
                                        if (headTile != 24 && tileAt(this.posX, bounds[1] - 10) != 24) {
                                            break;
                                        }
                                        setState(393216, 600);
                                        break;
                                    }
                                case 262144:
                                    updateClimb();
                                    break;
                                case 327680:
                                    {
                                        // Remembers the position before updateDash. If the dash
                                        // did not move the player this tick, the trail starts from
                                        // prevX and prevY instead.
                                        int fromX = this.posX;
                                        int fromY = this.posY;
                                        updateDash();
                                        if (fromX == this.posX && fromY == this.posY) {
                                            fromX = prevX;
                                            fromY = prevY;
                                        }
                                        // In slow motion the origin is pushed back by 256 /
                                        // timeScale so the trail keeps its on-screen length. At
                                        // timeScale 128, moving from x 100 to 110 gives (-10 << 8)
                                        // / 128 + 110 = 90.
                                        if (timeScale < 256) {
                                            int currentX = this.posX;
                                            fromX = (fromX - this.posX << 8) / timeScale + currentX;
                                            fromY = this.posY + (fromY - this.posY << 8) / timeScale;
                                        }
                                        // Leave a trail between the old and the new position.
                                        if (subState != 508) {
                                            int variant = random(4);
                                            Actor trail = spawnActor(-4, fromX, fromY, 54, 0, Game.sprites[12]);
                                            animateParticle(trail);
                                            animateParticle(trail);
                                            animateParticle(trail);
                                            spawnTrail(variant, fromX, fromY, this.posX, this.posY);
                                            // Particles sit at 0, 1/4, 1/2 and 3/4 of the segment,
                                            // so from x 90 to 110 they appear at 90, 95, 100 and
                                            // 105. animateParticle is applied to them three, two,
                                            // one and zero times. subState 508 draws no trail.
                                            Actor quarterTrail = spawnActor(-4, fromX + (this.posX - fromX) / 4, fromY + (this.posY - fromY) / 4, 54, 0,
                                                    Game.sprites[12]);
                                            animateParticle(quarterTrail);
                                            animateParticle(quarterTrail);
                                            animateParticle(spawnActor(-4, fromX + (this.posX - fromX) / 2, fromY + (this.posY - fromY) / 2, 54, 0, Game.sprites[12]));
                                            spawnActor(-4, fromX + (this.posX - fromX) * 3 / 4, fromY + (this.posY - fromY) * 3 / 4, 54, 0,
                                                    Game.sprites[12]);
                                        }
                                        break;
                                    }
                                case 393216:
                                    move(true);
                                    updateSwim();
                                    break;
                                case 458752:
                                    switch (subState) {
                                        // 702, 704, 706 and 707 call Game.changeMode(25) under
                                        // their own conditions and leave with break stateSwitch,
                                        // so they skip updateDeath. 703 and 705 use a plain break
                                        // and go on to updateDeath and the off-screen check below.
                                        case 701:
                                            // 701 drains 80 energy per tick while energy is
                                            // positive, so a full 640 is gone in 8 ticks.
                                            if (getEnergy() > 0) {
                                                addEnergy(-80);
                                            }
                                            break stateSwitch;
                                        case 702:
                                            Game.changeMode(25);
                                            break stateSwitch;
                                        case 703:
                                            // 703 calls changeMode(25) once the player is off
                                            // screen; otherwise it drains energy only while
                                            // vars[58] is 1.
                                            if (!isOnScreen()) {
                                                Game.changeMode(25);
                                                break;
                                            }
                                            if (getEnergy() > 0 && vars[58] == 1) {
                                                addEnergy(-80);
                                            }
                                            break;
                                        case 704:
                                            if (isAnimationFinished()) {
                                                Game.changeMode(25);
                                            }
                                            break stateSwitch;
                                        case 705:
                                            break;
                                        case 706:
                                            if (stateFrames >= 15) {
                                                Game.changeMode(25);
                                            }
                                            break stateSwitch;
                                        case 707:
                                            {
                                                // 707 waits while airborne; on ground or a platform
                                                // it moves to 708, and if it leaves the screen first
                                                // it calls changeMode(25).
                                                if (!isOnGround() && getPlatform() == null) {
                                                    if (!isOnScreen()) {
                                                        Game.changeMode(25);
                                                    }
                                                    break stateSwitch;
                                                }
                                                setSubState(708);
                                                break stateSwitch;
                                            }
                                        default:
                                            break stateSwitch;
                                    }
                                    updateDeath();
                                    if (!isOnScreen()) {
                                        Game.changeMode(25);
                                    }
                                    break;
                                case 524288:
                                    move(true);
                                    updateRide();
                                    break;
                                case 589824:
                                    updateCutscene();
                                    break;
                                case 655360:
                                    // State 655360 cycles through four substates: 900 stands and
                                    // aims with base 567, 901 walks while the facing direction is
                                    // held, 902 is airborne until ground and then sets 547, and
                                    // 904 shoots with shoot(0, 554) once the vars[40] delay
                                    // allows. Fire from 900 or 901 goes to 904.
                                    switch (subState) {
                                        case 900:
                                            {
                                                move(true);
                                                if (nearestEnemy != null && nearestEnemy.isAlive()) {
                                                    int dx = targetX(nearestEnemy) - sourceX(this);
                                                    int dy = targetY(nearestEnemy) - sourceY(Actor.player);
                                                    int angle = Game.viewAngle;
                                                    setPose(angleIndex(dx, dy, 567, 42));
                                                }
                                                if (!firePressed && !fireHeld) {
                                                    if (rightPressed) {
                                                        faceRight();
                                                        setSubState(901);
                                                        break;
                                                    }
                                                    if (leftPressed) {
                                                        faceLeft();
                                                        setSubState(901);
                                                    }
                                                    break;
                                                }
                                                setSubState(904);
                                                break;
                                            }
                                        case 901:
                                            {
                                                // Walking continues only while the facing key is
                                                // held; releasing it or pressing the other way
                                                // returns to 900, where turning happens. Walking off
                                                // the ground without a platform moves to 902.
                                                if (rightPressed && facingRight() || leftPressed && facingLeft()) {
                                                    if (!isOnGround() && getPlatform() == null) {
                                                        if (!isOnGround()) {
                                                            setSubState(902);
                                                        }
                                                        break;
                                                    }
                                                    move(true);
                                                    if (!firePressed && !fireHeld) {
                                                        break;
                                                    }
                                                    setSubState(904);
                                                    break;
                                                }
                                                setSubState(900);
                                                break;
                                            }
                                        case 902:
                                            if (isOnGround()) {
                                                setSubState(547);
                                            }
                                            break;
                                        case 904:
                                            if (vars[40] != 0 && Game.frameCounter - vars[43] <= delayFor(0)) {
                                                break;
                                            }
                                            shoot(0, 554);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 720896:
                                    // Wall state 720896: ground always ends it in 65536. Losing
                                    // the wall ends it in 131072 subState 204, except in 1003,
                                    // which skips the wall test.
                                    if (isOnGround()) {
                                        setState(65536, 0);
                                        break;
                                    }
                                    if (subState != 1003 && !touchingWall()) {
                                        setState(131072, 204);
                                        break;
                                    }
                                    switch (subState) {
                                        case 1000:
                                        case 1004:
                                            {
                                                move(false);
                                                if (nearestEnemy != null && nearestEnemy.isAlive() && subState != 1004) {
                                                    int dx = targetX(nearestEnemy) - sourceX(this);
                                                    int dy = targetY(nearestEnemy) - sourceY(Actor.player);
                                                    int angle = Game.viewAngle;
                                                    setPose(angleIndex(dx, dy, 535, 42));
                                                }
                                                // Without fire, pressing away from the wall the
                                                // player faces, diagonals included, moves to 1002.
                                                // Fire moves to 1001, which shoots with shoot(1,
                                                // 114) once the vars[40] delay allows. 1004 does not
                                                // aim.
                                                if (!firePressed && !fireHeld) {
                                                    if (facingRight() && (leftKeyDown || upLeftPressed || downLeftPressed)
                                                            || facingLeft() && (rightKeyDown || upRightPressed || downRightPressed)) {
                                                        setSubState(1002);
                                                    }
                                                    break;
                                                }
                                                setSubState(1001);
                                                break;
                                            }
                                        case 1001:
                                            if (vars[40] != 0 && Game.frameCounter - vars[43] <= delayFor(0)) {
                                                break;
                                            }
                                            shoot(1, 114);
                                            break;
                                        case 1003:
                                            {
                                                updateWallSlide();
                                                // 1003 calls updateWallSlide before and after the
                                                // sprite update. It switches to 1004 once more than
                                                // one frame has passed and a wall is touched again.
                                                if (stateFrames > 1 && touchingWall()) {
                                                    setSubState(1004);
                                                    break;
                                                }
                                                updateSprite();
                                                updateWallSlide();
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                    break;
                                case 851968:
                                    // State 851968 only makes children[4] follow the player, so
                                    // that slot must hold an actor whenever this state is active.
                                    children[4].follow(this);
                                    break;
                                default:
                                    break;
                            }
                        }
                        // End of tick, run even when skipUpdate skipped the state update. The
                        // ground tile becomes previousTile for the next tick, bounds are refreshed
                        // from the new position, and the one-frame flags are cleared.
                        previousTile = groundTile;
                        refreshBounds();
                        nearEdge = false;
                        frameContact = false;
                        attackBlocked = false;
                        skipUpdate = false;
                        frameTrigger = false;
                        movementLocked = false;
                        if (cooldownTimer > 0) {
                            cooldownTimer--;
                        }
                        // Undo the effects that ended since the last frame.
                        if ((previousEffects & ~activeEffects) != 0) {
                            // Example: previousEffects 0x204 with activeEffects 0x004 gives
                            // expired 0x200, which clears quarterRate and vars[48]. Bits 4 and
                            // 0x80 both clear halfRate.
                            int expired = previousEffects & ~activeEffects;
                            Actor hero = Actor.player;
                            if ((expired & 4) != 0) {
                                halfRate = false;
                            }
                            if ((expired & 0x80) != 0) {
                                halfRate = false;
                            }
                            if ((expired & 0x200) != 0) {
                                quarterRate = false;
                                hero.vars[48] = 0;
                            }
                            // During state 327680 the expiry of bit 8 leaves timeScale and
                            // timeScaleTimer unchanged; elsewhere they return to full rate.
                            if ((expired & 8) != 0 && hero.state != 327680) {
                                timeScale = 256;
                                timeScaleTimer = 0;
                            }
                            // Expiry of bit 1 swaps pose 7 for pose 10 and leaves any other pose
                            // as it is.
                            if ((expired & 1) != 0 && hero.getPose() == 7) {
                                hero.setPose(10);
                            }
                            // Expiry of bit 2 calls setGravity(768), then flips or resets the view
                            // by the sign of gravity as it stands afterwards. If gravity is then
                            // 768 and the player carries flag 2, it is moved to its bottom edge,
                            // the flag is cleared and physics are reset. An airborne player gets
                            // gravity as its vertical acceleration, and subState 4 drops back to
                            // 0.
                            if ((expired & 2) != 0) {
                                setGravity(768);
                                if (gravity < 0) {
                                    Game.flipView();
                                } else {
                                    Game.resetView();
                                }
                                if (gravity == 768 && hero.hasFlag(2)) {
                                    hero.setY(hero.bounds[3]);
                                    hero.clearFlag(2);
                                    hero.resetPhysics();
                                }
                                if (hero.state == 131072) {
                                    hero.setAcceleration(0, gravity);
                                } else if (hero.subState == 4) {
                                    hero.setSubState(0);
                                }
                            }
                        }
                        // activeEffects is cleared every tick, so an effect stays on only if it is
                        // raised again each tick. The copy lets the next tick see which ones
                        // stopped.
                        previousEffects = activeEffects;
                        activeEffects = 0;
                        // A player in state 458752 is not passed to Game.world.updateActor.
                        if (state != 458752) {
                            Game.world.updateActor(this);
                        }
                        break;
                    case 1:
                        // Collision events return onCollide's result directly; signals and all
                        // other events return true.
                        return onCollide(arg1, arg2);
                    case 2:
                        onSignal(arg1);
                        break;
                    default:
                        onEvent(event);
                        break;
                }
                return true;
            case 1:
                return handleKind1(event, arg1, arg2);
            case 2:
                return handleKind2(event);
            case 3:
                return handleKind3(event, arg1);
            case 4:
                return handleKind4(event);
            case 5:
                return handleKind5(event, arg2);
            case 6:
                // Variant by params[3]: 59 to 62 take the ranged handler, 66 the special one,
                // anything else the base. params is read before dispatch for kinds 6, 7, 11 and
                // 71, so it must be set for them.
                return params[3] >= 59 && params[3] <= 62 ? handleKind6Ranged(event) : params[3] == 66 ? handleKind6Special(event) : handleKind6(event);
            case 7:
                // params[3] of 9 or 14 picks the Alt handler, 15 the Special one, and any other
                // value the base handler.
                return params[3] != 9 && params[3] != 14 ? params[3] == 15 ? handleKind7Special(event) : handleKind7(event, arg1) : handleKind7Alt(event);
            case 8:
                return handleKind8(event, arg1);
            case 9:
                // Pose 8 short-circuits kind 9: pendingAction becomes 201 and no handler runs.
                if (getPose() == 8) {
                    pendingAction = 201;
                    return true;
                }
                return hasOption(1048576) ? handleKind9Flagged(event, arg2) : handleKind9(event, arg2);
            case 10:
                return handleKind10(event);
            case 11:
                // params[6] of 2 or 8 picks the Alt handler and 4 the Special one; any other value
                // goes to the base handler, the only one given both arg1 and arg2.
                return params[6] != 2 && params[6] != 8 ? params[6] == 4 ? handleKind11Special(event, arg2) : handleKind11(event, arg1, arg2) : handleKind11Alt(event, arg2);
            case 12:
                return handleKind12(event);
            case 13:
                return handleKind13(event);
            case 14:
                return handleKind14(event);
            case 15:
                return true;
            case 16:
                return handleKind16(event);
            case 17:
                return handleKind17(event, arg1);
            case 22:
                // Kind 22 acts only on setup: it sets flag 32768 and, for poses above 3, sets
                // pendingAction to 201.
                if (event == -1) {
                    setFlag(32768);
                    if (getPose() > 3) {
                        pendingAction = 201;
                    }
                }
                return true;
            case 24:
                return handleKind24(event);
            case 27:
                return handleKind27(event, arg2);
            case 28:
                return handleKind28(event);
            case 29:
                return handleKind29(event);
            case 30:
                return handleKind30(event);
            case 31:
                return handleKind31(event, arg1);
            case 32:
                return handleKind32(event);
            case 33:
                return handleKind33(event);
            case 35:
                return handleKind35(event, arg1, arg2);
            case 36:
                return handleKind36(event, arg2);
            case 37:
                return handleKind37(event, arg1, arg2);
            case 38:
                return handleKind38(event);
            case 39:
                return true;
            case 40:
                return handleKind40(event);
            case 41:
                return handleKind41(event);
            case 42:
                return handleKind42(event);
            case 43:
                return handleKind43(event, arg1);
            case 44:
                return handleKind44(event);
            case 45:
                return handleKind45(event, arg1);
            case 46:
                return handleKind46(event);
            case 47:
                return handleKind47(event);
            case 48:
                return handleKind48(event);
            case 49:
                return handleKind49(event);
            case 51:
                return handleKind51(event);
            case 52:
                return handleKind52(event);
            case 53:
                return handleKind53(event);
            case 54:
                return handleKind54(event);
            case 55:
                return handleKind55(event);
            case 56:
                return handleKind56(event);
            case 57:
                return handleKind57(event);
            case 58:
                return handleKind58(event, arg1);
            case 59:
                return handleKind59(event, arg1);
            case 61:
                return handleKind61(event);
            case 62:
                return handleKind62(event);
            case 63:
                // Kind 63 uses its special handler only when the level mode is not 2 and params[6]
                // is 5; in mode-2 levels params is not read at all.
                return Game.levelModes[Game.levelNumber] != 2 && params[6] == 5 ? handleKind63Special(event, arg1, arg2) : handleKind63(event);
            case 64:
                return handleKind64(event);
            case 65:
                return handleKind65(event);
            case 66:
                return handleKind66(event, arg1);
            case 67:
                return handleKind67(event);
            case 68:
                return handleKind68(event);
            case 69:
                return handleKind69(event);
            case 70:
                return handleKind70(event);
            case 71:
                // params[6] of 4, 5 or 6 picks a typed handler; other values go to the base
                // handler, and every variant receives arg1.
                return params[6] == 4 ? handleKind71Type4(event, arg1) : params[6] == 5 ? handleKind71Type5(event, arg1) : params[6] == 6 ? handleKind71Type6(event, arg1) : handleKind71(event, arg1);
            case 72:
                return handleKind72(event);
            case 73:
                return handleKind73(event);
            case 74:
                return handleKind74(event);
            case 75:
                return handleKind75(event);
            case 77:
                return handleKind77(event);
            case 78:
                return handleKind78(event, arg1);
            case 79:
                return handleKind79(event);
            case 80:
                return handleKind80(event);
            case 81:
                return handleKind81(event);
            case 82:
                return handleKind82(event);
            case 83:
                // Option bits are checked in order, Integer.MIN_VALUE first and then 1, so an
                // actor with both takes the Option handler.
                return hasOption(Integer.MIN_VALUE) ? handleKind83Option(event) : hasOption(1) ? handleKind83Flagged(event, arg2) : handleKind83(event, arg1);
            case 84:
                return handleKind84(event, arg1);
            case 85:
                return handleKind85(event, arg1);
            case 86:
                return handleKind86(event);
            case 87:
                return handleKind87(event);
            default:
                switch (kind) {
                    case 500:
                        if (event != 0) {
                            return true;
                        }
                        // Kind 500 acts on its first tick. Option 2 records result 5 and option 4
                        // result 6 for Game.currentLevel, with option 2 winning when both are set;
                        // Game.completeLevel then runs whether or not a result was written.
                        if (hasOption(2)) {
                            Game.levelResults[Game.currentLevel] = 5;
                        } else if (hasOption(4)) {
                            Game.levelResults[Game.currentLevel] = 6;
                        }
                        Game.completeLevel();
                        return true;
                    default:
                        // Keep the sprite at the actor's position on screen.
                        if (event == 0) {
                            // Example: posX 500 with viewParams[0][13] at 320 gives screenX 180.
                            // Actors without an AnimPlayer are skipped.
                            int screenX = this.posX - AnimPlayer.viewParams[0][13];
                            int screenY = this.posY - AnimPlayer.getViewY();
                            if (this.anim != null) {
                                AnimPlayer animPlayer = this.anim;
                                animPlayer.screenX = screenX;
                                animPlayer.screenY = screenY;
                            }
                        }
                        return true;
                }
        }
        // Reached only from kinds -8, -5, -4, -3, -2 and -1 on the tick, whose cases break out of
        // the switch. Every other path returns earlier, so false here means one of those kinds
        // finished its tick.
        return false;
    }

    /**
     * Flag 1 follows the argument: true sets it, false clears it.
     */
    public final void setHidden(boolean hidden) {
        if (hidden) {
            setFlag(1);
        } else {
            clearFlag(1);
        }
    }

    /**
     * A follow-up is queued only when both next and nextFrame differ from -86065491. In that case
     * the current animation is cleared, the pair is packed into nextAnim and loop mode 1 is used;
     * otherwise loop mode is -1. Flag 4194304 records whether the last call used -1.
     */
    public final void playAnimation(int animation, int next, int nextFrame) {
        int currentAnim = anim.animId;
        int loopMode;
        if (next != -86065491 && nextFrame != -86065491) {
            anim.setAnimation(-1, -1);
            // nextFrame keeps its low 16 bits and is ORed with next as given, so next 0x30000 with
            // nextFrame 5 packs to 0x30005.
            nextAnim = 0xffff & nextFrame | next;
            loopMode = 1;
        } else {
            loopMode = -1;
        }
        // Repeating the same animation with loop mode -1 while flag 4194304 is clear clears anim
        // first, so setAnimation sets it afresh. With the flag already set, the repeat goes
        // straight to setAnimation.
        if (currentAnim == animation && !hasFlag(4194304) && loopMode == -1) {
            anim.setAnimation(-1, -1);
        }
        if (loopMode == -1) {
            setFlag(4194304);
        } else {
            clearFlag(4194304);
        }
        anim.setAnimation(animation, loopMode);
        // Mode 66 and onAnimationChanged apply only when the id changes to something other than
        // -1; repeats and -1 skip both.
        if (currentAnim != animation && animation != -1) {
            anim.setMode(66);
        }
        if (currentAnim != animation && animation != -1) {
            onAnimationChanged();
        }
    }

    /**
     * setX and setY are called only if at least one coordinate differs, and then both are called.
     */
    final void moveTo(int x, int y) {
        if (x != posX || y != posY) {
            setX(x);
            setY(y);
        }
    }

    /**
     * Flag 2048 follows the argument: true sets it, false clears it.
     */
    public final void setLocked(boolean locked) {
        if (locked) {
            setFlag(2048);
        } else {
            clearFlag(2048);
        }
    }
}
