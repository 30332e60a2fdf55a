/*
 * Activity that loads one image off the UI thread, shows it in a GL surface and lets the user
 * reshape it with five deformer tools that share one native deform filter. Loading runs from a
 * background thread to showBitmap on the UI thread, then initDeformFilter on the GL thread, then
 * resetFilters back on the UI thread; the tool tabs do nothing until deformFilter exists. Each tab
 * detaches the other four deformers, attaches its own to the shared filter, syncs the seek bar and
 * value label, and bakes the current render in through refreshImage. shapeMode records the active
 * tool and routes seek bar, plus and minus input to it. Save renders the result, stores it in the
 * gallery and opens ShareActivity.
 */
package com.solvenor.catcamera.test;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;
import app.camera.AppResources;
import app.body.shape.ChestDeformer;
import app.body.shape.FaceDeformer;
import app.body.shape.TouchDeformer;
import app.body.shape.HipDeformer;
import app.body.shape.WaistEffect;
import app.config.StringCallback;
import app.config.PhotoFileUtils;

import com.solvenor.catcamera.ShareActivity;
import com.solvenor.storyview.widget.StoryView;

import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

import org.wysaid.nativePort.CGEDeformFilterWrapper;
import org.wysaid.nativePort.CGEImageHandler;
import org.wysaid.view.ImageGLSurfaceView;

public class BodyShapeTestActivity extends AppCompatActivity {

    /**
     * Box passed to Glide so the loaded bitmap is scaled down to fit within 1024 by 1024.
     */
    private static final int MAX_IMAGE_SIZE = 1024;
    private ImageGLSurfaceView glSurfaceView;

    /**
     * Intent extra key for the source image path; the same key carries the saved file's path to
     * ShareActivity.
     */
    public static final String EXTRA_IMAGE_PATH = "image_path";

    /**
     * Values for shapeMode: RESET and AUTO drive touchDeformer, SLIM chestDeformer, JAW
     * hipDeformer, WAIST waistFilter, LEG faceDeformer, and NONE none of them.
     */
    public @interface ShapeMode {
        int MODE_NONE = 0;
        int MODE_RESET = 1;
        int MODE_AUTO = 2;
        int MODE_SLIM = 3;
        int MODE_JAW = 4;
        int MODE_WAIST = 5;
        int MODE_LEG = 6;
    }

    public @interface ToolMode {
        int TOOL_NONE = 0;
        int TOOL_LEFT = 1;
        int TOOL_RIGHT = 2;
        int TOOL_BOTH = 3;
    }

    /**
     * Created in initDeformFilter on the GL thread. It stays null until then, or for good if
     * create returns null, and every deformer attaches to this same instance.
     */
    private CGEDeformFilterWrapper deformFilter;

    private ChestDeformer chestDeformer;
    private TouchDeformer touchDeformer;
    private HipDeformer hipDeformer;
    private WaistEffect waistFilter;
    private FaceDeformer faceDeformer;
    /**
     * Set by the tab handlers, resetFilters and the auto checkbox; it is MODE_NONE from
     * initFilters until resetFilters first runs.
     */
    @ShapeMode
    private int shapeMode;
    private SeekBar seekBar;
    private StoryView storyView;

