package com.dorvotro.application.model;

import java.io.Serializable;

/**
 * A product category: id, name and icon. It is also an entry of the board picker.
 */
public class CategoryBean implements Serializable {

    private int id;
    private String name;
    private String icon;

    public CategoryBean() {
    }

    public CategoryBean(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Text the picker shows for this entry: the category name.
     */
    public String getPickerViewText() {
        return name;
    }
}
