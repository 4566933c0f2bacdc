package com.solsatra.android.GAND.GloftGC20;

import android.content.DialogInterface;

/**
 * Any dismissal, by key, tap or code, marks DialogState as finished.
 */
final class DismissResetListener implements DialogInterface.OnDismissListener
{
    public final void onDismiss(DialogInterface dialoginterface)
    {
        DialogState.finished = true;
    }

    DismissResetListener(DialogShowTask dialogshowtask)
    {
    }
}
