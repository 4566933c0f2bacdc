package com.solsatra.android.GAND.GloftGC20.MCGalienquarantine;

final class Region {
	// >>> generated
	int regionId;
	// <<< generated
}
