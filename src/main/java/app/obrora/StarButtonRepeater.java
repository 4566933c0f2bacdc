/*
 * Runs once on its own thread: it reports user input to AppContext, then calls
 * ClassicControls.openScreen6.
 */
package app.obrora;

import com.solsatra.android.wrapper.AppContext;

final class StarButtonRepeater extends Thread {
   StarButtonRepeater(StarButtonListener listener) {
   }

   @Override
   public final void run() {
      AppContext.onUserInput();
      ClassicControls.openScreen6();
   }
}
