package com.solsatra.android.GAND.GloftGC20.MCGgangstar2;

/**
 * A vehicle actor. Much of the driving state is static (controlledActor, lastHeading, steerInput,
 * pendingTurn, currentZone, skid and shake fields), so it holds for one driven vehicle at a time.
 */
final class Actor {
    public static int globalCount;
    static int skidMode;
    static Actor mainActor;
    public static short[][] gearSpeeds;
    public static byte[] surfaceTransitions;
    static int stateValue;
    static int skidTimer;
    public static int activeMask;
    public static int shakeLevel;
    public static int shakeTimer;
    public static int pendingTurn;
    public static int targetDirection;
    static int blinkTicks;
    public static int[] colorByZone;
    public static int currentZone;
    public static int steerLockTimer;
    public static int steerInput;
    static boolean paused;
    static boolean skidSoundOn;
    public static int lastHeading = 0;
    public static int baseRadius = GameLoop.toFixed(22);
    public static boolean globalLock = false;
    public static boolean secondaryLock = false;
    static Actor controlledActor = null;
    public static int globalOffset = 0;
    /**
     * Slot i of this pool is active when bit i of activeMask is set, which is why the pool has
     * exactly 32 entries.
     */
    private static SoundPlayer[] actorPool = new SoundPlayer[32];
    public static int reverseSpeedLimit = 400;
    public static int defaultCount = 3;
    private static int bumpStrengthHigh = GameLoop.toFixed(4);
    private static int bumpDampHigh = GameLoop.toFixed(1) / 2;
    private static int bumpStrengthLow = GameLoop.toFixed(2);
    private static int bumpDampLow = GameLoop.toFixed(1) / 3;
    // three handling values per vehicle type
    public static int[] handlingTable = {15360, 15, 5120, 15360, 15, 5120, 15360, 15, 5120, 15360, 15, 5120, 15360, 15, 5120,
            15360, 15, 5120, 15360, 15, 5120, 15360, 15, 5120, 15360, 15, 5120, 15360, 15, 5120, 15360, 15, 5120, 15360,
            15, 5120};
    private int steerDelta;
    private int driftX;
    private int driftY;
    private int zoneCheckDelay;
    public int value;
    private Actor target;
    public int posX;
    public int posY;
    public int depth;
    boolean dying;
    public int scriptId;
    int bodyHeading;
    public int turnRate;
    private boolean driftLocked;
    private boolean exitPending;
    private boolean marked;
    private int stunFrames;
    public int controlMode;
    int targetX;
    int targetY;
    private int flashTimer;
    private int turnTimer;
    private int skidColor;
    int speed = 0;
    int velX = 0;
    int velY = 0;
    int flags = 0;
    final byte[] stateBytes = new byte[19]; // [1] direction, [17] gear
    final short[] stats = new short[10];    // [0] health, [8]/[9] half extents
    int heading = 0;
    public int prevX = -1;
    public int prevY = -1;
    int vehicleType = 3;
    int turnAmount = 0;
    private boolean highlighted = false;
    private int stateTimer = 0;
    private int thinkTimer = 0;
    private int steerDir = 0;
    private boolean halted = false;

