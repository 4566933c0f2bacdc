/*
 * Three int constants 1 to 3. copyModeValues returns a clone, so callers cannot change the shared
 * array.
 */
package com.solsatra.android.GAND.GloftGC20;

// Int-valued enum constants
final class StateConstants {
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;

    private static final int[] modeValues = new int[] { MODE_ONE, MODE_TWO, MODE_THREE };

    public static int[] copyModeValues() {
        return modeValues.clone();
    }

    protected StateConstants() {
    }
}
