/*
 * Typed getters and setters over one private preferences file, reached through the application
 * context.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.misafen.paris.application.InstaCameraApplication;

/**
 * The app's own counters and flags, kept in its private preferences.
 */
public class PreferenceUtil {

    private static SharedPreferences prefs() {
        // InstaCameraApplication.appContext must be set before any call; the platform caches the
        // preferences object, so fetching it each time is cheap.
        return InstaCameraApplication.appContext.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        // apply writes to disk in the background; the new value is readable at once.
        prefs().edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
