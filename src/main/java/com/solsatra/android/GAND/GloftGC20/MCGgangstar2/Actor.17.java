package com.solsatra.android.GAND.GloftGC20.MCGgangstar2;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;

// Game actor: draw-list ordering, enemy AI states and the shared sprite setup.
final class Actor {
    /**
     * Positions are fixed-point values built with GameLoop.toFixed; GameLoop.roundFixed converts
     * them back to whole units.
     */
    public int posX, posY;
    public int depth;
    public int screenHeight;

    public SoundPlayer animator;
    boolean dying;

    private int animTimer;

    private boolean collided;

    public static int attackSpeed = GameLoop.toFixed(22);

    public static short[] dirOffsets;

    static int[] scratchValues = new int[3];

    static SoundPlayer aimMarkerOne;
    static SoundPlayer aimMarkerTwo;
    static SoundPlayer aimMarkerThree;

    static Actor cachedTarget;
    static Actor controlledActor = null;

    static int pendingAction;
    static int bonusScore;
    static int nearestDist;
    static boolean suspended;

    private int queuedDir;
    public Actor target;
    private int dodgeX;
    private int dodgeY;
    private Actor foe;

    Actor carried;
    private Actor carrier;
    private int aiDelay;

    private int flankCounter;

    private Actor attacker;

    private int timer;

    private int randomOffset;
    private int failCount;
    private int attackTimer;
    private int cachedTile;

    private int cachedSlot;
    private int attackAnim;

    private int destX;
    private int destY;

    public boolean actionQueued = false;
    private int waitTimer = 0;
    private Actor pickupTarget;
    public int level;

    public int animVariant;
    public static int mode = 0;

    public int speed = 0;

    int velX = 0;

    int velY = 0;

    int flags = 0;


    /**
     * stateBytes[0] is the actor kind or status, [1] the facing 0 to 3, [6] the AI state, and [7]
     * the state to return to.
     */
    final byte[] stateBytes = new byte[19];


    final short[] stats = new short[10];

    static int activeSkill = GameLoop.toFixed(380);

    static Actor player;
    static Actor firstActor;
    Actor nextActor;

    public static BitmapWrapper[] iconImages = new BitmapWrapper[3];

    static int playerTeam = GameLoop.toFixed(40);

    private static int engageRange = GameLoop.toFixed(420);


    private int cachedIndex = -1;
    private static int pickupRange = GameLoop.toFixed(80);

    private static int fleeRange = GameLoop.toFixed(100);



    // Inserts the actor into the draw list headed by player, ordered by layer, depth and row.
    private static void insertSorted(Actor actor) {
        // The list is doubly linked, with carried pointing to the next node and carrier to the
        // previous one; both are cleared before the walk rebuilds them.
        actor.carried = null;
        actor.carrier = null;
        if (!actor.canReachTarget()) {
            return;
        }
        Actor current = player;

        while (current != null) {
            if (current == actor) {
                return;
            }
            // The actor goes before current only if all of these hold: it is not more than one
            // depth above; a -129 node is passed only by another -129 actor; a state-7 node within
            // one depth is passed only by a state-7 actor. The first matching key then decides:
            // player in mode 1 ahead of state 2/3 actors, non-dying ahead of dying, zero
            // screenHeight ahead of positive, flag 0x400 set ahead of clear, then depth more than
            // 2 lower, then smaller posY.
            if ((((current.stateBytes[0] != 2) && (current.stateBytes[0] != 3)) || (actor != GameWorld.player) || (mode != 1)) &&
              (current.depth != -129 || actor.depth == -129) &&
              (actor.depth - current.depth <= 1) && (
              (GameLoop.absValue(actor.depth - current.depth) >= 2) ||
              (current.stateBytes[0] != 7) ||
              (actor.stateBytes[0] == 7)) && (
              (((actor.stateBytes[0] == 2) || (actor.stateBytes[0] == 3)) && (current == GameWorld.player) && (mode == 1)) ||
              ((!actor.dying) && (current.dying)) ||
              ((actor.screenHeight == 0) && (current.screenHeight > 0)) ||
              ((actor.flags & 0x400) > (current.flags & 0x400)) || (
              ((actor.flags & 0x400) == (current.flags & 0x400)) && (actor.depth + 2 < current.depth)) || (
              ((actor.flags & 0x400) == (current.flags & 0x400)) && (actor.posY < current.posY)))) {
                // Splice before current: take over its predecessor link, or become the new head
                // when current was the head.
                actor.carrier = current.carrier;
                if (actor.carrier != null) {
                    actor.carrier.carried = actor;
                } else {
                    player = actor;
                }
                actor.carried = current;
                current.carrier = actor;
                return;
            }
            // carrier trails one node behind the walk, so after the loop it holds the tail.
            actor.carrier = current;
            current = current.carried;
        }
        // No node ranked after the actor, so it is appended at the tail; on an empty list it
        // becomes the head.
        if (actor.carrier != null) {
            actor.carrier.carried = actor;
        } else {
            player = actor;
        }
    }

