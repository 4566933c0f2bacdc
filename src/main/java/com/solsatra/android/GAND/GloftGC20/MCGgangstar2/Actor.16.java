package com.solsatra.android.GAND.GloftGC20.MCGgangstar2;

// Per-tick updates for target selection, scripted behaviour, wandering, route
// following and attack animations.
final class Actor {
    public Actor target;
    public static Actor altTarget = null;
    private Actor target2;
    public int aggression;
    private int targetTimer;
    public static int accelX = GameLoop.toFixed(26);
    private int altThreshold;
    int speed = 0;
    int velX = 0;
    int velY = 0;
    public static int attackSpeed = GameLoop.toFixed(22);
    private int turnSign;
    public int facingDir;
    private int timer;
    final byte[] stateBytes = new byte[19];
    final short[] stats = new short[10];
    public static int idleCounter;
    private Actor attacker;
    private int cachedIndex = -1;
    public int pendingAction = -1;
    public boolean actionQueued = false;
    private int idleTimer = 0;
    public static byte[] eatCounts = new byte[6];
    public static byte[] frameOffsetX = new byte[6];
    public int animVariant;
    public int actionTimer;
    int flag;
    private int clipLeft;
    private int clipTop;
    private int clipRight;
    private int clipBottom;
    private int mirror;
    int routeOffset;

    static int[] scratchValues = new int[9];
    static int[] levelOrder = new int[3];
    public static int penaltyB;

    public static int mode = 0;

    public static int moveSpeed;
    public static int moveState = -1;

    public SpriteAnimator animator;
    public int posX;
    public int posY;
    public int depth;
    boolean dying;
    private boolean avoidingObstacle;
    private int cellX;
    private int cellY;
    private int barWidth;
    int spawnX;
    int spawnY;
    private int animState;
    private int animStep;
    private int destX;
    private int destY;
    private int routeAxis;
    int flags = 0;
    int heading = 0;

    /**
     * Only facings with the low two bits clear move here. Bit 4 picks the axis: clear drives velY
     * toward spawnY, set drives velX toward spawnX. Within halfSpacing of spawn the velocity is
     * zeroed, so the actor stops instead of stepping back and forth.
     */
    private void updateAxisVelocity() {
        if ((this.stateBytes[1] & 3) == 0) {
            if ((this.stateBytes[1] & 4) == 0) {
                int i5 = spawnY - this.posY;
                if (GameLoop.absValue(i5) <= LayoutConstants.halfSpacing) {
                    this.velY = 0;
                    return;
                }
                int i6 = LayoutConstants.ratioDivisor;
                int i7 = -1;
                if (i5 >= 0) {
                    i7 = 1;
                }
                // The speed is a constant ratioDivisor with the sign of the gap. For example, a
                // gap of -30 beyond halfSpacing gives velY = -ratioDivisor.
                this.velY = i7 * i6;
                return;
            }
            int i = spawnX - this.posX;
            if (GameLoop.absValue(i) <= LayoutConstants.halfSpacing) {
                this.velX = 0;
                return;
            }
            int i2 = LayoutConstants.ratioDivisor;
            int i3 = -1;
            if (i >= 0) {
                i3 = 1;
            }
            this.velX = i3 * i2;
        }
    }

