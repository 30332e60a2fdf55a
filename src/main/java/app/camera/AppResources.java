/*
 * Copies integer values from R's fields into nested holder classes, one static final field per
 * entry, grouped roughly by resource type. Most fields keep the R name, but some use another name,
 * such as camel case or upper case. Several entries appear in two holders under the same name or a
 * different one. Each value is only an ID, so the actual string, color, drawable, layout, menu or
 * view is still obtained through the Android Resources, inflater or View APIs. The private
 * constructor and the static nested classes make the whole class a namespace, read as
 * AppResources.Holder.field.
 */
package app.camera;

import com.elrelin.neonphotoeffect.R;

/** The R fields under the names the sources use. */
public final class AppResources {
    /**
     * Blocks instantiation; all content is static.
     */
    private AppResources() {
    }

    /**
     * Array IDs. Each names an array defined in resources, whose items are read through Resources
     * as a TypedArray or a String array, depending on how the array is declared. Every field here
     * matches its R name exactly.
     */
    public static final class ArrayIds {
        /**
         * TYPE_ZERO_ICONS, TYPE_ONE_ICONS and TYPE_TWO_ICONS are three separate arrays under
         * upper-case R names.
         */
        public static final int TYPE_ONE_ICONS = R.array.TYPE_ONE_ICONS;
        public static final int TYPE_TWO_ICONS = R.array.TYPE_TWO_ICONS;
        public static final int TYPE_ZERO_ICONS = R.array.TYPE_ZERO_ICONS;
        /**
         * brush_icons and brush_names are separate arrays. Nothing in this class ties their
         * lengths or order together.
         */
        public static final int brush_icons = R.array.brush_icons;
        public static final int brush_names = R.array.brush_names;
        public static final int sticker_category_icons = R.array.sticker_category_icons;
    }

    /**
     * Color resource IDs, not color values. A color lookup such as ContextCompat.getColor turns
     * them into the ARGB int. ACCENT is an upper-case entry in its own right, not a renamed field.
     */
    public static final class ColorIds {
        public static final int ACCENT = R.color.ACCENT;
        public static final int selected_item = R.color.selected_item;
    }

    /**
     * Despite the holder name, text_default is also a color resource ID and needs the same lookup
     * as ColorIds before use.
     */
    public static final class Colors {
        public static final int text_default = R.color.text_default;
    }

    /**
     * Drawable IDs. FALLBACK points at R.drawable.fallback and filterSample at
     * R.drawable.filter_sample, so searching for the R names will not find these two fields.
     */
    public static final class DrawableIds {
        public static final int FALLBACK = R.drawable.fallback;
        public static final int default_sticker_category_icon = R.drawable.default_sticker_category_icon;
        public static final int filterSample = R.drawable.filter_sample;
        public static final int ic_brush_default = R.drawable.ic_brush_default;
        public static final int ic_cat_face = R.drawable.ic_cat_face;
        public static final int ic_dog_face = R.drawable.ic_dog_face;
        public static final int ic_fit_checked = R.drawable.ic_fit_checked;
        public static final int ic_fit_unchecked = R.drawable.ic_fit_unchecked;
        public static final int ic_sticker_edit = R.drawable.ic_sticker_edit;
        public static final int ic_sticker_maker = R.drawable.ic_sticker_maker;
    }

    /**
     * View IDs. action_save, bottom_detail_bar, collage_view, fragment_container, gl_surface_view,
     * progress_bar, root_layout and toolbar hold the same values as the like-named fields in id.
     * For findViewById either holder works, and the values compare equal.
     */
    public static final class Ids {
        public static final int action_save = R.id.action_save;
        public static final int bottom_detail_bar = R.id.bottom_detail_bar;
        public static final int bottom_layout = R.id.bottom_layout;
        public static final int canvas_container = R.id.canvas_container;
        public static final int canvas_frame = R.id.canvas_frame;
        public static final int collage_view = R.id.collage_view;
        public static final int fragment_container = R.id.fragment_container;
        public static final int free_style_tools = R.id.free_style_tools;
        public static final int gl_surface_view = R.id.gl_surface_view;
        public static final int image_background = R.id.image_background;
        public static final int image_overlay = R.id.image_overlay;
        public static final int progress_bar = R.id.progress_bar;
        /**
         * This root_layout and ViewIds.ROOT_LAYOUT are different entries, because resource names
         * are case-sensitive.
         */
        public static final int root_layout = R.id.root_layout;
        public static final int sticker_view = R.id.sticker_view;
        public static final int toolbar = R.id.toolbar;
    }

