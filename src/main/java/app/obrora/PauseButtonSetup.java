/*
 * Runs after ClassicLayoutSetup posts it to the control frame. It lays out the controls, applies
 * the button images, gives the back toggle the pause drawable, then stores the pause toggle in
 * ClassicControls and attaches a PauseClickListener to it.
 */
package app.obrora;

import android.widget.ToggleButton;

import com.solsatra.android.wrapper.AppContext;

final class PauseButtonSetup implements Runnable {
   /**
    * Kept so that later code can reach the owning ClassicControls through parent.owner.
    */
   final ClassicLayoutSetup parent;

   PauseButtonSetup(ClassicLayoutSetup parent) {
      this.parent = parent;
   }

   @Override
   public final void run() {
      this.parent.owner.layoutControls();
      ClassicControls.applyButtonImages();
      ToggleButton backToggle = (ToggleButton)this.parent.owner.activity.findViewById(com.solsatra.android.GAND.GloftGC20.R.id.buttonBack);
      backToggle.setBackgroundDrawable(AppContext.getContext().getResources().getDrawable(com.solsatra.android.GAND.GloftGC20.R.drawable.toggle_button_pause));
      // The static field lets other ClassicControls code reach the pause toggle after this setup
      // has run.
      ClassicControls.pauseToggleButton = (ToggleButton)this.parent.owner.activity.findViewById(com.solsatra.android.GAND.GloftGC20.R.id.btn_Pause_Play_Game);
      ClassicControls.pauseToggleButton.setOnClickListener(new PauseClickListener(this));
   }
}
