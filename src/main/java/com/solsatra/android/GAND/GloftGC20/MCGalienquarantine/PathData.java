/*
 * The type of Actor.path; the class was lost, and no member of it is called.
 */
package com.solsatra.android.GAND.GloftGC20.MCGalienquarantine;

final class PathData {
}
