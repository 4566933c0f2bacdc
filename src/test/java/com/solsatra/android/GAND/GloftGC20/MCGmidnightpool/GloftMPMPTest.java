package com.solsatra.android.GAND.GloftGC20.MCGmidnightpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.GAND.GloftGC20.ShellFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * PLAY on the carousel starts the game's loop on the table whose pockets tableSize builds, with the
 * balls shaded in their colours; the pad's 6 aims the cue ball, its 5 shoots it, and the ball it
 * meets is potted; Back and Yes end it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GloftMPMPTest {

    /** The on-screen pad's codes (ClassicControls.pressKey): 5 fire, 6 right. */
    private static final int PAD_FIRE = 53;
    private static final int PAD_RIGHT = 54;

    @Test
    public void thePadAimsAndShootsAndTheBallItMeetsIsPotted() throws Exception {
        GloftMPMP game = ShellFlow.play(GloftMPMP.class);
        assertTrue(ShellFlow.shows(game));
        for (int i = 0; i < 6; i++) {
            assertEquals(PathConstants.POCKETS[i][0], GameState.spawnList[i].x);
            assertEquals(PathConstants.POCKETS[i][1], GameState.spawnList[i].y);
        }
        // Each ball's shaded 9 * 9 sprite, at its centre, has the strongest channel of its colour.
        for (Unit ball = GameState.firstUnit; ball != null; ball = ball.group) {
            int pixel = GameState.palettes[ball.typeIndex][4 * 9 + 4];
            assertTrue(pixel >>> 24 != 0);
            assertEquals(strongest(GameConfig.ballColors[ball.massFactor]), strongest(pixel));
        }
        int shots = GameState.shots;

        // Held, the pad's 6 turns the aim clockwise on the frames of the game's worker thread, off
        // straight up the table (4096), towards the rack.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, PAD_RIGHT));
        for (int i = 0; i < 2000 && GameState.angleInput == 4096; i++) {
            Thread.sleep(2);
        }
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, PAD_RIGHT));
        assertTrue(GameState.angleInput < 4096 && GameState.angleInput > 3800);

        // The pad's 5 shoots on the worker's next frame; the cue ball meets the rack's front ball,
        // which homes on a pocket and is potted.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, PAD_FIRE));
        for (int i = 0; i < 300 && GameState.potted == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(shots + 1, GameState.shots);
        assertEquals(1, GameState.potted);
        ShellFlow.frame(game);

        assertTrue(ShellFlow.quit(game));
    }

    /** 0, 1 or 2 for red, green or blue: the first of the strongest channels. */
    private static int strongest(int rgb) {
        int r = rgb >> 16 & 0xff;
        int g = rgb >> 8 & 0xff;
        int b = rgb & 0xff;
        return r >= g && r >= b ? 0 : g >= b ? 1 : 2;
    }
}
