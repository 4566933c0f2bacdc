package com.solsatra.android.GAND.GloftGC20.MCGwonderzoo;

/**
 * Plays one animation of a Sprite at a position.
 */
final class Animator {
    Sprite sprite;
    int posX;
    int posY;

    Animator() {
    }

    Animator(final Sprite sprite, final int posX, final int posY) {
        this.sprite = sprite;
        this.posX = posX;
        this.posY = posY;
    }
    int cacheStamp;
    int offsetX;
    int offsetY;
    int currentAnim;
    int sequence;
    int mirrored;
    int animation;

    int setFrame(final int a, final int b) {
        return 0;
    }

    int setMode(final int a) {
        return 0;
    }

    void refresh() {
    }

    int enter(final int a) {
        return 0;
    }

    boolean isFinished() {
        return false;
    }

    int play(final int a, final int b) {
        return 0;
    }

    int clear() {
        return 0;
    }

    int release() {
        return 0;
    }

    boolean checkCanStart() {
        return false;
    }

    int setAnimation(final int a, final int b) {
        return 0;
    }

    void setSource(final Sprite a) {
    }

    void setSprite(final Sprite a) {
    }

    void advance(final int a) {
    }

    void update(final int a) {
    }

    void tick(final int a) {
    }

    void setSequence(final int a) {
    }
}
