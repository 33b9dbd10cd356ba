/*
 * Runs HKActivityCameraNew from its default intent with Robolectric's camera, sensor, audio,
 * dialog, toast and video shadows, and checks each of its jobs: opening the camera, capture
 * through to a saved edit, sensor orientation, the timer, filter choice, flash, frame, camera
 * switch and panels, recording, missing microphone or permissions, a busy camera and a photo
 * picked from the media store. launch sets the shared controller and activity fields, and
 * cameraView and camera read the preview view and the shadow of its camera from them. After each
 * click the main looper is idled; work on worker threads is awaited with the CameraScreenTests
 * helpers. Tests that launch twice close in between, and the @After close ends the last screen.
 */
package com.misafen.paris.camera;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.misafen.paris.camera.CameraScreenTests.isBlue;
import static com.misafen.paris.camera.CameraScreenTests.isRed;
import static com.misafen.paris.camera.CameraScreenTests.runFor;
import static com.misafen.paris.camera.CameraScreenTests.waitFor;
import static com.misafen.paris.camera.CameraScreenTests.waitForStarted;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.VideoView;

import com.haogxin.camera.hq.R;
import com.misafen.beautyui.gpuimage.sample.activity.ActivityMediaPlayerTest;
import com.misafen.fotoproedit.activity.HKProEditAdjustActivity;
import com.misafen.paris.main.photoselector.SinglePhotoSelectorActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import jp.co.cyberagent.android.gpuimage.camera.export.BeautyCameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE;
import unnamed.ImageSaveManager;
import unnamed.PathUtil;
import unnamed.ProcessingDialog;
import unnamed.VideoStorage;

