package com.solsatra.android.GAND.GloftGC20;

import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;

// Custom WebView that forwards gamepad/trackball key events to the activity
final class KeyForwardingWebView extends WebView {
    private InGameBrowserActivity activity;

    public KeyForwardingWebView(InGameBrowserActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    /**
     * Sees keys before the IME. For the listed keys, action 0 (ACTION_DOWN) and 1 (ACTION_UP)
     * reach the activity, but other actions are not forwarded.
     */
    public final boolean dispatchKeyEventPreIme(KeyEvent event) {
        switch (event.getKeyCode()) {
            // Directional pad and gamepad button keys
            case 19:
            case 20:
            case 21:
            case 22:
            case 96:
            case 97:
            case 99:
            case 100:
            case 102:
            case 103:
            case 108:
            case 109:
                // Forward key down and key up events to the activity
                if (event.getAction() == 0) {
                    this.activity.onKeyDown(event.getKeyCode(), event);
                } else if (event.getAction() == 1) {
                    this.activity.onKeyUp(event.getKeyCode(), event);
                }
            // No break above: forwarded keys fall through here, so the WebView handles them too.
            default:
                return super.dispatchKeyEventPreIme(event);
        }
    }
}
