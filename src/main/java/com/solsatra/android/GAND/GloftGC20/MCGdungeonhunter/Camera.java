package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

import app.obrora.CanvasPainter;
import app.obrora.ClassicControls;
import app.obrora.GameCanvas;
import app.obrora.display.Display2;

import java.util.Random;

/**
 * Stands in for the lost base of Engine, which the pieces also call Sprite: the frame loop, keys,
 * packs, strings and records. Written from its callers; the state the pieces declared as their
 * own copies of the base's (keyStates, frameTime, frameCount, screenGraphics, bufferSize,
 * graphics) stands here once.
 */
public abstract class Camera extends GameCanvas implements Runnable {
    public static Display2 midlet;
    public static ClassicControls controls;
    // Below 0 until GloftDH3M's first start has set up the shared state and started the thread.
    public static int initState = -1;
    public static int screenWidth;
    public static int screenHeight;
    public static byte[] primaryBuffer;
    public static byte[] secondaryBuffer;
    public static Random random;
    public static byte[] keyStates = new byte[64];
    public static int frameTime;
    public static int frameCount;
    public static CanvasPainter screenGraphics;
    public static int bufferSize;
    public static CanvasPainter graphics;

    Camera(Object host, Object surface) {
        midlet = (Display2) host;
        controls = (ClassicControls) surface;
    }
}
