/*
 * Parcels three strings (path, title, content). Achievement rebuilds its item list through this
 * CREATOR.
 */
package com.renvoto.xiangguoedu.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for one result item of an organization: a picture with its title and text.
 */
public class AchievementItem implements Parcelable {
    private String path;
    private String title;
    private String content;

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeString(this.title);
        dest.writeString(this.content);
    }

    public AchievementItem() {
    }

    /**
     * Parcels hold no field names, so this must read in exactly the order writeToParcel writes.
     */
    protected AchievementItem(Parcel in) {
        this.path = in.readString();
        this.title = in.readString();
        this.content = in.readString();
    }

    /**
     * Called by Achievement's createTypedArrayList once for each item in the list.
     */
    public static final Parcelable.Creator<AchievementItem> CREATOR = new Parcelable.Creator<AchievementItem>() {
        @Override
        public AchievementItem createFromParcel(Parcel source) {
            return new AchievementItem(source);
        }

        @Override
        public AchievementItem[] newArray(int size) {
            return new AchievementItem[size];
        }
    };
}
