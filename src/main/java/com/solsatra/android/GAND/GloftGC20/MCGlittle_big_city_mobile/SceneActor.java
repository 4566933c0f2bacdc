/*
 * Draws one scene object and works out its screen rectangle, using either its own sheet and frame
 * or, when a parent Sprite is set, that parent's sheet and current animation frame. The static
 * helpers turn world positions into drawing positions; in GameEngine.halfScale mode coordinates
 * are halved and, where a flag asks for it, the frame is drawn at alpha 50. computeBounds fills
 * bounds once and updateVisibility tests them against fixed screen limits. setState can repaint
 * the object on some state changes before it stores the new state.
 */
package com.solsatra.android.GAND.GloftGC20.MCGlittle_big_city_mobile;

public class SceneActor {
    int posX;
    int posY;
    /**
     * Set by updateDepth as (posY << 10) + posX, so keys order by row first and then by column
     * while posX stays below 1024.
     */
    int depthKey;
    /**
     * When non-null, renderFrame and computeBounds take the sheet and frame from this Sprite
     * instead of sheet and frameId.
     */
    Sprite parent;
    Sprite2 sheet;
    int frameId;
    int animIndex;
    /**
     * updateVisibility sets this: 0 when bounds is null, 2 when the rectangle lies beyond the
     * screen limits, 1 otherwise.
     */
    int visibility = 0;
    /**
     * Rectangle in screen space: per the test in updateVisibility, indices 0 and 2 are the left
     * and right x edges, and 1 and 3 are the top and bottom y edges.
     */
    int[] bounds = new int[4];
    /**
     * Once true, computeBounds returns at once, so moving the actor does not refresh bounds until
     * this is set back to false.
     */
    boolean transformed;
    /**
     * Only used in halfScale mode: when true only the position is halved before it is added to the
     * bounds, otherwise the sum of bound and position is halved.
     */
    protected boolean centered = false;
    boolean visible;
    boolean active;
    boolean locked;
    protected int state;
    int auxIndexA;
    int auxIndexB;

    /**
     * Screen position is the world position, halved in halfScale mode, minus the camera offsets;
     * with posX 200 and cursorIndex 30 that is 70 at half scale and 170 at full scale. The
     * alpha-50 paint is used only when halfScale and flag are both true.
     */
    protected static void drawFrame(Sprite2 sprite2, int frameId, int posX, int posY, int offsetTop, boolean flag) {
        if (sprite2 != null) {
            int x = GameEngine.halfScale ? (posX >> 1) - GameEngine.cursorIndex : posX - GameEngine.cursorIndex;
            int y = GameEngine.halfScale ? (posY >> 1) - GameEngine.scrollY : posY - GameEngine.scrollY;
            if (!GameEngine.halfScale || !flag) {
                sprite2.paintFrame(GameEngine.graphics, frameId, x, y, 0, 0, 0);
            } else {
                sprite2.paintFrameAlpha(GameEngine.graphics, frameId, x, y, 0, 50);
            }
        }
    }

    /**
     * At full scale any turnIndex becomes -1; at half scale only a -1 is raised to 50, so other
     * values are kept.
     */
    protected static void setHighlight(Sprite sprite) {
        if (sprite != null) {
            if (!GameEngine.halfScale) {
                if (sprite.turnIndex != -1) {
                    sprite.turnIndex = -1;
                }
            } else if (sprite.turnIndex == -1) {
                sprite.turnIndex = 50;
            }
        }
    }

    protected static void drawFrameAt(Sprite2 sprite2, int frameId, int posX, int posY) {
        drawFrame(sprite2, frameId, posX, posY, 0, true);
    }

    /**
     * Unlike drawFrame, no camera offset is subtracted here, and only halfScale halves the
     * position. Effect 13 is prepared, set to 50, and then turned off after the draw so later
     * draws are not blended.
     */
    protected static void drawSprite(Sprite2 sprite2, int frameId, int posX, int posY, int offsetTop, boolean flag) {
        if (sprite2 != null) {
            if (GameEngine.halfScale && flag) {
                GameEngine.prepareEffect(13);
                GameEngine.effectParams[13][1] = 50;
                Sprite.drawAnimFrameBlended(sprite2, frameId, posX >> 1, posY >> 1, 0);
                GameEngine.setEffectEnabled(13, false);
            } else if (GameEngine.halfScale) {
                Sprite.drawAnimFrame(sprite2, frameId, posX >> 1, posY >> 1, 0);
            } else {
                Sprite.drawAnimFrame(sprite2, frameId, posX, posY, 0);
            }
        }
    }

    protected static void drawSpriteAt(Sprite2 sprite2, int frameId, int posX, int posY) {
        drawSprite(sprite2, frameId, posX, posY, 0, true);
    }

    final void setPosition(int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
    }

