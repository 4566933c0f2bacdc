/*
 * Holds one global mutable switch, enabled unless code clears it.
 */
package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

final class GameFlags
{
    public static boolean enabled = true;
}
