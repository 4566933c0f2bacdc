/*
 * Builds and shows an alert on the UI thread. The title is the app name and the message is
 * GameManager.exceptionMessage read as HTML. Both the Ok button and cancelling the dialog call the
 * same callback.onCancel.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.app.AlertDialog;
import android.text.Html;

import com.solsatra.android.wrapper.AppContext;

final class AlertDialogTask implements Runnable
{
    /**
     * The Ok and cancel listeners read this callback. With UpdateExitCallback, onCancel exits only
     * for stored statuses 2, 3 or 5.
     */
    final UpdateCallback callback;
    
    AlertDialogTask(GameManager manager, UpdateCallback callback)
    {
        this.callback = callback;
    }
    
    @Override
    public final void run()
    {
        // Display the alert
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AppContext.getContext());
        dialogBuilder.setTitle(GameManager.activity.getString(R.string.MIDlet_Name));
        
        // The message is read when run executes, not when the task is built, and fromHtml lets it
        // carry markup.
        dialogBuilder.setMessage(Html.fromHtml(GameManager.exceptionMessage));
        dialogBuilder.setNeutralButton("Ok", new AlertOkListener(this));
        dialogBuilder.setOnCancelListener(new AlertCancelListener(this));
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }
}
