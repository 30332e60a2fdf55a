/*
 * Lets the user pick a colour filter for an image, preview it at an adjustable strength, and
 * return the result to the caller as a JPEG. Loading happens in stages. The first layout pass
 * records the container size and starts a thread that decodes the image with Glide. Then the UI
 * thread sizes the GL view and starts a second thread that builds the filter list and its
 * thumbnails. A filter choice configures the transparent ImageGLSurfaceView, whose rendered bitmap
 * comes back through bitmapCallback and replaces both the gesture preview and currentBitmap. Save
 * writes currentBitmap to a temp file and finishes with its path and the filter config as the
 * result.
 */
package com.solvenor.catcamera.frame;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.AppResources;
import app.config.ActionCallback;
import app.config.AppPrefs;
import app.config.PhotoFileUtils;
import app.dialog.LoadingDialog;
import app.neon.editor.BitmapHelper;
import app.neon.editor.FilterConfigs;
import app.sticker.DownloadCallback;
import app.camera.ui.filter.FilterAdapter;
import app.camera.ui.filter.FilterListener;

import com.alexvasilkov.gestures.views.GestureImageView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.adapter.filters.FilterItem;
import com.solvenor.catcamera.commom.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.wysaid.nativePort.CGENativeLibrary;
import org.wysaid.view.ImageGLSurfaceView;

public class EffectActivity extends BaseActivity implements FilterListener {
    public static final String EXTRA_CONFIG_KEY = "config_key";
    public static final String EXTRA_EFFECT_FILE = "effect_file";
    private float containerHeight;
    private float containerWidth;
    /**
     * Shared by applyFilter and the intensity bar. Each render result goes to postPreviewBitmap,
     * which moves it to the UI thread.
     */
    private ImageGLSurfaceView.QueryResultBitmapCallback bitmapCallback;
    private LoadingDialog downloadDialog;
    private FilterAdapter filterAdapter;
    /**
     * Registered with the native library in onCreate and also kept in this field.
     */
    public CGENativeLibrary.LoadImageCallback imageLoadCallback;
    public RecyclerView filterList;
    public SeekBar intensitySeekBar;
    /**
     * Filter strength from 0 to 1. It starts at 0.5 to match the seek bar's initial progress of
     * 50.
     */
    private float intensity;
    public ImageGLSurfaceView glSurfaceView;
    public FrameLayout previewContainer;
    public ProgressBar loadingProgress;
    public GestureImageView previewImage;
    /**
     * Filled on the filter-loading thread and handed to the adapter only afterwards, on the UI
     * thread. renderFilterThumbnail indexes it by adapter position.
     */
    private List<FilterItem> filterItems;
    /**
     * What save writes: originalBitmap until the first render arrives, then the latest rendered
     * bitmap.
     */
    private Bitmap currentBitmap;
    /**
     * Decode of the input image, requested at screen size. smallBitmap is a thumbnail made from it
     * and is the source for the list thumbnails.
     */
    private Bitmap originalBitmap;
    private Bitmap smallBitmap;
    /**
     * Cleared by onLayoutReady as it starts the load, so later layout passes do not start another.
     */
    private boolean needsLoad;
    /**
     * The config last applied. It is reapplied when the GL surface is created and returned with
     * the saved file.
     */
    private String currentFilterConfig;
    public Toolbar toolbar;

    public EffectActivity() {
        this.currentFilterConfig = "";
        this.intensity = 0.5f;
        this.needsLoad = true;
        this.filterItems = new ArrayList<>();
    }

