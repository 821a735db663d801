package com.renvoto.xiangguoedu.model;

/**
 * Plain data holder for one search of a user.
 */
public class UserSearch {
    private String name;
    /**
     * There is no getter; uid is set here so Gson writes it along with name.
     */
    private long uid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
