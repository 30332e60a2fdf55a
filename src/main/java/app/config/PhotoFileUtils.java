/*
 * Saves bitmaps and captured views as JPEG files or MediaStore images, shares the saved images
 * through send intents, and downloads named assets into the app's private files directory. Each
 * save method follows the same sequence: get or render a bitmap, open an output stream, compress
 * into it, announce the result to the media scanner, report through a callback, then close the
 * stream in finally. The static photoDir is shared state: ensurePhotoDir sets it, and newPhotoPath
 * calls ensurePhotoDir when it is unset or missing, so gallery saves below Android 10 depend on
 * it. The download, is*Downloaded and get*Path helpers all resolve the same file name under
 * getFilesDir(), so an asset's local name links its download to its later lookup.
 */
package app.config;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.FileProvider;

import com.neoneffect.app.R;
import app.sticker.DownloadCallback;

import com.solvenor.catcamera.ShareActivity;
import com.solvenor.catcamera.adapter.filters.FilterItem;
import com.solvenor.catcamera.adapter.sticker.models.StickerIcon;
import com.solvenor.catcamera.frame.models.Background;
import com.solvenor.catcamera.frame.models.Frame;
import com.solvenor.catcamera.frame.models.Overlay;
import com.xiaopo.flying.puzzle.PuzzleView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

/**
 * All members are static, and photoDir is the only field, so every caller in the process shares
 * it.
 */
public class PhotoFileUtils {

