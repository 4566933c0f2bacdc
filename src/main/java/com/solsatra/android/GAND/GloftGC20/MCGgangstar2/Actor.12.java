package com.solsatra.android.GAND.GloftGC20.MCGgangstar2;

// This file holds one section of the Actor class: the per-frame update of an actor, its input
// and movement handling, and its drawing. Other members are declared in other sections.
final class Actor {

    static int currentPalette;

    static SoundPlayer aimMarkerTwo;

    static Actor missionActor;

    static Actor player;

    static Actor cachedTarget;

    public static short[] dirOffsets;

    public static byte[] offsetY;

    public static byte[] animFlags;
    static int pendingAction2;
    static int actionState;
    static int cooldownTimer;
    static boolean comboEnabled;
    static int elapsedTicks;
    public static int eventFlags;
    public static int blockedDirs;
    public static int bonusTimer;
    public static int facingDelta;
    public static int facingDirection;
    static boolean paused;
    static boolean paused2;
    public static int gamePhase = 0;
    public static int idleTicks = 0;
    static int[] collectedMasks = new int[3];
    public static boolean initialized = false;
    static Actor controlledActor = null;
    static SoundPlayer effectPlayer = new SoundPlayer();
    public static int attackPhase = -1;
    public static int activeCount = 0;
    private static SoundPlayer[] actorPool = new SoundPlayer[32];
    static int nearDistance = GameLoop.toFixed(180);
    public static int difficulty = 3;
    public static byte[] slotBytes = new byte[6];

    public Actor target;

    public SoundPlayer animator;

    Actor cellPrev;
    public Actor attachedActor;

    public int palette;
    public int posX;
    public int posY;
    public int depth;
    public int spriteSet;
    public int animId;
    public int groupId;

    int pickupIndex;
    public int actionTimer;
    public int animFrame2;
    boolean jumping;
    public int scriptId;
    private byte pendingDirection;
    private int propType;
    private int routeIndex;
    public int moveMode;
    public int routeSet;
    public int routeStep;
    private int fleeSpeed;
    private int[] corners;
    private int fleeDirection;
    private int restVariant;
    private int pathOffset;
    private int chaseTimer;
    private int jumpBaseY;
    private int hitX1;
    private int hitY1;
    private int hitX2;
    private int hitY2;
    private int gravityOffset;
    private int ceilingY;
    private int jumpHeight;
    private int jumpProgress;
    private int jumpSpeed;
    private int landingDirection;
    private int jumpKind;
    private int effectTimer;
    private int driftMin;
    private int driftMax;
    private int shadowY;
    private int jumpBaseHeight;
    private int jumpBaseX;
    int speed = 0;
    int velX = 0;
    int velY = 0;
    int flags = 0;
    final byte[] stateBytes = new byte[19];

    final short[] stats = new short[10];

    int heading = 0;

    private boolean attackHeld = false;

    int cooldown2 = 0;

    private boolean fleeing = false;

    private int fleeTimer = 0;

    private int hurtTimer = 0;

    private int deathTimer = 0;

    private int[] hitBox2 = new int[8];

