/*
 * Reacts to each server reply according to its request kind by updating static state in
 * GameSessionManager, EveSession and AutoUpdate and by saving preferences. Kind 0 picks a
 * datacenter and starts authentication, kind 1 maps a version status to an AutoUpdate state and
 * queues asset downloads, kind 3 starts the shop thread and the initial config load, kind 4 passes
 * the body to EveSession.fetchUrl, and kind 5 stores the online reply and its derived values.
 * Kinds 2 and 6 act only in the status passes, which set permission and ban flags.
 */
package com.solsatra.config2;

import com.solsatra.android.GAND.GloftGC20.SelectGameActivity;
import com.solsatra.android.GAND.GloftGC20.AutoUpdate;
import com.solsatra.android.GAND.GloftGC20.GameSessionManager;
import com.solsatra.android.wrapper.AppContext;
import com.solsatra.config.ConfigStore;
import com.solsatra.config.CloudProfile;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles the result of one server request. kind is the request kind, statusCode the HTTP status
 * and exc any failure. The status branches below run before the per-kind switch.
 */
public class ServerResponseHandler {
    public void onResponse(int kind, String body, int statusCode, Exception exc) {
        // Any non-200 status, and any exception even with status 200, marks init as not done and
        // isReady as true.
        if (statusCode != 200 || exc != null) {
            GameSessionManager.initDone = false;
            GameSessionManager.isReady = true;
        }
        if (statusCode == 200 && body != null) {
            if (kind == 1) {
                GameSessionManager.pendingCode = 1;
            } else if (kind == 2) {
                // A successful kind 2 reply lifts a ban set earlier by a 403, clearing the message
                // and saving both preferences.
                if (GameSessionManager.latamSpanish) {
                    if (!GameSessionManager.banMessage.equals("")) {
                        GameSessionManager.banMessage = "";
                    }
                    GameSessionManager.latamSpanish = false;
                    AppContext.savePreference("save_ban_message", GameSessionManager.banMessage, "com.solsatra.android.GAND.GloftGC20");
                    AppContext.savePreference("save_banned_from_permission", new Boolean(false), "com.solsatra.android.GAND.GloftGC20");
                }
            } else if (kind == 6) {
                try {
                    // If parsing fails, settingsJson keeps its earlier value, and saveBanMessage
                    // still runs with it.
                    GameSessionManager.settingsJson = new JSONObject(body);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                GameSessionManager.saveBanMessage(GameSessionManager.settingsJson, "permission_removal_text");
            } else if (kind == 4) {
                EveSession.fetchUrl(body);
            } else if (kind == 5) {
                try {
                    GameSessionManager.settingsJson = new JSONObject(body);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                CloudProfile.getInstance().startOperation(new Object[]{new Integer(1)});
                GameSessionManager.saveBanMessage(GameSessionManager.settingsJson, GameSessionManager.banTextId);
            }
        } else if (statusCode == 403) {
            // A kind 1 403 sets pendingCode to 0, and a kind 2 403 marks a ban only when
            // pendingCode is 1, so the ban needs an earlier successful kind 1 reply.
            if (kind == 1) {
                GameSessionManager.pendingCode = 0;
            } else if (kind == 2 && GameSessionManager.pendingCode == 1) {
                GameSessionManager.latamSpanish = true;
                EveSession.fetchAssetData("ban_tool_custom_messages");
                AppContext.savePreference("save_banned_from_permission", new Boolean(true), "com.solsatra.android.GAND.GloftGC20");
                AppContext.savePreference("save_ban_message", GameSessionManager.banMessage, "com.solsatra.android.GAND.GloftGC20");
            }
        }
        switch (kind) {
            case 0:
                // Acts only until loaded is set. A body that is not a JSON array whose first entry
                // holds both fields leaves name null, so nothing happens. The session starts only
                // when both name and _datacenter_id are non-empty, but the name is saved even
                // without an id.
                if (!GameSessionManager.loaded) {
                    String name = null;
                    String datacenterId = null;
                    try {
                        JSONObject jSONObject = new JSONArray(body).getJSONObject(0);
                        name = jSONObject.getString("name");
                        datacenterId = jSONObject.getString("_datacenter_id");
                    } catch (Exception e3) {
                    }
                    if (name != null && !name.equals("") && datacenterId != null && !datacenterId.equals("")) {
                        EveSession.setDatacenter(name);
                        EveSession.setStoreId(datacenterId);
                        EveSession.startAuthThread();
                    }
                    if (name != null && !name.equals("")) {
                        AppContext.savePreference("data_center", name, "com.solsatra.android.GAND.GloftGC20");
                        return;
                    }
                    return;
                }
                return;
            case 1:
                // Of the failures, only a 403 before loading acts: a valid datacenter gives status
                // 5, otherwise status 3 and loaded is set.
                if (statusCode != 200) {
                    if (statusCode == 403 && !GameSessionManager.loaded) {
                        if (AppContext.isValidDatacenter(EveSession.getDatacenter())) {
                            AutoUpdate.setStatus(5);
                            return;
                        } else {
                            AutoUpdate.setStatus(3);
                            GameSessionManager.loaded = true;
                            return;
                        }
                    }
                    return;
                }
                EveSession.downloadAsset("NVS.JSON");
                EveSession.downloadAsset("igp_launch_value.json");
                // checkEnabled makes the version check run once, since it is cleared below.
                // "optional" and "required" are matched exactly, while the _with_wifi values
                // ignore case. Statuses 2 and 5 also set loaded, and an unknown status leaves
                // AutoUpdate at 0.
                if (GameSessionManager.checkEnabled) {
                    GameSessionManager.loaded = false;
                    AutoUpdate.setStatus(0);
                    String status = EveSession.getStatus();
                    new StringBuilder("AutoUpdate - Eve_GetVersionUpdateStatus status: ").append(status);
                    if (status != null) {
                        if (status.equals("optional")) {
                            AutoUpdate.setStatus(1);
                        } else if (status.toLowerCase().equals("optional_with_wifi")) {
                            AutoUpdate.setStatus(4);
                        } else if (status.equals("upgrade_required") || status.equals("required")) {
                            AutoUpdate.setStatus(2);
                            GameSessionManager.loaded = true;
                        } else if (status.toLowerCase().equals("upgrade_required_with_wifi")) {
                            AutoUpdate.setStatus(5);
                            GameSessionManager.loaded = true;
                        }
                        // NVS.JSON data is fetched unless an online reply has already set active,
                        // or the status is upgrade_required_with_wifi in any case.
                        if (!GameSessionManager.active && !status.toLowerCase().equals("upgrade_required_with_wifi")) {
                            try {
                                EveSession.fetchAssetData("NVS.JSON");
                            } catch (Exception e4) {
                            }
                        }
                    }
                    GameSessionManager.checkEnabled = false;
                    return;
                }
                return;
            case 2:
            default:
                return;
            case 3:
                GameSessionManager.initDone = false;
                GameSessionManager.startShopThread();
                // The initial feed task is started only while ConfigStore is not ready, with
                // cryptKey assigned before startTask is called.
                if (!ConfigStore.getInstance().ready) {
                    ConfigStore configStore = ConfigStore.getInstance();
                    configStore.cryptKey = "1001";
                    configStore.startTask(new Object[]{new Integer(0), "online/InitialFeed.bin", "en"});
                    return;
                }
                return;
            case 4:
                if (!GameSessionManager.isReady) {
                    EveSession.fetchUrl(body);
                    return;
                }
                return;
            case 5:
                // Replies of several assets arrive on their own threads; each saves its reply and
                // reads its values back before the next one replaces it.
                synchronized (ServerResponseHandler.class) {
                    if (body != null && !body.equals("")) {
                        new StringBuilder("###################debug MCG_Online response ").append(body);
                        AppContext.saveMcgResponse(body);
                        if (AppContext.getValue("launch") != null && !AppContext.getValue("launch").equals("")) {
                            // A launch value that is not a number makes Integer.valueOf throw
                            // NumberFormatException, which is not caught here.
                            SelectGameActivity.launchThreshold = Integer.valueOf(AppContext.getValue("launch"));
                            AppContext.putIntPreference("num_launch_on_server", SelectGameActivity.launchThreshold);
                        }
                    }
                    if (body != null && !body.equals("")) {
                        AppContext.saveOnlineResponse(body);
                        // Setting active here stops later kind 1 replies from fetching NVS.JSON
                        // data.
                        GameSessionManager.active = true;
                        // The reply's text for the language id, if it has one, is the server message.
                        if (GameSessionManager.getLanguageCode() != null && GameSessionManager.getLanguageCode() != "") {
                            GameSessionManager.serverMessage = AppContext.getValue(GameSessionManager.getLanguageCode());
                            return;
                        }
                        return;
                    }
                }
                return;
        }
    }
}
