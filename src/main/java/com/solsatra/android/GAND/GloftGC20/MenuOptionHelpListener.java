/*
 * When the options screen allows clicks, plays the confirm sound, hides the game settings panel
 * and opens the help screen.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.content.Intent;
import android.view.View;

final class MenuOptionHelpListener implements View.OnClickListener 
{
	private MenuOptionActivity activity;

	MenuOptionHelpListener(MenuOptionActivity currentactivity)
	{
		activity = currentactivity;
	}

	@Override
	public final void onClick(View v)
	{
		if(activity.isClickAllowed())
		{
			SelectGameActivity
			.playSound(SelectGameActivity.confirmSound);

			activity.gameSettingLayout
			.setVisibility(View.GONE);
			
			Intent intent = new Intent(activity, MenuHelpActivity.class);
			activity.startActivity(intent);
			// Called after the help activity is started, as the other screen-opening listeners do.
			SessionTracker.setLifecycleSuppressed();
		

		}
		
	}
	
}
