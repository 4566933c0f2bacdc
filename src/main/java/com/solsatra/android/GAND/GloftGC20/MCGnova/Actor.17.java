/*
 * Actor keeps one game object's position, velocity, action number, timers and two int arrays:
 * stats, a per-actor working array, and stats2, per-kind settings read when the actor starts.
 * Static fields hold what all actors share: the player, a fixed 200-slot pool and small scratch
 * buffers that later calls overwrite. The private handlers take an opcode. The -1 (and sometimes
 * -2) branch copies settings from stats2, the 0 branch checks contact with the player and moves
 * the action on through setAction, and numbered events such as 1002 or 1027 apply damage. The draw
 * methods paint the sprite with child actors, beams or overlays, chosen by action or sprite
 * sequence.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

final class Actor implements LayoutConstants, StateMachineTable {
    private static int       tick;
    static Actor player;
    private static int       stepCount;
    private static boolean fireHeld2;
    private static boolean alertA;
    private static int       damage;
    /**
     * Fixed capacity of 200. onEventC stops scanning at the first null slot, so live actors must
     * sit packed at the front for its overlap check to reach them all.
     */
    private static Actor[] pool = new Actor[200];
    private static int       layerCount = 7;
    private static int       nextId = 0;
    private static int       animPhase = 0;
    /**
     * Shared four-int buffer. computeDirection returns it directly and drawBody fills it, so a
     * caller must read the result before either runs again.
     */
    private static int[]     scratch = new int[4];
    /**
     * Shared rectangle buffer for handleEvent3, onFrameEvent and onEventD. Each fills it afresh
     * before use, so none may keep a reference across calls.
     */
    private static int[]     scratchRect2 = new int[4];
    /**
     * Written by scaleBounds in onEventE and then tested against the player's bounds.
     */
    private static int[]     boundsBuffer = new int[4];
    static boolean paused = false;
    private static int angleCycle = -86065491;
    private static int       baseSpeed = 2048;
    private static boolean attacked;
    /**
     * Set true by handleEvent3 once the swing begins, and again on every update while it runs.
     */
    private static boolean bumped;
    static int       cooldown;
    private static int       aimDirection;
    /**
     * Colour array handed to every drawBeam call.
     */
    private static int[]     lineColors;
    private static int[]     routeBuffer;
    /**
     * Passed to handleAction as the fourth argument, after rangeY, in onEventD.
     */
    private static int[]     rangeX;
    private static int[]     rangeY;
    private static int[][]   pathTable;

    Actor target;
    Actor partner;
    SoundEngine    sprite;
    public int              timer;
    int prevX;
    int prevY;
    int[]                stats;
    int[]                bounds;
    int flags2;
    int action;
    public int stateTimer;
    int subState;
    int posX2;
    int posY2;
    int nextState;
    int layer;
    int velX;
    int velY2;
    int orientation;
    int kind;
    /**
     * Null until set. The handlers read stats2 without a null check, so it must be filled before
     * any of them runs.
     */
    int[] stats2 = null;
    /**
     * drawWithAttachments reads children[0] to children[2] with no null check. onEventD and
     * onEventE only write slot 0.
     */
    Actor[] children = null;

    // Picks the player's grab animation from the angle between the player and this actor.
    private void chooseAnimation() {
        // The angle runs from the player's centre to this actor's position. The bands below are
        // then read in that unit.
        int angle = computeVector(player.getCenterX(), player.getCenterY(), posX2, posY2);
        if (player.hasFlag(1)) {
            // Mirrors the angle when the player has flag 1. For example, 100 becomes 412, which
            // falls in the top band and picks animation 105.
            angle = 512 - angle;
        }
        // Four bands: above 170 picks 105, 129 to 170 picks 106, 86 to 128 picks 107, and 85 or
        // less picks 103.
        if (angle > 170) {
            player.setAnim(105);
        } else if (angle > 128) {
            player.setAnim(106);
        } else if (angle > 85) {
            player.setAnim(107);
        } else {
            player.setAnim(103);
        }
    }

    private boolean handleEvent3(int x, int y) {
        boolean result = true;
        // Opcode -2 only resets physics and returns true, without building the contact rectangle.
        if (x == -2) {
            resetPhysics();
        } else {
            int[] arr = scratchRect2;

            // Builds the trigger rectangle from stats2: the offset is stats2[8] and [9], the size
            // stats2[6] and [7]. For example, posX2 100, stats2[8] -10 and stats2[6] 20 give x
            // from 90 to 110.
            arr[0] = stats2[8] + posX2;
            arr[1] = stats2[9] + posY2;
            arr[2] = stats2[8] + stats2[6] + posX2;
            arr[3] = stats2[9] + stats2[7] + posY2;

            initPool(arr);

            if (x == 1) {
                switch (y) {
                    case 1:
                        // This is the only path that can return false: the result is just the
                        // player's flag2 bit 1.
                        result = player.hasFlag2(1);
                        break;
                    default:
                        switch (action) {
                            case 1:
                                // In action 1, opcode 1 clears both link slots.
                                attach(0, null);
                                attach(1, null);
                                break;
                            default:
                                break;
                        }
                        break;
                }
            } else {
                if (x == 2) {
                    switch (action) {
                        case 1: {
                            int ty = posY2 - 28;
                            // Spawns above the actor at posY2-28. If a point 15 pixels higher lies
                            // outside entityHelper's bounds, it spawns at posY2+22 instead, which
                            // keeps the spawn inside that area.
                            int drawY = GameCanvas.entityHelper != null && !containsPoint(posX2, ty - 15, GameCanvas.entityHelper.bounds) ? posY2 + 22 : ty;
                            createOwned(posX2, drawY, 14, 0);
                            createProjectile(posX2, posY2, 5, 8, 1);
                            break;
                        }
                        case 2: {
                            // If hitTest fails on entering action 2, the actor falls straight back
                            // to action 0.
                            if (player.hitTest(196608, 300)) {
                                // When the player's flags2 is 196608 with low word 302, the player
                                // toggles and plays 104 instead of the angle-based animation.
                                if (player.flags2 == 196608 && player.getLowWord() == 302) {
                                    player.toggleActive();
                                    player.setAnim(104);
                                } else {
                                    chooseAnimation();
                                }
                                player.halt();
                                player.sendNotify(player.sprite.sequenceId, 196608, 301);
                                GameCanvas.playSound(25);
                                break;
                            }
                            setAction(0);
                            break;
                        }
                        case 4: {
                            // Sets up the swing. stats[0] is the start angle, stats[1] the signed
                            // step in 8.8 fixed point, stats[2] the radius and stats[3] the
                            // current angle.
                            int v = computeVector(posX2, posY2, player.getCenterX(), player.getCenterY());
                            this.stats[0] = v;
                            // The radius is the plain vertical offset when the level flag is not 2
                            // and the player's flags2 is 65536. Otherwise getRandomDelta derives
                            // it from both offsets.
                            if (GameCanvas.levelFlags[GameCanvas.currentLevel2] != 2 && player.flags2 == 65536) {
                                this.stats[2] = player.posY2 - posY2;
                            } else {
                                this.stats[2] = getRandomDelta(posX2 - player.getCenterX(), posY2 - player.getCenterY());
                            }
                            // Swing direction follows the player's motion, or its side when standing still.
                            boolean f = player.velX != 0 && player.velX < 0 || player.velX == 0 && player.getCenterX() > getCenterX();
                            // Gives a step of -1024 or +1024, which is -4 or +4 whole units after
                            // the >>8 used in action 4.
                            this.stats[1] = (f ? -4 : 4) << 8;
                            this.stats[3] = this.stats[0];
                            // Called once here, and its result is ignored, before action 4 starts
                            // calling it on each update.
                            canProceed();
                            bumped = true;
                            player.halt();
                            player.hitTest(196608, 300);
                            player.sendNotify(99, 196608, 301);
                            break;
                        }
                        case 7: {
                            // Pushes the player along the vector from this actor to the player's
                            // centre, with y negated when it is applied.
                            int[] a = getDirection(2560, posX2, posY2, player.getCenterX(), player.getCenterY());
                            player.setPosition2(a[0], -a[1]);
                            player.hitTest(131072, 201);
                            break;
                        }
                        default:
                            break;
                    }
                }
                if (x == 0) {
                    // Three conditions must all hold to engage: the trigger rectangle overlaps the
                    // player, this actor faces the player, and f shows the player's state allows a
                    // grab.
                    boolean intersects = intersects(arr, player.bounds);
                    boolean isFacing = isFacing(player);
                    boolean f = player.flags2 == 65536 && player.action != 21 && player.action != 33 && player.action != 20
                            && (player.action < 13 || player.action > 15) || player.flags2 == 131072 || player.flags2 == 524288
                            || player.flags2 == 196608 && hasFlag2(2);

                    // In flags2 196608 with action 302, facing is inverted and engagement is
                    // forced on.
                    if (player.flags2 == 196608 && player.action == 302) {
                        isFacing = !isFacing;
                        f = true;
                    }

                    switch (action) {
                        case 0:
                            if (f && intersects && isFacing) {
                                setAction(1);
                            }
                            break;

                        case 1: {
                            // While in action 1, both linked targets are kept moving. Target 1
                            // switches to animation 9 once its last frame is reached.
                            Actor a = getLinkedTarget(0);
                            if (a != null) {
                                a.startMove();
                            }

                            Actor b = getLinkedTarget(1);
                            if (b != null) {
                                b.startMove();

                                if (b.sprite.frameIndex == b.sprite.getFrameCount() - 1) {
                                    b.setAnim(9);
                                }
                            }

                            // The actor stays in action 1 while contact and facing hold, and goes
                            // to 2 only when fireHeld2 is set. Losing either condition drops it to
                            // 0.
                            if (intersects && isFacing) {
                                if (fireHeld2) {
                                    setAction(2);
                                }
                                break;
                            }
                            setAction(0);
                            break;
                        }

                        case 2: {
                            // Action 2 waits for the player's animation to finish. It goes to 4
                            // only while the player's flags2 stays 196608, and otherwise resets to
                            // 0.
                            if (player.flags2 == 196608) {
                                if (player.sprite.isFinished()) {
                                    setAction(4);
                                }
                                break;
                            }
                            setAction(0);
                            break;
                        }

                        case 4: {
                            if (canProceed() && player.flags2 == 196608) {
                                bumped = true;
                                paused = true;

                                // Once the player's sequence 99 finishes, the player loops 101 for
                                // the rest of the swing.
                                if (player.sprite.sequenceId == 99 && player.sprite.isFinished()) {
                                    player.setAnim(101);
                                }

                                final int[] s = this.stats;

                                int oldAngle = s[3];
                                int b = this.stats[1] >> 8;

                                // The angle grows by stateTimer*8/3 plus the whole-unit step. For
                                // example, with step 1024, stateTimer 3 and an old angle of 700,
                                // this gives 700+8+4=712. With step -1024 it gives 700-8-4=688.
                                s[3] = (this.stats[1] >= 0 ? (stateTimer << 3) / 3 : (-stateTimer << 3) / 3) + b + oldAngle;

                                int angle = this.stats[3];

                                // Converts polar to screen coordinates. The sine of the angle
                                // gives x, and the sine of halfLimit minus the angle gives y, both
                                // scaled by the radius and shifted right 8. y is subtracted
                                // because screen y grows downward.
                                player.setTarget((this.stats[2] * GameCanvas.sineTableValue(angle) >> 8) + posX2,
                                        -(this.stats[2] * GameCanvas.sineTableValue(GameCanvas.halfLimit - angle) >> 8) + posY2);

                                // Stop the swing once it passes its end angle.
                                if (this.stats[1] > 0 && angle >= 853 || this.stats[1] < 0 && angle <= 682) {
                                    // Places the player exactly at the end angle rather than at
                                    // the overshoot, then holds the actor in action 7.
                                    int limit = this.stats[1] > 0 ? 853 : 682;

                                    player.setTarget((this.stats[2] * GameCanvas.sineTableValue(limit) >> 8) + posX2,
                                            -(GameCanvas.sineTableValue(GameCanvas.halfLimit - limit) * this.stats[2] >> 8) + posY2);
                                    setAction(7);
                                }
                                break;
                            }
                            setAction(0);
                            break;
                        }

                        case 7:
                            // Action 7 lasts 16 updates, then returns to 0 so the actor can grab
                            // again.
                            if (stateTimer > 15) {
                                setAction(0);
                            }
                            break;

                        default:
                            break;
                    }
                }
            }
        }
        return result;
    }

    // Casts rays in two fans of angles towards the view area and reports whether
    // one of them gets there without crossing a solid tile.
    private boolean hasClearShot() {
        Actor view = GameCanvas.viewActor;
        int centerX = getCenterX();
        int startY;
        // Rays start 5 pixels inside the top edge when aimDirection is positive, and 5 pixels
        // inside the bottom edge otherwise.
        if (aimDirection > 0) {
            startY = bounds[1] + 5;
        } else {
            startY = bounds[3] - 5;
        }
        // The first fan covers six angles in degrees: 155 to 180, or 335 to 360 when facing left,
        // in steps of 5.
        int angle = isFacingRight() ? 155 : 335;
        boolean found = false;
        for (int tries = 0; tries <= 5; tries++) {
            // Degrees are turned into table units by fullTurn*angle/360. Each ray is 200 pixels
            // long.
            int endX = (GameCanvas.sineTableValue(GameCanvas.fullTurn * angle / 360) * 200 >> 8) + centerX;
            int rad = GameCanvas.fullTurn * angle / 360;
            int[] hit = findIntersection(centerX, startY, endX, startY - (GameCanvas.sineTableValue(GameCanvas.halfLimit - rad) * 200 >> 8), view.bounds);
            // A null hit means the ray never reaches the view actor's bounds, so that angle is
            // skipped.
            if (hit != null) {
                // tiles[0] holds the count. Each later entry packs one tile coordinate in the high
                // 16 bits and the other in the low 16. Any tile value of 20 or more blocks the
                // ray.
                int[] tiles = traceLine(centerX, startY, hit[0], hit[1]);
                boolean blocked = false;
                for (int t = 1; t <= tiles[0]; t++) {
                    if (GameCanvas.tileAt(tiles[t] >> 16, tiles[t] & 0xffff) >= 20) {
                        blocked = true;
                        break;
                    }
                }
                if (!blocked) {
                    found = true;
                    break;
                }
            }
            angle += 5;
        }
        // The second fan runs only if the first found nothing. It sweeps 205 down to 180, or 25
        // down to 0, in steps of 5.
        int angle2 = isFacingRight() ? 205 : 25;
        for (int tries = 0; !found && tries <= 5; tries++) {
            int endX = (GameCanvas.sineTableValue(GameCanvas.fullTurn * angle2 / 360) * 200 >> 8) + centerX;
            int rad = GameCanvas.fullTurn * angle2 / 360;
            int[] hit = findIntersection(centerX, startY, endX, startY - (GameCanvas.sineTableValue(GameCanvas.halfLimit - rad) * 200 >> 8), view.bounds);
            if (hit != null) {
                int[] tiles = traceLine(centerX, startY, hit[0], hit[1]);
                boolean blocked = false;
                for (int t = 1; t <= tiles[0]; t++) {
                    if (GameCanvas.tileAt(tiles[t] >> 16, tiles[t] & 0xffff) >= 20) {
                        blocked = true;
                        break;
                    }
                }
                if (!blocked) {
                    return true;
                }
            }
            angle2 -= 5;
        }
        return found;
    }

    private void drawWithAttachments() {
        int shift = 0;
        // Actions 1009, 1010 and 1012 draw this actor as a scrolling background instead of a body
        // with attachments.
        if (action != 1009 && action != 1010 && action != 1012) {
            drawSprite();
            if (!GameCanvas.isLowDetail() && action != 115 && action != 116) {
                // Flag 4096 hides a child. Otherwise the child's flip is copied from the low bit
                // of its orientation before drawing.
                if (!children[0].hasFlag(4096)) {
                    children[0].sprite.flip = children[0].orientation & 1;
                    children[0].drawSprite();
                }
                if (!children[1].hasFlag(4096)) {
                    children[1].sprite.flip = children[1].orientation & 1;
                    children[1].drawSprite();
                }
                // During action 1013 the third child stays hidden for the first 10 updates.
                if (action != 1013 || stateTimer > 10) {
                    children[2].drawSprite();
                }
            }
            // In action 1014 the beams blink, drawn only on even stateTimer values, unless timer
            // is 1000 or more, which keeps them steady.
            if (action == 1014 && stateTimer != 0 && (timer >= 1000 || (stateTimer & 1) == 0)) {
                for (int i = 0; i < 2; i++) {
                    // Two beams end at stats[6],[7] and stats[8],[9].
                    drawBeam(GameCanvas.graphics, getCenterX(), getCenterY() - 30, stats[(i << 1) + 6], stats[(i << 1) + 6 + 1], lineColors);
                }
            }
        } else {
            // Background layer scrolls in proportion to the camera's position in the level.
            int imageWidth = GameCanvas.backgrounds[9].getFrameWidth(GameCanvas.backgrounds[9].getFrameId(0, 0));
            int levelWidth = GameCanvas.entityHelper.bounds[2] - GameCanvas.entityHelper.bounds[0];
            // Guards the division when the level is exactly one screen wide; the shift then stays
            // 0.
            if (levelWidth - LayoutConstants.SCREEN_WIDTH != 0) {
                // Maps the camera's travel across the level onto the image's spare width. With 400
                // spare level pixels, 100 spare image pixels and the camera 200 in, the shift is
                // -50, or 70 after the +120 below.
                shift = -(GameCanvas.cameraX - GameCanvas.entityHelper.bounds[0]) * (imageWidth - LayoutConstants.SCREEN_WIDTH) / (levelWidth - LayoutConstants.SCREEN_WIDTH);
            }
            // Flag 11 and cameraData[11][1] are set only for this draw and cleared right after.
            // drawBody uses the same bracket.
            GameCanvas.markFlag(11);
            GameCanvas.cameraData[11][1] = 20;
            SoundEngine anim = this.sprite;
            shift += 120;
            anim.offsetX = shift;
            anim.offsetY = 100;
            this.sprite.draw();
            GameCanvas.clearTileFlag(11);
        }
    }

    private boolean handleCommand(int i) {
        switch (i) {
            case -2:
            case -1:
                nextState = 202;
                break;
            case 0:
                if (player.flags2 == 655360) {
                    // Copies the player's sequence onto this actor's animation. For example,
                    // player sequence 543 gives 1, and any result up to 5 is used directly.
                    // Otherwise it uses 3 when the player stands still and 2 when moving.
                    int nv = player.sprite.sequenceId + 2 - 544;
                    if (nv <= 5) {
                        setAnim(nv);
                    } else if (player.velX == 0) {
                        setAnim(3);
                    } else {
                        setAnim(2);
                    }
                    // Follows the player's position and copies its facing into flag 1.
                    setTarget(player.posX2, player.posY2);
                    if (player.isFacingRight()) {
                        addFlag(1);
                        break;
                    }
                    clearFlag(1);
                    break;
                }
                if (player.flags2 == 458752) {
                    spawn(1, true);
                    resetAnimation();
                }
                break;
            default:
                break;
        }
        // Every opcode reports true.
        return true;
    }

    private void stopMoving() {
        if (hasFlag2(1)) {
            clearMoveState(1);
            // Applies six times the current velocity as a position change when the flag2 bit 1
            // state is cleared.
            setPosition2(velX * 6, velY2 * 6);
        }
    }

    /**
     * Always returns true. -1 and -2 only set flag 32768, and opcodes 0 and 11 apply movement.
     */
    private boolean isBeyondRange(int i) {
        switch (i) {
            case -2:
            case -1:
                addFlag(32768);
                break;
            case 0:
            case 11:
                applyMove(false, true);
                break;
            default:
                break;
        }
        return true;
    }

    private static int[] computeDirection(int radius, int angle) {
        // Returns the shared scratch array, not a new one.
        int[] arr = scratch;
        int dx = GameCanvas.sineTableValue(angle) * radius >> 8;
        // Uses the sine of halfLimit minus the angle as the second axis. Both parts are scaled by
        // the radius and shifted right 8.
        int dy = GameCanvas.sineTableValue(GameCanvas.halfLimit - angle) * radius >> 8;
        arr[0] = dx;
        arr[1] = dy;
        return arr;
    }

    private void drawStatus2() {
        if (action == 2 && sprite.sequenceId > 2) {
            // In action 2 a looping overlay is painted under the body: animation 23 when the
            // sequence is above 2, otherwise 22. Each frame is picked by frameCounter modulo the
            // frame count.
            GameCanvas.sprites[9].paintAnimFrame(GameCanvas.graphics, 23, GameCanvas.frameCounter % GameCanvas.sprites[9].getAnimFrameCount(23), sprite.offsetX, sprite.offsetY, 0);
        } else if (action == 2) {
            GameCanvas.sprites[9].paintAnimFrame(GameCanvas.graphics, 22, GameCanvas.frameCounter % GameCanvas.sprites[9].getAnimFrameCount(22), sprite.offsetX, sprite.offsetY, 0);
        }
        drawSprite();
    }

    private boolean onFrameEvent(int opcode, int extra2) {
        boolean flag = false;

        switch (opcode) {
            case -1:
                dropToFloor();
                setAction(0);
                setAction(1);
                addFlag(32768);
                // Speed and sprite variant both come from the per-kind settings in stats2.
                setSpeed(stats2[10]);
                if (hasFlag2(4) && stats2[9] == 0) {
                    sprite.altIndex = 0;
                    break;
                }
                sprite.altIndex = stats2[9];
                break;

            case 0: {
                // Player and actor must be within 60 pixels vertically before action 1 can
                // trigger.
                boolean flag1 = Math.abs(posY2 - player.posY2) <= 60;
                setFacing(stats2[9], 4);
                switch (action) {
                    case 1:
                        // Charges only when vertically close and the player is inside range or
                        // within 60 pixels horizontally. While the low word is non-zero,
                        // stateTimer must first reach 15.
                        if (getLowWord() != 0 && stateTimer < 15 || !flag1 || isOutsideRange(player.posX2) && Math.abs(posX2 - player.posX2) >= 60) {
                            break;
                        }
                        toggleActive();
                        setAction(110);
                        // Stores the charge target x: stats2[7] ahead when facing right, stats2[8]
                        // otherwise, each plus stats2[1].
                        storeMoveX(isFacingRight() ? stats2[7] + stats2[1] : stats2[8] + stats2[1]);
                        break;
                    case 109: {
                        int[] arr = scratchRect2;

                        System.arraycopy(player.bounds, 0, arr, 0, 4);

                        if (player.flags2 == 131072) {
                            // When the player's flags2 is 131072, its box is cut 15 pixels from
                            // the bottom before the contact test.
                            arr[3] -= 15;
                        }
                        if (intersects(bounds, arr)) {
                            player.runCommand(1003, 160, 0, 0, this);
                            break;
                        }
                        // The charge ends in one of three ways: touching the player sends command
                        // 1003 with 160, leaving the area clamps x and returns to 1, and passing
                        // the stored x returns to 1.
                        if (isOutOfArea()) {
                            clampX();
                            setAction(1);
                            break;
                        }
                        // The stored x is checked between the new and previous positions, so a
                        // step that jumps past it still stops the charge.
                        if (inRange(getFrameValue(), posX2, prevX)) {
                            setAction(1);
                        }
                        break;
                    }
                    default:
                        break;
                }
                clearPendingCommand();
                // Movement here waits for the shared static cooldown to reach 0 or below.
                if (isSelectable() && cooldown <= 0) {
                    applyMove(false, true);
                }
                break;
            }

            case 1:
                // Returns false only when extra2 is 112 and the actor is not selectable or is
                // already in action 112.
                if (extra2 == 112 && (!isSelectable() || action == 112)) {
                    return flag;
                }
                return true;

            case 2:
                // Opcode 2 moves actions along a chain: 109 plays 110 and moves, 110 goes back to
                // 109, 114 goes to 115 with a sound, 115 goes to 116, and 116 resets, with an
                // optional marker.
                switch (action) {
                    case 1:
                    case 107:
                        halt();
                        setAnim(108);
                        break;

                    case 109:
                        setAnim(110);
                        moveBy2(2560, 0);
                        break;

                    case 110:
                        changeAction(109, 109);
                        break;

                    case 114:
                        fillBounds(routeBuffer, 115);
                        GameCanvas.playSound(23);
                        break;

                    case 115:
                        changeAction(68, 116);
                        break;

                    case 116:
                        if (hasFlag2(8)) {
                            spawnMarker(0, 0);
                        }
                        resetAnimation();
                        break;

                    default:
                        break;
                }
                break;

            case 1002:
            case 1027:
                // Event 1002 is ignored, and returns false, while the player faces this actor.
                // 1027 always deals damage.
                if (player.isFacing(this) && opcode != 1027) {
                    return flag;
                }
                addCounter(-damage);
                // At 0 hp the actor enters action 114, which starts the opcode 2 chain above.
                // Otherwise it gets frame flag 4.
                if (getHp() <= 0) {
                    setAction(114);
                    break;
                }
                applyFrameFlags(4);
                break;

            default:
                break;
        }
        return true;
    }

    private void drawBody() {
        if (sprite.sequenceId != 7 && sprite.sequenceId != 8) {
            if (sprite.sequenceId == 10) {
                GameCanvas.markFlag(11);
                GameCanvas.cameraData[11][1] = 200;
                drawSprite();
                GameCanvas.clearTileFlag(11);
            } else if (sprite.sequenceId != 6 && sprite.sequenceId != 15) {
                final int[] arr = scratch;
                // buildSpriteFrame fills the offset in arr[0],arr[1] and the size in
                // arr[2],arr[3]. A width of 0 draws nothing. Sequence 6 draws nothing at all,
                // because no branch handles it.
                final int[] a = buildSpriteFrame(stateTimer * stats[0] % GameCanvas.phase, arr);

                if (arr[2] > 0) {
                    GameCanvas.drawPixels(GameCanvas.graphics, a, 0, arr[2], posX2 - GameCanvas.cameraX + arr[0], posY2 - GameCanvas.cameraY2 + arr[1], arr[2], arr[3], true, true, 0);
                }
            } else if (sprite.sequenceId == 15) {
                drawSprite();
            }
        } else {
            if (sprite.sequenceId == 8) {
                nextState = 19;
                nextState = 19;
            }
            if (GameCanvas.levelFlags[GameCanvas.currentLevel2] == 2) {
                nextState = 19;
            }
            GameCanvas.markFlag(11);
            // The first drawn frame is remembered and the sprite shrinks from then on.
            if (flags2 == 0) {
                // flags2 is reused to hold the first frame of the effect. A frameCounter of
                // exactly 0 cannot be told apart from not yet set.
                flags2 = GameCanvas.frameCounter;
            }

            // Loses 16 per elapsed frame from 400. For example, at 10 frames val is 240 and the
            // value written is 10000/240=41. At 24 frames val is 16, at or below 25, so the actor
            // resets.
            int val = 400 - (GameCanvas.frameCounter - flags2 << 4);

            if (val <= 25) {
                resetAnimation();
            } else {
                int i = 10000 / val;

                GameCanvas.cameraData[11][1] = i;
                drawSprite();
            }
            GameCanvas.clearTileFlag(11);
        }
    }

    private boolean onEventC(int opcode) {
        // When stats[5] is 1, gravity is applied before every opcode, including setup.
        if (stats[5] == 1) {
            applyGravity(true);
        }

        switch (opcode) {
            case -2:
            case -1:
                stats[0] = stats2[6];
                // Velocities from stats2 are shifted left 8 into 8.8 fixed point and also applied
                // as the starting position change.
                stats[1] = stats2[7] << 8;
                stats[2] = stats2[8] << 8;
                stats[5] = stats2[11];
                stats[6] = GameCanvas.randomRange(-16, 17);
                setSpeed(stats2[9]);
                stats[4] = stats2[10];

                setPosition2(stats[1], stats[2]);
                break;

            case 0:
                applyMove(false, true);
                computeBounds();

                setPosition2(stats[1], stats[2]);

                // Any other kind-62 actor overlapping this one makes both call setLastAction(0).
                // The loop recomputes each pool actor's bounds first.
                for (int i = 0; i < pool.length; i++) {
                    final Actor a = pool[i];

                    if (a == null) {
                        break;
                    }

                    a.computeBounds();

                    if (a != this && a.kind == 62 && intersects(bounds, a.bounds)) {
                        setLastAction(0);
                        a.setLastAction(0);
                    }
                }

                if (getHp() <= 0) {
                    spawn(13, true);
                    setAnim(6);

                    // A non-zero stats[4] adds a bounce before the reset.
                    if (stats[4] != 0) {
                        setBounceTime(3);
                    }

                    resetAnimation();
                }
                break;

            case 1002:
                // Damage is taken only while stats[0] is 0. 1002 lowers hp by 30 through
                // setLastAction, and 1027 by the shared damage value.
                if (stats[0] == 0) {
                    setLastAction(getHp() - 30);
                }
                break;

            case 1027:
                if (stats[0] == 0) {
                    addCounter(-damage);
                }
                break;

            default:
                break;
        }

        // Runs after every opcode: touching the player sends command 1003 with 160 and calls
        // setLastAction(0) on itself.
        if (player != null && intersects(bounds, player.bounds)) {
            player.runCommand(1003, 80, 0, 0, this);
            setLastAction(0);
        }

        return true;
    }

    private boolean onEventD(int i, int j) {
        // handleAction runs only when stats2[6] is non-zero. Its argument is 2048 for mode 2 with
        // flags2 65536, and 1024 otherwise. A true result skips the second switch below.
        boolean flag = stats2[6] != 0 ? handleAction(i, j, rangeY, rangeX, stats2[6] == 2 && flags2 == 65536 ? 2048 : 1024) : false;
        int k = currentCellType();
        switch (i) {
            case 0:
                if (isSelectable() && k > 0) {
                    // Cell type k gives frame flag k-1. Odd k picks variant 1 and even k variant
                    // 0.
                    applyFrameFlags(k - 1);
                    if (k % 2 == 1) {
                        sprite.altIndex = 1;
                    } else {
                        sprite.altIndex = 0;
                    }
                } else if (stats2[6] == 2) {
                    sprite.altIndex = 2;
                } else {
                    sprite.altIndex = 0;
                }
                // The actor snaps down unless it can turn ahead over a blocked tile, or rides a
                // kind-6 child. It drops to the floor when the tile below is blocked, and
                // otherwise anchors 10 pixels lower.
                if ((!canTurnAhead() || !isBlockedTile(getColumnOffset(getCenterX(), posY2 + 10))) && (children[0] == null || children[0].kind != 6)) {
                    if (isBlockedTile(getColumnOffset(getCenterX(), posY2 + 10))) {
                        dropToFloor();
                    } else {
                        setAnchorY(posY2 + 10);
                    }
                }
                applyGravity(true);
                // Contact damage to the player is skipped in actions 112 and 1.
                if (isSelectable() && action != 112 && action != 1 && intersects(bounds, player.bounds)) {
                    player.runCommand(1003, 160, 0, 0, this);
                }
                break;
            default:
                break;
        }
        if (!flag) {
            switch (i) {
                case -1:
                    if (stats2[9] > 0) {
                        // A positive stats2[9] names the kind to ride, and findByType resolves it
                        // once at setup.
                        children[0] = findByType(stats2[9], false);
                    } else {
                        dropToFloor();
                    }
                    addFlag(32768);
                    if (stats2[6] == 0) {
                        setAction(1);
                    } else {
                        setAction(2);
                    }
                    if (stats2[6] != 0) {
                        setSpeed(600);
                        break;
                    }
                    setSpeed(100);
                    break;

                case 0:
                    switch (action) {
                        case 1: {
                            // Ride along with the attached actor.
                            if (children[0] != null) {
                                // On a kind-16 child, velX takes the child's stats2[6] speed,
                                // negated when the child has flag 1, and the actor detaches once
                                // the boxes stop overlapping. Any other child moves this actor by
                                // the child's last displacement.
                                if (children[0].kind == 16) {
                                    if (intersects(children[0].bounds, bounds)) {
                                        velX = children[0].hasFlag(1) ? -(children[0].stats2[6] << 8) : children[0].stats2[6] << 8;
                                    } else {
                                        detachFromPlatform();
                                    }
                                } else {
                                    setAnchorX(children[0].posX2 - children[0].prevX + posX2);
                                    setAnchorY(children[0].posY2 - children[0].prevY + posY2);
                                }
                            }
                            int[] arr = scratchRect2;
                            System.arraycopy(bounds, 0, arr, 0, 4);
                            if (intersects(arr, player.bounds)) {
                                setAction(115);
                                // The player is knocked away horizontally, at -2048 or +2048
                                // depending on which side it is on, and upward at -4352.
                                player.runCommand(1006, 160, getCenterX() > player.getCenterX() ? -2048 : 2048, -4352, this);
                            }
                            break;
                        }
                        case 112:
                            // In action 112, hitTest runs once the cell type is no longer
                            // positive.
                            if (k <= 0) {
                                hitTest(65536, 1);
                            }
                            break;
                        default:
                            clearPendingCommand();
                            break;
                    }
                    break;

                case 2:
                    switch (action) {
                        case 1:
                            setAnim(0);
                            break;
                        case 112:
                            if (stats2[6] == 2) {
                                moveBy2(0, 0);
                            }
                            break;
                        case 115:
                            spawn(13, true);
                            resetAnimation();
                            break;
                        default:
                            break;
                    }
                    break;

                case 1002:
                case 1005:
                case 1017:
                case 1027:
                    addCounter(-damage);
                    if (getHp() <= 0) {
                        setAction(115);
                        break;
                    }
                    // Mode 2 actors also hitTest into 112 when damaged but still alive.
                    if (stats2[6] == 2) {
                        hitTest(65536, 112);
                    }
                    applyFrameFlags(8);
                    break;

                default:
                    break;
            }
        }
        return true;
    }

    private void drawBeams() {
        if (action == 3 && flags2 == 196608 && stateTimer != 0 && (timer >= 1000 || (stateTimer & 1) == 0)) {
            // A set sign bit in flags2 draws three beams instead of one. Beam i ends at
            // stats[5+2i],stats[6+2i], so three beams use stats[5] to stats[10].
            int count = hasFlag2(Integer.MIN_VALUE) ? 3 : 1;
            for (int i = 0; i < count; i++) {
                drawBeam(GameCanvas.graphics, getCenterX(), getCenterY() - 10, stats[(i << 1) + 5], stats[(i << 1) + 5 + 1], lineColors);
            }
        }
        drawSprite();
    }

    private boolean onEventE(int i) {
        boolean flag = false;

        switch (i) {
            case -1:
                dropToFloor();
                nextState = 51;
                break;

            case 0:
                switch (action) {
                    case 0: {
                        updateMovement();
                        resolveContact(true, false, true, -10);
                        scaleBounds(boundsBuffer, 1);

                        // The player is spotted only when the actor can turn ahead, the player
                        // touches the area scaled by scaleBounds, and the actor faces the player.
                        if (canTurnAhead() && intersects(player.bounds, boundsBuffer) && isFacing(player)) {
                            attacked = true;

                            // A visible existing marker child is moved 30 pixels above the top
                            // edge. Otherwise a new one is created there, which reuses slot 0.
                            if (children[0] != null && !children[0].hasFlag(4096)) {
                                children[0].setTarget(posX2, bounds[1] - 30);
                                children[0].startMove();
                            } else {
                                children[0] = createActor(-5, posX2, bounds[1] - 30, 9, 0, GameCanvas.sprites[12]);
                                children[0].nextState = 400;
                            }

                            if (alertA && player.flags2 == 65536) {
                                player.setAction(16);
                                setAction(7);
                            }
                        }
                        break;
                    }

                    case 7:
                        updateMovement();
                        resolveContact(true, false, true, -10);
                        applyGravity(true);
                        if (velX == 0) {
                            setAction(0);
                            break;
                        }
                        // With flag2 32 the slide keeps its speed when the actor cannot turn ahead
                        // and the column below is not type 2.
                        if (hasFlag2(32) && !canTurnAhead() && getColumnOffset(posX2, posY2 + 1) != 2) {
                            break;
                        }
                        // Slow down towards a stop.
                        velX = velX > 0 ? velX - 256 : velX + 256;
                        break;

                    default:
                        break;
                }
                break;

            case 2:
                switch (action) {
                    case 0:
                        setAnim(15);
                        break;

                    case 7:
                        setAnim(15);
                        if (hasFlag2(32)) {
                            // The slide direction follows player.isBusy2(): positive when true,
                            // negative when false. The speed comes from stats2[9] with flag2 32,
                            // and is a fixed 2560 otherwise.
                            velX = player.isBusy2() ? stats2[9] << 8 : -(stats2[9] << 8);
                            break;
                        }
                        velX = player.isBusy2() ? 2560 : -2560;
                        break;

                    default:
                        break;
                }
                break;

            case 7:
            // Opcodes 7 and 8 return false, and are the only opcodes here that do.
            case 8:
                return flag;

            case 11:
                resolveContact(true, false, true, -10);
                break;

            default:
                break;
        }
        return true;
    }
}
