package com.solsatra.android.GAND.GloftGC20.MCGmorderncombat2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import com.solsatra.android.GAND.GloftGC20.ShellFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The game from the carousel's PLAY: splash, sound prompt, main menu, the mission with its enemy,
 * the enemy's fire and the player's, the view, and Back with the quit dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GloftSAN2Test {

    /**
     * The enemy under fire; whether a bullet of the player's was seen flying at it, whether one in
     * flight showed (white, on its row of the frame), and whether the enemy was seen hurt but
     * still standing (health 1 or 2).
     */
    private static Actor target;
    private static boolean flew;
    private static boolean shown;
    private static boolean hurt;

    /** Drawing the view runs the game's loop: each frame hands it the next tick. */
    private static void run(GloftSAN2 game, int ms) throws InterruptedException {
        ShellFlow.idle(ms);
        Thread.sleep(ms);
        Bitmap frame = ShellFlow.frame(game);
        Actor shot = unit(2);
        flew |= target != null && shot != null;
        if (!shown && target != null && shot != null && shot.state == 1) {
            float scale = frame.getWidth() / 240f;
            int y = (int) (shot.posY * scale);
            for (int x = 0; x < frame.getWidth() && y >= 0 && y < frame.getHeight(); x++) {
                shown |= frame.getPixel(x, y) == 0xFFFFFFFF;
            }
        }
        hurt |= target != null && target.attrs[9] > 0 && target.attrs[9] < 3;
    }

    /**
     * The pad's 5 key pressed as the start command sends it: down, about 150 ms of real time in
     * which the view is drawn, then up.
     */
    private static void fire(GloftSAN2 game) throws InterruptedException {
        press(game, 53);
    }

    /** A pad key pressed the same way. */
    private static void press(GloftSAN2 game, int code) throws InterruptedException {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        for (long end = System.currentTimeMillis() + 150; System.currentTimeMillis() < end; Thread.sleep(20)) {
            run(game, 0);
        }
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        run(game, 100);
    }

    /** The pad's 4 held until the player has walked left of x (8-bit fixed point), at most 5 s. */
    private static void walkLeftOf(GloftSAN2 game, int x) throws InterruptedException {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 52));
        for (long end = System.currentTimeMillis() + 5000; GameWorld.player.posX2 >= x && System.currentTimeMillis() < end; ) {
            run(game, 20);
        }
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 52));
        run(game, 50);
    }

    /**
     * The mission's first unit of a kind: 1 the enemy, 2 a bullet of the player's (type 0) that
     * has flown left of the point it was fired from (attrs[1], in pixels).
     */
    private static Actor unit(int kind) {
        for (int i = 0; i < GameWorld.activeCount; i++) {
            Actor a = GameWorld.activeUnits[i];
            if (a != null && a.kind == kind && (kind != 2 || a.attrs[0] == 0 && a.posX2 < a.attrs[1] << 8)) {
                return a;
            }
        }
        return null;
    }

    private static void waitFor(GloftSAN2 game, int state) throws InterruptedException {
        for (int i = 0; i < 300 && GameWorld.currentKey != state; i++) {
            run(game, 50);
        }
    }

    // Fire answers the sound prompt (state 3), and a second fire leaves for the main menu (6).
    private static void answerSoundPrompt(GloftSAN2 game) throws InterruptedException {
        fire(game);
        for (int i = 0; i < 100 && GameWorld.finishedStage; i++) {
            run(game, 50);
        }
        fire(game);
        waitFor(game, 6);
    }

    // The mission loads (state 4); once loaded, fire starts it (17).
    private static void enterMission(GloftSAN2 game) throws InterruptedException {
        for (int i = 0; i < 300 && GameWorld.currentKey != 17; i++) {
            run(game, 50);
            if (GameWorld.currentKey == 4 && GameWorld.confirmPressed) {
                fire(game);
            }
        }
    }

    @Test
    public void playFightsTheMissionsEnemyAndQuits() throws Exception {
        GloftSAN2 game = ShellFlow.play(GloftSAN2.class);
        // The splash (state 2) paints its sprite over the black screen.
        waitFor(game, 2);
        run(game, 200);
        assertTrue(ShellFlow.shows(game));
        // After the loading bar comes the sound prompt (state 3): fire answers it, and a second
        // fire leaves for state 6.
        waitFor(game, 3);
        assertEquals(3, GameWorld.currentKey);
        answerSoundPrompt(game);
        assertEquals(6, GameWorld.currentKey);
        // PLAY, the menu's first entry, loads the mission (state 4); once loaded, fire starts it.
        fire(game);
        enterMission(game);
        assertEquals(17, GameWorld.currentKey);
        // The mission shows the player on the level, and the enemy walks in from the left by its
        // own logic until it stands inside the view.
        Actor enemy = unit(1);
        int enemyX = enemy.posX2;
        for (int i = 0; i < 100 && enemy.attrs[34] == 1; i++) {
            run(game, 50);
        }
        assertTrue(enemy.posX2 > enemyX);
        assertEquals(0, enemy.attrs[34]);
        assertTrue(ShellFlow.shows(game));
        // The mission's loading bar stays up until its sprite has played its animation out.
        for (int i = 0; i < 100 && GameWorld.loadBarState != -1; i++) {
            run(game, 50);
        }
        assertTrue(GameWorld.loadingSprite.isAnimDone());
        // The enemy fires at the player on its own, and its bullets that reach the player take
        // from the player's health (attrs[2], full at attrs[1]).
        int health = GameWorld.player.attrs[2];
        for (long end = System.currentTimeMillis() + 10000; GameWorld.player.attrs[2] >= health && System.currentTimeMillis() < end; ) {
            run(game, 20);
        }
        assertTrue(GameWorld.player.attrs[2] < health);
        // Holding 4 walks the player to the left, toward the enemy.
        walkLeftOf(game, 200 << 8);
        assertTrue(GameWorld.player.posX2 < 200 << 8);
        // Separate presses of 5 fire the rifle taken up at the start, a burst each: its bullets
        // fly, and each that reaches the enemy takes a point of its health until, at the third
        // hit, it falls and leaves play.
        target = enemy;
        for (long end = System.currentTimeMillis() + 60000; (enemy.flags & 0x20) == 0 && System.currentTimeMillis() < end; ) {
            fire(game);
        }
        assertTrue(flew);
        assertTrue(shown);
        assertTrue(hurt);
        assertEquals(0, enemy.attrs[9]);
        assertTrue((enemy.flags & 0x20) != 0);
        // 4 walks the player on until the level's left wall shows in the view, and several more
        // bursts strike it. The spent bullets leave play, and the player still takes the pad's
        // keys: 4 walks it on.
        walkLeftOf(game, 100 << 8);
        for (int i = 0; i < 4; i++) {
            fire(game);
        }
        for (long end = System.currentTimeMillis() + 5000; unit(2) != null && System.currentTimeMillis() < end; ) {
            run(game, 20);
        }
        assertNull(unit(2));
        // With no key held, the view stands still once the shots' shake has run out.
        run(game, 300);
        int cameraX = GameWorld.cameraX;
        int cameraY = GameWorld.cameraY;
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; ) {
            run(game, 20);
        }
        assertEquals(cameraX, GameWorld.cameraX);
        assertEquals(cameraY, GameWorld.cameraY);
        int x = GameWorld.player.posX2;
        walkLeftOf(game, x);
        assertTrue(GameWorld.player.posX2 < x);
        // The level's edge walls stop sight and shots; open ground between the two does not.
        Config2 player = GameWorld.player;
        assertTrue(player.lineOfSight(player.posX2, player.posY2, player.posX2, 0, 0));
        assertFalse(player.lineOfSight(player.posX2, player.posY2, enemy.posX2, enemy.posY2, 0));
        // Back opens the quit dialog, and Yes ends the game.
        assertTrue(ShellFlow.quit(game));
    }

    /**
     * The first launch's record; the main menu's third entry fades out to the level map (state 7);
     * there 4 keeps the first group, and 5 opens its panel and then starts its first mission.
     */
    @Test
    public void theLevelMapStartsTheFirstMission() throws Exception {
        GloftSAN2 game = ShellFlow.play(GloftSAN2.class);
        waitFor(game, 3);
        // The first launch has stored the game's record: its version byte, and position 0 of the
        // level order as the progress.
        byte[] record = GameCanvas.loadBytes("MC2");
        assertEquals(1, record[0]);
        assertEquals(0, GameCanvas.readShortAt(record, 7));
        answerSoundPrompt(game);
        press(game, 56);
        press(game, 56);
        fire(game);
        waitFor(game, 7);
        assertEquals(7, GameWorld.currentKey);
        press(game, 52);
        assertEquals(0, GameWorld.ammoCount);
        fire(game);
        for (int i = 0; i < 100 && GameWorld.drawPhase != 3; i++) {
            run(game, 50);
        }
        fire(game);
        enterMission(game);
        assertEquals(17, GameWorld.currentKey);
        // Under the first level's tint (attrs[16] 2) the hero is drawn with palette 7 in slots 0
        // and 1, and each slot gets its own palette back.
        int[][] palettes = GameWorld.player.sprite.animSet.palettes;
        int[] second = palettes[1];
        GameWorld.player.attrs[16] = 2;
        run(game, 50);
        assertSame(second, palettes[1]);
        // A kind-27 actor holding the player with 4112 (as tryAttackPlayer sets it) keeps the
        // prompt that tryAttackPlayer pairs with it, 100, over its head.
        short[] data = new short[16];
        data[2] = (short) (GameWorld.player.posX2 >> 8);
        data[3] = (short) (GameWorld.player.posY2 >> 8);
        data[7] = 10;
        Actor holder = Actor.create(27, data);
        holder.state = 6;
        holder.attrs[8] = -1;
        holder.attrs[9] = 4112;
        java.lang.reflect.Method updateAI = Actor.class.getDeclaredMethod("updateAI");
        updateAI.setAccessible(true);
        updateAI.invoke(holder);
        assertEquals(100, holder.ally.attrs[0]);
        assertTrue(ShellFlow.quit(game));
    }
}