    /**
     * Layout IDs, some renamed. FRAGMENT_STICKER points at R.layout.fragment_editor_sticker, while
     * fragment_sticker points at R.layout.fragment_sticker. Those are two separate layouts whose
     * field names differ only in case.
     */
    public static final class LayoutIds {
        public static final int FRAGMENT_STICKER = R.layout.fragment_editor_sticker;
        public static final int FRAGMENT_TEXT = R.layout.fragment_text;
        public static final int FRAGMENT_TRANSFORM = R.layout.fragment_transform;
        public static final int fragment_sticker = R.layout.fragment_sticker;
        public static final int fragment_tools = R.layout.fragment_tools;
        public static final int item_brush = R.layout.item_brush;
        public static final int item_filter = R.layout.item_filter;
        /**
         * The same entry as layout.item_overlay. item_overlay_add on the next line is a different
         * layout.
         */
        public static final int item_overlay = R.layout.item_overlay;
        public static final int item_overlay_add = R.layout.item_overlay_add;
        public static final int item_ratio = R.layout.item_ratio;
        public static final int item_tool_view = R.layout.item_tool_view;
        public static final int photo_editor_tools_view = R.layout.photo_editor_tools_view;
        public static final int story_board = R.layout.story_board;
        public static final int transform_tools_view = R.layout.transform_tools_view;
    }

    /**
     * A single layout ID kept apart from LayoutIds and layout. Its value is the same kind as
     * theirs.
     */
    public static final class Layouts {
        public static final int activity_free_style = R.layout.activity_free_style;
    }

    /**
     * A menu ID to pass to a MenuInflater. The lower-case menu holder further down has the other
     * menus.
     */
    public static final class Menus {
        public static final int menu_free_style = R.menu.menu_free_style;
    }

    /**
     * String resource IDs, turned into text with getString. None of these names also appear in
     * Strings or string.
     */
    public static final class StringIds {
        public static final int add_more = R.string.add_more;
        public static final int background = R.string.background;
        public static final int border = R.string.border;
        public static final int brush = R.string.brush;
        public static final int corner = R.string.corner;
        public static final int draw = R.string.draw;
        public static final int effect = R.string.effect;
        public static final int filter = R.string.filter;
        public static final int fit_checked_title = R.string.fit_checked_title;
        public static final int fit_unchecked_title = R.string.fit_unchecked_title;
        public static final int layout = R.string.layout;
        public static final int man_sticker = R.string.man_sticker;
        public static final int overlay = R.string.overlay;
        public static final int photo_frames = R.string.photo_frames;
        public static final int ratio = R.string.ratio;
        public static final int ratio_free = R.string.ratio_free;
        public static final int shape_color = R.string.shape_color;
        public static final int sticker = R.string.sticker;
        public static final int text = R.string.text;
        public static final int tools = R.string.tools;
        public static final int transform = R.string.transform;
        public static final int transparent = R.string.transparent;
        public static final int women_sticker = R.string.women_sticker;
    }

    /**
     * More string IDs. cancel, choose_color, discard, no_internet, ok, save and save_failed are
     * the same entries as the like-named fields in string, so editing one resource changes the
     * text for both.
     */
    public static final class Strings {
        public static final int cancel = R.string.cancel;
        public static final int choose_color = R.string.choose_color;
        public static final int default_text = R.string.default_text;
        public static final int discard = R.string.discard;
        /**
         * effect_failed here and string.apply_effect_failed are separate entries.
         */
        public static final int effect_failed = R.string.effect_failed;
        public static final int exit_title = R.string.exit_title;
        public static final int image_limit_reached = R.string.image_limit_reached;
        public static final int image_load_failed = R.string.image_load_failed;
        public static final int no_internet = R.string.no_internet;
        public static final int ok = R.string.ok;
        public static final int save = R.string.save;
        public static final int save_changes_message = R.string.save_changes_message;
        public static final int save_failed = R.string.save_failed;
        /**
         * save_success here and string.saved_successfully are separate entries.
         */
        public static final int save_success = R.string.save_success;
        public static final int select_font = R.string.select_font;
    }

