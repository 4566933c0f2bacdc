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
 * PLAY on the carousel starts the game's loop; a key leaves its title for the level scene. One
 * press of the pad's 6 walks the player, who stands once it is let go; the zombie placed at his
 * right walks into his fire and dies, the one at his left, outside his aim, reaches him and
 * strikes, and his health drops; his hit reaction ends, so the pad walks him again and the zombie
 * that the spawner sends dies in his fire; Back and Yes end it.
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

    /** Steps the game for the given real time, 20 ms between frames. */
    private static void stepFor(GloftZOMM game, long millis) throws Exception {
        ShellFlow.framesUntil(game, millis, frame -> false);
    }

    @Test
    public void thePadWalksThePlayerUntilLetGoHisFireKillsAZombieAnotherStrikesHimAndBackEndsIt() throws Exception {
        GloftZOMM game = ShellFlow.play(GloftZOMM.class);
        assertTrue(ShellFlow.shows(game));
        assertEquals(GameCore.STATE_TITLE, GameCore.state);

        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        ShellFlow.frame(game);
        assertEquals(GameCore.STATE_PLAY, GameCore.state);
        ZombieWoodGameScreen player = LevelScene.player;
        int health = player.getHealth();
        // The level places a zombie (type 6) on each side of the player, who faces and aims right.
        AnimatedUnit right = null;
        AnimatedUnit left = null;
        for (EntityRef ref = GameCore.scene.slots[7]; ref != null; ref = ref.getLinkNext(7)) {
            if (ref.entityType != 6) {
                continue;
            }
            if (((AnimatedUnit) ref).getX() > player.getX()) {
                right = (AnimatedUnit) ref;
            } else {
                left = (AnimatedUnit) ref;
            }
        }
        assertNotNull(right);
        assertNotNull(left);
        int rightX = right.getX();

        // One press of the pad's 6, held for a moment: the player walks right, and once it is let
        // go he stands, and so does the map under the camera.
        int x = player.getX();
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 54));
        stepFor(game, 150);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 54));
        stepFor(game, 300);
        assertNotNull(GameCore.scene);
        int stopX = player.getX();
        assertTrue(stopX > x);
        int[] map = new int[2];
        GameCore.scene.toScreen(0, 0, 0, map);
        stepFor(game, 1000);
        assertEquals(stopX, player.getX());
        int[] mapLater = new int[2];
        GameCore.scene.toScreen(0, 0, 0, mapLater);
        assertEquals(map[0], mapLater[0]);

        // The zombie at his right walked at him until his fire killed it, and its body went.
        assertTrue(right.getX() < rightX);
        assertTrue(right.hitPoints <= 0);
        assertTrue(!right.isActive());

        // The one at his left is left to reach him: it strikes, and his health drops.
        ShellFlow.framesUntil(game, 10000, frame -> player.getHealth() != health);
        assertTrue(player.getHealth() < health);
        assertTrue(ZombieUnit.distanceBetween(left, player) <= 16 << 10);

        // His hit reaction ends with its animation: the pad's 6 walks him again, and he fires again
        // (while it lasted he fired no more).
        int hitX = player.getX();
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 54));
        stepFor(game, 150);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 54));
        ShellFlow.framesUntil(game, 2000, frame -> player.getX() != hitX);
        assertTrue(player.getX() != hitX);

        // The first wave waits 5 s; then the spawner sends a zombie, which walks into his fire.
        AnimatedUnit spawned = awaitSpawnedZombie(game);
        assertNotNull(spawned);
        ShellFlow.framesUntil(game, 15000, frame -> spawned.hitPoints <= 0);
        assertTrue(spawned.hitPoints <= 0);

        assertTrue(ShellFlow.quit(game));
    }

    @Test
    public void aTextRecordTakesItsTextAndAResetUnitGivesUpItsDrawSlot() throws Exception {
        GloftZOMM game = ShellFlow.play(GloftZOMM.class);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        ShellFlow.frame(game);
        // A type 302 record's text goes into its state.
        Sprite2 label = new Sprite2(GameCore.scene);
        label.data = new short[22];
        label.setText("1");
        assertEquals(4, label.getState()[0]);
        // A unit with a queued action leaves the game view on reset, and its draw slot goes.
        ZombieUnit unit = (ZombieUnit) GameCore.scene.slots[7];
        unit.queueAction(5);
        unit.onReset();
        assertEquals(-1, unit.slot);
        assertTrue(ShellFlow.quit(game));
    }
}
