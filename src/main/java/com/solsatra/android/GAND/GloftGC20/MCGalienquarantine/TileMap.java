/*
 * Stands in for the lost sprite-data class (frames, modules, animations and their timings) that the
 * animation player Sprite plays and the actors measure. No reader of its resource format survives,
 * and no data is shipped, so a TileMap here has no frames: it keeps the members the folder calls,
 * with plain values, and Game builds plain ones so the player can be created and updated.
 */
package com.solsatra.android.GAND.GloftGC20.MCGalienquarantine;

import app.obrora.CanvasPainter;

final class TileMap {
	// Members the folder calls; with no frames they do nothing and give 0, false or null.
	static int boundMaxX;
	static int boundMaxY;
	static int boundMinX;
	static int boundMinY;
	int cacheStamp;
	int[] collisionOffsets;
	int flags;
	static int[] flipXTable;
	static int[] flipYTable;
	static int[] frameBuffer;
	int[] frameModuleFlags;
	int[] frameModuleStart;
	int homeX;
	static int measureMode;
	static int[] rotateTable;
	int[] sequenceStarts;
	static void clearTiles() {}
	int computeBounds(int[] p0, int p1, int p2, int p3, int p4, boolean p5) { return 0; }
	int draw(CanvasPainter p0, int p1, int p2, int p3, int p4, int p5) { return 0; }
	int drawCell(CanvasPainter p0, int p1, int p2, int p3, int p4, int p5, int p6) { return 0; }
	Actor drawFrame(CanvasPainter p0, int p1, int p2, int p3, int p4) { return null; }
	int drawFrame(CanvasPainter p0, int p1, int p2, int p3, int p4, int p5) { return 0; }
	void drawFrameAt(CanvasPainter p0, int p1, int p2, int p3, int p4, int[] p5) {}
	void drawTile(CanvasPainter p0, int p1, int p2, int p3, int p4, int p5, int p6) {}
	int frameAt(int p0, int p1) { return 0; }
	int frameHeight(int p0) { return 0; }
	int frameIdAt(int p0, int p1) { return 0; }
	int frameIndexFor(int p0) { return 0; }
	int frameOf(int p0, int p1) { return 0; }
	int[] frameOffset(int p0, int p1, int p2, int p3) { return null; }
	int frameWidth(int p0) { return 0; }
	int frameX(int p0) { return 0; }
	int frameY(int p0) { return 0; }
	int getAnimFrame(int p0, int p1) { return 0; }
	int getAnimationFrame(int p0, int p1) { return 0; }
	int getCollisionRect(int p0, int p1, int p2, int[] p3, int p4) { return 0; }
	int getFrameCountOf(int p0) { return 0; }
	int getFrameDuration(int p0, int p1) { return 0; }
	int getFrameHeight(int p0) { return 0; }
	int getFrameOffsetX(int p0, int p1) { return 0; }
	int getFrameOffsetY(int p0, int p1) { return 0; }
	int getFrameRect(int p0, int p1, int p2, int[] p3, int p4) { return 0; }
	int getFrameRectCount(int p0, int p1) { return 0; }
	int[] getFrameRects(int p0, int p1, int p2, int p3) { return null; }
	int getFrameTime(int p0, int p1) { return 0; }
	int getFrameWidth(int p0) { return 0; }
	int getFrameX(int p0) { return 0; }
	int getFrameY(int p0) { return 0; }
	int getMode() { return 0; }
	int getModuleId(int p0, int p1) { return 0; }
	void getModuleRect(int[] p0, int p1, int p2, int p3, int p4, boolean p5) {}
	int getModuleX(int p0, int p1) { return 0; }
	int getModuleY(int p0, int p1) { return 0; }
	int getOffsetX(int p0) { return 0; }
	int getOffsetY(int p0) { return 0; }
	void getRect(int p0, int p1, int p2, int[] p3, int p4) {}
	static void loadTiles() {}
	short[] loadTiles(String p0, int p1) { return null; }
	int offsetX(int p0) { return 0; }
	int offsetY(int p0) { return 0; }
	Actor paint(CanvasPainter p0, int p1, int p2, int p3, int p4, int p5) { return null; }
	void paintFrame(CanvasPainter p0, int p1, int p2, int p3, int p4, int p5) {}
	int rowIndex(int p0, int p1) { return 0; }
	int rowSize(int p0) { return 0; }
	void setAlpha(int p0, int p1) {}
	void setBlend(int p0, int p1) {}
	int setBlendMode(int p0, int p1) { return 0; }
	static void setCacheMode(int p0) {}
	void setDirection(int p0) {}
	void setPalette(int p0) {}
	int setSpeed(int p0) { return 0; }
	static void setViewport(int p0, int p1) {}
}
