/*
 * Actor is the game's entity type. Each instance carries a position (posX2/posY2), velocities, an
 * action number with its stateTimer, bounds, flag words and a per-kind stats2 table. Static fields
 * hold the shared entity pool and the buffers of screen-wide effects. handleEvent reacts to
 * numbered event codes for one enemy behaviour: set-up on -1 or 4, a per-tick update on 0,
 * follow-up actions on 2, and damage on 1002/1005/1027/1017. runBehavior drives effect actors
 * through three phases keyed on its argument: -1 fills or allocates the shared buffers, 0 advances
 * them, and 9 releases them, so -1 must come first for a given flags2. Both methods branch on
 * flags2 to pick the variant.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;

/**
 * Every static field below is shared by all Actors, so the effect buffers filled by one effect
 * actor are what any other actor with the same flags2 reads and advances.
 */
final class Actor implements LayoutConstants, StateMachineTable {

    /**
     * Read by runBehavior; handleEvent declares a local of the same name taken from
     * Game.currentLevel, which hides this field inside that method.
     */
    static Actor                      player;
    private static int                fadeSteps;
    private static int                dropSpeed;
    private static int[]              zoneY;
    private static int                damage;
    private static int                savedVelX;
    private static int                savedVelY;
    private static int[]              zoneX;
    private static BitmapWrapper[]    drawBackground;
    /**
     * Fixed 200 slots; both scans in runBehavior stop at the first null entry, so live actors must
     * sit packed from index 0 for all of them to be visited.
     */
    private static Actor[]            pool                 = new Actor[200];
    private static int                noValue              = -86065491;
    private static int                counter              = 0;
    /**
     * Four-int buffer handed to scaleBounds; each call overwrites it, so a returned rectangle must
     * be used before the next scaleBounds call.
     */
    private static int[]              scratchRect2         = new int[4];
    static boolean                    paused               = false;
    public static boolean             bossActive           = false;
    /**
     * Triangle heights for the large, medium and small background images; each image is 20 pixels
     * wider than its height, giving widths 50, 30 and 24.
     */
    private static int[]              laneHeights          = {30, 10, 4};
    /**
     * Lower and upper bounds of the random scroll speed of a background line, before it is
     * multiplied by the layer number (index + 1); layer 0 gets 768..2048 and layer 5 gets
     * 4608..12288.
     */
    private static int                scrollSpeedMin       = 768;
    private static int                fixedOne             = 2048;
    /**
     * Five parallel 30-entry particle tables: positions in particleX/particleY, per-axis step
     * sizes in byteFrames2 (y) and byteSlots (x), and a 0..3 pick in byteSprites.
     */
    private static short[]            particleX            = new short[30];
    private static byte[]             byteSprites          = new byte[30];
    private static short[]            particleY            = new short[30];
    private static byte[]             byteFrames2          = new byte[30];
    private static byte[]             byteSlots            = new byte[30];
    /**
     * Set once the particle tables are filled; while it stays true, a later phase -1 with flags2
     * 15 skips refilling them.
     */
    private static boolean            isNew                = false;
    /**
     * Only the first gridSize particles are advanced each tick, even though set-up fills all 30.
     */
    private static int                gridSize             = 20;
    private static boolean            flagFocus            = false;
    private static boolean            flagLoop             = false;
    /**
     * Parameters of the streak effect (flags2 8): how many streaks may respawn, speed range, and
     * the x and y ranges new streaks are placed in.
     */
    private static int                bulletLimit;
    private static int                bulletMinSpeed;
    private static int                bulletMaxSpeed;
    private static int                bulletMinY;
    private static int                bulletMaxY;
    private static int                bulletMinX;
    private static int                bulletMaxX;
    /**
     * Six ints per streak: start x, start y, end x, end y, a negative speed, and a random value
     * drawn from 45..48 or 89..92 depending on bulletVertical.
     */
    private static int[]              bulletData;
    /**
     * Chooses the travel direction: false adds the negative speed so coordinates fall, true
     * subtracts it so they rise.
     */
    private static boolean            bulletDirFlip;
    /**
     * When true the streaks advance along x (indices 0 and 2); when false they advance along y and
     * end x (indices 1 and 2).
     */
    private static boolean            bulletVertical;
    /**
     * Eighty-entry dust tables: positions, a per-point drift of -1, 0 or 1, and a fall class in
     * byteFlags where 0 falls twice as fast.
     */
    private static int[]              debrisX;
    private static int[]              debrisY;
    private static int[]              dustDrift;
    private static byte[]             byteFlags;
    /**
     * Two entries giving the range the wind value (held in action) is drawn from in the dust
     * effect.
     */
    private static int[]              debrisSizes;
    /**
     * Contact hits on the player (attack action 105 and the top and bottom edges of the flags2 14
     * effect) are sent only while this is zero or less.
     */
    static int                        cooldown;
    /**
     * Action 111 holds for as long as this stays true, then returns to 106.
     */
    private static boolean            keepHolding;
    private static int[]              zoneRect;
    /**
     * Copied into the actor by the default branch of event code 2.
     */
    private static int[]              restPoints;
    Actor                             target;
    Actor                             owner;
    SoundEngine                       sprite;
    int                               flags3;
    /**
     * Per-kind table read by handleEvent: [1] is an x base, [6] a mode where 2 enables the ranged
     * patrol, [7] and [8] window edges relative to [1], [9] the sprite variant, [10] the behaviour
     * parameter and [11] the stateTimer count before action 106 dispatches.
     */
    int[]                             stats;
    int[]                             bounds;
    int                               flags;
    int                               flags2;
    /**
     * In handleEvent this is the behaviour state. runBehavior reuses it as a duration for flags2
     * 1, 2, 5, 11 and 13, as three packed byte durations for 3, and as the current wind for 10.
     */
    int                               action;
    public int                        stateTimer;
    int                               posX2;
    int                               posY2;
    int                               nextState;
    int                               forceJumpX;
    int                               velX;
    int                               velY2;
    int                               forceJumpY;
    int                               kind;
    int[]                             stats2               = null;

