/*
 * Keeps the game carousel in step with the page seek bar. When the bar reaches a new position, the
 * shared page index, the thumb label, the pager page, the game name and the page fragment all
 * follow it.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.widget.SeekBar;

final class CarouselSeekListener implements SeekBar.OnSeekBarChangeListener {
    private SelectGameActivity activity = null;
    private int preValue = 0;

    CarouselSeekListener(SelectGameActivity mainActvity) {
        activity = mainActvity;
        preValue = 0;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // The update is skipped when progress already matches the current page, so setting
        // progress after a page change does not repeat the work.
        if (SelectGameActivity.pageIndex % SelectGameActivity.gameCount != progress) {
            int value = progress;

            // Clamps to the last game: with gameCount 5, a progress of 5 becomes 4.
            if (value >= SelectGameActivity.gameCount) {
                value = SelectGameActivity.gameCount - 1;
            }

            preValue = value;
            SelectGameActivity.pageIndex = preValue;
            // The thumb shows a 1-based number, so page 0 displays 1.
            SelectGameActivity.pageSeekBar.setThumb(activity.createThumbDrawable(value + 1));
            SelectGameActivity.gamePager.setCurrentItem(SelectGameActivity.pageIndex);
            SelectGameActivity.gameNameText.setText(SelectGameActivity.gameNames[SelectGameActivity.pageIndex % SelectGameActivity.gameCount]);
            ((SplashPageFragment) SelectGameActivity.pagerAdapter.instantiateItem(SelectGameActivity.gamePager, SelectGameActivity.pageIndex)).refresh();
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        preValue = 0;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
