/*
 * Reports ad-request events as one debug line through LogUtils, giving unit id, type, then the
 * event.
 */
package com.appsflyer.adx.utils;

import android.content.Context;

/**
 * Records the events of ad requests.
 */
public class NetworkUtils {

    /**
     * Records an event (request, shown, failed) of an ad request in the log; nothing is sent anywhere.
     */
    public static void logAdRequest(Context context, String adUnitId, String adType, String event) {
        // Example: "u1", "banner" and "shown" produce the line "ad request u1 banner: shown".
        LogUtils.log("ad request " + adUnitId + " " + adType + ": " + event);
    }
}
