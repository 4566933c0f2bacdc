package com.solsatra.android.GAND.GloftGC20.MCGlittle_big_city_mobile;

/**
 * Stands in for the lost animated sprite class: it draws its sheet's plain box where it was
 * placed, and its origin is the camera that setOrigin sets. It keeps the members the folder calls.
 */
class Sprite
{
    /**
     * Tile layouts: row 0 holds the board's tiles across and down at 2 and 3.
     */
    static int[][] layouts;
    private static int originX;
    private static int originY;

    Sprite2 spriteSheet;
    int animIndex;
    int frameIndex;
    int pendingAnimation;
    int turnIndex;
    int blend;
    // Where it is drawn on screen, set by SceneActor.positionChild
    int drawX;
    int drawY;

    /**
     * Draws a frame of a sheet at a world position, less the origin.
     */
    static void drawAnimFrame(final Sprite2 sheet, final int frame, final int x, final int y, final int flags) {
        sheet.paintFrame(GameEngine.graphics, frame, x - originX, y - originY, flags, 0, 0);
    }

    static void drawAnimFrameBlended(final Sprite2 sheet, final int frame, final int x, final int y, final int flags) {
        sheet.paintFrameAlpha(GameEngine.graphics, frame, x - originX, y - originY, flags, GameEngine.effectParams[13][1]);
    }

    static void setOrigin(final int x, final int y) {
        originX = x;
        originY = y;
    }

    void setAnimation(final int anim, final int loops) {
        this.animIndex = anim;
        this.frameIndex = 0;
    }

    int frameCount() {
        return 1;
    }

    int getCurrentFrame() {
        return this.frameIndex;
    }

    int getFirstWidth() {
        return this.spriteSheet.width;
    }

    /**
     * A plain sprite has one frame, so its animation is always over.
     */
    boolean isFinished() {
        return true;
    }

    void update(final long time) {
    }

    void paint() {
        render();
    }

    void render() {
        this.spriteSheet.paintFrame(GameEngine.graphics, this.frameIndex, this.drawX, this.drawY, 0, 0, 0);
    }
}
