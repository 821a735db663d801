/*
 * Parcels a single string, the content, with writeString and reads it back with readString.
 */
package com.renvoto.xiangguoedu.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for an organization's reply to a comment.
 */
public class Comment implements Parcelable {
    private String content;

    public String getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
    }

    public Comment() {
    }

    protected Comment(Parcel in) {
        this.content = in.readString();
    }

    /**
     * Used by Android to rebuild a Comment from a parcel.
     */
    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel source) {
            return new Comment(source);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