    /**
     * Full physics runs only for controlledActor. Any other actor has its speed forced to zero and
     * is just moved.
     */
    private void updateDriving() {
        if (controlledActor == this) {
            if (!dying && depth > 13) {
                // sinking until the layer drops below 14
                this.posY += GameLoop.roundFixed(GameLoop.frameDelta * 16800);
                depth = World.tileAt(TileMap.cellIndex(0, GameLoop.roundFixed(this.posX), GameLoop.roundFixed(this.posY))) & ~0xe0;
                World.spawnEffect(GameLoop.roundFixed(this.posX), GameLoop.roundFixed(this.posY), 0, 0);
                if (depth < 14) {
                    handleDrowning(this, true);
                }
            } else {
                this.prevX = this.posX;
                this.prevY = this.posY;
                if (pendingTurn != 0) {
                    // With flag 0x400000 set and a target direction of 0, the turn is dropped.
                    // This return, like the next one, skips the rest of this frame's physics.
                    if ((flags & 0x400000) == 4194304 && targetDirection == 0) {
                        pendingTurn = 0;
                        return;
                    }
                    if (this.stateBytes[1] == targetDirection) {
                        pendingTurn = 0;
                        return;
                    }
                    applyTurn(pendingTurn);
                }
                // The gear is recomputed unless drift lock is on while already in reverse (gear
                // -1).
                if (!driftLocked || this.stateBytes[17] != -1) {
                    if (this.speed >= 0) {
                        // pick the gear from the speed thresholds
                        this.stateBytes[17] = (byte) (gearSpeeds[vehicleType].length - 2);
                        for (int i = gearSpeeds[vehicleType].length - 1; i > 0; i--) {
                            if (this.speed >= gearSpeeds[vehicleType][i]) {
                                byte[] state = this.stateBytes;
                                i--;
                                state[17] = (byte) i;
                                break;
                            }
                        }
                        // Moving forward never reports gear 0.
                        if (this.stateBytes[17] == 0 && this.speed > 0) {
                            this.stateBytes[17] = 1;
                        }
                    } else {
                        this.stateBytes[17] = -1;
                    }
                }
                turnAmount = steeringRate() * steerInput;
                if (this.stateBytes[17] == -1) {
                    // In reverse, steering is inverted and four times as strong.
                    turnAmount *= -4;
                }
                int headingStep = turnAmount * GameLoop.frameDelta / World.trigScale;
                // While the lock timer runs, the heading does not change. The timer counts down in
                // frame time.
                if (steerLockTimer > 0) {
                    steerLockTimer -= GameLoop.frameDelta;
                    headingStep = 0;
                }
                // Turning bleeds speed by the cosine of half the heading step. Above coast speed
                // (half of gear threshold [2]), the loss is floored at coastSpeed+1. Falling to
                // the current gear's threshold pins the speed there and shifts down one gear.
                int slowedSpeed = GameLoop.roundFixed(this.speed * GameLoop.cosFixed(GameLoop.roundFixed(headingStep / 2)));
                int coastSpeed = gearSpeeds[vehicleType][2] / 2;
                if (this.speed > coastSpeed) {
                    this.speed = slowedSpeed <= coastSpeed + 1 ? coastSpeed + 1 : slowedSpeed;
                    if (this.stateBytes[17] >= 0 && this.speed <= gearSpeeds[vehicleType][this.stateBytes[17]]) {
                        this.speed = gearSpeeds[vehicleType][this.stateBytes[17]];
                        this.stateBytes[17]--;
                    }
                } else {
                    // At or below coast speed, steering is halved and the step is recomputed from
                    // the halved rate.
                    turnAmount /= 2;
                    headingStep = turnAmount * GameLoop.frameDelta / World.trigScale;
                }
                if (controlMode != 1) {
                    this.heading = headingStep + this.heading;
                    // Wraps the heading into one turn of 256 whole units. The mask needs
                    // toFixed(256) to be a power of two.
                    this.heading &= GameLoop.toFixed(256) - 1;
                }
                if (!isTurnLocked() || steerLockTimer <= 0) {
                    // The direction byte is one of 16 directions, 0 to 15.
                    this.stateBytes[1] = (byte) (angleToDirection(GameLoop.roundFixed(this.heading)) & 0xf);
                }
                turnAmount = 0;
                int currentSpeed = this.speed;
                if (steerInput == 0 && !driftLocked) {
                    // With no steering input and no drift lock, the heading snaps to the nearest
                    // of the 16 directions.
                    this.heading = GameLoop.toFixed(directionToAngle(angleToDirection(GameLoop.roundFixed(this.heading))));
                }
                // the body heading follows the heading with a lag that depends on grip
                int headingDiff = this.heading - this.bodyHeading;
                // Takes the short way round. With heading 250 and body 10 in whole units, the diff
                // of 240 becomes 240-256 = -16.
                if (GameLoop.absValue(headingDiff) >= GameLoop.toFixed(128)) {
                    headingDiff = (headingDiff > 0 ? 1 : headingDiff == 0 ? 0 : -1) * (GameLoop.absValue(headingDiff) - GameLoop.toFixed(256));
                }
                if (this.stateBytes[17] == -1) {
                    headingDiff = -headingDiff;
                }
                int tableIndex = vehicleType * 3;
                steerDelta = headingDiff;
                // handlingTable holds three entries per vehicle type. Entry 0 sets how slowly the
                // body follows the heading, and the delay grows with speed. At zero speed the body
                // snaps to the heading, which also avoids dividing by zero.
                int grip = GameLoop.roundFixed(handlingTable[tableIndex] * currentSpeed);
                int bodyTurn;
                if (grip == 0) {
                    bodyTurn = 0;
                    headingDiff = 0;
                    this.bodyHeading = this.heading;
                } else {
                    bodyTurn = GameLoop.frameDelta * GameLoop.toFixed(headingDiff) / grip;
                }
                this.bodyHeading = bodyTurn + this.bodyHeading;
                this.bodyHeading &= GameLoop.toFixed(256) - 1;
                int currentHeading = this.heading;
                // Velocity runs along the heading. A slide along the body heading is added on top,
                // proportional to |headingDiff| times speed and divided by table entry 1.
                velX = GameLoop.cosFixed(GameLoop.roundFixed(currentHeading)) * currentSpeed / World.trigScale;
                velY = GameLoop.sinFixed(GameLoop.roundFixed(currentHeading)) * currentSpeed / World.trigScale;
                int currentBodyHeading = this.bodyHeading;
                int slideX = GameLoop.roundFixed(GameLoop.cosFixed(GameLoop.roundFixed(currentBodyHeading)) * GameLoop.roundFixed(GameLoop.absValue(headingDiff) * currentSpeed / 2) / handlingTable[tableIndex + 1]);
                int slideY = GameLoop.roundFixed(GameLoop.sinFixed(GameLoop.roundFixed(currentBodyHeading)) * GameLoop.roundFixed(GameLoop.absValue(headingDiff) * currentSpeed / 2) / handlingTable[tableIndex + 1]);
                driftX = slideX;
                driftY = slideY;
                velX += slideX;
                velY = slideY + velY;
                // Motion and collisions are resolved before the zone is sampled, so the zone comes
                // from the corrected position.
                updateMotion();
                resolveCollisions(this);
                if (zoneCheckDelay <= 0) {
                    // The first sample after a reset to -1 only records the zone, with no bump.
                    if (currentZone == -1) {
                        currentZone = World.zoneAt(GameLoop.roundFixed(this.posX), GameLoop.roundFixed(this.posY));
                    } else {
                        int zone = World.zoneAt(GameLoop.roundFixed(this.posX), GameLoop.roundFixed(this.posY));
                        this.skidColor = colorByZone[zone];
                        if (currentZone != zone) {
                            // Encodes the zone change as new*5+old, so zone 2 entered from zone 1
                            // gives index 11. An index beyond the table leaves currentZone
                            // unchanged, and the check repeats on the next frame.
                            int transition = zone * 5 + currentZone;
                            if (transition < surfaceTransitions.length) {
                                switch (surfaceTransitions[transition]) {
                                    case 1:
                                        applyBump(bumpStrengthHigh, bumpDampHigh);
                                        startShake(100);
                                        break;
                                    case 2:
                                        applyBump(bumpStrengthLow, bumpDampLow);
                                        startShake(80);
                                        break;
                                    default:
                                        break;
                                }
                                currentZone = zone;
                            }
                        }
                    }
                }
                checkHazards();
                move(true);
                updateFrame();
                // Wheel angles lead the heading by ±toFixed(32) in the steering direction. The
                // rear angle uses the previous frame's heading so that marks join up between
                // frames.
                int frontAngle = this.heading + (steerInput > 0 ? 1 : steerInput == 0 ? 0 : -1) * GameLoop.toFixed(32);
                int previousHeading = Actor.lastHeading;
                int rearAngle = (steerInput > 0 ? 1 : steerInput == 0 ? 0 : -1) * GameLoop.toFixed(32) + previousHeading;
                // prevX/prevY of -1 mean no previous position. Marks are drawn when the body slips
                // more than toFixed(40) behind the heading, while skidTimer is at least 400,
                // during a flash window of 1 to 1000, or in skid mode 2.
                if (this.prevX != -1 && this.prevY != -1
                        && (GameLoop.absValue(steerDelta) > GameLoop.toFixed(40) || skidTimer >= 400 || !World.noFlash && flashTimer > 0 && flashTimer <= 1000 || skidMode == 2)) {
                    // The looping skid sound starts once per skid. The flag is cleared when marks
                    // stop.
                    if (!skidSoundOn) {
                        World.playSound(1, 21, true);
                        skidSoundOn = true;
                    }
                    // wheel offsets rotated by the previous and the current heading
                    int rearCos = GameLoop.cosFixed(GameLoop.roundFixed(rearAngle));
                    int rearSin = GameLoop.sinFixed(GameLoop.roundFixed(rearAngle));
                    int frontCos = GameLoop.cosFixed(GameLoop.roundFixed(frontAngle));
                    int frontSin = GameLoop.sinFixed(GameLoop.roundFixed(frontAngle));
                    // Half extents from stats[8]/[9] are rotated by each wheel angle and cut to a
                    // third. Right-side offsets use -stats[9].
                    int rearLeftX = GameLoop.roundFixed((stats[8] * rearCos - stats[9] * rearSin) / 3);
                    int rearLeftY = GameLoop.roundFixed((stats[9] * rearCos + stats[8] * rearSin) / 3);
                    int frontLeftX = GameLoop.roundFixed((stats[8] * frontCos - stats[9] * frontSin) / 3);
                    int frontLeftY = GameLoop.roundFixed((stats[9] * frontCos + stats[8] * frontSin) / 3);
                    int rearRightX = GameLoop.roundFixed((stats[8] * rearCos + stats[9] * rearSin) / 3);
                    int rearRightTerm = rearCos * -stats[9];
                    int rearRightY = GameLoop.roundFixed((rearSin * stats[8] + rearRightTerm) / 3);
                    int frontRightX = GameLoop.roundFixed((stats[8] * frontCos + stats[9] * frontSin) / 3);
                    int frontRightY = GameLoop.roundFixed((-stats[9] * frontCos + frontSin * stats[8]) / 3);
                    int fromX = this.prevX;
                    int fromY = this.prevY;
                    int toX = this.posX;
                    int toY = this.posY;
                    int markColor = this.skidColor;
                    // A flash timer at 1000 or below counts down only while marks are being drawn.
                    if (!World.noFlash && flashTimer > 0) {
                        markColor = 14423556;
                        flashTimer -= GameLoop.frameDelta;
                    }
                    if (skidTimer >= 400) {
                        // Uses the right rear mark start, converted to screen coordinates.
                        World.focusX = GameLoop.roundFixed(fromX - rearRightX) - TileMap.getScrollX();
                        World.focusY = GameLoop.roundFixed(fromY - rearRightY) - TileMap.getScrollYOffset();
                    }
                    int rightStartX = fromX - rearRightX;
                    int rightStartY = fromY - rearRightY;
                    int rightEndX = toX - frontRightX;
                    int rightEndY = toY - frontRightY;
                    // A segment is drawn only when both of its ends lie on tiles whose masked
                    // level is no higher than this actor's depth.
                    if ((World.tileAt(TileMap.cellIndex(0, GameLoop.roundFixed(rightStartX), GameLoop.roundFixed(rightStartY))) & ~0xe0) <= depth
                            && (World.tileAt(TileMap.cellIndex(0, GameLoop.roundFixed(rightEndX), GameLoop.roundFixed(rightEndY))) & ~0xe0) <= depth) {
                        World.drawSkidMark(rightStartX, rightStartY, rightEndX, rightEndY, markColor);
                    }
                    int leftStartX = fromX - rearLeftX;
                    int leftStartY = fromY - rearLeftY;
                    int leftEndX = toX - frontLeftX;
                    int leftEndY = toY - frontLeftY;
                    if ((World.tileAt(TileMap.cellIndex(0, GameLoop.roundFixed(leftStartX), GameLoop.roundFixed(leftStartY))) & ~0xe0) <= depth
                            && (World.tileAt(TileMap.cellIndex(0, GameLoop.roundFixed(leftEndX), GameLoop.roundFixed(leftEndY))) & ~0xe0) <= depth) {
                        World.drawSkidMark(leftStartX, leftStartY, leftEndX, leftEndY, markColor);
                    }
                } else {
                    skidSoundOn = false;
                }
                // Above 1000, the flash timer counts down every frame whether or not the vehicle
                // is skidding.
                if (flashTimer > 0 && flashTimer > 1000) {
                    flashTimer -= GameLoop.frameDelta;
                }
                // Saved for the next frame's rear wheel angle, so it must stay after the mark
                // drawing.
                Actor.lastHeading = this.heading;
                // The shake level is cleared when its timer runs out.
                if (shakeTimer > 0 && (shakeTimer -= GameLoop.frameDelta) <= 0) {
                    shakeLevel = 0;
                }
                Actor.lastHeading = this.heading;
            }
        } else {
            this.speed = 0;
            syncHeading();
            velX = this.speed * GameLoop.cosFixed(directionToAngle(this.stateBytes[1])) / World.trigScale;
            velY = this.speed * GameLoop.sinFixed(directionToAngle(this.stateBytes[1])) / World.trigScale;
            move(true);
        }
    }

