package com.solsatra.android.GAND.GloftGC20.MCGmiaminights2;

import app.obrora.ClassicControls;
import app.obrora.Screen;
import app.obrora.display.Display2;

public class GloftMMN2 extends Display2 {
    public static GloftMMN2 instance;
    public static GameCanvas gameLogic = null;
    public static ClassicControls engine = null;
    private static boolean wasDestroyed = false;

    public GloftMMN2() {
        instance = this;
    }

    /**
     * After destroyApp has run, the world is reset first. The first call builds the engine and GameCanvas
     * and initializes them. Later calls only resume.
     */
    @Override
    protected final void startApp() {
        if (wasDestroyed) {
            wasDestroyed = false;
            GameCanvas.reset();
        }
        if (engine == null) {
            engine = ClassicControls.getInstance(this);
        }
        if (gameLogic == null) {
            gameLogic = new GameCanvas();
            engine.setGameView((Screen) gameLogic);
            GameCanvas.init();
            return;
        }
        GameCanvas.resume();
    }

    @Override
    protected final void pauseApp() {
        GameCanvas.pause();
    }

    /**
     * Static references are cleared and wasDestroyed is set, so the next startApp resets the world.
     */
    @Override
    protected final void destroyApp() {
        if (gameLogic != null) {
            GameCanvas.shutdown();
            gameLogic = null;
        }
        if (engine != null) {
            engine = null;
        }
        wasDestroyed = true;
        notifyDestroyed();
    }
}
