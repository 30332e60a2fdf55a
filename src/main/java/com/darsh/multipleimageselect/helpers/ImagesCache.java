/*
 * Keeps one process-wide list of chosen images behind a single lazily created instance. add
 * appends, remove takes an entry by index and clear empties the list, so the list's order is the
 * order of choice.
 */
package com.darsh.multipleimageselect.helpers;

import com.darsh.multipleimageselect.models.Image;

import java.util.ArrayList;

/**
 * The images chosen so far, in the order they were chosen, shared by the album and image screens.
 * One image may be chosen more than once.
 */
public class ImagesCache {
    private static ImagesCache sInstance;
    private final ArrayList<Image> mImages = new ArrayList<>();

    public static ImagesCache getInstance() {
        if (sInstance == null) {
            sInstance = new ImagesCache();
        }
        return sInstance;
    }

    /**
     * Returns the live list itself, so any change made through it is a change to the cache.
     */
    public ArrayList<Image> getImages() {
        return mImages;
    }

    /**
     * Scans the whole list and returns true on the first entry whose path equals the given one.
     */
    public boolean contains(String path) {
        for (Image image : mImages) {
            if (image.path.equals(path)) {
                return true;
            }
        }
        return false;
    }

    public void add(Image image) {
        mImages.add(image);
    }

    public Image remove(int index) {
        return mImages.remove(index);
    }

    public void clear() {
        mImages.clear();
    }
}
