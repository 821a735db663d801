/*
 * Read-only order record holding payment, shipping and signing states as strings, plus a code, a
 * time, a total and the ordered products, which reuse Product.
 */
package com.renvoto.xiangguoedu.model;

import java.util.List;

/**
 * Plain data holder for one order of a user with its products.
 */
public class OrderListModel {
    private long id;
    private String isPay;
    private String isSend;
    private String isSign;
    private String time;
    private String orderCode;
    /**
     * total is a boxed Double, so it is null when no value was set, and unboxing it then throws.
     */
    private Double total;
    private List<Product> productlist;

    public long getId() {
        return id;
    }

    public String getIsPay() {
        return isPay;
    }

    public String getIsSend() {
        return isSend;
    }

    public String getIsSign() {
        return isSign;
    }

    public String getTime() {
        return time;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public Double getTotal() {
        return total;
    }

    public List<Product> getProductlist() {
        return productlist;
    }
}
