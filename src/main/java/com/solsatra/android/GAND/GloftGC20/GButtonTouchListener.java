package com.solsatra.android.GAND.GloftGC20;

import android.view.MotionEvent;
import android.view.View;

final class GButtonTouchListener implements View.OnTouchListener
{
    /**
     * On ACTION_UP, a fresh frame animation is built and rewound to frame 0. It restarts only when
     * needDrawAnim is set.
     */
    public final boolean onTouch(View view, MotionEvent event)
    {
    	switch (event.getAction())
    	{
    	case 1: // '\001'
    		// Both fields hold the one animation the button shows: the focus handling and the
    		// offline tap restart it through buttonFrameAnimation.
    		SelectGameActivity.buttonFrameAnimation = activity.buildButtonAnimation();
    		SelectGameActivity.gButton.setImageDrawable(SelectGameActivity.playButtonAnimation);
    		SelectGameActivity.playButtonAnimation.stop();
    		SelectGameActivity.playButtonAnimation.selectDrawable(0);
    		if ((SelectGameActivity.needDrawAnim) && (!SelectGameActivity.playButtonAnimation.isRunning())) {
    			SelectGameActivity.playButtonAnimation.start();
    		}
    		break;
    	case 0: // '\0'
    		// On ACTION_DOWN, the running animation is stopped and frame 53 is shown as the
    		// pressed state.
    		if ((SelectGameActivity.needDrawAnim) && (SelectGameActivity.playButtonAnimation.isRunning())) {
    			SelectGameActivity.playButtonAnimation.stop();
    		}
    		// A pressed frame of 100 ms is appended and shown until the release rebuilds the
    		// animation.
    		SelectGameActivity.buttonFrameAnimation.addFrame(activity.getResources().getDrawable(R.drawable.button_g_down), 100);
    		SelectGameActivity.playButtonAnimation.selectDrawable(53);
    		SelectGameActivity.buttonFrameAnimation.setOneShot(true);
    		break;
    	default:
    		break;
    	}
    	return false;
    }

    private SelectGameActivity activity;
    
    GButtonTouchListener(SelectGameActivity selectGameActivity)
    {
    	activity = selectGameActivity;
    }
}
