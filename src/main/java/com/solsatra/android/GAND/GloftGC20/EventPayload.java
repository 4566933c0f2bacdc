/*
 * Wraps a JSON object that holds a batch of events. One constructor seeds it with a ggid and the
 * other parses an existing JSON string. addEvent appends to an events array, and the getters read
 * values back.
 */
package com.solsatra.android.GAND.GloftGC20;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventPayload {
    public JSONObject json;

    public EventPayload(int ggid) {
        json = new JSONObject();
        try {
            json.put("ggid", ggid);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public EventPayload(String data) {
        try {
            // On invalid JSON the error is logged and json stays null, so later calls on this
            // payload throw NullPointerException.
            json = new JSONObject(data);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    final boolean addEvent(JsonItem eventItem) {
        boolean succeeded = true;
        try {
            if (eventItem == null) {
                succeeded = false;
            } else {
                // The array is created first so that accumulate appends to it; on a missing key,
                // accumulate would store the single item instead of an array.
                if (!json.has("events")) {
                    JSONArray events = new JSONArray();
                    json.put("events", events);
                }
                json.accumulate("events", eventItem.json);
            }
        } catch (JSONException e) {
            // Both a null item and a JSON error return false.
            succeeded = false;
        }
        return succeeded;
    }

    @Override
    public final String toString() {
        return json.toString();
    }

    public final int getEventCount() {
        int count = 0;
        try {
            // Without an events array, getJSONArray throws and the count stays 0.
            JSONArray events = json.getJSONArray("events");
            count = events.length();
        } catch (JSONException e) {
            // Nothing to do
        }
        return count;
    }

    public final int getGgid() {
        int ggid = 0;
        try {
            if (json.has("ggid")) {
                // Returns 0 when ggid is absent or is not an int.
                ggid = json.getInt("ggid");
            }
        } catch (JSONException e) {
            // Nothing to do
        }
        return ggid;
    }
}
