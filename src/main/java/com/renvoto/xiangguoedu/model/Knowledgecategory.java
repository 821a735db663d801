/*
 * Category record with an id, a name and an isselect flag. isselect has the only setter, so it is
 * the one field code can change after creation.
 */
package com.renvoto.xiangguoedu.model;

/**
 * Plain data holder for one knowledge category.
 */
public class Knowledgecategory {
    private long id;
    private String name;
    private boolean isselect;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isIsselect() {
        return isselect;
    }

    public void setIsselect(boolean isselect) {
        this.isselect = isselect;
    }
}
