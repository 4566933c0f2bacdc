package com.solsatra.android.GAND.GloftGC20.MCGwonderzoo;

/**
 * Plays one animation of a Sprite at a position: which animation, how many more times (-1 for
 * ever) and the time gone in it.
 */
final class Animator {
    Sprite sprite;
    int posX;
    int posY;
    int offsetX;
    int offsetY;
    /**
     * The animation playing, -1 for none.
     */
    int currentAnim = -1;
    int sequence;
    int mirrored;
    private int loops;
    private int mode;
    private int time;

    Animator() {
    }

    Animator(final Sprite sprite, final int posX, final int posY) {
        this.sprite = sprite;
        this.posX = posX;
        this.posY = posY;
    }

    void setSprite(final Sprite sprite) {
        this.sprite = sprite;
    }

    void setSequence(final int sequence) {
        this.sequence = sequence;
    }

    /**
     * Starts animation anim from its beginning, played loops times, or for ever if loops is -1.
     */
    int setAnimation(final int anim, final int loops) {
        this.currentAnim = anim;
        this.loops = loops;
        this.time = 0;
        return anim;
    }

    int setMode(final int mode) {
        this.mode = mode;
        return mode;
    }

    int enter(final int mode) {
        return setMode(mode);
    }

    void advance(final int millis) {
        if (this.currentAnim >= 0) {
            this.time += millis;
            // A pass lasts the sum of the sprite's durations of the animation's frames; each pass
            // played through uses up one of a set number of loops, and time keeps the rest.
            int length = 0;
            for (int frame = 0; this.loops > 0 && frame < this.sprite.getCellType(this.currentAnim); ++frame) {
                length += this.sprite.getFrameDuration(this.currentAnim, frame);
            }
            while (this.loops > 0 && this.time >= length) {
                this.time -= length;
                --this.loops;
            }
        }
    }

    /**
     * True once an animation played a set number of times has none left, or none plays.
     */
    boolean isFinished() {
        return this.currentAnim < 0 || this.loops == 0;
    }

    void refresh() {
    }

    int clear() {
        this.currentAnim = -1;
        return 0;
    }

    int release() {
        this.sprite = null;
        return clear();
    }
}
