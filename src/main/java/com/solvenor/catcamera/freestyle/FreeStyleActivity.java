/*
 * Builds a free-form photo collage. Images picked on the launching screen are loaded as thumbnails
 * on worker threads and added as cards to a CollageView. Three parallel lists (original paths,
 * current paths and filter configs) follow the cards' index order, so every add, remove, reorder
 * or replace changes all three at the same position. Each tool opens its panel as a fragment in
 * one container, and a ConstraintSet transition swaps the toolbar and tool strip for the detail
 * bar, with currentMode recording the open panel. Filters are rendered card by card through an
 * offscreen ImageGLSurfaceView chained by callbacks, stickers and text sit on a StickerView
 * layered above, and crop, effect and photo replacement results return through onActivityResult by
 * request code. Saving captures the canvas frame to the gallery and opens the share screen.
 */
package com.solvenor.catcamera.freestyle;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import app.camera.AppResources;
import app.frame.picker.StickerFragment;
import app.frame.picker.StickerCategoryType;
import app.frame.picker.BackgroundFragment;
import app.frame.picker.OverlayPickerFragment;
import app.editor.panel.BorderColorFragment;
import app.editor.panel.FilterFragment;
import app.editor.panel.RatioFragment;
import app.editor.panel.ToolsFragment;
import app.editor.TextFragment;
import app.config.StickerCatalog;
import app.config.StringCallback;
import app.config.PhotoFileUtils;
import app.config.PointLayout;
import app.dialog.FontPickerDialog;
import app.dialog.LoadingDialog;
import app.camera.ui.filter.FilterAdapter;
import app.camera.ui.filter.FilterListener;
import app.neon.editor.BaseEditorFragment;
import app.neon.editor.FilterConfigs;
import app.sticker.DownloadCallback;

import com.bumptech.glide.Glide;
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
import com.solvenor.catcamera.widget.FreeStyleToolsView;
import com.solvenor.catcamera.widget.ImageDetailToolsView;
import com.prineto.android.collageviews.CardView;
import com.prineto.android.collageviews.CollageView;
import com.collage.touch.handler.TouchCallback;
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
 * Every panel, bar and picker reports back through the listener interfaces implemented here, so
 * most public methods below are callbacks driven by fragments or custom views rather than called
 * from this class.
 */