    // Starts a fight with a nearby actor on the same depth, or dodges a charging controlled actor.
    private boolean tryAttack() {
        boolean attacked = false;
        if ((flags & 0x20000) != 131072)
        {
            Actor other;
            boolean fightOngoing = false;
            for (other = firstActor; other != null; other = other.nextActor) {
                if (other.stateBytes[6] == 22) {
                    fightOngoing = true;
                    break;
                }
            }
            for (other = firstActor; (other != null) && ((flags & 0x20) == 0); other = other.nextActor) {
                if (((other.stateBytes[0] != 4) && (other.stateBytes[0] != 3) && (controlledActor != other) || (other == this) || (controlledActor == null && other == GameWorld.player) || (depth != other.depth) ||
                  ((other.flags & 0x20) == 32))){
                    continue;
                }

                // A fight starts only between two idle actors (stateBytes[6] == 0, animTimer <= 0)
                // closer than 80 units. The other actor must have a queued action and
                // stateBytes[2] < 0. The doubled roll must be below 15, so roll values 0 to 7.
                // fightOngoing keeps it to one state-22 pair in the world.
                if ((other.stateBytes[0] == 4) && (other.stateBytes[6] == 0) &&
                  (other.animTimer <= 0) && (stateBytes[6] == 0) && (animTimer <= 0) &&
                  (distanceTo(other.posX, other.posY) < GameLoop.toFixed(80)) &&
                  (other.stateBytes[2] < 0) && (other.actionQueued) &&
                  (GameLoop.randomRange(0, 100) << 1 < 15) && (!fightOngoing)) {
                    setState((byte) 22, other);
                    other.setState((byte) 22, this);

                    speed = 0;
                    other.speed = 0;
                    updateSpriteScale();
                    other.updateSpriteScale();

                    animTimer = 0;
                    failCount = 0;
                    collided = false;
                    // The partner starts with a -500 timer and collided set, so the two sides of
                    // the fight do not act in lockstep.
                    other.animTimer = -500;
                    other.failCount = 0;
                    other.collided = true;
                    // Pairs closer than 16 units are pushed 8 units apart each along this actor's
                    // facing.
                    if (distanceTo(other.posX, other.posY) < GameLoop.toFixed(16))
                    {
                        switch (stateBytes[1])
                        {
                            case 0:
                                posX += GameLoop.toFixed(8);
                                other.posX -= GameLoop.toFixed(8);
                                break;
                            case 1:
                                posY += GameLoop.toFixed(8);
                                other.posY -= GameLoop.toFixed(8);
                                break;
                            case 2:
                                posX -= GameLoop.toFixed(8);
                                other.posX += GameLoop.toFixed(8);
                                break;
                            case 3:
                                posY -= GameLoop.toFixed(8);
                                other.posY += GameLoop.toFixed(8);
                        }
                    }
                    other.clearPath();
                    clearPath();

                    setAnimFrame(other, 0, stateBytes[1], -1);
                    setAnimFrame(this, 0, stateBytes[1], -1);

                    GameWorld.playerAnimator.changeSequence(1, 1);
                    return true;
                }
                if ((other == controlledActor) && (stateBytes[6] != 23) &&
                  ((flags & 0x80000000) != Integer.MIN_VALUE) &&
                  ((flags & 0x20000000) != 536870912) &&
                  ((flags & 0x20000) != 131072)) {
                    int attackDir = -1;
                    // A dodge needs a roll above 3 out of 0 to 10 and a charger moving at speed
                    // above 1000 or at -1000 or below.
                    if ((GameLoop.randomRange(0, 10) > 3) && ((other.speed > 1000) || (other.speed <= -1000)))
                    {
                        if ((GameLoop.absValue(other.depth - this.depth) <= 2) &&
                          (this.randomOffset >= GameLoop.roundFixed(distanceToActor(other)))) {
                            this.moveToPoint(other.posX, other.posY);

                            int scaleX = GameLoop.toFixed(GameLoop.sinFixed(256 - other.stateBytes[1] * 4));
                            scaleX /= (GameWorld.unitScale);
                            int scaleY = GameLoop.toFixed(GameLoop.cosFixed(256 - other.stateBytes[1] * 4));
                            scaleY /= (GameWorld.unitScale);
                            int rel1 = classifySide(other.posX, other.posY, scaleX, scaleY, GameLoop.toFixed(1), this.posX, this.posY, GameLoop.toFixed(32));

                            if (rel1 == 0) {
                                int rel2 = classifySide(other.posX, other.posY, scaleX, scaleY, GameLoop.toFixed(1), this.posX, this.posY, GameLoop.toFixed(1));
                                if (rel2 > 0) {
                                    // attackDir indexes pairs in dirOffsets (x at attackDir*2, y
                                    // at attackDir*2+1). Because of % 15 it stays in 0 to 14, so
                                    // dirOffsets needs at least 30 entries.
                                    attackDir = (other.stateBytes[1] + 12) % 15;
                                } else if (rel2 == 0) {
                                    setState((byte) 7, other);
                                } else {
                                    attackDir = (other.stateBytes[1] + 4) % 15;
                                }
                            }

                            if (attackDir != -1)
                            {
                                // dodgeX and dodgeY are whole units, five scaled steps ahead. The
                                // dodge is dropped when that point is not passable.
                                dodgeX = (GameLoop.roundFixed(this.posX) + GameLoop.roundFixed(GameLoop.roundFixed(dirOffsets[(attackDir << 1)] * GameWorld.gameMode) * 24 / 16) * 5);
                                dodgeY = (GameLoop.roundFixed(this.posY) + GameLoop.roundFixed(GameLoop.roundFixed(dirOffsets[(attackDir << 1) + 1] * GameWorld.gameMode) * 24 / 16) * 5);
                                if (!isPassable(dodgeX, dodgeY)) {
                                    attackDir = -1;
                                }
                            }
                        }

                    }

                    if (attackDir != -1) {
                        this.moveToPoint(other.posX, other.posY);

                        this.speed = (this.stats[7] * 3);

                        // speed is divided by unitScale before the multiply, so the remainder is
                        // truncated. For example, speed 1000 with unitScale 3 gives 333 per offset
                        // unit.
                        this.velX = (dirOffsets[(attackDir << 1)] * (this.speed / GameWorld.unitScale));
                        this.velY = (dirOffsets[(attackDir << 1) + 1] * (this.speed / GameWorld.unitScale));

                        this.attackAnim = 22;

                        // These facing and velocity combinations use animation 23 instead of 22.
                        if ((   (stateBytes[1] == 3) && (velX > 0)) || (
                          (stateBytes[1] == 1) && (velX < 0)) || (
                          (stateBytes[1] == 2) && (velY > 0)) || (
                          (stateBytes[1] == 0) && (velY < 0))) {
                            this.attackAnim = 23;
                        }

                        setAnimFrame(this, this.attackAnim, stateBytes[1], 1);
                        setState((byte) 23, other);
                        return true;
                    }
                }
            }

        }
        // Stays false when no fight or dodge starts, including when this actor has flag 0x20000 or
        // 0x20 set.
        return attacked;
    }

