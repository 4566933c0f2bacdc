/*
 * Click listener that plays the confirm sound and makes its activity the current one in both
 * AppContext and SelectGameActivity. It then passes AppContext's orientation on to
 * FreemiumController.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.view.View;

import com.solsatra.android.wrapper.AppContext;
import com.solsatra.freemium.FreemiumController;

final class LaunchClickListener implements View.OnClickListener {
	private SelectGameActivity activity;

	LaunchClickListener(final SelectGameActivity selectGameActivity) {
		activity = selectGameActivity;
	}

	public void onClick(final View view) {
		SelectGameActivity.playSound(SelectGameActivity.confirmSound);
		final SelectGameActivity activity = this.activity;
		int fmOrientation = AppContext.getOrientation();
		// Orientation 22 is passed on as 4; any other value goes through unchanged.
		if (fmOrientation == 22) {
			fmOrientation = 4;
		}
		AppContext.setActivity(activity);
		SelectGameActivity.currentActivity = activity;
		FreemiumController.setOrientation(fmOrientation);
	}
}