    private void updateScript() {
        // While idleTimer is under 200 and the actor is moving, the current step keeps running and
        // no command is read.
        if (this.idleTimer < 200 && this.speed != 0) {
            updateMovement(true);
        } else {
            this.idleTimer = 0;
            if (this.stateBytes[6] == 7 || this.stateBytes[6] == 8) {
                int distSqToActor = distanceSqToActor(GameState.player);
                // Commands 7 and 8 cancel the script when the player is closer than 80 or 100
                // units (6400 = 80², 10000 = 100²). A squared distance of 0 does not cancel.
                if (distSqToActor > 0 && ((this.stateBytes[6] == 7 && distSqToActor < 6400) || (this.stateBytes[6] == 8 && distSqToActor < 10000))) {
                    this.stateBytes[2] = -1;
                    return;
                }
            }
            // Script commands are byte pairs in rawStrings[stateBytes[2]], with the opcode at
            // stateBytes[16] and its argument right after. stateBytes[2] has to be a valid index
            // whenever this branch runs.
            if (this.stateBytes[16] < GameState.rawStrings[this.stateBytes[2]].length) {
                byte[] script = GameState.rawStrings[this.stateBytes[2]];
                byte b2 = script[this.stateBytes[16] + 1];
                switch (script[this.stateBytes[16]]) {
                    case 2:
                        // The facing comes from integer division of the argument, so 9 gives 2.
                        this.stateBytes[1] = (byte) (b2 / 4);
                        setAnimFrame(this, 0, this.stateBytes[1], -1);
                        advanceScript();
                        return;
                    case 3:
                    case 4:
                    case 5:
                    case 7:
                    case 20:
                        updateMovement(true);
                        if (script[this.stateBytes[16]] == 5) {
                            setAnimFrame(this, 167, this.stateBytes[1], -1);
                            setSpeed(GameState.walkSpeed);
                        } else {
                            setAnimFrame(this, 166, this.stateBytes[1], -1);
                            int runSpeed = GameState.runSpeed;
                            setSpeed(768);
                        }
                        if (script[this.stateBytes[16]] == 7) {
                            this.flags |= 0x10000000;
                        }
                        if (script[this.stateBytes[16]] == 4) {
                            this.flags |= 65536;
                        }
                        if (isMoveDone()) {
                            // This clears the 0x10000000 bit set by command 7. The 65536 bit from
                            // command 4 stays set.
                            this.flags &= 0xefffffff;
                            if (script[this.stateBytes[16]] == 20) {
                                // Command 20 turns around on arrival: (1 + 2) & 3 = 3 and (3 + 2)
                                // & 3 = 1.
                                this.stateBytes[1] = (byte) ((this.stateBytes[1] + 2) & 3);
                            }
                            setAnimFrame(this, 0, (byte) (this.stateBytes[1] % 4), -1);
                            advanceScript();
                        }
                        break;
                    case 6:
                        this.stateBytes[1] = this.stateBytes[4];
                        this.target2 = null;
                        updateMovement(true);
                        break;
                    case 8:
                        this.timer -= GameLoop.frameDelta;
                        if (this.timer <= 0) {
                            advanceScript();
                            return;
                        }
                        break;
                    case 10:
                        // Rewinding to 0 and advancing b2 times lands on the b2-th command.
                        this.stateBytes[16] = 0;
                        for (int i6 = 0; i6 < b2; i6++) {
                            advanceScript();
                        }
                        break;
                    case 11:
                        // The script holds on this command, calling runStep each tick, until alert
                        // drops or bit 2048 is cleared.
                        if (!GameState.alert || (this.flags & 2048) == 0) {
                            release();
                            advanceScript();
                            return;
                        } else {
                            GameState.runStep();
                            return;
                        }
                    case 12:
                        if (this.target2 != null && this.target2.stats[0] > 0) {
                            clearPath();
                            int dist = distanceSqToActor(this.target2);
                            // 2500 is 50². Inside that range the actor attacks; outside it closes
                            // in and its target timer restarts.
                            if (dist > 0 && dist < 2500) {
                                if (this.speed >= 0) {
                                    addHealth(this.speed);
                                    updateAi();
                                }
                            } else {
                                if (this.speed <= GameState.walkSpeed) {
                                    addMoveTime(this.stats[6]);
                                    setAnimFrame(this, 166, this.stateBytes[1], -1);
                                } else {
                                    setAnimFrame(this, 167, this.stateBytes[1], -1);
                                }
                                this.targetTimer = 0;
                            }
                            updateSpriteScale();
                            break;
                        }
                        setState((byte) 0, GameState.player);
                        advanceScript();
                        return;
                    case 13:
                        setState(1, GameState.findActor(-1, b2));
                        advanceScript();
                        break;
                    case 14:
                        if (b2 == 1) {
                            this.flags |= 1073741824;
                            this.stats[0] = 1;
                            this.stateBytes[1] = 0;
                            setAnimFrame(this, 29, this.stateBytes[1], -1);
                        } else {
                            // -1073741825 is ~0x40000000, which clears the bit set in the other
                            // branch.
                            this.flags &= -1073741825;
                        }
                        advanceScript();
                        break;
                    case 15:
                        if (this.target2 != null) {
                            this.target2.setState(7, null);
                        }
                        advanceScript();
                        return;
                    case 16:
                        if (this.animator.isFinished()) {
                            advanceScript();
                        }
                        break;
                    case 17:
                        runScriptEffect();
                        advanceScript();
                        break;
                    case 18:
                        runScriptTrigger();
                        advanceScript();
                        break;
                    case 21:
                        if (this.timer > 0) {
                            this.timer -= GameLoop.frameDelta;
                        }
                        if (this.timer <= 0) {
                            this.target2 = null;
                            this.speed = 0;
                            updateSpriteScale();
                            advanceScript();
                            return;
                        }
                        if (this.target2 != null && this.target2.stateBytes[0] != 6) {
                            startAttack(this.target2.posX, this.target2.posY);
                            int distance = GameLoop.roundFixed(approxDistance(this.target2.posX - this.posX, this.target2.posY - this.posY));
                            // The timed attack ends early when target2 is the actor blocking this
                            // move (bit 0x200000) or is within 48 units.
                            if (((this.flags & 0x200000) == 2097152 && this.attacker == this.target2) || distance <= 48) {
                                this.target2 = null;
                                this.speed = 0;
                                updateSpriteScale();
                                advanceScript();
                            }
                            break;
                        }
                        this.target2 = null;
                        this.speed = 0;
                        updateSpriteScale();
                        advanceScript();
                        return;
                    default:
                        break;
                }
            } else if (GameState.alert) {
                // When out of commands under alert, the script restarts from the first command of
                // script stateBytes[1] >> 2.
                this.stateBytes[2] = (byte) ((this.stateBytes[1] >> 2) + 0);
                this.stateBytes[16] = 0;
                GameState.startScript(this, -1);
            } else {
                this.stateBytes[2] = -1;
            }
            // This is reached only when a command breaks instead of returning. The actor then
            // switches to its queued action.
            if (this.stateBytes[6] == 18 && (isTargetValid() || (GameState.player.stateBytes[3] != 2 && (GameState.player.flags & 24) == 24 && distanceToActor(GameState.player) <= GameState.actionTimer))) {
                enterCooldown();
            }
            this.idleTimer = 0;
        }
    }

