/*
 * Drives ActivityCameraNew under Robolectric on a 360 x 640 dp xhdpi screen, which is 720 x 1280
 * px, and checks the jobs where its path differs from the launcher's screen: the bottom mask, the
 * rating dialog, square capture, the pausable timer, the filter strength bar, recording and a
 * picked photo. Every test first calls launch, which grants permissions, builds the activity
 * through setup and idles the main looper; it then sets the shared controller and activity fields
 * that click and close use. Tests that launch more than once call close themselves between
 * launches, and the @After close then ends only the last screen. Waits for worker threads go
 * through the CameraScreenTests helpers.
 */
package com.misafen.paris.camera;

import static android.os.Looper.getMainLooper;
import static com.misafen.paris.camera.CameraScreenTests.isBlue;
import static com.misafen.paris.camera.CameraScreenTests.isRed;
import static com.misafen.paris.camera.CameraScreenTests.runFor;
import static com.misafen.paris.camera.CameraScreenTests.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.haogxin.camera.hq.R;
import com.misafen.beautyui.gpuimage.sample.activity.ActivityMediaPlayerTest;
import com.misafen.fotoproedit.activity.HKProEditAdjustActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

import unnamed.ImageSaveManager;
import unnamed.VideoStorage;

/**
 * The older camera screen, started from an explicit intent: the jobs whose path differs from the
 * launcher's screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ActivityCameraNewTest {

    /**
     * Permissions granted on this one application add up and stay for the rest of the test, so a
     * later launch with fewer arguments still has the earlier grants.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ActivityCameraNew> controller;
    private ActivityCameraNew activity;

    /**
     * This must run before click or close, because both use the fields it sets.
     */
    private void launch(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
        controller = Robolectric.buildActivity(ActivityCameraNew.class, new Intent(app, ActivityCameraNew.class)).setup();
        activity = controller.get();
        // Runs the tasks that onCreate and onResume posted, so the layout and any dialog exist
        // before the first assertion.
        shadowOf(getMainLooper()).idle();
    }

    @After
    public void close() {
        // Ends the lifecycle in the order the platform uses; calling it again on a controller that
        // a test already closed is not done here, since each test closes only screens it launched
        // after the last close.
        controller.pause().stop().destroy();
    }

    /**
     * Idling after the click lets handlers posted by the listener run before the test looks at the
     * views.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void startMasksBelowTheFourThreeAreaAndAsksForARatingOnceOnTheThirdStart() {
        launch(Manifest.permission.CAMERA);
        // 720 x 1280 px: below the 720 x 960 area
        assertEquals(320, activity.findViewById(R.id.bottom_view).getLayoutParams().height);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_view).getVisibility());
        // the action bar fills the capture bar and no more
        assertEquals(activity.findViewById(R.id.bar_capturePhoto).getLayoutParams().height,
                activity.findViewById(R.id.bottom_action_bar).getLayoutParams().height);
        // The first and second starts show no dialog; what counts the starts lasts across launches
        // within this test, since all of them share the one application.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        close();
        launch(Manifest.permission.CAMERA);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        close();

        launch(Manifest.permission.CAMERA);
        // The third start is the first one that shows the rating dialog.
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The positive button starts a VIEW intent whose data ends with the store details path for
        // this package.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=" + app.getPackageName()));
        close();

        launch(Manifest.permission.CAMERA);
        // assertSame proves that the fourth start built no new dialog: the latest one is still the
        // one from the third start, so the rating is asked for once.
        assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void squarePhotoReachesTheEditorUprightAndCropped() throws Exception {
        launch(Manifest.permission.CAMERA);
        // One press on the frame button switches the preview to the square ratio before the
        // capture.
        click(R.id.btn_frame);
        click(R.id.btn_capture);

        Intent editor = waitForStarted(activity, HKProEditAdjustActivity.class);
        assertTrue(editor.getBooleanExtra(HKProEditAdjustActivity.EXTRA_FROM_CAMERA, false));
        // No filter was picked, so 10002 is the id this screen passes by default.
        assertEquals(10002, editor.getIntExtra(HKProEditAdjustActivity.EXTRA_FILTER_ID, 0));
        // the 1280 x 960 picture (red top, blue bottom) turned upright and cut square
        Bitmap photo = ImageSaveManager.getInstance().getBitmap();
        // Turning the 1280 x 960 picture 90 degrees gives 960 x 1280, and cutting it square leaves
        // 960 x 960; the red top ends on the right (x = 860) and the blue bottom on the left (x =
        // 100).
        assertEquals(960, photo.getWidth());
        assertEquals(960, photo.getHeight());
        assertTrue(isBlue(photo.getPixel(100, 480)));
        assertTrue(isRed(photo.getPixel(860, 480)));
    }

    @Test
    public void pressesPauseAndResumeTheTimer() throws Exception {
        launch(Manifest.permission.CAMERA);
        click(R.id.btn_delay);
        click(R.id.btn_capture);
        // Real time passes so the count, which runs off the main thread, has started before the
        // second press pauses it.
        Thread.sleep(300);
        click(R.id.btn_capture);

        // past the 3 s count, and the time a photo takes to reach the editor
        runFor(4000);
        // Nothing was started after 4 s, so the paused count did not run on to a capture.
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // A third press resumes the count, and the photo then reaches the editor.
        click(R.id.btn_capture);
        waitForStarted(activity, HKProEditAdjustActivity.class);
    }

    @Test
    public void aLongPressOnAFilterTogglesItsStrengthBar() {
        launch(Manifest.permission.CAMERA);
        click(R.id.btn_filter);
        // The filter entries are the children of the first child of filter_list_view.
        ViewGroup filterRow = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.filter_list_view)).getChildAt(0);
        View seekBar = activity.findViewById(R.id.filter_seekbar);

        // Tapping a filter shows its strength bar.
        filterRow.getChildAt(3).performClick();
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        filterRow.getChildAt(3).performLongClick();
        // Moving the looper clock on by 1 s runs the delayed work that hides the bar after the
        // long press.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, seekBar.getVisibility());
    }

    @Test
    public void recordingReachesThePlayerAndAPickedPhotoTheEditor() throws Exception {
        launch(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a recording stopped at once is dropped and the controls come back
        activity.findViewById(R.id.btn_capture).performLongClick();
        click(R.id.btn_capture);
        // The gallery button is visible again once the dropped recording has been undone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_gallery).getVisibility());

        activity.findViewById(R.id.btn_capture).performLongClick();
        // 600 ms is past the half second a recording needs in order to be kept.
        Thread.sleep(600);
        click(R.id.btn_capture);
        Intent player = waitForStarted(activity, ActivityMediaPlayerTest.class);
        // The movie handed to the player is a file inside VideoStorage's video folder.
        assertEquals(VideoStorage.getVideoDir(app), new File(player.getStringExtra("movie_name")).getParentFile());

        click(R.id.btn_gallery);
        // The gallery button starts an activity for a result; -1 is RESULT_OK.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Any content URI will do: the editor has to receive it unchanged, as a string.
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(pick, -1, new Intent().setData(photo));
        Intent editor = waitForStarted(activity, HKProEditAdjustActivity.class);
        assertEquals(photo.toString(), editor.getStringExtra(HKProEditAdjustActivity.EXTRA_IMAGE_URI));
    }
}