    // Keeps the cached target if close and visible, else picks the player when faced, close and visible.
    private boolean isTargetValid() {
        boolean valid = true;
        if ((cachedTarget == null || 60 < GameLoop.roundFixed(distanceToActor(cachedTarget))) ||
          (!this.isInSight(cachedTarget))) {
            int dy = GameWorld.player.posY - this.posY;
            int dx = GameWorld.player.posX - this.posX;
            int dir = -1;

            // Facing codes: 0 is +x, 1 is -y, 2 is -x, 3 is +y. Ties with equal |dx| and |dy| go
            // to the vertical axis. A zero offset leaves dir at -1.
            if (GameLoop.absValue(dy) < GameLoop.absValue(dx)) {
                if (dx < 0) {
                    dir = 2;
                } else if (dx > 0) {
                    dir = 0;
                }
            } else if (dy < 0) {
                dir = 1;
            } else if (dy > 0) {
                dir = 3;
            }

            // foe is set to the player as soon as the facing matches, even if the range or sight
            // check then fails.
            if (dir == stateBytes[1]) {
                this.foe = GameWorld.player;
                if ((60 >= GameLoop.roundFixed(distanceToActor(GameWorld.player))) &&
                  (isInSight(this.foe))) {
                    return valid;
                }
            }
            valid = false;
        }

        return valid;
    }