    /**
     * Null results are dropped, so the preview keeps its previous bitmap.
     */
    private void postPreviewBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        runOnUiThread(() -> setPreviewBitmap(bitmap));
    }

    /**
     * An empty nameBitmap means an inline config; otherwise the config is BITMAP_FILTER_PREFIX
     * plus nameBitmap. The result bitmap arrives asynchronously through bitmapCallback.
     */
    private void applyFilter(FilterItem item) {
        if (TextUtils.isEmpty(item.getNameBitmap())) {
            currentFilterConfig = item.getConfig();
        } else {
            currentFilterConfig = FilterConfigs.BITMAP_FILTER_PREFIX + item.getNameBitmap();
        }
        // Config and intensity are both set before the result is requested, so the returned bitmap
        // reflects both.
        glSurfaceView.setFilterWithConfig(currentFilterConfig);
        glSurfaceView.setFilterIntensity(intensity);
        glSurfaceView.getResultBitmap(bitmapCallback);
    }

    /**
     * Fits the view inside the container and keeps the bitmap's aspect ratio. Take a 1080 by 1920
     * container (aspect 0.5625). A 4000 by 3000 bitmap (aspect 1.333) is relatively wider, so
     * width becomes 1080 and height 1080*3000/4000 = 810. A 1000 by 2000 bitmap (aspect 0.5) is
     * relatively taller, so height becomes 1920 and width 1920*1000/2000 = 960.
     */
    private void fitViewToBitmap(View view, Bitmap bitmap) {
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        float bitmapAspect = bitmapWidth / bitmapHeight;
        float containerAspect = containerWidth / containerHeight;
        if (bitmapAspect >= containerAspect) {
            lp.width = (int) containerWidth;
            lp.height = (int) (containerWidth * bitmapHeight / bitmapWidth);
        } else {
            lp.height = (int) containerHeight;
            lp.width = (int) (containerHeight * bitmapWidth / bitmapHeight);
        }
        view.setLayoutParams(lp);
    }

    private void setupToolbar() {
        setSupportActionBar(this.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * FILTER_NAMES and FILTER_TYPES are parallel arrays; FILTER_NAMES must be at least as long as
     * FILTER_TYPES.
     */
    private List<FilterItem> createBuiltinFilters() {
        List<FilterItem> builtin = new ArrayList<>();
        for (int i = 0; i < FilterConfigs.FILTER_TYPES.length; i++) {
            builtin.add(new FilterItem(FilterConfigs.FILTER_NAMES[i], FilterConfigs.FILTER_TYPES[i]));
        }
        return builtin;
    }

    /**
     * The adapter is attached empty. The list fills once loadFilters finishes on its own thread,
     * and the spinner shows until then.
     */
    private void setupFilterList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        filterAdapter = new FilterAdapter(this);
        filterList.setAdapter(filterAdapter);
        filterList.setLayoutManager(layoutManager);
        loadingProgress.setVisibility(View.VISIBLE);
        new Thread(() -> loadFilters()).start();
    }

    private void bindViews() {
        filterList = findViewById(AppResources.id.filterList);
        toolbar = findViewById(AppResources.id.toolbar);
        glSurfaceView = findViewById(AppResources.id.gLSurfaceView);
        previewImage = findViewById(AppResources.id.gestureImage);
        previewContainer = findViewById(AppResources.id.effectContainer);
        intensitySeekBar = findViewById(AppResources.id.seekBar);
        loadingProgress = findViewById(AppResources.id.progressBar);
    }

    private void onFilterListLoaded() {
        loadingProgress.setVisibility(View.GONE);
        filterAdapter.setFilters(filterItems);
    }

    /**
     * Runs off the UI thread. Built-in filters come first, then any entries stored as JSON, each
     * marked pro. Thumbnails are then rendered for all entries and matched by index, because
     * generateThumbnails returns one bitmap per item in the same order.
     */
    private void loadFilters() {
        filterItems.addAll(createBuiltinFilters());
        if (AppPrefs.hasFilter()) {
            List<FilterItem> pro = new Gson().fromJson(AppPrefs.getFilterJson(), new TypeToken<List<FilterItem>>() {
            }.getType());
            for (FilterItem item : pro) {
                item.setPro(true);
            }
            filterItems.addAll(pro);
        }
        List<Bitmap> thumbnails = generateThumbnails(filterItems);
        for (int i = 0; i < filterItems.size(); i++) {
            filterItems.get(i).setBitmap(thumbnails.get(i));
        }
        runOnUiThread(() -> onFilterListLoaded());
    }

    /**
     * Called when the GL surface is created. If decoding has not finished, originalBitmap is still
     * null here, and onPreviewLoaded sets the image on the view once it exists.
     */
    private void onSurfaceReady() {
        glSurfaceView.setImageBitmap(originalBitmap);
        glSurfaceView.setFilterIntensity(intensity);
        glSurfaceView.setFilterWithConfig(currentFilterConfig);
    }

    /**
     * Runs on the UI thread after decoding. The filter list starts only now because its thumbnails
     * are rendered from smallBitmap.
     */
    private void onPreviewLoaded() {
        fitViewToBitmap(glSurfaceView, originalBitmap);
        setupFilterList();
        if (originalBitmap != null) {
            glSurfaceView.setImageBitmap(originalBitmap);
            previewImage.setImageBitmap(originalBitmap);
        }
    }

    /**
     * Glide's get blocks, so this runs on the thread started by onLayoutReady. The key matches
     * ShareActivity.EXTRA_IMAGE_PATH. If the load fails, the trace is printed and onPreviewLoaded
     * never runs, so neither the preview nor the filter list is filled.
     */
    private void loadPreviewBitmap() {
        Point screenSize = BitmapHelper.getInstance(this).getScreenSize();
        String imagePath = getIntent().getStringExtra("image_path");
        try {
            originalBitmap = Glide.with(this).asBitmap()
                    .load(imagePath)
                    .submit(screenSize.x, screenSize.y)
                    .get();
            smallBitmap = BitmapHelper.getInstance(getApplicationContext()).extractThumbnail(originalBitmap);
            currentBitmap = originalBitmap;
            runOnUiThread(() -> onPreviewLoaded());
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every global layout pass updates the container size that fitViewToBitmap divides by.
     */
    private void onLayoutReady() {
        containerWidth = previewContainer.getWidth();
        containerHeight = previewContainer.getHeight();
        if (needsLoad) {
            needsLoad = false;
            new Thread(() -> loadPreviewBitmap()).start();
        }
    }

    /**
     * Reached only through postPreviewBitmap, on the UI thread.
     */
    private void setPreviewBitmap(Bitmap bitmap) {
        previewImage.setImageBitmap(bitmap);
        currentBitmap = bitmap;
    }


    /**
     * Always uses the bitmap-filter form at full strength on the full-size originalBitmap.
     * onDownloadFinished calls it only for entries that have a nameBitmap.
     */
    public Bitmap renderFilterThumbnail(int position) {
        FilterItem item = filterItems.get(position);
        return CGENativeLibrary.filterImage_MultipleEffects(
                originalBitmap, FilterConfigs.BITMAP_FILTER_PREFIX + item.getNameBitmap(), 1.0f);
    }

    /**
     * Built-in and already-downloaded filters apply at once. Otherwise the download listener
     * drives the dialog, then re-renders this thumbnail and applies the filter in
     * onDownloadFinished.
     */
    public void onFilterSelected(FilterItem filterItem, int position) {
        if (TextUtils.isEmpty(filterItem.getNameBitmap())) {
            applyFilter(filterItem);
        } else if (PhotoFileUtils.isFilterDownloaded(this, filterItem)) {
            applyFilter(filterItem);
        } else {
            PhotoFileUtils.downloadFilter(this, filterItem, new DownloadCallback() {
                @Override
                public void onDownloadFailed(boolean isNetworkError, String config) {
                    // A network error gets only a toast. Any other failure is shown in the dialog.
                    if (isNetworkError) {
                        Toast.makeText(EffectActivity.this, AppResources.string.no_internet, Toast.LENGTH_SHORT).show();
                    } else {
                        downloadDialog.showError();
                    }
                }

                @Override
                public void onDownloadStarted() {
                    downloadDialog.show();
                    downloadDialog.loadThumb(filterItem.getThumbnail());
                    downloadDialog.resetState();
                }

                @Override
                public void onDownloadFinished() {
                    downloadDialog.showReady();
                    // Redraws this list thumbnail after the download, then applies the filter to
                    // the preview.
                    filterAdapter.updateBitmap(position, renderFilterThumbnail(position));
                    applyFilter(filterItem);
                }

                @Override
                public void onDownloadProgress(int progress) {
                    downloadDialog.setProgress(progress);
                }
            });
        }
    }

    /**
     * Uses the same config rule as applyFilter, but at full strength on smallBitmap. The result
     * has exactly one bitmap per item, in item order.
     */
    public List<Bitmap> generateThumbnails(List<FilterItem> items) {
        List<Bitmap> bitmaps = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            String config;
            if (TextUtils.isEmpty(items.get(i).getNameBitmap())) {
                config = items.get(i).getConfig();
            } else {
                config = FilterConfigs.BITMAP_FILTER_PREFIX + items.get(i).getNameBitmap();
            }
            bitmaps.add(CGENativeLibrary.filterImage_MultipleEffects(smallBitmap, config, 1));
        }
        return bitmaps;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_effect);
        bindViews();
        setupToolbar();
        downloadDialog = new LoadingDialog(this);
        // The GL view only renders and stays invisible. The user sees the GestureImageView, which
        // bitmapCallback updates.
        glSurfaceView.setAlpha(0.0f);
        previewImage.getController().getSettings().setMaxZoom(3.0f);
        glSurfaceView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);
        glSurfaceView.setSurfaceCreatedCallback(() -> onSurfaceReady());
        // Each layout pass calls onLayoutReady, so the container size stays current. The image
        // load itself starts only once.
        previewContainer.getViewTreeObserver()
                .addOnGlobalLayoutListener(() -> onLayoutReady());
        bitmapCallback = bitmap -> postPreviewBitmap(bitmap);
        // Set before the listener is attached, so it does not trigger a render.
        intensitySeekBar.setProgress(50);
        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress from 0 to 100 maps to 0.0 to 1.0; for example, 75 gives 0.75. Each
                // change re-renders the preview.
                intensity = progress / 100.0f;
                glSurfaceView.setFilterIntensity(intensity);
                glSurfaceView.getResultBitmap(bitmapCallback);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The native filter engine asks for images by name. They are read from the app's files
        // directory, and null is returned if the file is missing or cannot be opened.
        CGENativeLibrary.setLoadImageCallback(imageLoadCallback = new CGENativeLibrary.LoadImageCallback() {
            @Override
            public Bitmap loadImage(String name, Object arg) {
                Log.i("libCGE_java", "Loading file: " + name);
                File file = new File(EffectActivity.this.getFilesDir(), name);
                if (file.exists()) {
                    try (FileInputStream fis = new FileInputStream(file)) {
                        return BitmapFactory.decodeStream(fis);
                    } catch (IOException e) {
                        Log.e("libCGE_java", "Can not open file " + name);
                        return null;
                    }
                }
                return null;
            }

            @Override
            public void loadImageOK(Bitmap bmp, Object arg) {
                // Frees the decoded bitmap's pixels once the library reports that it has loaded
                // it.
                bmp.recycle();
            }
        }, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(AppResources.menu.menu_effect, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == AppResources.id.action_save) {
            // currentBitmap is written at quality 100. On success the file path and the config in
            // use go back to the caller. On failure RESULT_CANCELED is set. Both paths finish the
            // activity.
            File file = PhotoFileUtils.createTempFile(this);
            PhotoFileUtils.saveJpegToFile(this, currentBitmap, file.getAbsolutePath(), 100,
                    new ActionCallback() {
                @Override
                public void onFailure() {
                    Toast.makeText(EffectActivity.this, AppResources.string.save_failed, Toast.LENGTH_SHORT).show();
                    setResult(RESULT_CANCELED);
                    finish();
                }

                @Override
                public void onSuccess() {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_EFFECT_FILE, file.getAbsolutePath());
                    intent.putExtra(EXTRA_CONFIG_KEY, currentFilterConfig);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
        // Returns true for every item, so the menu event counts as handled here.
        return true;
    }

    @Override
    public void onFilterClick(FilterAdapter adapter, FilterItem item, int position, View view) {
        onFilterSelected(item, position);
    }
}
