/*
 * Runs an enemy through aiState values: 0 idle, 1 walking to a waypoint actor, 2, 6 and 7 waiting
 * there, 5 chasing the player, 8 holding a claimed object, 9 following a detour path. onHurt
 * allocates 7 slots, 9 timers, the sub parts and the path buffer, and must run before the rest;
 * onBoundsSet then copies stats from the spawn record bounds. Only entityType 55 runs this logic.
 * Timers 6, 7 and 8 hold wait time, hit blink and label lifetime; slot 5 holds the current
 * waypoint and slot 6 the chase or detour target. Walks go through subSprites[0].walkTo, and
 * allChildrenDone signals arrival. onUpdate steps the unit back from blocking tiles during a chase
 * and may start a detour.
 */
package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

/**
 * Zombie enemy (entity type 55) driven by a small state machine: idle,
 * following waypoints, chasing the player and walking a detour path.
 */
public final class ZombieAI extends AnimatedUnit {

    /**
     * Maps a waypoint's getMoveAnim or getActionType index, 0 to 7, to an animation id; action
     * types 5 and 6 lead to states 6 and 7.
     */
    private static int[] animIds = {122, 120, 121, 123, 124, 125, 126, 127};

    /**
     * Filled by findPath with tile coordinate pairs; [0] holds the index of the current X, and its
     * Z follows. State 9 lowers [0] by 2 per leg, so the path is read from the high index down.
     */
    private short[] pathBuffer;
    /**
     * Counts detour legs; state 9 gives up after five.
     */
    private int pathStep;

    /**
     * Distance to a waypoint at which walking stops and its wait begins.
     */
    public static int attackRange;
    /**
     * Beyond this distance from the player, isTargetInvalid reports true.
     */
    public static int sightRange;
    /**
     * A chase starts only at this distance or more and ends once within half of it.
     */
    public static int chaseRange;

    static {
        int[] colors = {1175278, 16744703, 16755251};
    }

    public ZombieAI(Board board) {
        super(board);
        pathStep = 0;
    }

    private void setBackupTarget(Actor a) {
        // Slot 6 is the target onUpdate measures against when planning a detour.
        slots[6] = (EntityRef) a;
    }

    private boolean isTargetInvalid() {
        // True when the player is in a vehicle, farther than sightRange, has a different facing
        // value, or this unit stands on a blocked tile. Idle uses it as a gate, and states 1, 5
        // and 8 use it to give up.
        ZombieWoodGameScreen player = LevelScene.player;
        if (player.inVehicle) return true;
        int dist = ZombieUnit.distanceBetween(this, LevelScene.player);
        if (dist > sightRange) return true;
        if (player.facing != this.facing) return true;
        return ((Actor) this.host).isTileBlocked(posX, posZ);
    }

    private void walkAlongPath() {
        aiState = 9;
        Actor board = (Actor) this.host;
        // pathBuffer holds tile coordinates, converted here to world units for atan2 and walkTo.
        int targetX = board.tileToWorldX((int) pathBuffer[pathBuffer[0]]);
        int targetZ = board.tileToWorldZ((int) pathBuffer[pathBuffer[0] + 1]);
        int angle = GameEngine.mathHelper.atan2(targetX - this.posX, targetZ - this.posZ);
        this.setHeading(angle);
        this.playDefaultAnimation(122, true, this.facingY);
        // Record value [4] shifted left 10 bits is the walk speed.
        int range = getCurrentFrame()[4] << 10;
        subSprites[0].walkTo(targetX, targetZ, range, true);
    }

    private void releaseTarget() {
        Actor enemy = LevelScene.player.getEnemySprite();
        if (enemy != null) {
            enemy.detachFollower(this);
        }
        // Status 0 changes what getRenderState reports only while the unit still has hit points.
        this.statusCode = 0;
    }

    /**
     * Runs when a waypoint is done. If the waypoint's getTopEdge equals bounds[11] the route has
     * ended: the unit reattaches to the enemy sprite, goes idle and then takes state 3, which has
     * no case in updateLogic, so it stands until aiState changes again. Otherwise it walks to the
     * next waypoint; if there is none, beginAttack returns and the state stays as it was.
     */
    private void handleTargetLost() {
        Actor target = getCurrentTarget();
        if (target == null) return;
        short secondary = bounds[11];
        if (((EntityRef) target).getTopEdge() == secondary) {
            Actor saved = LevelScene.player.getEnemySprite();
            if (saved != null) {
                saved.attachFollower(this);
            }
            resetState();
            aiState = 3;
        } else {
            beginAttack(target.getNextWaypoint());
        }
    }

