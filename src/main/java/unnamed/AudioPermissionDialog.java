/*
 * Builds and shows, in one step, a one-button alert with the microphone message on the given
 * activity.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.haogxin.camera.hq.R;

/**
 * Tells the user that the microphone cannot be used, so no video can be recorded.
 */
public class AudioPermissionDialog {

    /**
     * listener (may be null) is told when the user closes it with OK.
     */
    public static void show(Activity activity, DialogInterface.OnClickListener listener) {
        // The listener is called only for OK; a back press cancels the dialog without calling it.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.audio_permission_message)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }
}
