package com.solsatra.android.GAND.GloftGC20;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import app.obrora.ClassicControls;
import app.obrora.GameCanvas;
import app.obrora.display.Display2;

import com.solsatra.android.wrapper.GameScreenLauncher;
import com.solsatra.android.wrapper.ScaleParams;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helper: runs the program from Start, as launched, screen by screen. */
public final class ShellFlow {
    private static ActivityController<? extends Display2> running;

    public static Intent launcher() {
        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        launch.setClassName(RuntimeEnvironment.getApplication(), Start.class.getName());
        return launch;
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(100);
        return activity;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next started activity that matches: a class name, or an action for other apps. */
    public static Intent next(String classOrAction) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null ? intent.getComponent().getClassName().equals(classOrAction) : classOrAction.equals(intent.getAction())) {
                return intent;
            }
        }
        fail("not started: " + classOrAction);
        return null;
    }

    /** Start behind a passed DRM check, the logo, the loading bar, then the carousel. */
    public static SelectGameActivity carousel() {
        Display2.drmVerified = true;
        // A new process: the carousel builds its game list afresh.
        GameScreenLauncher.gameList.clear();
        open(Start.class, launcher());
        open(LogoActivity.class, next(LogoActivity.class.getName()));
        idle(3000);
        open(LoadingActivity.class, next(LoadingActivity.class.getName()));
        idle(2500);
        return open(SelectGameActivity.class, next(SelectGameActivity.class.getName()));
    }

    /** The carousel moved to the game's page, PLAY tapped, and the game's activity, focused. */
    public static <T extends Display2> T play(Class<T> game) {
        if (running != null) {
            // A game that an earlier test left running goes, as its process would.
            running.pause().stop().destroy();
        }
        SelectGameActivity select = carousel();
        for (int i = 0; i < GameScreenLauncher.gameList.size(); i++) {
            if (((ScaleParams) GameScreenLauncher.gameList.get(i)).name.equals(game.getName())) {
                ((SeekBar) select.findViewById(R.id.seekbar)).setProgress(i);
            }
        }
        idle(500);
        select.findViewById(R.id.buttonPlay).performClick();
        ActivityController<T> controller = Robolectric.buildActivity(game, next(game.getName())).setup().windowFocusChanged(true);
        running = controller;
        idle(100);
        return controller.get();
    }

    /** Two frames of the game's view drawn into a bitmap (the first after a focus gain is skipped). */
    public static Bitmap frame(Display2 game) throws InterruptedException {
        awaitDrawing();
        idle(100);
        View view = game.activeGameView.getView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 2; i++) {
            view.draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    /** A check of the game's state, or of the frame last drawn (null before the first). */
    public interface Check {
        boolean holds(Bitmap frame) throws Exception;
    }

    /**
     * Frames drawn about 20 ms apart until done holds or millis of real time have passed, however
     * few frames a loaded machine draws in that time, so the game's own clock and threads get
     * it; the last frame drawn (null if done held at once).
     */
    public static Bitmap framesUntil(Display2 game, long millis, Check done) throws Exception {
        long deadline = System.currentTimeMillis() + millis;
        Bitmap frame = null;
        while (!done.holds(frame) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            frame = frame(game);
        }
        return frame;
    }

    /** Waits up to two seconds for the pad's focus thread to let the game's drawing start. */
    public static void awaitDrawing() throws InterruptedException {
        for (int i = 0; i < 100 && GameCanvas.drawState == 0; i++) {
            Thread.sleep(20);
        }
    }

    /** True when the game's frame shows something, more than one colour, within two seconds. */
    public static boolean shows(Display2 game) throws InterruptedException {
        for (int tries = 0; tries < 100; tries++) {
            Bitmap frame = frame(game);
            for (int y = 0; y < frame.getHeight(); y++) {
                for (int x = 0; x < frame.getWidth(); x++) {
                    if (frame.getPixel(x, y) != frame.getPixel(0, 0)) {
                        return true;
                    }
                }
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Back, then Yes in the quit dialog: true when the game has ended. */
    public static boolean quit(Display2 game) {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(100);
        ClassicControls.quitDialog.findViewById(R.id.ibtn_yes).performClick();
        idle(100);
        if (!game.isFinishing()) {
            return false;
        }
        // The system then takes the finished game down, and the carousel shows again.
        running.pause().stop().destroy();
        running = null;
        return true;
    }
}
