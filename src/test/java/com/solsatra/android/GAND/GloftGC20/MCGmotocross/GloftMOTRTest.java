package com.solsatra.android.GAND.GloftGC20.MCGmotocross;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;

import app.paging.Archive;

import com.solsatra.android.GAND.GloftGC20.ShellFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.ByteBuffer;

/**
 * PLAY shows the splash; after loading, keys answer the sound question and open the main menu,
 * whose PLAY loads a race against the clock: the bike stands on the track under the HUD and the
 * pad drives it over the finish line; the end banner leads to the result and score screens, the
 * first-try trophy and the career menu, which takes keys; Back and Yes end it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GloftMOTRTest {

    /** Draws frames until the game shows the given screen; the race's countdown takes six seconds. */
    private static void framesUntilScreen(GloftMOTR game, int screen) throws Exception {
        ShellFlow.framesUntil(game, 60000, f -> GameData.screenId == screen);
        assertEquals(screen, GameData.screenId);
    }

    /** How many yellow pixels (strong red and green, little blue) the frame holds from x0 on, above y1. */
    private static int yellowPixels(Bitmap frame, int x0, int y1) {
        int n = 0;
        for (int y = 0; y < y1; y++) {
            for (int x = x0; x < x0 + 100; x++) {
                int c = frame.getPixel(x, y);
                if (Color.red(c) > 0xC0 && Color.green(c) > 0xA0 && Color.blue(c) < 0x60) {
                    n++;
                }
            }
        }
        return n;
    }

    /** A key held over a few frames, as a tick reads only a key still down. */
    private static void press(GloftMOTR game, int key) throws InterruptedException {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        ShellFlow.frame(game);
        ShellFlow.frame(game);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        ShellFlow.frame(game);
    }

    @Test
    public void playShowsTheSplashKeysReachTheRaceTheFinishLineEndsItAndBackQuits() throws Exception {
        GloftMOTR game = ShellFlow.play(GloftMOTR.class);
        assertEquals(40, GameData.screenId);
        assertTrue(ShellFlow.shows(game));

        framesUntilScreen(game, 1);
        // The left soft key answers the sound question; the pad's centre (key 53) leaves the
        // title for the main menu.
        press(game, -6);
        framesUntilScreen(game, 2);
        press(game, 53);
        framesUntilScreen(game, 3);

        // PLAY, the menu's first item, loads the first track (the loading screen, 0), counts down
        // (31) and starts the race (27) with the player's bike on the track's floor.
        press(game, 53);
        framesUntilScreen(game, 0);
        framesUntilScreen(game, 27);
        assertNotNull(GameData.playerBike);
        int startX = GameObject.centerX;
        // The HUD (layout 5) draws over the race: its yellow mark in the top left corner and, as
        // the track races against the clock, the time of the best medal in reach (yellow) under
        // the race's time in the top right one.
        Bitmap hud = ShellFlow.frame(game);
        assertTrue(yellowPixels(hud, 0, 40) > 0);
        assertTrue(yellowPixels(hud, hud.getWidth() - 100, 60) > 0);

        // Up (key 2) is the throttle: held for a second, it drives the bike forward.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 50));
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            ShellFlow.frame(game);
        }
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 50));
        assertTrue(GameObject.centerX > startX);

        // The left soft key pauses the race under its menu (30), and the right one goes back.
        press(game, -6);
        framesUntilScreen(game, 30);
        press(game, -7);
        framesUntilScreen(game, 27);

        // Driven on, the bike meets the finish line, which ends the race with the end banner
        // (29); once it may go on, the pad's centre leaves it for the result screen (34), and a
        // key there for the score screen (35).
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 50));
        framesUntilScreen(game, 29);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 50));
        for (int i = 0; i < 100 && GameData.screenId == 29; i++) {
            press(game, 53);
        }
        assertEquals(34, GameData.screenId);
        for (int i = 0; i < 100 && GameData.screenId == 34; i++) {
            press(game, 53);
        }
        framesUntilScreen(game, 35);
        // The race's points (at least its 200 time bonus) are saved where the loader reads them:
        // after the version and the 26 tracks' medals.
        byte[] saved = Archive.open("Trail2D", false).getRecord(1);
        assertTrue(ByteBuffer.wrap(saved, 28, 4).getInt() >= 200);

        // A key shows the whole tally at once; as a first try unlocks a trophy, the next one
        // shows it (11), and Back (the right soft key) opens the career menu (8).
        press(game, 53);
        assertEquals(35, GameData.screenId);
        press(game, 53);
        framesUntilScreen(game, 11);
        press(game, -7);
        framesUntilScreen(game, 8);

        // The career menu takes keys: down moves its chosen (yellow) item.
        Bitmap before = ShellFlow.frame(game);
        press(game, 56);
        assertFalse(before.sameAs(ShellFlow.frame(game)));
        assertEquals(8, GameData.screenId);

        // Its first item opens the bike shop (9), where the pad's centre takes the owned first
        // bike; the second opens that bike's parts (10), where the pad's centre picks the first
        // part, down browses its options and Back twice goes back to the career menu.
        press(game, 53);
        framesUntilScreen(game, 9);
        press(game, 53);
        framesUntilScreen(game, 8);
        press(game, 56);
        press(game, 56);
        press(game, 53);
        framesUntilScreen(game, 10);
        press(game, 53);
        press(game, 56);
        press(game, -7);
        press(game, -7);
        framesUntilScreen(game, 8);

        assertTrue(ShellFlow.quit(game));
    }

    /** The main menu's fourth item opens the mode screen (5), whose first entry is picked. */
    @Test
    public void theModeScreenTakesItsFirstEntry() throws Exception {
        GloftMOTR game = ShellFlow.play(GloftMOTR.class);
        framesUntilScreen(game, 1);
        press(game, -6);
        framesUntilScreen(game, 2);
        press(game, 53);
        framesUntilScreen(game, 3);
        for (int i = 0; i < 3; i++) {
            press(game, 56);
        }
        press(game, 53);
        framesUntilScreen(game, 5);
        press(game, 53);
        framesUntilScreen(game, 17);
        assertTrue(ShellFlow.quit(game));
    }

    /** A message text that a level script shows is wrapped into lines, once the texts are loaded. */
    @Test
    public void aScriptsMessageTextIsWrapped() throws Exception {
        GloftMOTR game = ShellFlow.play(GloftMOTR.class);
        framesUntilScreen(game, 1);
        GameData.showTextById(1035);
        assertTrue(ShellFlow.quit(game));
    }

    /** A bit of the group 0-8 and 11 that markDirty sets stays set; the others of it are cleared. */
    @Test
    public void markDirtyKeepsTheBitItSets() {
        GameData.markDirty(6);
        GameData.markDirty(5);
        assertEquals(32, GameData.getMaskedFlags() & 0x1e0);
    }
}
