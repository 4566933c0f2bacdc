/*
 * The animation player MapEntity uses: it plays one animation of a GameSprite at posX, posY, over
 * and over (a loop count below 0) or the given number of times, after which isFinished holds. Its
 * statics are the view helpers MapEntity calls.
 */
package com.solsatra.android.GAND.GloftGC20.MCGfashionicon;

final class GameState
{
    /**
     * Row 0, column 13 is the view's left edge in the room, which GameEngine keeps with its
     * camera.
     */
    static int[][] viewParams = new int[1][14];

    GameSprite sprite;
    int animId = -1;
    int frameId;
    int posX;
    int posY;
    private int loopsLeft;
    private int frameTimer;
    private boolean finished;

    GameState() {
    }

    GameState(final GameSprite aSprite) {
        this.sprite = aSprite;
    }

    void setSprite(final GameSprite aSprite) {
        this.sprite = aSprite;
    }

    void setAnimation(final int anim, final int loops) {
        this.animId = anim;
        this.frameId = 0;
        this.frameTimer = 0;
        this.loopsLeft = loops;
        this.finished = false;
    }

    boolean isFinished() {
        return this.finished;
    }

    /**
     * Moves the animation on by the given milliseconds; on its last loop it stops at its last
     * frame.
     */
    void update(final int millis) {
        if (this.animId < 0 || this.finished) {
            return;
        }
        this.frameTimer += millis;
        while (this.frameTimer >= GameSprite.frameTime) {
            this.frameTimer -= GameSprite.frameTime;
            if (this.frameId + 1 < this.sprite.getAnimFrameCount(this.animId)) {
                ++this.frameId;
            } else if (this.loopsLeft > 0 && --this.loopsLeft == 0) {
                this.finished = true;
                return;
            } else {
                this.frameId = 0;
            }
        }
    }

    void draw() {
        if (this.animId >= 0) {
            this.sprite.paintAnimFrame(GameEngine.graphics, this.animId, this.frameId, this.posX, this.posY);
        }
    }

    /**
     * Draws a frame placed in the room at once, moved by the camera; the stand-in keeps no draw
     * list.
     */
    static void queueFrame(final GameSprite sheet, final int frame, final int x, final int y, final int flags) {
        sheet.paintFrame(GameEngine.graphics, frame, x - GameEngine.cameraX, y - GameEngine.cameraY, flags, 0, 0);
    }

    /**
     * The view's top edge in the room.
     */
    static int getViewTop() {
        return GameEngine.cameraY;
    }
}
