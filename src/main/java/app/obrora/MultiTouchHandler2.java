/*
 * Turns Android MotionEvents into per-pointer down, move and up calls on a GameCanvas. Screen
 * coordinates become game coordinates by dividing by GameCanvas.scaleX or scaleY and then
 * subtracting offsetX or offsetY. Before each touch call, the handler invokes the reflected
 * callback with the pointer id so the target knows which pointer the call belongs to. Last
 * positions and states are kept per pointer id, in arrays sized by GameCanvas.pointerCount and
 * created on the first event.
 */
package app.obrora;

import android.view.MotionEvent;

import java.lang.reflect.Method;

final class MultiTouchHandler2 implements TouchListener {
    /**
     * These values are stored in pointerState to track each pointer as down, up or moving.
     */
    private static final int DOWN_EVENT = 0;
    private static final int UP_EVENT = 1;
    private static final int MOVE_EVENT = 2;

    private GameCanvas target;
    /**
     * A reflected method on the target, called with a boxed pointer id just before each touch
     * call.
     */
    private Method callback;
    /**
     * These arrays are indexed by pointer id, not by event index; coordinates are stored in game
     * units, and -1 means no position has been recorded yet.
     */
    private float[] pointerX;
    private float[] pointerY;
    private int[] pointerState;

    public MultiTouchHandler2(GameCanvas target, Method callback) {
        this.target = target;
        this.callback = callback;
    }

