/*
 * Loads the neon sticker categories by parsing JSON with Gson, and prefers the downloaded tree
 * file over the bundled asset. It then marks each cloud sticker with whether the manager reports
 * it as downloaded. The two path helpers put the bundled asset URI in front of a name.
 */
package app.neon.core.data;

import android.content.Context;

import app.image.CloudStickerManager;

import com.elrelin.neonphotoeffect.model.CategorySticker;
import com.elrelin.neonphotoeffect.model.ItemSticker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The neon sticker categories: the tree CloudStickerManager downloaded, or else the bundled
 * assets/neon/stickers.json. Bundled stickers' files and thumbnails are under assets/neon.
 */
public class StickerRepository {
    private static final String ASSET_DIR = "neon/";
    private static final String ASSET_URI = "file:///android_asset/" + ASSET_DIR;

    /** Reads the file system; callers run it off the UI thread. */
    public List<CategorySticker> getCategories(Context context) {
        CloudStickerManager manager = CloudStickerManager.getInstance();
        // The tree file is checked on each call, so a tree downloaded later is used by the next
        // read; both streams close when the block ends.
        try (InputStream in = manager.getTreeFile(context).exists()
                ? new FileInputStream(manager.getTreeFile(context))
                : context.getAssets().open(ASSET_DIR + "stickers.json");
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            // The anonymous TypeToken subclass keeps the generic List<CategorySticker> type that
            // Gson needs to build the elements.
            List<CategorySticker> categories = new Gson().fromJson(reader, new TypeToken<List<CategorySticker>>() {
            }.getType());
            for (CategorySticker category : categories) {
                for (ItemSticker sticker : category.getListSticker()) {
                    // Only cloud stickers are checked, and their flag is set again on every load.
                    if (sticker.isCloud()) sticker.setDownloaded(manager.isDownloaded(context, sticker));
                }
            }
            return categories;
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable file gives an empty list instead of an exception.
            return new ArrayList<>();
        }
    }

    /** What Glide loads for a bundled half. */
    public String getStickerPath(String name) {
        return ASSET_URI + name;
    }

    public String getLocalThumbnail(String thumbnail) {
        return ASSET_URI + thumbnail;
    }
}
