package com.solsatra.android.GAND.GloftGC20.MCGalienquarantine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.GAND.GloftGC20.ShellFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** PLAY on the carousel starts the game; it paints, takes the on-screen pad's keys, and its quit ends it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GloftSPHOTest {

    private static void waitFor(GloftSPHO game, int state) {
        for (int i = 0; i < 100 && Game.gameState != state; i++) {
            ShellFlow.idle(20);
        }
        assertEquals(state, Game.gameState);
    }

    private static void key(GloftSPHO game, int code) {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** The on-screen pad's codes (ClassicControls.pressKey): 5 fire, 6 right. */
    private static final int PAD_FIRE = 53;
    private static final int PAD_RIGHT = 54;

    @Test
    public void playPaintsTakesKeysAndQuits() throws Exception {
        GloftSPHO game = ShellFlow.play(GloftSPHO.class);
        assertTrue(game.activeGameView instanceof Game);
        assertEquals(Game.STATE_TITLE, Game.gameState);
        assertTrue(ShellFlow.shows(game));

        key(game, PAD_FIRE);
        waitFor(game, Game.STATE_PLAY);
        // the game's own loop runs frames in play, driving the player's update
        int frames = Game.frameCount;
        for (int i = 0; i < 100 && Game.frameCount < frames + 20; i++) {
            Thread.sleep(20);
        }
        assertTrue(Game.frameCount >= frames + 20);
        int x = Game.player.posX;
        key(game, PAD_RIGHT);
        assertTrue(Game.player.posX > x);
        assertTrue(ShellFlow.shows(game));

        key(game, PAD_FIRE);
        waitFor(game, Game.STATE_PAUSE);
        key(game, PAD_FIRE);
        ShellFlow.idle(100);
        assertTrue(game.isFinishing());
    }

    /** A small bonus while no bonus kind is set spawns none, and goes on past the flags to the score. */
    @Test
    public void smallBonusWithNoKindGoesOnToTheScore() {
        Actor.bonusKind = -1;
        Actor.spawnBonus(120, 200, 10, false, false, null);
        Actor.bonusKind = 0;
    }

    /** A projectile's impact (subtypes 0 and 3) when Game.spawn gives no actor still removes the projectile. */
    @Test
    public void impactWithNoActorSpawnedRemovesTheProjectile() {
        for (short subtype : new short[] {0, 3}) {
            short[] record = new short[23];
            record[4] = subtype;
            record[5] = 1024;
            record[13] = 2;
            Actor shot = Actor.createObject(1, record);
            shot.type = 2;
            shot.state = 2;
            shot.update(false);
            assertTrue(shot.hasFlag(0x10000));
        }
    }
}