    /**
     * Every updateMovement(false) in this method is only a probe. The position and depth are
     * restored right after, and only the 0x200000 blocked bit it leaves behind is used.
     */
    private void chooseWanderDirection() {
        int x = this.posX;
        int y = this.posY;
        int z = this.depth;
        if (this.avoidingObstacle || (this.flags & 0x200000) == 2097152) {
            if ((this.flags & 0x200000) == 2097152) {
                byte[] bArr = this.stateBytes;
                bArr[1] = (byte) (bArr[1] + this.turnSign);
                byte[] bArr2 = this.stateBytes;
                bArr2[1] = (byte) (bArr2[1] & 3);
                updateSpriteScale();
                markAttacker(this);
                updateMovement(false);
                this.posX = x;
                this.posY = y;
                this.depth = z;
            }
            this.avoidingObstacle = false;
            int i = 0;
            // After one turn by turnSign, this turns the other way by up to four quarter turns
            // while still blocked. If any of these turns ran, the tick ends here.
            while (i < 4 && (this.flags & 0x200000) == 2097152) {
                this.avoidingObstacle = true;
                byte[] bArr3 = this.stateBytes;
                bArr3[1] = (byte) (bArr3[1] - this.turnSign);
                byte[] bArr4 = this.stateBytes;
                bArr4[1] = (byte) (bArr4[1] & 3);
                updateSpriteScale();
                markAttacker(this);
                updateMovement(false);
                this.posX = x;
                this.posY = y;
                this.depth = z;
                i++;
            }
            if (this.avoidingObstacle) {
                return;
            }
        }
        byte b = this.stateBytes[1];
        int i2 = this.heading;
        int i3 = this.velX;
        int i4 = this.velY;
        this.heading = GameLoop.roundFixed(computeAngle(spawnX - this.posX, spawnY - this.posY));
        // Speed is divided by attackSpeed before scaling, using integer division, so a speed below
        // attackSpeed gives zero velocity.
        this.velX = GameLoop.sinFixed(this.heading) * (this.speed / GameState.attackSpeed);
        this.velY = GameLoop.cosFixed(this.heading) * (this.speed / GameState.attackSpeed);
        // Facing follows the larger velocity component, and a tie goes to the vertical facings 1
        // or 3.
        if (GameLoop.absValue(this.velX) > GameLoop.absValue(this.velY)) {
            if (this.velX > 0) {
                this.stateBytes[1] = 0;
            } else {
                this.stateBytes[1] = 2;
            }
        } else if (this.velY > 0) {
            this.stateBytes[1] = 3;
        } else {
            this.stateBytes[1] = 1;
        }
        updateMovement(false);
        this.posX = x;
        this.posY = y;
        this.depth = z;
        // A blocked path toward spawn restores the previous heading, facing and velocity.
        // avoidingObstacle stays set, so the next tick turns instead.
        if ((this.flags & 0x200000) == 2097152) {
            this.heading = i2;
            this.stateBytes[1] = b;
            this.velX = i3;
            this.velY = i4;
            this.avoidingObstacle = true;
            return;
        }
        this.turnSign = GameLoop.randomRange(0, 2);
        // A 0 result is mapped to -1, so the avoidance turn is never zero.
        if (this.turnSign == 0) {
            this.turnSign = -1;
        }
    }

