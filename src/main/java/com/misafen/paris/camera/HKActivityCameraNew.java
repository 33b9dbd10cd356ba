/*
 * Drives a full-screen camera screen that previews through a GL surface, takes a photo (at once or
 * after a countdown), records video from a long press until the next press, and passes the result
 * to an editor or a player activity. A tap or volume key goes handleCapture → capturePhoto →
 * cameraView.takePhoto. The onPhotoTaken callback then decodes, rotates, scales and optionally
 * crops the JPEG bytes on the executor, saves origin.jpg and opens HKProEditAdjustActivity. A long
 * press goes startRecording → a 100 ms Timer whose ticks reach TimerHandler on the main thread →
 * stopRecording → onRecordFinished, which opens the player or deletes the file. Accelerometer and
 * magnetometer events keep deviceOrientation current, and a delayed audio probe sets micAvailable,
 * which gates recording. layoutCameraViews sizes the preview and bars before it posts
 * MSG_OPEN_CAMERA, and the capture state held by cameraView decides whether a press stops a
 * recording or takes a photo.
 */
package com.misafen.paris.camera;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.FlurryAgent;
import com.haogxin.camera.hq.R;
import com.misafen.beautyui.RoundProgressBar;
import com.misafen.beautyui.gpuimage.sample.activity.ActivityMediaPlayerTest;
import com.misafen.fotoproedit.activity.HKProEditAdjustActivity;
import com.misafen.paris.application.InstaCameraApplication;
import com.misafen.paris.camera.adapter.FilterAdapter;
import com.misafen.paris.commonview.CircleProgressBar;
import com.misafen.paris.commonview.EnumState;
import com.misafen.paris.commonview.FilterListView;
import com.misafen.paris.commonview.SAutoBgFrameLayout;
import com.misafen.paris.main.photoselector.SinglePhotoSelectorActivity;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.cyberagent.android.gpuimage.camera.export.BeautyCameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.export.CameraCaptureActivity;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;

import unnamed.AppPrefs;
import unnamed.AppSettings;
import unnamed.AudioPermissionDialog;
import unnamed.BitmapDecoder;
import unnamed.CameraDisplayUtil;
import unnamed.CameraErrorDialog;
import unnamed.CameraMonitor;
import unnamed.CameraRotationUtil;
import unnamed.CountdownThread;
import unnamed.DensityUtil;
import unnamed.EventLogger;
import unnamed.FilterFactory;
import com.misafen.paris.camera.model.FilterInfo;
import unnamed.ImageSaveManager;
import unnamed.ImageSizeUtil;
import unnamed.PathUtil;
import unnamed.PermissionUtil;
import unnamed.PreferenceUtil;
import unnamed.StatsLogger;
import unnamed.StorageUtil;
import unnamed.ToastUtil;
import unnamed.VideoStorage;

/**
 * Implements the capture and operate callbacks of the GL camera view and the CameraMonitor
 * callback, so results come back through the overrides below such as onPhotoTaken,
 * onRecordFinished, onCameraError and onSurfaceReady. cameraView, cameraHandler, MSG_OPEN_CAMERA,
 * containerWidth, containerHeight, recorderReady and paused are used here but inherited.
 */
public class HKActivityCameraNew extends CameraCaptureActivity implements CameraGLSurfaceView.CameraCaptureCallBack, CameraGLSurfaceView.CameraOperateCallBack, CameraMonitor.Callback {
    public static String CAPTURE_STATE_KEY = "capture_state";
    /**
     * Audio sources the microphone probe tries in this order; the first one that yields an
     * initialized AudioRecord is used, so MIC is tried first and VOICE_RECOGNITION last.
     */
    private static final int[] AUDIO_SOURCES = new int[]{MediaRecorder.AudioSource.MIC, MediaRecorder.AudioSource.DEFAULT, MediaRecorder.AudioSource.CAMCORDER, MediaRecorder.AudioSource.VOICE_COMMUNICATION, MediaRecorder.AudioSource.VOICE_RECOGNITION};
    /**
     * Timestamp pattern for video file names, fixed to Locale.US so the digits do not follow the
     * device locale.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
    /**
     * Request codes that onRequestPermissionsResult switches on; requestCameraPermissions sends
     * the camera code for camera, microphone and storage together.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 245;
    private static final int RECORD_PERMISSION_REQUEST_CODE = 246;
    private String TAG = "ActivityCameraNew";
    private FrameLayout previewContainer;
    private FrameLayout captureBar;
    private CircleProgressBar progressRing;
    private TextView progressText;
    private TextView filterNameText;
    private ImageView tipImage;
    private FrameLayout touchBlocker;
    private ImageView waitImage;
    private View fillLightView;
    private FrameLayout filterContainer;
    private FilterListView filterListView;
    private SeekBar filterSeekBar;
    private TextView filterProgressText;
    private SensorEventListener sensorListener;
    private SensorManager sensorManager;
    private Sensor magnetSensor;
    private Sensor accelSensor;
    /**
     * Latest accelerometer values; null until the first accelerometer event, and the sensor
     * listener computes no angles while it is null.
     */
    float[] gravityValues;
    /**
     * Scratch outputs for SensorManager.getRotationMatrix and getOrientation, reused on each
     * sensor event; orientationAngles holds azimuth, pitch and roll in radians.
     */
    float[] rotationMatrix = new float[9];
    float[] inclinationMatrix = new float[9];
    float[] geomagneticValues = new float[3];
    float[] orientationAngles = new float[3];
    /**
     * Smoothed pitch and roll in whole degrees, written by smoothAngle and read by
     * computeOrientation.
     */
    private float averagePitch = 0.0f;
    private float averageRoll = 0.0f;

    // 稳定算法核心参数
    int smoothWindow = 1; // 值越大越稳定，但角度反应越慢
    /**
     * Sized from smoothWindow when the activity object is built, so smoothWindow has to be set
     * before these are allocated; smoothAngle shifts each array left and writes the newest angle
     * at the end.
     */
    private float[] pitchHistory = new float[smoothWindow]; // 保存 Pitch 历史记录
    private float[] rollHistory = new float[smoothWindow];  // 保存 Roll 历史记录
    /**
     * Shared by the filter and texture panel animations; while it is set, a further toggle of
     * either panel is ignored.
     */
    private boolean animating = false;
    /**
     * Lets the countdown fade animators change the ring's alpha; updateProgressVisibility(true)
     * clears it so an older fade stops touching the ring.
     */
    private boolean countdownVisible = false;
    private SensorEventListener rotationListener;
    private Sensor rotationSensor;
    private String pendingText = "";
    /**
     * Starts true and is overwritten by the probe result delivered to AudioProbeHandler;
     * startRecording refuses to record while it is false.
     */
    private boolean micAvailable = true;
    private AudioProbeHandler audioProbeHandler = new AudioProbeHandler();

    //state
    public int captureMode = 0;
    public final int REQUEST_PHOTO_PICK = 1243;
    /**
     * Orientations are kept as EXIF orientation values: the two landscape cases use ROTATE_90 and
     * ROTATE_270, the two portrait cases ROTATE_180 and NORMAL.
     */
    private final int ORIENTATION_LANDSCAPE_ANGLE = ExifInterface.ORIENTATION_ROTATE_90;
    private final int ORIENTATION_PORTRAIT_ANGLE = ExifInterface.ORIENTATION_ROTATE_180;
    private final int ORIENTATION_DEFAULT = ExifInterface.ORIENTATION_NORMAL;
    private final int ORIENTATION_REVERSE = ExifInterface.ORIENTATION_ROTATE_270;
    /**
     * Last result of computeOrientation, starting at the ROTATE_90 value; it goes to the editor as
     * the "ori" extra and feeds back into computeOrientation as its current state.
     */
    private int deviceOrientation = ORIENTATION_LANDSCAPE_ANGLE;
    /**
     * Index into cameraView.getFlashLightList(), advanced modulo the list size by the flash
     * button.
     */
    private int flashIndex = 0;
    private EnumState.TimeState timeState = EnumState.TimeState.TIME_NONE;
    private GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE beautyFilterType = null;
    /**
     * Filter strength from 0 to 1; the seek bar shows it as 0 to 100, and it is applied to the
     * preview and sent to the editor.
     */
    private float filterLevel = 0.7f;
    boolean active = true;
    private CaptureHandler captureHandler = new CaptureHandler();
    /**
     * True when the launching intent carried a MediaStore.EXTRA_OUTPUT URI, which is kept in
     * outputUri.
     */
    private boolean hasOutputUri = false;
    /**
     * Filter id sent to the editor and turned into a preview filter through
     * FilterFactory.getFilterType; onCreate reads it from the SelectedInfoId extra, falling back
     * to 10000.
     */
    private int selectedFilterId = 10000;
    /**
     * Turned off by a successful startRecording so flings do not change the filter mid-video;
     * stopRecording turns it back on.
     */
    private boolean gestureEnabled = true;
    private String filterName = "OR";
    private ImageView frameButton;
    private SAutoBgFrameLayout captureButton;
    private SAutoBgFrameLayout filterButton;
    private SAutoBgFrameLayout galleryButton;
    private SAutoBgFrameLayout textureButton;
    private FrameLayout recordTipLayout;
    private FrameLayout bottomBar;
    private RoundProgressBar captureProgressBar;
    private FrameLayout textureContainer;
    private HorizontalScrollView textureScrollView;
    private String videoPath;
    private Timer recordTimer;
    private ElapsedTimerTask elapsedTask;
    private TimerHandler timerHandler;
    /**
     * Counts ElapsedTimerTask runs, one per 100 ms, so 600 counts is about 60 seconds of
     * recording.
     */
    private int elapsedSeconds = 0;
    /**
     * Wall-clock start of the current recording in milliseconds; the progress ring and the 500 ms
     * minimum in stopRecording both measure from it.
     */
    private long recordStartTime = 0L;
    /**
     * Set when a recording is stopped too soon, so onRecordFinished deletes the file instead of
     * opening the player.
     */
    private boolean recordCancelled = false;
    private Uri outputUri;
    private int screenWidth;
    private int screenHeight;
    private ImageView flashButton;
    private ImageView switchCameraButton;
    private ImageView delayButton;
    private Button backButton;

