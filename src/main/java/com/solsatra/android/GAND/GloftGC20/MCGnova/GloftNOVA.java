package com.solsatra.android.GAND.GloftGC20.MCGnova;

import app.obrora.ClassicControls;
import app.obrora.display.Display2;

import java.util.Random;

public class GloftNOVA extends Display2 {

    /** Set by the carousel from the sound setting before the game starts. */
    public static boolean soundOff;

    public static GameWorld gameWorld;
    public static boolean needsCleanup = false;

    public static boolean restartPending = false;

    /**
     * Builds the world on the first call and again after destroyApp cleared it. tick runs on every
     * call.
     */
    @Override
    protected final void startApp() {
        if (gameWorld == null) {
            // The cache is cleared at most once per destroyApp, before the new world is built.
            if (needsCleanup) {
                needsCleanup = false;
                try {
                    GameWorld.clearCache();
                } catch (Exception e) {
                    // Cleanup failure is non-fatal
                }
            }

            gameWorld = new GameWorld(this, ClassicControls.getInstance(this));

            // Setting menuState to 0 below stops this setup, and a second thread, until destroyApp
            // resets it to -1.
            if (GameWorld.menuState < 0) {
                GameWorld.screenWidth = 240;
                GameWorld.screenHeight = 320;
                GameWorld.bufferA = new byte[GameWorld.bufferLength];
                GameWorld.bufferB = new byte[GameWorld.bufferLength];
                long seed = System.currentTimeMillis();

                // An existing Random is reseeded in place rather than replaced.
                if (GameWorld.random == null) {
                    GameWorld.random = new Random(seed);
                } else {
                    GameWorld.random.setSeed(seed);
                }

                GameWorld.menuState = 0;
                new Thread(gameWorld).start();
            }
        }

        gameWorld.tick();
    }

    @Override
    protected final void pauseApp() {
        if (gameWorld != null) {
            gameWorld.pause();
        }
    }

    @Override
    protected final void destroyApp() {
        // This is set even when no world exists, so the next startApp still clears the cache.
        needsCleanup = true;
        if (gameWorld != null) {
            GameWorld.releaseResources();
            GameWorld.menuState = -1;
            gameWorld = null;
        }
    }
}
