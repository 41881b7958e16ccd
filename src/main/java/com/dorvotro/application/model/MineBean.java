package com.dorvotro.application.model;

import java.io.Serializable;

/**
 * The account summary of the profile tab: user name, photo, credit and balance.
 */
public class MineBean implements Serializable {

    private String username;
    private String img;
    private String balance;
    private String whitepay;

    public String getUsername() {
        return username;
    }

    public String getImg() {
        return img;
    }

    public String getBalance() {
        return balance;
    }

    public String getWhitepay() {
        return whitepay;
    }
}
