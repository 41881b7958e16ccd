package com.dorvotro.application.model;

import java.io.Serializable;

/**
 * The account settings: bound phone, WeChat and Alipay ids and whether pushes are accepted.
 */
public class SettingBean implements Serializable {

    private String phone;
    private String wxId;
    private String alipayId;
    private boolean accept;

    public String getPhone() {
        return phone;
    }

    public String getWxId() {
        return wxId;
    }

    public String getAlipayId() {
        return alipayId;
    }

    public boolean isAccept() {
        return accept;
    }
}
