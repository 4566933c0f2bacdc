/*
 * Key listener for a popup dialog that acts only on the back key's down event. It always returns
 * true, so the dialog never handles any key itself. Depending on AutoUpdate.getStatus(), it either
 * sends the user to the home screen or, for status 1 or 4 with the dialog showing, reports a
 * tracking event, dismisses the dialog and re-enables the select-game buttons.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.solsatra.android.wrapper.AppContext;
import com.solsatra.sdk.tracking.GameManager;

final class BackKeyListener2 implements DialogInterface.OnKeyListener
{
    public final boolean onKey(DialogInterface dialoginterface, int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            // Any status other than 1 or 4 leaves the dialog open and starts the launcher home
            // activity instead.
            if(AutoUpdate.getStatus() != 1 && AutoUpdate.getStatus() != 4)
            {
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.HOME");
                AppContext.getContext().startActivity(intent);
            } else
            if(dialog.isShowing())
            {
                if(GameManager.getInstance() != null)
                {
                    String eventArgs[] = new String[2];
                    int eventValue;
                    if(GameSessionManager.loaded)
                        eventValue = 0x430d8;
                    else
                        eventValue = 0x430d7;
                    eventArgs[0] = "INT:" + Integer.toString(eventValue);
                    eventArgs[1] = "INT:" + Integer.toString(0x3a3dc);
                    GameManager.dispatchStrings(0xcac5, eventArgs);
                }
                // Dismissal comes before enableButtons and onPopupClosed, the same order
                // DialogCloseClickListener uses.
                dialog.dismiss();
                SelectGameActivity.enableButtons();
                PopupManager.getInstance().onPopupClosed();
            }
        }
        return true;
    }

    private Dialog dialog;

    BackKeyListener2(Dialog dialog1)
    {
        dialog = dialog1;
    }
}