    // photo
    public static File photoDir;
    /**
     * Writes bitmap to jpegPath as a JPEG, overwriting any existing file because the stream is
     * opened with append set to false, then asks the media scanner to index it. quality is passed
     * unchanged to Bitmap.compress, which takes 0 to 100. The bitmap is not recycled here, so the
     * caller still owns it and may keep drawing it.
     */
    public static void saveJpegToFile(Context context, Bitmap bitmap, String jpegPath, int quality, ActionCallback actionCallback) {
        if (!TextUtils.isEmpty(jpegPath) && bitmap != null) {
            FileOutputStream outputStream = null;
            File jpegFile = new File(jpegPath);
            try {
                outputStream = new FileOutputStream(jpegFile, false);
                // The boolean returned by compress is not checked; only a FileNotFoundException
                // from opening the stream leads to onFailure.
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                // ACTION_MEDIA_SCANNER_SCAN_FILE with the file URI lets the media store index the
                // new image, so gallery apps can list it.
                context.getApplicationContext()
                        .sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(jpegFile)));

                if (actionCallback != null) {
                    actionCallback.onSuccess();

                }
            } catch (FileNotFoundException e) {
                // Failure paths report through onFailure, success through onSuccess; callers
                // must listen accordingly.
                e.printStackTrace();
                if (actionCallback != null) actionCallback.onFailure();
            } finally {
                // Closing in finally runs on both the success and the failure path. A close error
                // is only logged and does not change the callback that has already fired.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // An empty path or null bitmap writes nothing and reports through onFailure.
            if (actionCallback != null) actionCallback.onFailure();
        }
    }

    /**
     * Renders the view into a new bitmap through captureView and writes it as a JPEG to jpegPath.
     * Unlike saveJpegToFile, this method owns the captured bitmap and recycles it in finally, so
     * callers never receive it. The media scan is sent through the view's own context.
     */
    public static void saveViewToFile(View view, String jpegPath, int quality, ActionCallback actionCallback) {
        if (TextUtils.isEmpty(jpegPath)) {
            if (actionCallback != null) {
                actionCallback.onFailure();
            }
            // Returning here, before any stream is opened, leaves the file system untouched when
            // the path is empty.
            return;
        }
        FileOutputStream outputStream = null;
        File jpegFile = new File(jpegPath);
        Bitmap bitmap = null;

        try {
            try {
                // An OutOfMemoryError leaves bitmap null. The file is still opened and truncated,
                // and onSuccess still fires.
                bitmap = PhotoFileUtils.captureView(view);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                bitmap = null;
            }

            // The single-argument FileOutputStream constructor truncates an existing file instead
            // of appending to it.
            outputStream = new FileOutputStream(jpegFile);

            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            }

            view.getContext()
                    .sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(jpegFile)));

            if (actionCallback != null) {
                actionCallback.onSuccess();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (actionCallback != null) {
                actionCallback.onFailure();
            }
        } finally {
            // The bitmap never leaves this method, so recycling it here frees its pixel memory at
            // once without affecting any other code.
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores bitmap as a JPEG in the shared Pictures/NeonEffectPhoto folder and reports where it
     * went: a content URI string on Android 10 (Q) and up, or an absolute file path below that.
     * shareImageAdaptive splits on the same version check, so this callback value can be passed
     * straight to it. The bitmap is not recycled.
     */
    public static void saveBitmapToGallery(Context context, Bitmap bitmap, int quality, StringCallback actionCallback) {
        OutputStream outputStream = null;
        String filePath = "";

        try {
            // From Q on, apps write to shared storage through MediaStore rather than file paths,
            // so a row is inserted with a relative path and the stream comes from the resolver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The name is unique per millisecond of save time.
                String title = "NeonEffectPhoto_" + System.currentTimeMillis() + ".jpg";
                ContentResolver resolver = context.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, title);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "NeonEffectPhoto");
                // insert creates the MediaStore row and returns its content URI. openOutputStream
                // then writes the pixel data into the file behind that row.
                Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                outputStream = resolver.openOutputStream(imageUri);

                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                }
                // No scan broadcast is sent in this branch because the MediaStore insert already
                // registers the image.
                if (actionCallback != null) actionCallback.onSuccess(imageUri.toString());
            } else {
                // Below Q the target comes from newPhotoPath, which creates the photo directory on
                // demand and names the file by the current millisecond time.
                filePath = newPhotoPath();
                if (TextUtils.isEmpty(filePath)) {
                    if (actionCallback != null) actionCallback.onFailure();
                    return;
                }
                File jpegFile = new File(filePath);
                outputStream = new FileOutputStream(jpegFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                context.getApplicationContext()
                        .sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(jpegFile)));

                if (actionCallback != null) actionCallback.onSuccess(filePath);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (actionCallback != null) actionCallback.onFailure();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Captures the view and saves it the same way saveBitmapToGallery does, with the same result
     * of a URI or a path. It also owns the captured bitmap and recycles it. In both branches the
     * success callback fires before the media scan broadcast is sent.
     */
    public static void saveViewToGallery(View view, int quality, StringCallback actionCallback) {
        Bitmap bitmap = null;
        OutputStream outputStream = null;
        try {
            try {
                // If capture runs out of memory, bitmap stays null. The gallery entry or file is
                // still created but left empty, and success is still reported.
                bitmap = PhotoFileUtils.captureView(view);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                bitmap = null;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String title = "NeonEffectPhoto_" + System.currentTimeMillis() + ".jpg";
                ContentResolver resolver = view.getContext().getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, title);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "NeonEffectPhoto");
                Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                outputStream = resolver.openOutputStream(imageUri);
                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                }
                if (actionCallback != null) {
                    actionCallback.onSuccess(imageUri.toString());
                }
                // On Q and up the scan broadcast carries the content URI rather than a file URI.
                view.getContext()
                        .sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
            } else {
                String filePath = newPhotoPath();
                if (TextUtils.isEmpty(filePath)) {
                    if (actionCallback != null) actionCallback.onFailure();
                    return;
                }
                File jpegFile = new File(filePath);
                outputStream = new FileOutputStream(jpegFile);

                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                }
                if (actionCallback != null) actionCallback.onSuccess(filePath);

                view.getContext()
                        .sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(jpegFile)));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (actionCallback != null) actionCallback.onFailure();
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the bitmap as PNG to a fixed tmp.png in the private files directory and returns that
     * file. PNG is lossless, so compress ignores the quality value of 100. Each call overwrites
     * the previous temp file, so a caller must use or copy the result before the next call. IO
     * errors propagate to the caller.
     */
    public static File saveTempPng(Context context, Bitmap bitmap) throws IOException {
        File outputDir = context.getFilesDir();
        File outputFile = new File(outputDir, "tmp.png");
        FileOutputStream outputStream = new FileOutputStream(outputFile);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        outputStream.close();
        return outputFile;
    }

    /**
     * Works like saveViewToFile but captures through capturePuzzle. There is no OutOfMemoryError
     * catch here. If capture fails that way, the stream is still null, finally has nothing to
     * close, and the error leaves the method without either callback.
     */
    public static void savePuzzleToFile(PuzzleView puzzleView, String jpegPath, int quality, ActionCallback actionCallback) {
        if (TextUtils.isEmpty(jpegPath)) {
            if (actionCallback != null) {
                actionCallback.onFailure();
            }
            return;
        }
        FileOutputStream outputStream = null;
        File jpegFile = new File(jpegPath);
        Bitmap bitmap = null;

        try {
            bitmap = PhotoFileUtils.capturePuzzle(puzzleView);

            outputStream = new FileOutputStream(jpegFile);

            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);

            puzzleView.getContext()
                    .sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(jpegFile)));

            if (actionCallback != null) {
                actionCallback.onSuccess();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (actionCallback != null) {
                actionCallback.onFailure();
            }
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // share image file
    public static void shareImage(Activity activity, String uriPath, String packagePkg, ShareActivity.ShareCallback actionCallback) {
        // uriPath must name an existing local file. Otherwise the method returns without starting
        // anything and without calling the callback.
        File fileWithinMyDir = new File(uriPath);
        if (!fileWithinMyDir.exists()) {
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // FileProvider turns the file into a content URI under the app's provider authority.
        // Together with FLAG_GRANT_READ_URI_PERMISSION, this lets the receiving app read the file.
        // getUriForFile throws if the authority or the file's location does not match a configured
        // provider path.
        Uri fileUri = FileProvider.getUriForFile(activity, "com.elrelin.neonphotoeffect.provider", fileWithinMyDir);
        share.putExtra(Intent.EXTRA_STREAM, fileUri);
        share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share_subject));
        // With a package name set, the intent can only resolve to that one app. With null, any app
        // that handles image/jpeg sends can receive it.
        if (packagePkg != null) {
            share.setPackage(packagePkg);
        }
        share.putExtra(Intent.EXTRA_TEXT, "Photo made by\n https://play.google.com/store/apps/details?id=com.elrelin.neonphotoeffect");
        // resolveActivity checks for a handler before starting. onComplete is the only signal the
        // caller gets, and it fires only when no handler is found, never after a successful start.
        if (share.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share_chooser_title)));
        } else {
            if (actionCallback != null) actionCallback.onComplete();
        }
    }

    // share image file; on Android 10+ the path is a content URI string
    public static void shareImageAdaptive(Activity activity, String uriPath, String packagePkg, ShareActivity.ShareCallback actionCallback) {
        // The two branches below match the two result forms of saveBitmapToGallery and
        // saveViewToGallery. That lets their callback value be passed here unchanged.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // A MediaStore URI can be shared as it is, so no FileProvider wrapping is done. This
            // branch also does not check whether the URI exists.
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse(uriPath));
        } else {
            File fileWithinMyDir = new File(uriPath);
            if (!fileWithinMyDir.exists()) {
                return;
            }
            Uri fileUri = FileProvider.getUriForFile(activity, "com.elrelin.neonphotoeffect.provider", fileWithinMyDir);
            share.putExtra(Intent.EXTRA_STREAM, fileUri);
        }
        share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share_subject));
        if (packagePkg != null) {
            share.setPackage(packagePkg);
        }
        share.putExtra(Intent.EXTRA_TEXT, "Photo made by\n https://play.google.com/store/apps/details?id=com.elrelin.neonphotoeffect");
        // On Android 11 and up, package visibility rules can make resolveActivity return null even
        // when a handler exists. So this branch starts the named app (or, with none named, the
        // chooser) directly and treats ActivityNotFoundException as the no-handler case. The
        // chooser itself always resolves, so a missing app is only seen when started by name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                activity.startActivity(packagePkg != null ? share : Intent.createChooser(share, activity.getString(R.string.share_chooser_title)));
            } catch (ActivityNotFoundException e) {
                if (actionCallback != null) actionCallback.onComplete();
            }
        } else {
            if (share.resolveActivity(activity.getPackageManager()) != null) {
                // Below R the chooser is always used, even when a package is set. The package set
                // on share still applies to the wrapped intent.
                activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share_chooser_title)));
            } else {
                if (actionCallback != null) actionCallback.onComplete();
            }
        }
    }

    // capture view
    public static Bitmap captureView(View view) throws OutOfMemoryError {
        // Draws the view into a new ARGB_8888 bitmap at the view's current size, so the view must
        // be laid out: a width or height of 0 makes createBitmap throw IllegalArgumentException.
        // invalidate only schedules a later redraw; the capture itself comes from the synchronous
        // draw onto the canvas below. The caller owns the returned bitmap.
        view.invalidate();
        // ARGB_8888 uses 4 bytes per pixel, so a 1080 by 1920 view needs 1080 * 1920 * 4 =
        // 8,294,400 bytes. This is the allocation that can raise the OutOfMemoryError the
        // view-saving callers catch.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Captures a PuzzleView like captureView, but calls clearHandling first so the bitmap is drawn
     * after that reset. A zero-sized view makes createBitmap throw, and the caller owns the
     * result.
     */
    public static Bitmap capturePuzzle(PuzzleView puzzleView) {
        puzzleView.clearHandling();
        puzzleView.invalidate();
        Bitmap bitmap = Bitmap.createBitmap(puzzleView.getWidth(), puzzleView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        puzzleView.draw(canvas);
        return bitmap;
    }

    /**
     * Points photoDir at NeonEffectPhoto under the public Pictures directory, or under the
     * external storage root when Pictures is null, and creates the folder if it is missing. The
     * mkdirs result is not checked, so newPhotoPath checks photoDir's existence again on every
     * call.
     */
    public static void ensurePhotoDir() {
        File parentDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (parentDir == null) {
            parentDir = Environment.getExternalStorageDirectory();
        }
        photoDir = new File(parentDir, "NeonEffectPhoto");
        if (photoDir.exists()) {
            photoDir.list();
        } else {
            photoDir.mkdirs();
        }
    }
    /**
     * Returns a File in cache/tmp named by the current time in milliseconds, creating that folder
     * if needed. The file itself is not created on disk. clearTempCache empties the same folder.
     */
    public static File createTempFile(Context context ) {
        File  dir = new File( context.getCacheDir().getAbsolutePath(),"tmp");

        if (!dir.exists()){
            dir.mkdirs();
        }

        return new File(dir, String.valueOf(new Date().getTime()));
    }

    /**
     * Deletes the files directly inside cache/tmp on a new thread, so the call returns before
     * deletion finishes. A non-empty subdirectory stays, because File.delete does not remove
     * directories that still have contents.
     */
    public static void clearTempCache(Context context) {
        new Thread(()->{
            File  dir = new File( context.getCacheDir(),"tmp");
            if (dir.exists()){
                File[] files = dir.listFiles();
                if (files.length >0){
                    for (File file:files){
                        file.delete();
                    }
                }
            }
        }).start();
    }

    /**
     * Downloads pathFileOnline to getFilesDir()/fileNameLocal on a new thread and copies it in 1
     * KB chunks. Progress, finish and failure are posted to the UI thread through runOnUiThread.
     * The local name is what the is*Downloaded and get*Path helpers look up afterwards.
     */
    public static void downloadFile(Activity activity, String fileNameLocal, String pathFileOnline, DownloadCallback actionCallback) {
        // With no connected network, onDownloadFailed(true, "") fires on the calling thread and no
        // thread is started. Otherwise onDownloadStarted fires first, also on the calling thread.
        if (!isNetworkAvailable(activity)) {
            if (actionCallback != null) {
                actionCallback.onDownloadFailed(true, "");
            }
            return;
        } else {
            if (actionCallback != null) {
                actionCallback.onDownloadStarted();
            }
        }
        new Thread(() -> {
            try {
                URL url = new URL(pathFileOnline);
                URLConnection conn = url.openConnection();
                // The length comes from this first connection and is -1 when the server sends
                // none. The data itself is read from a second stream opened by url.openStream.
                int contentLength = conn.getContentLength();


                // 8192 is the BufferedInputStream's buffer size; each read into the 1024-byte
                // array is served from that buffer.
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // This constructor opens in overwrite mode, so an earlier file with the same name
                // is replaced.
                OutputStream output = new FileOutputStream(activity.getFilesDir() + File.separator + fileNameLocal);

                byte[] data = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // report progress in percent on the UI thread
                    if (actionCallback != null && contentLength > 0) {
                        long finalTotal = total;
                        // Example: with contentLength 200000 and 50000 bytes read, 50000 * 100 /
                        // 200000 = 25. total is a long, so total * 100 cannot overflow an int for
                        // large files. The copy into finalTotal is needed because a lambda may
                        // only capture effectively final values. With an unknown length of 0 or
                        // -1, no progress is posted and only the finish callback arrives. Progress
                        // is posted once per chunk, so a 1 MB file queues around a thousand UI
                        // callbacks.
                        activity.runOnUiThread(() -> actionCallback.onDownloadProgress((int) (finalTotal * 100 / contentLength)));

                    }
                    output.write(data, 0, count);
                }

                // Flushing pushes any buffered bytes out before close. onDownloadFinished is
                // posted only after both streams are closed, so the file is complete when that
                // callback runs.
                output.flush();

                output.close();
                input.close();

                if (actionCallback != null) {
                    activity.runOnUiThread(() -> actionCallback.onDownloadFinished());
                }

            } catch (IOException e) {
                e.printStackTrace();
                // A part-written file would pass for a downloaded one in the is*Downloaded helpers.
                new File(activity.getFilesDir(), fileNameLocal).delete();
                if (actionCallback != null) {
                    // e is effectively final inside the catch block, so the lambda can capture its
                    // message.
                    activity.runOnUiThread(() -> actionCallback.onDownloadFailed(false, e.getMessage()));

                }
            }
        }).start();
    }

    /**
     * The wrappers from here down pass an asset's local name and remote address to downloadFile.
     * The name getter each one uses must match the getter in the corresponding is*Downloaded and
     * get*Path methods, or a downloaded file is never found.
     */
    public static void downloadBackground(final Activity activity, final Background background, final DownloadCallback actionCallback) {
        downloadFile(activity, background.getName(), background.getFull(), actionCallback);
    }

    /**
     * Filters use getNameBitmap as the local name and getPath as the source address, where the
     * other asset types use getName and getFull.
     */
    public static void downloadFilter(final Activity activity, final FilterItem filterItem, final DownloadCallback actionCallback) {
        downloadFile(activity, filterItem.getNameBitmap(), filterItem.getPath(), actionCallback);
    }

    public static void downloadFrame(final Activity activity, final Frame frame, final DownloadCallback actionCallback) {
        downloadFile(activity, frame.getName(), frame.getFull(), actionCallback);
    }

    public static void downloadOverlay(final Activity activity, final Overlay overlay, final DownloadCallback actionCallback) {
        downloadFile(activity, overlay.getName(), overlay.getFull(), actionCallback);
    }

    public static void downloadSticker(final Activity activity, final StickerIcon sticker, final DownloadCallback actionCallback) {
        downloadFile(activity, sticker.getName(), sticker.getFull(), actionCallback);
    }

    /**
     * Existence is the only test, so a file of any size stored under that name counts as
     * downloaded.
     */
    public static boolean isBackgroundDownloaded(final Context context, final Background background) {
        String fileName = background.getName();
        File file = new File(context.getFilesDir(), fileName);
        return file.exists();
    }

    public static boolean isFilterDownloaded(final Context context, final FilterItem filterItem) {
        String fileName = filterItem.getNameBitmap();
        File file = new File(context.getFilesDir(), fileName);
        return file.exists();
    }

    public static boolean isFrameDownloaded(final Context context, final Frame frame) {
        String fileName = frame.getName();
        File file = new File(context.getFilesDir(), fileName);
        return file.exists();
    }

    public static boolean isOverlayDownloaded(final Context context, final Overlay overlay) {
        String fileName = overlay.getName();
        File file = new File(context.getFilesDir(), fileName);
        return file.exists();
    }

    public static boolean isStickerDownloaded(final Context context, final StickerIcon sticker) {
        String fileName = sticker.getName();
        File file = new File(context.getFilesDir(), fileName);
        return file.exists();
    }

    /**
     * Builds the absolute path under getFilesDir() without checking that the file exists, so it
     * gives the same path before and after a download.
     */
    public static String getBackgroundPath(final Context context, final Background background) {
        String fileName = background.getName();
        File file = new File(context.getFilesDir(), fileName);
        return file.getAbsolutePath();
    }
    public static String getFilterPath(final Context context, final FilterItem filterItem) {
        String fileName = filterItem.getNameBitmap();
        File file = new File(context.getFilesDir(), fileName);
        return file.getAbsolutePath();
    }
    public static String getFramePath(final Context context, final Frame frame) {
        String fileName = frame.getName();
        File file = new File(context.getFilesDir(), fileName);
        return file.getAbsolutePath();
    }
    public static String getOverlayPath(final Context context, final Overlay overlay) {
        String fileName = overlay.getName();
        File file = new File(context.getFilesDir(), fileName);
        return file.getAbsolutePath();
    }
    public static String getStickerPath(final Context context, final StickerIcon sticker) {
        String fileName = sticker.getName();
        File file = new File(context.getFilesDir(), fileName);
        return file.getAbsolutePath();
    }


    /**
     * Builds a fresh path in photoDir named by the current millisecond time, calling
     * ensurePhotoDir first when photoDir is unset or no longer exists. The file itself is not
     * created here.
     */
    public static String newPhotoPath() {
        if (photoDir == null || !photoDir.exists()) {
            ensurePhotoDir();
        }
        String path =  photoDir.getAbsolutePath() + File.separator + "NeonEffectPhoto_" + System.currentTimeMillis() + ".jpg";
        return TextUtils.isEmpty(path) ? "" : path;
    }

    /**
     * Queries the content URI for its DATA column and returns the file path from the first row.
     * Any exception is caught and yields null, including one from a null cursor or an empty
     * result, where reading before a valid row throws.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME };
            cursor = context.getContentResolver().query(contentUri, projection, null, null, null);
            cursor.moveToFirst();
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            return cursor.getString(column_index);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Uses the same query pattern as getRealPathFromUri but reads SIZE, in bytes, from the first
     * row. Any failure returns 0L, so 0 can mean either an empty file or a URI that could not be
     * read.
     */
    public static Long getFileSize(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE };
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            cursor.moveToFirst();
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
            return cursor.getLong(column_index);
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns true only when the connectivity service exists and reports an active network that is
     * connected. It does not test whether a given server can be reached.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isAvailable = false;
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) isAvailable = true;
        }
        return isAvailable;
    }

}
