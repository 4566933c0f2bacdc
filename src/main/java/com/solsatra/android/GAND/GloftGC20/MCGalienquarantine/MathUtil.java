package com.solsatra.android.GAND.GloftGC20.MCGalienquarantine;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;
import app.obrora.GameCanvas;
import app.obrora.display.Display2;

import java.util.Random;

/*
 * Base of Game, written for the folder's callers: fixed-point helpers (8 fractional bits, so 256 is
 * one pixel or 1.0), angles from 0 to 255 for a full turn, the shared random source and the
 * shared frame and drawing state. Members whose lost bodies no caller fixes keep plain values.
 */
abstract class MathUtil extends GameCanvas {
	/** Seeded by GloftSPHO.startApp. */
	static Random random;

	static int abs(int value) {
		return value < 0 ? -value : value;
	}

	static int minOf(int a, int b) {
		return a < b ? a : b;
	}

	static int maxOf(int a, int b) {
		return a > b ? a : b;
	}

	/** Fixed point to whole units: 2560 gives 10. */
	static int fixedToInt(int value) {
		return value >> 8;
	}

	static int toFixed(int value) {
		return value << 8;
	}

	/** 0 to n - 1. */
	static int random(int n) {
		return random.nextInt(n);
	}

	/** low to high, both included. */
	static int randomInt(int low, int high) {
		return low + random.nextInt(high - low + 1);
	}

	static int randomInRange(int low, int high) {
		return randomInt(low, high);
	}

	/** The cosine of an angle of 0 to 255, times 256. */
	static int cos(int angle) {
		return (int) Math.round(Math.cos(angle * Math.PI / 128) * 256);
	}

	static int sin(int angle) {
		return (int) Math.round(Math.sin(angle * Math.PI / 128) * 256);
	}

	/** The angle, 0 to 255, of the step (dx, dy), so that cos and sin of it point along the step. */
	static int atan2(int dx, int dy) {
		return (int) Math.round(Math.atan2(dy, dx) * 128 / Math.PI) & 255;
	}

	/** After a destroy: the next start runs its start block again and starts a new loop. */
	static void releaseResources() {
		bufferA = null;
		bufferB = null;
		initState = -1;
	}

	/** The two bytes at offset, low byte first. */
	static short readShort(byte[] data, int offset) {
		return (short) (data[offset] & 0xFF | data[offset + 1] << 8);
	}

	// Members the folder calls whose lost bodies no caller fixes: they do nothing and give 0, false or
	// null.
	static Display2 appInstance;
	static byte[] bufferA;
	static byte[] bufferB;
	static int bufferLength;
	static Object callbackReady;
	static CanvasPainter canvasGraphics;
	static int curveScale;
	static int curveSteps;
	static int curveX;
	static int curveY;
	static int[][] edgePoints;
	static int fixedOne;
	static int frameCount;
	static int frameCounter;
	static int frameDelta;
	static int frameTick;
	static int frameTime;
	static int graphics;
	static int initState = -1;
	static int interpScale;
	static int offsetX;
	static int offsetY;
	static CanvasPainter painter;
	static int resultX;
	static int resultY;
	static int screenHeight;
	static int screenWidth;
	static boolean soundBlocked;
	static int tickLimit;
	static int angle(int p0, int p1) { return 0; }
	static int angleIndex(int p0) { return 0; }
	static int angleOf(int p0, int p1) { return 0; }
	static void beginFeature(int p0) {}
	static int bezier(int p0, int p1, int p2, int p3, int p4, int p5, int p6) { return 0; }
	static int computeCurve(int p0, int p1, int p2, int p3, int p4, int p5, int p6) { return 0; }
	static int convert(short p0) { return 0; }
	static int degToAngle(int p0) { return 0; }
	static int directionX(int p0) { return 0; }
	static int directionY(int p0) { return 0; }
	static void drawBitmap(CanvasPainter p0, BitmapWrapper p1, int p2, int p3, int p4) {}
	static void drawFrame(CanvasPainter p0, int p1, int p2, int p3, int p4) {}
	static void drawPattern(CanvasPainter p0, int p1, int p2, int p3, int p4) {}
	static int encodeBytes(byte[] p0) { return 0; }
	static byte[] encrypt(byte[] p0, String p1) { return null; }
	static void endFeature() {}
	static void fillRect(CanvasPainter p0, int p1, int p2, int p3, int p4) {}
	static void flushCache() {}
	static int getClipHeight(CanvasPainter p0) { return 0; }
	static int getClipWidth(CanvasPainter p0) { return 0; }
	static int getClipX(CanvasPainter p0) { return 0; }
	static int getClipY(CanvasPainter p0) { return 0; }
	static int getScalePercent() { return 0; }
	static int getViewportHeight() { return 0; }
	static int getViewportWidth() { return 0; }
	static boolean hasClip(CanvasPainter p0) { return false; }
	static int interpolate(int p0, int p1, int p2, int p3, int p4, int p5, int p6) { return 0; }
	static boolean isFlagSet(int p0) { return false; }
	static boolean isPaused() { return false; }
	static int lookupAngle(int p0) { return 0; }
	static int magnitude(int p0) { return 0; }
	static void popClip(int p0) {}
	static void prepareSound(int p0) {}
	static void pushClip(int p0) {}
	static int randomRange(int p0) { return 0; }
	static int randomRange(int p0, int p1) { return 0; }
	static int rectOverlap(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7) { return 0; }
	static void resetCache() {}
	static void resetClip(CanvasPainter p0, int p1, int p2, int p3, int p4) {}
	static void restoreClip(CanvasPainter p0, int p1, int p2, int p3, int p4) {}
	static int scaleCoord(int p0) { return 0; }
	static int scaleDown(int p0) { return 0; }
	static int scaleValue(int p0) { return 0; }
	static void setAlpha(TileMap p0, int p1) {}
	static void setAlpha(int p0) {}
	static void setClip(CanvasPainter p0, int p1, int p2, int p3, int p4) {}
	static void setClip(int p0, int p1, int p2, int p3) {}
	static void setColor(int p0) {}
	static void setFeatureValue(int p0) {}
	static void setTint(int p0) {}
	static void stopSound(int p0) {}
	static int tileToPixel(int p0) { return 0; }
	static int toAngle(int p0) { return 0; }
	static int toCell(int p0) { return 0; }
	static int toMapUnits(int p0) { return 0; }
	static int toStep(int p0) { return 0; }
}