    public static void loadSprites() {
        iconImages[0] = null;
        iconImages[1] = null;
        iconImages[2] = null;
        // 108 = 9 × 12, the largest icon. The buffer is reused for the 8 × 11 and 7 × 10 icons,
        // and each icon is half the width of the mask size passed in.
        int[] pixels = new int[108];
        BitmapWrapper bmp = BitmapWrapper.createEmpty(18, 12);
        CanvasPainter painter = bmp.getCanvas();
        fillCircleMask(bmp, painter, pixels, 18, 12);
        iconImages[0] = BitmapWrapper.createFromPixels(pixels, 9, 12, true);
        fillCircleMask(bmp, painter, pixels, 16, 11);
        iconImages[1] = BitmapWrapper.createFromPixels(pixels, 8, 11, true);
        fillCircleMask(bmp, painter, pixels, 14, 10);
        iconImages[2] = BitmapWrapper.createFromPixels(pixels, 7, 10, true);
    }

    private void resetPath() {
        aiMode = 0;
        queuedDir = -1;
    }

    // Steps 16 units off the current tile along its direction and frees the tile.
    private void stepTile() {
        int dx = -1;
        int dy = 1;
        // animVariant -1 marks the actor as holding no tile; attackOrRetreat and state 33 test it
        // before freeing one.
        this.animVariant = -1;

        // Slot +3 of the held tile gives its direction; slot +2 is its occupied mark, set in state
        // 32 and cleared here.
        int dir = GameWorld.tileGrid[this.cachedTile][(this.cachedSlot + 3)];

        // Direction 2 moves +x, 0 moves -x, 1 moves +y and 3 moves -y, each by 16 whole units.
        if ((dir == 2) || (dir == 0)) {
            if (dir == 2) {
                dx = 1;
                dy = 0;
            } else {
                dy = 0;
            }
        } else if (dir == 1)
            dx = 0;
        else {
            dy = -1;
            dx = 0;
        }

        this.posX += GameLoop.toFixed(dx << 4);
        this.posY += GameLoop.toFixed(dy << 4);
        GameWorld.tileGrid[this.cachedTile][(this.cachedSlot + 2)] = 0;
    }

    static void createMarkers() {
        // Each marker is created only once and then reused across calls.
        if (aimMarkerOne == null) {
            aimMarkerOne = new SoundPlayer(GameWorld.sprites[1], 0, 0);
            aimMarkerOne.changeSequence(1, -1);
        }
        if (aimMarkerTwo == null) {
            aimMarkerTwo = new SoundPlayer(GameWorld.sprites[1], 0, 0);
            aimMarkerTwo.changeSequence(3, -1);
        }
        if (aimMarkerThree == null) {
            aimMarkerThree = new SoundPlayer(GameWorld.sprites[1], 0, 0);
            aimMarkerThree.changeSequence(2, -1);
        }
    }

    private void halt() {
        setAnimFrame(this, 0, this.stateBytes[1], -1);
        this.speed = 0;
        updateSpriteScale();
    }

    static int elapsedTime;

    static void advanceTick() {
        elapsedTime += GameLoop.frameDelta;
    }

