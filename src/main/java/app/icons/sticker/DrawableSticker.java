/*
 * Adds nothing to BaseSticker; the constructor only passes the drawable up.
 */
package app.icons.sticker;

import android.graphics.drawable.Drawable;

import app.main.storyview.base.BaseSticker;

/**
 * A drawable sticker that StoryView scales along each axis separately.
 */
public class DrawableSticker extends BaseSticker {
    public DrawableSticker(Drawable drawable) {
        super(drawable);
    }
}
