/*
 * Holds one frame's name plus two strings for the full image and its thumbnail, and makes the
 * object Parcelable so it can travel in an Intent extra. writeToParcel and the Parcel constructor
 * must keep the same field order (name, then full, then thumbnail), because a Parcel is read back
 * strictly in the order it was written.
 */
package com.solvenor.catcamera.frame.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Frame implements Parcelable {

    public static final Parcelable.Creator<Frame> CREATOR = new Parcelable.Creator<Frame>() {
        @Override
        public Frame createFromParcel(Parcel in) {
            return new Frame(in);
        }

        @Override
        public Frame[] newArray(int size) {
            return new Frame[size];
        }
    };

    private String name;
    private String full;
    private String thumbnail;

    public Frame() {
    }

    public String getFull() {
        return this.full;
    }

    public String getName() {
        return this.name;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public void setFull(String full) {
        this.full = full;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String toString() {
        return "name:" + this.name + "\nfull:" + this.full + "\nthumbnail:" + this.thumbnail;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.full);
        dest.writeString(this.thumbnail);
    }

    /**
     * The middle argument fills full, which is the value getFull returns.
     */
    public Frame(String nameValue, String srcValue,String thumbnailValue) {
        this.name = nameValue;
        this.full = srcValue;
        this.thumbnail = thumbnailValue;
    }
    public Frame(Parcel in) {
        this.name = in.readString();
        this.full = in.readString();
        this.thumbnail = in.readString();
    }

}
