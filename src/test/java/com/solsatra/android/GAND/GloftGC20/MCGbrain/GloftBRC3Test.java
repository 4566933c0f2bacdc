package com.solsatra.android.GAND.GloftGC20.MCGbrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import com.solsatra.android.GAND.GloftGC20.ShellFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The game from the carousel's PLAY: it loads and paints, the date entry leads to the main menu,
 * over which the first-run tutorial's message box shows; the pad moves to the top row and picks
 * its first item, which on a first run shows its message; Back and Yes end it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GloftBRC3Test {

    /** Draws frames until the game's state is the given one; the game thread loads meanwhile. */
    private static void framesUntilState(GloftBRC3 game, int state) throws InterruptedException {
        for (int i = 0; i < 400 && GameEngine.currentState != state; i++) {
            Thread.sleep(20);
            ShellFlow.idle(20);
            ShellFlow.frame(game);
        }
        assertEquals(state, GameEngine.currentState);
    }

    /** A key held over one frame, as a person presses it, and released before the next. */
    private static void press(GloftBRC3 game, int keyCode) throws InterruptedException {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        ShellFlow.frame(game);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        ShellFlow.frame(game);
    }

    @Test
    public void playReachesTheMainMenuPicksAnItemAndBackQuits() throws Exception {
        GloftBRC3 game = ShellFlow.play(GloftBRC3.class);
        // After loading, the first screen shows a message, then a popup (state 55) waits for a key.
        framesUntilState(game, 66);
        assertTrue(ShellFlow.shows(game));
        framesUntilState(game, 55);
        press(game, KeyEvent.KEYCODE_DPAD_CENTER);
        framesUntilState(game, 56);

        // The date is confirmed: the main menu's two rows slide in.
        press(game, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(2, GameEngine.currentState);
        Bitmap menu = ShellFlow.frame(game);
        assertTrue(ShellFlow.shows(game));
        // A first run: once the rows are in, the tutorial message (412) opens; its box stands
        // where the menu showed nothing. The centre key closes it.
        framesUntilState(game, 53);
        assertEquals(412, GameEngine.messageId);
        for (int i = 0; i < 5; i++) {
            ShellFlow.frame(game);
        }
        Bitmap message = ShellFlow.frame(game);
        int x = (GameEngine.listX + GameEngine.listWidth / 2) * message.getWidth() / 240;
        int y = (GameEngine.listY + GameEngine.listHeight / 2) * message.getHeight() / 320;
        assertNotEquals(menu.getPixel(x, y), message.getPixel(x, y));
        press(game, KeyEvent.KEYCODE_DPAD_CENTER);
        framesUntilState(game, 2);

        // Up from the main row's first item moves to the top row's last item, up again to its
        // first; picking that on a first run shows its message (105).
        press(game, KeyEvent.KEYCODE_DPAD_UP);
        press(game, KeyEvent.KEYCODE_DPAD_UP);
        press(game, KeyEvent.KEYCODE_DPAD_CENTER);
        framesUntilState(game, 53);
        assertEquals(105, GameEngine.messageId);

        assertTrue(ShellFlow.quit(game));
    }
}
