package app.camera;

import com.elrelin.neonphotoeffect.R;

/** The R fields under the names the sources use. */
public final class AppResources {
    private AppResources() {
    }

    public static final class ArrayIds {
    }

    public static final class ColorIds {
        public static final int selected_item = R.color.selected_item;
    }

    public static final class Colors {
    }

    public static final class DrawableIds {
    }

    public static final class Ids {
        public static final int action_save = R.id.action_save;
        public static final int toolbar = R.id.toolbar;
    }

    public static final class LayoutIds {
        public static final int item_filter = R.layout.item_filter;
        public static final int item_ratio = R.layout.item_ratio;
    }

    public static final class Layouts {
    }

    public static final class Menus {
    }

    public static final class StringIds {
        public static final int ratio_free = R.string.ratio_free;
    }

    public static final class Strings {
        public static final int no_internet = R.string.no_internet;
        public static final int save_failed = R.string.save_failed;
    }

    public static final class StyleableIds {
    }

    public static final class ViewIds {
        public static final int container = R.id.container;
        public static final int img_filter_thumbnail = R.id.img_filter_thumbnail;
        public static final int img_lock = R.id.img_lock;
        public static final int img_ratio = R.id.img_ratio;
        public static final int tv_filter_name = R.id.tv_filter_name;
        public static final int tv_pro = R.id.tv_pro;
        public static final int tv_ratio = R.id.tv_ratio;
    }

    public static final class color {
        public static final int text_selected = R.color.text_selected;
    }

    public static final class id {
        public static final int action_save = R.id.action_save;
        public static final int cancel_button = R.id.cancel_button;
        public static final int container = R.id.container;
        public static final int cropImageView = R.id.cropImageView;
        public static final int effectContainer = R.id.effectContainer;
        public static final int filterList = R.id.filterList;
        public static final int gLSurfaceView = R.id.gLSurfaceView;
        public static final int gestureImage = R.id.gestureImage;
        public static final int imgBack = R.id.imgBack;
        public static final int imgCrop = R.id.imgCrop;
        public static final int progressBar = R.id.progressBar;
        public static final int recyclerRatio = R.id.recyclerRatio;
        public static final int seekBar = R.id.seekBar;
        public static final int toolbar = R.id.toolbar;
        public static final int tvOval = R.id.tvOval;
        public static final int tvRectangle = R.id.tvRectangle;
    }

    public static final class layout {
        public static final int activity_crop_image = R.layout.activity_crop_image;
        public static final int activity_effect = R.layout.activity_effect;
    }

    public static final class menu {
        public static final int menu_effect = R.menu.menu_effect;
    }

    public static final class string {
        public static final int no_internet = R.string.no_internet;
        public static final int save_failed = R.string.save_failed;
    }

    public static final class styleable {
    }
}
