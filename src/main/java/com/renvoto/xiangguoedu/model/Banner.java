package com.renvoto.xiangguoedu.model;

/**
 * Plain data holder for one banner picture.
 */
public class Banner {
    /**
     * There is no setter; the value arrives with the parsed data.
     */
    private String picPath;

    public String getPicPath() {
        return picPath;
    }
}
