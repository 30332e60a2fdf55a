/*
 * Runs a single-photo framing editor: the frame passed in the launching intent is loaded, after a
 * download if needed, and drawn over the user's photo card, with a background layer beneath and an
 * overlay layer above, all sized to the frame's aspect ratio. Bitmap decoding runs on plain worker
 * threads through Glide's blocking submit().get(), and each result goes back through runOnUiThread
 * before any view is touched. Bottom-bar and tool callbacks open one editor fragment at a time,
 * tracked in currentType, and move the toolbar and tools view off screen with an animated
 * constraint change; confirming or cancelling moves them back. Background and overlay choices are
 * previewed live, then committed or restored when the panel closes. The saved flag is cleared by
 * nearly every edit and set only after a successful gallery save, and it decides whether back
 * exits at once or asks first.
 */
package com.solvenor.catcamera.frame;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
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
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import app.camera.AppResources;
import app.neon.editor.BaseEditorFragment;
import app.dialog.LoadingDialog;
import app.sticker.DownloadCallback;
import app.frame.picker.BackgroundFragment;
import app.frame.picker.FrameAdapter;
import app.frame.picker.OverlayPickerFragment;
import app.frame.picker.StickerCategoryType;
import app.frame.picker.StoragePermissions;
import app.frame.picker.ToolsFragment;
import app.frame.picker.TransparencyFragment;
import app.config.ActionCallback;
import app.config.PhotoFileUtils;
import app.config.StringCallback;

import com.adsmodule.MyBannerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.solvenor.catcamera.CropImageActivity;
import com.solvenor.catcamera.ShareActivity;
import com.solvenor.catcamera.commom.BaseActivity;
import com.solvenor.catcamera.frame.models.Background;
import com.solvenor.catcamera.frame.models.Frame;
import com.solvenor.catcamera.frame.models.Overlay;
import com.solvenor.catcamera.widget.BottomDetailBar;
import com.solvenor.catcamera.widget.FrameToolsView;
import com.solvenor.catcamera.widget.ImageDetailToolsView;
import com.prineto.android.collageviews.CardView;
import com.prineto.android.collageviews.CollageView;
import com.collage.touch.handler.TouchCallback;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

@RuntimePermissions
public class FrameEditActivity extends BaseActivity implements BottomDetailBar.OnBottomDetailBarClickListener, FrameToolsView.OnFrameToolsClickListener, ImageDetailToolsView.OnImageDetailToolsClickListener, FrameAdapter.FrameClickListener, TransparencyFragment.TransparencyListener, OverlayPickerFragment.OverlayPickerListener, BackgroundFragment.BackgroundListener {

    /**
     * A picked path containing this prefix is a media-store content URI, so onActivityResult opens
     * it through the content resolver rather than as a file.
     */
    private static final String MEDIA_URI_PREFIX = "content://media/external/images/media/";
    /**
     * Event category that logToolEvent attaches to every tool log entry.
     */
    private static final String FRAME_EVENT = "frame_event";

    /**
     * Reused by showToolsLayout and hideToolsLayout. Each call clones the current root constraints
     * first, so no stale state from the previous call carries over.
     */
    private final ConstraintSet constraintSet = new ConstraintSet();
    /**
     * Built once in onCreate and shared by both layout changes.
     */
    private Transition transition;
    public CollageView collageView;
    public FrameToolsView toolsView;
    public BottomDetailBar bottomBar;
    private MenuItem saveMenuItem;
    public FrameLayout collageContainer, captureContainer;
    public MyBannerView bannerView;
    public ImageView frameImage;
    public ImageView overlayImage;
    public FrameLayout fragmentContainer;
    public ImageView backgroundImage;
    public ConstraintLayout rootLayout;
    public Toolbar toolbar;
    public Button addButton;
    public ProgressBar progressBar;
    public LinearLayout adContainer;
    private LoadingDialog loadingDialog;
    private TransparencyFragment transparencyFragment;
    private OverlayPickerFragment overlayPickerFragment;
    private BackgroundFragment backgroundFragment;
    /**
     * savedDrawable is the committed drawable background and pendingDrawable the one being
     * previewed. onRightClick copies the preview over the committed one, and onLeftClick copies
     * the committed one back.
     */
    private Drawable savedDrawable, pendingDrawable;
    /**
     * savedColor is the committed color background, starting as white, and backgroundColor is the
     * previewed one.
     */
    private String savedColor = "#FFFFFF", backgroundColor;
    /**
     * useColorBackground says which kind of committed background is in force, and
     * isColorBackground says which kind the preview shows.
     */
    private boolean useColorBackground = true, isColorBackground;
    /**
     * Album result for the photo; only its first entry is ever read.
     */
    private ArrayList<Image> selectedImages;
    /**
     * Becomes true once a photo card exists. Crop, effect, share, flip, the add button and the
     * exit prompt all check it.
     */
    private boolean hasPhoto = false;
    /**
     * photoBitmap is the card's current image, and editedBitmap follows it after a pick or a flip.
     * frameBitmap is written by the loader thread and read on the UI thread once runOnUiThread
     * hands control back.
     */
    private Bitmap photoBitmap, editedBitmap, frameBitmap;
    /**
     * File holding the photo's latest version, passed to crop and effect. A pick, crop, effect or
     * flip each replaces it.
     */
    private String imagePath;
    // The overlay on screen, and the one (with its alpha) shown when the overlay panel opened.
    private String overlayPath, savedOverlayPath;
    private int savedOverlayAlpha;
    /**
     * True only after saveAndShare succeeds. Most edits reset it, and onBackPressed exits without
     * a prompt while it is true.
     */
    private boolean saved = false;
    /**
     * Size of collageContainer from its latest layout pass; fitToBitmap scales every layer into
     * this box.
     */
    private float viewWidth, viewHeight;