    // Runs one step of the enemy AI state machine held in stateBytes[6].
    private void updateAi() {
        if ((GameWorld.focusIndex >= 0) && ((this.flags & 0x800) == 2048)) {
            this.foe = GameWorld.player;
        }

        Actor actor = null;

        switch (stateBytes[6]) {
        case 32:
            // State 32 does nothing until flag 0x200000 is set.
            if ((this.flags & 0x200000) == 0)
                break;
            GameWorld.tileGrid[this.cachedTile][(this.cachedSlot + 2)] = 1;
            halt();

            this.foe = (this.target = this.foe);

            // The actor takes the tile's direction as its facing and marks the tile occupied.
            this.stateBytes[1] = ((byte) GameWorld.tileGrid[this.cachedTile][(this.cachedSlot + 3)]);
            updateSpriteScale();

            this.attackTimer = 0;

            int diffX = 0;
            int diffY = 0;
            switch (stateBytes[1]) {
            case 0:
                diffX = 1;
                diffY = 0;
                break;
            case 1:
                diffX = 0;
                diffY = -1;
                break;
            case 2:
                diffX = -1;
                diffY = 0;
                break;
            case 3:
                diffX = 0;
                diffY = 1;
            }

            // Facing 3 shifts the actor 16 units down before the cell lookup.
            if (stateBytes[1] == 3) {
                this.posY += GameLoop.toFixed(16);

            }

            this.tryMoveFromCell(TileMap.cellIndex(0, GameLoop.roundFixed(this.posX), GameLoop.roundFixed(this.posY)), diffX, diffY);
            setHeading(diffX, diffY);

            // (facing + 2) & 3 is the opposite facing, for example 1 becomes 3.
            setAnimFrame(this, this.attackAnim, (byte) (stateBytes[1] + 2 & 3), 1);
            // aiMode 1 keeps the actor on its tile logic. Otherwise it drops to state 0 once the
            // foe is out of engageRange or in state 6.
            if (this.aiMode == 1) {
                attackOrRetreat();
            }
            else if ((approxDistance(this.foe.posX - this.posX, this.foe.posY - this.posY) > engageRange) || (this.foe.stateBytes[0] == 6)) {
                setState((byte) 0, null);

                resetPath();
            }
            break;
        case 37:
            attackOrRetreat();

            break;
        case 35:
            chaseTarget();

            break;
        case 30:
            if (isAtTarget()) {
                pursue();
            }

            if ((velX != 0) || (velY != 0) || (speed == 0)) {
                startAttack(this.destX, this.destY);
            } else
                setAnimation(38);
            break;
        case 31:
            // destX and destY are whole units here: arrival is within 16 units, and then the
            // position snaps exactly to the destination.
            if (approxDistance(this.destX - GameLoop.roundFixed(this.posX), this.destY - GameLoop.roundFixed(this.posY)) <= 16) {
                this.queuedDir = -1;

                this.posX = GameLoop.toFixed(this.destX);
                this.posY = GameLoop.toFixed(this.destY);
                this.stateBytes[1] = ((byte) GameWorld.tileGrid[this.cachedTile][(this.cachedSlot + 3)]);
                updateSpriteScale();
                selectFrame();
                setAnimation(32);
                break;
            }
            if ((velX != 0) || (velY != 0) || (speed == 0)) {
                if (this.queuedDir == -1) {
                    startAttack(GameLoop.toFixed(this.destX), GameLoop.toFixed(this.destY));
                    break;
                }
                if (tryMove(this.queuedDir)) {
                    this.stateBytes[1] = ((byte) this.queuedDir);
                    this.queuedDir = -1;
                }
            }
            else {
                // Blocked: remember the heading and turn toward the tile's exit.
                int dir = GameWorld.tileGrid[this.cachedTile][(this.cachedSlot + 3)];
                int newDir = GameWorld.tileGrid[this.cachedTile][(this.cachedSlot + 4)];

                // The old heading is queued so it can be retried once movement resumes.
                this.queuedDir = this.stateBytes[1];

                if ((this.stateBytes[1] == 1) || (this.stateBytes[1] == 3)) {
                    if ((dir == 1) || (dir == 3)) {
                        this.stateBytes[1] = ((byte) newDir);
                    } else {
                        this.stateBytes[1] = ((byte) (dir + 2 & 3));
                    }
                } else if ((dir == 2) || (dir == 0)) {
                    this.stateBytes[1] = ((byte) newDir);
                } else {
                    this.stateBytes[1] = ((byte) (dir + 2 & 3));
                }

                if (!findNearestTile()) {
                    setAnimation(38);
                    break;
                }
            }
            setAnimFrame(this, 166, this.stateBytes[1], -1);
            this.speed = GameWorld.frameCounter;

            updateSpriteScale();

            break;
        case 36:
            if (approxDistance(this.foe.posX - this.posX, this.foe.posY - this.posY) > engageRange) {
                setAnimation(7);

                resetPath();
            }
            else if (this.foe.stateBytes[0] == 6) {
                setAnimation(7);

                resetPath();
            } else {
                if (this.aiDelay >= 0) {
                    chaseTarget();
                }
                else if (findNearestTile()) {
                    setAnimation(31);
                }
                else {
                    setAnimation(41);
                    this.waitTimer = 0;
                }
            }
            break;
        case 38:
            pursue();

            break;
        case 39:
            if ((actor.stateBytes[0] == 6) || (actor.stateBytes[0] == 3) || (GameWorld.player == null)) {
                setAnimation(this.stateBytes[7]);
            }
            else {
                startAttack(actor.posX, actor.posY);
                if (((this.flags & 0x200000) == 2097152) && (this.attacker == null)) {
                    setState((byte) 2, null);

                    actor.stateBytes[0] = 3;
                    actor.setState((byte) 9, this.foe);
                }
            }

            break;
        case 40:
            if (!GameWorld.paused)
            {
                if ((this.foe.stateBytes[0] == 2) || (this.foe.stateBytes[0] == 3)) {
                    setState((byte) 7, this.foe);
                }
                else {
                    this.animator.setTransform(0);

                    int dist = approxDistance(this.foe.posX - this.posX, this.foe.posY - this.posY);

                    if (dist > GameLoop.toFixed(30)) {
                        this.waypointX = (this.foe.posX + GameLoop.randomRange(-GameLoop.toFixed(30) / 2, GameLoop.toFixed(30) / 2));
                        waypointY = (this.foe.posY + GameLoop.randomRange(-GameLoop.toFixed(30) / 2, GameLoop.toFixed(30) / 2));
                        startAttack(this.waypointX, waypointY);
                    }
                    else
                    {
                        // Transform 2 mirrors the sprite when the foe is to the left.
                        if (this.posX > this.foe.posX) {
                            this.animator.setTransform(2);
                        } else {
                            this.animator.setTransform(0);
                        }

                        // Attack cycle: 133 winds up, then 134 if depths differ by at most 1;
                        // after 134 comes 135; after 135 the actor re-approaches a random point
                        // within 15 units of the foe.
                        switch (getStateIcon(this))
                        {
                        case 133:
                            if (!this.animator.isFinished())
                                break;
                            if (GameLoop.absValue(this.foe.depth - this.depth) <= 1) {
                                setAnimFrame(this, 134, this.stateBytes[1], 1);
                            }
                            else {
                                setAnimFrame(this, 133, this.stateBytes[1], 1);
                            }

                            break;
                        case 134:
                            if (!this.animator.isFinished())
                                break;
                            setAnimFrame(this, 135, this.stateBytes[1], 1);

                            // The hit (action 525) lands only after 134 finishes, within 30 units,
                            // within one depth and at the target.
                            if ((dist <= GameLoop.toFixed(30)) && (GameLoop.absValue(this.depth - this.foe.depth) < 2) && (isAtTarget())) {
                                this.foe.handleAction(525, this);
                            }
                            break;
                        case 135:
                            if (!this.animator.isFinished())
                                break;
                            setAnimFrame(this, 0, this.stateBytes[1], 1);

                            this.waypointX = (this.foe.posX + GameLoop.randomRange(-GameLoop.toFixed(30) / 2, GameLoop.toFixed(30) / 2));
                            waypointY = (this.foe.posY + GameLoop.randomRange(-GameLoop.toFixed(30) / 2, GameLoop.toFixed(30) / 2));
                            startAttack(this.waypointX, waypointY);

                            break;
                        default:
                            this.speed = 0;
                            updateSpriteScale();
                            setAnimFrame(this, 133, this.stateBytes[1], 1);
                        }

                        moveActor(this, true);
                    }
                }
            }
            break;
        case 41:
            if (this.stateBytes[3] == 0) {
                setAnimation(33);
            }
            else if (this.aiDelay > 800)
            {
                // Once aiDelay passes 800 the actor returns to the state stored in stateBytes[7].
                setAnimation(this.stateBytes[7]);
            }
            else {
                this.speed = 0;
                updateSpriteScale();

                // Bits 2 and 3 of the angle give one of four facings; for example, angle 13 gives
                // 13 >> 2 & 3 = 3.
                this.stateBytes[1] = ((byte) (angleTo(this.foe.posX, this.foe.posY) >> 2 & 0x3));

                applyFacing();
            }

            break;
        case 33:
            if (approxDistance(this.foe.posX - this.posX, this.foe.posY - this.posY) >= engageRange) {
                setState((byte) 0, null);

            }
            else if (this.stateBytes[3] == 0) {
                Actor nearest = null;

                for (actor = firstActor; actor != null; actor = actor.nextActor) {
                    // Pickup candidates are state-7 actors with stateBytes[8] in 0 to 8.
                    if ((actor.stateBytes[0] == 7) && (actor.stateBytes[8] >= 0) && (actor.stateBytes[8] < 9)) {
                        int distB = approxDistance(actor.posX - this.posX, actor.posY - this.posY);

                        // nearestDist is static and shared by all actors; it only holds this
                        // search's result when nearest is non-null.
                        if ((nearest == null) || (distB < nearestDist)) {
                            nearestDist = distB;
                            nearest = actor;
                        }
                    }
                }

                pickupTarget = nearest;

                // With no candidate in pickupRange, the actor releases any held tile and moves to
                // state 35.
                if ((pickupTarget != null) && (nearestDist < pickupRange)) {
                    setAnimation(34);
                } else {
                    if (this.animVariant != -1) {
                        stepTile();
                    }

                    setAnimation(35);
                }
            }
            else if (findNearestTile()) {
                setAnimation(31);
            }
            else {
                setAnimation(36);
            }

            break;
        case 29:
            this.speed = 0;
            updateSpriteScale();

            if (this.animVariant == -1) {
                this.stateBytes[1] = ((byte) (angleTo(this.foe.posX, this.foe.posY) >> 2 & 0x3));

                applyFacing();

                pursue();
            }
            else {
                this.stateBytes[1] = ((byte) (angleTo(this.foe.posX, this.foe.posY) >> 2 & 0x3));

                applyFacing();

                attackOrRetreat();

                if ((!isAtTarget()) && (!findNearestTile()))
                {
                    setAnimation(38);
                }
            }

            break;
        case 34:
            if ((approxDistance(this.pickupTarget.posX - this.posX, this.pickupTarget.posY - this.posY) >= GameLoop.toFixed(16)) && (this.stateBytes[3] == 0)) {
                startAttack(this.pickupTarget.posX, this.pickupTarget.posY);
            }
            else {
                // Setting 33 directly makes the following setAnimation(41) start from state 33,
                // not 34.
                stateBytes[6] = 33;

                setAnimation(41);
                this.waitTimer = 0;
            }

            break;
        case 26:
            if (approxDistance(GameWorld.player.posX - this.posX, GameWorld.player.posY - this.posY) < engageRange) {
                this.foe = this.foe;
                setAnimation(27);
            }

            break;
        case 27:
            if (approxDistance(this.foe.posX - this.posX, this.foe.posY - this.posY) < activeSkill)
            {
                if (this.stateBytes[3] == 0) {
                    this.waypointX = this.foe.posX;
                    this.waypointY = this.foe.posY;
                    setAnimation(40);
                } else {
                    pursue();
                }
            }
            else {
                startAttack(this.foe.posX, this.foe.posY);
            }
            break;
        case 28:
            int distA = approxDistance(this.waypointX - this.posX, this.waypointY - this.posY);

            int tolerance = 0;
            // From level 2, tolerance grows as stats[0] falls below stats[1]. For example, with
            // stats[1] 100 and stats[0] 40, tolerance is 60 × playerTeam / 100.
            if (this.level >= 2)
                tolerance = (this.stats[1] - this.stats[0]) * playerTeam / this.stats[1];
            // pursue sets flankCounter to -1 when a flank starts, so the first tick heads to the
            // chosen waypoint without picking a new one.
            if (this.flankCounter < 0) {
                this.flankCounter = 0;
                startAttack(this.waypointX, this.waypointY);
            } else {
                computeWaypoint();

                startAttack(this.waypointX, this.waypointY);
                // Close enough to the waypoint: stop, clear the flank count and resume pursuit.
                if (distA < tolerance + getMoveDelay() / 4) {
                    halt();

                    this.flankCounter = 0;

                    pursue();
                }
            }

            break;
        default:
            break;
        }
    }

