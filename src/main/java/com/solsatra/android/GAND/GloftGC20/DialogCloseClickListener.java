/*
 * Click listener that closes a popup dialog only if it is showing. It reports a tracking event
 * when a GameManager instance exists, dismisses the dialog, re-enables the select-game buttons,
 * plays the confirm sound and tells PopupManager the popup closed.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.app.Dialog;
import android.view.View;

import com.solsatra.sdk.tracking.GameManager;

final class DialogCloseClickListener implements android.view.View.OnClickListener
{

    public final void onClick(View view)
    {
        if(dialog.isShowing())
        {
            if(GameManager.getInstance() != null)
            {
                String values[] = new String[2];
                int eventValue;
                // The first argument's code depends on GameSessionManager.loaded; the second
                // argument and the dispatched event id are fixed.
                if(GameSessionManager.loaded)
                    eventValue = 0x430d8;
                else
                    eventValue = 0x430d7;
                values[0] = new StringBuilder().append("INT:").append(Integer.toString(eventValue)).toString();
                values[1] = "INT:" + Integer.toString(0x3a3dc);
                GameManager.dispatchStrings(0xcac5, values);
            }
            dialog.dismiss();
            SelectGameActivity.enableButtons();
            SelectGameActivity.playSound(SelectGameActivity.confirmSound);
            PopupManager.getInstance().onPopupClosed();
        }
    }

    private Dialog dialog;

    DialogCloseClickListener(Dialog dialog)
    {
        this.dialog = dialog;
    }
}
