package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.GAND.GloftGC20.ShellFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** PLAY on the carousel starts the game's loop, which loads and paints; a key on the language menu stores the language; Back and Yes end it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GloftDH3MTest {

    @Test
    public void playLoadsAndPaintsAKeyStoresTheLanguageAndBackEndsIt() throws Exception {
        GloftDH3M game = ShellFlow.play(GloftDH3M.class);
        for (int i = 0; i < 100 && Engine.currentState != 4; i++) {
            Thread.sleep(50);
        }
        assertEquals(4, Engine.currentState);
        assertTrue(ShellFlow.shows(game));
        assertNull(Camera.loadRecord("LanguageFlag"));

        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        for (int i = 0; i < 100 && Engine.currentState != 5; i++) {
            Thread.sleep(20);
        }
        assertNotNull(Camera.loadRecord("LanguageFlag"));
        assertEquals(5, Engine.currentState);

        assertTrue(ShellFlow.quit(game));
    }
}
