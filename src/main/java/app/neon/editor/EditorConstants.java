/*
 * Holds string keys, request codes and numeric sizes as public static constants.
 */
package app.neon.editor;

public class EditorConstants {
    // Centralized constants for editor features.
    public static final String PREFS_NAME = "NeonEffectPhoto";
    public static final String IMAGE_PATH_KEY = "image_path";
    public static final String LIST_IMAGE_KEY = "list_image";
    public static final String POSITION_KEY = "position_key";
    public static final String VERSION_NAME_KEY = "version_name";
    public static final String FRAME_KEY = "frame_key";
    public static final String CROP_BITMAP_KEY = "key_crop_bitmap";
    public static final String CROPPED_BITMAP_KEY = "key_cropped_bitmap";
    public static final String EFFECT_BITMAP_KEY = "key_effect_bitmap";
    public static final String EFFECTED_BITMAP_KEY = "key_effected_bitmap";

    /**
     * Request codes run 1000 to 1004 with no repeats, so each can be told apart where codes are
     * compared.
     */
    public static final int REQUEST_PICK_IMAGE = 1000;
    public static final int REQUEST_CROP = 1001;
    public static final int REQUEST_EFFECT = 1002;
    public static final int REQUEST_SAVE = 1003;
    public static final int REQUEST_FRAME = 1004;
    public static final int MAX_FILE_SIZE = 1200000;
    /**
     * BitmapHelper.extractThumbnail passes this as both width and height, so thumbnails are 256 by
     * 256 pixels.
     */
    public static final int THUMBNAIL_SIZE = 256;
    public static final float DEFAULT_SCALE = 1f;
}
