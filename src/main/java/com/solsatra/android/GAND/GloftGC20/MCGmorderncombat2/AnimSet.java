package com.solsatra.android.GAND.GloftGC20.MCGmorderncombat2;

final class AnimSet {
}