/**
 * The camera screen's jobs, each run from the launcher with the camera stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HKActivityCameraNewTest {

    /**
     * Recording needs all three; a long press without them asks for exactly these three (request
     * code 245).
     */
    private static final String[] RECORD_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<HKActivityCameraNew> controller;
    private HKActivityCameraNew activity;

    /**
     * Grants add to the ones already on the application, so launch() with no arguments keeps
     * earlier grants in the same test.
     */
    private HKActivityCameraNew launch(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
        controller = Robolectric.buildActivity(HKActivityCameraNew.class).setup();
        activity = controller.get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * Closes the screen, which gives the camera back.
     */
    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private BeautyCameraGLSurfaceView cameraView() {
        return activity.findViewById(R.id.cameraPreview_surfaceView);
    }

    /**
     * Needs a camera the view has opened: before the camera permission is granted, getCamera() is
     * null.
     */
    private ShadowCamera camera() {
        return Shadow.extract(cameraView().getCamera());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void startOpensTheBackCameraWithTheFilterListAndTheFirstRunTip() {
        launch(Manifest.permission.CAMERA);

        // The back camera opens first, with a 4:3 preview of 1440 x 1080.
        assertFalse(cameraView().isFrontFacing());
        assertTrue(camera().isPreviewing());
        Camera.Size size = cameraView().getCamera().getParameters().getPreviewSize();
        assertEquals(1440, size.width);
        assertEquals(1080, size.height);
        ViewGroup filterRow = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.filter_list_view)).getChildAt(0);
        // At start the third filter entry is selected and the live filter is COOL.
        assertTrue(filterRow.getChildAt(2).isSelected());
        assertEquals(BEAUTYCAM_FILTER_TYPE.COOL, cameraView().getFilterType());
        // The recording tip shows on the first start only; the second launch below still has the
        // camera grant but no longer shows it.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_tip_record).getVisibility());
        // the 4:3 preview fills the 720 px width: 960 px high
        assertEquals(960, activity.findViewById(R.id.cameraPreview_afl).getLayoutParams().height);

        close();
        launch();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_tip_record).getVisibility());
    }

    @Test
    public void squarePhotoReachesTheEditorUprightCroppedAndFiltered() throws Exception {
        launch(Manifest.permission.CAMERA);
        click(R.id.btn_filter);
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.filter_list_view)).getChildAt(0)).getChildAt(3).performClick();
        click(R.id.btn_frame);
        click(R.id.btn_capture);

        Intent intent = waitForStarted(activity, HKProEditAdjustActivity.class);
        assertEquals(10003, intent.getIntExtra(HKProEditAdjustActivity.EXTRA_FILTER_ID, 0));
        assertEquals(0.7f, intent.getFloatExtra(HKProEditAdjustActivity.EXTRA_FILTER_LEVEL, 0), 0.001f);
        assertTrue(intent.getBooleanExtra(HKProEditAdjustActivity.EXTRA_FROM_CAMERA, false));
        // the 1280x960 picture (red top, blue bottom) turned 90 degrees and cut square
        Bitmap kept = ImageSaveManager.getInstance().getBitmap();
        // The file written for the editor must match the bitmap kept in memory, so both go through
        // the same size and colour checks.
        Bitmap written = BitmapFactory.decodeFile(PathUtil.getFilePath(app, "origin.jpg"));
        for (Bitmap photo : new Bitmap[]{kept, written}) {
            assertEquals(960, photo.getWidth());
            assertEquals(960, photo.getHeight());
            assertTrue(isBlue(photo.getPixel(100, 480)));
            assertTrue(isRed(photo.getPixel(860, 480)));
        }

        // the editor opened from that intent saves it in Mono, once its workers are done
        final Set<Thread> threadsBefore = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        final Activity editor = Robolectric.buildActivity(HKProEditAdjustActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Thread thread : Thread.getAllStackTraces().keySet()) {
                    if (thread.isAlive() && thread.getName().startsWith("Thread-") && !threadsBefore.contains(thread)) {
                        return false;
                    }
                }
                return ((ViewGroup) editor.findViewById(R.id.gl_container)).getChildCount() > 0;
            }
        });
        // Runs whatever those workers posted before the save button is pressed.
        shadowOf(getMainLooper()).idle();
        editor.findViewById(R.id.btn_save).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The save is done once the media scanner has been given exactly one path.
                return ShadowMediaScannerConnection.getSavedPaths().size() == 1;
            }
        });
        Bitmap saved = BitmapFactory.decodeFile(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        assertEquals(960, saved.getWidth());
        int left = saved.getPixel(100, 480);
        int right = saved.getPixel(860, 480);
        // Mono at strength 0.7: blue 255 goes to 97 on the left, red 255 to 130 on the right
        assertEquals(97, Color.blue(left), 12);
        assertEquals(130, Color.red(right), 12);
    }

    @Test
    public void sensorsSetTheOrientationOfAPhotoTakenWithAVolumeKey() throws Exception {
        launch(Manifest.permission.CAMERA);
        SensorManager sensors = (SensorManager) activity.getSystemService(Activity.SENSOR_SERVICE);
        // Robolectric has no sensors until these are added to the shadow manager.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        // Pausing and resuming makes the screen register its listeners again, now that both
        // sensors exist.
        controller.pause().resume();
        // held on its side: roll -90 degrees
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(magnetometer).setValues(new float[]{0, 30, -30}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{9.81f, 0, 0}).build());
        shadowOf(getMainLooper()).idle();

        // The volume-down key takes the photo, as the capture button does.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        shadowOf(getMainLooper()).idle();

        assertEquals(1, waitForStarted(activity, HKProEditAdjustActivity.class).getIntExtra("ori", 0));
    }
    @Test
    public void timerTakesThePhotoWhenTheCountEnds() throws Exception {
        launch(Manifest.permission.CAMERA);
        click(R.id.btn_delay);
        click(R.id.btn_capture);

        // The count shows its progress ring and starts nothing yet.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.circleProgressBar).getVisibility());
        assertNull(shadowOf(activity).peekNextStartedActivity());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The switch-camera button goes invisible when the count ends and the capture
                // begins.
                return activity.findViewById(R.id.img_switch_camera).getVisibility() == View.INVISIBLE;
            }
        });
        waitForStarted(activity, HKProEditAdjustActivity.class);
    }

    @Test
    public void aSecondPressCancelsTheCount() throws Exception {
        launch(Manifest.permission.CAMERA);
        click(R.id.btn_delay);
        click(R.id.btn_capture);
        // The second press comes 100 ms into the count.
        Thread.sleep(100);
        click(R.id.btn_capture);

        // past the 3 s count, and the time a photo takes to reach the editor
        runFor(4000);
        // Unlike the older screen, where a second press pauses, here it cancels: 4 s later nothing
        // has started and the switch-camera button is back.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_switch_camera).getVisibility());
    }

    @Test
    public void filterListTapsFlingAndLongPressSetTheLiveFilter() {
        launch(Manifest.permission.CAMERA);
        click(R.id.btn_filter);
        ViewGroup filterRow = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.filter_list_view)).getChildAt(0);
        View seekBar = activity.findViewById(R.id.filter_seekbar);

        // Tapping an entry sets its filter and shows the strength bar; tapping the same entry
        // again hides the bar after a delay.
        filterRow.getChildAt(4).performClick();
        assertEquals(BEAUTYCAM_FILTER_TYPE.VINTAGE, cameraView().getFilterType());
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        filterRow.getChildAt(4).performClick();
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, seekBar.getVisibility());
        // A long press on another entry shows the bar but leaves the live filter as it was.
        filterRow.getChildAt(1).performLongClick();
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        assertEquals(BEAUTYCAM_FILTER_TYPE.VINTAGE, cameraView().getFilterType());

        // a fling from right to left on the preview selects the next filter
        long now = SystemClock.uptimeMillis();
        View preview = cameraView();
        // The finger goes from x 600 to 300 in 40 ms while y drifts only 10 px, which counts as a
        // leftward fling.
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 600, 500, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 450, 505, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 300, 510, 0));
        // The fling moves one place on from VINTAGE (entry 4) to VIVID, and entry 5 becomes
        // selected.
        assertEquals(BEAUTYCAM_FILTER_TYPE.VIVID, cameraView().getFilterType());
        assertTrue(filterRow.getChildAt(5).isSelected());
    }

    @Test
    public void flashSwitchFrameAndPanelsFollowTheirButtons() {
        launch(Manifest.permission.CAMERA);
        click(R.id.img_flash_camera);
        // One press on the flash button sets the flash mode to auto.
        assertEquals("auto", cameraView().getCamera().getParameters().getFlashMode());

        click(R.id.btn_frame);
        // The frame button toggles between 1:1 and 4:3.
        assertEquals(CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one, cameraView().getPreviewRatio());
        click(R.id.btn_frame);
        assertEquals(CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three, cameraView().getPreviewRatio());

        click(R.id.img_switch_camera);
        assertTrue(cameraView().isFrontFacing());
        assertTrue(camera().isPreviewing());
        // After the switch the front camera is previewing and the flash button no longer takes
        // clicks.
        assertFalse(activity.findViewById(R.id.img_flash_camera).isClickable());

        click(R.id.btn_filter);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ly_filter_container).getVisibility());
        // Back closes an open panel instead of leaving; the panel is hidden once 1 s of looper
        // time has passed.
        activity.onBackPressed();
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ly_filter_container).getVisibility());
        click(R.id.btn_texture);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ly_texture_container).getVisibility());
        // With no panel open, the back button finishes the screen.
        click(R.id.btn_back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recordingReachesThePlayer() throws Exception {
        launch(RECORD_PERMISSIONS);
        activity.findViewById(R.id.btn_capture).performLongClick();
        shadowOf(getMainLooper()).idle();
        // The round progress bar shows while recording.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.round_progressbar).getVisibility());
        Thread.sleep(600);
        click(R.id.btn_capture);

        Intent player = waitForStarted(activity, ActivityMediaPlayerTest.class);
        // the processing dialog shown while the file was written is removed (Robolectric's
        // removeDialog forgets a dialog without closing it)
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProcessingDialog);
        assertNull(shadowOf(activity).getDialogById(1));
        String path = player.getStringExtra("movie_name");
        assertEquals(VideoStorage.getVideoDir(app), new File(path).getParentFile());
        // The movie is portrait: the 1440 x 1080 preview size with its sides swapped.
        assertEquals(1080, player.getIntExtra("video_width", 0));
        assertEquals(1440, player.getIntExtra("video_height", 0));
        // The player screen built from this intent loads the same path and starts playing.
        VideoView video = Robolectric.buildActivity(ActivityMediaPlayerTest.class, player).setup().get()
                .findViewById(R.id.video_view);
        ShadowVideoView shadowVideo = Shadow.extract(video);
        assertEquals(path, shadowVideo.getVideoPath());
        assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());
    }

    @Test
    public void recordingUnderHalfASecondIsDropped() {
        launch(RECORD_PERMISSIONS);
        activity.findViewById(R.id.btn_capture).performLongClick();
        click(R.id.btn_capture);

        // A recording under half a second gives a toast, starts nothing and leaves the video
        // folder empty.
        assertEquals(app.getString(R.string.video_too_short), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertEquals(0, VideoStorage.getVideoDir(app).list().length);
        // the screen is ready to record again, with its controls back
        assertEquals(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD,
                cameraView().getCaptureState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_gallery).getVisibility());
    }

    @Test
    public void noMicrophoneShowsTheAudioDialogInsteadOfRecording() throws Exception {
        // Every read of the microphone returns -1, as if there were none; it is set before launch
        // so the screen's audio check at start sees it.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                return -1;
            }
        });
        launch(RECORD_PERMISSIONS);
        // The real-time waits let the audio check, which runs off the main thread, finish and post
        // its result.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        activity.findViewById(R.id.btn_capture).performLongClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.audio_permission_message), shadowOf(dialog).getMessage());
        // The screen stays in photo mode rather than starting to record.
        assertEquals(CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO, cameraView().getCaptureState());
    }

    @Test
    public void missingPermissionsAreAskedFor() {
        launch();
        // Without the camera permission no camera is opened, and the camera permission is asked
        // for first.
        assertNull(cameraView().getCamera());
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // 0 is PERMISSION_GRANTED; once the result arrives, the preview starts.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{0});
        assertTrue(camera().isPreviewing());
        close();

        launch();
        activity.findViewById(R.id.btn_capture).performLongClick();
        // Recording asks for all three recording permissions under request code 245 and stays in
        // photo mode.
        assertEquals(245, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        assertEquals(CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO, cameraView().getCaptureState());
    }

    @Test
    public void aCameraThatCannotOpenShowsTheErrorDialog() {
        // Holding camera 0 here makes the screen's own open of it fail; it is released in finally
        // even if launch throws.
        Camera otherApp = Camera.open(0);
        try {
            launch(Manifest.permission.CAMERA);
        } finally {
            otherApp.release();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The failure shows the camera error dialog.
        assertEquals(app.getString(R.string.camera_error_message), shadowOf(dialog).getMessage());
    }

    /**
     * Stands in for the device's media store: two photos, the newest (id 42) first.
     */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{42L});
            cursor.addRow(new Object[]{41L});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPickedPhotoReachesTheEditor() throws Exception {
        // Registered under the media store's authority, so the picker's queries land in this
        // provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        launch(Manifest.permission.CAMERA);
        click(R.id.btn_gallery);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        SinglePhotoSelectorActivity picker = Robolectric.buildActivity(SinglePhotoSelectorActivity.class, pick).setup().get();
        GridView grid = picker.findViewById(R.id.photo_grid);
        shadowOf(getMainLooper()).idle();
        View newest = grid.getChildAt(0);
        assertEquals(2, grid.getChildCount());
        assertTrue(newest.getWidth() > 0 && newest.getHeight() > 0);
        // Both cells are laid out with a size, and with the same height.
        assertEquals(grid.getChildAt(1).getHeight(), newest.getHeight());
        // The first cell is id 42, the newest.
        grid.performItemClick(newest, 0, grid.getAdapter().getItemId(0));

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Intent editor = waitForStarted(activity, HKProEditAdjustActivity.class);
        // The editor gets the content URI of the picked id, 42, and is told the photo did not come
        // from the camera.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/42",
                editor.getStringExtra(HKProEditAdjustActivity.EXTRA_IMAGE_URI));
        assertFalse(editor.getBooleanExtra(HKProEditAdjustActivity.EXTRA_FROM_CAMERA, true));

        // A result without data gives the "not found" toast instead of opening the editor.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.photoPickerNotFoundText1), ShadowToast.getTextOfLatestToast());
    }
}
