/*
 * Mutable record whose three fields each have a plain getter and setter with no checks; createTime
 * stays an unparsed string and content is kept as given.
 */
package com.renvoto.xiangguoedu.model;

/**
 * A protocol document: its name, creation time and HTML content.
 */
public class Protocol {
    private String name;
    private String createTime;
    private String content;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
