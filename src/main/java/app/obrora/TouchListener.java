/*
 * A single method that takes a MotionEvent and returns a boolean.
 */
package app.obrora;

import android.view.MotionEvent;

interface TouchListener {
   boolean onTouchEvent(MotionEvent event);
}
