package app.obrora;

import android.app.Dialog;
import android.content.Context;

/**
 * The in-game quit dialog. ClassicControls.showQuitDialog sets its layout and buttons.
 */
public final class QuitDialog extends Dialog {

    QuitDialog(Context context) {
        super(context);
    }
}
