/*
 * Holds one comment left on an organization: its id, a like count, the author's nickname and
 * picture path, a star value, the text and a nested reply object. writeToParcel flattens the
 * comment into a Parcel, and CREATOR rebuilds it through the protected constructor, which reads
 * the fields back in the written order.
 */
package com.renvoto.xiangguoedu.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OrganizationComment implements Parcelable {
    private long id;
    private String path;
    private int goods;
    private long organizationId;
    private String nickName;
    private String star;
    private String userPath;
    private String content;
    /**
     * Unlike the other fields, this nested object is not among the values written by writeToParcel
     * or read by the Parcel constructor.
     */
    private Comment huifu;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getGoods() {
        return goods;
    }

    public void setGoods(int goods) {
        this.goods = goods;
    }

    public long getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(long organizationId) {
        this.organizationId = organizationId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getUserPath() {
        return userPath;
    }

    public void setUserPath(String userPath) {
        this.userPath = userPath;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Comment getHuifu() {
        return huifu;
    }

    public void setHuifu(Comment huifu) {
        this.huifu = huifu;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is id, path, goods, organizationId, nickName, star, userPath, content,
        // and the constructor below must read the same eight values in that same sequence.
        dest.writeLong(this.id);
        dest.writeString(this.path);
        dest.writeInt(this.goods);
        dest.writeLong(this.organizationId);
        dest.writeString(this.nickName);
        dest.writeString(this.star);
        dest.writeString(this.userPath);
        dest.writeString(this.content);
    }

    /**
     * Leaves numbers at 0 and strings and huifu at null until setters fill them.
     */
    public OrganizationComment() {
    }

    /**
     * Restores each field by pairing readLong, readInt and readString with the matching write
     * calls; a string written as null reads back as null.
     */
    protected OrganizationComment(Parcel in) {
        this.id = in.readLong();
        this.path = in.readString();
        this.goods = in.readInt();
        this.organizationId = in.readLong();
        this.nickName = in.readString();
        this.star = in.readString();
        this.userPath = in.readString();
        this.content = in.readString();
    }

    /**
     * The framework finds this field by its exact name CREATOR when it unparcels an
     * OrganizationComment.
     */
    public static final Parcelable.Creator<OrganizationComment> CREATOR = new Parcelable.Creator<OrganizationComment>() {
        @Override
        public OrganizationComment createFromParcel(Parcel source) {
            return new OrganizationComment(source);
        }

        @Override
        public OrganizationComment[] newArray(int size) {
            return new OrganizationComment[size];
        }
    };
}