    /**
     * Stores screen coordinates, computed as in drawFrame, in the sprite; the actor's own world
     * position follows only when the sprite is its parent.
     */
    protected final void positionChild(Sprite sprite, int posX, int posY) {
        if (sprite != null) {
            int x;
            int y;
            if (GameEngine.halfScale) {
                x = (posX >> 1) - GameEngine.cursorIndex;
                y = (posY >> 1) - GameEngine.scrollY;
            } else {
                x = posX - GameEngine.cursorIndex;
                y = posY - GameEngine.scrollY;
            }
            sprite.drawX = x;
            sprite.drawY = y;
            if (sprite == parent) {
                this.posX = posX;
                this.posY = posY;
            }
        }
    }

    /**
     * A repaint runs only when redrawOnStateChange is set and the state really changes. Leaving
     * state 1 or 2 always repaints, and leaving 3 or 4 repaints only when the new state is 1 or 2.
     * The repaint happens while the old state is still stored.
     */
    public final void setState(int newState) {
        if (GameEngine.redrawOnStateChange && newState != this.state) {
            switch (this.state) {
                case 1:
                case 2:
                    renderFrame();
                    break;
                case 3:
                case 4:
                    switch (newState) {
                        case 1:
                        case 2:
                            renderFrame();
                            break;
                    }
                    break;
            }
        }
        this.state = newState;
    }

    public void draw() {
        drawSpriteAt(this.sheet, this.frameId, this.posX, this.posY);
    }

    void updateDepth() {
        // Example: posY 3 and posX 5 give 3 * 1024 + 5 = 3077.
        this.depthKey = (this.posY << 10) + this.posX;
    }

    void onEnter() {
    }

    void onExit() {
    }

    public void renderFrame() {
        if (this.parent == null) {
            GameEngine.drawSpriteFrame(this.sheet, this.frameId, this.posX, this.posY);
        } else {
            GameEngine.drawSpriteFrame(this.parent.spriteSheet, this.parent.getCurrentFrame(), this.posX, this.posY);
        }
    }

    /**
     * With a parent, animIndex -1 is treated as animation 0, and the draw flags are the low four
     * bits of the parent frame's entry at animFrameOffsets[anim] + frame. The frame offsets are
     * passed to getFrameBounds so they are part of the bounds.
     */
    void computeBounds() {
        if (!this.transformed) {
            this.transformed = true;
            if (this.parent == null && this.sheet != null) {
                this.sheet.getFrameBounds(this.bounds, this.frameId, 0, 0, this.sheet.frameFlags, false);
            } else if (this.parent != null) {
                Sprite2 spriteSheet = this.parent.spriteSheet;
                int anim = this.parent.animIndex;
                if (anim == -1) {
                    anim = 0;
                }
                int frame = this.parent.frameIndex;
                int[] target = this.bounds;
                int flags = spriteSheet.animFrameFlags[spriteSheet.animFrameOffsets[anim] + frame] & 0xf;
                spriteSheet.getFrameBounds(target, spriteSheet.getAnimFrame(anim, frame), spriteSheet.getAnimFrameX(anim, frame), spriteSheet.getAnimFrameY(anim, frame), flags, false);
            }
            // Move the frame bounds into screen space
            if (!GameEngine.halfScale) {
                this.bounds[0] = (this.bounds[0] + this.posX) - GameEngine.cursorIndex;
                this.bounds[1] = (this.bounds[1] + this.posY) - GameEngine.scrollY;
                this.bounds[2] = (this.bounds[2] + this.posX) - GameEngine.cursorIndex;
                this.bounds[3] = (this.bounds[3] + this.posY) - GameEngine.scrollY;
            } else if (this.centered) {
                this.bounds[0] = ((this.bounds[0] + (this.posX / 2)) - GameEngine.cursorIndex) + 0;
                this.bounds[1] = ((this.bounds[1] + (this.posY / 2)) - GameEngine.scrollY) + 0;
                this.bounds[2] = ((this.bounds[2] + (this.posX / 2)) - GameEngine.cursorIndex) + 0;
                this.bounds[3] = ((this.bounds[3] + (this.posY / 2)) - GameEngine.scrollY) + 0;
            } else {
                this.bounds[0] = (((this.bounds[0] + this.posX) / 2) - GameEngine.cursorIndex) + 0;
                this.bounds[1] = (((this.bounds[1] + this.posY) / 2) - GameEngine.scrollY) + 0;
                this.bounds[2] = (((this.bounds[2] + this.posX) / 2) - GameEngine.cursorIndex) + 0;
                this.bounds[3] = (((this.bounds[3] + this.posY) / 2) - GameEngine.scrollY) + 0;
            }
        }
    }

    /**
     * Returns true only when visibility ends as 1. For example, a left edge of 300 is past the
     * limit of 290, which gives visibility 2 and a result of false.
     */
    boolean updateVisibility() {
        boolean onScreen = true;
        computeBounds();
        if (this.bounds == null) {
            this.visibility = 0;
        } else if (this.bounds[0] > 290 || this.bounds[2] < -50 || this.bounds[1] > 370 || this.bounds[3] < -50) {
            this.visibility = 2;
        } else {
            this.visibility = 1;
        }
        if (this.visibility != 1) {
            onScreen = false;
        }
        return onScreen;
    }

    // Members the folder calls on every actor; they were lost with the game's main class
    int layer;

    /**
     * Always false here, and the method is not final.
     */
    boolean canInteract() {
        return false;
    }
}
