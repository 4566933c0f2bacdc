/*
 * Supplies the constant baseValue, set to 2 in a static initializer.
 */
package com.solsatra.config;

public final class Defaults {
    private static int counter = 1;
    public static final int baseValue;

    static {
        baseValue = 2;
        int[] values = {1, 2};
    }

    protected Defaults() {
    }
}