    /**
     * Per-frame actor logic. It handles falling, stun and despawn, then dispatches on the AI state
     * in stateBytes[6].
     */
    private void update() {
        if (dying) {
            updateFalling();
            // When a fall ends, actors without flag 0x20 go to state 7.
            if (!dying && (flags & 0x20) != 32) {
                setAiState(7, this);
            }
        } else if ((flags & 0x200000) != 0 && stats[0] > 0) {
            // Stun counts in calls, not frame time. The flag is cleared when the count reaches
            // zero.
            if (stunFrames > 0) {
                stunFrames--;
            }
            if (stunFrames <= 0) {
                flags &= ~0x200000;
                stunFrames = 0;
            }
            move(true);
            updateMotion();
        } else {
            int inRange;
            if (scriptId != -1 && World.wantedLevel == 5) {
                // At wanted level 5, scripted actors stay as long as they are inside the map.
                inRange = posX >= 0 && posY >= 0 && posX < GameLoop.toFixed(TileMap.mapWidth()) && posY < GameLoop.toFixed(TileMap.mapHeight()) ? 1 : 0;
            } else if ((flags & 0x800) == 0 && !World.isOnScreen(this)) {
                int range = TileMap.despawnRange;
                // Off-screen actors without flag 0x800 are kept only within despawnRange of the
                // player.
                inRange = vectorLength(GameLoop.roundFixed(posX - World.player.posX), GameLoop.roundFixed(posY - World.player.posY)) <= range ? 1 : 0;
            } else {
                inRange = 1;
            }
            if (inRange == 0) {
                // Only unscripted actors count as traffic. The counter is clamped at zero.
                if (scriptId == -1 && --World.trafficCount < 0) {
                    World.trafficCount = 0;
                }
                remove();
            } else if (stats[0] > 0) {
                if (this.stateBytes[6] != 0 && (this.stateBytes[6] == 12 || this.stateBytes[2] < 0)) {
                    if (halted && this.stateBytes[6] != 9 && this.stateBytes[6] != 7 && (!World.pursuitActive || (flags & 0x800) != 2048)) {
                        applyThrottle(61439);
                        syncHeading();
                        if (this.speed == 0) {
                            onHalted();
                        }
                    }
                    if (this.stateBytes[6] == 12) {
                        updateDriving();
                    } else {
                        move(true);
                    }
                    if (stateTimer >= 100 && (!halted || this.stateBytes[6] == 7)) {
                        // Truce or player safety suppresses AI only when the target is the player.
                        // Otherwise the actor drops to state 0.
                        if (!World.truceActive && !World.playerSafe || target != World.player) {
                            switch (this.stateBytes[6]) {
                                case 7:
                                    if (target == null) {
                                        setAiState((byte) 13, null);
                                        break;
                                    }
                                    if (this.speed == 0) {
                                        // Restarting from a stop uses gear threshold [4], so every
                                        // speed table needs at least five entries.
                                        this.speed = gearSpeeds[vehicleType][4];
                                        syncHeading();
                                        updateMotion();
                                    }
                                    driveToDestination();
                                    break;
                                case 9:
                                    {
                                        if (World.policeMode != 0 && (flags & 0x20) == 32 && World.wantedLevel <= 0) {
                                            setAiState((byte) 13, null);
                                            break;
                                        }
                                        target = World.player;
                                        if (World.wantedLevel == 0) {
                                            setAiState((byte) 13, null);
                                            break;
                                        }
                                        int aimSpeed = this.speed;
                                        int aimVelX = this.velX;
                                        int aimVelY = this.velY;
                                        if (this.speed == 0) {
                                            aimSpeed = GameLoop.toFixed(1);
                                            // Direction times 16 gives a 256-step angle taken in
                                            // the opposite sense, so direction 4 gives 192.
                                            aimVelX = GameLoop.toFixed(GameLoop.cosFixed(256 - this.stateBytes[1] * 16)) / World.trigScale;
                                            aimVelY = GameLoop.toFixed(GameLoop.sinFixed(256 - this.stateBytes[1] * 16)) / World.trigScale;
                                        }
                                        if (this.stateBytes[17] == -1) {
                                            aimVelX = -aimVelX;
                                            aimVelY = -aimVelY;
                                        }
                                        int targetDistance = distanceTo(target);
                                        // Near a stopped target, the actor halts, and on the first
                                        // such stop its driver gets out.
                                        if ((target.speed == 0 || target.velX == 0 && target.velY == 0 || World.playerStopped) && targetDistance / 10 <= 3600) {
                                            this.speed = 0;
                                            syncHeading();
                                            updateMotion();
                                            if (exitPending) {
                                                ejectDriver();
                                                this.stateBytes[0] = 3;
                                                exitPending = false;
                                            }
                                        }
                                        if (thinkTimer > 250) {
                                            int turn;
                                            // aim ahead of the target when it is in front, behind it otherwise
                                            if (dotTowards(posX, posY, aimVelX, aimVelY, target.posX, target.posY) <= 0) {
                                                targetX = target.posX + (target.velX << 8);
                                                targetY = target.posY + (target.velY << 8);
                                                // At or above reverseSpeedLimit in a forward gear,
                                                // the steering correction is inverted.
                                                turn = this.stateBytes[17] != -1 && this.speed >= reverseSpeedLimit
                                                        ? -steerTowards(posX, posY, aimVelX, aimVelY, aimSpeed, targetX, targetY, GameLoop.toFixed(32))
                                                        : steerTowards(posX, posY, aimVelX, aimVelY, aimSpeed, targetX, targetY, GameLoop.toFixed(32));
                                                steerDir = -1;
                                            } else {
                                                targetX = target.posX + (target.velX << 2);
                                                targetY = target.posY + (target.velY << 2);
                                                turn = -steerTowards(posX, posY, aimVelX, aimVelY, aimSpeed, targetX, targetY, GameLoop.toFixed(32));
                                                steerDir = 1;
                                            }
                                            byte[] state = this.stateBytes;
                                            state[1] = (byte) (turn + state[1]);
                                            // Keeps the direction within 0 to 15 before the
                                            // heading is rebuilt from it.
                                            this.stateBytes[1] &= 0xf;
                                            heading = GameLoop.toFixed(256 - (this.stateBytes[1] << 4));
                                            thinkTimer = 0;
                                        }
                                        // steerDir persists between re-aims and is applied on
                                        // every frame.
                                        steer(steerDir);
                                        syncHeading();
                                        updateMotion();
                                        break;
                                    }
                                case 11:
                                    // Checked only on the frame in which thinkTimer crosses 500. A
                                    // random roll of 95 or more makes the actor pull away.
                                    if ((flags & 0x800) == 0 && thinkTimer >= 500 && thinkTimer - GameLoop.frameDelta < 500 && GameLoop.randomInt(0, 100) >= 95) {
                                        this.speed = 2050;
                                        syncHeading();
                                        setAiState((byte) 13, null);
                                        break;
                                    }
                                    applyThrottle(this.speed);
                                    break;
                                case 12:
                                    // Waits until nearly stopped (velocity within 512 on both
                                    // axes) for at least 500 ticks. It then resumes the state
                                    // saved in stateBytes[7].
                                    if (GameLoop.absValue(this.velX) <= 512 && GameLoop.absValue(this.velY) <= 512 && stateTimer >= 500) {
                                        if (this.stateBytes[2] == -1) {
                                            if (this.stateBytes[7] == 9 && target == null) {
                                                target = World.player;
                                            }
                                            if (this.stateBytes[7] == 9 && target != null && target.stateBytes[0] == 2) {
                                                // A target within this proximity switches the actor
                                                // to state 2 instead.
                                                if (proximityTo(target) < 6400) {
                                                    setAiState(2, target);
                                                    break;
                                                }
                                                setAiState(this.stateBytes[7], target);
                                                break;
                                            }
                                            setAiState((byte) 13, null);
                                            break;
                                        }
                                        setAiState(this.stateBytes[7], null);
                                        if (this.stateBytes[7] != 9 && this.stateBytes[7] != 7) {
                                            break;
                                        }
                                        setAiState(2, target);
                                    }
                                    break;
                                case 13:
                                    if ((flags & 0x200000) != 0) {
                                        applyThrottle(256);
                                        flags &= ~0x200000;
                                        break;
                                    }
                                    if (thinkTimer > 125) {
                                        pickNextRoute();
                                        if (this.stateBytes[15] != this.stateBytes[1]) {
                                            // The turn side follows the sign of stateBytes[3].
                                            if (this.stateBytes[3] > 0) {
                                                turnAtJunction(1, false, flags);
                                            } else {
                                                turnAtJunction(-1, false, flags);
                                            }
                                            setTurnSignal(true);
                                        } else {
                                            setTurnSignal(false);
                                            followRoad();
                                        }
                                        thinkTimer = 0;
                                    }
                                    // Arrival requires being inside a radius of stats[8] whole
                                    // units while facing one of the four directions divisible by
                                    // 4.
                                    if (distanceSquaredTo(targetX, targetY) < GameLoop.roundFixed(stats[8]) * GameLoop.roundFixed(stats[8]) && (this.stateBytes[1] & 3) == 0) {
                                        setAiState((byte) 0, null);
                                    }
                                    break;
                                case 17:
                                    this.speed = 0;
                                    syncHeading();
                                    updateMotion();
                                    if (World.wantedLevel >= 3 && (flags & 0x20) != 0) {
                                        if (World.alertIndex >= 0) {
                                            flags |= 0x800;
                                        }
                                        setAiState((byte) 9, World.player);
                                    }
                                    break;
                                case 25:
                                    if (reachedTarget()) {
                                        this.speed = 0;
                                        syncHeading();
                                        ejectDriver();
                                        this.stateBytes[0] = 3;
                                        World.trafficCount++;
                                        targetX = 0;
                                        targetY = 0;
                                        setAiState((byte) 0, null);
                                        break;
                                    }
                                    this.speed = 2050;
                                    syncHeading();
                                    if (this.stateBytes[15] == this.stateBytes[1]) {
                                        followRoad();
                                        break;
                                    }
                                    if (thinkTimer > 250) {
                                        pickNextRoute();
                                        if (this.stateBytes[3] < 0) {
                                            // The sign is the reverse of state 13's, where a
                                            // positive stateBytes[3] turns with +1.
                                            turnAtJunction(1, false, flags);
                                        } else {
                                            turnAtJunction(-1, false, flags);
                                        }
                                        thinkTimer = 0;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            setAiState((byte) 0, null);
                        }
                    }
                } else if (World.wantedLevel >= 2 && (flags & 0x20) == 32) {
                    setAiState((byte) 9, World.player);
                } else if (this.stateBytes[15] != -1 && this.stateBytes[4] != -1) {
                    driveToDestination();
                } else {
                    setAiState((byte) 13, null);
                }
            } else {
                // With no health left, the actor takes one last driving step, frees slot
                // stateBytes[18], and marks slots 18 and 12 as none (-1).
                updateDriving();
                releaseSlot(this.stateBytes[18]);
                this.stateBytes[18] = -1;
                this.stateBytes[12] = -1;
                setAiState(7, null);
            }
        }
    }

    /**
     * Also clears the static steering input and pending turn, which are shared by all actors.
     */
    private void resetSteering() {
        driftY = 0;
        driftX = 0;
        steerDelta = 0;
        bodyHeading = heading;
        turnAmount = 0;
        turnTimer = 0;
        turnRate = 0;
        steerInput = 0;
        pendingTurn = 0;
    }

    /** Draws every active effect at its screen position and advances it. */
    static void drawSpriteData() {
        for (int i   = 0; i < 32; ++i) {
            if ((Actor.activeMask & (1 << i)) != 0) {
                final int tmpX = Actor.actorPool[i].positionX;
                final int tmpY = Actor.actorPool[i].positionY;
                // Positions are stored in fixed-point world units. They are switched to screen
                // coordinates only for paint and restored before advance.
                Actor.actorPool[i].positionX = GameLoop.roundFixed(tmpX) - TileMap.getScrollX();
                Actor.actorPool[i].positionY = GameLoop.roundFixed(tmpY) - TileMap.getScrollYOffset();
                Actor.actorPool[i].paint();
                Actor.actorPool[i].positionX = tmpX;
                Actor.actorPool[i].positionY = tmpY;

                Actor.actorPool[i].advance(GameLoop.frameDelta);
            }
        }
    }

    /**
     * Toggles the blink flag every 8000 ticks of game time.
     */
    public static void updateBlink() {
        blinkTicks += GameLoop.frameDelta;
        // The counter resets to zero rather than subtracting 8000, so any overshoot is dropped.
        if (blinkTicks >= 8000) {
            paused = !paused;
            blinkTicks = 0;
        }
    }

}
