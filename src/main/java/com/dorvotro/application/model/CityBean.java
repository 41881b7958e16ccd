package com.dorvotro.application.model;

import java.io.Serializable;

/**
 * One city of a province, as offered in the address picker: its code and name.
 */
public class CityBean implements Serializable {

    private String citycode;
    private String cityname;

    public String getCitycode() {
        return citycode;
    }

    public String getCityname() {
        return cityname;
    }

    /**
     * Text the picker shows for this entry: the city name.
     */
    public String getPickerViewText() {
        return cityname;
    }
}
