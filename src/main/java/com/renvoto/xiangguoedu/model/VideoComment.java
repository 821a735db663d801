/*
 * Holds one comment on a video: its id, the video and user ids, a like count, the author's
 * nickname and picture path, a star value, the text and a nested reply. writeToParcel writes the
 * fields in a fixed order and ends with the reply as a nested Parcelable. CREATOR passes the
 * Parcel to the protected constructor, which reads them back in that same order.
 */
package com.renvoto.xiangguoedu.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoComment implements Parcelable {
    private long id;
    private String path;
    private int goods;
    private long videoId;
    private String nickName;
    private String star;
    private String userPath;
    private String content;
    /**
     * This field has accessors, but it is not among the values writeToParcel writes or the Parcel
     * constructor reads.
     */
    private long userId;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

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

    public long getVideoId() {
        return videoId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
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

    /**
     * Declared after the accessors; Java field position has no effect on behavior, and the reply
     * is parcelled last in both writeToParcel and the constructor.
     */
    private Comment huifu;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each value written here must be read at the same position in the constructor below, or
        // every later read takes the wrong bytes.
        dest.writeLong(this.id);
        dest.writeString(this.path);
        dest.writeInt(this.goods);
        dest.writeLong(this.videoId);
        dest.writeString(this.nickName);
        dest.writeString(this.star);
        dest.writeString(this.userPath);
        dest.writeString(this.content);
        // writeParcelable records the reply's class name before its contents and writes a null
        // marker when huifu is null, so a comment with no reply still round-trips.
        dest.writeParcelable(this.huifu, flags);
    }

    public VideoComment() {
    }

    protected VideoComment(Parcel in) {
        this.id = in.readLong();
        this.path = in.readString();
        this.goods = in.readInt();
        this.videoId = in.readLong();
        this.nickName = in.readString();
        this.star = in.readString();
        this.userPath = in.readString();
        this.content = in.readString();
        // readParcelable uses the Comment class loader to resolve the recorded class name, and it
        // returns null where null was written.
        this.huifu = in.readParcelable(Comment.class.getClassLoader());
    }

    /**
     * Android reads this exact field name to rebuild VideoComment objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<VideoComment> CREATOR = new Parcelable.Creator<VideoComment>() {
        @Override
        public VideoComment createFromParcel(Parcel source) {
            return new VideoComment(source);
        }

        @Override
        public VideoComment[] newArray(int size) {
            return new VideoComment[size];
        }
    };
}
