package com.renvoto.xiangguoedu.model;

/**
 * Plain data holder for one popular search word.
 */
public class Hotspot {
    /**
     * Gson fills this from the key "name"; if the key is missing it stays null.
     */
    private String name;

    public String getName() {
        return name;
    }
}
