/*
 * Actor is a game entity whose instance fields hold position, bounds, stats and animation state,
 * while static fields hold state shared by all actors: the pool, the player, a scratch buffer and
 * flags that block commands. canPerform decides whether a command may start, given the requested
 * mode and the actor's current flags2 and action; some checks change state as a side effect.
 * handleEvent6 and handleAction2 are handlers keyed by an event code. Their -1 setup case fills
 * children[0] before the 0 per-frame case reads it. The handlers pass work to other actors through
 * runCommand or notifyTarget.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

final class Actor implements LayoutConstants, StateMachineTable {
    private static int tick;
    static Actor player;
    private static int cameraX;
    private static int cameraY;
    private static int cmdId;
    /**
     * Holds up to 200 actors; the scan in handleEvent6 stops at the first null slot, so actors
     * after a gap are never visited there.
     */
    private static Actor[] pool;
    private static int level;
    private static int frameLimit;
    private static int nextId;
    /**
     * Shared four-slot buffer that getDirection returns directly, so a caller must read the result
     * before the next call overwrites it.
     */
    private static int[] scratch;
    private static int screenHeight4;
    private static boolean flagCollide;
    private static boolean actionPending;
    private static boolean attacked;
    private static boolean dashing;
    static int cooldown;
    private static Item activePath;
    private static int direction;
    private static Actor target2;
    Actor target;
    SoundEngine sprite;
    public int timer;
    int[] stats;
    int[] bounds;
    int flags2;
    int action;
    public int stateTimer;
    int frameIndex;
    int posX2;
    int posY2;
    int index;
    int velY;
    int velX;
    int velY2;
    int flags3;
    int kind;
    int lastX = -86065491;
    int[] stats2;
    Actor[] children;

    /**
     * Checks in three stages: a guard for mode 393216, then per-command rules, then rules for the
     * current state. flags2 and action are copied at entry, so the last switch sees the values
     * from before any change made by the earlier stages. Returns true unless some rule rejects the
     * command.
     */
    private boolean canPerform(int mode, int cmd) {
        int flags2 = this.flags2;
        int action = this.action;
        switch (mode) {
            case 393216: {
                switch (cmd) {
                    case 602: {
                        // Allowed when no attack is flagged and either stats[40] is zero or the
                        // cooldown has passed; for example, frameCounter 100, stats[43] 90 and a
                        // threshold of 8 give 10 > 8, so it passes.
                        return !Actor.attacked && (this.stats[40] == 0 || Game.frameCounter - this.stats[43] > this.adjustSpeedByMode(0));
                    }
                    default: {
                        // In this mode every other command needs flags2 bit 4.
                        if (!this.hasFlag2(4)) {
                            return false;
                        }
                        break;
                    }
                }
                break;
            }
        }
        // Leaving state 65536 for another mode resets stats[45] before the command rules read it.
        if (this.flags2 == 65536 && mode != 65536) {
            this.stats[45] = 0;
        }
        switch (cmd) {
            case 1: {
                if (Actor.flagCollide) {
                    return false;
                }
                break;
            }
            case 4:
            case 17: {
                // A set stats[45] turns the request into action 35 and rejects it.
                if (this.stats[45] == 1) {
                    this.setAction(35);
                    return false;
                }
                if (Actor.attacked) {
                    return false;
                }
            }
            // Cases 4 and 17 fall through to this point when not rejected, so they share this
            // attack and cooldown test.
            case 305:
            case 904:
            case 1001: {
                return !Actor.attacked && (this.stats[40] == 0 || Game.frameCounter - this.stats[43] > this.adjustSpeedByMode(0));
            }
            case 7:
            case 205: {
                // Rejects while in action 20 or 21, in state 327680, or within 30 frames of a
                // nonzero stats[36]; for example, stats[36] 50 and frameCounter 70 give 20 < 30,
                // so it is rejected.
                if (this.action == 20 || this.action == 21 || (Game.frameCounter - this.stats[36] < 30 && this.stats[36] != 0) || this.flags2 == 327680) {
                    return false;
                }
                this.applyStatusFlag(Integer.MIN_VALUE);
                break;
            }
            case 8: {
                // Answered from the current state alone, without reaching the final state switch.
                return this.flags2 == 65536 || this.flags2 == 131072 || this.flags2 == 196608;
            }
            case 9: {
                return this.hasFlag2(1) && Actor.target2 != null;
            }
            case 10: {
                if (Actor.dashing) {
                    return false;
                }
                // Facing right, it probes cameraY, cameraX and the column at bounds[3] - 19;
                // facing left, it probes tick, cameraX and the same column. Any wall tile blocks.
                // The local named dashing hides the static field of the same name.
                boolean dashing = (this.facesRight() && (isRightWallTile(Actor.cameraY) || isRightWallTile(Actor.cameraX) || isRightWallTile(this.getColumnOffset(this.posX2, this.bounds[3] - 20 + 1)))) || (this.facesLeft() && (isLeftWallTile(Actor.tick) || isLeftWallTile(Actor.cameraX) || isLeftWallTile(this.getColumnOffset(this.posX2, this.bounds[3] - 20 + 1))));
                if (dashing) {
                    return false;
                }
                break;
            }
            case 21: {
                // Needs a positive stats[35] and more than 15 frames since stats[36].
                return this.stats[35] > 0 && Game.frameCounter - this.stats[36] > 15;
            }
            case 200: {
                if (Actor.actionPending) {
                    return false;
                }
                break;
            }
            case 401: {
                if (!this.canTurnAhead()) {
                    return false;
                }
                break;
            }
            case 502: {
                if (Actor.actionPending) {
                    return false;
                }
                // Allowed only with an activePath whose scaled distance from the two absolute
                // differences is at most 113; with no path, or a larger value, it returns false.
                if (Actor.activePath != null) {
                    final Item activePath = Actor.activePath;
                    final int scaled = Game.scaleValue(Math.abs(activePath.cellY - activePath.cacheStamp), Math.abs(activePath.posX - activePath.cellX));
                    final int panelX = Game.panelX;
                    if (scaled <= 113) {
                        break;
                    }
                }
                return false;
            }
        }
        // Switches on the state copied at entry, not on any value set by the checks above.
        switch (flags2) {
            case 327680: {
                if (mode == 65536) {
                    this.setLastAction(this.getParam3());
                    break;
                }
                break;
            }
            case 655360: {
                // In this state only command 68, or mode 655360 or 458752, gets through; anything
                // else forces action 900 and is rejected.
                if (Actor.cmdId == 68 || mode == 655360 || mode == 458752) {
                    return true;
                }
                this.setAction(900);
                return false;
            }
            case 458752: {
                // This state allows only fixed transitions from the current action; from 701, the
                // level flag decides which commands are valid.
                switch (action) {
                    case 701: {
                        return (Game.levelFlags[Game.currentLevel2] == 2) ? (cmd == 706) : (cmd == 702 || cmd == 707 || cmd == 703);
                    }
                    case 707: {
                        return cmd == 708;
                    }
                    case 708: {
                        return cmd == 702;
                    }
                    default: {
                        return false;
                    }
                }
            }
            case 851968: {
                // Only mode 851968, or mode 65536 with command 0, passes here.
                if ((mode != 65536 || cmd != 0) && mode != 851968) {
                    return false;
                }
                break;
            }
            default: {
                switch (action) {
                    case 1:
                    case 206: {
                        if (this.hasFlag3(16)) {
                            this.moveBy(0, this.velY);
                            break;
                        }
                        break;
                    }
                    case 6: {
                        this.centerOnBox(false);
                        break;
                    }
                    case 7:
                    case 205: {
                        this.applyStatusFlag(Integer.MIN_VALUE);
                        break;
                    }
                    case 11: {
                        // bounds[1] and bounds[3] are y edges, as scaleBounds adds posY2 to them.
                        // The sign of direction picks the edge. edgeA lies 60 units inside that
                        // edge and edgeB one unit past it; for example, bounds[3] 200 with
                        // direction 1 gives 141 and 201. A clear tile at edgeA allows the command;
                        // outside mode 65536, a clear tile at edgeB also allows it.
                        final int edgeA = (Actor.direction >= 0) ? (this.bounds[3] + 1 - 60) : (this.bounds[1] - 1 + 60);
                        final int edgeB = (Actor.direction >= 0) ? (this.bounds[3] + 1) : (this.bounds[1] - 1);
                        return !Actor.isBlockedTile(this.getColumnOffset(this.posX2, edgeA)) || (mode != 65536 && !Actor.isBlockedTile(this.getColumnOffset(this.posX2, edgeB)));
                    }
                    case 24: {
                        if (cmd == 0) {
                            this.centerOnBox(false);
                        }
                        return cmd == 0;
                    }
                    case 22: {
                        return cmd == 23;
                    }
                    case 23: {
                        return cmd == 24 || cmd == 205;
                    }
                    // Action 1003 reverses direction unless the mode is 720896, then allows the
                    // command.
                    case 1003: {
                        if (mode != 720896) {
                            this.invertDirection();
                            break;
                        }
                        break;
                    }
                }
                break;
            }
        }
        return true;
    }

    /**
     * Reads the frame box for the current sequence and frame, using the low three bits of flags3,
     * into the given array. It then moves both corners from sprite space to world space; index 0
     * and 2 are x, 1 and 3 are y. Returns the same array it was given.
     */
    private int[] scaleBounds(final int[] array, final int n) {
        readFrameBox(this.getFrameSet(), array, this.sprite.sequenceId, this.sprite.frameIndex, n, this.flags3 & 0x7);
        array[0] += this.posX2;
        array[1] += this.posY2;
        array[2] += this.posX2;
        array[3] += this.posY2;
        return array;
    }

    /**
     * Handles trigger events: -1 and -2 set up, 0 runs the per-frame test, 3 and 4 with n2 32
     * react to a signed signal, and 1004 fires the stored command. Always returns true.
     */
    private boolean handleEvent6(final int n, final int n2) {
        boolean b = false;
        switch (n) {
            case -2:
            case -1: {
                // children[0] is resolved once: by type when stats2[8] is positive, otherwise from
                // Game.currentLevel.
                if (this.children[0] == null) {
                    if (this.stats2[8] > 0) {
                        this.children[0] = Actor.findByType(this.stats2[8], false);
                    }
                    else {
                        this.children[0] = Game.currentLevel;
                    }
                }
                if (this.stats2[3] == 1) {
                    this.addFlag(32768);
                }
                final int n3 = this.stats2[10];
                // For these command codes the trigger keeps flags2 bit 1, which makes it return to
                // action 0 after firing instead of resetting; code 41 also forces test mode 4.
                if (n3 == 15 || n3 == 41 || n3 == 42 || n3 == 46 || n3 == 57 || n3 == 70) {
                    this.addFlags2(1);
                    this.addFlag(32768);
                }
                if (n3 == 41) {
                    this.stats2[3] = 4;
                    break;
                }
                break;
            }
            case 0: {
                // Skips this frame with an animation reset when flags2 bit 64 is set and the
                // player's stats[38] equals the previous frame.
                if (this.hasFlag2(64) && Actor.player.stats[38] == Game.frameCounter - 1) {
                    this.resetAnimation();
                    break;
                }
                switch (this.action) {
                    case 0: {
                        final Actor actor = this.children[0];
                        boolean b5 = false;
                        // stats2[3] picks the test: 5 is cursor overlap, 4 is the linked actor's
                        // position inside bounds, 1 is a path check run once stateTimer reaches 5
                        // (then reset), and 0 is bounds overlap, or cursor overlap on level flag 2
                        // with a negative stats2[8].
                        switch (this.stats2[3]) {
                            case 5: {
                                b5 = Actor.intersects(Game.cursorPos, this.bounds);
                                break;
                            }
                            case 4: {
                                b5 = this.containsPoint(actor.posX2, actor.posY2, this.bounds);
                                break;
                            }
                            case 1: {
                                if (this.stateTimer >= 5) {
                                    b5 = Actor.isPathClear(actor);
                                    this.stateTimer = 0;
                                    break;
                                }
                                break;
                            }
                            case 0: {
                                if (Game.levelFlags[Game.currentLevel2] == 2 && this.stats2[8] < 0) {
                                    b5 = Actor.intersects(Game.cursorPos, this.bounds);
                                    break;
                                }
                                b5 = Actor.intersects(actor.bounds, this.bounds);
                                break;
                            }
                        }
                        if (b5) {
                            // With flags2 bit 32 set, firing waits in action 1 until the player
                            // can turn ahead; case 1 below then fires on a later frame.
                            if (this.hasFlag2(32) && !Actor.player.canTurnAhead()) {
                                this.setAction(1);
                            }
                            else {
                                this.runCommand(1004, 0, 0, 0, this);
                            }
                        }
                        return true;
                    }
                    case 1: {
                        if (Actor.player.canTurnAhead()) {
                            this.runCommand(1004, 0, 0, 0, this);
                        }
                        return true;
                    }
                    default: {
                        return true;
                    }
                }
            }
            case 3:
            case 4: {
                // b is true when the sign of stats2[11] matches the event, positive with 3 or
                // negative with 4. n9 is then 2, otherwise 0, and actors showing sequence n9 are
                // spared; for example, stats2[11] 5 with event 3 spares sequence 2.
                if (n2 == 32) {
                    final int n8 = this.stats2[11];
                    if (n8 > 0 && n == 3) {
                        b = true;
                    }
                    if (n8 < 0 && n == 4) {
                        b = true;
                    }
                    final int n9 = b ? 2 : 0;
                    if (this.stats2[10] == 41) {
                        for (int i = 0; i < Actor.pool.length; ++i) {
                            final Actor actor2 = Actor.pool[i];
                            if (actor2 == null) {
                                break;
                            }
                            // Only dead kind-5 actors showing sequence 0 to 3, linked through
                            // stats2[8] to this frameIndex and not already in action 1, are moved
                            // to action 3.
                            if (actor2.kind == 5 && Actor.isDead(actor2) && actor2.sprite.sequenceId >= 0 && actor2.sprite.sequenceId <= 3 && actor2.stats2[8] == this.frameIndex
                                    && actor2.sprite.sequenceId != n9 && actor2.action != 1) {
                                actor2.setAction(3);
                            }
                        }
                        break;
                    }
                    break;
                }
                break;
            }
            case 1004: {
                Actor actor3 = null;
                // The target comes from stats2[10] and stats2[9]: code 99 looks up by subtype,
                // stats2[9] ≤ 0 picks the player, and any other value looks up by type, falling
                // back to children[0].
                if (this.stats2[10] == 99) {
                    actor3 = Actor.findActorBySubType(this.stats2[9]);
                }
                else if (this.stats2[9] <= 0) {
                    actor3 = Actor.player;
                }
                else {
                    actor3 = Actor.findByType(this.stats2[9], false);
                }
                if (actor3 == null) {
                    actor3 = this.children[0];
                }
                // Sends stats2[10] as the command and stats2[11..13] as its arguments, with this
                // actor as the source.
                actor3.runCommand(this.stats2[10], this.stats2[11], this.stats2[12], this.stats2[13], this);
                if (this.hasFlag2(1)) {
                    this.setAction(0);
                    break;
                }
                this.resetAnimation();
                break;
            }
        }
        return true;
    }

    /**
     * The result is processEvent's verdict on the buffer built from the flag.
     */
    private boolean canMoveTo(final boolean b) {
        return this.processEvent(this.buildBuffer(b));
    }

    /**
     * Multiplies each component of the offset from (val2, val3) to (val4, val5) by val and divides
     * by getRandomDelta of that offset, in fixed point; a zero divisor gives (0, 0) instead of
     * dividing. The result lives in the shared scratch buffer.
     */
    private static int[] getDirection(final int val, final int val2, final int val3, final int val4, final int val5) {
        final int[] scratch = Actor.scratch;
        final int val6 = val4 - val2;
        final int val7 = val5 - val3;
        final int randomDelta = getRandomDelta(val6, val7);
        if (randomDelta == 0) {
            scratch[0] = 0;
            scratch[1] = 0;
        }
        else {
            scratch[0] = Game.divFixed(Game.mulFixed(val, val6), randomDelta);
            scratch[1] = Game.divFixed(Game.mulFixed(val, val7), randomDelta);
        }
        return scratch;
    }

    /**
     * Drives an actor whose sequences come in groups of four; each event 2 in action 1 or 3 steps
     * back one sequence and plays a sound.
     */
    private boolean handleAction2(int n, final int n2) {
        final int sequenceId = this.sprite.sequenceId;
        switch (n) {
            case 1002: {
                this.setAction(1);
                break;
            }
            case 0: {
                if (this.currentCellType() > 0) {
                    // A positive cell type applies the frame flags for that type minus one.
                    this.applyFrameFlags(this.currentCellType() - 1);
                }
                switch (this.action) {
                    case 2: {
                        // Action 2 moves to action 1 once the sequence is not stats2[3], stats2[7]
                        // is nonnegative and timer reaches stats2[7] * 1000; for example, 3 gives
                        // 3000.
                        if (sequenceId != this.stats2[3] && this.stats2[7] >= 0 && this.timer >= this.stats2[7] * 1000) {
                            this.setAction(1);
                            break;
                        }
                        break;
                    }
                    case 1:
                    case 3: {
                        this.clearPendingCommand();
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (this.action) {
                    case 2: {
                        // In action 0 or 2, event 2 only steps the animation back one sequence.
                        this.setAnim(sequenceId - 1);
                        break;
                    }
                    case 0: {
                        this.setAnim(sequenceId - 1);
                        break;
                    }
                    case 1:
                    case 3: {
                        this.applyFrameFlags(30);
                        final int sequenceId2 = this.sprite.sequenceId;
                        // In action 1 it notifies stats2[8] when at sequence stats2[3], otherwise
                        // stats2[9].
                        if (this.action == 1) {
                            if (sequenceId2 == this.stats2[3]) {
                                notifyTarget(this, this.stats2[8]);
                            }
                            else {
                                notifyTarget(this, this.stats2[9]);
                            }
                        }
                        // Previous sequence within the same group of four.
                        n = (sequenceId2 / 4 << 2) + (sequenceId2 % 4 + 3) % 4;
                        int n3 = 0;
                        if (sequenceId2 == this.stats2[3]) {
                            n3 = 2;
                        }
                        // Sequence 5 gives 4 + (1 + 3) % 4 = 4, and sequence 4 wraps to 7; the
                        // second argument is 2 only when leaving sequence stats2[3].
                        this.changeAction(n, n3);
                        Game.playSound(38);
                        break;
                    }
                }
                break;
            }
            case -1: {
                // Setup links children[0] once, by the type in stats2[6], and sets flag 32768.
                if (this.children[0] == null) {
                    this.children[0] = Actor.findByType(this.stats2[6], false);
                }
                this.addFlag(32768);
                break;
            }
            case 1: {
                // Event 1 with n2 1 or 3 is allowed only while the cell type is not positive;
                // every other event returns true.
                if (n2 == 1 || n2 == 3) {
                    return this.currentCellType() <= 0;
                }
                break;
            }
        }
        return true;
    }

    /**
     * Stores the pair in velX and velY2; velY is left unchanged.
     */
    private void setPosition2(final int velX, final int velY) {
        this.velX = velX;
        this.velY2 = velY;
    }

    private void scrollTo(final int n, final int n2) {
        // Shifts the anchor by n - n2 from posY2; for example, posY2 100, n 30 and n2 10 give 120.
        this.setAnchorY(this.posY2 - n2 + n);
    }

    final boolean canOccupy(final int n, final int n2) {
        return this.hitTest(n, n2);
    }

    /**
     * Clears, rather than sets, the given bits of flags3; only a value of exactly 32 also calls
     * checkHit.
     */
    public final void addFlags(final int n) {
        this.flags3 &= ~n;
        if (n == 32) {
            this.checkHit(4, n, 0);
        }
    }

    static {
        // Sets shared defaults once per class load; all actors share these values until code
        // changes them.
        Actor.pool = new Actor[200];
        Actor.level = 7;
        Actor.frameLimit = 13;
        Actor.nextId = 0;
        Actor.scratch = new int[4];
        Actor.screenHeight4 = 768;
        // All four blocking flags start false, so no command is blocked by them until one is set.
        Actor.flagCollide = false;
        Actor.actionPending = false;
        Actor.attacked = false;
        Actor.dashing = false;
    }
}
