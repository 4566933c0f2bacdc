package com.solsatra.android.GAND.GloftGC20.MCGlittle_big_city_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.obrora.GameCanvas;

import com.solsatra.android.GAND.GloftGC20.ShellFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The game from the carousel's PLAY: its frames, keys that open the city and move its camera, a
 * tap that collects from a finished building, a tap that pays for a production or is refused
 * short of coins, Back and Yes; started again, the saved city.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GloftCITYTest {

    @Test
    public void playPaintsTakesKeysCollectsAndPaysOnATapAndStartsAgainFromTheSave() throws Exception {
        GloftCITY game = ShellFlow.play(GloftCITY.class);
        assertTrue(ShellFlow.shows(game));

        assertEquals(GameEngine.STATE_TITLE, GameEngine.currentState);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(GameEngine.STATE_CITY, GameEngine.currentState);
        ShellFlow.frame(game);
        assertTrue(ShellFlow.shows(game));

        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(24, GameEngine.cameraX);

        // The second building (category 2) produces for 2 s, then waits in mode 13 to be collected
        CityBuilding shop = GameEngine.board.buildings[1];
        ShellFlow.framesUntil(game, 20000, f -> shop.mode == 13);
        assertEquals(13, shop.mode);

        // A tap at its place collects (mode 14), and 1 s later pays its 10 coins and produces again
        int coins = GameEngine.money;
        tap(game.activeGameView.getView(), shop.posX - GameEngine.cameraX + 24, shop.posY - GameEngine.cameraY + 12);
        assertEquals(14, shop.mode);
        ShellFlow.framesUntil(game, 20000, f -> shop.mode == 3);
        assertEquals(3, shop.mode);
        assertEquals(coins + 10, GameEngine.money);
        ShellFlow.frame(game);
        assertTrue(shop.elapsed >= 0 && shop.elapsed <= shop.duration);

        // The first building (category 0) waits idle (mode 15) for a paid start: short of its
        // price (50 coins) a tap is refused; with the coins, it takes them and produces (mode 3)
        CityBuilding house = GameEngine.board.buildings[0];
        assertEquals(0, house.category);
        assertEquals(15, house.mode);
        coins = GameEngine.money;
        GameEngine.money = 49;
        tap(game.activeGameView.getView(), house.posX - GameEngine.cameraX + 24, house.posY - GameEngine.cameraY + 12);
        assertEquals(15, house.mode);
        assertEquals(49, GameEngine.money);
        GameEngine.money = coins;
        tap(game.activeGameView.getView(), house.posX - GameEngine.cameraX + 24, house.posY - GameEngine.cameraY + 12);
        assertEquals(3, house.mode);
        assertEquals(coins - 50, GameEngine.money);

        // Leaving saves the city; started again, the game loads it as it was
        assertTrue(ShellFlow.quit(game));
        game = ShellFlow.play(GloftCITY.class);
        assertTrue(ShellFlow.shows(game));
        CityBuilding loaded = GameEngine.board.buildings[1];
        assertTrue(loaded != shop);
        assertEquals(shop.buildingId, loaded.buildingId);
        assertEquals(shop.posX, loaded.posX);
        assertEquals(shop.posY, loaded.posY);
        assertEquals(shop.mode, loaded.mode);
        assertEquals((int) shop.timerStart, loaded.timerStart);
        assertEquals(5, GameEngine.objectCount);

        assertTrue(ShellFlow.quit(game));
    }

    /** A finger down and up on the game's view where the game draws its point x, y. */
    private static void tap(View view, int x, int y) {
        float viewX = x * view.getWidth() / (float) GameCanvas.instance.getWidth();
        float viewY = y * view.getHeight() / (float) GameCanvas.instance.getHeight();
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, viewX, viewY, 0);
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, viewX, viewY, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }
}
