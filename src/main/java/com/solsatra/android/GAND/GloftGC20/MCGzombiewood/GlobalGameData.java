package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

/** The player's saved totals; the lost save data held them, so a new game starts from zero. */
final class GlobalGameData {
	static int gems;
	static int counterValue;
	static int maxLevel;

	static int getCounterValue() {
		return counterValue;
	}

	static int getMaxLevel() {
		return maxLevel;
	}
}
