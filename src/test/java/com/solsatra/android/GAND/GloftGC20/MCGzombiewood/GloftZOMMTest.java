package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.GAND.GloftGC20.ShellFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * PLAY on the carousel starts the game's loop; a key leaves its title for the level scene, where the
 * pad moves the player; Back and Yes end it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GloftZOMMTest {

    @Test
    public void playStartsTheLevelThePadMovesThePlayerAndBackEndsIt() throws Exception {
        GloftZOMM game = ShellFlow.play(GloftZOMM.class);
        assertTrue(ShellFlow.shows(game));
        assertEquals(GameCore.STATE_TITLE, GameCore.state);

        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        ShellFlow.frame(game);
        assertEquals(GameCore.STATE_PLAY, GameCore.state);
        ShellFlow.frame(game);
        assertNotNull(GameCore.scene);
        int x = LevelScene.player.getX();

        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        for (int i = 0; i < 3; i++) {
            ShellFlow.frame(game);
        }
        assertNotNull(GameCore.scene);
        assertTrue(LevelScene.player.getX() > x);

        assertTrue(ShellFlow.quit(game));
    }
}
