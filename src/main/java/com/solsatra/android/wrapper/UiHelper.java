package com.solsatra.android.wrapper;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Full-screen window setup. Immersive system-UI flags (API 19+) are applied by the callers
 * themselves; the window flag here also covers older systems.
 */
public final class UiHelper {
    public static void initViews(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void onFocusGained(Activity activity) {
        initViews(activity);
    }

    public static void onFocusRegained(Activity activity) {
        initViews(activity);
    }
}
