package com.solsatra.android.GAND.GloftGC20.MCGdetectiveridley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.GAND.GloftGC20.ShellFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** PLAY on the carousel starts the game's loop on its splash; a key is held in its key buffer; Back and Yes end it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GloftARTWTest {

    @Test
    public void playShowsTheSplashAKeyIsHeldAndBackEndsIt() throws Exception {
        GloftARTW game = ShellFlow.play(GloftARTW.class);
        assertTrue(ShellFlow.shows(game));
        assertEquals(2, GameCanvas.currentState);

        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        int held = 0;
        for (byte state : GameCanvas.keyStates) {
            held += state != 0 ? 1 : 0;
        }
        assertEquals(1, held);

        assertTrue(ShellFlow.quit(game));
    }
}
