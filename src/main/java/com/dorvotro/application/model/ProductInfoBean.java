/*
 * Carries one product as read-only values for display. No constructor or setter exists, so the
 * fields are filled only through reflection, such as deserialization, and stay 0 or null for any
 * key the source leaves out.
 */
package com.dorvotro.application.model;

import java.io.Serializable;
import java.util.List;

/**
 * A product: id, name, picture and gallery, price, stock, activity name and consulting phone.
 */
public class ProductInfoBean implements Serializable {

    private int id;
    private String name;
    private String picture;
    private List<String> imgs;
    /**
     * Text, not a number: parse it before any arithmetic.
     */
    private String price;
    private int num;
    private String activeName;
    private String phone;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public String getPrice() {
        return price;
    }

    public int getNum() {
        return num;
    }

    public String getActiveName() {
        return activeName;
    }

    public String getPhone() {
        return phone;
    }
}
