package com.dorvotro.application.model;

import java.io.Serializable;

/**
 * One area (district) of a city, as offered in the address picker: its code and name.
 */
public class AreaBean implements Serializable {

    private String areacode;
    private String areaname;

    public String getAreacode() {
        return areacode;
    }

    public String getAreaname() {
        return areaname;
    }

    /**
     * Text the picker shows for this entry: the area name.
     */
    public String getPickerViewText() {
        return areaname;
    }
}
