package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

import app.obrora.CanvasPainter;

/**
 * The animation player of a sprite sheet, and the static sound and view helpers the pieces call
 * on it. Written from its callers.
 */
class Animator {
    short[] boxes;
    int paletteIndex;
    Font sprite;
    int rowIndex;

    void advance(int a) {
    }

    boolean isFinished() {
        return false;
    }

    static void setScreenOffset(int a, int b) {
    }

    static void beginFrame() {
    }

    static void drawAll(CanvasPainter a) {
    }

    void setAnimation(int a, int b) {
    }

    void draw() {
    }

    void setSprite(Font a) {
    }

    void reset() {
    }

    static int playSound(int a, int b, int c, int d, int e) {
        return 0;
    }
    int animation;

    static int getOriginX() {
        return 0;
    }

    static int getOriginY() {
        return 0;
    }

    void update(int a) {
    }

    void setPosition(int a, int b) {
    }

    static CanvasPainter getPainter() {
        return null;
    }

    static int getScreenWidth() {
        return 0;
    }

    static int getScreenHeight() {
        return 0;
    }

    void prepareLayer() {
    }

    void setAnimation(int a) {
    }

    static void parseChunk20(byte[] a) {
    }

    static void stopMusic(int a) {
    }

    static void playMusic(String a, int b) {
    }

    void update() {
    }

    void paint(CanvasPainter a) {
    }
    short[] activeClip;

    void addFlags(int a) {
    }

    static void playTrack(int a) {
    }

    static void playTrackNamed(String a, int b) {
    }

    void start(int a, int b) {
    }
    int posX;
    int posY;
    Font animatedPart;

    void moveTo(int a, int b) {
    }

    void render() {
    }

    static void tickAll() {
    }
    Font font;

    boolean isDone() {
        return false;
    }

    int getFrameDuration() {
        return 0;
    }

    int getFrameCount() {
        return 0;
    }
    int frameTime;

    int getFlags() {
        return 0;
    }

    void setFlags(int a) {
    }

    void setFont(Font a) {
    }
    static int defaultAnimation;

    void setFrame(int a) {
    }

    void setFlags() {
    }

    int flipFlags() {
        return 0;
    }

    Font getFont() {
        return null;
    }

    static int drawTiled(Font a, int b, int c, int d, int e, int f, int g, int h, int i, int j, int k) {
        return 0;
    }
    int spriteId;
    int frame;

    Animator() {
    }

    Animator(Font a, int b, int c) {
    }

    void paint(CanvasPainter a, int b, int c) {
    }
}