    /**
     * Long press on the capture button toggles video: it stops a running recording, or starts one
     * from the photo or prepare state once camera, microphone and storage permissions are held.
     * Returning true consumes the press, so no click follows it.
     */
    private View.OnLongClickListener recordLongClickListener = new View.OnLongClickListener() {
        public boolean onLongClick(View view) {
            if (recordTipLayout != null) {
                recordTipLayout.setVisibility(View.GONE);
            }

            if (cameraView.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD) {

                stopRecording();
            } else if (cameraView.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD
                    || cameraView.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO) {
                // Without all three permissions the request is made and recording does not start;
                // the user has to long press again after granting.
                if (!PermissionUtil.hasPermissions(HKActivityCameraNew.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    requestCameraPermissions();
                    return true;
                }

                startRecording();
                EventLogger.logEvent("ActivityCamera_Video_Record_Clicked");
                if (filterContainer.getVisibility() == View.VISIBLE) {
                    animateFilterPanel(false);
                }
                // captureMode 1 marks this as a video so onRecordFinished opens the player.
                captureMode = 1;
            }

            return true;
        }
    };
    /**
     * One listener serves the delay, back, frame, filter, texture, gallery and capture buttons by
     * view id; whichever was pressed, the record tip is hidden afterwards.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btn_delay:
                    toggleTimer();
                    break;
                case R.id.btn_back:
                    finish();
                    FlurryAgent.logEvent("ActivityCamera_Back");
                    break;
                case R.id.btn_frame:
                    toggleFrameRatio();
                    break;
                case R.id.btn_filter:
                    animateFilterPanel(filterContainer.getVisibility() != View.VISIBLE);
                    break;
                case R.id.btn_texture:
                    animateTexturePanel(textureContainer.getVisibility() != View.VISIBLE);
                    break;
                case R.id.btn_gallery:
                    FlurryAgent.logEvent("ActivityCamera_PhotoSelectorClicked");
                    Intent intent = new Intent(HKActivityCameraNew.this, SinglePhotoSelectorActivity.class);
                    startActivityForResult(intent, REQUEST_PHOTO_PICK);
                    break;
                case R.id.btn_capture:
                    // A tap during a recording stops it, as the long press does; otherwise
                    // captureMode is set back to 0 before the capture, and onRecordFinished opens
                    // the player only when captureMode is not 0.
                    if (cameraView.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD) {

                        stopRecording();
                    } else {
                        captureMode = 0;
                        handleCapture();
                        EventLogger.logEvent("ActivityCamera_BtnShotClicked");
                    }
                    break;
            }

            if (recordTipLayout != null) {
                recordTipLayout.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Handles filter strip taps. Tapping the already selected item toggles the strength seek bar,
     * though position 0 never opens it; tapping another item opens the bar when the panel is
     * showing and applies that filter.
     */
    private FilterListView.CommonListener filterItemListener = new FilterListView.CommonListener() {

        @Override
        public void onItemClicked(int position, FilterInfo info, boolean selected) {
            Log.v("QTX", " ---- FilterList onItemClicked:" + position);

            if (selected) {
                if (filterSeekBar.getVisibility() == View.VISIBLE) {
                    animateFilterSeekBar(false);
                } else {
                    if (position != 0) {
                        animateFilterSeekBar(true);
                    }
                }
            } else {
                if (filterContainer.getVisibility() == View.VISIBLE) {
                    if (filterSeekBar.getVisibility() != View.VISIBLE && position != 0) {
                        animateFilterSeekBar(true);
                    }
                }

                // Null info only affects the seek bar; otherwise filterName, selectedFilterId and
                // the preview filter follow the tapped item, the click is logged and
                // showFilterName flashes its name.
                if (info != null) {
                    filterName = info.name;
                    logFilterEvent(true, filterName);
                    showFilterName(info.name);
                    selectedFilterId = info.id;
                    cameraView.setFilterLevel(filterLevel);
                    cameraView.setFilterType(FilterFactory.getFilterType(selectedFilterId));
                }
            }

        }
    };

    /**
     * Shows the record tip on the first launch and stores false under ShowRecordTips so later
     * launches keep it hidden; the flag is written before the tip is shown.
     */
    private void showRecordTipsOnce() {
        boolean showTips = PreferenceUtil.getBoolean("ShowRecordTips", true);

        if (showTips) {
            PreferenceUtil.putBoolean("ShowRecordTips", false);
            recordTipLayout.setVisibility(View.VISIBLE);
        } else {
            recordTipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the filter strip from FilterFactory.getFilterList and selects index 2 at start.
     */
    private void setupFilterList() {
        filterListView.setAdapter(new FilterAdapter(this, FilterFactory.getFilterList()));
        filterListView.setCommonListener(filterItemListener);
        filterListView.setSelectedByIndex(2);
        Log.v("QTX", " ----- RandomSelected:");
    }

    /**
     * Starts the preview with autofocus, the current filterLevel, no filter type and no softening;
     * nothing happens when cameraView is null.
     */
    private void applyCameraDefaults() {
        if (cameraView != null) {
            cameraView.setUseAutoFocus(true);
            cameraView.setFilterLevel(filterLevel);
            cameraView.setFilterType(null);
            cameraView.setSoftenLevel(0.0f);
        }
    }

    private void hideFilterPanel() {
        if (filterContainer.getVisibility() == View.VISIBLE) {
            animateFilterPanel(false);
        }
    }

    /**
     * Cycles the preview between 1:1 and 4:3, treating Ratio_none like 4:3 so it goes to 1:1. The
     * video size follows the preview ratio, and updateButtonTheme picks white icons for 4:3 and
     * dark ones for 1:1. Other ratios leave everything unchanged.
     */
    private void toggleFrameRatio() {
        CameraGLSurfaceView.EnumPreviewRatio ratio = cameraView.getPreviewRatio();

        if (ratio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one) {
            frameButton.setImageResource(R.drawable.btn_frame_three2four_white);
            cameraView.setPreviewRatio(CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three);
            cameraView.updateVideoSize(CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three);
            updateButtonTheme(true);
        } else if (ratio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three
                || ratio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_none) {
            frameButton.setImageResource(R.drawable.btn_frame_one2one);
            cameraView.setPreviewRatio(CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one);
            cameraView.updateVideoSize(CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one);
            updateButtonTheme(false);
        }
    }

    /**
     * Sets up a full-screen window, attaches the GL preview with this activity as capture and
     * operate callback, applies sound and size settings, binds views and listeners, then schedules
     * the first layout pass and the microphone probe. requestWindowFeature comes before
     * setContentView, as the platform requires.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camera_new_main_hk);

        if (getIntent() != null) {
            selectedFilterId = getIntent().getIntExtra("SelectedInfoId", 10000);
        }
        this.cameraMonitor = new CameraMonitor.Impl(this);
        BeautyCameraGLSurfaceView mCameraGLSurfaceView = (BeautyCameraGLSurfaceView) findViewById(R.id.cameraPreview_surfaceView);
        mCameraGLSurfaceView.setCameraCaptureCallBack(this);
        mCameraGLSurfaceView.setCameraOperateCallBack(this);
        super.attachCameraView(mCameraGLSurfaceView, this, true);
        boolean isSoundOn = AppSettings.getBoolean(AppSettings.KEY_CAMERA_SOUND, this, false);
        cameraView.setSoundOn(isSoundOn);
        cameraView.setVideoBgColor(1.0f, 1.0f, 1.0f);
        // Screen size is read before initCameraState, which gets it together with the photo state
        // as the starting capture state.
        readDisplaySize();
        initCameraState(screenWidth, screenHeight, CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO);
        // Requests a 1440x1080 preview; logPreviewRatio later compares this desired ratio with the
        // one the view reports.
        cameraView.setDesiredPreviewSize(1440, 1080);
        if (getIntent().getExtras() != null) {
            outputUri = ((Uri) (getIntent().getExtras().getParcelable(MediaStore.EXTRA_OUTPUT)));
            hasOutputUri = outputUri != null;
        }

        this.switchCameraButton = findViewById(R.id.img_switch_camera);
        this.flashButton = findViewById(R.id.img_flash_camera);
        this.delayButton = findViewById(R.id.btn_delay);
        this.previewContainer = findViewById(R.id.cameraPreview_afl);
        this.captureBar = findViewById(R.id.bar_capturePhoto);
        this.progressRing = findViewById(R.id.circleProgressBar);
        this.progressText = findViewById(R.id.progressBarText);
        this.filterNameText = findViewById(R.id.filterText);
        this.tipImage = findViewById(R.id.takepicTip);
        this.backButton = findViewById(R.id.btn_back);
        this.touchBlocker = findViewById(R.id.notouchcontainer);
        touchBlocker.setVisibility(View.INVISIBLE);
        this.waitImage = findViewById(R.id.img_wait_take_photo);
        this.fillLightView = findViewById(R.id.view_filllight_use);
        fillLightView.setVisibility(View.INVISIBLE);
        this.filterContainer = findViewById(R.id.ly_filter_container);
        this.filterListView = findViewById(R.id.filter_list_view);
        this.frameButton = findViewById(R.id.btn_frame);
        this.filterSeekBar = findViewById(R.id.filter_seekbar);
        // The seek bar works in whole percent, so filterLevel 0.7 starts it at 70.
        this.filterSeekBar.setMax(100);
        this.filterSeekBar.setProgress((int) (filterLevel * 100));
        this.filterSeekBar.setOnSeekBarChangeListener(filterSeekBarListener);
        this.filterProgressText = findViewById(R.id.tv_filter_progress);
        this.recordTipLayout = findViewById(R.id.layout_tip_record);
        this.captureButton = findViewById(R.id.btn_capture);
        this.filterButton = findViewById(R.id.btn_filter);
        this.galleryButton = findViewById(R.id.btn_gallery);
        this.textureButton = findViewById(R.id.btn_texture);
        this.bottomBar = findViewById(R.id.bottom_action_bar);
        this.captureProgressBar = findViewById(R.id.round_progressbar);
        this.textureContainer = findViewById(R.id.ly_texture_container);
        this.textureScrollView = findViewById(R.id.texture_scroll_view);

        // The capture button has both listeners: a short tap goes to clickListener and a long
        // press to recordLongClickListener.
        captureButton.setOnLongClickListener(recordLongClickListener);
        captureButton.setOnClickListener(clickListener);
        filterButton.setOnClickListener(clickListener);
        galleryButton.setOnClickListener(clickListener);
        textureButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        switchCameraButton.setOnClickListener(switchClickListener);
        flashButton.setOnClickListener(flashClickListener);
        frameButton.setOnClickListener(clickListener);
        delayButton.setOnClickListener(clickListener);
        // Created here on the main thread, so ticks posted by ElapsedTimerTask from the Timer
        // thread are handled on the UI thread.
        timerHandler = new TimerHandler();
        applyCameraDefaults();
        mCameraGLSurfaceView.setOnTouchListener(touchListener);
        gestureDetector = new GestureDetector(this, gestureListener);
        // Preview and bar sizes depend on measured views and preview dimensions, so they are set
        // later in a global layout listener.
        layoutCameraViews();
        tipImage.setVisibility(View.INVISIBLE);
        setupFilterList();
        showRecordTipsOnce();
        // The microphone check starts one second later on a background thread.
        scheduleMicProbe();
    }

    private GestureDetector gestureDetector;
    /**
     * Feeds preview touches to the gesture detector and returns true for every touch on the
     * preview, so the fling and tap callbacks receive whole gestures.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int id = view.getId();
            if (id == R.id.cameraPreview_surfaceView) {
                gestureDetector.onTouchEvent(motionEvent);
            }

            return true;
        }
    };
    /**
     * Horizontal flings step through the filter list and a confirmed single tap closes the filter
     * panel; flings do nothing while gestureEnabled is false during recording.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (gestureEnabled) {
                float x1 = e1.getX();
                float x2 = e2.getX();
                float y1 = e1.getY();
                float y2 = e2.getY();
                float diffX = Math.abs(x2 - x1);
                float diffY = Math.abs(y2 - y1);

                // A fling counts when horizontal travel beats vertical travel by more than 50 px.
                // Example: from x 600 to x 400 with 30 px vertical drift gives 200 - 30 = 170, and
                // since x1 - x2 = 200 > 50 the list moves with nextOneSelected(true).
                if (diffX - diffY > 50 && Math.abs(velocityX) > 0) {
                    if (x1 - x2 > 50) {
                        filterListView.nextOneSelected(true);
                        Log.v(TAG, "ScreenSliderRight");

                    } else if (x2 - x1 > 50) {
                        filterListView.nextOneSelected(false);
                        Log.v(TAG, "ScreenSliderLeft");
                    }
                }

            }

            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        // Confirmed taps, which the detector reports only when no double tap follows, close the
        // filter panel if it is open.
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            hideFilterPanel();
            return true;
        }
    };

    /**
     * Reads the window size in pixels through the older Display getters into screenWidth and
     * screenHeight.
     */
    private void readDisplaySize() {
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
    }

    /**
     * White icons go over the 4:3 layout and dark ones over 1:1; flash and delay icons are
     * refreshed too because they pick their colour from the preview ratio themselves.
     */
    private void updateButtonTheme(boolean whiteTheme) {

        if (whiteTheme) {
            backButton.setBackgroundResource(R.drawable.btn_back_white);
            switchCameraButton.setImageResource(R.drawable.btn_cam_switch_white);
        } else {
            backButton.setBackgroundResource(R.drawable.btn_back);
            switchCameraButton.setImageResource(R.drawable.btn_cam_switch);
        }

        updateFlashButton(flashIndex);
        updateDelayIcon(timeState);
    }

    /**
     * The timer toggles only between none and 3 seconds; notifyTimeChanged then shows the new
     * value and passes it to a running countdown.
     */
    private void toggleTimer() {

        if (timeState == EnumState.TimeState.TIME_NONE) {
            timeState = EnumState.TimeState.TIME_3;
        } else {
            timeState = EnumState.TimeState.TIME_NONE;
        }

        updateDelayIcon(timeState);
        notifyTimeChanged();
    }

    /**
     * Plays animRes on target. The view is made visible first so the animation shows, and is set
     * INVISIBLE at the end only when visible is false.
     */
    private void fadeView(final View target, int animRes, final boolean visible) {
        target.setVisibility(View.VISIBLE);
        Animation fadeAnim = AnimationUtils.loadAnimation(InstaCameraApplication.appContext, animRes);
        fadeAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation anim) {
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {

                if (!visible) {
                    target.setVisibility(View.INVISIBLE);
                }
            }
        });
        target.startAnimation(fadeAnim);
    }

    /**
     * Maps seek bar progress 0..100 to filterLevel 0..1 and applies it to the preview at once; the
     * number label shows only while the thumb is being dragged.
     */
    private SeekBar.OnSeekBarChangeListener filterSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            filterLevel = progress / 100.0f;
            cameraView.setFilterLevel(filterLevel);
            Log.d("QTX", "onProgressChanged:" + progress);
            updateFilterLabel(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            filterProgressText.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            filterProgressText.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Moves the number label to follow the thumb: left margin = 40 dp + (bar width - 37 dp) *
     * value / 100. Example at density 3 with a 900 px bar and value 50: 120 + (int)(789 * 0.5) =
     * 514 px.
     */
    private void updateFilterLabel(int value) {
        filterProgressText.setText(String.valueOf(value));

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) filterProgressText.getLayoutParams();

        int offsetX = DensityUtil.dip2px(this, 40) + (int) ((filterSeekBar.getWidth() - DensityUtil.dip2px(this, 37)) * value / 100.0f);
        params.leftMargin = offsetX;
        filterProgressText.requestLayout();
    }

    /**
     * The icon refresh is posted with runOnUiThread so it runs on the UI thread whichever thread
     * delivers this callback.
     */
    @Override
    public void onFlashModesChanged() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                updateFlashButton(flashIndex);
            }
        });
    }

    /**
     * Marks the screen inactive, which onRecordFinished checks before opening the player, stops
     * the orientation sensors and resets the capture button to its photo look.
     */
    @Override
    protected void onPause() {
        super.onPause();
        active = false;
        Log.i(TAG, "onPause complete");
        unregisterSensors();
        captureButton.setBackgroundResource(R.drawable.btn_cam);
        captureProgressBar.setVisibility(View.INVISIBLE);
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Back first closes an open filter panel; with the panel hidden it finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (filterContainer.getVisibility() == View.VISIBLE) {
            animateFilterPanel(false);
            return;
        } else {
            finish();
        }
    }

    /**
     * The three volume keys act as a shutter: they stop a running recording or take a photo, and
     * return true so the key is consumed; other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean return_value = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_MUTE:

                if (cameraView.getCaptureState() ==
                        CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD) {

                    stopRecording();
                } else {
                    captureMode = 0;
                    handleCapture();
                    FlurryAgent.logEvent("ActivityCamera_VOLUME");
                }
                return_value = true;
                break;

            default:
                return_value = super.onKeyDown(keyCode, event);
                break;
        }
        return return_value;
    }

    /**
     * Sets the display orientation for the current lens before super.onResume, clears leftover
     * temp photos, restarts the sensors and restarts the preview when camera permission is held.
     */
    @Override
    protected void onResume() {
        cameraView.setCamDisplayOrientation(CameraDisplayUtil.getDisplayOrientation(this, cameraView.isFrontFacing()));
        super.onResume();
        clearTempPhotos(this);
        registerSensors();
        this.fillLightView.setVisibility(View.INVISIBLE);
        paused = false;
        active = true;

        // Without camera permission the preview stays stopped until onRequestPermissionsResult
        // sees CAMERA granted.
        if (PermissionUtil.hasPermissions(HKActivityCameraNew.this, new String[]{Manifest.permission.CAMERA})) {
            resumePreview();
        }

        ImageSaveManager.getInstance().prepare();

        logPreviewRatio();
    }

    /**
     * Logs the reported preview aspect against the requested one while KEY_FIRST_PREVIEW is true,
     * then clears it. Example: a 1440x1080 preview with the 1440x1080 request logs "0.75" for
     * both.
     */
    private void logPreviewRatio() {
        if (AppPrefs.getBoolean(AppPrefs.KEY_FIRST_PREVIEW, true)) {
            float previewRatio = (float) cameraView.getPreviewHeight() / cameraView.getPreviewWidth();
            float desiredRatio = (float) cameraView.getDesiredHeight() / cameraView.getDesiredWidth();
            StatsLogger.logPreviewRatio(String.valueOf(previewRatio), String.valueOf(desiredRatio));
            AppPrefs.putBoolean(AppPrefs.KEY_FIRST_PREVIEW, false);
        }
    }

    /**
     * Prepares the countdown ring before a capture: with a timer set it resets alpha and progress
     * and shows the ring; with no timer, or when visible is false, it hides the ring. Clearing
     * countdownVisible stops older fade animators from changing it.
     */
    private void updateProgressVisibility(boolean visible) {
        if (visible) {
            progressRing.clearAnimation();
            countdownVisible = false;
            progressRing.setAlpha(1.0f);
            if (timeState != EnumState.TimeState.TIME_NONE) {
                progressRing.setVisibility(View.VISIBLE);
                progressRing.setProgress(0);
            } else {
                progressRing.setVisibility(View.GONE);
            }
        } else {

            progressRing.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the icon for flash mode index and applies that mode to the camera. An empty mode list
     * disables the button and shows flash off; an index at or past the list size changes nothing.
     * "torch" shares the "on" icon, and a mode outside these four only makes the button clickable.
     */
    private void updateFlashButton(int index) {
        ArrayList<String> flashModes = cameraView.getFlashLightList();

        // whiteIcons is true for every ratio except 1:1.
        boolean whiteIcons = cameraView.getPreviewRatio() != CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one;
        if (flashModes.size() == 0) {
            flashButton.setClickable(false);
            flashButton.setImageResource(whiteIcons ? R.drawable.btn_flashoff_white : R.drawable.btn_flashoff);
        } else if (index < flashModes.size()) {
            flashButton.setClickable(true);
            if (flashModes.get(index).equals("auto")) {
                flashButton.setImageResource(whiteIcons ? R.drawable.btn_flashauto_white : R.drawable.btn_flashauto);
                cameraView.setCameraFlashlight("auto");
            }
            if (flashModes.get(index).equals("off")) {
                flashButton.setImageResource(whiteIcons ? R.drawable.btn_flashoff_white : R.drawable.btn_flashoff);

                cameraView.setCameraFlashlight("off");
            }
            if (flashModes.get(index).equals("on")) {
                flashButton.setImageResource(whiteIcons ? R.drawable.btn_flashon_white : R.drawable.btn_flashon);

                cameraView.setCameraFlashlight("on");
            }

            if (flashModes.get(index).equals("torch")) {
                flashButton.setImageResource(whiteIcons ? R.drawable.btn_flashon_white : R.drawable.btn_flashon);
                cameraView.setCameraFlashlight("torch");
            }

        }
    }

    private void updateDelayIcon(EnumState.TimeState state) {
        boolean whiteIcons = cameraView.getPreviewRatio() != CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one;
        if (state == EnumState.TimeState.TIME_NONE) {
            delayButton.setImageResource(whiteIcons ? R.drawable.btn_delay_white : R.drawable.btn_delay);
        } else {
            delayButton.setImageResource(whiteIcons ? R.drawable.btn_delay3_white : R.drawable.btn_delay3);
        }
    }

    /**
     * A tap moves to the next mode and wraps around. Example with four modes: index 3 becomes 4 %
     * 4 = 0. Taps do nothing when the camera reports no modes.
     */
    private View.OnClickListener flashClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            {
                if (cameraView.getFlashLightList().size() != 0) {
                    flashIndex++;
                    flashIndex = flashIndex % cameraView.getFlashLightList().size();
                    updateFlashButton(flashIndex);
                    FlurryAgent.logEvent("ActivityCamera_BtnFlash");
                }
            }
        }
    };
    private View.OnClickListener switchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FlurryAgent.logEvent("ActivityCamera_BtnSwitch");
            // The orientation is computed for the camera about to become active, which is why it
            // uses !isFrontFacing() before switchCamera() switches cameras.
            cameraView.setCamDisplayOrientation(CameraDisplayUtil.getDisplayOrientation(HKActivityCameraNew.this, !cameraView.isFrontFacing()));

            // After the switch the taking-photo flag is cleared and flashIndex is applied again
            // through updateFlashButton.
            switchCamera();
            cameraView.setIsTakingPhoto(false);
            updateFlashButton(flashIndex);
        }
    };

    /**
     * Shows the filter name: a 300 ms pass scales the text from 1.0 to 1.2 while fading it in,
     * then a second 300 ms animator fades it out and hides it. Earlier view animations on the text
     * are cleared first.
     */
    private void showFilterName(String filterName) {
        filterNameText.clearAnimation();
        filterNameText.setText(filterName);
        ObjectAnimator anim = ObjectAnimator.ofFloat(filterNameText, "anim",
                new float[]{0f, 1f}).setDuration(300);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float proxy = (float) valueAnimator.getAnimatedValue();
                //文字缩放和渐显动画
                filterNameText.setScaleX(1f + 0.2f * proxy);
                filterNameText.setScaleY(1f + 0.2f * proxy);
                filterNameText.setAlpha(proxy);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ObjectAnimator animDismiss = ObjectAnimator.ofFloat(filterNameText, "alpha",
                        new float[]{1f, 0f}).setDuration(300);
                animDismiss.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        filterNameText.setVisibility(View.INVISIBLE);
                    }
                });
                animDismiss.start();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                filterNameText.setVisibility(View.VISIBLE);
            }
        });
        anim.start();
    }

    /**
     * Shows the countdown text with the ring: both fade in over one second, then out over one
     * second, and end hidden at full alpha. countdownVisible gates the alpha updates and hiding
     * the ring, so updateProgressVisibility can stop a running fade from touching it.
     */
    private void showCountdown(String text) {
        progressText.clearAnimation();
        progressRing.clearAnimation();
        progressText.setText(text);

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (countdownVisible) {
                    float proxy = (float) valueAnimator.getAnimatedValue();

                    progressRing.setAlpha(proxy);
                    progressText.setAlpha(proxy);
                }
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                progressText.setVisibility(View.VISIBLE);
                progressRing.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ValueAnimator disAnim = ValueAnimator.ofFloat(1f, 0f);
                disAnim.setDuration(1000);
                disAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        if (countdownVisible) {
                            float proxy = (float) valueAnimator.getAnimatedValue();
                            progressRing.setAlpha(proxy);
                            progressText.setAlpha(proxy);
                        }
                    }
                });
                disAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (countdownVisible)
                            progressRing.setVisibility(View.INVISIBLE);
                        progressText.setVisibility(View.INVISIBLE);
                        progressRing.setAlpha(1.0f);
                        progressText.setAlpha(1.0f);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        if (countdownVisible)
                            progressRing.setVisibility(View.INVISIBLE);
                        progressText.setVisibility(View.INVISIBLE);
                        progressRing.setAlpha(1.0f);
                        progressText.setAlpha(1.0f);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                disAnim.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                progressText.setVisibility(View.INVISIBLE);
                progressRing.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
        countdownVisible = true;
    }

    /**
     * Non-null while a countdown thread exists; CaptureHandler sets it back to null on end (0) and
     * stop (2).
     */
    private CountdownThread countdownThread = null;

    /**
     * Runs photo decoding and saving off the UI thread.
     */
    final ExecutorService executor = Executors.newCachedThreadPool();
    private int photoCount = 0;

    /**
     * Shows or hides the ring first. With no timer the photo is taken at once; with a timer, a
     * press with no thread starts a countdown, a press during a running one cancels it, and
     * otherwise the existing thread is asked to restart.
     */
    private void handleCapture() {
        Log.i(TAG, "onCaptureClick: ");

        updateProgressVisibility(true);

        if (timeState == EnumState.TimeState.TIME_NONE) {
            capturePhoto();
        } else {

            if (countdownThread == null)
                startCountdown();
            else if (countdownThread.isRunning())
                countdownThread.cancelCountdown();
            else
                countdownThread.restartCountdown();
        }
    }

    /**
     * Shows the current delay as text and passes it to the countdown thread if one exists; the
     * countdown's onTick calls it as well.
     */
    private void notifyTimeChanged() {

        updateCountdownLabel();

        if (countdownThread != null) {
            countdownThread.setTimeState(timeState);
        }
    }

    /**
     * Only a non-empty label, 1, 2, 3 or 5, starts the fade animation; TIME_NONE shows nothing.
     */
    private void updateCountdownLabel() {
        String text = "";
        switch (timeState) {
            case TIME_NONE:
                text = "";
                break;
            case TIME_1:
                text = "1";
                break;
            case TIME_2:
                text = "2";
                break;
            case TIME_3:
                text = "3";
                break;
            case TIME_5:
                text = "5";
                break;
            default:
                break;
        }

        if (text != null && text.length() > 0) {
            showCountdown(text);
        }
    }

    /**
     * The new thread reports through captureHandler with message codes 0 to 4 and calls onTick,
     * which refreshes the label.
     */
    private void startCountdown() {
        countdownThread = new CountdownThread(this, timeState, captureHandler, new CountdownThread.Listener() {

            @Override
            public void onTick() {
                notifyTimeChanged();
            }
        });
        countdownThread.start();
    }

    /**
     * Receives countdown messages on the main thread, as it is created with the activity: 0 ends
     * the countdown and marks it ready, 1 advances the ring, 2 drops the thread after a photo or
     * stop, 3 starts a new countdown only when ready, 4 shows the switch-camera button again.
     */
    public class CaptureHandler extends Handler {
        public boolean ready = false;

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0: // end
                {
                    countdownThread = null;
                    ready = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateProgressVisibility(false);
                            switchCameraButton.setVisibility(View.VISIBLE);

                        }
                    });
                    break;
                }
                case 1:
                    //tick
                {
                    // The ring moves one step per tick and wraps to 0 on reaching getMaxProgress;
                    // the switch-camera button stays hidden while ticks arrive.
                    int progress = progressRing.getProgress() + 1;
                    progressRing.setProgress(progress);
                    if (progress == progressRing.getMaxProgress()) {
                        progressRing.setProgress(0);
                    }
                    switchCameraButton.setVisibility(View.INVISIBLE);
                    break;
                }

                case 2: //stoped
                {
                    countdownThread = null;
                    ready = false;
                    switchCameraButton.setVisibility(View.VISIBLE);
                    break;
                }
                case 3: //restart countdown

                {
                    if (ready) {
                        startCountdown();
                    }
                    break;
                }
                case 4: {
                    switchCameraButton.setVisibility(View.VISIBLE);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Presses while a photo is in progress are ignored. The blinking started here stops in
     * onPhotoTaken(byte[]).
     */
    public void capturePhoto() {
        if (!cameraView.getIsTakingPhoto()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fadeView(tipImage, R.anim.fade_out, false);
                }
            });
            startShotAnimation();
            cameraView.takePhoto();
        }
    }

    /**
     * Receives the captured JPEG bytes. UI reset is posted to the UI thread, the preview stops,
     * and the executor builds the final bitmap so decoding does not run on the calling thread.
     */
    @Override
    public void onPhotoTaken(final byte[] data) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopShotAnimation();
                fillLightView.setVisibility(View.INVISIBLE);
            }
        });
        photoCount++;
        // Message 2 clears countdownThread and ready in CaptureHandler, so the next timed press
        // starts a fresh countdown.
        captureHandler.sendEmptyMessage(2);
        // Stays visible until openEditor sets it INVISIBLE again.
        touchBlocker.setVisibility(View.VISIBLE);
        // The preview stays stopped while the image is processed; onResume restarts it through
        // resumePreview.
        cameraView.stopPreview();

        executor.execute(new Runnable() {
            public void run() {
                int size = ImageSizeUtil.getMaxSize(1);
                Bitmap tmpBitmap = BitmapDecoder.decode(data, data, size, size);
                Matrix matrix = new Matrix();
                // Rotation comes from CameraRotationUtil for the current lens, and front-camera
                // shots are also mirrored horizontally.
                int rotation = CameraRotationUtil.getPictureRotation(cameraView.isFrontFacing());
                matrix.postRotate(rotation);
                if (cameraView.isFrontFacing()) {
                    matrix.postScale(-1, 1);
                }

                Bitmap realImage = Bitmap.createBitmap(tmpBitmap, 0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight(), matrix, true);
                int width = realImage.getWidth();
                int height = realImage.getHeight();

                // Fits the long side to size while keeping the aspect. Example with size 2048 and
                // a 3000x4000 image: scale 0.75, height becomes 2048 and width (int)(2048 * 0.75)
                // = 1536.
                if (realImage != null && Math.max(realImage.getWidth(), realImage.getHeight()) > size) {
                    float scale = (float) realImage.getWidth() / (float) realImage.getHeight();

                    if (scale > 1f) {
                        if (width > size) {
                            width = size;
                        }
                        height = (int) (width / scale);
                    } else {
                        if (height > size) {
                            height = size;
                        }
                        width = (int) (height * scale);
                    }
                }

                // 宽高取偶数
                if (width % 2 != 0 || height % 2 != 0) {
                    // Odd sides lose one pixel, so 1537x2049 becomes 1536x2048.
                    if (width % 2 != 0) {
                        width -= 1;
                    }

                    if (height % 2 != 0) {
                        height -= 1;
                    }
                }

                // Rescales to the computed size; without a downscale and with even sides the size
                // stays as it was.
                realImage = Bitmap.createScaledBitmap(realImage, width, height, true);

                Log.i(TAG, "realImage.width:+" + realImage.getWidth() + " height:" + realImage.getHeight());
                // For 1:1 the centred square is cut out. Example 1536x2048: offX 0, offY (2048 -
                // 1536) / 2 = 256, side 1536.
                if (cameraView.getPreviewRatio() == CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one) {
                    int offX = width > height ? (width - height) / 2 : 0;
                    int offY = width > height ? 0 : (height - width) / 2;
                    int len = width > height ? height : width;

                    realImage = Bitmap.createBitmap(realImage, offX, offY, len, len);
                }

                // The bitmap goes to ImageSaveManager as origin.jpg in the app file path, then the
                // editor opens on the UI thread without an image URI and with EXTRA_FROM_CAMERA
                // true.
                String originPath = PathUtil.getFilePath(InstaCameraApplication.appContext, "origin.jpg");
                ImageSaveManager.getInstance().saveBitmap(realImage, originPath, false);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logCameraEvent();
                        openEditor(false, null);
                    }
                });
            }
        });
    }

    private void logCameraEvent() {
        StatsLogger.logEditSource("Camera");
    }

    /**
     * Opens HKProEditAdjustActivity with the current filter id, filterLevel and deviceOrientation.
     * pick true means the image came from the gallery: its URI is attached, no filter event is
     * logged and EXTRA_FROM_CAMERA is false. Exceptions are printed and logged, not rethrown.
     */
    private void openEditor(boolean pick, Uri uri) {
        try {
            if (!pick) {
                logFilterEvent(false, filterName);
            }

            Intent intent = new Intent(this, HKProEditAdjustActivity.class);
            intent.putExtra(HKProEditAdjustActivity.EXTRA_FILTER_ID, selectedFilterId);
            intent.putExtra(HKProEditAdjustActivity.EXTRA_FILTER_LEVEL, filterLevel);
            intent.putExtra("ori", deviceOrientation);
            if (uri != null) {
                intent.putExtra(HKProEditAdjustActivity.EXTRA_IMAGE_URI, uri.toString());
            }

            intent.putExtra(HKProEditAdjustActivity.EXTRA_FROM_CAMERA, !pick);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, 0);

            // After the editor starts, photoCount is reset and touchBlocker hidden, ready for the
            // return to this screen.
            System.gc();
            photoCount = 0;
            touchBlocker.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }


    /**
     * Sends preview height as video_width and preview width as video_height, the same swap
     * layoutCameraViews applies to the preview size; captureMode goes back to 0 afterwards.
     */
    public void openVideoPlayer(String videoPath) {
        Intent intent = new Intent(this, ActivityMediaPlayerTest.class);
        Bundle bundle = new Bundle();
        bundle.putString("movie_name", videoPath);
        bundle.putInt("video_width", cameraView.getPreviewHeight());
        bundle.putInt("video_height", cameraView.getPreviewWidth());

        intent.putExtras(bundle);

        startActivity(intent);
        captureMode = 0;
    }

    /**
     * Restarts the preview only when the view holds a camera, and clears the taking-photo flag;
     * exceptions go to the crash log.
     */
    private void resumePreview() {
        try {
            if (cameraView.getCamera() != null) {
                cameraView.resumeAll();
                cameraView.getCamera().startPreview();
                cameraView.setIsTakingPhoto(false);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Deletes the entries directly inside camera_photo_temp under the app directory without
     * descending into subdirectories; exceptions go to the crash log.
     */
    private static void clearTempPhotos(Context context) {
        try {
            final File tempDir = new File(StorageUtil.getAppDir() + "/camera_photo_temp");
            if (tempDir.exists() && tempDir.isDirectory()) {
                String[] tempFiles = tempDir.list();
                for (int i = 0; i < tempFiles.length; i++) {
                    File tempFile = new File(tempDir, tempFiles[i]);
                    tempFile.delete();
                }
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * Once the preview size is known, sizes the preview, capture bar, bottom bar, filter panel,
     * seek bar, value label, tip and top buttons, then asks the camera handler to open the camera.
     * Passes with a zero preview size are skipped, and the listener removes itself only after a
     * pass that did the work.
     */
    private void layoutCameraViews() {
        captureBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {

                if (cameraView.getPreviewHeight() != 0 && cameraView.getPreviewWidth() != 0) {
                    int sH = getResources().getDisplayMetrics().heightPixels;
                    int sW = getResources().getDisplayMetrics().widthPixels;

                    // Scales a 130 dp bar from a 320 dp wide design to the real width. Example
                    // 1080x1920 at density 3: 1080 / 960 * 390 = 438 px, leaving 1482 px for the
                    // preview.
                    int bH = (int) ((float) sW / DensityUtil.dip2px(HKActivityCameraNew.this, 320) * DensityUtil.dip2px(HKActivityCameraNew.this, 130));
                    int destSurfaceViewHeight = sH - bH;
                    // Preview width and height are swapped to portrait, so a 1440x1080 preview
                    // gives aspect height 1440 and width 1080.
                    int cameraAspectHeight = cameraView.getPreviewWidth();
                    int cameraAspectWidth = cameraView.getPreviewHeight();
                    int surfaceViewWidth;

                    float heightRatio = (float) (sW) / (float) (destSurfaceViewHeight);
                    float ratio = (float) cameraAspectWidth / cameraAspectHeight;
                    int takingBarH;

                    // When width over free height is below the camera aspect, the preview takes
                    // the full width and the bar takes what is left; otherwise the preview keeps
                    // the free height and narrows. Continuing the example: 1080 / 1482 = 0.729 <
                    // 0.75, so the preview is 1080x1440 and the bar 480 px.
                    if (heightRatio < ratio) {
                        surfaceViewWidth = sW;
                        destSurfaceViewHeight = (int) ((float) sW * cameraAspectHeight / cameraAspectWidth);

                        takingBarH = sH - destSurfaceViewHeight;
                    } else {
                        destSurfaceViewHeight = sH - bH;
                        surfaceViewWidth = (int) ((float) destSurfaceViewHeight * cameraAspectWidth / cameraAspectHeight);

                        takingBarH = bH;
                    }
                    Log.v(TAG, TAG + " takingBarH:" + takingBarH + " MIN takingBarH:" + bH);

                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                    flp.leftMargin = 0;
                    flp.height = destSurfaceViewHeight;
                    flp.width = surfaceViewWidth;
                    flp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

                    previewContainer.setLayoutParams(flp);
                    // containerWidth and containerHeight keep the container size so
                    // onSurfaceReady() can apply it again later. Until this runs, both hold
                    // whatever they held before.
                    containerHeight = destSurfaceViewHeight;
                    containerWidth = surfaceViewWidth;

                    cameraView.setSurfaceContainerSize(containerWidth, containerHeight);

                    //设置底部拍照栏高度
                    FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    clp.leftMargin = 0;
                    clp.bottomMargin = 0;
                    clp.height = takingBarH;
                    clp.width = sW;
                    clp.gravity = Gravity.BOTTOM;
                    HKActivityCameraNew.this.captureBar.setLayoutParams(clp);

                    FrameLayout.LayoutParams blp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                    blp.bottomMargin = 0;
                    blp.height = takingBarH;
                    blp.width = sW;
                    blp.gravity = Gravity.BOTTOM;
                    bottomBar.setLayoutParams(blp);


                    // 滤镜面板初始位置设置在屏幕外（Y轴负偏移）
                    FrameLayout.LayoutParams filterlayoutParams = (FrameLayout.LayoutParams) filterContainer
                            .getLayoutParams();
                    filterlayoutParams.leftMargin = 0; // 设置Left边距为0
                    // A negative top margin equal to its height places the filter panel just above
                    // the top edge; animateFilterPanel slides it down by that height.
                    filterlayoutParams.topMargin = -filterlayoutParams.height;
                    filterlayoutParams.width = sW;
                    filterlayoutParams.gravity = Gravity.TOP;
                    filterContainer.setLayoutParams(filterlayoutParams);

                    // 设置滤镜进度条位置（在拍照栏上方）
                    FrameLayout.LayoutParams filterSeekBarParams = (FrameLayout.LayoutParams) filterSeekBar
                            .getLayoutParams();
                    // The seek bar sits 10 dp and the value label 45 dp above the capture bar.
                    filterSeekBarParams.bottomMargin = DensityUtil.dip2px(HKActivityCameraNew.this, 10) + takingBarH;
                    filterSeekBarParams.gravity = Gravity.BOTTOM;
                    filterSeekBar.setLayoutParams(filterSeekBarParams);

                    // 设置滤镜进度值显示位置
                    FrameLayout.LayoutParams filterProgressParams = (FrameLayout.LayoutParams) filterProgressText
                            .getLayoutParams();
                    filterProgressParams.bottomMargin = DensityUtil.dip2px(HKActivityCameraNew.this, 45) + takingBarH;
                    filterProgressParams.gravity = Gravity.BOTTOM;
                    filterProgressText.setLayoutParams(filterProgressParams);

                    FrameLayout.LayoutParams tipParams = (FrameLayout.LayoutParams) recordTipLayout.getLayoutParams();
                    // Places the tip 10 px above the capture button centred in the bar. Example
                    // with bar 480 and button 240: 480 - 120 + 10 = 370 px.
                    tipParams.bottomMargin = takingBarH - (takingBarH - captureButton.getHeight()) / 2 + 10;
                    tipParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    recordTipLayout.requestLayout();

                    layoutTopButtons(sW);
                    // The camera is asked to open only after the preview container has its size.
                    cameraHandler.sendMessage(cameraHandler.obtainMessage(MSG_OPEN_CAMERA));

                    tipImage.bringToFront();
                    // removeOnGlobalLayoutListener exists from API 16; older versions use the
                    // older removeGlobalOnLayoutListener name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        HKActivityCameraNew.this.captureBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        HKActivityCameraNew.this.captureBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            }
        });
    }

    /**
     * Treats the top row as five slots as wide as the back button with four equal gaps, placing
     * the frame button second from the left and the flash button second from the right. Example
     * 1080 px with 120 px buttons: gap 120, so both margins are 240 px.
     */
    private void layoutTopButtons(int screenWidth) {
        final int buttonWidth = backButton.getWidth();
        final int spacing = (screenWidth - buttonWidth * 5) / 4;

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) frameButton.getLayoutParams();
        lp.leftMargin = buttonWidth + spacing;
        lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

        frameButton.requestLayout();

        lp = (FrameLayout.LayoutParams) flashButton.getLayoutParams();
        lp.rightMargin = buttonWidth + spacing;
        lp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        flashButton.requestLayout();
    }

    /**
     * Fades the strength seek bar over 300 ms; it is made visible before fading in and set
     * INVISIBLE after fading out. The listener is added right after start() on the same thread,
     * before any end callback.
     */
    private void animateFilterSeekBar(final boolean show) {
        if (show) {
            filterSeekBar.setVisibility(View.VISIBLE);
        }
        final ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(filterSeekBar, "alpha", new float[]{show ? 0f : 1f, !show ? 0f : 1f});
        alphaAnim.setDuration(300);
        alphaAnim.start();
        alphaAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!show) {
                    filterSeekBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }


        });
    }

    /**
     * Same slide as animateFilterPanel but for the texture panel: over 300 ms the panel moves down
     * by its height while the bottom bar shrinks by the same amount and the capture button scales
     * to 0.8; hiding reverses this. It shares the animating flag with the filter panel.
     */
    private void animateTexturePanel(final boolean show) {
        if (!animating) {
            final int top = textureContainer.getTop();
            final int btmHeight = bottomBar.getHeight();
            final int height = textureContainer.getHeight();

            animating = true;

            final ValueAnimator anim = ValueAnimator.ofInt(0, height);
            anim.setDuration(300);

            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();

                    if (show) {
                        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) textureContainer.getLayoutParams();
                        flp.topMargin = top + value;
                        textureContainer.requestLayout();

                        FrameLayout.LayoutParams blp = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
                        blp.height = btmHeight - value;
                        blp.gravity = Gravity.BOTTOM;
                        bottomBar.requestLayout();

                        float scaleValue = 1.0f - 0.2f * value / height;

                        captureButton.setScaleX(scaleValue);
                        captureButton.setScaleY(scaleValue);

                        captureProgressBar.setScaleX(scaleValue);
                        captureProgressBar.setScaleY(scaleValue);

                        float alpha = (float) value / height;
                        filterSeekBar.setAlpha(alpha);

                    } else {

                        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) textureContainer.getLayoutParams();
                        flp.topMargin = top - value;
                        textureContainer.requestLayout();

                        FrameLayout.LayoutParams blp = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
                        blp.height = btmHeight + value;
                        blp.gravity = Gravity.BOTTOM;
                        bottomBar.requestLayout();


                        float scaleValue = 0.8f + 0.2f * value / height;

                        captureButton.setScaleX(scaleValue);
                        captureButton.setScaleY(scaleValue);

                        captureProgressBar.setScaleX(scaleValue);
                        captureProgressBar.setScaleY(scaleValue);

                        float alpha = 1 - (float) value / height;
                        Log.v("QTX", " ---- scale:" + scaleValue);
                        filterSeekBar.setAlpha(alpha);
                    }
                }
            });

            if (!show) {
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        textureContainer.setVisibility(View.INVISIBLE);
                        filterSeekBar.setVisibility(View.INVISIBLE);
                        animating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
            } else {
                animating = false;
                textureContainer.setVisibility(View.VISIBLE);
            }

            anim.start();
        }
    }

    /**
     * Slides the filter panel in or out over 300 ms by its own height, taking the space from the
     * bottom bar or giving it back, and scaling the capture button and its progress ring between
     * 1.0 and 0.8. Calls made while animating is set are dropped.
     */
    private void animateFilterPanel(final boolean show) {
        if (!animating) {
            final int top = filterContainer.getTop();
            final int btmHeight = bottomBar.getHeight();
            final int height = filterContainer.getHeight();

            animating = true;

            final ValueAnimator anim = ValueAnimator.ofInt(0, height);
            anim.setDuration(300);

            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();

                    if (show) {
                        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) filterContainer.getLayoutParams();
                        flp.topMargin = top + value;
                        filterContainer.requestLayout();

                        FrameLayout.LayoutParams blp = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
                        blp.height = btmHeight - value;
                        blp.gravity = Gravity.BOTTOM;
                        bottomBar.requestLayout();

                        // Example with a 300 px panel at value 150: scale 1.0 - 0.2 * 150 / 300 =
                        // 0.9 and seek bar alpha 0.5.
                        float scaleValue = 1.0f - 0.2f * value / height;

                        captureButton.setScaleX(scaleValue);
                        captureButton.setScaleY(scaleValue);

                        captureProgressBar.setScaleX(scaleValue);
                        captureProgressBar.setScaleY(scaleValue);

                        float alpha = (float) value / height;
                        filterSeekBar.setAlpha(alpha);

                    } else {

                        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) filterContainer.getLayoutParams();
                        flp.topMargin = top - value;
                        filterContainer.requestLayout();

                        FrameLayout.LayoutParams blp = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
                        blp.height = btmHeight + value;
                        blp.gravity = Gravity.BOTTOM;
                        bottomBar.requestLayout();


                        float scaleValue = 0.8f + 0.2f * value / height;

                        captureButton.setScaleX(scaleValue);
                        captureButton.setScaleY(scaleValue);

                        captureProgressBar.setScaleX(scaleValue);
                        captureProgressBar.setScaleY(scaleValue);

                        float alpha = 1 - (float) value / height;
                        Log.v("QTX", " ---- scale:" + scaleValue);
                        filterSeekBar.setAlpha(alpha);
                    }
                }
            });

            if (!show) {
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        filterContainer.setVisibility(View.INVISIBLE);
                        filterSeekBar.setVisibility(View.INVISIBLE);
                        animating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
            } else {
                // When showing, animating is cleared right away, so only a hide keeps later calls
                // out until its end listener runs.
                animating = false;
                filterContainer.setVisibility(View.VISIBLE);
            }

            anim.start();
        }
    }

    /**
     * Opens an analytics session while the screen is started and ends it in onStop, with crash
     * capture and location reporting turned off and a 90 s continue-session window.
     */
    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.setCaptureUncaughtExceptions(false);
        FlurryAgent.setReportLocation(false);
        FlurryAgent.setContinueSessionMillis(90000);
        FlurryAgent.logEvent("userActive");
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Called when encoding ends. It removes the dialog shown by stopRecording and, in the
     * recording or prepare state, stops the timers. For an uncancelled encode the player opens
     * only if the stop was not too short, captureMode is not 0 and the screen is active; otherwise
     * the file is deleted and rescanned.
     */
    @Override
    public void onRecordFinished(boolean canceled) {

        Log.v("QTX", "onEncodeFinished");
        recorderReady = true;
        hideRecordDialog();
        if (cameraView != null) {
            if (cameraView.getCaptureState() ==
                    CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD
                    || cameraView.getCaptureState() ==
                    CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD) {
                stopTimers();

                if (!canceled) {
                    if (!recordCancelled && captureMode != 0 && active) {
                        openVideoPlayer(videoPath);
                    } else {
                        recorderReady = true;
                        deleteRecursively(new File(videoPath));
                        StorageUtil.scanFile(videoPath, this);
                    }
                }
            }
        }
    }

    @Override
    public void onFirstFrame() {

    }

    /**
     * Deletes depth first, children before their directory.
     */
    public void deleteRecursively(File fileOrDirectory) { //deletes a folder with all files from storage.
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isFile()) {
                fileOrDirectory.delete();
            } else if (fileOrDirectory.isDirectory()) {
                File[] files = fileOrDirectory.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteRecursively(files[i]);
                }
            }
            fileOrDirectory.delete();
        }
    }

    /**
     * On a failed recording the timers stop, the partial file is deleted and rescanned, and
     * recorderReady is set again.
     */
    @Override
    protected void onRecordFailed() {
        stopTimers();
        Toast.makeText(getApplicationContext(), "record failed.", Toast.LENGTH_SHORT).show();
        deleteRecursively(new File(videoPath));
        StorageUtil.scanFile(videoPath, this);
        recorderReady = true;
    }

    /**
     * Uses managed dialog id 1 while the video is encoded; hideRecordDialog removes the same id.
     */
    private void showRecordDialog() {
        showDialog(1);
    }

    private void hideRecordDialog() {
        removeDialog(1);
    }


    /**
     * Turns radians into rounded degrees and returns the mean of the last smoothWindow values.
     * With smoothWindow 1 the loop is skipped and the result is just the rounded angle, so 0.5236
     * rad gives 30.0.
     */
    private float smoothAngle(float rawAngle, float[] history) {
        // 1. 转为度数
        float currentAngle = (float) Math.round(Math.toDegrees(rawAngle));

        // 2. 滑动窗口：把历史数据往前移一位，算平均值
        float sum = 0;
        // Shifts history left by one while summing the kept values; history[0] drops out.
        for (int i = 1; i < smoothWindow; i++) {
            history[i - 1] = history[i];
            sum += history[i];
        }
        history[smoothWindow - 1] = currentAngle;
        sum += currentAngle;

        return sum / smoothWindow;
    }

    // 决策状态机：判断方向（带滞后）
    private int computeOrientation() {
        // 当前为横屏方向且 Roll 在 -30~30 之间：按 Pitch 区分两个横屏方向
        if (deviceOrientation == ORIENTATION_LANDSCAPE_ANGLE || deviceOrientation == ORIENTATION_REVERSE) {
            // Gives hysteresis: from a landscape state the device stays landscape while roll is
            // between -30 and 30 degrees, picking the side by the sign of pitch, and from portrait
            // it needs pitch of 30 degrees or more to turn landscape. Example: at ROTATE_90 with
            // roll 20 and pitch 10 the result is ROTATE_270.
            if (averageRoll > -30.0f && averageRoll < 30.0f) {
                if (averagePitch > 0) {
                    return ORIENTATION_REVERSE;
                } else {
                    return ORIENTATION_LANDSCAPE_ANGLE;
                }
            }
        }

        // Pitch 绝对值较大：同样按 Pitch 区分两个横屏方向
        if (Math.abs(averagePitch) >= 30.0f) {
            // Large pitch selects landscape from either state: positive pitch gives ROTATE_270,
            // zero or negative gives ROTATE_90.
            if (averagePitch > 0) {
                return ORIENTATION_REVERSE;
            } else {
                return ORIENTATION_LANDSCAPE_ANGLE;
            }
        }

        // 否则按 Roll 区分两个竖屏方向
        if (averageRoll > 0) {
            // With small pitch and no landscape hold, the sign of roll picks portrait: positive
            // gives ROTATE_180, zero or negative gives NORMAL.
            return ORIENTATION_PORTRAIT_ANGLE;
        } else {
            return ORIENTATION_DEFAULT;
        }
    }


    /**
     * The null checks let this run before registerSensors has set the listeners and sensors.
     */
    private void unregisterSensors() {
        if (rotationListener != null && rotationSensor != null)
            sensorManager.unregisterListener(rotationListener, rotationSensor);
        if (sensorListener != null && accelSensor != null)
            sensorManager.unregisterListener(sensorListener, accelSensor);
        if (sensorListener != null && magnetSensor != null)
            sensorManager.unregisterListener(sensorListener, magnetSensor);
    }

    /**
     * Registers one listener for both the accelerometer and the magnetic field sensor at UI rate,
     * skipping a sensor the device lacks; without an accelerometer no angles are computed.
     */
    private void registerSensors() {
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        if (sensorManager != null) {
            sensorListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    // 保存传感器数据
                    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                        gravityValues = event.values;
                    }
                    if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                        geomagneticValues = event.values;
                    }

                    // 计算原始角度
                    if (gravityValues != null && geomagneticValues != null) {
                        // When getRotationMatrix returns false, deviceOrientation keeps its last
                        // value.
                        boolean success = SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, gravityValues, geomagneticValues);
                        if (success) {
                            SensorManager.getOrientation(rotationMatrix, orientationAngles);

                            // 平滑处理
                            // AZIMUTH 是 0, PITCH 是 1, ROLL 是 2
                            averagePitch = smoothAngle(orientationAngles[1], pitchHistory);
                            averageRoll = smoothAngle(orientationAngles[2], rollHistory);

                            // 计算最终方向
                            deviceOrientation = computeOrientation();

                            Log.e(TAG, "averagePitch=" + averagePitch + ", averageRoll" + averageRoll + ", orientation = " + deviceOrientation);
                        }
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                    Log.e(TAG, "accuracy = " + accuracy);
                }
            };

            // 注册监听
            if (accelSensor != null)
                sensorManager.registerListener(sensorListener, accelSensor, SensorManager.SENSOR_DELAY_UI);
            if (magnetSensor != null)
                sensorManager.registerListener(sensorListener, magnetSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * Resets the capture button to the photo look, then hides the top and side controls while
     * recording or shows them again for the prepare state; other states get only the reset.
     */
    private void updateRecordUi(CameraGLSurfaceView.EnumCameraCaptureState state) {
        captureButton.setBackgroundResource(R.drawable.btn_cam);
        captureProgressBar.setVisibility(View.INVISIBLE);

        switch (state) {
            case STATE_CONTINOUS_RECORD:
                captureProgressBar.setVisibility(View.VISIBLE);
                captureButton.setBackgroundResource(R.drawable.bg_recording_btn);
                filterButton.setVisibility(View.INVISIBLE);
                galleryButton.setVisibility(View.INVISIBLE);
                frameButton.setVisibility(View.INVISIBLE);
                delayButton.setVisibility(View.INVISIBLE);
                flashButton.setVisibility(View.INVISIBLE);
                backButton.setVisibility(View.INVISIBLE);

                break;
            case STATE_PREPARE_CONTINOUS_RECORD:
                captureButton.setBackgroundResource(R.drawable.btn_cam);
                captureProgressBar.setVisibility(View.INVISIBLE);
                filterButton.setVisibility(View.VISIBLE);
                galleryButton.setVisibility(View.VISIBLE);
                frameButton.setVisibility(View.VISIBLE);
                delayButton.setVisibility(View.VISIBLE);
                flashButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);

                break;
            default:
                break;
        }
    }

    /**
     * Asks for camera, microphone and storage under the camera request code, so the result path
     * resumes the preview when camera is granted.
     */
    public void requestCameraPermissions() {
        PermissionUtil.requestPermissions(this,
                CAMERA_PERMISSION_REQUEST_CODE,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    /**
     * Runs the probe one second after onCreate through a main-thread Handler; the result arrives
     * later through audioProbeHandler.
     */
    private void scheduleMicProbe() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startAudioProbe(audioProbeHandler);
            }
        }, 1000);
    }

    // 在后台线程中试录一小段音频，检测麦克风是否可用
    private boolean startAudioProbe(final AudioProbeHandler handler) {
        (new Thread(new Runnable() {
            // Tries each source in order and keeps the first AudioRecord that reaches
            // STATE_INITIALIZED. Settings: 44100 Hz, mono, 16-bit PCM, 25600-byte buffer.
            public void run() {
                // readOk ends true only when a 1024-byte read returns zero or more.
                boolean readOk;
                AudioRecord record = null;
                for (int source : AUDIO_SOURCES) {
                    try {
                        record = new AudioRecord(source, 44100, AudioFormat.CHANNEL_IN_MONO,
                                AudioFormat.ENCODING_PCM_16BIT, 25600);
                        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                            record.release();
                            record = null;
                        }
                    } catch (Exception e) {
                        record = null;
                    }

                    if (record != null) {
                        break;
                    }
                }

                // No usable source, a buffer or start failure, or an exception while stopping
                // reports false as message 3; a completed attempt reports readOk. The recorder is
                // released on the exits that hold one.
                if (record == null && handler != null) {
                    handler.sendMessage(handler.obtainMessage(3, Boolean.valueOf(false)));
                } else {
                    ByteBuffer buffer;
                    try {
                        buffer = ByteBuffer.allocateDirect(1024);
                    } catch (Exception e) {
                        record.release();
                        if (handler != null) {
                            handler.sendMessage(handler.obtainMessage(3, Boolean.valueOf(false)));
                        }

                        return;
                    }

                    try {
                        record.startRecording();
                    } catch (Exception e) {
                        record.release();
                        if (handler != null) {
                            handler.sendMessage(handler.obtainMessage(3, Boolean.valueOf(false)));
                        }

                        return;
                    }

                    try {
                        try {
                            ((Buffer) buffer).clear();
                            // The buffer is cleared and the recorder stopped in finally, so a
                            // failed read still stops it before release.
                            int readSize = record.read(buffer, 1024);
                            readOk = readSize >= 0;
                        } catch (Exception e) {
                            readOk = false;
                        } finally {
                            ((Buffer) buffer).clear();
                            record.stop();
                        }
                    } catch (Exception e) {
                        record.release();
                        if (handler != null) {
                            handler.sendMessage(handler.obtainMessage(3, Boolean.valueOf(false)));
                        }

                        return;
                    }

                    record.release();
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(3, Boolean.valueOf(readOk)));
                    }
                }

            }
        })).start();
        return true;
    }

    /**
     * Camera request: resumes the preview if CAMERA is among the results and granted. Record
     * request: goes straight to startRecording, which still checks micAvailable.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMERA_PERMISSION_REQUEST_CODE: {
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equalsIgnoreCase(Manifest.permission.CAMERA)) {
                        if (grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            resumePreview();
                        }
                    }
                }
            }
            break;
            case RECORD_PERMISSION_REQUEST_CODE: {
                startRecording();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Created as a field while the activity is built on the main thread, so micAvailable is
     * written there; message 3 carries the probe's Boolean.
     */
    public class AudioProbeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    micAvailable = ((Boolean) msg.obj).booleanValue();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs on the Timer thread every 100 ms: posts a tick (1) to refresh the progress ring, and
     * after 600 ticks, about 60 s, resets the count and posts a stop (2).
     */
    class ElapsedTimerTask extends TimerTask {

        @Override
        public void run() {
            elapsedSeconds++;
            timerHandler.sendEmptyMessage(1);
            if (elapsedSeconds > 600) {
                elapsedSeconds = 0;
                timerHandler.sendEmptyMessage(2);
            }

        }
    }

    /**
     * Handles Timer messages on the main thread: 1 refreshes the progress ring and 2 stops the
     * recording.
     */
    public class TimerHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: //tick
                    updateRecordProgress();
                    break;

                case 2: //stop record
                    stopRecording();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Progress is the share of 60 s elapsed since recordStartTime, in percent. Example: 15000 ms
     * gives 25.0.
     */
    private void updateRecordProgress() {

        long elaptedTime = System.currentTimeMillis() - recordStartTime;
        float progress = elaptedTime * 100.0f / 60000.0f;
        Log.v("qtxfilterlog", "progress:" + progress + " recordtime:" + elaptedTime);
        captureProgressBar.setProgress(progress);
    }

    /**
     * Starts a video into a timestamped file in the video directory; without a working microphone
     * it only shows a dialog. On success it hides the switch-camera button, disables flings, sets
     * the recording state and starts a 100 ms Timer; a recorder that is not ready sets the prepare
     * state, and a permission failure shows a toast.
     */
    public void startRecording() {
        if (!micAvailable) {
            AudioPermissionDialog.show(this, null);
            return;
        }

        captureButton.setBackgroundResource(R.drawable.bg_recording_btn);
        captureProgressBar.setVisibility(View.VISIBLE);

        // The file name is Palette- plus a yyyyMMdd-HHmmss timestamp and .mp4.
        videoPath = new File(VideoStorage.getVideoDir(InstaCameraApplication.appContext).toString(), createFileName()).toString();
        recordStartTime = System.currentTimeMillis();
        recordCancelled = false;

        EnumRecordResult result = startVideoRecord(videoPath);

        switch (result) {
            case RESULT_SUCCESS:
                if (switchCameraButton != null && switchCameraButton.getVisibility() == View.VISIBLE) {
                    switchCameraButton.setVisibility(View.GONE);
                }
                gestureEnabled = false; //disable gesture
                cameraView.setCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD);
                updateRecordUi(CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD);
                recordTimer = new Timer();
                elapsedTask = new ElapsedTimerTask();
                recordTimer.schedule(elapsedTask, 0, 100);
                break;

            case RESULT_FAIL_NOT_PREPARE:
                cameraView.setCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
                break;
            case RESULT_FAIL_PERMISSION_DENY:
                Toast.makeText(InstaCameraApplication.appContext, R.string.record_fail_toast, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    private void stopRecording() {
        gestureEnabled = true;
        if (switchCameraButton != null) {
            switchCameraButton.setVisibility(View.VISIBLE);
        }
        // Stops under 500 ms are marked cancelled so onRecordFinished deletes the file. Both
        // branches move the capture state back to prepare.
        if (System.currentTimeMillis() - recordStartTime < 500) {
            recordCancelled = true;
            stopVideoRecord();
            cameraView.setCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
            updateRecordUi(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);

            Toast.makeText(InstaCameraApplication.appContext, R.string.video_too_short, Toast.LENGTH_SHORT).show();
        } else {
            stopVideoRecord();
            cameraView.setCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
            updateRecordUi(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
            // The dialog opened here is removed in onRecordFinished when encoding ends.
            showRecordDialog();
            StorageUtil.scanFile(videoPath, InstaCameraApplication.appContext);
        }

    }

    /**
     * Cancels the Timer and its task, resets the tick count and refreshes the progress ring once
     * more from recordStartTime.
     */
    private void stopTimers() {
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }

        if (elapsedTask != null) {
            elapsedTask.cancel();
            elapsedTask = null;
        }

        elapsedSeconds = 0;

        updateRecordProgress();
    }

    private final static String createTimestamp() {
        return TIME_FORMAT.format(new GregorianCalendar().getTime());
    }

    private final static String createFileName() {
        return "Palette-" + createTimestamp() + ".mp4";
    }

    private void startShotAnimation() {
        waitImage.setVisibility(View.VISIBLE);
        Animation anim = new AlphaAnimation(1f, 0.3f);
        anim.setDuration(100L);
        anim.setInterpolator(new LinearInterpolator());
        // INFINITE repeats forever, and REVERSE blinks between 1.0 and 0.3 every 100 ms until
        // stopShotAnimation.
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(AlphaAnimation.REVERSE);
        waitImage.startAnimation(anim);
    }

    /**
     * Clearing the animation stops the endless blink started by startShotAnimation.
     */
    private void stopShotAnimation() {
        waitImage.setVisibility(View.INVISIBLE);
        waitImage.clearAnimation();
    }

    /**
     * Logs the error and shows CameraErrorDialog on the UI thread; a failure to show the dialog is
     * logged rather than rethrown.
     */
    @Override
    public void onCameraError(final String ex, Exception exception) {
        StatsLogger.logCameraError(ex);
        Crashlytics.logException(exception);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    CameraErrorDialog.show(HKActivityCameraNew.this);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        });

    }

    /**
     * Clears the view's switching flag once the switch is reported done.
     */
    @Override
    public void onCameraSwitched() {
        cameraView.setIsSwitchCamera(false);
    }

    @Override
    public void onZoomChanged(final int value) {

    }

    @Override
    public void onSurfaceReady() {
        cameraView.setSurfaceContainerSize(containerWidth, containerHeight);
    }

    @Override
    public void onAutoFocus(boolean v) {

    }

    /**
     * A successful pick opens the editor in gallery mode with the chosen URI; a result without an
     * intent shows a not-found toast, and a null URI does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PHOTO_PICK) {
                if (intent == null) {
                    ToastUtil.show(this, getResources().getString(R.string.photoPickerNotFoundText1));
                } else {
                    Uri data = intent.getData();

                    if (data != null) {
                        EventLogger.logSourceEvent("PickPhoto");
                        openEditor(true, data);
                    }

                }
            }
        }
    }

    /**
     * attr true logs Filter_Cam_Click for a filter tapped in the list, false logs
     * Filter_Cam_Selected when a camera photo goes to the editor; both analytics services and
     * logcat get the filter name, and exceptions are only printed.
     */
    private void logFilterEvent(boolean attr, String filterName) {
        try {
            HashMap<String, String> eventValue = new HashMap<String, String>();
            eventValue.put("Filter", filterName);

            FlurryAgent.logEvent(attr ? "Filter_Cam_Click" : "Filter_Cam_Selected", eventValue);

            Log.v(TAG, (attr ? "Filter_Cam_Click" : "Filter_Cam_Selected") + filterName);

            Answers.getInstance().logCustom(new CustomEvent(attr ? "Filter_Cam_Click" : "Filter_Cam_Selected")
                    .putCustomAttribute("Filter", filterName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
