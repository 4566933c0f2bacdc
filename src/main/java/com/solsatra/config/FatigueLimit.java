/*
 * Holds one fatigue limit: a maximum count and its interval.
 */
package com.solsatra.config;

public final class FatigueLimit {
    public int interval;
    public int max;
}
