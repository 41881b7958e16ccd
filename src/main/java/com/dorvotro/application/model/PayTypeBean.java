package com.dorvotro.application.model;

import java.io.Serializable;

/**
 * The payment choices of an order: amount, credit limit and which ways are open (1 open, 0
 * closed).
 */
public class PayTypeBean implements Serializable {

    private double price;
    private double limit;
    private int whitepay;
    private int cashpay;
    private int alipay;

    public double getPrice() {
        return price;
    }

    public double getLimit() {
        return limit;
    }

    public int getWhitepay() {
        return whitepay;
    }

    public int getCashpay() {
        return cashpay;
    }

    public int getAlipay() {
        return alipay;
    }
}
