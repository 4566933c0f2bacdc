package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

/**
 * Runs a level's staged sequence (the scene's stage, LevelScene.getStage). The lost sequences are
 * not known; start and finish only record whether one runs.
 */
final class StageDirector extends Actor {
	boolean running;

	void start(boolean loop, int step, int duration) {
		this.running = true;
	}

	public void finish() {
		this.running = false;
	}
}
