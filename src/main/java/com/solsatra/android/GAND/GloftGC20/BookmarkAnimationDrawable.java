/*
 * Animation drawable whose finish callback calls SelectGameActivity.toggleCurrentBookmark. It then
 * picks the owning page's bookmark image from whether that page's game name is in bookmarkedGames.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.graphics.drawable.AnimationDrawable;

import com.solsatra.android.wrapper.AppContext;

final class BookmarkAnimationDrawable extends CallbackAnimationDrawable
{
    public final void onAnimationFinish()
    {
        SelectGameActivity.toggleCurrentBookmark();
        // The page number wraps by pageCount, so page 25 with 20 games checks game 5.
        if (AppContext.listContains(SelectGameActivity.bookmarkedGames, SelectGameActivity.gameNames[owner.mID % SplashPageFragment.pageCount])) {
        	owner.splashInfo.setImageResource(R.drawable.bookmark_11);
        } else {
        	owner.splashInfo.setBackgroundResource(R.drawable.bookmark_1);
        }
    }
    
    private SplashPageFragment owner;
    
    BookmarkAnimationDrawable(SplashPageFragment splashPageFragment, AnimationDrawable animationdrawable)
    {
        super(animationdrawable);
    	owner = splashPageFragment;
    }
}
