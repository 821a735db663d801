package com.renvoto.xiangguoedu.model;

/**
 * Plain data holder for the growth tree stage of a user.
 */
public class LevelTree {
    private long id;
    private String name;
    /**
     * This is kept as the server's text; nothing here parses it into a date.
     */
    private String time;
    private String content;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }
}
