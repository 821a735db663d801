/*
 * Parcels the title, the content and the item list in that order, and the Parcel constructor reads
 * them back in the same order. Each item goes through AchievementItem's own parcel code.
 */
package com.renvoto.xiangguoedu.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Parcelable holder for an organization's results: a title, a text and the items shown with pictures.
 */
public class Achievement implements Parcelable {
    private String title;
    private String content;
    private List<AchievementItem> ailist;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public List<AchievementItem> getAilist() {
        return ailist;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.content);
        // writeTypedList writes each item with its own writeToParcel; a null list is written as a
        // null marker.
        dest.writeTypedList(this.ailist);
    }

    public Achievement() {
    }

    protected Achievement(Parcel in) {
        this.title = in.readString();
        this.content = in.readString();
        // Needs AchievementItem.CREATOR to rebuild the items; a null marker comes back as a null
        // list.
        this.ailist = in.createTypedArrayList(AchievementItem.CREATOR);
    }

    /**
     * Used by Android to rebuild an Achievement from a parcel, for example out of intent extras.
     */
    public static final Parcelable.Creator<Achievement> CREATOR = new Parcelable.Creator<Achievement>() {
        @Override
        public Achievement createFromParcel(Parcel source) {
            return new Achievement(source);
        }

        @Override
        public Achievement[] newArray(int size) {
            return new Achievement[size];
        }
    };
}
