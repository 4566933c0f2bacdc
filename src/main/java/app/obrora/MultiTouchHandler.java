/*
 * Turns multi-pointer touch events on API levels 5 to 7 into single-pointer calls on the canvas.
 * Before each hook call it selects the pointer through the subclass's Pointer_SetCurrentPointer,
 * found by reflection, so onTouchDown, onTouchMove and onTouchUp apply to that pointer. For each
 * pointer id it keeps the last mapped position and a state: 0 pressed, 1 up, 2 moved. Releases
 * report the stored position, or -1,-1 when the canvas lacks focus, and every event returns true,
 * so the view consumes all touches.
 */
package app.obrora;

import android.view.MotionEvent;

import java.lang.reflect.Method;

final class MultiTouchHandler implements TouchListener
{
    /**
     * Last position per pointer id in buffer units, -1 until that pointer touches.
     */
    private float[] pointerX;
    private float[] pointerY;
    private int pointerState[];
    private GameCanvas gameCanvas;
    private Method pointerMethod;

    public MultiTouchHandler(GameCanvas canvas, Method method)
    {
        gameCanvas = canvas;
        pointerMethod = method;
    }

    /**
     * Invoke failures are swallowed, and the hook that follows still runs.
     */
    private void setCurrentPointer(int pointerId)
    {
        final Object params[] = new Object[1];
        params[0] = Integer.valueOf(pointerId);
        try
        {
            pointerMethod.invoke(gameCanvas, params);
        }
        catch(Exception exception) { }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
        int pointerId;
        int numPointers;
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
        int action = event.getAction();
        // Bits 8 to 15 of the action hold the index of the pointer that changed; e.g. action
        // 0x0105 gives index 1 and action code 5, a second pointer going down.
        int actionIndex = (action & 0xff00) >> 8;
        pointerId = event.getPointerId(actionIndex);
        numPointers = event.getPointerCount();
        // Maps screen pixels to buffer units; e.g. x = 300 with scaleX = 2 and offsetX = 20 gives
        // 300 / 2 - 20 = 130.
        float x = event.getX(actionIndex) / GameCanvas.scaleX - (float)GameCanvas.offsetX;
        float y = event.getY(actionIndex) / GameCanvas.scaleY - (float)GameCanvas.offsetY;
        switch(action & 0xFF)
        {
        // First pointer down; any other pointers already in the event are pressed as well.
        case 0:
            setCurrentPointer(pointerId);
            gameCanvas.onTouchDown((int)x, (int)y);
            pointerX[pointerId] = x;
            pointerY[pointerId] = y;
            pointerState[pointerId] = 0;
            if(numPointers > 1)
            {
                for(int i = 0; i < numPointers; i++)
                    if(i != actionIndex)
                    {
                        int id = event.getPointerId(i);
                        float pX = event.getX(i) / GameCanvas.scaleX - (float)GameCanvas.offsetX;
                        float pY = event.getY(i) / GameCanvas.scaleY - (float)GameCanvas.offsetY;
                        setCurrentPointer(id);
                        gameCanvas.onTouchDown((int)pX, (int)pY);
                        pointerX[id] = pX;
                        pointerY[id] = pY;
                        pointerState[id] = 0;
                    }

            }
            break;

        // Last pointer up: releases the acting pointer, then every other pointer still marked
        // pressed or moved, so no pointer stays held after the gesture.
        case 1:
            if(pointerId < GameCanvas.pointerCount)
            {
                setCurrentPointer(pointerId);
                if(gameCanvas.hasFocus)
                    gameCanvas.onTouchUp((int)pointerX[pointerId], (int)pointerY[pointerId]);
                else
                    gameCanvas.onTouchUp(-1, -1);
                pointerState[pointerId] = 1;
            }
            if(numPointers > 1)
            {
                for(int id = 0; id < GameCanvas.pointerCount; id++)
                    if(id != pointerId && pointerState[id] != 1)
                    {
                        setCurrentPointer(id);
                        if(gameCanvas.hasFocus)
                            gameCanvas.onTouchUp((int)pointerX[id], (int)pointerY[id]);
                        else
                            gameCanvas.onTouchUp(-1, -1);
                        pointerState[id] = 1;
                    }

            }
            break;

        // Another pointer went down: it is pressed, and every other pointer in the event is
        // reported as a move.
        case 5:
            if(pointerId < GameCanvas.pointerCount)
            {
                setCurrentPointer(pointerId);
                gameCanvas.onTouchDown((int)x, (int)y);
                pointerX[pointerId] = x;
                pointerY[pointerId] = y;
                pointerState[pointerId] = 0;
            }
            for(int i = 0; i < numPointers; i++)
                if(i != actionIndex && event.getPointerId(i) < GameCanvas.pointerCount)
                {
                    int id = event.getPointerId(i);
                    float pX = event.getX(i) / GameCanvas.scaleX - (float)GameCanvas.offsetX;
                    float pY = event.getY(i) / GameCanvas.scaleY - (float)GameCanvas.offsetY;
                    setCurrentPointer(id);
                    gameCanvas.onTouchMove((int)pX, (int)pY);
                    pointerX[id] = pX;
                    pointerY[id] = pY;
                    pointerState[id] = 2;
                }

            break;

        // A pointer other than the last went up: it is released at its stored position, and the
        // remaining pointers are reported as moves.
        case 6:
            if(pointerId < GameCanvas.pointerCount)
            {
                setCurrentPointer(pointerId);
                if(gameCanvas.hasFocus)
                    gameCanvas.onTouchUp((int)pointerX[pointerId], (int)pointerY[pointerId]);
                else
                    gameCanvas.onTouchUp(-1, -1);
                pointerState[pointerId] = 1;
            }
            for(int i = 0; i < numPointers; i++)
                if(i != actionIndex && event.getPointerId(i) < GameCanvas.pointerCount)
                {
                    int id = event.getPointerId(i);
                    float pX = event.getX(i) / GameCanvas.scaleX - (float)GameCanvas.offsetX;
                    float pY = event.getY(i) / GameCanvas.scaleY - (float)GameCanvas.offsetY;
                    setCurrentPointer(id);
                    gameCanvas.onTouchMove((int)pX, (int)pY);
                    pointerX[id] = pX;
                    pointerY[id] = pY;
                    pointerState[id] = 2;
                }

            break;

        // For moves the index bits are 0, so the pointer at index 0 is handled first, then every
        // other pointer in the event within pointerCount.
        case 2:
            if(pointerId < GameCanvas.pointerCount)
            {
                setCurrentPointer(pointerId);
                gameCanvas.onTouchMove((int)x, (int)y);
                pointerX[pointerId] = x;
                pointerY[pointerId] = y;
                pointerState[pointerId] = 2;
            }
            if(numPointers > 1)
            {
                for(int i = 0; i < numPointers; i++)
                    if(i != actionIndex && event.getPointerId(i) < GameCanvas.pointerCount)
                    {
                        int id = event.getPointerId(i);
                        float pX = event.getX(i) / GameCanvas.scaleX - (float)GameCanvas.offsetX;
                        float pY = event.getY(i) / GameCanvas.scaleY - (float)GameCanvas.offsetY;
                        setCurrentPointer(id);
                        gameCanvas.onTouchMove((int)pX, (int)pY);
                        pointerX[id] = pX;
                        pointerY[id] = pY;
                        pointerState[id] = 2;
                    }

            }
            break;

        // Cancel (3) and outside (4) are consumed without calling any hook.
        case 3:
        case 4:
        default:
            break;
        }
        return true;
    }
}
