/*
 * Builds a neon photo effect: it shows a photo, outlines the person in it with ML Kit selfie
 * segmentation, and places a neon sticker split into a back half and a front half over the photo.
 * onCreate loads the sticker categories on a worker thread, then setupViews wires the pager, tabs,
 * tools and sticker views on the UI thread. The first layout pass measures the container and
 * triggers the photo load, scaling and segmentation. Picking a sticker loads both halves through
 * Glide in two zipped observables. Color, blur and transparency tools open a fragment in
 * flFeatureNeon and change both halves. The next menu item renders the container to a file and
 * opens the editor with it.
 */
package com.elrelin.neonphotoeffect.ui.neon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import app.dialog.LoadingDialog;
import app.config.ActionCallback;
import app.config.PhotoFileUtils;
import com.elrelin.neonphotoeffect.R;
import com.elrelin.neonphotoeffect.model.CategorySticker;
import com.elrelin.neonphotoeffect.model.ItemSticker;
import com.elrelin.neonphotoeffect.ui.blur.BlurNeonFragment;
import com.elrelin.neonphotoeffect.ui.color.ColorAdapter;
import com.elrelin.neonphotoeffect.ui.color.ColorFragment;
import com.elrelin.neonphotoeffect.ui.transparent.TransparentNeonFragment;
import com.elrelin.neonphotoeffect.util.GraphicOverlay;
import com.elrelin.neonphotoeffect.view.NeonPhotoToolView;
import com.darsh.multipleimageselect.models.Image;
import com.effects.common.cache.CacheManager;
import app.neon.core.data.StickerRepository;
import app.image.BitmapUtils;
import app.image.CloudStickerManager;
import app.image.FileUtils;
import app.image.MaskOverlayGraphic;
import app.image.RecyclerViewKt;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.Segmentation;
import com.google.mlkit.vision.segmentation.SegmentationMask;
import com.google.mlkit.vision.segmentation.Segmenter;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;
import com.solvenor.catcamera.PhotoEditorActivity;
import com.solvenor.catcamera.commom.BaseActivity;
import com.xiaopo.flying.sticker.NeonSticker;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for the sticker pager, the tool bar, the three tool fragments and the
 * stickers, so every UI event ends up in a method of this class.
 */
