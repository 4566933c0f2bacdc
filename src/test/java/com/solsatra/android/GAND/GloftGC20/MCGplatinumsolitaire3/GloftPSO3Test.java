/*
 * One test starts the game through ShellFlow.play and expects GameRunner.gameState at 10. A
 * pad-centre key-down must turn it to 11 before ShellFlow.quit ends the game.
 */
package com.solsatra.android.GAND.GloftGC20.MCGplatinumsolitaire3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.GAND.GloftGC20.ShellFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The game from the carousel's PLAY: its frames, a key, and Back with the quit dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GloftPSO3Test {

    @Test
    public void playPaintsTakesKeysAndBackEndsIt() throws Exception {
        GloftPSO3 game = ShellFlow.play(GloftPSO3.class);
        assertTrue(ShellFlow.shows(game));

        assertEquals(10, GameRunner.gameState);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        // No frame is drawn between the key and this check, so dispatching the key by itself must
        // advance the state.
        assertEquals(11, GameRunner.gameState);

        assertTrue(ShellFlow.quit(game));
    }
}
