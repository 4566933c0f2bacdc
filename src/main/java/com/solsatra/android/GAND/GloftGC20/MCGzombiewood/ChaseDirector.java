package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

/** The scene's chase sequence (LevelScene.getStage in a chase level); it runs while running is set. */
final class ChaseDirector extends Actor {
	boolean running;
}
