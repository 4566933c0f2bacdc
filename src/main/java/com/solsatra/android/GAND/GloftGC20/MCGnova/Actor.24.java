/*
 * Actor drives per-actor state changes from event codes. updateState2 runs in two stages: the
 * first switch applies the incoming event, and the second picks follow-up work from the state word
 * flags2 and the current action. Most follow-ups call changeAction(sequence, next) with a next
 * value that is another action case in the same switch, so repeated calls walk chains such as 200
 * to 201 or 13 to 14 to 15 to 0. The static fields act as shared context for every Actor: input
 * booleans, direction, cooldown, the current path, target2 and anchorEntity. This method reads
 * them but does not write the input flags. The per-instance stats, bounds and children arrays hold
 * each actor's working values.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

final class Actor implements LayoutConstants, Updatable {
    SoundEngine sprite;
    /**
     * Starts at 0xfadebead, the same literal that updateState2 writes into stats[3] for event
     * 0x20000 and passes to chooseMove in default action 4.
     */
    int lastX = 0xfadebead;
    int prevX;
    int prevY;
    /**
     * Indexed directly by updateState2 at slots up to 58 (1, 3, 35, 36, 39, 40, 45, 46, 55, 56,
     * 58), so any actor this method runs on needs an array of at least 59 entries or an
     * ArrayIndexOutOfBoundsException follows.
     */
    int[] stats;
    int[] stats2 = null;
    /**
     * Read as a rectangle: bounds[0] and bounds[2] give the x range and bounds[1] and bounds[3]
     * the y range, as the random spawn points in action 0x4b3 show.
     */
    int[] bounds;
    /**
     * Child slots are null until needed. updateState2 fills slots 0, 2, 4 and 5 lazily, and reuses
     * a filled slot unless it carries flag 4096 (slots 0 and 4).
     */
    Actor[] children = null;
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
     * Shared across all actors. Action 17 changes the action of this actor, not the caller, and
     * event 0xd0000 stores its new child into player.children[4].
     */
    static Actor player;
    private static int tickCount;
    /**
     * The input booleans here and below are only read in this method. In action 2 they rank as
     * follows: firePressed or back keys, then fireHeld, down or action, then left or right.
     */
    private static boolean fireHeld;
    private static boolean leftHeld;
    private static boolean rightHeld;
    private static boolean firePressed;
    private static boolean backLeftHeld;
    private static boolean backRightHeld;
    private static boolean downPressed;
    private static boolean actionPressed;
    private static int cmdId;
    /**
     * Used twice: as an amount subtracted through addCounter(-damage) when a hit action runs, and
     * as the type key passed to findByType in event 0xd0000.
     */
    private static int damage;
    private static int cameraX2;
    private static int cameraY2;
    private static int rowBase = 7;
    private static int rowSpan = 13;
    private static int colBase = 6;
    private static int originX = 0;
    private static int originY = 0;
    /**
     * Reused buffer passed to nearestOffset and overwritten directly in action 0x1f6. A result
     * taken from it is only valid until its next use.
     */
    private static int[] scratch = new int[4];
    /**
     * Reused output buffer for player.scaleBounds in action 17, so no allocation happens per shot.
     */
    private static int[] rectBuffer = new int[4];
    /**
     * When true, most animation choices in the 0x80000 state are replaced by 468, or 475 for
     * action 4.
     */
    private static boolean altMode = false;
    public static boolean showOverlay = false;
    private static int fixedStep = 2048;
    private static boolean endRequested;
    private static boolean bumped;
    /**
     * Set to 32 by a hit in state 0x80000, to 16 by a hit in the default state, and reset to 0 by
     * actions 701 and 703.
     */
    static int cooldown;
    private static boolean updatePending;
    /**
     * Read by actions 0x1f5 and 0x1fb only after a null check. Action 0x1f6 dereferences it
     * unchecked and then sets it to null, so that action requires a path and uses it once.
     */
    private static Item activePath;
    /**
     * Serves as a vertical move amount for moveBy and velY2 in several actions. In action 200 it
     * also selects the scaled launch branch when it lies strictly between 256 and 512.
     */
    private static int direction;
    private static boolean flagAlarm;
    /**
     * Action 17 dereferences this without a null check, so it must be set before that action runs.
     * The 0x80000 actions test it for null first.
     */
    private static Actor target2;
    /**
     * Read unchecked by action 0x193 to mirror its x position about the player's centre.
     */
    private static Actor anchorEntity;

    // Applies the transition for the given event code, then runs the follow-up
    // for the current state (flags2) and action code.
    private void updateState2(int i) {
        Actor v4;
        // Cleared before either switch, so every path through the method leaves it false.
        updatePending = false;
        // First stage: react to the event code. The value -1 does nothing. Unlisted codes fall to
        // default, which only re-anchors Y when getHighBits() is 0x60000.
        switch(i) {
            case -1: {
                break;
            }
            case 0x20000: {
                // Resets stats[3] to the same literal lastX starts with, then moves by index and
                // direction. Direction is halved when flag3 bit 4 is set, e.g. 768 becomes 384.
                this.stats[3] = 0xfadebead;
                int v5 = this.hasFlag3(4) ? 1 : 0;
                this.moveBy(this.index, v5 != 0 ? Actor.direction >> 1 : Actor.direction);
                this.storeMoveX(0);
                // Same re-anchor to the bottom edge (bounds[3]) as the default branch. Event
                // 0x60000 below anchors to the top edge (bounds[1]) instead.
                if(this.getHighBits() == 0x60000) {
                    this.setAnchorY(this.bounds[3]);
                }

                break;
            }
            case 0x50000: {
                this.setLastAction(this.getParam3());
                break;
            }
            case 0x60000: {
                this.setAnchorY(this.bounds[1]);
                break;
            }
            case 0x90000: {
                // Slot 2 is created only once. Its setup array places it at the camera x plus
                // halfWidth and the camera y plus two-thirds of halfHeight, e.g. halfHeight 120
                // gives an offset of 80.
                if(this.children[2] == null) {
                    int[] v5_1 = new int[]{-10, Game.cameraX + LayoutConstants.halfWidth, Game.cameraY2 + LayoutConstants.halfHeight * 2 / 3, 19, 0, 0};
                    v4 = new Actor();
                    v4.drawFrame(-9, v5_1, Game.sprites[5]);
                    this.children[2] = v4;
                }

                // Set on every 0x90000 event, whether the child was just created or reused.
                this.children[2].nextState = 400;
                this.halt();
                this.addFlags(1);
                this.setAnim(224);
                break;
            }
            case 0xd0000: {
                // The slot 4 child is rebuilt when empty or when the old one carries flag 4096. It
                // is stored on the static player, while the test reads this.children[4]; the two
                // agree only when this is the player.
                this.stats[39] = 4800;
                if(this.children[4] == null || this.children[4].hasFlag(4096)) {
                    int[] v5_2 = new int[]{-10, this.posX2, this.posY2, 0, 0, 0};
                    v4 = new Actor();
                    v4.drawFrame(73, v5_2, Game.sprites[54]);
                    Actor.player.children[4] = v4;
                    v4.hitTest(this.flags2, this.action);
                    // Fills one child slot of the new actor, at index getPackedByte(73, 5), with
                    // the actor findByType returns for the current damage value.
                    v4.children[getPackedByte(73, 5)] = findByType(Actor.damage, false);
                }

                if(this.children[5] == null) {
                    // Slot 5 sits screenHeight/2 - 15 below posY2, e.g. screenHeight 320 gives
                    // posY2 + 145.
                    int[] v5_3 = new int[]{-10, this.posX2, this.posY2 + LayoutConstants.screenHeight / 2 - 15, 21, 0, 0};
                    v4 = new Actor();
                    v4.drawFrame(-9, v5_3, Game.sprites[5]);
                    this.children[5] = v4;
                    this.children[5].setAnim(21);
                    this.children[5].nextState = 401;
                }

                // Whether slot 5 was just created with 401 or already existed, it ends this event
                // with nextState 400.
                this.children[5].nextState = 400;
                break;
            }
            default: {
                if(this.getHighBits() == 0x60000) {
                    this.setAnchorY(this.bounds[3]);
                }
            }
        }

        // Second stage: runs after the event so it sees any flags, action or anchor the first
        // switch changed. It branches on flags2 and then on action.
        switch(this.flags2) {
            case 0x20000: {
                // Nonzero when flag3 bit 4 is set. In this state that halves the launch values of
                // action 200.
                int v5_4 = this.hasFlag3(4) ? 1 : 0;
                switch(this.action) {
                    case 200: {
                        // Queues sequence 35 with 201 as the next action. The horizontal part is
                        // 0x800 only while a back key is held, and the facing flag is set with
                        // addFlag for left and addFlags for right.
                        this.changeAction(35, 201);
                        int v6 = 0;
                        if(Actor.backLeftHeld || Actor.backRightHeld) {
                            v6 = 0x800;
                        }

                        if(Actor.backLeftHeld) {
                            this.addFlag(1);
                        }

                        if(Actor.backRightHeld) {
                            this.addFlags(1);
                        }

                        Game.playSound(17);
                        int v7;
                        // Inside the 256 to 512 window, both components are scaled by a table
                        // value treated as a factor over 256. If the table returns 256, v6 stays
                        // 0x800 and v7 is -4352. Outside the window v7 is fixed at -4352, and both
                        // parts are halved when flag3 bit 4 is set.
                        if(Actor.direction < 512 && Actor.direction > 256) {
                            int ah = Game.logTableValue((Actor.direction << 16) / 768);
                            v6 = v6 * ah >> 8;
                            v7 = ah * -4352 >> 8;
                        }
                        else {
                            if(v5_4 != 0) {
                                v6 >>= 1;
                            }

                            v7 = v5_4 != 0 ? -2176 : -4352;
                        }

                        this.moveBy2(v6, v7);
                        break;
                    }
                    case 201: {
                        this.setAnim(36);
                        break;
                    }
                    case 202:
                    case 204: {
                        // Chooses sequence 100 when the current sequence is 101, otherwise 37, and
                        // chains both actions to 203.
                        this.changeAction(this.sprite.sequenceId == 101 ? 100 : 37, 203);
                        break;
                    }
                    case 203: {
                        this.setAnim(38);
                        break;
                    }
                    case 205: {
                        // Applies the stored velY, queues 202 through resetAndOrder, and places
                        // the actor at the shared cameraX2/cameraY2 pair.
                        this.moveBy(0, this.velY);
                        this.resetAndOrder(16, 202);
                        this.setPosition2(Actor.cameraX2, Actor.cameraY2);
                        // A getHp() below 80 sends hitTest(0x70000, 701); action 701 is handled in
                        // the default state. The same test follows every damage path in this
                        // method.
                        if(this.getHp() < 80) {
                            this.hitTest(0x70000, 701);
                        }

                        // findActorAt's result is dereferenced without a check, so an actor of
                        // kind -6 must exist whenever this runs.
                        findActorAt(-6, 0, 0).flags2 = 6;
                        break;
                    }
                    case 208: {
                        // moveBy2 consumes the old velY2 before it is replaced by -4096, so
                        // swapping these two lines would change the motion.
                        this.moveBy2(1536, this.velY2);
                        this.velY2 = -4096;
                        this.changeAction(638, 209);
                        break;
                    }
                    case 209: {
                        this.resetCounters();
                        this.moveBy(0, 64);
                        this.setAnim(639);
                        break;
                    }
                    default: {
                        break;
                    }
                }

                // After the action handling, when flag3 bit 0x20 is set and the cell at the
                // player's previous position is a ranged kind or offset 25, the actor is pushed
                // off at speed 2816.
                if(this.hasFlag3(0x20) && (this.isRangedKind(this.getColumnOffset(Actor.player.prevX, Actor.player.prevY)) || this.getColumnOffset(Actor.player.prevX, Actor.player.prevY) == 25)) {
                    int v6_1 = Game.panelX;
                    // The angle 341 or 85 depends on facing. Only action 204 uses this vector;
                    // other actions just set velX to 2816 against the facing direction.
                    int[] v12 = this.computeDirection(2816, this.isFacingRight() ? 341 : 85);
                    if(this.action == 204) {
                        this.setPosition2(v12[0], v12[1]);
                    }
                    else if(this.isFacingRight()) {
                        this.velX = -2816;
                    }
                    else {
                        this.velX = 2816;
                    }
                }

                break;
            }
            case 0x80000: {
                switch(this.action) {
                    case 0: {
                        // Base sequence 230 becomes 358 when getPosition()[1] is positive, and
                        // altMode overrides both with 468. Actions 2, 7 and 19 use the same
                        // pattern.
                        int v1 = 230;
                        if(this.getPosition()[1] > 0) {
                            v1 = 358;
                        }

                        int v1_1 = 468;
                        if(!Actor.altMode) {
                            v1_1 = v1;
                        }

                        this.setAnim(v1_1);
                        break;
                    }
                    case 1: {
                        int v1_2 = 468;
                        if(!Actor.altMode) {
                            // Keeps the current sequence (or 468 in altMode) and jumps to its last
                            // frame, getFrameCount() - 1.
                            v1_2 = this.sprite.sequenceId;
                        }

                        this.setAnim(v1_2);
                        this.sprite.setFrame(this.sprite.getFrameCount() - 1);
                        break;
                    }
                    case 2: {
                        int v1_3 = 230;
                        if(this.getPosition()[1] > 0) {
                            v1_3 = 358;
                        }

                        if(Actor.altMode) {
                            v1_3 = 468;
                        }

                        // Only the first matching group picks the sequence. The left/right group
                        // also sets velX to ±512, and right wins when both are held.
                        if(Actor.firePressed || Actor.backLeftHeld || Actor.backRightHeld) {
                            v1_3 = 450;
                        }
                        else if(Actor.fireHeld || Actor.downPressed || Actor.actionPressed) {
                            v1_3 = 452;
                        }
                        else {
                            if(Actor.rightHeld) {
                                v1_3 = 455;
                            }
                            else if(Actor.leftHeld) {
                                v1_3 = 455;
                            }

                            if(Actor.rightHeld) {
                                this.velX = 512;
                            }
                            else if(Actor.leftHeld) {
                                this.velX = -512;
                            }
                        }

                        // Horizontal speed is dropped when a target exists, getPosition()[1] is
                        // positive and the target is not facing this actor.
                        if(Actor.target2 != null && this.getPosition()[1] > 0 && !Actor.target2.isFacing(this)) {
                            this.velX = 0;
                        }

                        this.changeAction(v1_3, 1);
                        break;
                    }
                    case 4: {
                        int v1_4;
                        if(Actor.target2 != null) {
                            if(this.getPosition()[1] > 0) {
                                v1_4 = 365;
                            }
                            else {
                                v1_4 = 237;
                            }
                        }
                        else {
                            // Without a target the current sequence is shifted by 7, so 230
                            // becomes 237 and 358 becomes 365, the same values the target branch
                            // picks directly.
                            v1_4 = this.sprite.sequenceId + 237 - 230;
                        }

                        if(Actor.altMode) {
                            v1_4 = 475;
                        }

                        // The same id is passed to removeFlag and fireShot.
                        this.removeFlag(v1_4);
                        this.fireShot(v1_4);
                        break;
                    }
                    case 7: {
                        int v1_5 = 355;
                        if(Actor.altMode) {
                            v1_5 = 468;
                        }
                        else if(this.getPosition()[1] > 0) {
                            v1_5 = 462;
                        }

                        this.resetAndOrder(v1_5, 0);
                        this.halt();
                        // This state sets a cooldown of 32, double the 16 used by action 7 in the
                        // default state.
                        Actor.cooldown = 32;
                        this.addCounter(-Actor.damage);
                        if(this.getHp() < 80) {
                            this.hitTest(0x70000, 701);
                        }

                        Game.playSound(16);
                        findActorAt(-6, 0, 0).flags2 = 6;
                        break;
                    }
                    case 19: {
                        int v1_6 = 230;
                        if(this.getPosition()[1] > 0) {
                            v1_6 = 358;
                        }

                        if(Actor.altMode) {
                            v1_6 = 468;
                        }

                        if(Actor.target2 != null) {
                            // With a target the base gains 237 and removeFlag receives base + 237
                            // - 218. For example, base 230 gives 467 and then 249.
                            v1_6 += 237;
                            this.removeFlag(v1_6 - 230 + 244 - 231 - 1);
                        }
                        else {
                            this.changeAction(v1_6, 0);
                        }

                        break;
                    }
                    case 21: {
                        // Each use decrements stats[35] and records Game.frameCounter in
                        // stats[36]. Default action 21 uses the same bookkeeping.
                        --this.stats[35];
                        this.stats[36] = Game.frameCounter;
                        this.halt();
                        if(this.getPosition()[1] > 0) {
                            this.changeAction(664, 0);
                        }
                        else {
                            this.changeAction(650, 0);
                        }

                        break;
                    }
                    case 1101: {
                        // Chain 1101 → 1102 uses sequences 626 then 627. Action 1103 only sets
                        // 628.
                        this.halt();
                        this.changeAction(626, 1102);
                        break;
                    }
                    case 1102: {
                        this.setAnim(627);
                        break;
                    }
                    case 1103: {
                        this.setAnim(628);
                        break;
                    }
                }

                break;
            }
            case 0xd0000: {
                // Read without a null check, so actions 0x4b0 to 0x4b4 rely on event 0xd0000
                // having filled slot 4 first.
                v4 = this.children[4];
                switch(this.action) {
                    case 0x4b0: {
                        v4.halt();
                        v4.setAnim(38);
                        break;
                    }
                    case 0x4b3: {
                        v4.halt();
                        v4.setAnim(39);
                        v4.setAction(0x4b3);
                        int v7;
                        // Spawns eight kind-13 actors. Each gets a random target inside this
                        // actor's bounds rectangle and random setPosition2 values from -6 to 6
                        // scaled by 256.
                        for(v7 = 0; v7 < 8; ++v7) {
                            Actor v0 = this.spawn(13, false);
                            v0.setTarget(Game.randomRange(this.bounds[0], this.bounds[2]), Game.randomRange(this.bounds[1], this.bounds[3]));
                            v0.setPosition2(Game.randomRange(-6, 6) << 8, Game.randomRange(-6, 6) << 8);
                        }

                        Game.playSound(21);
                        break;
                    }
                    case 0x4b4: {
                        // Requests screen 25, the same request action 702 makes.
                        Game.setPendingScreen(25);
                        break;
                    }
                }

                break;
            }
            default: {
                switch(this.action) {
                    case 0: {
                        this.halt();
                        // Low words 4 and 9 shift the current sequence: below 86 it adds 13 (80
                        // becomes 93), otherwise 6 (90 becomes 96).
                        if(this.getLowWord() != 4 && this.getLowWord() != 9) {
                            if(this.getLowWord() == 17) {
                                this.setAnim(28);
                            }
                            else {
                                // Picks 3 only when flag3 bit 1 is set and either getPosition()[0]
                                // > 0 while facing right, or getPosition()[0] < 0 while isBusy2().
                                // Otherwise it picks 0. Action 1 uses the same test to choose 7
                                // over 10.
                                int v1_7 = (!this.hasFlag3(1) || (this.getPosition()[0] <= 0 || !this.isFacingRight()) && (this.getPosition()[0] >= 0 || !this.isBusy2())) ? 0 : 3;
                                this.setAnim(v1_7);
                            }

                            break;
                        }

                        if(this.sprite.sequenceId < 86) {
                            this.setAnim(this.sprite.sequenceId + 13);
                        }
                        else {
                            this.setAnim(this.sprite.sequenceId + 97 - 91);
                        }

                        break;
                    }
                    case 1: {
                        if(Actor.rightHeld) {
                            this.addFlags(1);
                        }
                        else if(Actor.leftHeld) {
                            this.addFlag(1);
                        }

                        this.stats[1] = 0;
                        int v1_8 = (!this.hasFlag3(1) || (this.getPosition()[0] <= 0 || !this.isFacingRight()) && (this.getPosition()[0] >= 0 || !this.isBusy2())) ? 10 : 7;
                        // Base speed 2816 is halved to 1408 by flag3 bit 4. Flag3 bit 16 replaces
                        // the move with nudgeX(136) and zero speed, and low word 206 zeroes velY2
                        // instead of calling moveBy2.
                        int v0_1 = this.hasFlag3(4) ? 1408 : 2816;
                        if(this.hasFlag3(16)) {
                            this.nudgeX(136);
                            v0_1 = 0;
                        }
                        else {
                            this.moveBy(0, 0);
                        }

                        this.setAnim(v1_8);
                        if(this.getLowWord() == 206) {
                            this.velY2 = 0;
                        }
                        else {
                            this.moveBy2(v0_1, 0);
                        }

                        break;
                    }
                    case 3: {
                        this.changeAction(0, 0);
                        break;
                    }
                    case 4: {
                        int v1_9;
                        // Unless flag3 bit 16 is set and the low word is 206 or 1, the actor halts
                        // and passes the literal when stats[40] is 0, else 0. Otherwise it nudges
                        // 136 against the sign of velX and passes 206.
                        if(!this.hasFlag3(16) || this.getLowWord() != 206 && this.getLowWord() != 1) {
                            this.halt();
                            v1_9 = this.stats[0x28] == 0 ? 0xfadebead : 0;
                        }
                        else {
                            if(this.velX != 0) {
                                this.moveBy(this.velX <= 0 ? 136 : -136, 0);
                            }

                            v1_9 = 206;
                        }

                        this.chooseMove(52, v1_9);
                        this.setAnimMode(0, 52);
                        this.stats[0x2e] = 1;
                        ++this.stateTimer;
                        break;
                    }
                    case 5: {
                        // Only with flag3 bit 16 and |velX| above 0x155 (341) does it send
                        // hitTest(0x10000, 0xce); 0xce is 206, handled in this switch. Otherwise
                        // it settles on sequence 39 and action 0.
                        if(!this.hasFlag3(16) || Math.abs(this.velX) <= 0x155) {
                            this.halt();
                            this.changeAction(39, 0);
                        }
                        else {
                            this.hitTest(0x10000, 0xce);
                        }

                        break;
                    }
                    case 6: {
                        Actor.bumped = true;
                        this.sendNotify(21, 0x10000, 0);
                        break;
                    }
                    case 7: {
                        int v1_10 = 0x10;
                        // Command 0x404 switches to sequence 17 and sets the top bit through
                        // addFlags2(0x80000000). All other commands use 16.
                        if(Actor.cmdId == 0x404) {
                            v1_10 = 17;
                            this.addFlags2(0x80000000);
                        }

                        this.resetAndOrder(v1_10, 0);
                        this.halt();
                        Actor.cooldown = 16;
                        this.addCounter(-Actor.damage);
                        if(this.getHp() < 80) {
                            this.hitTest(0x70000, 701);
                        }

                        Game.playSound(16);
                        findActorAt(-6, 0, 0).flags2 = 6;
                        break;
                    }
                    case 8: {
                        this.setAnim(10);
                        break;
                    }
                    case 10: {
                        // Saves the centre x and bounds[3] - 19 in stats[55] and stats[56] before
                        // the move. The launch speed is 3584, or 1792 with flag3 bit 4.
                        this.stats[55] = this.getCenterX();
                        this.stats[56] = this.bounds[3] - 20 + 1;
                        this.moveBy(0, 0);
                        this.changeAction(23, 11);
                        this.moveBy2(this.hasFlag3(4) ? 1792 : 3584, 0);
                        Game.playSound(19);
                        break;
                    }
                    case 11: {
                        this.setAnim(24);
                        break;
                    }
                    case 12: {
                        this.halt();
                        this.changeAction(25, 0);
                        break;
                    }
                    case 13: {
                        // Chain 13 → 14 → 15 → 0 uses sequences 146, 632 and 147.
                        this.changeAction(146, 14);
                        break;
                    }
                    case 14: {
                        this.changeAction(632, 15);
                        break;
                    }
                    case 15: {
                        this.changeAction(147, 0);
                        break;
                    }
                    case 16: {
                        this.halt();
                        this.changeAction(27, 0);
                        Game.playSound(18);
                        break;
                    }
                    case 17: {
                        this.halt();
                        Actor.player.changeAction(29, 0);
                        // The shot starts at the horizontal centre of the player's scaled bounds
                        // and 12 below this actor's top edge.
                        int[] v1_11 = Actor.player.scaleBounds(rectBuffer, 0);
                        int v0_2 = v1_11[0] + v1_11[2] >> 1;
                        int v3 = this.bounds[1] + 12;
                        Actor v2 = this.createActor(-12, v0_2, v3, 0, 0, Game.sprites[9]);
                        v2.setAnim(24);
                        v2.stats[4] = -12;
                        v2.stats[5] = 200;
                        v2.setAction(0);
                        v2.storeFlag(2560);
                        if(Actor.target2.kind != -12) {
                            // Aim without lead: each axis is (distance × 2560 × 256) /
                            // (getCurrentValue() - 25600), guarded against a zero divisor. For
                            // example dx 50 with a divisor of 25600 gives 1280.
                            int v4_1 = Actor.target2.getCurrentValue() - 25600;
                            int v5_5 = Actor.target2.posX2 - v0_2;
                            int v6_2 = Actor.target2.bounds[1] + 12 - v3;
                            v2.setPosition2(v4_1 == 0 ? 0 : (v5_5 * 2560 << 8) / v4_1, v4_1 == 0 ? 0 : (v6_2 * 2560 << 8) / v4_1);
                        }
                        else {
                            int v8 = Actor.target2.getNextValue();
                            int v4_2 = Actor.target2.getCurrentValue() - 25600;
                            int v10 = v8 - 2560;
                            // A kind -12 target is led: v11 is the step count rounded up, e.g.
                            // 5120 / 2000 gives 3. The target's velX and velY2, as factors over
                            // 256, project its position that many steps ahead.
                            int v11 = v4_2 / v10 + (v4_2 % v10 != 0 ? 1 : 0);
                            int v6_3 = (v11 * Actor.target2.velX >> 8) + Actor.target2.posX2;
                            int v7_1 = (v11 * Actor.target2.velY2 >> 8) + Actor.target2.posY2 - v3;
                            v2.setPosition2(v4_2 == 0 ? 0 : ((v6_3 - v0_2) * 2560 << 8) / v4_2, v4_2 == 0 ? 0 : (v7_1 * 2560 << 8) / v4_2);
                            // Copies the target's frameIndex into the new actor's action.
                            v2.action = Actor.target2.frameIndex;
                        }

                        // 25600 is also the amount subtracted from getCurrentValue() when the step
                        // divisor is computed above.
                        v2.storeMoveY(25600);
                        v2.nextState = 200;
                        Game.playSound(13);
                        break;
                    }
                    case 19: {
                        this.halt();
                        this.changeAction(33, 0);
                        break;
                    }
                    case 21: {
                        --this.stats[35];
                        this.stats[36] = Game.frameCounter;
                        this.halt();
                        this.changeAction(580, 0);
                        break;
                    }
                    case 22: {
                        this.changeAction(646, 0x17);
                        break;
                    }
                    case 23: {
                        this.setAnim(647);
                        break;
                    }
                    case 24: {
                        this.changeAction(648, 0);
                        break;
                    }
                    case 26: {
                        this.halt();
                        this.changeAction(609, 0);
                        break;
                    }
                    case 27: {
                        this.changeAction(583, 0);
                        break;
                    }
                    case 28: {
                        this.changeAction(582, 0);
                        break;
                    }
                    case 29: {
                        this.changeAction(631, 0);
                        this.halt();
                        break;
                    }
                    case 35: {
                        this.stats[45] = 0;
                        this.changeAction(649, 0);
                        this.halt();
                        break;
                    }
                    case 206: {
                        int v1_12 = -1;
                        // Maps the low word 1, 4, 5 to sequences 33, 0, 39. Any other low word
                        // passes -1 to changeAction. The nudge of 136 runs against the sign of
                        // velX.
                        switch(this.getLowWord()) {
                            case 1: {
                                v1_12 = 33;
                                break;
                            }
                            case 4: {
                                v1_12 = 0;
                                break;
                            }
                            case 5: {
                                v1_12 = 39;
                                break;
                            }
                        }

                        this.changeAction(v1_12, 0);
                        this.moveBy(this.velX <= 0 ? 136 : -136, this.velY);
                        break;
                    }
                    case 302: {
                        // Sets bumped and clears endRequested. Low word 305 shifts the sequence by
                        // 13.
                        Actor.bumped = true;
                        Actor.endRequested = false;
                        if(this.getLowWord() == 305) {
                            this.setAnim(this.sprite.sequenceId + 65 - 52);
                        }

                        this.halt();
                        break;
                    }
                    case 305: {
                        // 0x72 is sequence 114 and 0x12e is action 302. Actions 0x25a, 904 and
                        // 1001 use the same chooseMove and setAnimMode pairing.
                        this.chooseMove(0x72, 0x12e);
                        this.setAnimMode(1, 0x72);
                        break;
                    }
                    case 0x190: {
                        this.halt();
                        this.setAnim(137);
                        break;
                    }
                    case 0x191: {
                        this.setAnim(0x8a);
                        // Moves 256 against the facing direction.
                        this.moveBy(this.isFacingRight() ? -256 : 256, 0);
                        break;
                    }
                    case 0x192: {
                        this.setAnim(141);
                        this.halt();
                        this.moveBy2(768, 0);
                        break;
                    }
                    case 0x193: {
                        this.setAnim(140);
                        this.halt();
                        // Slot 0 is refilled only when empty or flagged 4096. The new piece comes
                        // from findActorAt(-10, ...) and is placed at this actor's centre.
                        if(this.children[0] == null || this.children[0].hasFlag(4096)) {
                            Actor v1_13 = findActorAt(-10, this.posX2, this.posY2);
                            v1_13.addFlag(0x8000);
                            v1_13.addFlags2(8);
                            v1_13.posX2 = this.getCenterX();
                            v1_13.posY2 = this.getCenterY();
                            // The aim point mirrors the anchor's x about the player's centre:
                            // centre 100 and anchor x 130 give 70. stats[0] and stats[1] keep that
                            // point.
                            v1_13.stats[2] = (Actor.player.getCenterX() << 1) - Actor.anchorEntity.posX2;
                            v1_13.stats[3] = Actor.anchorEntity.posY2;
                            v1_13.stats[0] = v1_13.stats[2];
                            v1_13.stats[1] = v1_13.stats[3];
                            // The computeDistance result is passed to computeDirection(320, ...)
                            // and stored in stats[4] and stats[5]. stats[2] and stats[3] become
                            // the position plus that vector, and nextState 0xca is 202.
                            int v0_3 = computeDistance(v1_13.posX2, v1_13.posY2, v1_13.stats[2], v1_13.stats[3]);
                            int[] v2_1 = this.computeDirection(320, v0_3);
                            v1_13.stats[2] = v1_13.posX2 + v2_1[0];
                            v1_13.stats[3] = v2_1[1] + v1_13.posY2;
                            v1_13.stats[4] = v0_3;
                            v1_13.stats[5] = v0_3;
                            this.children[0] = v1_13;
                            v1_13.nextState = 0xca;
                        }

                        break;
                    }
                    case 0x195: {
                        this.setAnim(141);
                        this.halt();
                        this.moveBy2(768, 0);
                        this.nudgeX(128);
                        break;
                    }
                    case 0x196: {
                        this.moveBy(0, 768);
                        break;
                    }
                    case 0x197: {
                        // Each term is a quarter plus a sixteenth, i.e. 5/16: velX 1024 gives 320,
                        // and velY2 gets the same fraction negated.
                        this.setPosition2((this.velX >> 2) + (this.velX >> 4), -(this.velY2 >> 2) - (this.velY2 >> 4));
                        break;
                    }
                    case 0x198: {
                        this.halt();
                        // Sequence 143 with 400 next; the 0x190 case halts and sets 137.
                        this.changeAction(143, 400);
                        break;
                    }
                    case 0x199: {
                        this.halt();
                        this.hitTest(0x10000, 0);
                        break;
                    }
                    // Actions 500, 509 and 510 share the halt with sequence 0xb5; action 508 sets
                    // 0xb5 without halting.
                    case 0x1f4: 
                    case 0x1fd: 
                    case 0x1fe: {
                        this.halt();
                        this.setAnim(0xb5);
                        break;
                    }
                    case 0x1f5: {
                        // The slot 1 child gets flag 0x20 only when its stats2[10] is 46. Actions
                        // 0x1f6 and 0x1fb do the same.
                        if(this.children[1] != null && this.children[1].stats2[10] == 46) {
                            this.children[1].addFlag(0x20);
                        }

                        this.halt();
                        this.resetSpeedLimit();
                        this.applyTrackSteering(Actor.activePath);
                        // Low word 512 targets the position minus the path's nearest offset;
                        // action 0x1fb adds the offset instead.
                        if(this.getLowWord() == 512) {
                            if(Actor.activePath != null) {
                                int[] v0_4 = Actor.activePath.nearestOffset(Actor.scratch, this.posX2, this.posY2);
                                this.setTarget(this.posX2 - v0_4[0], this.posY2 - v0_4[1]);
                            }
                        }

                        break;
                    }
                    case 0x1f6: {
                        Game.playSound(37);
                        if(this.children[1] != null && this.children[1].stats2[10] == 46) {
                            this.children[1].addFlag(0x20);
                        }

                        int v1_14 = this.hasFlag3(4) ? 1 : 0;
                        this.changeAction(this.sprite.sequenceId, 503);
                        // The new motion is the path's direction vector, scaled to 3840 with the
                        // fixed-point helpers and divided by getRandomDelta, plus a 3968-length
                        // vector at angleAt's angle. Both are halved when flag3 bit 4 is set.
                        int v0_5 = Actor.activePath.angleAt(this.posX2, this.posY2);
                        int[] v2_2 = Actor.scratch;
                        Item v3_1 = Actor.activePath;
                        int v4_3 = v3_1.endX - v3_1.startX;
                        int v5_6 = v3_1.endY - v3_1.startY;
                        int v6_4 = this.getRandomDelta(v4_3, v5_6);
                        int v10_1 = Game.divFixed(Game.mulFixed(3840, v4_3), v6_4);
                        int v11_1 = Game.divFixed(Game.mulFixed(3840, v5_6), v6_4);
                        v2_2[0] = v10_1;
                        v2_2[1] = v11_1;
                        int v6_5 = v2_2[0];
                        int v7_2 = v2_2[1];
                        int[] v0_6 = this.computeDirection(3968, v0_5);
                        v6_5 += v0_6[0];
                        v7_2 += v0_6[1];
                        this.setPosition2(v1_14 != 0 ? v6_5 >> 1 : v6_5, v1_14 != 0 ? v7_2 >> 1 : v7_2);
                        this.moveBy(this.index, v1_14 != 0 ? 192 : 768);
                        // Clearing the shared path here means the next 0x1f6 requires a freshly
                        // set one.
                        Actor.activePath = null;
                        break;
                    }
                    case 0x1f7: {
                        this.setAnim(this.sprite.sequenceId);
                        break;
                    }
                    case 0x1f8:
                    case 0x1fa: {
                        // Actions 504 and 506 keep the current sequence and continue to 505, which
                        // keeps moving by index with 192 or 768.
                        this.changeAction(this.sprite.sequenceId, 0x1f9);
                        int v0_7 = this.hasFlag3(4) ? 1 : 0;
                        this.moveBy(this.index, v0_7 != 0 ? 192 : 768);
                        break;
                    }
                    case 0x1f9: {
                        this.setAnim(this.sprite.sequenceId);
                        int v0_8 = this.hasFlag3(4) ? 1 : 0;
                        this.moveBy(this.index, v0_8 != 0 ? 192 : 768);
                        break;
                    }
                    case 0x1fb: {
                        if(this.children[1] != null && this.children[1].stats2[10] == 46) {
                            this.children[1].addFlag(0x20);
                        }

                        this.halt();
                        this.resetSpeedLimit();
                        this.applyTrackSteering(Actor.activePath);
                        if(this.getLowWord() == 0x1ff) {
                            // Low word 0x1ff (511) shifts the sequence by 13 and targets the
                            // position plus the nearest path offset.
                            this.setAnim(this.sprite.sequenceId + 194 - 181);
                            if(Actor.activePath != null) {
                                int[] v0_9 = Actor.activePath.nearestOffset(Actor.scratch, this.posX2, this.posY2);
                                this.setTarget(this.posX2 + v0_9[0], this.posY2 + v0_9[1]);
                            }
                        }

                        break;
                    }
                    case 0x1fc: {
                        this.setAnim(0xb5);
                        break;
                    }
                    case 0x1ff: {
                        Game.playSound(37);
                        // Sequences come in groups of six from 175: 181 gives 203, and 188 or
                        // above gets 2 more (188 gives 207). Action 0x200 adds one more, so 181
                        // gives 204.
                        int v1_15 = ((this.sprite.sequenceId - 175) / 6 << 1) + 201;
                        if(this.sprite.sequenceId >= 188) {
                            v1_15 += 2;
                        }

                        // 511 continues to 507 (0x1fb). 512 (0x200) continues to 501 (0x1f5).
                        this.changeAction(v1_15, 0x1fb);
                        break;
                    }
                    case 0x200: {
                        Game.playSound(37);
                        int v2_3 = ((this.sprite.sequenceId - 175) / 6 << 1) + 201;
                        int v1_16 = v2_3 + 1;
                        if(this.sprite.sequenceId >= 188) {
                            v1_16 += 2;
                        }

                        this.changeAction(v1_16, 0x1f5);
                        break;
                    }
                    case 0x223: {
                        this.halt();
                        // 0x223 is 547, used as both the sequence and the action, with 900 next.
                        this.changeAction(0x223, 900);
                        break;
                    }
                    case 0x258: {
                        this.halt();
                        // Low word 602 shifts the sequence by 8. Low word 601 centres first and
                        // picks 150 unless the sequence is 152.
                        if(this.getLowWord() == 602) {
                            this.setAnim(this.sprite.sequenceId + 169 - 161);
                            break;
                        }

                        if(this.getLowWord() == 601) {
                            this.centerOnBox(false);
                            if(this.sprite.sequenceId != 152) {
                                this.setAnim(150);
                            }
                            else {
                                this.setAnim(149);
                            }
                        }
                        else {
                            this.setAnim(149);
                        }

                        // Snaps the top edge down to a multiple of 20, e.g. 47 becomes 40.
                        this.scrollTo(this.bounds[1] / 20 * 20, this.bounds[1]);
                        break;
                    }
                    case 0x259: {
                        if(this.sprite.sequenceId == 149) {
                            // Sequence 149 leads to 151; anything else leads to 152. Both return
                            // to 600.
                            this.changeAction(151, 0x258);
                        }
                        else {
                            this.changeAction(152, 0x258);
                        }

                        break;
                    }
                    case 0x25a: {
                        this.chooseMove(0xa1, 0x258);
                        this.setAnimMode(1, 0xa1);
                        break;
                    }
                    case 701: {
                        Actor.cooldown = 0;
                        // Clears cooldown first. Level flag 2 always goes to 356 with 706 next.
                        this.canProceed();
                        this.halt();
                        if(Game.levelFlags[Game.currentLevel2] == 2) {
                            this.changeAction(356, 706);
                        }
                        else {
                            // Checks the cell beyond the edge in the travel direction (below when
                            // direction > 0) and the cell above the head. Offsets below 12, with
                            // neither equal to 2 and the child slot empty, lead to action 707.
                            int v1_17 = this.getColumnOffset(this.getCenterX(), Actor.direction > 0 ? this.bounds[3] + 1 : this.bounds[1] - 1);
                            int v0_10 = this.getColumnOffset(this.getCenterX(), this.bounds[1] - 1);
                            if(v1_17 < 12 && v1_17 != 2 && v0_10 != 2 && this.children[getPackedByte(Actor.player.kind, 3)] == null) {
                                this.setAction(707);
                                // velX is saved before moveBy2 and written back after it, so
                                // whatever moveBy2 leaves in velX is discarded.
                                int v1_18 = this.velX;
                                if(this.velY2 == 0) {
                                    this.moveBy2(0, 768);
                                }

                                this.velX = v1_18;
                                this.moveBy(0, Actor.direction);
                            }
                            else {
                                // Any blocked case goes to sequence 18 with 702 next, and 702
                                // requests screen 25.
                                this.changeAction(18, 702);
                            }
                        }

                        Game.playSound(15);
                        break;
                    }
                    case 702: {
                        this.setAnim(19);
                        Game.setPendingScreen(25);
                        break;
                    }
                    case 703: {
                        this.centerOnBox(false);
                        Actor.cooldown = 0;
                        this.setAnim(20);
                        this.stats[58] = 0;
                        // stats[58] becomes 1 only when the cell at the player's position and top
                        // edge has offset 3.
                        if(this.getColumnOffset(Actor.player.posX2, Actor.player.bounds[1]) == 3) {
                            this.stats[58] = 1;
                        }

                        // Zero vertical speed is seeded from direction; a nonzero one is kept.
                        if(this.velY2 == 0) {
                            this.velY2 = Actor.direction;
                        }

                        this.moveBy(0, Actor.direction);
                        Game.playSound(15);
                        break;
                    }
                    case 704: {
                        Actor.flagAlarm = false;
                        // Passes -1 as the next action, then spawns a kind-13 actor.
                        this.changeAction(214, -1);
                        this.spawn(13, true);
                        break;
                    }
                    case 705: {
                        if(this.velY2 == 0) {
                            this.velY2 = 768;
                        }

                        this.moveBy(0, 768);
                        break;
                    }
                    case 706: {
                        this.spawn(13, true);
                        break;
                    }
                    case 707: {
                        this.centerOnBox(false);
                        if(this.velY2 == 0) {
                            this.velY2 = Actor.direction;
                        }

                        this.moveBy(0, Actor.direction);
                        this.setAnim(20);
                        break;
                    }
                    case 708: {
                        this.halt();
                        // Only without a left neighbour is the anchor set 40 above posY2 and the
                        // actor dropped to the floor. Both paths then end at 18 and 702.
                        if(this.getLeftNeighbor() == null) {
                            this.setAnchorY(this.posY2 - 40);
                            this.dropToFloor();
                        }

                        this.changeAction(18, 702);
                        break;
                    }
                    case 0x320: {
                        this.halt();
                        break;
                    }
                    case 900: {
                        this.halt();
                        // Low word 904 shifts the sequence by 13; any other gives 545.
                        if(this.getLowWord() == 904) {
                            this.setAnim(this.sprite.sequenceId + 65 - 52);
                        }
                        else {
                            this.setAnim(545);
                        }

                        break;
                    }
                    case 901: {
                        this.setAnim(544);
                        this.moveBy2(1024, 0);
                        break;
                    }
                    case 902: {
                        this.moveBy(this.index, Actor.direction);
                        this.setAnim(546);
                        break;
                    }
                    case 904: {
                        // 0x22a is 554 and 0x384 is 900.
                        this.chooseMove(0x22a, 0x384);
                        this.setAnimMode(0, 0x22a);
                        break;
                    }
                    case 0x3e8:
                    case 1004: {
                        this.computeBounds();
                        int v0_11 = this.posX2;
                        // Steps 20 against the facing direction until the cell offset reaches 12
                        // or more.
                        while(this.getColumnOffset(v0_11, this.getCenterY()) < 12) {
                            v0_11 += this.isFacingRight() ? -20 : 20;
                        }

                        // The scroll limit sits at that column's edge: facing right, x 47 gives 40
                        // + 21 = 61; facing left it gives 40 - 1 = 39.
                        this.setScrollRange(this.isFacingRight() ? v0_11 / 20 * 20 + 20 + 1 : v0_11 / 20 * 20 - 1, this.isFacingRight() ? this.bounds[0] : this.bounds[2]);
                        this.clearMoveState();
                        this.velY2 = 1536;
                        this.moveBy(0, 0);
                        // 1000 with low word 1001 shifts the sequence by 13, otherwise 512. 1004
                        // chains sequence 515 into 1000.
                        if(this.action == 0x3e8) {
                            if(this.getLowWord() == 1001) {
                                this.setAnim(this.sprite.sequenceId + 65 - 52);
                            }
                            else {
                                this.setAnim(512);
                            }
                        }
                        else {
                            this.changeAction(515, 1000);
                        }

                        break;
                    }
                    case 1001: {
                        this.chooseMove(522, 1000);
                        this.setAnimMode(1, 522);
                        break;
                    }
                    case 1002: {
                        // 1002 continues to 0x3eb (1003), which launches with -3072, -4352 and
                        // sequence 514.
                        this.changeAction(513, 0x3eb);
                        break;
                    }
                    case 0x3eb: {
                        this.moveBy2(-3072, -4352);
                        this.setAnim(514);
                        this.moveBy(0, Actor.direction);
                        break;
                    }
                }

                break;
            }
        }

        // Reset after every path, including the -1 event and unmatched actions.
        this.stats[1] = 0;
    }
}
