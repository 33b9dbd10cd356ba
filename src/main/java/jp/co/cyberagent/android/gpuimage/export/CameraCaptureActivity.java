/*
 * Base screen for camera capture. A subclass calls attachCameraView, then initCameraState, then
 * posts MSG_OPEN_CAMERA to cameraHandler; opening checks the camera permission, asks for it if
 * missing and retries in onRequestPermissionsResult. Recording hands the unlocked camera to a
 * MediaRecorder, recorderReady blocks a second recording, and releaseRecorder gives the camera
 * back. Pausing stops the preview unless a recording is running. Destroying stops any recording
 * and then releases the camera.
 */
package jp.co.cyberagent.android.gpuimage.export;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.haogxin.camera.hq.R;

import jp.co.cyberagent.android.gpuimage.camera.export.BeautyCameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;

import unnamed.CameraMonitor;
import unnamed.CameraRotationUtil;
import unnamed.PermissionUtil;
import unnamed.ProcessingDialog;

/**
 * A screen that drives a camera view: opens the camera and starts its preview when the layout
 * asks (MSG_OPEN_CAMERA on cameraHandler), switches cameras, and records video with MediaRecorder
 * on the camera.
 * The camera stays open while the screen is paused (only its preview stops) and is released when
 * the screen is destroyed.
 */
public abstract class CameraCaptureActivity extends Activity {

    /**
     * Protected so subclasses can post it; it is handled on the main looper.
     */
    protected static final int MSG_OPEN_CAMERA = 2;
    private static final int MSG_RECORD_END = 3;
    /**
     * Request code for the permission prompt; the result handler checks the permission directly
     * rather than this code.
     */
    private static final int REQUEST_CAMERA = 247;
    private static final String[] CAMERA_PERMISSION = {Manifest.permission.CAMERA};

    public enum EnumRecordResult {
        RESULT_SUCCESS, RESULT_FAIL_NOT_PREPARE, RESULT_FAIL_PERMISSION_DENY
    }

