/*
 * Writes the ad library's messages to the Android debug log under one fixed tag.
 */
package com.appsflyer.adx.utils;

import android.util.Log;

/**
 * The ad library's log.
 */
public class LogUtils {

    private static final String TAG = "AdX";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
