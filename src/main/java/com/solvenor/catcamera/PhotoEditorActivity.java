/*
 * Runs a photo editing screen for the first picked image. The image is loaded into a GL filter
 * view and a zoomable preview, with a sticker layer, a drawing layer and an overlay image in the
 * same canvas frame. One tool panel is open at a time: selectTool sets currentTool, swaps that
 * tool's fragment into the panel container and slides the panel in. The bottom bar's right button
 * keeps the edits through applyToolChanges and its left button drops them through
 * discardToolChanges; both end in resetToolPanels, which clears currentTool. Filter, overlay and
 * transform edits each hold a pending value beside a committed one, and refreshEditorView pushes
 * the committed filter and overlay back onto the views. Some bitmap loads run on worker threads
 * and hand their results to the UI thread with runOnUiThread.
 */
package com.solvenor.catcamera;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import app.cat.camera.R;
import app.neon.editor.BitmapHelper;
import app.neon.editor.FilterConfigs;
import app.frame.picker.StickerCategoryType;
import app.frame.picker.BackgroundFragment;
import app.editor.panel.RatioFragment;
import app.editor.AlphaFragment;
import app.editor.BrushFragment;
import app.editor.FilterFragment;
import app.editor.OverlayFragment;
import app.editor.StickerFragment;
import app.editor.TransformFragment;
import app.editor.TextFragment;
import app.config.StickerCatalog;
import app.config.PhotoFileUtils;
import app.config.StringCallback;
import app.dialog.LoadingDialog;
import app.dialog.FontPickerDialog;
import app.sticker.DownloadCallback;
import photo.edit.EditMode;

import com.adsmodule.MyBannerView;
import com.bumptech.glide.load.engine.GlideException;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.github.chrisbanes.photoview.PhotoView;
import com.raed.drawingview.DrawingView;
import com.raed.drawingview.brushes.BrushSettings;
import com.solvenor.catcamera.adapter.filters.FilterItem;
import com.solvenor.catcamera.adapter.sticker.models.StickerIcon;
import com.solvenor.catcamera.commom.BaseActivity;
import com.solvenor.catcamera.frame.models.Background;
import com.solvenor.catcamera.frame.models.Overlay;
import com.solvenor.catcamera.photoeditor.TextInfo;
import com.solvenor.catcamera.widget.BottomDetailBar;
import com.solvenor.catcamera.widget.PhotoEditorToolsView;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerIconEvent;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.wysaid.nativePort.CGENativeLibrary;
import org.wysaid.view.ImageGLSurfaceView;

/**
 * Implements the callback interface of every tool fragment, so each panel reports its edits
 * straight to this activity, which owns the views and the pending and committed edit state.
 */
