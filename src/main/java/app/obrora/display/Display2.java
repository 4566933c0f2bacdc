package app.obrora.display;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import app.obrora.ClassicControls;
import app.obrora.GameCanvas;
import app.obrora.Screen;

import com.solsatra.android.wrapper.AppContext;

/**
 * Host Activity of a game (the MIDlet). A game's entry class extends it and overrides startApp,
 * pauseApp and destroyApp, which the Activity lifecycle and the focus handling call. It also holds
 * the static settings that the launcher, the shell and the runtime share.
 */
public class Display2 extends Activity {

    /** Last created host; the launcher refuses to start a game while it is null. */
    public static Display2 instance;
    /** The same host, as paused and resumed by the focus handling (EventQueueRunner). */
    public static Display2 GameSession;

    // Drawing gates read by GameCanvas
    public static boolean drawingDisabled;
    public static boolean stopped;
    public static boolean forceRedraw;
    public static boolean debugInterrupt;
    public static boolean debugFocusGain;
    public static boolean debugQueuedFocusGain;

    // Screen set up by GameScreenLauncher
    public static int canvasWidth;
    public static int canvasHeight;
    public static int screenWidth;
    public static int screenHeight;
    public static double screenInches;
    public static boolean isMultiGame;
    public static boolean isCrossActionButton;

    // Settings written by Start, the carousel and the update check
    public static Activity mainActivity;
    public static boolean drmVerified;
    public static boolean drmRedirect;
    public static boolean logoActivityStarted;
    public static boolean pushPending;
    public static boolean soundEnabled;
    public static boolean touchEnabled;
    public static boolean debugMode;
    public static boolean logEnabled;
    public static boolean vibrationEnabled;
    public static boolean keyRepeat;
    public static boolean autoPause;
    public static boolean showFps;
    public static boolean backKeyEnabled;
    public static int maxRetries;
    public static boolean networkEnabled;
    public static boolean mutePlayback;
    public static boolean sensorEnabled;
    public static boolean portraitMode;
    public static boolean analyticsEnabled;
    public static boolean adsEnabled;
    public static boolean wakeLockEnabled;
    public static String VERSION = "";
    public static String versionName = "";
    public static boolean splashDone;
    public static int renderMode;
    public static boolean orientationSet;

    /** The game view that ClassicControls has laid out in this activity; it gets the keys. */
    public Screen activeGameView;

    /** Called on every resume: first start and after a pause. Games guard their own set-up. */
    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        GameSession = this;
        AppContext.setActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startApp();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseApp();
    }

    @Override
    protected void onDestroy() {
        destroyApp();
        // A game view was shown here, so the shared controls are cleared for the next game.
        if (activeGameView != null) {
            ClassicControls.reset();
        }
        super.onDestroy();
    }

    /** Hardware keys do not reach the game view by themselves, so they are passed to it here. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (activeGameView != null && activeGameView.onKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /** Focus loss: the same steps as EventQueueRunner takes. A destroyed host has no focus. */
    public void pause() {
        if (!isDestroyed()) {
            pauseApp();
        }
    }

    /** Focus gain: the same steps as EventQueueRunner takes. A destroyed host is not restarted. */
    public void resume() {
        if (!isDestroyed()) {
            startApp();
        }
    }

    /** Pause toggle and quit dialog: stops the game and its drawing. */
    public void pauseGame() {
        if (activeGameView instanceof GameCanvas) {
            ((GameCanvas) activeGameView).onFocusLost();
        }
        pauseApp();
        GameCanvas.drawState = 0;
    }

    /** Restarts the game and its drawing, skipping one frame as after a focus gain. */
    public void resumeGame() {
        startApp();
        if (activeGameView instanceof GameCanvas) {
            ((GameCanvas) activeGameView).onFocusGained();
        }
        GameCanvas.drawState = 1;
        if (activeGameView != null) {
            activeGameView.postInvalidate();
        }
    }

    /** True while the device's keyguard is shown; a focus gain then waits. */
    public static boolean isLocked() {
        if (instance == null) {
            return false;
        }
        KeyguardManager keyguard = (KeyguardManager) instance.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard != null && keyguard.inKeyguardRestrictedInputMode();
    }

    /** The game has ended: closes this activity on the UI thread, back to the game carousel. */
    public void notifyDestroyed() {
        runOnUiThread(new Runnable() {
            public void run() {
                finish();
            }
        });
    }

    /** name is an ActivityInfo constant name, e.g. "SCREEN_ORIENTATION_SENSOR_LANDSCAPE". */
    public void setScreenOrientation(String name) {
        try {
            setRequestedOrientation(ActivityInfo.class.getField(name).getInt(null));
        } catch (Exception e) {
        }
    }

    /** A property of the application (a manifest meta-data value), or null. */
    public String getAppProperty(String key) {
        return getMetaData(this, key);
    }

    /**
     * Reads the manifest's application meta-data value for key, as a string, or null when it is
     * missing.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get(key);
                if (value != null) {
                    return value.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    public static String getAppProperty(Context context, String key) {
        return getMetaData(context, key);
    }

    public static String getConfigValue(Context context, String key) {
        return getMetaData(context, key);
    }
}
