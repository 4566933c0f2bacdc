/*
 * Handles the hardware back key on SelectGameActivity's shared popup dialog. It closes the popup,
 * plays the back sound and shows both carousel arrows again.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

final class BackKeyListener implements DialogInterface.OnKeyListener {
    private SelectGameActivity activity;

    BackKeyListener(SelectGameActivity act) {
        activity = act;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            SelectGameActivity.popupDialog.dismiss();
            SelectGameActivity.playSound(SelectGameActivity.backSound);
            activity.arrowLeft.setVisibility(View.VISIBLE);
            activity.arrowRight.setVisibility(View.VISIBLE);
        }
        // Returning true for every key stops the dialog from handling any key itself, including
        // back on key up.
        return true;
    }
}
