package com.solsatra.android.GAND.GloftGC20;

import android.view.View;

final class MenuOptionBackListener implements View.OnClickListener {

	private MenuOptionActivity activity;

	MenuOptionBackListener(MenuOptionActivity currentActivity) {
		activity = currentActivity;
	}

	@Override
	public final void onClick(View v) 
	{
		// Back is ignored unless isClickAllowed() allows it, and no sound plays.
		if(activity.isClickAllowed())
		{
			activity.onBackPressed();
		}
		
	}
}
