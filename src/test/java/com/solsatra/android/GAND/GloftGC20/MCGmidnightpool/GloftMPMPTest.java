package com.solsatra.android.GAND.GloftGC20.MCGmidnightpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.GAND.GloftGC20.ShellFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** PLAY on the carousel starts the game's loop; the fire key shoots the cue ball; Back and Yes end it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GloftMPMPTest {

    @Test
    public void playStartsTheLoopFireShootsAndBackEndsIt() throws Exception {
        GloftMPMP game = ShellFlow.play(GloftMPMP.class);
        assertTrue(ShellFlow.shows(game));
        int shots = GameState.shots;

        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        // The shot is taken on the game's worker thread, on its next frame.
        for (int i = 0; i < 100 && GameState.shots == shots; i++) {
            ShellFlow.idle(20);
        }
        assertEquals(shots + 1, GameState.shots);
        ShellFlow.frame(game);

        assertTrue(ShellFlow.quit(game));
    }
}
