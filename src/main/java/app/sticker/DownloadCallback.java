/*
 * Declares what a file download reports to its listener: its start, whole-percent progress, and
 * either success or failure with a reason.
 */
package app.sticker;

/**
 * Callbacks of a file download (PhotoFileUtils.downloadFile): the progress is in percent,
 * onDownloadFinished comes when the file is in place, and onDownloadFailed gets true when there is
 * no network, and the error text.
 */
public interface DownloadCallback {
    void onDownloadProgress(int percent);
    void onDownloadFinished();
    void onDownloadStarted();
    void onDownloadFailed(boolean noInternet, String message);
}
