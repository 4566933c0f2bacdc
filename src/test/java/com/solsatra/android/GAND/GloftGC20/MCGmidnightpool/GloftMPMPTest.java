package com.solsatra.android.GAND.GloftGC20.MCGmidnightpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.GAND.GloftGC20.ShellFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** PLAY on the carousel starts the game's loop; the fire key shoots the cue ball and it rolls; Back and Yes end it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GloftMPMPTest {

    @Test
    public void playStartsTheLoopFireShootsTheCueBallAndBackEndsIt() throws Exception {
        GloftMPMP game = ShellFlow.play(GloftMPMP.class);
        assertTrue(ShellFlow.shows(game));
        int shots = GameState.shots;
        int cueY = GameState.player.y;

        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        // The shot is taken on the game's worker thread, on its next frame; the physics then
        // rolls the cue ball up the table.
        for (int i = 0; i < 100 && GameState.player.y == cueY; i++) {
            Thread.sleep(20);
        }
        assertEquals(shots + 1, GameState.shots);
        assertTrue(GameState.player.y > cueY);
        ShellFlow.frame(game);

        assertTrue(ShellFlow.quit(game));
    }
}
