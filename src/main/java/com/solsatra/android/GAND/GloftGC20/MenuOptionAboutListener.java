/*
 * When the options screen allows clicks, plays the confirm sound, opens the about screen and then
 * calls SessionTracker.setLifecycleSuppressed(); otherwise the click does nothing.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.content.Intent;
import android.view.View;

final class MenuOptionAboutListener implements View.OnClickListener 
{
	private MenuOptionActivity activity;

	MenuOptionAboutListener(MenuOptionActivity currentActivity) {
		activity = currentActivity;
	}

	@Override
	public final void onClick(View v) 
	{
		if(activity.isClickAllowed())
		{
			SelectGameActivity
			.playSound(SelectGameActivity.confirmSound);
			
			Intent intent = new Intent(activity, MenuAboutActivity.class);
			activity.startActivity(intent);
			SessionTracker.setLifecycleSuppressed();
			
		}
		
	}
}
