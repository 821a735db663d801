/*
 * Holds one VIP pricing option: an id, a type code, a number of months, a price that may be null
 * and a selection value. writeToParcel flattens the option into a Parcel, and CREATOR rebuilds it
 * through the protected constructor in the same field order.
 */
package com.renvoto.xiangguoedu.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VipPrice implements Parcelable {
    private long id;
    private int type;
    private int openMonth;
    /**
     * Boxed Double rather than double, so a price can be absent; callers unboxing getPrice() must
     * handle null.
     */
    private Double price;
    private int select;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOpenMonth() {
        return openMonth;
    }

    public void setOpenMonth(int openMonth) {
        this.openMonth = openMonth;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public int getSelect() {
        return select;
    }

    public void setSelect(int select) {
        this.select = select;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeInt(this.type);
        dest.writeInt(this.openMonth);
        // writeValue writes a type tag before the number, which lets a null price pass through the
        // parcel; a plain writeDouble could not carry null.
        dest.writeValue(this.price);
        dest.writeInt(this.select);
    }

    public VipPrice() {
    }

    protected VipPrice(Parcel in) {
        this.id = in.readLong();
        this.type = in.readInt();
        this.openMonth = in.readInt();
        // readValue reads the tag written above and returns a Double, or null when null was
        // written; the cast matches the boxed type stored by writeValue.
        this.price = (Double) in.readValue(Double.class.getClassLoader());
        // The select int is read last because it was written last; the parcel has no field names,
        // so order is the only link between writes and reads.
        this.select = in.readInt();
    }

    public static final Parcelable.Creator<VipPrice> CREATOR = new Parcelable.Creator<VipPrice>() {
        @Override
        public VipPrice createFromParcel(Parcel source) {
            return new VipPrice(source);
        }

        @Override
        public VipPrice[] newArray(int size) {
            return new VipPrice[size];
        }
    };
}
