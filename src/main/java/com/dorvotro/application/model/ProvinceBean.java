package com.dorvotro.application.model;

import java.io.Serializable;

/**
 * One province, as offered in the address picker: its code and name.
 */
public class ProvinceBean implements Serializable {

    private String provincecode;
    private String provincename;

    public String getProvincecode() {
        return provincecode;
    }

    public String getProvincename() {
        return provincename;
    }

    /**
     * Text the picker shows for this entry: the province name.
     */
    public String getPickerViewText() {
        return provincename;
    }
}
