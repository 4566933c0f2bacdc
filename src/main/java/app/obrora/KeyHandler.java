/*
 * Turns key events on API level 5 and up into the canvas's key hooks. Menu (code 82) is tracked
 * and sent as menuKeyCode on down and up. Back (code 4) opens the quit dialog if none is showing
 * and sets quitDialogShown, sending nothing to the game. Other keys go out under their own codes
 * when forwardAllKeys is set, and only those return false, leaving them to default handling.
 */
package app.obrora;

import android.view.KeyEvent;

import com.solsatra.android.GAND.GloftGC20.SelectGameActivity;
import com.solsatra.android.wrapper.AppContext;

final class KeyHandler implements KeyListener
{
    private GameCanvas gameCanvas;

    private KeyHandler(GameCanvas gamecanvas)
    {
        gameCanvas = gamecanvas;
    }
    KeyHandler(GameCanvas gamecanvas, byte byte0) {
        this(gamecanvas);
    }

    @Override
    public final boolean onKeyEvent(KeyEvent keyevent)
    {
        boolean flag = true;
        int i = keyevent.getKeyCode();
        if (i == 82)
        {
            int j = keyevent.getAction();
            if (j == 0)
            {
                // startTracking asks Android to keep tracking this press so a long press can be
                // reported.
                keyevent.startTracking();
                // Auto-repeats are dropped, so a held key gives one down and one up.
                if (keyevent.getRepeatCount() == 0)
                    gameCanvas.onKeyDown(GameCanvas.menuKeyCode);
            } else if (j == 1)
            {
                gameCanvas.onKeyUp(GameCanvas.menuKeyCode);
            }
        } else if (i == 4)
        {
            if (!AppContext.isQuitDialogShowing())
            {
                SelectGameActivity.quitDialogShown = true;
                AppContext.showQuitDialog();
            }
        } else
        {
            if (GameCanvas.forwardAllKeys)
            {
                int k = keyevent.getAction();
                if (k == 0)
                {
                    if (keyevent.getRepeatCount() == 0)
                        gameCanvas.onKeyDown(i);
                } else if (k == 1)
                {
                    gameCanvas.onKeyUp(i);
                }
            }
            flag = false;
        }

        return flag;
    }
}
