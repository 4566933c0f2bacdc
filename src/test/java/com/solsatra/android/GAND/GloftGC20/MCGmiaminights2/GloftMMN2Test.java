package com.solsatra.android.GAND.GloftGC20.MCGmiaminights2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.GAND.GloftGC20.ShellFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The game from the carousel's PLAY: its frames, keys, and Back with the quit dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GloftMMN2Test {

    @Test
    public void playFromCarouselPaintsTakesKeysAndBackEnds() throws Exception {
        GloftMMN2 game = ShellFlow.play(GloftMMN2.class);
        assertTrue(ShellFlow.shows(game));

        assertEquals(0, GameCanvas.state);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(1, GameCanvas.state);
        int x = Actor.player.posX;
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertNotEquals(x, Actor.player.posX);

        assertTrue(ShellFlow.quit(game));
    }
}
