package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

import app.obrora.CanvasPainter;

/**
 * The animation player of a sprite sheet, and the static sound and view helpers the pieces call
 * on it. Written from its callers: an animator plays animation paletteIndex (also called
 * animation) of its sheet font, frame rowIndex, frameTime
 * milliseconds into that frame; loops counts the plays left (-1 for ever). No sound bank survives,
 * so the sound helpers play nothing.
 */
class Animator {
    // The frame length a sheet without timing gets.
    static final int FRAME_TIME = 100;
    static int defaultAnimation;
    // Where the drawn map stands on the screen (setScreenOffset).
    private static int originX;
    private static int originY;

    Font font;
    int paletteIndex = -1;
    int animation = -1;
    int rowIndex;
    int frameTime;
    int posX;
    int posY;
    int spriteId;
    int frame;
    short[] boxes;
    short[] activeClip;
    private int loops;
    private int startLoops;
    private int flags;

    Animator() {
    }

    Animator(Font font, int x, int y) {
        setFont(font);
        setPosition(x, y);
    }

    void setFont(Font font) {
        this.font = font;
    }

    void setSprite(Font font) {
        setFont(font);
    }

    void setBank(Font font) {
        setFont(font);
    }

    Font getFont() {
        return font;
    }

    void setAnimation(int animation, int loops) {
        paletteIndex = animation;
        this.animation = animation;
        this.loops = loops;
        startLoops = loops;
        rowIndex = 0;
        frameTime = 0;
    }

    void setAnimation(int animation) {
        setAnimation(animation, -1);
    }

    void start(int animation, int loops) {
        setAnimation(animation, loops);
    }

    void reset() {
        setAnimation(paletteIndex, startLoops);
    }

    void setFrame(int frame) {
        rowIndex = frame;
        frameTime = 0;
    }

    int getFrameCount() {
        return font == null || paletteIndex < 0 ? 1 : Math.max(1, font.getAnimationLength(paletteIndex));
    }

    int getFrameDuration() {
        int time = font == null || paletteIndex < 0 ? 0 : font.getAnimationFrameTime(paletteIndex, rowIndex);
        return time > 0 ? time : FRAME_TIME;
    }

    // Moves on by time milliseconds; the last frame of the last play stays.
    void advance(int time) {
        if (font == null || paletteIndex < 0 || isDone()) {
            return;
        }
        frameTime += time;
        while (frameTime >= getFrameDuration() && !isDone()) {
            frameTime -= getFrameDuration();
            if (rowIndex < getFrameCount() - 1) {
                rowIndex++;
            } else if (loops != 1) {
                if (loops > 1) {
                    loops--;
                }
                rowIndex = 0;
            } else {
                loops = 0;
            }
        }
    }

    void update(int time) {
        advance(time);
    }

    void update() {
        advance(Camera.frameTime);
    }

    boolean isDone() {
        return loops == 0;
    }

    boolean isFinished() {
        return isDone();
    }

    void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    void moveTo(int x, int y) {
        setPosition(x, y);
    }

    int getFlags() {
        return flags;
    }

    void setFlags(int flags) {
        this.flags = flags;
    }

    void addFlags(int flags) {
        this.flags |= flags;
    }

    // Bit 0 of the flags mirrors the frame.
    int flipFlags() {
        return flags & 1;
    }

    void paint(CanvasPainter painter, int x, int y) {
        if (font != null && paletteIndex >= 0) {
            font.paintFrame(painter, paletteIndex, rowIndex, x, y, flags);
        }
    }

    void paint(CanvasPainter painter) {
        paint(painter, posX, posY);
    }

    void draw() {
        paint(getPainter());
    }

    void render() {
        draw();
    }

    void prepareLayer() {
    }

    static void setScreenOffset(int x, int y) {
        originX = x;
        originY = y;
    }

    static int getOriginX() {
        return originX;
    }

    static int getOriginY() {
        return originY;
    }

    static CanvasPainter getPainter() {
        return Camera.graphics;
    }

    static int getScreenWidth() {
        return Camera.screenWidth;
    }

    static int getScreenHeight() {
        return Camera.screenHeight;
    }

    // Plain bodies: the shared animation list, its chunk and the sound bank are lost.
    static void beginFrame() {
    }

    static void drawAll(CanvasPainter painter) {
    }

    static void tickAll() {
    }

    static void parseChunk20(byte[] data) {
    }

    static int drawTiled(Font font, int a, int b, int c, int d, int e, int f, int g, int h, int i, int j) {
        return 0;
    }

    static int playSound(int sound, int bank, int flags, int volume, int loops) {
        return 0;
    }

    static void playMusic(String pack, int id) {
    }

    static void stopMusic(int id) {
    }

    static void playTrack(int id) {
    }

    static void playTrackNamed(String pack, int id) {
    }
}