    /**
     * Lets the layout listener load the frame on its first pass only, while the size above is
     * still refreshed on every pass.
     */
    private boolean needsLayout = true;
    /**
     * Tells results of the shared album request code 2000 apart: true when the pick is for a
     * background, false when it is for the photo.
     */
    private boolean pickingFromGallery = false;
    /**
     * The editor panel now open. UNKNOWN means none is open, and asking for the panel that is
     * already open is ignored.
     */
    private StickerCategoryType currentType = StickerCategoryType.UNKNOWN;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_frame_edit);
        // Views are bound first because every later step uses them.
        bindViews();
        addButton.setOnClickListener(this::onAddButtonClick);
        setupToolbar();
        transition = createBoundsTransition();
        loadingDialog = new LoadingDialog(this);
        // The loading dialog above and the fragments created at the end are both in place before
        // the first layout pass calls measureAndLoad, whose download callbacks use them.
        setupCollageView();
        // Hides the sticker, draw, text, feedback and ads entries of the tools view.
        toolsView.setStickerVisibility(View.GONE);
        toolsView.setDrawVisibility(View.GONE);
        toolsView.setTextVisibility(View.GONE);
        toolsView.setFeedbackVisibility(View.GONE);
        toolsView.setAdsVisibility(View.GONE);
        bottomBar.setOnBottomDetailBarClickListener(this);
        toolsView.setOnFrameToolsClickListener(this);
        createFragments();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(AppResources.menu.menu_frame_edit, menu);
        saveMenuItem = menu.findItem(AppResources.id.action_save);
        // The save action stays hidden until showPhotoPreview shows a photo.
        setMenuItemVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up arrow follows the same exit rules as the back key.
            onBackPressed();
        } else if (id == AppResources.id.action_save) {
            saveAndShare();
        }
        return true;
    }

    private void setupCollageView() {
        // The overlay starts fully transparent; only onSizeChanged or onLeftClick raise its alpha.
        overlayImage.setImageAlpha(0);
        collageView.setCallback(new TouchCallback() {
            @Override
            public void onRemoveCard(CardView cardView) {
            }

            @Override
            public void onCardSelected(CardView cardView) {
                // Tapping a card opens the tools panel, or leaves it as it is if it is already
                // open.
                showToolsPanel();
            }
        });

        // The collage and the add button stay hidden until applyLoadedFrame has sized the layers
        // to the frame.
        collageView.setVisibility(View.GONE);
        addButton.setVisibility(View.GONE);

        // The listener fires on every layout of the container and is never removed, so
        // measureAndLoad runs again and again and must stay cheap after its first call.
        collageContainer.getViewTreeObserver().addOnGlobalLayoutListener(this::measureAndLoad);
    }

    private void measureAndLoad() {
        viewWidth = collageContainer.getWidth();
        viewHeight = collageContainer.getHeight();
        if (needsLayout) {
            needsLayout = false;
            loadFrameFromIntent();
        }
    }

    private void loadFrameFromIntent() {
        Intent intent = getIntent();
        // A missing extra gives null, which applyFrame ignores, leaving the editor empty.
        Frame frame = intent.getParcelableExtra("frame_key");
        applyFrame(frame);
    }

    /**
     * Opens the panel layout: the toolbar goes above the top edge, the tools view and banner below
     * the bottom edge, and adContainer is pinned to the bottom, all animated with the shared
     * transition.
     */
    private void showToolsLayout() {
        constraintSet.clone(rootLayout);
        // Each old anchor is cleared before the new one is connected. A view held on both sides
        // would be stretched or centred instead of moved.
        constraintSet.clear(toolbar.getId(), ConstraintSet.TOP);
        constraintSet.connect(toolbar.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID,
                ConstraintSet.TOP, 10);

        // The tools view is pushed below the screen by hanging its top from the parent's bottom
        // edge, and the banner, hung from the tools view, follows it off screen.
        constraintSet.clear(toolsView.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(toolsView.getId(),
                ConstraintSet.TOP, ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM);

        constraintSet.clear(bannerView.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(bannerView.getId(), ConstraintSet.TOP, toolsView.getId(), ConstraintSet.BOTTOM);

        // adContainer swaps its top anchor for a bottom one, which brings it up onto the bottom
        // edge.
        constraintSet.clear(adContainer.getId(), ConstraintSet.TOP);
        constraintSet.connect(adContainer.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        // beginDelayedTransition must come before applyTo so the transition records the old bounds
        // and animates to the new ones; the other way round the views would jump.
        TransitionManager.beginDelayedTransition(rootLayout, transition);
        constraintSet.applyTo(rootLayout);
    }

    /**
     * Reverses showToolsLayout: the toolbar returns to the top, the tools view rests on the
     * banner, the banner sits at the bottom, and adContainer is hung just below the screen.
     */
    private void hideToolsLayout() {
        constraintSet.clone(rootLayout);

        constraintSet.clear(toolbar.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(toolbar.getId(),
                ConstraintSet.TOP, ConstraintSet.PARENT_ID,
                ConstraintSet.TOP);

        constraintSet.clear(toolsView.getId(), ConstraintSet.TOP);
        constraintSet.connect(toolsView.getId(),
                ConstraintSet.BOTTOM, bannerView.getId(),
                ConstraintSet.TOP);

        constraintSet.clear(bannerView.getId(), ConstraintSet.TOP);
        constraintSet.connect(bannerView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        constraintSet.clear(adContainer.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(adContainer.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        TransitionManager.beginDelayedTransition(rootLayout, transition);
        constraintSet.applyTo(rootLayout);
    }

    // ---------------------------------------------------------------
    // Views
    // ---------------------------------------------------------------
    private void bindViews() {
        rootLayout = findViewById(AppResources.id.root_layout);
        toolbar = findViewById(AppResources.id.toolbar);
        collageView = findViewById(AppResources.id.collage_view);
        frameImage = findViewById(AppResources.id.img_frame);
        toolsView = findViewById(AppResources.id.frame_tools_view);
        bannerView = findViewById(AppResources.id.banner_view);
        adContainer = findViewById(AppResources.id.layout_ads);
        fragmentContainer = findViewById(AppResources.id.fragment_container);
        bottomBar = findViewById(AppResources.id.bottom_detail_bar);
        collageContainer = findViewById(AppResources.id.frame_container);
        captureContainer = findViewById(AppResources.id.capture_container);
        overlayImage = findViewById(AppResources.id.img_overlay);
        backgroundImage = findViewById(AppResources.id.img_background);
        progressBar = findViewById(AppResources.id.progress_bar);
        addButton = findViewById(AppResources.id.btn_add_photo);
    }

    /**
     * The add button starts with the storage permission request; onStoragePermissionGranted opens
     * the album once access is allowed.
     */
    private void onAddButtonClick(View v) {
        requestStoragePermission();
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Shows the progress bar and decodes the frame on a new thread, because the blocking Glide
     * call in loadFrameBitmap must not run on the UI thread.
     */
    private void loadFrame(final Frame frame) {
        progressBar.setVisibility(View.VISIBLE);
        Thread thread = new Thread(() -> loadFrameBitmap(frame));
        thread.start();
    }

    private void loadFrameBitmap(Frame frame) {
        String framePath = PhotoFileUtils.getFramePath(this, frame);
        try {
            // submit().get() blocks this worker until Glide returns the full-size bitmap, and the
            // result reaches views only through runOnUiThread.
            frameBitmap = Glide.with(this).asBitmap().load(framePath).submit().get();
            runOnUiThread(() -> applyLoadedFrame());
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives all five stacked layers the same size so the frame, overlay, collage, background and
     * capture area line up exactly.
     */
    private void applyLoadedFrame() {
        frameImage.setImageBitmap(frameBitmap);
        fitToBitmap(frameImage, frameBitmap);
        fitToBitmap(overlayImage, frameBitmap);
        fitToBitmap(collageView, frameBitmap);
        fitToBitmap(captureContainer, frameBitmap);
        fitToBitmap(backgroundImage, frameBitmap);
        progressBar.setVisibility(View.GONE);
        // The first frame load reveals the collage; the add button appears only while no photo has
        // been chosen.
        if (collageView.getVisibility() == View.GONE) collageView.setVisibility(View.VISIBLE);
        if (!hasPhoto) addButton.setVisibility(View.VISIBLE);
    }

    /**
     * Scales the view to the largest size with the bitmap's aspect ratio that fits in viewWidth by
     * viewHeight; a null bitmap leaves the view unchanged.
     */
    private void fitToBitmap(View target, Bitmap bitmap) {
        if (bitmap == null) return;
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        // Bitmaps wider than the box fill its width, taller ones its height. With a 1080 by 1440
        // box, a 1000 by 500 frame (ratio 2, at least 0.75) gets 1080 by 540, and a 500 by 1000
        // frame (0.5) gets 720 by 1440.
        if (bitmapWidth / bitmapHeight >= viewWidth / viewHeight) {
            lp.width = (int) viewWidth;
            lp.height = (int) (viewWidth * bitmapHeight / bitmapWidth);
        } else {
            lp.height = (int) viewHeight;
            lp.width = (int) (viewHeight * bitmapWidth / bitmapHeight);
        }
        // Padding is cleared so the content fills the computed size.
        target.setPadding(0, 0, 0, 0);
        target.setLayoutParams(lp);
    }

    /**
     * Records the path so onFilterSelected can snapshot it and onLeftClick reload it. The alpha is
     * left as it is, so an overlay picked while the alpha is 0 is loaded but not seen.
     */
    private void applyOverlay(Overlay overlay) {
        String path = PhotoFileUtils.getOverlayPath(this, overlay);
        overlayPath = path;
        Glide.with(this).load(path).into(overlayImage);
        saved = false;
    }

    /**
     * Preview only: pendingDrawable and the flag are committed by onRightClick or rolled back by
     * onLeftClick.
     */
    private void applyBackgroundDrawable(Drawable drawable) {
        pendingDrawable = drawable;
        isColorBackground = false;
        Glide.with(this).load(drawable).into(backgroundImage);
        saved = false;
    }

    /**
     * Clears the image so the view's background color shows through. colorHex must be a form
     * Color.parseColor accepts, such as #RRGGBB.
     */
    private void applyBackgroundColor(String colorHex) {
        backgroundColor = colorHex;
        isColorBackground = true;
        backgroundImage.setImageBitmap(null);
        backgroundImage.setBackgroundColor(Color.parseColor(colorHex));
        saved = false;
    }

    private void applyFrame(Frame frame) {
        // A null frame is ignored.
        if (frame == null) return;
        if (PhotoFileUtils.isFrameDownloaded(this, frame)) {
            loadFrame(frame);
        } else {
            // Not yet on disk: the loading dialog tracks the download, and only onDownloadFinished loads
            // the frame and refreshes the frame list.
            PhotoFileUtils.downloadFrame(this, frame, new DownloadCallback() {
                @Override
                public void onDownloadFinished() {
                    loadingDialog.showReady();
                    loadFrame(frame);
                    // The transparency fragment is told to refresh its frames after each finished
                    // download.
                    transparencyFragment.refreshFrames();
                }

                @Override
                public void onDownloadFailed(boolean isNetworkError, String message) {
                    // A network error only shows a toast; other failures also show a toast and
                    // switch the dialog to its error state.
                    if (isNetworkError) {
                        Toast.makeText(FrameEditActivity.this, AppResources.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(FrameEditActivity.this, AppResources.string.download_failed, Toast.LENGTH_SHORT).show();
                        loadingDialog.showError();
                    }
                }

                @Override
                public void onDownloadProgress(int progress) {
                    loadingDialog.setProgress(progress);
                }

                @Override
                public void onDownloadStarted() {
                    // The dialog is shown, given the frame's thumbnail and reset before any
                    // progress update arrives.
                    loadingDialog.show();
                    loadingDialog.loadThumb(frame.getThumbnail());
                    loadingDialog.resetState();
                }
            });
        }
    }

    /**
     * Masks off the alpha byte and formats the rest as six hex digits, so a picked 0xFF336699
     * becomes #336699, which applyBackgroundColor then parses as an opaque color.
     */
    private void onColorPicked(DialogInterface dialog, int selectedColor, Integer[] allColors) {
        String hex = String.format("#%06X", 0xFFFFFF & selectedColor);
        applyBackgroundColor(hex);
    }

    /**
     * The activity stays open. saveAndShare opens the share screen and, on success, sets saved, so
     * a later back press finishes without a prompt.
     */
    private void onSaveExitClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        setResult(RESULT_OK);
        saveAndShare();
    }

    /**
     * finish only schedules the close, so the temp cache is still cleared after it within this
     * call.
     */
    private void onDiscardExitClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
        PhotoFileUtils.clearTempCache(this);
    }

    /**
     * Logs a tool use through the base activity, always under the FRAME_EVENT category.
     */
    private void logToolEvent(String key, String value) {
        logItemEvent(key, value, FRAME_EVENT);
    }

    /**
     * Renders captureContainer, which applyLoadedFrame sized to the frame, into the gallery.
     * Success opens ShareActivity with the saved path and marks the edit saved; failure only shows
     * a toast and leaves saved unchanged.
     */
    private void saveAndShare() {
        PhotoFileUtils.saveViewToGallery(captureContainer, 100, new StringCallback() {
            @Override
            public void onSuccess(String path) {
                Toast.makeText(FrameEditActivity.this, AppResources.string.saved_successfully, Toast.LENGTH_SHORT).show();
                Intent shareIntent = new Intent(FrameEditActivity.this, ShareActivity.class);
                shareIntent.putExtra("image_path", path);
                startActivity(shareIntent);
                saved = true;
            }

            @Override
            public void onFailure() {
                Toast.makeText(FrameEditActivity.this, AppResources.string.save_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Each fragment is created once and reused every time its panel opens; the tools fragment
     * alone is made anew in showToolsPanel.
     */
    private void createFragments() {
        transparencyFragment = TransparencyFragment.newInstance();
        overlayPickerFragment = OverlayPickerFragment.newInstance();
        backgroundFragment = BackgroundFragment.newInstance();
    }

    /**
     * replace leaves at most one editor fragment in the container, and commit applies the change
     * asynchronously.
     */
    private void showFragment(BaseEditorFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(AppResources.id.fragment_container, fragment);
        transaction.commit();
    }

    /**
     * An empty or null path from crop shows an error toast instead of starting a decode.
     */
    private void loadCroppedImage(final String path) {
        if (!TextUtils.isEmpty(path)) {
            Thread thread = new Thread(() -> decodeCroppedBitmap(path));
            thread.start();
        } else {
            Toast.makeText(this, AppResources.string.crop_image_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void decodeCroppedBitmap(String path) {
        try {
            // Decoded at a 1000 by 1000 target size in ARGB_8888, the same options as the album
            // and effect loads, and then placed into card 0 on the UI thread.
            photoBitmap = Glide.with(this).asBitmap().load(path)
                    .apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888))
                    .submit(1000, 1000).get();
            runOnUiThread(() -> showCroppedPreview());
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            runOnUiThread(() -> Toast.makeText(this, AppResources.string.crop_image_failed, Toast.LENGTH_SHORT).show());
        }
    }

    private void showCroppedPreview() {
        // Replaces card 0 with the decoded image and asks for a new layout.
        collageView.replaceCard(0, photoBitmap, 0.5f, 0.5f);
        collageView.requestLayout();
    }

    /**
     * Same flow as loadCroppedImage, for the effect screen's output and its own error message.
     */
    private void loadEffectImage(String path) {
        if (!TextUtils.isEmpty(path)) {
            Thread thread = new Thread(() -> decodeEffectBitmap(path));
            thread.start();
        } else {
            Toast.makeText(this, AppResources.string.apply_effect_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void decodeEffectBitmap(String path) {
        try {
            photoBitmap = Glide.with(this).asBitmap().load(path)
                    .apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888))
                    .submit(1000, 1000).get();
            runOnUiThread(() -> showEffectPreview());
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            runOnUiThread(() -> Toast.makeText(this, AppResources.string.apply_effect_failed, Toast.LENGTH_SHORT).show());
        }
    }

    private void showEffectPreview() {
        collageView.replaceCard(0, photoBitmap, 0.5f, 0.5f);
        collageView.requestLayout();
    }

    /**
     * Needs onCreateOptionsMenu to have run, because before that saveMenuItem is null.
     */
    private void setMenuItemVisible(boolean visible) {
        saveMenuItem.setVisible(visible);
    }

    // ---------------------------------------------------------------
    // Photo picking
    // ---------------------------------------------------------------

    private void openAlbum() {
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        intent.putExtra("type", 1);
        startActivityForResult(intent, 2000);
        // The flag is cleared so the album result is handled as the new photo, not as a
        // background. It can be set after startActivityForResult because the result only arrives
        // later.
        pickingFromGallery = false;
        saved = false;
    }

    /**
     * Runs on the worker started from onActivityResult. photoBitmap and editedBitmap start as the
     * same decoded bitmap.
     */
    private void loadPhotoBitmap() {
        try {
            photoBitmap = editedBitmap = Glide.with(this).asBitmap().load(selectedImages.get(0).path)
                    .apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888))
                    .submit(1000, 1000).get();
            runOnUiThread(() -> showPhotoPreview());
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
    }

    private void showPhotoPreview() {
        collageView.setVisibility(View.VISIBLE);
        // The first photo adds a card, and later ones replace card 0 instead of adding more;
        // hasPhoto and the save action are then set either way.
        if (hasPhoto) collageView.replaceCard(0, photoBitmap, 0.5f, 0.5f);
        else collageView.addCard(photoBitmap, 0.5f, 0.5f);
        hasPhoto = true;
        setMenuItemVisible(true);
    }

    // ---------------------------------------------------------------
    // Bottom bar callbacks
    // ---------------------------------------------------------------

    @Override
    public void onPhotoFrameClick() {
        logToolEvent("tool_frame", "Tool Frame");
        // Passes the frame layer's current alpha to the transparency fragment through its
        // arguments before showing it, so its control can start from the live value.
        if (!currentType.matchesType(StickerCategoryType.PHOTO_FRAME_TYPE)) {
            currentType = StickerCategoryType.PHOTO_FRAME_TYPE;
            bottomBar.setTitle(currentType.getTitle(this));
            Bundle args = new Bundle();
            args.putInt("transparent", frameImage.getImageAlpha());
            transparencyFragment.setArguments(args);
            showFragment(transparencyFragment);
            showToolsLayout();
        }
    }

    @Override
    public void onFilterSelected() {
        logToolEvent("tool_overlay", "Tool Overlay");
        if (!currentType.matchesType(StickerCategoryType.FILTER_TYPE)) {
            currentType = StickerCategoryType.FILTER_TYPE;
            bottomBar.setTitle(currentType.getTitle(this));
            // The snapshot is taken only when the panel opens, so onLeftClick returns to it
            // whatever was picked in the meantime.
            savedOverlayPath = overlayPath;
            savedOverlayAlpha = overlayImage.getImageAlpha();
            showFragment(overlayPickerFragment);
            showToolsLayout();
        }
    }

    @Override
    public void onBackgroundSelected() {
        logToolEvent("tool_background", "Tool Background");
        // Unlike the filter panel, nothing is snapshotted here, because the committed background
        // already lives in savedColor, savedDrawable and useColorBackground.
        if (!currentType.matchesType(StickerCategoryType.BACKGROUND_TYPE)) {
            currentType = StickerCategoryType.BACKGROUND_TYPE;
            bottomBar.setTitle(currentType.getTitle(this));
            showFragment(backgroundFragment);
            showToolsLayout();
        }
    }

    @Override
    public void onRightClick() {
        // Confirms the open panel. Only the background panel needs committing, since frame alpha
        // and overlay changes are already applied to their views.
        if (currentType.matchesType(StickerCategoryType.BACKGROUND_TYPE)) {
            useColorBackground = isColorBackground;
            if (useColorBackground) savedColor = backgroundColor;
            else savedDrawable = pendingDrawable;
        }
        hideToolsLayout();
        currentType = StickerCategoryType.UNKNOWN;
        // Also clears any touch listener left on collageView.
        collageView.setOnTouchListener(null);
    }

    // ---------------------------------------------------------------
    // Storage permission
    // ---------------------------------------------------------------

    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    public void onStoragePermissionGranted() {
        // Without a photo the album opens for one; the tools panel is shown in both cases.
        if (!hasPhoto) openAlbum();
        showToolsPanel();
    }

    public void requestStoragePermission() {
        StoragePermissions.requestStoragePermission(this);
    }

    public void showToolsPanel() {
        if (!currentType.matchesType(StickerCategoryType.TOOLS_TYPE)) {
            currentType = StickerCategoryType.TOOLS_TYPE;
            bottomBar.setTitle(currentType.getTitle(this));
            // A fresh ToolsFragment is made each time this panel opens, unlike the other panels.
            showFragment(ToolsFragment.newInstance());
            showToolsLayout();
        }
    }

    // ---------------------------------------------------------------
    // Image tool callbacks
    // ---------------------------------------------------------------

    @Override
    public void onCropSelected() {
        if (hasPhoto) {
            Intent cropIntent = new Intent(this, CropImageActivity.class);
            // Crop, like the effect tool below, opens imagePath, which a crop, effect or flip has
            // overwritten.
            cropIntent.putExtra("image_path", imagePath);
            startActivityForResult(cropIntent, 1000);
        } else {
            Toast.makeText(this, AppResources.string.add_photo_first, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onEffectSelected() {
        if (hasPhoto) {
            Intent effectIntent = new Intent(this, EffectActivity.class);
            effectIntent.putExtra("image_path", imagePath);
            startActivityForResult(effectIntent, 1001);
        } else {
            Toast.makeText(this, AppResources.string.add_photo_first, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onShareSelected() {
        // Renders the capture area into a fixed cache file that each share overwrites, and hands
        // that path to the share helper only once the write succeeds.
        logToolEvent("tool_share", "Tool Share");
        if (hasPhoto) {
            Toast.makeText(this, AppResources.string.preparing_share, Toast.LENGTH_SHORT).show();
            final File shareFile = new File(getCacheDir(), "share_photo.jpg");
            PhotoFileUtils.saveViewToFile(captureContainer, shareFile.getAbsolutePath(), 100, new ActionCallback() {
                @Override
                public void onSuccess() {
                    PhotoFileUtils.shareImage(FrameEditActivity.this, shareFile.getAbsolutePath(), null, null);
                }

                @Override
                public void onFailure() {
                    Toast.makeText(FrameEditActivity.this, AppResources.string.save_failed, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(this, AppResources.string.add_photo_first, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRotateSelected() {
        if (hasPhoto) {
            collageView.setCardBitmap(0, photoBitmap);
            saved = false;
        } else {
            Toast.makeText(this, AppResources.string.add_photo_first, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFlipVerSelected() {
        if (hasPhoto) {
            // The mirrored copy becomes both editedBitmap and photoBitmap, so later flips and
            // saves build on it.
            editedBitmap = CardView.mirrorVertical(photoBitmap);
            photoBitmap = editedBitmap;
            collageView.setCardBitmap(0, photoBitmap);
            // The flipped copy is also written to a file, so crop and effect open it.
            imagePath = PhotoFileUtils.createTempFile(this).getAbsolutePath();
            // No callback is passed, so a failed write is not reported here.
            PhotoFileUtils.saveJpegToFile(this, photoBitmap, imagePath, 100, null);
            saved = false;
        } else {
            Toast.makeText(this, AppResources.string.add_photo_first, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFlipHorSelected() {
        if (hasPhoto) {
            // Same as onFlipVerSelected along the other axis, including the temp-file write so
            // crop and effect open the flipped image.
            editedBitmap = CardView.mirrorHorizontal(photoBitmap);
            photoBitmap = editedBitmap;
            collageView.setCardBitmap(0, photoBitmap);
            imagePath = PhotoFileUtils.createTempFile(this).getAbsolutePath();
            PhotoFileUtils.saveJpegToFile(this, photoBitmap, imagePath, 100, null);
            saved = false;
        } else {
            Toast.makeText(this, AppResources.string.add_photo_first, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onZoomInSelected() {
        if (hasPhoto) {
            saved = false;
        } else {
            Toast.makeText(this, AppResources.string.add_photo_first, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onZoomOutSelected() {
        if (hasPhoto) {
            saved = false;
        } else {
            Toast.makeText(this, AppResources.string.add_photo_first, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFeedbackSelected() {
        // Tries the store app through a market URI first. The flags open it as its own document or
        // task and keep it out of history, with CLEAR_WHEN_TASK_RESET standing in before Lollipop.
        Uri uri = Uri.parse("market://details?id=com.example.photoeffect");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        } else {
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        }
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + "com.example.photoeffect")));
        }
    }

    @Override
    public void onToTopSelected() {
    }

    @Override
    public void onChangePhotoSelected() {
        openAlbum();
    }

    @Override
    public void onAdsSelected() {
    }

    @Override
    public void onDrawSelected() {
    }

    @Override
    public void onTextSelected() {
    }

    @Override
    public void onStickerSelected() {
    }

    // ---------------------------------------------------------------
    // FrameAdapter.FrameClickListener
    // ---------------------------------------------------------------

    @Override
    public void onFrameClick(Frame frame) {
        // Switching frames takes the same downloaded-or-download path as the first frame from the
        // intent.
        applyFrame(frame);
        saved = false;
    }

    @Override
    public void onPickFromGallery() {
        // Marks the coming album result as a background pick; it shares request code 2000 with the
        // photo album.
        pickingFromGallery = true;
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        intent.putExtra("type", 1);
        startActivityForResult(intent, 2000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes: 2000 is the album picker, 1000 is crop and 1001 is effect. Cancelled
        // results and null data fall through to resetting saved.
        if (requestCode == 2000 && resultCode == RESULT_OK && data != null) {
            ArrayList<Image> picked = data.getParcelableArrayListExtra("images");
            // An empty selection leaves everything as it is apart from resetting saved.
            if (picked.size() > 0) {
                // Only the first selected image is used, either as the photo or as a background.
                if (!pickingFromGallery) {
                    selectedImages = picked;
                    imagePath = selectedImages.get(0).path;
                    // On the first photo the collage is sized to the frame and the add button is
                    // hidden for good.
                    if (!hasPhoto) {
                        fitToBitmap(collageView, frameBitmap);
                        addButton.setVisibility(View.GONE);
                    }
                    // The collage stays hidden while the worker decodes; showPhotoPreview makes it
                    // visible again.
                    collageView.setVisibility(View.GONE);
                    Thread thread = new Thread(() -> loadPhotoBitmap());
                    thread.start();
                } else {
                    try {
                        // The flag is reset before decoding, so a failed decode still sends later
                        // album results to the photo path.
                        pickingFromGallery = false;
                        String path = picked.get(0).path;
                        Drawable drawable;
                        // Content URIs must be opened through the resolver; plain paths are read
                        // straight from the file.
                        if (path.contains(MEDIA_URI_PREFIX)) {
                            Uri uri = Uri.parse(path);
                            InputStream inputStream = getContentResolver().openInputStream(uri);
                            drawable = Drawable.createFromStream(inputStream, path);
                            inputStream.close();
                        } else {
                            drawable = Drawable.createFromPath(path);
                        }
                        applyBackgroundDrawable(drawable);
                    } catch (OutOfMemoryError | IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 1000 && resultCode == RESULT_OK && data != null) {
            String croppedPath = data.getStringExtra("crop_file_path");
            // imagePath moves to the cropped file before decoding, so the next crop or effect
            // starts from it.
            imagePath = croppedPath;
            loadCroppedImage(croppedPath);
        } else if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            String effectPath = data.getStringExtra("effect_file");
            imagePath = effectPath;
            loadEffectImage(effectPath);
        }
        saved = false;
    }

    @Override
    public void onOpenGallery() {
        openAlbum();
    }

    @Override
    public void onOpenColorPicker() {
        // Opens at white whatever the current background is. OK goes through onColorPicked to the
        // same preview as a color swatch, and cancel changes nothing.
        ColorPickerDialogBuilder.with(this)
                .setTitle(AppResources.string.choose_color)
                .initialColor(Color.WHITE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(AppResources.string.ok, this::onColorPicked)
                .setNegativeButton(AppResources.string.cancel, (dialog, which) -> dialog.cancel())
                .build()
                .show();
    }

    @Override
    public void onBackgroundColorSelected(String colorHex) {
        applyBackgroundColor(colorHex);
    }

    @Override
    public void onBackgroundSelected(Background background) {
        // Downloaded backgrounds apply at once. Others are fetched first, with progress shown in
        // the loading dialog, then applied and refreshed in the background list.
        if (PhotoFileUtils.isBackgroundDownloaded(this, background)) {
            String path = PhotoFileUtils.getBackgroundPath(this, background);
            applyBackgroundDrawable(Drawable.createFromPath(path));
        } else {
            PhotoFileUtils.downloadBackground(this, background, new DownloadCallback() {
                @Override
                public void onDownloadFinished() {
                    loadingDialog.showReady();
                    String path = PhotoFileUtils.getBackgroundPath(FrameEditActivity.this, background);
                    Drawable drawable = Drawable.createFromPath(path);
                    applyBackgroundDrawable(drawable);
                    backgroundFragment.refreshBackground(background);
                }

                @Override
                public void onDownloadFailed(boolean isNetworkError, String message) {
                    if (isNetworkError) {
                        Toast.makeText(FrameEditActivity.this, AppResources.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                    } else {
                        // Non-network failures only switch the dialog to its error state, without
                        // the toast that a failed frame download shows.
                        loadingDialog.showError();
                    }
                }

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
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Exits at once, clearing the temp cache, when there is nothing to lose: no photo yet, or
        // the last change was saved.
        if (!hasPhoto || saved) {
            PhotoFileUtils.clearTempCache(this);
            setResult(RESULT_OK);
            finish();
        } else if (!currentType.matchesType(StickerCategoryType.UNKNOWN)) {
            // With unsaved work and a panel open, back only closes the panel, without the
            // background commit that onRightClick performs.
            hideToolsLayout();
            currentType = StickerCategoryType.UNKNOWN;
        } else {
            // Otherwise asks first: save keeps the activity open and shares, discard finishes, and
            // cancel only closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(AppResources.string.save_dialog_title)
                    .setMessage(AppResources.string.save_dialog_message)
                    .setPositiveButton(AppResources.string.save, this::onSaveExitClick)
                    .setNegativeButton(AppResources.string.discard, this::onDiscardExitClick)
                    .setNeutralButton(AppResources.string.cancel, (dialog, which) -> dialog.cancel());
            builder.create().show();
        }
    }

    @Override
    public void onTransparencyChanged(int alpha) {
        // Alpha from the transparency control goes straight onto the frame layer; ImageView image
        // alpha runs from 0 to 255.
        frameImage.setImageAlpha(alpha);
        saved = false;
    }

    @Override
    public void onBlurChanged(float blur) {
    }

    @Override
    public void onOverlayPicked(Overlay overlay) {
        // Same downloaded-or-download flow as backgrounds, ending in applyOverlay and a refresh of
        // the overlay list.
        if (PhotoFileUtils.isOverlayDownloaded(this, overlay)) {
            applyOverlay(overlay);
        } else {
            PhotoFileUtils.downloadOverlay(this, overlay, new DownloadCallback() {
                @Override
                public void onDownloadFinished() {
                    loadingDialog.showReady();
                    applyOverlay(overlay);
                    overlayPickerFragment.refreshOverlay(overlay);
                }

                @Override
                public void onDownloadFailed(boolean isNetworkError, String message) {
                    if (isNetworkError) {
                        Toast.makeText(FrameEditActivity.this, AppResources.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                    } else {
                        loadingDialog.showError();
                    }
                }

                @Override
                public void onDownloadProgress(int progress) {
                    loadingDialog.setProgress(progress);
                }

                @Override
                public void onDownloadStarted() {
                    loadingDialog.show();
                    loadingDialog.loadThumb(overlay.getThumb());
                    loadingDialog.resetState();
                }
            });
        }
    }

    @Override
    public void onPickerClosed() {
        // Closing the picker hides the overlay by zeroing its alpha but keeps overlayPath.
        overlayImage.setImageAlpha(0);
        saved = false;
    }

    @Override
    public void onSizeChanged(int size) {
        // The size value is used directly as the overlay's image alpha, in the 0 to 255 range.
        overlayImage.setImageAlpha(size);
        saved = false;
    }

    @Override
    public void onLeftClick() {
        if (currentType.matchesType(StickerCategoryType.FILTER_TYPE)) {
            // Cancelling the filter panel puts back the overlay shown when it opened.
            overlayPath = savedOverlayPath;
            Glide.with(this).load(overlayPath).into(overlayImage);
            overlayImage.setImageAlpha(savedOverlayAlpha);
        } else if (currentType.matchesType(StickerCategoryType.BACKGROUND_TYPE)) {
            // With nothing committed yet, useColorBackground is true and savedColor is white, so
            // cancelling the first background panel restores white.
            if (useColorBackground) {
                backgroundImage.setImageBitmap(null);
                backgroundImage.setBackgroundColor(Color.parseColor(savedColor));
            } else {
                Glide.with(this).load(savedDrawable).into(backgroundImage);
            }
            // The preview is dropped, so onRightClick below commits the saved background again.
            isColorBackground = useColorBackground;
            backgroundColor = savedColor;
            pendingDrawable = savedDrawable;
        }
        // Cancelling then ends like confirming: the panel is hidden and currentType is reset.
        onRightClick();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the grant result to StoragePermissions, which decides whether onStoragePermissionGranted
        // runs.
        StoragePermissions.onPermissionResult(this, requestCode, grantResults);
    }

    /**
     * Shared by both layout changes: 300 ms of bounds animation whose interpolator pulls back
     * slightly, overshoots the end and then settles.
     */
    private static Transition createBoundsTransition() {
        Transition transition = new ChangeBounds();
        transition.setDuration(300L);
        transition.setInterpolator(new AnticipateOvershootInterpolator(1.0f));
        return transition;
    }
}
