/*
 * Article record that can cross screens as a Parcelable. writeToParcel writes id as a long and
 * then six strings, and the protected Parcel constructor, called by CREATOR, reads them back in
 * the same order.
 */
package com.renvoto.xiangguoedu.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for one article.
 */
public class News implements Parcelable {
    /**
     * There are no setters, so values come from reflection or from the Parcel constructor.
     */
    private long id;
    private String title;
    private String author;
    private String volume;
    private String path;
    private String ctime;
    private String content;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getVolume() {
        return volume;
    }

    public String getPath() {
        return path;
    }

    public String getCtime() {
        return ctime;
    }

    public String getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This field order is a contract with News(Parcel): a new field must be added at the same
     * position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.author);
        dest.writeString(this.volume);
        dest.writeString(this.path);
        dest.writeString(this.ctime);
        dest.writeString(this.content);
    }

    public News() {
    }

    /**
     * readLong must come first because writeToParcel writes id first. A null string written
     * earlier comes back as null.
     */
    protected News(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.author = in.readString();
        this.volume = in.readString();
        this.path = in.readString();
        this.ctime = in.readString();
        this.content = in.readString();
    }

    public static final Parcelable.Creator<News> CREATOR = new Parcelable.Creator<News>() {
        @Override
        public News createFromParcel(Parcel source) {
            return new News(source);
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };
}
