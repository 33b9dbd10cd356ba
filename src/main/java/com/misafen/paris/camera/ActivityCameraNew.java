/*
 * Runs a full-screen camera screen on top of an inherited capture activity and GL preview view,
 * taking filtered photos and recording videos. A shutter tap or volume key takes a photo, either
 * at once or after a three-second countdown whose steps arrive through CaptureHandler.
 * onPhotoTaken rotates, mirrors, scales and crops the picture on an executor thread, saves it and
 * opens the editor. A long press records video: a Timer posts ticks to RecordTickHandler, which
 * fills the progress ring and stops at the limit, and the encoder callback then plays or deletes
 * the file. Sensor readings keep an EXIF orientation for the editor, and a background microphone
 * probe decides whether recording may start.
 */
package com.misafen.paris.camera;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.adx.custom.Util;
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
import unnamed.BitmapDecoder;
import unnamed.CameraErrorDialog;
import unnamed.CameraDisplayUtil;
import unnamed.CameraRotationUtil;
import unnamed.CameraMonitor;
import unnamed.CountdownTimer;
import unnamed.DensityUtil;
import unnamed.EventLogger;
import com.misafen.paris.camera.model.FilterInfo;
import unnamed.FilterFactory;
import unnamed.ImageSizeUtil;
import unnamed.StorageUtil;
import unnamed.PermissionUtil;
import unnamed.ImageSaveManager;
import unnamed.PreferenceUtil;
import unnamed.AudioPermissionDialog;
import unnamed.AppSettings;
import unnamed.StatsLogger;
import unnamed.PathUtil;
import unnamed.ToastUtil;
import unnamed.VideoStorage;

/**
 * The GL view reports photo data, flash-mode changes, errors, switches and surface readiness back
 * through the three implemented callbacks. cameraView, cameraHandler, cameraMonitor,
 * recorderReady, paused and the container sizes are not declared here; they come from
 * CameraCaptureActivity.
 */
