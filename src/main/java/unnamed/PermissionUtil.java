/*
 * hasPermissions checks each permission in turn; requestPermissions asks for them on Android 6 and
 * later.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Runtime permissions: whether the app holds them, and asking the user for them.
 */
public class PermissionUtil {

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            // Stops at the first missing permission; an empty array gives true.
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The answer reaches the activity's onRequestPermissionsResult with requestCode. Before
     * Android 6 permissions are granted at install and nothing is asked.
     */
    public static void requestPermissions(Activity activity, int requestCode, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below Android 6 no onRequestPermissionsResult follows.
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
