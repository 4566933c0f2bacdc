/*
 * Click listener that moves the game pager forward one page. It then updates the seek bar thumb
 * and progress, the game name text and the new page's splash image to match.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.view.View;

final class NextSlideClickListener implements View.OnClickListener
{
    public final void onClick(View view)
    {
        SelectGameActivity.playSoundById(0);
        SelectGameActivity.pageIndex++;
        SelectGameActivity.gamePager.setCurrentItem(SelectGameActivity.pageIndex);
        // The game index is pageIndex modulo gameCount, and the thumb takes that index plus one:
        // with 5 games, page 12 gives game 2 and thumb 3.
        SelectGameActivity.pageSeekBar.setThumb(activity.createThumbDrawable(1 + SelectGameActivity.pageIndex % SelectGameActivity.gameCount));
        SelectGameActivity.pageSeekBar.setProgress(SelectGameActivity.pageIndex % SelectGameActivity.gameCount);
        SelectGameActivity.gameNameText.setText(SelectGameActivity.gameNames[SelectGameActivity.pageIndex % SelectGameActivity.gameCount]);
        ((SplashPageFragment)SelectGameActivity.pagerAdapter.instantiateItem(SelectGameActivity.gamePager, SelectGameActivity.pageIndex)).refresh();
    }
    
    private SelectGameActivity activity;

    NextSlideClickListener(SelectGameActivity selectGameActivity)
    {
    	activity = selectGameActivity;}
}
