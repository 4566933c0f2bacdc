/*
 * Collects values that describe the device and game. The device id, platform and OS version come
 * from DeviceUtils, while the SDK label and api level are fixed.
 */
package com.solsatra.android.GAND.GloftGC20;

public final class DeviceInfo {
    String deviceId;
    String gameId;
    String sdkVersion;
    String osVersion;
    int platform;
    int apiLevel;

    public DeviceInfo(String gameIdent) {
        gameId = gameIdent;
        deviceId = DeviceUtils.getDeviceId();
        platform = DeviceUtils.getPlatform();
        sdkVersion = "Java-GLOTv3";
        osVersion = DeviceUtils.getOsVersion();
        // Keeps the OS version from its eighth character on, dropping the first seven.
        osVersion = osVersion.substring(7);
        apiLevel = Integer.valueOf("330");
    }
}
