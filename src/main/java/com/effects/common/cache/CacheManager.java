/*
 * A lazily created single instance that passes clearing on to Glide's memory cache for the
 * application context. It holds nothing else.
 */
package com.effects.common.cache;

import com.bumptech.glide.Glide;
import com.solvenor.catcamera.App;

/** The app's image memory cache: what Glide keeps of the bitmaps it loaded. */
public class CacheManager {
    private static CacheManager instance;

    /**
     * Private, so getInstance is the only way to get one.
     */
    private CacheManager() {
    }

    public static CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    /** Frees the cached bitmaps; runs on the UI thread. */
    public void clearCache() {
        Glide.get(App.getInstance()).clearMemory();
    }
}
