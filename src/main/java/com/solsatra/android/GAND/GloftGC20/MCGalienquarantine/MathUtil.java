package com.solsatra.android.GAND.GloftGC20.MCGalienquarantine;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;
import app.obrora.GameCanvas;
import app.obrora.display.Display2;

import java.util.Random;

abstract class MathUtil extends GameCanvas {
	// >>> generated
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
	static Random random;
	static int resultX;
	static int resultY;
	static int screenHeight;
	static int screenWidth;
	static boolean soundBlocked;
	static int tickLimit;
	static int abs(int p0) { return 0; }
	static int angle(int p0, int p1) { return 0; }
	static int angleIndex(int p0) { return 0; }
	static int angleOf(int p0, int p1) { return 0; }
	static int atan2(int p0, int p1) { return 0; }
	static void beginFeature(int p0) {}
	static int bezier(int p0, int p1, int p2, int p3, int p4, int p5, int p6) { return 0; }
	static int computeCurve(int p0, int p1, int p2, int p3, int p4, int p5, int p6) { return 0; }
	static int convert(short p0) { return 0; }
	static int cos(int p0) { return 0; }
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
	static int fixedToInt(int p0) { return 0; }
	static void flushCache() {}
	static int fromFixed(int p0) { return 0; }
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
	static int max(int p0, int p1) { return 0; }
	static int maxOf(int p0, int p1) { return 0; }
	static int minOf(int p0, int p1) { return 0; }
	static void popClip(int p0) {}
	static void prepareSound(int p0) {}
	static void pushClip(int p0) {}
	static int random(int p0) { return 0; }
	static int randomInRange(int p0, int p1) { return 0; }
	static int randomInt(int p0, int p1) { return 0; }
	static int randomRange(int p0) { return 0; }
	static int randomRange(int p0, int p1) { return 0; }
	static int rangeMax(int p0, int p1) { return 0; }
	static int rangeMin(int p0, int p1) { return 0; }
	static short readShort(byte[] p0, int p1) { return 0; }
	static int rectOverlap(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7) { return 0; }
	static void releaseResources() {}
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
	static int sin(int p0) { return 0; }
	static void stopSound(int p0) {}
	static int tileToPixel(int p0) { return 0; }
	static int toAngle(int p0) { return 0; }
	static int toCell(int p0) { return 0; }
	static int toFixed(int p0) { return 0; }
	static int toInt(int p0) { return 0; }
	static int toMapUnits(int p0) { return 0; }
	static int toPixels(int p0) { return 0; }
	static int toStep(int p0) { return 0; }
	// <<< generated
}
