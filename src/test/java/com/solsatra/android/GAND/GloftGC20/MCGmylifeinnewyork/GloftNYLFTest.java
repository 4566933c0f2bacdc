/*
 * Two tests drive the game's static state through the shell. In the first, ShellFlow.play launches
 * the game, a pad-centre press moves GameEngine.gameState from 0 to 1, and ShellFlow.quit closes
 * it. In the second, Updatable's static flags are set, an image is drawn, and the flags are
 * cleared again.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmylifeinnewyork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;

import app.obrora.CanvasPainter;

import com.solsatra.android.GAND.GloftGC20.ShellFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** PLAY on the carousel starts the game's loop; a key leaves its title; Back and Yes end it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GloftNYLFTest {

    @Test
    public void playStartsTheLoopAKeyLeavesTheTitleAndBackEndsIt() throws Exception {
        GloftNYLF game = ShellFlow.play(GloftNYLF.class);
        assertTrue(ShellFlow.shows(game));
        assertEquals(0, GameEngine.gameState);

        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        // The state does not change on the key itself, so frames are drawn until gameState reads 1
        // or 10 seconds pass; the assert below catches a timeout.
        ShellFlow.framesUntil(game, 10000, f -> GameEngine.gameState == 1);
        assertEquals(1, GameEngine.gameState);

        assertTrue(ShellFlow.quit(game));
    }

    /** Under the scale effect at 200%, a red 2x2 block is drawn as 4x4. */
    @Test
    public void theScaleEffectDrawsAtTwiceTheSize() {
        Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        int[] red = {0xFFFF0000, 0xFFFF0000, 0xFFFF0000, 0xFFFF0000};
        Updatable.setFlag(11);
        // Flag 11 with parameter 200 sets the scale effect at 200% before the draw.
        Updatable.applyParams(200);
        Updatable.transformImage(new CanvasPainter(new Canvas(frame)), red, 0, 0, 2, 2, 0, false, false);
        // The flags are static, so clearing them keeps the scaling out of any later draw.
        Updatable.clearFlags();
        // The 2x2 block at (0,0) doubled covers pixels 0 to 3, so (3,3) is red and (4,4) stays
        // transparent 0.
        assertEquals(0xFFFF0000, frame.getPixel(3, 3));
        assertEquals(0, frame.getPixel(4, 4));
    }
}
