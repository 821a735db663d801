/*
 * Holds one organization record: its contact, location, age-range, flag and media fields, plus
 * nested lists of courses, teachers, environments, videos, honours and images, and a single
 * achievement. Accessors read and replace fields directly, with no checks or copies. To cross
 * between Android components, writeToParcel writes the 43 scalar fields and then the nested
 * objects into a Parcel. CREATOR hands the Parcel to the protected constructor, which reads
 * everything back in the same sequence. The image list is the one member carried as a Gson JSON
 * string rather than as Parcelable objects.
 */
package com.renvoto.xiangguoedu.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Implementing Parcelable lets an Organization travel in an Intent or Bundle; the contract is kept
 * by the matching writeToParcel and Parcel constructor pair plus the static CREATOR.
 */
public class Organization implements Parcelable {
    private long id;
    private String name;
    private String phone;
    private String address;
    private int startAge;
    private int endAge;
    private String descript;
    /**
     * Coordinates are plain doubles, so writeDouble and readDouble carry them without loss, and a
     * record never filled in reports 0.0 for both.
     */
    private double lat;
    private double lng;
    private String path;
    private long organizationcategoryId;
    private String content;
    private String weixin;
    private String qq;
    private String honor;
    private String harvest;
    private String feature;//机构特点
    private String userName;
    private String passWord;
    /**
     * These int fields are stored and parcelled as raw ints; nothing in this class limits them to
     * particular values.
     */
    private int isService;
    private int isTelecast;
    private int isPlayback;
    private String telecastTime;
    private String playbackTime;
    private String serviceTime;
    private int integration;
    private int isDel;
    private String organPosition;
    private int isVip;
    private long areaId;
    private long childAreaId;
    private String organPhone;
    private long courseId;
    private String star;
    private String score;
    private String volume;
    private String videourl;
    private int iszzrz;
    private int ismbxkrz;
    private int issfrz;
    private int isxgsdrz;
    private int startUserAge;
    private int endUserAge;
    /**
     * Course, Teacher, OrganizationEnvironment, Video and Honour must each expose a CREATOR,
     * because the parcel constructor rebuilds these lists through it. Image is not Parcelable,
     * so silist crosses the parcel as JSON.
     */
    private ArrayList<Course> courseList;
    private ArrayList<Teacher> teacherlist;
    /**
     * A single nested object rather than a list, so it is parcelled with writeParcelable, which
     * also records its class name and accepts null.
     */
    private Achievement achievement;
    private ArrayList<OrganizationEnvironment> oelist;
    private ArrayList<Video> videolist;
    private ArrayList<Honour> honourlist;
    private ArrayList<Image> silist;

    /**
     * Getters hand back the stored reference itself, so a caller that edits a returned list
     * changes this Organization's contents directly.
     */
    public Achievement getAchievement() {
        return achievement;
    }

    /**
     * Setters keep the caller's object as given, with no copy or null check; a null list is stored
     * as null and later parcelled as absent.
     */
    public void setAchievement(Achievement achievement) {
        this.achievement = achievement;
    }

    public ArrayList<OrganizationEnvironment> getOelist() {
        return oelist;
    }

    public void setOelist(ArrayList<OrganizationEnvironment> oelist) {
        this.oelist = oelist;
    }

    public ArrayList<Video> getVideolist() {
        return videolist;
    }

    public void setVideolist(ArrayList<Video> videolist) {
        this.videolist = videolist;
    }

    public ArrayList<Honour> getHonourlist() {
        return honourlist;
    }

    public void setHonourlist(ArrayList<Honour> honourlist) {
        this.honourlist = honourlist;
    }

    public ArrayList<Image> getSilist() {
        return silist;
    }

    public void setSilist(ArrayList<Image> silist) {
        this.silist = silist;
    }

    public ArrayList<Course> getCourseList() {
        return courseList;
    }

    public void setCourseList(ArrayList<Course> courseList) {
        this.courseList = courseList;
    }

    public ArrayList<Teacher> getTeacherlist() {
        return teacherlist;
    }

    public void setTeacherlist(ArrayList<Teacher> teacherlist) {
        this.teacherlist = teacherlist;
    }

    public int getStartUserAge() {
        return startUserAge;
    }

    public void setStartUserAge(int startUserAge) {
        this.startUserAge = startUserAge;
    }

    public int getEndUserAge() {
        return endUserAge;
    }

