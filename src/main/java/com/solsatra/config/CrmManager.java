/*
 * Holds a process-wide set of CRM actions built from a JSON configuration string, and keeps their
 * state across runs through Codec string storage. configure parses the config once per
 * initialization: it sorts and joins the tags and may report them to GameManager. It then builds
 * fatigue groups, then actions (which link to those groups by name and collect popup ids),
 * restores saved action and group state, and reads the tracking settings. The popup ids gathered
 * while loading actions replace the previously stored id list, are saved, and are queued for
 * download through PopupConfig. Once initialized, dispatchEvent forwards events to the actions in
 * priority order, and reset saves state and clears everything so configure can run again.
 */
package com.solsatra.config;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import com.solsatra.sdk.tracking.GameManager;
import com.solsatra.popup.PopupConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The action list, the initialized flag and the last reported tags are static, so every instance
 * shares them. Popup id lists, fatigue groups and tags belong to each instance, which makes
 * getInstance the usual way in.
 */
public final class CrmManager {
    /**
     * Storage key under which saveActions writes, and applyActionData reads, the tags, per-action
     * state and fatigue-group impressions.
     */
    private static String actionStorageKey = "CRMActionData";
    /**
     * Kept in ascending priority order by loadActions. configure clears it when fatigue groups or
     * pointcut actions are present, and reset clears it too.
     */
    private static Vector actions = new Vector();
    /**
     * Set only at the end of a configure that got through without a JSON error. While it is true,
     * configure does nothing and dispatchEvent runs the actions.
     */
    private static boolean initialized = false;
    private static CrmManager instance = null;
    /**
     * Last joined tag string reported to analytics. configure uses it to skip reporting when the
     * same sorted tag list arrives again; because it is static, this holds across instances.
     */
    private static String lastTags = "";
    /**
     * Storage key for the popup id list saved by saveStoredActions and read back by
     * loadStoredActions.
     */
    private static String popupStorageKey = "CRMPopup";
    /**
     * Sorted tags joined with comma and space by configure. It stays null if no tags were given,
     * and saveActions stores it as is.
     */
    private String tags;
    /**
     * When false, addPendingPopup, the loading and saving of stored ids, and download requests all
     * return without doing anything.
     */
    private boolean enabled = true;
    private boolean debugMode = false;
    public CrmListener listener = null;
    /**
     * Distinct popup ids collected from action definitions during the current configure; at the
     * end of loadActions this list becomes the stored list.
     */
    private Vector pendingPopupIds = new Vector();
    /**
     * Popup id strings read from storage by loadStoredActions, then replaced by the pending list
     * at the end of loadActions.
     */
    private Vector storedActions = new Vector();
    /**
     * Fatigue groups keyed by group name; a later definition with the same name replaces the
     * earlier one.
     */
    private Map fatigueGroups = new HashMap();
    /**
     * Integer event ids taken from tracking.disabled_events. The whole list is replaced each time
     * that key is present.
     */
    private Vector disabledEventIds = new Vector();
    private boolean loaded = false;

