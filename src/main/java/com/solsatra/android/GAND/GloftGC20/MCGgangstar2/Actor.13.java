package com.solsatra.android.GAND.GloftGC20.MCGgangstar2;

final class Actor {
    public static int mode = 0;
    private boolean captured = false;
    private static int[] healthColors = {16711680, 16776960, 65280};
    int flags = 0;
    final byte[] stateBytes = new byte[19];
    final short[] stats = new short[10];
    public int posX;
    public int posY;
    public SoundPlayer animator;
    public int pendingAction = -1;
    private int animTimer;
    private int[] altWidths;
    private int[] altHeights;
    private int cooldown4 = 0;

    private void drawMarkers() {
        // Markers are drawn only when isReachable returns false. Any exception below is swallowed,
        // so a bad index skips the rest of this actor's markers for that frame only.
        if (!isReachable(this)) {
            try {
                if (stateBytes[6] == 2 || stateBytes[6] == 43) {
                    return;
                }

                // These locals shadow the fields. Later code reads Actor.this.posX and posY again
                // because the local posY may be shifted by the view offset further down.
                int posX = GameLoop.roundFixed(Actor.this.posX) - TileMap.getScrollX();
                int posY = GameLoop.roundFixed(Actor.this.posY) - TileMap.getScrollYOffset();
                int healthWidth = GameLoop.roundFixed(altWidths[0]);
                int healthHeight = GameLoop.roundFixed(altHeights[0]);

                if (stateBytes[6] == 18 || stateBytes[6] == 19 || pendingAction != -1) {
                    GameLoop.setColor(0xFF);
                    // dist and rad come only from constants, so they are the same on every call.
                    int dist = GameLoop.roundFixed(
                            GameLoop.mulFixed(GameLoop.toFixed(60), GameLoop.cosFixed(56))
                    );
                    int rad = GameLoop.roundFixed(GameLoop.mulFixed(GameLoop.toFixed(120), GameLoop.sinFixed(56)));

                    // stateBytes[1] picks one of four orientations whose start angles are 90
                    // apart. Any other value draws the arc nowhere.
                    switch (stateBytes[1]) {
                        case 0:
                            GameLoop.drawTransformed(posX - 60, posY - 60, 120, 120, 337, 45);
                            GameLoop.drawLineRect(posX, GameLoop.roundFixed(altWidths[0] / 2) + posY, (posX + dist) - 2, posY + rad + 1);
                            GameLoop.drawLineRect(posX, posY - GameLoop.roundFixed(altWidths[0] / 2), (posX + dist) - 3, posY - rad);
                            GameLoop.drawLineRect(posX, posY - GameLoop.roundFixed(altWidths[0] / 2), posX, GameLoop.roundFixed(altWidths[0] / 2) + posY);
                            break;
                        case 1:
                            GameLoop.drawTransformed(posX - 60, posY - 60, 120, 120, 67, 45);
                            GameLoop.drawLineRect(posX - GameLoop.roundFixed(altWidths[0] / 2), posY, posX - rad, (posY - dist) + 3);
                            GameLoop.drawLineRect(GameLoop.roundFixed(altWidths[0] / 2) + posX, posY, posX + rad + 1, (posY - dist) + 3);
                            GameLoop.drawLineRect(posX - GameLoop.roundFixed(altWidths[0] / 2), posY, GameLoop.roundFixed(altWidths[0] / 2) + posX, posY);
                            break;
                        case 2:
                            GameLoop.drawTransformed(posX - 60, posY - 60, 120, 120, 157, 45);
                            GameLoop.drawLineRect(posX, GameLoop.roundFixed(altWidths[0] / 2) + posY, (posX - dist) + 3, posY + rad + 1);
                            GameLoop.drawLineRect(posX, posY - GameLoop.roundFixed(altWidths[0] / 2), (posX - dist) + 4, posY - rad - 2);
                            GameLoop.drawLineRect(posX, posY - GameLoop.roundFixed(altWidths[0] / 2), posX, GameLoop.roundFixed(altWidths[0] / 2) + posY);
                            break;
                        case 3:
                            GameLoop.drawTransformed(posX - 60, posY - 60, 120, 120, 247, 45);
                            GameLoop.drawLineRect(posX - GameLoop.roundFixed(altWidths[0] / 2), posY, posX - rad, posY + dist - 2);
                            GameLoop.drawLineRect(GameLoop.roundFixed(altWidths[0] / 2) + posX, posY, posX + rad, posY + dist - 2);
                            GameLoop.drawLineRect(posX - GameLoop.roundFixed(altWidths[0] / 2), posY, GameLoop.roundFixed(altWidths[0] / 2) + posX, posY);
                            break;
                    }
                }

                // Centres the bar on the actor. For example, posX 100 and healthWidth 20 give barX
                // 90.
                int barX = posX - (healthWidth >> 1);

                // The view offset shifts only what is drawn from here on. The cone above stays
                // unshifted.
                if (World.viewOffsetActive) {
                    barX -= World.viewOffsetX;
                    posY -= World.viewOffsetY;
                }

                if (World.selectedSlot >= 0 && (flags & 0x800) == 0x800 && (flags & 0x800000) != 0x800000 && (flags & 0x1000) != 0x1000 && (World.selectedType == 41 || World.selectedType == 1 || World.selectedType == 57 || World.selectedType == 37)) {
                    GameLoop.setColor(0xAA0000);
                    GameLoop.drawTransformed(barX, posY + 1, healthWidth, (healthHeight << 1) / 3, 0, 360);
                    GameLoop.setColor(0xFF0000);
                    GameLoop.drawTransformed(barX, posY - 1, healthWidth, (healthHeight << 1) / 3, 0, 360);
                    GameLoop.drawTransformed(barX, posY, healthWidth, (healthHeight << 1) / 3, 0, 360);
                }

                if (mode == 7 && World.player.target2 == this) {
                    // The result is health in thirds of stats[1], minus one. With stats[1] 90,
                    // stats[0] 60 gives 60/30 - 1 = 1 and stats[0] 90 gives 2. Zero health gives
                    // -1, which is clamped to 0.
                    int hpRatio = GameLoop.roundFixed(GameLoop.divFixed(GameLoop.toFixed(stats[0]), GameLoop.toFixed(stats[1] / 3))) - 1;

                    if (hpRatio < 0) {
                        hpRatio = 0;
                    }
                    // The clamp keeps the index within healthColors when health exceeds stats[1].
                    if (hpRatio >= healthColors.length) {
                        hpRatio = healthColors.length - 1;
                    }

                    GameLoop.setColor(healthColors[hpRatio]);
                    // While cooldown4 is positive, both the fill and the outline are drawn in
                    // 0xFFFFFF instead.
                    if (cooldown4 > 0) {
                        GameLoop.setColor(0xFFFFFF);
                    }
                    GameLoop.drawTransformed(barX, posY, healthWidth, (healthHeight << 1) / 3, 0, 360);
                    GameLoop.drawTransformed(barX, posY - 1, healthWidth, ((healthHeight << 1) / 3) + 2, 0, 360);
                    GameLoop.setColor(0);
                    if (cooldown4 > 0) {
                        GameLoop.setColor(0xFFFFFF);
                    }
                    GameLoop.drawTransformed(barX, posY - 2, healthWidth, ((healthHeight << 1) / 3) + 4, 0, 360);
                    GameLoop.drawTransformed(barX, posY + 1, healthWidth, ((healthHeight << 1) / 3) - 2, 0, 360);
                }

                if (stateBytes[0] == 4) {
                    if (World.selectedSlot != -1 && World.selectedType == 58 && World.viewOffsetActive && World.selectedActor == this
                            && isInRange(
                            GameLoop.toFixed(TileMap.getScrollX() + World.viewOffsetX),
                            GameLoop.toFixed(TileMap.getScrollYOffset() + World.viewOffsetY),
                            GameLoop.toFixed(TileMap.getScrollX() + World.viewOffsetX + World.viewWidth),
                            GameLoop.toFixed(TileMap.getScrollYOffset() + World.viewOffsetY + World.viewHeight))) {
                        World.selectionHit = true;
                    }

                    // The bounds checks on stateBytes[16] run before the table lookup through
                    // short-circuit evaluation. When stateBytes[2] is -1, the icon is drawn with
                    // no lookup at all.
                    if (stateBytes[2] == -1
                            || (stateBytes[2] >= 0
                            && stateBytes[16] >= 0
                            && stateBytes[16] < World.characterStates[stateBytes[2]].length
                            && World.characterStates[stateBytes[2]][stateBytes[16]] != 17
                            && World.characterStates[stateBytes[2]][stateBytes[16]] != 18)
                            || getStateIcon(this) == 5) {
                        // The icon position is recomputed from the fields rather than from the
                        // shifted local posY.
                        if (World.viewOffsetActive) {
                            drawStatusIcon(
                                    GameLoop.roundFixed(Actor.this.posX) - TileMap.getScrollX() - World.viewOffsetX,
                                    GameLoop.roundFixed(Actor.this.posY) - TileMap.getScrollYOffset() - World.viewOffsetY,
                                    this,
                                    0
                            );
                        } else {
                            drawStatusIcon(
                                    GameLoop.roundFixed(Actor.this.posX) - TileMap.getScrollX(),
                                    GameLoop.roundFixed(Actor.this.posY) - TileMap.getScrollYOffset(),
                                    this,
                                    0
                            );
                        }
                    }
                }

                drawActor();

                SpriteFont seq = animator.sequence;
                if (animator.sequenceIndex != -1) {
                    drawEntity(seq);
                }

                // The fill and then a colour-0 triangle are drawn over the same three points. The
                // tip sits at rounded posY minus 47 on screen, and the base 8 pixels higher spans
                // 4 pixels to each side.
                if (!World.viewOffsetActive && captured && World.markedTarget != -1) {
                    GameLoop.setColor(0xFFFF00);
                    GameLoop.drawClipped(
                            GameLoop.roundFixed(Actor.this.posX) - TileMap.getScrollX(),
                            (GameLoop.roundFixed(Actor.this.posY) - 8) - TileMap.getScrollYOffset() - 39,
                            (GameLoop.roundFixed(Actor.this.posX) - TileMap.getScrollX()) + 4,
                            ((GameLoop.roundFixed(Actor.this.posY) - 8) - TileMap.getScrollYOffset() - 8) - 39,
                            (GameLoop.roundFixed(Actor.this.posX) - TileMap.getScrollX()) - 4,
                            ((GameLoop.roundFixed(Actor.this.posY) - 8) - TileMap.getScrollYOffset() - 8) - 39
                    );
                    GameLoop.setColor(0);
                    drawTriangle(
                            GameLoop.roundFixed(Actor.this.posX) - TileMap.getScrollX(),
                            (GameLoop.roundFixed(Actor.this.posY) - 8) - TileMap.getScrollYOffset() - 39,
                            (GameLoop.roundFixed(Actor.this.posX) - TileMap.getScrollX()) + 4,
                            ((GameLoop.roundFixed(Actor.this.posY) - 8) - TileMap.getScrollYOffset() - 8) - 39,
                            (GameLoop.roundFixed(Actor.this.posX) - TileMap.getScrollX()) - 4,
                            ((GameLoop.roundFixed(Actor.this.posY) - 8) - TileMap.getScrollYOffset() - 8) - 39
                    );
                }

                if (stateBytes[0] == 4 && ((stateBytes[6] == 22 && animTimer > 0) || stateBytes[6] == 45)) {
                    World.effectAnimator.setPosition(animator.positionX, animator.positionY);
                    World.effectAnimator.paint();
                    // In state 45 the effect keeps advancing even when finished. Other states roll
                    // a new random action once it ends.
                    if (World.effectAnimator.isFinished() && stateBytes[6] != 45) {
                        rollRandomAction();
                    } else {
                        World.effectAnimator.advance(GameLoop.frameDelta);
                    }
                }

                if ((Actor.this.flags & 32) == 32 && !World.calloutsDisabled && World.wantedLevel > 0 && World.gameState != 4) {
                    // With state 28 and wantedLevel above 3, calloutVariant chooses between the
                    // two messages. Otherwise a message appears only in state 9, with player flag
                    // 0x2000 set and alertDistance at most 750.
                    if (stateBytes[6] != 28 || World.wantedLevel <= 3) {
                        if (stateBytes[6] == 9 && (World.player.flags & 0x2000) != 0 && World.alertDistance <= 750) {
                            showMessage("LAPD");
                        }
                    } else if (World.calloutVariant != 0) {
                        showMessage("LAPD");
                    } else {
                        showMessage("FREEZE");
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }
}
