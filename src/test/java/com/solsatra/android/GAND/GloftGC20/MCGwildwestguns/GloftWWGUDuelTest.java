package com.solsatra.android.GAND.GloftGC20.MCGwildwestguns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import com.solsatra.android.GAND.GloftGC20.ShellFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The level's own path into the shooting scene: in free play the level wakes its area and the
 * mission spawner in it, which starts the level's kind-18 mission; the mission's start event
 * queues its cinematic, the level starts and steps it, and the cinematic's command 132 enters the
 * shooting scene (sub-state 14), whose crosshair shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GloftWWGUDuelTest {

    @Test
    public void freePlayStartsTheDuelMissionWhoseCinematicEntersTheShootingScene() throws Exception {
        GloftWWGU game = ShellFlow.play(GloftWWGU.class);
        for (int i = 0; i < 300 && !(World.currentScreen == 2 && World.needsRedraw); i++) {
            ShellFlow.frame(game);
        }
        press(game, 53);
        for (int i = 0; i < 300 && !(World.currentScreen == 3 && World.currentState == 0); i++) {
            ShellFlow.frame(game);
        }
        press(game, 53);
        for (int i = 0; i < 60 && !(World.currentScreen == 4 && World.subState == 0); i++) {
            ShellFlow.frame(game);
        }
        press(game, 53);
        for (int i = 0; i < 200 && !(World.currentScreen == 18 && World.stageIndex >= World.stepLimit); i++) {
            ShellFlow.frame(game);
        }
        press(game, 53);
        for (int i = 0; i < 20 && World.currentScreen != 19; i++) {
            ShellFlow.frame(game);
        }
        assertEquals(19, World.currentScreen);

        // Nothing but the level's own frames: the mission starts, takes slot 0 and queues its
        // cinematic, which enters the scene.
        for (int i = 0; i < 300 && World.fireLock != 14; i++) {
            ShellFlow.frame(game);
        }
        assertEquals(14, World.fireLock);
        Mission duel = World.playerSlots[0];
        assertEquals(18, duel.attributes[1]);
        assertEquals(2, duel.state);
        assertTrue(World.missionStarted);
        Bitmap aim = ShellFlow.frame(game);
        assertTrue(around(aim, World.activeTimer.posX >> 8, World.activeTimer.posY >> 8) > 50);

        assertTrue(ShellFlow.quit(game));
    }

    // Green or yellow pixels (the plain frames) within 16 px of (x, y) in the game's 240 x 320 box.
    private static int around(Bitmap frame, int x, int y) {
        int n = 0;
        for (int py = Math.max(0, (y - 16) * frame.getHeight() / 320); py < Math.min(frame.getHeight(), (y + 16) * frame.getHeight() / 320); py++) {
            for (int px = Math.max(0, (x - 16) * frame.getWidth() / 240); px < Math.min(frame.getWidth(), (x + 16) * frame.getWidth() / 240); px++) {
                n += frame.getPixel(px, py) == 0xFF30A040 || frame.getPixel(px, py) == 0xFFE0C020 ? 1 : 0;
            }
        }
        return n;
    }

    private static void press(GloftWWGU game, int code) throws InterruptedException {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        ShellFlow.frame(game);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }
}
