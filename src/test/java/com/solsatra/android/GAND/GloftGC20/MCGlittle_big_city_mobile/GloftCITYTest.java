package com.solsatra.android.GAND.GloftGC20.MCGlittle_big_city_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.GAND.GloftGC20.ShellFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The game from the carousel's PLAY: its frames, keys that open the city and move its camera, Back and Yes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GloftCITYTest {

    @Test
    public void playPaintsTakesKeysAndBackEndsIt() throws Exception {
        GloftCITY game = ShellFlow.play(GloftCITY.class);
        assertTrue(ShellFlow.shows(game));

        assertEquals(GameEngine.STATE_TITLE, GameEngine.currentState);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(GameEngine.STATE_CITY, GameEngine.currentState);
        ShellFlow.frame(game);
        assertTrue(ShellFlow.shows(game));

        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(24, GameEngine.cameraX);

        assertTrue(ShellFlow.quit(game));
    }
}
