package com.solsatra.android.GAND.GloftGC20.MCGwildwestguns;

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
 * The shooting scene plays its round out: from the level (reached from the carousel and the main
 * menu's play item), the scene entered as a cinematic's command 132 enters it starts with six shots,
 * the target's health at 100 and the clock at 320; each 5 takes a shot and the clock runs down; once
 * the shots are spent the round ends and the level's free play goes on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GloftWWGUSceneTest {

    @Test
    public void theScenesShotsRunOutAndFreePlayGoesOn() throws Exception {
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

        // The scene, entered as a cinematic's command 132 enters it: six shots, the target's health
        // at 100, the clock at 320 and running down each frame.
        World.setGameState(14, 1, 0);
        ShellFlow.frame(game);
        assertEquals(6, World.hudOffset);
        assertEquals(100, World.reloadTimer);
        int clock = World.timerValue;
        assertTrue(clock < 320);

        // A shot where the crosshair starts, off the target, misses: a shot fewer, the health stays.
        press(game, 53);
        ShellFlow.frame(game);
        assertEquals(5, World.hudOffset);
        assertEquals(100, World.reloadTimer);

        // On the target (its plain 16 x 16 frame centred at 180, 140) each shot takes 10 off its
        // health: none is steady, as the plain frame has no points, so six shots cannot win.
        hold(game, 54, true);
        hold(game, 56, false);
        for (int shots = 4; shots >= 0; shots--) {
            press(game, 53);
            ShellFlow.frame(game);
            if (shots > 0) {
                assertEquals(shots, World.hudOffset);
                assertEquals(50 + shots * 10, World.reloadTimer);
            }
        }
        assertTrue(World.timerValue < clock);

        // With the shots spent the round ends: the scene is torn down, free play (sub-state 0)
        // goes on with its own crosshair, and the level's frames run without throwing.
        assertEquals(-1, World.minigameState);
        assertEquals(0, World.fireLock);
        assertEquals(-1, World.lastEventId);
        assertNotNull(World.activeTimer);
        for (int code : new int[] {50, 52, 54, 56, 53}) {
            press(game, code);
        }
        ShellFlow.frame(game);
        assertEquals(0, World.fireLock);
        assertEquals(0, GLLib.state);
        assertTrue(ShellFlow.quit(game));
    }

    // Holds the pad's key until the crosshair reaches the target's left (x) or top (y) edge.
    private static void hold(GloftWWGU game, int code, boolean x) throws InterruptedException {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        for (int i = 0; i < 60 && (x ? World.activeTimer.posX >> 8 < 173 : World.activeTimer.posY >> 8 < 133); i++) {
            ShellFlow.frame(game);
        }
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        ShellFlow.frame(game);
    }

    private static void press(GloftWWGU game, int code) throws InterruptedException {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        ShellFlow.frame(game);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }
}
