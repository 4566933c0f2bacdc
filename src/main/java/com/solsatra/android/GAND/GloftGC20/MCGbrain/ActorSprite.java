/*
 * Models one game actor whose integer type selects both how update moves it and how paint draws
 * it; the same public fields (kind, level, countLeft, phase, slotIndex, targetIndex) hold
 * different values for each type. setState clears those fields and loads the type's start values,
 * after which update advances motion by GameEngine.deltaTime and paint draws the current frame and
 * steps its animation through drawAndAdvance. Actors affect each other only through shared static
 * state: visitCounts here and GameEngine's slotsUsed, packSlots, actor and enemy lists, and focus
 * and direction values. Type 15 actors run a particle trail whose steps advance in both update and
 * paint.
 */
package com.solsatra.android.GAND.GloftGC20.MCGbrain;

import app.obrora.CanvasPainter;

public final class ActorSprite {
    public int mapIndex;
    /**
     * Per type: for 9 and 13 a move/wait step counter (0 moving, 1 to 4 waiting), for 4 the
     * actorList index of the next destination, for 10 a flag choosing the two-addend number
     * display, for 11 the orbit radius, for 12 the milliseconds left in the current move, for 1
     * the x speed.
     */
    public int phase;
    /**
     * For 9 the claimed slot or -1, for 13 the route row, for 14 the palette value, for 10 the
     * first addend, for 1 the y speed.
     */
    public int slotIndex;
    public int targetX;
    public int targetY;
    /**
     * Start point of the current leg; interpolateTo measures progress from here, and paint for
     * type 4 reads it to pick a facing.
     */
    public int startX;
    private int startY;
    public int animId;
    /**
     * Frame within animId; drawAndAdvance advances it and setAnim or setAnimation reset it to 0.
     */
    public int frameIndex;
    /**
     * Types 4, 5, 7, 8, 9, 13 and 14 store positions that paint passes through
     * FixedMath.fromFixed; types 0, 1, 2, 3, 10 and 12 store screen pixels directly.
     */
    public int posX;
    public int posY;
    /**
     * For 10 the number shown, for 12 the x step (-1, 0 or 1), for 11 the angular speed, for 6 the
     * velocity being approached, for 1 the stored x position.
     */
    public int level;
    public int spriteSetId;
    public int kind;
    /**
     * paint draws nothing while this is false; update still runs.
     */
    public boolean visible = true;
    /**
     * Cleared by type 7 on reaching its exit point and by type 8 on the enemy it absorbs.
     */
    public boolean active;
    private int baseX;
    private int baseY;
    public int velocityY;
    public int type;
    /**
     * For 4 the actorList index it currently sits at, for 0 and 1 a sprite frame (negative keeps
     * the current one), for 10 the second addend, for 14 the angle passed to cosFixed.
     */
    public int targetIndex;
    /**
     * For 4 hops still allowed, for 7 the travel time, for 11 the orbit angle, for 12 the y step,
     * for 8 the frame shown, for 3 and 10 the index into GameEngine.hitCounts and hitLevels.
     */
    public int countLeft;
    public int value;
    public int row;
    public int blockState;

    /**
     * Milliseconds accumulated by interpolateTo; each new leg resets it to 0.
     */
    private long elapsed;

    /**
     * Number of drawAndAdvance calls on the current frame, so frame timing counts draws, not
     * milliseconds.
     */
    int frameTicks;
    /**
     * True only after the drawAndAdvance call in which the animation ran past its last frame; the
     * next call sets it false again.
     */
    boolean animDone;
    /**
     * When true the frame wraps to 0 at the end of an animation; otherwise it stays on the last
     * frame.
     */
    private boolean loopFlag = true;

    // particle system fields
    private byte[][] particleColors;
    /**
     * Per-particle spread values; drawParticles scales them by step >> 6, so each particle moves
     * out along a fixed line.
     */
    private int[] particleXOffsets;
    private int[] particleYOffsets;
    /**
     * Head of the trail; it keeps counting past particleLength until particlesDone is set.
     */
    private int particleStep;
    boolean particlesDone = true;
    /**
     * How many steps behind the head are drawn, and how many extra steps run after particleLength
     * before the effect ends.
     */
    private int particleLife = 6;
    private int particleCount;
    private int particleLength;
    /**
     * Mode 1 draws every dot 2x2; other modes draw steps up to 10 as single pixels.
     */
    private int particleMode;
    /**
     * Running colour that updateParticles random-walks and copies into particleColors.
     */
    private int colorR;
    private int colorG;
    private int colorB;
    private int particleSeed;

    // enemy behavior state
    int speed;
    /**
     * For type 4, the length in milliseconds of the current leg, passed to interpolateTo.
     */
    private int particleTimer;
    /**
     * Type 4 only: 1 makes the current leg stop halfway and return to where it started.
     */
    private int hitFlag;
    /**
     * Pause in milliseconds a type 4 actor waits at a destination before its next hop.
     */
    private int waitTimer;
    private long lastTime;

    /**
     * Shared by every type 4 actor and indexed by actorList position: how many are heading to or
     * sitting at each index. It has four entries, so the actorList must stay at or below four
     * entries while type 4 actors pick destinations.
     */
    public static int[] visitCounts;

    static {
        int[] easeTable = {6031882, 11555, 6199, 986949, 4328514};
        int[] halfLife = {130, 8192, 512, 2048, 1040};
        visitCounts = new int[4];
    }

