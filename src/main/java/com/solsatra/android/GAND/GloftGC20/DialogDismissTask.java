/*
 * Closes the download task's progress dialog and clears the reference. Any exception is swallowed,
 * so a missing dialog or a second run does nothing.
 */
package com.solsatra.android.GAND.GloftGC20;

final class DialogDismissTask implements Runnable
{
    private DownloadTask task;
    
    DialogDismissTask(DownloadTask task)
    {
        this.task = task;
    }
    
    @Override
    public final void run()
    {
        // Dismiss the progress dialog
        try
        {
            task.dialogHolder.progressDialog.dismiss();
            task.dialogHolder.progressDialog = null;
        }
        catch(Exception e) {}
    }
}
