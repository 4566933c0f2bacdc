/*
 * Splash screen that prepares the multi-game session in onCreate: it checks for an update,
 * publishes locale and injected values as system properties, picks and applies a language,
 * configures the SDK, waits 3 seconds, starts analytics, loads saved ban state, dispatches
 * tracking data and starts IGP. It then sets the static flags justLaunched, needsDelay and loaded;
 * LoadingActivity reads and clears the first two. onResume posts LogoNavigationTask after
 * splashDelay and onPause cancels it, so leaving and returning restarts the wait. Without
 * MULTI_GAME it opens the package's ".Start" activity in a cleared task and finishes.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.solsatra.android.wrapper.AppContext;
import com.solsatra.android.wrapper.FocusHelper;
import com.solsatra.android.wrapper.GameConfig;
import com.solsatra.android.wrapper.IgpConfig;
import com.solsatra.android.wrapper.TrackingInfo;
import com.solsatra.android.wrapper.UiHelper;

import app.obrora.display.Display2;
import com.solsatra.sdk.tracking.GameManager;

import java.util.Locale;
import java.util.Vector;

public class LogoActivity extends Activity {
	
	/**
	 * Codes accepted for the device language when no language was saved; a code not listed here
	 * leaves the language unset.
	 */
	private String[] supportedLanguages = { "en", "fr", "it", "de", "sp", "es", "br",
			"th", "tr", "ru", "le", "ar", "vi", "pl", "es_latam", "in" };
	
	public static boolean languageMatched = false;
	public static boolean justLaunched = false;
	public static boolean needsDelay = false;
	public static boolean loaded = false;
	public static String countryCode = "";
	
	/**
	 * Splits text at each occurrence of findStr and rejoins the pieces with replaceStr, e.g.
	 * "a/API_NUMBER/b" with "30" gives pieces "a/" and "/b" and returns "a/30/b". findStr must be
	 * non-empty, because indexOf of "" is 0 and the loop would never advance.
	 */
	private static String replaceAllText(String text, String findStr, String replaceStr) {
        Vector vector = new Vector();
        String text2 = text;
        for (; text2.indexOf(findStr) != -1; text2 = text2.substring(text2.indexOf(findStr) + findStr.length())) {
            vector.addElement(text2.substring(0, text2.indexOf(findStr)));
        }
        vector.addElement(text2);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < vector.size(); i++) {
            sb.append((String) vector.elementAt(i));
            if (i != vector.size() - 1) {
                sb.append(replaceStr);
            }
        }
        return sb.toString();
    }
	
	
	public static void checkAutoUpdate() {
        // The configured "URL-UPDATE" value has its API_NUMBER placeholder replaced by the
        // device's SDK level before the download is started.
        String updateUrl = replaceAllText(Display2.getConfigValue(AppContext.getContext(), "URL-UPDATE"), "API_NUMBER", Build.VERSION.SDK_INT + "");
        new StringBuilder("#-A-------AutoUpdate checked - Link: ").append(updateUrl);
        AutoUpdate.downloadUpdate(updateUrl);
    }
	
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Marks the lifecycle as suppressed after the default back handling has finished the
        // activity.
        SessionTracker.setLifecycleSuppressed();
    }

	
	/**
	 * Milliseconds between each onResume and the run of delayedTask.
	 */
	private int splashDelay = 3000;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SelectGameActivity.enableImmersiveMode(LogoActivity.this);

	
		
		if (!GameConfig.MULTI_GAME) {
			Intent intent = new Intent();
			intent.setClassName(getPackageName(), getPackageName() + ".Start");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
			onDestroy();
		}
		else {	
			
			setContentView(R.layout.multi_game_logo);		
			
			// AppContext's activity must be this one before the locale update below, which reads
			// resources through AppContext.getActivity().
			AppContext.setActivity( LogoActivity.this );
			
		
				checkAutoUpdate();
			
			
			System.setProperty("DebugMode", "false");
			System.setProperty("download.code", AppContext.getDownloadCode());
			System.setProperty("injectedserialkey", AppContext.getInjectedSerialKey());
			System.setProperty("injectedigp", AppContext.getInjectedIgp());
			System.setProperty("microedition.locale.country", AppContext.getCountry().toUpperCase());
			System.setProperty("microedition.locale.simcountry", AppContext.getSimCountry().toUpperCase());
			System.setProperty("microedition.locale.usercountry", AppContext.getUserCountry().toUpperCase());
			System.setProperty("microedition.locale", AppContext.getDeviceLanguage());
			
			justLaunched = true;			
			
			// An empty result means no language was saved, and the device language is used
			// instead.
			String languageToLoad = AppContext.getPreference("save_game_language", "",
					"com.solsatra.android.GAND.GloftGC20");
			countryCode = AppContext.getCountry();
	  
			if (languageToLoad.equals("") ) {
				languageToLoad = AppContext.getDeviceLanguage();
				
				// Portuguese in Brazil maps to "br", and Spanish outside Spain maps to "le", e.g.
				// device "es" with country "MX" becomes "le", which is in the supported list.
				if(languageToLoad.equalsIgnoreCase("pt") && AppContext.getCountry().equalsIgnoreCase("br")){
		            languageToLoad = "br";
		         }
				if(languageToLoad.equalsIgnoreCase("es") && !AppContext.getCountry().equalsIgnoreCase("es")){
					languageToLoad = "le";
				}
				
				int i;
				// The loop breaks on a match, so after it i equals the array length only when no
				// code matched.
				for (i = 0; i < supportedLanguages.length; i++) {
					if (supportedLanguages[i].equals(languageToLoad)) {						
						languageMatched = true;
						break;
					}
				}
				// no supported language found: fall back to the empty saved value
				if (i >= supportedLanguages.length) {
					languageToLoad = "";
				}
			}
			else { // language previously saved by the game
				languageMatched = true;
			}
	

			if (languageMatched) {
				// A saved "es_latam" is stored and applied as "le".
				if (languageToLoad.toLowerCase().equals("es_latam")) {
					languageToLoad = "le";
				}  
				
				// The default locale and the resource configuration are both updated, so later
				// getString calls resolve in the chosen language with the device country.
				Locale locual = new Locale(languageToLoad, AppContext.getCountry());
				Locale.setDefault(locual);
				Configuration config = new Configuration();
				config.locale = locual;
				AppContext
				.getActivity()
				.getBaseContext()
				.getResources()
				.updateConfiguration(
						config,								
						AppContext.getActivity().getBaseContext()
								.getResources().getDisplayMetrics());
				
				AppContext.setLanguage(languageToLoad);
				MenuLanguageActivity.setLanguageCode(languageToLoad);

			} //if Language Supported
 

			GameSessionManager.configureSdk();
			
			// This sleep runs on the thread calling onCreate and holds the splash screen for 3
			// seconds before analytics start.
			try{
	            Thread.sleep(3000);
	        }catch(Exception e) {}
			SessionTracker.initAnalytics();
			SessionTracker.startTracking();
			GameSessionManager.banMessage = AppContext
					.getPreference("save_ban_message", "", "com.solsatra.android.GAND.GloftGC20");
			GameSessionManager.banSaved = AppContext.getPrefBoolean(
					"save_banned", false, "com.solsatra.android.GAND.GloftGC20");
			GameSessionManager.latamSpanish = AppContext.getPrefBoolean(
					"save_banned_from_permission", false, "com.solsatra.android.GAND.GloftGC20");
			
			String trackingData = TrackingInfo.getInstance().getTrackingData();
			// Tracking data is only dispatched when a GameManager instance exists.
			if(GameManager.getInstance()!=null){
				GameManager.dispatchStrings(168904, new String[] { trackingData } );
			}


			IgpConfig.init();
			IgpConfig.launch();
			
			// needsDelay makes the first LoadingActivity wait another 3 seconds.
			needsDelay = true;
			loaded = true;	
			app.obrora.GraphicsEx.e();
		         
		} // end menu load
    
    }


	@Override
	protected void onPause() {
		super.onPause();
		SessionTracker.onPause();
		if (delayHandler != null && delayedTask != null){
			delayHandler.removeCallbacks(delayedTask);
		}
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
	
	@Override
	public void onRestart() {
		// Returning to a stopped splash finishes it and starts the same intent again, so onCreate
		// runs the whole setup once more.
		super.onRestart();
		finish();
		startActivity(getIntent());
	}
	@Override
	protected void onResume() {
		super.onResume();
		SessionTracker.onResume();
		IgpConfig.launch();
		if (delayHandler != null && delayedTask != null){
			delayHandler.postDelayed(delayedTask, splashDelay);
		}		
	}
	 private Handler delayHandler = new Handler();
	    private Runnable delayedTask =  new LogoNavigationTask(this);
	   
}
