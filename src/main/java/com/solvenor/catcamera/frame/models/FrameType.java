/*
 * Groups a named list of Frame objects with an int position and makes the group Parcelable. The
 * list is written with writeTypedList and read back with createTypedArrayList using Frame.CREATOR,
 * so each element goes through Frame's own parcel methods. A null list is written as a null marker
 * and comes back as null.
 */
package com.solvenor.catcamera.frame.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FrameType implements Parcelable {
    public static final Parcelable.Creator<FrameType> CREATOR = new Parcelable.Creator<FrameType>() {
        public FrameType createFromParcel(Parcel in) {
            return new FrameType(in);
        }

        public FrameType[] newArray(int size) {
            return new FrameType[size];
        }
    };
    private String name;
    private List<Frame> list;
    private int position;

    public List<Frame> getList() {
        return this.list;
    }

    public String getName() {
        return this.name;
    }

    public int getPosition() {
        return this.position;
    }

    public void setList(List<Frame> list) {
        this.list = list;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeTypedList(this.list);
        dest.writeInt(this.position);
    }

    public FrameType(String name, List<Frame> list, int position) {
        this.name = name;
        this.list = list;
        this.position = position;
    }

    /**
     * Reads name, list and position in the same order writeToParcel wrote them; reordering either
     * side corrupts every field after the change.
     */
    public FrameType(Parcel in) {
        this.name = in.readString();
        this.list = in.createTypedArrayList(Frame.CREATOR);
        this.position = in.readInt();
    }

    public FrameType() {
    }
}
