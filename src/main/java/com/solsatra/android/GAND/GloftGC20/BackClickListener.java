package com.solsatra.android.GAND.GloftGC20;

import android.view.View;

// Click handler for the back button - triggers onBackPressed
final class BackClickListener implements android.view.View.OnClickListener {
    private MenuAboutActivity activity;

    BackClickListener(MenuAboutActivity activity) {
        this.activity = activity;
    }

    /**
     * Routes through onBackPressed so this button and the hardware back key behave the same.
     */
    public final void onClick(View v) {
        this.activity.onBackPressed();
    }
}
