package com.solsatra.android.GAND.GloftGC20.MCGdiamondtwister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import app.obrora.ClassicControls;
import app.obrora.GameCanvas;

import com.solsatra.android.GAND.GloftGC20.R;
import com.solsatra.android.GAND.GloftGC20.ShellFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The game from the carousel's PLAY: its frames, a key, and Back with the quit dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GloftDIT2Test {

    @Test
    public void playPaintsTakesKeysAndBackEndsIt() throws Exception {
        GloftDIT2 game = ShellFlow.play(GloftDIT2.class);
        for (int i = 0; i < 100 && GameCanvas.drawState == 0; i++) {
            Thread.sleep(20);
        }
        ShellFlow.idle(100);
        Bitmap frame = ShellFlow.frame(game);
        int first = frame.getPixel(0, 0);
        boolean mixed = false;
        for (int y = 0; y < frame.getHeight() && !mixed; y++) {
            for (int x = 0; x < frame.getWidth() && !mixed; x++) {
                mixed = frame.getPixel(x, y) != first;
            }
        }
        assertTrue(mixed);

        assertEquals(0, GameEngine.menuState);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(1, GameEngine.menuState);

        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShellFlow.idle(100);
        ClassicControls.quitDialog.findViewById(R.id.ibtn_yes).performClick();
        ShellFlow.idle(100);
        assertTrue(game.isFinishing());
    }
}