    private void enterCooldown() {
        this.stateBytes[2] = -1;
        this.actionQueued = true;
        this.aggression = 100;
        if (this.pendingAction != -1) {
            setState((byte) this.pendingAction, GameState.player);
        } else {
            setState((byte) 9, GameState.player);
        }
        if (GameState.pendingAction != -1 && GameState.flagK) {
            GameState.runStep();
        }
        // A queued action is used once, and after this the default 9 applies again.
        this.pendingAction = -1;
    }

    private void stepTowardGoal() {
        if (this.target == null) {
            this.target = findTarget(this, false);
            if (this.target != null && (this.stateBytes[3] == 3 || this.stateBytes[3] == 5)) {
                altTarget = findTarget(this, true);
                this.altThreshold = 0;
            }
        }
        if (this.animState == 24 || this.animState == 26) {
            this.posX += GameLoop.roundFixed(this.velX * GameLoop.frameDelta);
            this.posY += GameLoop.roundFixed(this.velY * GameLoop.frameDelta);
            int i = this.posX;
            int i2 = this.posY;
            if (this.animVariant != -1) {
                // When animVariant is set, the collision probe is shifted 8 units toward the
                // facing. Facing 3 gets no shift.
                if (this.facingDir == 1) {
                    this.posY -= GameLoop.toFixed(8);
                } else if (this.facingDir == 2) {
                    this.posX -= GameLoop.toFixed(8);
                } else if (this.facingDir == 0) {
                    this.posX += GameLoop.toFixed(8);
                }
            }
            // markAttacker runs before and after the probe, and the real position is restored
            // between the two calls.
            markAttacker(this);
            boolean zMoveActor = moveActor(this, false);
            this.posX = i;
            this.posY = i2;
            markAttacker(this);
            // A blocked step is undone and the move skips to the next animState.
            if (zMoveActor) {
                this.posX -= GameLoop.roundFixed(this.velX * GameLoop.frameDelta);
                this.posY -= GameLoop.roundFixed(this.velY * GameLoop.frameDelta);
                this.animState++;
                this.animStep = 1;
                advanceMoveStep();
                return;
            }
            GameState.updateGridPosition(GameLoop.roundFixed(this.posX), GameLoop.roundFixed(this.posY), this.cellX, this.cellY);
            this.animator.setPosition(GameLoop.roundFixed(this.posX) - TileMap.getScrollX(), GameLoop.roundFixed(this.posY) - TileMap.getScrollYOffset());
            // If the offset from the destination has the same sign as the velocity on both axes,
            // the destination was passed. Zero counts as positive on both sides.
            if ((this.posX - this.destX < 0 ? -1 : 1) == (this.velX < 0 ? -1 : 1) && (this.posY - this.destY < 0 ? -1 : 1) == (this.velY >= 0 ? 1 : -1)) {
                this.animState++;
                this.animStep = 1;
                advanceMoveStep();
                return;
            } else if (GameLoop.absValue(this.posX - this.destX) > GameLoop.absValue(GameLoop.roundFixed(this.velX * GameLoop.frameDelta)) || GameLoop.absValue(this.posY - this.destY) > GameLoop.absValue(GameLoop.roundFixed(this.velY * GameLoop.frameDelta))) {
                return;
            } else {
                this.animState++;
                this.animStep = 1;
                advanceMoveStep();
                return;
            }
        }
        // Outside states 24 and 26, each finished animation rotates the facing 0→1→2→3→0.
        if (this.animator.isFinished()) {
            if (this.stateBytes[1] == 0) {
                this.stateBytes[1] = 1;
            } else if (this.stateBytes[1] == 1) {
                this.stateBytes[1] = 2;
            } else if (this.stateBytes[1] == 2) {
                this.stateBytes[1] = 3;
            } else if (this.stateBytes[1] == 3) {
                this.stateBytes[1] = 0;
            }
            this.facingDir = -1;
            if (GameLoop.isPositive(5) || GameLoop.isPositive(11)) {
                this.actionTimer = 16;
                this.animStep = -1;
                return;
            }
            this.actionTimer = 0;
            this.animVariant = -1;
            this.facingDir = -1;
            GameState.lastCommand = 8;
        }
    }

