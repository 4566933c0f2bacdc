/*
 * When the options screen allows clicks, plays the confirm sound and opens the language screen in
 * place of the options screen.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.content.Intent;
import android.view.View;

final class MenuOptionLanguageListener implements View.OnClickListener 
{
	private MenuOptionActivity activity;

	MenuOptionLanguageListener(MenuOptionActivity currentActivity) {
		activity = currentActivity;
	}

	@Override
	public final void onClick(View v) 
	{
		if(activity.isClickAllowed())
		{
			SelectGameActivity
			.playSound(SelectGameActivity.confirmSound);
			
			Intent intent = new Intent(activity, MenuLanguageActivity.class);
			activity.startActivity(intent);
			SessionTracker.setLifecycleSuppressed();
			
			// Finishing this activity takes it off the back stack, so backing out of the language
			// screen does not return to it.
			activity.finish();

		}
		
	}
}
