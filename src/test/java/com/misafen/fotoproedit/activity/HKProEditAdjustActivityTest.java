/*
 * Runs the editor activity under Robolectric and checks its jobs end to end: opening, filters,
 * adjustments, rotate and flip, textures, saving, sharing and the rating prompt. Each test builds
 * an intent through editorIntent and opens the editor with openFromUri or startFromCamera.
 * awaitOpened and settle then wait by polling the main looper and counting worker threads that are
 * not in the set taken in setUp. save taps Save and decodes the one file the media scanner shadow
 * recorded, so each test can save only once, and colour checks allow for JPEG error.
 */
package com.misafen.fotoproedit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.haogxin.camera.hq.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import unnamed.ImageSaveManager;
import unnamed.PreferenceUtil;
import unnamed.StorageUtil;

/**
 * The editor from its own start, as the camera screens open it: with a picked photo (a file URI)
 * or with the photo the camera just took. Its worker threads are waited for by polling.
 */
@RunWith(RobolectricTestRunner.class)
public class HKProEditAdjustActivityTest {

    /**
     * Channels 40 and 200 stay clear of 0 and 255 by more than assertColor's tolerance of 23, so
     * clipping never decides a check.
     */
    private static final int RED = Color.rgb(200, 40, 40);
    private static final int GREEN = Color.rgb(40, 200, 40);
    private static final int BLUE = Color.rgb(40, 40, 200);
    /**
     * Upper bound for every wait on the editor; past it the polling helpers fail the test.
     */
    private static final long TIMEOUT_MS = 20000;