    private void updateAttackAnim() {
        // If either check reports disabled, the attack stops and both timers are set to -1.
        if (GameLoop.isDisabled(5) || GameLoop.isDisabled(11)) {
            this.animVariant = -1;
            this.actionTimer = 0;
            this.targetTimer = -1;
            this.altThreshold = -1;
            GameState.lastCommand = 8;
            return;
        }
        this.animState = 106;
        this.animStep = 1;
        if (this.target != null) {
            int i = this.target.posY - this.posY;
            int i2 = this.target.posX - this.posX;
            moveTowardsActor(this.target);
            switch (this.stateBytes[1]) {
                case 0:
                    // The straight frame 106 is used while the sideways offset is under a quarter
                    // of the forward offset. For facing 0 with dx 40 and dy 8, 8 < 10 gives 106;
                    // otherwise the sign picks 114 or 122.
                    if (GameLoop.absValue(i) < GameLoop.absValue(i2 >> 2)) {
                        this.animState = 106;
                        break;
                    } else if (i <= 0) {
                        this.animState = 122;
                        break;
                    } else {
                        this.animState = 114;
                        break;
                    }
                case 1:
                    if (GameLoop.absValue(i2) < GameLoop.absValue(i >> 2)) {
                        this.animState = 106;
                        break;
                    } else if (i2 <= 0) {
                        this.animState = 122;
                        break;
                    } else {
                        this.animState = 114;
                        break;
                    }
                case 2:
                    if (GameLoop.absValue(i) < GameLoop.absValue(i2 >> 2)) {
                        this.animState = 106;
                        break;
                    } else if (i <= 0) {
                        this.animState = 122;
                        break;
                    } else {
                        this.animState = 114;
                        break;
                    }
                case 3:
                    if (GameLoop.absValue(i2) < GameLoop.absValue(i >> 2)) {
                        this.animState = 106;
                        break;
                    } else if (i2 > 0) {
                        this.animState = 122;
                        break;
                    } else {
                        this.animState = 114;
                        break;
                    }
            }
        } else {
            this.target = findTarget(this, false);
            this.targetTimer = 0;
            if (this.target != null && (this.stateBytes[3] == 3 || this.stateBytes[3] == 5)) {
                altTarget = findTarget(this, true);
                this.altThreshold = 0;
            }
        }
        // Below 9, each step of stateBytes[3] adds one frame, so 3 turns 106 into 108.
        if (this.stateBytes[3] < 9) {
            this.animState += this.stateBytes[3] - 1;
        }
        this.altThreshold++;
        this.targetTimer++;
        if (this.target != null) {
            moveToTarget();
            followTarget(distanceToCell(this.target.posX, this.target.posY));
        }
    }

