package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

/**
 * The engine's shared state: units and angles of the fixed-point math, the keys of the current
 * frame (NativeBridge fills them), and the one engine object (activeEngine) that the entities ask
 * for sounds, texts and frame data. World positions carry 10 fraction bits (baseWidth is 1.0); a
 * full turn is 256.
 */
public final class GameEngine extends Actor {
	static int baseWidth = 1024;
	static int baseHeight = 16;
	static int scaleRatio = 1448;
	static int angle360 = 256;
	static int fullCircle = 256;
	static int angle180 = 128;
	static int angle90 = 64;
	static int angle45 = 32;
	static int octantAngle = 32;
	static int angleHalf45 = 16;
	static int sectorAngle = 16;
	static int angleQuarter45 = 8;
	static int aimTolerance = 16;
	static int animSpeed = 1024;
	static int defaultSpeed = 1024;
	static int fullAlpha = 255;
	static int defaultTint;
	static int defaultX;
	static int defaultHeight;
	static int minY;
	static boolean bloodEnabled = true;
	static boolean numberingEnabled = true;
	static int sceneLimit;
	/** Milliseconds of the current frame. */
	static int scaleFactor;
	/** Milliseconds since the start. */
	static int timeAccum;
	/** Key actions (NativeBridge's bits) pressed since the last frame, and held now. */
	static int pressedKeys;
	static int heldKeys;
	static MathHelper mathHelper = new MathHelper();
	static GameEngine activeEngine;

	static Object commandList;
	static Object sprites;
	static Object gameState;
	static int[] spriteDescriptors = {1, 15, 2, 15, 3, 15, 4, 15};
	static int spriteDrawCount;
	static int shapeDrawCount;
	static int thresholdLow = 80;
	static int thresholdHigh = 180;
	static int margin = 12;
	static int transitionType = -1;
	static int transitionPos;
	static int transitionLen;
	static int transitionExtra;
	static int[] stageCounts = {0, 24, 25, 26, 22, 16};

	public GameEngine() {
		activeEngine = this;
	}

	/** The HUD and menus are GameCore's. */
	@Override
	public Actor getUiLayer() {
		return GameCore.instance;
	}

	@Override
	public int getScreenHeight() {
		return NativeBridge.screenHeight;
	}

	/** One of the key bits NativeBridge sets (1 up, 2 down, 4 left, 8 right, 16 fire, ...). */
	static boolean isKeyDown(int key) {
		return (pressedKeys & key) != 0;
	}

	static boolean isKeyHeld(int key) {
		return (heldKeys & key) != 0;
	}

	static boolean isAnyKeyDown() {
		return pressedKeys != 0;
	}

	/** Fire or the left soft key. */
	static boolean isConfirmPressed() {
		return isKeyDown(16) || isKeyDown(128);
	}

	static void resetKeys() {
		pressedKeys = 0;
		heldKeys = 0;
	}

	static void clearCursor() {
		resetKeys();
	}

	/** The point lies in the rectangle {left, top, right, bottom}. */
	static boolean containsPoint(int x, int z, int[] rect) {
		return x >= rect[0] && x <= rect[2] && z >= rect[1] && z <= rect[3];
	}

	static boolean rectsIntersect(int[] a, int[] b) {
		return mathHelper.rectsOverlap(a, b);
	}

	void sweepPath(short a, short b, short c, short d, int e, int[] f) {
	}

	void sweepArc(short a, short b, short c, int d, int[] e) {
	}

	/** Length of a sprite's state record; entries 0 to 19 are read in every mode. */
	int getFrameStep(int mode) {
		return 20;
	}

	/**
	 * A sprite frame's box (SpriteBase.offsetBox and offsetRect). The lost sprite data held one per
	 * frame; each frame here is one plain box, 16 pixels wide and high, standing on its origin.
	 */
	void clipPath(short a, short b, short c, short d, int e, int[] f) {
		plainBox(f);
	}

	void clipArc(short a, short b, short c, int d, int[] e) {
		plainBox(e);
	}

	void clipPathAt(short a, short b, short c, short d, int[] e) {
		plainBox(e);
	}

	void clipArc(short a, short b, short c, int[] d) {
		plainBox(d);
	}

	private static void plainBox(int[] box) {
		box[0] = -8 << 10;
		box[1] = -16 << 10;
		box[2] = 8 << 10;
		box[3] = 0;
	}

	void syncBounds(short[] a, short[] b) {
	}

	int measureDistance(short a, short b, short c) {
		return 0;
	}

	void applyPosition(short[] a) {
	}

	void markLoaded(int a, int b) {
	}

	/**
	 * Steps a sprite's playing animation (SpriteBase.pushState). The lost sprite player timed the
	 * frames; without it none has frames to play, so each is done (entry 13) as soon as it starts.
	 */
	void applyState(short[] a) {
		a[13] = 1;
	}

	void startEffect(int a, int b, int c) {
	}

	void setPendingText(String a) {
	}

	void stopMusic() {
	}

	void stopEffects() {
	}

	void processInput() {
	}

	void setTo(String a) {
	}

	int getFirstWidth() {
		return 0;
	}

	int getSecondWidth() {
		return 0;
	}

	int getInputText() {
		return 0;
	}

	void setFocusText(String a) {
	}

	int getPasswordText() {
		return 0;
	}

	void selectPack(int a) {
	}

	void setBusy(int a) {
	}

	void resumeState() {
	}

	void resetProgress() {
	}

	void acceptPrompt() {
	}

	String getManifestValue(String key) {
		return GloftZOMM.instance.getAppProperty(key);
	}

	int measureTextWidth(String a, short[] b) {
		return 0;
	}

	void getFramePoints(int a, int b, int c, int d, int[] e) {
	}

	void getFrameRect(int a, int b, int c, int d, short[] e) {
	}

	void getFrameRect(int a, int b, int c, int d, int[] e) {
		plainBox(e);
	}

	void onGunChanged() {
	}

	void flushPending() {
	}

	void clearKeys() {
		resetKeys();
	}

	int getMusicId() {
		return 0;
	}

	void playMusic(int a) {
	}

	void spawnMarker(int a, int b, byte c, int d) {
	}

	short measureTextHeight(String a, short[] b) {
		return 0;
	}
}
