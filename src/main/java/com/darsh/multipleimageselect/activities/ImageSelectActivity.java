/*
 * Shows one album's images from MediaStore. With type 1 it returns the first tap at once; with
 * type 0 it builds a multi-selection. That selection lives in ImagesCache, is shared across album
 * screens, and is mirrored by path in the horizontal strip, while the grid adapter is told about
 * each image whose selection changes. A camera photo goes through the same select step as a tapped
 * image. The static path, photo-file and capture helpers are also used by AlbumSelectActivity.
 */
package com.darsh.multipleimageselect.activities;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.darsh.multipleimageselect.R;
import com.darsh.multipleimageselect.adapters.ImageAdapter;
import com.darsh.multipleimageselect.adapters.SelectedImageAdapter;
import com.darsh.multipleimageselect.helpers.ImagesCache;
import com.darsh.multipleimageselect.models.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The images of one album (extra "album"), newest first, behind a camera tile. With "type" 1 a tap
 * returns that image; with 0 taps add to ImagesCache (up to "limit"), shown in the strip below,
 * and Done returns the selection. The result is RESULT_OK with "images" (ArrayList<Image>).
 */
public class ImageSelectActivity extends AppCompatActivity implements ImageAdapter.OnImageClickListener, SelectedImageAdapter.OnClickDelImageListener {
    private static final int REQUEST_CAMERA = 2002;

    private int mType;
    private int mLimit;
    /**
     * Holds the grid's images in display order, so a click position indexes straight into it.
     */
    private List<Image> mImages = new ArrayList<>();
    private ImageAdapter mImageAdapter;
    private SelectedImageAdapter mSelectedImageAdapter;
    private RecyclerView mRvSelectedImage;
    private File mPhotoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_select);
        String album = getIntent().getStringExtra("album");
        mType = getIntent().getIntExtra("type", 1);
        mLimit = getIntent().getIntExtra("limit", 9);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(album);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mImageAdapter = new ImageAdapter(this);
        mImageAdapter.setOnImageClickListener(this);
        recyclerView.setAdapter(mImageAdapter);

        mRvSelectedImage = findViewById(R.id.rvSelectedImage);
        mRvSelectedImage.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mSelectedImageAdapter = new SelectedImageAdapter(this);
        mSelectedImageAdapter.setOnClickDelImageListener(this);
        mRvSelectedImage.setAdapter(mSelectedImageAdapter);
        if (mType == 0) {
            // The selection made in other albums is kept in ImagesCache and shown again here.
            List<String> paths = new ArrayList<>();
            for (Image image : ImagesCache.getInstance().getImages()) {
                paths.add(image.path);
            }
            mSelectedImageAdapter.setImages(paths);
            // Done returns a copy of the cache as it stands, including picks made in other albums.
            findViewById(R.id.btnDone).setOnClickListener(v -> returnImages(new ArrayList<>(ImagesCache.getInstance().getImages())));
        } else {
            // A single pick returns on the first tap, so the selection strip and the Done button
            // are hidden.
            findViewById(R.id.layoutSelected).setVisibility(View.GONE);
        }

        loadImages(album);
    }

    private void loadImages(String album) {
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA};
        // Only rows whose album name equals the given one are read, newest first; columns are 0
        // id, 1 display name, 2 data path.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?", new String[]{album}, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                mImages.add(new Image(id, cursor.getString(1), imagePath(id, cursor.getString(2)), false));
            }
            cursor.close();
        }
        mImageAdapter.setImages(mImages);
    }

    /**
     * As in My Photos: from API 29 on the content URI of the row, below it the file path.
     */
    static String imagePath(long id, String data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // For example, row 42 becomes the external images content URI with 42 appended as its
            // id.
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id).toString();
        }
        return data;
    }

    /**
     * A new file in cache/tmp (the folder PhotoFileUtils.clearTempCache empties) and the camera
     * intent that writes into it through the app's FileProvider.
     */
    static File newPhotoFile(Context context) {
        File dir = new File(context.getCacheDir(), "tmp");
        dir.mkdirs();
        // The file is named by the current time in milliseconds with a .jpg suffix; it is not
        // created here, because the camera writes it.
        return new File(dir, System.currentTimeMillis() + ".jpg");
    }

    static Intent captureIntent(Context context, File file) {
        // The authority must match a FileProvider declared for the app, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, "com.elrelin.neonphotoeffect.provider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // EXTRA_OUTPUT makes the camera write the full photo into the file, and the write grant
        // lets the camera app write through the URI, so the result intent's data is never read.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    @Override
    public void onCameraClick() {
        ImageSelectActivityPermissionsDispatcher.takePhotoWithPermissionCheck(this);
    }

    void takePhoto() {
        mPhotoFile = newPhotoFile(this);
        startActivityForResult(captureIntent(this, mPhotoFile), REQUEST_CAMERA);
    }

    @Override
    public void onImageClick(int position) {
        // The position indexes mImages, the list the grid adapter was given.
        select(mImages.get(position));
    }

    private void select(Image image) {
        if (mType == 1) {
            ArrayList<Image> images = new ArrayList<>();
            images.add(image);
            returnImages(images);
            return;
        }
        // With a limit of 9 and nine images already held, a tenth tap only shows the limit message
        // and changes nothing.
        if (ImagesCache.getInstance().getImages().size() >= mLimit) {
            Toast.makeText(this, getString(R.string.picker_limit, mLimit), Toast.LENGTH_SHORT).show();
            return;
        }
        // The cache and the strip are appended together, so their indices stay aligned for onDel.
        ImagesCache.getInstance().add(image);
        mSelectedImageAdapter.addImage(image.path);
        mRvSelectedImage.scrollToPosition(mSelectedImageAdapter.getItemCount() - 1);
        mImageAdapter.notifyImage(image);
    }

    @Override
    public void onDel(int position) {
        // The strip and ImagesCache hold the selection in the same order.
        if (position >= 0) {
            // Both lists drop the same index, and the image removed from the cache is the one the
            // grid is told about.
            Image image = ImagesCache.getInstance().remove(position);
            mSelectedImageAdapter.remove(position);
            mImageAdapter.notifyImage(image);
        }
    }

    private void returnImages(ArrayList<Image> images) {
        Intent data = new Intent();
        // The list travels as a Parcelable extra, so Image must be Parcelable.
        data.putParcelableArrayListExtra("images", images);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            // The photo has id 0 and its absolute file path. With type 1 it is returned at once;
            // with type 0 it joins the selection if the limit allows.
            select(new Image(0, mPhotoFile.getName(), mPhotoFile.getAbsolutePath(), false));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // All permission results go to ImageSelectActivityPermissionsDispatcher.
        ImageSelectActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow leaves without a result; with type 0 the picks stay in ImagesCache, so
            // another album can add to them.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
