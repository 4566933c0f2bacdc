/*
 * Dismisses the shared quit dialog and plays the confirm sound only when it is showing, and
 * otherwise does nothing.
 */
package app.obrora;

import android.view.View;

import com.solsatra.android.GAND.GloftGC20.SelectGameActivity;

final class DialogConfirmListener
  implements View.OnClickListener
{
  public final void onClick(View view)
  {
    if (ClassicControls.quitDialog.isShowing())
    {
      ClassicControls.quitDialog.dismiss();
      SelectGameActivity.playSound(SelectGameActivity.confirmSound);
    }
  }
}
