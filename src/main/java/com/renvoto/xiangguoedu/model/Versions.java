package com.renvoto.xiangguoedu.model;

/**
 * Plain data holder for the latest app version.
 */
public class Versions {
    /**
     * The version code is kept as a string; comparing it numerically needs a conversion first.
     */
    private String code;
    private String path;

    public String getCode() {
        return code;
    }

    public String getPath() {
        return path;
    }
}
