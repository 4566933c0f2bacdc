/*
 * One test starts the game through ShellFlow.play and checks that GameWorld.menuState starts at 0.
 * A single pad-centre key-down followed by one drawn frame must move it to 1. ShellFlow.quit then
 * ends the game.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.GAND.GloftGC20.ShellFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** PLAY on the carousel starts the game's loop; fire leaves its title; Back and Yes end it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GloftNOVATest {

    @Test
    public void playStartsTheLoopFireLeavesTheTitleAndBackEndsIt() throws Exception {
        GloftNOVA game = ShellFlow.play(GloftNOVA.class);
        assertTrue(ShellFlow.shows(game));
        assertEquals(0, GameWorld.menuState);

        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        // One frame must be enough for the held key to take effect, and no key-up is sent before
        // the check.
        ShellFlow.frame(game);
        assertEquals(1, GameWorld.menuState);

        assertTrue(ShellFlow.quit(game));
    }
}
