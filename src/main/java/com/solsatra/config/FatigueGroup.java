/*
 * Models a named fatigue group read from config JSON, with its limits and a list of long
 * impression values. The constructor parses the name and limit entries and marks the group valid
 * only when that succeeds. applyImpressions replaces the impression list from saved JSON, and
 * toJson writes it back in the same GroupName/ImpressionArray shape.
 */
package com.solsatra.config;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FatigueGroup {
    String groupName;
    /**
     * Largest interval among the limits, so intervals 60 and 3600 give 3600; it stays 0 when there
     * are no limits.
     */
    long maxInterval = 0;
    /**
     * Stays false if name is missing, a limit lacks max or interval, or parsing throws; CrmManager
     * rejects such groups.
     */
    boolean valid = false;
    Vector limits = new Vector();
    Vector impressions = new Vector();

    /**
     * Swallows JSON errors and leaves valid false; limits parsed before the error remain.
     */
    public FatigueGroup(JSONObject jSONObj) {
        try {
            parse(jSONObj);
        } catch (JSONException e) {
        }
    }

    /**
     * A limit array is required, since getJSONArray throws if it is absent. An empty array still
     * gives a valid group with no limits.
     */
    private int parse(JSONObject jSONObj) throws JSONException {
        if (!jSONObj.has("name")) {
            return -34;
        }
        this.groupName = jSONObj.getString("name");
        JSONArray jArr = jSONObj.getJSONArray(Keys.limitKey);
        if (jArr.length() > 0) {
            for (int i = 0; i < jArr.length(); i++) {
                JSONObject obj = jArr.getJSONObject(i);
                if (!obj.has("max") || !obj.has("interval")) {
                    return -34;
                }
                int maxVal = obj.getInt("max");
                int timeVal = obj.getInt("interval");
                FatigueLimit record = new FatigueLimit();
                record.interval = timeVal;
                record.max = maxVal;
                if (record.interval > this.maxInterval) {
                    this.maxInterval = (long) record.interval;
                }
                this.limits.add(record);
            }
        }
        this.valid = true;
        return 0;
    }

    public final JSONObject toJson() {
        int i;
        JSONObject jSONObj = new JSONObject();
        try {
            jSONObj.put("GroupName", this.groupName);
        } catch (JSONException jse) {
        }
        JSONArray jArr = new JSONArray();
        for (i = 0; i < this.impressions.size(); i++) {
            // Elements are read back through toString, so they must be numeric.
            long j = Long.parseLong(this.impressions.elementAt(i).toString());
            jArr.put(j);
        }
        try {
            jSONObj.put("ImpressionArray", jArr);
        } catch (JSONException e) {
        }
        return jSONObj;
    }

    /**
     * Returns -34 for a record belonging to another group. On a match the old list is cleared
     * first, so the saved values replace it rather than extend it.
     */
    public final int applyImpressions(JSONObject jSONObj) throws JSONException {
        if (!jSONObj.has("GroupName") || !jSONObj.getString("GroupName").equals(this.groupName)) {
            return -34;
        }
        JSONArray jArr = jSONObj.getJSONArray("ImpressionArray");
        int total = jArr.length();
        this.impressions.clear();
        for (int i = 0; i < total; i++) {
            this.impressions.add(Long.valueOf(jArr.getLong(i)));
        }
        return 0;
    }
}