    public final void paint() {
        // Paint delegates to type-specific handlers using cascading if-else
        int effectId = 3;
        int effectOffsetY = 0;
        if (this.visible) {
            // Types 0 and 1 draw at raw pixel coordinates; they also enter the later else-if
            // chain, which has no branch for them.
            if (this.type == 0 || 1 == this.type) {
                if (1 == this.type && this.kind != 0) {
                    // Type 1 with a nonzero kind moves each draw: level and countLeft hold the
                    // position and phase and slotIndex the velocity, as randomizeParams stores
                    // them. moveTowards works on these arrays and the results are read back from
                    // them.
                    int[] points = {this.level, this.countLeft};
                    int[] speeds = {this.phase, this.slotIndex};
                    FixedMath.moveTowards(points, this.kind, speeds);
                    this.level = points[0];
                    this.countLeft = points[1];
                    this.posX = FixedMath.fromFixed(points[0]);
                    this.posY = FixedMath.fromFixed(points[1]);
                }

                if (this.targetIndex >= 0) {
                    GameEngine.sprites[this.spriteSetId].setFrame(this.targetIndex);
                }

                this.drawAndAdvance(this.posX, this.posY, 0);
            }

            if (2 == this.type) {
                // Type 2 draws the single tile animId from sprite set 30 with the global palette,
                // so its animation does not advance.
                GameEngine.sprites[30].activePalette = GameEngine.globalFrame;
                GameEngine.sprites[30].drawTile(GameEngine.graphics, this.animId, this.posX, this.posY, 0);
            } else if (3 != this.type && 10 != this.type) {
                if (4 == this.type) {
                    // Type 4 is drawn only mid-leg: at its start or its destination it is hidden,
                    // and update sets startX/startY to the arrival point, so a resting actor stays
                    // hidden.
                    if ((this.posX != this.targetX || this.posY != this.targetY)
                            && (this.posX != this.startX || this.posY != this.startY)) {
                        int direction;
                        // Facing runs 0 to 7 clockwise: 0 toward smaller y, 2 toward larger x, 4
                        // toward larger y, 6 toward smaller x, odd values for the diagonals,
                        // always from startX/startY to targetX/targetY rather than from the
                        // current position.
                        if (this.startX == this.targetX) {
                            direction = this.startY > this.targetY ? 0 : 4;
                        } else if (this.startY == this.targetY) {
                            direction = this.startX < this.targetX ? 2 : 6;
                        } else if (this.startX < this.targetX && this.startY < this.targetY) {
                            direction = 3;
                        } else if (this.startX < this.targetX && this.startY > this.targetY) {
                            direction = 1;
                        } else if (this.startX > this.targetX && this.startY < this.targetY) {
                            direction = 5;
                        } else if (this.startX > this.targetX && this.startY > this.targetY) {
                            direction = 7;
                        } else {
                            direction = 0;
                        }

                        // Eight facing animations per kind after an offset of 6; e.g. kind 1
                        // moving to larger x and y (facing 3) gives 8 + 6 + 3 = 17, the same
                        // layout setState uses with facing 0.
                        direction = (this.kind << 3) + 6 + direction;
                        if (this.animId != direction) {
                            this.setAnim(direction);
                        }

                        this.drawAndAdvance(FixedMath.fromFixed(this.posX), FixedMath.fromFixed(this.posY), 0);
                    }
                } else if (5 == this.type) {
                    // Animation 2·kind+1 is the one a type 4 actor starts on the actor it reaches;
                    // once it has played through, the idle 2·kind animation returns.
                    if ((this.kind << 1) + 1 == this.animId && this.animDone) {
                        this.setAnim((this.kind << 1) + 0);
                    }

                    this.drawAndAdvance(FixedMath.fromFixed(this.posX), FixedMath.fromFixed(this.posY), 0);
                    // Reads as state 3, or state 4 with this kind focused; effect and offset come
                    // from kind: 0 gives effect 2 at +40 x, 1 gives the default effect 3 at -40 x,
                    // 3 gives effect 1 at -40 y, any other gives effect 0 at +40 y.
                    if (GameEngine.state == 3 || GameEngine.state == 4 && GameEngine.focusIndex == this.kind) {
                        int effectOffsetX;
                        if (this.kind == 0) {
                            effectOffsetX = 40;
                            effectId = 2;
                        } else if (this.kind == 1) {
                            effectOffsetX = -40;
                        } else if (this.kind == 3) {
                            effectOffsetX = 0;
                            effectOffsetY = -40;
                            effectId = 1;
                        } else {
                            effectOffsetX = 0;
                            effectId = 0;
                            effectOffsetY = 40;
                        }

                        GameEngine.drawSpriteFrame(102, effectId, GameEngine.ZERO_TIMER, effectOffsetX + FixedMath.fromFixed(this.posX), effectOffsetY + FixedMath.fromFixed(this.posY));
                    }

                    // Marker 15 px above the focused actor: frame 15 for direction 1, 16 for -1,
                    // 14 otherwise.
                    if (this.kind == GameEngine.focusIndex && GameEngine.state == 4) {
                        if (GameEngine.moveDirection == 1) {
                            GameEngine.drawSpriteFrame(102, 15, 0L, FixedMath.fromFixed(this.posX), FixedMath.fromFixed(this.posY) - 15);
                        } else if (GameEngine.moveDirection == -1) {
                            GameEngine.drawSpriteFrame(102, 16, 0L, FixedMath.fromFixed(this.posX), FixedMath.fromFixed(this.posY) - 15);
                        } else {
                            GameEngine.drawSpriteFrame(102, 14, 0L, FixedMath.fromFixed(this.posX), FixedMath.fromFixed(this.posY) - 15);
                        }
                    }

                    // Also marks the actor that the selected enemy's targetIndex names, while the
                    // direction is -1.
                    if (GameEngine.moveDirection == -1 && GameEngine.state == 4
                            && GameEngine.enemyList.getActive(GameEngine.selectedIndex).targetIndex == this.kind) {
                        GameEngine.drawSpriteFrame(102, 15, 0L, FixedMath.fromFixed(this.posX), FixedMath.fromFixed(this.posY) - 15);
                    }
                } else if (6 == this.type) {
                    // Type 6 is converted to screen space and drawn only between -40 and 320; x
                    // 120 is the value setState gives it and selects frame 0, other x values frame
                    // 3.
                    int screenY = GameEngine.toScreen(this.posY);
                    if (screenY <= 320 && screenY >= -40) {
                        if (this.posX == 120) {
                            GameEngine.drawSpriteFrame(44, 0, GameEngine.getTotalScore(), this.posX, screenY);
                        } else {
                            GameEngine.drawSpriteFrame(44, 3, GameEngine.getTotalScore(), this.posX, screenY);
                        }
                    }
                } else if (7 == this.type) {
                    this.drawAndAdvance(FixedMath.fromFixed(this.posX), FixedMath.fromFixed(this.posY), 0);
                } else if (8 == this.type) {
                    // Animation 22+kind shows the global selection frame; otherwise the one-shot
                    // animations kind+4 and kind+8, set by update, fall back to kind when done and
                    // the frame comes from countLeft.
                    if (this.animId != 22 + this.kind) {
                        if ((4 + this.kind == this.animId || 8 + this.kind == this.animId) && this.animDone) {
                            this.setAnim(0 + this.kind);
                        }

                        GameEngine.sprites[this.spriteSetId].setFrame(this.countLeft);
                    } else {
                        GameEngine.sprites[this.spriteSetId].setFrame(GameEngine.selectFrame);
                    }

                    this.drawAndAdvance(FixedMath.fromFixed(this.posX), FixedMath.fromFixed(this.posY), 0);
                    // Reads as (state 3 and no direction) or (a direction and this kind focused);
                    // kind 0 gives effect 2 at (20, 10), 1 effect 3 at (-20, 10), 3 effect 0 at
                    // (0, 40), other kinds effect 1 at (0, -20).
                    if (GameEngine.state == 3 && GameEngine.moveDirection == 0 || GameEngine.moveDirection != 0 && GameEngine.focusIndex == this.kind) {
                        int offsetY = -20;
                        int effect;
                        int offsetX;
                        if (this.kind == 0) {
                            effect = 2;
                            offsetX = 20;
                            offsetY = 10;
                        } else if (this.kind == 1) {
                            offsetX = -20;
                            offsetY = 10;
                            effect = 3;
                        } else if (this.kind == 3) {
                            offsetY = 40;
                            offsetX = 0;
                            effect = 0;
                        } else {
                            offsetX = 0;
                            effect = 1;
                        }

                        GameEngine.drawSpriteFrame(102, effect, GameEngine.ZERO_TIMER, FixedMath.fromFixed(this.posX) + offsetX, FixedMath.fromFixed(this.posY) + offsetY);
                    }

                    // While pendingCount is positive the focused actor shows frame 14 below 15,
                    // then 15 or 16 by direction; with direction 0 at 15 or more nothing is drawn.
                    if (GameEngine.pendingCount > 0) {
                        int offsetY;
                        int offsetX;
                        if (this.kind == 0) {
                            offsetY = 20;
                            offsetX = -10;
                        } else if (this.kind == 1) {
                            offsetY = 20;
                            offsetX = 10;
                        } else if (this.kind == 3) {
                            offsetY = 15;
                            offsetX = 0;
                        } else {
                            offsetY = 20;
                            offsetX = 0;
                        }

                        if (this.kind == GameEngine.focusIndex) {
                            if (GameEngine.pendingCount < 15) {
                                GameEngine.drawSpriteFrame(102, 14, 0L, FixedMath.fromFixed(this.posX) + offsetX, FixedMath.fromFixed(this.posY) + offsetY);
                            } else if (GameEngine.moveDirection == 1) {
                                GameEngine.drawSpriteFrame(102, 15, 0L, FixedMath.fromFixed(this.posX) + offsetX, FixedMath.fromFixed(this.posY) + offsetY);
                            } else if (GameEngine.moveDirection == -1) {
                                GameEngine.drawSpriteFrame(102, 16, 0L, FixedMath.fromFixed(this.posX) + offsetX, FixedMath.fromFixed(this.posY) + offsetY);
                            }
                        } else if (GameEngine.moveDirection == -1 && GameEngine.pendingCount >= 15) {
                            // Other actors draw frame 15 once for every packSlots entry equal to
                            // currentPack, so a pack stored twice is drawn twice at the same spot.
                            for (int slot = 0; slot < GameEngine.packSlots[this.kind].length; slot++) {
                                if (GameEngine.packSlots[this.kind][slot] == GameEngine.currentPack) {
                                    GameEngine.drawSpriteFrame(102, 15, 0L, FixedMath.fromFixed(this.posX) + offsetX, FixedMath.fromFixed(this.posY) + offsetY);
                                }
                            }
                        }
                    }
                } else if (9 == this.type) {
                    // Type 9 swaps between 2·kind+12 (target to the right) and 2·kind+13 (target
                    // to the left) only from the opposite one, so any other running animation is
                    // left alone.
                    if (this.targetX > this.posX && this.animId == (this.kind << 1) + 13) {
                        this.setAnim((this.kind << 1) + 12);
                    }

                    if (this.targetX < this.posX && this.animId == (this.kind << 1) + 12) {
                        this.setAnim((this.kind << 1) + 13);
                    }

                    this.drawAndAdvance(FixedMath.fromFixed(this.posX), FixedMath.fromFixed(this.posY), 0);
                } else if (11 == this.type) {
                    // Type 11 draws kind as a one-character string at its converted position.
                    GameEngine.measureText(Character.valueOf((char) this.kind).toString(), FixedMath.fromFixed(this.posX), FixedMath.fromFixed(this.posY), 8208);
                } else if (12 == this.type) {
                    this.drawAndAdvance(this.posX, this.posY, 0);
                } else if (13 == this.type) {
                    // Type 13 passes kind as draw flags; setRouteTarget sets it to 1 when the
                    // target lies to the right, else 0.
                    this.drawAndAdvance(FixedMath.fromFixed(this.posX), FixedMath.fromFixed(this.posY), this.kind);
                } else if (14 == this.type) {
                    int drawY = FixedMath.fromFixed(this.posY);
                    int drawX = FixedMath.fromFixed(this.posX);
                    // slotIndex is the palette here; update raises it by 10 per call up to 255.
                    GameEngine.sprites[this.spriteSetId].activePalette = this.slotIndex;
                    // With shieldFlag 0 the x is shifted by cos(targetIndex) times a multiplier,
                    // the smaller 24576 when shieldLevel is nonzero, 81920 otherwise.
                    if (GameEngine.shieldFlag == 0) {
                        if (GameEngine.shieldLevel != 0) {
                            drawX += FixedMath.longToFixedInt(FixedMath.mulFixed(FixedMath.cosFixed(this.targetIndex), 24576));
                        } else {
                            drawX += FixedMath.longToFixedInt(FixedMath.mulFixed(FixedMath.cosFixed(this.targetIndex), 81920));
                        }
                    }

                    this.drawAndAdvance(drawX, drawY, 0);
                } else if (15 == this.type) {
                    this.drawParticles();
                }
            } else if (GameEngine.hitCounts[this.countLeft] == 0) {
                this.drawNumberTile();
            } else {
                // Scale falls as hitLevels rises: level 2 gives 3 × 4096 / 5 = 2457, level 5 gives
                // 0.
                int scale = (5 - GameEngine.hitLevels[this.countLeft]) * 4096 / 5;
                GameEngine.sprites[91].setScale(scale, scale);
                this.drawNumberTile();
                // Sprite set 91 is shared, so the 4096 scale is restored before anything else
                // draws with it.
                GameEngine.sprites[91].setScale(4096, 4096);
                // The actor's own animation (set 13 from setState) is drawn over the tile only
                // while hit.
                this.drawAndAdvance(this.posX, this.posY, 0);
            }
        }
    }

