/*
 * Shows queued popups one at a time, lowest id first. Callers enqueue an id with its Popup, and
 * the lowest queued id is shown only while nothing else is showing. onPopupClosed must be called
 * after each popup closes so that the next one appears.
 */
package com.solsatra.android.GAND.GloftGC20;

import java.util.ArrayList;

public final class PopupManager {

    private static PopupManager instance = null;
    private ArrayList queue = null;
    /**
     * Ids index this array directly, so only 0 to 9 fit; enqueuing an id again replaces its stored
     * popup and queues that id twice.
     */
    private Popup[] popups = new Popup[10];
    private static boolean popupShowing = false;

    private PopupManager() {
        queue = new ArrayList();
    }

    public static PopupManager getInstance() {
        if (instance == null) {
            instance = new PopupManager();
        }
        return instance;
    }

    private void showNext() {
        SessionTracker.setLifecycleSuppressed();
        popupShowing = true;
        int popId = (int) queue.get(0);
        popups[popId].show();
        queue.remove(0);
    }

    public final void enqueue(int id, Popup p) {
        popups[id] = p;
        queue.add(id);
        int length = queue.size();
        new StringBuilder("Jordan - Popup Manager - list popup length: ").append(length);
        if (length > 1) {
            // keep the queue sorted by id, lowest first
            int temp = 0;
            // An exchange sort runs after each add. For example, while popup 5 is showing,
            // enqueuing 7 and then 2 leaves [2, 7], so 2 is shown next.
            for (int i = 0; i < (length - 1); i++) {
                for (int j = (i + 1); j < length; j++) {
                    if ((int) queue.get(i) > (int) queue.get(j)) {
                        temp = (int) queue.get(i);
                        queue.set(i, queue.get(j));
                        queue.set(j, temp);
                    }
                }
            }
        }
        new StringBuilder("Jordan - ID: ").append(id).append(
                " queuePopup.get(0): ").append(queue.get(0));

        // A new id is shown at once only if nothing is showing and it heads the queue; otherwise
        // it waits for onPopupClosed.
        if (popupShowing == false
                && id == (int) queue.get(0)) {
            showNext();
        }
    }

    public final void onPopupClosed() {
        popupShowing = false;
        if (!queue.isEmpty()) {
            showNext();
        }
    }
}
