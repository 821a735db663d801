/*
 * User profile that screens share by putting it into an Intent as a Parcelable, and that code can
 * also update through its setters. writeToParcel flattens all 22 fields in declaration order, and
 * the protected Parcel constructor reads them back in that same order. CREATOR lets Android
 * rebuild single users and arrays. A new field must be written and read at the same position in
 * both methods, or every later field is read from the wrong bytes.
 */
package com.renvoto.xiangguoedu.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The logged-in user as the server describes it; passed between screens in an Intent.
 */
public class User implements Parcelable {
    private long id;
    private String path;
    /**
     * isVip, age and sex are plain ints that default to 0, so an unset value cannot be told apart
     * from a stored 0.
     */
    private int isVip;
    private int age;
    private int sex;
    private String nickName;
    private String phone;
    private String passWord;
    private String vipTime;
    private String barCode;
    private int residualintegral;
    /**
     * The four id links are longs and travel with writeLong/readLong. Changing one of these calls
     * to writeInt/readInt would shift every later field.
     */
    private long gradeId;
    private long childKnowledgecategoryId;
    private long areaId;
    private long childAreaId;
    /**
     * These strings are nullable; Parcel.writeString keeps null, so a missing value is still null
     * after the trip.
     */
    private String openId;
    private String school;
    private String email;
    private String catename;
    private String areaname;
    private String childname;
    private String name;

    /**
     * Each getter and setter is a plain field access with no checks; setters accept null strings
     * and any number.
     */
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

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getVipTime() {
        return vipTime;
    }

    public void setVipTime(String vipTime) {
        this.vipTime = vipTime;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public int getResidualintegral() {
        return residualintegral;
    }

    public void setResidualintegral(int residualintegral) {
        this.residualintegral = residualintegral;
    }

    public long getGradeId() {
        return gradeId;
    }

    public void setGradeId(long gradeId) {
        this.gradeId = gradeId;
    }

    public long getChildKnowledgecategoryId() {
        return childKnowledgecategoryId;
    }

    public void setChildKnowledgecategoryId(long childKnowledgecategoryId) {
        this.childKnowledgecategoryId = childKnowledgecategoryId;
    }

    public long getAreaId() {
        return areaId;
    }

    public void setAreaId(long areaId) {
        this.areaId = areaId;
    }

    public long getChildAreaId() {
        return childAreaId;
    }

    public void setChildAreaId(long childAreaId) {
        this.childAreaId = childAreaId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCatename() {
        return catename;
    }

    public void setCatename(String catename) {
        this.catename = catename;
    }

    public String getAreaname() {
        return areaname;
    }

    public void setAreaname(String areaname) {
        this.areaname = areaname;
    }

    public String getChildname() {
        return childname;
    }

    public void setChildname(String childname) {
        this.childname = childname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order, by type, is: long id, string path, three ints, five strings, int
     * residualintegral, four longs, then seven strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.path);
        dest.writeInt(this.isVip);
        dest.writeInt(this.age);
        dest.writeInt(this.sex);
        dest.writeString(this.nickName);
        dest.writeString(this.phone);
        dest.writeString(this.passWord);
        dest.writeString(this.vipTime);
        dest.writeString(this.barCode);
        dest.writeInt(this.residualintegral);
        dest.writeLong(this.gradeId);
        dest.writeLong(this.childKnowledgecategoryId);
        dest.writeLong(this.areaId);
        dest.writeLong(this.childAreaId);
        dest.writeString(this.openId);
        dest.writeString(this.school);
        dest.writeString(this.email);
        dest.writeString(this.catename);
        dest.writeString(this.areaname);
        dest.writeString(this.childname);
        dest.writeString(this.name);
    }

    /**
     * The empty constructor leaves every number at 0 and every string null until the setters run.
     */
    public User() {
    }

    /**
     * This mirrors writeToParcel exactly, and each read consumes the bytes of the matching write.
     * For example, reading gradeId before residualintegral would read the int and part of the next
     * value as one long.
     */
    protected User(Parcel in) {
        this.id = in.readLong();
        this.path = in.readString();
        this.isVip = in.readInt();
        this.age = in.readInt();
        this.sex = in.readInt();
        this.nickName = in.readString();
        this.phone = in.readString();
        this.passWord = in.readString();
        this.vipTime = in.readString();
        this.barCode = in.readString();
        this.residualintegral = in.readInt();
        this.gradeId = in.readLong();
        this.childKnowledgecategoryId = in.readLong();
        this.areaId = in.readLong();
        this.childAreaId = in.readLong();
        this.openId = in.readString();
        this.school = in.readString();
        this.email = in.readString();
        this.catename = in.readString();
        this.areaname = in.readString();
        this.childname = in.readString();
        this.name = in.readString();
    }

    /**
     * Android calls createFromParcel when it unpacks a User, for example from Intent extras, and
     * newArray when it needs a typed array of users.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            // Delegates to the protected constructor so that the read order lives in one place.
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
