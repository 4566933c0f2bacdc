/*
 * Switches the shared vibration flag on each click, plays the confirm sound, updates the label and
 * saves the choice under the "save_game_vibration" preference.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.view.View;
import android.widget.TextView;

import com.solsatra.android.wrapper.AppContext;

final class MenuOptionVibrationListener implements View.OnClickListener 
{

	private MenuOptionActivity activity;

	private TextView vibrationText;

	MenuOptionVibrationListener(MenuOptionActivity currentActivity,TextView currentTextView) {
		activity = currentActivity;
		vibrationText = currentTextView;
	}

	@Override
	public final void onClick(View v) 
	{

		AppContext.vibrationEnabled=!AppContext.vibrationEnabled;
		// The sound plays for both directions, unlike the sound listener, which plays only when
		// turning on.
		SelectGameActivity.playSound(SelectGameActivity.confirmSound);
		if(AppContext.vibrationEnabled)
		{
			
			vibrationText.setText(activity.vibrationOnText);
			// forceVibrate gives immediate feedback that vibration is now on; nothing vibrates
			// when it is turned off.
			AppContext.forceVibrate();
			AppContext.savePreference("save_game_vibration", "on", "com.solsatra.android.GAND.GloftGC20");
			
			
		}
		else
		{
			vibrationText.setText(activity.vibrationOffText);
			AppContext.savePreference("save_game_vibration", "off", "com.solsatra.android.GAND.GloftGC20");
		}
	}
}
