/*
 * Moves the game carousel back one page, wrapping from the first game to the last. It then syncs
 * the pager, the seek bar thumb and progress, the game name and the page fragment to the new
 * index.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.view.View;

final class PrevSlideClickListener implements View.OnClickListener {
    private SelectGameActivity activity = null;

    PrevSlideClickListener(SelectGameActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final void onClick(View v) {
        SelectGameActivity.playSoundById(0);

        SelectGameActivity.pageIndex--;

        // wrap around to the last game
        if (SelectGameActivity.pageIndex < 0) {
            // For example, with gameCount 4 a pageIndex of 0 drops to -1 and is reset to 3, so the
            // thumb shows 4 and progress becomes 3.
            SelectGameActivity.pageIndex = SelectGameActivity.gameCount - 1;
        }
        SelectGameActivity.gamePager.setCurrentItem(SelectGameActivity.pageIndex);
        SelectGameActivity.pageSeekBar.setThumb(activity.createThumbDrawable((SelectGameActivity.pageIndex % SelectGameActivity.gameCount) + 1));
        // Because progress then matches pageIndex, CarouselSeekListener finds no change and skips
        // its update.
        SelectGameActivity.pageSeekBar.setProgress(SelectGameActivity.pageIndex % SelectGameActivity.gameCount);
        SelectGameActivity.gameNameText.setText(SelectGameActivity.gameNames[SelectGameActivity.pageIndex % SelectGameActivity.gameCount]);
        ((SplashPageFragment) SelectGameActivity.pagerAdapter.instantiateItem(SelectGameActivity.gamePager, SelectGameActivity.pageIndex)).refresh();
    }

}
