/*
 * Reads ad settings from the app's default SharedPreferences, namely the Facebook test device id.
 */
package com.appsflyer.adx.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the ad library's settings.
 */
public class UtilsX {

    private static final String KEY_FACEBOOK_TEST_DEVICE = "facebook_test_device";

    /**
     * The Facebook test device id kept in the app's settings, empty when none.
     */
    public static String getFacebookTestDeviceV2(Context context) {
        // Falls back to an empty string when the key was never written, so callers need no null
        // check for that case.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_FACEBOOK_TEST_DEVICE, "");
    }
}
