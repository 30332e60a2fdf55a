/*
 * A static facade that maps each cached catalog and rating setting to a fixed key in the
 * PrefsStore singleton. has methods only test whether a key is present, and they return false
 * before PrefsStore.init. get and set methods throw until init runs. Reads fall back to PrefsStore
 * defaults when a key is absent: "" for JSON strings, 0 for the rate and false for rated. Only
 * five keys have a has method; the makeup keys are instead checked by callers for an empty string.
 */
package app.config;

public class AppPrefs {
    /**
     * Stored values are found by these key strings, so renaming one makes earlier saved data
     * unreachable.
     */
    private static final String BACKGROUND_JSON_KEY = "background_json";
    private static final String FILTER_JSON_KEY = "filter_json";
    private static final String FRAME_JSON_KEY = "frame_json";
    private static final String OVERLAY_JSON_KEY = "overlay_json";
    private static final String RATE_KEY = "rate";
    private static final String RATED_KEY = "rated";
    private static final String STICKER_JSON_KEY = "sticker_json";
    private static final String FRAME_MIRROR_JSON_KEY = "frame_mirror_json";
    private static final String MAN_MAKEUP_JSON_KEY = "man_make_up_json";
    private static final String WOMEN_MAKEUP_JSON_KEY = "women_make_up_json";

    private AppPrefs() {
    }

    /**
     * Returns false both when the key was never written and when PrefsStore is not yet
     * initialized.
     */
    public static boolean hasBackground() {
        return PrefsStore.getInstance().contains(BACKGROUND_JSON_KEY);
    }

    public static boolean hasFilter() {
        return PrefsStore.getInstance().contains(FILTER_JSON_KEY);
    }

    public static boolean hasFrame() {
        return PrefsStore.getInstance().contains(FRAME_JSON_KEY);
    }

    public static boolean hasOverlay() {
        return PrefsStore.getInstance().contains(OVERLAY_JSON_KEY);
    }

    public static boolean hasSticker() {
        return PrefsStore.getInstance().contains(STICKER_JSON_KEY);
    }

    /**
     * Returns "" when the key is absent, so callers can use isEmpty to tell that nothing is
     * cached.
     */
    public static String getBackgroundJson() {
        return PrefsStore.getInstance().get(BACKGROUND_JSON_KEY, String.class);
    }

    public static String getFilterJson() {
        return PrefsStore.getInstance().get(FILTER_JSON_KEY, String.class);
    }

    public static String getFrameJson() {
        return PrefsStore.getInstance().get(FRAME_JSON_KEY, String.class);
    }

    public static String getManMakeupJson() {
        return PrefsStore.getInstance().get(MAN_MAKEUP_JSON_KEY, String.class);
    }

    public static String getOverlayJson() {
        return PrefsStore.getInstance().get(OVERLAY_JSON_KEY, String.class);
    }

    /**
     * Gives 0 if the rate was never set, since PrefsStore.get always returns a non-null Integer
     * for this class.
     */
    public static int getRate() {
        return PrefsStore.getInstance().get(RATE_KEY, Integer.class);
    }

    /**
     * Gives false until setRated(true) is stored.
     */
    public static boolean isRated() {
        return PrefsStore.getInstance().get(RATED_KEY, Boolean.class);
    }

    public static String getStickerJson() {
        return PrefsStore.getInstance().get(STICKER_JSON_KEY, String.class);
    }

    public static String getWomenMakeupJson() {
        return PrefsStore.getInstance().get(WOMEN_MAKEUP_JSON_KEY, String.class);
    }

    /**
     * A null json matches none of PrefsStore.put's type checks, so nothing is written and any
     * earlier value stays stored.
     */
    public static void setBackgroundJson(String json) {
        PrefsStore.getInstance().put(BACKGROUND_JSON_KEY, json);
    }

    public static void setFilterJson(String json) {
        PrefsStore.getInstance().put(FILTER_JSON_KEY,json);
    }

    public static void setFrameJson(String json) {
        PrefsStore.getInstance().put(FRAME_JSON_KEY,json);
    }

    public static void setManMakeupJson(String json) {
        PrefsStore.getInstance().put(MAN_MAKEUP_JSON_KEY, json);
    }

    public static void setOverlayJson(String json) {
        PrefsStore.getInstance().put(OVERLAY_JSON_KEY,json);
    }

    public static void setRate(int rate) {
        PrefsStore.getInstance().put(RATE_KEY,rate);
    }

    public static void setRated(boolean rated) {
        PrefsStore.getInstance().put(RATED_KEY,rated);
    }

    public static void setStickerJson(String json) {
        PrefsStore.getInstance().put(STICKER_JSON_KEY,json);
    }

    public static void setWomenMakeupJson(String json) {
        PrefsStore.getInstance().put(WOMEN_MAKEUP_JSON_KEY, json);
    }
}
