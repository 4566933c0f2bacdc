/*
 * Click listener that passes a tap on the language screen's back control to the activity's own
 * back handling.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.view.View;

final class MenuLanguageBackListener implements View.OnClickListener {

	private MenuLanguageActivity activity;	
	
	MenuLanguageBackListener(MenuLanguageActivity activity){
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {	
		activity.onBackPressed();
		
	}	
}
