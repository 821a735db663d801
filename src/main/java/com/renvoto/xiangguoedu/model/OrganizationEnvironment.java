/*
 * Parcelable pair of picture path and title for one environment picture. writeToParcel and the
 * Parcel constructor handle path first and title second, and CREATOR builds objects and arrays
 * from a Parcel.
 */
package com.renvoto.xiangguoedu.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for one environment picture of an organization.
 */
public class OrganizationEnvironment implements Parcelable {
    /**
     * There are no setters, so these fields are filled by reflection or by the Parcel constructor.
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

    public OrganizationEnvironment() {
    }

    /**
     * The order must mirror writeToParcel; a null string written there is read back as null.
     */
    protected OrganizationEnvironment(Parcel in) {
        this.path = in.readString();
        this.title = in.readString();
    }

    public static final Parcelable.Creator<OrganizationEnvironment> CREATOR = new Parcelable.Creator<OrganizationEnvironment>() {
        @Override
        public OrganizationEnvironment createFromParcel(Parcel source) {
            return new OrganizationEnvironment(source);
        }

        @Override
        public OrganizationEnvironment[] newArray(int size) {
            return new OrganizationEnvironment[size];
        }
    };
}