    private void pursue() {
        if (this.foe == null) {
            setState((byte) 0, null);
        } else {
            byte previousState = stateBytes[6];
            setAnimation(29);

            // A flank needs flankCounter of at least level × 100 + 200, which is 400 at level 2,
            // and a roll of 80 or less.
            if ((this.flankCounter >= this.level * 100 + 200) && (GameLoop.randomRange(0, 100) <= 80)) {
                computeWaypoint();

                setAnimation(28);
                this.timer = 2000;
                this.flankCounter = -1;
            } else if ((previousState == 29) && (previousState != stateBytes[6])) {
                this.flankCounter = 0;
            }
        }
    }

    private void attackOrRetreat() {
        // A player in state 2 sends the actor to state 38 before any tile logic.
        if (GameWorld.player.stateBytes[0] == 2) {
            setAnimation(38);
        }
        else if (this.animVariant != -1) {
            if (this.foe == null) {
                setState((byte) 13, null);
            }
            else if (approxDistance(this.foe.posX - this.posX, this.foe.posY - this.posY) < fleeRange) {
                // A foe inside fleeRange sends the actor to state 33.
                setAnimation(33);
            }
            else if (!canMoveDirection(GameWorld.tileGrid[this.cachedTile][(this.cachedSlot + 3)], GameLoop.toFixed(this.destX), GameLoop.toFixed(this.destY), this.foe.posX, this.foe.posY)) {
                stepTile();

                pursue();
            }
            else {
                setAnimation(29);
            }
        } else {
            // cachedTile is bounds-checked here because the actor may hold no tile.
            if ((this.cachedTile >= 0) && (this.cachedTile < GameWorld.tileGrid.length)) {
                GameWorld.tileGrid[this.cachedTile][(this.cachedSlot + 2)] = 0;
            }

            if (!findNearestTile()) {
                setAnimation(38);
            } else {
                setAnimation(31);
            }

        }

    }