    /**
     * This picks the aim animation from the facing and the target offset. Base frames are
     * 35/51/67, or 83/91/99 when stateBytes[0] is 4 and stateBytes[14] is nonzero.
     */
    private void chooseTarget() {
        if (this.stateBytes[0] != 4 || this.stateBytes[14] == 0) {
            this.animState = 35;
            this.animStep = 1;
            if (this.target != null) {
                int i2 = this.target.posX - this.posX;
                int i3 = this.target.posY - this.posY;
                if (this.animVariant == -1) {
                    moveTowardsActor(this.target);
                }
                switch (this.stateBytes[1]) {
                    case 0:
                        if (GameLoop.absValue(i3) < GameLoop.absValue(i2 >> 2)) {
                            this.animState = 35;
                            break;
                        } else if (i3 <= 0) {
                            this.animState = 67;
                            break;
                        } else {
                            this.animState = 51;
                            break;
                        }
                    case 1:
                        if (GameLoop.absValue(i2) < GameLoop.absValue(i3 >> 2)) {
                            this.animState = 35;
                            break;
                        } else if (i2 <= 0) {
                            this.animState = 67;
                            break;
                        } else {
                            this.animState = 51;
                            break;
                        }
                    case 2:
                        if (GameLoop.absValue(i3) < GameLoop.absValue(i2 >> 2)) {
                            this.animState = 35;
                            break;
                        } else if (i3 > 0) {
                            this.animState = 67;
                            break;
                        } else {
                            this.animState = 51;
                            break;
                        }
                    case 3:
                        if (GameLoop.absValue(i2) < GameLoop.absValue(i3 >> 2)) {
                            this.animState = 35;
                            break;
                        } else if (i2 > 0) {
                            this.animState = 67;
                            break;
                        } else {
                            this.animState = 51;
                            break;
                        }
                }
            }
            if (this.stateBytes[3] < 9) {
                // Here each step of stateBytes[3] adds 2, so 3 turns 35 into 39.
                this.animState += (this.stateBytes[3] - 1) << 1;
            }
            // For the player under these conditions, the frame one below the aim frame is used.
            if (this == GameState.player && (GameState.pendingReturn || (this.idleTimer < GameState.getWeaponParam(this.stateBytes[3], 4) / 2 && this.stateBytes[3] != 4 && this.stateBytes[3] != 5 && this.stateBytes[3] != 3) || mode == 8)) {
                this.animState--;
                return;
            }
            return;
        }
        this.animState = 35;
        if (this.target != null) {
            int i4 = this.target.posX - this.posX;
            int i5 = this.target.posY - this.posY;
            switch (this.stateBytes[1]) {
                case 0:
                    if (GameLoop.absValue(i5) < GameLoop.absValue(i4 >> 2)) {
                        this.animState = 83;
                        break;
                    } else if (i5 <= 0) {
                        this.animState = 99;
                        break;
                    } else {
                        this.animState = 91;
                        break;
                    }
                case 1:
                    if (GameLoop.absValue(i4) < GameLoop.absValue(i5 >> 2)) {
                        this.animState = 83;
                        break;
                    } else if (i4 <= 0) {
                        this.animState = 99;
                        break;
                    } else {
                        this.animState = 91;
                        break;
                    }
                case 2:
                    if (GameLoop.absValue(i5) < GameLoop.absValue(i4 >> 2)) {
                        this.animState = 83;
                        break;
                    } else if (i5 > 0) {
                        this.animState = 99;
                        break;
                    } else {
                        this.animState = 91;
                        break;
                    }
                case 3:
                    if (GameLoop.absValue(i4) < GameLoop.absValue(i5 >> 2)) {
                        this.animState = 83;
                        break;
                    } else if (i4 > 0) {
                        this.animState = 99;
                        break;
                    } else {
                        this.animState = 91;
                        break;
                    }
            }
        }
        // In this branch, 4 and 5 add 2, 6 adds 4, 7 adds 6, and any other value adds nothing.
        if (this.stateBytes[3] == 4 || this.stateBytes[3] == 5) {
            this.animState += 2;
            return;
        }
        if (this.stateBytes[3] == 6) {
            this.animState += 4;
        } else if (this.stateBytes[3] == 7) {
            this.animState += 6;
        }
    }

