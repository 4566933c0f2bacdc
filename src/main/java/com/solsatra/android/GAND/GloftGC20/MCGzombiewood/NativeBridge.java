package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

import app.obrora.CanvasPainter;
import app.obrora.ClassicControls;
import app.obrora.GameCanvas;
import app.obrora.Screen;
import app.obrora.display.Display2;

import java.util.Hashtable;
import java.util.Random;

/**
 * The game's loop and canvas: GloftZOMM builds one and runs it on its own thread while startState
 * is not negative. Each frame copies the keys into GameEngine and lets GameCore update and paint.
 */
public final class NativeBridge extends GameCanvas implements Runnable {
	static NativeBridge activeBridge;
	static int startState = -1;
	static Random random;
	static int screenWidth;
	static int screenHeight;
	static int stateA;
	static boolean running;
	static boolean paused;
	static int widthA = 100;
	static int widthB = 100;
	static Object bufferRef;
	static int[] bufferA;
	static int[] bufferB;
	static int startX = -9999;
	static int startY;
	static int startZ;
	static int rateA;
	static long lastMillis;
	static int rateB;
	static int rateC;
	static int rateD;
	static int rateE;
	static int rateF;
	static int rateG;
	static int rateH = -9999;

	/** Milliseconds between frames. */
	private static final int frameInterval = 50;
	private static ClassicControls platform;
	private static Display2 display;
	private static Hashtable keyMap;
	private static int keyState;
	private static int keyPressed;
	private static boolean busy;
	private long nextFrameTime;

	public NativeBridge(Display2 midlet, ClassicControls controls) {
		busy = true;
		display = midlet;
		platform = controls;
		activeBridge = this;
		// A new bridge starts the game afresh from its title.
		GameCore.instance = null;
		registerCallback();
		// The units' key bits: 1 up, 2 down, 4 left, 8 right, 16 fire, 128 the left soft key, 256
		// the right soft key, 0x400 up-left, 0x800 up-right, 0x1000 down-left, 0x2000 down-right;
		// from the phone's key codes, the on-screen pad's digits and Android's D-pad (19 to 23).
		keyMap = new Hashtable();
		int[] codes = {-1, 1, -2, 2, -3, 4, -4, 8, -5, 16, -6, 128, -7, 256, 50, 1, 56, 2, 52, 4, 54, 8,
				53, 16, 49, 0x400, 51, 0x800, 55, 0x1000, 57, 0x2000, 19, 1, 20, 2, 21, 4, 22, 8, 23, 16};
		for (int i = 0; i < codes.length; i += 2) {
			keyMap.put(new Integer(codes[i]), new Integer(codes[i + 1]));
		}
		lastMillis = System.currentTimeMillis();
		nextFrameTime = lastMillis;
	}

	/** Marks a step of the credits screen; nothing is recorded. */
	static void trace() {
	}

	private void registerCallback() {
		if (ClassicControls.getGameView() != this) {
			platform.setGameView((Screen) this);
		}
	}

	private static int keyCodeToBit(int keyCode) {
		Integer bit = (Integer) keyMap.get(new Integer(keyCode));
		return bit == null ? 0 : bit.intValue();
	}

	@Override
	protected void onKeyDown(int keyCode) {
		int bit = keyCodeToBit(keyCode);
		keyPressed |= bit;
		keyState |= bit;
	}

	@Override
	protected void onKeyUp(int keyCode) {
		keyState &= ~keyCodeToBit(keyCode);
	}

	final void resumeLoop() {
		paused = false;
		registerCallback();
		lastMillis = System.currentTimeMillis();
		nextFrameTime = lastMillis;
		GameEngine.resetKeys();
		invalidateView();
	}

	final void pauseLoop() {
		paused = true;
	}

	@Override
	public void onFocusLost() {
		pauseLoop();
	}

	@Override
	public void onFocusGained() {
		resumeLoop();
	}

	@Override
	public final void drawFrame(CanvasPainter painter) {
		// A frame is skipped while paused or while the previous one is still being drawn.
		if (paused || busy) {
			return;
		}
		busy = true;
		GameEngine.pressedKeys = keyPressed;
		GameEngine.heldKeys = keyState;
		keyPressed = 0;
		long now = System.currentTimeMillis();
		int elapsed = (int) (now - lastMillis);
		// Clamped so a clock step or a long stall gives no negative or huge step.
		GameEngine.scaleFactor = elapsed < 0 ? 0 : (elapsed > 1000 ? 1000 : elapsed);
		GameEngine.timeAccum += GameEngine.scaleFactor;
		lastMillis = now;
		try {
			GameCore.update(painter, getWidth(), getHeight());
		} catch (Exception e) {
			startState = -1;
		}
		busy = false;
	}

	@Override
	public void run() {
		try {
			registerCallback();
			running = true;
			busy = false;
			while (startState >= 0 && activeBridge == this) {
				if (!paused) {
					invalidateView();
				}
				long now = System.currentTimeMillis();
				nextFrameTime = Math.min(nextFrameTime, now);
				try {
					Thread.sleep(Math.max(1L, frameInterval - (now - nextFrameTime)));
				} catch (Exception ignored) {
				}
				nextFrameTime = System.currentTimeMillis();
			}
		} catch (Exception e) {
			startState = -1;
		}
		running = false;
		if (activeBridge == this) {
			activeBridge = null;
			display.notifyDestroyed();
		}
	}
}
