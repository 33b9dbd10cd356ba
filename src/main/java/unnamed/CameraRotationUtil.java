/*
 * Looks up cameras through the android.hardware.Camera API: getCameraId scans camera ids for the
 * wanted facing, getCameraInfo fills a CameraInfo for that id, and getPictureRotation reads its
 * mount angle.
 */
package unnamed;

import android.hardware.Camera;

/**
 * The device's cameras: which one faces front or back, and how its pictures are turned.
 */
public class CameraRotationUtil {

    /**
     * The clockwise rotation that turns a picture of the front or back camera upright on the
     * portrait screen: the angle the camera is mounted at (0 when there is no such camera).
     */
    public static int getPictureRotation(boolean front) {
        Camera.CameraInfo info = getCameraInfo(front);
        return info == null ? 0 : info.orientation;
    }

    /**
     * The id of the first camera facing front or back; -1 when there is none.
     */
    public static int getCameraId(boolean front) {
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        // Ids run from 0 up to the camera count; the first match wins, so a second front or back
        // camera is never chosen.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return -1;
    }

    /**
     * Null when no camera faces that way; getPictureRotation and CameraDisplayUtil turn that into
     * 0.
     */
    public static Camera.CameraInfo getCameraInfo(boolean front) {
        int id = getCameraId(front);
        if (id < 0) {
            return null;
        }
        // A fresh CameraInfo is filled for the found id, querying the camera again after the scan.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        return info;
    }
}
