/*
 * Help screen for the multi-game menu: a ViewPager fed by MenuHelpPagerAdapter, with a listener
 * added after the start page is set, plus a back button labelled in the same font as the help
 * title. The start position sits near the middle of the int range. Without MULTI_GAME it opens the
 * package's ".Start" activity in a cleared task, finishes and calls SessionTracker.onDestroy.
 * onResume reapplies the language and resets the font scale.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsatra.android.wrapper.AppContext;
import com.solsatra.android.wrapper.FocusHelper;
import com.solsatra.android.wrapper.GameConfig;
import com.solsatra.android.wrapper.UiHelper;

public class MenuHelpActivity extends FragmentActivity {

	public static int helpPageCount = 0;
	/**
	 * Three seek bar ids, held in a static array shared by all instances.
	 */
	static final int[] seekBarIds = { R.id.seek_bar_1, R.id.seek_bar_2,
			R.id.seek_bar_3 };
	private ViewPager helpPager;
	private PagerAdapter helpPagerAdapter;
	ImageView helpImage;
	
	int currentPage;

	public void onBackPressed() {
		super.onBackPressed();
        // Marks the lifecycle as suppressed and plays the back sound after the default back
        // handling.
        SessionTracker.setLifecycleSuppressed();
		SelectGameActivity.playSound(SelectGameActivity.backSound);
	}

	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);



		SelectGameActivity.enableImmersiveMode(this);

		// AppContext's activity is set before the MULTI_GAME check, so it is updated even on the
		// hand-off path.
		AppContext.setActivity(this);

		if (!GameConfig.MULTI_GAME) {
			Intent intent = new Intent();
			intent.setClassName(getPackageName(), getPackageName() + ".Start");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
			SessionTracker.onDestroy();
		} else {

			setContentView(R.layout.new_multi_game_help);		
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			Typeface myTypeface;

			myTypeface = Typeface.createFromAsset(getAssets(), "fonts/Sansation_Regular.ttf");
			// Vietnamese uses Typeface.DEFAULT before API 24 and MONOSPACE on a model name
			// containing "BNTV600"; the model check runs last and wins when both apply.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && MenuLanguageActivity.getSavedLanguage().equals("vi")) {
				myTypeface = Typeface.DEFAULT;
			}
			if (Build.MODEL.contains("BNTV600") && MenuLanguageActivity.getSavedLanguage().equals("vi")) {
				myTypeface = Typeface.MONOSPACE;
			}

			TextView tv = (TextView) findViewById(R.id.tvHelp);
			tv.setTypeface(myTypeface);

			ImageButtonNew backButton = (ImageButtonNew) findViewById(R.id.buttonBack);
			tv = (TextView) findViewById(R.id.tv_Back);
			tv.setTypeface(myTypeface);
			backButton.setTargetView(tv);
			backButton
					.setOnClickListener(new MenuHelpBackListener(this));
			backButton.setOnTouchListener(new MenuHelpTouchListener(this));
			
			// Integer.MAX_VALUE / 2 - 3 is 1073741823 - 3 = 1073741820, which leaves about a
			// billion positions on either side and is a multiple of 3, the length of seekBarIds.
			currentPage = Integer.MAX_VALUE / 2 - 3;
			
			helpPager = (ViewPager)findViewById(R.id.helpPager);
			helpPagerAdapter = new MenuHelpPagerAdapter(this, getSupportFragmentManager());
			helpPager.setAdapter(helpPagerAdapter);
			
			// The start page is set before the page change listener is added.
			helpPager.setCurrentItem(currentPage);
			
			helpPager.addOnPageChangeListener(new MenuHelpPageListener(this));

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

		SelectGameActivity
		.resetFontScale(AppContext.getContext(), config);
		SessionTracker.onResume();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		boolean hasFocus2 = FocusHelper.checkFocus(hasFocus);
		if (hasFocus2) {
			UiHelper.onFocusGained(this);
		}
		// Immersive flags are reapplied only on API 19 and above, and only when FocusHelper
		// reports focus.
		if (Build.VERSION.SDK_INT >= 19 && hasFocus2) {
			SelectGameActivity.applyImmersiveFlags(this);
		}
	}

}
