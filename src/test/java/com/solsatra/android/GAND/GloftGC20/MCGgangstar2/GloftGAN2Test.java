package com.solsatra.android.GAND.GloftGC20.MCGgangstar2;

import static org.junit.Assert.assertFalse;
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
public class GloftGAN2Test {

    private static boolean oneColour(Bitmap b) {
        int first = b.getPixel(0, 0);
        for (int y = 0; y < b.getHeight(); y += 2) {
            for (int x = 0; x < b.getWidth(); x += 2) {
                if (b.getPixel(x, y) != first) {
                    return false;
                }
            }
        }
        return true;
    }

    @Test
    public void playStartsTheGameAKeyStartsPlayAndBackEndsIt() throws Exception {
        GloftGAN2 game = ShellFlow.play(GloftGAN2.class);

        // The loop thread starts drawing once it runs.
        Bitmap title = ShellFlow.frame(game);
        for (int i = 0; i < 50 && oneColour(title); i++) {
            Thread.sleep(20);
            ShellFlow.idle(40);
            title = ShellFlow.frame(game);
        }
        assertFalse(oneColour(title));

        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        Bitmap playing = ShellFlow.frame(game);
        for (int i = 0; i < 50 && playing.sameAs(title); i++) {
            ShellFlow.idle(40);
            playing = ShellFlow.frame(game);
        }
        assertFalse(playing.sameAs(title));

        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShellFlow.idle(100);
        ClassicControls.quitDialog.findViewById(R.id.ibtn_yes).performClick();
        ShellFlow.idle(100);
        assertTrue(game.isFinishing());
    }
}
