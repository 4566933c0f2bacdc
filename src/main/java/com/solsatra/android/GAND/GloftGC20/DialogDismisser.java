/*
 * Closes and clears the GameManager's progress dialog. Any exception is swallowed, so a second
 * run, which finds the dialog already null, does nothing.
 */
package com.solsatra.android.GAND.GloftGC20;

final class DialogDismisser implements Runnable
{
    private GameManager dialogHolder;
    DialogDismisser(GameManager pDialogHolder)
    {
        this.dialogHolder = pDialogHolder;
    }
    
    @Override
    public final void run()
    {
        // Dismiss the progress dialog
        try
        {
            dialogHolder.progressDialog.dismiss();
            dialogHolder.progressDialog = null;
        }
        catch(Exception e) {}
    }
}
