package com.solsatra.android.GAND.GloftGC20.MCGgangstar2;

/**
 * Game object whose kind is stateBytes[0], with direction 0..15 in stateBytes[1]. Released actors
 * are pooled through freeNext and handed out again by createActor, so per-object state must be
 * reset there. Arrays are kept across reuse and refilled. After createActor, posX and posY are
 * fixed-point for every kind except 0.
 */
final class Actor {
    static int playerCounter;
    public static Actor[] allActors;
    static Actor lastActor;
    static int allocatedCount;
    public static short[][] speedTable;
    public static short[][] statTable;
    static int tickCount;
    public static int[][] frameData;
    public static int lastIndex;
    public static int frameCounter;
    static Actor activeUnit = null;
    static int[] touchPoint = new int[8];
    public static int spawnIndex = 0;
    public static boolean playerPlaced = false;
    public static boolean playerActive = false;
    public static int playerTimer = 0;
    private int headingDelta;
    private int driftX;
    private int driftY;
    private int lastTrailId;
    private int collectedFlag;
    public int aggression;
    public int facingDir;
    public Actor target;
    Actor carried;
    private Actor target2;
    private Actor freeNext;
    private Actor carrier;
    private Actor attacker;
    public SoundPlayer animator;
    Actor nextActor;
    Actor cellPrev;
    Actor partner;
    public Actor attachedActor;
    public short typeId;
    int[] bounds;
    public int pathIndex;
    public int level;
    public int animIndex;
    public int animFrame;
    public int posX;
    public int posY;
    public int depth;
    public int spriteSet;
    public int animId;
    public int groupId;
    public int animVariant;
    public int actionTimer;
    boolean dying;
    public int animFrame2;
    int prevHeading;
    public int pathStep;
    private boolean aiming;
    private int[] screenRect;
    private boolean flagB;
    private boolean captured;
    private boolean itemTaken;
    private boolean flagE;
    private int animKind;
    private int attackTimer;
    private int spawnKind;
    private int hitCount2;
    private int hitCount3;
    private int altPosX;
    private int altPosY;
    private int moveCounter;
    private int[] altHeights;
    private int[] altX;
    private int[] altY;
    public int moveMode;
    public int rangeOffset;
    private int[] altWidths;
    private int randomOffset;
    private int[] corners;
    private int[] pathPointsB;
    private int[] edgeNormals;
    private int routeIndex;
    private int baseFrame;
    private int animStep2;
    private int axisFlag;
    private int aggression2;
    private int prevY;
    private int hitX2;
    private int hitY2;
    private int hitOffsetX;
    private int hitX1;
    private int hitY1;
    private int gravityOffset;
    private int jumpStep;
    private int jumpDuration;
    private int jumpDir;
    private int fallStage;
    private int baseY2;
    private int prevX;
    private int itemSlot;
    private int itemState;
    private int maxSwipe;
    int speed = 0;
    int velX = 0;
    int velY = 0;
    int flags = 0;
    final byte[] stateBytes = new byte[19];
    final short[] stats = new short[10];
    int heading = 0;
    public int slot = -1;
    public int slot2 = -1;
    int statIndex = 3;
    public boolean dead = false;
    private int cachedIndex = -1;
    public int pendingAction = -1;
    private int idleTimer = 0;
    private int blockedDir = -1;

