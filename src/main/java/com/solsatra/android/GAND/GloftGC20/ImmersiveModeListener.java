/*
 * Whenever the reported system UI visibility has bit 4 clear, the view re-applies flag set 5894,
 * which has bit 4 set (5894 & 4 == 4).
 */
package com.solsatra.android.GAND.GloftGC20;

import android.view.View;

final class ImmersiveModeListener implements View.OnSystemUiVisibilityChangeListener
{
    public final void onSystemUiVisibilityChange(int i)
    {
        if((i & 4) == 0)
            view.setSystemUiVisibility(5894);
    }

    private View view;

    ImmersiveModeListener(View view1)
    {
        view = view1;
    }
}