    /**
     * Styleable data for custom view attributes. ItemToolView and StoryBoard are the attribute
     * arrays to pass to obtainStyledAttributes. Each ItemToolView_ or StoryBoard_ int is the index
     * of one attribute in the TypedArray that call returns. The array fields hold the same array
     * object as R, not a copy.
     */
    public static final class StyleableIds {
        public static final int[] ItemToolView = R.styleable.ItemToolView;
        public static final int ItemToolView_backgroundColor = R.styleable.ItemToolView_backgroundColor;
        public static final int ItemToolView_src = R.styleable.ItemToolView_src;
        public static final int ItemToolView_title = R.styleable.ItemToolView_title;
        public static final int[] StoryBoard = R.styleable.StoryBoard;
        public static final int StoryBoard_ratio = R.styleable.StoryBoard_ratio;
    }

    /**
     * View IDs whose upper-case names are entries in their own right, declared under those names.
     * container, img_lock, img_overlay and story_view repeat the same-named entries in id.
     */
    public static final class ViewIds {
        public static final int ALPHA_SEEK_BAR = R.id.ALPHA_SEEK_BAR;
        public static final int BTN_ALIGN_CENTER = R.id.BTN_ALIGN_CENTER;
        public static final int BTN_ALIGN_END = R.id.BTN_ALIGN_END;
        public static final int BTN_ALIGN_START = R.id.BTN_ALIGN_START;
        public static final int BTN_BACK = R.id.BTN_BACK;
        public static final int BTN_BACKGROUND = R.id.BTN_BACKGROUND;
        public static final int BTN_BG_COLOR = R.id.BTN_BG_COLOR;
        public static final int BTN_BOLD = R.id.BTN_BOLD;
        public static final int BTN_FONT = R.id.BTN_FONT;
        public static final int BTN_ITALIC = R.id.BTN_ITALIC;
        public static final int BTN_TEXT_COLOR = R.id.BTN_TEXT_COLOR;
        public static final int BTN_UNDERLINE = R.id.BTN_UNDERLINE;
        public static final int CATEGORY_LIST = R.id.CATEGORY_LIST;
        public static final int ICON_CONTAINER = R.id.ICON_CONTAINER;
        public static final int ICON_LIST = R.id.ICON_LIST;
        public static final int INPUT_TEXT = R.id.INPUT_TEXT;
        /**
         * ROOT_LAYOUT and the lower-case root_layout in Ids and id are two distinct IDs.
         */
        public static final int ROOT_LAYOUT = R.id.ROOT_LAYOUT;
        public static final int TRANSFORM_TOOLS_VIEW = R.id.TRANSFORM_TOOLS_VIEW;
        public static final int container = R.id.container;
        public static final int image_detail_tools_view = R.id.image_detail_tools_view;
        public static final int img_brush = R.id.img_brush;
        public static final int img_filter_thumbnail = R.id.img_filter_thumbnail;
        public static final int img_lock = R.id.img_lock;
        public static final int img_overlay = R.id.img_overlay;
        public static final int img_ratio = R.id.img_ratio;
        public static final int item_icon = R.id.item_icon;
        public static final int item_layout = R.id.item_layout;
        public static final int item_title = R.id.item_title;
        public static final int recycler_sticker = R.id.recycler_sticker;
        public static final int recycler_sticker_category = R.id.recycler_sticker_category;
        public static final int story_container = R.id.story_container;
        public static final int story_view = R.id.story_view;
        public static final int tool_brush = R.id.tool_brush;
        public static final int tool_crop = R.id.tool_crop;
        public static final int tool_filter = R.id.tool_filter;
        public static final int tool_fit = R.id.tool_fit;
        public static final int tool_flip_horizontal = R.id.tool_flip_horizontal;
        public static final int tool_flip_vertical = R.id.tool_flip_vertical;
        public static final int tool_man_sticker = R.id.tool_man_sticker;
        public static final int tool_overlay = R.id.tool_overlay;
        public static final int tool_rotate = R.id.tool_rotate;
        public static final int tool_sticker = R.id.tool_sticker;
        public static final int tool_text = R.id.tool_text;
        public static final int tool_transform = R.id.tool_transform;
        public static final int tool_women_sticker = R.id.tool_women_sticker;
        public static final int tv_brush_name = R.id.tv_brush_name;
        public static final int tv_filter_name = R.id.tv_filter_name;
        public static final int tv_pro = R.id.tv_pro;
        public static final int tv_ratio = R.id.tv_ratio;
    }

