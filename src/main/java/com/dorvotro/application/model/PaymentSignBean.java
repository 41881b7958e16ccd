/*
 * Read-only record joining a result code and message with the fields of one payment request.
 */
package com.dorvotro.application.model;

import java.io.Serializable;

/**
 * A WeChat payment request as signed by the server, with a code (200 means ready) and message.
 */
public class PaymentSignBean implements Serializable {

    private int code;
    private String msg;
    private String appId;
    private String partnerId;
    private String prepayId;
    private String nonceStr;
    private long timeStamp;
    /**
     * Not named package because that word is a Java keyword and cannot be a field name.
     */
    private String packageValue;
    /**
     * The server signed the other request fields, so the client has to pass them on unchanged.
     */
    private String sign;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getSign() {
        return sign;
    }
}
