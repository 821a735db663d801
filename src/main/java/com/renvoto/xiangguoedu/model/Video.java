/*
 * Video record passed between screens as a Parcelable. writeToParcel writes id as a long, four
 * strings, the two ints type and telecastType, then three more strings, and the protected Parcel
 * constructor reads the same sequence back for CREATOR.
 */
package com.renvoto.xiangguoedu.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for one video.
 */
public class Video implements Parcelable {
    /**
     * There are no setters, so fields are filled only by reflection or by the Parcel constructor.
     */
    private long id;
    private String name;
    private String teacherName;
    /**
     * stime and etime are kept as raw strings; nothing here parses or compares them.
     */
    private String stime;
    private String etime;
    /**
     * type and telecastType are ints that default to 0; this class gives their values no meaning.
     */
    private int type;
    private int telecastType;
    private String path;
    private String descript;
    private String videoPath;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getStime() {
        return stime;
    }

    public String getEtime() {
        return etime;
    }

    public int getType() {
        return type;
    }

    public int getTelecastType() {
        return telecastType;
    }

    public String getPath() {
        return path;
    }

    public String getDescript() {
        return descript;
    }

    public String getVideoPath() {
        return videoPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.teacherName);
        dest.writeString(this.stime);
        dest.writeString(this.etime);
        dest.writeInt(this.type);
        dest.writeInt(this.telecastType);
        dest.writeString(this.path);
        dest.writeString(this.descript);
        dest.writeString(this.videoPath);
    }

    public Video() {
    }

    /**
     * The two readInt calls must sit between etime and path, exactly where the writeInt calls are,
     * or the last three strings are read from misaligned data.
     */
    protected Video(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.teacherName = in.readString();
        this.stime = in.readString();
        this.etime = in.readString();
        this.type = in.readInt();
        this.telecastType = in.readInt();
        this.path = in.readString();
        this.descript = in.readString();
        this.videoPath = in.readString();
    }

    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel source) {
            return new Video(source);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
