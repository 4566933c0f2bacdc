/*
 * Thread body calls AppContext.onButtonPressed, then ClassicControls.openScreen8; the constructor
 * argument is ignored.
 */
package app.obrora;

import com.solsatra.android.wrapper.AppContext;

final class LeftSoftKeyThread extends Thread {
	
	LeftSoftKeyThread (LeftSoftKeyTouchListener _l) {}
	
	public final void run() {
		AppContext.onButtonPressed();
	    ClassicControls.openScreen8();
	}
}
