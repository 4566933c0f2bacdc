/*
 * Maps the toggle's checked state to ClassicControls, where checked switches to play and unchecked
 * to pause. The constructor argument is ignored.
 */
package app.obrora;

import android.widget.CompoundButton;

final class ToggleCheckListener
  implements CompoundButton.OnCheckedChangeListener
{
  ToggleCheckListener(ClassicControls paramClassicControls)
  {
  }

  public final void onCheckedChanged(CompoundButton button, boolean isChecked)
  {
    if (isChecked)
    {
      ClassicControls.switchToPlay();
      return;
    }
    ClassicControls.switchToPause();
  }
}
