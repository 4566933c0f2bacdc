/*
 * Runs the per-frame behaviour of game entities: several handlers each take an event code and act
 * on the actor's current action number. An event of -1 (and -2 for some handlers) sets the actor
 * up: linked actors are resolved into children from ids in stats2, and the animation, flags and
 * nextState are chosen. An event of 0 is the per-tick update, which moves the actor between action
 * numbers, and the other codes (1, 2, 6, 7, 8, 1001, 1002) are answered per handler. Lookups go
 * through findByType and the list rooted in activeLists. The results of buildBuffer and
 * buildSpriteFrame live in shared static arrays that the next call overwrites.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

final class Actor implements LayoutConstants, StateMachineTable {
    private static int viewWidth;
    static Actor player;
    private static int lastActionId;
    private static boolean alertA;
    /**
     * findActorBySubType walks activeLists[2] through each actor's target field, so target doubles
     * as the next link of that list.
     */
    static Actor[] activeLists = new Actor[3];
    /**
     * Overwritten with lastActionId when updateAttack moves the camera on the cursor path.
     */
    private static int noValue = -86065491;
    private static int nextId = 0;
    private static int animPhase = 0;
    /**
     * Shared result array of buildBuffer: [0] hit flag (1 or 0), [1] and [2] world coordinates;
     * [3] is never written there.
     */
    private static int[] scratch = new int[4];
    /**
     * Filled by scaleBounds in updateCommand and then tested against the player's bounds.
     */
    private static int[] boundsBuffer = new int[4];
    private static int angleCycle = -86065491;
    /**
     * Only read in updateCombat, where it must be true before an overlapping, non-alive actor in a
     * level whose flag is 2 moves to action 3.
     */
    private static boolean canFollow = false;
    private static int screenHeight4 = 768;
    private static int fixedOne = 2048;
    /**
     * Set to true in updateCommand whenever the player enters the scaled bounds while the actor
     * can turn ahead.
     */
    private static boolean attacked;
    /**
     * When true, the swinging motion in updateMovement2 advances at a quarter of the frame time.
     */
    private static boolean dimmed;

    Actor target;
    Actor partner;
    /**
     * Its sequenceId and frameIndex pick the frame used by buildSpriteFrame, and sequenceId also
     * picks the animation group in updateMovement2.
     */
    SoundEngine sprite;
    public int timer;
    int prevX;
    int prevY;
    /**
     * Working values of the movement handler: [0..1] origin point, [2..3] pivot point, [4] angle
     * with 8 fractional bits, [5..6] current waypoint.
     */
    int[] stats;
    int[] bounds;
    int action;
    public int stateTimer;
    /**
     * Compared against the requested subtype in findActorBySubType.
     */
    int frameIndex;
    int posX2;
    int posY2;
    int nextState;
    int index;
    /**
     * Fixed point with 8 fractional bits: stats2[8] << 8 stores whole units, and readers shift
     * right by 8, so 2816 is 11 units per step.
     */
    int velX;
    int velY2;
    int subId;
    int kind;
    /**
     * Per-actor configuration read by index; which index means what depends on the handler (for
     * example [3] selects the animation and [13] holds option bits or a wait time).
     */
    int[] stats2 = null;
    /**
     * Linked actors resolved at set-up; slot 0 is the followed or marker actor, slot 1 the second
     * link, and both can stay null.
     */
    Actor[] children = null;

    /**
     * Looks up the current frame's size and offsets, places the pivot at half the frame size moved
     * by the frame offsets, and rotates into Level.transformBuffer. Example: width 30 and offset 4
     * give a pivot x of 15 + 4 = 19. The returned array is shared, so callers must read it before
     * the next transform.
     */
    private int[] buildSpriteFrame(int yOffset, int[] points) {
        int[] rect = this.getSpriteRect();
        int frame = this.getFrameSet().frameIndexAt(this.sprite.sequenceId, this.sprite.frameIndex);
        int width = this.getFrameSet().getWidth(frame);
        int height = this.getFrameSet().getHeight(frame);
        int xMap = this.getFrameSet().getOffsetX(frame);
        int yMap = this.getFrameSet().getOffsetY(frame);
        int[] buffer = Level.transformBuffer;
        int pivotX = width >> 1;
        int pivotY = height >> 1;
        rotateSprite(rect, width, height, pivotX, pivotY, yOffset, points, buffer, pivotX + xMap, pivotY + yMap);
        return buffer;
    }

    /**
     * Reports whether the actor's centre is on, or has passed over, a tile whose value is 20 or
     * more, and where. The result is returned in scratch, so it is only valid until the next call.
     */
    private int[] buildBuffer(boolean param2) {
        boolean hasTiles = false;
        int worldX = 0;
        int worldY = 0;
        int tileX;
        int tileY;

        // Scan the tiles crossed since the last position, or check only the current one
        if (param2 && this.stateTimer != 0) {
            // The previous centre is rebuilt by adding the current centre offset (centre minus
            // position) to the previous position.
            int dx = this.prevX + this.getCenterX() - this.posX2;
            int dy = this.prevY + this.getCenterY() - this.posY2;
            // The path's element 0 holds the count; each later entry packs tile x in the high 16
            // bits and tile y in the low 16 bits.
            int[] path = traceLine(dx, dy, this.getCenterX(), this.getCenterY());
            for (int i = 1; i <= path[0]; i++) {
                tileX = path[i] >> 16;
                tileY = path[i] & 0xFFFF;
                if (GameWorld.tileAt(tileX, tileY) >= 20) {
                    hasTiles = true;
                    // Tiles are 20 units wide, so the hit point is the tile's middle: tile (3, 5)
                    // becomes (70, 110).
                    worldX = tileX * 20 + 10;
                    worldY = tileY * 20 + 10;
                    break;
                }
            }
        } else {
            tileX = this.getCenterX();
            tileY = this.getCenterY();
            // Without a path (param2 false or stateTimer 0), only the current centre is tested,
            // and the hit point is that pixel centre, not a tile middle.
            if (getColumnOffset(tileX, tileY) >= 20) {
                hasTiles = true;
                worldX = tileX;
                worldY = tileY;
            }
        }

        scratch[0] = hasTiles ? 1 : 0;
        scratch[1] = worldX;
        scratch[2] = worldY;
        return scratch;
    }

    /**
     * Passes false as the second argument of findByType; the movement blocker lookup is the only
     * caller here that passes true.
     */
    public static Actor findActor(int id) {
        return findByType(id, false);
    }

    private static Actor findActorBySubType(int subType) {
        // A negative subtype returns null without walking the list; otherwise the first match in
        // list order wins.
        if (subType >= 0) {
            for (Actor actor = activeLists[2]; actor != null; actor = actor.target) {
                if (actor.frameIndex == subType) {
                    return actor;
                }
            }
        }

        return null;
    }

    /**
     * Handles a transfer point that carries the level actor to a linked exit. It returns false
     * only when the cursor path finds no exit actor; every other case returns true.
     */
    private boolean updateAttack(int event) {
        switch (event) {
            case -2:
            case -1:
                // Each slot is filled only when still empty and its id is positive, so re-running
                // set-up keeps earlier links. Set-up then falls through to the break.
                if (this.children[0] == null && this.stats2[8] > 0) {
                    this.children[0] = findByType(this.stats2[8], false);
                }

                if (this.children[1] == null && this.stats2[9] > 0) {
                    this.children[1] = findByType(this.stats2[9], false);
                }
            case 1:
            default:
                break;
            case 0:
                Actor levelActor = GameWorld.currentLevel;
                Actor exit = this.children[0];
                Actor linked = this.children[1];
                switch (this.action) {
                    case 0:
                        // Level flag 2 selects the cursor path; every other flag uses the level
                        // actor's own bounds.
                        if (GameWorld.levelFlags[GameWorld.currentLevel2] == 2) {
                            if (exit == null) {
                                return false;
                            }

                            if (intersects(GameWorld.cursorPos, this.bounds)) {
                                int targetX = exit.bounds[0];
                                int targetY = exit.bounds[1];
                                // The level actor's on-screen position, including its sub-step
                                // velocity, is stored before the camera moves and then restored
                                // afterwards, so it keeps the same place on screen while the view
                                // jumps to the exit.
                                int offsetX = levelActor.posX2 + (levelActor.velX >> 8) - GameWorld.cameraX;
                                int offsetY = levelActor.posY2 + (levelActor.velY2 >> 8) - GameWorld.cameraY2;
                                noValue = lastActionId;
                                // Must run before GameWorld.update() and setTarget; if the order
                                // changes, the restored position uses the old camera.
                                GameWorld.updateScoreIfBetter(targetX, targetY, -1, 3, 2);
                                GameWorld.update();
                                levelActor.setTarget(GameWorld.cameraX + offsetX, GameWorld.cameraY2 + offsetY);
                            }
                        } else if (intersects(GameWorld.currentLevel.bounds, this.bounds)) {
                            boolean facingRight = exit.isBusy2();
                            // The landing point snaps to the 20-unit grid on the side the exit
                            // faces: the right edge 47 gives 60 when isBusy2 is true, and the left
                            // edge 47 gives 40 when it is false.
                            int landX = !facingRight ? exit.bounds[0] / 20 * 20 : exit.bounds[2] / 20 * 20 + 20;
                            // One unit above the exit's bottom grid line: a bottom of 95 gives 79.
                            int landY = exit.bounds[3] / 20 * 20 - 1;
                            // With flag 64 the actor is only moved and then set as this actor's
                            // target; without it, it is halted, turned and given a walking speed
                            // of 11 units.
                            if (this.hasFlag2(64)) {
                                levelActor.setTarget(landX, landY);
                                this.setTarget(levelActor, 0);
                            } else {
                                levelActor.hitTest(65536, 8);
                                levelActor.halt();
                                if (facingRight) {
                                    levelActor.addFlags(1);
                                } else {
                                    levelActor.addFlag(1);
                                }

                                levelActor.setTarget(landX, landY);
                                levelActor.velX = facingRight ? 2816 : -2816;
                                // The camera point is the landing point less half a screen in x
                                // and one and a half half-screens in y, so the view frames the
                                // landing.
                                GameWorld.updateScoreIfBetter(landX - LayoutConstants.halfWidth, landY - LayoutConstants.halfHeight - (LayoutConstants.halfHeight >> 1), -1, 3, 2);
                                GameWorld.setPendingScreen(27);
                            }

                            // Marks the exit as used (action 1), then moves the linked actors on
                            // to actions 5 and 4.
                            exit.setAction(1);
                            if (linked != null) {
                                linked.setAction(5);
                            }

                            if (exit.children[1] != null) {
                                exit.children[1].setAction(4);
                            }
                        }
                    // Action 0 falls through to this break, so a used exit never runs the action 1
                    // check on the same tick.
                    case 2:
                    case 3:
                    case 4:
                    default:
                        break;
                    case 1:
                        // Returns to action 0 once the level actor leaves action 8, and moves the
                        // second link to action 5 unless it is already in action 6.
                        if (levelActor.action != 8) {
                            this.setAction(0);
                            if (this.children[1] != null && this.children[1].action != 6) {
                                this.children[1].setAction(5);
                            }
                        }
                }
        }

        return true;
    }

    /**
     * Starts an actor moving when it comes near the visible area. Animation 59 takes a separate
     * path with its own state, flags and no range check.
     */
    private boolean updateWalk(int event) {
        switch (event) {
            case -2:
            case -1:
                if (this.stats2[3] == 59) {
                    this.nextState = 302;
                    this.setAnim(this.stats2[3]);
                    this.addFlag(32768);
                    // stats2[8] holds whole units; the shift turns it into the 8-bit fixed-point
                    // velocity.
                    this.velX = this.stats2[8] << 8;
                } else {
                    this.nextState = 11;
                    this.setAnim(this.stats2[3]);
                    this.addFlag(256);
                    this.velX = this.stats2[8] << 8;
                    if (GameWorld.entityHelper != null) {
                        // The anchor is measured from the left bound of GameWorld.entityHelper and
                        // is skipped when there is no helper.
                        this.setAnchorX(this.posX2 + GameWorld.cameraX - GameWorld.entityHelper.bounds[0]);
                    }
                }
            // Set-up falls through to this break, so no movement starts on the set-up event.
            default:
                break;
            case 0:
                if (this.stats2[3] == 59) {
                    // While flag 2097152 is set, the actor adjusts its flags instead of moving;
                    // both branches check this first.
                    if (this.hasFlag(2097152)) {
                        this.addFlags(2097152);
                        this.addFlag(24576);
                    } else {
                        this.startMove();
                    }
                } else if (this.hasFlag(2097152)) {
                    this.addFlags(2097152);
                    this.addFlag(24576);
                } else {
                    // Horizontal offset from the value in SoundEngine.layerInfo[0][13] that the
                    // range check below is measured against.
                    int offsetX = this.posX2 - SoundEngine.layerInfo[0][13];
                    // Moving left starts while the offset is above minus one screen width; moving
                    // right starts while it is below two screen widths (480 when the width is
                    // 240). A velocity of 0 never starts moving.
                    if (this.velX < 0 && offsetX > 0 - LayoutConstants.screenWidth || this.velX > 0 && offsetX < LayoutConstants.screenWidth + LayoutConstants.screenWidth) {
                        this.startMove();
                    }
                }
        }

        return true;
    }

    /**
     * Runs a trigger that reacts to the player: event 0 detects contact, event 2 steps through a
     * chain of actions, and events 7 and 8 report whether it is idle.
     */
    private boolean updateCommand(int event) {
        switch (event) {
            case -1:
                if (!hasFlag2(0x2)) {
                    // Snaps the anchor to the nearest 20-unit grid point unless flags2 bit 2 is
                    // set: x 47 gives (57 / 20) * 20 = 40, and x 53 gives 60.
                    setAnchorX(20 * ((posX2 + 10) / 20));
                    setAnchorY(20 * ((posY2 + 10) / 20));
                }

                // Animation 14 starts the action chain at 3 instead of just playing the animation.
                if (stats2[3] == 14) {
                    setAction(3);
                } else {
                    setAnim(stats2[3]);
                }

                addFlag(32768);
                nextState = 51;
                break;
            case 0:
                switch (action) {
                    case 0:
                        scaleBounds(boundsBuffer, 1);
                        // Contact needs both canTurnAhead and an overlap of the player's bounds
                        // with the scaled copy held in boundsBuffer.
                        if (canTurnAhead() && intersects(player.bounds, boundsBuffer)) {
                            attacked = true;
                            // An existing marker is reused only if it is a sprites[12] actor in
                            // sequence 9 without flag 0x1000; otherwise a new one is made 30 units
                            // above the top bound and given nextState 400.
                            if (this.children[0] != null && !this.children[0].hasFlag(0x1000) && this.children[0].getFrameSet() == GameWorld.sprites[12] && this.children[0].sprite.sequenceId == 9) {
                                this.children[0].setTarget(this.posX2, bounds[1] - 30);
                                this.children[0].startMove();
                            } else {
                                children[0] = createActor(-5, posX2, bounds[1] - 30, 9, 0, GameWorld.sprites[12]);
                                children[0].nextState = 400;
                            }

                            // Only when alertA is set and the player is in action mode 65536 does
                            // contact also put the player into action 29 and this actor into
                            // action 4.
                            if (alertA && player.actionMode == 65536) {
                                player.setAction(29);
                                setAction(4);
                            }
                        }
                        break;
                    case 6:
                        break;
                    default:
                        // Any action other than 0 and 6 falls back to idle() on every tick.
                        idle();
                }
                break;
            case 2:
                // Event 2 moves the chain forward: 3 leads to 14/0, 4 leads to 12/5, 5 plays sound
                // 48 and leads to 13/6, and 6 spawns markers.
                switch (action) {
                    case 0:
                        setAnim(9);
                        break;
                    case 3:
                        changeAction(14, 0);
                        break;
                    case 4:
                        changeAction(12, 5);
                        break;
                    case 5:
                        GameWorld.playSound(48);
                        changeAction(13, 6);
                        break;
                    case 6:
                        // Markers spawn only when getLowWord() returns 5; each flags2 bit (8, 64,
                        // 128, 256) spawns one kind, and bit 16 sets a bounce time from stats2[9].
                        if (getLowWord() == 5) {
                            if (hasFlag2(8)) {
                                spawnMarker(0, 0);
                            }

                            if (hasFlag2(64)) {
                                spawnMarker(1, stats2[9]);
                            }

                            if (hasFlag2(128)) {
                                spawnMarker(2, stats2[9]);
                            }

                            if (hasFlag2(256)) {
                                spawnMarker(3, stats2[9]);
                            }

                            if (hasFlag2(16)) {
                                setBounceTime(stats2[9]);
                            }
                        }

                        setAnim(10);
                    case 1:
                    default:
                        break;
                }
                break;
            case 7:
            case 8:
                // Returns true only while the actor is in action 0.
                return action == 0;
            case 1001:
            case 1002:
                // Events 1001 and 1002 force action 4 when the actor can turn ahead, and always
                // return true.
                if (canTurnAhead()) {
                    setAction(4);
                }

                return true;
            default:
                return true;
        }
        return true;
    }

    private void setStateValue(int value) {
        // The slot in stats comes from getDistance for this actor's kind and 14, so the written
        // index changes with kind.
        int index = getDistance(kind, 14);
        int eff = 0 + index;
        stats[eff] = value;
    }

    /**
     * Tracks overlap with a followed actor, or with the cursor when stats2[13] bit 8 is set, and
     * moves between actions 1 (waiting), 2 (touching) and 3 (done, with flag 4096).
     */
    private boolean updateCombat(int event) {
        switch (event) {
            case -2:
            case -1:
                this.addFlag(128);
                if (this.stats2[10] > 0) {
                    this.children[0] = findByType(this.stats2[10], false);
                }

                // With no id in stats2[10], or no actor found for it, the current level actor is
                // followed, so children[0] is never null after set-up.
                if (this.children[0] == null) {
                    this.children[0] = GameWorld.currentLevel;
                }

                if (this.stats2[11] > 0) {
                    this.children[1] = findByType(this.stats2[11], false);
                    // Flag 2 is added to flags2 whenever stats2[11] is positive, even if no actor
                    // with that id was found.
                    this.addFlags2(2);
                }
            case 1:
            case 3:
            case 4:
            case 5:
            default:
                break;
            case 0:
                switch (this.action) {
                    case 0:
                        // Action 0 lasts one tick, then the actor waits in action 1.
                        setAction(1);
                        break;
                    case 1:
                        if ((stats2[13] & 8) == 0) {
                            Actor followed = children[0];
                            if (intersects(bounds, followed.bounds)) {
                                // Contact is ignored while the followed actor is the player and
                                // the player is in action 6.
                                if (followed != player || player.action != 6) {
                                    addFlags(128);
                                    setAction(2);
                                }
                            }
                        } else if (intersects(bounds, GameWorld.cursorPos)) {
                            addFlags(128);
                            setAction(2);
                        }
                        break;
                    case 2:
                        if ((this.stats2[13] & 8) == 0) {
                            Actor followed = this.children[0];
                            if (intersects(this.bounds, followed.bounds)) {
                                addFlags(128);
                                // While still touching, the actor only finishes when canFollow is
                                // set, the level flag is 2 and isAlive() is false.
                                if (canFollow && GameWorld.levelFlags[GameWorld.currentLevel2] == 2 && !isAlive()) {
                                    setAction(3);
                                    addFlag(4096);
                                }
                            } else {
                                addFlag(128);
                                // On losing contact, stats2[13] bit 1 ends the actor (action 3);
                                // without it, it goes back to waiting.
                                if ((this.stats2[13] & 1) != 0) {
                                    this.setAction(3);
                                    this.addFlag(4096);
                                    break;
                                }

                                this.setAction(1);
                            }
                        } else if (!isAlive()) {
                            setAction(3);
                            addFlag(4096);
                            break;
                        } else {
                            addFlags(128);
                        }
                }
                break;
            case 6:
                addFlags(128);
        }
        return true;
    }

    // stats2[11] selects the motion: 0 moves towards a point, 1 turns in a full circle, 2 swings between two angles
    private boolean updateMovement2(int event) {
        switch (event) {
            case -1: {
                this.nextState = 50;
                // The origin is the position of the actor named by stats2[6], or this actor's own
                // position when there is none.
                Actor origin = findByType(this.stats2[6], false);
                if (origin != null) {
                    this.stats[0] = origin.posX2;
                    this.stats[1] = origin.posY2;
                } else {
                    this.stats[0] = this.posX2;
                    this.stats[1] = this.posY2;
                }

                switch (this.stats2[11]) {
                    case 0:
                        Actor pivot = findByType(this.stats2[7], false);
                        if (findByType(this.stats2[14], false) != null) {
                            // Flags2 bit 64 turns on blocker clipping in event 0; it is set only
                            // if the blocker from stats2[14] exists at set-up.
                            this.addFlags2(64);
                        }

                        if (pivot == null) {
                            // Without a pivot, an origin within 4 units on an axis snaps to the
                            // actor's own coordinate on that axis: 102 against a position of 100
                            // becomes 100.
                            if (Math.abs(this.stats[0] - this.posX2) <= 4) {
                                this.stats[0] = this.posX2;
                            }

                            if (Math.abs(this.stats[1] - this.posY2) <= 4) {
                                this.stats[1] = this.posY2;
                            }

                            this.setAction(1);
                        } else if (pivot.kind == 15) {
                            this.stats[2] = pivot.posX2;
                            this.stats[3] = pivot.posY2;
                            this.stats[4] = computeDistance(this.posX2, this.posY2, this.stats[0], this.stats[1]) << 8;
                            this.stats2[11] = 2;
                            this.setAction(1);
                        }

                        // A positive stats2[13] makes the actor start in the waiting action 10,
                        // even when action 1 was just set.
                        if (this.stats2[13] > 0) {
                            this.setAction(10);
                        }
                    // Mode 0 falls through to this break, so it never takes the mode 1 angle
                    // set-up below.
                    case 3:
                    case 4:
                    default:
                        break;
                    case 1:
                        this.stats[4] = computeVector(this.posX2, this.posY2, this.stats[0], this.stats[1]) << 8;
                }

                // The waypoint is only replaced when avoidObstacle returns a point; a null result
                // leaves stats[5..6] as they were.
                int[] waypoint = avoidObstacle(this.posX2, this.posY2, this.stats[0], this.stats[1]);
                if (waypoint != null) {
                    this.stats[5] = waypoint[0];
                    this.stats[6] = waypoint[1];
                }

                this.computeBounds();
                break;
            }
            case 1:
                switch (this.action) {
                    case 1:
                        // Event 1 in action 1 drops the marker link and applies status flag 2.
                        this.children[0] = null;
                        this.applyStatusFlag(2);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (this.action) {
                    case 1:
                        // The sound needs the actor alive, and either a GameWorld.entityHelper or
                        // a level flag of 2.
                        if (GameWorld.entityHelper == null && GameWorld.levelFlags[GameWorld.currentLevel2] != 2 || !this.isAlive()) {
                            break;
                        }

                        GameWorld.playSound(39);
                        break;
                    default:
                        break;
                }
                break;
            case 0: {
                switch (this.stats2[11]) {
                    case 0: {
                        int animBase;
                        switch (this.action) {
                            case 1:
                                // Sequences 0 to 2 and 3 and up form two animation groups; the
                                // base keeps the actor in its current group when the pose changes.
                                if (this.sprite.sequenceId < 3) {
                                    animBase = 0;
                                } else {
                                    animBase = 3;
                                }

                                this.setAnim(animBase + 2);
                                // The timed cycle goes 1 to 3 after stats2[8], then 3 to 2 after
                                // stats2[9], then 2 to 1 after stats2[10]; a stats2[9] of 0 or
                                // less keeps it in action 1.
                                if (this.stats2[9] > 0 && this.timer > this.stats2[8]) {
                                    this.setAction(3);
                                } else {
                                    // A sprites[9] marker in sequence 13 is moved to the current
                                    // waypoint so it shows where the actor is heading.
                                    if (this.children[0] != null && this.children[0].getFrameSet() == GameWorld.sprites[9] && this.children[0].sprite.sequenceId == 13) {
                                        this.children[0].addFlag(16384);
                                        this.children[0].setAnchorX(this.stats[5]);
                                        this.children[0].setAnchorY(this.stats[6]);
                                    }

                                    int[] direction = getDirection(50 * this.stateTimer, this.posX2, this.posY2, this.stats[5], this.stats[6]);
                                    int stepLength = getRandomDelta(direction[0], direction[1]);
                                    int remaining = getRandomDelta(this.posX2 - this.stats[5], this.posY2 - this.stats[6]);
                                    // When the planned step falls short of the remaining distance
                                    // by more than 75, the actor gives up with status flag 2 and
                                    // drops its marker; otherwise chooseTarget runs once, guarded
                                    // by flags2 bit 2.
                                    if (stepLength - remaining < -75) {
                                        this.applyStatusFlag(2);
                                        this.children[0] = null;
                                    } else {
                                        direction[0] = this.stats[5] - this.posX2;
                                        direction[1] = this.stats[6] - this.posY2;
                                        if (!this.hasFlag2(2)) {
                                            chooseTarget(this, -5);
                                            this.addFlags2(2);
                                        }
                                    }
                                }
                                break;
                            case 2:
                                if (this.sprite.sequenceId < 3) {
                                    animBase = 0;
                                } else {
                                    animBase = 3;
                                }

                                this.setAnim(animBase + 1);
                                if (this.timer > this.stats2[10]) {
                                    this.setAction(1);
                                }
                                // Actions 2 and 3 return here, so they skip the waypoint refresh,
                                // the blocker clip and the player check below.
                                return true;
                            case 3:
                                if (this.sprite.sequenceId < 3) {
                                    animBase = 0;
                                } else {
                                    animBase = 3;
                                }

                                this.setAnim(animBase + 0);
                                if (this.timer > this.stats2[9]) {
                                    this.setAction(2);
                                }
                                return true;
                            case 10:
                                if (this.sprite.sequenceId < 3) {
                                    animBase = 0;
                                } else {
                                    animBase = 3;
                                }

                                this.setAnim(animBase + 0);
                                if (this.stats2[13] <= this.timer) {
                                    this.setAction(2);
                                }
                                break;
                            default:
                                break;
                        }

                        int[] waypoint = avoidObstacle(this.posX2, this.posY2, this.stats[0], this.stats[1]);
                        if (waypoint != null) {
                            this.stats[5] = waypoint[0];
                            this.stats[6] = waypoint[1];
                        }

                        // When the straight line to the waypoint crosses the blocker, the waypoint
                        // is cut on each axis. If the actor is already level with or inside the
                        // blocker's near edge, the waypoint is pulled to one unit ahead; otherwise
                        // it moves to the crossing point. Example: position x 100, waypoint x 150
                        // and blocker left edge 90 give 101.
                        if (this.stats2[14] > 0 && this.hasFlag2(64)) {
                            Actor blocker = findByType(this.stats2[14], true);
                            if (blocker != null) {
                                blocker.computeBounds();
                                int[] hit = clipSegment(this.posX2, this.posY2, this.stats[5], this.stats[6], blocker.bounds);
                                if (hit != null) {
                                    if (this.stats[5] > this.posX2 && this.posX2 >= blocker.bounds[0]) {
                                        this.stats[5] = this.posX2 + 1;
                                    } else if (this.stats[5] < this.posX2 && this.posX2 <= blocker.bounds[2]) {
                                        this.stats[5] = this.posX2 - 1;
                                    } else {
                                        this.stats[5] = hit[0];
                                    }

                                    if (this.stats[6] > this.posY2 && this.posY2 >= blocker.bounds[1]) {
                                        this.stats[6] = this.posY2 + 1;
                                    } else if (this.stats[6] < this.posY2 && this.posY2 <= blocker.bounds[3]) {
                                        this.stats[6] = this.posY2 - 1;
                                    } else {
                                        this.stats[6] = hit[1];
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case 1: {
                        // The angle speed is stats2[12] << 10 per 1000 time units: with stats2[12]
                        // 2 and a frame delta of 50, the angle grows by 2048 * 50 / 1000 = 102,
                        // about 0.4 of a unit after the 8-bit shift.
                        int speed = this.stats2[12] << 10;
                        int angleStep = speed * GameWorld.frameDelta / 1000;
                        this.stats[4] += angleStep;
                        // Wraps once by the full range, so the angle stays below rangeSpan units
                        // as long as one step is smaller than the range.
                        if (this.stats[4] >= GameWorld.rangeSpan << 8) {
                            this.stats[4] -= GameWorld.rangeSpan << 8;
                        }

                        // The target is 400 units along the angle from the actor, cut by
                        // avoidObstacle.
                        int[] offset = polarOffset(400, this.stats[4] >> 8);
                        int startX = this.posX2;
                        int startY = this.posY2;
                        int[] waypoint = avoidObstacle(startX, startY, startX + offset[0], this.posY2 + offset[1]);
                        if (waypoint != null) {
                            this.stats[5] = waypoint[0];
                            this.stats[6] = waypoint[1];
                        }
                        break;
                    }
                    case 2: {
                        int speed = this.stats2[12] << 10;
                        int delta = GameWorld.frameDelta;
                        if (dimmed) {
                            delta >>= 2;
                        }

                        int angleStep = delta * speed / 1000;
                        // The end angle points at the pivot and the start angle at the origin,
                        // both with 8 fractional bits.
                        int endAngle = computeDistance(this.posX2, this.posY2, this.stats[2], this.stats[3]) << 8;
                        int startAngle = computeDistance(this.posX2, this.posY2, this.stats[0], this.stats[1]) << 8;
                        // The subtraction binds before the shift, so the difference is compared in
                        // whole units. A gap larger than centerValue moves the end by a full
                        // range, so the swing takes the shorter way round.
                        if (endAngle - startAngle >> 8 > GameWorld.centerValue) {
                            endAngle -= GameWorld.rangeSpan << 8;
                        } else if (endAngle - startAngle >> 8 < -GameWorld.centerValue) {
                            endAngle += GameWorld.rangeSpan << 8;
                        }

                        switch (this.action) {
                            case 1: {
                                // A crossing is found by comparing the angle with the end before
                                // and after the step: with the end at 1000, 950 plus a step of 100
                                // crosses, so the angle is clamped to 1000.
                                boolean wasPast = this.stats[4] > endAngle;
                                int rotation;
                                if (endAngle <= startAngle) {
                                    rotation = -angleStep;
                                } else {
                                    rotation = angleStep;
                                }

                                this.stats[4] += rotation;
                                boolean isPast = this.stats[4] > endAngle;
                                if (wasPast != isPast) {
                                    this.stats[4] = endAngle;
                                    int nextAction;
                                    // A positive stats2[13] inserts the wait of action 10 at each
                                    // end of the swing; otherwise the swing turns around at once.
                                    if (this.stats2[13] > 0) {
                                        nextAction = 10;
                                    } else {
                                        nextAction = 2;
                                    }

                                    this.setAction(nextAction);
                                }
                                break;
                            }
                            case 2: {
                                int wasPast;
                                // The return swing tests crossing against the start angle, with
                                // the test direction chosen by which side the end angle lies on.
                                if (endAngle > startAngle) {
                                    if (this.stats[4] >= startAngle) {
                                        wasPast = 1;
                                    } else {
                                        wasPast = 0;
                                    }
                                } else if (this.stats[4] <= startAngle) {
                                    wasPast = 1;
                                } else {
                                    wasPast = 0;
                                }

                                int rotation;
                                if (endAngle <= startAngle) {
                                    rotation = angleStep;
                                } else {
                                    rotation = -angleStep;
                                }

                                this.stats[4] += rotation;
                                int isPast;
                                if (endAngle > startAngle) {
                                    if (this.stats[4] >= startAngle) {
                                        isPast = 1;
                                    } else {
                                        isPast = 0;
                                    }
                                } else if (this.stats[4] <= startAngle) {
                                    isPast = 1;
                                } else {
                                    isPast = 0;
                                }

                                if (wasPast != isPast) {
                                    this.stats[4] = startAngle;
                                    int nextAction;
                                    if (this.stats2[13] > 0) {
                                        nextAction = 10;
                                    } else {
                                        nextAction = 1;
                                    }

                                    this.setAction(nextAction);
                                }
                                break;
                            }
                            case 10:
                                if (this.stats2[13] <= this.timer) {
                                    int nextAction;
                                    // After the wait, the swing resumes in action 2 when
                                    // getLowWord() returns 1, and otherwise in action 1.
                                    if (this.getLowWord() == 1) {
                                        nextAction = 2;
                                    } else {
                                        nextAction = 1;
                                    }

                                    this.setAction(nextAction);
                                }
                                break;
                            default:
                                break;
                        }

                        // Unlike mode 1, the 400-unit ray here comes from computeDirection.
                        int[] offset = computeDirection(400, this.stats[4] >> 8);
                        int startX = this.posX2;
                        int startY = this.posY2;
                        int[] waypoint = avoidObstacle(startX, startY, startX + offset[0], this.posY2 + offset[1]);
                        if (waypoint != null) {
                            this.stats[5] = waypoint[0];
                            this.stats[6] = waypoint[1];
                        }

                        if (this.stats2[14] > 0 && this.hasFlag2(64)) {
                            Actor blocker = findByType(this.stats2[14], true);
                            if (blocker != null) {
                                blocker.computeBounds();
                                int[] hit = clipSegment(this.posX2, this.posY2, this.stats[5], this.stats[6], blocker.bounds);
                                if (hit != null) {
                                    if (this.stats[5] > this.posX2 && this.posX2 >= blocker.bounds[0]) {
                                        this.stats[5] = this.posX2 + 1;
                                    } else if (this.stats[5] < this.posX2 && this.posX2 <= blocker.bounds[2]) {
                                        this.stats[5] = this.posX2 - 1;
                                    } else {
                                        this.stats[5] = hit[0];
                                    }

                                    if (this.stats[6] > this.posY2 && this.posY2 >= blocker.bounds[1]) {
                                        this.stats[6] = this.posY2 + 1;
                                    } else if (this.stats[6] < this.posY2 && this.posY2 <= blocker.bounds[3]) {
                                        this.stats[6] = this.posY2 - 1;
                                    } else {
                                        this.stats[6] = hit[1];
                                    }
                                }
                            }
                        }

                        // Retargeting runs every 4th state tick while waiting, and every 2nd
                        // global frame otherwise, to spread the cost of chooseTarget.
                        if (this.action == 10) {
                            if (this.stateTimer % 4 == 0) {
                                chooseTarget(this, -4);
                            }
                        } else if (GameWorld.frameCounter % 2 == 0) {
                            chooseTarget(this, -4);
                        }
                        break;
                    }
                    default:
                        break;
                }

                // When the check on the line from the actor to its waypoint against the player's
                // bounds passes, the player gets command 1003 with value 160 and this actor as its
                // source.
                if (isCellFree(this.posX2, this.posY2, this.stats[5], this.stats[6], player.bounds)) {
                    player.runCommand(1003, 160, 0, 0, this);
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    private Actor getChild(int slot) {
        // The children slot comes from getSlotIndex for this actor's kind and slot + 6, so the
        // same slot number can map to different entries for different kinds.
        int childIndex = getSlotIndex(kind, slot + 6) + 0;
        return children[childIndex];
    }
}
