/*
 * Drives one pooled game object: each actor keeps a fixed-point position mirrored as whole pixels,
 * a bounding box, per-instance stat arrays and links to other actors. Static fields hold the
 * player, the 200-slot pool, the active lists and scratch buffers shared by every instance, so any
 * method may change what another method sees. handleEvent routes numbered events to behaviour: it
 * saves and restores a 2x2 block of world tiles, moves and lands on linked actors, hits nearby
 * pool entries and walks chains of condition actors. createShot, createEffect, createProjectile
 * and spawn build new actors through createActor, and chooseMove picks an animation from the aim
 * direction.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

final class Actor implements LayoutConstants, Updatable {
    private static int tick;
    static Actor player;
    private static int attackPower;
    private static boolean alertA;
    private static int damage;
    /**
     * Three list heads; list 1 is walked by findByType through each actor's target link.
     */
    static Actor[] activeLists = new Actor[3];
    /**
     * Scanned from slot 0 until the first null slot, so an actor stored after a gap is never
     * visited by the blast in handleEvent.
     */
    private static Actor[] pool = new Actor[200];
    private static int level = 7;
    private static int maxLives = 6;
    private static int lastAction = -1;
    private static int nextId = 0;
    private static int animPhase = 0;
    /**
     * Shared rectangle reused by the step probe in handleEvent and by isInsideScreen; each call
     * overwrites it, so no caller may keep a result in it across another call.
     */
    private static int[] scratchRect2 = new int[4];
    public static boolean autoTarget = false;
    public static boolean paused2 = false;
    public static int screenWidth4 = 1280;
    private static int screenHeight4 = 768;
    private static int fixedOne = 2 << 10;
    private static int[] debrisSizes;
    private static int direction;
    private static Actor target2;
    private static int stepLimit;
    /**
     * Raw fixed-point coordinates as passed to setPosition; posX2 and posY2 hold the same point
     * shifted down to pixels.
     */
    private int posX;
    private int posY;
    Actor target;
    Actor partner;
    Config2 sprite;
    int prevX;
    int prevY;
    int[] stats;
    int[] bounds;
    int flags2;
    int action;
    public int stateTimer;
    int frameIndex;
    int posX2;
    int posY2;
    int nextState;
    int index;
    int velY;
    int velX;
    int velY2;
    int flags3;
    int kind;
    /**
     * Starts at the sentinel that resetAndOrder writes back.
     */
    int lastX = -86065491;
    /**
     * Both stay null until assigned; the event 8 chain walk allocates a three-slot children array
     * on demand, but other branches index children directly.
     */
    int[] stats2 = null;
    Actor[] children = null;

    /**
     * Returns true when the event was consumed. Actors whose stats2[3] is neither 1 nor 2 react
     * only to events -1, -2 and 11 and always report false. For type 1 and 2 the switch runs and
     * handled becomes true afterwards, except where event 7 or event 8 return early with false.
     */
    private boolean handleEvent(final int event, final int extra) {
        boolean handled = false;
        if (this.stats2[3] != 1 && this.stats2[3] != 2) {
            if (event == -1 || event == -2) {
                // State 51 is set for both setup events without touching tiles.
                this.nextState = 51;
            }
            if (event == 11) {
                this.slideAlongBounds(false, true, this.bounds, true);
            }
        }
        else {
            // Tile events work on the 2x2 block to the upper left of the anchor: with posX2 = 130
            // and posY2 = 200 the cells are columns 6 and 5 of rows 8 and 9.
            switch (event) {
                case -3: {
                    // Actors with flag 2 leave the tile map alone here and in events -2, 9 and the
                    // action 1 teardown.
                    if (this.hasFlag2(2)) {
                        break;
                    }
                    GameWorld.setPixel(this.posX2 / 20, this.posY2 / 20 - 2, 0);
                    GameWorld.setPixel(this.posX2 / 20 - 1, this.posY2 / 20 - 2, 0);
                    GameWorld.setPixel(this.posX2 / 20, this.posY2 / 20 - 1, 0);
                    GameWorld.setPixel(this.posX2 / 20 - 1, this.posY2 / 20 - 1, 0);
                    break;
                }
                case -2: {
                    // Restores the four tiles saved in stats[0..3] by event -1, so event -1 must
                    // have run first for the values to be meaningful.
                    this.setSpeed(500);
                    if (!this.hasFlag2(2)) {
                        GameWorld.setPixel(this.posX2 / 20, this.posY2 / 20 - 2, this.stats[0]);
                        GameWorld.setPixel(this.posX2 / 20 - 1, this.posY2 / 20 - 2, this.stats[1]);
                        GameWorld.setPixel(this.posX2 / 20, this.posY2 / 20 - 1, this.stats[2]);
                        GameWorld.setPixel(this.posX2 / 20 - 1, this.posY2 / 20 - 1, this.stats[3]);
                    }
                    this.setAnim(this.stats2[3]);
                    this.nextState = 51;
                    break;
                }
                case -1: {
                    if (!this.hasFlag2(2)) {
                        // snap to the 20-pixel tile grid
                        this.setAnchorX((this.posX2 + 10) / 20 * 20);
                        this.setAnchorY((this.posY2 + 10) / 20 * 20);
                    }
                    // Only type 1 captures the tiles under the block, so a later restore of a type
                    // 2 actor writes whatever stats[0..3] already hold.
                    if (this.stats2[3] == 1) {
                        this.setSpeed(500);
                        this.addFlag(32768);
                        this.setAnim(this.stats2[3]);
                        if (!this.hasFlag2(2)) {
                            this.stats[0] = GameWorld.tileAt(this.posX2 / 20, this.posY2 / 20 - 2);
                            this.stats[1] = GameWorld.tileAt(this.posX2 / 20 - 1, this.posY2 / 20 - 2);
                            this.stats[2] = GameWorld.tileAt(this.posX2 / 20, this.posY2 / 20 - 1);
                            this.stats[3] = GameWorld.tileAt(this.posX2 / 20 - 1, this.posY2 / 20 - 1);
                        }
                    }
                    if (this.stats2[6] > 0) {
                        this.addFlags2(1);
                    }
                    // children must already have at least two slots here; this branch does not
                    // allocate the array.
                    if (this.stats2[7] > 0) {
                        this.children[0] = findByType(this.stats2[7], false);
                    }
                    if (this.stats2[8] > 0) {
                        this.children[1] = findByType(this.stats2[8], false);
                    }
                    this.nextState = 51;
                    break;
                }
                case 0: {
                    switch (this.action) {
                        case 0: {
                            if (this.hasFlag2(2)) {
                                int step;
                                boolean landed;
                                // A column value of 2 at the anchor switches straight to action 1
                                // and skips the rest of the movement step.
                                if (getColumnOffset(this.posX2, this.posY2) == 2) {
                                    this.setAction(1);
                                    break;
                                }
                                boolean canTurn = this.canTurnAhead();
                                int centerX = this.getCenterX();
                                // The step sign follows the shared static direction, not a
                                // per-actor value: any positive direction probes one pixel
                                // forward, zero or negative one pixel back.
                                if (direction >= 0) {
                                    step = 1;
                                }
                                else {
                                    step = -1;
                                }
                                boolean blockedAhead = isBlockedTile(getColumnOffset(centerX, step + this.prevY));
                                // When turning is possible and the linked actors are missing or
                                // overlapping, the movement counters are reset; otherwise moveBy
                                // stores index 0 and uses direction as velY.
                                if (canTurn && (this.children[0] == null || intersects(this.children[0].bounds, this.bounds) || (this.children[1] == null) || intersects(this.children[1].bounds, this.bounds))) {
                                    this.resetCounters();
                                }
                                else {
                                    this.moveBy(0, direction);
                                }
                                // probe rectangle one step ahead in the moving direction
                                if (direction > 0) {
                                    Actor.scratchRect2[0] = this.bounds[0];
                                    Actor.scratchRect2[1] = this.bounds[1] + 10;
                                    Actor.scratchRect2[2] = this.bounds[2];
                                    Actor.scratchRect2[3] = this.bounds[3] + 10;
                                }
                                else {
                                    Actor.scratchRect2[0] = this.bounds[0];
                                    Actor.scratchRect2[1] = this.bounds[1] - 10;
                                    Actor.scratchRect2[2] = this.bounds[2];
                                    Actor.scratchRect2[3] = this.bounds[3] - 10;
                                }
                                // Touching a linked actor ahead parks this actor one pixel below
                                // that actor's top edge and counts as landed; children[0] is tried
                                // before children[1].
                                if (this.children[0] != null && intersects(this.children[0].bounds, Actor.scratchRect2)) {
                                    this.setAnchorY(this.children[0].bounds[1] + 1);
                                    this.resetCounters();
                                    landed = true;
                                }
                                else if (this.children[1] != null && intersects(this.children[1].bounds, Actor.scratchRect2)) {
                                    this.setAnchorY(this.children[1].bounds[1] + 1);
                                    this.resetCounters();
                                    landed = true;
                                }
                                else if (canTurn && blockedAhead) {
                                    landed = true;
                                }
                                else {
                                    // Free movement needs the tile 10 pixels ahead and the current
                                    // tile both unblocked and, if GameWorld.entityHelper exists,
                                    // posY2 still above its bottom edge.
                                    int aheadX = this.getCenterX();
                                    int currentY = this.posY2;
                                    if (direction <= 0) {
                                        step = -10;
                                    }
                                    else {
                                        step = 10;
                                    }
                                    if (!isBlockedTile(getColumnOffset(aheadX, currentY + step)) && !isBlockedTile(getColumnOffset(this.getCenterX(), this.posY2)) && (GameWorld.entityHelper == null || this.posY2 < GameWorld.entityHelper.bounds[3])) {
                                        // The player is hit only when overlapping, not linked to
                                        // this actor through getLeftNeighbor, and with a larger
                                        // center Y than this actor; then this actor switches to
                                        // action 1.
                                        if (intersects(Actor.player.bounds, this.bounds) && Actor.player.getLeftNeighbor() != this && Actor.player.getCenterY() > this.getCenterY()) {
                                            Actor.player.runCommand(1003, 160, 0, 0, this);
                                            this.setAction(1);
                                        }
                                        landed = false;
                                    }
                                    else {
                                        // Blocked: step back to the previous pixel Y, then settle
                                        // on the floor when moving positively or against the
                                        // ceiling otherwise, with one extra pixel up after rising.
                                        this.setAnchorY(this.prevY);
                                        if (direction > 0) {
                                            this.dropToFloor();
                                        }
                                        else {
                                            this.riseToCeiling();
                                            this.setAnchorY(this.posY2 - 1);
                                        }
                                        this.resetCounters();
                                        landed = true;
                                    }
                                }
                                this.applyGravity(true);
                                // Standing on a linked actor copies its speed: stats2[6] = 3 gives
                                // velX 768, negated when that actor has flag 1. With no overlap
                                // the movement state is cleared.
                                if (this.children[0] != null && intersects(this.children[0].bounds, this.bounds)) {
                                    int carrySpeed;
                                    if (this.children[0].hasFlag(1)) {
                                        carrySpeed = -(this.children[0].stats2[6] << 8);
                                    }
                                    else {
                                        carrySpeed = this.children[0].stats2[6] << 8;
                                    }
                                    this.velX = carrySpeed;
                                }
                                else if (this.children[1] != null && intersects(this.children[1].bounds, this.bounds)) {
                                    int carrySpeed;
                                    if (this.children[1].hasFlag(1)) {
                                        carrySpeed = -(this.children[1].stats2[6] << 8);
                                    }
                                    else {
                                        carrySpeed = this.children[1].stats2[6] << 8;
                                    }
                                    this.velX = carrySpeed;
                                }
                                else {
                                    this.clearMoveState();
                                }
                                // The same landed value fills both of the first two arguments.
                                this.resolveContact(landed, landed, true, 0);
                            }
                            else if (this.children[0] != null && intersects(this.children[0].bounds, this.bounds) && this.children[0].kind == 6) {
                                if (Actor.player.getLeftNeighbor() == this.children[0]) {
                                    Actor.player.runCommand(1003, 160, 0, 0, this);
                                }
                                this.setAction(1);
                            }
                            // Applied in every action 0 step whenever the player's flags2 equals
                            // 196608 and the boxes overlap.
                            if (Actor.player.flags2 == 196608 && intersects(this.bounds, Actor.player.bounds)) {
                                this.canProceed();
                                this.applyMove(false, true);
                                Actor.player.hitTest(131072, 204);
                            }
                            break;
                        }
                        case 1: {
                            this.clearPendingCommand();
                            // stateTimer picks the moment: at 2 the world range is set once unless
                            // flag 2 bit 4 is present, at 3 the area effect below runs.
                            if ((this.stateTimer == 2) && !this.hasFlag2(4)) {
                                GameWorld.setRange(15, 7, false);
                            }
                            if (this.stateTimer == 3) {
                                int slot = 0;
                                while (Actor.pool[slot] != null) {
                                    // Kind 7 actors with flag 32768 that pass isDead and are still
                                    // in action 0 are set to action 1 when the value
                                    // getRandomDelta gives for the offset is 70 or less, so one
                                    // blast can set off others.
                                    if (Actor.pool[slot].kind == 7 && Actor.pool[slot].hasFlag(32768) && isDead(Actor.pool[slot]) && Actor.pool[slot].action == 0) {
                                        int deltaX = Actor.pool[slot].posX2 - this.posX2;
                                        if (getRandomDelta(deltaX, Actor.pool[slot].posY2 - this.posY2) <= 70) {
                                            Actor.pool[slot].setAction(1);
                                        }
                                    }
                                    // Friendly actors within the same 70 limit get command 1017
                                    // with their own hp, pushed 2048 horizontally away from this
                                    // actor's center and -2176 vertically.
                                    if (Actor.pool[slot].isFriendly() && getRandomDelta(Actor.pool[slot].getCenterX() - this.getCenterX(), Actor.pool[slot].getCenterY() - this.getCenterY()) <= 70) {
                                        int pushX;
                                        if (Actor.pool[slot].getCenterX() > this.getCenterX()) {
                                            pushX = 2048;
                                        }
                                        else {
                                            pushX = -2048;
                                        }
                                        Actor.pool[slot].runCommand(1017, Actor.pool[slot].getHp(), pushX, -2176, this);
                                    }
                                    slot++;
                                    if (slot >= Actor.pool.length) {
                                        break;
                                    }
                                }
                                // The player is measured from anchor points, not centers, against
                                // a tighter limit of 50.
                                if (getRandomDelta(Actor.player.posX2 - this.posX2, Actor.player.posY2 - this.posY2) <= 50) {
                                    Actor.player.runCommand(1003, 160, 0, 0, this);
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
                case 2: {
                    switch (this.action) {
                        case 1: {
                            // Teardown of action 1: spawn an effect with sound, stop, then unlink
                            // from the player or clear the four tiles.
                            this.spawn(13, true);
                            this.halt();
                            if (this.hasFlag2(2)) {
                                if (Actor.player.getLeftNeighbor() == this) {
                                    // getPackedByte picks which children slot to clear on each
                                    // side of the player link.
                                    this.children[this.getPackedByte(this.kind, 4) + 0] = null;
                                    Actor.player.children[Actor.player.getPackedByte(Actor.player.kind, 3) + 0] = null;
                                }
                            }
                            else {
                                GameWorld.setPixel(this.posX2 / 20, this.posY2 / 20 - 2, 0);
                                GameWorld.setPixel(this.posX2 / 20 - 1, this.posY2 / 20 - 2, 0);
                                GameWorld.setPixel(this.posX2 / 20, this.posY2 / 20 - 1, 0);
                                GameWorld.setPixel(this.posX2 / 20 - 1, this.posY2 / 20 - 1, 0);
                            }
                            // Order 2 differs from the sentinel, so this goes through sendNotify
                            // rather than setAnim.
                            this.changeAction(3, 2);
                            break;
                        }
                        case 2: {
                            // Only the first matching flag is used, in the order 8, 64, 128, 256,
                            // 16; with none of them only the animation is reset.
                            if (this.hasFlag2(8)) {
                                this.spawnMarker(0, 0);
                            }
                            else if (this.hasFlag2(64)) {
                                this.spawnMarker(1, this.stats2[9]);
                            }
                            else if (this.hasFlag2(128)) {
                                this.spawnMarker(2, this.stats2[9]);
                            }
                            else if (this.hasFlag2(256)) {
                                this.spawnMarker(3, this.stats2[9]);
                            }
                            else if (this.hasFlag2(16)) {
                                this.setBounceTime(this.stats2[9]);
                            }
                            this.resetAnimation();
                            break;
                        }
                    }
                    break;
                }
                case 7: {
                    // Without flag 1 the event sets lastAction to 4; with it the event is refused
                    // and false is returned.
                    if (!this.hasFlag2(1)) {
                        Actor.lastAction = 4;
                        handled = true;
                    }
                    else {
                        return handled;
                    }
                    break;
                }
                case 8: {
                    // Values of extra above 35344 and actors without flag 1 reject the event
                    // before any chain is walked.
                    if (extra > 35344 || !this.hasFlag2(1)) {
                        return handled;
                    }
                    // follow the chain of linked condition actors until a final result is reached
                    Actor node = findActorBySubType(this.stats2[6]);
                    while (true) {
                        if (node.children == null) {
                            node.children = new Actor[3];
                        }
                        if (node.stats2[3] > 0) {
                            // Links are resolved once and cached in children: slot 0 is the
                            // watched actor, slot 1 the next node on success, slot 2 the next node
                            // on failure.
                            node.children[0] = (node.children[0] == null ? findByType(node.stats2[3], false) : node.children[0]);
                        }
                        if (node.stats2[7] > 0) {
                            node.children[1] = (node.children[1] == null ? findActorBySubType(node.stats2[7]) : node.children[1]);
                        }
                        if (node.stats2[8] > 0) {
                            node.children[2] = (node.children[2] == null ? findActorBySubType(node.stats2[8]) : node.children[2]);
                        }
                        Actor watched = node.children[0];
                        Actor onTrue = node.children[1];
                        Actor onFalse = node.children[2];
                        int inRange;
                        // Test type 1 checks posX2 and type 2 checks posY2 against the inclusive
                        // range stats2[4]..stats2[5]: bounds 100 and 200 with posX2 = 200 pass.
                        // Any other type fails, and types 1 and 2 need a watched actor.
                        switch (node.stats2[2]) {
                            case 1: {
                                inRange = watched.posX2 >= node.stats2[4] && watched.posX2 <= node.stats2[5] ? 1 : 0;
                                break;
                            }
                            case 2: {
                                if (watched.posY2 >= node.stats2[4]) {
                                    if (watched.posY2 <= node.stats2[5]) {
                                        inRange = 1;
                                    }
                                    else {
                                        inRange = 0;
                                    }
                                }
                                else {
                                    inRange = 0;
                                }
                                break;
                            }
                            default: {
                                inRange = 0;
                                break;
                            }
                        }
                        if (inRange != 0) {
                            // A kind 20 successor is itself a condition node and is tested next;
                            // any other successor, or none, ends the walk with that result.
                            if (onTrue != null && onTrue.kind == 20) {
                                node = onTrue;
                                continue;
                            }

                            handled = true;
                            break;
                        }
                        if ((onFalse != null) && onFalse.kind == 20) {
                            node = onFalse;
                            continue;
                        }

                        handled = false;
                        break;
                    }
                    if (!handled) {
                        return handled;
                    }
                    // A passing chain sets lastAction to 7.
                    lastAction = 7;
                    handled = true;
                    break;
                }
                case 9: {
                    if (this.hasFlag2(2)) {
                        break;
                    }
                    // Writes back the saved tiles, like event -2 but without changing speed,
                    // animation or state.
                    GameWorld.setPixel(this.posX2 / 20, this.posY2 / 20 - 2, this.stats[0]);
                    GameWorld.setPixel(this.posX2 / 20 - 1, this.posY2 / 20 - 2, this.stats[1]);
                    GameWorld.setPixel(this.posX2 / 20, this.posY2 / 20 - 1, this.stats[2]);
                    GameWorld.setPixel(this.posX2 / 20 - 1, this.posY2 / 20 - 1, this.stats[3]);
                    break;
                }
                case 1002:
                case 1005:
                case 1027: {
                    // The shared static damage is subtracted, so whoever sets damage decides the
                    // hit strength; at 0 hp or below the actor moves to action 1.
                    this.addCounter(-Actor.damage);
                    if (this.getHp() > 0) {
                        break;
                    }
                    this.setAction(1);
                    break;
                }
            }

            handled = true;
        }

        return handled;
    }

    /**
     * Builds a shot of the given type at this actor's anchor: a table gives sprite, range and
     * kind, the speeds come from the angle, and a second table sets animation and collision box
     * before the target is stored.
     */
    private Actor createShot(int type, int speed, int targetX, int targetY, int angle) {
        int spriteIndex;
        int range;
        int shotKind;
        // Each component is a sine table value times speed shifted right by 8: a table value of
        // 128 with speed 512 gives 65536 >> 8 = 256. The second component uses halfLimit minus the
        // angle.
        int speedX = GameWorld.sineTableValue(angle) * speed >> 8;
        int speedY = GameWorld.sineTableValue(GameWorld.halfLimit - angle) * speed >> 8;
        switch (type) {
            case 2: {
                spriteIndex = 1;
                range = 240;
                shotKind = -2;
                break;
            }
            case 3: {
                spriteIndex = 27;
                range = 80;
                shotKind = -11;
                break;
            }
            case 4: {
                spriteIndex = 4;
                range = 80;
                shotKind = -2;
                break;
            }
            case 5:
            case 6: {
                spriteIndex = 49;
                range = 80;
                shotKind = -2;
                break;
            }
            case 7: {
                spriteIndex = 48;
                range = 80;
                shotKind = -2;
                break;
            }
            case 8: {
                spriteIndex = 1;
                range = 80;
                shotKind = -2;
                break;
            }
            case 9:
            case 10: {
                spriteIndex = 59;
                range = 80;
                shotKind = -2;
                break;
            }
            case 11: {
                spriteIndex = 60;
                range = 80;
                shotKind = -2;
                break;
            }
            case 13: {
                spriteIndex = 54;
                range = 80;
                shotKind = -2;
                break;
            }
            // Types 0, 1, 12 and any unknown type share sprite 42 and range 80.
            default: {
                spriteIndex = 42;
                range = 80;
                shotKind = -2;
                break;
            }
        }
        Actor shot = createActor(shotKind, this.posX2, this.posY2, 0, 0, GameWorld.sprites[spriteIndex]);
        shot.velX = speedX;
        shot.velY2 = speedY;
        // The three placements depend only on the player's flags2 and the static paused2 and
        // autoTarget settings, and createEffect repeats them.
        if (Actor.player.flags2 == 524288) {
            if (!Actor.paused2) {
                if (Actor.autoTarget) {
                    shot.setPosition3(0, Actor.screenWidth4);
                }
                else {
                    shot.setPosition3(Actor.screenWidth4, 0);
                }
            }
            else {
                shot.setPosition3(0, 0);
            }
        }
        // stats[4] keeps the type and stats[5] the range; stats[0..3] is the collision box
        // relative to the anchor, -4..4 unless a case below replaces it.
        shot.stats[4] = type;
        shot.stats[5] = range;
        shot.stats[0] = -4;
        shot.stats[1] = -4;
        shot.stats[2] = 4;
        shot.stats[3] = 4;
        switch (type) {
            case 0: {
                shot.sprite.altIndex = 1;
                int currentTick = GameWorld.tick;
                shot.alignPosition(6, angle, 42);
                break;
            }
            case 1: {
                shot.setAnim(14);
                break;
            }
            case 2: {
                shot.setAnim(75);
                break;
            }
            case 3: {
                shot.setAnim(16);
                shot.sprite.altIndex = 1;
                break;
            }
            case 4: {
                shot.setAnim(1);
                shot.sprite.altIndex = 0;
                shot.stats[0] = -11;
                shot.stats[1] = -11;
                shot.stats[2] = 11;
                shot.stats[3] = 11;
                break;
            }
            case 5:
            case 6: {
                shot.setAnim(10);
                shot.sprite.altIndex = 0;
                break;
            }
            case 7: {
                shot.setAnim(3);
                shot.sprite.altIndex = 0;
                break;
            }
            case 8: {
                shot.setAnim(114);
                // The frame box comes back in world space around the shooter's anchor, so
                // subtracting that anchor leaves offsets before computeBounds runs.
                shot.frameBounds(shot.stats);
                // make the frame box relative to the shooter
                shot.stats[0] -= this.posX2;
                shot.stats[1] -= this.posY2;
                shot.stats[2] -= this.posX2;
                shot.stats[3] -= this.posY2;
                shot.computeBounds();
                break;
            }
            case 9: {
                shot.followTarget(Actor.player);
                int currentTick = GameWorld.tick;
                shot.alignPosition(31, angle, 42);
                int sequence = shot.sprite.sequenceId;
                int frame = shot.sprite.frameIndex;
                // Reads the box of the frame set by alignPosition with orientation bits 0, not
                // this actor's flags3.
                readFrameBox(shot.getFrameSet(), shot.stats, sequence, frame, -1, 0);
                shot.computeBounds();
                break;
            }
            case 10: {
                shot.setAnim(34);
                shot.frameBounds(shot.stats);
                shot.stats[0] -= this.posX2;
                shot.stats[1] -= this.posY2;
                shot.stats[2] -= this.posX2;
                shot.stats[3] -= this.posY2;
                shot.computeBounds();
                // Moves the shot ahead of the shooter by the shooter's box width.
                shot.setAnchorX(this.posX2 + (this.bounds[2] - this.bounds[0]));
                break;
            }
            case 11: {
                shot.setAnim(24);
                shot.sprite.altIndex = 0;
                shot.stats[0] = -17;
                shot.stats[1] = -17;
                shot.stats[2] = 17;
                shot.stats[3] = 17;
                break;
            }
            case 13: {
                shot.setAnim(17);
                shot.sprite.altIndex = 0;
                shot.stats[0] = -17;
                shot.stats[1] = -17;
                shot.stats[2] = 17;
                shot.stats[3] = 17;
                break;
            }
        }

        // The target is stored last, after every box change.
        shot.setTarget(targetX, targetY);
        return shot;
    }

    /**
     * Only stores the values for later movement; no position changes here.
     */
    private void moveBy(int newIndex, int newVelY) {
        this.index = newIndex;
        this.velY = newVelY;
    }

    /**
     * Computes a motion vector from the downward part of velY2 and the scaled angle1. A vector
     * whose X exceeds stepLimit is split into two moves, the second from half its X, and the actor
     * switches to action 1; otherwise one move is taken from the velocity magnitude along angle2.
     */
    private void applyForce(int angle1, int angle2, int angle3) {
        int lift = 0;
        if (this.velY2 > 0) {
            lift = this.velY2;
        }

        // Negative velY2 counts as 0, so upward motion adds no lift.
        int[] vector = computeDirection(lift, GameWorld.mulFixed(angle1, GameWorld.fixedScale));
        int vectorY = vector[1];
        int vectorX = vector[0];
        if (vectorX > Actor.stepLimit) {
            vector = computeDirection(vectorY, GameWorld.mulFixed(angle2, GameWorld.fixedScale));
            this.setPosition2(vector[0] + this.velX, vector[1]);
            // With vectorX = 10 the second move is built from 5.
            vector = computeDirection(vectorX >> 0x01, GameWorld.mulFixed(angle3, GameWorld.fixedScale));
            int splitX = vector[0];
            int currentVel = this.velX;
            splitX += currentVel;
            currentVel = this.velY2;
            this.setPosition2(splitX, vector[1] + currentVel);
            this.setAction(1);
        }
        else {
            vector = computeDirection(getRandomDelta(this.velX, this.velY2), GameWorld.mulFixed(angle2, GameWorld.fixedScale));
            this.setPosition2(vector[0], vector[1]);
        }
    }

    /**
     * Creates a kind -8 effect at the given point with the given speeds; while the player's flags2
     * equals 524288 the range is 180, otherwise 200.
     */
    private Actor createEffect(int spriteIndex, int x, int y, int speedX, int speedY) {
        int range;
        if (Actor.player.flags2 == 524288) {
            range = 180;
        }
        else {
            range = 200;
        }

        Actor effect = Actor.createActor(-8, x, y, 0, 0, GameWorld.sprites[spriteIndex]);
        if (Actor.player.flags2 == 524288) {
            if (!Actor.paused2) {
                if (Actor.autoTarget) {
                    effect.setPosition3(0, Actor.screenWidth4);
                }
                else {
                    effect.setPosition3(Actor.screenWidth4, 0);
                }
            }
            else {
                effect.setPosition3(0, 0);
            }
        }

        effect.stats[4] = -8;
        effect.stats[5] = range;
        // Effects from any actor other than the player get range 0.
        if (this != Actor.player) {
            effect.stats[5] = 0;
        }

        effect.stats[7] = 0;
        effect.velX = speedX;
        effect.velY2 = speedY;
        // Puts the effect one state before the player's current nextState.
        effect.nextState = Actor.player.nextState - 1;
        return effect;
    }

    /**
     * With a positive cell type on a selectable actor the frame flags for cellType - 1 are applied
     * and odd types use oddFrame: type 3 applies flags 2 and picks oddFrame. Every other case uses
     * evenFrame.
     */
    private void setFacing(int evenFrame, int oddFrame) {
        int cellType = currentCellType();
        if (this.isSelectable() && cellType > 0) {
            applyFrameFlags(cellType - 1);
            if (cellType % 2 == 1) {
                this.sprite.altIndex = oddFrame;
            }
            else {
                this.sprite.altIndex = evenFrame;
            }
        }
        else {
            this.sprite.altIndex = evenFrame;
        }
    }

    private Actor createProjectile(int x, int y, int spriteIndex, int variant, int slot) {
        // Kind -5 projectiles are attached in the given slot of this actor and start in state 400.
        Actor projectile = createActor(-5, x, y, variant, 0, GameWorld.sprites[spriteIndex]);
        attach(slot, projectile);
        projectile.nextState = 400;
        return projectile;
    }

    private void changeAction(int anim, int order) {
        // -86065491 marks "no order value"
        if (order != -86065491) {
            this.sendNotify(anim, this.flags2, order);
        }
        else {
            this.setAnim(anim);
        }
    }

    /**
     * Clears lastX and the current animation first, so the following changeAction starts from no
     * animation.
     */
    private void resetAndOrder(int anim, int order) {
        this.lastX = -86065491;
        this.setAnim(-1);
        this.changeAction(anim, order);
    }

    private static void setPendingPos(int x, int y) {
        // debrisSizes has no initializer here, so it must be assigned an array of at least two
        // entries before this is called.
        Actor.debrisSizes[0] = x;
        Actor.debrisSizes[1] = y;
    }

    private static void setPlayerRect(int x, int y) {
        // Player stats must hold at least 34 entries.
        Actor.player.stats[32] = x;
        Actor.player.stats[33] = y;
    }

    /**
     * Aims at the horizontal center of selectBounds; Y stays at the anchor unless useBoxCenterY
     * asks for the box center. selectBounds must return a box here, as there is no fallback.
     */
    private void centerOnBox(boolean useBoxCenterY) {
        int[] box = this.selectBounds();
        int centerX = (box[0] + box[2]) >> 0x01;
        int centerY = this.posY2;
        if (useBoxCenterY) {
            centerY = box[1] + box[3] >> 1;
        }

        this.setTarget(centerX, centerY);
    }

    private void queueAction(int type, int value) {
        // Both the type and value are forwarded with burst code 12 at this actor's anchor and
        // flags3.
        this.spawnBurst(12, type, this.posX2, this.posY2, this.flags3, value);
    }

    static void drawAt(int width, int height, int color) {
        // Fills from the origin, so width and height are also the far corner.
        GameWorld.drawFill(0, 0, width, height, color);
    }

    // Searches active list 1 for an actor with the given frame index.
    private static Actor findByType(int frame, boolean skipFlagged) {
        // A negative frame returns null without a search; with skipFlagged, actors carrying flag
        // 32 are passed over. The walk follows target links and returns null at the end of the
        // list.
        Actor found = null;
        if (frame >= 0) {
            found = Actor.activeLists[1];
            while (true) {
                if (found != null) {
                    if (found.frameIndex == frame && (!skipFlagged || !found.hasFlag(32))) {
                        break;
                    }

                    found = found.target;
                    continue;
                }

                return found;
            }

            return found;
        }

        return found;
    }

    private Actor spawn(int variant, boolean playSound) {
        // Kind -4 uses sprite 20 and state 401 and is centered on the selected box, or on bounds
        // when no box is selected.
        Actor spawned = createActor(-4, this.posX2, this.posY2, variant, 0, GameWorld.sprites[20]);
        spawned.nextState = 401;
        int[] box = this.selectBounds();
        if (box == null) {
            box = this.bounds;
        }

        int centerX = box[0] + box[2] >> 1;
        int centerY = box[1] + box[3] >> 1;
        spawned.setTarget(centerX, centerY);
        if (playSound) {
            GameWorld.playSound(22);
        }

        return spawned;
    }

    /**
     * Aims 200 pixels left of center when not busy and 200 right when busy, unless target2 exists.
     * Some actors keep or remap their current sequence instead; the rest take an animation from
     * computeTileOffset, in the range starting at baseAnim.
     */
    private void chooseMove(int baseAnim, int order) {
        int centerX = this.getCenterX();
        int frameY = Actor.frameOf(this);
        int aimX = !this.isBusy2() ? centerX - 200 : centerX + 200;
        int aimY = frameY;
        if (Actor.target2 != null) {
            aimX = centerXOf(Actor.target2);
            aimY = centerYOf(Actor.target2);
        }

        // Sequences 46..58 and 155..161 are kept. 163..169 move down by 8, so 165 becomes 157.
        // 59..71 move down by 13 after lane adjustment, landing in 46..58.
        if ((this.flags2 == 65536 || this.flags2 == 393216) && !Actor.alertA) {
            if (this.sprite.sequenceId < 59 || this.sprite.sequenceId > 71) {
                if (this.sprite.sequenceId >= 46 && this.sprite.sequenceId <= 58) {
                    this.changeAction(this.sprite.sequenceId, order);
                    return;
                }

                if (this.sprite.sequenceId >= 163 && this.sprite.sequenceId <= 169) {
                    this.changeAction(this.sprite.sequenceId + 161 - 169, order);
                    return;
                }

                if (this.sprite.sequenceId >= 155 && this.sprite.sequenceId <= 161) {
                    this.changeAction(this.sprite.sequenceId, order);
                    return;
                }
            }
            else {
                int sequence = this.sprite.sequenceId;
                if (sequence >= 59 && sequence <= 64) {
                    sequence = this.findBestLane(sequence);
                }

                this.changeAction(sequence + 52 - 65, order);
                return;
            }
        }

        int anim = GameWorld.tick;
        anim = computeTileOffset(aimX - centerX, aimY - frameY, baseAnim, 42);
        // stats[40] = 1 triples the step from baseAnim: a computeAngle result of baseAnim + 2
        // gives baseAnim + 6.
        if (this.stats[40] == 1) {
            int currentTick = GameWorld.tick;
            anim = (((((computeAngle(aimX - centerX, aimY - frameY, baseAnim, 128, this.isBusy2())) - baseAnim) * 3)) + baseAnim);
        }

        // Shifting by 13 maps an animation of 46..51 to lane 59..64 for findBestLane, then shifts
        // back.
        int lane = anim + 65 - 52;
        if (lane >= 59 && lane <= 64) {
            anim = this.findBestLane(lane) - 65 + 52;
        }
        // same floor row as the target
        int offset = 40;
        // Rows compare bottom edges rounded up to 20-pixel steps: bottoms 39 and 40 both give row
        // 40. Offset 40 applies only with a target on the same row.
        if (Actor.target2 == null || (Actor.target2.bounds[3] + 1) / 20 * 20 != (this.bounds[3] + 1) / 20 * 20) {
            offset = 0;
        }

        int chosen;
        // Only with baseAnim 52, an animation below 52 and a same-row target is 40 added.
        if (baseAnim != 52 || anim >= 52 || offset == 0) {
            chosen = anim;
        }
        else {
            chosen = anim + 40;
        }

        this.changeAction(chosen, order);
    }

    /**
     * True only when all four corners of the box lie inside the camera rectangle; a null box
     * returns false. The rectangle is built in the shared scratchRect2.
     */
    private static boolean isInsideScreen(int[] box) {
        boolean inside = false;
        if (box != null) {
            Actor.scratchRect2[0] = GameWorld.cameraX;
            Actor.scratchRect2[1] = GameWorld.cameraY2;
            Actor.scratchRect2[2] = Actor.scratchRect2[0] + LayoutConstants.screenWidth;
            Actor.scratchRect2[3] = Actor.scratchRect2[1] + LayoutConstants.screenHeight;
            if (Actor.containsPoint(box[0], box[1], Actor.scratchRect2) && Actor.containsPoint(box[0], box[3], Actor.scratchRect2) && Actor.containsPoint(box[2], box[1], Actor.scratchRect2) && Actor.containsPoint(box[2], box[3], Actor.scratchRect2)) {
                inside = true;
            }
        }

        return inside;
    }

    private void spawnUnitAt(int x, int y) {
        // The unit copies this actor's current sequence and frame with a last argument of 0.
        this.spawnUnit(x, y, this.sprite.sequenceId, this.sprite.frameIndex, 0);
    }

    /**
     * Fills the caller's array in place with the current frame box, using the low three bits of
     * flags3, and moves it to world coordinates. When no frame set exists null is returned and the
     * array is left as it was.
     */
    private int[] frameBounds(int[] box) {
        Building frameSet = this.getFrameSet();
        if (frameSet != null) {
            readFrameBox(frameSet, box, this.sprite.sequenceId, this.sprite.frameIndex, -1, this.flags3 & 7);
            box[0] += this.posX2;
            box[1] += this.posY2;
            box[2] += this.posX2;
            box[3] += this.posY2;
        }
        else {
            box = null;
        }

        return box;
    }

    // Takes 8.8 fixed-point coordinates and updates the pixel position.
    private void setPosition(int x, int y) {
        // Only a change in the raw values updates state: posX/posY keep the fixed-point input,
        // prevX/posX2 and prevY/posY2 the value shifted right by 8 (4736 becomes 18), then the box
        // is rebuilt.
        if (x != this.posX || y != this.posY) {
            this.posX2 = x;
            this.posX = x;
            this.posY = y;
            x = this.posX >> 8;
            this.prevX = x;
            this.posX2 = x;
            x = this.posY >> 8;
            this.prevY = x;
            this.posY2 = x;
            this.refreshBounds();
        }
    }
}