    /**
     * Returns false only for code 1 in action 113 with subCode other than 115, and for code 8 in
     * action 123; every other path returns true. actor is consulted only by code 4.
     */
    private boolean handleEvent(int code, int actor, int subCode) {
        // Follow-up action used when flags2 is nonzero after a turn-around check.
        int alertAction = 106;
        boolean handled = true;
        Actor player = Game.currentLevel;

        events: switch (code) {
            case -1:
            case 4:
                // Code -1 always passes this test; code 4 passes only when actor is 32, any other
                // value skips set-up.
                if (code != -1 && (code != 4 || actor != 32)) {
                    break;
                }

                resetState();

                // This variant is the one in place while the action is chosen below; the block
                // after setBehaviorParam sets the final value.
                if (hasFlag2(4)) {
                    sprite.variant = 0;
                } else {
                    sprite.variant = 3;
                }

                // With bit 2048 in flags the actor goes through hitTest(65536, 122), which action
                // 122's wait below depends on; without it the actor starts idle in action 1.
                if (hasFlag2(2048)) {
                    hitTest(65536, 122);
                } else {
                    setAction(1);
                }

                addFlag(32768);
                setBehaviorParam(stats2[10]);

                // Final variant: stats2[9], except that bit 4 with a zero stats2[9] gives 0.
                if (hasFlag2(4) && stats2[9] == 0) {
                    sprite.variant = 0;
                    break;
                }

                sprite.variant = stats2[9];
                break;

            case 0: {
                // Action 122 waits until the player is within 80 units vertically and within
                // screenWidth - 100 horizontally. It then aims at the far screen edge it faces, at
                // camera top plus its own height plus 60, and switches to 123.
                if (action == 122) {
                    if (Math.abs(player.posY2 - posY2) <= 80 && distanceFrom(player) <= screenWidth - 100) {
                        if (isFacingRight()) {
                            setTarget(Game.cameraX + screenWidth, Game.cameraY2 + (bounds[3] - bounds[1]) + 60);
                        } else {
                            setTarget(Game.cameraX, Game.cameraY2 + (bounds[3] - bounds[1]) + 60);
                        }

                        setAction(123);
                    }
                    break;
                }

                // Outside action 112, a positive cell type under the actor feeds applyFrameFlags
                // with the type minus one, e.g. type 3 gives 2.
                if (action != 112 && currentCellType() > 0) {
                    applyFrameFlags(currentCellType() - 1);
                }

                this.moveAlongGround();
                this.applyGravity(true);

                if (this.isSelectable()) {
                    this.applyMove(false, true);
                }

                // A player 120 or more units away vertically forces zoneId to -1, which disables
                // every zone-triggered transition below.
                int zoneId = findZoneId(zoneRect);

                if (Math.abs(player.posY2 - posY2) >= 120) {
                    zoneId = -1;
                }

                // Captured before the hitTest below can change the actor, and used by action 109
                // to decide whether to call applyStatusFlag.
                int cellType = currentCellType();

                // hitTest sits last in the && chain, so it is only called when the player is in
                // action 16, overlapping, and this actor stands on no positive cell; success makes
                // the actor follow the player and skips the rest of the tick.
                if (player.action == 16 && this.intersects(this.bounds, player.scaleBounds(scratchRect2, 0)) && currentCellType() <= 0 && hitTest(65536, 118)) {
                    followTarget(player);
                    break;
                }

                // flags2 0 and 65536 select two action tables; any other value does nothing
                // further this tick.
                switch (flags2) {
                    case 0:
                        switch (action) {
                            case 1:
                                // Idle actors switch over through hitTest(65536, 106) only when
                                // the player is in a zone, this actor is alive, the player faces
                                // it, and bit 2 is clear.
                                if (zoneId >= 0 && isAlive() && player.isFacing(this) && !hasFlag2(2)) {
                                    hitTest(65536, 106);
                                }
                                // break events leaves the outer switch, skipping the canTurnAhead
                                // check after the action table; only actions 120 and 123 reach
                                // that check.
                                break events;

                            case 119:
                                if (canTurnAhead()) {
                                    setAction(flags2 == 0 ? 1 : 106);
                                }
                                break events;

                            case 120:
                                break;

                            case 123:
                                // Slides the anchor in from the screen edge by two units per
                                // stateTimer tick, e.g. stateTimer 10 puts it 40 units in from the
                                // right edge when facing right; frozen while animation 44 plays.
                                if (sprite.animId != 44) {
                                    setAnchorX(isFacingRight() ? Game.cameraX + screenWidth - 20 - (stateTimer << 1) : Game.cameraX + 20 + (stateTimer << 1));
                                }
                                break;

                            default:
                                halt();
                                break events;
                        }

                        // The follow-up is 1 while flags2 is still 0, otherwise 106.
                        if (canTurnAhead()) {
                            setAction(flags2 == 0 ? 1 : alertAction);
                        }
                        break;

                    case 65536:
                        switch (action) {
                            case 105: {
                                // scaleBounds with -1 yields the attack box; an empty box (left
                                // equals right) never hits.
                                int[] attackRect = scaleBounds(scratchRect2, -1);

                                if (attackRect[0] != attackRect[2] && intersects(attackRect, player.bounds) && cooldown <= 0) {
                                    // Knockback goes away from this actor: -1024 when its centre
                                    // is right of the player's, +1024 otherwise, with -2176 as the
                                    // last value. The player also gets the sign bit through
                                    // addFlags2.
                                    player.runCommand(1006, 160, getCenterX() > player.getCenterX() ? -1024 : 1024, -2176, this);
                                    player.addFlags2(Integer.MIN_VALUE);
                                }

                                halt();
                                break events;
                            }

                            case 106:
                                followTarget(player);

                                // Action 106 chases and only dispatches once stateTimer reaches
                                // stats2[11], e.g. 12 ticks for a value of 12.
                                if (stateTimer >= stats2[11]) {
                                    dispatchAction(zoneId);
                                }
                                break events;

                            case 109:
                                followTarget(player);

                                // Leaving the allowed range clamps the x position and drops back
                                // to chasing in 106.
                                if (this.isOutsideRange()) {
                                    this.clampX();
                                    setAction(106);
                                    break events;
                                }

                                // In mode 2 inside the open window (stats2[7]+stats2[1],
                                // stats2[8]+stats2[1]), e.g. 100..300 for a base of 100 with edges
                                // 0 and 200, the actor runs toward the player at 1536.
                                if (stats2[6] == 2 && posX2 > stats2[7] + stats2[1] && posX2 < stats2[8] + stats2[1]) {
                                    velX = player.posX2 > posX2 ? 1536 : -1536;

                                    // With the sign bit set in flags the run speed is quartered
                                    // (1536 >> 2 = 384), and applyStatusFlag runs only off
                                    // positive cells.
                                    if (hasFlag2(Integer.MIN_VALUE)) {
                                        if (cellType <= 0) {
                                            applyStatusFlag(Integer.MIN_VALUE);
                                        }

                                        velX >>= 2;
                                    }
                                }

                                dispatchAction(zoneId);
                                break events;

                            case 111:
                                if (!keepHolding) {
                                    setAction(106);
                                }
                                break events;

                            case 113:
                                // After three ticks of action 113 the actor either dies (115) or
                                // gets the same reaction as the damage codes further down.
                                if (stateTimer >= 3) {
                                    if (getHp() <= 0) {
                                        setAction(115);
                                    } else {
                                        if (flags2 == 0) {
                                            hitTest(65536, 106);
                                        }

                                        applyFrameFlags(4);

                                        if (stats2[6] == 2) {
                                            addFlags2(Integer.MIN_VALUE);
                                        }
                                    }
                                }
                                break events;

                            case 118:
                                // Leaves 118 only on the tick stateTimer equals exactly 5, with
                                // gravity applied on every tick meanwhile.
                                if (stateTimer == 5) {
                                    setAction(106);
                                }

                                this.applyGravity(true);
                                break events;

                            case 119:
                                if (canTurnAhead()) {
                                    setAction(flags2 == 0 ? 1 : alertAction);
                                }
                                break events;

                            case 120:
                                break;

                            case 123:
                                if (sprite.animId != 44) {
                                    setAnchorX(isFacingRight() ? Game.cameraX + screenWidth - 20 - (stateTimer << 1) : Game.cameraX + 20 + (stateTimer << 1));
                                }
                                break;

                            default:
                                halt();
                                break events;
                        }

                        if (canTurnAhead()) {
                            setAction(flags2 == 0 ? 1 : alertAction);
                        }
                        break;

                    default:
                        break;
                }

                break;
            }

            case 1:
                // For action 113 only subCode 115 counts as handled; any other subCode makes the
                // method return false.
                if (action == 113) {
                    if (subCode != 115) {
                        handled = false;
                    }
                    break;
                }

                if (action == 122) {
                    addFlags(128);
                }
                break;

            case 2:
                // Chooses the next step from the action that was running: 105 goes to 106, 114 to
                // 115, 115 to 116; others set animations, velocities or timers.
                switch (this.action) {
                    case 5:
                        break;

                    case 105:
                        this.stopMotion();
                        changeAction(71, 106);
                        break;

                    case 106:
                        this.setAnim(69);
                        this.stopMotion();
                        break;

                    case 109:
                        // In mode 2 the 70 animation plays when the actor is right of the left
                        // window edge with the player to its left, or left of the right edge with
                        // the player at or right of it.
                        if (this.stats2[6] == 2 && (posX2 > stats2[7] + stats2[1] && player.posX2 < posX2 || posX2 < stats2[8] + stats2[1] && player.posX2 >= posX2)) {
                            this.setAnim(70);
                        }
                        break;

                    case 113:
                        // Restores the velocities held in the shared savedVelX/savedVelY fields.
                        velX = savedVelX;
                        velY2 = savedVelY;
                        break;

                    case 114:
                        changeAction(25, 115);
                        Game.playSound(23);
                        break;

                    case 115: {
                        changeAction(68, 116);
                        // Death spawns effect 13, and bit 8 in flags adds a marker at offset 0,0.
                        this.spawn(13, true);

                        if (this.hasFlag2(8)) {
                            this.spawnMarker(0, 0);
                        }
                        break;
                    }

                    case 116:
                        resetAnimation();
                        break;

                    case 118:
                        // Hit points above 200 go through setLastAction(200); otherwise 200 is
                        // subtracted through addCounter.
                        if (this.getHp() > 200) {
                            this.setLastAction(200);
                        } else {
                            this.addCounter(-200);
                        }

                        this.applyFrameFlags(8);

                        // A hit that empties the hit points moves to dying action 114 instead of
                        // the recoil below.
                        if (this.getHp() <= 0) {
                            this.setAction(114);
                            break;
                        }

                        this.setAnim(76);

                        // Recoil velocity is away from the player: +2560 when the player is on the
                        // left, -2560 otherwise.
                        if (player.posX2 < posX2) {
                            velX = 2560;
                            break;
                        }

                        velX = -2560;
                        break;

                    case 119:
                        // Actions 119 and 120 pin the anchor to the top or bottom bound and start
                        // a 43-tick timer.
                        this.setAnchorY(bounds[1]);
                        addFlag(2);
                        setTimer(43);
                        break;

                    case 120:
                        this.setAnchorY(bounds[3]);
                        addFlags(2);
                        setTimer(43);
                        break;

                    case 122:
                        addFlag(128);
                        break;

                    case 123:
                        this.setTimer(43);
                        // Action 123 starts a 43-tick timer with a vertical velocity of 6400.
                        this.velY2 = 6400;
                        break;

                    default:
                        this.copyPoints(restPoints);
                        break;
                }
                break;

            case 8:
                // Code 8 is reported unhandled only while in action 123.
                if (action == 123) {
                    handled = false;
                }
                break;

            case 1002:
            case 1005:
            case 1027:
                // Shared damage path: subtract the static damage, die at zero or less, otherwise
                // wake an idle actor into 106 and, in mode 2, set the sign bit.
                this.setStateValue(4);
                this.addCounter(-damage);

                if (this.getHp() <= 0) {
                    this.setAction(115);
                    break;
                }

                if (flags2 == 0) {
                    this.hitTest(65536, 106);
                }

                this.applyFrameFlags(4);

                if (this.stats2[6] == 2) {
                    this.addFlags2(Integer.MIN_VALUE);
                }
                break;

            case 1017: {
                // Damage without a death check; the actor goes straight to 113, whose update does
                // the death check after three ticks.
                this.addCounter(-damage);
                this.hitTest(65536, 113);
                break;
            }

            default:
                break;
        }

        return handled;
    }

