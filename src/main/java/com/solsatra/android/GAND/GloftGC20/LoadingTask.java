/*
 * One tick of the loading screen: updates progress, reposts progressTask, then shows the ban or
 * rechecks ban status.
 */
package com.solsatra.android.GAND.GloftGC20;

import com.solsatra.android.wrapper.AppContext;

final class LoadingTask implements Runnable {
    private LoadingActivity activity;

    LoadingTask(LoadingActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        try {
            LoadingActivity.updateProgress(this.activity);
        } catch (Exception e) {
        } finally {
            // Rescheduling sits in finally, so a failing update still ticks. The progress value
            // doubles as the delay in ms: at 40 the next tick comes 40 ms later, and past 100 the
            // loop stops.
            if (this.activity.progress <= 100) {
                this.activity.mHandler.postDelayed(this.activity.progressTask, this.activity.progress);
            }
        }

        if (!GameSessionManager.banMessage.equals("") && AppContext.getActivity() == SelectGameActivity.currentActivity) {
            if (GameSessionManager.banSaved && !GameSessionManager.banPending && GameSessionManager.hasGameBan || GameSessionManager.latamSpanish && !GameSessionManager.latamBanPending) {
            	UiUtils.checkBanStatus(AppContext.getActivity());
            }
        } else {
        	GameSessionManager.checkBanStatus();
        }

    }
}
