package com.solsatra.android.GAND.GloftGC20.MCGwildwestguns;

final class Route {
}
