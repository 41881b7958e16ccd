package com.dorvotro.application.model;

import java.io.Serializable;

/**
 * One product line of an order: name, picture, spec, quantity, unit and total price.
 */
public class OrderProductBean implements Serializable {

    private String name;
    private String picture;
    private String specinfo;
    private int num;
    private double singlePrice;
    private double totalPrice;

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }

    public String getSpecinfo() {
        return specinfo;
    }

    public int getNum() {
        return num;
    }

    public double getSinglePrice() {
        return singlePrice;
    }

    public double getTotalPrice() {
        return totalPrice;
    }
}
