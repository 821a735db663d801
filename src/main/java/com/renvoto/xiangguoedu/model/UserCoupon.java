package com.renvoto.xiangguoedu.model;

/**
 * Plain data holder for a coupon taken by a user.
 */
public class UserCoupon {
    /**
     * Gson writes all three longs, so any id left unset is sent as 0.
     */
    private long id;
    private long couponId;
    private long userId;

    public void setId(long id) {
        this.id = id;
    }

    public void setCouponId(long couponId) {
        this.couponId = couponId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
