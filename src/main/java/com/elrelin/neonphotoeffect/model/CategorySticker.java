/*
 * Both fields start non-null, as an empty title and an empty list. getListSticker returns the
 * stored list itself, not a copy.
 */
package com.elrelin.neonphotoeffect.model;

import java.util.ArrayList;
import java.util.List;

/** A tab of the neon sticker picker: its title and its stickers, in order. */
public class CategorySticker {
    private String categoryName = "";
    private List<ItemSticker> listSticker = new ArrayList<>();

    public String getCategoryName() {
        return categoryName;
    }

    public List<ItemSticker> getListSticker() {
        return listSticker;
    }
}
