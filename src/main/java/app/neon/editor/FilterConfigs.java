/*
 * Holds the built-in filters as two parallel arrays: entry i of FILTER_NAMES labels the rule at
 * entry i of FILTER_TYPES.
 */
package app.neon.editor;

/**
 * The built-in filters: display names and CGE rule strings, paired by index. A downloaded LUT
 * filter is the rule BITMAP_FILTER_PREFIX plus its file name, which CGE asks the LoadImageCallback
 * for; the callbacks read that name from getFilesDir().
 */
public class FilterConfigs {
    /**
     * The trailing space lets a file name be appended directly after the rule keyword.
     */
    public static final String BITMAP_FILTER_PREFIX = "@adjust lut ";

    public static final String[] FILTER_NAMES = {
            "Original",
            "Bright",
            "Contrast",
            "Vivid",
            "Mono",
            "Fade",
            "Warm",
            "Cool",
            "Sharp",
            "Vignette"
    };

    /**
     * This array must keep the same length and order as FILTER_NAMES; for example, index 4 pairs
     * "Mono" with a saturation of 0.
     */
    public static final String[] FILTER_TYPES = {
            "",
            "@adjust brightness 0.15",
            "@adjust contrast 1.4",
            "@adjust saturation 1.6",
            "@adjust saturation 0",
            "@adjust contrast 0.75 @adjust brightness 0.08",
            "@curve R(0, 0)(128, 150)(255, 255) B(0, 0)(128, 108)(255, 255)",
            "@curve R(0, 0)(128, 108)(255, 255) B(0, 0)(128, 150)(255, 255)",
            "@adjust sharpen 1.5",
            "@vignette 0.1 0.8"
    };
}
