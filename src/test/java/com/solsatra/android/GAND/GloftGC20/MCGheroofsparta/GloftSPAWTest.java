package com.solsatra.android.GAND.GloftGC20.MCGheroofsparta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import app.obrora.ClassicControls;

import com.solsatra.android.GAND.GloftGC20.R;
import com.solsatra.android.GAND.GloftGC20.ShellFlow;
import com.solsatra.android.wrapper.GameScreenLauncher;

import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** PLAY on the carousel starts the game's loop; a key leaves its title; Back and Yes end it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GloftSPAWTest {

    @Before
    public void freshCarousel() {
        // A test before this one in the same JVM may have left the carousel's static game list
        // filled without the game activities; the carousel scans them only into an empty list.
        GameScreenLauncher.gameList.clear();
    }

    private static int colours(Bitmap bitmap) {
        HashSet<Integer> seen = new HashSet<Integer>();
        for (int y = 0; y < bitmap.getHeight(); y += 4) {
            for (int x = 0; x < bitmap.getWidth(); x += 4) {
                seen.add(bitmap.getPixel(x, y));
            }
        }
        return seen.size();
    }

    @Test
    public void playStartsTheLoopAKeyLeavesTheTitleAndBackEndsIt() throws Exception {
        GloftSPAW game = ShellFlow.play(GloftSPAW.class);
        Bitmap frame = ShellFlow.frame(game);
        for (int i = 0; i < 100 && colours(frame) < 2; i++) {
            Thread.sleep(20);
            frame = ShellFlow.frame(game);
        }
        assertTrue(colours(frame) > 1);
        assertEquals(GameEngine.STATE_TITLE, GameEngine.state);

        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        ShellFlow.frame(game);
        assertEquals(GameEngine.STATE_PLAY, GameEngine.state);

        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShellFlow.idle(100);
        ClassicControls.quitDialog.findViewById(R.id.ibtn_yes).performClick();
        ShellFlow.idle(100);
        assertTrue(game.isFinishing());
    }
}
