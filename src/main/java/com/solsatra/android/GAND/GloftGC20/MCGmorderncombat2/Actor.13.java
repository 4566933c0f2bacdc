package com.solsatra.android.GAND.GloftGC20.MCGmorderncombat2;

import app.obrora.CanvasPainter;

class Actor {
    static int cursorIndex;
    static int attackSpeed;
    public static int alpha;
    private static int[] idleAnimTable;
    ScriptTrack effect;
    public PointNode currentWayPoint;
    Actor linkedActor;
    private Actor owner, childActor;
    int kind, state, depth, flags;
    int posX, posY;
    int posX2, posY2;
    private int offsetY;
    int frameDelay;
    int[] attrs, bounds, hitBox, attackBox, attackRect;
    Sprite sprite;
    Sprite overlaySprite;
    Sprite effectSprite;
    private int animIndex;
    Sprite effect3;
    Actor holder;
    SpeechBubble childBubble;
    int pendingAction = -1;
    
    static {
        Actor.cursorIndex = 0;
        Actor.attackSpeed = 0;
        Actor.idleAnimTable = new int[] { 25, 27, 27, 30, 32, 32, 34 };
    }
    
    /**
     * Draws this actor according to its kind. Bit 0x80 of flags hides the actor, but input is
     * still handled first for every kind except 25.
     */
    public final void draw(final CanvasPainter canvasPainter) {
        if (this.kind != 25) {
            this.handleInput();
        }
        if ((this.flags & 0x80) == 0x0) {
            switch (this.kind) {
                case 0: {
                    if (GameWorld.player.useSpecialDraw) {
                        this.drawSpecial(canvasPainter);
                        break;
                    }
                    this.drawSelf(canvasPainter);
                    break;
                }
                case 1: {
                    // Frozen actors do not advance. When animation 103 finishes, it moves on to
                    // 104.
                    if (!GameWorld.isFrozen(this)) {
                        this.sprite.update(GameCanvas.frameTimeMs);
                        final int frameIndex = this.getFrameIndex();
                        if (this.sprite.isFinished()) {
                            if (frameIndex == 103) {
                                this.setAction(104, -1);
                            }
                        }
                    }
                    if (this.isDisabled2()) {
                        int[] overlayPalette = null;
                        // Slot 0 is swapped for slot 2 just for this paint and restored right
                        // after it.
                        if (this.overlaySprite.animSet.palettes != null) {
                            overlayPalette = this.overlaySprite.animSet.palettes[0];
                            this.overlaySprite.animSet.palettes[0] = this.overlaySprite.animSet.palettes[2];
                        }
                        this.overlaySprite.setPosition(this.posX, this.posY);
                        this.overlaySprite.update(GameCanvas.frameTimeMs);
                        // An opacity of 0 or 100 leaves the sprite as it is. Any override is reset
                        // to -1 after the paint, so other draws of the sprite are unaffected.
                        if (this.attrs[11] > 0 && this.attrs[11] != 100) {
                            this.overlaySprite.opacity = this.attrs[11];
                        }
                        this.overlaySprite.paint();
                        if (this.attrs[11] > 0 && this.attrs[11] != 100) {
                            this.overlaySprite.opacity = -1;
                        }
                        if (overlayPalette != null) {
                            this.overlaySprite.animSet.palettes[0] = overlayPalette;
                        }
                    }
                    int[] array6 = null;
                    int[] array5 = null;
                    // Only one tint applies per frame: stunned wins over flying, and flying wins
                    // over blocked. activeMask is reset to 0 after the paint below.
                    if (this.isStunned()) {
                        this.sprite.animSet.activeMask = 1;
                        if (this.sprite.animSet.palettes != null) {
                            array6 = this.sprite.animSet.palettes[0];
                            this.sprite.animSet.palettes[0] = this.sprite.animSet.palettes[6];
                        }
                    }
                    else if (this.isFlying2()) {
                        this.sprite.animSet.activeMask = 2;
                        if (this.sprite.animSet.palettes != null) {
                            array6 = this.sprite.animSet.palettes[0];
                            array5 = this.sprite.animSet.palettes[1];
                            this.sprite.animSet.palettes[0] = this.sprite.animSet.palettes[7];
                            this.sprite.animSet.palettes[1] = this.sprite.animSet.palettes[7];
                        }
                    }
                    else if (this.isBlocked2()) {
                        this.sprite.animSet.activeMask = 3;
                        if (this.sprite.animSet.palettes != null) {
                            array6 = this.sprite.animSet.palettes[0];
                            array5 = this.sprite.animSet.palettes[1];
                            this.sprite.animSet.palettes[0] = this.sprite.animSet.palettes[8];
                            this.sprite.animSet.palettes[1] = this.sprite.animSet.palettes[8];
                        }
                    }
                    else {
                        this.sprite.animSet.selectPalette(this.animIndex);
                    }
                    this.sprite.setPosition(this.posX, this.posY);
                    if (this.attrs[11] > 0 && this.attrs[11] != 100) {
                        this.sprite.opacity = this.attrs[11];
                    }
                    if (this.attrs[9] > 0 && this.isHidden2()) {
                        Actor.cursorIndex = 2;
                        // Bounds are in world units with 8 fractional bits, so this is half the
                        // bounds width in pixels plus 6. For example, a width of 40 << 8 gives 40
                        // / 2 + 6 = 26, so the area below is 52 pixels wide and 106 tall, starting
                        // 120 above posY.
                        final int n = (this.bounds[2] - this.bounds[0] >> 8 >> 1) + 6;
                        GameCanvas.fillRectOnScreen(this.posX - n, this.posY - 120, n << 1, 106);
                        this.sprite.paint();
                        // The sprite is painted between a call around the actor and this call over
                        // the whole 240x320 screen, so keep the paint between the two.
                        GameCanvas.fillRectOnScreen(0, 0, 240, 320);
                    }
                    else if (GameWorld.menuState == 6) {
                        Actor childActor = null;
                        for (int n2 = 0; n2 < GameWorld.actorCount; ++n2) {
                            final Actor actor = GameWorld.actors[n2];
                            // The null check on attrs must stay before attrs[0] and attrs[1] are
                            // indexed. Only actors whose bounds already overlap this actor's
                            // bounds are tested further.
                            if (actor.kind == 19 && actor.attrs != null && actor.attrs[0] == 44 && actor.attrs[1] >= 9 && actor.attrs[1] <= 11 && GameWorld.intersects(this.bounds, actor.bounds)) {
                                // Order matters here. The attack rect is refreshed and tested
                                // first, then the hit box with mode 1. A hit-box match counts only
                                // while nothing has matched yet, but a later attack-rect match
                                // still replaces an earlier one.
                                actor.updateBounds(0);
                                if (GameWorld.intersects(this.bounds, actor.attackRect)) {
                                    childActor = actor;
                                }
                                actor.updateBounds(1);
                                if (childActor == null && GameWorld.intersects(this.bounds, actor.hitBox)) {
                                    childActor = actor;
                                }
                            }
                        }
                        if (childActor != null) {
                            if (this.childActor == null) {
                                // The child is spawned once and reused on later frames. It copies
                                // this actor's animation, frame, position and flags every frame,
                                // and it is removed as soon as no matching actor overlaps.
                                this.childActor = GameWorld.spawnActor(this.posX2, this.posY2, 1, this.getFrameIndex());
                            }
                            this.childActor.setAction(this.getFrameIndex(), -1);
                            this.childActor.sprite.setFrame(this.getAnimStep());
                            this.childActor.posX2 = this.posX2;
                            this.childActor.posY2 = this.posY2;
                            this.childActor.depth = 102;
                            this.childActor.flags = this.flags;
                            this.childActor.owner = childActor;
                        }
                        else if (this.childActor != null) {
                            this.childActor.flagForRemoval();
                            this.childActor = null;
                        }
                        this.sprite.paint();
                    }
                    else {
                        this.sprite.paint();
                    }
                    // The original palette slots must be put back after painting, or every later
                    // draw with this animation set keeps the swapped palette. They stay null when
                    // the set has no palettes, so the restore is skipped.
                    if (array6 != null) {
                        this.sprite.animSet.palettes[0] = array6;
                    }
                    if (array5 != null) {
                        this.sprite.animSet.palettes[1] = array5;
                    }
                    this.sprite.animSet.activeMask = 0;
                    if (this.attrs[11] > 0 && this.attrs[11] != 100) {
                        this.sprite.opacity = -1;
                    }
                    // This refreshes attackRect, which positions the effect below.
                    this.updateBounds(0);
                    if (this.effectSprite != null && !this.effectSprite.isFinished()) {
                        int posX3 = 0;
                        int posY3 = 0;
                        final int frameIndex2 = this.getFrameIndex();
                        switch (frameIndex2) {
                            default: {
                                posX3 = this.attackRect[2];
                                // The shift applies after the addition, so this is the vertical
                                // midpoint of the attack rect. For example, 1000 and 3000 give
                                // 2000.
                                posY3 = this.attackRect[1] + this.attackRect[3] >> 1;
                                break;
                            }
                            case 62:
                            case 115:
                            case 116: {
                                posX3 = this.posX2;
                                posY3 = this.posY2;
                                break;
                            }
                        }
                        this.effectSprite.delay = this.sprite.delay;
                        // An effect at world (0, 0) is not painted.
                        if (posX3 != 0 || posY3 != 0) {
                            this.effectSprite.setPosition(GameWorld.toScreenX(posX3), GameWorld.toScreenY(posY3));
                            this.effectSprite.paint();
                        }
                    }
                    if (this.isActive2Flag() || this.state == 62) {
                        if (this.attrs[29] > 0 && this.attrs[9] > 0) {
                            // The shift applies to the sum, so the screen x (220 when facing left,
                            // otherwise 20) plus the camera offset becomes a world coordinate with
                            // 8 fractional bits.
                            if (this.placeCompanion(51, this.isFacingLeft() ? (220 + Sprite.cameraOffsetX(1) << 8) : (20 + Sprite.cameraOffsetX(1) << 8), this.posY2)) {
                                this.activateCompanion();
                            }
                        }
                        else {
                            this.deactivateCompanion();
                        }
                    }
                    // The boss bar is drawn only while attrs[9] is positive and the actor is not
                    // highlighted.
                    if (this.attrs[9] > 0 && this.isBoss() && !this.isHighlighted()) {
                        this.drawHealthBar(this.attrs[9], this.attrs[32], this.posX - 20, this.posY - 80, 38, 6, false);
                    }
                    break;
                }
                case 2: {
                    if (this.attrs[0] == 10 || this.attrs[0] == 11 || this.attrs[0] == 12) {
                        return;
                    }
                    if (this.effectSprite != null && this.state == 1) {
                        if (this.attrs[0] == 9) {
                            // The low bit of the effect delay is set only for attrs[8] strictly
                            // between 64 and 192, and cleared otherwise.
                            if (this.attrs[8] > 64 && this.attrs[8] < 192) {
                                final Sprite effectSprite3 = this.effectSprite;
                                effectSprite3.delay |= 0x1;
                            }
                            else {
                                final Sprite effectSprite4 = this.effectSprite;
                                // This mask clears only bit 0.
                                effectSprite4.delay &= 0xFFFFFFFE;
                            }
                            this.effectSprite.setPosition(this.posX, this.posY);
                            this.effectSprite.paint();
                        }
                        else {
                            this.drawEffect(canvasPainter, this.attrs[0]);
                        }
                    }
                    if (this.sprite != null && (this.state == 3 || this.state == 4)) {
                        this.sprite.setPosition(this.posX, this.posY);
                        this.sprite.paint();
                        break;
                    }
                    break;
                }
                case 3:
                case 14:
                case 15:
                case 17:
                case 21:
                case 23:
                case 28:
                case 29: {
                    this.sprite.animSet.selectPalette(this.animIndex);
                    this.sprite.setPosition(this.posX, this.posY);
                    this.sprite.paint();
                    // Kind 29 also draws its bounds.
                    if (this.kind != 29) {
                        break;
                    }
                    this.drawBounds(canvasPainter);
                    break;
                }
                case 4: {
                    // This object type processes the world instead of drawing a sprite.
                    if (GameWorld.objectTypes[this.attrs[0]] == 46) {
                        GameWorld.processAll();
                        break;
                    }
                    this.sprite.animSet.selectPalette(this.animIndex);
                    this.sprite.setPosition(this.posX, this.posY);
                    this.sprite.paint();
                    break;
                }
                case 5: {
                    if (GameWorld.hudSprites[22] != null) {
                        final int frameIndex3 = this.getFrameIndex();
                        // Only these frame indices map to HUD frames 15 and 16, and other frames
                        // draw nothing. The low two flag bits are passed through to drawFrame.
                        if (frameIndex3 == 0 || frameIndex3 == 4 || frameIndex3 == 5) {
                            GameWorld.hudSprites[22].drawFrame(canvasPainter, 15, 0, this.posX, this.posY, this.flags & 0x3);
                        }
                        else if (frameIndex3 == 1 || frameIndex3 == 3 || frameIndex3 == 6) {
                            GameWorld.hudSprites[22].drawFrame(canvasPainter, 16, 0, this.posX, this.posY, this.flags & 0x3);
                        }
                    }
                    if (this.attrs[14] != -1 && this.attrs[14] != 100) {
                        this.sprite.opacity = this.attrs[14];
                    }
                    this.sprite.setPosition(this.posX, this.posY);
                    this.sprite.paint();
                    this.sprite.opacity = -1;
                    if (this.effectSprite != null) {
                        this.effectSprite.setPosition(this.isFacingLeft() ? 20 : 220, this.posY);
                        this.effectSprite.paint();
                    }
                    if (GameWorld.effect == null && this.isActive3() && this.attrs[5] == 2) {
                        this.drawHealthBar(this.attrs[2], 100, this.posX + 30, this.posY - 80, 50, 6, false);
                        break;
                    }
                    break;
                }
                case 6: {
                    this.sprite.animSet.selectPalette(this.animIndex);
                    this.sprite.setPosition(this.posX, this.posY);
                    this.sprite.paint();
                    if (this.state == 6 && this.effectSprite != null) {
                        this.effectSprite.setPosition(GameWorld.toScreenX(this.attrs[5]), GameWorld.toScreenY(this.attrs[6]));
                        this.effectSprite.paint();
                        break;
                    }
                    break;
                }
                case 7: {
                    switch (this.attrs[0]) {
                        case 1: {
                            if (this.owner == null) {
                                return;
                            }
                            this.sprite.setPosition(this.posX, this.posY);
                            int[] array6 = null;
                            int[] array5 = null;
                            if (this.sprite.animSet.palettes != null) {
                                array6 = this.sprite.animSet.palettes[0];
                                array5 = this.sprite.animSet.palettes[1];
                                this.sprite.animSet.palettes[0] = this.sprite.animSet.palettes[9];
                                this.sprite.animSet.palettes[1] = this.sprite.animSet.palettes[9];
                            }
                            // The sprite is painted once for each of the owner's attack rect and
                            // hit box that overlaps, each time within that box converted to screen
                            // coordinates.
                            if (GameWorld.intersects(this.bounds, this.owner.attackRect)) {
                                final int y = GameWorld.toScreenX(this.owner.attackRect[0]);
                                final int ad = GameWorld.toScreenY(this.owner.attackRect[1]);
                                GameCanvas.fillRectOnScreen(y, ad, GameWorld.toScreenX(this.owner.attackRect[2]) - y, GameWorld.toScreenY(this.owner.attackRect[3]) - ad);
                                this.sprite.paint();
                            }
                            if (GameWorld.intersects(this.bounds, this.owner.hitBox)) {
                                final int y2 = GameWorld.toScreenX(this.owner.hitBox[0]);
                                final int ad2 = GameWorld.toScreenY(this.owner.hitBox[1]);
                                GameCanvas.fillRectOnScreen(y2, ad2, GameWorld.toScreenX(this.owner.hitBox[2]) - y2, GameWorld.toScreenY(this.owner.hitBox[3]) - ad2);
                                this.sprite.paint();
                            }
                            if (array6 != null) {
                                // array5 is filled together with array6, so both slots are
                                // restored under the one check.
                                this.sprite.animSet.palettes[0] = array6;
                                this.sprite.animSet.palettes[1] = array5;
                            }
                            GameCanvas.fillRectOnScreen(0, 0, 240, 320);
                            return;
                        }
                        case 7: {
                            // For attrs[1] from 23 to 30, there are five records of three values
                            // from attrs[10]: frame, world x and world y. For example, record 2
                            // reads attrs[16], attrs[17] and attrs[18]. A frame of 0 is skipped.
                            if (this.attrs[1] >= 23 && this.attrs[1] <= 30) {
                                for (int n4 = 0; n4 < 5; ++n4) {
                                    if (this.attrs[n4 * 3 + 10] != 0) {
                                        this.sprite.animSet.drawFrame(canvasPainter, this.attrs[n4 * 3 + 10], 0, GameWorld.toScreenX(this.attrs[n4 * 3 + 10 + 1]), GameWorld.toScreenY(this.attrs[n4 * 3 + 10 + 2]), 0);
                                    }
                                }
                                break;
                            }
                            if (this.attrs[1] == 39) {
                                this.updateFollowing();
                                // The actor is removed once its bounds leave the view.
                                if (GameWorld.intersects(this.bounds, GameWorld.viewBounds)) {
                                    break;
                                }
                                this.flagForRemoval();
                                break;
                            }
                            if (this.attrs[1] == 40) {
                                this.updateFollowing();
                                // The actor is kept only while the owner exists, owner flag 0x8000
                                // is clear, and the owner is not kind 2 in state 2.
                                if (this.owner != null && (this.owner.flags & 0x8000) == 0 && (this.owner.kind != 2 || this.owner.state != 2)) {
                                    break;
                                }
                                this.flagForRemoval();
                            }
                            break;
                        }
                        case 9: {
                            this.sprite.setPosition(this.posX, this.posY);
                            this.sprite.paint();
                            break;
                        }
                        case 14: {
                            if (this.attrs[1] == 6) {
                                if (this.owner != null) {
                                    // Two copies are painted mirrored around (n6, n7), each offset
                                    // by attrs[5] * 10 pixels. For example, attrs[5] = 3 puts them
                                    // 30 pixels left and right. In the other branch the offset is
                                    // 0, so both copies land on the owner's point.
                                    int n5 = this.owner.attrs[5] * 10;
                                    int n6 = GameWorld.player.posX;
                                    int n7 = GameWorld.player.posY;
                                    if (this.owner.attrs[5] != 0 && this.owner.attrs[16] <= 0) {
                                        this.sprite.setAnimation(6, -1);
                                    }
                                    else {
                                        this.sprite.setAnimation(21, -1);
                                        n5 = 0;
                                        n6 = (this.owner.attrs[11] >> 8) - Sprite.cameraOffsetX(1);
                                        n7 = (this.owner.attrs[12] >> 8) - Sprite.cameraOffsetY(1);
                                    }
                                    this.sprite.setPosition(n6 - n5, n7);
                                    this.sprite.paint();
                                    this.sprite.setPosition(n6 + n5, n7);
                                    this.sprite.paint();
                                    // && binds tighter than ||, so the owner is dropped when it is
                                    // in state 9 with attrs[16] at least 44, or when isInactive
                                    // reports it.
                                    if (this.owner.state == 9 && this.owner.attrs[16] >= 44 || isInactive(this.owner)) {
                                        this.owner = null;
                                        this.flagForRemoval();
                                    }
                                    // Returning skips the shared paint after the inner switch, and
                                    // it also skips the child bubble check at the end of draw.
                                    return;
                                }
                                // With no owner, the actor is flagged for removal, but the break
                                // still reaches the shared paint below for this frame.
                                this.flagForRemoval();
                            }
                            break;
                        }
                        case 36: {
                            this.sprite.setAnimation(this.getFrameIndex(), -1);
                            if (this.owner == null || (this.owner.flags & 0x8000) != 0x0) {
                                this.flagForRemoval();
                                break;
                            }
                            break;
                        }
                    }
                    // This paint runs for every attrs[0] case that reaches the break, and for
                    // attrs[0] values with no case.
                    if (this.attrs[3] > 0 && this.attrs[3] != 100) {
                        this.sprite.opacity = this.attrs[3];
                    }
                    this.sprite.animSet.selectPalette(this.animIndex);
                    this.sprite.setPosition(this.posX, this.posY);
                    // Flag 6 is set only around this paint.
                    if (this.attrs[0] == 6) {
                        GameCanvas.setFlag(6);
                    }
                    this.sprite.paint();
                    if (this.attrs[0] == 6) {
                        GameCanvas.clearFlag(6);
                    }
                    this.sprite.opacity = -1;
                    break;
                }
                case 8: {
                    if (this.attrs[1] > 0 && this.attrs[1] != 100) {
                        this.sprite.opacity = this.attrs[1];
                    }
                    if (this.attrs[2] == 0) {
                        this.sprite.animSet.activeMask = 0;
                    }
                    if (this.attrs[10] == 1) {
                        // attrs[11] rises by 5 per drawn frame up to 100 while attrs[10] is 1, and
                        // otherwise falls by 10 down to 0. For example, from 0 it takes 20 frames
                        // to reach full, and from 100 it takes 10 frames to clear.
                        this.attrs[11] += 5;
                        if (this.attrs[11] >= 100) {
                            this.attrs[11] = 100;
                        }
                    }
                    else if (this.attrs[11] > 0) {
                        this.attrs[11] -= 10;
                        if (this.attrs[11] < 0) {
                            this.attrs[11] = 0;
                        }
                    }
                    int[] array6 = null;
                    int[] array5 = null;
                    if (this.attrs[2] == 0 && this.sprite.animSet.palettes != null) {
                        array6 = this.sprite.animSet.palettes[0];
                        array5 = this.sprite.animSet.palettes[1];
                        this.sprite.animSet.palettes[0] = this.sprite.animSet.palettes[6];
                        this.sprite.animSet.palettes[1] = this.sprite.animSet.palettes[7];
                    }
                    if (this.attrs[11] > 0) {
                        GameWorld.drawActorLayer(canvasPainter, this, -2, -2, -1073741824);
                        GameWorld.drawActorLayer(canvasPainter, this, 0, -1, -2);
                    }
                    else {
                        this.sprite.setPosition(this.posX, this.posY);
                        this.sprite.paint();
                    }
                    this.sprite.opacity = -1;
                    this.sprite.animSet.activeMask = -1;
                    if (array6 != null) {
                        this.sprite.animSet.palettes[0] = array6;
                        this.sprite.animSet.palettes[1] = array5;
                    }
                    if (this.attrs[0] == 0 && this.needsRedraw()) {
                        canvasPainter.setColor(16777215);
                        GameCanvas.drawAt(canvasPainter, this.posX - 12, this.posY - 60, 24, 4);
                        canvasPainter.setColor(16711680);
                        // The inner bar is up to 22 pixels inside the 24-pixel frame. For example,
                        // attrs[5] = 5 of attrs[14] = 10 draws 11 pixels. attrs[14] must not be
                        // zero.
                        GameCanvas.drawAt(canvasPainter, this.posX - 12 + 1, this.posY - 60 + 1, this.attrs[5] * 22 / this.attrs[14], 2);
                    }
                    if (GameWorld.hud != null) {
                        GameWorld.hud.render(canvasPainter);
                        break;
                    }
                    break;
                }
                case 9: {
                    if (this.attrs[7] == 2) {
                        this.posX = GameWorld.toScreenX(GameWorld.player.posX2);
                        this.posY = GameWorld.toScreenY(GameWorld.player.posY2);
                    }
                    else if (this.attrs[7] == 4) {
                        this.posX = GameWorld.toScreenX(this.posX2);
                        // Positions left of 0 are moved to 30, and positions right of 240 are
                        // moved to 210. Positions from 0 to 240 are kept.
                        if (this.posX < 0) {
                            this.posX = 30;
                        }
                        else if (this.posX > 240) {
                            this.posX = 210;
                        }
                        this.posY = GameWorld.toScreenY(this.posY2);
                    }
                    else {
                        // This runs in addition to the call at the top of draw, so input is
                        // handled twice this frame.
                        this.handleInput();
                    }
                    this.sprite.animSet.selectPalette(this.animIndex);
                    this.sprite.setPosition(this.posX, this.posY);
                    this.sprite.paint();
                    if (this.effectSprite != null) {
                        this.effectSprite.paint();
                    }
                    if (this.getFrameIndex() != 52 || GameWorld.hudValue <= 0) {
                        break;
                    }
                    GameWorld.drawCounter(canvasPainter, this.posX, this.posY - 40 - 5, GameWorld.animFrame, GameWorld.hudValue);
                    break;
                }
                case 10: {
                    if (this.attrs[6] > 0 && this.attrs[5] == 1 && this.attrs[9] == 1) {
                        if (this.attrs[7] == 0) {
                            this.posX = 220;
                        }
                        else if (this.attrs[7] == 1) {
                            this.posX = 20;
                        }
                        this.posY = 160;
                        this.sprite.animSet.selectPalette(this.animIndex);
                        this.sprite.setPosition(this.posX, this.posY);
                        this.sprite.paint();
                    }
                    break;
                }
                case 11: {
                    this.sprite.setPosition(this.posX, this.posY);
                    if (this.attrs[2] > 0 && this.attrs[2] != 100) {
                        this.sprite.opacity = this.attrs[2];
                    }
                    this.sprite.paint();
                    this.sprite.opacity = -1;
                    // Drawing the bar also sets GameWorld.attackPending.
                    if (this.state != 0 && this.state != 6 && this.state != 5 && this.state != 7 && !this.isActive2() && this.attrs[1] > 0) {
                        GameWorld.attackPending = true;
                        this.drawHealthBar(this.attrs[1], this.attrs[15], this.posX - 30, this.posY - 40, 60, 6, this.isProjectileType(this.getFrameIndex()));
                        break;
                    }
                    break;
                }
                case 12: {
                    final int frameIndex4 = this.getFrameIndex();
                    int[] array5 = null;
                    if (this.attrs[7] == 4) {
                        if (this.attrs[21] % 2 != 0 && this.sprite.animSet.palettes != null) {
                            array5 = this.sprite.animSet.palettes[1];
                            this.sprite.animSet.palettes[1] = this.sprite.animSet.palettes[3];
                        }
                    }
                    else if (this.attrs[7] != 0 && frameIndex4 != 4 && frameIndex4 != 3 && this.sprite.animSet.palettes != null) {
                        array5 = this.sprite.animSet.palettes[1];
                        this.sprite.animSet.palettes[1] = this.sprite.animSet.palettes[3];
                    }
                    this.sprite.setPosition(this.posX, this.posY);
                    if (frameIndex4 != 4 && frameIndex4 != 3) {
                        // Each frame covers an equal slice of the range attrs[12]..attrs[13], and
                        // the step is clamped to the last frame. For example, 0..100 over 5 frames
                        // gives slices of 20, so attrs[4] = 100 gives step 5, which is clamped to
                        // 4. The range must be at least the animation length, or n8 is zero and
                        // the division throws. A value below attrs[12] gives a negative step,
                        // which is not clamped.
                        int n8 = (this.attrs[13] - this.attrs[12]) / this.getAnimLength();
                        int animStep = (this.attrs[4] - this.attrs[12]) / n8;
                        if (animStep >= this.getAnimLength()) {
                            animStep = this.getAnimLength() - 1;
                        }
                        this.sprite.setFrame(animStep);
                    }
                    this.sprite.paint();
                    if (this.effectSprite != null) {
                        this.effectSprite.opacity = this.attrs[10];
                        this.effectSprite.paint();
                        this.effectSprite.opacity = -1;
                    }
                    if (array5 != null) {
                        this.sprite.animSet.palettes[1] = array5;
                    }
                    break;
                }
                case 13: {
                    if (this.attrs[3] >= 15) {
                        this.updateBounds(1);
                        if (this.attrs[1] == 0) {
                            // This draws one piece every 20 pixels, and there are always at least
                            // 2. For example, attrs[3] = 45 gives 4 pieces at posX + 15, 35, 55
                            // and 75.
                            final int n9 = this.attrs[3] / 20 + 2;
                            for (int n10 = 0; n10 < n9; ++n10) {
                                this.sprite.animSet.drawFrame(canvasPainter, 4, 0, n10 * 20 + (this.posX + 15), GameWorld.toScreenY(this.hitBox[1]), 0);
                                this.sprite.animSet.drawFrame(canvasPainter, 6, 0, n10 * 20 + (this.posX + 15), GameWorld.toScreenY(this.hitBox[3]), 0);
                            }
                            // The segment runs along hitBox[3], from 15 pixels to n9 * 20 + 15
                            // pixels past posX2, in world units. The player's hit box is passed as
                            // x, y, width and height. The hit applies only when attackBox[2]
                            // reaches at least the player's hitBox[2].
                            if (n9 > 0 && this.attackBox != null && this.attackBox[2] >= GameWorld.player.hitBox[2] && GameWorld.segmentHitsRect(this.posX2 + (15 << 8), this.hitBox[3], this.posX2 + (n9 * 20 + 15 << 8), this.hitBox[3], GameWorld.player.hitBox[0], GameWorld.player.hitBox[1], GameWorld.player.hitBox[2] - GameWorld.player.hitBox[0], GameWorld.player.hitBox[3] - GameWorld.player.hitBox[1])) {
                                this.hitTarget(GameWorld.player, 10, 3, 0, 0, -1);
                            }
                        }
                    }
                    if (this.attrs[1] == 0 && this.attrs[3] < 15) {
                        // Here effectSprite is used without a null check, so actors with attrs[1]
                        // == 0 must have one.
                        this.effectSprite.setPosition(this.posX + 35 + this.attrs[3], this.posY);
                        this.effectSprite.paint();
                    }
                    this.sprite.animSet.selectPalette(this.animIndex);
                    this.sprite.setPosition(this.posX, this.posY);
                    this.sprite.paint();
                    if (this.attrs[3] >= 15 && this.attrs[1] == 1) {
                        // This draws one piece every 25 pixels starting at 10. For example,
                        // attrs[3] = 55 gives 3 pieces at 10, 35 and 60; the last frame-7 piece is
                        // clamped to 55, and the last piece draws no frame 5.
                        final int n11 = this.attrs[3] / 25 + 1;
                        for (int n12 = 0; n12 < n11; ++n12) {
                            final int n13 = n12 * 25 + 10;
                            if (n12 != n11 - 1) {
                                this.sprite.animSet.drawFrame(canvasPainter, 5, 0, GameWorld.toScreenX(this.hitBox[2] + GameCanvas.cosineOf(32) * n13), GameWorld.toScreenY(this.hitBox[1] + GameCanvas.sineOf(32) * n13), 0);
                            }
                            int n14;
                            if ((n14 = n13) > this.attrs[3]) {
                                n14 = this.attrs[3];
                            }
                            this.sprite.animSet.drawFrame(canvasPainter, 7, 0, GameWorld.toScreenX(this.hitBox[0] + GameCanvas.cosineOf(32) * n14), GameWorld.toScreenY(this.hitBox[3] + GameCanvas.sineOf(32) * n14), 0);
                        }
                        // This is tested against the player's attack rect, not the hit box, and
                        // only while attackBox[3] reaches at least the player's hitBox[3].
                        if (n11 > 0 && this.attackBox != null && this.attackBox[3] >= GameWorld.player.hitBox[3] && GameWorld.segmentHitsRect(this.hitBox[2], this.hitBox[1], this.hitBox[2] + (n11 * 20 + 10) * GameCanvas.cosineOf(32), this.hitBox[1] + (n11 * 20 + 10) * GameCanvas.sineOf(32), GameWorld.player.attackRect[0], GameWorld.player.attackRect[1], GameWorld.player.attackRect[2] - GameWorld.player.attackRect[0], GameWorld.player.attackRect[3] - GameWorld.player.attackRect[1])) {
                            this.hitTarget(GameWorld.player, 10, 3, 0, 0, -1);
                        }
                    }
                    if (this.effectSprite != null) {
                        if (this.attrs[1] == 0) {
                            if (this.attrs[3] < 15) {
                                // With attrs[3] below 15, the effect was already painted at the
                                // same spot above, so it is not painted a second time here.
                                break;
                            }
                            this.effectSprite.setPosition(this.posX + 35 + this.attrs[3], this.posY);
                        }
                        else {
                            // Shifting the product right by 8 gives a pixel offset from posX and
                            // posY. The world positions above add the unshifted product instead.
                            final int n15 = (this.attrs[3] + 15) * GameCanvas.cosineOf(32) >> 8;
                            final int n16 = (this.attrs[3] + 15) * GameCanvas.sineOf(32) >> 8;
                            this.effectSprite.setPosition(this.posX + n15, this.posY + n16);
                            if (GameWorld.player.linkedActor == null || GameWorld.player.linkedActor.kind != 6) {
                                // The depth moves this actor before (19) or after (21) the player
                                // when the player is inside the effect's vertical span, and to 20
                                // otherwise. It is not changed while the player's linked actor is
                                // kind 6.
                                if (GameWorld.player.posY >= this.posY && GameWorld.player.posY <= this.posY + n16) {
                                    if (GameWorld.player.posX < this.posX + n15) {
                                        this.depth = 19;
                                    }
                                    else {
                                        this.depth = 21;
                                    }
                                }
                                else {
                                    this.depth = 20;
                                }
                            }
                        }
                        this.effectSprite.paint();
                        break;
                    }
                    break;
                }
                case 16: {
                    this.sprite.animSet.selectPalette(this.animIndex);
                    this.sprite.setPosition(this.attrs[1], this.attrs[2]);
                    this.sprite.paint();
                    break;
                }
                case 18: {
                    this.drawStatus(canvasPainter);
                    break;
                }
                case 19: {
                    this.sprite.animSet.selectPalette(this.animIndex);
                    this.sprite.setPosition(this.posX, this.posY);
                    this.sprite.paint();
                    break;
                }
                case 20: {
                    if (this.state == 4 || this.state == 2 || this.state == 3) {
                        this.sprite.animSet.selectPalette(this.animIndex);
                        this.sprite.setPosition(this.posX, this.posY);
                        this.sprite.paint();
                    }
                    if (this.effectSprite != null && this.state != 4 && this.state != 3) {
                        this.effectSprite.setPosition(this.attrs[1], this.attrs[2]);
                        this.effectSprite.paint();
                    }
                    break;
                }
                case 22: {
                    this.sprite.setPosition(this.posX, this.posY);
                    if (this.attrs[19] > 0) {
                        this.sprite.opacity = this.attrs[19];
                    }
                    int[] array6 = null;
                    if (this.isConfused() && this.attrs[8] != 0 && this.sprite.animSet.palettes != null) {
                        array6 = this.sprite.animSet.palettes[0];
                        this.sprite.animSet.palettes[0] = this.sprite.animSet.palettes[1];
                    }
                    this.sprite.paint();
                    this.sprite.opacity = -1;
                    if (array6 != null) {
                        if (this.isConfused()) {
                            // Clearing attrs[8] limits the palette swap to one frame per trigger.
                            this.attrs[8] = 0;
                        }
                        this.sprite.animSet.palettes[0] = array6;
                    }
                    if ((this.isSelected() || this.isConfused()) && this.attrs[1] > 0) {
                        this.drawHealthBar(this.attrs[1], this.attrs[23], this.posX - 30, this.posY - 60, 60, 6, this.attrs[24] > 0);
                        final int[] attrs3 = this.attrs;
                        final int n17 = 24;
                        // The flash flag is read before this countdown. attrs[24] falls once per
                        // frame while the bar shows and stops at 0.
                        --attrs3[n17];
                        if (this.attrs[24] <= 0) {
                            this.attrs[24] = 0;
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 24: {
                    GameCanvas.setColor(this.attrs[7]);
                    // The line is skipped when both attrs[5] and attrs[6] are zero.
                    if (this.attrs[5] != 0 || this.attrs[6] != 0) {
                        GameCanvas.drawLineOnScreen(this.posX, this.posY, GameWorld.toScreenX(this.attrs[5]), GameWorld.toScreenY(this.attrs[6]));
                    }
                    GameCanvas.setColor(-13878468);
                    final int y3 = GameWorld.toScreenX(this.attrs[8]);
                    final int ad3 = GameWorld.toScreenY(this.attrs[9]);
                    final int y4 = GameWorld.toScreenX(this.attrs[10]);
                    final int ad4 = GameWorld.toScreenY(this.attrs[11]);
                    // This draws an inner pair of lines 4 pixels apart, then an outer pair 6
                    // pixels apart in the second colour.
                    GameCanvas.drawLineOnScreen(y3 - 2, ad3, y4 - 2, ad4);
                    GameCanvas.drawLineOnScreen(y3 + 2, ad3, y4 + 2, ad4);
                    GameCanvas.setColor(-15853799);
                    GameCanvas.drawLineOnScreen(y3 - 2 - 1, ad3, y4 - 2 - 1, ad4);
                    GameCanvas.drawLineOnScreen(y3 + 2 + 1, ad3, y4 + 2 + 1, ad4);
                    // This leaves the sprite set to animation 2.
                    this.sprite.setAnimation(0, -1);
                    this.sprite.setPosition(y3, ad3);
                    this.sprite.paint();
                    this.sprite.setAnimation(1, -1);
                    this.sprite.setPosition(y4, ad4);
                    this.sprite.paint();
                    this.sprite.setAnimation(2, -1);
                    this.sprite.setPosition(this.posX, this.posY);
                    this.sprite.paint();
                    break;
                }
                case 25: {
                    if (this.state == 0) {
                        this.sprite.animSet.selectPalette(this.animIndex);
                        this.sprite.setPosition(this.posX, this.posY);
                        this.sprite.paint();
                        break;
                    }
                    break;
                }
                case 26: {
                    // The actor is not drawn while the player holds it.
                    if (GameWorld.player.holder != null && GameWorld.player.holder == this) {
                        break;
                    }
                    if (this.attrs[0] > 0 && this.attrs[0] != 100) {
                        this.sprite.opacity = this.attrs[0];
                    }
                    this.sprite.setPosition(this.posX, this.posY);
                    this.sprite.paint();
                    this.sprite.opacity = -1;
                    break;
                }
                case 27: {
                    this.sprite.setPosition(this.posX, this.posY);
                    if (this.attrs[2] > 0 && this.attrs[2] != 100) {
                        this.sprite.opacity = this.attrs[2];
                    }
                    this.sprite.paint();
                    this.sprite.opacity = -1;
                    if (this.effect3 != null) {
                        this.effect3.update(GameCanvas.frameTimeMs);
                        // A finished effect is dropped before painting, so its last frame is not
                        // drawn.
                        if (this.effect3.isFinished()) {
                            this.effect3 = null;
                            break;
                        }
                        this.effect3.setPosition(this.posX, this.posY);
                        this.effect3.paint();
                        break;
                    }
                    break;
                }
                case 31: {
                    int[] array6 = null;
                    if (this.isSmallType(this.state)) {
                        // World coordinates with 8 fractional bits are converted to screen
                        // coordinates. Effects are drawn 140 pixels above.
                        int n18 = (this.attrs[5] >> 8) - Sprite.cameraOffsetX(1);
                        int n19 = (this.attrs[6] >> 8) - Sprite.cameraOffsetY(1);
                        if (this.effectSprite != null) {
                            this.effectSprite.setPosition(n18, n19 - 140);
                            this.effectSprite.paint();
                        }
                        if (this.effect3 != null) {
                            this.effect3.update(GameCanvas.frameTimeMs);
                            if (this.effect3.isFinished()) {
                                this.effect3 = null;
                            }
                            else {
                                this.effect3.setPosition(n18, n19 - 140);
                                this.effect3.paint();
                            }
                        }
                    }
                    else if (this.isMediumType(this.state)) {
                        int[] overlayPalette = null;
                        if (this.overlaySprite.animSet.palettes != null) {
                            overlayPalette = this.overlaySprite.animSet.palettes[0];
                            this.overlaySprite.animSet.palettes[0] = this.overlaySprite.animSet.palettes[2];
                        }
                        this.overlaySprite.setPosition(this.posX, this.posY);
                        this.overlaySprite.paint();
                        if (overlayPalette != null) {
                            this.overlaySprite.animSet.palettes[0] = overlayPalette;
                        }
                        this.drawHealthBar(this.attrs[2], this.attrs[1], this.posX - 12, this.posY - 75, 24, 4, false);
                    }
                    else if (this.isHeavyType(this.state)) {
                        if (this.attrs[10] > 0) {
                            --this.attrs[10];
                            // The palette swap is chosen before the countdown, so on the last
                            // counted frame the sprite is tinted but the bar is drawn without the
                            // flash.
                            if (this.attrs[10] <= 0) {
                                this.attrs[10] = 0;
                            }
                            if (this.sprite.animSet.palettes != null) {
                                array6 = this.sprite.animSet.palettes[0];
                                this.sprite.animSet.palettes[0] = this.sprite.animSet.palettes[2];
                            }
                        }
                        this.drawHealthBar(this.attrs[2], this.attrs[1], this.posX - 12, this.posY - 75, 24, 4, this.attrs[10] > 0);
                    }
                    this.sprite.setPosition(this.posX, this.posY);
                    this.sprite.paint();
                    if (array6 != null) {
                        this.sprite.animSet.palettes[0] = array6;
                    }
                    break;
                }
                case 32: {
                    if (this.isActive3()) {
                        // A pendingAction of -1 means nothing is queued, so the current animation
                        // is restarted with 1.
                        if (this.pendingAction == -1) {
                            this.setAction(this.sprite.currentAnim, 1);
                        }
                        if (this.sprite.isFinished()) {
                            // A finished animation is never painted. It is removed only when
                            // attrs[4] is 0; otherwise it stays and is skipped.
                            if (this.attrs[4] == 0) {
                                this.flagForRemoval();
                                break;
                            }
                            break;
                        }
                        this.sprite.setPosition(this.posX, this.posY);
                        this.sprite.paint();
                        break;
                    }
                    break;
                }
                case 100: {
                    // The depth is forced to 100 on every draw.
                    this.depth = 100;
                    if (this.attrs[0] == 6 && this.isActive3()) {
                        this.drawTimer(canvasPainter);
                        break;
                    }
                    break;
                }
                case 200: {
                    if (GameWorld.isActiveStage(GameWorld.menuStateValues[GameWorld.menuState])) {
                        Sprite.drawLayer(GameCanvas.currentGraphics, 1);
                        break;
                    }
                    break;
                }
                case 201: {
                    Sprite.drawLayer(GameCanvas.currentGraphics, 2);
                    break;
                }
            }
            // Returns inside the switch skip these steps as well as the child bubble.
            if (this.kind == 0 || this.kind == 1 || this.kind == 8 || this.kind == 5 || this.kind == 26) {
                this.drawSelections();
            }
            // The bubble renders only on the frame when ticksLeft equals 17.
            if (this.childBubble != null && GameWorld.ticksLeft == 17) {
                this.childBubble.render();
            }
            final boolean paused = GameWorld.paused;
        }
    }
    
    /**
     * This tests bit 0x10 of flags.
     */
    final boolean isSpecialFlag() {
        return (this.flags & 0x10) != 0x0;
    }
    
    /**
     * Returns true, after clearing the path, once the actor is within n3 >> 8 of the target or the
     * path reports it was reached. A path is searched only when no waypoint is set. For example,
     * n3 = 0x1000 allows a distance of 16.
     */
    public final boolean moveToward2(final int n, final int n2, final int n3) {
        final boolean b = true;
        if (GameWorld.distance(this.posX2, this.posY2, n, n2) <= n3 >> 8) {
            this.clearPath();
        }
        else {
            if (this.currentWayPoint == null) {
                this.findPath(this.posX2, this.posY2, n, n2);
            }
            if (this.clearReachedPath(n3)) {
                this.clearPath();
            }
            else {
                return false;
            }
        }
        return b;
    }
    
    /**
     * attrs must be non-null. This tests bit 0x4000 of attrs[2].
     */
    final boolean isDisabled2() {
        return (this.attrs[2] & 0x4000) != 0x0;
    }
}
