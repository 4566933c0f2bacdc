/*
 * Closes the browser with exit reason LoadPageFailed when the load-error dialog is cancelled. It
 * matches the OK button's listener, so both paths end the same way.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.content.DialogInterface;

// Cancel listener for the page load error dialog
final class LoadFailedCancelListener implements DialogInterface.OnCancelListener {
    private ErrorDialogTask dialogTask;

    LoadFailedCancelListener(ErrorDialogTask dialogTask) {
        this.dialogTask = dialogTask;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        InGameBrowserActivity.exitReason = "LoadPageFailed";
        this.dialogTask.webViewClient.activity.exit();
    }
}
