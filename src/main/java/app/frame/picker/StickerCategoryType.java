/*
 * Names the picker categories, each constant carrying a fixed English label that is both its
 * identity and the key for its localized title. matchesType compares two constants by label, and
 * getTitle maps the label to a string resource through the given Context, so the label text ties
 * every constant to its title lookup.
 */
package app.frame.picker;

import android.content.Context;

import app.camera.AppResources;

public enum StickerCategoryType {
    LAYOUT_TYPE("Layout"),
    RATIO_TYPE("Ratio"),
    BORDER_TYPE("Border"),
    CORNER_TYPE("Corner"),
    PHOTO_FRAME_TYPE("Photo Frames"),
    FILTER_TYPE("Filter"),
    BACKGROUND_TYPE("Background"),
    SHAPE_COLOR_TYPE("Shape Color"),
    STICKER_TYPE("Sticker"),
    MAN_STICKER_TYPE("Man Sticker"),
    WOMEN_STICKER_TYPE("Women Sticker"),
    TRANSPARENT_STICKER_TYPE("Transparent"),
    DRAW_TYPE("Draw"),
    TEXT_TYPE("Text"),
    TOOLS_TYPE("Tools"),
    EFFECT_TYPE("Effect"),
    BRUSH_TYPE("Brush"),
    OVERLAY_TYPE("Overlay"),
    TRANSFORM_TYPE("Transform"),
    ADD_MORE_TYPE("Add More"),
    /**
     * UNKNOWN has an empty label, which no case in getTitle matches, so its title is the empty
     * string.
     */
    UNKNOWN("");


    /**
     * Assigned only in the constructor; all labels are distinct, so equal labels mean the same
     * constant.
     */
    private String label;


    StickerCategoryType(String label) {
        this.label = label;
    }

    /**
     * Compares labels rather than identity, and the argument must be non-null, since getLabel is
     * called on it. Example: FILTER_TYPE.matchesType(FILTER_TYPE) is true,
     * FILTER_TYPE.matchesType(BRUSH_TYPE) is false.
     */
    public boolean matchesType(StickerCategoryType stickerCategoryType) {
        return label.equals(stickerCategoryType.getLabel());
    }

    public String getLabel() {
        return label;
    }

    /**
     * Returns the localized title for this type, or an empty string if it has none.
     */
    public String getTitle(Context context) {
        // The cases are literal copies of the labels, so changing a label without its case sends
        // that constant to the default and gives it an empty title; every constant except UNKNOWN
        // has a case.
        switch (label) {
            case "Ratio":
                return context.getResources().getString(AppResources.StringIds.ratio);
            case "Border":
                return context.getResources().getString(AppResources.StringIds.border);
            case "Corner":
                return context.getResources().getString(AppResources.StringIds.corner);
            case "Effect":
                return context.getResources().getString(AppResources.StringIds.effect);
            case "Photo Frames":
                return context.getResources().getString(AppResources.StringIds.photo_frames);
            case "Filter":
                return context.getResources().getString(AppResources.StringIds.filter);
            case "Background":
                return context.getResources().getString(AppResources.StringIds.background);
            case "Layout":
                return context.getResources().getString(AppResources.StringIds.layout);
            case "Shape Color":
                return context.getResources().getString(AppResources.StringIds.shape_color);
            case "Sticker":
                return context.getResources().getString(AppResources.StringIds.sticker);
            case "Transparent":
                return context.getResources().getString(AppResources.StringIds.transparent);
            case "Text":
                return context.getResources().getString(AppResources.StringIds.text);
            case "Tools":
                return context.getResources().getString(AppResources.StringIds.tools);
            case "Brush":
                return context.getResources().getString(AppResources.StringIds.brush);
            case "Draw":
                return context.getResources().getString(AppResources.StringIds.draw);
            case "Overlay":
                return context.getResources().getString(AppResources.StringIds.overlay);
            case "Man Sticker":
                return context.getResources().getString(AppResources.StringIds.man_sticker);
            case "Women Sticker":
                return context.getResources().getString(AppResources.StringIds.women_sticker);
            case "Transform":
                return context.getResources().getString(AppResources.StringIds.transform);
            case "Add More":
                return context.getResources().getString(AppResources.StringIds.add_more);
            default:
                return "";

        }
    }

}
