package com.solsatra.android.GAND.GloftGC20.MCGgangstar2;

import app.obrora.ClassicControls;
import app.obrora.display.Display2;

public class GloftGAN2 extends Display2 {
    private static GameState engine;
    private static boolean resumePending = false;

    @Override
    protected void startApp() {
        // After destroyApp, the next startApp clears GameState statics before a new engine is built.
        if (resumePending) {
            resumePending = false;
            GameState.resetStatics();
        }
        if (engine == null) {
            engine = new GameState(this, ClassicControls.getInstance(this));
            // The flag arrays, random seed and loop thread are set up only while gameState is
            // negative; setting it to 0 marks that done.
            if (GameLoop.gameState < 0) {
                GameLoop.flags = new byte[20];
                GameLoop.SOFT_K0 = new byte[20];
                GameLoop.setSeed(System.currentTimeMillis());
                GameLoop.gameState = 0;
                new Thread(engine).start();
            }
        }
        engine.resume();
    }

    @Override
    protected void pauseApp() {
        engine.pause();
    }

    @Override
    protected void destroyApp() {
        if (engine != null) {
            GameLoop.stop();
            engine = null;
        }
        resumePending = true;
    }
}
