package com.solsatra.config;

/**
 * Listener slot of CrmManager; the app installs one and calls nothing on it.
 */
public class CrmListener {
    public CrmListener() {
    }
}
