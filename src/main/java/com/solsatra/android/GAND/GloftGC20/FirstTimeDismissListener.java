/*
 * Closes the first-launch dialog on click. It plays the confirm sound, stores is_first_time as "0"
 * in the preference file named after the package, dismisses the dialog and shows the carousel
 * arrows again.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.app.Dialog;
import android.view.View;

import com.solsatra.android.wrapper.AppContext;

final class FirstTimeDismissListener implements View.OnClickListener {
    private Dialog dialog = null;
    private SelectGameActivity activity = null;

    FirstTimeDismissListener(SelectGameActivity mainActivity, Dialog engageDialog) {
        activity = mainActivity;
        dialog = engageDialog;
    }

    @Override
    public final void onClick(View v) {
        SelectGameActivity.playSound(SelectGameActivity.confirmSound);
        AppContext.savePreference("is_first_time", "0", "com.solsatra.android.GAND.GloftGC20");
        dialog.dismiss();
        activity.arrowLeft.setVisibility(View.VISIBLE);
        activity.arrowRight.setVisibility(View.VISIBLE);
    }

}
