/*
 * A single method that takes a KeyEvent and returns a boolean.
 */
package app.obrora;

import android.view.KeyEvent;

interface KeyListener {
   boolean onKeyEvent(KeyEvent event);
}
