/*
 * Read-only set of the seven WeChat pay parameters, all strings, timestamp included. With no
 * setters, reflection fills each field from the key of the same name, so packageValue needs a
 * source key spelled exactly that way.
 */
package com.renvoto.xiangguoedu.model;

/**
 * Plain data holder for the WeChat pay request fields answered by the server.
 */
public class WXPAyModel {
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    private String packageValue;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getSign() {
        return sign;
    }
}
