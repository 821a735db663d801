/*
 * Shop product that travels between screens as a Parcelable and also serves as the item type of an
 * order's product list. writeToParcel writes id, three strings, price, three more strings and
 * buynum, and the protected Parcel constructor reads them in that same order for CREATOR.
 */
package com.renvoto.xiangguoedu.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for one shop product.
 */
public class Product implements Parcelable {
    private long id;
    private String name;
    /**
     * Named so only in the product list of an order (OrderListModel), which uses this class too.
     */
    private String productName;
    /**
     * price is a boxed Double, so a product can have no price, in which case getPrice returns
     * null.
     */
    private Double price;
    private String path;
    private String descript;
    private String content;
    /**
     * buynum has the only setter, so it is the one value code can change after creation; it starts
     * at 0.
     */
    private int buynum;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProductName() {
        return productName;
    }

    public Double getPrice() {
        return price;
    }

    public String getPath() {
        return path;
    }

    public String getDescript() {
        return descript;
    }

    public String getContent() {
        return content;
    }

    public int getBuynum() {
        return buynum;
    }

    public void setBuynum(int buynum) {
        this.buynum = buynum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.productName);
        // This uses writeValue rather than writeDouble because price may be null. writeValue
        // records a type tag and handles null, while unboxing null for writeDouble would throw.
        dest.writeValue(this.price);
        dest.writeString(this.path);
        dest.writeString(this.descript);
        dest.writeString(this.content);
        dest.writeInt(this.buynum);
    }

    public Product() {
    }

    protected Product(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.productName = in.readString();
        // readValue returns Object, so the cast to Double is needed; a null written earlier comes
        // back as null.
        this.price = (Double) in.readValue(Double.class.getClassLoader());
        this.path = in.readString();
        this.descript = in.readString();
        this.content = in.readString();
        this.buynum = in.readInt();
    }

    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel source) {
            return new Product(source);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