public class FreeStyleActivity extends BaseActivity implements FreeStyleToolsView.OnFreeStyleToolsClickListener,
        RatioFragment.RatioListener,
        BottomDetailBar.OnBottomDetailBarClickListener,
        OverlayPickerFragment.OverlayPickerListener,
        BackgroundFragment.BackgroundListener,
        StickerFragment.OnStickerSelectedListener,
        TextFragment.TextListener,
        BorderColorFragment.ColorListener,
        ImageDetailToolsView.OnImageDetailToolsClickListener,
        FilterListener,
        FilterFragment.IntensityListener {

    /**
     * Passed as the category to logItemEvent for every tool click, through trackToolClick.
     */
    private static final String EVENT_CATEGORY = "free_style_event";
    /**
     * Request codes for the album picker, each matched in onActivityResult. The crop and effect
     * screens use the literal codes 1000 and 1001 instead of constants.
     */
    private static final int REQUEST_ADD_IMAGES = 1200;
    /**
     * Replaces the selected card's photo; the picker returns a list, but only its first entry is
     * used.
     */
    private static final int REQUEST_REPLACE_IMAGE = 1202;
    /**
     * Used by the background panel's gallery button; the first picked image becomes the canvas
     * background, not a card.
     */
    private static final int REQUEST_PICK_IMAGE = 1201;

    public ConstraintLayout rootLayout;
    public Toolbar toolbar;
    public FrameLayout canvasContainer;
    public FrameLayout canvasFrame;
    public ImageView backgroundView;
    public CollageView collageView;
    public FreeStyleToolsView toolsView;
    public LinearLayout bottomLayout;
    public BottomDetailBar bottomDetailBar;
    public ImageView overlayView;
    public StickerView stickerView;
    public ImageGLSurfaceView glSurfaceView;

    /**
     * Reused for both layout switches; each switch clones the root layout's current constraints
     * first, so edits never build on a stale copy.
     */
    private ConstraintSet constraintSet = new ConstraintSet();
    /**
     * Measured size of the canvas container, refreshed by a global layout listener. Both are 0
     * until the first layout pass, and the ratio handlers size the canvas from them.
     */
    private float containerWidth;
    private float containerHeight;
    private LoadingDialog loadingDialog;
    /**
     * UNKNOWN means no panel is open and the collage layout is showing; any other value names the
     * open panel and makes back close it instead of leaving.
     */
    private StickerCategoryType currentMode = StickerCategoryType.UNKNOWN;
    private Transition transition;
    private boolean fontsLoaded = false;
    private ArrayList<Typeface> typefaces = new ArrayList<>();
    private ArrayList<String> fontNames = new ArrayList<>();
    /**
     * Starts true, so backing out before any save asks to save. Only a successful save or removal
     * of the last card sets it false, and opening most tools sets it true again.
     */
    private boolean hasUnsavedChanges = true;
    /**
     * Picked file per card, changed only when the photo is replaced.
     */
    private List<String> originalPaths = new ArrayList<>();
    /**
     * File each card is rendered from; a crop replaces the entry here but not in originalPaths, so
     * later crops and effects start from the cropped file.
     */
    private List<String> currentPaths = new ArrayList<>();
    /**
     * Filter config per card: "" until a filter or effect is applied. applyFilter rewrites the
     * whole list with one config.
     */
    private List<String> configs = new ArrayList<>();
    /**
     * Written both from worker threads (Glide loads) and from the UI thread (card selection,
     * render callbacks); it holds whichever bitmap was set last.
     */
    private Bitmap currentBitmap;
    public ProgressBar progressBar;
    /**
     * Positions for the most recent batch of added images, indexed by position within that batch,
     * not by card index.
     */
    private List<Pair<Float, Float>> cardPositions;
    /**
     * Receives each result of a whole-collage filter pass and advances it to the next card.
     */
    private ImageGLSurfaceView.QueryResultBitmapCallback previewLoadedListener;
    /**
     * Target width and height for every Glide load here; recomputed from the size of each new
     * batch.
     */
    private int thumbnailSize;
    private FilterFragment filterFragment;
    private RatioFragment ratioFragment;
    private OverlayPickerFragment overlayFragment;
    private BackgroundFragment backgroundFragment;
    private StickerFragment stickerFragment;
    private TextFragment textFragment;
    private BorderColorFragment borderFragment;
    private ToolsFragment toolsFragment;
    /**
     * Receives a single re-rendered card (after crop or replace); unlike the pass listener it
     * starts nothing further.
     */
    private ImageGLSurfaceView.QueryResultBitmapCallback cardRenderedListener;
    public CGENativeLibrary.LoadImageCallback loadImageCallback;
    /**
     * Filter strength given to the GL view for every render; 1.0 until the intensity slider
     * reports a value.
     */
    private float filterIntensity = 1.0f;
    /**
     * Card index whose bitmap the current filter pass step is rendering; shared by all steps of a
     * pass.
     */
    private int currentIndex;
    // Set while a filter pass runs, and the restart asked for by a filter change meanwhile.
    private volatile boolean previewPassRunning;
    private boolean previewPassRestart;
    /**
     * Last filter config chosen in applyFilter; every card in a pass is rendered with it, and it
     * stays null until a filter is first picked.
     */
    private String currentConfig;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Views are bound before the toolbar setup and intent handling because both read the bound
        // fields; initFromIntent runs last since it wires listeners on those views.
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layouts.activity_free_style);
        bindViews();
        initToolbar();
        transition = createTransition();
        loadingDialog = new LoadingDialog(this);
        initFromIntent();

    }

    /**
     * Shared by both layout switches: a 300 ms ChangeBounds whose interpolator pulls back
     * slightly, then overshoots before settling.
     */
    private Transition createTransition() {
        Transition transition = new ChangeBounds();
        transition.setDuration(300);
        transition.setInterpolator(new AnticipateOvershootInterpolator(1.0f));
        return transition;
    }

    /**
     * The three list inits run before initImages starts loading, so each list already has an entry
     * for a card by the time it arrives. Panel fragments are created once and reused; only the
     * text fragment is rebuilt, once per edited sticker.
     */
    private void initFromIntent() {
        List<Image> images = getIntent().getParcelableArrayListExtra("list_image");
        initOriginalPaths(images);
        initCurrentPaths(images);
        initConfigs(images);
        initImages(images);
        filterFragment = FilterFragment.newInstance();
        ratioFragment = RatioFragment.newInstance();
        overlayFragment = OverlayPickerFragment.newInstance();
        backgroundFragment = BackgroundFragment.newInstance();
        stickerFragment = StickerFragment.newInstance();
        borderFragment = BorderColorFragment.newInstance();
        toolsFragment = ToolsFragment.newInstance();

        // Runs on every global layout pass, so the stored container size follows any later resize.
        canvasContainer.getViewTreeObserver().addOnGlobalLayoutListener(() -> updateContainerSize());

        bottomDetailBar.setOnBottomDetailBarClickListener(this);
        // Alpha 0 keeps any overlay image invisible until the overlay slider sets a value.
        overlayView.setImageAlpha(0);
        // Initial card border width before the border panel's slider reports one.
        collageView.setCardBorderWidth(8);
        collageView.setCallback(new TouchCallback() {
            @Override
            public void onRemoveCard(CardView view) {
                // The index is read before removeCard, while the card is still a child; the same
                // index is then removed from all three lists so they stay aligned with the
                // remaining cards.
                int position = collageView.indexOfChild(view);
                originalPaths.remove(position);
                currentPaths.remove(position);
                configs.remove(position);
                collageView.removeCard(view);
                // Removing the last card closes any panel and clears the unsaved flag, so back
                // then leaves without a prompt.
                if (collageView.getCount() == 0) {
                    applyCollageLayout();
                    hasUnsavedChanges = false;
                }
            }

            @Override
            public void onCardSelected(CardView cardView) {
                // Keeps the touched card's bitmap as the working bitmap, then marks the card
                // selected and opens the per-card tools panel.
                currentBitmap = cardView.getBitmap();
                collageView.setCardSelected(cardView);
                showToolsFragment();
            }
        });
        // Resolves names the CGE library asks for against the app's private files directory; a
        // missing file or one that cannot be opened gives null.
        loadImageCallback = new CGENativeLibrary.LoadImageCallback() {
            @Override
            public Bitmap loadImage(String name, Object arg) {
                Log.i("libCGE_java", "Loading file: " + name);
                File file = new File(getFilesDir(), name);
                if (file.exists()) {
                    InputStream is = null;
                    try {
                        is = new FileInputStream(file);
                    } catch (IOException e) {
                        Log.e("libCGE_java", "Can not open file " + name);
                        return null;
                    }
                    // The stream is closed after decoding; a failure to close is ignored because
                    // the bitmap is already decoded.
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                    return bitmap;
                }
                return null;
            }

            @Override
            public void loadImageOK(Bitmap bitmap, Object arg) {
                // Called once the library has finished with a bitmap from loadImage, which is
                // recycled here to free its pixels.
                bitmap.recycle();
            }
        };
        // The same callback goes to the filter panel and is registered globally with no extra
        // argument, so both resolve file names the same way.
        filterFragment.setImageCallback(loadImageCallback);
        CGENativeLibrary.setLoadImageCallback(loadImageCallback, null);
        initStickerView();
        initPreview();
    }

    private void initPreview() {
        // The GL view is fully transparent; it serves only to render filtered bitmaps that are
        // read back and put on cards.
        glSurfaceView.setAlpha(0f);
        glSurfaceView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);
        // Both listeners are built once and reused by every render request.
        previewLoadedListener = result -> onPreviewLoaded(result);
        cardRenderedListener = result -> onCardRendered(result);
    }

    private void initStickerView() {
        // Four corner icons: delete at top left, scale at bottom right, horizontal flip at top
        // right, edit at bottom left.
        final BitmapStickerIcon deleteIcon = new BitmapStickerIcon(
                ContextCompat.getDrawable(this, com.xiaopo.flying.sticker.R.drawable.sticker_ic_close_white_18dp), BitmapStickerIcon.LEFT_TOP);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        final BitmapStickerIcon zoomIcon = new BitmapStickerIcon(
                ContextCompat.getDrawable(this, com.xiaopo.flying.sticker.R.drawable.sticker_ic_scale_white_18dp), BitmapStickerIcon.RIGHT_BOTTOM);
        zoomIcon.setIconEvent(new ZoomIconEvent());

        final BitmapStickerIcon flipIcon = new BitmapStickerIcon(
                ContextCompat.getDrawable(this, com.xiaopo.flying.sticker.R.drawable.sticker_ic_flip_white_18dp), BitmapStickerIcon.RIGHT_TOP);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());

        final BitmapStickerIcon editIcon = new BitmapStickerIcon(
                ContextCompat.getDrawable(this, AppResources.DrawableIds.ic_sticker_edit), BitmapStickerIcon.LEFT_BOTTOM);
        // Only the edit icon has a custom handler. It reopens the editor matching the current
        // sticker's class: text mode for TextSticker, sticker mode for DrawableSticker.
        editIcon.setIconEvent(new StickerIconEvent() {
            @Override
            public void onActionUp(StickerView stickerView, MotionEvent event) {
                // The sticker is read at touch-up, so the edit opens whichever sticker the view
                // currently holds as current.
                Sticker currentSticker = stickerView.getCurrentSticker();
                if (currentSticker instanceof TextSticker) {
                    currentMode = StickerCategoryType.TEXT_TYPE;
                    bottomDetailBar.setTitle(currentMode.getTitle(FreeStyleActivity.this));
                    // A new text fragment is bound to this sticker each time, so its controls
                    // start from the sticker's own settings.
                    textFragment = TextFragment.newInstance(new TextInfo((TextSticker) currentSticker));
                    showFragment(textFragment);
                    applyToolsLayout();
                    stickerView.setSelected(true);
                } else if (stickerView.getCurrentSticker() instanceof DrawableSticker) {
                    currentMode = StickerCategoryType.STICKER_TYPE;
                    bottomDetailBar.setTitle(currentMode.getTitle(FreeStyleActivity.this));
                    showFragment(stickerFragment);
                    applyToolsLayout();
                    stickerView.setSelected(true);
                }
            }

            @Override
            public void onActionDown(StickerView stickerView, MotionEvent event) {

            }

            @Override
            public void onActionMove(StickerView stickerView, MotionEvent event) {

            }

        });
        // The list order sets the order of icons handed to the view; each carries the corner it
        // was built with.
        stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon, editIcon));
        stickerView.setBackgroundColor(Color.TRANSPARENT);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        stickerView.setDispatchToChild(false);
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {

            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                // Deleting while the sticker or text panel is open closes that panel.
                // onBackPressed only resets the layout here, because currentMode is not UNKNOWN.
                if (currentMode == StickerCategoryType.STICKER_TYPE||currentMode== StickerCategoryType.TEXT_TYPE) {
                    onBackPressed();
                }
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {

            }

            // Selecting a TextSticker opens a fresh text editor bound to it. A DrawableSticker opens
            // the sticker panel.
            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                // A drawable sticker hands off to the tools view's sticker button rather than
                // changing the mode here.
                if (sticker instanceof DrawableSticker) {
                    toolsView.selectSticker();
                } else if (sticker instanceof TextSticker) {
                    currentMode = StickerCategoryType.TEXT_TYPE;
                    bottomDetailBar.setTitle(currentMode.getTitle(FreeStyleActivity.this));
                    textFragment = TextFragment.newInstance(new TextInfo((TextSticker) sticker));
                    showFragment(textFragment);
                    // Clearing the card selection keeps a card and a text sticker from being
                    // edited at once.
                    collageView.clearSelection();
                    applyToolsLayout();
                }
            }

            @Override
            public void onStickerViewTouched(MotionEvent event) {

            }

            @Override
            public void onBlankAreaTouched() {
                // Only the sticker panel closes on a blank tap; the text panel stays open so
                // typing can continue.
                if (currentMode == StickerCategoryType.STICKER_TYPE) {
                    onBackPressed();
                }
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {

            }
        });
    }

    /**
     * Every field lookup uses ids from AppResources; this must run before anything reads the view
     * fields.
     */
    private void bindViews() {
        rootLayout = findViewById(AppResources.Ids.root_layout);
        toolbar = findViewById(AppResources.Ids.toolbar);
        canvasContainer = findViewById(AppResources.Ids.canvas_container);
        canvasFrame = findViewById(AppResources.Ids.canvas_frame);
        backgroundView = findViewById(AppResources.Ids.image_background);
        collageView = findViewById(AppResources.Ids.collage_view);
        toolsView = findViewById(AppResources.Ids.free_style_tools);
        bottomLayout = findViewById(AppResources.Ids.bottom_layout);
        bottomDetailBar = findViewById(AppResources.Ids.bottom_detail_bar);
        overlayView = findViewById(AppResources.Ids.image_overlay);
        stickerView = findViewById(AppResources.Ids.sticker_view);
        glSurfaceView = findViewById(AppResources.Ids.gl_surface_view);
        progressBar = findViewById(AppResources.Ids.progress_bar);
    }

    private void initToolbar() {
        // The up arrow shown here reaches onOptionsItemSelected as android.R.id.home and is
        // treated as back.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolsView.setOnFreeStyleToolsClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(AppResources.Menus.menu_free_style, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as back and the save item saves; every item, handled or not, is reported as
        // consumed.
        int id = item.getItemId();
        if (id != android.R.id.home) {
            if (id == AppResources.Ids.action_save) {
                saveImage();
            }
        } else {
            onBackPressed();
        }
        return true;
    }

    /**
     * An empty list adds nothing and starts no thread, so cardPositions may stay unset.
     */
    private void initImages(List<Image> images) {
        if (images.size() > 0) {
            cardPositions = PointLayout.createPointsForCount(images.size());
            thumbnailSize = PointLayout.getItemWidth(this, images.size());
            // Loading blocks on Glide futures, so it runs on a new thread; results come back to
            // the UI thread one card at a time.
            new Thread(() -> {
                loadAllBitmaps(images);
            }).start();
        }
    }


    /**
     * Runs on a worker thread because get() blocks. Each bitmap is posted to the UI thread in
     * index order. The looper runs posts in order, so card i always receives cardPositions[i].
     */
    private void loadAllBitmaps(List<Image> images) {
        // A failed load leaves bitmap null, and it is still posted, so indices stay in order and
        // the batch's final requestLayout still runs.
        for (int i = 0; i < images.size(); i++) {
            Bitmap bitmap = null;
            try {
                // submit(w, h).get() waits for the decoded bitmap scaled to the batch's thumbnail
                // size.
                bitmap = Glide.with(FreeStyleActivity.this)
                        .asBitmap()
                        .load(images.get(i).path)
                        .submit(thumbnailSize, thumbnailSize).get();

            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
            // Effectively final copies captured by the posted lambda, since the loop variables
            // keep changing.
            Bitmap finalBitmap = bitmap;
            int finalI = i;
            runOnUiThread(() -> {
                addCardBitmap(finalBitmap, finalI, images);
            });
        }
    }

    private void initOriginalPaths(List<Image> images) {
        // Appends, so a later batch follows the existing entries in the same order as its cards.
        for (int i = 0; i < images.size(); i++) {
            originalPaths.add(images.get(i).path);
        }
    }

    private void initCurrentPaths(List<Image> images) {
        // Starts identical to originalPaths; the two diverge only after a crop.
        for (int i = 0; i < images.size(); i++) {
            currentPaths.add(images.get(i).path);
        }
    }

    private void updatePathAt(String path) {
        // Replaces the entry at the selected card; with no selection (a negative position) or an
        // index past the end nothing changes. Remove then insert at the same index keeps the size.
        int position = collageView.getSelectedPosition();
        if (position >= 0 && position < currentPaths.size()) {
            currentPaths.remove(position);
            currentPaths.add(position, path);
        }
    }

    private void applyCollageLayout() {
        // Collage layout: toolbar pinned to the top, tool strip pinned to the bottom, and the
        // detail layout's top pinned to the parent's bottom so it sits just below the screen.
        constraintSet.clone(rootLayout);
        constraintSet.clear(toolbar.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(toolbar.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);

        constraintSet.clear(toolsView.getId(), ConstraintSet.TOP);
        constraintSet.connect(toolsView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        constraintSet.clear(bottomLayout.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(bottomLayout.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        // The delayed transition must start before applyTo so the constraint change animates
        // instead of jumping.
        TransitionManager.beginDelayedTransition(rootLayout, transition);
        constraintSet.applyTo(rootLayout);
    }

    private void applyToolsLayout() {
        // Panel layout, the inverse of applyCollageLayout: the toolbar and tool strip move off
        // screen and the detail layout rises to the bottom edge.
        constraintSet.clone(rootLayout);
        constraintSet.clear(toolbar.getId(), ConstraintSet.TOP);
        // The toolbar's bottom sits 10 px above the parent's top, so it is fully off screen.
        constraintSet.connect(toolbar.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 10);

        constraintSet.clear(toolsView.getId(), ConstraintSet.BOTTOM);
        // The tool strip's top is pinned to the parent's bottom, pushing it below the screen.
        constraintSet.connect(toolsView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        constraintSet.clear(bottomLayout.getId(), ConstraintSet.TOP);
        // The detail layout's bottom is pinned to the parent's bottom, bringing it fully on
        // screen.
        constraintSet.connect(bottomLayout.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        TransitionManager.beginDelayedTransition(rootLayout, transition);
        constraintSet.applyTo(rootLayout);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Add more's picker set the mode; it is reset whether or not images come back.
        if (requestCode == REQUEST_ADD_IMAGES) currentMode = StickerCategoryType.UNKNOWN;
        // New images are appended as new cards after the existing ones.
        if (requestCode == REQUEST_ADD_IMAGES && resultCode == RESULT_OK) {
            if (data != null) {
                ArrayList<Image> images = data.getParcelableArrayListExtra("images");
                // The init methods append, so added images take indices after the existing cards.
                // cardPositions and thumbnailSize are recomputed for the size of the new batch
                // only.
                initOriginalPaths(images);
                initCurrentPaths(images);
                initConfigs(images);
                initImages(images);
                // Asks the collage to lay out again after the new entries are queued; the cards
                // themselves arrive later from the loader thread.
                collageView.requestLayout();
            }
        } else if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK) {
            if (data != null) {
                // The picked image becomes the canvas background; loading blocks, so it runs on a
                // new thread and the panel mode is reset at once.
                List<Image> images = data.getParcelableArrayListExtra("images");

                new Thread(() -> {
                    loadDrawableFromImages(images);
                }).start();
                currentMode = StickerCategoryType.UNKNOWN;
            }
        } else if (requestCode == REQUEST_REPLACE_IMAGE && resultCode == RESULT_OK) {
            if (data != null) {
                List<Image> images = data.getParcelableArrayListExtra("images");
                // Replacing a photo updates both path lists at the selected index but keeps the
                // card's config, so the new photo is re-rendered with the same filter.
                updateOriginalPath(images.get(0).path);
                updatePathAt(images.get(0).path);
                new Thread(() -> {
                    loadPreviewFromImages(images);
                }).start();
            }
        } else if (requestCode == 1001
                && resultCode == RESULT_OK
                && data != null) {
            // The effect screen returns its output file and the config it used; the config is
            // stored for the selected card and the output is loaded straight into that card.
            String outputPath = data.getStringExtra("effect_file");
            String config = data.getStringExtra("config_key");
            updateConfigAt(config);
            reloadEffectImage(outputPath);
        } else if (requestCode == 1000
                && resultCode == RESULT_OK
                && data != null) {
            // A crop updates only currentPaths. originalPaths keeps the uncropped file. The next
            // crop (onCropSelected) and an effect (onEffectSelected) start from the cropped file.
            String outputPath = data.getStringExtra("crop_file_path");
            // Both steps act on the card that was selected when the crop started, since the
            // selected position is read again here.
            updatePathAt(outputPath);
            reloadCroppedImage(outputPath);

        }
    }

    private void updateOriginalPath(String path) {
        // Same guard as updatePathAt: a negative or too large position leaves the list unchanged.
        int position = collageView.getSelectedPosition();
        if (position >= 0 && position < originalPaths.size()) {
            originalPaths.remove(position);
            originalPaths.add(position, path);
        }
    }

    private void loadDrawableFromImages(List<Image> images) {
        // Runs on a worker thread; the drawable is posted to the UI thread because applying it
        // touches views. A failed load is only logged.
        try {
            Drawable drawable = Glide.with(this)
                    .asDrawable()
                    .load(images.get(0).path)
                    .submit(thumbnailSize, thumbnailSize).get();
            runOnUiThread(() -> applyDrawable(drawable));
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
    }

    private void loadPreviewFromImages(List<Image> images) {
        try {
            // The replacement is decoded at thumbnail size, then rendered with the selected card's
            // stored config and the current intensity.
            currentBitmap = Glide.with(this)
                    .asBitmap()
                    .load(images.get(0).path)
                    .submit(thumbnailSize, thumbnailSize).get();
            int position = collageView.getSelectedPosition();
            // The position must index configs; otherwise the bitmap is loaded but not rendered or
            // shown.
            if (position >= 0 && position < configs.size()) {
                glSurfaceView.setImageBitmap(currentBitmap);
                glSurfaceView.setFilterWithConfig(configs.get(position));
                glSurfaceView.setFilterIntensity(filterIntensity);
                // The result arrives at onCardRendered, which puts it on the selected card without
                // starting a filter pass.
                glSurfaceView.getResultBitmap(cardRenderedListener);
            }
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
    }

    private void reloadEffectImage(String path) {
        // An empty or null path from the effect screen shows the effect-failed toast and loads
        // nothing.
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(this, AppResources.Strings.effect_failed, Toast.LENGTH_SHORT).show();
        } else {
            new Thread(() -> {
                loadEffectBitmap(path);
            }).start();
        }
    }

    private void loadEffectBitmap(String path) {
        try {
            // The effect output is used as is, with no GL render, since the effect is already
            // applied to the file.
            currentBitmap = Glide.with(this)
                    .asBitmap()
                    .load(path)
                    .submit(thumbnailSize, thumbnailSize).get();
            runOnUiThread(() -> {
                // View changes must run on the UI thread, so the bitmap is handed over by a posted
                // task.
                setCollageBitmap();
            });
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            runOnUiThread(() -> {
                showLoadError();
            });
        }
    }

    private void reloadCroppedImage(String path) {
        // An empty or null crop result shows the load-failed toast and leaves the card as it was.
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(this, AppResources.Strings.image_load_failed, Toast.LENGTH_SHORT).show();
        } else {
            new Thread(() -> {
                loadPreviewBitmap(path);
            }).start();
        }
    }

    private void setCollageBitmap() {
        // Replaces the bitmap of whichever card is selected when this runs.
        collageView.setSelectedBitmap(currentBitmap);
    }

    private void loadPreviewBitmap(String path) {
        try {
            // The cropped file is re-rendered with the selected card's config and intensity, so a
            // filter applied earlier survives the crop.
            currentBitmap = Glide.with(this)
                    .asBitmap()
                    .load(path)
                    .submit(thumbnailSize, thumbnailSize).get();
            int position = collageView.getSelectedPosition();
            if (position >= 0) {
                glSurfaceView.setImageBitmap(currentBitmap);
                glSurfaceView.setFilterWithConfig(configs.get(position));
                glSurfaceView.setFilterIntensity(filterIntensity);
                glSurfaceView.getResultBitmap(cardRenderedListener);
            }
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            // runs on a worker thread, so the toast must be posted to the UI thread
            runOnUiThread(() -> showLoadError());
        }
    }

    private void showLoadError() {
        // Shared by the effect and crop load paths, always called on the UI thread.
        Toast.makeText(this, AppResources.Strings.image_load_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // First press with a panel open only returns to the collage layout and deselects any
        // sticker; for example back from the filter panel stays on the screen with mode UNKNOWN.
        if (!currentMode.matchesType(StickerCategoryType.UNKNOWN)) {
            applyCollageLayout();
            if (currentMode.matchesType(StickerCategoryType.STICKER_TYPE) || currentMode.matchesType(StickerCategoryType.TEXT_TYPE)) {
                stickerView.deselectSticker();
            }
            currentMode = StickerCategoryType.UNKNOWN;
        } else if (hasUnsavedChanges) {
            AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
            aBuilder.setTitle(AppResources.Strings.exit_title)
                    .setMessage(AppResources.Strings.save_changes_message)
                    .setPositiveButton(AppResources.Strings.save, (dialog, which) -> onSaveConfirmed(dialog, which))
                    .setNegativeButton(AppResources.Strings.discard, (dialog, which) -> onExitConfirmed(dialog, which))
                    .setNeutralButton(AppResources.Strings.cancel, (dialog, which) -> dialog.cancel());
            aBuilder.create().show();
        } else {
            // Nothing to save: temp files are cleared before the default back leaves the screen.
            PhotoFileUtils.clearTempCache(this);
            super.onBackPressed();
        }
    }

    /**
     * Saves and stays on the screen. The activity is not finished here.
     */
    private void onSaveConfirmed(DialogInterface dialog, int which) {
        // The dialog is dismissed first so it is gone before saving starts.
        dialog.dismiss();
        saveImage();
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        // Discard clears the temp cache and finishes without saving.
        dialog.dismiss();
        PhotoFileUtils.clearTempCache(this);
        finish();
    }

    public void onCloseClicked() {

    }

    @Override
    public void onToTopSelected() {
        // moveSelectedToEnd reads the selected position, so it must run before
        // collageView.bringSelectedToFront().
        moveSelectedToEnd();
        // Lifts the selected card above the others and relayouts the collage.
        collageView.bringSelectedToFront();
        collageView.requestLayout();
    }

    // Moves the selected image's paths and config to the end of the lists, matching its new drawing order.
    private void moveSelectedToEnd() {
        // Example: cards a, b, c with a selected become b, c, a in all three lists, matching the
        // card moved to the top. configs uses remove-then-add in one expression for the same
        // result.
        int position = collageView.getSelectedPosition();
        if (position >= 0 && position < originalPaths.size()) {
            String originalPath = originalPaths.get(position);
            originalPaths.remove(position);
            originalPaths.add(originalPath);
            String currentPath = currentPaths.get(position);
            currentPaths.remove(position);
            currentPaths.add(currentPath);
            configs.add(configs.remove(position));
        }
    }

    @Override
    public void onChangePhotoSelected() {
        // Result comes back as REQUEST_REPLACE_IMAGE; the "type" extra 1 is the same one the
        // background gallery pick sends.
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        intent.putExtra("type", 1);
        startActivityForResult(intent, REQUEST_REPLACE_IMAGE);
    }

    @Override
    public void onCropSelected() {
        // The bounds check uses originalPaths but the path read is from currentPaths; the two
        // lists always have the same size, so either bound fits. The current path is sent, so a
        // second crop starts from the first crop's output.
        int position = collageView.getSelectedPosition();
        if (position >= 0 && position < originalPaths.size()) {
            Intent intent = new Intent(this, CropImageActivity.class);
            intent.putExtra("image_path", currentPaths.get(position));
            startActivityForResult(intent, 1000);
        } else {
            Toast.makeText(this, AppResources.Strings.image_load_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onEffectSelected() {
        // Opens the effect screen on the selected card's current file; its result comes back under
        // code 1001.
        int position = collageView.getSelectedPosition();
        if (position >= 0 && position < currentPaths.size()) {
            Intent intent = new Intent(this, EffectActivity.class);
            intent.putExtra("image_path", currentPaths.get(position));
            startActivityForResult(intent, 1001);
        } else {
            Toast.makeText(this, AppResources.Strings.effect_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFlipHorSelected() {
        // Flip and rotate act on the card's view only; no path or config list changes.
        collageView.flipSelectedHorizontally();
    }

    @Override
    public void onFlipVerSelected() {
        collageView.flipSelectedVertically();
    }

    @Override
    public void onRotateSelected() {
        collageView.rotateSelected();
    }

    @Override
    public void onZoomInSelected() {

    }

    @Override
    public void onZoomOutSelected() {

    }

    private void addCardBitmap(Bitmap bitmap, int position, List<Image> images) {
        // position indexes the batch's cardPositions, not the collage. Example: a batch of 2 added
        // to 3 cards uses cardPositions[0] and [1] and becomes cards 3 and 4. The collage
        // relayouts after the batch's last card.
        collageView.addCard(bitmap, cardPositions.get(position).first, cardPositions.get(position).second);
        if (position == images.size() - 1) {
            collageView.requestLayout();
        }
    }

    @Override
    public void onRatioSelected() {
        trackToolClick("tool_ratio", "Tool Ratio");
        if (currentMode != StickerCategoryType.RATIO_TYPE) {
            hasUnsavedChanges = true;
            syncToolType();
            showFragment(ratioFragment);
            applyToolsLayout();
        }
    }

    private void updateContainerSize() {
        // Stored as floats so the ratio math below divides without integer truncation.
        containerWidth = canvasContainer.getWidth();
        containerHeight = canvasContainer.getHeight();
    }


    @Override
    public void onFilterSelected() {
        trackToolClick("tool_filter", "Tool Filter All");
        if (currentMode != StickerCategoryType.FILTER_TYPE) {
            hasUnsavedChanges = true;
            syncToolType();
            showFragment(filterFragment);
            applyToolsLayout();
        }
    }

    private void trackToolClick(String screen, String name) {
        // Each tool click is logged with its screen name and label under this screen's category.
        logItemEvent(screen, name, EVENT_CATEGORY);
    }

    private void syncToolType() {
        // The mode and bar title come from the tool strip's current type rather than from the
        // handler that called this.
        currentMode = toolsView.getType();
        bottomDetailBar.setTitle(currentMode.getTitle(FreeStyleActivity.this));
    }

    public void showToolsFragment() {
        // Opens the per-card tools panel unless it is already showing; called on each card
        // selection.
        if (!currentMode.matchesType(StickerCategoryType.TOOLS_TYPE)) {
            currentMode = StickerCategoryType.TOOLS_TYPE;
            bottomDetailBar.setTitle(currentMode.getTitle(this));
            showFragment(toolsFragment);
            applyToolsLayout();
        }
    }

    @Override
    public void onStickerSelected() {
        trackToolClick("tool_sticker", "Tool Sticker");
        if (currentMode != StickerCategoryType.STICKER_TYPE) {
            hasUnsavedChanges = true;
            syncToolType();
            showFragment(stickerFragment);
            applyToolsLayout();
        }
    }

    @Override
    public void onBackgroundSelected() {
        trackToolClick("tool_background", "Tool Background");
        if (currentMode != StickerCategoryType.BACKGROUND_TYPE) {
            hasUnsavedChanges = true;
            syncToolType();
            showFragment(backgroundFragment);
            applyToolsLayout();
        }
    }


    @Override
    public void onTextSelected() {
        trackToolClick("tool_text", "Tool Text");
        if (currentMode != StickerCategoryType.TEXT_TYPE) {
            hasUnsavedChanges = true;
            syncToolType();
            TextSticker sticker = createTextSticker();
            textFragment = TextFragment.newInstance(new TextInfo(sticker));
            showFragment(textFragment);
            applyToolsLayout();
            stickerView.addSticker(sticker);
        }
    }

    @Override
    public void onAddTextRequested() {
        TextSticker sticker = createTextSticker();
        textFragment = TextFragment.newInstance(new TextInfo(sticker));
        showFragment(textFragment);
        stickerView.addSticker(sticker);
    }

    @Override
    public void onRatioSelected(int width, int height) {
        ViewGroup.LayoutParams params = canvasFrame.getLayoutParams();
        float aspectRatio = (float) width / height;
        if (aspectRatio >= containerWidth / containerHeight) {
            params.width = (int) containerWidth;
            params.height = (int) (containerWidth * height / width);
        } else {
            params.height = (int) containerHeight;
            params.width = (int) (containerHeight * width / height);
        }
        canvasFrame.setLayoutParams(params);
    }

    @Override
    public void onResetRatio() {
        ViewGroup.LayoutParams params = canvasFrame.getLayoutParams();
        params.width = (int) containerWidth;
        params.height = (int) containerHeight;
        canvasFrame.setLayoutParams(params);
    }

    @Override
    public void onBorderSelected() {
        trackToolClick("tool_border", "Tool Border");
        if (currentMode != StickerCategoryType.BORDER_TYPE) {
            hasUnsavedChanges = true;
            syncToolType();
            showFragment(borderFragment);
            applyToolsLayout();
        }
    }

    @Override
    public void onProgress(int size) {
        collageView.setCardBorderWidth(size);
    }

    @Override
    public void onColorSelected(String color) {
        collageView.setCardBorderColor(color);
    }

    @Override
    public void onOverlaySelected() {
        trackToolClick("tool_overlay", "Tool Overlay");
        if (currentMode != StickerCategoryType.OVERLAY_TYPE) {
            hasUnsavedChanges = true;
            syncToolType();
            showFragment(overlayFragment);
            applyToolsLayout();
        }
    }

    @Override
    public void onAddMoreSelected() {

        trackToolClick("tool_add_more", "Tool Add More");
        if (currentMode != StickerCategoryType.ADD_MORE_TYPE) {
            hasUnsavedChanges = true;
            if (collageView.getCount() == 9) {
                Toast.makeText(this, AppResources.Strings.image_limit_reached, Toast.LENGTH_SHORT).show();
            } else {
                currentMode = toolsView.getType();
                Intent intent = new Intent(this, AlbumSelectActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("limit", 9 - collageView.getCount());
                startActivityForResult(intent, REQUEST_ADD_IMAGES);
            }
        }
    }

    @Override
    public void onOpenColorPicker() {
        ColorPickerDialogBuilder.with(FreeStyleActivity.this)
                .setTitle(AppResources.Strings.choose_color)
                .initialColor(Color.WHITE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(AppResources.Strings.ok, (dialog, selectedColor, allColors) ->
                        applyBackgroundColorFromPicker(dialog, selectedColor, allColors))
                .setNegativeButton(AppResources.Strings.cancel, (dialog, which) -> dialog.cancel())
                .build()
                .show();
    }

    @Override
    public void onBackgroundColorSelected(String color) {
        applyBackgroundColor(color);
    }

    @Override
    public void onSizeChanged(int size) {
        overlayView.setImageAlpha(size);
    }

    @Override
    public void onStickerSelected(StickerIcon sticker) {
        // Asset stickers and ones already on disk are added at once; others download first.
        if (sticker.isFromAssets() || PhotoFileUtils.isStickerDownloaded(this, sticker)) {
            addSticker(sticker);
        } else {
            // Only onDownloadFinished adds the sticker. The other callbacks only drive the loading
            // dialog or show the no-internet toast. Overlays, backgrounds and filters below follow
            // the same pattern.
            PhotoFileUtils.downloadSticker(this, sticker, new DownloadCallback() {
                @Override
                public void onDownloadProgress(int percent) {
                    loadingDialog.setProgress(percent);
                }

                @Override
                public void onDownloadFinished() {
                    loadingDialog.showReady();
                    // The sticker is added only after the download finishes, so it is read from
                    // its downloaded file.
                    addSticker(sticker);
                }

                @Override
                public void onDownloadStarted() {
                    loadingDialog.show();
                    // The dialog is shown, given the item's thumbnail and reset before progress
                    // updates arrive.
                    loadingDialog.loadThumb(sticker.getThumb());
                    loadingDialog.resetState();
                }

                @Override
                public void onDownloadFailed(boolean noInternet, String message) {
                    if (noInternet) {
                        // With no connection a toast shows; other failures show the error state in
                        // the loading dialog.
                        Toast.makeText(FreeStyleActivity.this, AppResources.Strings.no_internet, Toast.LENGTH_SHORT).show();
                    } else {
                        loadingDialog.showError();
                    }
                }
            });
        }
    }

    private void addSticker(StickerIcon sticker) {
        // Asset stickers are read from the asset path; downloaded ones from their file path. An IO
        // error or a null drawable adds nothing.
        DrawableSticker drawableSticker = null;
        if (sticker.isFromAssets()) {
            // try-with-resources closes the asset stream whether or not decoding succeeds.
            try (InputStream inputStream = getAssets().open(sticker.getFull())) {
                Drawable drawable = Drawable.createFromStream(inputStream, null);
                if (drawable != null) {
                    drawableSticker = new DrawableSticker(drawable);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Drawable drawable = Drawable.createFromPath(PhotoFileUtils.getStickerPath(this, sticker));
            if (drawable != null) {
                drawableSticker = new DrawableSticker(drawable);
            }
        }
        if (drawableSticker != null) {
            stickerView.addSticker(drawableSticker);
        }
    }

    @Override
    public void onFilterClick(FilterAdapter adapter, FilterItem item, int position, View view) {
        onFilterSelected(item, position);
    }

    @Override
    public void onRightClick() {
        // Closes any panel unconditionally, unlike back, and also clears both the card and sticker
        // selection.
        currentMode = StickerCategoryType.UNKNOWN;
        applyCollageLayout();
        collageView.clearSelection();
        stickerView.deselectSticker();
    }

    @Override
    public void onLeftClick() {
        onRightClick();
    }

    @Override
    public void onColorWheelRequested() {
        ColorPickerDialogBuilder.with(FreeStyleActivity.this)
                .setTitle(AppResources.Strings.choose_color)
                .initialColor(Color.WHITE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(AppResources.Strings.ok, (dialog, selectedColor, allColors) ->
                        applyBorderColor(dialog, selectedColor, allColors))
                .setNegativeButton(AppResources.Strings.cancel, (dialog, which) -> dialog.cancel())
                .build()
                .show();
    }

    private void applyBorderColor(DialogInterface dialog, int selectedColor, Integer[] allColors) {
        // The mask drops the alpha byte and the format pads to six hex digits, e.g. 0xFF3366CC
        // becomes "#3366CC", so the border is opaque.
        String colorHex = String.format("#%06X", (0xFFFFFF & selectedColor));
        collageView.setCardBorderColor(colorHex);
    }

    private void applyBackgroundColorFromPicker(DialogInterface dialog, int selectedColor, Integer[] allColors) {
        // Same masking as for the border: alpha is dropped and the colour is passed on as
        // "#RRGGBB".
        String colorHex = String.format("#%06X", (0xFFFFFF & selectedColor));
        applyBackgroundColor(colorHex);
    }

    private void applyBackgroundColor(String colorHex) {
        // Any background image is cleared first so the colour shows; Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse.
        backgroundView.setImageBitmap(null);
        backgroundView.setBackgroundColor(Color.parseColor(colorHex));
    }

    @Override
    public void onPickFromGallery() {//from gallery
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        intent.putExtra("type", 1);
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    public void onTextChanged(String text) {
        // Edits only a current text sticker; the view redraws with the new text, then again after
        // resizeText recomputes its size.
        Sticker currentSticker = stickerView.getCurrentSticker();
        if (currentSticker instanceof TextSticker) {
            TextSticker textSticker = (TextSticker) currentSticker;
            textSticker.setText(text);
            stickerView.invalidate();

            textSticker.resizeText();
            stickerView.invalidate();
        }
    }

    @Override
    public void onBoldChanged() {
        if (stickerView.getCurrentSticker() instanceof TextSticker) {
            TextSticker currentTextSticker = (TextSticker) stickerView.getCurrentSticker();
            int style = currentTextSticker.getTextFlag();
            style ^= Paint.FAKE_BOLD_TEXT_FLAG;
            currentTextSticker.setTextFlag(style);
            currentTextSticker.resizeText();
            stickerView.invalidate();
        }
    }

    @Override
    public void onItalicToggled() {
        if (stickerView.getCurrentSticker() instanceof TextSticker) {
            TextSticker currentTextSticker = (TextSticker) stickerView.getCurrentSticker();
            // Italic is kept in the value read by getTypefaceStyle() and written by
            // setTypefaceStyle(), apart from the paint flags read by getTextFlag(). createTextSticker
            // starts it at 0.
            int style = currentTextSticker.getTypefaceStyle();
            // XOR with ITALIC toggles italic while keeping any other style bits.
            style ^= Typeface.ITALIC;
            currentTextSticker.setTypefaceStyle(style);
            currentTextSticker.resizeText();
            stickerView.invalidate();
        }
    }

    @Override
    public void onUnderlineToggled() {
        if (stickerView.getCurrentSticker() instanceof TextSticker) {
            TextSticker currentTextSticker = (TextSticker) stickerView.getCurrentSticker();
            int flags = currentTextSticker.getTextFlag();
            flags ^= Paint.UNDERLINE_TEXT_FLAG;
            currentTextSticker.setTextFlag(flags);
            currentTextSticker.resizeText();
            stickerView.invalidate();
        }
    }

    @Override
    public void onStrikeThroughToggled() {
        if (stickerView.getCurrentSticker() instanceof TextSticker) {
            TextSticker currentTextSticker = (TextSticker) stickerView.getCurrentSticker();
            int flags = currentTextSticker.getTextFlag();
            flags ^= Paint.STRIKE_THRU_TEXT_FLAG;
            currentTextSticker.setTextFlag(flags);
            currentTextSticker.resizeText();
            stickerView.invalidate();
        }
    }

    @Override
    public void onAlignmentChanged(Layout.Alignment alignment) {
        if (stickerView.getCurrentSticker() instanceof TextSticker) {
            TextSticker textSticker = (TextSticker) stickerView.getCurrentSticker();
            textSticker.setTextAlign(alignment);
            textSticker.resizeText();
            stickerView.invalidate();
        }
    }

    @Override
    public void onRequestTextColor() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker textSticker = (TextSticker) stickerView.getCurrentSticker();
        ColorPickerDialogBuilder.with(FreeStyleActivity.this)
                .setTitle(AppResources.Strings.choose_color)
                .initialColor(textSticker.getTextColor())
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(AppResources.Strings.ok, (dialog, selectedColor, allColors) ->
                        applyTextColor(textSticker, dialog, selectedColor, allColors))
                .setNegativeButton(AppResources.Strings.cancel, (dialog, which) -> {
                })
                .build()
                .show();
    }

    /**
     * Sets the sticker through setTextColor() and mirrors the colour in textFragment, so its
     * controls match. textFragment is set whenever the text editor is shown.
     */
    private void applyTextColor(TextSticker textSticker, DialogInterface dialog, int selectedColor, Integer[] allColors) {
        textSticker.setTextColor(selectedColor);
        stickerView.invalidate();
        textFragment.setTextColor(selectedColor);
    }

    @Override
    public void onRequestBgColor() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker textSticker = (TextSticker) stickerView.getCurrentSticker();
        if (textSticker == null) {
            return;
        }
        ColorPickerDialogBuilder.with(FreeStyleActivity.this)
                .setTitle(AppResources.Strings.choose_color)
                .initialColor(textSticker.getBackgroundColor())
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(AppResources.Strings.ok, (dialog, selectedColor, allColors) ->
                        applyTextBackgroundColor(textSticker, dialog, selectedColor, allColors))
                .setNegativeButton(AppResources.Strings.cancel, (dialog, which) -> {
                })
                .build()
                .show();
    }

    /**
     * Sets the sticker through setBackgroundColor() and mirrors it in textFragment as the
     * background colour.
     */
    private void applyTextBackgroundColor(TextSticker textSticker, DialogInterface dialog, int selectedColor, Integer[] allColors) {
        textSticker.setBackgroundColor(selectedColor);
        stickerView.invalidate();
        textFragment.setBgColor(selectedColor);
    }

    @Override
    public void onPickerClosed() {
        overlayView.setImageAlpha(0);
    }

    @Override
    public void onOverlayPicked(Overlay overlay) {
        if (PhotoFileUtils.isOverlayDownloaded(this, overlay)) {
            showOverlay(overlay);
        } else {
            PhotoFileUtils.downloadOverlay(this, overlay, new DownloadCallback() {
                @Override
                public void onDownloadProgress(int percent) {
                    loadingDialog.setProgress(percent);
                }

                @Override
                public void onDownloadFinished() {
                    loadingDialog.showReady();
                    showOverlay(overlay);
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
                        Toast.makeText(FreeStyleActivity.this, AppResources.Strings.no_internet, Toast.LENGTH_SHORT).show();
                    } else {
                        loadingDialog.showError();
                    }
                }
            });
        }

    }

    private void loadFonts() {
        // A null list leaves both lists empty. Names and typefaces are appended together, so index
        // i in one matches index i in the other; "Serif.ttf" gives the name "Serif" and a typeface
        // from fonts/Serif.ttf.
        String[] fontNameArray = StickerCatalog.listFontNames();
        if (fontNameArray == null) return;
        for (String item : fontNameArray) {
            fontNames.add(item.substring(0, item.lastIndexOf('.')));
            typefaces.add(Typeface.createFromAsset(getAssets(), "fonts/" + item));
        }
    }

    @Override
    public void onRequestFont() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker textSticker = (TextSticker) stickerView.getCurrentSticker();

        if (!fontsLoaded) {
            loadFonts();
            fontsLoaded = true;
        }
        FontPickerDialog dialog = new FontPickerDialog(this);
        dialog.setTitle(AppResources.Strings.select_font);
        dialog
                .setFonts(fontNames, typefaces)
                .setOnFontSelectListener(new FontPickerDialog.OnFontSelectListener() {
                    // Choosing a font in the list applies nothing; the choice is read on OK
                    // through getSelectedTypeface.
                    @Override
                    public void onFontSelected(Typeface typeface) {
                    }
                })
                .setNegativeButton(AppResources.Strings.cancel, (d, which) -> {
                })
                .setPositiveButton(AppResources.Strings.ok, (d, which) -> applyTypeface(dialog, textSticker, d, which));
        dialog.create().show();
    }

    /**
     * With no font chosen, OK leaves the captured sticker unchanged.
     */
    private void applyTypeface(FontPickerDialog dialog, TextSticker textSticker, DialogInterface d, int which) {
        Typeface typeface = dialog.getSelectedTypeface();
        if (typeface == null) {
            return;
        }
        textSticker.setTypeface(typeface);
        stickerView.invalidate();
    }

    @Override
    public void onBlurChanged(float blur) {

    }

    /** The background panel here has no preview, which is what would open the gallery. */
    @Override
    public void onOpenGallery() {

    }

    @Override
    public void onBackgroundSelected(Background background) {
        if (PhotoFileUtils.isBackgroundDownloaded(this, background)) {
            setBackgroundDrawable(Drawable.createFromPath(PhotoFileUtils.getBackgroundPath(this, background)));
        } else {
            PhotoFileUtils.downloadBackground(this, background, new DownloadCallback() {
                @Override
                public void onDownloadProgress(int percent) {
                    loadingDialog.setProgress(percent);
                }

                @Override
                public void onDownloadFinished() {
                    loadingDialog.showReady();
                    Drawable drawable = Drawable.createFromPath(PhotoFileUtils.getBackgroundPath(FreeStyleActivity.this, background));
                    setBackgroundDrawable(drawable);
                    backgroundFragment.refreshBackground(background);
                }

                @Override
                public void onDownloadStarted() {
                    loadingDialog.show();
                    loadingDialog.loadThumb(background.getThumb());
                    loadingDialog.resetState();
                }

                @Override
                public void onDownloadFailed(boolean noInternet, String message) {
                    if (noInternet) {
                        Toast.makeText(FreeStyleActivity.this, AppResources.Strings.no_internet, Toast.LENGTH_SHORT).show();
                    } else {
                        loadingDialog.showError();
                    }
                }
            });
        }
    }

    private void applyDrawable(Drawable drawable) {
        // Gallery picks and downloaded backgrounds share setBackgroundDrawable.
        setBackgroundDrawable(drawable);
    }

    private void setBackgroundDrawable(Drawable drawable) {
        // Glide is bound to the application context, so this load follows the application's
        // lifecycle rather than the activity's.
        Glide.with(getApplicationContext())
                .load(drawable)
                .into(backgroundView);
    }

    private void showOverlay(Overlay overlay) {
        // The overlay loads from its downloaded file; it stays invisible while the overlay alpha
        // is 0.
        String overlayPath = PhotoFileUtils.getOverlayPath(this, overlay);
        Glide.with(this)
                .load(overlayPath)
                .into(overlayView);
    }

    /**
     * Defaults for every new text: default string, centred, default colour, italic value 0.
     * resizeText() runs after the setters, the same order used after each later edit.
     */
    @NonNull
    private TextSticker createTextSticker() {
        TextSticker sticker = new TextSticker(FreeStyleActivity.this);
        sticker.setText(getString(AppResources.Strings.default_text));
        sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        sticker.setBackgroundColor(ContextCompat.getColor(FreeStyleActivity.this, AppResources.Colors.text_default));
        sticker.setTypefaceStyle(Typeface.NORMAL);
        sticker.resizeText();
        return sticker;
    }

    public void onFilterSelected(FilterItem item, int position) {
        // An empty bitmap name marks a built-in filter, which needs no download.
        if (TextUtils.isEmpty(item.getNameBitmap())) {
            applyFilter(item);
        } else if (PhotoFileUtils.isFilterDownloaded(this, item)) {
            applyFilter(item);
        } else {
            // After the download the list item is refreshed by position and the filter is applied.
            PhotoFileUtils.downloadFilter(this, item, new DownloadCallback() {
                @Override
                public void onDownloadProgress(int percent) {
                    loadingDialog.setProgress(percent);
                }

                @Override
                public void onDownloadFinished() {
                    loadingDialog.showReady();
                    filterFragment.refreshItem(position);
                    applyFilter(item);
                }

                @Override
                public void onDownloadStarted() {
                    loadingDialog.show();
                    loadingDialog.loadThumb(item.getThumbnail());
                    loadingDialog.resetState();
                }

                @Override
                public void onDownloadFailed(boolean noInternet, String message) {
                    if (noInternet) {
                        Toast.makeText(FreeStyleActivity.this, AppResources.Strings.no_internet, Toast.LENGTH_SHORT).show();
                    } else {
                        loadingDialog.showError();
                    }
                }
            });
        }
    }

    /**
     * The percent is stored as filterIntensity and the whole pass reruns from card 0.
     */
    @Override
    public void onIntensityChanged(float percent) {
        // Progress shows until the pass reaches the last card.
        filterIntensity = percent;
        progressBar.setVisibility(View.VISIBLE);
        loadPreviewAsync(0);
    }

    /**
     * Built-in filters (empty bitmap name) use their config string as is. Downloaded ones use
     * BITMAP_FILTER_PREFIX plus the bitmap name. The same config is then given to every card, replacing
     * any per-card config set by an effect.
     */
    private void applyFilter(FilterItem item) {
        if (TextUtils.isEmpty(item.getNameBitmap())) {
            currentConfig = item.getConfig();
        } else {
            currentConfig = FilterConfigs.BITMAP_FILTER_PREFIX + item.getNameBitmap();
        }
        // One copy of the config per card, e.g. 3 cards give three identical entries.
        configs.clear();
        for (int i = 0; i < originalPaths.size(); i++) {
            configs.add(currentConfig);
        }
        // Shown at pass start; hidden in onThumbnailApplied after the last card.
        progressBar.setVisibility(View.VISIBLE);
        loadPreviewAsync(0);
    }

    private void loadPreviewAsync(int position) {
        // A pass asked for while one runs starts over from 0 once the running step is in.
        if (position == 0 && previewPassRunning) {
            previewPassRestart = true;
            return;
        }
        // The flag is set on the calling thread before the worker starts, so a request arriving
        // meanwhile sees the pass as running.
        previewPassRunning = true;
        new Thread(() -> loadPreviewAt(position)).start();
    }

    private void loadPreviewAt(int position) {
        try {
            // Each step decodes the card's current file at thumbnail size and renders it with the
            // shared config and intensity; the result goes to onPreviewLoaded.
            Bitmap bitmap = Glide.with(this)
                    .asBitmap()
                    .load(currentPaths.get(position))
                    .submit(thumbnailSize, thumbnailSize).get();
            currentIndex = position;
            glSurfaceView.setImageBitmap(bitmap);
            glSurfaceView.setFilterWithConfig(currentConfig);
            glSurfaceView.setFilterIntensity(filterIntensity);
            glSurfaceView.getResultBitmap(previewLoadedListener);
        } catch (InterruptedException | ExecutionException e) {
            // A failed load ends the pass by clearing the running flag.
            previewPassRunning = false;
            e.printStackTrace();
        }
    }

    private void onPreviewLoaded(Bitmap result) {
        // A null render ends the pass with no card changed.
        if (result == null) {
            previewPassRunning = false;
            return;
        }

        // The selection is set to currentIndex before setSelectedBitmap runs on the UI thread, so
        // each filtered bitmap goes to the card it was rendered from.
        collageView.setSelectedPosition(currentIndex);
        runOnUiThread(() -> {
            onThumbnailApplied(result);
        });
    }

    private void onCardRendered(Bitmap result) {
        // A null render leaves the card as it was.
        if (result == null) {
            return;
        }
        // Kept as the working bitmap, then put on the selected card on the UI thread.
        currentBitmap = result;
        runOnUiThread(() -> refreshCollage());
    }

    /**
     * Applies one filtered bitmap and either ends the pass or starts the next index. With 3 cards
     * the order is 0, 1, 2, and only after index 2 is the progress bar hidden. currentIndex is
     * shared by every step, so only one pass may be in flight: one asked for meanwhile starts here,
     * from index 0.
     */
    private void onThumbnailApplied(Bitmap result) {
        // Puts the result on the card selected in onPreviewLoaded before deciding whether to
        // restart, finish or continue.
        collageView.setSelectedBitmap(result);
        if (previewPassRestart) {
            previewPassRestart = false;
            previewPassRunning = false;
            loadPreviewAsync(0);
        } else if (currentIndex == currentPaths.size() - 1) {
            previewPassRunning = false;
            collageView.clearSelection();
            progressBar.setVisibility(View.GONE);
        } else {
            loadPreviewAsync(currentIndex + 1);
        }
    }

    private void refreshCollage() {
        // Sets the selected card's bitmap to the latest single-card render.
        collageView.setSelectedBitmap(currentBitmap);
    }

    private void saveImage() {
        // No sticker is left selected when the frame is captured.
        stickerView.deselectSticker();
        // The whole canvas frame, including background, cards, overlay and stickers, is saved at
        // quality 100. On success the share screen opens and the unsaved flag clears; on failure
        // only a toast shows and the flag stays set.
        PhotoFileUtils.saveViewToGallery(canvasFrame, 100, new StringCallback() {
            @Override
            public void onSuccess(String path) {
                Toast.makeText(FreeStyleActivity.this, AppResources.Strings.save_success, Toast.LENGTH_SHORT).show();
                Intent shareIntent = new Intent(FreeStyleActivity.this, ShareActivity.class);
                shareIntent.putExtra("image_path", path);
                startActivity(shareIntent);
                hasUnsavedChanges = false;
            }

            @Override
            public void onFailure() {
                Toast.makeText(FreeStyleActivity.this, AppResources.Strings.save_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateConfigAt(String config) {
        // Expects a selected card: the position must be a valid index into configs for the replace
        // to work.
        int position = collageView.getSelectedPosition();
        configs.remove(position);
        configs.add(position, config);
    }

    private void initConfigs(List<Image> images) {
        // An empty string per new image means no filter yet.
        for (int i = 0; i < images.size(); i++) {
            configs.add("");
        }
    }

    private void showFragment(BaseEditorFragment fragment) {
        // Replacing into the single container keeps at most one panel shown; commit() is
        // asynchronous, so the fragment attaches on a later frame.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(AppResources.Ids.fragment_container, fragment);
        transaction.commit();
    }


}
