/*
 * In multi-game mode, shows a loading screen with a progress bar that updateProgress advances in
 * 5% steps, starting with one call to progressTask.run() in onCreate; otherwise it opens the
 * package's ".Start" activity in a cleared task and finishes. The static flags justLaunched and
 * needsDelay, set by LogoActivity, decide on the first pass whether the language is reapplied and
 * whether onCreate waits 3 seconds. onPause cancels the pending LoadingToSelectGameTask and
 * onResume posts it again 2000 ms later, so the wait restarts on every resume.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solsatra.android.wrapper.AppContext;
import com.solsatra.android.wrapper.FocusHelper;
import com.solsatra.android.wrapper.GameConfig;
import com.solsatra.android.wrapper.IgpConfig;
import com.solsatra.android.wrapper.UiHelper;

public class LoadingActivity extends Activity{
	ProgressBar progressBar;
	Handler mHandler;
	TextView loadingText;
	
	/**
	 * Milliseconds between each onResume and the run of delayedTask.
	 */
	private int resumeDelay = 2000;
	/**
	 * Percentage shown, starting at 0; each updateProgress adds 5, so 20 calls reach 100.
	 */
	int progress = 0;
	
	// Advances the loading bar by 5% and shows the percentage in the format of the current language.
	static void updateProgress(LoadingActivity activity) {
		activity.progress += 5;
		// The call after 100 (progress 105) only cancels queued progressTask runs, so the bar
		// stays at 100 and the text keeps "100".
		if (activity.progress > 100) {
			activity.mHandler.removeCallbacks(activity.progressTask);
		} else {
			int progress = activity.progress;
			activity.progressBar.setProgress(progress);
			// Turkish puts "%" before the number, French uses a space before "%", and all other
			// languages append "%" directly, e.g. at 40 the text ends in "%40", "40 %" or "40%".
			if (MenuLanguageActivity.getSavedLanguage().equals("tr")) {
				activity.loadingText.setText(activity.getString(R.string.loading) + "%" + progress);
			} else if (MenuLanguageActivity.getSavedLanguage().equals("fr")) {
				activity.loadingText.setText(activity.getString(R.string.loading) + progress + " %");
			} else {
				activity.loadingText.setText(activity.getString(R.string.loading) + progress + "%");
			}
		}
	}
	
	@Override
	public void onBackPressed(){
		// Back shows a toast and does not call super, so the loading screen cannot be left with
		// Back.
		Toast.makeText(AppContext.getContext(), LoadingActivity.this.getString(R.string.goback), Toast.LENGTH_LONG).show();
	}
	
	protected void onCreate(final Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		SelectGameActivity.enableImmersiveMode(this);
		
		if (!GameConfig.MULTI_GAME){
			Intent intent = new Intent();
			intent.setClassName( getPackageName()  ,  getPackageName()+ ".Start");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
			onDestroy();
		}
		else{
			setContentView(R.layout.multi_game_loading);		
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			
			AppContext.setActivity( this );

			UiUtils.applyCustomFont(this, ((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0)));
			
			findViewById(R.id.iv_gamename);
			
			// LogoActivity.onCreate sets justLaunched, so the first loading screen after the logo
			// clears it and skips applyLanguage; any later visit reapplies the saved language.
			if (LogoActivity.justLaunched){
				LogoActivity.justLaunched = false;
			}
			else{    			
				if(AppContext.getContext() == null){
					AppContext.setActivity( this );
				}
				MenuLanguageActivity.applyLanguage();
			}
			
			// needsDelay is cleared after the 3-second sleep, so only the first loading screen
			// after the logo waits.
			if(LogoActivity.needsDelay){
				try {
					Thread.sleep(3000);
				} catch (Exception e) {}
				
				LogoActivity.needsDelay = false;
			}
			
			loadingText = (TextView) findViewById(R.id.tv_loading);
			
			progressBar = (ProgressBar) findViewById(R.id.progressBar);
			progressBar.setProgress(0);
			progressBar.setMax(100);
			
			// mHandler must exist before progressTask runs, because updateProgress calls
			// mHandler.removeCallbacks.
			mHandler = new Handler();
			progressTask.run();
		}
	}		
	
	@Override
	protected void onPause(){
		super.onPause();
		SessionTracker.onPause();
		// Removing the queued task stops it from firing while the activity is paused.
		if (delayHandler != null && delayedTask != null){
			delayHandler.removeCallbacks(delayedTask);
		}
	}

	@Override
	protected void onResume(){
		MenuLanguageActivity.applyLanguage();
		super.onResume();
		SessionTracker.onResume();
		IgpConfig.launch();
		if (delayHandler != null && delayedTask != null){
			delayHandler.postDelayed(delayedTask, resumeDelay);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus is passed through FocusHelper.checkFocus, and only its result triggers the focus
		// and immersive updates.
		boolean hasFocus2 = FocusHelper.checkFocus(hasFocus);
		if (hasFocus2) {
			UiHelper.onFocusGained(this);
		}
		// Immersive flags are only applied on API 19 and above.
		if (Build.VERSION.SDK_INT >= 19 && hasFocus2) {
			SelectGameActivity.applyImmersiveFlags(this);
		}
	}
	 /**
	  * delayHandler and delayedTask are set when the activity is constructed and never reassigned
	  * in this class, so the null checks in onPause and onResume pass.
	  */
	 private Handler delayHandler = new Handler();
	    private Runnable delayedTask =  new LoadingToSelectGameTask(this);

	Runnable progressTask = new LoadingTask(this);
}
