/*
 * Read-only record of one request: every field has a getter and no setter, and all but status are
 * Strings, so the class does no parsing, validation or unit handling of any value.
 */
package com.dorvotro.application.model;

import java.io.Serializable;

/**
 * One customisation request as listed: board, sizes, attributes, quantity, contact details,
 * uploaded image, time and status.
 */
public class CustomBean implements Serializable {

    private String board;
    private String color;
    private String ordernumber;
    private String func;
    private String brand;
    private String structure;
    /**
     * lenth, width and thickness are text, so sizes like these must be parsed before any
     * arithmetic or numeric comparison; a non-numeric value would fail there, not here.
     */
    private String lenth;
    private String width;
    private String thickness;
    private String material;
    private String technology;
    private String environmental;
    private String colorsystem;
    private String days;
    private String packing;
    private String companyname;
    private String name;
    private String mobile;
    private String address;
    /**
     * upload is only a String reference to the image; this class neither loads nor checks it.
     */
    private String upload;
    private String createTime;
    /**
     * The only numeric field; its codes are not defined in this class, and it reads 0 if never
     * set, so 0 cannot tell a real status from a missing one.
     */
    private int status;

    public String getBoard() {
        return board;
    }

    public String getColor() {
        return color;
    }

    public String getOrdernumber() {
        return ordernumber;
    }

    public String getFunc() {
        return func;
    }

    public String getBrand() {
        return brand;
    }

    public String getStructure() {
        return structure;
    }

    public String getLenth() {
        return lenth;
    }

    public String getWidth() {
        return width;
    }

    public String getThickness() {
        return thickness;
    }

    public String getMaterial() {
        return material;
    }

    public String getTechnology() {
        return technology;
    }

    public String getEnvironmental() {
        return environmental;
    }

    public String getColorsystem() {
        return colorsystem;
    }

    public String getDays() {
        return days;
    }

    public String getPacking() {
        return packing;
    }

    public String getCompanyname() {
        return companyname;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddress() {
        return address;
    }

    public String getUpload() {
        return upload;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getStatus() {
        return status;
    }
}
