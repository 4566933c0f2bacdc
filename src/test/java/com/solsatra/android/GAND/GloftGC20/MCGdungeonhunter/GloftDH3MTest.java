package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import com.solsatra.android.GAND.GloftGC20.ShellFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * PLAY on the carousel starts the game's loop, which loads and paints the language menu; the pad
 * moves its row and the centre key stores that language; a key on the next screen opens the main
 * menu, whose first row, the new game, runs the loader into play, where the pad moves the hero on
 * the map; Back and Yes end it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GloftDH3MTest {

    private static void press(GloftDH3M game, int code) {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    // Until the menu has faded in, its keys wait (updateInputState).
    private static void awaitMenuShown() throws InterruptedException {
        for (int i = 0; i < 100 && Engine.fadeState == 0; i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void playPicksALanguageStartsANewGameAndBackEndsIt() throws Exception {
        GloftDH3M game = ShellFlow.play(GloftDH3M.class);
        for (int i = 0; i < 100 && Engine.currentState != 4; i++) {
            Thread.sleep(50);
        }
        assertEquals(4, Engine.currentState);
        assertTrue(ShellFlow.shows(game));
        assertNull(Camera.loadRecord("LanguageFlag"));

        awaitMenuShown();
        press(game, KeyEvent.KEYCODE_DPAD_RIGHT);
        for (int i = 0; i < 100 && Engine.currentStep != 1; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, Engine.currentStep);
        press(game, KeyEvent.KEYCODE_DPAD_CENTER);
        for (int i = 0; i < 100 && Engine.currentState != 5; i++) {
            Thread.sleep(20);
        }
        assertEquals(5, Engine.currentState);
        // The second row is language 2.
        assertEquals(2, Camera.loadRecord("LanguageFlag")[0]);
        assertTrue(ShellFlow.shows(game));

        press(game, KeyEvent.KEYCODE_DPAD_CENTER);
        for (int i = 0; i < 100 && Engine.currentState != 8; i++) {
            Thread.sleep(20);
        }
        assertEquals(8, Engine.currentState);
        // The first row is the new game.
        assertEquals(0, Engine.currentStep);
        assertTrue(ShellFlow.shows(game));
        awaitMenuShown();
        press(game, KeyEvent.KEYCODE_DPAD_CENTER);
        for (int i = 0; i < 200 && Engine.currentState != 10; i++) {
            Thread.sleep(20);
        }
        assertEquals(10, Engine.currentState);
        assertNotNull(Engine.player);
        // The pad moves the hero a cell to the right, and the frame shows him there, so each
        // frame's update and paint run through.
        press(game, KeyEvent.KEYCODE_DPAD_RIGHT);
        for (int i = 0; i < 100 && Engine.player.posX != 45; i++) {
            Thread.sleep(20);
        }
        assertEquals(45, Engine.player.posX);
        int hero = 0;
        // The play screen paints from its fifth frame on, on the game's own loop.
        for (int i = 0; i < 100 && hero != 0xFFE04020; i++) {
            Thread.sleep(20);
            Bitmap frame = ShellFlow.frame(game);
            float scale = frame.getWidth() / 240f;
            hero = frame.getPixel((int) (45 * scale), (int) (15 * scale));
        }
        assertEquals(0xFFE04020, hero);

        assertTrue(ShellFlow.quit(game));
    }
}
