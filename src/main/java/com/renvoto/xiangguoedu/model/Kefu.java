/*
 * Read-only record of a customer-service message or conversation: text, names, picture paths, and
 * ids for the user, the service agent and the organization. With no setters, values arrive only by
 * reflection, for example Gson matching JSON keys to field names.
 */
package com.renvoto.xiangguoedu.model;

/**
 * Plain data holder for one customer-service chat message or conversation.
 */
public class Kefu {
    private String msgType;
    private String content;
    private String organPath;
    private String userPath;
    private String userName;
    private String kfUserName;
    private String organName;
    private String kcontent;
    /**
     * A numeric field absent from the source stays at 0, while an absent string stays null.
     */
    private int num;
    private long kfUserId;
    private long userId;
    private long organId;

    public String getMsgType() {
        return msgType;
    }

    public String getContent() {
        return content;
    }

    public String getOrganPath() {
        return organPath;
    }

    public String getUserPath() {
        return userPath;
    }

    public String getUserName() {
        return userName;
    }

    public String getKfUserName() {
        return kfUserName;
    }

    public String getOrganName() {
        return organName;
    }

    public String getKcontent() {
        return kcontent;
    }

    public int getNum() {
        return num;
    }

    public long getKfUserId() {
        return kfUserId;
    }

    public long getUserId() {
        return userId;
    }

    public long getOrganId() {
        return organId;
    }
}
