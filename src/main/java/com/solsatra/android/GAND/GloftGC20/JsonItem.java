package com.solsatra.android.GAND.GloftGC20;

import org.json.JSONObject;

/**
 * One event of an EventPayload.
 */
final class JsonItem
{
	JSONObject	json	= new JSONObject();
}
