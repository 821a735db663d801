package com.renvoto.xiangguoedu.model;

/**
 * Plain data holder for one filter choice in a list screen.
 */
public class Tuijian {
    private int id;
    private String name;
    /**
     * This is an int flag, not a boolean; it starts at 0 until it is set.
     */
    private int isSelect;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(int isSelect) {
        this.isSelect = isSelect;
    }
}
