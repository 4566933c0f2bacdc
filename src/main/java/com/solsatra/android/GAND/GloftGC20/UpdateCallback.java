/*
 * Hooks for the update dialogs. The alert and cancelable-dialog listeners all call onCancel.
 */
package com.solsatra.android.GAND.GloftGC20;

public interface UpdateCallback
{
    public void onCancel();
    public void onExit();
}
