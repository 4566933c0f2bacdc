/*
 * Each Actor is one game entity: its position (posX2/posY2), velocity, current action, per-entity
 * parameter arrays and links to other actors, plus static values shared by every instance. The
 * event handlers handleAction and canReach take an event id and branch on the current action.
 * Depending on the branch they move the entity, pick animations, apply the shared damage value, or
 * spawn shots through createShot. The draw routines turn world positions into screen positions by
 * subtracting camera offsets before painting. The static scratchRect1/scratchRect2 buffers are
 * reused by many methods, so each caller must read a result before making the next call that fills
 * the same buffer.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

final class Actor implements ScreenConstants, EntityConstants {
    private static int panelX;
    private static int baseAngle;
    /**
     * Static reference read by tryCapture, by the aiming code in handleAction and by retreat, so
     * it must be set before any of those run.
     */
    static Actor player;
    /**
     * Shared hit amount subtracted on the damage events 1001/1002/1027/1017; canReach also uses it
     * to predict whether a hit would leave HP above zero.
     */
    private static int damage;
    /**
     * Copied together with cameraY2 into velX/velY2 when canReach handles command 113, so every
     * actor entering that action gets the same velocity.
     */
    private static int cameraX2;
    private static int cameraY2;
    /**
     * Set during event -1 of canReach to mode != 0; on entering action 112 it decides between a
     * full attackRange and half of it.
     */
    private static boolean hasBackup;
    private static int maxLives = 6;
    private static int animPhase = 0;
    /**
     * Shared out-parameter for buildSpriteFrame: after the call, [0],[1] hold the draw offset and
     * [2],[3] the width and height.
     */
    private static int[] scratchRect1 = new int[4];
    /**
     * Shared buffer passed to scaleBounds; callers take centres from it as (r[0]+r[2])>>1 and
     * (r[1]+r[3])>>1.
     */
    private static int[] scratchRect2 = new int[4];
    private static int angleCycle = -86065491;
    private static int screenHeight4 = 768;
    /**
     * Index into weaponRanges, read when an actor handles event -1.
     */
    static int mode;
    /**
     * Angle step per animation index: passed as the step to computeTileOffset and multiplied by a
     * frame offset to get a shot angle.
     */
    private static int aimScale;
    private static int[] zoneIds;
    /**
     * Frame-value threshold that action 106 waits for before it runs handleCommand; because it is
     * static, the last actor initialised with event -1 sets it for all.
     */
    private static int attackRange;
    private static int[] weaponRanges;
    Actor target;
    Actor partner;
    SoundEngine sprite;
    public int timer;
    int prevX;
    int prevY;
    /**
     * Per-entity parameters whose slots mean different things to each routine. In handleAction,
     * [0] picks the variant (0 or 1), [3] is a time limit, [6] a start delay, [7] accumulated time
     * and [8] the clamped aim offset.
     */
    int[] stats;
    /**
     * Used as a rectangle x0, y0, x1, y1: [1] and [3] are read as top and bottom edges, and
     * [3]-[1] as the height.
     */
    int[] bounds;
    int flags2;
    int action;
    public int stateTimer;
    int frameIndex;
    int posX2;
    int posY2;
    int velX;
    int velY2;
    int flags3;
    int kind;
    /**
     * Per-entity descriptor read by the drawing, wrapping and canReach code (for example [1],[2]
     * an anchor point, [3] a default animation, [6] a period or height); it stays null unless
     * assigned.
     */
    int[] stats2 = null;
    /**
     * Linked actors; handleAction variant 0 expects children[0].children[0] and
     * children[0].children[2] to exist.
     */
    Actor[] children = null;

    /**
     * When flag 4 is clear it paints the normal sprite. Otherwise it builds a pixel frame chosen
     * by (stateTimer * stats[6]) % Game.rangeSpan, for example 5*3 % 10 = 5, and blits it at the
     * world position plus the offset in uv. Nothing is drawn when the built width is zero.
     */
    private void drawEffect2() {
        if (!this.hasFlag2(4)) {
            this.drawSprite();
            return;
        }
        int[] uv = Actor.scratchRect1;
        int[] idx = this.buildSpriteFrame(this.stateTimer * this.stats[6] % Game.rangeSpan, uv);
        if (uv[2] > 0) {
            Game.drawPixels(Game.graphics, idx, 0, uv[2], this.posX2 - Game.cameraX + uv[0], this.posY2 - Game.cameraY2 + uv[1], uv[2], uv[3], true, true, 0);
        }
    }

    /**
     * Paints the sprite, then frame 45 (stats2[3] == 0) or 46 at the anchor stored in
     * stats2[1],[2]. The extra overlay (frame 9 when stats2[3] is 3, else 0) appears only while
     * action is 1, the sprite animation has finished and timer is still below stats2[7]. Any actor
     * with a sprite reaching here must have stats2 set.
     */
    private void drawMarker2() {
        if (this.sprite != null) {
            int cameraX = SoundEngine.cameraData[0][13];
            int cameraY = SoundEngine.getLayerOffset();
            this.sprite.drawX = this.posX2 - cameraX;
            this.sprite.drawY = this.posY2 - cameraY;
            this.sprite.draw();
            if (this.stats2[3] == 0) {
                this.getFrameSet().paintFrame(Game.graphics, 45, this.stats2[1] - cameraX, this.stats2[2] - cameraY, 0, 0, 0);
            } else {
                this.getFrameSet().paintFrame(Game.graphics, 46, this.stats2[1] - cameraX, this.stats2[2] - cameraY, 0, 0, 0);
            }
            if (this.action == 1 && this.sprite.isFinished() && this.timer < this.stats2[7]) {
                if (this.stats2[3] == 3) {
                    this.getFrameSet().paintFrame(Game.graphics, 9, this.stats2[1] - cameraX, this.stats2[2] - cameraY, 0, 0, 0);
                } else {
                    this.getFrameSet().paintFrame(Game.graphics, 0, this.stats2[1] - cameraX, this.stats2[2] - cameraY, 0, 0, 0);
                }
            }
        }
    }

    /**
     * sprite.posX is reset to 0 every call so a value from the previous frame never lingers.
     */
    private void updateGuard() {
        this.sprite.posX = 0;
        if (this.sprite.kind == 1) {
            int frame = this.sprite.frameIndex;
            // For sprite kind 1, frames 6 to 8 and the even frames 0, 2, 4 get posX 1; frame 7
            // gives 1 and frame 3 gives 0.
            if (frame < 9 && frame >= 6 || frame < 6 && (frame & 1) == 0) {
                this.sprite.posX = 1;
            }
        }
        this.drawSprite();
    }

    /**
     * Short-circuit order matters: clearStatusFlags(65536, 118) is only attempted once the player
     * is in action 16, overlaps this actor and this actor stands on a cell type of 0 or less, and
     * its result decides whether the actor then follows the player.
     */
    private boolean tryCapture() {
        boolean captured = false;
        if (Actor.player.action == 16 && this.intersects(this.bounds, Actor.player.scaleBounds(scratchRect2, 0)) && this.currentCellType() <= 0 && this.clearStatusFlags(65536, 118)) {
            this.followTarget(Actor.player);
            captured = true;
        }
        return captured;
    }

    /**
     * Event dispatcher for one entity kind. Event 8 answers whether the entity can be targeted,
     * 1002/1027 apply damage, 0 is the per-tick update, 2 chooses animations and fires shots for
     * the current action, -1/-2 reset, and 1 accumulates time. Events 7 and 8 return straight away
     * (7 returns false) without clearing the pending command; all other paths clear it and return
     * true.
     */
    private boolean handleAction(int actionId) {
        boolean result = false;
        switch (actionId) {
            case 8: {
                if (this.stats[0] == 0) {
                    // Variant 0 only becomes targetable once both linked grandchildren are out of
                    // HP.
                    boolean e1dead = this.children[0].children[0].getHp() <= 0
                            && this.children[0].children[2].getHp() <= 0;
                    return e1dead && this.isInsideScreen(this.bounds) && this.getHp() > 0;
                }
                return this.isInsideScreen(this.bounds) && this.getHp() > 0;
            }
            case 7: {
                return result;
            }
            case 1002: 
            case 1027: {
                // Damage is accepted only by variant 1, or by variant 0 after both grandchildren
                // are down. It also needs positive HP and an action other than 2, 3 or 4, so a hit
                // cannot stack during those actions. The actor enters 4, and 5 if HP reaches zero.
                if ((this.stats[0] != 0 || this.children[0].children[0].getHp() <= 0 && this.children[0].children[2].getHp() <= 0) && this.getHp() > 0 && this.action != 3 && this.action != 4 && this.action != 2) {
                    this.addCounter(-Actor.damage);
                    this.setAction(4);
                    if (this.getHp() <= 0) {
                        this.setAction(5);
                    }
                    break;
                }
                break;
            }
            case 0: {
                this.applyMove(false, true);
                this.addFlag(1);
                switch (this.action) {
                    case 0: {
                        // While off screen the timer is held at 0, so the stats[6] start delay
                        // counts only time spent on screen.
                        if (!this.isInsideScreen(this.bounds)) {
                            this.stateTimer = 0;
                            break;
                        }
                        if (this.stateTimer < this.stats[6]) break;
                        this.setAction(1);
                        break;
                    }
                    case 1: {
                        // Aims at the player until stateTimer or the accumulated stats[7] reaches
                        // stats[3], then moves to action 2.
                        if (this.stateTimer < this.stats[3] && this.stats[7] < this.stats[3]) {
                            if (this.stats[0] != 0) break;
                            // The aim index is centred on 15 and clamped to 13..17; stats[8] keeps
                            // the offset -2..2. For example, a raw index of 19 becomes 17 and
                            // stores 2.
                            int angleIndex = computeTileOffset(Actor.player.getCenterX() - this.getCenterX(), Actor.player.getCenterY() - this.getCenterY(), 15, aimScale / 2);
                            if (angleIndex < 13) {
                                angleIndex = 13;
                            }
                            if (angleIndex > 17) {
                                angleIndex = 17;
                            }
                            this.setAnim(angleIndex);
                            this.stats[8] = angleIndex - 15;
                            break;
                        }
                        this.setAction(2);
                        break;
                    }
                    case 3: {
                        // Variant 1 fires exactly once, on the tick where stateTimer equals the
                        // animation frame count. The shot starts at stats[4],[5], recorded when
                        // action 0 was entered, and uses angle 0 when mirrored, otherwise
                        // Game.mirrorAngle.
                        if (this.stateTimer == this.sprite.getFrameCount() && this.stats[0] == 1) {
                            this.scaleBounds(scratchRect2, 0);
                            // stats[1] is a speed scaled by 256, for example 10 << 8 = 2560.
                            int speed = this.stats[1] << 8;
                            int posX = this.stats[4];
                            int posY = this.stats[5];
                            int angle = 0;
                            if (!this.isMirrored()) {
                                angle = Game.mirrorAngle;
                            }
                            Actor projectile = this.createShot(10, speed, posX, posY, angle);
                            projectile.lifeTime = 50;
                        }
                        // Returns to aiming only after stateTimer passes the frame count, so the
                        // firing tick above always runs first.
                        if (this.stateTimer <= this.sprite.getFrameCount()) break;
                        this.setAction(1);
                        break;
                    }
                    case 4: {
                        // Action 4 holds until the time accumulated by event 1 reaches stats[3],
                        // then goes back to 3.
                        if (this.stats[7] < this.stats[3]) break;
                        this.setAction(3);
                        break;
                    }
                }
                // Whatever the action, a tick that finds HP at zero or below switches to 5.
                if (this.getHp() > 0) break;
                this.setAction(5);
                break;
            }
            case 2: {
                switch (this.action) {
                    case 0: {
                        // Records the left edge and vertical centre as the origin that action 3
                        // later fires from.
                        this.setAnim(this.stats2[3]);
                        this.stats[4] = this.bounds[0];
                        this.stats[5] = this.getCenterY();
                        break;
                    }
                    case 1: {
                        if (this.stats[0] == 1) {
                            this.setAnim(3);
                        }
                        if (this.stats[0] == 0) {
                            // Same 13..17 clamp as the tick aiming, applied when entering action
                            // 1.
                            int offsetX = computeTileOffset(Actor.player.getCenterX() - this.getCenterX(), Actor.player.getCenterY() - this.getCenterY(), 15, aimScale / 2);
                            if (offsetX < 13) {
                                offsetX = 13;
                            }
                            this.setAnim(offsetX > 17 ? 17 : offsetX);
                        }
                        break;
                    }
                    case 2: {
                        if (this.stats[0] == 1) {
                            this.changeAction(7, 3);
                        }
                        if (this.stats[0] == 0) {
                            // Maps the stored aim offset -2..2 onto animations 37..41, for example
                            // -2 gives 37.
                            int offsetX = this.stats[8] + 39;
                            if (offsetX < 37) {
                                offsetX = 37;
                            }
                            this.changeAction(offsetX > 41 ? 41 : offsetX, 3);
                        }
                        break;
                    }
                    case 3: {
                        if (this.stats[0] == 1) {
                            this.setAnim(9);
                            break;
                        }
                        // Maps the aim offset onto animations 23..27 for the shot.
                        int offsetX = this.stats[8] + 25;
                        if (offsetX < 23) {
                            offsetX = 23;
                        }
                        if (offsetX > 27) {
                            offsetX = 27;
                        }
                        if (offsetX >= 23 && offsetX <= 27) {
                            this.changeAction(offsetX, 1);
                            int[] rect = this.scaleBounds(scratchRect2, 0);
                            // Fires from the centre of the scaled bounds.
                            int fireX = rect[0] + rect[2] >> 1;
                            int y1 = rect[1];
                            int fireY = rect[3] + y1 >> 1;
                            // The angle comes from how far the sprite kind is from 25, times half
                            // of aimScale. For example, kind 24 with aimScale 20 gives 10. Facing
                            // right turns a non-negative a into mirrorAngle - a and a negative a
                            // into -mirrorAngle - a.
                            int fireAngle = (25 - this.sprite.kind) * (aimScale / 2) + 0;
                            if (this.isFacingRight()) {
                                if (fireAngle >= 0) {
                                    fireAngle = Game.mirrorAngle - fireAngle;
                                } else {
                                    fireAngle = -Game.mirrorAngle - fireAngle;
                                }
                            }
                            this.createShot(9, this.stats[1] << 8, fireX, fireY, fireAngle);
                        }
                        break;
                    }
                    case 4: {
                        if (this.getHp() <= 0) {
                            this.setAction(5);
                        }
                        if (this.stats[0] == 1) {
                            this.changeAction(5, 1);
                        }
                        if (this.stats[0] == 0) {
                            // Variant 0 aims around index 20 and clamps to 18..22.
                            int fireAngle = computeTileOffset(Actor.player.getCenterX() - this.getCenterX(), Actor.player.getCenterY() - this.getCenterY(), 20, aimScale / 2);
                            if (fireAngle < 18) {
                                fireAngle = 18;
                            }
                            this.changeAction(fireAngle > 22 ? 22 : fireAngle, 1);
                        }
                        break;
                    }
                    case 5: {
                        if (this.stats[0] == 1) {
                            this.setAnim(11);
                        }
                        if (this.stats[0] == 0) {
                            this.setAnim(28);
                        }
                        // Death: sets the variant's final animation, spawns type 13 and resets the
                        // animation.
                        this.spawn(13, true);
                        this.resetAnimation();
                        break;
                    }
                }
                break;
            }
            case -1: 
            case -2: {
                // Reset events put the actor back into waiting action 0 with its default animation
                // from stats2[3].
                this.setAction(0);
                this.changeAction(this.stats2[3], 0);
                break;
            }
            case 1: {
                // Time spent in actions 1 and 4 accumulates in stats[7]; entering any other action
                // resets it to 0, which is the total the tick compares with stats[3].
                if (this.action == 4 || this.action == 1) {
                    this.stats[7] += this.stateTimer;
                    break;
                }
                this.stats[7] = 0;
            }
        }
        this.clearPendingCommand();
        return true;
    }

    private void startIdle() {
        this.addFlags(1);
    }

    private void startMove2() {
        this.addFlag(1);
    }

    /**
     * Keeps posY2 inside a band that repeats every stats2[6] units from stats2[2], shifting only
     * by whole periods. The sign of stats2[7] picks which edge is checked and the mod keeps the
     * phase.
     */
    private void wrapPosition() {
        if (this.stats2[7] < 0) {
            if (this.posY2 > this.stats2[8]) {
                return;
            }
            // Example: stats2[2]=100, stats2[6]=50, posY2=30 gives (50 - 70%50)%50 + 150 = 180,
            // which differs from 30 by exactly three periods.
            this.setAnchorY((this.stats2[6] - (this.stats2[2] - this.posY2) % this.stats2[6]) % this.stats2[6] + (this.stats2[2] + this.stats2[6]));
        } else if (this.stats2[7] > 0 && this.posY2 >= this.stats2[8] + this.stats2[6]) {
            // Example: stats2[2]=100, stats2[6]=50, posY2=320 gives offset 20 and a new Y of 100 -
            // 30 = 70, a whole number of periods below. An offset of 0 lands one full period
            // before stats2[2].
            int offset = (this.posY2 - this.stats2[2]) % this.stats2[6];
            this.setAnchorY(this.stats2[2] - (this.stats2[6] - offset));
        }
    }

    /**
     * HP above 200 goes through startLevel(200); otherwise 200 is subtracted. A survivor is pushed
     * away from the player at 2560 per tick and dies via action 114 otherwise. The method always
     * returns true.
     */
    private boolean retreat() {
        if (this.getHp() > 200) {
            this.startLevel(200);
        } else {
            this.addCounter(-200);
        }
        this.applyFrameFlags(8);
        if (this.getHp() <= 0) {
            this.setAction(114);
        } else {
            this.setAnim(76);
            // A player on the left gives a positive velX, so the actor moves right, away from the
            // player.
            if (Actor.player.posX2 < this.posX2) {
                this.velX = 2560;
            } else {
                this.velX = -2560;
            }
        }
        return true;
    }

    private void drawClipped() {
        if (this.sprite != null) {
            int screenX = this.posX2 - SoundEngine.cameraData[0][13];
            int screenY = this.posY2 - SoundEngine.getLayerOffset();
            // Clips to a 40-wide strip centred on the anchor and stats2[6] tall ending at the
            // anchor row, so only that part of the sprite shows.
            Game.graphics.setClip(screenX - 20, screenY - this.stats2[6], 40, this.stats2[6]);
            this.sprite.drawX = screenX;
            this.sprite.drawY = screenY;
            this.sprite.draw();
            // The clip is restored to the full screen because Game.graphics is shared with every
            // later draw.
            Game.graphics.setClip(0, 0, ScreenConstants.SCREEN_W, ScreenConstants.SCREEN_H);
        }
    }

    /**
     * Like drawEffect2, but the frame position comes straight from stats[1] and the zero-width
     * check is skipped.
     */
    private void drawFrameEffect() {
        int[] uv = Actor.scratchRect1;
        int[] idx = this.buildSpriteFrame(this.stats[1], uv);
        Game.drawPixels(Game.graphics, idx, 0, uv[2], this.posX2 - Game.cameraX + uv[0], this.posY2 - Game.cameraY2 + uv[1], uv[2], uv[3], true, true, 0);
    }

    /**
     * For stats[0] == 0 it repeats frame 0 of sprite set 8 along the top and bottom edges, from
     * stats[6] to the current X, clipped to that span.
     */
    private void drawLinks() {
        this.drawSprite();
        if (this.stats[0] == 0) {
            int unit = Game.spriteSets[8].getFrameWidth(0);
            // Tile count is stats[5]/unit plus the remainder; for example, 50 with a unit of 16
            // gives 3 + 2 = 5.
            int count = this.stats[5] / unit + this.stats[5] % unit;
            Game.graphics.setClip(this.stats[6] - SoundEngine.cameraData[0][13], 0, this.posX2 - this.stats[6], ScreenConstants.SCREEN_H);
            // Layer 10 is pushed and its parameter changed only for these tiles, then popped so
            // other drawing is unaffected.
            Game.pushLayer(10);
            Game.layerParams[10][1] = 100;
            for (int i = 1; i < count + 1; i++) {
                this.drawFrame(8, 0, this.stats[6] + i * unit, this.bounds[1], 0, -1);
                this.drawFrame(8, 0, this.stats[6] + i * unit, this.bounds[3], 0, -1);
            }
            Game.popLayer(10);
            Game.graphics.setClip(0, 0, ScreenConstants.SCREEN_W, ScreenConstants.SCREEN_H);
            // When stats[8] is 1, two more tiles are drawn downward from the top-left corner.
            if (this.stats[8] == 1) {
                for (int i = 1; i < 3; i++) {
                    this.drawFrame(8, 0, this.bounds[0], this.bounds[1] + i * unit, 4, -1);
                }
            }
        }
    }

    // Approximates the length of (dx, dy) with shifts: about 0.96 * max + 0.4 * min.
    public static final int approxDistance(int dx, int dy) {
        if (dx < 0) {
            dx = -dx;
        }
        if (dy < 0) {
            dy = -dy;
        }
        // After this swap dy holds the larger side and dx the smaller.
        if (dx >= dy) {
            int swap = dy;
            dy = dx;
            dx = swap;
        }
        // The shifts give 246/256 of the larger side plus 102/256 of the smaller; for example, (3,
        // 4) gives (984 + 306) >> 8 = 5.
        return (dy << 8) + (dy << 3) - (dy << 4) - (dy << 1) + (dx << 7) - (dx << 5) + (dx << 3) - (dx << 1) >> 8;
    }

    private void attach(Actor other) {
        this.attachAt(other, 0);
    }

    /**
     * Clears width*90 entries, so pixels must hold at least that many. Because abs(20) is less
     * than abs(90), every line runs from (i, 0) to (i+20, 90), giving lineCount parallel slanted
     * lines one pixel apart.
     */
    private static void drawHatching(int[] pixels, int width, int lineCount, int reserved, int blend) {
        int size = width * 90;
        for (int i = 0; i < size; i++) {
            pixels[i] = 0;
        }
        int absX = Math.abs(20);
        int absY = Math.abs(90);
        for (int i = 0; i < lineCount; i++) {
            if (absX > absY) {
                drawLine(pixels, width, 0, i, 20, i + 90, 16052408, blend, 0);
            } else {
                drawLine(pixels, width, i, 0, i + 20, 90, 16052408, blend, 0);
            }
        }
    }

    /**
     * Event handler for a second entity kind; the returned flag tells the caller whether the event
     * or requested action was accepted. Events 0 (tick) and 2 (entering action arg2) also run the
     * shared visibility and targeting code after the first switch.
     */
    private boolean canReach(int event, int arg1, int arg2) {
        boolean success = true;
        switch (event) {
            case 1: {
                // A request for action 112 is refused when the actor is not selectable, is already
                // in 112 or stands on a cell type above 0. It is also refused from action 109 when
                // the hit would not bring HP to zero.
                if (arg2 == 112) {
                    if (!this.isSelectable() || this.action == 112 || this.currentCellType() > 0) {
                        return false;
                    }
                    if (this.action == 109 && this.getHp() - Actor.damage > 0) {
                        success = false;
                    }
                } else if (this.action == 122) {
                    this.addFlags(128);
                } else if (this.action == 113 && arg2 != 115) {
                    success = false;
                }
                break;
            }
            case -1: {
                // Initial setup: the starting action depends on flag 2048 and on stats2[6] (9
                // starts in 121). Speed comes from stats2[10], and sprite.posX from stats2[9]
                // unless flag 4 is set and stats2[9] is 0.
                this.resetMotion();
                if (this.hasFlag2(2048)) {
                    this.clearStatusFlags(65536, 122);
                } else if (this.stats2[6] != 9) {
                    this.setAction(1);
                } else {
                    this.setAction(121);
                }
                this.addFlag(32768);
                this.setSpeed(this.stats2[10]);
                if (this.hasFlag2(4) && this.stats2[9] == 0) {
                    this.sprite.posX = 0;
                } else {
                    this.sprite.posX = this.stats2[9];
                }
                // Writes static state, so the actor initialised last decides hasBackup and
                // attackRange for all; mode must be a valid index into weaponRanges.
                Actor.hasBackup = Actor.mode != 0;
                attackRange = Actor.weaponRanges[Actor.mode];
                break;
            }
            case 1001: 
            case 1002: 
            case 1027: {
                // A hit subtracts damage and switches to 114 when HP runs out, otherwise to hit
                // action 112.
                this.addHitFlags(4);
                this.addCounter(-Actor.damage);
                if (this.getHp() <= 0) {
                    this.clearStatusFlags(65536, 114);
                    break;
                }
                this.clearStatusFlags(65536, 112);
                break;
            }
            case 1017: {
                // Action 122 ignores this event; otherwise damage is applied and the actor enters
                // 113 without a death check, which action 113 performs later.
                if (this.action == 122) break;
                this.addCounter(-Actor.damage);
                this.clearStatusFlags(65536, 113);
                break;
            }
            case 7: 
            case 8: {
                // Events 7 and 8 are refused only while the actor is in action 123.
                if (this.action != 123) break;
                success = false;
            }
        }
        // tileType is the zone found from zoneIds, negative when none matches, and inScreen
        // becomes the "level can see or touch this actor" flag used by both events.
        if (event == 0 || event == 2) {
            Actor level = Game.currentLevel;
            int tileType = findZoneId(Actor.zoneIds);
            boolean inScreen = !this.hasFlag2(2) && tileType >= 0;
            // For any other level flags value, visibility also needs isBusy2 and the level facing
            // this actor. For this value it is a plain view test, tileType 3 is treated as 1, and
            // a tick starts following the level unless the actor is in 121.
            if (level.flags2 != 851968) {
                if (inScreen) {
                    inScreen = this.isBusy2();
                }
                if (!level.isFacing(this)) {
                    inScreen = false;
                }
            } else {
                inScreen = this.isInView(this.bounds);
                if (inScreen) {
                    if (tileType == 3) {
                        tileType = 1;
                    }
                    if (event == 0 && this.action != 121) {
                        this.followTarget(level);
                    }
                }
            }
            // Overlapping the level always counts as visible and starts following, unless flag 2
            // is set.
            if (this.intersects(this.bounds, level.bounds) && !this.hasFlag2(2)) {
                this.followTarget(level);
                inScreen = true;
            }
            block45: switch (event) {
                case 2: {
                    switch (arg1) {
                        // Before the per-action setup, entering 112 with backup sets the state
                        // value to attackRange, entering 122 changes nothing here, and any other
                        // action under flags 65536 follows the level.
                        case 65536: {
                            switch (arg2) {
                                case 112: {
                                    if (!Actor.hasBackup) break;
                                    this.setStateValue(attackRange);
                                    break;
                                }
                                case 122: {
                                    break;
                                }
                                default: {
                                    this.followTarget(level);
                                }
                            }
                        }
                    }
                    switch (arg2) {
                        case 1: {
                            this.clearPendingCommand2();
                            // Flag 32 replaces the default animation with 28, and stats2[6] == 1
                            // goes straight to action 2 without a notify.
                            int defaultAnim = this.stats2[3];
                            if (this.hasFlag2(32)) {
                                defaultAnim = 28;
                            }
                            if (this.stats2[6] == 3 && this.hasFlag2(32)) {
                                defaultAnim = 28;
                            }
                            if (this.stats2[6] == 1) {
                                this.setAction(2);
                                break;
                            }
                            this.sendNotify(defaultAnim, this.flags2, 1);
                            break;
                        }
                        case 2: {
                            this.setAnim(2);
                            this.moveBy2(1280, 0);
                            break;
                        }
                        case 3: {
                            this.clearPendingCommand2();
                            this.changeAction(3, 4);
                            break;
                        }
                        case 4: {
                            this.resetPose();
                            this.setAnim(0);
                            break;
                        }
                        case 5: {
                            this.clearPendingCommand2();
                            this.sendNotify(4, 65536, 106);
                            break;
                        }
                        case 105: {
                            this.resetAndOrder(23, 106);
                            break;
                        }
                        case 106: {
                            // Animation 30 by default; on tile type 1, or when coming from 109, it
                            // is aimed at the level using 8 as the centre index; flag 32 forces
                            // 28.
                            int fireZone = 30;
                            if (tileType == 1 || this.getLastAction() == 109) {
                                fireZone = computeTileOffset(level.getCenterX() - this.getCenterX(), level.getCenterY() - this.getCenterY(), 8, Actor.aimScale);
                            }
                            if (this.hasFlag2(32)) {
                                fireZone = 28;
                            }
                            if (this.stats2[6] == 3 && this.hasFlag2(32)) {
                                fireZone = 28;
                            }
                            this.setAnim(fireZone);
                            this.clearPendingCommand2();
                            break;
                        }
                        case 107: {
                            this.setAnim(21);
                            this.moveBy2(-1280, 0);
                            break;
                        }
                        case 109: {
                            int dx = level.getCenterX() - this.getCenterX();
                            int dy = level.getCenterY() - this.getCenterY();
                            int range = Game.panelX;
                            // The aim index is centred on 15 with step 85. Flag 32 uses 29, while
                            // stats2[6] == 3 uses 106 or 107 and plays sound 40; the chosen
                            // animation is passed to changeAction together with 106.
                            int fireZone = computeTileOffset(dx, dy, 15, 85);
                            if (this.hasFlag2(32)) {
                                fireZone = 29;
                            }
                            if (this.stats2[6] == 3) {
                                fireZone = this.hasFlag2(32) ? 107 : 106;
                                Game.playSound(40);
                            }
                            this.changeAction(fireZone, 106);
                            break;
                        }
                        case 110: {
                            this.setAnim(19);
                            this.moveBy2(1280, 0);
                            break;
                        }
                        case 111: {
                            this.setAnim(30);
                            this.clearPendingCommand2();
                            break;
                        }
                        case 112: {
                            this.clearPendingCommand2();
                            // Flag 32 keeps the sprite's current kind as the animation, otherwise
                            // 24. The actor starts following the level and frame flags 8 are
                            // applied.
                            this.resetAndOrder(this.hasFlag2(32) ? this.sprite.kind : 24, 106);
                            this.followTarget(level);
                            this.applyFrameFlags(8);
                            break;
                        }
                        case 113: {
                            // The velocity comes from the shared static pair, not from this actor.
                            this.velX = cameraX2;
                            this.velY2 = cameraY2;
                            break;
                        }
                        case 114: {
                            // 114, 115 and 116 chain through changeAction; 116 only resets the
                            // animation and spawns a marker when flag 8 is set.
                            this.changeAction(25, 115);
                            Game.playSound(23);
                            break;
                        }
                        case 115: {
                            this.changeAction(68, 116);
                            break;
                        }
                        case 116: {
                            this.resetAnimation();
                            if (!this.hasFlag2(8)) break;
                            this.spawnMarker(0, 0);
                            break;
                        }
                        case 118: {
                            this.retreat();
                            break;
                        }
                        case 119: {
                            // 119 and 120 anchor Y to the top or bottom edge of the bounds and
                            // both start timer 43.
                            this.setAnchorY(this.bounds[1]);
                            this.addFlag(2);
                            this.setTimer(43);
                            break;
                        }
                        case 120: {
                            this.setAnchorY(this.bounds[3]);
                            this.addFlags(2);
                            this.setTimer(43);
                            break;
                        }
                        case 121: {
                            this.setAnim(32);
                            break;
                        }
                        case 122: {
                            this.addFlag(128);
                            break;
                        }
                        case 123: {
                            this.setTimer(43);
                            // 123 starts timer 43 with downward speed 6400 on velY2.
                            this.velY2 = 6400;
                            break;
                        }
                    }
                    break;
                }
                default: {
                    // Only event 0 (the tick) reaches this branch; other events stop here.
                    if (event != 0) break;
                    // Standing on a cell type above 0 applies frame flags (type - 1), except
                    // during 112.
                    if (this.action != 112 && this.currentCellType() > 0) {
                        this.applyFrameFlags(this.currentCellType() - 1);
                    }
                    if (this.isSelectable()) {
                        if (this.hasFlag2(2)) {
                            this.applyBoundedMove(false, false, this.bounds, true);
                        } else {
                            this.applyMove(false, true);
                        }
                    }
                    this.moveAlongGround();
                    // A capture by the player ends this tick's processing.
                    if (this.tryCapture()) break;
                    // flags2 selects between two behaviour sets: 0 and 65536.
                    switch (this.flags2) {
                        case 0: {
                            switch (this.action) {
                                case 2: {
                                    // When walking outside its range, the actor is clamped and
                                    // switches to 3.
                                    if (this.isOutsideRange()) {
                                        this.clampX();
                                        this.setAction(3);
                                    }
                                    break;
                                }
                                case 4: {
                                    this.setAction(2);
                                    break;
                                }
                                case 119: {
                                    if (this.canTurnAhead()) {
                                        this.setAction(this.flags2 == 0 ? 1 : 106);
                                    }
                                    // Traces from the previous to the current top edge; points[0]
                                    // is the count and each entry packs x << 16 | y. Any tile of
                                    // type 2 on the path switches to 115 and skips the visibility
                                    // check below.
                                    int[] points = this.traceLine(this.prevX, this.prevY + this.bounds[1] - this.posY2, this.posX2, this.bounds[1]);
                                    for (int i = 1; i <= points[0]; ++i) {
                                        if (Game.tileAt(points[i] >> 16, points[i] & 0xFFFF) != 2) continue;
                                        this.setAction(115);
                                        break block45;
                                    }
                                    break;
                                }
                                case 120: {
                                    if (this.canTurnAhead()) {
                                        this.setAction(this.flags2 == 0 ? 1 : 106);
                                    }
                                    break;
                                }
                                case 121: {
                                    if (this.isInsideScreen(this.bounds)) {
                                        // Action 121 moves right by 2560 per tick while inside the
                                        // screen and never reaches the visibility check.
                                        this.moveBy2(2560, 0);
                                    }
                                    break block45;
                                }
                                default: {
                                    this.clearPendingCommand();
                                    break;
                                }
                            }
                            // For flags2 0, being seen by the level switches the actor to action 5
                            // once.
                            if (inScreen && this.flags2 == 0 && this.action != 5) {
                                this.setAction(5);
                            }
                            break;
                        }
                        case 65536: {
                            if (this.action == 122) {
                                // Within 80 units vertically and SCREEN_W - 100 in distance, it
                                // aims at the screen edge it faces, its own height plus 60 below
                                // the camera top, and enters 123.
                                if (Math.abs(level.posY2 - this.posY2) <= 80) {
                                    int dist = this.distanceTo(level);
                                    if (dist <= ScreenConstants.SCREEN_W - 100) {
                                        if (this.isFacingRight()) {
                                            this.setTarget(Game.cameraX + ScreenConstants.SCREEN_W, Game.cameraY2 + (this.bounds[3] - this.bounds[1]) + 60);
                                        } else {
                                            this.setTarget(Game.cameraX, Game.cameraY2 + (this.bounds[3] - this.bounds[1]) + 60);
                                        }
                                        this.setAction(123);
                                    }
                                }
                                break block45;
                            }
                            // On tile type 3 while visible, the actor tries to enter 105; if
                            // setAction accepts, the rest of the tick is skipped.
                            if (tileType == 3 && inScreen && this.action != 118 && this.isSelectable() && this.action != 105) {
                                if (this.setAction(105)) break;
                            }
                            switch (this.action) {
                                case 105: {
                                    int[] t = this.scaleBounds(Actor.scratchRect2, 0);
                                    // Only a scaled rectangle with non-zero width that touches the
                                    // level sends command 1006. Its horizontal value is 2048 with
                                    // the sign pointing from this actor toward the level.
                                    if (t[0] != t[2] && this.intersects(t, level.bounds)) {
                                        level.runCommand(1006, 160, this.getCenterX() > level.getCenterX() ? -2048 : 2048, -4352, this);
                                    }
                                    this.clearPendingCommand();
                                    break block45;
                                }
                                case 106: {
                                    // Waits until the frame value reaches attackRange (or the last
                                    // action was 5) and the position overlaps, then runs
                                    // handleCommand and restarts the count at 0.
                                    if (this.getFrameValue() < attackRange && (this.getLastAction() != 5 || this.getFrameValue() >= attackRange) || !this.isOverlapping(this.posX2, this.posY2)) break;
                                    this.handleCommand(tileType, inScreen);
                                    this.setStateValue(0);
                                    break;
                                }
                                case 107: {
                                    int dist = this.distanceTo(level);
                                    if (this.isOutsideRange()) {
                                        this.clampX();
                                        this.handleCommand(tileType, inScreen);
                                        break block45;
                                    }
                                    // Walking ends when the actor leaves its range (it is then
                                    // clamped) or once it is 150 or more from the level.
                                    if (dist < 150) break block45;
                                    this.handleCommand(tileType, inScreen);
                                    break block45;
                                }
                                case 109: {
                                    // Fires when the animation finishes, or on the first timer
                                    // tick when flag 16 is set.
                                    if (this.sprite.isFinished() || this.stateTimer == 1 && this.hasFlag2(16)) {
                                        int[] t = this.scaleBounds(Actor.scratchRect2, 0);
                                        int attackX = t[0] + t[2] >> 1;
                                        int top = t[1];
                                        int attackY = t[3] + top >> 1;
                                        // The shot angle is (15 - sprite kind) * aimScale,
                                        // mirrored when facing right. Flag 32 shoots straight
                                        // horizontally, and stats2[6] == 3 uses shot type 8
                                        // instead of 0.
                                        int effectAngle = (15 - this.sprite.kind) * aimScale + 0;
                                        if (this.isFacingRight()) {
                                            effectAngle = effectAngle >= 0 ? Game.mirrorAngle - effectAngle : -Game.mirrorAngle - effectAngle;
                                        }
                                        int shotAngle = this.hasFlag2(32) ? (this.isFacingRight() ? Game.mirrorAngle : 0) : effectAngle;
                                        Actor shot_gfx = this.stats2[6] == 3 ? this.createShot(8, 2560, attackX, attackY, this.isFacingRight() ? Game.mirrorAngle : 0) : this.createShot(0, 2560, attackX, attackY, shotAngle);
                                        // Those horizontal shots get flag 1 when fired facing
                                        // right.
                                        if ((this.hasFlag2(32) || this.stats2[6] == 3) && this.isFacingRight()) {
                                            shot_gfx.addFlag(1);
                                        }
                                    }
                                    this.clearPendingCommand();
                                    break block45;
                                }
                                case 110: {
                                    if (this.isOutsideRange()) {
                                        this.clampX();
                                        this.handleCommand(tileType, inScreen);
                                        break block45;
                                    }
                                    // Action 110 hands over when the actor leaves its range or a
                                    // zone with id above 0 is found.
                                    if (tileType <= 0) break block45;
                                    this.handleCommand(tileType, inScreen);
                                    break block45;
                                }
                                case 111: {
                                    this.handleCommand(tileType, inScreen);
                                    break block45;
                                }
                                case 112: {
                                    break;
                                }
                                case 113: {
                                    // After 3 ticks, 113 ends with 115 if HP is gone, otherwise
                                    // frame flags 4 are applied, plus the sign bit of the flags
                                    // when stats2[6] is 2.
                                    if (this.stateTimer < 3) break block45;
                                    if (this.getHp() <= 0) {
                                        this.setAction(115);
                                        break block45;
                                    }
                                    if (this.flags2 == 0) {
                                        this.clearStatusFlags(65536, 106);
                                    }
                                    this.applyFrameFlags(4);
                                    if (this.stats2[6] != 2) break block45;
                                    this.addFlags2(Integer.MIN_VALUE);
                                    break block45;
                                }
                                case 118: {
                                    this.finishFrame();
                                    break block45;
                                }
                                case 119: {
                                    if (this.canTurnAhead()) {
                                        this.setAction(this.flags2 == 0 ? 1 : 106);
                                    }
                                    // Same path check as under flags2 0, but the break leaves only
                                    // the loop.
                                    int[] points = this.traceLine(this.prevX, this.prevY + this.bounds[1] - this.posY2, this.posX2, this.bounds[1]);
                                    for (int i = 1; i <= points[0]; ++i) {
                                        if (Game.tileAt(points[i] >> 16, points[i] & 0xFFFF) != 2) continue;
                                        this.setAction(115);
                                        break;
                                    }
                                    break block45;
                                }
                                case 123: {
                                    if (this.sprite.kind != 44) {
                                        // Unless the sprite kind is 44, the actor slides in from
                                        // the faced screen edge by 2 per timer tick, for example
                                        // 20 + 20 = 40 inside at stateTimer 10; it then falls
                                        // through into the 120 checks.
                                        this.setAnchorX(this.isFacingRight() ? Game.cameraX + ScreenConstants.SCREEN_W - 20 - (this.stateTimer << 1) : Game.cameraX + 20 + (this.stateTimer << 1));
                                    }
                                }
                                case 120: {
                                    if (this.canTurnAhead() || Game.entityHelper != null && this.posY2 >= Game.entityHelper.bounds[3]) {
                                        // Raises the actor in steps of 60 while it is still
                                        // blocked and above Y 60, then stops it and enters 124
                                        // with animation 44.
                                        while ((this.canTurnAhead() || Game.entityHelper != null && this.posY2 >= Game.entityHelper.bounds[3]) && this.posY2 > 60) {
                                            this.setAnchorY(this.posY2 - 60);
                                        }
                                        this.resetMotion();
                                        this.setAction(124);
                                        this.changeAction(44, this.flags2 == 0 ? 1 : 106);
                                    }
                                    int[] points = this.traceLine(this.prevX, this.prevY, this.posX2, this.posY2);
                                    for (int i = 1; i <= points[0]; ++i) {
                                        if (Game.tileAt(points[i] >> 16, points[i] & 0xFFFF) != 2) continue;
                                        this.setAction(115);
                                        break;
                                    }
                                    break block45;
                                }
                                default: {
                                    this.clearPendingCommand();
                                    break block45;
                                }
                            }
                            // Only actions 106 and 112 get here. In 112 without backup the count
                            // is set to half of attackRange, for example 30 gives 15; otherwise
                            // the frame value goes up by one per tick.
                            if (!Actor.hasBackup && this.action == 112) {
                                this.setStateValue(attackRange >> 1);
                            } else {
                                this.setStateValue(this.getFrameValue() + 1);
                            }
                            this.clearPendingCommand();
                            break;
                        }
                    }
                    break;
                }
            }
        }
        return success;
    }

}
