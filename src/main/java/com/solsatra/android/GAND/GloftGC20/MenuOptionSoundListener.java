/*
 * Switches the shared sound flag on each click, updates the label with the activity's on or off
 * text and saves the choice under the "save_game_sound" preference.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.view.View;
import android.widget.TextView;

import com.solsatra.android.wrapper.AppContext;

final class MenuOptionSoundListener implements View.OnClickListener 
{

	private MenuOptionActivity activity;

	private TextView soundText;

	MenuOptionSoundListener(MenuOptionActivity currentActivity,TextView currentTextView) {
		activity = currentActivity;
		soundText = currentTextView;
	}

	@Override
	public final void onClick(View v) 
	{
		// Toggles on every click, without the isClickAllowed() check the other option listeners
		// use.
		if(!SelectGameActivity.soundEnabled)
		{
			SelectGameActivity.soundEnabled=true;
			soundText.setText(activity.soundOnText);
			AppContext.savePreference("save_game_sound", "on", "com.solsatra.android.GAND.GloftGC20");
			// The confirm sound is played only when turning sound on, after the flag is set;
			// turning it off is silent.
			SelectGameActivity.playSound(SelectGameActivity.confirmSound);
			
		}
		else
		{
			SelectGameActivity.soundEnabled=false;
			soundText.setText(activity.soundOffText);
			// Uses the same key and package as MenuSoundToggleListener, so both controls read and
			// write one stored setting.
			AppContext.savePreference("save_game_sound", "off", "com.solsatra.android.GAND.GloftGC20");
		}
	}
}
