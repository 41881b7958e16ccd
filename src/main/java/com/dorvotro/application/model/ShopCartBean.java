package com.dorvotro.application.model;

import java.io.Serializable;

/**
 * One line of the shopping cart: cart id, product id, warehouse, name, image, price, unit, spec
 * text and quantity. selected is the row's check state.
 */
public class ShopCartBean implements Serializable {

    private int id;
    private int itemId;
    private int houseId;
    private String name;
    private String img;
    private String price;
    private String unit;
    private String specInfo;
    private String num;
    private boolean selected;

    public int getId() {
        return id;
    }

    public int getItemId() {
        return itemId;
    }

    public int getHouseId() {
        return houseId;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getPrice() {
        return price;
    }

    public String getUnit() {
        return unit;
    }

    public String getSpecInfo() {
        return specInfo;
    }

    public String getNum() {
        return num;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
