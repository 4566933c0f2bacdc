package com.solsatra.android.GAND.GloftGC20.MCGmylifeinnewyork;

/** One cell of the actor grid that GloftNYLF resets; its content is lost. */
final class GridCell
{
}