    // Tells the target which pointer the following touch call belongs to
    private void invokeCallback(int pointerId) {
        try {
            // Any exception from the reflective call is discarded, so the touch call that follows
            // still runs.
            this.callback.invoke(this.target, new Integer(pointerId));
        } catch (Exception e) {
            ;
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // The arrays are created only once, so their size is whatever GameCanvas.pointerCount was
        // at the first event.
        if(pointerX == null)
        {
            pointerX = new float[GameCanvas.pointerCount];
            pointerY = new float[GameCanvas.pointerCount];
            pointerState = new int[GameCanvas.pointerCount];
            for ( int c = 0 ; c < GameCanvas.pointerCount ; c++ )
            {
                pointerX[c] = -1;
                pointerY[c] = -1;
                pointerState[c] = UP_EVENT;
            }
        }
        // The masked action strips the pointer-index bits, so POINTER_DOWN and POINTER_UP match
        // their cases; the action index names the pointer that changed.
        int eventAction = event.getActionMasked();
        int touchIndex = event.getActionIndex();
        int pointerId = event.getPointerId(touchIndex);
        int numPointers = event.getPointerCount();
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                // Touch down
                if( pointerId < GameCanvas.pointerCount )
                {
                    invokeCallback(pointerId);
                    // Example: raw x 540 with scaleX 2.0 and offsetX 10 gives 540 / 2 - 10 = 260;
                    // the int cast truncates toward zero.
                    target.onTouchDown((int) (event.getX(touchIndex) / GameCanvas.scaleX - GameCanvas.offsetX), (int) (event.getY(touchIndex) / GameCanvas.scaleY - GameCanvas.offsetY));
                    pointerX[pointerId] =  event.getX(touchIndex) / GameCanvas.scaleX - GameCanvas.offsetX;
                    pointerY[pointerId] =  event.getY(touchIndex) / GameCanvas.scaleY - GameCanvas.offsetY;
                    pointerState[pointerId] = DOWN_EVENT;
                }

                // If the first down already carries several pointers, each of the others is also
                // reported as a down.
                if ( numPointers > 1 )
                {
                    for(int i = 0 ; i < numPointers ; i++)
                    {
                        if( i != touchIndex ){
                            int pointerId2 = event.getPointerId(i);
                            float pX = event.getX(i) / GameCanvas.scaleX - GameCanvas.offsetX;
                            float pY = event.getY(i) / GameCanvas.scaleY - GameCanvas.offsetY;
                            invokeCallback(pointerId2);
                            target.onTouchDown((int) (pX), (int) (pY));
                            pointerX[pointerId2] = pX;
                            pointerY[pointerId2] = pY;
                            pointerState[pointerId2] = DOWN_EVENT;
                        }
                    }
                }
                break;
            // For ACTION_MOVE the action index is 0, so the pointer at index 0 is reported first
            // and the rest follow in the loop.
            case MotionEvent.ACTION_MOVE:
                // Touch move
                if( pointerId < GameCanvas.pointerCount )
                {
                    invokeCallback(pointerId);
                    target.onTouchMove((int) (event.getX(touchIndex) / GameCanvas.scaleX - GameCanvas.offsetX), (int) (event.getY(touchIndex) / GameCanvas.scaleY - GameCanvas.offsetY));
                    pointerX[pointerId] =  event.getX(touchIndex) / GameCanvas.scaleX - GameCanvas.offsetX;
                    pointerY[pointerId] =  event.getY(touchIndex) / GameCanvas.scaleY - GameCanvas.offsetY;
                    pointerState[pointerId] = MOVE_EVENT;
                }

                if ( numPointers > 1 )
                {
                    for(int i = 0 ; i < numPointers ; i++)
                    {
                        if( i != touchIndex && event.getPointerId(i) < GameCanvas.pointerCount){
                            int id2 = event.getPointerId(i);
                            float pX = event.getX(i) / GameCanvas.scaleX - GameCanvas.offsetX;
                            float pY = event.getY(i) / GameCanvas.scaleY - GameCanvas.offsetY;
                            invokeCallback(id2);
                            target.onTouchMove((int) (pX),(int) (pY));
                            pointerX[id2] = pX;
                            pointerY[id2] = pY;
                            pointerState[id2] = MOVE_EVENT;
                        }
                    }
                }
                break;
            // The pointer that just landed gets a down call, and every other tracked pointer gets
            // a move call with its current position.
            case MotionEvent.ACTION_POINTER_DOWN :
                // Pointer down
                if( pointerId < GameCanvas.pointerCount )
                {
                    invokeCallback(pointerId);
                    target.onTouchDown((int) (event.getX(touchIndex) / GameCanvas.scaleX - GameCanvas.offsetX), (int) (event.getY(touchIndex) / GameCanvas.scaleY - GameCanvas.offsetY));
                    pointerX[pointerId] =  event.getX(touchIndex) / GameCanvas.scaleX - GameCanvas.offsetX;
                    pointerY[pointerId] =  event.getY(touchIndex) / GameCanvas.scaleY - GameCanvas.offsetY;
                    pointerState[pointerId] = DOWN_EVENT;
                }
                for(int i = 0 ; i < numPointers ; i++)
                {
                    if( i !=touchIndex && event.getPointerId(i) < GameCanvas.pointerCount){
                        int id2 = event.getPointerId(i);
                        float pX = event.getX(i) / GameCanvas.scaleX - GameCanvas.offsetX;
                        float pY = event.getY(i) / GameCanvas.scaleY - GameCanvas.offsetY;
                        invokeCallback(id2);
                        target.onTouchMove((int) (pX),(int) (pY));
                        pointerX[id2] = pX;
                        pointerY[id2] = pY;
                        pointerState[id2] = MOVE_EVENT;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP :
                // Pointer up
                if( pointerId < GameCanvas.pointerCount )
                {
                    invokeCallback(pointerId);
                    // The release uses the position stored by the last down or move, not the
                    // event's coordinates; without focus the target gets (-1, -1) instead.
                    if (target.hasFocus) {
                        target.onTouchUp((int)pointerX[pointerId], (int)pointerY[pointerId]);
                    } else {
                        target.onTouchUp(-1, -1);
                    }
                    pointerState[pointerId] = UP_EVENT;
                }

                // The pointers that stay on the screen are refreshed with moves so the target
                // keeps their current positions.
                for(int i = 0 ; i < numPointers ; i++)
                {
                    if(i != touchIndex && event.getPointerId(i) < GameCanvas.pointerCount)
                    {
                        int id2 = event.getPointerId(i);
                        float pX = event.getX(i) / GameCanvas.scaleX - GameCanvas.offsetX;
                        float pY = event.getY(i) / GameCanvas.scaleY - GameCanvas.offsetY;
                        invokeCallback(id2);
                        target.onTouchMove((int) (pX),(int) (pY));
                        pointerX[id2] = pX;
                        pointerY[id2] = pY;
                        pointerState[id2] = MOVE_EVENT;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Touch up
                if( pointerId < GameCanvas.pointerCount )
                {
                    invokeCallback(pointerId);
                    if (target.hasFocus) {
                        target.onTouchUp((int)pointerX[pointerId], (int)pointerY[pointerId]);
                    } else {
                        target.onTouchUp(-1, -1);
                    }
                    pointerState[pointerId] = UP_EVENT;
                }

                if ( numPointers > 1 )
                {
                    // This loop runs over pointer ids, not event indices. It releases every id
                    // still marked down or moving, so none is left pressed after the final up.
                    // Example: ids 0 and 2 are still tracked while id 1 lifts, so both get
                    // onTouchUp.
                    for(int i = 0 ; i < GameCanvas.pointerCount ; i++)
                    {
                        if(i!= pointerId && pointerState[i] != UP_EVENT)
                        {
                            invokeCallback(i);
                            if (target.hasFocus) {
                                target.onTouchUp((int)pointerX[i], (int)pointerY[i]);
                            } else {
                                target.onTouchUp(-1, -1);
                            }
                            pointerState[i] = UP_EVENT;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:

                new StringBuilder("Canvas FroyoMotionHandler cancel ").append(pointerId).append(" numPointers:").append(numPointers);
                // Touch cancel
                if( pointerId < GameCanvas.pointerCount )
                {
                    invokeCallback(pointerId);
                    // On cancel, every release goes to (-1, -1) whatever the focus state.
                    target.onTouchUp(-1, -1);
                    pointerState[pointerId] = UP_EVENT;
                }
                if ( numPointers > 1 )
                {
                    for(int i = 0 ; i < GameCanvas.pointerCount ; i++)
                    {
                        if(i!= pointerId && pointerState[i] != UP_EVENT)
                        {
                            invokeCallback(i);
                            target.onTouchUp(-1, -1);
                            pointerState[i] = UP_EVENT;
                        }
                    }
                }
                // Cancel is the only case that returns false; every other action, including
                // unknown ones, reaches the final return true.
                return false;
            default:
                break;
        }
        return true;
    }
}
