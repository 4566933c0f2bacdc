package com.solsatra.android.GAND.GloftGC20;

import android.content.DialogInterface;

/**
 * Any dismissal, by key, tap or code, marks GameManager as finished.
 */
final class DismissResetListener implements DialogInterface.OnDismissListener
{
    public final void onDismiss(DialogInterface dialoginterface)
    {
        GameManager.finished = true;
    }

    DismissResetListener(DialogShowTask dialogshowtask)
    {
    }
}
