/*
 * Runs the collage editor: images passed in the "list_image" extra are decoded on worker threads,
 * placed into a SquarePuzzleView layout, and decorated with stickers, text, overlays, backgrounds,
 * borders, corners and GL filters, before shareContainer is saved and its path handed to
 * ShareActivity. Each tool button records a StickerCategoryType in toolMode, swaps a fragment into
 * fragmentContainer and slides the panels with a shared ConstraintSet; closing, back and some
 * sticker events set toolMode back to UNKNOWN. With one selected image the layout has two pieces:
 * piece 0 is a blurred or replaced background and piece 1 the photo. Filters are rendered through
 * the hidden glSurfaceView one image at a time, chained through its result callbacks, and every
 * result reaches the views through runOnUiThread.
 */
package com.solvenor.catcamera.collage;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PersistableBundle;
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
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.bumptech.glide.Glide;
import com.catcamera.app.R;
import app.camera.ui.filter.FilterAdapter;
import app.camera.ui.filter.FilterListener;
import app.puzzle.BorderFragment;
import app.puzzle.CornerFragment;
import app.puzzle.ImageDetailFragment;
import app.puzzle.PuzzleLayoutAdapter;
import app.puzzle.PuzzleLayoutFragment;
import app.puzzle.PuzzleUtils;
import com.catcamera.app.collage.theme.ThemeLayout;
import app.dialog.FontPickerDialog;
import app.dialog.LoadingDialog;
import app.editor.panel.FilterFragment;
import app.frame.picker.BackgroundFragment;
import app.frame.picker.ColorListFragment;
import app.frame.picker.OverlayPickerFragment;
import app.frame.picker.StickerCategoryType;
import app.frame.picker.StickerFragment;
import app.neon.editor.BitmapHelper;
import app.sticker.DownloadCallback;
import app.editor.TextFragment;
import com.prineto.android.collageviews.CardView;
import app.config.PhotoFileUtils;
import app.config.StickerCatalog;
import app.config.StringCallback;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.solvenor.catcamera.CropImageActivity;
import com.solvenor.catcamera.ShareActivity;
import com.solvenor.catcamera.adapter.filters.FilterItem;
import com.solvenor.catcamera.adapter.sticker.models.StickerIcon;
import com.solvenor.catcamera.commom.BaseActivity;
import com.solvenor.catcamera.frame.EffectActivity;
import com.solvenor.catcamera.frame.models.Background;
import com.solvenor.catcamera.frame.models.Overlay;
import com.solvenor.catcamera.photoeditor.TextInfo;
import com.solvenor.catcamera.widget.BottomDetailBar;
import com.solvenor.catcamera.widget.CollageToolsView;
import com.solvenor.catcamera.widget.ImageDetailToolsView;
import com.xiaopo.flying.puzzle.PuzzleLayout;
import com.xiaopo.flying.puzzle.PuzzlePiece;
import com.xiaopo.flying.puzzle.SquarePuzzleView;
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
 * Implements the listener interfaces of the tools view, the detail bar and the tool fragments, so
 * each fragment reports its changes straight back to this activity, which owns the puzzle view,
 * the sticker view and all bitmaps.
 */
