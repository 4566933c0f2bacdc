/*
 * Records LoadPageFailed as the exit reason before calling exit, so the reason is already set when
 * exit runs. The dialog's cancel listener does the same.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.content.DialogInterface;

// Click listener for the page load error dialog's positive button
final class LoadFailedClickListener implements android.content.DialogInterface.OnClickListener {
    private ErrorDialogTask dialogTask;

    LoadFailedClickListener(ErrorDialogTask dialogTask) {
        this.dialogTask = dialogTask;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        InGameBrowserActivity.exitReason = "LoadPageFailed";
        this.dialogTask.webViewClient.activity.exit();
    }
}
