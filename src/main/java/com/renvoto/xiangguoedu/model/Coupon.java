/*
 * Moves a coupon between screens as a Parcelable; ShopOrderActivity reads its name, couponPrice,
 * number and id. Fourteen fields are written and read in the same fixed order. The money fields
 * are boxed Doubles written with writeValue so a missing value stays null. number is the only
 * field with a setter.
 */
package com.renvoto.xiangguoedu.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for one coupon.
 */
public class Coupon implements Parcelable {
    private long id;
    private int type;
    private String name;
    private String descript;
    /**
     * Boxed so an absent amount stays null instead of becoming 0.0.
     */
    private Double discount;
    private Double allowPrice;
    private Double deratePrice;
    private Double couponPrice;
    private Double price;
    private int number;
    private String eTime;
    private String path;
    private String content;
    private int userStatus;

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDescript() {
        return descript;
    }

    public Double getDiscount() {
        return discount;
    }

    public Double getAllowPrice() {
        return allowPrice;
    }

    public Double getDeratePrice() {
        return deratePrice;
    }

    public Double getCouponPrice() {
        return couponPrice;
    }

    public Double getPrice() {
        return price;
    }

    public int getNumber() {
        return number;
    }

    /**
     * The only setter; ShopOrderActivity multiplies couponPrice by this count, so 20.0 with number
     * 2 gives a total of 40.0.
     */
    public void setNumber(int number) {
        this.number = number;
    }

    /**
     * The getter name follows the field eTime as it is written.
     */
    public String geteTime() {
        return eTime;
    }

    public String getPath() {
        return path;
    }

    public String getContent() {
        return content;
    }

    public int getUserStatus() {
        return userStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeString(this.descript);
        // writeValue writes a type tag before the value, so a null Double round-trips as null.
        dest.writeValue(this.discount);
        dest.writeValue(this.allowPrice);
        dest.writeValue(this.deratePrice);
        dest.writeValue(this.couponPrice);
        dest.writeValue(this.price);
        dest.writeInt(this.number);
        dest.writeString(this.eTime);
        dest.writeString(this.path);
        dest.writeString(this.content);
        dest.writeInt(this.userStatus);
    }

    public Coupon() {
    }

    protected Coupon(Parcel in) {
        this.id = in.readLong();
        this.type = in.readInt();
        this.name = in.readString();
        this.descript = in.readString();
        // readValue returns a Double or null to match the tagged write, and the cast relies on
        // that.
        this.discount = (Double) in.readValue(Double.class.getClassLoader());
        this.allowPrice = (Double) in.readValue(Double.class.getClassLoader());
        this.deratePrice = (Double) in.readValue(Double.class.getClassLoader());
        this.couponPrice = (Double) in.readValue(Double.class.getClassLoader());
        this.price = (Double) in.readValue(Double.class.getClassLoader());
        this.number = in.readInt();
        this.eTime = in.readString();
        this.path = in.readString();
        this.content = in.readString();
        this.userStatus = in.readInt();
    }

    /**
     * Used by Android to rebuild a Coupon, as getParcelableExtra does in ShopOrderActivity.
     */
    public static final Parcelable.Creator<Coupon> CREATOR = new Parcelable.Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel source) {
            return new Coupon(source);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };
}