    /**
     * Draws a number card from sprite set 91: a background tile, then the digits of level, or for
     * phase 1 the two addends slotIndex and targetIndex with tile 47 between them.
     */
    public final void drawNumberTile() {
        GameEngine.sprites[91].setFrame(this.kind);
        // On stage 19 the background depends on level: 18 or less uses tile 46, up to 40 tile 45,
        // above that tile 0.
        if (GameEngine.stageId == 19) {
            if (this.level <= 18) {
                GameEngine.sprites[91].drawTile(GameEngine.graphics, 46, this.posX, this.posY, 0);
            } else if (this.level <= 40) {
                GameEngine.sprites[91].drawTile(GameEngine.graphics, 45, this.posX, this.posY, 0);
            } else {
                GameEngine.sprites[91].drawTile(GameEngine.graphics, 0, this.posX, this.posY, 0);
            }
        } else {
            GameEngine.sprites[91].drawTile(GameEngine.graphics, 0, this.posX, this.posY, 0);
        }

        if (this.phase == 0) {
            // Single digits use tiles 1 to 10 (7 draws tile 8); two digits use tens tile 11 + tens
            // and ones tile 21 + ones, so 27 draws tiles 13 and 28.
            if (this.level < 10) {
                GameEngine.sprites[91].drawTile(GameEngine.graphics, this.level + 1, this.posX, this.posY, 0);
            } else {
                GameEngine.sprites[91].drawTile(GameEngine.graphics, (this.level / 10) + 11, this.posX, this.posY, 0);
                GameEngine.sprites[91].drawTile(GameEngine.graphics, (this.level % 10) + 21, this.posX, this.posY, 0);
            }
        } else {
            // Addends are each at most 9 (setState ensures this); level 12 split as 5 + 7 draws
            // tile 16 at x-6 and tile 28 at x+6.
            GameEngine.sprites[91].drawTile(GameEngine.graphics, this.slotIndex + 11, this.posX - 6, this.posY, 0);
            GameEngine.sprites[91].drawTile(GameEngine.graphics, this.targetIndex + 21, this.posX + 6, this.posY, 0);
            GameEngine.sprites[91].drawTile(GameEngine.graphics, 47, this.posX, this.posY, 0);
        }
    }

