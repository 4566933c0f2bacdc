/*
 * Handles the alert's Ok button by calling the owning task's callback.onCancel, which is the same
 * path as cancelling the dialog.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.content.DialogInterface;

final class AlertOkListener implements DialogInterface.OnClickListener
{
    private AlertDialogTask owner;
    AlertOkListener(AlertDialogTask pOwner)
    {
        this.owner = pOwner;
    }
    
    @Override
    public final void onClick(DialogInterface d, int which)
    {
        owner.callback.onCancel();
    }
}
