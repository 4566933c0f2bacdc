package com.solsatra.android.GAND.GloftGC20.MCGmidnightpool;

/** A segment of a route; the reset in GloftMPMP.startApp only makes empty arrays of them. */
final class RouteSegment {
}
