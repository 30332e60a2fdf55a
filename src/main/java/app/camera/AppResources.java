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
        public static final int action_save = R.id.action_save;
        public static final int gl_surface_view = R.id.gl_surface_view;
        public static final int toolbar = R.id.toolbar;
    }

    public static final class LayoutIds {
        public static final int story_board = R.layout.story_board;
    }

    public static final class Layouts {
    }

    public static final class Menus {
    }

    public static final class StringIds {
    }

    public static final class Strings {
        public static final int cancel = R.string.cancel;
        public static final int discard = R.string.discard;
        public static final int ok = R.string.ok;
        public static final int save = R.string.save;
        public static final int save_failed = R.string.save_failed;
    }

    public static final class StyleableIds {
        public static final int[] StoryBoard = R.styleable.StoryBoard;
        public static final int StoryBoard_ratio = R.styleable.StoryBoard_ratio;
    }

    public static final class ViewIds {
        public static final int container = R.id.container;
        public static final int story_container = R.id.story_container;
        public static final int story_view = R.id.story_view;
    }

    public static final class color {
        public static final int color_selected = R.color.color_selected;
        public static final int color_unselected = R.color.color_unselected;
    }

    public static final class id {
        public static final int action_save = R.id.action_save;
        public static final int btn_jaw = R.id.btn_jaw;
        public static final int btn_leg = R.id.btn_leg;
        public static final int btn_minus = R.id.btn_minus;
        public static final int btn_plus = R.id.btn_plus;
        public static final int btn_reset = R.id.btn_reset;
        public static final int btn_slim = R.id.btn_slim;
        public static final int btn_waist = R.id.btn_waist;
        public static final int cancel_button = R.id.cancel_button;
        public static final int cb_auto = R.id.cb_auto;
        public static final int container = R.id.container;
        public static final int gl_surface_view = R.id.gl_surface_view;
        public static final int img_jaw = R.id.img_jaw;
        public static final int img_leg = R.id.img_leg;
        public static final int img_reset = R.id.img_reset;
        public static final int img_slim = R.id.img_slim;
        public static final int img_waist = R.id.img_waist;
        public static final int layout_touch_controls = R.id.layout_touch_controls;
        public static final int layout_touch_options = R.id.layout_touch_options;
        public static final int seek_bar = R.id.seek_bar;
        public static final int story_view = R.id.story_view;
        public static final int toolbar = R.id.toolbar;
        public static final int tv_jaw = R.id.tv_jaw;
        public static final int tv_leg = R.id.tv_leg;
        public static final int tv_reset = R.id.tv_reset;
        public static final int tv_slim = R.id.tv_slim;
        public static final int tv_value = R.id.tv_value;
        public static final int tv_waist = R.id.tv_waist;
    }

    public static final class layout {
        public static final int activity_body_shape_test = R.layout.activity_body_shape_test;
    }

    public static final class menu {
        public static final int menu_save = R.menu.menu_save;
    }

    public static final class string {
        public static final int cancel = R.string.cancel;
        public static final int discard = R.string.discard;
        public static final int discard_changes_message = R.string.discard_changes_message;
        public static final int error = R.string.error;
        public static final int ok = R.string.ok;
        public static final int save = R.string.save;
        public static final int save_failed = R.string.save_failed;
    }

    public static final class styleable {
    }
}
