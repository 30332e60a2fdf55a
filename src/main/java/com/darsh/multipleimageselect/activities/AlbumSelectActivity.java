/*
 * Lists the device's image albums from MediaStore once read-storage permission is held. It hands
 * the pick to ImageSelectActivity or to the camera, then passes the result back to its own caller.
 * The type and limit extras are read here only to be passed on to ImageSelectActivity, which keeps
 * the selection in ImagesCache. Camera clicks are handed to
 * AlbumSelectActivityPermissionsDispatcher.
 */
package com.darsh.multipleimageselect.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.darsh.multipleimageselect.R;
import com.darsh.multipleimageselect.adapters.AlbumAdapter;
import com.darsh.multipleimageselect.helpers.ImagesCache;
import com.darsh.multipleimageselect.models.Album;
import com.darsh.multipleimageselect.models.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import permissions.dispatcher.PermissionUtils;

/**
 * The picker's first screen: the device's image albums, the one with the newest image first,
 * behind a camera tile. Extras: "type" 1 picks one image, 0 several, up to "limit". An album opens
 * ImageSelectActivity; its pick (or a camera photo) comes back to the caller as RESULT_OK with
 * "images" (ArrayList<Image>).
 */
public class AlbumSelectActivity extends AppCompatActivity implements AlbumAdapter.OnAlbumClickListener {
    /**
     * The three request codes must stay distinct so that onActivityResult and
     * onRequestPermissionsResult can tell the replies apart.
     */
    private static final int REQUEST_STORAGE = 2;
    private static final int REQUEST_IMAGES = 2000;
    private static final int REQUEST_CAMERA = 2001;
    private static final String[] PERMISSION_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE"};

    private int mType;
    private int mLimit;
    private AlbumAdapter mAlbumAdapter;
    /**
     * Set just before the camera starts and read when its result comes back, to build the returned
     * image.
     */
    private File mPhotoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_select);
        // Without extras, the picker picks a single image with a limit of 9.
        mType = getIntent().getIntExtra("type", 1);
        mLimit = getIntent().getIntExtra("limit", 9);
        // A new pick starts with nothing chosen.
        ImagesCache.getInstance().clear();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.picker_select_album);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mAlbumAdapter = new AlbumAdapter(this);
        mAlbumAdapter.setOnAlbumClickListener(this);
        recyclerView.setAdapter(mAlbumAdapter);

        if (PermissionUtils.hasSelfPermissions(this, PERMISSION_STORAGE)) {
            loadAlbums();
        } else {
            // If the user grants the permission, the albums load later from
            // onRequestPermissionsResult; if the user denies it, the grid stays empty.
            ActivityCompat.requestPermissions(this, PERMISSION_STORAGE, REQUEST_STORAGE);
        }
    }

    private void loadAlbums() {
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Map<String, Album> albums = new LinkedHashMap<>();
        // Columns are read by position: 0 is the row id, 1 the file path, 2 the album name.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(2);
                // Rows come newest first, so an album's first row is its cover.
                if (!albums.containsKey(name)) {
                    // The cover uses the same path form as the album's images: a content URI on
                    // API 29 and later, a file path below that.
                    albums.put(name, new Album(name, ImageSelectActivity.imagePath(cursor.getLong(0), cursor.getString(1))));
                }
            }
            cursor.close();
        }
        // Insertion order is kept, so albums appear in the order of their newest images, newest
        // first.
        mAlbumAdapter.setAlbums(new ArrayList<>(albums.values()));
    }

    @Override
    public void onAlbumClick(String name) {
        Intent intent = new Intent(this, ImageSelectActivity.class);
        intent.putExtra("album", name);
        intent.putExtra("type", mType);
        intent.putExtra("limit", mLimit);
        // Type and limit are passed on so the album screen applies the same rules.
        startActivityForResult(intent, REQUEST_IMAGES);
    }

    @Override
    public void onCameraClick() {
        AlbumSelectActivityPermissionsDispatcher.openCameraWithPermissionCheck(this);
    }

    void openCamera() {
        mPhotoFile = ImageSelectActivity.newPhotoFile(this);
        startActivityForResult(ImageSelectActivity.captureIntent(this, mPhotoFile), REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled album pick or camera leaves this screen open.
        if (requestCode == REQUEST_IMAGES && resultCode == RESULT_OK) {
            // The album screen's result intent, with its "images" extra, goes back to the caller
            // unchanged, and this screen closes too.
            setResult(RESULT_OK, data);
            finish();
        } else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            // A photo taken from the album list is the pick, whatever the type.
            ArrayList<Image> images = new ArrayList<>();
            // The photo is returned with id 0 and its absolute file path instead of a content URI.
            images.add(new Image(0, mPhotoFile.getName(), mPhotoFile.getAbsolutePath(), false));
            Intent result = new Intent();
            result.putParcelableArrayListExtra("images", images);
            setResult(RESULT_OK, result);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE && PermissionUtils.verifyPermissions(grantResults)) {
            loadAlbums();
        }
        // Every result also goes to the dispatcher, including the storage result handled above.
        AlbumSelectActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Leaving by the up arrow sets no result, so the caller gets RESULT_CANCELED.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
