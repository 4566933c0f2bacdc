package com.solsatra.android.GAND.GloftGC20;

/**
 * Posted to the button's label once it is laid out: keeps the label's own padding as the rest
 * padding that the button's touch handling shifts from and restores.
 */
final class PaddingRunnable implements Runnable {
    private ImageButtonNew button;

    PaddingRunnable(ImageButtonNew imageButtonNew) {
        button = imageButtonNew;
    }

    public final void run() {
        button.left = button.targetView.getPaddingLeft();
        button.top = button.targetView.getPaddingTop();
        button.right = button.targetView.getPaddingRight();
        button.bottom = button.targetView.getPaddingBottom();
    }
}
