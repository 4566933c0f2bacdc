package com.solsatra.android.GAND.GloftGC20.MCGbrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import com.solsatra.android.GAND.GloftGC20.ShellFlow;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The game from the carousel's PLAY: it loads and paints, the date entry leads to the main menu,
 * over which the first-run tutorial's message box shows; the pad moves between the rows, the
 * records (state 46) and the play modes (41) open and go back, and a trial's game, the rotating
 * walls (62), shows its intro, plays a round to its result screen and returns to the main menu;
 * Back and Yes end it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GloftBRC3Test {

    private static final int UP = 50;
    private static final int LEFT = 52;
    private static final int FIRE = 53;
    private static final int RIGHT = 54;
    private static final int DOWN = 56;
    private static final int BACK = -7;

    /** Draws frames until the game's state is the given one; the game thread loads meanwhile. */
    private static void framesUntilState(GloftBRC3 game, int state) throws Exception {
        ShellFlow.framesUntil(game, 120000, f -> GameEngine.currentState == state);
        assertEquals(state, GameEngine.currentState);
    }

    /** The state reached and ten frames more, for a menu's panel to slide in and take keys. */
    private static void settleIn(GloftBRC3 game, int state) throws Exception {
        framesUntilState(game, state);
        for (int i = 0; i < 10; i++) {
            ShellFlow.frame(game);
        }
    }

    /** A key held over one frame, as a person presses it, and released before the next. */
    private static void press(GloftBRC3 game, int keyCode) throws InterruptedException {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        ShellFlow.frame(game);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        ShellFlow.frame(game);
    }

    /** A key pressed and released within one frame. */
    private static void tap(GloftBRC3 game, int keyCode) throws InterruptedException {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        ShellFlow.frame(game);
    }

    @Test
    public void playReachesTheMainMenuOpensItsItemsAndPlaysARound() throws Exception {
        GloftBRC3 game = ShellFlow.play(GloftBRC3.class);
        // After loading, the first screen shows a message, then a popup (state 55) waits for a key.
        framesUntilState(game, 66);
        assertTrue(ShellFlow.shows(game));
        framesUntilState(game, 55);
        press(game, FIRE);
        framesUntilState(game, 56);

        // The date is confirmed: the main menu's two rows slide in.
        press(game, FIRE);
        assertEquals(2, GameEngine.currentState);
        Bitmap menu = ShellFlow.frame(game);
        assertTrue(ShellFlow.shows(game));
        // A first run: once the rows are in, the tutorial message (412) opens; its box stands
        // where the menu showed nothing. The centre key closes it.
        framesUntilState(game, 53);
        assertEquals(412, GameEngine.messageId);
        for (int i = 0; i < 5; i++) {
            ShellFlow.frame(game);
        }
        Bitmap message = ShellFlow.frame(game);
        int x = (GameEngine.listX + GameEngine.listWidth / 2) * message.getWidth() / 240;
        int y = (GameEngine.listY + GameEngine.listHeight / 2) * message.getHeight() / 320;
        assertNotEquals(menu.getPixel(x, y), message.getPixel(x, y));
        press(game, FIRE);
        settleIn(game, 2);

        // The main row's first item opens the records (46), the right soft key goes back.
        press(game, FIRE);
        settleIn(game, 46);
        press(game, BACK);
        settleIn(game, 2);
        // Up moves to the top row's last item, which opens the play modes (41); back again.
        press(game, UP);
        press(game, FIRE);
        settleIn(game, 41);
        press(game, BACK);
        settleIn(game, 2);

        // The second play mode lists the first trial's games; its second game is the rotating
        // walls. After the difficulty, the game loads, waits for a key, and its intro (10) plays
        // over it.
        press(game, FIRE);
        settleIn(game, 41);
        press(game, DOWN);
        press(game, FIRE);
        settleIn(game, 42);
        press(game, DOWN);
        press(game, FIRE);
        settleIn(game, 6);
        press(game, FIRE);
        framesUntilState(game, 60);
        press(game, FIRE);
        framesUntilState(game, 10);
        framesUntilState(game, 62);

        // A key tapped within one frame turns the walls; the ball drops into the target within
        // four turns, and the round's result screen (11) shows over the walls.
        for (int turn = 0; turn < 6 && GameEngine.currentState != 11; turn++) {
            tap(game, LEFT);
            for (int i = 0; i < 20 && GameEngine.currentState != 11; i++) {
                ShellFlow.frame(game);
            }
        }
        assertEquals(11, GameEngine.currentState);
        framesUntilState(game, 62);

        // The game's clock runs for 50 s; the test runs it down. The final result (12) and the
        // trial's prompt (25) lead back: the menus reload, and on a first run the menu's first
        // message (104) shows over the main menu before it takes keys again.
        Field timeLeft = GameEngine.class.getDeclaredField("timeLeft");
        timeLeft.setAccessible(true);
        timeLeft.setLong(null, 100L);
        framesUntilState(game, 12);
        framesUntilState(game, 25);
        press(game, FIRE);
        press(game, FIRE);
        settleIn(game, 53);
        assertEquals(104, GameEngine.messageId);
        press(game, FIRE);
        settleIn(game, 2);

        // The trial's first game is one whose code is lost: after its intro, its round ends at
        // once in the final result, and the main menu takes keys again (its first message, 105).
        press(game, DOWN);
        press(game, FIRE);
        settleIn(game, 41);
        press(game, DOWN);
        press(game, FIRE);
        settleIn(game, 42);
        press(game, UP);
        press(game, FIRE);
        settleIn(game, 6);
        press(game, FIRE);
        framesUntilState(game, 60);
        press(game, FIRE);
        framesUntilState(game, 12);
        settleIn(game, 53);
        press(game, FIRE);
        settleIn(game, 2);
        press(game, FIRE);
        settleIn(game, 53);
        assertEquals(105, GameEngine.messageId);

        assertTrue(ShellFlow.quit(game));
    }

    /** The first popup's right soft key opens the name entry (54), which draws its letters and takes one. */
    @Test
    public void nameEntryDrawsItsLettersAndTakesOne() throws Exception {
        GloftBRC3 game = ShellFlow.play(GloftBRC3.class);
        framesUntilState(game, 55);
        press(game, BACK);
        settleIn(game, 54);
        press(game, RIGHT);
        press(game, FIRE);
        Field code = GameEngine.class.getDeclaredField("enteredCode");
        code.setAccessible(true);
        assertEquals("B", code.get(null));
        assertTrue(ShellFlow.quit(game));
    }

    /** A 7 by 5 maze, built as initLevel builds it, is carved through all its cells with shared walls. */
    @Test
    public void carvingANonSquareMazeOpensEachSharedWallOnBothCells() throws Exception {
        GameEngine.boardRows3 = 7;
        GameEngine.boardCols = 5;
        GameEngine.cells = new MazeWalker[7][5];
        for (int x = 0; x < 7; x++) {
            for (int y = 0; y < 5; y++) {
                GameEngine.cells[x][y] = new MazeWalker();
                GameEngine.cells[x][y].row = x;
                GameEngine.cells[x][y].column = y;
            }
        }
        String[] names = {"cellTotal", "visitedCells", "visitedCount"};
        Object[] values = {35, new MazeWalker[35], 0};
        for (int i = 0; i < 3; i++) {
            Field field = GameEngine.class.getDeclaredField(names[i]);
            field.setAccessible(true);
            field.set(null, values[i]);
        }
        Method carve = GameEngine.class.getDeclaredMethod("carveMaze", MazeWalker.class);
        carve.setAccessible(true);
        carve.invoke(null, GameEngine.cells[6][4]);
        for (int x = 0; x < 7; x++) {
            for (int y = 0; y < 5; y++) {
                assertTrue(GameEngine.cells[x][y].finished);
                assertEquals(x < 6 ? GameEngine.cells[x + 1][y].openSides[0] : 1, GameEngine.cells[x][y].openSides[2]);
                assertEquals(y < 4 ? GameEngine.cells[x][y + 1].openSides[1] : 1, GameEngine.cells[x][y].openSides[3]);
            }
        }
    }
}