    private Application app;
    private Set<Thread> threadsBefore;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Snapshot of the threads alive before any editor starts; workersRunning skips them, so
        // runner threads and earlier threads never hold up settle.
        threadsBefore = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
    }

    // ---- the jobs

    @Test
    public void opensPickedPhotoScaledToTheEditingSize() throws Exception {
        // The 2400x1200 photo must be shown at 1920x960, a factor of 0.8 that keeps the 2:1 shape;
        // filter 10000 is the first list item, the original.
        Activity editor = openFromUri(writeJpeg(halves(2400, 1200, RED, BLUE)), 10000, 0.7f);

        Bitmap shown = shownPhoto(editor);
        assertEquals(1920, shown.getWidth());
        assertEquals(960, shown.getHeight());
        // x=100 lies in the red left half and x=1800 in the blue right half, which starts at 960.
        assertColor(RED, shown.getPixel(100, 480));
        assertColor(BLUE, shown.getPixel(1800, 480));
    }

    @Test
    public void opensCapturedPhotoTurnedByItsOrientationAndDropsItOnClose() throws Exception {
        // A 40x20 shot, left half red, is handed over as if just taken, with an EXIF orientation
        // in the "ori" extra.
        ActivityController<HKProEditAdjustActivity> controller =
                startFromCamera(halves(40, 20, RED, BLUE), 10003, 1f, ExifInterface.ORIENTATION_ROTATE_180);
        Activity editor = controller.get();

        // ROTATE_180 turns the photo a quarter clockwise: its left half goes to the top.
        Bitmap shown = shownPhoto(editor);
        // The turn swaps the sides to 20x40; red covers y 0..19 and blue y 20..39, so y=5 and y=35
        // sit well inside each.
        assertEquals(20, shown.getWidth());
        assertEquals(40, shown.getHeight());
        assertColor(RED, shown.getPixel(10, 5));
        assertColor(BLUE, shown.getPixel(10, 35));
        // The filter the camera passed (10003, fourth in the list) is the selected one.
        assertTrue(filterItem(editor, 3).isSelected());

        // Running the rest of the lifecycle must clear the bitmap that ImageSaveManager held for
        // the editor.
        controller.pause().stop().destroy();
        assertNull(ImageSaveManager.getInstance().getBitmap());
    }

    @Test
    public void tappedFilterIsAppliedAtTheStrengthOfTheFilterBar() throws Exception {
        Activity editor = openFromUri(writeJpeg(halves(40, 20, RED, BLUE)), 10000, 1f);

        filterItem(editor, 3).performClick(); // Mono
        // The filter renders on worker threads, so the test waits for them before reading
        // anything.
        settle();

        // The strength bar must appear once a filter is tapped. The expected grey follows from red
        // (200,40,40): 0.299×200 + 0.587×40 + 0.114×40 = 59.8 + 23.5 + 4.6 ≈ 88.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ly_seek_filter).getVisibility());
        // Mono at full strength: each pixel becomes its luminance.
        assertColor(Color.rgb(88, 88, 88), save(editor).getPixel(5, 10));
    }

    @Test
    public void appliedAdjustmentIsCommittedToThePhoto() throws Exception {
        Activity editor = openFromUri(writeJpeg(halves(40, 20, RED, BLUE)), 10000, 0.7f);

        // Saturation 0 on the adjust bar; btn_complet then commits it, so both halves must come
        // out grey in the saved file.
        adjustSaturation(editor, 0);
        click(editor, R.id.btn_complet);
        settle();

        Bitmap saved = save(editor);
        assertGrey(saved.getPixel(5, 10));
        assertGrey(saved.getPixel(35, 10));
    }

    @Test
    public void rotatesRightAndFlipsBothWays() throws Exception {
        // Top left red, bottom left green, right half blue; a filter at strength 0 keeps the colours.
        Bitmap photo = halves(40, 20, RED, BLUE);
        photo.eraseColor(BLUE);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 20; y++) {
                photo.setPixel(x, y, y < 10 ? RED : GREEN);
            }
        }
        Activity editor = openFromUri(writeJpeg(photo), 10001, 0f);

        click(editor, R.id.btn_rotate_right); // red top right, green top left, blue below
        click(editor, R.id.btn_flip_h);       // red top left, green top right
        click(editor, R.id.btn_flip_v);       // red bottom left, green bottom right, blue above

        Bitmap saved = save(editor);
        // The quarter turn makes the photo 20x40 and the flips keep that size. Traced, red ends in
        // columns 0..9 and green in 10..19 of the bottom square (rows 20..39), and blue fills rows
        // 0..19, hence the three sample points.
        assertEquals(20, saved.getWidth());
        assertEquals(40, saved.getHeight());
        assertColor(RED, saved.getPixel(4, 34));
        assertColor(GREEN, saved.getPixel(15, 34));
        assertColor(BLUE, saved.getPixel(10, 8));
    }

    @Test
    public void tappedTextureLightensThePhoto() throws Exception {
        // An all-blue photo, so any rise in red or green can only come from the texture.
        Activity editor = openFromUri(writeJpeg(halves(40, 20, BLUE, BLUE)), 10000, 1f);

        click(editor, R.id.btn_texture);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.fl_texture).getVisibility());
        // The scroll view's single child holds one view per texture; 3 matches
        // TextureInfoManager's list.
        ViewGroup textures = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.texture_scroll_view)).getChildAt(0);
        assertEquals(3, textures.getChildCount());
        textures.getChildAt(0).performClick(); // the warm light "Glow"
        settle();

        int pixel = save(editor).getPixel(20, 10);
        // Both channels start at 40, so each must end above 100.
        assertTrue("red lifted: " + Integer.toHexString(pixel), Color.red(pixel) > Color.red(BLUE) + 60);
        assertTrue("green lifted: " + Integer.toHexString(pixel), Color.green(pixel) > Color.green(BLUE) + 60);
    }

    @Test
    public void saveWritesTheEditedPhotoToTheAppFolderAndOpensSharing() throws Exception {
        Activity editor = openFromUri(writeJpeg(halves(40, 20, RED, BLUE)), 10000, 0.7f);

        Bitmap saved = save(editor);

        // The media scanner shadow records each scanned path; the saved file's parent must be the
        // app's photo folder.
        String path = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        assertEquals(new File(StorageUtil.getAppDir()), new File(path).getParentFile());
        assertEquals(40, saved.getWidth());
        assertColor(RED, saved.getPixel(5, 10));
        // A successful save brings up the share panel.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layout_share).getVisibility());
    }

    @Test
    public void shareSendsTheSavedPhotoToTheChosenApp() throws Exception {
        Activity editor = openFromUri(writeJpeg(halves(40, 20, RED, BLUE)), 10000, 0.7f);
        save(editor);
        // Installed into the shadow package manager, so the installed check in ShareUtil passes
        // for this target.
        install("com.tencent.mobileqq");

        // Share targets are found by their tag, the same kind of type string ShareItemListener
        // receives.
        editor.findViewById(R.id.share_scroll_view).findViewWithTag("SHARE_QQ").performClick();

        Intent sent = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // This target is sent by package, not by a named screen, so getPackage carries it.
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        Uri photo = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(new File(StorageUtil.getAppDir()), new File(photo.getPath()).getParentFile());
        // Decoding the URI's path again proves the shared file is the saved photo, with its red
        // half intact.
        assertColor(RED, BitmapFactory.decodeFile(photo.getPath()).getPixel(5, 10));
    }

    @Test
    public void thirdSaveOffersRatingAndFiveStarsOpenTheStorePage() throws Exception {
        // Two earlier saves are recorded, so the save below is the third.
        PreferenceUtil.putInt("SavePhotoTimes", 2);
        Activity editor = openFromUri(writeJpeg(halves(40, 20, RED, BLUE)), 10000, 0.7f);
        save(editor);

        Dialog rating = ratingDialog();
        // dialog_five_star_4 is the fifth star; five stars go straight to the store and close the
        // dialog.
        rating.findViewById(R.id.dialog_five_star_4).performClick();

        assertStorePageOpened();
        assertFalse(rating.isShowing());
    }

    // ---- the rules the jobs rest on

    @Test
    public void unreadablePhotoShowsErrorAndCloses() throws Exception {
        // No file exists at this URI, so the open fails and awaitOpened stops on isFinishing
        // rather than on a shown photo.
        Activity editor = openFromUri(Uri.fromFile(new File(app.getCacheDir(), "missing.jpg")), 10000, 0.7f);

        assertTrue(editor.isFinishing());
        assertEquals(app.getString(R.string.error_crop_image), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingTheAdjustBarRestoresThePhoto() throws Exception {
        Activity editor = openFromUri(writeJpeg(halves(40, 20, RED, BLUE)), 10000, 0.7f);

        adjustSaturation(editor, 0);
        // Closing instead of completing drops the pending saturation change, so the saved red is
        // untouched.
        click(editor, R.id.btn_close);

        assertColor(RED, save(editor).getPixel(5, 10));
    }

    @Test
    public void filterDoneCommitsTheShownPhoto() throws Exception {
        Activity editor = openFromUri(writeJpeg(halves(40, 20, RED, BLUE)), 10000, 1f);

        // Done comes before any filter output exists, then Mono and back to the original: the
        // saved photo must be the one shown, not Mono's.
        click(editor, R.id.btn_filter_done); // before any filter is rendered
        settle();
        filterItem(editor, 3).performClick(); // Mono
        settle();
        filterItem(editor, 0).performClick(); // back to the original
        settle();
        click(editor, R.id.btn_filter_done);
        settle();

        assertColor(RED, save(editor).getPixel(5, 10));
    }

    @Test
    public void failedSaveShowsErrorClosesProgressAndNoSharing() throws Exception {
        // A file where the photo folder should be: nothing can be written into it.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Makes sure the shared Pictures folder exists so the plain file can be created inside it.
        pictures.mkdirs();
        // StorageUtil sees HQCamera exist and returns this file's path as the folder, so writing
        // the photo fails.
        assertTrue(new File(pictures, "HQCamera").createNewFile());
        Activity editor = openFromUri(writeJpeg(halves(40, 20, RED, BLUE)), 10000, 0.7f);

        // The saved picture waits on the GL view's lock until the filter thumbnails, whose last
        // step also hides the progress dialog, are all made.
        Object glView = ((ViewGroup) editor.findViewById(R.id.gl_container)).getChildAt(0);
        // Holding the GL view's monitor keeps the save's worker waiting while settle(1) lets
        // everything else finish, leaving exactly that one worker alive; the final settle then
        // lets the save fail last.
        synchronized (glView) {
            click(editor, R.id.btn_save);
            settle(1);
        }
        settle();

        // On failure the save-failed toast must show, the share panel must stay hidden, and the
        // latest dialog, the progress one, must be closed.
        assertEquals(app.getString(R.string.photo_share_save_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.layout_share).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shareToMissingAppSaysSoAndSendsNothing() throws Exception {
        Activity editor = openFromUri(writeJpeg(halves(40, 20, RED, BLUE)), 10000, 0.7f);
        save(editor);

        // This app is not in the shadow package manager, so ShareUtil toasts and returns before
        // starting anything.
        editor.findViewById(R.id.share_scroll_view).findViewWithTag("SHARE_LINE").performClick();

        assertEquals("LINE is not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void fewerThanFiveStarsShowThemAndTheFifthStillOpensTheStore() throws Exception {
        PreferenceUtil.putInt("SavePhotoTimes", 2);
        Activity editor = openFromUri(writeJpeg(halves(40, 20, RED, BLUE)), 10000, 0.7f);
        save(editor);

        // dialog_five_star_2 is the third star; a rating below five opens a second dialog showing
        // it.
        ratingDialog().findViewById(R.id.dialog_five_star_2).performClick();

        Dialog given = ShadowDialog.getLatestDialog();
        assertTrue(given.isShowing());
        int[] stars = {R.id.dialog_five_star_0, R.id.dialog_five_star_1, R.id.dialog_five_star_2,
                R.id.dialog_five_star_3, R.id.dialog_five_star_4};
        // Stars 0..2 must be filled and 3..4 empty; a filled star's centre has blue below 100.
        for (int i = 0; i < 5; i++) {
            ImageView star = given.findViewById(stars[i]);
            Bitmap icon = ((BitmapDrawable) star.getDrawable()).getBitmap();
            int centre = icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
            assertEquals("star " + i, i < 3, Color.blue(centre) < 100); // filled stars are gold
        }
        // Fewer than five stars must not open the store.
        assertNull(shadowOf(app).getNextStartedActivity());

        given.findViewById(R.id.dialog_five_star_4).performClick();
        assertStorePageOpened();
    }

    // ---- helpers

    private Activity openFromUri(Uri uri, int filterId, float level) throws InterruptedException {
        // The URI travels as a string extra; the filter id and level go on through editorIntent.
        Intent intent = editorIntent(filterId, level)
                .putExtra(HKProEditAdjustActivity.EXTRA_IMAGE_URI, uri.toString());
        Activity editor = Robolectric.buildActivity(HKProEditAdjustActivity.class, intent).setup().get();
        awaitOpened(editor);
        return editor;
    }

    /** What the camera does: keeps the shot in ImageSaveManager, then opens the editor. */
    private ActivityController<HKProEditAdjustActivity> startFromCamera(Bitmap shot, int filterId, float level,
                                                                       int orientation) throws InterruptedException {
        // Order matters: the shot must be in ImageSaveManager before setup() starts the editor.
        ImageSaveManager.getInstance().saveBitmap(shot, new File(app.getCacheDir(), "shot.jpg").getPath(), false);
        Intent intent = editorIntent(filterId, level)
                .putExtra(HKProEditAdjustActivity.EXTRA_FROM_CAMERA, true)
                .putExtra("ori", orientation);
        ActivityController<HKProEditAdjustActivity> controller =
                Robolectric.buildActivity(HKProEditAdjustActivity.class, intent).setup();
        awaitOpened(controller.get());
        return controller;
    }

    private Intent editorIntent(int filterId, float level) {
        return new Intent(app, HKProEditAdjustActivity.class)
                .putExtra(HKProEditAdjustActivity.EXTRA_FILTER_ID, filterId)
                .putExtra(HKProEditAdjustActivity.EXTRA_FILTER_LEVEL, level);
    }

    /** Idles the main looper until the editor shows a photo or closes, then lets it settle. */
    private void awaitOpened(Activity editor) throws InterruptedException {
        ViewGroup container = editor.findViewById(R.id.gl_container);
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        // The GL container gets its first child once a photo opens; a failed open finishes the
        // activity instead, which also ends the wait.
        while (container.getChildCount() == 0 && !editor.isFinishing()) {
            assertTrue("the photo did not open", System.currentTimeMillis() < end);
            // Runs tasks posted by worker threads; the short sleep gives those threads time to
            // post.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        settle();
    }

    /**
     * Waits until every new worker thread has ended.
     */
    private void settle() throws InterruptedException {
        settle(0);
    }

    /**
     * Idles the main looper until only {@code held} of the editor's worker threads (started since
     * the test began) are alive and nothing is left to run on the main looper.
     */
    private void settle(int held) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            // Idling can start new workers, so both the count and the looper are checked after
            // each idle.
            shadowOf(Looper.getMainLooper()).idle();
            // held is how many workers may stay alive, e.g. 1 for the save blocked on the GL lock.
            if (workersRunning() == held && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            assertTrue("the editor did not settle", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    private int workersRunning() {
        int running = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Unnamed Java threads get names like Thread-3, so this counts them; named threads and
            // any present at setUp are skipped.
            if (thread.isAlive() && thread.getName().startsWith("Thread-") && !threadsBefore.contains(thread)) {
                running++;
            }
        }
        return running;
    }

    private static void click(Activity editor, int id) {
        // performClick is true only when a click listener ran, so a view without one fails here.
        assertTrue(editor.findViewById(id).performClick());
    }

    private static View filterItem(Activity editor, int index) {
        // The list view's first child is the row of items; index is the filter's position, e.g. 3
        // for the fourth.
        return ((ViewGroup) ((ViewGroup) editor.findViewById(R.id.filter_list_view)).getChildAt(0)).getChildAt(index);
    }

    /** The photo as opened: the comparison image the editor keeps over its GL view. */
    private static Bitmap shownPhoto(Activity editor) {
        ViewGroup container = editor.findViewById(R.id.gl_container);
        // Child 0 is the GL view (the lock test takes it) and child 1 the ImageView holding the
        // opened photo.
        return ((BitmapDrawable) ((ImageView) container.getChildAt(1)).getDrawable()).getBitmap();
    }

    /** Opens the adjust tab and the saturation bar, and moves the bar to progress. */
    private static void adjustSaturation(Activity editor, int progress) {
        click(editor, R.id.btn_adjust);
        click(editor, R.id.btn_saturation);
        // The bar must be visible before its progress is set, which proves the tab switch worked.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ly_seek_adjust).getVisibility());
        ((SeekBar) editor.findViewById(R.id.adjust_seekbar)).setProgress(progress);
    }

    /** Taps Save and returns the photo file it wrote (the one file scanned into the media store). */
    private Bitmap save(Activity editor) throws InterruptedException {
        click(editor, R.id.btn_save);
        settle();
        Set<String> scanned = ShadowMediaScannerConnection.getSavedPaths();
        // The shadow keeps every path scanned in this test, so a second save would make this size
        // 2 and fail.
        assertEquals(1, scanned.size());
        Bitmap saved = BitmapFactory.decodeFile(scanned.iterator().next());
        assertNotNull(saved);
        return saved;
    }

    /** The rating dialog, a second after the save that made it due. */
    private static Dialog ratingDialog() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        // btn_cancel tells the rating dialog apart from the progress dialog.
        assertNotNull(rating.findViewById(R.id.btn_cancel));
        return rating;
    }

    private void assertStorePageOpened() {
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The data must end with details?id= and this app's package, the store page of the app.
        assertTrue(store.getDataString(), store.getDataString().endsWith("details?id=" + app.getPackageName()));
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(PreferenceUtil.getBoolean("hasRateInSaveShareView1", false));
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // After this, getPackageInfo finds the package, which is all ShareUtil checks.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static Bitmap halves(int width, int height, int left, int right) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Left means x < width/2: for width 40, columns 0..19.
                bitmap.setPixel(x, y, x < width / 2 ? left : right);
            }
        }
        return bitmap;
    }

    private Uri writeJpeg(Bitmap bitmap) throws Exception {
        // Every call overwrites the same cache file; quality 100 keeps JPEG drift small.
        File file = new File(app.getCacheDir(), "picked.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** JPEG keeps colours only roughly. */
    private static void assertColor(int expected, int actual) {
        String message = Integer.toHexString(expected) + " ~ " + Integer.toHexString(actual);
        // Each channel may differ by at most 23, e.g. an expected 200 accepts 177..223.
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) < 24);
        assertTrue(message, Math.abs(Color.green(expected) - Color.green(actual)) < 24);
        assertTrue(message, Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
    }

    private static void assertGrey(int pixel) {
        String message = Integer.toHexString(pixel);
        // Grey means red and blue each within 7 of green; brightness is not checked.
        assertTrue(message, Math.abs(Color.red(pixel) - Color.green(pixel)) < 8);
        assertTrue(message, Math.abs(Color.blue(pixel) - Color.green(pixel)) < 8);
    }
}
