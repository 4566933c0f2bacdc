package com.solsatra.android.GAND.GloftGC20.MCGheroofsparta;

import app.obrora.o;

import java.util.Random;

public class GloftSPAW extends a.a.d.f {

	static GloftSPAW instance;
	
	public static boolean audioReady;
	
	static GameEngine gameLoop;
	private static boolean resetPending = false;

	public GloftSPAW() {
		instance = this;
	}

	/**
	 * After bX has set resetPending, the next start clears static state before a new GameEngine is
	 * built.
	 */
	@Override
	public final void bV() {
		if (resetPending) {
			new Exception("-------- resetStaticVariable----");
			resetPending = false;
			GameEngine.resetStaticVariables();
		}
		if (gameLoop == null) {
			gameLoop = new GameEngine(this, o.a(this));
			// The random generator is seeded from the clock only when the loop has not started
			// yet.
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
		gameLoop.onStart();
	}

	@Override
	public final void bW() {
		if (!resetPending) {
			GameLoop.markResetPending();
		}
	}

	@Override
	public final void bX() {
		if (gameLoop != null) {
			GameLoop.stop();
			gameLoop = null;
		}
		resetPending = true;
	}
	
}
