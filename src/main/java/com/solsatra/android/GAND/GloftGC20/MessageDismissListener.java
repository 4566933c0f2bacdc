/*
 * On dismiss, restarts the app and cancels the pending dismissRunnable so it does not fire after
 * the dialog is gone.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.content.DialogInterface;

// Dismiss listener for the message dialog
final class MessageDismissListener implements DialogInterface.OnDismissListener {
    private ActivityMessage message;

    MessageDismissListener(ActivityMessage message) {
        this.message = message;
    }

    public final void onDismiss(DialogInterface dialogInterface) {
        this.message.restartApp();
        this.message.handler.removeCallbacks(this.message.dismissRunnable);
    }
}
