package com.solsatra.android.GAND.GloftGC20.MCGdetectiveridley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.paging.Archive;

import com.solsatra.android.GAND.GloftGC20.ShellFlow;
import com.solsatra.android.wrapper.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * PLAY on the carousel starts the game's loop; the splash loads the packs and opens the sound
 * prompt; a key answers it; the loader runs its steps and the title shows; a key leaves it for the
 * main menu, whose items show with a cursor that the pad's 2 and 8 move; New game runs the loader's
 * steps for the first case and opens the case intro (105), whose prompt blinks, and a key the case
 * scene (101), which draws the room; Back and Yes end the game.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GloftARTWTest {

    @Test
    public void playReachesTheMenuWhoseNewGameOpensTheFirstCaseAndBackEndsIt() throws Exception {
        GloftARTW game = ShellFlow.play(GloftARTW.class);
        assertTrue(ShellFlow.shows(game));
        // The splash loads the packs once it has shown for two seconds, then opens the sound prompt.
        ShellFlow.framesUntil(game, 20000, f -> GameCanvas.currentState == 3 && GameCanvas.dialogVisible);
        assertEquals(3, GameCanvas.currentState);
        assertTrue(GameCanvas.dialogVisible);

        // The pad's centre key (code 53) closes the prompt, and the loading screen (state 4) follows.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 53));
        ShellFlow.framesUntil(game, 5000, f -> GameCanvas.currentState != 3);
        assertEquals(4, GameCanvas.currentState);

        // The loader runs the start-up steps (mainMenu), one a tick, up to the sound requests
        // (step 141); then step 36's request opens the title (state 5).
        ShellFlow.framesUntil(game, 20000, f -> GameCanvas.currentState != 4);
        assertEquals(5, GameCanvas.currentState);
        assertTrue(ShellFlow.shows(game));

        // The centre key leaves the title for the main menu (state 6).
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 53));
        ShellFlow.framesUntil(game, 5000, f -> GameCanvas.currentState != 5);
        assertEquals(6, GameCanvas.currentState);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 53));

        // The menu lists its items less those a first run marks out: New game (text 64), 78, 83.
        ShellFlow.frame(game);
        assertEquals(3, GameCanvas.itemCount);
        assertEquals(64, GameCanvas.itemSlots[0]);
        assertEquals(0, GameCanvas.cursor);
        assertTrue(ShellFlow.shows(game));

        // The pad's 8 moves the cursor down, its 2 back up.
        press(game, 56, () -> GameCanvas.cursor == 1);
        assertEquals(1, GameCanvas.cursor);
        press(game, 50, () -> GameCanvas.cursor == 0);
        assertEquals(0, GameCanvas.cursor);

        // New game loads the first case (state 4 with the defaultOrder steps), then the game
        // (state 18) opens on the case intro (screen 105).
        press(game, 53, () -> GameCanvas.currentState == 4);
        assertEquals(4, GameCanvas.currentState);
        ShellFlow.framesUntil(game, 120000, f -> GameCanvas.currentState != 4);
        assertEquals(18, GameCanvas.currentState);
        assertEquals(105, GameCanvas.state);

        // Once the intro has faded in, its prompt (text 40 in make_packs.py's 0xFF204080 font)
        // blinks at y 298 every 512 ms; the centre key then opens the case scene, which draws the
        // room.
        Bitmap intro = ShellFlow.framesUntil(game, 20000, f -> f != null && f.getPixel(f.getWidth() / 2, f.getHeight() * 298 / 320) == 0xFF204080);
        assertEquals(0xFF204080, intro.getPixel(intro.getWidth() / 2, intro.getHeight() * 298 / 320));
        press(game, 53, () -> GameCanvas.state == 101);
        assertEquals(101, GameCanvas.state);
        assertTrue(showsFloor(ShellFlow.frame(game)));

        assertTrue(ShellFlow.quit(game));
    }

    /** Answers the sound prompt and leaves the title for the main menu (state 6). */
    private static void toMainMenu(GloftARTW game) throws Exception {
        ShellFlow.framesUntil(game, 20000, f -> GameCanvas.currentState == 3 && GameCanvas.dialogVisible);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 53));
        ShellFlow.framesUntil(game, 20000, f -> GameCanvas.currentState == 5);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 53));
        ShellFlow.framesUntil(game, 5000, f -> GameCanvas.currentState == 6);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 53));
    }

    @Test
    public void optionsDrawTheirTitleNewGameStoresTheSaveAndATouchIsTaken() throws Exception {
        GloftARTW game = ShellFlow.play(GloftARTW.class);
        toMainMenu(game);

        // Item 78 opens the options, whose title is frame 162 of sprite 0 (make_packs.py's grey
        // mark) centred at the top; the right soft key goes back to the menu.
        press(game, 56, () -> GameCanvas.cursor == 1);
        press(game, 53, () -> GameCanvas.currentState == 10);
        Bitmap options = ShellFlow.frame(game);
        assertEquals(0xFF909090, options.getPixel(options.getWidth() * 116 / 240, options.getHeight() * 2 / 320));
        press(game, -7, () -> GameCanvas.currentState == 6);
        press(game, 50, () -> GameCanvas.cursor == 0);

        // New game, with no save yet, writes its fresh progress to the game's record store.
        press(game, 53, () -> GameCanvas.currentState == 4);
        assertEquals(1, Archive.open("AroundTheWorld", true).getNumRecords());

        // A finger on the game's picture, down and up, reaches the game without an error.
        View view = game.activeGameView.getView();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        assertTrue(ShellFlow.quit(game));
    }

    @Test
    public void theMainMenusExitEndsTheGame() throws Exception {
        GloftARTW game = ShellFlow.play(GloftARTW.class);
        toMainMenu(game);

        // Item 83, the third, asks first (dialog 39); the pad's 4 moves to Yes and 5 confirms it.
        press(game, 56, () -> GameCanvas.cursor == 1);
        press(game, 56, () -> GameCanvas.cursor == 2);
        press(game, 53, () -> GameCanvas.dialogVisible);
        press(game, 52, () -> GameCanvas.selectedButton == 0);
        press(game, 53, () -> game.isFinishing());
        assertTrue(game.isFinishing());
        // Its view, still shown until the activity goes, draws once more without an error.
        ShellFlow.frame(game);
    }

    @Test
    public void aFullSaveReadsBackItsLevelCursorAndFlags() {
        AppContext.setActivity(Robolectric.buildActivity(Activity.class).create().get());
        GameCanvas.saveData = null;
        GameCanvas.cameraX2 = 2;
        GameState.cursorX = 3;
        GameState.flagValues[0] = 4;
        GameCanvas.saveGame(false);
        GameState.cursorX = 0;
        GameState.flagValues[0] = 0;
        // The main menu's read, which jumps past the state block.
        GameCanvas.loadSaveData(false, false, false);
        assertEquals(3, GameState.cursorX);
        assertEquals(4, GameState.flagValues[0]);
        // Continue's read restores the saved level.
        GameCanvas.cameraX2 = 0;
        GameCanvas.loadSaveData(false, true, false);
        assertEquals(2, GameCanvas.cameraX2);
        // The other cases start from a clean level, cursor and flags.
        GameCanvas.cameraX2 = GameState.cursorX = GameState.flagValues[0] = 0;
    }

    /**
     * Presses and releases a pad key, running frames until done holds or a few have passed. The
     * frames before it let the game's key repeat (a press within 300 ms of the last counts as held)
     * lapse, so one press moves once.
     */
    private static void press(GloftARTW game, int code, java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 4; i++) {
            ShellFlow.frame(game);
        }
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        for (int i = 0; i < 10 && !done.getAsBoolean(); i++) {
            ShellFlow.frame(game);
        }
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        for (int i = 0; i < 10 && !done.getAsBoolean(); i++) {
            ShellFlow.frame(game);
        }
    }

    /** True when the frame shows the room's floor colour (make_packs.py's 0xFFB09060). */
    private static boolean showsFloor(Bitmap frame) {
        for (int y = 0; y < frame.getHeight(); y += 4) {
            for (int x = 0; x < frame.getWidth(); x += 4) {
                if (frame.getPixel(x, y) == 0xFFB09060) {
                    return true;
                }
            }
        }
        return false;
    }
}
