/*
 * Dialog that shows an image's resolution, size, name, path, MIME type and last-modified time.
 * setImageInfo must be called before the dialog is first shown, because onCreate reads the stored
 * path to fill the views. On Android Q and newer the path is parsed as a URI and resolved to a
 * file path through PhotoFileUtils; on older versions it is used directly as a file path.
 */
package app.gallery;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import app.camera.AppResources;
import app.config.PhotoFileUtils;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageInfoDialog extends Dialog {
    private long id;
    private String filePath;

    /**
     * Looks up the type from the extension in the path or URL; an unknown or missing extension
     * gives null, which leaves the format text empty.
     */
    private String getMimeType(String url){
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap myMime = MimeTypeMap.getSingleton();
            type = myMime.getMimeTypeFromExtension(extension);
        }
        return  type;
    }

    private String getImageResolution(String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The whole file is decoded at full size just to read its width and height.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        // A missing or undecodable file gives an empty string, as getImageResolutionFromUri does.
        if (bitmap == null) {
            return "";
        }
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }
    /**
     * Decodes the whole image only to read its size, and returns an empty string if the image
     * cannot be opened or decoded.
     */
    private String getImageResolutionFromUri( String uri){
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), Uri.parse(uri));
            if (bitmap == null) {
                return "";
            }
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            return w+"x"+h;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    // The size is given in kilobytes
    private String formatFileSize(float sizeKb){
        String mFileSize;
        // Above 1024 KB the size is shown in megabytes, so 2048 KB gives "2.00MB", while exactly
        // 1024 KB stays "1024.00KB".
        if(sizeKb > 1024.0f){
            mFileSize = String.format("%.02f", sizeKb / 1024) + "MB";
        }
        else {
            mFileSize = String.format("%.02f", sizeKb) + "KB";
        }
        return mFileSize;
    }

    public ImageInfoDialog(Context context) {
        super(context);
    }

    private void onCancelClicked(View view){
        cancel();
    }

    private void bindFileInfo(String filePath) {
        TextView txtResolution = findViewById(AppResources.id.txt_resolution);
        TextView txtSize = findViewById(AppResources.id.txt_size);
        TextView txtFilename = findViewById(AppResources.id.txt_filename);
        TextView txtPath = findViewById(AppResources.id.txt_path);
        TextView txtLast = findViewById(AppResources.id.txt_last_modified);
        TextView txtFormat = findViewById(AppResources.id.txt_format);
        File mFileImage;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String pathImage = PhotoFileUtils.getRealPathFromUri(getContext(), Uri.parse(filePath));
            // The value from getFileSize is divided by 1024 here, so it is treated as bytes and
            // passed on as kilobytes.
            txtSize.setText(formatFileSize(PhotoFileUtils.getFileSize(getContext(),Uri.parse(filePath))/1024f));
            txtResolution.setText(getImageResolutionFromUri(filePath));
            txtFormat.setText(getMimeType(pathImage));
            mFileImage = new File(pathImage);
        }
        else {
            mFileImage = new File(filePath);
            txtResolution.setText(getImageResolution(filePath));
            // Float division keeps the fraction, as in the Q branch: 1536 bytes show as "1.50KB".
            txtSize.setText(  formatFileSize(mFileImage.length()/1024f));
            txtFormat.setText(getMimeType(filePath));
        }
        // In both branches the name, path and date come from the File; on Q that File uses the
        // resolved path.
        txtFilename.setText(mFileImage.getName());
        txtPath.setText(mFileImage.getAbsolutePath());
        // For a missing file lastModified returns 0, so the date shown is the epoch.
        Date lastModDate = new Date(mFileImage.lastModified());
        // hh is the 1-12 hour, so 12:30 PM prints as 12:30 PM.
        DateFormat formatter = new SimpleDateFormat("yyyy MMM dd, EEE hh:mm aa", Locale.getDefault());
        String dateImage = formatter.format(lastModDate);
        txtLast.setText(dateImage);
    }

    public void setImageInfo(String filePath, long id){
        this.filePath = filePath;
        this.id = id;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a Dialog accepts window features only before
        // its content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AppResources.layout.dialog_image_info);
        setCancelable(true);
        // onCreate runs once per dialog, so a later call to setImageInfo does not refresh these
        // views.
        bindFileInfo(filePath);
        findViewById(AppResources.id.btn_cancel).setOnClickListener(view -> {
            onCancelClicked(view);
        });
    }
}
