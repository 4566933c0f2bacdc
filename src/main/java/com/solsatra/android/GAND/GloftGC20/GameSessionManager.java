/*
 * Holds the game's session state in static flags that polling threads read, and wires up the cloud
 * SDK. configureSdk fills EveSession from app properties and installs listeners. checkBanStatus
 * consumes a finished cloud-profile result and either starts a ban asset download or lifts the
 * saved ban. saveBanMessage picks a localized message from JSON and persists the ban once.
 * startShopThread does its setup only on the first call.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solsatra.android.wrapper.AppContext;
import com.solsatra.config.CloudProfile;
import com.solsatra.config.ConfigListener;
import com.solsatra.config.ConfigStore;
import com.solsatra.config.CrmListener;
import com.solsatra.config.CrmManager;
import com.solsatra.config2.EveSession;
import com.solsatra.config2.ServerResponseHandler;
import com.solsatra.popup.PopupBridge;
import com.solsatra.popup.PopupConfig;
import com.solsatra.popup.PackageQueue;
import com.solsatra.popup.QueueWorker;
import com.solsatra.online.popup.stats.PopupStats;
import app.obrora.display.Display2;

import org.json.JSONException;
import org.json.JSONObject;

// Game-specific CloudProfile: ban status, SDK setup and launch tracking
public final class GameSessionManager extends CloudProfile {

    /**
     * Set by InitThread once datacenters have been fetched.
     */
    public static boolean initDone = false;
    public static boolean isReady = false;

    private static boolean shopStarted = false;
    /**
     * True once a ban is persisted. saveBanMessage writes preferences only when it turns this from
     * false to true, and checkBanStatus resets it when the profile has no game ban.
     */
    public static boolean banSaved = false;

    /**
     * Polled by the background monitor and the loading task; the monitor resets it to false.
     */
    public static boolean banPending = false;
    public static int pendingCode = 0;
    /**
     * Empty means no ban message; the loading task uses emptiness to choose between showing the
     * ban and rechecking status.
     */
    public static String banMessage = "";
    public static String banTextId = "";
    /**
     * Set by checkBanStatus to whether the profile's banned_from object has a game entry.
     */
    public static boolean hasGameBan = false;

    /**
     * When true, es_latam maps to the sp key in ban messages instead of la.
     */
    public static boolean latamSpanish = false;
    public static boolean latamBanPending = false;
    public static boolean checkEnabled = true;

    public static JSONObject settingsJson;
    public static String serverMessage;
    public static boolean loaded = false;
    public static boolean active = false;

    // Unescapes JSON escape sequences in the given string.
    private static String unescapeJson(String input) {
        String result = "";
        int length = input.length();

        // Each backslash consumes itself and its escape letter, and any other character is copied
        // as is.
        for(int i = 0; i < length; ++i) {
            char current;
            if ((current = input.charAt(i)) == '\\') {
                // The case labels are character codes of the escape letters, such as 34 for the
                // double quote, 110 for n and 117 for u. A letter not listed appends nothing and
                // leaves i alone, so only the backslash is dropped and the letter is copied on the
                // next pass.
                switch(input.charAt(i + 1)) {
                case 34:
                    result = result + "\"";
                    ++i;
                    break;
                case 47:
                    result = result + "/";
                    ++i;
                    break;
                case 92:
                    result = result + "\\";
                    ++i;
                    break;
                case 98:
                    result = result + "\b";
                    ++i;
                    break;
                case 102:
                    result = result + "\f";
                    ++i;
                    break;
                case 110:
                    result = result + "\n";
                    ++i;
                    break;
                case 114:
                    result = result + "\r";
                    ++i;
                    break;
                case 116:
                    result = result + "\t";
                    ++i;
                    break;
                case 117:
                    // Parses the four characters after the u as hex, so the digits 0041 give 65,
                    // which is 'A'. i += 5 plus the loop's increment skips the u and all four
                    // digits.
                    char decoded = (char)((int)Long.parseLong(input.substring(i + 2, i + 6), 16));
                    result = result + decoded;
                    i += 5;
                }
            } else {
                result = result + current;
            }
        }

        return result;
    }

    /**
     * A null json does nothing. A missing key or language entry throws before banMessage is
     * assigned, and the catch returns quietly.
     */
    public static void saveBanMessage(JSONObject json, String key) {
        if (json != null) {
            try {
                json.toString();
                String language = MenuLanguageActivity.getSavedLanguage();
                // Saved codes are mapped to message keys: sp to es, br to pt, and es_latam to sp
                // or la depending on latamSpanish. The es_latam step comes after the sp check, so
                // its sp result is not turned into es. Example: es_latam with latamSpanish false
                // reads the la entry.
                if (language.equals("sp")) {
                    language = "es";
                }

                if (language.equals("br")) {
                    language = "pt";
                }

                if (language.equals("es_latam")) {
                    if (latamSpanish) {
                        language = "sp";
                    } else {
                        language = "la";
                    }
                }

                // An empty language clears the message instead of reading the object.
                if (!language.equals("")) {
                    json = json.getJSONObject(key);
                    banMessage = unescapeJson("" + json.getString(language));
                } else {
                    banMessage = "";
                }

                // Preferences are written only on the first save; later calls update banMessage in
                // memory only.
                if (!banSaved) {
                    banSaved = true;
                    AppContext.savePreference("save_banned", new Boolean(true), "com.solsatra.android.GAND.GloftGC20");
                    AppContext.savePreference("save_ban_message", banMessage, "com.solsatra.android.GAND.GloftGC20");
                }

                return;
            } catch (Exception e) {
                return;
            }
        }
    }

    // Sets up EveSession SDK: app ID, platform, credentials, and listeners.
    public static void configureSdk() {
        EveSession.setPrefix(Display2.getAppProperty(AppContext.getContext(), "GAME-SPACE"));
        EveSession.setGameId(Display2.getAppProperty(AppContext.getContext(), "GAME-PRODUCT-ID"));
        EveSession.setPlatform(Display2.getAppProperty(AppContext.getContext(), "GAME-GGI"));
        EveSession.setVersion(Display2.getAppProperty(AppContext.getContext(), "MIDlet-Version"));
        EveSession.setBuild(Display2.getAppProperty(AppContext.getContext(), "GAME-PLATFORM"));
        EveSession.setSuffix(Display2.getAppProperty(AppContext.getContext(), "GAME-SHOP"));

        String anonName = EveSession.generateAnonName(false, true);
        String lettered = EveSession.toLetters(anonName);
        EveSession.setAccountId(anonName);
        // The app key is derived from the same generated name that serves as the account id.
        EveSession.setAppKey(lettered);
        EveSession.setEncryptedKey(AppContext.getAndroidId(), true);
        EveSession.setAccountName("anonymous");

        EveSession.setListener(new ServerResponseHandler());
        ConfigStore.setListener(new ConfigListener());
        CrmManager.getInstance().listener = new CrmListener();
    }

    // Starts the popup queue worker and stats tracker (called once per session)
    public static void startShopThread() {
        // shopStarted is set even when setup throws, so a failed setup is not retried.
        if (!shopStarted) {
            try {
                PopupBridge.init();
                PopupConfig config;
                (config = PopupConfig.getInstance()).currentKey = "shop";

                // Reset and restart the package queue worker
                PackageQueue queue;
                (queue = config.queue).running = false;
                queue.alive = false;
                queue.thread = null;
                queue.items.clear();
                queue.hasWork = false;

                QueueWorker worker = new QueueWorker(queue);
                worker.queue = queue;
                queue.thread = new Thread(worker);
                if (queue.thread != null) {
                    queue.thread.start();
                    queue.alive = true;
                }

                PopupStats stats = new PopupStats();
                PopupConfig.getInstance().secondaryCache = stats;
            } catch (Exception e) {
            }

            shopStarted = true;
        }
    }

    /**
     * Dispatches a launch CRM event marked first_time or not and never resumed. A JSON error drops
     * the event silently.
     */
    public static void sendLaunchEvent() {
        try {
            boolean firstTime = SelectGameActivity.isFirstTime();
            JSONObject event;
            (event = new JSONObject()).put("first_time", firstTime);
            event.put("resumed", false);
            event.put("user_data", "launch_pointcut");
            CrmManager.getInstance().dispatchEvent("launch", event, 0L);
            return;
        } catch (JSONException ignored) {
            return;
        }
    }

    // Checks if the current user is banned from the game by reading their cloud profile.
    public static void checkBanStatus() {
        // Takes the last cloud-profile result only once: done is cleared on read, so a repeat call
        // before the next operation sees -1 and does nothing.
        CloudProfile.getInstance();
        int result = -1;
        if (CloudProfile.done) {
            CloudProfile.done = false;
            result = CloudProfile.operation;
        }

        // Only results 0, 1 and 4 go on to read the profile; anything else, including -1, skips
        // the check.
        if (result == 0 || result == 1 || result == 4) {
            JSONObject profileJson = new JSONObject();
            CloudProfile profile = CloudProfile.getInstance();
            // An uncreated profile yields -28, which fails the result == 0 test below, so nothing
            // changes.
            if (!profile.created) {
                result = -28;
            } else {
                String profileData = profile.profileData;
                result = profile.decrypt(profileData, profileJson);
            }

            // A profile without banned_from leaves all ban state as it is.
            if (result == 0 && profileJson.has("banned_from")) {
                try {
                    JSONObject bannedFrom = profileJson.getJSONObject("banned_from");
                    if (hasGameBan = bannedFrom.has("game")) {
                        JSONObject gameBan = bannedFrom.getJSONObject("game");
                        // A game ban only records text_id and starts downloading the named asset;
                        // banMessage is not set here. A malformed message returns before the
                        // download.
                        if (gameBan.has("message")) {
                            try {
                                JSONObject message = gameBan.getJSONObject("message");
                                String assetName = message.getString("asset_name");
                                banTextId = message.getString("text_id");
                                EveSession.downloadAsset(assetName);
                            } catch (Exception e) {
                                return;
                            }
                        }
                    } else {
                        // With no game entry the ban is lifted: flags and message are cleared and
                        // both preferences are overwritten, even if nothing was saved.
                        EveSession.getCredential();
                        if (banSaved) {
                            banSaved = false;
                        }

                        if (!banMessage.equals("")) {
                            banMessage = "";
                        }

                        AppContext.savePreference("save_banned", new Boolean(false), "com.solsatra.android.GAND.GloftGC20");
                        AppContext.savePreference("save_ban_message", banMessage, "com.solsatra.android.GAND.GloftGC20");
                    }
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * True only when a connectivity service exists and its active network reports connected. A
     * missing service, no active network or any exception gives false.
     */
    public static boolean isNetworkAvailable() {
        try {
            Context context = AppContext.getContext();
            ConnectivityManager connectivityManager;
            android.net.NetworkInfo networkInfo;
            if ((connectivityManager = (ConnectivityManager)context.getSystemService("connectivity")) != null && (networkInfo = connectivityManager.getActiveNetworkInfo()) != null && networkInfo.isConnected()) {
                return true;
            }
            return false;
        } catch (Exception e) {
        }

        return false;
    }

    // Returns the language id for the currently selected language as a string
    public static String getLanguageCode() {
        // Lowercases first, maps br to pt and both sp and es_latam to es, then returns the numeric
        // id as a string. Unlike saveBanMessage, es_latam becomes es here regardless of
        // latamSpanish.
        String language = MenuLanguageActivity.getSavedLanguage().toLowerCase();
        if (language.equals("br")) {
            language = "pt";
        }

        if (language.equals("sp") || language.equals("es_latam")) {
            language = "es";
        }

        return "" + AppContext.getLanguageId(language);
    }
}
