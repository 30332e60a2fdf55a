package app.sticker;

/**
 * Callbacks for sticker actions; onStickerEdited reports whether the edit succeeded and the
 * resulting text.
 */
public interface StickerActionListener {
    void onStickerSelected(int index);
    void onStickerRemoved();
    void onStickerFlipped();
    void onStickerEdited(boolean isSuccess, String txt);
}
