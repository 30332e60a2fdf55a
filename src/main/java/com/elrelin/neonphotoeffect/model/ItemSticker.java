/*
 * Holds one sticker's description with defaults of false and empty strings, so a value missing
 * from the data keeps its default. Two transient flags track download state at run time and take
 * no part in equality.
 */
package com.elrelin.neonphotoeffect.model;

import java.util.Objects;

/**
 * One neon sticker: a back half drawn behind the person and a front half drawn over it. Either
 * name may be empty. A bundled sticker names files under the assets' neon folder; a cloud sticker
 * names files of its type and folder on the sticker server, kept after download by
 * CloudStickerManager. Read from the sticker JSON by StickerRepository.
 */
public class ItemSticker {
    private boolean cloud;
    private String thumbnail = "";
    private String stickerType = "";
    private String folderName = "";
    private String stickerBackName = "";
    private String stickerFrontName = "";
    /**
     * Transient, so serialization, Gson's included by default, skips it. Every freshly read item
     * starts with false, and the state lives only in memory.
     */
    private transient boolean downloaded;
    /**
     * Run-time only like downloaded, and starts false on every item that is read.
     */
    private transient boolean downloading;

    public boolean isCloud() {
        return cloud;
    }

    /** An asset path for a bundled sticker, a URL for a cloud one. */
    public String getThumbnail() {
        return thumbnail;
    }

    public String getStickerType() {
        return stickerType;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getStickerBackName() {
        return stickerBackName;
    }

    public String getStickerFrontName() {
        return stickerFrontName;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    /** Two items are the same sticker when they name the same files; the download state is not compared. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ItemSticker)) return false;
        ItemSticker that = (ItemSticker) o;
        // The thumbnail is left out, so two items naming the same files match even when their
        // thumbnails differ.
        return cloud == that.cloud
                && stickerType.equals(that.stickerType)
                && folderName.equals(that.folderName)
                && stickerBackName.equals(that.stickerBackName)
                && stickerFrontName.equals(that.stickerFrontName);
    }

    @Override
    public int hashCode() {
        // Built from the same five fields as equals, so equal items hash alike and stickers stay
        // consistent as set members or map keys.
        return Objects.hash(cloud, stickerType, folderName, stickerBackName, stickerFrontName);
    }
}
