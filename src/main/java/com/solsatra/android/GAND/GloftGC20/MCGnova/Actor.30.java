/*
 * Behaviour and drawing for level actors: a collapsing bridge that saves, clears and restores the
 * tiles it covers; patrol and facing checks; debris and spark spawning; clipped, faded, composite
 * and rotated drawing; a beam drawn from a rectangle of the player's current frame towards this
 * actor; and an aiming cursor that locks onto nearby targets and fires. Each instance keeps pixel
 * coordinates, a bounds box, a sprite, a state with its timer and per-kind params and stats
 * arrays. Static fields hold the player, the actor list that target search scans, held-key flags,
 * scratch rectangles and cached beam pixels. Tiles are addressed by dividing pixel coordinates by
 * 20. The scratch arrays drawRect, partRect and savedBounds are shared by every actor, so their
 * contents last only until the next call that fills them.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

import app.obrora.BitmapWrapper;

final class Actor implements LayoutConstants, StateMachineTable {
    private static int tickCount;
    static Actor player;
    public static short[] overlayFrames;
    private static byte[] lookupTable;
    public static short[] baseFrames;
    /**
     * Held-key flags that updateAim reads to move the cursor (direction keys) and to fire
     * (fireHeld or altFireHeld).
     */
    private static boolean downHeld;
    private static boolean leftHeld;
    private static boolean rightHeld;
    private static boolean upHeld;
    private static boolean fireHeld;
    private static boolean altFireHeld;
    private static int stageIndex;
    private static int shownStage;
    private static int markedStage;
    private static int beamWidth;
    private static int beamHeight;
    /**
     * updateAim stops scanning at the first null entry, so actors placed after a gap are never
     * considered as targets.
     */
    private static Actor[] actors = new Actor[200];
    private static int actorCursor = 0;
    /**
     * drawRect receives the placement rectangle from rotatePixels in drawComposite; partRect and
     * savedBounds are filled by spawnSpark.
     */
    private static int[] drawRect = new int[4];
    private static int[] partRect = new int[4];
    private static int[] savedBounds = new int[4];
    /**
     * Holds the same constant that the bridge passes to player.sendEvent(26, ...).
     */
    private static int eventKey = -86065491;
    private static boolean beamEnabled = false;
    private static int nearRange = 768;
    private static int farRange = 2048;
    static int aimEffect;
    /**
     * Strength for the player pushes on the bridge (and 169% of it for the stronger push), and for
     * the final push on debris pieces.
     */
    private static int pushStrength;
    /**
     * Filled once, on the first beam draw, and then reused; beamWidth and beamHeight record its
     * size.
     */
    private static int[] beamPixels;
    /**
     * Filled by queueTrigger; the array of 128 is allocated on the first call and triggerCount is
     * the next free slot.
     */
    private static Actor[] triggers;
    private static int triggerCount;
    private static int[] lineColors;
    private static int[][] shapeTable;
    private static Actor anchor;
    /**
     * The coordinates that moveTo takes; the cursor changes them in steps of 2560 per held key.
     */
    private int posX;
    private int posY;
    SoundEngine sprite;
    /**
     * Per-kind scratch: the bridge keeps its four saved tiles here, drawClipped reads stats[0] and
     * stats[1] as a visible span relative to pixelX, drawComposite reads stats[1] as a rotation,
     * and drawWithTether reads stats[1] to choose whether to draw the tether.
     */
    int[] stats;
    /**
     * Left, top, right and bottom in pixels, as centerY and the overlap tests read them.
     */
    int[] bounds;
    int mode;
    int state;
    public int stateTimer;
    int frameIndex;
    int pixelX;
    int pixelY;
    int layer;
    int velX;
    int velY;
    int drawFlags;
    int kind;
    /**
     * Per-kind settings: the patrol limits are params[7] and params[8], both relative to
     * params[1], and the bridge reads params[3] and params[6].
     */
    int[] params = null;
    Actor[] children = null;

    // Collapsing bridge: stats[0..3] keep the four tiles it covers so they can be restored.
    private boolean handleBridgeEvent(int event) {
        // Negative events set up (-1) or restore (-2) the bridge, event 0 runs its per-frame
        // logic, event 2 acts on the current state, event 6 checks the animation and event 9 puts
        // the saved tiles back.
        switch (event) {
            // Puts the four saved tiles back, so the bridge is solid again.
            case -2:
                if (sprite.anim != 65) {
                    setAnim(8);
                }
                Game.setTile(pixelX / 20 - 1, pixelY / 20, stats[0]);
                Game.setTile(pixelX / 20, pixelY / 20, stats[1]);
                Game.setTile(pixelX / 20 + 1, pixelY / 20, stats[2]);
                Game.setTile(pixelX / 20 + 2, pixelY / 20, stats[3]);
                break;
            // Saves the tiles from one column left of pixelX to two columns right of it; e.g.
            // pixelX 105 and pixelY 60 give column 5 and row 3, so columns 4 to 7 of row 3 are
            // saved in stats[0..3].
            case -1:
                layer = 50;
                stats[0] = Game.tileAt(pixelX / 20 - 1, pixelY / 20);
                stats[1] = Game.tileAt(pixelX / 20, pixelY / 20);
                stats[2] = Game.tileAt(pixelX / 20 + 1, pixelY / 20);
                stats[3] = Game.tileAt(pixelX / 20 + 2, pixelY / 20);
                if (params[3] != 65) {
                    setAnim(8);
                }
                setFlag(32768);
                break;
            case 0:
                if (sprite.anim != 65) {
                    switch (state) {
                        case 0:
                            // The player counts as standing on the bridge when the boxes overlap,
                            // it has no vertical speed, it is not in state 6 and its bottom is
                            // above the bridge's bottom.
                            if (overlaps(bounds, player.bounds) && player.velY == 0 && player.state != 6 && player.bounds[3] < bounds[3]) {
                                changeState(1);
                            }
                            // Once the hero has property 4 and the bridge lies below cameraY plus
                            // groundOffset, the bridge switches to state 2, which clears its
                            // tiles.
                            if (Game.hero.hasProperty(4) && pixelY > Game.cameraY + LayoutConstants.groundOffset) {
                                changeState(2);
                                triggerEvent(4, 3);
                            }
                            break;
                        case 1:
                            // Unless the player is in mode 458752, the grab is released and the
                            // player is held still; state 4 begins only after the animation ends.
                            if (player.mode != 458752) {
                                releaseGrab();
                                player.velX = 0;
                                player.velY = 0;
                                if (sprite.isFinished()) {
                                    changeState(4);
                                }
                            }
                            break;
                        case 2:
                            halt();
                            break;
                        case 3:
                            deactivate();
                            break;
                        case 4:
                            // While the player is in mode 131072: if it is already moving down
                            // (velY ≥ 0), one regular push is applied and the bridge goes to state
                            // 5. If adding 169% of pushStrength would bring velY to zero or above,
                            // only the regular push is given; otherwise the 169% push is given.
                            // E.g. pushStrength 100 and velY -200 give -200 + 169 = -31, so the
                            // 169 push is used.
                            if (player.mode == 131072) {
                                if (player.velY >= 0) {
                                    player.push(0, pushStrength);
                                    changeState(5);
                                    break;
                                }
                                if (player.velY + pushStrength * 169 / 100 >= 0) {
                                    player.push(0, pushStrength);
                                    break;
                                }
                                player.push(0, pushStrength * 169 / 100);
                            }
                            break;
                        case 5:
                            {
                                // The bridge stays in state 5 while the player is still falling in
                                // mode 131072, and only then re-arms to state 0.
                                if (player.velY > 0 && player.mode == 131072) {
                                    break;
                                }
                                changeState(0);
                                break;
                            }
                        default:
                            break;
                    }
                }
                break;
            case 2:
                // Event 2 works on the state the bridge has just been given.
                switch (state) {
                    case 0:
                        setAnim(8);
                        break;
                    case 1:
                        {
                            triggerEvent(9, 0);
                            releaseGrab();
                            if (player.mode != 458752) {
                                player.sendEvent(26, -86065491);
                            }
                            break;
                        }
                    case 2:
                        {
                            // Setting the tiles to 0 leaves a gap where the bridge was; a child of
                            // kind 13 is spawned with the same call that state 0 makes.
                            Game.setTile(pixelX / 20 - 1, pixelY / 20, 0);
                            Game.setTile(pixelX / 20, pixelY / 20, 0);
                            Game.setTile(pixelX / 20 + 1, pixelY / 20, 0);
                            Game.setTile(pixelX / 20 + 2, pixelY / 20, 0);
                            spawnChild(13, true);
                            triggerEvent(4, 3);
                            break;
                        }
                    case 3:
                        setAnim(5);
                        deactivate();
                        break;
                    case 4:
                        {
                            Game.playSound(24);
                            // Launches the player: velY is 1.38 × params[6] in 8-bit fixed point.
                            // E.g. params[6] = -5 gives (-690 << 8) / 100 = -1766.
                            player.enterState(131072, 200);
                            player.velY = (params[6] * 138 << 8) / 100;
                            player.push(0, pushStrength * 169 / 100);
                            setAnim(8);
                            break;
                        }
                    default:
                        break;
                }
                break;
            case 6:
                if (sprite.anim == 4) {
                    changeState(2);
                }
                break;
            case 9:
                // Unlike event -2, this restores the tiles without changing the animation.
                Game.setTile(pixelX / 20 - 1, pixelY / 20, stats[0]);
                Game.setTile(pixelX / 20, pixelY / 20, stats[1]);
                Game.setTile(pixelX / 20 + 1, pixelY / 20, stats[2]);
                Game.setTile(pixelX / 20 + 2, pixelY / 20, stats[3]);
                break;
            default:
                break;
        }
        // The result is true for every event.
        return true;
    }

    /**
     * Kinds 1 and 10 report flag 1 as it stands; every other kind reports its inverse.
     */
    private boolean isTurnedBack() {
        boolean turned = true;
        if (kind != 1 && kind != 10) {
            if (hasFlag(1)) {
                turned = false;
            }
        } else {
            turned = hasFlag(1);
        }
        return turned;
    }

    /**
     * The range is params[7]..params[8], shifted by params[1]; e.g. params[1]=200, params[7]=-50
     * and params[8]=50 put pixelX 149 or 251 outside it.
     */
    private boolean isOutsidePatrolRange() {
        return pixelX < params[7] + params[1] || pixelX > params[8] + params[1];
    }

    private void flip() {
        setFlipped(!hasFlag(1));
    }

    private void drawWithTether() {
        // When stats[1] is 1 or 2 (and the state is not 7), a line is drawn from this actor's
        // centre to children[0]'s centre before the sprite, so the sprite covers the line's end;
        // in state 3 a particle at the bottom centre replaces the sprite.
        if (stats[1] != 1 && stats[1] != 2 || state == 7) {
            if (state == 3) {
                spawnParticle(39, 11, centerX(), bounds[3], 0, -1);
            } else {
                draw();
            }
        } else {
            Actor target = children[0];
            if (target != null) {
                drawTether(Game.graphics, centerX(), centerY(), target.centerX(), target.centerY(), lineColors);
            }
            draw();
        }
    }

    private void drawWithChildMarks() {
        // In state 4 the actor disappears after 20 ticks; each child flagged 4096 gets a particle
        // drawn at this actor's centre, with a different frame per child.
        if (state != 4 || state == 4 && stateTimer < 20) {
            draw();
            if (children[0] != null && children[0].hasFlag(4096)) {
                spawnParticle(59, 11, centerX(), centerY(), 1, 0);
            }
            if (children[1] != null && children[1].hasFlag(4096)) {
                spawnParticle(59, 28, centerX(), centerY(), 1, 0);
            }
            if (children[2] != null && children[2].hasFlag(4096)) {
                spawnParticle(59, 12, centerX(), centerY(), 1, 0);
            }
        }
    }

    /**
     * Flags 4096 and 1024 are set for every kind; a respawn delay is set only for the listed kinds
     * (45 for kind 71, 15 for the others, and kind 54 only when params[3] is 1).
     */
    private void deactivate() {
        setFlag(4096);
        setFlag(1024);
        switch (kind) {
            case 11:
            case 26:
            case 27:
            case 29:
            case 30:
            case 35:
            case 36:
            case 37:
                setRespawnDelay(15);
                break;
            case 54:
                if (params[3] == 1) {
                    setRespawnDelay(15);
                }
                break;
            case 71:
                setRespawnDelay(45);
                break;
            default:
                break;
        }
    }

    /**
     * The shift binds more loosely than +, so this is the average of top and bottom; e.g. 10 and
     * 31 give 20.
     */
    private int centerY() {
        return bounds[1] + bounds[3] >> 1;
    }

    private void drawBeamEffect() {
        if (hasProperty(1)) {
            computeBounds();
            // Alpha falls by 14 per tick and size grows by 5: at stateTimer 18 alpha is 3 and at
            // 19 it is -11, which deactivates the actor; while size is below 100 (stateTimer under
            // 14) full alpha is used.
            int alpha = 255 - stateTimer % 255 * 14;
            int size = stateTimer * 5 + 30;
            if (alpha <= 0) {
                deactivate();
            } else {
                sprite.speed = 1;
                if (sprite.anim == 20) {
                    Game.beginEffect(11);
                    Game.effectParams[11][1] = size;
                    if (size >= 100) {
                        Game.effectParams[11][2] = alpha;
                    } else {
                        Game.effectParams[11][2] = 255;
                    }
                    draw();
                    Game.endEffect(11);
                } else {
                    draw();
                }
            }
        } else {
            draw();
            // Otherwise the sprite is drawn and, when beams are on, a beam runs from the player
            // towards this actor.
            if (beamEnabled) {
                if (player.sprite.anim == 627 || hasProperty(128)) {
                    int[] rect = new int[4];
                    Level data = player.spriteData();
                    int anim = player.sprite.anim;
                    int frame = player.sprite.frame;
                    // The cached pixels come from whichever frame of sprite 8 matches frameCounter
                    // on the first draw, read with the key colour -65281.
                    if (beamPixels == null) {
                        int frameCount = Game.sprites[8].frameCount(0);
                        BitmapWrapper image = renderFrame(Game.sprites[8], Game.frameCounter % frameCount, -65281);
                        int width = image.getWidth();
                        int height = image.getHeight();
                        beamPixels = new int[width * height];
                        readPixels(image, beamPixels, width, width, height, -65281);
                        beamWidth = width;
                        beamHeight = height;
                    }
                    // side is 0 when this actor is left of the player; the choice is flipped when
                    // the player faces right, and the result picks which frame rectangle of anim
                    // 627 the beam starts from.
                    int side;
                    if (centerX() < player.centerX()) {
                        side = 0;
                    } else {
                        side = 1;
                    }
                    int part = player.isFacingRight() ? 1 - side : side;
                    // If the player's frame has no rectangles, rect stays all zeros and the beam
                    // starts at the player's own pixel position.
                    if (data.rectCount(data.frameOf(anim, frame)) > 0) {
                        if (player.sprite.anim == 627) {
                            frameRect(data, rect, anim, frame, part, player.drawFlags & 7);
                        } else {
                            frameRect(data, rect, anim, frame, data.rectCount(data.frameOf(anim, frame)) - 1, player.drawFlags & 7);
                        }
                    }
                    // Frame rectangles are relative to the player, so they are moved into world
                    // pixels before the midpoint is taken.
                    rect[0] += player.pixelX;
                    rect[1] += player.pixelY;
                    rect[2] += player.pixelX;
                    rect[3] += player.pixelY;
                    int startX = rect[0] + (rect[2] - rect[0]) / 2;
                    int startY = rect[1] + (rect[3] - rect[1]) / 2;
                    int angle = angleBetween(startX, startY, pixelX, pixelY);
                    // The beam grows by 24 pixels per tick along the angle (24 at stateTimer 0, 48
                    // at 1) and each coordinate is clamped so the end never passes this actor's
                    // position.
                    int[] offset = polarOffset((stateTimer + 1) * 24, angle);
                    int reachX = offset[0] + startX;
                    int endX = reachX > startX ? Math.min(reachX, pixelX) : Math.max(reachX, pixelX);
                    int reachY = offset[1] + startY;
                    int endY = reachY > startY ? Math.min(reachY, pixelY) : Math.max(reachY, pixelY);
                    if (player.mode != 458752) {
                        // Coordinates are passed shifted left by 8; the beam is skipped while the
                        // player is in mode 458752.
                        drawBeam(startX << 8, startY << 8, endX << 8, endY << 8);
                    }
                }
                // The clip is reset to the full view whether or not a beam was drawn.
                Game.graphics.setClip(0, 0, LayoutConstants.viewWidth, LayoutConstants.screenHeight);
            }
        }
    }

    /**
     * Sets flag 16384 only on actors not already flagged 4096 by deactivate.
     */
    private void hideIfInactive() {
        if (!hasFlag(4096)) {
            setFlag(16384);
        }
    }

    private void wrapVariant() {
        // Java's % keeps the sign, so a negative stats[0] stays negative (e.g. -4 becomes -1).
        stats[0] = stats[0] % 3;
    }

    private void spawnDebris() {
        // Debris appears only on ticks 6, 8 and 9, five pieces each time: two from sprite 20 frame
        // 25 and three from sprite 60 with a random frame.
        if (stateTimer == 6 || stateTimer == 8 || stateTimer == 9) {
            for (int i = 0; i < 5; i++) {
                int speed = Game.random(3840, 5120);
                int spread = Game.random(4608, 5120);
                Actor piece;
                if (i < 2) {
                    piece = spawn(-4, this.pixelX, this.pixelY, 25, 0, Game.sprites[20]);
                } else {
                    piece = spawn(-4, this.pixelX, this.pixelY, Game.random(33, 42), 0, Game.sprites[60]);
                }
                // Anims 0, 8, 18, 42 and 48 throw the pieces upward and spread them sideways; any
                // other anim throws them horizontally and spreads them vertically.
                if (sprite.anim != 0 && sprite.anim != 8 && sprite.anim != 18 && sprite.anim != 42 && sprite.anim != 48) {
                    piece.velX = speed;
                } else {
                    piece.velY = -speed;
                }
                // Piece 0 gets no spread, so it flies straight; the others alternate sign by
                // parity.
                if (i != 0) {
                    if (sprite.anim != 0 && sprite.anim != 8 && sprite.anim != 18 && sprite.anim != 42 && sprite.anim != 48) {
                        if (i % 2 != 0) {
                            spread = -spread;
                        }
                        piece.velY = spread;
                    } else {
                        piece.velX = i % 2 == 0 ? spread : -spread;
                    }
                }
                // Pieces are also offset by ±5·i pixels across the throw direction: i = 1 gives
                // -5, 2 gives +10, 3 gives -15 and 4 gives +20.
                if (sprite.anim != 0 && sprite.anim != 8 && sprite.anim != 18 && sprite.anim != 42 && sprite.anim != 48) {
                    int pieceY = piece.pixelY;
                    piece.setY((i % 2 == 0 ? 5 : -5) * i + pieceY);
                } else {
                    int pieceX = piece.pixelX;
                    piece.setX((i % 2 == 0 ? 5 : -5) * i + pieceX);
                }
                piece.layer = layer + 1;
                // Flags 1 and 2 mirror the pieces' horizontal and vertical speeds.
                if (hasFlag(1)) {
                    piece.velX = -piece.velX;
                }
                if (hasFlag(2)) {
                    piece.velY = -piece.velY;
                }
                if (sprite.anim != 0 && sprite.anim != 8 && sprite.anim != 18 && sprite.anim != 42 && sprite.anim != 48) {
                    piece.push(hasFlag(1) ? pushStrength : -pushStrength, 0);
                } else {
                    piece.push(0, pushStrength);
                }
            }
        }
    }

    private void spawnSpark() {
        int frameId = spriteData().frameOf(sprite.anim, sprite.frame);
        int count = spriteData().rectCount(frameId);
        // bounds is copied to savedBounds before rectOfPart fills partRect.
        savedBounds[0] = bounds[0];
        savedBounds[1] = bounds[1];
        savedBounds[2] = bounds[2];
        savedBounds[3] = bounds[3];
        // The spark is placed at the centre of a randomly chosen rectangle of the current frame,
        // plus a random offset.
        int part = Game.random(1, count);
        rectOfPart(partRect, part);
        Actor spark = spawnChild(13, false);
        spark.setX((partRect[0] + partRect[2] >> 1) + Game.random(5, 20));
        spark.setY((partRect[1] + partRect[3] >> 1) + Game.random(5, 10));
    }

    // Walks from a point in front of the player back towards it until standing ground is found.
    private static int findLandingX() {
        // anchor must be set before this runs. The search starts 40 pixels in front of the player,
        // one pixel below its feet.
        int playerX = player.pixelX;
        int x = (player.isFacingRight() ? 40 : -40) + playerX;
        int y = player.pixelY + 1;
        if (x < player.pixelX) {
            // Steps of 10 move back towards the player until there is ground at y and the tile
            // above the anchor's matching left edge is not blocked, stopping once x's tile column
            // passes the player's column; e.g. a player at 100 facing left starts at 60 and tries
            // 60, 70, ... 110.
            for (; x / 20 * 20 <= player.pixelX / 20 * 20 && (!isGround(x, y) || isBlocked(tileAt(anchor.bounds[0] + x - anchor.pixelX, y - 20 - 1))); x += 10) {}
            // If the search reached the player without success, or a barrier's edge is within 40
            // pixels, the result is one pixel behind the player's x.
            if (x >= player.pixelX) {
                x = player.pixelX - 1;
            }
            if (Game.barrier != null && x - Game.barrier.bounds[0] <= 40) {
                x = player.pixelX - 1;
            }
        } else if (x > player.pixelX) {
            // The mirror case for a player facing right, checking the anchor's right edge and
            // stepping left.
            for (; x / 20 * 20 >= player.pixelX / 20 * 20 && (!isGround(x, y) || isBlocked(tileAt(anchor.bounds[2] + x - anchor.pixelX, y - 20 - 1))); x -= 10) {}
            if (x <= player.pixelX) {
                x = player.pixelX + 1;
            }
            if (Game.barrier != null && Game.barrier.bounds[2] - x <= 40) {
                x = player.pixelX + 1;
            }
        } else {
            x = player.pixelX;
        }
        return x;
    }

    private void drawClipped() {
        // stats[0] and stats[1] are the left and right edges of the visible span relative to
        // pixelX; an empty or reversed span draws nothing, and the clip is restored to the full
        // view after drawing.
        if (stats[0] < stats[1]) {
            int clipX = stats[0] + pixelX - Game.cameraX;
            int clipWidth = stats[1] + pixelX - Game.cameraX - clipX;
            int clipHeight = LayoutConstants.screenHeight;
            Game.clip(Game.graphics, clipX, 0, clipWidth, clipHeight);
            draw();
            int fullWidth = LayoutConstants.viewWidth;
            int fullHeight = LayoutConstants.screenHeight;
            Game.clip(Game.graphics, 0, 0, fullWidth, fullHeight);
        }
        computeBounds();
        // While the span is narrower than the bounds and at least 8 pixels wide, a particle marks
        // the exposed edge: the right edge if it is still inside the bounds, otherwise the left.
        if (stats[0] - stats[1] != bounds[0] - bounds[2] && stats[1] - stats[0] >= 8) {
            if (stats[1] < bounds[2] - pixelX) {
                spawnParticle(61, 2, stats[1] + pixelX - 3, pixelY, 1, 0);
            } else {
                spawnParticle(61, 2, stats[0] + pixelX + 3, pixelY, 0, 0);
            }
        }
    }

    private void startCountdown() {
        // Stage 0 records 99 in both fields; any other stage records the previous index.
        if (stageIndex == 0) {
            markedStage = 99;
            shownStage = 99;
        } else {
            markedStage = stageIndex - 1;
            shownStage = stageIndex - 1;
        }
        enterState(65536, 102);
    }

    private void followPlatform() {
        // The actor takes the player's y only while the player is in state 0 on a platform and
        // this x lies within that platform's bounds, shifted by platformShift >> 8.
        if (player.platform() != null && player.state == 0 && pixelX >= player.platform().bounds[0] + (player.platform().platformShift >> 8)
                && pixelX <= player.platform().bounds[2] + (player.platform().platformShift >> 8)) {
            setY(player.pixelY);
        }
        draw();
    }

    private void drawComposite() {
        if (sprite.anim == 0) {
            // For anim 0, baseFrames and overlayFrames are read as (frame, x, y) triples drawn
            // from cachedSprites[1] and [2], relative to this position minus the layer origin;
            // entries beyond the last full triple are ignored.
            int offsetX = pixelX - SoundEngine.layerInfo[0][13];
            int offsetY = pixelY - SoundEngine.layerTop();
            for (int n = 0; n < baseFrames.length / 3; n++) {
                Game.cachedSprites[1].drawFrame(Game.graphics, baseFrames[n * 3], baseFrames[n * 3 + 1] + offsetX, baseFrames[n * 3 + 2] + offsetY, 0);
            }
            for (int n = 0; n < overlayFrames.length / 3; n++) {
                Game.cachedSprites[2].drawFrame(Game.graphics, overlayFrames[n * 3], overlayFrames[n * 3 + 1] + offsetX, overlayFrames[n * 3 + 2] + offsetY, 0);
            }
        } else if (sprite.anim != 16) {
            draw();
        } else {
            // For anim 16, anims 17 and 18 are drawn in turn as two halves, each rotated by
            // stats[1]; afterwards the anim is set back to 16.
            int[] rect = Actor.drawRect;
            for (int half = 0; half < 2; half++) {
                setAnim(half + 16 + 1);
                int[] pixels = framePixels();
                int frameId = spriteData().frameOf(sprite.anim, sprite.frame);
                int width = spriteData().frameWidth(frameId);
                int height = spriteData().frameHeight(frameId);
                int originX = spriteData().frameOffsetX(frameId);
                int originY = spriteData().frameOffsetY(frameId);
                int negOriginX = -originX;
                int negOriginY = -originY;
                int[] buffer = Level.transformBuffer;
                int pivotX;
                // The pivot sits 26 pixels in from the inner edge of each half and 2 pixels above
                // or below the vertical middle.
                if (half == 0) {
                    pivotX = width - 26;
                } else {
                    pivotX = 26;
                }
                int rotation = this.stats[1];
                int pivotY;
                if (half == 0) {
                    pivotY = height / 2 - 2;
                } else {
                    pivotY = height / 2 + 2;
                }
                int[] rotated = rotatePixels(pixels, width, height, pivotX, pivotY, rotation, rect, buffer, pivotX - negOriginX, pivotY - negOriginY);
                int drawX = pixelX - Game.cameraX + rect[0];
                int drawY = pixelY - Game.cameraY + rect[1];
                Game.drawPixels(Game.graphics, rotated, 0, rect[2], drawX - 22, drawY - 6, rect[2], rect[3], true, true, 0);
            }
            setAnim(16);
        }
    }

    private void drawFaded() {
        int alpha = fadeAlpha();
        // The effect parameter is set only when fadeAlpha is positive.
        if (alpha > 0) {
            Game.beginEffect(11);
            Game.effectParams[11][1] = alpha;
        }
        render(0);
        Game.endEffect(11);
    }

    // Negative rows are mirrored onto the rows after 91.
    private static int lookup(int row, int column) {
        // E.g. row -3 becomes 94; rows of 106 or more return 0.
        if (row < 0) {
            row = -row + 92 - 1;
        }
        // Rows are 16 entries wide and column is 1-based, so row 2, column 1 reads index 32.
        return row < 106 ? (int) lookupTable[(row << 4) + column - 1] : 0;
    }

    private static int angleTo(int fromX, int fromY, int toX, int toY) {
        // The vertical difference is negated so angles are measured with y pointing up.
        return angleOf(toX - fromX, -(toY - fromY));
    }

    // Moves the aiming cursor with the direction keys, locks on to the nearest target and fires.
    private void updateAim(Actor owner) {
        // This actor takes the player's bounds, so the shots start from the player's box.
        resetMotion();
        player.computeBounds();
        System.arraycopy(player.bounds, 0, bounds, 0, 4);
        commitBounds(true);
        Actor cursor = owner.children[5];
        // The cursor moves only once stateTimer is above 1, and is then kept inside the view:
        // horizontally within it, at least 10 pixels above the bottom, and in states 1200 and 1205
        // at least 10 pixels below this actor's top or the camera top.
        if (stateTimer > 1) {
            cursor.resetMotion();
            if (rightHeld) {
                cursor.moveTo(cursor.posX + 2560, cursor.posY);
            }
            if (leftHeld) {
                cursor.moveTo(cursor.posX - 2560, cursor.posY);
            }
            if (downHeld) {
                cursor.moveTo(cursor.posX, cursor.posY + 2560);
            }
            if (upHeld) {
                cursor.moveTo(cursor.posX, cursor.posY - 2560);
            }
            if (cursor.pixelX < Game.cameraX) {
                cursor.setX(Game.cameraX);
            }
            if (cursor.pixelX > Game.cameraX + LayoutConstants.viewWidth) {
                cursor.setX(Game.cameraX + LayoutConstants.viewWidth);
            }
            if (cursor.pixelY >= Game.cameraY + LayoutConstants.screenHeight) {
                cursor.setY(Game.cameraY + LayoutConstants.screenHeight - 10);
            }
            if (state == 1200) {
                if (cursor.pixelY < bounds[1] + 10) {
                    cursor.setY(bounds[1] + 10);
                }
            } else if (state == 1205 && cursor.pixelY < Game.cameraY + 10) {
                cursor.setY(Game.cameraY + 10);
            }
            int bestGap = Integer.MAX_VALUE;
            Actor best = null;
            int index = 0;
            // Picks the targetable, on-screen, living actor nearest to the cursor, within 20
            // pixels; on a tie the earlier entry is kept.
            while (index < actors.length) {
                Actor candidate = actors[index];
                if (candidate == null) {
                    break;
                }
                int gap;
                if (candidate.isTargetable() && candidate.isOnScreen() && candidate.isAlive()) {
                    int candidateX = targetX(candidate);
                    int candidateY = targetY(candidate);
                    gap = distance(candidateX - cursor.pixelX, candidateY - cursor.pixelY);
                    if (gap > 20 || gap >= bestGap) {
                        candidate = best;
                        gap = bestGap;
                    }
                } else {
                    candidate = best;
                    gap = bestGap;
                }
                index++;
                bestGap = gap;
                best = candidate;
            }
            if (best != null) {
                // The cursor is steered towards the target's point in 8-bit fixed point; with no
                // target it takes this actor's horizontal speed.
                cursor.steerTowards(targetX(best) << 8, targetY(best) << 8, 1536, 256);
                if (containsPoint(targetX(best), targetY(best), best.bounds)) {
                    cursor.setAnim(21);
                } else {
                    cursor.setAnim(21);
                }
            } else {
                cursor.clearTarget();
                cursor.velX = velX;
                cursor.setAnim(21);
            }
            cursor.setAnim(21);
        }
        applyEffect(aimEffect);
        advance(0, 1);
        stateTimer++;
        // Fires when a fire key is held, the state is not 1203 and at least 12 ticks have passed
        // since the last shot, since stateTimer is reset after firing.
        if (state != 1203 && (fireHeld || altFireHeld) && stateTimer >= 12) {
            int originX = centerX();
            int originY = centerY();
            int angle = angleBetween(originX, originY, cursor.pixelX, cursor.pixelY);
            int unitBefore = Game.angleUnit;
            // The angle is brought into range so that angles just under a full turn become small
            // negatives.
            if (angle > Game.fullCircle) {
                angle -= Game.fullCircle;
            }
            if (angle > Game.fullCircle - 21 - 1) {
                angle -= Game.fullCircle;
            }
            // The angle is rounded to steps of 42 and offset by 11, giving directions 11 to 36;
            // e.g. 100 gives (21+100)/42 = 2, so 13, and the shot flies at angle 84, while -30
            // gives -1, so 10, clamped to 11.
            int direction = clamp(((angle > 0 ? 21 : -21) + angle) / 42 + 11, 11, 36);
            int unitAfter = Game.angleUnit;
            int[] velocity = polarOffset(4096, (direction - 11) * 42);
            fireShot(direction, originX, originY, velocity[0], velocity[1]);
            stateTimer = 0;
        }
        switch (state) {
            case 1203:
                // In state 1203 the owner is moved to state 1204 once the animation cycle ends.
                if (isCycleDone()) {
                    owner.changeState(1204);
                }
                break;
            default:
                break;
        }
        // The owner copies this actor's mode, state and position, so it follows the aiming actor.
        halt();
        owner.enterState(mode, state);
        owner.placeAt(pixelX, pixelY);
    }

    /**
     * Creates an actor of kind 202 that keeps the given array itself as params and its first entry
     * as frameIndex.
     */
    static void queueTrigger(int[] triggerParams) {
        if (triggers == null) {
            triggers = new Actor[128];
        }
        Actor trigger = new Actor();
        trigger.kind = 202;
        trigger.frameIndex = triggerParams[0];
        trigger.params = triggerParams;
        triggers[triggerCount++] = trigger;
    }

    /**
     * The same array is filled, normalised by normalizeRect and returned.
     */
    public static int[] setRect(int left, int top, int right, int bottom, int[] rect) {
        rect[0] = left;
        rect[2] = right;
        rect[1] = top;
        rect[3] = bottom;
        normalizeRect(rect);
        return rect;
    }
}
