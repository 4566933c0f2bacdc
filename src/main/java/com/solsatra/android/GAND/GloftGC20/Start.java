/*
 * Entry activity. A launch that is neither DRM-verified nor marked as a push or StartFromOutMem
 * start is sent to the SolsatraDRM activity. Otherwise fixed build values are written into static
 * fields of Display2, GameConfig and AppContext, and a false result from AppContext.checkLicense
 * leads to the LogoActivity handoff.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsatra.android.wrapper.AppContext;
import com.solsatra.android.wrapper.GameConfig;
import com.solsatra.android.wrapper.UiHelper;

import app.obrora.display.Display2;
import app.obrora.GameCanvas;

/**
 * Launcher activity. It either redirects to the DRM activity or fills the shared static settings,
 * then either shows a black placeholder and hands off to LogoActivity or lets the Display2 host
 * set up alone.
 */
public class Start extends Display2 {

    /**
     * currentActivity is set only on the LogoActivity path. latestActivity is set on every create,
     * the DRM redirect included.
     */
    public static Start         currentActivity  = null;
    public static Start         latestActivity   = null;
    /**
     * DisplaySizeRunnable is posted on this view after the content view is set.
     */
    View                        logoView;
    /**
     * onResume enters its check block only when both sizes are non-zero.
     */
    int                         screenWidth;
    int                         screenHeight;
    public DisplayCutoutHolder  helper;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        boolean logoStarted = Display2.logoActivityStarted;
        boolean pushPending = Display2.pushPending;
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        latestActivity = this;
        // A start counts as a push when the extras carry a pn_data_bundle bundle or a
        // StartFromOutMem string. Such starts skip the DRM redirect.
        boolean push = getIntent().getExtras()!=null && (getIntent().getExtras().getBundle("pn_data_bundle")!=null || getIntent().getExtras().getString("StartFromOutMem")!=null);
        if (!Display2.drmVerified && !push) {
            Intent intent = new Intent();
            // The target class is built from the running package name plus .SolsatraDRM.
            intent.setClassName(getPackageName(), getPackageName()+".SolsatraDRM");
            startActivity(intent);
            Display2.drmRedirect = true;
            // super.onCreate is still called before finish, because Android requires every
            // onCreate to call it.
            super.onCreate(savedInstanceState);
            finish();
        } else {
        	Display2.mainActivity = this;
            // The fixed build values below are written on every create that is not redirected,
            // overwriting any earlier values.
            GameConfig.screenOrientation = "sensor";
            new StringBuilder("Phone Model: ").append(Build.MODEL);
            new StringBuilder("Phone SDK: ").append(android.os.Build.VERSION.SDK_INT);

            WindowManager wm = (WindowManager) getSystemService("window");
            Display d = wm.getDefaultDisplay();
            int width = d.getWidth();
            int height = d.getHeight();

            new StringBuilder("Phone Width: ").append(width);
            new StringBuilder("Phone Height: ").append(height);

            GameCanvas.setScale(1.0F, 1.0F);
            String paramString = "";
            // paramString is empty, so both comparisons are false and neither auto-align mode is
            // turned on.
            GameConfig.singleAxisAutoAlign = paramString.compareTo("Single_axis_auto_align") == 0;
            GameConfig.multipleAxisAutoAlign = paramString.compareTo("Multiple_axis_auto_align") == 0;

            GameCanvas.setFilterBitmap2(false);
            GameCanvas.enableKeyForwarding(true);
            // Back and menu keys are remapped to codes -7 and -8.
            GameCanvas.resetBackKeyCode(-7);
            GameCanvas.resetMenuKeyCode(-8);

            Display2.soundEnabled = false;

            Display2.touchEnabled = false;

            Display2.debugMode = false;
            Display2.logEnabled = false;
            Display2.vibrationEnabled = false;
            Display2.keyRepeat = true;
            Display2.autoPause = true;
            Display2.showFps = true;
            Display2.backKeyEnabled = true;
            Display2.maxRetries = 5;

            GameConfig.useHardwareAccel = false;
            GameConfig.useSoftKeys = false;
            GameConfig.pauseOnFocusLoss = false;
            GameConfig.fullscreenMode = false;
            GameConfig.inputLocked = false;
            GameConfig.hideTitleBar = false;

            // The literal "sensor" is compared with "sensorLandscape", so landscapeSensor is false
            // and UpdateStarter does not force landscape.
            GameConfig.landscapeSensor = "sensor".compareTo("sensorLandscape") == 0;

            AppContext.launchCount = 0;
            AppContext.crashCount = 0;
            AppContext.errorCount = 0;
            AppContext.pendingRequests = 0;
            AppContext.lastErrorCode = 0;

            Display2.networkEnabled = false;
            Display2.mutePlayback = false;
            Display2.sensorEnabled = false;
            Display2.portraitMode = true;

            GameConfig.brandName = "GAND";
            GameConfig.customBrand = false;
            GameConfig.productCode = "GC20";
            GameConfig.vendorCode = "FVGL";
            GameConfig.trialMode = false;
            Display2.analyticsEnabled = false;
            Display2.adsEnabled = false;
            Display2.wakeLockEnabled = true;

            String str1 = "";

            // Appending the empty suffix leaves brandName as GAND.
            GameConfig.brandName = GameConfig.brandName + str1;

            Display2.VERSION = "11600";
            Display2.versionName = "1.1.6";
            GameConfig.buildType = 2;
            GameConfig.skipUpdateCheck = false;
            GameConfig.debugNetwork = false;
            GameConfig.logUrl = false;
            GameConfig.showLogo = true;
            GameConfig.retryCount = 0;
            Display2.splashDone = true;

            GameConfig.frameLimit = 0;
            GameConfig.frameSkip = 0;

            // checkLicense is called with an empty string, and the black view and LogoActivity
            // handoff run only when it returns false.
            if (!AppContext.checkLicense(this, ""))
            {
                super.onCreate(savedInstanceState);

                new StringBuilder(" Phone model ").append(Build.MODEL);
                new StringBuilder(" Phone sdk ").append(Build.VERSION.SDK_INT);
                // On API 19 and later, the sdk19 layout flag is set before UiHelper builds the
                // views.
                if (Build.VERSION.SDK_INT >= 19) {
                    GameConfig.useSdk19Layout = true;
                }
                UiHelper.initViews(this);
                Display2.logoActivityStarted = true;
                // The later screens send a process that has not passed through here back to Start.
                GameConfig.initialized = true;
                GameConfig.userAgent = "";
                GameConfig.referrer = "";
                GameConfig.popupVisible = false;
                // The root is a horizontal LinearLayout holding the logo view, and both are
                // painted opaque black.
                LinearLayout view = new LinearLayout(this);
                currentActivity = this;

                this.logoView = new TextView(this);

                // -1 is MATCH_PARENT for width and height, so the black view fills the window.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
                FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(params);
                view.addView(this.logoView, fp);
                view.setBackgroundColor(Color.parseColor("#FF000000"));
                this.logoView.setBackgroundColor(Color.parseColor("#FF000000"));
                view.setOrientation(LinearLayout.HORIZONTAL);
                view.setLayoutParams(params);

                setContentView(view);

                // Display cutout insets exist only from API 28, so the listener is attached only
                // there.
                if (Build.VERSION.SDK_INT >= 28) {
                    view.setOnApplyWindowInsetsListener(new DisplayCutoutListener(this));
                }

                logoView.post(new DisplaySizeRunnable(this));
                boolean logoStarted = Display2.logoActivityStarted;
                try {
                    // LogoActivity is addressed by a fixed package name, unlike the DRM redirect,
                    // which uses getPackageName().
                    String logoActivityClass = "com.solsatra.android.GAND.GloftGC20" + ".LogoActivity";
                    Intent intent = new Intent();
                    intent.setClassName("com.solsatra.android.GAND.GloftGC20", logoActivityClass);

                    if (getIntent().getExtras() != null)
                    {
                        // Push data is forwarded with START_FROM_PUSH set to true, plus pn_title
                        // when present. A StartFromOutMem start forwards no extras.
                        Bundle data = getIntent().getExtras().getBundle("pn_data_bundle");
                        if (data != null)
                        {
                            intent.putExtra("pn_data_bundle", data);
                            intent.putExtra("START_FROM_PUSH", true);

                            if (getIntent().getExtras().getString("pn_title") != null)
                            {
                                intent.putExtra("pn_title", getIntent().getExtras().getString("pn_title"));
                            }
                        }
                    }

                    // finish() runs only if startActivity did not throw. If it throws, the error
                    // is printed and this activity stays open.
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs whether or not the handoff succeeded, after finish() may already have been
                // requested.
                Pt.getInstance().init();
            }
            else
            {
                // On this path, this class sets no content view and starts no LogoActivity.
                super.onCreate(savedInstanceState);
            }
        }
    }

    @Override
    protected void onDestroy() {
        boolean logoStarted = Display2.logoActivityStarted;
        boolean pushPending = Display2.pushPending;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {

            // Blocks the UI thread for one second on every resume before the size check.
            Thread.sleep(1000L);
        } catch (Exception e) {
        }
        if ((this.screenWidth != 0) && (this.screenHeight != 0)) {
            boolean logoStarted = Display2.logoActivityStarted;
            boolean pushPending = Display2.pushPending;
        }
    }

}
