/*
 * Invoice details of a user (address, company name, code, phones and bank) that screens can edit
 * through setters and pass on as a Parcelable. writeToParcel puts userId first as a long and then
 * six strings, and the Parcel constructor, used by CREATOR, reads them in the same order.
 */
package com.renvoto.xiangguoedu.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for the invoice details of a user.
 */
public class Vote implements Parcelable {
    /**
     * userId has a setter but no getter, so its value is reachable only through reflection or the
     * Parcel; it still travels with the other fields.
     */
    private long userId;
    /**
     * The setters take any string, null included, with no format check on the phones or the code.
     */
    private String address;
    private String companyName;
    private String code;
    private String registerPhone;
    private String bankName;
    private String openPhone;

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getRegisterPhone() {
        return registerPhone;
    }

    public void setRegisterPhone(String registerPhone) {
        this.registerPhone = registerPhone;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getOpenPhone() {
        return openPhone;
    }

    public void setOpenPhone(String openPhone) {
        this.openPhone = openPhone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // userId must be written first because Vote(Parcel) reads it first with readLong.
        dest.writeLong(this.userId);
        dest.writeString(this.address);
        dest.writeString(this.companyName);
        dest.writeString(this.code);
        dest.writeString(this.registerPhone);
        dest.writeString(this.bankName);
        dest.writeString(this.openPhone);
    }

    public Vote() {
    }

    /**
     * Strings come back in the order they were written; a null written by writeString returns as
     * null.
     */
    protected Vote(Parcel in) {
        this.userId = in.readLong();
        this.address = in.readString();
        this.companyName = in.readString();
        this.code = in.readString();
        this.registerPhone = in.readString();
        this.bankName = in.readString();
        this.openPhone = in.readString();
    }

    public static final Parcelable.Creator<Vote> CREATOR = new Parcelable.Creator<Vote>() {
        @Override
        public Vote createFromParcel(Parcel source) {
            return new Vote(source);
        }

        @Override
        public Vote[] newArray(int size) {
            return new Vote[size];
        }
    };
}