public class CollageActivity extends BaseActivity implements
        CollageToolsView.OnCollageToolsClickListener,
        BottomDetailBar.OnBottomDetailBarClickListener, PuzzleLayoutAdapter.OnItemLayoutClickListener, ImageDetailToolsView.OnImageDetailToolsClickListener,
        OverlayPickerFragment.OverlayPickerListener, BorderFragment.OnBorderChangeListener,
        CornerFragment.OnCornerChangeListener, BackgroundFragment.BackgroundListener, ColorListFragment.ColorListListener,
        StickerFragment.OnStickerSelectedListener, TextFragment.TextListener,
        FilterListener, FilterFragment.IntensityListener {

    /**
     * Starting gap between pieces; it is also passed, cast to int, to BorderFragment so its
     * control starts at the same value.
     */
    private static final float DEFAULT_PIECE_PADDING = 10;
    private static final int DEFAULT_CORNER_RADIUS = 10;
    private static final float DEFAULT_FILTER_INTENSITY = 0.7f;
    /**
     * Top of the shape padding range: seek bar progress 0 to 100 maps linearly onto 0 to 30.
     */
    private static final float MAX_SHAPE_PADDING = 30f;
    /**
     * Album picker request codes: 1202 sets the collage background image, 1203 replaces the
     * blurred piece 0 in single-image mode, and 1204 replaces the photo of a piece. Crop and
     * effect results use the literals 1000 and 1001 in onActivityResult.
     */
    private static final int REQUEST_BACKGROUND_IMAGE = 1202;
    private static final int REQUEST_BACKGROUND_PIECE_IMAGE = 1203;
    private static final int REQUEST_CHANGE_PHOTO = 1204;

    /**
     * Resolves image names that CGE filter configs refer to by reading files from the app's files
     * directory; it is registered with the library and handed to filterFragment in initCollage.
     */
    public CGENativeLibrary.LoadImageCallback imageLoadCallback;


    private static final String COLLAGE_EVENT_CATEGORY = "collage_event";

    public Toolbar toolbar;
    public ConstraintLayout rootLayout;
    public LinearLayout topPanel;
    public CollageToolsView collageTools;
    public BottomDetailBar bottomDetailBar;
    public LinearLayout bottomPanel;
    public SquarePuzzleView puzzleView;
    public ProgressBar progressBar;
    public ImageView overlayImageView;
    public FrameLayout fragmentContainer;
    public ConstraintLayout shareContainer;
    public StickerView stickerView;
    public ConstraintLayout singleImageControls;
    public SeekBar lineRatioSeekBar;
    public SeekBar shapePaddingSeekBar;
    public ImageGLSurfaceView glSurfaceView;

    /**
     * True while the piece tool is closed; onPieceSelected opens that tool only when this is set,
     * and closing it through back or confirm sets it again.
     */
    private boolean isToolsDismissed = true;
    private static final int FIRST_INDEX = 0;
    /**
     * onBitmapsPrepared checks this and drops decode results that arrive while the activity is
     * stopped.
     */
    private boolean isStarted; // activity started

    /**
     * Images from the launching intent, indexed like the pieces; replaceImageInBackground refills
     * it with the picked image twice in single-image mode.
     */
    private List<Image> selectedImages;
    /**
     * One path per image, with a single image listed twice; the filter chain walks this list index
     * by index, so its size sets where the chain ends.
     */
    private final List<String> imagePaths = new ArrayList<>();
    /**
     * Bitmaps in piece order; null until prepareBitmaps first runs, after which a layout change
     * reuses the list instead of decoding again.
     */
    private List<Bitmap> pieceBitmaps;

    /**
     * Shared by both panel-sliding methods, each of which clones the current constraints from
     * rootLayout before editing them.
     */
    private final ConstraintSet constraintSet = new ConstraintSet();
    private PuzzleLayout puzzleLayout;
    /**
     * The open tool panel; UNKNOWN means none is open, and back then leads to the exit dialog or
     * leaves the activity.
     */
    private StickerCategoryType toolMode = StickerCategoryType.UNKNOWN;

    private PuzzleLayoutFragment layoutFragment;
    private FilterFragment filterFragment;
    private ImageDetailFragment pieceFragment;
    private BorderFragment borderFragment;
    private CornerFragment cornerFragment;
    private OverlayPickerFragment overlayFragment;
    private BackgroundFragment backgroundFragment;
    private ColorListFragment shapeColorFragment;
    private TextFragment textFragment;
    private StickerFragment stickerFragment;

    /**
     * Starts true, so the exit dialog appears until a save succeeds; opening a tool or moving a
     * single-image seek bar sets it again.
     */
    private boolean hasChanges = true;
    /**
     * Blur strength last chosen; reused whenever piece 0, the background preview or the fragment's
     * bitmap is rebuilt.
     */
    private float blurIntensity = 1.0f;
    /**
     * Starts at 0.7, matching the seek bar's starting progress of 70 when its max is 100.
     */
    private float lineRatio = 0.7f;
    private float shapePadding = 10;

    /**
     * Fonts are read from assets on the first font request; the two lists below are filled in the
     * same order so index i pairs a name with its typeface.
     */
    private boolean fontsLoaded = false;
    private final ArrayList<Typeface> fontTypefaces = new ArrayList<>();
    private final ArrayList<String> fontNames = new ArrayList<>();

    /**
     * One CGE config per image, an empty string meaning no filter; setFilterConfig changes one
     * entry, applyFilter rewrites them all, and replaced or cropped photos are rendered with the
     * stored entry.
     */
    private final List<String> filterConfigs = new ArrayList<>();
    /**
     * Filter strength handed to the GL view before each render; changed by the intensity control,
     * which also re-renders every image.
     */
    private float filterIntensity = 1.0f;

    /**
     * Set in initCollage when exactly one image was picked; it selects the two-piece behaviour in
     * nearly every handler below.
     */
    private boolean isSingleImage;
    /**
     * In single-image mode, the mutable copy shown as piece 1; refreshBlurPreview blurs it for the
     * background preview.
     */
    private Bitmap sourceBitmap;
    /**
     * The bitmap shown as piece 0 in single-image mode: a blur of originalBitmap or a solid color.
     */
    private Bitmap filteredBitmap;
    /**
     * Unblurred source of piece 0, kept so each blur change starts again from it rather than
     * blurring an already blurred result.
     */
    private Bitmap originalBitmap;

    private LoadingDialog loadingDialog;
    /**
     * Result callback for the filter chain, routed to onFilterRendered; the one below handles
     * single photo replacements and crops through onRenderedBitmap.
     */
    private ImageGLSurfaceView.QueryResultBitmapCallback onFilteredCallback;
    private ImageGLSurfaceView.QueryResultBitmapCallback onRenderedCallback;

    /**
     * Config last chosen in the filter list; the chain renders every image with this value rather
     * than with the per-image filterConfigs.
     */
    private String filterConfig;
    // The overlay on screen, and the one (with its alpha) shown when the overlay tool opened.
    private String overlayPath, savedOverlayPath;
    private int savedOverlayAlpha;
    /**
     * Index of the image the chain is rendering; written on a worker thread in loadPieceBitmap and
     * read on the UI thread in onPieceBitmapReady.
     */
    private int currentPosition;
    // Set while a filter chain runs, and the restart asked for by a filter change meanwhile.
    private volatile boolean filterChainRunning;
    private boolean filterChainRestart;


    /**
     * Views are looked up first because every later step uses the view fields; the loading dialog
     * is created before initCollage so download callbacks can use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage);
        findViews();
        setupActionBar();
        collageTools.setRatioVisibility(View.GONE);
        collageTools.setOnCollageToolsClickListener(this);
        bottomDetailBar.setOnBottomDetailBarClickListener(this);

        loadingDialog = new LoadingDialog(this);
        initCollage();

    }

    /**
     * Reads the images, builds the tool fragments, switches between single- and multi-image
     * controls, registers the CGE image loader, and finally sets up the layout, sticker icons and
     * GL view. setupPuzzleLayout starts the decode, which reads isSingleImage, so that flag must
     * be set before it.
     */
    private void initCollage() {

        // The overlay stays invisible until the overlay tool sets an alpha through onSizeChanged.
        overlayImageView.setImageAlpha(0);
        selectedImages = getIntent().getParcelableArrayListExtra("list_image");
        addImagePaths(selectedImages);
        addEmptyFilterConfigs(selectedImages);

        layoutFragment = PuzzleLayoutFragment.newInstance(selectedImages.size());
        filterFragment = FilterFragment.newInstance();
        pieceFragment = ImageDetailFragment.newInstance(selectedImages.size() == 1);
        borderFragment = BorderFragment.newInstance((int) DEFAULT_PIECE_PADDING);
        cornerFragment = CornerFragment.newInstance(0);
        overlayFragment = OverlayPickerFragment.newInstance();
        // isSingleImage is assigned a few lines below, so here it still holds its default false
        // and the fragment is created in both modes; in single-image mode prepareBitmaps later
        // replaces it with one built from the blurred bitmap.
        if (!isSingleImage) {
            backgroundFragment = BackgroundFragment.newInstance();
        }
        shapeColorFragment = ColorListFragment.newInstance();
        stickerFragment = StickerFragment.newInstance();

        isSingleImage = selectedImages.size() == 1;
        if (isSingleImage) {
            singleImageControls.setVisibility(View.VISIBLE);
            collageTools.setShapeColorVisibility(View.VISIBLE);
            setupSeekBars();
            // Swapping pieces is turned off because the two pieces play different roles,
            // background and photo.
            puzzleView.setCanSwap(false);
        } else {
            singleImageControls.setVisibility(View.GONE);
            collageTools.setShapeColorVisibility(View.GONE);
        }
        imageLoadCallback = new CGENativeLibrary.LoadImageCallback() {
            @Override
            public Bitmap loadImage(String name, Object arg) {
                Log.i("libCGE_java", "Loading file: " + name);
                // Names are looked up under getFilesDir(); a missing file, or one that cannot be
                // opened, yields null to the library.
                File assetFile = new File(getFilesDir(), name);
                if (assetFile.exists()) {
                    FileInputStream is;
                    try {
                        is = new FileInputStream(assetFile);
                    } catch (IOException e) {
                        Log.e("libCGE_java", "Can not open file " + name);
                        return null;
                    }
                    // decodeStream returns null for data it cannot decode, and that null is passed
                    // on as the result.
                    Bitmap bmp = BitmapFactory.decodeStream(is);
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                    return bmp;
                }
                return null;
            }

            @Override
            public void loadImageOK(Bitmap bmp, Object arg) {
                // Called back with the bitmap that loadImage returned once the library reports
                // loading done; it is recycled here to free its pixel memory.
                bmp.recycle();
            }
        };
        filterFragment.setImageCallback(imageLoadCallback);




        // Registered with the library itself as well, so renders started from this activity
        // resolve the same file names as filterFragment.
        CGENativeLibrary.setLoadImageCallback(imageLoadCallback, null);



        setupPuzzleLayout();
        setupStickerIcons();
        setupGlView();
    }

    private void setupActionBar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    /**
     * Picks the first layout for the image count, copies the current shape settings into a theme
     * layout, styles the view and starts the decode. Lines between pieces are transparent, while
     * the selected piece is marked with black lines and handle bars.
     */
    private void setupPuzzleLayout() {
        puzzleLayout = getLayoutForCount(selectedImages.size());
        // Without a layout nothing is configured and no decode starts.
        if (puzzleLayout == null) return;
        if (puzzleLayout instanceof ThemeLayout) {
            ((ThemeLayout) puzzleLayout).setShapePadding(shapePadding);
            ((ThemeLayout) puzzleLayout).setRatio(lineRatio);
        }
        puzzleView.setPuzzleLayout(puzzleLayout);

        puzzleView.setTouchEnable(true);
        puzzleView.setNeedDrawLine(true);
        puzzleView.setNeedDrawOuterLine(true);
        puzzleView.setPiecePadding(DEFAULT_PIECE_PADDING);
        puzzleView.setPieceRadian(0F);
        puzzleView.setLineColor(getResources().getColor(android.R.color.transparent));
        puzzleView.setBackgroundColor(Color.WHITE);
        puzzleView.setSelectedLineColor(Color.BLACK);
        puzzleView.setHandleBarColor(Color.BLACK);
        puzzleView.setAnimateDuration(300);
        puzzleView.setOnPieceSelectedListener((piece, position) -> onPieceSelected(piece, position));

        prepareBitmapsAsync();
    }

    /**
     * Called in single-image mode; both bars change the theme layout live and mark the collage as
     * changed.
     */
    private void setupSeekBars() {
        lineRatioSeekBar.setProgress(70);
        lineRatioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is scaled by the bar's max, so progress 35 of 100 gives a ratio of
                // 0.35, which updateLayoutRatio pushes into the layout.
                lineRatio = 1.0f * progress / seekBar.getMax();
                updateLayoutRatio(lineRatio);
                hasChanges = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Starting progress from the default padding: 10 / 30 * 100 = 33.3, cast to 33.
        shapePaddingSeekBar.setProgress((int) (shapePadding / MAX_SHAPE_PADDING * 100));
        shapePaddingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Inverse mapping: progress 33 gives 33 / 100 * 30 = 9.9, so the round trip from
                // the default loses a little.
                shapePadding = 1.0f * progress / 100 * MAX_SHAPE_PADDING;
                puzzleView.setShapePadding(shapePadding);
                hasChanges = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Applies to theme layouts alone: the ratio is set, the layout rebuilt and the view refreshed
     * so the new geometry shows. Other layouts ignore the call.
     */
    private void updateLayoutRatio(float ratio) {
        if (puzzleLayout instanceof ThemeLayout) {
            ((ThemeLayout) puzzleLayout).setRatio(ratio);
            ((ThemeLayout) puzzleLayout).rebuildLayout();
            puzzleView.refresh();
        }
    }

    /**
     * Gives each sticker four corner handles, delete at top left, scale at bottom right,
     * horizontal flip at top right and edit at bottom left, and connects sticker events to the
     * tool panels.
     */
    private void setupStickerIcons() {
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, com.xiaopo.flying.sticker.R.drawable.sticker_ic_close_white_18dp), BitmapStickerIcon.LEFT_TOP);
        deleteIcon.setIconEvent(new DeleteIconEvent());
        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, com.xiaopo.flying.sticker.R.drawable.sticker_ic_scale_white_18dp), BitmapStickerIcon.RIGHT_BOTTOM);
        zoomIcon.setIconEvent(new ZoomIconEvent());
        BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, com.xiaopo.flying.sticker.R.drawable.sticker_ic_flip_white_18dp), BitmapStickerIcon.RIGHT_TOP);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());
        BitmapStickerIcon editIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_sticker_edit), BitmapStickerIcon.LEFT_BOTTOM);
        // Acts on release: a text sticker opens the text tool filled from its current settings,
        // while a drawable sticker opens the sticker tool.
        editIcon.setIconEvent(new StickerIconEvent() {
            @Override
            public void onActionDown(StickerView stickerView, MotionEvent event) {

            }

            @Override
            public void onActionUp(StickerView stickerView, MotionEvent event) {
                Sticker currentSticker = stickerView.getCurrentSticker();
                if (currentSticker instanceof TextSticker) {
                    toolMode = StickerCategoryType.TEXT_TYPE;
                    textFragment = TextFragment.newInstance(new TextInfo((TextSticker) currentSticker));
                    showFragment(textFragment);
                    applyBottomLayout();
                    // Touches on the collage are turned off and its piece selection cleared while
                    // the text tool is open, so gestures reach the sticker layer.
                    puzzleView.setTouchEnable(false);
                    puzzleView.clearHandling();
                    stickerView.setSelected(true);
                } else {
                    if (stickerView.getCurrentSticker() instanceof DrawableSticker) {
                        // toolMode is reset before onStickerSelected, whose first check compares
                        // toolMode with the sticker type and returns early on a match.
                        toolMode = StickerCategoryType.UNKNOWN;
                        onStickerSelected();
                        stickerView.setSelected(true);
                    }
                }
            }

            @Override
            public void onActionMove(StickerView stickerView, MotionEvent event) {

            }
        });
        stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon, editIcon));
        stickerView.setBackgroundColor(Color.TRANSPARENT);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        stickerView.setDispatchToChild(false);
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onBlankAreaTouched() {
                // Tapping empty space closes the sticker tool through the same path as the back
                // button.
                if (toolMode == StickerCategoryType.STICKER_TYPE)
                    onBackPressed();
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                // Deleting a sticker while the sticker or text tool is open closes that tool too.
                if (toolMode == StickerCategoryType.STICKER_TYPE || toolMode == StickerCategoryType.TEXT_TYPE)
                    onBackPressed();
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                if (sticker instanceof DrawableSticker) {
                    // Drawable stickers are routed through the tools view, while text stickers
                    // open the text tool directly here, in the same way as the edit handle does.
                    collageTools.selectSticker();
                } else if (sticker instanceof TextSticker) {
                    toolMode = StickerCategoryType.TEXT_TYPE;
                    textFragment = TextFragment.newInstance(new TextInfo((TextSticker) sticker));
                    showFragment(textFragment);
                    applyBottomLayout();
                    puzzleView.setTouchEnable(false);
                    puzzleView.clearHandling();
                }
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
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {

            }
        });
    }

    private void setupGlView() {
        // Alpha 0 hides the GL view; it is used to produce filtered result bitmaps, which are then
        // placed into the pieces.
        glSurfaceView.setAlpha(0);
        glSurfaceView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);
        // The callbacks are stored in fields so each render passes the same callback objects.
        onFilteredCallback = this::onFilterRendered;
        onRenderedCallback = this::onRenderedBitmap;
    }

    private void findViews() {
        toolbar = findViewById(R.id.toolbar);
        rootLayout = findViewById(R.id.rootLayout);
        topPanel = findViewById(R.id.topPanel);
        collageTools = findViewById(R.id.collageTools);
        bottomDetailBar = findViewById(R.id.bottomDetailBar);
        bottomPanel = findViewById(R.id.bottomPanel);
        puzzleView = findViewById(R.id.puzzelLayout);
        progressBar = findViewById(R.id.progressBar);
        overlayImageView = findViewById(R.id.overlayImageView);
        fragmentContainer = findViewById(R.id.fragmentContainer);
        shareContainer = findViewById(R.id.shareContainer);
        stickerView = findViewById(R.id.stickerView);
        singleImageControls = findViewById(R.id.singleImageControls);
        lineRatioSeekBar = findViewById(R.id.lineRatioSeekBar);
        shapePaddingSeekBar = findViewById(R.id.shapePaddingSeekBar);
        glSurfaceView = findViewById(R.id.glSurfaceView);
    }


    /**
     * Appends each image path in order; a null list adds nothing.
     */
    private void addImagePaths(List<Image> images) {
        if (images == null) return;
        for (int i = 0; i < images.size(); i++) {
            imagePaths.add(images.get(i).path);
        }
        // a single image fills both pieces of the layout
        if (imagePaths.size() == 1) imagePaths.add(images.get(0).path);

    }

    /**
     * Takes the first layout PuzzleUtils offers for that piece count.
     */
    private PuzzleLayout getLayoutForCount(int size) {
        List<PuzzleLayout> layouts = PuzzleUtils.getLayoutsByPieceCount(size);
        return layouts.get(FIRST_INDEX);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_editor, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home acts like back, so it first closes an open tool; the save item goes straight to
        // shareCollage.
        if (id == android.R.id.home) {
            this.onBackPressed();
        } else if (id == R.id.action_save) {
            shareCollage();
        }

        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isStarted = false;
    }

    @Override
    public void onLayoutClick(PuzzleLayout newLayout, int type) {
        // Picking the layout already shown does nothing, so no pieces are re-added.
        if (newLayout == puzzleLayout) return;

        // For theme layouts a fresh instance is built from type instead of using newLayout, and
        // it receives the current shapePadding and lineRatio.
        if (newLayout instanceof ThemeLayout) {
            puzzleLayout = PuzzleUtils.createThemeLayout(type);
            ((ThemeLayout) puzzleLayout).setShapePadding(shapePadding);
            ((ThemeLayout) puzzleLayout).setRatio(lineRatio);

        } else {
            puzzleLayout = newLayout;
        }

        puzzleView.setPuzzleLayout(puzzleLayout);
        // pieceBitmaps is already filled at this point, so prepareBitmaps only recounts and adds
        // the pieces to the new layout without decoding.
        prepareBitmapsAsync();
    }

    @Override
    public void onChangePhotoSelected() {
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        // The chosen image comes back in onActivityResult under REQUEST_CHANGE_PHOTO and replaces
        // the selected piece.
        intent.putExtra("type", 1);
        startActivityForResult(intent, REQUEST_CHANGE_PHOTO);
    }

    @Override
    public void onOpenColorPicker() {
        ColorPickerDialogBuilder.with(this)
                .setTitle(R.string.choose_background_color)
                .initialColor(Color.WHITE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(R.string.ok, (dialog, selectedColor, allColors) -> onBackgroundColorPicked(dialog, selectedColor, allColors))
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel())
                .build()
                .show();
    }

    /**
     * Turns the wheel color into a hex string, then uses it as a solid piece 0 in single-image
     * mode or as the view background in a collage.
     */
    private void onBackgroundColorPicked(DialogInterface dialog, int selectedColor, Integer[] allColors) {
        // Alpha is masked off and the color written as six hex digits, so 0x80FF0000 becomes
        // "#FF0000", which parseColor later reads as opaque red.
        String colorHex = String.format("#%06X", (0xFFFFFF & selectedColor));
        if (isSingleImage) {
            // The solid color replaces the blurred piece 0, and the blur controls are hidden
            // because no blur applies to it.
            applyColorBackground(colorHex);
            backgroundFragment.hideControls();
        } else {
            setPuzzleBackgroundColor(colorHex);
        }

    }

    @Override
    public void onRatioSelected() {

    }

    @Override
    public void onFlipHorSelected() {
        // In single-image mode the photo is mirrored into a new bitmap set as piece 1; in a
        // collage the view flips the selected piece.
        if (isSingleImage) {
            setEffectBitmap(CardView.mirrorHorizontal(sourceBitmap));
        } else {
            puzzleView.flipHorizontally();
        }
    }

    @Override
    public void onFlipVerSelected() {
        if (isSingleImage) {
            setEffectBitmap(CardView.mirrorVertical(sourceBitmap));
        } else {
            puzzleView.flipVertically();
        }
    }

    @Override
    public void onRotateSelected() {
        puzzleView.rotate(90);
    }

    @Override
    public void onToTopSelected() {

    }

    @Override
    public void onCropSelected() {
        // Single-image mode crops the one image; otherwise the selected piece's index picks the
        // image, and with no piece in range the path stays empty and a toast is shown instead.
        String path = "";
        if (isSingleImage) {
            path = selectedImages.get(0).path;
        } else {
            int index = puzzleView.getHandlingPiecePosition();
            if (index >= 0 && index < selectedImages.size()) {
                path = selectedImages.get(index).path;
            }
        }
        if (!TextUtils.isEmpty(path)) {
            Intent intent = new Intent(this, CropImageActivity.class);
            intent.putExtra("image_path", path);
            // Request 1000: the cropped file path comes back under "crop_file_path" and is loaded
            // by loadCroppedImageAsync.
            startActivityForResult(intent, 1000);
        } else {
            Toast.makeText(this, R.string.photo_is_empty, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onEffectSelected() {
        try {
            // Uses the selected piece's index into imagePaths; request 1001 returns the edited
            // file together with its filter config.
            int index = puzzleView.getHandlingPiecePosition();
            String path = imagePaths.get(index);
            Intent intent = new Intent(this, EffectActivity.class);
            intent.putExtra("image_path", path);
            startActivityForResult(intent, 1001);
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

    }


    /**
     * Each tool button follows the same steps: log the event, return if that tool is already open,
     * mark changes, record the tool and lock piece touches, show its fragment and slide the detail
     * panel in.
     */
    @Override
    public void onLayoutSelected() {
        logToolEvent("tool_layout", "Tool Layout");
        if (toolMode.matchesType(StickerCategoryType.LAYOUT_TYPE)) return;
        hasChanges = true;
        prepareToolSwitch();
        showFragment(layoutFragment);
        applyBottomLayout();
    }

    @Override
    public void onFilterSelected() {
        logToolEvent("tool_filter_all", "Filter All");
        if (toolMode.matchesType(StickerCategoryType.FILTER_TYPE)) return;
        hasChanges = true;
        prepareToolSwitch();
        showFragment(filterFragment);
        applyBottomLayout();
    }

    @Override
    public void onStickerSelected() {
        logToolEvent("tool_sticker", "Tool Sticker");
        if (toolMode.matchesType(StickerCategoryType.STICKER_TYPE)) return;
        hasChanges = true;
        prepareToolSwitch();
        showFragment(stickerFragment);
        applyBottomLayout();
    }

    @Override
    public void onTextSelected() {
        logToolEvent("tool_text", "Tool Text");
        if (toolMode.matchesType(StickerCategoryType.TEXT_TYPE)) return;
        hasChanges = true;
        prepareToolSwitch();
        // A placeholder text sticker is added right away, so the text tool edits a sticker that is
        // already on screen and selected.
        TextSticker textSticker = createTextSticker();
        textFragment = TextFragment.newInstance(new TextInfo(textSticker));
        showFragment(textFragment);
        applyBottomLayout();
        stickerView.addSticker(textSticker);
    }

    /**
     * Builds a centered placeholder on the dark primary color; resizeText runs last so the
     * sticker's box fits the text and style set above.
     */
    @NonNull
    private TextSticker createTextSticker() {
        TextSticker textSticker = new TextSticker(this);
        textSticker.setText(getString(R.string.text_placeholder));
        textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        textSticker.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        textSticker.setTypefaceStyle(Typeface.NORMAL);
        textSticker.resizeText();
        return textSticker;
    }

    private void prepareToolSwitch() {
        // toolMode comes from the tools view's current type rather than from the handler that
        // called this, and piece touches stay off until the tool is closed.
        toolMode = collageTools.getType();
        puzzleView.setTouchEnable(false);
        bottomDetailBar.setTitle(toolMode.getTitle(this));
    }

    @Override
    public void onBackgroundSelected() {
        logToolEvent("tool_background", "Tool Background");
        if (toolMode.matchesType(StickerCategoryType.BACKGROUND_TYPE)) return;
        hasChanges = true;
        prepareToolSwitch();
        showFragment(backgroundFragment);
        applyBottomLayout();
    }

    @Override
    public void onOverlaySelected() {
        logToolEvent("tool_overlay", "Tool Overlay");
        if (toolMode.matchesType(StickerCategoryType.OVERLAY_TYPE)) return;
        hasChanges = true;
        prepareToolSwitch();
        // The overlay and alpha shown before the tool opened are saved here so cancelling can
        // restore them in onLeftClick.
        savedOverlayPath = overlayPath;
        savedOverlayAlpha = overlayImageView.getImageAlpha();
        showFragment(overlayFragment);
        applyBottomLayout();
    }

    @Override
    public void onBorderSelected() {
        logToolEvent("tool_border", "Tool Border");
        if (toolMode.matchesType(StickerCategoryType.BORDER_TYPE)) return;
        hasChanges = true;
        prepareToolSwitch();
        showFragment(borderFragment);
        applyBottomLayout();
    }

    @Override
    public void onCornerSelected() {
        logToolEvent("tool_corner", "Tool Corner");
        if (toolMode.matchesType(StickerCategoryType.CORNER_TYPE)) return;
        hasChanges = true;
        prepareToolSwitch();
        showFragment(cornerFragment);
        applyBottomLayout();
    }

    @Override
    public void onShapeColorSelected() {
        logToolEvent("tool_shape_color", "Tool Shape color");
        if (toolMode.matchesType(StickerCategoryType.SHAPE_COLOR_TYPE)) return;
        hasChanges = true;
        prepareToolSwitch();
        showFragment(shapeColorFragment);
        applyBottomLayout();
    }

    @Override
    public void onZoomInSelected() {
        puzzleView.zoomInPiece();
    }

    @Override
    public void onZoomOutSelected() {
        puzzleView.zoomOutPiece();
    }

    private void logToolEvent(String toolName, String itemName) {
        // Every tool event is logged under the one collage category.
        logItemEvent(toolName, itemName, COLLAGE_EVENT_CATEGORY);
    }

    /**
     * Confirming closes the tool and keeps its changes: panels slide back, the piece selection is
     * cleared if the piece tool was open, touches are unlocked and any sticker is deselected.
     */
    @Override
    public void onRightClick() {
        applyToolsHiddenLayout();
        if (toolMode.matchesType(StickerCategoryType.TOOLS_TYPE)) {
            puzzleView.clearHandling();
            // Lets the next piece tap open the piece tool again.
            isToolsDismissed = true;
        }
        toolMode = StickerCategoryType.UNKNOWN;
        puzzleView.setTouchEnable(true);
        stickerView.deselectSticker();
    }

    @Override
    public void onLeftClick() {
        if (toolMode.matchesType(StickerCategoryType.OVERLAY_TYPE)) {
            // Cancelling from the overlay tool puts back the overlay shown when it opened before
            // the shared close steps run.
            overlayPath = savedOverlayPath;
            Glide.with(getApplicationContext()).load(overlayPath).into(overlayImageView);
            overlayImageView.setImageAlpha(savedOverlayAlpha);
        }
        onRightClick();
    }


    /**
     * Updates the sticker, redraws, and tells the text fragment so its control shows the new
     * color.
     */
    private void applyTextBackgroundColor(TextSticker currentSticker, DialogInterface dialog, int selectedColor, Integer[] allColors) {
        currentSticker.setBackgroundColor(selectedColor);
        stickerView.invalidate();
        textFragment.setBgColor(selectedColor);
    }

    private void applyTextColor(TextSticker currentSticker, DialogInterface dialog, int selectedColor, Integer[] allColors) {
        currentSticker.setTextColor(selectedColor);
        stickerView.invalidate();
        textFragment.setTextColor(selectedColor);
    }

    @Override
    public void onOverlayPicked(Overlay overlay) {
        // An overlay not yet on disk is downloaded first and shown from onDownloadFinished; one
        // already present is shown at once.
        if (!PhotoFileUtils.isOverlayDownloaded(this, overlay)) {
            PhotoFileUtils.downloadOverlay(this, overlay, new DownloadCallback() {
                // In this listener onDownloadProgress carries download progress, and
                // onDownloadFinished is where the overlay finally gets shown.
                @Override
                public void onDownloadProgress(int progress) {
                    loadingDialog.setProgress(progress);
                }

                @Override
                public void onDownloadFinished() {
                    loadingDialog.showReady();
                    showOverlayImage(overlay);
                    overlayFragment.refreshOverlay(overlay);
                }

                @Override
                public void onDownloadStarted() {
                    loadingDialog.show();
                    loadingDialog.loadThumb(overlay.getThumb());
                    loadingDialog.resetState();
                }

                @Override
                public void onDownloadFailed(boolean noInternet, String message) {
                    if (noInternet) {
                        Toast.makeText(CollageActivity.this, R.string.please_connect_wifi, Toast.LENGTH_SHORT).show();
                    } else {
                        loadingDialog.showError();
                    }
                }

            });
            return;
        }
        showOverlayImage(overlay);
    }


    @Override
    public void onBlurChanged(float value) {
        // Stores the strength, rebuilds piece 0 from the unblurred originalBitmap, and refreshes
        // the fragment's preview.
        blurIntensity = value;
        applyBlurValue(value);
        refreshBlurPreview();
    }

    @Override
    public void onOpenGallery() {
        // Uses the current photo as the background source again, so piece 0 becomes a blur of the
        // photo, and shows the blur controls.
        applySourceFilter(sourceBitmap);
        backgroundFragment.showControls();
    }

    @Override
    public void onSizeChanged(int size) {
        // The value becomes the overlay's image alpha, where 0 hides it and 255 shows it fully.
        overlayImageView.setImageAlpha(size);
    }

    @Override
    public void onColorWheelRequested() {
        ColorPickerDialogBuilder.with(this)
                .setTitle(R.string.choose_background_color)
                .initialColor(Color.WHITE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(R.string.ok, (dialog, selectedColor, allColors) -> onShapeBorderColorPicked(dialog, selectedColor, allColors))
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel())
                .build()
                .show();
    }

    @Override
    public void onColorSelected(String color) {
        // For theme layouts both the shape border color and the background change; other layouts
        // get the background color alone.
        setShapeBorderColor(color);
        setPuzzleBackgroundColor(color);
    }

    @Override
    public void onIntensityChanged(float value) {
        filterIntensity = value;
        progressBar.setVisibility(View.VISIBLE);
        // Re-renders every image from position 0 at the new strength; a chain already running is
        // restarted instead.
        loadPieceAsync(0);
    }

    @Override
    public void onBorderChanged(int value) {
        // Border and corner values are applied while their own tool is open and ignored otherwise.
        if (toolMode.matchesType(StickerCategoryType.BORDER_TYPE)) {
            puzzleView.setPiecePadding(value);
        }
    }

    @Override
    public void onCornerChanged(int value) {
        if (toolMode.matchesType(StickerCategoryType.CORNER_TYPE)) {
            puzzleView.setPieceRadian(value);
        }
    }

    @Override
    public void onBackgroundSelected(Background background) {
        // Uses the downloaded file directly or downloads it first; applyBackground decides whether
        // it becomes piece 0 or the view background.
        if (PhotoFileUtils.isBackgroundDownloaded(this, background)) {
            applyBackground(background);
        } else {
            // The callbacks are used the same way as for overlays: progress arrives in
            // onDownloadProgress, and the background is applied in onDownloadFinished.
            PhotoFileUtils.downloadBackground(this, background, new DownloadCallback() {
                @Override
                public void onDownloadProgress(int progress) {
                    loadingDialog.setProgress(progress);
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
                    backgroundFragment.refreshBackground(background);
                }

                @Override
                public void onDownloadFailed(boolean noInternet, String message) {
                    if (noInternet) {
                        Toast.makeText(CollageActivity.this, R.string.please_connect_wifi, Toast.LENGTH_SHORT).show();
                    } else {
                        loadingDialog.showError();
                    }
                }
            });
        }
    }

    @Override
    public void onItalicToggled() {
        // The text formatting handlers below act on a selected text sticker and return without
        // change otherwise.
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) return;
        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();

        // XOR toggles the italic bit: NORMAL (0) becomes ITALIC (2) and back, while a bold bit, if
        // set, is kept.
        currentSticker.setTypefaceStyle(currentSticker.getTypefaceStyle() ^ Typeface.ITALIC);
        currentSticker.resizeText();
        stickerView.invalidate();
    }

    @Override
    public void onAlignmentChanged(Layout.Alignment textAlignment) {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) return;
        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();
        currentSticker.setTextAlign(textAlignment);
        currentSticker.resizeText();
        stickerView.invalidate();
    }

    @Override
    public void onRequestFont() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) return;
        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();

        // The flag is set even when no font names came back, so the asset list is not read again.
        if (!fontsLoaded) {
            loadFontsFromAssets();
            fontsLoaded = true;
        }

        FontPickerDialog fontPicker = new FontPickerDialog(this);

        fontPicker.setTitle(R.string.font_picker);

        // The choice is read when OK is pressed, through fontPicker.getSelectedTypeface; the
        // select and cancel listeners do nothing.
        fontPicker.setFonts(fontNames, fontTypefaces)
                .setOnFontSelectListener(typeface -> {

                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {

                })
                .setPositiveButton(R.string.ok, (dialog, which) ->
                        onFontSelected(fontPicker, currentSticker, dialog, which));

        fontPicker.create().show();
    }

    /**
     * Applies the picked typeface to the sticker captured when the dialog opened; nothing chosen
     * leaves the sticker as it was.
     */
    private void onFontSelected(FontPickerDialog fontPicker, TextSticker currentSticker, DialogInterface dialog, int which) {
        Typeface selectedTypeface = fontPicker.getSelectedTypeface();
        if (selectedTypeface == null) return;

        currentSticker.setTypeface(selectedTypeface);
        stickerView.invalidate();
    }


    @Override
    public void onStrikeThroughToggled() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) return;
        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();

        // Toggles strike-through in the paint flags; toggling twice restores the original flags.
        currentSticker.setTextFlag(currentSticker.getTextFlag() ^ Paint.STRIKE_THRU_TEXT_FLAG);
        currentSticker.resizeText();
        stickerView.invalidate();
    }

    @Override
    public void onUnderlineToggled() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) return;
        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();

        currentSticker.setTextFlag(currentSticker.getTextFlag() ^ Paint.UNDERLINE_TEXT_FLAG);
        currentSticker.resizeText();
        stickerView.invalidate();
    }

    @Override
    public void onBoldChanged() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) return;
        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();
        // Bold is toggled as the fake bold paint flag, not as a typeface style, so it combines
        // with the italic style above.
        currentSticker.setTextFlag(currentSticker.getTextFlag() ^ Paint.FAKE_BOLD_TEXT_FLAG);
        currentSticker.resizeText();
        stickerView.invalidate();
    }

    @Override
    public void onTextChanged(String text) {
        // Ignored when no sticker, or a non-text sticker, is selected.
        Sticker currentSticker = stickerView.getCurrentSticker();
        if (currentSticker == null) return;
        if (!(currentSticker instanceof TextSticker)) return;
        TextSticker textSticker = (TextSticker) currentSticker;
        textSticker.setText(text);
        stickerView.invalidate();
        // resizeText refits the sticker box to the new text before the second redraw.
        textSticker.resizeText();
        stickerView.invalidate();
    }

    @Override
    public void onRequestBgColor() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) return;
        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();
        if (currentSticker == null) return;


        // The picker starts at the sticker's current background color; cancel leaves it unchanged.
        ColorPickerDialogBuilder.with(this)
                .setTitle(R.string.choose_background_color)
                .initialColor(currentSticker.getBackgroundColor())
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(R.string.ok, (dialog, selectedColor, allColors) -> applyTextBackgroundColor(currentSticker, dialog, selectedColor, allColors))
                .setNegativeButton(R.string.cancel, (dialog, which) -> {

                })
                .build()
                .show();


    }

    @Override
    public void onRequestTextColor() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) return;
        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();


        ColorPickerDialogBuilder.with(this)
                .setTitle(R.string.choose_background_color)
                .initialColor(currentSticker.getTextColor())
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(R.string.ok, (dialog, selectedColor, allColors) -> applyTextColor(currentSticker, dialog, selectedColor, allColors))
                .setNegativeButton(R.string.cancel, (dialog, which) -> {

                })
                .build()
                .show();

    }

    @Override
    public void onStickerSelected(StickerIcon icon) {
        // Bundled stickers and already downloaded ones are added at once; others are downloaded
        // and added in onDownloadFinished.
        if (icon.isFromAssets() || PhotoFileUtils.isStickerDownloaded(this, icon)) {
            addSticker(icon);
        } else {
            PhotoFileUtils.downloadSticker(this, icon, new DownloadCallback() {
                @Override
                public void onDownloadProgress(int progress) {
                    loadingDialog.setProgress(progress);
                }

                @Override
                public void onDownloadFinished() {
                    loadingDialog.showReady();
                    addSticker(icon);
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
                        Toast.makeText(CollageActivity.this, R.string.please_connect_wifi, Toast.LENGTH_SHORT).show();
                    } else {
                        loadingDialog.showError();
                    }
                }
            });
        }
    }

    /**
     * Adds a text sticker and shows the text fragment without changing toolMode or moving the
     * panels, unlike onTextSelected.
     */
    @Override
    public void onAddTextRequested() {
        TextSticker textSticker = createTextSticker();
        textFragment = TextFragment.newInstance(new TextInfo(textSticker));
        showFragment(textFragment);
        stickerView.addSticker(textSticker);
    }


    @Override
    public void onPickFromGallery() {
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        intent.putExtra("type", 1);
        // In single-image mode the picked image becomes the blurred piece 0; in a collage it
        // becomes the view background.
        if (isSingleImage) {
            startActivityForResult(intent, REQUEST_BACKGROUND_PIECE_IMAGE);
        } else {
            startActivityForResult(intent, REQUEST_BACKGROUND_IMAGE);
        }
    }

    /**
     * Back works in three steps: close an open tool; else, with unsaved changes, ask to share or
     * discard; else clear temporary files and leave.
     */
    @Override
    public void onBackPressed() {
        if (!toolMode.matchesType(StickerCategoryType.UNKNOWN)) {
            applyToolsHiddenLayout();
            if (toolMode.matchesType(StickerCategoryType.TOOLS_TYPE)) {
                puzzleView.clearHandling();
                isToolsDismissed = true;
            }
            puzzleView.setTouchEnable(true);
            toolMode = StickerCategoryType.UNKNOWN;
        } else if (hasChanges) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.question_title)
                    .setMessage(R.string.save_and_exit_message)
                    .setPositiveButton(R.string.share_and_exit, (dialog, which) -> onConfirmShare(dialog, which))
                    .setNegativeButton(R.string.no_save_and_exit, (dialog, which) -> onConfirmExit(dialog, which))
                    .setNeutralButton(R.string.cancel, (dialog, which) -> dialog.cancel());
            builder.create().show();
        } else {
            // Temporary files are cleared before leaving, as on the discard path of the dialog.
            PhotoFileUtils.clearTempCache(this);
            super.onBackPressed();
        }
    }

    /**
     * Sharing does not finish the activity; ShareActivity is started once the save succeeds.
     */
    private void onConfirmShare(DialogInterface dialog, int which) {
        dialog.dismiss();
        shareCollage();
    }

    private void onConfirmExit(DialogInterface dialog, int which) {
        dialog.dismiss();
        PhotoFileUtils.clearTempCache(this);
        finish();
    }

    /**
     * Resting layout: the toolbar is pinned to the top, topPanel is anchored to the bottom edge,
     * and bottomPanel is pushed below the screen by putting its top at the parent's bottom.
     */
    private void applyToolsHiddenLayout() {
        constraintSet.clone(rootLayout);
        constraintSet.clear(toolbar.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(toolbar.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.clear(topPanel.getId(), ConstraintSet.TOP);
        constraintSet.connect(topPanel.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.clear(bottomPanel.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(bottomPanel.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        // The transition must begin before applyTo so the change in bounds animates instead of
        // jumping.
        TransitionManager.beginDelayedTransition(rootLayout, createBoundsTransition());
        constraintSet.applyTo(rootLayout);
    }

    /**
     * Tool layout, the opposite of applyToolsHiddenLayout: the toolbar moves above the screen with
     * its bottom at the parent's top and a margin of 10, topPanel moves below the screen, and
     * bottomPanel rises to the bottom edge.
     */
    private void applyBottomLayout() {
        constraintSet.clone(rootLayout);
        constraintSet.clear(toolbar.getId(), ConstraintSet.TOP);
        constraintSet.connect(toolbar.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 10);
        constraintSet.clear(topPanel.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(topPanel.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.clear(bottomPanel.getId(), ConstraintSet.TOP);
        constraintSet.connect(bottomPanel.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        TransitionManager.beginDelayedTransition(rootLayout, createBoundsTransition());
        constraintSet.applyTo(rootLayout);
    }

    /**
     * 350 ms with a slight anticipate-and-overshoot, shared by both panel moves.
     */
    private static Transition createBoundsTransition() {
        Transition transition = new ChangeBounds();
        transition.setDuration(350L);
        transition.setInterpolator(new AnticipateOvershootInterpolator(1.0f));
        return transition;
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {

    }

    /**
     * Tapping a piece opens the piece tool with its title and slides the panel in, provided no
     * piece tool is open yet.
     */
    private void onPieceSelected(PuzzlePiece piece, int position) {
        if (!isToolsDismissed) return;
        // in single-image mode piece 0 is the blurred background
        if (isSingleImage && position == 0) return;
        isToolsDismissed = false;
        toolMode = StickerCategoryType.TOOLS_TYPE;
        bottomDetailBar.setTitle(toolMode.getTitle(this));
        showFragment(pieceFragment);
        applyBottomLayout();
        hasChanges = true;
    }

    /**
     * Replaces whatever tool fragment is in the container; commit is asynchronous, so the fragment
     * attaches on a later pass of the main thread.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentContainer, fragment);
        transaction.commit();
    }

    private void setPuzzleBackground(Drawable drawable) {
        puzzleView.setBackground(drawable);

    }

    /**
     * Shape borders exist in theme layouts alone; for other layouts the call does nothing.
     */
    private void setShapeBorderDrawable(Drawable drawable) {
        if (puzzleLayout instanceof ThemeLayout) {
            puzzleView.setShapeBorderBitmap(drawable);
            puzzleView.invalidate();
        }

    }

    private void setShapeBorderColor(String colorHex) {
        if (puzzleLayout instanceof ThemeLayout) {
            puzzleView.setShapeBorderColor(Color.parseColor(colorHex));
            puzzleView.invalidate();
        }

    }

    /**
     * Expects a "#RRGGBB" string; Color.parseColor throws IllegalArgumentException for a malformed
     * one.
     */
    private void setPuzzleBackgroundColor(String colorHex) {
        puzzleView.setBackgroundColor(Color.parseColor(colorHex));
    }

    private void prepareBitmapsAsync() {
        // The progress bar is shown here and hidden in onBitmapsPrepared once the pieces are
        // added.
        progressBar.setVisibility(View.VISIBLE);
        new Thread(() -> prepareBitmaps()).start();
    }

    private void prepareBitmaps() {
        // Runs on a worker thread because Glide's submit().get() blocks until each bitmap is
        // decoded.
        Point screenSize = BitmapHelper.getInstance(this).getScreenSize();
        if (pieceBitmaps == null) {
            pieceBitmaps = new ArrayList<>();
            // Decodes the photo as a screen-width square, blurs it at full strength, and stores
            // copies as piece 0 (blur) and piece 1 (photo).
            if (isSingleImage) {
                try {
                    if (sourceBitmap != null) {
                        sourceBitmap.recycle();
                    }
                    sourceBitmap = Glide.with(this)
                            .asBitmap()
                            .load(selectedImages.get(0).path)
                            .submit(screenSize.x, screenSize.x).get();
                    originalBitmap = sourceBitmap;
                    if (filteredBitmap != null) {
                        filteredBitmap.recycle();
                    }
                    filteredBitmap = CGENativeLibrary.filterImage_MultipleEffects(sourceBitmap, "#unpack @blur lerp " + 1.0f, 1.0f);
                    // The background fragment is rebuilt here so it carries the blurred bitmap.
                    backgroundFragment = BackgroundFragment.newInstance(filteredBitmap);
                    // Copies are stored, so pieceBitmaps holds different objects from sourceBitmap
                    // and filteredBitmap.
                    pieceBitmaps.add(filteredBitmap.copy(filteredBitmap.getConfig(), true));
                    pieceBitmaps.add(sourceBitmap.copy(sourceBitmap.getConfig(), true));
                } catch (InterruptedException | ExecutionException e) {
                    // A failed decode is logged and leaves the list empty, so no pieces are added
                    // afterwards.
                    e.printStackTrace();
                }
            } else {
                // Decode size shrinks with the image count: up to 3 images use the screen width, 4
                // or 5 use 500, and 6 or more use 300.
                int minSize = screenSize.x;
                if (selectedImages.size() > 5) {
                    minSize = 300;
                } else if (selectedImages.size() > 3) {
                    minSize = 500;
                }
                for (int i = 0; i < selectedImages.size(); i++) {
                    try {
                        Bitmap bitmap = Glide.with(this)
                                .asBitmap()
                                .load(selectedImages.get(i).path)
                                .submit(minSize, minSize)
                                .get();
                        pieceBitmaps.add(bitmap);
                    } catch (InterruptedException | ExecutionException e) {
                        // A failed decode is logged and skipped, so the list can end up shorter
                        // than the image count and the next bitmap takes the failed one's slot.
                        e.printStackTrace();
                    }
                }

            }

        }
        // The smaller of the decoded bitmap count and the area count. It is computed on the
        // worker thread and handed to the UI thread as a final copy. With 3 bitmaps and 5 areas
        // it is 3; with 6 bitmaps and 4 areas it is 4.
        int usedBitmapCount = pieceBitmaps.size() > puzzleLayout.getAreaCount() ? puzzleLayout.getAreaCount() : pieceBitmaps.size();
        runOnUiThread(() -> {
            onBitmapsPrepared(usedBitmapCount);
        });
    }

    private void onBitmapsPrepared(int usedBitmapCount) {
        // Results arriving while the activity is stopped are dropped before any piece is added.
        if (!isStarted) return;
        // With fewer bitmaps than areas, the loaded bitmaps are reused in turn. With 2 bitmaps and
        // 5 areas, pieces get bitmaps 0, 1, 0, 1, 0. Otherwise the whole list is passed at once.
        if (pieceBitmaps.size() < puzzleLayout.getAreaCount()) {
            // If every decode failed, usedBitmapCount is 0 and nothing is added, which keeps the
            // i % usedBitmapCount below from dividing by zero.
            if (usedBitmapCount > 0) {
                for (int i = 0; i < puzzleLayout.getAreaCount(); i++) {
                    puzzleView.addPiece(pieceBitmaps.get(i % usedBitmapCount));
                }
            }
        } else {
            puzzleView.addPieces(pieceBitmaps);
        }

        progressBar.setVisibility(View.GONE);
    }

    /**
     * Deselects the sticker, then saves shareContainer to the gallery; success hides the progress
     * bar, opens ShareActivity with the saved path and clears hasChanges, while failure shows a
     * toast.
     */
    private void shareCollage() {
        progressBar.setVisibility(View.VISIBLE);
        stickerView.deselectSticker();
        PhotoFileUtils.saveViewToGallery(shareContainer, 100, new StringCallback() {
            @Override
            public void onFailure() {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(CollageActivity.this, R.string.fail_to_save_image, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String imagePath) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(CollageActivity.this, R.string.saved_image, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(CollageActivity.this, ShareActivity.class);
                intent.putExtra("image_path", imagePath);
                startActivity(intent);
                // After a successful save, back leaves without the confirmation dialog until
                // something changes again.
                hasChanges = false;
            }
        });
    }

    private void addSticker(StickerIcon icon) {
        DrawableSticker sticker = null;
        // Bundled stickers are read from assets by their full name, downloaded ones from the path
        // PhotoFileUtils gives; if no drawable can be made, nothing is added.
        if (icon.isFromAssets()) {
            try (InputStream in = getAssets().open(icon.getFull())) {
                Drawable drawable = Drawable.createFromStream(in, null);
                if (drawable != null) {
                    sticker = new DrawableSticker(drawable);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Drawable drawable = Drawable.createFromPath(PhotoFileUtils.getStickerPath(this, icon));
            if (drawable != null) {
                sticker = new DrawableSticker(drawable);
            }
        }
        if (sticker != null) {
            stickerView.addSticker(sticker);
        }
    }

    /**
     * One empty config per image; in single-image mode this gives one entry while imagePaths holds
     * two.
     */
    private void addEmptyFilterConfigs(List<Image> selectedImages) {
        if (selectedImages == null) return;
        for (int i = 0; i < selectedImages.size(); i++) {
            filterConfigs.add("");
        }
    }

    @Override
    public void onFilterClick(FilterAdapter filterViewAdapter, FilterItem filterItem, int position, View itemView) {

        selectFilterItem(filterItem, position);

    }

    public void selectFilterItem(FilterItem filterItem, int position) {
        // Items without a LUT name are plain configs and need no download; items with one are
        // downloaded first unless already present.
        if (TextUtils.isEmpty(filterItem.getNameBitmap())) {
            applyFilter(filterItem);
        } else {
            if (PhotoFileUtils.isFilterDownloaded(this, filterItem)) {
                applyFilter(filterItem);
                return;
            }
            PhotoFileUtils.downloadFilter(this, filterItem, new DownloadCallback() {
                @Override
                public void onDownloadProgress(int progress) {
                    loadingDialog.setProgress(progress);
                }

                @Override
                public void onDownloadStarted() {
                    loadingDialog.show();
                    loadingDialog.loadThumb(filterItem.getThumbnail());
                    loadingDialog.resetState();
                }

                @Override
                public void onDownloadFinished() {
                    loadingDialog.showReady();
                    // The list item at that position is refreshed before the filter is applied.
                    filterFragment.refreshItem(position);
                    applyFilter(filterItem);
                }

                @Override
                public void onDownloadFailed(boolean noInternet, String message) {
                    if (noInternet) {
                        Toast.makeText(CollageActivity.this, R.string.please_connect_wifi, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    loadingDialog.showError();
                }

            });
        }
    }

    private void applyFilter(FilterItem filterItem) {
        // LUT items get a config built from the file name, while other items use their own config
        // string.
        if (TextUtils.isEmpty(filterItem.getNameBitmap())) {
            filterConfig = filterItem.getConfig();
        } else {
            filterConfig = "@adjust lut " + filterItem.getNameBitmap();
        }

        // The same config is written for each image path, so in single-image mode the list now
        // holds two entries.
        filterConfigs.clear();
        for (int i = 0; i < imagePaths.size(); i++) {
            filterConfigs.add(filterConfig);
        }
        progressBar.setVisibility(View.VISIBLE);
        loadPieceAsync(0);
    }

    private void loadPieceAsync(int position) {
        // A chain asked for while one runs starts over from 0 once the running step is in.
        if (position == 0 && filterChainRunning) {
            filterChainRestart = true;
            return;
        }
        filterChainRunning = true;
        // Each step runs on its own thread because the Glide decode blocks.
        new Thread(() -> loadPieceBitmap(position)).start();
    }

    private void loadPieceBitmap(int position) {
        try {
            Point screenSize = BitmapHelper.getInstance(this).getScreenSize();
            Bitmap bitmap = Glide.with(this)
                    .asBitmap()
                    .load(imagePaths.get(position))
                    .submit(screenSize.x, screenSize.x)
                    .get();
            // The render callback finds its piece only through this field. So only one load and
            // render may be in flight at a time, which the chain in onPieceBitmapReady ensures by
            // starting the next position only after the previous result arrives, and
            // loadPieceAsync by holding back a chain asked for meanwhile.
            currentPosition = position;
            glSurfaceView.setImageBitmap(bitmap);
            glSurfaceView.setFilterIntensity(filterIntensity);
            // Uses filterConfig rather than the per-image filterConfigs, so every image in the
            // chain gets the last chosen filter.
            glSurfaceView.setFilterWithConfig(filterConfig);
            glSurfaceView.getResultBitmap(onFilteredCallback);
        } catch (InterruptedException | ExecutionException e) {
            // A failed decode clears the running flag so that a later request can start a new
            // chain.
            filterChainRunning = false;
            e.printStackTrace();
        }
    }

    /**
     * Receives each chain result from the GL view; a null result ends the chain without touching
     * any piece.
     */
    private void onFilterRendered(Bitmap rendered) {
        if (rendered == null) {
            filterChainRunning = false;
            return;
        }
        // The piece update touches views, so it is moved to the UI thread.
        runOnUiThread(() -> onPieceBitmapReady(rendered));
    }

    /**
     * Receives renders of replaced or cropped photos: in single-image mode they rebuild both
     * pieces, in a collage they replace the selected piece.
     */
    private void onRenderedBitmap(Bitmap rendered) {
        if (rendered == null) return;
        if (isSingleImage) {
            runOnUiThread(() -> onSingleFilterRendered(rendered));
        } else {
            runOnUiThread(() -> applyPieceBitmap(rendered));
        }
    }


    /**
     * Sets the new photo as piece 1, blurs it into piece 0, and rebuilds the background fragment
     * from a fresh blur of sourceBitmap.
     */
    private void onSingleFilterRendered(Bitmap rendered) {
        setEffectBitmap(rendered);
        applySourceFilter(rendered);
        // filteredBitmap is reassigned inside this call, so afterwards it refers to the fragment's
        // bitmap and no longer to the object placed in piece 0.
        backgroundFragment = BackgroundFragment.newInstance(filteredBitmap = CGENativeLibrary.filterImage_MultipleEffects(sourceBitmap, "#unpack @blur lerp " + blurIntensity, 1.0f));
    }

    private void onPieceBitmapReady(Bitmap rendered) {
        if (isSingleImage) {
            setEffectBitmap(rendered);
        } else {
            // The bounds check skips a position with no matching bitmap, for example after a
            // decode failure left the list short.
            if (currentPosition >= 0 && currentPosition < pieceBitmaps.size()) {
                pieceBitmaps.remove(currentPosition);
                // Remove and add at the same index keep pieceBitmaps aligned with the view's
                // pieces.
                pieceBitmaps.add(currentPosition, rendered);
                puzzleView.replace(rendered, currentPosition);
                puzzleView.refresh();
                puzzleView.requestLayout();
            }
        }
        // The chain ends at the last index of imagePaths. In single-image mode imagePaths holds
        // the image twice, so positions 0 and 1 both render, and each result replaces piece 1
        // through setEffectBitmap. If a load throws, no callback follows and the chain stops at
        // that position. A chain asked for meanwhile starts here, from 0.
        if (filterChainRestart) {
            filterChainRestart = false;
            filterChainRunning = false;
            loadPieceAsync(0);
            return;
        }
        if (currentPosition == imagePaths.size() - 1) {
            filterChainRunning = false;
            progressBar.setVisibility(View.GONE);
            return;
        }
        loadPieceAsync(currentPosition + 1);
    }

    private void applyPieceBitmap(Bitmap rendered) {
        // Replaces the bitmap of the piece selected when the result arrives, passing an empty path
        // with it.
        int handlingPiecePosition = puzzleView.getHandlingPiecePosition();
        pieceBitmaps.remove(handlingPiecePosition);
        pieceBitmaps.add(handlingPiecePosition, rendered);
        puzzleView.replace(rendered, "");
    }

    private void loadFontsFromAssets() {
        final String[] fontFileNames = StickerCatalog.listFontNames();
        if (fontFileNames == null) return;
        for (String fontFileName : fontFileNames) {
            // The extension is dropped for the shown name, so "Sans.ttf" gives "Sans"; a name
            // without a dot makes substring(0, -1) throw.
            String fontName = fontFileName.substring(0, fontFileName.lastIndexOf('.'));
            fontNames.add(fontName);
            // Loaded from the fonts folder in assets, in the same order as the names.
            fontTypefaces.add(Typeface.createFromAsset(getAssets(), "fonts/" + fontFileName));
        }
    }

    /**
     * Makes the bitmap the blurred background of a single image.
     */
    private void applySourceBitmap(Bitmap source) {
        applySourceFilter(source);
    }

    /**
     * Like applySourceBitmap, and also shows the blur controls.
     */
    private void applyReplacedBitmap(Bitmap source) {
        applySourceFilter(source);
        backgroundFragment.showControls();
    }


    /**
     * Decodes the picked image as a screen-width square off the UI thread, then makes it the
     * blurred background on the UI thread.
     */
    private void loadSingleImageInBackground(ArrayList<Image> pickerSelectedImages, Point screenSize) {
        try {
            Bitmap bitmap = Glide.with(this)
                    .asBitmap()
                    .load(pickerSelectedImages.get(0).path)
                    .submit(screenSize.x, screenSize.x).get();
            runOnUiThread(() -> applyReplacedBitmap(bitmap));
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    private void loadSingleImageFromPicker(ArrayList<Image> pickerSelectedImages) {
        Point screenSize = BitmapHelper.getInstance(this).getScreenSize();
        new Thread(() -> loadSingleImageInBackground(pickerSelectedImages, screenSize)).start();
    }

    private void replacePieceImageAsync(ArrayList<Image> pickerSelectedImages) {
        Point screenSize = BitmapHelper.getInstance(this).getScreenSize();
        // Nothing happens when the picker returned no images.
        if (pickerSelectedImages.size() > 0) {
            new Thread(() -> replaceImageInBackground(pickerSelectedImages, screenSize)).start();
        }
    }

    private void replaceImageInBackground(ArrayList<Image> pickerSelectedImages, Point screenSize) {
        try {
            final Bitmap bitmap = Glide.with(this)
                    .asBitmap()
                    .load(pickerSelectedImages.get(0).path)
                    .submit(screenSize.x, screenSize.x).get();
            // In single-image mode both lists are reset to the new image twice, matching the two
            // pieces, and the GL view renders it with the stored filter; onRenderedBitmap then
            // rebuilds both pieces.
            if (isSingleImage) {
                selectedImages.clear();
                selectedImages.add(pickerSelectedImages.get(0));
                selectedImages.add(pickerSelectedImages.get(0));
                imagePaths.clear();
                // addImagePaths now sees two images, so its duplicate rule does not add a third
                // path.
                addImagePaths(selectedImages);

                glSurfaceView.setImageBitmap(bitmap);
                glSurfaceView.setFilterIntensity(filterIntensity);
                glSurfaceView.setFilterWithConfig(filterConfigs.get(0));
                glSurfaceView.getResultBitmap(onRenderedCallback);
            } else {
                int handlingPiecePosition = puzzleView.getHandlingPiecePosition();
                // With no selected piece the position is -1 and nothing changes.
                if (handlingPiecePosition >= 0) {
                    selectedImages.remove(handlingPiecePosition);
                    selectedImages.add(handlingPiecePosition, pickerSelectedImages.get(0));
                    imagePaths.remove(handlingPiecePosition);
                    imagePaths.add(handlingPiecePosition, pickerSelectedImages.get(0).path);
                    if (handlingPiecePosition < pieceBitmaps.size()) {
                        // The render result arrives in onRenderedBitmap, which writes it into the
                        // piece selected at that time.
                        glSurfaceView.setImageBitmap(bitmap);
                        glSurfaceView.setFilterIntensity(filterIntensity);
                        glSurfaceView.setFilterWithConfig(filterConfigs.get(handlingPiecePosition));
                        glSurfaceView.getResultBitmap(onRenderedCallback);

                    }
                }
            }
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
    }

    private void loadCroppedImageAsync(String imagePath) {
        // An empty path from the crop screen shows an error toast instead of decoding.
        if (TextUtils.isEmpty(imagePath)) {
            Toast.makeText(this, R.string.crop_photo_error, Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(() -> loadCroppedInBackground(imagePath)).start();
    }

    private void loadCroppedInBackground(String imagePath) {
        Point screenSize = BitmapHelper.getInstance(this).getScreenSize();
        try {
            Bitmap bitmap = Glide.with(this)
                    .asBitmap()
                    .load(imagePath)
                    .submit(screenSize.x, screenSize.x).get();
            runOnUiThread(() -> applyCroppedImage(bitmap, imagePath));
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            // Toasts are shown from the UI thread, so the error is posted there.
            runOnUiThread(() -> Toast.makeText(this, R.string.crop_photo_error, Toast.LENGTH_SHORT).show());
        }

    }

    private void applyCroppedImage(Bitmap bitmap, String imagePath) {
        if (isSingleImage) {
            // sourceBitmap holds the decode until the render result arrives, when setEffectBitmap
            // replaces it with a copy of that result.
            sourceBitmap = bitmap;
            // Index 1 is the photo's entry in single-image mode; index 0 belongs to the
            // background.
            imagePaths.remove(1);
            imagePaths.add(1, imagePath);

            glSurfaceView.setImageBitmap(bitmap);
            glSurfaceView.setFilterIntensity(filterIntensity);
            glSurfaceView.setFilterWithConfig(filterConfigs.get(0));
            glSurfaceView.getResultBitmap(onRenderedCallback);
        } else {
            int handlingPiecePosition = puzzleView.getHandlingPiecePosition();
            // Without a valid selected piece the crop result is not applied.
            if (handlingPiecePosition >= 0 && handlingPiecePosition < pieceBitmaps.size()) {
                imagePaths.remove(handlingPiecePosition);
                imagePaths.add(handlingPiecePosition, imagePath);

                glSurfaceView.setImageBitmap(bitmap);
                glSurfaceView.setFilterIntensity(filterIntensity);
                glSurfaceView.setFilterWithConfig(filterConfigs.get(handlingPiecePosition));
                glSurfaceView.getResultBitmap(onRenderedCallback);
            }
        }
    }

    private void loadEffectImageAsync(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            Toast.makeText(this, R.string.photo_is_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(() -> loadEffectInBackground(imagePath)).start();
    }

    private void loadEffectInBackground(String imagePath) {
        Point screenSize = BitmapHelper.getInstance(this).getScreenSize();
        try {
            Bitmap bitmap = Glide.with(this)
                    .asBitmap()
                    .load(imagePath)
                    .submit(screenSize.x, screenSize.x).get();
            runOnUiThread(() -> applyEffectBitmap(bitmap, imagePath));
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            runOnUiThread(() -> Toast.makeText(this, R.string.crop_photo_error, Toast.LENGTH_SHORT).show());
        }

    }

    /**
     * The edited bitmap is placed as it is, without another GL pass; its config was stored by
     * setFilterConfig before the load began.
     */
    private void applyEffectBitmap(Bitmap bitmap, String imagePath) {
        if (isSingleImage) {
            setEffectBitmap(bitmap);
            imagePaths.remove(1);
            imagePaths.add(1, imagePath);
        } else {
            int handlingPiecePosition = puzzleView.getHandlingPiecePosition();
            if (handlingPiecePosition >= 0 && handlingPiecePosition < pieceBitmaps.size()) {
                pieceBitmaps.remove(handlingPiecePosition);
                pieceBitmaps.add(handlingPiecePosition, bitmap);
                // The view gets the new file path with the bitmap, and imagePaths is updated to
                // match so a later filter chain loads the edited file.
                puzzleView.replace(bitmap, imagePath);
                imagePaths.remove(handlingPiecePosition);
                imagePaths.add(handlingPiecePosition, imagePath);
            }
        }
    }

    private void setFilterConfig(String configuration) {
        // Single-image mode keeps one entry; a collage replaces the entry of the selected piece.
        if (isSingleImage) {
            filterConfigs.clear();
            filterConfigs.add(configuration);
        } else {
            int handlingPiecePosition = puzzleView.getHandlingPiecePosition();
            filterConfigs.remove(handlingPiecePosition);
            filterConfigs.add(handlingPiecePosition, configuration);
        }
    }


    private void loadBackgroundImageAsync(ArrayList<Image> pickerSelectedImages) {
        if (pickerSelectedImages.size() > 0) {
            Point screenSize = BitmapHelper.getInstance(this).getScreenSize();
            new Thread(() -> decodeAndApplyImages(pickerSelectedImages, screenSize)).start();
        }
    }

    private void decodeAndApplyImages(ArrayList<Image> pickerSelectedImages, Point screenSize) {
        try {
            // Single-image mode needs a Bitmap to blur into piece 0, while a collage takes a
            // Drawable for the view background.
            if (isSingleImage) {
                final Bitmap bitmap = Glide.with(this)
                        .asBitmap()
                        .load(pickerSelectedImages.get(0).path)
                        .submit(screenSize.x, screenSize.x).get();
                runOnUiThread(() -> applySourceBitmap(bitmap));
            } else {
                final Drawable drawable = Glide.with(this)
                        .asDrawable()
                        .load(pickerSelectedImages.get(0).path)
                        .submit(screenSize.x, screenSize.x).get();
                runOnUiThread(() -> applyDrawableBackground(drawable));
            }
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
    }

    private void applyDrawableBackground(Drawable drawable) {
        setPuzzleBackground(drawable);
    }

    // In single-image mode piece 0 holds the blurred background.
    private void applySourceFilter(Bitmap bitmap) {
        // originalBitmap keeps the unblurred source so later blur changes start from it.
        this.originalBitmap = bitmap;
        filteredBitmap = CGENativeLibrary.filterImage_MultipleEffects(originalBitmap, "#unpack @blur lerp " + blurIntensity, 1.0f);
        puzzleView.replace(filteredBitmap, 0);
        puzzleView.refresh();
        pieceBitmaps.remove(0);
        pieceBitmaps.add(0, filteredBitmap);
    }

    // In single-image mode piece 1 holds the foreground image.
    private void setEffectBitmap(Bitmap bitmap) {
        // The old sourceBitmap is not recycled: Glide may hand it out again, and originalBitmap
        // may still be it. The copy is mutable, and the caller keeps its own bitmap.
        sourceBitmap = bitmap.copy(bitmap.getConfig(), true);
        puzzleView.replace(sourceBitmap, 1);
        puzzleView.refresh();
        // With the two-entry list of single-image mode, removing index 1 and appending puts the
        // new bitmap back at index 1.
        pieceBitmaps.remove(1);
        pieceBitmaps.add(sourceBitmap);
    }

    /**
     * In single-image mode the file is scaled to a screen-width square, blurred into piece 0 and
     * the blur controls are shown; in a collage the file becomes the view background.
     */
    private void applyBackground(Background background) {
        if (isSingleImage) {
            Point screenSize = BitmapHelper.getInstance(this).getScreenSize();
            Bitmap bitmap = BitmapFactory.decodeFile(PhotoFileUtils.getBackgroundPath(this, background));
            applySourceFilter(Bitmap.createScaledBitmap(bitmap, screenSize.x, screenSize.x, false));
            backgroundFragment.showControls();
        } else {
            setPuzzleBackground(Drawable.createFromPath(PhotoFileUtils.getBackgroundPath(this, background)));
        }

    }

    private void applyBlurValue(float value) {
        // Blurs originalBitmap, not the current piece, so moving the slider back lowers the blur
        // instead of stacking blur passes.
        filteredBitmap = CGENativeLibrary.filterImage_MultipleEffects(originalBitmap, "#unpack @blur lerp " + value, 1.0f);
        puzzleView.replace(filteredBitmap, 0);
        puzzleView.invalidate();
        pieceBitmaps.remove(0);
        pieceBitmaps.add(0, filteredBitmap);
    }

    private void refreshBlurPreview() {
        // The preview blurs the photo in sourceBitmap, which can differ from originalBitmap after
        // a background image was picked.
        Bitmap result = CGENativeLibrary.filterImage_MultipleEffects(sourceBitmap, "#unpack @blur lerp " + blurIntensity, 1.0f);
        backgroundFragment.setPreview(result);
    }

    private void applyColorBackground(String colorHex) {
        Point screenSize = BitmapHelper.getInstance(this).getScreenSize();
        // Fills a screen-width square with the color and uses it as piece 0; originalBitmap is
        // left as it was, so a later blur change shows a blur of that bitmap again.
        Bitmap bitmap = Bitmap.createBitmap(screenSize.x, screenSize.x, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.parseColor(colorHex));
        filteredBitmap = bitmap;
        puzzleView.replace(filteredBitmap, 0);
        puzzleView.refresh();
        pieceBitmaps.remove(0);
        pieceBitmaps.add(0, filteredBitmap);
    }

    private void onShapeBorderColorPicked(DialogInterface dialog, int selectedColor, Integer[] allColors) {
        // Same hex conversion as onBackgroundColorPicked; in a non-theme layout the border call
        // does nothing and the background changes alone.
        String colorHex = String.format("#%06X", (0xFFFFFF & selectedColor));
        setShapeBorderColor(colorHex);
        setPuzzleBackgroundColor(colorHex);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routes picker, effect and crop results by request code; a cancelled result or missing
        // data is ignored.
        if (requestCode == REQUEST_CHANGE_PHOTO && resultCode == RESULT_OK && data != null) {
            replacePieceImageAsync(data.getParcelableArrayListExtra("images"));
        } else if (requestCode == REQUEST_BACKGROUND_IMAGE && resultCode == RESULT_OK && data != null) {
            loadBackgroundImageAsync(data.getParcelableArrayListExtra("images"));
        } else if (requestCode == REQUEST_BACKGROUND_PIECE_IMAGE && resultCode == RESULT_OK && data != null) {
            loadSingleImageFromPicker(data.getParcelableArrayListExtra("images"));
        } else if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            String effectImagePath = data.getStringExtra("effect_file");
            String configuration = data.getStringExtra("config_key");
            // The config is stored before the image loads, so it is in place when the bitmap is
            // applied.
            setFilterConfig(configuration);
            loadEffectImageAsync(effectImagePath);
        } else if (requestCode == 1000 && resultCode == RESULT_OK && data != null) {
            String croppedImagePath = data.getStringExtra("crop_file_path");
            loadCroppedImageAsync(croppedImagePath);
        }

    }

    @Override
    public void onBackgroundColorSelected(String color) {
        if (isSingleImage) {
            applyColorBackground(color);
            backgroundFragment.hideControls();
        } else {
            setPuzzleBackgroundColor(color);
        }
    }

    @Override
    public void onPickerClosed() {
        // Closing the overlay picker hides the overlay through its alpha while overlayPath keeps
        // the file.
        overlayImageView.setImageAlpha(0);
    }

    private void showOverlayImage(Overlay overlay) {
        String filePath = PhotoFileUtils.getOverlayPath(this, overlay);
        // overlayPath is what onOverlaySelected saves when the tool next opens; the alpha is not
        // changed here.
        overlayPath = filePath;
        Glide.with(getApplicationContext())
                .load(filePath)

                .into(overlayImageView);
    }
}
