/*
 * Information on a room's entity, as GloftFIEF's reset list makes room for twelve. What it held
 * went with the lost main class, and no surviving code reads it, so it has no members.
 */
package com.solsatra.android.GAND.GloftGC20.MCGfashionicon;

final class EntityInfo
{
}
