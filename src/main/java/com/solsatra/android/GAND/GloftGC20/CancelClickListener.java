/*
 * Passes any button click on the cancelable dialog to its action's callback.onCancel; the button
 * index is ignored.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener
{
    private CancelableDialog owner;
    CancelClickListener(CancelableDialog pOwner)
    {
        this.owner = pOwner;
    }
    
    @Override
    public final void onClick(DialogInterface d, int which)
    {
        owner.action.callback.onCancel();
    }
}
