/*
 * When the options screen allows clicks, plays the confirm sound and opens the website address
 * with the saved language added as a query parameter.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.solsatra.android.wrapper.AppContext;

final class MenuOptionWebsiteListener implements View.OnClickListener 
{
	private MenuOptionActivity activity;

	MenuOptionWebsiteListener(MenuOptionActivity currentActivity) {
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

			// With a saved language of "fr", the address becomes the base from getWebsiteUrl()
			// followed by "&lg=fr"; a null language is added as the text "null".
			language = "&lg=" + language;

			String website = AppContext.getWebsiteUrl();
			website += language;

			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(website));
			activity.startActivity(browserIntent);
		}
		
	}
}
