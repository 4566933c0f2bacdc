/*
 * Turns a cancelled alert dialog, for example one closed with the back key, into a call to the
 * owning task's UpdateCallback.onCancel.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.content.DialogInterface;

final class AlertCancelListener implements DialogInterface.OnCancelListener
{
    private AlertDialogTask owner;
    AlertCancelListener(AlertDialogTask pOwner)
    {
        this.owner = pOwner;
    }
    
    @Override
    public final void onCancel(DialogInterface d)
    {
        owner.callback.onCancel();
    }
}
