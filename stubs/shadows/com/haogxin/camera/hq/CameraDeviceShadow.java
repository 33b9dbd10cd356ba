// Stands in for the device's camera hardware under Robolectric (android.hardware.Camera): a back
// camera (mounted at 90 degrees, with flash) and a front one (270 degrees, no flash), 4:3 preview
// sizes, one opening at a time per camera, and pictures that are real JPEGs of the current
// picture size showing a plain generated scene: red top half, blue bottom half (as the sensor sees
// it), so that turning and cropping can be checked in pixels.
package com.haogxin.camera.hq;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Set;

@Implements(Camera.class)
public class CameraDeviceShadow extends ShadowCamera {

    private static final Set<Integer> OPEN_CAMERAS = new HashSet<Integer>();
    @RealObject
    private Camera realCamera;
    private int cameraId;

    @Implementation
    protected static int getNumberOfCameras() {
        return 2;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        info.facing = cameraId == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = cameraId == 0 ? 90 : 270;
        info.canDisableShutterSound = true;
    }

    /**
     * Fails as the device does for an unknown camera or one that is already open.
     */
    @Implementation
    protected static Camera open(int cameraId) {
        if (cameraId < 0 || cameraId >= getNumberOfCameras() || !OPEN_CAMERAS.add(cameraId)) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        Camera camera = ShadowCamera.open(cameraId);
        ((CameraDeviceShadow) Shadow.extract(camera)).cameraId = cameraId;
        Camera.Parameters params = camera.getParameters();
        params.set("preview-size-values", "1440x1080,1280x960,640x480");
        params.set("focus-mode-values", "auto,continuous-picture");
        if (cameraId == 0) {
            params.set("flash-mode-values", "off,auto,on,torch");
            params.setFlashMode("off");
        } else {
            params.remove("flash-mode-values");
            params.remove("flash-mode");
        }
        camera.setParameters(params);
        return camera;
    }

    @Implementation
    protected void release() {
        OPEN_CAMERAS.remove(cameraId);
        super.release();
    }

    /**
     * The JPEG arrives later on the calling thread's looper, as the device delivers it.
     */
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               final Camera.PictureCallback jpeg) {
        // The shutter fires at once and the raw callback is never called; the platform calls both
        // asynchronously, raw with null data when no raw image is kept.
        if (shutter != null) {
            shutter.onShutter();
        }
        Camera.Size size = getParameters().getPictureSize();
        final byte[] data = sceneJpeg(size.width, size.height);
        new Handler(Looper.myLooper()).post(new Runnable() {
            @Override
            public void run() {
                jpeg.onPictureTaken(data, realCamera);
            }
        });
    }

    private static byte[] sceneJpeg(int width, int height) {
        Bitmap scene = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scene);
        canvas.clipRect(0, 0, width, height / 2);
        canvas.drawColor(Color.RED);
        canvas = new Canvas(scene);
        canvas.clipRect(0, height / 2, width, height);
        canvas.drawColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scene.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }
}
