/*
 * Parcelable course record: ids, texts, two age ranges, a time range, teacher details and a boxed
 * price. writeToParcel and the Parcel constructor handle the same sixteen fields in the same
 * order. imagelist is set only when the object is built from JSON, so a Course rebuilt from a
 * parcel has a null imagelist.
 */
package com.renvoto.xiangguoedu.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Parcelable holder for one course.
 */
public class Course implements Parcelable {
    private long id;
    private long organId;
    private String name;
    private String descript;
    private String path;
    /**
     * Two separate age pairs are kept, and both are parceled as plain ints.
     */
    private int startUserAge;
    private int endUserAge;
    private int startage;
    private int endage;
    private String stime;
    private String etime;
    private String teachername;
    private String teacherdescript;
    private String teacherpath;
    private String content;
    /**
     * Boxed so a missing price stays null rather than 0.0.
     */
    private Double price;
    /**
     * Filled from JSON only; the parcel methods below do not reference it, so Image needs no CREATOR.
     */
    private ArrayList<Image> imagelist;

    public long getId() {
        return id;
    }

    public long getOrganId() {
        return organId;
    }

    public String getName() {
        return name;
    }

    public String getDescript() {
        return descript;
    }

    public String getPath() {
        return path;
    }

    public int getStartUserAge() {
        return startUserAge;
    }

    public int getEndUserAge() {
        return endUserAge;
    }

    public int getStartage() {
        return startage;
    }

    public int getEndage() {
        return endage;
    }

    public String getStime() {
        return stime;
    }

    public String getEtime() {
        return etime;
    }

    public String getTeachername() {
        return teachername;
    }

    public String getTeacherdescript() {
        return teacherdescript;
    }

    public String getTeacherpath() {
        return teacherpath;
    }

    public String getContent() {
        return content;
    }

    public Double getPrice() {
        return price;
    }

    /**
     * Returns the stored list itself, which is null on a Course that came from a parcel.
     */
    public ArrayList<Image> getImagelist() {
        return imagelist;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.organId);
        dest.writeString(this.name);
        dest.writeString(this.descript);
        dest.writeString(this.path);
        // The four age ints are written one after another in this order, and the reader takes them
        // in the same order.
        dest.writeInt(this.startUserAge);
        dest.writeInt(this.endUserAge);
        dest.writeInt(this.startage);
        dest.writeInt(this.endage);
        dest.writeString(this.stime);
        dest.writeString(this.etime);
        dest.writeString(this.teachername);
        dest.writeString(this.teacherdescript);
        dest.writeString(this.teacherpath);
        dest.writeString(this.content);
        // Written with writeValue so a null price survives the parcel.
        dest.writeValue(this.price);
    }

    public Course() {
    }

    /**
     * Must mirror writeToParcel step for step: two longs, three strings, four ints, six strings,
     * then the tagged price.
     */
    protected Course(Parcel in) {
        this.id = in.readLong();
        this.organId = in.readLong();
        this.name = in.readString();
        this.descript = in.readString();
        this.path = in.readString();
        this.startUserAge = in.readInt();
        this.endUserAge = in.readInt();
        this.startage = in.readInt();
        this.endage = in.readInt();
        this.stime = in.readString();
        this.etime = in.readString();
        this.teachername = in.readString();
        this.teacherdescript = in.readString();
        this.teacherpath = in.readString();
        this.content = in.readString();
        // Cast of readValue's result; it yields null when a null price was written.
        this.price = (Double) in.readValue(Double.class.getClassLoader());
    }

    /**
     * Used by Android to rebuild a Course from a parcel.
     */
    public static final Parcelable.Creator<Course> CREATOR = new Parcelable.Creator<Course>() {
        @Override
        public Course createFromParcel(Parcel source) {
            return new Course(source);
        }

        @Override
        public Course[] newArray(int size) {
            return new Course[size];
        }
    };
}