    /**
     * Lower-case holder names follow R's inner class names. Inside this file, color means this
     * nested class, while R.color still refers to R's own.
     */
    public static final class color {
        public static final int color_selected = R.color.color_selected;
        public static final int color_unselected = R.color.color_unselected;
        public static final int locked_overlay = R.color.locked_overlay;
        public static final int overlay_tint = R.color.overlay_tint;
        public static final int progress_tint = R.color.progress_tint;
        public static final int text_selected = R.color.text_selected;
    }

    /**
     * The largest view-ID holder. Every field keeps its R name, so names that differ only in
     * style, such as progressBar, progress_bar and progress_bar_filter, are separate IDs and
     * cannot replace each other. findViewById returns null when the searched tree has no view with
     * the given ID.
     */
    public static final class id {
        public static final int actionDetails = R.id.actionDetails;
        public static final int actionSetWallpaper = R.id.actionSetWallpaper;
        public static final int action_button = R.id.action_button;
        public static final int action_home = R.id.action_home;
        public static final int action_save = R.id.action_save;
        public static final int adContainer = R.id.adContainer;
        public static final int add_more_tool = R.id.add_more_tool;
        public static final int background_list = R.id.background_list;
        public static final int background_progress = R.id.background_progress;
        public static final int background_tool = R.id.background_tool;
        public static final int badge_icon = R.id.badge_icon;
        public static final int banner_view = R.id.banner_view;
        public static final int border_seek_bar = R.id.border_seek_bar;
        public static final int border_tool = R.id.border_tool;
        public static final int bottom_detail_bar = R.id.bottom_detail_bar;
        public static final int brush_view = R.id.brush_view;
        public static final int btnAbout = R.id.btnAbout;
        public static final int btnBodyShape = R.id.btnBodyShape;
        public static final int btnDelete = R.id.btnDelete;
        public static final int btnFreeStyle = R.id.btnFreeStyle;
        public static final int btnMore = R.id.btnMore;
        public static final int btnMoreApp = R.id.btnMoreApp;
        public static final int btnMyPhoto = R.id.btnMyPhoto;
        public static final int btnPhotoCollage = R.id.btnPhotoCollage;
        public static final int btnPhotoEditor = R.id.btnPhotoEditor;
        public static final int btnPhotoFrame = R.id.btnPhotoFrame;
        public static final int btnShare = R.id.btnShare;
        public static final int btn_add_photo = R.id.btn_add_photo;
        public static final int btn_cancel = R.id.btn_cancel;
        public static final int btn_close = R.id.btn_close;
        public static final int btn_color = R.id.btn_color;
        public static final int btn_jaw = R.id.btn_jaw;
        public static final int btn_leg = R.id.btn_leg;
        public static final int btn_minus = R.id.btn_minus;
        public static final int btn_plus = R.id.btn_plus;
        public static final int btn_reset = R.id.btn_reset;
        public static final int btn_slim = R.id.btn_slim;
        public static final int btn_waist = R.id.btn_waist;
        public static final int cancel_button = R.id.cancel_button;
        public static final int capture_container = R.id.capture_container;
        public static final int cb_auto = R.id.cb_auto;
        public static final int change_photo_tool = R.id.change_photo_tool;
        public static final int close_button = R.id.close_button;
        public static final int collage_view = R.id.collage_view;
        public static final int colorImage = R.id.colorImage;
        public static final int colorRecyclerView = R.id.colorRecyclerView;
        public static final int colorResetButton = R.id.colorResetButton;
        public static final int colorSeekBar = R.id.colorSeekBar;
        public static final int color_list = R.id.color_list;
        public static final int color_progress = R.id.color_progress;
        public static final int container = R.id.container;
        public static final int corner_seek_bar = R.id.corner_seek_bar;
        public static final int corner_tool = R.id.corner_tool;
        public static final int cropImageView = R.id.cropImageView;
        public static final int crop_tool = R.id.crop_tool;
        public static final int draw_tool = R.id.draw_tool;
        public static final int effectContainer = R.id.effectContainer;
        public static final int effect_tool = R.id.effect_tool;
        public static final int emptyText = R.id.emptyText;
        public static final int feedback_tool = R.id.feedback_tool;
        public static final int filterList = R.id.filterList;
        public static final int filterProgressBar = R.id.filterProgressBar;
        public static final int filterRecyclerView = R.id.filterRecyclerView;
        public static final int filter_tool = R.id.filter_tool;
        public static final int flip_hor_tool = R.id.flip_hor_tool;
        public static final int flip_ver_tool = R.id.flip_ver_tool;
        /**
         * fragmentContainer and fragment_container are two entries; only fragment_container also
         * appears in Ids.
         */
        public static final int fragmentContainer = R.id.fragmentContainer;
        public static final int fragment_container = R.id.fragment_container;
        public static final int frame_background = R.id.frame_background;
        public static final int frame_container = R.id.frame_container;
        public static final int frame_list = R.id.frame_list;
        public static final int frame_overlay = R.id.frame_overlay;
        public static final int frame_thumbnail = R.id.frame_thumbnail;
        public static final int frame_tools_view = R.id.frame_tools_view;
        /**
         * gLSurfaceView is a different entry from gl_surface_view, which also appears in Ids.
         */
        public static final int gLSurfaceView = R.id.gLSurfaceView;
        public static final int gestureImage = R.id.gestureImage;
        public static final int gl_surface_view = R.id.gl_surface_view;
        public static final int icon_left = R.id.icon_left;
        public static final int icon_right = R.id.icon_right;
        public static final int imageDetailToolsView = R.id.imageDetailToolsView;
        public static final int image_badge = R.id.image_badge;
        public static final int image_thumb = R.id.image_thumb;
        public static final int image_view = R.id.image_view;
        public static final int imgBack = R.id.imgBack;
        public static final int imgCrop = R.id.imgCrop;
        public static final int img_background = R.id.img_background;
        public static final int img_font_preview = R.id.img_font_preview;
        public static final int img_frame = R.id.img_frame;
        public static final int img_jaw = R.id.img_jaw;
        public static final int img_leg = R.id.img_leg;
        public static final int img_lock = R.id.img_lock;
        public static final int img_overlay = R.id.img_overlay;
        public static final int img_reset = R.id.img_reset;
        public static final int img_slim = R.id.img_slim;
        public static final int img_thumb = R.id.img_thumb;
        public static final int img_waist = R.id.img_waist;
        public static final int intensitySeekBar = R.id.intensitySeekBar;
        public static final int item_image = R.id.item_image;
        public static final int layout_ads = R.id.layout_ads;
        public static final int layout_tool = R.id.layout_tool;
        public static final int layout_touch_controls = R.id.layout_touch_controls;
        public static final int layout_touch_options = R.id.layout_touch_options;
        public static final int opacity_icon = R.id.opacity_icon;
        public static final int opacity_seek_bar = R.id.opacity_seek_bar;
        public static final int overlay_tool = R.id.overlay_tool;
        public static final int photo_frames_tool = R.id.photo_frames_tool;
        public static final int previewContainer = R.id.previewContainer;
        /**
         * previewImage and preview_image are distinct IDs.
         */
        public static final int previewImage = R.id.previewImage;
        public static final int preview_image = R.id.preview_image;
        public static final int progressBar = R.id.progressBar;
        public static final int progress_bar = R.id.progress_bar;
        public static final int progress_bar_filter = R.id.progress_bar_filter;
        public static final int puzzle_view = R.id.puzzle_view;
        public static final int ratingView = R.id.ratingView;
        public static final int ratio16To9 = R.id.ratio16To9;
        public static final int ratio1To1 = R.id.ratio1To1;
        public static final int ratio1To2 = R.id.ratio1To2;
        public static final int ratio2To1 = R.id.ratio2To1;
        public static final int ratio2To3 = R.id.ratio2To3;
        public static final int ratio3To2 = R.id.ratio3To2;
        public static final int ratio3To4 = R.id.ratio3To4;
        public static final int ratio4To3 = R.id.ratio4To3;
        public static final int ratio4To5 = R.id.ratio4To5;
        public static final int ratio5To4 = R.id.ratio5To4;
        public static final int ratio9To16 = R.id.ratio9To16;
        public static final int ratioOriginal = R.id.ratioOriginal;
        public static final int ratioScrollView = R.id.ratioScrollView;
        public static final int ratio_tool = R.id.ratio_tool;
        public static final int recyclerRatio = R.id.recyclerRatio;
        public static final int recyclerView = R.id.recyclerView;
        /**
         * recyclerView and recycler_view are separate IDs, as are the three recycler_view_ fields
         * that follow.
         */
        public static final int recycler_view = R.id.recycler_view;
        public static final int recycler_view_brush = R.id.recycler_view_brush;
        public static final int recycler_view_filter = R.id.recycler_view_filter;
        public static final int recycler_view_overlay = R.id.recycler_view_overlay;
        public static final int remove_ad_tool = R.id.remove_ad_tool;
        public static final int root_layout = R.id.root_layout;
        public static final int rotate_tool = R.id.rotate_tool;
        public static final int rv_fonts = R.id.rv_fonts;
        /**
         * seekBar, seek_bar and the seek_bar_ fields are all separate IDs.
         */
        public static final int seekBar = R.id.seekBar;
        public static final int seek_bar = R.id.seek_bar;
        public static final int seek_bar_alpha = R.id.seek_bar_alpha;
        public static final int seek_bar_brush_size = R.id.seek_bar_brush_size;
        public static final int seek_bar_filter = R.id.seek_bar_filter;
        public static final int seek_bar_overlay = R.id.seek_bar_overlay;
        public static final int selectedMarkImage = R.id.selectedMarkImage;
        public static final int shape_color_tool = R.id.shape_color_tool;
        public static final int share_tool = R.id.share_tool;
        public static final int sticker_tool = R.id.sticker_tool;
        public static final int story_view = R.id.story_view;
        public static final int tab_layout = R.id.tab_layout;
        public static final int text_name = R.id.text_name;
        public static final int text_tool = R.id.text_tool;
        public static final int title_view = R.id.title_view;
        public static final int to_top_tool = R.id.to_top_tool;
        public static final int toolbar = R.id.toolbar;
        public static final int tvFacebook = R.id.tvFacebook;
        public static final int tvInstagram = R.id.tvInstagram;
        public static final int tvMessenger = R.id.tvMessenger;
        public static final int tvMore = R.id.tvMore;
        public static final int tvOval = R.id.tvOval;
        public static final int tvPath = R.id.tvPath;
        public static final int tvRectangle = R.id.tvRectangle;
        public static final int tvTwitter = R.id.tvTwitter;
        public static final int tvVersion = R.id.tvVersion;
        public static final int tvViber = R.id.tvViber;
        public static final int tvWeChat = R.id.tvWeChat;
        public static final int tvWhatsapp = R.id.tvWhatsapp;
        public static final int tv_font_name = R.id.tv_font_name;
        public static final int tv_jaw = R.id.tv_jaw;
        public static final int tv_label = R.id.tv_label;
        public static final int tv_leg = R.id.tv_leg;
        public static final int tv_message = R.id.tv_message;
        public static final int tv_reset = R.id.tv_reset;
        public static final int tv_slim = R.id.tv_slim;
        public static final int tv_value = R.id.tv_value;
        public static final int tv_waist = R.id.tv_waist;
        public static final int txt_filename = R.id.txt_filename;
        public static final int txt_format = R.id.txt_format;
        public static final int txt_last_modified = R.id.txt_last_modified;
        public static final int txt_path = R.id.txt_path;
        public static final int txt_resolution = R.id.txt_resolution;
        public static final int txt_size = R.id.txt_size;
        /**
         * viewPager and view_pager are separate IDs.
         */
        public static final int viewPager = R.id.viewPager;
        public static final int view_pager = R.id.view_pager;
        public static final int zoom_in_tool = R.id.zoom_in_tool;
        public static final int zoom_out_tool = R.id.zoom_out_tool;
    }