    /**
     * Sends seek bar moves to whichever deformer shapeMode names and shows that deformer's value
     * in tv_value with two decimals, so a value of 0.5 shows as 0.50.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags apply a deformer, so the setProgress calls made when switching tabs
            // or in initViews move the bar without reshaping the image. Progress is divided by
            // 100, so 50 gives 0.5.
            if (fromUser) {
                switch (shapeMode) {
                    // RESET and AUTO both drive touchDeformer. They differ only in the mode passed to
                    // touchDeformer.setMode.
                    case ShapeMode.MODE_RESET:
                    case ShapeMode.MODE_AUTO:
                        touchDeformer.apply(progress / 100.0f);
                        ((TextView) (findViewById(AppResources.id.tv_value))).setText(String.format(Locale.US, "%.2f", touchDeformer.getValue()));
                        break;
                    case ShapeMode.MODE_SLIM:
                        chestDeformer.apply(progress / 100.0f);
                        ((TextView) (findViewById(AppResources.id.tv_value))).setText(String.format(Locale.US, "%.2f", chestDeformer.getValue()));
                        break;
                    case ShapeMode.MODE_JAW:
                        hipDeformer.apply(progress / 100.0f);
                        ((TextView) (findViewById(AppResources.id.tv_value))).setText(String.format(Locale.US, "%.2f", hipDeformer.getValue()));
                        break;
                    case ShapeMode.MODE_WAIST:
                        waistFilter.apply(progress / 100.0f);
                        ((TextView) (findViewById(AppResources.id.tv_value))).setText(String.format(Locale.US, "%.2f", waistFilter.getValue()));
                        break;
                    case ShapeMode.MODE_LEG:
                        faceDeformer.apply(progress / 100.0f);
                        ((TextView) (findViewById(AppResources.id.tv_value))).setText(String.format(Locale.US, "%.2f", faceDeformer.getValue()));
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The story view's controls are hidden while the bar is dragged and shown again on
            // release; invalidate forces the redraw.
            storyView.setShowControls(false);
            storyView.invalidate();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            storyView.setShowControls(true);
            storyView.invalidate();
        }
    };
    /**
     * Tab labels and icons listed in the same tab order; updateTabSelection recolours every entry.
     */
    private int[] textViewIds = new int[]{
            AppResources.id.tv_reset,
            AppResources.id.tv_slim,
            AppResources.id.tv_waist,
            AppResources.id.tv_jaw,
            AppResources.id.tv_leg,
    };
    private int[] imageViewIds = new int[]{
            AppResources.id.img_reset,
            AppResources.id.img_slim,
            AppResources.id.img_waist,
            AppResources.id.img_jaw,
            AppResources.id.img_leg,
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_body_shape_test);

        Toolbar mToolbar = findViewById(AppResources.id.toolbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The deformers must exist before initViews wires listeners that call them, and loading
        // starts last.
        initFilters();
        initViews();
        loadImageInBackground();
    }

    private void initFilters() {
        chestDeformer = new ChestDeformer();
        touchDeformer = new TouchDeformer();
        hipDeformer = new HipDeformer();
        waistFilter = new WaistEffect();
        faceDeformer = new FaceDeformer();
        shapeMode = ShapeMode.MODE_NONE;
    }

    private void initViews() {
        glSurfaceView = findViewById(AppResources.id.gl_surface_view);
        glSurfaceView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);

        seekBar = findViewById(AppResources.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        // fromUser is false for this call, so it only positions the bar at the midpoint and
        // applies nothing.
        seekBar.setProgress(50);

        findViewById(AppResources.id.btn_reset).setOnClickListener(this::onResetClick);
        ((CheckBox) findViewById(AppResources.id.cb_auto)).setOnCheckedChangeListener(this::onAutoCheckedChanged);

        findViewById(AppResources.id.btn_plus).setOnClickListener(this::onPlusClick);

        findViewById(AppResources.id.btn_minus).setOnClickListener(this::onMinusClick);

        // Each tab handler returns early while deformFilter is null, so taps made during loading
        // are ignored.
        findViewById(AppResources.id.btn_slim).setOnClickListener(this::applySlim);

        findViewById(AppResources.id.btn_jaw).setOnClickListener(this::applyJaw);

        findViewById(AppResources.id.btn_waist).setOnClickListener(this::applyWaist);

        findViewById(AppResources.id.btn_leg).setOnClickListener(this::applyLeg);
        storyView = findViewById(AppResources.id.story_view);
        afterInitViews();
    }

    private void afterInitViews(){

    }

    /**
     * This repeats resetFilters and then calls refreshImage. The other deformers detach before
     * touchDeformer attaches to the shared deformFilter. Like the tool tabs, it does nothing until
     * deformFilter exists.
     */
    private void onResetClick(View view) {
        if (deformFilter == null) return;
        chestDeformer.detach();
        hipDeformer.detach();
        waistFilter.detach();
        faceDeformer.detach();
        touchDeformer.attach(storyView, glSurfaceView, deformFilter);
        touchDeformer.setMode(1);
        storyView.setShapeMode(StoryView.ShapeMode.NONE);
        shapeMode = ShapeMode.MODE_RESET;
        findViewById(AppResources.id.layout_touch_controls).setVisibility(View.VISIBLE);
        findViewById(AppResources.id.layout_touch_options).setVisibility(View.VISIBLE);
        ((CheckBox) (findViewById(AppResources.id.cb_auto))).setChecked(false);
        updateTabSelection(AppResources.id.img_reset, AppResources.id.tv_reset);
        ((TextView) (findViewById(AppResources.id.tv_value))).setText(String.format(Locale.US, "%.2f", touchDeformer.getValue()));
        refreshImage();
    }