    /**
     * Requesting the animation already running does nothing, so calling this every frame does not
     * restart it; a change resets frame, tick count and animDone.
     */
    public final void setAnim(int anim) {
        if (anim != this.animId) {
            this.animId = anim;
            this.frameIndex = 0;
            this.frameTicks = 0;
            this.animDone = false;
        }
    }

    /**
     * Like setAnim, but a change of sprite set alone also restarts at frame 0.
     */
    public final void setAnimation(int spriteSet, int anim) {
        if (anim != this.animId || this.spriteSetId != spriteSet) {
            this.spriteSetId = spriteSet;
            this.animId = anim;
            this.frameIndex = 0;
            this.frameTicks = 0;
            this.animDone = false;
        }
    }

    public final void update() {
        // update delegates to type-specific handlers
        if (2 != this.type && 3 != this.type) {
            if (4 == this.type) {
                // A resting type 4 actor stays put until waitTimer ms have passed since lastTime;
                // with no hops left it stays for good.
                if (this.posX == this.targetX && this.posY == this.targetY) {
                    if (System.currentTimeMillis() - this.lastTime <= this.waitTimer || this.countLeft <= 0) {
                        return;
                    }

                    this.waitTimer = FixedMath.randomBetween(200, 1000);
                    --this.countLeft;

                    // Picks a random actorList index other than the current one with fewer than
                    // two visitors; the loop repeats until one is found, so such an index must
                    // exist.
                    do {
                        this.phase = FixedMath.randomBetween(0, GameEngine.actorList.activeList.size() - 1);
                    } while (this.phase == this.targetIndex || visitCounts[this.phase] >= 2);

                    --visitCounts[this.targetIndex];
                    // The chance of a feint is spawnRate divided by the enemy count, in percent,
                    // using integer division: spawnRate 60 with 3 enemies gives a roll below 20.
                    if (FixedMath.randomBetween(0, 100) < GameEngine.spawnRate / GameEngine.enemyList.activeList.size()) {
                        this.hitFlag = 1;
                    }

                    // A full hop books the new index; a feint returns home, so the current index
                    // is booked again to undo the decrement above.
                    if (this.hitFlag == 0) {
                        ++visitCounts[this.phase];
                    } else {
                        ++visitCounts[this.targetIndex];
                    }

                    this.startX = this.posX;
                    this.startY = this.posY;
                    if (this.hitFlag == 0) {
                        this.targetX = ((ActorSprite) GameEngine.actorList.activeList.elementAt(this.phase)).posX;
                        this.targetY = ((ActorSprite) GameEngine.actorList.activeList.elementAt(this.phase)).posY;
                    } else {
                        // A feint stops at the midpoint: from x 100 toward 300 it targets 200.
                        this.targetX = (((ActorSprite) GameEngine.actorList.activeList.elementAt(this.phase)).posX + this.startX) / 2;
                        this.targetY = (((ActorSprite) GameEngine.actorList.activeList.elementAt(this.phase)).posY + this.startY) / 2;
                    }

                    this.elapsed = 0L;
                    // Leg length is random between half and all of the difficulty's speedTable
                    // entry.
                    this.particleTimer = FixedMath.randomBetween(
                            GameEngine.speedTable[GameEngine.difficulty][1] / 2,
                            GameEngine.speedTable[GameEngine.difficulty][1]);
                }

                // On arrival a feint turns back toward the targetIndex actor, keeping the same leg
                // length and leaving lastTime unchanged, so the next wait counts from the previous
                // arrival.
                if (this.interpolateTo((long) this.particleTimer, this.targetX, this.targetY)) {
                    if (this.hitFlag == 1) {
                        this.hitFlag = 0;
                        this.targetX = ((ActorSprite) GameEngine.actorList.activeList.elementAt(this.targetIndex)).posX;
                        this.targetY = ((ActorSprite) GameEngine.actorList.activeList.elementAt(this.targetIndex)).posY;
                        this.startX = this.posX;
                        this.startY = this.posY;
                        this.phase = this.targetIndex;
                        this.elapsed = 0L;
                    } else {
                        this.startX = this.posX;
                        this.startY = this.posY;
                        // A real hop starts the reached actor's 2·kind+1 animation, plays sound 29
                        // and records the new index and arrival time.
                        ActorSprite reached = (ActorSprite) GameEngine.actorList.activeList.elementAt(this.phase);
                        reached.setAnim((reached.kind << 1) + 1);
                        GameEngine.playSound(29);
                        this.targetIndex = this.phase;
                        this.lastTime = System.currentTimeMillis();
                    }
                }
            } else if (6 == this.type) {
                // Type 6 velocity moves toward level by kind·dt/1000 per call; kind 500 with dt 40
                // ms gives steps of 20.
                if (this.velocityY != this.level) {
                    int step = (int) (this.kind * GameEngine.deltaTime) / 1000;
                    this.velocityY = FixedMath.approachValue(this.velocityY, step, this.level);
                }

                // Position advances by velocity·dt/1000; velocity 300 with dt 40 adds 12. The long
                // cast keeps the product from overflowing int.
                this.posY = (int) (this.posY + (long) this.velocityY * GameEngine.deltaTime / 1000L);
            } else if (7 == this.type) {
                // Type 7 crosses from entry to exit in countLeft ms, then deactivates itself.
                if (this.interpolateTo(this.countLeft, this.targetX, this.targetY)) {
                    this.active = false;
                }
            } else if (9 == this.type) {
                // Type 9 cycle: walk to the target (phase 0), one update at phase 1 that may wake
                // an actor, waits at phases 2 and 3, then at phase 4 reset to 0 and choose a new
                // target.
                if (this.phase == 0) {
                    if (this.stepToTarget()) {
                        this.phase = 1;
                    }
                } else if (this.phase == 1) {
                    ++this.phase;
                    // Only when not holding a slot, with the difficulty's chance: wakes one of the
                    // first 2, 3 or 4 actorList entries (difficulty below 33, 33 to 65, 66 and
                    // above) by setting its phase to 1.
                    if (this.slotIndex < 0
                            && FixedMath.randomBetween(0, 100) < GameEngine.chanceTable[GameEngine.difficulty][3]) {
                        int slotLimit = 2;
                        if (GameEngine.difficulty >= 66) {
                            slotLimit = 4;
                        } else if (GameEngine.difficulty >= 33) {
                            slotLimit = 3;
                        }

                        slotLimit--;
                        int picked = FixedMath.randomBetween(0, slotLimit);
                        ((ActorSprite) GameEngine.actorList.activeList.elementAt(picked)).phase = 1;
                    }
                } else if (this.phase <= 3) {
                    ++this.phase;
                } else {
                    this.phase = 0;
                    // A slot is taken with the difficulty's chance, or whenever that chance
                    // exceeds 1 and this is the only enemy left; otherwise a random free-roaming
                    // point.
                    if (FixedMath.randomBetween(0, 100) < GameEngine.chanceTable[GameEngine.difficulty][2]) {
                        this.chooseSlot();
                    } else if (GameEngine.chanceTable[GameEngine.difficulty][2] > 1
                            && GameEngine.enemyList.activeList.size() == 1) {
                        this.chooseSlot();
                    } else {
                        this.setDefaultTarget();
                    }
                }
            } else if (8 == this.type) {
                // Type 8 acts only while showing its idle animation kind; any other animation
                // resets phase to 0.
                if (this.animId == 0 + this.kind) {
                    if (this.phase != 1) {
                        for (int i = 0; i < GameEngine.enemyList.activeList.size(); ++i) {
                            ActorSprite enemy = (ActorSprite) GameEngine.enemyList.activeList.elementAt(i);
                            // Absorbs the first enemy standing at its target on this actor's slot:
                            // frees the slot, stores the enemy's pack in the first negative
                            // packSlots entry (dropped if none), and deactivates it.
                            if (enemy.slotIndex == this.kind && enemy.posX == enemy.targetX
                                    && enemy.posY == enemy.targetY) {
                                this.setAnim(this.kind + 4);
                                GameEngine.playSound(28);
                                this.countLeft = enemy.kind;
                                GameEngine.slotsUsed[enemy.slotIndex] = 0;

                                for (int slot = 0; slot < GameEngine.packSlots[this.kind].length; ++slot) {
                                    if (GameEngine.packSlots[this.kind][slot] < 0) {
                                        GameEngine.packSlots[this.kind][slot] = enemy.countLeft;
                                        break;
                                    }
                                }

                                enemy.active = false;
                                // Carrying the current pack moves the focus to this actor's slot.
                                if (enemy.countLeft == GameEngine.currentPack) {
                                    GameEngine.focusSlot = this.kind;
                                }

                                return;
                            }
                        }
                    } else {
                        // Phase 1, which the type 9 branch can set on an actorList entry, plays
                        // animation kind+8.
                        this.setAnim(this.kind + 8);
                    }
                } else {
                    this.phase = 0;
                }
            } else if (11 == this.type) {
                // Angle advances by dt·level/1000 and wraps at 4096 << 9 = 2097152; Java's % keeps
                // the sign, so a negative level can leave it below zero.
                this.countLeft = (int) GameEngine.deltaTime * this.level / 1000 + this.countLeft;
                this.countLeft %= 4096 << 9;
                this.setOrbitPos(this.countLeft);
            } else if (this.type == 12) {
                int areaWidth = GameEngine.mazeWidth * GameEngine.cellSize;
                int areaHeight = GameEngine.mazeHeight * GameEngine.cellSize;
                // The maze area is centred in 240 × 320 and moved down 12: width 8 cells of 20 px
                // gives 160 and left = (240 - 160) >> 1 = 40, since the shift binds after the
                // subtraction.
                int left = 240 - areaWidth >> 1;
                int top = (320 - areaHeight >> 1) + 12;
                int playerPixelX = GameEngine.playerX * GameEngine.cellSize;
                int playerPixelY = GameEngine.playerY * GameEngine.cellSize;
                int boxPixelX = GameEngine.boxX * GameEngine.cellSize;
                int boxPixelY = GameEngine.boxY * GameEngine.cellSize;
                // interpolated position of the moving player between cells
                int chaseX = GameEngine.cellSize / 2 + left + boxPixelX + (playerPixelX - boxPixelX) * GameEngine.scale / 4;
                int chaseY = GameEngine.cellSize / 2 + top + boxPixelY + (playerPixelY - boxPixelY) * GameEngine.scale / 4;

                // kind 0 means choose a new move: half the time along x, else along y; 30 % of the
                // time toward the chase point, else a random sign; it lasts 1000 to 2000 ms.
                if (this.kind == 0) {
                    this.kind = 1;
                    int axisRoll = FixedMath.randomRange(0, 100);
                    int chase;
                    if (FixedMath.randomRange(0, 100) < 30) {
                        chase = 1;
                    } else {
                        chase = 0;
                    }

                    int stepY;
                    if (axisRoll < 50) {
                        this.level = chase != 0 ? (this.posX < chaseX ? 1 : -1)
                                : (FixedMath.randomRange(0, 100) >= 50 ? 1 : -1);
                        stepY = 0;
                    } else {
                        this.level = 0;
                        stepY = chase != 0 ? (this.posY < chaseY ? 1 : -1)
                                : (FixedMath.randomRange(0, 100) >= 50 ? 1 : -1);
                    }

                    this.countLeft = stepY;
                    this.phase = FixedMath.randomRange(1000, 2000);
                }

                // A move ends when its time runs out or it gets within 16 px of the edge it heads
                // for; otherwise it moves 2 px per call along the chosen axis.
                if (this.kind == 1) {
                    this.phase = (int) ((long) this.phase - GameEngine.deltaTime);
                    if (this.phase <= 0) {
                        this.kind = 0;
                    }

                    if (this.level == -1 && this.posX <= left + 16
                            || this.level == 1 && this.posX >= left + areaWidth - 16) {
                        this.kind = 0;
                    }

                    if (this.countLeft == -1 && this.posY <= top + 16
                            || this.countLeft == 1 && this.posY >= top + areaHeight - 16) {
                        this.kind = 0;
                    }

                    if (this.kind == 1) {
                        this.posX += this.level << 1;
                        this.posY += this.countLeft << 1;
                    }
                }

                // Squared distance is compared to cellSize²/3, e.g. 300 for 30 px cells, about 17
                // px; when inside, the direction is set to -1 and the scroll offset to 11.
                if ((chaseX - this.posX) * (chaseX - this.posX)
                        + (chaseY - this.posY) * (chaseY - this.posY) < GameEngine.cellSize * GameEngine.cellSize / 3) {
                    GameEngine.moveDirection = -1;
                    GameEngine.setScrollOffset(11);
                }
            } else if (13 == this.type) {
                // Type 13 walks to its target, waits while phase goes 1, 2, 3 to 4, then picks a
                // new route point, which sets phase back to 0.
                if (this.phase == 0) {
                    if (this.stepToTarget()) {
                        this.phase = 1;
                    }
                } else if (this.phase <= 3) {
                    ++this.phase;
                } else {
                    this.setRouteTarget(this.slotIndex);
                }
            } else if (this.type == 14) {
                // Type 14 brightens its palette by 10 per call, capped at 255, and drifts by
                // (kind, level) each call.
                this.slotIndex += 10;
                if (this.slotIndex >= 255) {
                    this.slotIndex = 255;
                }

                this.posX += this.kind;
                this.posY += this.level;
            } else if (this.type == 15) {
                this.updateParticles();
            }
        }
    }

