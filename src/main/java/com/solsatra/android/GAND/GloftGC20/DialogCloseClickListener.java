package com.solsatra.android.GAND.GloftGC20;

import android.app.Dialog;
import android.view.View;

import com.solsatra.sdk.tracking.GameManager;

final class DialogCloseClickListener implements android.view.View.OnClickListener
{

    /**
     * Does nothing unless the dialog is showing. After the first tap dismisses it, later taps are
     * ignored.
     */
    public final void onClick(View paramView)
    {
        if(dialog.isShowing())
        {
            // The close event is sent before dismissing, and only when a GameManager instance
            // exists.
            if(GameManager.getInstance() != null)
            {
                String astring[] = new String[2];
                StringBuilder stringbuilder = new StringBuilder();
                String s = "INT:";
                int i;
                if(GameSessionManager.loaded)
                    i = 0x430d8;
                else
                    i = 0x430d7;
                astring[0] = stringbuilder.append(s).append(Integer.toString(i)).toString();
                astring[1] = "INT:" + Integer.toString(0x3a3dc);
                GameManager.dispatchStrings(0xcac5, astring);
            }
            // Buttons are re-enabled and the popup manager is told the popup closed, so the next
            // popup can be handled.
            dialog.dismiss();
            SelectGameActivity.enableButtons();
            SelectGameActivity.playSound(SelectGameActivity.confirmSound);
            PopupManager.getInstance().onPopupClosed();
        }
    }

    private Dialog dialog;

    DialogCloseClickListener(Dialog dialog1)
    {
        dialog = dialog1;
    }
}
