/*
 * Checks the cloud sticker update path. Once a higher cloud version is set, the stored tree counts
 * as outdated, and downloadTree fetches it from the local ContentServer. After the callback saves
 * version 2 the tree is current. StickerRepository then lists the downloaded category at index 1
 * in place of the bundled one.
 */
package app.image;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

import app.neon.core.data.StickerRepository;
import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class CloudStickerManagerTest {

    /** As the neon hub runs it once the remote config names the sticker tree's version. */
    @Test
    public void newerTreeIsDownloadedOnceAndThenListsTheStickers() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CloudStickerManager manager = CloudStickerManager.getInstance();
        // Before the download, index 1 is the bundled Wings category.
        assertEquals("Wings", new StickerRepository().getCategories(activity).get(1).getCategoryName());
        manager.setCloudVersion(2);
        assertTrue(manager.isTreeOutdated(activity));
        AtomicBoolean done = new AtomicBoolean();
        ContentServer.start();
        try {
            manager.downloadTree(activity, new CloudStickerManager.TreeDownloadCallback() {
                @Override
                public void onSuccess() {
                    // The version is saved here by the test, as the caller would, so the later
                    // isTreeOutdated check reflects this save.
                    manager.saveCloudVersion(2);
                    done.set(true);
                }

                @Override
                public void onError() {
                }
            });
            // Polls for about 5 seconds, 500 rounds of 10 ms, draining the main looper so the
            // callback can run; the finally block stops the server even if the wait throws.
            for (int i = 0; i < 500 && !done.get(); i++) {
                Thread.sleep(10);
                shadowOf(getMainLooper()).idle();
            }
        } finally {
            ContentServer.stop();
        }
        assertTrue(done.get());
        assertFalse(manager.isTreeOutdated(activity));
        assertEquals("Cloud", new StickerRepository().getCategories(activity).get(1).getCategoryName());
    }
}
