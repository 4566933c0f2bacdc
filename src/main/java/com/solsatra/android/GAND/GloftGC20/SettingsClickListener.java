/*
 * Click listener that plays the confirm sound and opens the system Wi-Fi settings when
 * AutoUpdate's status is 4 or 5, or the general settings otherwise, with request code 0.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.content.Intent;
import android.view.View;

import com.solsatra.android.wrapper.AppContext;

final class SettingsClickListener implements View.OnClickListener {

	public void onClick(final View view) {
		SelectGameActivity.playSound(SelectGameActivity.confirmSound);
		if (AutoUpdate.getStatus() != 5 && AutoUpdate.getStatus() != 4) {
			AppContext.getActivity().startActivityForResult(new Intent("android.settings.SETTINGS"), 0);
		}
		else {
			AppContext.getActivity().startActivityForResult(new Intent("android.settings.WIFI_SETTINGS"), 0);
		}
	}
}
