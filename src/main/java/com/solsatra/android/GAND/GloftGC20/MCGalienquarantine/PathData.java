package com.solsatra.android.GAND.GloftGC20.MCGalienquarantine;

final class PathData {
}
