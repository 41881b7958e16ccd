package com.dorvotro.application.model;

import java.io.Serializable;

/**
 * A region (id and name) and whether it has sub-regions. As a pick result it also carries the
 * chosen sub-region in provinceId and provinceName (0 and "" when none).
 */
public class CountryProvinceBean implements Serializable {

    private int id;
    private String name;
    private boolean hasChild;
    private int provinceId;
    private String provinceName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getHasChild() {
        return hasChild;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }
}
