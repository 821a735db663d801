/*
 * Moves an address between screens as a Parcelable; ShopOrderActivity reads one back from the
 * address picker and uses its id, name, phone and detail. Its nine fields are written and read in
 * a fixed order. The id has only a getter, while the area ids and the user id have only setters.
 */
package com.renvoto.xiangguoedu.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for one delivery address of a user.
 */
public class Address implements Parcelable {
    /**
     * No setter exists, so the id comes only from parcel reading or from other code that fills
     * fields directly; the order submit sends it as addressId.
     */
    private long id;
    private String realName;
    private String phone;
    private String address;
    private String addressDetail;
    private int isDefault;
    /**
     * These three ids have setters but no getters; they still travel through the parcel.
     */
    private long areaId;
    private long childAreaId;
    private long userId;

    public long getId() {
        return id;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressDetail() {
        return addressDetail;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public void setAreaId(long areaId) {
        this.areaId = areaId;
    }

    public void setChildAreaId(long childAreaId) {
        this.childAreaId = childAreaId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order: a long, four strings, an int, then three longs; the Parcel constructor must
        // match it exactly.
        dest.writeLong(this.id);
        dest.writeString(this.realName);
        dest.writeString(this.phone);
        dest.writeString(this.address);
        dest.writeString(this.addressDetail);
        dest.writeInt(this.isDefault);
        dest.writeLong(this.areaId);
        dest.writeLong(this.childAreaId);
        dest.writeLong(this.userId);
    }

    public Address() {
    }

    /**
     * Reads in writeToParcel's order; adding or moving a field means changing both methods
     * together.
     */
    protected Address(Parcel in) {
        this.id = in.readLong();
        this.realName = in.readString();
        this.phone = in.readString();
        this.address = in.readString();
        this.addressDetail = in.readString();
        this.isDefault = in.readInt();
        this.areaId = in.readLong();
        this.childAreaId = in.readLong();
        this.userId = in.readLong();
    }

    /**
     * Used by Android to rebuild an Address, as getParcelableExtra does in ShopOrderActivity.
     */
    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel source) {
            return new Address(source);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
