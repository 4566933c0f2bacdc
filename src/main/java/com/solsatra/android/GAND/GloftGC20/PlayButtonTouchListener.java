/*
 * Touch listener that gives the play button a pressed look and never consumes the event. On
 * press-down (action 0) it reports the press, pushes playText down by paddingTop and sets the down
 * background. On release (action 1) it clears the padding and restores the normal background.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.wrapper.AppContext;

final class PlayButtonTouchListener implements View.OnTouchListener
{
    public final boolean onTouch(View view, MotionEvent event)
    {
    	switch(event.getAction())
    	{
    	default:
    		break;
    		
    	case 1: // '\001'
    		SelectGameActivity.playText.setPadding(0, 0, 0, 0);
    		SelectGameActivity.playButton.setBackgroundResource(R.drawable.button_play_game);
    		break;
    		
    	case 0: // '\0'
    		AppContext.onButtonPressed();
    		SelectGameActivity.playText.setPadding(0, paddingTop, 0, 0);
    		SelectGameActivity.playButton.setBackgroundResource(R.drawable.button_play_game_down);
    		break;
    	}
    	
    	return false;
    }

    private int paddingTop;

    PlayButtonTouchListener(SelectGameActivity selectGameActivity, int paddingTop)
    {
        this.paddingTop = paddingTop;
    }
}
