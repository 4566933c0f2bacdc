/*
 * Runs once on its own thread: it reports user input to AppContext, then calls
 * ClassicControls.openScreen7.
 */
package app.obrora;

import com.solsatra.android.wrapper.AppContext;

final class UpButtonRepeater extends Thread {
   UpButtonRepeater(UpButtonListener listener) {
   }

   @Override
   public final void run() {
      AppContext.onUserInput();
      ClassicControls.openScreen7();
   }
}
