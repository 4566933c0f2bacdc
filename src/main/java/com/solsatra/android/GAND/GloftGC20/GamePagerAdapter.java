/*
 * Pager adapter that creates one SplashPageFragment per page across 20 times the game count, so
 * page numbers wrap through the games by modulo.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public final class GamePagerAdapter extends android.support.v4.app.FragmentPagerAdapter{
    public final int getItemPosition(Object object)
    {
        // -2 is PagerAdapter.POSITION_NONE, so every existing page is rebuilt on
        // notifyDataSetChanged.
        return -2;
    }

    public final Fragment getItem(int i)
    {
        return SplashPageFragment.newInstance(i);
    }
    
    public final int getCount()
    {
        return 20 * SelectGameActivity.gameCount;
    }

    public GamePagerAdapter(SelectGameActivity selectGameActivity, FragmentManager fragmentmanager)
    {
        super(fragmentmanager);
    }
}
