/*
 * Options menu with two panels in one layout: optionLayout and gameSettingLayout. Back moves from
 * the settings panel to the option panel before it leaves the activity. onCreate wires each button
 * to its listener and registers this activity as a touch listener that signals AppContext on
 * press. onResume reapplies the language and rewrites every label, so a language chosen elsewhere
 * shows on return. It also opens the settings panel when MenuLanguageActivity.returnToLanguageMenu
 * is set.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsatra.android.wrapper.AppContext;
import com.solsatra.android.wrapper.GameConfig;
import com.solsatra.android.wrapper.IgpConfig;
import com.solsatra.android.wrapper.UiHelper;
import com.solsatra.android.wrapper.WindowFocusTracker;

public class MenuOptionActivity extends Activity implements View.OnTouchListener
{
	/**
	 * Starts at 0, so the first isClickAllowed call compares against uptime since boot and passes.
	 */
	long					lastClickTime;
	long					now, elapsedTime;

	LinearLayout			gameSettingLayout;
	LinearLayout			optionLayout;
	private LinearLayout	vibrationLayout;

	/**
	 * Build.MODEL must equal an entry exactly for the vibration row to be hidden.
	 */
	private String[]		vibrationBlockedModels	= new String[] { "SM-T550", "SM-T813", "SM-T230", "SM-T710", "GT-P5110", "Nexus 7", "ME173X", "BNTV600", "Pixel C", "SM-T210", "SM-T113" };

	/**
	 * Returns true if more than 600 ms passed since the previous click
	 */
	boolean isClickAllowed()
	{
		now = SystemClock.uptimeMillis();
		elapsedTime = now - lastClickTime;
		lastClickTime = now;
		return elapsedTime > 600L;
	}

	@Override
	protected void attachBaseContext(Context newBase)
	{
		super.attachBaseContext(LocaleUtils.wrap(newBase, AppContext.getLanguage()));
	}	

	@Override
	public void onBackPressed()
	{
		// If the settings panel is visible, back switches to the option panel and the activity
		// stays. Otherwise the default handler finishes the activity.
		SessionTracker.setLifecycleSuppressed();
		SelectGameActivity.playSound(SelectGameActivity.backSound);
		if (gameSettingLayout.getVisibility() == View.VISIBLE)
		{
			gameSettingLayout.setVisibility(View.GONE);
			optionLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		SelectGameActivity.enableImmersiveMode(this);

		// Registered before the initialized check, so AppContext points here even on the restart
		// path.
		AppContext.setActivity(this);

		// Without game config, the app relaunches the package's ".Start" activity in a cleared
		// task, and none of the layout fields are set.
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

			setContentView(R.layout.multi_game_option);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);

			gameSettingLayout = (LinearLayout) findViewById(R.id.layout_gamesetting);
			optionLayout = (LinearLayout) findViewById(R.id.layout_option);
			vibrationLayout = (LinearLayout) findViewById(R.id.layout_vibration);

			// The loop checks every model and needs an exact match, so a model name with a suffix
			// keeps the vibration row.
			for (String m : vibrationBlockedModels)
			{
				if (android.os.Build.MODEL.equals(m))
				{
					vibrationLayout.setVisibility(View.GONE);
				}
			}

			// The custom font is applied to the first child of the content root, which is the
			// inflated layout.
			UiUtils.applyCustomFont(this, (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));

			ImageButtonNew buttonSetting = (ImageButtonNew) findViewById(R.id.ibtn_setting);
			buttonSetting.setTargetView((TextView) findViewById(R.id.tv_setting));
			buttonSetting.setOnClickListener(new MenuOptionPanelListener(this));
			buttonSetting.setOnTouchListener(this);

			ImageButtonNew buttonAbout = (ImageButtonNew) findViewById(R.id.ibtn_about);
			buttonAbout.setTargetView((TextView) findViewById(R.id.tv_about));
			buttonAbout.setOnClickListener(new MenuOptionAboutListener(this));
			buttonAbout.setOnTouchListener(this);

			ImageButtonNew buttonHelp = (ImageButtonNew) findViewById(R.id.ibtn_help);
			buttonHelp.setTargetView((TextView) findViewById(R.id.tv_help));
			buttonHelp.setOnClickListener(new MenuOptionHelpListener(this));
			buttonHelp.setOnTouchListener(this);

			ImageButtonNew buttonLanguage = (ImageButtonNew) findViewById(R.id.ibtn_language);
			buttonLanguage.setTargetView((TextView) findViewById(R.id.tv_language));
			buttonLanguage.setOnClickListener(new MenuOptionLanguageListener(this));
			buttonLanguage.setOnTouchListener(this);

			ImageButtonNew buttonSound = (ImageButtonNew) findViewById(R.id.ibtn_sound);
			TextView tv_sound = (TextView) findViewById(R.id.tv_sound);
			buttonSound.setTargetView(tv_sound);
			// Each label joins the "sound" string with the on or off string. onResume rebuilds
			// them in the current language.
			soundOffText = getString(R.string.sound) + getString(R.string.off);
			soundOnText = getString(R.string.sound) + getString(R.string.on);
			if (SelectGameActivity.soundEnabled)
			{
				tv_sound.setText(soundOnText);
			}
			else
			{
				tv_sound.setText(soundOffText);
			}
			buttonSound.setOnClickListener(new MenuOptionSoundListener(this, tv_sound));
			buttonSound.setOnTouchListener(this);

			ImageButtonNew buttonVibration = (ImageButtonNew) findViewById(R.id.ibtn_vibration);
			TextView tv_vibration = (TextView) findViewById(R.id.tv_vibration);
			buttonVibration.setTargetView(tv_vibration);
			// Unlike the other buttons, vibration gets no touch listener, so pressing it does not
			// call AppContext.onButtonPressed.
			buttonVibration.setOnClickListener(new MenuOptionVibrationListener(this, tv_vibration));

			ImageButtonNew buttonCC = (ImageButtonNew) findViewById(R.id.ibtn_cc);
			buttonCC.setTargetView((TextView) findViewById(R.id.tv_cc));
			buttonCC.setOnClickListener(new MenuOptionWebsiteListener(this));
			buttonCC.setOnTouchListener(this);

			ImageButtonNew buttonPP = (ImageButtonNew) findViewById(R.id.ibtn_pp);
			buttonPP.setTargetView((TextView) findViewById(R.id.tv_pp));
			buttonPP.setOnClickListener(new MenuOptionFirstUrlListener(this));
			buttonPP.setOnTouchListener(this);

			ImageButtonNew buttonToU = (ImageButtonNew) findViewById(R.id.ibtn_TermOfUse);
			buttonToU.setTargetView((TextView) findViewById(R.id.tv_TermOfUse));
			buttonToU.setOnClickListener(new MenuOptionSecondUrlListener(this));
			buttonToU.setOnTouchListener(this);

			ImageButtonNew buttonBack = (ImageButtonNew) findViewById(R.id.buttonBack);
			buttonBack.setTargetView((TextView) findViewById(R.id.tv_Back));
			buttonBack.setOnClickListener(new MenuOptionBackListener(this));
			buttonBack.setOnTouchListener(this);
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
		// Language and font scale are set before any label is rewritten, so getString returns text
		// for the current locale.
		MenuLanguageActivity.applyLanguage();
		Configuration c = new Configuration();
		SelectGameActivity.resetFontScale(AppContext.getContext(), c);
		
		IgpConfig.launch();

		UiUtils.applyCustomFont(this, (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));

		TextView sound = (TextView) findViewById(R.id.tv_sound);
		sound.setGravity(Gravity.CENTER);
		soundOffText = getString(R.string.sound) + getString(R.string.off);
		soundOnText = getString(R.string.sound) + getString(R.string.on);
		if (SelectGameActivity.soundEnabled)
		{

			sound.setText(soundOnText);
		}
		else
		{
			sound.setText(soundOffText);
		}
		TextView language = (TextView) findViewById(R.id.tv_language);
		language.setText(getString(R.string.language));
		language.setGravity(Gravity.CENTER);
		TextView help = (TextView) findViewById(R.id.tv_help);
		help.setText(getString(R.string.help));
		help.setGravity(Gravity.CENTER);
		TextView about = (TextView) findViewById(R.id.tv_about);
		about.setText(getString(R.string.about));
		about.setGravity(Gravity.CENTER);
		TextView gameSetting = (TextView) findViewById(R.id.tv_setting);
		gameSetting.setText(getString(R.string.game_setting));
		gameSetting.setGravity(Gravity.CENTER);
		TextView back = (TextView) findViewById(R.id.tv_Back);
		// The back label's text is refreshed but its gravity is left as the layout sets it.
		back.setText(R.string.txtback);
		TextView cc = (TextView) findViewById(R.id.tv_cc);
		cc.setText(getString(R.string.customer_care));
		cc.setGravity(Gravity.CENTER);
		TextView pp = (TextView) findViewById(R.id.tv_pp);
		pp.setText(getString(R.string.policy));
		pp.setGravity(Gravity.CENTER);
		TextView tou = (TextView) findViewById(R.id.tv_TermOfUse);
		tou.setText(getString(R.string.termofuse));
		tou.setGravity(Gravity.CENTER);

		vibrationOffText = getString(R.string.vibration) + getString(R.string.off);
		vibrationOnText = getString(R.string.vibration) + getString(R.string.on);
		TextView vibration = (TextView) findViewById(R.id.tv_vibration);
		// The label follows AppContext.vibrationEnabled, using text rebuilt above in the current
		// language.
		if (AppContext.vibrationEnabled)
		{

			vibration.setText(vibrationOnText);
		}
		else
		{
			vibration.setText(vibrationOffText);
		}

		// super.onResume runs only after all labels are refreshed.
		super.onResume();
		SessionTracker.onResume();

		// The flag is cleared right after use, so the settings panel is forced open once per
		// return from the language screen.
		if (MenuLanguageActivity.returnToLanguageMenu)
		{
			gameSettingLayout.setVisibility(View.VISIBLE);
			optionLayout.setVisibility(View.GONE);
			MenuLanguageActivity.returnToLanguageMenu = false;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Only ACTION_DOWN signals AppContext. Returning false lets the button's own click
		// handling still run.
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{
				AppContext.onButtonPressed();
				break;
			}
			default:
			{
				break;
			}
		}
		return false;
	}

	/**
	 * Label strings built in the current language, kept for the sound and vibration toggles.
	 */
	String	soundOffText;
	String	soundOnText;
	String	vibrationOffText;
	String	vibrationOnText;

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		boolean restored = WindowFocusTracker.onFocusChanged(hasFocus);
		if (restored)
		{
			UiHelper.onFocusRegained(this);
		}

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
		{
			if (restored)
				SelectGameActivity.applyImmersiveFlags(this);
		}
	}
}
