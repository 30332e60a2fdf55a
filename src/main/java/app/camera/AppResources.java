package app.camera;

import com.elrelin.neonphotoeffect.R;

/** The R fields under the names the sources use. */
public final class AppResources {
    private AppResources() {
    }

    public static final class ArrayIds {
    }

    public static final class ColorIds {
    }

    public static final class Colors {
    }

    public static final class DrawableIds {
    }

    public static final class Ids {
    }

    public static final class LayoutIds {
        public static final int item_tool_view = R.layout.item_tool_view;
    }

    public static final class Layouts {
    }

    public static final class Menus {
    }

    public static final class StringIds {
    }

    public static final class Strings {
    }

    public static final class StyleableIds {
        public static final int[] ItemToolView = R.styleable.ItemToolView;
        public static final int ItemToolView_backgroundColor = R.styleable.ItemToolView_backgroundColor;
        public static final int ItemToolView_src = R.styleable.ItemToolView_src;
        public static final int ItemToolView_title = R.styleable.ItemToolView_title;
    }

    public static final class ViewIds {
        public static final int container = R.id.container;
        public static final int item_icon = R.id.item_icon;
        public static final int item_layout = R.id.item_layout;
        public static final int item_title = R.id.item_title;
    }

    public static final class color {
    }

    public static final class id {
        public static final int cancel_button = R.id.cancel_button;
        public static final int change_photo_tool = R.id.change_photo_tool;
        public static final int container = R.id.container;
        public static final int crop_tool = R.id.crop_tool;
        public static final int effect_tool = R.id.effect_tool;
        public static final int flip_hor_tool = R.id.flip_hor_tool;
        public static final int flip_ver_tool = R.id.flip_ver_tool;
        public static final int icon_left = R.id.icon_left;
        public static final int icon_right = R.id.icon_right;
        public static final int rotate_tool = R.id.rotate_tool;
        public static final int title_view = R.id.title_view;
        public static final int to_top_tool = R.id.to_top_tool;
        public static final int zoom_in_tool = R.id.zoom_in_tool;
        public static final int zoom_out_tool = R.id.zoom_out_tool;
    }

    public static final class layout {
        public static final int layout_bottom_detail_bar = R.layout.layout_bottom_detail_bar;
        public static final int layout_image_detail_tools = R.layout.layout_image_detail_tools;
    }

    public static final class menu {
    }

    public static final class string {
    }

    public static final class styleable {
        public static final int[] BottomDetailBar = R.styleable.BottomDetailBar;
        public static final int BottomDetailBar_actionVisible = R.styleable.BottomDetailBar_actionVisible;
        public static final int BottomDetailBar_backgroundColor = R.styleable.BottomDetailBar_backgroundColor;
        public static final int BottomDetailBar_leftIcon = R.styleable.BottomDetailBar_leftIcon;
        public static final int BottomDetailBar_leftIconVisible = R.styleable.BottomDetailBar_leftIconVisible;
        public static final int BottomDetailBar_rightIcon = R.styleable.BottomDetailBar_rightIcon;
        public static final int BottomDetailBar_rightIconVisible = R.styleable.BottomDetailBar_rightIconVisible;
        public static final int BottomDetailBar_textColor = R.styleable.BottomDetailBar_textColor;
        public static final int BottomDetailBar_title = R.styleable.BottomDetailBar_title;
    }
}
