/*
 * Provides the fixed color choices as "#RRGGBB" strings: white, then four shades for each of
 * sixteen hues, then black.
 */
package app.config;

import java.util.ArrayList;
import java.util.List;

public class ColorPalette {
    /**
     * Builds a new list on every call, so a caller can change its copy without affecting others.
     * There are 66 entries, with white at index 0 and black at index 65.
     */
    public static List<String> getColors() {
        List<String> listColor = new ArrayList<>();
        listColor.add("#FFFFFF");
        // From here on, hues go in groups of four, each group running from its lightest to its
        // darkest shade; this first group holds the reds.
        listColor.add("#FF8A80");
        listColor.add("#FF5252");
        listColor.add("#FF1744");
        listColor.add("#D50000");
        listColor.add("#FF80AB");
        listColor.add("#FF4081");
        listColor.add("#F50057");
        listColor.add("#C51162");
        listColor.add("#EA80FC");
        listColor.add("#E040FB");
        listColor.add("#D500F9");
        listColor.add("#AA00FF");
        listColor.add("#B388FF");
        listColor.add("#7C4DFF");
        listColor.add("#651FFF");
        listColor.add("#6200EA");
        listColor.add("#8C9EFF");
        listColor.add("#536DFE");
        listColor.add("#3D5AFE");
        listColor.add("#304FFE");
        listColor.add("#82B1FF");
        listColor.add("#448AFF");
        listColor.add("#2979FF");
        listColor.add("#2962FF");
        listColor.add("#80D8FF");
        listColor.add("#40C4FF");
        listColor.add("#00B0FF");
        listColor.add("#0091EA");
        listColor.add("#84FFFF");
        listColor.add("#18FFFF");
        listColor.add("#00E5FF");
        listColor.add("#00B8D4");
        listColor.add("#A7FFEB");
        listColor.add("#64FFDA");
        listColor.add("#1DE9B6");
        listColor.add("#00BFA5");
        listColor.add("#B9F6CA");
        listColor.add("#69F0AE");
        listColor.add("#00E676");
        listColor.add("#00C853");
        listColor.add("#CCFF90");
        listColor.add("#B2FF59");
        listColor.add("#76FF03");
        listColor.add("#64DD17");
        listColor.add("#F4FF81");
        listColor.add("#EEFF41");
        listColor.add("#C6FF00");
        listColor.add("#AEEA00");
        listColor.add("#FFFF8D");
        listColor.add("#FFFF00");
        listColor.add("#FFEA00");
        listColor.add("#FFD600");
        listColor.add("#FFE57F");
        listColor.add("#FFD740");
        listColor.add("#FFC400");
        listColor.add("#FFAB00");
        listColor.add("#FFD180");
        listColor.add("#FFAB40");
        listColor.add("#FF9100");
        listColor.add("#FF6D00");
        listColor.add("#FF9E80");
        listColor.add("#FF6E40");
        listColor.add("#FF3D00");
        listColor.add("#DD2C00");
        // Black closes the list, so the palette starts and ends with the two neutral colors.
        listColor.add("#000000");
        return listColor;
    }
}
