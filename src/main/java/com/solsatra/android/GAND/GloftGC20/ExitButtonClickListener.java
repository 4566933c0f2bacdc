/*
 * Handles a button tap that, after the confirm sound, either starts an update or runs a two-tap
 * exit, chosen by AutoUpdate's download link, its status and the network state. With a link and a
 * network, the label and icon are hidden and, if the status finds the connection it needs, a
 * tracking event goes out, AutoUpdate gets a country from the saved language and checkForUpdate
 * starts. With no link and status 3 or 5, one tap switches the texts to an exit prompt and sets
 * SelectGameActivity.isExiting, and a tap while it is set ends the app. A label left visible
 * blinks.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solsatra.android.wrapper.AppContext;
import com.solsatra.sdk.tracking.GameManager;

final class ExitButtonClickListener implements View.OnClickListener{
	
	private TextView actionText;
	private TextView buttonLabel;
	private TextView messageText;
	private Typeface typeface;
	private ImageButton buttonIcon;
	private Typeface typefaceVi;
	private Typeface typefaceBn;
	
	ExitButtonClickListener(TextView buttonLabel, ImageButton icon, TextView messageText, Typeface typeface, TextView actionText, Typeface typefaceVi, Typeface typefaceBn) {
        this.buttonLabel = buttonLabel;
        buttonIcon = icon;
        this.messageText = messageText;
        this.typeface = typeface;
        this.actionText = actionText;
        this.typefaceVi = typefaceVi;
        this.typefaceBn = typefaceBn;
    }
	
	public final void onClick(View view) {
        SelectGameActivity.playSound(SelectGameActivity.confirmSound);

        String downloadLink = AutoUpdate.getDownloadLink();
        // An update is tried only with a download link; without one, only status 3 or 5 does
        // anything more.
        if ((downloadLink != null) && (downloadLink != "")) {
            if (AppContext.isNetworkAvailable()) {
                buttonLabel.setVisibility(View.GONE);
                buttonIcon.setVisibility(View.GONE);
                // Statuses 1, 2 and 3 accept any network, while 4 and 5 need Wi-Fi.
                if (((AutoUpdate.getStatus() == 1) && AppContext.isNetworkAvailable()) || ((AutoUpdate.getStatus() == 4) && AppContext.isWifiAvailable()) || ((AutoUpdate.getStatus() == 3) && AppContext.isNetworkAvailable()) || ((AutoUpdate.getStatus() == 2) && AppContext.isNetworkAvailable()) || ((AutoUpdate.getStatus() == 5) && AppContext.isWifiAvailable())) {
                    if (GameManager.getInstance() != null) {
                        String[] values = new String[2];
                        int eventValue;
                        if (GameSessionManager.loaded) {
                        	eventValue = 274648;
                        } else {
                        	eventValue = 274647;
                        }
                        values[0] = "INT:" + Integer.toString(eventValue);
                        values[1] = "INT:" + Integer.toString(274649);
                        GameManager.dispatchStrings(51909, values);
                    }
                    // Language codes sp and le become es and es_latam; other codes pass through
                    // unchanged, e.g. vi stays vi.
                    if (MenuLanguageActivity.getSavedLanguage().equals("sp")) {
                    	AutoUpdate.setCountry("es");
                    } else if (MenuLanguageActivity.getSavedLanguage().equals("le")) {
                    	AutoUpdate.setCountry("es_latam");
                    } else {
                    	AutoUpdate.setCountry(MenuLanguageActivity.getSavedLanguage());
                    }
                    AutoUpdate.checkForUpdate(downloadLink);
                } else if (((AutoUpdate.getStatus() == 4) && !AppContext.isWifiAvailable()) || ((AutoUpdate.getStatus() == 5) && !AppContext.isWifiAvailable())) {
                	buttonLabel.setVisibility(View.VISIBLE);
                	buttonIcon.setVisibility(View.VISIBLE);
                }
            } else {
            	buttonLabel.setVisibility(View.VISIBLE);
            	buttonIcon.setVisibility(View.VISIBLE);
            }
        } else if ((AutoUpdate.getStatus() == 3) || (AutoUpdate.getStatus() == 5)) {
            if (AppContext.isNetworkAvailable()) {
            	buttonLabel.setVisibility(View.GONE);
            	buttonIcon.setVisibility(View.GONE);
                // When isExiting is already set, the activity is finished and the process is ended
                // on a new thread, or at once if starting that thread throws.
                if (SelectGameActivity.isExiting) {
                    SelectGameActivity.playSound(SelectGameActivity.confirmSound);
                    SessionTracker.onDestroy();
                    AppContext.getActivity().finish();
                    try {
                        new ExitThread2(this, "App-exit").start();
                    } catch (Exception e) {
                        System.exit(0);
                    }
                }
                // These texts are set on every tap in this branch, including after the finish call
                // above.
                messageText.setText(AppContext.getContext().getString(R.string.UPDATE_EXIT_CONFIRMATION));
                messageText.setTypeface(this.typeface);
                messageText.setTextSize(2, 18.0F);
                actionText.setText(AppContext.getContext().getString(R.string.COMMAND_EXIT).toUpperCase());
                actionText.setTypeface(this.typeface);
                actionText.setTypeface(this.typeface);
                // Below API 24 with Vietnamese saved, typefaceVi replaces the default typeface,
                // and on BNTV600 models typefaceBn replaces that.
                if ((Build.VERSION.SDK_INT < 24) && (MenuLanguageActivity.getSavedLanguage().equals("vi"))) {
                	messageText.setTypeface(this.typefaceVi);
                	actionText.setTypeface(this.typefaceVi);
                	if ((Build.MODEL.contains("BNTV600")) && (MenuLanguageActivity.getSavedLanguage().equals("vi"))) {
                		messageText.setTypeface(this.typefaceBn);
                		actionText.setTypeface(this.typefaceBn);
                	}
                }
                SelectGameActivity.isExiting = true;
            } else {
            	buttonLabel.setVisibility(View.VISIBLE);
            	buttonIcon.setVisibility(View.VISIBLE);
            }
        }
        // Blink: a 200 ms fade from alpha 0 to 1 after a 20 ms offset, repeated 6 times in reverse
        // mode, makes 7 passes that end fully visible.
        if (buttonLabel.getVisibility() == View.VISIBLE) {
	        AlphaAnimation fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
	        fadeAnimation.setDuration(200L);
	        fadeAnimation.setStartOffset(20L);
	        fadeAnimation.setRepeatMode(Animation.REVERSE);
	        fadeAnimation.setRepeatCount(6);
	        buttonLabel.startAnimation(fadeAnimation);
        }
    }
}