    /**
     * Extends the trail and fills each new step's colour; once particleLife steps past
     * particleLength have gone by, particlesDone is set.
     */
    private void updateParticles() {
        if (!this.particlesDone) {
            // The bound is reread each pass, so growth speeds up: from step 0 one step per call;
            // from step 15 on, two or more. Past particleLength it moves one step per call and
            // writes no colour.
            for (int i = 0; i <= this.particleStep >> 4; i++) {
                ++this.particleStep;
                if (this.particleStep >= this.particleLength) {
                    break;
                }

                // Each channel random-walks by -32 to +32 and keeps the new value only if it stays
                // within 120 to 255; otherwise the old value stays.
                int red = FixedMath.randomBetween(0, 64) - 32 + this.colorR;
                if (red >= 120 && red < 256) {
                    this.colorR = red;
                }
                int green = FixedMath.randomBetween(0, 64) - 32 + this.colorG;
                if (green >= 120 && green < 256) {
                    this.colorG = green;
                }
                int blue = FixedMath.randomBetween(0, 64) - 32 + this.colorB;
                if (blue >= 120 && blue < 256) {
                    this.colorB = blue;
                }
                this.particleColors[this.particleStep][0] = (byte) this.colorR;
                this.particleColors[this.particleStep][1] = (byte) this.colorG;
                this.particleColors[this.particleStep][2] = (byte) this.colorB;
            }

            if (this.particleStep >= this.particleLength + this.particleLife) {
                this.particlesDone = true;
            }
        }
    }

