/*
 * Thread body calls AppContext.onButtonPressed, then ClassicControls.openScreen8; the constructor
 * argument is ignored.
 */
package app.obrora;

import com.solsatra.android.wrapper.AppContext;

final class RightSoftKeyThread extends Thread {
	
	RightSoftKeyThread (RightSoftKeyTouchListener _r) {}
	
	public final void run() {
		AppContext.onButtonPressed();
	    ClassicControls.openScreen8();
	}
}