    /**
     * The other four deformers detach first so that only faceDeformer edits the shared filter.
     */
    private void applyLeg(View view) {
        if (deformFilter == null) return;
        storyView.setShapeMode(StoryView.ShapeMode.FACE);
        touchDeformer.detach();
        hipDeformer.detach();
        waistFilter.detach();
        chestDeformer.detach();
        faceDeformer.attach(storyView, glSurfaceView, deformFilter);
        faceDeformer.refresh();
        // The bar is seeded from the deformer's stored progress; 0.376 becomes 37 because the cast
        // truncates.
        seekBar.setProgress((int) (faceDeformer.getProgress() * 100));
        shapeMode = ShapeMode.MODE_LEG;
        // Touch controls and options are hidden for slider-driven tools; only the reset paths show
        // them again.
        findViewById(AppResources.id.layout_touch_controls).setVisibility(View.INVISIBLE);
        findViewById(AppResources.id.layout_touch_options).setVisibility(View.INVISIBLE);
        updateTabSelection(AppResources.id.img_leg, AppResources.id.tv_leg);
        ((TextView) (findViewById(AppResources.id.tv_value))).setText(String.format(Locale.US, "%.2f", faceDeformer.getValue()));
        // Bakes the current render into the source image; see refreshImage.
        refreshImage();
    }

    /**
     * Same sequence as applyLeg, using waistFilter and the WAIST story-view mode.
     */
    private void applyWaist(View view) {
        if (deformFilter == null) return;
        storyView.setShapeMode(StoryView.ShapeMode.WAIST);
        touchDeformer.detach();
        hipDeformer.detach();
        faceDeformer.detach();
        chestDeformer.detach();
        waistFilter.attach(storyView, glSurfaceView, deformFilter);
        waistFilter.refresh();
        seekBar.setProgress((int) (waistFilter.getProgress() * 100));
        shapeMode = ShapeMode.MODE_WAIST;
        findViewById(AppResources.id.layout_touch_controls).setVisibility(View.INVISIBLE);
        findViewById(AppResources.id.layout_touch_options).setVisibility(View.INVISIBLE);
        updateTabSelection(AppResources.id.img_waist, AppResources.id.tv_waist);
        ((TextView) (findViewById(AppResources.id.tv_value))).setText(String.format(Locale.US, "%.2f", waistFilter.getValue()));
        refreshImage();
    }

    /**
     * Same sequence with hipDeformer; the story view switches to HIP while shapeMode becomes
     * MODE_JAW.
     */
    private void applyJaw(View view) {
        if (deformFilter == null) return;
        storyView.setShapeMode(StoryView.ShapeMode.HIP);
        touchDeformer.detach();
        waistFilter.detach();
        chestDeformer.detach();
        faceDeformer.detach();
        hipDeformer.attach(storyView, glSurfaceView, deformFilter);
        hipDeformer.refresh();
        seekBar.setProgress((int) (hipDeformer.getProgress() * 100));
        shapeMode = ShapeMode.MODE_JAW;
        findViewById(AppResources.id.layout_touch_controls).setVisibility(View.INVISIBLE);
        findViewById(AppResources.id.layout_touch_options).setVisibility(View.INVISIBLE);
        updateTabSelection(AppResources.id.img_jaw, AppResources.id.tv_jaw);
        ((TextView) (findViewById(AppResources.id.tv_value))).setText(String.format(Locale.US, "%.2f", hipDeformer.getValue()));
        refreshImage();
    }

