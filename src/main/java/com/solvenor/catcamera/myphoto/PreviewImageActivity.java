/*
 * Shows the same bucket of saved photos as a swipeable pager, starting at the position passed in
 * the Intent. Every load goes through startLoading: it hides the controls, shows the progress bar
 * and reloads the images list on a background thread, then calls showImage on the UI thread to
 * refresh the pager and pick a valid page. Deleting asks for confirmation, removes the current
 * image and reloads. On Android Q and later a refused delete is handed to the system for user
 * consent and retried when that returns RESULT_OK. Leaving via onBackPressed shows an interstitial
 * ad first, then finishes with RESULT_OK.
 */
package com.solvenor.catcamera.myphoto;

import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.app.WallpaperManager;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.ads.InterstitialAdManager;
import app.camera.AppResources;
import app.config.PhotoFileUtils;
import app.gallery.ImageInfoDialog;
import app.gallery.PhotoPagerAdapter;
import app.gallery.WallpaperPermissionHelper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.darsh.multipleimageselect.models.Image;
import com.solvenor.catcamera.commom.BaseActivity;
import com.solvenor.catcamera.widget.CustomViewPager;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RuntimePermissions
public class PreviewImageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Ties the consent request in deleteCurrentImage to the retry in onActivityResult.
     */
    private static final int deleteRequestCode = 121;
    public static final String TAG = PreviewImageActivity.class.getSimpleName();
    private PhotoPagerAdapter adapter;

    /**
     * Filled by loadImages and shared with PhotoPagerAdapter. Pager positions index straight into
     * this list. Each entry's path is a content URI string on Android Q and later, and a file path
     * before that.
     */
    private final List<Image> images = new ArrayList<>();

    public CustomViewPager viewPager;

    public ImageView deleteButton;
    public ImageView shareButton;
    public ImageView moreButton;

    public ProgressBar progressBar;

    public TextView emptyText;

    private void deleteCurrentImage() {
        int currentPosition = this.viewPager.getCurrentItem();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                // The path here is the content URI string stored by loadImages, and the where
                // clause narrows the delete to that row's _id. On success the list is reloaded at
                // the same index, so the next image slides into that position.
                getContentResolver().delete(Uri.parse(this.images.get(currentPosition).path), "_id = ?", new String[]{String.valueOf(this.images.get(currentPosition).id)});
                startLoading(currentPosition);
            } catch (SecurityException e) {
                // The exception's user action asks the user to allow the delete. Its result comes
                // back to onActivityResult under deleteRequestCode, which calls this method again.
                PendingIntent pendingIntent = ((RecoverableSecurityException) e).getUserAction().getActionIntent();
                try {
                    startIntentSenderForResult(pendingIntent.getIntentSender(), deleteRequestCode, null, 0, 0, 0, null);
                } catch (IntentSender.SendIntentException e2) {
                    e2.printStackTrace();
                }
            }
        } else {
            File image = new File(this.images.get(currentPosition).path);
            boolean deleted = false;
            if (image.exists()) {
                deleted = image.delete();
                // Asks the media scanner to rescan the deleted path so the media store entry for
                // it is updated.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + this.images.get(currentPosition).path)));
            }
            // The list is reloaded only when the file was actually removed; a missing file or a
            // failed delete leaves the pager as it is.
            if (deleted) {
                startLoading(currentPosition);
            }
        }
    }

    private void loadImages() {
        this.images.clear();
        String[] projection = {"_id", "_display_name", "_data"};
        // Uses the same query, ordering and existence filter as the grid in ListImageActivity, so
        // a grid position maps to the same pager index. This runs on the worker thread started by
        // startLoading.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "bucket_display_name = ?", new String[]{"NeonEffectPhoto"}, "date_added");
        if (cursor != null) {
            // Reads from the last row backwards to get newest first; an empty cursor is already
            // before the first row, so nothing is added.
            cursor.moveToLast();
            while (!cursor.isBeforeFirst()) {
                long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
                String name = cursor.getString(cursor.getColumnIndex(projection[1]));
                String path = cursor.getString(cursor.getColumnIndex(projection[2]));
                Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                File file = new File(path);
                if (file.exists()) {
                    // Add image path to array list
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        this.images.add(new Image(id, name, contentUri.toString(), false));
                    } else {
                        this.images.add(new Image(id, name, path, false));
                    }
                }
                cursor.moveToPrevious();
            }
            cursor.close();
        }
    }

    /**
     * indexImage is the page to return to once loading finishes. The pager and buttons are hidden
     * while the list is cleared and refilled on another thread, so they cannot be tapped during
     * the rebuild.
     */
    private void startLoading(int indexImage) {
        this.viewPager.setVisibility(View.GONE);
        this.deleteButton.setVisibility(View.GONE);
        this.shareButton.setVisibility(View.GONE);
        this.moreButton.setVisibility(View.GONE);
        this.emptyText.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
        new Thread(() -> PreviewImageActivity.this.refreshImage(indexImage)).start();
    }

    private void bindViews(){

        this.viewPager = findViewById(AppResources.id.viewPager);
        this.deleteButton = findViewById(AppResources.id.btnDelete);
        this.shareButton = findViewById(AppResources.id.btnShare);
        this.moreButton = findViewById(AppResources.id.btnMore);

        this.progressBar = findViewById(AppResources.id.progressBar);
        this.emptyText = findViewById(AppResources.id.emptyText);

    }

    private void showImage(int oldPosition) {
        // With no images left, only the empty text is shown; the pager and buttons stay hidden
        // from startLoading, and the progress bar is hidden in both cases.
        if (this.images.size() == 0) {
            this.emptyText.setVisibility(View.VISIBLE);
        } else {
            this.adapter.notifyDataSetChanged();
            // Clamps the old index to the last page. Example: deleting page 4 of 5 reloads 4
            // images; since 4 > 3, page 3 is shown. Deleting page 1 of 5 keeps index 1, which now
            // holds the image that followed.
            this.viewPager.setCurrentItem(oldPosition > this.images.size() - 1 ? this.images.size() - 1 : oldPosition);
            this.viewPager.setVisibility(View.VISIBLE);
            this.deleteButton.setVisibility(View.VISIBLE);
            this.shareButton.setVisibility(View.VISIBLE);
            this.moreButton.setVisibility(View.VISIBLE);
        }
        this.progressBar.setVisibility(View.GONE);
    }

    private void refreshImage(int oldPosition) {
        // Runs on the background thread; only the UI update is posted back to the main thread.
        loadImages();
        runOnUiThread(() -> PreviewImageActivity.this.showImage(oldPosition));
    }

    private boolean onMoreMenuItemClick(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == AppResources.id.actionSetWallpaper) {
            // The wallpaper item goes through WallpaperPermissionHelper instead of calling
            // setAsWallpaper directly; permission results are forwarded to the same helper in
            // onRequestPermissionsResult.
            WallpaperPermissionHelper.requestWallpaperPermission(this);
        } else if (id == AppResources.id.actionDetails) {
            showDetails();
        }
        // Returning true marks every item click as handled.
        return true;
    }

    private void onDeleteConfirmed(MaterialDialog dialog, DialogAction which) {
        deleteCurrentImage();
    }

    private void showMoreMenu() {
        PopupMenu popup = new PopupMenu(getApplicationContext(), this.moreButton);
        popup.getMenuInflater().inflate(AppResources.menu.previewMore, popup.getMenu());
        popup.setOnMenuItemClickListener(this::onMoreMenuItemClick);
        popup.show();
    }

    private void setClickListeners() {
        this.deleteButton.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
        this.moreButton.setOnClickListener(this);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(AppResources.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    private void shareCurrentImage() {
        PhotoFileUtils.shareImageAdaptive(this, this.images.get(this.viewPager.getCurrentItem()).path,null,null);
    }

    private void showDetails() {
        ImageInfoDialog imageInfo = new ImageInfoDialog(this);
        imageInfo.setImageInfo(this.images.get(this.viewPager.getCurrentItem()).path, this.images.get(this.viewPager.getCurrentItem()).id);
        imageInfo.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == deleteRequestCode && resultCode == RESULT_OK) {
            deleteCurrentImage();
        }
    }

    @Override
    public void onBackPressed() {
        // The activity finishes only from the ad's close callback, and it sets RESULT_OK there,
        // which ListImageActivity takes as its cue to reload the grid.
        InterstitialAdManager.getInstance().showInterstitial(this, new InterstitialAdManager.AdCloseListener() {
            @Override
            public void onAdClosed() {
                PreviewImageActivity.this.setResult(RESULT_OK);
                PreviewImageActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.id.btnDelete) {
            // cancelable(false) forces an explicit yes or no; only the positive button leads to
            // deleteCurrentImage.
            new MaterialDialog.Builder(this).content(AppResources.string.deleteConfirm).onPositive((dialog, which) -> PreviewImageActivity.this.onDeleteConfirmed(dialog, which)).cancelable(false).positiveText(AppResources.string.confirmYes).negativeText(AppResources.string.confirmNo).build().show();
        } else if (id == AppResources.id.btnShare) {
            shareCurrentImage();
        } else if (id == AppResources.id.btnMore) {
            showMoreMenu();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activityPreviewImage);
        bindViews();
        setupToolbar();
        setClickListeners();
        this.adapter = new PhotoPagerAdapter(this, this.images);
        this.viewPager.setAdapter(this.adapter);
        // Defaults to page 0 when no position extra is present.
        startLoading(getIntent().getIntExtra("position_key", 0));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WallpaperPermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    /**
     * The annotation marks this method for the permission library's generated SET_WALLPAPER
     * checks.
     */
    @NeedsPermission({"android.permission.SET_WALLPAPER"})
    public void setAsWallpaper() {
        Bitmap resultBitmap;
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        String imagePath = this.images.get(this.viewPager.getCurrentItem()).path;
        try {
            // The path format follows the version split in loadImages: on Q and later it is a
            // content URI read through the content resolver; before that it is a file path decoded
            // with the ARGB_8888 options.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                resultBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(imagePath));
            } else {
                resultBitmap = BitmapFactory.decodeFile(imagePath, bmOptions);
            }
            WallpaperManager.getInstance(getApplicationContext()).setBitmap(resultBitmap);
            Toast.makeText(this, AppResources.string.wallpaperSet, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            // An IOException, such as a URI that cannot be opened, is shown to the user with its
            // message appended.
            Toast.makeText(this, getString(AppResources.string.setWallpaperFailed) + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }
}