    // Picks a random waypoint near the foe, behind it when it is a player in mode 5.
    private void computeWaypoint() {
        int delay = getMoveDelay();

        // A foe in state 1 in mode 5 on a tile gets a waypoint behind it: (facing + 2) & 3. The
        // waypoint is delay/4 to delay/2 along that side and up to delay/2 across it.
        if ((this.foe.stateBytes[0] == 1) && (mode == 5) && (this.foe.animVariant != -1))
        {
            int dir = this.foe.facingDir + 2 & 3;
            switch (dir) {
            case 0:
                this.waypointX = (this.foe.posX + GameLoop.randomRange(delay / 4, delay / 2));

                this.waypointY = (this.foe.posY + GameLoop.randomRange(-delay / 2, delay / 2));
                break;

            case 3:
                this.waypointX = (this.foe.posX + GameLoop.randomRange(-delay / 2, delay / 2));

                this.waypointY = (this.foe.posY + GameLoop.randomRange(delay / 4, delay / 2));
                break;

            case 2:
                this.waypointX = (this.foe.posX - GameLoop.randomRange(delay / 4, delay / 2));

                this.waypointY = (this.foe.posY + GameLoop.randomRange(-delay / 2, delay / 2));
                break;

            case 1:
                this.waypointX = (this.foe.posX + GameLoop.randomRange(-delay / 2, delay / 2));

                this.waypointY = (this.foe.posY - GameLoop.randomRange(delay / 4, delay / 2));
            }

        }
        else
        {
            // Otherwise the waypoint lies on this actor's side of the foe. The offset is delay/8
            // to delay/4 on the negative-difference side and delay/6 to delay/3 on the other.
            if (this.foe.posX - this.posX < 0) {
                this.waypointX = (this.foe.posX + GameLoop.randomRange(delay / 8, delay / 4));
            } else {
                this.waypointX = (this.foe.posX - GameLoop.randomRange(delay / 6, delay / 3));
            }

            if (this.foe.posY - this.posY < 0) {
                this.waypointY = (this.foe.posY + GameLoop.randomRange(delay / 6, delay / 3));
            } else {
                this.waypointY = (this.foe.posY - GameLoop.randomRange(delay / 8, delay / 4));
            }

            // Mask 0xFFFFFF1F clears bits 5 to 7 of the tile flags. When the absolute masked value
            // minus this depth is over 2, the foe's own position is used.
            if (GameLoop.absValue(GameWorld.tileFlags(TileMap.cellIndex(0, GameLoop.roundFixed(this.waypointX), GameLoop.roundFixed(this.waypointY))) & 0xFFFFFF1F) - this.depth > 2)
            {
                this.waypointX = this.foe.posX;
                this.waypointY = this.foe.posY;
            }
        }
    }

    /**
     * aiMode 0, set by resetPath, makes state 32 check engageRange instead of calling
     * attackOrRetreat.
     */
    private int aiMode;

    private int waypointX = 0;
    private int waypointY = 0;
}