    public void setEndUserAge(int endUserAge) {
        this.endUserAge = endUserAge;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public int getStartAge() {
        return startAge;
    }

    public void setStartAge(int startAge) {
        this.startAge = startAge;
    }

    public int getEndAge() {
        return endAge;
    }

    public void setEndAge(int endAge) {
        this.endAge = endAge;
    }

    public String getDescript() {
        return descript;
    }

    public void setDescript(String descript) {
        this.descript = descript;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getOrganizationcategoryId() {
        return organizationcategoryId;
    }

    public void setOrganizationcategoryId(long organizationcategoryId) {
        this.organizationcategoryId = organizationcategoryId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getHonor() {
        return honor;
    }

    public void setHonor(String honor) {
        this.honor = honor;
    }

    public String getHarvest() {
        return harvest;
    }

    public void setHarvest(String harvest) {
        this.harvest = harvest;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Returned as stored; this class applies no masking or transformation to it.
     */
    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public int getIsService() {
        return isService;
    }

    public void setIsService(int isService) {
        this.isService = isService;
    }

    public int getIsTelecast() {
        return isTelecast;
    }

    public void setIsTelecast(int isTelecast) {
        this.isTelecast = isTelecast;
    }

    public int getIsPlayback() {
        return isPlayback;
    }

    public void setIsPlayback(int isPlayback) {
        this.isPlayback = isPlayback;
    }

    public String getTelecastTime() {
        return telecastTime;
    }

    public void setTelecastTime(String telecastTime) {
        this.telecastTime = telecastTime;
    }

    public String getPlaybackTime() {
        return playbackTime;
    }

    public void setPlaybackTime(String playbackTime) {
        this.playbackTime = playbackTime;
    }

    public String getServiceTime() {
        return serviceTime;
    }

    public void setServiceTime(String serviceTime) {
        this.serviceTime = serviceTime;
    }

    public int getIntegration() {
        return integration;
    }

    public void setIntegration(int integration) {
        this.integration = integration;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public String getOrganPosition() {
        return organPosition;
    }

    public void setOrganPosition(String organPosition) {
        this.organPosition = organPosition;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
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

    public String getOrganPhone() {
        return organPhone;
    }

    public void setOrganPhone(String organPhone) {
        this.organPhone = organPhone;
    }

    public long getCourseId() {
        return courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getVideourl() {
        return videourl;
    }

    public void setVideourl(String videourl) {
        this.videourl = videourl;
    }

    public int getIszzrz() {
        return iszzrz;
    }

    public void setIszzrz(int iszzrz) {
        this.iszzrz = iszzrz;
    }

    public int getIsmbxkrz() {
        return ismbxkrz;
    }

    public void setIsmbxkrz(int ismbxkrz) {
        this.ismbxkrz = ismbxkrz;
    }

    public int getIssfrz() {
        return issfrz;
    }

    public void setIssfrz(int issfrz) {
        this.issfrz = issfrz;
    }

    public int getIsxgsdrz() {
        return isxgsdrz;
    }

    public void setIsxgsdrz(int isxgsdrz) {
        this.isxgsdrz = isxgsdrz;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Primitives and strings go first in declaration order; any field added later must be
        // written here and read at the same position in the constructor, or every later read
        // shifts onto the wrong bytes.
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.phone);
        dest.writeString(this.address);
        dest.writeInt(this.startAge);
        dest.writeInt(this.endAge);
        dest.writeString(this.descript);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
        dest.writeString(this.path);
        dest.writeLong(this.organizationcategoryId);
        dest.writeString(this.content);
        dest.writeString(this.weixin);
        dest.writeString(this.qq);
        dest.writeString(this.honor);
        dest.writeString(this.harvest);
        dest.writeString(this.feature);
        dest.writeString(this.userName);
        dest.writeString(this.passWord);
        dest.writeInt(this.isService);
        dest.writeInt(this.isTelecast);
        dest.writeInt(this.isPlayback);
        dest.writeString(this.telecastTime);
        dest.writeString(this.playbackTime);
        dest.writeString(this.serviceTime);
        dest.writeInt(this.integration);
        dest.writeInt(this.isDel);
        dest.writeString(this.organPosition);
        dest.writeInt(this.isVip);
        dest.writeLong(this.areaId);
        dest.writeLong(this.childAreaId);
        dest.writeString(this.organPhone);
        dest.writeLong(this.courseId);
        dest.writeString(this.star);
        dest.writeString(this.score);
        dest.writeString(this.volume);
        dest.writeString(this.videourl);
        dest.writeInt(this.iszzrz);
        dest.writeInt(this.ismbxkrz);
        dest.writeInt(this.issfrz);
        dest.writeInt(this.isxgsdrz);
        dest.writeInt(this.startUserAge);
        dest.writeInt(this.endUserAge);
        // writeTypedList writes a count and then each element's own fields without its class name;
        // a null list is written as a count of -1, which lets the reader restore null rather than
        // an empty list.
        dest.writeTypedList(this.courseList);
        dest.writeTypedList(this.teacherlist);
        // The flags passed in are forwarded so the nested Achievement writes itself under the same
        // conditions as its parent.
        dest.writeParcelable(this.achievement, flags);
        dest.writeTypedList(this.oelist);
        dest.writeTypedList(this.videolist);
        dest.writeTypedList(this.honourlist);
        // Gson turns a null list into the text "null" and an empty list into "[]", so both cases
        // survive the round trip; each Image must be something Gson can serialize by reflection.
        dest.writeString(new Gson().toJson(this.silist));
    }

    /**
     * Leaves every field at its Java default: 0 for numbers, 0.0 for the coordinates and null for
     * strings, lists and the achievement.
     */
    public Organization() {
    }

    /**
     * Used only by CREATOR. Each read must line up one-for-one with the writes in writeToParcel,
     * and the later lists must stay in their written order: courses, teachers, achievement,
     * environments, videos, honours, images.
     */
    protected Organization(Parcel in) {
        // Each read consumes exactly the bytes its matching write produced, so readLong for id
        // must pair with writeLong, readInt with writeInt and so on, all in the same order.
        this.id = in.readLong();
        this.name = in.readString();
        this.phone = in.readString();
        this.address = in.readString();
        this.startAge = in.readInt();
        this.endAge = in.readInt();
        this.descript = in.readString();
        this.lat = in.readDouble();
        this.lng = in.readDouble();
        this.path = in.readString();
        this.organizationcategoryId = in.readLong();
        this.content = in.readString();
        this.weixin = in.readString();
        this.qq = in.readString();
        this.honor = in.readString();
        this.harvest = in.readString();
        this.feature = in.readString();
        this.userName = in.readString();
        this.passWord = in.readString();
        this.isService = in.readInt();
        this.isTelecast = in.readInt();
        this.isPlayback = in.readInt();
        this.telecastTime = in.readString();
        this.playbackTime = in.readString();
        this.serviceTime = in.readString();
        this.integration = in.readInt();
        this.isDel = in.readInt();
        this.organPosition = in.readString();
        this.isVip = in.readInt();
        this.areaId = in.readLong();
        this.childAreaId = in.readLong();
        this.organPhone = in.readString();
        this.courseId = in.readLong();
        this.star = in.readString();
        this.score = in.readString();
        this.volume = in.readString();
        this.videourl = in.readString();
        this.iszzrz = in.readInt();
        this.ismbxkrz = in.readInt();
        this.issfrz = in.readInt();
        this.isxgsdrz = in.readInt();
        this.startUserAge = in.readInt();
        this.endUserAge = in.readInt();
        // createTypedArrayList rebuilds each element through the given CREATOR and returns null
        // when the count written was -1, so list fields may be null after unparcelling.
        this.courseList = in.createTypedArrayList(Course.CREATOR);
        this.teacherlist = in.createTypedArrayList(Teacher.CREATOR);
        // The Achievement class loader is supplied so readParcelable can resolve the class name
        // written alongside the object; a null written earlier comes back as null.
        this.achievement = in.readParcelable(Achievement.class.getClassLoader());
        this.oelist = in.createTypedArrayList(OrganizationEnvironment.CREATOR);
        this.videolist = in.createTypedArrayList(Video.CREATOR);
        this.honourlist = in.createTypedArrayList(Honour.CREATOR);
        // The anonymous TypeToken subclass keeps the ArrayList<Image> element type that erasure
        // would otherwise drop, so Gson builds Image objects and not generic maps; the string
        // "null" yields a null list.
        this.silist = new Gson().fromJson(in.readString(), new TypeToken<ArrayList<Image>>() {}.getType());
    }

    /**
     * Android looks up a public static field named exactly CREATOR when unparcelling, so renaming
     * or removing it breaks reading Organizations back.
     */
    public static final Creator<Organization> CREATOR = new Creator<Organization>() {
        @Override
        public Organization createFromParcel(Parcel source) {
            return new Organization(source);
        }

        @Override
        public Organization[] newArray(int size) {
            // The returned array is filled with nulls; the framework fills the slots itself when
            // it reads an Organization array.
            return new Organization[size];
        }
    };
}