public class PhotoEditorActivity extends BaseActivity implements
        PhotoEditorToolsView.OnPhotoEditorToolsClickListener,
        BrushFragment.BrushListener,
        TextFragment.TextListener,
        OverlayFragment.OverlayListener,
        FilterFragment.FilterListener, TransformFragment.TransformListener,
        StickerFragment.StickerListener, BackgroundFragment.BackgroundListener,
        RatioFragment.RatioListener, AlphaFragment.AlphaListener {

    /**
     * Event group passed to logItemEvent for every tool selection logged through logToolEvent.
     */
    private static final String eventName = "photo_editor_event";

    /**
     * Request code for the album picker started by onPickFromGallery; onActivityResult tells it
     * apart from the crop request code 1000.
     */
    private static final int REQUEST_PICK_IMAGES = 1010;
    /**
     * Public view references, filled by bindViews. glImageView renders filters, photoView shows
     * the filtered results, previewImageView shows the blurred or coloured background, and
     * canvasFrame is the frame that saveAndShare captures.
     */
    public ImageGLSurfaceView glImageView;
    public ImageView previewImageView;
    public StickerView stickerView;
    public DrawingView drawingView;
    public ImageView overlayImageView;
    public FrameLayout canvasFrame;
    public FrameLayout photoContainer;
    public ProgressBar progressBar;
    public ConstraintLayout toolsContainer;
    public ConstraintLayout toolPanelLayout;
    public LinearLayout bottomBarLayout;
    public PhotoEditorToolsView toolsView;
    public PhotoView photoView;
    public Toolbar toolbar;
    public BottomDetailBar bottomDetailBar;
    public MyBannerView bannerView;
    public ConstraintLayout controlsLayout;

    /**
     * Most panels are created once in initEditor and reused. textPanel and stickerAlphaPanel are
     * rebuilt for each sticker they edit, and backgroundPanel is created only once the photo has
     * loaded, so it is null before that.
     */
    private BrushFragment brushPanel;
    private TextFragment textPanel;
    private OverlayFragment overlayPanel;
    private FilterFragment filterPanel;
    private TransformFragment transformPanel;
    private StickerFragment stickerPanel;
    private StickerFragment manStickerPanel;
    private StickerFragment womenStickerPanel;
    private AlphaFragment stickerAlphaPanel;
    private RatioFragment ratioPanel;
    private BackgroundFragment backgroundPanel;

    private LoadingDialog
            loadingDialog;

    /**
     * Registered with CGENativeLibrary in initEditorState so that image names inside filter
     * configs can be resolved. It returns null when the file is missing or cannot be opened.
     */
    public CGENativeLibrary.LoadImageCallback loadImageCallback = new CGENativeLibrary.LoadImageCallback() {
        @Override
        public Bitmap loadImage(String name, Object arg) {
            Log.i("libCGE_java", "Loading file: " + name);
            FileInputStream is;

            // Names are resolved relative to the app's internal files directory, not as absolute
            // paths.
            File file = new File(getFilesDir(), name);
            if (file.exists()) {
                try {
                    is = new FileInputStream(file);
                } catch (IOException e) {
                    Log.e("libCGE_java", "Can not open file " + name);
                    return null;
                }
                // decodeStream returns null for data it cannot decode. The stream is closed
                // afterwards either way, and a failure to close is ignored.
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                try {
                    is.close();
                } catch (IOException ignored) {
                }
                return bitmap;
            } else
                return null;

        }

        @Override
        public void loadImageOK(Bitmap bmp, Object arg) {
            // bmp is one of the images that is loaded with the loadImage callback.
            // It is not needed anymore, so recycle it to save memory.
            Log.i("libCGE_java", "Loading bitmap over, you can choose to recycle or cache");
            bmp.recycle();
        }
    };

    //Filters
    public List<Bitmap> filterBitmaps = new ArrayList<>();
    /**
     * Read from the "list_image" intent extra; only the first image is ever loaded.
     */
    private List<Image> selectedImages;

    /**
     * Null means no tool panel is open. onBackPressed, applyToolChanges and discardToolChanges all
     * branch on this, and resetToolPanels sets it back to null.
     */
    private StickerCategoryType currentTool;

    private boolean editorReady = false;
    /**
     * Source of the blurred background behind the photo. A picked background or gallery photo
     * replaces it, and onOpenGallery replaces it with a copy of baseBitmap.
     */
    private Bitmap originalBitmap;
    /**
     * The committed image that every filter render starts from. commitTransformChanges replaces it
     * with the transform result.
     */
    private Bitmap baseBitmap;
    /**
     * Small thumbnail of baseBitmap that generateThumbnails and loadBitmap filter for the filter
     * list, so those previews stay cheap.
     */
    private Bitmap filterSourceBitmap;
    /**
     * Working result of the transform tool; rotate, flip and crop replace it.
     * fitPreviewToContainer reads its size to shape the canvas.
     */
    private Bitmap editedBitmap;
    /**
     * Input for rotate and flip, which read it together with transformMatrix instead of reading
     * editedBitmap. Commit, revert and crop refresh it.
     */
    private Bitmap snapshotBitmap;
    /**
     * Appended to the blur config each time a background is rendered; onBlurChanged updates it.
     */
    private float blurAmount = 1.0f;
    /**
     * filterIntensity and currentFilterConfig hold what the GL view shows now. The committed pair
     * holds what refreshEditorView restores, and hasFilterChanged compares the two pairs.
     */
    private float filterIntensity;
    private float committedIntensity;
    private String currentFilterConfig;
    private String committedFilterConfig;
    /**
     * Set once the filter thumbnails have been generated, so generateThumbnails builds them only
     * once.
     */
    private boolean filterBitmapsReady;
    /**
     * pendingOverlay and pendingOverlayAlpha hold what the overlay panel last chose.
     * currentOverlay and currentOverlayAlpha hold the committed overlay, and commitOverlayChanges
     * copies pending into current.
     */
    private Overlay pendingOverlay;
    private float pendingOverlayAlpha;
    private Overlay currentOverlay;
    private float currentOverlayAlpha;
    /**
     * overlayApplied tells whether a committed overlay is shown; overlayEnabled tells whether the
     * panel currently wants one. hasOverlayChanged compares the two.
     */
    private boolean overlayApplied;
    private boolean overlayEnabled;
    /**
     * Set after a crop so that hasTransformChanged reports a change even though the crop resets
     * transformMatrix.
     */
    private boolean transformForced;
    /**
     * Both matrices are created fresh each time the transform tool opens; hasTransformChanged
     * compares them to detect rotations and flips made in this session.
     */
    private Matrix transformMatrix;
    private Matrix initialTransformMatrix;
    /**
     * Fonts are read from assets the first time a font is requested, then kept in the two lists
     * below.
     */
    private boolean fontsLoaded;
    /**
     * Cleared whenever a tool opens or closes. The brush draw listener sets it, and for transform,
     * filter and overlay updateToolState recomputes it on back press, which decides whether the
     * save-or-discard dialog is shown.
     */
    private boolean hasUnsavedChanges;
    /**
     * The text sticker that opening the text tool added; a discard removes it.
     */
    private TextSticker openedTextSticker;
    /**
     * Parallel lists filled by loadFonts: the name at each index belongs to the typeface at the
     * same index.
     */
    private final ArrayList<Typeface> fontTypefaces = new ArrayList<>();
    private final ArrayList<String> fontNames = new ArrayList<>();
    /**
     * Reused by animateToolPanel, which clones the current layout into it before each change.
     */
    private final ConstraintSet constraintSet = new ConstraintSet();

    /**
     * The container size is taken once, on the first global layout, and the sizing methods read
     * it; before that callback both values are zero.
     */
    private boolean firstLayout = true;
    private int containerWidth;
    private int containerHeight;
    /**
     * Aspect ratio last chosen in the ratio panel, used when fit mode is turned off.
     */
    private int previewWidth = 1;
    private int previewHeight = 1;
    /**
     * True sizes the canvas to the image's aspect ratio. False sizes it to the chosen ratio, shows
     * controlsLayout and restores the saved zoom after a refresh.
     */
    private boolean fitMode = true;
    /**
     * Last zoom of photoView, kept by onPhotoScaleChanged and restored by refreshEditorPreview
     * when not in fit mode.
     */
    private float previewScale = 1.0f;

    /**
     * Created on first use and shared as the placeholder for every overlay load.
     */
    private CircularProgressDrawable loadingIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_editor);
        bindViews();
        setupActionBar();
        bindClickListeners();
        loadingDialog = new LoadingDialog(this);
        initEditorState();
        initEditor();
        // Captures the container size on the first layout pass; captureContainerSize ignores later
        // passes.
        photoContainer.getViewTreeObserver().addOnGlobalLayoutListener(this::captureContainerSize);
        // The drawing layer starts with touch dispatch off; only the brush tool turns it on, and
        // resetToolPanels turns it off again.
        drawingView.setDispatch(false);
        drawingView.invalidate();
        // Keeps previewScale in step with pinch zoom so it can be restored after a refresh.
        photoView.setOnScaleChangeListener(this::onPhotoScaleChanged);
    }

    /**
     * Shows the up arrow; onOptionsItemSelected routes it to onBackPressed.
     */
    private void setupActionBar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void bindViews() {
        glImageView = findViewById(R.id.gl_surface_view);
        previewImageView = findViewById(R.id.image_preview);
        stickerView = findViewById(R.id.sticker_view);
        drawingView = findViewById(R.id.drawing_view);
        overlayImageView = findViewById(R.id.image_overlay);
        canvasFrame = findViewById(R.id.layout_canvas);
        photoContainer = findViewById(R.id.photo_container);
        progressBar = findViewById(R.id.progress_bar);
        toolsContainer = findViewById(R.id.tools_container);
        toolPanelLayout = findViewById(R.id.tool_panel_layout);
        bottomBarLayout = findViewById(R.id.bottom_bar_layout);
        toolsView = findViewById(R.id.photo_editor_tools_view);
        photoView = findViewById(R.id.photo_view);
        toolbar = findViewById(R.id.toolbar);
        bottomDetailBar = findViewById(R.id.bottom_detail_bar);
        bannerView = findViewById(R.id.frame_banner);
        controlsLayout = findViewById(R.id.controls_layout);
    }

    /**
     * The ratio and background tools are opened from their own buttons instead of the tools view.
     */
    private void bindClickListeners() {
        findViewById(R.id.ratio_button)
                .setOnClickListener(v -> onRatioButtonClick(v));
        findViewById(R.id.background_button)
                .setOnClickListener(v -> onBackgroundButtonClick(v));
    }

    private void initEditorState() {
        // Registered before any filter runs, so image names in filter configs resolve through
        // loadImageCallback.
        CGENativeLibrary.setLoadImageCallback(loadImageCallback, null);
        selectedImages = getIntent().getParcelableArrayListExtra("list_image");
        // Without the image list, the activity shows an error toast and finishes.
        if (selectedImages == null) {
            Toast.makeText(this, getString(R.string.error_prepare_photo_editor), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Shows the original photo at once, before the GL surface and its filtered render are
        // ready.
        Glide.with(this).load(selectedImages.get(0).path).into(photoView);
        // Pinch zoom is limited to the range from half size to four times.
        photoView.setMaximumScale(4);
        photoView.setMinimumScale(0.5F);
        hasUnsavedChanges = false;
        overlayApplied = false;
        currentOverlay = null;
        // The overlay opacity starts at 0.5 until an overlay is committed.
        currentOverlayAlpha = 0.5f;
        overlayEnabled = false;
        committedFilterConfig = "";
        currentFilterConfig = "";
        filterIntensity = committedIntensity = 1.0f;
        fontsLoaded = false;
        filterIntensity = committedIntensity = 0.5f;
        filterBitmapsReady = false;
    }

    private void initEditor() {
        currentFilterConfig = "";
        committedFilterConfig = "";
        committedIntensity = 1.0f;
        // The working bitmaps stay null until the GL surface exists and loadEditorImage runs;
        // rotate and flip check for this.
        glImageView.setSurfaceCreatedCallback(this::loadEditorImage);
        setupStickerView();
        // Undo and redo stay off until the brush tool is selected.
        drawingView.setUndoAndRedoEnable(false);
        bottomDetailBar.setActionVisible(true);
        bottomDetailBar.setOnBottomDetailBarClickListener(detailBarListener);
        toolsView.setOnPhotoEditorToolsClickListener(this);
        brushPanel = BrushFragment.newInstance();
        overlayPanel = OverlayFragment.newInstance();
        filterPanel = FilterFragment.newInstance();
        transformPanel = TransformFragment.newInstance();
        stickerPanel = StickerFragment.newInstance(StickerFragment.TYPE_STICKERS);
        manStickerPanel = StickerFragment.newInstance(StickerFragment.TYPE_MAN_MAKEUP);
        womenStickerPanel = StickerFragment.newInstance(StickerFragment.TYPE_WOMEN_MAKEUP);
        // The ratio panel is created with false and index 1 preselected.
        ratioPanel = RatioFragment.newInstance(false);
        ratioPanel.setSelectedIndex(1);
    }

    // Called once the GL surface exists: loads the picked photo into all working bitmaps
    private void loadEditorImage() {
        editorReady = true;
        // The filter config is empty at this point, so the first render shows the photo
        // unfiltered.
        glImageView.setFilterWithConfig(currentFilterConfig);
        glImageView.setFilterIntensity(1.0f);
        glImageView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);
        // The screen size is the Glide target size, so the decoded bitmap is sized to the screen
        // and not to the full source file.
        Point screen = BitmapHelper.getInstance(this).getScreenSize();
        Glide.with(this)
                .asBitmap()
                .load(selectedImages.get(0).path)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap resource,
                                                   Object model,
                                                   Target<Bitmap> target,
                                                   DataSource dataSource,
                                                   boolean isFirstResource) {
                        // Every working bitmap is an independent mutable copy of Glide's resource,
                        // so recycling one never touches another.
                        baseBitmap = resource.copy(resource.getConfig(), true);
                        glImageView.setImageBitmap(baseBitmap);
                        originalBitmap = resource.copy(resource.getConfig(), true);
                        editedBitmap = baseBitmap.copy(baseBitmap.getConfig(), true);
                        snapshotBitmap = baseBitmap.copy(baseBitmap.getConfig(), true);
                        // Filter thumbnails are rendered from this small copy of baseBitmap
                        // instead of the full image.
                        filterSourceBitmap = BitmapHelper.getInstance(getApplicationContext())
                                .extractThumbnail(baseBitmap);
                        // The blurred background is built from Glide's resource with the current
                        // blurAmount appended to the config.
                        Bitmap blurred = CGENativeLibrary.filterImage_MultipleEffects(resource,
                                "#unpack @blur lerp " + blurAmount, 1.0f);
                        // backgroundPanel exists only from this point on, and it is seeded with
                        // the blurred image.
                        backgroundPanel = BackgroundFragment.newInstance(blurred);
                        runOnUiThread(() -> {
                            previewImageView.setImageBitmap(blurred);
                            // Runs after editedBitmap is set above, because fitPreviewToContainer
                            // returns early while it is null.
                            fitPreviewToContainer();
                        });
                        // Returning false lets Glide go on to complete the submitted request as
                        // usual.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e,
                                                Object model,
                                                Target<Bitmap> target,
                                                boolean isFirstResource) {
                        // On failure no working bitmap is set, so the null checks in the tools
                        // leave them inactive.
                        return false;
                    }
                })
                .submit(screen.x, screen.y);
    }

    /**
     * Builds the four sticker handles; each gets a drawable, its corner, and an event.
     */
    private void setupStickerView() {
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(
                ContextCompat.getDrawable(this, com.xiaopo.flying.sticker.R.drawable.sticker_ic_close_white_18dp),
                BitmapStickerIcon.LEFT_TOP);
        deleteIcon.setIconEvent(new DeleteIconEvent());
        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, com.xiaopo.flying.sticker.R.drawable.sticker_ic_scale_white_18dp),
                BitmapStickerIcon.RIGHT_BOTTOM);
        zoomIcon.setIconEvent(new ZoomIconEvent());
        BitmapStickerIcon flipIcon = new BitmapStickerIcon(
                ContextCompat.getDrawable(this, com.xiaopo.flying.sticker.R.drawable.sticker_ic_flip_white_18dp),
                BitmapStickerIcon.RIGHT_TOP);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());
        BitmapStickerIcon editIcon = new BitmapStickerIcon(
                ContextCompat.getDrawable(this, R.drawable.sticker_ic_scale_white_18dp),
                BitmapStickerIcon.LEFT_BOTTOM);
        // The fourth handle opens the text panel or the opacity panel for the touched sticker, but
        // only when no tool is already open.
        editIcon.setIconEvent(new StickerIconEvent() {
            @Override
            public void onActionUp(StickerView stickerView, MotionEvent event) {
                Sticker currentSticker = stickerView.getCurrentSticker();
                if (currentTool == null) {
                    if (currentSticker instanceof TextSticker) {
                        currentTool = StickerCategoryType.TEXT_TYPE;
                        bottomDetailBar.setTitle(R.string.text_settings);
                        hasUnsavedChanges = false;
                        TextSticker textEntity = (TextSticker) currentSticker;
                        textPanel = TextFragment.newInstance(new TextInfo(textEntity));
                        showToolFragment(textPanel);
                        controlsLayout.setVisibility(View.GONE);
                        animateToolPanel(true);
                    } else if (currentSticker instanceof DrawableSticker) {
                        currentTool = StickerCategoryType.TRANSPARENT_STICKER_TYPE;
                        bottomDetailBar.setTitle(currentTool.getTitle(PhotoEditorActivity.this));
                        hasUnsavedChanges = false;
                        // The opacity panel starts from the drawable's current alpha, so its
                        // slider opens at the sticker's present value.
                        stickerAlphaPanel = AlphaFragment.newInstance(currentSticker.getDrawable().getAlpha());
                        showToolFragment(stickerAlphaPanel);
                        controlsLayout.setVisibility(View.GONE);
                        animateToolPanel(true);
                    }
                }
            }

            @Override
            public void onActionDown(StickerView stickerView, MotionEvent event) {
            }

            @Override
            public void onActionMove(StickerView stickerView, MotionEvent event) {
            }
        });
        // The list order matches the handles built above: delete, zoom, flip, edit.
        stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon, editIcon));
        stickerView.setBackgroundColor(Color.TRANSPARENT);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        // The brush tool sets this to true while drawing and resetToolPanels sets it back to
        // false.
        stickerView.setDispatchToChild(false);
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {

            @Override
            public void onBlankAreaTouched() {
                // With the brush open, touching the blank area keeps the panel open, so drawing
                // strokes outside a sticker do not close it.
                if (currentTool != StickerCategoryType.BRUSH_TYPE)
                    resetToolPanels();
                if (currentTool == StickerCategoryType.TEXT_TYPE)
                    onBackPressed();
                else if (currentTool == StickerCategoryType.STICKER_TYPE)
                    onBackPressed();
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                // Deleting a sticker closes whatever tool panel is open.
                resetToolPanels();
                if (currentTool == StickerCategoryType.TEXT_TYPE)
                    onBackPressed();
                else if (currentTool == StickerCategoryType.STICKER_TYPE)
                    onBackPressed();
            }

            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerViewTouched(MotionEvent event) {
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                if (sticker instanceof TextSticker) {
                    TextSticker textEntity = (TextSticker) sticker;
                    currentTool = StickerCategoryType.TEXT_TYPE;
                    bottomDetailBar.setTitle(R.string.text_settings);
                    hasUnsavedChanges = false;
                    textPanel = TextFragment.newInstance(new TextInfo(textEntity));
                    showToolFragment(textPanel);
                    controlsLayout.setVisibility(View.GONE);
                    animateToolPanel(true);
                } else if (sticker instanceof DrawableSticker) {
                    currentTool = StickerCategoryType.TRANSPARENT_STICKER_TYPE;
                    bottomDetailBar.setTitle(currentTool.getTitle(PhotoEditorActivity.this));
                    hasUnsavedChanges = false;
                    stickerAlphaPanel = AlphaFragment.newInstance(sticker.getDrawable().getAlpha());
                    showToolFragment(stickerAlphaPanel);
                    controlsLayout.setVisibility(View.GONE);
                    animateToolPanel(true);
                }
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
            }
        });
    }

    /**
     * Asset icons are read from the app's assets; other icons are read from the path where
     * PhotoFileUtils stores downloaded stickers.
     */
    private void addStickerFromIcon(StickerIcon iconSrc) {
        DrawableSticker sticker = null;
        if (iconSrc.isFromAssets()) {
            // try-with-resources closes the asset stream whether or not decoding succeeds.
            try (InputStream in = getAssets().open(iconSrc.getFull())) {
                Drawable drawable = Drawable.createFromStream(in, null);
                if (drawable != null)
                    sticker = new DrawableSticker(drawable);
            } catch (IOException | OutOfMemoryError e) {
                // Read errors and out-of-memory are only printed, and the sticker stays null.
                e.printStackTrace();
            }
        } else {
            try {
                Drawable drawable = Drawable.createFromPath(PhotoFileUtils.getStickerPath(this, iconSrc));
                if (drawable != null)
                    sticker = new DrawableSticker(drawable);
            } catch (RuntimeException | OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        // When the drawable could not be made, nothing is added and the user gets no message.
        if (sticker != null)
            stickerView.addSticker(sticker);
    }

    @NonNull
    private TextSticker createTextSticker() {
        TextSticker textEntity = new TextSticker(this);
        textEntity.setText(getString(R.string.text_sample));
        textEntity.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        textEntity.setBackgroundColor(ContextCompat.getColor(this, R.color.color_accent));
        textEntity.setTypefaceStyle(Typeface.NORMAL);
        textEntity.resizeText();
        return textEntity;
    }

    @Override
    public List<Bitmap> generateThumbnails(List<FilterItem> items) {
        if (!filterBitmapsReady) {
            try {
                for (int i = 0; i < items.size(); ++i) {
                    // An item with a bitmap name uses BITMAP_FILTER_PREFIX followed by that name;
                    // an item without one uses its own config string.
                    String filterConfig = TextUtils.isEmpty(items.get(i).getNameBitmap()) ? items.get(i).getConfig() : FilterConfigs.BITMAP_FILTER_PREFIX + items.get(i).getNameBitmap();
                    Bitmap bitmap = CGENativeLibrary.filterImage_MultipleEffects(filterSourceBitmap, filterConfig, 1.0f);
                    filterBitmaps.add(bitmap);

                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            filterBitmapsReady = true;
        }
        return filterBitmaps;
    }

    @Override
    public Bitmap loadBitmap(String name) {
        return CGENativeLibrary.filterImage_MultipleEffects(filterSourceBitmap,
                FilterConfigs.BITMAP_FILTER_PREFIX + name, 1.0f);
    }

    @Override
    public void onBrushSelected() {
        selectTool(StickerCategoryType.BRUSH_TYPE);
        logToolEvent("tool_brush", "Tool Brush");
    }

    @Override
    public void onTextSelected() {
        selectTool(StickerCategoryType.TEXT_TYPE);
        logToolEvent("tool_text", "Tool Text");
    }

    @Override
    public void onOverlaySelected() {
        selectTool(StickerCategoryType.OVERLAY_TYPE);
        logToolEvent("tool_overlay", "Tool Overlay");
    }

    @Override
    public void onFilterSelected() {
        selectTool(StickerCategoryType.FILTER_TYPE);
        logToolEvent("tool_filter", "Tool Filter");
    }

    /**
     * Fresh matrices for each session, so hasTransformChanged only sees the turns and flips made
     * since this tool opened.
     */
    @Override
    public void onTransformSelected() {
        transformMatrix = new Matrix();
        initialTransformMatrix = new Matrix();
        transformForced = false;
        selectTool(StickerCategoryType.TRANSFORM_TYPE);
        logToolEvent("tool_transform", "Tool Transform");
    }

    @Override
    public void onStickerSelected() {
        selectTool(StickerCategoryType.STICKER_TYPE);
        logToolEvent("tool_sticker", "Tool Sticker");
    }

    @Override
    public void onManStickerSelected() {
        selectTool(StickerCategoryType.MAN_STICKER_TYPE);
        logToolEvent("tool_sticker", "Tool Man Sticker");
    }

    @Override
    public void onWomenStickerSelected() {
        selectTool(StickerCategoryType.WOMEN_STICKER_TYPE);
        logToolEvent("tool_sticker", "Tool WomenSticker");
    }

    /**
     * Every tool selection is logged under the same event group, eventName.
     */
    private void logToolEvent(String id, String name) {
        logItemEvent(id, name, eventName);
    }

    /**
     * Opens the panel for the given tool. Each case sets currentTool, titles the bottom bar,
     * clears hasUnsavedChanges, swaps in the fragment and slides the panel in.
     */
    public void selectTool(StickerCategoryType type) {
        controlsLayout.setVisibility(View.GONE);
        // Deselects first, so that panel edits which act on the current sticker do not hit a
        // sticker left selected earlier.
        stickerView.deselectSticker();
        switch (type) {
            case TEXT_TYPE:
                currentTool = StickerCategoryType.TEXT_TYPE;
                bottomDetailBar.setTitle(R.string.text_settings);
                hasUnsavedChanges = false;
                // Opening the text tool adds a sample sticker at once and records it, so
                // discardTextEdits can remove it again.
                TextSticker textEntity = createTextSticker();
                stickerView.addSticker(textEntity);
                openedTextSticker = textEntity;
                textPanel = TextFragment.newInstance(new TextInfo(textEntity));
                showToolFragment(textPanel);
                animateToolPanel(true);
                break;
            case TRANSFORM_TYPE:
                currentTool = StickerCategoryType.TRANSFORM_TYPE;
                bottomDetailBar.setTitle(R.string.transform_settings);
                hasUnsavedChanges = false;
                showToolFragment(transformPanel);
                animateToolPanel(true);
                break;
            case OVERLAY_TYPE:
                currentTool = StickerCategoryType.OVERLAY_TYPE;
                bottomDetailBar.setTitle(R.string.overlay_settings);
                hasUnsavedChanges = false;
                showToolFragment(overlayPanel);
                animateToolPanel(true);
                break;
            case FILTER_TYPE:
                currentTool = StickerCategoryType.FILTER_TYPE;
                bottomDetailBar.setTitle(R.string.filter_settings);
                hasUnsavedChanges = false;
                showToolFragment(filterPanel);
                animateToolPanel(true);
                break;
            case STICKER_TYPE:
                currentTool = StickerCategoryType.STICKER_TYPE;
                bottomDetailBar.setTitle(R.string.sticker_settings);
                hasUnsavedChanges = false;
                showToolFragment(stickerPanel);
                animateToolPanel(true);
                break;
            case MAN_STICKER_TYPE:
                currentTool = StickerCategoryType.MAN_STICKER_TYPE;
                bottomDetailBar.setTitle(R.string.man_sticker);
                hasUnsavedChanges = false;
                showToolFragment(manStickerPanel);
                animateToolPanel(true);
                break;
            case WOMEN_STICKER_TYPE:
                currentTool = StickerCategoryType.WOMEN_STICKER_TYPE;
                bottomDetailBar.setTitle(R.string.women_sticker);
                hasUnsavedChanges = false;
                showToolFragment(womenStickerPanel);
                animateToolPanel(true);
                break;
            case BRUSH_TYPE:
                currentTool = StickerCategoryType.BRUSH_TYPE;
                // The drawing layer takes touches and undo only while the brush is open; the draw
                // listener marks the first stroke as an unsaved change.
                drawingView.setDispatch(true);
                drawingView.invalidate();
                bottomDetailBar.setTitle(R.string.brush_settings);
                stickerView.setDispatchToChild(true);
                drawingView.setUndoAndRedoEnable(true);
                hasUnsavedChanges = false;
                showToolFragment(brushPanel);
                animateToolPanel(true);
                drawingView.setOnDrawListener(this::markBrushDrawn);
                break;
            case RATIO_TYPE:
                currentTool = StickerCategoryType.RATIO_TYPE;
                bottomDetailBar.setTitle(R.string.ratio_settings);
                hasUnsavedChanges = false;
                showToolFragment(ratioPanel);
                animateToolPanel(true);
                break;
            case BACKGROUND_TYPE:
                currentTool = StickerCategoryType.BACKGROUND_TYPE;
                bottomDetailBar.setTitle(R.string.background_settings);
                hasUnsavedChanges = false;
                // backgroundPanel is null until the photo has loaded. showToolFragment then skips
                // it, but currentTool is still set and the empty panel still slides in.
                showToolFragment(backgroundPanel);
                animateToolPanel(true);
                break;
            default:
                break;
        }
    }

    private void onRatioButtonClick(View view) {
        selectRatioTool();
    }

    private void onBackgroundButtonClick(View view) {
        selectBackgroundTool();
    }

    public void selectRatioTool() {
        selectTool(StickerCategoryType.RATIO_TYPE);
        logToolEvent("tool_ratio", "Tool Ratio");
    }

    public void selectBackgroundTool() {
        selectTool(StickerCategoryType.BACKGROUND_TYPE);
        logToolEvent("tool_background", "Tool Background");
    }

    /**
     * Called on each stroke; the flag stays true until the tool closes or is discarded.
     */
    private void markBrushDrawn() {
        if (!hasUnsavedChanges) hasUnsavedChanges = true;
    }

    /**
     * Promotes the shown filter to committed, so later calls to refreshEditorView restore it
     * instead of the previous one.
     */
    private void commitFilterChanges() {
        committedFilterConfig = currentFilterConfig;
        committedIntensity = filterIntensity;
    }

    /**
     * A disabled overlay hides the image and marks nothing applied. Otherwise the pending overlay
     * and alpha become current and are shown.
     */
    private void commitOverlayChanges() {
        if (!overlayEnabled) {
            overlayApplied = false;
            overlayImageView.setVisibility(View.INVISIBLE);
        } else {
            overlayApplied = true;
            currentOverlayAlpha = pendingOverlayAlpha;
            currentOverlay = pendingOverlay;
            overlayImageView.setVisibility(View.VISIBLE);
            overlayImageView.setAlpha(currentOverlayAlpha);
            showOverlayImage(currentOverlay);
        }
    }

    /**
     * Replaces baseBitmap and snapshotBitmap with copies of editedBitmap, so filters and the next
     * transform session start from the transformed image.
     */
    private void commitTransformChanges() {
        if (baseBitmap != null && !baseBitmap.isRecycled())
            baseBitmap.recycle();
        if (editedBitmap != null && !editedBitmap.isRecycled()) {
            baseBitmap = editedBitmap.copy(editedBitmap.getConfig(), true);
            if (snapshotBitmap != null && !snapshotBitmap.isRecycled())
                snapshotBitmap.recycle();
            snapshotBitmap = editedBitmap.copy(editedBitmap.getConfig(), true);
        }
    }

    /**
     * Puts the committed filter and intensity back on the GL view and clears the change flag.
     */
    private void discardFilterEdits() {
        refreshEditorView(false);
        hasUnsavedChanges = false;
    }

    /**
     * Removes the sticker that opening the tool added, if any; refreshEditorView then deselects
     * the remaining stickers.
     */
    private void discardTextEdits() {
        if (openedTextSticker != null) stickerView.remove(openedTextSticker);
        refreshEditorView(false);
        hasUnsavedChanges = false;
    }

    /**
     * When showing, the banner's top hangs from the parent's bottom (pushed below the screen) and
     * the bottom bar sits on the bottom edge. Hiding swaps the two.
     */
    private void animateToolPanel(boolean show) {
        constraintSet.clone(toolPanelLayout);
        if (show) {
            constraintSet.clear(bannerView.getId(), ConstraintSet.BOTTOM);
            constraintSet.connect(bannerView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            constraintSet.clear(bottomBarLayout.getId(), ConstraintSet.TOP);
            constraintSet.connect(bottomBarLayout.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        } else {
            constraintSet.clear(bannerView.getId(), ConstraintSet.TOP);
            constraintSet.connect(bannerView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            constraintSet.clear(bottomBarLayout.getId(), ConstraintSet.BOTTOM);
            constraintSet.connect(bottomBarLayout.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        }
        // beginDelayedTransition must come before applyTo, so that the constraint change animates
        // instead of jumping.
        TransitionManager.beginDelayedTransition(toolPanelLayout, createBoundsTransition());
        constraintSet.applyTo(toolPanelLayout);
    }

    /**
     * 350 ms bounds change that pulls back slightly before moving and overshoots at the end, with
     * tension 0.5.
     */
    private static Transition createBoundsTransition() {
        Transition transition = new ChangeBounds();
        transition.setDuration(350);
        transition.setInterpolator(new AnticipateOvershootInterpolator(0.5f));
        return transition;
    }

    private void showToolFragment(Fragment fragment) {
        // A null fragment is ignored, which happens for backgroundPanel before the photo loads.
        if (fragment == null) return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.photo_editor_layout_container, fragment);
        transaction.commit();
    }

    /**
     * Renders the chosen filter at full intensity. The progress bar stays visible until the result
     * is posted back.
     */
    private void applyFilter(FilterItem item) {
        progressBar.setVisibility(View.VISIBLE);
        currentFilterConfig = TextUtils.isEmpty(item.getNameBitmap()) ? item
                .getConfig() : FilterConfigs.BITMAP_FILTER_PREFIX + item.getNameBitmap();
        // Resets the GL input to baseBitmap, so a new filter replaces the previous one instead of
        // stacking on its output.
        glImageView.setImageBitmap(baseBitmap);
        glImageView.setFilterWithConfig(currentFilterConfig);
        // Choosing a new filter resets intensity to 1.0, whatever the slider showed before.
        filterIntensity = 1.0f;
        glImageView.setFilterIntensity(1.0f);
        glImageView.getResultBitmap(bitmap -> postFilterPreview(bitmap));
    }

    @Override
    public void onFilterSelected(FilterItem item, int position) {
        if (TextUtils.isEmpty(item.getNameBitmap())) {
            applyFilter(item);
            return;
        }
        if (PhotoFileUtils.isFilterDownloaded(this, item)) {
            applyFilter(item);
        } else {
            PhotoFileUtils.downloadFilter(this, item, new DownloadCallback() {
                @Override
                public void onDownloadProgress(int progress) {
                    loadingDialog.setProgress(progress);
                }

                @Override
                public void onDownloadStarted() {
                    loadingDialog.show();
                    loadingDialog.loadThumb(item.getThumbnail());
                    loadingDialog.resetState();
                }

                @Override
                public void onDownloadFinished() {
                    loadingDialog.showReady();
                    // After the download, the panel marks the item at position before the filter
                    // is applied.
                    filterPanel.applyFilterAt(position);
                    applyFilter(item);
                }

                @Override
                public void onDownloadFailed(boolean noInternet, String message) {
                    // A missing connection shows a toast; any other failure shows the error state
                    // in loadingDialog.
                    if (noInternet) {
                        Toast.makeText(PhotoEditorActivity.this, R.string.unknown_error, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        loadingDialog.showError();
                    }
                }
            });
        }
    }

    @Override
    public void onFilterIntensityChanged(int intensity) {
        filterIntensity = intensity / 100.0f;
        progressBar.setVisibility(View.VISIBLE);
        glImageView.setImageBitmap(baseBitmap);
        glImageView.setFilterWithConfig(currentFilterConfig);
        glImageView.setFilterIntensity(filterIntensity);
        glImageView.getResultBitmap(bitmap -> postIntensityPreview(bitmap));
    }

    private void onSaveChangesConfirmed(DialogInterface dialog, int which) {
        applyToolChanges();
    }

    private void onDiscardEditsConfirmed(DialogInterface dialog, int which) {
        discardToolChanges();
    }

    /**
     * The GL result comes back through a callback, so the view update is posted to the UI thread.
     */
    private void postFilterPreview(Bitmap preview) {
        runOnUiThread(() -> showPreviewBitmap(preview));
    }

    /**
     * A null result leaves the previous preview in place; the progress bar is hidden either way.
     */
    private void showPreviewBitmap(Bitmap preview) {
        if (preview != null) {
            photoView.setImageBitmap(preview);
        }
        progressBar.setVisibility(View.GONE);
    }

    private void postIntensityPreview(Bitmap preview) {
        runOnUiThread(() -> showIntensityPreview(preview));
    }

    private void showIntensityPreview(Bitmap preview) {
        if (preview != null) {
            photoView.setImageBitmap(preview);
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Only drawable stickers take an opacity here; the value uses the same scale as the drawable
     * alpha that seeded the panel.
     */
    @Override
    public void onAlphaChanged(int opacity) {
        Sticker currentSticker = stickerView.getCurrentSticker();
        if (currentSticker instanceof DrawableSticker) {
            currentSticker.setAlpha(opacity);
            stickerView.invalidate();
        }
    }

    public void onStickerAlphaChanged(int progress) {
        Sticker currentSticker = stickerView.getCurrentSticker();
        if (currentSticker == null) return;
        if (currentSticker instanceof DrawableSticker) {
            currentSticker.setAlpha(progress);
            stickerView.invalidate();
        }
    }

    public void onAlphaChangedUnused() {
    }

    @Override
    public void onPickFromGallery() {
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        intent.putExtra("type", 1);
        startActivityForResult(intent, REQUEST_PICK_IMAGES);
    }

    @Override
    public void onAddTextRequested() {
        TextSticker textEntity = createTextSticker();
        textPanel = TextFragment.newInstance(new TextInfo(textEntity));
        showToolFragment(textPanel);
        stickerView.addSticker(textEntity);
    }

    @Override
    public void onOverlayApplied(Overlay overlay, float opacity) {
        if (PhotoFileUtils.isOverlayDownloaded(this, overlay)) {
            applyOverlay(overlay, opacity);
        } else {
            PhotoFileUtils.downloadOverlay(this, overlay, new DownloadCallback() {
                @Override
                public void onDownloadFailed(boolean noInternet, String message) {
                    if (noInternet) {
                        Toast.makeText(PhotoEditorActivity.this, R.string.unknown_error, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        loadingDialog.showError();
                    }
                }

                @Override
                public void onDownloadStarted() {
                    loadingDialog.show();
                    loadingDialog.loadThumb(overlay.getThumb());
                    loadingDialog.resetState();
                }

                @Override
                public void onDownloadFinished() {
                    loadingDialog.showReady();
                    applyOverlay(overlay, opacity);
                    overlayPanel.refreshOverlay(overlay);
                }

                @Override
                public void onDownloadProgress(int progress) {
                    loadingDialog.setProgress(progress);
                }
            });
        }
    }

    /**
     * Shows the overlay and sets only the pending values; commitOverlayChanges decides later
     * whether they become current.
     */
    private void applyOverlay(Overlay overlay, float opacity) {
        if (overlayImageView.getVisibility() != View.VISIBLE)
            overlayImageView.setVisibility(View.VISIBLE);
        showOverlayImage(overlay);
        pendingOverlay = overlay;
        pendingOverlayAlpha = opacity;
        overlayImageView.setAlpha(opacity);
        overlayEnabled = true;
    }

    @Override
    public void onOpacityChanged(int opacity) {
        pendingOverlayAlpha = opacity * 1.0f / 100;
        overlayImageView.setAlpha(pendingOverlayAlpha);
    }

    @Override
    public void onOverlayRemoved() {
        if (overlayImageView.getVisibility() == View.VISIBLE)
            overlayImageView.setVisibility(View.GONE);
        overlayEnabled = false;
    }

    @Override
    public void onTransformTypeSelected(EditMode mode) {
        switch (mode) {
            case ROTATE:
                rotateImage();
                break;
            case CROP:
                startCropActivity();
                break;
            case FLIP_HORIZONTAL:
                flipImage(false);
                break;
            case FLIP_VERTICAL:
                flipImage(true);
                break;
            default:
                break;
        }
    }

    // The text sticker styles are bit flags that each of these toggles flips
    @Override
    public void onStrikeThroughToggled() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) return;
        TextSticker textEntity = (TextSticker) stickerView
                .getCurrentSticker();
        // XOR flips only this flag and leaves the other style flags alone. Calling this twice
        // restores the previous style.
        textEntity.setTextFlag(textEntity.getTextFlag() ^ Paint.STRIKE_THRU_TEXT_FLAG);
        textEntity.resizeText();
        stickerView.invalidate();
    }

    @Override
    public void onAlignmentChanged(Layout.Alignment alignment) {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) return;
        TextSticker textEntity = (TextSticker) stickerView
                .getCurrentSticker();
        textEntity.setTextAlign(alignment);
        textEntity.resizeText();
        stickerView.invalidate();
    }

    @Override
    public void onUnderlineToggled() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) return;
        TextSticker textEntity = (TextSticker) stickerView
                .getCurrentSticker();
        // Same XOR toggle.
        textEntity.setTextFlag(textEntity.getTextFlag() ^ Paint.UNDERLINE_TEXT_FLAG);
        textEntity.resizeText();
        stickerView.invalidate();
    }

    @Override
    public void onBoldChanged() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) return;
        TextSticker textEntity = (TextSticker) stickerView
                .getCurrentSticker();
        // Same XOR toggle.
        textEntity.setTextFlag(textEntity.getTextFlag() ^ Paint.FAKE_BOLD_TEXT_FLAG);
        textEntity.resizeText();
        stickerView.invalidate();
    }

    @Override
    public void onItalicToggled() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) return;
        TextSticker textEntity = (TextSticker) stickerView
                .getCurrentSticker();
        // This toggle works on a separate flag field from the style toggles above.
        textEntity.setTypefaceStyle(textEntity.getTypefaceStyle() ^ Typeface.ITALIC);
        textEntity.resizeText();
        stickerView.invalidate();
    }

    @Override
    public void onTextChanged(String text) {
        Sticker currentSticker = stickerView.getCurrentSticker();
        if (currentSticker == null) return;
        if (!(currentSticker instanceof TextSticker)) return;
        TextSticker textEntity = (TextSticker) currentSticker;
        textEntity.setText(text);
        textEntity.resizeText();
        stickerView.invalidate();
    }

    @Override
    public DrawingView getDrawingView() {
        return drawingView;
    }

    @Override
    public void onBrushSelected(int brushId) {
        BrushSettings settings = drawingView.getBrushSettings();
        settings.setSelectedBrush(brushId);
        // The brush value runs 0..1 and the slider 0..100, so this maps back: 0.5 gives 50. The
        // int cast truncates, so 0.333 gives 33.
        int normalized = (int) (settings.getSelectedBrushSize() * 100);
        brushPanel.setSeekProgress(normalized);
    }

    @Override
    public void onBrushSizeChanged(int progress) {
        // Slider 0..100 maps to 0..1. Progress 50 gives 0.5, the inverse of the mapping in
        // onBrushSelected.
        drawingView.getBrushSettings().setSelectedBrushSize(progress / 100.0f);
    }

    @Override
    public void onPanelClose() {
        applyToolChanges();
    }

    @Override
    public void onRequestTextColor() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) return;
        TextSticker textEntity = (TextSticker) stickerView
                .getCurrentSticker();
        ColorPickerDialogBuilder
                .with(this)
                .setTitle(R.string.color_picker_title)
                .initialColor(textEntity.getTextColor())
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(R.string.ok, (dialog, color, colors) ->
                        applyTextColorPick(textEntity, dialog, color, colors))
                .setNegativeButton(R.string.cancel, (dialog, color) -> {
                })
                .build()
                .show();
    }

    @Override
    public void onRequestBgColor() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) return;
        TextSticker textEntity = (TextSticker) stickerView
                .getCurrentSticker();
        if (textEntity == null) return;
        ColorPickerDialogBuilder
                .with(this)
                .setTitle(R.string.color_picker_title)
                .initialColor(textEntity.getBackgroundColor())
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(R.string.ok, (dialog, color, colors) ->
                        applyStickerColorChoice(textEntity, dialog, color, colors))
                .setNegativeButton(R.string.cancel, (dialog, color) -> {
                })
                .build()
                .show();
    }

    @Override
    public void onRequestFont() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) return;
        TextSticker textEntity = (TextSticker) stickerView
                .getCurrentSticker();
        if (!fontsLoaded) {
            loadFonts();
            fontsLoaded = true;
        }
        FontPickerDialog pickerDialog = new FontPickerDialog(this);
        pickerDialog.setTitle(R.string.title_choose_font);
        pickerDialog.setFonts(fontNames, fontTypefaces)
                .setOnFontSelectListener(typeface -> {
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                })
                .setPositiveButton(R.string.ok, (dialog, which) ->
                        applyTypefaceToText(pickerDialog, textEntity, dialog, which));
        pickerDialog.create().show();
    }

    private void applyTypefaceToText(FontPickerDialog pickerDialog,
                                     TextSticker textEntity,
                                     DialogInterface dialog,
                                     int which) {
        // Without a selected typeface, OK leaves the sticker's font unchanged.
        final Typeface typeface = pickerDialog.getSelectedTypeface();
        if (typeface == null) {
            return;
        }
        textEntity.setTypeface(typeface);
        stickerView.invalidate();
    }

    /**
     * Fills the two font lists from the catalog; a null list leaves them empty. The display name
     * is the file name up to its last dot, so "Sample.ttf" gives "Sample", and each typeface is
     * read from the fonts folder in assets.
     */
    private void loadFonts() {
        String[] fontFiles = StickerCatalog.listFontNames();
        if (fontFiles == null) return;
        for (String fontFile : fontFiles) {
            fontNames.add(fontFile.substring(0, fontFile.lastIndexOf('.')));
            fontTypefaces.add(Typeface.createFromAsset(getAssets(), "fonts/" + fontFile));
        }
    }

    private void applyStickerColorChoice(TextSticker textEntity,
                                         DialogInterface dialog,
                                         int color,
                                         Integer[] colors) {
        // Sets the colour on the sticker, redraws it, then shows the same colour in the text
        // panel.
        textEntity.setBackgroundColor(color);
        stickerView.invalidate();
        textPanel.setBgColor(color);
    }

    private void applyTextColorPick(TextSticker textEntity,
                                    DialogInterface dialog,
                                    int color,
                                    Integer[] colors) {
        // Sets the text colour on the sticker, redraws it, then shows the same colour in the text
        // panel.
        textEntity.setTextColor(color);
        stickerView.invalidate();
        textPanel.setTextColor(color);
    }

    /**
     * The ratio is kept so onFitToggled can size the frame to it later. The defaults of 1 give
     * a 1:1 frame.
     */
    @Override
    public void onRatioSelected(int w, int h) {
        previewWidth = w;
        previewHeight = h;
        // Sizes the canvas to the chosen ratio.
        fitFrameToSize(w, h);
    }

    @Override
    public void onResetRatio() {
        fitPreviewToContainer();
    }

    @Override
    public void onOpenColorPicker() {
        ColorPickerDialogBuilder
                .with(this)
                .setTitle(R.string.color_picker_title)
                .initialColor(Color.WHITE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(R.string.ok, (dialog, lastSelectedColor, allColors) -> onBackgroundColorPicked(dialog, lastSelectedColor, allColors))
                .setNegativeButton(R.string.cancel, (dialog, lastSelectedColor) -> dialog.cancel())
                .build()
                .show();
    }

    private void onBackgroundColorPicked(DialogInterface dialog,
                                         int lastSelectedColor,
                                         Integer[] allColors) {
        // Masking with 0xFFFFFF drops the alpha byte, and a six-digit string parses as opaque, so
        // 0x80FF0000 becomes "#FF0000", an opaque red.
        String colorHex = String.format("#%06X", (0xFFFFFF & lastSelectedColor));
        // Clears the background image so that the plain colour shows through.
        previewImageView.setImageBitmap(null);
        previewImageView.setBackgroundColor(Color.parseColor(colorHex));
        backgroundPanel.hideControls();
    }

    @Override
    public void onBackgroundColorSelected(String color) {
        // parseColor throws IllegalArgumentException on a string it cannot read.
        previewImageView.setImageBitmap(null);
        previewImageView.setBackgroundColor(Color.parseColor(color));
        backgroundPanel.hideControls();
    }

    @Override
    public void onBackgroundSelected(Background background) {
        if (PhotoFileUtils.isBackgroundDownloaded(this, background)) {
            applyBackground(background);
        } else {
            PhotoFileUtils.downloadBackground(this, background, new DownloadCallback() {
                @Override
                public void onDownloadFailed(boolean noInternet, String message) {
                    if (noInternet) {
                        Toast.makeText(PhotoEditorActivity.this, R.string.unknown_error, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        loadingDialog.showError();
                    }
                }

                @Override
                public void onDownloadStarted() {
                    loadingDialog.show();
                    loadingDialog.loadThumb(background.getThumb());
                    loadingDialog.resetState();
                }

                @Override
                public void onDownloadFinished() {
                    loadingDialog.showReady();
                    applyBackground(background);
                    backgroundPanel.refreshBackground(background);
                }

                @Override
                public void onDownloadProgress(int progress) {
                    loadingDialog.setProgress(progress);
                }
            });
        }
    }

    @Override
    public void onIconSelected(StickerIcon icon) {
        if (icon == null) return;
        if (!icon.isFromAssets() && !PhotoFileUtils.isStickerDownloaded(this, icon)) {
            PhotoFileUtils.downloadSticker(this, icon, new DownloadCallback() {
                @Override
                public void onDownloadProgress(int progress) {
                    loadingDialog.setProgress(progress);
                }

                @Override
                public void onDownloadFinished() {
                    loadingDialog.showReady();
                    addStickerFromIcon(icon);
                }

                @Override
                public void onDownloadStarted() {
                    loadingDialog.show();
                    loadingDialog.loadThumb(icon.getThumb());
                    loadingDialog.resetState();
                }

                @Override
                public void onDownloadFailed(boolean noInternet, String message) {
                    if (noInternet) {
                        Toast.makeText(PhotoEditorActivity.this, R.string.unknown_error, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        loadingDialog.showError();
                    }
                }
            });
        } else {
            addStickerFromIcon(icon);
        }
        resetToolPanels();
    }

    private void applyBackground(Background background) {
        // Glide's submit().get() blocks, so the load runs on its own thread. The panel controls
        // are shown at once, before the image arrives.
        new Thread(() -> applyBackgroundFor(background)).start();
        backgroundPanel.showControls();
    }

    private void applyBackgroundFor(Background background) {
        try {
            // Replaces originalBitmap, so later blur changes re-blur this background. Load errors
            // are only printed, and the preview keeps its old image.
            originalBitmap = Glide.with(this)
                    .asBitmap()
                    .load(PhotoFileUtils.getBackgroundPath(this, background))
                    .submit().get();
            Bitmap result = CGENativeLibrary.filterImage_MultipleEffects(originalBitmap, "#unpack @blur lerp " + blurAmount, 1.0f);
            runOnUiThread(() -> setPreviewBitmap(result));
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
    }

    private void loadPickedPhoto(List<Image> images) {
        // Same as applyBackgroundFor, but takes the first picked gallery image and also catches
        // out-of-memory.
        try {
            originalBitmap = Glide.with(this)
                    .asBitmap()
                    .load(images.get(0).path)
                    .submit().get();
            Bitmap result = CGENativeLibrary.filterImage_MultipleEffects(originalBitmap, "#unpack @blur lerp " + blurAmount, 1.0f);
            runOnUiThread(() -> setPickedPhotoPreview(result));
        } catch (InterruptedException | ExecutionException | OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    private void rotateImage() {
        // Does nothing until the photo has loaded and snapshotBitmap exists.
        if (snapshotBitmap == null) return;
        Bitmap rotated = BitmapHelper.getInstance(this).rotate90(snapshotBitmap, transformMatrix);
        if (editedBitmap != null && !editedBitmap.isRecycled())
            editedBitmap.recycle();
        // The old result is recycled first. editedBitmap keeps its own copy while the GL view is
        // given the rotated bitmap itself.
        editedBitmap = rotated.copy(rotated.getConfig(), true);
        glImageView.setImageBitmap(rotated);
        // false keeps the rotated image in the GL view and only re-applies the committed filter
        // and overlay on top of it.
        refreshEditorView(false);
    }

    private void flipImage(final boolean vertical) {
        // Same flow as rotateImage, with the vertical flag choosing the flip axis.
        if (snapshotBitmap == null) return;
        Bitmap flipped = BitmapHelper.getInstance(this).flip(snapshotBitmap, vertical, transformMatrix);
        if (editedBitmap != null && !editedBitmap.isRecycled())
            editedBitmap.recycle();
        if (flipped != null) {
            editedBitmap = flipped.copy(flipped.getConfig(), true);
            glImageView.setImageBitmap(flipped);
            refreshEditorView(false);
        }
    }

    /**
     * Crops the edited bitmap, saved to a temp file. Request code 1000 is handled in
     * onActivityResult.
     */
    private void startCropActivity() {
        Intent intent = new Intent(this, CropImageActivity.class);
        File file = PhotoFileUtils.createTempFile(this);
        // The edited image is written at JPEG quality 100 to a temp file whose path goes to the
        // crop screen.
        PhotoFileUtils.saveJpegToFile(this, editedBitmap, file.getAbsolutePath(), 100, null);
        intent.putExtra("image_path", file.getAbsolutePath());
        startActivityForResult(intent, 1000);
    }

    @Override
    public void onOpenGallery() {
        originalBitmap = baseBitmap.copy(baseBitmap.getConfig(), true);
        refreshBlurPreview();
        backgroundPanel.showControls();
    }

    @Override
    public void onBlurChanged(float blur) {
        blurAmount = blur;
        Bitmap preview = CGENativeLibrary.filterImage_MultipleEffects(baseBitmap, "#unpack @blur lerp " + blurAmount, 1.0f);
        backgroundPanel.setPreview(preview);
        Bitmap background = CGENativeLibrary.filterImage_MultipleEffects(originalBitmap, "#unpack @blur lerp " + blurAmount, 1.0f);
        previewImageView.setImageBitmap(background);
    }

    /**
     * Blurs baseBitmap, the edited photo, into the background view.
     */
    private void refreshBlurPreview() {
        Bitmap preview = CGENativeLibrary.filterImage_MultipleEffects(baseBitmap, "#unpack @blur lerp " + blurAmount, 1.0f);
        previewImageView.setImageBitmap(preview);
    }

    private void loadCroppedImage(String path) {
        // An empty crop path shows an error toast and loads nothing.
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(this, R.string.unable_load_photo, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        Point screen = BitmapHelper.getInstance(this).getScreenSize();
        Glide.with(this)
                .asBitmap()
                .load(path)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap resource,
                                                   Object model,
                                                   Target<Bitmap> target,
                                                   DataSource dataSource,
                                                   boolean isFirstResource) {
                        // Both working bitmaps are replaced with ARGB_8888 copies of the cropped
                        // image.
                        if (editedBitmap != null && !editedBitmap.isRecycled())
                            editedBitmap.recycle();
                        editedBitmap = resource.copy(Bitmap.Config.ARGB_8888, true);
                        if (snapshotBitmap != null && !snapshotBitmap.isRecycled())
                            snapshotBitmap.recycle();
                        snapshotBitmap = resource.copy(Bitmap.Config.ARGB_8888, true);
                        transformForced = true;
                        // The crop already holds the earlier turns and flips.
                        transformMatrix.reset();
                        glImageView.setImageBitmap(editedBitmap);
                        refreshEditorView(false);
                        // Returning true tells Glide the resource was handled, so it does not
                        // deliver it anywhere else.
                        return true;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e,
                                                Object model,
                                                Target<Bitmap> target,
                                                boolean isFirstResource) {
                        Toast.makeText(PhotoEditorActivity.this, R.string.unable_load_photo, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                })
                .submit(screen.x, screen.y);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1000) {
            if (requestCode == REQUEST_PICK_IMAGES && resultCode == RESULT_OK && data != null) {
                List<Image> images = data.getParcelableArrayListExtra("images");
                // An empty selection is ignored; otherwise the first image is loaded on a worker
                // thread as the new background.
                if (images.size() > 0) {
                    new Thread(() -> loadPickedPhoto(images)).start();
                    backgroundPanel.showControls();
                }
            }
        } else if (resultCode == RESULT_OK && data != null) {
            loadCroppedImage(data.getStringExtra("crop_file_path"));
        }
    }

    /**
     * Drops the transform session: editedBitmap and snapshotBitmap are rebuilt from baseBitmap,
     * and true reloads baseBitmap into the GL view.
     */
    private void revertEdits() {
        if (baseBitmap == null) return;
        if (editedBitmap != null && !editedBitmap.isRecycled()) editedBitmap.recycle();
        editedBitmap = baseBitmap.copy(baseBitmap.getConfig(), true);
        if (snapshotBitmap != null && !snapshotBitmap.isRecycled())
            snapshotBitmap.recycle();

        snapshotBitmap = editedBitmap.copy(editedBitmap.getConfig(), true);
        refreshEditorView(true);
        hasUnsavedChanges = false;
    }

    private void saveAndShare() {
        // Deselecting first keeps the sticker handles out of the saved image.
        stickerView.deselectSticker();
        // Saves the whole canvas frame at quality 100. On success the saved path is passed to the
        // share screen; on failure an alert is shown.
        PhotoFileUtils.saveViewToGallery(canvasFrame, 100, new StringCallback() {
            @Override
            public void onFailure() {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PhotoEditorActivity.this);
                alertDialogBuilder.setTitle(R.string.app_name);
                alertDialogBuilder.setMessage(R.string.cannot_save_photo);
                alertDialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> {
                });
                AlertDialog dialog = alertDialogBuilder.create();
                dialog.show();
            }

            @Override
            public void onSuccess(String path) {
                Toast.makeText(PhotoEditorActivity.this, R.string.store_photo, Toast.LENGTH_SHORT)
                        .show();
                Intent intent = new Intent(PhotoEditorActivity.this, ShareActivity.class);
                intent.putExtra("image_path", path);
                startActivity(intent);
            }
        });
    }

    // Restores the committed filter and overlay state on the editor
    private void refreshEditorView(boolean refreshBitmap) {
        // true also resets the GL input to baseBitmap; false keeps whatever bitmap the caller has
        // just given it.
        if (refreshBitmap) {
            glImageView.setImageBitmap(baseBitmap);
        }
        glImageView.setFilterWithConfig(committedFilterConfig);
        glImageView.setFilterIntensity(committedIntensity);
        glImageView.getResultBitmap(bitmap -> postEditorRefresh(bitmap));
        // The shown values are reset to the committed ones, so hasFilterChanged reports no change
        // afterwards.
        currentFilterConfig = committedFilterConfig;
        filterIntensity = committedIntensity;
        if (overlayApplied) {
            overlayImageView.setVisibility(View.VISIBLE);
            overlayImageView.setAlpha(currentOverlayAlpha);
            showOverlayImage(currentOverlay);
        } else {
            overlayImageView.setVisibility(View.INVISIBLE);
        }
        stickerView.deselectSticker();
    }

    /**
     * After a refresh, fit mode resizes the canvas again; otherwise the zoom the user last set is
     * restored.
     */
    private void refreshEditorPreview(Bitmap newBitmap) {
        if (newBitmap != null) {
            photoView.setImageBitmap(newBitmap);
        }

        if (fitMode) {
            fitPreviewToContainer();
        } else {
            photoView.setScale(previewScale);
        }
    }

    private void setPreviewBitmap(Bitmap result) {
        previewImageView.setImageBitmap(result);
    }

    private void setPickedPhotoPreview(Bitmap result) {
        previewImageView.setImageBitmap(result);
    }

    private void deselectAllStickers() {
        stickerView.deselectSticker();
    }

    /**
     * Sizes the canvas to the edited image's aspect ratio inside the container. A 4000x3000 image
     * in a 1080x1440 container is wider (1.33 against 0.75), so it becomes 1080 wide and
     * 1080*3000/4000 = 810 high. A 3000x4000 image in 1080x1200 (0.75 against 0.9) becomes 1200
     * high and 900 wide.
     */
    private void fitPreviewToContainer() {
        if (editedBitmap == null) return;
        // Resets the zoom first, so the new frame size is not shown scaled.
        photoView.setScale(1.0f);
        float imageWidth = editedBitmap.getWidth();
        float imageHeight = editedBitmap.getHeight();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) canvasFrame
                .getLayoutParams();
        if (imageWidth / imageHeight >= containerWidth * 1.0f / containerHeight) {
            params.width = containerWidth;
            params.height = (int) (containerWidth * imageHeight / imageWidth);
        } else {
            params.height = containerHeight;
            params.width = (int) (containerHeight * imageWidth / imageHeight);
        }
        canvasFrame.setLayoutParams(params);
    }

    private void captureContainerSize() {
        // Only the first layout pass is recorded; later size changes of the container are not
        // picked up.
        if (!firstLayout) return;
        firstLayout = false;
        containerWidth = photoContainer.getWidth();
        containerHeight = photoContainer.getHeight();
    }

    /**
     * Sizes the canvas to a width-to-height ratio using integer arithmetic, so results are
     * truncated. In a 1080x1440 container, 16:9 gives 1080 by 607 (607.5 truncated), and 9:16
     * (0.5625 against 0.75) gives 810 by 1440.
     */
    private void fitFrameToSize(int targetWidth, int targetHeight) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) canvasFrame
                .getLayoutParams();
        if (targetWidth * 1.0f / targetHeight >= containerWidth * 1.0f / containerHeight) {
            params.width = containerWidth;
            params.height = containerWidth * targetHeight / targetWidth;
        } else {
            params.width = targetWidth * containerHeight / targetHeight;
            params.height = containerHeight;
        }
        canvasFrame.setLayoutParams(params);
    }

    private void showOverlayImage(Overlay overlay) {
        // The spinner is built once and reused as the placeholder for every later overlay load.
        if (loadingIndicator == null) {
            loadingIndicator = new CircularProgressDrawable(this);
            loadingIndicator.setColorSchemeColors(getResources().getColor(R.color.color_accent));
            loadingIndicator.setStrokeWidth(10.0f);
            loadingIndicator.setCenterRadius(30.0f);
            loadingIndicator.start();
        }
        String overlayPath = PhotoFileUtils.getOverlayPath(this, overlay);
        // Glide refuses to start a load for a destroyed activity, so the load is skipped after
        // teardown.
        if (isDestroyed()) return;
        Glide.with(this)
                .load(overlayPath)
                .apply(new RequestOptions().placeholder(loadingIndicator))
                .into(overlayImageView);
    }

    @Override
    public void onRequestBrushColor() {
        BrushSettings settings = drawingView.getBrushSettings();
        ColorPickerDialogBuilder
                .with(this)
                .setTitle(R.string.color_picker_title)
                .initialColor(settings.getColor())
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(R.string.ok, (dialog, lastSelectedColor, allColors) -> settings.setColor(lastSelectedColor))
                .setNegativeButton(R.string.cancel, (dialog, lastSelectedColor) -> {
                })
                .build()
                .show();
    }

    /**
     * Closes the open panel and undoes that tool's temporary setup, whether its edits were kept or
     * dropped.
     */
    private void resetToolPanels() {
        // Outside fit mode the ratio controls hidden by selectTool are shown again.
        if (!fitMode) {
            controlsLayout.setVisibility(View.VISIBLE);
        }
        if (currentTool != null) {
            switch (currentTool) {
                case TEXT_TYPE:
                    deselectAllStickers();
                    // Forgotten here, so a later discard cannot remove a text sticker the user has
                    // already kept.
                    openedTextSticker = null;
                    break;
                case BRUSH_TYPE:
                    // Turns the brush setup from selectTool back off: no touch dispatch, no undo.
                    drawingView.setDispatch(false);
                    drawingView.invalidate();
                    stickerView.setDispatchToChild(false);
                    drawingView.setUndoAndRedoEnable(false);
                    break;
                case STICKER_TYPE:
                    stickerPanel.clearSelection();
                    break;
                default:
                    break;
            }

        }
        // Slides the panel out and clears currentTool last, because the switch above reads it.
        animateToolPanel(false);
        currentTool = null;
    }

    // Keeps the edits of the current tool and closes its panel
    private void applyToolChanges() {
        if (currentTool == null) return;
        switch (currentTool) {
            case TEXT_TYPE:
                deselectAllStickers();
                break;
            case TRANSFORM_TYPE:
                commitTransformChanges();
                break;
            case FILTER_TYPE:
                commitFilterChanges();
                break;
            case STICKER_TYPE:
                stickerView.deselectSticker();
                break;
            case OVERLAY_TYPE:
                commitOverlayChanges();
                break;
            default:
                break;
        }
        hasUnsavedChanges = false;
        resetToolPanels();
    }

    // Drops the edits of the current tool and closes its panel
    private void discardToolChanges() {
        if (currentTool == null) return;
        switch (currentTool) {
            case TEXT_TYPE:
                runOnUiThread(this::discardTextEdits);
                break;
            case TRANSFORM_TYPE:
                runOnUiThread(this::revertEdits);
                break;
            case FILTER_TYPE:
                runOnUiThread(this::discardFilterEdits);
                break;
            case BRUSH_TYPE:
                refreshEditorView(false);
                while (!drawingView.isUndoStackEmpty()) drawingView.undo();
                hasUnsavedChanges = false;
                break;
            case OVERLAY_TYPE:
                refreshEditorView(false);
                break;
            default:
                break;
        }
        resetToolPanels();
    }

    /**
     * Only transform, filter and overlay compute their change flag here; for the other tools
     * hasUnsavedChanges keeps whatever was set while the tool was open.
     */
    private void updateToolState(StickerCategoryType tool) {
        switch (tool) {
            case TRANSFORM_TYPE:
                hasUnsavedChanges = hasTransformChanged();
                break;
            case FILTER_TYPE:
                hasUnsavedChanges = hasFilterChanged();
                break;
            case OVERLAY_TYPE:
                hasUnsavedChanges = hasOverlayChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Save applies the tool's edits, Discard drops them, and Cancel leaves the panel open.
     */
    private void showDiscardDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setTitle(R.string.confirm_title)
                .setMessage(R.string.confirm_save_changes)
                .setPositiveButton(R.string.save, (dialog, which) -> onSaveChangesConfirmed(dialog, which))
                .setNegativeButton(R.string.discard, (dialog, which) -> onDiscardEditsConfirmed(dialog, which))
                .setNeutralButton(R.string.cancel, (dialog, which) -> {
                });
        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
    }

    /**
     * Reports a change when the filter differs, or when a committed filter's intensity differs.
     * With both configs "" the intensity is ignored; with the same config and intensity 0.8
     * against 1.0 it returns true.
     */
    public boolean hasFilterChanged() {
        if (!currentFilterConfig.equals(committedFilterConfig))
            return true;
        if (committedFilterConfig.equals("")) return false;
        return filterIntensity != committedIntensity;
    }

    /**
     * Compares enabled state first, then the overlay by reference and the alpha by exact float
     * value; a disabled overlay on both sides counts as unchanged.
     */
    private boolean hasOverlayChanged() {
        if (overlayEnabled != overlayApplied)
            return true;
        if (!overlayEnabled)
            return false;
        if (pendingOverlay != currentOverlay)
            return true;
        return pendingOverlayAlpha != currentOverlayAlpha;
    }

    /**
     * Matrix.equals compares the matrix values, so any rotation or flip made in this session
     * counts as a change.
     */
    public boolean hasTransformChanged() {
        if (transformForced) return true;
        return !transformMatrix.equals(initialTransformMatrix);
    }

    /**
     * The GL result comes back through a callback, so the preview refresh is posted to the UI
     * thread.
     */
    private void postEditorRefresh(Bitmap bitmap) {
        runOnUiThread(() -> refreshEditorPreview(bitmap));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_editor_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_save) {
            saveAndShare();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (currentTool == null) {
            PhotoFileUtils.clearTempCache(this);
            super.onBackPressed();
            return;
        }
        updateToolState(currentTool);
        if (hasUnsavedChanges) showDiscardDialog();
        else resetToolPanels();
    }

    /**
     * The left button drops the tool's edits and the right button keeps them.
     */
    public BottomDetailBar.OnBottomDetailBarClickListener detailBarListener = new BottomDetailBar.OnBottomDetailBarClickListener() {
        @Override
        public void onLeftClick() {
            discardToolChanges();
            // In the non-fit mode, the ratio controls are shown again after a discard.
            if (!fitMode) {
                controlsLayout.setVisibility(View.VISIBLE);
            }
            stickerView.deselectSticker();
        }

        @Override
        public void onRightClick() {
            applyToolChanges();
        }
    };

    @Override
    public void onFitToggled(boolean isFit) {
        fitMode = isFit;
        if (isFit) {
            controlsLayout.setVisibility(View.GONE);
            fitPreviewToContainer();
            photoView.setDispatch(false);
        } else {
            controlsLayout.setVisibility(View.VISIBLE);
            fitFrameToSize(previewWidth, previewHeight);
            photoView.setDispatch(true);
        }
    }

    private void onPhotoScaleChanged(float scale, float focalX, float focalY) {
        // Reads the scale from the view instead of using the callback's value, so previewScale
        // holds the absolute zoom.
        previewScale = photoView.getScale();
    }

}
