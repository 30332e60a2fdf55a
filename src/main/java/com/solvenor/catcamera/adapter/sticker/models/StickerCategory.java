/*
 * Gson fills name and list from the JSON, and either stays null when its key is missing. getList
 * returns the stored list itself.
 */
package com.solvenor.catcamera.adapter.sticker.models;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * A named sticker category (Gson model) with its stickers. The icon drawable is set in code, so
 * Gson leaves it out.
 */
public class StickerCategory {
    private String name;
    private List<StickerIcon> list;
    /**
     * Transient, so Gson neither reads nor writes it; it is null after parsing until setDrawable
     * runs.
     */
    private transient Drawable drawable;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<StickerIcon> getList() {
        return list;
    }

    public void setList(List<StickerIcon> list) {
        this.list = list;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
