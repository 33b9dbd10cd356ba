/*
 * Wraps a GLSurfaceView around one android.hardware.Camera at a time. The camera field is the
 * shared state every method checks: openCamera fills it, releaseCamera clears it, and most calls
 * do nothing while it is null. Settings made before a camera opens (desired preview size,
 * autofocus, display orientation, shutter sound) are stored and applied by the next openCamera, so
 * they must be set first. switchCamera runs release, open and start-preview in that order.
 * Capture, ratio and container settings are only stored; the renderer clears each frame to a
 * background colour.
 */
package jp.co.cyberagent.android.gpuimage.camera.export;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import unnamed.CameraRotationUtil;

/**
 * The camera preview. It drives the device camera (android.hardware.Camera): opens the back or
 * front camera, picks the supported preview size nearest the desired one, sets the flash mode, the
 * display orientation and the shutter sound, starts and stops the preview and takes photos, whose
 * JPEG bytes go to the capture callback. The filter, strength and video settings are kept for the
 * GL renderer, which is a stand-in here (see StandInRenderer).
 */
public class CameraGLSurfaceView extends GLSurfaceView {

    public enum EnumCameraCaptureState {
        STATE_TAKE_PHOTO, STATE_PREPARE_CONTINOUS_RECORD, STATE_CONTINOUS_RECORD
    }

    public enum EnumPreviewRatio {
        Ratio_none, Ratio_one2one, Ratio_four2three, Ratio_fullscreen
    }

    /**
     * The capture callback.
     */
    public interface CameraCaptureCallBack {
        /**
         * The JPEG bytes of a photo the camera took.
         */
        void onPhotoTaken(byte[] data);

        /**
         * A recording has ended and its file is written. canceled: the recording was given up and
         * its file is to be left as it is.
         */
        void onRecordFinished(boolean canceled);
    }

    /**
     * The operate callback.
     */
    public interface CameraOperateCallBack {
        /**
         * A camera was opened: its flash mode list (getFlashLightList) changed.
         */
        void onFlashModesChanged();

        /**
         * The switch to the other camera is done.
         */
        void onCameraSwitched();

        /**
         * The drawing surface is ready.
         */
        void onSurfaceReady();

        /**
         * The zoom level changed (not reported by this camera).
         */
        void onZoomChanged(int value);

        /**
         * An autofocus finished, with its success (not reported by this camera).
         */
        void onAutoFocus(boolean value);

        /**
         * The first preview frame was drawn (not reported by the stand-in renderer).
         */
        void onFirstFrame();
    }

