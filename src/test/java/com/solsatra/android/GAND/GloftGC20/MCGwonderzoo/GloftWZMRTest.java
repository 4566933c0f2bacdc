package com.solsatra.android.GAND.GloftGC20.MCGwonderzoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.GAND.GloftGC20.ShellFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** PLAY on the carousel starts the game's loop; keys open the zoo and move its cursor; Back and Yes end it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GloftWZMRTest {

    @Test
    public void playStartsTheLoopKeysMoveItAndBackEndsIt() throws Exception {
        GloftWZMR game = ShellFlow.play(GloftWZMR.class);
        assertTrue(ShellFlow.shows(game));
        assertEquals(Game.STATE_TITLE, Game.gameState);
        assertEquals(0, Game.runState);

        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(Game.STATE_ZOO, Game.gameState);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(5, Game.cursorX);
        assertTrue(ShellFlow.shows(game));

        assertTrue(ShellFlow.quit(game));
        assertEquals(-1, Game.runState);
    }

    /** An animation played once, of two frames lasting 30 and 50, is finished after 80. */
    @Test
    public void anAnimationPlayedOnceFinishesAfterItsFrames() {
        Sprite sprite = new Sprite();
        sprite.load(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 30, 0, 0, 0, 0, 50, 0, 0, 0, 1, 0, 2, 0, 0});
        Animator animator = new Animator(sprite, 0, 0);
        animator.setAnimation(0, 1);
        animator.advance(40);
        assertFalse(animator.isFinished());
        animator.advance(40);
        assertTrue(animator.isFinished());
    }

    /** A new 2-cell kind-40 unit (cost row 0, top level 2) starts growing at level 0. */
    @Test
    public void aNewKind40UnitGrowsTowardsItsTopLevel() {
        Unit.configTable = new int[][]{{0, 0, 2, 2, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0}};
        Game.worldSize = new int[][]{{0, 20}, {0, 20}};
        Game.sprites = new Sprite[15];
        Unit.enterWorld(1);
        Unit unit = Unit.instances[Unit.create(40, 0, 0, 0, 0)];
        assertEquals(7, unit.state);
        assertFalse(unit.isAtMax());
    }
}
