/*
 * Starts the game from the carousel, checks that its title is showing, sends one key and runs a
 * frame to reach play, then ends the game through Back and Yes.
 */
package com.solsatra.android.GAND.GloftGC20.MCGheroofsparta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.GAND.GloftGC20.ShellFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** PLAY on the carousel starts the game's loop; a key leaves its title; Back and Yes end it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GloftSPAWTest {

    @Test
    public void playStartsTheLoopAKeyLeavesTheTitleAndBackEndsIt() throws Exception {
        GloftSPAW game = ShellFlow.play(GloftSPAW.class);
        assertTrue(ShellFlow.shows(game));
        assertEquals(GameEngine.STATE_TITLE, GameEngine.state);

        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        // One frame runs between the key and the check, so the move to play can happen on the
        // game's update rather than during dispatch.
        ShellFlow.frame(game);
        assertEquals(GameEngine.STATE_PLAY, GameEngine.state);

        assertTrue(ShellFlow.quit(game));
    }
}