public class NeonEffectsActivity extends BaseActivity
        implements  StickerNeonAdapter.StickerClickListener,
        NeonPhotoToolView.OnToolClickListener,
        TransparentNeonFragment.TransparentListener,
        BlurNeonFragment.BlurListener,
        ColorAdapter.OnColorNeonListener,
        NeonSticker.Callback {

    /**
     * ButterKnife fills these views in onCreate, after setContentView, so they are null before
     * that call.
     */
    @BindView(R.id.clContainer)
    public ConstraintLayout mClContainer;
    @BindView(R.id.toolbarNeon)
    public Toolbar mToolbarNeon;
    @BindView(R.id.rootViewNeon)
    public ConstraintLayout mRootView;
    @BindView(R.id.viewPagerNeon)
    public ViewPager2 mViewPagerNeon;
    @BindView(R.id.neonPhotoToolView)
    public NeonPhotoToolView mNeonPhotoToolView;
    @BindView(R.id.flFeatureNeon)
    public FrameLayout mFlFeatureNeon;
    @BindView(R.id.graphic_overlay)
    public GraphicOverlay graphicOverlay;
    @BindView(R.id.tabLayoutNeon)
    public TabLayout mTabLayoutNeon;
    /**
     * The back and front views each hold at most one sticker (setSingleSticker), one for each half
     * of the chosen neon sticker.
     */
    @BindView(R.id.stickerViewBack)
    public StickerView mStickerViewBack;
    @BindView(R.id.stickerViewFront)
    public StickerView mStickerViewFront;
    @BindView(R.id.imgBackGroundNeon)
    public ImageView mImgBackGround;
    @BindView(R.id.progressBarNeon)
    public ProgressBar mProgressBar;
    /**
     * Created in onCreate and read on the worker thread for categories and on the UI thread for
     * bundled sticker paths.
     */
    private StickerRepository stickerRepository;
     /**
      * A new instance is made on each onBlurClick; it stays null until the first one.
      */
     private BlurNeonFragment blurFragment;
     private TransparentNeonFragment transparentFragment;
    /**
     * One instance is reused every time the color tool opens; its listener is set in setupViews.
     */
    private final ColorFragment colorFragment = ColorFragment.newInstance();
    /**
     * Filled from the default display in onCreate and used as the bound when scaling sticker
     * bitmaps.
     */
    private final Point screenSize = new Point();
    /**
     * Replaced as a whole on the worker thread; setupViews, tab titles and sticker lookups read it
     * afterwards.
     */
    private List<CategorySticker> categories = new ArrayList<>();

    /**
     * True while the tabs and pager sit above the tool view; handleBack, toggleTool and the tool
     * clicks change it before applyToolLayout reads it.
     */
    private boolean isDefaultLayout = true;
    /**
     * Created in setupViews, so applyToolLayout can run only after setupViews.
     */
    private ConstraintSet constraintSet;
    /**
     * Holds the sticker-loading subscriptions so onDestroy can cancel any that are still pending.
     */
    private CompositeDisposable disposables;

    /**
     * -1 means "not measured yet"; initContainerSize replaces both values with the container's
     * size once.
     */
    private float containerWidth = -1;
    private float containerHeight = -1;
    /**
     * The sticker last applied or last sent for download; a finished download is applied only if
     * it still equals this.
     */
    private ItemSticker selectedSticker;
    private LoadingDialog downloadDialog;
    /**
     * Updated on each page change, it maps a sticker position from the adapter to the category it
     * belongs to.
     */
    private int selectedCategoryIndex = 0;

    /**
     * TabLayoutMediator calls this for each tab, so a tab at position p shows the name of
     * categories[p].
     */
    private void setTabTitle(TabLayout.Tab tab, int position) {
        tab.setText(categories.get(position).getCategoryName());
    }

    // Emits an empty sticker for a half without a file: an empty name, or a cloud file not on disk.
    private void loadStickerBitmap(String path, ItemSticker sticker, ObservableEmitter<NeonSticker> emitter) throws Throwable {
        // A half with a path goes to Glide when it is bundled, or when it is a cloud file that exists.
        if (!path.isEmpty() && (FileUtils.pathExists(path) || !sticker.isCloud())) {
            // submit() starts the request, and the result comes only through this listener, which
            // emits exactly one item or one error.
            Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(path)
                    .addListener(new RequestListener<Bitmap>() {
                        // Returning true tells Glide the bitmap has been handled, so it is not
                        // also delivered to the submit target.
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                          DataSource dataSource, boolean isFirstResource) {
                            try {
                                // Fits the decoded bitmap inside the screen size before it is
                                // wrapped in a sticker.
                                Bitmap bitmap = BitmapUtils.scaleToFit(resource, screenSize);
                                // The activity is passed as the NeonSticker.Callback, along with
                                // 255 and 0f as the starting values.
                                NeonSticker stickerBitmap = new NeonSticker(bitmap, 255, 0f, NeonEffectsActivity.this);
                                emitter.onNext(stickerBitmap);
                                emitter.onComplete();
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                                emitter.onError(e);
                            }
                            return true;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException exception, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // Returning false leaves Glide's normal failure handling in place
                            // after the error is emitted.
                            emitter.onError(new Throwable("Glide load failed"));
                            return false;
                        }
                    }).submit();
        } else {
            // Emitting an empty sticker, and not nothing, gives the zip in applyStickerPair a
            // value from each half, so a one-sided sticker still completes.
            emitter.onNext(new NeonSticker());
            emitter.onComplete();
        }
    }

    /**
     * Runs on the thread started in onCreate; the repository read happens off the UI thread, and
     * setupViews must touch views, so it is posted back with runOnUiThread.
     */
    private void loadCategoriesInBackground() {
        loadCategoryList();
        runOnUiThread(NeonEffectsActivity.this::setupViews);
    }

    /**
     * Observable.create defers the Glide call until subscription, so it starts on the io scheduler
     * chosen in applyStickerPair.
     */
    private Observable<NeonSticker> createStickerObservable(final String path, final ItemSticker sticker) {
        return Observable.create(emitter -> loadStickerBitmap(path, sticker, emitter));
    }

    /**
     * Back works in stages. With the tool panel hidden, the first press in the default layout
     * moves the pager below the tool view, and the next press asks whether to exit. With the panel
     * visible, the press removes the transparent, blur or color fragment, checked in that order,
     * and falls through to the exit dialog if none is added.
     */
    private void handleBack() {
        if (mFlFeatureNeon.getVisibility() == View.GONE) {
            if (isDefaultLayout) {
                mNeonPhotoToolView.setSelectTool(NeonPhotoToolView.ToolType.NONE);
                isDefaultLayout = !isDefaultLayout;
                applyToolLayout();
            } else {
                showExitDialog();
            }
        } else {
            mNeonPhotoToolView.setSelectTool(NeonPhotoToolView.ToolType.NONE);
            if (transparentFragment != null && transparentFragment.isAdded()) {
                removeFragment(transparentFragment);
            } else if (blurFragment != null && blurFragment.isAdded()) {
                removeFragment(blurFragment);
            } else if (colorFragment != null && colorFragment.isAdded()) {
                removeFragment(colorFragment);
            }else {
                showExitDialog();
            }
        }
    }

    /**
     * Removes every tool fragment that has been created, without checking whether it is added.
     */
    private void hideAllFragments() {
        if (transparentFragment != null) removeFragment(transparentFragment);
        if (blurFragment != null) removeFragment(blurFragment);
        if (colorFragment != null) removeFragment(colorFragment);
    }

    /**
     * commitAllowingStateLoss lets the removal go through even after the activity state has been
     * saved, with no IllegalStateException.
     */
    private void removeFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * replace swaps out whatever fragment is in flFeatureNeon, so only one tool panel is shown at
     * a time.
     */
    private void showFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.flFeatureNeon, fragment);
            transaction.commit();
        }
    }

    /**
     * Sizes the container to the bitmap's aspect ratio inside the measured area: with a 1080x1500
     * container (0.72) and a 1000x500 bitmap (2.0), the bitmap is wider, so the container becomes
     * 1080 wide and 1080*500/1000 = 540 high.
     */
    private void resizeContainer(Bitmap bitmap) {
        if (bitmap != null) {
            ViewGroup.LayoutParams layoutParams = mClContainer.getLayoutParams();
            float bitmapRatio = (float) bitmap.getWidth() / bitmap.getHeight();
            float containerRatio = containerWidth / containerHeight;

            if (bitmapRatio > containerRatio) {
                layoutParams.width = (int) containerWidth;
                layoutParams.height = (int) (containerWidth * bitmap.getHeight() / bitmap.getWidth());
            } else {
                layoutParams.height = (int) containerHeight;
                layoutParams.width = (int) (containerHeight * bitmap.getWidth() / bitmap.getHeight());
            }

            mClContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * Renders mClContainer, which holds the photo, the overlay and both sticker layers, to a new
     * temp file at quality 100.
     */
    private void exportAndOpenEditor() {
        File photoFile = PhotoFileUtils.createTempFile(getApplicationContext());
        PhotoFileUtils.saveViewToFile(mClContainer, photoFile.getAbsolutePath(), 100, new ActionCallback() {
            @Override
            public void onFailure() {
                runOnUiThread(() -> Toast.makeText(NeonEffectsActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onSuccess() {
                ArrayList<Image> arrayList = new ArrayList<>();
                // The exported file goes to the editor as a one-item list under "list_image".
                // runOnUiThread keeps startActivity on the UI thread whatever thread calls onSuccess.
                arrayList.add(new Image(101L, photoFile.getName(), photoFile.getAbsolutePath(), false));
                runOnUiThread(() -> {
                    openEditor(arrayList);
                });
            }

            // The editor receives the list of images as a parcelable extra; this activity stays on
            // the back stack.
            private void openEditor(ArrayList<Image> array) {
                Intent intent = new Intent(NeonEffectsActivity.this, PhotoEditorActivity.class);
                intent.putParcelableArrayListExtra("list_image", array);
                startActivity(intent);
            }
        });
    }

    /**
     * Uses the same fit as resizeContainer, so it needs containerWidth and containerHeight to be
     * measured first. A 4000x3000 photo (1.33) in a 1080x1500 container (0.72) fits by width,
     * giving 1080 by 1080*3000/4000 = 810.
     */
    private Bitmap scaleBitmapToFit(Bitmap bitmap) {
        if (bitmap == null) return null;

        float imageW = bitmap.getWidth();
        float imageH = bitmap.getHeight();

        int resizeWidth, resizeHeight;

        if (imageW / imageH > containerWidth / containerHeight) {
            resizeWidth = (int) containerWidth;
            resizeHeight = (int) (containerWidth * imageH / imageW);
        } else {
            resizeHeight = (int) containerHeight;
            resizeWidth = (int) (containerHeight * imageW / imageH);
        }

        // The overlay first gets the original size here; loadPhotoFromPath then replaces it with
        // the scaled size.
        graphicOverlay.setImageSourceInfo((int) imageW, (int) imageH, false);
        // filter=false scales by nearest neighbor, with no smoothing.
        return Bitmap.createScaledBitmap(bitmap, resizeWidth, resizeHeight, false);
    }

    /**
     * Each call flips the layout. Back to default, it selects the neon effects tool and hides the
     * feature panel. Away from default, it clears the tool selection and leaves the panel as it
     * is.
     */
    private void toggleTool() {
        isDefaultLayout = !isDefaultLayout;
        if (isDefaultLayout) {
            applyToolLayout();
            mNeonPhotoToolView.setSelectTool(NeonPhotoToolView.ToolType.NEON_EFFECTS);
            mFlFeatureNeon.setVisibility(View.GONE);
        } else {
            applyToolLayout();
            mNeonPhotoToolView.setSelectTool(NeonPhotoToolView.ToolType.NONE);
        }
    }

    /**
     * Changes only the view's current sticker, and only when it is a NeonSticker; invalidate
     * redraws it with the new blur.
     */
    private void setStickerBlur(StickerView stickerView, float blur) {
        Sticker sticker = stickerView.getCurrentSticker();
        if (sticker instanceof NeonSticker) {
            ((NeonSticker) sticker).setBlur(blur);
            stickerView.invalidate();
        }
    }

    /**
     * An OutOfMemoryError while recoloring is only logged, and the view is redrawn either way,
     * with whatever state the sticker is left in.
     */
    private void setStickerColor(StickerView stickerView, int color) {
        Sticker sticker = stickerView.getCurrentSticker();
        if (sticker instanceof NeonSticker) {
            try {
                ((NeonSticker) sticker).setColor(color, this);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            stickerView.invalidate();
        }
    }

    /**
     * Changes the alpha of the current sticker and redraws the view; a view with no NeonSticker is
     * left alone.
     */
    private void setStickerAlpha(StickerView stickerView, int alpha) {
        Sticker sticker = stickerView.getCurrentSticker();
        if (sticker instanceof NeonSticker) {
            sticker.setAlpha(alpha);
            stickerView.invalidate();
        }
    }

    /**
     * A missing path is ignored, and so is a bitmap that fails to decode; read and memory errors
     * are logged and end the load.
     */
    private void loadPhotoFromPath(String photoPath) {
        if (photoPath == null) return;
        try {
            Uri photoUri;
            // Strings that contain the media-store content prefix are parsed as content URIs; any
            // other path is treated as a file on disk.
            if (photoPath.contains("content://media/external/images/media/")) {
                photoUri = Uri.parse(photoPath);
            } else {
                photoUri = Uri.fromFile(new File(photoPath));
            }
            // Decodes the photo through the content resolver, rotated upright by the helper.
            Bitmap bitmap = BitmapUtils.loadRotatedBitmap(getContentResolver(), photoUri);
            if (bitmap == null) return;
            // Clears any graphics already on the overlay before the new photo's mask is added.
            graphicOverlay.clearGraphics();
            bitmap = scaleBitmapToFit(bitmap);

            if (bitmap != null) {
                mImgBackGround.setImageBitmap(bitmap);
                // The overlay's source size now matches the scaled bitmap that the mask graphic is
                // drawn against.
                graphicOverlay.setImageSourceInfo(bitmap.getWidth(), bitmap.getHeight(), false);
                resizeContainer(bitmap);
                // Segmentation decodes the photo again from the URI, while the mask is drawn with
                // the scaled bitmap.
                segmentPerson(photoUri, bitmap);
            }
        } catch (IOException | OutOfMemoryError e) {
            Log.e(className, "Error retrieving saved image");
        }
    }

    // Places the sticker tabs and pager above the tool view, or moves them below it.
    private void applyToolLayout() {
        // Cloning the current constraints keeps every other view in place; only the pager and tab
        // anchors are changed below.
        constraintSet.clone(mRootView);
        if (isDefaultLayout) {
            // Default layout: the pager's bottom goes to the tool view's top and the tabs' bottom
            // to the pager's top, so the stack reads tabs, pager, tools.
            constraintSet.clear(mViewPagerNeon.getId(), ConstraintSet.BOTTOM);
            constraintSet.clear(mViewPagerNeon.getId(), ConstraintSet.TOP);
            constraintSet.clear(mTabLayoutNeon.getId(), ConstraintSet.BOTTOM);
            constraintSet.clear(mTabLayoutNeon.getId(), ConstraintSet.TOP);
            constraintSet.connect(mViewPagerNeon.getId(), ConstraintSet.BOTTOM, mNeonPhotoToolView.getId(), ConstraintSet.TOP);
            constraintSet.connect(mTabLayoutNeon.getId(), ConstraintSet.BOTTOM, mViewPagerNeon.getId(), ConstraintSet.TOP);
        } else {
            // Other layout: the tabs' and pager's tops both go to the tool view's bottom; the
            // tabs' old bottom anchor is not cleared on this branch.
            constraintSet.clear(mViewPagerNeon.getId(), ConstraintSet.BOTTOM);
            constraintSet.clear(mViewPagerNeon.getId(), ConstraintSet.TOP);
            constraintSet.connect(mTabLayoutNeon.getId(), ConstraintSet.TOP, mNeonPhotoToolView.getId(), ConstraintSet.BOTTOM);
            constraintSet.connect(mViewPagerNeon.getId(), ConstraintSet.TOP, mNeonPhotoToolView.getId(), ConstraintSet.BOTTOM);
        }
        // beginDelayedTransition must come before applyTo, so the ChangeBounds transition animates
        // the move.
        TransitionManager.beginDelayedTransition(mRootView, createBoundsTransition());
        constraintSet.applyTo(mRootView);
    }

    /**
     * Runs on the worker thread; the field gets a new list, so readers see either the old list or
     * the new one.
     */
    private void loadCategoryList() {
        categories = stickerRepository.getCategories(this);
    }

    /**
     * Resets the color picker to position 0, records the sticker, then loads the back and front
     * halves together.
     */
    private void applyStickerPair(final ItemSticker sticker) {
        if (colorFragment != null) {
            colorFragment.setSelectedPosition(0);
        }
        selectedSticker = sticker;
        Pair<String, String> stickerPaths = getStickerPaths(sticker);
        Observable<NeonSticker> backObservable = createStickerObservable(stickerPaths.first, sticker);
        Observable<NeonSticker> frontObservable = createStickerObservable(stickerPaths.second, sticker);
        // zip pairs the two halves, so both views update in the same onNext; if either half fails,
        // zip fails and neither view changes.
        Observable.zip(backObservable, frontObservable, (backSticker, frontSticker) -> {
            List<NeonSticker> list = new ArrayList<>();
            list.add(backSticker);
            list.add(frontSticker);
            return list;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<NeonSticker>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Registering the disposable lets onDestroy cancel a load that has not
                        // finished yet.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(@NonNull List<NeonSticker> stickers) {
                        NeonSticker backSticker = stickers.get(0);
                        // An empty sticker, emitted for a half without a file, is not added;
                        // that view takes the removeAllStickers() call instead.
                        if (backSticker.isEmpty()) {
                            mStickerViewBack.removeAllStickers();
                        } else {
                            mStickerViewBack.addSticker(backSticker);
                        }
                        NeonSticker frontSticker = stickers.get(1);
                        if (frontSticker.isEmpty()) {
                            mStickerViewFront.removeAllStickers();
                        } else {
                            mStickerViewFront.addSticker(frontSticker);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * The positive button is labeled "no" and only dismisses the dialog; the negative "exit"
     * button clears the cache and finishes.
     */
    private void showExitDialog() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.exit_neon_message))
                .setPositiveButton(getString(R.string.no), (dialog, which) -> dialog.dismiss())
                .setNegativeButton(getString(R.string.exit), this::exitActivity)
                .show();
    }

    /**
     * Each half gets an empty string when its name is empty, a cloud download file when the
     * sticker is a cloud sticker, or else the repository path; an empty string later produces an
     * empty sticker.
     */
    private Pair<String, String> getStickerPaths(ItemSticker sticker) {
        String backStickerPath = !sticker.getStickerBackName().isEmpty() ?
                sticker.isCloud() ? CloudStickerManager.getInstance().getStickerFile(this, sticker.getStickerType(), sticker.getFolderName(), sticker.getStickerBackName()).getAbsolutePath() : stickerRepository.getStickerPath(sticker.getStickerBackName()) : "";
        String frontStickerPath = !sticker.getStickerFrontName().isEmpty() ?
                sticker.isCloud() ? CloudStickerManager.getInstance().getStickerFile(this, sticker.getStickerType(), sticker.getFolderName(), sticker.getStickerFrontName()).getAbsolutePath() : stickerRepository.getStickerPath(sticker.getStickerFrontName()) : "";
        return new Pair<>(backStickerPath, frontStickerPath);
    }

    /**
     * A 200 ms linear ChangeBounds animation, used when the tabs and pager change place.
     */
    private Transition createBoundsTransition() {
        Transition transition = new ChangeBounds();
        transition.setDuration(200);
        transition.setInterpolator(new LinearInterpolator());
        return transition;
    }

    /**
     * SINGLE_IMAGE_MODE tells ML Kit the input is a still photo, not a stream.
     * InputImage.fromFilePath may throw IOException, which reaches the catch in loadPhotoFromPath;
     * a failed segmentation is only logged, and the photo stays without a mask.
     */
    private void segmentPerson(Uri photoUri, Bitmap bitmap) throws IOException {
        SelfieSegmenterOptions options = new SelfieSegmenterOptions.Builder()
                .setDetectorMode(SelfieSegmenterOptions.SINGLE_IMAGE_MODE)
                .build();
        Segmenter segmenter = Segmentation.getClient(options);
        InputImage image = InputImage.fromFilePath(this, photoUri);
        Task<SegmentationMask> task = segmenter.process(image);
        task.addOnSuccessListener(mask -> applySegmentationMask(bitmap, mask))
                .addOnFailureListener(Throwable::printStackTrace);
    }

    /**
     * Both layers are transparent so the photo shows through, each holds one sticker, stays
     * unlocked, and is constrained.
     */
    private void setupStickerViews() {
        mStickerViewFront.setBackgroundColor(Color.TRANSPARENT);
        mStickerViewBack.setBackgroundColor(Color.TRANSPARENT);
        mStickerViewFront.setSingleSticker(true);
        mStickerViewBack.setSingleSticker(true);
        mStickerViewBack.setLocked(false);
        mStickerViewFront.setLocked(false);
        mStickerViewFront.setConstrained(true);
        mStickerViewBack.setConstrained(true);
        mStickerViewFront.setDispatchToChild(false);
        mStickerViewBack.setDispatchToChild(false);

        // Touches on the front sticker view are forwarded to the back sticker view.
        mStickerViewFront.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onBlankAreaTouched() {
            }

            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
            }

            // Each touch on the front view is also handed to the back view, so one gesture reaches
            // both layers.
            @Override
            public void onStickerViewTouched(MotionEvent event) {
                mStickerViewBack.handleTouchEvent(event);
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
            public void onStickerDeleted(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
            }
        });
    }

    /**
     * The home arrow shows in place of a title; its click reaches onOptionsItemSelected as
     * android.R.id.home.
     */
    private void setupToolbar() {
        setSupportActionBar(mToolbarNeon);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        }
    }

    /**
     * Runs on the UI thread once the categories are loaded; tabs show only when there is more than
     * one category.
     */
    private void setupViews() {
        if (categories.size() > 1) {
            mTabLayoutNeon.setVisibility(View.VISIBLE);
        } else {
            mTabLayoutNeon.setVisibility(View.GONE);
        }

        // The listener is never removed, so it fires on every layout; initContainerSize's -1 check
        // makes only the first call do any work.
        mClContainer.getViewTreeObserver().addOnGlobalLayoutListener(NeonEffectsActivity.this::initContainerSize);
        NeonStickerViewPagerAdapter adapter = new NeonStickerViewPagerAdapter(this, stickerRepository);
        adapter.setStickerCategories(categories);
        mViewPagerNeon.setAdapter(adapter);
        // attach() builds one tab per adapter page and keeps tab and page selection in step.
        new TabLayoutMediator(mTabLayoutNeon, mViewPagerNeon, (tab, position) -> setTabTitle(tab, position)).attach();
        mViewPagerNeon.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                selectedCategoryIndex = position;
            }
        });
        RecyclerViewKt.addTouchAndScrollListener(RecyclerViewKt.getRecyclerView(mViewPagerNeon));
        // The ConstraintSet must exist before the applyToolLayout call at the end of this method.
        constraintSet = new ConstraintSet();
        mNeonPhotoToolView.setOnClickItemFeatureNeonListener(NeonEffectsActivity.this);
        colorFragment.setListener(NeonEffectsActivity.this);
        setupStickerViews();
        applyToolLayout();
        // Hides the spinner that onCreate showed while the categories were loading.
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Clears the shared cache before finishing, the same as onStop does.
     */
    private void exitActivity(DialogInterface dialog, int which) {
        CacheManager.getInstance().clearCache();
        finish();
    }

    private void applySegmentationMask(Bitmap bitmap, SegmentationMask mask) {
        // postInvalidate schedules the redraw on the UI thread, whatever thread the ML Kit success
        // callback runs on.
        graphicOverlay.addGraphic(new MaskOverlayGraphic(graphicOverlay, mask, bitmap));
        graphicOverlay.postInvalidate();
    }

    // Reads the container size once, after the first layout pass.
    private void initContainerSize() {
        // Both values are -1 until this first call, so the photo loads once even though layout
        // passes repeat.
        if (containerWidth < 0 && containerHeight < 0) {
            containerWidth = mClContainer.getWidth();
            containerHeight = mClContainer.getHeight();
            // The photo to edit comes in the "photo_path" intent extra; a missing extra gives
            // null, which loadPhotoFromPath ignores.
            String photoPath = getIntent().getStringExtra("photo_path");
            loadPhotoFromPath(photoPath);
        }
    }

    @Override
    public void onOpacityChanged(int opacity) {
    }

    @Override
    public void onColorChanged(int color) {
    }

    /**
     * The picker remembers the chosen position, and the same color goes to both halves so they
     * stay matched.
     */
    @Override
    public void onColorSelected(int color, int position) {
        colorFragment.setSelectedPosition(position);
        setStickerColor(mStickerViewFront, color);
        setStickerColor(mStickerViewBack, color);
    }

    /**
     * The panel is made visible first; the color tool opens only when the back view holds a
     * NeonSticker, and otherwise a toast asks the user to pick a sticker.
     */
    @Override
    public void onColorClick() {
        mFlFeatureNeon.setVisibility(View.VISIBLE);
        Sticker sticker = mStickerViewBack.getCurrentSticker();
        if (sticker instanceof NeonSticker) {
            mNeonPhotoToolView.setSelectTool(NeonPhotoToolView.ToolType.COLOR_FILTER);
            isDefaultLayout = false;
            applyToolLayout();
            showFragment(colorFragment);
        } else {
            Toast.makeText(this, getResources().getString(R.string.select_sticker_message), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The position is an index within the current page's category, which comes from
     * selectedCategoryIndex.
     */
    @Override
    public void onStickerSelected(int position) {
        applyStickerPair(categories.get(selectedCategoryIndex).getListSticker().get(position));
    }

    /**
     * Clears the tool selection and removes the blur panel.
     */
    @Override
    public void onFinishBlur() {
        mNeonPhotoToolView.setSelectTool(NeonPhotoToolView.ToolType.NONE);
        removeFragment(blurFragment);
    }

    /**
     * The neon effects tool toggles the layout; see toggleTool.
     */
    @Override
    public void onNeonEffectsClick() {
        toggleTool();
    }

    /**
     * The same alpha is applied to both halves.
     */
    @Override
    public void setTransparency(int transparency) {
        setStickerAlpha(mStickerViewBack, transparency);
        setStickerAlpha(mStickerViewFront, transparency);
    }

    /**
     * Without a network the method only shows a toast. Otherwise it shows the download dialog and
     * marks the sticker as downloading, and notifyItemChanged redraws its cell. Failure clears the
     * flag; success marks the sticker as downloaded. The finished sticker is applied only if
     * selectedSticker still equals it, so choosing another sticker meanwhile skips the apply.
     */
    @Override
    public void onStickerDownload(int position, StickerNeonAdapter.StickerViewHolder view, StickerNeonAdapter adapter) {
        boolean isNetworkAvailable = PhotoFileUtils.isNetworkAvailable(NeonEffectsActivity.this);
        if (isNetworkAvailable) {
            final ItemSticker sticker = categories.get(selectedCategoryIndex).getListSticker().get(position);
            downloadDialog.show();
            downloadDialog.loadThumb(sticker.getThumbnail());
            downloadDialog.resetState();
            selectedSticker = sticker;
            sticker.setDownloading(true);
            adapter.notifyItemChanged(position);

            CloudStickerManager.getInstance().downloadSticker(
                    NeonEffectsActivity.this,
                    sticker,
                    new CloudStickerManager.StickerDownloadCallback() {
                        @Override
                        public void onDownloadFailed() {
                            downloadDialog.showError();
                            sticker.setDownloading(false);
                            adapter.notifyItemChanged(position);
                        }

                        @Override
                        public void onDownloadSuccess(ItemSticker item) {
                            downloadDialog.showReady();
                            downloadDialog.setProgress(100);
                            sticker.setDownloaded(true);
                            sticker.setDownloading(false);
                            adapter.notifyItemChanged(position);
                            if (selectedSticker != null && selectedSticker.equals(item)) {
                                applyStickerPair(selectedSticker);
                            }
                        }

                        @Override
                        public void onProgress(int progress) {
                            downloadDialog.setProgress(progress);
                        }
                    }
            );
        } else {
            Toast.makeText(NeonEffectsActivity.this, R.string.message_download_no_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both halves get the same blur value.
     */
    @Override
    public void onBlurChanged(float blurValue) {
        setStickerBlur(mStickerViewFront, blurValue);
        setStickerBlur(mStickerViewBack, blurValue);
    }

    /**
     * Like onColorClick, this checks only the back view's sticker before it opens the panel.
     */
    @Override
    public void onBlurClick() {
        mFlFeatureNeon.setVisibility(View.VISIBLE);
        Sticker sticker = mStickerViewBack.getCurrentSticker();
        if (sticker instanceof NeonSticker) {
            mNeonPhotoToolView.setSelectTool(NeonPhotoToolView.ToolType.BLUR);
            isDefaultLayout = false;
            applyToolLayout();
            // The fragment starts from the back sticker's current getBlur() value, and later changes
            // go to both views.
            blurFragment = BlurNeonFragment.newInstance(((NeonSticker) sticker).getBlur());
            showFragment(blurFragment);
        } else {
            Toast.makeText(this, getResources().getString(R.string.select_sticker_message), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The system back press and the toolbar home arrow share handleBack.
     */
    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Order matters: the screen size is read before any sticker is scaled, setContentView comes
     * before ButterKnife.bind, and the repository, the disposables and the dialog exist before the
     * worker thread starts and before any callback can use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(screenSize);
        setContentView(R.layout.activity_neon_effects);
        ButterKnife.bind(this);
        disposables = new CompositeDisposable();
        stickerRepository = new StickerRepository();
        downloadDialog = new LoadingDialog(NeonEffectsActivity.this);
        setupToolbar();
        mProgressBar.setVisibility(View.VISIBLE);
        new Thread(this::loadCategoriesInBackground).start();
    }

    /**
     * Inflates the menu that holds the next item handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * clear() cancels the pending sticker loads, and dispose() stops any later additions from
     * running.
     */
    @Override
    public void onDestroy() {
        disposables.clear();
        disposables.dispose();
        super.onDestroy();
    }

    /**
     * Next exports the composition and opens the editor; home runs the same staged back handling
     * as the back button.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.next:
                exportAndOpenEditor();
                return true;
            case android.R.id.home:
                handleBack();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The shared cache is cleared every time the activity stops, not only on exit.
     */
    @Override
    public void onStop() {
        CacheManager.getInstance().clearCache();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, @NonNull PersistableBundle outPersistentState) {
    }

    /**
     * Clears the tool selection and removes the transparency panel.
     */
    @Override
    public void onFinishTransparent() {
        mNeonPhotoToolView.setSelectTool(NeonPhotoToolView.ToolType.NONE);
        removeFragment(transparentFragment);
    }

    /**
     * The color panel's back action clears the tool selection and removes the color fragment.
     */
    @Override
    public void onBackClicked() {
        mNeonPhotoToolView.setSelectTool(NeonPhotoToolView.ToolType.NONE);
        removeFragment(colorFragment);
    }

    /**
     * The fragment is created from the back sticker's alpha; if the back view has no NeonSticker,
     * a toast asks the user to pick one first.
     */
    @Override
    public void onTransparentClick() {
        mFlFeatureNeon.setVisibility(View.VISIBLE);
        Sticker sticker = mStickerViewBack.getCurrentSticker();
        if (sticker instanceof NeonSticker) {
            mNeonPhotoToolView.setSelectTool(NeonPhotoToolView.ToolType.TRANSPARENT);
            isDefaultLayout = false;
            applyToolLayout();
            // As with blur, the fragment starts from the back sticker's getAlpha() value, and changes
            // go to both views.
            transparentFragment = TransparentNeonFragment.newInstance(((NeonSticker) sticker).getAlpha());
            showFragment(transparentFragment);
        } else {
            Toast.makeText(this, getResources().getString(R.string.select_sticker_message), Toast.LENGTH_SHORT).show();
        }
    }
}
