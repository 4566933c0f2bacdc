package com.solsatra.android.GAND.GloftGC20.MCGgangstar2;

import app.obrora.o;

public class GloftGAN2 extends a.a.d.f {
    private static GameState engine;
    private static boolean resumePending = false;

    @Override
    public final void bV() {
        // After bX, the next bV clears GameState statics before a new engine is built.
        if (resumePending) {
            resumePending = false;
            GameState.resetStatics();
        }
        if (engine == null) {
            engine = new GameState(this, o.a(this));
            // The flag arrays, random seed and loop thread are set up only while loopState is
            // negative; setting it to 0 marks that done.
            if (GameLoop.loopState < 0) {
                GameLoop.flags = new byte[20];
                GameLoop.flagCounts = new byte[20];
                GameLoop.seedRandom(System.currentTimeMillis());
                GameLoop.loopState = 0;
                new Thread(engine).start();
            }
        }
        engine.resume();
    }

    @Override
    public final void bW() {
        engine.pause();
    }

    @Override
    public final void bX() {
        if (engine != null) {
            GameLoop.stop();
            engine = null;
        }
        resumePending = true;
    }
}