    /**
     * Same sequence with chestDeformer, except that shapeMode is set and the bar moved before
     * refresh is called.
     */
    private void applySlim(View view) {
        if (deformFilter == null) return;
        storyView.setShapeMode(StoryView.ShapeMode.CHEST);
        touchDeformer.detach();
        hipDeformer.detach();
        waistFilter.detach();
        faceDeformer.detach();
        chestDeformer.attach(storyView, glSurfaceView, deformFilter);
        seekBar.setProgress((int) (chestDeformer.getProgress() * 100));
        shapeMode = ShapeMode.MODE_SLIM;
        chestDeformer.refresh();
        findViewById(AppResources.id.layout_touch_controls).setVisibility(View.INVISIBLE);
        findViewById(AppResources.id.layout_touch_options).setVisibility(View.INVISIBLE);
        updateTabSelection(AppResources.id.img_slim, AppResources.id.tv_slim);
        ((TextView) (findViewById(AppResources.id.tv_value))).setText(String.format(Locale.US, "%.2f", chestDeformer.getValue()));
        refreshImage();
    }

    /**
     * Checked selects touchDeformer mode 0 and MODE_AUTO; unchecked selects mode 1 and MODE_RESET.
     * setChecked(false) in the reset paths re-enters here only if the box was checked.
     */
    private void onAutoCheckedChanged(CompoundButton compoundButton, boolean checked) {
        touchDeformer.setMode(checked ? 0 : 1);
        storyView.setShapeMode(StoryView.ShapeMode.NONE);
        shapeMode = checked ? ShapeMode.MODE_AUTO : ShapeMode.MODE_RESET;
    }

    /**
     * Calls touchDeformer.undo; in the slider-driven modes the click is ignored.
     */
    private void onPlusClick(View view) {
        if (shapeMode == ShapeMode.MODE_RESET || shapeMode == ShapeMode.MODE_AUTO) {
            touchDeformer.undo();
        }
    }

    /**
     * This acts only while touchDeformer is the active tool.
     */
    private void onMinusClick(View view) {
        if (shapeMode == ShapeMode.MODE_RESET || shapeMode == ShapeMode.MODE_AUTO) {
            touchDeformer.redo();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always asks first. Only Discard sets RESULT_CANCELED and finishes through the
        // superclass; Cancel's null listener just closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage(AppResources.string.discard_changes_message)
                .setPositiveButton(AppResources.string.discard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        setResult(RESULT_CANCELED);
                        BodyShapeTestActivity.super.onBackPressed();
                    }
                })
                .setNegativeButton(AppResources.string.cancel, null)
                .create()
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(AppResources.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Toolbar Up goes through the same discard dialog as Back.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (itemId == AppResources.id.action_save) {
            saveImage();
        }
        // Every item is reported as handled, including ones that match neither branch.
        return true;
    }

    private void loadImageInBackground() {
        // Glide's get() in loadImage blocks until the bitmap is ready, so loading runs on a new
        // single-thread executor instead of the UI thread.
        Executors.newSingleThreadExecutor().submit(this::loadImage);
    }

    private void loadImage() {
        String imagePath = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        try {
            Bitmap bitmap = com.bumptech.glide.Glide.with(this)
                    .asBitmap()
                    .load(imagePath)
                    .apply(RequestOptions.overrideOf(MAX_IMAGE_SIZE, MAX_IMAGE_SIZE).downsample(DownsampleStrategy.CENTER_INSIDE))
                    .submit().get();
            // Views may only be touched on the UI thread. If loading fails, the screen says so
            // and closes, as there is no image to shape.
            glSurfaceView.post(() -> showBitmap(bitmap));
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            runOnUiThread(() -> {
                Toast.makeText(this, AppResources.Strings.image_load_failed, Toast.LENGTH_SHORT).show();
                finish();
            });
        }
    }

    /**
     * Runs on the UI thread; initDeformFilter is queued with queueEvent so the native filter is
     * built on the GL thread.
     */
    private void showBitmap(Bitmap bitmap) {
        glSurfaceView.setImageBitmap(bitmap);
        glSurfaceView.queueEvent(() -> initDeformFilter(bitmap));
    }

