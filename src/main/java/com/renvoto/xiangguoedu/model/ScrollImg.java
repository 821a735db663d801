/*
 * Carousel entry of name, picture path and link url that travels as a Parcelable. The three
 * strings are written and read back in the order name, path, url, and CREATOR rebuilds instances.
 */
package com.renvoto.xiangguoedu.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for one carousel picture with its link.
 */
public class ScrollImg implements Parcelable {
    /**
     * There are only getters, so values come through reflection or the Parcel constructor.
     */
    private String name;
    private String path;
    private String url;

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.path);
        dest.writeString(this.url);
    }

    public ScrollImg() {
    }

    /**
     * Changing the order relative to writeToParcel silently mixes up name, path and url, since all
     * three are strings.
     */
    protected ScrollImg(Parcel in) {
        this.name = in.readString();
        this.path = in.readString();
        this.url = in.readString();
    }

    public static final Parcelable.Creator<ScrollImg> CREATOR = new Parcelable.Creator<ScrollImg>() {
        @Override
        public ScrollImg createFromParcel(Parcel source) {
            return new ScrollImg(source);
        }

        @Override
        public ScrollImg[] newArray(int size) {
            return new ScrollImg[size];
        }
    };
}
