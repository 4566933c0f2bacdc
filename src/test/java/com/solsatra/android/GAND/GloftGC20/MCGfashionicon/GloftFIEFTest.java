package com.solsatra.android.GAND.GloftGC20.MCGfashionicon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.GAND.GloftGC20.ShellFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The game from the carousel's PLAY: its frames, keys that open the room and walk in it, Back and Yes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GloftFIEFTest {

    @Test
    public void playPaintsTakesKeysAndBackEndsIt() throws Exception {
        GloftFIEF game = ShellFlow.play(GloftFIEF.class);
        assertTrue(ShellFlow.shows(game));

        assertEquals(GameEngine.STATE_TITLE, GameEngine.currentState);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(GameEngine.STATE_ROOM, GameEngine.currentState);

        // The walker stands in cell 5,12; a step right takes it to 6,12 over some frames
        MapEntity walker = MapEntity.findById(1);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        ShellFlow.framesUntil(game, 10000, f -> walker.gridX == 6);
        assertEquals(6, walker.gridX);
        assertTrue(ShellFlow.shows(game));

        assertTrue(ShellFlow.quit(game));
    }
}
