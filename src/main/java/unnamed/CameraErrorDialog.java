/*
 * Builds and shows an alert with the camera error text, from the UI thread of a live activity.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

import com.haogxin.camera.hq.R;

/**
 * Tells the user that the camera cannot be used.
 */
public class CameraErrorDialog {

    public static void show(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.camera_error_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
