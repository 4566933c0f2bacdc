/*
 * Drives the game from its title into play by comparing frames. Two more tests call actor code
 * directly with hand-built state to check a spawn's health and a helper's speed.
 */
package com.solsatra.android.GAND.GloftGC20.MCGgangstar2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import com.solsatra.android.GAND.GloftGC20.ShellFlow;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The game from the carousel's PLAY: its title, a key that starts play, and Back with the quit dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GloftGAN2Test {

    @Test
    public void playStartsTheGameAKeyStartsPlayAndBackEndsIt() throws Exception {
        GloftGAN2 game = ShellFlow.play(GloftGAN2.class);

        assertTrue(ShellFlow.shows(game));
        // The title frame is captured before the key, so a later frame can be compared against it.
        Bitmap title = ShellFlow.frame(game);

        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        // Frames run until one differs from the title; null frames are skipped.
        Bitmap playing = ShellFlow.framesUntil(game, 10000, f -> f != null && !f.sameAs(title));
        assertFalse(playing.sameAs(title));

        assertTrue(ShellFlow.quit(game));
    }

    @Test
    public void aSpawnKeepsAMaximumHealthOf150() {
        // The viewport is set before the actor is created.
        TileMap.setViewport(240, 320);
        Actor actor = Actor.createActor(new int[] {5, 0, 100, 100, 0, -1, 0, 0, 0, 0, 0, -1, -1});
        // The 150 passed here is expected back as the first stat.
        actor.initFromSpawn((byte) 1, 100, 100, 40, 1, 0, 0, 150, -1);
        assertEquals(150, actor.stats[0]);
    }

    @Test
    public void aHelperPutOutOfAVehicleTurnsAwayFromThePoint() throws Exception {
        // Each actor gets an animator, and the helper is put into state 2 with the vehicle, which
        // is the minimum state that spawnHelper reads.
        Actor vehicle = new Actor();
        vehicle.animator = new SoundPlayer();
        Actor helper = new Actor();
        helper.animator = new SoundPlayer();
        helper.stateBytes[0] = 4;
        helper.setState((byte) 2, vehicle);
        Actor.firstActor = helper;
        GameState.actorTable = new int[][] {{20, 20, 0, 0, 0}};
        GameState.sprites = new SpriteFont[28];
        GameState.sprites[14] = new SpriteFont();
        GameState.sprites[14].glyphIndexBytes = new byte[256];
        // The finally block clears the static tables and the first actor even if the call fails,
        // so later tests don't inherit them.
        try {
            // Reflection with setAccessible lets the test call the method whatever its access.
            Method spawnHelper = Actor.class.getDeclaredMethod("spawnHelper", int.class, int.class);
            spawnHelper.setAccessible(true);
            spawnHelper.invoke(vehicle, GameLoop.toFixed(30), 0);
        } finally {
            Actor.firstActor = null;
            GameState.actorTable = null;
            GameState.sprites = null;
        }
        // The helper's speed after the call must be 5376.
        assertEquals(5376, helper.speed);
    }
}
