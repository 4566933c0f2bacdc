/*
 * Polls shared session flags every 100 ms without end, and an interrupted sleep just starts the
 * next pass. Unless tracking has stopped, it reads the game state and clears pending ban flags,
 * first dismissing the popup if it is showing.
 */
package com.solsatra.android.GAND.GloftGC20;

import com.solsatra.sdk.tracking.GameManager;

final class BackgroundMonitorTask implements Runnable {
    BackgroundMonitorTask() {
    }

    public final void run() {
        System.currentTimeMillis();

        while(true) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
            }

            if (!SessionTracker.trackingStopped) {
                if (SessionTracker.analytics != null) {
                    GameManager.getState();
                }

                // Fires for a pending ban not yet saved, or a pending latam ban while latamSpanish
                // is off.
                if (!GameSessionManager.banSaved && GameSessionManager.banPending || !GameSessionManager.latamSpanish && GameSessionManager.latamBanPending) {
                    if (SelectGameActivity.popupDialog != null && SelectGameActivity.popupDialog.isShowing()) {
                        SelectGameActivity.popupDialog.dismiss();
                    }

                    GameSessionManager.banPending = false;
                    GameSessionManager.latamBanPending = false;
                }
            }
        }
    }
}
