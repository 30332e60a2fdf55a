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
        public static final int ic_cat_face = R.drawable.ic_cat_face;
        public static final int ic_dog_face = R.drawable.ic_dog_face;
    }

    public static final class Ids {
        public static final int progress_bar = R.id.progress_bar;
    }

    public static final class LayoutIds {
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
    }

    public static final class ViewIds {
        public static final int container = R.id.container;
    }

    public static final class color {
    }

    public static final class id {
        public static final int btn_close = R.id.btn_close;
        public static final int cancel_button = R.id.cancel_button;
        public static final int container = R.id.container;
        public static final int img_font_preview = R.id.img_font_preview;
        public static final int img_thumb = R.id.img_thumb;
        public static final int progress_bar = R.id.progress_bar;
        public static final int rv_fonts = R.id.rv_fonts;
        public static final int tv_font_name = R.id.tv_font_name;
        public static final int tv_message = R.id.tv_message;
    }

    public static final class layout {
        public static final int dialog_font_picker = R.layout.dialog_font_picker;
        public static final int dialog_loading = R.layout.dialog_loading;
        public static final int item_font = R.layout.item_font;
    }

    public static final class menu {
    }

    public static final class string {
        public static final int msg_error = R.string.msg_error;
        public static final int msg_loading = R.string.msg_loading;
        public static final int msg_ready = R.string.msg_ready;
    }

    public static final class styleable {
    }
}