    /**
     * Moves linearly from startX/startY toward the target over timer ms, e.g. 0 to 100 over 400 ms
     * is 25 after 100 ms. Elapsed is capped at timer so the last call lands exactly on the target
     * and returns true.
     */
    private boolean interpolateTo(long timer, int targetX, int targetY) {
        this.elapsed += GameEngine.deltaTime;
        if (this.elapsed > timer) {
            this.elapsed = timer;
        }

        this.posX = this.startX + (int) ((long) (targetX - this.startX) * this.elapsed / timer);
        this.posY = this.startY + (int) ((long) (targetY - this.startY) * this.elapsed / timer);
        return this.posX == targetX && this.posY == targetY;
    }

    /**
     * Picks a random point inside the levelLayoutsC x and y ranges; slotIndex -1 marks the actor
     * as holding no slot.
     */
    private void setDefaultTarget() {
        this.targetX = FixedMath.toFixed(FixedMath.randomBetween(GameLayout.levelLayoutsC[0][0], GameLayout.levelLayoutsC[0][1]));
        this.targetY = FixedMath.toFixed(FixedMath.randomBetween(GameLayout.levelLayoutsC[1][0], GameLayout.levelLayoutsC[1][1]));
        this.slotIndex = -1;
    }

    /**
     * Places the actor on a circle of radius phase around fixedHeight120, fixedWidth100; x follows
     * sin and y follows cos.
     */
    private void setOrbitPos(int angle) {
        this.posX = GameLayout.fixedHeight120 + this.phase * FixedMath.sinFixed(angle) / 4096;
        this.posY = GameLayout.fixedWidth100 + this.phase * FixedMath.cosFixed(angle) / 4096;
    }

    /**
     * Picks a random point in the route row's ranges, x kept symmetric as [a, 240 - a]; phase 0
     * restarts walking and kind records whether the target lies to the right (1).
     */
    private void setRouteTarget(int routeIndex) {
        this.targetX = FixedMath.toFixed(
                FixedMath.randomBetween(GameLayout.levelLayoutsB[routeIndex][0], 240 - GameLayout.levelLayoutsB[routeIndex][0]));
        this.targetY = FixedMath.toFixed(
                FixedMath.randomBetween(GameLayout.levelLayoutsB[routeIndex][1], GameLayout.levelLayoutsB[routeIndex][2]));
        this.phase = 0;
        if (this.targetX > this.posX) {
            this.kind = 1;
        } else {
            this.kind = 0;
        }
    }

    /**
     * Releases any held slot, then claims a random free one among the first 2, 3 or 4 by
     * difficulty; slotsUsed holds 0 or 1, so a sum equal to the limit means all are taken and a
     * roaming point is used instead.
     */
    private void chooseSlot() {
        if (this.slotIndex >= 0) {
            GameEngine.slotsUsed[this.slotIndex] = 0;
            this.slotIndex = -1;
        }

        int slotLimit = 2;
        if (GameEngine.difficulty >= 33) {
            slotLimit = 3;
        }

        if (GameEngine.difficulty >= 66) {
            slotLimit = 4;
        }

        int usedCount = 0;

        for (int i = 0; i < slotLimit; ++i) {
            usedCount += GameEngine.slotsUsed[i];
        }

        if (usedCount == slotLimit) {
            this.setDefaultTarget();
        } else {
            int slot;
            do {
                slot = FixedMath.randomBetween(0, slotLimit - 1);
            } while (GameEngine.slotsUsed[slot] == 1);

            // fixedSizes stores slot positions as x, y pairs: slot 2 reads entries 4 and 5.
            this.targetX = GameLayout.fixedSizes[slot << 1];
            this.targetY = GameLayout.fixedSizes[(slot << 1) + 1];
            GameEngine.slotsUsed[slot] = 1;
            this.slotIndex = slot;
        }
    }

