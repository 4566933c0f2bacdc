/*
 * Declares one constant table of thirty-one int entries, shared through this package-private
 * interface.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmotocross;

interface Constants
{

    public static final int lookupTable[] = {
        6, 2, 2, 0, 5, 2, 6, 3, 0, 10, 
        1, 2, 0, 0, 3, 2, 2, 6, 2, 2, 
        6, 6, 0, 0, 2, 0, 0, 8, 2, 0, 
        0
    };

}