    /**
     * Layout IDs with several renames. The camel-case fields such as activityFrames point at
     * snake-case R names. item_sticker points at R.layout.item_sticker_icon.
     */
    public static final class layout {
        public static final int activityFrames = R.layout.activity_frames;
        public static final int activityListImage = R.layout.activity_list_image;
        public static final int activityPreviewImage = R.layout.activity_preview_image;
        public static final int activity_about = R.layout.activity_about;
        public static final int activity_body_shape_test = R.layout.activity_body_shape_test;
        public static final int activity_crop_image = R.layout.activity_crop_image;
        public static final int activity_effect = R.layout.activity_effect;
        public static final int activity_frame_edit = R.layout.activity_frame_edit;
        /**
         * The field name does not match the layout it holds, which is R.layout.activity_home.
         */
        public static final int activity_main = R.layout.activity_home;
        public static final int activity_share = R.layout.activity_share;
        public static final int activity_splash = R.layout.activity_splash;
        public static final int dialog_exit = R.layout.dialog_exit;
        public static final int dialog_font_picker = R.layout.dialog_font_picker;
        public static final int dialog_image_info = R.layout.dialog_image_info;
        public static final int dialog_loading = R.layout.dialog_loading;
        /**
         * fragmentColor, fragmentFilter and fragmentTools point at the fragment_panel_ layouts.
         * fragment_color and fragment_filter further down point at other layouts named exactly
         * like the fields. fragmentRatio, by contrast, is plain R.layout.fragment_ratio.
         */
        public static final int fragmentColor = R.layout.fragment_panel_color;
        public static final int fragmentFilter = R.layout.fragment_panel_filter;
        public static final int fragmentRatio = R.layout.fragment_ratio;
        public static final int fragmentTools = R.layout.fragment_panel_tools;
        /**
         * fragment_alpha and fragment_transparency are separate layouts, each under its own R
         * name.
         */
        public static final int fragment_alpha = R.layout.fragment_alpha;
        public static final int fragment_background = R.layout.fragment_background;
        public static final int fragment_border = R.layout.fragment_border;
        public static final int fragment_brush = R.layout.fragment_brush;
        public static final int fragment_color = R.layout.fragment_color;
        public static final int fragment_corner = R.layout.fragment_corner;
        public static final int fragment_filter = R.layout.fragment_filter;
        public static final int fragment_frame_list = R.layout.fragment_frame_list;
        public static final int fragment_frame_tabs = R.layout.fragment_frame_tabs;
        public static final int fragment_overlay = R.layout.fragment_overlay;
        public static final int fragment_overlay_picker = R.layout.fragment_overlay_picker;
        public static final int fragment_puzzle_layout = R.layout.fragment_puzzle_layout;
        public static final int fragment_rating = R.layout.fragment_rating;
        public static final int fragment_transparency = R.layout.fragment_transparency;
        public static final int itemColor = R.layout.item_color;
        public static final int item_background = R.layout.item_background;
        public static final int item_font = R.layout.item_font;
        public static final int item_frame = R.layout.item_frame;
        public static final int item_image_grid = R.layout.item_image_grid;
        /**
         * The same entry as LayoutIds.item_overlay.
         */
        public static final int item_overlay = R.layout.item_overlay;
        public static final int item_photo_pager = R.layout.item_photo_pager;
        public static final int item_puzzle_layout = R.layout.item_puzzle_layout;
        /**
         * Renamed: the layout behind this field is item_sticker_icon.
         */
        public static final int item_sticker = R.layout.item_sticker_icon;
        public static final int item_sticker_category = R.layout.item_sticker_category;
        public static final int layout_bottom_detail_bar = R.layout.layout_bottom_detail_bar;
        public static final int layout_collage_tools = R.layout.layout_collage_tools;
        public static final int layout_frame_tools = R.layout.layout_frame_tools;
        public static final int layout_free_style_tools = R.layout.layout_free_style_tools;
        public static final int layout_image_detail_tools = R.layout.layout_image_detail_tools;
    }