    public static void resetStatics() {
        idleCounter = 0;
        GameState.lastKey = 0;
        penaltyB = 0;
        moveSpeed = 0;
        GameState.phase = -1;
        int i = 0;
        // frameOffsetX uses the loop bound of eatCounts, so both arrays must keep the same length.
        // altTarget, mode and moveState are not reset here.
        while (i < eatCounts.length) {
            frameOffsetX[i] = 0;
            eatCounts[i] = 0;
            i++;
        }
    }

    private void updateBonusDecay() {
        if (GameState.pendingReturn) {
            // Each levelOrder entry packs a count in the upper 16 bits and a value in the lower
            // 16.
            if ((GameState.levelOrder[getHealthFrac(this.stateBytes[3])] & (-65536)) != 0) {
                GameState.levelOrder[getHealthFrac(this.stateBytes[3])] &= -65536;
                if (this.idleTimer <= GameState.getWeaponParam(this.stateBytes[3], 5)) {
                    // The value scales with idleTimer: parameter 7 = 100, parameter 5 = 40 and
                    // idleTimer = 10 give 25. This path returns without clearing pendingReturn, so
                    // it repeats on the next call.
                    GameState.levelOrder[getHealthFrac(this.stateBytes[3])] |= (GameState.getWeaponParam(this.stateBytes[3], 7) * this.idleTimer) / GameState.getWeaponParam(this.stateBytes[3], 5);
                    return;
                }
                // Once idleTimer passes parameter 5, the count drops by one and the lower half
                // refills to parameter 7. Parameter 7 must fit in 16 bits or it spills into the
                // count.
                GameState.levelOrder[getHealthFrac(this.stateBytes[3])] = ((GameState.levelOrder[getHealthFrac(this.stateBytes[3])] >> 16) - 1) << 16;
                GameState.levelOrder[getHealthFrac(this.stateBytes[3])] |= GameState.getWeaponParam(this.stateBytes[3], 7);
            }
            GameState.pendingReturn = false;
            this.idleTimer = 0;
        }
    }

    private void refreshTargets() {
        Actor actor = this.target;
        this.target = findTarget(this, false);
        if (actor != this.target) {
            this.targetTimer = 0;
            if (this.target != null) {
                // Only a newly chosen target gets barWidth 75; keeping the same target leaves it
                // alone.
                this.target.barWidth = 75;
            }
        }
        if (this.target != null && (this.stateBytes[3] == 3 || this.stateBytes[3] == 5)) {
            Actor actor2 = altTarget;
            // altTarget is static, so the last actor to refresh it sets it for every actor.
            altTarget = findTarget(this, true);
            if (actor2 != altTarget) {
                this.altThreshold = 0;
                if (altTarget != null) {
                    altTarget.barWidth = 75;
                }
            }
        }
    }

