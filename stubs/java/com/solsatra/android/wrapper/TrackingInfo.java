// Stand-in for the install-tracking SDK's tracking info (referrer/campaign data sent as event
// 168904). No tracking data is collected here.
package com.solsatra.android.wrapper;

public final class TrackingInfo {
    private static TrackingInfo instance = null;

    public static TrackingInfo getInstance() {
        if (instance == null)
            instance = new TrackingInfo();
        return instance;
    }

    public String getTrackingData() {
        return "";
    }
}
