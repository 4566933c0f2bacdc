/*
 * Checkbox listener for the sound screen. It flips the shared sound flag and stores "on" or "off"
 * under the same "save_game_sound" key as the options menu.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.widget.CompoundButton;

import com.solsatra.android.wrapper.AppContext;

final class MenuSoundToggleListener implements CompoundButton.OnCheckedChangeListener {

	MenuSoundToggleListener(MenuSoundActivity activity) {

	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		// The new value comes from flipping the flag, not from isChecked, so this assumes the box
		// and the flag matched before the change.
		SelectGameActivity.soundEnabled = !SelectGameActivity.soundEnabled;
		if (SelectGameActivity.soundEnabled == true){
			AppContext.savePreference("save_game_sound", "on", "com.solsatra.android.GAND.GloftGC20");
			// The confirm sound plays only when sound has just been turned on.
			SelectGameActivity.playSound(SelectGameActivity.confirmSound);
		}
		else
		{
			AppContext.savePreference("save_game_sound", "off", "com.solsatra.android.GAND.GloftGC20");
		}

	}
}
