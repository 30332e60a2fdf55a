package app.neon.editor;

public class EmojiUtils {

    /**
     * Example: "U+1F600" parses 1F600 as hex. Input under two characters or an out-of-range code
     * point throws.
     */
    public static String toEmoji(String unicode) {
        String emoji = "";
        try {
            // Skip the two-character prefix and parse the rest as a hex code point
            int codePoint = Integer.parseInt(unicode.substring(2), 16);
            emoji = new String(Character.toChars(codePoint));
        } catch (NumberFormatException exception) {
            // Use "" as a fallback if given a malformed string
        }
        return emoji;
    }
}
