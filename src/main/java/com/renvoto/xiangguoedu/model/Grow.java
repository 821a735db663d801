package com.renvoto.xiangguoedu.model;

/**
 * Plain data holder for one stage of the growth tree.
 */
public class Grow {
    /**
     * Getters only; the values arrive with the parsed data.
     */
    private long id;
    private String title;
    private String time;
    private String content;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }
}
