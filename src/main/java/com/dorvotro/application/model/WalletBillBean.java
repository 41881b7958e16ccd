package com.dorvotro.application.model;

import java.io.Serializable;

/**
 * One wallet entry: reason, time, amount and type (1 income). itemType tells a date header row
 * (1) from an entry row (2).
 */
public class WalletBillBean implements Serializable {

    private String reason;
    private String time;
    private String money;
    private int type;
    private int itemType;

    public String getReason() {
        return reason;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMoney() {
        return money;
    }

    public int getType() {
        return type;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