    /**
     * Public, so instances besides the getInstance one can be created; they still share the static
     * action list and initialized flag.
     */
    public CrmManager() {
        new Hashtable();
        new Vector();
        new CrmSettings();
        new CrmState();
        int baseValue = Defaults.baseValue;
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static CrmManager getInstance() {
        if (instance == null) {
            instance = new CrmManager();
        }
        return instance;
    }

    /**
     * Writes the ids as {"data":[{"json":id},...]} under popupStorageKey, the shape
     * loadStoredActions reads back. It returns 0 without writing when disabled or when the list is
     * empty, so an empty list leaves the earlier saved ids in storage. It returns -32 if building
     * or saving throws.
     */
    private int saveStoredActions() {
        if (!this.enabled || this.storedActions.size() <= 0) {
            return 0;
        }
        try {
            JSONObject storageObj = new JSONObject();
            JSONObject[] jsonObjects = new JSONObject[this.storedActions.size()];
            for (int i = 0; i < this.storedActions.size(); i++) {
                jsonObjects[i] = new JSONObject();
                jsonObjects[i].put("json", (String) this.storedActions.elementAt(i));
            }
            storageObj.put("data", jsonObjects);
            Codec.saveString(popupStorageKey, storageObj.toString());
            return 0;
        } catch (Exception e) {
            return -32;
        }
    }

    /**
     * Appends the saved ids without clearing storedActions first, which is why configure clears
     * that list beforehand. Returns -33 when nothing is stored or the text is not valid JSON. A
     * missing data key or an unreadable array counts as success with nothing added.
     */
    private int loadStoredActions() {
        if (!this.enabled) {
            return 0;
        }
        String storageAsString = Codec.loadString(popupStorageKey);
        if (storageAsString == null) {
            return -33;
        }
        try {
            JSONObject storageObj = new JSONObject(storageAsString);
            if (!storageObj.has("data")) {
                return 0;
            }
            JSONObject[] jsonObjects = null;
            try {
                jsonObjects = Codec.getJSONObjectArray(storageObj, "data");
            } catch (Exception e) {
            }
            if (jsonObjects == null) {
                return 0;
            }
            for (int i = 0; i < jsonObjects.length; i++) {
                String id = (String) jsonObjects[i].get("json");
                this.storedActions.addElement(id);
            }
            return 0;
        } catch (JSONException e2) {
            return -33;
        }
    }

    /**
     * Restores state written by saveActions onto freshly loaded actions and fatigue groups. Every
     * saved action record is passed to every action's restoreState, so with 3 actions and 4
     * records restoreState runs 12 times. Impressions are applied only to groups in the current
     * configuration, matched by GroupName; saved groups that are no longer configured are dropped.
     * Returns -33 if nothing is stored or the JSON is malformed.
     */
    private int applyActionData() {
        int i;
        String jsonString = Codec.loadString(actionStorageKey);
        if (jsonString == null) {
            return -33;
        }
        try {
            JSONObject jSONObj = new JSONObject(jsonString);
            if (jSONObj.has(Keys.dataKey)) {
                JSONArray data = null;
                try {
                    data = jSONObj.getJSONArray(Keys.dataKey);
                } catch (Exception e) {
                }
                if (data != null) {
                    for (i = 0; i < actions.size(); i++) {
                        CrmAction action = (CrmAction) actions.elementAt(i);
                        for (int objNum = 0; objNum < data.length(); objNum++) {
                            action.restoreState(data.getJSONObject(objNum));
                        }
                        actions.set(i, action);
                    }
                }
            }
            if (jSONObj.has(Keys.fatigueGroupsKey)) {
                JSONArray gData = null;
                try {
                    gData = jSONObj.getJSONArray(Keys.fatigueGroupsKey);
                } catch (Exception e2) {
                }
                for (i = 0; i < gData.length(); i++) {
                    JSONObject evt = gData.getJSONObject(i);
                    String groupName = evt.getString(Keys.groupNameKey);
                    if (this.fatigueGroups.containsKey(groupName)) {
                        FatigueGroup group = (FatigueGroup) this.fatigueGroups.get(groupName);
                        group.applyImpressions(evt);
                        this.fatigueGroups.put(groupName, group);
                    }
                }
            }
            return 0;
        } catch (JSONException jse) {
            return -33;
        }
    }

    /**
     * Adds one group per record and stops with -34 at the first null or invalid record; groups
     * added before that stay in the map. A null array, from a missing or unreadable config key,
     * also gives -34.
     */
    private int loadFatigueGroups(JSONObject[] jsonObjects) {
        if (jsonObjects == null) {
            return -34;
        }
        for (JSONObject record : jsonObjects) {
            if (record == null) {
                return -34;
            }
            FatigueGroup group = new FatigueGroup(record);
            if (!group.valid) {
                return -34;
            }
            this.fatigueGroups.put(group.groupName, group);
        }
        return 0;
    }

    /**
     * Parses each definition, links it to its fatigue group, inserts it by priority and records
     * any popup ids it refers to. It then reconciles those ids with the stored list, saves them
     * and queues downloads. The group is looked up by name, so groups must be loaded first for the
     * link to form. A non-zero parse status returns after linking but before insertion: earlier
     * actions stay inserted, and the stored-id and download steps are skipped. Null entries are
     * skipped.
     */
    private int loadActions(JSONObject[] jsonObjects) {
        if (jsonObjects == null) {
            return -34;
        }
        for (int index = 0; index < jsonObjects.length; index++) {
            if (jsonObjects[index] != null) {
                CrmAction crmAction = new CrmAction();
                int status = crmAction.parseDefinition(jsonObjects[index]);
                if (!crmAction.fatigueGroupName.isEmpty()) {
                    String key = crmAction.fatigueGroupName;
                    if (this.fatigueGroups.containsKey(key)) {
                        FatigueGroup group = (FatigueGroup) this.fatigueGroups.get(key);
                        if (group.groupName.equals(crmAction.fatigueGroupName)) {
                            crmAction.fatigueGroup = group;
                        }
                    }
                }
                if (status != 0) {
                    return status;
                }
                // Keep the actions ordered by ascending priority
                int i;
                // Inserts before the first action with a strictly higher priority, so equal
                // priorities keep their arrival order. With priorities [1, 3, 3], a new 3 goes
                // after both 3s, and a new 2 goes in at index 1.
                for (i = 0; i < actions.size(); i++) {
                    CrmAction actionFromStored = (CrmAction) actions.elementAt(i);
                    if (actionFromStored.priority > crmAction.priority) {
                        actions.add(i, crmAction);
                        break;
                    }
                }
                // No higher priority was found, which includes an empty list, so the action is
                // appended.
                if (i == actions.size()) {
                    actions.addElement(crmAction);
                }
                // A type 16 action contributes its redirect content as a popup id only when
                // redirect_type equals popupType, ignoring case. A missing redirect_type leaves
                // type empty, so nothing is added.
                if (crmAction.type == 16 && crmAction.arguments != null) {
                    String type = "";
                    String redirectContent = "";
                    try {
                        type = crmAction.arguments.getString(Keys.redirectTypeKey);
                        redirectContent = crmAction.arguments.getString(Keys.redirectContentKey);
                    } catch (JSONException e) {
                    }
                    if (type.equalsIgnoreCase(Keys.popupType)) {
                        addPendingPopup(redirectContent);
                    }
                }
                // Type 6 and type 7 actions contribute popup_id and tags from their arguments. A
                // missing key is caught, and the empty default is still passed to addPendingPopup.
                if (crmAction.type == 6) {
                    String puid = "";
                    try {
                        puid = crmAction.arguments.getString(Keys.popupIdKey);
                    } catch (JSONException e2) {
                    }
                    addPendingPopup(puid);
                }
                if (crmAction.type == 7) {
                    String strTags = "";
                    try {
                        strTags = crmAction.arguments.getString(Keys.tagsKey);
                    } catch (JSONException e3) {
                    }
                    addPendingPopup(strTags);
                }
            }
        }
        // Loads the previously saved ids so they can be compared with the ids just collected.
        loadStoredActions();
        Vector storedActionsNotLoaded = new Vector();
        // Collects saved ids that no current action refers to; for example, stored [a, b] and
        // pending [b, c] give [a].
        for (int i = 0; i < this.storedActions.size(); i++) {
            String popupId = (String) this.storedActions.elementAt(i);
            boolean found = false;
            for (int n = 0; n < this.pendingPopupIds.size(); n++) {
                if (popupId.equals((String) this.pendingPopupIds.elementAt(n))) {
                    found = true;
                }
            }
            if (!found) {
                storedActionsNotLoaded.addElement(popupId);
            }
        }
        processStoredActions(storedActionsNotLoaded);
        // From here both fields refer to the same Vector, so clearing one clears the other.
        this.storedActions = this.pendingPopupIds;
        saveStoredActions();
        // Every current id is queued for download, not only the ones that were not stored before.
        return requestPendingDownloads(this.pendingPopupIds);
    }

    /**
     * Splits the comma-joined ids and offers each one to PopupConfig's queue. The enqueue result
     * does not change the return value, which is 0.
     */
    private static int requestDownloads(String strIds) {
        String[] ids = strIds.split(",");
        for (String id : ids) {
            JSONObject dataObject = new JSONObject();
            try {
                dataObject.put(Keys.downloadRequestForIdAction, id);
            } catch (JSONException e) {
            }
            if (!PopupConfig.getInstance().queue.enqueue(id)) {
                continue;
            }
        }
        return 0;
    }

    /**
     * The answer comes from the static PopupConfig.hasLocalPopup check for the given id.
     */
    public static boolean isPopupAvailable(String puid) {
        JSONObject dataObject = new JSONObject();
        try {
            dataObject.put(Keys.isAvailableRequestForIdAction, puid);
        } catch (JSONException e) {
        }
        PopupConfig.getInstance();
        return PopupConfig.hasLocalPopup(puid);
    }

    /**
     * Linear scan that appends the id only if it is not already present, keeping pendingPopupIds
     * free of duplicates.
     */
    private void addPendingPopup(String popupId) {
        if (this.enabled) {
            boolean found = false;
            for (int i = 0; i < this.pendingPopupIds.size(); i++) {
                if (((String) this.pendingPopupIds.elementAt(i)).equals(popupId)) {
                    found = true;
                }
            }
            if (!found) {
                this.pendingPopupIds.addElement(popupId);
            }
        }
    }

    private int processStoredActions(Vector unloadedIds) {
        if (!this.enabled) {
            return 0;
        }
        for (int i = 0; i < unloadedIds.size(); i++) {
            unloadedIds.elementAt(i);
        }
        return 0;
    }

    /**
     * Joins the ids with commas for requestDownloads, so [a, b, c] becomes "a,b,c".
     */
    private int requestPendingDownloads(Vector pendingIds) {
        if (!this.enabled || pendingIds.size() <= 0) {
            return 0;
        }
        String strIds = "";
        for (int i = 0; i < pendingIds.size(); i++) {
            String id = (String) pendingIds.elementAt(i);
            if (strIds == "") {
                strIds = strIds + id;
            } else {
                strIds = strIds + ",";
                strIds = strIds + id;
            }
        }
        if (strIds.length() <= 0) {
            return 0;
        }
        return requestDownloads(strIds);
    }

    /**
     * Forwards a {type, data} object to GameManager's static dispatch methods, choosing the
     * payload shape by type. It returns false when the GameManager class cannot be loaded, when
     * there is no instance, when type or data is missing, or when type 51852 lacks campaign_list.
     * Otherwise it returns true, even when a JSON read throws or the type matches no case.
     */
    private static boolean reportAnalytics(JSONObject jSONObj) {
        boolean z = false;
        GameManager manager;
        try {
            // Catching NoClassDefFoundError lets this return false instead of failing when the
            // GameManager class is absent at runtime.
            manager = GameManager.getInstance();
        } catch (NoClassDefFoundError e) {
            return false;
        }
        if (manager == null || !jSONObj.has(Keys.typeKey)) {
            return false;
        }
        try {
            z = true;
            int analyticsType = jSONObj.getInt("type");
            if (!jSONObj.has(Keys.dataKey)) {
                return false;
            }
            JSONObject data = jSONObj.getJSONObject(Keys.dataKey);
            switch (analyticsType) {
                case 51852:
                    if (!data.has(Keys.campaignListKey)) {
                        return false;
                    }
                    if (GameManager.getInstance() != null) {
                        GameManager.dispatchStrings(analyticsType, new String[]{data.getString(Keys.campaignListKey)});
                    }
                    break;
                // Fields go into fixed positions of a 7-element array. An empty or missing bundle
                // string is sent as N/A, and a missing reward amount as 0 by optInt.
                case 51855:
                    if (GameManager.getInstance() != null) {
                        Object[] values = new Object[7];
                        values[0] = data.optString(Keys.campaignIdKey);
                        values[1] = data.optString(Keys.descriptionKey);
                        String bundle = data.optString(Keys.bundleStringKey);
                        if (bundle == null || bundle.isEmpty()) {
                            bundle = "N/A";
                        }
                        values[2] = bundle;
                        values[3] = data.optString(Keys.pointcutArgumentsKey);
                        values[4] = data.optString(Keys.pointcutIdKey);
                        values[5] = data.optInt(Keys.rewardAmountKey);
                        values[6] = data.optString(Keys.rewardNameKey);
                        GameManager.dispatchObjects(analyticsType, values);
                    }
                    break;
                // Same pattern with 9 positions; missing int fields are sent as 0 and missing
                // strings as empty text.
                case 221908:
                    if (GameManager.getInstance() != null) {
                        Object[] values = new Object[9];
                        values[0] = data.optString(Keys.campaignIdKey);
                        values[1] = data.optString(Keys.descriptionKey);
                        String bundle = data.optString(Keys.bundleStringKey);
                        if (bundle == null || bundle.isEmpty()) {
                            bundle = "N/A";
                        }
                        values[2] = bundle;
                        values[3] = data.optInt(Keys.mercuryActionKey);
                        values[4] = data.optString(Keys.mercuryErrorKey);
                        values[5] = data.optString(Keys.pointcutArgumentsKey);
                        values[6] = data.optString(Keys.pointcutIdKey);
                        values[7] = data.optInt(Keys.quantityKey);
                        values[8] = data.optString(Keys.itemKey);
                        GameManager.dispatchObjects(analyticsType, values);
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e2) {
        }
        return z;
    }

    /**
     * Saves action state first so a later configure can restore it through applyActionData. It
     * then clears actions, both popup id lists and fatigue groups, and drops initialized so
     * configure will run again. tags and disabledEventIds are left as they are, and nothing
     * happens if not initialized.
     */
    public final void reset() {
        if (initialized) {
            saveActions();
            actions.clear();
            this.pendingPopupIds.clear();
            this.storedActions.clear();
            this.fatigueGroups.clear();
            initialized = false;
        }
    }

    /**
     * Writes {tags, data: [action states], fatigue_groups: [group impressions]} under
     * actionStorageKey, leaving out actions whose saveState returns null. Null tags leave the key
     * out, since org.json's put with a null value removes the key. Returns -32 only if the storage
     * write throws; errors while building the object are swallowed.
     */
    public final int saveActions() {
        JSONObject jSONObj = new JSONObject();
        try {
            jSONObj.put(Keys.tagsKey, this.tags);
        } catch (JSONException jse) {
        }
        JSONArray data = new JSONArray();
        for (int i = 0; i < actions.size(); i++) {
            JSONObject actObj = ((CrmAction) actions.elementAt(i)).saveState();
            if (actObj != null) {
                data.put(actObj);
            }
        }
        try {
            jSONObj.put(Keys.dataKey, data);
        } catch (JSONException jse2) {
        }
        JSONArray groupData = new JSONArray();
        // Each group is written in the GroupName/ImpressionArray shape, which applyActionData
        // matches through Keys.groupNameKey.
        for (Map.Entry entry : (Set<Map.Entry>) this.fatigueGroups.entrySet()) {
            groupData.put(((FatigueGroup) entry.getValue()).toJson());
        }
        try {
            jSONObj.put(Keys.fatigueGroupsKey, groupData);
        } catch (JSONException jse22) {
        }
        try {
            Codec.saveString(actionStorageKey, jSONObj.toString());
            return 0;
        } catch (Exception e) {
            return -32;
        }
    }

    /**
     * Reads the tracking and game sections of the config. Only disabled_events is stored; a
     * section or enabled flag of the wrong JSON type throws JSONException, which configure turns
     * into -44.
     */
    private int parseTracking(JSONObject jSONObj) throws JSONException {
        if (jSONObj.has(Keys.trackingKey)) {
            JSONObject tracking = jSONObj.getJSONObject(Keys.trackingKey);
            if (tracking.has(Keys.browserHistoryKey)) {
                JSONObject bHist = tracking.getJSONObject(Keys.browserHistoryKey);
                if (bHist.has(Keys.enabledKey)) {
                    bHist.getBoolean(Keys.enabledKey);
                }
            }
            if (tracking.has(Keys.installedAppsKey)) {
                JSONObject iApps = tracking.getJSONObject(Keys.installedAppsKey);
                if (iApps.has(Keys.enabledKey)) {
                    iApps.getBoolean(Keys.enabledKey);
                }
            }
            if (tracking.has(Keys.trackAdsFlowKey)) {
                JSONObject iApps2 = tracking.getJSONObject(Keys.trackAdsFlowKey);
                if (iApps2.has(Keys.enabledKey)) {
                    iApps2.getBoolean(Keys.enabledKey);
                }
            }
            // The id list is cleared as soon as the key is present. Entries are read as strings
            // and converted with new Integer, so "12" becomes 12. A JSON read error stops the loop
            // and keeps the ids added so far.
            if (tracking.has(Keys.disabledEventsKey)) {
                this.disabledEventIds.clear();
                if (tracking.has(Keys.disabledEventsKey)) {
                    try {
                        JSONArray events = tracking.getJSONArray(Keys.disabledEventsKey);
                        for (int i = 0; i < events.length(); i++) {
                            this.disabledEventIds.addElement(new Integer(events.getString(i)));
                        }
                    } catch (JSONException e) {
                    }
                }
            }
        }
        if (jSONObj.has(Keys.gameKey)) {
            JSONObject game = jSONObj.getJSONObject(Keys.gameKey);
            if (game.has(Keys.geolocationKey)) {
                JSONObject gLoc = game.getJSONObject(Keys.geolocationKey);
                if (gLoc.has(Keys.enabledKey)) {
                    gLoc.getBoolean(Keys.enabledKey);
                }
            }
        }
        return 0;
    }

    /**
     * Calls CrmAction.updateTime even when not initialized, then returns -47 if configure has not
     * completed. Otherwise it hands the event name and payload to every action in ascending
     * priority order.
     */
    public int dispatchEvent(String eventName, JSONObject payload, long timestamp) {
        if (0 == 0) {
            CrmAction.updateTime();
        }
        JSONObject eventObj = new JSONObject();
        try {
            eventObj.put(Keys.locationKey, eventName);
            eventObj.put(Keys.dataKey, payload);
        } catch (JSONException jse) {
        }
        if (!initialized) {
            return -47;
        }
        for (int i = 0; i < actions.size(); i++) {
            ((CrmAction) actions.elementAt(i)).handleEvent(eventName, payload, 0);
        }
        return 0;
    }

    /**
     * Reads popup_id and passes it to isPopupAvailable; returns false when the key is absent.
     */
    public final boolean checkPopupAvailability(JSONObject jSONObj) {
        if (!jSONObj.has(Keys.popupIdKey)) {
            return false;
        }
        String puid = null;
        try {
            puid = jSONObj.getString(Keys.popupIdKey);
        } catch (JSONException e) {
        }
        return isPopupAvailable(puid);
    }

    public static int getVersion() {
        return 0;
    }

    /**
     * Runs only while not initialized, so a second call returns 0 without doing anything until
     * reset. Order matters: fatigue groups are built before actions so the actions can link to
     * them, and saved state is applied after the actions exist. A JSONException returns -44 and an
     * early return gives -34 or a loadActions status; in both cases initialized stays false, but
     * lists and groups filled before the failure are kept.
     */
    public final int configure(String configString, boolean ignoreAnalyticsIfSame) {
        String tagsValue;
        int retVal = 0;
        if (!initialized) {
            this.pendingPopupIds.clear();
            this.storedActions.clear();
            try {
                JSONObject jSONObj = new JSONObject(configString);
                // When tracking holds a string, it is passed to GameManager as the user id.
                Object trackingValue = jSONObj.opt(Keys.trackingKey);
                if (trackingValue instanceof String && GameManager.getInstance() != null) {
                    GameManager.setUserId((String) trackingValue);
                }
                if (jSONObj.has(Keys.tagsKey)) {
                    String[] tags;
                    try {
                        tags = Codec.getStringArray(jSONObj, Keys.tagsKey);
                    } catch (Exception e) {
                        return -34;
                    }
                    if (tags.length > 0) {
                        // Sort the tags case-insensitively before joining them
                        String temp;
                        int i;
                        int j;
                        // Exchange sort: [beta, Alpha, gamma] becomes [Alpha, beta, gamma] after
                        // one swap and is then joined as "Alpha, beta, gamma".
                        for (i = 0; i < tags.length - 1; i++) {
                            for (j = i + 1; j < tags.length; j++) {
                                if (tags[i].compareToIgnoreCase(tags[j]) > 0) {
                                    temp = tags[i];
                                    tags[i] = tags[j];
                                    tags[j] = temp;
                                }
                            }
                        }
                        this.tags = "";
                        for (i = 0; i < tags.length; i++) {
                            if (i != 0) {
                                this.tags += ", ";
                            }
                            this.tags += tags[i];
                        }
                        // With the flag set, the joined tags are reported as type 51852 with
                        // campaign_list, but only when they differ from the last reported string.
                        // Without the flag, nothing is reported and lastTags is not touched.
                        if (ignoreAnalyticsIfSame) {
                            tagsValue = this.tags;
                            boolean originalAction = true;
                            if (lastTags.equals(tagsValue)) {
                                originalAction = false;
                            } else {
                                lastTags = tagsValue;
                            }
                            if (originalAction) {
                                JSONObject analyticsObj = new JSONObject();
                                analyticsObj.put(Keys.typeKey, 51852);
                                JSONObject data = new JSONObject();
                                data.put(Keys.campaignListKey, this.tags);
                                analyticsObj.put(Keys.dataKey, data);
                                reportAnalytics(analyticsObj);
                            }
                        }
                    }
                }
                JSONObject[] fatigueGroupEvents;
                if (jSONObj.has(Keys.fatigueGroupsKey)) {
                    // A fatigue_groups key empties the action list even if pointcut_actions is
                    // absent. The -34 that loadFatigueGroups may return is not checked.
                    actions.clear();
                    fatigueGroupEvents = null;
                    try {
                        fatigueGroupEvents = Codec.getJSONObjectArray(jSONObj, Keys.fatigueGroupsKey);
                    } catch (Exception e2) {
                    }
                    loadFatigueGroups(fatigueGroupEvents);
                }
                if (jSONObj.has(Keys.pointcutActionsKey)) {
                    // Built-in pointcut definitions; parsed but not kept
                    try {
                        new JSONObject("{\"pointcut_definitions\":{ \"launch\":[{\"p\":\"first_time\"}, {\"p\":\"resumed\"}],\"pause\":[],\"enter_section\":[{\"p\":\"section\"}],\"purchase\":[{\"p\":\"item\"}, {\"p\":\"quantity\"}, {\"p\":\"store\"}],\"level_up\":[{\"p\":\"level\"}],\"start_mission\":[{\"p\":\"mission\"}],\"abort_mission\":[{\"p\":\"mission\"}],\"finish_mission\":[{\"p\":\"mission\"},{\"p\":\"success\"}],\"unlock_achievement\":[{\"p\":\"trophy\"},{\"p\":\"first_time\"}],\"resource_empty\":[{\"p\":\"item\"}]}}");
                    } catch (JSONException e3) {
                    }
                    // Existing actions are dropped again before reloading, and the same array
                    // variable now holds the action definitions.
                    actions.clear();
                    fatigueGroupEvents = null;
                    try {
                        fatigueGroupEvents = Codec.getJSONObjectArray(jSONObj, Keys.pointcutActionsKey);
                    } catch (Exception e4) {
                    }
                    // A present but unreadable pointcut_actions value fails the whole configure
                    // with -34.
                    if (fatigueGroupEvents == null) {
                        return -34;
                    }
                    int loadResult = loadActions(fatigueGroupEvents);
                    if (loadResult != 0) {
                        return loadResult;
                    }
                    // Applied after loading so saved state lands on the new action objects. Its
                    // status is ignored, so missing saved data is not an error.
                    applyActionData();
                }
                // Runs after the actions have loaded, so a malformed tracking or game section
                // gives -44 even though actions were already built and downloads queued.
                parseTracking(jSONObj);
                JSONArray auxAdsTag = new JSONArray();
                if (jSONObj.has(Keys.adsKey)) {
                    JSONObject ads = jSONObj.getJSONObject(Keys.adsKey);
                    if (ads.has(Keys.tagsKey)) {
                        auxAdsTag = ads.getJSONArray(Keys.tagsKey);
                    }
                }
                // Set last, so only a configure that got through every step counts as done.
                initialized = true;
            } catch (JSONException jse) {
                retVal = -44;
            }
        }
        return retVal;
    }
}
