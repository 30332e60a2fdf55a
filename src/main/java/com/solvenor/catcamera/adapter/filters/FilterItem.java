package com.solvenor.catcamera.adapter.filters;

import android.graphics.Bitmap;

/**
 * One filter entry. Built-in entries carry an inline config string. Entries with nameBitmap are
 * applied as FilterConfigs.BITMAP_FILTER_PREFIX + nameBitmap. Entries read from stored JSON are
 * marked pro. Gson fills these fields by name, so renaming a field breaks the stored JSON.
 */
public class FilterItem {
    private Bitmap bitmap;
    private String config;
    private String name;
    private String nameBitmap;
    private String path;
    private String thumbnail;
    private boolean isPro;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getConfig() {
        return config;
    }

    public String getName() {
        return name;
    }

    public String getNameBitmap() {
        return nameBitmap;
    }

    public String getPath() {
        return path;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public boolean isPro() {
        return isPro;
    }

    public FilterItem() {
    }


    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameBitmap(String nameBitmap) {
        this.nameBitmap = nameBitmap;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPro(boolean pro) {
        isPro = pro;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public String toString() {
        return name + "  " + nameBitmap + "  " + isPro;
    }

    public FilterItem(String name) {
        this.name = name;
    }

    public FilterItem(String name, String config) {
        this.name = name;
        this.config = config;
    }

}
