package com.renvoto.xiangguoedu.model;

/**
 * Plain data holder for a follow of an organization or a video by a user.
 */
public class Guanzhu {
    /**
     * Only setters exist; when Gson writes this object it includes all three primitives, so an
     * unset id or type goes out as 0.
     */
    private long otherid;
    private int type;
    private long userid;

    public void setOtherid(long otherid) {
        this.otherid = otherid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }
}
