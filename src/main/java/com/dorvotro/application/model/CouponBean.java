package com.dorvotro.application.model;

import java.io.Serializable;

/**
 * A coupon: name, amount, use condition, validity text and status (0 available, 1 used,
 * anything else expired).
 */
public class CouponBean implements Serializable {

    private String couponName;
    private int couponMoney;
    private String couponLimit;
    private String couponTime;
    private int stauts;

    public String getCouponName() {
        return couponName;
    }

    public int getCouponMoney() {
        return couponMoney;
    }

    public String getCouponLimit() {
        return couponLimit;
    }

    public String getCouponTime() {
        return couponTime;
    }

    public int getStauts() {
        return stauts;
    }
}
