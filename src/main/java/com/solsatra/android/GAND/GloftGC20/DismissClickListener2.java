/*
 * Closes the shared popup on click, plays the confirm sound and shows the carousel arrows again.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.view.View;

final class DismissClickListener2 implements View.OnClickListener {
    private SelectGameActivity activity = null;

    DismissClickListener2(SelectGameActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final void onClick(View v) {
        // Acting only while the popup is showing keeps a repeated click from replaying the sound.
        if (SelectGameActivity.popupDialog.isShowing()) {
            SelectGameActivity.popupDialog.dismiss();
            SelectGameActivity.playSound(SelectGameActivity.confirmSound);
            activity.arrowLeft.setVisibility(View.VISIBLE);
            activity.arrowRight.setVisibility(View.VISIBLE);
        }
    }
}
