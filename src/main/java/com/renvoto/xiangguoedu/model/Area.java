/*
 * Plain holder of an id, a name, a parent id and a select flag, all ints except the name. pid can
 * be set but not read back here.
 */
package com.renvoto.xiangguoedu.model;

/**
 * Plain data holder for one area or child area.
 */
public class Area {
    private int id;
    private String name;
    private int pid;
    private int isselect;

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

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getIsselect() {
        return isselect;
    }

    public void setIsselect(int isselect) {
        this.isselect = isselect;
    }
}
