/*
 * Thread body calls AppContext.onButtonPressed, then ClassicControls.openScreen7; the constructor
 * argument is ignored.
 */
package app.obrora;

import com.solsatra.android.wrapper.AppContext;

final class UpLeftButtonThread extends Thread {

	UpLeftButtonThread(UpLeftButtonTouchListener _w) {
	}
	
	public final void run() {
		AppContext.onButtonPressed();
	    ClassicControls.openScreen7();
	}
}
