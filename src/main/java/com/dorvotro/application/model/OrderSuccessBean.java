/*
 * Serializable holder for an order result: the order id, two payment-info strings named for Alipay
 * and WeChat Pay, and an int pay result. Each field has a plain getter and setter that store and
 * return the value unchanged, so unset strings stay null.
 */
package com.dorvotro.application.model;

import java.io.Serializable;

public class OrderSuccessBean  implements Serializable {

    private int orderId;
    private String alipayInfo;
    private String wechatPayInfo;
    private int payResult;

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getAlipayInfo() {
        return alipayInfo;
    }

    public void setAlipayInfo(String alipayInfo) {
        this.alipayInfo = alipayInfo;
    }

    public String getWechatPayInfo() {
        return wechatPayInfo;
    }

    public void setWechatPayInfo(String wechatPayInfo) {
        this.wechatPayInfo = wechatPayInfo;
    }

    public int getPayResult() {
        return payResult;
    }

    public void setPayResult(int payResult) {
        this.payResult = payResult;
    }
}
