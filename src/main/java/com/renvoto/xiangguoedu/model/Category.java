package com.renvoto.xiangguoedu.model;

/**
 * Plain data holder for one shop category.
 */
public class Category {
    /**
     * Getters only; the values arrive with the parsed data.
     */
    private long id;
    private String name;
    private String path;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
