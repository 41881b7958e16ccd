package com.dorvotro.application.model;

import java.io.Serializable;

/**
 * A gift: id, title, image, introduction and price. itemType tells a date header row (1) from
 * a gift row (2).
 */
public class GiftBean implements Serializable {

    private int id;
    private String title;
    private String image;
    private String introduction;
    private String price;
    private int itemType;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getPrice() {
        return price;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
