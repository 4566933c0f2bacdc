/*
 * Page listener that keeps the seek bar, game name and splash image in step with swipes on the
 * game pager. It also plays sound 0 when a drag turns into settling.
 */
package com.solsatra.android.GAND.GloftGC20;

final class SlidePageChangeListener extends android.support.v4.view.ViewPager.SimpleOnPageChangeListener
{
    public final void onPageSelected(int i)
    {
        // pageIndex holds the pager's absolute page, while its game index is compared with i; e.g.
        // with 5 games, pageIndex 7 and i 2 skip the update.
        if(SelectGameActivity.pageIndex % SelectGameActivity.gameCount != i)
        {
            SelectGameActivity.pageIndex = i;
            SelectGameActivity.pageSeekBar.setThumb(activity.createThumbDrawable(1 + SelectGameActivity.pageIndex % SelectGameActivity.gameCount));
            SelectGameActivity.pageSeekBar.setProgress(SelectGameActivity.pageIndex % SelectGameActivity.gameCount);
            SelectGameActivity.gameNameText.setText(SelectGameActivity.gameNames[SelectGameActivity.pageIndex % SelectGameActivity.gameCount]);
            ((SplashPageFragment)SelectGameActivity.pagerAdapter.instantiateItem(SelectGameActivity.gamePager, SelectGameActivity.pageIndex)).refresh();
        }
    }

    private SelectGameActivity activity;
    public final void onPageScrollStateChanged(int i)
    {
        // selectedIndex holds the last scroll state; 1 followed by 2 means a drag was released and
        // the pager is settling.
        if(SelectGameActivity.selectedIndex == 1 && i == 2)
            SelectGameActivity.playSoundById(0);
        SelectGameActivity.selectedIndex = i;
    }
    
    SlidePageChangeListener(SelectGameActivity selectGameActivity)
    {
    	activity = selectGameActivity;
    }
}
