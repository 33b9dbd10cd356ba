/*
 * Reads boolean settings from the context's default shared preferences; KEY_CAMERA_SOUND names the
 * shutter sound switch.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The user's settings, kept in the context's default shared preferences.
 */
public class AppSettings {

    /**
     * Whether the camera plays its shutter sound.
     */
    public static final String KEY_CAMERA_SOUND = "camera_sound";

    public static boolean getBoolean(String key, Context context, boolean defValue) {
        // A missing key returns defValue; a key stored with a different type throws
        // ClassCastException.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }
}
