/*
 * Sound toggle screen. A Switch starts from SelectGameActivity.soundEnabled, and
 * MenuSoundToggleListener handles later changes. It relaunches the ".Start" activity when game
 * config is missing. Pause and resume are passed on to SessionTracker.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.Switch;
import android.widget.TextView;

import com.solsatra.android.wrapper.GameConfig;
import com.solsatra.android.wrapper.UiHelper;
import com.solsatra.android.wrapper.WindowFocusTracker;

public class MenuSoundActivity extends Activity
{

	@Override
	public void onBackPressed()
	{
		// The default back handling runs first, then tracking is suppressed and the back sound
		// plays.
		super.onBackPressed();
		SessionTracker.setLifecycleSuppressed();
		SelectGameActivity.playSound(SelectGameActivity.backSound);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (!GameConfig.initialized)
		{
			Intent intent = new Intent();
			intent.setClassName(getPackageName(), getPackageName() + ".Start");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
			onDestroy();
		}
		else
		{
			setContentView(R.layout.multi_game_sound);

			setVolumeControlStream(AudioManager.STREAM_MUSIC);

			Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Sansation_Regular.ttf");

			TextView titleText = (TextView) findViewById(R.id.textviewSoundTitle);
			titleText.setTypeface(typeFace);

			Switch soundSwitch = (Switch) findViewById(R.id.switchSound);
			soundSwitch.setTypeface(typeFace);

			// The checked state is set before the listener is attached, so this first setChecked
			// does not reach MenuSoundToggleListener.
			if (SelectGameActivity.soundEnabled)
			{
				soundSwitch.setChecked(true);
			}
			else
			{
				soundSwitch.setChecked(false);
			}

			soundSwitch.setOnCheckedChangeListener(new MenuSoundToggleListener(this));
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		SessionTracker.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		SessionTracker.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		// Unlike the option menus, only UiHelper.onFocusRegained runs here; immersive flags are
		// not reapplied.
		boolean restored = WindowFocusTracker.onFocusChanged(hasFocus);
		if (restored)
		{
			UiHelper.onFocusRegained(this);
		}
	}
}
