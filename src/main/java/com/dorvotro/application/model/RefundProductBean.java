package com.dorvotro.application.model;

import java.io.Serializable;

/**
 * A product of an order that can be refunded: spec id, name, image, warehouse and spec names,
 * unit price, quantity and total. selected is the row's check state.
 */
public class RefundProductBean implements Serializable {

    private int id;
    private String name;
    private String img;
    private String wareHouseName;
    private String measurementName;
    private String thicknessName;
    private String singlePrice;
    private int number;
    private int totalMoney;
    private boolean selected;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getWareHouseName() {
        return wareHouseName;
    }

    public String getMeasurementName() {
        return measurementName;
    }

    public String getThicknessName() {
        return thicknessName;
    }

    public String getSinglePrice() {
        return singlePrice;
    }

    public int getNumber() {
        return number;
    }

    public int getTotalMoney() {
        return totalMoney;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
