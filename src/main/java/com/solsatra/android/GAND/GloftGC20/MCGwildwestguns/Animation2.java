package com.solsatra.android.GAND.GloftGC20.MCGwildwestguns;

class Animation2 {
}
