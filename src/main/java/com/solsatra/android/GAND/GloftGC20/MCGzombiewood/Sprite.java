package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

/**
 * Drawing state of the lost sprite renderer that GloftZOMM resets before a new start; nothing
 * left in the folder reads it.
 */
final class Sprite {
	static int[] regionCache = new int[256];
	static boolean finished;
	static boolean looping;
	static int originX;
	static int originY;
	static int offsetY;
	static int offsetX;
	static int baseX;
	static int anchorX = -1;
	static int anchorY = -1;
	static int lastIndex = -1;
	static int lastTick = -1;
	static int lastState = -1;
	static int[] pixelData;
	static int maxSize = 240;
	static int limit = 320;
	static boolean dirty;
	static int stepX;
	static int stepY;
	static int velocity;
	static int accel;
	static int[] slots = new int[4];
	static boolean visible = true;
	static boolean flipped;
}