public class ActivityCameraNew extends CameraCaptureActivity implements CameraGLSurfaceView.CameraCaptureCallBack,
        CameraGLSurfaceView.CameraOperateCallBack, CameraMonitor.Callback {

    public static String captureStateKey = "capture_state";
    private String logTag = ActivityCameraNew.class.getSimpleName();
    /**
     * Request code for the gallery picker; onActivityResult acts only on results that carry this
     * code together with RESULT_OK.
     */
    final public int photoRequestCode = 1243;

    /**
     * Runs countdown steps on the thread that built the activity, because it is created with the
     * no-argument Handler constructor during field initialisation; msg.what selects the step.
     * cameraReady is set by code 0 and cleared by code 2, which onPhotoTaken sends after every
     * picture, and code 3 checks it before starting another countdown.
     */
    public class CaptureHandler extends Handler {
        public boolean cameraReady = false;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 0 drops the finished countdown so that the next delayed shutter tap builds
                // a new one, then hides the ring and shows the switch icon on the UI thread.
                case 0:
                    countdownTask = null;
                    cameraReady = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setProgressVisible(false);
                            switchCameraView.setVisibility(View.VISIBLE);
                        }
                    });
                    break;
                // Code 1 advances the ring by one step and wraps it to 0 when it reaches the
                // maximum. With a maximum of 3 the ring goes 1, 2, then 3, which is reset straight
                // to 0. The camera-switch icon stays hidden while ticks arrive.
                case 1:
                    int progress = circleProgressBar.getProgress();
                    circleProgressBar.setProgress(progress + 1);
                    if ((progress + 1) == circleProgressBar.getMaxProgress()) {
                        circleProgressBar.setProgress(0);
                    }
                    switchCameraView.setVisibility(View.INVISIBLE);
                    break;
                // Code 2 forgets the countdown and clears cameraReady, so a later code 3 will not
                // restart the countdown.
                case 2:
                    countdownTask = null;
                    cameraReady = false;
                    switchCameraView.setVisibility(View.VISIBLE);
                    break;
                // Code 3 restarts the countdown only after code 0 has set cameraReady, then falls
                // through into code 4, so the switch icon reappears in both cases.
                case 3:
                    if (cameraReady) {
                        startCountdownTask();
                    }
                case 4:
                    switchCameraView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    private ImageView switchCameraView;
    private ImageView flashView;
    private View topView;
    private View bottomView;
    private ImageView delayView;
    private FrameLayout previewContainer;
    private FrameLayout captureBar;
    private FrameLayout bottomActionBar;
    private CircleProgressBar circleProgressBar;
    private TextView progressText;
    private FrameLayout noTouchContainer;
    private SAutoBgFrameLayout captureButton;
    private SAutoBgFrameLayout filterButton;
    private SAutoBgFrameLayout galleryButton;
    /**
     * 0 marks a photo and 1 a video. The shutter handlers set it, and openVideoPlayer resets it
     * after a clip has been handed to the player.
     */
    public int captureMode = 0;
    /**
     * Null when no countdown exists. handleCaptureClick creates it on the first delayed tap and
     * toggles pause on later taps, and handler codes 0 and 2 set it back to null.
     */
    private CountdownTimer countdownTask;
    private int screenWidth;
    private int screenHeight;
    private ImageView waitPhotoView;
    private ImageView takePicTip;
    private FrameLayout filterContainer;
    private View fillLightView;
    private TextView filterText;
    private ImageView fullscreenView;
    /**
     * Keeps toggleFilterPanel from starting a second slide. Only the hide path keeps it set until
     * the animation ends; the show path clears it at once.
     */
    private boolean animatingFilterPanel = false;
    private boolean hasOutputUri = false;
    private Uri outputUri;
    private SeekBar filterSeekBar;
    private TextView filterProgressText;
    /**
     * Filter strength in 0..1, shown by the seek bar as 0..100 and passed to the editor. It starts
     * at 0.7, which the seek bar shows as 70.
     */
    private float filterLevel = 0.7f;
    private String videoPath;
    /**
     * Id of the chosen filter, mapped to a preview filter type by FilterFactory.getFilterType and
     * passed to the editor. The launching intent may preset it, and 10000 is used when the extra
     * is absent.
     */
    private int selectedInfoId = 10000;
    private String currentFilterName = "OR";
    private GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE beautyFilterType = null;

    private FilterListView filterListView;
    private Button backButton;

    /**
     * Scratch buffers reused on each sensor event by SensorManager.getRotationMatrix and
     * getOrientation.
     */
    float[] rotationMatrix = new float[9];
    float[] inclinationMatrix = new float[9];
    float[] magnetValues = new float[3];
    float[] orientationAngles = new float[3];
    /**
     * EXIF orientation recomputed from sensor readings and sent to the editor as "ori".
     * computeOrientation also reads the previous value, so it starts as ROTATE_90.
     */
    private int orientation = ExifInterface.ORIENTATION_ROTATE_90;
    /**
     * Position in the camera's flash-mode list. It survives camera switches, so updateFlashIcon
     * must cope with an index past the end of a shorter list.
     */
    private int flashIndex = 0;
    private float averagePitch = 0.0f;
    private float averageRoll = 0.0f;
    /**
     * Number of samples smoothAngle averages over. With 1 the loop inside it never runs and each
     * reading is used as is, only rounded to whole degrees.
     */
    int averageWindow = 1;
    private float[] pitchHistory = new float[averageWindow];
    private float[] rollHistory = new float[averageWindow];
    private Sensor accelerometerSensor;
    private Sensor magnetometerSensor;
    private SensorManager sensorManager;
    // accelerometer Sensor values.
    float[] accelValues;
    private int pendingCount = 0;
    private Sensor secondarySensor;
    SensorEventListener sensorListener;
    SensorEventListener secondSensorListener;

    private ImageView frameButton;
    /**
     * Delay selection. toggleDelayTimer alternates it between none and three seconds, and it
     * decides whether the shutter fires at once or counts down.
     */
    private EnumState.TimeState timeState = EnumState.TimeState.TIME_NONE;
    /**
     * Lets the countdown fade change alpha. showTimerCountdown sets it, and
     * setProgressVisible(true) clears it until the next fade starts.
     */
    private boolean progressVisible = false;
    /**
     * True between onResume and onPause. onRecordFinished plays a finished video only while it is
     * true.
     */
    boolean resumed = true;
    private GestureDetector gestureDetector;

    /**
     * Cleared while recording so that flings on the preview do not change the filter;
     * stopRecording sets it again.
     */
    private boolean allowSliderSwitch = true;

    private String lastText = "";
    /**
     * Result of the microphone probe. It stays true until the probe reports, so recording is
     * allowed before the check finishes.
     */
    private boolean audioAvailable = true;

    /**
     * Passed to every CountdownTimer as its target for the step codes handled above.
     */
    private CaptureHandler captureHandler = new CaptureHandler();

    private AudioCheckHandler audioCheckHandler = new AudioCheckHandler();

    /**
     * Takes the probe result from checkAudio's worker thread as message 3, with a Boolean in obj,
     * and stores it in audioAvailable on the handler's thread.
     */
    public class AudioCheckHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    audioAvailable = (Boolean) msg.obj;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The four EXIF codes computeOrientation chooses from: two landscape values, 90 and 270, and
     * two portrait values, normal and 180.
     */
    private final int orientationFlippedLeft = ExifInterface.ORIENTATION_ROTATE_90;
    private final int orientationLeft = ExifInterface.ORIENTATION_ROTATE_270;
    private final int orientationPortrait = ExifInterface.ORIENTATION_NORMAL;
    private final int orientationFlippedPortrait = ExifInterface.ORIENTATION_ROTATE_180;

    /**
     * Exist only while a recording runs. startRecording creates them, and cancelRecordingTimers
     * cancels both and sets them to null.
     */
    private Timer recordTimer;
    private RecordTimerTask recordTimerTask;
    private RecordTickHandler tickHandler;

    private RoundProgressBar roundProgressBar;

    /**
     * Tried in this order by checkAudio. The first source that yields an initialized AudioRecord
     * is used for the test read.
     */
    private static final int[] AUDIO_SOURCES = new int[]{
            MediaRecorder.AudioSource.MIC,
            MediaRecorder.AudioSource.DEFAULT,
            MediaRecorder.AudioSource.CAMCORDER,
            MediaRecorder.AudioSource.VOICE_COMMUNICATION,
            MediaRecorder.AudioSource.VOICE_RECOGNITION,
    };

    /**
     * While true, the shared click listener ignores every button it serves.
     */
    private boolean clickLocked = false;

    /**
     * A long press on the shutter toggles video. It stops an active recording, or starts one from
     * the photo or prepare state once the camera, audio and storage permissions are all held. The
     * one-time recording tip is hidden first.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (recordTipLayout != null) {
                recordTipLayout.setVisibility(View.GONE);
            }
            if (cameraView.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD) {
                stopRecording();
            } else if (cameraView.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD
                    || cameraView.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO) {
                // If any of the three permissions is missing, the prompt is shown under request
                // code 245 and nothing records.
                if (PermissionUtil.hasPermissions(ActivityCameraNew.this, new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    startRecording();
                    EventLogger.logEvent("ActivityCamera_Video_Record_Clicked");
                    if (filterContainer.getVisibility() == View.VISIBLE) {
                        toggleFilterPanel(false);
                    }
                    // captureMode 1 marks a video capture; onRecordFinished opens the player only
                    // when captureMode is not 0.
                    captureMode = 1;
                } else {
                    requestCameraPermissions();
                }
            }
            // Returning true consumes the long press, so the shutter's click listener does not
            // also take a photo.
            return true;
        }
    };

    /**
     * Shared by the shutter, frame, back, gallery, delay and filter buttons and dispatched on view
     * id. Any tap it handles also hides the one-time recording tip.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!clickLocked) {
                switch (v.getId()) {
                    case R.id.btn_capture:
                        // A tap during a recording ends it instead of taking a photo; otherwise
                        // captureMode is reset to photo before capturing.
                        if (cameraView.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD) {
                            stopRecording();
                        } else {
                            captureMode = 0;
                            handleCaptureClick();
                            EventLogger.logEvent("ActivityCamera_BtnShotClicked");
                        }
                        break;

                    case R.id.btn_frame:
                        toggleFrameRatio();
                        break;
                    case R.id.btn_back:
                        finish();
                        FlurryAgent.logEvent("ActivityCamera_Back");
                        break;
                    case R.id.btn_gallery:
                        FlurryAgent.logEvent("ActivityCamera_PhotoSelectorClicked");
                        // The picked image comes back through onActivityResult with
                        // photoRequestCode and goes to the editor as a URI.
                        Intent intent = new Intent(ActivityCameraNew.this, SinglePhotoSelectorActivity.class);
                        ActivityCameraNew.this.startActivityForResult(intent, photoRequestCode);
                        break;
                    case R.id.btn_delay:
                        toggleDelayTimer();
                        break;
                    case R.id.btn_filter:
                        // Opens the panel when it is hidden and closes it otherwise.
                        toggleFilterPanel(filterContainer.getVisibility() != View.VISIBLE);
                        break;
                    default:
                        break;
                }

                if (recordTipLayout != null) {
                    recordTipLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Handles taps in the filter strip. Long presses only show or hide the strength slider; short
     * taps change the filter and show its name.
     */
    private FilterListView.CommonListener filterItemListener = new FilterListView.CommonListener() {
        @Override
        public void onItemClicked(int position, FilterInfo info, boolean isLongClick) {
            Log.v("DBG", " ---- FilterList onItemClicked:" + position);
            // A long press toggles the slider without changing the filter, and position 0 never
            // brings the slider up.
            if (isLongClick) {
                if (filterSeekBar.getVisibility() == View.VISIBLE) {
                    animateFilterSeekBar(false);
                } else {
                    if (position != 0) {
                        animateFilterSeekBar(true);
                    }

                }
            } else {
                // A short tap also shows the slider when the panel is open and the slider hidden,
                // except at position 0.
                if (filterContainer.getVisibility() == View.VISIBLE
                        && filterSeekBar.getVisibility() != View.VISIBLE
                        && position != 0
                        ) {
                    animateFilterSeekBar(true);
                }
                // A null item leaves the filter as it was. Otherwise the name is logged and shown,
                // then the current strength is applied before the filter type mapped from the item
                // id.
                if (info != null) {
                    currentFilterName = info.name;
                    logFilterSelected(true, currentFilterName);
                    showFilterName(info.name);
                    selectedInfoId = info.id;
                    cameraView.setFilterLevel(filterLevel);
                    cameraView.setFilterType(FilterFactory.getFilterType(selectedInfoId));
                }
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Maps slider progress 0..100 to a level 0..1 that takes effect on the preview at
            // once; progress 35 gives 0.35.
            filterLevel = progress / 100.0f;
            cameraView.setFilterLevel(filterLevel);
            Log.d("DBG", "onProgressChanged:" + progress);
            updateFilterProgress(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The numeric label is visible only while the thumb is being dragged.
            filterProgressText.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            filterProgressText.setVisibility(View.INVISIBLE);
        }
    };

    // Cycle through the flash modes the camera supports
    private View.OnClickListener flashClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Steps through the modes modulo the list size: with three modes, index 2 becomes 3 %
            // 3 = 0. An empty list means the camera reports no flash modes, and the tap does
            // nothing.
            if (cameraView.getFlashLightList().size() != 0) {
                flashIndex++;
                flashIndex = flashIndex % cameraView.getFlashLightList().size();
                updateFlashIcon(flashIndex);
                FlurryAgent.logEvent("ActivityCamera_BtnFlash");
            }
        }
    };

    // Switch between front and back camera
    private View.OnClickListener switchCameraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FlurryAgent.logEvent("ActivityCamera_BtnSwitch");
            // The display orientation is computed for the facing the camera is about to switch to,
            // hence the negation, because the switch happens on the next line.
            cameraView.setCamDisplayOrientation(CameraDisplayUtil.getDisplayOrientation(ActivityCameraNew.this,
                    !cameraView.isFrontFacing()));
            switchCamera();
            // Clears the taking-photo flag so that takePhotoNow is accepted on the new camera,
            // then reapplies the stored flash index to it.
            cameraView.setIsTakingPhoto(false);
            updateFlashIcon(flashIndex);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camera_new_main);
        Util.rateDialog(this);
        // The launching intent may preset the filter id; 10000 is used otherwise.
        if (getIntent() != null) {
            selectedInfoId = getIntent().getIntExtra("SelectedInfoId", 10000);
        }
        cameraMonitor = new CameraMonitor.Impl(this);
        BeautyCameraGLSurfaceView cameraView = (BeautyCameraGLSurfaceView) findViewById(R.id.cameraPreview_surfaceView);
        // The view reports photos and camera events back to this activity, and attachCameraView
        // then hands it to the base activity.
        cameraView.setCameraCaptureCallBack(this);
        cameraView.setCameraOperateCallBack(this);
        super.attachCameraView(cameraView, this, true);
        // The shutter sound follows the saved setting and is off by default.
        boolean soundOn = AppSettings.getBoolean(AppSettings.KEY_CAMERA_SOUND, this, false);
        cameraView.setSoundOn(soundOn);
        cameraView.setVideoBgColor(1.0f, 1.0f, 1.0f);
        // The screen size has to be read before initCameraState, which receives it.
        readScreenSize();
        initCameraState(screenWidth, screenHeight, CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO);
        // Requests a 1440x1080 preview. setupLayoutListener later sizes the bars from the preview
        // size the view actually reports.
        cameraView.setDesiredPreviewSize(1440, 1080);
        // An EXTRA_OUTPUT URI in the intent is kept, along with a flag that records whether it was
        // present.
        if (getIntent().getExtras() != null) {
            outputUri = (Uri) getIntent().getExtras().getParcelable(MediaStore.EXTRA_OUTPUT);
            hasOutputUri = outputUri != null;
        }
        switchCameraView = (ImageView) findViewById(R.id.img_switch_camera);
        flashView = (ImageView) findViewById(R.id.img_flash_camera);
        delayView = (ImageView) findViewById(R.id.btn_delay);
        previewContainer = (FrameLayout) findViewById(R.id.cameraPreview_afl);
        captureBar = (FrameLayout) findViewById(R.id.bar_capturePhoto);
        circleProgressBar = (CircleProgressBar) findViewById(R.id.circleProgressBar);
        progressText = (TextView) findViewById(R.id.progressBarText);
        filterText = (TextView) findViewById(R.id.filterText);
        takePicTip = (ImageView) findViewById(R.id.takepicTip);
        backButton = (Button) findViewById(R.id.btn_back);
        noTouchContainer = (FrameLayout) findViewById(R.id.notouchcontainer);
        noTouchContainer.setVisibility(View.INVISIBLE);
        waitPhotoView = (ImageView) findViewById(R.id.img_wait_take_photo);
        fillLightView = findViewById(R.id.view_filllight_use);
        fillLightView.setVisibility(View.INVISIBLE);
        fullscreenView = (ImageView) findViewById(R.id.iv_fullscreen);
        fullscreenView.setVisibility(View.INVISIBLE);
        topView = findViewById(R.id.top_view);
        bottomView = findViewById(R.id.bottom_view);
        filterContainer = (FrameLayout) findViewById(R.id.ly_filter_container);
        filterListView = (FilterListView) findViewById(R.id.filter_list_view);
        frameButton = (ImageView) findViewById(R.id.btn_frame);
        filterSeekBar = (SeekBar) findViewById(R.id.filter_seekbar);
        // The 0..100 range matches filterLevel times 100. The listener is attached after
        // setProgress, so setting the initial 70 does not trigger it.
        filterSeekBar.setMax(100);
        filterSeekBar.setProgress((int) (filterLevel * 100.0f));
        filterSeekBar.setOnSeekBarChangeListener(seekBarListener);
        filterProgressText = (TextView) findViewById(R.id.tv_filter_progress);
        recordTipLayout = (FrameLayout) findViewById(R.id.layout_tip_record);
        captureButton = (SAutoBgFrameLayout) findViewById(R.id.btn_capture);
        filterButton = (SAutoBgFrameLayout) findViewById(R.id.btn_filter);
        galleryButton = (SAutoBgFrameLayout) findViewById(R.id.btn_gallery);
        bottomActionBar = (FrameLayout) findViewById(R.id.bottom_action_bar);
        roundProgressBar = (RoundProgressBar) findViewById(R.id.round_progressbar);
        captureButton.setOnLongClickListener(longClickListener);
        captureButton.setOnClickListener(clickListener);
        filterButton.setOnClickListener(clickListener);
        galleryButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        switchCameraView.setOnClickListener(switchCameraClickListener);
        flashView.setOnClickListener(flashClickListener);
        frameButton.setOnClickListener(clickListener);
        delayView.setOnClickListener(clickListener);
        // Created here, while onCreate runs, so ticks posted from the Timer thread run their UI
        // work on this thread.
        tickHandler = new RecordTickHandler();
        resetCameraDefaults();
        cameraView.setOnTouchListener(touchListener);
        gestureDetector = new GestureDetector(this, gestureListener);
        // Bars and containers are sized during the first layout pass that finds a preview size,
        // and that pass also sends the open-camera message.
        setupLayoutListener();
        takePicTip.setVisibility(View.INVISIBLE);
        setupFilterList();
        showRecordTipsIfNeeded();
        // Starts the microphone probe one second later on a background thread.
        scheduleAudioCheck();
        layoutTopBottomViews();
    }

    // Keep the bottom mask below a 4:3 preview area
    private void layoutTopBottomViews() {
        // Posted to the view's queue, so it runs after onCreate returns. The top mask collapses,
        // and the bottom mask fills whatever lies below a full-width 4:3 area: 1920 - 1080 * 4 / 3
        // = 480 px on a 1080x1920 screen.
        topView.post(new Runnable() {
            @Override
            public void run() {
                ((FrameLayout.LayoutParams) topView.getLayoutParams()).height = 0;
                topView.requestLayout();
                ((FrameLayout.LayoutParams) bottomView.getLayoutParams()).height = screenHeight
                        - (int) (screenWidth * 4 / 3.0f);
                bottomView.requestLayout();
                topView.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Shows the recording tip on the first launch only. The flag is written as false before the
     * tip appears, so every later start hides it.
     */
    private void showRecordTipsIfNeeded() {
        // Show record tips if needed
        if (PreferenceUtil.getBoolean("ShowRecordTips", true)) {
            PreferenceUtil.putBoolean("ShowRecordTips", false);
            recordTipLayout.setVisibility(View.VISIBLE);
        } else {
            recordTipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the strip with FilterFactory's list, routes taps to filterItemListener and marks index
     * 2 as the starting selection.
     */
    private void setupFilterList() {
        filterListView.setAdapter(new FilterAdapter(this, FilterFactory.getFilterList()));
        filterListView.setCommonListener(filterItemListener);
        filterListView.setSelectedByIndex(2);
        Log.v("DBG", " ----- RandomSelected:");
    }

    /**
     * Sets the preview to autofocus, the current strength, no filter type and no softening. It
     * does nothing while cameraView is null.
     */
    private void resetCameraDefaults() {
        if (cameraView != null) {
            cameraView.setUseAutoFocus(true);
            cameraView.setFilterLevel(filterLevel);
            cameraView.setFilterType(null);
            cameraView.setSoftenLevel(0.0f);
        }
    }

    //隐藏滤镜面板
    private void hideFilterPanel() {
        if (filterContainer.getVisibility() == View.VISIBLE) {
            toggleFilterPanel(false);
        }
    }

    /**
     * Switches between 1:1 and 4:3. From 1:1 it moves to 4:3 with white icons; from 4:3 or none it
     * moves to 1:1 with dark icons; any other ratio is left unchanged. The recorded video size
     * follows the preview ratio.
     */
    private void toggleFrameRatio() {
        // Set preview ratio.
        CameraGLSurfaceView.EnumPreviewRatio previewRatio = cameraView.getPreviewRatio();
        if (previewRatio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one) {
            frameButton.setImageResource(R.drawable.btn_frame_three2four_white);

            cameraView.setPreviewRatio(CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three);
            cameraView.updateVideoSize(CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three);
            updateThemeIcons(true);
        } else if (previewRatio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three
                || previewRatio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_none) {
            frameButton.setImageResource(R.drawable.btn_frame_one2one);

            cameraView.setPreviewRatio(CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one);
            cameraView.updateVideoSize(CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one);
            updateThemeIcons(false);
        }
    }

    /**
     * Reads the full display size with the older Display getters. The bottom mask and the
     * fullscreen photo crop use it.
     */
    private void readScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
    }

    /**
     * The back and switch icons turn white whenever the ratio is not 1:1, and the flash and delay
     * icons are refreshed by the same rule.
     */
    private void updateThemeIcons(boolean three2four) {
        if (three2four) {
            backButton.setBackgroundResource(R.drawable.btn_back_white);
            switchCameraView.setImageResource(R.drawable.btn_cam_switch_white);

        } else {
            backButton.setBackgroundResource(R.drawable.btn_back);
            switchCameraView.setImageResource(R.drawable.btn_cam_switch);
        }
        updateFlashIcon(flashIndex);
        updateDelayIcon(timeState);
    }

    //点击计时按钮
    private void toggleDelayTimer() {
        // Only none and three seconds are offered. A running countdown receives the new state
        // through applyTimerSelection.
        if (timeState == EnumState.TimeState.TIME_NONE) {
            timeState = EnumState.TimeState.TIME_3;
        } else {
            timeState = EnumState.TimeState.TIME_NONE;
        }
        updateDelayIcon(timeState);
        applyTimerSelection();
    }

    /**
     * Makes the view visible for the animation and, when visible is false, hides it again as soon
     * as the animation ends. The animation is loaded with the application context.
     */
    private void animateView(final View view, int animId, final boolean visible) {
        view.setVisibility(View.VISIBLE);
        final Animation anim = AnimationUtils.loadAnimation(InstaCameraApplication.appContext, animId);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                if (!visible) {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        });
        view.startAnimation(anim);
    }

    /**
     * Shows the value and moves the label along the track. If dip2px gives 80 for 40 dp and 74 for
     * 37 dp, a 600 px slider at progress 50 places the label at 80 + (600 - 74) * 0.5 = 343 px.
     */
    private void updateFilterProgress(int progress) {
        filterProgressText.setText(String.valueOf(progress));

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) filterProgressText.getLayoutParams();
        lp.leftMargin = DensityUtil.dip2px(this, 40.0f)
                + (int) ((filterSeekBar.getWidth() - DensityUtil.dip2px(this, 37.0f)) * progress / 100.0f);
        filterProgressText.requestLayout();
    }

    // Refresh the flash icon on the UI thread
    @Override
    public void onFlashModesChanged() {
        // Runs on the UI thread and reapplies both the icon and the camera's flash mode for the
        // current flashIndex.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateFlashIcon(flashIndex);
            }
        });
    }

    @Override
    protected void onPause() {
        // Stops the orientation sensors and returns the shutter to its photo look with the
        // progress ring hidden.
        super.onPause();
        // Read by onRecordFinished: a video that finishes after this point is deleted instead of
        // played.
        resumed = false;
        Log.i(logTag, "onPause complete");
        unregisterSensors();
        captureButton.setBackgroundResource(R.drawable.btn_cam);

        roundProgressBar.setVisibility(View.INVISIBLE);

    }

    /**
     * Exposes the resumed flag; it is true from onResume until onPause.
     */
    public boolean isCameraResumed() {
        return resumed;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open filter panel; only a press with the panel closed finishes the
        // activity.
        if (filterContainer.getVisibility() == View.VISIBLE) {
            toggleFilterPanel(false);
        } else {
            finish();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // The volume keys act as the shutter, stopping a recording or taking a photo. Returning
        // true swallows them, so the volume does not change; other keys go to the base activity.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                if (cameraView.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD) {
                    stopRecording();
                } else {
                    captureMode = 0;
                    handleCaptureClick();
                    FlurryAgent.logEvent("ActivityCamera_VOLUME");
                }

                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    @Override
    protected void onResume() {
        // The display orientation for the current facing is set before the base activity resumes.
        cameraView.setCamDisplayOrientation(CameraDisplayUtil.getDisplayOrientation(this, cameraView.isFrontFacing()));
        super.onResume();
        // Temporary photos are deleted on every resume, and the orientation sensors restart.
        clearTempPhotos(this);
        registerSensors();
        fillLightView.setVisibility(View.INVISIBLE);
        paused = false;
        resumed = true;
        // The preview restarts only if the camera permission is held; otherwise
        // onRequestPermissionsResult restarts it once the permission is granted.
        if (PermissionUtil.hasPermissions(this, new String[]{Manifest.permission.CAMERA})) {
            resumeCameraPreview();
        }

        ImageSaveManager.getInstance().prepare();

        logPreviewRatio();
    }

    /**
     * Logs the preview ratio once per install, guarded by a stored flag. A 1440x1080 preview
     * reports 1080 / 1440 = 0.75, next to the ratio of the desired size.
     */
    private void logPreviewRatio() {
        if (AppPrefs.getBoolean(AppPrefs.KEY_FIRST_PREVIEW, true)) {
            float previewRatio = (float) cameraView.getPreviewHeight() / (float) cameraView.getPreviewWidth();
            float desiredRatio = (float) cameraView.getDesiredHeight() / (float) cameraView.getDesiredWidth();

            StatsLogger.logPreviewRatio(String.valueOf(previewRatio), String.valueOf(desiredRatio));
            AppPrefs.putBoolean(AppPrefs.KEY_FIRST_PREVIEW, false);
        }
    }

    private void setProgressVisible(boolean visible) {
        // Turning on stops any fade, resets alpha and shows the ring at 0 only when a delay is
        // selected; with no delay it stays gone. Turning on also clears progressVisible until
        // showTimerCountdown sets it again.
        if (visible) {
            // stop any possible animation
            circleProgressBar.clearAnimation();
            progressVisible = false;
            circleProgressBar.setAlpha(1.0f);
            if (timeState != EnumState.TimeState.TIME_NONE) {
                circleProgressBar.setVisibility(View.VISIBLE);
                circleProgressBar.setProgress(0);
            } else {
                circleProgressBar.setVisibility(View.GONE);
            }
        } else {
            circleProgressBar.setVisibility(View.GONE);
        }
    }

    //flash switch
    private void updateFlashIcon(int index) {
        // Icons are white when the ratio is not 1:1. An empty mode list makes the button
        // unclickable and shows flash off.
        ArrayList<String> flashs = cameraView.getFlashLightList();
        boolean whiteIcons = (cameraView.getPreviewRatio() != CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one);
        if (flashs.size() == 0) {
            flashView.setClickable(false);
            flashView.setImageResource(whiteIcons ? R.drawable.btn_flashoff_white : R.drawable.btn_flashoff);
        } else if (index < flashs.size()) {
            flashView.setClickable(true);
            // The names are the camera's flash-mode strings. Torch uses the same icon as on, and
            // any other name leaves both the icon and the mode as they are.
            if (flashs.get(index).equals("auto")) {
                flashView.setImageResource(whiteIcons ? R.drawable.btn_flashauto_white : R.drawable.btn_flashauto);
                cameraView.setCameraFlashlight("auto");
            }
            if (flashs.get(index).equals("off")) {
                flashView.setImageResource(whiteIcons ? R.drawable.btn_flashoff_white : R.drawable.btn_flashoff);
                cameraView.setCameraFlashlight("off");
            }
            if (flashs.get(index).equals("on")) {
                flashView.setImageResource(whiteIcons ? R.drawable.btn_flashon_white : R.drawable.btn_flashon);
                cameraView.setCameraFlashlight("on");
            }
            if (flashs.get(index).equals("torch")) {
                flashView.setImageResource(whiteIcons ? R.drawable.btn_flashon_white : R.drawable.btn_flashon);
                cameraView.setCameraFlashlight("torch");
            }
        }
    }

    //Timer switch
    private void updateDelayIcon(EnumState.TimeState state) {
        // Uses the same white-when-not-1:1 rule as the flash icon; any delay other than none shows
        // the three-second icon.
        boolean whiteIcons = (cameraView.getPreviewRatio() != CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one);
        if (state == EnumState.TimeState.TIME_NONE) {
            delayView.setImageResource(whiteIcons ? R.drawable.btn_delay_white : R.drawable.btn_delay);
        } else {
            delayView.setImageResource(whiteIcons ? R.drawable.btn_delay3_white : R.drawable.btn_delay3);
        }
    }

    //点击拍照按钮处理
    private void handleCaptureClick() {
        // With no delay the photo is taken at once. With a delay, the first tap starts a
        // countdown, and later taps pause or resume the same countdown.
        Log.i(logTag, "onCaptureClick: ");

        setProgressVisible(true);
        if (timeState == EnumState.TimeState.TIME_NONE) {
            takePhotoNow();
        } else {
            if (countdownTask == null) {
                startCountdownTask();
            } else {
                if (countdownTask.isPaused()) {
                    countdownTask.resumeCountdown();
                } else {
                    countdownTask.pauseCountdown();
                }
            }
        }
    }

    private void applyTimerSelection() {
        // Called on each countdown tick and on each delay toggle. It shows the seconds label and
        // passes the current state to a running countdown.
        updateTimerLabel();
        if (countdownTask != null) {
            countdownTask.setTimeState(timeState);
        }
    }

    private void updateTimerLabel() {
        // Maps the delay to its seconds label. TIME_NONE yields an empty text, so no fade is
        // shown.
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
            showTimerCountdown(text);
        }
    }

    //触发拍摄,动画提示
    public void takePhotoNow() {
        // Ignored while the view reports a photo in progress. Otherwise it fades the hint out,
        // starts the blinking wait image and asks the view for a photo, whose bytes return through
        // onPhotoTaken.
        if (!cameraView.getIsTakingPhoto()) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    animateView(takePicTip, R.anim.fade_out, false);
                }
            });

            showCapturingAnimation();

            cameraView.takePhoto();
        }
    }

    // Picture data arrived from the camera
    @Override
    public void onPhotoTaken(final byte[] bytes) {
        // Stops the blinking indicator on the UI thread. The preview is stopped and
        // noTouchContainer blocks touches until openProEdit hides it again.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideCapturingAnimation();
                fillLightView.setVisibility(View.INVISIBLE);
            }
        });
        savedPhotoCount++;
        captureHandler.sendEmptyMessage(2);

        noTouchContainer.setVisibility(View.VISIBLE);
        cameraView.stopPreview();
        // Decoding, rotating, scaling and cropping run on the cached pool; only the handoff to the
        // editor comes back to the UI thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Both decode bounds use the same maxSize that later caps the longer side.
                int maxSize = ImageSizeUtil.getMaxSize(1);

                Bitmap rawImageBitmap = BitmapDecoder.decode(bytes, bytes, maxSize, maxSize);

                Log.v(logTag, "realImage:" + rawImageBitmap.getWidth() + " ," + rawImageBitmap.getHeight() + " maxSize:" + maxSize);

                Matrix matrix = new Matrix();

                // Rotates by CameraRotationUtil's angle for the current facing; front-camera shots
                // are then mirrored horizontally.
                matrix.postRotate(CameraRotationUtil.getPictureRotation(cameraView.isFrontFacing()));
                if (cameraView.isFrontFacing()) {
                    matrix.postScale(-1.0f, 1.0f);
                }
                rawImageBitmap = Bitmap.createBitmap(rawImageBitmap, 0, 0, rawImageBitmap.getWidth(), rawImageBitmap.getHeight(), matrix, true);

                int dstW = rawImageBitmap.getWidth();
                int dstH = rawImageBitmap.getHeight();


                // Caps the longer side at maxSize and keeps the aspect ratio. With maxSize 2048, a
                // 3000x4000 image has ratio 0.75 and becomes 1536x2048.
                if (Math.max(rawImageBitmap.getWidth(), rawImageBitmap.getHeight()) > maxSize) {
                    float ratio = (float) rawImageBitmap.getWidth() / (float) rawImageBitmap.getHeight();
                    if (ratio > 1) {
                        dstW = rawImageBitmap.getWidth() > maxSize ? maxSize : rawImageBitmap.getWidth();
                        dstH = (int) ((float) dstW / ratio);
                    } else {
                        dstH = rawImageBitmap.getHeight() > maxSize ? maxSize : rawImageBitmap.getHeight();
                        dstW = (int) ((float) dstH * ratio);
                    }
                }

                //check if image width * height be even number
                if ((dstW % 2 != 0) || (dstH % 2 != 0)) {
                    if (dstW % 2 != 0) {
                        dstW--;
                    }
                    if (dstH % 2 != 0) {
                        dstH--;
                    }
                }
                rawImageBitmap = Bitmap.createScaledBitmap(rawImageBitmap, dstW, dstH, true);

                // 1:1 takes a centred square. For 1536x2048, cropy = (2048 - 1536) / 2 = 256, and
                // the result is 1536x1536.
                if (cameraView.getPreviewRatio() == CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one) {
                    int cropX = 0;
                    int cropy = 0;
                    if (dstW > dstH) {
                        cropX = (dstW - dstH) / 2;
                        dstW = dstH;
                    } else {
                        cropy = (dstH - dstW) / 2;
                        dstH = dstW;
                    }
                    rawImageBitmap = Bitmap.createBitmap(rawImageBitmap, cropX, cropy, dstW, dstH);
                } else if (cameraView.getPreviewRatio() == CameraGLSurfaceView.EnumPreviewRatio.Ratio_fullscreen) {
                    // Fullscreen trims the image to the window's aspect ratio. On a 1080x1920
                    // window (0.5625), a 1536x2048 image (0.75) gives cropX = (1536 - 1152) / 2 =
                    // 192 and a width of 1152.
                    int cropX = 0;
                    int cropy = 0;
                    float windowRadio = screenWidth * 1.0f / screenHeight;
                    float currentRadio = dstW * 1.0f / dstH;
                    if (currentRadio >= windowRadio) {
                        cropX = (int) ((dstW - dstH * windowRadio) / 2.0f);
                        dstW = (int) (dstH * windowRadio);
                    } else {
                        dstH = (int) (dstW / windowRadio);
                    }
                    rawImageBitmap = Bitmap.createBitmap(rawImageBitmap, cropX, cropy, dstW, dstH);

                }

                // The result is saved under the fixed name origin.jpg at PathUtil's location for
                // the application context.
                String newFileName = PathUtil.getFilePath(InstaCameraApplication.appContext, "origin.jpg");
                ImageSaveManager.getInstance().saveBitmap(rawImageBitmap, newFileName, false);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Logs the camera as the edit source, then opens the editor with no URI
                        // and the from-camera flag set.
                        trackCameraShot();
                        openProEdit(false, null);
                    }
                });
            }
        });
    }

    private void trackCameraShot() {
        StatsLogger.logEditSource("Camera");
    }

    /**
     * Deletes the plain files in the temp folder under the app directory; a missing folder is
     * skipped, and any exception is only logged.
     */
    private static void clearTempPhotos(Context cxt) {

        try {
            File dir = new File(StorageUtil.getAppDir() + "/camera_photo_temp");

            if (dir.exists() && dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    new File(dir, children[i]).delete();
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    //计算surfaceview尺寸等
    private void setupLayoutListener() {
        // Sizes the preview container, the bottom bars, the filter panel, the slider and the tip
        // from the screen and the preview size. It then asks the base activity to open the camera.
        captureBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // Layout passes that happen before the preview size is known change nothing and
                // keep the listener registered.
                if (cameraView.getPreviewHeight() != 0 && cameraView.getPreviewWidth() != 0) {
                    int screenHeight = getResources().getDisplayMetrics().heightPixels;
                    int screenWidth = getResources().getDisplayMetrics().widthPixels;

                    //deduct tab bar height
                    int MIN_TAKING_BAR_HEIGHT = (int) (((float) screenWidth / DensityUtil.dip2px(ActivityCameraNew.this,
                            320.0f)) * DensityUtil.dip2px(ActivityCameraNew.this, 130.0f));
                    int takingBarH = MIN_TAKING_BAR_HEIGHT;

                    int desiredWidth = cameraView.getPreviewWidth();
                    int desiredHeight = cameraView.getPreviewHeight();

                    float screenRatio = (float) screenWidth / (screenHeight - MIN_TAKING_BAR_HEIGHT);
                    float desiredRatio = (float) desiredHeight / desiredWidth;

                    // When the preview is taller than the space left above the bar, the bar takes
                    // whatever the full-width preview leaves. With a 1440x1080 preview on
                    // 1080x1920: 0.7287 < 0.75, the preview height is 1080 * 1440 / 1080 = 1440,
                    // and the bar is 480 px.
                    if (screenRatio < desiredRatio) {
                        int previewHeight = (int) ((float) screenWidth * desiredWidth / desiredHeight);
                        takingBarH = screenHeight - previewHeight;
                    }

                    Log.v(logTag, logTag + " takingBarH:" + takingBarH + " MIN takingBarH:" + MIN_TAKING_BAR_HEIGHT);

                    FrameLayout.LayoutParams previewParams = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.FILL_PARENT);
                    previewParams.leftMargin = 0;
                    previewParams.height = screenHeight;
                    previewParams.width = screenWidth;
                    previewParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    previewContainer.setLayoutParams(previewParams);

                    // The container covers the whole screen, and onSurfaceReady later passes the
                    // same size to the view again.
                    containerHeight = screenHeight;
                    containerWidth = screenWidth;

                    cameraView.setSurfaceContainerSize(containerWidth, containerHeight);

                    Log.v("DBG----", "ScreenSize:" + screenWidth + " ," + screenHeight);


                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.FILL_PARENT);
                    params.leftMargin = 0;
                    params.bottomMargin = 0;
                    params.height = takingBarH;
                    params.width = screenWidth;
                    params.gravity = Gravity.BOTTOM;
                    captureBar.setLayoutParams(params);

                    FrameLayout.LayoutParams bottomBarParams = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.FILL_PARENT);
                    bottomBarParams.bottomMargin = 0;
                    bottomBarParams.height = takingBarH;
                    bottomBarParams.width = screenWidth;
                    bottomBarParams.gravity = Gravity.BOTTOM;

                    bottomActionBar.setLayoutParams(bottomBarParams);

                    FrameLayout.LayoutParams filterParams = (FrameLayout.LayoutParams) filterContainer
                            .getLayoutParams();
                    filterParams.leftMargin = 0;
                    // With TOP gravity, a top margin of minus its own height parks the filter
                    // panel just above the screen, ready for toggleFilterPanel to slide it.
                    filterParams.topMargin = -filterParams.height;
                    filterParams.width = screenWidth;
                    filterParams.gravity = Gravity.TOP;
                    filterContainer.setLayoutParams(filterParams);

                    FrameLayout.LayoutParams filterSeekParams = (FrameLayout.LayoutParams) filterSeekBar
                            .getLayoutParams();
                    // The slider sits 10 dp above the bar and its label 45 dp above it, so both
                    // move with the bar height.
                    filterSeekParams.bottomMargin = DensityUtil.dip2px(ActivityCameraNew.this, 10.0f) + takingBarH;
                    filterSeekParams.gravity = Gravity.BOTTOM;
                    filterSeekBar.setLayoutParams(filterSeekParams);

                    FrameLayout.LayoutParams filterProgressParams = (FrameLayout.LayoutParams) filterProgressText
                            .getLayoutParams();
                    filterProgressParams.bottomMargin = DensityUtil.dip2px(ActivityCameraNew.this, 45.0f) + takingBarH;
                    filterProgressParams.gravity = Gravity.BOTTOM;
                    filterProgressText.setLayoutParams(filterProgressParams);

                    //record tips
                    FrameLayout.LayoutParams recordTipParams = (FrameLayout.LayoutParams) recordTipLayout.getLayoutParams();
                    // Puts the tip 10 px above the shutter's top edge. With a 480 px bar and a 200
                    // px button: 480 - 140 + 10 = 350.
                    recordTipParams.bottomMargin = takingBarH - (takingBarH - captureButton.getHeight()) / 2 + 10;
                    recordTipParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    recordTipLayout.requestLayout();

                    layoutBottomButtons(screenWidth);

                    // The open-camera message is sent to the base activity's handler from this
                    // pass, after the bars are sized.
                    cameraHandler.sendMessage(cameraHandler.obtainMessage(MSG_OPEN_CAMERA));

                    takePicTip.bringToFront();

                    // The listener removes itself so the sizing runs only once; below API 16 the
                    // older method name is used.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        captureBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        captureBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            }
        });
    }

    //layout bottom button
    private void layoutBottomButtons(int screenWidth) {
        // Spreads five equal-width slots across the screen with four equal gaps. At a width of
        // 1080 with 120 px buttons, delta = (1080 - 600) / 4 = 120, and the frame and flash
        // buttons sit 240 px from their edges.
        int buttonW = backButton.getWidth();

        int delta = (screenWidth - 5 * buttonW) / 4;

        FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) frameButton
                .getLayoutParams();
        frameParams.leftMargin = buttonW + delta;
        frameParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        frameButton.requestLayout();

        FrameLayout.LayoutParams flashParams = (FrameLayout.LayoutParams) flashView
                .getLayoutParams();
        flashParams.rightMargin = buttonW + delta;
        flashParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        flashView.requestLayout();

    }

    private void animateFilterSeekBar(final boolean show) {
        // Fades the slider over 300 ms. Showing makes it visible first; hiding sets it invisible
        // only after the fade ends.
        if (show) {
            filterSeekBar.setVisibility(View.VISIBLE);
        }
        ObjectAnimator anim = ObjectAnimator.ofFloat(filterSeekBar, "alpha", show ? 0.0f : 1.0f,
                show ? 1.0f : 0.0f);
        anim.setDuration(300);
        anim.start();
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show) {
                    filterSeekBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    //显示隐藏滤镜面板
    private void toggleFilterPanel(final boolean show) {
        // Slides the panel by its own height while the bottom bar shrinks or grows by the same
        // amount, over 300 ms. The shutter and the progress ring scale between 1.0 and 0.8, and
        // the slider fades with them.
        if (!animatingFilterPanel) {
            final int top = filterContainer.getTop();
            final int barHeight = bottomActionBar.getHeight();
            final int filterContainerHeight = filterContainer.getHeight();

            animatingFilterPanel = true;
            ValueAnimator valueAnim = ValueAnimator.ofInt(0, filterContainerHeight);
            valueAnim.setDuration(300);
            valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final int hVal = (Integer) animation.getAnimatedValue();

                    if (show) {
                        FrameLayout.LayoutParams filterParams = (FrameLayout.LayoutParams) filterContainer
                                .getLayoutParams();
                        filterParams.topMargin = top + hVal;
                        filterContainer.requestLayout();

                        FrameLayout.LayoutParams bottomBarParams = (FrameLayout.LayoutParams) bottomActionBar
                                .getLayoutParams();
                        bottomBarParams.height = barHeight - hVal;
                        bottomBarParams.gravity = Gravity.BOTTOM;
                        bottomActionBar.requestLayout();

                        // The scale is linear in the distance moved: with a 300 px panel, hVal 150
                        // gives 1 - 150 * 0.2 / 300 = 0.9.
                        float scale = 1.0f - hVal * 0.2f / filterContainerHeight;
                        captureButton.setScaleX(scale);
                        captureButton.setScaleY(scale);

                        roundProgressBar.setScaleX(scale);
                        roundProgressBar.setScaleY(scale);

                        filterSeekBar.setAlpha((float) hVal / filterContainerHeight);
                    } else {
                        FrameLayout.LayoutParams filterParams = (FrameLayout.LayoutParams) filterContainer
                                .getLayoutParams();
                        filterParams.topMargin = top - hVal;
                        filterContainer.requestLayout();

                        FrameLayout.LayoutParams bottomBarParams = (FrameLayout.LayoutParams) bottomActionBar
                                .getLayoutParams();
                        bottomBarParams.height = barHeight + hVal;
                        bottomBarParams.gravity = Gravity.BOTTOM;
                        bottomActionBar.requestLayout();


                        float scale = 0.8f + hVal * 0.2f / filterContainerHeight;
                        captureButton.setScaleX(scale);
                        captureButton.setScaleY(scale);

                        roundProgressBar.setScaleX(scale);
                        roundProgressBar.setScaleY(scale);

                        filterSeekBar.setAlpha(1.0f - (float) hVal / filterContainerHeight);
                        Log.v("DBG", " ---- scale:" + scale);
                    }
                }
            });

            // Hiding keeps the guard set until the end and then makes the panel and slider
            // invisible. Showing makes the panel visible before the slide and clears the guard at
            // once.
            if (!show) {
                valueAnim.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        filterContainer.setVisibility(View.INVISIBLE);
                        filterSeekBar.setVisibility(View.INVISIBLE);
                        animatingFilterPanel = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            } else {
                animatingFilterPanel = false;
                filterContainer.setVisibility(View.VISIBLE);
            }

            valueAnim.start();
        }
    }

    @Override
    protected void onStart() {
        // Starts an analytics session with crash and location reporting off. A session resumed
        // within 60000 + 30000 ms = 90 s continues the same session.
        super.onStart();

        FlurryAgent.setCaptureUncaughtExceptions(false);
        FlurryAgent.setReportLocation(false);
        FlurryAgent.setContinueSessionMillis(1000 * 60 * 1 + 30000);  //90s

        FlurryAgent.logEvent("userActive");
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        // Ends the analytics session begun in onStart.
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    // Encoding of the recorded video finished
    @Override
    public void onRecordFinished(boolean stopped) {
        // Marks the recorder ready and closes the encoding dialog. Timers are cancelled only in a
        // record state. When stopped is true the file is neither played nor deleted.
        Log.v("DBG", "onEncodeFinished");

        recorderReady = true;

        dismissRecordingDialog();
        if (cameraView != null) {

            CameraGLSurfaceView.EnumCameraCaptureState captureState = cameraView.getCaptureState();
            if (captureState == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD || captureState == CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD) {
                cancelRecordingTimers();

                if (!stopped) {
                    // Play the recording, or discard it when it is too short or the screen is gone
                    if (!recordTooShort && captureMode != 0 && resumed) {
                        openVideoPlayer(videoPath);
                    } else {
                        // The discarded file is deleted and rescanned.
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
     * Children are deleted first because a directory is deleted only once it is empty; a missing
     * path is ignored.
     */
    public void deleteRecursively(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteRecursively(files[i]);
                }
            }
            file.delete();
        }
    }

    // Recording failed
    @Override
    protected void onRecordFailed() {
        // Cancels the tick timer, tells the user, deletes the partial file, rescans its path and
        // marks the recorder ready again.
        cancelRecordingTimers();
        Toast.makeText(getApplicationContext(), "record failed.", Toast.LENGTH_SHORT).show();
        deleteRecursively(new File(videoPath));
        StorageUtil.scanFile(videoPath, this);
        recorderReady = true;
    }

    private void openProEdit(boolean clickPhoto, Uri uri) {
        // clickPhoto true means a gallery pick with its URI; false means a camera shot, which also
        // logs the selected filter. The filter id, strength and sensor orientation go along in
        // both cases, and any exception is logged instead of crashing.
        try {
            if (!clickPhoto) {
                logFilterSelected(false, currentFilterName);
            }

            Intent imageModeIntent = new Intent(this, HKProEditAdjustActivity.class);
            imageModeIntent.putExtra(HKProEditAdjustActivity.EXTRA_FILTER_ID, selectedInfoId);
            imageModeIntent.putExtra(HKProEditAdjustActivity.EXTRA_FILTER_LEVEL, filterLevel);
            imageModeIntent.putExtra("ori", orientation);
            if (uri != null) {
                imageModeIntent.putExtra(HKProEditAdjustActivity.EXTRA_IMAGE_URI, uri.toString());
            }
            imageModeIntent.putExtra(HKProEditAdjustActivity.EXTRA_FROM_CAMERA, !clickPhoto);
            startActivity(imageModeIntent);
            overridePendingTransition(R.anim.fade_in, 0);
            System.gc();
            // Resets the shot counter and lifts the touch block that onPhotoTaken put up.
            savedPhotoCount = 0;
            noTouchContainer.setVisibility(View.INVISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }

    public void openVideoPlayer(String url) {
        // Passes the preview height as video_width and the preview width as video_height, then
        // returns captureMode to photo.
        Intent intent = new Intent(this, ActivityMediaPlayerTest.class);

        Bundle bundle = new Bundle();
        bundle.putString("movie_name", url);
        bundle.putInt("video_width", cameraView.getPreviewHeight());
        bundle.putInt("video_height", cameraView.getPreviewWidth());

        intent.putExtras(bundle);
        startActivity(intent);

        captureMode = 0;
    }

    private void resumeCameraPreview() {
        // Restarts the preview only when the view holds a camera, and clears the taking-photo
        // flag. Any exception is only logged.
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

    //显示滤镜文字动画
    private void showFilterName(final String filterName) {
        // Grows the name from 1.0 to 1.2 while fading it in over 300 ms, then fades it out over
        // another 300 ms and hides it.
        filterText.clearAnimation();
        filterText.setText(filterName);

        ObjectAnimator anim = ObjectAnimator.ofFloat(filterText, "anim", 0.0f, 1.0f).setDuration(300);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (Float) animation.getAnimatedValue();

                filterText.setScaleX(1.0f + 0.2f * val);
                filterText.setScaleY(1.0f + 0.2f * val);

                filterText.setAlpha(val);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                ObjectAnimator anim = ObjectAnimator.ofFloat(filterText, "alpha", 1.0f, 0.0f).setDuration(300);
                anim.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        filterText.setVisibility(View.INVISIBLE);
                    }
                });
                anim.start();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                filterText.setVisibility(View.VISIBLE);
            }
        });

        anim.start();
    }

    //显示timer CountDown
    private void showTimerCountdown(String text) {

        // Fades the label and ring in over one second, then out over another second. The alpha
        // changes apply only while progressVisible is true, and the flag is set right after the
        // fade starts.
        progressText.clearAnimation();
        circleProgressBar.clearAnimation();
        progressText.setText(text);

        ValueAnimator anim = ValueAnimator.ofFloat(0, 1.0f);
        anim.setDuration(1000);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (progressVisible) {
                    final float val = (Float) animation.getAnimatedValue();
                    circleProgressBar.setAlpha(val);
                    progressText.setAlpha(val);
                }
            }
        });
        anim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                progressText.setVisibility(View.VISIBLE);
                circleProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ValueAnimator anim = ValueAnimator.ofFloat(1.0f, 0);
                anim.setDuration(1000);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (progressVisible) {
                            final float val = (Float) animation.getAnimatedValue();
                            circleProgressBar.setAlpha(val);
                            progressText.setAlpha(val);
                        }
                    }
                });
                anim.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // After fading out, the alphas return to 1 so that the next countdown
                        // starts fully opaque.
                        if (progressVisible) {
                            circleProgressBar.setVisibility(View.INVISIBLE);
                        }
                        progressText.setVisibility(View.INVISIBLE);
                        circleProgressBar.setAlpha(1.0f);
                        progressText.setAlpha(1.0f);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        if (progressVisible) {
                            circleProgressBar.setVisibility(View.INVISIBLE);
                        }
                        progressText.setVisibility(View.INVISIBLE);
                        circleProgressBar.setAlpha(1.0f);
                        progressText.setAlpha(1.0f);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

                anim.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                progressText.setVisibility(View.INVISIBLE);
                circleProgressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        anim.start();

        progressVisible = true;
    }


    private void startCountdownTask() {
        // Each tick re-shows the label for the current delay through applyTimerSelection; the step
        // messages go to captureHandler.
        countdownTask = new CountdownTimer(this, timeState, captureHandler, new CountdownTimer.Listener() {

            @Override
            public void onTick() {
                applyTimerSelection();
            }
        });
        countdownTask.start();
    }

    private void showRecordingDialog() {
        // Uses the activity's managed dialog id 1; dismissRecordingDialog removes the same id when
        // encoding ends.
        showDialog(1);
    }

    private void dismissRecordingDialog() {
        removeDialog(1);
    }

    private float smoothAngle(float rads, float[] history) {
        // Shifts the history by one and returns the mean of the window in whole degrees. With a
        // window of 1, 0.5 rad becomes 28.65 degrees, rounded to 29, and 29 is returned.
        float ret = 0.0f;
        float degrees = Math.round(Math.toDegrees(rads));
        for (int i = 1; i < averageWindow; i++) {
            history[i - 1] = history[i];
            ret += history[i];

        }
        history[averageWindow - 1] = degrees;
        ret += degrees;

        return ret / averageWindow;
    }

    private int computeOrientation() {
        // Hysteresis: while the current orientation is landscape and roll stays within ±30
        // degrees, the result stays landscape and the sign of pitch picks the side. Otherwise a
        // pitch of at least 30 degrees picks landscape, and below that the sign of roll picks
        // portrait or flipped portrait. Pitch 10 and roll 45 from landscape give ROTATE_180.
        int ori = orientationLeft;

        if ((orientation == orientationFlippedLeft || orientation == orientationLeft) && (averageRoll > -30 && averageRoll < 30)) {
            if (averagePitch > 0) {
                ori = orientationLeft;
            } else {
                ori = orientationFlippedLeft;
            }
        } else {
            if (Math.abs(averagePitch) >= 30) {
                if (averagePitch > 0) {
                    ori = orientationLeft;
                } else {
                    ori = orientationFlippedLeft;
                }
            } else {
                if (averageRoll > 0) {
                    ori = orientationFlippedPortrait;
                } else {
                    ori = orientationPortrait;
                }
            }

        }

        return ori;
    }

    private void unregisterSensors() {
        // Removes only the listeners that exist for sensors that were found, mirroring
        // registerSensors.
        if (secondSensorListener != null && secondarySensor != null) {
            sensorManager.unregisterListener(secondSensorListener, secondarySensor);
        }
        if (sensorListener != null && accelerometerSensor != null) {
            sensorManager.unregisterListener(sensorListener, accelerometerSensor);
        }
        if (sensorListener != null && magnetometerSensor != null) {
            sensorManager.unregisterListener(sensorListener, magnetometerSensor);
        }
    }

    private void registerSensors() {
        // Looks up both sensors on every resume and listens at the UI rate; a missing sensor is
        // simply not registered.
        sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        // Get the default sensor for accelerometer and magnetometer.
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        if (sensorManager != null) {
            // create listener for sensor.
            sensorListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    // Either sensor may report first. The matrix is built only after both readings
                    // exist, and when getRotationMatrix fails the previous orientation is kept.
                    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                        accelValues = event.values;
                    }
                    if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                        magnetValues = event.values;
                    }
                    if (accelValues != null && magnetValues != null) {
                        boolean success = SensorManager.getRotationMatrix(
                                rotationMatrix,
                                inclinationMatrix,
                                accelValues,
                                magnetValues);
                        if (success) {
                            SensorManager.getOrientation(rotationMatrix, orientationAngles);

                            averagePitch = smoothAngle(orientationAngles[1], pitchHistory);
                            averageRoll = smoothAngle(orientationAngles[2], rollHistory);

                            orientation = computeOrientation();

                            Log.e(logTag, "averagePitch=" + averagePitch + ", averageRoll" + averageRoll + ", orientation = " + orientation);
                        }
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                    Log.e(logTag, "accuracy = " + accuracy);
                }
            };

            if (accelerometerSensor != null) {
                sensorManager.registerListener(
                        sensorListener,
                        accelerometerSensor,
                        SensorManager.SENSOR_DELAY_UI);
            }
            if (magnetometerSensor != null) {
                sensorManager.registerListener(
                        sensorListener,
                        magnetometerSensor,
                        SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    // Camera error: report it and show the error dialog
    @Override
    public void onCameraError(final String cause, Exception ex) {
        // Logs the cause and the exception, then shows the error dialog on the UI thread; a
        // failure to show it is only logged.
        StatsLogger.logCameraError(cause);
        Crashlytics.logException(ex);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    CameraErrorDialog.show(ActivityCameraNew.this);

                } catch (Exception ex) {
                    Crashlytics.logException(ex);
                }
            }
        });
    }

    // Camera switch finished
    @Override
    public void onCameraSwitched() {
        // Clears the switch-in-progress flag on the view once the camera switch completes.
        cameraView.setIsSwitchCamera(false);
    }


    @Override
    public void onZoomChanged(int value) {

    }

    // Surface is ready; pass on the container size
    @Override
    public void onSurfaceReady() {
        // The surface receives the container size that setupLayoutListener stored.
        cameraView.setSurfaceContainerSize(containerWidth, containerHeight);
        Log.v("DBG----", "surface containerSize:" + containerWidth + " , " + containerHeight);
    }

    @Override
    public void onAutoFocus(boolean success) {

    }

    /**
     * Start time of the current recording. stopRecording uses it for the 500 ms minimum, and
     * updateRecordProgress uses it for the ring.
     */
    private long recordStartTime = 0;
    private boolean recordTooShort = false;

    /**
     * Runs on the Timer thread every 100 ms; it only counts ticks and posts messages to
     * tickHandler.
     */
    class RecordTimerTask extends TimerTask {

        @Override
        public void run() {
            tickCount++;
            tickHandler.sendEmptyMessage(1);

            // The count first exceeds 600 on the 601st tick. Message 2 then stops the recording on
            // tickHandler's thread.
            if (tickCount > 10 * 60) {   // 60 seconds at 100 ms per tick
                tickCount = 0;
                tickHandler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Runs tick work on the thread it was created on in onCreate: message 1 updates the ring and
     * message 2 stops the recording.
     */
    public class RecordTickHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    updateRecordProgress();
                    break;
                case 2:
                    stopRecording();
                    break;
                default:
                    break;
            }
        }
    }

    private void updateRecordProgress() {
        // Fills the ring from wall-clock time against a 60 s scale: 15000 ms gives 15000 * 100 /
        // 60000 = 25.
        long recordtime = System.currentTimeMillis() - recordStartTime;
        float progress = recordtime * 100.0f / 60000.0f;
        Log.v("dbgfilterlog", "progress:" + progress + " recordtime:" + recordtime);
        roundProgressBar.setProgress(progress);
    }

    public void startRecording() {
        // When the probe has found no working microphone, the audio dialog is shown instead.
        // Otherwise the shutter turns red, the ring appears and a new file path is built in the
        // video folder.
        if (!audioAvailable) {
            AudioPermissionDialog.show(this, null);
        } else {
            captureButton.setBackgroundResource(R.drawable.bg_recording_btn);
            roundProgressBar.setVisibility(View.VISIBLE);
            videoPath = new File(VideoStorage.getVideoDir(InstaCameraApplication.appContext).toString(), buildVideoFileName()).toString();

            recordStartTime = System.currentTimeMillis();
            recordTooShort = false;

            CameraCaptureActivity.EnumRecordResult result = startVideoRecord(videoPath);
            // On success, switching cameras and filters is blocked, the UI enters the record state
            // and ticks start at once every 100 ms. A not-ready recorder only sets the prepare
            // state, and a permission denial shows a toast.
            switch (result) {
                case RESULT_SUCCESS:
                    if (switchCameraView != null
                            && switchCameraView.getVisibility() == View.VISIBLE) {
                        switchCameraView.setVisibility(View.GONE);
                    }

                    // disable slide switch while recording
                    allowSliderSwitch = false;

                    cameraView.setCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD);
                    updateCaptureButtons(CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD);

                    recordTimer = new Timer();
                    recordTimerTask = new RecordTimerTask();
                    recordTimer.schedule(recordTimerTask, 0, 100);

                    break;
                case RESULT_FAIL_NOT_PREPARE:
                    cameraView.setCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
                    break;
                case RESULT_FAIL_PERMISSION_DENY:
                    Toast.makeText(InstaCameraApplication.appContext, R.string.record_fail_toast,
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    private void stopRecording() {
        // resume slide switch feature
        allowSliderSwitch = true;

        // The camera-switch icon returns in both branches.
        if (switchCameraView != null) {
            switchCameraView.setVisibility(View.VISIBLE);
        }

        // Under 500 ms the recording is flagged too short and the capture state goes back to
        // prepare. onRecordFinished then deletes the file instead of playing it.
        if (System.currentTimeMillis() - recordStartTime < 500) {
            recordTooShort = true;
            stopVideoRecord();
            cameraView.setCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
            updateCaptureButtons(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
            Toast.makeText(InstaCameraApplication.appContext, R.string.video_too_short, Toast.LENGTH_SHORT).show();
        } else {
            // A normal stop shows the encoding dialog, which onRecordFinished dismisses, and scans
            // the new file.
            stopVideoRecord();
            cameraView.setCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
            updateCaptureButtons(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
            showRecordingDialog();
            StorageUtil.scanFile(videoPath, InstaCameraApplication.appContext);
        }

    }

    private void cancelRecordingTimers() {
        // Cancels the timer and its task and sets both to null. The ring is then refreshed once
        // more from recordStartTime.
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        if (recordTimerTask != null) {
            recordTimerTask.cancel();
            recordTimerTask = null;
        }
        tickCount = 0;
        updateRecordProgress();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 245 comes from requestCameraPermissions; the preview resumes when the camera entry among
        // the results is granted. 246 starts recording without checking the results.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 245:
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equalsIgnoreCase(Manifest.permission.CAMERA)) {
                        if (grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            resumeCameraPreview();
                        }
                    }
                }

                break;
            case 246:
                startRecording();
                break;
            default:
                break;
        }
    }

    /**
     * Gives names such as Palette-yyyyMMdd-HHmmss.mp4, so two recordings started within the same
     * second get the same name.
     */
    private static final SimpleDateFormat TIME_FORMAT =
            new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);

    private static final String currentTimestamp() {
        GregorianCalendar cal = new GregorianCalendar();
        return TIME_FORMAT.format(cal.getTime());
    }

    private static final String buildVideoFileName() {
        return "Palette-" + currentTimestamp() + ".mp4";
    }

    private FrameLayout recordTipLayout;
    /**
     * Each photo is processed as its own task on this pool.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Counts shots handled in onPhotoTaken; openProEdit resets it to 0.
     */
    private int savedPhotoCount = 0;
    private int tickCount = 0;

    /**
     * Blinks the wait image between full and 0.3 alpha every 100 ms, reversing endlessly until
     * hideCapturingAnimation clears it.
     */
    private void showCapturingAnimation() {
        waitPhotoView.setVisibility(View.VISIBLE);

        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.3f);
        alphaAnimation.setDuration(100);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        waitPhotoView.startAnimation(alphaAnimation);
    }

    private void hideCapturingAnimation() {
        waitPhotoView.setVisibility(View.INVISIBLE);
        waitPhotoView.clearAnimation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful result without data shows a toast, and a missing URI is ignored; otherwise
        // the picked image goes to the editor.
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick from the gallery request counts.
        if (resultCode == RESULT_OK && requestCode == photoRequestCode) {
            if (data == null) {
                ToastUtil.show(this, getResources().getString(R.string.photoPickerNotFoundText1));
                return;
            }
            Uri uri = data.getData();
            if (uri != null) {
                EventLogger.logSourceEvent("PickPhoto");
                openProEdit(true, uri);
            }
        }
    }

    private void logFilterSelected(boolean isClicked, String filterName) {
        // Sends the filter name to both analytics services. A tap logs Filter_Cam_Click and a
        // finished shot logs Filter_Cam_Selected; failures are only printed.
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("Filter", filterName);
            FlurryAgent.logEvent(isClicked ? "Filter_Cam_Click" : "Filter_Cam_Selected", map);

            Log.v(logTag, isClicked ? "Filter_Cam_Click" : "Filter_Cam_Selected" + filterName);

            Answers.getInstance().logCustom(new CustomEvent(isClicked ? "Filter_Cam_Click" : "Filter_Cam_Selected")
                    .putCustomAttribute("Filter", filterName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands only the preview's touches to the gesture detector. It always returns true, so the
     * preview consumes every touch.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (view.getId() == R.id.cameraPreview_surfaceView) {
                gestureDetector.onTouchEvent(event);
            }
            return true;
        }
    };

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            // A confirmed single tap on the preview closes an open filter panel.
            hideFilterPanel();

            return true;
        }


        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // A fling changes the filter when the horizontal travel beats the vertical by more
            // than 50 px. From (500,800) to (300,820): 200 - 20 = 180, and x1 - x2 = 200, so the
            // next filter is selected. Returning false leaves the event unconsumed.
            if (allowSliderSwitch) {
                float x1 = e1.getX();
                float x2 = e2.getX();
                float y1 = e1.getY();
                float y2 = e2.getY();

                if (Math.abs(x2 - x1) - Math.abs(y2 - y1) > 50 && Math.abs(velocityX) > 0) {
                    if (x1 - x2 > 50) {
                        // swap to next filter in list
                        filterListView.nextOneSelected(true);
                        Log.v(logTag, "ScreenSliderRight");
                    } else if (x2 - x1 > 50) {
                        // swap to pre filter in list
                        filterListView.nextOneSelected(false);
                        Log.v(logTag, "ScreenSliderLeft");
                    }
                }
            }

            return false;
        }
    };

    private void updateCaptureButtons(CameraGLSurfaceView.EnumCameraCaptureState st) {
        // Resets to the photo look first; the record state then hides every side control and shows
        // the ring, while the prepare state shows them all again.
        captureButton.setBackgroundResource(R.drawable.btn_cam);
        roundProgressBar.setVisibility(View.INVISIBLE);
        if (st == CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD) {

            captureButton.setBackgroundResource(R.drawable.btn_cam);
            roundProgressBar.setVisibility(View.INVISIBLE);

            filterButton.setVisibility(View.VISIBLE);
            galleryButton.setVisibility(View.VISIBLE);

            frameButton.setVisibility(View.VISIBLE);
            delayView.setVisibility(View.VISIBLE);
            flashView.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);

        } else if (st == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD) {

            roundProgressBar.setVisibility(View.VISIBLE);
            captureButton.setBackgroundResource(R.drawable.bg_recording_btn);

            filterButton.setVisibility(View.INVISIBLE);
            galleryButton.setVisibility(View.INVISIBLE);

            frameButton.setVisibility(View.INVISIBLE);
            delayView.setVisibility(View.INVISIBLE);
            flashView.setVisibility(View.INVISIBLE);
            backButton.setVisibility(View.INVISIBLE);
        }
    }

    public void requestCameraPermissions() {
        // Asks for all three permissions under code 245, which onRequestPermissionsResult handles.
        PermissionUtil.requestPermissions(this, 245, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    private void scheduleAudioCheck() {
        // Waits one second before probing the microphone, posting through a handler made on the
        // calling thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkAudio(audioCheckHandler);
            }
        }, 1000);
    }

    private boolean checkAudio(final AudioCheckHandler handler) {
        // Probes the microphone on a new thread and returns true as soon as that thread starts.
        // The real result reaches audioCheckHandler as message 3.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                AudioRecord audioRecord = null;

                for (int source : AUDIO_SOURCES) {
                    try {
                        // 44.1 kHz mono 16-bit PCM with a buffer of 256 * 100 = 25600 bytes. A
                        // constructor exception or an uninitialized state moves on to the next
                        // source.
                        audioRecord = new AudioRecord(source, 44100,
                                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                                256 * 100);
                        // Anything but STATE_INITIALIZED moves on to the next source.
                        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                            audioRecord.release();
                            audioRecord = null;
                        }
                    } catch (Exception e) {
                        audioRecord = null;
                    }

                    if (audioRecord != null) {
                        break;
                    }
                }

                // No usable source at all reports false.
                if (audioRecord == null) {
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(3, false));
                    }
                } else {
                    // Read a short sample to check that the microphone delivers data
                    try {
                        ByteBuffer buffer = ByteBuffer.allocateDirect(256 * 4);
                        audioRecord.startRecording();
                        try {
                            buffer.clear();
                            // Reads up to 1024 bytes. Any non-negative count, including 0, counts
                            // as success, and a negative error code or an exception counts as
                            // failure.
                            int readBytes = audioRecord.read(buffer, 256 * 4);
                            if (readBytes < 0) {
                                success = false;
                            } else {
                                success = true;
                            }
                        } catch (Exception e) {
                            success = false;
                        } finally {
                            buffer.clear();
                            audioRecord.stop();
                        }
                    } catch (Exception e) {
                        // A failure while starting reports false and returns early; the outer
                        // finally still releases the recorder.
                        if (handler != null) {
                            handler.sendMessage(handler.obtainMessage(3, false));
                        }
                        return;
                    } finally {
                        audioRecord.release();
                    }
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(3, success));
                    }
                }
            }
        });
        t.start();
        return true;
    }
}
