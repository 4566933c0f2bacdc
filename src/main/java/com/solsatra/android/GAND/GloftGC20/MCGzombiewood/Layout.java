package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

/** Width and height of a map object's box in world units. */
final class Layout {
	static int stepX = 16 << 10;
	static int stepY = 16 << 10;
}
