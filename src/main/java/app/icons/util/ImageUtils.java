/*
 * Saves a bitmap: saveBitmap writes it as a PNG file, and addToGallery then asks the media scanner
 * to index that file. The stream closes on both the success and failure paths, and IO errors come
 * out unchecked.
 */
package app.icons.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    /**
     * Writes the bitmap as PNG. A write failure is thrown as IllegalStateException.
     */
    public static void saveBitmap(File file, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Asks the media scanner to index the file, so it shows in the gallery.
     */
    public static void addToGallery(Context context, File file) {
        // With no MIME types, the type is inferred from the file extension. With no callback,
        // completion is not reported.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
