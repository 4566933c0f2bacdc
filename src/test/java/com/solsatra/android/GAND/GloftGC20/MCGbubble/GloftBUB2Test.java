package com.solsatra.android.GAND.GloftGC20.MCGbubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.GAND.GloftGC20.ShellFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The game's job: PLAY on its carousel page starts it, it paints, keys move it, its menu quits. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GloftBUB2Test {

    private static void key(GloftBUB2 game, int code) throws InterruptedException {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        Thread.sleep(200);
    }

    private static void waitFor(int state) throws InterruptedException {
        for (int i = 0; i < 100 && GameEngine.gameState != state; i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void playFromTheCarouselThenQuitFromItsMenu() throws InterruptedException {
        GloftBUB2 game = ShellFlow.play(GloftBUB2.class);
        assertTrue(ShellFlow.shows(game));

        key(game, KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(1);
        assertEquals(1, GameEngine.gameState);

        key(game, KeyEvent.KEYCODE_0);
        waitFor(0);
        assertEquals(0, GameEngine.gameState);
        key(game, KeyEvent.KEYCODE_DPAD_DOWN);
        key(game, KeyEvent.KEYCODE_DPAD_CENTER);
        for (int i = 0; i < 100 && !game.isFinishing(); i++) {
            Thread.sleep(20);
            ShellFlow.idle(20);
        }
        assertTrue(game.isFinishing());
    }
}
