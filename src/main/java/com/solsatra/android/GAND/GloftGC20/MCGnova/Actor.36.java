/*
 * Runs pooled game actors through two event handlers that each switch on an integer event code.
 * Negative codes set the actor up, 0 runs the per-frame update, 1 and 2 adjust counters and pick
 * the next animation or action, and 7, 8, 1001, 1002 and 1027 answer queries or apply damage,
 * returning false to refuse. onStateEvent2 drives a multi-phase opponent whose phase is flags2 and
 * whose step within the phase is action; its code 2 branch moves between phases through
 * sendNotify. onSpecialEvent drives a moving object set up from the stats2 table, with its mode in
 * stats[0] and its velocity in stats[1] and stats[2]. Both read the shared static player and pool
 * and reuse static scratch arrays, so contents written into those arrays last only until the next
 * call that fills them.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

final class Actor implements LayoutConstants, Updatable {
    private static int tick;
    private static int viewWidth;
    static Actor player;
    /**
     * Read at the contact check in phase 262144: when true, a player caught in front of the actor
     * is also put into action 16 and knocked back.
     */
    private static boolean alertA;
    /**
     * Subtracted from the counter by addCounter when event 1001 or 1002 lands outside the
     * protected phases; 1027 computes its own amount.
     */
    private static int damage;
    /**
     * Scratch rectangle handed to clipSegment; the array it returns is read at once, before
     * anything else can reuse it.
     */
    private static int[] scratchRect = new int[4];
    /**
     * Packed table of live actors: the scans below stop at the first null slot, so every actor
     * must sit before any empty slot.
     */
    private static Actor[] pool = new Actor[200];
    private static int level = 7;
    private static int frameLimit = 13;
    private static int nextId = 0;
    private static int animPhase = 0;
    /**
     * Scratch output for scaleBounds when working out where shots are spawned.
     */
    private static int[] scratchRect2 = new int[4];
    /**
     * Phase 262144 widens the actor's bounds by 45 on each side into this array to test whether
     * the player is within reach.
     */
    private static int[] boundsBuffer = new int[4];
    /**
     * Danger zone built around the projectile kept in children[3]; static, so it is rebuilt on
     * every frame it is used.
     */
    private static int[] queueC = new int[4];
    private static int angleCycle = -86065491;
    private static int screenHeight4 = 768;
    private static int fixedOne = 2048;
    /**
     * Set, never read in the shown handlers, when the phase 262144 reach test hits the player.
     */
    private static boolean attacked;
    /**
     * Static, so once one actor sets it on contact with the player, every actor running
     * onSpecialEvent skips its movement step until something clears it.
     */
    private static boolean bumped;
    Actor owner;
    Sprite sprite;
    public int timer;
    int prevY;
    /**
     * Per-actor working registers whose meaning depends on the handler; onStateEvent2 writes up to
     * index 10 and onSpecialEvent up to index 7.
     */
    int[] stats;
    int[] bounds;
    int flags2;
    int action;
    int frameIndex;
    int posX2;
    int posY2;
    int nextState;
    int velX;
    int velY2;
    int kind;
    /**
     * Configuration table read by both handlers, such as linked actor ids at 7 and 8 and start
     * position at 1 and 2; it must be assigned before the handlers run.
     */
    int[] stats2 = null;
    /**
     * Slot table of related actors, indexed directly with no null check, so it has to be assigned
     * before onStateEvent2 runs; slot 3 holds the projectile from phase 65536 action 3.
     */
    Actor[] children = null;

    /**
     * Handles one event for the multi-phase opponent and returns false when the event is refused.
     * Events 1 and 2 run per action inside the current flags2 phase; event 0 first keeps the
     * pointer markers and contact damage up to date, then runs the phase's current action. The
     * phases 65536, 131072 and 196608 hand over to each other in a cycle through sendNotify, while
     * 262144 runs apart. Actions advance when clearPendingCommand, setAction or changeAction is
     * called.
     */
    private boolean onStateEvent2(int param) {
        boolean result = true;
        switch (param) {
            case -2:
            case -1:
                // Set-up for both negative codes: set flag and speed, call hitTest, zero the
                // stats[0] fire counter, land on the floor, and queue state 202 in nextState.
                addFlag(32768);
                setSpeed(40000);
                hitTest(65536, 0);
                stats[0] = 0;
                dropToFloor();
                nextState = 202;
                break;
            case 0: {
                setFacing(0, 1);
                GameWorld.setOverlay(this);
                Actor partner;
                int direction;

                // In phase 262144, while idle and not sliding, a marker 40 units toward the player
                // at the actor's centre height is kept up.
                if ((flags2 == 262144) && (this.action == 0) && (this.velX == 0)) {
                    partner = getLinkedTarget(1);
                    direction = 3;

                    // Sequence 3 marks a player to the right and 4 a player to the left; a tie on
                    // X counts as left.
                    if (this.posX2 >= player.posX2) {
                        direction = 4;
                    }

                    // An existing partner is reused only if it still exists, lacks flag 4096, uses
                    // frame set 12 and already shows the wanted sequence; otherwise a fresh owned
                    // marker is made in child slot 1.
                    if ((partner == null) || (partner.hasFlag(4096)) || (partner.getFrameSet() != GameWorld.sprites[12]) || (partner.sprite.sequenceId != direction)) {
                        createOwned(this.posX2 + ((this.posX2 >= player.posX2) ? -40 : 40), getCenterY(), direction, 1);
                    } else {
                        partner.setTarget(this.posX2 + ((this.posX2 >= player.posX2) ? -40 : 40), getCenterY());
                        partner.startMove();
                    }
                } else if (!isAlive() && (this.action != 1)) {
                    // When not alive and not in action 1, the marker goes to the point that
                    // clipSegment returns for the segment from this actor to the player.
                    int[] line = clipSegment(this.posX2, posY2, player.posX2, player.posY2, scratchRect);
                    if (line != null) {
                        partner = getLinkedTarget(1);
                        direction = 3;
                        if (this.posX2 >= player.posX2) {
                            direction = 4;
                        }

                        if ((partner == null) || (partner.hasFlag(4096)) || (partner.getFrameSet() != GameWorld.sprites[12]) || (partner.sprite.sequenceId != direction)) {
                            createOwned(line[0], line[1], direction, 1);
                        } else {
                            partner.setTarget(line[0], line[1]);
                            partner.startMove();
                        }
                    } else {
                        // With no clipped point, the linked child slot picked from kind is
                        // cleared, so no marker is kept this frame.
                        children[getPackedByte(this.kind, 7)] = null;
                    }
                }

                // The direction variable is reused for the current sequence: sequences 3, 4, 9 and
                // 12 do no contact damage, every other one sends command 1003 with 80 to the
                // player on overlap.
                direction = sprite.sequenceId;
                if (((direction != 3) && (direction != 4) && (direction != 9) && (direction != 12)) && (intersects(bounds, player.bounds))) {
                    player.runCommand(1003, 80, 0, 0, Actor.this);
                }
                switch (flags2) {
                    case 65536:
                        // Only when the projectile in children[3] is live, has kind -2 and has
                        // stats[4] equal to 4 is a warning zone checked.
                        if ((children[3] != null) && (!children[3].hasFlag(4096)) && (children[3].kind == -2) && (children[3].stats[4] == 4)) {
                            // Zone is the projectile box stretched 80 in its direction of travel
                            // and 80 up when stats[2] is even or down when odd. Example: box
                            // [100,200,140,240], velX 5, stats[2] 0 gives [100,120,220,240].
                            Actor.queueC[0] = (children[3].bounds[0] - ((children[3].velX > 0) ? 0 : 80));
                            Actor.queueC[1] = (children[3].bounds[1] - (((this.stats[2] & 1) != 0) ? 0 : 80));
                            Actor.queueC[2] = (children[3].bounds[2] + ((children[3].velX < 0) ? 0 : 80));
                            Actor.queueC[3] = (children[3].bounds[3] + (((this.stats[2] & 1) == 0) ? 0 : 80));
                            if (intersects(player.bounds, Actor.queueC)) {
                                // Marker sequence 6 warns of the even pattern and 12 of the odd
                                // one; it is shown 30 above the projectile, reusing the slot 0
                                // child when it already matches.
                                int i = 6;

                                if ((this.stats[2] & 1) != 0) {
                                    i = 12;
                                }
                                Actor marker = getLinkedTarget(0);
                                if ((marker == null) || (marker.hasFlag(4096)) || (marker.getFrameSet() != GameWorld.sprites[12]) || (marker.sprite.sequenceId != i)) {

                                    createOwned(children[3].posX2, children[3].bounds[1] - 30, (this.stats[2] & 1) != 0 ? 12 : 6, 0);
                                } else {
                                    marker.startMove();
                                    marker.setTarget(children[3].posX2, children[3].bounds[1] - 30);
                                }
                            }
                        }

                        switch (action) {
                            case 0:
                                // Phase 65536 idle: after two attack rounds go to action 1; once
                                // stats[0] plus timer reaches 3000 fire from action 3; otherwise a
                                // close approach under 120 triggers action 1.
                                followTarget(player);
                                if (this.stats[2] >= 2) {
                                    setAction(1);
                                } else if (this.stats[0] + timer >= 3000) {
                                    setAction(3);
                                } else if ((getRandomDelta(getCenterX() - player.getCenterX(), getCenterY() - player.getCenterY()) < 120) && (this.stats[1] <= 0)) {
                                    // The time spent is banked in stats[0] and stats[1] counts the
                                    // close approach, so a second one waits until stats[1] is
                                    // reset when the round restarts.
                                    this.stats[0] += timer;
                                    setAction(1);
                                    this.stats[1] += 1;
                                }
                                break;
                            case 1:
                                // Reduces to: with fewer than two rounds leave at once, otherwise
                                // once timer reaches 1000.
                                if (((this.stats[2] >= 2) && (timer >= 1000)) || (this.stats[2] < 2)) {
                                    clearPendingCommand();
                                }
                                break;
                            case 2:
                                clearPendingCommand();
                                break;
                            case 3:
                                // The shot is fired on a frame of the current sequence that has
                                // more than one module, and the projectile is kept in children[3]
                                // for the warning zone above.
                                if (sprite.layer.getModuleCount(sprite.layer.getFrameId(sprite.sequenceId, sprite.frameIndex)) > 1) {
                                    int[] shotBox = scaleBounds(scratchRect2, 1);
                                    // Midpoint of the scaled box, since + binds tighter than >>:
                                    // box [10,20,30,40] gives (10+30)>>1 = 20 and (20+40)>>1 = 30.
                                    int shotX = shotBox[0] + shotBox[2] >> 1;
                                    int shotY = shotBox[1] + shotBox[3] >> 1;

                                    // The last argument is 0 when isBusy2 holds and
                                    // GameWorld.centerValue otherwise.
                                    children[3] = createShot(4, 1024, shotX, shotY, isBusy2() ? 0 : GameWorld.centerValue);
                                }
                                clearPendingCommand();
                                break;
                            default:
                                return true;
                        }
                        break;
                    case 131072:
                        switch (action) {
                            case 0:
                                followTarget(player);
                                // Phase 131072 idle: any getLowWord other than 2 sends the actor
                                // to action 1; with 2, action 3 starts after 1500.
                                if (getLowWord() != 2) {
                                    setAction(1);
                                } else if (timer >= 1500) {
                                    setAction(3);
                                }

                                break;
                            case 1:
                                // Action 1 lasts 3000 after two or more rounds and 1000 before
                                // that.
                                if ((this.stats[2] >= 2) && (timer >= 3000)) {
                                    clearPendingCommand();
                                } else if ((this.stats[2] < 2) && (timer >= 1000)) {
                                    clearPendingCommand();
                                }
                                break;
                            case 2:
                                clearPendingCommand();
                                break;
                            case 3:
                                // The three-shot spread fires once the sequence has finished, with
                                // each shot starting from a different scaled box.
                                if (sprite.isFinished()) {
                                    int[] shotBox = scaleBounds(scratchRect2, 1);
                                    int shotX = shotBox[0] + shotBox[2] >> 1;
                                    int shotY = shotBox[1] + shotBox[3] >> 1;

                                    // The value from computeDistance toward the player's centre is
                                    // the first shot's last argument and the base for the other
                                    // two.
                                    int aim = computeDistance(shotX, shotY, player.getCenterX(), player.getCenterY());

                                    createShot(4, 1792, shotX, shotY, aim);

                                    shotBox = scaleBounds(scratchRect2, 0);
                                    shotX = shotBox[0] + shotBox[2] >> 1;
                                    shotY = shotBox[1] + shotBox[3] >> 1;

                                    // Side shots sit at aim-99 and aim+128 when isBusy2 holds,
                                    // otherwise at aim+99 and aim-128. Example: aim 500 while busy
                                    // gives 401 and 628.
                                    int sideAim = aim - (isBusy2() ? 99 : -99);
                                    createShot(4, 1792, shotX, shotY, sideAim);

                                    shotBox = scaleBounds(scratchRect2, 2);
                                    shotX = shotBox[0] + shotBox[2] >> 1;
                                    shotY = shotBox[1] + shotBox[3] >> 1;

                                    createShot(4, 1792, shotX, shotY, sideAim + (isBusy2() ? 227 : -227));

                                    // Counts finished volleys; at two or more the code 2 branch
                                    // hands over to phase 196608.
                                    this.stats[2] += 1;
                                }
                                clearPendingCommand();
                                break;
                            default:
                                setAction(0);
                                break;
                        }
                        break;
                    case 196608:
                        switch (action) {
                            case 0:
                                clearPendingCommand();
                                break;
                            case 1:
                                // stats[3] is -1 only after a sweep ends (see event 1), so this
                                // one-time block runs once per sweep after 1000: it calls
                                // GameWorld.setRange and sends the player command 1024.
                                if ((timer >= 1000) && (this.stats[3] == -1)) {
                                    GameWorld.setRange(12, 8, false);
                                    player.runCommand(1024, 0, 0, 0, Actor.this);
                                    this.stats[3] = 0;
                                    // stats2[8] names a linked actor; it gets command 1004 only if
                                    // it is found and has kind 2.
                                    if (stats2[8] > 0) {
                                        Actor linked = findByType(stats2[8], false);
                                        if ((linked != null) && (linked.kind == 2)) {
                                            linked.runCommand(1004, 0, 0, 0, linked);
                                        }
                                    }
                                }

                                if (timer >= 2000) {
                                    clearPendingCommand();
                                }
                                break;
                            case 2:
                                clearPendingCommand();
                                break;
                            case 3: {
                                // The first sweep reaches 270 past the 270 base and uses one ray;
                                // once flag2 bit 31 has been set on leaving action 3, later sweeps
                                // reach 180 past it and use three rays.
                                int i = hasFlag2(-2147483648) ? 180 : 270;

                                // stats[3] is an angle shifted left by 8. A rising sweep (stats[4]
                                // < 0) ends at (270+i)/360 of fullTurn and a falling one at
                                // (270-i)/360; with i = 270 that is 1.5 turns or none.
                                if (((this.stats[4] < 0) && (this.stats[3] >= (270 + i) * GameWorld.fullTurn / 360 << 8)) || ((this.stats[4] > 0) && (this.stats[3] <= (270 - i) * GameWorld.fullTurn / 360 << 8))) {
                                    setAction(1);
                                    break;
                                }

                                // Step scaled by frame time: frameDelta 50 gives 50*18432/1000 =
                                // 921, about 3.6 angle units after the shift by 8.
                                i = GameWorld.frameDelta * 0x4800 / 1000;

                                if (this.stats[4] > 0) {
                                    i = -i;
                                }

                                // The beam stays still for the first 2000 and starts hurting after
                                // 1000 (see below).
                                if (timer > 2000) {
                                    this.stats[3] += i;
                                }

                                int j = hasFlag2(-2147483648) ? 3 : 1;

                                for (int k = 0; k < j; k++) {
                                    // Rays are 341 angle units apart and wrapped once by
                                    // GameWorld.phase, so the start angle must stay below phase
                                    // shifted by 8.
                                    int n = this.stats[3] + (k * 341 << 8);
                                    if (n >= GameWorld.phase << 8) {
                                        n -= GameWorld.phase << 8;
                                    }
                                    // Each ray is cast 400 long from 10 above the centre; ray k
                                    // keeps its end in stats[5+2k] and stats[6+2k], so three rays
                                    // use indices 5 to 10.
                                    int[] ray = scaledVector(400, n >> 8);

                                    int[] hit = avoidObstacle(getCenterX(), getCenterY() - 10, getCenterX() + ray[0], getCenterY() - 10 + ray[1]);
                                    // When avoidObstacle returns null, the previous end point is
                                    // kept.
                                    if (hit != null) {
                                        this.stats[(5 + (k << 1))] = hit[0];
                                        this.stats[(5 + (k << 1) + 1)] = hit[1];
                                    }

                                    if (isCellFree(getCenterX(), getCenterY() - 10, this.stats[(5 + (k << 1))], this.stats[(5 + (k << 1) + 1)], player.bounds) && (timer > 1000)) {
                                        player.runCommand(1003, 80, 0, 0, Actor.this);
                                    }
                                }
                                break;
                            }
                        }
                        break;
                    case 262144:
                        switch (action) {
                            case 0:
                                // Phase 262144 idle: the actor falls and moves while any knockback
                                // speed runs down by 256 a frame.
                                applyGravity(false);
                                applyMove(false, true);
                                if (velX != 0) {
                                    // Knockback of 3840 is a multiple of 256, so it reaches
                                    // exactly zero after 15 frames, which ends the animation and
                                    // clears the overlay.
                                    velX += ((velX > 0) ? -256 : 256);
                                    if (velX == 0) {
                                        resetAnimation();
                                        GameWorld.setOverlay(null);
                                    }
                                } else {
                                    // While still, a sequence 9 marker is kept 40 above the
                                    // actor's top edge, reused from child slot 0 when it matches.
                                    partner = getLinkedTarget(0);
                                    if ((partner == null) || (partner.hasFlag(4096)) || (partner.getFrameSet() != GameWorld.sprites[12]) || (partner.sprite.sequenceId != 9)) {
                                        createOwned(this.posX2, bounds[1] - 40, 9, 0);
                                    } else {
                                        partner.startMove();
                                        partner.setTarget(this.posX2, bounds[1] - 40);
                                    }

                                    // Reach box: the actor's bounds widened by 45 on each side,
                                    // same height.
                                    boundsBuffer[0] = (bounds[0] - 45);
                                    boundsBuffer[1] = bounds[1];
                                    boundsBuffer[2] = (bounds[2] + 45);
                                    boundsBuffer[3] = bounds[3];

                                    if ((intersects(player.bounds, boundsBuffer)) && (Actor.this.isFacing(player))) {
                                        attacked = true;
                                        if (alertA) {
                                            player.setAction(16);
                                            // The actor is pushed away from the player: 3840 when
                                            // to the right of the player, -3840 when to the left.
                                            velX = ((Actor.this.posX2 < player.posX2) ? -3840 : 3840);
                                        }
                                    } else if (timer >= 5000) {
                                        resetAnimation();
                                        GameWorld.setOverlay(null);
                                    }
                                }
                                break;
                            case 1:
                            case 2:
                                clearPendingCommand();
                                break;
                        }
                        break;
                }
                break;
            }
            case 1:
                switch (flags2) {
                    case 65536:
                        switch (action) {
                            case 1:
                                // Event 1 banks action 1 and 2 time into stats[0]; a finished shot
                                // (action 3) resets it.
                                this.stats[0] += timer;
                                break;
                            case 2:
                                this.stats[0] += timer;
                                break;
                            case 3:
                                this.stats[0] = 0;
                                break;
                        }
                        break;
                    case 196608:
                        switch (action) {
                            case 3:
                                // Marks the sweep as finished for the one-time block in action 1
                                // and sets flag2 bit 31, which makes every later sweep the
                                // three-ray kind.
                                this.stats[3] = -1;
                                addFlags(512);
                                if (!hasFlag2(-2147483648)) {
                                    addFlags2(-2147483648);
                                }
                                break;
                        }
                        break;
                }
                break;
            case 2:
                switch (flags2) {
                    case 65536:
                        switch (action) {
                            case 0:
                                playAnimation(0);
                                break;
                            case 1:
                                // changeAction's first argument is the next action; its second is
                                // passed as given.
                                changeAction(3, 2);
                                break;
                            case 2:
                                GameWorld.playSound(30);
                                // After two rounds the actor goes 150 up and 150 past the player,
                                // stats are reset and phase 131072 is requested; otherwise it
                                // moves beside the player and takes action 4.
                                if (this.stats[2] >= 2) {
                                    this.stats[0] = 0;
                                    setAnchorY(posY2 - 150);
                                    if (this.posX2 > player.posX2) {
                                        // The anchor goes 150 past the player on the far side; if
                                        // the actor itself is within 60 of the left arena edge,
                                        // the anchor goes to that edge plus 60 instead.
                                        setAnchorX(player.posX2 - 150);
                                        if (this.posX2 < GameWorld.entityHelper.bounds[0] + 60) {
                                            setAnchorX(GameWorld.entityHelper.bounds[0] + 60);
                                        }
                                    } else {
                                        setAnchorX(player.posX2 + 150);
                                        if (this.posX2 > GameWorld.entityHelper.bounds[2] - 60) {
                                            setAnchorX(GameWorld.entityHelper.bounds[2] - 60);
                                        }
                                    }
                                    this.stats[1] = 0;
                                    this.stats[2] = 0;
                                    sendNotify(4, 131072, 0);
                                    break;
                                } else {
                                    if (this.posX2 > player.posX2) {
                                        setAnchorX(player.posX2 - 150);
                                        if (this.posX2 < GameWorld.entityHelper.bounds[0] + 60) {
                                            setAnchorX(GameWorld.entityHelper.bounds[0] + 60);
                                        }
                                    } else {
                                        setAnchorX(player.posX2 + 150);
                                        if (this.posX2 > GameWorld.entityHelper.bounds[2] - 60) {
                                            setAnchorX(GameWorld.entityHelper.bounds[2] - 60);
                                        }
                                    }
                                    changeAction(4, 0);
                                    break;
                                }
                            case 3:
                                // Alternates attack actions 1 and 2 by the parity of stats[2],
                                // which the warning zone also reads; stats[1] is cleared so
                                // another close approach can count.
                                changeAction((this.stats[2] & 1) + 1, 1);
                                this.stats[2] += 1;
                                this.stats[1] = 0;
                                break;
                        }
                        break;
                    case 131072:
                        switch (action) {
                            case 0:
                                playAnimation(5);
                                break;
                            case 1:
                                changeAction(3, 2);
                                break;
                            case 2:
                                GameWorld.playSound(30);
                                if (this.stats[2] >= 2) {
                                    // Moves to the arena centre, 30 lower: bounds with x from 0 to
                                    // 640 give X 320, then phase 196608 is requested and the
                                    // linked actor from stats2[7] is told.
                                    setAnchorX(GameWorld.entityHelper.bounds[0] + GameWorld.entityHelper.bounds[2] >> 1);
                                    setAnchorY((GameWorld.entityHelper.bounds[1] + GameWorld.entityHelper.bounds[3] >> 1) + 30);
                                    sendNotify(4, 196608, 0);
                                    this.stats[2] = 0;
                                    if (stats2[7] > 0) {
                                        Actor linked = findByType(stats2[7], false);
                                        if ((linked != null) && (linked.kind == 2)) {
                                            linked.runCommand(1004, 0, 0, 0, linked);
                                        }
                                    }
                                    break;
                                } else {
                                    if (this.posX2 > player.posX2) {
                                        setAnchorX(player.posX2 - 150);
                                        if (this.posX2 < GameWorld.entityHelper.bounds[0] + 60) {
                                            setAnchorX(GameWorld.entityHelper.bounds[0] + 60);
                                        }
                                    } else {
                                        setAnchorX(player.posX2 + 150);
                                        if (this.posX2 > GameWorld.entityHelper.bounds[2] - 60) {
                                            setAnchorX(GameWorld.entityHelper.bounds[2] - 60);
                                        }
                                    }
                                    changeAction(4, 0);
                                    break;
                                }
                            case 3:
                                changeAction(6, 0);
                                break;
                        }
                        break;
                    case 196608:
                        switch (action) {
                            case 0:
                                // With getHighBits equal to 196608, action 9 follows; otherwise
                                // action 7.
                                if (getHighBits() == 196608) {
                                    changeAction(9, 1);
                                } else {
                                    changeAction(7, 3);
                                }
                                break;
                            case 1:
                                changeAction(3, 2);
                                break;
                            case 2:
                                // Back to the start position kept in stats2[1] and stats2[2], then
                                // phase 65536 is requested, closing the cycle.
                                setTarget(stats2[1], stats2[2]);
                                sendNotify(4, 65536, 0);
                                break;
                            case 3:
                                playAnimation(8);
                                addFlag(512);
                                // The sweep clears both linked child slots, starts at 768 (196608
                                // = 768 shifted by 8) and turns toward the side away from the
                                // player: +1 when the player is to the left.
                                children[getPackedByte(this.kind, 7)] = null;
                                children[getPackedByte(this.kind, 6)] = null;
                                this.stats[3] = 196608;
                                if (player.posX2 < this.posX2) {
                                    this.stats[4] = 1;
                                } else {
                                    this.stats[4] = -1;
                                }
                                break;
                        }
                        break;
                    case 262144:
                        switch (action) {
                            case 0:
                                playAnimation(12);
                                break;
                            case 1:
                                runCommand(91, 0, 0, 0, Actor.this);
                                changeAction(3, 2);
                                break;
                            case 2:
                                // X is set again after dropToFloor, so the actor ends centred
                                // whatever dropToFloor does to its position.
                                setAnchorX(GameWorld.entityHelper.bounds[0] + GameWorld.entityHelper.bounds[2] >> 1);
                                dropToFloor();
                                setAnchorX(GameWorld.entityHelper.bounds[0] + GameWorld.entityHelper.bounds[2] >> 1);
                                changeAction(9, 0);
                                break;
                        }
                        break;
                }
                break;
            case 6:
                // Event 6 moves to action 4 only while sequence 4 is showing.
                if (sprite.sequenceId == 4) {
                    setAction(4);
                }
                break;
            case 7:
            case 8:
                // Events 7 and 8 are refused in phases 196608 and 262144, and once action 1 has
                // finished its sequence.
                if ((flags2 == 196608) || ((action == 1) && (sprite.isFinished())) || (flags2 == 262144)) {
                    result = false;
                }
                break;
            case 1001:
            case 1002:
            case 1027:
                // Damage is ignored in phase 262144 and in phase 196608 unless action 1's sequence
                // has finished; there 1002 is also refused.
                if ((flags2 == 262144) || ((flags2 == 196608) && ((action != 1) || (!sprite.isFinished())))) {
                    if (param == 1002) {
                        result = false;
                    }
                } else {
                    if (param == 1027) {
                        // Event 1027 costs 8000 unless currentCellType returns a positive value,
                        // in which case nothing is taken.
                        param = currentCellType();
                        addCounter((param > 0) ? 0 : -8000);
                    } else {
                        addCounter(-damage);
                    }
                    applyFrameFlags(4);

                    // Below zero, hitTest is called with 262144.
                    if (getHp() < 0) {
                        hitTest(262144, 1);
                    }
                }
                break;
        }
        return result;
    }

    /**
     * Handles one event for an object set up from stats2, whose mode is stats[0]: 1 carries the
     * player like a platform, 4 goes back and forth between stats[4] and stats[6], and 2 and 3
     * neither move by applyMove nor get blocked the same way. Contact damage and gravity run
     * before the event switch, on every event.
     */
    private boolean onSpecialEvent(int param) {
        boolean result = true;


        // Contact sends the player command 1003 with 128 and sets the shared bumped flag; mode 2
        // never does this, and other modes besides 3 skip it while the player's left edge minus
        // GameWorld.idleFrames is positive.
        if ((Actor.player != null) && (stats[0] != 2)) {
            if ((player.bounds[0] - GameWorld.idleFrames > 0) && (stats[0] != 3)) {
            } else if (intersects(player.bounds, this.bounds)) {
                player.runCommand(1003, 128, 0, 0, Actor.this);
                bumped = true;
            }
        }

        // stats[3] equal to 1 turns on gravity for every mode except 2.
        if ((stats[3] == 1) && (stats[0] != 2)) {
            applyGravity(true);
        }
        switch (param) {
            case -2:
            case -1:
                // Set-up reads stats2: 15 the frame set, 3 the sequence, 6 the mode, 7 and 8 the
                // speeds, 9 the gravity switch, 1 and 2 the origin plus offsets 10 to 13 for the
                // range, 16 sprite X and 17 the next state.
                if (GameWorld.sprites[stats2[15]] != null) {
                    sprite.setLayer(GameWorld.sprites[stats2[15]]);
                }
                sprite.playSequence(stats2[3], -1);

                stats[0] = ((this.stats2)[6]);
                // A velocity given before set-up wins over the table; otherwise the table speed is
                // shifted by 8, so stats2[7] = 3 gives 768.
                stats[1] = ((velX != 0) ? velX : (this.stats2)[7] << 8);
                stats[2] = ((velY2 != 0) ? velY2 : (this.stats2)[8] << 8);
                stats[3] = ((this.stats2)[9]);
                stats[4] = ((this.stats2)[1] + (this.stats2)[10]);
                stats[5] = ((this.stats2)[2] + (this.stats2)[11]);
                stats[6] = ((this.stats2)[1] + (this.stats2)[12]);
                stats[7] = ((this.stats2)[2] + (this.stats2)[13]);
                nextState = (this.stats2)[17];
                sprite.posX = (this.stats2)[16];

                if (stats[0] == 4) {
                    // Mode 4 starts at the middle of its range and splits the span into steps of
                    // stats2[7]. Example: range 100 to 300 and step count 200/4 = 50 give stats[1]
                    // = (-200/50) shifted by 8 = -1024.
                    setAnchorX(stats[4] + (stats[6] - stats[4]) / 2);
                    // stats2[7] must be positive and not larger than the value returned, otherwise
                    // i is zero and the next line throws ArithmeticException.
                    int i = getRandomDelta(stats[4] - stats[6], stats[5] - stats[7]) / (this.stats2)[7];
                    stats[1] = ((stats[4] - stats[6]) / i << 8);
                    stats[2] = ((stats[5] - stats[7]) / i << 8);
                    setPosition2(stats[1], stats[2]);
                } else {
                    setPosition2(stats[1], stats[2]);
                }
                break;
            case 0:
                computeBounds();
                if (!bumped) {
                    if (stats[0] == 1) {
                        applyMove(false, false);
                        checkPath(bounds);
                        int[] box = bounds;

                        // The player lands on top when it is falling, overlaps the box, sits
                        // inside its width or isn't moving sideways, and was above the top edge on
                        // the previous frame.
                        if ((box[1] != box[3]) && (player != null) && (player.velY2 > 0) && (intersects(player.bounds, box)) && ((player.bounds[0] >= box[0]) && (player.bounds[2] <= box[2]) || ((player.velX == 0))) && (player.prevY < box[1])) {
                            // Snaps the player one unit above the top edge and stops its fall, so
                            // it rides the platform.
                            player.scrollTo(box[1] - 1, player.bounds[3]);
                            player.velY2 = (0);
                        }
                    } else if (stats[0] != 2) {
                        applyMove(false, true);
                    }
                }

                // Beyond twice activeRange from the player the object calls halt and does no
                // collision work this frame.
                if (getRandomDelta(getCenterX() - player.getCenterX(), getCenterY() - player.getCenterY()) >= activeRange << 1) {
                    halt();
                } else {
                    setPosition2(stats[1], stats[2]);
                    if ((stats[0] == 2) || (stats[0] == 3)) {
                        addFlag(256);
                    }
                    int i = 0;
                    int k = 0;
                    // the pool is packed: the first empty slot ends the scan
                    while (i < pool.length) {
                        if (pool[i] == null) {
                            break;
                        }
                        pool[i].computeBounds();
                        // Pooled kind 62 actors that overlap get setLastAction(0); a kind 61 actor
                        // that overlaps, isn't in mode 2, and while this object isn't in mode 3,
                        // stops it and ends the scan.
                        if ((pool[i] != this) && (pool[i].kind == 62) && (stats[0] != 2) && (intersects(bounds, pool[i].bounds))) {
                            pool[i].setLastAction(0);
                        }

                        if ((pool[i] != this) && (pool[i].kind == 61) && (intersects(bounds, pool[i].bounds)) && (pool[i].stats[0] != 2) && (stats[0] != 3)) {
                            setPosition2(0, 0);
                            k = 1;
                            break;
                        }
                        i++;
                    }

                    if (stats[0] == 4) {
                        // At or past either end of its range a mode 4 object turns back by
                        // negating both speeds.
                        if ((getCenterX() <= stats[4]) || (getCenterX() >= stats[6])) {
                            stats[1] = (-stats[1]);
                            stats[2] = (-stats[2]);
                        }
                        setPosition2(stats[1], stats[2]);
                    } else if ((k == 0) && (velX == stats[1])) {
                        setPosition2(stats[1], stats[2]);
                    }
                    if (stats[0] == 3) {
                        // Mode 3 is reset when it leaves the GameWorld.menuMemo span sideways,
                        // goes too far vertically, or goes above 0; other modes reset once past
                        // its left edge.
                        if ((bounds[2] < GameWorld.menuMemo[0]) || (bounds[0] > GameWorld.menuMemo[2]) || (Math.abs(getCenterY() - (GameWorld.menuMemo[1] + halfHeight)) > screenHeight * 3) || (posY2 < 0)) {
                            resetAnimation();
                        }
                    } else if (bounds[2] < GameWorld.menuMemo[0]) {
                        resetAnimation();
                    }
                }
                break;
            case 7:
                result = false;
                break;
            case 8:
                // Event 7 is always refused; event 8 is accepted only in mode 0.
                if (stats[0] != 0) {
                    result = false;
                }
                break;
            case 1002:
                if (stats[0] != 4) {
                    if (stats[0] == 0) {
                        // A hit pushes a mode 0 object 256 away from the player: with the player
                        // on the left, velX rises by 256.
                        param = (player.getCenterX() < getCenterX()) ? -256 : 256;
                        velX += (-param);
                    }

                    int i = 0;
                    int j = 0;

                    // the pool is packed: the first empty slot ends the scan
                    while (i < pool.length) {
                        if (pool[i] == null) {
                            break;
                        }
                        pool[i].computeBounds();
                        if ((pool[i] != this) && (pool[i].kind == 62) && (stats[0] != 2) && (intersects(bounds, pool[i].bounds))) {
                            pool[i].setLastAction(0);
                        }

                        if ((pool[i] != this) && (pool[i].kind == 61) && (intersects(bounds, pool[i].bounds)) && (pool[i].stats[0] != 2) && (stats[0] != 3)) {
                            setPosition2(0, 0);
                            j = 1;
                            break;
                        }
                        i++;
                    }
                    if (j != 0) {
                        setPosition2(0, 0);
                    }
                }
                break;
        }
        return result;
    }
}
