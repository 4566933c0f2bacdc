package com.solsatra.android.GAND.GloftGC20.MCGwildwestguns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.GAND.GloftGC20.ShellFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * PLAY on the carousel starts the game's loop through its loading screens to the title; the pad's
 * centre key (code 53) leaves the title for the main menu; Back and Yes end it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GloftWWGUTest {

    @Test
    public void playRunsToTheTitleAKeyOpensTheMenuAndBackEndsIt() throws Exception {
        GloftWWGU game = ShellFlow.play(GloftWWGU.class);
        assertTrue(ShellFlow.shows(game));

        // The intro and the loading screen run on their own; screen 2 then asks about sound and
        // waits for its answer.
        for (int i = 0; i < 300 && !(World.currentScreen == 2 && World.needsRedraw); i++) {
            ShellFlow.frame(game);
        }
        for (int i = 0; i < 5; i++) {
            ShellFlow.frame(game);
        }
        assertEquals(2, World.currentScreen);
        assertTrue(World.needsRedraw);

        // The centre key answers it; the title then waits for a key.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 53));
        for (int i = 0; i < 300 && !(World.currentScreen == 3 && World.currentState == 0); i++) {
            ShellFlow.frame(game);
        }
        assertEquals(3, World.currentScreen);
        assertEquals(0, World.currentState);

        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 53));
        for (int i = 0; i < 10 && World.currentScreen == 3; i++) {
            ShellFlow.frame(game);
        }
        assertEquals(4, World.currentScreen);
        assertTrue(ShellFlow.shows(game));

        assertTrue(ShellFlow.quit(game));
    }
}
