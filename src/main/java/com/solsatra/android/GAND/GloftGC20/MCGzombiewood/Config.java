/*
 * Holds mutable static int settings: sixteen with initial values, and valueA to valueK left at 0.
 * None is final, so any code in this package may change them; CellBounds copies kind and menuMode
 * at its own initialization.
 */
package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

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
	static int tileSize = 16;
	static int tileCount = 4;
	static int margin = 12;
	static int threshold = 50;
	static int limit = 90;
	static int valueA;
	static int valueB;
	static int valueC;
	static int valueD;
	static int valueE;
	static int valueF;
	static int valueG;
	static int valueH;
	static int valueI;
	static int valueJ;
	static int valueK;
}
