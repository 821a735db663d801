/*
 * Write-only form for registration or profile changes: it has setters and no getters, so its
 * values are read only by reflection, as Gson does when turning an object into JSON. With a
 * default Gson such as the one in MainClient.postByAsyn, unset strings are left out of the JSON,
 * while every unset number, ids and coordinates included, is sent as 0.
 */
package com.renvoto.xiangguoedu.model;

/**
 * Plain data holder for a user's registration or profile change.
 */
public class UserModel {
    /**
     * id is a primitive long, so a form built without setId still carries id 0.
     */
    private long id;
    private String passWord;
    private String phone;
    private String nickName;
    private String path;
    private String school;
    private String email;
    private String barCode;
    private String openId;
    private String code;
    private int sex;
    private int age;
    private long gradeId;
    private long childKnowledgecategoryId;
    private long areaId;
    private long childAreaId;
    /**
     * lat and lng are primitive doubles, so an unset pair is serialized as 0.0, 0.0 rather than
     * being left out.
     */
    private double lat;
    private double lng;

    public void setId(long id) {
        this.id = id;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setGradeId(long gradeId) {
        this.gradeId = gradeId;
    }

    public void setChildKnowledgecategoryId(long childKnowledgecategoryId) {
        this.childKnowledgecategoryId = childKnowledgecategoryId;
    }

    public void setAreaId(long areaId) {
        this.areaId = areaId;
    }

    public void setChildAreaId(long childAreaId) {
        this.childAreaId = childAreaId;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
