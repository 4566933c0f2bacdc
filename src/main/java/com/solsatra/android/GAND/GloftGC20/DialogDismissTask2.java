/*
 * Dismisses the browser's loading dialog if present, clears the field and notifies the app
 * context. Any exception is swallowed, so a throwing dismiss skips both later steps.
 */
package com.solsatra.android.GAND.GloftGC20;

import com.solsatra.android.wrapper.AppContext;

// Task to dismiss the loading dialog
final class DialogDismissTask2 implements Runnable {
    private InGameBrowserActivity activity;

    DialogDismissTask2(InGameBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            if (activity.loadingDialog != null) {
                activity.loadingDialog.dismiss();
            }
            activity.loadingDialog = null;
            AppContext.onLoadingDialogDismissed();
        } catch (Exception e) {
        }
    }
}
