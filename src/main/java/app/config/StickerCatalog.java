/*
 * Builds sticker categories from bundled asset folders and lists the bundled fonts. Each category
 * factory sets a display name and icon drawable, then turns every file in its asset folder into a
 * StickerIcon whose thumbnail and full path are the same asset. listFontNames uses an AssetManager
 * cached by init, while the factories read assets straight from the context they are given.
 */
package app.config;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

import app.camera.AppResources;

import com.solvenor.catcamera.adapter.sticker.models.StickerCategory;
import com.solvenor.catcamera.adapter.sticker.models.StickerIcon;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StickerCatalog {
    private static final String TAG = StickerCatalog.class.getSimpleName();
    /**
     * Set only by the first init call; listFontNames depends on it.
     */
    private static AssetManager assets;

    /**
     * Returns null for a null context. Otherwise it always returns a category, even when loading
     * the drawable or listing the folder fails.
     */
    public static StickerCategory createCatFaceCategory(Context context) {
        if (context == null) return null;
        StickerCategory category = new StickerCategory();
        category.setName("Cat Face");
        try {
            Drawable drawable = context.getResources().getDrawable(AppResources.DrawableIds.ic_cat_face);
            category.setDrawable(drawable);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        try {
            String[] list = context.getAssets().list("stickers/cat_face");
            List<StickerIcon> catList = new ArrayList<>();
            // An empty or unlistable folder leaves the category's list unset rather than setting
            // an empty list.
            if (list != null && list.length > 0) {
                for (String item : list) {
                    StickerIcon bean = new StickerIcon();
                    bean.setName(item);
                    // For an asset file "a.png", both paths become "stickers/cat_face/a.png", and
                    // fromAssets marks them as asset paths.
                    bean.setThumb("stickers/cat_face/" + item);
                    bean.setFull("stickers/cat_face/" + item);
                    bean.setFromAssets(true);
                    catList.add(bean);
                }
                category.setList(catList);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return category;
    }

    public static StickerCategory createDogFaceCategory(Context context) {
        // Works the same way as createCatFaceCategory, but uses the dog_face asset folder and
        // icon.
        if (context == null) return null;

        StickerCategory category = new StickerCategory();
        category.setName("Dog Face");
        try {
            Drawable drawable = context.getResources().getDrawable(AppResources.DrawableIds.ic_dog_face);
            category.setDrawable(drawable);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        try {
            String[] list = context.getAssets().list("stickers/dog_face");
            List<StickerIcon> dogList = new ArrayList<>();

            if (list != null && list.length > 0) {
                for (String item : list) {
                    StickerIcon bean = new StickerIcon();
                    bean.setName(item);
                    bean.setThumb("stickers/dog_face/" + item);
                    bean.setFull("stickers/dog_face/" + item);
                    bean.setFromAssets(true);
                    dogList.add(bean);
                }
                category.setList(dogList);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return category;
    }

    /**
     * Returns file names inside the "fonts" asset folder, without the folder prefix. Gives null
     * before init or when listing fails.
     */
    public static String[] listFontNames() {
        if(assets == null) {
            Log.e(TAG, "Please init first!");
            return null;
        }

        String[] list = null;
        try {
            list = assets.list("fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Only the first context is used; later calls keep the AssetManager already cached.
     */
    public static void init(Context c) {
        if(assets == null) {
            assets = c.getAssets();
        }
    }
}
