package app.obrora;

import android.view.MotionEvent;

import java.lang.reflect.Method;

/**
 * Multi-touch for API 5 to 7. It keeps each pointer id's last position and state (0 down, 1 up, 2
 * moved). Before each callback it selects that pointer in the game through
 * Pointer_SetCurrentPointer.
 */
final class MultiTouchHandler implements TouchListener
{
    private float[] pointerX;
    private float[] pointerY;
    private int pointerState[];
    private GameCanvas gameCanvas;
    private Method pointerMethod;

    public MultiTouchHandler(GameCanvas gamecanvas, Method method)
    {
        gameCanvas = gamecanvas;
        pointerMethod = method;
    }

    /**
     * Reflection failures are swallowed, so the callback then applies to whichever pointer was
     * selected last.
     */
    private void setCurrentPointer(int i)
    {
        final Object params[] = new Object[1];
        Integer integer = Integer.valueOf(i);
        params[0] = integer;
        try
        {
            pointerMethod.invoke(gameCanvas, params);
        }
        catch(Exception exception) { }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
        int j;
        int i4;
        // Arrays are sized lazily from pointerCount. Pointer ids index them directly, so an id at
        // or above pointerCount is left out, as MultiTouchHandler2 does.
        if(pointerX == null)
        {
            pointerX = new float[GameCanvas.pointerCount];
            pointerY = new float[GameCanvas.pointerCount];
            pointerState = new int[GameCanvas.pointerCount];
            for(int i2 = 0; i2 < GameCanvas.pointerCount; i2++)
            {
                pointerX[i2] = -1F;
                pointerY[i2] = -1F;
                pointerState[i2] = 1;
            }
        }
        int k = event.getAction();
        // The pointer index sits in bits 8 to 15 of the action. For example, 0x0105 is
        // pointer-down (5) for index 1.
        int l = k & 0xff00;
        int i1 = l >> 8;
        // The index is converted to an id, which stays the same while that pointer is down.
        j = event.getPointerId(i1);
        i4 = event.getPointerCount();
        float f = event.getX(i1) / GameCanvas.scaleX - (float)GameCanvas.offsetX;
        float f1 = event.getY(i1) / GameCanvas.scaleY - (float)GameCanvas.offsetY;
        switch(k & 0xFF)
        {
        case 0:
            setCurrentPointer(j);
            gameCanvas.onTouchDown((int)f, (int)f1);
            pointerX[j] = f;
            pointerY[j] = f1;
            pointerState[j] = 0;
            // On a first down, other pointers already in the event are also reported as downs.
            if(i4 > 1)
            {
                for(int k3 = 0; k3 < i4; k3++)
                    if(k3 != i1)
                    {
                        int l3 = event.getPointerId(k3);
                        float f2 = event.getX(k3) / GameCanvas.scaleX - (float)GameCanvas.offsetX;
                        float f3 = event.getY(k3) / GameCanvas.scaleY - (float)GameCanvas.offsetY;
                        setCurrentPointer(l3);
                        gameCanvas.onTouchDown((int)f2, (int)f3);
                        pointerX[l3] = f2;
                        pointerY[l3] = f3;
                        pointerState[l3] = 0;
                    }

            }
            break;

        case 1:
            if(j < GameCanvas.pointerCount)
            {
                setCurrentPointer(j);
                if(gameCanvas.hasFocus)
                    gameCanvas.onTouchUp((int)pointerX[j], (int)pointerY[j]);
                else
                    gameCanvas.onTouchUp(-1, -1);
                pointerState[j] = 1;
            }
            if(i4 > 1)
            {
                // A final up releases every other pointer still marked down or moved, using its
                // stored position. This loop walks ids up to pointerCount rather than the event's
                // pointers.
                for(int l2 = 0; l2 < GameCanvas.pointerCount; l2++)
                    if(l2 != j && pointerState[l2] != 1)
                    {
                        setCurrentPointer(l2);
                        if(gameCanvas.hasFocus)
                            gameCanvas.onTouchUp((int)pointerX[l2], (int)pointerY[l2]);
                        else
                            gameCanvas.onTouchUp(-1, -1);
                        pointerState[l2] = 1;
                    }

            }
            break;

        case 5:
            if(j < GameCanvas.pointerCount)
            {
                setCurrentPointer(j);
                gameCanvas.onTouchDown((int)f, (int)f1);
                pointerX[j] = f;
                pointerY[j] = f1;
                pointerState[j] = 0;
            }
            // On a secondary down, each remaining pointer gets a move at its current position.
            for(int k2 = 0; k2 < i4; k2++)
                if(k2 != i1 && event.getPointerId(k2) < GameCanvas.pointerCount)
                {
                    int l1 = event.getPointerId(k2);
                    float f10 = event.getX(k2) / GameCanvas.scaleX - (float)GameCanvas.offsetX;
                    float f11 = event.getY(k2) / GameCanvas.scaleY - (float)GameCanvas.offsetY;
                    setCurrentPointer(l1);
                    gameCanvas.onTouchMove((int)f10, (int)f11);
                    pointerX[l1] = f10;
                    pointerY[l1] = f11;
                    pointerState[l1] = 2;
                }

            break;

        case 6:
            if(j < GameCanvas.pointerCount)
            {
                setCurrentPointer(j);
                if(gameCanvas.hasFocus)
                    gameCanvas.onTouchUp((int)pointerX[j], (int)pointerY[j]);
                else
                    gameCanvas.onTouchUp(-1, -1);
                pointerState[j] = 1;
            }
            // On a secondary up, each remaining pointer likewise gets a move at its current
            // position.
            for(int i3 = 0; i3 < i4; i3++)
                if(i3 != i1 && event.getPointerId(i3) < GameCanvas.pointerCount)
                {
                    int i2 = event.getPointerId(i3);
                    float f8 = event.getX(i3) / GameCanvas.scaleX - (float)GameCanvas.offsetX;
                    float f9 = event.getY(i3) / GameCanvas.scaleY - (float)GameCanvas.offsetY;
                    setCurrentPointer(i2);
                    gameCanvas.onTouchMove((int)f8, (int)f9);
                    pointerX[i2] = f8;
                    pointerY[i2] = f9;
                    pointerState[i2] = 2;
                }

            break;

        case 2:
            if(j < GameCanvas.pointerCount)
            {
                setCurrentPointer(j);
                gameCanvas.onTouchMove((int)f, (int)f1);
                pointerX[j] = f;
                pointerY[j] = f1;
                pointerState[j] = 2;
            }
            if(i4 > 1)
            {
                for(int j3 = 0; j3 < i4; j3++)
                    if(j3 != i1 && event.getPointerId(j3) < GameCanvas.pointerCount)
                    {
                        int j2 = event.getPointerId(j3);
                        float f4 = event.getX(j3) / GameCanvas.scaleX - (float)GameCanvas.offsetX;
                        float f5 = event.getY(j3) / GameCanvas.scaleY - (float)GameCanvas.offsetY;
                        setCurrentPointer(j2);
                        gameCanvas.onTouchMove((int)f4, (int)f5);
                        pointerX[j2] = f4;
                        pointerY[j2] = f5;
                        pointerState[j2] = 2;
                    }

            }
            break;

        // Cancel and outside events are ignored, and every pointer keeps its stored state.
        case 3:
        case 4:
        default:
            break;
        }
        return true;
    }
}
