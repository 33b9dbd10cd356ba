// Stand-in for the Flurry analytics SDK (a service these machines cannot reach): only the members
// the app calls; sessions and events go to the log, nowhere else.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "session start " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "session end " + context.getClass().getSimpleName());
    }

    public static void onPageView() {
        Log.i(TAG, "page view");
    }

    public static void logEvent(String event) {
        Log.i(TAG, event);
    }

    public static void logEvent(String event, Map<String, String> parameters) {
        Log.i(TAG, event + parameters);
    }

    /**
     * These settings are dropped; the SDK uses them for crash capture, location reporting and
     * session continuation.
     */
    public static void setCaptureUncaughtExceptions(boolean capture) {
    }

    public static void setReportLocation(boolean report) {
    }

    public static void setContinueSessionMillis(long millis) {
    }
}
