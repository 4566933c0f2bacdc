/*
 * Shared table of six button codes for implementing classes.
 */
package com.solsatra.android.GAND.GloftGC20.MCGbubble;

interface ButtonCodes {

    // Button codes
    final static int[] buttonCodes = { 16, 17, 19, 20, 22, 23 };
}
