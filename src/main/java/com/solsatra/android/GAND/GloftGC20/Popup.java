/*
 * Callback that PopupManager stores by id and calls to display a popup.
 */
package com.solsatra.android.GAND.GloftGC20;

public interface Popup {
    public abstract void show();
}
