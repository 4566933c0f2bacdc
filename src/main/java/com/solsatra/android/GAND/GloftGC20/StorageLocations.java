package com.solsatra.android.GAND.GloftGC20;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The device's storage locations by name; "sdCard" is the shared external storage.
 */
final class StorageLocations
{
	static Map<String, File> get()
	{
		Map<String, File> locations = new HashMap<String, File>();
		locations.put("sdCard", Environment.getExternalStorageDirectory());
		return locations;
	}
}
