package com.solsatra.android.GAND.GloftGC20.MCGwildwestguns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import app.obrora.CanvasPainter;
import com.solsatra.android.GAND.GloftGC20.ShellFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * In the level's free play the pad's directions turn the hero to their aim (0 right, 90 down, 180
 * left, 270 up, a held pair its diagonal) and walk it that way while held; releasing stops it, and
 * the camera follows it over the map.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GloftWWGUHeroTest {

    @Test
    public void heldDirectionsTurnAndWalkTheHeroAndTheCameraFollows() throws Exception {
        GloftWWGU game = ShellFlow.play(GloftWWGU.class);
        ShellFlow.framesUntil(game, 60000, f -> World.currentScreen == 2 && World.needsRedraw);
        press(game, 53);
        ShellFlow.framesUntil(game, 30000, f -> World.currentScreen == 3 && World.currentState == 0);
        press(game, 53);
        ShellFlow.framesUntil(game, 20000, f -> World.currentScreen == 4 && World.subState == 0);
        press(game, 53);
        ShellFlow.framesUntil(game, 30000, f -> World.currentScreen == 18 && World.stageIndex >= World.stepLimit);
        press(game, 53);
        ShellFlow.framesUntil(game, 10000, f -> World.currentScreen == 19);
        assertEquals(19, World.currentScreen);
        GameScene hero = World.engine;
        assertEquals(0, hero.state);

        // The pad's 6 held: the hero faces right and walks right, and the camera follows it, keeping
        // it on screen, where its sprite shows.
        int x = hero.posX;
        int y = hero.posY;
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 54));
        int walked = x + (150 << 8);
        ShellFlow.framesUntil(game, 20000, f -> hero.posX > walked);
        assertEquals(0, hero.animState);
        assertTrue(hero.posX > walked);
        assertEquals(y, hero.posY);
        assertTrue(World.cameraX > 0);
        // The walk's two frames, white and dark, take turns every 10 ms of the game's clock: the
        // white one is looked for over real time.
        Bitmap frame = ShellFlow.framesUntil(game, 5000, f -> f != null && around(f, (hero.posX - World.cameraX) >> 8, (hero.posY - World.cameraY) >> 8) > 50);
        int sx = (hero.posX - World.cameraX) >> 8;
        assertTrue(sx > 0 && sx < 240);
        assertTrue(around(frame, sx, (hero.posY - World.cameraY) >> 8) > 50);

        // Released, it stands.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 54));
        ShellFlow.frame(game);
        x = hero.posX;
        for (int i = 0; i < 5; i++) {
            ShellFlow.frame(game);
        }
        assertEquals(x, hero.posX);
        assertEquals(0, hero.state);

        // A cinematic's sub-state 17 marks the hero over its scene and leaves the painter
        // untranslated; the message box's colour (script 8) is 0x908080FF, its low half above
        // 0x7FFF.
        World.pathPoints2 = new int[][] {{0, 0, hero.key, 0}};
        World.setGameState(17, 40, 30);
        ShellFlow.frame(game);
        assertEquals(0, GLLib.graphics.getTranslateX());
        World.setGameState(5, 0, 16);
        ShellFlow.frame(game);
        assertTrue(Arrays.stream(World.colorCacheKeys).anyMatch(k -> k[1] == 0x908080FF));
        World.setGameState(0, 0, 0);
        ShellFlow.frame(game);

        // The pad's 8 walks it down; 2 and 4 held together walk it up and left at once.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 56));
        for (int i = 0; i < 5; i++) {
            ShellFlow.frame(game);
        }
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 56));
        assertEquals(90, hero.animState);
        assertEquals(x, hero.posX);
        assertTrue(hero.posY > y);
        y = hero.posY;
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 50));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 52));
        for (int i = 0; i < 5; i++) {
            ShellFlow.frame(game);
        }
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 50));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 52));
        assertEquals(225, hero.animState);
        assertTrue(hero.posX < x && hero.posY < y);

        // A cinematic that stops the fade of an actor that has none, while another actor fades,
        // leaves the running fade alone.
        assertEquals(0, Actor.fadeCount);
        Actor.startFade(hero.key, 1);
        assertEquals(1, Actor.fadeCount);
        Actor.stopFade(hero.key + 1);
        assertEquals(1, Actor.fadeCount);
        Actor.stopFade(hero.key);
        assertEquals(0, Actor.fadeCount);

        // A fading actor draws its sprite at its alpha, each row shifted sideways.
        Bitmap faded = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        World.drawFadedSprite(new CanvasPainter(new Canvas(faded)), hero.occupant, 128);
        int[] pixels = new int[480 * 640];
        faded.getPixels(pixels, 0, 480, 0, 0, 480, 640);
        assertTrue(Arrays.stream(pixels).anyMatch(p -> p >>> 24 == 128));

        // A message box of 160 px shows all nine lines of its text: a line takes the font's
        // height and 2 px of spacing.
        GLLib.clearStringCache();
        byte[] text = "1\n2\n3\n4\n5\n6\n7\n8\n9".getBytes();
        GLLib.loadStringTable(new ByteArrayInputStream(ByteBuffer.allocate(8 + text.length).order(ByteOrder.LITTLE_ENDIAN).putInt(1).putInt(text.length).put(text).array()));
        World.setGameState(5, 0, 0);
        assertEquals(9, World.messageAlign);

        assertTrue(ShellFlow.quit(game));
    }

    private static void press(GloftWWGU game, int code) throws InterruptedException {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        ShellFlow.frame(game);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    // Green, yellow or white pixels (the plain actor frames 2, 3 and 4; the walk draws white) within
    // 16 px of (x, y) in the game's 240 x 320 box.
    private static int around(Bitmap frame, int x, int y) {
        int n = 0;
        for (int py = Math.max(0, (y - 16) * frame.getHeight() / 320); py < Math.min(frame.getHeight(), (y + 16) * frame.getHeight() / 320); py++) {
            for (int px = Math.max(0, (x - 16) * frame.getWidth() / 240); px < Math.min(frame.getWidth(), (x + 16) * frame.getWidth() / 240); px++) {
                int c = frame.getPixel(px, py);
                n += c == 0xFF30A040 || c == 0xFFE0C020 || c == 0xFFFFFFFF ? 1 : 0;
            }
        }
        return n;
    }
}
