/*
 * Passes a cancel of the cancelable dialog, such as from the back key, to its action's
 * callback.onCancel.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener
{
    private CancelableDialog owner;
    CancelListener(CancelableDialog pOwner)
    {
        this.owner = pOwner;
    }
    
    @Override
    public final void onCancel(DialogInterface d)
    {
        owner.action.callback.onCancel();
    }
}
