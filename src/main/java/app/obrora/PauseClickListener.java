/*
 * Handles pause-button clicks. It reports input, plays the start sound and sets two
 * SelectGameActivity flags, but opens the quit dialog only when more than a second has passed
 * since the owner's lastTouchTime.
 */
package app.obrora;

import android.os.SystemClock;
import android.view.View;

import com.solsatra.android.GAND.GloftGC20.SelectGameActivity;
import com.solsatra.android.wrapper.AppContext;

final class PauseClickListener implements View.OnClickListener {
   private PauseButtonSetup pauseSetup;

   PauseClickListener(PauseButtonSetup pauseSetup) {
      this.pauseSetup = pauseSetup;
   }

   @Override
   public final void onClick(View view) {
      AppContext.onUserInput();
      SelectGameActivity.playSound(SelectGameActivity.startSound);
      long now = SystemClock.elapsedRealtime();
      // Both flags are set on every click, even when the time check below skips the dialog.
      SelectGameActivity.quitDialogShown = true;
      // Example: a dialog opened at 5000 ms stamps lastTouchTime; a click at 5600 gives 600, not
      // over 1000, so it is skipped and the stamp stays at 5000.
      if (now - this.pauseSetup.parent.owner.lastTouchTime > 1000L) {
         this.pauseSetup.parent.owner.lastTouchTime = now;
         ClassicControls.showQuitDialog();
      }
      SelectGameActivity.licensePopupShown = true;
   }
}
