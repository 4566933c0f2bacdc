/*
 * Drains the canvas's queue of focus changes on a background thread, handling the head entry each
 * pass. A gained-focus entry waits in 300 ms steps while Display2 reports locked. Then, unless the
 * license popup is shown, it resumes the session, reapplies the orientation layout, calls
 * onFocusGained and sets drawState to 1. A lost-focus entry calls onFocusLost, pauses the session
 * and sets drawState to 0. Finding the queue empty clears eventThreadRunning, so
 * GameCanvas.setButtonPressed starts a new runner on the next change.
 */
package app.obrora;

import com.solsatra.android.GAND.GloftGC20.SelectGameActivity;
import com.solsatra.android.wrapper.GameConfig;

import app.obrora.display.Display2;

final class EventQueueRunner implements Runnable
{
    private GameCanvas gameCanvas;

    EventQueueRunner(GameCanvas gameCanvas) {
        this.gameCanvas = gameCanvas;
    }

    @Override
    public final void run()
    {
        do
        {
            // The empty check and the clearing of the running flag happen under the queue's
            // monitor, the same one setButtonPressed holds when adding entries.
            synchronized (this.gameCanvas.pendingFocusEvents) {
                if (this.gameCanvas.pendingFocusEvents.size() == 0) {
                    this.gameCanvas.eventThreadRunning = false;
                    break;
                }
            }

            // The head is only read here; it stays queued until a branch below removes it.
            boolean hasFocus = ((Boolean)this.gameCanvas.pendingFocusEvents.get(0)).booleanValue();

            if (hasFocus) {
                // While locked, wait 300 ms on a DelayThread and then recheck the same head entry,
                // which is still queued.
                if (Display2.isLocked()) {
                    DelayThread delay = new DelayThread(this);
                    delay.start();
                    try { delay.join(); } catch (InterruptedException ignored) { }
                    continue;
                }
                if (!SelectGameActivity.licensePopupShown) {
                    Display2.GameSession.resume();
                    if (!SelectGameActivity.quitDialogShown) {
                        // Orientation code 2 for a sensorLandscape configuration, 1 for any other
                        // configured orientation.
                        int orientation = (GameConfig.screenOrientation.compareTo("sensorLandscape") == 0) ? 2 : 1;
                        new StringBuilder("Rotate Function, APP_PACKAGE.SelectGameActivity.s_canRotate : ").append(SelectGameActivity.focusEnabled);
                        if (SelectGameActivity.focusEnabled) {
                            ClassicControls.refreshLayout(orientation);
                        }
                    } else {
                        // A shown quit dialog skips the layout refresh once and resets its flag.
                        SelectGameActivity.quitDialogShown = false;
                    }
                    this.gameCanvas.onFocusGained();
                    this.gameCanvas.postInvalidate();
                    // onDraw moves drawState from 1 to 2 on its next call without drawing, so
                    // fresh frames start on the call after that.
                    GameCanvas.drawState = 1;
                    this.gameCanvas.pendingFocusEvents.remove(0);
                    // If the newest queued entry equals the one just handled, the net focus state
                    // is already reached and the whole queue is dropped; e.g. [true, false, true]
                    // with head true handled leaves [false, true], whose last entry is true, so it
                    // is cleared.
                    if ((this.gameCanvas.pendingFocusEvents.size() > 0) &&
                        (((Boolean)this.gameCanvas.pendingFocusEvents.get(this.gameCanvas.pendingFocusEvents.size() - 1)).booleanValue() == hasFocus)) {
                        this.gameCanvas.pendingFocusEvents.clear();
                    }
                }
                continue;
            }

            // A lost-focus entry is handled at once, with no wait on the lock state.
            this.gameCanvas.onFocusLost();
            Display2.GameSession.pause();
            GameCanvas.drawState = 0;
            this.gameCanvas.pendingFocusEvents.remove(0);
            // The same collapse rule as for a gain: a queue ending in the state just handled is
            // cleared, otherwise the next entry is processed.
            if ((this.gameCanvas.pendingFocusEvents.size() <= 0) ||
                (((Boolean)this.gameCanvas.pendingFocusEvents.get(this.gameCanvas.pendingFocusEvents.size() - 1)).booleanValue() != hasFocus))
                continue;
            this.gameCanvas.pendingFocusEvents.clear();
        }
        while (true);
    }
}
