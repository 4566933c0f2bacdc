/*
 * Turns key events below API level 5 into the canvas's key hooks. Menu (82) and back (4) are sent
 * as menuKeyCode and backKeyCode, while other keys keep their Android codes and are passed on only
 * when forwardAllKeys is set. A key-down with a repeat count above 0 is dropped, so a held key
 * gives one down and one up. Only keys other than menu and back return false.
 */
package app.obrora;

import android.view.KeyEvent;

final class LegacyKeyHandler implements KeyListener
{
    private GameCanvas gameCanvas;

    private LegacyKeyHandler(GameCanvas gamecanvas)
    {
        gameCanvas = gamecanvas;
    }
    LegacyKeyHandler(GameCanvas gamecanvas, byte byte0) {
        this(gamecanvas);
    }

    @Override
    public final boolean onKeyEvent(KeyEvent keyevent)
    {
        boolean flag = true;
        if (keyevent.getKeyCode() == 82)
        {
            int i = keyevent.getAction();
            if (i == 0)
            {
                if (keyevent.getRepeatCount() == 0)
                    gameCanvas.onKeyDown(GameCanvas.menuKeyCode);
            } else
            if (i == 1)
                gameCanvas.onKeyUp(GameCanvas.menuKeyCode);
        } else
        if (keyevent.getKeyCode() == 4)
        {
            int j = keyevent.getAction();
            if (j == 0)
            {
                if (keyevent.getRepeatCount() == 0)
                    gameCanvas.onKeyDown(GameCanvas.backKeyCode);
            } else
            if (j == 1)
                gameCanvas.onKeyUp(GameCanvas.backKeyCode);
        } else
        {
            if (GameCanvas.forwardAllKeys)
            {
                int k = keyevent.getKeyCode();
                int l = keyevent.getAction();
                if (l == 0)
                {
                    if (keyevent.getRepeatCount() == 0)
                        gameCanvas.onKeyDown(k);
                } else
                if (l == 1)
                    gameCanvas.onKeyUp(k);
            }
            flag = false;
        }
        return flag;
    }
}
