// Stand-in for the lost game class GameEngine (rules, menus, levels, data packs and effects are
// lost; nothing left in the folder fixes them). It keeps the members the folder calls, runs
// GameLoop's loop, the sound queue and a SpriteAnimator over the plainest sprite file, draws plain
// shapes with the game's name and state, moves its state on keys. Back ends the game.
package com.solsatra.android.GAND.GloftGC20.MCGheroofsparta;

import app.obrora.CanvasPainter;

import com.solsatra.android.wrapper.AppContext;
import com.solsatra.android.wrapper.GameScreenLauncher;


final class GameEngine extends GameLoop {

	static int[] pixelBuffer;
	static int[] defaultPixelBuffer;
	static int effectFlags;
	static int scalePercent = 100;
	static int markX;
	static int markY;

	static final int STATE_TITLE = 0;
	static final int STATE_PLAY = 1;
	static int state = STATE_TITLE;

	private SpriteRenderer sprite;
	private SpriteAnimator hero;

	static {
		SoundQueueManager.init();
	}

	GameEngine(Object display, Object controls) {
		super(display, controls);
		// The lost packs held the strings; the stand-in has none.
		strings = new byte[0][];
		sprite = new SpriteRenderer();
		sprite.parseFrameData(readData("sprite0.bin"), 0);
		hero = new SpriteAnimator(sprite, 0, 0, null);
		hero.setAnimation(0);
		SpriteAnimator.sharedIndexB = 1;
		byte[] sound = readData("sound0.wav");
		SoundQueueManager.storeSoundData(sound, 0, 0);
	}

	private static byte[] readData(String name) {
		byte[] data = AppContext.readResource(name);
		return data != null ? data : new byte[0];
	}

	static void resetStaticVariables() {
		effectFlags = 0;
		scalePercent = 100;
		state = STATE_TITLE;
		SpriteRenderer.resetPixelBuffer();
	}

	void onStart() {
		// The loop goes on by itself once the canvas regains focus (GameLoop.tick).
	}

	@Override
	void update() {
		int pressed = lastKeyPressA;
		int w = getWidth();
		int h = getHeight();
		if (state == STATE_TITLE) {
			hero.setOffset(w / 2 - 16, h * 3 / 4 - 48);
			if (pressed != 0) {
				state = STATE_PLAY;
			}
		} else {
			// Actions: 1 up, 2 down, 3 left, 4 right, 5 fire, 18 and 19 the soft keys.
			if ((pressed & (1 << 1)) != 0) hero.offsetY -= 8 << 14;
			if ((pressed & (1 << 2)) != 0) hero.offsetY += 8 << 14;
			if ((pressed & (1 << 3)) != 0) hero.offsetX -= 8 << 14;
			if ((pressed & (1 << 4)) != 0) hero.offsetX += 8 << 14;
			if ((pressed & (1 << 5)) != 0) {
				hero.setAnimation(0);
				// The carousel sets audioReady when sound is off.
				if (!GloftSPAW.audioReady) {
					SoundQueueManager.playSound(0, 0, 1, 0);
				}
			}
			if ((pressed & (1 << 18 | 1 << 19)) != 0) {
				state = STATE_TITLE;
			}
		}
		hero.advanceFrame();

		CanvasPainter g = currentScreen;
		g.setColor(state == STATE_TITLE ? 0x203040 : 0x305020);
		g.fillRect(0, 0, w, h);
		g.setColor(0x806040);
		g.fillRect(0, h * 3 / 4, w, h / 4);
		hero.paint(g);
		g.setColor(0xFFFFFF);
		g.drawString(GameScreenLauncher.gameNames[GameScreenLauncher.currentGame], w / 2, h / 4, 17);
		g.drawString(state == STATE_TITLE ? "TITLE: press a key" : "PLAY: move, fire, soft key for title", w / 2, h / 4 + 20, 17);
	}

	static int getScalePercent() {
		return scalePercent;
	}

	// Nearest pixel; the caller takes width and height times scalePercent / 100.
	static int[] scalePixels(int[] pixels, int width, int height) {
		int scaledWidth = width * scalePercent / 100;
		int scaledHeight = scalePercent * height / 100;
		int[] scaled = new int[scaledWidth * scaledHeight];
		for (int y = 0; y < scaledHeight; ++y) {
			for (int x = 0; x < scaledWidth; ++x) {
				scaled[y * scaledWidth + x] = pixels[y * height / scaledHeight * width + x * width / scaledWidth];
			}
		}
		return scaled;
	}

	// Bit 1 mirrors X and bit 2 mirrors Y; the caller draws the result untransformed.
	static int[] transformPixels(int[] pixels, int width, int height, int flags) {
		int[] out = new int[width * height];
		for (int y = 0; y < height; ++y) {
			for (int x = 0; x < width; ++x) {
				int sx = (flags & 1) != 0 ? width - 1 - x : x;
				int sy = (flags & 2) != 0 ? height - 1 - y : y;
				out[y * width + x] = pixels[sy * width + sx];
			}
		}
		return out;
	}

	// The lost filter is unknown; the pixels pass unchanged.
	static int[] filterPixels(int[] pixels, int width, int height) {
		return pixels;
	}

	static void drawEffectPixels(CanvasPainter g, int x, int y, int[] pixels, int width, int height, int flags) {
		g.drawRgb(pixels, 0, width, x, y, width, height, true);
	}

	// The lost overlay is unknown; nothing is drawn.
	static void drawPixelOverlay(CanvasPainter g, int x, int y, int[] pixels, int width, int height) {
	}

	// The lost screen effect is unknown; nothing is drawn.
	static void applyScreenEffect(CanvasPainter g) {
	}

	static void beginEffect(int flag) {
		effectFlags |= flag;
	}

	static void endEffect(int flag) {
		effectFlags &= ~flag;
	}

	static void markPosition(int x, int y) {
		markX = x;
		markY = y;
	}

	// Drawn as a plain filled rectangle in the colour already set.
	static void fillSpecialRect(CanvasPainter g, int x, int y, int width, int height) {
		g.fillRect(x, y, width, height);
	}
}