    /**
     * Moves the actor by its velocity, then undoes or partly undoes the move when it is rejected.
     * Bit 0x200000 in flags is cleared first and set whenever a move was stopped, so it describes
     * only this call. Collision handling is skipped while dying is set, which covers the whole of
     * a jump started below.
     */
    private void updateMovement(boolean retry) {
        updateHitbox();
        saveHistory();
        applyVelocity();
        updateHitbox();
        saveHistory();
        markAttacker(this);
        if (!dying) {
            int oldX = this.posX;
            int oldY = this.posY;
            flags &= ~0x200000;
            // Only the player with a partner collides against it here; a hit blocks the move and
            // records the partner as attacker without any position rollback.
            if (this == GameState.player && partner != null && resolveCollision(this, partner, false)) {
                flags |= 0x200000;
                attacker = partner;
                return;
            }
            // The mask and the compare are the same bit (0x800 is 2048), so this needs a type-4
            // actor with that bit set.
            if (stateBytes[0] == 4 && (flags & 0x800) == 2048 && target2 != null && resolveCollision(this, target2, false)) {
                moveActor(this, true);
                flags |= 0x200000;
                attacker = target2;
                return;
            }
            // && binds tighter than ||, so only the "depth below by more than one" test is limited
            // to type 4. A depth more than one level above cachedIndex, a blocked moveActor or an
            // attack target rejects the move for every kind.
            if (stateBytes[0] == 4 && depth - cachedIndex < -1 || depth - cachedIndex > 1 || moveActor(this, true) || hasAttackTarget()) {
                // Types 2 and 3, and calls without retry, never slide; they fall to the else
                // branch.
                if (retry && stateBytes[0] != 2 && stateBytes[0] != 3) {
                    // Try sliding along each axis before giving up on the move.
                    this.posX = altPosX;
                    this.posY = oldY;
                    clampPosition(this);
                    markAttacker(this);
                    if (stateBytes[0] == 4 && depth - cachedIndex < -1 || depth - cachedIndex > 1 || moveActor(this, true) || hasAttackTarget()) {
                        this.posX = oldX;
                        this.posY = altPosY;
                        clampPosition(this);
                        markAttacker(this);
                        if (stateBytes[0] == 4 && depth - cachedIndex < -1 || depth - cachedIndex > 1 || moveActor(this, true) || hasAttackTarget()) {
                            this.posX = altPosX;
                            depth = cachedIndex;
                            flags |= 0x200000;
                        }
                    }
                } else {
                    // Without retry the position is rolled back only for a depth step. A collision
                    // alone just sets the blocked bit and leaves the actor where it moved.
                    if (stateBytes[0] == 4 && depth - cachedIndex < -1 || depth - cachedIndex > 1) {
                        this.posX = altPosX;
                        this.posY = altPosY;
                        depth = cachedIndex;
                    }
                    flags |= 0x200000;
                }
            }
        }
        if (this.attachedActor != null) {
            Actor attached = this.attachedActor;
            switch (moveMode) {
                case 1:
                    {
                        // The attached actor's corners are transformed for these checks and
                        // transformed back at the end of the case. No path between the two calls
                        // returns, so the pair stays matched.
                        attached.transformCorners(attached.corners, true);
                        // side is the side opposite the attached actor's facing, always 0..3.
                        // cornerIndex is side*2 into x,y corner pairs. Example: stateBytes[1] 3
                        // gives side 1 and cornerIndex 2. Sides 0 and 2 test X, sides 1 and 3 test
                        // Y.
                        int side = attached.stateBytes[1] + 2 & 3;
                        int cellX = GameLoop.roundFixed(this.posX);
                        int cellY = GameLoop.roundFixed(this.posY);
                        int cornerIndex = (attached.stateBytes[1] + 2 & 3) << 1;
                        if (side != 0 && side != 2) {
                            if (side == 1) {
                                if (cellY < attached.corners[cornerIndex + 1]) {
                                    moveMode = 2;
                                    short[] attachedStats = attached.stats;
                                    // With side 1 (cornerIndex 2), the pre-increment index reads
                                    // corners[1], and stats[4] becomes corners[1] - corners[3].
                                    // For side 3 it is corners[7] - corners[5]. The result is cut
                                    // to a short.
                                    int corner = attached.corners[cornerIndex - 1];
                                    int[] attachedCorners = attached.corners;
                                    cornerIndex++;
                                    attachedStats[4] = (short) (corner - attachedCorners[cornerIndex]);
                                }
                            } else if (cellY > attached.corners[cornerIndex + 1]) {
                                moveMode = 2;
                                short[] attachedStats = attached.stats;
                                int corner = attached.corners[cornerIndex + 1];
                                int[] attachedCorners = attached.corners;
                                cornerIndex--;
                                attachedStats[4] = (short) (corner - attachedCorners[cornerIndex]);
                            }
                        } else {
                            if (side == 0) {
                                if (cellX > attached.corners[cornerIndex]) {
                                    moveMode = 2;
                                    short[] attachedStats = attached.stats;
                                    int corner = attached.corners[cornerIndex];
                                    int[] attachedCorners = attached.corners;
                                    // Side 0 stores corners[0] - corners[4]. Side 2 below stores
                                    // corners[2] - corners[4].
                                    cornerIndex += 4;
                                    attachedStats[4] = (short) (corner - attachedCorners[cornerIndex]);
                                }
                            } else if (cellX < attached.corners[cornerIndex]) {
                                moveMode = 2;
                                attached.stats[4] = (short) (attached.corners[cornerIndex - 2] - attached.corners[cornerIndex]);
                            }
                            // The heading is reset from the direction only when leaving through an
                            // X edge (sides 0 and 2).
                            if (moveMode == 2) {
                                heading = GameLoop.toFixed(dirToAngle(stateBytes[1]));
                            }
                        }
                        if (moveMode == 2) {
                            // Start a jump off the attached actor's edge.
                            int jumpReach = speed * 384 / speedTable[6][6] + this.attachedActor.rangeOffset;
                            if (jumpReach < 96) {
                                jumpReach = 96;
                            }
                            // Speed is raised to the stat minimum after jumpReach is computed.
                            // Reach therefore uses the old speed and jumpHeight the raised one.
                            if (speed < statTable[statIndex][2]) {
                                speed = statTable[statIndex][2];
                            }
                            // Example: speed equal to speedTable[6][6] gives 192, and the floor is
                            // 64.
                            int jumpHeight = speed * 192 / speedTable[6][6];
                            if (jumpHeight < 64) {
                                jumpHeight = 64;
                            }
                            // The side times 4 maps to direction 0, 4, 8 or 12. Angles past 128
                            // double the reach.
                            int angle = dirToAngle((this.attachedActor.stateBytes[1] + 2 & 3) << 2);
                            if (angle > 128) {
                                jumpReach <<= 1;
                            }
                            int dx = GameLoop.roundFixed(GameLoop.sinFixed(angle) * jumpReach);
                            int dy = GameLoop.roundFixed(jumpReach * GameLoop.cosFixed(angle));
                            prevX = this.posX;
                            prevY = this.posY;
                            hitX1 = dx;
                            hitY1 = dy;
                            gravityOffset = -32 - baseY2;
                            // Keeps two thirds of each offset. Division truncates toward zero: dx
                            // 90 gives 60, dx -10 gives -7.
                            hitX2 = dx - dx / 3;
                            hitY2 = dy - dy / 3;
                            hitOffsetX = jumpHeight;
                            jumpStep = 0;
                            jumpDuration = GameLoop.toFixed(60);
                            // The horizontal sign takes precedence. Vertical-only jumps get 12 for
                            // positive dy, otherwise 4.
                            if (dx > 0) {
                                jumpDir = 0;
                            } else if (dx < 0) {
                                jumpDir = 8;
                            } else if (dy > 0) {
                                jumpDir = 12;
                            } else {
                                jumpDir = 4;
                            }
                            // Setting dying makes later calls skip collision until the jump ends.
                            dying = true;
                            dying = true;
                            GameState.notifyJump();
                            GameState.triggerEffect(1, 16, true);
                        }
                        attached.transformCorners(attached.corners, false);
                        break;
                    }
                default:
                    break;
            }
        } else if (moveMode == 3) {
            // Mode 3 ends once the rounded X passes twice stats[4]. Example: stats[4] 50 ends it
            // past 100.
            int limit = this.stats[4] << 1;
            if (GameLoop.roundFixed(this.posX) > limit) {
                moveMode = 0;
            }
        }
    }

