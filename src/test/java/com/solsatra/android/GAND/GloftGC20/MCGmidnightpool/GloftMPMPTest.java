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
 * balls shaded in their colours; the right key aims the cue ball at the right side pocket, the fire
 * key shoots it, it rolls and is potted there; Back and Yes end it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GloftMPMPTest {

    @Test
    public void playAimsFiresPotsTheCueBallAndBackEndsIt() throws Exception {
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
        Unit cue = GameState.player;

        // Held, the right key turns the aim clockwise on each frame of the game's worker thread,
        // from straight up the table (4096) to the right side pocket (about 1800 of 16384).
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        for (int i = 0; i < 2000 && GameState.angleInput > 1900; i++) {
            Thread.sleep(2);
        }
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(GameState.angleInput <= 1900 && GameState.angleInput > 1600);

        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        // The shot is taken on the worker's next frame; the physics then rolls the cue ball into
        // the pocket.
        for (int i = 0; i < 200 && !cue.dead; i++) {
            Thread.sleep(20);
        }
        assertEquals(shots + 1, GameState.shots);
        // Potted: the stand-in racks a new table once the balls rest, so the pocket is found by
        // where it stands.
        assertEquals(PathConstants.POCKETS[3][0], cue.attackTarget.x);
        assertEquals(PathConstants.POCKETS[3][1], cue.attackTarget.y);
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
