/*
 * Restarts the app through its ActivityMessage whichever dialog button is clicked; the button
 * index is ignored.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener
{
    private ActivityMessage message;
    DismissClickListener(ActivityMessage pMessage)
    {
        this.message = pMessage;
    }
    
    @Override
    public final void onClick(DialogInterface d, int witch)
    {
        message.restartApp();
    }
}
