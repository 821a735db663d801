/*
 * Two-string Parcelable record of an honour. writeToParcel and the Parcel constructor both move
 * path first and title second, and CREATOR rebuilds single instances and arrays when Android
 * unpacks a Parcel.
 */
package com.renvoto.xiangguoedu.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for one honour of an organization.
 */
public class Honour implements Parcelable {
    /**
     * There are no setters, so path and title get values only from reflection or from the Parcel
     * constructor.
     */
    private String path;
    private String title;

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeString(this.title);
    }

    public Honour() {
    }

    /**
     * The reads must follow writeToParcel's order, path then title, or the two strings swap.
     */
    protected Honour(Parcel in) {
        this.path = in.readString();
        this.title = in.readString();
    }

    public static final Parcelable.Creator<Honour> CREATOR = new Parcelable.Creator<Honour>() {
        @Override
        public Honour createFromParcel(Parcel source) {
            return new Honour(source);
        }

        @Override
        public Honour[] newArray(int size) {
            return new Honour[size];
        }
    };
}