    /**
     * Per-frame update for one actor. The player's update is skipped entirely while flagG is set,
     * previousMode is non-zero and stateBytes[2] is -1. A non-player actor farther than
     * TileMap.colStride from the player is released before anything else runs, unless it is
     * cachedTarget or has flag bit 2048.
     */
    private void updateActor() {

        if (this != GameState.player || stateBytes[2] != -1 || !GameState.flagG || GameState.previousMode == 0) {
            if (this != GameState.player && cachedTarget != this
                    && approxDistance(GameLoop.roundFixed(GameState.player.posX - posX),
                    GameLoop.roundFixed(GameState.player.posY - posY)) > TileMap.colStride && ((flags & 2048) != 2048)) {
                release();
            } else {
                if (depth == -1) {
                    // -225 equals ~0xE0, so this keeps the low five bits of the tile flags as the
                    // depth, the same mask used for groundDepth below. -1 means the depth has not
                    // been read yet.
                    depth = GameState.tileFlags(TileMap.cellIndex(0, GameLoop.roundFixed(posX), GameLoop.roundFixed(posY))) & -225;
                }
                // Low-health drain: at or below 25% of stats[1] (integer math, so 80 gives 20),
                // health loses 3 each time hurtTimer passes 1000, and the timer restarts from 0.
                if (stats[0] > 0 && stats[0] <= (stats[1] * 25) / 100 && hurtTimer > 1000) {
                    hurtTimer = 0;
                    stats[0] -= 3;
                }
                // stateBytes[18] indexes actorPool (32 slots), and -1 means no attached effect. A
                // finished effect is restarted at stats[8]/3 along the heading.
                if (stateBytes[18] >= 0) {
                    byte attachedSlot = stateBytes[18];
                    if (actorPool[attachedSlot].isFinished()) {
                        actorPool[attachedSlot].positionX = posX + GameLoop.roundFixed(stats[8] / 3) * GameLoop.cos(GameLoop.roundFixed(heading));
                        actorPool[attachedSlot].positionY = posY + GameLoop.roundFixed(stats[8] / 3) * GameLoop.sin(GameLoop.roundFixed(heading));
                        actorPool[attachedSlot].changeSequence(24, 1);
                    }
                }
                // Death path: the effect slot and stateBytes[12] are set to -1 before
                // handleAction(7), so the dead actor keeps no slot. Actors of kind 2 also raise
                // event bit 2.
                if (stats[0] <= 0) {
                    clearFlag(stateBytes[18]);
                    stateBytes[18] = -1;
                    stateBytes[12] = -1;
                    handleAction(7, null);
                    if (stateBytes[0] == 2) {
                        GameState.eventFlags |= 2;
                    }
                } else if (approxDistance(GameLoop.roundFixed(posX - GameState.player.posX), GameLoop.roundFixed(posY - GameState.player.posY)) > TileMap.colStride
                        && (groupId == -1 || routeIndex != -1
                        && routeIndex < GameState.routes.length && GameState.routes[routeIndex] != null
                        && pathOffset < GameState.routes[routeIndex].length
                        && (GameState.routes[routeIndex][pathOffset] != GameLoop.roundFixed(posX)
                        || GameState.routes[routeIndex][pathOffset + 1] != GameLoop.roundFixed(posY)))
                        && (((flags & 2048) != 2048) || GameState.pendingAction == -1) && (scriptId == -1
                        || GameState.lastKey != 5) && this != cachedTarget) {
                    // The route entry at pathOffset+6 is zeroed before the actor is released.
                    // routeIndex is only used here when it is not -1.
                    if (routeIndex != -1) {
                        GameState.routes[routeIndex][pathOffset + 6] = 0;
                    }
                    release();
                } else {
                    // Counts down by frame time and may end below zero. Only "> 0" is tested.
                    if (cooldown2 > 0) {
                        cooldown2 -= GameLoop.frameDelta;
                    }
                    if (GameState.flagG && GameState.saveName == "") {
                        if (Actor.controlledActor == this && GameState.selected == 2) {
                            updateScripted();
                        }
                    } else {
                        if (depth == -1) {
                            depth = GameState.tileFlags(TileMap.cellIndex(0, GameLoop.roundFixed(posX), GameLoop.roundFixed(posY))) & -225;
                        }
                        if (Actor.controlledActor == this) {
                            // State 2 of currentPalette: keep calling updateCharge(-1) while
                            // moving. Once stopped, return to state 0 only when
                            // scratchActor.tryMoveTo succeeds.
                            if (currentPalette == 2) {
                                if (speed > 0) {
                                    updateCharge(-1);
                                } else if (GameState.scratchActor.tryMoveTo(this, true)) {
                                    currentPalette = 0;
                                }
                            } else if ((!GameState.inItemChoice || GameState.worldCooldown <= 0) && !jumping && jumpKind == 0
                                    && moveMode != 1 && !GameState.finished && GameState.menuCommand == -1 && ((GameState.pendingAction < 0)
                                    || (GameState.worldAction != 20 && GameState.worldAction != 74))) {
                                // -5 equals ~4: flag bit 4 is cleared once stateBytes[17] reaches
                                // 3.
                                if (stateBytes[17] >= 3 && ((flags & 4) == 4)) {
                                    flags &= -5;
                                }
                                // Negative health gets physics only. handleAction(7) waits until
                                // deathTimer is positive.
                                if (stats[0] < 0) {
                                    updatePhysics();
                                    if (deathTimer > 0) {
                                        clearFlag(stateBytes[18]);
                                        stateBytes[18] = -1;
                                        stateBytes[12] = -1;
                                        handleAction(7, null);
                                    }
                                } else if (GameState.flagG) {
                                    if (GameState.selected == 2) {
                                        updateMovement(true);
                                    }
                                } else {
                                    comboEnabled = false;
                                    // Releasing any key leaves state 2, so the charge-and-snap
                                    // above stops.
                                    if (GameLoop.lastKeyCode() != -1 && GameLoop.keyReleased()) {
                                        currentPalette = 0;
                                    }
                                    if (GameLoop.wasPressed(6)) {
                                        GameState.scratchActor.stateBytes[1] = 0;
                                        if (GameState.scratchActor.tryMoveTo(GameState.player, true)) {
                                            GameLoop.resetKeys();
                                            GameState.player.target = null;
                                        }
                                    } else {
                                        handleCollision();
                                        // Auto-targeting needs ground movement, stateBytes[3] ==
                                        // 4, no item choice and key 11 or 5 held. If no target is
                                        // found, aim bits 0x18 (8 and 16) are cleared.
                                        if (!isFlying() && !isSwimming() && stateBytes[3] == 4 && !GameState.inItemChoice
                                                && (GameLoop.isKeyDown(11) || GameLoop.isKeyDown(5))) {
                                            if (GameState.pendingAction != -1 && GameState.missionState != 0 && stateBytes[3] != 4) {
                                                flags &= ~0x18;
                                            } else {
                                                stateBytes[3] = 4;
                                                target = null;
                                                target = findTarget(this, false);
                                                chaseTimer = 0;
                                                if (target != null) {
                                                    beginMove();
                                                } else {
                                                    flags &= ~0x18;
                                                }
                                            }
                                        } else {
                                            flags &= ~0x18;
                                        }
                                        if (!jumping) {
                                            // Key priority: 4/12 (applyInput(1)), then 3/10
                                            // (applyInput(-1)), then one-shot turns 7 and 9, then
                                            // 1/8 and 2/14 (applyInput(0)). Turning and driving
                                            // need speed != 0.
                                            if (!GameLoop.isKeyDown(4) && !GameLoop.isKeyDown(12)) {
                                                if (!GameLoop.isKeyDown(3) && !GameLoop.isKeyDown(10)) {
                                                    if (GameLoop.wasPressed(7)) {
                                                        if (speed != 0) {
                                                            // Turn to the next of the 16 directions on the side of the nearest diagonal
                                                            int dir = angleToDir(GameLoop.roundFixed(heading));
                                                            // Quadrant bounds are multiples of 4 of the 16
                                                            // directions. Example dir 5: lower 4, upper 8, 5 is
                                                            // nearer 4, so the result is 4+4 = 8. Dir 7 gives
                                                            // 12. Dir 14 is a diagonal, so it adds 2 and wraps:
                                                            // 16 & 0xf = 0.
                                                            int lower = dir / 4 << 2;
                                                            int upper = lower + 4;
                                                            if (dir != 2 && dir != 6 && dir != 10 && dir != 14) {
                                                                if (dir - lower <= upper - dir) {
                                                                    upper = lower;
                                                                }
                                                                upper += 4;
                                                                facingDirection = upper & 0xf;
                                                                facingDelta = -1;
                                                            } else {
                                                                facingDirection = dir + 2 & 0xf;
                                                                facingDelta = -1;
                                                            }
                                                        }
                                                    } else if (GameLoop.wasPressed(9)) {
                                                        if (speed != 0) {
                                                            int dir = angleToDir(GameLoop.roundFixed(heading));
                                                            // Mirror of the turn above, stepping back a
                                                            // quadrant. Dir 5 gives 4-4 = 0, and dir 1 gives
                                                            // (0-4) & 0xf = 12.
                                                            int lower = dir / 4 << 2;
                                                            int upper = lower + 4;
                                                            if (dir != 2 && dir != 6 && dir != 10 && dir != 14) {
                                                                if (dir - lower <= upper - dir) {
                                                                    upper = lower;
                                                                }
                                                                upper -= 4;
                                                                facingDirection = upper & 0xf;
                                                                facingDelta = 1;
                                                            } else {
                                                                facingDirection = dir - 2 & 0xf;
                                                                facingDelta = 1;
                                                            }
                                                        }
                                                    } else {
                                                        // Neither 1/8 nor 2/14: clear the held state and the
                                                        // timer. 2/14 charges down once and counts
                                                        // elapsedTicks only while moving.
                                                        if (!GameLoop.isKeyDown(1) && !GameLoop.isKeyDown(8)) {
                                                            if (!GameLoop.isKeyDown(2) && !GameLoop.isKeyDown(14)) {
                                                                attackHeld = false;
                                                                elapsedTicks = 0;
                                                            } else {
                                                                facingDelta = 0;
                                                                if (!attackHeld) {
                                                                    updateCharge(-1);
                                                                }
                                                                if (speed > 0) {
                                                                    elapsedTicks += GameLoop.frameDelta;
                                                                }
                                                            }
                                                        } else {
                                                            facingDelta = 0;
                                                            if (!attackHeld) {
                                                                if (speed == 0 && Actor.controlledActor == this) {
                                                                    Actor controlled = Actor.controlledActor;
                                                                    // The aim marker is placed only while standing still
                                                                    // on tile type 0 or 1.
                                                                    int tileType = GameState.tileType(GameLoop.roundFixed(controlled.posX), GameLoop.roundFixed(controlled.posY));
                                                                    if (tileType == 0 || tileType == 1) {
                                                                        // Place the aim marker at the frame's reference box, honouring flips
                                                                        Sprite sprite = controlled.animator.sprite;
                                                                        int[] rect = sprite.getFrameRect(sprite.getAnimFrame(controlled.stateBytes[1], 0) & 0xff);
                                                                        short module = sprite.animFrameIndex[animator.currentAnim];
                                                                        byte moduleX = sprite.frameOffsetX[module];
                                                                        byte moduleY = sprite.frameOffsetY[module];
                                                                        int i;
                                                                        // The frame rect holds boxes as x1,y1,x2,y2. Offset
                                                                        // 8 is used when flying with direction 9 to 15,
                                                                        // otherwise offset 4. After "i += 3", rect[i] is the
                                                                        // box's y2.
                                                                        if (isFlying() && stateBytes[1] > 8 && stateBytes[1] < 16) {
                                                                            i = 8;
                                                                        } else {
                                                                            i = 4;
                                                                        }
                                                                        // Frame flag bit 1 mirrors horizontally and bit 2
                                                                        // vertically. Mirrored offsets are subtracted from
                                                                        // the animator position instead of added.
                                                                        if ((sprite.frameFlags[module] & 1) != 1) {
                                                                            GameState.aimX1 = animator.positionX + rect[i] + moduleX;
                                                                            GameState.aimX2 = moduleX + (animator.positionX + rect[i + 2]);
                                                                        } else {
                                                                            GameState.aimX1 = animator.positionX - rect[i] - moduleX;
                                                                            GameState.aimX2 = animator.positionX - rect[i + 2] - moduleX;
                                                                        }
                                                                        if ((sprite.frameFlags[module] & 2) != 2) {
                                                                            GameState.aimY1 = animator.positionY + rect[i + 1] + moduleY;
                                                                            int baseY = animator.positionY;
                                                                            i += 3;
                                                                            GameState.aimY2 = rect[i] + baseY + moduleY;
                                                                        } else {
                                                                            GameState.aimY1 = animator.positionY - rect[i + 1] - moduleY;
                                                                            int baseY = animator.positionY;
                                                                            i += 3;
                                                                            GameState.aimY2 = baseY - rect[i] - moduleY;
                                                                        }
                                                                        GameState.aimMarker.changeSequence(1, 1);
                                                                    }
                                                                }
                                                                comboEnabled = true;
                                                                updateCharge(1);
                                                            }
                                                        }
                                                        applyInput(0);
                                                    }
                                                } else if (speed != 0) {
                                                    facingDelta = 0;
                                                    applyInput(-1);
                                                }
                                            } else if (speed != 0) {
                                                facingDelta = 0;
                                                applyInput(1);
                                            }
                                        }
                                    }
                                }
                            }
                            // Physics and camera run for the controlled actor every frame, even
                            // when input was skipped above.
                            updatePhysics();
                            markAttacker(this);
                            // Push the actor back inside the map bounds
                            for (int i = 0; i < 4; i++) {
                                int cornerX = corners[i << 1];
                                int cornerY = corners[(i << 1) + 1];
                                if (cornerX <= 0) {
                                    posX -= GameLoop.toFixed(cornerX - 1);
                                }
                                if (cornerY <= 0) {
                                    posY -= GameLoop.toFixed(cornerY - 1);
                                }
                                if (cornerX >= TileMap.getWidth()) {
                                    posX -= GameLoop.toFixed(cornerX - TileMap.getWidth() + 1);
                                }
                                if (cornerY >= TileMap.getHeight()) {
                                    posY -= GameLoop.toFixed(cornerY - TileMap.getHeight() + 1);
                                }
                            }
                            GameState.updateCamera();
                        } else {
                            updatePhysics();
                        }
                        // Jumps advance along an arc indexed by jumpProgress in 0..toFixed(256).
                        // Screen Y uses half of arcY minus the arc height, so the body rises above
                        // its ground track.
                        if (jumping) {
                            resetMotion();
                            GameLoop.computeArc(hitX1, hitY1, hitX2, hitY2, gravityOffset, ceilingY, GameLoop.roundFixed(jumpProgress));
                            posX = jumpBaseX + GameLoop.toFixed(GameLoop.arcX);
                            posY = jumpBaseY + GameLoop.toFixed(GameLoop.arcY / 2 - GameLoop.arcHeight);
                            jumpHeight = GameLoop.arcHeight - ceilingY + jumpBaseHeight;
                            // One depth level is 16 height units, matching "groundDepth << 4"
                            // below.
                            depth = jumpHeight / 16;
                            if (jumpKind == 2 && stateBytes[1] != 12 && stateBytes[1] != 8 && stateBytes[1] != 7
                                    && stateBytes[1] != 0 && stateBytes[1] != 1) {
                                depth -= this.attachedActor.depth;
                            }
                            // The shadow stays on the ground track, offset by ceilingY instead of
                            // the current arc height.
                            shadowY = jumpBaseY + GameLoop.toFixed(GameLoop.arcY / 2 - ceilingY);
                            if (this == GameState.player) {
                                GameState.centerOn(GameLoop.roundFixed(posX), GameLoop.roundFixed(posY));
                            }
                            updateBounds();
                            selectFrame();
                            int shadowCell = TileMap.cellIndex(0, GameLoop.roundFixed(posX), GameLoop.roundFixed(shadowY));
                            // Height above the ground under the shadow, in 32-unit steps, never
                            // less than 1 because it is a divisor. Example: jumpHeight 100 over
                            // depth 2 (height 32) gives 68/32 = 2.
                            int steps = (jumpHeight - ((GameState.tileFlags(shadowCell) & ~0xe0) << 4)) / 32;
                            if (steps <= 0) {
                                steps = 1;
                            }
                            // The hit box is computed for the landing direction. The direction is
                            // swapped in and then restored, and selectFrame follows each swap so
                            // currentAnim matches.
                            byte previousDirection = stateBytes[1];
                            stateBytes[1] = (byte) landingDirection;
                            selectFrame();
                            computeHitBox(this, animator.currentAnim, hitBox2);
                            stateBytes[1] = previousDirection;
                            selectFrame();
                            // Turns each corner into a fixed-point offset from the position,
                            // divided over the remaining steps.
                            for (int j = 0; j < hitBox2.length; j += 2) {
                                hitBox2[j] = (GameLoop.toFixed(hitBox2[j]) - posX) / steps;
                                hitBox2[j + 1] = (GameLoop.toFixed(hitBox2[j + 1]) - posY) / steps;
                            }
                            driftMin = -GameLoop.toFixed(6);
                            driftMax = GameLoop.toFixed(6);
                            int cell = TileMap.cellIndex(0, GameLoop.roundFixed(posX), GameLoop.roundFixed(shadowY));
                            int currentCell = TileMap.cellIndex(0, GameLoop.roundFixed(posX), GameLoop.roundFixed(posY));
                            int groundDepth = GameState.tileFlags(cell) & ~0xe0;
                            int groundHeight = groundDepth << 4;
                            markAttacker(this);
                            if (this.attachedActor != null) {
                                // The attached actor's direction is reduced to 0, 4, 8 or 12.
                                // Example: direction 1 gives ((1+2) & 3) << 2 = 12.
                                int angle = dirToAngle((this.attachedActor.stateBytes[1] + 2 & 3) << 2);
                                if (jumpKind == 2 && (angle == 0 || angle == 128)) {
                                    // Look up the column for a ledge low enough to land on
                                    int rowStride = TileMap.getWidth() / 16;
                                    for (int step = 0; cell >= 0 && cell <= currentCell && step < 8; step++, cell -= rowStride) {
                                        groundDepth = GameState.tileFlags(cell) & ~0xe0;
                                        if (groundDepth < 14 && depth <= groundDepth) {
                                            posY -= GameLoop.toFixed(step << 4);
                                            depth = groundDepth;
                                            jumping = false;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (jumping) {
                                // Landing happens when movement is blocked and the arc has come
                                // down to the ground height. Kind 1 needs strictly below, kind 2
                                // allows equal. Otherwise progress advances by speed times frame
                                // time, is clamped at toFixed(256), and the jump ends there.
                                if (!moveActor(this, false) && (jumpKind == 1 && jumpHeight < groundHeight
                                        || jumpKind == 2 && jumpHeight <= groundHeight)) {
                                    depth = groundDepth;
                                    jumping = false;
                                } else if (jumpProgress < GameLoop.toFixed(256)) {
                                    jumpProgress += GameLoop.roundFixed(jumpSpeed * GameLoop.frameDelta);
                                    if (jumpProgress > GameLoop.toFixed(256)) {
                                        jumpProgress = GameLoop.toFixed(256);
                                    }
                                } else {
                                    jumping = false;
                                    depth = groundDepth;
                                    jumping = false;
                                }
                            }
                            if (!jumping) {
                                jumpKind = 0;
                                if (this.attachedActor != null) {
                                    Actor vehicle = this.attachedActor;
                                    // Zone rows are 5 shorts per routeStep, of which x, y, width
                                    // and height are read here. Any landing clears attachedActor,
                                    // inside the zone or not.
                                    if (vehicle.routeStep >= 0 && (GameState.zones != null && GameState.zones[vehicle.routeSet] != null)) {
                                        int base = vehicle.routeStep * 5;
                                        short zoneX = GameState.zones[vehicle.routeSet][base];
                                        short zoneY = GameState.zones[vehicle.routeSet][base + 1];
                                        short zoneWidth = GameState.zones[vehicle.routeSet][base + 2];
                                        short zoneHeight = GameState.zones[vehicle.routeSet][base + 3];
                                        int x = GameLoop.roundFixed(posX);
                                        int y = GameLoop.roundFixed(posY);
                                        if (x >= zoneX && y >= zoneY && x < zoneX + zoneWidth && y < zoneHeight + zoneY) {
                                            if (GameState.pendingAction != -1 && GameState.worldAction == 66 && this.attachedActor == GameState.missionTarget) {
                                                GameState.completeObjective();
                                            }
                                            if (GameState.pendingAction == -1) {
                                                // Each pickupIndex is one bit of
                                                // collectedFlags[previousMode], so a pickup is
                                                // rewarded once. Java shifts use only the low 5 bits
                                                // of pickupIndex.
                                                if ((GameState.collectedFlags[GameState.previousMode] >> vehicle.pickupIndex & 1) == 1) {
                                                    this.attachedActor = null;
                                                } else {
                                                    GameState.startTimer(8000);
                                                    GameState.showBonus(8000, 0);
                                                    int[] collected = GameState.collectedFlags;
                                                    int mode = GameState.previousMode;
                                                    int mask = collected[mode];
                                                    collected[mode] = 1 << vehicle.pickupIndex | mask;
                                                    GameState.collectedCount++;
                                                    GameState.playSound(2, -1);
                                                    this.attachedActor = null;
                                                }
                                            } else {
                                                this.attachedActor = null;
                                            }
                                        } else {
                                            this.attachedActor = null;
                                        }
                                    }
                                }
                                // After landing, the actor faces landingDirection and heading is
                                // set in fixed point to match.
                                moveMode = 0;
                                stateBytes[1] = (byte) landingDirection;
                                heading = GameLoop.toFixed(dirToAngle(stateBytes[1]));
                                selectFrame();
                                finishJump();
                            }
                        }
                        selectFrame();
                    }
                }
            }
        }
    }

    /**
     * Draws the actor at world position minus scroll, minus the shake offset while shaking. Actors
     * without an animator draw a fixed frame of sprites[spriteSet] instead.
     */
    private void draw() {
        if (animator != null) {
            // && binds before ||: kind 4, or kind 6 with low flag bits equal to 1. The palette is
            // reset first, so an unflagged actor never inherits another's palette.
            if (stateBytes[0] == 4 || stateBytes[0] == 6 && (flags & 3) == 1) {
                animator.sprite.setPalette(0);
                animator.sprite.altPalette = -1;
                // This tests the sign bit of flags.
                if ((flags & 0x80000000) == Integer.MIN_VALUE) {
                    animator.sprite.altPalette = stateBytes[14];
                    animator.sprite.setPalette(palette);
                } else if ((flags & 0x20000000) != 536870912 && (flags & 0x20000) != 131072) {
                    animator.sprite.setPalette(palette);
                    animator.sprite.altPalette = stateBytes[14];
                } else {
                    animator.sprite.setPalette(0);
                    animator.sprite.altPalette = -1;
                }
            }
            if (GameState.shaking) {
                animator.setPosition(GameLoop.roundFixed(posX) - TileMap.scrollX() - GameState.shakeX,
                        GameLoop.roundFixed(posY) - TileMap.scrollY() - GameState.shakeY);
            } else {
                animator.setPosition(GameLoop.roundFixed(posX) - TileMap.scrollX(), GameLoop.roundFixed(posY) - TileMap.scrollY());
            }
            // Prop type 1 occasionally switches from an idle sequence to the one 4 higher.
            // Sequences 7 and 8 fall back by 4 when finished, and 5 to 8 are never re-entered from
            // here.
            if (stateBytes[0] == 5 && propType == 1) {
                if (GameLoop.random(0, 100) > 98 && animator.currentAnim != 5 && animator.currentAnim != 6
                        && animator.currentAnim != 7 && animator.currentAnim != 8) {
                    animator.changeSequence(animator.currentAnim + 4, 1);
                }
                if ((animator.currentAnim == 7 || animator.currentAnim == 8) && animator.isFinished()) {
                    animator.changeSequence(animator.currentAnim - 4, -1);
                }
                // Flee once the player comes near
                if (distanceToActor(GameState.player) < GameLoop.toFixed(90)) {
                    // Speed and side are picked once per flight. random(-2, 3) below 0 gives left
                    // with sequence 6, otherwise right with sequence 5.
                    if (!fleeing) {
                        fleeSpeed = GameLoop.random(4, 8);
                        fleeDirection = GameLoop.random(-2, 3);
                        if (fleeDirection < 0) {
                            fleeDirection = -1;
                            animator.changeSequence(6, -1);
                        } else {
                            fleeDirection = 1;
                            animator.changeSequence(5, -1);
                        }
                    }
                    fleeing = true;
                }
                if (fleeing) {
                    // The flight offset grows per drawn frame, not per time. Example: speed 6,
                    // fleeTimer 10 gives 60 pixels sideways and 50 up.
                    animator.setPosition(GameLoop.roundFixed(posX) - TileMap.scrollX() + fleeDirection * fleeSpeed * fleeTimer,
                            GameLoop.roundFixed(posY) - TileMap.scrollY() - fleeTimer * fleeTimer / 2);
                    fleeTimer++;
                }
            }
            // While fleeTimer is under 40 a type 1 prop is drawn only when restVariant is 0. From
            // 40 on it is always drawn.
            if (stateBytes[0] == 5 && propType == 1 && fleeTimer < 40) {
                if (restVariant == 0) {
                    animator.render();
                }
            } else {
                // Kind 6 with flag bit 1 gets an effect underneath. Sequence 1 is used for
                // directions 0 and 2, otherwise 0. It is skipped in low detail or on tiles with
                // bit 0x40.
                if (stateBytes[0] == 6 && (flags & 1) == 1) {
                    if (stateBytes[1] != 0 && stateBytes[1] != 2) {
                        effectPlayer.changeSequence(0, 1);
                    } else {
                        effectPlayer.changeSequence(1, 1);
                    }
                    effectPlayer.setFrame(0);
                    effectPlayer.setPosition(animator.positionX, animator.positionY);
                    effectPlayer.setDuration(3000 - effectTimer);
                    if (!GameState.lowDetail && (GameState.tileFlags(TileMap.cellIndex(0, GameLoop.roundFixed(posX), GameLoop.roundFixed(posY))) & 0x40) == 0) {
                        GameState.drawEffect(effectPlayer.sprite, effectPlayer.currentAnim, effectPlayer.currentFrame, posX, posY, 0);
                    }
                }
                animator.render();
            }
            // Once fleeTimer reaches 50 and the actor is far enough out, the flight resets with a
            // new rest variant and an idle sequence of 3 or 4.
            if (fleeTimer >= 50 && distanceToActor(GameState.player) + GameLoop.toFixed(TileMap.viewMargin()) > GameLoop.toFixed(GameState.despawnDistance)) {
                fleeing = false;
                fleeTimer = 0;
                restVariant = GameLoop.random(0, 2);
                animator.changeSequence(GameLoop.random(0, 2) + 3, -1);
            }
            if (stateBytes[0] == 6 && (flags & 1) == 1) {
                drawOverlay(animator.sprite);
            }
        } else if (GameState.shaking) {
            int x = GameLoop.roundFixed(posX) - TileMap.scrollX() - GameState.shakeX;
            int y = GameLoop.roundFixed(posY) - TileMap.scrollY() - GameState.shakeY;
            if (stateBytes[0] == 5 && (propType == 2 || propType == 5)) {
                // Prop types 2 and 5 get drawHighlight both before (true) and after (false) the
                // frame.
                GameState.drawHighlight(GameState.graphics, this, x, y, true);
            }
            GameState.sprites[spriteSet].drawFrame(GameState.graphics, animId, x, y, flags);
            if (stateBytes[0] == 5 && (propType == 2 || propType == 5)) {
                GameState.drawHighlight(GameState.graphics, this, x, y, false);
            }
        } else {
            int x = GameLoop.roundFixed(posX) - TileMap.scrollX();
            int y = GameLoop.roundFixed(posY) - TileMap.scrollY();
            if (stateBytes[0] == 5 && (propType == 2 || propType == 5)) {
                GameState.drawHighlight(GameLoop.graphics, this, x, y, true);
            }
            GameState.sprites[spriteSet].drawFrame(GameLoop.graphics, animId, x, y, flags);
            if (stateBytes[0] == 5 && (propType == 2 || propType == 5)) {
                GameState.drawHighlight(GameLoop.graphics, this, x, y, false);
            }
        }
    }
}
