package com.solsatra.android.GAND.GloftGC20.MCGmiaminights2;

import app.obrora.bl;
import app.obrora.o;

public class GloftMMN2 extends a.a.d.f {
    public static GloftMMN2 instance;
    public static GameWorld gameLogic = null;
    public static o engine = null;
    private static boolean wasDestroyed = false;

    public GloftMMN2() {
        instance = this;
    }

    /**
     * After bX has run, the world is reset first. The first call builds the engine and GameWorld
     * and initializes them. Later calls only resume.
     */
    @Override
    public final void bV() {
        if (wasDestroyed) {
            wasDestroyed = false;
            GameWorld.reset();
        }
        if (engine == null) {
            engine = o.a(this);
        }
        if (gameLogic == null) {
            gameLogic = new GameWorld();
            engine.a((bl) gameLogic);
            GameWorld.init();
            return;
        }
        GameWorld.resume();
    }

    @Override
    public final void bW() {
        GameWorld.pause();
    }

    /**
     * Static references are cleared and wasDestroyed is set, so the next bV resets the world.
     */
    @Override
    public final void bX() {
        if (gameLogic != null) {
            GameWorld.shutdown();
            gameLogic = null;
        }
        if (engine != null) {
            engine = null;
        }
        wasDestroyed = true;
        Dx();
    }
}
