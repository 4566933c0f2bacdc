/*
 * Starts game selection with the given intent flags and finishes the loading screen so it leaves
 * the back stack. It then marks the lifecycle suppressed.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.content.Intent;

// Task that launches the game selection activity
final class LoadingToSelectGameTask implements Runnable {
    private LoadingActivity activity;

    LoadingToSelectGameTask(LoadingActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        Intent intent = new Intent(this.activity, SelectGameActivity.class);
        intent.addFlags(603979776);
        this.activity.startActivity(intent);
        this.activity.finish();
        SessionTracker.setLifecycleSuppressed();
    }
}
