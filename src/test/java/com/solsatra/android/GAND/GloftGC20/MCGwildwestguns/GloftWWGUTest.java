package com.solsatra.android.GAND.GloftGC20.MCGwildwestguns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;

import java.util.Arrays;

import app.obrora.CanvasPainter;
import com.solsatra.android.GAND.GloftGC20.ShellFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * PLAY on the carousel starts the game's loop through its loading screens to screen 2's sound
 * question, which the pad's centre key (code 53) answers; the title then blinks its prompt, the
 * centre key opens the main menu, whose items are written in the font's colours, the selected
 * one in yellow, and the pad's down key (56) moves the selection; its play item runs the level
 * loader and starts the level, whose frames run and draw its map and hero; the level's duel
 * mission then enters the shooting scene, whose crosshair the pad moves and 5 fires until the
 * round ends and free play goes on; Back and Yes end it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GloftWWGUTest {

    @Test
    public void playRunsToTheMenuWhosePlayItemStartsALevelAndBackEndsIt() throws Exception {
        GloftWWGU game = ShellFlow.play(GloftWWGU.class);
        assertTrue(ShellFlow.shows(game));

        // The intro and the loading screen run on their own; screen 2 then asks about sound and
        // waits for its answer.
        ShellFlow.framesUntil(game, 60000, f -> World.currentScreen == 2 && World.needsRedraw);
        for (int i = 0; i < 5; i++) {
            ShellFlow.frame(game);
        }
        assertEquals(2, World.currentScreen);
        assertTrue(World.needsRedraw);

        // The centre key answers it; the title then waits for a key and blinks its prompt in the
        // box its layout record gives (x 20, y 260, 200 x 40, centred).
        press(game, 53);
        ShellFlow.framesUntil(game, 30000, f -> World.currentScreen == 3 && World.currentState == 0);
        assertEquals(3, World.currentScreen);
        assertEquals(0, World.currentState);
        Bitmap title = ShellFlow.framesUntil(game, 10000, f -> f != null && count(f, 60, 262, 180, 298, false) > 0);
        assertTrue(count(title, 60, 262, 180, 298, false) > 0);

        // The centre key opens the main menu; once its list has eased in, the first item is the
        // selected one, in yellow; the down key selects the next, lower on the menu's arc.
        press(game, 53);
        ShellFlow.framesUntil(game, 20000, f -> World.currentScreen == 4 && World.subState == 0);
        assertEquals(4, World.currentScreen);
        assertEquals(0, World.selectedIndex);
        Bitmap first = ShellFlow.frame(game);
        assertTrue(count(first, 0, 30, 240, 290, true) > 0);
        press(game, 56);
        ShellFlow.frame(game);
        assertEquals(1, World.selectedIndex);
        Bitmap second = ShellFlow.frame(game);
        assertTrue(meanY(second) > meanY(first));

        // The up key goes back to the play item and the centre key picks it: the level loader runs
        // its steps and waits for the centre key, which starts the level.
        press(game, 50);
        press(game, 53);
        ShellFlow.framesUntil(game, 30000, f -> World.currentScreen == 18 && World.stageIndex >= World.stepLimit);
        assertEquals(52, World.stageIndex);
        press(game, 53);
        ShellFlow.framesUntil(game, 10000, f -> World.currentScreen == 19);
        assertEquals(19, World.currentScreen);
        // The hero is the level's own, read from its entity list where the list places it, and
        // active (flag 0x400), so each frame updates it.
        assertEquals(120 << 8, World.engine.posX);
        assertTrue(World.engine.hasFlags(0x400));

        // Each frame of the level runs: the map's checkerboard of red and blue tiles shows, and the
        // pad's keys keep it running.
        for (int code : new int[] {50, 52, 54, 56, 53}) {
            press(game, code);
        }
        Bitmap level = ShellFlow.frame(game);
        assertEquals(0, GLLib.state);
        assertTrue(tiles(level, 0xFFC03020) > 1000 && tiles(level, 0xFF2060E0) > 1000);
        // The hero's sprite (actor 12, which its list flags) has loaded, the hero is among the
        // units each frame draws, and its green and yellow frames show where it stands.
        assertTrue(Arrays.asList(World.hudElements).subList(0, World.hudCount).contains(World.engine));
        assertTrue(around(level, (World.engine.posX - World.cameraX) >> 8, (World.engine.posY - World.cameraY) >> 8) > 50);

        // Nothing but the level's own frames: level 0's duel mission (kind 18) starts in its area,
        // takes slot 0 and queues its cinematic, whose command 132 enters the shooting scene: six
        // shots, the target's health at 100 and the clock running down.
        ShellFlow.framesUntil(game, 60000, f -> World.fireLock == 14);
        assertEquals(14, World.fireLock);
        assertEquals(18, World.playerSlots[0].attributes[1]);
        assertEquals(2, World.playerSlots[0].state);
        assertEquals(6, World.hudOffset);
        assertEquals(100, World.reloadTimer);
        int clock = World.timerValue;

        // The crosshair, spawned from its template, plays its sprite where it stands; the pad's 6
        // and 8 bring it onto the target (its plain 16 x 16 frame centred at 180, 140), where each
        // 5 takes a shot and 10 off the target's health (no shot is steady: the plain frame has no
        // points).
        Bitmap aim = ShellFlow.frame(game);
        assertTrue(around(aim, World.activeTimer.posX >> 8, World.activeTimer.posY >> 8) > 50);
        int x = World.activeTimer.posX;
        hold(game, 54, true);
        assertTrue(World.activeTimer.posX > x);
        hold(game, 56, false);
        for (int shots = 5; shots >= 0; shots--) {
            press(game, 53);
            ShellFlow.frame(game);
            if (shots > 0) {
                assertEquals(shots, World.hudOffset);
                assertEquals(40 + shots * 10, World.reloadTimer);
            }
        }
        assertTrue(World.timerValue < clock);

        // With the shots spent the round is lost and ends: the scene is torn down and free play
        // (sub-state 0) goes on, its frames running without throwing.
        assertEquals(-1, World.minigameState);
        assertEquals(0, World.fireLock);
        for (int code : new int[] {50, 52, 54, 56}) {
            press(game, code);
        }
        ShellFlow.frame(game);
        assertEquals(0, World.fireLock);
        assertEquals(0, GLLib.state);
        assertTrue(ShellFlow.quit(game));
    }

    @Test
    public void aCheckpointsSecondActionCountsOnlyItsOwnChain() {
        // A cinematic's command 112 on a type-22 checkpoint: first with 3 given, then counted from
        // its chain, which is the checkpoint alone.
        Unit checkpoint = new Unit();
        checkpoint.type = 22;
        World.beginAction(checkpoint, 0, 3, 0);
        World.beginAction(checkpoint, 0, 0, 0);
        assertEquals(1, World.actionQueueSize);
        World.actionUnit = null;
    }

    @Test
    public void aGradientDrawsItsColumnsAndFillTilesKeepsTheTopBits() {
        // Mode 8: columns from red at the left to blue at the right, 51 a step over 6 columns.
        Bitmap bitmap = Bitmap.createBitmap(6, 2, Bitmap.Config.ARGB_8888);
        CanvasPainter saved = GLLib.graphics;
        GLLib.graphics = new CanvasPainter(new Canvas(bitmap));
        GLLib.drawLine(0, 0, 6, 2, 0xFF0000, 0x0000FF, 8);
        GLLib.graphics = saved;
        assertEquals(0xFFFF0000, bitmap.getPixel(0, 1));
        assertEquals(0xFF0000FF, bitmap.getPixel(5, 1));

        // Tiles 0 and 1 of a 2 x 1 map take 9 in their low bits and keep their top two.
        byte[] map = World.fileBuffer;
        int width = World.mapWidth;
        int height = World.mapHeight;
        World.fileBuffer = new byte[] {(byte) 0x85, 0x05};
        World.mapWidth = 2;
        World.mapHeight = 1;
        World.fillTiles(new int[] {0, 0, 20 << 8, 0}, 9, 0);
        byte[] filled = World.fileBuffer;
        World.fileBuffer = map;
        World.mapWidth = width;
        World.mapHeight = height;
        assertEquals((byte) 0x89, filled[0]);
        assertEquals(9, filled[1]);
    }

    private static int tiles(Bitmap frame, int colour) {
        int n = 0;
        for (int y = 0; y < frame.getHeight(); y++) {
            for (int x = 0; x < frame.getWidth(); x++) {
                n += frame.getPixel(x, y) == colour ? 1 : 0;
            }
        }
        return n;
    }

    // Green or yellow pixels (the plain actor frames 2 and 3) within 16 px of (x, y) in the game's
    // 240 x 320 box.
    private static int around(Bitmap frame, int x, int y) {
        int n = 0;
        for (int py = Math.max(0, (y - 16) * frame.getHeight() / 320); py < Math.min(frame.getHeight(), (y + 16) * frame.getHeight() / 320); py++) {
            for (int px = Math.max(0, (x - 16) * frame.getWidth() / 240); px < Math.min(frame.getWidth(), (x + 16) * frame.getWidth() / 240); px++) {
                n += frame.getPixel(px, py) == 0xFF30A040 || frame.getPixel(px, py) == 0xFFE0C020 ? 1 : 0;
            }
        }
        return n;
    }

    // Holds the pad's key until the crosshair reaches the target's left (x) or top (y) edge.
    private static void hold(GloftWWGU game, int code, boolean x) throws Exception {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        ShellFlow.framesUntil(game, 30000, f -> x ? World.activeTimer.posX >> 8 >= 173 : World.activeTimer.posY >> 8 >= 133);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        ShellFlow.frame(game);
    }

    private static void press(GloftWWGU game, int code) throws InterruptedException {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        ShellFlow.frame(game);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    // Pixels of the written text in the game's 240 x 320 box from (x0, y0) to (x1, y1): white
    // ones, or the selected item's yellow ones.
    private static int count(Bitmap frame, int x0, int y0, int x1, int y1, boolean yellow) {
        int n = 0;
        for (int y = y0 * frame.getHeight() / 320; y < y1 * frame.getHeight() / 320; y++) {
            for (int x = x0 * frame.getWidth() / 240; x < x1 * frame.getWidth() / 240; x++) {
                if (isText(frame.getPixel(x, y), yellow)) {
                    n++;
                }
            }
        }
        return n;
    }

    private static int meanY(Bitmap frame) {
        long sum = 0;
        int n = 0;
        for (int y = 0; y < frame.getHeight(); y++) {
            for (int x = 0; x < frame.getWidth(); x++) {
                if (isText(frame.getPixel(x, y), true)) {
                    sum += y;
                    n++;
                }
            }
        }
        return n == 0 ? -1 : (int) (sum / n);
    }

    private static boolean isText(int pixel, boolean yellow) {
        int r = Color.red(pixel);
        int g = Color.green(pixel);
        int b = Color.blue(pixel);
        return r > 200 && g > 200 && (yellow ? b < 150 : b > 200);
    }
}
