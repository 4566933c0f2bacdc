package com.solsatra.android.GAND.GloftGC20;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The Button used in the launcher's layouts (the ban popup's support button).
 */
public class ButtonNew extends Button {

    public ButtonNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
