/*
 * Robolectric tests of a game hosted by Display2. The nested Host creates one Game on its first
 * startApp and installs it in ClassicControls; Game fills its view with red and records the last
 * key codes it got. Setup resets the static quit flag, primes GameScreenLauncher with a 320 by 470
 * screen and game 0, then builds the Host and runs pending main-thread work. The tests count red
 * pixels after a focus gain, toggle the keyguard, touch pad buttons, end the game, and resume a
 * destroyed host. Teardown destroys the host unless a test already did.
 */
package app.obrora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.obrora.display.Display2;

import com.solsatra.android.GAND.GloftGC20.R;
import com.solsatra.android.GAND.GloftGC20.SelectGameActivity;
import com.solsatra.android.wrapper.GameScreenLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowKeyguardManager;

/** A game hosted by Display2: its frames on screen, the pad's keys, and its end. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameHostTest {

    public static class Game extends GameCanvas {
        int lastKeyDown;
        int lastKeyUp;

        @Override
        public void drawFrame(CanvasPainter g) {
            g.setColor(0xFF0000);
            // A 4000-pixel square is larger than the configured 320 by 470 screen, so the whole
            // view turns red.
            g.fillRect(0, 0, 4000, 4000);
        }

        @Override
        public void onKeyDown(int keyCode) {
            lastKeyDown = keyCode;
        }

        @Override
        public void onKeyUp(int keyCode) {
            lastKeyUp = keyCode;
        }
    }

    public static class Host extends Display2 {
        Game game;
        /**
         * starts counts startApp calls, so a test can see a resume happen.
         */
        int starts;

        @Override
        protected void startApp() {
            starts++;
            // The game is created only once, so a later startApp reuses the same view and key
            // target.
            if (game == null) {
                game = new Game();
                ClassicControls.getInstance(this).setGameView(game);
            }
        }
    }

    private ActivityController<Host> controller;
    private Host host;

    @Before
    public void startGame() {
        // The carousel is loaded (on the main thread) and sets up the screen before it starts a
        // game; the pad's threads read its state later.
        SelectGameActivity.quitDialogShown = false;
        Activity carousel = Robolectric.setupActivity(Activity.class);
        new GameScreenLauncher(carousel, 0.01f, new String[] {""}, new String[] {""}, carousel.getPackageName());
        GameScreenLauncher.configureScreen(carousel.getPackageManager(), 320, 470);
        // This selects index 0, the only entry in the one-element arrays passed to the launcher
        // above.
        GameScreenLauncher.currentGame = 0;
        controller = Robolectric.buildActivity(Host.class).setup();
        host = controller.get();
        // Running the queued main-thread tasks finishes setting up the host before any test looks
        // at it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void endGame() {
        // Some tests destroy the host themselves, so the lifecycle is driven here only for the
        // rest.
        if (!host.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private int redPixels() {
        View view = host.game.getView();
        // The size is clamped to at least 1 because createBitmap rejects a zero width or height,
        // for example before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        // The first frame after a focus gain is skipped, so two are drawn.
        for (int i = 0; i < 2; i++) {
            view.draw(new android.graphics.Canvas(bitmap));
        }
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Only exact opaque red counts, so background or blended pixels are not counted.
                if (bitmap.getPixel(x, y) == 0xFFFF0000) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void framesShowInTheGameScreenOnceTheWindowHasFocus() throws Exception {
        assertTrue(host.game.getView().getParent() == host.findViewById(R.id.frameClassicGameScreen));
        // No frame is painted before the window has focus, so no pixel is red yet.
        assertEquals(0, redPixels());
        controller.windowFocusChanged(true);
        // This polls up to 100 times at 20 ms, about 2 s, for the game thread to leave drawState
        // 0.
        for (int i = 0; i < 100 && GameCanvas.drawState == 0; i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(redPixels() > 0);
    }

    /** A focus gain while the keyguard is shown waits without piling up threads, then resumes. */
    @Test
    public void aFocusGainWhileLockedResumesTheGameOnceUnlocked() throws Exception {
        ShadowKeyguardManager keyguard = shadowOf(host.getSystemService(KeyguardManager.class));
        keyguard.setinRestrictedInputMode(true);
        // The thread count before the focus gain is the baseline; the limit of fewer than 5 added
        // threads allows for unrelated ones.
        int threads = Thread.activeCount();
        int starts = host.starts;
        controller.windowFocusChanged(true);
        Thread.sleep(100);
        int added = Thread.activeCount() - threads;
        keyguard.setinRestrictedInputMode(false);
        // This waits up to 250 times at 20 ms, about 5 s, after unlocking for startApp to run
        // again.
        for (int i = 0; i < 250 && host.starts == starts; i++) {
            Thread.sleep(20);
        }
        assertTrue("threads added while locked: " + added, added < 5);
        // Exactly one more start: the waiting focus gain resumes the game once rather than once
        // per retry.
        assertEquals(starts + 1, host.starts);
    }

    @Test
    public void touchOnThePadUpButtonReachesTheGameAsKey50() {
        long now = SystemClock.uptimeMillis();
        // Point (5, 5) lies inside the button, so the touch reaches its listener.
        host.findViewById(R.id.buttonUp).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(50, host.game.lastKeyDown);
    }

    /** A touch on the D key that the system cancels releases key 48, as a lift does. */
    @Test
    public void aCancelledTouchOnTheDKeyReleasesKey48() {
        long now = SystemClock.uptimeMillis();
        View d = host.findViewById(R.id.buttonD);
        d.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(48, host.game.lastKeyDown);
        // The cancel is treated as a release, so onKeyUp gets the same code as the press.
        d.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        assertEquals(48, host.game.lastKeyUp);
    }

    @Test
    public void notifyDestroyedEndsTheGame() {
        assertFalse(host.isFinishing());
        host.notifyDestroyed();
        // Running the main looper lets the queued finish take effect before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.isFinishing());
    }

    /** The platform check's late resume of the last session does not restart a destroyed game. */
    @Test
    public void aDestroyedHostIsNotResumed() {
        controller.pause().stop().destroy();
        int starts = host.starts;
        // This is called after destroy, and the starts check shows startApp was not run again.
        Display2.GameSession.resume();
        assertEquals(starts, host.starts);
    }
}
