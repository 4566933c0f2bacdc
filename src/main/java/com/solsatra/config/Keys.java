/*
 * Collects the JSON field names and message strings used when reading and writing CRM
 * configuration, saved state and analytics payloads.
 */
package com.solsatra.config;

/**
 * The fields are public and not final, so any code may reassign one and change what every reader
 * looks up.
 */
public final class Keys {
    public static String idKey = "id";
    public static String campaignIdKey = "campaign_id";
    public static String impressionsKey = "impressions";
    public static String priorityKey = "priority";
    public static String offlineKey = "offline";
    public static String fatigueGroupKey = "fatigue_group";
    public static String priorityGroupKey = "priority_group";
    public static String frequencyKey = "frequency";
    public static String pointcutsKey = "pointcuts";
    /**
     * Read by FatigueGroup.parse for the limit array. That method uses the literal strings name,
     * max and interval rather than nameKey, maxKey and intervalKey.
     */
    public static String limitKey = "limit";
    public static String maxKey = "max";
    public static String intervalKey = "interval";
    /**
     * reportAnalytics checks this key for presence but reads the value with the literal "type".
     */
    public static String typeKey = "type";
    public static String categoryKey = "category";
    /**
     * Compared, ignoring case, with a type 16 action's redirect_type to decide whether its
     * redirect_content counts as a popup id.
     */
    public static String popupType = "popup";
    public static String showNotificationIconKey = "show_notification_icon";
    public static String adNonGamePopupsKey = "ad_non_game_popups";
    public static String ad3rdPartyKey = "ad_3rd_party";
    public static String giveObjectKey = "give_object";
    public static String giveObjectSecuredKey = "give_object_secured";
    public static String giveBundleKey = "give_bundle";
    public static String giveBundleSecuredKey = "give_bundle_secured";
    /**
     * Read twice in configure: a string value becomes the user id, and parseTracking reads the key
     * as an object.
     */
    public static String trackingKey = "tracking";
    public static String browserHistoryKey = "browser_history";
    public static String installedAppsKey = "installed_apps";
    public static String trackAdsFlowKey = "track_ads_flow";
    public static String enabledKey = "enabled";
    public static String gameKey = "game";
    public static String geolocationKey = "geolocation";
    public static String disabledEventsKey = "disabled_events";
    public static String adsKey = "ads";
    public static String notificationEndDateKey = "notification_end_date";
    public static String notificationTextKey = "notification_text";
    public static String iconKey = "icon";
    public static String redirectTypeKey = "redirect_type";
    public static String redirectContentKey = "redirect_content";
    public static String isBannerKey = "is_banner";
    public static String showAdBannerKey = "show_ad_banner";
    public static String showAdKey = "show_ad";
    public static String showAdButtonKey = "show_ad_button";
    public static String showNativeAdKey = "show_native_ad";
    public static String showOfferwallAdKey = "show_offerwall_ad";
    public static String actionArgsKey = "action_args";
    public static String displayTimeKey = "display_time";
    public static String cooldownKey = "cooldown";
    public static String adsLocationKey = "ads_location";
    public static String launchUrlKey = "launch_url";
    public static String launchStoreKey = "launch_store";
    public static String logEventKey = "log_event";
    public static String crmActionTypeKey = "crm_action_type";
    /**
     * The argument read from type 6 actions, and the field checkPopupAvailability looks up.
     */
    public static String popupIdKey = "popup_id";
    public static String itemKey = "item";
    public static String descriptionKey = "description";
    public static String bundleKey = "bundle";
    public static String bundleStringKey = "bundle_string";
    public static String quantityKey = "quantity";
    public static String urlKey = "url";
    /**
     * Used for the config tag list, the saved tags field, the tags inside the ads section and the
     * argument of type 7 actions.
     */
    public static String tagsKey = "tags";
    public static String trueValue = "true";
    public static String pointcutIdKey = "pointcut_id";
    public static String fatigueGroupLimitFailedMessage = "fatigue_group_limit_Failed";
    public static String popupNotAvailableMessage = "popup_not_available";
    public static String popupCooldownNotReadyMessage = "popup_cooldown_not_ready";
    public static String pointcutArgumentsKey = "pointcut_arguments";
    /**
     * Holds saved action states, analytics payloads and event payloads; the stored popup-id list
     * uses the same "data" literal directly.
     */
    public static String dataKey = "data";
    public static String rewardNameKey = "reward_name";
    public static String rewardAmountKey = "reward_amount";
    public static String nameKey = "name";
    public static String conditionsKey = "conditions";
    public static String requestShowPopupAction = "request_show_popup";
    public static String requestShowPopupCompletedAction = "request_show_popup_completed";
    public static String requestReturnedCompletedAction = "request_returned_completed";
    public static String isAvailableRequestForIdAction = "IsAvailable_request_for_id";
    public static String isAvailableRequestAction = "is_available_request";
    public static String downloadRequestForIdAction = "download_request_for_id";
    public static String downloadRequestAction = "download_request";
    /**
     * Must equal the GroupName literal that FatigueGroup writes in toJson, or saved impressions
     * are never matched back to their groups.
     */
    public static String groupNameKey = "GroupName";
    public static String campaignListKey = "campaign_list";
    /**
     * Names both the group definitions in the config and the saved impressions array that
     * applyActionData reads.
     */
    public static String fatigueGroupsKey = "fatigue_groups";
    public static String pointcutActionsKey = "pointcut_actions";
    public static String locationKey = "location";
    public static String mercuryErrorKey = "mercury_error";
    public static String mercuryActionKey = "mercury_action";
    public static String noPrioGroupKey = "no_prio_group";
    public static String defaultPrioGroupKey = "default_prio_group";
    public static String placementIdsKey = "placement_ids";
    public static String priorityMapKey = "priority_map";
}