    /**
     * Menu IDs for a MenuInflater. previewMore is the one renamed field and points at
     * R.menu.preview_more.
     */
    public static final class menu {
        public static final int menu_effect = R.menu.menu_effect;
        public static final int menu_frame_edit = R.menu.menu_frame_edit;
        public static final int menu_save = R.menu.menu_save;
        public static final int menu_share = R.menu.menu_share;
        public static final int previewMore = R.menu.preview_more;
    }

    /**
     * String IDs, each under its exact R name. no_internet and no_internet_connection are two
     * separate entries, and so are error and msg_error.
     */
    public static final class string {
        public static final int about = R.string.about;
        public static final int add_photo_first = R.string.add_photo_first;
        public static final int apply_effect_failed = R.string.apply_effect_failed;
        public static final int cancel = R.string.cancel;
        public static final int choose_color = R.string.choose_color;
        public static final int confirmNo = R.string.confirmNo;
        public static final int confirmYes = R.string.confirmYes;
        public static final int crop_image_failed = R.string.crop_image_failed;
        public static final int deleteConfirm = R.string.deleteConfirm;
        public static final int developer_name = R.string.developer_name;
        public static final int discard = R.string.discard;
        public static final int discard_changes_message = R.string.discard_changes_message;
        public static final int download_failed = R.string.download_failed;
        public static final int error = R.string.error;
        public static final int framesTitle = R.string.framesTitle;
        public static final int msg_error = R.string.msg_error;
        public static final int msg_loading = R.string.msg_loading;
        public static final int msg_ready = R.string.msg_ready;
        public static final int no_internet = R.string.no_internet;
        public static final int no_internet_connection = R.string.no_internet_connection;
        public static final int ok = R.string.ok;
        public static final int permission_dialog_message = R.string.permission_dialog_message;
        public static final int permission_dialog_negative = R.string.permission_dialog_negative;
        public static final int permission_dialog_neutral = R.string.permission_dialog_neutral;
        public static final int permission_dialog_positive = R.string.permission_dialog_positive;
        public static final int permission_dialog_title = R.string.permission_dialog_title;
        public static final int permission_requested = R.string.permission_requested;
        public static final int preparing_share = R.string.preparing_share;
        public static final int save = R.string.save;
        public static final int save_dialog_message = R.string.save_dialog_message;
        public static final int save_dialog_title = R.string.save_dialog_title;
        public static final int save_failed = R.string.save_failed;
        public static final int saved_successfully = R.string.saved_successfully;
        public static final int setWallpaperFailed = R.string.setWallpaperFailed;
        public static final int share_fallback_format = R.string.share_fallback_format;
        public static final int share_title = R.string.share_title;
        /**
         * wallpaperSet and setWallpaperFailed keep their camel-case R names, unlike most fields
         * here.
         */
        public static final int wallpaperSet = R.string.wallpaperSet;
    }

    /**
     * Attribute array and indices for BottomDetailBar, used like those in StyleableIds: pass the
     * array to obtainStyledAttributes, then read each attribute at its BottomDetailBar_ index.
     * BottomDetailBar_backgroundColor and ItemToolView_backgroundColor index different arrays, so
     * one cannot stand in for the other.
     */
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
