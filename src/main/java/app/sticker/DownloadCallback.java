package app.sticker;

/**
 * Callbacks of a file download (PhotoFileUtils.downloadFile): onStickerFlipped when it starts,
 * onStickerSelected with the progress in percent, onStickerRemoved when the file is in place, and
 * onStickerEdited on a failure: true when there is no network, and the error text.
 */
public interface DownloadCallback {
    void onStickerSelected(int percent);
    void onStickerRemoved();
    void onStickerFlipped();
    void onStickerEdited(boolean noInternet, String message);
}