    /**
     * Idle state: turn to the player, play 121 and call onVisibilityChanged; state 0 then waits on
     * timers[6] and isTargetInvalid.
     */
    public void resetState() {
        aiState = 0;
        faceTarget(LevelScene.player);
        this.playDefaultAnimation(121, true, this.facingY);
        this.onVisibilityChanged();
    }

    /**
     * Stores the target in slots 5 and 6 and walks there at the waypoint's own speed. getMoveAnim
     * must return 0 to 7 to index animIds. A null target leaves the state unchanged.
     */
    private void beginAttack(Actor target) {
        if (target == null) return;
        setTarget(target);
        int animVariant = target.getMoveAnim();
        int range = target.getMoveSpeed();
        faceTarget((Actor) target);
        int tx = ((Actor) target).getX();
        int tz = ((Actor) target).getZ();
        this.playDefaultAnimation(animIds[animVariant], true, this.facingY);
        subSprites[0].walkTo(tx, tz, range, true);
        aiState = 1;
    }

    private void updateFacing() {
        // Facing 3 is entered only on tile 8. It is left only on tiles 0, 10 and 12, which give
        // facing 0, 1 and 2. Every change moves the unit to layer 5.
        int tile = ((Actor) host).getTileType(posX, posZ);
        if (this.facing != 3) {
            if (tile == 8) {
                this.facing = 3;
                setLayer(5);
            }
        } else {
            switch (tile) {
                case 0:
                    this.facing = 0;
                    setLayer(5);
                    break;
                case 10:
                    this.facing = 1;
                    setLayer(5);
                    break;
                case 12:
                    this.facing = 2;
                    setLayer(5);
                    break;
                default:
                    break;
            }
        }
    }

    private void setTarget(Actor target) {
        setBackupTarget(target);
        // Both slots take the same actor, so slot 6 also tracks waypoint walks for detours.
        slots[5] = (EntityRef) target;
    }

    private Actor getCurrentTarget() {
        return (Actor) getSlot(5);
    }

    @Override
    protected final void onAction(int damage) {
        // After super applies the damage, a unit that is no longer locked is forced to -1 hit
        // points and drops its target. Example: 10 hit points and 10 damage give 0, then -1.
        super.onAction(damage);
        if (isLocked()) {
            return;
        }
        setHitPoints(-1);
        releaseTarget();
    }

    @Override
    public final void onMove(int range) {
        // timers[8] is the label lifetime that AnimatedUnit.updateDisplay checks through
        // getCooldown.
        timers[8] = range;
    }

    @Override
    public final int getCooldown() {
        return timers[8];
    }

    @Override
    protected final void onPrepare() {
        // Moves the shape bounds to the current position before collision use.
        offsetRect(shapeBounds, posX, posZ);
    }

    @Override
    public final void activateChildren() {
        // Draw order is slot 0, slot 2, the label through syncState, then slot 1 last.
        if (displayed) {
            SubPart right;
            SubPart left;
            SubPart mid;
            left = (SubPart) getSlot(1);
            right = (SubPart) getSlot(2);
            mid = (SubPart) getSlot(0);
            mid.draw();
            right.draw();
            syncState();
            left.draw();
        }
    }

    @Override
    public final void activate() {
        // timers[6] = 3000 keeps a fresh type 55 unit idle for 3000 ms before state 0 may pick a
        // behaviour; clearing the targets keeps state 2 routes from resuming an old waypoint.
        super.activate();
        if (entityType == 55) {
            resetState();
            timers[6] = 3000;
            setTarget(null);
        }
    }

    @Override
    public final void onActivate() {
        Board board = this.host;
        // The unit joins host lists 0 and 18; onDeactivate leaves the same two.
        board.add(this, 0);
        board.add(this, 18);
    }

    @Override
    public final int getPriority() {
        return 0;
    }

    @Override
    public final void onReset() {
        super.onReset();
        // onStep(99) sets index 99 on the slot 0 icon part.
        onStep(99);
    }

