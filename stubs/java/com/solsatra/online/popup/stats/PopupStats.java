package com.solsatra.online.popup.stats;

/**
 * Stand-in for the outside popup statistics library. The app only creates instances.
 */
public class PopupStats {
    public PopupStats() {
    }
}
