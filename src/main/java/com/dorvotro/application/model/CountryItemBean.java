package com.dorvotro.application.model;

import java.io.Serializable;
import java.util.List;

/**
 * A country of the square page with the content items posted about it.
 */
public class CountryItemBean implements Serializable {

    private int countryId;
    private String countryName;
    private List<ServiceBean> countryItem;

    public int getCountryId() {
        return countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public List<ServiceBean> getCountryItem() {
        return countryItem;
    }
}
