package com.solsatra.android.GAND.GloftGC20.MCGnova;

import app.obrora.o;

import java.util.Random;

public class GloftNOVA extends a.a.d.f {

    public static GameWorld gameWorld;
    public static boolean needsCleanup = false;

    public static boolean restartPending = false;

    /**
     * Builds the world on the first call and again after bX cleared it. tick runs on every call.
     */
    @Override
    public final void bV() {
        if (gameWorld == null) {
            // The cache is cleared at most once per bX, before the new world is built.
            if (needsCleanup) {
                needsCleanup = false;
                try {
                    GameWorld.clearCache();
                } catch (Exception e) {
                    // Cleanup failure is non-fatal
                }
            }

            gameWorld = new GameWorld(this, o.a(this));

            // Setting menuState to 0 below stops this setup, and a second thread, until bX resets
            // it to -1.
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
    public final void bW() {
        if (gameWorld != null) {
            gameWorld.pause();
        }
    }

    @Override
    public final void bX() {
        // This is set even when no world exists, so the next bV still clears the cache.
        needsCleanup = true;
        if (gameWorld != null) {
            GameWorld.releaseResources();
            GameWorld.menuState = -1;
            gameWorld = null;
        }
    }
}
