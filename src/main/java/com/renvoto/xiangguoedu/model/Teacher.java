/*
 * Parcelable teacher record of picture path, name and description. writeToParcel writes the three
 * strings in that order, and the Parcel constructor, called by CREATOR, reads them back in the
 * same order.
 */
package com.renvoto.xiangguoedu.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for one teacher of an organization.
 */
public class Teacher implements Parcelable {
    /**
     * There are no setters, so reflection or the Parcel constructor fills these fields.
     */
    private String path;
    private String teachername;
    private String descript;

    public String getPath() {
        return path;
    }

    public String getTeachername() {
        return teachername;
    }

    public String getDescript() {
        return descript;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeString(this.teachername);
        dest.writeString(this.descript);
    }

    public Teacher() {
    }

    /**
     * All fields are strings, so a mismatch with writeToParcel's order would not fail; it would
     * put a name in path or a description in teachername.
     */
    protected Teacher(Parcel in) {
        this.path = in.readString();
        this.teachername = in.readString();
        this.descript = in.readString();
    }

    public static final Parcelable.Creator<Teacher> CREATOR = new Parcelable.Creator<Teacher>() {
        @Override
        public Teacher createFromParcel(Parcel source) {
            return new Teacher(source);
        }

        @Override
        public Teacher[] newArray(int size) {
            return new Teacher[size];
        }
    };
}
