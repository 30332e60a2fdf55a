package app.neon.editor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Process-wide helper for decoding, transforming and saving bitmaps. It keeps only the application
 * context, so the singleton does not hold on to an Activity.
 */
public class BitmapHelper {
    private static BitmapHelper instance;
    private Context appContext;

    private BitmapHelper(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * The result is always a power of two, and 1 when the image already fits. Example: a 4000x3000
     * source with 1000x750 requested gives 4, which decodes to 1000x750.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
        // height and width larger than the requested height and width.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Lazy singleton. Once created, later calls ignore their context argument.
     */
    public static BitmapHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapHelper(context);
        }

        return instance;
    }

    /**
     * Two-pass decode. Both sides come out at least the requested size unless the source is
     * smaller. Returns null if the file cannot be decoded.
     */
    public Bitmap decodeSampledFile(
            String path, int reqWidth, int reqHeight) {
        // Decode bitmap with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public Bitmap decodeSampledResource(Resources res, int resId,
                                        int reqWidth, int reqHeight) {
        // Decode bitmap with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * postScale changes the caller's matrix in place, mirroring the picture as the matrix already
     * shows it, so reusing one matrix accumulates flips: two vertical flips cancel. Returns null if
     * memory runs out.
     */
    public Bitmap flip(Bitmap source, boolean isFlipVertical, Matrix matrix) {
        // Flip using matrix scaling without rotating the bitmap.
        if (isFlipVertical) {
            matrix.postScale(1, -1);
        } else {
            matrix.postScale(-1, 1);
        }

        // recreate the new Bitmap
        Bitmap newBitMap = null;

        try {
            newBitMap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return newBitMap;
    }

    public Bitmap getBitmapFromUri(Uri uri) throws IOException {
        return MediaStore.Images.Media.getBitmap(appContext.getContentResolver(), uri);
    }

    public Point getScreenSize() {
        // Read current display size.
        Point screenSize = new Point();
        WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(screenSize);

        return screenSize;
    }

    public Bitmap extractThumbnail(Bitmap bitmap) {
        return ThumbnailUtils.extractThumbnail(bitmap, EditorConstants.THUMBNAIL_SIZE, EditorConstants.THUMBNAIL_SIZE);
    }

    /**
     * Each call adds a new entry titled "tmpBitmap" to the shared image store.
     */
    public Uri insertIntoMediaStore(Bitmap inImage) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        return Uri.parse(MediaStore.Images.Media.insertImage(appContext.getContentResolver(),
                inImage, "tmpBitmap", null));
    }

    /**
     * Every call overwrites the same tempImage.png, so an earlier returned Uri then shows the
     * newer image. Quality 100 has no effect because PNG is lossless.
     */
    public Uri saveToTempFile(Bitmap inImage) throws IOException {
        // Write the bitmap as a temp PNG file and return its file Uri.
        String root = Environment.getExternalStorageDirectory().toString();
        File file = new File(root, "tempImage.png");

        FileOutputStream out = new FileOutputStream(file);
        inImage.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.flush();
        out.close();

        return Uri.fromFile(file);
    }

    /**
     * The output takes the background's size and config. The overlay keeps its aspect ratio and is
     * fitted to the background's width when the background is landscape or square, otherwise to
     * its height, then centered. Example: a 1000x800 background with a 500x500 overlay scales the
     * overlay to 1000x1000 and draws it at (0,-100), so 100 px are clipped top and bottom.
     */
    public Bitmap overlayCentered(Bitmap backgroundImage, Bitmap overlayImage) {
        // Composite overlay image by keeping background and centering overlay.
        Bitmap bmOverlay = Bitmap.createBitmap(backgroundImage.getWidth(),
                backgroundImage.getHeight(),
                backgroundImage.getConfig());
        Canvas canvas = new Canvas(bmOverlay);

        // The 1.0f forces float division; integer division would turn 16/9 into 1.
        float backgroundAspect = (1 * backgroundImage.getWidth()) / (backgroundImage.getHeight() * 1.0f);
        float overlayAspect = (1 * overlayImage.getWidth()) / (overlayImage.getHeight() * 1.0f);

        Bitmap overlayScale = null;
        if (backgroundAspect >= 1.0f) {
            overlayScale = Bitmap.createScaledBitmap(overlayImage,
                    backgroundImage.getWidth(),
                    (int) (backgroundImage.getWidth() / overlayAspect),
                    false);
        } else {
            overlayScale = Bitmap.createScaledBitmap(overlayImage,
                    (int) (backgroundImage.getHeight() * overlayAspect),
                    backgroundImage.getHeight(),
                    false);
        }

        int overlayX = (bmOverlay.getWidth() - overlayScale.getWidth()) / 2;
        int overlayY = (bmOverlay.getHeight() - overlayScale.getHeight()) / 2;

        // The background is drawn first so the overlay lands on top of it.
        canvas.drawBitmap(backgroundImage, new Matrix(), null);

        canvas.drawBitmap(overlayScale,
                overlayX,
                overlayY,
                null);

        return bmOverlay;
    }

    /**
     * postRotate changes the caller's matrix, so the rotations add up when one matrix is reused. A
     * second call applies 180 degrees to its source.
     */
    public Bitmap rotate90(Bitmap source, Matrix matrix) {
        // Rotate bitmap 90 degrees.
        matrix.postRotate(90);

        // recreate the new Bitmap
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * maxPixels is a target pixel count, and both sides get the factor sqrt(maxPixels /
     * pixels). Example: 2000x1500 (3,000,000 px) with 1,200,000 gives a factor of about 0.632, so
     * about 1264x948. Smaller bitmaps are scaled up.
     */
    public Bitmap scaleToMax(Bitmap bitmap, int maxPixels) {
        // Scale bitmap so that its pixel count comes close to maxPixels.
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();

        float pixelCount = (1 * originalHeight * originalWidth);
        float ratio = maxPixels / pixelCount;

        double scaleRatio = Math.sqrt(ratio);

        return Bitmap.createScaledBitmap(bitmap, ((int) (originalWidth * scaleRatio)),
                ((int) (originalHeight * scaleRatio)), false);
    }

}
