/*
 * Runs a photo editing screen that loads one image, from a camera hand-off or from a URI, and
 * shows it in an AdjustGLSurfaceView. The user can pick from a filter list, textures, eight tone
 * sliders and rotate/flip tools, then save and share the result. Three bitmaps carry the editing
 * state: srcBitmap is the loaded, orientation-corrected source, baseBitmap is the committed image
 * that every filter and adjustment starts from, and currentBitmap is the latest rendered result.
 * Loading, filtering, thumbnail rendering and media scans run on plain threads and come back
 * through runOnUiThread, a view post or a weak-reference Handler. The GL view draws slider changes
 * live, and glView.saveImage() returns a bitmap through onBitmapReady, which either commits it as
 * the new base or, when savePending is set, writes it to storage and opens the share panel.
 */
package com.misafen.fotoproedit.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.flurry.android.FlurryAgent;
import com.haogxin.camera.hq.R;
import com.misafen.fotoproedit.activity.adjust.AdjustButtomItemView;
import com.misafen.fotoproedit.activity.adjust.AdjustGLSurfaceView;
import com.misafen.fotoproedit.view.TextureItemView;
import com.misafen.paris.application.InstaCameraApplication;
import com.misafen.paris.camera.model.FilterInfo;
import com.misafen.paris.camera.model.FilterInfoManager;
import com.misafen.paris.main.FullscreenActivity;
import com.wantu.view.ShareScrollView;
import com.wantu.view.TFilterListScrollView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import unnamed.AdjustStatistics;
import unnamed.BitmapScaler;
import unnamed.ImageSaveManager;
import unnamed.CustomDialog;
import unnamed.DensityUtil;
import unnamed.EventLogger;
import unnamed.FilterFactory;
import unnamed.FilterProcessor;
import unnamed.ImageFilter;
import unnamed.ImageLoadTask;
import unnamed.ImageOperateDelegate;
import unnamed.ImageSaver;
import unnamed.LoadConfig;
import unnamed.MarketUtil;
import unnamed.PreferenceUtil;
import unnamed.ProcessingDialog;
import unnamed.ShareItemListener;
import unnamed.ShareUtil;
import unnamed.StorageUtil;
import unnamed.TextureInfo;
import unnamed.TextureInfoManager;

/**
 * Acts as the delegate for the GL view's rendered bitmaps, as the listener for filter and texture
 * picks, and as the callback for the share scroll view, so all of these feed back into the same
 * shared bitmap fields.
 */
