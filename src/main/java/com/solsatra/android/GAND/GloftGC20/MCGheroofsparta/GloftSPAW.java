/*
 * This is the display class whose lifecycle methods drive the game. startApp builds the GameEngine
 * once, seeds GameLoop.random from the clock, and starts the engine thread only while
 * GameLoop.loopState is negative. destroyApp stops the loop and sets resetPending, so the next
 * startApp clears static state before it builds a new engine.
 */
package com.solsatra.android.GAND.GloftGC20.MCGheroofsparta;

import app.obrora.ClassicControls;
import app.obrora.display.Display2;

import java.util.Random;

public class GloftSPAW extends Display2 {

	static GloftSPAW instance;
	
	public static boolean audioReady;
	
	static GameEngine gameLoop;
	private static boolean resetPending = false;

	public GloftSPAW() {
		instance = this;
	}

	/**
	 * After destroyApp has set resetPending, the next start clears static state before a new
	 * GameEngine is built.
	 */
	@Override
	protected final void startApp() {
		if (resetPending) {
			new Exception("-------- resetStaticVariable----");
			resetPending = false;
			GameEngine.resetStaticVariables();
		}
		if (gameLoop == null) {
			gameLoop = new GameEngine(this, ClassicControls.getInstance(this));
			if (GameLoop.loopState < 0) {
				long timestamp = System.currentTimeMillis();
				if (GameLoop.random == null) {
					GameLoop.random = new Random(timestamp);
				} else {
					GameLoop.random.setSeed(timestamp);
				}
				GameLoop.loopState = 0;
				new Thread(gameLoop).start();
			}
		}
		// onStart runs on every start, including a resume with an existing engine, not only the
		// first one.
		gameLoop.onStart();
	}

	@Override
	protected final void pauseApp() {
		if (!resetPending) {
			GameLoop.markResetPending();
		}
	}

	@Override
	protected final void destroyApp() {
		if (gameLoop != null) {
			GameLoop.stop();
			gameLoop = null;
		}
		resetPending = true;
	}
	
}
