/*
 * Lists the photos saved in one fixed media-store bucket as a three-column grid, newest first.
 * onCreate binds the adapter to the shared images list. loadImages then clears that list, shows
 * the progress bar and runs the query on a background thread; the query fills the list and posts
 * onImagesLoaded back to the UI thread, which refreshes the adapter and reveals the grid. Tapping
 * a cell opens PreviewImageActivity with the tapped position. A RESULT_OK return for that request
 * triggers a full reload, so deletions made in the preview show up here.
 */
package com.solvenor.catcamera.myphoto;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.AppResources;
import app.gallery.ImageGridAdapter;

import com.darsh.multipleimageselect.models.Image;
import com.solvenor.catcamera.commom.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ListImageActivity extends BaseActivity implements ImageGridAdapter.OnImageClickListener {

    private static final int spanCount = 3;
    private ImageGridAdapter adapter;
    /**
     * Shared with ImageGridAdapter; the list is cleared and refilled in place and never replaced,
     * so the adapter keeps reading the same list object.
     */
    private final List<Image> images = new ArrayList<>();
    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    private void showGrid() {
        this.progressBar.setVisibility(View.GONE);
        this.recyclerView.setVisibility(View.VISIBLE);
    }

    private void loadImages() {
        this.images.clear();
        showProgress();
        // The media-store query runs off the main thread; its results reach the UI only through
        // the runOnUiThread call at the end of queryImages.
        new Thread(() -> ListImageActivity.this.queryImages()).start();
    }

    private void onImagesLoaded() {
        this.adapter.notifyDataSetChanged();
        showGrid();
    }

    private void queryImages() {
        String[] projection = {"_id", "_display_name", "_data"};
        // Rows are sorted by date_added ascending and read from the last row backwards, so the
        // list ends up newest first. PreviewImageActivity runs the same query and filter, which is
        // what lets the grid position passed to it point at the same image.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "bucket_display_name = ?", new String[]{"NeonEffectPhoto"}, "date_added");
        if (cursor != null) {
            // On an empty cursor isBeforeFirst is already true, so the loop body never runs and
            // the list stays empty.
            cursor.moveToLast();
            while (!cursor.isBeforeFirst()) {
                long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
                String name = cursor.getString(cursor.getColumnIndex(projection[1]));
                String path = cursor.getString(cursor.getColumnIndex(projection[2]));
                Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                File file = new File(path);
                // Rows whose file path no longer exists on disk are skipped.
                if (file.exists()) {
                    // Add image path to array list
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // From Android Q on, the entry keeps the content URI string in place of
                        // the file path, so anything reading Image.path must accept either form.
                        this.images.add(new Image(id, name, contentUri.toString(), false));
                    } else {
                        this.images.add(new Image(id, name, path, false));
                    }
                }
                cursor.moveToPrevious();
            }
            cursor.close();
            runOnUiThread(() -> ListImageActivity.this.onImagesLoaded());
        }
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

    private void showProgress() {
        this.progressBar.setVisibility(View.VISIBLE);
        this.recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            loadImages();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activityListImage);
        setupToolbar();
        this.progressBar = findViewById(AppResources.id.progressBar);
        this.recyclerView = findViewById(AppResources.id.recyclerView);

        this.adapter = new ImageGridAdapter(this, this.images);
        this.adapter.setOnImageClickListener(this);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        loadImages();
    }

    @Override
    public void onImageClick(int position) {
        Intent intent = new Intent(this, PreviewImageActivity.class);
        intent.putExtra("position_key", position);
        // This request code must match the check in onActivityResult for the reload to happen.
        startActivityForResult(intent, 1002);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
