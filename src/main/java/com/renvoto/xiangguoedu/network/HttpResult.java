package com.renvoto.xiangguoedu.network;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's answer envelope: status 200 is success, msg a text for the user, data a single
 * result and list a list result.
 */
public class HttpResult<T> {
    /**
     * This is 0 when the answer has no status key.
     */
    private int status;
    private String msg;
    private T data;
    /**
     * The list elements get the same type T as data; either field may be null when the answer
     * lacks it.
     */
    private ArrayList<T> list;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public List<T> getList() {
        return list;
    }
}
