package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

/** Size of the level's enemy pool and its spawn budget. */
final class Tuning {
	static int maxEnemies = 20;
}
