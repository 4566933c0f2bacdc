package com.solsatra.android.GAND.GloftGC20.MCGalienquarantine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import app.obrora.GameCanvas;

import com.solsatra.android.GAND.GloftGC20.ShellFlow;
import com.solsatra.android.wrapper.GameScreenLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** PLAY on the carousel starts the game; it paints, takes keys, and its quit ends it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GloftSPHOTest {

    private static boolean onePixelColour(Bitmap b) {
        int first = b.getPixel(0, 0);
        for (int y = 0; y < b.getHeight(); y += 3) {
            for (int x = 0; x < b.getWidth(); x += 3) {
                if (b.getPixel(x, y) != first) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void waitFor(GloftSPHO game, int state) {
        for (int i = 0; i < 100 && Game.gameState != state; i++) {
            ShellFlow.idle(20);
        }
        assertEquals(state, Game.gameState);
    }

    private static void key(GloftSPHO game, int code) {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    @Test
    public void playPaintsTakesKeysAndQuits() throws Exception {
        // The carousel builds its game list once per process, only while it is empty; an
        // earlier test in this process may have left a list of its own.
        GameScreenLauncher.gameList.clear();
        GloftSPHO game = ShellFlow.play(GloftSPHO.class);
        assertTrue(game.activeGameView instanceof Game);
        assertEquals(Game.STATE_TITLE, Game.gameState);
        // the focus gain is handled on its own thread, which turns drawing on
        for (int i = 0; i < 100 && GameCanvas.drawState == 0; i++) {
            Thread.sleep(20);
        }
        ShellFlow.idle(100);
        Bitmap title = ShellFlow.frame(game);
        assertTrue(!onePixelColour(title));

        key(game, KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(game, Game.STATE_PLAY);
        // the game's own loop runs frames in play, driving the player's update
        int frames = Game.frameCount;
        for (int i = 0; i < 100 && Game.frameCount < frames + 20; i++) {
            Thread.sleep(20);
        }
        assertTrue(Game.frameCount >= frames + 20);
        int x = Game.player.posX;
        key(game, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(Game.player.posX > x);
        assertTrue(!onePixelColour(ShellFlow.frame(game)));

        key(game, KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(game, Game.STATE_PAUSE);
        key(game, KeyEvent.KEYCODE_DPAD_CENTER);
        ShellFlow.idle(100);
        assertTrue(game.isFinishing());
    }
}