    /**
     * Pushes this actor away from other, mixing in other's speed across the axes. It damps other's
     * velocity and sets this actor's direction.
     */
    private void steerToward(Actor other) {
        int negative = -1;
        int diffX = posX - other.posX;
        int diffY = posY - other.posY;
        // Each axis is pushed 16 units further from other. A zero difference counts as positive.
        int offsetX = diffX + GameLoop.toFixed((diffX < 0 ? -1 : 1) * 16);
        int offsetY = diffY + GameLoop.toFixed((diffY < 0 ? -1 : 1) * 16);
        // Manhattan distance in whole units plus one, so it is never zero.
        int distance = GameLoop.roundFixed(GameLoop.absValue(offsetY) + GameLoop.absValue(offsetX)) + 1;
        // The division happens before the multiplication, so the ratio is truncated before scaling
        // by 32.
        this.velX = offsetX / distance * 32;
        this.velY = offsetY / distance * 32;
        int baseVelX = this.velX;
        int otherSpeedY = GameLoop.absValue(other.velY);
        // Other's vertical speed feeds this actor's X, and its horizontal speed feeds Y, each
        // scaled by the offset over twice the distance.
        this.velX = ((offsetX < 0 ? -1 : 1) + GameLoop.roundFixed(offsetX)) * otherSpeedY / (distance << 1) + baseVelX;
        int baseVelY = this.velY;
        int otherSpeedX = GameLoop.absValue(other.velX);
        this.velY = baseVelY + ((offsetY >= 0 ? 1 : negative) + GameLoop.roundFixed(offsetY)) * otherSpeedX / (distance << 1);
        // The result is only 0, 4, 8 or 12, and vertical velocity wins. velY > 0 gives -4, wrapped
        // to 12. velX > 0 gives 0/2 = 0. velX < 0 gives 8.
        stateBytes[1] = 0;
        if (this.velY > 0) {
            stateBytes[1] = -4;
        } else if (this.velY < 0) {
            stateBytes[1] = 4;
        } else if (this.velX > 0) {
            stateBytes[1] /= 2;
        } else if (this.velX < 0) {
            stateBytes[1] = (byte) (8 - stateBytes[1] / 2);
        }
        if (stateBytes[1] < 0) {
            stateBytes[1] += 16;
        }
        // Scales other's velocity to 8/10. Example: 100 becomes 80; -15 becomes -12 because
        // division truncates toward zero.
        other.velX = (other.velX << 3) / 10;
        other.velY = (other.velY << 3) / 10;
    }

