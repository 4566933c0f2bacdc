package com.solsatra.android.GAND.GloftGC20.MCGmorderncombat2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.GAND.GloftGC20.ShellFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The game from the carousel's PLAY: splash, sound prompt, main menu, the mission with its enemy
 * and the player's fire, and Back with the quit dialog.
 */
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

    /**
     * The mission's first unit of a kind: 1 the enemy, 2 a bullet of the player's (type 0) that
     * has flown left of the point it was fired from (attrs[1], in pixels).
     */
    private static Actor unit(int kind) {
        for (int i = 0; i < GameWorld.activeCount; i++) {
            Actor a = GameWorld.activeUnits[i];
            if (a != null && a.kind == kind && (kind != 2 || a.attrs[0] == 0 && a.posX2 < a.attrs[1] << 8)) {
                return a;
            }
        }
        return null;
    }

    private static void waitFor(GloftSAN2 game, int state) throws InterruptedException {
        for (int i = 0; i < 300 && GameWorld.currentKey != state; i++) {
            run(game, 50);
        }
    }

    @Test
    public void playFightsTheMissionsEnemyAndQuits() throws Exception {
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
        // The mission shows the player on the level, and the enemy walks in from the left by its
        // own logic until it stands inside the view.
        Actor enemy = unit(1);
        int enemyX = enemy.posX2;
        for (int i = 0; i < 100 && enemy.attrs[34] == 1; i++) {
            run(game, 50);
        }
        assertTrue(enemy.posX2 > enemyX);
        assertEquals(0, enemy.attrs[34]);
        assertTrue(ShellFlow.shows(game));
        // Holding 4 walks the player to the left, toward the enemy.
        int x = GameWorld.player.posX2;
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 52));
        for (int i = 0; i < 4; i++) {
            run(game, 50);
        }
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 52));
        run(game, 50);
        assertTrue(GameWorld.player.posX2 < x);
        // Holding 5 fires the rifle taken up at the start: its bullets fly, and each that reaches
        // the enemy takes a point of its health until it falls and leaves play.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 53));
        boolean flew = false;
        boolean hurt = false;
        for (int i = 0; i < 200 && (enemy.flags & 0x20) == 0; i++) {
            run(game, 0);
            flew |= unit(2) != null;
            hurt |= enemy.attrs[9] > 0 && enemy.attrs[9] < 3;
        }
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 53));
        assertTrue(flew);
        assertTrue(hurt);
        assertEquals(0, enemy.attrs[9]);
        assertTrue((enemy.flags & 0x20) != 0);
        // The level's edge walls stop sight and shots; open ground between the two does not.
        Config2 player = GameWorld.player;
        assertTrue(player.lineOfSight(player.posX2, player.posY2, player.posX2, 0, 0));
        assertFalse(player.lineOfSight(player.posX2, player.posY2, enemy.posX2, enemy.posY2, 0));
        // Back opens the quit dialog, and Yes ends the game.
        assertTrue(ShellFlow.quit(game));
    }
}
