package com.solsatra.android.GAND.GloftGC20;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import app.obrora.display.Display2;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: runs the program from Start, as launched, screen by screen. */
final class ShellFlow {

    static Intent launcher() {
        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        launch.setClassName(RuntimeEnvironment.getApplication(), Start.class.getName());
        return launch;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(100);
        return activity;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next started activity that matches: a class name, or an action for other apps. */
    static Intent next(String classOrAction) {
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
    static SelectGameActivity carousel() {
        Display2.drmVerified = true;
        open(Start.class, launcher());
        open(LogoActivity.class, next(LogoActivity.class.getName()));
        idle(3000);
        open(LoadingActivity.class, next(LoadingActivity.class.getName()));
        idle(2500);
        return open(SelectGameActivity.class, next(SelectGameActivity.class.getName()));
    }
}
