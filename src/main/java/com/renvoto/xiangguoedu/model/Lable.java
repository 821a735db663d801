package com.renvoto.xiangguoedu.model;

/**
 * Plain data holder for one label (organization or video category, stage or grade).
 */
public class Lable {
    private int id;
    private String name;
    private String path;
    /**
     * This is an int, not a boolean as in Knowledgecategory; it is 0 when the JSON lacks it.
     */
    private int isselect;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getIsselect() {
        return isselect;
    }

    public void setIsselect(int isselect) {
        this.isselect = isselect;
    }
}
