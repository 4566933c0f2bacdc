/*
 * Notifies AppContext of the cancel first, then dismisses the quit dialog unconditionally.
 */
package app.obrora;

import android.view.View;

import com.solsatra.android.wrapper.AppContext;

final class DialogDismissListener
  implements View.OnClickListener
{
  public final void onClick(View view)
  {
    AppContext.onDialogCancel();
    ClassicControls.quitDialog.dismiss();
  }
}
