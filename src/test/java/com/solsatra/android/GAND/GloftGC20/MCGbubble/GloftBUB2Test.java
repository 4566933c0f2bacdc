package com.solsatra.android.GAND.GloftGC20.MCGbubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.GAND.GloftGC20.ShellFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The game's job: PLAY on its carousel page starts it and it paints; a shot pops a same-coloured
 * group of three, which scores and, emptying the board, ends the wave; a second round from the
 * game's menu plays the same; Back and Yes end it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GloftBUB2Test {

    private static void key(GloftBUB2 game, int code) throws InterruptedException {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        Thread.sleep(200);
    }

    private static void waitFor(int state) throws InterruptedException {
        for (int i = 0; i < 100 && GameEngine.gameState != state; i++) {
            Thread.sleep(20);
        }
    }

    /** PLAY from the game's menu, one shot straight up, and the wait for the wave's end. */
    private static void playARound(GloftBUB2 game) throws InterruptedException {
        key(game, KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(1);
        assertEquals(1, GameEngine.gameState);
        assertEquals(2, BaseUnit.unitCount);
        int score = GameEngine.score;

        // The level's two red bubbles and the red shot pop, which empties the board and ends the
        // wave: the game goes back to its menu.
        key(game, KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(0);
        assertEquals(0, GameEngine.gameState);
        assertEquals(0, BaseUnit.unitCount);
        assertTrue(GameEngine.score > score);
    }

    @Test
    public void playTwoRoundsFromTheCarouselThenBackQuits() throws InterruptedException {
        GloftBUB2 game = ShellFlow.play(GloftBUB2.class);
        assertTrue(ShellFlow.shows(game));

        playARound(game);
        playARound(game);
        assertTrue(ShellFlow.quit(game));
    }
}
