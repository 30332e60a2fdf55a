/*
 * Exercises PhotoFileUtils against the local ContentServer and Robolectric shadows. It covers
 * downloading a background with progress and failure reporting, saving a bitmap through MediaStore
 * and to a file path, sharing a file through a FileProvider URI to one package, and clearing the
 * temp directory. Before each test the server starts and a plain Activity is built. Afterwards the
 * server stops and FileProvider's static root cache is emptied. Download tests hand a Recorder to
 * the download and then wait in its await, which alternates sleeping and draining the main looper
 * until a terminal callback arrives.
 */
package app.config;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import app.sticker.DownloadCallback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.frame.models.Background;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoFileUtilsTest {
    private Activity activity;

    /** The download callback's states in the order they came. */
    private static class Recorder implements DownloadCallback {
        /**
         * Each callback as a short string, such as start, 100% or done; tests compare the whole
         * list, so an extra or missing progress step fails them.
         */
        final List<String> events = new ArrayList<>();
        /**
         * Set by either terminal callback, done or a failure; await stops polling once it is true.
         */
        boolean finished;

        @Override public void onDownloadStarted() { events.add("start"); }
        @Override public void onDownloadProgress(int percent) { events.add(percent + "%"); }
        @Override public void onDownloadFinished() { events.add("done"); finished = true; }
        @Override public void onDownloadFailed(boolean noNetwork, String message) {
            events.add(noNetwork ? "no network" : "failed");
            finished = true;
        }

        /**
         * Polls at most 500 times with 10 ms sleeps, about 5 seconds, draining the main looper
         * each time so callbacks posted from the download thread get run; on timeout it returns
         * quietly and leaves the events assertion to report the failure.
         */
        void await() throws InterruptedException {
            for (int i = 0; i < 500 && !finished; i++) {
                Thread.sleep(10);
                shadowOf(getMainLooper()).idle();
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        ContentServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        ContentServer.stop();
        // FileProvider keeps its roots, resolved in this test's data dir, for the whole process.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /**
     * Reads the backgrounds.json asset with Gson and returns its first entry; the same entry's
     * name also locates the expected bytes under src/test/resources/content/backgrounds.
     */
    private Background firstBackground() throws Exception {
        try (Reader json = new InputStreamReader(activity.getAssets().open("backgrounds.json"), StandardCharsets.UTF_8)) {
            List<Background> list = new Gson().fromJson(json, new TypeToken<List<Background>>() {
            }.getType());
            return list.get(0);
        }
    }

    @Test
    public void downloadsAnItemFromItsUrlIntoTheFilesDirWithProgress() throws Exception {
        Background background = firstBackground();
        // The item must not count as downloaded yet, so the later true comes from this download.
        assertFalse(PhotoFileUtils.isBackgroundDownloaded(activity, background));
        Recorder recorder = new Recorder();
        PhotoFileUtils.downloadBackground(activity, background, recorder);
        recorder.await();
        // Exactly one progress report, at 100%, is expected between start and done.
        assertEquals(Arrays.asList("start", "100%", "done"), recorder.events);
        assertTrue(PhotoFileUtils.isBackgroundDownloaded(activity, background));
        // Byte-for-byte comparison of the stored file at getBackgroundPath with the resource file
        // of the same name.
        assertArrayEquals(Files.readAllBytes(new File("src/test/resources/content/backgrounds/" + background.getName()).toPath()),
                Files.readAllBytes(new File(PhotoFileUtils.getBackgroundPath(activity, background)).toPath()));
    }

    @Test
    public void aMissingFileABrokenDownloadOrNoNetworkReportsTheFailure() throws Exception {
        // A background whose URL names a file the loopback server does not have; the expected
        // result is a plain failure after start, not the no-network one, and nothing counts as
        // downloaded.
        Background missing = new Gson().fromJson("{\"name\":\"gone.png\",\"full\":\"http://127.0.0.1:8765/backgrounds/gone.png\"}", Background.class);
        Recorder recorder = new Recorder();
        PhotoFileUtils.downloadBackground(activity, missing, recorder);
        recorder.await();
        assertEquals(Arrays.asList("start", "failed"), recorder.events);
        assertFalse(PhotoFileUtils.isBackgroundDownloaded(activity, missing));

        // the connection drops after the first bytes: no part-file is left to pass for the download
        try (ServerSocket server = new ServerSocket(0)) {
            new Thread(() -> {
                for (int i = 0; i < 2; i++) { // one connection for the length, one for the data
                    try (Socket socket = server.accept()) {
                        // The headers promise 1000 bytes but only 10 follow, so the client can
                        // report 10 / 1000 = 1% before the body breaks off.
                        socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n0123456789".getBytes());
                        Thread.sleep(200);
                        // SO_LINGER on with a zero timeout makes close reset the connection
                        // instead of ending the stream normally, so the client sees an error
                        // rather than a clean end of data.
                        socket.setSoLinger(true, 0);
                    } catch (Exception ignored) {
                    }
                }
            }).start();
            Background cut = new Gson().fromJson("{\"name\":\"cut.png\",\"full\":\"http://127.0.0.1:" + server.getLocalPort() + "/cut.png\"}", Background.class);
            Recorder broken = new Recorder();
            PhotoFileUtils.downloadBackground(activity, cut, broken);
            broken.await();
            // The single 1% report comes from the 10 bytes received before the reset.
            assertEquals(Arrays.asList("start", "1%", "failed"), broken.events);
            assertFalse(PhotoFileUtils.isBackgroundDownloaded(activity, cut));
        }

        // With no active network the download reports no network.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Recorder offline = new Recorder();
        PhotoFileUtils.downloadBackground(activity, firstBackground(), offline);
        // No await here: the no-network result is already recorded when downloadBackground
        // returns, and no start event comes before it.
        assertEquals(Arrays.asList("no network"), offline.events);
    }

    @Test
    public void savesToTheGalleryThroughMediaStoreAndToAFile() throws Exception {
        // An 8x8 ARGB bitmap is enough to compress to a non-empty JPEG.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The shadow resolver returns this buffer when the URI ending in /1 is opened, and /1 is
        // the URI the first insert into the images collection is expected to get; the JPEG written
        // there lands in the buffer.
        shadowOf(activity.getContentResolver()).registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), jpeg);
        String[] saved = new String[1];
        PhotoFileUtils.saveBitmapToGallery(activity, bitmap, 90, new StringCallback() {
            @Override public void onSuccess(String data) { saved[0] = data; }
            @Override public void onFailure() { saved[0] = "failure"; }
        });
        // onSuccess carries the inserted item's content URI as a string.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1", saved[0]);
        assertTrue(jpeg.size() > 0);
        // The first recorded insert holds the ContentValues the save passed to MediaStore; its
        // relative path and MIME type are what place the image in the gallery.
        ContentValues values = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("Pictures/NeonEffectPhoto", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("image/jpeg", values.getAsString(MediaStore.MediaColumns.MIME_TYPE));

        List<String> results = new ArrayList<>();
        ActionCallback callback = new ActionCallback() {
            @Override public void onFailure() { results.add("failure"); }
            @Override public void onSuccess() { results.add("success"); }
        };
        File file = PhotoFileUtils.createTempFile(activity);
        PhotoFileUtils.saveJpegToFile(activity, bitmap, file.getAbsolutePath(), 90, callback);
        // An empty path cannot be opened for writing, so this second call must report failure;
        // results keeps the order of the two calls.
        PhotoFileUtils.saveJpegToFile(activity, bitmap, "", 90, callback);
        assertEquals(Arrays.asList("success", "failure"), results);
        assertTrue(file.length() > 0);
    }

    @Test
    public void sharesAFileThroughTheFileProviderOrReportsNoHandler() throws Exception {
        File file = new File(activity.getCacheDir(), "share_photo.jpg");
        new FileOutputStream(file).close();
        boolean[] noHandler = new boolean[1];
        // While no activity in the named package handles the send, shareImage runs the fallback
        // Runnable instead.
        PhotoFileUtils.shareImage(activity, file.getAbsolutePath(), "com.whatsapp", () -> noHandler[0] = true);
        assertTrue(noHandler[0]);

        // Registers an activity in that package whose filter accepts ACTION_SEND of image/jpeg in
        // the default category, so the second share resolves.
        ComponentName target = new ComponentName("com.whatsapp", "com.whatsapp.Share");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/jpeg");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(target, filter);
        // A null fallback is passed because a handler now exists.
        PhotoFileUtils.shareImage(activity, file.getAbsolutePath(), "com.whatsapp", null);
        // The started activity carries the send intent in EXTRA_INTENT; that inner intent holds
        // the FileProvider stream URI and is limited to the named package.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.elrelin.neonphotoeffect.provider", stream.getAuthority());
        assertEquals("com.whatsapp", send.getPackage());
    }

    @Test
    public void clearsTheTempFiles() throws Exception {
        File temp = PhotoFileUtils.createTempFile(activity);
        new FileOutputStream(temp).close();
        // Temp files are created in the tmp directory under the cache dir.
        assertEquals(new File(activity.getCacheDir(), "tmp"), temp.getParentFile());
        PhotoFileUtils.clearTempCache(activity);
        // clearTempCache may finish on another thread, so the file is polled for up to 2 seconds,
        // 200 rounds of 10 ms.
        for (int i = 0; i < 200 && temp.exists(); i++) {
            Thread.sleep(10);
        }
        assertFalse(temp.exists());
    }
}
