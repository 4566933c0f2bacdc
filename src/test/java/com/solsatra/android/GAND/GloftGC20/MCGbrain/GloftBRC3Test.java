package com.solsatra.android.GAND.GloftGC20.MCGbrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.GAND.GloftGC20.ShellFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The game from the carousel's PLAY: it loads and paints, a key moves it on, Back and Yes end it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GloftBRC3Test {

    /** Draws frames until the game's state is the given one; the game thread loads meanwhile. */
    private static void framesUntilState(GloftBRC3 game, int state) throws InterruptedException {
        for (int i = 0; i < 400 && GameEngine.currentState != state; i++) {
            Thread.sleep(20);
            ShellFlow.idle(20);
            ShellFlow.frame(game);
        }
        assertEquals(state, GameEngine.currentState);
    }

    @Test
    public void playLoadsAndPaintsAKeyMovesOnAndBackQuits() throws Exception {
        GloftBRC3 game = ShellFlow.play(GloftBRC3.class);
        // After loading, the first screen shows a message, then a popup (state 55) waits for a key.
        framesUntilState(game, 66);
        assertTrue(ShellFlow.shows(game));
        framesUntilState(game, 55);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        framesUntilState(game, 56);

        assertTrue(ShellFlow.quit(game));
    }
}
