package com.solsatra.android.GAND.GloftGC20.MCGdetectiveridley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.GAND.GloftGC20.ShellFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** PLAY on the carousel starts the game's loop; the splash loads the packs and opens the sound prompt; a key answers it; Back and Yes end the game. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GloftARTWTest {

    @Test
    public void playLoadsTheSoundPromptAKeyAnswersItAndBackEndsIt() throws Exception {
        GloftARTW game = ShellFlow.play(GloftARTW.class);
        assertTrue(ShellFlow.shows(game));
        // The splash loads the packs once it has shown for two seconds, then opens the sound prompt.
        for (int i = 0; i < 100 && !(GameCanvas.currentState == 3 && GameCanvas.dialogVisible); i++) {
            ShellFlow.frame(game);
        }
        assertEquals(3, GameCanvas.currentState);
        assertTrue(GameCanvas.dialogVisible);

        // The pad's centre key (code 53) closes the prompt, and the loading screen (state 4) follows.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 53));
        for (int i = 0; i < 10 && GameCanvas.currentState == 3; i++) {
            ShellFlow.frame(game);
        }
        assertEquals(4, GameCanvas.currentState);

        assertTrue(ShellFlow.quit(game));
    }
}