    private void updateRoute() {
        if (this.dying || GameState.routeMap == null) {
            return;
        }
        switch (this.flag) {
            case 0: {
                this.mirror = 0;
                short[] tileData = getTileData();
                if (tileData == null) {
                    return;
                }
                int fixed = GameLoop.roundFixed(this.posX);
                int fixed2 = GameLoop.roundFixed(this.posY);
                int layerWidth = TileMap.getLayerWidth() / TileMap.mapCols;
                int layerHeight = TileMap.getLayerHeight() / TileMap.mapRows;
                int i = (fixed / layerWidth) * layerWidth;
                int i2 = (fixed2 / layerHeight) * layerHeight;
                // Entries are 5 shorts: x, y, width, height and a linked entry index. x and y are
                // relative to the map cell holding the actor, so a cell width of 64 and x = 150
                // give origin 128.
                for (int i3 = 0; i3 < tileData.length; i3 += 5) {
                    int i4 = tileData[i3] + i;
                    int i5 = tileData[i3 + 1] + i2;
                    short s = tileData[i3 + 2];
                    short s1 = tileData[i3 + 3];
                    int i6 = s + i4;
                    int i7 = s1 + i5;
                    if (fixed >= i4 && fixed < i6 && fixed2 >= i5 && fixed2 < i7) {
                        this.flag = 1;
                        // The link must be an entry index, below tileData.length / 5.
                        int i8 = tileData[i3 + 4] * 5;
                        int i9 = tileData[i8] + i;
                        int i10 = tileData[i8 + 1] + i2;
                        // the linked segment is sized like the current one
                        short s2 = tileData[i3 + 2];
                        short s3 = tileData[i3 + 3];
                        int i11 = s2 + i9;
                        int i12 = s3 + i10;
                        // The clip box spans both entries, taking the left edge of whichever
                        // starts further left and the right edge of the other.
                        if (i4 > i9) {
                            this.clipLeft = i9;
                            this.clipRight = i6;
                        } else {
                            this.clipLeft = i4;
                            this.clipRight = i11;
                        }
                        if (i5 > i10) {
                            this.clipTop = i10;
                            this.clipBottom = i7;
                        } else {
                            this.clipTop = i5;
                            this.clipBottom = i12;
                        }
                        drawTile(i4, i5, s, s1, i9, i10, s2, s3);
                        return;
                    }
                }
                return;
            }
            case 1: {
                int fixed3 = GameLoop.roundFixed(this.posX);
                int fixed4 = GameLoop.roundFixed(this.posY);
                // Leaving the combined box puts the actor back in the search state.
                if (fixed3 < this.clipLeft || fixed3 >= this.clipRight || fixed4 < this.clipTop || fixed4 >= this.clipBottom) {
                    this.flag = 0;
                    return;
                }
                // The previous offset is removed before the new one is added, so posY carries only
                // one offset at a time.
                this.posY -= this.routeOffset;
                this.routeOffset = GameLoop.roundFixed((this.posX - GameLoop.toFixed(this.routeAxis)) * this.mirror);
                this.posY += this.routeOffset;
                return;
            }
            default:
                return;
        }
    }

    private void findRouteSegment() {
        short[] tileData = getTileData();
        if (tileData != null) {
            int fixed = GameLoop.roundFixed(this.posX);
            int fixed2 = GameLoop.roundFixed(this.posY);
            int layerWidth = TileMap.getLayerWidth() / TileMap.mapCols;
            int layerHeight = TileMap.getLayerHeight() / TileMap.mapRows;
            int i = (fixed / layerWidth) * layerWidth;
            int i2 = (fixed2 / layerHeight) * layerHeight;
            for (int i3 = 0; i3 < tileData.length; i3 += 5) {
                int i4 = tileData[i3] + i;
                int i5 = tileData[i3 + 1] + i2;
                short s = tileData[i3 + 2];
                short s1 = tileData[i3 + 3];
                int i6 = s + i4;
                int i7 = s1 + i5;
                int i8 = tileData[i3 + 4] * 5;
                int i9 = tileData[i8] + i;
                int i10 = tileData[i8 + 1] + i2;
                short s2 = tileData[i3 + 2];
                short s3 = tileData[i3 + 3];
                int i11 = s2 + i9;
                int i12 = s3 + i10;
                if (i4 > i9) {
                    this.clipLeft = i9;
                    this.clipRight = i6;
                } else {
                    this.clipLeft = i4;
                    this.clipRight = i11;
                }
                if (i5 > i10) {
                    this.clipTop = i10;
                    this.clipBottom = i7;
                } else {
                    this.clipTop = i5;
                    this.clipBottom = i12;
                }
                // Unlike the search in updateRoute, this tests the combined box, so standing in
                // the linked part also matches. The first match wins. With no match, the clip
                // fields keep the last entry's box and flag is unchanged.
                if (fixed >= this.clipLeft && fixed < this.clipRight && fixed2 >= this.clipTop && fixed2 < this.clipBottom) {
                    drawTile(i4, i5, s, s1, i9, i10, s2, s3);
                    this.flag = 1;
                    return;
                }
            }
        }
    }
}
