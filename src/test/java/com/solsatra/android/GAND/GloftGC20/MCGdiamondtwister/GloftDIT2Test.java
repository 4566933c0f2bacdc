/*
 * Starts the game from the carousel, checks that it paints, sends one key to its menu, and ends it
 * through Back and the quit dialog.
 */
package com.solsatra.android.GAND.GloftGC20.MCGdiamondtwister;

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
public class GloftDIT2Test {

    @Test
    public void playPaintsTakesKeysAndBackEndsIt() throws Exception {
        GloftDIT2 game = ShellFlow.play(GloftDIT2.class);
        assertTrue(ShellFlow.shows(game));

        assertEquals(0, GameEngine.menuState);
        // No frame runs between the press and the check, so the menu state has to change while the
        // key event is dispatched.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(1, GameEngine.menuState);

        assertTrue(ShellFlow.quit(game));
    }
}
