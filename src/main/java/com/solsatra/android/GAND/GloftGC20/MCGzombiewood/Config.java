package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

/**
 * Fields are static but not final, so readers copy whatever value is current when they read.
 */
final class Config {
	static int kind = 16;
	static int menuMode = 4;
	static int cacheStamp = 60;
	static int posX = 15;
	static int boundsInitCount = -80;
	static int attackOffset = 120;
	static int activeMask = 300;
	static int slotWidth = 20;
	static int slotHeight = 48;
	static int moveState = 19;
	static int savedX = 8;
}
