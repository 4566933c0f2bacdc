/*
 * Turns single-pointer touch events into canvas hooks, with coordinates mapped by the shared scale
 * and offset; used below API 5 or when the subclass reports one pointer. Down and move store the
 * last position; up reports that stored position rather than the event's, or -1,-1 when the canvas
 * lacks focus. Cancel and any other action are consumed with no hook call.
 */
package app.obrora;

import android.view.MotionEvent;

final class SingleTouchHandler
    implements TouchListener
{

    private float lastX = -1f;
    private float lastY = -1f;
    private int action = -1;
    private GameCanvas gameCanvas;

    private SingleTouchHandler(GameCanvas gamecanvas)
    {
        gameCanvas = gamecanvas;
    }

    SingleTouchHandler(GameCanvas gamecanvas, byte byte0)
    {
        this(gamecanvas);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionevent)
    {
        float f = motionevent.getX() / GameCanvas.scaleX - GameCanvas.offsetX;
        float f1 = motionevent.getY() / GameCanvas.scaleY - GameCanvas.offsetY;
        // The whole action value is compared, so any action carrying pointer index bits falls to
        // the default case.
        action = motionevent.getAction();
        switch(action)
        {
        case 0:
            gameCanvas.onTouchDown((int)f, (int)f1);
            lastX = f;
            lastY = f1;
                break;

        case 1:
            if(gameCanvas.hasFocus)
                gameCanvas.onTouchUp((int)lastX, (int)lastY);
            else
                gameCanvas.onTouchUp(-1, -1);
            break;

        case 2:
            lastX = f;
            lastY = f1;
            gameCanvas.onTouchMove((int)f, (int)f1);
            break;

        case 3:
        default:
            break;
        }
        return true;
    }
}
