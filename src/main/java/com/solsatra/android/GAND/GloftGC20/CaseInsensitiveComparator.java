/*
 * Orders strings by String.compareToIgnoreCase; any non-String argument throws ClassCastException.
 */
package com.solsatra.android.GAND.GloftGC20;

import java.util.Comparator;

final class CaseInsensitiveComparator implements Comparator
{
    public final int compare(Object obj, Object obj1)
    {
        return ((String)obj).compareToIgnoreCase((String)obj1);
    }
}
