/*
 * Plain bean with a getter and setter per value. fromAssets decides how thumb and full are read.
 * It defaults to false when the data omits it, so entries are taken as URLs unless marked.
 */
package com.solvenor.catcamera.adapter.sticker.models;

/**
 * One sticker of a category (Gson model): a unique local file name, the thumbnail and the full image,
 * each a URL or, when fromAssets is set, an asset path.
 */
public class StickerIcon {
    private String name;
    private String thumb;
    private String full;
    private boolean fromAssets;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getFull() {
        return full;
    }

    public void setFull(String full) {
        this.full = full;
    }

    public boolean isFromAssets() {
        return fromAssets;
    }

    public void setFromAssets(boolean fromAssets) {
        this.fromAssets = fromAssets;
    }
}
