package com.solsatra.android.GAND.GloftGC20.MCGbrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import app.obrora.ClassicControls;

import com.solsatra.android.GAND.GloftGC20.R;
import com.solsatra.android.GAND.GloftGC20.ShellFlow;
import com.solsatra.android.wrapper.GameScreenLauncher;

import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GloftBRC3Test {

    private static int colours(Bitmap frame) {
        HashSet<Integer> seen = new HashSet<>();
        for (int x = 0; x < frame.getWidth(); x += 3) {
            for (int y = 0; y < frame.getHeight(); y += 3) {
                seen.add(frame.getPixel(x, y));
            }
        }
        return seen.size();
    }

    /** Draws frames until the game's state is the given one; the game thread loads meanwhile. */
    private static void framesUntilState(GloftBRC3 game, int state) throws InterruptedException {
        for (int i = 0; i < 400 && GameEngine.currentState != state; i++) {
            Thread.sleep(20);
            ShellFlow.idle(20);
            ShellFlow.frame(game);
        }
        assertEquals(state, GameEngine.currentState);
    }

    @Test
    public void playLoadsAndPaintsAKeyMovesOnAndBackQuits() throws Exception {
        // The carousel appends its games to this static list; entries left by earlier tests in the
        // same sandbox would move the game's page.
        GameScreenLauncher.gameList.clear();
        GloftBRC3 game = ShellFlow.play(GloftBRC3.class);
        // After loading, the first screen shows a message, then a popup (state 55) waits for a key.
        framesUntilState(game, 66);
        assertTrue(colours(ShellFlow.frame(game)) > 1);
        framesUntilState(game, 55);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        framesUntilState(game, 56);

        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShellFlow.idle(100);
        assertTrue(ClassicControls.quitDialog.isShowing());
        ClassicControls.quitDialog.findViewById(R.id.ibtn_yes).performClick();
        ShellFlow.idle(100);
        assertTrue(game.isFinishing());
    }
}
