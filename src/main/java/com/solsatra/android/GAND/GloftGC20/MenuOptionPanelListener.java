package com.solsatra.android.GAND.GloftGC20;

import android.view.View;

final class MenuOptionPanelListener implements View.OnClickListener 
{
	private MenuOptionActivity activity;

	MenuOptionPanelListener(MenuOptionActivity currentActivity) {
		activity = currentActivity;
	}

	@Override
	public final void onClick(View v) 
	{
		// While isClickAllowed() is false, the click plays no sound and changes nothing.
		if(activity.isClickAllowed())
		{

			SelectGameActivity
			.playSound(SelectGameActivity.confirmSound);

			// The two layouts swap, so only the game settings stay visible.
			activity.gameSettingLayout.setVisibility(View.VISIBLE);
			activity.optionLayout.setVisibility(View.GONE);
		}
		
	}
}
