/*
 * Keeps the help pager's three indicator dots in step with the selected page and plays the swipe
 * sound on a swipe, using the activity's shared fields.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.widget.ImageView;

final class MenuHelpPageListener implements android.support.v4.view.ViewPager.OnPageChangeListener {

	private MenuHelpActivity activity;	
	
	MenuHelpPageListener(MenuHelpActivity currenActinvity)
	{
		activity = currenActinvity;
	}
	
	@Override
	public final void onPageSelected(int position) {

		// The dot for the page being left must be reset before currentPage changes: going from
		// page 4 to 5 resets dot 1, then highlights dot 2.
		activity.helpImage = (ImageView) activity.findViewById(
				activity.seekBarIds[activity.currentPage % 3]);
		activity.helpImage.setImageResource(R.drawable.round_seek_bar_secondary);

		activity.currentPage = position;

		activity.helpImage = (ImageView) activity.findViewById(
				activity.seekBarIds[activity.currentPage % 3]);
		activity.helpImage.setImageResource(R.drawable.round_seek_bar_control);
		
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
		// Swipe sound when the previous state was 1 and the new one is 2
		if ((MenuHelpActivity.helpPageCount == 1) && (state == 2)) 
			SelectGameActivity.playSound(SelectGameActivity.swipeSound);

		// The stored state is the previous one for the next call; ViewPager's 1 and 2 are its
		// dragging and settling states.
		MenuHelpActivity.helpPageCount = state;
		
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

}