    /**
     * Fixed-point position beyond a sprite's end on the given side. Sides 0 and 1 move toward
     * lower values, sides 2 and 3 toward higher. Any other side returns the sprite end unchanged.
     */
    public static int computeReach(int layer, int index, int side, int width, int count) {
        int pos = getSpriteEnd(layer, index);
        // layerData holds 7 ints per index. The larger of the upper 16 bits of fields 2 and 3, as
        // an absolute value, is used as extent.
        int extent = GameLoop.absValue(GameState.layerData[layer][index * 7 + 2] >> 16);
        int extent2 = GameLoop.absValue(GameState.layerData[layer][index * 7 + 3] >> 16);
        if (extent <= extent2) {
            extent = extent2;
        }
        switch (side) {
            case 0:
                // Example: tileSize 16 and count 3 give (2*16 + 8) = 40 units.
                pos -= GameLoop.toFixed((count - 1) * GameState.tileSize + GameState.tileSize / 2);
                break;
            case 1:
                // Half of width, plus half of extent tiles, plus a 16-unit margin.
                pos = pos - GameLoop.toFixed(width >> 1) - GameLoop.toFixed(extent * GameState.tileSize / 2) - GameLoop.toFixed(16);
                break;
            case 2:
                pos += GameLoop.toFixed((count - 1) * GameState.tileSize + GameState.tileSize / 2);
                break;
            case 3:
                pos = pos + GameLoop.toFixed(width >> 1) + GameLoop.toFixed(extent * GameState.tileSize / 2) + GameLoop.toFixed(16);
                break;
            default:
                break;
        }
        return pos;
    }

