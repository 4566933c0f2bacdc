/*
 * When the options screen allows clicks, plays the confirm sound and opens the second link in
 * whatever app handles an ACTION_VIEW intent.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.solsatra.android.wrapper.AppContext;

final class MenuOptionSecondUrlListener implements View.OnClickListener 
{

	private MenuOptionActivity activity;

	MenuOptionSecondUrlListener(MenuOptionActivity currentActivity) {
		activity = currentActivity;
	}

	@Override
	public final void onClick(View v) 
	{
		if(activity.isClickAllowed())
		{
			SelectGameActivity
			.playSound(SelectGameActivity.confirmSound);

			String language = MenuLanguageActivity.getSavedLanguage();

			// The link is chosen by the saved language, read again on each click, so a language
			// change takes effect on the next tap.
			String secondUrl = AppContext.getSecondUrl(language);

			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(secondUrl));
			activity.startActivity(browserIntent);

		}
		
	}
}
