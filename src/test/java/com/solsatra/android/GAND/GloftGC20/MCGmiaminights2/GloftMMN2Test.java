package com.solsatra.android.GAND.GloftGC20.MCGmiaminights2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import app.obrora.ClassicControls;

import com.solsatra.android.GAND.GloftGC20.R;
import com.solsatra.android.GAND.GloftGC20.ShellFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GloftMMN2Test {

    @Test
    public void playFromCarouselPaintsTakesKeysAndBackEnds() {
        GloftMMN2 game = ShellFlow.play(GloftMMN2.class);
        // The focus gain that starts drawing is handled on the runtime's own thread.
        for (int i = 0; i < 100 && app.obrora.GameCanvas.drawState == 0; i++) {
            ShellFlow.idle(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
        }
        Bitmap frame = ShellFlow.frame(game);
        boolean varied = false;
        for (int y = 0; y < frame.getHeight() && !varied; y += 4) {
            for (int x = 0; x < frame.getWidth() && !varied; x += 4) {
                varied = frame.getPixel(x, y) != frame.getPixel(0, 0);
            }
        }
        assertTrue("the frame shows more than one colour", varied);

        assertEquals(0, GameCanvas.state);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(1, GameCanvas.state);
        int x = Actor.player.posX;
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertNotEquals(x, Actor.player.posX);

        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShellFlow.idle(100);
        ClassicControls.quitDialog.findViewById(R.id.ibtn_yes).performClick();
        ShellFlow.idle(100);
        assertTrue(game.isFinishing());
    }
}
