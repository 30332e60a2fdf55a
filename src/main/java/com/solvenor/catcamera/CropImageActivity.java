/*
 * Lets the user crop an image passed in the image_path extra and returns the cropped copy to the
 * caller. onCreate blocks touches, binds views, builds the ratio adapter and starts an
 * asynchronous image load; touches come back when that load completes. Ratio items, shape tabs and
 * the crop button all act on the CropImageView. Cropping writes a JPEG temp file and ends with
 * RESULT_OK and the file's path, while back or a failed save ends with RESULT_CANCELED.
 */
package com.solvenor.catcamera;

import androidx.core.content.ContextCompat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.AppResources;
import app.camera.ui.ratio.Ratio;
import app.camera.ui.ratio.RatioAdapter;
import app.camera.ui.ratio.RatioListener;
import app.config.ActionCallback;
import app.config.PhotoFileUtils;

import com.theartofdev.edmodo.cropper.CropImageView;
import com.solvenor.catcamera.commom.BaseActivity;

import java.io.File;

public class CropImageActivity extends BaseActivity implements View.OnClickListener, RatioListener {

    private static final String TAG = CropImageActivity.class.getName();
    /**
     * Paths containing this prefix are parsed as media content URIs; any other value is treated as
     * a file path.
     */
    private static final String MEDIA_URI_PREFIX = "content://media/external/images/media/";
    /**
     * Result extra key that holds the absolute path of the saved cropped JPEG.
     */
    public static final String EXTRA_CROP_FILE_PATH = "crop_file_path";

    public CropImageView cropImageView;
    public ImageView backButton;
    public ImageView cropButton;
    public TextView rectangleTab;
    public TextView ovalTab;
    public RecyclerView ratioList;
    public RatioAdapter ratioAdapter;

    private void cropAndSave() {
        // Reads the part of the loaded image inside the current crop window.
        Bitmap cropImage = cropImageView.getCroppedImage();
        // A fresh temp file is used, and the same File reference is read again in the success
        // callback to report the path.
        File file = PhotoFileUtils.createTempFile(this);
        // Quality 100 is the top JPEG quality. onSuccess returns the temp file path and closes the
        // screen.
        PhotoFileUtils.saveJpegToFile(this, cropImage, file.getAbsolutePath(), 100, new ActionCallback() {
            @Override
            public void onFailure() {
                Toast.makeText(CropImageActivity.this, AppResources.string.save_failed, Toast.LENGTH_SHORT).show();
                // A failed save shows a toast and cancels, so the caller never receives a path for
                // a file that was not written.
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onSuccess() {
                Intent data = new Intent();
                data.putExtra(EXTRA_CROP_FILE_PATH, file.getAbsolutePath());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void initRatioAdapter() {
        ratioAdapter = new RatioAdapter(this);
    }

    private void bindViews() {
        cropImageView = findViewById(AppResources.id.cropImageView);
        backButton = findViewById(AppResources.id.imgBack);
        cropButton = findViewById(AppResources.id.imgCrop);
        ratioList = findViewById(AppResources.id.recyclerRatio);
        rectangleTab = findViewById(AppResources.id.tvRectangle);
        ovalTab = findViewById(AppResources.id.tvOval);
    }

    private void setUpViews() {
        if (getIntent() != null) {
            String imageUriString = getIntent().getStringExtra("image_path");
            Uri imageUri;
            if (imageUriString.contains(MEDIA_URI_PREFIX)) {
                imageUri = Uri.parse(imageUriString);
            } else {
                imageUri = Uri.fromFile(new File(getIntent().getStringExtra("image_path")));
            }
            cropImageView.setImageUriAsync(imageUri);
            // Completion, with or without an error, re-enables touches through
            // onImageLoadComplete.
            cropImageView.setOnSetImageUriCompleteListener((view, uri, error) -> onImageLoadComplete(
                    view,
                    uri,
                    error
            ));
        }

        LinearLayoutManager llm = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        ratioList.setLayoutManager(llm);
        // The adapter must already exist here, which is why onCreate calls initRatioAdapter before
        // setUpViews.
        ratioList.setAdapter(ratioAdapter);

        cropButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        rectangleTab.setOnClickListener(this);
        ovalTab.setOnClickListener(this);

        // Rectangle is the starting shape; this call also colours its tab as selected.
        updateCropShape(CropImageView.CropShape.RECTANGLE);

    }

    private void onImageLoadComplete(CropImageView view, Uri uri, Exception error) {
        // Touches are blocked in onCreate until the image has loaded
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void updateCropShape(CropImageView.CropShape cropShape) {
        cropImageView.setCropShape(cropShape);
        // Only the chosen tab gets the selected colour and the other is reset to white, so exactly
        // one tab looks active.
        switch (cropShape) {
            case RECTANGLE:
                rectangleTab.setTextColor(ContextCompat.getColor(this, AppResources.color.text_selected));
                ovalTab.setTextColor(ContextCompat.getColor(this, android.R.color.white));
                break;
            case OVAL:
                ovalTab.setTextColor(ContextCompat.getColor(this, AppResources.color.text_selected));
                rectangleTab.setTextColor(ContextCompat.getColor(this, android.R.color.white));
                break;
        }
    }

    @Override
    public void onRatioSelected(int position) {
        // Position 0 frees the aspect ratio; any other position fixes the crop window to that
        // adapter entry, e.g. width 4 and height 3 gives a 4:3 window.
        if (position == 0) {
            cropImageView.setFixedAspectRatio(false);
        } else {
            Ratio ratio = ratioAdapter.getRatio(position);
            cropImageView.setAspectRatio(
                    ratio.getWidth(),
                    ratio.getHeight()
            );
        }
    }

    @Override
    public void onBackPressed() {
        // Cancelling tells the caller that no cropped file was produced.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.id.imgBack) {
            onBackPressed();
        } else if (id == AppResources.id.imgCrop) {
            cropAndSave();
        } else if (id == AppResources.id.tvOval) {
            updateCropShape(CropImageView.CropShape.OVAL);
        } else if (id == AppResources.id.tvRectangle) {
            updateCropShape(CropImageView.CropShape.RECTANGLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_crop_image);
        // The window ignores touches until the image finishes loading, so the crop button and tabs
        // cannot act on an empty view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        bindViews();
        // bindViews has to run first because setUpViews and updateCropShape use the bound views.
        initRatioAdapter();
        setUpViews();
    }
}
