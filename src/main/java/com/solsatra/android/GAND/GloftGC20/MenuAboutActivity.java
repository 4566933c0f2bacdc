/*
 * About screen for the multi-game menu: the content text is the game name, then the
 * "MIDlet-Version" app property on its own line, then the about text, shown in a ScrollView.
 * AutoScrollTask and ScrollTouchListener share one Handler, so the touch listener and the scroll
 * task work through the same queue. attachBaseContext wraps the base context with AppContext's
 * language before the activity's resources are used, and onResume reapplies the language and
 * resets the font scale. Back plays a sound after the default handling.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solsatra.android.wrapper.AppContext;
import com.solsatra.android.wrapper.FocusHelper;
import com.solsatra.android.wrapper.GameConfig;
import com.solsatra.android.wrapper.UiHelper;

public class MenuAboutActivity extends Activity {

	@Override
	protected void attachBaseContext(Context base) {
		// Wrapping happens before onCreate, so every getString in this activity uses the chosen
		// language.
		super.attachBaseContext(LocaleUtils.wrap(base, AppContext.getLanguage()));
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
        SessionTracker.setLifecycleSuppressed();
		SelectGameActivity.playSound(SelectGameActivity.backSound);
	}
	
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		SelectGameActivity.enableImmersiveMode(this);
		
		// AppContext's activity is set before the MULTI_GAME check, so it is updated even when
		// this screen immediately hands off to ".Start".
		AppContext.setActivity(this);
		
		if (!GameConfig.MULTI_GAME) {
			Intent intent = new Intent();
			intent.setClassName(getPackageName(), getPackageName() + ".Start");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
			onDestroy();
		} else {
			setContentView(R.layout.multi_game_about);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);

			Typeface myTypeface;
		       myTypeface = Typeface.createFromAsset(getAssets(), "fonts/Sansation_Regular.ttf");
		       // Vietnamese drops the bundled font before API 24 (N), and on a model name
		       // containing "BNTV600" uses MONOSPACE instead; the second check runs last, so it
		       // wins when both match.
		       if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N && MenuLanguageActivity.getSavedLanguage().equals("vi")) {
		           myTypeface = Typeface.DEFAULT;
		       }
		       if (android.os.Build.MODEL.contains("BNTV600") && MenuLanguageActivity.getSavedLanguage().equals("vi")) {
		           myTypeface = Typeface.MONOSPACE;
		       }

			TextView tv;
			TextView tv2;



			tv = (TextView) findViewById(R.id.textviewAboutTitle);
			tv2 = (TextView) findViewById(R.id.tv_AboutContent);


			tv.setTypeface(myTypeface);
			tv2.setTypeface(myTypeface);

			// The version is wrapped in newlines so it sits on its own line between the game name
			// and the about text.
			String versionStringContent = "\n"
					+ AppContext.getAppProperty("MIDlet-Version") + "\n";
			tv2.setText(getString(R.string.gamename_puzzles));
			tv2.append(versionStringContent);
			tv2.append(getString(R.string.about_content_puzzles));
			
			ScrollView sv = (ScrollView) findViewById(R.id.scrollview);
			Handler scrollHandler = new Handler();
			AutoScrollTask autoscrollTask = new AutoScrollTask(this, sv, scrollHandler);
			sv.setOnTouchListener(new ScrollTouchListener(this,
					scrollHandler, autoscrollTask));
			
			
			ImageButtonNew backButton = (ImageButtonNew) findViewById(R.id.buttonBack);
			tv = (TextView) findViewById(R.id.tv_Back);
			backButton.setTargetView(tv);
			tv.setTypeface(myTypeface);
			backButton.setOnClickListener(new BackClickListener(this));
			backButton.setOnTouchListener(new MenuAboutTouchListener(this));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		SessionTracker.onPause();
	}

	@Override
	protected void onResume() {
		MenuLanguageActivity.applyLanguage();
		super.onResume();


		// A new, empty Configuration is passed to resetFontScale on each resume.
		Configuration config = new Configuration();	

		SelectGameActivity.resetFontScale(AppContext.getContext(), config);		   			
		SessionTracker.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		boolean hasFocus2 = FocusHelper.checkFocus(hasFocus);
		if (hasFocus2) {
			UiHelper.onFocusGained(this);
		}
		if (Build.VERSION.SDK_INT >= 19 && hasFocus2) {
			SelectGameActivity.applyImmersiveFlags(this);
		}
	}

}