    /**
     * Takes an actor from the pool, or allocates one, and resets and sets it up from params.
     * params[0] is the kind, [2]/[3] the position in whole units, [4] the sprite set and [5] a
     * sequence or -1. [6]/[7] carry a direction, frame id or depth with bit 0x80 as an option, and
     * [8] the flags. [10] is the depth, [11] the animation kind and [12] goes to stateBytes[2].
     */
    public static Actor createActor(int[] params) {
        Actor actor;
        if (activeUnit == null) {
            actor = new Actor();
            allocatedCount++;
            // New allocations are counted per kind only for kinds 1..7, the length of touchPoint.
            if (params[0] > 0 && params[0] < touchPoint.length) {
                touchPoint[params[0]]++;
            }
        } else {
            // Reuse a pooled actor.
            actor = activeUnit;
            activeUnit = activeUnit.freeNext;
            actor.freeNext = null;
        }
        actor.moveCounter = -1;
        actor.fallStage = 0;
        actor.partner = null;
        actor.idleTimer = 0;
        actor.captured = false;
        actor.aiming = false;
        actor.animKind = 0;
        actor.attackTimer = 0;
        actor.stateBytes[3] = 0;
        actor.moveCounter = -1;
        actor.slot = -1;
        actor.slot2 = -1;
        actor.blockedDir = -1;
        actor.typeId = 0;
        actor.animIndex = 0;
        actor.hitCount3 = 0;
        actor.stateBytes[14] = 0;
        actor.flags = 0;
        actor.stateBytes[6] = 0;
        actor.groupId = 0;
        actor.aggression = 0;
        actor.target = null;
        actor.animStep2 = -1;
        actor.baseFrame = 0;
        actor.velY = 0;
        actor.velX = 0;
        actor.speed = 0;
        actor.carried = null;
        actor.carrier = null;
        actor.moveMode = 0;
        actor.level = 0;
        actor.pathIndex = -1;
        actor.attachedActor = null;
        actor.dying = false;
        actor.dead = false;
        actor.animFrame2 = -1;
        actor.animator = null;
        actor.spriteSet = params[4];
        actor.stateBytes[1] = 3;
        actor.stateBytes[0] = (byte) params[0];
        if (actor.stateBytes[0] != 0) {
            actor.posX = params[2];
            actor.posY = params[3];
            actor.depth = params[10];
            actor.stats[0] = 100;
            actor.hitCount2 = 0;
            if (actor.altX == null) {
                actor.altX = new int[3];
                actor.altY = new int[3];
                actor.altWidths = new int[3];
                actor.altHeights = new int[3];
            }
            actor.stateBytes[2] = (byte) params[12];
            if ((actor.flags & 3) == 1) {
                actor.stateBytes[16] = -1;
            } else if (actor.stateBytes[2] >= 0) {
                actor.stateBytes[16] = 0;
            }
            if (actor.bounds == null) {
                actor.bounds = new int[6];
            }
            for (int i = 0; i < actor.bounds.length; i++) {
                actor.bounds[i] = -1;
            }
            if (actor.screenRect == null) {
                actor.screenRect = new int[4];
            }
            for (int i = 0; i < actor.screenRect.length; i++) {
                actor.screenRect[i] = -1;
            }
            actor.axisFlag = -1;
            actor.facingDir = -1;
            actor.animVariant = -1;
            actor.actionTimer = 0;
            if (actor.corners == null) {
                actor.corners = new int[8];
            }
            if (actor.edgeNormals == null) {
                actor.edgeNormals = new int[8];
            }
            if ((actor.stateBytes[0] == 2 || actor.stateBytes[0] == 3) && actor.pathPointsB == null) {
                actor.pathPointsB = new int[8];
            }
            switch (actor.stateBytes[0]) {
                case 1:
                    {
                        playerCounter = 0;
                        GameState.heroActive = true;
                        actor.stats[1] = 100;
                        // The animator gets whole-unit coordinates; the actor's own position
                        // becomes fixed-point only afterwards.
                        actor.animator = new SoundPlayer(GameState.spriteData[actor.spriteSet], actor.posX, actor.posY);
                        initPlayer();
                        actor.posX = GameLoop.toFixed(actor.posX);
                        actor.posY = GameLoop.toFixed(actor.posY);
                        actor.spawnKind = 1;
                        playerTimer = 0;
                        actor.setAnimation(0);
                        actor.stateBytes[3] = 0;
                        GameState.heroReady = true;
                        actor.typeId = 0;
                        actor.stateBytes[2] = -1;
                        short[] stats = actor.stats;
                        int frameDelay = GameState.frameDelay;
                        stats[7] = 1792;
                        break;
                    }
                // Kind 3 falls through into kind 2's setup with statIndex 0, so maxSwipe reads
                // animTable row 0. Kind 2 reads the row of whatever statIndex the actor holds.
                case 3:
                    actor.statIndex = 0;
                case 2:
                    actor.reset();
                    actor.flagB = true;
                    actor.routeIndex = -1;
                    actor.moveCounter = -1;
                    actor.flagE = false;
                    lastIndex = -1;
                    actor.maxSwipe = animTable[actor.statIndex][0];
                    actor.pathStep = 0;
                    actor.stateBytes[2] = -1;
                    actor.stateBytes[18] = -1;
                    actor.flags |= 3;
                    // Valid sets land in 22..28. Anything outside is remapped to 25 with a fixed
                    // frame and statIndex 0 or 11. statIndex -1 marks "not chosen" so case 25
                    // below can tell a remapped set from a native one.
                    actor.spriteSet += 20;
                    actor.statIndex = -1;
                    if (actor.spriteSet < 22) {
                        actor.spriteSet = 25;
                        actor.animFrame = 2;
                        actor.statIndex = 0;
                        actor.flags |= 0x20;
                    } else if (actor.spriteSet > 28) {
                        actor.spriteSet = 25;
                        actor.animFrame = 3;
                        actor.statIndex = 11;
                        actor.typeId = 32;
                    }
                    actor.animator = new SoundPlayer(GameState.spriteData[actor.spriteSet], actor.posX, actor.posY);
                    actor.posX = GameLoop.toFixed(actor.posX);
                    actor.posY = GameLoop.toFixed(actor.posY);
                    // Needs the fixed-point position set just above. Bits 0xe0 are cleared from
                    // the tile depth.
                    actor.depth = GameState.depthAt(TileMap.cellIndex(0, GameLoop.roundFixed(actor.posX), GameLoop.roundFixed(actor.posY))) & ~0xe0;
                    actor.stateBytes[1] = 0;
                    actor.animator.changeSequence(actor.stateBytes[1], -1);
                    actor.spawnKind = 3;
                    actor.saveHistory();
                    actor.updateBounds();
                    actor.stats[8] = actor.stats[4];
                    // Example: stats[5] of 200 gives 60.
                    actor.stats[9] = (short) (actor.stats[5] * 3 / 10);
                    actor.stats[7] = 3300;
                    actor.stats[6] = 500;
                    actor.speed = 0;
                    actor.stateBytes[1] = (byte) params[6];
                    // Direction and heading run opposite ways over 16 steps of 16. Example:
                    // direction 4 gives heading toFixed(192).
                    actor.heading = GameLoop.toFixed(256 - (actor.stateBytes[1] << 4));
                    actor.animator.changeSequence(actor.stateBytes[1], -1);
                    actor.updateHitbox();
                    switch (actor.spriteSet) {
                        case 22:
                            actor.statIndex = 3;
                            break;
                        case 23:
                            actor.statIndex = 8;
                            break;
                        case 24:
                            actor.statIndex = 6;
                            break;
                        case 25:
                            if (actor.statIndex != 0 && actor.statIndex != 11) {
                                actor.statIndex = 1;
                            }
                            break;
                        case 26:
                            actor.statIndex = 4;
                            break;
                        case 27:
                            actor.statIndex = 9;
                            break;
                        case 28:
                            actor.statIndex = 10;
                            break;
                        default:
                            break;
                    }
                    actor.setDefaultLimits();
                    if (actor.stateBytes[0] == 3 && GameState.gameMode == 4) {
                        actor.setState((byte) 17, null);
                    }
                    actor.aggression = GameLoop.randomRange(0, 100);
                    // Only kind 3 with more than two frames starts on a random frame. The checks
                    // below then override it in order, so the 0x20 flag and statIndex 11 always
                    // win.
                    if (actor.stateBytes[0] == 3 && actor.animator.sequence.frameCount > 2) {
                        actor.animFrame = GameLoop.randomRange(0, actor.animator.sequence.frameCount - 1);
                    } else {
                        actor.animFrame = 0;
                    }
                    if (actor.statIndex == 1 && actor.animFrame == 2 && (actor.flags & 0x20) != 32) {
                        actor.animFrame += GameLoop.randomRange(-1, 2);
                    }
                    if ((actor.flags & 0x20) == 32) {
                        actor.animFrame = 2;
                    }
                    if (actor.statIndex == 11) {
                        actor.animFrame = 3;
                    }
                    // randomRange(0, 6) <= 0 holds only when the roll is 0.
                    if (actor.statIndex == 1 && (actor.flags & 0x20) != 32 && (actor.animFrame == 1 || GameLoop.randomRange(0, 6) <= 0)) {
                        actor.animFrame = 1;
                        actor.typeId = 16;
                    }
                    actor.prevHeading = actor.heading;
                    actor.headingDelta = 0;
                    actor.driftY = 0;
                    actor.driftX = 0;
                    break;
                case 4:
                    {
                        actor.pendingAction = -1;
                        actor.itemState = 0;
                        actor.itemSlot = -1;
                        actor.aggression = 0;
                        actor.animVariant = -1;
                        actor.aggression2 = 0;
                        actor.randomOffset = GameLoop.randomRange(124, 165);
                        actor.itemTaken = false;
                        actor.spawnKind = 1;
                        actor.spriteSet += 14;
                        actor.posX = GameLoop.toFixed(actor.posX);
                        actor.posY = GameLoop.toFixed(actor.posY);
                        short[] stats = actor.stats;
                        actor.stats[0] = 40;
                        stats[1] = 40;
                        actor.flags &= ~3;
                        if (params[5] != -1) {
                            actor.animator = new SoundPlayer(GameState.spriteData[actor.spriteSet], GameLoop.roundFixed(actor.posX), GameLoop.roundFixed(actor.posY));
                            actor.animator.changeSequence(params[5], -1);
                            setAnimFrame(actor, 0, actor.stateBytes[1], actor.animStep2);
                            actor.computeBounds(actor.animator.animFrame, actor.animator.posX);
                        } else {
                            actor.animId = params[6];
                            actor.transformFrame(actor.animId);
                        }
                        // The box starts 7 units above posY and is 16 units tall, so bounds[3]
                        // lies 9 units below posY.
                        actor.bounds[1] = actor.posY - GameLoop.toFixed(7);
                        actor.bounds[5] = GameLoop.toFixed(16);
                        actor.bounds[3] = actor.bounds[1] + actor.bounds[5];
                        actor.typeId = 0;
                        actor.stateBytes[6] = 0;
                        actor.initRadius();
                        actor.itemTaken = false;
                        actor.stateBytes[2] = -1;
                        break;
                    }
                case 5:
                case 7:
                    // Flags are replaced by params[8], dropping what was set so far.
                    actor.flags = params[8];
                    actor.spawnKind = 1;
                    actor.spriteSet += 29;
                    actor.animKind = params[11];
                    actor.posX = GameLoop.toFixed(actor.posX);
                    actor.posY = GameLoop.toFixed(actor.posY);
                    if (params[5] != -1) {
                        if (actor.animator == null) {
                            actor.animator = new SoundPlayer();
                        }
                        actor.animator.setSequence(GameState.spriteData[actor.spriteSet]);
                        actor.animator.setPosition(GameLoop.roundFixed(actor.posX), GameLoop.roundFixed(actor.posY));
                        actor.animator.changeSequence(params[5], -1);
                        if ((params[6] & 0x80) != 0) {
                            actor.computeBounds(actor.animator.animFrame, actor.animator.posX);
                        }
                        // Bit 0x80 of the depth parameter requests bounds from the frame; the low
                        // seven bits are the depth. Kind 7 then replaces the depth with the tile
                        // depth.
                        actor.depth = params[6] & ~0x80;
                    } else {
                        actor.animId = params[6];
                        if ((params[7] & 0x80) != 0) {
                            actor.transformFrame(actor.animId);
                        }
                        actor.depth = params[7] & ~0x80;
                    }
                    if (actor.stateBytes[0] == 7) {
                        actor.depth = GameState.depthAt(TileMap.cellIndex(0, GameLoop.roundFixed(actor.posX), GameLoop.roundFixed(actor.posY))) & ~0xe0;
                    }
                    // Kind 7 always gets a hitbox here; kind 5 only when params[8] was nonzero.
                    if (actor.stateBytes[0] == 7 || actor.stateBytes[0] == 5 && actor.flags != 0) {
                        actor.updateHitbox();
                        actor.saveHistory();
                        markAttacker(actor);
                    }
                    // A negative depth marks the actor with 0x400.
                    if (actor.depth < 0) {
                        actor.flags |= 0x400;
                    }
                    actor.stateBytes[6] = 0;
                    actor.pendingAction = -1;
                    if (actor.stateBytes[0] == 5) {
                        actor.collectedFlag = 0;
                    }
                    break;
                default:
                    break;
            }
            markAttacker(actor);
            // Kind-5 actors with an animation kind go into their cell's list, ordered by ascending
            // posY. An equal posY goes after existing entries, so insertion order is kept among
            // ties. The array is sized from TileMap.cellCount on first use.
            if (actor.stateBytes[0] == 5 && actor.animKind != -1) {
                // Insert into the cell's list, kept sorted by posY.
                int cell = TileMap.cellIndexAt(actor.posX, actor.posY);
                if (allActors == null) {
                    allActors = new Actor[TileMap.cellCount];
                }
                Actor cursor = allActors[cell];
                actor.nextActor = null;
                actor.cellPrev = null;
                int atHead;
                while (true) {
                    if (cursor == null) {
                        if (actor.cellPrev != null) {
                            actor.cellPrev.nextActor = actor;
                            atHead = 0;
                        } else {
                            atHead = 1;
                        }
                        break;
                    }
                    if (actor.posY >= cursor.posY) {
                        actor.cellPrev = cursor;
                        cursor = cursor.nextActor;
                        continue;
                    }
                    actor.cellPrev = cursor.cellPrev;
                    if (actor.cellPrev != null) {
                        actor.cellPrev.nextActor = actor;
                        atHead = 0;
                    } else {
                        atHead = 1;
                    }
                    actor.nextActor = cursor;
                    cursor.cellPrev = actor;
                    break;
                }
                // Only an actor with no predecessor becomes the new head of the cell.
                if (atHead != 0) {
                    allActors[cell] = actor;
                }
            } else {
                linkEntity(actor);
            }
        }
        // Creating the player restarts trail tracking and discards earlier frame data.
        if (actor.stateBytes[0] == 1) {
            actor.lastTrailId = -1;
            frameCounter = 0;
            frameData = new int[20][];
        }
        return actor;
    }
}
