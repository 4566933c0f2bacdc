/*
 * Keeps a local cache of downloaded game configs as encrypted files, indexed by an encrypted
 * "filesConfig" list of (expiry, filename, checksum) entries. It feeds the first cached config, or
 * a bundled default asset when none is cached, to OfflineStore and CrmManager. initialize (task
 * type 0) and ConfigTask's refresh both go through loadStoredConfigs, pruneExpiredConfigs and
 * readCachedConfig, while storeConfig and removeEntriesFrom change the index and rewrite it
 * through saveConfigList. State is shared through static fields and a lazily built singleton, and
 * startTask runs each job on a ConfigTask thread, with busy allowing one at a time. The index and
 * each stored config are wrapped by encryptConfig and unwrapped by decryptConfig, which check a
 * length-plus-hash layout.
 */
package com.solsatra.config;

import android.content.res.AssetManager;

import com.solsatra.android.wrapper.AppContext;
import com.solsatra.config2.EveSession;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigStore {
    /**
     * Each element is a three-item Vector of strings: the expiry in epoch seconds, the data file
     * name and the checksum (the text "null" when there is none). Index 0 is the config
     * readCachedConfig loads, and ConfigTask matches position i to its i-th fetch; the constructor
     * replaces this static list.
     */
    static Vector entries;
    /**
     * Status shared with ConfigTask: 0 on success, negative codes from local steps, or an HTTP
     * status during a refresh until ConfigTask overwrites it with its final result.
     */
    static int lastError;
    /**
     * When false, getStoredConfigCount reports -11 and initialize falls back to the default
     * config; ConfigTask turns it off at the start of a refresh and back on after the first fetch,
     * except when that fetch succeeds but storeConfig fails.
     */
    static boolean useCache = true;
    /**
     * Set once filesConfig has been parsed, after which loadStoredConfigs returns 0 without
     * reading the file; it stays false after any failed load, including a missing file, so the
     * next call tries again.
     */
    private static boolean storedLoaded = false;
    private static boolean useExpiry = true;
    private static boolean profileReady = false;
    private static ConfigStore instance = null;
    /**
     * Receives the task type after every ConfigTask run, once busy has been cleared.
     */
    static ConfigListener listener = null;
    /**
     * Text of the last fetch, taken from ResponseData.contentType by ConfigTask and handed to
     * storeConfig.
     */
    String configJson;
    boolean hasError;
    /**
     * Messages are appended, mostly comma-terminated; initialize and the refresh task both reset
     * this and hasError at their start.
     */
    String errorLog;
    /**
     * True only when the refresh's first fetch stored a new config; ConfigTask then re-reads and
     * reapplies the cached config.
     */
    boolean refreshed;
    /**
     * Set by startTask from args[0]; ConfigTask.run switches on it and passes it to the listener.
     */
    int taskType;
    /**
     * Decrypted text of the bundled asset, or null if the asset could not be read or decrypted; it
     * is used whenever no cached config is available.
     */
    private String defaultConfig = null;
    /**
     * Guards startTask so only one ConfigTask runs; ConfigTask clears it at the end of run.
     */
    boolean busy = false;
    /**
     * True once CrmManager has accepted a config during initialize.
     */
    public boolean ready = false;
    /**
     * Key for every encryptConfig and decryptConfig call; it must be set before initialize reads
     * the asset and the stored files.
     */
    public String cryptKey = null;

    public ConfigStore() {
        // The list is static, so building another instance empties the shared index; getInstance
        // creates only one instance.
        entries = new Vector();
        new JSONObject();
    }

    /**
     * Runs on the task thread for task type 0. It loads the bundled default, then the stored
     * index, prunes expired entries and applies the first cached config (or the default when none
     * is cached), then checks the signed-in profile. Problems are reported through errorLog and
     * hasError, never through the return value.
     */
    final int initialize(String defaultConfigFile, String gameCode) {
        String gameConfigJSON;
        this.errorLog = "";
        this.hasError = false;
        this.ready = false;
        byte[] defaultConfigData = null;
        AssetManager assetManager = AppContext.getContext().getAssets();
        InputStream is = null;
        try {
            is = assetManager.open(defaultConfigFile);
        } catch (IOException e) {
        }
        boolean loaded = false;
        try {
            // If the asset couldn't be opened, is is still null and this throws; the catch below
            // swallows it, loaded stays false and defaultConfig stays null.
            defaultConfigData = new byte[is.available()];
            is.read(defaultConfigData);
            is.close();
            loaded = true;
        } catch (Exception e2) {
        }
        if (loaded) {
            // The asset uses the same length-payload-hash layout as the stored files.
            byte[] decryptedConfig = decryptConfig(defaultConfigData, this.cryptKey);
            if (decryptedConfig != null) {
                this.defaultConfig = new String(decryptedConfig);
            } else {
                this.hasError = true;
                this.errorLog += "Default config failed to decrypt,";
            }
        }
        // A missing filesConfig also yields -14, so a first run logs this message without
        // stopping.
        if (loadStoredConfigs() == -14) {
            this.errorLog += "Could not init local data,";
        }
        // Pruning before counting keeps expired entries from being applied; if none remain,
        // pruning already reapplies the default config.
        pruneExpiredConfigs();
        int configCount = getStoredConfigCount();
        if (configCount > 0) {
            gameConfigJSON = readCachedConfig();
        } else {
            gameConfigJSON = null;
        }
        // Cached path: if OfflineStore rejects the cached config, it is loaded with the default
        // one instead.
        if (gameConfigJSON != null && configCount > 0) {
            parseGameConfig(gameConfigJSON);
            parseNewsFeeds(gameConfigJSON);
            int error = OfflineStore.getInstance().load(gameConfigJSON);
            if (error != 0) {
                this.errorLog += "OfflineItems failed to initialize with the cached game config, err: ";
                this.errorLog += error;
                this.errorLog += ",";
                if (this.defaultConfig != null) {
                    if (OfflineStore.getInstance().load(this.defaultConfig) != 0) {
                        this.errorLog += "Error initializing OfflineItems with the default game config,";
                        this.hasError = true;
                    } else {
                        this.errorLog += "OfflineItems initialized with the default game config\n";
                    }
                }
            } else {
                this.errorLog += "OfflineItems initialized with the cached game config,";
            }
            // CrmManager is reset before it is configured with the cached config.
            CrmManager.getInstance().reset();
            if (CrmManager.getInstance().configure(gameConfigJSON, true) != 0) {
                this.errorLog += "\nCrmManager failed to initialize,";
            } else {
                this.ready = true;
            }
        } else if (this.defaultConfig != null) {
            // Reached when no cached config could be read; if the default is also missing, nothing
            // is loaded and ready stays false.
            this.errorLog += "Error getting a stored config, the CrmManager will not be Initialized and Offline Items and IAP will be using the default game config \n";
            parseGameConfig(this.defaultConfig);
            if (OfflineStore.getInstance().load(this.defaultConfig) != 0) {
                this.errorLog += "Error initializing OfflineItems with the default game config,";
                this.hasError = true;
            }
            if (CrmManager.getInstance().configure(this.defaultConfig, false) != 0) {
                this.errorLog += "\nCrmManager failed to initialize,";
            } else {
                this.ready = true;
            }
        }
        if (EveSession.isAuthorized()) {
            CloudProfile user = CloudProfile.getInstance();
            boolean initProfile;
            if (user.created) {
                String credential = EveSession.getCredential();
                JSONObject credentialResult = new JSONObject();
                // getField fills credentialResult. If it lacks "credential", getString throws,
                // storedCredential stays null and the equals test fails, so the profile is rebuilt
                // as if the credential had changed.
                user.getField("credential", credentialResult);
                String storedCredential = null;
                try {
                    storedCredential = credentialResult.getString("credential");
                } catch (JSONException e3) {
                }
                if (credential.equals(storedCredential)) {
                    initProfile = false;
                } else {
                    // the credential changed: drop the cached configs and recreate the profile
                    removeEntriesFrom(0);
                    CloudProfile.reset();
                    user = CloudProfile.getInstance();
                    initProfile = true;
                }
            } else {
                initProfile = true;
            }
            // Reached for a profile that was not yet created or after a credential change; only
            // then is the device registered.
            if (initProfile) {
                // Blocks until signalProfileReady has been called or the create operation ended.
                initUserProfile(user);
                if (CloudProfile.getResultCode() != 0) {
                    this.hasError = true;
                    this.errorLog += "UserProfile failed to initialize with error ";
                    this.errorLog += CloudProfile.getResultCode();
                    this.errorLog += ",";
                } else {
                    String uuid;
                    // The install id is used unless identifiers are restricted; a null or empty
                    // value falls back to the default UUID.
                    if (!AppContext.isIdentifierRestricted()) {
                        uuid = AppContext.getInstallId();
                    } else {
                        uuid = null;
                    }
                    if (uuid == null || uuid.isEmpty()) {
                        uuid = AppContext.getDefaultUuid();
                    }
                    String deviceName = AppContext.getDeviceName();
                    String androidId = AppContext.getAndroidId();
                    // A null or "0" Android ID is sent as the text "NULL".
                    if (androidId == null || androidId.equals("0")) {
                        androidId = "NULL";
                    }
                    EveSession.fetchDevice(gameCode, androidId, uuid, deviceName, null, null, null, "hestiaSetDeviceInfo");
                }
            }
        }
        // Always 0; ConfigTask stores this in lastError, so callers must read hasError and
        // errorLog to see failures.
        return 0;
    }

    /**
     * Lazily builds the single shared instance on first use; later calls return the same one.
     */
    public static ConfigStore getInstance() {
        if (instance == null) {
            instance = new ConfigStore();
        }
        return instance;
    }

    /**
     * Returns -11 while useCache is off, 0 when the index can't be loaded, and otherwise the entry
     * count. Both -11 and 0 fail initialize's count > 0 test, so either leads to the default
     * config.
     */
    final int getStoredConfigCount() {
        if (!useCache) {
            return -11;
        }
        if (loadStoredConfigs() != 0) {
            return 0;
        }
        int configCount = entries.size();
        return configCount;
    }

    /**
     * Reads and decrypts filesConfig into entries once. It returns 0 when already loaded or when
     * parsing succeeds, and -14 otherwise; the internal cause (-7 for a missing or unreadable
     * file, -3 for a decrypt failure, -1 for an incomplete triple) is not passed on.
     */
    final int loadStoredConfigs() {
        byte[] configList;
        int result = -7;
        if (!storedLoaded) {
            if (AppContext.fileExists("filesConfig")) {
                configList = Codec.readFile("filesConfig");
                if (configList != null) {
                    configList = decryptConfig(configList, this.cryptKey);
                    if (configList != null) {
                        // entries are stored as "expiry;filename;checksum;" triples
                        String configListStr = new String(configList);
                        // For "100;config100;abc;" the loop takes expiry "100", filename
                        // "config100" and checksum "abc"; the remainder is then empty and indexOf
                        // ends the loop. Trailing text with no semicolon is ignored, while text
                        // with one or two semicolons sets -1.
                        int startSlot = configListStr.indexOf(";");
                        while (startSlot >= 0) {
                            String expiry = configListStr.substring(0, startSlot);
                            String afterExpiry = configListStr.substring(startSlot + ";".length());
                            int endSlot = afterExpiry.indexOf(";");
                            if (endSlot >= 0) {
                                String filename = afterExpiry.substring(0, endSlot);
                                String afterFilename = afterExpiry.substring(endSlot + ";".length());
                                int checksumEnd = afterFilename.indexOf(";");
                                if (checksumEnd >= 0) {
                                    String checksum = afterFilename.substring(0, checksumEnd);
                                    configListStr = afterFilename.substring(checksumEnd + ";".length());
                                    Vector slot = new Vector();
                                    slot.addElement(expiry);
                                    slot.addElement(filename);
                                    slot.addElement(checksum);
                                    // Entries parsed before an error stay in the list, and because
                                    // upsertEntry matches on expiry, re-reading after a failed
                                    // load doesn't duplicate them.
                                    upsertEntry(slot);
                                    startSlot = configListStr.indexOf(";");
                                } else {
                                    result = -1;
                                    break;
                                }
                            } else {
                                result = -1;
                                break;
                            }
                        }
                        if (result != -1) {
                            result = 0;
                        }
                    } else {
                        result = -3;
                    }
                }
            }
            if (result != 0) {
                storedLoaded = false;
                return -14;
            }
            storedLoaded = true;
            return 0;
        }
        return 0;
    }

    /**
     * Applies the bundled default once the cache has emptied, validating OfflineStore rather than
     * loading it as initialize does. Returns 0 without a default, otherwise CrmManager's code.
     */
    private int refreshWithDefaultConfig() {
        if (this.defaultConfig == null) {
            return 0;
        }
        parseGameConfig(this.defaultConfig);
        int result = OfflineStore.getInstance().validate(this.defaultConfig);
        if (result != 0) {
            this.hasError = true;
            this.errorLog += "Failed to refresh offline items with default config, error: " + result;
        }
        CrmManager.getInstance().reset();
        int crmResult = CrmManager.getInstance().configure(this.defaultConfig, true);
        if (crmResult != 0) {
            this.errorLog += "Failed to refresh crm manager with default config, error: " + crmResult;
        }
        return crmResult;
    }

    /**
     * Writes entries back to filesConfig in list order; for example, two entries give
     * "100;config100;c1;200;config200;null;". Returns 0 on success, -2 if encryption fails, -6 if
     * the write throws, and -12 for an empty list, in which case filesConfig is deleted instead.
     */
    private int saveConfigList() {
        int result = 0;
        String configListStr = "";
        for (int slotIndex = 0; slotIndex < entries.size(); slotIndex++) {
            Vector slot = (Vector) entries.elementAt(slotIndex);
            String withExpiry = configListStr + slot.elementAt(0);
            String withSeparator = withExpiry + ";";
            String withFilename = withSeparator + slot.elementAt(1);
            String withSecondSeparator = withFilename + ";";
            String withChecksum = withSecondSeparator + slot.elementAt(2);
            configListStr = withChecksum + ";";
        }
        if (!entries.isEmpty()) {
            byte[] configList = encryptConfig(configListStr.getBytes(), this.cryptKey);
            if (configList != null) {
                try {
                    Codec.writeFile("filesConfig", configList);
                } catch (Exception e) {
                    result = -6;
                }
            } else {
                result = -2;
            }
        } else {
            if (AppContext.fileExists("filesConfig")) {
                AppContext.deleteFile("filesConfig");
            }
            result = -12;
        }
        return result;
    }

    /**
     * Drops each entry whose expiry is before the current time, deleting its data file, and then
     * always rewrites the index.
     */
    final void pruneExpiredConfigs() {
        // Divided by 1000 so the comparison uses the same seconds unit as the expiries that
        // storeConfig writes.
        long now = EveSession.getTimestamp() / 1000;
        int i = 0;
        while (i < entries.size()) {
            Vector slot = (Vector) entries.elementAt(i);
            // The test is strictly earlier, so an entry expiring exactly now is kept.
            if (Long.parseLong((String) slot.elementAt(0)) < now) {
                try {
                    AppContext.deleteFile((String) slot.elementAt(1));
                } catch (Exception e) {
                }
                entries.removeElementAt(i);
                // Stepping back before the i++ keeps i on the element that shifted into the
                // removed slot.
                i--;
            }
            i++;
        }
        saveConfigList();
        // An empty index means no cached config is left, so the default config is applied again.
        if (entries.size() == 0) {
            refreshWithDefaultConfig();
        }
    }

    /**
     * Requires a non-empty entries list, which callers ensure by checking getStoredConfigCount
     * first. Returns null with lastError -5 if the file can't be read, or -3 if it doesn't
     * decrypt; the -3 also replaces decryptConfig's -4 for a hash mismatch.
     */
    final String readCachedConfig() {
        byte[] cachedConfig = Codec.readFile((String) ((Vector) entries.elementAt(0)).elementAt(1));
        if (cachedConfig == null) {
            lastError = -5;
            return null;
        }
        byte[] configStr = decryptConfig(cachedConfig, this.cryptKey);
        if (configStr != null) {
            return new String(configStr);
        }
        lastError = -3;
        return null;
    }

    /**
     * Ends initUserProfile's wait at its next poll; the flag is static, so a call made before the
     * wait starts also counts.
     */
    public static void signalProfileReady() {
        profileReady = true;
    }

    /**
     * Encrypts the downloaded JSON and records it under its expiry. Returns -12 for null or "[]",
     * -2 if encryption fails, -6 if the data file write throws, and 0 otherwise. A JSON parse
     * error, or a missing "expiry" (org.json's get throws JSONException), is caught and also gives
     * 0 without storing anything.
     */
    final int storeConfig(String jsonData, String checksum) {
        int result;
        if (jsonData != null && !jsonData.equals("[]")) {
            try {
                Object tempExpiry = new JSONObject(jsonData).get("expiry");
                if (tempExpiry == null) {
                    return 3;
                }
                String expiry;
                if (tempExpiry != JSONObject.NULL) {
                    // A JSON null expiry becomes the text "null", which selects the fixed
                    // timestamp below.
                    expiry = (String) tempExpiry;
                } else {
                    expiry = "null";
                }
                byte[] configData = encryptConfig(jsonData.getBytes(), this.cryptKey);
                if (configData == null) {
                    return -2;
                }
                if (useExpiry) {
                    long ts;
                    if (expiry.length() > 0 && !expiry.equals("null")) {
                        // expected format "yyyy-MM-dd HH:mm:ssZ"; a malformed date gives 0
                        Calendar calendar = Calendar.getInstance();
                        int yearEnd = expiry.indexOf("-");
                        if (yearEnd > 0) {
                            int year = Integer.parseInt(expiry.substring(0, yearEnd));
                            String afterYear = expiry.substring(yearEnd + 1);
                            int monthEnd = afterYear.indexOf("-");
                            if (monthEnd > 0) {
                                int month = Integer.parseInt(afterYear.substring(0, monthEnd));
                                String afterMonth = afterYear.substring(monthEnd + 1);
                                int dayEnd = afterMonth.indexOf(" ");
                                if (dayEnd > 0) {
                                    int day = Integer.parseInt(afterMonth.substring(0, dayEnd));
                                    String afterDay = afterMonth.substring(dayEnd + 1);
                                    int hourEnd = afterDay.indexOf(":");
                                    if (hourEnd > 0) {
                                        int hour = Integer.parseInt(afterDay.substring(0, hourEnd));
                                        String afterHour = afterDay.substring(hourEnd + 1);
                                        int minuteEnd = afterHour.indexOf(":");
                                        if (minuteEnd > 0) {
                                            int minute = Integer.parseInt(afterHour.substring(0, minuteEnd));
                                            String afterMinute = afterHour.substring(minuteEnd + 1);
                                            int secondEnd = afterMinute.indexOf("Z");
                                            if (secondEnd > 0) {
                                                int seconds = Integer.parseInt(afterMinute.substring(0, secondEnd));
                                                calendar.set(Calendar.YEAR, year);
                                                calendar.set(Calendar.MONTH, month - 1);
                                                calendar.set(Calendar.DAY_OF_MONTH, day);
                                                calendar.set(Calendar.HOUR_OF_DAY, hour);
                                                calendar.set(Calendar.MINUTE, minute);
                                                calendar.set(Calendar.SECOND, seconds);
                                                // The fields are set in local time and the local
                                                // offset is added back, so the timestamp treats the
                                                // text as UTC. In UTC+2, 00:00 local gains 2 h and
                                                // lands on 00:00 UTC. Daylight saving is part of
                                                // the added offset.
                                                ts = (calendar.getTime().getTime() + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 1000;
                                            } else {
                                                ts = 0;
                                            }
                                        } else {
                                            ts = 0;
                                        }
                                    } else {
                                        ts = 0;
                                    }
                                } else {
                                    ts = 0;
                                }
                            } else {
                                ts = 0;
                            }
                        } else {
                            ts = 0;
                        }
                    } else {
                        // An empty or "null" expiry uses this fixed value; ConfigTask stops
                        // requesting later configs when the previous slot carries it.
                        ts = 2145938400;
                    }
                    // The file name is derived from the expiry, so a new config with the same
                    // expiry replaces both the entry (through upsertEntry) and its file. A text
                    // one day after the Unix epoch gives ts 86400 and the file config86400;
                    // leftover milliseconds from Calendar.getInstance vanish in the division.
                    String filename = "config" + ts;
                    Vector slot = new Vector();
                    slot.addElement(String.valueOf(ts));
                    slot.addElement(filename);
                    slot.addElement(checksum);
                    upsertEntry(slot);
                    // The index is saved before the data file is written, so a -6 return leaves
                    // the new entry listed.
                    saveConfigList();
                    try {
                        Codec.writeFile(filename, configData);
                    } catch (Exception e3) {
                        return -6;
                    }
                }
            } catch (JSONException e) {
            }
            result = 0;
        } else {
            result = -12;
        }
        return result;
    }

    public static void setListener(ConfigListener configListener) {
        listener = configListener;
    }

    /**
     * Uses the singleton's key when set, otherwise this instance's. Polls every 100 ms until the
     * profile is ready or the profile operation has ended (a failed create leaves resultCode set),
     * and ignores interrupts, so it must run on the task thread. profileReady is never cleared, so
     * later calls return at once.
     */
    private void initUserProfile(CloudProfile profile) {
        boolean flag;
        String key = this.cryptKey;
        Object[] args = {new Integer(0), "me"};
        String sharedKey = getInstance().cryptKey;
        if (sharedKey == null) {
            profile.key = key;
        } else {
            profile.key = sharedKey;
        }
        // an operation already running (e.g. a refresh) is waited for before the create starts
        while (!profile.startOperation(args)) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
            }
        }
        // wait until the profile signals that it is ready or its operation has ended
        do {
            if (profileReady || !CloudProfile.busy) {
                flag = false;
            } else {
                try {
                    Thread.sleep(100L);
                    flag = true;
                } catch (InterruptedException e) {
                    flag = true;
                }
            }
        } while (flag);
    }

    /**
     * Parse errors are swallowed, so malformed JSON has no effect here.
     */
    final void parseGameConfig(String jsonData) {
        if (jsonData != null) {
            try {
                JSONObject jsonParser = new JSONObject(jsonData);
                if (jsonParser.has("game")) {
                    jsonParser.getJSONObject("game");
                }
            } catch (JSONException e) {
            }
        }
    }

    final void parseNewsFeeds(String jsonData) {
        try {
            JSONObject jsonParser = new JSONObject(jsonData);
            if (jsonParser.has("newsfeeds")) {
                jsonParser.getJSONArray("newsfeeds");
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Returns the payload, or null with lastError -3 when Codec.decrypt throws or returns null, or
     * -4 when the stored hash doesn't match; lastError is 0 on success. With a 10-byte payload,
     * length is 10, the hash is read from byte 14 to the end and recomputed over bytes 0 to 13.
     */
    private static byte[] decryptConfig(byte[] data, String key) {
        byte[] result = null;
        byte[] decrypted;
        try {
            decrypted = Codec.decrypt(data, key, true);
        } catch (Exception e) {
            lastError = -3;
            return result;
        }
        if (decrypted == null) {
            lastError = -3;
        } else {
            // layout: length, payload, then the hash of length and payload
            int length = Codec.readInt(decrypted, 0);
            byte[] hash = new byte[decrypted.length - length - 4];
            Codec.readBytes(decrypted, length + 4, hash);
            String storedHash;
            try {
                // ISO-8859-1 maps each byte to one char and back, so the string form of the bytes
                // loses nothing in the comparison.
                storedHash = new String(hash, "ISO-8859-1");
            } catch (Exception e) {
                return result;
            }
            byte[] checksumBuffer = new byte[length + 4];
            System.arraycopy(decrypted, 0, checksumBuffer, 0, checksumBuffer.length);
            Codec.resetHash();
            try {
                Codec.updateHash(new String(checksumBuffer, "ISO-8859-1"), "ISO-8859-1");
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
            }
            if (!storedHash.equals(Codec.getHash())) {
                lastError = -4;
            } else {
                result = new byte[length];
                Codec.readBytes(checksumBuffer, 4, result);
                lastError = 0;
            }
        }
        return result;
    }

    /**
     * Builds the layout decryptConfig expects (a 4-byte length, the payload, then the hash of
     * those first length+4 bytes) and encrypts it. Any failure returns null, which storeConfig and
     * saveConfigList report as -2.
     */
    private static byte[] encryptConfig(byte[] data, String key) {
        byte[] result = null;
        int length = data.length;
        byte[] payload = new byte[length + 4];
        Codec.writeInt(payload, 0, length);
        Codec.writeBytes(payload, 4, data);
        Codec.resetHash();
        try {
            Codec.updateHash(new String(payload, "ISO-8859-1"), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            return result;
        }
        String hash = Codec.getHash();
        byte[] hashBytes;
        try {
            hashBytes = hash.getBytes("ISO-8859-1");
        } catch (Exception e) {
            return result;
        }
        // The hash was computed over payload, which holds the same first length+4 bytes as output,
        // so it matches what decryptConfig recomputes.
        byte[] output = new byte[length + 4 + hashBytes.length];
        Codec.writeInt(output, 0, length);
        Codec.writeBytes(output, 4, data);
        Codec.writeBytes(output, length + 4, hashBytes);
        try {
            result = Codec.encrypt(output, key, true);
        } catch (Exception e2) {
        }
        return result;
    }

    /**
     * Entries are keyed by expiry: a slot whose expiry is already listed replaces that entry in
     * place and keeps its position; otherwise it is appended, so new configs go to the end.
     */
    private static void upsertEntry(Vector slot) {
        String tempExpiry = (String) slot.elementAt(0);
        for (int i = 0; i < entries.size(); i++) {
            Vector entry = (Vector) entries.elementAt(i);
            if (tempExpiry.equals((String) entry.elementAt(0))) {
                entries.setElementAt(slot, i);
                return;
            }
        }
        entries.addElement(slot);
    }

    /**
     * Deletes the data files and entries from slotIndex to the end, keeping the earlier ones, then
     * rewrites the index. Returns saveConfigList's code, which is -12 if nothing is left; delete
     * errors are ignored.
     */
    final int removeEntriesFrom(int slotIndex) {
        while (slotIndex < entries.size()) {
            Vector slot = (Vector) entries.elementAt(slotIndex);
            try {
                AppContext.deleteFile((String) slot.elementAt(1));
            } catch (Exception e) {
            }
            entries.removeElementAt(slotIndex);
            // The decrement and increment cancel out, so slotIndex stays put while later entries
            // shift down into it.
            slotIndex--;
            slotIndex++;
        }
        return saveConfigList();
    }

    /**
     * args[0] is the task type: 0 initializes with args[1] as the asset name and args[2] as the
     * game code, and 1 refreshes with args[1] as the number of tries. Returns false without
     * starting anything while a task runs; ConfigTask clears busy when it finishes.
     */
    public boolean startTask(Object[] args) {
        if (this.busy) {
            return false;
        }
        this.busy = true;
        this.taskType = ((Integer) args[0]).intValue();
        ConfigTask task = new ConfigTask(this, args);
        task.start();
        return true;
    }
}
