/*
 * Loads and sizes photos: one helper decodes a content URI and applies its EXIF rotation, the
 * other scales a bitmap to fit a box while keeping its ratio.
 */
package app.image;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /** Scales the bitmap, keeping its ratio, to the largest size that fits inside size.x by size.y. */
    public static Bitmap scaleToFit(Bitmap bitmap, Point size) {
        // The smaller ratio wins so that both sides fit. A 4000×3000 bitmap in a 1000×1000 box
        // uses min(0.25, 0.333) = 0.25, giving 1000×750.
        float scale = Math.min((float) size.x / bitmap.getWidth(), (float) size.y / bitmap.getHeight());
        // Rounded sizes are clamped to at least 1 pixel, because a zero width or height cannot be
        // created.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** Decodes the image upright, as its EXIF orientation says; null when it cannot be decoded. */
    public static Bitmap loadRotatedBitmap(ContentResolver resolver, Uri uri) throws IOException {
        Bitmap bitmap;
        try (InputStream in = resolver.openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) return null;
        int orientation;
        // A second stream is opened because decoding consumed the first one; ExifInterface reads
        // the tags from the fresh stream.
        try (InputStream in = resolver.openInputStream(uri)) {
            orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }
        int degrees;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            // Normal, missing and mirrored orientations return the decoded bitmap without rotating
            // it.
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Filtering is on. For 90° and 270° the result has its width and height swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
