package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

/** Size of one map cell in world units (16 pixels, 10 fraction bits). */
final class TileGrid {
	static int cellSize = 16 << 10;
}
