package com.solsatra.android.GAND.GloftGC20.MCGmorderncombat2;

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
public class GloftSAN2Test {

    private static int colours(Bitmap frame) {
        HashSet<Integer> seen = new HashSet<>();
        for (int x = 0; x < frame.getWidth(); x += 5) {
            for (int y = 0; y < frame.getHeight(); y += 5) {
                seen.add(frame.getPixel(x, y));
            }
        }
        return seen.size();
    }

    /** Drawing the view runs the game's loop: each frame hands it the next tick. */
    private static void run(GloftSAN2 game, int ms) throws InterruptedException {
        ShellFlow.idle(ms);
        Thread.sleep(ms);
        ShellFlow.frame(game);
    }

    /** The pad's 5 key, down then up. */
    private static void fire(GloftSAN2 game) throws InterruptedException {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 53));
        run(game, 100);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 53));
        run(game, 100);
    }

    private static void waitFor(GloftSAN2 game, int state) throws InterruptedException {
        for (int i = 0; i < 300 && GameWorld.currentKey != state; i++) {
            run(game, 50);
        }
    }

    @Test
    public void playPaintsAnswersTheFireKeyAndQuits() throws Exception {
        // A new process: the carousel builds its game list afresh, not after an earlier test's.
        GameScreenLauncher.gameList.clear();
        GloftSAN2 game = ShellFlow.play(GloftSAN2.class);
        // The splash (state 2) paints its sprite over the black screen.
        waitFor(game, 2);
        run(game, 200);
        assertTrue(colours(ShellFlow.frame(game)) > 1);
        // After the loading bar comes the sound prompt (state 3): fire answers it, and a second
        // fire leaves for state 6.
        waitFor(game, 3);
        assertEquals(3, GameWorld.currentKey);
        fire(game);
        for (int i = 0; i < 100 && GameWorld.finishedStage; i++) {
            run(game, 50);
        }
        fire(game);
        waitFor(game, 6);
        assertEquals(6, GameWorld.currentKey);
        // Back opens the quit dialog, and Yes ends the game.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShellFlow.idle(100);
        ClassicControls.quitDialog.findViewById(R.id.ibtn_yes).performClick();
        ShellFlow.idle(100);
        assertTrue(game.isFinishing());
    }
}
