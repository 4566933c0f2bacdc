package com.solsatra.android.GAND.GloftGC20.MCGdetectiveridley;

// Dialog box state the canvas clears when it leaves the case screens; one field each, typed by
// the value it is given.
final class DialogBox {
    static int activeMask;
    static Object pathBuffer;
    static Object label;
    static Object sequenceB;
    static Object titleText;
}
