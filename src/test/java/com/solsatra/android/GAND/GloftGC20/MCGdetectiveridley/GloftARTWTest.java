package com.solsatra.android.GAND.GloftGC20.MCGdetectiveridley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.GAND.GloftGC20.ShellFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** PLAY on the carousel starts the game's loop; the splash loads the packs and opens the sound prompt; a key answers it; the loader runs its steps and the title shows; a key leaves it for the main menu; Back and Yes end the game. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GloftARTWTest {

    @Test
    public void playAnswersTheSoundPromptLoadsTheTitleAKeyLeavesItAndBackEndsIt() throws Exception {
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

        // The loader runs the start-up steps (mainMenu), one a tick, up to the sound requests
        // (step 141); then step 36's request opens the title (state 5).
        for (int i = 0; i < 100 && GameCanvas.currentState == 4; i++) {
            ShellFlow.frame(game);
        }
        assertEquals(5, GameCanvas.currentState);
        assertTrue(ShellFlow.shows(game));

        // The centre key leaves the title for the main menu (state 6).
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 53));
        for (int i = 0; i < 10 && GameCanvas.currentState == 5; i++) {
            ShellFlow.frame(game);
        }
        assertEquals(6, GameCanvas.currentState);

        assertTrue(ShellFlow.quit(game));
    }
}
