/*
 * Works out the preview rotation from the camera's mount angle and the display's rotation, using
 * CameraRotationUtil to find the camera.
 */
package unnamed;

import android.app.Activity;
import android.hardware.Camera;

/**
 * How far the camera preview is turned to show upright in the activity's current rotation.
 */
public class CameraDisplayUtil {

    /**
     * The angle for Camera.setDisplayOrientation; the front camera's preview is mirrored, so its
     * angle is counted the other way (0 when there is no such camera).
     */
    public static int getDisplayOrientation(Activity activity, boolean front) {
        Camera.CameraInfo info = CameraRotationUtil.getCameraInfo(front);
        if (info == null) {
            return 0;
        }
        // Display rotation constants 0..3 become 0, 90, 180 or 270 degrees.
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        if (front) {
            // Example: a front camera mounted at 270 with the display at 0 gives (360 - 270) % 360
            // = 90.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // A back camera at 90 with the display turned 90 gives 0; adding 360 keeps the result
        // non-negative.
        return (info.orientation - degrees + 360) % 360;
    }
}
