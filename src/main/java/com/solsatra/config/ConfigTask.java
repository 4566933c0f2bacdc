/*
 * Runs one ConfigStore task on its own thread, chosen by the owner's taskType. Type 0 calls
 * initialize with the asset name and game code from args. Type 1 refreshes the cache: it turns
 * cached reads off, loads and prunes the index, then makes up to args[1] EveSession.fetchConfigs
 * requests, each sending the checksum of the matching slot. A successful fetch replaces that slot
 * and the ones after it with the new config, and a 304 keeps the cache. When the first slot was
 * replaced, the cached config is re-read and reapplied. Finally it clears busy and notifies the
 * listener, which may start the next task.
 */
package com.solsatra.config;

import com.solsatra.config2.EveSession;
import com.solsatra.config2.ResponseData;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

final class ConfigTask extends Thread {
    private Object[] args;
    private ConfigStore owner;

    ConfigTask(ConfigStore owner, Object[] args) {
        this.owner = owner;
        this.args = args;
    }

    @Override
    public final void run() {
        // taskType was set by startTask from args[0] of this same args array.
        switch (this.owner.taskType) {
            case 0:
                String defaultConfigFile = (String) this.args[1];
                String gameCode = (String) this.args[2];
                // initialize always returns 0, so lastError becomes 0 here whatever errorLog
                // holds.
                ConfigStore.lastError = ConfigStore.getInstance().initialize(defaultConfigFile, gameCode);
                break;
            case 1:
                int tries = ((Integer) this.args[1]).intValue();
                ConfigStore store = ConfigStore.getInstance();
                store.hasError = false;
                store.errorLog = "";
                store.refreshed = false;
                // Cached reads stay off for the refresh; getStoredConfigCount returns -11 until
                // the first fetch's outcome turns them back on.
                ConfigStore.useCache = false;
                store.loadStoredConfigs();
                store.pruneExpiredConfigs();
                int result = 0;
                for (int i = 0; i < tries; i++) {
                    String checksum = null;
                    ResponseData responseData = null;
                    // Slot i's checksum goes with request i; a stored "null" means none, and slots
                    // beyond the list send none.
                    if (ConfigStore.entries.size() > i) {
                        Vector slot = (Vector) ConfigStore.entries.elementAt(i);
                        checksum = (String) slot.elementAt(2);
                        if (checksum.equals("null")) {
                            checksum = null;
                        }
                    }
                    // The first request carries no date, which asks for the current config.
                    if (i == 0) {
                        responseData = EveSession.fetchConfigs(null, checksum, "hestiaRefreshConfig");
                        if (responseData == null) {
                            ConfigStore.lastError = -1;
                        } else {
                            store.configJson = responseData.contentType;
                            ConfigStore.lastError = responseData.statusCode;
                            if (ConfigStore.lastError == 200) {
                                ConfigStore.lastError = 0;
                            }
                        }
                    } else if (ConfigStore.entries.size() < i) {
                        // With fewer entries than i, this fetches the current config again, uses
                        // up one try and stays at the same i. With tries 3, an empty list and
                        // nothing stored, there are three fetches in all, each handled as the
                        // first slot because i is already 0.
                        i--;
                        tries--;
                        responseData = EveSession.fetchConfigs(null, checksum, "hestiaRefreshConfig");
                        if (responseData == null) {
                            ConfigStore.lastError = -1;
                        } else {
                            store.configJson = responseData.contentType;
                            ConfigStore.lastError = responseData.statusCode;
                            if (ConfigStore.lastError == 200) {
                                ConfigStore.lastError = 0;
                            }
                        }
                    } else {
                        // The previous slot's expiry is the starting point for the next request.
                        long oldTs = Long.parseLong((String) ((Vector) ConfigStore.entries.elementAt(i - 1)).elementAt(0));
                        if (oldTs == 2145938400) {
                            break;
                        }
                        // request the config valid 150 seconds after the previous one expires
                        long ts = (oldTs + 150L) * 1000;
                        // Shifting by the local offset makes the local calendar fields read as
                        // UTC: in UTC+2, an instant at 10:00 UTC is shifted so that its local
                        // fields read 10:00.
                        Date date = new Date(ts - TimeZone.getDefault().getOffset(ts));
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        int Year = calendar.get(Calendar.YEAR);
                        int Month = calendar.get(Calendar.MONTH) + 1;
                        int Day = calendar.get(Calendar.DAY_OF_MONTH);
                        int Hour = calendar.get(Calendar.HOUR_OF_DAY);
                        int Minute = calendar.get(Calendar.MINUTE);
                        int Second = calendar.get(Calendar.SECOND);
                        // Builds the same "year-month-day hour:minute:secondZ" shape that
                        // storeConfig parses; month and day are zero-padded, the time fields are
                        // not.
                        StringBuffer buf = new StringBuffer();
                        buf.append(Year);
                        buf.append("-");
                        if (Month > 9) {
                            buf.append(Month);
                        } else {
                            buf.append("0");
                            buf.append(Month);
                        }
                        buf.append("-");
                        if (Day > 9) {
                            buf.append(Day);
                        } else {
                            buf.append("0");
                            buf.append(Day);
                        }
                        buf.append(" ");
                        buf.append(Hour);
                        buf.append(":");
                        buf.append(Minute);
                        buf.append(":");
                        buf.append(Second);
                        buf.append("Z");
                        responseData = EveSession.fetchConfigs(buf.toString(), checksum, "hestiaRefreshConfig");
                        if (responseData == null) {
                            ConfigStore.lastError = -1;
                        } else {
                            store.configJson = responseData.contentType;
                            ConfigStore.lastError = responseData.statusCode;
                            if (ConfigStore.lastError == 200) {
                                ConfigStore.lastError = 0;
                            }
                        }
                    }
                    // 304 Not Modified: on the first slot the cache is current, so cached reads
                    // are turned back on; later slots are left unchanged.
                    if (ConfigStore.lastError == 304) {
                        if (i == 0) {
                            ConfigStore.useCache = true;
                            store.refreshed = false;
                        }
                    } else if (ConfigStore.lastError == 0) {
                        // 200 was mapped to 0 above. A slot that had a checksum is dropped with
                        // all later ones, so the new config, appended by upsertEntry, lands at
                        // index i. With two entries and success at i 0, both go and the new one
                        // becomes entry 0, so i 1 asks for the config after its expiry.
                        if (checksum != null && !checksum.equals("null")) {
                            store.removeEntriesFrom(i);
                        }
                        String responseChecksum = null;
                        if (responseData != null) {
                            // The response's message field is stored as the new checksum, or
                            // "null" when it is absent.
                            responseChecksum = responseData.message;
                        }
                        if (responseChecksum == null) {
                            responseChecksum = "null";
                        }
                        // result keeps only the latest storeConfig code.
                        result = store.storeConfig(store.configJson, responseChecksum);
                        if (result != 0) {
                            store.hasError = true;
                            store.errorLog += "Config not stored";
                            store.refreshed = false;
                        } else if (i == 0) {
                            ConfigStore.useCache = true;
                            store.refreshed = true;
                        }
                    } else if (i == 0) {
                        // Other statuses fail the refresh only on the first slot; failures on
                        // later slots are not recorded.
                        store.hasError = true;
                        store.errorLog += "Failed to download config, error: " + ConfigStore.lastError;
                        store.refreshed = false;
                        ConfigStore.useCache = true;
                    }
                }
                // After a new first config, the cache is re-read and reapplied as in initialize,
                // except that OfflineStore is validated rather than loaded.
                if (store.refreshed) {
                    ConfigStore cachedStore = ConfigStore.getInstance();
                    int count = cachedStore.getStoredConfigCount();
                    if (count != -11) {
                        if (count == 0) {
                            cachedStore.hasError = true;
                            cachedStore.errorLog += "No cached config available";
                        } else {
                            String gameConfigJSON = cachedStore.readCachedConfig();
                            if (gameConfigJSON != null) {
                                cachedStore.parseGameConfig(gameConfigJSON);
                                cachedStore.parseNewsFeeds(gameConfigJSON);
                                int err = OfflineStore.getInstance().validate(gameConfigJSON);
                                if (err != 0) {
                                    cachedStore.hasError = true;
                                    cachedStore.errorLog += "Failed to refresh offline items with cached config, error: " + err;
                                }
                                CrmManager.getInstance().reset();
                                int crmErr = CrmManager.getInstance().configure(gameConfigJSON, true);
                                if (crmErr != 0) {
                                    cachedStore.errorLog += "Failed to refresh crm manager with cached config, error: " + crmErr;
                                }
                            }
                        }
                    }
                }
                // The final lastError is the last storeConfig result, or 0 if nothing was stored,
                // replacing any fetch status.
                ConfigStore.lastError = result;
                break;
            default:
                break;
        }
        // busy is cleared before the listener runs so that it can start the next task;
        // ConfigListener uses this to begin the refresh after initialization.
        this.owner.busy = false;
        if (ConfigStore.listener != null) {
            ConfigStore.listener.onTaskComplete(this.owner.taskType);
        }
    }
}