    /**
     * Moves each axis by speed toward the target, never overshooting: speed 3 from 10 toward 12
     * lands on 12. Returns true once both axes match.
     */
    private boolean stepToTarget() {
        if (this.posX < this.targetX) {
            this.posX += this.speed;
            if (this.posX > this.targetX) {
                this.posX = this.targetX;
            }
        }

        if (this.posX > this.targetX) {
            this.posX -= this.speed;
            if (this.posX < this.targetX) {
                this.posX = this.targetX;
            }
        }

        if (this.posY < this.targetY) {
            this.posY += this.speed;
            if (this.posY > this.targetY) {
                this.posY = this.targetY;
            }
        }

        if (this.posY > this.targetY) {
            this.posY -= this.speed;
            if (this.posY < this.targetY) {
                this.posY = this.targetY;
            }
        }

        return this.posX == this.targetX && this.posY == this.targetY;
    }

    public final void setState(int type, int first, int second, int third, int fourth) {
        // setState sets up actor type-specific fields
        this.type = type;
        // Shared fields are cleared first so values from an earlier type do not carry over;
        // position, animation and velocity are kept unless the branch sets them.
        this.targetIndex = 0;
        this.slotIndex = 0;
        this.phase = 0;
        this.countLeft = 0;
        this.level = 0;
        this.kind = 0;
        if (this.type != 2) {
            if (this.type == 3) {
                // Cards 31 px wide with 5 px gaps are spaced 36 px apart and centred on x 120: 5
                // columns give 120 - 144 / 2 = 48, so fourth 0 to 4 sits at 48 to 192.
                this.startX = this.posX = 120 - (GameEngine.columns * 31 + (GameEngine.columns - 1) * 5 - 31) / 2 + fourth * 36;
                this.posY = 280;
                this.kind = second;
                this.level = third;
                this.countLeft = first;
                this.setAnimation(13, 0);
            } else if (this.type == 4) {
                // first is the kind, second the actorList index to start from, third the level,
                // fourth the slot; the hop count comes from defaultFrame and the first animation
                // faces direction 0.
                this.kind = first;
                this.level = third;
                this.slotIndex = fourth;
                this.countLeft = GameEngine.defaultFrame;
                ActorSprite origin = (ActorSprite) GameEngine.actorList.activeList.elementAt(second);
                int originX = origin.posX;
                this.targetX = originX;
                this.startX = originX;
                this.posX = originX;
                int originY = origin.posY;
                this.targetY = originY;
                this.startY = originY;
                this.posY = originY;
                this.setAnimation(101, (first << 3) + 6);
                this.targetIndex = second;
                this.hitFlag = 0;
                this.waitTimer = FixedMath.randomBetween(200, 1000);
                this.lastTime = System.currentTimeMillis();
            } else if (this.type == 5) {
                this.kind = first;
                this.level = fourth;
                this.posX = second;
                this.posY = third;
                this.setAnimation(100, (this.kind << 1) + 0);
            } else if (this.type == 6) {
                // Type 6 starts at this y with zero velocity; x 120 picks frame 0 in paint.
                this.posY = 33570816;
                this.posX = 120;
                this.velocityY = 0;
            } else if (this.type == 7) {
                this.kind = first;
                this.targetY = second;
                this.startY = second;
                this.posY = second;
                int entryX;
                // Starts off-screen on the left when third is 0, else on the right; with third 1
                // the target is the left side.
                if (third == 0) {
                    entryX = FixedMath.toFixed(-30);
                } else {
                    entryX = FixedMath.toFixed(270);
                }

                this.startX = entryX;
                this.posX = entryX;
                this.targetX = third == 1 ? FixedMath.toFixed(-30) : FixedMath.toFixed(270);
                this.active = true;
                this.elapsed = 0L;
                // Crossing time is random between two spawnTable entries for the difficulty; the
                // timingTable entry depends on the starting side.
                this.countLeft = FixedMath.randomBetween(GameEngine.spawnTable[GameEngine.difficulty][2], GameEngine.spawnTable[GameEngine.difficulty][1]);
                if (this.posX < 0) {
                    this.setAnimation(101, GameLayout.timingTable[this.kind << 1]);
                } else {
                    this.setAnimation(101, GameLayout.timingTable[(this.kind << 1) + 1]);
                }
            } else if (this.type == 8) {
                this.kind = first;
                this.level = fourth;
                this.posX = second;
                this.posY = third;
                this.countLeft = 0;
                this.phase = 0;
                this.setAnimation(103, first);
            } else if (this.type == 9) {
                this.kind = first;
                this.level = second;
                this.countLeft = third;
                this.phase = 0;
                // Starts at its first random point, so the first update finds it already arrived;
                // speed is 2 to 4 units.
                this.setDefaultTarget();
                this.posX = this.targetX;
                this.posY = this.targetY;
                this.speed = FixedMath.randomBetween(FixedMath.toFixed(2), FixedMath.toFixed(4));
                this.setAnimation(103, (this.kind << 1) + 12);
            } else if (this.type == 10) {
                // Cards 41 px wide are spaced 46 px apart; 4 columns give 120 - 138 / 2 = 51.
                // Unless boardMode is 1, indexes from boardColumns on go to a second row at y 220.
                int left = 120 - (GameEngine.boardColumns * 41 + (GameEngine.boardColumns - 1) * 5 - 41) / 2;
                if (GameEngine.boardMode != 1 && first >= GameEngine.boardColumns) {
                    this.posX = left + (first - GameEngine.boardColumns) * 46;
                    this.posY = 220;
                } else {
                    this.posX = left + first * 46;
                    this.posY = 165;
                }

                this.kind = second;
                this.level = third;
                this.countLeft = first;
                // With 30 % chance, for levels 2 to 18 at difficulty 10 or more, the number is
                // shown as two single-digit addends; level 15 needs a first addend of 6 to 9,
                // which the loop retries until it gets.
                if (this.level <= 18 && this.level > 1 && FixedMath.randomBetween(0, 100) < 30 && GameEngine.difficulty >= 10) {
                    this.phase = 1;

                    do {
                        this.slotIndex = FixedMath.randomBetween(1, this.level - 1);
                    } while (this.level - this.slotIndex > 9 || this.slotIndex > 9);

                    this.targetIndex = this.level - this.slotIndex;
                } else {
                    this.phase = 0;
                }

                this.setAnimation(13, 0);
            } else if (this.type == 11) {
                this.kind = first;
                // Angular speed has a random sign and a size between one third and all of second
                // << 12.
                this.level = (FixedMath.randomRange(0, 100) < 50 ? 1 : -1) * FixedMath.randomBetween((second << 12) / 3, second << 12);
                this.countLeft = FixedMath.randomBetween(0, 1474560);
                // Orbit radius is ring third + 1 out of fourth rings over pointsPerStep.
                this.phase = FixedMath.toFixed(GameLayout.pointsPerStep) / fourth * (third + 1);
                this.setOrbitPos(this.countLeft);
            } else if (13 == this.type) {
                // Route rows are numbered from second - 3; the actor starts on its first route
                // point.
                this.slotIndex = second - 3;
                this.setRouteTarget(this.slotIndex);
                this.posX = this.targetX;
                this.posY = this.targetY;
                this.speed = FixedMath.randomBetween(FixedMath.toFixed(3) / 2, FixedMath.toFixed(3));
                this.setAnimation(53, first);
            } else if (15 == this.type) {
                this.initParticles(first, second, third);
            }
        }
    }

