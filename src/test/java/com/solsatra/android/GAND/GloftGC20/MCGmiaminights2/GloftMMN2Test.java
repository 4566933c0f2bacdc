package com.solsatra.android.GAND.GloftGC20.MCGmiaminights2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.GAND.GloftGC20.ShellFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The game from the carousel's PLAY: its frames, keys, the photo screen, and Back with the quit dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GloftMMN2Test {

    @Test
    public void playFromCarouselPaintsTakesKeysAndBackEnds() throws Exception {
        GloftMMN2 game = ShellFlow.play(GloftMMN2.class);
        assertTrue(ShellFlow.shows(game));

        assertEquals(0, GameCanvas.state);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(1, GameCanvas.state);

        // The left soft key opens the photo screen; 5 takes a photo, 5 again keeps it and goes back.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, -6));
        assertTrue(game.activeGameView instanceof GameScreen);
        assertTrue(ShellFlow.shows(game));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 53));
        assertEquals(1, GameScreen.cameraState);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 53));
        assertEquals(1, GameCanvas.photoId);
        assertSame(GloftMMN2.gameLogic, game.activeGameView);
        awaitCity();

        // Opened again, the right soft key goes back to the city without a photo.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, -6));
        assertTrue(game.activeGameView instanceof GameScreen);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, -7));
        assertEquals(-1, GameCanvas.photoId);
        assertSame(GloftMMN2.gameLogic, game.activeGameView);
        assertTrue(ShellFlow.shows(game));
        awaitCity();

        int x = Actor.player.posX;
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertNotEquals(x, Actor.player.posX);

        assertTrue(ShellFlow.quit(game));
    }

    /**
     * A walker's route is a shortest one, with the costs a walker searches with (Actor.moveTo):
     * from (5,4) to (3,0) past a wall at (4,1) takes 4 steps.
     */
    @Test
    public void aWalkerTakesAShortestRoute() {
        byte[] grid = new byte[6 * 6];
        grid[1 * 6 + 4] = 1;
        PathFinder finder = new PathFinder();
        finder.setup(6, 6, grid, 10, 3, 0);
        finder.findPath(5, 4, 0, 3, 0);
        assertEquals(4, finder.pathLength);
    }

    /** The game's loop takes state 98, back from the photo screen, on to the city (1). */
    private static void awaitCity() throws InterruptedException {
        for (int i = 0; i < 100 && GameCanvas.state != 1; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, GameCanvas.state);
    }
}