    /**
     * The camera view, set by attachCameraView.
     */
    protected BeautyCameraGLSurfaceView cameraView;
    /**
     * MSG_OPEN_CAMERA opens the camera and starts its preview.
     */
    protected Handler cameraHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The handler runs on the main thread, the same thread that runs the lifecycle
            // methods.
            if (msg.what == MSG_OPEN_CAMERA) {
                openCamera();
            } else if (msg.what == MSG_RECORD_END && cameraView.getCameraCaptureCallBack() != null) {
                // Sent by stopVideoRecord after a successful stop, so the listener is told only
                // after that call has returned.
                cameraView.getCameraCaptureCallBack().onRecordFinished(false);
            }
        }
    };
    /**
     * Told when the camera fails.
     */
    protected CameraMonitor cameraMonitor;
    /**
     * The width and height of the preview's container: the screen until the screen lays it out.
     */
    protected int containerWidth;
    protected int containerHeight;
    /**
     * The recorder is free for the next recording; startVideoRecord takes it and the screen frees
     * it when the recording has ended.
     */
    protected boolean recorderReady = true;
    /**
     * The screen is paused.
     */
    protected boolean paused;
    /**
     * Receives the permission request; it may be a different activity from this one.
     */
    private Activity permissionActivity;
    /**
     * The view's openCamera takes a front flag, which is why openCamera below negates this value.
     */
    private boolean backCamera;
    private MediaRecorder recorder;

    /**
     * Takes the camera view; activity is asked for the camera permission when it is missing, and
     * back opens the back camera first (else the front one).
     */
    protected void attachCameraView(BeautyCameraGLSurfaceView view, Activity activity, boolean back) {
        cameraView = view;
        permissionActivity = activity;
        backCamera = back;
    }

    /**
     * The screen size and the capture state the screen starts in.
     */
    protected void initCameraState(int width, int height, CameraGLSurfaceView.EnumCameraCaptureState state) {
        containerWidth = width;
        containerHeight = height;
        cameraView.setSurfaceContainerSize(width, height);
        cameraView.setCaptureState(state);
    }

    private void openCamera() {
        // An open camera is left as it is, so repeated open messages or permission results open it
        // only once.
        if (cameraView.getCamera() != null) {
            return;
        }
        if (!PermissionUtil.hasPermissions(this, CAMERA_PERMISSION)) {
            // Opening stops here and is tried again in onRequestPermissionsResult once the
            // permission is granted.
            PermissionUtil.requestPermissions(permissionActivity, REQUEST_CAMERA, CAMERA_PERMISSION);
            return;
        }
        try {
            // The GL view is resumed after the camera opens and before the preview starts.
            cameraView.openCamera(!backCamera);
            cameraView.resumeAll();
            cameraView.startPreview();
        } catch (RuntimeException e) {
            // Releases a camera that opened but failed at a later step, so the next attempt starts
            // closed; cameraMonitor must be set before any error can happen.
            cameraView.releaseCamera();
            cameraMonitor.onCameraError("open camera", e);
        }
    }

    /**
     * Switches to the other camera; the view reports onCameraSwitched() when it is done.
     */
    protected void switchCamera() {
        try {
            // If opening the other camera throws, the old camera has already been released, so no
            // camera is open afterwards.
            cameraView.switchCamera();
        } catch (RuntimeException e) {
            cameraMonitor.onCameraError("switch camera", e);
        }
    }

    /**
     * Starts recording video and sound from the open camera into path.
     */
    protected EnumRecordResult startVideoRecord(String path) {
        // Both permissions are only checked here; nothing is requested.
        if (!PermissionUtil.hasPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})) {
            return EnumRecordResult.RESULT_FAIL_PERMISSION_DENY;
        }
        Camera camera = cameraView.getCamera();
        // recorderReady is false while a recording runs, and stays false until the subclass sets
        // it after the recording ends.
        if (camera == null || !recorderReady) {
            return EnumRecordResult.RESULT_FAIL_NOT_PREPARE;
        }
        recorder = new MediaRecorder();
        try {
            // The camera must be unlocked before MediaRecorder.setCamera; releaseRecorder locks it
            // again.
            camera.unlock();
            recorder.setCamera(camera);
            // MediaRecorder's state machine needs the sources before the output format, and the
            // encoders, size and file after it; any other order throws IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // The video size is the preview size the camera opened with, for example 1280x960.
            recorder.setVideoSize(cameraView.getPreviewWidth(), cameraView.getPreviewHeight());
            // The hint only marks the rotation for playback; the recorded frames stay in sensor
            // orientation.
            recorder.setOrientationHint(CameraRotationUtil.getPictureRotation(cameraView.isFrontFacing()));
            recorder.setOutputFile(path);
            recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    // A recorder error frees the recorder and relocks the camera, but
                    // recorderReady stays false until the subclass resets it.
                    releaseRecorder();
                    onRecordFailed();
                }
            });
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // Any setup failure frees the recorder and relocks the camera; recorderReady is
            // unchanged, so another attempt is allowed.
            releaseRecorder();
            return EnumRecordResult.RESULT_FAIL_NOT_PREPARE;
        }
        // Cleared only after start has succeeded.
        recorderReady = false;
        return EnumRecordResult.RESULT_SUCCESS;
    }

    /**
     * Stops the recording. When its file is written the capture callback's onRecordFinished(false)
     * follows on the main thread; a recorder that fails to stop calls onRecordFailed() instead.
     */
    protected void stopVideoRecord() {
        boolean failed = false;
        if (recorder != null) {
            try {
                // stop throws a RuntimeException when no valid data was recorded, for example when
                // it is called right after start; the output file is then unusable.
                recorder.stop();
            } catch (RuntimeException e) {
                failed = true;
            }
            // The recorder is released in either case, which relocks the camera for preview and
            // photos.
            releaseRecorder();
        }
        if (failed) {
            onRecordFailed();
        } else {
            // Posted rather than called directly, so onRecordFinished runs on the main thread
            // after this method returns.
            cameraHandler.sendEmptyMessage(MSG_RECORD_END);
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
            // Takes the camera back from MediaRecorder for this process.
            cameraView.getCamera().lock();
        }
    }

    /**
     * A recording failed.
     */
    protected abstract void onRecordFailed();

    /**
     * Dialog 1: "processing", while a finished recording is written.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 1 is the only dialog built here; any other id goes to the Activity's default.
        if (id == 1) {
            return ProcessingDialog.showDialog(this, getString(R.string.processing_tip), true, false, null, false);
        }
        return super.onCreateDialog(id);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code and grant results are not examined: the permission is checked again,
        // and opening is tried only once a view is attached.
        if (cameraView != null && PermissionUtil.hasPermissions(this, CAMERA_PERMISSION)) {
            openCamera();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the view's GL thread, which onPause paused.
        cameraView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        cameraView.onPause();
        // While recording, the preview keeps running because the recorder is using the camera.
        if (recorder == null) {
            cameraView.stopPreview();
        }
    }

    @Override
    protected void onDestroy() {
        // A running recording is stopped and its recorder freed before the camera is released.
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // the file is left unfinished
            }
            releaseRecorder();
        }
        cameraView.releaseCamera();
        super.onDestroy();
    }
}
