/*
 * Read-only record with getters only; its money-related fields use three types, int amount, String
 * totalDiscount and double orderMoney, so any sum or comparison across them needs explicit
 * conversion first.
 */
package com.dorvotro.application.model;

import java.io.Serializable;
import java.util.List;

/**
 * The details of one order: status, times, driver, receiver, delivery mode, bill flag, money and
 * its product lines.
 */
public class OrderDetailBean implements Serializable {

    private String code;
    /**
     * A String code, so compare it with equals rather than ==; its values are not defined in this
     * class.
     */
    private String status;
    private String datetime;
    private String carName;
    private String carPhone;
    private String userName;
    private String phone;
    private String userAddress;
    private String distribution;
    private String deliveryTime;
    private int isBill;
    private int amount;
    private String totalDiscount;
    /**
     * As a double it carries binary rounding: 0.1 + 0.2 gives 0.30000000000000004, so format
     * before display.
     */
    private double orderMoney;
    /**
     * Uses OrderProductBean, the same line type OrderBean holds, so both share one line format.
     */
    private List<OrderProductBean> billResponses;

    public String getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getCarName() {
        return carName;
    }

    public String getCarPhone() {
        return carPhone;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhone() {
        return phone;
    }

    public String getUserAddress() {
        return userAddress;
    }

    public String getDistribution() {
        return distribution;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public int getIsBill() {
        return isBill;
    }

    public int getAmount() {
        return amount;
    }

    public String getTotalDiscount() {
        return totalDiscount;
    }

    public double getOrderMoney() {
        return orderMoney;
    }

    public List<OrderProductBean> getBillResponses() {
        return billResponses;
    }
}
