/*
 * Carries one picture's id, name, path and selected flag between components. It writes them to a
 * Parcel and reads them back through CREATOR. Equality and hashing look at the path alone, so two
 * objects for the same picture match in lists and sets.
 */
package com.darsh.multipleimageselect.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image handed between the picker and the screens it feeds. path is a MediaStore content URI
 * string from API 29 on, a file path below it (and for camera photos).
 */
public class Image implements Parcelable {
    public long id;
    public String name;
    public String path;
    public boolean isSelected;

    public Image(long id, String name, String path, boolean isSelected) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.isSelected = isSelected;
    }

    /**
     * Reads in the same order writeToParcel writes: long, string, string, byte. Changing one side
     * without the other shifts every later field.
     */
    protected Image(Parcel in) {
        id = in.readLong();
        name = in.readString();
        path = in.readString();
        // The flag travels as a byte, and any nonzero value reads back as true.
        isSelected = in.readByte() != 0;
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }

    // The same picture is the same path, as ImagesCache counts it.
    @Override
    public boolean equals(Object o) {
        return o instanceof Image && path != null && path.equals(((Image) o).path);
    }

    @Override
    public int hashCode() {
        // Hashes only the path so it agrees with equals; a null path hashes to 0.
        return path == null ? 0 : path.hashCode();
    }
}
