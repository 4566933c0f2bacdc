/*
 * Exits the app. It plays the confirm sound and finishes the current activity, together with its
 * affinity on API 16 and up. It then finishes this activity, ends the SessionTracker session and
 * ends the process from a new thread.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.os.Build;
import android.view.View;

final class ExitClickListener implements View.OnClickListener {
    private SelectGameActivity activity = null;

    ExitClickListener(SelectGameActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final void onClick(View v) {
        SelectGameActivity.playSound(SelectGameActivity.confirmSound);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            SelectGameActivity.currentActivity.finishAffinity();
        } else {
            SelectGameActivity.currentActivity.finish();
        }
        this.activity.finish();
        SessionTracker.onDestroy();
        // exit the process from a separate thread
        try {
            // If the thread cannot be started, System.exit runs here directly instead.
            new ExitThread(this, "App-exit").start();
        } catch (Exception e) {
            new StringBuilder("#-App-exit-------Exception ").append(e);
            System.exit(0);
        }
    }
}