    /**
     * Sets up a burst of 15 particles from a random base point with a random starting colour;
     * length sets how many trail steps colours are stored for.
     */
    public final void initParticles(int seed, int length, int mode) {
        this.particleSeed = seed;
        this.particleCount = 15;
        this.particleLength = length;
        this.particleMode = mode;
        this.particleXOffsets = new int[this.particleCount];
        this.particleYOffsets = new int[this.particleCount];
        this.particleColors = new byte[this.particleLength][3];
        this.colorR = FixedMath.randomBetween(0, 128) + 128;
        this.colorG = FixedMath.randomBetween(0, 128) + 128;
        this.colorB = FixedMath.randomBetween(0, 128) + 128;
        this.baseX = FixedMath.randomBetween(0, 154) + 43;
        this.baseY = FixedMath.randomBetween(0, 96) + 58;

        for (int i = 0; i < this.particleCount; ++i) {
            // x spread is symmetric about zero; y spread is shifted upward: seed 64 gives x from
            // -32 to 32 and y from -8 to 48.
            this.particleXOffsets[i] = FixedMath.randomBetween(0, this.particleSeed) - (this.particleSeed >> 1);
            this.particleYOffsets[i] = (FixedMath.randomBetween(0, this.particleSeed * 7) >> 3) - (this.particleSeed >> 3);
        }

        this.particleStep = 0;
        this.particlesDone = false;
    }

    /**
     * Starts the effect again from x, y: the same set-up as a spawn of this type.
     */
    public final void launch(int x, int y, int direction) {
        // x goes into first, y into second and direction into third, so for type 15 they become
        // seed, length and mode.
        this.setState(this.type, x, y, direction, 0);
    }

    public final void setPos(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    /**
     * Loads the type 1 motion fields: level/countLeft are the converted position and
     * phase/slotIndex the converted velocity. kind 0 leaves paint from moving it until kind is
     * set.
     */
    public final void randomizeParams(int x, int y, int vx, int vy) {
        this.setPos(x, y);
        this.level = FixedMath.toFixed(x);
        this.countLeft = FixedMath.toFixed(y);
        this.phase = FixedMath.toFixed(vx);
        this.slotIndex = FixedMath.toFixed(vy);
        this.kind = 0;
    }

    /**
     * Draws the current frame when graphics is set, then advances the animation whether or not it
     * drew.
     */
    private void drawAndAdvance(int x, int y, int flags) {
        int setId = this.spriteSetId;
        int anim = this.animId;
        if (GameEngine.graphics != null) {
            GameEngine.sprites[setId].drawFramePart(GameEngine.graphics, anim, this.frameIndex, x, y, flags);
        }

        setId = this.spriteSetId;
        anim = this.animId;
        this.animDone = false;
        int delay = GameEngine.sprites[setId].getPartDuration(anim, this.frameIndex);
        // A duration of 0 holds the frame; otherwise the frame advances after that many calls, and
        // running past the last frame wraps or holds and sets animDone for this call.
        if (delay != 0) {
            ++this.frameTicks;
            if (delay <= this.frameTicks) {
                this.frameTicks = 0;
                ++this.frameIndex;
                if (this.frameIndex >= GameEngine.sprites[setId].getFrameCount(anim)) {
                    if (this.loopFlag) {
                        this.frameIndex = 0;
                    } else {
                        --this.frameIndex;
                    }

                    this.animDone = true;
                }
            }
        }
    }

    /**
     * Draws the visible part of the trail: particleLife steps behind the head, each as one dot per
     * particle, with the sprite's animation drawn at the head step.
     */
    private void drawParticles() {
        if (this.particleLength != 0) {
            // The window is taken before updateParticles runs, so it trails the step just added;
            // both this call and update advance the trail.
            int first = this.particleStep - this.particleLife;
            int last = this.particleStep;
            if (first < 0) {
                first = 0;
            }

            if (last >= this.particleLength) {
                last = this.particleLength - 1;
            }

            this.updateParticles();
            if (!this.particlesDone) {
                for (int step = first; step <= last; step++) {
                    // Vertical drop grows with the square of the step: step 8 gives 64 × 600 >> 12
                    // = 9 px.
                    int drop = step * 600 * step >> 12;
                    for (int p = 0; p < this.particleCount; p++) {
                        int x = this.baseX + (this.particleXOffsets[p] * step >> 6);
                        int y = this.baseY - ((this.particleYOffsets[p] * step >> 6) - drop);
                        if (step != last) {
                            int color = ((this.particleColors[step][0] & 0xff) << 16)
                                    + ((this.particleColors[step][1] & 0xff) << 8)
                                    + (this.particleColors[step][2] & 0xff);
                            if (step > this.particleLength >> 1) {
                                // fade the older half of the trail towards white
                                CanvasPainter painter = GameEngine.graphics;
                                int length = this.particleLength;
                                int fade;
                                if (step < 0) {
                                    fade = 0;
                                } else {
                                    fade = step;
                                }
                                if (fade > length) {
                                    fade = length;
                                }
                                int red = color >> 16 & 0xff;
                                int green = color >> 8 & 0xff;
                                int blue = color & 0xff;
                                int fadedRed = red + (255 - red) * fade / length;
                                int fadedBlue = blue + (255 - blue) * fade / length;
                                // Blends toward white by step/length: red 128 at step 30 of 40
                                // gives 128 + 127 × 30 / 40 = 223; green is blended inline the
                                // same way.
                                painter.setColor((fade * (255 - green) / length + green << 8) + (-16777216 + (fadedRed << 16)) + fadedBlue);
                            } else {
                                GameEngine.graphics.setColor(color);
                            }

                            // Early steps draw 1-pixel dots unless mode is 1; later steps and mode
                            // 1 draw 2 × 2.
                            if (step <= 10 && this.particleMode != 1) {
                                GameEngine.graphics.fillRect(x, y, 1, 1);
                            } else {
                                GameEngine.graphics.fillRect(x, y, 2, 2);
                            }
                        } else {
                            this.drawAndAdvance(x, y, 0);
                        }
                    }
                }
            }
        }
    }
}