    /**
     * Its colour fields are written on the UI thread and read on the GL thread, which is why they
     * are volatile.
     */
    private final StandInRenderer renderer = new StandInRenderer();
    private CameraCaptureCallBack captureCallBack;
    private CameraOperateCallBack operateCallBack;
    private Camera camera;
    private boolean frontFacing;
    private int desiredWidth;
    private int desiredHeight;
    private int previewWidth;
    private int previewHeight;
    /**
     * Applied at every openCamera, and at once when a camera is already open, so the value
     * survives camera switches.
     */
    private int displayOrientation = 90;
    private boolean soundOn = true;
    private boolean useAutoFocus;
    /**
     * Set by takePhoto and cleared only through setIsTakingPhoto, so the caller resets it once the
     * photo is handled.
     */
    private boolean takingPhoto;
    private boolean switchingCamera;
    private EnumCameraCaptureState captureState = EnumCameraCaptureState.STATE_TAKE_PHOTO;
    private EnumPreviewRatio previewRatio = EnumPreviewRatio.Ratio_four2three;
    private EnumPreviewRatio videoRatio = EnumPreviewRatio.Ratio_four2three;
    private int containerWidth;
    private int containerHeight;

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Asks for an OpenGL ES 2.0 context; this must come before setRenderer, which starts the
        // GL thread.
        setEGLContextClientVersion(2);
        setRenderer(renderer);
        // Frames are drawn only on requestRender or a surface change, not continuously.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setCameraCaptureCallBack(CameraCaptureCallBack callBack) {
        captureCallBack = callBack;
    }

    public CameraCaptureCallBack getCameraCaptureCallBack() {
        return captureCallBack;
    }

    public void setCameraOperateCallBack(CameraOperateCallBack callBack) {
        operateCallBack = callBack;
    }

    /**
     * Opens the front or back camera and sets it up; throws when the camera cannot be opened.
     */
    public void openCamera(boolean front) {
        // Camera.open throws a RuntimeException when the camera is in use or unavailable; the
        // fields below then keep their old values.
        camera = Camera.open(CameraRotationUtil.getCameraId(front));
        frontFacing = front;
        Camera.Parameters params = camera.getParameters();
        // nearestSize returns null only for a null or empty list, and then the camera's default
        // preview size stays in place.
        Camera.Size size = nearestSize(params.getSupportedPreviewSizes());
        if (size != null) {
            params.setPreviewSize(size.width, size.height);
        }
        List<String> focusModes = params.getSupportedFocusModes();
        // Continuous-picture focus is set only when autofocus was requested before opening and the
        // camera lists that mode; otherwise the default focus mode stays.
        if (useAutoFocus && focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(params);
        // The size is read back after setParameters, so the stored size is the one actually
        // applied, even when no size was chosen.
        previewWidth = params.getPreviewSize().width;
        previewHeight = params.getPreviewSize().height;
        camera.setDisplayOrientation(displayOrientation);
        // On devices where the shutter sound cannot be turned off, enableShutterSound(false) has
        // no effect.
        camera.enableShutterSound(soundOn);
        if (operateCallBack != null) {
            // Listeners should read getFlashLightList again now, because a newly opened camera may
            // support different modes.
            operateCallBack.onFlashModesChanged();
        }
    }

    /**
     * The supported size closest to the desired one (sum of the width and height differences).
     */
    private Camera.Size nearestSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // Strict less-than keeps the first of several equally near sizes. Example: with
                // desired 1280x720, the size 1920x1080 scores 640+360=1000 and 1280x960 scores
                // 0+240=240, so 1280x960 is picked.
                if (best == null || distance(size) < distance(best)) {
                    best = size;
                }
            }
        }
        return best;
    }

    private int distance(Camera.Size size) {
        // The aspect ratio is ignored. With a desired size of 0x0 (never set), the smallest
        // supported size wins.
        return Math.abs(size.width - desiredWidth) + Math.abs(size.height - desiredHeight);
    }

    /**
     * Closes the camera and opens the other one with its preview; throws when it cannot be opened.
     */
    public void switchCamera() {
        // Set here and cleared only through setIsSwitchCamera.
        switchingCamera = true;
        // The target side is taken before releasing, because frontFacing still describes the
        // camera about to be closed.
        boolean front = !frontFacing;
        // The current camera is released before Camera.open. If opening then throws, camera stays
        // null and no switch callback is sent.
        releaseCamera();
        openCamera(front);
        startPreview();
        if (operateCallBack != null) {
            operateCallBack.onCameraSwitched();
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            // Nulling the field marks the view as closed, so a second call does nothing.
            camera.release();
            camera = null;
        }
    }

    /**
     * The preview frames would reach the GL renderer through a SurfaceTexture; the stand-in
     * renderer draws none, so no preview target is set.
     */
    public void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * Resumes the renderer after onPause.
     */
    public void resumeAll() {
        onResume();
    }

    public Camera getCamera() {
        return camera;
    }

    public boolean isFrontFacing() {
        return frontFacing;
    }

    /**
     * Takes a picture; its JPEG bytes go to the capture callback.
     */
    public void takePhoto() {
        if (camera == null) {
            return;
        }
        takingPhoto = true;
        // The shutter and raw callbacks are null, so only the JPEG callback runs. The camera stops
        // its preview after a picture, so the caller must start it again.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // The callback is read when the picture arrives, so whichever listener is set at
                // that moment receives it.
                if (captureCallBack != null) {
                    captureCallBack.onPhotoTaken(data);
                }
            }
        });
    }

    public boolean getIsTakingPhoto() {
        return takingPhoto;
    }

    public void setIsTakingPhoto(boolean takingPhoto) {
        this.takingPhoto = takingPhoto;
    }

    public void setIsSwitchCamera(boolean switching) {
        switchingCamera = switching;
    }

    /**
     * The flash modes the open camera supports; empty when it has none or no camera is open.
     */
    public ArrayList<String> getFlashLightList() {
        ArrayList<String> modes = new ArrayList<String>();
        // A null result from getSupportedFlashModes means the camera has no flash, which leaves
        // the list empty.
        if (camera != null && camera.getParameters().getSupportedFlashModes() != null) {
            modes.addAll(camera.getParameters().getSupportedFlashModes());
        }
        return modes;
    }

    public void setCameraFlashlight(String mode) {
        if (camera != null) {
            // The parameters are read, changed and written back. An unsupported mode makes
            // setParameters throw a RuntimeException.
            Camera.Parameters params = camera.getParameters();
            params.setFlashMode(mode);
            camera.setParameters(params);
        }
    }

    public void setCamDisplayOrientation(int degrees) {
        // Kept even when no camera is open, so the next openCamera applies it.
        displayOrientation = degrees;
        if (camera != null) {
            camera.setDisplayOrientation(degrees);
        }
    }

    /**
     * Turns the shutter sound on or off, for the open camera and the ones opened later.
     */
    public void setSoundOn(boolean on) {
        soundOn = on;
        if (camera != null) {
            camera.enableShutterSound(on);
        }
    }

    public void setUseAutoFocus(boolean useAutoFocus) {
        // Read only in openCamera, so it takes effect from the next camera opened.
        this.useAutoFocus = useAutoFocus;
    }

    /**
     * The preview size asked for when a camera opens; the nearest supported one is taken.
     */
    public void setDesiredPreviewSize(int width, int height) {
        // Takes effect at the next openCamera; a camera that is already open keeps its size.
        desiredWidth = width;
        desiredHeight = height;
    }

    public int getDesiredWidth() {
        return desiredWidth;
    }

    public int getDesiredHeight() {
        return desiredHeight;
    }

    /**
     * The open camera's preview width (landscape), or the desired one before a camera is open.
     */
    public int getPreviewWidth() {
        // Example: with desired 1280x720 and a nearest supported size of 1280x960, this returns
        // 1280 either way, while getPreviewHeight gives 720 before opening and 960 after.
        return camera != null ? previewWidth : desiredWidth;
    }

    public int getPreviewHeight() {
        return camera != null ? previewHeight : desiredHeight;
    }

    public EnumCameraCaptureState getCaptureState() {
        return captureState;
    }

    public void setCaptureState(EnumCameraCaptureState state) {
        captureState = state;
    }

    public EnumPreviewRatio getPreviewRatio() {
        return previewRatio;
    }

    public void setPreviewRatio(EnumPreviewRatio ratio) {
        previewRatio = ratio;
    }

    /**
     * The ratio the video encoder crops to; kept for the GL encoder (the camera recorder records
     * the whole frame).
     */
    public void updateVideoSize(EnumPreviewRatio ratio) {
        videoRatio = ratio;
    }

    /**
     * The size of the view's container, for the renderer's viewport.
     */
    public void setSurfaceContainerSize(int width, int height) {
        containerWidth = width;
        containerHeight = height;
    }

    /**
     * The colour the renderer clears to (0..1 each).
     */
    public void setVideoBgColor(float red, float green, float blue) {
        // Takes effect on the next frame drawn, which under RENDERMODE_WHEN_DIRTY is the next
        // requestRender or surface change.
        renderer.red = red;
        renderer.green = green;
        renderer.blue = blue;
    }

    /**
     * Stand-in for the GL renderer of the filtered camera preview: it only clears the surface to
     * the background colour. Drawing the camera frames with the live filter is GL work that does
     * not run here.
     */
    private class StandInRenderer implements Renderer {
        volatile float red;
        volatile float green;
        volatile float blue;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // The viewport follows the surface size. The ready callback then runs on the GL
            // thread, not the UI thread.
            GLES20.glViewport(0, 0, width, height);
            if (operateCallBack != null) {
                operateCallBack.onSurfaceReady();
            }
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // Alpha is fixed at 1, so the clear colour is always opaque.
            GLES20.glClearColor(red, green, blue, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
    }
}
