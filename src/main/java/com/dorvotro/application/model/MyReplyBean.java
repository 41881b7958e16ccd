package com.dorvotro.application.model;

import java.io.Serializable;

/**
 * One reply of the user to a reward: title, time, price, deposit and browse flags, and status.
 */
public class MyReplyBean implements Serializable {

    private String title;
    private String createTime;
    private String price;
    private int isPay;
    private int isbrowse;
    private int status;

    public String getTitle() {
        return title;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getPrice() {
        return price;
    }

    public int getIsPay() {
        return isPay;
    }

    public int getIsbrowse() {
        return isbrowse;
    }

    public int getStatus() {
        return status;
    }
}
