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
        public static final int cancel_button = R.id.cancel_button;
        public static final int container = R.id.container;
    }

    public static final class layout {
    }

    public static final class menu {
    }

    public static final class string {
    }

    public static final class styleable {
    }
}
