/*
 * Checks how RemoteConfigLoader fills AppPrefs. On first run, loadDefaults seeds the shipped lists
 * and fetches the two makeup-sticker JSON files. Each load method copies one database node into
 * its pref. Results can arrive asynchronously, so await polls a pref getter until it returns text.
 * The expected contents are read from the files under the test firebase resources.
 */
package app.config;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.adapter.filters.FilterItem;
import com.solvenor.catcamera.adapter.sticker.models.StickerCategory;
import com.solvenor.catcamera.frame.models.Background;
import com.solvenor.catcamera.frame.models.FrameType;
import com.solvenor.catcamera.frame.models.Overlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigLoaderTest {
    private static final String TEST_FIREBASE = "src/test/resources/firebase/";

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * At most 500 rounds of 10 ms, about 5 seconds, draining the main looper each round; it stops
     * once the getter returns a non-empty string and returns quietly on timeout.
     */
    private static void await(Supplier<String> pref) throws InterruptedException {
        for (int i = 0; i < 500 && pref.get().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    /**
     * Reads a whole file as UTF-8 text for exact comparison with a stored pref.
     */
    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void firstRunSeedsTheShippedDataAndFetchesTheMakeupStickers() throws Exception {
        RemoteConfigLoader.loadDefaults(context);
        // Only the two makeup prefs are awaited, since the test expects the seeded lists checked
        // below to be set by the time these fetches end.
        await(AppPrefs::getManMakeupJson);
        await(AppPrefs::getWomenMakeupJson);

        Gson gson = new Gson();
        List<Background> backgrounds = gson.fromJson(AppPrefs.getBackgroundJson(), new TypeToken<List<Background>>() {}.getType());
        List<Overlay> overlays = gson.fromJson(AppPrefs.getOverlayJson(), new TypeToken<List<Overlay>>() {}.getType());
        List<FrameType> frames = gson.fromJson(AppPrefs.getFrameJson(), new TypeToken<List<FrameType>>() {}.getType());
        List<FilterItem> filters = gson.fromJson(AppPrefs.getFilterJson(), new TypeToken<List<FilterItem>>() {}.getType());
        List<StickerCategory> stickers = gson.fromJson(AppPrefs.getStickerJson(), new TypeToken<List<StickerCategory>>() {}.getType());
        // Each seeded list must parse as its model type, and its first element must have its image
        // field set.
        assertNotNull(backgrounds.get(0).getThumb());
        assertNotNull(overlays.get(0).getThumb());
        assertNotNull(frames.get(0).getList().get(0).getThumbnail());
        assertNotNull(filters.get(0).getNameBitmap());
        assertNotNull(stickers.get(0).getList().get(0).getThumb());
        // The makeup JSON is stored exactly as the storage file holds it, compared as text.
        assertEquals(read(TEST_FIREBASE + "storage/man_makeup_sticker/man_makeup_sticker.json"), AppPrefs.getManMakeupJson());
        assertEquals(read(TEST_FIREBASE + "storage/women_makeup_sticker/women_makeup_sticker.json"), AppPrefs.getWomenMakeupJson());

        // Seeded once: a later start keeps what is stored.
        AppPrefs.setFrameJson("[]");
        RemoteConfigLoader.loadDefaults(context);
        // Still [] shows that the second loadDefaults left the stored frame list alone.
        assertEquals("[]", AppPrefs.getFrameJson());
    }

    @Test
    public void theLoadersFillThePrefsFromTheDatabase() throws Exception {
        RemoteConfigLoader.loadBackgrounds();
        RemoteConfigLoader.loadFilters();
        RemoteConfigLoader.loadFrames();
        RemoteConfigLoader.loadOverlays();
        RemoteConfigLoader.loadNewStickers();
        // Each getter sits at the same index as its node in nodes, so index i pairs a database
        // node with the pref it fills.
        List<Supplier<String>> prefs = List.of(AppPrefs::getBackgroundJson, AppPrefs::getFilterJson,
                AppPrefs::getFrameJson, AppPrefs::getOverlayJson, AppPrefs::getStickerJson);
        String[] nodes = {"backgrounds", "filters", "frames", "overlays", "newstickers"};
        com.google.gson.JsonObject database = JsonParser.parseString(read(TEST_FIREBASE + "database.json")).getAsJsonObject();
        for (int i = 0; i < nodes.length; i++) {
            await(prefs.get(i));
            // Compared as parsed JSON trees, so formatting differences do not matter; the node
            // name is the failure message.
            assertEquals(nodes[i], database.get(nodes[i]), JsonParser.parseString(prefs.get(i).get()));
        }
    }
}
