package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.GAND.GloftGC20.ShellFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * PLAY on the carousel starts the game's loop; a key leaves its title for the level scene, where a
 * spawner sends zombies that walk at the player and the player's fire kills them; the pad moves
 * the player; Back and Yes end it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GloftZOMMTest {

    /** The zombie of list 4 (the scene's enemies) that stands farthest right, or null. */
    private static AnimatedUnit rightmostZombie() {
        AnimatedUnit found = null;
        for (EntityRef ref = GameCore.scene.slots[4]; ref != null; ref = ref.getLinkNext(4)) {
            if (found == null || ((AnimatedUnit) ref).getX() > found.getX()) {
                found = (AnimatedUnit) ref;
            }
        }
        return found;
    }

    @Test
    public void aSpawnerSendsZombiesThePlayerShootsThemThePadMovesHimAndBackEndsIt() throws Exception {
        GloftZOMM game = ShellFlow.play(GloftZOMM.class);
        assertTrue(ShellFlow.shows(game));
        assertEquals(GameCore.STATE_TITLE, GameCore.state);

        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        ShellFlow.frame(game);
        assertEquals(GameCore.STATE_PLAY, GameCore.state);

        // The level's clock runs on real time: the first wave waits 5 s, then the spawner right of
        // the player sends a zombie every few seconds.
        AnimatedUnit zombie = null;
        int spawnX = 0;
        int nearest = Integer.MAX_VALUE;
        for (int i = 0; i < 120 && (zombie == null || zombie.isActive()); i++) {
            Thread.sleep(200);
            ShellFlow.frame(game);
            assertNotNull(GameCore.scene);
            if (zombie == null) {
                zombie = rightmostZombie();
                if (zombie != null && zombie.getX() <= LevelScene.player.getX() + (100 << 10)) {
                    zombie = null;
                }
                spawnX = zombie != null ? zombie.getX() : 0;
            } else if (zombie.isActive()) {
                nearest = Math.min(nearest, zombie.getX());
            }
        }
        assertNotNull(zombie);
        assertTrue(nearest < spawnX);
        assertTrue(zombie.hitPoints <= 0);
        assertTrue(!zombie.isActive());

        int x = LevelScene.player.getX();
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        for (int i = 0; i < 3; i++) {
            ShellFlow.frame(game);
        }
        assertNotNull(GameCore.scene);
        assertTrue(LevelScene.player.getX() > x);

        assertTrue(ShellFlow.quit(game));
    }
}
