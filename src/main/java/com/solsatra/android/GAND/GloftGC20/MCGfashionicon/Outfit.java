/*
 * An outfit, as GloftFIEF's reset list makes them (one current, eleven saved). What it held went
 * with the lost main class, and no surviving code reads it, so it has no members.
 */
package com.solsatra.android.GAND.GloftGC20.MCGfashionicon;

final class Outfit
{
}
