/*
 * Blocks the back key on a dialog. Pressing back shows a short toast with the goback string, and
 * the dialog stays open.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Toast;

import com.solsatra.android.wrapper.AppContext;

final class BackToastKeyListener implements DialogInterface.OnKeyListener {
    private SelectGameActivity activity = null;

    BackToastKeyListener(SelectGameActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Toast.makeText(AppContext.getContext(), activity.getString(R.string.goback), Toast.LENGTH_SHORT).show();
        }
        // True is returned for every key, so the dialog never closes or handles keys on its own.
        return true;
    }
}
