package com.solsatra.config;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One CRM campaign action from the config's pointcut_actions. It fires on the events named in its
 * pointcuts while its fatigue group's limits allow, and each firing counts as an impression.
 */
final class CrmAction {
    /** Seconds, set by updateTime before each event. */
    private static long now = System.currentTimeMillis() / 1000;
    String id;
    int priority;
    int type;
    String fatigueGroupName = "";
    FatigueGroup fatigueGroup;
    JSONObject arguments;
    private Vector pointcuts = new Vector();
    private int impressions;

    static void updateTime() {
        now = System.currentTimeMillis() / 1000;
    }

    /**
     * Needs "id", an int "type" and "pointcuts" [{"pointcut_id":name}]; returns -34 otherwise.
     */
    final int parseDefinition(JSONObject definition) {
        try {
            this.id = definition.getString(Keys.idKey);
            this.type = definition.getInt(Keys.typeKey);
            this.priority = definition.optInt(Keys.priorityKey);
            this.fatigueGroupName = definition.optString(Keys.fatigueGroupKey);
            this.arguments = definition.optJSONObject(Keys.actionArgsKey);
            JSONArray list = definition.getJSONArray(Keys.pointcutsKey);
            for (int i = 0; i < list.length(); i++) {
                this.pointcuts.addElement(list.getJSONObject(i).getString(Keys.pointcutIdKey));
            }
        } catch (JSONException e) {
            return -34;
        }
        return 0;
    }

    /**
     * Returns 0 when the action fired, -1 when the event is not one of its pointcuts and -2 when a
     * fatigue limit (max impressions within interval seconds) is reached.
     */
    final int handleEvent(String event, JSONObject payload, int flags) {
        if (!this.pointcuts.contains(event)) {
            return -1;
        }
        if (this.fatigueGroup != null) {
            for (int i = 0; i < this.fatigueGroup.limits.size(); i++) {
                FatigueLimit limit = (FatigueLimit) this.fatigueGroup.limits.elementAt(i);
                int count = 0;
                for (int j = 0; j < this.fatigueGroup.impressions.size(); j++) {
                    if (now - ((Long) this.fatigueGroup.impressions.elementAt(j)).longValue() < limit.interval) {
                        count++;
                    }
                }
                if (count >= limit.max) {
                    return -2;
                }
            }
            this.fatigueGroup.impressions.addElement(Long.valueOf(now));
        }
        this.impressions++;
        return 0;
    }

    final JSONObject saveState() {
        JSONObject state = new JSONObject();
        try {
            state.put(Keys.idKey, this.id);
            state.put(Keys.impressionsKey, this.impressions);
        } catch (JSONException e) {
            return null;
        }
        return state;
    }

    /**
     * Takes the impressions of a saved state with this action's id; other states are ignored.
     */
    final void restoreState(JSONObject state) {
        if (this.id.equals(state.optString(Keys.idKey))) {
            this.impressions = state.optInt(Keys.impressionsKey);
        }
    }
}
