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

    /**
     * Steps the game until a zombie of list 4 (the scene's enemies) stands near the spawner, past
     * the screen's right edge; null if none comes within 20 s. The level's clock runs on real time,
     * and the short steps keep a shot's step shorter than a zombie.
     */
    private static AnimatedUnit awaitSpawnedZombie(GloftZOMM game) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShellFlow.frame(game);
            assertNotNull(GameCore.scene);
            for (EntityRef ref = GameCore.scene.slots[4]; ref != null; ref = ref.getLinkNext(4)) {
                if (((AnimatedUnit) ref).getX() > LevelScene.player.getX() + (100 << 10)) {
                    return (AnimatedUnit) ref;
                }
            }
        }
        return null;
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

        // The first wave waits 5 s; then the spawner sends a zombie, which walks at the player
        // until his fire kills it, and its body goes.
        AnimatedUnit zombie = awaitSpawnedZombie(game);
        assertNotNull(zombie);
        int spawnX = zombie.getX();
        long end = System.currentTimeMillis() + 10000;
        while (zombie.isActive() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShellFlow.frame(game);
        }
        assertTrue(zombie.getX() < spawnX);
        assertTrue(zombie.hitPoints <= 0);
        assertTrue(!zombie.isActive());
        // A few seconds on, the spawner sends the next one.
        assertNotNull(awaitSpawnedZombie(game));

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
