/*
 * Fragment for one page of the game pager. newInstance stores the page number in its arguments,
 * onCreate reads it into mID, and mID modulo pageCount picks the game shown. onCreateView inflates
 * the page, sets the margins of its three layouts, fills the middle one with the game's icon
 * through showSplash and sets up the bookmark image with a one-shot BookmarkAnimationDrawable.
 * refresh re-runs showSplash and needs onCreateView to have run first, because it uses the saved
 * inflater, container and layout. pageCount and both margins are static and shared by every page.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solsatra.android.wrapper.AppContext;
import com.solsatra.android.wrapper.GameScreenLauncher;

public final class SplashPageFragment extends Fragment{

    public static SplashPageFragment newInstance(int i)
    {
        SplashPageFragment splashpagefragment = new SplashPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("mID", i);
        splashpagefragment.setArguments(bundle);
        return splashpagefragment;
    }

    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle savedInstanceState)
    {
        // The inflater and container are kept for showSplash, which inflates again on every
        // refresh.
        inflater = layoutinflater;
        container = viewgroup;
        ViewGroup splashview = (ViewGroup)layoutinflater.inflate(com.solsatra.android.GAND.GloftGC20.R.layout.new_splash_new, viewgroup, false);
        layout1 = (RelativeLayout)splashview.findViewById(com.solsatra.android.GAND.GloftGC20.R.id.layout_1);
        layout2 = (RelativeLayout)splashview.findViewById(com.solsatra.android.GAND.GloftGC20.R.id.layout_2);
        layout3 =(RelativeLayout)splashview.findViewById(com.solsatra.android.GAND.GloftGC20.R.id.layout_3);
        int i = 1;
        float f = 7F;
        Resources resources = getResources();
        DisplayMetrics displaymetrics = resources.getDisplayMetrics();
        // Unit 1 is dp, so marginSmall is 7 dp in pixels, e.g. 14 px at density 2.
        int j = (int)TypedValue.applyDimension(i, f, displaymetrics);
        marginSmall = j;
        j = 1;
        f = 17F;
        displaymetrics =getResources().getDisplayMetrics();
        // marginLarge is 17 dp in pixels, e.g. 34 px at density 2.
        int k = (int)TypedValue.applyDimension(j, f, displaymetrics);
        marginLarge = k;
        android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) layout1.getLayoutParams();
        // Three device models get fixed side margins in pixels, and every other device gets
        // marginLarge; top and bottom are marginSmall minus one in all cases.
        if(Build.MODEL.contains("SM-T710")) {
        	params.setMargins(100, marginSmall - 1, 100, marginSmall - 1);
        }
        else if(Build.MODEL.contains("SM-T311")) {
        	params.setMargins(40, marginSmall - 1, 40, marginSmall - 1);
        	}
        else if(Build.MODEL.contains("ME173X")) {
        	params.setMargins(50, marginSmall - 1, 50, marginSmall - 1);
        	}
        else{
        	 params.setMargins(marginLarge, marginSmall - 1, marginLarge, marginSmall - 1);
        }
        layout1.setLayoutParams(params);
        // layout2 and layout3 are given the same params object, so both get marginSmall on every
        // side.
        params = (android.widget.RelativeLayout.LayoutParams) layout2.getLayoutParams();
        params.setMargins(marginSmall, marginSmall, marginSmall, marginSmall);
        layout2.setLayoutParams(params);
        layout3.setLayoutParams(params);
        viewgroup.getContext();
        showSplash(layout2);
        splashInfo = (ImageView)splashview.findViewById(com.solsatra.android.GAND.GloftGC20.R.id.splash_info);
        StringBuilder stringbuilder = (new StringBuilder("#TESTER: Draw2")).append(SelectGameActivity.gameNames[mID % pageCount]);
        for (int b = 0;b < SelectGameActivity.bookmarkedGames.size(); b++) {
        	stringbuilder = (new StringBuilder("#TESTER Draw1: ")).append((String)SelectGameActivity.bookmarkedGames.get(b));
        }
        // This is the same choice BookmarkAnimationDrawable makes when its animation finishes.
        if (AppContext.listContains(SelectGameActivity.bookmarkedGames, SelectGameActivity.gameNames[mID % pageCount]))
        {
        	splashInfo.setImageResource(com.solsatra.android.GAND.GloftGC20.R.drawable.bookmark_11);
        } else
        {
        	splashInfo.setBackgroundResource(com.solsatra.android.GAND.GloftGC20.R.drawable.bookmark_1);
        }
        splashInfo.setBackgroundResource(com.solsatra.android.GAND.GloftGC20.R.drawable.bookmark_anim);
        // The bookmark_anim background is wrapped in a BookmarkAnimationDrawable, whose
        // onAnimationFinish updates this page's splashInfo; one-shot makes it play once instead of
        // looping.
        animation = new BookmarkAnimationDrawable(this,(AnimationDrawable)splashInfo.getBackground());
        animation.setOneShot(true);
        // setBackground exists from API 16; older versions use setBackgroundDrawable.
        if(Build.VERSION.SDK_INT > 15) {
        	splashInfo.setBackground(animation);
        }
        else {
        	splashInfo.setBackgroundDrawable(animation);
        }
        splashInfo.bringToFront();
        splashInfo.setOnClickListener(new ReplayClickListener(this));
        ((RelativeLayout)splashview.findViewById(com.solsatra.android.GAND.GloftGC20.R.id.layout_3)).setOnClickListener(new ShowDescriptionClickListener(this));
        return splashview;
    }

    public final void showSplash(RelativeLayout relativelayout)
    {
        // Each call inflates a fresh splash layout and swaps it in for the target layout's old
        // children, so a refresh leaves exactly one child.
        ViewGroup viewgroup = (ViewGroup)inflater.inflate(com.solsatra.android.GAND.GloftGC20.R.layout.new_splash__splashlayout, container, false);
        ImageView imageview = (ImageView)viewgroup.findViewById(com.solsatra.android.GAND.GloftGC20.R.id.iv_game);
        imageview.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
        // gameIcons is indexed the same way as gameNames, by mID modulo pageCount; e.g. with 20
        // games, page 45 shows icon 5.
        imageview.setImageResource(GameScreenLauncher.gameIcons[mID % pageCount]);
        imageview.setOnClickListener(new EmptyClickListener(this));
        relativelayout.removeAllViews();
        relativelayout.addView(viewgroup);
        busy = false;
    }
    
    /**
     * Only fragments made by newInstance carry the mID argument that onCreateView and showSplash
     * rely on.
     */
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // the inherited arguments bundle
        mID = getArguments().getInt("mID");
    }

    public final void refresh()
    {
        showSplash(layout2);
    }

    static 
    {
        // pageCount is fixed once, at class load, to the number of game names.
        pageCount = GameScreenLauncher.gameNames.length;
        marginSmall = 0;
        marginLarge = 0;
        int drawables[] = {
            com.solsatra.android.GAND.GloftGC20.R.drawable.platinumsolitaire3
        };
    }

	public boolean busy;
    public ImageView splashInfo;
    int mID;
    RelativeLayout layout2;
    LayoutInflater inflater;
    ViewGroup container;
    private RelativeLayout layout1;
    private RelativeLayout layout3;
    public CallbackAnimationDrawable animation; 
    static int pageCount;
    private static int marginSmall;
    private static int marginLarge;
}