    /**
     * The argument is a phase code, -1 for set-up, 0 for the per-tick update and 9 for tear-down,
     * and the method always returns true.
     */
    private boolean runBehavior(int timer) {
        // Shared by the streak and blast loops; the flags2 15 branch never changes it, so there it
        // is always 0.
        int index = 0;

        switch (timer) {
            case -1:
                switch (this.flags2) {
                    case 10: {
                        int cameraX = Game.cameraX;
                        int fade = Game.fadeSteps;
                        // Adds 128 and shifts right by 8, dividing by 256 with rounding, e.g. 1000
                        // gives 4; the update's wrap later places every point inside the camera
                        // window.
                        int startX = cameraX + 128 >> 8;
                        int cameraY = Game.cameraY2;
                        int fadeAgain = Game.fadeSteps;
                        int startY = cameraY + 128 >> 8;

                        for (int i = 0; i < 80; i++) {
                            debrisX[i] = Game.randomRange(0, screenWidth) + startX;
                            debrisY[i] = Game.randomRange(0, screenHeight) + startY;
                            // Java's remainder keeps the dividend's sign, so the drift is -1, 0 or
                            // 1.
                            dustDrift[i] = Game.random.nextInt() % 2;

                            // Roughly one point in seven gets class 2, about a quarter of the rest
                            // class 1, and the remainder class 0, which falls twice as fast.
                            if (Game.randomRange(0, 6) == 0) {
                                byteFlags[i] = 2;
                            } else if (Game.randomRange(0, 3) == 0) {
                                byteFlags[i] = 1;
                            } else {
                                byteFlags[i] = 0;
                            }
                        }

                        // The wind value lives in action and starts at 0.
                        this.setAction(0);
                        break;
                    }

                    case 13: {
                        CanvasPainter altGraphics = Game.altGraphics;

                        // Draws go to altGraphics when one exists, otherwise back to
                        // currentGraphics.
                        if (altGraphics == null) {
                            Game.graphics = Game.currentGraphics;
                            break;
                        }

                        Game.graphics = altGraphics;
                        break;
                    }

                    case 14:
                        Game.playSound(22);
                        break;

                    case 15:
                        if (!isNew) {
                            for (int i = 0; i < 30; i++) {
                                // Particles start eight units apart in x (0, 8, ... 232) at a
                                // random percentage of viewHeight in y.
                                particleX[i] = ((short) (i << 3));
                                particleY[i] = ((short) (Game.randomRange(0, 100) * viewHeight / 100));
                                byteFrames2[i] = ((byte) (Game.randomRange(0, 8) + 10));
                                byteSlots[i] = ((byte) (Game.randomRange(0, 6) + 7));
                                byteSprites[i] = ((byte) Game.randomRange(0, 3));
                            }

                            isNew = true;
                        }

                        break;

                    case 16: {
                        // Triangle images for the background effect, a bright and a dim one per size
                        drawBackground = new BitmapWrapper[6];
                        // Two entries per image: zoneX holds a line's x position in 8-bit fixed
                        // point and zoneY its scroll speed.
                        zoneX = new int[12];
                        zoneY = new int[drawBackground.length << 1];

                        // The same buffer is redrawn for every image, with createFromPixels called
                        // after each draw; images 0 to 2 use 196 and images 3 to 5 use 64.
                        int[] bgInts = Level.emptyInts;

                        int size = laneHeights[0] + 20;
                        drawTriangle(bgInts, size, laneHeights[0], 16052408, 196);
                        drawBackground[0] = BitmapWrapper.createFromPixels(bgInts, size, 90, true);
                        drawTriangle(bgInts, size, laneHeights[0], 16052408, 64);
                        drawBackground[3] = BitmapWrapper.createFromPixels(bgInts, size, 90, true);

                        int mediumSize = laneHeights[1] + 20;
                        drawTriangle(bgInts, mediumSize, laneHeights[1], 16052408, 196);
                        drawBackground[1] = BitmapWrapper.createFromPixels(bgInts, mediumSize, 90, true);
                        drawTriangle(bgInts, mediumSize, laneHeights[1], 16052408, 64);
                        drawBackground[4] = BitmapWrapper.createFromPixels(bgInts, mediumSize, 90, true);

                        int smallSize = laneHeights[2] + 20;
                        drawTriangle(bgInts, smallSize, laneHeights[2], 16052408, 196);
                        drawBackground[2] = BitmapWrapper.createFromPixels(bgInts, smallSize, 90, true);
                        drawTriangle(bgInts, smallSize, laneHeights[2], 16052408, 64);
                        drawBackground[5] = BitmapWrapper.createFromPixels(bgInts, smallSize, 90, true);

                        int half = screenWidth / 2;

                        // Give parallax speed and offset to each layer and line
                        for (int i = 0; i < drawBackground.length; i++) {
                            // Per image, entry 0 starts in the left quarter of the screen, e.g.
                            // 0..60 when screenWidth is 240.
                            int offset = Game.randomRange(0, half / 2);
                            int seed = i + 1;
                            zoneX[i << 1] = offset << 8;
                            zoneY[i << 1] = Game.randomRange(scrollSpeedMin, fixedOne) * seed;

                            int j = 0;
                            while (j < 2) {
                                // On the first pass entry 1 is placed at half plus up to half/2
                                // (120..180 for width 240); on the second pass ++j reaches 2 and
                                // the computed offset is not stored.
                                int lineOffset = j * half + Game.randomRange(0, half / 2);

                                if (++j < 2) {
                                    zoneX[(i << 1) + j] = lineOffset << 8;
                                    zoneY[(i << 1) + j] = Game.randomRange(scrollSpeedMin, fixedOne) * seed;
                                }
                            }
                        }

                        break;
                    }

                    default:
                        break;
                }
                break;

            case 0:
                switch (this.flags2) {
                    case 0:
                        // flags2 0 runs a fixed 10 ticks; flags2 1 and 2 run while stateTimer is
                        // below action.
                        if (stateTimer < 10) {
                            startMove();
                        }
                        break;

                    case 1:
                    case 2:
                        if (stateTimer < action) {
                            startMove();
                        }
                        break;

                    case 3: {
                        // action packs three durations, one per byte
                        int first = action >> 16 & 0xff;
                        int second = action >> 8 & 0xff;
                        int third = action & 0xff;

                        // E.g. action 0x0A1414 runs 10 + 20 + 20 = 50 ticks, and only while
                        // Game.isPlaying().
                        if (stateTimer < first + second + third && Game.isPlaying()) {
                            startMove();
                        }
                        break;
                    }

                    case 5:
                        // One-time step on the tick stateTimer equals 1; the <= test keeps this
                        // effect running one tick longer than the < tests of flags2 1 and 2.
                        if (stateTimer == 1) {
                            Game.markFlag(0);
                            Game.resetCamera();
                            Game.applyBlurPass(Game.graphics);
                            Game.updateTimers(Game.frameDelta << 3);
                        }

                        if (stateTimer <= action) {
                            startMove();
                        }
                        break;

                    case 6:
                        if (stateTimer <= 20) {
                            startMove();
                        }
                        break;

                    case 8:
                        if (stateTimer == 1) {
                            // A level whose levelFlags entry is 2 keeps whatever streak parameters
                            // were already in the static fields.
                            if (Game.levelFlags[Game.currentLevel2] != 2) {
                                bulletLimit = 16;
                                bulletMinSpeed = 15;
                                bulletMaxSpeed = 30;
                                bulletVertical = true;
                                bulletMinX = 0;
                                bulletMaxX = screenWidth;
                            }

                            // Each streak starts at a random spot with a length of 8..32 in x and
                            // a negative speed, so with bulletDirFlip false it moves toward the
                            // minimum edge.
                            for (int k = 0; k < bulletData.length / 6; k++) {
                                bulletData[k * 6] = Game.randomRange(bulletMinX, bulletMaxX);

                                if (bulletVertical) {
                                    bulletData[k * 6 + 5] = Game.randomRange(45, 48);
                                } else {
                                    bulletData[k * 6 + 5] = Game.randomRange(89, 92);
                                }

                                bulletData[k * 6 + 1] = Game.randomRange(bulletMinY, bulletMaxY);
                                bulletData[k * 6 + 2] = bulletData[k * 6] + Game.randomRange(8, 32);
                                bulletData[k * 6 + 3] = bulletData[k * 6 + 1];
                                bulletData[k * 6 + 4] = -Game.randomRange(bulletMinSpeed, bulletMaxSpeed);
                            }
                            break;
                        }

                        // A streak reaching its edge is respawned at the opposite edge. At or
                        // beyond bulletLimit it is not respawned; the loop ends there for this
                        // tick, so later streaks are not advanced.
                        for (; index < bulletData.length / 6; index++) {
                            if (!bulletVertical) {
                                bulletData[index * 6 + 1] += bulletDirFlip ? -bulletData[index * 6 + 4] : bulletData[index * 6 + 4];
                                bulletData[index * 6 + 2] += bulletDirFlip ? -bulletData[index * 6 + 4] : bulletData[index * 6 + 4];

                                if (bulletDirFlip ? bulletData[index * 6 + 1] >= bulletMaxY : bulletData[index * 6 + 1] <= bulletMinY) {
                                    if (index >= bulletLimit) {
                                        break;
                                    }

                                    bulletData[index * 6 + 5] = Game.randomRange(89, 92);
                                    bulletData[index * 6] = Game.randomRange(bulletMinX, bulletMaxX);
                                    bulletData[index * 6 + 2] = bulletData[index * 6] + Game.randomRange(8, 32);
                                    bulletData[index * 6 + 1] = bulletDirFlip ? bulletMinY : bulletMaxY;
                                    bulletData[index * 6 + 3] = bulletData[index * 6 + 1];
                                    bulletData[index * 6 + 4] = -Game.randomRange(bulletMinSpeed, bulletMaxSpeed);
                                }
                            } else {
                                bulletData[index * 6] += bulletDirFlip ? -bulletData[index * 6 + 4] : bulletData[index * 6 + 4];
                                bulletData[index * 6 + 2] += bulletDirFlip ? -bulletData[index * 6 + 4] : bulletData[index * 6 + 4];

                                if (bulletDirFlip ? bulletData[index * 6 + 2] >= bulletMaxX : bulletData[index * 6 + 2] <= bulletMinX) {
                                    if (index >= bulletLimit) {
                                        break;
                                    }

                                    bulletData[index * 6 + 5] = Game.randomRange(45, 48);
                                    bulletData[index * 6] = bulletDirFlip ? bulletMinX : bulletMaxX;
                                    bulletData[index * 6 + 2] = bulletData[index * 6] + Game.randomRange(8, 32);
                                    bulletData[index * 6 + 1] = Game.randomRange(bulletMinY, bulletMaxY);
                                    bulletData[index * 6 + 3] = bulletData[index * 6 + 1];
                                    bulletData[index * 6 + 4] = -Game.randomRange(bulletMinSpeed, bulletMaxSpeed);
                                }
                            }
                        }
                        break;

                    case 9:
                        startMove();
                        break;

                    case 10:
                        // Wind changes at stateTimer 80 or when out of range. A range spanning
                        // zero (product negative) steps a nonzero wind one unit toward 0 and sets
                        // stateTimer to 77, three ticks short of 80, e.g. 3, 2, 1, 0; otherwise a
                        // new random wind is drawn.
                        if (stateTimer >= 80 || !inRange(action, debrisSizes[0], debrisSizes[1])) {
                            if (action != 0 && debrisSizes[0] * debrisSizes[1] < 0) {
                                action -= action > 0 ? 1 : -1;
                                stateTimer = 77;

                                if (action == 0) {
                                    // Negated Java remainder, so the pause restarts stateTimer
                                    // somewhere in -29..29.
                                    stateTimer = -(Game.random.nextInt() % 30);
                                }
                            } else {
                                stateTimer = -(Game.random.nextInt() % 30);
                                action = Game.randomRange(debrisSizes[0], debrisSizes[1]);
                            }
                        }

                        // Each point moves by its drift plus the wind and wraps into the camera
                        // window; e.g. screenWidth 240, cameraX 100 and x 345 give (345 - 100 +
                        // 240) % 240 + 100 = 105.
                        for (int n = 0; n < 80; n++) {
                            debrisX[n] += dustDrift[n] + action;
                            debrisY[n]++;

                            if (byteFlags[n] == 0) {
                                debrisY[n]++;
                            }

                            // Wrap within the visible screen
                            debrisX[n] = (debrisX[n] - Game.cameraX + screenWidth) % screenWidth + Game.cameraX;
                            debrisY[n] = (debrisY[n] - Game.cameraY2 + screenHeight) % screenHeight + Game.cameraY2;
                        }

                        // Without an entityHelper the wind is zeroed after setPendingPos(-7, 8).
                        if (Game.entityHelper == null) {
                            setPendingPos(-7, 8);
                            action = 0;
                        }

                        startMove();
                        break;

                    case 11: {
                        if (stateTimer < action) {
                            startMove();
                        }

                        // computeArc gives the blast radius, and actors within radius plus 20 are
                        // hit. Squared distances are compared, e.g. radius 40 allows 3600, so
                        // offsets 30 and 50 (3400) are inside.
                        int result = computeArc(stateTimer);

                        for (; index < pool.length; index++) {
                            Actor entity = pool[index];

                            if (entity == null) {
                                break;
                            }

                            // On the last tick (stateTimer == action - 1) every matching alive
                            // actor is hit regardless of distance.
                            if ((entity.isFriendly() && entity.isSelectable() || entity.kind == 46 || entity.kind == 7) && ((entity.posX2 - posX2) * (entity.posX2 - posX2)
                                    + (entity.posY2 - posY2) * (entity.posY2 - posY2) <= (result + 20) * (result + 20)
                                    || stateTimer == action - 1 && entity.isAlive())) {
                                entity.runCommand(1027, 10000, -1, -1, player);
                            }
                        }
                        break;
                    }

                    case 12: {
                        // The goal is frame 20 of sprite 30 offset by the camera. While below it
                        // the actor steps its anchor 30 up and 30 sideways toward it, then hands
                        // over to setTarget.
                        int frameX = Game.sprites[30].getFrameX(20);
                        int frameY = Game.sprites[30].getFrameY(20);
                        int bossX = frameX + Game.cameraX;
                        int bossY = frameY + Game.cameraY2;

                        if (posY2 > bossY) {
                            if (posY2 > bossY) {
                                setAnchorY(posY2 - 30);
                            }

                            if (posX2 > bossX) {
                                setAnchorX(posX2 - 30);
                            }

                            if (posX2 < bossX) {
                                setAnchorX(posX2 + 30);
                            }

                            startMove();
                            break;
                        }

                        setTarget(bossX, bossY);
                        break;
                    }

                    case 13:
                        if (stateTimer <= action) {
                            startMove();
                        }
                        break;

                    case 14:
                        // Only while bossActive: each bit of flags arms one screen edge 30 units
                        // deep. Left calls hitTest on the player, while top, bottom and right send
                        // runCommand 1003; top and bottom also wait for cooldown.
                        if (bossActive) {
                            startMove();

                            if (hasFlag2(32) && stateTimer % 2 == 0) {
                                Game.playSound(22);
                            }

                            if (hasFlag2(1) && player.bounds[0] - Game.cameraX < 30) {
                                player.hitTest(458752, 701);
                            }

                            if (hasFlag2(4) && player.bounds[1] - Game.cameraY2 < 30 && cooldown <= 0) {
                                player.runCommand(1003, 80, 0, 0, this);
                            }

                            if (hasFlag2(8) && cooldown <= 0 && player.bounds[3] - Game.cameraY2 > screenHeight - 30) {
                                player.runCommand(1003, 80, 0, 0, this);
                            }

                            if (hasFlag2(2) && player.bounds[2] - Game.cameraX > screenWidth - 30) {
                                player.runCommand(1003, 80, 0, 0, this);
                            }
                        }
                        break;

                    case 15:
                        startMove();

                        // With no entityHelper, phase 27 or locked input freezes the particles and
                        // leaves nextState unchanged.
                        if (Game.entityHelper == null && (Game.phase == 27 || Game.inputLocked)) {
                            break;
                        }

                        // Priority order: helper bit 512 gives 19, helper bit 4096 gives 9, no
                        // helper with the player in action 703 gives 19, anything else 302.
                        if (Game.entityHelper != null && Game.entityHelper.hasFlag2(512)) {
                            nextState = 19;
                        } else if (Game.entityHelper != null && Game.entityHelper.hasFlag2(4096)) {
                            nextState = 9;
                        } else if (Game.entityHelper == null && player.action == 703) {
                            nextState = 19;
                        } else {
                            nextState = 302;
                        }

                        // Particles move down by byteFrames2 and left by byteSlots; the while
                        // loops wrap them into 0..screenHeight and 0..screenWidth, ends included.
                        for (int u = 0; u < gridSize; u++) {
                            particleY[u] += byteFrames2[u];
                            particleX[u] -= byteSlots[u];

                            while (particleY[u] < 0) {
                                particleY[u] += screenHeight;
                            }

                            while (particleY[u] > screenHeight) {
                                particleY[u] -= screenHeight;
                            }

                            while (particleX[u] > screenWidth) {
                                particleX[u] -= screenWidth;
                            }

                            while (particleX[u] < 0) {
                                particleX[u] += screenWidth;
                            }
                        }

                        // The focus event fires when randomRange returns 40 from 0..50 while the
                        // player is in action 200, or from 0..400 otherwise; dropSpeed then counts
                        // up each tick.
                        if (Game.randomRange(0, player.action == 200 ? 50 : 400) == 40 && !flagFocus) {
                            flagFocus = true;
                            dropSpeed = 0;
                            flagLoop = Game.randomRange(0, 3) == 0 ? true : index != 0;
                        }

                        if (flagFocus) {
                            dropSpeed++;
                        }
                        break;

                    case 16:
                        startMove();

                        for (int h = 0; h < drawBackground.length; h++) {
                            for (int p = 0; p < 2; p++) {
                                // Speed times frameDelta is taken before dividing by 1000 so small
                                // steps are kept, e.g. 1536 * 50 / 1000 = 76 units, under a third
                                // of a pixel in 8-bit fixed point.
                                zoneX[(h << 1) + p] += zoneY[(h << 1) + p] * Game.frameDelta / 1000;

                                if (zoneX[(h << 1) + p] > screenWidth << 8) {
                                    // A line past the right edge restarts one image width left of
                                    // the screen so it slides back in.
                                    zoneX[(h << 1) + p] = -(drawBackground[h].getWidth() << 8);
                                }
                            }
                        }

                        if (Game.entityHelper != null && Game.entityHelper.hasFlag2(512)) {
                            nextState = 19;
                            break;
                        }

                        if (Game.entityHelper != null && Game.entityHelper.hasFlag2(4096)) {
                            nextState = 9;
                            break;
                        }

                        nextState = 1000;
                        break;

                    case 17: {
                        int hx = Game.cameraX + 179;
                        int hy = Game.cameraY2 + 17;

                        // Moves toward the point 179, 17 from the camera origin, passed to canMove
                        // in 8-bit fixed point; once canMove returns true it sets that target and
                        // bonusTimer to 10.
                        if (!canMove(hx << 8, hy << 8, 6400)) {
                            startMove();
                            break;
                        }

                        setTarget(hx, hy);
                        Game.bonusTimer = 10;
                        break;
                    }

                    case 18: {
                        // Moves until its animation finishes; half the bounding width is the blast
                        // radius, with the same plus-20 and last-tick rules as flags2 11 but a
                        // wider list of kinds.
                        if (!sprite.isFinished()) {
                            startMove();
                        }

                        computeBounds();
                        int sum = bounds[2] - bounds[0] >> 1;

                        for (int k = 0; k < pool.length; k++) {
                            Actor entity = pool[k];

                            if (entity == null) {
                                break;
                            }

                            if ((entity.isFriendly() && entity.isSelectable() || entity.kind == 46 || entity.kind == 7 || entity.kind == -9 || entity.kind == 83
                                    || entity.kind == 62 || entity.kind == 80 || entity.kind == 81 || entity.kind == -14) && ((entity.posX2 - posX2)
                                    * (entity.posX2 - posX2) + (entity.posY2 - posY2) * (entity.posY2 - posY2) <= (sum + 20) * (sum + 20)
                                    || stateTimer == action - 1 && entity.isAlive())) {
                                entity.runCommand(1027, 10000, -1, -1, player);
                            }

                            // Actors of kind -12 restart their animation. Those with flags2 2 also
                            // spawn a kind -4 actor at the camera-relative screen point, with
                            // nextState one below this actor's.
                            if (entity.kind == -12) {
                                entity.resetAnimation();

                                if (entity.flags2 == 2) {
                                    createActor(-4, Game.cameraX + getScreenX(), Game.cameraY2 + getHeightAt(0), 30, 0, Game.sprites[9]).nextState = nextState - 1;
                                }
                            }
                        }
                        break;
                    }

                    default:
                        break;
                }
                break;

            case 9:
                switch (this.flags2) {
                    case 5:
                        Game.clearTileFlag(0);
                        Game.activeMask = 0;
                        break;
                    case 16:
                        // Drops the background images and line tables, so a later phase 0 with
                        // flags2 16 needs a new phase -1 first.
                        drawBackground = null;
                        zoneX = null;
                        zoneY = null;
                        break;
                    default:
                        break;
                }
                break;

            default:
                break;
        }

        return true;
    }

    /**
     * Tests bits of flags, not flags2; the result is true when any bit of aFlag is set, so
     * Integer.MIN_VALUE tests the sign bit.
     */
    private boolean hasFlag2(int aFlag) {
        return (flags & aFlag) != 0;
    }
}
