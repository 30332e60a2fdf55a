/*
 * Verifies that StickerCatalog builds the cat-face and dog-face categories from their asset
 * folders, one icon per file. Each icon must be marked as coming from assets, with its full and
 * thumb both equal to the asset path, and must decode as an image. listFontNames must return
 * exactly the two bundled font files.
 */
package app.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.solvenor.catcamera.adapter.sticker.models.StickerCategory;
import com.solvenor.catcamera.adapter.sticker.models.StickerIcon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StickerCatalogTest {
    @Test
    public void buildsTheCatAndDogFaceCategoriesFromAssetsAndListsTheFonts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StickerCategory[] categories = {StickerCatalog.createCatFaceCategory(context), StickerCatalog.createDogFaceCategory(context)};
        String[] names = {"Cat Face", "Dog Face"};
        String[] folders = {"stickers/cat_face", "stickers/dog_face"};
        for (int i = 0; i < 2; i++) {
            StickerCategory category = categories[i];
            assertEquals(names[i], category.getName());
            assertNotNull(category.getDrawable());
            // The icon count equals the folder's file count, so every asset file becomes exactly
            // one icon.
            assertEquals(context.getAssets().list(folders[i]).length, category.getList().size());
            for (StickerIcon icon : category.getList()) {
                assertTrue(icon.isFromAssets());
                assertEquals(folders[i] + "/" + icon.getName(), icon.getFull());
                assertEquals(icon.getFull(), icon.getThumb());
                // Opening the asset path and decoding it proves the stored path points at a real
                // image.
                try (InputStream in = context.getAssets().open(icon.getFull())) {
                    assertNotNull(BitmapFactory.decodeStream(in));
                }
            }
        }
        String[] fonts = StickerCatalog.listFontNames();
        // Sorted first, so the listing order does not matter.
        Arrays.sort(fonts);
        assertArrayEquals(new String[]{"NimbusSans-Regular.otf", "NotoMono-Regular.ttf"}, fonts);
    }
}
