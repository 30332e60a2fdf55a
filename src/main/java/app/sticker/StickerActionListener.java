package app.sticker;

/**
 * Callbacks for sticker actions; onStickerEdited reports a failure: true when there is no network,
 * and the error text.
 */
public interface StickerActionListener {
    void onStickerSelected(int index);
    void onStickerRemoved();
    void onStickerFlipped();
    void onStickerEdited(boolean isNetworkError, String txt);
}
