package com.renvoto.xiangguoedu.model;

/**
 * Plain data holder for one picture.
 */
public class Image {
    /**
     * Gson fills this from the key "path"; if the key is missing, getPath returns null.
     */
    private String path;

    public String getPath() {
        return path;
    }
}
