package com.solsatra.android.GAND.GloftGC20.MCGmorderncombat2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.GAND.GloftGC20.ShellFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The game from the carousel's PLAY: splash, sound prompt, main menu, the mission, and Back with the quit dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GloftSAN2Test {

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
        GloftSAN2 game = ShellFlow.play(GloftSAN2.class);
        // The splash (state 2) paints its sprite over the black screen.
        waitFor(game, 2);
        run(game, 200);
        assertTrue(ShellFlow.shows(game));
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
        // PLAY, the menu's first entry, loads the mission (state 4); once loaded, fire starts it.
        fire(game);
        for (int i = 0; i < 300 && GameWorld.currentKey != 17; i++) {
            run(game, 50);
            if (GameWorld.currentKey == 4 && GameWorld.confirmPressed) {
                fire(game);
            }
        }
        assertEquals(17, GameWorld.currentKey);
        // The mission shows the player on the level, and holding 6 walks it to the right.
        run(game, 200);
        assertTrue(ShellFlow.shows(game));
        int x = GameWorld.player.posX2;
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 54));
        for (int i = 0; i < 10; i++) {
            run(game, 50);
        }
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 54));
        run(game, 50);
        assertTrue(GameWorld.player.posX2 > x);
        // Back opens the quit dialog, and Yes ends the game.
        assertTrue(ShellFlow.quit(game));
    }
}
