/*
 * Keeps the local sticker tree and sticker images in step with the server. A caller sets the
 * remote version, checks isTreeOutdated, and on a mismatch calls downloadTree. downloadTree never
 * records a version, so it counts only after saveCloudVersion. Stickers are fetched half by half,
 * each download starting the next from its finish callback, and a failed download deletes its
 * partial file. The singleton's only state is cloudVersion; everything else lives on disk or in
 * PrefsStore.
 */
package app.image;

import android.app.Activity;
import android.content.Context;

import app.config.PhotoFileUtils;
import app.config.PrefsStore;
import app.sticker.DownloadCallback;

import com.elrelin.neonphotoeffect.R;
import com.elrelin.neonphotoeffect.model.ItemSticker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The neon stickers on the sticker server (R.string.neon_sticker_server): the sticker tree, a JSON
 * list of categories shaped as the bundled assets/neon/stickers.json, and each cloud sticker's
 * halves at type/folder/name. Downloads go under getFilesDir()/neon, through
 * PhotoFileUtils.downloadFile, and call back on the UI thread.
 */
public class CloudStickerManager {
    private static final String DIR = "neon";
    private static final String TREE_NAME = "tree.json";
    private static final String TREE_VERSION_KEY = "neon_sticker_version";
    private static CloudStickerManager instance;
    /**
     * Starts at 0 in each process until setCloudVersion runs.
     */
    private long cloudVersion;

    private CloudStickerManager() {
    }

    public static CloudStickerManager getInstance() {
        if (instance == null) {
            instance = new CloudStickerManager();
        }
        return instance;
    }

    /** The tree version this run should show, as the remote config gives it. */
    public void setCloudVersion(long version) {
        cloudVersion = version;
    }

    /** True while the saved tree version (saveCloudVersion) is older than setCloudVersion's. */
    public boolean isTreeOutdated(Context context) {
        // With 3 stored and a cloud version of 5 this gives true, and once 5 is saved it gives
        // false.
        return PrefsStore.getInstance().get(TREE_VERSION_KEY, Long.class) < cloudVersion;
    }

    /** Records the version of the tree now downloaded. */
    public void saveCloudVersion(long version) {
        PrefsStore.getInstance().put(TREE_VERSION_KEY, version);
    }

    /** The downloaded tree, which StickerRepository reads instead of the bundled list once it exists. */
    public File getTreeFile(Context context) {
        return new File(context.getFilesDir(), DIR + "/" + TREE_NAME);
    }

    public void downloadTree(Activity activity, TreeDownloadCallback callback) {
        File tree = getTreeFile(activity);
        // Creates the neon folder under getFilesDir() before the download writes into it.
        tree.getParentFile().mkdirs();
        // The first argument is the path relative to the files folder, the same one getTreeFile
        // uses. The URL is the server string with the name appended directly, with no separator
        // added.
        PhotoFileUtils.downloadFile(activity, DIR + "/" + TREE_NAME,
                activity.getString(R.string.neon_sticker_server) + TREE_NAME, new DownloadCallback() {
                    @Override
                    public void onDownloadProgress(int index) {
                    }

                    @Override
                    public void onDownloadFinished() {
                        // Success records no version; until saveCloudVersion is called,
                        // isTreeOutdated stays true.
                        callback.onSuccess();
                    }

                    @Override
                    public void onDownloadStarted() {
                    }

                    @Override
                    public void onDownloadFailed(boolean isNetworkError, String txt) {
                        // A partly written tree would not parse; the bundled list stays in use.
                        tree.delete();
                        callback.onError();
                    }
                });
    }

    public File getStickerFile(Context context, String type, String folder, String name) {
        // Mirrors the server layout, type/folder/name, under files/neon.
        return new File(context.getFilesDir(), DIR + "/" + serverPath(type, folder, name));
    }

    /** True when each half the sticker names is on disk. */
    public boolean isDownloaded(Context context, ItemSticker sticker) {
        // A sticker whose back and front names are both empty has no halves, so it counts as
        // downloaded.
        for (String name : halves(sticker)) {
            if (!getStickerFile(context, sticker.getStickerType(), sticker.getFolderName(), name).exists()) {
                return false;
            }
        }
        return true;
    }

    /** Downloads the back half, then the front half; progress runs 0-100 over both. */
    public void downloadSticker(Activity activity, ItemSticker sticker, StickerDownloadCallback callback) {
        downloadHalf(activity, sticker, halves(sticker), 0, callback);
    }

    /**
     * Each finished half starts the next index, and reaching the list size ends with success. A
     * sticker with no halves succeeds at once, with no download.
     */
    private void downloadHalf(Activity activity, ItemSticker sticker, List<String> names, int index,
                              StickerDownloadCallback callback) {
        if (index == names.size()) {
            callback.onDownloadSuccess(sticker);
            return;
        }
        String path = serverPath(sticker.getStickerType(), sticker.getFolderName(), names.get(index));
        File file = new File(activity.getFilesDir(), DIR + "/" + path);
        file.getParentFile().mkdirs();
        PhotoFileUtils.downloadFile(activity, DIR + "/" + path, activity.getString(R.string.neon_sticker_server) + path,
                new DownloadCallback() {
                    @Override
                    public void onDownloadProgress(int progress) {
                        // Progress is spread over all halves. With two halves, 50% of the second
                        // half (index 1) reports (100 + 50) / 2 = 75.
                        callback.onProgress((index * 100 + progress) / names.size());
                    }

                    @Override
                    public void onDownloadFinished() {
                        // Starting the next half only from this callback makes the halves download
                        // one after another, never in parallel.
                        downloadHalf(activity, sticker, names, index + 1, callback);
                    }

                    @Override
                    public void onDownloadStarted() {
                    }

                    @Override
                    public void onDownloadFailed(boolean isNetworkError, String txt) {
                        // Only the failing half is deleted; an earlier half stays on disk.
                        // isDownloaded still reports false, and a retry starts again from the back
                        // half.
                        file.delete();
                        callback.onDownloadFailed();
                    }
                });
    }

    /**
     * Back comes before front and empty names are skipped; this order sets both the download
     * sequence and the progress split.
     */
    private static List<String> halves(ItemSticker sticker) {
        List<String> names = new ArrayList<>();
        if (!sticker.getStickerBackName().isEmpty()) names.add(sticker.getStickerBackName());
        if (!sticker.getStickerFrontName().isEmpty()) names.add(sticker.getStickerFrontName());
        return names;
    }

    private static String serverPath(String type, String folder, String name) {
        return type + "/" + folder + "/" + name;
    }

    public interface TreeDownloadCallback {
        void onSuccess();

        void onError();
    }

    public interface StickerDownloadCallback {
        /**
         * No error detail reaches this callback; isNetworkError and the message text are dropped.
         */
        void onDownloadFailed();

        void onDownloadSuccess(ItemSticker sticker);

        void onProgress(int progress);
    }
}