    // Runs on the GL thread; the deform mesh is limited to 1280 px per side.
    private void initDeformFilter(Bitmap bmp) {
        int width, height;
        final int maxSide = 1280;
        int sw = bmp.getWidth(), sh = bmp.getHeight();
        // scale is the largest factor that fits both sides within 1280. A 2000×1000 source gives
        // min(0.64, 1.28) = 0.64 and a 1280×640 mesh; an 800×600 source gives 1.6, so its size is
        // kept and nothing is enlarged.
        float scale = Math.min(maxSide / (float) sw, maxSide / (float) sh);
        if (scale < 1.0f) {
            width = (int) (sw * scale);
            height = (int) (sh * scale);
        } else {
            width = sw;
            height = sh;
        }
        deformFilter = CGEDeformFilterWrapper.create(width, height, 10);

        // If create returns null, the image handler gets no filter and every tab handler keeps
        // returning early.
        if (deformFilter != null) {
            deformFilter.setUndoSteps(200);
            CGEImageHandler imageHandler = glSurfaceView.getImageHandler();
            imageHandler.setFilterWithAddres(deformFilter.getNativeAddress());
            imageHandler.processFilters();
        }
        // resetFilters touches views, so it is posted back to the UI thread.
        runOnUiThread(this::resetFilters);
    }

    /**
     * This is the starting state: the touch tool in mode 1 with the touch controls visible and auto
     * unchecked. It matches onResetClick except that it skips refreshImage and runs even when no
     * deformFilter could be made.
     */
    private void resetFilters() {
        chestDeformer.detach();
        hipDeformer.detach();
        waistFilter.detach();
        faceDeformer.detach();
        touchDeformer.attach(storyView, glSurfaceView, deformFilter);
        touchDeformer.setMode(1);
        storyView.setShapeMode(StoryView.ShapeMode.NONE);
        shapeMode = ShapeMode.MODE_RESET;
        findViewById(AppResources.id.layout_touch_controls).setVisibility(View.VISIBLE);
        findViewById(AppResources.id.layout_touch_options).setVisibility(View.VISIBLE);
        ((CheckBox) (findViewById(AppResources.id.cb_auto))).setChecked(false);
        updateTabSelection(AppResources.id.img_reset, AppResources.id.tv_reset);
        ((TextView) (findViewById(AppResources.id.tv_value))).setText(String.format(Locale.US, "%.2f", touchDeformer.getValue()));
    }

    /**
     * Each icon is tinted color_selected when its id matches and white otherwise; each label gets
     * color_selected or color_unselected the same way.
     */
    private void updateTabSelection(int selectIconId, int selectTextId) {
        for (int id : imageViewIds) {
            ((ImageView) findViewById(id)).setColorFilter(
                    id == selectIconId ? ContextCompat.getColor(this, AppResources.color.color_selected)
                            : Color.WHITE
            );
        }
        for (int id : textViewIds) {
            ((TextView) findViewById(id)).setTextColor(
                    id == selectTextId ? ContextCompat.getColor(this, AppResources.color.color_selected)
                            : ContextCompat.getColor(this, AppResources.color.color_unselected)
            );
        }
    }

    /**
     * Asks the surface for the current rendered bitmap, which is then delivered to restoreImage.
     */
    private void refreshImage() {
        glSurfaceView.getResultBitmap(this::restoreImage);
    }

    /**
     * Calls restore on the shared filter, then sets the rendered result as the displayed source
     * bitmap, so earlier edits are carried in the image pixels.
     */
    private void restoreImage(Bitmap bitmap) {
        deformFilter.restore();
        glSurfaceView.setImageBitmap(bitmap);
    }

    /**
     * Save renders the current result and passes it to shareImage.
     */
    private void saveImage() {
        glSurfaceView.getResultBitmap(this::shareImage);
    }

    private void shareImage(Bitmap bitmap) {
        // Saves at quality 100. On failure an error dialog is posted to the UI thread; on success
        // ShareActivity opens with the saved path under EXTRA_IMAGE_PATH.
        PhotoFileUtils.saveBitmapToGallery(
                this,
                bitmap,
                100,
                new StringCallback() {
                    private void showErrorDialog() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(BodyShapeTestActivity.this);
                        builder.setTitle(AppResources.string.error);
                        builder.setMessage(AppResources.string.save_failed);
                        builder.setPositiveButton(AppResources.string.ok, (dialogInterface, i) -> {
                        });
                        builder.create().show();
                    }

                    @Override
                    public void onFailure() {
                        runOnUiThread(this::showErrorDialog);
                    }

                    @Override
                    public void onSuccess(String nameWithPath) {
                        Intent intent = new Intent(BodyShapeTestActivity.this, ShareActivity.class);
                        intent.putExtra(EXTRA_IMAGE_PATH, nameWithPath);
                        startActivity(intent);
                    }
                }
        );
    }
}