public class HKProEditAdjustActivity extends FullscreenActivity implements
        TextureItemView.OnTextureSelectedListener, TFilterListScrollView.OnFilterSelectedListener,
        ImageOperateDelegate, ShareItemListener {

    /**
     * Log tag for the adjust-value and filter-analytics messages; other log calls use the literal
     * "ProEdit" instead.
     */
    private String TAG = "ProEditAdjustActivity";
    /**
     * Intent extra keys read in onCreate; callers start this screen with these names plus the
     * literal "ori" extra for orientation.
     */
    public static String EXTRA_IMAGE_URI = "SelectedImageUri";
    public static String EXTRA_FROM_CAMERA = "FromCamera";
    public static String EXTRA_FILTER_ID = "SelectedFilterId";
    public static String EXTRA_FILTER_LEVEL = "SelectedFilterLevel";
    /**
     * EXIF orientation constants kept as fields; rotateSourceImage compares against the
     * ExifInterface constants directly.
     */
    private final int orientationRotate90 = ExifInterface.ORIENTATION_ROTATE_90;
    private final int orientationRotate180 = ExifInterface.ORIENTATION_ROTATE_180;
    private final int orientationNormal = ExifInterface.ORIENTATION_NORMAL;
    private final int orientationRotate270 = ExifInterface.ORIENTATION_ROTATE_270;
    /**
     * Orientation of the camera hand-off image, read from the "ori" extra. The default ROTATE_90
     * maps to a 0-degree turn in rotateSourceImage.
     */
    private int exifOrientation = orientationRotate90;

    /**
     * Loaded source after orientation correction. glView is first given this bitmap, and
     * onBitmapReady ignores any callback that returns this same object.
     */
    private Bitmap srcBitmap;
    /**
     * Committed image that filters render from and that a cancelled rotate restores. It is
     * replaced by resetFilterEdit, by a completed adjustment in onBitmapReady, and by the save
     * click.
     */
    private Bitmap baseBitmap;
    /**
     * Latest result of a filter, texture, rotation or flip; the save click and the filter-done
     * button promote it to baseBitmap.
     */
    private Bitmap currentBitmap;
    /**
     * Copy of the most recently saved output. Every share helper except the messenger one needs
     * it, so share buttons do nothing before the first save.
     */
    private Bitmap shareBitmap;
    private Uri shareUri;
    /**
     * Keys for adjustValues and the tags of the adjustment buttons. currentAdjustKey is compared
     * against them with ==, which works because setTag stores these exact String objects and
     * String.toString returns the same instance.
     */
    private String KEY_BRIGHTNESS = "adjust_brightness";
    private String KEY_BALANCE = "adjust_balance";
    private String KEY_CONTRAST = "adjust_constrait";
    private String KEY_SHARPNESS = "adjust_Sharpness";
    private String KEY_SATURATION = "adjust_saturation";
    private String KEY_HIGHLIGHT = "adjust_highlight";
    private String KEY_SHADOW = "adjust_sshadow";
    private String KEY_COLOR_TEMP = "adjust_colortemp";
    private String KEY_CORNER = "adjust_corner";
    private String KEY_EXPOSURE = "adjust_exposure";
    private String KEY_ROTATE = "adjust_rotate";
    /**
     * Tag of the adjustment button tapped last; null until one is tapped, which makes
     * updateAdjustLabel use the signed label form.
     */
    private String currentAdjustKey;
    /**
     * Created only in showEditedImage once a bitmap has loaded, so lifecycle hooks and
     * applyAdjustValue check it for null.
     */
    private AdjustGLSurfaceView glView;
    /**
     * Slider value of the current adjustment when its panel was opened; the close button and
     * onBitmapReady pass it back into applyAdjustValue.
     */
    private int lastAdjustValue;

    private FrameLayout btnBack;
    private FrameLayout btnSave;
    private FrameLayout btnClose;
    private FrameLayout btnComplete;
    private FrameLayout rotateRightLayout;
    private FrameLayout flipHorizontalLayout;
    private FrameLayout flipVerticalLayout;
    private FrameLayout btnFilterDone;
    private ImageView ivFilterDone;
    private TextView txtProgress;
    private TextView txtFilterProgress;
    private ImageButton btnShareFacebook;
    private ImageButton btnShareInstagram;
    private ImageButton btnShareLine;
    private ImageButton btnShareTwitter;
    private ImageButton btnShareFbMessage;
    private ImageButton btnShareWeibo;
    private ShareScrollView shareScrollView;
    private HorizontalScrollView textureScrollView;
    private ImageButton btnTexture;
    private ProcessingDialog progressDialog;
    private FrameLayout btnCloseShare;

    /**
     * True while the filter tab is showing; applyAdjustValue does nothing in that state, so moving
     * the adjust slider cannot change the GL view then.
     */
    private boolean isFilterTab = true;
    /**
     * Set by the save click just before glView.saveImage() so that the next onBitmapReady takes
     * the save-and-share path instead of committing an adjustment.
     */
    private boolean savePending = false;
    /**
     * Gate for rebuilding filter thumbnails when the filter tab is tapped. The adjust and texture
     * tabs set it, onBitmapReady clears it after committing a new base, and the filter tab
     * rebuilds only while it is false and then sets it.
     */
    private boolean needsRefresh = false;

    private TextView tvAdjustName;
    private ImageView tipImage;
    private ImageButton btnFilter;
    private ImageButton btnAdjust;
    private FrameLayout lyFilter;
    private FrameLayout lyAdjust;
    private FrameLayout flTexture;
    /**
     * Id of the active filter, looked up through FilterInfoManager. The save click and the
     * filter-done button reset it to 10000.
     */
    private int filterId;
    /**
     * Small scaled copy of baseBitmap; every filter thumbnail is rendered from a fresh copy of it
     * on a worker thread.
     */
    private Bitmap thumbBitmap;

    private ArrayList<FilterInfo> filterInfos = new ArrayList<FilterInfo>();
    private ArrayList<TextureInfo> textures = new ArrayList<TextureInfo>();
    private TFilterListScrollView filterListView;
    /**
     * Filter intensity in 0..1, kept in step with filterSeekBar as progress / 100; the default 0.7
     * matches slider position 70.
     */
    private float filterStrength = 0.7f;
    /**
     * Position in filterInfos of the filter whose id matched filterId when the list was built;
     * read only by the analytics helpers.
     */
    private int selectedFilterIndex = 0;

    /**
     * Last slider value per adjustment key, 0..100, so reopening an adjustment restores its
     * slider.
     */
    private HashMap<String, Integer> adjustValues;
    private SeekBar filterSeekBar;
    private SeekBar adjustSeekBar;
    private FrameLayout lySeekAdjust;
    private FrameLayout lySeekFilter;
    private LinearLayout lyRotate;
    private FrameLayout layoutShare;
    private FrameLayout bottomShareContainer;
    private FrameLayout lyShareTips;
    private FrameLayout glContainer;

    private AdjustButtomItemView balanceItem;
    private AdjustButtomItemView brightnessItem;
    private AdjustButtomItemView sharpenItem;
    private AdjustButtomItemView contrastItem;
    private AdjustButtomItemView saturationItem;
    private AdjustButtomItemView colorTempItem;
    private AdjustButtomItemView shadowItem;
    private AdjustButtomItemView highlightItem;
    ImageLoadTask imageLoader;
    LinearLayout textureContainer;

    /**
     * Rotates or flips currentBitmap rather than baseBitmap, so repeated taps build on each other
     * until the panel is completed or closed.
     */
    private View.OnClickListener onRotateFlipClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Stays null when the view id matches no case, and the guard below then skips the
            // update.
            Bitmap bitmap = null;
            switch (view.getId()) {
                case R.id.btn_rotate_right:
                    // Each tap turns the current result by a further 90 degrees clockwise, which
                    // swaps width and height.
                    bitmap = rotateBitmap(currentBitmap, 90f);
                    break;
                case R.id.btn_flip_h:
                    bitmap = flipBitmap(currentBitmap, 0);
                    break;
                case R.id.btn_flip_v:
                    bitmap = flipBitmap(currentBitmap, 1);
            }
            // Skips a null result and a result that is the base image object itself, so
            // currentBitmap only advances to a newly created bitmap.
            if (bitmap != null && bitmap != baseBitmap) {
                currentBitmap = bitmap;
                glView.updateOriImage(currentBitmap);
            }
        }
    };

    /**
     * Starts a save. The GL view renders the image and calls onBitmapReady, which writes the file
     * and opens the share panel; meanwhile the filter UI is reset to its defaults.
     */
    private View.OnClickListener onSaveClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Must be set before saveImage(); onBitmapReady runs its body through runOnUiThread,
            // so it reads the flag after this handler has finished.
            savePending = true;
            // Triggers the render whose bitmap comes back through onBitmapReady.
            glView.saveImage();
            logFilterSaved();
            logEvent("Saved_Photo");

            // Makes the latest filtered or rotated result the new base, so filter thumbnails and
            // later filters start from what was saved.
            if (currentBitmap != null) {
                baseBitmap = currentBitmap;
            }

            // Same reset as resetFilterEdit apart from the analytics call and the GL update:
            // slider hidden at 70, strength 0.7, no filter selected, thumbnails rebuilt from the
            // new base.
            lySeekFilter.setVisibility(View.INVISIBLE);
            filterSeekBar.setProgress(70);
            filterStrength = 0.7f;
            filterId = 10000;
            filterListView.cancelSelected();
            refreshFilterThumbs();

            // Counts saves across launches; showRatingDialog reads this counter and its own
            // buttons reset it to 0.
            PreferenceUtil.putInt("SavePhotoTimes", PreferenceUtil.getInt("SavePhotoTimes", 0) + 1);
            // Opens the rating prompt one second after the save click; it returns early unless its
            // own conditions hold.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showRatingDialog();
                }
            }, 1000L);
        }
    };

    /**
     * Routes each share button to its helper. The messenger button needs shareUri and all the
     * others need shareBitmap, so both are no-ops until a save has completed.
     */
    private View.OnClickListener onShareClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_share_fb:
                    if (shareBitmap != null)
                        shareToFacebook(shareBitmap);
                break;
                case R.id.btn_share_instagram:
                    if (shareBitmap != null)
                        shareToInstagram(shareBitmap);
                    break;
                case R.id.btn_share_fb_message:
                    if (shareUri != null)
                        shareToFacebookMessenger(shareUri);
                    break;
                case R.id.btn_share_line:
                    if (shareBitmap != null)
                        shareToLine(shareBitmap);
                    break;
                case R.id.btn_share_twitter:
                    if (shareBitmap != null)
                        shareToTwitter(shareBitmap);
                    break;
                case R.id.btn_share_weibo:
                    if (shareBitmap != null)
                        shareToWeibo(shareBitmap);
                    break;
            }
        }
    };

    /**
     * Handles the two buttons of the adjustment panel. Close discards the edit and complete
     * commits it; both then slide the panel away.
     */
    private View.OnClickListener onCloseCompleteClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_close:
                    // Discard the change and restore the state from before the panel was opened
                    if (currentAdjustKey == KEY_ROTATE) {
                        glView.updateOriImage(baseBitmap);
                    } else {
                        applyAdjustValue(lastAdjustValue);
                    }
                    break;
                // Commits by rendering the GL output; the bitmap arrives in onBitmapReady with
                // savePending false and becomes the new baseBitmap.
                case R.id.btn_complet:
                    glView.saveImage();
            }
            // Runs for both buttons and for any other id, so the panel always slides down.
            toggleBottomPanel(false);
        }
    };

    /**
     * Opens the adjustment panel for the tapped item, whose tag is one of the KEY_ strings.
     */
    private View.OnClickListener onAdjustItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Keeps the tag's own String object, which the == comparisons elsewhere depend on.
            currentAdjustKey = v.getTag().toString();
            logAdjustSelected(currentAdjustKey);
            tvAdjustName.setText(((AdjustButtomItemView) v).getText());

            // The rotate tools replace the slider when the item carries KEY_ROTATE; every other
            // key shows the slider at its stored value.
            if (currentAdjustKey == KEY_ROTATE) {
                lyRotate.setVisibility(View.VISIBLE);
                adjustSeekBar.setVisibility(View.INVISIBLE);
            } else {
                lyRotate.setVisibility(View.INVISIBLE);
                adjustSeekBar.setVisibility(View.VISIBLE);
                // Unboxes the stored Integer, so the tag must be a key that setupAdjustButtons put
                // into adjustValues.
                int value = adjustValues.get(currentAdjustKey);
                lastAdjustValue = value;
                // Setting the progress fires adjustSeekListener when the value changes, which
                // re-applies the stored value to the GL view right away.
                adjustSeekBar.setProgress(value);
            }

            // Slides the panel up and hides the back and save buttons until it closes.
            toggleBottomPanel(true);
        }
    };

    /**
     * Switches between the filter, adjust and texture tabs by fading one panel in and hiding the
     * other two, and keeps the selected state of the three buttons in step.
     */
    private View.OnClickListener onTabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_filter:
                    animateFilterPanel(true);
                    animateAdjustPanel(false);
                    animateTexturePanel(false);
                    isFilterTab = true;
                    btnFilter.setSelected(true);
                    btnAdjust.setSelected(false);
                    btnTexture.setSelected(false);
                    // Rebuilds thumbnails from the current baseBitmap the first time the filter
                    // tab is tapped and again after onBitmapReady has committed a new base;
                    // repeated taps in between skip the rebuild.
                    if (!needsRefresh) {
                        filterThumbIndex = 1;
                        needsRefresh = true;
                        refreshFilterThumbs();
                    }
                    break;
                case R.id.btn_adjust:
                    // Marks the thumbnails as current so that returning to the filter tab skips
                    // the rebuild unless an adjustment is committed in the meantime.
                    needsRefresh = true;
                    animateFilterPanel(false);
                    animateTexturePanel(false);
                    animateAdjustPanel(true);
                    lySeekFilter.setVisibility(View.INVISIBLE);
                    isFilterTab = false;
                    btnFilter.setSelected(false);
                    btnTexture.setSelected(false);
                    btnAdjust.setSelected(true);
                    break;
                case R.id.btn_texture:
                    needsRefresh = true;
                    animateFilterPanel(false);
                    animateAdjustPanel(false);
                    animateTexturePanel(true);
                    lySeekFilter.setVisibility(View.INVISIBLE);
                    isFilterTab = false;
                    btnFilter.setSelected(false);
                    btnAdjust.setSelected(false);
                    btnTexture.setSelected(true);
                    break;
            }
        }
    };

    /**
     * Receives the result of ImageLoadTask for the URI path; only the first bitmap of the list is
     * used, so the list must hold at least one entry.
     */
    ImageLoadTask.Callback imageLoadCallback = new ImageLoadTask.Callback() {

        @Override
        public void onProgress(int notifyId) {
        }

        @Override
        public void onResult(ArrayList<Bitmap> bitmaps, int notifyId) {
            // A null bitmap means loading failed: the progress dialog is dismissed, an error toast
            // is shown and the screen closes.
            Bitmap bitmap = bitmaps.get(0);
            if (bitmap == null) {
                hideProgress();
                Toast.makeText(getApplicationContext(), R.string.error_crop_image,
                        Toast.LENGTH_SHORT).show();
                finish();
            } else {
                srcBitmap = bitmap;
                // Takes a mutable ARGB_8888 copy so that later processing of baseBitmap never
                // touches the loaded source.
                baseBitmap = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);

                if (srcBitmap != null) {
                    hideProgress();
                    showEditedImage();
                }
            }
        }
    };

    /**
     * Moves the numeric label with the thumb while dragging, but re-renders the filter only when
     * the finger lifts, since each render runs a full-size filter on a worker thread.
     */
    private SeekBar.OnSeekBarChangeListener filterSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            updateFilterLabel(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            txtFilterProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            // Example: releasing at 45 gives filterStrength 0.45, and applyCurrentFilter then
            // re-renders baseBitmap with the active filter.
            filterStrength = (float) progress / 100.0F;
            applyCurrentFilter();
            txtFilterProgress.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Applies every progress change at once, including changes made by setProgress, because the
     * fromUser flag is not checked.
     */
    private SeekBar.OnSeekBarChangeListener adjustSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Label first, then GL update; applyAdjustValue also records the value in
            // adjustValues.
            updateAdjustLabel(progress);
            applyAdjustValue(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            txtProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            txtProgress.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Puts an empty horizontal row into the texture scroll view; loadTextures later removes it and
     * adds its own populated row.
     */
    private void initTextureScroll() {
        LinearLayout linearLayout = new LinearLayout(this);
        LinearLayoutCompat.LayoutParams linearLayoutParams = new
                LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.WRAP_CONTENT,
                LinearLayoutCompat.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(linearLayoutParams);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams scrollLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        scrollLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        textureScrollView.addView(linearLayout, scrollLayoutParams);
    }

    /**
     * Spreads the filter and adjust buttons so that the gaps left, between and right are equal. It
     * is posted from onCreate because getWidth() is 0 before the first layout pass.
     */
    private void layoutTabButtons() {

        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int btnWidth = btnFilter.getWidth();
        // Example: a screen 1080 px wide with buttons 200 px wide gives (1080 - 400) / 3 = 226 px
        // for each of the three gaps.
        int margin = (screenWidth - btnWidth * 2) / 3;

        FrameLayout.LayoutParams filterParams = (FrameLayout.LayoutParams) btnFilter.getLayoutParams();
        filterParams.leftMargin = margin;
        filterParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        btnFilter.requestLayout();

        FrameLayout.LayoutParams adjustParams = (FrameLayout.LayoutParams) btnAdjust.getLayoutParams();
        adjustParams.rightMargin = margin;
        adjustParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        btnAdjust.requestLayout();
    }

    /**
     * Wires every button found in onCreate before this call; the tab buttons are wired separately
     * in onCreate after they are looked up.
     */
    private void setupClickListeners() {
        // Press-and-hold on the image shows tipImage, which showEditedImage loads with srcBitmap,
        // over the edited image; any action other than DOWN or MOVE hides it again. Returning true
        // keeps later events of the gesture coming to this listener.
        glContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (tipImage != null) {
                            tipImage.setVisibility(View.VISIBLE);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    default:
                        if (tipImage != null) {
                            tipImage.setVisibility(View.INVISIBLE);
                        }
                }
                return true;
            }
        });

        btnClose.setOnClickListener(onCloseCompleteClick);
        btnComplete.setOnClickListener(onCloseCompleteClick);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        btnSave.setOnClickListener(onSaveClick);
        rotateRightLayout.setOnClickListener(onRotateFlipClick);
        flipHorizontalLayout.setOnClickListener(onRotateFlipClick);
        flipVerticalLayout.setOnClickListener(onRotateFlipClick);
        btnFilterDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetFilterEdit();
            }
        });

        btnCloseShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSharePanel(false);
            }
        });

        layoutShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSharePanel(false);
            }
        });

        btnShareFacebook.setOnClickListener(onShareClick);
        btnShareInstagram.setOnClickListener(onShareClick);
        btnShareFbMessage.setOnClickListener(onShareClick);
        btnShareLine.setOnClickListener(onShareClick);
        btnShareTwitter.setOnClickListener(onShareClick);
        btnShareWeibo.setOnClickListener(onShareClick);
    }

    /**
     * Used by the filter-done button: commits the current filter result as the new base, shows it,
     * and resets the filter controls so that further filters stack on top of it.
     */
    private void resetFilterEdit() {
        logFilterSelected();
        // After this, currentBitmap and baseBitmap are the same object until the next filter or
        // rotation replaces currentBitmap.
        baseBitmap = currentBitmap;
        glView.updateOriImage(baseBitmap);
        lySeekFilter.setVisibility(View.INVISIBLE);
        filterSeekBar.setProgress(70);
        filterStrength = 0.7f;
        // Puts filterId back to the 10000 default that onCreate also uses, so applyCurrentFilter
        // works from that id until another filter is picked.
        filterId = 10000;
        filterListView.cancelSelected();
        refreshFilterThumbs();
    }

    /**
     * Reads the launch extras, binds views, wires listeners and starts the image load; the GL view
     * and filter list are built later in showEditedImage once a bitmap exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proedit_adjust_hk);

        String imageUriPath = null;
        boolean fromCamera = false;

        Intent intent = getIntent();
        if (intent != null) {
            // The extras must be read before setupAdjustButtons, which sets filterSeekBar from
            // filterStrength.
            exifOrientation = intent.getIntExtra("ori", ExifInterface.ORIENTATION_ROTATE_90);
            filterId = intent.getIntExtra(EXTRA_FILTER_ID, 10000);
            filterStrength = intent.getFloatExtra(EXTRA_FILTER_LEVEL, 0.7f);
            fromCamera = intent.getBooleanExtra(EXTRA_FROM_CAMERA, false);
            imageUriPath = intent.getStringExtra(EXTRA_IMAGE_URI);
        }

        balanceItem = (AdjustButtomItemView) findViewById(R.id.btn_balance);
        brightnessItem = (AdjustButtomItemView) findViewById(R.id.btn_brightness);
        sharpenItem = (AdjustButtomItemView) findViewById(R.id.btn_sharpen);
        saturationItem = (AdjustButtomItemView) findViewById(R.id.btn_saturation);
        contrastItem = (AdjustButtomItemView) findViewById(R.id.btn_comtrait);
        highlightItem = (AdjustButtomItemView) findViewById(R.id.btn_hightlight);
        colorTempItem = (AdjustButtomItemView) findViewById(R.id.btn_colotemp);
        shadowItem = (AdjustButtomItemView) findViewById(R.id.btn_shadow);
        adjustSeekBar = (SeekBar) findViewById(R.id.adjust_seekbar);
        filterSeekBar = (SeekBar) findViewById(R.id.filter_seekbar);
        lySeekAdjust = (FrameLayout) findViewById(R.id.ly_seek_adjust);
        lySeekFilter = (FrameLayout) findViewById(R.id.ly_seek_filter);
        lyRotate = (LinearLayout) findViewById(R.id.ly_rotate);
        btnBack = (FrameLayout) findViewById(R.id.btn_pre);
        btnSave = (FrameLayout) findViewById(R.id.btn_save);
        btnClose = (FrameLayout) findViewById(R.id.btn_close);
        btnComplete = (FrameLayout) findViewById(R.id.btn_complet);
        rotateRightLayout = (FrameLayout) findViewById(R.id.btn_rotate_right);
        flipHorizontalLayout = (FrameLayout) findViewById(R.id.btn_flip_h);
        flipVerticalLayout = (FrameLayout) findViewById(R.id.btn_flip_v);
        btnFilterDone = (FrameLayout) findViewById(R.id.btn_filter_done);
        ivFilterDone = (ImageView) findViewById(R.id.iv_filter_done);
        txtProgress = (TextView) findViewById(R.id.txt_progress);
        txtFilterProgress = (TextView) findViewById(R.id.txt_filter_progress);
        btnShareFacebook = (ImageButton) findViewById(R.id.btn_share_fb);
        btnShareInstagram = (ImageButton) findViewById(R.id.btn_share_instagram);
        btnShareLine = (ImageButton) findViewById(R.id.btn_share_line);
        btnShareTwitter = (ImageButton) findViewById(R.id.btn_share_twitter);
        btnShareFbMessage = (ImageButton) findViewById(R.id.btn_share_fb_message);
        btnShareWeibo = (ImageButton) findViewById(R.id.btn_share_weibo);
        shareScrollView = (ShareScrollView) findViewById(R.id.share_scroll_view);
        shareScrollView.setCallback(this);
        tvAdjustName = (TextView) findViewById(R.id.tv_adjust_fun);
        layoutShare = (FrameLayout) findViewById(R.id.layout_share);
        bottomShareContainer = (FrameLayout) findViewById(R.id.bottom_share_container);
        btnCloseShare = (FrameLayout) findViewById(R.id.btn_close_share);
        lyShareTips = (FrameLayout) findViewById(R.id.ly_share_tips);
        glContainer = (FrameLayout) findViewById(R.id.gl_container);

        // Must run after every view it wires has been looked up above.
        setupClickListeners();
        setupAdjustButtons();

        btnFilter = (ImageButton) findViewById(R.id.btn_filter);
        btnAdjust = (ImageButton) findViewById(R.id.btn_adjust);
        textureScrollView = (HorizontalScrollView) findViewById(R.id.texture_scroll_view);
        btnTexture = (ImageButton) findViewById(R.id.btn_texture);
        // Has to run after textureScrollView is found; loadTextures later replaces the row it
        // adds.
        initTextureScroll();

        btnTexture.setOnClickListener(onTabClick);
        btnFilter.setOnClickListener(onTabClick);
        btnAdjust.setOnClickListener(onTabClick);
        btnFilter.setSelected(true);

        lyAdjust = (FrameLayout) findViewById(R.id.ly_adjust);
        lyFilter = (FrameLayout) findViewById(R.id.ly_filter);
        flTexture = (FrameLayout) findViewById(R.id.fl_texture);
        filterListView = (TFilterListScrollView) findViewById(R.id.filter_list_view);

        // The camera hand-off wins over a URI. With neither, no load starts and glView is never
        // created.
        if (fromCamera) {
            loadFromCamera();
        } else if (imageUriPath != null) {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            uris.add(Uri.parse(imageUriPath));
            loadFromUris(uris);
        }

        // Deferred until btnFilter has been measured, since layoutTabButtons uses its width.
        btnFilter.post(new Runnable() {

            @Override
            public void run() {
                layoutTabButtons();
            }
        });
    }

    /**
     * Takes the bitmap held by ImageSaveManager on a worker thread; it corrects orientation and
     * copies the base off the UI thread, then builds the editor back on it.
     */
    private void loadFromCamera() {
        showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Written from the worker thread; the UI thread reads srcBitmap only inside the
                // posted runnable that follows.
                srcBitmap = ImageSaveManager.getInstance().getBitmap();
                // A missing or recycled hand-off bitmap closes the screen without an error
                // message.
                if (srcBitmap == null || srcBitmap.isRecycled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            finish();
                        }
                    });
                    return;
                }

                // Must run before the copy so that baseBitmap shares srcBitmap's orientation.
                rotateSourceImage();
                baseBitmap = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showEditedImage();
                        hideProgress();
                    }
                });
            }
        }).start();
    }

    /**
     * Maps the EXIF tag to a clockwise turn of srcBitmap: NORMAL 270, ROTATE_180 90, ROTATE_90 0
     * and ROTATE_270 180 degrees. Any other value leaves the bitmap unchanged.
     */
    private void rotateSourceImage() {
        try {
            Matrix matrix = new Matrix();
            if (exifOrientation == ExifInterface.ORIENTATION_NORMAL) {
                matrix.postRotate(270.0F);
                srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0,
                        srcBitmap.getWidth(), srcBitmap.getHeight(),
                        matrix, true);
            } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(90.0F);
                srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0,
                        srcBitmap.getWidth(), srcBitmap.getHeight(),
                        matrix, true);
            } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(0.0F);
                srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0,
                        srcBitmap.getWidth(), srcBitmap.getHeight(),
                        matrix, true);
            } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(180.0F);
                srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0,
                        srcBitmap.getWidth(), srcBitmap.getHeight(),
                        matrix, true);
            }
        } catch (Exception e) {
            // On failure, for example when memory for the rotated copy runs out, the error is
            // printed and srcBitmap keeps its unrotated image.
            e.printStackTrace();
        }
    }

    /**
     * Fills the filter strip with one placeholder thumbnail per filter, then starts the chain that
     * replaces items from index 1 upward with filtered previews.
     */
    private void loadFilterList() {
        filterInfos = FilterInfoManager.getInstance().getFilterInfos();
        // A 50 dp square copy of baseBitmap that serves as every placeholder and as the input for
        // each preview.
        thumbBitmap = BitmapScaler.scale(
                baseBitmap,
                DensityUtil.dip2px(this, 50.0f),
                DensityUtil.dip2px(this, 50.0f));

        int n = 0;
        Iterator<FilterInfo> iterator = filterInfos.iterator();
        // Falls back to index 0 when no filter id matches filterId; with duplicate ids the last
        // match wins.
        selectedFilterIndex = 0;
        while (iterator.hasNext()) {
            FilterInfo filterInfo = iterator.next();
            if (filterId == filterInfo.id) {
                selectedFilterIndex = n;
            }
            n++;
            // Every item starts with the same unfiltered thumbnail; loadNextThumb later replaces
            // entries 1 and up.
            filterListView.addFilterItem(thumbBitmap, filterInfo.name);
        }

        filterListView.setCallback(this);
        // Starts the preview chain at filterThumbIndex, which is 1 unless a previous chain has
        // advanced it.
        loadNextThumb();

        // Highlights the filter that came from the launch extras.
        filterListView.setItemSelected(selectedFilterIndex, true);
    }

    /**
     * Seeds the per-adjustment slider values, tags and icons on each item, and configures both
     * sliders before their listeners are attached.
     */
    private void setupAdjustButtons() {
        adjustValues = new HashMap<String, Integer>();
        // 50 is the midpoint of the 0..100 slider and the neutral value for the centred mappings
        // in applyAdjustValue.
        adjustValues.put(KEY_BRIGHTNESS, 50);
        adjustValues.put(KEY_BALANCE, 50);
        adjustValues.put(KEY_CONTRAST, 50);
        adjustValues.put(KEY_SHARPNESS, 50);
        adjustValues.put(KEY_EXPOSURE, 50);
        adjustValues.put(KEY_SATURATION, 50);
        adjustValues.put(KEY_COLOR_TEMP, 50);
        // Shadow and highlight start at 0; applyAdjustValue maps these to 0.0 for shadow and 1.0
        // for highlight.
        adjustValues.put(KEY_SHADOW, 0);
        adjustValues.put(KEY_HIGHLIGHT, 0);
        adjustValues.put(KEY_CORNER, 50);

        balanceItem.setOnClickListener(onAdjustItemClick);
        sharpenItem.setOnClickListener(onAdjustItemClick);
        brightnessItem.setOnClickListener(onAdjustItemClick);
        contrastItem.setOnClickListener(onAdjustItemClick);
        saturationItem.setOnClickListener(onAdjustItemClick);
        colorTempItem.setOnClickListener(onAdjustItemClick);
        shadowItem.setOnClickListener(onAdjustItemClick);
        highlightItem.setOnClickListener(onAdjustItemClick);

        // The tags are the KEY_ objects themselves; onAdjustItemClick reads them back and compares
        // by reference.
        sharpenItem.setTag(KEY_SHARPNESS);
        balanceItem.setTag(KEY_BALANCE);
        brightnessItem.setTag(KEY_BRIGHTNESS);
        contrastItem.setTag(KEY_CONTRAST);
        saturationItem.setTag(KEY_SATURATION);
        colorTempItem.setTag(KEY_COLOR_TEMP);
        shadowItem.setTag(KEY_SHADOW);
        highlightItem.setTag(KEY_HIGHLIGHT);

        brightnessItem.setSelected(false);
        saturationItem.setSelected(false);
        contrastItem.setSelected(false);
        sharpenItem.setSelected(false);
        colorTempItem.setSelected(false);
        shadowItem.setSelected(false);
        highlightItem.setSelected(false);
        balanceItem.setSelected(false);

        sharpenItem.setData(R.drawable.gr_color_sharpen, R.string.adjust_sharpen);
        contrastItem.setData(R.drawable.gr_color_contrast,
                R.string.adjust_contrast);
        balanceItem.setData(R.drawable.gr_color_wb, R.string.adjust_whiteblance);
        saturationItem.setData(R.drawable.gr_color_saturation,
                R.string.adjust_saturation);

        brightnessItem.setData(R.drawable.gr_color_gamma, R.string.adjust_gamma);

        colorTempItem.setData(R.drawable.gr_color_temperature,
                R.string.adjust_colortemp);
        shadowItem.setData(R.drawable.gr_color_shadow, R.string.adjust_shadow);
        highlightItem.setData(R.drawable.gr_color_highlight,
                R.string.adjust_highlight);

        // setProgress runs before the listener is attached, so no adjustment is applied during
        // setup.
        adjustSeekBar.setMax(100);
        adjustSeekBar.setProgress(50);
        updateAdjustLabel(50);
        adjustSeekBar.setOnSeekBarChangeListener(adjustSeekListener);

        filterSeekBar.setMax(100);
        // Example: a launch strength of 0.35 places the filter slider at 35.
        filterSeekBar.setProgress((int) (filterStrength * 100));
        filterSeekBar.setOnSeekBarChangeListener(filterSeekListener);
    }

    /**
     * Fades the filter panel in over 300 ms only if it is not visible yet, so repeated taps on the
     * same tab do not restart the fade; hiding is immediate.
     */
    private void animateFilterPanel(boolean show) {
        if (show) {
            if (lyFilter.getVisibility() != View.VISIBLE) {
                // Visibility is set right after start(), and the panel becomes visible from alpha
                // 0 as the fade runs.
                ObjectAnimator anim = ObjectAnimator.ofFloat(lyFilter, "alpha", 0, 1);
                anim.setDuration(300);
                anim.start();
                lyFilter.setVisibility(View.VISIBLE);
            }
        } else {
            // Hiding has no animation, so switching tabs swaps panels at once apart from the fade
            // of the new one.
            lyFilter.setVisibility(View.INVISIBLE);
        }
    }

    private void animateAdjustPanel(boolean show) {
        if (show) {
            if (lyAdjust.getVisibility() != View.VISIBLE) {
                ObjectAnimator anim = ObjectAnimator.ofFloat(lyAdjust, "alpha", 0, 1);
                anim.setDuration(300);
                anim.start();
                lyAdjust.setVisibility(View.VISIBLE);
            }
        } else {
            lyAdjust.setVisibility(View.INVISIBLE);
        }
    }

    private void animateTexturePanel(boolean show) {
        if (show) {
            if (flTexture.getVisibility() != View.VISIBLE) {
                ObjectAnimator anim = ObjectAnimator.ofFloat(flTexture, "alpha", 0, 1);
                anim.setDuration(300);
                anim.start();
                flTexture.setVisibility(View.VISIBLE);
            }
        } else {
            flTexture.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Slides the adjustment slider panel up or down, and swaps the top back and save buttons with
     * it.
     */
    private void toggleBottomPanel(boolean show) {

        // Cancels any slide still running so the new one starts from a clean state.
        lySeekAdjust.clearAnimation();
        if (show) {
            // fillAfter keeps the panel at the animation's end position after the slide.
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
            anim.setFillAfter(true);
            lySeekAdjust.startAnimation(anim);
            lySeekAdjust.setVisibility(View.VISIBLE);
            btnBack.setVisibility(View.INVISIBLE);
            btnSave.setVisibility(View.INVISIBLE);
        } else {
            // The top buttons come back at once, while the panel only becomes invisible when its
            // slide ends.
            btnBack.setVisibility(View.VISIBLE);
            btnSave.setVisibility(View.VISIBLE);

            Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
            anim.setFillAfter(true);
            anim.setInterpolator(new LinearInterpolator());
            // Clearing the animation before hiding drops the fillAfter transform.
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    lySeekAdjust.clearAnimation();
                    lySeekAdjust.setVisibility(View.INVISIBLE);
                }
            });
            lySeekAdjust.startAnimation(anim);
        }
    }

    /**
     * Opens or closes the share sheet: a dimmed overlay fades in, the button container slides in,
     * and then a tip appears for a moment.
     */
    private void toggleSharePanel(boolean show) {
        if (show) {
            layoutShare.clearAnimation();
            layoutShare.setVisibility(View.VISIBLE);

            // Overlay fades from 0 to 1 over 300 ms while the container slides in.
            ObjectAnimator anim = ObjectAnimator.ofFloat(layoutShare, "alpha", 0,
                    1.0f);
            anim.setDuration(300);
            anim.start();

            bottomShareContainer.setVisibility(View.VISIBLE);

            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                // Runs once the container has arrived: the tip fades in over 300 ms, and when that
                // fade ends a second fade begins.
                @Override
                public void onAnimationEnd(Animation animation) {
                    ObjectAnimator anim = ObjectAnimator.ofFloat(
                            lyShareTips, "alpha", 0, 1.0f);
                    anim.setDuration(300);
                    anim.start();
                    anim.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // Waits 1500 ms, fades out over 300 ms, then makes the tip invisible.
                            ObjectAnimator anim = ObjectAnimator.ofFloat(
                                    lyShareTips, "alpha", 1.0f, 0);
                            anim.setDuration(300);
                            anim.setStartDelay(1500);
                            anim.start();
                            anim.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    lyShareTips.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) { }

                                @Override
                                public void onAnimationCancel(Animator animator) { }
                            });
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }
                    });
                    // Set visible right after the fade starts; alpha begins at 0, so the tip does
                    // not flash.
                    lyShareTips.setVisibility(View.VISIBLE);
                }
            });

            bottomShareContainer.startAnimation(animation);
        } else {
            layoutShare.clearAnimation();
            ObjectAnimator anim = ObjectAnimator.ofFloat(layoutShare, "alpha", 1.0f,
                    0);
            // The overlay stays visible until its 300 ms fade-out ends and is then hidden so it no
            // longer takes taps.
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    layoutShare.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            anim.setDuration(300);
            anim.start();

            // Clears any slide-in still running before the slide-out begins.
            bottomShareContainer.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomShareContainer.clearAnimation();
                    bottomShareContainer.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) { }
            });
            bottomShareContainer.startAnimation(animation);

            // The tip is hidden at once. Its pending fades are ObjectAnimators, which
            // clearAnimation does not stop, so a fade already scheduled can still run after this.
            lyShareTips.clearAnimation();
            lyShareTips.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Re-renders the image with the filter whose id is filterId; an unknown id leaves the image as
     * it is.
     */
    private void applyCurrentFilter() {
        // Looks up by id instead of by list position, so it also works before loadFilterList has
        // filled filterInfos.
        FilterInfo filterInfo = FilterInfoManager.getInstance().getFilterInfoById(filterId);
        if (filterInfo != null) {
            applyFilter(FilterFactory.getInstance(this).createFilter(filterInfo), filterInfo.name);
        }
    }

    /**
     * The original filter shows baseBitmap directly and makes it the current image. Other filters
     * render a copy of baseBitmap on a worker thread at filterStrength, so baseBitmap itself is
     * never changed. The progress dialog is hidden in finally, whether or not processing succeeds.
     */
    private void applyFilter(final ImageFilter filter, final String filterName) {
        if (filter == null) return;

        try {
            Log.d("ProEdit", "start  do filter operation:" + filterName);
            // The original filter needs no rendering, so it skips the thread and the progress
            // dialog.
            if (filter.isOriginal) {
                currentBitmap = baseBitmap;
                glView.updateOriImage(baseBitmap);
            } else {
                showProgress();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Bitmap bitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            // currentBitmap is assigned on the worker thread and then handed to
                            // the GL view on the UI thread. filterStrength is read when the worker
                            // runs, not when it was started.
                            currentBitmap = FilterProcessor.processImage(HKProEditAdjustActivity.this, bitmap, filter,
                                    filterStrength);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    glView.updateOriImage(currentBitmap);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            hideProgress();
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts an ImageLoadTask for the given URIs; the result arrives in imageLoadCallback, and any
     * error thrown while starting is printed and ignored.
     */
    private void loadFromUris(ArrayList<Uri> uris) {
        try {
            imageLoader = new ImageLoadTask();
            imageLoader.setCallback(imageLoadCallback);
            imageLoader.setUris(uris);
            // LoadConfig.create(1) is what the loader receives here; the callback reads only the
            // first bitmap of the result.
            imageLoader.setLoadConfig(LoadConfig.create(1));
            imageLoader.execute(new ArrayList[]{ uris});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fits the GL container to the image, creates the GL view and the press-and-hold overlay, and
     * then builds the filter strip and texture row and applies the launch filter. It needs
     * srcBitmap and baseBitmap to be set.
     */
    private void showEditedImage() {
        Point displaySize = computeDisplaySize();
        int height = getResources().getDisplayMetrics().heightPixels;
        int width = getResources().getDisplayMetrics().widthPixels;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // The container takes the fitted size instead of filling its parent, so the GL surface
        // keeps the image's aspect ratio.
        layoutParams.width = displaySize.x;
        layoutParams.height = displaySize.y;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Centres horizontally. Vertically it centres within the screen height minus 184 dp and
        // then shifts down by 44 dp, matching the reserved areas used in computeDisplaySize.
        layoutParams.leftMargin = (width - displaySize.x) / 2;
        layoutParams.topMargin = (height - DensityUtil.dip2px(this,
                184.0F) - displaySize.y) / 2
                + DensityUtil.dip2px(this, 44.0f);
        glContainer.setLayoutParams(layoutParams);

        // A new GL view is made for each call; applyAdjustValue and the lifecycle hooks check for
        // null until then.
        glView = new AdjustGLSurfaceView(this);
        glView.setBackgroundColor(16777215);
        glView.setOriImage(srcBitmap);
        glView.setOperateDelegate(this);
        glContainer.addView(glView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        // The overlay is created once and reused if this method runs again.
        if (tipImage == null) {
            tipImage = new ImageView(this);
            tipImage.setScaleType(ImageView.ScaleType.FIT_START);
            glContainer.addView(tipImage, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }

        // The overlay shows the unedited source, so holding a finger on the image compares it with
        // the edited result.
        tipImage.setImageBitmap(srcBitmap);
        tipImage.setVisibility(View.INVISIBLE);

        // When the fitted image nearly fills the area (within 60 dp of the width and 214 dp of the
        // height), the done icon sits on the photo and the white variant is used; otherwise the
        // dark one.
        if (displaySize.x >= width - DensityUtil.dip2px(this, 60.0f)
                && displaySize.y >= height - DensityUtil.dip2px(this, 214.0f)) {
            ivFilterDone.setImageResource(R.drawable.gr_filter_done_white);
        } else {
            ivFilterDone.setImageResource(R.drawable.gr_filter_done_dark);
        }
        // The order matters: the filter strip needs baseBitmap for thumbnails, and
        // applyCurrentFilter then renders the launch filter onto baseBitmap.
        loadFilterList();
        loadTextures();
        applyCurrentFilter();
    }

    /**
     * Replaces whatever the texture scroll view holds with a fresh row of one TextureItemView per
     * texture, each reporting picks back to onTextureSelected.
     */
    private void loadTextures() {
        textures = TextureInfoManager.getInstance().getTextureInfos();
        textureContainer = new LinearLayout(this);
        LinearLayoutCompat.LayoutParams containerParams = new
                LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.WRAP_CONTENT,
                LinearLayoutCompat.LayoutParams.MATCH_PARENT);
        textureContainer.setLayoutParams(containerParams);
        textureContainer.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams scrollLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        scrollLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        // A HorizontalScrollView accepts only one child, so the placeholder from initTextureScroll
        // has to be removed first.
        textureScrollView.removeAllViews();
        textureScrollView.addView(textureContainer, scrollLayoutParams);

        for(TextureInfo info: textures) {
            TextureItemView item = new TextureItemView(this);
            item.setmInfo(info);
            item.setListener(this);
            textureContainer.addView(item);
        }
    }

    /**
     * Scales the source to fit inside the screen minus 16 dp of width and 184 dp of height,
     * keeping its aspect ratio, and returns the fitted size in pixels.
     */
    private Point computeDisplaySize() {
        float displayWidth = getResources().getDisplayMetrics().widthPixels
                - DensityUtil.dip2px(this, 16.0f);
        float displayHeight = getResources().getDisplayMetrics().heightPixels
                - DensityUtil.dip2px(this, 184.0f);
        float bitmapWidth = srcBitmap.getWidth();
        float bitmapHeight = srcBitmap.getHeight();

        // Starts by fitting to width. When the image is relatively taller than the area, the check
        // below switches to fitting height.
        float scale = bitmapWidth / displayWidth;
        if (bitmapWidth / bitmapHeight < displayWidth / displayHeight)
            scale = bitmapHeight / displayHeight;
        // Example: on 1080x1920 px with the reserves at 48 and 552 px, the area is 1032x1368. A
        // 3000x4000 image has ratio 0.75, below 0.754, so scale = 4000 / 1368 ≈ 2.924 and the
        // result is about 1026x1368.
        return new Point(((int) (bitmapWidth / scale)),
                ((int) (bitmapHeight / scale)));
    }

    // Maps the 0..100 seek bar value to the parameter range of the selected adjustment
    private void applyAdjustValue(int value) {
        float fValue;

        // Nothing is applied before the GL view exists or while the filter tab is active.
        if (glView == null || isFilterTab) return;

        // Records the raw slider value before mapping, so reopening the item and the close button
        // can restore it.
        adjustValues.put(currentAdjustKey, value);
        // A centred fallback in -0.5..0.5; each adjustment branch below computes its own value in
        // its place.
        fValue = (float) (value - 50) / 100.0f;

        if (currentAdjustKey == KEY_EXPOSURE) {
            if (value > 50) {
                fValue = (float) (value - 50) / 50.0f * 0.5f + 1.0f;
            } else {
                fValue = 0.7f + (float) value / 50.0f * 0.3f;
            }
            Log.e(TAG, "exposure:" + fValue);
        }
        // White balance uses two linear halves: 0 gives 0.7, 20 gives 0.82, 50 gives 1.0, 75 gives
        // 1.25 and 100 gives 1.5.
        if (currentAdjustKey == KEY_BALANCE) {
            if (value > 50) {
                fValue = (float) (value - 50) / 50.0f * 0.5f + 1.0f;
            } else {
                fValue = 0.7f + (float) value / 50.0f * 0.3f;
            }
            Log.e(TAG, "balance:" + fValue);
            glView.setWhiteblance(fValue);
        }
        // Gamma runs opposite to the slider: 0 gives 3.0, 25 gives 2.0, 50 gives 1.0 and 100 gives
        // 0.3, so moving right lowers the value passed to setGamma.
        if (currentAdjustKey == KEY_BRIGHTNESS) {
            if (value < 50) {
                fValue = 3.0f - (float) value / 50.0f * 2.0f;
            } else {
                fValue = 1.0f - (float)(value - 50) / 50.0f * 0.7f;
            }
            Log.e(TAG, "brightness:" + fValue);
            glView.setGamma(fValue);
        }
        // Linear from 0.0 to 2.0, with the midpoint 50 giving 1.0.
        if (currentAdjustKey == KEY_SATURATION) {
            fValue = (float) value / 100.0f * 2.0f;
            Log.e(TAG, "saturation:" + fValue);
            glView.setSaturation(fValue);
        }
        // Linear from -1.0 to 1.0; 50 gives 0.0 and 75 gives 0.5.
        if (currentAdjustKey == KEY_SHARPNESS) {
            fValue = -1.0f + (float) value / 100.0f * 2.0f;
            Log.e(TAG, "sharpeness:" + fValue);
            glView.setSharpness(fValue);
        }
        // Linear from 0.5 to 1.5, with 50 giving 1.0.
        if (currentAdjustKey == KEY_CONTRAST) {
            fValue = 0.5f + (float) value / 100.0f * 1.0f;
            Log.e(TAG, "constait:" + fValue);
            glView.setContrast(fValue);
        }
        // The slider value divided by 100, so the default 0 sends 0.0.
        if (currentAdjustKey == KEY_SHADOW) {
            fValue = (float) value / 100.0f;
            Log.e(TAG, "Shadow:" + fValue);
            glView.setShadow(fValue);
        }
        // Inverted: the default 0 sends 1.0 and 100 sends 0.0.
        if (currentAdjustKey == KEY_HIGHLIGHT) {
            fValue = (float) (100 - value) / 100.0f;
            Log.e(TAG, "Highlight:" + fValue);
            glView.setHighlight(fValue);
        }
        // Kelvin-style value in two halves that meet at 6600: 0 gives 1000, 25 gives 3800, 50
        // gives 6600, 75 gives 23300 and 100 gives 40000.
        if (currentAdjustKey == KEY_COLOR_TEMP) {
            if (value > 50) {
                fValue = 6600.0f + (float) (value - 50) / 50.0f * 33400.0f;
            } else {
                fValue = 1000.0f + (float) value / 50.0f * 5600.0f;
            }
            Log.e(TAG, "Colortemprature:" + fValue);
            glView.setColortemprature(fValue);
        }
        if (currentAdjustKey == KEY_CORNER) {

        }
    }

    /**
     * Returns a new bitmap turned by the given degrees around its origin; createBitmap shifts the
     * result so that it starts at 0,0.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix m = new Matrix();
        m.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    /**
     * Mirrors the bitmap using a 3x3 matrix in row-major order: -1 in the x scale slot flips
     * left-right (type 0), and -1 in the y scale slot flips top-bottom (type 1). Any other type
     * returns null, which the caller skips.
     */
    private Bitmap flipBitmap(Bitmap bitmap, int type) {
        Bitmap returnBitmap = null;

        float[] matrices = null;
        switch (type) {
            case 0: // flip horizontal
                matrices = new float[] { -1, 0, 0, 0, 1, 0, 0, 0, 1 };
                break;
            case 1: // flip vertical
                matrices = new float[] { 1, 0, 0, 0, -1, 0, 0, 0, 1 };
                break;
        }
        if (matrices != null) {
            Matrix matrix = new Matrix();
            matrix.setValues(matrices);
            returnBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        }
        return returnBitmap;
    }

    /**
     * Shows one shared processing dialog at most; further calls while it is open do nothing.
     * Cancelling it routes through hideProgress so the field is cleared.
     */
    private void showProgress() {
        String message = InstaCameraApplication.appContext.getResources().getString(R.string.processing_tip);
        // The null check keeps nested callers, such as the load path and the thumbnail chain, from
        // stacking dialogs.
        if (progressDialog == null) {
            progressDialog = ProcessingDialog.showDialog(this, message, true, false, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    hideProgress();
                }
            }, false);
        }
    }

    /**
     * Can be called any number of times; nulling the field lets the next showProgress open a new
     * dialog.
     */
    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the camera hand-off bitmap held by ImageSaveManager when the screen goes away.
        ImageSaveManager.getInstance().clear();
        hideProgress();
    }

    /**
     * Forwards pause and resume to the GL view once it exists, that is, only after an image has
     * loaded.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (glView != null) {
            glView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlurryAgent.onPageView();
        if (glView != null) {
            glView.onResume();
        }
    }

    /**
     * Delegate callback carrying the GL view's rendered output. The body runs on the UI thread,
     * and the savePending flag decides between saving the image for sharing and committing it as
     * the new base image.
     */
    @Override
    public void onBitmapReady(final Bitmap bitmap) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null or recycled result is dropped, as is a result that is srcBitmap itself.
                if (bitmap == null || bitmap.isRecycled())
                    return;

                if (bitmap == srcBitmap) {
                    return;
                }

                // Clears the flag first so that a later callback is treated as an adjustment
                // commit again.
                if (savePending) {
                    savePending = false;
                    // Keeps an independent mutable copy for the share helpers.
                    shareBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    showProgress();
                    // The file is written on the UI thread, and only the media scan runs on the
                    // worker below. When saving fails, the dialog closes, a toast is shown and
                    // shareUri keeps its previous value.
                    final File file = ImageSaver.saveBitmap(bitmap);
                    if (file == null) {
                        hideProgress();
                        Toast.makeText(HKProEditAdjustActivity.this,
                                R.string.photo_share_save_fail, Toast.LENGTH_SHORT).show();
                    } else {
                        // The URI is set before the scan starts, so the messenger share button
                        // works as soon as the panel opens.
                        shareUri = Uri.fromFile(file);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Registers the saved file with the media store off the UI thread;
                                // the share panel opens only after the scan has returned.
                                StorageUtil.scanFile(file.getAbsolutePath(),
                                        HKProEditAdjustActivity.this);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgress();
                                        Log.v("ProEdit",
                                        " ----- save image succeed.");
                                        toggleSharePanel(true);
                                    }
                                });
                            }
                        }).start();
                    }
                } else {
                    // Committing an adjustment changes the base, so the next tap on the filter tab
                    // rebuilds the thumbnails from it.
                    needsRefresh = false;
                    baseBitmap = bitmap;
                    currentBitmap = baseBitmap;
                    glView.updateOriImage(baseBitmap);
                    // Re-applies lastAdjustValue to the GL view and stores it in adjustValues for
                    // the current key.
                    applyAdjustValue(lastAdjustValue);
                    logAdjustApplied(currentAdjustKey);
                }
            }
        });
    }

    /**
     * Closes the topmost layer first: the share sheet, then the adjustment panel, and only then
     * the screen. An open progress dialog is dismissed in every case.
     */
    @Override
    public void onBackPressed() {
        hideProgress();
        if (layoutShare.getVisibility() == View.VISIBLE) {
            toggleSharePanel(false);
        } else if (lySeekAdjust.getVisibility() == View.VISIBLE) {
            toggleBottomPanel(false);
        } else {
            finish();
        }
    }

    /**
     * Formats the slider label and places it above the thumb; the label is also used for shadow
     * and highlight, which show the raw value.
     */
    private void updateAdjustLabel(int progress) {
        String labelString = "";
        // Centred form: 70 shows "20", 30 shows "-20" and 50 shows "0".
        if (progress > 50) {
            labelString = String.valueOf(progress - 50);
        } else if (progress < 50) {
            labelString = "-" + String.valueOf(50 - progress);
        } else if (progress == 50) {
            labelString = "0";
        }

        // Shadow and highlight start at 0, so they show the plain 0..100 value instead.
        if (currentAdjustKey == KEY_SHADOW || currentAdjustKey == KEY_HIGHLIGHT)
            labelString = String.valueOf(progress);
        txtProgress.setText(labelString);

        FrameLayout.LayoutParams lp =
            (FrameLayout.LayoutParams) txtProgress.getLayoutParams();
        // The x position is taken from filterSeekBar's width. Example: a 900 px bar, 3 dp as 9 px,
        // 18 dp as 54 px and progress 50 give 54 + 891 * 0.5 = 499 px.
        lp.leftMargin = DensityUtil.dip2px(this, 18.0f)
                + (int) ((filterSeekBar.getWidth() - DensityUtil.dip2px(this, 3.0f)) * progress / 100.0f);
        txtProgress.requestLayout();
        Log.d("ProEdit", "adjust bar width:" + adjustSeekBar.getWidth());
    }

    /**
     * Shows the plain 0..100 strength and places the label above the filter thumb with a 16 dp
     * offset and a 33 dp width reserve.
     */
    private void updateFilterLabel(int progress) {
        txtFilterProgress.setText(String.valueOf(progress));
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) txtFilterProgress.getLayoutParams();
        layoutParams.leftMargin = DensityUtil.dip2px(this, 16.0f)
                + (int) ((filterSeekBar.getWidth() - DensityUtil.dip2px(this, 33.0f)) * progress / 100.0f);

        txtFilterProgress.requestLayout();
    }

    /**
     * Called by the filter strip with a list position. Tapping the active filter toggles its
     * strength slider; tapping another filter makes it active and renders it.
     */
    @Override
    public void onFilterSelected(int index, final String name) {
        Log.v("ProEdit", " ------ filterSelected:" + name);
        logFilterClick(name);
        try {
            // An out-of-range index throws here and is caught below, so nothing changes.
            FilterInfo filterInfo = filterInfos.get(index);
            // Re-tapping the active filter only shows or hides the slider; the filter named "OR"
            // never shows it.
            if (filterId == filterInfo.id) {
                if (lySeekFilter.getVisibility() == View.VISIBLE
                        || name.equalsIgnoreCase("OR")) {
                    lySeekFilter.setVisibility(View.INVISIBLE);
                } else {
                    lySeekFilter.setVisibility(View.VISIBLE);
                }
            } else {
                // A different filter shows the slider unless it is "OR", then renders with the
                // current filterStrength, which carries over from the previous filter.
                if (name.equalsIgnoreCase("OR")) {
                    lySeekFilter.setVisibility(View.INVISIBLE);
                } else {
                    lySeekFilter.setVisibility(View.VISIBLE);
                }
                filterId = filterInfo.id;
                applyCurrentFilter();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback from ShareScrollView with a type string compared without regard to case. Unknown
     * types are ignored, and each branch needs shareBitmap, or shareUri for the messenger type,
     * from a completed save.
     */
    @Override
    public void onShareSelected(String type, Object data) {
        if (type == null) return;
        if (type.equalsIgnoreCase("SHARE_FB")) {
            if (shareBitmap != null) {
                shareToFacebook(shareBitmap);
            }
        } else if (type.equalsIgnoreCase("SHARE_FB_MESSAGE")) {
            if (shareUri != null) {
                shareToFacebookMessenger(shareUri);
            }
        } else if (type.equalsIgnoreCase("SHARE_QQ")) {
            if (shareBitmap != null) {
                shareToQq(shareBitmap);
            }
        } else if (type.equalsIgnoreCase("SHARE_WECHAT")) {
            if (shareBitmap != null) {
                shareToWechat(shareBitmap);
            }
        } else if (type.equalsIgnoreCase("SHARE_TIMELINE")) {
            if (shareBitmap != null) {
                shareToMoments(shareBitmap);
            }
        } else if (type.equalsIgnoreCase("SHARE_SINA")) {
            if (shareBitmap != null) {
                shareToWeibo(shareBitmap);
            }
        } else if (type.equalsIgnoreCase("SHARE_TWITTER")) {
            if (shareBitmap != null) {
                shareToTwitter(shareBitmap);
            }
        } else if (type.equalsIgnoreCase("SHARE_TUMBLR")) {
            if (shareBitmap != null) {
                shareToTumblr(shareBitmap);
            }
        } else if (type.equalsIgnoreCase("SHARE_TALK")) {
            if (shareBitmap != null) {
                shareToKakaoTalk(shareBitmap);
            }
        } else if (type.equalsIgnoreCase("SHARE_LINE")) {
            if (shareBitmap != null) {
                shareToLine(shareBitmap);
            }
        } else if (type.equalsIgnoreCase("SHARE_INSTAGRAM")) {
            if (shareBitmap != null) {
                shareToInstagram(shareBitmap);
            }
        }
    }

    /**
     * Textures go through the same applyFilter path as filters, so they render onto a copy of
     * baseBitmap and replace currentBitmap.
     */
    @Override
    public void onTextureSelected(TextureInfo info) {
        ImageFilter filter = FilterFactory.getInstance(this).createTextureFilter(info);
        applyFilter(filter, info.getName());
    }


    /**
     * Receives each rendered filter thumbnail from loadNextThumb's worker threads. A WeakReference
     * lets the activity be collected while messages are still queued, and in that case the message
     * is dropped.
     */
    static class ActivityHandler extends Handler {

        private WeakReference<HKProEditAdjustActivity> activityRef;

        public ActivityHandler(HKProEditAdjustActivity activity) {
            activityRef = new WeakReference<HKProEditAdjustActivity>(activity);
        }

        /**
         * Only a non-null bitmap continues the chain; a null result stops the previews at that
         * position.
         */
        @Override
        public void handleMessage(Message msg) {
            final HKProEditAdjustActivity activity = activityRef.get();
            if (activity != null && msg != null) {
                final Bitmap bitmap = (Bitmap) msg.obj;
                if (bitmap != null) {
                    // Places the thumbnail and then starts the next one, so the previews render
                    // one at a time in list order.
                    activity.glContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.addFilterThumb(bitmap);
                            activity.loadNextThumb();
                        }
                    });
                }
            }
        }
    }

    /**
     * Position in filterInfos of the next thumbnail to place; loadNextThumb reads it,
     * addFilterThumb advances it, and the filter tab and refreshFilterThumbs reset it to 1.
     */
    int filterThumbIndex = 1;
    /**
     * Created while the activity is constructed, so it uses the looper of that thread.
     */
    ActivityHandler handler = new ActivityHandler(this);


    /**
     * Puts the thumbnail at the current position, then moves on by one for the next callback.
     */
    private void addFilterThumb(Bitmap bitmap) {
        filterListView.placeFilterItem(bitmap, filterThumbIndex++);
    }

    /**
     * Rebuilds the strip's previews from the current baseBitmap: index 0 gets the plain thumbnail
     * and the chain restarts at 1.
     */
    private void refreshFilterThumbs() {
        filterThumbIndex = 1;
        // Uses 40 dp here, while loadFilterList uses 50 dp.
        thumbBitmap = BitmapScaler.scale(
                baseBitmap,
                DensityUtil.dip2px(this, 40.0f),
                DensityUtil.dip2px(this, 40.0f));
        filterListView.placeFilterItem(thumbBitmap, 0);
        loadNextThumb();
    }

    /**
     * Renders one filter preview on a worker thread and sends it to the handler, which places it
     * and calls back here for the next one. When the index passes the last filter, the progress
     * dialog is dismissed.
     */
    private void loadNextThumb() {
        if (filterThumbIndex >= filterInfos.size()) {
            hideProgress();
        } else {
            final FilterInfo info = filterInfos.get(filterThumbIndex);
            // With no thumbnail, nothing is started and the chain ends without dismissing the
            // dialog.
            if (thumbBitmap != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Each preview filters its own copy, so thumbBitmap stays unfiltered for
                        // the next one.
                        Bitmap bitmap = thumbBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        ImageFilter filter = FilterFactory.getInstance(HKProEditAdjustActivity.this).createFilter(info);
                        bitmap = FilterProcessor.processImage(HKProEditAdjustActivity.this, bitmap, filter,
                                filterStrength);
                        // Message.obtain reuses a pooled message that targets the handler, with
                        // the bitmap as its obj.
                        Message msg = Message.obtain(handler, 0, bitmap);
                        handler.sendMessage(msg);
                    }
                }).start();
            }
        }
    }

    /**
     * Each share helper below shows the progress dialog, logs an analytics event and passes the
     * bitmap to ShareUtil; the callback dismisses the dialog whether the share succeeded or not.
     */
    private void shareToLine(Bitmap bitmap) {
        showProgress();
        logEvent("PhotoSharebyLine");
        ShareUtil.shareToLine(this, bitmap, "sync_line",
                null, new ShareUtil.Callback() {
                    @Override
                    public void onShareDone(boolean succeed, boolean error) {
                        hideProgress();
                    }
                });
    }

    private void shareToTwitter(Bitmap bitmap) {
        showProgress();
        logEvent("PhotoSharebytwitter");
        String appName = getResources().getString(R.string.app_name);
        ShareUtil.shareToTwitter(this, bitmap,
                "sync_twitter", null, appName, new ShareUtil.Callback() {
                    @Override
                    public void onShareDone(boolean succeed, boolean error) {
                        hideProgress();
                    }
                });
    }

    private void shareToWeibo(Bitmap bitmap) {
        showProgress();
        logEvent("PhotoSharebySinaweibo");
        String appName = getResources().getString(R.string.app_name);
        ShareUtil.shareToSinaWeibo(this, bitmap, "sync_sina",
                null, appName, new ShareUtil.Callback() {
                    @Override
                    public void onShareDone(boolean succeed, boolean error) {
                        hideProgress();
                    }
                });
    }

    private void shareToQq(Bitmap bitmap) {
        showProgress();
        logEvent("PhotoSharebyQQ");
        ShareUtil.shareToQQ(this, bitmap, "sync_qq",
                null, new ShareUtil.Callback() {
                    @Override
                    public void onShareDone(boolean succeed, boolean error) {
                        hideProgress();
                    }
                });
    }

    private void shareToMoments(Bitmap bitmap) {
        showProgress();
        logEvent("PhotoSharebyMonent");
        ShareUtil.shareToMoments(this, bitmap, "sync_moment",
                null, new ShareUtil.Callback() {
                    @Override
                    public void onShareDone(boolean succeed, boolean error) {
                        hideProgress();
                    }
                });
    }

    private void shareToWechat(Bitmap bitmap) {
        showProgress();
        logEvent("PhotoSharebyWechat");
        ShareUtil.shareToWechat(this, bitmap, "sync_wechat",
                null, new ShareUtil.Callback() {
                    @Override
                    public void onShareDone(boolean succeed, boolean error) {
                        hideProgress();
                    }
                });
    }

    private void shareToInstagram(Bitmap bitmap) {
        showProgress();
        String message = getResources().getString(R.string.app_name);
        logEvent("PhotoSharebyInstagram");
        ShareUtil.shareToInstagram(this, bitmap, "sync_instagram",
                message, message, new ShareUtil.Callback() {
                    @Override
                    public void onShareDone(boolean succeed, boolean error) {
                        hideProgress();
                    }
                });
    }

    private void shareToFacebook(Bitmap bitmap) {
        showProgress();
        String message = getResources().getString(R.string.app_name);
        logEvent("PhotoSharebyFacebook");
        ShareUtil.shareToFacebook(this, bitmap, "sync_facebook",
                null, message, new ShareUtil.Callback() {
                    @Override
                    public void onShareDone(boolean succeed, boolean error) {
                        hideProgress();
                    }
                });
    }

    /**
     * Sends the saved file through the messenger SDK as a JPEG URI without a progress dialog. The
     * analytics event is logged even when uri is null.
     */
    private void shareToFacebookMessenger(Uri uri) {
        if (uri != null) {
            final int SHARE_REQUEST_CODE = 30013;
            MessengerUtils.shareToMessenger(
                    this,
                    SHARE_REQUEST_CODE,
                    ShareToMessengerParams.newBuilder(uri, "image/jpeg")
                            .build());
        }
        logEvent("PhotoSharebyFacebookMessage");
    }

    private void shareToTumblr(Bitmap bitmap) {
        showProgress();
        String message = getResources().getString(R.string.app_name);
        logEvent("PhotoSharebyTumblr");
        ShareUtil.shareToTumblr(this, bitmap, "sync_tumblr",
                message, message, new ShareUtil.Callback() {
                    @Override
                    public void onShareDone(boolean succeed, boolean error) {
                        hideProgress();
                    }
                });
    }

    private void shareToKakaoTalk(Bitmap bitmap) {
        showProgress();
        String message = getResources().getString(R.string.app_name);
        logEvent("PhotoSharebyKakaoTalk");
        ShareUtil.shareToKakaoTalk(this, bitmap, "sync_kakaotalk",
                message, new ShareUtil.Callback() {
                    @Override
                    public void onShareDone(boolean succeed, boolean error) {
                        hideProgress();
                    }
                });
    }

    /**
     * Shows the star-rating prompt only when no earlier rating set the flag, the device language
     * is not "zh", at least 3 saves have been counted, and the prompt has never been shown or was
     * last dismissed more than 6.048E8 ms ago.
     */
    private void showRatingDialog() {
        int saveTimes = PreferenceUtil.getInt("SavePhotoTimes", 0);
        if (PreferenceUtil.getBoolean("hasRateInSaveShareView1", false)
                || Locale.getDefault().getLanguage().compareTo("zh") == 0) {
            return;
        }

        long ratingTime = PreferenceUtil.getLong("showfivestaralerttime", 0L);
        long now = System.currentTimeMillis();
        // The last-shown time is written only by the cancel and OK buttons; a prompt closed any
        // other way leaves it as it was.
        if (saveTimes >= 3 && (ratingTime == 0L || (now - ratingTime) > 6.048E8)) {
            // Maps the tapped star view to a count from 1 to 5. An id that matches no case leaves
            // the count at 0.
            DialogInterface.OnClickListener ratingListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    int stars = 0;
                    switch (which) {
                        case R.id.dialog_five_star_0:
                            stars = 1;
                            break;
                        case R.id.dialog_five_star_1:
                            stars = 2;
                            break;
                        case R.id.dialog_five_star_2:
                            stars = 3;
                            break;
                        case R.id.dialog_five_star_3:
                            stars = 4;
                            break;
                        case R.id.dialog_five_star_4:
                            stars = 5;
                            break;
                    }

                    // Fewer than five stars opens a second dialog showing the chosen count; five
                    // stars goes straight to the store listing.
                    if (stars != 5) {
                        final int finalStars = stars;
                        new CustomDialog.Builder(HKProEditAdjustActivity.this)
                                .setContentLayout(R.layout.dialog_five_star2)
                                .setViewBinder(new CustomDialog.ViewBinder() {
                                    @Override
                                    public void onBindView(View view) {
                                        final int[] starIds = {R.id.dialog_five_star_0,
                                                R.id.dialog_five_star_1,
                                                R.id.dialog_five_star_2,
                                                R.id.dialog_five_star_3,
                                                R.id.dialog_five_star_4};
                                        // Fills the first finalStars stars; a count of 0 leaves
                                        // all of them empty.
                                        for (int i = 0; i < finalStars; i++) {
                                            ((ImageView) view.findViewById(starIds[i])).setImageResource(R.drawable.icon_star_f);
                                        }
                                    }
                                })
                                .setButtonListener(R.id.btn_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        try {
                                            dialogInterface.dismiss();
                                            // Confirming a low rating resets the save counter and
                                            // stamps the time, so the prompt waits for three more
                                            // saves and the 6.048E8 ms gap.
                                            PreferenceUtil.putInt("SavePhotoTimes", 0);
                                            PreferenceUtil.putLong("showfivestaralerttime", System.currentTimeMillis());
                                            EventLogger.logEvent("FiveStarClick", "CLICK_BUTTON",
                                                    String.format("%d STAR", finalStars));
                                        } catch (Exception e) {
                                            Crashlytics.logException(e);
                                        }
                                    }
                                }).setButtonListener(R.id.dialog_five_star_4, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                                int i) {
                                dialogInterface.dismiss();
                                // Opens this app's own store page and sets the flag that stops the
                                // prompt for good.
                                MarketUtil.openAppInMarket(InstaCameraApplication.getInstance().getApplicationContext(),
                                        InstaCameraApplication.getInstance().getApplicationContext().getPackageName());
                                PreferenceUtil.putBoolean("hasRateInSaveShareView1", true);
                                EventLogger.logEvent("FiveStarClick", "CLICK_BUTTON", "OK");
                            }
                        }).setCancelable(true)
                                .create().show();
                    } else {
                        MarketUtil.openAppInMarket(InstaCameraApplication.getInstance().getApplicationContext(),
                                InstaCameraApplication.getInstance().getApplicationContext()
                                        .getPackageName());
                        PreferenceUtil.putBoolean("hasRateInSaveShareView1", true);
                        EventLogger.logEvent("FiveStarClick", "CLICK_BUTTON", "OK");
                    }
                }
            };

            try {
                // The first dialog wires cancel and all five star views, and the stars share one
                // listener. A failure while building or showing it is reported to Crashlytics.
                new CustomDialog.Builder(this).setContentLayout(R.layout.dialog_five_star).setButtonListener(R.id.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cancelling resets the counter and timestamp just like confirming a low
                        // rating.
                        PreferenceUtil.putInt("SavePhotoTimes", 0);
                        PreferenceUtil.putLong("showfivestaralerttime", System.currentTimeMillis());
                        EventLogger.logEvent("FiveStarClick", "CLICK_BUTTON", "CANCEL");
                    }
                }).setButtonListener(R.id.dialog_five_star_0, ratingListener)
                        .setButtonListener(R.id.dialog_five_star_1, ratingListener)
                        .setButtonListener(R.id.dialog_five_star_2, ratingListener)
                        .setButtonListener(R.id.dialog_five_star_3, ratingListener)
                        .setButtonListener(R.id.dialog_five_star_4, ratingListener)
                        .create().show();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    private AlertDialog alertDialog = null;

    /**
     * The two adjustment analytics hooks record which key was opened and which one was committed.
     */
    private void logAdjustSelected(String action) {
        AdjustStatistics.onAdjustSelected(action);
    }

    private void logAdjustApplied(String action) {
        AdjustStatistics.onAdjustApplied(action);
    }

    /**
     * Sends a Filter_Click event with the filter name to Flurry and Answers; a failure in either
     * is printed and ignored.
     */
    private void logFilterClick(String filterName){
        try {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("Filter", filterName);
            FlurryAgent.logEvent("Filter_Click", hashMap);
            Log.v(TAG, "Filter_Click" + filterName);
            Answers.getInstance().logCustom(new CustomEvent("Filter_Click").putCustomAttribute("Filter", filterName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void logFilterSelected() {
        try {
            // Index 0 is logged here, while the saved variant below skips it.
            if (selectedFilterIndex < 0 || selectedFilterIndex >= filterInfos.size()) {
                return;
            }
            FilterInfo filterInfo = filterInfos.get(selectedFilterIndex);
            String filterName = filterInfo.name;
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("Filter", filterName);
            FlurryAgent.logEvent("Filter_Selected", hashMap);
            Log.v(TAG, "Filter_Selected" + filterName);
            Answers.getInstance().logCustom(new CustomEvent("Filter_Selected").putCustomAttribute("Filter", filterName));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void logFilterSaved() {
        try {
            // Skips index 0 as well as out-of-range positions, so saving with the first filter
            // list entry selected logs no Filter_Saved event.
            if (selectedFilterIndex <= 0 || selectedFilterIndex >= filterInfos.size()) {
                return;
            }
            FilterInfo filterInfo = filterInfos.get(selectedFilterIndex);
            String filterName = filterInfo.name;
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("Filter", filterName);
            FlurryAgent.logEvent("Filter_Saved", hashMap);
            Log.v(TAG, "Filter_Saved" + filterName);
            Answers.getInstance().logCustom(new CustomEvent("Filter_Saved").putCustomAttribute("Filter", filterName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a plain named event to Flurry and Answers; any exception is swallowed silently.
     */
    private void logEvent(String eventName){
        try {
            FlurryAgent.logEvent(eventName);
            Answers.getInstance().logCustom(new CustomEvent(eventName));
        } catch (Exception e) { }
    }

}