    @Override
    protected final void updateLogic() {
        super.updateLogic();
        if (entityType == 55) {
            // Bit 0x80 of the remaining hit time flips every 128 ms. With timers[7] at 200, 200 &
            // 0x80 is 128, so sync is off; at 127 it is on. Once the timer is negative, sync stays
            // on.
            int faceCenter = timers[7];
            // blink while the hit timer runs
            setSyncEnabled(faceCenter < 0 || (faceCenter & 0x80) == 0);
            switch (aiState) {
                case 0:
                    // idle: pick the behaviour given by the spawn data
                    if (timers[6] <= 0 && !isTargetInvalid()) {
                        // bounds[15] selects the behaviour: 1 chases the player, 2 follows the
                        // waypoint route starting at id bounds[10], and 3 claims object
                        // bounds[16]. Any other value stays idle.
                        switch (bounds[15]) {
                            case 1:
                                {
                                    ZombieWoodGameScreen player = LevelScene.player;
                                    if (!player.inVehicle
                                            && ZombieUnit.distanceBetween(this, player) >= chaseRange) {
                                        setBackupTarget(player);
                                        faceTarget(player);
                                        this.playDefaultAnimation(122, true, this.facingY);
                                        int walkSpeed = getCurrentFrame()[4] << 10;
                                        subSprites[0].walkTo(player.posX, player.posZ, walkSpeed,
                                                true);
                                        aiState = 5;
                                    }
                                }
                                break;
                            case 2:
                                {
                                    short primary = bounds[10];
                                    short secondary = bounds[11];
                                    // A route needs both ids positive. An existing slot 5 waypoint
                                    // is resumed; otherwise the first actor in list 7 with id
                                    // primary is used.
                                    if (primary > 0 && secondary > 0) {
                                        Actor result = getCurrentTarget();
                                        if (result == null) {
                                            Actor pathTarget = (Actor) host.findFirst(primary,
                                                    7);
                                            result = pathTarget;
                                        }
                                        beginAttack(result);
                                        if (result != null) {
                                            aiState = 1;
                                        }
                                    }
                                }
                                break;
                            case 3:
                                {
                                    // State 8 lasts until isTargetInvalid, which unclaims the same
                                    // object.
                                    aiState = 8;
                                    short itemRef = bounds[16];
                                    Actor weapon = (Actor) host.findFirst(itemRef,
                                            7);
                                    faceTarget((Actor) weapon);
                                    this.playDefaultAnimation(127, true, this.facingY);
                                    weapon.claim();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 1: // walking to the current waypoint
                    if (isTargetInvalid()) {
                        resetState();
                    } else {
                        Actor target = getCurrentTarget();
                        int dist = GameEngine.mathHelper.distance((int) (((Actor) target)
                                .getX() - this.posX), (int) (((Actor) target)
                                        .getZ() - this.posZ));
                        // Outside attackRange the walk is reissued only when allChildrenDone is
                        // set, so a leg in progress is not restarted every tick.
                        if (dist >= attackRange) {
                            if (this.allChildrenDone) {
                                beginAttack(target);
                            }
                        } else {
                            // Within attackRange, a positive wait time starts a pause whose kind
                            // is set by the action type: 5 starts the linked entity's action
                            // (state 6), 6 waits to place it (state 7), and any other type just
                            // waits (state 2). A wait of zero or less moves on to the next
                            // waypoint at once.
                            int duration = getCurrentTarget().getWaitTime();
                            if (duration > 0) {
                                int animIndex = getCurrentTarget().getActionType();
                                timers[6] = duration;
                                if (animIndex == 5) {
                                    aiState = 6;
                                    int entId = getCurrentTarget().getLinkedId();
                                    Actor entity = (Actor) host.findFirst(entId, 7);
                                    faceTarget((Actor) entity);
                                    entity.startAction(duration);
                                } else if (animIndex == 6) {
                                    aiState = 7;
                                } else {
                                    aiState = 2;
                                }
                                this.playDefaultAnimation(animIds[animIndex],
                                        true, this.facingY);
                            } else {
                                handleTargetLost();
                            }
                        }
                    }
                    // Runs even when this tick has just reset to idle.
                    updateFacing();
                    break;
                case 2:
                    // waiting at the waypoint
                    if (timers[6] <= 0) {
                        // The wait set from getWaitTime has run out, so the route continues.
                        handleTargetLost();
                    }
                    break;
                case 4: // waiting for the hit timer
                    if (timers[7] < 0) {
                        resetState();
                    }
                    break;
                case 5: // chasing the player
                    {
                        updateFacing();
                        ZombieWoodGameScreen player = LevelScene.player;
                        if (!isTargetInvalid()) {
                            int dist = ZombieUnit.distanceBetween(this, player);
                            // The chase goes on while the walk is unfinished and the player is at
                            // least chaseRange / 2 away; with chaseRange 400 it ends within 200.
                            // Arrival or an invalid target also ends it.
                            if (!this.allChildrenDone && dist >= chaseRange >> 1) {
                                break;
                            }
                        }
                        faceTarget(LevelScene.player);
                        this.playDefaultAnimation(121, true, this.facingY);
                        this.onVisibilityChanged();
                        aiState = 0;
                    }
                    break;
                case 6: // waiting for the linked entity to finish
                    {
                        // The linked entity is polled every tick, and the state holds until it is
                        // found and reports its action finished.
                        int entId = getCurrentTarget().getLinkedId();
                        Actor entity = (Actor) host.findFirst(entId, 7);
                        if (entity != null && entity.isActionFinished()) {
                            entity.finishAction();
                            handleTargetLost();
                        }
                    }
                    break;
                case 7: // places the linked entity at this position when the timer ends
                    // Unlike the other waits, this fires only once timers[6] is strictly negative.
                    if (timers[6] < 0) {
                        int entId = getCurrentTarget().getLinkedId();
                        Actor entity = (Actor) host.findFirst(entId, 7);
                        if (entity != null) {
                            entity.activate();
                            entity.placeAt(posX, posY, posZ);
                        }
                        handleTargetLost();
                    }
                    break;
                case 8:
                    // busy with the linked object until the player is out of reach
                    if (isTargetInvalid()) {
                        resetState();
                        short itemRef = bounds[16];
                        Actor weapon = (Actor) host.findFirst(itemRef, 7);
                        weapon.unclaim();
                    }
                    break;
                case 9: // walking the detour path
                    // A leg advances only on arrival. Example: with [0] = 5 the walks read [5,6],
                    // [3,4] and [1,2], then [0] = -1 returns to idle.
                    if (this.allChildrenDone) {
                        if (pathStep < 5) {
                            pathStep++;
                            pathBuffer[0] -= 2;
                            if (pathBuffer[0] < 0) {
                                resetState();
                            } else {
                                walkAlongPath();
                            }
                        } else {
                            pathStep = 0;
                            resetState();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void onHurt() {
        // Slots must exist before createChildren fills 0 to 2, and slot 4 gets a marker part. Nine
        // timers cover indices 0 to 8, and the path buffer holds 101 shorts.
        allocSlots(7);
        createChildren();
        super.onHurt();
        SubPart sub = (SubPart) ((Actor) host).createActor(3);
        sub.initMarker();
        EntityRef ref = (EntityRef) sub;
        slots[4] = ref;
        allocTimers(9);
        pathBuffer = new short[101];
    }

    @Override
    public final void onBoundsSet() {
        // The spawn record gives the first move at [5], sync at [6], layer at [7], active at [8],
        // hit points at [9], text id at [12], status at [13], facing at [14] and frame at [17].
        initState(1);

        if (entityType == 55) {
            short[] data = this.bounds;

            int sm = 1;
            int cm = 3;
            setTile(sm, cm);
            this.facing = (byte) data[14];
            this.setLayer(data[7] + 0);
            this.maxHitPoints = data[9];
            this.setHitPoints(data[9]);
            this.statusCode = (byte) data[13];

            if (data[6] == 0) {
                this.setSyncEnabled(false);
            } else {
                this.setSyncEnabled(true);
            }

            this.beginMoveDefault(data[5], true, GameEngine.baseWidth);

            if (data[8] == 0) {
                this.active = false;
            } else {
                this.active = true;
            }

            if (this.pictureName == null) {
                short picId = data[12];
                this.pictureName = GameCore.instance.getText(picId);
                if (this.pictureName != null) {
                    // A label from spawn data gets Integer.MAX_VALUE as its lifetime, so
                    // getCooldown stays non-negative and the label is kept.
                    timers[8] = Integer.MAX_VALUE;
                }
            }

            this.setFrame(data[17]);
            aiState = 0;
        }
    }

    @Override
    public final int[] getTopShape() {
        return shapeBounds;
    }

    @Override
    public final int[] getBottomShape() {
        return null;
    }

    @Override
    public final void onAttachedTo(Actor attacker) {
        // The hit is ignored unless the unit is locked. A surviving unit gets a 200 ms timers[7]
        // blink; a unit brought to 0 or below drops its target but keeps the clamped value rather
        // than -1.
        if (!isLocked()) return;
        int damage = attacker.getDamage();
        this.setHitPoints(this.hitPoints - damage);
        GameEngine.activeEngine.playSound(41);
        if (isLocked()) {
            timers[7] = 200;
        } else {
            releaseTarget();
        }
    }

    @Override
    public final boolean canInteract(Actor other) {
        // Only actors of type 0, 5 and 9 interact with this unit.
        switch(other.getType()) {
            case 0:
            case 5:
            case 9:
                return true;
            default:
                return false;
        }
    }

    @Override
    public final void onDeactivate() {
        Board board = this.host;
        board.remove((EntityRef) this, 0);
        board.remove((EntityRef) this, 18);
    }

    @Override
    public final void hide() {
        super.hide();
        this.setFlippedX(false);
    }

    @Override
    public final MoveController[] createSubSprites() {
        // The single MoveController is the subSprites[0] that every walkTo call uses.
        this.needsUpdate = true;
        MoveController[] subs = new MoveController[1];
        MoveController parent = new MoveController(this);
        subs[0] = parent;
        return subs;
    }

    @Override
    public final Actor getNextUnit() {
        return null;
    }

    @Override
    public final Actor getPrevUnit() {
        // While the hit timer is positive the unit reports no previous unit.
        return this.timers[7] > 0 ? null : this;
    }

    @Override
    public final void onUpdate() {
        super.onUpdate();
        // Tile checks run only for a locked unit that is chasing; tiles 0, 23, 24 and 25 never
        // block.
        if (this.isLocked() && 5 == aiState) {
            int tile = ((Actor)host).getTileType(posX, posZ);
            switch (tile) {
                case 0:
                case 23:
                case 24:
                case 25:
                    break;
                case 1:
                case 11:
                case 13:
                    // Tiles 1, 11 and 13 pass unless facing equals the tile value minus one; tile 1
                    // at facing 0 falls through to the blocked case, as it blocks a SpawnerActor.
                    tile--;
                    if (facing != tile) {
                        return;
                    }
                default:
                    // blocked: step back and look for a way around to the target
                    this.setPosition(prevX,prevY, prevZ);
                    Actor target = (Actor)getSlot(6);
                    if (target != null) {
                        int startX = prevX;
                        int startZ = this.prevZ;
                        int endX = target.getX();
                        int endZ = target.getZ();
                        // A detour is planned only when the previous position lies within
                        // attackRadiusX and attackRadiusY of the target. findPath searches a box
                        // twice those radii, centred on the target, and a positive pathBuffer[0]
                        // starts state 9; otherwise the unit goes idle.
                        if (GameEngine.mathHelper.isInRange(startX, endX - AnimatedUnit.attackRadiusX, endX + AnimatedUnit.attackRadiusX)
                                && GameEngine.mathHelper.isInRange(startZ, endZ - AnimatedUnit.attackRadiusY, endZ + AnimatedUnit.attackRadiusY)) {
                            ((Actor)host).findPath(startX, startZ, endX, endZ, endX - AnimatedUnit.attackRadiusX, endZ - AnimatedUnit.attackRadiusY, AnimatedUnit.attackRadiusX << 1, AnimatedUnit.attackRadiusY << 1, pathBuffer);
                            if (pathBuffer[0] > 0) {
                                this.walkAlongPath();
                            } else {
                                this.resetState();
                            }
                        } else {
                            this.resetState();
                        }
                    }
            }
        }
    }

    @Override
    public final int getLevel() {
        return 1;
    }

    @Override
    public final void update() {
        this.updateDisplay();
        int x = this.posX;
        int y = this.posY;
        int xOfs;
        // The slot 0 part is drawn offset by mapTileH on X and pulled back by frameOriginY on Z.
        // Slots 1 and 2 sit at the unit's own position.
        int zOfs = this.posZ - AnimatedUnit.frameOriginY;
        SubPart left = (SubPart) this.getSlot(1);
        SubPart right = (SubPart) this.getSlot(2);
        SubPart mid = (SubPart) this.getSlot(0);

        right.moveTo(x, y, this.posZ);

        xOfs = AnimatedUnit.mapTileH + x;
        mid.moveTo(xOfs, y, zOfs);
        left.moveTo(x, y, this.posZ);
        this.updateSound();
    }

    /**
     * activateChildren draws the sub parts and label only when this is set.
     */
    boolean displayed;
}
