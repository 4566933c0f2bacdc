/*
 * Click listener that does nothing, set on splash images so a tap on them runs no action.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.view.View;

final class EmptyClickListener
    implements android.view.View.OnClickListener
{

    public final void onClick(View view)
    {
    	//do nothing
    }

    EmptyClickListener(SplashPageFragment splashpagefragment)
    {
    }
}
