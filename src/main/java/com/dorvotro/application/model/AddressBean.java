package com.dorvotro.application.model;

import java.io.Serializable;

/**
 * A saved delivery address: receiver name and phone, the province, city and area codes, the
 * street address and the default flag (1 marks the default address).
 */
public class AddressBean implements Serializable {

    private int id;
    private String name;
    private String phone;
    private String province;
    private String city;
    private String area;
    private String address;
    private int isDefault;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }

    public String getAddress() {
        return address;
    }

    public int getIsDefault() {
        return isDefault;
    }
}
