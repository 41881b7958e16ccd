/*
 * Serializable group of WishBean entries under one date. The date is kept as plain text and never
 * parsed, and the list is stored by reference.
 */
package com.dorvotro.application.model;

import java.io.Serializable;
import java.util.List;

public class UserWishBean implements Serializable {

    private String date;
    private List<WishBean> itemList;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<WishBean> getItemList() {
        return itemList;
    }

    public void setItemList(List<WishBean> itemList) {
        this.itemList = itemList;
    }
}
